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
            // Flag 0 is DEFAULT: padded, wrapped lines, ending in a newline.
            return Base64.encodeToString(bytes, 0);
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
            // 10 is URL_SAFE (8) plus NO_WRAP (2); padding is kept.
            return Base64.encodeToString(bytes, 10);
        }
    }
}
