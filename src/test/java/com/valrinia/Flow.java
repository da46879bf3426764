package com.valrinia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Drives the app as a user does: waits for its background work and follows the screens it starts. */
public final class Flow {

	private Flow() {
	}

	/** Runs the main looper and lets background tasks and the stand-ins answer until the condition holds. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (System.currentTimeMillis() < end) {
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for " + what);
	}

	/** Waits until {@code from} starts an activity of the given class, then starts it as the system would. */
	public static <T extends Activity> T next(final Activity from, final Class<T> type) {
		final Intent[] started = new Intent[1];
		waitFor(type.getSimpleName() + " to start", new Callable<Boolean>() {
			public Boolean call() {
				Intent intent;
				while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
					if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
						started[0] = intent;
						return true;
					}
				}
				return false;
			}
		});
		assertNotNull(started[0]);
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}
}
