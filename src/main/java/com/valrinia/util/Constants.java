package com.valrinia.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.maps.model.Marker;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PresenceChannel;
import com.twilio.client.Connection;
import com.twilio.client.Device;
import com.valrinia.R;
import com.valrinia.model.BookingModel;
import com.valrinia.model.CabFirmModel;
import com.valrinia.model.ChatUserProfileModel;
import com.valrinia.model.FavoriteModel;
import com.valrinia.model.FriendModel;
import com.valrinia.model.MessageModel;
import com.valrinia.model.PlaceFromModel;
import com.valrinia.model.UserModel;
import com.valrinia.model.passengerContactData;
import com.valrinia.twilio.utility.ValriniaPhone;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * App-wide settings, the state shared between screens and services, and small helpers.
 */
public class Constants {

	/**
	 * Root of every server address below, ending with "/". Set with -Dvalrinia.server=...; the
	 * addresses are built once at class load.
	 */
	public static String SERVER_URL = System.getProperty("valrinia.server", "http://127.0.0.1:8080/");
	/** Retrofit base; RestClient appends "WebServices/GetSPData". */
	public static String BASE_URL = SERVER_URL + "api/";
	/** JSON endpoint for every JSONMethods call. */
	public static String URL = SERVER_URL + "api/WebServices/GetJSONData";
	/** Validation service for addresses, e-mails and telephone numbers. */
	public static String VALIDATION_URL = SERVER_URL + "api/WebServices/Validate";
	/** QR code image service. */
	public static String QR_URL = SERVER_URL + "api/WebServices/QRCode";
	/** Pusher presence auth; callers append "?CurrentId=...&objectid=...". */
	public static String PUSHER_URL = SERVER_URL + "pusher/auth";
	/** Pusher WebSocket host and TLS port; set with -Dvalrinia.pusher.host=... and -Dvalrinia.pusher.port=... */
	public static String PUSHER_HOST = System.getProperty("valrinia.pusher.host", "127.0.0.1");
	public static int PUSHER_PORT = Integer.getInteger("valrinia.pusher.port", 8443);
	/** Image service; ids such as "b_d_p" are appended. */
	public static String IMAGE_URL = SERVER_URL + "images/";
	/** Tracked pin photos; "b_d_p_booking_" + ROW_NO + date/time is appended. */
	public static String TRACKED_PIN_IMAGE = SERVER_URL + "images/tracked/";
	/** Parse installation removal; "/" + installation id is appended. */
	public static String DELETE_PARSE = SERVER_URL + "api/parse/installations";
	/** Place autocomplete; the output format ("json") and the query are appended. */
	public static String PLACES_URL = SERVER_URL + "maps/api/place/autocomplete/";
	public static String GOOGLE_PLACE_AUTOCOMPLETE_KEY = "YOUR_GOOGLE_PLACE_AUTOCOMPLETE_KEY";

	// Selectors of WebServiceParse.getValidationRes and the region it validates in
	public static String GEO_CODE = "GeoCode";
	public static String VALIDATE_EMAIL = "Email";
	public static String VALIDATE_TELEPHONE = "Telephone";
	public static String GB = "GB";

	// Pusher event names; client events (sent with trigger) start with "client-"
	public static String PUSHER_LOCATION_CHANGE_CHANNEL = "client-location-change";
	public static String PUSHER_TWILIO_CALL = "client-twilio-call";
	public static String PUSHER_TOKBOX_CALL = "client-tokbox-call";
	public static String PUSHER_CLIENT_NEW_MESSAGE_CHANNEL = "client-new-message";
	public static String PUSHER_BOOKING_UPDATE_CHANNEL = "booking-update";
	public static String PUSHER_BOOKING_ASSIGN_10_CAB_CHANNEL = "booking-assign-10-cab";
	public static String PUSHER_BOOKING_ACTUAL_COST_UPDATE_CHANNEL = "booking-actual-cost-update";
	public static String PUSHER_BOOKING_PASSENGER_COST_UPDATE_CHANNEL = "booking-passenger-cost-update";
	public static String PUSHER_SOS_MESSAGE_CHANNEL = "sos-message";

