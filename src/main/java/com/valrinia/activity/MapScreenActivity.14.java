package com.valrinia.activity;
import android.graphics.Point;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.valrinia.R;
import com.valrinia.model.TouchableWrapper;
import com.valrinia.util.Constants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/*
 * This activity shows map and different pins on the map
 */

public class MapScreenActivity extends FragmentActivity implements
		View.OnClickListener, GoogleMap.OnCameraChangeListener,GoogleApiClient.OnConnectionFailedListener,SensorEventListener, TouchableWrapper.DoubleClickCustomInterface, TouchableWrapper.SingleClickCustomInterface{

	public static GoogleMap GOOGLE_MAP;
	/**
	 * markerList is read by the same indices as shownMarkerList.
	 */
	public static ArrayList<Marker> markerList;
	public static ArrayList<HashMap<String, String>> shownMarkerList = null;
	Handler handler;
	Handler markerHandler;
	Timer markerTimer;
	ArrayList<String> markerUpdatedIds = null;

	// starts the bounce animation of the pin with the given id
	// (format: businessId_driverId_personId_bookingId)
	private void bouncePin(String pinId) {
		// pinId must contain at least four "_"-separated parts, or the array access throws. Each
		// part is trimmed and compared without regard to case.
		String[] arr = pinId.split("_");
		String business_id = arr[0].trim();
		String driverId = arr[1].trim();
		String personId = arr[2].trim();
		String bookingId = arr[3].trim();
		boolean markerFound = false;
		int position = 0;
		int count;
		// The first matching entry wins. position keeps 0 when nothing matches, but markerFound
		// stops it from being used.
		for (count = 0; count < shownMarkerList.size(); count++) {

			HashMap<String, String> hmPlace = shownMarkerList
					.get(count);

			String biddd = hmPlace
					.get("BusinessId");
			String diddd = hmPlace
					.get("DriverId");
			String bookingid = hmPlace
					.get("BookingId");
			String personid = hmPlace
					.get("PersonId");

			System.out.println("marker ids match    "+biddd+"  "+business_id+"  "+diddd+"     "+driverId+"    "+personid+"   "+personId+"   "+bookingid+"     "+bookingId);
			// Every entry checked here must have non-null BusinessId, DriverId, PersonId and
			// BookingId, because the map value is the receiver of equalsIgnoreCase.
			if (biddd.equalsIgnoreCase(business_id)
					&& diddd.equalsIgnoreCase(driverId)
					&& personid
							.equalsIgnoreCase(personId)
					&& bookingid
							.equalsIgnoreCase(bookingId)) {
				position = count;
				markerFound = true;
				break;
			}
		}

		System.out.println("marker found  "+markerFound+"  "+position+"   "+pinId+"   "+Constants.lastBouncingMarker+"   "+Constants.lastBouncingId);

		if (markerFound) {
			// Cancelling the old timer first keeps only one pin bouncing. purge drops the
			// cancelled task from the timer's queue.
			if (markerTimer != null) {
				markerTimer.cancel();
				markerTimer.purge();
			}

			// for last bouncing marker
			if (Constants.lastBouncingMarker != null) {
				String[] arr1 = Constants.lastBouncingId.split("_");

				String business_id1 = arr1[0].trim();
				String driverId1 = arr1[1].trim();
				String personId1 = arr1[2].trim();
				String bookingId1 = arr1[3].trim();

				for (count = 0; count < shownMarkerList.size(); count++) {

					HashMap<String, String> hmPlace1 = shownMarkerList
							.get(count);

					String biddd = hmPlace1
							.get("BusinessId");
					String diddd = hmPlace1
							.get("DriverId");
					String bookingid = hmPlace1
							.get("BookingId");
					String personid = hmPlace1
							.get("PersonId");

					System.out.println("marker ids match    "+biddd+"  "+business_id+"  "+diddd+"     "+driverId+"    "+personid+"   "+personId+"   "+bookingid+"     "+bookingId);
					if (biddd.equalsIgnoreCase(business_id1)
							&& diddd.equalsIgnoreCase(driverId1)
							&& personid
									.equalsIgnoreCase(personId1)
							&& bookingid
									.equalsIgnoreCase(bookingId1)) {

						// This relies on markerList being index-aligned with shownMarkerList:
						// entry count of one must describe the marker at count of the other.
						Marker marker = markerList.get(count);
						marker.remove();
						break;
					}

				}

				// The previous pin is redrawn with its normal icon only when its id is not in
				// markerUpdatedIds. That list must be non-null whenever a previous bouncing marker
				// exists.
				if(!markerUpdatedIds.contains(Constants.lastBouncingId)){

					setBounceMarkerAfter(Constants.lastBouncingId);

					System.out.println("setttinggggggg");

				}
			}

			Marker marker = markerList.get(position);
			// lastBouncingMarker and lastBouncingId are always set together, so the split of
			// lastBouncingId above can find the entry for lastBouncingMarker.
			Constants.lastBouncingMarker = marker;
			System.out.println(" settting  g g  gpin    "+Constants.lastBouncingMarker+"   "+marker);
			Constants.lastBouncingId = pinId;

			markerHandler = new Handler();
			markerTimer = new Timer();
			TimerTask doAsynchronousTask = new TimerTask() {
				@Override
				public void run() {
					// TimerTask.run executes on the Timer's background thread, so each tick posts
					// to markerHandler, which belongs to the thread that called bouncePin; the
					// marker and projection are then only touched on that thread.
					MapScreenActivity.this.markerHandler.post(new Runnable() {
						@Override
						public void run() {
							Handler handler = new Handler();
							// startTime is taken again on every timer tick, so each tick restarts
							// the drop from the top.
							long startTime = SystemClock.uptimeMillis();
							Projection proj = MapScreenActivity.GOOGLE_MAP.getProjection();
							LatLng markerLatLng = marker.getPosition();
							// marker drops from 100 px above its position
							Point startPoint = proj.toScreenLocation(markerLatLng);
							// Negative y moves up on screen. The offset is in pixels and is
							// converted back through the projection, so the drop height stays the
							// same at any zoom.
							startPoint.offset(0, -100);
							LatLng startLatLng = proj.fromScreenLocation(startPoint);
							Interpolator interpolator = new BounceInterpolator();
							handler.post(new Runnable() {
								@Override
								public void run() {
									long elapsed = SystemClock.uptimeMillis() - startTime;
									// Each drop lasts 2000 ms, the same as the timer period, so a
									// new drop starts about when the previous one settles. For
									// example, 1000 ms after startTime the interpolator gets 0.5.
									float t = interpolator.getInterpolation(elapsed / 2000.0F);
									// This is linear interpolation from startLatLng to the
									// marker's own position: t = 0 puts the marker 100 px above
									// its spot, and t = 0.5 puts it about 50 px above.
									double lng = t * markerLatLng.longitude + (1.0F - t) * startLatLng.longitude;
									double lat = t * markerLatLng.latitude + (1.0F - t) * startLatLng.latitude;
									marker.setPosition(new LatLng(lat, lng));
									if (t < 1.0) {
										// repeat till animation ends
										handler.postDelayed(this, 16L);
									}
								}
							});
						}
					});
				}
			};
			// bounce repeats every 2 seconds
			markerTimer.schedule(doAsynchronousTask, 0L, 2000L);
		} else {
			// An id with no matching entry is only stored in Constants.bounceId, and no animation
			// starts.
			Constants.bounceId = pinId;
			System.out.println("bounce set     "+Constants.bounceId+"   "+pinId);
		}
	}

	// adds again the pin with the given id, with its normal icon
	private void setBounceMarkerAfter(String pinId) {
		// Every entry is scanned, so each entry that matches pinId gets a new marker.
		for (int i = 0; i < shownMarkerList.size(); i++) {

			MarkerOptions markerOptions = new MarkerOptions();

			HashMap<String, String> hmPlace = shownMarkerList
					.get(i);

			double lat = Double.parseDouble(hmPlace
					.get("Latitude"));
			double lng = Double.parseDouble(hmPlace
					.get("Longitude"));
			String name = hmPlace.get("EntityTitle");
			// Latitude & Longitude
			LatLng latLng = new LatLng(lat, lng);
			String entity_type = hmPlace
					.get("EntityType");
			String reg_type = hmPlace.get("RegistrationType");
			String entity_status = hmPlace
					.get("EntityStatus");

			String favorite = hmPlace.get("Favourite");
			String friend = hmPlace.get("Friend");
			String biddd = hmPlace.get("BusinessId");
			String diddd = hmPlace.get("DriverId");
			String advertid = hmPlace.get("AdvertId");
			String bookingid = hmPlace.get("BookingId");
			String personid = hmPlace.get("PersonId");

			String rating_value = hmPlace.get("Rating");
			String reviews = hmPlace.get("CommentCount");
			String entity_picture = hmPlace
					.get("EntityPicture");
			String entity_Address = hmPlace
					.get("EntityAddress");
			String entity_type_start = hmPlace
					.get("EntityTimeStart");

			String[] arr = pinId.split("_");
			String business_id = arr[0].trim();
			String driverId = arr[1].trim();
			String personId = arr[2].trim();
			String bookingId = arr[3].trim();

			// Here the pin's ids are the receivers, so a null map value simply fails to match
			// instead of throwing.
			if (business_id.equalsIgnoreCase(biddd)&&driverId.equalsIgnoreCase(diddd)&&personId.equalsIgnoreCase(personid)&&bookingId.equalsIgnoreCase(bookingid))
			{
				System.out.println("pinnnnnnnn    "+pinId);

				Marker pin_marker;
				// While FAVORITE_MODEL is set, only favourites of entity type 1 or 2 are redrawn.
				// If RegistrationType is neither 2 nor 4, the marker keeps the default icon.
				if (Constants.FAVORITE_MODEL != null) {
					System.out.println("favorite");
					if (favorite.equalsIgnoreCase("1")
							&& (entity_type.equalsIgnoreCase("1") || entity_type.equalsIgnoreCase("2"))) {
						markerOptions.position(latLng);
						// The snippet and title are ":"-separated field lists, so a colon inside
						// any value shifts the later fields. Concatenating (Object) null writes
						// the text "null" as the seventh field.
						markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":"
								+ entity_picture + ":" + entity_type_start + ":" + (Object) null + ": : ");
						markerOptions.title("Favorite_Grid:" + biddd + ":" + diddd + ":" + personid + ":"
								+ bookingid + ":" + advertid + ":" + friend);
						if (reg_type.equalsIgnoreCase("2")) {
							markerOptions.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.favourite_silver));
						} else if (reg_type.equalsIgnoreCase("4")) {
							markerOptions.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.favourite_orange));
						}
						pin_marker = GOOGLE_MAP.addMarker(markerOptions);
						pin_marker.setDraggable(false);
					}
				} else if (friend.equalsIgnoreCase("1")) {
					markerOptions.position(latLng);
					markerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.friend));
					markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":"
							+ entity_picture + ":" + entity_type_start + ":" + (Object) null + ":" + entity_type
							+ ":" + entity_status);
					markerOptions.title("friend:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":"
							+ advertid + ":" + friend);
					pin_marker = GOOGLE_MAP.addMarker(markerOptions);
					pin_marker.setDraggable(false);
				} else if (entity_type.equalsIgnoreCase("1") && reg_type.equalsIgnoreCase("1")) {
					markerOptions.position(latLng);
					markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":"
							+ entity_picture + ":" + entity_type_start + ":" + (Object) null + ":" + entity_type
							+ ":" + entity_status);
					markerOptions.title("cab_firm:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":"
							+ advertid + ":" + friend);
					markerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.black_pin));
					pin_marker = GOOGLE_MAP.addMarker(markerOptions);
					pin_marker.setDraggable(false);
				} else if (entity_type.equalsIgnoreCase("1") && reg_type.equalsIgnoreCase("2")
						&& favorite.equalsIgnoreCase("0")) {
					// A silver pin is drawn only when RESPONSE_BOOK_NOW is "0"; otherwise this
					// entry gets no marker.
					if (Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")) {
						markerOptions.position(latLng);
						markerOptions.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.sillver_pin));
						markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":"
								+ entity_picture + ":" + entity_type_start + ":" + (Object) null + ":" + entity_type
								+ ":" + entity_status);
						markerOptions.title("cab_firm:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid
								+ ":" + advertid + ":" + friend);
						pin_marker = GOOGLE_MAP.addMarker(markerOptions);
						pin_marker.setDraggable(false);
					}
				} else if (entity_type.equalsIgnoreCase("1") && reg_type.equalsIgnoreCase("4")
						&& favorite.equalsIgnoreCase("0")) {
					System.out.println("cabbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb     " + latLng);
					markerOptions.position(latLng);
					markerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.orange_pin));
					markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":"
							+ entity_picture + ":" + entity_type_start + ":" + (Object) null + ":" + entity_type
							+ ":" + entity_status);
					markerOptions.title("cab_firm:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":"
							+ advertid + ":" + friend);
					pin_marker = GOOGLE_MAP.addMarker(markerOptions);
					pin_marker.setDraggable(false);
				} else if (entity_type.equalsIgnoreCase("8")
						&& Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
					markerOptions.position(latLng);
					markerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.person_booking_pin));
					markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":"
							+ entity_picture + ":" + entity_type_start + ":" + (Object) null + ":" + entity_type
							+ ":" + entity_status);
					markerOptions.title("passenger_booking_pin:" + biddd + ":" + diddd + ":" + personid + ":"
							+ bookingid + ":" + advertid + ":" + friend);
					pin_marker = GOOGLE_MAP.addMarker(markerOptions);
					pin_marker.setDraggable(false);
				} else if (entity_type.equalsIgnoreCase("16") && entity_status.equalsIgnoreCase("0")) {
					markerOptions.position(latLng);
					markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":"
							+ entity_picture + ":" + entity_type_start + ":" + (Object) null + ":" + entity_type
							+ ":" + entity_status);
					markerOptions.title("unknown_cab_pin:" + biddd + ":" + diddd + ":" + personid + ":"
							+ bookingid + ":" + advertid + ":" + friend);
					markerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.unknown_cab));
					pin_marker = GOOGLE_MAP.addMarker(markerOptions);
					pin_marker.setDraggable(false);
				} else if (entity_type.equalsIgnoreCase("16") && entity_status.equalsIgnoreCase("1")
						&& reg_type.equalsIgnoreCase("4")) {
					markerOptions.position(latLng);
					markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":"
							+ entity_picture + ":" + entity_type_start + ":" + (Object) null + ":" + entity_type
							+ ":" + entity_status);
					markerOptions.title("accepted_cab_pin:" + biddd + ":" + diddd + ":" + personid + ":"
							+ bookingid + ":" + advertid + ":" + friend);
					markerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.accepted_cab_gold));
					pin_marker = GOOGLE_MAP.addMarker(markerOptions);
					pin_marker.setDraggable(false);
				} else if (entity_type.equalsIgnoreCase("16") && entity_status.equalsIgnoreCase("1")
						&& !reg_type.equalsIgnoreCase("4")) {
					markerOptions.position(latLng);
					markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":"
							+ entity_picture + ":" + entity_type_start + ":" + (Object) null + ":" + entity_type
							+ ":" + entity_status);
					markerOptions.title("accepted_cab_pin:" + biddd + ":" + diddd + ":" + personid + ":"
							+ bookingid + ":" + advertid + ":" + friend);
					markerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.accepted_cab));
					pin_marker = GOOGLE_MAP.addMarker(markerOptions);
					pin_marker.setDraggable(false);
				} else if (entity_type.equalsIgnoreCase("16") && entity_status.equalsIgnoreCase("2")
						&& reg_type.equalsIgnoreCase("4")) {
					System.out.println("declined pin called");
					markerOptions.position(latLng);
					markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":"
							+ entity_picture + ":" + entity_type_start + ":" + (Object) null + ":" + entity_type
							+ ":" + entity_status);
					markerOptions.title("declined_cab_pin:" + biddd + ":" + diddd + ":" + personid + ":"
							+ bookingid + ":" + advertid + ":" + friend);
					markerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.declined_cab_gold));
					pin_marker = GOOGLE_MAP.addMarker(markerOptions);
					pin_marker.setDraggable(false);
				} else if (entity_type.equalsIgnoreCase("16") && entity_status.equalsIgnoreCase("2")
						&& !reg_type.equalsIgnoreCase("4")) {
					markerOptions.position(latLng);
					markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":"
							+ entity_picture + ":" + entity_type_start + ":" + (Object) null + ":" + entity_type
							+ ":" + entity_status);
					markerOptions.title("declined_cab_pin:" + biddd + ":" + diddd + ":" + personid + ":"
							+ bookingid + ":" + advertid + ":" + friend);
					markerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.declined_cab));
					pin_marker = GOOGLE_MAP.addMarker(markerOptions);
					pin_marker.setDraggable(false);
				} else if (favorite.equalsIgnoreCase("1") && reg_type.equalsIgnoreCase("2")) {
					markerOptions.position(latLng);
					markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":"
							+ entity_picture + ":" + entity_type_start + ":" + (Object) null + ":" + entity_type
							+ ":" + entity_status);
					markerOptions.title("Favorite:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":"
							+ advertid + ":" + friend);
					markerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.favourite_silver));
					pin_marker = GOOGLE_MAP.addMarker(markerOptions);
					pin_marker.setDraggable(false);
				} else if (favorite.equalsIgnoreCase("1") && reg_type.equalsIgnoreCase("4")) {
					markerOptions.position(latLng);
					markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":"
							+ entity_picture + ":" + entity_type_start + ":" + (Object) null + ":" + entity_type
							+ ":" + entity_status);
					markerOptions.title("Favorite:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":"
							+ advertid + ":" + friend);
					markerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.favourite_orange));
					pin_marker = GOOGLE_MAP.addMarker(markerOptions);
					pin_marker.setDraggable(false);
				}
			}
		}
	}

}
