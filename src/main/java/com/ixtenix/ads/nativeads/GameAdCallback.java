package com.ixtenix.ads.nativeads;

/** Hands a fetched inline ad on to the game. */
public interface GameAdCallback {
    void forwardAdsInfo(GameAdsInfo adsInfo);
}
