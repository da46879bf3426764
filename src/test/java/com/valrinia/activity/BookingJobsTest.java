/*
 * Books from the map's booking overlay and follows the booking to the cab and back. It covers
 * quick booking, quotes, cancelling, and retrying when a wheelchair-accessible cab with a woman
 * driver was asked for. Cab opens its own Pusher connection on a cab's presence channel and
 * records what it hears. Its answer writes the cab's reply through sp, which the passenger's
 * screens then show. The helpers tap, text and settle pace each step by waiting for progress
 * dialogs to close, while toasted and shows poll through Flow.waitFor. The booking-form tests
 * reuse these helpers.
 */
package com.valrinia.activity;

import static com.valrinia.Flow.sp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.User;
import com.pusher.client.util.HttpAuthorizer;
import com.valrinia.AppTestRunner;
import com.valrinia.Flow;
import com.valrinia.GazetteerGeocoder;
import com.valrinia.R;
import com.valrinia.fragment.BookingFragment;
import com.valrinia.stubs.PusherServer;
import com.valrinia.util.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Installs GazetteerGeocoder so the overlay's From and To addresses resolve to gazetteer entries.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = GazetteerGeocoder.class)
public class BookingJobsTest {

	@After
	public void leave() {
		Flow.leave();
	}


	@Test
	public void quickBookFromTheMapReachesTheCabWhoseAnswerOpensTheBookingStatus() throws Exception {
		Cab dan = new Cab("2_2_0_0_0");
		MapScreenActivity map = overlay();
		text(map, R.id.book_dest_address, "Covent Garden");
		// Two taps are needed: the first passes one validation step and the second books.
		tap(map.findViewById(R.id.book_button));
		tap(map.findViewById(R.id.book_button));
		MapScreenActivity booked = Flow.next(map, MapScreenActivity.class);
		// The app keeps the new booking's id in Constants.RESPONSE_BOOK_NOW, and that id is what
		// the cab hears and answers.
		String booking = Constants.RESPONSE_BOOK_NOW;
		dan.await("\"from\":\"2_2_1_" + booking + "_0\"");
		toasted("We are calling Dan's Cabs now.");
		// Waits for the cab's pin to appear on the map once the call has gone out.
		MapJobsTest.pin("unknown_cab_pin:2:2:");
		// Status 1 means accepted, and it moves the booked map on to the booking status screen.
		dan.answer(booking, "1");
		BookingStatusActivity status = Flow.next(booked, BookingStatusActivity.class);
		shows(status, R.id.booking_status_status, "Accepted");
		assertEquals("Dan's Cabs", text(status, R.id.booking_status_firm));
	}