	// Screen ids stored under "menu" in MyLoginPrefsFile
	public static int MAP = 0;
	public static int MESSAGE = 1;
	public static int FRIEND = 2;
	public static int BOOKING = 3;
	public static int FAVORITES = 4;
	public static int PLACES = 5;
	public static int LOGOUT = 6;

	// Roles for SELECTION
	public static int DRIVER = 1;
	public static int PASSENGER = 2;

	// Results of getConnectivityStatus; 0 means not connected
	public static int WIFI = 1;
	public static int MOBILE = 2;

	public static int RESULT_LOAD_IMAGE = 1;
	public static int RESULT_TAKE_PICTURE = 2;

	/** How long a tooltip stays, in ms. */
	public static long TOOLTIP_TIME = 3000;

	/** Booking status flags, ascending. */
	public static int[] BOOKING_STATUS_ARRAY = {1, 2, 4, 8, 16, 32, 64, 128};
	/** Driver action labels; DRIVER_BOOKING_STATUS_NUMBER holds the status each one sends. */
	public static String[] DRIVER_BOOKING_STATUS = {"Accept", "Decline", "On Route", "Pick Up", "Arrived", "Non Pay", "No Show"};
	public static String[] DRIVER_BOOKING_STATUS_NUMBER = {"1", "2", "4", "8", "16", "32", "64"};
	/** Passenger labels for the same statuses. */
	public static String[] PASSENGER_BOOKING_STATUS = {"Accepted", "Declined", "On Route", "Picked Up", "Arrived", "Non Pay", "No Show"};

	// Country picker: NUMBERS, countries and images are parallel
	public static String[] NUMBERS = {"44", "1", "1", "353", "33", "49", "34", "39", "31", "32", "351", "41",
			"43", "46", "47", "45", "48", "91", "92", "61", "64", "27", "971", "234"};
	public static String[] countries = {"GB", "US", "CA", "IE", "FR", "DE", "ES", "IT", "NL", "BE", "PT", "CH",
			"AT", "SE", "NO", "DK", "PL", "IN", "PK", "AU", "NZ", "ZA", "AE", "NG"};
	public static int[] images = {R.drawable.flag_gb, R.drawable.flag_us, R.drawable.flag_ca, R.drawable.flag_ie,
			R.drawable.flag_fr, R.drawable.flag_de, R.drawable.flag_es, R.drawable.flag_it, R.drawable.flag_nl,
			R.drawable.flag_be, R.drawable.flag_pt, R.drawable.flag_ch, R.drawable.flag_at, R.drawable.flag_se,
			R.drawable.flag_no, R.drawable.flag_dk, R.drawable.flag_pl, R.drawable.flag_in, R.drawable.flag_pk,
			R.drawable.flag_au, R.drawable.flag_nz, R.drawable.flag_za, R.drawable.flag_ae, R.drawable.flag_ng};

	/** Map spinner: bike, 4, 6, 7, 8+ seats, limousine (the order MapScreenActivity relies on). */
	public static String[] VEHICLE_TYPES = {"Courier/Bike", "Up to 4 passengers", "Up to 6 passengers",
			"Up to 7 passengers", "8 or more passengers", "Limousine"};
	public static int[] VEHICLE_IMAGES = {R.drawable.vehicle_bike, R.drawable.vehicle_four_seats,
			R.drawable.vehicle_six_seats, R.drawable.vehicle_seven_seats, R.drawable.vehicle_eight_seats,
			R.drawable.vehicle_limousine};

	public static String zero = "0";
	public static String ERROR = "Something went wrong. Please try again.";
	public static String LOGIN_ERROR = "Your account is not verified yet. Please verify it and try again.";
	/** Progress texts that also select the address being validated. */
	public static String VALIDATE_SOURCE = "Validating pickup address...";
	public static String VALIDATE_DESTINATION = "Validating destination address...";
	/** Joins the booking id and the date/time in tracked pin ids. */
	public static String ROW_NO = "0_";

