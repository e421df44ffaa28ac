/*
 * Acts as a single shared front for the app's SQLite database: init builds it once from a Context,
 * and getInstance returns it afterwards. Building it drops the Board table when that table lacks a
 * POSITION column, then creates the dashboard, story, board and rating tables if they are absent.
 * Most methods read a row through BoardDB, StoryDB, RateStoryDB or DashboardDB and then insert or
 * update it. Together they track board visibility and order, whether a story is new and how many
 * comments it has gained, the user's rating per story, and a per-SR_NAME counter of changed update
 * times.
 */
package com.dalvonix.reddit.forum.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dalvonix.reddit.bean.Story;
import com.dalvonix.util.AWLog;
import com.dalvonix.util.Utils;

public class DBOperate{
    private static final String DATABASE_NAME = "REDDIT.db";
    private static final int DATABASE_VERSION = 1;
    private DatabaseHelper dbHelper;

    /**
     * Set only by init. Calling getInstance before init fails the assert, or returns null when
     * assertions are disabled.
     */
    private static DBOperate instance = null;

    public static void init(Context context){
        if(instance == null)
            instance = new DBOperate(context);
    }

    public static synchronized DBOperate getInstance(){
        assert instance != null;//必须调用init
        return instance;
    }

    private DBOperate(Context context){
        dbHelper = new DatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);

        deleteTable();

