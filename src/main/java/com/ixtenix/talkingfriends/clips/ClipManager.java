package com.ixtenix.talkingfriends.clips;

import com.ixtenix.funnetworks.util.Logger;

/**
 * The legacy rewarded video clips. This build ships no legacy video network: no clip loads and
 * showClip answers that none will be shown.
 */
public class ClipManager {
    private static final String TAG = ClipManager.class.getSimpleName();

    private boolean checkForZeroPoints = true;
    private int defaultClipPoints;
    private boolean resumed;

    public static String[] getAvailableProviders() {
        return new String[0];
    }

    public void shouldCheckForZeroPoints(boolean check) {
        checkForZeroPoints = check;
    }

    public void setDefaultClipPoints(int points) {
        defaultClipPoints = points;
    }

    public void setup() {
        Logger.debug(TAG, "No legacy video providers to set up");
    }

    public void loadClip() {
        Logger.debug(TAG, "No legacy video provider to load a clip from");
    }

    public boolean showClip() {
        return false;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    /** Points a watched clip gives; no clip is there, so none. */
    public int getClipAmount() {
        return 0;
    }

    /** True when clips may only give game currency; with no clip there is no such limit. */
    public boolean canOnlyGiveGC() {
        return false;
    }
}
