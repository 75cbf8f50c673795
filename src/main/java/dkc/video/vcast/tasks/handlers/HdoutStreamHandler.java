/*
 * Builds VideoFiles for MP4 URLs shaped "/sd|hd/<name>/v/<a>-<b>.mp4", adding a small thumbnail
 * named by <name> and a large poster built from the same path pieces. Other URLs get a plain
 * VideoFile, and the studio label is fixed.
 */
package dkc.video.vcast.tasks.handlers;

import dkc.video.vcast.utils.VideoFile;

import java.io.IOException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HdoutStreamHandler extends GenericStreamHandler {

    private static final Pattern streamPattern = Pattern.compile("/([s|h]d)/(.*?)/v/(\\d+)-(\\d+).mp4",Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    @Override
    protected VideoFile getMediaItem(String streamUrl,String streamType, String streamTitle, String subtitle) throws IOException
    {
        VideoFile vf;
        Matcher matcher = streamPattern.matcher(streamUrl);
        if (matcher.find()) {
            URL url = new URL(streamUrl);
            String translit = matcher.group(2).trim();
            String poster = String.format("http://%s/%s/%s/sc/%s-%s.jpg", url.getHost(), matcher.group(1), translit, matcher.group(3), matcher.group(4));

            String thumb = String.format("http://hdout.tv/static/c/s/%s.jpg", translit);
            vf = super.getMediaItem(streamUrl,streamType,streamTitle,subtitle,thumb);
            // vf is non-null here because a URL that matched the pattern is not empty.
            vf.setBigPoster(poster);
        } else {
            vf = super.getMediaItem(streamUrl,streamType,streamTitle,subtitle);
        }
        return vf;
    }

    @Override
    protected String getStudio()
    {
        return "hdout.tv";
    }
}
