/*
 * Connects the game engine to the ad code. The engine calls the @EngineCallback methods to enable
 * ads, show or hide banners, load and show interstitials, rewarded clips, floater (premium) ads
 * and native ads. Results go back through EngineHelper.sendMessage as messages such as
 * _NativeDialogCancelled or _SetBannerAdHeight. Each call branches on
 * O7AdsManager.USE_O7_ADS_LIBRARY: when it is set, work is forwarded to O7AdsManager, and
 * otherwise AdManager, Interstitial, ClipManager and Premium are driven directly. Setup is lazy:
 * setAdsEnabled runs setupAll, which sets up clips and offers, optionally ads, then replays
 * lifecycle events that arrived earlier. EventBus lifecycle events pause and resume whatever has
 * been set up, while boolean flags record how far setup and display have gone.
 */
package com.ixtenix.engine.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtenix.ads.nativeads.GameAdCallback;
import com.ixtenix.ads.nativeads.GameAdsInfo;
import com.ixtenix.ads.utils.preferences.AdsPreferenceUtil;
import com.ixtenix.engine.EngineCallback;
import com.ixtenix.engine.EngineHelper;
import com.ixtenix.engine.EventPair;
import com.ixtenix.engine.R;
import com.ixtenix.funnetworks.AppConfig;
import com.ixtenix.funnetworks.agegate.AgeGateInfo;
import com.ixtenix.funnetworks.grid.GridManager;
import com.ixtenix.funnetworks.repackaged.com.google.common.base.Preconditions;
import com.ixtenix.funnetworks.tracker.EventTracker;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.talkingfriends.W3iSessionManager;
import com.ixtenix.talkingfriends.ad.AdInterfaces;
import com.ixtenix.talkingfriends.ad.AdManager;
import com.ixtenix.talkingfriends.ad.Interstitial;
import com.ixtenix.talkingfriends.ad.postitial.O7Postitial;
import com.ixtenix.talkingfriends.ad.premium.Premium;
import com.ixtenix.talkingfriends.ad.premium.PremiumHiddenCallback;
import com.ixtenix.talkingfriends.ad.premium.PremiumLoadFailedCallback;
import com.ixtenix.talkingfriends.ad.premium.PremiumShownCallback;
import com.ixtenix.talkingfriends.clips.ClipManager;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;
import com.ixtenix.talkingfriends.gui.AdsDebugUiUtils;
import com.ixtenix.talkingfriends.offers.Offers;
import com.ixtenix.talkingfriends.tests.AutomaticTesting;
import com.ixtenix.talkingfriends.tests.InterstitialAdsTesting;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract; a subclass supplies onAppIdsSetup, which the constructor reaches once through
 * setupAppIds. The instance registers itself as the premium loaded, shown, hidden and load-failed
 * listener, and as the floater and ad-label listener, and turns each of those callbacks into an
 * engine message.
 */
