// Stand-in for the obfuscated Play services class zzbim (not in play-services-basement 15.0.1):
// zzaP hands on to basement's own package-manager wrapper.
package com.google.android.gms.internal;

import android.content.Context;

import com.google.android.gms.common.wrappers.PackageManagerWrapper;
import com.google.android.gms.common.wrappers.Wrappers;

public final class zzbim {

    private zzbim() {
    }

    public static PackageManagerWrapper zzaP(Context context) {
        return Wrappers.packageManager(context);
    }
}