	@Test
	public void quoteFromTheMapThenAcceptOneOfTheQuotes() throws Exception {
		Cab dan = new Cab("2_2_0_0_0");
		MapScreenActivity map = overlay();
		text(map, R.id.book_dest_address, "Covent Garden");
		tap(map.findViewById(R.id.quote_button));
		tap(map.findViewById(R.id.quote_button));
		final QuoteNowActivity quotes = Flow.next(map, QuoteNowActivity.class);
		final ListView list = (ListView) quotes.findViewById(R.id.list);
		Flow.waitFor("the quotes", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		// The unfiltered list has four quotes; typing "dan" into the name filter leaves one.
		assertEquals(4, list.getAdapter().getCount());
		text(quotes, R.id.name_editext, "dan");
		assertEquals(1, list.getAdapter().getCount());
		// The pickup button only appears after the row is swiped left.
		View row = swipeLeft(list, 0, R.id.custom_pickup);
		assertEquals("3.97", ((TextView) row.findViewById(R.id.custom_estimated_cost)).getText().toString());
		row.findViewById(R.id.custom_pickup).performClick();
		BookingStatusActivity status = Flow.next(quotes, BookingStatusActivity.class);
		// For a quote, the booking id is the trimmed Constants.RESPONSE_QUOTE.
		dan.await("\"from\":\"2_2_1_" + Constants.RESPONSE_QUOTE.trim() + "_0\"");
		shows(status, R.id.booking_status_status, "Requested");
		dan.answer(Constants.RESPONSE_QUOTE.trim(), "1");
		shows(status, R.id.booking_status_status, "Accepted");
	}

	@Test
	public void cancelTheBookingInProgress() throws Exception {
		MapScreenActivity map = overlay();
		text(map, R.id.book_dest_address, "Covent Garden");
		tap(map.findViewById(R.id.book_button));
		tap(map.findViewById(R.id.book_button));
		final MapScreenActivity booked = Flow.next(map, MapScreenActivity.class);
		String booking = Constants.RESPONSE_BOOK_NOW;
		// The cancel button shows only on the map started for the booking.
		assertEquals(View.VISIBLE, booked.findViewById(R.id.map_cancel_booking).getVisibility());
		booked.findViewById(R.id.map_cancel_booking).performClick();
		Flow.waitFor("the bookings", new Callable<Boolean>() {
			public Boolean call() {
				return booked.getFragmentManager().findFragmentById(R.id.frame_container) instanceof BookingFragment;
			}
		});
		// Reads the booking back through sp to check that the cancellation was stored.
		assertTrue(sp("st_BookingSel", "{\"BookingId\":\"" + booking + "\"}").contains("\"BookingCancelled\":\"true\""));
	}

	@Test
	public void tryNewCabsWhenNoFirmAccepted() throws Exception {
		MapScreenActivity map = overlay();
		text(map, R.id.book_dest_address, "Covent Garden");
		// With the woman-driver and disabled-access options on, the booking lands on the trying
		// screen instead of a booked map.
		tap(map.findViewById(R.id.book_woman_img));
		tap(map.findViewById(R.id.book_disabled_img));
		tap(map.findViewById(R.id.book_button));
		tap(map.findViewById(R.id.book_button));
		CabTryingActivity trying = Flow.next(map, CabTryingActivity.class);
		// Adds driver 102 with disabled access, and creates that cab before Try Again so it can
		// hear the new offer.
		sp("st_DriverIns", "{\"DriverId__O\":\"102\",\"DisabledAccess\":\"1\"}");
		Cab alice = new Cab("10_102_0_0_0");
		trying.findViewById(R.id.try_again_cab).performClick();
		// The booking id comes from the trying screen's "booking" extra.
		alice.await("\"from\":\"10_102_1_" + trying.getIntent().getStringExtra("booking") + "_0\"");
		toasted("We are calling Thames Taxis now.");
		toasted(trying.getString(R.string.cab_done));
		assertTrue(trying.isFinishing());
	}

	/** Waits until the app has shown the toast (one that the passenger's booking event or the web service's answer brings). */
	static void toasted(final String toast) {
		Flow.waitFor(toast, new Callable<Boolean>() {
			public Boolean call() {
				// Checks every toast shown so far, not only the latest, so a toast since replaced
				// still counts.
				return ShadowToast.showedToast(toast);
			}
		});
	}

	/** Logs in, waits for the map to be ready and opens its booking overlay, whose From the map's centre fills. */
	static MapScreenActivity overlay() {
		final MapScreenActivity map = Flow.login("pat@example.com", "1234");
		Flow.waitFor("the map to be ready", new Callable<Boolean>() {
			public Boolean call() {
				// Polls the flag the app sets in Constants.READY.
				return Constants.READY;
			}
		});
		map.findViewById(R.id.map_book_button).performClick();
		// Waits for the From field to show Trafalgar Square's gazetteer line, filled from the
		// map's centre.
		shows(map, R.id.book_source_address, "Trafalgar Square, London WC2N, UK");
		return map;
	}

	/** Scrolls to the list's row and swipes it to the left, as a finger does; returns the row once the button shows. */
	static View swipeLeft(final ListView list, final int position, final int button) throws Exception {
		// Scrolls the list so the row is laid out. The Callable then maps the adapter position to
		// a child index by subtracting the first visible position.
		list.setSelection(position);
		final Callable<View> row = new Callable<View>() {
			public View call() {
				return list.getChildAt(position - list.getFirstVisiblePosition());
			}
		};
		Flow.waitFor("the row laid out", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return row.call() != null;
			}
		});
		View child = row.call();
		// The swipe runs from 80% of the list's width to 20% at the row's middle height; for a
		// width of 1000 it goes from 800 to 200.
		float y = child.getTop() + child.getHeight() / 2f, x = list.getWidth() * 0.8f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x / 4, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x / 4, y, 0));
		Flow.waitFor("the row's button", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return row.call().findViewById(button).getVisibility() == View.VISIBLE;
			}
		});
		// Looks the row up again rather than reusing the earlier child view.
		return row.call();
	}

	/** Touches the view (down and up) and waits until a progress dialog it opened has closed. */
	static void tap(View view) {
		final Dialog before = ShadowDialog.getLatestDialog();
		// Sends a down and an up event at the view's origin, with no click call.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		settle(before);
	}

	/** Waits until the progress dialog opened since {@code before} was the latest one has closed. */
	static void settle(final Dialog before) {
		Flow.waitFor("the screen to settle", new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				// The screen counts as settled when no newer dialog has opened, or when the newest
				// one is not a showing progress dialog. A newly opened alert dialog therefore
				// counts as settled at once.
				return dialog == before || !(dialog instanceof ProgressDialog && dialog.isShowing());
			}
		});
	}

	/** Types the text into the field, which takes the focus first as under a finger (the field left may check its address). */
	static void text(Activity screen, int id, String text) {
		TextView field = (TextView) screen.findViewById(id);
		Dialog before = ShadowDialog.getLatestDialog();
		// Taking the focus can make the field that loses it check its address, so this waits for
		// that check's progress dialog before typing.
		field.requestFocus();
		settle(before);
		field.setText(text);
	}

	/** The text the view shows. */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Waits until the view shows the text. */
	static void shows(final Activity screen, final int id, final String text) {
		Flow.waitFor("\"" + text + "\"", new Callable<Boolean>() {
			public Boolean call() {
				return text(screen, id).equals(text);
			}
		});
	}

	/** A cab's app: a second Pusher connection on its presence channel, hearing the bookings offered to it, and its answers. */
	static final class Cab {
		/**
		 * Pusher callbacks add to this list while await iterates it, so a copy-on-write list
		 * avoids ConcurrentModificationException.
		 */
		final List<String> heard = new CopyOnWriteArrayList<String>();
		/**
		 * ids[0] and ids[1] become the business and driver ids in answer.
		 */
		final String[] ids;

		Cab(String id) {
			ids = id.split("_");
			// The authorizer URL carries the full underscore id as CurrentId, and the channel is
			// named "presence-" plus that id.
			Pusher pusher = new Pusher(PusherServer.KEY, new PusherOptions().setEncrypted(true).setHost(Constants.PUSHER_HOST)
					.setWssPort(Constants.PUSHER_PORT).setAuthorizer(new HttpAuthorizer(Constants.PUSHER_URL + "?CurrentId=" + id)));
			pusher.connect();
			pusher.subscribePresence("presence-" + id, new PresenceChannelEventListener() {
				public void onUsersInformationReceived(String channel, Set<User> users) {
				}

				public void userSubscribed(String channel, User user) {
				}

				public void userUnsubscribed(String channel, User user) {
				}

				public void onAuthenticationFailure(String message, Exception e) {
				}

				public void onSubscriptionSucceeded(String channel) {
					heard.add("joined");
				}

				public void onEvent(String channel, String event, String data) {
					heard.add(event + " " + data);
				}
			}, Constants.PUSHER_BOOKING_ASSIGN_10_CAB_CHANNEL, Constants.PUSHER_BOOKING_PASSENGER_COST_UPDATE_CHANNEL);
			// Blocks until the subscription succeeds, so events sent after construction are heard.
			await("joined");
		}

		void await(final String what) {
			Flow.waitFor("the cab to hear " + what, new Callable<Boolean>() {
				public Boolean call() {
					// Matches by substring over everything heard, so an event heard before this
					// call also satisfies it.
					for (String event : heard)
						if (event.contains(what))
							return true;
					return false;
				}
			});
		}

		/** Sets the booking's status as the cab's screens do: 1 accepted, 2 declined, 4 on route, 16 arrived. */
		void answer(String booking, String status) throws Exception {
			// Writes the answer as person 1's booking, with the cab's business and driver ids.
			sp("st_DriverBookingIns", "{\"BusinessId\":\"" + ids[0] + "\",\"DriverId\":\"" + ids[1] + "\",\"PersonId\":\"1\",\"BookingId\":\"" + booking
					+ "\",\"Status\":\"" + status + "\"}");
		}
	}
}
