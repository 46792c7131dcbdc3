package com.caldavex.quan_one;

import android.os.Looper;

import com.caldavex.quan_one.application.AppClass_;
import com.caldavex.quan_one.util.URL;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs the stub API server on a free loopback port and waits for the app's HTTP answers. */
public final class StubServer {

    /** Starts the server and points the app's server setting at it. */
    public static ApiServer start() throws Exception {
        ApiServer server = new ApiServer(0);
        AppClass_.getInstance().cs.setSERVER(server.url());
        URL.init(server.url());
        return server;
    }

    /** Delivers the main looper's messages until done holds (answers come from other threads). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
