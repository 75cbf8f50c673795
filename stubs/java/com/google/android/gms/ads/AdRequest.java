// Stand-in for Google Mobile Ads' AdRequest (not served by any registry): an ad request, built
// with AdRequest.Builder, and the error code of a request that got no ad.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        /** Test devices only matter to a real ad service. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
