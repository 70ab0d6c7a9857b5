package com.ixtenix.ads.interfaces;

/** A full-page ad asks the app to pause while it covers the screen, and to resume after. */
public interface O7SoftCallbacks {
    void softPause(O7AdInfo info);

    void softResume(O7AdInfo info);
}
