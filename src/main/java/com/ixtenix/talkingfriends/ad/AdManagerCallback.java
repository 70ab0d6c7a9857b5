package com.ixtenix.talkingfriends.ad;

import android.app.Activity;

/** The app's side of the legacy ad classes; the engine's ad callback implements it. */
public interface AdManagerCallback {
    /** True while the ads debug mode is on. */
    boolean isInDebugMode();

    /** The activity the ads run in. */
    Activity getActivity();
}
