/*
 * Bridges the game engine and Android for the main game activity. Lifecycle callbacks drive a
 * pause and resume state machine and fire numbered events on the shared EventBus. The
 * @EngineCallback methods take calls from the engine, and the static sendMessage family carries
 * answers back to it. Outgoing messages travel through runOnUiThreadCustom, which passes them
 * through a single-thread executor and then onto the main looper. They are queued in
 * queuedEngineMessages while enginePaused is true and are drained in order by AfterUnityResume.
 * After the first resume, a five-step under-splash initialization runs once to set up BigQuery,
 * offers, push, the soft view handler and grid callbacks, and it ends in underSplashAndResume.
 */
package com.ixtenix.engine;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.IQzone.postitial.Postitial;
import com.IQzone.postitial.launcher.AdLoadedListener;
import com.IQzone.postitial.launcher.OnAdImpressionListener;
import com.IQzone.postitial.launcher.OnAdRequestedListener;
import com.IQzone.postitial.launcher.OnAdRetrievedListener;
import com.IQzone.postitial.launcher.OnAdSuitableListener;
import com.IQzone.postitial.launcher.OnAdTimeoutListener;
import com.IQzone.postitial.launcher.OnAppDoneListener;
import com.android.debug.hv.HierarchyTreeChangeListener;
import com.android.debug.hv.ViewServer;
import com.appsflyer.AppsFlyerLib;
import com.bee7.gamewall.interfaces.Bee7GameWallViewsInterface;
import com.bee7.gamewall.interfaces.GamewallHeaderCallbackInterface;
import com.bee7.gamewall.views.CustomGameWallHeader;
import com.ixtenix.ads.events.DefaultEventLogger;
import com.ixtenix.bridge.EngineActivity;
import com.ixtenix.engine.activity.Preferences;
import com.ixtenix.engine.ads.EngineAdManager;
import com.ixtenix.engine.audio.recording.EngineAudioManager;
import com.ixtenix.engine.bee7.Bee7Advertiser;
import com.ixtenix.engine.bee7.Bee7Publisher;
import com.ixtenix.engine.promo.PromoNewsManager;
import com.ixtenix.engine.purchases.PurchaseManagerWrapper;
import com.ixtenix.engine.reminder.LocalReminder;
import com.ixtenix.engine.social.Facebook;
import com.ixtenix.engine.social.Vkontakte;
import com.ixtenix.engine.splash.SplashView;
import com.ixtenix.engine.splash.UnderSplashInitializer;
import com.ixtenix.engine.store.settings.BaseStoreSettings;
import com.ixtenix.engine.tracker.AppsFlyerTracker;
import com.ixtenix.engine.tracker.TrackerManager;
import com.ixtenix.engine.ui.O7PermissionDialog;
import com.ixtenix.engine.ui.O7PermissionExplanationDialog;
import com.ixtenix.funnetworks.AppConfig;
import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.agegate.AgeGateInfo;
import com.ixtenix.funnetworks.agegate.AgeGateState;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;
import com.ixtenix.funnetworks.backup.TalkingBackupAgent;
import com.ixtenix.funnetworks.consent.ConsentFromSceneType;
import com.ixtenix.funnetworks.consent.ConsentProvider;
import com.ixtenix.funnetworks.consent.ConsentTool;
import com.ixtenix.funnetworks.exceptions.EngineException;
import com.ixtenix.funnetworks.grid.GridManager;
import com.ixtenix.funnetworks.push.BQEventQueue;
import com.ixtenix.funnetworks.push.PushHandler;
import com.ixtenix.funnetworks.push.PushNotifications;
import com.ixtenix.funnetworks.push.PushRegistrationObserver;
import com.ixtenix.funnetworks.tracker.EventTrackerProvider;
import com.ixtenix.funnetworks.ui.NotchHelper;
import com.ixtenix.funnetworks.ui.videogallery.VideoGallery;
import com.ixtenix.funnetworks.ui.videogallery.VideoGalleryCallback;
import com.ixtenix.funnetworks.util.ActionUtils;
import com.ixtenix.funnetworks.util.CountryManager;
import com.ixtenix.funnetworks.util.HandlerFactory;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.repackaged.com.google.gson.Gson;
import com.ixtenix.repackaged.com.google.gson.JsonObject;
import com.ixtenix.repackaged.com.google.gson.reflect.TypeToken;
import com.ixtenix.talkingfriends.ad.postitial.O7Postitial;
import com.ixtenix.talkingfriends.billing.PurchaseStateChangeData;
import com.ixtenix.talkingfriends.china.JinkeUserCenter;
import com.ixtenix.talkingfriends.event.ActivityResult;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;
import com.ixtenix.talkingfriends.gui.view.nonwardrobe.OffersViewHelper;
import com.ixtenix.talkingfriends.offers.Offers;
import com.ixtenix.talkingfriends.offers.OffersCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.codehaus.jackson.map.annotate.JsonFilter;
import org.codehaus.jackson.map.ser.FilterProvider;
import org.codehaus.jackson.map.ser.impl.SimpleBeanPropertyFilter;
import org.codehaus.jackson.map.ser.impl.SimpleFilterProvider;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.Assert;

/**
 * This class contains the basic Engine wrapper methods.
 */
