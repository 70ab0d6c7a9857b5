package com.ixtenix.funnetworks.analytics.bigquery;

import android.content.Context;

import com.ixtenix.funnetworks.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app calls to record analytics events and send them to the backend; it owns one
 * BigQueryWorker that stores and sends them on its own thread.
 */
public class BigQueryTracker {

    /** Without force, events are sent once this many are pending. */
    private static final int MIN_EVENTS_TO_SEND = 10;

    private final Context context;
    private final BigQueryWorker worker;
    /** Events added before init, stored in their order once the worker starts. */
    private List<BigQueryEvent> eventsBeforeInit = new ArrayList<>();

    public BigQueryTracker(Context context) {
        this.context = context.getApplicationContext();
        worker = new BigQueryWorker(this.context);
    }

    /** Starts the worker's thread and database, and stores the events added before; call before sending. */
    public synchronized void init() {
        worker.init();
        for (BigQueryEvent event : eventsBeforeInit) {
            worker.postAddEvent(event);
        }
        eventsBeforeInit = null;
    }

    public void addEvent(BigQueryEvent event) {
        addEvent(event, false);
    }

    /**
     * Stores the event, unless the user opted out of analytics; with force the pending events are
     * sent right after. Before init the event is held, and sent with the others once stored.
     */
    public synchronized void addEvent(BigQueryEvent event, boolean force) {
        if (!Util.canTrackAnalytics(context)) return;
        if (eventsBeforeInit != null) {
            eventsBeforeInit.add(event);
            return;
        }
        worker.postAddEvent(event);
        if (force) {
            worker.postSendEvents(null);
        }
    }

    public void sendEventsToBackend(boolean force) {
        sendEventsToBackend(force, false);
    }

    /**
     * Sends the pending events: with force always, else once enough are pending. forceNoGrid is
     * the engine's request to send before the grid has arrived; the events address does not wait
     * for the grid, so it sends the same way.
     */
    public void sendEventsToBackend(boolean force, boolean forceNoGrid) {
        if (force || forceNoGrid || worker.getPendingEventCount() >= MIN_EVENTS_TO_SEND) {
            worker.postSendEvents(null);
        }
    }

    public BigQueryWorker getBigQueryWorker() {
        return worker;
    }
}
