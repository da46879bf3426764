/*
 * Books cabs through the full forms rather than the map's quick overlay: the Book Now form, the
 * destination picker, a cab firm's page, a saved place's page and an advert venue. The overlay's
 * address checks are tested here too. Tests reach each screen through Flow.login or form(), type
 * with BookingJobsTest.text, and press booking buttons with clickUntil, because each click takes
 * one validation step. A BookingJobsTest.Cab created before booking waits on that cab's channel
 * for the booking event. The coordinates asserted come from the gazetteer behind
 * GazetteerGeocoder.
 */
package com.valrinia.activity;

import static com.valrinia.activity.BookingJobsTest.shows;
import static com.valrinia.activity.BookingJobsTest.tap;
import static com.valrinia.activity.BookingJobsTest.text;
import static com.valrinia.Flow.sp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.valrinia.AppTestRunner;
import com.valrinia.Flow;
import com.valrinia.GazetteerGeocoder;
import com.valrinia.R;
import com.valrinia.util.Constants;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Installs GazetteerGeocoder, so every typed address resolves to a gazetteer entry.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = GazetteerGeocoder.class)
public class BookingFormJobsTest {

	@After
	public void leave() {
		Flow.leave();
	}


	@Test
	public void quoteAndBookWithTheFullForm() throws Exception {
		// The cab is created before booking, and its constructor waits until it has joined its
		// channel, so the booking event cannot arrive before it listens.
		BookingJobsTest.Cab dan = new BookingJobsTest.Cab("2_2_0_0_0");
		BookNowActivity form = form();
		text(form, R.id.sourceAddress_etext, "Trafalgar Square");
		text(form, R.id.destnAddress_etext, "Waterloo Station");
		// Quotes first, then books from the same form; the end latitude checked next is the
		// gazetteer's value for the destination.
		clickUntil(form.findViewById(R.id.quote_me_imgvw), QuoteNowActivity.class);
		Intent booked = clickUntil(form.findViewById(R.id.book_now_imgvw), MapScreenActivity.class);
		assertEquals("51.5032", booked.getStringExtra("endLatitude"));
		// The awaited event data must carry this "from" value built around the booking id the app
		// keeps in Constants.RESPONSE_BOOK_NOW.
		dan.await("\"from\":\"2_2_1_" + Constants.RESPONSE_BOOK_NOW + "_0\"");
	}

	@Test
	public void pickTheDestinationOnAMap() throws Exception {
		BookNowActivity form = form();
		form.findViewById(R.id.destnAddress_imgvw).performClick();
		AddressPickActivity pick = Flow.next(form, AddressPickActivity.class);
		TextView address = (TextView) pick.findViewById(R.id.address_txtvw);
		address.requestFocus();
		address.setText("Waterloo Station");
		// The Done action triggers the lookup that replaces the typed text with the gazetteer's
		// full line.
		address.onEditorAction(EditorInfo.IME_ACTION_DONE);
		shows(pick, R.id.address_txtvw, "Waterloo Station, London SE1, UK");
		shows(pick, R.id.set_imgvw, "SET");
		pick.findViewById(R.id.set_imgvw).performClick();
		assertTrue(pick.isFinishing());
		// Pauses and resumes the form by hand, since the test expects the picked address to show
		// in the form only after it resumes.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(form);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(form);
		assertEquals("Waterloo Station, London SE1, UK", text(form, R.id.destnAddress_etext));
	}

	@Test
	public void bookNowFromACabFirm() throws Exception {
		BookingJobsTest.Cab dan = new BookingJobsTest.Cab("2_2_0_0_0");
		MapScreenActivity map = Flow.login("pat@example.com", "1234");
		// Clicking the marker and then its info window is how the firm's page opens from the map.
		Marker pin = MapJobsTest.pin("driver_pin:2:2:");
		MapScreenActivity.GOOGLE_MAP.clickMarker(pin);
		MapScreenActivity.GOOGLE_MAP.clickInfoWindow(pin);
		CabFirmActivity firm = Flow.next(map, CabFirmActivity.class);
		text(firm, R.id.sourceAddress_etext, "Trafalgar Square");
		text(firm, R.id.destnAddress_etext, "Strand");
		firm.findViewById(R.id.four_passenger_car_icon).performClick();
		clickUntil(firm.findViewById(R.id.cab_book_now), MapScreenActivity.class);
		dan.await("\"from\":\"2_2_1_" + Constants.RESPONSE_BOOK_NOW + "_0\"");
	}

