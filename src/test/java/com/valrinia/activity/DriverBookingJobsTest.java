/*
 * Robolectric tests of Dan's side of a booking. Dan logs in through Flow; listenAsPassenger()
 * opens a second Pusher connection as Pat that stores every event in PAT_HEARS, and
 * passengerBooks() places a booking with the app's JSONMethods while as() swaps Pat's session into
 * Constants.USER_MODEL. The booking popup then opens on Dan's map; tests click its buttons, or
 * those of the status screen reached through statusScreen(), wait with step() for the accept
 * button's label, and use hears() to check Pat got the matching booking-update or actual-cost
 * event. listenAsPassenger() has to run before a booking is placed, since it clears PAT_HEARS.
 */
package com.valrinia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.User;
import com.pusher.client.util.HttpAuthorizer;
import com.valrinia.AppTestRunner;
import com.valrinia.Flow;
import com.valrinia.R;
import com.valrinia.model.FeedbackModel;
import com.valrinia.model.UserModel;
import com.valrinia.restclient.RestClient;
import com.valrinia.stubs.PusherServer;
import com.valrinia.util.Constants;
import com.valrinia.webservice.JSONMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

/** Driver booking jobs: a passenger's booking reaches Dan (driver 2), and his answers reach the passenger, Pat (person 1). */
@RunWith(AppTestRunner.class)
public class DriverBookingJobsTest {

	/** Events heard on Pat's presence channel, as "event data". */
	static final List<String> PAT_HEARS = Collections.synchronizedList(new ArrayList<String>());

	@Test
	public void bookingPopupAcceptsAndThePassengerHears() throws Exception {
		// The first booking's popup is closed without an answer, which must leave it waiting in
		// the toolbar queue, while the accepted second booking leaves that queue.
		MapScreenActivity map = driverWithPassengerListening();
		String closed = passengerBooks();
		Flow.next(map, BookingPopupActivity.class).findViewById(R.id.booking_popup_close).performClick();
		String booking = passengerBooks();
		BookingPopupActivity popup = Flow.next(map, BookingPopupActivity.class);
		assertEquals("Pat Passenger", text(popup, R.id.passenger_name));
		assertEquals("Trafalgar Square, London WC2N, UK", text(popup, R.id.booking_start_address));
		popup.findViewById(R.id.accept_img).performClick();
		// Accepting sends entityStatus 1 from Dan's id with the booking id embedded; hears needs
		// this exact text, JSON keys in this order.
		hears("booking-update {\"from\":\"2_2_1_" + booking + "_0\",\"entityStatus\":\"1\"}");
		finishes(popup);
		assertTrue(queued().contains(closed));
		assertFalse(queued().contains(booking));
	}

