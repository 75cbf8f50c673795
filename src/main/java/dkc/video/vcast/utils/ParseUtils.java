package dkc.video.vcast.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseUtils {
    /**
     * Matches an http, https, ftp or ftps URL whose host is dotted letters ending in a 2–5 letter
     * suffix, or digits and dots, with an optional port and path.
     */
    private static final Pattern sUrlPattern = Pattern.compile(
        "(http|https|ftp|ftps)\\:\\/\\/(([a-zA-Z0-9\\-\\.]+\\.[a-zA-Z]{2,5})|([0-9\\.]+))(\\:[0-9]+)?(\\/\\S*)?",
        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    public static String trimText(String text) {
        // trim() does not strip non-breaking spaces, so they are removed first. Null is returned
        // unchanged.
        return text != null ? text.replaceAll("\\u00A0", "").trim() : text;
    }

    /**
     * Gives the first URL in the text, or null.
     */
    public static String findValidUrl(String text) {
        String result = null;
        if (!TextUtils.isEmpty(text)) {
            Matcher matcher = sUrlPattern.matcher(text);
            if (matcher.find()) {
                result = matcher.group(0).trim();
            }
        }
        return result;
    }
}
