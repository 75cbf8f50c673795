// Stand-in for the Google Cast SDK's CastDevice (not served by any registry): the receiver a
// stand-in MediaRouter route points at, known by an id and a friendly name.
package com.google.android.gms.cast;

public class CastDevice {

    private final String deviceId;
    private final String friendlyName;

    public CastDevice(String deviceId, String friendlyName) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    @Override
    public String toString() {
        return "CastDevice(" + deviceId + ", " + friendlyName + ")";
    }
}