	@Test
	public void statusScreenWorksTheBookingToArrival() throws Exception {
		final DriverBookingStatusActivity status = statusScreen(driverWithPassengerListening());
		final String booking = Constants.BOOKING_MODEL.getBookingId();
		// Each accept click moves the label on, On Route, Pick Up, Arrived; already after the
		// first the booking has left the queue.
		step(status, R.id.accept_imgvw, "On Route");
		assertFalse(queued().contains(booking));
		step(status, R.id.accept_imgvw, "Pick Up");
		step(status, R.id.accept_imgvw, "Arrived");
		status.findViewById(R.id.accept_imgvw).performClick();
		waitVisible(status, R.id.feedback_container);
		// Four accept clicks above, four updates expected with entityStatus 1, 5, 13 and 29; hears
		// only checks that each arrived, not their order.
		for (int state : new int[] {1, 5, 13, 29})
			hears("booking-update {\"from\":\"2_2_1_" + booking + "_0\",\"entityStatus\":\"" + state + "\"}");
		// Pat's feedback is sent under her session through as(); the 24 she gives as cost must
		// appear on Dan's open screen as 24.00, with a toast.
		as(pat(), new Callable<String>() {
			public String call() {
				return new JSONMethods().saveDriverGivingFeedbackToPassenger("2", "2", "1", booking, null, "24", "Smooth", "5", "");
			}
		});
		Flow.waitFor("what Pat paid", new Callable<Boolean>() {
			public Boolean call() {
				return text(status, R.id.passenger_cost_etext).equals("24.00");
			}
		});
		assertEquals("Passenger Paid updated by Passenger", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void declineAndNoShowEndTheBooking() throws Exception {
		MapScreenActivity map = driverWithPassengerListening();
		String declined = passengerBooks();
		BookingPopupActivity popup = Flow.next(map, BookingPopupActivity.class);
		// Declining from the popup sends entityStatus 2 and closes the popup.
		popup.findViewById(R.id.decline_img).performClick();
		hears("booking-update {\"from\":\"2_2_1_" + declined + "_0\",\"entityStatus\":\"2\"}");
		finishes(popup);

		DriverBookingStatusActivity status = statusScreen(map);
		String booking = Constants.BOOKING_MODEL.getBookingId();
		// Declining from the status screen ends the booking: the accept button reads Declined and
		// can no longer be clicked, and decline is hidden.
		step(status, R.id.decline_imgvw, "Declined");
		assertFalse(status.findViewById(R.id.accept_imgvw).isClickable());
		assertEquals(View.GONE, status.findViewById(R.id.decline_imgvw).getVisibility());

		// Each section starts from a fresh booking and status screen.
		status = statusScreen(map);
		booking = Constants.BOOKING_MODEL.getBookingId();
		step(status, R.id.accept_imgvw, "On Route");
		// After On Route, the decline button turns the label to Arrived and sends entityStatus 9.
		step(status, R.id.decline_imgvw, "Arrived");
		hears("booking-update {\"from\":\"2_2_1_" + booking + "_0\",\"entityStatus\":\"9\"}");

		status = statusScreen(map);
		booking = Constants.BOOKING_MODEL.getBookingId();
		step(status, R.id.accept_imgvw, "On Route");
		step(status, R.id.accept_imgvw, "Pick Up");
		// Declining after Pick Up opens feedback marked No Show and sends entityStatus 69.
		status.findViewById(R.id.decline_imgvw).performClick();
		waitVisible(status, R.id.feedback_container);
		assertEquals("No Show", text(status, R.id.arrival_txt));
		hears("booking-update {\"from\":\"2_2_1_" + booking + "_0\",\"entityStatus\":\"69\"}");
	}

	@Test
	public void driverEntersTheActualCostAndRatesThePassenger() throws Exception {
		DriverBookingStatusActivity status = statusScreen(driverWithPassengerListening());
		String booking = Constants.BOOKING_MODEL.getBookingId(), estimate = Constants.BOOKING_MODEL.getEstimatedCost();
		step(status, R.id.accept_imgvw, "On Route");
		step(status, R.id.accept_imgvw, "Pick Up");
		step(status, R.id.accept_imgvw, "Arrived");
		status.findViewById(R.id.accept_imgvw).performClick();
		waitVisible(status, R.id.feedback_container);

		// An empty cost, then a lone ".", both mark the cost field red without any toast.
		feedback(status, "", 3, "");
		assertEquals(R.drawable.placeholder_etext_red,
				Shadows.shadowOf(status.findViewById(R.id.actual_cost_etext).getBackground()).getCreatedFromResId());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		feedback(status, ".", 3, "");
		assertEquals(R.drawable.placeholder_etext_red,
				Shadows.shadowOf(status.findViewById(R.id.actual_cost_etext).getBackground()).getCreatedFromResId());
		// A cost equal to the estimate is refused with a toast, since the cost must exceed it.
		feedback(status, estimate, 3, "");
		assertEquals("Cost must be greater than estimated cost.", ShadowToast.getTextOfLatestToast());
		assertEquals("Please wait..", Shadows.shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());

		// feedback the server refuses keeps the screen open
		Constants.BOOKING_MODEL.setBookingId("999");
		feedback(status, "25.5", 4, "Friendly");
		// The refusal shows as an alert with Constants.ERROR, and the screen stays open.
		Flow.waitFor("the refusal", () -> Constants.ERROR.equals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertFalse(status.isFinishing());
		// The real id is put back before the valid save of 25.5 with rating 4.
		Constants.BOOKING_MODEL.setBookingId(booking);
		feedback(status, "25.5", 4, "Friendly");
		// A saved cost reaches Pat as booking-actual-cost-update with actualcost as its first key,
		// and the screen then closes.
		hears("booking-actual-cost-update {\"actualcost\":\"25.5\",\"from\":\"2_2_1_" + booking + "_0\"}");
		finishes(status);
		List<String> reviews = new ArrayList<String>();
		// Only the accepted save is stored: the refused attempt and the rejected costs add no
		// rating, so the list is exactly [4 Friendly].
		for (FeedbackModel review : RestClient.getClient().getFeedback("st_RatingSel", "0", "0", "1", booking, false, "20", 1, 10)
				.execute().body().getStRatingSel())
			reviews.add(review.getRating() + " " + review.getNote());
		assertEquals("[4 Friendly]", reviews.toString());
	}

	@Test
	public void driverViewsTheBookingRouteOnTheMap() throws Exception {
		DriverBookingStatusActivity status = statusScreen(driverWithPassengerListening());
		status.findViewById(R.id.passenger_booking_view_map_text).performClick();
		final MapScreenActivity route = Flow.next(status, MapScreenActivity.class);
		Flow.waitFor("the pick-up and destination pins", new Callable<Boolean>() {
			public Boolean call() {
				// At least two, since the map may hold markers besides the pick-up and destination
				// pins.
				return MapScreenActivity.GOOGLE_MAP.getMarkers().size() >= 2;
			}
		});
		List<String> pins = new ArrayList<String>();
		for (Marker marker : MapScreenActivity.GOOGLE_MAP.getMarkers())
			pins.add(marker.getSnippet().split(":")[0] + "@" + marker.getPosition().latitude + "," + marker.getPosition().longitude);
		assertTrue(pins.toString(), pins.contains("Trafalgar Square, London WC2N, UK@51.5079,-0.1281")
				&& pins.contains("Waterloo Station, London SE1, UK@51.5031,-0.1131"));
		// The booking popup is closed through the class's static popup_context field.
		BookingPopupActivity.popup_context.findViewById(R.id.booking_popup_close).performClick();
	}

	/** Logs Dan in and has Pat's channel heard; answers the map. */
	static MapScreenActivity driverWithPassengerListening() {
		// Login comes first, then Pat's channel is joined and awaited, so no event sent after this
		// returns is missed.
		MapScreenActivity map = Flow.login("dan@example.com", "2345");
		listenAsPassenger();
		return map;
	}

	/** Pat books a car, the popup opens on Dan's map and "more info" opens the booking's status screen, loaded. */
	static DriverBookingStatusActivity statusScreen(MapScreenActivity map) throws Exception {
		final String booking = passengerBooks();
		BookingPopupActivity popup = Flow.next(map, BookingPopupActivity.class);
		// moreInfo opens the status screen instead of answering the booking.
		popup.findViewById(R.id.moreInfo_img).performClick();
		DriverBookingStatusActivity status = Flow.next(popup, DriverBookingStatusActivity.class);
		// The screen loads the booking into Constants.BOOKING_MODEL; waiting for this booking's id
		// and its estimated cost lets tests read both from there.
		Flow.waitFor("the booking to load", new Callable<Boolean>() {
			public Boolean call() {
				return Constants.BOOKING_MODEL != null && booking.equals(Constants.BOOKING_MODEL.getBookingId())
						&& Constants.BOOKING_MODEL.getEstimatedCost() != null;
			}
		});
		return status;
	}

	/** The bookings of the requests waiting behind the toolbar bell. */
	static List<String> queued() {
		List<String> bookings = new ArrayList<String>();
		// Reads Constants.REQUESTED_BOOKING_LIST as it stands, without waiting.
		for (com.valrinia.model.BookingModel request : Constants.REQUESTED_BOOKING_LIST)
			bookings.add(request.getBookingId());
		return bookings;
	}

	/** Clicks a status button and waits until the accept button reads the next label. */
	static void step(final DriverBookingStatusActivity status, int button, final String next) {
		status.findViewById(button).performClick();
		Flow.waitFor(next, new Callable<Boolean>() {
			public Boolean call() {
				// Compared ignoring case, so the expected label matches however the button
				// capitalises it.
				return text(status, R.id.accept_imgvw).equalsIgnoreCase(next);
			}
		});
	}

	/**
	 * Fills the cost, rating and note, then saves; an empty or "." cost is rejected by the screen,
	 * as tested above.
	 */
	static void feedback(DriverBookingStatusActivity status, String cost, float rating, String note) {
		((EditText) status.findViewById(R.id.actual_cost_etext)).setText(cost);
		((RatingBar) status.findViewById(R.id.ratingBar_passenger)).setRating(rating);
		((EditText) status.findViewById(R.id.feedback_box_etext)).setText(note);
		status.findViewById(R.id.booking_save_feedback).performClick();
	}

	static void finishes(final android.app.Activity activity) {
		// isFinishing turns true once finish() is called, before the activity is destroyed.
		Flow.waitFor(activity.getClass().getSimpleName() + " to close", new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	static void waitVisible(final android.app.Activity activity, final int view) {
		Flow.waitFor("view " + activity.getResources().getResourceEntryName(view), new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(view).getVisibility() == View.VISIBLE;
			}
		});
	}

	static String text(android.app.Activity activity, int view) {
		// The view must exist and be a TextView, or this throws.
		return ((TextView) activity.findViewById(view)).getText().toString();
	}

	/** Waits until Pat's channel has carried the event. */
	static void hears(final String event) {
		Flow.waitFor(event, new Callable<Boolean>() {
			public Boolean call() {
				// Exact match on the whole "event data" string, unlike Party.await's substring
				// test.
				return PAT_HEARS.contains(event);
			}
		});
	}

	/** Pat books a car from Trafalgar Square to Waterloo Station, sent as the app's passenger booking sends it; answers its id. */
	static String passengerBooks() throws Exception {
		return as(pat(), new Callable<String>() {
			public String call() throws Exception {
				// The argument order is longitude then latitude, as -0.1281, 51.5079 for Trafalgar
				// Square; the time is written in 12-hour form with AM/PM, unlike book()'s 24-hour
				// form.
				return new JSONMethods().placeBookNow("1", "Pat Passenger", "pat@example.com", "447123456001", "", "0", "0",
						"Trafalgar Square, London WC2N, UK", -0.1281, 51.5079, "Waterloo Station, London SE1, UK", -0.1131, 51.5031,
						"GB", "0", "1", "0", "0", "0", "0", 0, new SimpleDateFormat("dd MMM yyyy hh:mm aa", Locale.ENGLISH).format(new Date()), "1");
			}
		});
	}

	/** Pat's session as her app holds it. */
	static UserModel pat() {
		// Person 1 with business and driver id 0, a user and not a driver.
		UserModel pat = new UserModel();
		pat.setPersonId("1");
		pat.setBusinessId("0");
		pat.setDriverId("0");
		pat.setRating("0");
		pat.setIsUser("true");
		pat.setIsDriver("false");
		return pat;
	}

	/** Runs the app's own web-service call as another user of the service, then gives the session back. */
	static <T> T as(UserModel user, Callable<T> call) throws Exception {
		// The current session is kept and put back in finally, so Dan's session returns even if
		// the call throws.
		UserModel session = Constants.USER_MODEL;
		Constants.USER_MODEL = user;
		try {
			return call.call();
		} finally {
			Constants.USER_MODEL = session;
		}
	}

	/** Subscribes, as Pat's app would, to her presence channel and the given others (a cab pin's), and waits until they hold. */
	static void listenAsPassenger(String... others) {
		final List<String> subscribed = Collections.synchronizedList(new ArrayList<String>());
		// Cleared before subscribing so events from an earlier test cannot satisfy hears().
		PAT_HEARS.clear();
		// Authorised with Pat's id, the same way Party connects.
		Pusher pusher = new Pusher(PusherServer.KEY, new PusherOptions().setEncrypted(true).setHost(Constants.PUSHER_HOST)
				.setWssPort(Constants.PUSHER_PORT).setAuthorizer(new HttpAuthorizer(Constants.PUSHER_URL + "?CurrentId=0_0_1_0_0")));
		pusher.connect();
		// Pat's own presence channel is added after any extra ones given.
		final List<String> channels = new ArrayList<String>(Arrays.asList(others));
		channels.add("presence-0_0_1_0_0");
		for (String channel : channels)
			pusher.subscribePresence(channel, new PresenceChannelEventListener() {
				public void onEvent(String channel, String event, String data) {
					PAT_HEARS.add(event + " " + data);
				}

				public void onUsersInformationReceived(String channel, Set<User> users) {
				}

				public void userSubscribed(String channel, User user) {
				}

				public void userUnsubscribed(String channel, User user) {
				}

				public void onAuthenticationFailure(String message, Exception e) {
				}

				public void onSubscriptionSucceeded(String channel) {
					subscribed.add(channel);
				}
			}, Constants.PUSHER_BOOKING_UPDATE_CHANNEL, Constants.PUSHER_BOOKING_ACTUAL_COST_UPDATE_CHANNEL, Constants.PUSHER_TWILIO_CALL,
					Constants.PUSHER_CLIENT_NEW_MESSAGE_CHANNEL, Constants.PUSHER_SOS_MESSAGE_CHANNEL);
		// Counts confirmed subscriptions and waits until every channel in the list has one.
		Flow.waitFor("Pat's channels", new Callable<Boolean>() {
			public Boolean call() {
				return subscribed.size() == channels.size();
			}
		});
	}
}
