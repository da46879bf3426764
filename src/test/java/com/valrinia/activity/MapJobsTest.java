/*
 * Drives the map screen with server rows seeded through stored procedures. It checks which pins
 * appear, that the refresh timer picks up a new location, that address search and locate-me move
 * the camera, and that each pin's info window starts its screen. Geocoding is answered by the
 * GazetteerGeocoder shadow named in the config. Every helper reads the static
 * MapScreenActivity.GOOGLE_MAP, so the map must already be shown after login, and each polls with
 * Flow.waitFor because markers and camera moves arrive asynchronously. Pins are told apart by
 * title prefixes whose colon-separated fields are compared as text.
 */
package com.valrinia.activity;

import static com.valrinia.Flow.sp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.valrinia.AppTestRunner;
import com.valrinia.Flow;
import com.valrinia.GazetteerGeocoder;
import com.valrinia.R;
import com.valrinia.util.Constants;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

@RunWith(AppTestRunner.class)
@Config(shadows = GazetteerGeocoder.class)
public class MapJobsTest {

	@After
	public void leave() {
		Flow.leave();
	}

	@Test
	public void mapShowsThePinsOfTheServiceAndRefreshesThemOnItsTimer() throws Exception {
		sp("st_PersonIns", "{\"PersonId__O\":\"1\",\"DefaultMapRefreshRate\":\"2\"}");
		// Friend 3 is visible to Pat and has a location, which is what gives the friend pin.
		sp("st_FriendIns", "{\"PersonId\":\"1\",\"FriendId__O\":\"3\",\"VisibleToFriend\":\"1\"}");
		sp("st_LocationIns", "{\"PersonId\":\"3\",\"Latitude\":\"51.5090\",\"Longitude\":\"-0.1300\"}");
		// A point of interest with coordinates gives the passenger_place pin.
		sp("st_EntityPointOfInterestIns", "{\"PersonId\":\"1\",\"PointOfInterest\":\"Home\",\"PointOfInterestAddress\":\"Downing Street, London SW1A, UK\","
				+ "\"Latitude\":\"51.5034\",\"Longitude\":\"-0.1276\",\"EntityPointOfInterestId__O\":\"0\"}");
		Flow.login("pat@example.com", "1234");
		pin("passenger:0:0:1:");
		pin("driver_pin:2:2:");
		pin("friend:0:0:3:");
		pin("Advert_pin:10:0:0:0:201:");
		pin("passenger_place:");
		// Cab firm pins appear only at the wider zoom, so this must come before the cab_firm
		// check.
		zoomOut();
		pin("cab_firm:2:0:");
		// A cab comes into view; the map's timer (2 s for this run) brings its pin.
		sp("st_LocationIns", "{\"DriverId\":\"103\",\"BusinessId\":\"11\",\"Latitude\":\"51.5070\",\"Longitude\":\"-0.1270\"}");
		// Waits through at least one timer tick for driver 103 of business 11, which was not on
		// the map before.
		pin("driver_pin:11:103:");
		sp("st_PersonIns", "{\"PersonId__O\":\"1\",\"DefaultMapRefreshRate\":\"60\"}");
	}

	@Test
	public void searchAnAddressMovesTheMapAndLocateMeComesBack() throws Exception {
		final MapScreenActivity map = Flow.login("pat@example.com", "1234");
		final AutoCompleteTextView search = (AutoCompleteTextView) map.findViewById(R.id.search_map_address_bar);
		// The search bar first fills with the geocoded address of the map's centre.
		Flow.waitFor("the address of the map's centre", new Callable<Boolean>() {
			public Boolean call() {
				return search.getText().toString().equals("Trafalgar Square, London WC2N, UK");
			}
		});
		// Typing a prefix asks for suggestions; the wait accepts an adapter whose first item
		// mentions Strand.
		search.setText("Stra");
		Flow.waitFor("suggestions", new Callable<Boolean>() {
			public Boolean call() {
				return search.getAdapter() != null && search.getAdapter().getCount() > 0 && search.getAdapter().getItem(0).toString().contains("Strand");
			}
		});
		// The popup needs focus, and the selection below needs the popup shown, hence the wait
		// before choosing row 0.
		search.requestFocus();
		search.showDropDown();
		Flow.waitFor("the suggestions to show", new Callable<Boolean>() {
			public Boolean call() {
				return search.isPopupShowing();
			}
		});
		search.setListSelection(0);
		search.performCompletion();
		// Picking a suggestion centres the map on it and turns location tracking off, since the
		// user moved the map.
		camera(51.5111, -0.1197);
		assertFalse(Constants.TRACKING_ON);
		pin("cab_firm:2:0:");
		search.setText("Waterloo Station");
		// An address typed in full and confirmed with Done is geocoded and moves the map without a
		// suggestion.
		search.onEditorAction(EditorInfo.IME_ACTION_DONE);
		camera(51.5032, -0.1123);
		// Locate-me returns the camera to the device's position and turns tracking back on.
		map.findViewById(R.id.locate_me_icon).performClick();
		camera(51.5079, -0.1281);
		assertTrue(Constants.TRACKING_ON);
	}

