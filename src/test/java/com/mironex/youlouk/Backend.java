package com.mironex.youlouk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mironex.youlouk.api.RegisterExample;

import java.lang.reflect.Proxy;
import java.net.BindException;
import java.net.URI;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * The stand-in backend for tests, on the port of the app's api_base_url setting; TestApp starts it
 * before the App signs in.
 */
public final class Backend {
    /**
     * This is null in a class loader whose start call found the server already started by another
     * sandbox.
     */
    public static StubServer server;

    /**
     * Starts the server at most once per JVM. A busy port is retried every 500 ms for up to
     * 1,200,000 ms (20 minutes), and any other failure stops at once.
     */
    public static synchronized StubServer start(String baseUrl) {
        // a second Robolectric sandbox (another class loader) of this JVM finds the server already up
        if (server != null || Boolean.getBoolean("youlouk.backend.up")) return server;
        int port = URI.create(baseUrl).getPort();
        long until = System.currentTimeMillis() + 1_200_000;
        while (true) {
            try {
                server = StubServer.start(port);
                // A system property, unlike the static field, is seen by every class loader in
                // this JVM.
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
        // Gives up after 10 seconds. The looper is idled before each check so answers posted to it
        // are delivered first.
        long until = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > until) fail("timed out");
            sleep(10);
        }
    }

    /** What a RegisterExample listener heard: which method, with what, on which thread. */
    public static final class Answer {
        public final String method;
        public final Object[] args;
        public final boolean onMain;

        Answer(String method, Object[] args) {
            this.method = method;
            this.args = args;
            // This is recorded when the listener is called, so ask can assert that the answer came
            // on the main thread.
            this.onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @SuppressWarnings("unchecked")
        public <T> T arg(int i) {
            return (T) args[i];
        }
    }

    /** A listener of any RegisterExample listener type that puts what it hears in the box. */
    public static <L> L listener(Class<L> type, AtomicReference<Answer> box) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            // Object methods never touch the box. equals compares identity and hashCode gives 0.
            if (m.getDeclaringClass() == Object.class) return m.getName().equals("equals") ? proxy == args[0] : 0;
            // A call without arguments is stored with an empty array, so args is never null.
            box.set(new Answer(m.getName(), args == null ? new Object[0] : args));
            return null;
        }));
    }

    /** Calls the backend through RegisterExample, as the screens do, and waits for the answer (on the main thread). */
    public static <L> Answer ask(Class<L> type, BiConsumer<RegisterExample, L> call) {
        AtomicReference<Answer> box = new AtomicReference<>();
        call.accept(new RegisterExample(), listener(type, box));
        await(() -> box.get() != null);
        // Every answer must arrive on the main thread, where screens may touch views.
        assertTrue(box.get().method + " answered off the main thread", box.get().onMain);
        return box.get();
    }

    /** As ask, for a call that must succeed: its first result. */
    public static <L, T> T result(Class<L> type, BiConsumer<RegisterExample, L> call) {
        Answer answer = ask(type, call);
        assertFalse(answer.method + " " + (answer.args.length > 0 ? answer.args[0] : ""),
                Set.of("Err", "Er", "er", "onError").contains(answer.method));
        return answer.args.length > 0 ? answer.arg(0) : null;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the wait itself just ends early.
            Thread.currentThread().interrupt();
        }
    }
}
