package com.ixtenix.funnetworks.grid;

import android.content.Context;
import android.text.TextUtils;

import com.ixtenix.funnetworks.util.Util;

/** Fetches and keeps the grid (remote configuration) from the backend. */
public class GridManager {

    /** The hashed device id the grid and events know the device by; empty without a device id. */
    public static String getUdidHash(Context context) {
        String udid = Util.getUDID(context);
        return TextUtils.isEmpty(udid) ? "" : Util.SHA1(udid);
    }
}
