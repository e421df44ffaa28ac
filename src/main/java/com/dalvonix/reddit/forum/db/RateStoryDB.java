package com.dalvonix.reddit.forum.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A user's rating of a story, one row per story and user. SR holds the story's name.
 */
public class RateStoryDB {

    public void saveRateStory(DatabaseHelper dbHelper, String score, String name, String user) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("SCORE", score);
        if (db.update("RateStory", values, "SR = ? AND USER = ?", new String[]{name, user}) == 0) {
            values.put("SR", name);
            values.put("USER", user);
            db.insert("RateStory", null, values);
        }
    }

    /** The stored score, or null when the user has not rated the story. */
    public String showRateStory(DatabaseHelper dbHelper, String name, String user) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT SCORE FROM RateStory WHERE SR = ? AND USER = ?", new String[]{name, user});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
