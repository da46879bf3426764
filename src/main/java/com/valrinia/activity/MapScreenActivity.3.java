package com.valrinia.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pusher.client.channel.PresenceChannel;
import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.User;
import com.pusher.client.connection.ConnectionState;
import com.valrinia.R;
import com.valrinia.model.GPSTracker;
import com.valrinia.model.TouchableWrapper;
import com.valrinia.model.UserModel;
import com.valrinia.util.Constants;
import com.valrinia.util.HomeWatcher;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import org.json.JSONObject;

public class MapScreenActivity extends FragmentActivity implements View.OnClickListener,
		GoogleMap.OnCameraChangeListener, GoogleApiClient.OnConnectionFailedListener, SensorEventListener,
		TouchableWrapper.DoubleClickCustomInterface, TouchableWrapper.SingleClickCustomInterface {

	public static GoogleMap GOOGLE_MAP;
	public static GPSTracker gps;
	public SensorManager mSensorManager;
	private float currentDegree = 0f;
	public static Marker userMarker = null;
	public static boolean MAP_MOVED_MANUALLY = true;
	public static ArrayList<Marker> markerList;
	public static ArrayList<HashMap<String, String>> shownMarkerList = null;
	public static PresenceChannel channelToSubscribe;
	static Circle mapCircle;
	// Shared rectangle returned by locateView
	static Rect location = new Rect();

	String format = "";
	HomeWatcher mHomeWatcher;
	static SharedPreferences LoginDetailPref;
	static SharedPreferences.Editor loginDetailPref_editor;

	Timer timer;
	Handler handler;
	Intent intent;
	RelativeLayout headerLayout;
	ImageView bookBar;
	TextView updatingMapText;
	ArrayList<Marker> placemarkerList;
	ArrayList<UserModel> markerIds = null;
	ArrayList<String> shownPlaceList = null;
	ArrayList<String> markerUpdatedIds = null;
	double currtLong = 0.0;

	// Colors the header red while the connection is down
	private BroadcastReceiver mInternetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the "status" extra counts as disconnected and turns the header
			// red.
			if (intent.getBooleanExtra("status", false)) {
				headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
			} else {
				headerLayout.setBackgroundColor(Color.RED);
			}
		}
	};

	/**
	 * Every call returns the same static Rect, so a later call overwrites the bounds held from an
	 * earlier one. Returns null when there is no view or its screen position cannot be read.
	 */
	static public Rect locateView(View v) {
		int loc_int[] = new int[2];
		if (v == null)
			return null;
		try {
			v.getLocationOnScreen(loc_int);
		} catch (NullPointerException npe) {
			return null;
		}
		location.left = loc_int[0];
		location.top = loc_int[1];
		location.right = location.left + v.getWidth();
		location.bottom = location.top + v.getHeight();
		return location;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_screen_activity);
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// The static lists are replaced on each create, which drops markers tracked by an earlier
		// instance.
		shownMarkerList = new ArrayList<HashMap<String, String>>();
		markerIds = new ArrayList<UserModel>();
		markerList = new ArrayList<Marker>();
		placemarkerList = new ArrayList<Marker>();
		shownPlaceList = new ArrayList<String>();
		markerUpdatedIds = new ArrayList<String>();
		LoginDetailPref = getSharedPreferences("MyLoginPrefsFile", MODE_PRIVATE);
		loginDetailPref_editor = LoginDetailPref.edit();
		// Cleared on every create. The home watcher sets it back to true on a short or long home
		// press.
		loginDetailPref_editor.putBoolean("home", false);
		loginDetailPref_editor.apply();
		// A fresh signature map is set up, so no earlier Pusher auth signature is reused.
		Constants.CHECK_RESPONSE_TIME = true;
		Constants.pusherAuthSignatures = new HashMap<String, String>();
		gps = new GPSTracker(this);
		handler = new Handler();
		timer=new Timer();
		System.out.println("createeeeeeeeeeeeeeeee");
		System.out.println("pinnnnnnnnnnnnnnnnnnnnnnnnnnnnnnn   "
				+ Constants.bounceId + "   "
				+ getIntent().getStringExtra("bounce"));
		mHomeWatcher = new HomeWatcher(this);
		mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
			@Override
			public void onHomePressed() {

				loginDetailPref_editor.putBoolean("home", true);
				loginDetailPref_editor.apply();
			}

			@Override
			public void onHomeLongPressed() {

				loginDetailPref_editor.putBoolean("home", true);
				loginDetailPref_editor.apply();
			}
		});
		// The user is rebuilt from preferences only when no model is in memory. Ids default to "0"
		// and the other fields to "".
		if (Constants.USER_MODEL == null) {
			Constants.USER_MODEL = new UserModel();
			Constants.USER_MODEL
					.setFullName(LoginDetailPref.getString("fullName", ""));
			Constants.USER_MODEL.setIsUser(LoginDetailPref.getString("isUser",
					""));
			Constants.USER_MODEL.setIsDriver(LoginDetailPref.getString(
					"isDriver", ""));
			Constants.USER_MODEL
					.setIsBusinessContact(LoginDetailPref.getString(
							"isBusinessContact", ""));
			Constants.USER_MODEL
					.setDefaultMapRefreshRate(LoginDetailPref.getString(
							"defaultMapRefreshRate", ""));
			Constants.USER_MODEL
					.setSIPAddress(LoginDetailPref.getString("sipAddress", ""));
			Constants.USER_MODEL.setDriverId(LoginDetailPref.getString(
					"driverId", "0"));
			Constants.USER_MODEL.setBusinessId(LoginDetailPref.getString(
					"businessId", "0"));
			Constants.USER_MODEL
					.setRating(LoginDetailPref.getString("rating", ""));
			Constants.USER_MODEL.setPersonId(LoginDetailPref.getString(
					"personId", "0"));
			Constants.USER_MODEL.setCommentCount(LoginDetailPref.getString(
					"commentCount", ""));
			Constants.USER_MODEL.setTelephone(LoginDetailPref.getString(
					"telephone", ""));
			Constants.USER_MODEL.setDriverTelephone(LoginDetailPref.getString(
					"driverTelephone", ""));

		}

		// Without a start address, a zoom of 10 or less is reset to 15. For example, 8 and 10
		// become 15, and 12 is kept.
		if (!getIntent().hasExtra("startAddress")) {
			int comparison = Float
					.compare(Constants.CAMERA_ZOOM_LEVEL, 10.0F);
			System.out.println("zoom is      "+Constants.CAMERA_ZOOM_LEVEL);
			if (comparison > 0) {
				System.out.println("f1 is greater than f2");
			} else if (comparison < 0) {
				System.out.println("f1 is less than f2");
				Constants.CAMERA_ZOOM_LEVEL=15.0F;
			} else {
				System.out.println("f1 is equal to f2");
				Constants.CAMERA_ZOOM_LEVEL=15.0F;
			}
		}

		initializeViews();
		// Subscribes only when a Pusher client already exists.
		if (Constants.MAP_PUSHER != null) {
			subscribe_pusher_channel();
		}
	}

	public static void moveMarker(double lati, double longi, float accuracy) {
		// Draws only while the saved menu is MAP (MAP when unset) and the user marker exists.
		// Otherwise it just removes the accuracy circle. LoginDetailPref is set in onCreate, so
		// this must not run before it.
		if (LoginDetailPref.getInt("menu", Constants.MAP) == Constants.MAP
				&& userMarker != null) {
			SystemClock.uptimeMillis();
			// The old circle is removed before a new one is added, so at most one accuracy circle
			// is drawn per update.
			if (mapCircle != null) {
				mapCircle.remove();
			}

			final LatLng latLng = new LatLng(lati, longi);
			userMarker.setPosition(latLng);
			userMarker.setAnchor(0.5f, 0.5f);
			if (Constants.TRACKING_ON) {
				// The flag is cleared before the camera move it relates to.
				MAP_MOVED_MANUALLY = false;
				GOOGLE_MAP.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,
						Constants.CAMERA_ZOOM_LEVEL));
				System.out.println("centered    ");
			}
			// The radius is the fix accuracy in meters. In the ARGB fill, the 0x20 alpha gives a
			// fill of about 12% opacity.
			mapCircle = GOOGLE_MAP.addCircle(new CircleOptions()
					.center(latLng).radius(accuracy).strokeColor(Color.parseColor("#96b7ed"))
					.strokeWidth(4).fillColor(0x204285F4));

		} else {

			if (mapCircle != null) {
				mapCircle.remove();
			}
		}
	}

	private void toastMargin(boolean isBookingPlaced) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if(isBookingPlaced){
			// The measured height is 0 until the bar has been laid out, and then the text sits
			// directly above map_book_now.
			layoutParams.setMargins(0, 0, 0, bookBar.getMeasuredHeight());
		}else{
			layoutParams.setMargins(0, 0, 0, 0);
		}
    layoutParams.addRule(RelativeLayout.ABOVE, R.id.map_book_now);
    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    updatingMapText.setLayoutParams(layoutParams);
	}

	public static void locationChangeEventFire() {
		double currtLat = 0.0;
		double currtLong = 0.0;
		double accuracy = 0.0;
		// Any exception in the whole update, including a missing gps or USER_MODEL, is printed and
		// ignored.
		try {
			// When there is no fix, the coordinates and accuracy stay 0.0 and still go through the
			// comparison and push below.
			if (gps.getLocation() != null) {
				accuracy = gps.getLocation().getAccuracy();
				// Rounds to at most seven decimals before the five-decimal string comparison.
				DecimalFormat format = new DecimalFormat("##.#######");
				currtLat = Double.parseDouble(format
						.format(gps.getLatitude()));
				currtLong = Double.parseDouble(format
						.format(gps.getLongitude()));
			}
			System.out.println("latlongs are   " + currtLat
					+ "   " + currtLong + "   "
					+ Constants.PASSENGER_PREVIOUS_LATI2 + "    "
					+ Constants.PASSENGER_PREVIOUS_LONGI2);

			String lati = String.valueOf(currtLat);
			int index = lati.lastIndexOf(".");
			// Keeps the dot plus five digits, so values are compared at five decimals. For
			// example, "12.3456789" becomes "12.34567". Shorter strings such as "0.0" are left as
			// they are.
			if ((lati.length() - index) > 6) {
				lati = lati.substring(0, index + 6);
			}
			String longi = String.valueOf(currtLong);
			int index1 = longi.lastIndexOf(".");
			if ((longi.length() - index1) > 6) {
				longi = longi.substring(0, index1 + 6);
			}
			String plati = String.valueOf(Constants.PASSENGER_PREVIOUS_LATI2);
			int pindex = plati.lastIndexOf(".");
			if ((plati.length() - pindex) > 6) {
				plati = plati.substring(0, pindex + 6);
			}
			String plongi = String
					.valueOf(Constants.PASSENGER_PREVIOUS_LONGI2);
			int pindex1 = plongi.lastIndexOf(".");
			if ((plongi.length() - pindex1) > 6) {
				plongi = plongi.substring(0, pindex1 + 6);
			}
			System.out.println("new latlongs are     " + lati + "   " + longi
					+ "    " + plati + "   " + plongi);
			// A push happens only when either coordinate differs at that five-decimal precision.
			// Smaller moves send nothing.
			if (!(plati.equalsIgnoreCase(lati) && plongi
					.equalsIgnoreCase(longi))) {

				// The new position is stored as the previous one before the connection is checked.
				// A change counts as seen even when nothing is sent, so the same position is not
				// pushed again later.
				Constants.PASSENGER_PREVIOUS_LATI2 = currtLat;
				Constants.PASSENGER_PREVIOUS_LONGI2 = currtLong;
				if (Constants.MAP_PUSHER != null
						&& Constants.MAP_PUSHER.getConnection() != null
						&& Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTED) {
					// The channel name is "presence-" followed by the business, driver and person
					// ids and Constants.zero twice, joined by underscores. The "from" field below
					// uses the same three ids followed by "_0_0".
					String channelName = "presence-"
							+ Constants.USER_MODEL.getBusinessId() + "_"
							+ Constants.USER_MODEL.getDriverId() + "_"
							+ Constants.USER_MODEL.getPersonId() + "_"
							+ Constants.zero + "_" + Constants.zero;
					PresenceChannel presenceChannel = Constants.MAP_PUSHER
							.getPresenceChannel(channelName);
					boolean isSubscribed = false;
					if (presenceChannel != null) {
						isSubscribed = presenceChannel.isSubscribed();
					}
					System.out.println("subscribed status to trigger     "
							+ isSubscribed + "   " + presenceChannel + "   "
							+ DateFormat.getDateTimeInstance().format(new Date()));
					// An already subscribed channel gets the update at once. Otherwise the update
					// waits for onSubscriptionSucceeded.
					if (isSubscribed) {

						try {
							JSONObject json = new JSONObject();
							json.put("from", Constants.USER_MODEL
									.getBusinessId()
									+ "_"
									+ Constants.USER_MODEL.getDriverId()
									+ "_"
									+ Constants.USER_MODEL.getPersonId()
									+ "_0_0");
							json.put("lat", String.valueOf(currtLat));
							json.put("lng", String.valueOf(currtLong));
							json.put("acc",String.valueOf(accuracy));
							presenceChannel
									.trigger(
											Constants.PUSHER_LOCATION_CHANGE_CHANNEL,
											json.toString());
							System.out
									.println("already subscribed channel to trigger    "
											+ channelName);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						try {
							// The anonymous listener needs final copies. The payload sent on
							// subscription success therefore holds the position from when
							// subscribe was called, not any later one.
							final String finalCurrtLat = String
									.valueOf(currtLat);
							final double finalAccuracy = accuracy;
							final String finalCurrtLong = String
									.valueOf(currtLong);
							channelToSubscribe = Constants.MAP_PUSHER
									.subscribePresence(channelName,
											new PresenceChannelEventListener() {
												@Override
												public void onUsersInformationReceived(
														String channelName,
														Set<User> users) {

												}

												@Override
												public void userSubscribed(
														String channelName,
														User user) {
													System.out
															.println(String
																	.format("map A logged  user joined channel [%s]: %s, %s",
																			channelName,
																			user.getId(),
																			user.getInfo()
																					+ "    "
																					+ DateFormat
																							.getDateTimeInstance()
																							.format(new Date())));
													// Created on first use. Each join adds the id again,
													// so repeated joins leave duplicates.
													if (Constants.PUSHER_ONLINE_LIST == null) {
														Constants.PUSHER_ONLINE_LIST = new ArrayList<>();
													}
													Constants.PUSHER_ONLINE_LIST
															.add(user.getId());
												}

												@Override
												public void userUnsubscribed(
														String channelName,
														User user) {
													System.out
															.println(String
																	.format("map A user left channel [%s]: %s %s",
																			channelName,
																			user.getId(),
																			user.getInfo()));
													if (Constants.PUSHER_ONLINE_LIST != null
															&& Constants.PUSHER_ONLINE_LIST
																	.contains(user
																			.getId())) {
														System.out
																.println("removing channel");
														// Removes only the first matching id, so after
														// duplicate joins a copy can remain.
														Constants.PUSHER_ONLINE_LIST
																.remove(user
																		.getId());
													}
												}

												@Override
												public void onAuthenticationFailure(
														String message,
														Exception e) {

												}

												@Override
												public void onSubscriptionSucceeded(
														String channelName) {
													// Set on every successful subscription and never
													// cleared here.
													Constants.CHECK_SUBSCRIPTION = true;
													System.out
															.println("map subscription success    "
																	+ channelName
																	+ DateFormat
																			.getDateTimeInstance()
																			.format(new Date()));
													try {
														JSONObject json = new JSONObject();
														json.put(
																"from",
																Constants.USER_MODEL
																		.getBusinessId()
																		+ "_"
																		+ Constants.USER_MODEL
																				.getDriverId()
																		+ "_"
																		+ Constants.USER_MODEL
																				.getPersonId()
																		+ "_0_0");
														json.put("lat",
																finalCurrtLat);
														json.put("lng",
																finalCurrtLong);
														json.put("acc",String.valueOf(finalAccuracy));
														channelToSubscribe
																.trigger(
																		Constants.PUSHER_LOCATION_CHANGE_CHANNEL,
																		json.toString());
														System.out
																.println("already subscribed channel to trigger    "
																		+ channelName);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}

												@Override
												public void onEvent(
														String channelName,
														String eventName,
														String data) {

												}

											});

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
