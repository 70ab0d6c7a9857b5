package com.ixtenix.talkingfriends.offers;

import android.app.Activity;

/**
 * The legacy offer wall. This build ships no offer-wall network: the UI never starts.
 */
public class Offers {
    public static void init(Activity a) {
    }

    public static void setCurrActionIsGC() {
    }

    /** True when the offers UI was started. */
    public static boolean startUI() {
        return false;
    }

    public static void onResume() {
    }
}
