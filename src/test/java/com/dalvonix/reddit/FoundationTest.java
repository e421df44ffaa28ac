/*
 * Checks the app's lower layers against the forum server and database that AppTest brings up
 * before each test: board choices and story state kept by DBOperate, error-code messages, board
 * posting rules, and icon downloads into the cache. Each test fetches DBOperate.getInstance()
 * itself, and boardChoicesSurviveANewStart calls reopenDatabase to check what a new DBOperate
 * reads back from the same database. The story helper sets only name, creation time and comment
 * count, so each DBOperate call works from just those three fields.
 */
package com.dalvonix.reddit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;

import com.dalvonix.reddit.api.ErrorCode;
import com.dalvonix.reddit.bean.Board;
import com.dalvonix.reddit.bean.Story;
import com.dalvonix.reddit.forum.db.DBOperate;
import com.dalvonix.start.Host;
import com.dalvonix.util.Utils;
import com.dalvonix.widget.AWidgetIconTextFunctionView;

import org.junit.Test;

import java.io.File;

public class FoundationTest extends AppTest {

    @Test
    public void boardChoicesSurviveANewStart() throws Exception {
        DBOperate db = DBOperate.getInstance();
        // -1 means the board has no stored position yet. isShowBoard with 3 then reports the board
        // shown and records 3 as its position, which the next assertion reads back. The apostrophe
        // in the url has to survive every store and read here, including after the reopen.
        assertEquals(-1, db.getBoardPositon("/r/it's/"));
        assertTrue(db.isShowBoard("/r/it's/", 3));
        assertEquals(3, db.getBoardPositon("/r/it's/"));
        db.setBoardEnable("/r/it's/", false, 3);
        db.setBoardPosition("/r/it's/", true, 7);
        // After the reopen, isShowBoard with 0 returns false, so the stored disabled flag outlives
        // the new DBOperate. The position 7 from setBoardPosition has replaced the 3 written by
        // setBoardEnable.
        reopenDatabase();
        assertFalse(DBOperate.getInstance().isShowBoard("/r/it's/", 0));
        assertEquals(7, DBOperate.getInstance().getBoardPositon("/r/it's/"));
    }

    @Test
    public void storyNewAndNewComments() {
        DBOperate db = DBOperate.getInstance();
        // Times are in whole seconds, the same unit as created_utc and storyLastViewTime.
        long now = System.currentTimeMillis() / 1000;
        // A story with no row reports a view time no earlier than the current second.
        assertTrue(db.storyLastViewTime("t3_x") >= now);
        Story story = story("t3_x", now - 1000, 5);
        // The first isNewStory stores the story and marks it new. The second call still finds it
        // new because nothing has marked it viewed.
        db.isNewStory(story);
        assertTrue(story.isNew());
        db.isNewStory(story);
        assertTrue("stored but never viewed", story.isNew());
        // setStoryToOld records 5 comments and a view time. The story must survive removeOldStory,
        // and its view time must fall within five seconds of now.
        db.setStoryToOld(5, "t3_x");
        db.removeOldStory();
        long viewed = db.storyLastViewTime("t3_x");
        assertTrue(viewed >= now && viewed <= now + 5);
        // Seen again with 8 comments against the 5 recorded, the story is no longer new and has 8
        // - 5 = 3 new comments. With 5 comments, as in the next case, it has none.
        Story again = story("t3_x", now - 1000, 8);
        db.isNewStory(again);
        assertFalse(again.isNew());
        assertTrue(again.hasNewComments());
        assertEquals(3, again.getNum_comments());
        Story same = story("t3_x", now - 1000, 5);
        db.isNewStory(same);
        assertFalse(same.hasNewComments());
        // A story created two days ago (2 * 86400 seconds) is never marked new. Its view time
        // still reads like that of a story with no row.
        Story old = story("t3_old", now - 2 * 86400, 1);
        db.isNewStory(old);
        assertFalse(old.isNew());
        assertTrue(db.storyLastViewTime("t3_old") >= now);
    }

    @Test
    public void ratingIsRememberedPerUser() {
        DBOperate db = DBOperate.getInstance();
        Story story = story("t3_r", 0, 0);
        // The second recordRate for alice replaces her 4 with 2.
        story.setMyRate(4);
        db.recordRate(story, "alice");
        story.setMyRate(2);
        db.recordRate(story, "alice");
        Story read = story("t3_r", 0, 0);
        db.myRate(read, "alice");
        assertEquals(2, read.getMyRate());
        // bob has no rating, so myRate sets 0. With a null user, myRate also sets 0, overwriting
        // the preset 9.
        db.myRate(read, "bob");
        assertEquals(0, read.getMyRate());
        read.setMyRate(9);
        db.myRate(read, null);
        assertEquals(0, read.getMyRate());
    }

