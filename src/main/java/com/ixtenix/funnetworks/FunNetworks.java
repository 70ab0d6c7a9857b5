package com.ixtenix.funnetworks;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ixtenix.funnetworks.util.Util;

/** Process-wide settings of the libraries: app identity, user id and backend addresses. */
public class FunNetworks {

    /** Setting in the app's "prefs": the backend's base URL (scheme and authority) that replaces the default host. */
    private static final String PREF_BASE_URL = "baseUrl";
    private static final String PREF_USE_DEV_SERVER = "useDevServer";

    public static final String LIBRARY_VERSION = "2.0";
    /** Grid URL prefixes; the market string (e.g. "-xiaomi") is appended to the platform. */
    public static final String GRID_URL_PREFIX_V2 = "https://grid.game-studio.example/rest/talkingFriends/v2/grid/android";
    public static final String GRID_URL_PREFIX_V2_DEVEL = "https://grid-devel.game-studio.example/rest/talkingFriends/v2/grid/android";

    private static String packageName;
    private static String userAgent;
    private static String version;
    private static String gridURLPrefix;
    private static String uid;
    private static boolean useDevelServer;
    private static String pingURLPrefix;
    private static boolean sendCpuInfo;
    private static String plv;
    private static boolean iapu;
    private static boolean iBAD;
    // No caller sets an account yet; events then go without "acId".
    private static String accountId;

    public static void setPackageName(String packageName) {
        FunNetworks.packageName = packageName;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static void setUserAgent(String userAgent) {
        FunNetworks.userAgent = userAgent;
    }

    public static String getUserAgent() {
        return userAgent;
    }

    public static void setVersion(String version) {
        FunNetworks.version = version;
    }

    public static String getVersion() {
        return version;
    }

    public static void setGridURLPrefix(String gridURLPrefix) {
        FunNetworks.gridURLPrefix = gridURLPrefix;
    }

    public static String getGridURLPrefix() {
        return gridURLPrefix;
    }

    /** The platform: the last path segment of the grid URL prefix. */
    public static String getPlatformUrlPath() {
        return gridURLPrefix.substring(gridURLPrefix.lastIndexOf("/") + 1);
    }

    /** Loads the user id (made on first use); events are sent only once it is loaded. */
    public static void loadUid(Context context) {
        uid = Util.getUID(context);
    }

    public static boolean isUidAvailable() {
        return !TextUtils.isEmpty(uid);
    }

    public static String getAccountId() {
        return accountId;
    }

    /** The backend's base URL from the app's "prefs" setting "baseUrl"; null when not set. */
    public static String getBaseUrl(Context context) {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString(PREF_BASE_URL, null);
    }

    /** The host (authority, no scheme) to call: that of baseUrl when one is set, else host. */
    public static String replaceApps2Maybe(String host, String baseUrl, Context context) {
        if (TextUtils.isEmpty(baseUrl)) return host;
        String authority = Uri.parse(baseUrl).getEncodedAuthority();
        return TextUtils.isEmpty(authority) ? baseUrl : authority;
    }

    public static void setUseDevelServerFlag(boolean use) {
        useDevelServer = use;
    }

    /** Switches to the devel server and keeps the choice in prefs "useDevServer". */
    public static void setDevelServerEnabled(Context context, boolean enabled) {
        useDevelServer = enabled;
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean(PREF_USE_DEV_SERVER, enabled).commit();
    }

    public static boolean useDevelServer() {
        return useDevelServer;
    }

    public static void setPingURLPrefix(String prefix) {
        pingURLPrefix = prefix;
    }

    public static void setSendCpuInfo(boolean send) {
        sendCpuInfo = send;
    }

    /** The promo library version. */
    public static void setPlv(String version) {
        plv = version;
    }

    /** In-app purchase user: the player bought something. */
    public static void setIapu(boolean purchased) {
        iapu = purchased;
    }

    /** Interest-based ads disabled by the player. */
    public static void setiBAD(boolean disabled) {
        iBAD = disabled;
    }

    /** Whether the Google Play store is on the device. */
    public static boolean getGplay(Context context) {
        return Util.isAppInstalled(context, "com.android.vending");
    }
}
