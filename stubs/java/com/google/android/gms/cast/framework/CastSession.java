// Stand-in for the Google Cast framework's CastSession (not served by any registry): a session
// with one stand-in receiver, made by SessionManager, with its own RemoteMediaClient.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {

    private final CastDevice castDevice;
    private final String sessionId;
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    boolean connected;

    CastSession(CastDevice castDevice, String sessionId) {
        this.castDevice = castDevice;
        this.sessionId = sessionId;
    }

    public boolean isConnected() {
        return connected;
    }

    public String getSessionId() {
        return sessionId;
    }

    public CastDevice getCastDevice() {
        return castDevice;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }
}
