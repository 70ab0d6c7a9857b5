/*
 * Robolectric tests for the promo news manager that start the app, wait for the saved grid and
 * call initNews. They then check the engine messages, the news dialogs and the analytics events
 * posted to the test backend. saveNews edits the saved grid before initNews, as a later download
 * would have done. events() flushes the tracker and waits for a new POST before reading every
 * posted event. opened() runs a call and requires that the newest dialog shows.
 */
package com.ixtenix.engine.promo;

import static com.ixtenix.starliteengine.StartedApp.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixtenix.backend.BackendServer;
import com.ixtenix.bridge.EngineActivity;
import com.ixtenix.engine.R;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.promo.news.auto.AutoNewsManager;
import com.ixtenix.starliteengine.StartedApp;
import com.ixtenix.talkingfriends.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The news callbacks the engine calls on getPromoNewsManager(), with the backend serving the grid's news. */
@RunWith(RobolectricTestRunner.class)
public class PromoNewsManagerTest {
    /**
     * The button message carrying an empty image and effect, which the tests expect whenever no
     * news button is to be shown.
     */
    private static final String CLEARED = "{\"img\":\"\",\"effect\":\"\"}";
    private StartedApp app;
    private PromoNewsManager news;

    @After
    public void tearDown() {
        app.stop();
    }

    /** Started with the grid downloaded before initNews(); the engine takes messages. */
    private void startWithGrid() throws Exception {
        app = StartedApp.start();
        // Waits until the grid is saved under "jsonResponse", so that initNews reads a downloaded
        // grid.
        app.waitFor(() -> Util.retrieveData(app.activity, "jsonResponse") != null);
        app.idle();
        app.activity.AfterUnityResume();
        news = app.activity.getPromoNewsManager();
    }

