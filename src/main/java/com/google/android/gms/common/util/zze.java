package com.google.android.gms.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.internal.zzbim;

public final class zze
{

    // Checks whether the package has the stopped flag (0x200000) set
    public static boolean zzD(Context context, String packageName)
    {
        boolean flag = false;
        "com.google.android.gms".equals(packageName);
        try
        {
            // A missing package throws NameNotFoundException, which is ignored.
            int flags = zzbim.zzaP(context).getApplicationInfo(packageName, 0).flags;
            if ((flags & 0x200000) != 0)
            {
                flag = true;
            }
        }
        catch (PackageManager.NameNotFoundException e) { }
        // False when the flag is clear or the package is not installed.
        return flag;
    }
}
