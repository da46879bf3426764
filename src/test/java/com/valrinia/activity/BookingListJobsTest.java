/*
 * End-to-end Robolectric tests of a passenger's booking list. Each test seeds bookings for Pat
 * through Flow.sp with book(), logs in through Flow, opens a bookings list and drives it by touch
 * and clicks. The helpers chain together: book() returns the id that top() later waits to see
 * first in a ListView, bookings() reaches the map's own list through the sliding menu, and pick()
 * sets a date field through its picker dialog. Results are checked through toasts, the activity
 * started next, static Constants fields and follow-up Flow.sp queries, and Flow.leave() runs after
 * each test.
 */
package com.valrinia.activity;

import static com.valrinia.activity.BookingJobsTest.shows;
import static com.valrinia.activity.BookingJobsTest.swipeLeft;
import static com.valrinia.activity.BookingJobsTest.tap;
import static com.valrinia.activity.BookingJobsTest.text;
import static com.valrinia.Flow.sp;
import static com.valrinia.activity.MapJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valrinia.AppTestRunner;
import com.valrinia.Flow;
import com.valrinia.GazetteerGeocoder;
import com.valrinia.R;
import com.valrinia.model.BookingModel;
import com.valrinia.util.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(AppTestRunner.class)
@Config(shadows = GazetteerGeocoder.class)
public class BookingListJobsTest {

	/**
	 * Runs after each test, a failed one included, so Flow.leave() is never skipped.
	 */
	@After
	public void leave() {
		Flow.leave();
	}


	@Test
	public void listMyBookingsByDateRangeAndOpenOne() throws Exception {
		// Two bookings for Pat, one dated today and one five days back, so that widening the From
		// date below changes which booking heads the list.
		String today = book(0, "0"), old = book(-5, "0");
		MapScreenActivity map = Flow.login("pat@example.com", "1234");
		View bar = map.findViewById(R.id.map_book_now);
		// A touch at x 10 and 90% of the bar's height, near its lower left, is where this test
		// expects the bookings entry; a DOWN and an UP at one point make the tap.
		float y = bar.getHeight() * 0.9f;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
		MyBookingsActivity bookings = Flow.next(map, MyBookingsActivity.class);
		top(bookings, R.id.list, today);
		// Picking tomorrow as the From date, which is later than To, brings a toast; the search
		// tapped next then finds From empty.
		pick(bookings, R.id.from_edittext, 1);
		assertTrue(ShadowToast.showedToast("From date cannot be greater than To date"));
		tap(bookings.findViewById(R.id.searchbtn));
		assertTrue(ShadowToast.showedToast("From date is empty"));
		// Six days back puts From one day before the old booking, so after the search the list is
		// expected to lead with the five-day-old booking.
		pick(bookings, R.id.from_edittext, -6);
		tap(bookings.findViewById(R.id.searchbtn));
		ListView list = top(bookings, R.id.list, old);
		// Opening the row starts the map screen with the booking's destination: 51.5117 is the
		// EndLatitude that book() stores, and the opened booking's id is left in
		// Constants.RESPONSE_BOOK_NOW.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("51.5117", started(MapScreenActivity.class).getStringExtra("endLatitude"));
		assertEquals(old, Constants.RESPONSE_BOOK_NOW);
	}

	@Test
	public void aBookingOpensTheScreenItsStateCallsFor() throws Exception {
		// Three bookings made in order; the last is marked cancelled by the next call and
		// bookings() waits for it on top, so rows 0, 1 and 2 hold the cancelled, the quote
		// (QuoteOnly 1) and the open booking.
		String open = book(0, "0"), quote = book(0, "1"), cancelled = book(0, "0");
		// Sending st_BookingIns again with BookingId__O set to an existing id and BookingCancelled
		// 1 is how this test marks that booking cancelled.
		sp("st_BookingIns", "{\"BookingId__O\":\"" + cancelled + "\",\"BookingCancelled\":\"1\"}");
		ListView list = bookings(cancelled);
		// Each state opens its own screen and leaves the booking id in a Constants field:
		// cancelled goes to the status screen, a quote to QuoteNowActivity with RESPONSE_QUOTE, an
		// open booking to the map.
		list.performItemClick(null, 0, 0);
		started(BookingStatusActivity.class);
		assertEquals(cancelled, Constants.RESPONSE_BOOK_NOW);
		list.performItemClick(null, 1, 1);
		started(QuoteNowActivity.class);
		assertEquals(quote, Constants.RESPONSE_QUOTE);
		list.performItemClick(null, 2, 2);
		started(MapScreenActivity.class);
		assertEquals(open, Constants.RESPONSE_BOOK_NOW);
	}

