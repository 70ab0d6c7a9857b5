/*
 * Holds one analytics event as fixed JSON text. Builder fills a JSONObject with the group id,
 * event id and any parameters, then build stamps the time, version, reporting id and session, and
 * turns the object into a string. Keys set twice keep the last value.
 */
package com.ixtenix.funnetworks.analytics.bigquery;

import android.content.Context;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/** One analytics event: its JSON object text and, once stored, its sequence number. */
public class BigQueryEvent {

    public final String data;
    /**
     * Starts at 0 and is set from outside once the event is stored; within this class only
     * toString reads it.
     */
    public long sequenceNumber;

    public BigQueryEvent(String json) {
        this.data = json;
    }

    @Override
    public String toString() {
        return "BigQueryEvent[" + sequenceNumber + "] " + data;
    }

    /** Builds an event of a group and event id with up to five parameters. */
    public static class Builder {

        /**
         * Each setter writes into this one object and returns the builder itself, so calls can be
         * chained.
         */
        private final JSONObject json = new JSONObject();

        public Builder(String groupId, String eventId) {
            put("groupId", groupId);
            put("eventId", eventId);
        }

        public Builder setP1(String p1) {
            return put("p1", p1);
        }

        public Builder setP2(String p2) {
            return put("p2", p2);
        }

        public Builder setP3(long p3) {
            return put("p3", p3);
        }

        public Builder setP4(long p4) {
            return put("p4", p4);
        }

        public Builder setP5(String p5) {
            return put("p5", p5);
        }

        public Builder setCustomData(String customData) {
            return put("customData", customData);
        }

        public Builder setElapsedTime(long elapsedTime) {
            return put("elapsedTime", elapsedTime);
        }

        /** The event, stamped with the time, app version, reporting id and session number. */
        public BigQueryEvent build(Context context) {
            // Calling build again restamps ts and the other fields on the same object and returns
            // a new event.
            put("ts", System.currentTimeMillis());
            put("appVersion", FunNetworks.getVersion());
            put("reportingId", Util.getReportingID(context));
            put("sid", Util.getSessionNumber(context));
            return new BigQueryEvent(json.toString());
        }

        private Builder put(String key, Object value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                // Rethrowing unchecked lets every setter return this without a throws clause.
                throw new IllegalArgumentException(e);
            }
            return this;
        }
    }
}
