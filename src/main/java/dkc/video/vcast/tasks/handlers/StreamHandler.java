package dkc.video.vcast.tasks.handlers;

import dkc.video.vcast.utils.VideoFile;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Turns a URL, with a type and title hint, into playable video files; may throw IOException.
 */
public interface StreamHandler {
    ArrayList<VideoFile> getMedia(String url, String type, String title) throws IOException;
}
