// Stand-in for the Bee7 SDK (com.bee7: game wall and ads service, not rebuilt); see the class comment.
package com.bee7.sdk.ads;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Bee7 ads SDK (an ad service, not rebuilt): loadAds answers with the ads of its
 * own small inventory as a JSON array, impressions are logged, clicks are recorded and answered with
 * the ad's store URL.
 */
public class Bee7Ads {

    public interface Bee7AdsCallbacks {
        void onAdsLoaded(String data);

        void onOpenAdUrl(String url);
    }

    private static final String TAG = "Bee7Ads";
    private static final String[][] INVENTORY = {
            {"com.example.adpuzzle", "Puzzle Ad"},
            {"com.example.adracer", "Racer Ad"},
    };
    private static final List<String> clicks = new ArrayList<String>();
    private static Bee7AdsCallbacks callbacks;

    public static void loadAds(Activity activity, String apiKey, final Bee7AdsCallbacks adsCallbacks) {
        callbacks = adsCallbacks;
        final StringBuilder data = new StringBuilder("[");
        for (String[] ad : INVENTORY) {
            data.append(data.length() > 1 ? "," : "").append("{\"id\":\"").append(ad[0]).append("\",\"name\":\"")
                    .append(ad[1]).append("\",\"clickUrl\":\"").append(storeUrl(ad[0])).append("\"}");
        }
        data.append("]");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adsCallbacks.onAdsLoaded(data.toString());
            }
        });
    }

    public static void onAdImpression(String appId) {
        Log.d(TAG, "impression " + appId);
    }

    public static void onAdClick(String appId) {
        Log.d(TAG, "click " + appId);
        clicks.add(appId);
        if (callbacks != null) {
            callbacks.onOpenAdUrl(storeUrl(appId));
        }
    }

    public static List<String> getClicks() {
        return clicks;
    }

    private static String storeUrl(String appId) {
        return "market://details?id=" + appId;
    }
}
