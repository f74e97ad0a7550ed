/*
 * Polls a condition and drains the Robolectric main looper between checks, so answers that worker
 * threads post to the main thread get delivered; throws after about 15 seconds.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until a condition holds, for answers that come from other threads.
 */
public final class Wait {

    private Wait() {
    }

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives worker threads time to post.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs tasks posted alongside the final answer too.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
