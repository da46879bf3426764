/*
 * Drives the driver's screens under Robolectric against the web service. Each test presses views
 * or fakes touches, then polls with Flow.waitFor until the screens, shared Constants fields or the
 * passenger's listening side show the expected result. Each test reaches its screen by logging in
 * or building it, sometimes after seeding server data. The helpers at the end turn fractions into
 * touch points, read the latest popup, started service or drawable, and collect the texts under a
 * view.
 */
package com.valrinia.activity;

import static com.valrinia.activity.DriverBookingJobsTest.PAT_HEARS;
import static com.valrinia.activity.DriverBookingJobsTest.as;
import static com.valrinia.activity.DriverBookingJobsTest.hears;
import static com.valrinia.activity.DriverBookingJobsTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.android.gms.maps.model.Marker;
import com.valrinia.AppTestRunner;
import com.valrinia.Flow;
import com.valrinia.R;
import com.valrinia.model.UserModel;
import com.valrinia.util.CallingTwilioOverlayShowingService;
import com.valrinia.util.Constants;
import com.valrinia.webservice.JSONMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Dan's (driver 2's) other jobs: contacting the passenger, Pat (person 1), his status, his QR code and emergencies. */
@RunWith(AppTestRunner.class)
public class DriverJobsTest {

	@Test
	public void driverMessagesCallsAndReadsReviewsOfThePassenger() throws Exception {
		// Starts from the booking status screen built by the booking-jobs helpers. Its booking id
		// is read next so that the review below is stored against the same booking.
		DriverBookingStatusActivity status = DriverBookingJobsTest.statusScreen(DriverBookingJobsTest.driverWithPassengerListening());
		final String booking = Constants.BOOKING_MODEL.getBookingId();
		UserModel sam = new UserModel();
		sam.setBusinessId("10");
		sam.setDriverId("101");
		sam.setPersonId("0");
		sam.setIsDriver("true");
		// Stores, under another driver's user model, a review of the passenger that contains
		// "Polite". This gives the passenger's feedback table a row to show at the end of the
		// test.
		as(sam, new Callable<String>() {
			public String call() {
				return new JSONMethods().saveDriverGivingFeedbackToPassenger("10", "101", "1", booking, "2", "30", "Polite", "5", "");
			}
		});
		status.findViewById(R.id.booking_screen_image).performClick();
		final PassengerContactFeedbackActivity contact = Flow.next(status, PassengerContactFeedbackActivity.class);
		assertEquals("Pat Passenger", text(contact, R.id.screen_name_new));

		contact.findViewById(R.id.message_send).performClick();
		// With the message box still empty, pressing send only raises this toast.
		assertEquals("Please enter the message", ShadowToast.getTextOfLatestToast());
		((EditText) contact.findViewById(R.id.chat_message_text)).setText("On my way");
		contact.findViewById(R.id.message_send).performClick();
		// The passenger side must hear a new-message event from the driver's channel id before the
		// thread is checked.
		hears("client-new-message {\"from\":\"2_2_0_0_0\"}");
		Flow.waitFor("the thread to show", new Callable<Boolean>() {
			public Boolean call() {
				// texts joins every TextView under the list, so the sent message shows up as one
				// line of the result.
				return texts(contact.findViewById(R.id.passenger_message_list_view)).contains("On my way");
			}
		});

		// The call button is pressed only once the passenger's channel id is in the online list
		// and a capability token has arrived, because the call below needs both.
		Flow.waitFor("Pat to show online", new Callable<Boolean>() {
			public Boolean call() {
				return Constants.PUSHER_ONLINE_LIST.contains("0_0_1_0_0") && Constants.CAPABILITY_TOKEN != null;
			}
		});
		contact.findViewById(R.id.message_option).performClick();
		hears("client-twilio-call {\"from\":\"2_2_0_0_0\",\"to\":\"0_0_1_0_0\",\"caller\":\"Dan Driver\"}");
		// startedService empties the queue of started services. This sees the last service
		// started, and the call also sets the receiver's name.
		assertEquals(CallingTwilioOverlayShowingService.class.getName(), startedService());
		assertEquals("Pat Passenger", Constants.RECEIVER_NAME);

		contact.findViewById(R.id.passenger_feedback).performClick();
		Flow.waitFor("Pat's reviews", new Callable<Boolean>() {
			public Boolean call() {
				// The review stored at the start of the test is what makes "Polite" appear in this
				// table.
				return texts(contact.findViewById(R.id.passenger_feedback_table_lay)).contains("Polite");
			}
		});
	}

