package com.ixtenix.funnetworks.push;

import android.app.Activity;
import android.content.Context;

import com.pushservice.PushService;

/**
 * Push on this install: marks push as possible (prefs "pnp") and renews a held registration.
 */
public class PushNotifications {
    private final Activity activity;

    public PushNotifications(Activity activity) {
        this.activity = activity;
        activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("pnp", true).commit();
    }

    /** Registers again when this install holds a registration. */
    public void reRegister() {
        if (PushService.getRegistrationId(activity) != null) {
            PushHandler.register(activity, false);
        }
    }
}
