package com.ixtenix.starliteengine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ixtenix.backend.BackendServer;
import com.ixtenix.bridge.EngineActivity;
import com.ixtenix.engine.EngineHelper;
import com.ixtenix.funnetworks.FunNetworks;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The app started as Android starts it under Robolectric (the manifest's application, then the
 * launcher activity), with the backend stand-in serving the sample grid; what the engine receives
 * is read from the engine stand-in.
 */
public final class StartedApp {
    public final BackendServer backend;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    private StartedApp(BackendServer backend, ActivityController<MainActivity> controller) {
        this.backend = backend;
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Creates the activity and points the app at the backend stand-in; not resumed yet. */
    public static StartedApp create() throws Exception {
        EngineActivity.received.clear();
        EngineHelper.queuedEngineMessages.clear();
        BackendServer backend = BackendServer.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        controller.get().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putString("baseUrl", backend.getBaseUrl()).commit();
        FunNetworks.setGridURLPrefix(backend.getBaseUrl() + "/grid/android-xiaomi");
        return new StartedApp(backend, controller);
    }

    /** Creates and resumes the activity and waits until the steps under the splash have run. */
    public static StartedApp start() throws Exception {
        StartedApp app = create();
        app.controller.start().postCreate(null).resume().visible();
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !app.activity.isInitializing();
            }
        });
        return app;
    }

    /** Started, the engine running and the grid handed to it. */
    public static StartedApp running() throws Exception {
        StartedApp app = start();
        app.activity.AfterUnityResume();
        app.awaitMessages("_OnFreshGridDataDownload");
        return app;
    }

    /** Runs the main looper (and the posts that hop through the engine's worker) until done. */
    public void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out; the engine received " + EngineActivity.received);
    }

    /** Lets the posts already made run. */
    public void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The payloads the engine received for a method, in order. */
    public static List<String> messages(String methodName) {
        List<String> payloads = new ArrayList<>();
        synchronized (EngineActivity.received) {
            for (EngineActivity.EngineMessage message : EngineActivity.received) {
                if (message.methodName.equals(methodName)) {
                    payloads.add(message.message);
                }
            }
        }
        return payloads;
    }

    /** Waits until the engine received a method and returns its payloads. */
    public List<String> awaitMessages(final String methodName) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !messages(methodName).isEmpty();
            }
        });
        return messages(methodName);
    }

    /** Waits until the backend got an analytics event of that group and id, and returns it. */
    public JSONObject awaitEvent(String groupId, String eventId) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        waitFor(() -> {
            for (BackendServer.Request request : backend.getRequests()) {
                JSONArray events = new JSONArray(request.path.endsWith("/events") ? request.body : "[]");
                for (int i = 0; i < events.length(); i++) {
                    JSONObject event = events.getJSONObject(i);
                    if (groupId.equals(event.optString("groupId")) && eventId.equals(event.optString("eventId"))) {
                        found.add(event);
                    }
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    public void stop() {
        if (!activity.isDestroyed()) {
            if (!activity.isPaused()) {
                controller.pause();
            }
            controller.stop().destroy();
        }
        backend.stop();
    }
}
