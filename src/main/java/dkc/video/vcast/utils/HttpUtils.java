package dkc.video.vcast.utils;

import android.text.Html;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.URLDecoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

/**
 * The one OkHttp client of the app and the page downloads the handlers share.
 */
public class HttpUtils {

    private static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36";
    private static final String MOBILE_USER_AGENT = "Mozilla/5.0 (iPad; CPU OS 7_0 like Mac OS X) AppleWebKit/537.51.1 (KHTML, like Gecko) Version/7.0 Mobile/11A465 Safari/9537.53";

    private static OkHttpClient httpClient;

    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .followRedirects(true)
                    .build();
        }
        return httpClient;
    }

    public static Request.Builder getRequestBuilder(String url, String userAgent) {
        return new Request.Builder().url(url).header("User-Agent", userAgent);
    }

    /**
     * True sends the mobile (iPad) User-Agent, false the desktop one.
     */
    public static Request.Builder getRequestBuilder(String url, boolean mobile) {
        return getRequestBuilder(url, userAgent(mobile));
    }

    private static String userAgent(boolean mobile) {
        return mobile ? MOBILE_USER_AGENT : DESKTOP_USER_AGENT;
    }

    /**
     * The body of a 2xx answer, else null.
     */
    public static String downloadPage(String url, String userAgent) throws IOException {
        Response response = getHttpClient().newCall(getRequestBuilder(url, userAgent).build()).execute();
        try {
            return response.isSuccessful() ? response.body().string() : null;
        } finally {
            response.close();
        }
    }

    public static String downloadPage(String url, boolean mobile) throws IOException {
        return downloadPage(url, userAgent(mobile));
    }

    /**
     * The JSON answer as T; null when the answer is not 2xx or not that JSON.
     */
    public static <T> T downloadPage(String url, boolean mobile, Class<T> type) throws IOException {
        String page = downloadPage(url, mobile);
        if (TextUtils.isEmpty(page))
            return null;
        try {
            return new Gson().fromJson(page, type);
        } catch (JsonParseException ex) {
            Timber.e(ex);
            return null;
        }
    }

    /**
     * Undoes the escaping of a link taken out of HTML or a script: JSON and JavaScript escapes,
     * HTML entities and percent-encoding.
     */
    public static String decodeUrl(String url) {
        if (TextUtils.isEmpty(url))
            return url;
        String result = url.replace("\\/", "/");
        if (result.contains("\\u")) {
            StringBuilder sb = new StringBuilder();
            int i = 0;
            while (i < result.length()) {
                if (result.startsWith("\\u", i) && i + 6 <= result.length()) {
                    try {
                        sb.append((char) Integer.parseInt(result.substring(i + 2, i + 6), 16));
                        i += 6;
                        continue;
                    } catch (NumberFormatException ignored) {
                    }
                }
                sb.append(result.charAt(i++));
            }
            result = sb.toString();
        }
        result = fromHtml(result);
        if (result.contains("%3A") || result.contains("%3a") || result.contains("%2F") || result.contains("%2f")) {
            try {
                result = URLDecoder.decode(result, "UTF-8");
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    public static String fromHtml(String html) {
        if (html == null)
            return null;
        return Html.fromHtml(html).toString();
    }

    /**
     * The final URL after redirects, or the given one when the request fails.
     */
    public static String getRedirectUrl(String url) {
        try {
            return head(url).request().url().toString();
        } catch (Exception ex) {
            Timber.e(ex);
            return url;
        }
    }

    public static boolean checkEndpointExists(String url) {
        try {
            return head(url).isSuccessful();
        } catch (Exception ex) {
            return false;
        }
    }

    // Only the status and the final request are kept; the answer is closed at once.
    private static Response head(String url) throws IOException {
        Response response = getHttpClient().newCall(getRequestBuilder(url, false).head().build()).execute();
        response.close();
        return response;
    }
}
