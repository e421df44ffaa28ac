/*
 * Keeps a STORY row per story name with its comment count, creation time and last view time,
 * through a helper passed to every call. showStory returns the stored count and view time, or null
 * when no row exists; saveStory inserts a row and updateStory changes the count and view time of
 * rows with that name. deleteStory prunes by creation time.
 */
package com.dalvonix.reddit.forum.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * What the app remembers of a story it has listed: its comment count and when it was last viewed.
 */
public class StoryDB {

    /** Forgets the stories created more than a day ago. */
    public void deleteStory(DatabaseHelper dbHelper) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // CREATE_UTC is compared in seconds, so the millisecond clock is divided by 1000 before
        // 86400 is subtracted; at 1,700,000,000,000 ms the cutoff is 1,699,913,600.
        long onedayago = System.currentTimeMillis() / 1000 - 3600 * 24;
        db.delete("STORY", "CREATE_UTC < ?", new String[]{String.valueOf(onedayago)});
    }

    public StoryDBData showStory(DatabaseHelper dbHelper, String name) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT NUM_COMMENTS, LAST_VIEW_TIME FROM STORY WHERE NAME = ?", new String[]{name});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            StoryDBData data = new StoryDBData();
            data.num_comments = c.getInt(0);
            data.last_view_time = c.getLong(1);
            return data;
        } finally {
            c.close();
        }
    }

    public void saveStory(DatabaseHelper dbHelper, int num_comments, long created_utc, long last_view_time, String name) {
        ContentValues values = new ContentValues();
        values.put("NUM_COMMENTS", num_comments);
        values.put("CREATE_UTC", created_utc);
        values.put("LAST_VIEW_TIME", last_view_time);
        values.put("NAME", name);
        // insert adds a row each call without looking for one with the same name; updateStory is
        // the path for a story already stored.
        dbHelper.getWritableDatabase().insert("STORY", null, values);
    }

    public void updateStory(DatabaseHelper dbHelper, int num_comments, long last_view_time, String name) {
        ContentValues values = new ContentValues();
        values.put("NUM_COMMENTS", num_comments);
        values.put("LAST_VIEW_TIME", last_view_time);
        dbHelper.getWritableDatabase().update("STORY", values, "NAME = ?", new String[]{name});
    }

    static class StoryDBData {
        public int num_comments;
        public long last_view_time;
    }
}
