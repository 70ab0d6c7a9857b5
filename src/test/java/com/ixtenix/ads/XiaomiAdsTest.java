/*
 * Drives the ads library end to end under Robolectric with the Xiaomi adapters. Before each test
 * the grid with the Mimo ids is written to a file, the adapters are registered and O7Ads is
 * initialised. Every callback is then recorded as a string in calls, so a test can check the exact
 * order of load, show and close events. Idling the main looper runs the queued SDK work, and
 * advancing its clock tests the banner's time rule.
 */
package com.ixtenix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtenix.ads.adapters.AdapterList;
import com.ixtenix.ads.interfaces.O7AdCallbacks;
import com.ixtenix.ads.interfaces.O7AdInfo;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7BannerAd;
import com.ixtenix.ads.interfaces.O7FullpageAd;
import com.ixtenix.talkingfriends.ad.adapter.XiaomiInit;
import com.miui.zeus.mimo.sdk.MimoSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The ads library with the Xiaomi adapters that the app's ad provider registered. */
@RunWith(RobolectricTestRunner.class)
// The banner adapter times its one-minute rule with System.currentTimeMillis, which Robolectric
// moves with its clock only in instrumented classes.
@Config(qualifiers = "land", instrumentedPackages = "com.ixtenix.talkingfriends.ad.adapter")
public class XiaomiAdsTest {
    /**
     * A shown ad carries its id from this grid as its view tag, so the tests find it with
     * findViewWithTag("inter1") or findViewWithTag("banner1").
     */
    private static final String GRID =
            "{\"ad\":{\"xiaomi\":{\"appId\":\"app1\",\"bannerId\":\"banner1\",\"interstitialId\":\"inter1\"}}}";

    private Activity activity;
    /**
     * Each callback appends one line, so a test can compare the whole sequence through toString or
     * check the n-th event.
     */
    private final List<String> calls = new ArrayList<String>();
    private O7AdInfo lastInfo;

    private final O7AdCallbacks callbacks = new O7AdCallbacks() {
        @Override
        public void onAdShowSuccess(O7AdInfo info) {
            calls.add("shown " + info.getAdType());
        }

        @Override
        public void onAdShowFail(O7AdType type) {
            calls.add("showFail " + type);
        }

        @Override
        public void onAdLoadSuccess(O7AdInfo info) {
            lastInfo = info;
            calls.add("loaded " + info.getAdType() + " " + info.getAdapter().getName());
        }

        @Override
        public void onAdLoadFail(O7AdType type) {
            calls.add("loadFail " + type);
        }

        @Override
        public void onAdClosed(O7AdInfo info, boolean isReward) {
            calls.add("closed " + info.getAdType() + " " + isReward);
        }

        @Override
        public void onAdClicked(O7AdInfo info) {
            calls.add("clicked " + info.getAdType());
        }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The grid is saved as the app file "jsonResponse" before registering and init, so the
        // adapters find their ids; mode 0 replaces any earlier content.
        FileOutputStream out = activity.openFileOutput("jsonResponse", 0);
        out.write(GRID.getBytes(StandardCharsets.UTF_8));
        out.close();
        // the app's ad provider (XiaomiApplication) registered the Xiaomi adapters at start
        O7Ads.registerProviders(AdapterList.getAdapters(activity));
        O7Ads.init(activity, null, null);
    }

    private void idle() {
        // Runs every task queued on the main looper, so posted load and show work has finished
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View decorView() {
        return activity.getWindow().getDecorView();
    }

    /**
     * The ad view's second child is its close button; clicking it is how these tests dismiss an
     * ad.
     */
    private void tapClose(View ad) {
        ((ViewGroup) ad).getChildAt(1).performClick();
    }

    @Test
    public void interstitialFirstFetchFailsThenLoadsShowsAndCloses() {
        O7FullpageAd interstitials = O7Ads.getInterstitials();
        interstitials.setCallback(callbacks);

        // The first fetch fails synchronously, before any idling; idling then lets the work it
        // started finish, so the second fetch can load.
        interstitials.fetch(activity);
        assertEquals("[loadFail INTERSTITIAL]", calls.toString());
        idle();

        interstitials.fetch(activity);
        idle();
        assertEquals("loaded INTERSTITIAL xiaomi", calls.get(1));
        assertTrue(interstitials.isLoaded());
        // a fetch while the ad is ready offers that ad again
        interstitials.fetch(activity);
        assertEquals("loaded INTERSTITIAL xiaomi", calls.get(2));

        interstitials.show(activity);
        idle();
        View ad = decorView().findViewWithTag("inter1");
        assertNotNull(ad);
        assertEquals("shown INTERSTITIAL", calls.get(3));

        // Closing reports isReward false, removes the view and clears the loaded state, so a new
        // fetch is needed before the next show.
        tapClose(ad);
        assertEquals("closed INTERSTITIAL false", calls.get(4));
        assertNull(decorView().findViewWithTag("inter1"));
        assertFalse(interstitials.isLoaded());
    }

    @Test
    public void bannerShowsInContainerAndRefusesRequestsForAMinuteAfterClose() {
        O7BannerAd banners = O7Ads.getBanners();
        banners.setCallback(callbacks);
        FrameLayout container = new FrameLayout(activity);
        // Robolectric's clock starts near 0, a device's wall clock far past the one-minute rule
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

        banners.show(activity, container);
        idle();
        // The library puts one child in the given container, while the Mimo banner itself hangs
        // from the decor view.
        assertEquals(1, container.getChildCount());
        View ad = decorView().findViewWithTag("banner1");
        assertNotNull(ad);
        // the banner sits in the adapter's landscape container on the decor view
        assertSame(decorView(), ad.getParent().getParent());
        assertTrue(calls.contains("shown BANNER"));

        tapClose(ad);
        assertTrue(calls.contains("closed BANNER false"));
        assertNull(decorView().findViewWithTag("banner1"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // 30 seconds after the close, 30 < 60, so the show is refused and no banner view appears.
        banners.show(activity, container);
        idle();
        assertNull(decorView().findViewWithTag("banner1"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // 30 + 31 = 61 seconds since the close is past the one-minute rule, so this show goes
        // through.
        banners.show(activity, container);
        idle();
        assertNotNull(decorView().findViewWithTag("banner1"));
    }

    @Test
    public void xiaomiInitDoesNotInitAgainWhileAnInitIsPending() {
        // Resets the static flag, so the test starts with Mimo uninitialised whatever ran before
        // it.
        XiaomiInit.isInited = false;
        // A baseline for MimoSdk.initCalls, so only the init calls made in this test are counted.
        int calls = MimoSdk.initCalls;

        XiaomiInit.initXiaomi(activity, "app1");
        // This second call comes while the first init is still pending, and it must not call
        // MimoSdk again.
        XiaomiInit.initXiaomi(activity, "app1");
        assertEquals(calls + 1, MimoSdk.initCalls);

        // Idling finishes the pending init; after that isInited makes every further call return
        // early.
        idle();
        assertTrue(XiaomiInit.isInited);
        XiaomiInit.initXiaomi(activity, "app1");
        assertEquals(calls + 1, MimoSdk.initCalls);
    }
}
