/*
 * Checks the first-run splash: five pager pages, register and login buttons with text, and the
 * login button starting LoginActivity. It also checks that no page-flipping callback is left on
 * the handler once the activity is destroyed.
 */
package com.valrinia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.valrinia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void newUserSeesPagesAndButtonsAndLoginOpensLoginScreen() {
		// setup drives the activity through create, start and resume, so the pager and buttons
		// exist before they are checked.
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity splash = controller.get();

		ViewPager pager = (ViewPager) splash.findViewById(R.id.view_pager);
		assertEquals(5, pager.getAdapter().getCount());
		TextView register = (TextView) splash.findViewById(R.id.splash_register);
		TextView login = (TextView) splash.findViewById(R.id.splash_login);
		assertEquals(View.VISIBLE, register.getVisibility());
		assertTrue(register.getText().length() > 0);
		assertTrue(login.getText().length() > 0);

		login.performClick();
		// Robolectric records started intents instead of launching them, so the next one is read
		// back and its class is checked.
		Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// the finished splash stops flipping its pages
		controller.pause().stop().destroy();
		assertFalse(splash.hand.hasCallbacks(splash.run));
	}
}