	// Logged-in user, Pusher and calls
	public static UserModel USER_MODEL;
	public static Pusher MAP_PUSHER;
	public static PusherOptions OPTIONS;
	public static BatchAuthorizer AUTHORIZER;
	public static String authSocketId;
	/** Presence auth signatures per channel name (JSONObject values). */
	public static HashMap pusherAuthSignatures = new HashMap();
	public static ArrayList<String> PUSHER_ONLINE_LIST = new ArrayList<String>();
	public static ValriniaPhone phone;
	public static String CAPABILITY_TOKEN;
	public static PresenceChannel CALLING_CHANNEL;
	public static Display DISPLAY;
	public static String CALLER_ID;
	public static String CALLER_NAME;
	public static String RECEIVER_ID;
	public static String RECEIVER_NAME;
	public static String RECEIVER_TO;
	public static String CALL_FROM;
	public static String CALL_TO;
	public static String CALLING_STATUS;
	public static int CALL_STATUS;
	public static boolean CALL_ACTIVE;
	public static boolean SERVICE_STARTED;
	public static boolean MAP_FRIEND_CALL;
	public static String TOKBOX_SESSION_ID;
	public static String TOKBOX_TOKEN;
	public static String TOKBOX_API_KEY = "YOUR_TOKBOX_API_KEY";
	public static Connection TWILIO_CONNECTION;
	public static Device TWILIO_DEVICE;

	// Booking flow and navigation
	public static BookingModel BOOKING_MODEL;
	public static List<BookingModel> BOOKING_LIST = new ArrayList<BookingModel>();
	public static List<BookingModel> BOOKING_LIST_DATA = new ArrayList<BookingModel>();
	public static List<BookingModel> REQUESTED_BOOKING_LIST = new ArrayList<BookingModel>();
	public static String RESPONSE_BOOK_NOW;
	public static String RESPONSE_QUOTE;
	public static String BOOKING_BUSINESS;
	public static String BOOKING_DRIVER;
	public static String BOOKING_PERSON;
	public static String bookingDateTime;
	public static String fromDate;
	public static String toDate;
	public static boolean BOOKING_STATUS_UPDATE;
	public static boolean BACK_FROM_BOOKING_MODEL;
	public static boolean BACK_TO_MAP_OR_BOOKING_GRID;
	public static boolean PARTICULAR_BOOKING_SCREEN_MAP;
	public static boolean VIEW_MAP_SHOW;
	public static boolean POPUP_SHOWN;
	public static boolean QUOTE_BACK;
	public static boolean QUOTE_TO_MAP;
	public static boolean CHECK_RESPONSE_TIME;
	public static boolean CHECK_SUBSCRIPTION;
	public static boolean LOGIN;
	public static boolean SINGLE_USER;
	public static int SELECTION;
	public static boolean READY;
	public static boolean OTHER_CLASS;
	public static boolean UPDATE;
	public static boolean PASSENGER_CONTACT_FEEDBACK_UPDATE;
	public static boolean PLACE_BACK;
	public static boolean PLACE_DATA_CHANGED;
	public static String PLACE_ID_TO_REFRESH;

	// Map, location and address picking
	public static double ADD_PICK_LATI;
	public static double ADD_PICK_LONGI;
	public static String PICKED_ADDRESS;
	public static int SOURCE_ACTIVITY;
	public static String SOURCE_ADDRESS;
	public static double SOURCE_LATI;
	public static double SOURCE_LONGI;
	public static double BOOKING_START_LATI;
	public static double BOOKING_START_LONGI;
	public static double PIN_CLICK_LATI;
	public static double PIN_CLICK_LONGI;
	public static double POV_LATI;
	public static double POV_LONGI;
	public static double NORTH_EAST_LATI;
	public static double NORTH_EAST_LONGI;
	public static double SOUTH_WEST_LATI;
	public static double SOUTH_WEST_LONGI;
	public static double PASSENGER_PREVIOUS_LATI;
	public static double PASSENGER_PREVIOUS_LONGI;
	public static double PASSENGER_PREVIOUS_LATI2;
	public static double PASSENGER_PREVIOUS_LONGI2;
	public static float CAMERA_ZOOM_LEVEL;
	public static int COMPASS_TOGGLE_COUNTER;
	public static long LAST_TIME;
	public static boolean TRACKING_ON;
	public static int TRACK_ME_COUNTER;
	public static String bounceId;
	public static String lastBouncingId;
	public static Marker lastBouncingMarker;