        createTable();
    }

    /**
     * Drops Board when the table has no POSITION column; createTable then rebuilds it empty.
     */
    private void deleteTable() {
        String SQL_Board_Query = "SELECT name FROM sqlite_master WHERE name='Board'";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
        	cursor = db.rawQuery(SQL_Board_Query, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.close();
                // LIMIT 0 returns no rows but still carries the column names, so getColumnIndex
                // can test for POSITION; it returns -1 when the column is absent.
                cursor = db.rawQuery("SELECT * FROM Board LIMIT 0", null);
                int index = cursor.getColumnIndex("POSITION");
                if (index == -1) {
                    dropTable();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }catch(SQLException s) {
        	AWLog.i(s.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void recordRate(Story story, String user) {
        RateStoryDB rateStoryDB = new RateStoryDB();
        rateStoryDB.saveRateStory(dbHelper, String.valueOf(story.getMyRate()), story.getName(), user);
    }

    /**
     * The rating is 0 without a user or without a stored score. Otherwise the SCORE text, which
     * recordRate wrote with String.valueOf, is parsed with Integer.parseInt, which throws on
     * non-numeric text.
     */
    public void myRate(Story story ,String user) {
        if(Utils.isNull(user)) {
            story.setMyRate(0);
            return;
        }
        RateStoryDB rateStoryDB = new RateStoryDB();
        String score = rateStoryDB.showRateStory(dbHelper, story.getName(), user);
        if(Utils.isNull(score)){
            story.setMyRate(0);
        }else {
            story.setMyRate(Integer.parseInt(score));
        }
    }

    public void dropTable(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // SQLite table names are case-insensitive, so BOARD names the Board table. Without IF
        // EXISTS, this statement throws when the table is absent.
        db.execSQL("DROP TABLE BOARD");
    }

    private void createTable(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS DASHBOARD(_ID INTEGER PRIMARY KEY,SR_NAME VARCHAR,EXPIRE_MINUTES INTEGER,LAST_UPDATE INTEGER,REQUEST_TIME INTEGER,COUNT INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS STORY(_ID INTEGER PRIMARY KEY, NUM_COMMENTS INTEGER,CREATE_UTC INTEGER,LAST_VIEW_TIME INTEGER,NAME VARCHAR)");
        db.execSQL(BoardDB.SQL_Board_TABLE_CREATE);
        db.execSQL("CREATE TABLE IF NOT EXISTS RateStory(_ID INTEGER PRIMARY KEY, SCORE VARCHAR,SR VARCHAR,USER VARCHAR)");
    }

    /**
     * The first time a board is seen, it is inserted as enabled at the given position and the
     * method returns true. After that, the stored flag decides the result and the position
     * argument is not used.
     */
    public boolean isShowBoard(String url, int position){
        boolean isShow = true;
        BoardDB boardDB = new BoardDB();
        BoardDB.BoardDBData boardDBData = boardDB.showBoard(dbHelper, url);
        if(boardDBData == null){
            boardDB.saveBoard(dbHelper,url,1, position);
        }else {
            if(!boardDBData.enable){
                isShow = false;
            }
        }
        return isShow;
    }

    /**
     * Returns -1 for a board with no row; otherwise returns the stored position.
     */
    public int getBoardPositon(String url) {
        BoardDB boardDB = new BoardDB();
        BoardDB.BoardDBData boardDBData = boardDB.showBoard(dbHelper, url);
        if (boardDBData == null) {
            return -1;
        }
        return boardDBData.positon;
    }

    /**
     * If the row is missing, it is inserted with both the flag and the position. If it exists,
     * only ENABLE is changed; setBoardPosition below changes only POSITION.
     */
    public void setBoardEnable(String url, boolean isShow, int position){
        BoardDB boardDB = new BoardDB();
        BoardDB.BoardDBData boardDBData = boardDB.showBoard(dbHelper, url);
        if(boardDBData == null){
            boardDB.saveBoard(dbHelper, url, isShow ? 1 : 0, position);
        }else {
            boardDB.updateBoard(dbHelper, url, isShow ? 1 : 0);
        }
    }

    public void setBoardPosition(String url, boolean isShow, int position) {
        BoardDB boardDB = new BoardDB();
        BoardDB.BoardDBData boardDBData = boardDB.showBoard(dbHelper, url);
        if(boardDBData == null){
            boardDB.saveBoard(dbHelper, url, isShow ? 1 : 0, position);
        }else {
            boardDB.updatePosition(dbHelper, url, position);
        }
    }

    /**
     * Times are Unix seconds. A story created more than 24 hours ago (created_utc below now minus
     * 86400) is marked neither new nor as having new comments, and StoryDB.deleteStory runs. A
     * newer story with no row is saved with last view 0 and marked new. A row with last_view_time
     * 0 gets its comment count refreshed and the story stays new. A viewed story is compared
     * against the stored count.
     */
    public void isNewStory(Story story){
        StoryDB storyDB = new StoryDB();
        long nowTime = System.currentTimeMillis()/1000;
        long onedayago = nowTime - 3600 * 24;
        if(story.created_utc < onedayago) {
            storyDB.deleteStory(dbHelper);
            story.setNew(false);
            story.setHasNewComments(false);
        }else{
            StoryDB.StoryDBData storytemp = storyDB.showStory(dbHelper, story.getName());
            if(storytemp == null){
                story.setHasNewComments(false);
                storyDB.saveStory(dbHelper, story.getNum_comments(), story.created_utc, 0, story.getName());
                story.setNew(true);
            }else{
                if(storytemp.last_view_time == 0) {
                    storyDB.updateStory(dbHelper, story.getNum_comments(), 0, story.getName());
                    story.setHasNewComments(false);
                    story.setNew(true);
                }else{
                    // For example, with a stored count of 10 and 14 now, the row keeps 10 and its
                    // view time, the story is flagged, and num_comments becomes 4, the count of
                    // new comments. With an equal or lower count, the story shows the stored
                    // count.
                    if(story.getNum_comments() > storytemp.num_comments) {
                        storyDB.updateStory(dbHelper, storytemp.num_comments, storytemp.last_view_time, story.getName());
                        story.setHasNewComments(true);
                        story.setNum_comments(story.getNum_comments() - storytemp.num_comments);
                        story.setNew(false);
                    }else{
                        story.setHasNewComments(false);
                        story.setNum_comments(storytemp.num_comments);
                        story.setNew(false);
                    }
                }
            }
        }
    }

    public long storyLastViewTime(String name) {
        StoryDB storyDB = new StoryDB();
        StoryDB.StoryDBData storyTemp = storyDB.showStory(dbHelper, name);
        if(storyTemp == null){
            // A story with no row returns the current Unix time in seconds.
            return System.currentTimeMillis()/1000;
        }else{
            return storyTemp.last_view_time;
        }
    }

    /**
     * Stores the current time as the last view, with the given comment count. isNewStory then
     * stops marking the story new and compares later counts against this one. The method always
     * returns true.
     */
    public boolean setStoryToOld(int num_comments, String name){
        StoryDB storyDB = new StoryDB();
        long nowTime = System.currentTimeMillis()/1000;
        storyDB.updateStory(dbHelper, num_comments, nowTime, name);
        return true;
    }

    public void removeOldStory(){
        StoryDB storyDB = new StoryDB();
        storyDB.deleteStory(dbHelper);
    }

    public boolean hasTable(String tableName){
        boolean hasTable = false;
        // The table name is escaped the same way as BoardDB's values. The method returns true as
        // soon as sqlite_master has a matching row, and false otherwise or after a logged
        // SQLException.
        String SQL_Board_Query = "SELECT name FROM sqlite_master WHERE name='" + BoardDB.escapeSql(tableName) + "'";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(SQL_Board_Query, null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
            if (cursor != null) {
                cursor.close();
            }
        }catch(SQLException s) {
            AWLog.i(s.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasTable;
    }

    /**
     * The count rises by one only when the update time differs from the stored one. For example,
     * with 100 stored, a call with 120 stores 120 and adds 1 to the count; another call with 100
     * writes nothing. A name with no row is inserted.
     */
    public void saveDashBoard(String srName, long last_update, int expire_minutes){
        DashboardDB dashboardDB = new DashboardDB();
        DashboardDB.DashboardDBDate ds = dashboardDB.showDashBoard(dbHelper, srName);
        if(ds!=null){
            int count = ds.count;
            if(ds.last_update != last_update){
                count++;
                dashboardDB.updateDashBoard(dbHelper,srName,last_update,expire_minutes,count);
            }
        }else{
            dashboardDB.saveDashBoard(dbHelper,srName,last_update,expire_minutes);
        }
    }

    /**
     * Resets COUNT to 0 for the name and always returns 0.
     */
    public int updateDashBoard(String srName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        StringBuffer sql = new StringBuffer("update DASHBOARD set ");
        sql.append("COUNT = 0 where SR_NAME = '").append(BoardDB.escapeSql(srName)).append("'");
        db.execSQL(sql.toString());

        return 0;
    }

    public int showRule(String srName){
        DashboardDB dashboardDB = new DashboardDB();
        // Returns the stored count for the name, or 0 when the name has no row.
        DashboardDB.DashboardDBDate d = dashboardDB.showDashBoard(dbHelper,srName);
        if(d == null){
            return 0;
        }
        return d.count;
    }
}
