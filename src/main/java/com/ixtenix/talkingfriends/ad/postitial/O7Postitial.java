package com.ixtenix.talkingfriends.ad.postitial;

import android.app.Activity;
import android.app.Application;

import com.ixtenix.talkingfriends.ad.AdManagerCallback;

/**
 * The legacy postitial (an ad shown when the user leaves the app). This build ships no legacy
 * postitial network: it keeps its callback and lifecycle state and shows nothing.
 */
public class O7Postitial {
    /** True: leaving the app sends the user to the home screen instead of finishing. */
    @Deprecated
    public static boolean beAndroidCompliant = true;

    private static AdManagerCallback callback;
    private static Application application;
    private static Activity activity;
    private static boolean resumed;

    public static void setupCallback(AdManagerCallback adManagerCallback) {
        callback = adManagerCallback;
    }

    public static void init(Application app) {
        application = app;
    }

    public static void setup(Activity activity) {
        O7Postitial.activity = activity;
    }

    public static void onResume(Activity activity) {
        O7Postitial.activity = activity;
        resumed = true;
    }

    public static void onPause(Activity activity) {
        resumed = false;
    }
}
