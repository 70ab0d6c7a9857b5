package com.ixtenix.ads.interfaces;

import com.ixtenix.ads.nativeads.GameAdCallback;

/** Native ads drawn by the game itself; the game reports what happens to each banner id. */
public interface O7InlineBanner {
    void setGameAdCallback(GameAdCallback callback);

    void inlineBannerShowFailed(String bannerId, String errorMessage);

    void startFetchInlineBanner(String bannerId);

    void inlineBannerShow(String bannerId);

    void inlineBannerClicked(String bannerId);

    void inlineBannerClosed(String bannerId);

    void inlineBannerDisappeared(String bannerId);
}
