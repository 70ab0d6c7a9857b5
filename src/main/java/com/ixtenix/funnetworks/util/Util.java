package com.ixtenix.funnetworks.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.ixtenix.funnetworks.FunNetworks;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

/** Helpers of the libraries: ids of the user and device, hashing, country. */
public class Util {

    private static final String PREFS = "prefs";
    private static final String PREF_UID = "uid";
    private static final String PREF_APP_TOKEN = "appToken";
    private static final String PREF_REPORTING_ID = "reportingId";
    private static final String PREF_SESSION = "sessionNumber";
    private static final String PREF_SESSION_START = "sessionStart";
    /** A game play start this long after the last one begins a new session. */
    private static final long SESSION_GAP_MS = 30 * 60 * 1000;

    /** The UI thread, set by the main activity. */
    public static Thread mainThread;

    /** The user id: made once per install and kept in the app's preferences. */
    public static String getUID(Context context) {
        return getOrCreateId(context, PREF_UID);
    }

    /** The device id (Android id); empty when the device has none. */
    public static String getUDID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The install's event-tracking token ("etid"): made once and kept in the app's preferences. */
    public static String getAppToken(Context context) {
        return getOrCreateId(context, PREF_APP_TOKEN);
    }

    private static synchronized String getOrCreateId(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(key, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).commit();
        }
        return id;
    }

    /** The upper-case country code of the SIM, else of the device's locale. */
    public static String getCountryCode(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? null : telephony.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.US);
    }

    /** Lower-case hex SHA-1 of the UTF-8 bytes of text. */
    public static String SHA1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void postOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Throws when not called on the UI thread. */
    public static void ensureUiThread() {
        Thread uiThread = mainThread != null ? mainThread : Looper.getMainLooper().getThread();
        if (Thread.currentThread() != uiThread) {
            throw new IllegalStateException("Not on the UI thread: " + Thread.currentThread().getName());
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /** "appName/version (Android release; model)" followed by suffix. */
    public static String getUserAgent(Context context, String appName, String suffix) {
        return appName + "/" + getVersionName(context) + " (Android " + Build.VERSION.RELEASE + "; "
                + Build.MODEL + ")" + suffix;
    }

    /** Takes the user id another app of the maker handed back ("uid" extra); null data keeps ours. */
    public static void handleUIDIntent(Activity activity, Intent data) {
        String uid = data == null ? null : data.getStringExtra(PREF_UID);
        if (!TextUtils.isEmpty(uid)) {
            activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PREF_UID, uid).commit();
            FunNetworks.loadUid(activity);
        }
    }

    /** The device id, or when it has none and fallbackToUid, the user id. */
    public static String getUDID(Context context, boolean fallbackToUid) {
        String udid = getUDID(context);
        return udid.isEmpty() && fallbackToUid ? getUID(context) : udid;
    }

    /** The legacy user id: the device id as earlier versions used it. */
    public static String getRuid(Context context) {
        return getUDID(context);
    }

    public static String getReportingID(Context context) {
        return getOrCreateId(context, PREF_REPORTING_ID);
    }

    public static int getSessionNumber(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(PREF_SESSION, 0);
    }

    /** Counts a new session when the last game play start is long enough ago. */
    public static void onGamePlayStart(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit().putLong(PREF_SESSION_START, now);
        if (now - prefs.getLong(PREF_SESSION_START, 0) > SESSION_GAP_MS) {
            editor.putInt(PREF_SESSION, prefs.getInt(PREF_SESSION, 0) + 1);
        }
        editor.commit();
    }

    /** False once the user opted out of analytics in the settings. */
    public static boolean canTrackAnalytics(Context context) {
        return !context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getBoolean("opt_out_analytics", false);
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isOnline(Context context) {
        NetworkInfo network = getActiveNetwork(context);
        return network != null && network.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo network = getActiveNetwork(context);
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean checkCameraHardware(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean isPhoneRooted() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAppInstalled(Context context, String appId) {
        try {
            context.getPackageManager().getPackageInfo(appId, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Installed, or some app opens links of the scheme schemeTest (e.g. "app://"). */
    public static boolean isAppInstalled(Context context, String appId, String schemeTest) {
        return isAppInstalled(context, appId) || !context.getPackageManager()
                .queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(schemeTest)), 0).isEmpty();
    }

    /** The device's language code, e.g. "en". */
    public static String getO7LanguageCodeParam() {
        return Locale.getDefault().getLanguage();
    }

    public static void changeLanguage(Context context, Locale locale) {
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    public static void enableImmersiveMode(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** A message with an OK button; titleResId 0 shows no title. */
    public static void showDialog(Activity activity, int titleResId, int messageResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(messageResId)
                .setPositiveButton(android.R.string.ok, null);
        if (titleResId != 0) {
            builder.setTitle(titleResId);
        }
        builder.show();
    }

    /** Keeps data (e.g. the downloaded grid) under key in the app's files. */
    public static void saveData(Context context, String key, String data) throws IOException {
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), key))) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The data kept under key; null when none. */
    public static String retrieveData(Context context, String key) throws IOException {
        File file = new File(context.getFilesDir(), key);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return StreamUtils.copyToString(in, StandardCharsets.UTF_8);
        }
    }

    /** Maps the JSON saved under key onto type, by field name; null when nothing was saved. */
    public static <T> T JSONToObj(Context context, String key, Class<T> type) throws IOException {
        String json = retrieveData(context, key);
        if (json == null) {
            return null;
        }
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper.readValue(json, type);
    }
}
