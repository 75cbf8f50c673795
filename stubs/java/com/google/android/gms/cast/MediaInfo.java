// Stand-in for the Google Cast SDK's MediaInfo (not served by any registry): what is sent to a
// receiver to load, built with MediaInfo.Builder and readable back through getters and toJson().
package com.google.android.gms.cast;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaInfo {

    public static final int STREAM_TYPE_NONE = 0;
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String contentId;
    private int streamType = STREAM_TYPE_NONE;
    private String contentType;
    private MediaMetadata metadata;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public int getStreamType() {
        return streamType;
    }

    public String getContentType() {
        return contentType;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    /** Null values are left out of the object. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("contentId", contentId);
            json.put("streamType", streamType == STREAM_TYPE_BUFFERED ? "BUFFERED"
                    : streamType == STREAM_TYPE_LIVE ? "LIVE" : "NONE");
            json.put("contentType", contentType);
            if (metadata != null) {
                json.put("metadata", metadata.toJson());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public static class Builder {

        private final String contentId;
        private int streamType = STREAM_TYPE_NONE;
        private String contentType;
        private MediaMetadata metadata;

        public Builder(String contentId) {
            this.contentId = contentId;
        }

        public Builder setStreamType(int streamType) {
            this.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
            return this;
        }

        /**
         * This stub checks nothing, unlike the Cast SDK, whose Builder throws
         * IllegalArgumentException for a null content ID.
         */
        public MediaInfo build() {
            MediaInfo info = new MediaInfo(contentId);
            info.streamType = streamType;
            info.contentType = contentType;
            info.metadata = metadata;
            return info;
        }
    }
}
