/*
 * Reports whether an installed package is in the stopped state by reading its application flags
 * through the package-manager wrapper.
 */
package com.google.android.gms.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.wrappers.Wrappers;

public final class zze
{

    // Checks whether the package has the stopped flag set
    public static boolean zzD(Context context, String packageName)
    {
        boolean flag = false;
        try
        {
            int flags = Wrappers.packageManager(context).getApplicationInfo(packageName, 0).flags;
            if ((flags & ApplicationInfo.FLAG_STOPPED) != 0)
            {
                flag = true;
            }
        }
        catch (PackageManager.NameNotFoundException e) { }
        // An unknown package name is swallowed by the empty catch and reported as not stopped.
        return flag;
    }
}
