/*
 * Receives the placement of a floater; Premium stores it through setAdShownCallback.
 */
package com.ixtenix.talkingfriends.ad.premium;

public interface PremiumShownCallback {
    void premiumAdShown(String placement);
}
