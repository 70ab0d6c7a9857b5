package com.ixtenix.ads.interfaces;

import com.ixtenix.ads.adapters.BaseAdapter;

/** Which ad a callback is about: its type and the adapter that served it. */
public class O7AdInfo {
    private final O7AdType adType;
    private final BaseAdapter adapter;

    public O7AdInfo(O7AdType adType, BaseAdapter adapter) {
        this.adType = adType;
        this.adapter = adapter;
    }

    public O7AdType getAdType() {
        return adType;
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }
}
