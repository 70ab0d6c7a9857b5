/*
 * Tests GameWallManager with Robolectric against a local BackendServer. Host stands in for the
 * engine side and records availability, ad clicks and close requests, while RecordingTracker keeps
 * every analytics event as parsed JSON. Most tests call show(), which feeds the grid, opens the
 * wall in a dialog, lets posted work run and returns the dialog's view tree. They then click or
 * scroll views and check the tracker events, Host's records, started intents and the requests the
 * server received. Background posts are awaited through await and posted, and the shared EventBus
 * is cleared before each test.
 */
package com.ixtenix.gamewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ixtenix.backend.BackendServer;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;
import com.ixtenix.gamewall.utils.CommonUtils;
import com.ixtenix.talkingfriends.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GameWallManagerTest {

    /** The engine side of the wall as Bee7Publisher is: records what the wall asks of it. */
    static class Host implements GameWallInterface, GameWallAdInterface {
        /**
         * One entry for each onGameWallAvailable call, so a duplicate report would show up as a
         * second entry.
         */
        final List<Boolean> available = new ArrayList<>();
        final List<String> adClicks = new ArrayList<>();
        /**
         * Counts onGameWallWillClose calls; the method returns false.
         */
        int willClose;
        /**
         * Drives both isNativeAdValid and showNativeAdInViews, so a test sets it to true to make
         * the native ad look ready.
         */
        boolean nativeAd;

        @Override public void onGameWallAvailable(boolean a) { available.add(a); }
        @Override public void onGameWallShowRequest() { }
        @Override public boolean onGameWallWillClose() { willClose++; return false; }
        @Override public boolean onMiniGameClick(String id) { return false; }
        @Override public void startLoadingNativeAd() { }
        @Override public boolean isNativeAdValid() { return nativeAd; }
        @Override public boolean showNativeAdInViews(Map<String, View> v, Map<String, Object> p) { return nativeAd; }
        @Override public void closeNativeAd() { }
        @Override public void loadAds() { }
        @Override public void onAdClick(String appId) { adClicks.add(appId); }
        @Override public void onAdImpression(String appId) { }
    }

    static class RecordingTracker extends BigQueryTracker {
        final List<JSONObject> events = new ArrayList<>();

        RecordingTracker(Context context) { super(context); }

        /**
         * Stores the event instead of sending it; event data that is not JSON becomes an
         * AssertionError, so the test fails at the point where the event was added.
         */
        @Override public void addEvent(BigQueryEvent event) {
            try { events.add(new JSONObject(event.data)); } catch (Exception e) { throw new AssertionError(e); }
        }

        /**
         * Returns the recorded events whose eventId matches, in the order they were recorded, so
         * get(0) is the first such event and the last index is the newest.
         */
        List<JSONObject> named(String eventId) {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject e : events) if (eventId.equals(e.optString("eventId"))) found.add(e);
            return found;
        }
    }

    private BackendServer backend;
    private Activity activity;
    private RecordingTracker tracker;
    private Host host;
    private GameWallManager manager;
    private JSONObject grid;

    @Before
    public void setUp() throws Exception {
        // EventBus is a single instance shared across tests; removing all listeners keeps managers
        // from earlier tests from reacting to the events this test fires.
        EventBus.getInstance().removeAllListeners();
        backend = BackendServer.start();
        // The grid is parsed again for each test, so a test can change its JSON without affecting
        // the others.
        grid = new JSONObject(backend.grid());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        tracker = new RecordingTracker(activity);
        host = new Host();
        manager = new GameWallManager(activity, host, tracker);
        manager.setGameWallAdInterface(host);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Tries up to 200 rounds; each round moves the looper clock 50 ms and sleeps 10 ms of real
        // time so that background requests can finish. The final assert fails if the condition is
        // still false.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("condition not met", condition.call());
    }

    private View show() throws Exception {
        // updateGrid must come first so the dialog has units to build; the 400 ms advance runs the
        // layout and impression work posted by showInDialog.
        manager.updateGrid(grid);
        manager.showInDialog(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private boolean posted(final String path) {
        // True as soon as any logged POST has exactly this path; the request body is not checked.
        for (BackendServer.Request r : backend.getRequests()) if ("POST".equals(r.method) && path.equals(r.path)) return true;
        return false;
    }

    @Test
    public void sampleGridMakesWallAvailableOnceAndIsRestored() {
        manager.updateGrid(grid);
        // One update produces four "serving" events; the second update with the same grid adds no
        // further availability report, so the list stays [true].
        assertEquals(4, tracker.named("serving").size());
        manager.updateGrid(grid);
        assertEquals(List.of(true), host.available);

        // A new manager on the same activity restores the saved grid: it is enabled before any
        // updateGrid call, and start reports availability once to its own Host.
        Host second = new Host();
        GameWallManager restored = new GameWallManager(activity, second, tracker);
        assertTrue(restored.isGwEnabled());
        restored.start();
        assertEquals(List.of(true), second.available);
    }

    @Test
    public void showInDialogBuildsPlannedUnitsAndReportsOpenAndImpressionsOnce() throws Exception {
        View wall = show();
        assertNotNull(wall.findViewById(R.id.constraint_gamewall_header));
        assertNotNull(wall.findViewById(R.id.main_video_unit));
        // video, divider, two icon grids, banner, spacer, footer
        assertEquals(7, ((android.view.ViewGroup) wall.findViewById(R.id.linearlayout_gamewall_list)).getChildCount());
        assertTrue(manager.isGwVisible());
        assertEquals(1, tracker.named("open").size());
        int impressions = tracker.named("impression").size();
        assertTrue(impressions > 0);
        // Impressions are sent to the server in the background, so the test waits for the POST
        // instead of checking at once.
        await(() -> posted("/gamewall/impression"));

        ((com.ixtenix.gamewall.ui.views.GWNestedScrollView) wall.findViewById(R.id.nestedscroll_gamewall_main)).scrollTo(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(impressions, tracker.named("impression").size());
    }

    @Test
    public void nativeAdUnitAfterASkippedBannerTakesTheFirstRow() throws Exception {
        // The unit list "l" is replaced by two entries: a banner for an unlisted app, then the
        // original first unit.
        JSONObject gwc = grid.getJSONObject("pc").getJSONObject("gWC");
        // a banner for an app the grid does not list is not placed
        gwc.put("l", new JSONArray().put(new JSONObject("{\"t\": \"banner\", \"id\": \"b\", \"appId\": \"com.example.none\"}"))
                .put(gwc.getJSONArray("l").get(0)));
        host.nativeAd = true;
        // With the native ad marked loaded and Host reporting it valid, the main video unit is
        // built as the external variant.
        manager.setNativeAdLoaded(true, "mimo");
        View unit = show().findViewById(R.id.main_video_unit);
        assertTrue(unit instanceof com.ixtenix.gamewall.ui.views.GWVideoUnitExternal);
        // Zero top padding shows that the unit sits in the first row, since the skipped banner
        // took no row.
        assertEquals(0, unit.getPaddingTop());
    }

    @Test
    public void cpOfferClickOpensOfferOnlineAndNoConnectionDialogOnceOffline() throws Exception {
        View wall = show();
        // One click records a "click" event and a "close" event with p5 "CP", and starts a market
        // intent for the racer app.
        wall.findViewById(R.id.button_gamewall_download).performClick();
        assertEquals(1, tracker.named("click").size());
        assertEquals("CP", tracker.named("close").get(0).getString("p5"));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.ixtenix.sample.racer", store.getDataString());
        await(() -> posted("/gamewall/offer"));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline for the next clicks.
        shadowOf(cm).setActiveNetworkInfo(null);
        wall.findViewById(R.id.button_gamewall_download).performClick();
        // Two offline clicks yield only one "dialogue" event, with p1 "no-connection", while its
        // dialog stays shown.
        wall.findViewById(R.id.button_gamewall_download).performClick();
        assertEquals(1, tracker.named("dialogue").size());
        assertEquals("no-connection", tracker.named("dialogue").get(0).getString("p1"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void adOfferClickGoesToAdInterfaceWithSpinnerUntilOpenAdUrl() throws Exception {
        // Adds an ad offer with app id com.example.ad, so findItemView can find its cell in the
        // wall.
        manager.updateAds("[{\"id\": \"com.example.ad\", \"name\": \"Ad game\"}]");
        View wall = show();
        View adCell = findItemView(wall, "com.example.ad");
        // The click goes to the ad interface rather than to a store, and a spinner dialog shows
        // while the ad URL is awaited.
        adCell.performClick();
        assertEquals(List.of("com.example.ad"), host.adClicks);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());

        // openAdUrl dismisses the spinner and starts a view intent for the given URL.
        manager.openAdUrl("https://ads.example/store");
        assertFalse(spinner.isShowing());
        assertEquals("https://ads.example/store", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backClosesMoreScreenFirstThenTheWall() throws Exception {
        View wall = show();
        // findButton asserts that exactly one view shows this text, so the click cannot land on
        // the wrong view.
        View more = findButton(wall, activity.getString(R.string.gw_more));
        more.performClick();
        assertEquals(View.VISIBLE, wall.findViewById(R.id.constraint_gamewall_more).getVisibility());
        assertEquals(1, tracker.named("expand").size());
        // the offer only the more screen shows is seen there
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        List<JSONObject> impressions = tracker.named("impression");
        // The newest impression comes from the expanded screen, with p1 "expanded" and p2 the
        // puzzle app.
        assertEquals("expanded", impressions.get(impressions.size() - 1).getString("p1"));
        assertEquals("com.ixtenix.sample.puzzle", impressions.get(impressions.size() - 1).getString("p2"));

        // The first back press only hides the more screen and does not ask Host; the second press
        // calls onGameWallWillClose.
        manager.onBackPressed();
        assertEquals(View.GONE, wall.findViewById(R.id.constraint_gamewall_more).getVisibility());
        assertEquals(0, host.willClose);

        manager.onBackPressed();
        assertEquals(1, host.willClose);
    }

    @Test
    public void videoReportsStartOnceAndPausePercentageAndHideReleasesIt() throws Exception {
        View wall = show();
        SimpleExoPlayer player = (SimpleExoPlayer) ((PlayerView) wall.findViewById(R.id.player_view)).getPlayer();
        // The test waits for exactly one "video-started" event before running the clock.
        await(() -> tracker.named("video-started").size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // This is long integer division, so a position of 3000 ms in a 10000 ms video gives 30,
        // and fractions are dropped.
        long percent = player.getCurrentPosition() * 100 / player.getDuration();
        assertTrue(percent >= 25 && percent < 100);
        // Firing -2 records "video-paused" with that same percentage as p3, and a "close" event
        // with p5 "pause".
        EventBus.getInstance().fireEvent(-2);
        assertEquals(percent, tracker.named("video-paused").get(0).getInt("p3"));
        assertEquals("pause", tracker.named("close").get(0).getString("p5"));
        long paused = player.getCurrentPosition();
        ((com.ixtenix.gamewall.ui.views.GWVideoUnit) wall.findViewById(R.id.main_video_unit)).resumePlayer();
        // The position is unchanged right after resumePlayer, so playback does not jump when
        // resumed.
        assertEquals(paused, player.getCurrentPosition());
        EventBus.getInstance().fireEvent(-1);
        // Firing -1 afterwards does not add a second "video-started" event.
        assertEquals(1, tracker.named("video-started").size());

        manager.hide();
        assertFalse(manager.isGwVisible());
        // hide leaves the player in STATE_IDLE, and the events fired afterwards add no second
        // "close".
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        EventBus.getInstance().fireEvent(-2);
        EventBus.getInstance().fireEvent(-1);
        assertEquals(1, tracker.named("close").size());
        assertEquals(2, tracker.named("open").size());
    }

    @Test
    public void itemInTwoUnitsReportsItsOwnUnitOnClickInEachAndItsViewsGoWhenUninstalled() throws Exception {
        PackageInfo pet = new PackageInfo();
        pet.packageName = "com.ixtenix.sample.pet";
        // The pet package is installed before show, so the wall builds the pet's item views.
        shadowOf(activity.getPackageManager()).installPackage(pet);
        View wall = show();
        // rows: video 0, "Our games" 1 (the pet), banner 2 and "Top offers" 3 (both the racer)
        android.view.ViewGroup list = wall.findViewById(R.id.linearlayout_gamewall_list);
        assertNotNull(findItemView(list.getChildAt(2), pet.packageName));
        // The racer is clicked twice, once in each of two units, to check that each click reports
        // its own unit.
        findItemView(list.getChildAt(3), "com.ixtenix.sample.racer").performClick();
        findItemView(list.getChildAt(4), "com.ixtenix.sample.racer").performClick();
        List<JSONObject> clicks = tracker.named("click");
        assertEquals(List.of("banner", "icon"), List.of(clicks.get(0).getString("p1"), clicks.get(1).getString("p1")));
        // Each click carries its unit's p3 value, 2 for the banner and 3 for the icon unit, and
        // both carry p4 0.
        assertEquals(List.of(2, 3), List.of(clicks.get(0).getInt("p3"), clicks.get(1).getInt("p3")));
        assertEquals(List.of(0, 0), List.of(clicks.get(0).getInt("p4"), clicks.get(1).getInt("p4")));
        // Two offer POSTs are awaited, and their body unitIds differ: "banner" and "offers".
        await(() -> backend.getRequests().stream().filter(r -> r.path.equals("/gamewall/offer")).count() == 2);
        Set<String> unitIds = new HashSet<>();
        for (BackendServer.Request r : backend.getRequests()) {
            if (r.path.equals("/gamewall/offer")) unitIds.add(new JSONObject(r.body).getString("unitId"));
        }
        assertEquals(Set.of("banner", "offers"), unitIds);

        // Once the package is removed, firing -1 makes the wall drop the pet's item views.
        shadowOf(activity.getPackageManager()).removePackage(pet.packageName);
        EventBus.getInstance().fireEvent(-1);
        assertNull(findItemView(wall, pet.packageName));
    }

    @Test
    public void reopenAfterMiniGameKeepsSessionCounterAndReopenAfterCloseRaisesIt() throws Exception {
        // Sets boardingVideoUnitSession to 2, which is compared below with the wall's session
        // counter.
        grid.getJSONObject("pc").getJSONObject("gWC").put("boardingVideoUnitSession", 2);
        manager.updateMinigames("[{\"id\": \"icon\", \"name\": \"Icon Run\"}]");
        // A reopen after a mini-game click leaves the counter at 1 and builds no main video unit.
        findItemView(show(), "icon").performClick();
        manager.hide();
        View wall = show();
        assertEquals(1, CommonUtils.getGameWallSessionCounter(activity));
        assertNull(wall.findViewById(R.id.main_video_unit));

        // Closing through the header button and then reopening raises the counter to 2, and the
        // main video unit is built again.
        wall.findViewById(R.id.button_header_close).performClick();
        manager.hide();
        assertNotNull(show().findViewById(R.id.main_video_unit));
        assertEquals(2, CommonUtils.getGameWallSessionCounter(activity));
    }

    public static View findItemView(View root, String appId) {
        // Searches depth first and returns the first view whose tag is a GWBaseData with this app
        // id, including the root itself; it returns null when there is no match.
        if (root.getTag() instanceof com.ixtenix.gamewall.data.GWBaseData
                && appId.equals(((com.ixtenix.gamewall.data.GWBaseData) root.getTag()).getAppId())) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = findItemView(((android.view.ViewGroup) root).getChildAt(i), appId);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findButton(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        return found.get(0);
    }
}
