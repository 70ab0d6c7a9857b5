package com.ixtenix.funnetworks.ui.obstructions;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * The display cutouts last seen on a shown window; null until a window has been seen (the
 * immersive dialogs update it when they gain focus).
 */
public class DisplayObstructionsHelper {

    private static DisplayObstructionsInfo displayObstructionsInfo;

    public static void update(View decorView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowInsets insets = decorView.getRootWindowInsets();
        if (insets == null) {
            return;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        displayObstructionsInfo = cutout == null ? new DisplayObstructionsInfo(0, 0, 0, 0)
                : new DisplayObstructionsInfo(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom(),
                cutout.getSafeInsetLeft(), cutout.getSafeInsetRight());
    }

    public static DisplayObstructionsInfo getDisplayObstructionsInfo() {
        return displayObstructionsInfo;
    }

    public static int getSafeAreaTop() {
        return displayObstructionsInfo != null ? displayObstructionsInfo.safeInsetTop : 0;
    }
}
