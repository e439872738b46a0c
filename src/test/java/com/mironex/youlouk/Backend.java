package com.mironex.youlouk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.BindException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * The stand-in backend for tests, on the port of the app's api_base_url setting; TestApp starts it
 * before the App signs in.
 */
public final class Backend {
    public static StubServer server;

    public static synchronized StubServer start(String baseUrl) {
        // a second Robolectric sandbox (another class loader) of this JVM finds the server already up
        if (server != null || Boolean.getBoolean("youlouk.backend.up")) return server;
        int port = URI.create(baseUrl).getPort();
        long until = System.currentTimeMillis() + 1_200_000;
        while (true) {
            try {
                server = StubServer.start(port);
                System.setProperty("youlouk.backend.up", "true");
                return server;
            } catch (BindException busy) {
                // another test run on this machine holds the port: wait for it
                if (System.currentTimeMillis() > until) throw new IllegalStateException(busy);
                sleep(500);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper until the condition holds, as the app's answers arrive there. */
    public static void await(BooleanSupplier condition) {
        long until = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > until) fail("timed out");
            sleep(10);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