	@Test
	public void driverTogglesReadyAndBreak() {
		final MapScreenActivity map = Flow.login("dan@example.com", "2345");
		MapJobsTest.pin("driver_pin:");
		// Every pin titled as a driver's must be this driver's own. Any other driver's pin fails,
		// with its title as the message.
		for (Marker pin : MapScreenActivity.GOOGLE_MAP.getMarkers())
			assertEquals(pin.getTitle(), false, pin.getTitle().startsWith("driver_pin:") && !pin.getTitle().startsWith("driver_pin:2:2:"));
		// The first 15 characters are "driver_pin:" (11) plus "2:2:" (4). Whatever follows them in
		// the user's own marker title is ignored.
		assertEquals("driver_pin:2:2:", MapScreenActivity.userMarker.getTitle().substring(0, 15));
		// At login the driver is ready for work: the toggle counter is 1 and the book bar shows
		// the orange image.
		Flow.waitFor("Dan's status", new Callable<Boolean>() {
			public Boolean call() {
				return Constants.COMPASS_TOGGLE_COUNTER == 1 && bookBarImage(map) == R.drawable.my_booking_orange;
			}
		});
		PopupWindow popup = compass(map);
		View toggle = popup.getContentView().findViewById(R.id.compass_popup_places_layout);
		// The popup names the state the toggle will switch to, so a ready driver is offered a
		// break.
		assertEquals("Having a break", popupText(popup, R.id.compass_popup_places_text));
		toggle.performClick();
		assertEquals("Ready for work", popupText(popup, R.id.compass_popup_places_text));
		Flow.waitFor("the red bar of a break", new Callable<Boolean>() {
			public Boolean call() {
				return bookBarImage(map) == R.drawable.my_booking_red;
			}
		});
		// A break is also saved in the preferences file as "0" under the key "ToogleValue".
		assertEquals("0", map.getSharedPreferences("TPrefsFile", Context.MODE_PRIVATE).getString("ToogleValue", ""));
		// A second press switches back, which must restore the orange bar and a counter of 1.
		toggle.performClick();
		Flow.waitFor("the orange bar of a driver ready for work", new Callable<Boolean>() {
			public Boolean call() {
				return bookBarImage(map) == R.drawable.my_booking_orange;
			}
		});
		assertEquals(1, Constants.COMPASS_TOGGLE_COUNTER);
	}

