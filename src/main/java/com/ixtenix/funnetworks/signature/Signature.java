/*
 * Builds the string a request is signed with, by joining a per-type magic to the request's
 * timestamp. The magics are read once from assets/signature.json and cached.
 */
package com.ixtenix.funnetworks.signature;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The string a request is signed with: the type's magic from assets/signature.json followed by the
 * request's timestamp. Callers send its SHA-1.
 */
public class Signature {

    private static final String FILE = "signature.json";

    private static JSONObject magics;

    public static String getSignature(SignatureType type, long timestamp, Context context) {
        // Example: magic "m" and timestamp 1700 give "m1700".
        return getMagic(type, context) + timestamp;
    }

    /**
     * Synchronized, so concurrent first calls load the file only once. A failed load leaves magics
     * null, so the next call tries again. An unreadable file or a missing key becomes an
     * IllegalStateException.
     */
    private static synchronized String getMagic(SignatureType type, Context context) {
        try {
            if (magics == null) {
                try (InputStream in = context.getAssets().open(FILE)) {
                    magics = new JSONObject(StreamUtils.copyToString(in, StandardCharsets.UTF_8));
                }
            }
            return magics.getString(type.name());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("No signature magic for " + type + " in assets/" + FILE, e);
        }
    }
}
