// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), the video player library, which no
// registry this project uses serves: only the members the game wall's video unit calls.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
