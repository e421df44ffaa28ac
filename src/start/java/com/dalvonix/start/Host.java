package com.dalvonix.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import com.dalvonix.stub.ForumServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves out: it brings up the forum stand-in, runs the services
 * that the app starts, and lets the main thread work.
 */
public class Host {

    /** Starts the forum stand-in and sends the app's HTTP and HTTPS through it, so config addresses reach it. */
    public static ForumServer forum() {
        ForumServer forum = ForumServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(forum.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(forum.proxyPort()));
        return forum;
    }

    /** Runs each service that was started, in order, as Android would on its worker thread. */
    @SuppressWarnings("unchecked")
    public static void runServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends IntentService> service = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
        }
        idle(() -> true);
    }

    /**
     * Runs the main thread's messages, a frame's time at a time so that layout passes run too,
     * until the condition holds; false after ten seconds.
     */
    public static boolean idle(BooleanSupplier until) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (until.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
