package com.ixtenix.talkingfriends.gui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixtenix.talkingfriends.ad.AdManagerCallback;

/**
 * Debug settings of the legacy ads, which this build has no screen for, so all are off; and the
 * ads debug buttons shown over the game in debug mode.
 */
public class AdsDebugUiUtils {
    private static final String TAG = AdsDebugUiUtils.class.getSimpleName();

    public static boolean isIgnoreAdsTimeoutsEnabled() {
        return false;
    }

    public static boolean isDisableHardCodedAdIdsEnabled(AdManagerCallback callback) {
        return false;
    }

    /** Adds the Interstitial, Settings and Video buttons to the activity once. */
    public static void showDebugBtns(View.OnClickListener interstitialBtn, View.OnClickListener settingsBtn,
                                     View.OnClickListener videoBtn, AdManagerCallback callback) {
        Activity activity = callback.getActivity();
        if (activity.getWindow().getDecorView().findViewWithTag(TAG) != null) {
            return;
        }
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setTag(TAG);
        addButton(buttons, "Interstitial", interstitialBtn);
        addButton(buttons, "Settings", settingsBtn);
        addButton(buttons, "Video", videoBtn);
        activity.addContentView(buttons, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static void addButton(LinearLayout buttons, String label, View.OnClickListener listener) {
        Button button = new Button(buttons.getContext());
        button.setText(label);
        button.setOnClickListener(listener);
        buttons.addView(button);
    }
}
