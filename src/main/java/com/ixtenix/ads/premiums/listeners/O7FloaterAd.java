/*
 * Floater contract built on the legacy Premium types. Loading reports through a
 * Premium.AdLoadedListener, and showAd takes a position name and returns a boolean. The hidden,
 * shown and load-failed callbacks and the floater listener are each set separately. The app's
 * shared preferences, a soft callback and a floater callback are also handed in.
 */
package com.ixtenix.ads.premiums.listeners;

import android.content.SharedPreferences;

import com.ixtenix.ads.interfaces.O7SoftCallbacks;
import com.ixtenix.talkingfriends.ad.AdInterfaces;
import com.ixtenix.talkingfriends.ad.premium.Premium;
import com.ixtenix.talkingfriends.ad.premium.PremiumHiddenCallback;
import com.ixtenix.talkingfriends.ad.premium.PremiumLoadFailedCallback;
import com.ixtenix.talkingfriends.ad.premium.PremiumShownCallback;

/** Floater (premium) ads: small ads floating over the game at named positions. */
public interface O7FloaterAd {
    void loadAd(Premium.AdLoadedListener listener);

    boolean showAd(String position, Premium.Listener listener);

    boolean showAd(String position);

    void hideAd(boolean destroyFloater);

    void setAdHiddenCallback(PremiumHiddenCallback callback);

    void setAdShownCallback(PremiumShownCallback callback);

    void setLoadFailedCallback(PremiumLoadFailedCallback callback);

    void setFloaterListener(AdInterfaces.FloaterListener listener);

    void setAppSharedPreferences(SharedPreferences preferences);

    void setSoftCallback(O7SoftCallbacks callback);

    void setFloaterCallback(O7FloaterCallback callback);
}
