/*
 * Reads and writes typed values under string keys in the default shared preferences; each call
 * fetches the preferences for the given context, and a missing key yields the caller's default.
 * Reading a key with a getter of a different type from the one it was saved with throws
 * ClassCastException.
 */
package dkc.video.vcast.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's options, kept in its default SharedPreferences.
 */
public class OptionsUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBooleanOption(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static int getIntegerOption(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static String getStringOption(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setOption(Context context, String key, boolean value) {
        // apply writes to disk in the background, but reads see the new value at once.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setOption(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void setOption(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
