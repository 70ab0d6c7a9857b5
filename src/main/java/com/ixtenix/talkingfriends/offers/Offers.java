package com.ixtenix.talkingfriends.offers;

import android.app.Activity;

/**
 * The legacy offer wall. This build ships no offer-wall network: the UI never starts, the
 * chosen action is kept.
 */
public class Offers {
    private static Activity activity;
    private static boolean currActionIsGC;

    public static void init(Activity activity) {
        Offers.activity = activity;
    }

    public static void setCurrActionIsGC() {
        currActionIsGC = true;
    }

    /** True when the offers UI was started. */
    public static boolean startUI() {
        return false;
    }

    public static void onResume() {
    }
}
