// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), the video player library, which no
// registry this project uses serves: only the members the game wall's video unit calls.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    }
}
