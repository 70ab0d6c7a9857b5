package com.ixtenix.engine;

import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;

/**
 * Keeps push notifications from showing while the game is in front: from the activity's resume
 * to its pause (events -1 and -2) isBlocking() answers true, when the blocker is enabled.
 */
public class InAppPushNotificationBlocker implements EventListener {
    private static volatile boolean blocking;

    private final boolean enabled;

    public InAppPushNotificationBlocker(EngineHelper activity, boolean enabled) {
        this.enabled = enabled;
        EventBus.getInstance().addListener(-1, this);
        EventBus.getInstance().addListener(-2, this);
    }

    public static boolean isBlocking() {
        return blocking;
    }

    @Override
    public void onEvent(int eventId, Object eventData) {
        blocking = enabled && eventId == -1;
    }
}
