// Stand-in for the Google Cast framework's SessionManager (not served by any registry): holds the
// current CastSession and tells registered listeners when one starts or ends. The stand-in
// MediaRouter starts and ends sessions as its routes are selected; callbacks run synchronously.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {

    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession currentSession;
    private int sessionCount;

    SessionManager() {
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener,
                                          Class<CastSession> sessionClass) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener,
                                             Class<CastSession> sessionClass) {
        listeners.remove(listener);
    }

    /** Ends a connected session first, then reports onSessionStarting and onSessionStarted. */
    public void startSession(CastDevice device) {
        endCurrentSession(true);
        CastSession session = new CastSession(device, "stand-in-session-" + (++sessionCount));
        currentSession = session;
        for (SessionManagerListener<CastSession> listener : copyOfListeners()) {
            if (listeners.contains(listener)) listener.onSessionStarting(session);
        }
        session.connected = true;
        for (SessionManagerListener<CastSession> listener : copyOfListeners()) {
            if (listeners.contains(listener)) listener.onSessionStarted(session, session.getSessionId());
        }
    }

    /** Does nothing without a current session; otherwise reports onSessionEnding and onSessionEnded. */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<CastSession> listener : copyOfListeners()) {
            if (listeners.contains(listener)) listener.onSessionEnding(session);
        }
        session.connected = false;
        currentSession = null;
        for (SessionManagerListener<CastSession> listener : copyOfListeners()) {
            if (listeners.contains(listener)) listener.onSessionEnded(session, 0);
        }
    }

    // Listeners may add or remove themselves from inside a callback.
    private List<SessionManagerListener<CastSession>> copyOfListeners() {
        return new ArrayList<>(listeners);
    }
}
