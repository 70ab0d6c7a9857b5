/*
 * Starts the whole app through StartedApp for each test and drives the ad methods the engine calls
 * on its ad manager. The tests then check what comes back: messages sent to the engine, counted
 * per method name, views in the activity, and intents that were started. The Xiaomi adapters serve
 * the banner and the interstitial, while rewarded, native and floater loads fail. Retries that
 * depend on time are checked by advancing the main looper's clock, and tearDown stops the app
 * after every test.
 */
package com.ixtenix.engine.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtenix.engine.R;
import com.ixtenix.engine.activity.Preferences;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;
import com.ixtenix.funnetworks.analytics.bigquery.db.BigQueryEventDatabase;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.starliteengine.StartedApp;
import com.ixtenix.talkingfriends.ad.adapter.XiaomiBannerAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The ad callbacks the engine calls on getAdManager() of the started app. */
@RunWith(RobolectricTestRunner.class)
public class EngineAdManagerTest {
    private StartedApp app;
    private EngineAdManager ads;

    @After
    public void tearDown() {
        // Needs start() to have run; otherwise app is null.
        app.stop();
    }

    /** Starts the app with the engine listening and the grid (the Xiaomi ad ids) saved. */
    private void start() throws Exception {
        app = StartedApp.start();
        app.activity.AfterUnityResume();
        ads = app.activity.getAdManager();
        // Waits until the grid is saved under "jsonResponse", because the Xiaomi ids come from it;
        // idling then runs the work queued after the save.
        app.waitFor(() -> Util.retrieveData(app.activity, "jsonResponse") != null);
        app.idle();
    }

    /** The engine turns the ads on; done once it has the banner height. */
    private void enableAds() throws Exception {
        ads.setAdsEnabled(true);
        app.waitFor(() -> count("_SetBannerAdHeight") > 0);
    }

    private static int count(String method) {
        // The messages sent to the engine for one method name, gathered over the test; their size
        // is the number of sends.
        return StartedApp.messages(method).size();
    }

    private void advance(int seconds) throws Exception {
        // Moves the main looper's clock forward, running delayed tasks that fall due in that span,
        // then waits for the app to settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        app.idle();
    }

    @Test
    public void enablingAdsSetsUpOnceReplaysTheEarlierResumeAndSendsTheBannerHeight() throws Exception {
        start();
        // Before ads are enabled no debug settings are sent: the earlier resume waits for the
        // setup.
        assertEquals(0, count("_IgnoreAdsTimeouts"));

        ads.setAdsEnabled(true);
        app.awaitMessages("_SetBannerAdHeight");
        app.idle();
        // the resume that came before the setup is replayed: the engine hears the debug settings
        assertEquals(Collections.singletonList("false"), StartedApp.messages("_IgnoreAdsTimeouts"));
        // Both values arrive as strings, each sent once after the first enable.
        assertEquals(Collections.singletonList("51"), StartedApp.messages("_SetBannerAdHeight"));

        // A second enable sends the banner height again but does not set up again, so the debug
        // settings stay at one message.
        ads.setAdsEnabled(true);
        app.waitFor(() -> count("_SetBannerAdHeight") == 2);
        assertEquals(1, count("_IgnoreAdsTimeouts"));
    }

    @Test
    public void disabledAdsShowNothingAndCancelTheInterstitial() throws Exception {
        start();
        // With ads off only the interstitial show answers, with one _NativeDialogCancelled; the
        // banner view stays empty and no height or floater failure is sent.
        ads.setAdsEnabled(false);
        ads.setBannerAdVisible(true);
        ads.fetchInterstitial();
        ads.loadFloater();
        app.idle();
        ads.startShowingInterstitialAd();
        app.awaitMessages("_NativeDialogCancelled");
        app.idle();

        assertEquals(0, ((ViewGroup) app.activity.findViewById(R.id.main_banner_view)).getChildCount());
        assertFalse(ads.haveInterstitial());
        assertEquals(0, count("_SetBannerAdHeight") + count("_FloaterLoadFailed"));
        assertEquals(1, count("_NativeDialogCancelled"));
    }

