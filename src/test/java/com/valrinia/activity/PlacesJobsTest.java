/*
 * Drives the places features end to end through the UI under Robolectric: adding a place by
 * double-tapping the map, hiding and showing places from the compass, and listing, searching,
 * giving a photo to and removing places. Each test logs in with Flow, acts on views or on the
 * map's markers, and then waits with Flow.waitFor for results that arrive later. The helpers below
 * find markers by snippet prefix, and an added place's snippet is its name, a colon, its address
 * and a trailing colon.
 */
package com.valrinia.activity;

import static com.valrinia.activity.MapSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.Marker;
import com.valrinia.AppTestRunner;
import com.valrinia.Flow;
import com.valrinia.R;
import com.valrinia.model.PlaceFromModel;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
@Config(shadows = MapSteps.DeviceGeocoder.class)
public class PlacesJobsTest {

	@Test
	public void doubleTapAddsAPlaceThatTheCompassShowsAndHides() throws Exception {
		final MapScreenActivity map = Flow.login("pat@example.com", "1234");
		// Set before the taps, so the geocoder shadow named in @Config hands this address to the
		// new place. It comes back as the middle part of the snippet awaited below.
		MapSteps.DeviceGeocoder.address = "Strand, London WC2R, UK";
		// cancelled, the dialog takes its marker away
		Dialog popup = doubleTap(map);
		// While the dialog is open, the tapped point already has an Add_Place marker. button2
		// cancels, and cancelling must take that marker off the map.
		assertNotNull(place("Add_Place"));
		popup.findViewById(R.id.button2_popup).performClick();
		assertNull(place("Add_Place"));
		popup = doubleTap(map);
		popup.findViewById(R.id.button1_popup).performClick();
		assertTrue("an empty name keeps the dialog", popup.isShowing());
		((EditText) popup.findViewById(R.id.editText_place_name)).setText("Gym");
		popup.findViewById(R.id.button1_popup).performClick();
		// places show from the login on: the new one joins them, the compass hides and shows them again
		waitForPlace("Gym:Strand, London WC2R, UK:");
		assertTrue(place("Gym:").getTitle().startsWith("passenger_place:"));
		// A touch at the centre (0.5, 0.5) of map_book_now opens the compass, while SafetyJobsTest
		// touches the same view at (0.8, 0.8) to reach the emergency screen. The first press of
		// statusPlacesLayout hides Gym and the second brings it back.
		touch(map.findViewById(R.id.map_book_now), 0.5f, 0.5f);
		map.statusPlacesLayout.performClick();
		assertNull(place("Gym:"));
		touch(map.findViewById(R.id.map_book_now), 0.5f, 0.5f);
		map.statusPlacesLayout.performClick();
		waitForPlace("Gym:");
	}

