/*
 * Finds playable videos embedded in a web page. getMedia downloads the page with a tablet browser
 * user agent, and findEmbedVideos scans it for iframe src and object data addresses.
 * parseEmbededItems then sends each address to a site-specific handler, picked by substring tests.
 * Addresses that match no known site are fetched themselves and, if they are HTML, searched for
 * HTML5 video. All results go into one list shared by both scans, and addVideo drops null results.
 */
package dkc.video.vcast.tasks.handlers;

import android.text.TextUtils;

import dkc.video.vcast.utils.HttpUtils;
import dkc.video.vcast.utils.ParseUtils;
import dkc.video.vcast.utils.VideoFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EmbedVideoHandler extends GenericStreamHandler
{
    /**
     * Group 2 captures the id: 32 word characters are tried first, then 7. Group 1 only absorbs
     * the optional "play/" segment. Example: "rutube.ru/play/embed/abc1234" gives "abc1234".
     */
    private static final Pattern rtbUrlPattern = Pattern.compile("rutube.ru/(play/)?embed/(\\w{32}|\\w{7}).*", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    /**
     * The id is group 2, because group 1 holds the optional "embed/" segment.
     */
    private static final Pattern dmUrlPattern = Pattern.compile("dailymotion.com/(embed/)?video/([a-zA-Z0-9]+).*", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    private static final Pattern vmUrlPattern = Pattern.compile("player.vimeo.com/video/(\\d+)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    private static final Pattern vxUrlPattern = Pattern.compile("hdtubes.net/nbvtr_iframe_embed.php\\?video_id=(\\d+)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    private static final Pattern usUrlPattern = Pattern.compile("ustream.tv/embed/(\\d+)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    private static final Pattern usrUrlPattern = Pattern.compile("ustream.tv/embed/recorded/(\\d+)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    /**
     * Matches src even when its quote is backslash-escaped, as in HTML held inside a JavaScript
     * string. The capture stops at a quote, a caret or a backslash, so the escape character is not
     * included.
     */
    private static final Pattern iframePattern = Pattern.compile("<iframe[^>]*src=\\\\?\"([^\"^\\\\]+)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);//<iframe[^>]*src=\\?"([^"^\\]+)
    /**
     * Only double-quoted data attributes are matched; escaped quotes are not handled here, unlike
     * the iframe pattern.
     */
    private static final Pattern objectFramePattern = Pattern.compile("<object[^>]*data=\"([^\"]+)\"", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    @Override
    public ArrayList<VideoFile> getMedia(final String url, String type, String title) throws IOException
    {
        // An empty url or an empty page gives null here, while findEmbedVideos returns an empty
        // list when it finds nothing.
        if (!TextUtils.isEmpty(url))
        {
            String page = HttpUtils.downloadPage(url,"Mozilla/5.0 (iPad; CPU OS 7_0 like Mac OS X) AppleWebKit/537.51.1 (KHTML, like Gecko) Version/7.0 Mobile/11A465 Safari/9537.53");
            if (!TextUtils.isEmpty(page))
            {
                return findEmbedVideos(page);
            }
        }
        return null;
    }

    /**
     * Each match's group 1 is trimmed and URL-decoded before dispatch. A null matcher adds
     * nothing. An IOException from any handler stops the scan, and later matches are skipped.
     */
    static void parseEmbededItems(Matcher smatcher, ArrayList<VideoFile> videos) throws IOException
    {
        if (smatcher != null)
        {
            while (smatcher.find())
            {
                String src = ParseUtils.trimText(smatcher.group(1));
                src = HttpUtils.decodeUrl(src);
                if (!TextUtils.isEmpty(src))
                {
                    if (src.startsWith("//"))
                        src = "https:" + src;

                    // The tests run in this order and the first hit wins. For example, a Facebook
                    // video address that carries "youtube.com" in its query still goes to the
                    // Facebook branch.
                    if (src.contains("vk.com/video_ext.php"))
                    {
                        addVideo(videos,new VKStreamHandler().getMediaItem(src));
                    } else if (src.contains("facebook.com") && src.contains("video"))
                    {
                        addVideo(videos,new FacebookVideoHandler().getMediaItem(src));
                    } else if (src.contains("rutube.ru"))
                    {
                        Matcher matcher = rtbUrlPattern.matcher(src);
                        if (matcher.find())
                        {
                            addVideo(videos,new RutubeHandler().getVideoInfoById(matcher.group(2)));
                        }
                    } else if (src.contains("vimeo.com"))
                    {
                        Matcher matcher = vmUrlPattern.matcher(src);
                        if (matcher.find())
                        {
                            addVideo(videos,new VimeoStreamHandler().getVideoInfoById(matcher.group(1)));
                        }
                    } else if (src.contains("dailymotion.com"))
                    {
                        Matcher matcher = dmUrlPattern.matcher(src);
                        if (matcher.find())
                        {
                            addVideo(videos,new DailyMotionHandler().getVideoInfoById(matcher.group(2)));
                        }
                    } else if (src.contains("youtube.com"))
                    {
                        String videoId = YoutubeStream.getYoutubeVideoId(src);
                        if (videoId != null)
                        {
                            addVideo(videos,new YoutubeStream().getVideoInfoById(videoId));
                        }
                    } else if (src.contains("ustream.tv"))
                    {
                        // Both patterns are tried on the same src. "ustream.tv/embed/recorded/123"
                        // fails the first because "recorded" is not digits, so only the recorded
                        // branch adds it. "ustream.tv/embed/456" matches only the first.
                        Matcher matcher = usUrlPattern.matcher(src);
                        if (matcher.find())
                        {
                            addVideo(videos,new UstreamHandler().getChannelVideoInfo(matcher.group(1)));
                        }
                        matcher = usrUrlPattern.matcher(src);
                        if (matcher.find())
                        {
                            addVideo(videos,new UstreamHandler().getRecordedMedia(matcher.group(1)));
                        }
                    } else
                    {
                        // Unknown hosts are fetched directly, and any HTML5 videos found inside
                        // that frame are appended one by one.
                        ArrayList<VideoFile> iVideos = findIframeVideos(src);
                        if (iVideos != null) {
                            for (VideoFile iVideo : iVideos) {
                                addVideo(videos,iVideo);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null on any exception, on a non-2xx status, or on a non-HTML content type, and the
     * caller treats null as nothing found. Exceptions are swallowed so that one unreachable frame
     * does not stop the page scan.
     */
    static ArrayList<VideoFile> findIframeVideos(String url)
    {
        ArrayList<VideoFile> videos = null;
        OkHttpClient client = HttpUtils.getHttpClient();
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .header("User-Agent", "Mozilla/5.0 (iPad; CPU OS 7_0 like Mac OS X) AppleWebKit/537.51.1 (KHTML, like Gecko) Version/7.0 Mobile/11A465 Safari/9537.53")
                    .build();
            Response response = client.newCall(request).execute();
            if (response.isSuccessful())
            {
                String contentType = response.header("Content-Type",null);
                // Lower-casing lets a header such as "Text/HTML; charset=utf-8" qualify.
                if (contentType != null && contentType.toLowerCase().contains("text/html"))
                {
                    videos = BasicHTML5Handler.parseHTML5Video(url,response.body().string());
                }
            }
            response.close();
        } catch (Exception e) {
            // failures mean no videos were found in this frame
        }
        return videos;
    }

    /**
     * Iframes are scanned before objects, so iframe results come first in the returned list. A
     * page with no embeds yields an empty list, never null.
     */
    static ArrayList<VideoFile> findEmbedVideos(String page) throws IOException
    {
        ArrayList<VideoFile> videos = new ArrayList<>();
        Matcher smatcher = iframePattern.matcher(page);
        parseEmbededItems(smatcher,videos);

        Matcher omatcher = objectFramePattern.matcher(page);
        parseEmbededItems(omatcher,videos);
        return videos;
    }

    private static void addVideo(ArrayList<VideoFile> videos,VideoFile mediaItem)
    {
        if (mediaItem != null)
            videos.add(mediaItem);
    }
}
