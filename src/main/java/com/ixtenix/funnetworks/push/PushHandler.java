/*
 * Wraps the push service's register and unregister calls. After each call it stores the
 * subscription state in prefs, queues a push event in BQEventQueue, and tells the observer if one
 * is set. Only one observer is held, and registerObserver replaces any earlier one.
 */
package com.ixtenix.funnetworks.push;

import android.app.Activity;
import android.content.Context;

import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;
import com.pushservice.PushService;

/**
 * Subscribes to and unsubscribes from push notifications; the result goes to the one observer and
 * to prefs "subscribedPush" ("true"/"false").
 */
public class PushHandler {
    private static PushRegistrationObserver observer;

    public static void registerObserver(PushRegistrationObserver registrationObserver) {
        observer = registrationObserver;
    }

    public static void unregisterObserver() {
        observer = null;
    }

    /** showProgressBar: the service answers at once here, so no progress is shown. */
    public static void register(Activity activity, boolean showProgressBar) {
        String regId;
        try {
            regId = PushService.register(activity);
        } catch (RuntimeException e) {
            if (observer != null) {
                observer.onError(e.getMessage());
            }
            return;
        }
        setSubscribed(activity, true);
        if (observer != null) {
            observer.onRegistered(regId);
        }
    }

    public static void unregister(Activity activity, boolean showProgressBar) {
        // unregister has no error path: an exception from the service reaches the caller before
        // any state is stored.
        PushService.unregister(activity);
        setSubscribed(activity, false);
        if (observer != null) {
            observer.onUnregistered();
        }
    }

    private static void setSubscribed(Context context, boolean subscribed) {
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putString("subscribedPush", Boolean.toString(subscribed)).commit();
        BQEventQueue.add(new BigQueryEvent.Builder("push", subscribed ? "subscribe" : "unsubscribe"));
    }
}
