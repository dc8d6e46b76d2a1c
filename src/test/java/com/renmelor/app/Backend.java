package com.renmelor.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renmelor.app.data.Api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.BindException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import stubs.ShopServer;

/** Test helper: the server stand-in behind Api.BASE, and waiting for replies on the main looper. */
public final class Backend {
    private static boolean up;
    private static com.sun.net.httpserver.HttpServer server;
    private static final ByteArrayOutputStream console = new ByteArrayOutputStream();

    private Backend() {}

    /** Starts stubs/ShopServer on Api.BASE's port once per run (or uses the one already there). */
    public static void up() {
        if (up) return;
        // Keep what the stand-in prints (the WhatsApp links and email codes it would send).
        PrintStream out = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            @Override public void write(int b) { out.write(b); synchronized (console) { console.write(b); } }
        }, true));
        try {
            server = ShopServer.start(URI.create(Api.BASE).getPort());
        } catch (BindException alreadyRunning) {
            // The README's stub is running there: use it.
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        up = true;
    }

    /** Runs {@code during} while the server is unreachable, then brings it back with its state. */
    public static void down(Runnable during) {
        server.stop(0);
        try {
            during.run();
        } finally {
            try { server = ShopServer.start(URI.create(Api.BASE).getPort()); } catch (IOException e) { throw new RuntimeException(e); }
        }
    }

    /** The last word the stand-in printed on a line starting with {@code prefix}, e.g. an email code. */
    public static String printed(String prefix) {
        String last = null;
        synchronized (console) {
            for (String line : console.toString().split("\n")) if (line.startsWith(prefix)) last = line;
        }
        if (last == null) fail("the server printed no line starting with " + prefix);
        return last.substring(last.lastIndexOf(' ') + 1).trim();
    }

    /**
     * Runs the main looper until the condition holds; Api delivers replies there. Its clock moves
     * on 50 ms a step, so the screens' delayed polls and retries come round.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("timed out waiting for the server's reply");
    }
}
