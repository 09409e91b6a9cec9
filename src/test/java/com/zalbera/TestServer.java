package com.zalbera;

import android.os.Looper;

import java.io.IOException;

import butterknife.internal.DebouncingOnClickListener;
import server.ApiServer;

import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The photo server stand-in, started once per test JVM, with the app's API setting pointed at it.
 */
public final class TestServer {
    private static ApiServer server;

    public static synchronized ApiServer get() {
        if (server == null) {
            try {
                server = ApiServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("zalbera.api.url", "http://127.0.0.1:" + server.getPort() + "/");
        }
        return server;
    }

    /** butterknife's click debounce is static: a test that ends right after a click leaves clicks off. */
    public static void enableClicks() {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in 10 s");
    }
}
