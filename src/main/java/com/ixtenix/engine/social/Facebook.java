package com.ixtenix.engine.social;

import android.app.Activity;

/**
 * The Facebook bridge handed to the engine through EngineHelper.getFacebook().
 */
public class Facebook {
    final Activity activity;

    public Facebook(Activity activity) {
        this.activity = activity;
    }
}
