package com.ixtenix.funnetworks.ui;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The display cut-out (notch) of the current activity's window, as JSON for the engine.
 */
public class NotchHelper {
    private static WeakReference<Activity> activity = new WeakReference<>(null);

    public static void setActivity(Activity current) {
        activity = new WeakReference<>(current);
    }

    /**
     * {"hasNotch":…,"top":…,"bottom":…,"left":…,"right":…} with the safe insets in px; all zero
     * without a cut-out or a window.
     */
    public static String getNotchInfo() {
        int top = 0, bottom = 0, left = 0, right = 0;
        Activity current = activity.get();
        if (current != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = current.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                top = cutout.getSafeInsetTop();
                bottom = cutout.getSafeInsetBottom();
                left = cutout.getSafeInsetLeft();
                right = cutout.getSafeInsetRight();
            }
        }
        try {
            return new JSONObject().put("hasNotch", top + bottom + left + right > 0).put("top", top)
                    .put("bottom", bottom).put("left", left).put("right", right).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
