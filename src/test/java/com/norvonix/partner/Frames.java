package com.norvonix.partner;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Lets time pass on the main looper as frames do. A pull-to-refresh scroll (PtrFrameLayout's ScrollChecker) posts
 * itself again at once until its Scroller's time is up, so idle() and idleFor() never return while the clock stands;
 * here the due tasks run one at a time and the clock moves on by 10 ms between rounds.
 */
public final class Frames {

    private Frames() {
    }

    /** Runs frames until the condition holds (network answers arrive meanwhile), at most 10 s. */
    public static void pass(Callable<Boolean> condition) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        try {
            for (int step = 0; step < 1000; step++) {
                for (int n = 0; n < 200 && !main.isIdle(); n++) {
                    main.runOneTask();
                }
                if (condition.call()) {
                    return;
                }
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /** Runs frames for the given time on the app's clock (lets a refresh header close before idle() is used again). */
    public static void passFor(long millis) {
        long end = android.os.SystemClock.uptimeMillis() + millis;
        pass(() -> android.os.SystemClock.uptimeMillis() >= end);
    }
}
