/*
 * Holds a channel record, with TwitchToken pairing a sig and a token; TwitchToken is an inner,
 * non-static class, so creating it with new needs an enclosing TwitchMedia.
 */
package dkc.video.vcast.tasks.handlers.entities;

import java.io.Serializable;

public class TwitchMedia implements Serializable {

    public long _id;
    public String name;
    public long views;
    public String banner;
    public String display_name;
    public String game;
    public String language;
    public String logo;
    public String status;
    public String url;
    public String created_at;
    public String updated_at;
    public String video_banner;

    public class TwitchToken implements Serializable {
        public String sig;
        public String token;
    }
}
