/*
 * Drives the board center and the paged stories screen through Robolectric. Each test clicks a
 * board in BoardsCenterActivity, builds StoryAsViewPagerActivity from the intent that click
 * started, and checks the ViewFlow pages, toasts and started intents. The helpers follow one
 * order: a click, then stories() to take that started intent and wait for a set number of loaded
 * stories, then loaded() to read the stories back from the flow's adapter. swipe() and animate()
 * supply touch events and elapsed main-looper time, which paging and the comment area depend on.
 * Setup such as a login or a board marked enabled has to happen before the click whose result
 * depends on it.
 */
package com.dalvonix.reddit.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonix.reddit.AppTest;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.bean.Story;
import com.dalvonix.reddit.forum.db.DBOperate;
import com.dalvonix.reddit.view.CommentItem;
import com.dalvonix.start.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.taptwo.android.widget.ViewFlow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StoriesTest extends AppTest {

    @Test
    public void boardStoriesPageOnAndComeBack() throws Exception {
        BoardsCenterActivity center = center();
        ListView list = (ListView) center.findViewById(R.id.mainList);
        // Index of funny among the board rows, shifted past the list's header views. The same
        // number serves as child index and as adapter position, and these agree only while the
        // list's first child is its first item.
        int funny = BoardsCenterTest.rows(center).indexOf("funny") + list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(funny), funny, funny);
        StoryAsViewPagerActivity stories = stories(center, 3);
        ViewFlow flow = (ViewFlow) stories.findViewById(R.id.viewflow);
        // A swipe of -1 moves the finger left and turns to the next page, so the pages shown go 0,
        // 1, 2, back to 1, then 2 again, which is the last of the three first loaded.
        swipe(flow, -1);
        swipe(flow, -1);
        swipe(flow, 1);
        swipe(flow, -1);
        // By now the latest toast must be the waiting message, and the flow must grow from three
        // pages to five, so the next load adds two stories.
        assertEquals(app.getString(R.string.wating), ShadowToast.getTextOfLatestToast());
        assertTrue(Host.idle(() -> flow.getAdapter().getCount() == 5));
        // Two more swipes reach page 4, the last one. After Host.idle returns the count must still
        // be five, so reaching the end of the second load fetches nothing more.
        swipe(flow, -1);
        swipe(flow, -1);
        Host.idle(() -> true);
        assertEquals(5, flow.getAdapter().getCount());
        // Closing the screen sets a result with the shown position 4 and no "after" value.
        // transshipmentList must then hold all five loaded stories, the last of them from funny.
        stories.finish();
        Intent result = shadowOf(stories).getResultIntent();
        assertEquals(4, result.getIntExtra("position", -1));
        assertNull(result.getStringExtra("after"));
        assertEquals(5, app.transshipmentList.size());
        assertEquals("funny", app.transshipmentList.get(4).subreddit);
    }

    @Test
    public void combinedHelpAndFriends() throws Exception {
        // The center is built without center(), so the boards are not loaded yet when combined is
        // first pressed; that press only shows the loading toast and starts nothing.
        BoardsCenterActivity center = Robolectric.buildActivity(BoardsCenterActivity.class).setup().get();
        center.findViewById(R.id.combined).performClick();
        assertEquals(app.getString(R.string.boards_isloading), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(center).getNextStartedActivity());
        Host.runServices();
        // After Host.runServices the same press opens /r/pics+gaming/, whose first load holds two
        // stories.
        center.findViewById(R.id.combined).performClick();
        assertEquals("/r/pics+gaming/", app.currBoard.url);
        assertEquals(2, loaded(stories(center, 2)).size());
        center.findViewById(R.id.help_faq).performClick();
        assertEquals("help", loaded(stories(center, 2)).get(0).subreddit);
        // Friends without a login only shows a toast. Once alice is logged in, each of the three
        // stories loaded must be by bob.
        center.findViewById(R.id.posts_friends).performClick();
        assertEquals(app.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
        app.reddit.login("alice", "secret1");
        center.findViewById(R.id.posts_friends).performClick();
        for (Story story : loaded(stories(center, 3))) {
            assertEquals("bob", story.author);
        }
    }

    @Test
    public void shareTextOrPicture() throws Exception {
        BoardsCenterActivity center = center();
        center.findViewById(R.id.help_faq).performClick();
        StoryAsViewPagerActivity help = stories(center, 2);
        help.findViewById(R.id.nv_right).performClick();
        Intent share = shadowOf(help).getNextStartedActivity();
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.currStory.text));
        center.findViewById(R.id.combined).performClick();
        StoryAsViewPagerActivity pics = stories(center, 3);
        ViewFlow flow = (ViewFlow) pics.findViewById(R.id.viewflow);
        // Selects the first loaded story that has a picture. findFirst().get() throws if none of
        // the three has one, so the combined board's first load must include a picture story.
        flow.setSelection(loaded(pics).indexOf(loaded(pics).stream().filter(story -> story.pic != null).findFirst().get()));
        CommentItem page = (CommentItem) flow.getSelectedView();
        pics.findViewById(R.id.nv_right).performClick();
        assertEquals(app.getString(R.string.pic_downloading), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pics).getNextStartedActivity());
        assertTrue(Host.idle(() -> page.headView.imageView.getDrawable() instanceof BitmapDrawable));
        pics.findViewById(R.id.nv_right).performClick();
        share = shadowOf(pics).getNextStartedActivity();
        assertEquals("image/*", share.getType());
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        // Emptying and removing the cache directory takes the picture file away, so the next share
        // falls back to plain text.
        for (File file : app.getCacheDir().listFiles()) file.delete();
        app.getCacheDir().delete();
        pics.findViewById(R.id.nv_right).performClick();
        assertEquals("no picture file, so the text is shared", "text/plain", shadowOf(pics).getNextStartedActivity().getType());
    }

    @Test
    public void commentWithASmiley() throws Exception {
        app.reddit.login("alice", "secret1");
        BoardsCenterActivity center = center();
        center.findViewById(R.id.help_faq).performClick();
        StoryAsViewPagerActivity stories = stories(center, 2);
        CommentItem page = (CommentItem) ((ViewFlow) stories.findViewById(R.id.viewflow)).getSelectedView();
        TextView count = (TextView) page.findViewById(R.id.story_comments);
        // The help story starts with one comment, and a successful post must raise the shown count
        // to two.
        assertTrue(count.getText().toString().startsWith("1 "));
        page.findViewById(R.id.reply).performClick();
        animate();
        View area = stories.findViewById(R.id.commentarea);
        assertEquals(View.VISIBLE, area.getVisibility());
        // Choosing the first smiley in the dialog puts "[:)]" at the start of the edit box. The
        // single ImageSpan over those four characters draws it as a picture, while the text itself
        // keeps the code.
        stories.findViewById(R.id.emoji).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        EditText edit = (EditText) stories.findViewById(R.id.post_edit);
        edit.append(" thanks");
        assertEquals("[:)] thanks", edit.getText().toString());
        assertEquals(1, ((Spanned) edit.getText()).getSpans(0, 4, ImageSpan.class).length);
        stories.findViewById(R.id.btn_post).performClick();
        assertTrue(Host.idle(() -> count.getText().toString().startsWith("2 ")));
        animate();
        // After the post, one second of looper time hides the comment area again.
        assertEquals(View.INVISIBLE, area.getVisibility());
        // The server receives the smiley as its plain code, so the stored text is "[:)] thanks".
        assertEquals("[:)] thanks", forum.comments.get(0).getString("text"));
        page.findViewById(R.id.reply).performClick();
        animate();
        stories.findViewById(R.id.commentarea_close).performClick();
        animate();
        assertEquals(View.INVISIBLE, area.getVisibility());
    }

    /** Lays out the shown page, presses its text and moves a third of the screen left (-1) or right (1). */
    private static void swipe(ViewFlow flow, int direction) {
        // Measures and lays out the flow at its current size so the selected page and its
        // story_text view have real bounds; without this, getTop and getHeight may still be 0.
        flow.measure(View.MeasureSpec.makeMeasureSpec(flow.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(flow.getHeight(), View.MeasureSpec.EXACTLY));
        flow.layout(flow.getLeft(), flow.getTop(), flow.getRight(), flow.getBottom());
        View text = flow.getSelectedView().findViewById(R.id.story_text);
        long t = SystemClock.uptimeMillis();
        // The move is a third of the width: on a 480 px flow, x = 240, and the finger ends at 80
        // for -1 or 400 for 1.
        float x = flow.getWidth() / 2f, y = text.getTop() + text.getHeight() / 2f, to = x + direction * flow.getWidth() / 3f;
        // Down, move and up are sent 10 ms apart through dispatchTouchEvent, so the flow's own
        // interception decides whether the page or the flow handles the gesture.
        flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, y, 0));
        flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, y, 0));
    }

    private static void animate() {
        // Runs the main looper's tasks that fall due within one second of clock time, which the
        // tests rely on for the comment area to finish showing or hiding.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** The board center with funny stored as shown beside the forced and new boards. */
    private BoardsCenterActivity center() throws Exception {
        // Enables /r/funny/ in the local database before the activity is built, so the center can
        // list it.
        DBOperate.getInstance().setBoardEnable("/r/funny/", true, 1);
        BoardsCenterActivity center = Robolectric.buildActivity(BoardsCenterActivity.class).setup().get();
        Host.runServices();
        BoardsCenterTest.rows(center);
        return center;
    }

    /** Opens the stories screen the board center started and waits for its first page. */
    private static StoryAsViewPagerActivity stories(Activity from, int firstPage) throws Exception {
        // Takes the next intent that from started, so each call needs its own preceding click. The
        // assertion fails unless the first load reaches exactly firstPage stories.
        Intent open = shadowOf(from).getNextStartedActivity();
        StoryAsViewPagerActivity stories = Robolectric.buildActivity(StoryAsViewPagerActivity.class, open).setup().get();
        assertTrue(Host.idle(() -> loaded(stories).size() == firstPage));
        return stories;
    }

    private static List<Story> loaded(StoryAsViewPagerActivity stories) {
        // Reads the adapter at call time, so inside Host.idle it sees stories as they arrive;
        // every item must be a Story or the cast fails.
        Adapter pages = ((ViewFlow) stories.findViewById(R.id.viewflow)).getAdapter();
        List<Story> loaded = new ArrayList<Story>();
        for (int i = 0; i < pages.getCount(); i++) {
            loaded.add((Story) pages.getItem(i));
        }
        return loaded;
    }
}