    /** Changes the saved grid's news part as a later download would have. */
    private void saveNews(String path, Object value) throws Exception {
        JSONObject grid = new JSONObject(Util.retrieveData(app.activity, "jsonResponse"));
        JSONObject parent = grid;
        // split takes a regex, hence the escaped dot. For "news.manual.placementPolicy" the loop
        // walks grid, then news, then manual, and puts placementPolicy into manual. A missing step
        // makes getJSONObject throw.
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            parent = parent.getJSONObject(keys[i]);
        }
        parent.put(keys[keys.length - 1], value);
        Util.saveData(app.activity, "jsonResponse", grid.toString());
    }

    private void initNews(Callable<Boolean> done) throws Exception {
        news.initNews();
        app.waitFor(done);
        app.idle();
    }

    private boolean newsAndButtonReady() {
        // Ready means the shop placement was reported ready and the button was updated at least
        // once; either message alone is not enough.
        return messages("SetManualNewsReadyForPlacements").contains("{\"shop\":true}")
                && !messages("UpdateManualNewsButton").isEmpty();
    }

    /** Started with news and the manual news button ready; what the engine received is dropped. */
    private void startWithNewsReady() throws Exception {
        startWithGrid();
        initNews(this::newsAndButtonReady);
        EngineActivity.received.clear();
    }

    private Dialog opened(Runnable open) throws Exception {
        open.run();
        app.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** "group event creative placement" of every analytics event posted to the backend so far. */
    private List<String> events() throws Exception {
        // The count is taken before flushing so that waitFor sees the flush arrive. The list
        // returned still holds the events of every earlier POST as well.
        final int before = posts().size();
        app.activity.getBqTracker().sendEventsToBackend(true);
        app.waitFor(() -> posts().size() > before);
        List<String> events = new ArrayList<>();
        for (BackendServer.Request post : posts()) {
            JSONArray array = new JSONArray(post.body);
            for (int i = 0; i < array.length(); i++) {
                JSONObject e = array.getJSONObject(i);
                // trim drops the trailing space left by an empty p5, giving e.g. "manual-news
                // click manual-1" when no placement is given.
                events.add((e.optString("groupId") + " " + e.optString("eventId") + " " + e.optString("p2") + " " + e.optString("p5")).trim());
            }
        }
        return events;
    }

    private List<BackendServer.Request> posts() {
        List<BackendServer.Request> posts = new ArrayList<>();
        for (BackendServer.Request request : app.backend.getRequests()) {
            if (request.method.equals("POST")) {
                posts.add(request);
            }
        }
        return posts;
    }

    @Test
    public void initNewsBuildsOnceAndReplaysNewSessionGridReadyAndFirstSceneInit() throws Exception {
        startWithGrid();
        app.activity.afterFirstRoomSceneLoad();
        // The first initNews waits only for newsEnabled, and the second for full readiness.
        // assertSame then shows the AutoNewsManager was built once, and each replayed lifecycle
        // event is expected exactly once despite the two calls.
        initNews(() -> news.newsEnabled);
        AutoNewsManager built = news.autoNewsManager;
        initNews(this::newsAndButtonReady);
        assertSame(built, news.autoNewsManager);

        List<String> events = events();
        for (String replayed : Arrays.asList("new-session", "grid-ready", "first-scene-init")) {
            assertEquals(replayed, 1, Collections.frequency(events, "promo-news " + replayed));
        }
    }

    @Test
    public void gridReadyWithCachedCreativesTellsEngineNewsReadyPlacementsAndButton() throws Exception {
        // create instead of start, so initNews runs before the activity is started and before the
        // grid is downloaded; the lifecycle is driven by hand afterwards.
        app = StartedApp.create();
        news = app.activity.getPromoNewsManager();
        initNews(() -> news.newsEnabled);
        app.controller.start().postCreate(null).resume().visible();
        app.activity.AfterUnityResume();
        // More than one button message is needed: the first is CLEARED, and a later one points at
        // the cached creative file.
        app.waitFor(() -> messages("UpdateManualNewsButton").size() > 1);
        app.idle();

        assertEquals(CLEARED, messages("UpdateManualNewsButton").get(0));
        assertEquals(Arrays.asList("true", "false"), messages("SetNewsPending"));
        List<String> ready = messages("SetNewsReady");
        assertEquals("true", ready.get(ready.size() - 1));
        List<String> placements = messages("SetManualNewsReadyForPlacements");
        assertEquals("{\"shop\":true}", placements.get(placements.size() - 1));
        JSONObject button = new JSONObject(messages("UpdateManualNewsButton").get(1));
        assertTrue(new File(button.getString("img")).isFile());
        assertEquals("pulse", button.getString("effect"));
    }

    @Test
    public void openManualNewsShowsPagerOpensClickedOfferAndCloseReEvaluatesButton() throws Exception {
        startWithNewsReady();
        Dialog dialog = opened(news::openManualNews);
        dialog.findViewById(R.id.news_creative).performClick();
        Intent offer = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, offer.getAction());
        assertEquals("market://details?id=com.ixtenix.sample.three", offer.getDataString());

        // Closing manual news sends SetNewsClosed "true", whereas auto news sends "false". It also
        // sends a new button message whose effect is now shake instead of pulse.
        dialog.onBackPressed();
        app.idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("true"), messages("SetNewsClosed"));
        JSONObject button = new JSONObject(messages("UpdateManualNewsButton").get(0));
        assertEquals("shake", button.getString("effect"));
        assertTrue(events().containsAll(Arrays.asList("manual-news button-click manual-1",
                "manual-news impression manual-1", "manual-news click manual-1", "manual-news close manual-1")));
    }

    @Test
    public void openManualNewsOnPlacementReportsPlacementAndSendsClosedAfter250Ms() throws Exception {
        startWithNewsReady();
        opened(() -> news.openManualNewsOnPlacement("shop")).onBackPressed();
        app.idle();
        // When opened on a placement, the closed message waits 250 ms. Advancing the main looper's
        // clock by idleFor is what releases it.
        assertTrue(messages("SetNewsClosed").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        app.waitFor(() -> messages("SetNewsClosed").equals(Arrays.asList("true")));
        assertTrue(events().containsAll(Arrays.asList("manual-news impression manual-1 shop", "manual-news close manual-1 shop")));

        opened(news::openManualNews).onBackPressed();
        app.idle();
        // Without a placement, the closed message arrives at once after back.
        assertEquals(Arrays.asList("true", "true"), messages("SetNewsClosed"));
    }

    @Test
    public void openAutoNewsPagesThroughCreativesThenIsNotReadyAgainInTheSession() throws Exception {
        startWithNewsReady();
        Dialog dialog = opened(news::openAutoNews);
        // Opening auto news at once tells the engine it is no longer ready.
        assertEquals(Arrays.asList("false"), messages("SetNewsReady"));
        dialog.findViewById(R.id.news_close).performClick();
        app.idle();
        // The first close click only pages on to the second creative. The dialog closes on the
        // second click, and both creatives report a close event.
        assertTrue(messages("SetNewsClosed").isEmpty());
        dialog.findViewById(R.id.news_close).performClick();
        app.idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("false"), messages("SetNewsClosed"));
        assertTrue(events().containsAll(Arrays.asList("auto-news close auto-1", "auto-news close auto-2")));

        // A second auto news in the same session is refused: closed "false" plus an empty cancel
        // message, with no dialog.
        news.openAutoNews();
        app.idle();
        assertEquals(Arrays.asList("false", "false"), messages("SetNewsClosed"));
        assertEquals(Arrays.asList(""), messages("_NativeDialogCancelled"));
    }

    @Test
    public void resumeAfterSessionTimeoutStartsNewSessionAndAutoNewsIsReadyAgain() throws Exception {
        startWithNewsReady();
        opened(news::openAutoNews).onBackPressed();
        app.idle();

        app.controller.pause().resume();
        app.activity.AfterUnityResume();
        app.idle();
        // A plain pause and resume within the session does not make auto news ready again.
        assertFalse(messages("SetNewsReady").contains("true"));

        app.controller.pause();
        // The app stayed away longer than the 30 minutes a session outlives a pause.
        app.activity.getSharedPreferences("promo_news", Context.MODE_PRIVATE).edit()
                .putLong("sessionEnd", System.currentTimeMillis() - 31 * 60 * 1000L).commit();
        app.controller.resume();
        app.activity.AfterUnityResume();
        app.waitFor(() -> messages("SetNewsReady").contains("true"));
        // The new session is reported once at start and once on this resume.
        assertEquals(2, Collections.frequency(events(), "promo-news new-session"));
    }

    @Test
    public void backClosesManualNewsBeforeAutoNews() throws Exception {
        startWithNewsReady();
        Dialog autoDialog = opened(news::openAutoNews);
        Dialog manualDialog = opened(news::openManualNews);

        // With both dialogs open, the first back closes the manual one (closed "true") and leaves
        // auto news showing.
        news.onBackPressed();
        app.idle();
        assertEquals(Arrays.asList("true"), messages("SetNewsClosed"));
        assertFalse(manualDialog.isShowing());
        assertTrue(autoDialog.isShowing());
        // The back event while news shows.
        EventBus.getInstance().fireEvent(-10);
        app.idle();
        assertEquals(Arrays.asList("true", "false"), messages("SetNewsClosed"));
        assertFalse(autoDialog.isShowing());
    }

    @Test
    public void openNewsWhenNotReadySendsClosedAndCancelled() throws Exception {
        startWithGrid();
        // before initNews has built the news
        news.openManualNews();
        news.openAutoNews();
        // Each refused open sends both a cancel and a closed message, "true" for manual and
        // "false" for auto.
        app.waitFor(() -> messages("_NativeDialogCancelled").size() == 2);
        assertEquals(Arrays.asList("true", "false"), messages("SetNewsClosed"));
        EngineActivity.received.clear();
        // An empty news object makes initNews report SetNewsReady "false", so all three later
        // opens are refused and no dialog is ever created.
        saveNews("news", new JSONObject());
        initNews(() -> messages("SetNewsReady").contains("false"));

        news.openManualNews();
        news.openManualNewsOnPlacement("shop");
        news.openAutoNews();
        app.waitFor(() -> messages("_NativeDialogCancelled").size() == 3);
        assertEquals(Arrays.asList("true", "true", "false"), messages("SetNewsClosed"));
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void damagedButtonImageSendsDefaultButtonAndReportsTextureFailure() throws Exception {
        startWithGrid();
        // The cached creative is named by the SHA-1 of its path inside promo_creatives; here it is
        // filled with bytes that are not an image.
        File cached = new File(new File(app.activity.getFilesDir(), "promo_creatives"), Util.SHA1("/creatives/news-button-1.png"));
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write("not an image".getBytes("UTF-8"));
        }
        // Without this, Robolectric would decode invalid bytes into a bitmap and the failure path
        // would never run.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        initNews(() -> !messages("UpdateManualNewsButton").isEmpty());

        // The failed texture falls back to the "default" image and still keeps the pulse effect,
        // with a texture-failed event and no impression.
        assertEquals(Arrays.asList("{\"img\":\"default\",\"effect\":\"pulse\"}"), messages("UpdateManualNewsButton"));
        List<String> events = events();
        assertTrue(events.contains("manual-news button-texture-failed manual-1"));
        assertFalse(events.contains("manual-news button-impression manual-1"));
    }

    @Test
    public void placementPolicyWithoutDefaultHidesButtonButPlacementsOpen() throws Exception {
        startWithGrid();
        // An empty placement policy clears the button, yet the shop placement must still open the
        // news creative.
        saveNews("news.manual.placementPolicy", new JSONArray());
        initNews(() -> messages("SetManualNewsReadyForPlacements").contains("{\"shop\":true}"));
        List<String> buttons = messages("UpdateManualNewsButton");
        assertEquals(CLEARED, buttons.get(buttons.size() - 1));

        assertTrue(opened(() -> news.openManualNewsOnPlacement("shop")).findViewById(R.id.news_creative).isShown());
    }
}
