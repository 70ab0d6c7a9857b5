package com.ixtenix.talkingfriends;

import com.ixtenix.talkingfriends.ad.AdManagerCallback;

/** The legacy offer-wall session; this build has no offer wall, so there is no session to keep. */
public class W3iSessionManager {
    public W3iSessionManager(AdManagerCallback callback) {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
