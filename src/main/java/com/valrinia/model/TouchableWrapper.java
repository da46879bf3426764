package com.valrinia.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.valrinia.activity.MapScreenActivity;

public class TouchableWrapper extends FrameLayout {

	public static boolean mMapIsTouched = false;

	private long lastTouchTime = -1;

	/*
	 * Define Listeners for single and double click
	 */
	private DoubleClickCustomInterface dclick;
	private SingleClickCustomInterface sClick;

	public static LatLng latLongVariable = null;

	// define interfaces
	public interface DoubleClickCustomInterface {
		// event on click interface
		abstract void onUserInteraction(MotionEvent event);

	}

	public interface SingleClickCustomInterface {
		// event on click interface
		abstract void onSingleUserInteraction(MotionEvent event,
				LatLng markerPoint, LatLng touchedPoint);

	}

	Context con;

	public TouchableWrapper(Context context) {
		super(context);
		con = context;

		// The host context is expected to implement both listener interfaces
		try {
			dclick = (DoubleClickCustomInterface) context;
			sClick = (SingleClickCustomInterface) context;
		} catch (Exception e) {
			// listeners stay unset when the context doesn't implement them
		}
	}

	public TouchableWrapper(Context context, AttributeSet attrs) {
		this(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mMapIsTouched = true;

			// GET CENTER LATTITUTD AND LONGITUDE OF CAMERA POSITION

			latLongVariable = MapScreenActivity.GOOGLE_MAP.getCameraPosition().target;

			long thisTime = System.currentTimeMillis();
			// The first press never counts as a double because lastTouchTime starts at -1. With a
			// 300 ms timeout, a second press 250 ms after the first is a double tap.
			if (thisTime - lastTouchTime < ViewConfiguration
					.getDoubleTapTimeout()) {
				// Double event
				System.out.println("Double tap");
				dclick.onUserInteraction(event);
				// Reset so a third quick press starts a new pair instead of counting as another
				// double.
				lastTouchTime = -1;
			} else {
				// Too slow
				System.out.println("single tap");
				lastTouchTime = thisTime;
			}
			break;

		case MotionEvent.ACTION_UP:
			mMapIsTouched = false;
			System.out.println("single tap uppppppppppp");
			// Fires on every release, including after a double tap or a drag. It receives the
			// camera target now and the target saved at the press.
			sClick.onSingleUserInteraction(event,
					MapScreenActivity.GOOGLE_MAP.getCameraPosition().target,
					latLongVariable);
			break;

		}

		// Events always pass on, so the map still handles its own gestures.
		return super.dispatchTouchEvent(event);
	}

}
