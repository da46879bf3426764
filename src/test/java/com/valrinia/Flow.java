package com.valrinia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Service;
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
import com.valrinia.util.Constants;
import com.valrinia.webservice.WebServiceParse;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.User;
import com.pusher.client.util.HttpAuthorizer;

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

	/**
	 * Runs a stored procedure of the web service as another party or device would (GetJSONData), with the given
	 * name/value pairs as its parameters, and returns the reply's text.
	 */
	public static String call(String procedure, String... fields) {
		try {
			JSONObject paras = new JSONObject();
			for (int i = 0; i + 1 < fields.length; i += 2) {
				paras.put(fields[i], fields[i + 1]);
			}
			return sp(procedure, paras.toString());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The same with the parameters given as a JSON object's text. */
	public static String sp(String procedure, String paras) {
		try {
			return new WebServiceParse().getResponse(Constants.URL,
					new JSONObject().put("SPName", procedure).put("Paras", paras).toString());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Runs the main looper, its clock kept in step with real time so that delayed work falls due, and lets background
	 * tasks and the stand-ins answer until the condition holds.
	 */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long last = System.currentTimeMillis(), end = last + 20000;
		try {
			while (last < end) {
				long now = System.currentTimeMillis();
				Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
				last = now;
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

	/**
	 * Waits until the app starts a service of the given class, then creates and starts it as the system would; the
	 * controller destroys it once it has stopped itself.
	 */
	public static <T extends Service> ServiceController<T> service(final Class<T> type) {
		final Intent[] started = new Intent[1];
		waitFor(type.getSimpleName() + " to start", new Callable<Boolean>() {
			public Boolean call() {
				Intent intent;
				while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
					if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
						started[0] = intent;
						return true;
					}
				}
				return false;
			}
		});
		return Robolectric.buildService(type, started[0]).create().startCommand(0, 1);
	}

	/** Subscribes as the party "b_d_p_0_0" to its own presence channel and returns the data of each event heard there. */
	public static List<String> listen(final String party, String event) {
		final List<String> heard = new CopyOnWriteArrayList<String>();
		final boolean[] subscribed = new boolean[1];
		Pusher pusher = new Pusher(com.valrinia.stubs.PusherServer.KEY, new PusherOptions().setEncrypted(true)
				.setHost(Constants.PUSHER_HOST).setWssPort(Constants.PUSHER_PORT)
				.setAuthorizer(new HttpAuthorizer(Constants.PUSHER_URL + "?CurrentId=" + party)));
		pusher.connect();
		pusher.subscribePresence("presence-" + party, new PresenceChannelEventListener() {
			public void onEvent(String channel, String name, String data) {
				heard.add(data);
			}

			public void onSubscriptionSucceeded(String channel) {
				subscribed[0] = true;
			}

			public void onUsersInformationReceived(String channel, Set<User> users) {
			}

			public void userSubscribed(String channel, User user) {
			}

			public void userUnsubscribed(String channel, User user) {
			}

			public void onAuthenticationFailure(String message, Exception e) {
			}
		}, event);
		waitFor(party + "'s channel", new Callable<Boolean>() {
			public Boolean call() {
				return subscribed[0];
			}
		});
		return heard;
	}

	/** The user leaves the app: each screen still in front is paused as the system does, so its timers stop. */
	public static void leave() {
		for (Activity screen : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
	}
}