public abstract class EngineHelper extends EngineActivity
        implements
        ActivityCompat.OnRequestPermissionsResultCallback,
        OffersViewHelper.NonWardrobeOffersCallback,
        OffersCallback,
        EventTrackerProvider,
        EventListener {
    /**
     * Intent extra keys read by getOverriddenLanguage, getTestMode and getTestData, and only in
     * builds where AppConfig.RC is false.
     */
    private static final String APPIUM_KEY_LANGUAGE = "language";
    private static final String APPIUM_KEY_TEST_MODE = "testMode";
    private static final String APPIUM_KEY_TEST_DATA = "testData";
    private static final String APPIUM_KEY_TEST_FILE = "testFile";

    /**
     * Static configuration strings read during onCreate, for example the Bee7 keys, the VKontakte
     * ids and DEV_EMAIL, so they must be assigned before the activity is created.
     */
    public static String APP_NAME_COMPACT;
    public static String BEE7_PUBLISHER_API_KEY;
    public static String BEE7_ADVERTISER_API_KEY;
    public static String BEE7_SCHEME;
    public static String VKONTAKTE_APP_ID;
    public static String VKONTAKTE_GROUP_ID;
    public static String DEV_EMAIL;
    public static String PROMO_LIBRARY_VERSION;
    /**
     * Request codes matched in onActivityResult and onRequestPermissionsResult;
     * REQUEST_CODE_SEND_EMAIL leads to onEmailSent, which tells the engine "SENT".
     */
    public static final int REQUEST_CODE_SEND_EMAIL = 9;
    public static final int REQUEST_CODE_PERMISSION = 1944;
    public static final int REQUEST_CODE_STORAGE_PERMISSION = 1945;

    private static final String TAG = EngineHelper.class.getSimpleName();

    /**
     * Set to true again in onPause and cleared only in AfterUnityResume's UI task; while it is
     * true, sendMessage queues messages instead of delivering them.
     */
    protected static boolean enginePaused = true; // start as paused -- Unity sends the cmd when ready
    /**
     * Both flags are one-shot: the next resume() or pause() call consumes the flag and returns
     * without doing anything, and onCreate resets both to false.
     */
    public static boolean skipResumeOnce = false;   // used when showing a dialog that should not trigger resuming of engine
    public static boolean skipPauseOnce = false;   // used when showing a dialog that should not trigger pausing of engine

    /**
     * Holds messages posted while the engine is paused, sorted by ascending order so
     * AfterUnityResume can deliver the lowest first; two wrappers with equal order compare as
     * equal, so TreeSet.add keeps only the first of them.
     */
    public static TreeSet<EngineMessageWrapper> queuedEngineMessages = new TreeSet<>(new Comparator<EngineMessageWrapper>() {
        @Override
        public int compare(EngineMessageWrapper c1, EngineMessageWrapper c2) {
            // Returns negative, zero or positive by subtraction, for example orders 3 and 7 give
            // -4, so 3 sorts first.
            return c1.order - c2.order;
        }
    });

    /**
     * Receiver object names on the engine side; sendMessage(method, message), sendMessageFB and
     * sendMessageVK each fix one of them.
     */
    public static final String NATIVE_INTERFACE = "NativeInterface";
    public static final String FB_INTERFACE = "FacebookInterface";
    public static final String VK_INTERFACE = "VKontakteInterface";

    // Global during run variables
    public static Handler UIHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds a single worker thread, so runOnUiThreadCustom posts tasks to the UI handler in the
     * order they were submitted, whichever thread submitted them.
     */
    private static ExecutorService executorService = Executors.newSingleThreadExecutor();

    // Managers
    protected GridManager gridManager;
    private EngineAdManager adManager;
    private EngineAudioManager audioManager;
    private PurchaseManagerWrapper purchaseManagerWrapper;
    private EngineGameCenter gameCenter;
    private PromoNewsManager promoNewsManger;
    private PushNotifications push;
    private Facebook facebook;
    private Vkontakte vkontakte;
    private TrackerManager trackerManager;
    private VideoGallery videoGallery;
    private BigQueryTracker bqTracker;
    private SoftViewHandler softViewHandler;
    protected DefaultEventLogger eventTracker;
    protected Bee7Publisher bee7Publisher;
    protected Bee7Advertiser bee7Advertiser;
    protected SplashView splashView;
    protected BaseStoreSettings settings;
    private UnderSplashInitializer underSplashInitializer;
    /**
     * Built only once in underSplashInit and handed to the initializer each time initialization is
     * started or resumed.
     */
    private LinkedList<UnderSplashInitializer.InitializationStep> initSteps;

    /**
     * Read once in onCreate; when it is false, audioManager stays null and getAudioManager returns
     * null.
     */
    protected boolean wantAudioManager = true;

    /**
     * Set to true at the end of underSplashAndResume. It is volatile because the initialization
     * tasks read it on the UI thread after hopping through the executor.
     */
    private volatile boolean initializationExecuted = false;

    /**
     * Set to false in onResume and true in onPause; the initialization and queue-draining tasks
     * check it so that they do nothing while the activity is in the background.
     */
    protected volatile boolean paused;

    /// true if app is paused, false if running in foreground
    public boolean isPaused() {
        return paused;
    }

    /**
     * Pauses the engine when the video gallery opens and resumes it when the gallery closes,
     * posting to the main thread because pause() and resume() call Util.ensureUiThread.
     */
    private VideoGalleryCallback videoGalleryCallback = new VideoGalleryCallback() {
        @Override
        public void onVideoGalleryStart() {
            Util.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    pause();
                }
            });
        }

        @Override
        public void onVideoGalleryFinish() {
            Util.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    resume();
                }
            });
        }
    };

    /**
     * Wires up every manager in a fixed order: logging and the crash handler first, then the grid,
     * audio, the superclass, BigQuery, event logging, network settings, purchases, Bee7, social
     * SDKs, ads, tracking and the EventBus listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // disable logging in release candidate builds
        if (AppConfig.RC) {
            Logger.disableLogging();
        }

        JinkeUserCenter.Init(this);
        Logger.debug("");

        if (!AppConfig.RC) {
            setDevelServerEnabled(true);
        }

        // Records the UI thread for Util before any helper that might check it runs.
        Util.mainThread = Thread.currentThread();

        EngineApplication.nativeActivity = this;

        EngineApplication.getTopExceptionHandler().setPredefinedMail(DEV_EMAIL);
        EngineApplication.getTopExceptionHandler().checkAndShowStackTrace(this);

        // Created before super.onCreate so that it already exists by the time the superclass's
        // setup runs.
        gridManager = new GridManager(getActivity(), 0, EngineApplication.startupTime);
        skipResumeOnce = false;
        skipPauseOnce = false;
        // The audio manager is also created before super.onCreate; getAudioManager returns
        // whatever is set here.
        if (wantAudioManager) {
            this.audioManager = new EngineAudioManager(this);
        }
        // When super.onCreate or BigQuery setup throws, the reinstall screen is shown, but
        // onCreate still runs the rest of its setup below.
        try {
            super.onCreate(savedInstanceState);
            try {
                // Accessing external files dir may throw on some devices
                File externalDir = getExternalFilesDir(null);
                if (externalDir != null) {
                    externalDir.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!AppConfig.RC) {
                ViewServer.get(this).addWindow(this);
                Logger.toggleWritableLogger(EngineHelper.this, true);
            }
            bqTracker = new BigQueryTracker(this);
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
            // showReinstallDialog starts Preferences with an "error" extra and calls finish on
            // this activity.
            showReinstallDialog(this);
        }

        // Receives getBqTracker(), which is still null if the try block above failed before
        // bqTracker was assigned.
        eventTracker = new DefaultEventLogger(this, getBqTracker());
        eventTracker.setLogPurchaseReceipt(false);
        eventTracker.checkAndLogRestoreEvent();

        GridManager.setBigQueryTracker(getBqTracker());

        // Detaches the window's surface callback and asks for an RGBX_8888 pixel format for the
        // engine's rendering surface.
        getWindow().takeSurface(null);
        getWindow().setFormat(PixelFormat.RGBX_8888);

        // Reads the devel-server switch from the "prefs" file; it defaults to false when no value
        // has been stored.
        boolean useDevelServer = getSharedPreferences(
                "prefs", MODE_PRIVATE).getBoolean(
                "useDevServer", false);

        FunNetworks.setUseDevelServerFlag(useDevelServer);

        FunNetworks.setPackageName(getPackageName());

        FunNetworks.setUserAgent(Util.getUserAgent(this,
                EngineHelper.APP_NAME_COMPACT, ""));

        Logger.verbose("==UID== onCreate");

        FunNetworks.loadUid(this);

        FunNetworks.setVersion(Util.getVersionName(this));
        // The grid prefix is the devel or production base chosen by AppConfig.DEVEL, followed by
        // the store's market string; getPlatform later returns the part after the last "/".
        FunNetworks.setGridURLPrefix((AppConfig.DEVEL ? FunNetworks.GRID_URL_PREFIX_V2_DEVEL : FunNetworks.GRID_URL_PREFIX_V2)
                + (getSettings().getMarketSpecificGridString()));
        FunNetworks.setPingURLPrefix("https://apps.game-studio.example/rest/talkingFriends/v1/ping");
        FunNetworks.setSendCpuInfo(true);
        FunNetworks.setPlv(EngineHelper.PROMO_LIBRARY_VERSION);

        this.purchaseManagerWrapper = new PurchaseManagerWrapper(this);

        // Passes the market string with every "-" removed, so "-meizu" becomes "meizu".
        bee7Publisher = new Bee7Publisher(this, BEE7_PUBLISHER_API_KEY, BEE7_SCHEME,
                getSettings().getMarketSpecificGridString().replace("-", ""));
        bee7Publisher.setImmersiveMode(true);
        Logger.debug("Debug Bee7Gamewall Bee7Publisher init");

        bee7Publisher.setBee7GameWallViewsInterface(new Bee7GameWallViewsInterface() {
            @Override
            public View provideHeaderView(GamewallHeaderCallbackInterface callback) {
                return getGameWallHeaderImpl(callback);
            }
        });

        bee7Advertiser = new Bee7Advertiser(this, BEE7_ADVERTISER_API_KEY, AppConfig.DEVEL);

        gameCenter = getEngineGameCenterImpl();
        facebook = new Facebook(this);
        vkontakte = new Vkontakte(this, VKONTAKTE_APP_ID, VKONTAKTE_GROUP_ID);

        this.adManager = getEngineAdManagerImpl();
        adManager.setEventTracker(eventTracker);
        new InAppPushNotificationBlocker(this, true);
        promoNewsManger = new PromoNewsManager(this);
        // Passes savedInstanceState to listeners; onSaveInstanceState fires event 1 with the
        // bundle that will be saved.
        EventBus.getInstance().fireEvent(-5, savedInstanceState);

        displayDeviceCaps();
        printVersionCode();
        enableImmersiveMode();

        // Immersive mode is re-applied on every system UI visibility change, so that bars revealed
        // by the user are hidden again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                enableImmersiveMode();
            }
        });

        // Re-applies the current analytics setting; because the value is unchanged, this call only
        // logs.
        setAnalyticsCollectionEnabled(isAnalyticsCollectionEnabled());

        trackerManager = new AppsFlyerTracker(this);
        // Tracking starts right away only when the age gate has been passed or failed; in the
        // other states it waits for event -1200 in onEvent.
        switch (AgeGateInfo.getAgeGateState(this)) {
            case AGE_GATE_PASSED:
            case AGE_GATE_FAILED:
                HandlerFactory.createHandler(getClass()).post(new Runnable() {
                    @Override
                    public void run() {
                        trackerManager.startTracking();
                    }
                });
                break;
        }

        // Each Postitial.initialize call registers one listener, and every listener only logs its
        // callback.
        Postitial.initialize(getApplication()).addOnAdLoadedListener(new AdLoadedListener() {
            @Override
            public void onAdLoaded() {
                Logger.debug("==postitial==", "onAdLoaded");
            }
        });
        Postitial.initialize(getApplication()).addOnAdImpressionListener(new OnAdImpressionListener() {
            @Override
            public void onImpression() {
                Logger.debug("==postitial==", "onImpression");
            }
        });
        Postitial.initialize(getApplication()).addOnAdRequestedListener(new OnAdRequestedListener() {
            @Override
            public void onRequested() {
                Logger.debug("==postitial==", "onRequested");
            }
        });
        Postitial.initialize(getApplication()).addOnAdRetrievedListener(new OnAdRetrievedListener() {
            @Override
            public void onRetrieved() {
                Logger.debug("==postitial==", "onRetrieved");
            }
        });
        Postitial.initialize(getApplication()).addOnAdSuitableListener(new OnAdSuitableListener() {
            @Override
            public void onSuitable() {
                Logger.debug("==postitial==", "onSuitable");
            }
        });
        Postitial.initialize(getApplication()).addOnAdTimeoutListener(new OnAdTimeoutListener() {
            @Override
            public void onTimeout() {
                Logger.debug("==postitial==", "onTimeout");
            }
        });
        Postitial.initialize(getApplication()).addOnAppDoneListener(new OnAppDoneListener() {
            @Override
            public void onAppDone() {
                Logger.debug("==postitial==", "onAppDone");
            }
        });
        // The ids registered here are handled in onEvent; -1300 is registered twice.
        EventBus.getInstance().addListener(-1200, this);
        EventBus.getInstance().addListener(-902, this);
        EventBus.getInstance().addListener(-1300, this);
        EventBus.getInstance().addListener(-1300, this);
        EventBus.getInstance().addListener(-202, this);

        // Video Gallery common onCreate init
        videoGallery = new VideoGallery(getActivity(), bqTracker, EventBus.getInstance());
    }

    /**
     * Marks the activity as running, starts a dev session, notifies Postitial and promo news, and
     * fires event -1. It then either starts first-time initialization or, if that has already
     * finished, repeats the grid and intent handling before resuming the engine.
     */
    @Override
    protected void onResume() {
        Logger.debug("");

        super.onResume();

        paused = false;

        eventTracker.startSessionDevel(bqTracker);

        Postitial.initialize(this).onResumed(this);

        if (promoNewsManger != null) {
            promoNewsManger.onAppResume();
        }

        EventBus.getInstance().fireEvent(-1);

        Logger.debug("");
        // Returns true only after initialization has finished; on the first resume it returns
        // false and schedules underSplashInit, whose grid step calls underSplashAndResume itself.
        boolean underSplashInitializationFinished = startInitialization();
        if (underSplashInitializationFinished) {
            underSplashAndResume();
        }

        enableImmersiveMode();
        // Runs after the initialization check, so the ads and engine resume even while the
        // under-splash steps are still queued.
        resume();
    }

    /**
     * Together with alreadyPaused, keeps pause() and resume() alternating: repeated calls of the
     * same kind are ignored until the other kind has run.
     */
    private boolean alreadyResumed = false;

    /**
     * Resumes ads and the engine at most once per pause. A pending skipResumeOnce is consumed
     * first, so a dialog's dismissal does not resume the engine.
     */
    public void resume() {
        Logger.debug("skipResumeOnce = " + skipResumeOnce);

        if (skipResumeOnce) {
            skipResumeOnce = false;
            return;
        }

        Logger.debug("alreadyResumed = " + alreadyResumed);
        if (alreadyResumed) {
            return;
        }
        alreadyResumed = true;
        alreadyPaused = false;

        // Called after the flags are updated; it checks that the caller is on the UI thread before
        // ads and the engine are touched.
        Util.ensureUiThread();

        Logger.debug("resumeEngine");

        adManager.resumeAds();

        resumeEngine();
    }

    @EngineCallback
    public boolean isShowAd() {
        return true;
    }

    @EngineCallback
    public void ShowBanner(boolean isShow) {
    }

    /**
     * Marks the activity paused, sets enginePaused so later messages are queued, pauses the engine
     * and ads, fires events -2 and -7, drops the lock-screen flags, re-applies shortcuts, flags
     * backup data as changed and ends the dev session.
     */
    @Override
    protected void
    onPause() {
        Logger.debug("");

        super.onPause();

        paused = true;

        Postitial.initialize(this).onPaused(this);

        // Set before pause() runs, so messages sent from here on are queued even when
        // skipPauseOnce makes pause() return early.
        enginePaused = true;
        pause();

        if (promoNewsManger != null) {
            promoNewsManger.onAppPause(false);
        }

        EventBus.getInstance().fireEvent(-2);

        EventBus.getInstance().fireEvent(-7);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // On devices below Android 7.1, or when no shortcut JSON has been saved yet, this call
        // does nothing.
        setAppShortcuts(null); // Re-apply the last saved shortcuts

        TalkingBackupAgent.dataChanged(getApplicationContext());

        eventTracker.endSessionDevel();
    }

    /**
     * Cleared by resume(), so the next pause() call goes through after each resume.
     */
    private boolean alreadyPaused = false;

    /**
     * Mirror of resume(): it consumes skipPauseOnce, ignores repeated calls, then pauses the
     * engine before the ads.
     */
    public void pause() {
        Logger.debug("skipPauseOnce = " + skipPauseOnce);

        if (skipPauseOnce) {
            skipPauseOnce = false;
            return;
        }

        Logger.debug("alreadyPaused = " + alreadyPaused);
        if (alreadyPaused) {
            return;
        }
        alreadyPaused = true;
        alreadyResumed = false;

        Util.ensureUiThread();

        Logger.debug("pauseEngine");
        pauseEngine();

        adManager.pauseAds();
    }


    /**
     * Fires event -6 and then removes every EventBus listener, so listeners get that last event
     * before they are detached; static references and the push observer are cleared before
     * super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (promoNewsManger != null) {
            promoNewsManger.onAppPause(true);
        }

        EventBus.getInstance().fireEvent(-6);
        // Clears the whole bus rather than only this activity's registrations, so other listeners
        // must register again.
        EventBus.getInstance().removeAllListeners();

        EngineApplication.cleanupStaticReferencesOnMainActivityDestroy();

        PushHandler.unregisterObserver();

        super.onDestroy();

        if (!AppConfig.RC) {
            ViewServer.get(this).removeWindow(this);
        }
    }

    @Override
    protected void onStart() {
        Logger.verbose("");
        super.onStart();
        EventBus.getInstance().fireEvent(-3);
    }

    @Override
    protected void onStop() {
        Logger.verbose("");
        super.onStop();
        EventBus.getInstance().fireEvent(-4);
    }

    @Override
    protected void onRestart() {
        Logger.verbose("");
        super.onRestart();
        EventBus.getInstance().fireEvent(-12);
    }

    /**
     * Handles the email and UID request codes here and forwards every other result to EventBus
     * listeners as event -9.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.verbose("requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
        Logger.verbose("==UID== requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_SEND_EMAIL) {
            onEmailSent();
        } else if (requestCode == 102) {
            // A cancelled or failed UID request clears the UID intent and returns early, so
            // listeners never get event -9 for request code 102.
            if (resultCode != RESULT_OK) {
                Util.handleUIDIntent(this, null);
                return;
            } else {
                Util.handleUIDIntent(this, data);
            }
        }

        ActivityResult result = new ActivityResult(requestCode, resultCode, data);
        EventBus.getInstance().fireEvent(-9, result);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        EventBus.getInstance().fireEvent(1, outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        EventBus.getInstance().fireEvent(-13, intent);
        setIntent(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret;
        // Exceptions thrown while dispatching are logged and the event is treated as handled
        try {
            ret = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            Logger.error(TAG, "", e);
            ret = true;
        }
        return ret;
    }

    /**
     * While the Bee7 game wall is showing, the back key becomes EventBus event -10 and counts as
     * handled; every other key is passed to injectEvent and its result is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean dispatched = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && bee7Publisher.isGameWallVisible()) {
            EventBus.getInstance().fireEvent(-10);
            dispatched = true;
        } else {
            dispatched = injectEvent(event);
        }

        return dispatched;
    }

    /**
     * Gives back presses to three handlers in turn: the ad callback, then an open soft view, then
     * either the home screen or default activity handling.
     */
    @Override
    public void onBackPressed() {
        Logger.debug("");
        if (adManager != null && adManager.getAdManagerCallback() != null) {
            if (adManager.getAdManagerCallback().onBackButtonPressed()) {
                return;
            }
        }
        Logger.debug("isSoftPaused = " + isSoftPaused() + ", current thread name: " + Thread.currentThread().getName());
        if (isSoftPaused() && softViewHandler.handleOnBackPressedEvent()) {
            Logger.debug("handled");

            return;
        }
        Logger.debug("==800==", "beAndroidCompliant = " + O7Postitial.beAndroidCompliant);
        // When this flag is set, back sends the user to the launcher instead of finishing the
        // activity.
        if (O7Postitial.beAndroidCompliant) {
            startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles the EventBus ids registered in onCreate; ids not listed are ignored.
     */
    @Override
    public void onEvent(int eventId, Object eventData) {
        switch (eventId) {
            case -1300:
                trackerManager.setDeviceTracking();
                break;
            case -1200: {
                // A Boolean payload also pushes the current age-gate state to the engine and Bee7,
                // and tracking starts in every -1200 case.
                if (eventData instanceof Boolean) {
                    updateAgeGateState();
                }
                HandlerFactory.createHandler(getClass()).post(new Runnable() {
                    @Override
                    public void run() {
                        trackerManager.startTracking();
                    }
                });
                break;
            }
            case -902: {
                // The payload must be a BigQueryEvent.Builder; the event is added and then sent to
                // the backend at once.
                BigQueryEvent.Builder bqEvent = (BigQueryEvent.Builder) eventData;
                bqTracker.addEvent(bqEvent.build(getActivity()), true);
                bqTracker.sendEventsToBackend(true);
                break;
            }
            case -202: {
                // A completed purchase sets the China ad limit's paid flag, but only when that
                // limit object exists.
                PurchaseStateChangeData data = (PurchaseStateChangeData) eventData;
                switch (data.getPurchaseState()) {
                    case PURCHASED:
                        if (adManager.getChinaAdLimit() != null) {
                            adManager.getChinaAdLimit().setAddPayMoney(1);
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Goes through runOnUiThreadCustom, so AfterUnityResume adds a second executor and handler hop
     * of its own.
     */
    @EngineCallback
    public void afterMainSceneLoad() {

        runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                Logger.debug("afterMainSceneLoad");
                AfterUnityResume();
            }
        });
    }

    @EngineCallback
    public String getNotchInfo() {
        return NotchHelper.getNotchInfo();
    }

    /**
     * This marks that Unity is running and has ended it's paused or frozen states.
     */
    @EngineCallback
    public void AfterUnityResume() {
        // Flushes messages queued while the engine was paused. It does nothing while the activity
        // is paused, so enginePaused stays true and messages keep queuing until a later call.
        runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                if (paused) {
                    return;
                }
                enginePaused = false;

                // Takes the lowest order each time and removes it before sending, so each message
                // is delivered once, in ascending order; the loop empties the set completely.
                while (!queuedEngineMessages.isEmpty()) {
                    EngineMessageWrapper messageWrapper = queuedEngineMessages.first();
                    queuedEngineMessages.remove(messageWrapper);

                    Logger.debug(TAG, "Calling: sendMessage: paused = " + enginePaused + ", " + messageWrapper.getObjectName() + ", " + messageWrapper.getMethodName() + ", " + messageWrapper.getMessage());

                    EngineActivity.sendEngineMessage(messageWrapper.getObjectName(),
                            messageWrapper.getMethodName(),
                            messageWrapper.getMessage());
                }

            }
        });
    }

    /**
     * This is called to signalize that DCP has loaded it's startup scene.
     * Override this method when need to catch the exact time when this occurs.
     */
    @EngineCallback
    public void afterStartUpSceneLoad() {
        Logger.verbose(TAG, "afterStartUpSceneLoad");
    }

    /**
     * This is called to signalize the first room scene has completed it's initialization.
     * Override this method when need to catch the exact time when this occurs.
     */
    @EngineCallback
    public void afterFirstRoomSceneLoad() {
        Logger.verbose(TAG, "afterFirstRoomSceneLoad");

        if (promoNewsManger != null) {
            promoNewsManger.onFirstSceneInit();
        }
    }

    /**
     * This is called when Engine is about to shutdown.
     */
    @EngineCallback
    public void onUnityClosed() {
        Logger.debug(TAG, "onUnityClosed");
    }

    /**
     * The inverse of initializationExecuted: it reports true until underSplashAndResume has
     * completed.
     */
    @EngineCallback
    public boolean isInitializing() {
        Logger.debug(initializationExecuted + "");
        return !initializationExecuted;
    }

    /**
     * Hides the splash view and removes it from the top level layout.
     */
    @EngineCallback
    public void hideSplash() {
        // The nested runOnUiThreadCustom puts the removal behind a second executor and handler
        // round trip, after UI tasks queued before the inner submission. The view is found lazily
        // and the field is nulled after removal, so a second call does nothing.
        runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                runOnUiThreadCustom(new Runnable() {
                    @Override
                    public void run() {
                        if (splashView == null) {
                            splashView = (SplashView) findViewById(R.id.splashView);
                        }

                        if (splashView != null) {
                            splashView.hideNow();

                            RelativeLayout topLevel = (RelativeLayout) findViewById(R.id.topLevel);
                            topLevel.removeView(splashView);
                            splashView = null;
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns the cached grid JSON stored under "jsonResponseUnity", or null when reading it
     * throws IOException.
     */
    @EngineCallback
    public String loadGridData() {
        String data = null;
        try {
            data = Util.retrieveData(this, "jsonResponseUnity");
        } catch (IOException e) {
        }

        return data;
    }

    @EngineCallback
    @Deprecated
    public void setAgeGateState(boolean hasPassed) {
        setAgeGateState(hasPassed, 0);
        Logger.error("==AgeGate==", "You are using deprecated method, AgeGate should be handled by native!");
    }

    @EngineCallback
    @Deprecated
    public void setAgeGateState(boolean hasPassed, int yearOfBirth) {
        Logger.error("==AgeGate==", "You are using deprecated method, AgeGate should be handled by native!");
    }

    /**
     * Stores the news timestamp in the shared preferences.
     *
     * @param ts timestamp
     */
    @EngineCallback
    public void updateNewsTimestamp(long ts) {
        // Writes to the getPreferencesName() file with commit, so the write finishes before this
        // method returns.
        getSharedPreferences().edit().putLong("timestamp", ts).commit();
    }

    @EngineCallback
    public void reportVGButtonImpression() {
        if (getSoftViewHandler() != null) {
            getSoftViewHandler().reportVGButtonImpression();
        }
    }

    /**
     * Camera returns false below Android 6 or without camera hardware. Other permissions below
     * Android 6 return true, because they were granted at install. From Android 6 on, the mapped
     * native permission must be granted, and an engine name with no mapping gives false.
     */
    @EngineCallback
    public boolean checkPermission(String enginePermission) {
        boolean result = true;

        if (enginePermission.equals("Camera")
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !Util.checkCameraHardware(this))) {
            result = false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String permission = O7Permission.getNativeForEnginePermission(enginePermission);
            if (permission == null || ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Requests the O7Permission with engine permission code.
     * Engine permission code is a string defined in Unity.
     *
     * @param enginePermission a string from Unity side, representing the permission type.
     */
    @EngineCallback
    public void requestPermission(String enginePermission) {
        // Answers the engine depending on the case: an unknown name or a granted permission gets
        // "_NativeDialogCancelled", and the granted case also gets a true result first. A
        // permission that was already asked for and has no rationale to show, other than Camera,
        // gets false followed by the cancel message. In any other case the request is only logged
        // and nothing is sent back.
        final O7Permission o7Permission = O7Permission.getO7ForEnginePermission(enginePermission);
        if (o7Permission == null) {
            sendMessage("_NativeDialogCancelled", "");
        } else if (checkPermission(enginePermission)) { // Already granted or ask not needed (permission granted at install time)
            Logger.debug(TAG, "Permission already granted or checking not supported: " + enginePermission);
            sendRequestedPermissionResult(o7Permission, true);
            sendMessage("_NativeDialogCancelled", "");
        } else if (o7Permission.getTimesRequested(this) > 0
                && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), o7Permission.getNativePermission()) && (!enginePermission.equals("Camera"))) { // "Never ask again" checked
            Logger.debug(TAG, "Can't ask again about this permission: " + enginePermission);
            sendRequestedPermissionResult(o7Permission, false);
            sendMessage("_NativeDialogCancelled", "");
        } else {
            Logger.debug(TAG, "Requesting permission directly: " + enginePermission);
            Log.d("PermissionDebug", "unity 不申请权限了");
        }
    }



    /**
     * Sends a one-entry JSON object keyed by the engine permission name, for example
     * {"Camera":true}.
     */
    private void sendRequestedPermissionResult(O7Permission permission, boolean granted) {
        try {
            JSONObject objectToSend = new JSONObject();
            objectToSend.put(permission.getEnginePermission(), granted);
            sendMessage("_OnRequestedPermissionResult", objectToSend.toString());
        } catch (JSONException e) {
            Logger.error(TAG, "Could not put permission '" + permission + "' to JSON: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Starts the launcher's home activity, which moves this app to the background without
     * finishing it.
     */
    @EngineCallback
    public void pauseToHome() {
        runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));

            }
        });
    }

    /**
     * Sets splash loading progress (0.0 - 1.0)
     *
     * @param progress is a float value between 0 and 1
     */
    @EngineCallback
    public void setSplashProgress(final float progress) {
        // Looks up the splash view on first use and ignores the call once hideSplash has removed
        // it.
        runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                if (splashView == null) {
                    splashView = (SplashView) findViewById(R.id.splashView);
                }

                if (splashView != null) {
                    splashView.invalidate();
                    splashView.setSplashProgress(progress);
                }
            }
        });
    }

    @EngineCallback
    public void setSplashAppNameTranslationColor(final int hexColor) {
    }


    @EngineCallback
    public void setSplashTTFLogoTranslationColor(final int hexColor) {
    }

    /**
     * Every splash-tip overload ends in the three-argument version, and a null color or outline is
     * passed through to SplashView.
     */
    @EngineCallback
    public void setSplashTipAndColor(String tip, int hexColor) {
        setSplashTip(tip, hexColor, null);
    }

    @EngineCallback
    public void setSplashTipAndColor(String tip, int hexColor, int hexColorOutline) {
        setSplashTip(tip, hexColor, hexColorOutline);
    }

    @EngineCallback
    public void setSplashTip(String tip) {

        setSplashTip(tip, null);
    }

    @EngineCallback
    public void setSplashTip(String tip, Integer hexColor) {
        setSplashTip(tip, hexColor, null);
    }

    @EngineCallback
    public void setSplashTip(final String tip, final Integer hexColor, final Integer hexColorOutline) {
        runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                if (splashView == null) {
                    splashView = (SplashView) findViewById(R.id.splashView);
                }
                if (splashView != null) {
                    splashView.setSplashTip(tip, hexColor, hexColorOutline);
                }
            }
        });


    }

    @EngineCallback
    public void startSubscribingToPushNotifications(boolean fromDialog) {
        startSubscribingToPushNotifications(fromDialog, true);
    }

    @EngineCallback
    public void startUnsubscribingFromPushNotifications() {
        startUnsubscribingFromPushNotifications(true);
    }

    /**
     * Stores "notifications" as true before registering, so the preference reflects the request
     * even if registration fails later.
     */
    @EngineCallback
    public void startSubscribingToPushNotifications(boolean fromDialog, final boolean showProgressBar) {
        Logger.info("PushHandler", "startSubscribingToPushNotifications");
        runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                // Uses the same preferences file as getPreferencesName(); pushStep and the grid
                // callback read and rewrite this "notifications" key.
                SharedPreferences settings = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
                settings.edit().putBoolean("notifications", true).commit();

                PushHandler.register(EngineHelper.this, showProgressBar);
            }
        });
    }

    @EngineCallback
    public void startUnsubscribingFromPushNotifications(final boolean showProgressBar) {
        Logger.info("PushHandler", "startUnsubscribingFromPushNotifications");
        runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                SharedPreferences settings = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
                settings.edit().putBoolean("notifications", false).commit();

                PushHandler.unregister(EngineHelper.this, showProgressBar);
            }
        });
    }

    @EngineCallback
    public void clearAllReminders() {
        runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                LocalReminder.clearReminders(getActivity());
            }
        });
    }

    /**
     * The shorter overloads pass exptime 0 and null buttons and actions, and all of them end in
     * the nine-argument version.
     */
    @EngineCallback
    public void setReminder(String identifier, String message, long sptime, boolean effect) {
        setReminder(identifier, message, sptime, effect, null, null, null, null);
    }

    @EngineCallback
    public void setReminder(String identifier, String message, long sptime, boolean effect, long exptime) {
        setReminder(identifier, message, sptime, exptime, effect, null, null, null, null);
    }

    /**
     * Sets the reminder.
     *
     * @param identifier Unique string to identify the reminder.
     * @param message    Message that will appear in the status bar.
     * @param sptime     The fire time of the reminder.
     * @param effect     Enable of disable the sound of the notification.
     * @param button1    Name of button 1. If null - no button.
     * @param action1    What happens when button 1 is pressed. If null - no action.
     * @param button2    Name of button 2. If null - no button.
     * @param action2    What happens when button 2 is pressed. If null - no action.
     */
    @EngineCallback
    public void setReminder(String identifier, String message, long sptime, boolean effect, String button1, String action1, String button2, String action2) {
        setReminder(identifier, message, sptime, 0, effect, button1, action1, button2, action2);
    }

    /**
     * Schedules a local reminder on the UI thread with a fixed icon name and the "0" argument. The
     * identifier is passed through so the reminder can be told apart from others.
     */
    @EngineCallback
    public void setReminder(final String identifier, final String message, final long sptime, final long exptime, final boolean effect, final String button1, final String action1, final String button2,
                            final String action2) {
        runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                String soundFile = null;
                // Sound is attached only when effect is true; otherwise soundFile stays null.
                if (effect) {
                    soundFile = "tf_notification";
                }

                String iconName = "push_message"; // @drawable/push_message (icons for android)

                LocalReminder.setReminder(
                        getActivity(),
                        message,
                        sptime,
                        exptime,
                        soundFile,
                        iconName,
                        identifier,
                        "0",
                        button1,
                        action1,
                        null,
                        button2,
                        action2,
                        null
                );
            }
        });
    }

    /**
     * Adds reportingId, appVersion and sid to the engine's JSON before queuing it. Invalid JSON is
     * printed and the event is dropped.
     */
    @SuppressWarnings("unused")
    @EngineCallback
    public void addBqEvent(String strJson) {
        try {
            JSONObject json = new JSONObject(strJson);
            json.put("reportingId", Util.getReportingID(getActivity()));
            json.put("appVersion", FunNetworks.getVersion());
            json.put("sid", Util.getSessionNumber(getActivity()));
            BigQueryEvent bqEvent = new BigQueryEvent(json.toString());
            bqTracker.addEvent(bqEvent, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    @EngineCallback
    public void sendBqEventsToBackend(boolean force, boolean forceNoGrid) {
        bqTracker.sendEventsToBackend(force, forceNoGrid);
    }

    /**
     * No longer used. Kept if called from old app versions.
     */
    @EngineCallback
    @Deprecated
    public void logFirebaseEvent(String name, String params) {
    }

    @EngineCallback
    @Deprecated
    public void logAdjustEvent(String adjustToken) {
    }

    /**
     * A null JSON string leaves the value map null; otherwise it is parsed into a String-to-Object
     * map before tracking.
     */
    @EngineCallback
    public void logAppsFlyerEvent(String eventName, String eventValueJson) {
        Map eventValue = null;
        if (eventValueJson != null) {
            eventValue = new Gson().fromJson(eventValueJson, new TypeToken<HashMap<String, Object>>() {
            }.getType());
        }
        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), eventName, eventValue);
        Logger.debug("==AppsFlyer== trackEvent " + eventName + " " + eventValue);
    }

    @EngineCallback
    public boolean isAnalyticsCollectionEnabled() {
        return Util.canTrackAnalytics(this);
    }

    /**
     * Does nothing beyond a log when the value is unchanged. Otherwise it records a BigQuery
     * "settings/change" event, switches AppsFlyer device tracking, stores opt_out_analytics as the
     * inverse and tells the engine.
     */
    @EngineCallback
    public void setAnalyticsCollectionEnabled(boolean value) {
        // Compares with isAnalyticsCollectionEnabled(), so calling this again with the current
        // value writes nothing.
        if (isAnalyticsCollectionEnabled() == value) {
            Logger.info(TAG, "setAnalyticsCollectionEnabled: already set to: " + value);
        } else {
            if (!value) {
                addAnalyticsEnabledEvent(value);
            }

            AppsFlyerLib.getInstance().setDeviceTrackingDisabled(!value);
            Logger.debug("==AppsFlyer== setDeviceTrackingDisabled " + !value);

            getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE).edit()
                    .putBoolean("opt_out_analytics", !value).commit();

            if (value) { // This order of execution prevents explicit false opt out event to be reported
                addAnalyticsEnabledEvent(value);
            }

            setAnalyticsCollectionEnabledChange(value);
        }
    }

    /**
     * Builds a "settings/change" event with p1 "tracking" and p2 "on" or "off", then forces a send
     * to the backend.
     */
    private void addAnalyticsEnabledEvent(boolean value) {
        final BigQueryEvent.Builder analyticsOptOutEvent = new BigQueryEvent.Builder("settings", "change");
        analyticsOptOutEvent.setP1("tracking");
        analyticsOptOutEvent.setP2(value ? "on" : "off");
        bqTracker.addEvent(analyticsOptOutEvent.build(this));
        bqTracker.sendEventsToBackend(true);
    }

    /**
     * Tells the engine the new value as the string "true" or "false".
     */
    @EngineCallback
    public void setAnalyticsCollectionEnabledChange(final boolean value) {
        runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                sendMessage("_SetAnalyticsCollectionEnabledChange", Boolean.toString(value));
            }
        });
    }

    /**
     * Maps "eula", "privacy_policy", "outfit7" or "third-party" to a hosted page when online and
     * to a bundled asset page when offline; any other name sends "_NativeDialogCancelled".
     */
    @EngineCallback
    public void showNativeHtml(final String fileName) {
        runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                String url = null;
                if (fileName.equals("eula")) {
                    if (Util.isOnline(EngineHelper.this)) {
                        url = "https://ttf-cdn.publisher.example/eula.html";
                    } else {
                        url = "file:///android_asset/html/eula.html";
                    }
                } else if (fileName.equals("privacy_policy")) {
                    if (Util.isOnline(EngineHelper.this)) {
                        url = "https://ttf-cdn.publisher.example/privacy.html";
                    } else {
                        url = "file:///android_asset/html/privacy.html";
                    }
                } else if (fileName.equals("outfit7") || fileName.equals("third-party")) {
                    if (Util.isOnline(EngineHelper.this)) {
                        url = "https://ttf-cdn.publisher.example/thirdparty.htm";
                    } else {
                        url = "file:///android_asset/html/thirdparty.htm";
                    }
                }

                // The engine also gets the cancel message when the soft view handler returns null
                // for the page.
                if (url == null) {
                    sendMessage("_NativeDialogCancelled", "");
                } else {
                    if (getSoftViewHandler().checkAndOpenSoftView(-3, url) == null) {
                        sendMessage("_NativeDialogCancelled", "");
                    }
                }
            }
        });
    }

    /**
     * Every overload opens the gallery with videoGalleryCallback, so the engine pauses while the
     * gallery is shown.
     */
    @SuppressWarnings("unused")
    @EngineCallback
    @Deprecated
    public void openVideoGalleryView() {
        videoGallery.openVideoGallery(videoGalleryCallback);
    }

    @SuppressWarnings("unused")
    @EngineCallback
    public void openVideoGalleryView(String promotedAppId) {
        videoGallery.openVideoGallery(promotedAppId, videoGalleryCallback);
    }

    @SuppressWarnings("unused")
    @EngineCallback
    public void openVideoGalleryView(String promotedAppId, String roomId) {
        videoGallery.openVideoGallery(promotedAppId, roomId, videoGalleryCallback);
    }

    @SuppressWarnings("unused")
    @EngineCallback
    public void openVideoGalleryViewWithUrl(String url) {
        videoGallery.openVideoGallery(url, videoGalleryCallback);
    }

    /**
     * Tries the special offers UI first, and falls back to soft view -4 only when Offers.startUI
     * returns false; if that view also cannot open, the engine gets the cancel message.
     */
    @SuppressWarnings("unused")
    @EngineCallback
    public void startShowingExternalAppOffers() {
        if (!startSpecialOffers()) {
            runOnUiThreadCustom(new Runnable() {
                @Override
                public void run() {
                    if (getSoftViewHandler().checkAndOpenSoftView(-4) == null) {
                        sendMessage("_NativeDialogCancelled", "");
                    }
                }
            });
        }
    }

    /**
     * Sets Offers' current action before starting the UI and returns whether the UI started.
     */
    private boolean startSpecialOffers() {
        Offers.setCurrActionIsGC();
        return Offers.startUI();
    }

    @EngineCallback
    public void showSettingsActivity() {

        runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                Intent settingsIntent = new Intent(getActivity(), Preferences.class);
                startActivity(settingsIntent);
            }
        });

    }

    @EngineCallback
    public void openUrl(final String url) {
        runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                ActionUtils.openByUri(EngineHelper.this, Uri.parse(url));
            }
        });
    }

    /**
     * Runs synchronously on the calling thread and returns false if starting the package's launch
     * intent throws.
     */
    @EngineCallback
    public boolean openApp(String appId) {


        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appId);
        boolean result = false;

        try {
            startActivity(launchIntent);
            result = true;
        } catch (Exception e) {
            // Application not installed
            result = false;
        }

        return result;
    }

    /**
     * Rethrows the engine's exception on the UI thread, so it reaches the main thread's
     * uncaught-exception handling instead of the engine's thread.
     */
    @SuppressWarnings("unused")
    @EngineCallback
    public void dispatchException(final String exceptionMessage, final String stackTrace) {
        runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                EngineException e = EngineException.getEngineException(exceptionMessage, stackTrace);
                throw e;
            }
        });
    }

    @EngineCallback
    public void nativeLogging(boolean enabled) {
        Logger.toggleWritableLogger(EngineHelper.this, enabled);
    }

    //JAVA <-> CSHARP METHODS

    @EngineCallback
    public Bee7Publisher getBee7Publisher() {
        return bee7Publisher;
    }

    @EngineCallback
    public Bee7Advertiser getBee7Advertiser() {
        return bee7Advertiser;
    }

    /**
     * These getters return objects created in onCreate; getAudioManager returns null when
     * wantAudioManager was false.
     */
    @EngineCallback
    public EngineAudioManager getAudioManager() {
        return audioManager;
    }

    @EngineCallback
    public Facebook getFacebook() {
        return facebook;
    }

    @EngineCallback
    public Vkontakte getVkontakte() {
        return vkontakte;
    }

    @EngineCallback
    public EngineGameCenter getGameCenter() {
        return gameCenter;
    }

    @EngineCallback
    public PurchaseManagerWrapper getPurchaseManagerWrapper() {
        return purchaseManagerWrapper;
    }

    @EngineCallback
    public EngineAdManager getAdManager() {
        return adManager;
    }

    @EngineCallback
    public PromoNewsManager getPromoNewsManager() {
        return promoNewsManger;
    }

    /**
     * Outside RC builds, switches the app locale to the "language" extra and returns its language
     * code. It returns null when the extra is missing or empty, when AppConfig.RC is set, or when
     * switching fails.
     */
    @EngineCallback
    public String getOverriddenLanguage() {
        String language = null;
        if (!AppConfig.RC) {
            String overide = getIntent().getStringExtra(APPIUM_KEY_LANGUAGE);
            if (overide != null && !overide.isEmpty()) {
                Logger.debug("Test", "getOverriddenLanguage = " + overide);
                try {
                    String notificationsText = getString(R.string.notifications);
                    Logger.debug("Test", "original language: " + notificationsText);
                    Locale locale = new Locale(overide);
                    // getISO3Language throws for an unknown code, so an invalid override lands in
                    // the catch before the locale is changed.
                    locale.getISO3Language();
                    Util.changeLanguage(this, locale);
                    notificationsText = getString(R.string.notifications);
                    Logger.debug("Test", "changed language: " + notificationsText + ", locale: " + locale.getLanguage());
                    language = locale.getLanguage();
                } catch (Exception e) {
                    Logger.error("Test", "Unable to change language to: " + overide, e);
                    language = null;
                }
            }
        }

        return language;
    }

    /**
     * Returns the "testMode" extra, or null when it is empty, missing or the build is RC.
     */
    @SuppressWarnings("unused")
    @EngineCallback
    public String getTestMode() {
        String mode = null;
        if (!AppConfig.RC) {
            mode = getIntent().getStringExtra(APPIUM_KEY_TEST_MODE);
            if (mode == null || mode.isEmpty()) {
                mode = null;
            } else {
                Logger.debug("Test", "TestMode = " + mode);
            }
        }

        return mode;
    }

    /**
     * Uses the "testData" extra when present; otherwise it reads the file named by "testFile". Any
     * failure, including a missing file name, returns null.
     */
    @SuppressWarnings("unused")
    @EngineCallback
    public String getTestData() {
        String testData = null;
        if (!AppConfig.RC) {
            testData = getIntent().getStringExtra(APPIUM_KEY_TEST_DATA);
            if (testData == null) {
                String testFile = getIntent().getStringExtra(APPIUM_KEY_TEST_FILE);
                Logger.info("Test", "No testData found, trying testFile: '" + testFile + "'");
                // Lines are joined without separators, so a file holding "a" and "b" on two lines
                // yields "ab".
                try (BufferedReader br = new BufferedReader(new FileReader(new File(testFile)))) {
                    StringBuffer sb = new StringBuffer();
                    String s = br.readLine();
                    while (s != null) {
                        sb.append(s);
                        s = br.readLine();
                    }
                    testData = sb.toString();
                } catch (Exception e) {
                    Logger.error("Test", "Can't read test file.");
                    e.printStackTrace();
                    return null;
                }
            }
            Logger.debug("Test", "TestData = " + testData);
        }

        return testData;
    }

    /**
     * Both email methods pass the same arguments to the exception handler with
     * REQUEST_CODE_SEND_EMAIL, so the result goes through onActivityResult to onEmailSent.
     */
    @SuppressWarnings("unused")
    @EngineCallback
    public void startSendingEmail(final String recipientEmail, final String subject, final String comment, final String[] attachments) {
        runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                EngineApplication.getTopExceptionHandler().sendLogs(recipientEmail, subject, comment, attachments, REQUEST_CODE_SEND_EMAIL);
            }
        });
    }

    @SuppressWarnings("unused")
    @EngineCallback
    public void startSendingLogsViaEmail(final String recipientEmail, final String subject, final String comment, final String[] attachments) {
        runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                EngineApplication.getTopExceptionHandler().sendLogs(recipientEmail, subject, comment, attachments, REQUEST_CODE_SEND_EMAIL);
            }
        });
    }

    /**
     * Returns true when at least one activity can handle a mailto VIEW intent.
     */
    @SuppressWarnings("unused")
    @EngineCallback
    public boolean canSendEmail() {
        Uri uri = Uri.parse("mailto:test@test.com?subject=test&body=test");
        Intent sendMailIntent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(sendMailIntent, 0);
        return !activities.isEmpty();
    }

    /**
     * Creates the directory under the app's internal files dir on first call and returns its
     * absolute path.
     */
    @SuppressWarnings("unused")
    @EngineCallback
    public String getInternalStoragePath() {
        File storageDir = new File(getFilesDir(), ".outfit7");
        if (!storageDir.exists()) {
            Logger.debug("Creating internal storage dir " + storageDir.getAbsolutePath());
            storageDir.mkdirs();
        }
        return storageDir.getAbsolutePath();
    }

    @SuppressWarnings("unused")
    @EngineCallback
    public boolean getGplay() {
        return FunNetworks.getGplay(this);
    }

    @SuppressWarnings("unused")
    @EngineCallback
    public String getUid() {
        return Util.getUDID(this, true);
    }

    /**
     * Returns the text after the last "/" of the grid prefix, for example "a/b/xyz" gives "xyz"; a
     * prefix with no "/" is returned whole.
     */
    @SuppressWarnings("unused")
    @EngineCallback
    public String getPlatform() {
        return FunNetworks.getGridURLPrefix().substring(FunNetworks.getGridURLPrefix().lastIndexOf("/") + 1);
    }

    @SuppressWarnings("unused")
    @EngineCallback
    public boolean isRooted() {
        return Util.isPhoneRooted();
    }

    @EngineCallback
    public boolean isAppInstalled(String appId) {
        return Util.isAppInstalled(this, appId);
    }

    @EngineCallback
    public boolean isAppInstalled(String appId, String schemeTest) {
        return Util.isAppInstalled(this, appId, schemeTest);
    }

    @EngineCallback
    public String getAppId() {
        return getPackageName();
    }

    @EngineCallback
    public String getAppVersion() {
        return Util.getVersionName(this);
    }

    /**
     * Returns the same version name as getAppVersion.
     */
    @EngineCallback
    public String getAppBuild() {
        return getAppVersion();
    }

    @SuppressWarnings("unused")
    @EngineCallback
    public String getLibraryVersion() {
        return FunNetworks.LIBRARY_VERSION;
    }

    @SuppressWarnings("unused")
    @EngineCallback
    public String getPromoLibraryVersion() {
        return PROMO_LIBRARY_VERSION;
    }

    @SuppressWarnings("unused")
    @EngineCallback
    public String getUserAgentName() {
        return Util.getUserAgent(this, getCompactAppName(), "");
    }

    public String getCompactAppName() {
        return APP_NAME_COMPACT;
    }

    @SuppressWarnings("unused")
    @EngineCallback
    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    @SuppressWarnings("unused")
    @EngineCallback
    public String getLanguageCode() {
        return Util.getO7LanguageCodeParam();
    }

    @SuppressWarnings("unused")
    @EngineCallback
    public String getAppToken() {
        return Util.getAppToken(this);
    }

    /**
     * Reads the sticky battery broadcast without registering a receiver and returns JSON with a
     * rounded percentage and a charging flag. When the broadcast is unavailable, level 0 and
     * charging false are returned.
     */
    @EngineCallback
    public String getBatteryInfo() {
        float level = 0;
        boolean charging = false;

        Intent batteryStatus = getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (null != batteryStatus) {
            int rawLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            if (rawLevel != -1 && scale != -1) {
                // Percentage is raw/scale*100, for example 45 of 50 gives 90; the value stays 0
                // when either extra is missing.
                level = (float) rawLevel / scale * 100.0f;
            }

            // A full battery also counts as charging.
            charging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
        }

        JsonObject batteryJson = new JsonObject();
        batteryJson.addProperty("level", Math.round(level));
        batteryJson.addProperty("charging", charging);

        return batteryJson.toString();
    }

    /**
     * All three must hold: the SDK check, the store settings allowing push, and a stored "pnp" key
     * in the "prefs" file.
     */
    @EngineCallback
    public boolean arePushNotificationsAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO &&
                getSettings().allowPush(this) &&
                getSharedPreferences("prefs", MODE_PRIVATE).contains("pnp");
    }

    /**
     * Refreshes the package name before building the URL, because replaceApps2Maybe receives this
     * context and the base URL.
     */
    @EngineCallback
    public String getServerBaseUrl() {
        FunNetworks.setPackageName(this.getPackageName());
        String url = "https://" + FunNetworks.replaceApps2Maybe("apps.game-studio.example", FunNetworks.getBaseUrl(this), this);
        Logger.debug("getServerBaseUrl(): " + url);
        return url;
    }

    @EngineCallback
    public void setDevelServerEnabled(boolean enabled) {
        FunNetworks.setDevelServerEnabled(this, enabled);
    }

    @EngineCallback
    public boolean isDevelServerEnabled() {
        return FunNetworks.useDevelServer();
    }

    @EngineCallback
    public String getStoreGroup() {
        return AppConfig.STORE_GROUP;
    }

    /**
     * Sets the App Shortcuts in the Launcher
     *
     * @param shortcutsJson JSON with shortcuts. null to use previous.
     */
    @EngineCallback
    public void setAppShortcuts(String shortcutsJson) {
        // Dynamic shortcuts exist only from Android 7.1, so older devices ignore the call
        // completely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            SharedPreferences settings = getSharedPreferences("shortcutDuplicates", MODE_PRIVATE);

            // A non-null argument is saved for later; null reloads the saved JSON and returns when
            // none was stored.
            if (shortcutsJson != null) {
                settings.edit().putString("json", shortcutsJson).commit();
            } else {
                shortcutsJson = settings.getString("json", null);
                if (shortcutsJson == null) {
                    return;
                }
            }

            List<ShortcutInfo> shortcutInfoList = new LinkedList<>();
            try {
                JSONObject json = new JSONObject(shortcutsJson);
                JSONArray shortcuts = json.getJSONArray("shortcuts");
                for (int i = 0; i < shortcuts.length(); i++) {
                    JSONObject shortcut = shortcuts.getJSONObject(i);

                    String shortcutId = shortcut.getString("id");
                    String shortcutTitle = shortcut.getString("title");

                    // Each shortcut relaunches this app with its id and a build-time timestamp;
                    // sendAppShortcutEventToEngine joins the two to skip repeated deliveries.
                    Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    intent.putExtra("appShortcutId", shortcutId);
                    intent.putExtra("launchedViaShortcut", System.currentTimeMillis());

                    // Looks up a mipmap named by getAppShortcutIcon and uses R.drawable.icon when
                    // that lookup returns 0.
                    int id = getResources().getIdentifier(getAppShortcutIcon(shortcutId), "mipmap", getPackageName());

                    ShortcutInfo.Builder builder = new ShortcutInfo.Builder(this, shortcutId)
                            .setIntent(intent)
                            .setShortLabel(shortcutTitle);
                    if (id == 0) {
                        id = R.drawable.icon;
                    }
                    ShortcutInfo shortcutInfo = builder.setIcon(Icon.createWithResource(this, id)).build();

                    shortcutInfoList.add(shortcutInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            // Replaces all dynamic shortcuts at once; a JSON error returns earlier and leaves the
            // previous set in place.
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            shortcutManager.setDynamicShortcuts(shortcutInfoList);
        }
    }

    @EngineCallback
    public long getNativeHeapSize() {
        return Debug.getNativeHeapSize();
    }

    @EngineCallback
    public long getNativeHeapAllocatedSize() {
        return Debug.getNativeHeapAllocatedSize();
    }

    @EngineCallback
    public long getNativeHeapFreeSize() {
        return Debug.getNativeHeapFreeSize();
    }

    /**
     * Returns 0 when offline, 2 on Wi-Fi and 1 on any other connection.
     */
    @EngineCallback
    public int getInternetConnectionType() {
        if (Util.isOnline(this)) {
            if (Util.isWifi(this)) {
                return 2;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Used to save and send the stack trace of an Engine (C#) crash.
     */
    @EngineCallback
    public void saveAndSendStackTrace(String engineStacktrace) {
        if (EngineApplication.getTopExceptionHandler() != null) {
            EngineApplication.getTopExceptionHandler().writeStackTraceToFileAndSendIt(engineStacktrace);
        }
    }

    @EngineCallback
    public boolean checkCameraHardware() {
        // Below marshmallow we do not use this
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        return Util.checkCameraHardware(this);
    }

    @EngineCallback
    public int getAndroidApiVersion() {
        return Build.VERSION.SDK_INT;
    }

    @EngineCallback
    public String getLegacyUid() {
        return Util.getRuid(this);
    }

    /**
     * Returns AgeGateInfo's int decision directly to the engine.
     */
    @EngineCallback
    public int mustShowAgeGate() {
        Logger.debug("==AgeGate== Show Age Gate?");
        return AgeGateInfo.mustShowAgeGate(this);
    }

    @EngineCallback
    public void setUserBirthYear(int year) {
        getGridManager().getAgeGateInfo().setUserBirthYear(this, getBqTracker(), year);
    }

    @EngineCallback
    public boolean mustShowGenderGate() {
        return getGridManager().getAgeGateInfo().mustShowGenderGate();
    }

    /**
     * Stores the gender in the age-gate info and forwards it to Bee7 when the publisher exists.
     */
    @EngineCallback
    public void setUserGender(int gender) {
        Logger.debug("==AgeGate==", "setUserGender: " + gender);

        getGridManager().getAgeGateInfo().setUserGender(gender);
        if (bee7Publisher != null) {
            bee7Publisher.setAgeGateGender(gender);
        }
    }

    @EngineCallback
    public boolean getAgeGatePassed() {
        return getGridManager().getAgeGateInfo().getAgeGatePassed();
    }

    /**
     * Assert.state throws IllegalStateException when the payload has no "type", so nothing is sent
     * in that case.
     */
    public void onAppActivation(JsonObject payloadJ) {
        Assert.state(payloadJ.has("type"), "Field 'type' must be present in payloadJ");

        String payload = payloadJ.toString();
        sendMessage("_OnAppActivation", payload);
    }

    @EngineCallback
    public boolean mustShowCountryCodeOverride() {
        return CountryManager.isCountryCodeOverrideEnabled(getApplicationContext());
    }

    @EngineCallback
    public String getUserCountryCodeOverride() {
        return CountryManager.getCountryCodeOverride(getApplicationContext());
    }

    /**
     * Stores the override, reports it and forces a grid check so the new country takes effect.
     */
    @EngineCallback
    public void setUserCountryCodeOverride(String code) {
        CountryManager.setCountryCode(getApplicationContext(), code);
        CountryManager.sendEvent(code, true, getApplicationContext());
        getGridManager().gridCheck(true);
    }

    /**
     * Returns the int value of ConsentTool's decision.
     */
    @EngineCallback
    public int mustShowGdprConsent() {
        return ConsentTool.getInstance((EngineHelper.this.getActivity()).getApplicationContext())
                .mustShowConsentTool().getValue();
    }

    /**
     * Serializes the provider list for the given scene type, keeping only id, displayName and
     * consentProvided; serialization errors return "[]".
     */
    @SuppressWarnings("unused")
    @EngineCallback
    public String getGdprConsentProviders(int consentFromSceneType) {
        ConsentFromSceneType type = ConsentFromSceneType.fromInt(consentFromSceneType);
        List<ConsentProvider> list = ConsentTool.getInstance((EngineHelper.this.getActivity()).getApplicationContext())
                .getProviderListForConsent(type);

        String[] propFilterFields = {"id", "displayName", "consentProvided"};
        FilterProvider propertyFilter = new SimpleFilterProvider()
                .addFilter("filter properties by name", SimpleBeanPropertyFilter.filterOutAllExcept(propFilterFields));

        ObjectMapper mapper = new ObjectMapper()
                .setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY);

        // Mixing PropertyFilterMixIn into Object applies the named filter to every serialized
        // bean. Field visibility ANY lets private fields be written.
        mapper.getSerializationConfig().addMixInAnnotations(Object.class, PropertyFilterMixIn.class);

        ObjectWriter objectWriter = mapper.writer(propertyFilter);

        String resultList;
        try {
            resultList = objectWriter.writeValueAsString(list);
        } catch (IOException e) {
            Logger.error(TAG, "Unable to serialize getProviderListForConsent. Unable to send to game", e);
            resultList = "[]";
        }
        return resultList;
    }

    /**
     * Ignores unknown properties and nulls for primitives in the engine's JSON; on any failure the
     * error is logged and the stored providers are left unchanged.
     */
    @EngineCallback
    public void setGdprConsentProviders(String updatedJsonListFromGame) {
        ObjectMapper objectMapper = new ObjectMapper()
                .setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY)
                .configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .configure(DeserializationConfig.Feature.FAIL_ON_NULL_FOR_PRIMITIVES, false);
        try {
            List<ConsentProvider> updatedProviders = objectMapper.readValue(updatedJsonListFromGame,
                    new TypeReference<List<ConsentProvider>>() {
                    });
            ConsentTool.getInstance((EngineHelper.this.getActivity()).getApplicationContext())
                    .setConsentProviders(updatedProviders);
        } catch (Exception e) {
            Logger.error(TAG, "Unable to deserialize getProviderListForConsent. Unable to get consents from game", e);
        }
    }

    @EngineCallback
    public boolean isGdprConsentRequired() {
        return ConsentTool.getInstance((EngineHelper.this.getActivity()).getApplicationContext())
                .isConsentRequired();
    }

    // callback from push
    public void setPushNotificationStart(JsonObject payloadJ) {
        // A notification key already in "pnaDuplicates" means this launch was handled, and new
        // keys are stored with commit before anything is sent.
        if (payloadJ.has("launchedViaNotification")) {
            SharedPreferences settings = getSharedPreferences("pnaDuplicates", MODE_PRIVATE);
            String notificationKey = payloadJ.get("launchedViaNotification").getAsString();
            if (settings.contains(notificationKey)) {
                // We've already processed this notification action. Skipping.
                return;
            }
            settings.edit().putBoolean(notificationKey, true).commit();
        }

        // The "fE" flag makes the event skip batching and triggers an immediate backend send.
        boolean forceSendToBackend = false;
        if (payloadJ.has("fE")) {
            forceSendToBackend = payloadJ.get("fE").getAsBoolean();
        }

        String payload = payloadJ.toString();
        sendMessage("_SetPushNotificationStart", payload);

        // Payloads with "reminder" are logged as local "notification/click" events; all others
        // become "notification-remote/click" events carrying the whole payload as custom data.
        BigQueryEvent.Builder event = null;
        if (payloadJ.has("reminder")) {
            event = new BigQueryEvent.Builder("notification", "click");
            event.setP1("ordinary");
            if (payloadJ.has("id")) {
                event.setP2(payloadJ.get("id").getAsString());
            }
            if (!payloadJ.has("reminder")) { // Not a local notification
                event.setP4(1L);
            }
            if (payloadJ.has("notification_action") && payloadJ.has("launchedViaNotification")) {
                event.setP5("action");
            }

        } else {
            event = new BigQueryEvent.Builder("notification-remote", "click");
            if (payloadJ.has("pnd")) {
                event.setP1(payloadJ.get("pnd").getAsString());
            }
            if (payloadJ.has("mID")) {
                event.setP2(payloadJ.get("mID").getAsString());
            }

            event.setCustomData(payloadJ.toString());
        }

        // p3 is set to 1 when the notification had either button.
        if (payloadJ.has("button1") || payloadJ.has("button2")) {
            event.setP3(1L);
        }

        bqTracker.addEvent(event.build(this), forceSendToBackend);

        if (forceSendToBackend) {
            bqTracker.sendEventsToBackend(true);
        }
    }

    /**
     * These senders forward state to the engine as strings, for example Boolean.toString(true)
     * gives "true".
     */
    protected void onPushNotification(JsonObject payloadJ) {
        String payload = payloadJ.toString();
        sendMessage("_OnPushNotification", payload);
    }

    /**
     * The subscription state is sent only when arePushNotificationsAvailable() is true.
     */
    protected void setSubscribedToPushNotifications(boolean value) {
        if (arePushNotificationsAvailable()) {
            sendMessage("_SetSubscribedToPushNotifications", Boolean.toString(value));
        }
    }

    public void setExternalAppOffersAvailable(boolean value) {
        sendMessage("_SetExternalAppOffersAvailable", Boolean.toString(value));
    }

    protected void setVideoGalleryReady(boolean value) {
        Logger.debug(value + "");
        sendMessage("_SetVideoGalleryReady", Boolean.toString(value));
    }

    protected void onEmailSent() {
        String message = "SENT";
        sendMessage("_OnEmailSent", message);
    }

    /**
     * A non-zero timestamp is joined with the id, for example "play" and 1000 give "play1000". A
     * key already stored skips the event; with 0 there is no duplicate check.
     */
    public void sendAppShortcutEventToEngine(String shortcutId, long launchedViaShortcut) {
        if (launchedViaShortcut != 0) {
            SharedPreferences settings = getSharedPreferences("shortcutDuplicates", MODE_PRIVATE);
            String key = shortcutId + launchedViaShortcut;
            if (settings.contains(key)) {
                // We've already processed this shortcut action. Skipping.
                return;
            }
            settings.edit().putBoolean(key, true).commit();
        }

        sendMessage("_OnAppShortcut", shortcutId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            shortcutManager.reportShortcutUsed(shortcutId);
        }
    }

    /**
     * The name is resolved as a mipmap in setAppShortcuts, and the default is "icon".
     */
    public String getAppShortcutIcon(String shortcutId) {
        // Can be overriden by the implementing application
        return "icon";
    }

    /**
     * The abstract hooks are called from onCreate and other setup, so subclasses must return
     * usable objects before the first resume.
     */
    public abstract EngineAdManager getEngineAdManagerImpl();

    public abstract BaseStoreSettings getSettings();

    public abstract EngineGameCenter getEngineGameCenterImpl();

    /**
     * Returns false until softViewStep has created the handler.
     */
    private boolean isSoftPaused() {
        return softViewHandler != null && softViewHandler.isAppSoftPaused();
    }

    public abstract CustomGameWallHeader getGameWallHeaderImpl(GamewallHeaderCallbackInterface headerCallbackInterface);

    public boolean quitWithCustomAd() {
        return purchaseManagerWrapper.quitWithCustomAd();
    }

    /**
     * Every overload ends in the three-argument sendMessage, so all of them share the queueing
     * while enginePaused is true.
     */
    public static void sendMessage(EngineMessageWrapper messageWrapper) {
        sendMessage(messageWrapper.getObjectName(), messageWrapper.getMethodName(), messageWrapper.getMessage());
    }

    public static void sendMessage(String method, String message) {
        sendMessage(NATIVE_INTERFACE, method, message);
    }

    public static void sendMessageFB(String method, String message) {
        sendMessage(FB_INTERFACE, method, message);
    }

    public static void sendMessageVK(String method, String message) {
        sendMessage(VK_INTERFACE, method, message);
    }

    /**
     * Logs immediately, but the check of enginePaused happens later on the UI thread, so its value
     * at delivery time decides whether to queue or send.
     */
    public static void sendMessage(final String objectName, final String methodName, final String message) {

        Logger.debug(TAG, "Posting: sendMessage: paused = " + enginePaused + ", " + objectName + ", " + methodName + ", " + message);

        runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                // Messages queued here are sent by AfterUnityResume, in the order given by the
                // comparator.
                if (enginePaused) {
                    Logger.debug(TAG, "Queuing: sendMessage: paused = " + enginePaused + ", " + objectName + ", " + methodName + ", " + message);
                    queuedEngineMessages.add(new EngineMessageWrapper(objectName, methodName, message));
                } else {
                    Logger.debug(TAG, "Calling: sendMessage: paused = " + enginePaused + ", " + objectName + ", " + methodName + ", " + message);
                    EngineActivity.sendEngineMessage(objectName, methodName, message);
                }
            }

        });
    }

    /**
     * Reads the engine's player-prefs file and returns true only for a stored total above 0.
     */
    public boolean isVcaAccountTotalPurchasedSet() {
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + ".v2.playerprefs", MODE_PRIVATE);
        int totalPurchased = sharedPreferences.getInt("VcaAccount.TotalPurchased", 0);

        if (totalPurchased > 0) {
            return true;
        }

        return false;
    }

    private void printVersionCode() {
        System.err.println("Version code = " + Util.getVersionCode(this));
    }

    /**
     * Logs the GL extension string, and only in DEVEL builds.
     */
    private void displayDeviceCaps() {
        if (!AppConfig.DEVEL) {
            return;
        }

        String caps = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        Logger.debug(caps);
    }

    /**
     * On Android 4.4 and later, enables immersive mode through Util and makes the status and
     * navigation bars translucent.
     */
    protected void enableImmersiveMode() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Util.enableImmersiveMode(this);

            Window window = getWindow();
            int translucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setFlags(translucentStatus, translucentStatus);
            int translucentNavigation = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            window.setFlags(translucentNavigation, translucentNavigation);
        }
    }

    /**
     * Always defers r, even when called on the UI thread: it goes through the single executor and
     * then onto the main looper, which keeps submissions in FIFO order.
     */
    public static void runOnUiThreadCustom(Runnable r) {
        // Element 1 of a fresh stack trace is the direct caller, which is used only for the debug
        // logs.
        StackTraceElement stackTraceElement = new Exception().getStackTrace()[1];
        final String callingMethod = stackTraceElement.getClassName() + " : " + stackTraceElement.getMethodName();
        Logger.debug("Submitting: " + callingMethod);

        executorService.submit(new Runnable() {

            @Override
            public void run() {
                Logger.debug("runOnUiThreadCustom:" + " Posting: " + callingMethod);
                UIHandler.post(r);
            }
        });
    }

    /**
     * Storage results resume or cancel error sending. Permission results mark each permission as
     * requested, may show explanation or settings dialogs for a denied microphone or camera, and
     * report each result to the engine.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_STORAGE_PERMISSION) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                EngineApplication.getTopExceptionHandler().continueSendingError(true);

            } else {
                EngineApplication.getTopExceptionHandler().continueSendingError(false);
            }
        } else if (requestCode == REQUEST_CODE_PERMISSION) {
            // Walks permissions and grantResults by the same index, ignoring permissions that have
            // no O7 mapping.
            for (int i = 0; i < permissions.length; i++) {
                O7Permission o7Permission = O7Permission.getO7ForNativePermission(permissions[i]);
                if (o7Permission != null) {
                    o7Permission.markPermissionRequested(this);

                    final boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    Logger.debug(TAG, "System permission response: granted = " + granted + ", for permission: " + o7Permission);

                    // A first microphone denial shows an explanation dialog that can ask again; on
                    // later denials with no rationale, the settings dialog is shown instead.
                    if (o7Permission == O7Permission.Microphone && !granted) {
                        if (o7Permission.getTimesRequested(this) == 1) {
                            // Microphone permission requested 1st time - most likely "deny" pressed
                            // Now let's explain the importance of this permission and ask again

                            Logger.debug(TAG, "'" + o7Permission + "' not granted --> showing explanation dialog");

                            // The dialog neither pauses nor resumes the engine, and this flag
                            // makes the next resume() call do nothing.
                            skipResumeOnce = true;
                            O7PermissionDialog dialog = new O7PermissionDialog(getActivity());
                            dialog.setRequestPermissionsCallback(new O7PermissionDialog.RequestPermissionsCallback() {
                                @Override
                                public void requestPermissions() {
                                    // Ask for the permission again from the explanation dialog
                                    requestPermission(o7Permission.getEnginePermission());
                                }
                            });
                            dialog.setPauseEngineOnShow(false);
                            dialog.setResumeEngineOnDismiss(false);
                            dialog.show();
                        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), o7Permission.getNativePermission())) {
                            // Microphone permission requested multiple times and now user has probably checked "Never ask again"
                            // Redirect to settings

                            Logger.debug(TAG, "'" + o7Permission + "' not granted --> redirecting to settings");

                            // Set so the next pause() call, caused by the dialog or the settings
                            // screen, does not pause the engine.
                            skipPauseOnce = true;

                            O7PermissionExplanationDialog dialog = new O7PermissionExplanationDialog(getActivity(), "Microphone");
                            dialog.setPauseEngineOnShow(false);
                            dialog.show();
                        }
                    }
                    // The camera has no first-denial explanation dialog, so only the "no
                    // rationale" case leads to the settings dialog.
                    if (o7Permission == O7Permission.Camera && !granted && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), o7Permission.getNativePermission())) {
                        // Camera permission requested multiple times and now user has probably checked "Never ask again"
                        // Redirect to settings

                        Logger.debug(TAG, "'" + o7Permission + "' not granted --> redirecting to settings");

                        skipPauseOnce = true;

                        O7PermissionExplanationDialog dialog = new O7PermissionExplanationDialog(getActivity(), "Camera");
                        dialog.setPauseEngineOnShow(false);
                        dialog.show();
                    }
                    // Sent for every mapped permission, after any dialog has been started.
                    sendRequestedPermissionResult(o7Permission, grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }
            }
        }
    }

    /**
     * Opens this app's system details page as a new task that is kept out of history and recents.
     */
    public void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    /**
     * Opens Preferences with error=true in a new task and finishes the calling activity.
     */
    public static void showReinstallDialog(Activity ctx) {
        Intent intent = new Intent(ctx.getApplicationContext(), Preferences.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("error", true);
        ctx.startActivity(intent);
        ctx.finish();
    }

    /**
     * Closes soft view -4, the view startShowingExternalAppOffers opens.
     */
    @Override
    public void checkAndCloseOffersView() {
        getSoftViewHandler().checkAndCloseSoftView(-4);
    }

    @Override
    public EngineHelper getActivity() {
        return this;
    }

    @Override
    public int offersPointsDivisor() {
        return 1;
    }


    /**
     * Logs every child add and remove under the content view, wrapped by
     * HierarchyTreeChangeListener.
     */
    protected void registerHiearchyTreeObserver() {
        Logger.debug("HierarchyTree", "registering hiearchy viewer");
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);

        if (content != null) {
            ViewGroup.OnHierarchyChangeListener listener = new ViewGroup.OnHierarchyChangeListener() {

                @Override
                public void onChildViewAdded(View parent, View child) {
                    Logger.debug("HierarchyTree", "parent: " + parent.getClass() + ", child: " + child.getClass());
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                    Logger.debug("HierarchyTree", "parent: " + parent.getClass() + ", child: " + child.getClass());
                }
            };

            listener = HierarchyTreeChangeListener.wrap(listener);
            content.setOnHierarchyChangeListener(listener);
        }
    }

    public SoftViewHandler getSoftViewHandler() {
        return softViewHandler;
    }

    public GridManager getGridManager() {
        return gridManager;
    }

    public BigQueryTracker getBqTracker() {
        return bqTracker;
    }

    @Override
    public DefaultEventLogger getEventTracker() {
        return eventTracker;
    }

    /**
     * Opens the package name plus "_preferences", the same file that several methods here open by
     * building that name directly.
     */
    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences(getPreferencesName(), MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return getSharedPreferences();
    }

    public String getPreferencesName() {
        return getPackageName() + "_preferences";
    }

    /**
     * Builds the five initialization steps and runs them in list order: BigQuery, offers, push,
     * soft view, grid. Later steps depend on earlier ones, since the grid step's callback uses
     * push and the back-button path needs softViewHandler.
     */
    private void underSplashInit() {
        Logger.debug("");
        if (underSplashInitializer == null) {
            underSplashInitializer = new UnderSplashInitializer();
        }

        // Steps are inner instances of the shared initializer, so it is created before the first
        // step is built.
        UnderSplashInitializer.InitializationStep bigQueryStep = Objects.requireNonNull(underSplashInitializer).new InitializationStep(this) {
            @Override
            public void doInitializationStep() {
                bqTracker.init();

                BigQueryEvent.Builder gridAppUnityStartEvent = new BigQueryEvent.Builder("promo-news", "app-unity-start");
                gridAppUnityStartEvent.setElapsedTime(GridManager.getGts(getActivity()));
                bqTracker.addEvent(gridAppUnityStartEvent.build(getActivity()));
                bqTracker.sendEventsToBackend(true);
            }
        };

        // Tells the engine whether offers are enabled in the store settings.
        UnderSplashInitializer.InitializationStep offersStep = Objects.requireNonNull(underSplashInitializer).new InitializationStep(this) {
            @Override
            public void doInitializationStep() {
                setExternalAppOffersAvailable(getSettings().useOffers());
            }
        };

        // Registers the observer so that later registration changes reach the engine, then creates
        // the PushNotifications object, which the grid step's callback uses. Any stored
        // "notifications" value is sent right away.
        UnderSplashInitializer.InitializationStep pushStep = Objects.requireNonNull(underSplashInitializer).new InitializationStep(this) {
            @Override
            public void doInitializationStep() {
                // Setup push notifications
                PushRegistrationObserver pushRegistrationObserver = new PushRegistrationObserver() {
                    @Override
                    public void onUnregistered() {
                        setSubscribedToPushNotifications(false);
                    }

                    @Override
                    public void onRegistered(String regId) {
                        setSubscribedToPushNotifications(true);
                    }

                    @Override
                    public void onError(String errorId) {
                    }
                };
                PushHandler.registerObserver(pushRegistrationObserver);
                push = new PushNotifications(getActivity());
                SharedPreferences settings = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
                if (settings.contains("notifications")) {
                    setSubscribedToPushNotifications(settings.getBoolean("notifications", false));
                }
            }
        };

        // Creating softViewHandler here makes isSoftPaused, showNativeHtml and the offers views
        // usable from this point on.
        UnderSplashInitializer.InitializationStep softViewStep = Objects.requireNonNull(underSplashInitializer).new InitializationStep(this) {
            @Override
            public void doInitializationStep() {
                softViewHandler = new SoftViewHandler(getActivity());

                adManager.setNewsManager();
                Util.onGamePlayStart(EngineHelper.this);
            }
        };

        // Installs the grid callbacks, runs the late game-center setup, then calls
        // underSplashAndResume, which fetches the grid and marks initialization as done.
        UnderSplashInitializer.InitializationStep gridStep = Objects.requireNonNull(underSplashInitializer).new InitializationStep(this) {
            @Override
            public void doInitializationStep() {
                gridManager.setAdProvidersCallback(adManager.getAdProviderCallback());
                gridManager.setOnGridDownloadedCallback(new GridManager.OnGridDownloadedCallback() {
                    @Override
                    public void loadingStarted() {
                    }

                    @Override
                    public void onGridDownloaded(boolean newGrid, boolean hasNotification) {
                        Logger.debug("");

                        // Re-registers push on each grid download, so pushStep must have run
                        // before the grid can arrive.
                        push.reRegister();
                        onFreshGridDataDownload(newGrid);

                        // The "subscribedPush" string in "prefs" is what counts: "notifications"
                        // is rewritten when it is missing or differs, and the engine is told the
                        // result.
                        boolean subscribedPush = getSharedPreferences("prefs", MODE_PRIVATE).getString("subscribedPush", "false").equals("true");

                        SharedPreferences settings = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);

                        if (!settings.contains("notifications") ||
                                settings.getBoolean("notifications", false) != subscribedPush) {
                            settings.edit().putBoolean("notifications", subscribedPush).commit();
                        }
                        setSubscribedToPushNotifications(subscribedPush);

                        adManager.setupClips();

                        SharedPreferences preferences = getSharedPreferences("prefs", MODE_PRIVATE);

                        // "sTC" holds a JSON array of subscription ids, for example ["a","b"],
                        // which are copied into a list and cancelled; a parse error skips the
                        // cancellation.
                        if (preferences.contains("sTC")) {
                            try {
                                JSONArray subscriptionIdsArray = new JSONArray(preferences.getString("sTC", ""));
                                List<String> subscriptionIds = new ArrayList<String>(subscriptionIdsArray.length());
                                for (int i = 0; i < subscriptionIdsArray.length(); i++) {
                                    subscriptionIds.add(i, subscriptionIdsArray.getString(i));
                                }
                                purchaseManagerWrapper.cancelSubscriptions(subscriptionIds);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                gridManager.setOnGridReadyCallback(new GridManager.OnGridReadyCallback() {
                    @Override
                    public void onGridReady() {
                        Util.onGamePlayStart(EngineHelper.this);
                        promoNewsManger.onGridReady();
                    }
                });

                gridManager.setOnGridErrorCallback(new GridManager.OnGridErrorCallback() {
                    @Override
                    public void onGridError(String exceptionMessage) {
                        sendMessage("_OnFreshGridDataError", "Exception: " + exceptionMessage);
                    }
                });

                gridManager.setOnVideoGalleryReadyCallback(new GridManager.OnVideoGalleryReadyCallback() {
                    @Override
                    public void onVideoGalleryReady() {
                        boolean status = VideoGallery.isVideoGalleryUrlAvailable(getBaseContext());
                        Logger.debug(this + "; ready = " + status);
                        // Package names containing "uc" or "wdj" always report the gallery as not
                        // ready.
                        if (getPackageName().contains("uc") || getPackageName().contains("wdj")) {
                            // Disabled for uc and wdj packages
                            setVideoGalleryReady(false);
                        } else {
                            setVideoGalleryReady(status);
                        }
                    }
                });

                // Runs before underSplashAndResume, so the game center is set up before the grid
                // is fetched.
                getGameCenter().lateInit();

                underSplashAndResume();

                // Also reports readiness straight away from the stored gallery URL state, without
                // waiting for the gallery callback.
                boolean showVG = VideoGallery.isVideoGalleryUrlAvailable(getBaseContext());
                if (showVG) {
                    if (getPackageName().contains("uc") || getPackageName().contains("wdj")) {
                        // Disabled for uc and wdj packages
                        setVideoGalleryReady(false);
                    } else {
                        setVideoGalleryReady(true);
                    }
                }
                updateAgeGateState();
            }
        };

        // Built on the first call only; later calls pass the same list back to
        // startOrResumeInitialization.
        if (initSteps == null) {
            initSteps = new LinkedList<UnderSplashInitializer.InitializationStep>();
            initSteps.add(bigQueryStep);
            initSteps.add(offersStep);
            initSteps.add(pushStep);
            initSteps.add(softViewStep);
            initSteps.add(gridStep);
        }

        underSplashInitializer.startOrResumeInitialization(initSteps);
    }

    /**
     * Always sends the passed flag to the engine; Bee7 is updated only once the gate has been used
     * and the publisher exists.
     */
    private void updateAgeGateState() {
        boolean ageGatePassed = getGridManager().getAgeGateInfo().getAgeGatePassed();
        sendMessage(NATIVE_INTERFACE, "_SetAgeGatePassed", Boolean.toString(ageGatePassed));

        AgeGateState ageGateState = getGridManager().getAgeGateInfo().getAgeGateState();
        if (ageGateState != AgeGateState.AGE_GATE_NEVER_USED) {
            if (bee7Publisher != null) {
                bee7Publisher.SetAgeGateWithBirthYear(ageGatePassed, getGridManager().getAgeGateInfo().getAgeGateYearOfBirth());
                bee7Publisher.setAgeGateGender(getGridManager().getAgeGateInfo().getAgeGateUserGender().getValue());
            }
        }
    }

    /**
     * Returns true at once if initialization has finished. Otherwise it schedules underSplashInit
     * and returns false; the task checks paused and initializationExecuted again, because either
     * can change before it runs.
     */
    public boolean startInitialization() {
        Logger.debug(initializationExecuted + "");
        if (initializationExecuted) {
            return true;
        } else {
            runOnUiThreadCustom(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("initializationExecuted post" + paused + initializationExecuted);
                    if (paused) {
                        return;
                    }
                    if (initializationExecuted) {
                        return;
                    }

                    underSplashInit();
                }
            });
            return false;
        }
    }

    /**
     * Fires event 0, sets purchase and ad-tracking flags, fetches the grid, handles a notification
     * or shortcut launch intent and logs queued BigQuery events. It marks initialization as done
     * last, so isInitializing stays true until all of this has run.
     */
    private void underSplashAndResume() {
        Logger.debug("" + this);

        EventBus.getInstance().fireEvent(0);

        // A stored purchase total above 0 sets the flag.
        FunNetworks.setIapu(isVcaAccountTotalPurchasedSet());

        // The key value 1 in the player prefs counts as interest-based ads disabled; any other
        // value, or no value, counts as enabled.
        FunNetworks.setiBAD(getSharedPreferences(getPackageName() + ".v2.playerprefs", MODE_PRIVATE).getInt("AdManager.AdInterestBasedTrackingDisabledKey", 0) == 1);
        fetchGrid();
        resolveIntent();

        BQEventQueue.logEventsFromQueue(getActivity(), bqTracker);
        initializationExecuted = true;
    }

    /**
     * A notification launch takes priority over a shortcut launch; an intent without either extra
     * is ignored.
     */
    private void resolveIntent() {
        Intent intent = getIntent();

        Bundle intentExtras = intent.getExtras();
        if (intentExtras != null && intentExtras.containsKey("launchedViaNotification")) {
            Logger.debug("Push notification bundle: " + intentExtras.toString());

            JsonObject payload = new JsonObject();
            // Every non-null extra is copied as a string, so numbers and booleans arrive in the
            // JSON as text.
            for (String key : intentExtras.keySet()) {
                Object value = intentExtras.get(key);
                if (value != null) {
                    payload.addProperty(key, value.toString());
                }
            }

            String notificationType;
            // The id is the "altId" extra for reminders, "remote-" plus the "pnd" value when that
            // is present, and otherwise "remote".
            if (intentExtras.containsKey("reminder")) {
                notificationType = intentExtras.getString("altId");
            } else if (intentExtras.containsKey("pnd")) {
                notificationType = "remote" + "-" + intentExtras.getString("pnd");
            } else {
                notificationType = "remote";
            }
            payload.addProperty("id", notificationType);

            setPushNotificationStart(payload);
        } else if (intentExtras != null && intentExtras.containsKey("appShortcutId")) {
            Logger.debug("App shortcut bundle: " + intentExtras.toString());

            sendAppShortcutEventToEngine(intentExtras.getString("appShortcutId"), intentExtras.getLong("launchedViaShortcut", 0));
        }
    }

    /**
     * Forces the grid check when a push arrived since the last check, and clears that flag as it
     * reads it.
     */
    private void fetchGrid() {
        if (gridManager != null) {
            gridManager.gridCheck(checkAndResetGotPushNotification("gotNotification"));
        }
    }

    /**
     * Reads and clears a boolean flag in "prefs" in one step, so each stored true is returned only
     * once.
     */
    public boolean checkAndResetGotPushNotification(String name) {
        boolean gotPush = false;
        SharedPreferences preferences = getSharedPreferences("prefs", MODE_PRIVATE);

        if (preferences.getBoolean(name, false)) {
            gotPush = true;

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(name, false);
            editor.commit();
        }

        return gotPush;
    }

    /**
     * Logs player stats, then sends the cached grid JSON to the engine and Bee7; when no cached
     * data exists, nothing is sent.
     */
    public void onFreshGridDataDownload(boolean gridReloaded) {
        Logger.debug("onFreshGridDataDownload() gridDownloaded");

        if (getGameCenter() != null) {
            getGameCenter().logPlayerStats();
        }

        Logger.debug("");
        String data = loadGridData();
        if (data != null) {
            sendMessage("_OnFreshGridDataDownload", data);
            if (bee7Publisher != null)
                bee7Publisher.updatePromoConfiguration(data);
        }
    }


    /**
     * Fires event -50 after the superclass has attached the window, and after the market-specific
     * purchase setup has run.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if ("-meizu".equals(getSettings().getMarketSpecificGridString())) {
            // Initialize the purchase manager early for this market
            getSettings().getPurchaseManager(this);
        }

        EventBus.getInstance().fireEvent(-50);
    }

    /**
     * The filter id here must match the string used in getGdprConsentProviders' addFilter call, or
     * serialization cannot find the filter.
     */
    @JsonFilter("filter properties by name")
    private class PropertyFilterMixIn {
    }
}
