package com.ixtenix.ads.interfaces;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.List;

public interface O7BannerAd {
    void setCallback(O7AdCallbacks callback);

    /** Fetches a banner and puts the adapter's view into the container. */
    void show(Activity activity, FrameLayout container);

    void hide();

    void setBannerPosition(int position, Activity activity);

    void setManuallySelectedProviders(List<String> providers);
}
