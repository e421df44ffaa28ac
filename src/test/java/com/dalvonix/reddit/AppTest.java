package com.dalvonix.reddit;

import com.dalvonix.reddit.forum.db.DBOperate;
import com.dalvonix.start.Host;
import com.dalvonix.stub.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The app as it starts: forum stand-in up, app created from the manifest, its start services run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ForumServer forum;
    protected DalvonixApp app;

    @Before
    public void start() throws Exception {
        forum = Host.forum();
        app = (DalvonixApp) RuntimeEnvironment.getApplication();
        reopenDatabase();
        Host.runServices();
    }

    @After
    public void stop() {
        forum.stop();
    }

    /** A new DBOperate on this app's database, as a new start of the app makes. */
    protected void reopenDatabase() throws Exception {
        Field instance = DBOperate.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DBOperate.init(app);
    }
}
