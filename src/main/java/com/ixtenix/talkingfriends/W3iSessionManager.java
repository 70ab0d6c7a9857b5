package com.ixtenix.talkingfriends;

import com.ixtenix.talkingfriends.ad.AdManagerCallback;

/** The legacy offer-wall session; this build has no offer wall, so it only keeps its state. */
public class W3iSessionManager {
    private final AdManagerCallback callback;
    private boolean sessionActive;

    public W3iSessionManager(AdManagerCallback callback) {
        this.callback = callback;
    }

    public void onResume() {
        sessionActive = true;
    }

    public void onPause() {
        sessionActive = false;
    }
}