	@Test
	public void driverShowsHisQrCode() {
		MapScreenActivity map = Flow.login("dan@example.com", "2345");
		PopupWindow popup = compass(map);
		assertEquals("My QR Code", popupText(popup, R.id.compass_popup_qr_text));
		popup.getContentView().findViewById(R.id.compass_popup_scanner_layout).performClick();
		Flow.waitFor("the QR code", new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				ImageView qr = dialog == null ? null : (ImageView) dialog.findViewById(R.id.qr_popup_image);
				// Passes only once the latest dialog is showing an image view that holds a bitmap
				// 300 pixels wide. A missing dialog or image keeps the wait going.
				return qr != null && dialog.isShowing() && qr.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == 300;
			}
		});
	}

	@Test
	public void driverCallsTheOfficeAndAContactAndSendsAnSos() throws Exception {
		UserModel dan = new UserModel();
		dan.setPersonId("2");
		dan.setBusinessId("0");
		dan.setDriverId("0");
		// Under the driver's user model, stores the emergency contact that the help screen's
		// contact table lists later.
		as(dan, new Callable<String>() {
			public String call() {
				return new JSONMethods().updateEmergencyFriend("1", "1");
			}
		});
		MapScreenActivity map = Flow.login("dan@example.com", "2345");
		// Listens as the passenger on the driver's presence channel, so the SOS sent at the end
		// can be heard.
		DriverBookingJobsTest.listenAsPassenger("presence-2_2_0_0_0");
		// A tap at 80% of the screen width on the book bar opens the emergency screen, whereas the
		// compass helper taps at 50%.
		touch(map.findViewById(R.id.map_book_now), 0.8f, 0.6f);
		final DriverEmergencyActivity help = Flow.next(map, DriverEmergencyActivity.class);
		Flow.waitFor("the office and the emergency contacts", new Callable<Boolean>() {
			public Boolean call() {
				return texts(help.findViewById(R.id.driver_contact_table_lay)).contains("Pat Passenger") && help.bModel != null
						&& Constants.CAPABILITY_TOKEN != null && Constants.PUSHER_ONLINE_LIST.contains("0_0_1_0_0");
			}
		});

		help.findViewById(R.id.call_office_image).performClick();
		assertEquals("Please hold calling Dan's Cabs office now", ShadowToast.getTextOfLatestToast());
		assertEquals(CallingTwilioOverlayShowingService.class.getName(), startedService());

		// The call button in the contact row calls the listed contact. The passenger must hear the
		// call event, and the passenger's channel id becomes the receiver.
		help.findViewById(R.id.driver_contact_table_lay).findViewById(R.id.callnow_button).performClick();
		assertEquals("Please hold calling Pat Passenger now", ShadowToast.getTextOfLatestToast());
		hears("client-twilio-call {\"from\":\"2_2_0_0_0\",\"to\":\"0_0_1_0_0\",\"caller\":\"Dan Driver\"}");
		assertEquals("0_0_1_0_0", Constants.RECEIVER_ID);
		assertEquals(CallingTwilioOverlayShowingService.class.getName(), startedService());

		((EditText) help.findViewById(R.id.driver_message_box)).setText("Flat tyre on the A4");
		touch(help.findViewById(R.id.driver_send_msg), 0.5f, 0.5f);
		Flow.waitFor("the SOS to be sent", new Callable<Boolean>() {
			public Boolean call() {
				return "Message sent successfully".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The SOS event heard by the passenger must carry the driver's channel id and the typed
		// text.
		Flow.waitFor("Pat to hear the SOS", new Callable<Boolean>() {
			public Boolean call() {
				return PAT_HEARS.toString().contains("sos-message {\"from\":\"2_2_0_0_0\",\"message\":\"Flat tyre on the A4\"");
			}
		});
		// the screen made again after the app's process ended finds the driver in the saved login
		Constants.USER_MODEL = null;
		Robolectric.buildActivity(DriverEmergencyActivity.class).setup();
		assertEquals("2_2", Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId());
	}

	/** Presses and releases the book bar's compass and answers the popup it opens. */
	static PopupWindow compass(MapScreenActivity map) {
		// A tap at the middle of the screen width on the book bar opens the compass popup. The
		// helper returns the latest popup the application shadow recorded.
		touch(map.findViewById(R.id.map_book_now), 0.5f, 0.5f);
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** A finger down and up at the given fractions of the view's width (of the screen for the book bar) and height. */
	static void touch(View view, float x, float y) {
		// x scales the screen width, not the view's, while y scales the view's height. For
		// example, x 0.5 on a 480-pixel-wide screen puts the touch at 240 even when the view is
		// narrower.
		float left = x * Constants.getDeviceDimension((Activity) view.getContext()).getWidth(), top = y * view.getHeight();
		long now = SystemClock.uptimeMillis();
		// Down and up share one position and come 50 ms apart, which the view handles as a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, left, top, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, left, top, 0));
	}

	static int bookBarImage(MapScreenActivity map) {
		// Returns the resource id the book bar's current drawable was made from, so its colour can
		// be compared with R.drawable values.
		return Shadows.shadowOf(((ImageView) map.findViewById(R.id.map_book_now)).getDrawable()).getCreatedFromResId();
	}

	static String popupText(PopupWindow popup, int view) {
		return ((android.widget.TextView) popup.getContentView().findViewById(view)).getText().toString();
	}

	/** The class of the service started last. */
	static String startedService() {
		Intent intent = null, next;
		// Each read removes one intent from the shadow's queue, so the loop empties the queue and
		// keeps the last intent. A later call sees only services started since, and an empty queue
		// gives null.
		while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			intent = next;
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** The texts shown under a view, joined. */
	static String texts(View view) {
		// A TextView adds its text and a newline; any other view that is not a group adds nothing.
		if (view instanceof android.widget.TextView)
			return ((android.widget.TextView) view).getText() + "\n";
		StringBuilder texts = new StringBuilder();
		// Children are visited depth first in child order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			texts.append(texts(((ViewGroup) view).getChildAt(i)));
		return texts.toString();
	}
}
