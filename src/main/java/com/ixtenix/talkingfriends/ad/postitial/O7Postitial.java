package com.ixtenix.talkingfriends.ad.postitial;

import android.app.Activity;
import android.app.Application;

import com.ixtenix.talkingfriends.ad.AdManagerCallback;

/**
 * The legacy postitial (an ad shown when the user leaves the app). This build ships no legacy
 * postitial network: it shows nothing, so its setup and lifecycle calls have nothing to do.
 */
public class O7Postitial {
    /** True: leaving the app sends the user to the home screen instead of finishing. */
    @Deprecated
    public static boolean beAndroidCompliant = true;

    public static void setupCallback(AdManagerCallback adManagerCallback) {
    }

    public static void init(Application app) {
    }

    public static void setup(Activity a) {
    }

    public static void onResume(Activity a) {
    }

    public static void onPause(Activity a) {
    }
}
