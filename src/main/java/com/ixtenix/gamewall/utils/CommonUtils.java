/*
 * Static helpers shared by the wall. Most read or write one private SharedPreferences file named
 * "gamewall". In it, scroll offsets and per-app video impression counts sit under key prefixes, so
 * each group can be cleared at once. The rest read display metrics and configuration, load the
 * font, play the click sound, and start activities for links, installed apps and offers. Every
 * preference write here uses apply(), so it returns before the value reaches disk.
 */
package com.ixtenix.gamewall.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.gamewall.R;
import com.ixtenix.gamewall.data.GWOfferData;

import java.util.Locale;

/** The wall's helpers: its preferences (file "gamewall"), device state, sizes, fonts and links. */
public class CommonUtils {

    private static final String TAG = CommonUtils.class.getSimpleName();
    private static final String SCROLL_PREFIX = "scroll_";
    private static final String VIDEO_IMP_PREFIX = "videoImp_";
    private static final float REFERENCE_SHORT_SIDE_DP = 360f;

    /**
     * Every helper reopens the same named file through the context, so any context of the app sees
     * the same values.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("gamewall", Context.MODE_PRIVATE);
    }

    public static boolean isFreshLoad(Context context) {
        // Defaults to true, so the first run counts as a fresh load until it is set to false.
        return prefs(context).getBoolean("freshLoad", true);
    }

    public static void setFreshLoad(Context context, boolean freshLoad) {
        setBooleanPreference(context, "freshLoad", freshLoad);
    }

    public static int getGameWallSessionCounter(Context context) {
        return prefs(context).getInt("sessionCounter", 0);
    }

    public static void setGameWallSessionCounter(Context context, int counter) {
        prefs(context).edit().putInt("sessionCounter", counter).apply();
    }

    public static void setNativeAdAllowed(Context context, boolean allowed) {
        setBooleanPreference(context, "nativeAdAllowed", allowed);
    }

    public static boolean isNativeAdAllowed(Context context) {
        // Native ads count as allowed until explicitly turned off.
        return prefs(context).getBoolean("nativeAdAllowed", true);
    }

    public static void setStringPreference(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getStringPreference(Context context, String key) {
        // Returns null when the key was never stored.
        return prefs(context).getString(key, null);
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getListScrollOffset(Context context, String key) {
        // Stored as "scroll_" plus the list key. An unknown list reads 0 and starts at the top.
        return prefs(context).getInt(SCROLL_PREFIX + key, 0);
    }

    public static void setListScrollOffset(Context context, String key, int offset) {
        prefs(context).edit().putInt(SCROLL_PREFIX + key, offset).apply();
    }

    public static void resetListScrollOffset(Context context) {
        removeKeys(context, SCROLL_PREFIX);
    }

    public static int getVideoImpCount(Context context, String appId) {
        return prefs(context).getInt(VIDEO_IMP_PREFIX + appId, 0);
    }

    public static void incrementVideoImpCount(Context context, String appId) {
        // An unset count reads as 0, so the first call stores 1.
        prefs(context).edit().putInt(VIDEO_IMP_PREFIX + appId, getVideoImpCount(context, appId) + 1).apply();
    }

    public static void resetVideoImpCnt(Context context) {
        removeKeys(context, VIDEO_IMP_PREFIX);
    }

    /**
     * Removes every key that starts with the prefix in one editor. A key stored through
     * setStringPreference or setBooleanPreference with the same prefix is cleared too.
     */
    private static void removeKeys(Context context, String prefix) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : prefs(context).getAll().keySet()) {
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /** Scales a size made for a 360 dp wide screen to this screen's shorter side. */
    public static int calculateScaledSize(Activity activity, float size) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Taking the shorter side makes the result the same in both orientations. For example,
        // 1440x2560 at density 3.5 is about 411.4 dp, so a size of 100 becomes round(114.3) = 114.
        // A 1080x1920 screen at density 3 is exactly 360 dp and leaves sizes unchanged.
        float shortSideDp = Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;
        return Math.round(size * shortSideDp / REFERENCE_SHORT_SIDE_DP);
    }

    /** The header's close button is a square as high as the header. */
    public static int calculateHeaderCloseSize(Activity activity) {
        // getDimension already returns pixels, and that pixel value is then scaled by the screen
        // ratio. A 48 dp header at density 3 gives 144 on a 360 dp wide screen.
        return calculateScaledSize(activity, activity.getResources().getDimension(R.dimen.gw_header_height));
    }

    /** The font in assets/fonts named by gw_font_file, or the system font (bold for titles). */
    public static Typeface getFont(Activity activity, boolean title) {
        String fontName = activity.getResources().getString(R.string.gw_font_file);
        // An empty gw_font_file means the system font.
        if (hasText(fontName)) {
            try {
                // A new Typeface is created on every call. A missing or unreadable asset throws a
                // RuntimeException, which is caught, and the default font is used instead.
                return Typeface.createFromAsset(activity.getAssets(), "fonts/" + fontName);
            } catch (RuntimeException e) {
                Logger.debug(TAG, "Font not loaded", e);
            }
        }
        return title ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
    }

    public static void playClickSound(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK);
    }

    public static boolean isOnline(Context context) {
        return Util.isOnline(context);
    }

    public static void openUrl(Activity activity, String url) {
        // Throws ActivityNotFoundException when no app handles the URL. Callers must catch it, as
        // postStartPromoOffer does.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static boolean isAppInstalled(Context context, String appId) {
        return Util.isAppInstalled(context, appId);
    }

    /** Starts an installed app; launchData, when given, goes along as the intent's data. */
    public static void openApp(Activity activity, String appId, String launchData) {
        // Returns null when the package is not installed or has no launcher activity. That case is
        // turned into ActivityNotFoundException, so callers catch one exception type.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(appId);
        if (intent == null) {
            throw new ActivityNotFoundException("No launcher activity in " + appId);
        }
        // An empty launchData, as passed by postStartPromoOffer, leaves the intent's data unset.
        if (hasText(launchData)) {
            intent.setData(Uri.parse(launchData));
        }
        activity.startActivity(intent);
    }

    public static boolean isZhCn() {
        // Both language and country must match. zh_TW and a bare zh locale both return false.
        return Locale.SIMPLIFIED_CHINESE.getLanguage().equals(Locale.getDefault().getLanguage())
                && "CN".equals(Locale.getDefault().getCountry());
    }

    /**
     * Square or undefined orientations count as not portrait.
     */
    public static boolean isPortrate(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean hasText(String text) {
        // A string of only spaces still counts as text.
        return text != null && text.length() > 0;
    }

    /**
     * Starts a CP offer: the backend is told of it and the offer's store page opens (or the app,
     * when it is installed).
     */
    public static void postStartPromoOffer(GWOfferData offer, Context context, BackendCommunication backendCommunication) {
        // The click is posted before anything opens and whether or not opening succeeds. The post
        // runs on its own thread.
        backendCommunication.postPromoOffer(offer.getClickUrl(), offer);
        try {
            if (offer.isInstalled()) {
                // The context must be an Activity. Any other context throws ClassCastException,
                // which this catch does not handle.
                openApp((Activity) context, offer.getAppId(), "");
            } else {
                // Uses the market: scheme. When no app handles it, the exception is logged below
                // and nothing opens.
                openUrl((Activity) context, "market://details?id=" + offer.getAppId());
            }
        } catch (ActivityNotFoundException e) {
            Logger.debug(TAG, "Cannot open offer " + offer.getAppId(), e);
        }
    }
}
