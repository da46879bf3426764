package com.valrinia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.TimePicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerDragListener;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.parse.ParseInstallation;
import com.pusher.client.channel.PresenceChannel;
import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.User;
import com.pusher.client.connection.ConnectionState;
import com.valrinia.R;
import com.valrinia.adapter.VehicleSpinnerAdapter;
import com.valrinia.fragment.MessageFragment;
import com.valrinia.model.BookingModel;
import com.valrinia.model.CabFirmModel;
import com.valrinia.model.FriendModel;
import com.valrinia.model.GPSTracker;
import com.valrinia.model.MapModel;
import com.valrinia.model.MessageCounterModel;
import com.valrinia.model.PassengerCompassModel;
import com.valrinia.model.PlaceFromModel;
import com.valrinia.model.TouchableWrapper;
import com.valrinia.model.TouchableWrapper.DoubleClickCustomInterface;
import com.valrinia.model.TouchableWrapper.SingleClickCustomInterface;
import com.valrinia.model.UserModel;
import com.valrinia.model.VehicleModel;
import com.valrinia.picasso.Picasso;
import com.valrinia.restclient.RestClient;
import com.valrinia.restclient.RestClient.GitApiInterface;
import com.valrinia.restmodel.DriverAvailabilityModel;
import com.valrinia.slider.SlidingMenuActiveLayout;
import com.valrinia.slider.Util;
import com.valrinia.tooltip.ToolTip;
import com.valrinia.tooltip.ToolTipRelativeLayout;
import com.valrinia.tooltip.ToolTipView;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;
import com.valrinia.util.CountryCodes;
import com.valrinia.util.CustomAutoCompleteEditText;
import com.valrinia.util.CustomEditText;
import com.valrinia.util.DisconnectService;
import com.valrinia.util.HomeWatcher;
import com.valrinia.webservice.JSONMethods;
import com.valrinia.webservice.PlaceJSONParser;
import com.valrinia.webservice.WebServiceParse;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONArray;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance acts as click, camera, connection-failure, sensor and map-tap listener, so every
 * registration points back here.
 *
 * Map screen. Its book bar touch listener changes the bar's image and the
 * compass pin tint on touch down and dispatches the chosen action on touch up.
 *
 * The map screen shows tappable markers, a search bar, and a booking panel with source,
 * destination, vehicle and driver options. Several views and the map are public static fields.
 *
 * Main map screen. The public static views and map fields let other classes reach the UI of the
 * most recently created instance, so they must only be touched on the UI thread while that
 * instance is alive.
 *
 * Much of this screen's state is static or kept in Constants and the "menu", "ready" and
 * "tracking" preferences, so it survives the relaunches this class performs.
 *
 * Map screen that requests st_MappingSea pins around the camera and keeps the drawn markers in
 * step with the latest response. The map, marker lists, userMarker and circle are static, so they
 * are shared across instances and outlive any one activity.
 *
 * This activity shows map and different pins on the map
 *
 * Map screen. It subscribes to the presence channels listed in channelsToSubscribe through the
 * shared Constants.MAP_PUSHER client, reacts to booking-update events on them and can show a
 * downloaded QR code in a popup.
 *
 * The marker_* view fields are filled by CustomInfoWindowAdapter.getInfoWindow and are null until
 * the first info window is built.
 */
public class MapScreenActivity extends FragmentActivity implements
		View.OnClickListener, GoogleMap.OnCameraChangeListener,
		GoogleApiClient.OnConnectionFailedListener, SensorEventListener,
		TouchableWrapper.DoubleClickCustomInterface, TouchableWrapper.SingleClickCustomInterface {


	/**
	 * Static, so the map and the views below outlive any single instance and are reachable from
	 * other classes.
	 */
	public static GoogleMap GOOGLE_MAP;
	public static ImageView BACK;
	public static ImageView SEARCH;
	public static TextView bookingMapHelpText;
	public static TextView messageCountText;
	public static ImageView TOOLBAR_NOTIFICATION;
	public static LinearLayout MESSAGE_COUNT_TEXT_LAYOUT;
	public static ImageView SCREEN_NAME;
	public static TextView screenNameText;
	public static PresenceChannel channelToSubscribe,channel;
	/**
	 * Holds one entry per shownMarkerList entry, with null where a row got no marker.
	 * markerList is read by the same indices as shownMarkerList.
	 */
	public static ArrayList<Marker> markerList;
	/**
	 * These rows are read when a tracked pin is opened. Each row must carry BusinessId, DriverId,
	 * RowNumber, Friend, BookingId and PersonId.
	 * Parallel to markerList. It must be non-null before the first response, since its size is
	 * read unguarded.
	 * Parallel to markerList. Entry n describes marker n by BusinessId, DriverId, PersonId and
	 * BookingId.
	 */
	public static ArrayList<HashMap<String, String>> shownMarkerList = null;
	/**
	 * Shared rectangle returned by locateView
	 * A single static Rect that every popup overwrites with bookBar's position before showing.
	 */
	static Rect location = new Rect();
	/**
	 * Static fields are shared by every instance of this activity and outlive any single one.
	 * The viewer's own position marker, or null when none is drawn. mapCircle belongs to it.
	 */
	public static Marker userMarker = null;
	/**
	 * Starts true, so the camera is treated as moved by the user until code sets it otherwise.
	 * This starts true. Searches set it to true, and marker taps set it to false before animating
	 * the camera.
	 * true means user has moved the map
	 * Set to false whenever this code moves the camera itself.
	 */
	public static boolean MAP_MOVED_MANUALLY = true;
	/**
	 * Created when the class loads, so it is never null, and its contents are shared by all
	 * instances. shownMarkerList above starts null.
	 * Static and shared by every instance of this screen. Entries are only added here.
	 * Each entry is a one-character prefix followed by a channel name.
	 */
	public static ArrayList<String> channelsToSubscribe = new ArrayList<>();
	public static GPSTracker gps;

	String CountryOfResidence;
	Typeface boldFont, textFont;

	RelativeLayout headerLayout, mainLayout, addressBarLayout, marker_layout, otherLayout;
	/**
	 * bookBar receives the touches handled below. compassPinImage only has its tint changed from
	 * here: it is darkened while a compass region is pressed and cleared when the press is
	 * released inside one.
	 */
	ImageView locateIcon, statusPlaces, picture, female, disable, expand, bookBar, qr, mapMarkerIcon, close;
	LinearLayout statusPlacesLayout, cameraLayout, scannerLayout, bookNowLayout;
	int topPadding, leftPadding, rightPadding,bottomPadding, leftBookPadding, rightBookPadding;
	public SensorManager mSensorManager;
	RelativeLayout locateFilterLayout;
	LatLngBounds.Builder bc;

	CustomAutoCompleteEditText fromAddress, toAddress;
	TextView sourceAddressLabel, destinationAddressLabel, book, cancelBooking, otherLabel, quote, pickUpPointText, bookValriNiaText,
			pictureText, qrText, date,marker_name,marker_review_txvw,statusPlacesText;
	RatingBar marker_ratingbar;
	CircleImageView marker_image;
	CustomEditText other;
	WindowManager.LayoutParams params;

	List<MapModel> mapModelList;
	int femaleSelect = 0, disabledSelect = 0, current_accuracy = 0, quoteOnly = 0,addressPlace=1,monthSelected,dateSelected,yearSelected,hour,minute;
	/**
	 * The valid flags hold the result of the last check of each address. The checked flags mean
	 * that a check has already run for the current text.
	 */
	boolean expanded = false, bookDialogShow = false, sourceValid = false,
			destinationValid = false,sourceChecked=false,destinationChecked=false,validAddress=false;
	double endLati = 0.0, endLongi = 0.0;
	/**
	 * Bounds and start position sent with the request; they stay 0.0 until set.
	 * Filled either from a map pin by fecthAddress or from the geocode reply in
	 * validateAddressAsytask. They stay 0.0 until one of these sets them.
	 */
	double currtLat = 0.0, currtLong = 0.0, sw_longi = 0.0, ne_lati = 0.0, ne_longi = 0.0, sw_lati = 0.0,
			startLongi = 0.0, startLati = 0.0, p_lati = 0.0, p_longi = 0.0,
			startBookLati = 0.0, startBookLongi = 0.0, endBookLati = 0.0, endBookLongi = 0.0;
	float accuracy = 0.0f;
	String bookingautoconnect = "0";
	String dateString, driveravail;

	TimePicker time_picker;
	List<MessageCounterModel> counterList;
	/**
	 * Shared by both tooltip methods; starting one replaces the reference, so only the most
	 * recently started timer is reachable here.
	 */
	CountDownTimer countDownTimer;
	/**
	 * Vehicle options are kept as "0"/"1" strings. Only the four-passenger car is on by default.
	 * The booking options are kept as "0"/"1" strings. Of the vehicle flags, only the
	 * four-passenger car starts as "1", matching the default spinner selection.
	 */
	String format="",disabledDriver = "0",bikeRequired = "0",fourPassengerCar = "1",sixPassengerCar = "0",
			sevenPassengerCar = "0",eightPassengerCar = "0",limousineCar = "0";
	/**
	 * Refresh rate used when the user model gives none. resumeCode replaces it with the model's
	 * defaultMapRefreshRate and falls back to 60 when that value is "0" or not a number.
	 * Refresh interval in seconds, which startTimer converts to milliseconds.
	 */
	int mapRefreshRate = 60;
	/**
	 * mapNotToClear, together with a startAddress extra, switches on route-fit mode, where the
	 * camera frames the route and pins instead of centring on the user. firstLoad gates the
	 * initial centring on the own position.
	 * While true, getDataBaber does not call getMessageCounter.
	 */
	boolean mapNotToClear = false, messageServiceRuns=false;

	// Source & Destination address change
	String sourceBeforeText,destinationBeforeText;
	boolean sourceBeforeValid, destinationBeforeValid;
	//Add Places Task
	Marker add_place_marker = null;
	HashMap<String, String> pinmap = null;
	/**
	 * Numeric strings passed through Integer.parseInt into the request; they must stay plain
	 * integers.
	 */
	String imagePath = "", femaleDriver = "0",
			disabledAccess = "0", vehicleTypeReq = "255", registrationTypesRequired = "7",
			favouritesOnly = "0";
	private Rect rect;

	Timer markerTimer;
	Bitmap imageData = null;
	ProgressDialog firstDialog = null, dialog = null;
	LatLng savedLocation = null;
	// AsyncTask
	ParserTask parserTask;
	PlacesTask placesTask;
	BooknowAstask btask;
	Timer timer;
	TextView updatingMapText;
	/**
	 * When true, info windows are built in the dimmed "clicked" style.
	 */
	boolean showingMarker = false;
	/**
	 * Starts true, so the first load can be handled apart from later refreshes.
	 */
	boolean firstLoad = true;
	String lastMarkerClicked;
	ArrayList<UserModel> markerIds = null;
	String TAG = "MapscreenActivity";
	JSONMethods jsonMethod = null;
	ArrayList<String> shownPlaceList = null;
	Fragment fragment;
	ArrayList<Marker> placemarkerList;
	ArrayList<String> markerUpdatedIds = null;
	HomeWatcher mHomeWatcher;
	Handler handler,markerHandler;
	ArrayList<HashMap<String, String>> MarkerPinsList = null;
	/**
	 * Holds the last dispatched action, "compass", "book_now" or "help_me". It starts empty and
	 * keeps its value between gestures, because only a release inside a region writes it.
	 */
	String clicked_button = "";
	List<PassengerCompassModel> passengerPlace;
	List<FriendModel> friendList;
	ImageView compassPinImage;

	private ToolTipView limousineToolTipView,eightPassengerToolTipView,fourPassengerToolTipView,
			sixPassengerToolTipView,sevenPassengerToolTipView,bronzeToolTipView,silverToolTipView,goldToolTipView,
			bikeToolTipView,disableToolTipView,femaleToolTipView;
	private ToolTipRelativeLayout mToolTipFrameLayout,secondToolTipFrameLayout;

	RelativeLayout bookingMapHelpTextLayout;
	LinearLayout bookingMapHelpTextMoreLayout;
	Spinner vehicleTypes;

	/**
	 * Static, so the values are shared across every instance of this activity and with the
	 * listeners below.
	 */
	static SharedPreferences LoginDetailPref;
	static SharedPreferences.Editor loginDetailPref_editor;

	SharedPreferences ToggleCounterPref;
	SharedPreferences.Editor ToggleCounterPref_Editor;

	FragmentTransaction mFragmentTransaction;
	Intent intent;
	static Circle mapCircle;

	//custom drawer
	SlidingMenu menu;
	FragmentManager fragmentManager;

	static CustomAutoCompleteEditText mapSearch;

	//NetworkChange Receiver
	private BroadcastReceiver mOnlineReceiver = new BroadcastReceiver() {
		// Runs on the main thread, so header and avatar views can be changed directly.
		// headerLayout and SlidingMenuActiveLayout.userImage must already be set before any
		// broadcast arrives, since both are used without null checks.
		@Override
		public void onReceive(final Context context, Intent intent) {

			// Each broadcast re-checks connectivity rather than trusting the intent, so repeated
			// or stale broadcasts still end in the current state.
			if(Constants.isConnected(context)){
				headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
				// The user counts as online only when the presence list holds
				// "businessId_driverId_personId_0_0" built from USER_MODEL; for business 3, driver
				// 0, person 42 that is "3_0_42_0_0". The null check keeps the first broadcasts,
				// before any presence list exists, from failing.
				if(Constants.PUSHER_ONLINE_LIST != null
						&& Constants.PUSHER_ONLINE_LIST.contains(Constants.USER_MODEL.getBusinessId()+"_"+Constants.USER_MODEL.getDriverId()+
							"_"+Constants.USER_MODEL.getPersonId()+"_0_0"))
					SlidingMenuActiveLayout.userImage.setBorderColor(getResources().getColor(R.color.colorPrimary));

				else
					SlidingMenuActiveLayout.userImage.setBorderColor(getResources().getColor(R.color.windowBackground));
			}

			else{

				// A red header marks the offline state. The next connected broadcast switches it
				// back to colorPrimary.
				headerLayout.setBackgroundColor(Color.RED);
				// The dialog uses the receiver's context, so it is shown again on every broadcast
				// that finds the device offline.
				Constants.connectionfailedDialog(context,getResources().getString(R.string.internet_failed));

			}

		}
	};

    //--------------------------------------------- OnTouchListener Listener for Book bar
    View.OnTouchListener BookBarListener = new View.OnTouchListener() {
        // Display.getWidth() is deprecated, which is why the warning is suppressed. It gives the
        // display width in pixels, not the bar's width.
        @SuppressWarnings("deprecation")
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            // The display is looked up again on every touch event, so no width is kept between
            // events.
            Display display = Constants.getDeviceDimension(MapScreenActivity.this);
            // The X bounds below are fractions of this width, while getX() is measured from the
            // bar's left edge. The regions line up with the bar only when the bar is as wide as
            // the display and starts at x = 0. Example: a width of 1080 puts the first compass
            // band between (int)(1080*0.406)=438 and (int)(1080*0.593)=640 px.
            float screenWidth = display.getWidth();
            // Only ACTION_DOWN and ACTION_UP are handled, so moves and cancels fall through with
            // no change. getAction() is compared whole, so a second finger's pointer events never
            // match either value.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // The regions are tested in order and the first match wins: every compass region
                // comes before the left (book now) ones, and those come before the right (help)
                // ones. A later, wider region therefore only gets the area the earlier ones leave
                // over. Y bounds are fractions of the bar's height, truncated by the int cast.
                // With a 200 px bar, this first band runs from 74 to 120 px.
                if (motionEvent.getX() >= (int) (screenWidth * 0.406)
                        && motionEvent.getX() <= (int) (screenWidth * 0.593)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.37)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.6)) {// Compass
                    // The user role is checked before the driver role, so if both read "true" the
                    // user image wins. If neither does, the bar image is left unchanged but the
                    // pin is still tinted.
                    if (Constants.checkString(Constants.USER_MODEL.getIsUser()) && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.booknow_center);
                    } else if (Constants.checkString(Constants.USER_MODEL.getIsDriver()) && Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                        // A counter of exactly 1 picks the orange variant, and any other value
                        // gives red. The same test is repeated in every branch and on release, so
                        // the pressed and idle images keep the same colour.
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_center_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_center_red);
                        }
                    }
                    // Alpha 75 of 255 lays black at about 29% opacity over the pin to show it as
                    // pressed. Only the compass regions do this; the side regions leave the pin
                    // alone.
                    compassPinImage.setColorFilter(Color.argb(75, 0, 0, 0));
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.431)
                        && motionEvent.getX() <= (int) (screenWidth * 0.571)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.4)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.2)) {// Compass
                    // Upper
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.booknow_center);
                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_center_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_center_red);
                        }
                    }
                    compassPinImage.setColorFilter(Color.argb(75, 0, 0, 0));
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.440)
                        && motionEvent.getX() <= (int) (screenWidth * 0.560)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.25)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.1)) {// Compass
                    // Top
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.booknow_center);
                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_center_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_center_red);
                        }
                    }
                    compassPinImage.setColorFilter(Color.argb(75, 0, 0, 0));
                }

                else if (motionEvent.getX() >= (int) (screenWidth * 0.440)
                        && motionEvent.getX() <= (int) (screenWidth * 0.560)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.75)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.90)) {// Compass
                    // Bottom
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.booknow_center);
                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_center_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_center_red);
                        }
                    }
                    compassPinImage.setColorFilter(Color.argb(75, 0, 0, 0));
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.431)
                        && motionEvent.getX() <= (int) (screenWidth * 0.571)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.84)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.7)) {// Compass Lower
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.booknow_center);
                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_center_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_center_red);
                        }
                    }
                    compassPinImage.setColorFilter(Color.argb(75, 0, 0, 0));
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.432)
                        && motionEvent.getX() <= (int) (screenWidth * 0.571)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.1)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.90)) {// Compass center
                    // This band covers x 0.432 to 0.571 of the width and y 0.1 to 0.9 of the
                    // height, which takes in almost all of the narrower compass bands above. Those
                    // bands only matter where they reach past it, such as the first band's 0.406
                    // to 0.593 width or the 0.431 left edge of two others.
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.booknow_center);
                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_center_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_center_red);
                        }
                    }
                    compassPinImage.setColorFilter(Color.argb(75, 0, 0, 0));
                }

                else if (motionEvent.getX() <= (int) (screenWidth * 0.371)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.407)) {// left
                    // top
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        // The four left regions form a staircase: the lower the touch, the further
                        // right the region reaches. On a 1000 px wide display the region ends at
                        // 371 px from 0.407 of the height down, 378 px from 0.64, 399 px from
                        // 0.77, and 435 px between 0.77 and 0.913. Because the first match wins,
                        // each later step only adds the strip beyond the previous one, and the
                        // compass centre band has already taken x from 432 px up to a y of 0.9.
                        bookBar.setImageResource(R.drawable.booknow_left);
                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_left_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_left_red);
                        }
                    }
                }

                else if (motionEvent.getX() <= (int) (screenWidth * 0.378)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.640)) {// left
                    // bottom
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.booknow_left);
                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_left_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_left_red);
                        }
                    }
                } else if (motionEvent.getX() <= (int) (screenWidth * 0.399)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.77)) {// left
                    // bottom
                    // very
                    // down
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.booknow_left);
                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_left_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_left_red);
                        }
                    }
                }

                else if (motionEvent.getX() <= (int) (screenWidth * 0.435)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.77)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.913)) {// Left
                    // bottom
                    // just
                    // left
                    // of
                    // compass
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.booknow_left);
                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_left_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_left_red);
                        }
                    }
                }

                else if (motionEvent.getX() >= (int) (screenWidth * 0.628)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.407)) {// Help
                    // This mirrors the left staircase for the help side. On a 1000 px display the
                    // region starts at 628 px from 0.407 of the height down, 621 px from 0.64, 600
                    // px from 0.77, and 564 px between 0.77 and 0.913.
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.booknow_right);
                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_right_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_right_red);
                        }
                    }
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.621)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.640)) {// Help
                    // Bottom
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.booknow_right);
                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_right_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_right_red);
                        }
                    }
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.600)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.77)) {// Help
                    // Bottom
                    // very
                    // down
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.booknow_right);
                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_right_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_right_red);
                        }
                    }
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.564)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.77)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.913)) {// Help
                    // Bottom
                    // just
                    // right
                    // of
                    // compass
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.booknow_right);
                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_right_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_right_red);
                        }
                    }
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // The release is hit-tested again with the same regions as the press, not matched
                // to where the press landed. A release outside every region does not restore the
                // bar image, clear the tint or dispatch an action.
                if (motionEvent.getX() >= (int) (screenWidth * 0.406)
                        && motionEvent.getX() <= (int) (screenWidth * 0.593)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.37)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.6)) {// Compass
                    // This must be assigned before bookBarClickResponse is called, since that call
                    // is handed this field.
                    clicked_button = "compass";
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        // This restores the idle bar: a single image for users, and for drivers
                        // the orange or red variant chosen by the same counter test as on press.
                        bookBar.setImageResource(R.drawable.map_book_bar);
                    } else if (Constants.USER_MODEL.getIsDriver()
                            .equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_red);
                        }
                    }
                    // Alpha 0 makes the filter fully transparent, which undoes the press tint. The
                    // side regions skip this step because they never tint the pin.
                    compassPinImage.setColorFilter(Color.argb(0, 0, 0, 0));
                    // The action runs after the image and tint are reset, so the bar already looks
                    // idle when it starts. It runs even when neither role flag reads "true" and
                    // the image was left unchanged.
                    bookBarClickResponse(clicked_button);
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.431)
                        && motionEvent.getX() <= (int) (screenWidth * 0.571)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.4)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.2)) {// Compass
                    // Upper
                    clicked_button = "compass";
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.map_book_bar);
                    } else if (Constants.USER_MODEL.getIsDriver()
                            .equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_red);
                        }
                    }
                    compassPinImage.setColorFilter(Color.argb(0, 0, 0, 0));
                    bookBarClickResponse(clicked_button);
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.440)
                        && motionEvent.getX() <= (int) (screenWidth * 0.560)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.25)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.1)) {// Compass
                    // Top
                    clicked_button = "compass";
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.map_book_bar);
                    } else if (Constants.USER_MODEL.getIsDriver()
                            .equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_red);
                        }
                    }
                    compassPinImage.setColorFilter(Color.argb(0, 0, 0, 0));
                    bookBarClickResponse(clicked_button);
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.440)
                        && motionEvent.getX() <= (int) (screenWidth * 0.560)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.75)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.90)) {// Compass
                    // Bottom
                    clicked_button = "compass";
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.map_book_bar);
                    } else if (Constants.USER_MODEL.getIsDriver()
                            .equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_red);
                        }
                    }
                    compassPinImage.setColorFilter(Color.argb(0, 0, 0, 0));
                    bookBarClickResponse(clicked_button);
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.431)
                        && motionEvent.getX() <= (int) (screenWidth * 0.571)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.84)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.7)) {// Compass Lower
                    clicked_button = "compass";
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.map_book_bar);
                    } else if (Constants.USER_MODEL.getIsDriver()
                            .equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_red);
                        }
                    }
                    compassPinImage.setColorFilter(Color.argb(0, 0, 0, 0));
                    bookBarClickResponse(clicked_button);
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.432)
                        && motionEvent.getX() <= (int) (screenWidth * 0.571)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.1)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.90)) {// Compass center
                    clicked_button = "compass";
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.map_book_bar);
                    } else if (Constants.USER_MODEL.getIsDriver()
                            .equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_red);
                        }
                    }
                    compassPinImage.setColorFilter(Color.argb(0, 0, 0, 0));
                    bookBarClickResponse(clicked_button);
                } else if (motionEvent.getX() <= (int) (screenWidth * 0.371)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.407)) {// left
                    // top
                    clicked_button = "book_now";

                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.map_book_bar);
                    } else if (Constants.USER_MODEL.getIsDriver()
                            .equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_red);
                        }
                    }
                    // Book-now releases reset the bar image but have no pin tint to clear.
                    bookBarClickResponse(clicked_button);
                } else if (motionEvent.getX() <= (int) (screenWidth * 0.378)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.640)) {// left
                    // bottom
                    clicked_button = "book_now";

                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.map_book_bar);
                    } else if (Constants.USER_MODEL.getIsDriver()
                            .equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_red);
                        }
                    }
                    bookBarClickResponse(clicked_button);
                } else if (motionEvent.getX() <= (int) (screenWidth * 0.399)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.77)) {// left
                    // bottom
                    // very
                    // down
                    clicked_button = "book_now";

                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.map_book_bar);
                    } else if (Constants.USER_MODEL.getIsDriver()
                            .equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_red);
                        }
                    }
                    bookBarClickResponse(clicked_button);
                } else if (motionEvent.getX() <= (int) (screenWidth * 0.435)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.77)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.913)) {// Left
                    // bottom
                    // just
                    // left
                    // of
                    // compass
                    clicked_button = "book_now";

                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.map_book_bar);
                    } else if (Constants.USER_MODEL.getIsDriver()
                            .equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_red);
                        }
                    }
                    bookBarClickResponse(clicked_button);
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.628)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.407)) {// Help
                    // Help releases, like the book-now ones, change only the bar image before
                    // dispatching.
                    clicked_button = "help_me";

                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.map_book_bar);
                    } else if (Constants.USER_MODEL.getIsDriver()
                            .equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_red);
                        }
                    }
                    bookBarClickResponse(clicked_button);
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.621)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.640)) {// Help
                    // Bottom
                    clicked_button = "help_me";

                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.map_book_bar);
                    } else if (Constants.USER_MODEL.getIsDriver()
                            .equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_red);
                        }
                    }
                    bookBarClickResponse(clicked_button);
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.600)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.77)) {// Help
                    // Bottom
                    // very
                    // down
                    clicked_button = "help_me";

                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.map_book_bar);
                    } else if (Constants.USER_MODEL.getIsDriver()
                            .equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_red);
                        }
                    }
                    bookBarClickResponse(clicked_button);
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.564)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.77)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.913)) {// Help
                    // Bottom
                    // just
                    // right
                    // of
                    // compass
                    clicked_button = "help_me";
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.map_book_bar);
                    } else if (Constants.USER_MODEL.getIsDriver()
                            .equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_red);
                        }
                    }
                    bookBarClickResponse(clicked_button);
                }

            }

            // Returning true for every event, handled or not, keeps this view as the gesture's
            // target, so its ACTION_UP is delivered here. Returning false on ACTION_DOWN would
            // stop the later events from arriving. It also keeps the view's own click handling
            // from seeing the touch.
            return true;
        }
    };

	private float currentDegree = 0f;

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
													// Created on first use. Each id is added only once,
													// so repeated joins leave no duplicates.
													if (Constants.PUSHER_ONLINE_LIST == null) {
														Constants.PUSHER_ONLINE_LIST = new ArrayList<>();
													}
													if (!Constants.PUSHER_ONLINE_LIST.contains(user.getId()))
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
														// Ids are held once, so removing the first
														// match clears the entry.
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

	/**
	 * Builds and wires every view on the screen. loginDetailPref_editor must already hold an
	 * editor when this runs, since it is written at once and from many listeners below.
	 */
	private void initializeViews() {
		TOOLBAR_NOTIFICATION = (ImageView) findViewById(R.id.toolbar_notification);
		TOOLBAR_NOTIFICATION.setOnClickListener(this);
		locateFilterLayout = (RelativeLayout) findViewById(R.id.filter_map_layout);
		locateIcon = (ImageView) findViewById(R.id.locate_me_icon);
		updatingMapText = (TextView) findViewById(R.id.updating_map_text);
		updatingMapText.setText(R.string.updating_map);
		updatingMapText.setVisibility(View.INVISIBLE);
		mapMarkerIcon = (ImageView) findViewById(R.id.map_marker_icon);
		mapMarkerIcon.setVisibility(View.GONE);
		pickUpPointText = (TextView) findViewById(R.id.pick_up_point_text);
		sourceAddressLabel = (TextView) findViewById(R.id.book_source_address_label);
		destinationAddressLabel = (TextView) findViewById(R.id.book_dest_address_label);
		otherLabel = (TextView) findViewById(R.id.book_other_requirement_label);
		// Tracking starts switched on; a place picked in the search bar switches it off again.
		loginDetailPref_editor.putBoolean("tracking", true);
		loginDetailPref_editor.apply();

		BACK = (ImageView) findViewById(R.id.toolbar_menu);
		SEARCH = (ImageView) findViewById(R.id.toolbar_search);
		SEARCH.setVisibility(View.INVISIBLE);
		messageCountText = (TextView) findViewById(R.id.toolbar_search_text);
		messageCountText.setVisibility(View.GONE);
		MESSAGE_COUNT_TEXT_LAYOUT = (LinearLayout) findViewById(R.id.toolbar_search_text_layout);
		MESSAGE_COUNT_TEXT_LAYOUT.setVisibility(View.GONE);

		SCREEN_NAME = (ImageView) findViewById(R.id.toolbar_screen_name_image);
		SCREEN_NAME.setVisibility(View.VISIBLE);
		screenNameText = (TextView) findViewById(R.id.toolbar_screen_name_text);
		screenNameText.setVisibility(View.GONE);

		bookingMapHelpText = (TextView) findViewById(R.id.booking_map_help_text_one);
		cancelBooking = (TextView) findViewById(R.id.map_cancel_booking);
		// The cancel button width is 77% of the device width, truncated: 1080 px gives 831 px.
		cancelBooking.getLayoutParams().width = (int) (0.77 * Constants.getDeviceDimension(MapScreenActivity.this).getWidth());
		bookingMapHelpTextLayout = (RelativeLayout) findViewById(R.id.booking_map_help_text_layout);
		bookingMapHelpTextMoreLayout = (LinearLayout) findViewById(R.id.booking_map_help_icon_layout);
		bookBar = (ImageView) findViewById(R.id.map_book_now);
		headerLayout = (RelativeLayout) findViewById(R.id.toolbar);

		// measure(0, 0) passes an unspecified spec of size 0, so the view reports its natural size
		// before any layout pass; the compass pin height below reads this result.
		bookBar.measure(0, 0);
		// The side menu is 80% of the device width (1080 px gives 864 px) and the full device
		// height.
		menu = new Util().setSlidingMenu(this, (int) (0.8 * Constants.getDeviceDimension(MapScreenActivity.this).getWidth()),
				Constants.getDeviceDimension(MapScreenActivity.this).getHeight(), R.id.frame_container, menu);

		compassPinImage = (ImageView) findViewById(R.id.compass_pin);
		bookValriNiaText = (TextView) findViewById(R.id.map_book_button);
		addressBarLayout = (RelativeLayout) findViewById(R.id.map_address_bar_layout);
		// The pin is as tall as the book bar's natural height. This must follow the measure call
		// above, because before it the measured height is 0.
		compassPinImage.getLayoutParams().height = bookBar.getMeasuredHeight();
		compassPinImage.measure(0, 0);
		mToolTipFrameLayout = (ToolTipRelativeLayout) findViewById(R.id.book_tooltipframelayout);
		secondToolTipFrameLayout = (ToolTipRelativeLayout) findViewById(R.id.book_tooltipframelayout);
		mainLayout = (RelativeLayout) findViewById(R.id.book_now_main_layout);
		bookNowLayout = (LinearLayout) findViewById(R.id.book_now_scroll_layout);
		close = (ImageView) findViewById(R.id.book_valrinia_close);
		expand = (ImageView) findViewById(R.id.book_valrinia_expand);
		book = (TextView) findViewById(R.id.book_button);
		quote = (TextView) findViewById(R.id.quote_button);
		date = (TextView) findViewById(R.id.book_now_etext_label);
		fromAddress = (CustomAutoCompleteEditText) findViewById(R.id.book_source_address);
		toAddress = (CustomAutoCompleteEditText) findViewById(R.id.book_dest_address);
		other = (CustomEditText) findViewById(R.id.book_other_requirement);
		female = (ImageView) findViewById(R.id.book_woman_img);
		disable = (ImageView) findViewById(R.id.book_disabled_img);
		otherLayout = (RelativeLayout) findViewById(R.id.other_requirement_layout);
		vehicleTypes = (Spinner) findViewById(R.id.map_book_vehicle);
		mapSearch = (CustomAutoCompleteEditText) findViewById(R.id.search_map_address_bar);
		mapSearch.clearFocus();
		fromAddress.clearFocus();
		toAddress.clearFocus();
		mapSearch.setThreshold(1);
		toAddress.setThreshold(1);
		fromAddress.setThreshold(1);
		mapSearch.setTypeface(textFont);
		toAddress.setTypeface(textFont);
		fromAddress.setTypeface(textFont);
		pickUpPointText.setTypeface(textFont);
		sourceAddressLabel.setTypeface(textFont);
		destinationAddressLabel.setTypeface(textFont);
		otherLabel.setTypeface(textFont);
		
		ArrayList<VehicleModel> vehicleList = new ArrayList<VehicleModel>();
		// Exactly six entries are built, so VEHICLE_TYPES and VEHICLE_IMAGES need at least six
		// each. List positions are the spinner positions read by the switch below.
		for (int count = 0; count < 6; count++) {
			VehicleModel model = new VehicleModel();
			model.setName(Constants.VEHICLE_TYPES[count]);
			model.setImage(Constants.VEHICLE_IMAGES[count]);
			vehicleList.add(model);
		}
		VehicleSpinnerAdapter adapter = new VehicleSpinnerAdapter(MapScreenActivity.this, R.layout.map_spinner_data, vehicleList);
		vehicleTypes.setAdapter(adapter);
		// Selecting Car by Default from spinner
		vehicleTypes.setSelection(1);
		vehicleTypes.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Position 0 is bike, 1 four seats, 2 six, 3 seven, 4 eight and 5 limousine; after
				// any selection exactly one of these flags is "1". Reordering the constant arrays
				// changes what each position sets here.
				switch (position) {
				case 1:
					bikeRequired = "0";
					fourPassengerCar = "1";
					sixPassengerCar = "0";
					sevenPassengerCar = "0";
					eightPassengerCar = "0";
					limousineCar = "0";
					break;
				case 0:
					bikeRequired = "1";
					fourPassengerCar = "0";
					sixPassengerCar = "0";
					sevenPassengerCar = "0";
					eightPassengerCar = "0";
					limousineCar = "0";
					break;
				case 2:
					bikeRequired = "0";
					fourPassengerCar = "0";
					sixPassengerCar = "1";
					sevenPassengerCar = "0";
					eightPassengerCar = "0";
					limousineCar = "0";
					break;
				case 3:
					bikeRequired = "0";
					fourPassengerCar = "0";
					sixPassengerCar = "0";
					sevenPassengerCar = "1";
					eightPassengerCar = "0";
					limousineCar = "0";
					break;
				case 4:
					bikeRequired = "0";
					fourPassengerCar = "0";
					sixPassengerCar = "0";
					sevenPassengerCar = "0";
					eightPassengerCar = "1";
					limousineCar = "0";
					break;
				case 5:
					bikeRequired = "0";
					fourPassengerCar = "0";
					sixPassengerCar = "0";
					sevenPassengerCar = "0";
					eightPassengerCar = "0";
					limousineCar = "1";
					break;

				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Natural sizes are measured before layout; the address bar height uses the book label's.
		mainLayout.measure(0, 0);
		book.measure(0, 0);
		close.measure(0, 0);
		expand.measure(0, 0);
		bookValriNiaText.measure(0, 0);
		// For example, a measured height of 120 px and a dpToPx result of 15 px give a 105 px bar.
		addressBarLayout.getLayoutParams().height = bookValriNiaText.getMeasuredHeight() - Constants.dpToPx(MapScreenActivity.this, 5);
		// These are saved so touch handlers can set the padding again after changing the
		// background, since a new background drawable can replace a view's padding.
		topPadding = book.getPaddingTop();
		leftBookPadding = book.getPaddingLeft();
		rightBookPadding = book.getPaddingRight();
		bottomPadding = book.getPaddingBottom();
		date.setTypeface(textFont);
		other.setTypeface(textFont);
		book.setTypeface(boldFont);
		quote.setTypeface(boldFont);
		cancelBooking.setOnClickListener(MapScreenActivity.this);
		locateIcon.setOnClickListener(MapScreenActivity.this);
		bookValriNiaText.setOnClickListener(MapScreenActivity.this);
		// The fonts are loaded here, so only setTypeface calls after this point get these faces.
		boldFont = Typeface.createFromAsset(getAssets(), "Lato-Bold.ttf");
		textFont = Typeface.createFromAsset(getAssets(), "Lato-Regular_0.ttf");

		bookValriNiaText.setTypeface(textFont);

		bookingMapHelpText.setVisibility(View.GONE);
		bookingMapHelpTextMoreLayout.setVisibility(View.GONE);
		bookingMapHelpTextLayout.setVisibility(View.GONE);
		bookBar.setVisibility(View.VISIBLE);
		addressBarLayout.setVisibility(View.VISIBLE);
		toastMargin(false);
		compassPinImage.setVisibility(View.VISIBLE);
		locateIcon.setVisibility(View.VISIBLE);
		// parseInt throws NumberFormatException if MESSAGE_COUNT is not a whole number. The count
		// and its badge show only above zero; the icon is the same either way.
		if (Constants.checkString(Constants.MESSAGE_COUNT) && Integer.parseInt(Constants.MESSAGE_COUNT) > 0) {
			SEARCH.setImageResource(R.drawable.menu_message_deactive);
			messageCountText.setVisibility(View.VISIBLE);
			messageCountText.setText(Constants.MESSAGE_COUNT);
			MESSAGE_COUNT_TEXT_LAYOUT.setVisibility(View.VISIBLE);
		} else {
			SEARCH.setImageResource(R.drawable.menu_message_deactive);
			messageCountText.setVisibility(View.GONE);
			MESSAGE_COUNT_TEXT_LAYOUT.setVisibility(View.GONE);
		}

		// The passenger look wins when both flags are true. When neither is, the book bar keeps
		// its layout image and the pick-up text its layout visibility.
		if (Constants.USER_MODEL != null && Constants.checkString(Constants.USER_MODEL.getIsUser()) && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
			bookBar.setImageResource(R.drawable.map_book_bar);
			pickUpPointText.setVisibility(View.VISIBLE);
		}

		else if (Constants.USER_MODEL != null && Constants.checkString(Constants.USER_MODEL.getIsDriver()) && Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
			bookBar.setImageResource(R.drawable.my_booking_red);
			pickUpPointText.setVisibility(View.GONE);
		}
		mapSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke starts a new PlacesTask, and only the latest is kept in
				// placesTask; earlier ones are not cancelled. When offline, the header turns red
				// instead.
				if (Constants.isConnected(MapScreenActivity.this)) {
					headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
					placesTask = new PlacesTask();
					// Fetch autocomplete suggestions for the typed text
					placesTask.execute(s.toString());
				} else {
					headerLayout.setBackgroundColor(Color.RED);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mapSearch.setDropDownHorizontalOffset(5);
		mapSearch.setDropDownVerticalOffset(0);
		toAddress.setDropDownHorizontalOffset(5);
		toAddress.setDropDownVerticalOffset(0);
		fromAddress.setDropDownHorizontalOffset(5);
		fromAddress.setDropDownVerticalOffset(0);
		mapSearch.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Blank text does nothing except hide the keyboard.
				if (Constants.checkString(mapSearch.getText().toString().trim())) {
					loginDetailPref_editor.putInt("menu", Constants.MAP);
					loginDetailPref_editor.apply();
					final String text = mapSearch.getText().toString();
					new AsyncTask<Object, Object, Object>() {

						@Override
						protected Object doInBackground(Object... params) {
							String result = "";
							try {
								// Geocoding runs off the UI thread. The result is expected as
								// "latitude,longitude", and the camera work is posted back to the
								// UI thread.
								final String address = gps.getLatiLongiFromLocation(text, MapScreenActivity.this);
								if (Constants.checkString(address)) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Constants.FAVORITE_MODEL = null;
											Constants.PLACE_FROM_MODEL = null;
											// The result needs at least two comma-separated parts,
											// latitude first.
											String[] splited = address.split(",");
											if (Constants.checkString(splited[0]) && Constants.checkString(splited[1])) {
												LatLng lngsrch = new LatLng(Double.parseDouble(splited[0]), Double.parseDouble(splited[1]));
												if (lngsrch != null) {
													// A searched place switches tracking off, both in
													// the prefs and in TRACKING_ON, and becomes the
													// point of view; the locate icon shows its unfocused
													// state.
													MAP_MOVED_MANUALLY = true;
													Constants.RESPONSE_BOOK_NOW = "0";
													loginDetailPref_editor.putBoolean("tracking", false);
													loginDetailPref_editor.apply();
													Constants.TRACKING_ON = false;
													System.out.println("tack 19199191919");
													Constants.POV_LATI = lngsrch.latitude;
													Constants.POV_LONGI = lngsrch.longitude;
													locateIcon.setImageResource(R.drawable.ic_focus_false);
													GOOGLE_MAP.moveCamera(CameraUpdateFactory.newLatLngZoom(lngsrch, Constants.CAMERA_ZOOM_LEVEL));
												}
											}
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							return result;
						}
					}.execute(null, null, null);
				}
				InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(mapSearch.getWindowToken(), 0);
			}
		});

		mapSearch.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the DONE action is handled; other actions return false so the editor's
				// default handling still runs. The search itself matches picking a suggestion
				// above.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (Constants.checkString(mapSearch.getText().toString().trim())) {
						loginDetailPref_editor.putInt("menu", Constants.MAP);
						loginDetailPref_editor.apply();
						final String text = mapSearch.getText().toString();
						new AsyncTask<Object, Object, Object>() {

							@Override
							protected Object doInBackground(Object... params) {
								String result = "";
								try {
									final String address = gps.getLatiLongiFromLocation(text, MapScreenActivity.this);
									if (Constants.checkString(address)) {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												Constants.FAVORITE_MODEL = null;
												Constants.PLACE_FROM_MODEL = null;
												String[] splited = address.split(",");
												if (Constants.checkString(splited[0]) && Constants.checkString(splited[1])) {
													LatLng lngsrch = new LatLng(Double.parseDouble(splited[0]), Double.parseDouble(splited[1]));
													if (lngsrch != null) {
														MAP_MOVED_MANUALLY = true;
														Constants.RESPONSE_BOOK_NOW = "0";
														loginDetailPref_editor.putBoolean("tracking", false);
														loginDetailPref_editor.apply();
														Constants.TRACKING_ON = false;

														System.out.println("tack 2020202202");

														Constants.POV_LATI = lngsrch.latitude;
														Constants.POV_LONGI = lngsrch.longitude;
														locateIcon.setImageResource(R.drawable.ic_focus_false);
														GOOGLE_MAP.moveCamera(CameraUpdateFactory.newLatLngZoom(lngsrch, Constants.CAMERA_ZOOM_LEVEL));
													}
												}
											}
										});
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								return result;
							}
						}.execute(null, null, null);

					}
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mapSearch.getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});

		SEARCH.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Pressing tints the icon black at alpha 75 of 255 (about 29%), and releasing
				// clears it. Returning false leaves the event to the click listener.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					SEARCH.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					SEARCH.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
				}
				return false;
			}
		});

		TOOLBAR_NOTIFICATION.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					TOOLBAR_NOTIFICATION.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					TOOLBAR_NOTIFICATION.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
				}
				return false;
			}
		});

		cancelBooking.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					cancelBooking.setTextColor(Color.parseColor("#ffffff"));
					v.setBackgroundResource(R.drawable.orange_button_background);
					// The padding is set again after each background swap so the button keeps its
					// size.
					cancelBooking.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					cancelBooking.setTextColor(Color.parseColor("#b4b4b4"));
					v.setBackgroundResource(R.drawable.orange_button_background_clicked);
					cancelBooking.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
				}
				return false;
			}
		});

		BACK.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					BACK.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					BACK.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
				}
				return false;
			}
		});

		close.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returning true consumes the whole gesture, so the close work runs here on
				// release rather than through a click listener.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					close.setColorFilter(Color.argb(0, 0, 0, 0));
					InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					input.hideSoftInputFromWindow(close.getWindowToken(), 0);
					expanded = false;
					expand.setImageResource(R.drawable.down);
					showBookingOverLay(false);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					close.setColorFilter(Color.argb(75, 0, 0, 0));
				}
				return true;
			}
		});

		expand.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// This toggles on press, not release, and consumes the gesture; expanded tracks
				// whether the extra-requirement row is shown.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!expanded) {
						expanded = true;
						expand.setImageResource(R.drawable.up);
						otherLayout.setVisibility(View.VISIBLE);
					} else {
						expanded = false;
						expand.setImageResource(R.drawable.down);
						otherLayout.setVisibility(View.GONE);
					}
				}
				return true;
			}
		});
		sourceAddressLabel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// addressPlace is 1 for the source and 2 for the destination, and it picks which
				// pin image is shown.
				addressPlace = 1;
				mapMarkerIcon.setImageResource(R.drawable.sourceaddress_pin);
				mapMarkerIcon.setVisibility(View.VISIBLE);
				toAddress.clearFocus();
				fromAddress.clearFocus();
				sourceAddressLabel.requestFocus();
			}
		});
		fromAddress.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On gaining focus, the current text is stored and the source is marked unchecked.
				// On leaving, unchanged text keeps its earlier validity without a server check, while
				// changed text goes to validateAddressAsytask. When offline, the connection dialog
				// shows instead.
				if (hasFocus) {
					sourceBeforeText = fromAddress.getText().toString().trim();
					sourceBeforeValid = sourceValid;
					sourceValid = false;
					sourceChecked = false;
					addressPlace = 1;
					mapMarkerIcon.setImageResource(R.drawable.sourceaddress_pin);
					mapMarkerIcon.setVisibility(View.VISIBLE);
				} else {
					String sourceText = fromAddress.getText().toString().trim();
					if (Constants.checkString(sourceText)) {
						if (sourceValid) {
							System.out.println("already checked");
						} else {
							if (sourceBeforeText.equalsIgnoreCase(sourceText)) {
								sourceChecked = sourceBeforeValid;
								sourceValid = sourceBeforeValid;
							} else {
								if (Constants.isConnected(MapScreenActivity.this)) {
									validateAddressAsytask atask = new validateAddressAsytask(Constants.VALIDATE_SOURCE);
									atask.execute();
								} else {
									Constants.connectionfailedDialog(MapScreenActivity.this, getResources().getString(R.string.internet_failed));
								}
							}
						}
					} else {
						if (sourceText.length() > 0) {
							sourceValid = false;
						}

					}
				}
			}
		});

		destinationAddressLabel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addressPlace = 2;
				mapMarkerIcon.setImageResource(R.drawable.destnaddress_pin);
				mapMarkerIcon.setVisibility(View.VISIBLE);
				toAddress.clearFocus();
				fromAddress.clearFocus();
				destinationAddressLabel.requestFocus();
			}
		});
		toAddress.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					destinationBeforeText = toAddress.getText().toString().trim();
					destinationBeforeValid = destinationValid;
					destinationValid = false;
					destinationChecked = false;
					addressPlace = 2;
					mapMarkerIcon.setImageResource(R.drawable.destnaddress_pin);
					mapMarkerIcon.setVisibility(View.VISIBLE);
				} else {
					// Only this text is lowercased, not the before-text, so the comparisons below
					// ignore case. Text equal to the destination placeholder is never validated.
					String destinationText = toAddress.getText().toString().toLowerCase().trim();
					if (Constants.checkString(destinationText)) {
						if (destinationValid) {
							System.out.println("already checked");
						} else {
							if (destinationText.equalsIgnoreCase(getResources().getString(R.string.destn_txt))) {
								System.out.println("default address");
							} else {
								if (destinationBeforeText.equalsIgnoreCase(destinationText)) {
									destinationChecked = destinationBeforeValid;
									destinationValid = destinationBeforeValid;
								} else {

									if (Constants.isConnected(MapScreenActivity.this)) {
										validateAddressAsytask atask = new validateAddressAsytask(Constants.VALIDATE_DESTINATION);
										atask.execute();
									} else {
										Constants.connectionfailedDialog(MapScreenActivity.this,
												getResources().getString(R.string.internet_failed));
									}
								}
							}
						}
					} else {
						if (destinationText.length() > 0) {
							destinationValid = false;
						}
					}
				}
			}
		});

		other.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					input.hideSoftInputFromWindow(other.getWindowToken(), 0);
					// DONE on the last field hides the keyboard and triggers the book button's
					// click.
					book.performClick();
					handled = true;
				}
				return handled;
			}
		});
		fromAddress.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mapMarkerIcon.setImageResource(R.drawable.sourceaddress_pin);
				if (Constants.isConnected(MapScreenActivity.this)) {
					placesTask = new PlacesTask();
					placesTask.execute(s.toString());
				} else {
					Constants.connectionfailedDialog(MapScreenActivity.this, getResources().getString(R.string.internet_failed));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Any edit clears validAddress; only a geocoded suggestion or a NEXT action sets
				// it true again.
				validAddress = false;
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		toAddress.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mapMarkerIcon.setImageResource(R.drawable.destnaddress_pin);
				if (Constants.isConnected(MapScreenActivity.this)) {
					placesTask = new PlacesTask();
					placesTask.execute(s.toString());
				} else {
					Constants.connectionfailedDialog(MapScreenActivity.this, getResources().getString(R.string.internet_failed));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				validAddress = false;
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Picking a source suggestion geocodes it into startBookLati and startBookLongi and moves
		// the camera there.
		fromAddress.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				final String text = fromAddress.getText().toString().trim();
				if (Constants.checkString(text)) {
					new AsyncTask<Object, Object, Object>() {

						@Override
						protected Object doInBackground(Object... params) {
							String result = "";
							try {
								final String address = gps.getLatiLongiFromLocation(text, MapScreenActivity.this);
								if (Constants.checkString(address)) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											String[] splited = address.split(",");
											if (Constants.checkString(splited[0]) && Constants.checkString(splited[1])) {
												startBookLati = Double.parseDouble(splited[0]);
												startBookLongi = Double.parseDouble(splited[1]);
												LatLng lngsrch = new LatLng(startBookLati, startBookLongi);
												if (lngsrch != null) {
													GOOGLE_MAP.moveCamera(CameraUpdateFactory.newLatLngZoom(lngsrch, Constants.CAMERA_ZOOM_LEVEL));
													validAddress = true;
												}
											}
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							return result;
						}
					}.execute(null, null, null);
				}
			}
		});

		fromAddress.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// NEXT starts geocoding and moves focus to the destination at once, without
				// waiting for the result. Returning true stops the default focus search.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					final String text = fromAddress.getText().toString().trim();
					if (Constants.checkString(fromAddress.getText().toString().trim())) {
						new AsyncTask<Object, Object, Object>() {

							@Override
							protected Object doInBackground(Object... params) {
								String result = "";
								try {
									final String address = gps.getLatiLongiFromLocation(text, MapScreenActivity.this);
									if (Constants.checkString(address)) {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												String[] splited = address.split(",");
												if (Constants.checkString(splited[0]) && Constants.checkString(splited[1])) {
													startBookLati = Double.parseDouble(splited[0]);
													startBookLongi = Double.parseDouble(splited[1]);
													LatLng lngsrch = new LatLng(startBookLati, startBookLongi);
													if (lngsrch != null) {
														GOOGLE_MAP.moveCamera(CameraUpdateFactory.newLatLngZoom(lngsrch, Constants.CAMERA_ZOOM_LEVEL));
														validAddress = true;
													}
												}
											}
										});
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								return result;
							}
						}.execute(null, null, null);
					}
					toAddress.requestFocus();
					return true;
				}
				return handled;
			}
		});

		// This works like the source suggestion, but fills endBookLati and endBookLongi.
		toAddress.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				final String text = toAddress.getText().toString().trim();
				if (Constants.checkString(text)) {
					new AsyncTask<Object, Object, Object>() {

						@Override
						protected Object doInBackground(Object... params) {
							String result = "";
							try {
								final String address = gps.getLatiLongiFromLocation(text, MapScreenActivity.this);
								if (Constants.checkString(address)) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											String[] splited = address.split(",");
											if (Constants.checkString(splited[0]) && Constants.checkString(splited[1])) {
												endBookLati = Double.parseDouble(splited[0]);
												endBookLongi = Double.parseDouble(splited[1]);
												LatLng lngsrch = new LatLng(endBookLati, endBookLongi);
												if (lngsrch != null) {
													GOOGLE_MAP.moveCamera(CameraUpdateFactory.newLatLngZoom(lngsrch, Constants.CAMERA_ZOOM_LEVEL));
													validAddress = true;
												}
											}
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							return result;
						}
					}.execute(null, null, null);
				}
			}
		});
		toAddress.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					final String text = toAddress.getText().toString().trim();
					if (Constants.checkString(toAddress.getText().toString().trim())) {
						new AsyncTask<Object, Object, Object>() {

							@Override
							protected Object doInBackground(Object... params) {
								String result = "";
								try {
									final String address = gps.getLatiLongiFromLocation(text, MapScreenActivity.this);
									if (Constants.checkString(address)) {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												String[] splited = address.split(",");
												if (Constants.checkString(splited[0]) && Constants.checkString(splited[1])) {
													endBookLati = Double.parseDouble(splited[0]);
													endBookLongi = Double.parseDouble(splited[1]);
													LatLng lngsrch = new LatLng(endBookLati, endBookLongi);
													if (lngsrch != null) {
														GOOGLE_MAP.moveCamera(CameraUpdateFactory.newLatLngZoom(lngsrch, Constants.CAMERA_ZOOM_LEVEL));
														validAddress = true;
													}
												}
											}
										});
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								return result;
							}
						}.execute(null, null, null);
					}
					// NEXT on the destination moves focus to the extra-requirement field.
					other.requestFocus();
					return true;
				}
				return handled;
			}
		});

		book.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Booking starts on press, not release, with quoteOnly set to 0. The gesture is
				// consumed, so no click listener runs.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					book.setTextColor(Color.parseColor("#ffffff"));
					v.setBackgroundResource(R.drawable.orange_button_background);
					book.setPadding(leftBookPadding, topPadding, rightBookPadding, bottomPadding);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					book.setTextColor(Color.parseColor("#b4b4b4"));
					v.setBackgroundResource(R.drawable.orange_button_background_clicked);
					book.setPadding(leftBookPadding, topPadding, rightBookPadding, bottomPadding);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(book.getWindowToken(), 0);
					quoteOnly = 0;
					check_cred();
				}
				return true;
			}
		});

		quote.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					quote.setTextColor(Color.parseColor("#ffffff"));
					v.setBackgroundResource(R.drawable.orange_button_background);
					quote.setPadding(leftBookPadding, topPadding, rightBookPadding, bottomPadding);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					quote.setTextColor(Color.parseColor("#b4b4b4"));
					v.setBackgroundResource(R.drawable.orange_button_background_clicked);
					quote.setPadding(leftBookPadding, topPadding, rightBookPadding, bottomPadding);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(quote.getWindowToken(), 0);
					// A quote needs a destination other than the placeholder. It runs only when
					// destinationChecked is already true; otherwise this press starts validation
					// instead.
					String address = toAddress.getText().toString().toLowerCase().trim();
					if (Constants.checkString(address) && !address.equalsIgnoreCase(getResources().getString(R.string.destn_txt))) {
						if (!destinationChecked) {
							if (Constants.checkString(address)) {
								if (Constants.isConnected(MapScreenActivity.this)) {
									validateAddressAsytask atask = new validateAddressAsytask(Constants.VALIDATE_DESTINATION);
									atask.execute();
								} else {
									Constants.connectionfailedDialog(MapScreenActivity.this, getResources().getString(R.string.internet_failed));
								}
							} else {
								if (address.length() > 0) {
									destinationValid = false;
									toAddress.setText("");
								}
							}

						} else {
							// quoteOnly is 1 for a quote and 0 for a booking when check_cred runs.
							quoteOnly = 1;
							check_cred();
						}

					} else {
						destinationValid = false;
						Constants.customToast(MapScreenActivity.this, "Please enter a destination address").show();
					}
				}
				return true;
			}
		});

		date.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				show_date_time_picker();
			}
		});

		disable.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					disable.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					disable.setColorFilter(Color.argb(75, 0, 0, 0));

					// This toggles on press; disabledSelect and disabledDriver always change
					// together, as 0/"0" or 1/"1".
					if (disabledSelect == 0) {
						disabledSelect = 1;
						disabledDriver = "1";
						disable.setImageResource(R.drawable.ic_disabled);
					} else {
						disabledSelect = 0;
						disabledDriver = "0";
						disable.setImageResource(R.drawable.disabled_deactive);
					}
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
				}
				return true;
			}
		});

		female.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					female.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					female.setColorFilter(Color.argb(75, 0, 0, 0));
					// This is the same toggle for femaleSelect and femaleDriver.
					if (femaleSelect == 0) {
						femaleSelect = 1;
						femaleDriver = "1";
						female.setImageResource(R.drawable.ic_woman);
					} else {
						femaleSelect = 0;
						female.setImageResource(R.drawable.woman_deactive);
						femaleDriver = "0";
					}
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
				}
				return true;
			}
		});

		// Map setup below only runs when Play services report SUCCESS. Otherwise the Play services
		// error dialog is offered with request code 10.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
		if (status != ConnectionResult.SUCCESS) {
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
			// A dialog cannot attach to a finishing activity's window, so it is skipped then.
			if (!isFinishing()) {
				dialog.show();
			}
		} else {
			SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			GOOGLE_MAP = fragment.getMap();
			GOOGLE_MAP.setMyLocationEnabled(false);
			GOOGLE_MAP.getUiSettings().setZoomControlsEnabled(false);
			GOOGLE_MAP.getUiSettings().setCompassEnabled(false);
			GOOGLE_MAP.setOnCameraChangeListener(MapScreenActivity.this);
			// The first camera position comes from fetchCurrentLatiLongi; when that returns null,
			// the map keeps its default camera.
			LatLng lngsrch = fetchCurrentLatiLongi();
			if (lngsrch != null) {
				GOOGLE_MAP.moveCamera(CameraUpdateFactory.newLatLngZoom(lngsrch, Constants.CAMERA_ZOOM_LEVEL));
			}
			BACK.setOnClickListener(MapScreenActivity.this);
			SEARCH.setOnClickListener(MapScreenActivity.this);
			// The back, search and book bar listeners are only attached when the map was set up.
			bookBar.setOnTouchListener(BookBarListener);

			calculateDimensions();
			// Mode 0 is Context.MODE_PRIVATE.
			ToggleCounterPref = getSharedPreferences("TPrefsFile", 0);
			ToggleCounterPref_Editor = ToggleCounterPref.edit();
		}

		GOOGLE_MAP.setOnMarkerClickListener(new OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				Constants.TRACKING_ON = false;
				locateIcon.setImageResource(R.drawable.ic_focus_false);
				LatLng ltng = marker.getPosition();
				// A tap has three outcomes. An "Add_Place" snippet opens the place dialog. A
				// second tap on the marker whose info window is open hides it and forgets it. Any
				// other tap opens the window and centres the camera on the marker. Returning true
				// marks the click as consumed, so the map does not run its own default centring
				// and info-window display.
				if (marker.getSnippet().equals("Add_Place")) {
					LatLng mark_latiLng = marker.getPosition();
					double lat = mark_latiLng.latitude;
					double lng = mark_latiLng.longitude;
					place_dialog_method(lat, lng, marker);

				} else if (Constants.checkString(lastMarkerClicked) && lastMarkerClicked.equalsIgnoreCase(marker.getSnippet()) && marker.isInfoWindowShown()) {
					System.out.println("hidingggggggggggggggggg");
					marker.hideInfoWindow();
					lastMarkerClicked = "";
				} else {
					System.out.println("showingggggggggggg");
					// Reset here so the next info-window click takes the branch that shows the
					// window again.
					showingMarker = false;
					lastMarkerClicked = marker.getSnippet();
					marker.showInfoWindow();
					CameraPosition cameraPosition = new CameraPosition.Builder().target(ltng).zoom(Constants.CAMERA_ZOOM_LEVEL).bearing(0)
							.tilt(0)
							.build();
					// This is cleared before the animated move, while searches set it back to
					// true. The animation lasts 200 ms and resets bearing and tilt to 0.
					MAP_MOVED_MANUALLY = false;
					GOOGLE_MAP.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 200, null);
				}
				return true;
			}
		});
		GOOGLE_MAP.setInfoWindowAdapter(new CustomInfoWindowAdapter());

		GOOGLE_MAP.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(final Marker marker) {
				locateIcon.setImageResource(R.drawable.ic_focus_false);
				// showingMarker flips to true on the first info-window click after a marker tap.
				// Every click hides the window; only that first one shows it again.
				if (showingMarker) {
					marker.hideInfoWindow();
				} else {
					marker.hideInfoWindow();
					showingMarker = true;
					marker.showInfoWindow();
				}
				String rating_value = "";
				String review_value = "";

				String entity_name = "";
				String entity_address = "";
				String entity_picture = "";
				String entityType = "";
				String entityStatus = "";

				// The snippet is a colon-separated record. Field 0 is the name, 1 the address, 2
				// the review value, 3 the rating, 4 the picture, 7 the entity type and 8 the
				// entity status; fields 5 and 6 are not read here. A snippet with a colon must
				// hold at least nine fields or the reads throw. Without a colon, all of these stay
				// empty strings.
				if (marker.getSnippet().contains(":")) {
					String[] split_snippet_data = marker.getSnippet().split(":");
					System.out.println("snippet array size :" + split_snippet_data.length);
					for (int i = 0; i < split_snippet_data.length; i++) {
						System.out.println(i + " is : " + split_snippet_data[i]);
					}

					entity_name = split_snippet_data[0].trim();
					entity_address = split_snippet_data[1].trim();

					review_value = split_snippet_data[2].trim();
					rating_value = split_snippet_data[3].trim();

					entity_picture = split_snippet_data[4].trim();

					entityType = split_snippet_data[7].trim();
					entityStatus = split_snippet_data[8].trim();
				}

				String pin_title = marker.getTitle();
				if (Constants.checkString(pin_title)) {
					Constants.PIN_CLICK_LATI = marker.getPosition().latitude;
					Constants.PIN_CLICK_LONGI = marker.getPosition().longitude;
					// The title is also colon-separated, with the marker type in field 0. A
					// "passenger_place" title must hold nine fields, with longitude in field 5
					// before latitude in field 6. Every other type needs at least seven fields,
					// read as business, driver, person, booking, advert and friend ids in fields 1
					// to 6. A shorter title of another type opens nothing.
					if (pin_title.contains(":")) {
						String[] split_title_data = pin_title.split(":");
						String marker_type = split_title_data[0].trim();
						System.out.println("title array size" + split_title_data.length + "   " + marker_type);

						if (Constants.checkString(marker_type)) {
							if (marker_type.equalsIgnoreCase("passenger_place")) {
								String marker_pointOfInterest_id = split_title_data[1].trim();
								String marker_place_person_id = split_title_data[2].trim();
								String marker_place_driver_id = split_title_data[3].trim();
								String marker_place_business_id = split_title_data[4].trim();
								String marker_place_longi_id = split_title_data[5].trim();
								String marker_place_lati_id = split_title_data[6].trim();
								String marker_place_isadvert = split_title_data[7].trim();
								String marker_place_distance = split_title_data[8].trim();

								savePlaceMarkerDataInModel(marker_pointOfInterest_id, marker_place_person_id, marker_place_driver_id,
										marker_place_business_id, entity_name, entity_picture, entity_address, marker_place_longi_id,
										marker_place_lati_id, marker_place_isadvert, marker_place_distance);
								Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
								Intent move = new Intent(MapScreenActivity.this, PlaceBookActivity.class);

								// When this screen was opened with a "placefrom" extra, the next
								// screen gets no "FromWhere" extra and this activity finishes
								// after starting it. Without that extra, this screen stays on the
								// stack.
								if (!getIntent().hasExtra("placefrom")) {
									move.putExtra("FromWhere", "MapScreen");
								}

								startActivity(move);
								if (getIntent().hasExtra("placefrom")) {
									finish();
								}

								overridePendingTransition(R.anim.left, R.anim.right);

							}
							else if (split_title_data.length >= 7) {
									String marker_business_id = split_title_data[1].trim();
									String marker_driver_id = split_title_data[2].trim();
									String marker_person_id = split_title_data[3].trim();
									String marker_booking_id = split_title_data[4].trim();
									String marker_advert_id = split_title_data[5].trim();
									String marker_friend_id = split_title_data[6].trim();
									if (marker_type.equalsIgnoreCase("cab_firm")) {
										// The passenger test comes first, so an account with both
										// flags true takes the passenger path.
										if (Constants.checkString(Constants.USER_MODEL.getIsUser()) && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
											saveMarkerDataInModel(marker_business_id, marker_driver_id, marker_person_id, marker_booking_id, review_value,
													rating_value);
											Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
											Intent move = new Intent(MapScreenActivity.this, CabFirmActivity.class);
											move.putExtra("FromClass", "MapScreen");
											startActivity(move);
											overridePendingTransition(R.anim.left, R.anim.right);
										} else if (Constants.checkString(Constants.USER_MODEL.getIsDriver()) && Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
											// Drivers open the booking status view for company and driver pins
											if (entityType.equalsIgnoreCase("1") || entityType.equalsIgnoreCase("2")) {
												// Only the driver and business ids come from the
												// pin; the person and booking ids are fixed at "0".
												Constants.CAB_MODEL = new CabFirmModel();
												Constants.CAB_MODEL.driverId = marker_driver_id;
												Constants.CAB_MODEL.personId = "0";
												Constants.CAB_MODEL.bookingId = "0";
												Constants.CAB_MODEL.businessId = marker_business_id;
												Constants.CAB_MODEL.cabcommentcount = review_value;
												Constants.CAB_MODEL.cabrating = rating_value;
												Intent movee = new Intent(MapScreenActivity.this, CabFirmActivity.class);
												movee.putExtra("FromClass", "BookingStatus");
												startActivity(movee);
												overridePendingTransition(R.anim.left, R.anim.right);
											}
										}
									}

									else if (marker_type.equalsIgnoreCase("friend")) {
										if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true") && Constants.checkString(Constants.USER_MODEL.getIsUser())
												&& Constants.checkString(marker_friend_id)) {
											Constants.FRIEND_MODEL = new FriendModel();
											Constants.FRIEND_MODEL.setFriendId(marker_person_id);
											loginDetailPref_editor.putInt("menu", Constants.FRIEND);
											loginDetailPref_editor.putString("friendId", marker_person_id);
											loginDetailPref_editor.apply();

											Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
											Intent move = new Intent(MapScreenActivity.this, FriendDetailActivity.class);
											move.putExtra("class", "map");
											startActivity(move);

											overridePendingTransition(R.anim.left, R.anim.right);
										}
									} else if (marker_type.equalsIgnoreCase("unknown_cab_pin")) {
										if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true") && Constants.checkString(Constants.USER_MODEL.getIsUser())) {

											// For this pin the shared BOOKING_MODEL is reused when
											// present, so any field not set below keeps its value
											// from an earlier booking.
											if (Constants.BOOKING_MODEL == null) {
												Constants.BOOKING_MODEL = new BookingModel();
											}
											Constants.BOOKING_MODEL.setBusinessId(marker_business_id);
											Constants.BOOKING_MODEL.setDriverId(marker_driver_id);
											Constants.BOOKING_MODEL.setPersonId(marker_person_id);
											Constants.BOOKING_MODEL.setBookingId(marker_booking_id);
											Constants.BOOKING_MODEL.setEntityType(entityType);
											Constants.BOOKING_MODEL.setEntityStatus(entityStatus);
											Constants.BOOKING_MODEL.setBookingCancelled("0");
											loginDetailPref_editor.putInt("menu", Constants.BOOKING);
											loginDetailPref_editor.apply();
											Constants.VIEW_MAP_SHOW = false;
											Intent move = new Intent(MapScreenActivity.this, BookingStatusActivity.class);
											move.putExtra("class", "map");
											startActivity(move);

											overridePendingTransition(R.anim.left, R.anim.right);
										}

										else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true") && Constants.checkString(Constants.USER_MODEL.getIsDriver())) {

											if (Constants.BOOKING_MODEL == null) {
												Constants.BOOKING_MODEL = new BookingModel();
											}
											Constants.BOOKING_MODEL.setBusinessId(marker_business_id);
											Constants.BOOKING_MODEL.setDriverId(marker_driver_id);
											Constants.BOOKING_MODEL.setPersonId(marker_person_id);
											Constants.BOOKING_MODEL.setBookingId(marker_booking_id);
											Constants.BOOKING_MODEL.setEntityType(entityType);
											Constants.BOOKING_MODEL.setEntityStatus(entityStatus);
											Constants.BOOKING_MODEL.setBookingCancelled("0");
											// Drivers get VIEW_MAP_SHOW true and receive the
											// person and booking ids as extras; the passenger
											// booking paths set it false.
											Constants.VIEW_MAP_SHOW = true;

											Intent move = new Intent(MapScreenActivity.this, DriverBookingStatusActivity.class);
											move.putExtra("person", Constants.BOOKING_MODEL.getPersonId());
											move.putExtra("booking", Constants.BOOKING_MODEL.getBookingId());
											move.putExtra("class", "map");
											startActivity(move);

											overridePendingTransition(R.anim.left, R.anim.right);
										}
									}

									else if (marker_type.equalsIgnoreCase("passenger_booking_pin")) {

										if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true") && Constants.checkString(Constants.USER_MODEL.getIsUser())) {

											// This reuses the shared model and leaves
											// BookingCancelled as it was, unlike the other booking
											// pins.
											if (Constants.BOOKING_MODEL == null) {
												Constants.BOOKING_MODEL = new BookingModel();
											}
											Constants.BOOKING_MODEL.setBusinessId(marker_business_id);
											Constants.BOOKING_MODEL.setDriverId(marker_driver_id);
											Constants.BOOKING_MODEL.setPersonId(marker_person_id);
											Constants.BOOKING_MODEL.setBookingId(marker_booking_id);
											Constants.BOOKING_MODEL.setEntityType(entityType);
											Constants.BOOKING_MODEL.setEntityStatus(entityStatus);
											loginDetailPref_editor.putInt("menu", Constants.BOOKING);
											loginDetailPref_editor.apply();
											Constants.VIEW_MAP_SHOW = false;
											Intent move = new Intent(MapScreenActivity.this, BookingStatusActivity.class);
											move.putExtra("class", "map");
											startActivity(move);

											overridePendingTransition(R.anim.left, R.anim.right);
										}
									}

									else if (marker_type.equalsIgnoreCase("accepted_cab_pin")) {
										if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true") && Constants.checkString(Constants.USER_MODEL.getIsUser())) {

											// A fresh model is built here, so nothing from an
											// earlier booking carries over.
											Constants.BOOKING_MODEL = new BookingModel();
											Constants.BOOKING_MODEL.setBusinessId(marker_business_id);
											Constants.BOOKING_MODEL.setDriverId(marker_driver_id);
											Constants.BOOKING_MODEL.setPersonId(marker_person_id);
											Constants.BOOKING_MODEL.setBookingId(marker_booking_id);
											Constants.BOOKING_MODEL.setEntityType(entityType);
											Constants.BOOKING_MODEL.setEntityStatus(entityStatus);
											Constants.BOOKING_MODEL.setBookingCancelled("0");
											loginDetailPref_editor.putInt("menu", Constants.BOOKING);
											loginDetailPref_editor.apply();

											Intent move = new Intent(MapScreenActivity.this, BookingStatusActivity.class);
											Constants.VIEW_MAP_SHOW = false;
											move.putExtra("class", "map");
											startActivity(move);

											overridePendingTransition(R.anim.left, R.anim.right);
										}
									}

									else if (marker_type.equalsIgnoreCase("declined_cab_pin")) {
										if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true") && Constants.checkString(Constants.USER_MODEL.getIsUser())) {
											Constants.BOOKING_MODEL = new BookingModel();
											Constants.BOOKING_MODEL.setBusinessId(marker_business_id);
											Constants.BOOKING_MODEL.setDriverId(marker_driver_id);
											Constants.BOOKING_MODEL.setPersonId(marker_person_id);
											Constants.BOOKING_MODEL.setBookingId(marker_booking_id);
											Constants.BOOKING_MODEL.setEntityType(entityType);
											Constants.BOOKING_MODEL.setEntityStatus(entityStatus);
											// This is the only pin type that marks the booking as
											// cancelled.
											Constants.BOOKING_MODEL.setBookingCancelled("1");
											loginDetailPref_editor.putInt("menu", Constants.BOOKING);
											loginDetailPref_editor.apply();

											Intent move = new Intent(MapScreenActivity.this, BookingStatusActivity.class);
											Constants.VIEW_MAP_SHOW = false;
											move.putExtra("class", "map");
											startActivity(move);

											overridePendingTransition(R.anim.left, R.anim.right);
										}
									} else if (marker_type.equalsIgnoreCase("Favorite")) {
										if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true") && Constants.checkString(Constants.USER_MODEL.getIsUser())) {
											saveMarkerDataInModel(marker_business_id, marker_driver_id, marker_person_id, marker_booking_id, review_value,
													rating_value);
											Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
											Intent move = new Intent(MapScreenActivity.this, CabFirmActivity.class);
											move.putExtra("FromClass", "MapScreen");
											startActivity(move);
											overridePendingTransition(R.anim.left, R.anim.right);
										}
									}

									else if (marker_type.equalsIgnoreCase("Favorite_Grid")) {
										if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true") && Constants.checkString(Constants.USER_MODEL.getIsUser())) {
											saveMarkerDataInModel(marker_business_id, marker_driver_id, marker_person_id, marker_booking_id, review_value,
													rating_value);
											Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
											Intent move = new Intent(MapScreenActivity.this, CabFirmActivity.class);
											move.putExtra("FromClass", "FavGrid");
											startActivity(move);
											overridePendingTransition(R.anim.left, R.anim.right);
										}
									} else if (marker_type.equalsIgnoreCase("Advert_pin")) {

										if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true") && Constants.checkString(Constants.USER_MODEL.getIsUser())
												&& Constants.checkString(marker_advert_id)) {
											Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
											Intent move = new Intent(MapScreenActivity.this, AdvertActivity.class);
											move.putExtra("advertId", marker_advert_id);
											move.putExtra("advert_name", entity_name);
											startActivity(move);
											overridePendingTransition(R.anim.left, R.anim.right);
										}
									} else if (marker_type.equalsIgnoreCase("passenger")) {
										if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
											Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
											Intent moveToHelp = new Intent(MapScreenActivity.this, PassengerEditProfileActivity.class);
											moveToHelp.putExtra("class", true);
											startActivity(moveToHelp);
											overridePendingTransition(R.anim.left, R.anim.right);
										}
									} else if (marker_type.equalsIgnoreCase("driver_pin")) {
										// Here the driver test comes first, so an account with
										// both flags true opens the driver profile; other
										// passengers see the cab firm page.
										if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
											Constants.TRACK_ME_COUNTER = 1;
											Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
											Intent moveToHelp = new Intent(MapScreenActivity.this, DriverEditProfileActivity.class);
											moveToHelp.putExtra("class", true);
											startActivity(moveToHelp);
											overridePendingTransition(R.anim.left, R.anim.right);
										} else if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true") && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")
												&& Constants.checkString(Constants.USER_MODEL.getIsUser())) {
											saveMarkerDataInModel(marker_business_id, marker_driver_id, marker_person_id, marker_booking_id, review_value,
													rating_value);
											Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
											Intent move = new Intent(MapScreenActivity.this, CabFirmActivity.class);
											move.putExtra("FromClass", "MapScreen");
											startActivity(move);
											overridePendingTransition(R.anim.left, R.anim.right);
										}
									} else if (marker_type.equalsIgnoreCase("Tracking_pin")) {
										if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
											Constants.TRACK_ME_COUNTER = 1;
											Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
											Intent moveToHelp = new Intent(MapScreenActivity.this, PassengerEmergencyActivity.class);
											startActivity(moveToHelp);
											overridePendingTransition(R.anim.left, R.anim.right);
										}
									} else if (marker_type.equalsIgnoreCase("Tracked_pin")) {
										// Unlike the photo variant, the tapped ids are saved for
										// every role, before the passenger check.
										saveMarkerDataInModel(marker_business_id, marker_driver_id, marker_person_id, marker_booking_id, review_value,
												rating_value);
										if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
											int position = 0;
											// This finds the row of shownMarkerList whose
											// business, driver, person, friend and booking ids
											// match the title, comparing RowNumber with title
											// field 5. If no row matches, position stays 0 and the
											// first row's data is sent, so shownMarkerList must be
											// non-null and non-empty here. Every row must also
											// carry all six keys, since a missing key gives null
											// and the comparison throws.
											for (int count = 0; count < shownMarkerList.size(); count++) {
												HashMap<String, String> hmPlace = shownMarkerList.get(count);
												String biddd = hmPlace.get("BusinessId");
												String diddd = hmPlace.get("DriverId");
												String rowid = hmPlace.get("RowNumber");
												String friend = hmPlace.get("Friend");
												String bookingid = hmPlace.get("BookingId");
												String personid = hmPlace.get("PersonId");

												if (biddd.equalsIgnoreCase(marker_business_id) && diddd.equalsIgnoreCase(marker_driver_id)
														&& personid.equalsIgnoreCase(marker_person_id) && friend.equalsIgnoreCase(marker_friend_id)
														&& rowid.equalsIgnoreCase(marker_advert_id) && bookingid.equalsIgnoreCase(marker_booking_id)) {
													position = count;
													break;
												}
											}
											Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
											Intent tracked = new Intent(MapScreenActivity.this, TrackedPinDetailActivity.class);
											tracked.putExtra("image", false);
											tracked.putExtra("dateTime", shownMarkerList.get(position).get("LastLocated"));
											tracked.putExtra("longitude", shownMarkerList.get(position).get("Longitude"));
											tracked.putExtra("latitude", shownMarkerList.get(position).get("Latitude"));
											tracked.putExtra("pinTitle", shownMarkerList.get(position).get("EntityTitle"));
											startActivity(tracked);
											overridePendingTransition(R.anim.left, R.anim.right);
										}
									} else if (marker_type.equalsIgnoreCase("Tracked_pin_photo")) {

										if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
											int position = 0;
											// This is the same lookup as for "Tracked_pin", but
											// this branch saves no marker data and sends image as
											// true.
											for (int count = 0; count < shownMarkerList.size(); count++) {
												HashMap<String, String> hmPlace = shownMarkerList.get(count);
												String biddd = hmPlace.get("BusinessId");
												String diddd = hmPlace.get("DriverId");
												String rowid = hmPlace.get("RowNumber");
												String friend = hmPlace.get("Friend");
												String bookingid = hmPlace.get("BookingId");
												String personid = hmPlace.get("PersonId");

												if (biddd.equalsIgnoreCase(marker_business_id) && diddd.equalsIgnoreCase(marker_driver_id)
														&& personid.equalsIgnoreCase(marker_person_id) && friend.equalsIgnoreCase(marker_friend_id)
														&& rowid.equalsIgnoreCase(marker_advert_id) && bookingid.equalsIgnoreCase(marker_booking_id)) {
													position = count;
													break;
												}
											}
											Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
											Intent tracked = new Intent(MapScreenActivity.this, TrackedPinDetailActivity.class);
											tracked.putExtra("image", true);
											tracked.putExtra("dateTime", shownMarkerList.get(position).get("LastLocated"));
											tracked.putExtra("longitude", shownMarkerList.get(position).get("Longitude"));
											tracked.putExtra("latitude", shownMarkerList.get(position).get("Latitude"));
											tracked.putExtra("pinTitle", shownMarkerList.get(position).get("EntityTitle"));
											startActivity(tracked);
											overridePendingTransition(R.anim.left, R.anim.right);
										}
									}
							}
						}
					}

					else {
						// A title without a colon has no marker type and only shows this toast.
						Constants.customToast(MapScreenActivity.this, "No details to show").show();
					}
				}
			}
		});

		GOOGLE_MAP.setOnMarkerDragListener(new OnMarkerDragListener() {

			@Override
			public void onMarkerDragStart(Marker marker) {
			}

			@Override
			public void onMarkerDrag(Marker marker) {
			}

			@Override
			public void onMarkerDragEnd(final Marker marker) {
			}
		});

	}

    /**
     * The header is 8% of the display height, so a 1920 px tall display gives a 153 px header.
     * Measured sizes are 0 until layout has run, so calling this earlier leaves both paddings at
     * 0.
     */
    private void calculateDimensions() {
        Display display = Constants.getDeviceDimension(MapScreenActivity.this);
        headerLayout.getLayoutParams().height = (int) (0.08 * display.getHeight());
        bookNowLayout.setPadding(close.getMeasuredWidth() / 2, close.getMeasuredWidth() / 4, close.getMeasuredWidth() / 2, close.getMeasuredWidth() / 4);
        mainLayout.setPadding(0, 0, 0, expand.getMeasuredHeight() / 2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHomeWatcher.startWatch();
        // A delay value of 1 is SENSOR_DELAY_GAME, a fast rate, so this listener receives frequent
        // orientation events while the screen is resumed.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), 1);

        // The "home" flag sends the user back through PusherInitializationActivity. The flags
        // start a fresh task and finish() removes this screen, so back navigation cannot return
        // here.
        if (LoginDetailPref.getBoolean("home", false)) {
            Intent passIntent = new Intent(MapScreenActivity.this, PusherInitializationActivity.class);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(passIntent);
            finish();
            overridePendingTransition(R.anim.left, R.anim.right);
        } else {
            // Checks run left to right, so each null test guards the getConnection() and
            // getState() calls after it. A missing phone or a connection that is closing or closed
            // both lead to the restart path.
            if (Constants.phone == null || Constants.MAP_PUSHER == null || Constants.MAP_PUSHER.getConnection() == null || Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.DISCONNECTING || Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.DISCONNECTED) {
                // no usable pusher connection: disconnect and restart the initialization screen
                Intent disconnect = new Intent(this, DisconnectService.class);
                // The disconnect service is started first. The relaunch below waits 1000 ms so it
                // does not race that service.
                startService(disconnect);
                System.out.println("  map screen status screennnnnnnnnnn");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This Handler is created inside runOnUiThread, so the delayed relaunch is
                        // posted to the main looper.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                Intent passIntent = new Intent(MapScreenActivity.this, PusherInitializationActivity.class);
                                passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(passIntent);
                                finish();
                                overridePendingTransition(R.anim.left, R.anim.right);
                            }
                        }, 1000);

                    }
                });


            } else {
                // Rebuilds the shared user model from saved login details only when it is empty.
                // The id fields default to "0" and the other fields to "".
                if (Constants.USER_MODEL == null) {
                    Constants.USER_MODEL = new UserModel();
                    Constants.USER_MODEL.setFullName(LoginDetailPref.getString("fullName", ""));
                    Constants.USER_MODEL.setIsUser(LoginDetailPref.getString("isUser", ""));
                    Constants.USER_MODEL.setIsDriver(LoginDetailPref.getString("isDriver", ""));
                    Constants.USER_MODEL.setIsBusinessContact(LoginDetailPref.getString("isBusinessContact", ""));
                    Constants.USER_MODEL.setDefaultMapRefreshRate(LoginDetailPref.getString("defaultMapRefreshRate", ""));
                    Constants.USER_MODEL.setSIPAddress(LoginDetailPref.getString("sipAddress", ""));
                    Constants.USER_MODEL.setDriverId(LoginDetailPref.getString("driverId", "0"));
                    Constants.USER_MODEL.setBusinessId(LoginDetailPref.getString("businessId", "0"));
                    Constants.USER_MODEL.setRating(LoginDetailPref.getString("rating", ""));
                    Constants.USER_MODEL.setPersonId(LoginDetailPref.getString("personId", "0"));
                    Constants.USER_MODEL.setCommentCount(LoginDetailPref.getString("commentCount", ""));
                    Constants.USER_MODEL.setTelephone(LoginDetailPref.getString("telephone", ""));
                    Constants.USER_MODEL.setDriverTelephone(LoginDetailPref.getString("driverTelephone", ""));
                }
                // Cleared before resumeCode so the rest of the resume logic treats this screen as
                // the active one.
                Constants.OTHER_CLASS = false;
                resumeCode();
            }
        }

        // Listens for the local "online_status" and "internet" broadcasts. These action strings
        // must match the ones the senders use.
        LocalBroadcastManager.getInstance(MapScreenActivity.this).registerReceiver(mOnlineReceiver, new IntentFilter("online_status"));
        LocalBroadcastManager.getInstance(MapScreenActivity.this).registerReceiver(mInternetReceiver, new IntentFilter("internet"));

    }

    /**
     * Does nothing while a call is active. Otherwise the order is: a "screen" extra first, then a
     * return to the booking grid, then the saved menu choice.
     */
    private void resumeCode() {
        if (Constants.CALL_ACTIVE) {
            System.out.println("call is ongoing");

        } else {
            if (getIntent().hasExtra("screen")) {
                Constants.PLACE_BACK = false;
                bookingMapHelpText.setVisibility(View.GONE);
                bookingMapHelpTextMoreLayout.setVisibility(View.GONE);
                bookingMapHelpTextLayout.setVisibility(View.GONE);
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    if (extras.containsKey("screen")) {
                        System.out.println("extra present  " + getIntent().getStringExtra("screen"));
                        if (getIntent().getStringExtra("screen").equalsIgnoreCase("friend")) {
                            SlidingMenuActiveLayout.friendLayout.performClick();
                            // Closes the sliding menu when the friend click left it open.
                            if (menu.isMenuShowing())
                                menu.toggle();
                        }
                    }
                }

            } else if (Constants.BACK_TO_MAP_OR_BOOKING_GRID) {
                //comes from some other screen
                Constants.PLACE_BACK = false;
                bookingMapHelpText.setVisibility(View.GONE);
                bookingMapHelpTextMoreLayout.setVisibility(View.GONE);
                bookingMapHelpTextLayout.setVisibility(View.GONE);
                // The booking selection is saved before the click, so later resumes open the
                // booking screen again.
                loginDetailPref_editor.putInt("menu", Constants.BOOKING);
                loginDetailPref_editor.apply();
                System.out.println("1111111111111111111111111111");
                SlidingMenuActiveLayout.bookingLayout.performClick();

            } else {


                // With no saved menu choice, the screen opens in map mode.
                if (LoginDetailPref.getInt("menu", Constants.MAP) == Constants.MAP) {
                    // Booking-address mode hides the address bar, book bar, pin and locate icon.
                    // It also drops the user marker reference and the accuracy circle.
                    if (Constants.PARTICULAR_BOOKING_SCREEN_MAP || getIntent().hasExtra("startAddress")) {
                        BACK.setImageResource(R.drawable.ic_back);
                        bookingMapHelpText.setVisibility(View.VISIBLE);
                        bookingMapHelpTextLayout.setVisibility(View.VISIBLE);
                        addressBarLayout.setVisibility(View.GONE);
                        bookBar.setVisibility(View.GONE);
                        toastMargin(true);
                        compassPinImage.setVisibility(View.GONE);
                        locateIcon.setVisibility(View.GONE);
                        bookValriNiaText.setVisibility(View.GONE);
                        userMarker = null;
                        if (mapCircle != null)
                            mapCircle.remove();
                        SEARCH.setVisibility(View.INVISIBLE);
                        // A particular booking shows help text two with no "more" section. A
                        // start-address pick shows text one with the "more" section.
                        if (Constants.PARTICULAR_BOOKING_SCREEN_MAP) {
                            bookingMapHelpText.setText(Html.fromHtml(getResources().getString(R.string.booking_map_help_text_two)));
                            bookingMapHelpTextMoreLayout.setVisibility(View.GONE);
                        } else {
                            bookingMapHelpText.setText(Html.fromHtml(getResources().getString(R.string.booking_map_help_text_one)));
                            bookingMapHelpTextMoreLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // PLACE_BACK skips this normal-map reset for one resume only, because it
                        // is cleared right after this block.
                        if (!Constants.PLACE_BACK) {
                            bookingMapHelpText.setVisibility(View.GONE);
                            bookingMapHelpTextMoreLayout.setVisibility(View.GONE);
                            bookingMapHelpTextLayout.setVisibility(View.GONE);
                            toastMargin(false);
                            bookBar.setVisibility(View.VISIBLE);
                            addressBarLayout.setVisibility(View.VISIBLE);
                            compassPinImage.setVisibility(View.VISIBLE);
                            locateIcon.setVisibility(View.VISIBLE);
                            SEARCH.setVisibility(View.VISIBLE);
                            // The book text is shown for users and hidden for drivers. If neither
                            // flag is "true", its visibility stays as it was.
                            if (Constants.USER_MODEL != null && Constants.checkString(Constants.USER_MODEL.getIsUser()) && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true"))
                                bookValriNiaText.setVisibility(View.VISIBLE);
                            else if (Constants.USER_MODEL != null && Constants.checkString(Constants.USER_MODEL.getIsDriver()) && Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true"))
                                bookValriNiaText.setVisibility(View.GONE);

                            if (Constants.checkString(Constants.MESSAGE_COUNT) && Integer.parseInt(Constants.MESSAGE_COUNT) > 0) {
                                SEARCH.setImageResource(R.drawable.menu_message_deactive);
                                messageCountText.setVisibility(View.VISIBLE);
                                messageCountText.setText(Constants.MESSAGE_COUNT);

                                MESSAGE_COUNT_TEXT_LAYOUT.setVisibility(View.VISIBLE);
                            } else {
                                SEARCH.setImageResource(R.drawable.menu_message_deactive);
                                messageCountText.setVisibility(View.GONE);
                                MESSAGE_COUNT_TEXT_LAYOUT.setVisibility(View.GONE);

                            }
                        }
                    }
                    Constants.PLACE_BACK = false;


                    messageCountText.setVisibility(View.GONE);
                    MESSAGE_COUNT_TEXT_LAYOUT.setVisibility(View.GONE);
                    // The header turns red when offline. Driver status is fetched only for drivers
                    // in normal map mode.
                    if (Constants.isConnected(MapScreenActivity.this)) {
                        headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        if (!Constants.PARTICULAR_BOOKING_SCREEN_MAP && !getIntent().hasExtra("startAddress") && Constants.checkString(Constants.USER_MODEL.getIsDriver()) && Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true"))
                            RetriveDriverStatusTask();
                    } else
                        headerLayout.setBackgroundColor(Color.RED);

                } else {
                    BACK.setImageResource(R.drawable.ic_back);
                    messageCountText.setVisibility(View.GONE);
                    MESSAGE_COUNT_TEXT_LAYOUT.setVisibility(View.GONE);
                    bookingMapHelpText.setVisibility(View.GONE);
                    bookingMapHelpTextMoreLayout.setVisibility(View.GONE);
                    bookingMapHelpTextLayout.setVisibility(View.GONE);
                }

                // A book-now response of "0" enables the book bar. Any other value disables it,
                // and the bar is hidden only in booking-address mode.
                if (Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")) {
                    bookBar.setEnabled(true);
                } else {
                    bookBar.setEnabled(false);
                    if (Constants.PARTICULAR_BOOKING_SCREEN_MAP || getIntent().hasExtra("startAddress")) {
                        toastMargin(true);
                        bookBar.setVisibility(View.GONE);
                        addressBarLayout.setVisibility(View.GONE);
                        compassPinImage.setVisibility(View.GONE);
                        locateIcon.setVisibility(View.GONE);
                    } else {
                        toastMargin(false);
                        bookBar.setVisibility(View.VISIBLE);
                        addressBarLayout.setVisibility(View.VISIBLE);
                        locateIcon.setVisibility(View.VISIBLE);
                        compassPinImage.setVisibility(View.VISIBLE);
                    }
                }
                // An empty rate keeps the previous value. For example, "30" gives 30, while "0" or
                // "abc" gives 60.
                if (Constants.checkString(Constants.USER_MODEL.getDefaultMapRefreshRate())) {
                    try {

                        if (Constants.USER_MODEL.getDefaultMapRefreshRate().equalsIgnoreCase("0"))
                            mapRefreshRate = 60;
                        else
                            mapRefreshRate = Integer.parseInt(Constants.USER_MODEL.getDefaultMapRefreshRate());
                    } catch (Exception e) {
                        mapRefreshRate = 60;
                        e.printStackTrace();
                    }

                }

                MAP_MOVED_MANUALLY = true;


                // Arriving with a start address while ready turns tracking on, and both flags are
                // persisted before the camera moves. The startLatitude and startLongitude extras
                // must be present and numeric, because parseDouble throws on null or bad text.
                if (Constants.POV_LATI != 0 && Constants.POV_LONGI != 0 && Constants.READY && getIntent().hasExtra("startAddress")) {
                    System.out.println("firsttttttttttttttttttttttttttttttttttt");
                    loginDetailPref_editor.putBoolean("ready", false);
                    Constants.READY = false;
                    Constants.TRACKING_ON = true;
                    loginDetailPref_editor.putBoolean("tracking", true);
                    loginDetailPref_editor.apply();
                    Constants.POV_LATI = Double.parseDouble(getIntent().getStringExtra("startLatitude"));
                    Constants.POV_LONGI = Double.parseDouble(getIntent().getStringExtra("startLongitude"));
                    GOOGLE_MAP.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Constants.POV_LATI, Constants.POV_LONGI), Constants.CAMERA_ZOOM_LEVEL));
                    // A cancelled Timer cannot schedule new tasks, so a fresh one is created
                    // before startTimer on every path.
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                        timer = new Timer();
                        startTimer();
                    } else {
                        timer = new Timer();
                        startTimer();
                    }
                } else {
                    // Without a start address, the ready and tracking state is restored from saved
                    // preferences.
                    Constants.READY = LoginDetailPref.getBoolean("ready", false);
                    Constants.TRACKING_ON = LoginDetailPref.getBoolean("tracking", false);
                    if (Constants.READY) {
                        System.out.println("fourrrrrrrrrrrrrrrrr");
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                            timer = new Timer();
                            startTimer();
                        } else {
                            timer = new Timer();
                            startTimer();
                        }

                        // Both lists must be non-null here. With no pins shown, ready is cleared
                        // and the camera recentres on the current location when one is known.
                        if (shownMarkerList.size() == 0 && markerList.size() == 0) {
                            System.out.println("run mappingsea because of no pin");
                            Constants.READY = false;
                            LatLng lngsrch = fetchCurrentLatiLongi();
                            if (lngsrch != null)
                                GOOGLE_MAP.moveCamera(CameraUpdateFactory.newLatLngZoom(lngsrch, Constants.CAMERA_ZOOM_LEVEL));
                        }
                        // The "placeRemove" flag is a one-shot. It is cleared and saved before
                        // passengerPlaceTask runs, so the task is triggered once per setting.
                        if (LoginDetailPref.getBoolean("placeRemove", false)) {
                            loginDetailPref_editor.putBoolean("placeRemove", false);
                            loginDetailPref_editor.apply();
                            passengerPlaceTask();
                        }
                    } else {
                        System.out.println("secondddddddddddddddddddddddddddd");
                        // The location is read before the timer restarts. The camera moves only
                        // when a location was found.
                        LatLng lngsrch = fetchCurrentLatiLongi();
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                            timer = new Timer();
                            startTimer();
                        } else {
                            timer = new Timer();
                            startTimer();
                        }
                        if (lngsrch != null)
                            GOOGLE_MAP.moveCamera(CameraUpdateFactory.newLatLngZoom(lngsrch, Constants.CAMERA_ZOOM_LEVEL));
                    }
                }
            }
            // Runs in all three branches. The notification icon appears only for drivers with at
            // least one requested booking.
            if (Constants.REQUESTED_BOOKING_LIST != null && Constants.REQUESTED_BOOKING_LIST.size() > 0 && Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                TOOLBAR_NOTIFICATION.setVisibility(View.VISIBLE);
            } else {
                TOOLBAR_NOTIFICATION.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.toolbar_menu:
                // to hide keyboard.
                InputMethodManager inputMethod = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethod.hideSoftInputFromWindow(locateIcon.getWindowToken(), 0);

                // Marks the next camera change as a manual move, so it can reload pins.
                MAP_MOVED_MANUALLY = true;

                // The "menu" preference holds the current screen and defaults to MAP; it decides
                // what the toolbar menu and search buttons do.
                if (LoginDetailPref.getInt("menu", Constants.MAP) == Constants.MAP) {
                    if (Constants.PARTICULAR_BOOKING_SCREEN_MAP) {
                        Constants.PLACE_FROM_MODEL = null;
                        Constants.FAVORITE_MODEL = null;

                        // Removing the trip extras stops onCameraChange from redrawing the start
                        // and end pins, since those are drawn only while the intent still has
                        // them.
                        getIntent().removeExtra("startAddress");
                        getIntent().removeExtra("startLatitude");
                        getIntent().removeExtra("startLongitude");
                        getIntent().removeExtra("endAddress");
                        getIntent().removeExtra("endLatitude");
                        getIntent().removeExtra("endLongitude");
                        System.out.println("44444444444444444");

                        finish();
                        overridePendingTransition(R.anim.backleft, R.anim.backright);

                    } else if (Constants.checkString(getIntent().getStringExtra("startAddress"))) {

                        Constants.PLACE_FROM_MODEL = null;
                        Constants.BACK_TO_MAP_OR_BOOKING_GRID = true;
                        // Saved before the relaunch so that the new instance reads the map as the
                        // current screen.
                        loginDetailPref_editor.putInt("menu", Constants.MAP);
                        loginDetailPref_editor.apply();
                        Constants.PIN_CLICK_LONGI = 0;
                        Constants.PIN_CLICK_LATI = 0;
                        // The map is reset by relaunching this activity and finishing the current
                        // one, so the new instance starts without the trip extras and with the pin
                        // coordinates zeroed.
                        Intent in = new Intent(MapScreenActivity.this, MapScreenActivity.class);
                        startActivity(in);

                        finish();
                        overridePendingTransition(R.anim.backleft, R.anim.backright);

                    } else if (Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")) {
                        menu.toggle();

                        Constants.fromDate = "";
                        Constants.toDate = "";
                        System.out.println("111111111111111");
                    } else {
                        loginDetailPref_editor.putInt("menu", Constants.BOOKING);
                        loginDetailPref_editor.apply();

                        System.out.println("22222222222222222222222222");
                        SlidingMenuActiveLayout.bookingLayout.performClick();
                    }

                } else {

                    if (mapCircle != null) {
                        mapCircle.remove();
                    }
                    Constants.fromDate = "";
                    Constants.toDate = "";

                    if (LoginDetailPref.getInt("menu", Constants.MAP) == Constants.BOOKING) {
                        Constants.RESPONSE_BOOK_NOW = Constants.zero;
                        Constants.bookingDateTime = null;
                        Constants.BACK_TO_MAP_OR_BOOKING_GRID = false;
                    }

                    Constants.PLACE_FROM_MODEL = null;
                    loginDetailPref_editor.putInt("menu", Constants.MAP);
                    loginDetailPref_editor.apply();
                    Constants.PIN_CLICK_LONGI = 0;
                    Constants.PIN_CLICK_LATI = 0;
                    System.out.println("camera level   " + Constants.CAMERA_ZOOM_LEVEL);
                    Intent in = new Intent(MapScreenActivity.this, MapScreenActivity.class);
                    startActivity(in);

                    finish();
                    overridePendingTransition(R.anim.backleft, R.anim.backright);
                }

                break;

            case R.id.toolbar_search:

                // The search button means something different on each screen: add a friend, open
                // messages, or book now.
                if (LoginDetailPref.getInt("menu", Constants.MAP) == Constants.FRIEND) {
                    loginDetailPref_editor.putBoolean("ready", false);
                    loginDetailPref_editor.apply();
                    System.out.println("5151515151515");
                    Constants.READY = false;

                    Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
                    Intent in = new Intent(MapScreenActivity.this, AddFriendActivity.class);
                    startActivity(in);
                    overridePendingTransition(R.anim.left, R.anim.right);

                } else if (LoginDetailPref.getInt("menu", Constants.MAP) == Constants.MAP) {

                    SCREEN_NAME.setVisibility(View.GONE);
                    screenNameText.setVisibility(View.VISIBLE);
                    screenNameText.setText(getResources().getString(R.string.message));
                    SEARCH.setVisibility(View.INVISIBLE);
                    messageCountText.setVisibility(View.GONE);
                    MESSAGE_COUNT_TEXT_LAYOUT.setVisibility(View.GONE);

                    loginDetailPref_editor.putInt("menu", Constants.MESSAGE);
                    loginDetailPref_editor.apply();
                    fragment = new MessageFragment();
                    // The message list replaces the map content in frame_container within this
                    // activity; the header is changed to match first.
                    fragmentManager = getFragmentManager();
                    mFragmentTransaction = fragmentManager.beginTransaction();
                    mFragmentTransaction.replace(R.id.frame_container, fragment).commit();

                    BACK.setImageResource(R.drawable.ic_back);

                } else if (LoginDetailPref.getInt("menu", Constants.MAP) == Constants.BOOKING) {

                    // Only accounts whose isUser value is "true" can open BookNowActivity from the
                    // booking screen; for any other value the button does nothing.
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        loginDetailPref_editor.putBoolean("ready", false);
                        loginDetailPref_editor.apply();
                        System.out.println("525252525252525");
                        Constants.READY = false;

                        Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
                        Intent move = new Intent(MapScreenActivity.this, BookNowActivity.class);
                        // These lists are static and survive the activity switch, so they are
                        // emptied before BookNowActivity starts, along with the last bouncing
                        // marker.
                        shownMarkerList.clear();
                        markerList.clear();
                        Constants.lastBouncingId = null;
                        Constants.lastBouncingMarker = null;
                        startActivity(move);
                        overridePendingTransition(R.anim.left, R.anim.right);
                    }
                }

                break;
            case R.id.toolbar_notification:
                if (Constants.REQUESTED_BOOKING_LIST != null) {
                    if (Constants.REQUESTED_BOOKING_LIST.size() > 0) {
                        // Only the first requested booking is shown, and POPUP_SHOWN stops a
                        // second popup from opening over one already showing.
                        if (!Constants.POPUP_SHOWN) {
                            Constants.BOOKING_MODEL = new BookingModel();
                            Constants.BOOKING_MODEL.setFrom(Constants.REQUESTED_BOOKING_LIST.get(0).getFrom());
                            Constants.BOOKING_MODEL.setBookingAddress(Constants.REQUESTED_BOOKING_LIST.get(0).getBookingAddress());
                            Constants.BOOKING_MODEL.setBookingDateTime(Constants.REQUESTED_BOOKING_LIST.get(0).getBookingDateTime());
                            Constants.BOOKING_MODEL.setEndAddress(Constants.REQUESTED_BOOKING_LIST.get(0).getEndAddress());
                            Constants.BOOKING_MODEL.setFullName(Constants.REQUESTED_BOOKING_LIST.get(0).getFullName());
                            Constants.BOOKING_MODEL.setRating(Constants.REQUESTED_BOOKING_LIST.get(0).getRating());
                            Constants.BOOKING_MODEL.setCommentCount(Constants.REQUESTED_BOOKING_LIST.get(0).getCommentCount());
                            Constants.BOOKING_MODEL.setStartLatitude(Constants.REQUESTED_BOOKING_LIST.get(0).getStartLatitude());
                            Constants.BOOKING_MODEL.setStartLongitude(Constants.REQUESTED_BOOKING_LIST.get(0).getStartLongitude());

                            if (Constants.checkString(Constants.BOOKING_MODEL.getFrom())) {
                                // From must hold at least four underscore-separated parts, in the
                                // order business, driver, person and booking id; for example
                                // "b1_d2_p3_k4" gives business "b1" and booking "k4". Fewer parts
                                // throw ArrayIndexOutOfBoundsException.
                                String arr[] = Constants.BOOKING_MODEL.getFrom().split("_");
                                Constants.BOOKING_MODEL.setBusinessId(arr[0].trim());
                                Constants.BOOKING_MODEL.setDriverId(arr[1].trim());
                                Constants.BOOKING_MODEL.setPersonId(arr[2].trim());
                                Constants.BOOKING_MODEL.setBookingId(arr[3].trim());
                            }

                            loginDetailPref_editor.putBoolean("ready", false);
                            loginDetailPref_editor.apply();

                            Intent intent = new Intent(MapScreenActivity.this, BookingPopupActivity.class);
                            startActivity(intent);
                        }

                    }
                }
                break;

            case R.id.map_book_button:

                // The booking overlay opens only once the booking is marked ready.
                if (Constants.READY) {
                    showBookingOverLay(true);
                }

                break;

            case R.id.locate_me_icon:
                // to hide keyboard.
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(locateIcon.getWindowToken(), 0);

                // The header colour shows connectivity: primary when online and red when offline.
                // Nothing is reset while offline.
                if (Constants.isConnected(getApplicationContext())) {
                    headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    MAP_MOVED_MANUALLY = true;
                    loginDetailPref_editor.putBoolean("ready", false);
                    loginDetailPref_editor.apply();
                    Constants.READY = false;
                    Constants.BOOKING_START_LATI = 0;
                    Constants.BOOKING_START_LONGI = 0;
                    Constants.PIN_CLICK_LATI = 0;
                    Constants.PIN_CLICK_LONGI = 0;

                    loginDetailPref_editor.putBoolean("tracking", true);
                    loginDetailPref_editor.apply();
                    Constants.TRACKING_ON = true;

                    locateIcon.setImageResource(R.drawable.ic_focus);
                    getIntent().removeExtra("startAddress");
                    getIntent().removeExtra("startLatitude");
                    getIntent().removeExtra("startLongitude");
                    getIntent().removeExtra("endAddress");
                    getIntent().removeExtra("endLatitude");
                    getIntent().removeExtra("endLongitude");

                    Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
                    LatLng current = fetchCurrentLatiLongi();

                    // Fresh lists and a null userMarker make the next pin load start from empty;
                    // markers already on the map are not removed here.
                    shownMarkerList = new ArrayList<>();
                    markerList = new ArrayList<>();
                    userMarker = null;
                    if (mapCircle != null) {
                        mapCircle.remove();
                    }

                    // The zoom is the stored CAMERA_ZOOM_LEVEL, so the camera change this causes
                    // takes the equal-zoom branch and tracking, just set on, is not cleared by the
                    // zoom path.
                    GOOGLE_MAP.moveCamera(CameraUpdateFactory.newLatLngZoom(current, Constants.CAMERA_ZOOM_LEVEL));

                } else {
                    headerLayout.setBackgroundColor(Color.RED);
                }

                break;

            case R.id.map_cancel_booking:
                new CancelBookingAsytask().execute();
                break;

            default:
                break;
        }
    }

    /**
     * Each camera change registers a map-loaded callback, so the address lookup, tracking update
     * and pin loading run only once the map has loaded for the new position; GoogleMap keeps one
     * such callback, so a newer change replaces a pending one.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosi) {

        GOOGLE_MAP.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {

                LatLng latLng = GOOGLE_MAP.getCameraPosition().target;
                fecthAddress(latLng.latitude, latLng.longitude, addressPlace);

                // With a favorite selected, a manual move reloads pins with "1" and skips the
                // intent pins and the tracking logic.
                if (Constants.FAVORITE_MODEL != null && Constants.checkString(Constants.FAVORITE_MODEL.getBusinessName())
                        && MAP_MOVED_MANUALLY) {

                    // The user marker's position is taken as the start point before pins are
                    // reloaded; it is skipped while userMarker is null.
                    if (userMarker != null) {
                        startLati = userMarker.getPosition().latitude;
                        startLongi = userMarker.getPosition().longitude;
                    }

                    LoadMapPins("1");

                } else if (savedLocation != null && savedLocation == latLng) {
                    System.out.println("saved location.................");
                } else {

                    savedLocation = latLng;
                    System.out.println("zoom level   " + cameraPosi.zoom + "   " + Constants.CAMERA_ZOOM_LEVEL);
                    // Exact float comparison: a zoom change of any size goes to the else branch
                    // and becomes the new stored level, so only a pure pan at the stored zoom can
                    // keep tracking on.
                    if (cameraPosi.zoom == Constants.CAMERA_ZOOM_LEVEL) {
                        Constants.READY = LoginDetailPref.getBoolean("ready", false);
                        System.out.println(" lat/long  " + latLng.latitude + "   " + Constants.POV_LATI
                                + "   " + latLng.longitude + "   " + Constants.POV_LONGI + "   "
                                + MAP_MOVED_MANUALLY + "   " + Constants.READY + "   "
                                + Constants.TRACKING_ON);
                        // These branches never switch tracking on from off; they either keep it on
                        // or, for a manual move while ready, record it as off. A state that
                        // matches no branch leaves tracking as it was.
                        if (latLng.latitude == Constants.POV_LATI &&
                                latLng.longitude == Constants.POV_LONGI && Constants.TRACKING_ON) {

                            Constants.TRACKING_ON = true;
                            loginDetailPref_editor.putBoolean("tracking", true);
                            loginDetailPref_editor.apply();
                            locateIcon.setImageResource(R.drawable.ic_focus);
                        } else if (Constants.READY && !MAP_MOVED_MANUALLY && Constants.TRACKING_ON) {

                            Constants.TRACKING_ON = true;
                            loginDetailPref_editor.putBoolean("tracking", true);
                            loginDetailPref_editor.apply();
                            locateIcon.setImageResource(R.drawable.ic_focus);
                        } else if (Constants.READY && MAP_MOVED_MANUALLY && Constants.TRACKING_ON) {

                            Constants.TRACKING_ON = true;
                            loginDetailPref_editor.putBoolean("tracking", true);
                            loginDetailPref_editor.apply();
                            locateIcon.setImageResource(R.drawable.ic_focus);
                        } else if (Constants.READY && MAP_MOVED_MANUALLY) {

                            Constants.TRACKING_ON = false;
                            loginDetailPref_editor.putBoolean("tracking", false);
                            loginDetailPref_editor.apply();
                            System.out.println("tack 1111111111111111111");
                            locateIcon.setImageResource(R.drawable.ic_focus_false);
                        } else if (!Constants.READY && MAP_MOVED_MANUALLY && Constants.TRACKING_ON) {

                            Constants.TRACKING_ON = true;
                            loginDetailPref_editor.putBoolean("tracking", true);
                            loginDetailPref_editor.apply();
                            locateIcon.setImageResource(R.drawable.ic_focus);
                        }

                    } else {
                        bc = new LatLngBounds.Builder();
                        // mapNotToClear is set when intent pins were just drawn; it is consumed on
                        // the next zoom change, which then records the move as not manual, so the
                        // following pass skips LoadMapPins and resets MAP_MOVED_MANUALLY to true.
                        if (mapNotToClear) {
                            mapNotToClear = false;
                            MAP_MOVED_MANUALLY = false;
                        } else {
                            MAP_MOVED_MANUALLY = true;
                        }

                        // Saves the new zoom so later pans at this level can be told apart from
                        // zoom changes.
                        Constants.CAMERA_ZOOM_LEVEL = cameraPosi.zoom;

                        loginDetailPref_editor.putBoolean("tracking", false);
                        loginDetailPref_editor.apply();
                        Constants.TRACKING_ON = false;
                        System.out.println("tack 2222222222222");
                        locateIcon.setImageResource(R.drawable.ic_focus_false);
                    }

                    Log.i("TAGCAMERACHANGE", GOOGLE_MAP.getCameraPosition().target.toString() + "   " + Constants.POV_LATI + "   " + Constants.POV_LONGI);

                    // Pins are loaded only while online; offline, the header turns red and the
                    // move is not processed further.
                    if (Constants.isConnected(MapScreenActivity.this)) {
                        headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                        if (Constants.PLACE_FROM_MODEL == null && Constants.FAVORITE_MODEL == null) {

                            if (MAP_MOVED_MANUALLY) {

                                if (userMarker != null) {
                                    startLati = userMarker.getPosition().latitude;
                                    startLongi = userMarker.getPosition().longitude;
                                }
                                // Intent pins are drawn only before the booking is ready; once
                                // READY is true they are no longer added.
                                if (getIntent().hasExtra("startAddress") && !Constants.READY) {
                                    mapNotToClear = true;
                                    MarkerOptions options = new MarkerOptions();
                                    // parseDouble throws if the latitude or longitude extra is
                                    // missing or not numeric, so startAddress must always be
                                    // passed together with both coordinates.
                                    options.position(new LatLng(Double.parseDouble(getIntent().getStringExtra("startLatitude")),
                                            Double.parseDouble(getIntent().getStringExtra("startLongitude"))));
                                    // Fields are packed colon-delimited, and concatenating null
                                    // writes the literal text null; for example "Main St" becomes
                                    // "Main St::::::null: : ".
                                    options.snippet(getIntent().getStringExtra("startAddress") + "::::::" + null + ": : ");
                                    options.title("address:" + Constants.RESPONSE_BOOK_NOW + ":::::");
                                    options.icon(BitmapDescriptorFactory.fromResource(R.drawable.sourceaddress_pin));
                                    GOOGLE_MAP.addMarker(options);
                                }

                                if (getIntent().hasExtra("endAddress") && !Constants.READY) {
                                    mapNotToClear = true;
                                    // skip the destination pin only when the address is the placeholder text
                                    if (!getIntent().hasExtra("endAddress") || !Constants.checkString(getIntent().getStringExtra("endAddress"))
                                            || !getIntent().getStringExtra("endAddress").equalsIgnoreCase(getResources().getString(R.string.destn_txt))) {
                                        MarkerOptions options = new MarkerOptions();
                                        options.position(new LatLng(Double.parseDouble(getIntent().getStringExtra("endLatitude")),
                                                Double.parseDouble(getIntent().getStringExtra("endLongitude"))));
                                        options.snippet(getIntent().getStringExtra("endAddress") + "::::::" + null + ": : ");
                                        options.title("address:" + Constants.RESPONSE_BOOK_NOW + ":::::");
                                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.destnaddress_pin));
                                        GOOGLE_MAP.addMarker(options);
                                    }

                                }

                                // On a manual move with no place or favorite selected, pins are
                                // reloaded with "0".
                                LoadMapPins("0");
                            } else {
                                MAP_MOVED_MANUALLY = true;
                                System.out.println("load not called");
                            }
                        }
                    } else {
                        headerLayout.setBackgroundColor(Color.RED);
                    }
                }

            }
        });

    }

    public void LoadMapPins(String favorite) {
        // No pins are loaded while the booking dialog is open.
        if (!bookDialogShow) {
            System.out.println("loadmappppppppppppppppppppppp");
            VisibleRegion vr = GOOGLE_MAP.getProjection().getVisibleRegion();
            sw_longi = vr.latLngBounds.southwest.longitude;
            ne_lati = vr.latLngBounds.northeast.latitude;
            ne_longi = vr.latLngBounds.northeast.longitude;
            sw_lati = vr.latLngBounds.southwest.latitude;

            // The visible bounds are published before the load starts, since the pin request is
            // made for this region.
            Constants.NORTH_EAST_LATI = ne_lati;
            Constants.NORTH_EAST_LONGI = ne_longi;
            Constants.SOUTH_WEST_LATI = sw_lati;
            Constants.SOUTH_WEST_LONGI = sw_longi;

            if (Constants.isConnected(this)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                // Pins reload only on the map menu, which is the default when the preference is
                // unset, and only when no place model is set. The channel list is emptied first so
                // the reload rebuilds it.
                if (LoginDetailPref.getInt("menu",
                        Constants.MAP) == Constants.MAP
                        && Constants.PLACE_FROM_MODEL == null) {
                    channelsToSubscribe = new ArrayList<>();
                    LoadMapPinsAsytask(favorite);
                }
            } else {
                headerLayout.setBackgroundColor(Color.RED);
            }
        }
    }

    private LatLng fetchCurrentLatiLongi() {


        if (gps != null && gps.canGetLocation() && gps.getLocation() != null) {
            accuracy = gps.getLocation().getAccuracy();
            currtLat = gps.getLatitude();
            currtLong = gps.getLongitude();
            startLati = currtLat;
            startLongi = currtLong;
        } else if (gps != null) {
            // Without a fix, the code still returns a position, using the previous currtLat and
            // currtLong, or 0.0, 0.0 before any fix.
            gps.showSettingsAlert();
        }

        LatLng current;
        // Sources are tried in a fixed order: booking start, then a clicked pin, then the intent's
        // start point, then the GPS fix. A value of exactly 0.0 on either axis counts as unset and
        // falls through to the next source.
        if (Constants.BOOKING_START_LATI != 0.0 && Constants.BOOKING_START_LONGI != 0.0) {

            current = new LatLng(Constants.BOOKING_START_LATI, Constants.BOOKING_START_LONGI);
            Log.e("", "booking lat   " + Constants.BOOKING_START_LATI + "longi :===" + Constants.BOOKING_START_LONGI);
        } else if (Constants.PIN_CLICK_LATI != 0.0 && Constants.PIN_CLICK_LONGI != 0.0) {

            current = new LatLng(Constants.PIN_CLICK_LATI, Constants.PIN_CLICK_LONGI);
            Log.e("", "pin click lat   " + Constants.PIN_CLICK_LATI + "longi :===" + Constants.PIN_CLICK_LONGI);
            // The pin position is cleared once used, so it centres the map only once and later
            // calls fall back to the other sources.
            Constants.PIN_CLICK_LONGI = 0.0;
            Constants.PIN_CLICK_LATI = 0.0;
        } else if (getIntent().hasExtra("startAddress")) {
            // Whenever startAddress is present, startLatitude and startLongitude must be numeric
            // strings, because parseDouble throws otherwise.
            current = new LatLng(Double.parseDouble(getIntent().getStringExtra("startLatitude")), Double.parseDouble(getIntent().getStringExtra("startLongitude")));
            Log.d("par booking latlong    ", current.latitude + "    " + current.longitude);
            // Showing a given start point turns tracking off and saves that choice, so the camera
            // is not pulled back to the device.
            Constants.TRACKING_ON = false;
            loginDetailPref_editor.putBoolean("tracking", false);
            loginDetailPref_editor.apply();
            System.out.println("tack 121212112121212");
            locateIcon.setImageResource(R.drawable.ic_focus_false);
        } else {
            Log.e("", "current lat   " + currtLat + "longi :===" + currtLong);
            current = new LatLng(currtLat, currtLong);
        }
        return current;
    }

    // adds a draggable place marker at the touched point and opens the add-place dialog
    @Override
    public void onUserInteraction(MotionEvent event) {
        // Only a plain user with no active booking ("0") can drop a place marker.
        if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")
                && Constants.checkString(Constants.RESPONSE_BOOK_NOW)
                && Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")) {
            float x = event.getX();
            float y = event.getY();
            // Touch coordinates are rounded to whole pixels because Point takes ints.
            int x_co = Integer.parseInt(String.valueOf(Math.round(x)));
            int y_co = Integer.parseInt(String.valueOf(Math.round(y)));
            GOOGLE_MAP.getProjection();
            Point x_y_points = new Point(x_co, y_co);
            LatLng latLng = GOOGLE_MAP.getProjection().fromScreenLocation(x_y_points);
            final double lati = latLng.latitude;
            final double longi = latLng.longitude;
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.title("" + lati + "" + longi);
            markerOptions.snippet("Add_Place");
            markerOptions.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.point_of_interest_personal));
            add_place_marker = GOOGLE_MAP.addMarker(markerOptions);
            add_place_marker.setDraggable(true);
            place_dialog_method(lati, longi, add_place_marker);
        }
    }

    @Override
    public void onSingleUserInteraction(MotionEvent event, LatLng latNew, LatLng latOld) {
        System.out.println("hello   " + latOld + "   " + latNew);
        if( Constants.checkString(Constants.RESPONSE_BOOK_NOW) && Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")){
            if (TouchableWrapper.mMapIsTouched) {
                System.out.println("map touched........");
            } else {
                System.out.println("map not touched........");
                // The camera counts as moved only when both latitude and longitude changed. A
                // shift along one axis alone leaves tracking as it was.
                if (latOld.latitude != latNew.latitude && latOld.longitude != latNew.longitude) {
                    // A manual pan stops tracking and saves that state, so it survives a restart.
                    Constants.TRACKING_ON = false;
                    loginDetailPref_editor.putBoolean("tracking", false);
                    loginDetailPref_editor.apply();
                    locateIcon.setImageResource(R.drawable.ic_focus_false);
                    MAP_MOVED_MANUALLY = true;
                }
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = "
                + connectionResult.getErrorCode());
        // The error code appears in both the log and the toast.
        Constants.customToast(this, "Could not connect to Google API Client: Error " + connectionResult.getErrorCode()).show();
    }

    public void subscribe_pusher_channel() {
        String pass_id = Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_" + Constants.zero + "_" + Constants.zero;
        String channel_name = "presence-" + pass_id;
        boolean check_subs = false;
        PresenceChannel cha = Constants.MAP_PUSHER.getPresenceChannel(channel_name);
        if (cha != null) {
            check_subs = cha.isSubscribed();
        }
        System.out.println("subscribed status     " + check_subs + "   " + cha + "   " + DateFormat.getDateTimeInstance().format(new Date()));
        if (check_subs) {
            channel = cha;
            System.out.println("already subscribed channel    " + channel_name);
        } else {
            try {
                channel = Constants.MAP_PUSHER.subscribePresence(channel_name, new PresenceChannelEventListener() {
                    @Override
                    public void userSubscribed(String channelName, User user) {
                        System.out.println(String.format("map A logged  user joined channel [%s]: %s, %s", channelName, user.getId(), user.getInfo() + "    " + DateFormat.getDateTimeInstance().format(new Date())));
                        if (Constants.PUSHER_ONLINE_LIST == null) {
                            Constants.PUSHER_ONLINE_LIST = new ArrayList<String>();
                        }
                        if (!Constants.PUSHER_ONLINE_LIST.contains(user.getId()))
                            Constants.PUSHER_ONLINE_LIST.add(user.getId());
                        LocalBroadcastManager.getInstance(MapScreenActivity.this).sendBroadcast(new Intent("online_status"));
                    }

                    @Override
                    public void userUnsubscribed(String channelName, User user) {
                        System.out.println(String.format("map A user left channel [%s]: %s %s", channelName, user.getId(), user.getInfo()));
                        if (Constants.PUSHER_ONLINE_LIST.contains(user.getId())) {
                            System.out.println("removing channel");
                            Constants.PUSHER_ONLINE_LIST.remove(user.getId());
                        }
                        LocalBroadcastManager.getInstance(MapScreenActivity.this).sendBroadcast(new Intent("online_status"));
                    }

                    @Override
                    public void onAuthenticationFailure(String message, Exception e) {
                    }

                    @Override
                    public void onUsersInformationReceived(String channelName, Set<User> users) {
                    }

                    @Override
                    public void onSubscriptionSucceeded(String channelName) {
                        Constants.CHECK_SUBSCRIPTION = true;
                        System.out.println("map subscription success    " + channelName + DateFormat.getDateTimeInstance().format(new Date()));
                    }

                    @Override
                    public void onEvent(String channelName, String eventName, String data) {
                    }
                });

                channel.bind(Constants.PUSHER_CLIENT_NEW_MESSAGE_CHANNEL, new PresenceChannelEventListener() {

                    @Override
                    public void userSubscribed(String channelName, User user) {
                        System.out.println(String.format("A new user joined channel [%s]: %s, %s", channelName, user.getId(), user.getInfo()));
                    }

                    @Override
                    public void userUnsubscribed(String channelName, User user) {
                    }

                    @Override
                    public void onAuthenticationFailure(String message, Exception e) {
                        System.out.println("failed to authentoicate   ");
                    }

                    @Override
                    public void onUsersInformationReceived(String channelName, Set<User> users) {
                        System.out.println("user got");
                        for (User user : users) {
                            userSubscribed(channelName, user);
                        }
                    }

                    @Override
                    public void onSubscriptionSucceeded(String channelName) {
                        Log.e("success", "SubscriptionSucceeded");
                        System.out.println("onSubscriptionSucceeded");
                    }

                    @Override
                    public void onEvent(String channelName, final String eventName, final String data) {
                        Log.d("client new msg", "event" + data);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                String business_id = null, driver_id = null, person_id = null;

                                try {
                                    if (Constants.checkString(data)) {
                                        JSONObject jobj = new JSONObject(data);
                                        if (jobj instanceof JSONObject) {
                                            String pusherId = jobj.optString("from");
                                            if (Constants.checkString(pusherId)) {
                                                String[] arr = pusherId.split("_");
                                                business_id = arr[0].trim();
                                                driver_id = arr[1].trim();
                                                person_id = arr[2].trim();
                                                String type_id = arr[3].trim();
                                                String vehicle_id = arr[4].trim();
                                            }
                                        }
                                    }
                                } catch (Exception exx) {
                                    exx.printStackTrace();
                                }

                                if (Constants.isConnected(MapScreenActivity.this)) {
                                    headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                    getMessageCounter();
                                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                                        if (Constants.FRIEND_MODEL != null && Constants.checkString(Constants.FRIEND_MODEL.getFriendId())
                                                && person_id.equalsIgnoreCase(Constants.FRIEND_MODEL.getFriendId()) &&
                                                LoginDetailPref.getInt("menu", Constants.MAP) == Constants.FRIEND && Constants.UPDATE) {
                                            System.out.println("friend screen open    ");
                                            Intent intent = new Intent("friend");
                                            LocalBroadcastManager.getInstance(MapScreenActivity.this).sendBroadcast(intent);
                                        } else if (Constants.MESSAGE_MODEL != null && Constants.checkString(Constants.MESSAGE_MODEL.getSenderPersonId())
                                                && Constants.CHAT_USER_PROFILE != null && business_id.equalsIgnoreCase(Constants.CHAT_USER_PROFILE.businessId) && driver_id.equalsIgnoreCase(Constants.CHAT_USER_PROFILE.driverId)
                                                && person_id.equalsIgnoreCase(Constants.CHAT_USER_PROFILE.personId) &&
                                                LoginDetailPref.getInt("menu", Constants.MAP) == Constants.MESSAGE && Constants.UPDATE) {
                                            System.out.println("message screen open    ");
                                            Intent intent = new Intent("message");
                                            LocalBroadcastManager.getInstance(MapScreenActivity.this).sendBroadcast(intent);
                                        } else if (Constants.CAB_MODEL != null && Constants.MESSAGE_MODEL != null && Constants.checkString(Constants.CAB_MODEL.businessId) &&
                                                Constants.checkString(Constants.CAB_MODEL.driverId) && business_id.equalsIgnoreCase(Constants.CAB_MODEL.businessId) &&
                                                driver_id.equalsIgnoreCase(Constants.CAB_MODEL.driverId) && Constants.UPDATE) {
                                            System.out.println("cabfirm chat screen open    ");
                                            Intent intent = new Intent("cabfirm");
                                            LocalBroadcastManager.getInstance(MapScreenActivity.this).sendBroadcast(intent);
                                        }
                                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                                        if (Constants.MESSAGE_MODEL != null && Constants.checkString(Constants.MESSAGE_MODEL.getSenderBusinessId()) &&
                                                Constants.checkString(Constants.MESSAGE_MODEL.getSenderDriverId()) && business_id.equalsIgnoreCase(Constants.CHAT_USER_PROFILE.businessId) &&
                                                driver_id.equalsIgnoreCase(Constants.CHAT_USER_PROFILE.driverId) && person_id.equalsIgnoreCase(Constants.CHAT_USER_PROFILE.personId)
                                                && LoginDetailPref.getInt("menu", Constants.MAP) == Constants.MESSAGE && Constants.UPDATE) {
                                            Intent intent = new Intent("message");
                                            LocalBroadcastManager.getInstance(MapScreenActivity.this).sendBroadcast(intent);
                                        } else if (Constants.PASSENGER_CONTACT_FEEDBACK_UPDATE && Constants.PASSENGER_CONTACT_DATA != null &&
                                                business_id.equalsIgnoreCase(Constants.PASSENGER_CONTACT_DATA.businessId) && driver_id.equalsIgnoreCase(Constants.PASSENGER_CONTACT_DATA.driverId) && person_id.equalsIgnoreCase(Constants.PASSENGER_CONTACT_DATA.personId)) {
                                            Intent intent = new Intent("passengerMsg");
                                            LocalBroadcastManager.getInstance(MapScreenActivity.this).sendBroadcast(intent);
                                        }
                                    }
                                } else {
                                    headerLayout.setBackgroundColor(Color.RED);
                                }
                            }
                        });
                    }
                });

                channel.bind(Constants.PUSHER_TOKBOX_CALL, new PresenceChannelEventListener() {

                    @Override
                    public void userSubscribed(String channelName, User user) {
                        System.out.println(String.format(" pusher tokbox A new user joined channel [%s]: %s, %s", channelName, user.getId(), user.getInfo()));
                    }

                    @Override
                    public void userUnsubscribed(String channelName, User user) {
                    }

                    @Override
                    public void onAuthenticationFailure(String message, Exception e) {
                        System.out.println("failed to authentoicate   ");
                    }

                    @Override
                    public void onUsersInformationReceived(String channelName, Set<User> users) {
                        System.out.println("user got");
                        for (User user : users) {
                            userSubscribed(channelName, user);
                        }
                    }

                    @Override
                    public void onSubscriptionSucceeded(String channelName) {
                        Log.e("success", "SubscriptionSucceeded");
                        System.out.println("pusher tokbox onSubscriptionSucceeded");
                    }

                    @Override
                    public void onEvent(String channelName, final String eventName, final String data) {
                        Log.d("new tokbox message", "event" + data);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    String business_id = null, driver_id = null, person_id = null, name = null;
                                    String receiver_business_id = null, receiver_driver_id = null, receiver_person_id = null;
                                    String from = null;
                                    int status = 0;

                                    if (Constants.checkString(data)) {
                                        JSONObject jobj = new JSONObject(data);
                                        if (jobj instanceof JSONObject) {
                                            String pusherId = jobj.optString("from");
                                            from = pusherId;
                                            if (Constants.checkString(pusherId)) {
                                                String[] arr = pusherId.split("_");
                                                business_id = arr[0].trim();
                                                driver_id = arr[1].trim();
                                                person_id = arr[2].trim();
                                                String type_id = arr[3].trim();
                                                String vehicle_id = arr[4].trim();
                                            }

                                            if (jobj.has("session")) {
                                                Constants.TOKBOX_SESSION_ID = jobj.optString("session");
                                                Constants.TOKBOX_TOKEN = jobj.optString("token");
                                                name = jobj.optString("name");
                                                String receiver = jobj.optString("receiver");
                                                String to = jobj.optString("to");
                                                if (Constants.checkString(to)) {
                                                    String[] arr = to.split("_");
                                                    receiver_business_id = arr[0].trim();
                                                    receiver_driver_id = arr[1].trim();
                                                    receiver_person_id = arr[2].trim();
                                                }
                                            } else if (jobj.has("flag")) {
                                                if (jobj.optString("flag").equalsIgnoreCase("yes")) {
                                                    status = 1;
                                                } else if (jobj.optString("flag").equalsIgnoreCase("reject")) {
                                                    status = 2;
                                                } else if (jobj.optString("flag").equalsIgnoreCase("stop")) {
                                                    status = 3;
                                                }
                                            }
                                        }
                                        System.out.println(" status    " + status);
                                        if (status != 0) {
                                            Intent intent = new Intent("calling");
                                            Constants.CALLING_STATUS = String.valueOf(status);
                                            LocalBroadcastManager.getInstance(MapScreenActivity.this).sendBroadcast(intent);
                                        } else {
                                            if (receiver_business_id.equalsIgnoreCase(Constants.USER_MODEL.getBusinessId())
                                                    && receiver_driver_id.equalsIgnoreCase(Constants.USER_MODEL.getDriverId())
                                                    && receiver_person_id.equalsIgnoreCase(Constants.USER_MODEL.getPersonId())) {
                                                if (Constants.CALL_ACTIVE) {
                                                    // Already in a call: reject the incoming one
                                                    try {

                                                        if (Constants.MAP_PUSHER != null && Constants.MAP_PUSHER.getConnection() != null &&
                                                                Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTED) {
                                                            JSONObject json = new JSONObject();
                                                            json.put("from", Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId()
                                                                    + "_" + Constants.USER_MODEL.getPersonId() + "_0_0");
                                                            json.put("flag", "reject");
                                                            json.put("to", from);
                                                            json.put("class", "1111");
                                                            Constants.CALLING_CHANNEL.trigger(Constants.PUSHER_TOKBOX_CALL, json.toString());
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    if (Constants.isConnected(MapScreenActivity.this)) {
                                                        headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                                        Constants.CALL_STATUS = 2;
                                                        new getCallerAvailability(from).execute();
                                                    } else {
                                                        headerLayout.setBackgroundColor(Color.RED);
                                                    }
                                                    String id = business_id + "_" + driver_id + "_" + person_id + "_0_0";
                                                    Intent callScreen = new Intent(getApplicationContext(), ReceiveCallScreenActivity.class);
                                                    Constants.RECEIVER_ID = id;
                                                    Constants.RECEIVER_NAME = name;
                                                    Constants.RECEIVER_TO = from;
                                                    startActivity(callScreen);
                                                    overridePendingTransition(R.anim.left, R.anim.right);
                                                }
                                            } else if (business_id.equalsIgnoreCase(Constants.USER_MODEL.getBusinessId())
                                                    && driver_id.equalsIgnoreCase(Constants.USER_MODEL.getDriverId())
                                                    && person_id.equalsIgnoreCase(Constants.USER_MODEL.getPersonId())) {
                                            }

                                        }
                                    }
                                } catch (Exception exx) {
                                    exx.printStackTrace();
                                }
                            }
                        });
                    }
                });

                channel.bind(Constants.PUSHER_LOCATION_CHANGE_CHANNEL, new PresenceChannelEventListener() {

                    @Override
                    public void userSubscribed(String channelName, User user) {
                        System.out.println(String.format("A new user joined channel [%s]: %s, %s", channelName, user.getId(), user.getInfo()));
                    }

                    @Override
                    public void userUnsubscribed(String channelName, User user) {
                    }

                    @Override
                    public void onAuthenticationFailure(String message, Exception e) {
                        System.out.println("failed to authentoicate   ");
                    }

                    @Override
                    public void onUsersInformationReceived(String channelName, Set<User> users) {
                        System.out.println("user got");
                        for (User user : users) {
                            userSubscribed(channelName, user);
                        }
                    }

                    @Override
                    public void onSubscriptionSucceeded(String channelName) {
                        Log.e("success", "SubscriptionSucceeded");
                        System.out.println("onSubscriptionSucceeded");
                    }

                    @Override
                    public void onEvent(String channelName, final String eventName, final String data) {
                        Log.d("friend/driver location", "event" + data);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    System.out.println("" + data);

                                    if (Constants.checkString(data)) {
                                        JSONObject jobj = new JSONObject(data);
                                        if (jobj instanceof JSONObject) {
                                            String pusherId = jobj.getString("from");
                                            String lat = jobj.optString("lat");
                                            String lng = jobj.optString("lng");
                                            String acc = jobj.optString("acc");

                                            String loggedUser = LoginDetailPref.getString("businessId", "0") + "_" + LoginDetailPref.getString("driverId", "0") + "_" + LoginDetailPref.getString("personId", "0") + "_0_0";

                                            if (!pusherId.equalsIgnoreCase(loggedUser)) {

                                                for (int i = 0; i < markerList.size(); i++) {

                                                    final Marker marker = markerList.get(i);
                                                    // A row that got no marker holds null and has
                                                    // nothing to move.
                                                    if (marker == null)
                                                        continue;

                                                    System.out.println("markerrrrrrrr     " + marker.getTitle() + "    " + marker.getSnippet());

                                                    // Marker titles carry the ids separated by ':'
                                                    String[] split_title_data = marker.getTitle().split(":");
                                                    String final_marker_id = split_title_data[1].trim() + "_" + split_title_data[2].trim() + "_" + split_title_data[3].trim() + "_0_0";

                                                    if (pusherId.equalsIgnoreCase(final_marker_id)) {

                                                        System.out.println("matcheddddddddddddddddddddddd");

                                                        final LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                                                        final long start = SystemClock.uptimeMillis();
                                                        final Handler handler = new Handler();
                                                        final Interpolator interpolator = new LinearInterpolator();

                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                long elapsed = SystemClock.uptimeMillis() - start;
                                                                float t = interpolator.getInterpolation((float) elapsed
                                                                        / 500);

                                                                if (marker != null) {
                                                                    marker.setPosition(latLng);
                                                                    marker.setAnchor(0.5f, 0.5f);

                                                                    if (t < 1.0) {
                                                                        handler.postDelayed(this, 16);
                                                                        marker.setVisible(true);
                                                                    } else {
                                                                        marker.setVisible(true);
                                                                    }
                                                                }
                                                            }
                                                        });

                                                    } else {
                                                        System.out.println("not matcheddddddddd");
                                                    }
                                                }
                                            } else {
                                                System.out.println("logged user movement");

                                            }
                                        }
                                    }
                                } catch (Exception ex) {

                                }

                            }
                        });
                    }

                });

                channel.bind(Constants.PUSHER_BOOKING_UPDATE_CHANNEL, new PresenceChannelEventListener() {

                    @Override
                    public void userSubscribed(String channelName, User user) {
                        System.out.println(String.format("A new user joined channel [%s]: %s, %s", channelName, user.getId(), user.getInfo()));
                    }

                    @Override
                    public void userUnsubscribed(String channelName, User user) {
                    }

                    @Override
                    public void onAuthenticationFailure(String message, Exception e) {
                        System.out.println("failed to authentoicate   ");
                    }

                    @Override
                    public void onUsersInformationReceived(String channelName, Set<User> users) {
                        System.out.println("user got");
                        for (User user : users) {
                            userSubscribed(channelName, user);
                        }
                    }

                    @Override
                    public void onSubscriptionSucceeded(String channelName) {
                        Log.e("success", "SubscriptionSucceeded");
                        System.out.println("onSubscriptionSucceeded");
                    }

                    @Override
                    public void onEvent(String channelName, final String eventName, final String data) {
                        Log.d("booking update", "event" + data);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    System.out.println("" + data);

                                    if (Constants.checkString(data)) {
                                        JSONObject jobj = new JSONObject(data);
                                        if (jobj instanceof JSONObject) {
                                            String pusherId = jobj.getString("from");
                                            String bookingStatus = jobj.optString("entityStatus");
                                            if (Constants.checkString(pusherId)) {
                                                String[] arr = pusherId.split("_");
                                                String business_id = arr[0].trim();
                                                String driver_id = arr[1].trim();
                                                String person_id = arr[2].trim();
                                                String booking_id = arr[3].trim();
                                                String user_type = arr[4].trim();

                                                String entity_type = "8";
                                                if (!business_id.equalsIgnoreCase("0") && !person_id.equalsIgnoreCase("0") && !booking_id.equalsIgnoreCase("0")) {
                                                    entity_type = "16";
                                                }

                                                if (Constants.BOOKING_MODEL == null) {
                                                    Constants.BOOKING_MODEL = new BookingModel();
                                                }

                                                Constants.BOOKING_MODEL.setDriverId(driver_id);
                                                Constants.BOOKING_MODEL.setBusinessId(business_id);

                                                System.out.println("ids    " + person_id + "   " + Constants.BOOKING_MODEL.getBookingId() + "   " + booking_id + "   " + Constants.USER_MODEL.getPersonId());

                                                if(Constants.USER_MODEL!=null && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true") && Constants.USER_MODEL.getPersonId().equalsIgnoreCase(person_id)
                                                        || (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true") && Constants.USER_MODEL.getBusinessId().equalsIgnoreCase(business_id) &&
                                                        Constants.USER_MODEL.getDriverId().equalsIgnoreCase(driver_id))) {
                                                    if (LoginDetailPref.getInt("menu", Constants.MAP) == Constants.MAP) {

                                                        boolean checkValidBooking = false;
                                                        int index = 0;

                                                        System.out.println("after booking map refresh2222  " + shownMarkerList.size() + "    " + markerList.size());

                                                        for (int i = 0; i < shownMarkerList.size(); i++) {

                                                            HashMap<String, String> hmPlace = shownMarkerList.get(i);
                                                            String book_business_id = hmPlace.get("BusinessId");
                                                            String book_driver_id = hmPlace.get("DriverId");
                                                            String book_booking_id = hmPlace.get("BookingId");
                                                            String book_person_id = hmPlace.get("PersonId");

                                                            System.out.println("booking ids match2222    " + book_business_id + "  " + business_id + "  " + book_driver_id + "     " + driver_id + "    " + book_person_id + "   " + person_id + "   " + book_booking_id + "     " + booking_id);

                                                            if (book_business_id.equalsIgnoreCase(business_id) && book_driver_id.equalsIgnoreCase(driver_id) && book_person_id.equalsIgnoreCase(person_id) && book_booking_id.equalsIgnoreCase(booking_id)) {
                                                                index = i;
                                                                checkValidBooking = true;
                                                                hmPlace.put("EntityStatus", bookingStatus);
                                                                shownMarkerList.set(index, hmPlace);
                                                                break;
                                                            }
                                                        }
                                                        System.out.println("booking found  " + checkValidBooking + "  " + index);
                                                        if (checkValidBooking) {
                                                            // Replace the booking's marker with one showing its new status
                                                            Marker currentMarker = markerList.get(index);
                                                            String snippet = currentMarker.getSnippet();
                                                            String title = currentMarker.getTitle();
                                                            LatLng mLatLng = currentMarker.getPosition();
                                                            currentMarker.remove();
                                                            MarkerOptions markerOption = null;
                                                            if (bookingStatus.equalsIgnoreCase("1")) {
                                                                markerOption = new MarkerOptions();
                                                                markerOption.position(mLatLng);
                                                                markerOption.snippet(snippet);
                                                                markerOption.title(title);
                                                                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.accepted_cab));
                                                            } else if (bookingStatus.equalsIgnoreCase("2")) {
                                                                markerOption = new MarkerOptions();
                                                                markerOption.position(mLatLng);
                                                                markerOption.snippet(snippet);
                                                                markerOption.title(title);
                                                                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.declined_cab));
                                                            }
                                                            Constants.lastBouncingMarker = null;

                                                            MapScreenActivity.this.markerUpdatedIds.add(pusherId);

                                                            Marker pin_marker = GOOGLE_MAP.addMarker(markerOption);
                                                            pin_marker.setDraggable(false);

                                                        }
                                                    } else {
                                                        if(Constants.BOOKING_STATUS_UPDATE && Constants.BOOKING_MODEL!=null && Constants.BOOKING_MODEL.getBookingId().equalsIgnoreCase(booking_id)){
                                                            Intent intent = new Intent("booking");
                                                            intent.putExtra("status", bookingStatus);
                                                            LocalBroadcastManager.getInstance(MapScreenActivity.this).sendBroadcast(intent);
                                                        }
                                                    }
                                                }
                                                if(Constants.checkString(bookingStatus)) {
                                                    if (Constants.USER_MODEL != null && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true") && Constants.USER_MODEL.getPersonId().equalsIgnoreCase(person_id)) {
                                                        if (bookingStatus.equalsIgnoreCase("1")) {
                                                            Constants.BOOKING_MODEL.setPersonId(person_id);
                                                            Constants.BOOKING_MODEL.setBookingId(booking_id);
                                                            Constants.BOOKING_MODEL.setEntityStatus(bookingStatus);
                                                            Constants.BOOKING_MODEL.setEntityType(entity_type);
                                                            loginDetailPref_editor.putInt("menu", Constants.BOOKING).apply();
                                                            System.out.println("booking 1111");
                                                            Constants.BOOKING_MODEL.setBookingCancelled("0");

                                                            Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;

                                                            Constants.lastBouncingId = null;
                                                            Constants.lastBouncingMarker = null;
                                                            Constants.bounceId = null;

                                                            if(!Constants.BOOKING_STATUS_UPDATE) {
                                                                Constants.VIEW_MAP_SHOW = false;
                                                                Intent move = new Intent(MapScreenActivity.this, BookingStatusActivity.class);
                                                                move.putExtra("class", "map");
                                                                startActivity(move);
                                                                overridePendingTransition(R.anim.left, R.anim.right);
                                                            }
                                                            else{
                                                                System.out.println("already open status");
                                                            }
                                                        } else if (bookingStatus.equalsIgnoreCase("2")) {
                                                            Constants.BOOKING_MODEL.setBookingCancelled("1");
                                                        }
                                                    }
                                                    else if (Constants.USER_MODEL != null && Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true") && Constants.USER_MODEL.getBusinessId().equalsIgnoreCase(business_id)
                                                            && Constants.USER_MODEL.getDriverId().equalsIgnoreCase(driver_id)) {

                                                    }
                                                }

                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }
                        });
                    }

                });

                channel.bind(Constants.PUSHER_TWILIO_CALL, new PresenceChannelEventListener() {

                    @Override
                    public void userSubscribed(String channelName, User user) {
                        System.out.println(String.format("A new user joined channel [%s]: %s, %s", channelName, user.getId(), user.getInfo()));
                    }

                    @Override
                    public void userUnsubscribed(String channelName, User user) {
                    }

                    @Override
                    public void onAuthenticationFailure(String message, Exception e) {
                        System.out.println("failed to authentoicate   ");
                    }

                    @Override
                    public void onUsersInformationReceived(String channelName, Set<User> users) {
                        System.out.println("user got");
                        for (User user : users) {
                            userSubscribed(channelName, user);
                        }
                    }

                    @Override
                    public void onSubscriptionSucceeded(String channelName) {
                        Log.e("success", "SubscriptionSucceeded");
                        System.out.println("onSubscriptionSucceeded");
                    }

                    @Override
                    public void onEvent(String channelName, final String eventName, final String data) {
                        Log.d("twilio call update", "event" + data);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    String business_id = null, driver_id = null, person_id = null;
                                    String receiver_business_id = null, receiver_driver_id = null, receiver_person_id = null;
                                    String from = null;
                                    int status = 0;

                                    if (Constants.checkString(data)) {
                                        JSONObject jobj = new JSONObject(data);
                                        if (jobj instanceof JSONObject) {
                                            String pusherId = jobj.optString("from");
                                            Constants.CALLER_NAME = jobj.optString("caller");
                                            from = pusherId;
                                            Constants.CALLER_ID = pusherId;
                                            String receiver = jobj.optString("to");
                                            if (Constants.checkString(receiver)) {
                                                String[] arr = receiver.split("_");
                                                receiver_business_id = arr[0].trim();
                                                receiver_driver_id = arr[1].trim();
                                                receiver_person_id = arr[2].trim();
                                            }

                                            if (Constants.checkString(pusherId)) {
                                                String[] arr = pusherId.split("_");
                                                business_id = arr[0].trim();
                                                driver_id = arr[1].trim();
                                                person_id = arr[2].trim();
                                                String type_id = arr[3].trim();
                                                String vehicle_id = arr[4].trim();
                                            }

                                            if (jobj.has("flag")) {
                                                if (jobj.optString("flag").equalsIgnoreCase("yes")) {
                                                    status = 1;
                                                } else if (jobj.optString("flag").equalsIgnoreCase("reject")) {
                                                    status = 2;
                                                } else if (jobj.optString("flag").equalsIgnoreCase("stop")) {
                                                    status = 3;
                                                } else if (jobj.optString("flag").equalsIgnoreCase("accept")) {
                                                    status = 4;
                                                }
                                            }
                                        }
                                        System.out.println(" status    " + status);
                                        if (status != 0) {
                                            Intent intent = new Intent("calling");
                                            Constants.CALLING_STATUS = String.valueOf(status);
                                            LocalBroadcastManager.getInstance(MapScreenActivity.this).sendBroadcast(intent);
                                        } else {
                                            if (receiver_business_id.equalsIgnoreCase(Constants.USER_MODEL.getBusinessId())
                                                    && receiver_driver_id.equalsIgnoreCase(Constants.USER_MODEL.getDriverId())
                                                    && receiver_person_id.equalsIgnoreCase(Constants.USER_MODEL.getPersonId())) {
                                                if (Constants.CALL_ACTIVE) {
                                                    System.out.println("Ongoing call");
                                                    try {
                                                        JSONObject json = new JSONObject();
                                                        json.put("from", Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId()
                                                                + "_" + Constants.USER_MODEL.getPersonId() + "_0_0");
                                                        json.put("flag", "reject");
                                                        json.put("to", from);
                                                        json.put("class", "2222");
                                                        Constants.CALLING_CHANNEL.trigger(Constants.PUSHER_TWILIO_CALL, json.toString());
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    if (Constants.isConnected(MapScreenActivity.this)) {
                                                        headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                                        Constants.CALL_STATUS = 1;
                                                        new getCallerAvailability(from).execute();
                                                    } else {
                                                        headerLayout.setBackgroundColor(Color.RED);
                                                    }
                                                }
                                            } else if (business_id.equalsIgnoreCase(Constants.USER_MODEL.getBusinessId())
                                                    && driver_id.equalsIgnoreCase(Constants.USER_MODEL.getDriverId())
                                                    && person_id.equalsIgnoreCase(Constants.USER_MODEL.getPersonId())) {
                                            }

                                        }
                                    }
                                } catch (Exception exx) {
                                    exx.printStackTrace();
                                }
                            }
                        });
                    }
                });

                channel.bind(Constants.PUSHER_SOS_MESSAGE_CHANNEL, new PresenceChannelEventListener() {

                    @Override
                    public void userSubscribed(String channelName, User user) {
                        System.out.println(String.format("A new user joined channel [%s]: %s, %s", channelName, user.getId(), user.getInfo()));
                    }

                    @Override
                    public void userUnsubscribed(String channelName, User user) {
                    }

                    @Override
                    public void onAuthenticationFailure(String message, Exception e) {
                        System.out.println("failed to authentoicate   ");
                    }

                    @Override
                    public void onUsersInformationReceived(String channelName, Set<User> users) {
                        System.out.println("user got");
                        for (User user : users) {
                            userSubscribed(channelName, user);
                        }
                    }

                    @Override
                    public void onSubscriptionSucceeded(String channelName) {
                        Log.e("success", "SubscriptionSucceeded");
                        System.out.println("onSubscriptionSucceeded");
                    }

                    @Override
                    public void onEvent(String channelName, final String eventName, final String data) {
                        Log.d("new message333", "event" + data);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {


                                    if (Constants.checkString(data)) {
                                        JSONObject jobj = new JSONObject(data);
                                        if (jobj instanceof JSONObject) {
                                            String pusherId = jobj.optString("from");
                                            if (Constants.checkString(pusherId)) {
                                                String[] arr = pusherId.split("_");
                                                String business_id = arr[0].trim();
                                                String driver_id = arr[1].trim();
                                                String person_id = arr[2].trim();
                                                String type_id = arr[3].trim();
                                                String vehicle_id = arr[4].trim();

                                                if ((Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true") && !Constants.USER_MODEL.getPersonId().equalsIgnoreCase(person_id))
                                                        || (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true") && !Constants.USER_MODEL.getDriverId().equalsIgnoreCase(driver_id) && !Constants.USER_MODEL.getBusinessId().equalsIgnoreCase(business_id))) {
                                                    Constants.customToast(MapScreenActivity.this, jobj.optString("message")).show();
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ex) {

                                }

                            }
                        });
                    }
                });

                if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                    channel.bind(Constants.PUSHER_BOOKING_ACTUAL_COST_UPDATE_CHANNEL, new PresenceChannelEventListener() {

                        @Override
                        public void userSubscribed(String channelName, User user) {
                            System.out.println(String.format("A new user joined channel [%s]: %s, %s", channelName, user.getId(), user.getInfo()));
                        }

                        @Override
                        public void userUnsubscribed(String channelName, User user) {
                        }

                        @Override
                        public void onAuthenticationFailure(String message, Exception e) {
                            System.out.println("failed to authentoicate   ");
                        }

                        @Override
                        public void onUsersInformationReceived(String channelName, Set<User> users) {
                            System.out.println("user got");
                            for (User user : users) {
                                userSubscribed(channelName, user);
                            }
                        }

                        @Override
                        public void onSubscriptionSucceeded(String channelName) {
                            Log.e("success", "SubscriptionSucceeded");
                            System.out.println("onSubscriptionSucceeded");
                        }

                        @Override
                        public void onEvent(String channelName, final String eventName, final String data) {
                            Log.d("client new msg", "event" + data);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        if (Constants.checkString(data)) {
                                            JSONObject jobj = new JSONObject(data);
                                            if (jobj instanceof JSONObject) {
                                                String actual_cost = jobj.getString("actualcost");
                                                String pusherId = jobj.getString("from");
                                                if (Constants.checkString(pusherId)) {
                                                    String[] arr = pusherId.split("_");
                                                    String business_id = arr[0].trim();
                                                    String driver_id = arr[1].trim();
                                                    String person_id = arr[2].trim();
                                                    String booking_id = arr[3].trim();
                                                    String user_type = arr[4].trim();

                                                    if (Constants.BOOKING_STATUS_UPDATE && Constants.BOOKING_MODEL!=null && person_id.equalsIgnoreCase(Constants.BOOKING_MODEL.getPersonId())
                                                            && booking_id.equalsIgnoreCase(Constants.BOOKING_MODEL.getBookingId())) {
                                                        Constants.customToast(MapScreenActivity.this,"Actual Cost updated by Business/Driver").show();
                                                        Intent intent = new Intent("booking");
                                                        intent.putExtra("actual_cost", actual_cost);
                                                        LocalBroadcastManager.getInstance(MapScreenActivity.this).sendBroadcast(intent);
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception exx) {
                                        exx.printStackTrace();
                                    }

                                }
                            });
                        }
                    });

                    channel.bind(Constants.PUSHER_BOOKING_ASSIGN_10_CAB_CHANNEL, new PresenceChannelEventListener() {

                        @Override
                        public void userSubscribed(String channelName, User user) {
                            System.out.println(String.format("A new user joined channel [%s]: %s, %s", channelName, user.getId(), user.getInfo()));
                        }

                        @Override
                        public void userUnsubscribed(String channelName, User user) {
                        }

                        @Override
                        public void onAuthenticationFailure(String message, Exception e) {
                            System.out.println("failed to authentoicate   ");
                        }

                        @Override
                        public void onUsersInformationReceived(String channelName, Set<User> users) {
                            System.out.println("user got");
                            for (User user : users) {
                                userSubscribed(channelName, user);
                            }
                        }

                        @Override
                        public void onSubscriptionSucceeded(String channelName) {
                            Log.e("success", "SubscriptionSucceeded");
                            System.out.println("onSubscriptionSucceeded");
                        }

                        @Override
                        public void onEvent(String channelName, final String eventName, final String data) {
                            Log.d("10 cab message", "event" + data);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        if (Constants.checkString(data)) {
                                            JSONObject jobj = new JSONObject(data);
                                            if (jobj instanceof JSONObject) {
                                                BookingModel booking_detail = new BookingModel();
                                                booking_detail.setFrom(jobj.optString("from"));
                                                booking_detail.setBookingAddress(jobj.optString("bookingFrom"));
                                                booking_detail.setBookingDateTime(jobj.optString("bookingDateTime"));
                                                booking_detail.setEndAddress(jobj.optString("BookingEndAddress"));
                                                booking_detail.setFullName(jobj.optString("businessname"));
                                                booking_detail.setRating(jobj.optString("businessrating"));
                                                booking_detail.setCommentCount(jobj.optString("businesscommentcount"));
                                                String bookingStatus = jobj.optString("entityStatus");
                                                String to_id = jobj.optString("to");

                                                if (Constants.checkString(booking_detail.getFrom())) {
                                                    String from = booking_detail.getFrom();
                                                    String[] arr = from.split("_");
                                                    String business_id = arr[0].trim();
                                                    String driver_id = arr[1].trim();
                                                    String person_id = arr[2].trim();
                                                    String booking_id = arr[3].trim();

                                                    if (!Constants.checkString(bookingStatus)) {
                                                        bookingStatus = "0";
                                                    }

                                                    // Status 256: no cab firm took the booking
                                                    if (Constants.checkString(bookingStatus) && !bookingStatus.equalsIgnoreCase("256")
                                                            && person_id.equalsIgnoreCase(Constants.USER_MODEL.getPersonId()) && Constants.checkString(Constants.USER_MODEL.getIsUser())
                                                            && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                                                        try {
                                                            Constants.customToast(MapScreenActivity.this,"We are calling "+booking_detail.getFullName() + " now.").show();
                                                        } catch (Exception ex) {

                                                        }

                                                        Constants.bounceId =booking_detail.getFrom();
                                                        bouncePin(Constants.bounceId);
                                                        if(Constants.OTHER_CLASS){
                                                            Intent intent = new Intent("cabCall");
                                                            intent.putExtra("name", booking_detail.getFullName());
                                                            LocalBroadcastManager.getInstance(MapScreenActivity.this).sendBroadcast(intent);
                                                        }

                                                    } else if(Constants.checkString(bookingStatus) && bookingStatus.equalsIgnoreCase("256") && person_id.equalsIgnoreCase(Constants.USER_MODEL.getPersonId()) && Constants.checkString(Constants.USER_MODEL.getIsUser())
                                                            && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")){
                                                        if(markerTimer!=null) {
                                                            markerTimer.cancel();
                                                            markerTimer.purge();
                                                        }
                                                        if (Constants.lastBouncingMarker != null) {
                                                            Constants.lastBouncingMarker.remove();
                                                        }
                                                        Constants.lastBouncingMarker = null;
                                                        Constants.lastBouncingId = null;
                                                        Constants.bounceId = null;

                                                        if(LoginDetailPref.getInt("menu",Constants.MAP)==Constants.MAP){
                                                            System.out.println("calls screen.............");
                                                            Intent intent = new Intent(getApplicationContext(), CabTryingActivity.class);
                                                            intent.putExtra("person", person_id);
                                                            intent.putExtra("booking", booking_id);
                                                            startActivity(intent);
                                                        }
                                                        else if(Constants.OTHER_CLASS){
                                                            Intent intent = new Intent("cabTryAgain");
                                                            intent.putExtra("person", person_id);
                                                            intent.putExtra("booking", booking_id);
                                                            LocalBroadcastManager.getInstance(MapScreenActivity.this).sendBroadcast(intent);
                                                            System.out.println("try again popup in other class");
                                                        }
                                                        else {
                                                            Intent intent = new Intent(getApplicationContext(), CabTryingActivity.class);
                                                            intent.putExtra("person", person_id);
                                                            intent.putExtra("booking", booking_id);
                                                            startActivity(intent);
                                                        }
                                                    }


                                                }
                                            }
                                        }
                                    } catch (Exception exx) {
                                        exx.printStackTrace();
                                    }

                                }
                            });
                        }
                    });
                } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                    channel.bind(Constants.PUSHER_BOOKING_PASSENGER_COST_UPDATE_CHANNEL, new PresenceChannelEventListener() {

                        @Override
                        public void userSubscribed(String channelName, User user) {
                            System.out.println(String.format("A new user joined channel [%s]: %s, %s", channelName, user.getId(), user.getInfo()));
                        }

                        @Override
                        public void userUnsubscribed(String channelName, User user) {
                        }

                        @Override
                        public void onAuthenticationFailure(String message, Exception e) {
                            System.out.println("failed to authentoicate   ");
                        }

                        @Override
                        public void onUsersInformationReceived(String channelName, Set<User> users) {
                            System.out.println("user got");
                            for (User user : users) {
                                userSubscribed(channelName, user);
                            }
                        }

                        @Override
                        public void onSubscriptionSucceeded(String channelName) {
                            Log.e("success", "SubscriptionSucceeded");
                            System.out.println("onSubscriptionSucceeded");
                        }

                        @Override
                        public void onEvent(String channelName, final String eventName, final String data) {
                            Log.d("client new msg22", "event" + data);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        if (Constants.checkString(data)) {
                                            JSONObject jobj = new JSONObject(data);
                                            if (jobj instanceof JSONObject) {
                                                String passenger_cost = jobj.getString("PassengerCost");
                                                String pusherId = jobj.getString("from");
                                                if (Constants.checkString(pusherId)) {
                                                    String[] arr = pusherId.split("_");
                                                    String business_id = arr[0].trim();
                                                    String driver_id = arr[1].trim();
                                                    String person_id = arr[2].trim();
                                                    String booking_id = arr[3].trim();
                                                    String user_type = arr[4].trim();

                                                    if (Constants.BOOKING_STATUS_UPDATE && Constants.BOOKING_MODEL!=null&& person_id.equalsIgnoreCase(Constants.BOOKING_MODEL.getPersonId())
                                                            && booking_id.equalsIgnoreCase(Constants.BOOKING_MODEL.getBookingId())) {
                                                        Constants.customToast(MapScreenActivity.this,"Passenger Paid updated by Passenger").show();
                                                        Intent intent = new Intent("booking");
                                                        intent.putExtra("passenger_cost", passenger_cost);
                                                        LocalBroadcastManager.getInstance(MapScreenActivity.this).sendBroadcast(intent);
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception exx) {

                                    }

                                }
                            });
                        }
                    });

                    channel.bind(Constants.PUSHER_BOOKING_ASSIGN_10_CAB_CHANNEL, new PresenceChannelEventListener() {

                        @Override
                        public void userSubscribed(String channelName, User user) {
                            System.out.println(String.format("A new user joined channel [%s]: %s, %s", channelName, user.getId(), user.getInfo()));
                        }

                        @Override
                        public void userUnsubscribed(String channelName, User user) {
                        }

                        @Override
                        public void onAuthenticationFailure(String message, Exception e) {
                            System.out.println("failed to authentoicate   ");
                        }

                        @Override
                        public void onUsersInformationReceived(String channelName, Set<User> users) {
                            System.out.println("user got");
                            for (User user : users) {
                                userSubscribed(channelName, user);
                            }
                        }

                        @Override
                        public void onSubscriptionSucceeded(String channelName) {
                            Log.e("success", "SubscriptionSucceeded");
                            System.out.println("onSubscriptionSucceeded");
                        }

                        @Override
                        public void onEvent(String channelName, final String eventName, final String data) {
                            Log.d("client new msg33", "event" + data);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (Constants.checkString(Constants.USER_MODEL.getIsDriver()) && Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                                        try {

                                            if (Constants.checkString(data)) {
                                                JSONObject jobj = new JSONObject(data);
                                                if (jobj instanceof JSONObject) {
                                                    BookingModel booking_detail = new BookingModel();
                                                    booking_detail.setFrom(jobj.optString("from"));
                                                    booking_detail.setBookingAddress(jobj.optString("bookingFrom"));
                                                    booking_detail.setBookingDateTime(jobj.optString("bookingDateTime"));
                                                    booking_detail.setEndAddress(jobj.optString("BookingEndAddress"));
                                                    booking_detail.setFullName(jobj.optString("fullname"));
                                                    booking_detail.setRating(jobj.optString("rating"));
                                                    booking_detail.setCommentCount(jobj.optString("commentcount"));
                                                    booking_detail.setStartLatitude(jobj.optString("StartLat"));
                                                    booking_detail.setStartLongitude(jobj.optString("StartLong"));

                                                    if (Constants.checkString(booking_detail.getFrom())) {

                                                        String from = booking_detail.getFrom();
                                                        String[] arr = from.split("_");
                                                        booking_detail.setBusinessId(arr[0].trim());
                                                        booking_detail.setDriverId(arr[1].trim());
                                                        booking_detail.setPersonId(arr[2].trim());
                                                        booking_detail.setBookingId(arr[3].trim());
                                                    }

                                                    if (Constants.REQUESTED_BOOKING_LIST == null) {
                                                        Constants.REQUESTED_BOOKING_LIST = new ArrayList<BookingModel>();
                                                    }
                                                    Constants.REQUESTED_BOOKING_LIST.add(booking_detail);

                                                    // Show the popup for the most recent request
                                                    if (Constants.REQUESTED_BOOKING_LIST != null && Constants.REQUESTED_BOOKING_LIST.size() > 0 && !Constants.POPUP_SHOWN) {

                                                        Constants.BOOKING_MODEL = new BookingModel();
                                                        Constants.BOOKING_MODEL.setFrom(Constants.REQUESTED_BOOKING_LIST.get(Constants.REQUESTED_BOOKING_LIST.size() - 1).getFrom());
                                                        Constants.BOOKING_MODEL.setBookingAddress(Constants.REQUESTED_BOOKING_LIST.get(Constants.REQUESTED_BOOKING_LIST.size() - 1).getBookingAddress());
                                                        Constants.BOOKING_MODEL.setBookingDateTime(Constants.REQUESTED_BOOKING_LIST.get(Constants.REQUESTED_BOOKING_LIST.size() - 1).getBookingDateTime());
                                                        Constants.BOOKING_MODEL.setEndAddress(Constants.REQUESTED_BOOKING_LIST.get(Constants.REQUESTED_BOOKING_LIST.size() - 1).getEndAddress());
                                                        Constants.BOOKING_MODEL.setFullName(Constants.REQUESTED_BOOKING_LIST.get(Constants.REQUESTED_BOOKING_LIST.size() - 1).getFullName());
                                                        Constants.BOOKING_MODEL.setRating(Constants.REQUESTED_BOOKING_LIST.get(Constants.REQUESTED_BOOKING_LIST.size() - 1).getRating());
                                                        Constants.BOOKING_MODEL.setCommentCount(Constants.REQUESTED_BOOKING_LIST.get(Constants.REQUESTED_BOOKING_LIST.size() - 1).getCommentCount());
                                                        Constants.BOOKING_MODEL.setStartLatitude(Constants.REQUESTED_BOOKING_LIST.get(Constants.REQUESTED_BOOKING_LIST.size() - 1).getStartLatitude());
                                                        Constants.BOOKING_MODEL.setStartLongitude(Constants.REQUESTED_BOOKING_LIST.get(Constants.REQUESTED_BOOKING_LIST.size() - 1).getStartLongitude());

                                                        if (Constants.checkString(Constants.BOOKING_MODEL.getFrom())) {
                                                            String from = Constants.BOOKING_MODEL.getFrom();
                                                            String[] arr = from.split("_");
                                                            Constants.BOOKING_MODEL.setBusinessId(arr[0].trim());
                                                            Constants.BOOKING_MODEL.setDriverId(arr[1].trim());
                                                            Constants.BOOKING_MODEL.setPersonId(arr[2].trim());
                                                            Constants.BOOKING_MODEL.setBookingId(arr[3].trim());
                                                        }

                                                        Intent intent = new Intent(getApplicationContext(), BookingPopupActivity.class);
                                                        startActivity(intent);

                                                    }
                                                }
                                            }
                                        } catch (Exception exx) {
                                            exx.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

	@Override
	public void onSensorChanged(SensorEvent event) {
		// rotate the compass pin opposite to the reported heading

		float degree = Math.round(event.values[0]);

		// Starts from the angle the previous animation ended on, so the pin turns smoothly instead
		// of jumping back to zero. For example, a last reading of 30 and a new reading of 45
		// animate from -30 to -45 around the image centre.
		RotateAnimation ra = new RotateAnimation(currentDegree, -degree, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ra.setDuration(210);
		// Keeps the pin at its final angle after the animation ends, since the view itself is
		// never rotated.
		ra.setFillAfter(true);
		compassPinImage.startAnimation(ra);
		// Stored negated so it matches the angle just animated to.
		currentDegree = -degree;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	protected void onPause() {
		mHomeWatcher.stopWatch();
		// Stops heading updates from reaching the pin while the screen is not visible.
		mSensorManager.unregisterListener(this);

		LocalBroadcastManager.getInstance(this).unregisterReceiver(mInternetReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mOnlineReceiver);

		// A screen opened with a start address keeps its map contents when it pauses.
		if (getIntent().hasExtra("startAddress")) {
			mapNotToClear = true;
		}

		if (timer != null) {
			// A cancelled Timer cannot be scheduled again, so the field is cleared and a new one
			// has to be created.
			timer.cancel();
			timer.purge();
			timer = null;
		}

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(locateIcon.getWindowToken(), 0);
		super.onPause();
	}

	/**
	 * Deletes any earlier capture at imagePath and frees its bitmap. Recycling assumes that bitmap
	 * is still held whenever the file exists. EXTRA_OUTPUT makes the camera write the full image
	 * to that file, which is read back in onActivityResult.
	 */
	protected void startCameraActivity() {
		File file = new File(imagePath);
		if (file.exists()) {
			file.delete();
			imageData.recycle();
		}
		Uri outputFileUri = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, Constants.RESULT_TAKE_PICTURE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED.
		if (resultCode == -1 && requestCode == Constants.RESULT_TAKE_PICTURE) {
			switch (resultCode) {
				case -1:
					File imageFile = new File(imagePath);
					long imageSize = imageFile.length();
					// 4194304 bytes is 4 × 1024 × 1024.
					if (imageSize > 4194304) {
						Constants.connectionfailedDialog(MapScreenActivity.this, "Image size must be less than 2MB.");
					} else {
						// Decodes to a square of half the screen width. For example, a 1080 px
						// wide screen gives 540 × 540.
						int dimen = (int) (Constants.getDeviceDimension(MapScreenActivity.this).getWidth() * 0.5);
						imageData = resizeBitmap(dimen, dimen, imagePath);
						try {
							// Camera files are often stored sideways, with the real orientation in
							// EXIF. The bitmap is rotated to match. If reading EXIF fails, the
							// resized bitmap is kept unrotated.
							ExifInterface exif = new ExifInterface(imagePath);
							int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
							int rotate = 0;
							if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
								rotate = 90;
							else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
								rotate = 180;
							else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
								rotate = 270;

							Matrix mat = new android.graphics.Matrix();
							mat.postRotate(rotate);
							Bitmap correctBmp = Bitmap.createBitmap(imageData, 0, 0, imageData.getWidth(), imageData.getHeight(), mat, true);
							imageData = correctBmp;
						} catch (Exception e) {

						}
						// The header colour shows connectivity: primary colour when online, red
						// when offline. Nothing is uploaded while offline.
						if (Constants.isConnected(MapScreenActivity.this)) {
							headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
							new uploadPhoto().execute();
						} else {
							headerLayout.setBackgroundColor(Color.RED);
						}
					}
					break;
				case 0:
					Log.i("AndroidProgrammerGuru", "User cancelled");
					break;
			}
		}
	}

	/**
	 * Decode and sample down a bitmap from a file to the requested width and height.
	 */
	public Bitmap resizeBitmap(int reqWidth, int reqHeight, String path) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the image size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		options.inSampleSize = 1;
		int height = options.outHeight;
		int width = options.outWidth;

		if (reqWidth > 0 || reqHeight > 0) {
			// Integer division picks the smaller shrink factor, so neither side ends up below the
			// request. For example, 4000 × 3000 to 540 × 540 gives min(7, 5) = 5. The decoder
			// rounds this down to a power of two, so the image loads at 1/4 size. A result of 0 or
			// 1 means no shrinking.
			options.inSampleSize = Math.min(width / reqWidth, height / reqHeight);
		}

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		// Also replaces the imageData field, not only the return value.
		imageData = BitmapFactory.decodeFile(path, options);
		return imageData;
	}

	/**
	 * Asks the user to name a place at the given coordinates. OK keeps the marker and submits the
	 * name. Cancel and close remove the marker. The dialog is not cancelable, so one of these
	 * three buttons must close it.
	 */
	public void place_dialog_method(double place_lati1, double place_longi1, final Marker marker) {

		final double place_lati = place_lati1;
		final double place_longi = place_longi1;

		final Dialog dialog = new Dialog(MapScreenActivity.this);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.place_popup);

		WindowManager.LayoutParams LpWindow = dialog.getWindow().getAttributes();
		LpWindow.dimAmount = 220;
		dialog.getWindow().setAttributes(LpWindow);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		dialog.getWindow().getAttributes();

		final EditText place_name_etext = (EditText) dialog.findViewById(R.id.editText_place_name);
		final TextView ok_popup = (TextView) dialog.findViewById(R.id.button1_popup);
		final TextView cancel_popup = (TextView) dialog.findViewById(R.id.button2_popup);
		final ImageView close_popup = (ImageView) dialog.findViewById(R.id.place_popup_close);

		ok_popup.setTypeface(textFont);
		cancel_popup.setTypeface(textFont);
		// Press colour change
		ok_popup.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					ok_popup.setTextColor(Color.parseColor("#ffffff"));
					v.setBackgroundResource(R.drawable.orange_button_background);
					// Setting a background can replace the view's padding with the drawable's own,
					// so the padding is applied again after each swap.
					ok_popup.setPadding(0, topPadding, 0, bottomPadding);

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ok_popup.setTextColor(Color.parseColor("#b4b4b4"));
					v.setBackgroundResource(R.drawable.orange_button_background_clicked);

					ok_popup.setPadding(0, topPadding, 0, bottomPadding);

				}

				// Returning false lets the click listener still receive the tap after the press
				// styling.
				return false;
			}
		});
		// Cancel press colour change
		cancel_popup.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					cancel_popup.setTextColor(Color.parseColor("#ffffff"));
					v.setBackgroundResource(R.drawable.orange_button_background);
					cancel_popup.setPadding(0, topPadding, 0, bottomPadding);

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					cancel_popup.setTextColor(Color.parseColor("#b4b4b4"));
					v.setBackgroundResource(R.drawable.orange_button_background_clicked);
					cancel_popup.setPadding(0, topPadding, 0, bottomPadding);

				}
				return false;
			}
		});

		close_popup.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Alpha 0 clears the tint; alpha 75 darkens the icon while it is pressed.
					close_popup.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					close_popup.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
				}
				return false;
			}
		});

		// Ok button onclick
		ok_popup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The length is checked before trimming, so a name of only spaces passes here and
				// is sent as an empty string.
				if (place_name_etext.getText().length() > 0) {
					try {
						// A dismiss after the dialog's window is already gone would throw, so any
						// failure here is ignored.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					} catch (final IllegalArgumentException e) {
						// ignore
					} catch (final Exception e) {
						// ignore
					}
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(place_name_etext.getWindowToken(), 0);

					if (Constants.isConnected(MapScreenActivity.this)) {
						headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
						new addPlacesTask(place_name_etext.getText().toString().trim(), place_lati, place_longi).execute();
					} else {
						headerLayout.setBackgroundColor(Color.RED);
					}

					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(place_name_etext.getWindowToken(), 0);
				} else {
					place_name_etext.requestFocus();
				}
			}
		});

		// Cancel button onclick
		cancel_popup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (final IllegalArgumentException e) {
					// ignore
				} catch (final Exception e) {
					// ignore
				}

				marker.remove();

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(place_name_etext.getWindowToken(), 0);
			}
		});

		// close button onclick

		close_popup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (final IllegalArgumentException e) {
					// ignore
				} catch (final Exception e) {
					// ignore
				}

				marker.remove();

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(place_name_etext.getWindowToken(), 0);
			}
		});

		// Showing a dialog on a finishing activity can fail because its window token is no longer
		// valid.
		if (!isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Returns the response body with line breaks removed. Any failure is logged and yields an
	 * empty string. Only closing the stream can throw out of this method.
	 */
	private String downloadUrl(String strUrl) throws IOException {
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strUrl);
			urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.connect();

			iStream = urlConnection.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

			StringBuffer sb = new StringBuffer();

			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			data = sb.toString();
			br.close();
		} catch (Exception e) {
			Log.d("Exception", e.toString());
		} finally {
			if (iStream != null) {
				iStream.close();
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return data;
	}

	private void saveMarkerDataInModel(String marker_business_id, String marker_driver_id, String marker_person_id, String marker_booking_id,
			String review, String rating) {
		// Replaces the shared model each time, so other screens see only the most recent marker.
		Constants.CAB_MODEL = new CabFirmModel();
		Constants.CAB_MODEL.driverId = marker_driver_id;
		Constants.CAB_MODEL.personId = marker_person_id;
		Constants.CAB_MODEL.bookingId = marker_booking_id;
		Constants.CAB_MODEL.businessId = marker_business_id;
		Constants.CAB_MODEL.cabcommentcount = review;
		Constants.CAB_MODEL.cabrating = rating;
	}

	private void savePlaceMarkerDataInModel(String marker_pointOfInterest_id, String marker_place_person_id, String marker_place_driver_id,
			String marker_place_business_id, String entity_name, String entity_picture, String entity_address, String marker_place_longi_id,
			String marker_place_lati_id,
			String marker_place_isadvert, String marker_place_distance) {
		Constants.PLACE_FROM_MODEL = new PlaceFromModel();
		Constants.PLACE_FROM_MODEL.setEntityPointOfInterestId(marker_pointOfInterest_id);
		Constants.PLACE_FROM_MODEL.setPersonId(marker_place_person_id);
		Constants.PLACE_FROM_MODEL.setDriverId(marker_place_driver_id);
		Constants.PLACE_FROM_MODEL.setBusinessId(marker_place_business_id);
		Constants.PLACE_FROM_MODEL.setPointOfInterest(entity_name);
		Constants.PLACE_FROM_MODEL.setPointOfInterestImage(entity_picture);
		Constants.PLACE_FROM_MODEL.setPointOfInterestAddress(entity_address);
		Constants.PLACE_FROM_MODEL.setLongitude(marker_place_longi_id);
		Constants.PLACE_FROM_MODEL.setLatitude(marker_place_lati_id);
		Constants.PLACE_FROM_MODEL.setIsAdvert(marker_place_isadvert);
		Constants.PLACE_FROM_MODEL.setDistance(marker_place_distance);
	}

	/**
	 * Queues a presence channel named "0presence-<business>_<driver>_<person>_<booking>_<r>", for
	 * example "0presence-12_3_7_45_1". Duplicates are skipped. The user's own pin is skipped when
	 * both booking and r_number equal Constants.zero.
	 */
	private void subscribe_map_pins(String business_id, String driver_id, String person_id, String booking_id, String r_number) {
		try {
			if (!(person_id.equalsIgnoreCase(Constants.USER_MODEL.getPersonId()) && driver_id.equalsIgnoreCase(Constants.USER_MODEL.getDriverId())
					&& business_id.equalsIgnoreCase(Constants.USER_MODEL.getBusinessId())
					&& booking_id.equalsIgnoreCase(Constants.zero) && r_number.equalsIgnoreCase(Constants.zero))) {

				if (channelsToSubscribe.contains("0" + "presence-" + business_id + "_" + driver_id + "_" + person_id + "_" + booking_id + "_"
						+ r_number)) {

					System.out.println(" already in pusher subscription list");
				} else {

					channelsToSubscribe.add("0" + "presence-" + business_id + "_" + driver_id + "_" + person_id + "_" + booking_id + "_" + r_number);
				}
			}
		} catch (IllegalArgumentException exx) {
			exx.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Every back press resets this flag to true.
		MAP_MOVED_MANUALLY = true;
		if (LoginDetailPref.getInt("menu", Constants.MAP) == Constants.MAP) {
			// Opened for one booking: clears the selected place and favourite, and drops the route
			// extras so a reused intent cannot reopen the route.
			if (Constants.PARTICULAR_BOOKING_SCREEN_MAP) {
				Constants.PLACE_FROM_MODEL = null;
				Constants.FAVORITE_MODEL = null;
				loginDetailPref_editor.putBoolean("ready", false);
				loginDetailPref_editor.apply();
				System.out.println("57575757575757");
				Constants.READY = false;
				getIntent().removeExtra("startAddress");
				getIntent().removeExtra("startLatitude");
				getIntent().removeExtra("startLongitude");
				getIntent().removeExtra("endAddress");
				getIntent().removeExtra("endLatitude");
				getIntent().removeExtra("endLongitude");
				finish();
				overridePendingTransition(R.anim.backleft, R.anim.backright);
			} else if (Constants.checkString(getIntent().getStringExtra("startAddress"))) {
				Constants.PLACE_FROM_MODEL = null;
				Constants.BACK_TO_MAP_OR_BOOKING_GRID = true;
				loginDetailPref_editor.putInt("menu", Constants.MAP);
				loginDetailPref_editor.apply();
				Constants.PIN_CLICK_LONGI = 0.0;
				Constants.PIN_CLICK_LATI = 0.0;
				Intent in = new Intent(this, MapScreenActivity.class);
				startActivity(in);
				finish();
				overridePendingTransition(R.anim.backleft, R.anim.backright);
			} else if (Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")) {
				if (Constants.MAP_PUSHER != null) {
					Constants.MAP_PUSHER.disconnect();
				}
				if (Constants.phone != null) {
					Constants.phone.disconnect();
				}
				System.out.println("nmnmnmnmnmnmnmnm");
				loginDetailPref_editor.putBoolean("ready", false);
				loginDetailPref_editor.putBoolean("tracking", true);
				loginDetailPref_editor.putBoolean("back", true);
				loginDetailPref_editor.apply();
				finish();
				overridePendingTransition(R.anim.backleft, R.anim.backright);
			} else {
				System.out.println("sdsdsdsdsdsdsdsdsd");
				// This branch switches to the booking menu through the slider and keeps this
				// screen open.
				loginDetailPref_editor.putInt("menu", Constants.BOOKING);
				loginDetailPref_editor.apply();
				SlidingMenuActiveLayout.bookingLayout.performClick();
			}
		} else {
			Constants.fromDate = "";
			Constants.toDate = "";
			// From any other menu: the date filters and the map circle are cleared, and the map
			// screen is relaunched.
			if (mapCircle != null) {
				mapCircle.remove();
			}
			if (LoginDetailPref.getInt("menu", Constants.MAP) == Constants.BOOKING) {
				Constants.RESPONSE_BOOK_NOW = Constants.zero;
				Constants.bookingDateTime = null;
				Constants.BACK_TO_MAP_OR_BOOKING_GRID = false;
			}
			loginDetailPref_editor.putBoolean("ready", false);
			loginDetailPref_editor.putBoolean("tracking", true);
			loginDetailPref_editor.putInt("menu", Constants.MAP);
			loginDetailPref_editor.apply();
			System.out.println("585858585858585858");
			Constants.READY = false;
			Constants.PLACE_FROM_MODEL = null;
			Constants.PIN_CLICK_LONGI = 0.0;
			Constants.PIN_CLICK_LATI = 0.0;
			Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
			Intent in = new Intent(this, MapScreenActivity.class);
			startActivity(in);
			finish();
			overridePendingTransition(R.anim.backleft, R.anim.backright);
		}
	}

    /**
     * Dispatches on the button name, ignoring case. Unknown names do nothing. For every button the
     * user role is checked before the driver role, so if both flags are "true" the user branch
     * wins. If neither is "true", nothing happens and no popup is shown.
     */
    public void bookBarClickResponse(String clicked_button) {
        if (clicked_button.equalsIgnoreCase("book_now")) {
            if (Constants.checkString(Constants.USER_MODEL.getIsUser()) && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                // Every route away from the map clears "ready" in both the preference and
                // Constants.READY.
                loginDetailPref_editor.putBoolean("ready", false);
                loginDetailPref_editor.apply();
                System.out.println("1212121212121212");

                Constants.READY = false;
                Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
                Intent move = new Intent(MapScreenActivity.this,
                        MyBookingsActivity.class);
                // Only the user branch clears the shared static marker lists and the bouncing
                // marker. The driver branch leaves them as they are.
                shownMarkerList.clear();
                markerList.clear();
                Constants.lastBouncingId = null;
                Constants.lastBouncingMarker = null;

                startActivity(move);
                overridePendingTransition(R.anim.left, R.anim.right);
            } else if (Constants.checkString(Constants.USER_MODEL.getIsDriver()) && Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                loginDetailPref_editor.putBoolean("ready", false);
                loginDetailPref_editor.apply();
                System.out.println("131313131313131313");

                Constants.READY = false;
                Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
                Intent move = new Intent(MapScreenActivity.this,
                        MyBookingsActivity.class);
                startActivity(move);
                overridePendingTransition(R.anim.left, R.anim.right);
            }
        } else if (clicked_button.equalsIgnoreCase("help_me")) {

            if (Constants.checkString(Constants.USER_MODEL.getIsUser()) && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
                loginDetailPref_editor.putBoolean("ready", false);
                loginDetailPref_editor.apply();

                Constants.READY = false;
                Intent moveToHelp = new Intent(MapScreenActivity.this,
                        PassengerEmergencyActivity.class);
                startActivity(moveToHelp);
                overridePendingTransition(R.anim.left, R.anim.right);

            } else if (Constants.checkString(Constants.USER_MODEL.getIsDriver()) && Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
                loginDetailPref_editor.putBoolean("ready", false);
                loginDetailPref_editor.apply();
                Constants.READY = false;
                Intent moveToHelp = new Intent(MapScreenActivity.this,
                        DriverEmergencyActivity.class);
                startActivity(moveToHelp);
                overridePendingTransition(R.anim.left, R.anim.right);
            }
        } else if (clicked_button.equalsIgnoreCase("compass")) {
            LayoutInflater layoutInflater;
            layoutInflater = (LayoutInflater) getBaseContext()
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater
                    .inflate(R.layout.popup, null);
            final PopupWindow popupWindow = new PopupWindow(popupView,
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Referencing the popup views
            cameraLayout = (LinearLayout) popupView
                    .findViewById(R.id.compass_popup_camera_layout);
            pictureText = (TextView) popupView
                    .findViewById(R.id.compass_popup_camera_text);
            picture = (ImageView) popupView
                    .findViewById(R.id.compass_popup_camera_image);
            scannerLayout = (LinearLayout) popupView
                    .findViewById(R.id.compass_popup_scanner_layout);
            qrText = (TextView) popupView
                    .findViewById(R.id.compass_popup_qr_text);
            qr = (ImageView) popupView
                    .findViewById(R.id.compass_popup_qr_image);
            statusPlacesLayout = (LinearLayout) popupView
                    .findViewById(R.id.compass_popup_places_layout);
            statusPlacesText = (TextView) popupView
                    .findViewById(R.id.compass_popup_places_text);
            statusPlaces = (ImageView) popupView
                    .findViewById(R.id.compass_popup_places_image);

            cameraLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves the event unconsumed, so the click listener on the
                    // same layout still fires. DOWN dims the text and tints the icon about 29
                    // percent black (alpha 75 of 255). UP restores white text and a fully
                    // transparent filter.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        pictureText.setTextColor(Color.parseColor("#ffffff"));
                        picture.setColorFilter(Color.argb(0, 0, 0, 0));
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        pictureText.setTextColor(Color.parseColor("#b4b4b4"));
                        picture.setColorFilter(Color.argb(75, 0, 0, 0));
                        // Records the pressed item's bounds in parent coordinates. The popup items
                        // share this one field.
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    }
                    return false;
                }
            });

            cameraLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismiss failures are swallowed so that the action after it always runs.
                    try {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    } catch (IllegalArgumentException e) {

                    } catch (Exception e) {
                    }

                    // The yyyyMMdd_HHmmss pattern gives 8 date digits, an underscore and 6 time
                    // digits. Two photos taken within the same second get the same path.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                            Locale.getDefault()).format(new Date());

                    imagePath = Environment.getExternalStorageDirectory() + "/IMG"
                            + timeStamp + ".jpg";

                    startCameraActivity();
                }
            });

            scannerLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        qrText.setTextColor(Color.parseColor("#ffffff"));
                        qr.setColorFilter(Color.argb(0, 0, 0, 0));
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        qrText.setTextColor(Color.parseColor("#b4b4b4"));
                        qr.setColorFilter(Color.argb(75, 0, 0, 0));
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    }
                    return false;
                }
            });

            statusPlacesLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        statusPlacesText.setTextColor(Color.parseColor("#ffffff"));
                        statusPlaces.setColorFilter(Color.argb(0, 0, 0, 0));
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        statusPlacesText.setTextColor(Color.parseColor("#b4b4b4"));
                        statusPlaces.setColorFilter(Color.argb(75, 0, 0, 0));
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    }
                    return false;
                }
            });

            if (Constants.checkString(Constants.USER_MODEL.getIsUser()) && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                scannerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        } catch (IllegalArgumentException e) {

                        } catch (Exception e) {
                        } finally {
                            dialog = null;
                        }
                        loginDetailPref_editor.putBoolean("ready", false);
                        loginDetailPref_editor.apply();
                        Constants.READY = false;
                        Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
                        Intent i = new Intent(MapScreenActivity.this,
                                DecoderActivity.class);

                        startActivity(i);
                        overridePendingTransition(R.anim.left, R.anim.right);
                    }
                });

                // Counter 1 labels the item as hide, counter 0 as show. Any other value leaves the
                // layout's default text.
                if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                    statusPlacesText.setText(getResources().getString(R.string.hide_places));
                } else if (Constants.COMPASS_TOGGLE_COUNTER == 0) {
                    statusPlacesText.setText(getResources().getString(R.string.show_places));
                }

                statusPlacesLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The preference is committed synchronously, together with the current
                        // ids, before the in-memory counter changes.
                        if (Constants.COMPASS_TOGGLE_COUNTER == 0) {// for showing places
                            ToggleCounterPref_Editor.putString("ToogleValue", "1");
                            ToggleCounterPref_Editor.putString("PersonId", Constants.USER_MODEL.getPersonId());
                            ToggleCounterPref_Editor.putString("DriverId", Constants.USER_MODEL.getDriverId());
                            ToggleCounterPref_Editor.putString("BusinessId", Constants.USER_MODEL.getBusinessId());
                            ToggleCounterPref_Editor.commit();

                            Constants.COMPASS_TOGGLE_COUNTER = 1;

                            try {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                            } catch (IllegalArgumentException e) {

                            } catch (Exception e) {
                            }

                            statusPlacesText.setText(getResources().getString(R.string.show_places));

                            if (Constants.isConnected(MapScreenActivity.this)) {
                                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                // Places are requested only when RESPONSE_BOOK_NOW is "0".
                                // Otherwise a dialog is shown, but the counter has already moved
                                // to 1 and the preference is already committed.
                                if (Constants.checkString(Constants.RESPONSE_BOOK_NOW) && Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")) {
                                    // The place search position is copied from the last position
                                    // the refresh timer captured. Both values are still 0.0 if the
                                    // timer has not yet run with a user marker present.
                                    p_lati = startLati;
                                    p_longi = startLongi;
                                    passengerPlaceTask();
                                } else {
                                    Constants.connectionfailedDialog(MapScreenActivity.this, "Places will not be shown in this map.");
                                }
                            } else {
                                headerLayout.setBackgroundColor(Color.RED);
                            }
                        } else if (Constants.COMPASS_TOGGLE_COUNTER == 1) {//for removing places
                            ToggleCounterPref_Editor.putString("ToogleValue", "0");
                            ToggleCounterPref_Editor.putString("PersonId", Constants.USER_MODEL.getPersonId());
                            ToggleCounterPref_Editor.putString("DriverId", Constants.USER_MODEL.getDriverId());
                            ToggleCounterPref_Editor.putString("BusinessId", Constants.USER_MODEL.getBusinessId());
                            ToggleCounterPref_Editor.commit();

                            Constants.COMPASS_TOGGLE_COUNTER = 0;

                            try {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                            } catch (IllegalArgumentException e) {

                            } catch (Exception e) {
                            }

                            statusPlacesText.setText(getResources().getString(
                                    R.string.hide_places));

                            // Each marker must be removed from the map first. Clearing the list
                            // alone would leave the pins drawn.
                            for (int count = 0; count < placemarkerList.size(); count++) {
                                Marker marker = placemarkerList.get(count);
                                marker.remove();
                            }

                            shownPlaceList.clear();
                            if (placemarkerList.size() > 0) {
                                placemarkerList.clear();
                            }
                        }
                    }
                });
                // With focusable and outside-touchable set and a background drawable present, a
                // tap outside the popup dismisses it.
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setTouchable(true);
                // This applies transparency to the popup window.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());

                // The popup's height is only known after measure, so it is measured unconstrained
                // first. y is then the bar's top minus that height, placing the popup directly
                // above bookBar. For example, a bar top of 1700 and a popup height of 300 give y =
                // 1400.
                location = locateView(bookBar);
                popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                popupWindow.showAtLocation(bookBar, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location.top - popupView.getMeasuredHeight());
            } else if (Constants.checkString(Constants.USER_MODEL.getIsDriver()) && Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                // For drivers the same popup is relabelled. The scanner item shows the driver's QR
                // code and the places item becomes a work status toggle.
                qrText.setText("My QR Code");
                statusPlaces.setImageResource(R.drawable.status_img);

                scannerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        } catch (IllegalArgumentException e) {

                        } catch (Exception e) {
                        }

                        StartAsyncTaskInParallelDownloadQR(new DownloadQR());
                    }
                });
                // For drivers, counter 1 means on break and 0 means ready for work.
                if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                    statusPlacesText.setText(getResources().getString(R.string.having_break));
                } else if (Constants.COMPASS_TOGGLE_COUNTER == 0) {
                    statusPlacesText.setText(getResources().getString(R.string.ready_work));
                }

                statusPlacesLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Going from 0 to 1 happens only while connected. Offline, the counter and
                        // preference stay as they were and only the header turns red.
                        if (Constants.COMPASS_TOGGLE_COUNTER == 0) {
                            if (Constants.isConnected(MapScreenActivity.this)) {
                                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                                ToggleCounterPref_Editor.putString("ToogleValue", "1");
                                ToggleCounterPref_Editor.putString("PersonId", Constants.USER_MODEL.getPersonId());
                                ToggleCounterPref_Editor.putString("DriverId", Constants.USER_MODEL.getDriverId());
                                ToggleCounterPref_Editor.putString("BusinessId", Constants.USER_MODEL.getBusinessId());
                                ToggleCounterPref_Editor.commit();

                                Constants.COMPASS_TOGGLE_COUNTER = 1;
                                // driveravail must be set before the task starts, because
                                // DriverStatusTask is given no arguments.
                                driveravail = "1";
                                new DriverStatusTask().execute();
                                statusPlacesText.setText(getResources().getString(R.string.having_break));
                            } else {
                                headerLayout.setBackgroundColor(Color.RED);
                            }
                        } else {
                            // Unlike the 0 to 1 path, the counter drops to 0 even when offline. In
                            // that case neither the preference nor the driver status is updated.
                            Constants.COMPASS_TOGGLE_COUNTER = 0;
                            if (Constants.isConnected(MapScreenActivity.this)) {
                                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                ToggleCounterPref_Editor.putString("ToogleValue", "0");
                                ToggleCounterPref_Editor.putString("PersonId", Constants.USER_MODEL.getPersonId());
                                ToggleCounterPref_Editor.putString("DriverId", Constants.USER_MODEL.getDriverId());
                                ToggleCounterPref_Editor.putString("BusinessId", Constants.USER_MODEL.getBusinessId());
                                ToggleCounterPref_Editor.commit();

                                driveravail = "0";
                                new DriverStatusTask().execute();
                                statusPlacesText.setText(getResources().getString(R.string.ready_work));
                            } else {
                                headerLayout.setBackgroundColor(Color.RED);
                            }
                        }
                    }
                });

                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setTouchable(true);
                // This applies transparency to the popup window.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());

                location = locateView(bookBar);
                popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                popupWindow.showAtLocation(bookBar, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location.top - popupView.getMeasuredHeight());
            }
        }
    }

    /**
     * Schedules the periodic map refresh. Each run updates the header colour for connectivity and
     * reloads the pins around the user's current position.
     */
    void startTimer() {
        TimerTask doAsynchronousTask = new TimerTask() {

            @Override
            public void run() {
                // TimerTask.run executes on the Timer's own background thread, so the refresh is
                // posted through handler and the views and marker are touched on the handler's
                // thread.
                handler.post(new Runnable() {
                    public void run() {
                        // Any exception is caught here, so one failed refresh does not escape on
                        // the handler's thread and later refreshes keep coming.
                        try {
                            if (Constants.isConnected(MapScreenActivity.this)) {
                                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                                if (userMarker != null) {
                                    // startLati and startLongi only change while userMarker
                                    // exists. Until then they stay 0.0.
                                    startLati = userMarker.getPosition().latitude;
                                    startLongi = userMarker.getPosition().longitude;
                                }

                                LoadMapPins("0");
                            } else {
                                headerLayout.setBackgroundColor(Color.RED);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        // Delay and period are both mapRefreshRate seconds in milliseconds, so 60 gives 60000 ms.
        // The first refresh comes one full period after scheduling, not immediately. The int
        // product stays in range only below about 2.1 million seconds.
        timer.schedule(doAsynchronousTask, mapRefreshRate * 1000, mapRefreshRate * 1000);
    }

    /**
     * Runs on AsyncTask.SERIAL_EXECUTOR, so DownloadQR waits behind any other task on that
     * executor. Below API 11, plain execute() is used instead.
     */
    private void StartAsyncTaskInParallelDownloadQR(DownloadQR task) {

        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Adds the friend's channel in its "1" form only, and only if neither the "1" nor the "0" form
     * is already listed. Friend id 42 gives "1presence-0_0_42_0_0". Calling it twice adds nothing
     * the second time.
     */
    public void subscribePins(String friendId) {
        if (!channelsToSubscribe.contains("1presence-0_0_" + friendId + "_0_0")
                && !channelsToSubscribe.contains("0presence-0_0_" + friendId + "_0_0")) {
            channelsToSubscribe.add("1presence-0_0_" + friendId + "_0_0");
        } else {
            System.out.println(" already in friend pusher subscription list");
        }
    }

	/**
	 * Shows the "Female Driver" tooltip on v for Constants.TOOLTIP_TIME milliseconds, then removes
	 * it.
	 */
	private void addFemaleToolTipView(final ImageView v) {

		// The tooltip is shown once and its view kept in the field; the timer only waits to
		// remove it.
		ToolTip toolTip = new ToolTip()
				.withText("Female Driver")
				.withColor(getResources().getColor(R.color.colorPrimary));
		femaleToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, v);

		countDownTimer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				if (femaleToolTipView != null) {
					femaleToolTipView.remove();
					// Cleared so a later finish does not remove the same view twice.
					femaleToolTipView = null;
				}
			}
		};

		countDownTimer.start();
	}

	private void addDisableToolTipView(final ImageView v) {

		ToolTip toolTip = new ToolTip()
				.withText("Disabled Access")
				.withColor(getResources().getColor(R.color.colorPrimary));
		disableToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, v);

		countDownTimer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				if (disableToolTipView != null) {
					disableToolTipView.remove();
					disableToolTipView = null;
				}
			}
		};

		countDownTimer.start();
	}

	private void showNotification() {

		Intent intent = new Intent(this, MapScreenActivity.class);
		// Tapping the notification reopens this activity.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

		Notification mNotification = new Notification.Builder(this)
				.setContentTitle("ValriNia")
				.setContentText("Your location is being tracked by ValriNia")
				.setSmallIcon(R.drawable.not)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(),
						R.drawable.notification_icon))
				.setContentIntent(pIntent)
				.build();
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Posted with id 0, so cancelNotification(0) removes it.
		notificationManager.notify(0, mNotification);
	}

	public void cancelNotification(int notificationId) {

		if (Context.NOTIFICATION_SERVICE != null) {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(ns);
			// Uses the application context, so it also works when called from outside this
			// activity's lifecycle.
			nMgr.cancel(notificationId);
		}
	}

    /**
     * Requests pins for the current view with the given favourite flag, which must be a numeric
     * string. The rows are then diffed against what is shown: pins no longer returned are hidden,
     * rows already shown are skipped, and only new rows get markers.
     */
    private void LoadMapPinsAsytask(final String favorite) {
        System.out.println("mapping sea calling time      " + DateFormat.getDateTimeInstance().format(new Date()));
        RestClient.GitApiInterface service =
                RestClient.getClient();
        mapModelList = new ArrayList<>();
        String finaldate = null;
        // An unset booking time, or one equal to "0", means none; finaldate then stays null.
        if (Constants.checkString(Constants.bookingDateTime) && !Constants.bookingDateTime.trim().equalsIgnoreCase("0")) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a");
            Date myDate = null;
            try {
                myDate = dateFormat.parse(Constants.bookingDateTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            System.out.println("date is   " + myDate);
            // The stored time is 12-hour with its AM/PM marker, as the booking screens write it.
            // It is sent in the same form with a two-digit hour, so "2:30 PM" becomes "02:30 PM"
            // with the same day, month and year. Both formats use the default locale for month
            // names and the AM/PM marker.
            SimpleDateFormat newDateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a");
            finaldate = newDateFormat.format(myDate);
            System.out.println("finaldate    " + finaldate);
        }
        updatingMapText.setText(R.string.updating_map);
        updatingMapText.setVisibility(View.VISIBLE);
        Call<com.valrinia.restmodel.MapModel> call;
        // Only the particular-booking request sends the re-formatted time. The other branch sends
        // bookingDateTime unchanged.
        if (Constants.PARTICULAR_BOOKING_SCREEN_MAP) {
            // favorite, femaleDriver, disabledAccess, vehicleTypeReq and registrationTypesRequired
            // go through Integer.parseInt, so each must hold a plain integer string or the call is
            // never built. The camera target is sent along with the NE/SW corners.
            call = service.getMapData("st_MappingSea", Constants.BOOKING_BUSINESS, Constants.BOOKING_DRIVER, Constants.BOOKING_PERSON, Constants.RESPONSE_BOOK_NOW.trim(), startLongi, startLati, accuracy,
                    GOOGLE_MAP.getCameraPosition().target.longitude, GOOGLE_MAP.getCameraPosition().target.latitude, ne_longi, ne_lati, sw_longi, sw_lati, finaldate, 0, Integer.parseInt(femaleDriver),
                    Integer.parseInt(disabledAccess), Integer.parseInt(favorite), Integer.parseInt(vehicleTypeReq), 0, Integer.parseInt(registrationTypesRequired), 1, 1, Constants.USER_MODEL.getBusinessId(),
                    Constants.USER_MODEL.getDriverId(), Constants.USER_MODEL.getPersonId(),"0","20");
        } else {
            // Outside the particular-booking view, the booking ids are reset to "0", and the
            // request carries the user's own ids in their place.
            Constants.BOOKING_BUSINESS = "0";
            Constants.BOOKING_DRIVER = "0";
            Constants.BOOKING_PERSON = "0";
            call = service.getMapData("st_MappingSea", Constants.USER_MODEL.getBusinessId(), Constants.USER_MODEL.getDriverId(), Constants.USER_MODEL.getPersonId(), Constants.RESPONSE_BOOK_NOW.trim(), startLongi, startLati, accuracy,
                    GOOGLE_MAP.getCameraPosition().target.longitude, GOOGLE_MAP.getCameraPosition().target.latitude, ne_longi, ne_lati, sw_longi, sw_lati, Constants.bookingDateTime, 0,
                    Integer.parseInt(femaleDriver), Integer.parseInt(disabledAccess), Integer.parseInt(favorite), Integer.parseInt(vehicleTypeReq), 0, Integer.parseInt(registrationTypesRequired), 1, 1,
                    Constants.USER_MODEL.getBusinessId(),
                    Constants.USER_MODEL.getDriverId(), Constants.USER_MODEL.getPersonId(),"0","20");
        }
        // Retrofit on Android delivers these callbacks on the main thread, which is why views and
        // the map are touched directly below.
        call.enqueue(new retrofit2.Callback<com.valrinia.restmodel.MapModel>() {
            @Override
            public void onResponse(Call<com.valrinia.restmodel.MapModel> call, final retrofit2.Response<com.valrinia.restmodel.MapModel> response) {
                Log.d("MapScreenActivity", "Status Code = " + response.code() + "    " + response + "   " + call + "   " + response.body());
                // Only a 2xx response is read; any other status takes the error path below.
                if (response.isSuccess()) {
                    com.valrinia.restmodel.MapModel list = response.body();
                    Log.d("MainActivity", "response = " + DateFormat.getDateTimeInstance().format(new Date()) + "     " + new Gson().toJson(response.body()));
                    Log.d("MainActivity", "Items = " + list.getStMappingSea().size());
                    mapModelList = list.getStMappingSea();
                    // Each row is flattened into a map of strings. HashMap.equals compares every
                    // entry, so the diff below treats a pin as unchanged only when all its fields
                    // match. Any changed field, such as new coordinates, means one removal plus
                    // one fresh marker.
                    MarkerPinsList = new ArrayList<>();
                    for (int icount = 0; icount < mapModelList.size(); icount++) {
                        // A fresh map per row keeps the stored entries separate, since pinmap is a
                        // field reassigned on each pass.
                        pinmap = new HashMap<>();
                        MapModel model = mapModelList.get(icount);
                        pinmap.put("RowNumber", model.getRowNumber());
                        pinmap.put("BusinessId", model.getBusinessId());
                        pinmap.put("DriverId", model.getDriverId());
                        pinmap.put("PersonId", model.getPersonId());
                        pinmap.put("BookingId", model.getBookingId());
                        pinmap.put("AdvertId", model.getAdvertId());
                        pinmap.put("Longitude", model.getLongitude());
                        pinmap.put("Latitude", model.getLatitude());
                        pinmap.put("Accuracy", model.getAccuracy());
                        pinmap.put("Distance", model.getDistance());
                        pinmap.put("JourneyDistance", model.getJourneyDistance());
                        pinmap.put("CurrentPosition", model.getCurrentPosition());
                        pinmap.put("Potential", model.getPotential());
                        pinmap.put("EntityType", model.getEntityType());
                        pinmap.put("EntityStatus", model.getEntityStatus());
                        pinmap.put("Friend", model.getFriend());
                        pinmap.put("Favourite", model.getFavourite());
                        pinmap.put("BusinessSuspended", model.getBusinessSuspended());
                        pinmap.put("DriverSuspended", model.getDriverSuspended());
                        pinmap.put("PassengerSuspended", model.getPassengerSuspended());
                        pinmap.put("BookingNotes", model.getBookingNotes());
                        pinmap.put("StartAddress", model.getStartAddress());
                        pinmap.put("EndAddress", model.getEndAddress());
                        pinmap.put("RequiredDateTime", model.getRequiredDateTime());
                        pinmap.put("FemaleDrivers", model.getFemaleDrivers());
                        pinmap.put("RegistrationType", model.getRegistrationType());
                        pinmap.put("DisabledAccess", model.getDisabledAccess());
                        pinmap.put("VehicleTypes", model.getVehicleTypes());
                        pinmap.put("PositionsAvailable", model.getPositionsAvailable());
                        pinmap.put("CommentCount", model.getCommentCount());
                        pinmap.put("Rating", model.getRating());
                        pinmap.put("EntityTitle", model.getEntityTitle());
                        pinmap.put("EntityDescription", model.getEntityDescription());
                        pinmap.put("EntityPicture", model.getEntityPicture());
                        pinmap.put("EntityTelephone", model.getEntityTelephone());
                        pinmap.put("EntityAddress", model.getEntityAddress());
                        pinmap.put("EntityTimeStart", model.getEntityTimeStart());
                        pinmap.put("EntityTimeEnd", model.getEntityTimeEnd());
                        pinmap.put("LocationPhoto", model.getLocationPhoto());
                        pinmap.put("LocationTracking", model.getLocationTracking());
                        pinmap.put("CurrentLocationTracking", model.getCurrentLocationTracking());
                        pinmap.put("LastLocated", model.getLastLocated());
                        pinmap.put("EstimatedCost", model.getEstimatedCost());
                        pinmap.put("Catcher", model.getCatcher());
                        MarkerPinsList.add(pinmap);
                    }
                    // Pins are reconciled only when the menu preference is the map and the
                    // response has at least one row; an unset preference counts as the map. An
                    // empty response leaves every shown marker in place.
                    if (LoginDetailPref.getInt("menu", Constants.MAP)==Constants.MAP&&MarkerPinsList.size() > 0) {

                        // The bounds builder is created only in route-fit mode: both address
                        // extras present and mapNotToClear set. When the end address is the
                        // destination placeholder text, only the start point is included;
                        // otherwise both start and end are.
                        if (getIntent().hasExtra("startAddress") && getIntent().hasExtra("endAddress") && mapNotToClear) {
                            bc = new LatLngBounds.Builder();
                            if (getIntent().hasExtra("endAddress") && Constants.checkString(getIntent().getStringExtra("endAddress")) && getIntent().getStringExtra("endAddress").equalsIgnoreCase(getResources().getString(R.string.destn_txt))) {
                                LatLng finalLoc = new LatLng(Double.parseDouble(getIntent().getStringExtra("startLatitude")), Double.parseDouble(getIntent().getStringExtra("startLongitude")));
                                bc.include(finalLoc);
                            } else if (getIntent().hasExtra("startLatitude") && getIntent().hasExtra("startLongitude") && getIntent().hasExtra("endLatitude") && getIntent().hasExtra("endLongitude")) {
                                LatLng finalLoc = new LatLng(Double.parseDouble(getIntent().getStringExtra("startLatitude")), Double.parseDouble(getIntent().getStringExtra("startLongitude")));
                                LatLng currentLoc = new LatLng(Double.parseDouble(getIntent().getStringExtra("endLatitude")), Double.parseDouble(getIntent().getStringExtra("endLongitude")));
                                bc.include(finalLoc);
                                bc.include(currentLoc);
                            }

                        }

                        // With nothing shown yet, the whole map is wiped unless a route was passed
                        // in. GoogleMap.clear() removes every marker and circle, so the userMarker
                        // reference and the circle are dropped with it.
                        if (shownMarkerList.size() == 0) {
                            if (!getIntent().hasExtra("startAddress")) {
                                GOOGLE_MAP.clear();
                                System.out.println(" shown marker list is empty");
                                userMarker = null;
                                firstLoad = false;
                                if (mapCircle != null)
                                    mapCircle.remove();
                            }
                        } else {
                            System.out.println("sizes   " + shownMarkerList.size() + "   " + MarkerPinsList.size());
                            // Both lists hold indices as strings. markerToRemove points into
                            // shownMarkerList and markerList; itemToRemoveFromMappingSea points
                            // into MarkerPinsList.
                            ArrayList markerToRemove = new ArrayList();
                            ArrayList itemToRemoveFromMappingSea = new ArrayList();

                            for (int count = 0; count < shownMarkerList.size(); count++) {

                                HashMap<String, String> shownPlace = shownMarkerList.get(count);
                                // Old pins missing from the new response are queued for removal by
                                // their position in shownMarkerList.
                                boolean check = MarkerPinsList.contains(shownPlace);
                                System.out.println("contains or not previous     " + check);
                                if (!check) {
                                    // indexOf returns the first equal map, so equal duplicates
                                    // resolve to the same position. The contains check keeps each
                                    // position only once.
                                    int position = shownMarkerList.indexOf(shownPlace);
                                    if (!markerToRemove.contains("" + position)) {
                                        markerToRemove.add("" + position);
                                        System.out.println("needs to remove from previous list     " + position);
                                    }
                                }
                            }

                            // New rows that are already on screen are queued for dropping from
                            // MarkerPinsList, so their markers are not added a second time.
                            for (int jCount = 0; jCount < MarkerPinsList.size(); jCount++) {
                                HashMap<String, String> newPlace = MarkerPinsList.get(jCount);

                                boolean check = shownMarkerList.contains(newPlace);
                                System.out.println("contains or not     " + check);
                                if (check) {
                                    if (!itemToRemoveFromMappingSea.contains("" + jCount)) {
                                        itemToRemoveFromMappingSea.add("" + jCount);
                                        System.out.println("needs to remove from mappingsea" + jCount);
                                    }
                                }

                            }

                            System.out.println("remove  marker pin list sizeeee1 " + markerToRemove.size() + "   " + itemToRemoveFromMappingSea.size());

                            // Indices are held as strings, so they are sorted numerically here.
                            // Plain string order would put "10" before "9" and break the
                            // descending walk below. The subtraction cannot overflow because list
                            // indices are small and non-negative.
                            Collections.sort(markerToRemove, new Comparator<String>() {
                                @Override
                                public int compare(String acc1, String acc2) {
                                    int n1 = Integer.valueOf(acc1);
                                    int n2 = Integer.valueOf(acc2);
                                    return n1 - n2;
                                }
                            });

                            // Removal runs from the highest index down so each removal leaves the
                            // lower, still-pending indices valid. With pending positions 2 and 5
                            // in a six-entry list, 5 goes first; removing 2 first would shift the
                            // old 5 to 4 and the wrong pin would be removed.
                            for (int iCount = markerToRemove.size() - 1; iCount >= 0; iCount--) {
                                System.out.println("to remove from marker    " + markerToRemove.get(iCount) + markerToRemove.size());

                                // shownMarkerList and markerList are parallel: the same index
                                // names the same pin in both. The marker is read first, then the
                                // entry at that index is removed from both lists.
                                Marker marker = markerList.get(Integer.parseInt(markerToRemove.get(iCount).toString()));

                                shownMarkerList.remove(Integer.parseInt(markerToRemove.get(iCount).toString()));

                                // Integer.parseInt returns a primitive int, so this calls
                                // remove(int index) and not remove(Object).
                                markerList.remove(Integer.parseInt(markerToRemove.get(iCount).toString()));

                                // A slot holds null for rows that got no marker. The marker is
                                // hidden, not removed from the map.
                                if (marker != null) {
                                    marker.setVisible(false);
                                }

                                // Losing the own marker also drops the accuracy circle drawn for
                                // it.
                                if (marker == userMarker) {
                                    System.out.println("my marker");
                                    userMarker = null;
                                    if (mapCircle != null)
                                        mapCircle.remove();
                                }
                            }

                            Collections.sort(itemToRemoveFromMappingSea, new Comparator<String>() {
                                @Override
                                public int compare(String acc1, String acc2) {
                                    int n1 = Integer.valueOf(acc1);
                                    int n2 = Integer.valueOf(acc2);
                                    return n1 - n2;
                                }
                            });

                            // This uses the same descending order as above, so earlier removals do
                            // not shift the indices still to be removed.
                            for (int newCount = itemToRemoveFromMappingSea.size() - 1; newCount >= 0; newCount--) {
                                System.out.println("to remove from list    " + itemToRemoveFromMappingSea.get(newCount) + "   " + itemToRemoveFromMappingSea.size());

                                MarkerPinsList.remove(Integer.parseInt(itemToRemoveFromMappingSea.get(newCount).toString()));
                            }
                        }

                        // For each remaining new row, the first matching branch decides the pin
                        // kind and icon, so branch order matters. For example, a row with Friend
                        // "1" is drawn as a friend even if it would also match a cab firm or
                        // favourite branch. Rows matching no branch get no marker.
                        for (int i = 0; i < MarkerPinsList.size(); i++) {
                            Marker pin_marker = null;
                            MarkerOptions markerOptions = new MarkerOptions();
                            HashMap<String, String> hmPlace = MarkerPinsList.get(i);
                            double lat = Double.parseDouble(hmPlace.get("Latitude"));
                            double lng = Double.parseDouble(hmPlace.get("Longitude"));
                            String name = hmPlace.get("EntityTitle");
                            LatLng latLng = new LatLng(lat, lng);
                            String rowNumber = hmPlace.get("RowNumber");
                            String entity_type = hmPlace.get("EntityType");
                            String reg_type = hmPlace.get("RegistrationType");
                            String entity_status = hmPlace.get("EntityStatus");
                            String favorite = hmPlace.get("Favourite");
                            String friend = hmPlace.get("Friend");
                            String biddd = hmPlace.get("BusinessId");
                            String diddd = hmPlace.get("DriverId");
                            String advertid = hmPlace.get("AdvertId");
                            String bookingid = hmPlace.get("BookingId");
                            String personid = hmPlace.get("PersonId");
                            String rating_value = hmPlace.get("Rating");
                            String reviews = hmPlace.get("CommentCount");
                            String entity_picture = hmPlace.get("EntityPicture");
                            String entity_Address = hmPlace.get("EntityAddress");
                            String entity_type_start = hmPlace.get("EntityTimeStart");
                            String current_position = hmPlace.get("CurrentPosition");
                            String loc_tracking = hmPlace.get("LocationTracking");
                            String loc_photo = hmPlace.get("LocationPhoto");
                            String accuracy = hmPlace.get("Accuracy");
                            System.out.println("marker pin list details   "+getIntent().hasExtra("startAddress")+"   "+mapNotToClear);
                            // AdvertId is parsed for every row, so each row must carry a numeric
                            // AdvertId; otherwise Integer.parseInt throws inside the callback.
                            int adverrt = Integer.parseInt(advertid);
                            // In favourites mode, only favourite rows of entity type "1" or "2"
                            // get a marker. The icon is set only for registration type "2" or "4";
                            // any other type keeps the default marker icon.
                            if (Constants.FAVORITE_MODEL != null) {
                                System.out.println("favorite");
                                if (favorite.equalsIgnoreCase("1") && (entity_type.equalsIgnoreCase("1") || entity_type.equalsIgnoreCase("2"))) {
                                    markerOptions.position(latLng);
                                    // Snippet and title are colon-joined positional fields. Slot
                                    // seven of the snippet is always the literal text "null", from
                                    // concatenating a null. Keep the field order identical across
                                    // branches.
                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" +
                                            rating_value + ":" + entity_picture + ":" + entity_type_start + ":" + null +
                                            ": : ");
                                    markerOptions.title("Favorite_Grid:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                            advertid + ":" + friend);
                                    if (reg_type.equalsIgnoreCase("2")) {
                                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.favourite_silver));
                                    } else if (reg_type.equalsIgnoreCase("4")) {
                                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.favourite_orange));
                                    }
                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    pin_marker.setDraggable(false);
                                }

                            } else {
                                if (friend.equalsIgnoreCase("1")) {
                                    // Pins join the route bounds only in route-fit mode; otherwise
                                    // they are just drawn.
                                    if(getIntent().hasExtra("startAddress") && mapNotToClear) {
                                        bc.include(latLng);
                                        System.out.println("friendddddddddddddddddddddddddddddddd");

                                    }
                                    markerOptions.position(latLng);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.friend));
                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" +
                                            rating_value + ":" + entity_picture + ":" + entity_type_start + ":" +
                                            null + ":" + entity_type + ":" + entity_status);
                                    markerOptions.title("friend:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                            advertid + ":" + friend);

                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    pin_marker.setDraggable(false);
                                } else if (entity_type.equalsIgnoreCase("1") && reg_type.equalsIgnoreCase("1")) {
                                    if(getIntent().hasExtra("startAddress") && mapNotToClear){
                                        bc.include(latLng);
                                        System.out.println("cab_firmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmm");
                                    }
                                    markerOptions.position(latLng);
                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" +
                                            rating_value + ":" + entity_picture + ":" + entity_type_start + ":" + null +
                                            ":" + entity_type + ":" + entity_status);
                                    markerOptions.title("cab_firm:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                            advertid + ":" + friend);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.black_pin));
                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    pin_marker.setDraggable(false);

                                } else if (entity_type.equalsIgnoreCase("1") && reg_type.equalsIgnoreCase("2") && favorite.equalsIgnoreCase("0")) {
                                    // Silver cab-firm pins are drawn only when RESPONSE_BOOK_NOW
                                    // is "0". Otherwise the row gets no marker but is still
                                    // recorded as shown.
                                    if (Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")) {
                                        if(getIntent().hasExtra("startAddress") && mapNotToClear){
                                            System.out.println("cab_firm_orangeeeeeeeeeeeeeeeeeeeeeeeeee");
                                            bc.include(latLng);
                                        }
                                        markerOptions.position(latLng);
                                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.sillver_pin));
                                        markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" +
                                                rating_value + ":" + entity_picture + ":" + entity_type_start + ":" + null +
                                                ":" + entity_type + ":" + entity_status);
                                        markerOptions.title("cab_firm:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                                advertid + ":" + friend);

                                        pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                        pin_marker.setDraggable(false);
                                    }
                                } else if (entity_type.equalsIgnoreCase("1") && reg_type.equalsIgnoreCase("4") && favorite.equalsIgnoreCase("0")) {
                                    if(getIntent().hasExtra("startAddress") && mapNotToClear){
                                        System.out.println("cab_firm_cab_firmmmmmmmmmmmmmmmmmmmmmmmmmmm");
                                        bc.include(latLng);
                                    }
                                    System.out.println("cabbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb     " + latLng);
                                    markerOptions.position(latLng);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.orange_pin));
                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":" + entity_picture +
                                            ":" + entity_type_start + ":" + null + ":" + entity_type + ":" + entity_status);
                                    markerOptions.title("cab_firm:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                            advertid + ":" + friend);
                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    pin_marker.setDraggable(false);

                                } else if (entity_type.equalsIgnoreCase("8") && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {

                                    if(getIntent().hasExtra("startAddress") && mapNotToClear){
                                        System.out.println("passenger_booking_pinnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnn");
                                        bc.include(latLng);
                                    }
                                    markerOptions.position(latLng);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.person_booking_pin));
                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":" + entity_picture +
                                            ":" + entity_type_start + ":" + null + ":" + entity_type + ":" + entity_status);
                                    markerOptions.title("passenger_booking_pin:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                            advertid + ":" + friend);
                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    pin_marker.setDraggable(false);

                                } else if (entity_type.equalsIgnoreCase("2")) {

                                    markerOptions.position(latLng);
                                    if(getIntent().hasExtra("startAddress") && mapNotToClear){
                                        System.out.println("driver_pinnnnnnnnnnnnnnnnnnnnnnnnnnnnnnn");
                                        bc.include(latLng);
                                    }

                                    // When the viewer is a driver, every type "2" row is drawn
                                    // with the own-location icon and becomes userMarker in turn,
                                    // removing the previously visible one. Only the last such row
                                    // keeps a visible own marker.
                                    if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location));
                                    } else {
                                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.orange_pin));
                                    }

                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":" + entity_picture +
                                            ":" + entity_type_start + ":" + null + ":" + entity_type + ":" + entity_status);
                                    markerOptions.title("driver_pin:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                            advertid + ":" + friend);
                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    pin_marker.setDraggable(false);
                                    if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {

                                        if (userMarker != null && userMarker.isVisible()) { //checks if i am a driver and there is a marker at that time visible
                                            userMarker.remove(); //i remove that visible marker
                                        }
                                        pin_marker.setAnchor(0.5f, 0.5f); // centre the icon on my location
                                        userMarker = pin_marker;  //store my marker object in variable for future reference

                                        // Records when the own marker was last placed.
                                        Constants.LAST_TIME = new Date().getTime();
                                        userMarker.setFlat(true);


                                        MAP_MOVED_MANUALLY = false; // for focusing my location
                                        LatLngBounds curScreen = GOOGLE_MAP.getProjection().getVisibleRegion().latLngBounds;
                                        if (curScreen.contains(new LatLng(lat, lng)) && pin_marker.isVisible()) { // checks if my location is inside screen bounds and that my personal pin object is currently visible
                                            if (mapCircle != null)
                                                mapCircle.remove(); // remove the old circle if exists
                                            // The CircleOptions radius is in metres and comes from
                                            // the row's Accuracy string, which must parse as a
                                            // number. The fill 0x204285F4 has alpha 0x20, about
                                            // 12.5 percent opacity, so the map shows through.
                                            mapCircle = GOOGLE_MAP.addCircle(new CircleOptions()
                                                    .center(latLng)
                                                    .radius(Double.valueOf(accuracy))
                                                    .strokeColor(Color.parseColor("#96b7ed"))
                                                    .strokeWidth(4)
                                                    .fillColor(0x204285F4));
                                        }

                                        // && binds tighter than ||, so this reads ((not particular
                                        // booking and no startAddress) or not mapNotToClear) and
                                        // firstLoad.
                                        if ((!Constants.PARTICULAR_BOOKING_SCREEN_MAP && !getIntent().hasExtra("startAddress") || !mapNotToClear) && firstLoad) {
                                            GOOGLE_MAP.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, Constants.CAMERA_ZOOM_LEVEL));
                                            Constants.POV_LATI = latLng.latitude;
                                            Constants.POV_LONGI = latLng.longitude;

                                        }
                                    }
                                } else if (entity_type.equalsIgnoreCase("16") && entity_status.equalsIgnoreCase("0")) {
                                    if(getIntent().hasExtra("startAddress") && mapNotToClear){
                                        System.out.println("unknown_cab_pinunknown_cab_pinunknown_cab_pinunknown_cab_pin");
                                        bc.include(latLng);
                                    }
                                    markerOptions.position(latLng);
                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":" + entity_picture +
                                            ":" + entity_type_start + ":" + null + ":" + entity_type + ":" + entity_status);
                                    markerOptions.title("unknown_cab_pin:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                            advertid + ":" + friend);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.unknown_cab));
                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    pin_marker.setDraggable(false);
                                } else if (entity_type.equalsIgnoreCase("16") && entity_status.equalsIgnoreCase("1") && reg_type.equalsIgnoreCase("4")) {
                                    markerOptions.position(latLng);
                                    if(getIntent().hasExtra("startAddress") && mapNotToClear){
                                        System.out.println("accepted_cab_pinnnnnnnnnnnnnnnnnnnnnnnnngoldddddddddddddddddd");
                                        bc.include(latLng);
                                    }
                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":" + entity_picture +
                                            ":" + entity_type_start + ":" + null + ":" + entity_type + ":" + entity_status);
                                    markerOptions.title("accepted_cab_pin:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                            advertid + ":" + friend);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.accepted_cab_gold));
                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    pin_marker.setDraggable(false);

                                } else if (entity_type.equalsIgnoreCase("16") && entity_status.equalsIgnoreCase("1") && !reg_type.equalsIgnoreCase("4")) {

                                    markerOptions.position(latLng);
                                    if(getIntent().hasExtra("startAddress") && mapNotToClear){
                                        System.out.println("accepted_cab_pinnnnnnnnnnnnnnnnnnnnnnnnn");
                                        bc.include(latLng);
                                    }
                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":" + entity_picture +
                                            ":" + entity_type_start + ":" + null + ":" + entity_type + ":" + entity_status);
                                    markerOptions.title("accepted_cab_pin:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                            advertid + ":" + friend);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.accepted_cab));
                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    pin_marker.setDraggable(false);


                                } else if (entity_type.equalsIgnoreCase("16") && entity_status.equalsIgnoreCase("2") && reg_type.equalsIgnoreCase("4")) {

                                    if(getIntent().hasExtra("startAddress") && mapNotToClear){
                                        System.out.println("declined_cab_pinnnnnnnnnnnnnngolddddddddd");
                                        bc.include(latLng);
                                    }
                                    System.out.println("declined pin called");
                                    markerOptions.position(latLng);
                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":" + entity_picture +
                                            ":" + entity_type_start + ":" + null + ":" + entity_type + ":" + entity_status);
                                    markerOptions.title("declined_cab_pin:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                            advertid + ":" + friend);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.declined_cab_gold));
                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    pin_marker.setDraggable(false);

                                } else if (entity_type.equalsIgnoreCase("16") && entity_status.equalsIgnoreCase("2") && !reg_type.equalsIgnoreCase("4")) {
                                    if(getIntent().hasExtra("startAddress") && mapNotToClear){
                                        System.out.println("declined_cab_pinnnnnnnnnnnnnn");
                                        bc.include(latLng);
                                    }

                                    System.out.println("declined pin called not equals");
                                    markerOptions.position(latLng);
                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":" + entity_picture +
                                            ":" + entity_type_start + ":" + null + ":" + entity_type + ":" + entity_status);
                                    markerOptions.title("declined_cab_pin:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                            advertid + ":" + friend);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.declined_cab));
                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    updatingMapText.setVisibility(View.INVISIBLE);
                                    pin_marker.setDraggable(false);

                                } else if (favorite.equalsIgnoreCase("1") && reg_type.equalsIgnoreCase("2")) {
                                    if(getIntent().hasExtra("startAddress") && mapNotToClear){
                                        System.out.println("Favoriteeeeeeeeeeeeeeeeeeeeeeesilver");
                                        bc.include(latLng);
                                    }
                                    markerOptions.position(latLng);
                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":" + entity_picture +
                                            ":" + entity_type_start + ":" + null + ":" + entity_type + ":" + entity_status);
                                    markerOptions.title("Favorite:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                            advertid + ":" + friend);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.favourite_silver));
                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    pin_marker.setDraggable(false);

                                } else if (favorite.equalsIgnoreCase("1") && reg_type.equalsIgnoreCase("4")) {

                                    if(getIntent().hasExtra("startAddress") && mapNotToClear){
                                        System.out.println("Favoriteeeeeeeeeeeeeeeeeeeeeee");
                                        bc.include(latLng);
                                    }

                                    markerOptions.position(latLng);
                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":" + entity_picture +
                                            ":" + entity_type_start + ":" + null + ":" + entity_type + ":" + entity_status);
                                    markerOptions.title("Favorite:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                            advertid + ":" + friend);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.favourite_orange));
                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    pin_marker.setDraggable(false);
                                }

                                else if (entity_type.equalsIgnoreCase("0") && Constants.checkString(advertid) && adverrt > 0) {
                                    if(getIntent().hasExtra("startAddress") && mapNotToClear){
                                        System.out.println("Advert_pinnnnnnnnnnnnnn");
                                        bc.include(latLng);
                                    }
                                    markerOptions.position(latLng);
                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":"
                                            + rating_value + ":" + entity_picture + ":" + entity_type_start + ":" + null
                                            + ":" + entity_type + ":" + entity_status);

                                    markerOptions.title("Advert_pin:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" + advertid + ":" + friend);

                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.advert_pin));

                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    pin_marker.setDraggable(false);

                                } else if (entity_type.equalsIgnoreCase("4") && Constants.checkString(current_position) && current_position.equalsIgnoreCase("0") &&
                                        loc_tracking.equalsIgnoreCase("1") && loc_photo.equalsIgnoreCase("true") && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                                    if(getIntent().hasExtra("startAddress") && mapNotToClear){
                                        System.out.println("Tracked_pin_photo");
                                        bc.include(latLng);
                                    }
                                    markerOptions.position(latLng);
                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":" +
                                            entity_picture + ":" + entity_type_start + ":" + null + ":" + entity_type
                                            + ":" + entity_status);
                                    // This title carries rowNumber in the slot where other pin
                                    // kinds carry advertid.
                                    markerOptions.title("Tracked_pin_photo:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                            rowNumber + ":" + friend);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.black_person_photo));
                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    pin_marker.setDraggable(false);


                                } else if (entity_type.equalsIgnoreCase("4") && Constants.checkString(current_position) && current_position.equalsIgnoreCase("0") &&
                                        loc_tracking.equalsIgnoreCase("1") && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true") && loc_photo.equalsIgnoreCase("false")) {
                                    if(getIntent().hasExtra("startAddress") && mapNotToClear){
                                        System.out.println("Tracked_pin");
                                        bc.include(latLng);
                                    }
                                    markerOptions.position(latLng);
                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":" +
                                            entity_picture + ":" + entity_type_start + ":" + null + ":" + entity_type
                                            + ":" + entity_status);
                                    markerOptions.title("Tracked_pin:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                            rowNumber + ":" + friend);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.black_person));
                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    pin_marker.setDraggable(false);
                                } else if (entity_type.equalsIgnoreCase("4") && Constants.checkString(current_position) && current_position.equalsIgnoreCase("1") && loc_tracking.equalsIgnoreCase("1")
                                        && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {


                                    // The tracking pin is created only while no userMarker exists.
                                    // Once one is set, later rows of this kind add no marker.
                                    if (userMarker == null) {
                                        markerOptions.position(latLng);
                                        markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":" + entity_picture +
                                                ":" + entity_type_start + ":" + null + ":" + entity_type + ":" + entity_status);
                                        markerOptions.title("Tracking_pin:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                                advertid + ":" + friend);

                                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.tracking_location));

                                        // Tracking mode is marked on, and the camera counts as not
                                        // moved by hand.
                                        Constants.TRACK_ME_COUNTER = 1;
                                        MAP_MOVED_MANUALLY = false;
                                        LatLngBounds curScreen = GOOGLE_MAP.getProjection().getVisibleRegion().latLngBounds;
                                        // Whether the pin is on screen is decided from the current
                                        // visible region, before the marker is added.
                                        boolean pinVisible = curScreen.contains(new LatLng(lat, lng));

                                        if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {


                                            if (userMarker != null && userMarker.isVisible()) { //checks if a previous user marker is still visible
                                                userMarker.remove(); //i remove that visible marker
                                            }
                                            pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                            pin_marker.setDraggable(false);
                                            pin_marker.setAnchor(0.5f, 0.5f); // centre the icon on my location
                                            userMarker = pin_marker;  //store my marker object in variable for future reference

                                            Constants.LAST_TIME = new Date().getTime();
                                            userMarker.setFlat(true);



                                            if (pinVisible && pin_marker.isVisible()) { // checks if my location is inside screen bounds and that my personal pin object is currently visible
                                                if (mapCircle != null)
                                                    mapCircle.remove(); // remove the old circle if exists
                                                // A leading minus sign is stripped so the radius is
                                                // non-negative; for example, "-12.5" becomes a 12.5
                                                // m circle. replace removes every "-", not only the
                                                // first.
                                                if (accuracy.startsWith("-")) {
                                                    accuracy = accuracy.replace("-", "");
                                                }
                                                mapCircle = GOOGLE_MAP.addCircle(new CircleOptions()
                                                        .center(latLng)
                                                        .radius(Double.valueOf(accuracy))
                                                        .strokeColor(Color.parseColor("#96b7ed"))
                                                        .strokeWidth(4)
                                                        .fillColor(0x204285F4));
                                            }

                                            // The tracking branch calls showNotification; the
                                            // non-tracking own-location branch below cancels
                                            // notification 0 instead.
                                            showNotification();

                                            // The grouping is (not particular booking and no
                                            // startAddress) or not mapNotToClear. In route-fit
                                            // mode the own position is added to the bounds instead
                                            // of moving the camera.
                                            if (!Constants.PARTICULAR_BOOKING_SCREEN_MAP && !getIntent().hasExtra("startAddress") || !mapNotToClear) {
                                                if (firstLoad) {
                                                    Constants.POV_LONGI = latLng.longitude;
                                                    Constants.POV_LATI = latLng.latitude;
                                                    GOOGLE_MAP.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, Constants.CAMERA_ZOOM_LEVEL));
                                                }
                                            } else if (getIntent().hasExtra("startAddress") && mapNotToClear) {
                                                bc.include(latLng);
                                                System.out.println("Tracking_pinnnnnnnnnnnnnnnnn");
                                            }

                                        }
                                    }

                                } else if (entity_type.equalsIgnoreCase("4") && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true") && loc_tracking.equalsIgnoreCase("0") &&
                                        current_position.equalsIgnoreCase("1") && userMarker == null) {
                                    markerOptions.position(latLng);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location));

                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":" + entity_picture +
                                            ":" + entity_type_start + ":" + null + ":" + entity_type + ":" + entity_status);

                                    markerOptions.title("passenger:" + biddd + ":" + diddd + ":" + personid + ":" +
                                            bookingid + ":" + advertid + ":" + friend);

                                    if (Constants.checkString(Constants.USER_MODEL.getIsUser()) && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                                        {
                                            if (userMarker != null && userMarker.isVisible()) { //checks if a previous user marker is still visible
                                                userMarker.remove(); //i remove that visible marker
                                            }
                                            pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                            pin_marker.setDraggable(false);
                                            pin_marker.setAnchor(0.5f, 0.5f); // centre the icon on my location
                                            userMarker = pin_marker;  //store my marker object in variable for future reference

                                            Constants.LAST_TIME = new Date().getTime();
                                            userMarker.setFlat(true);

                                            MAP_MOVED_MANUALLY = false; // for focusing my location
                                            LatLngBounds curScreen = GOOGLE_MAP.getProjection().getVisibleRegion().latLngBounds;
                                            if (curScreen.contains(new LatLng(lat, lng)) && pin_marker.isVisible()) { // checks if my location is inside screen bounds and that my personal pin object is currently visible
                                                if (mapCircle != null)
                                                    mapCircle.remove(); // remove the old circle if exists
                                                if (accuracy.startsWith("-")) {
                                                    accuracy = accuracy.replace("-", "");
                                                }
                                                mapCircle = GOOGLE_MAP.addCircle(new CircleOptions()
                                                        .center(latLng)
                                                        .radius(Double.valueOf(accuracy))
                                                        .strokeColor(Color.parseColor("#96b7ed"))
                                                        .strokeWidth(4)
                                                        .fillColor(0x204285F4));
                                            }

                                            cancelNotification(0);

                                            if (!Constants.PARTICULAR_BOOKING_SCREEN_MAP && !getIntent().hasExtra("startAddress") || !mapNotToClear) {
                                                if (firstLoad) {
                                                    Constants.POV_LONGI = latLng.longitude;
                                                    Constants.POV_LATI = latLng.latitude;
                                                    GOOGLE_MAP.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, Constants.CAMERA_ZOOM_LEVEL));
                                                }
                                            } else if (getIntent().hasExtra("startAddress") && mapNotToClear) {
                                                bc.include(latLng);
                                                System.out.println("passengerrrrrrrrrrrrrrrrrrrrrrrrrrr");
                                            }

                                        }
                                    }
                                }
                                if (rowNumber.equalsIgnoreCase(Constants.zero)) {
                                    subscribe_map_pins(biddd, diddd, personid, bookingid, rowNumber);
                                }
                            }
                            // Both lists get an entry for every new row, even when no branch
                            // created a marker and pin_marker is still null. This keeps the two
                            // lists index-aligned for the diff on the next response.
                            shownMarkerList.add(hmPlace);
                            markerList.add(pin_marker);
                        }

                        // The bouncing marker is reset before the bounce is applied to the newly
                        // drawn pins.
                        Constants.lastBouncingMarker = null;
                        if (Constants.checkString(Constants.bounceId)) {
                            System.out.println("bouncing pinnnnnnnnnnnnnnnnnnnnnnnnnnnnnnn   " + Constants.bounceId);
                            bouncePin(Constants.bounceId);
                        } else {
                            System.out.println("not bouncingnnnnnnnn");
                        }
                        // Route-fit runs only while Constants.READY is false. Tracking is switched
                        // off and persisted before the camera is moved.
                        if((Constants.PARTICULAR_BOOKING_SCREEN_MAP || (getIntent().hasExtra("startAddress")))&&mapNotToClear&& !Constants.READY)
                        {
                            MAP_MOVED_MANUALLY = false;
                            Constants.TRACKING_ON=false;
                            loginDetailPref_editor.putBoolean("tracking",false);
                            loginDetailPref_editor.apply();
                            System.out.println("tack 1414114141414144");
                            // LatLngBounds.Builder.build() throws IllegalStateException when no
                            // point was included; the catch then leaves the camera and POV as they
                            // were. 80 is the padding in pixels around the bounds.
                            try {
                                Constants.POV_LATI = bc.build().getCenter().latitude;
                                Constants.POV_LONGI = bc.build().getCenter().longitude;
                                GOOGLE_MAP.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 80));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            // Outside route-fit, the point of view follows the current camera
                            // target.
                            Constants.POV_LATI = GOOGLE_MAP.getCameraPosition().target.latitude;
                            Constants.POV_LONGI = GOOGLE_MAP.getCameraPosition().target.longitude;
                        }

                        System.out.println("shownnn  marker pin list sizeeee " + shownMarkerList.size() + "    " + markerList.size());

                        /***Set readiness when RESPONSE_BOOK_NOW is "0" or on the particular booking screen**/
                        if(Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")||Constants.PARTICULAR_BOOKING_SCREEN_MAP){
                            loginDetailPref_editor.putBoolean("ready", true);
                            loginDetailPref_editor.apply();
                            System.out.println("trueeeeeeeeeeeeeeeeeeeee");
                        }

                        // The passenger place refresh runs only when the compass counter is 1, the
                        // map menu is active, the viewer is a user and RESPONSE_BOOK_NOW is "0".
                        // In every other case READY is set instead.
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1 && LoginDetailPref.getInt("menu", Constants.MAP)==Constants.MAP &&
                                Constants.checkString(Constants.USER_MODEL.getIsUser()) &&
                                Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")
                                && Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")) {

                            if (Constants.isConnected(MapScreenActivity.this)) {


                                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                if (Constants.checkString(Constants.RESPONSE_BOOK_NOW) && Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0") ||
                                        LoginDetailPref.getBoolean("placeRemove", false)) {
                                    // placeRemove is consumed here: it is cleared and persisted
                                    // before passengerPlaceTask starts.
                                    loginDetailPref_editor.putBoolean("placeRemove", false);
                                    loginDetailPref_editor.apply();
                                    passengerPlaceTask();

                                }
                            } else {
                                // Without a connection, the header turns red and the failure
                                // dialog is shown instead of fetching places.
                                headerLayout.setBackgroundColor(Color.RED);
                                Constants.connectionfailedDialog(MapScreenActivity.this,getResources().getString(R.string.internet_failed));
                            }
                        } else {
                            Constants.READY=true;
                        }
                    }
                    // This runs after every 2xx response, whatever the menu. Users fetch friends
                    // while MAP_FRIEND_CALL is false; every other case runs getDataBaber.
                    if(!Constants.MAP_FRIEND_CALL && Constants.checkString(Constants.USER_MODEL.getIsUser()) && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        getFriends();
                    }else {
                        new getDataBaber().execute();

                    }
                } else {
                    // The dialog may already be detached from its window, so dismiss errors are
                    // ignored. The field is nulled either way so it is not dismissed twice.
                    try{
                        if (firstDialog != null && firstDialog.isShowing()) {
                            firstDialog.dismiss();
                        }
                    } catch (final IllegalArgumentException e) {
                    } catch (final Exception e) {
                    } finally {
                        firstDialog = null;
                    }
                    Constants.connectionfailedDialog(MapScreenActivity.this,Constants.ERROR);
                }
                // The updating text is hidden on both the 2xx and the non-2xx paths.
                updatingMapText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<com.valrinia.restmodel.MapModel> call, Throwable t) {
                // Network or conversion failures get the same cleanup and error dialog as a
                // non-2xx response.
                t.printStackTrace();
                updatingMapText.setVisibility(View.INVISIBLE);
                try {
                    if (firstDialog != null && firstDialog.isShowing()) {
                        firstDialog.dismiss();
                    }
                } catch (final IllegalArgumentException e) {
                } catch (final Exception e) {
                } finally {
                    firstDialog = null;
                }
                Constants.connectionfailedDialog(MapScreenActivity.this,Constants.ERROR);


            }
        });

    }

	private void getFriends() {
		System.out.println(" friend sea calling time      "
				+ DateFormat.getDateTimeInstance().format(new Date()));
		GitApiInterface service = RestClient.getClient();

		friendList = new ArrayList<FriendModel>();
		Call<com.valrinia.restmodel.FriendModel> call = service
				.getFriends("st_FriendSea",
						Constants.USER_MODEL.getPersonId());
		call.enqueue(new Callback<com.valrinia.restmodel.FriendModel>() {
			@Override
			public void onResponse(
					Call<com.valrinia.restmodel.FriendModel> call,
					Response<com.valrinia.restmodel.FriendModel> response) {
				Log.d("MainActivity",
						"Status Code = " + response.code() + "    "
								+ response + "   " + call + "   "
								+ String.valueOf(response.body()));

				if (response.isSuccess()) {
					messageServiceRuns = false;
					// request successful (status code 200, 201)
					com.valrinia.restmodel.FriendModel list = response.body();
					Log.d("MainActivity",
							"response = "
									+ new Gson().toJson(response.body())
									+ "     "
									+ DateFormat.getDateTimeInstance().format(
											new Date()));
					Log.d("MainActivity", "Items = " + list.getStFriendSea().size());
					friendList = list.getStFriendSea();
					for (int count = 0; count < friendList.size(); count++) {
						subscribePins(friendList.get(count).getFriendId().trim());
					}
					Constants.MAP_FRIEND_CALL = true;
					new getDataBaber().execute();
				} else {
					try {
						if (firstDialog != null && firstDialog.isShowing()) {
							firstDialog.dismiss();
						}

					} catch (IllegalArgumentException e) {

					} catch (Exception e) {

					} finally {
						firstDialog = null;
					}
					/**
					 * setting count visiblity
					 */
					SlidingMenuActiveLayout.messageCountLayout
							.setVisibility(View.GONE);
					MapScreenActivity.messageCountText
							.setVisibility(View.GONE);
					MapScreenActivity.MESSAGE_COUNT_TEXT_LAYOUT
							.setVisibility(View.GONE);
					Constants.connectionfailedDialog(
							MapScreenActivity.this, Constants.ERROR);
				}
			}

			@Override
			public void onFailure(
					Call<com.valrinia.restmodel.FriendModel> call, Throwable t) {
				t.printStackTrace();
				try {
					if (firstDialog != null && firstDialog.isShowing()) {
						firstDialog.dismiss();
					}

				} catch (IllegalArgumentException e) {

				} catch (Exception e) {

				} finally {
					firstDialog = null;
				}
				System.out
						.println("errorrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr    "
								+ t.getMessage());
				Constants
						.connectionfailedDialog(MapScreenActivity.this,
								Constants.ERROR);

			}
		});
	}

	private void getMessageCounter() {
		System.out.println("message counter calling time     "
				+ DateFormat.getDateTimeInstance().format(new Date()));
		GitApiInterface service = RestClient.getClient();

		counterList = new ArrayList<MessageCounterModel>();
		Call<com.valrinia.restmodel.MessageCounterModel> call = service
				.getMessagesCounter("st_ChatCnt",
						Constants.USER_MODEL.getBusinessId(),
						Constants.USER_MODEL.getDriverId(), Constants.USER_MODEL.getPersonId(),"0");
		call.enqueue(new Callback<com.valrinia.restmodel.MessageCounterModel>() {
			@Override
			public void onResponse(
					Call<com.valrinia.restmodel.MessageCounterModel> call,
					Response<com.valrinia.restmodel.MessageCounterModel> response) {
				Log.d("MainActivity",
						"Status Code = " + response.code() + "    "
								+ response + "   " + call + "   "
								+ String.valueOf(response.body()));

				if (response.isSuccess()) {
					// request successful (status code 200, 201)
					messageServiceRuns = true;
					com.valrinia.restmodel.MessageCounterModel list = response
							.body();
					Log.d("MainActivity",
							"response = "
									+ new Gson().toJson(response.body())
									+ "     "
									+ DateFormat.getDateTimeInstance().format(
											new Date()));
					Log.d("MainActivity", "Items = " + list.getStChatCnt().size());
					counterList = list.getStChatCnt();

					String mCount = counterList.get(0).getCounters();

					if (Constants.checkString(mCount)) {

						int messageCounter = Integer.parseInt(mCount);
						if (messageCounter > 0) {
							Constants.MESSAGE_COUNT = mCount;
							SlidingMenuActiveLayout.messageCount.setText(mCount);
							MapScreenActivity.messageCountText.setText(mCount);
							if (LoginDetailPref.getInt("menu",
									Constants.MAP) == Constants.MAP) {

								MapScreenActivity.SEARCH.setVisibility(View.VISIBLE);
								if (Constants.PARTICULAR_BOOKING_SCREEN_MAP
										|| (MapScreenActivity.bookingMapHelpText
												.getVisibility() == View.VISIBLE)) {
									/**
									 * setting count visiblity
									 */
									SlidingMenuActiveLayout.messageCountLayout
											.setVisibility(View.GONE);
									MapScreenActivity.messageCountText
											.setVisibility(View.GONE);
									MapScreenActivity.MESSAGE_COUNT_TEXT_LAYOUT
											.setVisibility(View.GONE);
								} else {
									/**
									 * setting count visiblity
									 */
									MapScreenActivity.messageCountText
											.setVisibility(View.VISIBLE);
									MapScreenActivity.MESSAGE_COUNT_TEXT_LAYOUT
											.setVisibility(View.VISIBLE);
									SlidingMenuActiveLayout.messageCountLayout
											.setVisibility(View.VISIBLE);
								}
							}
						} else {

							/**
							 * setting count visiblity
							 */
							MapScreenActivity.SEARCH.setVisibility(View.VISIBLE);
							SlidingMenuActiveLayout.messageCountLayout
									.setVisibility(View.GONE);
							MapScreenActivity.messageCountText
									.setVisibility(View.GONE);
							MapScreenActivity.MESSAGE_COUNT_TEXT_LAYOUT
									.setVisibility(View.GONE);
						}
					} else {
						/**
						 * setting count visiblity
						 */
						MapScreenActivity.SEARCH.setVisibility(View.VISIBLE);
						SlidingMenuActiveLayout.messageCountLayout
								.setVisibility(View.GONE);
						MapScreenActivity.messageCountText
								.setVisibility(View.GONE);
						MapScreenActivity.MESSAGE_COUNT_TEXT_LAYOUT
								.setVisibility(View.GONE);
					}

				} else {
					/**
					 * setting count visiblity
					 */
					MapScreenActivity.SEARCH.setVisibility(View.VISIBLE);
					SlidingMenuActiveLayout.messageCountLayout
							.setVisibility(View.GONE);
					MapScreenActivity.messageCountText.setVisibility(View.GONE);
					MapScreenActivity.MESSAGE_COUNT_TEXT_LAYOUT
							.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(
					Call<com.valrinia.restmodel.MessageCounterModel> call,
					Throwable t) {
				t.printStackTrace();
				System.out
						.println("errorrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr    "
								+ t.getMessage());
				/**
				 * setting count visiblity
				 */
				MapScreenActivity.SEARCH.setVisibility(View.VISIBLE);
				SlidingMenuActiveLayout.messageCountLayout
						.setVisibility(View.GONE);
				MapScreenActivity.messageCountText.setVisibility(View.GONE);
				MapScreenActivity.MESSAGE_COUNT_TEXT_LAYOUT
						.setVisibility(View.GONE);
			}
		});
	}

	private void passengerPlaceTask() {
		LatLng cameraTarget = GOOGLE_MAP.getCameraPosition().target;
		double latt = cameraTarget.latitude;
		double longg = cameraTarget.longitude;

		VisibleRegion visibleRegion = GOOGLE_MAP.getProjection().getVisibleRegion();
		double left = visibleRegion.latLngBounds.southwest.longitude;
		double top = visibleRegion.latLngBounds.northeast.latitude;
		double right = visibleRegion.latLngBounds.northeast.longitude;
		double bottom = visibleRegion.latLngBounds.southwest.latitude;

		System.out.println(" Map screen passenger places activity calling time      "
				+ DateFormat.getDateTimeInstance().format(new Date()));
		GitApiInterface service = RestClient.getClient();

		passengerPlace = new ArrayList<PassengerCompassModel>();

		if (updatingMapText.getVisibility() != View.VISIBLE) {
			updatingMapText.setText("Updating Places...");
			updatingMapText.setVisibility(View.VISIBLE);
		}
		Call<com.valrinia.restmodel.PassengerCompassModel> call = service.getPassengerPlaces(
				"st_CombinedPointOfInterestSea",
				Constants.USER_MODEL.getBusinessId(),
				Constants.USER_MODEL.getDriverId(),
				Constants.USER_MODEL.getPersonId(), longg, latt, right, top,
				left, bottom, "10", "0");
		call.enqueue(new Callback<com.valrinia.restmodel.PassengerCompassModel>() {
			@Override
			public void onResponse(Call<com.valrinia.restmodel.PassengerCompassModel> call,
					Response<com.valrinia.restmodel.PassengerCompassModel> response) {
				Log.d("Map places",
						"Status Code = " + response.code() + "    " + response
								+ "   " + call + "   "
								+ String.valueOf(response.body()));

				if (response.isSuccess()) {
					try {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}

					} catch (IllegalArgumentException e) {

					} catch (Exception e) {

					} finally {
						dialog = null;
					}
					// request successful (status code 200, 201)
					com.valrinia.restmodel.PassengerCompassModel bookingList = response.body();
					Log.d("Map  places", "response = "
							+ DateFormat.getDateTimeInstance().format(
									new Date())
							+ "     "
							+ new Gson().toJson(response.body()));
					Log.d("Map places", "Items = "
							+ bookingList.getStCombinedPointOfInterestSea()
									.size());

					passengerPlace = bookingList
							.getStCombinedPointOfInterestSea();

					if (passengerPlace.size() > 0) {

						for (int count = 0; count < placemarkerList.size(); count++) {
							Marker marker = placemarkerList.get(count);
							marker.remove();
						}

						shownPlaceList.clear();

						if (placemarkerList.size() > 0) {
							placemarkerList.clear();
						}
						for (int i = 0; i < passengerPlace.size(); i++) {
							MarkerOptions pin_options = new MarkerOptions();
							double lat = 0.0, lng = 0.0;

							if (Constants.checkString(passengerPlace.get(i)
									.getLatitude())) {

								lat = Double.parseDouble(passengerPlace.get(i)
										.getLatitude());
							}

							if (Constants.checkString(passengerPlace.get(i)
									.getLongitude())) {
								lng = Double.parseDouble(passengerPlace.get(i)
										.getLongitude());

							}

							LatLng latLng = new LatLng(lat, lng);
							pin_options.position(latLng); // Setting latitude
															// and longitude
															// value to the
															// marker
							pin_options.title("passenger_place:"
									+ passengerPlace.get(i)
											.getPointOfInterestId()
									+ ":"
									+ passengerPlace.get(i).getPersonId()
									+ ":"
									+ passengerPlace.get(i).getDriverId()
									+ ":"
									+ passengerPlace.get(i).getBusinessId()
									+ ":"
									+ passengerPlace.get(i).getLongitude()
									+ ":"
									+ passengerPlace.get(i).getLatitude()
									+ ":"
									+ passengerPlace.get(i).getIsAdvert()
									+ ":"
									+ passengerPlace.get(i).getDistance());
							pin_options.snippet(
									passengerPlace.get(i).getPointOfInterest()
											+ ":"
											+ passengerPlace.get(i)
													.getPointOfInterestAddress()
											+ ":::"
											+ passengerPlace.get(i)
													.getPointOfInterestImage()
											+ "::: : ");

							// SAVED PLACE
							pin_options
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.point_of_interest_personal));

							Marker pin_marker = GOOGLE_MAP
									.addMarker(pin_options); // adding marker on
																// the google
																// map
							pin_marker.setDraggable(false);

							shownPlaceList.add(passengerPlace.get(i)
									.getPointOfInterestId());
							placemarkerList.add(pin_marker);

						}
						// disable progressdialog when getting response from
						// server
						try {
							if (firstDialog != null && firstDialog.isShowing()) {
								firstDialog.dismiss();
							}

						} catch (IllegalArgumentException e) {

						} catch (Exception e) {

						} finally {
							firstDialog = null;
						}

						Constants.READY = true;

					} else {

						// disable progressdialog when getting response from
						// server
						try {
							if (firstDialog != null && firstDialog.isShowing()) {
								firstDialog.dismiss();
							}

						} catch (IllegalArgumentException e) {

						} catch (Exception e) {

						} finally {
							firstDialog = null;
						}

						Constants.READY = true;

					}

				} else {
					// disable progressdialog when getting response from server

					try {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}

						if (firstDialog != null && firstDialog.isShowing()) {
							firstDialog.dismiss();
						}

					} catch (IllegalArgumentException e) {

					} catch (Exception e) {

					} finally {
						firstDialog = null;
						dialog = null;
					}

					Constants.READY = true;
					Constants.connectionfailedDialog(MapScreenActivity.this,
							Constants.ERROR);
				}
				updatingMapText.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onFailure(Call<com.valrinia.restmodel.PassengerCompassModel> call, Throwable t) {
				t.printStackTrace();
				updatingMapText.setVisibility(View.INVISIBLE);
				Constants.READY = true;
				// disable progressdialog when getting response from server
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}

					if (firstDialog != null && firstDialog.isShowing()) {
						firstDialog.dismiss();
					}

				} catch (IllegalArgumentException e) {

				} catch (Exception e) {

				} finally {
					firstDialog = null;
					dialog = null;
				}
				System.out
						.println("errorrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr    "
								+ t.getMessage());
				Constants.connectionfailedDialog(MapScreenActivity.this,
						Constants.ERROR);

			}
		});
	}

	private void RetriveDriverStatusTask() {

		System.out.println("map screen driver availability calling time      "
				+ DateFormat.getDateTimeInstance().format(new Date()));
		GitApiInterface service = RestClient.getClient();
		Call<DriverAvailabilityModel> call = service.getDriverAvailability(
				"st_DriverAvailabilitySel",
				Constants.USER_MODEL.getBusinessId(),
				Constants.USER_MODEL.getDriverId());

		call.enqueue(new Callback<DriverAvailabilityModel>() {

			@Override
			public void onResponse(Call<DriverAvailabilityModel> call,
					Response<DriverAvailabilityModel> response) {
				Log.d("driver status",
						"Status Code = " + response.code() + "    " + response
								+ "   " + call + "   "
								+ String.valueOf(response.body()));

				if (response.isSuccess()) {
					// request successful (status code 200, 201)
					DriverAvailabilityModel json = response.body();
					Log.d("driver status", "response = "
							+ DateFormat.getDateTimeInstance().format(
									new Date())
							+ "     "
							+ new Gson().toJson(response.body()));
					Log.d("driver status",
							"Items = " + json.isDriverAvailability());
					if (json.isDriverAvailability()) {
						Constants.COMPASS_TOGGLE_COUNTER = 1;
						bookBar.setImageResource(R.drawable.my_booking_orange);
					} else {
						Constants.COMPASS_TOGGLE_COUNTER = 0;
						bookBar.setImageResource(R.drawable.my_booking_red);
					}
				} else {
					Constants.connectionfailedDialog(MapScreenActivity.this,
							Constants.ERROR);
				}
			}

			@Override
			public void onFailure(Call<DriverAvailabilityModel> call,
					Throwable t) {
				t.printStackTrace();
				Constants.connectionfailedDialog(MapScreenActivity.this,
						Constants.ERROR);
			}
		});
	}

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

		if (markerFound && markerList.get(position) != null) {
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
			// An id with no matching entry, or whose row got no marker, is only stored in
			// Constants.bounceId, and no animation starts.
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

    private void check_cred() {
        String sourceAdd = fromAddress.getText().toString().trim();
        String destnAdd = toAddress.getText().toString().trim();
        // A destination still equal to the placeholder text counts as checked and valid, so a
        // booking can go ahead without a typed destination.
        if (destnAdd.equalsIgnoreCase(getResources().getString(R.string.destn_txt))) {
            destinationChecked = true;
            destinationValid = true;
        }

        System.out.println("  valuess     " + sourceValid + "   " + sourceChecked + "   " + destinationValid + "   " + destinationChecked);

        if (!Constants.checkString(sourceAdd)) {
            sourceValid = false;
            Constants.customToast(MapScreenActivity.this, "Please fill From address.").show();
        } else if (!sourceChecked) {
            if (Constants.checkString(sourceAdd)) {
                if (Constants.isConnected(MapScreenActivity.this)) {
                    validateAddressAsytask atask = new validateAddressAsytask(Constants.VALIDATE_SOURCE);
                    atask.execute();
                } else {
                    Constants.connectionfailedDialog(MapScreenActivity.this, getResources().getString(R.string.internet_failed));
                }
            } else if (sourceAdd.length() > 0) {
                sourceValid = false;
                fromAddress.setText("");
                Constants.customToast(MapScreenActivity.this, "Please check From address.").show();
            }
        } else if (!Constants.checkString(destnAdd)) {
            destinationValid = false;
            Constants.customToast(MapScreenActivity.this, "Please fill To address.").show();
        } else if (!destinationChecked) {
            if (Constants.checkString(destnAdd)) {
                if (Constants.isConnected(MapScreenActivity.this)) {
                    validateAddressAsytask atask = new validateAddressAsytask(Constants.VALIDATE_DESTINATION);
                    atask.execute();
                } else {
                    Constants.connectionfailedDialog(MapScreenActivity.this, getResources().getString(R.string.internet_failed));
                }
            } else if (destnAdd.length() > 0) {
                destinationValid = false;
                toAddress.setText("");
                Constants.customToast(MapScreenActivity.this, "Please check To address.").show();
            }
        } else {
            if (Constants.isConnected(MapScreenActivity.this)) {
                btask = new BooknowAstask();
                btask.execute();
            } else {
                Constants.connectionfailedDialog(MapScreenActivity.this, getResources().getString(R.string.internet_failed));
            }
        }
    }

    private void show_date_time_picker() {
        final Dialog dialog = new Dialog(MapScreenActivity.this);
        // The window feature has to be requested before setContentView, otherwise Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.date_time_picker_layout);
        DatePicker number_picker = (DatePicker) dialog.findViewById(R.id.datePicker1);
        time_picker = (TimePicker) dialog.findViewById(R.id.timePicker1);
        final TextView txt = (TextView) dialog.findViewById(R.id.date_show);
        txt.setTypeface(textFont);
        // hour and minute are reset to the current time each time the dialog opens. Only the date
        // is restored from the label.
        Calendar calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        time_picker.setCurrentHour(hour);
        time_picker.setCurrentMinute(minute);
        time_picker.setIs24HourView(false);
        SimpleDateFormat df1;
        df1 = new SimpleDateFormat("dd MMM yyyy");
        dateString = df1.format(calendar.getTime());
        String timee = showTime(hour, minute);
        txt.setText(dateString + " " + timee);
        // The minimum date is set one second before now, so today stays selectable and earlier
        // days are blocked.
        number_picker.setMinDate(System.currentTimeMillis() - 1000);
        String fetchDate = date.getText().toString();
        if (Constants.checkString(fetchDate)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
            try {
                // DateFormat.parse reads from the start and ignores trailing text, so the time
                // that follows the date in the label does not stop the parse.
                Date myDate = dateFormat.parse(fetchDate);
                System.out.println("date is   " + myDate);
                // Round-tripping through the numeric pattern gives day, month and year as digits
                // for the picker.
                SimpleDateFormat newDateFormat = new SimpleDateFormat("dd MM yyyy");
                String finalDate = newDateFormat.format(myDate);

                try {
                    myDate = newDateFormat.parse(finalDate);
                } catch (ParseException e) {

                    e.printStackTrace();
                }
                String newFinalDate = dateFormat.format(myDate);
                txt.setText(newFinalDate + " " + timee);
                System.out.println("new date is   " + newFinalDate);
                String[] dateArray = finalDate.split(" ");
                dateSelected = Integer.parseInt(dateArray[0]);
                // DatePicker months are zero-based, so "03" becomes 2.
                monthSelected = Integer.parseInt(dateArray[1]) - 1;
                yearSelected = Integer.parseInt(dateArray[2]);


            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            if (yearSelected != 0 && monthSelected != 0 && dateSelected != 0) {
                yearSelected = calendar.get(Calendar.YEAR);
                monthSelected = calendar.get(Calendar.MONTH);
                dateSelected = calendar.get(Calendar.DAY_OF_MONTH);
            } else {
                yearSelected = calendar.get(Calendar.YEAR);
                monthSelected = calendar.get(Calendar.MONTH);
                dateSelected = calendar.get(Calendar.DAY_OF_MONTH);
            }
        }
        System.out.println("   founded    " + dateSelected + "   " + monthSelected + "   " + yearSelected);
        number_picker.init(yearSelected, monthSelected,
                dateSelected, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker periodDatePicker,
                                              int currentYear, int currentMonth, int currentDay) {
                        String day = String.valueOf(currentDay);
                        // The month is shifted back to one-based and day and month are padded to
                        // two digits, to match the "dd MM yyyy" pattern ChangeDateFormat expects.
                        String month = String.valueOf(currentMonth + 1);
                        String year = String.valueOf(currentYear);
                        System.out.println(currentDay + " nn  " + currentMonth + " nnn  " + currentYear);
                        if (day.length() == 1) {
                            day = "0" + day;
                        }
                        if (month.length() == 1) {
                            month = "0" + month;
                        }
                        String selectd_date = day + " " + month + " " + year;
                        dateString = ChangeDateFormat(selectd_date);
                        System.out.println(dateString);
                        String time = showTime(hour, minute);
                        txt.setText(dateString + " " + time);
                    }
                });

        final TextView save_it = (TextView) dialog.findViewById(R.id.date_time_save);
        final TextView cancel = (TextView) dialog.findViewById(R.id.date_time_cancel);
        save_it.setTypeface(textFont);
        cancel.setTypeface(textFont);
        save_it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank dialog text falls back to the current date and time, so the label is
                // never left empty.
                if (Constants.checkString(txt.getText().toString().trim())) {
                    date.setText(txt.getText().toString().trim());
                } else {
                    date.setText(getCurrentDateTime());
                }
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (IllegalArgumentException e) {
                } catch (Exception e) {
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (IllegalArgumentException e) {
                } catch (Exception e) {
                }
            }
        });
        dialog.show();

        time_picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay,
                                      int minutee) {
                hour = hourOfDay;
                minute = minutee;
                String time = showTime(hour, minute);
                time_picker.setCurrentHour(hour);
                time_picker.setCurrentMinute(minute);
                txt.setText(dateString + " " + time);
            }
        });
    }

    /**
     * Converts "dd MM yyyy" to "dd MMM yyyy". It returns an empty string if the input does not
     * parse.
     */
    private String ChangeDateFormat(String edt_date1) {
        String timeRes = "";
        String mytime = edt_date1;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MM yyyy");
        try {
            Date myDate = dateFormat.parse(mytime);
            SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMM yyyy");
            timeRes = timeFormat.format(myDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeRes;
    }

    /**
     * Converts a 24-hour time to 12-hour form: 0 gives 12 AM, 12 gives 12 PM, 15 gives 3 PM.
     * Minutes are padded, so (9, 5) gives "9:05 AM". The hour is not padded. It also overwrites
     * the format field.
     */
    public String showTime(int hour, int min) {
        if (hour == 0) {
            hour += 12;
            format = "AM";
        } else if (hour == 12) {
            format = "PM";
        } else if (hour > 12) {
            hour -= 12;
            format = "PM";
        } else {
            format = "AM";
        }
        String minute = String.valueOf(min);
        String time = "";
        if (minute.length() == 1) {
            time = hour + ":" + String.format("%02d", min) + " " + format;
        } else {
            time = hour + ":" + min + " " + format;
        }
        return time;
    }

    private String getCurrentDateTime() {
        String dateTime = "";
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat df1;
            df1 = new SimpleDateFormat("dd MMM yyyy");
            String formattedDate = df1.format(calendar.getTime());
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            String formattedTime = showTime(hour, minute);
            dateTime = formattedDate + " " + formattedTime;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dateTime;
    }

    /**
     * The code is based on the country of the current GPS fix when one exists. The result can be
     * null.
     */
    private String getCountryCode() {
        String country = "";
        String country_code = null;
        if (gps.getLocation() != null) {
            Double latitude = gps.getLatitude();
            Double longitude = gps.getLongitude();
            System.out.println("second location is    " + latitude + "   " + longitude);
            country = Constants.fetchCountryNameUsingGoogleMap(latitude, longitude);
            System.out.println("secnod con is   " + country);
            CountryCodes ccodes = new CountryCodes();
            country_code = ccodes.getPhone(country);
        } else {
            String locale = getResources().getConfiguration().locale.getCountry();
            if (Constants.checkString(locale)) {
                CountryCodes ccodes = new CountryCodes();
                String country_code1 = ccodes.getPhone(locale);
                if (Constants.checkString(country_code1)) {
                    country_code = country_code1;
                }
            }
        }
        return country_code;
    }

    private void showBookingOverLay(boolean show) {
        if (show) {
            bookDialogShow = true;
            date.setText(getCurrentDateTime());
            mainLayout.setVisibility(View.VISIBLE);
            expand.setVisibility(View.VISIBLE);
            toAddress.requestFocus();
            mapMarkerIcon.setImageResource(R.drawable.destnaddress_pin);
            mapMarkerIcon.setVisibility(View.VISIBLE);
            // clear() removes every map object, so the marker lists and userMarker are reset to
            // match.
            GOOGLE_MAP.clear();
            shownMarkerList = new ArrayList<HashMap<String, String>>();
            // New lists are assigned instead of clearing the old ones, so anything still holding
            // the previous static lists keeps the old markers.
            markerList = new ArrayList<Marker>();
            userMarker = null;
            if (mapCircle != null) {
                mapCircle.remove();
            }
        } else {
            mainLayout.setVisibility(View.GONE);
            expand.setVisibility(View.GONE);
            mapMarkerIcon.setVisibility(View.GONE);
            bookDialogShow = false;
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
            // Booking state and the map are reset only while connected. Offline, only the header
            // turns red.
            if (Constants.isConnected(getApplicationContext())) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                MAP_MOVED_MANUALLY = true;
                Constants.BOOKING_START_LATI = 0.0;
                Constants.BOOKING_START_LONGI = 0.0;
                Constants.PIN_CLICK_LATI = 0.0;
                Constants.PIN_CLICK_LONGI = 0.0;
                Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
                // The current camera target is kept, so hiding the overlay resets the zoom level
                // without moving the map.
                LatLng current = GOOGLE_MAP.getCameraPosition().target;
                shownMarkerList = new ArrayList<HashMap<String, String>>();
                markerList = new ArrayList<Marker>();
                userMarker = null;
                if (mapCircle != null) {
                    mapCircle.remove();
                }
                GOOGLE_MAP.moveCamera(CameraUpdateFactory
                        .newLatLngZoom(current, Constants.CAMERA_ZOOM_LEVEL));
            } else {
                headerLayout.setBackgroundColor(Color.RED);
            }
        }
    }

    // position 1 fills the source address, position 2 the destination address
    private void fecthAddress(final double lati, final double longi, final int position) {
        new AsyncTask<Object, Object, Object>() {

            boolean success = false;
            String whole_addres;

            @Override
            protected String doInBackground(Object... params) {
                String result = "";
                try {
                    // If the location cannot be read, success stays false and onPostExecute shows
                    // the settings alert.
                    if (gps.canGetLocation()) {
                        whole_addres = gps.getWholeAddressForContacts(MapScreenActivity.this, lati, longi);
                        // The accuracy is truncated to whole metres. A null location throws here
                        // before success is set, so the settings alert is shown instead.
                        current_accuracy = (int) gps.getLocation().getAccuracy();
                        System.out.println("whole adress    " + whole_addres);
                        success = true;
                    } else {
                        success = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (!success) {
                    gps.showSettingsAlert();
                } else {
                    // An empty reverse-geocoded address leaves every field and flag unchanged. A
                    // filled one also counts as already validated, so check_cred skips the web
                    // lookup.
                    if (Constants.checkString(whole_addres)) {
                        // The search box is filled for either position.
                        mapSearch.setText(whole_addres);
                        if (position == 2) {
                            toAddress.setText(whole_addres);
                            endBookLati = lati;
                            endBookLongi = longi;
                            destinationValid = true;
                            destinationChecked = true;
                        } else if (position == 1) {
                            fromAddress.setText(whole_addres);
                            startBookLati = lati;
                            startBookLongi = longi;
                            sourceValid = true;
                            sourceChecked = true;
                        }
                        // Location accuracy is in metres. A fix worse than 10 m sets the flag to
                        // "1", for example 25 m gives "1" and 8 m gives "0". This uses the
                        // accuracy of the current GPS fix, not of the lati/longi passed in.
                        if (current_accuracy > 10) {
                            bookingautoconnect = "1";
                        } else {
                            bookingautoconnect = "0";
                        }
                    }
                }
            }
        }.execute(null, null, null);
    }

    class validateAddressAsytask extends AsyncTask<String, String, String> {

        String message, result, startAddress, endAddress, response;
        ProgressDialog dialog;
        WebServiceParse service_parse;
        boolean success = false;

        /**
         * The text is both the progress dialog message and the mode switch. It must equal
         * VALIDATE_SOURCE or VALIDATE_DESTINATION, or no coordinates are stored.
         */
        public validateAddressAsytask(String text) {
            message = text;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The address texts are read here on the UI thread, because doInBackground must not
            // touch the views.
            startAddress = fromAddress.getText().toString().trim();
            endAddress = toAddress.getText().toString().trim();
            dialog = new ProgressDialog(MapScreenActivity.this);
            // The feature request must run before show(), which installs the content.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage(message);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            service_parse = new WebServiceParse();
            try {
                if (message.equalsIgnoreCase(Constants.VALIDATE_SOURCE)) {
                    response = service_parse.getValidationRes(Constants.GEO_CODE, startAddress, Constants.GB);
                } else if (message.equalsIgnoreCase(Constants.VALIDATE_DESTINATION)) {
                    response = service_parse.getValidationRes(Constants.GEO_CODE, endAddress, Constants.GB);
                }
                System.out.println("responseeeeeeeeeeeeeeee    " + response);
                if (Constants.checkString(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject instanceof JSONObject) {
                        try {
                            // Only the first GeoCodeList entry is used. A missing or empty array
                            // throws here and is treated as a failed validation.
                            JSONObject jsonObj = jsonObject.optJSONArray("GeoCodeList").getJSONObject(0);
                            if (message.equalsIgnoreCase(Constants.VALIDATE_SOURCE)) {
                                startBookLati = Double.parseDouble(jsonObj.getString("Latitude"));
                                startBookLongi = Double.parseDouble(jsonObj.getString("Longitude"));
                            } else if (message.equalsIgnoreCase(Constants.VALIDATE_DESTINATION)) {
                                endBookLati = Double.parseDouble(jsonObj.getString("Latitude"));
                                endBookLongi = Double.parseDouble(jsonObj.getString("Longitude"));
                            }
                            success = true;
                        } catch (Exception exx) {
                            exx.printStackTrace();
                            result = Constants.ERROR;
                            success = false;
                        }
                    } else {
                        result = Constants.ERROR;
                        success = false;
                    }
                } else {
                    result = Constants.ERROR;
                    success = false;
                }
            } catch (Exception e) {
                result = Constants.ERROR;
                success = false;
            }

            // The outcome is passed to onPostExecute through the success field, not through the
            // return value.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The dismiss is guarded and the dialog reference is always dropped, so a window
                // that is already gone cannot crash the result handler.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
            } catch (Exception e) {
            } finally {
                dialog = null;
            }

            if (success) {
                if (message.equalsIgnoreCase(Constants.VALIDATE_SOURCE)) {
                    sourceValid = true;
                    sourceChecked = true;
                } else if (message.equalsIgnoreCase(Constants.VALIDATE_DESTINATION)) {
                    destinationValid = true;
                    destinationChecked = true;
                }
            } else {
                // A failed validation still marks the address as checked, with valid left false.
                if (message.equalsIgnoreCase(Constants.VALIDATE_SOURCE)) {
                    sourceValid = false;
                    sourceChecked = true;
                } else if (message.equalsIgnoreCase(Constants.VALIDATE_DESTINATION)) {
                    destinationValid = false;
                    destinationChecked = true;
                }
                Constants.customToast(MapScreenActivity.this, "Address not validated.").show();
            }
        }
    }

	/**
	 * Cancels the current booking (Constants.RESPONSE_BOOK_NOW) for the logged-in user. On success
	 * it hides the help text and switches to the booking menu entry.
	 */
	class CancelBookingAsytask extends AsyncTask<String, String, String> {
		String response, result;
		boolean success = false;
		JSONObject jsonObject;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// dialog is shared with BooknowAstask. A dialog that is already showing is reused
			// rather than stacked.
			if (dialog == null || !dialog.isShowing()) {
				dialog = new ProgressDialog(MapScreenActivity.this);
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				dialog.setMessage("Cancelling the booking..");
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				jsonMethod = new JSONMethods();
				response = String
						.valueOf(jsonMethod.cancelBooking(
								Constants.USER_MODEL.getPersonId(),
								Constants.RESPONSE_BOOK_NOW));
				if (Constants.checkString(response)) {
					success = true;
				} else {
					success = false;
					result = Constants.ERROR;
				}

			} catch (Exception e) {
				e.printStackTrace();
				success = false;
				result = Constants.ERROR;
			}
			// The outcome is passed only through success and result, not the return value.
			return "";
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (IllegalArgumentException ie) {

			} catch (Exception e2) {

			} finally {
				// Cleared even when dismiss throws, so the next task always builds a fresh dialog.
				dialog = null;
			}
			if (success) {
				bookingMapHelpText.setVisibility(View.GONE);
				bookingMapHelpTextMoreLayout.setVisibility(View.GONE);
				bookingMapHelpTextLayout.setVisibility(View.GONE);
				System.out.println("1111111111111111111111111111");
				SlidingMenuActiveLayout.bookingLayout.performClick();

			} else {
				Constants.connectionfailedDialog(MapScreenActivity.this, result);

			}
		}
	}

	/**
	 * Sends a booking or quote request built from the form fields and vehicle flags, then opens
	 * the booking map or the quote screen.
	 */
	private class BooknowAstask extends AsyncTask<String, String, String> {
		String response, result;
		boolean success;
		JSONObject jsonObject;
		JSONMethods jsonMethod;
		String startAddress, endAddress, dateTime, bookingNotes;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Field text is read here on the UI thread because doInBackground must not touch
			// views.
			startAddress = fromAddress.getText().toString().trim();
			// Only the destination is whitespace-collapsed and lower-cased, so "  Main   St "
			// becomes "main st". The origin is only trimmed.
			endAddress = toAddress.getText().toString().replaceAll("\\s+", " ")
					.toLowerCase().trim();

			dateTime = date.getText().toString();
			bookingNotes = other.getText().toString();

			dialog = new ProgressDialog(MapScreenActivity.this);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			if (quoteOnly == 0) {
				dialog.setMessage("Booking in progress...");
			} else {
				dialog.setMessage("Quote in progress...");
			}
			dialog.setCancelable(false);
			dialog.show();

		}

		@Override
		protected String doInBackground(String... params) {

			try {
				System.out.println("st add end add " + startAddress + " "
						+ endAddress);
				jsonMethod = new JSONMethods();

				if((startBookLati != endBookLati) || (startBookLongi != endBookLongi)){
					String PersonId = Constants.USER_MODEL.getPersonId();
					String FullName = Constants.USER_MODEL.getFullName();
					String EmailAddress = Constants.USER_MODEL
							.getEmailAddress();
					// The country code is looked up and prefixed to the phone number on every
					// attempt; a null code adds no prefix.
					String Countrycode=getCountryCode();
					if (Constants.checkString(CountryOfResidence)) {
						System.out.println("CountryOfResidence "+CountryOfResidence);
					} else {
						CountryCodes countryCodes = new CountryCodes();
						// The looked-up country stays in the field, so later runs of this task
						// skip the country lookup.
						CountryOfResidence = countryCodes.fetchCountry(Countrycode);
					}
					String Telephone = (Countrycode != null ? Countrycode : "") + Constants.USER_MODEL.getTelephone();

					response = jsonMethod.placeBookNow(PersonId, FullName,EmailAddress, Telephone, bookingNotes,femaleDriver,
							disabledDriver, startAddress, startBookLongi,
							startBookLati, endAddress, endBookLongi,
							endBookLati, CountryOfResidence, bikeRequired,
							fourPassengerCar, sixPassengerCar,
							sevenPassengerCar, eightPassengerCar, limousineCar, quoteOnly,
							dateTime, bookingautoconnect);
					System.out.println("response book now " + response
							+ startBookLati + "  " + startBookLongi
							+ "   " + endBookLati + "   " + endBookLongi
							+ "   " + startAddress + "   " + endAddress
							+ "  " + bikeRequired + "  " + fourPassengerCar
							+ "  " + sixPassengerCar + "  " + sevenPassengerCar
							+ "   " + eightPassengerCar + "  " + limousineCar);

					if (Constants.checkString(response)) {
						response = response + "";
						if (response instanceof String
								&& Constants.checkString(response)) {
							success = true;
						} else {
							success = false;
							result = Constants.ERROR;
						}

					} else {
						success = false;
						result = Constants.ERROR;

					}
				}else{
					success = false;
					result = "From and To Address Could not be same.";
				}

			} catch (Exception e) {
				Log.e(e.getClass().getName(), e.getMessage(), e);

				success = false;
				result = Constants.ERROR;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (IllegalArgumentException ie) {

			} catch (Exception e2) {

			} finally {
				dialog = null;
			}

			if (success) {
				// The shared booking start comes from startLati/startLongi, not the startBook*
				// values sent in the request.
				Constants.bookingDateTime = dateTime;
				Constants.BOOKING_START_LONGI = startLongi;
				Constants.BOOKING_START_LATI = startLati;

				// quoteOnly 0 books and 1 quotes. Any other value closes the dialog and does
				// nothing further on success.
				if (quoteOnly == 0) {
					Constants.BACK_TO_MAP_OR_BOOKING_GRID = false;
					Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
					
					Constants.FAVORITE_MODEL = null;
					// Stored trimmed because CancelBookingAsytask sends this value back as the
					// booking to cancel.
					Constants.RESPONSE_BOOK_NOW = response.trim();
					Constants.PLACE_FROM_MODEL = null;
					Constants.PIN_CLICK_LATI = Constants.PIN_CLICK_LONGI = 0;
					Constants.BOOKING_STATUS_UPDATE=false;
					Constants.BACK_FROM_BOOKING_MODEL = false;
					userMarker = null;
					// These lists are static and outlive the activity, so they are emptied before
					// the relaunch below.
					shownMarkerList.clear();
					markerList.clear();

					// The saved menu and the ready flag are reset together with Constants.READY so
					// both sources agree after the restart.
					loginDetailPref_editor.putInt("menu",
							Constants.MAP);
					loginDetailPref_editor.putBoolean("ready",
							false);
					loginDetailPref_editor.apply();
					Constants.READY = false;
					
					Intent bookingGrid = new Intent(MapScreenActivity.this,
							MapScreenActivity.class);
					bookingGrid.putExtra("startAddress", startAddress);
					bookingGrid.putExtra("startLatitude",
							String.valueOf(startBookLati));
					bookingGrid.putExtra("startLongitude",
							String.valueOf(startBookLongi));
					bookingGrid.putExtra("endAddress", endAddress);
					bookingGrid.putExtra("endLatitude",
							String.valueOf(endBookLati));
					bookingGrid.putExtra("endLongitude",
							String.valueOf(endBookLongi));
					bookingGrid.putExtra("bounce", Constants.bounceId);
					bookingGrid.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					// The activity restarts itself in a cleared task. The flags and
					// overridePendingTransition(0, 0) keep the swap from animating.
					bookingGrid.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(bookingGrid);
					finish();
					overridePendingTransition(0, 0);
				} else if (quoteOnly == 1) {

					Constants.RESPONSE_QUOTE = response;
					Constants.PLACE_FROM_MODEL = new PlaceFromModel();
					Constants.PIN_CLICK_LATI = Constants.PIN_CLICK_LONGI = 0;

					Constants.QUOTE_BACK = false;
					Constants.QUOTE_TO_MAP = true;

					Intent quotenow = new Intent(MapScreenActivity.this,
							QuoteNowActivity.class);
					startActivity(quotenow);
					overridePendingTransition(R.anim.left, R.anim.right);
				}

			} else {
				Constants.connectionfailedDialog(MapScreenActivity.this, result);

			}
		}
	}

    /**
     * Fetches presence auth signatures for channelsToSubscribe in the background, then subscribes
     * and binds on the UI thread. Outcome is passed through fields, not the return value.
     */
    class getDataBaber extends AsyncTask<String, String, String> {

        String response;
        String result;
        boolean success = false;
        JSONArray jsonArray;
        String id;
        boolean running = false;
        JSONObject jObject = null;

        @Override
        protected String doInBackground(String... params) {
            jsonMethod = new JSONMethods();
            try {
                // With nothing to subscribe, no request is made and success stays false.
                if (channelsToSubscribe.size() > 0) {

                    // Signatures are requested only while the shared connection is up, because the
                    // request carries Constants.authSocketId. Pusher presence-channel auth signs
                    // the socket id, so a signature belongs to one connection.
                    if (Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTED) {

                        // Sends this device's identity in the same five-part layout that booking
                        // events carry in "from", with booking and group set to 0. For example,
                        // business 12, driver 3 and person 45 become "12_3_45_0_0".
                        response = jsonMethod.getData(channelsToSubscribe,
                                Constants.USER_MODEL.getBusinessId() + "_"
                                        + Constants.USER_MODEL.getDriverId()
                                        + "_" + Constants.USER_MODEL.getPersonId()
                                        + "_0_0", ParseInstallation.getCurrentInstallation().getObjectId(),
                                Constants.authSocketId);

                        // An empty response leaves success false and result unset.
                        if (Constants.checkString(response)) {
                            jObject = new JSONObject(response);
                            if (jObject instanceof JSONObject) {
                                jsonArray = jObject.optJSONArray("items");
                                for (int count = 0; count < jsonArray.length(); count++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(count);
                                    System.out.println("length is    " + jsonArray.length() + "   " + jsonObject);
                                    // Each item maps a trimmed Key to a Value that is itself a
                                    // JSON string, parsed here. A repeated key overwrites the
                                    // earlier entry. If a Value fails to parse, items stored
                                    // before it stay in the map, and success stays true when an
                                    // earlier item got through.
                                    Constants.pusherAuthSignatures.put(jsonObject.optString("Key").trim(), new JSONObject(jsonObject.optString("Value")));
                                    // Success becomes true only after at least one item is stored.
                                    // An empty items array leaves it false, so no channel is
                                    // subscribed.
                                    success = true;
                                }
                            } else {
                                result = Constants.ERROR;
                                success = false;
                            }
                        }
                    } else {
                        result = Constants.ERROR;
                        success = false;
                    }
                } else {
                    success = false;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The first dialog is closed whatever the outcome. A dialog already detached from
                // its window can throw here, so errors are ignored.
                if (firstDialog != null
                        && firstDialog.isShowing()
                        && !isFinishing()) {
                    firstDialog.dismiss();
                }
            } catch (final IllegalArgumentException e) {
            } catch (final Exception e) {
            } finally {
                // Cleared even when dismissal fails, so later dismiss attempts skip it.
                firstDialog = null;
            }
            // Subscriptions are attempted only after signatures were fetched.
            if (success) {
                for (int count = 0; count < channelsToSubscribe.size(); count++) {

                    // Each entry carries a one-character prefix that is not part of the channel
                    // name. For example, "0abc" subscribes to "abc". The prefix is checked again
                    // below to decide on the booking binding.
                    String channelName = channelsToSubscribe.get(count).substring(1);
                    System.out.println("channel to subscribe     " + channelName + DateFormat.getDateTimeInstance().format(new Date()));
                    // An already subscribed channel is reused rather than subscribed a second time
                    // under the same name.
                    com.pusher.client.channel.PresenceChannel cha = Constants.MAP_PUSHER.getPresenceChannel(channelName);
                    boolean isSubscribed = false;
                    if (cha != null) {
                        isSubscribed = cha.isSubscribed();
                    }
                    System.out.println("subscribed status for pin     " + isSubscribed + "   " + cha);
                    if (!isSubscribed) {
                        // Once set, running stays true for the rest of the loop. The progress
                        // dialog is then left for the subscription callback to close.
                        running = true;
                        System.out.println("socket issssss   " + Constants.MAP_PUSHER.getConnection().getSocketId() + "   " + Constants.authSocketId);
                        try {
                            channel = Constants.MAP_PUSHER.subscribePresence(channelName, new PresenceChannelEventListener() {
                                @Override
                                public void onSubscriptionSucceeded(final String channelName) {

                                    System.out.println("map pin subscription success    " + channelName + DateFormat.getDateTimeInstance().format(new Date()));
                                    try {
                                        if (firstDialog != null && firstDialog.isShowing()) {
                                            firstDialog.dismiss();
                                        }
                                    } catch (final IllegalArgumentException e) {
                                    } catch (final Exception e) {
                                    } finally {
                                        firstDialog = null;
                                    }

                                }

                                @Override
                                public void onEvent(final String channelName, final String eventName, final String data) {
                                }

                                @Override
                                public void onAuthenticationFailure(String message, Exception e) {
                                }

                                @Override
                                public void onUsersInformationReceived(String channelName, Set<User> users) {
                                    // Members already present are fed through userSubscribed, so
                                    // they are counted like later joiners.
                                    for (final User user : users) {
                                        userSubscribed(channelName, user);
                                    }
                                }

                                @Override
                                public void userSubscribed(String channelName, final User user) {
                                    System.out.println(String.format("map A new user joined channel [%s]: %s, %s", channelName, user.getId(), user.getInfo()));
                                    if (Constants.PUSHER_ONLINE_LIST == null) {
                                        Constants.PUSHER_ONLINE_LIST = new ArrayList<String>();
                                    }

                                    // Ids are appended only once. A user seen on
                                    // two channels appears once.
                                    if (!Constants.PUSHER_ONLINE_LIST.contains(user.getId()))
                                        Constants.PUSHER_ONLINE_LIST.add(user.getId());
                                    LocalBroadcastManager.getInstance(MapScreenActivity.this).sendBroadcast(new Intent("online_status"));
                                }

                                @Override
                                public void userUnsubscribed(String channelName, User user) {
                                    System.out.println(String.format("map A user left channel [%s]: %s %s", channelName, user.getId(), user.getInfo()));
                                    if (Constants.PUSHER_ONLINE_LIST != null) {
                                        if (Constants.PUSHER_ONLINE_LIST.contains(user.getId())) {
                                            System.out.println("removing channel");

                                            // Removes the single occurrence, so the user leaves
                                            // the list when they leave either channel.
                                            Constants.PUSHER_ONLINE_LIST.remove(user.getId());

                                        }
                                    }
                                    LocalBroadcastManager.getInstance(MapScreenActivity.this).sendBroadcast(new Intent("online_status"));
                                }

                            });
                        } catch (final Exception e) {

                            e.printStackTrace();
                            System.out.println(" exception       " + DateFormat.getDateTimeInstance().format(new Date()));

                        }

                    } else {
                        System.out.println("already subscribed   " + channelName);
                        channel = cha;

                    }

                    // When every channel was already subscribed, no subscription callback will
                    // arrive, so the dialog is closed here instead.
                    if (!running) {
                        try {
                            if (firstDialog != null && firstDialog.isShowing()) {
                                firstDialog.dismiss();
                            }
                        } catch (final IllegalArgumentException e) {
                        } catch (final Exception e) {
                        } finally {
                            firstDialog = null;
                        }
                    }

                    try {

                        if (channelsToSubscribe.size() > 0) {
                            // Only channels whose prefix is "0" get the booking-update listener.
                            // The listener is skipped when RESPONSE_BOOK_NOW is "0".
                            if (channelsToSubscribe.get(count).startsWith("0")) {

                                if (Constants.checkString(Constants.RESPONSE_BOOK_NOW)
                                        && Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")) {
                                    System.out.println("no need to bind this channel");
                                } else {
                                    // Binds on whichever channel the loop last assigned to the
                                    // static channel field.
                                    channel.bind(
                                            Constants.PUSHER_BOOKING_UPDATE_CHANNEL,
                                            new PresenceChannelEventListener() {

                                                @Override
                                                public void onAuthenticationFailure(
                                                        String message, Exception e) {
                                                    System.out.println("failed to authentoicate   ");

                                                }

                                                @Override
                                                public void onEvent(String channelName,
                                                                    String eventName, final String data) {
                                                    Log.d("message booking22222", "event" + data);
                                                    // Pusher delivers events on its own thread, so
                                                    // marker, preference and activity work is posted to
                                                    // the UI thread.
                                                    runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {

                                                            try {

                                                                System.out.println("" + data);
                                                                if (Constants
                                                                        .checkString(data)) {
                                                                    JSONObject jobj = new JSONObject(
                                                                            data);
                                                                    if (jobj instanceof JSONObject) {

                                                                        // "from" is required; getString throws without it
                                                                        // and the event is dropped. "entityStatus" is
                                                                        // optional and reads as an empty string when absent.
                                                                        String from = jobj
                                                                                .getString("from");
                                                                        String status = jobj
                                                                                .optString("entityStatus");
                                                                        if (Constants
                                                                                .checkString(from)) {
                                                                            // businessId_driverId_personId_bookingId_...

                                                                            String[] arr = from
                                                                                    .split("_");

                                                                            String business_id = arr[0]
                                                                                    .trim();
                                                                            String driverId = arr[1]
                                                                                    .trim();
                                                                            String personId = arr[2]
                                                                                    .trim();
                                                                            String bookingId = arr[3]
                                                                                    .trim();
                                                                            String groupId = arr[4]
                                                                                    .trim();
                                                                            String type;


                                                                            // The type is "16" only when business, person and
                                                                            // booking are all non-zero, and "8" otherwise. For
                                                                            // example, "12_3_45_678_0" gives 16 and "12_3_0_0_0"
                                                                            // gives 8. The driver id and group id are not
                                                                            // consulted.
                                                                            if (!business_id.equalsIgnoreCase("0")
                                                                                    && !personId.equalsIgnoreCase("0")
                                                                                    && !bookingId.equalsIgnoreCase("0")) {
                                                                                type = "16";
                                                                            } else {
                                                                                type = "8";
                                                                            }


                                                                            // The shared booking model is created on first use.
                                                                            // Its driver and business ids are overwritten by
                                                                            // every event, including events meant for other
                                                                            // users.
                                                                            if (Constants.BOOKING_MODEL == null) {
                                                                                Constants.BOOKING_MODEL = new BookingModel();
                                                                            }

                                                                            Constants.BOOKING_MODEL.setDriverId(driverId);
                                                                            Constants.BOOKING_MODEL.setBusinessId(business_id);


                                                                            // The event applies to this device when the user is
                                                                            // the rider with the same person id, or the driver
                                                                            // with the same business and driver ids.
                                                                            if ((Constants.USER_MODEL != null
                                                                                    && Constants.USER_MODEL.getIsUser()
                                                                                    .equalsIgnoreCase("true")
                                                                                    && Constants.USER_MODEL.getPersonId()
                                                                                    .equalsIgnoreCase(personId))
                                                                                    || (Constants.USER_MODEL.getIsDriver()
                                                                                    .equalsIgnoreCase("true")
                                                                                    && Constants.USER_MODEL.getBusinessId()
                                                                                    .equalsIgnoreCase(business_id)
                                                                                    && Constants.USER_MODEL.getDriverId()
                                                                                    .equalsIgnoreCase(driverId))) {

                                                                                // Markers are touched only while the map is the
                                                                                // active menu; "menu" defaults to MAP when unset.
                                                                                if (LoginDetailPref.getInt(
                                                                                        "menu",
                                                                                        Constants.MAP) == Constants.MAP) {

                                                                                    // check if booking already is there
                                                                                    System.out.println("after booking map refreshq111111  " + shownMarkerList.size() + "    " + markerList.size());
                                                                                    boolean bookingFound = false;
                                                                                    int position = 0;

                                                                                    for (int count = 0; count < shownMarkerList.size(); count++) {
                                                                                        HashMap<String, String> hmPlace = shownMarkerList.get(count);

                                                                                        String biddd = hmPlace.get("BusinessId");
                                                                                        String diddd = hmPlace.get("DriverId");
                                                                                        String bookingid = hmPlace.get("BookingId");

                                                                                        String personid = hmPlace.get("PersonId");
                                                                                        System.out.println("booking ids match    " + biddd + "  " + business_id + "  " + diddd + "     " + driverId + "    " + personid + "   " + personId + "   " + bookingid + "     " + bookingId);

                                                                                        // A marker matches only when all four ids agree,
                                                                                        // compared ignoring case. The first match wins.
                                                                                        if (biddd.equalsIgnoreCase(business_id) && diddd.equalsIgnoreCase(driverId) &&
                                                                                                personid.equalsIgnoreCase(personId) && bookingid.equalsIgnoreCase(bookingId)) {
                                                                                            bookingFound = true;
                                                                                            position = count;
                                                                                            break;
                                                                                        }

                                                                                    }
                                                                                    System.out.println("booking found  " + bookingFound + "  " + position);

                                                                                    if (bookingFound) {
                                                                                        // Uses the index found in shownMarkerList to pick
                                                                                        // from markerList, so both lists must hold the same
                                                                                        // bookings in the same order.
                                                                                        Marker marker = markerList.get(position);
                                                                                        String snippet = marker.getSnippet();
                                                                                        String title = marker.getTitle();
                                                                                        LatLng markerLocation = marker.getPosition();

                                                                                        // The old marker is removed and a new one added at
                                                                                        // the same position with the same title and snippet.
                                                                                        // Status "1" gets the accepted icon and status "2"
                                                                                        // the declined icon.
                                                                                        marker.remove();
                                                                                        Marker pin_marker;
                                                                                        MarkerOptions options = null;
                                                                                        if (status.equalsIgnoreCase("1")) {
                                                                                            options = new MarkerOptions();
                                                                                            options.position(markerLocation);

                                                                                            options.snippet(snippet);
                                                                                            options.title(title);
                                                                                            options.icon(BitmapDescriptorFactory
                                                                                                    .fromResource(R.drawable.accepted_cab));
                                                                                        } else if (status.equalsIgnoreCase("2")) {
                                                                                            options = new MarkerOptions();
                                                                                            options.position(markerLocation);

                                                                                            options.snippet(snippet);
                                                                                            options.title(title);
                                                                                            options.icon(BitmapDescriptorFactory
                                                                                                    .fromResource(R.drawable.declined_cab));
                                                                                        }

                                                                                        // Records the raw from string of each booking whose
                                                                                        // marker was replaced.
                                                                                        markerUpdatedIds.add(from);


                                                                                        pin_marker = GOOGLE_MAP
                                                                                                .addMarker(options);
                                                                                        pin_marker.setDraggable(false);


                                                                                    }


                                                                                } else {
                                                                                    // Away from the map, the status is forwarded as a
                                                                                    // local "booking" broadcast. This happens only while
                                                                                    // BOOKING_STATUS_UPDATE is set and the event's
                                                                                    // booking id equals the current booking's.
                                                                                    if (Constants.BOOKING_STATUS_UPDATE) {

                                                                                        if (Constants.BOOKING_MODEL != null
                                                                                                && Constants.BOOKING_MODEL.getBookingId().equalsIgnoreCase(bookingId)) {
                                                                                            Intent intent = new Intent("booking");
                                                                                            intent.putExtra("status", status);

                                                                                            LocalBroadcastManager.getInstance(MapScreenActivity.this).sendBroadcast(intent);

                                                                                        }

                                                                                    }
                                                                                }
                                                                            }

                                                                            // A second step, separate from the marker update,
                                                                            // that acts on the status for the rider who made the
                                                                            // booking.
                                                                            if (Constants.checkString(status)) {

                                                                                if (Constants.USER_MODEL != null
                                                                                        && Constants.USER_MODEL.getIsUser()
                                                                                        .equalsIgnoreCase("true")
                                                                                        && Constants.USER_MODEL.getPersonId()
                                                                                        .equalsIgnoreCase(personId)) {
                                                                                    // Status "1" makes the booking current. It fills the
                                                                                    // model, switches the saved menu to BOOKING, clears
                                                                                    // bounce state and opens the status screen.
                                                                                    if (status
                                                                                            .equalsIgnoreCase(
                                                                                                    "1")) {
                                                                                        // to confirm booking
                                                                                        Constants.BOOKING_MODEL.setPersonId(personId);
                                                                                        Constants.BOOKING_MODEL.setBookingId(bookingId);
                                                                                        Constants.BOOKING_MODEL.setEntityStatus(status);
                                                                                        Constants.BOOKING_MODEL.setEntityType(type);
                                                                                        loginDetailPref_editor.putInt("menu", Constants.BOOKING);
                                                                                        loginDetailPref_editor.putBoolean("ready", false);
                                                                                        // apply() writes asynchronously. The in-memory
                                                                                        // preference reflects the new menu at once, so later
                                                                                        // checks in this activity see BOOKING.
                                                                                        loginDetailPref_editor.apply();

                                                                                        Constants.BOOKING_MODEL.setBookingCancelled("0");

                                                                                        Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
                                                                                        Constants.lastBouncingMarker = null;
                                                                                        Constants.lastBouncingId = null;

                                                                                        Constants.bounceId = null;

                                                                                        // BOOKING_STATUS_UPDATE set means the status screen
                                                                                        // is already showing, so a second one is not
                                                                                        // started.
                                                                                        if (!Constants.BOOKING_STATUS_UPDATE) {

                                                                                            Constants.VIEW_MAP_SHOW = false;

                                                                                            Intent move = new Intent(
                                                                                                    MapScreenActivity.this,
                                                                                                    BookingStatusActivity.class);
                                                                                            move.putExtra("class", "map");
                                                                                            startActivity(move);
                                                                                            overridePendingTransition(
                                                                                                    R.anim.left,
                                                                                                    R.anim.right);

                                                                                        } else {
                                                                                            System.out
                                                                                                    .println("already open status");
                                                                                        }

                                                                                    } else if (status
                                                                                            .equalsIgnoreCase(
                                                                                                    "2")) {
                                                                                        // to cancel booking
                                                                                        Constants.BOOKING_MODEL.setBookingCancelled("1");
                                                                                    }
                                                                                } else if (Constants.USER_MODEL != null
                                                                                        && Constants.USER_MODEL
                                                                                        .getIsDriver()
                                                                                        .equalsIgnoreCase(
                                                                                                "true")
                                                                                        && Constants.USER_MODEL
                                                                                        .getBusinessId()
                                                                                        .equalsIgnoreCase(
                                                                                                business_id)
                                                                                        && Constants.USER_MODEL
                                                                                        .getDriverId()
                                                                                        .equalsIgnoreCase(
                                                                                                driverId)) {

                                                                                }

                                                                            }

                                                                        }
                                                                    }
                                                                }
                                                            } catch (Exception e) {

                                                                e.printStackTrace();
                                                            }

                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onSubscriptionSucceeded(
                                                        String channelName) {
                                                    Log.e("success", "SubscriptionSucceeded");
                                                    System.out.println("onSubscriptionSucceeded");

                                                }

                                                @Override
                                                public void onUsersInformationReceived(
                                                        String channelName, Set<User> users) {
                                                    System.out.println("user got");
                                                    for (final User user : users) {
                                                        userSubscribed(channelName, user);
                                                    }
                                                }

                                                @Override
                                                public void userSubscribed(String channelName,
                                                                           final User user) {

                                                    System.out.println(String.format("A new user joined channel [%s]: %s, %s",
                                                            channelName, user.getId(),
                                                            user.getInfo()));

                                                }

                                                @Override
                                                public void userUnsubscribed(
                                                        String channelName, User user) {

                                                }

                                            });
                                }

                            }

                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }
            // to get the latest total no of message
            if (!messageServiceRuns) {
                // Runs at most while messageServiceRuns is false. It asks for the counter only on
                // the plain map, with no particular booking, start address, chosen place or
                // favorite pending.
                if (LoginDetailPref.getInt("menu", Constants.MAP) == Constants.MAP
                        && !Constants.PARTICULAR_BOOKING_SCREEN_MAP && !getIntent().hasExtra("startAddress")
                        && Constants.PLACE_FROM_MODEL == null && Constants.FAVORITE_MODEL == null) {
                    getMessageCounter();
                }
            }
        }
    }

    /**
     * Shows a progress dialog, downloads the QR bitmap in the background, then shows it in a popup
     * or reports an error.
     */
    class DownloadQR extends AsyncTask<String, String, String> {

        boolean success = false;
        Bitmap bitmap = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A new progress dialog is built only when none is showing.
            if (dialog == null || !dialog.isShowing()) {
                dialog = new ProgressDialog(MapScreenActivity.this);
                // Window features must be requested before the dialog's content is set, which
                // happens when it is first shown.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setMessage("Loading QR image...");
                dialog.setCancelable(false);
                // Showing a dialog on a finishing activity fails, because its window token is
                // going away.
                if (!isFinishing()) {
                    dialog.show();
                }

            }
        }

        @Override
        protected String doInBackground(String... params) {
            jsonMethod = new JSONMethods();

            try {

                bitmap = jsonMethod.downloadQRCode();

                // A null bitmap counts as a failed download.
                success = bitmap != null;

            } catch (Exception e) {
                success = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (final IllegalArgumentException e) {
            } catch (final Exception e) {
            } finally {
                // Cleared even if dismissal threw, so the next onPreExecute builds a fresh dialog.
                dialog = null;
            }
            if (success) {

                // This local dialog shadows the progress-dialog field. The close button below
                // dismisses the popup only.
                final Dialog dialog = new Dialog(MapScreenActivity.this);
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(android.graphics.Color.TRANSPARENT));
                // Must come before setContentView, or Android rejects the feature request.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.qr_popup);
                ImageView ok_popup = (ImageView) dialog
                        .findViewById(R.id.qr_popup_image);
                ImageView close_popup = (ImageView) dialog
                        .findViewById(R.id.qr_popup_close);


                ok_popup.setImageBitmap(bitmap);

                close_popup.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                        } catch (final IllegalArgumentException e) {
                        } catch (final Exception e) {
                        }

                    }
                });
                if (!isFinishing()) {
                    dialog.show();
                }

            } else {
                // Any failure, including a null bitmap, shows the generic error.
                Constants.connectionfailedDialog(MapScreenActivity.this,
                        Constants.ERROR);
            }

        }
    }

    /* Checks the caller's presence channel and subscribes to it if needed */
    class getCallerAvailability extends AsyncTask<String, String, String> {
        String channelName = null;
        String channelString = null;

        public getCallerAvailability(String string) {
            channelString = string;
        }

        @Override
        protected String doInBackground(String... params) {

            // Presence channels carry the "presence-" prefix, so this name differs from
            // channelString, which is compared to member ids later.
            channelName = "presence-" + channelString;
            final PresenceChannel cha = Constants.MAP_PUSHER.getPresenceChannel(channelName);


            // All presence work is posted to the UI thread, so this background task only builds
            // the channel name and returns null at once. Subscribing, checking membership and
            // starting a call all happen on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean isSubscribed = false;


                    if (cha != null) {
                        isSubscribed = cha.isSubscribed();
                    }

                    System.out.println("subscribed status     " + isSubscribed + "   " + cha);
                    if (isSubscribed) {
                        Constants.CALLING_CHANNEL = cha;
                        // A call starts only while CALL_STATUS is 1 and SERVICE_STARTED is false.
                        // This keeps a repeated availability check from starting a second call.
                        if (Constants.CALL_STATUS== 1) {
                            if (Constants.SERVICE_STARTED) {
                                System.out.println(" no need to call again.");
                            } else {
                                // channelString needs at least three "_"-separated parts. The
                                // receiver id keeps the first three and zeroes the last two, for
                                // example "3_7_12_5_9" becomes "3_7_12_0_0". This matches the ids
                                // checked against PUSHER_ONLINE_LIST in getInfoWindow.
                                String id_arr[] = channelString.split("_");
                                Constants.RECEIVER_ID = id_arr[0] + "_" + id_arr[1] + "_" + id_arr[2] + "_0_0";
                                System.out.println("receiver id ...in getcalleractivity in map screen1111)");
                                Constants.RECEIVER_NAME = Constants.CALLER_NAME;
                                Constants.RECEIVER_TO = Constants.CALLER_ID;
                                Constants.phone.refreshDevicePhone(MapScreenActivity.this);
                            }
                        }

                    } else {
                        try {
                            System.out.println("channnel is     " + channelName);
                            // CALLING_CHANNEL is assigned if subscribePresence returns. On an
                            // exception it is set to the channel looked up above.
                            Constants.CALLING_CHANNEL = Constants.MAP_PUSHER
                                    .subscribePresence(channelName,
                                            new PresenceChannelEventListener() {
                                                @Override
                                                public void onEvent(String channel,
                                                                    String event, String data) {
                                                }
                                                @Override
                                                public void onAuthenticationFailure(
                                                        String message, Exception e) {
                                                }

                                                @Override
                                                public void onSubscriptionSucceeded(
                                                        String channelName) {

                                                    System.out.println(" caller subscribe success   " + channelName);

                                                }

                                                @Override
                                                public void onUsersInformationReceived(
                                                        String channel, Set<User> users) {
                                                    // Initial members go through userSubscribed, so they
                                                    // update the online list and the call check exactly
                                                    // as later joins do.
                                                    for (User user : users) {
                                                        userSubscribed(channel, user);
                                                    }
                                                }

                                                @Override
                                                public void userSubscribed(
                                                        String channel, User user) {
                                                    System.out
                                                            .println(String
                                                                    .format("caller new user joined channel [%s]: %s, %s",
                                                                            channel,
                                                                            user.getId(),
                                                                            user.getInfo()));

                                                    if (Constants.PUSHER_ONLINE_LIST == null) {
                                                        Constants.PUSHER_ONLINE_LIST = new ArrayList<String>();
                                                    }
                                                    // Ids are appended only once, so the removal in
                                                    // userUnsubscribed clears the entry.
                                                    if (!Constants.PUSHER_ONLINE_LIST.contains(user.getId()))
                                                        Constants.PUSHER_ONLINE_LIST.add(user.getId());


                                                    // In the subscribe path the call is started only
                                                    // when the member whose id matches channelString
                                                    // (case-insensitive) joins, under the same
                                                    // CALL_STATUS and SERVICE_STARTED guard as the
                                                    // already-subscribed path.
                                                    if (user.getId().equalsIgnoreCase(channelString) && Constants.CALL_STATUS == 1) {
                                                        if (Constants.SERVICE_STARTED) {
                                                            System.out.println(" no need to call again.");
                                                        } else {
                                                            String id_arr[] = channelString.split("_");
                                                            Constants.RECEIVER_ID = id_arr[0] + "_" + id_arr[1] + "_" + id_arr[2] + "_0_0";
                                                            System.out.println("receiver id ...in getcalleractivity in map screen22222)");
                                                            Constants.RECEIVER_NAME = Constants.CALLER_NAME;
                                                            Constants.RECEIVER_TO = Constants.CALLER_ID;
                                                            Constants.phone.refreshDevicePhone(MapScreenActivity.this);
                                                        }
                                                    }

                                                }

                                                @Override
                                                public void userUnsubscribed(
                                                        String channel, User user) {
                                                    System.out
                                                            .println(String
                                                                    .format("caller user left channel [%s]: %s %s",
                                                                            channel,
                                                                            user.getId(),
                                                                            user.getInfo()));

                                                    if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(user.getId())) {
                                                        System.out.println("removing channel");
                                                        Constants.PUSHER_ONLINE_LIST.remove(user.getId());
                                                    }

                                                }

                                            });
                        } catch (Exception e) {
                            Constants.CALLING_CHANNEL = cha;
                            e.printStackTrace();
                        }

                    }
                }
            });
            return null;
        }

    }

    /* Marker Image callback */
    class MarkerCallback implements com.valrinia.picasso.Callback {
        Marker marker = null;
        MarkerCallback(Marker marker) {
            this.marker = marker;
        }
        @Override
        public void onError() {
            Log.e(getClass().getSimpleName(), "Error loading thumbnail!");
        }

        @Override
        public void onSuccess() {
            // A map info window is drawn as a static image when shown, so an image that Picasso
            // delivers later would not appear. Hiding and showing the window again makes the map
            // call getInfoWindow and redraw it.
            if (marker != null && marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
                marker.showInfoWindow();
            }
        }
    }

    /* Custom info window adapter */
    public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        String marker_entity_name =  "";
        String marker_entity_address = "";
        String marker_reviews = "";
        String marker_rating_value = "";
        String marker_entity_picture = "";
        String marker_entity_time_start = "";
        String markerEntityType = "";

        /**
         * These parsed values are adapter fields and are not reset per call. When a title has no
         * ":" and is not "passenger_place", or a snippet has no ":", the previous marker's values
         * carry over.
         */
        String check_marker_type = "";
        String marker_business_id = "";
        String marker_driver_id = "";
        String marker_person_id = "";
        String marker_booking_id = "";
        String marker_advert_id = "";
        String marker_friend_id = "";

        private View myContentsView;

        /**
         * One view is inflated once and reused for every marker. Each getInfoWindow call restyles
         * and refills it, so anything a call does not set keeps the value from the previous
         * marker.
         */
        public CustomInfoWindowAdapter() {
            myContentsView = getLayoutInflater().inflate(
                    R.layout.custom_pin_info_window, null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            // getInfoWindow always returns a view, so the map never uses this method.
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // The activity's marker_* fields are rebound here to the views of the single inflated
            // layout, so they always point into the info window last built.
            marker_layout = (RelativeLayout)myContentsView.findViewById(R.id.marker_layout);
            marker_image = (CircleImageView) myContentsView.findViewById(R.id.marker_image);
            marker_name = (TextView) myContentsView.findViewById(R.id.marker_name);
            marker_review_txvw = (TextView) myContentsView.findViewById(R.id.marker_reviews);
            marker_ratingbar = (RatingBar) myContentsView.findViewById(R.id.marker_ratingbar);

            // showingMarker selects the dimmed style: grey text, the clicked background and a
            // black overlay at alpha 75 of 255 on the image. Otherwise the text is white and the
            // overlay is fully transparent.
            if(showingMarker) {
                marker_name.setTextColor(Color.parseColor("#b4b4b4"));
                marker_review_txvw.setTextColor(Color.parseColor("#b4b4b4"));
                myContentsView.setBackgroundResource(R.drawable.rounded_corner_orange_clicked);
                marker_image.setColorFilter(Color.argb(75, 0, 0, 0));
            } else {
                marker_name.setTextColor(Color.parseColor("#ffffff"));
                marker_review_txvw.setTextColor(Color.parseColor("#ffffff"));
                myContentsView.setBackgroundResource(R.drawable.rounded_corner_orange_unclicked);
                marker_image.setColorFilter(Color.argb(0, 0, 0, 0));
            }

            Display display = Constants.getDeviceDimension(MapScreenActivity.this);
            // The image is square and sized to 15% of the display width, for example 162 px on a
            // 1080 px wide screen. The cast truncates.
            marker_image.getLayoutParams().width = (int) (display
                    .getWidth() * 0.15);
            marker_image.getLayoutParams().height = (int) (display
                    .getWidth() * 0.15);

            String snippet_value = marker.getSnippet();
            String title_value = marker.getTitle();

            // The title is expected as "type:business:driver:person:booking:advert:friend".
            // Advert_pin and any unknown type need all seven parts, or indexing throws.
            // String.split drops trailing empty fields, so empty trailing ids also shorten the
            // array.
            if(title_value.contains(":")) {
                String split_title_data[] = title_value.split(":");
                String marker_type = split_title_data[0].trim();
                if(marker_type.equalsIgnoreCase("passenger_place")) {
                    check_marker_type = "passenger_place";
                } else if(marker_type.equalsIgnoreCase("Advert_pin")) {
                    check_marker_type = "Advert_pin";
                    marker_business_id = split_title_data[1].trim();
                    marker_driver_id = split_title_data[2].trim();
                    marker_person_id = split_title_data[3].trim();
                    marker_booking_id = split_title_data[4].trim();
                    marker_advert_id = split_title_data[5].trim();
                    marker_friend_id = split_title_data[6].trim();
                }else if(marker_type.equalsIgnoreCase("address")) {
                    check_marker_type = "address";
                } else {
                    check_marker_type = "other_marker";
                    marker_business_id = split_title_data[1].trim();
                    marker_driver_id = split_title_data[2].trim();
                    marker_person_id = split_title_data[3].trim();
                    marker_booking_id = split_title_data[4].trim();
                    marker_advert_id = split_title_data[5].trim();
                    marker_friend_id = split_title_data[6].trim();
                }

            } else if(title_value.equalsIgnoreCase("passenger_place")) {
                check_marker_type = "passenger_place";
            }

            // Reviews and rating are hidden only for passenger_place, Advert_pin and address.
            // Other types and carried-over types show them.
            if(check_marker_type.equalsIgnoreCase("passenger_place") || (check_marker_type.equalsIgnoreCase("Advert_pin")) || (check_marker_type.equalsIgnoreCase("address"))) {
                marker_review_txvw.setVisibility(View.INVISIBLE);
                marker_ratingbar.setVisibility(View.INVISIBLE);
            } else {
                marker_review_txvw.setVisibility(View.VISIBLE);
                marker_ratingbar.setVisibility(View.VISIBLE);
            }

            // The snippet is expected as
            // "name:address:reviews:rating:picture:timeStart:…:entityType", which needs at least
            // eight parts. Index 6 is not read. A shorter snippet throws an index exception.
            if (snippet_value.contains(":")) {
                String split_snippet_data[] = snippet_value.split(":");
                System.out.println("snippet array size :"+split_snippet_data.length);

                for(int i =0 ;i<split_snippet_data.length; i++) {
                    System.out.println(i+" is : "+split_snippet_data[i]);
                }

                marker_entity_name = split_snippet_data[0].trim();
                marker_entity_address = split_snippet_data[1].trim();
                marker_reviews = split_snippet_data[2].trim();
                marker_rating_value = split_snippet_data[3].trim();
                marker_entity_picture = split_snippet_data[4].trim();
                marker_entity_time_start = split_snippet_data[5].trim();
                markerEntityType = split_snippet_data[7].trim();
            }

            if(Constants.checkString(marker_entity_name)) {
                marker_name.setText(marker_entity_name);
            }

            if(check_marker_type.equalsIgnoreCase("other_marker")) {

                if(Constants.checkString(marker_rating_value)) {
                    // Float.parseFloat throws NumberFormatException on a non-numeric rating field.
                    marker_ratingbar.setRating(Float.parseFloat(marker_rating_value));
                } else {
                    marker_ratingbar.setRating(0);
                }

                if(Constants.checkString(marker_reviews)) {
                    // Counts below 2 take the singular, so 0 and 1 give "Review" and 2 or more
                    // give "Reviews". Integer.parseInt throws on a non-numeric count.
                    if (Integer.parseInt(marker_reviews) < 2) {
                        marker_review_txvw.setText("(" + marker_reviews + " Review)");
                    } else {
                        marker_review_txvw.setText("(" + marker_reviews + " Reviews)");
                    }
                } else {
                    marker_review_txvw.setText("(0 Review)");
                }
            }

            if(check_marker_type.equalsIgnoreCase("other_marker") ||
                    (check_marker_type.equalsIgnoreCase("Advert_pin"))) {
                if (Constants.checkString(marker_business_id) && Constants.checkString(marker_driver_id) && Constants.checkString(marker_person_id)) {


                    // Branch order matters. When RESPONSE_BOOK_NOW is not "0", entity type "16"
                    // for a user must be tested before the general user branch, because it loads a
                    // two-part image id and checks a "_0_0_0" online id.
                    if (Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")) {
                        Picasso.with(MapScreenActivity.this)
                                .load(Constants.IMAGE_URL + marker_business_id + "_" + marker_driver_id + "_" + marker_person_id)
                                .error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(marker_image, new MarkerCallback(marker));

                        // The border turns primary when the composed id is in PUSHER_ONLINE_LIST.
                        // For example, business 3, driver 7 and person 12 are looked up as
                        // "3_7_12_0_0".
                        if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(marker_business_id + "_" + marker_driver_id + "_" + marker_person_id + "_0_0")) {
                            marker_image.setBorderColor(getResources().getColor(R.color.colorPrimary));
                        } else {
                            marker_image.setBorderColor(getResources().getColor(R.color.windowBackground));
                        }

                    } else if (!Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")
                            && (markerEntityType.equalsIgnoreCase("16")) && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {

                        Picasso.with(MapScreenActivity.this)
                                .load(Constants.IMAGE_URL + marker_business_id + "_" + marker_driver_id)
                                .error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(marker_image, new MarkerCallback(marker));

                        if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(marker_business_id + "_" + marker_driver_id + "_0_0_0")) {
                            marker_image.setBorderColor(getResources().getColor(R.color.colorPrimary));
                        } else {
                            marker_image.setBorderColor(getResources().getColor(R.color.windowBackground));
                        }

                    } else if (!Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")
                            && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        Picasso.with(MapScreenActivity.this)
                                .load(Constants.IMAGE_URL + marker_business_id + "_" + marker_driver_id + "_" + marker_person_id)
                                .error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(marker_image, new MarkerCallback(marker));

                        if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(marker_business_id + "_" + marker_driver_id + "_" + marker_person_id + "_0_0")) {
                            marker_image.setBorderColor(getResources().getColor(R.color.colorPrimary));
                        } else {
                            marker_image.setBorderColor(getResources().getColor(R.color.windowBackground));
                        }
                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")
                            && !Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")) {
                        // For a driver only the person id is used, padded as "0_0_<person>" for
                        // the image and "0_0_<person>_0_0" for the online check.
                        Picasso.with(MapScreenActivity.this)
                                .load(Constants.IMAGE_URL + "0_0_" + marker_person_id)
                                .error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(marker_image, new MarkerCallback(marker));

                        if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains("0_0_" +  marker_person_id + "_0_0")) {
                            marker_image.setBorderColor(getResources().getColor(R.color.colorPrimary));
                        } else {
                            marker_image.setBorderColor(getResources().getColor(R.color.windowBackground));
                        }
                    }
                    // The width is set even when no branch above matched. In that case the image
                    // and border colour stay as the last marker left them.
                    marker_image.setBorderWidth(5);
                }
            } else {
                // Other marker types show the Base64 picture from the snippet, if any
                if(Constants.checkString(marker_entity_picture)) {
                    // Base64.decode throws IllegalArgumentException on malformed input. If
                    // decodeByteArray returns null, the previous marker's image and border stay in
                    // place.
                    byte[] decodedString = Base64.decode(marker_entity_picture, Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0,
                            decodedString.length);

                    if(decodedByte!=null) {
                        marker_image.setImageBitmap(decodedByte);
                        marker_image.setBorderColor(Color.WHITE);
                        marker_image.setBorderWidth(5);
                    }
                } else {
                    // The placeholder is set first so a reused view does not show the previous
                    // marker's picture. The id fields used below are not parsed for
                    // passenger_place or address titles, so they hold whatever an earlier marker
                    // set.
                    marker_image.setImageResource(R.drawable.dummy_user);
                    if (Constants.checkString(marker_business_id) && Constants.checkString(marker_driver_id) && Constants.checkString(marker_person_id)) {
                        if (Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")) {
                            Picasso.with(MapScreenActivity.this)
                                    .load(Constants.IMAGE_URL + marker_business_id + "_" + marker_driver_id + "_" + marker_person_id)
                                    .error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(marker_image, new MarkerCallback(marker));

                            if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(marker_business_id + "_" + marker_driver_id + "_" + marker_person_id + "_0_0")) {
                                marker_image.setBorderColor(getResources().getColor(R.color.colorPrimary));
                            } else {
                                marker_image.setBorderColor(getResources().getColor(R.color.windowBackground));
                            }

                        } else if (!Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")
                                && (markerEntityType.equalsIgnoreCase("16")) && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {

                            Picasso.with(MapScreenActivity.this)
                                    .load(Constants.IMAGE_URL + marker_business_id + "_" + marker_driver_id)
                                    .error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(marker_image, new MarkerCallback(marker));

                            if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(marker_business_id + "_" + marker_driver_id + "_0_0_0")) {
                                marker_image.setBorderColor(getResources().getColor(R.color.colorPrimary));
                            } else {
                                marker_image.setBorderColor(getResources().getColor(R.color.windowBackground));
                            }
                        } else if (!Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")
                                && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                            Picasso.with(MapScreenActivity.this)
                                    .load(Constants.IMAGE_URL + marker_business_id + "_" + marker_driver_id + "_" + marker_person_id)
                                    .error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(marker_image, new MarkerCallback(marker));

                            if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(marker_business_id + "_" + marker_driver_id + "_" + marker_person_id + "_0_0")) {
                                marker_image.setBorderColor(getResources().getColor(R.color.colorPrimary));
                            } else {
                                marker_image.setBorderColor(getResources().getColor(R.color.windowBackground));
                            }
                        } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")
                                && !Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")) {
                            Picasso.with(MapScreenActivity.this)
                                    .load(Constants.IMAGE_URL + "0_0_" + marker_person_id)
                                    .error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(marker_image, new MarkerCallback(marker));

                            if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains("0_0_" +  marker_person_id + "_0_0")) {
                                marker_image.setBorderColor(getResources().getColor(R.color.colorPrimary));
                            } else {
                                marker_image.setBorderColor(getResources().getColor(R.color.windowBackground));
                            }
                        }
                        marker_image.setBorderWidth(5);
                    }
                }
            }
            return myContentsView;
        }
    }

    // for mapserch
    private class PlacesTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... place) {
            // For storing data from web service
            String data = "";
            String key = "key="+ Constants.GOOGLE_PLACE_AUTOCOMPLETE_KEY;

            String input="";
            try {
                // Encoding keeps user text such as "Main St & 5th" from splitting the query: it is
                // sent as "Main+St+%26+5th". If encoding ever failed, input would stay empty and
                // the request would go out without an input parameter.
                input = "input="+URLEncoder.encode(place[0],"utf-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            String types = "types=geocode";
            String sensor = "sensor=false";
            String parameters = input+"&"+types+"&"+sensor+"&"+key;
            String output = "json";
            String url = Constants.PLACES_URL+output+"?"+parameters;

            // the API key is left out of the log
            System.out.println("places url to calll        "+input+"&"+types+"&"+sensor);

            try{
                data = downloadUrl(url);
            }catch(Exception e){
                Log.d("Background Task",e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The header colour shows connectivity: primary when connected, red otherwise.
            // Offline, the reply is not parsed at all.
            if (Constants.isConnected(MapScreenActivity.this)) {

                headerLayout.setBackgroundColor(getResources().getColor(
                        R.color.colorPrimary));


                parserTask = new ParserTask();
                parserTask.execute(result);
            } else {
                headerLayout.setBackgroundColor(Color.RED);

            }

        }
    }

    /** A class to parse the Google Places in JSON format */
    private class ParserTask extends AsyncTask<String, Integer, List<HashMap<String,String>>>{

        JSONObject jObject;

        @Override
        protected List<HashMap<String, String>> doInBackground(String... jsonData) {

            List<HashMap<String, String>> places = null;

            PlaceJSONParser placeJsonParser = new PlaceJSONParser();

            try{
                jObject = new JSONObject(jsonData[0]);

                // Getting the parsed data as a List construct
                places = placeJsonParser.parse(jObject);
                // A null list from the parser throws here. The exception is caught and null is
                // returned, so the current suggestions are kept.
                System.out.println("places data download   "+places.size());

            }catch(Exception e){
                Log.d("Exception",e.toString());
            }
            return places;
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {

            // nothing could be parsed, keep the current suggestions
            if (result == null) {
                return;
            }

            // Each suggestion map's "description" entry fills the single text line of the list
            // row.
            String[] from = new String[] { "description"};
            int[] to = new int[] { android.R.id.text1 };

            // Creating a SimpleAdapter for the AutoCompleteTextView
            SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), result, android.R.layout.simple_list_item_1, from, to);

            // Setting the adapter
            mapSearch.setAdapter(adapter);
            // One adapter is shared by all three fields, so each shows the same suggestions
            // whichever field was typed in. All three fields must be non-null.
            fromAddress.setAdapter(adapter);
            toAddress.setAdapter(adapter);


        }
    }

    class DriverStatusTask extends AsyncTask<String, String, String> {


        JSONObject json;
        String response;
        boolean success;
        String result;




        @Override
        protected void onPreExecute() {

            dialog = new ProgressDialog(MapScreenActivity.this);
            // A window feature has to be requested before the dialog is shown, or the request is
            // rejected.
            dialog.getWindow().requestFeature(
                    Window.FEATURE_NO_TITLE);
            dialog.setMessage("Saving...");

            dialog.setCancelable(false);
            // The dialog is only shown while the activity is not finishing. This avoids adding a
            // window to an activity that is going away.
            if (!isFinishing()) {
                dialog.show();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            JSONMethods jsonMethod = new JSONMethods();

            try {
                // The driveravail field is read when the task runs, not when it is created, so it
                // must be set before execute.
                response = jsonMethod.DriverAvail(driveravail
                );

                json = new JSONObject(response);

                // optString gives "" for a missing key, so a reply without "result" counts as
                // failure. If an exception is thrown, success keeps its default of false.
                if (json.optString("result").toLowerCase()
                        .equalsIgnoreCase("success")) {
                   success=true;
                } else
                   success=false;

            } catch (Exception e) {
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Dismissing can throw if the window is already detached. Such errors are ignored,
                // and the shared dialog reference is cleared either way.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

            } catch (final IllegalArgumentException e) {

            } catch (final Exception e) {

            } finally {
                dialog = null;

            }
            // The driver status is only re-fetched after a successful save while a connection is
            // present. Every other case turns the header red.
            if (Constants.isConnected(MapScreenActivity.this)) {
                if(success){
                    headerLayout.setBackgroundColor(getResources().getColor(
                            R.color.colorPrimary));

                    RetriveDriverStatusTask();
                }else{
                    headerLayout.setBackgroundColor(Color.RED);
                }

            } else {
                headerLayout.setBackgroundColor(Color.RED);

            }


        }
    }

    private class addPlacesTask extends
            AsyncTask<String, String, String> {


        String response = null;
        String result = null;
        String point_of_interest_id = "";
        boolean success = false;
        JSONObject jsonObject;
        String place_name="";
        String place_lati="0.0";
        String place_longi="0.0";
        ProgressDialog place_dialog = null;
        /**
         * The constructor also overwrites the activity's p_lati and p_longi. They hold the
         * coordinates of the most recently created task, even before that task runs.
         */
        public addPlacesTask(String place_name,double lati,double longii) {
            this.place_name=place_name;
            this.place_lati= String.valueOf(lati);
            this.place_longi= String.valueOf(longii);
            p_lati=lati;
            p_longi=longii;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The static gps field is replaced on every run, and uploadPhoto reads the same field.
            // An upload therefore uses the tracker from the latest add-place task, so gps must be
            // set before an upload runs.
            gps = new GPSTracker(MapScreenActivity.this);

            place_dialog = new ProgressDialog(MapScreenActivity.this);
            place_dialog.getWindow().requestFeature(
                    Window.FEATURE_NO_TITLE);
            place_dialog.setMessage("Adding Place...");

            place_dialog.setCancelable(false);
            if (!isFinishing()) {
                place_dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                jsonMethod = new JSONMethods();

                // The coordinates travel as strings and are parsed back here. Double.toString
                // output round-trips exactly, so 12.5 becomes "12.5" and parses back to 12.5 with
                // no loss.
                String pointOfInterestAddress = gps.getWholeAddressForContacts(MapScreenActivity.this,Double.parseDouble(place_lati),Double.parseDouble(place_longi));

                response = jsonMethod.addPlaces(place_lati,
                        place_longi,
                        pointOfInterestAddress,place_name);

                if (Constants.checkString(response)) {
                    response = String.valueOf(response);
                    if (response instanceof String) {

                        success = true;
                        point_of_interest_id = response.trim();

                    } else {
                        try {
                            jsonObject = new JSONObject();

                            if (jsonObject instanceof JSONObject) {
                                success = false;
                                result = jsonObject.optString("result");

                            }
                        } catch (Exception e) {
                            success = false;
                            result = Constants.ERROR;

                        }
                    }
                } else {
                    result = Constants.ERROR;
                    success = false;

                }
            } catch (Exception exx) {
                // Any exception, including a failed coordinate parse or address lookup, is
                // reported as Constants.ERROR.
                exx.printStackTrace();
                success = false;
                result = Constants.ERROR;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                if (place_dialog != null && place_dialog.isShowing()) {
                    place_dialog.dismiss();
                }

            } catch (final IllegalArgumentException e) {

            } catch (final Exception e) {

            } finally {
                place_dialog = null;

            }

            if (success == true) {
                // add_place_marker must be non-null whenever a save succeeds. The temporary marker
                // is removed only on success.
                add_place_marker.remove();

                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // The keyboard is closed using the window token of locateIcon, which must already
                // be attached.
                imm.hideSoftInputFromWindow(locateIcon.getWindowToken(), 0);


                // after add places on current location again call passenger task
                if(Constants.COMPASS_TOGGLE_COUNTER==1 && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")){
                    // The passenger place task is re-run only when the compass toggle counter is 1
                    // and getIsUser is "true".
                    if (Constants.isConnected(MapScreenActivity.this)) {

                        headerLayout.setBackgroundColor(getResources().getColor(
                                R.color.colorPrimary));

                        passengerPlaceTask();

                    } else {
                        headerLayout.setBackgroundColor(Color.RED);

                    }
                }




            } else {
                // result holds either the server's "result" value or Constants.ERROR.
                Constants.connectionfailedDialog(MapScreenActivity.this, result);

            }
        }

    }

    //  upload image
    class uploadPhoto extends
            AsyncTask<String, String, String> {

        String response, result;
        String latitude,longitude;
        float accuracy;
        boolean success = false;
        JSONObject jsonObject;
        String photoText = null, businessid,
                driverid = null;

        public uploadPhoto() {
            photoText = null;
            // The business and driver ids are captured when the task is created, not when it runs.
            businessid = Constants.USER_MODEL.getBusinessId();
            driverid = Constants.USER_MODEL.getDriverId();
        }

        @Override
        protected String doInBackground(String... params) {
            if (gps.canGetLocation()) {
                accuracy = gps.getLocation().getAccuracy();
                latitude = String.valueOf(gps.getLatitude());
                longitude = String.valueOf(gps.getLongitude());
            } else {
                // Without a location fix the start coordinates are sent instead, and accuracy
                // keeps its default of 0.0.
                longitude = String.valueOf(startLongi);
                latitude = String.valueOf(startLati);
            }
            jsonMethod = new JSONMethods();
            try {

                if (imageData != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    imageData.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] byte_arr = stream.toByteArray();
                    photoText = "data:image/png;base64,"
                            + com.valrinia.model.Base64.encodeBytes(byte_arr);

                } else
                    photoText = null;
            } catch (Exception e) {

                // If compression fails, photoText stays null and the upload still goes ahead
                // without an image.
                e.printStackTrace();
            }

            // The upload is sent even with no image, carrying a null photo and possibly an
            // accuracy of 0.0.
            response = jsonMethod.uploadPhoto(photoText, longitude,
                    latitude, String.valueOf(accuracy));

            if (Constants.checkString(response)) {
                try {
                    if (response instanceof String) {

                        jsonObject = new JSONObject(response);
                        result = jsonObject.optString("result");
                        success = result.equalsIgnoreCase("success");
                        if (!success)
                            result = Constants.ERROR;
                    } else {
                        try {
                            jsonObject = new JSONObject();

                            if (jsonObject instanceof JSONObject) {
                                success = false;
                                result = jsonObject.optString("result");

                            }
                        } catch (Exception e) {
                            success = false;
                            result = Constants.ERROR;

                        }
                    }
                } catch (Exception e) {

                    success = false;
                    result = Constants.ERROR;
                }
            } else {
                result = Constants.ERROR;
                success = false;

            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Only failures are reported to the user; a successful upload shows nothing.
            if (!success) {
                Constants.connectionfailedDialog(MapScreenActivity.this, result);
            }


        }
    }


}
