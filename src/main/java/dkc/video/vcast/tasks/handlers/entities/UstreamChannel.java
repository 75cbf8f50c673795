/*
 * Models a channel with its thumbnail and HLS stream, plus wrapper types whose single field
 * matches a response body: UstreamChannelResponse for one channel, UstreamChannelVideos for a list
 * of videos and UstreamChannelVideoResponse for one video. Thumbnail is shared by channels and
 * videos, and its default key is bound to defaultUrl through SerializedName.
 */
package dkc.video.vcast.tasks.handlers.entities;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class UstreamChannel implements Serializable {

    public String description;
    public long   last_broadcast_at;
    public String id;
    public String status;
    public String tinyurl;
    public String title;
    public Thumbnail thumbnail;
    public Stream stream;

    public static class UstreamChannelResponse implements Serializable {
        public UstreamChannel channel;
    }

    public static class Thumbnail implements Serializable {
        @SerializedName("default")
        public String defaultUrl;
        public String live;

        /**
         * Prefers the live image over the default one and swaps the size token, so "a,192x108,b"
         * becomes "a,640x360,b"; a URL without that exact token comes back unchanged, and null is
         * returned when both are null or empty.
         */
        public String getBigImage() {
            if (!TextUtils.isEmpty(live))
                return live.replace(",192x108,",",640x360,");
            if (!TextUtils.isEmpty(defaultUrl))
                return defaultUrl.replace(",192x108,",",640x360,");
            return null;
        }
    }

    public static class Stream implements Serializable {
        public String hls;
    }

    public static class UstreamChannelVideos implements Serializable {
        public ArrayList<Video> videos;
    }

    public static class UstreamChannelVideoResponse implements Serializable {
        public Video video;
    }

    public static class Video implements Serializable {
        public String description;
        public String id;
        public String length;
        public String title;
        public String url;
        public long created_at;
        public int views;
        public Thumbnail thumbnail;
    }

}
