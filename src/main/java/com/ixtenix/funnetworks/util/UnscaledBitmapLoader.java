package com.ixtenix.funnetworks.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes images at their own size, without density scaling.
 */
public class UnscaledBitmapLoader {

    /**
     * Returns null when the data is missing or cannot be decoded.
     */
    public static Bitmap decodeByteArray(byte[] data) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
