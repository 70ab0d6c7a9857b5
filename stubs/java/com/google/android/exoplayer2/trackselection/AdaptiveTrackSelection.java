// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), the video player library, which no
// registry this project uses serves: only the members the game wall's video unit calls.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public class AdaptiveTrackSelection {
    public static final class Factory implements TrackSelection.Factory {
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
