package com.ixtenix.engine;

/**
 * Keeps push notifications from showing while the game is in front. Nothing in this build shows
 * one (the push stand-in delivers no messages), so nothing asks it and it holds no state.
 */
public class InAppPushNotificationBlocker {

    public InAppPushNotificationBlocker(EngineHelper activity, boolean enabled) {
    }
}
