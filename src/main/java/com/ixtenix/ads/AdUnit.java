/*
 * Runs one ad type's waterfall. fetch narrows the registered adapters by the manually selected
 * provider names, sets each candidate up at most once, and walks an iterator over them. fetchNext
 * moves to the next candidate each time the fetching adapter reports a load failure through the
 * Listener methods. Three fields each track one adapter: fetching is awaiting a load result,
 * loaded holds a ready ad, and showing is on screen; a full-page show moves loaded into showing.
 * Outcomes reach the app's callback, soft callback and event logger, and for banners the loaded
 * adapter's view goes into the recorded container.
 */
package com.ixtenix.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtenix.ads.adapters.BannerAdapter;
import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.interfaces.O7AdCallbacks;
import com.ixtenix.ads.interfaces.O7AdInfo;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7BannerAd;
import com.ixtenix.ads.interfaces.O7EventLogger;
import com.ixtenix.ads.interfaces.O7FullpageAd;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.ads.interfaces.O7NativeAd;
import com.ixtenix.ads.interfaces.O7SoftCallbacks;
import com.ixtenix.funnetworks.util.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The ad object of one ad type: a plain waterfall over its adapters in registration order. A
 * fetch sets each adapter up once and fetches them in turn until one loads or all have failed;
 * show shows the loaded one. Banners put the loaded adapter's view into the container of show.
 */
class AdUnit implements O7FullpageAd, O7BannerAd, O7NativeAd, BaseAdapter.Listener {
    private static final String TAG = AdUnit.class.getSimpleName();

    private final O7AdType type;
    private final List<BaseAdapter> adapters = new ArrayList<BaseAdapter>();
    /**
     * Adapters already set up. A second setup or fetch skips any adapter in this set until reset
     * or clear empties it.
     */
    private final Set<BaseAdapter> setUp = new HashSet<BaseAdapter>();
    /**
     * Null means no filter. Otherwise fetch keeps only adapters whose name is in the list, so an
     * empty list leaves no candidates and the fetch fails at once.
     */
    private List<String> manuallySelectedProviders;
    private O7AdCallbacks callback;
    private O7SoftCallbacks softCallback;
    private O7EventLogger eventLogger;
    private Activity activity;
    /**
     * Iterator over the current fetch's candidates. It is non-null whenever fetching is, because
     * only fetchNext sets fetching.
     */
    private Iterator<BaseAdapter> waterfall;
    /**
     * The only adapter whose load report moves the waterfall on; reports from other adapters do
     * not match it.
     */
    private BaseAdapter fetching;
    private BaseAdapter loaded;
    private BaseAdapter showing;
    private FrameLayout bannerContainer;
    /**
     * Set by the banner show and cleared by hide. A load that succeeds while it is false leaves
     * the view out of the container.
     */
    private boolean bannerShown;
    /**
     * Kept so that a container given to a later show still gets the position.
     */
    private int bannerPosition;

    AdUnit(O7AdType type) {
        this.type = type;
    }

    /**
     * Registration order becomes waterfall order. Setting the listener routes the adapter's
     * reports to this unit.
     */
    void add(BaseAdapter adapter) {
        adapters.add(adapter);
        adapter.setListener(this);
    }

    /**
     * Drops the adapters and the waterfall state so a new registration starts fresh. Callbacks,
     * logger, filter and banner fields are kept.
     */
    void clear() {
        adapters.clear();
        setUp.clear();
        waterfall = null;
        fetching = loaded = showing = null;
    }

    List<BaseAdapter> getAdapters() {
        return adapters;
    }

    /** The adapters are set up again on the next setup or fetch. */
    void reset() {
        setUp.clear();
    }

    /**
     * Set.add returns false for an adapter already in the set, so adapter.setup runs only once
     * until reset.
     */
    void setup(BaseAdapter adapter, Activity activity) {
        if (setUp.add(adapter)) {
            adapter.setup(activity);
        }
    }

    void setEventLogger(O7EventLogger eventLogger) {
        this.eventLogger = eventLogger;
    }

    @Override
    public void setCallback(O7AdCallbacks callback) {
        this.callback = callback;
    }

    @Override
    public void setSoftCallback(O7SoftCallbacks callback) {
        this.softCallback = callback;
    }

    @Override
    public void setManuallySelectedProviders(List<String> providers) {
        manuallySelectedProviders = providers;
    }

    @Override
    public void fetch(Activity activity) {
        // Kept for fetchNext, which fetches each later candidate with this activity.
        this.activity = activity;
        List<BaseAdapter> candidates = new ArrayList<BaseAdapter>();
        for (BaseAdapter adapter : adapters) {
            if (manuallySelectedProviders == null
                    || manuallySelectedProviders.contains(adapter.getName())) {
                candidates.add(adapter);
            }
        }
        // Every candidate is set up before the first one is fetched, not just the one tried first.
        for (BaseAdapter adapter : candidates) {
            setup(adapter, activity);
        }
        // A new fetch replaces the iterator, so a waterfall already running restarts from the
        // first candidate.
        waterfall = candidates.iterator();
        fetchNext();
    }

    /**
     * Example with candidates A and B: A is fetched; A fails, so B is fetched; B fails, leaving
     * nothing next, so the app gets one load failure.
     */
    private void fetchNext() {
        // Reached when every candidate has failed or the filter left none; fetching is cleared so
        // no further report matches.
        if (!waterfall.hasNext()) {
            fetching = null;
            log("load-fail", null);
            if (callback != null) {
                callback.onAdLoadFail(type);
            }
            return;
        }
        fetching = waterfall.next();
        log("fetch", fetching);
        fetching.fetch(activity);
    }