	@Test
	public void bookToASavedPlaceAndFromAnAdvertsVenue() throws Exception {
		// Inserts a saved place named Home for person 1 before login, so the map shows its pin.
		sp("st_EntityPointOfInterestIns", "{\"PersonId\":\"1\",\"PointOfInterest\":\"Home\",\"PointOfInterestAddress\":\"Downing Street, London SW1A, UK\","
				+ "\"Latitude\":\"51.5034\",\"Longitude\":\"-0.1276\",\"EntityPointOfInterestId__O\":\"0\"}");
		MapScreenActivity map = Flow.login("pat@example.com", "1234");
		Marker home = MapJobsTest.pin("passenger_place:");
		// Starts from any saved-place pin, then prefers the one whose snippet starts with "Home:"
		// in case several are shown.
		for (Marker marker : MapScreenActivity.GOOGLE_MAP.getMarkers())
			if (marker.getSnippet().startsWith("Home:"))
				home = marker;
		MapScreenActivity.GOOGLE_MAP.clickMarker(home);
		MapScreenActivity.GOOGLE_MAP.clickInfoWindow(home);
		PlaceBookActivity place = Flow.next(map, PlaceBookActivity.class);
		text(place, R.id.sourceAddress_etext_bookto, "Trafalgar Square");
		Intent booked = clickUntil(place.findViewById(R.id.place_from_book), MapScreenActivity.class);
		// The booked end latitude equals the saved place's latitude.
		assertEquals("51.5034", booked.getStringExtra("endLatitude"));
		Marker advert = MapJobsTest.pin("Advert_pin:10:0:0:0:201:");
		MapScreenActivity.GOOGLE_MAP.clickMarker(advert);
		MapScreenActivity.GOOGLE_MAP.clickInfoWindow(advert);
		AdvertActivity venue = Flow.next(map, AdvertActivity.class);
		venue.findViewById(R.id.advert_cab_book_from).performClick();
		text(venue, R.id.advert_destination_from, "Strand");
		booked = clickUntil(venue.findViewById(R.id.advert_book_from), MapScreenActivity.class);
		// When booking from the venue, the start is the venue's position and the end is the typed
		// destination's.
		assertEquals("51.5117", booked.getStringExtra("startLatitude"));
		assertEquals("51.5111", booked.getStringExtra("endLatitude"));
	}

	@Test
	public void theMapsBookingChecksItsAddresses() throws Exception {
		MapScreenActivity map = BookingJobsTest.overlay();
		View book = map.findViewById(R.id.book_button);
		// An empty From field makes the Book button show a toast.
		text(map, R.id.book_source_address, "");
		tap(book);
		assertTrue(ShadowToast.showedToast("Please fill From address."));
		// An address missing from the gazetteer is rejected with a toast as soon as the focus
		// moves to another field.
		text(map, R.id.book_dest_address, "Nowhere Lane");
		text(map, R.id.book_source_address, "Trafalgar Square");
		assertTrue(ShadowToast.showedToast("Address not validated."));
		text(map, R.id.book_dest_address, "Trafalgar Square");
		// Each booking press takes two taps: the same From and To only raise their alert after the
		// second.
		tap(book);
		tap(book);
		assertEquals("From and To Address Could not be same.", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		text(map, R.id.book_source_address, "Downing Street");
		text(map, R.id.book_dest_address, "Borough High Street");
		tap(book);
		tap(book);
		Intent booked = Flow.next(map, MapScreenActivity.class).getIntent();
		// Asserts that the booking's start and end latitudes are equal for these two addresses.
		assertEquals(booked.getStringExtra("startLatitude"), booked.getStringExtra("endLatitude"));
	}

	/** Logs in, opens the bookings from the sliding menu and its "+", the Book Now form. */
	static BookNowActivity form() {
		MapScreenActivity map = Flow.login("pat@example.com", "1234");
		map.findViewById(R.id.toolbar_menu).performClick();
		map.findViewById(R.id.menu_booking_layout).performClick();
		map.findViewById(R.id.toolbar_search).performClick();
		return Flow.next(map, BookNowActivity.class);
	}

	/** Clicks the view until the screen starts an activity of the given class (each click takes one validation step); returns its intent. */
	static Intent clickUntil(View view, final Class<? extends Activity> screen) {
		// Gives up after four clicks. Each started intent is drained, and intents for other
		// screens are dropped.
		for (int i = 0; i < 4; i++) {
			Dialog before = ShadowDialog.getLatestDialog();
			view.performClick();
			// Waits for any progress dialog opened by this click to close before looking for
			// started activities.
			BookingJobsTest.settle(before);
			Intent intent;
			while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				if (intent.getComponent().getClassName().equals(screen.getName()))
					return intent;
		}
		throw new AssertionError(screen.getSimpleName() + " not started");
	}
}
