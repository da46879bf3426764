package com.valrinia.activity;

import static com.valrinia.activity.MapSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.maps.model.Marker;
import com.valrinia.AppTestRunner;
import com.valrinia.Flow;
import com.valrinia.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class PlacesJobsTest {

	@Test
	public void doubleTapAddsAPlaceThatTheCompassShowsAndHides() throws Exception {
		final MapScreenActivity map = Flow.login("pat@example.com", "1234");
		View wrapper = (View) map.findViewById(R.id.map).getParent();
		for (int tap = 0; tap < 2; tap++) {
			long now = SystemClock.uptimeMillis();
			wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 150, 0));
			wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 150, 0));
		}
		Dialog popup = ShadowDialog.getLatestDialog();
		popup.findViewById(R.id.button1_popup).performClick();
		assertTrue("an empty name keeps the dialog", popup.isShowing());
		((EditText) popup.findViewById(R.id.editText_place_name)).setText("Gym");
		popup.findViewById(R.id.button1_popup).performClick();
		// places show from the login on: the new one joins them, the compass hides and shows them again
		waitForPlace("Gym:");
		assertTrue(place("Gym:").getTitle().startsWith("passenger_place:"));
		touch(map.findViewById(R.id.map_book_now), 0.5f, 0.5f);
		map.statusPlacesLayout.performClick();
		assertNull(place("Gym:"));
		touch(map.findViewById(R.id.map_book_now), 0.5f, 0.5f);
		map.statusPlacesLayout.performClick();
		waitForPlace("Gym:");
	}

	static void waitForPlace(final String snippet) {
		Flow.waitFor(snippet + " on the map", new Callable<Boolean>() {
			public Boolean call() {
				return place(snippet) != null;
			}
		});
	}

	/** The marker whose snippet starts with the text, or null. */
	static Marker place(String snippet) {
		for (Marker marker : MapScreenActivity.GOOGLE_MAP.getMarkers())
			if (marker.getSnippet() != null && marker.getSnippet().startsWith(snippet))
				return marker;
		return null;
	}
}
