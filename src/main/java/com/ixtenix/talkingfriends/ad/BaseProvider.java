package com.ixtenix.talkingfriends.ad;

import android.app.Application;
import android.content.Context;

/**
 * A China channel's ad provider, created by name for the build's flavour key: it registers the
 * channel's adapters for the enabled ad types with the ads library, and lets go of its ads when
 * the app exits or runs low on memory. Subclasses need a public no-arg constructor.
 */
public abstract class BaseProvider {
    protected boolean bannerEnabled;
    protected boolean interstitialEnabled;
    protected boolean videoEnabled;

    public void setAdType(boolean banner, boolean interstitial, boolean video) {
        bannerEnabled = banner;
        interstitialEnabled = interstitial;
        videoEnabled = video;
    }

    public abstract void register(Application app);

    public abstract void exit(Context context);
}
