// Stand-in for the Google Cast framework's RemoteMediaClient (not served by any registry): load
// keeps the MediaInfo and reports a media session at once, as a receiver that starts the media
// would, through each listener's onStatusUpdated and then onMetadataUpdated.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    private final List<Listener> listeners = new ArrayList<>();
    private MediaInfo mediaInfo;
    private MediaStatus mediaStatus;

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void load(MediaInfo mediaInfo, boolean autoplay) {
        load(mediaInfo, autoplay, 0);
    }

    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        this.mediaInfo = mediaInfo;
        this.mediaStatus = new MediaStatus(autoplay
                ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
        // Each round runs over a copy, since listeners remove themselves inside the callbacks;
        // a listener removed earlier in the round is skipped.
        for (Listener listener : new ArrayList<>(listeners)) {
            if (listeners.contains(listener)) listener.onStatusUpdated();
        }
        for (Listener listener : new ArrayList<>(listeners)) {
            if (listeners.contains(listener)) listener.onMetadataUpdated();
        }
    }

    public boolean hasMediaSession() {
        return mediaStatus != null;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public MediaStatus getMediaStatus() {
        return mediaStatus;
    }
}
