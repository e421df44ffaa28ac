package com.dalvonix.start;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalvonix.reddit.DalvonixApp;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.bean.Board;
import com.dalvonix.reddit.forum.BoardsCenterActivity;
import com.dalvonix.stub.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start (not a test): the forum stand-in comes up, Robolectric creates the app from the
 * manifest, its services run, the launcher screen opens, and the rows it shows are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ForumServer forum = Host.forum();
        DalvonixApp app = (DalvonixApp) RuntimeEnvironment.getApplication();
        Host.runServices();
        System.out.println("forum host: " + app.getFastHost());
        ActivityController<BoardsCenterActivity> screen = Robolectric.buildActivity(BoardsCenterActivity.class).setup();
        Host.runServices();
        Host.idle(() -> !app.boards.isEmpty());
        ListAdapter rows = ((ListView) screen.get().findViewById(R.id.mainList)).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Board) {
                System.out.println("board: " + ((Board) rows.getItem(i)).title);
            }
        }
        screen.pause().stop().destroy();
        forum.stop();
    }
}
