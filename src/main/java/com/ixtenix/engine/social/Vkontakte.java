package com.ixtenix.engine.social;

import android.app.Activity;

/**
 * The VKontakte bridge handed to the engine through EngineHelper.getVkontakte(); nothing calls
 * into it in this build, so it keeps nothing.
 */
public class Vkontakte {

    public Vkontakte(Activity activity, String appId, String groupId) {
    }
}
