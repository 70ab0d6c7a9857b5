/*
 * Keeps analytics events waiting to be sent in SQLite, one row per event holding its data text.
 * add writes a row and copies the generated row id back onto the event as its sequence number.
 * load rebuilds the events in id order, each carrying that number. delete removes rows by each
 * event's sequence number, so it only matches events that came from add or load.
 */
package com.ixtenix.funnetworks.analytics.bigquery.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;

import java.util.ArrayList;
import java.util.List;

/** The table of events waiting to be sent; the row id is the event's sequence number. */
public class BigQueryEventTable {

    static final String NAME = "events";
    private static final String ID = "_id";
    private static final String DATA = "data";

    /**
     * AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows, so sequence numbers keep
     * rising even after sent events are removed.
     */
    static final String CREATE = "CREATE TABLE " + NAME + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + DATA + " TEXT NOT NULL)";

    public long countAll(SQLiteDatabase db) {
        return DatabaseUtils.queryNumEntries(db, NAME);
    }

    public void add(SQLiteDatabase db, BigQueryEvent event) {
        ContentValues values = new ContentValues();
        values.put(DATA, event.data);
        // insertOrThrow throws on a failed insert instead of returning -1, so the event never gets
        // -1 as its sequence number.
        event.sequenceNumber = db.insertOrThrow(NAME, null, values);
    }

    /** Every stored event, oldest first. */
    public List<BigQueryEvent> load(SQLiteDatabase db) {
        List<BigQueryEvent> events = new ArrayList<>();
        try (Cursor cursor = db.query(NAME, new String[] {ID, DATA}, null, null, null, null, ID)) {
            while (cursor.moveToNext()) {
                BigQueryEvent event = new BigQueryEvent(cursor.getString(1));
                event.sequenceNumber = cursor.getLong(0);
                events.add(event);
            }
        }
        return events;
    }

    public void delete(List<BigQueryEvent> events, SQLiteDatabase db) {
        for (BigQueryEvent event : events) {
            db.delete(NAME, ID + " = ?", new String[] {String.valueOf(event.sequenceNumber)});
        }
    }
}
