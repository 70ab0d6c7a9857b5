package com.ixtenix.starliteengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.ixtenix.backend.BackendServer;
import com.ixtenix.engine.EngineHelper;
import com.ixtenix.funnetworks.grid.GridManager;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Starting the app prints what the engine receives: `mvn -B test -Dtest=MainActivityTest`. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by every test; tearDown relies on it.
     */
    private StartedApp app;

    @After
    public void tearDown() {
        // stop pauses only a running activity and destroys only one not yet destroyed, so the
        // destroy test can tear down too; the backend is stopped in every case.
        app.stop();
    }

    @Test
    public void startFetchesGridUnderSplashAndEngineGetsItAfterMainSceneLoad() throws Exception {
        app = StartedApp.create();
        // Started but not resumed: the splash steps are still pending, so isInitializing is still
        // true.
        app.controller.start().postCreate(null);
        assertTrue(app.activity.isInitializing());
        app.controller.resume().visible();
        // Waits for two things: initialisation has finished and the backend was asked for the
        // grid.
        app.waitFor(() -> !app.activity.isInitializing() && gridRequested());
        // Running the posts already made shows that the grid is held back rather than merely late.
        app.idle();
        assertTrue(StartedApp.messages("_OnFreshGridDataDownload").isEmpty());

        // Only after the main scene loads are the downloaded grid's payloads handed to the engine,
        // equal to what the backend served.
        app.activity.afterMainSceneLoad();
        assertEquals(Arrays.asList(app.backend.grid()), app.awaitMessages("_OnFreshGridDataDownload"));
        // the grid's arrival is timed from the app's start on the same clock
        long gts = GridManager.getGts(app.activity);
        // The timestamp must be non-negative and no later than the current elapsedRealtime.
        assertTrue(String.valueOf(gts), gts >= 0 && gts <= SystemClock.elapsedRealtime());
    }

    @Test
    public void eventsLoggedBeforeTheTrackerStartsReachTheBackend() throws Exception {
        // preferences brought back by a backup, without the install marker
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("eventLoggerAppStarted", true).commit();
        app = StartedApp.start();
        app.awaitEvent("app", "restore");
        app.awaitEvent("session", "start");
    }

    /**
     * True once any recorded backend request has exactly the Xiaomi grid path; false when there
     * are no requests.
     */
    private boolean gridRequested() {
        for (BackendServer.Request request : app.backend.getRequests()) {
            if (request.path.equals("/grid/android-xiaomi")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void messagesSentWhileEnginePausedArriveInOrderAfterAfterUnityResume() throws Exception {
        app = StartedApp.start();
        for (int i = 0; i < 20; i++) {
            // The engine has not resumed yet, so all 20 messages must be queued.
            EngineHelper.sendMessage("_Test", "m" + i);
        }
        app.idle();
        assertTrue(StartedApp.messages("_Test").isEmpty());

        // Resuming flushes the queue, and m0 to m19 arrive in the order they were sent.
        app.activity.AfterUnityResume();
        app.waitFor(() -> StartedApp.messages("_Test").size() == 20);
        for (int i = 0; i < 20; i++) {
            assertEquals("m" + i, StartedApp.messages("_Test").get(i));
        }

        // With the engine running, a message is delivered without queuing, which brings the count
        // to 21.
        EngineHelper.sendMessage("_Test", "direct");
        app.waitFor(() -> StartedApp.messages("_Test").size() == 21);

        app.controller.pause();
        EngineHelper.sendMessage("_Test", "while paused");
        app.idle();
        // After pause, a new message is held again, so the count stays at 21.
        assertEquals(21, StartedApp.messages("_Test").size());
    }

    @Test
    public void pauseAndResumeAlternateAndSkipResumeOnceDropsOneResume() throws Exception {
        app = StartedApp.start();
        MainActivity activity = app.activity;
        assertFalse(activity.isEnginePaused());
        int resumes = activity.getResumeCount();
        int pauses = activity.getPauseCount();

        // Resuming a running engine does not add to the resume count.
        activity.resume();
        assertEquals(resumes, activity.getResumeCount());
        activity.pause();
        // A second pause in a row is ignored, so the pause count grows by one.
        activity.pause();
        assertEquals(pauses + 1, activity.getPauseCount());
        assertTrue(activity.isEnginePaused());

        EngineHelper.skipResumeOnce = true;
        // skipResumeOnce makes this resume a no-op, and the engine stays paused.
        activity.resume();
        assertTrue(activity.isEnginePaused());
        // The next resume goes through, adding one resume and un-pausing the engine.
        activity.resume();
        assertEquals(resumes + 1, activity.getResumeCount());
        assertFalse(activity.isEnginePaused());
    }

    @Test
    public void onDestroyFiresDestroyEventAndLeavesNoListener() throws Exception {
        app = StartedApp.start();
        final List<Integer> events = new ArrayList<>();
        // Listens for event id -6, which destroy should fire.
        EventBus.getInstance().addListener(-6, new EventListener() {
            @Override
            public void onEvent(int eventId, Object eventData) {
                events.add(eventId);
            }
        });

        app.controller.pause().stop().destroy();
        // Destroy fires -6 exactly once.
        assertEquals(Arrays.asList(-6), events);
        EventBus.getInstance().fireEvent(-6);
        // Firing -6 again adds nothing, so destroy removed this listener from the bus.
        assertEquals(1, events.size());
    }
}
