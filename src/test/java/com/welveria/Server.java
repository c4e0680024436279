package com.welveria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import server.QuizServer;

/**
 * Starts the server replacement once for all tests (or uses the one already listening there), and lets
 * the main looper run until the app has what it waited for from it.
 */
final class Server {
    static {
        try {
            QuizServer.start(QuizServer.PORT, QuizServer.SEED);
        } catch (BindException alreadyListening) {
            // the README's server is running: the tests use it
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void await(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("no answer from the server", done.getAsBoolean());
    }
}
