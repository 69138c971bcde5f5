/*
 * Gives the app tests a local HTTP server, a way to launch MainActivity against a config served
 * from it, and helpers that run the Robolectric main looper and read the intents that were
 * started. Each test gets a fresh server on a port the OS picks. MainActivity.popupWindow is
 * static, so startServer resets it to keep a menu left open by one test from reaching the next.
 * Work on background threads shows up only when waitFor turns the main looper, so tests that fetch
 * over HTTP wait through it.
 */
package com.pelvofen.yicheng;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: a server on 127.0.0.1 for the app's requests, and the app launched as the launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    HttpServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the OS pick a free port, and serve reads the real one back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        MainActivity.popupWindow = null;
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for exchanges still open.
        server.stop(0);
    }

    String serve(String path, byte[] body) {
        // A latch with count zero makes await return at once, so the body is sent without holding.
        return serve(path, body, new CountDownLatch(0));
    }

    /** Answers with body once the test counts answer down (5 s at most). */
    String serve(String path, byte[] body, CountDownLatch answer) {
        server.createContext(path, exchange -> {
            try {
                // The result of the timed await is ignored, so after 5 s the body is sent even if
                // the test never counted down.
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Launches the app and waits until it has read its config. */
    ActivityController<MainActivity> startMain(String config) {
        ActivityController<MainActivity> main = startMain(config, new CountDownLatch(0));
        // waitFor gives up quietly after its limit, so resultUp may still be null here if the
        // config never arrived.
        waitFor(() -> main.get().resultUp != null);
        return main;
    }

    ActivityController<MainActivity> startMain(String config, CountDownLatch answer) {
        String url = serve("/appfile/androidconfig.json", config.getBytes(UTF_8), answer);
        // commit writes the setting before the activity is built, so it is already stored when
        // MainActivity is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("configUrl", url).commit();
        // setup takes the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    MainActivity launchMain(String config) {
        return startMain(config).get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, while background work goes on (5 s at most). */
    static void waitFor(BooleanSupplier done) {
        idle();
        // 250 rounds of 20 ms make the 5 s limit. done is tested before each pause, and the loop
        // ends without failing if time runs out.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(20));
            idle();
        }
    }

    static Intent nextStarted() {
        idle();
        // getNextStartedActivity removes the intent from the queue, so each started activity is
        // returned once; null means nothing more was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The intent offered by the share chooser, once one is started. */
    static Intent shared() {
        // peek leaves the intent queued, so nextStarted can still take it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static void pressBack(Activity activity) {
        // Only the key-up half of a back press is sent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    static String loaded(Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    static boolean click(WebView web, String url) {
        // Calls the WebViewClient the way the WebView does when a link is followed; true means the
        // app handled the URL itself instead of loading it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** Clicks a share link and returns the text that its chooser offers. */
    static String sharedText(WebView web, String link) {
        assertTrue(click(web, link));
        return shared().getStringExtra(Intent.EXTRA_TEXT);
    }

    static WebView openMenu(MainActivity main) {
        main.findViewById(R.id.menuView).performClick();
        // popupWindow is static, so it is read from the class and not from main.
        assertTrue(MainActivity.popupWindow.isShowing());
        return (WebView) MainActivity.popupWindow.getContentView();
    }
}
