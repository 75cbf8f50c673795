// Stand-in for the Google Cast SDK's MediaMetadata (not served by any registry): a media type,
// string values under the KEY_ constants and a list of images.
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaMetadata {

    public static final int MEDIA_TYPE_MOVIE = 1;

    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";
    public static final String KEY_STUDIO = "com.google.android.gms.cast.metadata.STUDIO";

    private final int mediaType;
    private final Map<String, String> values = new LinkedHashMap<>();
    private final List<WebImage> images = new ArrayList<>();

    public MediaMetadata(int mediaType) {
        this.mediaType = mediaType;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return values.get(key);
    }

    public void addImage(WebImage image) {
        images.add(image);
    }

    /** Keys are written by their last part in lower case, e.g. KEY_TITLE as "title". */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("metadataType", mediaType);
        for (Map.Entry<String, String> entry : values.entrySet()) {
            String key = entry.getKey();
            json.put(key.substring(key.lastIndexOf('.') + 1).toLowerCase(), entry.getValue());
        }
        JSONArray jsonImages = new JSONArray();
        for (WebImage image : images) {
            jsonImages.put(image.toJson());
        }
        json.put("images", jsonImages);
        return json;
    }
}
