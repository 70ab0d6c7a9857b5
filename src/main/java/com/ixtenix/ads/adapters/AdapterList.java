package com.ixtenix.ads.adapters;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** The adapters of the app's ad provider, in the order it registered them. */
public class AdapterList {
    private static Set<BaseAdapter> adapters = Collections.emptySet();

    /** The app's ad provider registers its adapters here; a new registration replaces the old. */
    public static void register(Set<BaseAdapter> providerAdapters) {
        adapters = new LinkedHashSet<BaseAdapter>(providerAdapters);
    }

    public static Set<BaseAdapter> getAdapters(Context context) {
        return adapters;
    }
}
