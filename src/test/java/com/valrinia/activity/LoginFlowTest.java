package com.valrinia.activity;

import android.widget.EditText;
import android.widget.RadioButton;

import com.valrinia.AppTestRunner;
import com.valrinia.Flow;
import com.valrinia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class LoginFlowTest {

	@Test
	public void passengerLogsInByEmailAndReachesTheMap() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.findViewById(R.id.splash_login).performClick();
		LoginActivity login = Flow.next(splash, LoginActivity.class);
		((RadioButton) login.findViewById(R.id.login_email_radio)).setChecked(true);
		((EditText) login.findViewById(R.id.login_email)).setText("pat@example.com");
		((EditText) login.findViewById(R.id.login_password)).setText("1234");
		login.findViewById(R.id.sign_in).performClick();
		PusherInitializationActivity init = Flow.next(login, PusherInitializationActivity.class);
		MapScreenActivity map = Flow.next(init, MapScreenActivity.class);
	}
}
