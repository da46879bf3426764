package com.valrinia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valrinia.AppTestRunner;
import com.valrinia.Flow;
import com.valrinia.R;
import com.valrinia.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SessionJobsTest {

	private static LoginActivity signIn(String email, String passCode) {
		Flow.setLocation(51.5079, -0.1281);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.findViewById(R.id.splash_login).performClick();
		LoginActivity login = Flow.next(splash, LoginActivity.class);
		((RadioButton) login.findViewById(R.id.login_email_radio)).setChecked(true);
		((EditText) login.findViewById(R.id.login_email)).setText(email);
		((EditText) login.findViewById(R.id.login_password)).setText(passCode);
		login.findViewById(R.id.sign_in).performClick();
		return login;
	}

	@Test
	public void bothRolesChoosePassengerThenSwitchToDriver() {
		long t = System.currentTimeMillis();
		LoginActivity l = signIn("bo@example.com", "3456");
		System.err.println("TIMING signin " + (System.currentTimeMillis() - t));
		LoginOptionsActivity options = Flow.next(l, LoginOptionsActivity.class);
		System.err.println("TIMING options " + (System.currentTimeMillis() - t));
		options.findViewById(R.id.passenger_rl).performClick();
		PusherInitializationActivity pi = Flow.next(options, PusherInitializationActivity.class);
		System.err.println("TIMING pi " + (System.currentTimeMillis() - t));
		MapScreenActivity map = Flow.next(pi, MapScreenActivity.class);
		System.err.println("TIMING login " + (System.currentTimeMillis() - t));
		assertEquals("0_0_3", Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId());
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyLoginPrefsFile", Context.MODE_PRIVATE);
		assertEquals(5, prefs.getInt("checkInterval", 0));

		map.findViewById(R.id.toolbar_menu).performClick();
		TextView toggle = (TextView) map.findViewById(R.id.menu_toggle_text);
		assertEquals("Switch to Driver", toggle.getText().toString());
		toggle.performClick();
		map = Flow.next(Flow.next(map, PusherInitializationActivity.class), MapScreenActivity.class);
		System.err.println("TIMING switch " + (System.currentTimeMillis() - t));
		assertEquals("3_3_0", Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId());
		map.findViewById(R.id.toolbar_menu).performClick();
		assertEquals("Switch to Passenger", ((TextView) map.findViewById(R.id.menu_toggle_text)).getText().toString());
	}
}