	@Test
	public void cancelOrAdvanceABookingFromItsRow() throws Exception {
		// The cab answers the first booking with state 1, so the list holds the newer open booking
		// at row 0 and the accepted one at row 1.
		String accepted = book(0, "0"), open = book(0, "0");
		new BookingJobsTest.Cab("2_2_0_0_0").answer(accepted, "1");
		ListView list = bookings(open);
		// Swiping row 0 left shows its action button; for an open booking it reads Cancel, and its
		// effect is checked by querying st_BookingSel for BookingCancelled true.
		View row = swipeLeft(list, 0, R.id.delete_favorite);
		assertEquals("Cancel", ((TextView) row.findViewById(R.id.delete_favorite)).getText().toString());
		tap(row.findViewById(R.id.delete_favorite));
		assertTrue(ShadowToast.showedToast("Booking cancelled successfully"));
		assertTrue(sp("st_BookingSel", "{\"BookingId\":\"" + open + "\"}").contains("\"BookingCancelled\":\"true\""));
		// The accepted booking's action reads Picked Up instead, and tapping it moves the booking
		// to EntityStatus 9.
		row = swipeLeft(list, 1, R.id.delete_favorite);
		assertEquals("Picked Up", ((TextView) row.findViewById(R.id.delete_favorite)).getText().toString());
		tap(row.findViewById(R.id.delete_favorite));
		assertTrue(ShadowToast.showedToast("Booking updated successfully."));
		assertTrue(sp("st_BookingSel", "{\"BookingId\":\"" + accepted + "\"}").contains("\"EntityStatus\":\"9\""));
	}

	@Test
	public void followABookingFromTheListToTheEndOfTheRide() throws Exception {
		// Dan's cab answers with state 1, then 4, then 16; the status screen Pat has open must
		// follow with Accepted, On Route and Arrived without being reopened.
		String booking = book(0, "0");
		BookingJobsTest.Cab dan = new BookingJobsTest.Cab("2_2_0_0_0");
		dan.answer(booking, "1");
		ListView list = bookings(booking);
		list.performItemClick(null, 0, 0);
		BookingStatusActivity status = Flow.next((Activity) list.getContext(), BookingStatusActivity.class);
		shows(status, R.id.booking_status_status, "Accepted");
		assertEquals("Dan's Cabs", text(status, R.id.booking_status_firm));
		dan.answer(booking, "4");
		shows(status, R.id.booking_status_status, "On Route");
		dan.answer(booking, "16");
		shows(status, R.id.booking_status_status, "Arrived");
		// Feedback shows once the booking is Arrived; the cost put in the field here, 6.50, is
		// what Dan's connection must receive after saving.
		assertEquals(View.VISIBLE, status.findViewById(R.id.booking_status_feedback).getVisibility());
		text(status, R.id.booking_status_passenger_cost, "6.50");
		((RatingBar) status.findViewById(R.id.booking_status_rating)).setRating(4);
		tap(status.findViewById(R.id.booking_status_save));
		assertTrue(ShadowToast.showedToast("Thank you for your feedback."));
		dan.await("\"PassengerCost\":\"6.50\"");
	}

	/** Logs in and opens the bookings from the sliding menu; waits for the given booking on top. */
	static ListView bookings(String newest) {
		// The list sits on the map screen itself, opened from the sliding menu, so top() is given
		// the map activity.
		MapScreenActivity map = Flow.login("pat@example.com", "1234");
		map.findViewById(R.id.toolbar_menu).performClick();
		map.findViewById(R.id.menu_booking_layout).performClick();
		return top(map, R.id.booking_list, newest);
	}

	/** Books a ride for Pat from Trafalgar Square to Covent Garden, the given number of days from now; returns its id. */
	static String book(int days, String quoteOnly) throws Exception {
		// Example: days -5 makes RequiredDateTime five days before now, written as day, English
		// month abbreviation, year and 24-hour time.
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DATE, days);
		// QuoteOnly 1 marks the booking as a quote and BookingId__O 0 asks for a new one; whatever
		// Flow.sp returns is used as its id.
		return sp("st_BookingIns", "{\"PersonId\":\"1\",\"StartAddress\":\"Trafalgar Square\",\"StartLatitude\":\"51.5080\",\"StartLongitude\":\"-0.1281\","
				+ "\"EndAddress\":\"Covent Garden\",\"EndLatitude\":\"51.5117\",\"EndLongitude\":\"-0.1240\",\"CarRequired\":\"1\",\"QuoteOnly\":\"" + quoteOnly
				+ "\",\"RequiredDateTime\":\"" + new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH).format(at.getTime()) + "\",\"BookingId__O\":\"0\"}");
	}

	/** Picks the date the given number of days from today in the field's date picker, and saves it. */
	static void pick(Activity screen, int field, int days) {
		// Clicking the field opens its date dialog, which is then taken as the latest dialog
		// shown.
		screen.findViewById(field).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// Calendar months are zero-based, as DatePicker.updateDate expects, so the fields pass
		// straight through; days 1 gives tomorrow, -6 six days ago.
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DATE, days);
		((DatePicker) picker.findViewById(R.id.datePicker1)).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DATE));
		picker.findViewById(R.id.button_save).performClick();
	}

	/** Waits until the screen's list shows the booking on top (the newest in the date range comes first). */
	static ListView top(final Activity screen, final int id, final String booking) {
		// The condition looks the list up again on each poll because the screen may not have laid
		// it out or filled its adapter yet; item 0 must be a BookingModel.
		Flow.waitFor("booking " + booking + " on top", new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) screen.findViewById(id);
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0
						&& ((BookingModel) list.getAdapter().getItem(0)).getBookingId().equals(booking);
			}
		});
		// Looked up again, since the ListView found inside the condition is not kept.
		return (ListView) screen.findViewById(id);
	}
}
