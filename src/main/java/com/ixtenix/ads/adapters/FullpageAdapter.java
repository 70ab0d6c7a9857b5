package com.ixtenix.ads.adapters;

import android.content.Context;

import com.ixtenix.ads.interfaces.O7AdType;

/** An interstitial or rewarded-video adapter: it shows its ad over the whole screen. */
public abstract class FullpageAdapter<P extends BaseAdapter.GridParams> extends BaseAdapter<P> {

    public FullpageAdapter(Context context, String gridName, O7AdType type) {
        super(context, gridName, type);
    }
}
