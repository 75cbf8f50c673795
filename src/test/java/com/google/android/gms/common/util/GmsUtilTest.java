/*
 * Checks two helpers only through their outputs. It runs zzd's two Base64 encoders on a fixed byte
 * array and on null. It runs zze.zzD on packages installed into Robolectric's shadow package
 * manager with chosen application flags.
 */
package com.google.android.gms.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Base64 helpers of zzd and the stopped-package check of zze.
 */
@RunWith(RobolectricTestRunner.class)
public class GmsUtilTest {
    @Test
    public void base64TextOfBytesAndNullForNull() {
        byte[] bytes = {(byte) 0xfb, (byte) 0xff, 0x01, 0x02};
        // zzg uses '+' and '/' and ends with a newline, while zzh uses '-' and '_' with no
        // newline; both keep the '=' padding.
        assertEquals("+/8BAg==\n", zzd.zzg(bytes));
        assertEquals("-_8BAg==", zzd.zzh(bytes));
        assertNull(zzd.zzg(null));
        assertNull(zzd.zzh(null));
    }

    /**
     * PackageInfo and ApplicationInfo get the same name, so a lookup by name finds the given
     * flags.
     */
    private static void install(String name, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void stoppedFlagOfAnInstalledPackage() {
        Context context = RuntimeEnvironment.getApplication();
        // Only the first package carries the extra 0x200000 bit; a name never installed must also
        // read as false.
        install("com.example.stopped", 0x200000 | ApplicationInfo.FLAG_HAS_CODE);
        install("com.example.running", ApplicationInfo.FLAG_HAS_CODE);
        assertTrue(zze.zzD(context, "com.example.stopped"));
        assertFalse(zze.zzD(context, "com.example.running"));
        assertFalse(zze.zzD(context, "com.example.missing"));
    }
}
