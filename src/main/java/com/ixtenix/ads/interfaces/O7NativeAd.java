/*
 * Native ads as the app drives them: set a callback, fetch, check isLoaded, then showNativeAd,
 * whose result says whether a show started, then closeNativeAd.
 */
package com.ixtenix.ads.interfaces;

import android.app.Activity;
import android.view.View;

import java.util.List;
import java.util.Map;

public interface O7NativeAd {
    void setCallback(O7AdCallbacks callback);

    void fetch(Activity activity);

    boolean isLoaded();

    boolean showNativeAd(Activity activity, Map<String, View> viewMap, Map<String, Object> dataMap);

    void closeNativeAd();

    void setManuallySelectedProviders(List<String> providers);
}
