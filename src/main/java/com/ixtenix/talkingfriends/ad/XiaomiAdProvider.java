package com.ixtenix.talkingfriends.ad;

import android.app.Application;
import android.content.Context;

import com.ixtenix.ads.adapters.AdapterList;
import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.talkingfriends.ad.adapter.XiaomiBannerAdapter;
import com.ixtenix.talkingfriends.ad.adapter.XiaomiInterstitialAdapter;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The Xiaomi channel's provider: the Mimo banner and interstitial adapters, whose params the
 * grid's ad section gives under "xiaomi". Mimo has no rewarded-video adapter here.
 */
public class XiaomiAdProvider extends BaseProvider {
    private static final String GRID_NAME = "xiaomi";

    @Override
    public void register(Application app) {
        Set<BaseAdapter> adapters = new LinkedHashSet<BaseAdapter>();
        if (bannerEnabled) {
            adapters.add(new XiaomiBannerAdapter(app, GRID_NAME, O7AdType.BANNER));
        }
        if (interstitialEnabled) {
            adapters.add(new XiaomiInterstitialAdapter(app, GRID_NAME, O7AdType.INTERSTITIAL));
        }
        AdapterList.register(adapters);
    }

    /** Hides the banner. */
    @Override
    public void exit(Context context) {
        XiaomiBannerAdapter.ShowBanner(false);
    }
}
