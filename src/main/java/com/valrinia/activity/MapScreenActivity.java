package com.valrinia.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pusher.client.channel.PresenceChannel;
import com.valrinia.R;
import com.valrinia.model.FriendModel;
import com.valrinia.model.GPSTracker;
import com.valrinia.model.MapModel;
import com.valrinia.model.MessageCounterModel;
import com.valrinia.model.PassengerCompassModel;
import com.valrinia.model.TouchableWrapper;
import com.valrinia.model.UserModel;
import com.valrinia.slider.SlidingMenuActiveLayout;
import com.valrinia.tooltip.ToolTipRelativeLayout;
import com.valrinia.tooltip.ToolTipView;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;
import com.valrinia.util.CustomAutoCompleteEditText;
import com.valrinia.util.CustomEditText;
import com.valrinia.util.HomeWatcher;
import com.valrinia.webservice.JSONMethods;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * One instance acts as click, camera, connection-failure, sensor and map-tap listener, so every
 * registration points back here.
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
	public static ArrayList<Marker> markerList;
	public static ArrayList<HashMap<String, String>> shownMarkerList = null;
	static Rect location = new Rect();
	public static Marker userMarker = null;
	/**
	 * Starts true, so the camera is treated as moved by the user until code sets it otherwise.
	 */
	public static boolean MAP_MOVED_MANUALLY = true;
	/**
	 * Created when the class loads, so it is never null, and its contents are shared by all
	 * instances. shownMarkerList above starts null.
	 */
	public static ArrayList<String> channelsToSubscribe = new ArrayList<>();
	public static GPSTracker gps;

	String CountryOfResidence;
	Typeface boldFont, textFont;

	RelativeLayout headerLayout, mainLayout, addressBarLayout, marker_layout, otherLayout;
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
	boolean expanded = false, bookDialogShow = false, sourceValid = false,
			destinationValid = false,sourceChecked=false,destinationChecked=false,validAddress=false;
	double endLati = 0.0, endLongi = 0.0;
	double currtLat = 0.0, currtLong = 0.0, sw_longi = 0.0, ne_lati = 0.0, ne_longi = 0.0, sw_lati = 0.0,
			startLongi = 0.0, startLati = 0.0, p_lati = 0.0, p_longi = 0.0,
			startBookLati = 0.0, startBookLongi = 0.0, endBookLati = 0.0, endBookLongi = 0.0;
	float accuracy = 0.0f;
	String bookingautoconnect = "0";
	String dateString, driveravail;

	TimePicker time_picker;
	List<MessageCounterModel> counterList;
	CountDownTimer countDownTimer;
	/**
	 * Vehicle options are kept as "0"/"1" strings. Only the four-passenger car is on by default.
	 */
	String format="",disabledDriver = "0",bikeRequired = "0",fourPassengerCar = "1",sixPassengerCar = "0",
			sevenPassengerCar = "0",eightPassengerCar = "0",limousineCar = "0";
	int mapRefreshRate = 60;
	boolean mapNotToClear = false, messageServiceRuns=false;

	// Source & Destination address change
	String sourceBeforeText,destinationBeforeText;
	Marker add_place_marker = null;
	HashMap<String, String> pinmap = null;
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


}
