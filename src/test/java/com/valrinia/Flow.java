package com.valrinia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import com.valrinia.activity.LoginActivity;
import com.valrinia.activity.MapScreenActivity;
import com.valrinia.activity.PusherInitializationActivity;
import com.valrinia.activity.SplashActivity;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Drives the app as a user does: waits for its background work and follows the screens it starts. */
public final class Flow {

	private Flow() {
	}

	/** Gives the device a GPS and network fix at the given place, as its location providers would. */
	public static void setLocation(double latitude, double longitude) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location location = new Location(provider);
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			location.setAccuracy(10);
			location.setTime(System.currentTimeMillis());
			Shadows.shadowOf(manager).setProviderEnabled(provider, true);
			Shadows.shadowOf(manager).simulateLocation(location);
		}
	}

	/**
	 * Logs in from the launcher with an e-mail address and pass code of a single-role account of
	 * stubs/server/webserver-seed.json, at a place in central London, and returns the map it opens.
	 */
	public static MapScreenActivity login(String email, String passCode) {
		setLocation(51.5079, -0.1281);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.findViewById(R.id.splash_login).performClick();
		LoginActivity login = next(splash, LoginActivity.class);
		((RadioButton) login.findViewById(R.id.login_email_radio)).setChecked(true);
		((EditText) login.findViewById(R.id.login_email)).setText(email);
		((EditText) login.findViewById(R.id.login_password)).setText(passCode);
		login.findViewById(R.id.sign_in).performClick();
		return next(next(login, PusherInitializationActivity.class), MapScreenActivity.class);
	}

	/** Runs the main looper and lets background tasks and the stand-ins answer until the condition holds. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (System.currentTimeMillis() < end) {
				// The app's clock moves on with the wait, so its delayed posts come due as on a device.
				Shadows.shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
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

	/** The user leaves the app: each screen still in front is paused as the system does, so its timers stop. */
	public static void leave() {
		for (Activity screen : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
	}
}
