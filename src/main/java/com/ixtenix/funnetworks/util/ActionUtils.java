/*
 * Opens URIs through ACTION_VIEW intents and reports whether an app took them.
 */
package com.ixtenix.funnetworks.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ActionUtils {
    private static final String TAG = ActionUtils.class.getSimpleName();

    /** Opens the URI in the app that handles it; false when none does. */
    public static boolean openByUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, "No app opens " + uri);
            return false;
        }
    }
}
