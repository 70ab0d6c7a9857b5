package com.ixtenix.funnetworks.ui;

import android.app.Activity;

import com.ixtenix.funnetworks.ui.obstructions.DisplayObstructionsHelper;
import com.ixtenix.funnetworks.ui.obstructions.DisplayObstructionsInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The display cut-out (notch) of the main activity's window, as JSON for the engine.
 */
public class NotchHelper {
    private static WeakReference<Activity> activity = new WeakReference<>(null);

    public static void setActivity(Activity current) {
        activity = new WeakReference<>(current);
    }

    /**
     * {"hasNotch":…,"top":…,"bottom":…,"left":…,"right":…} with the safe insets in px; all zero
     * without a cut-out or a shown window.
     */
    public static String getNotchInfo() {
        Activity current = activity.get();
        if (current != null) {
            DisplayObstructionsHelper.update(current.getWindow().getDecorView());
        }
        DisplayObstructionsInfo info = DisplayObstructionsHelper.getDisplayObstructionsInfo();
        try {
            JSONObject json = new JSONObject().put("hasNotch", info != null && info.hasObstructions());
            json.put("top", info == null ? 0 : info.safeInsetTop).put("bottom", info == null ? 0 : info.safeInsetBottom)
                    .put("left", info == null ? 0 : info.safeInsetLeft).put("right", info == null ? 0 : info.safeInsetRight);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