    @Test
    public void bannerShowsInMainBannerViewFollowsShowBannerAndTakesItsPosition() throws Exception {
        start();
        enableAds();
        ads.setBannerAdVisible(true);
        app.idle();
        FrameLayout banner = app.activity.findViewById(R.id.main_banner_view);
        // Read by reflection, so the adapter container's visibility can be checked apart from the
        // main banner view.
        View xiaomiContainer = ReflectionHelpers.getStaticField(XiaomiBannerAdapter.class, "mContainer");
        int screenWidth = app.activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());
        // The view is 600 px wide and centred: x = (screenWidth - 600) / 2, which is (1920 - 600)
        // / 2 = 660 on a screen 1920 px wide.
        assertEquals(600, banner.getLayoutParams().width);
        assertEquals((screenWidth - 600) / 2, (int) banner.getX());
        assertEquals(View.VISIBLE, xiaomiContainer.getVisibility());

        ads.setBannerAdVisible(false);
        app.idle();
        // Hiding empties the main banner view and sets the adapter container to GONE instead of
        // removing it.
        assertEquals(0, banner.getChildCount());
        assertEquals(View.GONE, xiaomiContainer.getVisibility());

        // from the second show on the banner sits below the notch
        banner.setY(7);
        // This show replaces the y set above with the top inset that getNotchInfo reports.
        ads.setBannerAdVisible(true);
        app.idle();
        int notch = new JSONObject(app.activity.getNotchInfo()).getInt("top");
        assertEquals(notch, (int) banner.getY());
        assertEquals(View.VISIBLE, xiaomiContainer.getVisibility());