    @Test
    public void dashboardCountsChanges() {
        DBOperate db = DBOperate.getInstance();
        // showRule counts how often the board's stored value has changed. Saving (100, 5) twice
        // counts nothing, the moves to 200 and then 300 count 2, and updateDashBoard resets the
        // count to 0.
        assertEquals(0, db.showRule("pics"));
        db.saveDashBoard("pics", 100, 5);
        db.saveDashBoard("pics", 100, 5);
        assertEquals(0, db.showRule("pics"));
        db.saveDashBoard("pics", 200, 5);
        db.saveDashBoard("pics", 300, 5);
        assertEquals(2, db.showRule("pics"));
        db.updateDashBoard("pics");
        assertEquals(0, db.showRule("pics"));
        assertTrue(db.hasTable("DASHBOARD"));
        assertFalse(db.hasTable("it's"));
    }

    @Test
    public void errorCodes() {
        // Parallel arrays: each code's expected string resource sits at the same index. The
        // lowercase no_email_for_user maps to verified_email_need, and both OTHER and null map to
        // succ.
        String[] codes = {"WRONG_PASSWORD", "USERNAME_TAKEN", "BAD_USERNAME", "BAD_EMAILS", "TOO_SHORT", "no_email_for_user", "EMAIL_TAKEN", "TOO_MANY_DID", "OTHER", null};
        int[] messages = {R.string.invalid_password, R.string.username_taken, R.string.bad_username, R.string.bad_emails, R.string.too_short,
                R.string.verified_email_need, R.string.email_taken, R.string.too_many_did, R.string.succ, R.string.succ};
        for (int i = 0; i < codes.length; i++) {
            // codes[i] is the failure message, so a failing row names its code.
            assertEquals(codes[i], messages[i], ErrorCode.getErrorDescByErrorCode(codes[i]));
        }
    }

    @Test
    public void boardRules() {
        Board board = new Board();
        // An unset pic_size accepts a 1x1000 picture.
        assertTrue("no pic_size takes any picture", board.okSize(1, 1000));
        // With these two ';'-separated entries, 500x400 and 1600x900 pass, and 400x400 and 300x100
        // fail. The message says 1600x900 passes by the second entry.
        board.pic_size = "1:1,450,40;16:9,100,10;";
        assertTrue(board.okSize(500, 400));
        assertFalse("too narrow", board.okSize(400, 400));
        assertTrue("second entry", board.okSize(1600, 900));
        assertFalse(board.okSize(300, 100));
        board.pic_count_min = 1;
        board.pic_count_max = 3;
        // The count limits are inclusive: 3 lies within 1..3, while 0 and 4 are out.
        assertFalse(board.outOfCount(3));
        assertTrue(board.outOfCount(0) && board.outOfCount(4));
        assertFalse(board.outTextLimit(0));
        board.min_post_length = 5;
        assertTrue(board.outTextLimit(4) && !board.outTextLimit(5));
        // By default a board needs both crop and compress. pic_type "1" drops crop but keeps
        // compress, "3" crops again, and "0" drops compress.
        assertTrue(board.needCrop() && board.needCompress());
        board.setPic_type("1");
        assertFalse(board.needCrop());
        assertTrue(board.needCompress());
        board.setPic_type("3");
        assertTrue(board.needCrop());
        board.setPic_type("0");
        assertFalse(board.needCompress());
        // With board_type unset or "0", the board is neither forced nor new. "2" makes it new
        // only, and "3" makes it forced.
        assertFalse(board.forceShow() || board.newBoard());
        board.board_type = "0";
        assertFalse(board.newBoard());
        board.board_type = "2";
        assertTrue(board.newBoard() && !board.forceShow());
        board.board_type = "3";
        assertTrue(board.forceShow());
        // sr returns the part between "/r/" and the last slash, and the '+' in it makes the board
        // hybrid.
        board.url = "/r/pics+funny/";
        assertEquals("pics+funny", board.sr());
        assertTrue(board.isHybrid());
    }

    @Test
    public void iconIsDownloadedCachedAndShown() throws Exception {
        AWidgetIconTextFunctionView view = new AWidgetIconTextFunctionView(app);
        // The image comes from the forum server's /img/pics path, and its cache file name comes
        // from Utils.url2Path.
        String url = forum.base() + "/img/pics";
        view.setIcon(url, R.drawable.icon);
        // Host.idle runs the main looper until the downloaded bitmap is set, for up to ten
        // seconds.
        assertTrue(Host.idle(() -> bitmapShown(view)));
        assertTrue(new File(app.getCacheDir(), Utils.url2Path(url)).exists());
        // An empty url leaves the resource icon in place of a download.
        view.setIcon("", R.drawable.icon);
        assertEquals(R.drawable.icon, shadowOf(view.icon.getDrawable()).getCreatedFromResId());
        view.setIcon(forum.base() + "/missing", R.drawable.icon);
        // For an address the server does not serve, the test expects no bitmap during Host.idle's
        // full ten seconds, so this step is slow.
        assertFalse(Host.idle(() -> bitmapShown(view)));
    }

    private static boolean bitmapShown(AWidgetIconTextFunctionView view) {
        // True only when the icon holds a BitmapDrawable whose bitmap is not null.
        return view.icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.icon.getDrawable()).getBitmap() != null;
    }

    private static Story story(String name, long created, int comments) {
        Story story = new Story();
        story.name = name;
        story.created_utc = created;
        story.num_comments = comments;
        return story;
    }
}
