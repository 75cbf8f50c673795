/*
 * Holds one channel record as public fields with no logic; code that fills or reads a channel
 * touches the fields directly, and Serializable lets an instance be stored or passed whole.
 */
package dkc.video.vcast.tasks.handlers.entities;

import java.io.Serializable;

public class DivanChannelInfo implements Serializable {
    public String id;
    public String name;
    public boolean free;
    public String description;
    public String category_id;
    public String stream;
    public String preview_stream;
    public String bitrate_high;
    public String mobile;
    public String image;
    public String player_image;
    public String stretching;
    public String hd;
}
