/*
 * Polls a condition for up to 20 seconds of wall-clock time and fails the test on timeout or
 * interrupt. Each round advances the main looper's fake clock by 50 ms and sleeps 20 ms of real
 * time so that background threads can progress. A final idle runs whatever the last round posted,
 * so even a condition that is true on entry leaves the looper drained.
 */
package com.jaldedex.ringtone.maker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Lets background work (HTTP, ffmpeg, file scans) finish while the main looper runs. */
public final class Wait {
    private Wait() {
    }

    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // the fake clock moves on too, so delayed posts come due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
