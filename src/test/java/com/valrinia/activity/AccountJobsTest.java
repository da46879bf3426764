/*
 * Tests the account screens up to the map: registration, the checks on the login fields, the
 * answers to wrong details, which screen each role lands on, and pass-code and verification
 * requests. Each test builds a fresh splash screen, clicks through with Flow.next, then checks
 * toasts, alert dialogs, cleared fields or the next started activity. The waiting helpers poll
 * their condition through Flow.waitFor instead of checking it once.
 */
package com.valrinia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.valrinia.AppTestRunner;
import com.valrinia.Flow;
import com.valrinia.R;
import com.valrinia.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Register, log-in checks and messages, role routing, pass-code recovery: the account jobs short of the map. */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {

	/**
	 * Sets the location through Flow before the splash screen is built. It then clicks the login
	 * button and returns the LoginActivity that Flow.next yields.
	 */
	private static LoginActivity openLogin() {
		Flow.setLocation(51.5079, -0.1281);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.findViewById(R.id.splash_login).performClick();
		return Flow.next(splash, LoginActivity.class);
	}

	private static void fill(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	/**
	 * Selects the email radio button before filling in the fields, so this path signs in by email.
	 * The mobile path is driven separately in the login-checks test.
	 */
	private static void signIn(LoginActivity login, String email, String passCode) {
		((RadioButton) login.findViewById(R.id.login_email_radio)).setChecked(true);
		fill(login, R.id.login_email, email);
		fill(login, R.id.login_password, passCode);
		login.findViewById(R.id.sign_in).performClick();
	}

	/**
	 * Only the most recent toast counts, so an earlier toast with the same text does not satisfy
	 * the wait.
	 */
	private static void waitForToast(final String text) {
		Flow.waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void waitForDialog(final String message) {
		Flow.waitFor("dialog " + message, new Callable<Boolean>() {
			public Boolean call() {
				// String.valueOf turns a null message into text rather than throwing, so the poll
				// simply keeps waiting.
				return ShadowAlertDialog.getLatestAlertDialog() != null
						&& message.equals(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			}
		});
	}

	/** The class of the next screen the app starts, without starting it. */
	private static String nextScreen() {
		// A one-element array lets the anonymous Callable hand the intent back to this method.
		final Intent[] started = new Intent[1];
		Flow.waitFor("a screen to start", new Callable<Boolean>() {
			public Boolean call() {
				// Each call takes the intent off the queue of started activities, so this consumes
				// the next start.
				started[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0].getComponent().getClassName();
	}

	@Test
	public void newPassengerRegistersAndTheEmailIsThenTaken() {
		// Registers the same email twice. The second run uses a different phone number, so only
		// the email repeats and it alone triggers the already-registered dialog.
		for (int run = 0; run < 2; run++) {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			splash.findViewById(R.id.splash_register).performClick();
			RegisterationActivity register = Flow.next(splash, RegisterationActivity.class);
			fill(register, R.id.profile_name, "Nia New");
			fill(register, R.id.profile_email, "nia@example.com");
			fill(register, R.id.phone_text, run == 0 ? "07700900123" : "07700900124");
			register.findViewById(R.id.profile_save).performClick();
			if (run == 0) {
				Flow.next(register, LoginActivity.class);
				assertEquals("You are registered. Your pass code is on its way to you.", ShadowToast.getTextOfLatestToast());
			} else {
				waitForDialog("This email is already registered.");
			}
		}
	}

	@Test
	public void loginChecksTheEmailTheMobileNumberAndThePassCode() {
		LoginActivity login = openLogin();
		// A malformed email gets a toast and the email field is emptied.
		signIn(login, "pat@example", "1234");
		assertEquals("Please fill right email.", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) login.findViewById(R.id.login_email)).getText().toString());

		// A three-digit pass code empties the password field, and no dialog of any kind opens.
		signIn(login, "pat@example.com", "123");
		assertEquals("", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
		assertNull(ShadowDialog.getLatestDialog());

		((RadioButton) login.findViewById(R.id.login_mobile_radio)).setChecked(true);
		fill(login, R.id.phone_text, "0712345600");
		fill(login, R.id.login_password, "1234");
		login.findViewById(R.id.sign_in).performClick();
		assertEquals("Please enter a correct mobile number", ShadowToast.getTextOfLatestToast());
		// A rejected mobile number leaves the field reset to "0".
		assertEquals("0", ((EditText) login.findViewById(R.id.phone_text)).getText().toString());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void wrongPassCodeAndUnknownUserAreToldTheDetailsAreIncorrect() {
		LoginActivity login = openLogin();
		signIn(login, "pat@example.com", "4321");
		waitForDialog("Sorry, Details are incorrect.");
		// Clears the first dialog so that the second wait cannot be satisfied by it.
		ShadowAlertDialog.reset();
		signIn(login, "nobody@example.com", "1234");
		waitForDialog("Sorry, Details are incorrect.");
	}

	@Test
	public void eachAccountIsRoutedToItsRole() {
		// Each row holds the email, the pass code, the expected next activity, and the expected
		// business, driver and person ids joined by underscores. A null in the last column skips
		// the id check.
		String[][] accounts = { { "pat@example.com", "1234", PusherInitializationActivity.class.getName(), "0_0_1" },
				{ "dan@example.com", "2345", PusherInitializationActivity.class.getName(), "2_2_0" },
				{ "bo@example.com", "3456", LoginOptionsActivity.class.getName(), null } };
		for (String[] account : accounts) {
			// Clears the saved login preferences so each account starts without what the previous
			// one stored.
			RuntimeEnvironment.getApplication().getSharedPreferences("MyLoginPrefsFile", Context.MODE_PRIVATE).edit().clear().commit();
			signIn(openLogin(), account[0], account[1]);
			// The email is the assertion message, so a failure names the account.
			assertEquals(account[0], account[2], nextScreen());
			if (account[3] != null)
				assertEquals(account[3], Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_"
						+ Constants.USER_MODEL.getPersonId());
		}
	}

	@Test
	public void passCodeIsSentAndVerificationResentOnlyForKnownDetails() {
		LoginActivity login = openLogin();
		((RadioButton) login.findViewById(R.id.login_email_radio)).setChecked(true);
		fill(login, R.id.login_email, "pat@example.com");
		// A known email gets the sending toast and an unknown one gets the not-exists toast.
		login.findViewById(R.id.forgot_password).performClick();
		waitForToast("Sending your passcode now.");
		fill(login, R.id.login_email, "nobody@example.com");
		login.findViewById(R.id.forgot_password).performClick();
		waitForToast("your email/mobile is not exists.");

		login.findViewById(R.id.resend_verification).performClick();
		// The latest dialog is the resend popup that the click just opened.
		Dialog resend = ShadowDialog.getLatestDialog();
		((EditText) resend.findViewById(R.id.phone_text)).setText("07123456003");
		resend.findViewById(R.id.forgot_button1_popup).performClick();
		waitForToast("Sending your verification request now.");
	}
}
