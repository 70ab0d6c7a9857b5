package com.ixtenix.funnetworks.signature;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The string a request is signed with: the type's magic from assets/signature.json followed by the
 * request's timestamp. Callers send its SHA-1.
 */
public class Signature {

    private static final String FILE = "signature.json";

    private static JSONObject magics;

    public static String getSignature(SignatureType type, long timestamp, Context context) {
        return getMagic(type, context) + timestamp;
    }

    private static synchronized String getMagic(SignatureType type, Context context) {
        try {
            if (magics == null) {
                try (InputStream in = context.getAssets().open(FILE)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    magics = new JSONObject(out.toString("UTF-8"));
                }
            }
            return magics.getString(type.name());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("No signature magic for " + type + " in assets/" + FILE, e);
        }
    }
}
