/*
 * Resolves a VK video link to a playable MP4 VideoFile for casting. getMediaItem rewrites the link
 * to the mobile page and downloads it with downloadPage. parsePage then tries, in turn, mobile
 * source tags, escaped JSON url fields, and an embedded external player that it hands to the
 * Vimeo, Rutube or YouTube handler. When the mobile result is only 240p, findBestQuality fetches
 * the video_ext.php embed page, passing along the hash from the original link, and may swap in its
 * URL and quality.
 */
package dkc.video.vcast.tasks.handlers;

import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import dkc.video.vcast.utils.HtmlParser;
import dkc.video.vcast.utils.HttpUtils;
import dkc.video.vcast.utils.VideoFile;

import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VKStreamHandler extends GenericStreamHandler {
    private static final Pattern hashPattern = Pattern.compile(",\\s+hash:\\s+'([a-z0-9]+)'", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);
    /**
     * Captures owner id and video id from paths such as vk.com/video-123_456, giving "-123" and
     * "456"; because the pattern is unanchored, m.vk.com URLs match too.
     */
    private static final Pattern urlPattern = Pattern.compile("vk\\.com/video([-0-9]+)_([-0-9]+)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);

    private static final Pattern sTitlePattern = Pattern.compile("class=\"vv_summary\"[^>]*>(.*?)</div>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    private static final Pattern sDescPattern = Pattern.compile("class=\"mv_description\"[^>]*>(.*?)</div>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    private static final Pattern sImgPattern = Pattern.compile("src=\"([^\"]+)\"\\s+class=\"vv_img\"[^>]*>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    private static final Pattern sVideoPattern = Pattern.compile("<source\\s+src=\"([^\"]+\\.(\\d+)\\.mp4[^\"]+)\"\\s+type=\"video/mp4\"[^>]*>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    /**
     * Matches backslash-escaped JSON pairs like \"url720\":\"http...720.mp4...\", where group 1 is
     * the number after url, taken as the quality, and group 2 the link.
     */
    private static final Pattern urlsPattern = Pattern.compile("\\\\\"url(\\d+)\\\\\":\\\\\"(http[^\\\"]+.(\\d+).mp4[^\\\"]+.)\\\\\",", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    private static final Pattern sInlineMVideoPattern = Pattern.compile("class=\"vv_preview\"[^>]*href=\"/away.php\\?to=([^\"]+)\"", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    private static final Pattern sInlineVideoPattern = Pattern.compile("iframe\\s+class=\"vv_inline_video\"[^>]*src=\"([^\"]+)\"", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    private static final Pattern sNInlineVideoPattern = Pattern.compile("<iframe[^>]+video_player[^>]+src=\\\\\\\"([^\\\"]+)[^>]+", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    private final String[] resolutions = new String[]{"240", "360", "720", "1080"};

    @Override
    protected String getStudio() {
        return "vk.com";
    }

    @Override
    protected VideoFile getMediaItem(String uri, String mime, String title, String description) throws IOException {
        VideoFile vf = null;
        if (!TextUtils.isEmpty(uri)) {
            Uri old = Uri.parse(uri);
            URL newUrl = new URL("http", "m.vk.com", old.getPath());
            if (old.getPath().contains("video_ext.php") && !TextUtils.isEmpty(old.getQueryParameter("oid")) &&
                    !TextUtils.isEmpty(old.getQueryParameter("id"))) {
                // Embed links carry their ids in the query: video_ext.php?oid=-123&id=456 is
                // rewritten to /video-123_456 so that the mobile page can be fetched.
                newUrl = new URL("http", "m.vk.com", String.format("/video%s_%s", old.getQueryParameter("oid"), old.getQueryParameter("id")));
            }
            // The hash is read from the original link because the rewritten URL has no query, and
            // findBestQuality needs it for the embed request.
            String vh = old.getQueryParameter("hash");

            String pageUrl = newUrl.toString();
            String response = downloadPage(pageUrl);

            vf = parsePage(response);
            if (vf != null) {
                // the mobile page may only offer the lowest quality; try the embed page for a better one
                if ("240".equals(vf.getQuality())) {
                    String[] videoInfo = findBestQuality(pageUrl, vh);
                    // Only a two-element answer of url and quality replaces the values; null
                    // leaves the 240p result in place.
                    if (videoInfo != null && videoInfo.length == 2) {
                        vf.setQuality(videoInfo[1]);
                        vf.setUrl(videoInfo[0]);
                    }
                }
            }
            if (vf != null) {
                vf.setUniqueId(pageUrl);
            }
        }
        return vf;
    }

    /**
     * Fetches the page through the shared OkHttp client with a fixed cookie and user agent. A
     * non-success status yields null, which parsePage treats as no video, while network errors
     * propagate as IOException.
     */
    private String downloadPage(String pageUrl) throws IOException {
        OkHttpClient client = HttpUtils.getHttpClient();
        Request request = new Request.Builder()
                .url(pageUrl)
                .header("Cookie", "remixmdevice=1440/900/1/!!-!!!!;")
                .header("User-Agent", "Mozilla/5.0 (iPad; CPU OS 7_0 like Mac OS X) AppleWebKit/537.51.1 (KHTML, like Gecko) Version/7.0 Mobile/11A465 Safari/9537.53")
                .build();
        Response response = client.newCall(request).execute();
        String page = response.isSuccessful() ? response.body().string() : null;
        response.close();
        return page;
    }

    private String[] findBestQuality(String uri, String hash) throws IOException {
        Matcher m = urlPattern.matcher(uri);
        if (m.find()) {
            String url = String.format("http://vk.com/video_ext.php?oid=%s&id=%s", m.group(1), m.group(2));
            if (!TextUtils.isEmpty(hash))
                url += "&hash=" + hash;
            String response = HttpUtils.downloadPage(url, false);
            if (!TextUtils.isEmpty(response)) {
                Matcher m2 = sVideoPattern.matcher(response);
                if (m2.find()) {
                    String videoUrl = m2.group(1).replace("https", "http");
                    String quality = m2.group(2);
                    return new String[]{videoUrl, quality};
                }
            }
        }
        return null;
    }

    /**
     * Order matters: direct mp4 sources on the mobile page win, JSON url fields come next, and
     * only when neither is found is an embedded player followed. Empty or null input returns null.
     */
    private VideoFile parsePage(String response) throws IOException {
        VideoFile vf = null;
        if (!TextUtils.isEmpty(response)) {
            vf = parseMPage(response);
            if (vf == null)
                vf = parseDPage(response);
            if (vf == null)
                vf =  getEmbedVideo(response);
        }
        return vf;
    }

    private VideoFile parseDPage(String response) throws IOException {
        VideoFile vf = null;
        if (!TextUtils.isEmpty(response)) {
            Matcher m = urlsPattern.matcher(response);
            String videoUrl = null;
            String quality = null;
            // the last matching url is kept
            while (m.find()) {
                // Link and number come from the same match, so after the loop both belong to the
                // last entry; slashes written as three backslashes and a slash are turned back
                // into /.
                videoUrl = m.group(2).replace("https", "http").replace("\\\\\\/", "/");
                quality = m.group(1);
            }
            if (!TextUtils.isEmpty(videoUrl)) {
                HtmlParser p = new HtmlParser(response);
                vf = super.getMediaItem(videoUrl, "video/mp4", p.getTitle(), null);
                vf.setQuality(quality);
                Hashtable<String, String> meta = p.getMeta();
                // Title, subtitle and thumbnail from HtmlParser replace the values passed above
                // only when the page has meta tags.
                if (meta != null) {
                    vf.setTitle(p.findTitle());
                    vf.setSubtitle(p.findDescription());
                    vf.setThumbnail(p.findImage());
                }
            }
        }
        return vf;
    }

    /**
     * Returns null unless a source tag is found; title, description and thumbnail are optional and
     * default to empty, empty and null. The title is kept as raw text, while the description goes
     * through Html.fromHtml to strip tags and entities.
     */
    private VideoFile parseMPage(String response) throws IOException {
        if (!TextUtils.isEmpty(response)) {

            Matcher m = sVideoPattern.matcher(response);
            if (m.find()) {
                String videoUrl = m.group(1).replace("https", "http");
                String quality = m.group(2);
                String title = "";
                m = sTitlePattern.matcher(response);
                if (m.find())
                    title = m.group(1).trim();
                String description = "";
                m = sDescPattern.matcher(response);
                if (m.find()) {
                    description = Html.fromHtml(m.group(1).trim()).toString();
                }
                String thumb = null;
                m = sImgPattern.matcher(response);
                if (m.find()) {
                    thumb = m.group(1).trim();
                }
                VideoFile vf = super.getMediaItem(videoUrl, "video/mp4", title, description, thumb);
                vf.setQuality(quality);
                return vf;
            }
        }
        return null;
    }


    private VideoFile getEmbedVideo(String response) throws IOException {
        VideoFile vf = null;
        String videoUrl = null;
        Matcher m = sNInlineVideoPattern.matcher(response);
        if (m.find())
            videoUrl = m.group(1).trim();
        if (TextUtils.isEmpty(videoUrl)) {
            m = sInlineVideoPattern.matcher(response);
            if (m.find())
                videoUrl = m.group(1).trim();
        }
        if (TextUtils.isEmpty(videoUrl)) {
        m = sInlineMVideoPattern.matcher(response);
            if (m.find())
                videoUrl = m.group(1).trim();
        }
        if (!TextUtils.isEmpty(videoUrl)) {
            videoUrl = URLDecoder.decode(videoUrl, "UTF-8").replace("\\/", "/");
            if (videoUrl.contains("vimeo.com/")) {
                VimeoStreamHandler vs = new VimeoStreamHandler();
                vf = vs.getMediaItem(videoUrl, null, null, null);
            } else if (videoUrl.contains("rutube.ru/")) {
                RutubeHandler rs = new RutubeHandler();
                vf = rs.getMediaItem(videoUrl, null, null, null);
            } else if (videoUrl.contains("youtube.com/")) {
                YoutubeStream ys = new YoutubeStream();
                vf = ys.getMediaItem(videoUrl, null, null, null);
            }
        }
        return vf;
    }

}
