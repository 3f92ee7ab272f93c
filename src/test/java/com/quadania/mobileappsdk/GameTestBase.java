/*
 * Base for the SDK tests. Each test gets a fresh Robolectric activity and SDK instance: startGame
 * runs before the test and delInstance after it. One SdkServer is started on the first run and
 * kept in a static field for every later test. init registers a listener that appends {what,
 * errcode, json} to messages. The SDK posts its results to the main looper, so await and message
 * idle that looper until the wanted condition or message appears. lastRequest reads what the
 * server recorded.
 */
package com.quadania.mobileappsdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SdkServer;

/** A game as the SDK sees it: an activity, newInstance, initQuadaNia and a listener that records. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    /**
     * Static and started only while null, so all subclasses share one server and its request log,
     * which still holds requests from earlier tests.
     */
    protected static SdkServer server;
    protected Activity activity;
    protected IZTLibBase sdk;
    /**
     * A copy-on-write list, so find can iterate while the listener appends without a
     * ConcurrentModificationException.
     */
    protected final List<Object[]> messages = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = SdkServer.start();
        }
    }

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // newInstance reports success, and getInstance then gives the instance it created.
        assertTrue(IZTLibBase.newInstance(activity));
        sdk = IZTLibBase.getInstance();
    }

    @After
    public void endGame() {
        IZTLibBase.delInstance();
    }

    protected void init(String gameId) {
        sdk.initQuadaNia(gameId, "game", true, new IZTListener() {
            @Override
            public void onFinished(int what, int errcode, JSONObject json) {
                messages.add(new Object[] {what, errcode, json});
            }
        });
    }

    /** Runs the main looper until the condition holds (at most ten seconds). */
    protected void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // Each pass idles the main looper, then sleeps 10 ms so background work can post its
        // results; after ten seconds the assertion fails with "timed out".
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs anything posted on the pass that met the condition.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for message `what` and gives {what, errcode, json}. */
    protected Object[] message(int what) {
        await(() -> find(what) != null);
        return find(what);
    }

    /**
     * Returns the first recorded message with this what, so a later message of the same kind stays
     * hidden until messages is cleared.
     */
    protected Object[] find(int what) {
        for (Object[] m : messages) {
            if ((int) m[0] == what) {
                return m;
            }
        }
        return null;
    }

    protected static SdkServer.Request lastRequest(String path) {
        List<SdkServer.Request> found = server.requests(path);
        // null when nothing was sent to the path; the newest request when there were several.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    protected Object[] login(String gameId) {
        init(gameId);
        // Logs in with zone id z1, then waits for message 1, the login answer.
        sdk.loginQuadaNia("z1", "zone one", false);
        Object[] m = message(1);
        assertNotNull(m);
        return m;
    }
}
