/*
 * Maps a video list response: each YoutubeItem has an id and a snippet with title, channel, live
 * status and thumbnails in five sizes, the one under the JSON key default bound to defaultThumb;
 * thumbnail width and height stay strings.
 */
package dkc.video.vcast.tasks.handlers.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class YoutubeVideoInfo implements Serializable {

    public YoutubeItem[] items;

    public static class YoutubeItem implements Serializable {
        public String kind;
        public String etag;
        public String id;

        public VideoSnippet snippet;

        /**
         * Returns false when the snippet is missing; calling equals on the constant keeps a null
         * liveBroadcastContent from throwing and makes it read as not live.
         */
        public boolean isLiveBroadcast(){
            return snippet!=null ? "live".equals(snippet.liveBroadcastContent) : false;
        }
    }

    public static class VideoSnippet implements Serializable {
        public String publishedAt;
        public String channelId;
        public String title;
        public String description;
        public String channelTitle;
        public String categoryId;
        public String liveBroadcastContent;

        public Thumbnails thumbnails;
    }

    public static class Thumbnails implements Serializable {
        @SerializedName("default")
        public Thumbnail defaultThumb;

        public Thumbnail medium;
        public Thumbnail high;
        public Thumbnail standard;
        public Thumbnail maxres;
    }

    public static class Thumbnail implements Serializable {
        public String url;
        public String width;
        public String height;
    }

}
