package com.ixtenix.engine.social;

import android.app.Activity;

/**
 * The VKontakte bridge handed to the engine through EngineHelper.getVkontakte().
 */
public class Vkontakte {
    final Activity activity;
    final String appId;
    final String groupId;

    public Vkontakte(Activity activity, String appId, String groupId) {
        this.activity = activity;
        this.appId = appId;
        this.groupId = groupId;
    }
}