	@Test
	public void placesAreListedSearchedGivenAPhotoAndRemoved() throws Exception {
		// Both places are stored directly for PersonId 1. Each returned string is the new id,
		// which is compared later with getEntityPointOfInterestId.
		String office = Flow.call("st_EntityPointOfInterestIns", "PersonId", "1", "PointOfInterest", "Office",
				"PointOfInterestAddress", "Strand, London", "Latitude", "51.5111", "Longitude", "-0.1197");
		String cafe = Flow.call("st_EntityPointOfInterestIns", "PersonId", "1", "PointOfInterest", "Cafe Nero",
				"PointOfInterestAddress", "Soho, London", "Latitude", "51.5136", "Longitude", "-0.1365");
		MapScreenActivity map = Flow.login("pat@example.com", "1234");
		map.findViewById(R.id.toolbar_menu).performClick();
		map.findViewById(R.id.menu_place_layout).performClick();
		// Counts places as occurrences of the id key in the response. Split gives one more piece
		// than there are matches, so two keys give three pieces and a count of 2.
		final int all = Flow.call("st_EntityPointOfInterestSea", "PersonId", "1").split("EntityPointOfInterestId").length - 1;
		final ListView list = MapSteps.listed(map, R.id.place_list, all);
		EditText search = (EditText) map.findViewById(R.id.search_place);
		// The upper-case CAF still leaves only Cafe Nero, and the lower-case cafe later finds it
		// too, so the search ignores case.
		search.setText("CAF");
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		PlaceBookActivity place = Flow.next(map, PlaceBookActivity.class);
		// a photo from the gallery is set; one from the camera over 4 MB is refused
		MapSteps.mediaProvider();
		place.findViewById(R.id.plus_icon).performClick();
		// The positive button of the photo-source dialog takes the gallery path; later the
		// negative one takes the camera path.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MapSteps.pickPhoto(place, MapSteps.jpeg(40, 30));
		MapSteps.waitForToast("Place has been updated successfully");
		// Reads the cafe back from the server, so the stored image is checked and not only the
		// toast.
		assertTrue(Flow.call("st_EntityPointOfInterestSel", "EntityPointOfInterestId", cafe).contains("\"PointOfInterestImage\":\"/9j/"));
		place.findViewById(R.id.plus_icon).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// 4 * 1024 * 1024 + 1 is 4194305 bytes, one past 4 MB. The refusal shows as an alert
		// dialog rather than a toast.
		MapSteps.takePhoto(place, new byte[4 * 1024 * 1024 + 1]);
		assertEquals("Image size must be less than 2MB.", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// back on the list: swipe the office left and delete it, then remove the cafe from its own screen
		place.findViewById(R.id.back_new).performClick();
		// Clearing the search brings back every place, so the office's row can be found.
		search.setText("");
		MapSteps.listed(map, R.id.place_list, all);
		int row = 0;
		// Walks the adapter's PlaceFromModel items until the office's id matches, which gives the
		// row to swipe.
		while (!((PlaceFromModel) list.getAdapter().getItem(row)).getEntityPointOfInterestId().equals(office))
			row++;
		MapSteps.swipeLeft(list, row);
		// row changes in the loop, so the anonymous Callable needs the final copy swiped. count is
		// the size before the delete.
		final int count = list.getAdapter().getCount(), swiped = row;
		// The button is clicked only once it is shown, after the swipe has revealed it.
		Flow.waitFor("the delete button", new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildAt(swiped).findViewById(R.id.delete_place).isShown();
			}
		});
		list.getChildAt(swiped).findViewById(R.id.delete_place).performClick();
		MapSteps.waitForToast("Office removed from your place list.");
		// Exactly one row fewer shows that only the office went.
		assertEquals(count - 1, list.getAdapter().getCount());
		search.setText("cafe");
		list.performItemClick(null, 0, 0);
		PlaceBookActivity cafePage = Flow.next(map, PlaceBookActivity.class);
		cafePage.findViewById(R.id.cabRemove).performClick();
		MapSteps.waitForToast("Place has been removed successfully");
		// Removing from the place's own screen also closes it, and the server search no longer
		// returns the name.
		assertTrue(cafePage.isFinishing());
		assertFalse(Flow.call("st_EntityPointOfInterestSea", "PersonId", "1").contains("Cafe Nero"));
	}

	/** Taps the map twice in quick succession and returns the dialog that opens. */
	static Dialog doubleTap(MapScreenActivity map) {
		// The events go to the parent of the map view, not to the map view itself.
		View wrapper = (View) map.findViewById(R.id.map).getParent();
		// Sends two down/up pairs at (100, 150), each stamped with the current uptime and meta
		// state 0, with no delay between taps.
		for (int tap = 0; tap < 2; tap++) {
			long now = SystemClock.uptimeMillis();
			wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 150, 0));
			wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 150, 0));
		}
		// Returns Robolectric's latest dialog. If the taps opened none, this is whatever dialog
		// was shown before, or null.
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Passes Flow.waitFor a label and a check that some marker's snippet starts with the text,
	 * using the same prefix rule as place.
	 */
	static void waitForPlace(final String snippet) {
		Flow.waitFor(snippet + " on the map", new Callable<Boolean>() {
			public Boolean call() {
				return place(snippet) != null;
			}
		});
	}

	/** The marker whose snippet starts with the text, or null. */
	static Marker place(String snippet) {
		// Takes the first match in the order of the map's marker list. Markers with no snippet are
		// skipped.
		for (Marker marker : MapScreenActivity.GOOGLE_MAP.getMarkers())
			if (marker.getSnippet() != null && marker.getSnippet().startsWith(snippet))
				return marker;
		return null;
	}
}
