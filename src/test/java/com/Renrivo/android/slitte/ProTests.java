package com.Renrivo.android.slitte;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Waiting for work the app hands to background threads (for the pro helper's tests). */
public final class ProTests {

    /**
     * Only static helpers; no instances.
     */
    private ProTests() {
    }

    /** Runs the main looper (its clock 100 ms further each turn) until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> _condition) throws Exception {
        // A real 10 s at most, about 500 turns. The 20 ms sleep each turn gives background threads
        // time to finish.
        for (long lEnd = System.currentTimeMillis() + 10000; System.currentTimeMillis() < lEnd; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (_condition.call()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }
}
