package com.ixtenix.ads.utils.preferences;

import android.content.Context;
import android.preference.PreferenceManager;

/** The ads debug settings, kept in the app's default preferences. */
public class AdsPreferenceUtil {

    public static boolean isIgnoreAdsTimeoutsEnabled(Context context) {
        return isAdsPreferenceChecked(context, "ignoreAdsTimeouts");
    }

    /** The provider picked by hand for a waterfall (e.g. "interstitialProvidersManualList"), or null. */
    public static String readAdsWaterfallPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public static boolean isAdsPreferenceChecked(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }
}
