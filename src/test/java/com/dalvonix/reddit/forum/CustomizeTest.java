/*
 * Drives BoardsCustomizeActivity, opened from the board center, and checks follow toggles, drag
 * sorting and the top-follower list. The screens are built with Robolectric, and the tests pass
 * intents between them by hand. customize builds the screen from the intent the center recorded,
 * and close waits for it to finish and delivers its result to the center. drag sends touch events
 * at the right edge of the list, and windows reads the views added to the window manager, so a
 * floating drag row can be seen.
 */
package com.dalvonix.reddit.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonix.reddit.AppTest;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.api.RedditClient;
import com.dalvonix.reddit.view.draglist.DragListView;
import com.dalvonix.start.Host;
import com.dalvonix.widget.AWidgetIconTextFunctionView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

public class CustomizeTest extends AppTest {

    @Test
    public void followAndUnfollowBoards() throws Exception {
        BoardsCenterActivity center = Robolectric.buildActivity(BoardsCenterActivity.class).setup().get();
        Host.runServices();
        // The center first shows pics and gaming only, and customize lists five boards.
        assertEquals(List.of("pics", "gaming"), BoardsCenterTest.rows(center));
        BoardsCustomizeActivity customize = customize(center);
        assertEquals(5, rows(customize).getChildCount());
        // Rows 0 and 3 have no follow button.
        assertEquals(View.GONE, row(customize, 0).action.getVisibility());
        assertEquals(View.GONE, row(customize, 3).action.getVisibility());
        AWidgetIconTextFunctionView funny = row(customize, 1);
        assertEquals(app.getString(R.string.btn_follow), funny.action.getText().toString());
        // Clicking the action area switches funny's label from follow to unfollow.
        funny.ll_action.performClick();
        assertEquals(app.getString(R.string.btn_unfollow), funny.action.getText().toString());
        // Clicking row 0, whose button is hidden, changes nothing, as the final list shows.
        row(customize, 0).ll_action.performClick();
        // An item click sets currBoard and starts StoryAsViewPagerActivity.
        rows(customize).performItemClick(funny, 1, 1);
        assertEquals("/r/funny/", app.currBoard.url);
        assertEquals(StoryAsViewPagerActivity.class.getName(), shadowOf(customize).getNextStartedActivity().getComponent().getClassName());
        close(customize, center);
        // After close, funny appears between pics and gaming.
        assertEquals(List.of("pics", "funny", "gaming"), BoardsCenterTest.rows(center));
    }

