package com.ixtenix.engine.store.settings;

import android.app.Activity;
import android.content.Context;

import com.ixtenix.talkingfriends.billing.PurchaseManager;

/** What differs between the stores the app is built for. */
public abstract class BaseStoreSettings {

    /** The store's purchase manager, made on the first call and kept. */
    public abstract PurchaseManager getPurchaseManager(Activity activity);

    /** The market suffix of the grid URL, e.g. "-xiaomi"; without the '-' it is the Bee7 store id. */
    public abstract String getMarketSpecificGridString();

    /** Whether external app offers may be shown. */
    public abstract boolean useOffers();

    public abstract boolean allowPush(Context context);
}
