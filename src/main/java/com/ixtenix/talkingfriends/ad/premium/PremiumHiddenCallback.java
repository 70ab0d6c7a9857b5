/*
 * Premium stores this through setAdHiddenCallback, for a hidden floater.
 */
package com.ixtenix.talkingfriends.ad.premium;

public interface PremiumHiddenCallback {
    void premiumAdHidden();
}