public abstract class EngineAdManager implements EventListener,
		Premium.AdLoadedListener, AdInterfaces.AdLabelListener,
		AdInterfaces.FloaterListener,
		PremiumShownCallback, PremiumHiddenCallback,
		PremiumLoadFailedCallback {

	private static final String TAG = "EngineAdManager";

	private static final float BANNER_SAFE_ZONE = 0.25f;

	// Ad management
	private final O7AdsManager mO7adsManager;

	private ChinaAdLimit mChinaAdLimit;
	protected EngineHelper activity;
	/**
	 * Created lazily by setupAdManagerCallback and shared by AdManager, Interstitial,
	 * W3iSessionManager and O7Postitial; it must exist before any of them is built, which is why
	 * every setup path calls setupAdManagerCallback first.
	 */
	private EngineAdManagerCallback adManagerCallback;

	protected final W3iSessionManager w3iSessionManager;

	protected AdManager adManager;
	protected Interstitial interstitial;
	protected final ClipManager clipManager;
	protected Premium premium;
	private EventTracker eventTracker;

	/**
	 * Set together with adsEnabled in setAdsEnabled; only the native-ad callbacks read it.
	 */
	private boolean isGameAdsEnable;
	protected InterstitialAdsTesting mInterstitialAdsTesting;

	protected boolean appIdsSetup;
	/**
	 * Gate for lifecycle handling: until it becomes true, events 0 and -3 are queued in
	 * preSetupEvents instead of being handled.
	 */
	private volatile boolean clipsAndOffersSetupDone;
	/**
	 * Set once setupAds has built the interstitial and postitial; pause, resume, start, stop and
	 * destroy handling for those objects is skipped while it is false.
	 */
	private boolean adSetupDone;
	private boolean adsEnabled;
	/**
	 * Legacy path only: whether adManager is resumed, which makes repeated resumeAds or pauseAds
	 * calls no-ops.
	 */
	private boolean adsRunning;
	/**
	 * Legacy path only: whether banners are visible, so hideAds returns early when they are
	 * already hidden.
	 */
	private boolean adsShown;
	/**
	 * Last value the engine asked for through setBannerAdVisible while ads were enabled; showAds,
	 * including the call inside resumeAds, shows banners only when it is true.
	 */
	private boolean engineExpectsBannersVisible;
	private boolean activityPaused;
	/**
	 * Resumes minus pauses, changed only inside UI-thread runnables; the postitial is resumed on
	 * the step from 0 to 1 and paused on the step from 1 to 0, once ads are set up.
	 */
	private int nResumed;

	private AtomicBoolean interstitialShown = new AtomicBoolean(false);
	/**
	 * Events received before setup, replayed in arrival order by setupAll; a repeated event is
	 * dropped only if EventPair defines equality.
	 */
	private LinkedHashSet<EventPair> preSetupEvents = new LinkedHashSet<EventPair>();

	/**
	 * Serialises creation of premium in setNewsManager with the showAd and hideAd calls made in
	 * showPremium and hidePremium on the legacy path.
	 */
	private ReentrantLock premiumAdLock = new ReentrantLock();
	private boolean canShowPremium;
	/**
	 * Raised by incPostitialRetrieved and cleared by resetPostitialRetrieved; isPostitialReady
	 * only checks that it is above zero.
	 */
	private int nPostitialRetrieved;

	/**
	 * Counts show-clip calls in flight so that startLoadingVideoClip does not load a clip while
	 * one is being shown.
	 */
	private ClipMonitor clipMonitor = new ClipMonitor();

	/**
	 * The order of steps matters: the callback is created before setupAppIds and
	 * W3iSessionManager, which use it, and before setupAdManager, which passes it to AdManager.
	 * EventBus listeners are added only after the ad manager exists.
	 */
	public EngineAdManager(EngineHelper activity) {
		this.activity = activity;

		mO7adsManager = new O7AdsManager();

		// onCreate runs whichever path is active, so the library manager is always initialised
		// with the activity's tracker.
		mO7adsManager.onCreate(activity, activity.getEventTracker());

		setupAdManagerCallback();
		setupAppIds();

		w3iSessionManager = new W3iSessionManager(adManagerCallback);

		clipManager = new ClipManager();
		// On the legacy path ClipManager skips the zero-points check and gives each clip a default
		// of 1 point.
		if (!O7AdsManager.USE_O7_ADS_LIBRARY) {
			clipManager.shouldCheckForZeroPoints(false);
			clipManager.setDefaultClipPoints(1);
		}

		setupAdManager();

		EventBus.getInstance().addListener(0, this);
		EventBus.getInstance().addListener(-2, this);
		EventBus.getInstance().addListener(-6, this);
		EventBus.getInstance().addListener(-3, this);
		EventBus.getInstance().addListener(-4, this);
		mChinaAdLimit = ChinaAdLimit.Init(activity);
	}

	public ChinaAdLimit getChinaAdLimit() {
		return mChinaAdLimit;
	}

	protected abstract void onAppIdsSetup();

	/**
	 * The debug-mode flag is sent to the engine on every call, but ads resume only when the
	 * activity is not paused and ads are enabled. On the legacy path adsRunning stops a second
	 * adManager.onResume, and the early return also skips showAds; on the library path onResume
	 * and showAds run on each qualifying call.
	 */
	public void resumeAds() {
		Logger.debug(TAG, "%s %s ", activityPaused, adsEnabled);
		EngineHelper.sendMessage("_AdsDebugMode",
				Boolean.toString(getAdManagerCallback().isInDebugMode()));

		if (!activityPaused && adsEnabled) {
			if (O7AdsManager.USE_O7_ADS_LIBRARY) {
				EngineHelper.sendMessage(
						"_IgnoreAdsTimeouts",
						Boolean.toString(AdsPreferenceUtil
								.isIgnoreAdsTimeoutsEnabled(activity)));
				mO7adsManager.onResume(activity);
			} else {
				EngineHelper
						.sendMessage("_IgnoreAdsTimeouts",
								Boolean.toString(AdsDebugUiUtils
										.isIgnoreAdsTimeoutsEnabled()));
				if (adsRunning)
					return;

				adManager.onResume();
				adsRunning = true;
			}
			showAds();

			Logger.debug(TAG, "adsResumed");
		}
	}

	/**
	 * Unlike resumeAds it ignores adsEnabled. On the legacy path with no adManager it only asserts
	 * that the activity is paused, throwing IllegalArgumentException otherwise, and returns;
	 * adsRunning makes a second pause a no-op. Banners are hidden last, after the ad manager is
	 * paused.
	 */
	public void pauseAds() {
		Logger.debug(TAG, "pauseAds");

		if (O7AdsManager.USE_O7_ADS_LIBRARY) {
			mO7adsManager.onPause(activity);
		} else {
			if (adManager == null) {
				Preconditions.checkArgument(activityPaused,
						"App has not been paused!");
				return;
			}
			if (!adsRunning)
				return;

			adManager.onPause();
			adsRunning = false;
		}

		Logger.debug(TAG, "adsPaused");
		hideAds();
	}

	/**
	 * Needs both the engine's request and adsEnabled. The legacy path makes the ad layout visible,
	 * shows ads and forces a fresh load on each call, so calling it while banners are already up
	 * still starts a new ad load.
	 */
	protected void showAds() {
		Logger.debug(TAG,
				"adsRunning: %s adsEnabled: %s adsShown: %s engineExpectsBannersVisible: %s",
				adsRunning, adsEnabled, adsShown, engineExpectsBannersVisible);

		if (engineExpectsBannersVisible && adsEnabled) {
			if (O7AdsManager.USE_O7_ADS_LIBRARY) {
				// Library banners are placed in main_banner_view; adsShown is not touched on this
				// path.
				mO7adsManager
						.showBanners(
								activity,
								(FrameLayout) activity
										.findViewById(R.id.main_banner_view));
			} else {
				View v = activity.findViewById(R.id.adLayout);
				if (v != null)
					v.setVisibility(View.VISIBLE);
				adManager.showAds();
				adManager.forceLoadNewAd();
				adsShown = true;
			}
			Logger.debug(TAG, "adsShown");
		}
	}

	protected void hideAds() {
		Logger.debug(TAG, "hideAds");
		hideAds(View.INVISIBLE);
	}

	/**
	 * visibility is the View visibility given to the ad layout, e.g. View.INVISIBLE from hideAds().
	 */
	private void hideAds(int visibility) {
		Logger.debug(TAG, "hideAds");

		if (O7AdsManager.USE_O7_ADS_LIBRARY) {
			mO7adsManager.hideBanners();
		} else {
			if (!adsShown)
				return;

			View v = activity.findViewById(R.id.adLayout);
			if (v != null)
				v.setVisibility(visibility);
			adManager.hideAds();
			adsShown = false;
		}

		Logger.debug(TAG, "adsHidden");
	}

	/**
	 * Runs at most once per instance, because appIdsSetup is set even when the debug setting skips
	 * onAppIdsSetup.
	 */
	private void setupAppIds() {
		if (!appIdsSetup) {
			if (!AdsDebugUiUtils
					.isDisableHardCodedAdIdsEnabled(getAdManagerCallback())) {
				onAppIdsSetup();
			} else {
				Logger.debug(TAG, "Will not init hardcoded AD ids");
			}
			appIdsSetup = true;
		}
	}

	/**
	 * Called at the end of setupAds: onResume only resumes the postitial once adSetupDone is true,
	 * so a resume counted before setup is caught up here when the count is still non-zero.
	 */
	private void postitialOnResume() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (nResumed != 0)
					O7Postitial.onResume(activity);
			}
		});
	}

	private void onResume() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Post-increment: the test sees the old count, so only the first of nested resumes
				// reaches the postitial, and the count is raised even when setup is not done.
				if ((nResumed++ == 0) && adSetupDone) {
					O7Postitial.onResume(activity);
				}
			}
		});
	}

	private void onPause() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Pre-decrement: only the pause that brings the count back to zero pauses the
				// postitial.
				if ((--nResumed == 0) && adSetupDone)
					O7Postitial.onPause(activity);
			}
		});
	}

	/**
	 * Returns at once after the first successful run. Builds the interstitial and postitial with
	 * the shared callback, then marks setup done and catches up the postitial resume.
	 */
	public void setupAds() {
		if (adSetupDone)
			return;

		Logger.debug(TAG, "setupAds");

		setupAdManagerCallback();

		setupAdManager();

		interstitial = new Interstitial(adManagerCallback);

		// The interstitial testing helper exists only when AppConfig.RC is false; otherwise
		// mInterstitialAdsTesting stays null.
		if (!AppConfig.RC) {
			mInterstitialAdsTesting = new InterstitialAdsTesting(activity,
					interstitial);
		}

		O7Postitial.setupCallback(adManagerCallback);
		O7Postitial.init(activity.getApplication());
		O7Postitial.setup(activity);

		adSetupDone = true;

		postitialOnResume();
	}

	/**
	 * Creates AdManager only once but reapplies the legacy wiring on every call, so a later call
	 * picks up the current eventTracker and market grid string; called from the constructor,
	 * setupAds and setupOffersAndVideoClips.
	 */
	private void setupAdManager() {
		if (adManager == null) {
			adManager = new AdManager(adManagerCallback, R.id.activead,
					R.id.inactivead);
		}
		if (!O7AdsManager.USE_O7_ADS_LIBRARY) {
			adManager.setUnityAdManagerCallback(adManagerCallback);
			adManager.setEventTracker(eventTracker);
			adManager.registerAdLabelListener(this);
			adManager.setMarketSpecificGridString(activity.getSettings()
					.getMarketSpecificGridString());
		}
	}

	/**
	 * Runs once. On the library path it only makes sure the callback and AdManager exist; setting
	 * clipsAndOffersSetupDone is what makes onEvent stop queuing events.
	 */
	private void setupOffersAndVideoClips() {
		if (clipsAndOffersSetupDone)
			return;

		Logger.debug(TAG, "setupOffersAndVideoClips");

		setupAdManagerCallback();
		setupAdManager();

		if (!O7AdsManager.USE_O7_ADS_LIBRARY) {
			clipManager.setup();
		}

		clipsAndOffersSetupDone = true;
	}

	/**
	 * Called on every setAdsEnabled. Queued events are replayed after setup, so their handlers see
	 * clipsAndOffersSetupDone and, when enabling, adSetupDone; they are not queued again because
	 * the flag is now true. For example, a resume received before setAdsEnabled(true) now resumes
	 * ads and the postitial. The set is cleared after the loop so each queued event runs once.
	 */
	private void setupAll(final boolean enableAds) {
		Logger.debug(TAG, "enableAds: %s", enableAds);

		setupOffersAndVideoClips();

		if (enableAds) {
			setupAds();
		}

		for (EventPair event : preSetupEvents) {
			onEvent(event.eventId, event.data);
		}
		preSetupEvents.clear();

		if (enableAds) {
			// Reports the banner height to the engine only after ads have been set up.
			onBannerAdExpanded();
		}
	}

	@SuppressWarnings("deprecation")
	private void setupAdManagerCallback() {
		if (adManagerCallback == null) {
			adManagerCallback = new EngineAdManagerCallback(activity, this);
		}
	}

	/**
	 * The library path fetches a rewarded ad. The legacy path skips loading while ClipMonitor
	 * counts a show in progress, so a load cannot replace the clip being shown; the finally only
	 * logs.
	 */
	@EngineCallback
	public void startLoadingVideoClip() {
		Logger.debug(TAG, "startLoadingVideoClip() loadClip");

		if (O7AdsManager.USE_O7_ADS_LIBRARY) {
			mO7adsManager.fetchRewarded(activity);
		} else {
			Logger.debug("==456==", "+ Load clip");
			try {
				if (clipMonitor.isInShowClipCall()) {
					Logger.debug("==456==",
							"  Show clip call in progress, won't load a new one");
					return;
				}

				clipManager.loadClip();
			} finally {
				Logger.debug("==456==", "- Load clip");
			}
		}
	}

	/**
	 * The ClipMonitor count is raised on the calling thread before the UI-thread post, so a load
	 * request arriving in between is already blocked. Every entry is matched by exactly one exit:
	 * the paused early return and the worker thread's finally both call exitShowClipCall.
	 */
	@EngineCallback
	public void startShowingVideoClip() {
		if (O7AdsManager.USE_O7_ADS_LIBRARY) {
			// The library path only logs whether a rewarded ad is ready here; the show is still
			// attempted on the UI thread.
			Logger.error("Libads", "" + mO7adsManager.haveRewarded());
		} else {
			clipMonitor.enterShowClipCall();
		}

		EngineHelper.runOnUiThreadCustom(new Runnable() {
			@Override
			public void run() {
				if (O7AdsManager.USE_O7_ADS_LIBRARY) {
					mO7adsManager.showRewarded(activity);
					Logger.debug(TAG, "startShowingVideoClip()");
				} else {
					if (activityPaused) {
						clipMonitor.exitShowClipCall();
						return;
					}

					// showClip runs on a new background thread, off the UI thread; if it reports
					// that nothing will be shown, the engine gets _NativeDialogCancelled.
					new Thread() {
						@Override
						public void run() {
							Logger.debug(TAG,
									"startShowingVideoClip: showClip");

							try {
								boolean shown = clipManager.showClip();

								Logger.debug(TAG,
										"startShowingVideoClip: showClip will be shown: %s",
										shown);
								if (!shown) {
									Log.d(TAG,
											"startShowingVideoClip  _NativeDialogCancelled");
									EngineHelper.sendMessage(
											"_NativeDialogCancelled", "");
								}
							} finally {
								clipMonitor.exitShowClipCall();
							}
						}
					}.start();
				}
			}
		});
	}

	/**
	 * Forwards to the legacy interstitial, which exists only after setupAds has run.
	 */
	@Deprecated
	@EngineCallback
	public void setInterstitialProvider(String providerName) {
		Logger.debug(TAG, "setInterstitialProvider to: %s", providerName);

		interstitial.setManuallySelectedProvider(providerName);
	}

	@Deprecated
	@EngineCallback
	public String[] getInterstitialProviders() {
		return Interstitial.getAvailableProviders();
	}

	public Interstitial getInterstitial() {
		return interstitial;
	}

	/**
	 * Must run on the UI thread. Ads are paused while adManager rebuilds its providers and resumed
	 * afterwards, which also shows banners again if the engine expects them.
	 */
	protected void setupAdProviders() {
		Util.ensureUiThread();
		pauseAds();
		adManager.setupAdProviders();
		resumeAds();
	}

	/**
	 * Does nothing while ads are disabled; on the legacy path it also needs setupAds to have
	 * created the interstitial.
	 */
	@EngineCallback
	public void fetchInterstitial() {
		if (adsEnabled) {
			Logger.debug(TAG, "startLoadingInterstitial()");
		} else {
			return;
		}

		if (O7AdsManager.USE_O7_ADS_LIBRARY) {
			Log.d(TAG, "TTP fetch Interstitial true");

			mO7adsManager.fetchInterstitial(activity);
		} else {
			if (interstitial != null) {
				interstitial.fetchAd();
			}
		}
	}

	public W3iSessionManager getW3iSessionManager() {
		return w3iSessionManager;
	}

	public AdManager getAdManager() {
		return adManager;
	}

	public int getClipAmount() {
		return clipManager.getClipAmount();
	}

	public boolean canClipOnlyGiveGC() {
		return clipManager.canOnlyGiveGC();
	}

	/**
	 * The work is posted to the UI thread. Both enable flags are set before setupAll so replayed
	 * events see the new value. Disabling still sets up clips and offers and replays queued
	 * events, but it does not set up ads and does not hide or pause anything already running.
	 */
	@EngineCallback
	public void setAdsEnabled(final boolean enable) {
		EngineHelper.runOnUiThreadCustom(new Runnable() {
			@Override
			public void run() {
				Logger.debug(TAG, "setAdsEnabled: %s", enable);
				isGameAdsEnable = enable;
				adsEnabled = enable;
				setupAll(enable);
				if (enable && !O7AdsManager.USE_O7_ADS_LIBRARY) {
					// Legacy provider setup requires the UI thread, which this runnable is already
					// on.
					setupAdProviders();
				}
			}
		});
	}

	public boolean isAdsEnabled() {
		return adsEnabled;
	}

	/**
	 * While ads are disabled the request is dropped rather than stored, so enabling ads later does
	 * not show banners until the engine asks again.
	 */
	@EngineCallback
	public void setBannerAdVisible(final boolean visible) {
		EngineHelper.runOnUiThreadCustom(new Runnable() {
			@Override
			public void run() {
				Logger.debug(TAG, "setBannerAdVisible %s adsEnabled: %s",
						visible, adsEnabled);

				if (adsEnabled) {
					engineExpectsBannersVisible = visible;
					if (visible)
						showAds();
					else
						hideAds();
				}
			}
		});
	}

	/**
	 * Only the library path supports positioning; on the legacy path the call only logs.
	 */
	@EngineCallback
	public void setBannerAdPosition(final int position) {
		EngineHelper.runOnUiThreadCustom(new Runnable() {
			@Override
			public void run() {
				Logger.debug("setBannerAdPosition [position = " + position
						+ "]");
				if (O7AdsManager.USE_O7_ADS_LIBRARY) {
					mO7adsManager.setBannerPosition(position, activity);

				}
			}
		});
	}

	private void onBannerAdExpanded() {

		int height;

		if (O7AdsManager.USE_O7_ADS_LIBRARY) {
			height = mO7adsManager.getBannerHeightInPx(activity);
		} else {
			height = adManager.getAdHeightPX();
		}

		Logger.debug("==730==", "onBannerAdExpanded = " + height);

		EngineHelper.sendMessage("_SetBannerAdHeight", "" + height);
	}

	/**
	 * Serialises the inline banner info to JSON and sends it to the NativeInterface receiver as
	 * _OnNativeAdFetch.
	 */
	private void sendAdInfoToGame(GameAdsInfo adsInfo) {
		String data = adsInfo.toJson().toString();
		EngineHelper.sendMessage("NativeInterface", "_OnNativeAdFetch", data);
	}

	/**
	 * Legacy path only: the reported height is the ad height plus the label height, e.g. a 100 px
	 * ad with a 20 px label sends 120.
	 */
	@Override
	public void adLabelHeightChanged(int adLabelHeight) {
		if (!O7AdsManager.USE_O7_ADS_LIBRARY) {

			int height = adManager.getAdHeightPX() + adLabelHeight;
			Logger.debug("==730==", "adLabelHeightChanged = " + height);

			EngineHelper.sendMessage("_SetBannerAdHeight", "" + height);
		}

	}

	/**
	 * Returns a new callback on each call. setIsLegacyAdsProviderForced and Offers.init run on the
	 * caller's thread and the rest on the UI thread. The library path routes inline banner info to
	 * sendAdInfoToGame before setting up providers; the legacy path sets up providers only while
	 * ads are enabled.
	 */
	public GridManager.AdProvidersCallback getAdProviderCallback() {
		return new GridManager.AdProvidersCallback() {
			@Override
			public void setupAdProviders(String adProviderPriority,
					boolean shouldReset) {
				mO7adsManager.setIsLegacyAdsProviderForced();

				if (!O7AdsManager.USE_O7_ADS_LIBRARY) {
					Offers.init(activity);
				}

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (O7AdsManager.USE_O7_ADS_LIBRARY) {
							mO7adsManager
									.setInlineBannerCallback(new GameAdCallback() {
										@Override
										public void forwardAdsInfo(
												GameAdsInfo adsInfo) {
											sendAdInfoToGame(adsInfo);
										}
									});

							mO7adsManager.setupAdProviders();
						} else {
							if (adsEnabled) {
								EngineAdManager.this.setupAdProviders();
							}
						}
					}
				});
			}

		};
	}

	/**
	 * While the activity is paused the engine is told at once that the dialog was cancelled, so it
	 * does not wait for an ad.
	 */
	@EngineCallback
	public void startShowingInterstitialAd() {
		EngineHelper.runOnUiThreadCustom(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG, "startShowingInterstitial()");
				if (activity != null && activityPaused) {
					Log.d(TAG,
							"startShowingInterstitialAd  _NativeDialogCancelled");
					EngineHelper.sendMessage("_NativeDialogCancelled", "");
					return;
				}
				boolean shown = false;
				// With ads disabled nothing is shown; the engine hears one cancel below.
				if (adsEnabled && O7AdsManager.USE_O7_ADS_LIBRARY) {
					mO7adsManager.showInterstitial(activity);
					Log.e(TAG, "startShowingInterstitial()");
				} else if (adsEnabled) {
					shown = getInterstitial().showAd();
					Log.e(TAG, "startShowingInterstitial(): will be shown: "
							+ shown);
				}
				// On the library path shown stays false and only adsEnabled decides cancellation
				// (a failed library show cancels through O7AdsManager); on the legacy path a failed
				// showAd also cancels.
				if (!adsEnabled
						|| (!O7AdsManager.USE_O7_ADS_LIBRARY && !shown)) {
					Log.d(TAG,
							"startShowingInterstitialAd  adsEnabled  _NativeDialogCancelled");
					EngineHelper.sendMessage("_NativeDialogCancelled", "");
				}

			}
		});
	}

	/**
	 * The native-ad callbacks act only for type NativeAdBanner and only after setAdsEnabled(true);
	 * other types are ignored.
	 */
	@EngineCallback
	public void onNativeAdLoadFail(String id, String type, String msg) {
		if (isGameAdsEnable && "NativeAdBanner".equals(type)) {
			mO7adsManager.inlineBannerShowFailed(id, msg);
		}
	}

	@EngineCallback
	public void startFetchingNativeAd(String id, String type) {
		if (isGameAdsEnable && "NativeAdBanner".equals(type)) {
			mO7adsManager.startFetchInlineBanner(id);
		}
	}

	@EngineCallback
	public void onNativeAdShow(String id, String type) {
		if (isGameAdsEnable && "NativeAdBanner".equals(type)) {
			mO7adsManager.inlineBannerShow(id);
		}
	}

	@EngineCallback
	public void onNativeAdClick(String id, String type) {
		if (isGameAdsEnable && "NativeAdBanner".equals(type)) {
			mO7adsManager.inlineBannerClicked(id);
		}
	}

	/**
	 * A hide with message close and one with message disappear map to different library calls; any
	 * other message is ignored.
	 */
	@EngineCallback
	public void onNativeAdHide(String id, String type, String msg) {
		if (isGameAdsEnable) {
			if ("NativeAdBanner".equals(type) && "close".equals(msg)) {
				mO7adsManager.inlineBannerClosed(id);
			} else if ("NativeAdBanner".equals(type)
					&& "disappear".equals(msg)) {
				mO7adsManager.inlineBannerDisappeared(id);
			}
		}
	}

	/**
	 * Event 0 marks the activity resumed and, once clips and offers are set up, resumes each
	 * component that exists; before that it is queued. Debug buttons are checked on every 0 event,
	 * queued or not.
	 */
	@Override
	public void onEvent(int eventId, Object eventData) {
		switch (eventId) {
		case 0:
			activityPaused = false;

			if (clipsAndOffersSetupDone) {
				if (adSetupDone) {
					resumeAds();
					if (!O7AdsManager.USE_O7_ADS_LIBRARY) {
						getInterstitial().onResume(activity);
					}
				}
				if (!O7AdsManager.USE_O7_ADS_LIBRARY) {
					w3iSessionManager.onResume();
					clipManager.onResume();
					Offers.onResume();
				}
				onResume();
			} else {
				preSetupEvents.add(new EventPair(eventId, eventData));
			}

			showDebugBtns();
			break;
		// Event -2 is never queued: it marks the activity paused and pauses only the parts already
		// set up, hiding the premium ad together with the banners.
		case -2:
			activityPaused = true;

			if (adSetupDone) {
				pauseAds();
				if (!O7AdsManager.USE_O7_ADS_LIBRARY) {
					getInterstitial().onPause(activity);
					getInterstitial().hideAd();
				}
				hidePremium();
			}

			if (clipsAndOffersSetupDone && !O7AdsManager.USE_O7_ADS_LIBRARY) {
				w3iSessionManager.onPause();
				clipManager.onPause();
			}

			onPause();
			break;
		// Event -6 only destroys the legacy interstitial once ads are set up.
		case -6:
			if (adSetupDone && !O7AdsManager.USE_O7_ADS_LIBRARY) {
				getInterstitial().onDestroy(activity);
			}
			break;
		// Event -3 is queued before setup just like event 0, whereas event -4 is simply skipped
		// until then.
		case -3:
			if (clipsAndOffersSetupDone) {
				if (adSetupDone && !O7AdsManager.USE_O7_ADS_LIBRARY) {
					getInterstitial().onStart(activity);
				}
			} else {
				preSetupEvents.add(new EventPair(eventId, eventData));
			}
			break;
		case -4:
			if (adSetupDone && !O7AdsManager.USE_O7_ADS_LIBRARY) {
				getInterstitial().onStop(activity);
			}
			break;
		}
	}

	/**
	 * No-op while ads are disabled or, on the legacy path, before setNewsManager creates premium.
	 * This object is the load listener, so adLoaded reports the result back to the engine.
	 */
	private void loadPremium() {
		if (adsEnabled) {
			if (O7AdsManager.USE_O7_ADS_LIBRARY) {
				mO7adsManager.fetchPremium(this);
			} else {
				if (premium != null) {
					premium.loadAd(this);
				}
			}
		}
	}

	public boolean showPremium(String adPlacementType) {
		return showPremium(adPlacementType, null);
	}

	/**
	 * The library path does not take the lock. The legacy path holds premiumAdLock across the null
	 * check and showAd, and returns false when ads are disabled or premium is missing. With the
	 * library on but ads disabled, control falls into the legacy branch, which also returns false.
	 */
	private boolean showPremium(String adPlacementType, Premium.Listener callback) {
		boolean willBeShown = false;
		if (O7AdsManager.USE_O7_ADS_LIBRARY && adsEnabled) {
			willBeShown = mO7adsManager.showPremium(adPlacementType, callback);
			return willBeShown;
		} else {
			premiumAdLock.lock();
			try {
				if (adsEnabled) {
					if (premium == null) {
						return willBeShown;
					}

					willBeShown = premium.showAd(adPlacementType, callback);

					return willBeShown;
				}
			} finally {
				premiumAdLock.unlock();
			}
		}
		return willBeShown;
	}

	/**
	 * Mirrors showPremium: library path without the lock, legacy path under premiumAdLock, and
	 * nothing happens when ads are disabled or premium is missing.
	 */
	private void hidePremium() {
		if (O7AdsManager.USE_O7_ADS_LIBRARY && adsEnabled) {
			mO7adsManager.hidePremium(true);
		} else {
			premiumAdLock.lock();
			try {
				if (adsEnabled) {
					if (premium == null) {
						return;
					}

					premium.hideAd();
				}
			} finally {
				premiumAdLock.unlock();
			}
		}
	}

	@EngineCallback
	public void setReadyToShowFloaterAd(boolean readyToShowFloaterAd) {

	}

	/**
	 * The engine passes a disabled flag while the libraries and the age gate take an enabled flag,
	 * hence the negation; the age gate is updated on both paths.
	 */
	@EngineCallback
	public void setAdTrackingDisabled(boolean adTrackingDisabled) {
		Logger.debug(TAG, "setAdtrackingStatus:setAdTrackingDisabled = "
				+ adTrackingDisabled);
		if (O7AdsManager.USE_O7_ADS_LIBRARY) {
			mO7adsManager.setAdTrackingEnabledStatus(!adTrackingDisabled);
		} else {
			if (adManager != null) {
				AdManager.setAdTrackingDisabled(adTrackingDisabled);
			}
		}

		AgeGateInfo.setAdTrackingEnabledStatus(!adTrackingDisabled,
				activity.getApplicationContext());
	}

	public EngineAdManagerCallback getAdManagerCallback() {
		return adManagerCallback;
	}

	public void setupClips() {
		if (clipsAndOffersSetupDone && !O7AdsManager.USE_O7_ADS_LIBRARY) {
			clipManager.setup();
		}
	}

	public void setEventTracker(EventTracker eventTracker) {
		this.eventTracker = eventTracker;
		if (adManager != null) {
			adManager.setEventTracker(eventTracker);
		}
	}

	/**
	 * The library path initialises premiums there. The legacy path creates at most one Premium
	 * under the lock and registers this object for its floater, shown, hidden and load-failed
	 * callbacks.
	 */
	public void setNewsManager() {
		if (O7AdsManager.USE_O7_ADS_LIBRARY && mO7adsManager != null) {
			mO7adsManager.initPremiums(this);
		} else
			try {
				premiumAdLock.lock();
				if (premium == null) {
					premium = new Premium();
					premium.setFloaterListener(this);
					premium.setAdShownCallback(this);
					premium.setAdHiddenCallback(this);
					premium.setLoadFailedCallback(this);
				}

			} finally {
				premiumAdLock.unlock();
			}
	}

	public void resetPostitialRetrieved() {
		nPostitialRetrieved = 0;
	}

	public void incPostitialRetrieved() {
		++nPostitialRetrieved;
	}

	/**
	 * True once at least one postitial has been counted since the last reset.
	 */
	@EngineCallback
	public boolean isPostitialReady() {
		boolean postitialReady = nPostitialRetrieved > 0;
		Logger.debug("==330==", "isPostitialReady: " + postitialReady);
		return postitialReady;
	}

	/**
	 * Returns false only when the callback declines a custom-ad quit and the postitial is not in
	 * Android-compliant mode. In compliant mode the home-screen intent is posted to the UI thread
	 * and true is returned at once.
	 */
	@SuppressWarnings("deprecation")
	@EngineCallback
	public boolean quitWithPostitial() {
		boolean beAndroidCompliant = true;
		if (!adManagerCallback.quitWithCustomAd()) {
			Logger.debug("==800==", "beAndroidCompliant = "
					+ O7Postitial.beAndroidCompliant);

			// Send the user to the home screen instead of quitting the app
			if (O7Postitial.beAndroidCompliant) {
				EngineHelper.runOnUiThreadCustom(new Runnable() {
					@Override
					public void run() {
						activity.startActivity(new Intent(Intent.ACTION_MAIN)
								.addCategory(Intent.CATEGORY_HOME));
					}
				});
			} else {
				beAndroidCompliant = false;
			}
		}

		return beAndroidCompliant;
	}

	/**
	 * Only in debug mode: the three buttons run an interstitial fetch and show, open settings and
	 * log StateHistory from the player prefs, and run a clip load and show.
	 */
	private void showDebugBtns() {
		if (!getAdManagerCallback().isInDebugMode()) {
			Logger.debug(TAG,
					"[showDebugBtns]: returning, not in debug mode");
			return;
		}

		Logger.debug(TAG,
				"[showDebugBtns]: showing Debug bts, as debug mode is on");

		View.OnClickListener onInterstitialBtnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchInterstitial();
				startShowingInterstitialAd();
			}
		};

		View.OnClickListener onSettingsBtnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showSettingsActivity();
				String result = activity.getSharedPreferences(
						activity.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE)
						.getString("StateHistory", "noData");
				Logger.debug("stateHistory", result);
			}
		};

		View.OnClickListener onVideoBtnCLickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadingVideoClip();
				startShowingVideoClip();
			}
		};

		AdsDebugUiUtils.showDebugBtns(onInterstitialBtnClickListener,
				onSettingsBtnClickListener, onVideoBtnCLickListener,
				getAdManagerCallback());
	}

	/**
	 * Maps the int code to AdType and stores the chosen provider in AutomaticTesting; unknown
	 * codes are logged and ignored.
	 */
	@EngineCallback
	public void setAdProvider(final int adType, final String adProvider) {
		AdType type = AdType.getTypeFromInt(adType);
		Logger.debug(TAG, "setAdProvider: adType = " + adType + ", type = "
				+ type + ", provider = " + adProvider);

		if (type == null) {
			Logger.error(TAG, "No ad type found for adType = " + adType);
			return;
		}

		switch (type) {
		case banner:
			AutomaticTesting.setSelectedBannerProvider(adProvider);
			break;
		case interstitial:
			AutomaticTesting.setSelectedInterstitialProvider(adProvider);
			break;
		case video:
			AutomaticTesting.setSelectedVideoProvider(adProvider);
			break;
		default:
			Logger.error(TAG, "No ad type found for adType = " + adType);
		}
	}

	/**
	 * Returns a JSON object whose adProviders key holds the provider names for the type, e.g. code
	 * 1 lists Interstitial.getAvailableProviders(); returns null for an unknown code or when
	 * building the JSON fails.
	 */
	@EngineCallback
	public String getAdProviders(final int adType) {
		AdType type = AdType.getTypeFromInt(adType);
		Logger.debug(TAG, "getAdProviders: adType = " + adType + ", type = "
				+ type);

		if (type == null) {
			Logger.error(TAG, "No ad type found for adType = " + adType);
			return null;
		}

		String[] adProviders = null;

		switch (type) {
		case banner:
			adProviders = AdManager.availableProviders;
			break;
		case interstitial:
			adProviders = Interstitial.getAvailableProviders();
			break;
		case video:
			adProviders = ClipManager.getAvailableProviders();
			break;
		default:
			Logger.error(TAG, "No ad type found for adType = " + adType);
			return null;
		}

		String json = null;
		try {
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			for (String provider : adProviders) {
				jsonArray.put(provider);
			}
			jsonObject.put("adProviders", jsonArray);
			json = jsonObject.toString();
			Logger.info(TAG, "getAdProviders: json = " + json);
		} catch (JSONException e) {
			Logger.error(TAG, "getAdProviders: couldn't generate JSON: "
					+ e.getMessage());
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Sends _AdShown with a JSON object holding adType and provider, e.g. code 1 and provider X
	 * give adType 1 and provider X; a JSON error is only logged.
	 */
	@EngineCallback
	public void adShown(final int adType, final String provider) {
		Logger.debug(TAG, "adShown: adType = " + adType + ", name = " + provider);

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("adType", adType);
			jsonObject.put("provider", provider);
			String json = jsonObject.toString();
			Logger.info(TAG, "adShown: json = " + json);
			EngineHelper.sendMessage("_AdShown", jsonObject.toString());
		} catch (JSONException e) {
			Logger.error(TAG, "adShown: couldn't generate JSON: "
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Numeric codes shared with the engine: 0 banner, 1 interstitial, 2 video; getTypeFromInt
	 * scans the values and returns null for any other code.
	 */
	public enum AdType {
		banner(0), interstitial(1), video(2);

		private int adType;

		AdType(int adType) {
			this.adType = adType;
		}

		public int getAdType() {
			return adType;
		}

		public static AdType getTypeFromInt(int adType) {
			for (AdType type : AdType.values()) {
				if (type.adType == adType)
					return type;
			}
			return null;
		}
	}

	/**
	 * Floater calls are the engine's names for the premium ad; showFloater always uses one fixed
	 * placement string.
	 */
	@EngineCallback
	public void loadFloater() {
		Logger.debug("==1190==", "loadFloater");
		loadPremium();
	}

	@EngineCallback
	public void showFloater() {
		Logger.debug("==1190==", "showFloater");
		showPremium("o7_ad_pos_idle_anims");
	}

	@EngineCallback
	public void hideFloater() {
		Logger.debug("==1190==", "hideFloater");
		hidePremium();
	}

	/**
	 * Each premium callback becomes one engine message; premiumAdShown also forwards the placement
	 * the ad was shown for.
	 */
	@Override
	public void adLoaded() {
		Logger.debug("==1190==", "adLoaded");
		EngineHelper.sendMessage("_FloaterLoaded", "");

	}

	@Override
	public void premiumAdShown(String placement) {
		Logger.debug("==1190==", "premiumAdShown");
		Logger.debug("==1190==", "placement = " + placement);

		EngineHelper.sendMessage("_FloaterShown", placement);

	}

	@Override
	public void premiumAdHidden() {
		Logger.debug("==1190==", "premiumAdHidden");

		EngineHelper.sendMessage("_FloaterClosed", "");
	}

	@Override
	public void premiumLoadFailed() {
		Logger.debug("==1190==", "premiumLoadFailed");

		EngineHelper.sendMessage("_FloaterLoadFailed", "");
	}

	@Override
	public void floaterShown() {
		Logger.debug("==850==", "floaterShown");
	}

	@Override
	public void floaterHidden() {
		Logger.debug("==850==", "floaterHidden");
	}

	/**
	 * Native ad events go to the activity's Bee7 publisher when it returns one, and are otherwise
	 * dropped.
	 */
	public void nativeAdLoaded(String adapterName) {
		if ((activity.getBee7Publisher() != null)) {
			activity.getBee7Publisher().nativeAdLoaded(adapterName);
		}

	}

	public void nativeAdLoadFail() {
		if (activity.getBee7Publisher() != null) {
			activity.getBee7Publisher().nativeAdLoadFail();
		}

	}

	public void nativeAdClosed() {
		if (activity.getBee7Publisher() != null) {
			activity.getBee7Publisher().nativeAdClosed();
		}
	}

	/**
	 * Native ad calls go straight to the library manager on both paths; the queries return false
	 * when it is absent.
	 */
	public void fetchNativeAd(Activity a) {
		if (mO7adsManager != null) {
			mO7adsManager.fetchNativeAd(a);
		}
	}

	public boolean isNativeAdLoaded() {
		return (mO7adsManager != null) ? mO7adsManager.isNativeAdLoaded()
				: false;
	}

	public boolean showNativeAd(Activity a, Map<String, View> adViews,
			Map<String, Object> params) {
		return (mO7adsManager != null) ? mO7adsManager.showNativeAd(a,
				adViews, params) : false;
	}

	public void closeNativeAd() {
		if (mO7adsManager != null) {
			mO7adsManager.closeNativeAd();
		}
	}

	public boolean haveInterstitial() {
		return (mO7adsManager != null) ? mO7adsManager.haveInterstitial()
				: false;
	}

	/**
	 * Every method is synchronized, so the count stays consistent between the engine's calling
	 * thread, the UI thread and the clip thread.
	 */
	private static class ClipMonitor {

		private int nClipShown;

		private synchronized void enterShowClipCall() {
			++nClipShown;
			Logger.debug("==456==", "+ nClipShown = %s", nClipShown);
		}

		private synchronized void exitShowClipCall() {
			--nClipShown;
			Logger.debug("==456==", "- nClipShown = %s", nClipShown);
		}

		private synchronized boolean isInShowClipCall() {
			Logger.debug("==456==", "  nClipShown > 0 ? %s", (nClipShown > 0));
			return nClipShown > 0;
		}
	}
}
