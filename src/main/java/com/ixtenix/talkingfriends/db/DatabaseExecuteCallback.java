package com.ixtenix.talkingfriends.db;

import android.database.sqlite.SQLiteDatabase;

/** Work done on an open database inside one transaction; its result is handed back. */
public interface DatabaseExecuteCallback<T> {

    T doInDatabase(SQLiteDatabase db);
}