	@Test
	public void eachPinOpensItsScreen() throws Exception {
		sp("st_FriendIns", "{\"PersonId\":\"1\",\"FriendId__O\":\"3\",\"VisibleToFriend\":\"1\"}");
		sp("st_LocationIns", "{\"PersonId\":\"3\",\"Latitude\":\"51.5090\",\"Longitude\":\"-0.1300\"}");
		// A booking gives the passenger_booking_pin opened last.
		sp("st_BookingIns", "{\"PersonId\":\"1\",\"StartAddress\":\"Trafalgar Square\",\"StartLatitude\":\"51.5080\",\"StartLongitude\":\"-0.1285\","
				+ "\"EndAddress\":\"Strand\",\"EndLatitude\":\"51.5111\",\"EndLongitude\":\"-0.1197\",\"BookingId__O\":\"0\"}");
		Flow.login("pat@example.com", "1234");
		zoomOut();
		opens("cab_firm:2:0:", CabFirmActivity.class);
		// "passenger:" matches Pat's own pin, whose title is passenger:0:0:1:, and opens his
		// profile.
		opens("passenger:", PassengerEditProfileActivity.class);
		opens("driver_pin:2:2:", CabFirmActivity.class);
		opens("friend:0:0:3:", FriendDetailActivity.class);
		opens("Advert_pin:10:0:0:0:201:", AdvertActivity.class);
		opens("passenger_place:201:", PlaceBookActivity.class);
		opens("passenger_booking_pin:", BookingStatusActivity.class);
	}

	/** Taps the pin and its info window, as a user does, and checks the screen the app starts. */
	static void opens(String title, Class<? extends Activity> screen) {
		Marker marker = pin(title);
		// The screen starts from the info-window click; the marker click only selects the pin, as
		// a user's first tap would.
		MapScreenActivity.GOOGLE_MAP.clickMarker(marker);
		MapScreenActivity.GOOGLE_MAP.clickInfoWindow(marker);
		started(screen);
	}

	/** Waits until the app starts an activity of the given class and returns its intent. */
	static Intent started(final Class<? extends Activity> screen) {
		final Intent[] started = new Intent[1];
		Flow.waitFor(screen.getSimpleName() + " to start", new Callable<Boolean>() {
			public Boolean call() {
				// Each getNextStartedActivity call takes an intent off the queue, so starts of
				// other screens are dropped while waiting. Once a match is found it is kept.
				Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (intent != null && intent.getComponent().getClassName().equals(screen.getName()))
					started[0] = intent;
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Pinches the map out one zoom level, which brings the cab firms' pins into view. */
	static void zoomOut() {
		LatLng target = MapScreenActivity.GOOGLE_MAP.getCameraPosition().target;
		// Sets zoom level 14 outright while keeping the centre, so the result does not depend on
		// the current zoom.
		MapScreenActivity.GOOGLE_MAP.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(target.latitude, target.longitude), 14));
	}

	/** Waits until the map is centred on the place. */
	static void camera(final double latitude, final double longitude) {
		Flow.waitFor("the map at " + latitude + "," + longitude, new Callable<Boolean>() {
			public Boolean call() {
				LatLng at = MapScreenActivity.GOOGLE_MAP.getCameraPosition().target;
				// A tolerance of 1e-6 degrees, about 11 cm of latitude, allows for floating-point
				// rounding in the camera's position.
				return Math.abs(at.latitude - latitude) < 1e-6 && Math.abs(at.longitude - longitude) < 1e-6;
			}
		});
	}

	/** Waits for a map pin whose title starts so, and returns it. */
	static Marker pin(final String title) {
		final Marker[] found = new Marker[1];
		Flow.waitFor("a pin " + title, new Callable<Boolean>() {
			public Boolean call() {
				// The loop runs over all markers and keeps the last one whose title matches, not
				// the first.
				for (Marker marker : MapScreenActivity.GOOGLE_MAP.getMarkers())
					if (marker.getTitle() != null && marker.getTitle().startsWith(title))
						found[0] = marker;
				return found[0] != null;
			}
		});
		return found[0];
	}
}
