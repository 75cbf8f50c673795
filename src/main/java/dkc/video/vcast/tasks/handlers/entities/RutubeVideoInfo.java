/*
 * Holds a video's metadata, while PlayOptions carries its thumbnail and the Streams used for
 * playback. Streams maps the JSON key default to defaultUrl through Gson's SerializedName, since
 * default is a reserved Java word, and keeps an m3u8 address beside it.
 */
package dkc.video.vcast.tasks.handlers.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RutubeVideoInfo implements Serializable {
    public String description;

    public String html;

    public String video_url;

    public String id;

    public String embed_url;

    public String source_url;

    public String title;

    public String thumbnail_url;

    public int duration;

    public boolean is_hidden;

    public long hits;

    public String created_ts;

    public boolean has_high_quality;

    public static class PlayOptions implements Serializable {
        public long id;
        public String thumbnail_url;
        public Streams video_balancer;
    }

    public static class Streams implements Serializable{
        @SerializedName("default")
        public String defaultUrl;
        public String m3u8;
    }
}
