/*
 * Starts the server, launches the example activity under Robolectric and polls its quit flag for
 * up to 30 seconds, then prints whether it finished.
 */
package com.quadania.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SdkServer;

/** Runs the example game under Robolectric against the server stand-in (not one of the tests). */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        SdkServer server = SdkServer.start();
        try {
            ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
            long end = System.currentTimeMillis() + 30000;
            // Idling the main looper runs the callbacks posted there, while the sleep gives
            // background requests time; the 30000 ms deadline bounds the wait.
            while (!game.quit && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println(game.quit ? "example finished" : "example timed out");
        } finally {
            server.stop();
        }
    }
}
