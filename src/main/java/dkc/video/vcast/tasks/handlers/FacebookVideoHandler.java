/*
 * Turns a Facebook video link into one playable MP4. getMediaItem extracts the numeric id,
 * getFBVideo downloads the video page for that id, and parseFBPage cuts the first object out of
 * the embedded "videoData" array and reads its stream fields. HD is preferred over SD, and the
 * title and description come from the page's HTML. The thumbnail comes from a background image
 * found after the last video tag, or else from the Graph picture URL. Any parse failure is logged
 * and yields null.
 */
package dkc.video.vcast.tasks.handlers;

import android.text.TextUtils;

import dkc.video.vcast.utils.HtmlParser;
import dkc.video.vcast.utils.HttpUtils;
import dkc.video.vcast.utils.VideoFile;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import timber.log.Timber;

public class FacebookVideoHandler extends GenericStreamHandler
{
    /**
     * Matches the "/videos/<id>" form; the path may hold only letters, digits, dots and slashes.
     * Example: "facebook.com/page.name/videos/12345" gives "12345".
     */
    private static final Pattern sNewPattern = Pattern.compile("facebook\\.com\\/[a-zA-Z0-9\\.\\/]+\\/videos\\/(\\d+)",Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    /**
     * Finds v= either as the first query parameter or after an ampersand. Example:
     * "facebook.com/video.php?a=1&v=987" gives "987".
     */
    private static final Pattern sUrlPattern = Pattern.compile("facebook\\.com\\/[a-zA-Z0-9\\.\\/]+\\?(?:.*&)?v=(\\d+)",Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    /**
     * The captured URL stops at a quote, a caret or a closing parenthesis.
     */
    private static final Pattern bgImagePattern = Pattern.compile("background-image:\\s*url\\(([^\"^\\)]+)\\)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    @Override
    protected VideoFile getMediaItem(String url, String type, String title, String subtitle) throws IOException
    {
        // The "/videos/" form is tried first, and the query form only when it fails. A URL
        // matching neither gives null without any download.
        Matcher matcher = sNewPattern.matcher(url);
        if (matcher.find())
        {
            String id = matcher.group(1);
            return getFBVideo(id);
        } else
        {
            matcher = sUrlPattern.matcher(url);
            if (matcher.find())
            {
                String id = matcher.group(1);
                return getFBVideo(id);
            }
        }
        return null;
    }

    private VideoFile getFBVideo(String id) throws IOException
    {
        String page = HttpUtils.downloadPage("http://www.facebook.com/video/video.php?v=" + id,true);
        if (!TextUtils.isEmpty(page))
        {
            return parseFBPage(page,id);
        }
        return null;
    }

    private VideoFile parseFBPage(String page, String videoId)
    {
        try
        {
            // The substring starts one character before the end of the tag, so it begins at "{".
            // It is then cut after the "}" of the first "}],". Example: from "{"a":1}],x", "}],"
            // is found at 6 and substring(0,7) keeps "{"a":1}".
            String tag = "videoData:[{";
            String tag2 = "}],";
            int pos1 = page.indexOf(tag);
            if (pos1 > 0)
            {
                String videoData = page.substring(pos1 + tag.length()-1);
                pos1 = videoData.indexOf(tag2);
                if (pos1 > 0)
                {
                    videoData = videoData.substring(0,pos1+1);
                    JSONObject jo = new JSONObject(videoData);
                    if (jo != null)
                    {
                        String quality = "";

                        String url = "";
                        // The no-ratelimit field wins over the plain one. A JSON null read with
                        // getString comes back as the text "null", so that text is treated as
                        // missing.
                        if (jo.has("hd_src_no_ratelimit"))
                        {
                            String s = jo.getString("hd_src_no_ratelimit");
                            if (!"null".equalsIgnoreCase(s))
                                url = s;
                        }
                        if (TextUtils.isEmpty(url) && jo.has("hd_src"))
                        {
                            String s = jo.getString("hd_src");
                            if (!"null".equalsIgnoreCase(s))
                                url = s;
                        }

                        String url2 = "";
                        if (jo.has("sd_src_no_ratelimit"))
                        {
                            String s = jo.getString("sd_src_no_ratelimit");
                            if (!"null".equalsIgnoreCase(s))
                                url2 = s;
                        }
                        if (TextUtils.isEmpty(url2) && jo.has("sd_src"))
                        {
                            String s = jo.getString("sd_src");
                            if (!"null".equalsIgnoreCase(s))
                                url2 = s;
                        }
                        // Any HD URL gives "hd". Otherwise the SD URL is used and the quality is
                        // "sd"; if that is also empty, no file is built and null is returned.
                        if (!TextUtils.isEmpty(url))
                            quality = "hd";
                        else
                        {
                            quality = "sd";
                            url = url2;
                        }
                        if (!TextUtils.isEmpty(url)) {
                            HtmlParser parser = new HtmlParser(page);
                            String title = parser.findTitle();
                            String desc = parser.findDescription();
                            VideoFile file = super.getMediaItem(url, "video/mp4", title, desc);
                            file.setQuality(!TextUtils.isEmpty(quality) ? quality : null);
                            // The thumbnail is searched only between the last "</video>" and the
                            // first id="u_0_ after it. The first background-image URL in that span
                            // is HTML-unescaped before use.
                            int vLast = page.lastIndexOf("</video>");
                            if (vLast > 0) {
                                String thText = page.substring(vLast);
                                int imgId = thText.indexOf("id=\"u_0_");
                                if (imgId > 0) {
                                    String tText = thText.substring(0, imgId);
                                    Matcher m = bgImagePattern.matcher(tText);
                                    if (m.find()) {
                                        String bigImg = HttpUtils.fromHtml(m.group(1));
                                        if (!TextUtils.isEmpty(bigImg))
                                        {
                                            file.setThumbnail(bigImg);
                                        }
                                    }
                                }
                            }

                            // Falls back to the Graph picture endpoint for the same id, so every
                            // returned file has a thumbnail.
                            if (TextUtils.isEmpty(file.getThumbnail()))
                            {
                                String thUrl = String.format("https://graph.facebook.com/%s/picture",videoId);
                                file.setThumbnail(thUrl);
                            }

                            return file;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // JSON errors and index errors both land here, and the method returns null.
            Timber.e(e);
        }
        return null;
    }

    @Override
    protected String getStudio()
    {
        return "facebook.com";
    }
}