    @Test
    public void sortByDragKeepsTheOrder() throws Exception {
        BoardsCenterActivity center = Robolectric.buildActivity(BoardsCenterActivity.class).setup().get();
        Host.runServices();
        BoardsCustomizeActivity customize = customize(center);
        DragListView list = rows(customize);
        // nv_right switches sorting on, which shows each row's action and gives row 1 the
        // boardcantsort_bg background.
        customize.findViewById(R.id.nv_right).performClick();
        Host.idle(() -> true);
        assertTrue(list.getIsSupport());
        assertEquals(View.VISIBLE, row(customize, 1).action.getVisibility());
        assertEquals(R.drawable.boardcantsort_bg, shadowOf(row(customize, 1).getBackground()).getCreatedFromResId());
        long t = SystemClock.uptimeMillis();
        // Five pixels in from the right edge, one pixel inside row 3, where the drag starts.
        float x = list.getWidth() - 5, y = list.getChildAt(3).getTop() + 1;
        int windows = windows(customize).size();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Pressing adds the floating row as a window, and cancelling removes it again.
        assertEquals("the dragged row floats", windows + 1, windows(customize).size());
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, x, y, 0));
        assertEquals("a cancelled drag removes it", windows, windows(customize).size());
        // Moving row 1 to the top puts pics first, and moving row 3 up puts gaming first. The two
        // drags after that still leave gaming first.
        drag(list, 1, 0);
        assertEquals("/r/pics/", app.reddit.allBoards.get(0).url);
        drag(list, 3, 0);
        assertEquals("/r/gaming/", app.reddit.allBoards.get(0).url);
        drag(list, 1, 0);
        drag(list, 0, 1);
        assertEquals("/r/gaming/", app.reddit.allBoards.get(0).url);
        customize.findViewById(R.id.nv_right).performClick();
        assertTrue(!list.getIsSupport());
        close(customize, center);
        assertEquals(List.of("gaming", "pics"), BoardsCenterTest.rows(center));
        // With a new DBOperate, a new client and a new center, the sorted order is still gaming
        // then pics.
        reopenDatabase();
        app.reddit = new RedditClient(app);
        center = Robolectric.buildActivity(BoardsCenterActivity.class).setup().get();
        Host.runServices();
        assertEquals(List.of("gaming", "pics"), BoardsCenterTest.rows(center));
    }

    @Test
    public void leaderboardCountsFollowers() throws Exception {
        // bob starts with two followers. alice's unfollow takes one away, and following twice
        // counts once.
        assertTrue(leaderboard().contains("bob  2 followers"));
        app.reddit.login("alice", "secret1");
        assertEquals(null, app.reddit.unFollowUser("bob"));
        assertTrue(leaderboard().contains("bob  1 followers"));
        app.reddit.followUser("bob");
        app.reddit.followUser("bob");
        assertTrue(leaderboard().contains("bob  2 followers"));
    }

    private String leaderboard() throws Exception {
        BoardsCenterActivity center = Robolectric.buildActivity(BoardsCenterActivity.class).setup().get();
        // Builds the top-follower screen from the intent the center recorded, waits for its three
        // rows, and joins them with '|'.
        center.findViewById(R.id.leaderboard).performClick();
        Intent open = shadowOf(center).getNextStartedActivity();
        ListView list = (ListView) Robolectric.buildActivity(ShowTopFollowerActivity.class, open).setup().get().findViewById(R.id.mainList);
        Host.idle(() -> list.getAdapter().getCount() == 3);
        return list.getAdapter().getItem(0) + "|" + list.getAdapter().getItem(1) + "|" + list.getAdapter().getItem(2);
    }

    /** Opens customize from the board center's footer, with its boards loaded. */
    private BoardsCustomizeActivity customize(BoardsCenterActivity center) throws Exception {
        // Robolectric only records the started intent, so the screen is built from it, and its
        // services run to load the boards.
        center.findViewById(R.id.customBoards).performClick();
        Intent open = shadowOf(center).getNextStartedActivity();
        BoardsCustomizeActivity customize = Robolectric.buildActivity(BoardsCustomizeActivity.class, open).setup().get();
        Host.runServices();
        return customize;
    }

    /** Backs out of customize, waits for the save, and hands its result to the board center. */
    private void close(BoardsCustomizeActivity customize, BoardsCenterActivity center) throws Exception {
        // nv_left saves and finishes, which Host.idle waits for, with up to ten seconds for the
        // save.
        customize.findViewById(R.id.nv_left).performClick();
        assertTrue(Host.idle(customize::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(customize).getResultCode());
        // The center is handed RESULT_OK by hand, because activities built separately do not pass
        // results on their own. Its services then reload the list.
        shadowOf(center).receiveResult(new Intent(center, BoardsCustomizeActivity.class), Activity.RESULT_OK, null);
        Host.runServices();
    }

    private static DragListView rows(BoardsCustomizeActivity customize) throws Exception {
        // Lets the list lay out its rows before they are read by index.
        Host.idle(() -> true);
        return (DragListView) customize.findViewById(R.id.mainList);
    }

    private static AWidgetIconTextFunctionView row(BoardsCustomizeActivity customize, int index) throws Exception {
        return (AWidgetIconTextFunctionView) rows(customize).getChildAt(index);
    }

    private static List<View> windows(Activity screen) {
        // The views the activity added to its window manager. The floating drag row counts as one
        // of them.
        return ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews();
    }

    /** Presses the row's handle, moves to the target row and lets go. */
    private static void drag(DragListView list, int from, int to) throws Exception {
        // Presses the middle of the source row at the right-edge handle, moves to one pixel inside
        // the target's top, and releases at the target's middle, with the events 10 ms apart. The
        // idle then runs the reorder.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() - 5;
        View source = list.getChildAt(from);
        View target = list.getChildAt(to);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, source.getTop() + source.getHeight() / 2f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, target.getTop() + 1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, target.getTop() + target.getHeight() / 2f, 0));
        Host.idle(() -> true);
    }
}
