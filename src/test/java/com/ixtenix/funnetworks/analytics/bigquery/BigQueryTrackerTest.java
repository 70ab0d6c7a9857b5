/*
 * Tests BigQueryTracker and its BigQueryWorker against a local BackendServer. Added events are
 * stored in a database table, and postSendEvents posts them as one JSON array with signed query
 * parameters, then removes them from the table. setUp points the base URL, the grid prefix and the
 * worker's URL override at the server, loads a uid and clears recorded Initialization uploads, all
 * before the tracker is created. The tests cover a successful send, a failed send that keeps its
 * batch, a missing uid and an analytics opt-out. Each is judged by the Feedback outcome, the table
 * count and the recorded requests.
 */
package com.ixtenix.funnetworks.analytics.bigquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixtenix.backend.BackendServer;
import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.signature.Signature;
import com.ixtenix.funnetworks.signature.SignatureType;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.talkingfriends.db.DatabaseExecuteCallback;
import com.ixtenix.talkingfriends.task.TaskFeedback;
import com.jkjoy.Initialization;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BigQueryTrackerTest {

    /** Waits for one outcome of a worker task. */
    static class Feedback implements TaskFeedback<Long> {
        final CountDownLatch done = new CountDownLatch(1);
        Long result;
        boolean cancelled;
        Exception error;

        @Override public void onFinish(Long r) { result = r; done.countDown(); }
        @Override public void onCancel() { cancelled = true; done.countDown(); }
        @Override public void onError(Exception e) { error = e; done.countDown(); }

        Feedback await() throws InterruptedException {
            // Fails after 20 seconds instead of hanging if the worker never reports.
            assertTrue("no feedback", done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    private BackendServer backend;
    private Context context;
    private BigQueryTracker tracker;
    private BigQueryWorker worker;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("baseUrl", backend.getBaseUrl()).commit();
        // The OpenId saved here reappears as jinke_user_openid in the uploaded query.
        context.getSharedPreferences("Jinke", Context.MODE_PRIVATE).edit().putString("OpenId", "open-7").commit();
        FunNetworks.setPackageName(context.getPackageName());
        FunNetworks.setVersion("2.0");
        FunNetworks.setGridURLPrefix(backend.getBaseUrl() + "/grid/android");
        // A uid is loaded so that sends go ahead; the uid test clears it to show the cancelled
        // case.
        FunNetworks.loadUid(context);
        // Uploads recorded by earlier tests are cleared, so the single-upload check holds.
        Initialization.clearUploads();
        tracker = new BigQueryTracker(context);
        tracker.init();
        worker = tracker.getBigQueryWorker();
        // The override routes the first attempt to /events, while the retry in the failure test
        // uses a different path.
        worker.setUrlOverride(backend.getBaseUrl() + "/events");
    }

    @After
    public void tearDown() {
        // Closing the database releases it before the next test creates a new tracker.
        worker.getDatabase().close();
        backend.stop();
    }

    private Feedback send() throws InterruptedException {
        Feedback feedback = new Feedback();
        worker.postSendEvents(feedback);
        return feedback.await();
    }

    private long storedEvents() {
        // Counting inside a transaction gives the number of rows still waiting to be sent.
        return worker.getDatabase().executeInTransaction(new DatabaseExecuteCallback<Long>() {
            @Override
            public Long doInDatabase(SQLiteDatabase db) {
                return worker.getDatabase().getBigQueryEventTable().countAll(db);
            }
        });
    }

    @Test
    public void addedEventsGoToTheBackendAndToAliyunThenLeaveTheTable() throws Exception {
        // One event is built from a category and action with p1 set, and the other is built from a
        // raw JSON string.
        tracker.addEvent(new BigQueryEvent.Builder("settings", "change").setP1("tracking").build(context));
        tracker.addEvent(new BigQueryEvent("{\"eventId\":\"engine\"}"));

        Feedback feedback = send();
        // The send finishes with 0, and the table is empty afterwards.
        assertEquals(Long.valueOf(0), feedback.result);
        assertEquals(0, storedEvents());

        List<BackendServer.Request> requests = backend.getRequests();
        assertEquals(1, requests.size());
        BackendServer.Request post = requests.get(0);
        assertEquals("POST", post.method);
        assertEquals("/events", post.path);
        JSONArray events = new JSONArray(post.body);
        assertEquals(2, events.length());
        assertEquals("tracking", events.getJSONObject(0).getString("p1"));
        assertEquals("engine", events.getJSONObject(1).getString("eventId"));
        // seqNum grows in the order events were added, so the second event has the larger value.
        assertTrue(events.getJSONObject(1).getLong("seqNum") > events.getJSONObject(0).getLong("seqNum"));
        assertEquals(Util.getUID(context), post.param("uid"));
        long ts = Long.parseLong(post.param("ts"));
        // s is the SHA1 of the EVENT signature for the ts the request carried, so the test
        // rebuilds it from the sent ts rather than from its own clock.
        assertEquals(Util.SHA1(Signature.getSignature(SignatureType.EVENT, ts, context)), post.param("s"));
        assertEquals("android", post.param("platform"));
        assertEquals(context.getPackageName(), post.param("appId"));
        assertEquals("2.0", post.param("appVersion"));
        assertEquals(Util.getCountryCode(context), post.param("cc"));
        assertEquals(Util.getAppToken(context), post.param("etid"));
        // f is absent on a first attempt.
        assertNull(post.param("f"));

        List<Initialization.Upload> uploads = Initialization.getUploads();
        assertEquals(1, uploads.size());
        // Each send also makes one upload with event id 9998, holding a three-element array whose
        // third element carries the user identifiers.
        assertEquals(9998, uploads.get(0).eventId);
        JSONArray aliyun = new JSONArray(uploads.get(0).body);
        assertEquals(3, aliyun.length());
        JSONObject query = aliyun.getJSONObject(2);
        assertEquals("open-7", query.getString("jinke_user_openid"));
        assertFalse(query.getString("uid").isEmpty());
        assertFalse(query.getString("uh").isEmpty());
    }

    @Test
    public void aFailedSendKeepsTheBatchAndRetriesOnceOnTheDefaultUrl() throws Exception {
        // Every POST now answers 500, so both attempts fail.
        backend.setPostStatus(500);
        tracker.addEvent(new BigQueryEvent.Builder("gw", "show").build(context));

        Feedback feedback = send();
        assertTrue(feedback.error instanceof BigQueryEventSendException);
        // The event stays in the table for a later send.
        assertEquals(1, storedEvents());
        List<BackendServer.Request> requests = backend.getRequests();
        // There are exactly two requests: the override URL first, then a single retry on
        // /rest/data/1/events with f=true and the same body.
        assertEquals(2, requests.size());
        assertEquals("/events", requests.get(0).path);
        assertEquals("/rest/data/1/events", requests.get(1).path);
        assertEquals("true", requests.get(1).param("f"));
        assertEquals(requests.get(0).body, requests.get(1).body);
    }

    @Test
    public void withoutAUidNothingIsSent() throws Exception {
        // Clearing the static uid by reflection makes the worker cancel. The event stays stored
        // and no request reaches the server.
        Field uid = FunNetworks.class.getDeclaredField("uid");
        uid.setAccessible(true);
        uid.set(null, null);
        tracker.addEvent(new BigQueryEvent.Builder("gw", "show").build(context));

        assertTrue(send().cancelled);
        assertEquals(1, storedEvents());
        assertTrue(backend.getRequests().isEmpty());
    }

    @Test
    public void afterAnOptOutEventsAreNotStored() throws Exception {
        // The opt-out flag lives in the package-named default preferences file.
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("opt_out_analytics", true).commit();
        // With the opt-out set, this event is not stored, so the later send finds nothing and
        // cancels.
        tracker.addEvent(new BigQueryEvent.Builder("gw", "show").build(context), true);

        assertTrue(send().cancelled);
        assertEquals(0, storedEvents());
    }
}
