package dkc.video.vcast.tasks;

import dkc.video.vcast.utils.VideoFile;

import java.util.ArrayList;

/**
 * What HandleStreamTask found for a link: the media (null on failure) and the checked url.
 */
public class StreamTaskResult {
    private ArrayList<VideoFile> media;
    private String requestedUrl;

    public ArrayList<VideoFile> getMedia() {
        return media;
    }

    public void setMedia(ArrayList<VideoFile> media) {
        this.media = media;
    }

    public String getRequestedUrl() {
        return requestedUrl;
    }

    public void setRequestedUrl(String requestedUrl) {
        this.requestedUrl = requestedUrl;
    }
}
