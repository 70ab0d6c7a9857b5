package com.ixtenix.ads;

import com.ixtenix.ads.interfaces.O7InlineBanner;
import com.ixtenix.ads.nativeads.GameAdCallback;
import com.ixtenix.funnetworks.util.Logger;

/**
 * Inline banners drawn by the game. This build has no inline-banner provider: a fetch finds no ad,
 * so nothing is forwarded to the game's callback, and the game's reports are only logged.
 */
class InlineBanners implements O7InlineBanner {
    private static final String TAG = InlineBanners.class.getSimpleName();

    @Override
    public void setGameAdCallback(GameAdCallback callback) {
    }

    @Override
    public void inlineBannerShowFailed(String bannerId, String errorMessage) {
        Logger.debug(TAG, "inlineBannerShowFailed %s: %s", bannerId, errorMessage);
    }

    @Override
    public void startFetchInlineBanner(String bannerId) {
        Logger.debug(TAG, "startFetchInlineBanner %s: no inline-banner provider", bannerId);
    }

    @Override
    public void inlineBannerShow(String bannerId) {
        Logger.debug(TAG, "inlineBannerShow %s", bannerId);
    }

    @Override
    public void inlineBannerClicked(String bannerId) {
        Logger.debug(TAG, "inlineBannerClicked %s", bannerId);
    }

    @Override
    public void inlineBannerClosed(String bannerId) {
        Logger.debug(TAG, "inlineBannerClosed %s", bannerId);
    }

    @Override
    public void inlineBannerDisappeared(String bannerId) {
        Logger.debug(TAG, "inlineBannerDisappeared %s", bannerId);
    }
}