        // Position 1 moves the banner to the top and 0 back to the bottom; only the vertical bits
        // of the gravity are compared.
        ads.setBannerAdPosition(1);
        app.idle();
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
        ads.setBannerAdPosition(0);
        app.idle();
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
    }

    @Test
    public void interstitialLoadsOnTheFirstFetchAfterTheGridShowsPausingTheEngineAndCloses() throws Exception {
        start();
        enableAds();
        // the adapters were set up when the grid came: a fetch soon after finds the Mimo worker
        advance(2);
        ads.fetchInterstitial();
        app.idle();
        assertTrue(ads.haveInterstitial());

        ads.startShowingInterstitialAd();
        app.idle();
        // The engine stays paused while the ad is shown; clicking the close button, the second
        // child, ends that.
        assertTrue(app.activity.isEnginePaused());
        View ad = app.activity.getWindow().getDecorView().findViewWithTag("sample-mimo-interstitial");
        assertNotNull(ad);
        ((ViewGroup) ad).getChildAt(1).performClick();
        app.awaitMessages("_NativeDialogCancelled");
        assertFalse(app.activity.isEnginePaused());

        // nothing loaded: the show fails, the engine hears it once, the ad is fetched again later
        ads.startShowingInterstitialAd();
        app.waitFor(() -> count("_NativeDialogCancelled") == 2);
        app.idle();
        assertEquals(2, count("_NativeDialogCancelled"));
        assertFalse(ads.haveInterstitial());
        // After 120 seconds of clock the refetch queued by the failed show has run.
        advance(120);
        assertTrue(ads.haveInterstitial());
    }

    @Test
    public void interstitialShowWhilePausedIsCancelledAtOnce() throws Exception {
        start();
        enableAds();
        ads.fetchInterstitial();
        // A fetch plus 120 seconds of clock leaves an interstitial ready, as the previous test saw
        // after a failed show.
        advance(120);
        assertTrue(ads.haveInterstitial());

        // A show asked for while the activity is paused is cancelled, not queued: after the resume
        // the engine hears the cancel, the ad stays loaded and no view is added.
        app.controller.pause();
        ads.startShowingInterstitialAd();
        app.idle();
        app.controller.resume();
        app.activity.AfterUnityResume();
        app.awaitMessages("_NativeDialogCancelled");
        assertTrue(ads.haveInterstitial());
        assertNull(app.activity.getWindow().getDecorView().findViewWithTag("sample-mimo-interstitial"));
    }

    private int rewardedLoadFailures() throws Exception {
        // Counts the stored analytics events whose data has eventId "load-fail" and p1 "rewarded".
        BigQueryEventDatabase database = app.activity.getBqTracker().getBigQueryWorker().getDatabase();
        int failures = 0;
        for (BigQueryEvent event : database.getBigQueryEventTable().load(database.getReadableDatabase())) {
            JSONObject data = new JSONObject(event.data);
            if ("load-fail".equals(data.optString("eventId")) && "rewarded".equals(data.optString("p1"))) {
                failures++;
            }
        }
        return failures;
    }

    @Test
    public void rewardedClipFailsToLoadRefetchesOncePer38SecondsAndCannotShow() throws Exception {
        start();
        app.backend.setPostStatus(500); // the ad events stay stored to be counted
        enableAds();
        ads.startLoadingVideoClip();
        app.waitFor(() -> rewardedLoadFailures() == 2);
        // Two failures arrive without moving the clock; 37 seconds later the count is still 2, and
        // at 38 seconds the third comes, so a retry runs every 38 seconds.
        advance(37);
        assertEquals(2, rewardedLoadFailures());
        advance(1);
        app.waitFor(() -> rewardedLoadFailures() == 3);

        ads.startShowingVideoClip();
        // A show with no clip answers at once with one _NativeDialogCancelled that carries an
        // empty string.
        assertEquals(Collections.singletonList(""), app.awaitMessages("_NativeDialogCancelled"));
    }

    @Test
    public void nativeAdsAndInlineBannersAnswerOnlyForNativeAdBannersWithGameAdsOn() throws Exception {
        start();
        // No call in this block sends _OnNativeAdFetch: not before enabling, not after it, and not
        // for a type other than NativeAdBanner.
        ads.startFetchingNativeAd("b1", "NativeAdBanner");
        enableAds();
        ads.startFetchingNativeAd("b1", "NativeAdBanner");
        ads.onNativeAdShow("b1", "NativeAdBanner");
        ads.onNativeAdClick("b1", "NativeAdBanner");
        ads.onNativeAdHide("b1", "NativeAdBanner", "close");
        ads.onNativeAdLoadFail("b1", "NativeAdBanner", "no fill");
        ads.startFetchingNativeAd("b2", "Other");
        app.idle();
        assertEquals(0, count("_OnNativeAdFetch"));

        // the game wall's native ad: no native adapter ships, so the load fails
        app.activity.getBee7Publisher().startLoadingNativeAd();
        // The load fails synchronously, so the ad is invalid at once, and showNativeAd reports
        // false even with null arguments.
        assertFalse(app.activity.getBee7Publisher().isNativeAdValid());
        assertFalse(ads.showNativeAd(app.activity, null, null));
    }

    @Test
    public void floaterFailsToLoadAndIsNotShown() throws Exception {
        start();
        enableAds();
        ads.loadFloater();
        // The load failure reaches the engine once as an empty string; the later show, hide and
        // showPremium calls send neither shown nor closed.
        assertEquals(Collections.singletonList(""), app.awaitMessages("_FloaterLoadFailed"));
        ads.showFloater();
        ads.hideFloater();
        assertFalse(ads.showPremium("o7_ad_pos_idle_anims"));
        app.idle();
        assertEquals(0, count("_FloaterShown") + count("_FloaterClosed"));
    }

    @Test
    public void postitialIsReadyAfterRetrievalAndQuittingGoesHome() throws Exception {
        start();
        // Ads were never enabled, yet the postitial is ready once the app has started, and
        // quitting with it starts the home screen.
        assertTrue(ads.isPostitialReady());
        assertTrue(ads.quitWithPostitial());
        app.idle();
        Intent home = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // Readiness follows the activity's resumed state, so after the pause it is false.
        app.controller.pause();
        assertFalse(ads.isPostitialReady());
    }

    @Test
    public void debugCallsListProvidersReportShownAdsAndSendTheDebugSettingsOnResume() throws Exception {
        start();
        // Type 1 lists an empty provider array and type 3 gives null; adShown echoes its type and
        // provider to the engine as JSON.
        assertEquals("{\"adProviders\":[]}", ads.getAdProviders(1));
        assertNull(ads.getAdProviders(3));
        ads.setAdProvider(3, "xiaomi");
        ads.adShown(1, "xiaomi");
        assertEquals(Collections.singletonList("{\"adType\":1,\"provider\":\"xiaomi\"}"), app.awaitMessages("_AdShown"));

        enableAds();
        // The two debug flags are written to the default preferences, then a pause, resume and
        // engine resume make the app send both as "true".
        PreferenceManager.getDefaultSharedPreferences(app.activity).edit()
                .putBoolean("debugMode", true).putBoolean("ignoreAdsTimeouts", true).commit();
        app.controller.pause();
        app.controller.resume();
        app.activity.AfterUnityResume();
        app.waitFor(() -> StartedApp.messages("_IgnoreAdsTimeouts").contains("true"));
        assertTrue(StartedApp.messages("_AdsDebugMode").contains("true"));

        // the debug buttons show once, over the game
        app.controller.pause();
        app.controller.resume();
        app.idle();
        // findViewsWithText appends to the list in label order, so three hits mean one button per
        // label, and index 1 is Settings, which opens Preferences.
        ArrayList<View> buttons = new ArrayList<>();
        for (String label : Arrays.asList("Interstitial", "Settings", "Video")) {
            app.activity.getWindow().getDecorView().findViewsWithText(buttons, label, View.FIND_VIEWS_WITH_TEXT);
        }
        assertEquals(3, buttons.size());
        buttons.get(1).performClick();
        app.idle();
        assertEquals(Preferences.class.getName(), shadowOf(app.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gridForcingLegacyAdsMakesTheNextStartAnswerFromTheLegacyClasses() throws Exception {
        start();
        // Saves a grid that forces the legacy ad classes and hands it to the provider callback the
        // way a downloaded grid arrives; the flag takes effect only at the next start.
        Util.saveData(app.activity, "jsonResponse", "{\"ad\":{\"legacyAdProvidersGridForced\":true}}");
        // what the grid manager calls with a downloaded grid
        ads.getAdProviderCallback().setupAdProviders("", true);
        app.idle();
        app.stop();

        start();
        // From here the legacy classes answer: the banner height is "0", adLayout switches between
        // VISIBLE and INVISIBLE, the interstitial and video shows are cancelled and the floater
        // load fails.
        assertFalse(O7AdsManager.USE_O7_ADS_LIBRARY);
        enableAds();
        assertEquals(Collections.singletonList("0"), app.awaitMessages("_SetBannerAdHeight"));
        ads.setBannerAdVisible(true);
        app.idle();
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.adLayout).getVisibility());
        ads.setBannerAdVisible(false);
        app.idle();
        assertEquals(View.INVISIBLE, app.activity.findViewById(R.id.adLayout).getVisibility());

        ads.startShowingInterstitialAd();
        app.awaitMessages("_NativeDialogCancelled");
        ads.startShowingVideoClip();
        app.waitFor(() -> count("_NativeDialogCancelled") == 2);
        ads.loadFloater();
        app.awaitMessages("_FloaterLoadFailed");
        assertEquals(Arrays.asList("{\"adProviders\":[]}", null), Arrays.asList(ads.getAdProviders(2), ads.getAdProviders(5)));
    }
}
