package com.ixtenix.funnetworks.push;

import android.content.Context;

import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Events made where no tracker is at hand (push registration), held until the tracker is ready.
 */
public class BQEventQueue {
    private static final List<BigQueryEvent.Builder> queue = new ArrayList<>();

    public static synchronized void add(BigQueryEvent.Builder event) {
        queue.add(event);
    }

    public static synchronized void logEventsFromQueue(Context context, BigQueryTracker tracker) {
        for (BigQueryEvent.Builder event : queue) {
            tracker.addEvent(event.build(context));
        }
        queue.clear();
    }
}
