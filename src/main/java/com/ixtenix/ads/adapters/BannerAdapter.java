package com.ixtenix.ads.adapters;

import android.content.Context;
import android.view.View;

import com.ixtenix.ads.interfaces.O7AdType;

/** A banner adapter; the banner ad object puts its view into the app's banner container. */
public abstract class BannerAdapter<P extends BaseAdapter.GridParams> extends BaseAdapter<P> {

    public BannerAdapter(Context context, String gridName, O7AdType type) {
        super(context, gridName, type);
    }

    public abstract View getView();
}
