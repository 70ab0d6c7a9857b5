/*
 * Store settings for one build: a purchase manager made on first use, a fixed grid suffix, no
 * external offers, and push always allowed.
 */
package com.ixtenix.engine.store.settings;

import android.app.Activity;
import android.content.Context;

import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.billing.store.StandInStore;

/** Settings of the Xiaomi store build. */
public class XiaomiStoreSettings extends BaseStoreSettings {

    private PurchaseManager purchaseManager;

    @Override
    public PurchaseManager getPurchaseManager(Activity activity) {
        // The activity argument is ignored, so every later call gets the same StandInStore
        // instance.
        if (purchaseManager == null) {
            purchaseManager = new StandInStore();
        }
        return purchaseManager;
    }

    @Override
    public String getMarketSpecificGridString() {
        return "-xiaomi";
    }

    @Override
    public boolean useOffers() {
        return false;
    }

    @Override
    public boolean allowPush(Context context) {
        return true;
    }
}
