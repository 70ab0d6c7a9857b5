package com.ixtenix.funnetworks.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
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

    /**
     * Data saved under a key (e.g. the grid under "jsonResponse") lives in the app's private file
     * of that name; null when nothing was saved.
     */
    public static String retrieveData(Context context, String key) throws IOException {
        File file = context.getFileStreamPath(key);
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } finally {
            in.close();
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
