package com.ixtenix.gamewall;

/**
 * The ad side of the game wall: loads the AD offers (answered through GameWallManager.updateAds),
 * reports their impressions and clicks (a click is answered through GameWallManager.openAdUrl).
 */
public interface GameWallAdInterface {

    void loadAds();

    void onAdClick(String appId);

    void onAdImpression(String appId);
}