    @Override
    public boolean isLoaded() {
        return loaded != null;
    }

    @Override
    public void show(Activity activity) {
        if (loaded == null) {
            log("show-fail", null);
            if (callback != null) {
                callback.onAdShowFail(type);
            }
            return;
        }
        // loaded is cleared before the adapter shows, so isLoaded turns false and a second show
        // needs a new fetch.
        showing = loaded;
        loaded = null;
        showing.show(activity);
    }

    @Override
    public void show(Activity activity, FrameLayout container) {
        // The container is recorded, made visible and positioned before fetching. The view is
        // placed only when a load later succeeds while bannerShown is still true.
        bannerContainer = container;
        bannerShown = true;
        container.setVisibility(View.VISIBLE);
        applyBannerPosition();
        fetch(activity);
    }

    @Override
    public void hide() {
        // Clearing the flag stops a load that arrives later from placing its view. The loaded
        // adapter is left as it is.
        bannerShown = false;
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
    }

    @Override
    public void setBannerPosition(int position, Activity activity) {
        bannerPosition = position;
        applyBannerPosition();
    }

    /**
     * Position 0 keeps the banner at the bottom of its parent, any other value at the top; the app
     * places it horizontally.
     */
    private void applyBannerPosition() {
        // Gravity can only be set through FrameLayout layout params. With other params the
        // position is stored but not applied.
        if (bannerContainer != null
                && bannerContainer.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) bannerContainer.getLayoutParams()).gravity =
                    bannerPosition == 0 ? Gravity.BOTTOM : Gravity.TOP;
            bannerContainer.requestLayout();
        }
    }

    private void placeBanner(BannerAdapter adapter) {
        View view = adapter.getView();
        // Nothing to do if the view is already in the container. A view still in another parent is
        // detached first, because a view can have only one parent.
        if (view.getParent() == bannerContainer) {
            return;
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Removing all views clears any earlier banner, so the container holds just this one.
        bannerContainer.removeAllViews();
        bannerContainer.addView(view);
    }

    @Override
    public boolean showNativeAd(Activity activity, Map<String, View> viewMap, Map<String, Object> dataMap) {
        // Read before show, which clears loaded. True means an adapter was asked to show. The two
        // maps are not read here.
        boolean willShow = loaded != null;
        show(activity);
        return willShow;
    }

    @Override
    public void closeNativeAd() {
        // Uses the same path as an adapter's close report, with no reward.
        if (showing != null) {
            onAdClosed(showing, false);
        }
    }

    @Override
    public void onAdLoadSuccess(BaseAdapter adapter) {
        // Only the adapter being fetched counts. A late success from an adapter no longer fetched
        // is dropped.
        if (adapter != fetching) {
            return;
        }
        fetching = null;
        loaded = adapter;
        log("loaded", adapter);
        // The cast holds only if every adapter registered for banners extends BannerAdapter.
        if (type == O7AdType.BANNER && bannerShown) {
            placeBanner((BannerAdapter) adapter);
        }
        if (callback != null) {
            callback.onAdLoadSuccess(new O7AdInfo(type, adapter));
        }
    }

    @Override
    public void onAdLoadFailed(BaseAdapter adapter, O7LoadStatus status) {
        Logger.debug(TAG, "%s %s load failed: %s", type, adapter.getName(), status);
        // A failure from the fetching adapter moves the waterfall on. One from the loaded adapter
        // means its ready ad is gone, so loaded is cleared and the app is told. Failures from any
        // other adapter are only logged.
        if (adapter == fetching) {
            fetchNext();
        } else if (adapter == loaded) {
            loaded = null;
            log("load-fail", adapter);
            if (callback != null) {
                callback.onAdLoadFail(type);
            }
        }
    }

    @Override
    public void onAdShowSuccess(BaseAdapter adapter) {
        O7AdInfo info = new O7AdInfo(type, adapter);
        log("shown", adapter);
        if (softCallback != null) {
            // The app is paused through the soft callback before the app callback hears of the
            // show.
            softCallback.softPause(info);
        }
        if (callback != null) {
            callback.onAdShowSuccess(info);
        }
    }

    @Override
    public void onAdClicked(BaseAdapter adapter) {
        log("click", adapter);
        if (callback != null) {
            callback.onAdClicked(new O7AdInfo(type, adapter));
        }
    }

    @Override
    public void onAdClosed(BaseAdapter adapter, boolean isReward) {
        O7AdInfo info = new O7AdInfo(type, adapter);
        // A banner stays in loaded while it is displayed, because only the full-page show moves
        // loaded to showing. Closing a banner therefore releases loaded as well.
        if (showing == adapter) {
            showing = null;
        }
        if (loaded == adapter && type == O7AdType.BANNER) {
            loaded = null;
        }
        log(isReward ? "close-reward" : "close", adapter);
        if (softCallback != null) {
            softCallback.softResume(info);
        }
        if (callback != null) {
            callback.onAdClosed(info, isReward);
        }
    }

    private void log(String action, BaseAdapter adapter) {
        if (eventLogger != null) {
            // The provider is the adapter's backend identifier, or null for a unit-level event
            // such as a failure with no adapter left.
            eventLogger.logAdEvent(type, action, adapter != null ? adapter.getAdProviderBEIdentifier() : null);
        }
    }
}
