/*
 * Shared helpers for the Robolectric tests. get() starts one ApiServer for the whole JVM and
 * publishes its address in the system property "zalbera.api.url", so it must run before anything
 * reads that property. badGateway() runs a local HTTP server and swaps the JVM-wide default
 * ProxySelector so outgoing HTTP goes to it, and its close handle puts the old selector back.
 * waitFor() pumps the main looper while replies arrive on other threads.
 */
package com.zalbera;

import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import butterknife.internal.DebouncingOnClickListener;
import server.ApiServer;

import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The photo server stand-in, started once per test JVM, with the app's API setting pointed at it.
 */
public final class TestServer {
    private static ApiServer server;

    /**
     * Synchronized so two threads cannot start two servers. If start throws, server stays null and
     * the next call tries again; port 0 lets the OS pick a free port, which getPort() then
     * reports.
     */
    public static synchronized ApiServer get() {
        if (server == null) {
            try {
                server = ApiServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // The trailing slash matters because callers append "?r=..." straight onto this value.
            // The property is set only after a successful start.
            System.setProperty("zalbera.api.url", "http://127.0.0.1:" + server.getPort() + "/");
        }
        return server;
    }

    /** butterknife's click debounce is static: a test that ends right after a click leaves clicks off. */
    public static void enableClicks() {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /**
     * Until closed, HTTP clients built from now on reach every server through a gateway that answers
     * 502 with an HTML page.
     */
    public static AutoCloseable badGateway() throws IOException {
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", ex -> {
            // Reads the request body to its end before answering, so a client that is still
            // uploading (a multipart POST, say) is not cut off; read returns -1 at the end of the
            // stream, which ends the loop.
            try (InputStream in = ex.getRequestBody()) {
                while (in.read(new byte[8192]) > 0) ;
            }
            byte[] page = "<html><body><h1>502 Bad Gateway</h1></body></html>".getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "text/html");
            // Sends a fixed Content-Length equal to the page's byte count, then writes exactly
            // those bytes.
            ex.sendResponseHeaders(502, page.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(page);
            }
        });
        gateway.start();
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, gateway.getAddress()));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // Closing restores the earlier selector before stopping the gateway, so no new client
        // picks a proxy that is already down.
        return () -> {
            ProxySelector.setDefault(before);
            gateway.stop(0);
        };
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Uses a 10 s wall-clock deadline. Each round runs the due main-looper tasks, checks the
        // condition, then sleeps 20 ms, which gives about 500 rounds. An exception thrown by the
        // condition propagates at once.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in 10 s");
    }
}
