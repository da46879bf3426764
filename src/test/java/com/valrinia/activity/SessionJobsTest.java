/*
 * Signs in through the real screens: SplashActivity, then LoginActivity, then LoginOptionsActivity
 * for the two-role account, then PusherInitializationActivity, and finally MapScreenActivity. Each
 * test checks the ids left in Constants.USER_MODEL, and Flow.next steps from one activity to the
 * next one it started. The static fields of Constants hold the signed-in state shared between
 * screens. One test clears them by hand to act out a restart, while SharedPreferences survive it.
 */
package com.valrinia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pusher.client.Pusher;
import com.pusher.client.connection.ConnectionState;
import com.valrinia.AppTestRunner;
import com.valrinia.Flow;
import com.valrinia.R;
import com.valrinia.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Account jobs that reach the map: both-role login, reopening the app, role switch, mobile login and logout. */
@RunWith(AppTestRunner.class)
public class SessionJobsTest {

	/**
	 * Sets the device location before the splash is built, then clicks its login button and
	 * follows on to LoginActivity.
	 */
	private static LoginActivity openLogin() {
		Flow.setLocation(51.5079, -0.1281);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.findViewById(R.id.splash_login).performClick();
		return Flow.next(splash, LoginActivity.class);
	}

	/** Logs in the account with both roles and picks one on LoginOptionsActivity. */
	private static MapScreenActivity bo(int role) {
		// Chooses the email mode and signs in as the two-role account. The role view id decides
		// whether LoginOptionsActivity leads to passenger ids or driver ids.
		LoginActivity login = openLogin();
		((RadioButton) login.findViewById(R.id.login_email_radio)).setChecked(true);
		((EditText) login.findViewById(R.id.login_email)).setText("bo@example.com");
		((EditText) login.findViewById(R.id.login_password)).setText("3456");
		login.findViewById(R.id.sign_in).performClick();
		LoginOptionsActivity options = Flow.next(login, LoginOptionsActivity.class);
		options.findViewById(role).performClick();
		// Either role goes through PusherInitializationActivity before reaching the map.
		return Flow.next(Flow.next(options, PusherInitializationActivity.class), MapScreenActivity.class);
	}

	private static String ids() {
		// Joins the business, driver and person ids with underscores, for example 3_3_0 after
		// choosing driver and 0_0_3 as a passenger.
		return Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId();
	}

	@Test
	public void bothRolesChoosePassengerAndReopenTheApp() {
		bo(R.id.passenger_rl);
		assertEquals("0_0_3", ids());
		// The app's process ends: its statics are gone, its preferences stay.
		Constants.MAP_PUSHER.disconnect();
		Constants.MAP_PUSHER = null;
		Constants.authSocketId = null;
		Constants.USER_MODEL = null;
		// With no login on screen, the splash goes straight through PusherInitializationActivity
		// to the map, restoring the ids and the 5 and 15 intervals.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Flow.next(Flow.next(splash, PusherInitializationActivity.class), MapScreenActivity.class);
		assertEquals("0_0_3", ids());
		assertEquals(5, Constants.USER_MODEL.getLocationCheckInterval());
		assertEquals(15, Constants.USER_MODEL.getLocationBroadcastInterval());
		// Pusher reconnecting later leaves the open map alone
		final Pusher pusher = Constants.MAP_PUSHER;
		// Waits for each connection state in turn, so a real disconnect and reconnect take place.
		pusher.disconnect();
		Flow.waitFor("Pusher to disconnect", () -> pusher.getConnection().getState() == ConnectionState.DISCONNECTED);
		pusher.connect();
		Flow.waitFor("Pusher to connect again", () -> pusher.getConnection().getState() == ConnectionState.CONNECTED);
		// settled lies one second ahead, which gives the reconnect handling time to run before the
		// started activities are read.
		long settled = System.currentTimeMillis() + 1000;
		Flow.waitFor("the reconnect handled", () -> System.currentTimeMillis() > settled);
		// getNextStartedActivity removes each intent it returns, so the loop drains the queue. Any
		// MapScreenActivity among them would mean the reconnect reopened the map.
		for (Intent started; (started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			assertNotEquals(MapScreenActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void bothRolesChooseDriverAndSwitchToPassenger() {
		MapScreenActivity map = bo(R.id.driver_rl);
		assertEquals("3_3_0", ids());
		map.findViewById(R.id.toolbar_menu).performClick();
		TextView toggle = (TextView) map.findViewById(R.id.menu_toggle_text);
		// The menu offers the other role, and after the switch the label flips to Switch to
		// Driver.
		assertEquals("Switch to Passenger", toggle.getText().toString());
		toggle.performClick();
		// Switching goes through PusherInitializationActivity again and opens a new map.
		map = Flow.next(Flow.next(map, PusherInitializationActivity.class), MapScreenActivity.class);
		assertEquals("0_0_3", ids());
		// getIsUser holds a String, so it is compared with "true".
		assertEquals("true", Constants.USER_MODEL.getIsUser());
		map.findViewById(R.id.toolbar_menu).performClick();
		assertEquals("Switch to Driver", ((TextView) map.findViewById(R.id.menu_toggle_text)).getText().toString());
	}

	@Test
	public void passengerLogsInByMobileAndLogsOut() {
		LoginActivity login = openLogin();
		((EditText) login.findViewById(R.id.phone_text)).setText("07123456001");
		((EditText) login.findViewById(R.id.login_password)).setText("1234");
		login.findViewById(R.id.sign_in).performClick();
		MapScreenActivity map = Flow.next(Flow.next(login, PusherInitializationActivity.class), MapScreenActivity.class);
		// 0_0_1 means a passenger with person id 1.
		assertEquals("0_0_1", ids());
		// the user sees the map's pins before logging out
		Flow.waitFor("the map's pins", () -> RuntimeEnvironment.getApplication()
				.getSharedPreferences("MyLoginPrefsFile", Context.MODE_PRIVATE).getBoolean("ready", false));

		// Logout happens only after the ready flag is set in MyLoginPrefsFile.
		map.findViewById(R.id.toolbar_menu).performClick();
		map.findViewById(R.id.menu_logout_layout).performClick();
		login = Flow.next(map, LoginActivity.class);
		SharedPreferences session = RuntimeEnvironment.getApplication().getSharedPreferences("MyLoginPrefsFile", Context.MODE_PRIVATE);
		// The default here is also "0", so this passes whether the key was reset to 0 or removed.
		assertEquals("0", session.getString("personId", "0"));
		// The default false would fail this check, so the tracking flag must still be stored as
		// true after logout.
		assertTrue(session.getBoolean("tracking", false));
		assertEquals("07123456001", ((EditText) login.findViewById(R.id.phone_text)).getText().toString());
	}
}
