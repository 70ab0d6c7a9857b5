// Stand-in for the push service behind PushHandler (a remote push provider): issues a
// registration id for this install, keeps it until unregister drops it. It delivers no messages.
package com.pushservice;

import android.content.Context;
import android.content.SharedPreferences;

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

    /** The current registration id, or null when not registered. */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REG_ID, null);
    }
}
