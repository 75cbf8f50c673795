/*
 * Pulls page metadata out of raw HTML text with regular expressions rather than a document parser.
 * Meta tags and the title tag are parsed on first request and cached. The find methods then prefer
 * Open Graph keys, then plain meta keys, then tag fallbacks. Meta values pass through
 * Html.fromHtml, so entities such as "&amp;" come back as "&". A missing description or image
 * comes back as an empty string, while the title can be null.
 */
package dkc.video.vcast.utils;

import android.text.Html;
import android.text.TextUtils;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlParser {
    /**
     * Fallback image source: the href of a link rel="image_src" element, matched only with that
     * exact attribute order and with double quotes.
     */
    private static final Pattern coverPattern = Pattern.compile("link\\s*rel=\"image_src\"\\s*href=\"([^\"]+)\"", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);
    /**
     * The lazy group ends at the first closing title tag, and DOTALL lets a title span several
     * lines.
     */
    private static final Pattern titleTagPattern = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);
    /**
     * Attribute order is fixed in each pattern. The four meta patterns cover property or name
     * appearing before or after content. The content group stops at its closing quote.
     */
    private static final Pattern meta1Pattern = Pattern.compile("<meta\\s+property=\"([^\"]+)\"\\s+content=\"([^\"]+)\"", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);
    private static final Pattern meta2Pattern = Pattern.compile("<meta\\s+content=\"([^>]+)\"\\s+property=\"([^\"]+)\"", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);
    private static final Pattern meta3Pattern = Pattern.compile("<meta\\s+name=\"([^\"]+)\"\\s+content=\"([^\"]+)\"", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);
    private static final Pattern meta4Pattern = Pattern.compile("<meta\\s+content=\"([^>]+)\"\\s+name=\"([^\"]+)\"", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);

    /**
     * Null means not parsed yet, but it is also the result when no title tag matched, so a page
     * without one is scanned again on every getTitle call.
     */
    private String title = null;
    /**
     * Likewise stays null until some meta tag matches, so a page without meta tags is parsed again
     * on each getMeta call.
     */
    private Hashtable<String, String> meta = null;
    private String body;

    public HtmlParser(String body) {
        this.body = body;
    }

    public Hashtable<String, String> getMeta() {
        if (meta == null) parseMeta();
        return meta;
    }

    public String getTitle() {
        if (title == null) parseTitle();
        return title;
    }

    /**
     * Example: a page with og:title "Clip" and a title tag "Clip - Site" yields "Clip"; with
     * neither meta key it falls back to the tag text, or null.
     */
    public String findTitle() {
        Hashtable<String, String> meta = getMeta();
        if (meta != null) {
            if (meta.containsKey("og:title")) {
                return meta.get("og:title");
            } else if (meta.containsKey("title")) {
                return meta.get("title");
            }
        }

        return getTitle();
    }

    public String findDescription() {
        Hashtable<String, String> meta = getMeta();
        if (meta != null) {
            if (meta.containsKey("og:description")) {
                return meta.get("og:description");
            } else if (meta.containsKey("description")) {
                return meta.get("description");
            }
        }
        return "";
    }

    /**
     * The image_src link is tried only when at least one meta tag was parsed and none is og:image;
     * with no meta tags at all the result is empty.
     */
    public String findImage() {
        Hashtable<String, String> meta = getMeta();
        if (meta != null) {
            if (meta.containsKey("og:image")) {
                return meta.get("og:image");
            } else {
                Matcher cmatcher = coverPattern.matcher(body);
                if (cmatcher.find()) return ParseUtils.trimText(cmatcher.group(1));
            }
        }
        return "";
    }

    private void parseTitle() {
        if (!TextUtils.isEmpty(body)) {
            Matcher tmatcher = titleTagPattern.matcher(body);
            if (tmatcher.find()) {
                title = ParseUtils.trimText(tmatcher.group(1));
            }
        }
    }

    /**
     * The first value stored for a key wins, and later duplicates from the same pattern or a later
     * one are dropped.
     */
    private void addMetaKey(String key, String value) {
        if (meta == null) meta = new Hashtable<>();
        if (!meta.containsKey(key)) meta.put(key, value);
    }

    /**
     * Patterns run in the order 1, 3, 2, 4, so under the keep-first rule a property-before-content
     * tag beats a name-before-content one with the same key, and both beat the content-first
     * forms. Example: a tag with property "og:title" and content "A &amp; B" stores og:title as "A
     * & B". Keys are trimmed but keep their case, so "OG:TITLE" would not satisfy findTitle.
     */
    private Hashtable<String, String> parseMeta() {
        if (!TextUtils.isEmpty(body)) {
            Matcher metaMatcher = meta1Pattern.matcher(body);
            String desc;

            while (metaMatcher.find()) {
                // In the first two passes group 2 is the content; in the content-first passes
                // below, group 1 is the content.
                desc = String.valueOf(Html.fromHtml(metaMatcher.group(2).trim()));
                addMetaKey(metaMatcher.group(1).trim(), desc);
            }

            metaMatcher = meta3Pattern.matcher(body);
            while (metaMatcher.find()) {
                desc = String.valueOf(Html.fromHtml(metaMatcher.group(2).trim()));
                addMetaKey(metaMatcher.group(1).trim(), desc);
            }

            metaMatcher = meta2Pattern.matcher(body);
            while (metaMatcher.find()) {
                desc = String.valueOf(Html.fromHtml(metaMatcher.group(1).trim()));
                addMetaKey(metaMatcher.group(2).trim(), desc);
            }

            metaMatcher = meta4Pattern.matcher(body);
            while (metaMatcher.find()) {
                desc = String.valueOf(Html.fromHtml(metaMatcher.group(1).trim()));
                addMetaKey(metaMatcher.group(2).trim(), desc);
            }
        }

        // getMeta ignores this return value and reads the field instead.
        return meta;
    }
}
