/*
 * Stands in for GoogleApiAvailability under Robolectric so both overloads of the Play services
 * check report SUCCESS, whatever context or minimum version is asked for.
 */
package dkc.video.vcast;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The host's part: a phone with Google Play services installed.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Empty because the shadow keeps no state between tests.
     */
    @Resetter
    public static void reset() {
    }
}
