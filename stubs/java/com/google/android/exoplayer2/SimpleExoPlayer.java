// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), the video player library, which no
// registry this project uses serves: only the members the game wall's video unit calls.
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays on a clock instead of decoding: prepare reads the HLS playlist (the sum of its #EXTINF
 * segment lengths is the duration) and goes BUFFERING, then READY; while READY with play-when-ready
 * the position advances with elapsed time and the player goes ENDED at the duration. Listeners are
 * told of each change on the main thread.
 */
public class SimpleExoPlayer implements Player {

    private final List<Player.EventListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    private float volume = 1f;
    /**
     * Until the playlist is read, the unknown duration is -1 here, where ExoPlayer gives
     * C.TIME_UNSET.
     */
    private long durationMs = -1;
    private long positionMs;
    private long clockStartMs;

    private final Runnable endReached = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            setState(STATE_ENDED);
        }
    };

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        // Only an HlsMediaSource is accepted here, and any other source throws ClassCastException,
        // while ExoPlayer prepares any MediaSource.
        final Uri uri = ((HlsMediaSource) mediaSource).uri;
        setState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final long duration = readPlaylistDurationMs(uri);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!released) {
                                durationMs = duration;
                                setState(STATE_READY);
                            }
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!released) {
                                setState(STATE_IDLE);
                                for (Player.EventListener listener : new ArrayList<>(listeners)) {
                                    listener.onPlayerError(new ExoPlaybackException(e));
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private static long readPlaylistDurationMs(Uri uri) throws IOException {
        double seconds = 0;
        BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(uri.toString()).openStream(), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("#EXTINF:")) {
                    // Only the #EXTINF lines of this one playlist are summed, so a master playlist
                    // listing variants yields 0 here, where ExoPlayer loads a variant.
                    seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
                }
            }
        } catch (NumberFormatException e) {
            throw new IOException("Malformed playlist " + uri, e);
        } finally {
            reader.close();
        }
        return Math.round(seconds * 1000);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            positionMs = getCurrentPosition();
            this.playWhenReady = playWhenReady;
            restartClock();
            notifyState();
        }
    }

    public int getPlaybackState() {
        return state;
    }

    public void setVolume(float volume) {
        // The volume is only stored because no audio plays, unlike ExoPlayer, which applies it to
        // the audio output.
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, durationMs > 0 ? Math.min(positionMs, durationMs) : positionMs);
        restartClock();
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onSeekProcessed();
        }
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        if (!isAdvancing()) {
            return positionMs;
        }
        return Math.min(durationMs, positionMs + SystemClock.elapsedRealtime() - clockStartMs);
    }

    public void release() {
        released = true;
        handler.removeCallbacks(endReached);
        listeners.clear();
        state = STATE_IDLE;
    }

    private boolean isAdvancing() {
        return state == STATE_READY && playWhenReady && !released;
    }

    private void setState(int newState) {
        positionMs = getCurrentPosition();
        state = newState;
        restartClock();
        notifyState();
    }

    private void restartClock() {
        handler.removeCallbacks(endReached);
        clockStartMs = SystemClock.elapsedRealtime();
        if (isAdvancing()) {
            handler.postDelayed(endReached, durationMs - positionMs);
        }
    }

    private void notifyState() {
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
