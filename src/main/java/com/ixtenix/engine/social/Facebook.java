package com.ixtenix.engine.social;

import android.app.Activity;

/**
 * The Facebook bridge handed to the engine through EngineHelper.getFacebook(); nothing calls into
 * it in this build, so it keeps nothing.
 */
public class Facebook {

    public Facebook(Activity activity) {
    }
}
