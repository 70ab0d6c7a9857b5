/*
 * Premium.loadAd calls this on every load while it is set.
 */
package com.ixtenix.talkingfriends.ad.premium;

public interface PremiumLoadFailedCallback {
    void premiumLoadFailed();
}
