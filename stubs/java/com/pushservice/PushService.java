// Stand-in for the push service behind PushHandler (a remote push provider): issues a
// registration id for this install, keeps it until unregister drops it, and delivers a message
// to the app (deliver) while the install holds one.
package com.pushservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtenix.engine.InAppPushNotificationBlocker;

import org.json.JSONObject;

import java.util.UUID;

public final class PushService {
    private static final String PREFS = "pushservice";
    private static final String KEY_REG_ID = "regId";

    private PushService() {
    }

    /** Returns the registration id, issuing a new one when this install holds none. */
    public static String register(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String regId = prefs.getString(KEY_REG_ID, null);
        if (regId == null) {
            regId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_REG_ID, regId).commit();
        }
        return regId;
    }

    public static void unregister(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_REG_ID).commit();
    }

    /** Delivers a push message with this payload to the app, as the provider does, while registered. */
    public static void deliver(Context context, JSONObject payload) {
        if (getRegistrationId(context) != null) {
            InAppPushNotificationBlocker.onPushMessage(context, payload);
        }
    }

    /** The current registration id, or null when not registered. */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REG_ID, null);
    }
}
