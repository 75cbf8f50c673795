/*
 * Maps a video player config: details, read from the JSON key video, gives title, size, owner and
 * thumbnails, and request.files lists the playable sources. Those come as progressive files, each
 * with its own URL, bitrate and frame size, and as HLS streams grouped under two named CDN
 * entries, each holding an origin and a URL.
 */
package dkc.video.vcast.tasks.handlers.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VimeoVideoInfo implements Serializable {

    @SerializedName("video")
    public VideoDetails details;

    public VimeoRequest request;

    public static class VideoDetails implements Serializable {
        public long id;
        public String title;
        public int width;
        public int height;
        public byte hd;
        public int duration;

        public VideoOwner owner;
        public VideoThumbs thumbs;
        public String url;
    }

    public static class VideoThumbs implements Serializable {
        public String base;

        /**
         * Thumbnail keys are numbers such as 640, which are not valid Java names, so each gets a
         * v-prefixed field bound by SerializedName.
         */
        @SerializedName("640")
        public String v640;

        @SerializedName("960")
        public String v960;

        @SerializedName("1280")
        public String v1280;
    }

    public static class VideoOwner implements Serializable {
        public long id;
        public String name;
        public String url;
        public String img;
        public String img_2x;
        public String account_type;
    }

    public static class VimeoRequest {
        public VimeoFiles files;
    }

    public static class VimeoFiles implements Serializable {
        public ProgressiveStream[] progressive;
        public HlsStreams hls;
    }

    public static class ProgressiveStream implements Serializable {

        public long id;
        public String url;
        public String mime;
        public int bitrate;
        public int width;
        public int height;
        public String quality;

    }

    public static class HlsStreams implements Serializable {
        public CDNSStreams cdns;
    }

    /**
     * Only these two CDN keys are read; Gson skips any other CDN name in the hls data, as it has
     * no field here.
     */
    public static class CDNSStreams implements Serializable {
        public CDNSStream akfire_interconnect_quic;
        public CDNSStream fastly_skyfire;
    }

    public static class CDNSStream implements Serializable {
        public String origin;
        public String url;
    }
}
