/*
 * Holds the process-wide ad objects as static fields: one AdUnit per ad type, plus one floater
 * object and one inline-banner object. registerProviders empties every unit and sorts the given
 * adapters into the units by ad type. init stores the context and activity, hands the event logger
 * to each unit and runs setupAdProviders, which reads the saved grid into each adapter's params.
 * The getters return the same objects on every call, so callbacks and filters set through them
 * persist. Adapters registered after init get no grid params until setupAdProviders runs again.
 */
package com.ixtenix.ads;

import android.app.Activity;
import android.content.Context;

import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7BannerAd;
import com.ixtenix.ads.interfaces.O7EventLogger;
import com.ixtenix.ads.interfaces.O7FullpageAd;
import com.ixtenix.ads.interfaces.O7InlineBanner;
import com.ixtenix.ads.interfaces.O7NativeAd;
import com.ixtenix.ads.premiums.listeners.O7FloaterAd;
import com.ixtenix.funnetworks.agegate.AgeGateState;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.util.Set;

/**
 * Entry point of the ads library: the app registers its adapters, then init hands each ad type
 * its adapters (in registration order) with their grid params, and the app works through the ad
 * objects.
 */
public class O7Ads {
    private static final String TAG = O7Ads.class.getSimpleName();

    private static final AdUnit interstitials = new AdUnit(O7AdType.INTERSTITIAL);
    private static final AdUnit rewardedVideos = new AdUnit(O7AdType.REWARDED);
    private static final AdUnit banners = new AdUnit(O7AdType.BANNER);
    private static final AdUnit nativeAds = new AdUnit(O7AdType.NATIVE_AD);
    /**
     * The iteration order for clearing, giving out the event logger, and grid setup.
     */
    private static final AdUnit[] units = {interstitials, rewardedVideos, banners, nativeAds};
    private static final Floaters floaters = new Floaters();
    private static final InlineBanners inlineBanners = new InlineBanners();

    private static Context context;
    private static Activity activity;
    private static boolean debugMode;
    private static boolean testMode;
    private static boolean adTrackingEnabled = true;
    private static AgeGateState ageGateState;
    private static int yearOfBirth;

    public static void registerProviders(Set<BaseAdapter> adapters) {
        for (AdUnit unit : units) {
            // Clearing first makes each call replace the earlier registration instead of adding to
            // it.
            unit.clear();
        }
        for (BaseAdapter adapter : adapters) {
            // If a set holds the same adapter twice only once, it is added once; each adapter goes
            // to the single unit for its type.
            unitOf(adapter.getAdType()).add(adapter);
        }
    }

    private static AdUnit unitOf(O7AdType type) {
        switch (type) {
            case INTERSTITIAL:
                return interstitials;
            case REWARDED:
                return rewardedVideos;
            case BANNER:
                return banners;
            // NATIVE_AD, the one value not matched above, lands here.
            default:
                return nativeAds;
        }
    }

    /** options: none are known to this build; callers pass null. */
    public static void init(Activity activity, O7EventLogger eventLogger, Object options) {
        // setupAdProviders needs the context to read the grid; the activity is what it passes to
        // each adapter's setup.
        context = activity.getApplicationContext();
        O7Ads.activity = activity;
        for (AdUnit unit : units) {
            unit.setEventLogger(eventLogger);
        }
        // No reset, and setupAdProviders does not read the priority string.
        setupAdProviders("", false);
    }

    /**
     * Fills each adapter's grid params from the saved grid's ad section under the adapter's grid
     * name, and sets each adapter up once its params are filled; with shouldReset they are set
     * up again. Adapters keep their registration order.
     */
    public static void setupAdProviders(String adProviderPriority, boolean shouldReset) {
        // Before init there is no context, so the call does nothing.
        if (context == null) {
            return;
        }
        JsonNode adSection;
        ObjectMapper mapper = new ObjectMapper();
        // Grid fields with no matching params field are skipped instead of failing that adapter's
        // entry.
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            String grid = Util.retrieveData(context, "jsonResponse");
            if (grid == null) {
                Logger.debug(TAG, "No grid saved yet, adapters keep their params");
                return;
            }
            // If there is no "ad" key, path gives a missing node instead of null, so every adapter
            // is then skipped below.
            adSection = mapper.readTree(grid).path("ad");
        } catch (IOException e) {
            Logger.debug(TAG, "Cannot read the grid", e);
            return;
        }
        for (AdUnit unit : units) {
            if (shouldReset) {
                // Reset comes before the loop, so the adapters filled below are set up again.
                unit.reset();
            }
            for (BaseAdapter adapter : unit.getAdapters()) {
                JsonNode params = adSection.path(adapter.getName());
                // An adapter with no entry keeps its params and is not set up here; a later fetch
                // still sets it up.
                if (params.isMissingNode()) {
                    continue;
                }
                try {
                    // readerForUpdating writes the grid values into the existing params object, so
                    // fields absent from the grid keep their current values.
                    mapper.readerForUpdating(adapter.getGridParams()).readValue(params);
                    Logger.debug(TAG, "%s params: %s", adapter.getName(), adapter.getGridParams());
                    // Setup runs only after the params are filled. A bad entry skips setup here
                    // for that adapter alone.
                    unit.setup(adapter, activity);
                } catch (IOException e) {
                    Logger.debug(TAG, "Bad grid params for " + adapter.getName(), e);
                }
            }
        }
    }

    public static O7FullpageAd getInterstitials() {
        return interstitials;
    }

    public static O7FullpageAd getRewardedVideos() {
        return rewardedVideos;
    }

    public static O7BannerAd getBanners() {
        return banners;
    }

    public static O7NativeAd getNativeAds() {
        return nativeAds;
    }

    public static O7InlineBanner getInlineBanner() {
        return inlineBanners;
    }

    public static O7FloaterAd getFloaters() {
        return floaters;
    }

    public static void onPause(Activity activity) {
        Logger.debug(TAG, "onPause");
    }

    public static void onResume(Activity activity) {
        Logger.debug(TAG, "onResume");
    }

    public static void setAgeGateState(AgeGateState state, int birthYear) {
        ageGateState = state;
        yearOfBirth = birthYear;
    }

    public static void setAdTrackingEnabledStatus(boolean enabled) {
        adTrackingEnabled = enabled;
    }

    public static void setDebugMode(boolean on) {
        debugMode = on;
    }

    public static void setTestMode(boolean on) {
        testMode = on;
    }
}
