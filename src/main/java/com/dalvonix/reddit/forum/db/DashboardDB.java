/*
 * Reads and writes one DASHBOARD row per board, keyed by SR_NAME, through a helper passed to every
 * call. showDashBoard returns the row's count and last update, or null when the board has no row;
 * saveDashBoard inserts a first row and updateDashBoard changes a row that exists. Both writers
 * set LAST_UPDATE and EXPIRE_MINUTES through the shared put helper.
 */
package com.dalvonix.reddit.forum.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Per board: when it last changed, and how many changes have been seen since the count was reset.
 */
public class DashboardDB {

    public DashboardDBDate showDashBoard(DatabaseHelper dbHelper, String srName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The board name goes in as a bound argument rather than into the SQL text.
        Cursor c = db.rawQuery("SELECT COUNT, LAST_UPDATE FROM DASHBOARD WHERE SR_NAME = ?", new String[]{srName});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            DashboardDBDate data = new DashboardDBDate();
            data.count = c.getInt(0);
            data.last_update = c.getLong(1);
            return data;
        } finally {
            c.close();
        }
    }

    /** A first row, with a count of 0. */
    public void saveDashBoard(DatabaseHelper dbHelper, String srName, long last_update, int expire_minutes) {
        ContentValues values = new ContentValues();
        values.put("SR_NAME", srName);
        values.put("COUNT", 0);
        // REQUEST_TIME is in seconds, not milliseconds, and is set only on insert; updateDashBoard
        // leaves it as it was.
        values.put("REQUEST_TIME", System.currentTimeMillis() / 1000);
        put(values, last_update, expire_minutes);
        dbHelper.getWritableDatabase().insert("DASHBOARD", null, values);
    }

    public void updateDashBoard(DatabaseHelper dbHelper, String srName, long last_update, int expire_minutes, int count) {
        ContentValues values = new ContentValues();
        values.put("COUNT", count);
        put(values, last_update, expire_minutes);
        dbHelper.getWritableDatabase().update("DASHBOARD", values, "SR_NAME = ?", new String[]{srName});
    }

    private static void put(ContentValues values, long last_update, int expire_minutes) {
        values.put("LAST_UPDATE", last_update);
        values.put("EXPIRE_MINUTES", expire_minutes);
    }

    static class DashboardDBDate {
        public int count;
        public long last_update;
    }
}
