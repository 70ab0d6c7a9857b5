package com.ixtenix.engine;

import android.content.Context;
import android.content.Intent;

import com.ixtenix.engine.reminder.LocalReminder;
import com.ixtenix.repackaged.com.google.gson.JsonObject;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Keeps push notifications from showing while the game is in front: from the activity's resume
 * to its pause (events -1 and -2) isBlocking() answers true, when the blocker is enabled, and a
 * push message goes to the activity instead.
 */
public class InAppPushNotificationBlocker implements EventListener {
    private static volatile boolean blocking;
    private static EngineHelper activity;

    private final boolean enabled;

    public InAppPushNotificationBlocker(EngineHelper activity, boolean enabled) {
        InAppPushNotificationBlocker.activity = activity;
        this.enabled = enabled;
        EventBus.getInstance().addListener(-1, this);
        EventBus.getInstance().addListener(-2, this);
    }

    public static boolean isBlocking() {
        return blocking;
    }

    /**
     * A push message from the push service. Its values go on as strings, like a notification
     * launch's extras; the notification's tap carries launchedViaNotification, pnd, mID and fE.
     */
    public static void onPushMessage(Context context, JSONObject payload) {
        JsonObject payloadJ = new JsonObject();
        Intent message = new Intent().putExtra("altId", "push").putExtra("iconName", "push_message");
        for (Iterator<String> keys = payload.keys(); keys.hasNext(); ) {
            String key = keys.next();
            payloadJ.addProperty(key, payload.optString(key));
            message.putExtra(key, payload.optString(key));
        }
        if (isBlocking()) {
            activity.onPushNotification(payloadJ);
        } else {
            LocalReminder.Receiver.showNotification(context, message, "launchedViaNotification", "pnd", "mID", "fE");
        }
    }

    @Override
    public void onEvent(int eventId, Object eventData) {
        blocking = enabled && eventId == -1;
    }
}
