package com.google.android.gms.common.util;

import android.util.Base64;

/**
 * Base64 helpers that return null for a null array instead of encoding it.
 */
public final class zzd
{

    public static String zzg(byte bytes[])
    {
        if (bytes == null)
        {
            return null;
        } else
        {
            // Padded, wrapped lines, ending in a newline.
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        }
    }

    // URL-safe encoding without line wraps
    public static String zzh(byte bytes[])
    {
        if (bytes == null)
        {
            return null;
        } else
        {
            // Padding is kept.
            return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
        }
    }
}
