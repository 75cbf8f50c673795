/*
 * Turns a Vimeo link into a VideoFile for its tallest progressive stream. getMediaItem extracts
 * the numeric id, and getVideoInfoById asks requestVimeoInfo for the player config JSON. It then
 * picks a stream and copies the title, owner name and thumbnails from the config details.
 */
package dkc.video.vcast.tasks.handlers;

import android.text.TextUtils;

import dkc.video.vcast.tasks.handlers.entities.VimeoVideoInfo;
import dkc.video.vcast.utils.HttpUtils;
import dkc.video.vcast.utils.VideoFile;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VimeoStreamHandler extends GenericStreamHandler {

    private static final Pattern sUrlPattern = Pattern.compile("/(\\d+)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);
    private static final Pattern sConfigUrlPattern = Pattern.compile("data-config-url=\"([^\"]+)\"", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);

    @Override
    public VideoFile getMediaItem(String uri, String mime, String title, String description) throws IOException {
        if (!TextUtils.isEmpty(uri)) {
            Matcher m = sUrlPattern.matcher(uri);
            if (m.find()) {
                String videoId = m.group(1).trim();
                return getVideoInfoById(videoId);
            }
        }
        return null;
    }

    public VideoFile getVideoInfoById(String video_id) throws IOException {
        VimeoVideoInfo vimeoVideoInfo = requestVimeoInfo(video_id);

        VimeoVideoInfo.ProgressiveStream file = null;
        if (vimeoVideoInfo != null) {
            if (vimeoVideoInfo.request != null && vimeoVideoInfo.request.files != null && vimeoVideoInfo.request.files.progressive != null) {
                // pick the stream with the greatest height
                for (VimeoVideoInfo.ProgressiveStream vf : vimeoVideoInfo.request.files.progressive) {
                    // The strict comparison keeps the earliest stream on equal heights; heights
                    // 360, 1080, 1080 select the second entry.
                    if (file == null || file.height < vf.height)
                        file = vf;
                }
            }
            // Without any progressive stream the method returns null even when details exist.
            if (file != null) {
                VideoFile res = new VideoFile(file.url, file.mime);
                res.setQuality(file.quality);
                if (vimeoVideoInfo.details != null) {
                    res.setTitle(vimeoVideoInfo.details.title);
                    if (vimeoVideoInfo.details.owner != null) {
                        res.setSubtitle(vimeoVideoInfo.details.owner.name);
                    }
                    if (vimeoVideoInfo.details.thumbs != null) {
                        // The 640 thumbnail becomes the thumbnail and the 960 one the big poster;
                        // empty values are skipped.
                        String thumb = vimeoVideoInfo.details.thumbs.v640;
                        String bigThumb = vimeoVideoInfo.details.thumbs.v960;
                        if (!TextUtils.isEmpty(thumb))
                            res.setThumbnail(thumb);
                        if (!TextUtils.isEmpty(bigThumb))
                            res.setBigPoster(bigThumb);
                    }
                }
                res.setStudio(getStudio());
                res.setUniqueId(video_id);
                return res;
            }
        }
        return null;
    }

    /**
     * Starts from the default player config URL for the id and replaces it with the page's
     * data-config-url attribute when the public page has one, unescaping entities such as &amp;
     * first. The config JSON is then mapped onto VimeoVideoInfo.
     */
    public static VimeoVideoInfo requestVimeoInfo(String video_id) throws IOException {
        String page = HttpUtils.downloadPage("https://vimeo.com/" + video_id, false);
        String configUrl = String.format("https://player.vimeo.com/video/%s/config", video_id);
        if (!TextUtils.isEmpty(page)) {
            Matcher m = sConfigUrlPattern.matcher(page);
            if (m.find())
                configUrl = HttpUtils.fromHtml(m.group(1).trim());
        }
        return HttpUtils.downloadPage(configUrl, true, VimeoVideoInfo.class);
    }

    @Override
    protected String getStudio() {
        return "vimeo.com";
    }
}
