// Stand-in for the Google Cast SDK's MediaStatus (not served by any registry): the player state
// that the stand-in RemoteMediaClient reports after a load.
package com.google.android.gms.cast;

public class MediaStatus {

    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;

    private final int playerState;

    public MediaStatus(int playerState) {
        this.playerState = playerState;
    }

    public int getPlayerState() {
        return playerState;
    }
}