	// Models and lists shared between screens
	public static CabFirmModel CAB_MODEL;
	public static ChatUserProfileModel CHAT_USER_PROFILE;
	public static FavoriteModel FAVORITE_MODEL;
	public static List<FavoriteModel> FAVORITE_LIST = new ArrayList<FavoriteModel>();
	public static FriendModel FRIEND_MODEL;
	public static List<FriendModel> FRIEND_LIST = new ArrayList<FriendModel>();
	public static MessageModel MESSAGE_MODEL;
	public static List<MessageModel> MESSAGE_LIST = new ArrayList<MessageModel>();
	public static String MESSAGE_COUNT;
	public static passengerContactData PASSENGER_CONTACT_DATA;
	public static PlaceFromModel PLACE_FROM_MODEL;
	public static List<PlaceFromModel> PLACE_LIST = new ArrayList<PlaceFromModel>();

	// Connectivity
	public static boolean WIFI_CONNECTED;
	public static boolean MOBILE_CONNECTED;

	/**
	 * True for usable text: not null, not blank and not the word "null".
	 */
	/**
	 * Rebuilds a lost USER_MODEL from the login prefs. The ids driverId, businessId and personId
	 * default to "0", and every other field defaults to "".
	 */
	public static void restoreUserModel(SharedPreferences loginDetailPref) {
		if (USER_MODEL == null) {
			USER_MODEL = new UserModel();
			USER_MODEL.setFullName(loginDetailPref.getString("fullName", ""));
			USER_MODEL.setIsUser(loginDetailPref.getString("isUser", ""));
			USER_MODEL.setIsDriver(loginDetailPref.getString("isDriver", ""));
			USER_MODEL.setIsBusinessContact(loginDetailPref.getString("isBusinessContact", ""));
			USER_MODEL.setDefaultMapRefreshRate(loginDetailPref.getString("defaultMapRefreshRate", ""));
			USER_MODEL.setSIPAddress(loginDetailPref.getString("sipAddress", ""));
			USER_MODEL.setDriverId(loginDetailPref.getString("driverId", "0"));
			USER_MODEL.setBusinessId(loginDetailPref.getString("businessId", "0"));
			USER_MODEL.setRating(loginDetailPref.getString("rating", ""));
			USER_MODEL.setPersonId(loginDetailPref.getString("personId", "0"));
			USER_MODEL.setCommentCount(loginDetailPref.getString("commentCount", ""));
			USER_MODEL.setTelephone(loginDetailPref.getString("telephone", ""));
			USER_MODEL.setDriverTelephone(loginDetailPref.getString("driverTelephone", ""));
		}
	}

	public static boolean checkString(String text) {
		return text != null && text.trim().length() > 0 && !text.trim().equalsIgnoreCase("null");
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * WIFI, MOBILE, or 0 when there is no connection.
	 */
	public static int getConnectivityStatus(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI)
				return WIFI;
			if (info.getType() == ConnectivityManager.TYPE_MOBILE)
				return MOBILE;
		}
		return 0;
	}

	public static Display getDeviceDimension(Context context) {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}

	/**
	 * A short toast with the message; the caller shows it.
	 */
	public static Toast customToast(Context context, String message) {
		return Toast.makeText(context, message, Toast.LENGTH_SHORT);
	}

	/**
	 * Shows the message in a dialog with an OK button.
	 */
	public static void connectionfailedDialog(Context context, String message) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show();
	}

	public static Bitmap decodeBase64(String input) {
		byte[] decoded = Base64.decode(input, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
	}

	public static int dpToPx(Context context, int dp) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return Math.round(dp * displayMetrics.density);
	}

	public static boolean isValidEmail(String email) {
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Reverse-geocodes the position with the platform Geocoder and returns the English country
	 * name (the key CountryCodes.getPhone takes), or null when none is found. Blocks: call it off
	 * the main thread.
	 */
	public static String fetchCountryNameUsingGoogleMap(double latitude, double longitude) {
		try {
			List<Address> addresses = new Geocoder(GlobalApplication.getInstance(), Locale.ENGLISH)
					.getFromLocation(latitude, longitude, 1);
			if (addresses != null && !addresses.isEmpty())
				return addresses.get(0).getCountryName();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
