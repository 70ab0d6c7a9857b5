package com.ixtenix.funnetworks.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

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
}
