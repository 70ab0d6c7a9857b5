package com.ixtenix.engine.bee7;

import android.app.Activity;

/**
 * The Bee7 advertiser side handed to the engine through EngineHelper.getBee7Advertiser().
 */
public class Bee7Advertiser {
    final Activity activity;
    final String apiKey;
    final boolean devel;

    public Bee7Advertiser(Activity activity, String apiKey, boolean devel) {
        this.activity = activity;
        this.apiKey = apiKey;
        this.devel = devel;
    }
}
