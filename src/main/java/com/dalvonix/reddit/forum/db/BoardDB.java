/*
 * Builds and runs raw SQL on the Board table, which stores an enable flag and a sort position for
 * each board name. Names are put into the statements with String.format after escapeSql doubles
 * their single quotes. Each write gets a writable database from the helper and runs one statement.
 * showBoard reads the matching row into a BoardDBData.
 */
package com.dalvonix.reddit.forum.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dalvonix.util.AWLog;

public class BoardDB{
    public static final String SQL_Board_SELECT = "select * FROM Board WHERE NAME = '%s'";
    public static final String SQL_Board_DELETE = "DELETE FROM Board WHERE NAME = '%s'";
    /**
     * Argument order differs: INSERT takes the name first, while both UPDATE templates take the
     * number first and the name last.
     */
    public static final String SQL_Board_INSERT = "INSERT INTO Board(NAME,ENABLE,POSITION)VALUES('%s',%d,%d)";
    public static final String SQL_Board_UPDATE = "UPDATE Board SET ENABLE = %d where NAME = '%s'";
    public static final String SQL_Board_UPDATEPOSITION = "UPDATE Board SET POSITION = %d where NAME = '%s'";
    /**
     * ENABLE is declared VARCHAR but written with %d as 1 or 0. showBoard reads it with getInt and
     * treats only 1 as enabled.
     */
    public static final String SQL_Board_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS Board(_ID INTEGER PRIMARY KEY, NAME VARCHAR, ENABLE VARCHAR,POSITION INTEGER )";

    // Doubles single quotes so the value stays inside its SQL string literal.
    static String escapeSql(String value) {
        // For example, "it's" becomes "it''s". Null stays null, and String.format then writes it
        // as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    public void updateBoard(DatabaseHelper dbHelper, String name, int enable) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = String.format(SQL_Board_UPDATE, enable, escapeSql(name));
        db.execSQL(sql);
    }

    public void saveBoard(DatabaseHelper dbHelper, String name, int enable, int position) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = String.format(SQL_Board_INSERT, escapeSql(name), enable, position);
        db.execSQL(sql);
    }

    public void deleteBoard(DatabaseHelper dbHelper, String name) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = String.format(SQL_Board_DELETE, escapeSql(name));
        db.execSQL(sql);
    }

    public void updatePosition(DatabaseHelper dbHelper, String name, int position) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = String.format(SQL_Board_UPDATEPOSITION, position, escapeSql(name));
        db.execSQL(sql);
    }

    /**
     * Returns null when no row matches. If several rows share the name, the loop keeps the last
     * one. A SQLException is logged and leaves whatever row was read before it, which may be null.
     */
    public BoardDBData showBoard(DatabaseHelper dbHelper, String name) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = String.format(SQL_Board_SELECT, escapeSql(name));
        Cursor c = null;
        BoardDBData boardDBData = null;
        try {
            c = db.rawQuery(sql, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        boardDBData = new BoardDBData();
                        boardDBData.enable = c.getInt(c.getColumnIndex("ENABLE")) == 1;
                        boardDBData.name = c.getString(c.getColumnIndex("NAME"));
                        boardDBData.positon = c.getInt(c.getColumnIndex("POSITION"));
                    } while (c.moveToNext());
                }
            }
        }catch (SQLException s) {
            AWLog.e(s.getMessage());
        }finally {
            if (c != null) {
                c.close();
            }
        }
        return boardDBData;
    }

    static class BoardDBData{
        public String name;
        public boolean enable;
        public int positon;
    }

}
