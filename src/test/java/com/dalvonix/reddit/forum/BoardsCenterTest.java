/*
 * Opens the board center screen and checks, by the rows it shows, which boards the app lists and
 * in which order. It also checks how the launch config is fetched and cached and how login state
 * carries over to a new RedditClient. open builds the screen and runs the services it started, and
 * rows reads the titles once the main looper has laid the list out; CustomizeTest uses rows as
 * well.
 */
package com.dalvonix.reddit.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;
import android.widget.TextView;

import com.dalvonix.reddit.AppTest;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.api.RedditClient;
import com.dalvonix.reddit.forum.db.DBOperate;
import com.dalvonix.service.SpeedTestService;
import com.dalvonix.start.Host;
import com.dalvonix.widget.AWidgetIconTextFunctionView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BoardsCenterTest extends AppTest {

    @Test
    public void launchReadsConfigOnceAndUsesTheFastestHost() throws Exception {
        // AppTest's start already ran the launch services, so one config request has been made and
        // the fastest host is the forum server.
        assertEquals(forum.base(), app.getFastHost());
        assertEquals(1, forum.confRequests());
        File cache = new File(app.getCacheDir(), "conf_dalvonix");
        // A minute ahead, in whole seconds, so that lastModified can return the exact value on
        // file systems that keep only seconds.
        long expiry = (System.currentTimeMillis() / 1000 + 60) * 1000;
        cache.setLastModified(expiry);
        SpeedTestService.start(app);
        Host.runServices();
        // A run with the cache file present makes no new request and leaves its modification time
        // alone.
        assertEquals("config cached for a day", 1, forum.confRequests());
        assertEquals("a cached config keeps its expiry", expiry, cache.lastModified());
        assertEquals(5, app.reddit.listBoard().size());
        cache.delete();
        // With the cache deleted, the config is fetched again under French, which has no hosts.
        // The locale goes back to US before the assertion, so a failure cannot leave French for
        // later tests.
        Locale.setDefault(Locale.FRENCH);
        SpeedTestService.start(app);
        Host.runServices();
        Locale.setDefault(Locale.US);
        assertNull("no hosts for this language", app.getFastHost());
    }

    @Test
    public void listsForcedNewAndShownBoardsInStoredOrder() throws Exception {
        DBOperate db = DBOperate.getInstance();
        db.setBoardEnable("/r/funny/", true, 0);
        db.setBoardEnable("/r/news/", false, 1);
        db.setBoardEnable("/r/books/", true, 2);
        db.setBoardEnable("/r/gaming/", false, 3);
        db.setBoardEnable("/r/pics/", false, 4);
        // Of the boards stored hidden, gaming and pics still show while news does not. funny and
        // books keep their stored order.
        assertEquals(List.of("funny", "books", "gaming", "pics"), rows(open()));
    }

    @Test
    public void unreachableForumListsOnlyTheAppsBoard() throws Exception {
        forum.stop();
        // With the server down, the only row is the app's own board.
        assertEquals(List.of(app.getString(R.string.app_name)), rows(open()));
    }

    @Test
    public void loginLogoutAndAutoLogin() {
        app.reddit.login("alice", "wrong");
        assertNull(app.reddit.getUsername());
        app.reddit.login("alice", "secret1");
        assertEquals("alice", app.reddit.getUsername());
        // A new client's autoLogin restores alice from what login stored, and after logout (null
        // means success) a new client restores no user.
        RedditClient restarted = new RedditClient(app);
        restarted.autoLogin();
        assertEquals("alice", restarted.getUsername());
        assertNull(app.reddit.logout());
        assertNull(app.reddit.getUsername());
        restarted = new RedditClient(app);
        restarted.autoLogin();
        assertNull(restarted.getUsername());
    }

    private BoardsCenterActivity open() throws Exception {
        BoardsCenterActivity screen = Robolectric.buildActivity(BoardsCenterActivity.class).setup().get();
        // Runs the services the screen started while it was being created.
        Host.runServices();
        return screen;
    }

    /** The titles of the board rows the screen shows. */
    static List<String> rows(BoardsCenterActivity screen) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.mainList);
        // Lets layout make the child rows. Only rows that are laid out are counted, and other
        // child views are skipped.
        Host.idle(() -> true);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof AWidgetIconTextFunctionView) {
                titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
            }
        }
        return titles;
    }
}
