/*
 * Test helpers: start creates a fully set-up Robolectric Activity and passes it to
 * CoreManager.init, and idleUntil drains the main looper until a condition holds.
 */
package com.brilavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.brilavan.core.kinetic.api.CoreManager;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** The game's Activity that starts the SDK, and waiting for the SDK's background work. */
public class GameHost {

    public static Activity start() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoreManager.getInstance().init(activity);
        return activity;
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds of 10 ms, about five seconds. It returns without failing if the
        // condition never holds, so the caller's asserts must check the result.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
