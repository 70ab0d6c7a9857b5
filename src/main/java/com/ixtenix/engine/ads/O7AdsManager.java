/*
 * Wraps the O7Ads library for the engine. onCreate registers adapter providers, initializes the
 * library and takes the interstitial, rewarded, banner, native and inline banner instances,
 * setting this object as the callback on most of them; initPremiums later wires the floater ads.
 * Public fetch, show and hide methods forward to those instances, while the callback methods route
 * load, show, close and click results to the EngineHelper's ad manager callback and to engine
 * messages. Failed interstitial and rewarded loads schedule refetches through two Handlers. A
 * static flag and a counter track an interstitial fetch in progress and whether a show failure was
 * already reported.
 */
package com.ixtenix.engine.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtenix.ads.O7Ads;
import com.ixtenix.ads.adapters.AdapterList;
import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.interfaces.O7AdCallbacks;
import com.ixtenix.ads.interfaces.O7AdInfo;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7BannerAd;
import com.ixtenix.ads.interfaces.O7EventLogger;
import com.ixtenix.ads.interfaces.O7FullpageAd;
import com.ixtenix.ads.interfaces.O7InlineBanner;
import com.ixtenix.ads.interfaces.O7NativeAd;
import com.ixtenix.ads.interfaces.O7SoftCallbacks;
import com.ixtenix.ads.models.GridAdShowTimeoutPayload;
import com.ixtenix.ads.models.GridLegacyCheckPayload;
import com.ixtenix.ads.nativeads.GameAdCallback;
import com.ixtenix.ads.premiums.listeners.O7FloaterAd;
import com.ixtenix.ads.premiums.listeners.O7FloaterCallback;
import com.ixtenix.ads.utils.preferences.AdsPreferenceUtil;
import com.ixtenix.engine.EngineHelper;
import com.ixtenix.funnetworks.AppConfig;
import com.ixtenix.funnetworks.agegate.AgeGateState;
import com.ixtenix.funnetworks.util.HandlerFactory;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.talkingfriends.ad.AdManager;
import com.ixtenix.talkingfriends.ad.premium.Premium;
import com.ixtenix.talkingfriends.china.JinkeUserCenter;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class O7AdsManager implements O7AdCallbacks, O7SoftCallbacks, O7FloaterCallback {
    private static final String TAG = O7AdsManager.class.getSimpleName();
    /**
     * Static and public, so every instance shares it; onCreate overwrites it from the stored
     * legacy-grid preference.
     */
    public static boolean USE_O7_ADS_LIBRARY = true;
    private EngineHelper main;
    private O7FullpageAd mInterstitialAds;
    private O7FullpageAd mRewardedAds;
    private O7BannerAd mBannerAds;
    private O7NativeAd mNativeAds;
    private O7InlineBanner mInlineBanner;
    private O7FloaterAd mFloaterAds;
    /**
     * Preference key written by setIsLegacyAdsProviderForced and read by onCreate, so a changed
     * value only takes effect at the next onCreate.
     */
    private static final String KEY_IS_LEGACY_ADS_FORCED = "isLegacyGrid";
    private FrameLayout mBannerContainer;
    /**
     * Fallback banner height in density-independent units, used by getBannerHeightInPx when the
     * container has no measured height.
     */
    private static final int BANNER_CONTAINER_SIZE = 51;

    /**
     * True from fetchInterstitial until a load succeeds, a show fails or onResume restarts the
     * fetch; while it is true, further fetchInterstitial calls only log. Being static, it is
     * shared by all instances.
     */
    private static volatile boolean isFetchingInterstitial = false;

    /**
     * Created in onCreate and cleared in onPause, which cancels any interstitial or rewarded retry
     * still pending on it.
     */
    private Handler handler;
    /**
     * Minimum gap in milliseconds (38 s) between rewarded refetches in refetchRewarded.
     */
    private long delay = 38000;
    /**
     * Starts at zero, so the first refetchRewarded call sees a gap far above delay and fetches at
     * once.
     */
    private long lastGetRewardTime;
    private boolean isRefresh = false;
    /**
     * Counts interstitial show failures since the last interstitial fetch or show; the cancel
     * message goes to the engine only when the count reaches exactly 1.
     */
    private AtomicInteger dialogInt = new AtomicInteger(0);
    /**
     * Screen width in pixels, read once in onCreate and used to size and centre the banner
     * container.
     */
    private int ScreenWidth = 0;
    /**
     * JSON text with a notchHeigh field, loaded lazily from JinkeUserCenter in showBanners.
     */
    private String BangScreen = null;

    /**
     * Providers are registered before O7Ads.init, and the instances are read only after it. Only
     * the interstitial and rewarded instances get the soft callback; the inline banner gets no
     * callback here.
     */
    public void onCreate(EngineHelper main, O7EventLogger o7EventLogger) {
        this.main = main;

        boolean isLegacyGrid = PreferenceManager.getDefaultSharedPreferences(main)
                .getBoolean(KEY_IS_LEGACY_ADS_FORCED, false);
        // The legacy flag is read before O7Ads.init, so USE_O7_ADS_LIBRARY already holds its value
        // for this run when the library starts.
        USE_O7_ADS_LIBRARY = !isLegacyGrid;
        Logger.debug(TAG, "Using new O7 Ads SDK Library: %s", USE_O7_ADS_LIBRARY);

        registerAdProviders( main.getApplicationContext() );
        // set the event logger
        O7Ads.init(main.getActivity(), o7EventLogger, null);
        // get the ad instances
        mInterstitialAds = O7Ads.getInterstitials();
        mRewardedAds = O7Ads.getRewardedVideos();
        mBannerAds = O7Ads.getBanners();
        mNativeAds = O7Ads.getNativeAds();
        mInlineBanner = O7Ads.getInlineBanner();
        // setup callbacks
        mInterstitialAds.setCallback(this);
        mRewardedAds.setCallback(this);
        mBannerAds.setCallback(this);
        mNativeAds.setCallback(this);

        mInterstitialAds.setSoftCallback(this);
        mRewardedAds.setSoftCallback(this);

        // A width that is already set is kept, so a repeated onCreate does not re-read the
        // display.
        if(ScreenWidth == 0) {
            DisplayMetrics mDisplayMetrics = main.getResources().getDisplayMetrics();
            ScreenWidth = mDisplayMetrics.widthPixels;
        }
        // onPause and the failure callbacks post to or clear this handler, so they depend on
        // onCreate having run first.
        handler = HandlerFactory.createHandler(getClass());
    }

    public void setAgeGateState(int value, int yearOfBirth) {
        // Converts the numeric age-gate value to an AgeGateState and passes it to the library
        // together with the birth year.
        O7Ads.setAgeGateState(AgeGateState.getAgeGateStateByValue( value ), yearOfBirth );
    }

    public void onPause(Activity activity) {
        O7Ads.onPause(activity);
        // Removing all callbacks cancels retries posted on handler; mHandler, which
        // refetchRewarded uses, is not cleared here.
        handler.removeCallbacksAndMessages(null);
    }

    public void onResume(Activity activity) {
        // Debug preferences are re-applied on every resume, so changes made while paused are
        // picked up.
        setDebugPreferences(activity.getApplicationContext() );
        O7Ads.onResume(activity);
        // A fetch still marked in progress, for example one whose onAdLoadFail retry onPause
        // removed, is restarted. The flag is cleared first so that fetchInterstitial's guard lets
        // the new fetch through.
        if(isFetchingInterstitial) {
            isFetchingInterstitial = false;
            fetchInterstitial(activity);
        }
    }

    public void setAdTrackingEnabledStatus (boolean mEnableAdTracking) {
        O7Ads.setAdTrackingEnabledStatus(mEnableAdTracking);
    }

    public void showBanners(Activity activity, FrameLayout container) {
        main.ShowBanner(true);
        this.mBannerContainer = container;
        // Worked example: a 1080 px screen gets a 600 px container at x = (1080 - 600) / 2 = 240;
        // a 1440 px screen gets 1280 px at x = 80.
        if (this.ScreenWidth<=1320){
            container.getLayoutParams().width=600;
            container.setX((int)((this.ScreenWidth-600)/2.0));
        }else{
            container.getLayoutParams().width=1280;
            container.setX((int)((this.ScreenWidth-1280)/2.0));
        }
        // For the package names listed here no notch offset is applied; the branch only logs.
        if(main.getActivity().getPackageName().contains("talkingtompool") ||
                main.getActivity().getPackageName().contains("talkingtomjetski") ||
                main.getActivity().getPackageName().contains("talkingtomcandyrun")) {
            Log.e(TAG,"notchHeigh == 0");
        }else {
            // When no notch data is held yet, this call only fetches and stores it, so the Y
            // offset applies from the next showBanners call. Malformed JSON, or JSON without
            // notchHeigh, is printed and leaves Y unchanged.
            if(this.BangScreen != null && !this.BangScreen.equals("")) {
                try {
                    JSONObject Json = new JSONObject(this.BangScreen);
                    int Heigh = Json.getInt("notchHeigh");
                    container.setY(Heigh);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                this.BangScreen = JinkeUserCenter.getBangScreen();
            }
        }
        mBannerAds.show(activity, mBannerContainer);
    }

    public void hideBanners() {
        // The engine is told the banner is hidden before the library hides it.
        main.ShowBanner(false);
        mBannerAds.hide();
    }

    public void disableBanners() {
        // Also sets the container to GONE so it takes no layout space; the container is null if
        // showBanners never ran.
        hideBanners();
        if (mBannerContainer != null) {
            mBannerContainer.setVisibility(View.GONE);
        }
    }

    public void setBannerPosition(int position, Activity activity) {
        mBannerAds.setBannerPosition(position, activity);
    }

    public void fetchInterstitial(Activity activity) {
        // Only one interstitial fetch runs at a time. Starting one resets dialogInt, so the next
        // show failure reports the cancel again.
        if(!isFetchingInterstitial) {
            isFetchingInterstitial = true;
            mInterstitialAds.fetch(activity);
            dialogInt.set(0);
        } else {
            Logger.debug(TAG, "Fetching Interstitial already in progress");
        }
    }

    public void showInterstitial(Activity activity) {
        mInterstitialAds.show(activity);
        // Showing also resets the failure counter.
        dialogInt.set(0);
    }

    public boolean haveInterstitial() {
        return mInterstitialAds.isLoaded();
    }

    public void fetchRewarded(Activity activity) {
        // Unlike fetchInterstitial, this keeps no in-progress flag; refetchRewarded calls it only
        // when haveRewarded is false.
        mRewardedAds.fetch(activity);
    }

    public boolean haveRewarded() {
        return mRewardedAds.isLoaded();
    }

    public void showRewarded(Activity activity) {
        mRewardedAds.show(activity);
    }

    public void fetchPremium(Premium.AdLoadedListener adLoadedListener) {
        // Does nothing until initPremiums sets mFloaterAds.
        if(mFloaterAds != null) {
            mFloaterAds.loadAd(adLoadedListener);
        }
    }

    public void setInlineBannerCallback(GameAdCallback gameAdCallback) {
        mInlineBanner.setGameAdCallback(gameAdCallback);
    }

    public boolean showPremium(String position, Premium.Listener adShowListener) {
        // Returns false while floaters are not set up; otherwise returns the library's result.
        return mFloaterAds != null && mFloaterAds.showAd(position, adShowListener);
    }

    public boolean showPremium(String position) {
        return mFloaterAds != null && mFloaterAds.showAd(position);
    }

    public void hidePremium(final boolean destroyFloater) {
        if(mFloaterAds != null) {
            mFloaterAds.hideAd(destroyFloater);
        }
    }

    private void registerAdProviders(Context context) {
        // AdapterList supplies the adapter set for this context, and all of it is handed to the
        // library.
        Set<BaseAdapter> adapters = AdapterList.getAdapters( context );
        // Register Adapters
        O7Ads.registerProviders( adapters);
    }

    /**
     * Returns 120 * 1000 = 120000 ms on every path: the parsed payload and the type checks do not
     * alter the result, and an IOException is only logged. Callers use it as the delay before a
     * refetch.
     */
    private int getWaterallCycleTimeout(Context context, final O7AdType adType) {
        try {
            GridAdShowTimeoutPayload adShowTimeout = Util.JSONToObj(context,"jsonResponse",
                    GridAdShowTimeoutPayload.class);
            if (adShowTimeout != null) {
                if (!O7AdType.INTERSTITIAL.equals(adType)) {
                    if (O7AdType.REWARDED.equals(adType)) {
                    }
                }
            }
        } catch (IOException e) {
            Logger.debug(TAG, "Exception reading GridAdShowTimeoutPayload.ad.interstitialRestartWaterfallTimeout", e);
        }

        return 120 * 1000;
    }

    private void setDebugPreferences(final Context context) {
        // Check if ads Library is initialized
        if (mRewardedAds == null || mInterstitialAds == null || mBannerAds == null){
            return;
        }
        // Returns early when AppConfig.RC is true, so manual provider lists and debug or test
        // modes are applied only when it is false.
        if(AppConfig.RC) {
            return;
        }
        // Clip
        String providersManualList = AdsPreferenceUtil.readAdsWaterfallPreference( context, "clipProvidersManualList" );
        if( providersManualList != null ) {
            mRewardedAds.setManuallySelectedProviders( Arrays.asList(providersManualList) );
        } else {
            mRewardedAds.setManuallySelectedProviders( null );
        }
        // Interstitial
        providersManualList = AdsPreferenceUtil.readAdsWaterfallPreference( context, "interstitialProvidersManualList" );
        if( providersManualList != null ) {
            mInterstitialAds.setManuallySelectedProviders( Arrays.asList(providersManualList) );
        } else {
            mInterstitialAds.setManuallySelectedProviders( null );
        }
        // Banner
        providersManualList = AdsPreferenceUtil.readAdsWaterfallPreference( context, "bannerProvidersManualList" );
        if( providersManualList != null ) {
            mBannerAds.setManuallySelectedProviders( Arrays.asList(providersManualList) );
        } else {
            mBannerAds.setManuallySelectedProviders( null );
        }
        // Native
        providersManualList = AdsPreferenceUtil.readAdsWaterfallPreference( context, "nativeProvidersManualList" );
        if( providersManualList != null ) {
            mNativeAds.setManuallySelectedProviders( Arrays.asList(providersManualList) );
        } else {
            mNativeAds.setManuallySelectedProviders( null );
        }
        O7Ads.setDebugMode( AdsPreferenceUtil.isAdsPreferenceChecked( context, "debugMode" ) );
        O7Ads.setTestMode( AdsPreferenceUtil.isAdsPreferenceChecked( context, "adsInTestMode" ) );
        // Provider setup runs again after the modes and manual lists change.
        setupAdProviders();
    }

    /*
     * START Ad Callbacks
     */
    @Override
    public void onAdShowSuccess(O7AdInfo mAdInfo) {
        // Only interstitial show successes are reported; other types fall through the switch.
        switch (mAdInfo.getAdType()) {
            case INTERSTITIAL: {
                 main.getAdManager().getAdManagerCallback().interstitialShown();
                 break;
             }

        }
    }

    @Override
    public void onAdShowFail(O7AdType adType) {

        switch (adType) {
            case INTERSTITIAL:
            {
                // Worked example: after a fetch the counter is 0, so the first failure makes it 1
                // and sends _NativeDialogCancelled. A second failure without a new fetch or show
                // makes it 2 and sends nothing.
                dialogInt.addAndGet(1);
                main.getAdManager().getAdManagerCallback().interstitialWasNotShown();
                if (dialogInt.get( ) == 1) {
                    EngineHelper.sendMessage("_NativeDialogCancelled","");
                    Log.d(TAG,"INTERSTITIAL onAdShowFail  _NativeDialogCancelled");
                }
                // After 120000 ms the outer Runnable runs on handler and posts the library fetch
                // to the main thread. This calls the library directly and bypasses
                // fetchInterstitial's guard.
                int showTimeout = getWaterallCycleTimeout(main, adType);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // refetch on the main thread
                        Util.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                mInterstitialAds.fetch(main.getActivity());
                            }
                        });
                    }
                }, showTimeout);
                // Clearing the flag lets a fetchInterstitial call proceed even before the delayed
                // retry runs.
                isFetchingInterstitial = false;
                break;
            }
            case REWARDED:
            {
                Log.d(TAG,"REWARDED onAdShowFail  _NativeDialogCancelled");
                // A rewarded show failure always sends the cancel message. Engine resume and the
                // delayed refetch happen only when the package name contains the literal checked
                // here.
                EngineHelper.sendMessage("_NativeDialogCancelled","");
                if(main.getPackageName().contains("vivo")) {
                    main.resumeEngine();
                    int showTimeout = getWaterallCycleTimeout(main, adType);
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // refetch on the main thread
                            Util.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    mRewardedAds.fetch(main.getActivity());
                                }
                            });
                        }
                    }, showTimeout);
                }
                break;
            }
        }
    }

    @Override
    public void onAdLoadSuccess(O7AdInfo mAdInfo) {

        switch (mAdInfo.getAdType()) {
            case INTERSTITIAL: {
                // Clears the in-progress flag so the next fetchInterstitial starts a new fetch.
                isFetchingInterstitial = false;
                main.getAdManager().getAdManagerCallback().interstitialLoaded();
                break;
            }
            case REWARDED: {
                // Reports the backend identifier of the provider that loaded the clip.
                main.getAdManager().getAdManagerCallback().clipLoaded(mAdInfo.getAdapter().getAdProviderBEIdentifier());
                break;
            }
            case NATIVE_AD: {
                main.getAdManager().nativeAdLoaded(mAdInfo.getAdapter().getName());
                break;
            }
        }
    }


    /**
     * Worked example: a failure 10 s after the last refetch gives 10000 < 38000, so mRunnable is
     * rescheduled for a full 38000 ms rather than the remaining 28000, replacing any pending run.
     * A failure 40 s after updates the timestamp and fetches at once unless a clip is loaded.
     */
    private void refetchRewarded() {
        long now=System.currentTimeMillis();
        long durationSinceLastUpdate=now-lastGetRewardTime;
        if (durationSinceLastUpdate>=delay) {
            lastGetRewardTime=now;
            if (!haveRewarded()) {
                fetchRewarded(main);
            }
        }
        else {
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, delay);
        }
    }

    @Override
    public void onAdLoadFail(O7AdType adType) {

        switch (adType) {
            case INTERSTITIAL:
                // Unlike a show failure, this leaves the in-progress flag true. The retry calls
                // the library directly, so fetchInterstitial stays ignored until a load succeeds,
                // a show fails or onResume clears the flag.
                int fetchTimeout = getWaterallCycleTimeout(main, adType);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // refetch on the main thread
                        Util.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                mInterstitialAds.fetch(main.getActivity());
                            }
                        });
                    }
                }, fetchTimeout);

                break;
            case REWARDED:
                // Rewarded retries go through the 38 s throttle instead of the 120 s waterfall
                // timeout.
                refetchRewarded();
                break;
            case NATIVE_AD:
                main.getAdManager().nativeAdLoadFail();
                break;
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, since
     * it is created at field initialization before onCreate.
     */
    Handler mHandler = new Handler();
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The timestamp is updated when the delayed retry runs, so a failure soon after is
            // throttled again.
            lastGetRewardTime = System.currentTimeMillis();
            if(!haveRewarded()) {
                fetchRewarded(main);
            }
        }
    };
    @Override
    public void onAdClosed(O7AdInfo mAdInfo, boolean isReward) {
        if(mAdInfo.getAdType() == O7AdType.REWARDED) {
            // Rewarded Video closed, report clip points
            dialogInt.set(10);
            Log.d(TAG,"onAdClosed " + isReward);
            // Reports 1 clip point when the reward was earned and 0 otherwise, tagged with the
            // provider's backend identifier.
            int clipPoints = (isReward ? 1 : 0) ;
            main.getAdManager().getAdManagerCallback().gotClipPoints(mAdInfo.getAdapter().getAdProviderBEIdentifier(),clipPoints);
        } else if(mAdInfo.getAdType() == O7AdType.NATIVE_AD) {
            // Native Ad is closed
            main.getAdManager().nativeAdClosed();
        }else if(mAdInfo.getAdType() == O7AdType.INTERSTITIAL){
            // A closed interstitial sends the same cancel message as a failed show and resumes the
            // engine.
            EngineHelper.sendMessage("_NativeDialogCancelled","");
            main.resume();
        }
    }

    @Override
    public void onAdClicked(O7AdInfo o7AdInfo) {
        if(o7AdInfo.getAdapter().getName() == "o7offline") {
            main.getAdManager().getAdManagerCallback().houseAdClicked();
        }
    }

    @Override
    public void softPause(O7AdInfo o7AdInfo) {
        // Soft pause and resume from the library are forwarded unchanged to the ad manager
        // callback.
        main.getAdManager().getAdManagerCallback().softPause();
    }

    @Override
    public void softResume(O7AdInfo o7AdInfo) {
        main.getAdManager().getAdManagerCallback().softResume();
    }
    /*
     * END Ad Callbacks
     */

    /**
     * Returns whether clip provider grid JSON forces use of legacy ads provider grid.
     * @return *true* when JSON forces use of legacy ads provider grid
     */
    private boolean isLegacyAdProvidersGridForced( Context context ) {
        // Prefers the periodic grid payload when the utility returns one, and otherwise parses the
        // stored jsonResponse. The result is false when neither yields a payload or an IOException
        // is caught.
        GridLegacyCheckPayload gridClipPayload = null;
        boolean isLegacyAdProvidersGridForced = false;
        try {
            gridClipPayload = com.ixtenix.ads.utils.Util.usePeriodicAdsOverGridAds(context, GridLegacyCheckPayload.class);
            if (gridClipPayload == null) {
                gridClipPayload = Util.JSONToObj(context,"jsonResponse", GridLegacyCheckPayload.class);
            } else {
                Logger.debug(TAG, "Periodic grid is newer than grid. Using its values");
            }

            if (gridClipPayload != null) {
                isLegacyAdProvidersGridForced = gridClipPayload.ad.legacyAdProvidersGridForced;
            }
        } catch (IOException e) {
        }
        return isLegacyAdProvidersGridForced;
    }

    public void setIsLegacyAdsProviderForced() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(main.getApplicationContext()).edit();
        // The result is persisted for the next onCreate; the current run keeps its
        // USE_O7_ADS_LIBRARY value.
        boolean isLegacyAdsProviderForced = isLegacyAdProvidersGridForced( main );

        // apply() writes the preference asynchronously and reports no failure.
        editor.putBoolean( KEY_IS_LEGACY_ADS_FORCED, isLegacyAdsProviderForced ).apply();
        Logger.debug( TAG, "Grid is Legacy ADS SDK AdProviders Grid Forced: %s", isLegacyAdsProviderForced );
    }

    public void setupAdProviders() {
        // Passes an empty string and false to the library's provider setup.
        O7Ads.setupAdProviders("", false);
    }

    public int getBannerHeightInPx(Context context) {
        int bannerHeight = 0;
        // Worked example: an unmeasured or absent container at density 2.0 gives 51 * 2.0 = 102
        // px.
        if(mBannerContainer != null) {
            bannerHeight = mBannerContainer.getHeight();
        }
        if( bannerHeight == 0){
            float density = context.getResources().getDisplayMetrics().density;
            bannerHeight = (int)(BANNER_CONTAINER_SIZE * density);
        }
        return bannerHeight;
    }

    public void initPremiums(EngineAdManager engineAdManager) {
        // engineAdManager receives the hidden, shown, load-failed and floater-listener events.
        // This object takes the soft and floater callbacks, so canShowFloaters and the related
        // queries are routed through the ad manager callback.
        mFloaterAds = O7Ads.getFloaters();
        mFloaterAds.setAdHiddenCallback( engineAdManager );
        mFloaterAds.setAdShownCallback( engineAdManager );
        mFloaterAds.setLoadFailedCallback( engineAdManager );
        mFloaterAds.setFloaterListener( engineAdManager );

        mFloaterAds.setAppSharedPreferences(PreferenceManager
                .getDefaultSharedPreferences(main.getApplicationContext()));

        mFloaterAds.setSoftCallback(this);
        mFloaterAds.setFloaterCallback(this);
    }

    @Override
    public boolean canShowFloaters() {
        return main.getAdManager().getAdManagerCallback().canShowPremium();
    }

    @Override
    public boolean isFloater(Set<String> set) {
        return main.getAdManager().getAdManagerCallback().isFloater(set);
    }

    @Override
    public boolean hasEnoughTimePassedToFetchInterstitial(Context context) {
        // Always true; no fetch interval is checked here.
        return true;
    }

    @Override
    public boolean ignoreInterstitialLoadInterval() {
        return main.getAdManager().getAdManagerCallback().ignoreInterstitialLoadInterval();
    }

    @Override
    public boolean positionInKeywords(String positionId, Set<String> allKeywordsSet) {
        return main.getAdManager().getAdManagerCallback().positionInKeywords(positionId, allKeywordsSet);
    }

    @Override
    public void setOnBackPressedListener(AdManager.OnBackPressedListener onBackPressedListener) {
        main.getAdManager().getAdManagerCallback().setOnBackPressedListener(onBackPressedListener);
    }

    @Override
    public void addOnBackPressedListener(AdManager.OnBackPressedListener onBackPressedListener) {
        main.getAdManager().getAdManagerCallback().addOnBackPressedListener(onBackPressedListener);
    }

    @Override
    public void removeOnBackPressedListener(AdManager.OnBackPressedListener onBackPressedListener) {
        main.getAdManager().getAdManagerCallback().removeOnBackPressedListener(onBackPressedListener);
    }

    //NATIVE ADS
    public void fetchNativeAd(Activity activity) {
        // Native ad methods do nothing, or return false, when no native instance exists.
        if(mNativeAds != null) {
            mNativeAds.fetch(activity);
        }

    }
    public boolean isNativeAdLoaded() {
        return mNativeAds != null ? mNativeAds.isLoaded() : false;
    }
    public boolean showNativeAd(Activity activity, Map<String, View> nativeViewMap, Map<String, Object> nativeDataMap) {
        return mNativeAds != null ? mNativeAds.showNativeAd(activity, nativeViewMap, nativeDataMap) : false;

    }
    public void closeNativeAd() {
        if(mNativeAds != null) {
            mNativeAds.closeNativeAd();
        }
    }
    
    public void inlineBannerShowFailed(String bannerId, String errorMessage){
        // Each inline banner method forwards the banner id unchanged and does nothing while
        // mInlineBanner is null.
        if(mInlineBanner!=null){
            mInlineBanner.inlineBannerShowFailed(bannerId, errorMessage);
        }
    }
    public void startFetchInlineBanner(String bannerId){
        if(mInlineBanner!=null){
            mInlineBanner.startFetchInlineBanner(bannerId);
        }
    }
    public void inlineBannerShow(String bannerId){
        if(mInlineBanner!=null){
            mInlineBanner.inlineBannerShow(bannerId);
        }
    }
    public void inlineBannerClicked(String bannerId){
        if(mInlineBanner!=null){
            mInlineBanner.inlineBannerClicked(bannerId);
        }
    }
    public void inlineBannerClosed(String bannerId){
        if(mInlineBanner!=null){
            mInlineBanner.inlineBannerClosed(bannerId);
        }
    }
    public void inlineBannerDisappeared(String bannerId){
        if(mInlineBanner!=null){
            mInlineBanner.inlineBannerDisappeared(bannerId);
        }
    }

}
