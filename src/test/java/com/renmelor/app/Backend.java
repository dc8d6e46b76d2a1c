package com.renmelor.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renmelor.app.data.Api;

import java.io.IOException;
import java.net.BindException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import stubs.ShopServer;

/** Test helper: the server stand-in behind Api.BASE, and waiting for replies on the main looper. */
public final class Backend {
    private static boolean up;

    private Backend() {}

    /** Starts stubs/ShopServer on Api.BASE's port once per run (or uses the one already there). */
    public static void up() {
        if (up) return;
        try {
            ShopServer.start(URI.create(Api.BASE).getPort());
        } catch (BindException alreadyRunning) {
            // The README's stub is running there: use it.
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        up = true;
    }

    /** Runs the main looper until the condition holds; Api delivers replies there. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("timed out waiting for the server's reply");
    }
}
