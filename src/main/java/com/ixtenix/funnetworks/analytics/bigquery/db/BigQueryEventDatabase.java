package com.ixtenix.funnetworks.analytics.bigquery.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtenix.talkingfriends.db.DatabaseExecuteCallback;

/** The database of analytics events waiting to be sent. */
public class BigQueryEventDatabase extends SQLiteOpenHelper {

    private static final String NAME = "bigquery_events.db";
    private static final int VERSION = 1;

    private final BigQueryEventTable bigQueryEventTable = new BigQueryEventTable();

    public BigQueryEventDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(BigQueryEventTable.CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Runs the callback in one transaction; an exception from it rolls the transaction back and is thrown on. */
    public <T> T executeInTransaction(DatabaseExecuteCallback<T> callback) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            T result = callback.doInDatabase(db);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    public BigQueryEventTable getBigQueryEventTable() {
        return bigQueryEventTable;
    }
}
