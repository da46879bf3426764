/*
 * Lets the user book a ride, or ask for a quote, between a saved place and another address, and
 * also replace the place's photo or delete the place. The place comes in through
 * Constants.PLACE_FROM_MODEL; onCreate copies its fields, lays out two tabs and starts a GPS
 * lookup that pre-fills the editable addresses with the current position. On the book-to tab the
 * place is the destination and the user edits the pickup; on the book-from tab the place is the
 * pickup and the user edits the destination, and fromClicked tells which tab is active. Typed
 * addresses are geocoded by validateAddressAsytask, whose checked and valid flags gate check_cred,
 * which starts ToBooknowAstask or FromBooknowAstask; these post the booking and open the map or
 * quote screen according to QuoteOnly. Static Constants fields carry state to and from other
 * screens, such as the address picker hand-off that onResume reads back.
 */
package com.valrinia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pusher.client.connection.ConnectionState;
import com.valrinia.R;
import com.valrinia.model.GPSTracker;
import com.valrinia.model.PlaceFromModel;
import com.valrinia.model.UserModel;
import com.valrinia.tooltip.ToolTip;
import com.valrinia.tooltip.ToolTipRelativeLayout;
import com.valrinia.tooltip.ToolTipView;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;
import com.valrinia.util.CountryCodes;
import com.valrinia.util.CustomEditText;
import com.valrinia.util.DisconnectService;
import com.valrinia.util.GPSTrack;
import com.valrinia.util.HomeWatcher;
import com.valrinia.webservice.JSONMethods;
import com.valrinia.webservice.WebServiceParse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Every tappable view registered in initializeViews uses this class's onClick as its click
 * handler, which dispatches on the view id; the anonymous listeners in onCreate handle only touch
 * feedback and focus.
 */
public class PlaceBookActivity extends Activity implements OnClickListener {
	RelativeLayout headerLayout;
	/**
	 * destnAddressBookTo and sourceAddressBookFrom are plain TextViews because they show the
	 * place's own address, the fixed end of each tab; the ends the user may edit are the
	 * CustomEditText fields declared below.
	 */
	TextView screenName, bookTextView, quoteTextView, destnAddressBookTo,
			remove,address1, sourceAddressBookFrom, bookFrom,bookTo;
	EditText nowEditBookTo,nowBookFrom;
	CustomEditText otherReqBookFrom,destnAddressBookFrom,otherReqBookTo,sourceAddressBookTo;
	/**
	 * Padding read from bookTextView in initializeViews and put back on both buttons after each
	 * background swap, since setting a background drawable can replace a view's padding with the
	 * drawable's own; the quote button reuses the book button's values.
	 */
	int topPadding, bottomPadding;
	private Rect rect;
	CircleImageView profileImage;
	Typeface textFont,boldFont;
	/**
	 * Only the latest tooltip countdown is kept here; each tooltip method overwrites it without
	 * cancelling the previous one, so earlier countdowns keep running and still remove their own
	 * tooltip when they end.
	 */
	CountDownTimer timer;
	/**
	 * gps_track is consulted only in getCountryCode, as the first location source. gps serves the
	 * current-position pre-fill, the geocoding of typed addresses inside the booking tasks and the
	 * second location source in getCountryCode; updateOrRemovePlacesTask replaces it with a new
	 * instance.
	 */
	GPSTrack gps_track;
	GPSTracker gps;
	ImageView womanBookFrom,disabledBookFrom,plus_icon,bikeBookTo,fourPassengerCarBookTo,sixPassengerCarBookTo,sevenPassengerCarBookTo,
			eightPassengerCarBookTo,limousineBookTo,disabledBookTo,womanBookTo,
			bikeBookFrom,fourPassengerCarBookFrom,sixPassengerCarBookFrom,sevenPassengerCarBookFrom,eightPassengerCarBookFrom,
			limousineBookFrom,pickSourceAddBookTo,pickDestnAddBookFrom,back,search;
	TimePicker time_picker;
	LinearLayout bookButtonLayout,car_layout_bookfrom,car_Layout_book_to;
	RelativeLayout bookToLayout,bookFromLayout;
	/**
	 * The "MyLoginPrefsFile" preferences hold the "home" flag set by the home watcher, the "menu"
	 * screen choice written on leaving, and the stored user details used to rebuild
	 * Constants.USER_MODEL in onResume.
	 */
	SharedPreferences.Editor loginDetailPref_editor;
	SharedPreferences LoginDetailPref;
	int RESULT_LOAD_IMAGE = 100;
	HomeWatcher mHomeWatcher;
	/**
	 * Path of the picture to show and upload. It is set to a new timestamped file before the
	 * camera starts, or to the file behind the gallery pick once onActivityResult resolves it. It
	 * is then size-checked, decoded and read for EXIF orientation, and deleted after a successful
	 * upload.
	 */
	String imagePath = "";
	/**
	 * Bitmap last decoded by resizeBitmap and then rotated upright; it is shown in profileImage
	 * and compressed for upload by updateOrRemovePlacesTask, which sends no photo while it is
	 * null.
	 */
	Bitmap imageData;
	/**
	 * One dialog field shared by both booking tasks: each creates it in onPreExecute and dismisses
	 * and clears it in onPostExecute.
	 */
	ProgressDialog ringProgressDialog;
	JSONMethods jsonMethod;
	/**
	 * date_time is the text of the active tab's date field, read when a booking task runs and
	 * stored in Constants.bookingDateTime on success. date holds the date part of the picker
	 * preview in "dd MMM yyyy" form.
	 */
	String date_time = "",date = "";
	/**
	 * For each editable address, the checked flag means a lookup result, GPS pre-fill or picked
	 * address is recorded for the current text, and the valid flag means that result was a
	 * success. The source pair belongs to the book-to tab's pickup field and the destination pair
	 * to the book-from tab's destination field; check_cred books only when both flags of the
	 * active tab are true.
	 */
	boolean sourceValid = false, destinationValid = false, sourceChecked = false, destinationChecked = false;
	/**
	 * False while the book-to tab is shown and true while the book-from tab is shown; it starts
	 * false to match the tab selected in onCreate, and it decides which field check_cred and the
	 * quote button act on.
	 */
	boolean fromClicked = false;
	/**
	 * Toggle states, 0 or 1, flipped by the driver-preference icons; each flip also writes "0" or
	 * "1" into the matching string flag that is sent with the booking.
	 */
	int femaleSelectBookTo = 0,disabledSelectBookTo=0,femaleSelectBookFrom = 0,disabledSelectBookFrom=0;
	/**
	 * 0 for a booking and 1 for a quote. The book and quote buttons set it before calling
	 * check_cred; it is passed to placeBookNow and chooses which screen opens after success.
	 */
	int QuoteOnly = 0;
	String currentLocation = "";
	Double currentLati = 0.0,currentLongi = 0.0;
	/**
	 * Target width and height for decoding a gallery image, 30% of the screen width: a
	 * 1080-pixel-wide screen gives 324.
	 */
	int imageHeight;
	String whole_addres;
	/**
	 * Coordinates of the book-to pickup. They come from the GPS pre-fill, a successful lookup or
	 * the address picker, and a zero in either one makes ToBooknowAstask geocode the typed text
	 * first.
	 */
	double startLati=0.0,startLongi=0.0;
	/**
	 * "1" or "0" strings as sent to placeBookNow, kept in step with the integer toggles above.
	 */
	String femaleDriverBookTo="0",disabledDriverBookTo="0",femaleDriverBookFrom="0",disabledDriverBookFrom="0";
	/**
	 * Vehicle choice per tab as "1"/"0" strings. Each tab starts with only the four-passenger car
	 * set, and every vehicle case in onClick writes all six flags of its tab, so exactly one flag
	 * per tab is "1" at any time.
	 */
	String bikeRequiredBookTo = "0",fourPassengerCarRequiredBookTo="1",sixPassengerCarRequiredBookTo="0",sevenPassengerCarRequiredBookTo="0",
			eightPassengerCarRequiredBookTo="0",limousineRequiredBookTo="0",
			bikeRequiredBookFrom = "0",fourPassengerCarRequiredBookFrom="1",sixPassengerCarRequiredBookFrom="0",sevenPassengerCarRequiredBookFrom="0",
			eightPassengerCarRequiredBookFrom="0",limousineRequiredBookFrom="0";
	/**
	 * Coordinates of the book-from destination, filled the same way as the pickup coordinates, and
	 * geocoded when zero by FromBooknowAstask.
	 */
	double endLati = 0.0,endLongi = 0.0;
	/**
	 * checkBookExp carries the outcome of the last booking task's background work to its
	 * onPostExecute. checkError is set when GPS reports that no location can be obtained, and
	 * makes the pre-fill show the settings alert instead of filling fields.
	 */
	boolean checkBookExp = false,checkError = false;
	/**
	 * Text and valid flag of an address field as they were when it gained focus, so that losing
	 * focus with unchanged text can restore the flag without a new lookup.
	 */
	String sourceBeforeText, destinationBeforeText;
	boolean sourceBeforeValid, destinationBeforeValid;

	/**
	 * Each view is non-null only while its tooltip shows; a tap on a vehicle whose tooltip is
	 * showing removes it, and the countdown removes it otherwise. Both tabs share these fields.
	 */
	private ToolTipView bikeToolTipView,fourPassengerToolTipView,sixPassengerToolTipView,
			sevenPassengerToolTipView,eightPassengerToolTipView,limousineToolTipView;
	private ToolTipRelativeLayout mToolTipFrameLayout;
	/**
	 * Written by showTime as a side effect, holding "AM" or "PM" for the last time it formatted.
	 */
	private String format = "";

	String isAdvert,distance;
	/**
	 * Value of the "FromWhere" extra; when it is a non-empty string, leaving by back or after
	 * deletion stores the map as the "menu" choice.
	 */
	private String from_which_class="";

	/**
	 * Copies of the place's fields, taken from Constants.PLACE_FROM_MODEL in onCreate.
	 */
	String pointOfInterestId,persionIdPlace,driverIdPlace,businessIdPlace,pointOfInterest,pointOfInterestImage,
			pointOfInterestAddress,longitudePlace,latitudePlace;
	/**
	 * The place's coordinates parsed in onCreate; they are the fixed destination on the book-to
	 * tab and the fixed pickup on the book-from tab.
	 */
	double place_lati = 0, place_longi = 0;
	/**
	 * "1" when the GPS fix used by the pre-fill had an accuracy radius over 10 meters, else "0";
	 * it is sent with every booking.
	 */
	String bookingautoconnect = "0";
	/**
	 * Filled by the first booking attempt that finds it empty, via getCountryCode, and reused by
	 * later attempts while this activity lives.
	 */
	String CountryOfResidence;
	/**
	 * Initial day, zero-based month and year for the date picker, plus the hour and minute shown
	 * in the picker preview.
	 */
	int dateSelected,monthSelected,yearSelected,hour,minute;
	/**
	 * Current date and time text computed in the pre-fill's background work and copied into both
	 * date fields.
	 */
	String dateTime;

	// Performs when Taxi is called at current screen
	private BroadcastReceiver cabToastReceiver = new BroadcastReceiver()
	{
		// Registered for "cabCall" broadcasts in onResume and unregistered in onPause, so it acts
		// only while this screen is in front. The header colour also records the connectivity
		// found at receipt.
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (Constants.isConnected(context))
			{
				headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
				// The toast names the value of the broadcast's "name" extra; offline, the dialog
				// shows instead of the toast.
				Constants.customToast(PlaceBookActivity.this,"We are calling "+intent.getStringExtra("name")+" now.").show();
			}else{
				headerLayout.setBackgroundColor(Color.RED);
				Constants.connectionfailedDialog(context, getResources().getString(R.string.internet_failed));
			}
		}
	};

	// Performs when Taxi is tried again at current screen
	private BroadcastReceiver cabTryAgainReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (Constants.isConnected(context))
			{
				headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
				// Forwards the "person" and "booking" extras unchanged to CabTryingActivity;
				// nothing is forwarded while offline.
				Intent passIntent = new Intent(getApplicationContext(), CabTryingActivity.class);
				passIntent.putExtra("person", intent.getStringExtra("person"));
				passIntent.putExtra("booking", intent.getStringExtra("booking"));
				startActivity(passIntent);
			}else{
				headerLayout.setBackgroundColor(Color.RED);
				Constants.connectionfailedDialog(context, getResources().getString(R.string.internet_failed));
			}
		}
	};

	//Function to check Network connectivity
	private BroadcastReceiver mInternetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without a "status" extra reads as false and turns the header red.
			boolean isConnected = intent.getBooleanExtra("status", false);
			if(isConnected){
				headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
			}else{
				headerLayout.setBackgroundColor(Color.RED);
			}
		}
	};
	
	//Function to get actual image path from URI
	public static String getRealPathFromURI(Context context, Uri contentUri)
	{
	   Cursor cursor = null;
	   try
	   {
		   contentUri = handleImageUri(contentUri);
	      String[] proj = { MediaStore.Images.Media.DATA };
	      cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
	      int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	      cursor.moveToFirst();
	      return cursor.getString(column_index);
	   } catch (Exception e) {
		   return null;
	   } finally
	   {
	     if (cursor != null)
	     {
	        cursor.close();
	     }
	   }
	}
	
	//Function to extract the media content URI from the given URI path
	public static Uri handleImageUri(Uri uri)
	{
	   Pattern pattern = Pattern.compile("(content://media/.*\\d)");
	   if(uri.getPath().contains("content"))
	   {
		   Matcher matcher = pattern.matcher(uri.getPath());
	      if (matcher.find())
	       uri = Uri.parse(matcher.group(1));
	      else
	       throw new IllegalArgumentException("Cannot handle this URI");
	   }
	   return uri;
	}

	//Function to add tooltip view to show labels to users of vehicles
	private void addBikeToolTipView(){
		ToolTip toolTip = new ToolTip()
				.withText("Courier/Bike")
				.withColor(getResources().getColor(R.color.colorPrimary));
		// The tooltip is shown once. It is always anchored on the book-to icon, even for a tap on
		// the book-from tab, because both tabs share the tooltip fields.
		bikeToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, findViewById(R.id.bike_icon));
		timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
			public void onTick(long millisUntilFinished) {
			}
			public void onFinish() {
				// The field may already be null because a second tap removed the tooltip before
				// the countdown ended; the check keeps the view from being removed twice.
				if(bikeToolTipView!=null){
					bikeToolTipView.remove();
					bikeToolTipView = null;
				}
			}
		}.start();
	}

	//Function to add tooltip view to show labels to users of vehicles
	private void addLimousineToolTipView(){
		ToolTip toolTip = new ToolTip()
				.withText("Limousine")
				.withColor(getResources().getColor(R.color.colorPrimary));
		limousineToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, findViewById(R.id.limousine_icon));
		timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
			public void onTick(long millisUntilFinished) {
			}
			public void onFinish() {
				if(limousineToolTipView!=null){
					limousineToolTipView.remove();
					limousineToolTipView = null;
				}
			}
		}.start();
	}

	//Function to add tooltip view to show labels to users of vehicles
	private void addFourPassengerToolTipView(){
		ToolTip toolTip = new ToolTip()
				.withText("Up to 4 passengers")
				.withColor(getResources().getColor(R.color.colorPrimary));
		fourPassengerToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, findViewById(R.id.four_passenger_car_icon));
		timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
			public void onTick(long millisUntilFinished) {
			}
			public void onFinish() {
				if(fourPassengerToolTipView!=null){
					fourPassengerToolTipView.remove();
					fourPassengerToolTipView = null;
				}
			}
		}.start();
	}

	//Function to add tooltip view to show labels to users of vehicles
	private void addSevenPassengerToolTipView(){
		ToolTip toolTip = new ToolTip()
				.withText("Up to 7 passengers")
				.withColor(getResources().getColor(R.color.colorPrimary));
		sevenPassengerToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, findViewById(R.id.seven_passenger_car_icon));
		timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
			public void onTick(long millisUntilFinished) {
			}
			public void onFinish() {
				if(sevenPassengerToolTipView!=null){
					sevenPassengerToolTipView.remove();
					sevenPassengerToolTipView = null;
				}
			}
		}.start();
	}

	//Function to add tooltip view to show labels to users of vehicles
	private void addSixPassengerToolTipView(){
		ToolTip toolTip = new ToolTip()
				.withText("Up to 6 passengers")
				.withColor(getResources().getColor(R.color.colorPrimary));
		sixPassengerToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, findViewById(R.id.six_passenger_car_icon));
		timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
			public void onTick(long millisUntilFinished) {
			}
			public void onFinish() {
				if(sixPassengerToolTipView!=null){
					sixPassengerToolTipView.remove();
					sixPassengerToolTipView = null;
				}
			}
		}.start();
	}

	//Function to add tooltip view to show labels to users of vehicles
	private void addEightPassengerToolTipView(){
		ToolTip toolTip = new ToolTip()
				.withText("8 or more passengers")
				.withColor(getResources().getColor(R.color.colorPrimary));
		eightPassengerToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, findViewById(R.id.eight_passenger_car_icon));
		timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
			public void onTick(long millisUntilFinished) {
			}
			public void onFinish() {
				if(eightPassengerToolTipView!=null){
					eightPassengerToolTipView.remove();
					eightPassengerToolTipView = null;
				}
			}
		}.start();
	}

	/**
	 * Reads the place and sets up the screen. The place fields and the views must be ready before
	 * prefilledvalues, and the GPS pre-fill starts last because its result writes into those
	 * views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_book_activity);
		
		// The "home" flag is cleared on creation so that onResume does not treat the screen as
		// returning from the home button; the watcher below sets it again when home is pressed or
		// long-pressed.
		LoginDetailPref = getSharedPreferences("MyLoginPrefsFile", Context.MODE_PRIVATE);
		loginDetailPref_editor = LoginDetailPref.edit();
		loginDetailPref_editor.putBoolean("home", false);
		loginDetailPref_editor.apply();
		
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

		gps_track = new GPSTrack(this);
		gps = new GPSTracker(this);
		textFont = Typeface.createFromAsset(getAssets(), "Lato-Regular_0.ttf");
		boldFont = Typeface.createFromAsset(getAssets(), "Lato-Bold.ttf");

		// Null when the extra is absent.
		from_which_class = getIntent().getStringExtra("FromWhere");

		// Constants.PLACE_FROM_MODEL must be set by the screen that opens this one; a null model
		// throws a NullPointerException here and onCreate fails.
		pointOfInterestId = Constants.PLACE_FROM_MODEL.getEntityPointOfInterestId();
		persionIdPlace = Constants.PLACE_FROM_MODEL.getPersonId();
		driverIdPlace = Constants.PLACE_FROM_MODEL.getDriverId();
		businessIdPlace = Constants.PLACE_FROM_MODEL.getBusinessId();
		pointOfInterest = Constants.PLACE_FROM_MODEL.getPointOfInterest();
		pointOfInterestImage = Constants.PLACE_FROM_MODEL.getPointOfInterestImage();
		pointOfInterestAddress = Constants.PLACE_FROM_MODEL.getPointOfInterestAddress();
		longitudePlace = Constants.PLACE_FROM_MODEL.getLongitude();
		latitudePlace = Constants.PLACE_FROM_MODEL.getLatitude();
		isAdvert = Constants.PLACE_FROM_MODEL.getIsAdvert();
		distance = Constants.PLACE_FROM_MODEL.getDistance();

		// Double.parseDouble throws on text that is not a number and on null, so the model's
		// coordinates must be numeric strings such as "51.5".
		place_lati = Double.parseDouble(latitudePlace);
		place_longi = Double.parseDouble(longitudePlace);

		// initializeViews must come first, since each later call uses the view fields it assigns.
		initializeViews();
		calculateDimension();
		prefilledvalues();
		pre_filledDetails();

		// The book-to tab is selected at start, matching fromClicked being false; the book-from
		// layout keeps the visibility set in the layout file.
		bookTo.setBackgroundResource(R.drawable.tabs_activebg);
		bookFrom.setBackgroundResource(R.drawable.tabs_deactivebg);
		bookToLayout.setVisibility(View.VISIBLE);

		// Touch feedback only: a 75-alpha black filter darkens the icon on press and is cleared on
		// release. Returning false leaves the event unconsumed so the click still reaches onClick;
		// the listeners below repeat this for the other icons.
		plus_icon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					plus_icon.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

				}if(event.getAction() == MotionEvent.ACTION_UP){
					plus_icon.setColorFilter(Color.argb(0, 0, 0, 0));
				}
				return false;
			}
		});

		pickSourceAddBookTo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					pickSourceAddBookTo.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

				}if(event.getAction() == MotionEvent.ACTION_UP){
					pickSourceAddBookTo.setColorFilter(Color.argb(0, 0, 0, 0));
				}
				return false;
			}
		});

		disabledBookTo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					disabledBookTo.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

				}if(event.getAction() == MotionEvent.ACTION_UP){
					disabledBookTo.setColorFilter(Color.argb(0, 0, 0, 0));
				}
				return false;
			}
		});

		womanBookTo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					womanBookTo.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

				}if(event.getAction() == MotionEvent.ACTION_UP){
					womanBookTo.setColorFilter(Color.argb(0, 0, 0, 0));
				}
				return false;
			}
		});

		disabledBookFrom.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					disabledBookFrom.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

				}if(event.getAction() == MotionEvent.ACTION_UP){
					disabledBookFrom.setColorFilter(Color.argb(0, 0, 0, 0));
				}
				return false;
			}
		});

		womanBookFrom.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					womanBookFrom.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

				}if(event.getAction() == MotionEvent.ACTION_UP){
					womanBookFrom.setColorFilter(Color.argb(0, 0, 0, 0));
				}
				return false;
			}
		});

		pickDestnAddBookFrom.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					pickDestnAddBookFrom.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

				}if(event.getAction() == MotionEvent.ACTION_UP){
					pickDestnAddBookFrom.setColorFilter(Color.argb(0, 0, 0, 0));
				}
				return false;
			}
		});

		back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					back.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

				}if(event.getAction() == MotionEvent.ACTION_UP){
					back.setColorFilter(Color.argb(0, 0, 0, 0));
				}
				return false;
			}
		});

		search.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					search.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

				}if(event.getAction() == MotionEvent.ACTION_UP){
					search.setColorFilter(Color.argb(0, 0, 0, 0));
				}
				return false;
			}
		});

		// Pressed look for the book button: grey text and the clicked background on press, white
		// text and the normal background on release. The padding is set again after each swap, and
		// returning false lets the click reach onClick.
		bookTextView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					bookTextView.setTextColor(Color.parseColor("#ffffff"));
					v.setBackgroundResource(R.drawable.orange_button_background);
					bookTextView.setPadding(0, topPadding, 0, bottomPadding);

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bookTextView.setTextColor(Color.parseColor("#b4b4b4"));
					v.setBackgroundResource(R.drawable.orange_button_background_clicked);
					bookTextView.setPadding(0, topPadding, 0, bottomPadding);
				}
				return false;
			}
		});
		// Same pressed look for the quote button, using the padding taken from the book button.
		quoteTextView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					quoteTextView.setTextColor(Color.parseColor("#ffffff"));
					v.setBackgroundResource(R.drawable.orange_button_background);
					quoteTextView.setPadding(0, topPadding, 0, bottomPadding);

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {

					quoteTextView.setTextColor(Color.parseColor("#b4b4b4"));
					v.setBackgroundResource(R.drawable.orange_button_background_clicked);
					quoteTextView.setPadding(0, topPadding, 0, bottomPadding);
				}
				return false;
			}
		});

		// On focus gain, the current text and valid flag are remembered and both flags are cleared.
		// On focus loss, a lookup runs only if the text changed. Leaving with the same text restores
		// the valid flag it had, without a request.
		sourceAddressBookTo.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String sourceText = sourceAddressBookTo.getText().toString().trim();
					// Text that Constants.checkString rejects skips the lookup; if it still has
					// characters, the field turns red and is marked invalid.
					if (Constants.checkString(sourceText)) {
						// Focus gain cleared the valid flag, so it is true here only if a lookup
						// finished or a picked address arrived while the field had focus; no new
						// request is made then.
						if (sourceValid) {
							System.out.println("already checked");
						} else if(sourceBeforeText.equalsIgnoreCase(sourceText)){
							sourceChecked = sourceBeforeValid;
							sourceValid = sourceBeforeValid;
						}else {
							if (Constants.isConnected(PlaceBookActivity.this)) {
								headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
								validateAddressAsytask atask = new validateAddressAsytask(Constants.VALIDATE_SOURCE);
								atask.execute();
							} else {
								headerLayout.setBackgroundColor(Color.RED);
								Constants.connectionfailedDialog(PlaceBookActivity.this, getResources().getString(R.string.internet_failed));
							}
						}
					} else {
						if (sourceText.length() > 0) {
							sourceAddressBookTo.setBackgroundResource(R.drawable.placeholder_etext_red);
							sourceValid = false;
						}
					}
				}else{
					sourceBeforeText = sourceAddressBookTo.getText().toString().trim();
					sourceBeforeValid = sourceValid;
					sourceAddressBookTo.setBackgroundResource(R.drawable.placeholder_etext);
					sourceValid = false;
					sourceChecked = false;
				}
			}
		});


		// Book-from destination field, using the same remember-and-restore scheme as the source
		// field above; the text is lowercased before the checks, which affects only the
		// comparisons, since the lookup reads the field again.
		destnAddressBookFrom.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String destinationText = destnAddressBookFrom.getText().toString().toLowerCase().trim();
					if (Constants.checkString(destinationText)) {
						if (destinationValid) {
							System.out.println("already checked");
						} else if(destinationBeforeText.equalsIgnoreCase(destinationText)){
							destinationChecked = destinationBeforeValid;
							destinationValid = destinationBeforeValid;
						}else {
							if (Constants.isConnected(PlaceBookActivity.this)) {
								headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
								validateAddressAsytask atask = new validateAddressAsytask(Constants.VALIDATE_DESTINATION);
								atask.execute();
							} else {
								headerLayout.setBackgroundColor(Color.RED);
								Constants.connectionfailedDialog(PlaceBookActivity.this, getResources().getString(R.string.internet_failed));

							}
						}
					} else {
						if (destinationText.length() > 0) {
							destnAddressBookFrom.setBackgroundResource(R.drawable.placeholder_etext_red);
							destinationValid = false;
						}
					}
				}else{
					destinationBeforeText = destnAddressBookFrom.getText().toString().trim();
					destinationBeforeValid = destinationValid;
					destnAddressBookFrom.setBackgroundResource(R.drawable.placeholder_etext);
					destinationValid = false;
					destinationChecked = false;
				}
			}
		});
	}

	/**
	 * Looks up every view, sets the fonts, hides the search icon and routes each tappable view's
	 * clicks to this activity's onClick.
	 */
	private void initializeViews() {

		mToolTipFrameLayout = (ToolTipRelativeLayout) findViewById(R.id.place_tooltipframelayout);

		headerLayout = (RelativeLayout)findViewById(R.id.placeFrom_header);

		plus_icon = (ImageView)findViewById(R.id.plus_icon);
		back = (ImageView)findViewById(R.id.back_new);

		disabledBookFrom = (ImageView)findViewById(R.id.disabled_imgvw_bookfrom);
		womanBookFrom = (ImageView)findViewById(R.id.woman_imgvw_bookfrom);

		search = (ImageView)findViewById(R.id.search_new);

		bikeBookFrom = (ImageView)findViewById(R.id.place_bike_imgvw_bookfrom);
		fourPassengerCarBookFrom = (ImageView)findViewById(R.id.place_four_passenger_car_imgvw_bookfrom);
		sixPassengerCarBookFrom = (ImageView)findViewById(R.id.place_six_passenger_car_imgvw_bookfrom);
		sevenPassengerCarBookFrom = (ImageView)findViewById(R.id.place_seven_passenger_car_imgvw_bookfrom);
		eightPassengerCarBookFrom = (ImageView)findViewById(R.id.place_eight_passenger_car_imgvw_bookfrom);
		limousineBookFrom = (ImageView)findViewById(R.id.place_limousine_imgvw_bookfrom);

		bookTextView = (TextView) findViewById(R.id.place_from_book);
		// Taken before any background change, so the touch listeners can restore the layout's
		// original padding.
		topPadding = bookTextView.getPaddingTop();
		bottomPadding = bookTextView.getPaddingBottom();

		quoteTextView = (TextView) findViewById(R.id.place_from_quote);
		bookButtonLayout = (LinearLayout)findViewById(R.id.place_book_quote_button_layout);


		pickDestnAddBookFrom = (ImageView)findViewById(R.id.destnAddressPick_imgvwBookFrom);

		profileImage = (CircleImageView) findViewById(R.id.image);

		screenName = (TextView) findViewById(R.id.screen_name_new);
		remove = (TextView) findViewById(R.id.cabRemove);
		address1 = (TextView) findViewById(R.id.cabContactAddress);
		bookTo = (TextView) findViewById(R.id.place_from_book_to_text);
		bookFrom = (TextView) findViewById(R.id.place_from_book_from_text);
		nowBookFrom = (EditText) findViewById(R.id.now_bookfrom);
		otherReqBookFrom = (CustomEditText) findViewById(R.id.otherReq_etext_bookfrom);
		destnAddressBookFrom = (CustomEditText) findViewById(R.id.destnAddress_etextBookFrom);
		sourceAddressBookFrom = (TextView) findViewById(R.id.sourceAddress_etext_bookfrom);
		car_layout_bookfrom = (LinearLayout)findViewById(R.id.place_car_layout_bookfrom);
		bookToLayout = (RelativeLayout)findViewById(R.id.place_book_to_layout);
		bookFromLayout = (RelativeLayout)findViewById(R.id.place_book_from_layout);
		disabledBookTo = (ImageView)findViewById(R.id.disabled_imgvw_bookto);
		womanBookTo = (ImageView)findViewById(R.id.woman_imgvw_bookto);

		bikeBookTo = (ImageView)findViewById(R.id.bike_icon);
		fourPassengerCarBookTo = (ImageView)findViewById(R.id.four_passenger_car_icon);
		sixPassengerCarBookTo = (ImageView)findViewById(R.id.six_passenger_car_icon);
		sevenPassengerCarBookTo = (ImageView)findViewById(R.id.seven_passenger_car_icon);
		eightPassengerCarBookTo = (ImageView)findViewById(R.id.eight_passenger_car_icon);
		limousineBookTo = (ImageView)findViewById(R.id.limousine_icon);

		pickSourceAddBookTo = (ImageView)findViewById(R.id.sourceAddressPick_imgvw_bookto);
		nowEditBookTo = (EditText) findViewById(R.id.Now_bookto);
		otherReqBookTo = (CustomEditText) findViewById(R.id.otherReq_etext_bookto);
		sourceAddressBookTo = (CustomEditText) findViewById(R.id.sourceAddress_etext_bookto);
		destnAddressBookTo = (TextView) findViewById(R.id.destination_etext_bookto);
		car_Layout_book_to = (LinearLayout)findViewById(R.id.place_car_layout_bookto);

		screenName.setText("Place");
		screenName.setTypeface(textFont);
		remove.setTypeface(textFont);
		address1.setTypeface(textFont);
		bookTo.setTypeface(textFont);
		bookFrom.setTypeface(textFont);
		nowBookFrom.setTypeface(textFont);
		otherReqBookFrom.setTypeface(textFont);
		destnAddressBookFrom.setTypeface(textFont);
		sourceAddressBookFrom.setTypeface(textFont);
		nowEditBookTo.setTypeface(textFont);
		otherReqBookTo.setTypeface(textFont);
		sourceAddressBookTo.setTypeface(textFont);
		destnAddressBookTo.setTypeface(textFont);
		bookTextView.setTypeface(boldFont);
		quoteTextView.setTypeface(boldFont);

		back.setImageResource(R.drawable.ic_back);
		// The search icon is only hidden; it keeps its touch listener but has no click listener.
		search.setVisibility(View.INVISIBLE);

		nowBookFrom.setOnClickListener(this);
		nowEditBookTo.setOnClickListener(this);
		pickDestnAddBookFrom.setOnClickListener(this);
		pickSourceAddBookTo.setOnClickListener(this);
		bikeBookFrom.setOnClickListener(this);
		fourPassengerCarBookFrom.setOnClickListener(this);
		sixPassengerCarBookFrom.setOnClickListener(this);
		sevenPassengerCarBookFrom.setOnClickListener(this);
		eightPassengerCarBookFrom.setOnClickListener(this);
		limousineBookFrom.setOnClickListener(this);
		disabledBookFrom.setOnClickListener(this);
		womanBookFrom.setOnClickListener(this);
		bookTextView.setOnClickListener(this);
		quoteTextView.setOnClickListener(this);

		remove.setOnClickListener(this);
		plus_icon.setOnClickListener(this);
		back.setOnClickListener(this);
		bookFrom.setOnClickListener(this);
		bookTo.setOnClickListener(this);
		bikeBookTo.setOnClickListener(this);
		fourPassengerCarBookTo.setOnClickListener(this);
		sixPassengerCarBookTo.setOnClickListener(this);
		sevenPassengerCarBookTo.setOnClickListener(this);
		eightPassengerCarBookTo.setOnClickListener(this);
		limousineBookTo.setOnClickListener(this);
		disabledBookTo.setOnClickListener(this);
		womanBookTo.setOnClickListener(this);
	}

	private void prefilledvalues() {

		// The place image is Base64 text; decodeByteArray returns null for bytes that are not an
		// image, and the default picture then stays.
		if(Constants.checkString(pointOfInterestImage)) {
			byte[] decodedString = Base64.decode(pointOfInterestImage, Base64.DEFAULT);
			Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

			if (decodedByte != null) {
				profileImage.setImageBitmap(decodedByte);
				profileImage.setBorderColor(Color.parseColor("#ffffff"));
				profileImage.setBorderWidth(10);
			}
		}

		// The place address fills the header and the fixed end of both tabs; the editable ends are
		// left for the GPS pre-fill.
		if(Constants.checkString(pointOfInterestAddress)){
			address1.setText(pointOfInterestAddress);
			destnAddressBookTo.setText(pointOfInterestAddress);
			sourceAddressBookFrom.setText(pointOfInterestAddress);
		}
		if(Constants.checkString(pointOfInterest)){
			screenName.setText(pointOfInterest);
		}
	}
	
	/**
	 * Decides the next step for the active tab's address, one step per call: an empty field turns
	 * red, an unchecked one starts a lookup, a checked but invalid one turns red, and only a
	 * checked and valid one starts the booking task. A lookup does not book by itself, so after a
	 * focused field is edited the first tap runs the lookup and a second tap books.
	 */
	private void check_cred()
	{
		if(!fromClicked){
			String sourceAdd = sourceAddressBookTo.getText().toString().trim();
			if (!Constants.checkString(sourceAdd)) {
				sourceAddressBookTo.setBackgroundResource(R.drawable.placeholder_etext_red);
				sourceValid = false;
			}else if(!sourceChecked){
				if (Constants.checkString(sourceAdd)){
					if(Constants.isConnected(PlaceBookActivity.this)){
						headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
						validateAddressAsytask atask = new validateAddressAsytask(Constants.VALIDATE_SOURCE);
						atask.execute();
					}else{
						headerLayout.setBackgroundColor(Color.RED);
						Constants.connectionfailedDialog(PlaceBookActivity.this, getResources().getString(R.string.internet_failed));
					}
				}else{
					if(sourceAdd.length()>0){
						sourceAddressBookTo.setBackgroundResource(R.drawable.placeholder_etext_red);
						sourceValid = false;
						sourceAddressBookTo.setText("");
					}
				}
			}else if(!sourceValid){
				sourceAddressBookTo.setBackgroundResource(R.drawable.placeholder_etext_red);
			}else{

				// Offline, the header turns red and a dialog shows instead of booking.
				if(Constants.isConnected(PlaceBookActivity.this)){
					headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
					// The task is kept in the btask field.
					btask = new ToBooknowAstask();
					btask.execute();
				}else{
					headerLayout.setBackgroundColor(Color.RED);
					Constants.connectionfailedDialog(PlaceBookActivity.this, getResources().getString(R.string.internet_failed));
				}
			}
		}else{
			// The book-from branch repeats the same steps for the destination field and ends in
			// FromBooknowAstask.
			String destnAdd = destnAddressBookFrom.getText().toString().trim();
			if(!Constants.checkString(destnAdd)){
				destnAddressBookFrom.setBackgroundResource(R.drawable.placeholder_etext_red);
				destinationValid = false;
			}else if(!destinationChecked){
				if (Constants.checkString(destnAdd)){
					if(Constants.isConnected(PlaceBookActivity.this)){
						headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
						validateAddressAsytask atask = new validateAddressAsytask(Constants.VALIDATE_DESTINATION);
						atask.execute();
					}else{
						headerLayout.setBackgroundColor(Color.RED);
						Constants.connectionfailedDialog(PlaceBookActivity.this, getResources().getString(R.string.internet_failed));
					}
				}else{
					if(destnAdd.length()>0){
						destnAddressBookFrom.setBackgroundResource(R.drawable.placeholder_etext_red);
						destinationValid = false;
						destnAddressBookFrom.setText("");
					}
				}
			}else if(!destinationValid){
				destnAddressBookFrom.setBackgroundResource(R.drawable.placeholder_etext_red);
			}else{

				if(Constants.isConnected(PlaceBookActivity.this)){
					headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
					FromBooknowAstask btask1 = new FromBooknowAstask();
					btask1.execute();
				}else{
					headerLayout.setBackgroundColor(Color.RED);
					Constants.connectionfailedDialog(PlaceBookActivity.this, getResources().getString(R.string.internet_failed));
				}
			}
		}
		
	}
	
	/**
	 * Runs on every return to the screen. It restarts the app flow after the home button or a lost
	 * connection; otherwise it rebuilds the user model if needed and applies a pending address
	 * pick. In every case it registers the broadcast receivers.
	 */
	@Override
	public void onResume(){
		super.onResume();
		mHomeWatcher.startWatch();

		// If home button is pressed
		if (LoginDetailPref.getBoolean("home", false)) {
			Intent passIntent = new Intent(PlaceBookActivity.this, PusherInitializationActivity.class);
			passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(passIntent);
			finish();
			overridePendingTransition(R.anim.left, R.anim.right);
		}else{

			// The session counts as live only when Constants.phone is set and the Pusher
			// connection exists and is neither disconnecting nor disconnected.
			if(Constants.phone != null && Constants.MAP_PUSHER!=null && Constants.MAP_PUSHER.getConnection()!=null &&
					Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTING &&
					Constants.MAP_PUSHER.getConnection().getState()!=ConnectionState.DISCONNECTED) {

				// When the static user model is null it is rebuilt from the saved preferences,
				// with "0" as the default for the numeric ids and "" for the rest.
				if(Constants.USER_MODEL == null){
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

				Constants.OTHER_CLASS = true;
				// Address picker hand-off: onClick sets SOURCE_ACTIVITY to 1 for the book-to
				// pickup or 2 for the book-from destination before opening the picker, which
				// leaves its result in ADD_PICK_LATI, ADD_PICK_LONGI and PICKED_ADDRESS. A picked
				// address counts as checked and valid without a lookup, and the tag is reset to 0
				// so a later resume does not apply it again.
				if (Constants.SOURCE_ACTIVITY == 1 || Constants.SOURCE_ACTIVITY == 2) {
					if (Constants.SOURCE_ACTIVITY == 1) {
						startLati = Constants.ADD_PICK_LATI;
						startLongi = Constants.ADD_PICK_LONGI;
						whole_addres = Constants.PICKED_ADDRESS;
						sourceAddressBookTo.setText(whole_addres);
						sourceChecked = true;
						sourceValid = true;
					} else if (Constants.SOURCE_ACTIVITY == 2) {
						endLati = Constants.ADD_PICK_LATI;
						endLongi = Constants.ADD_PICK_LONGI;
						whole_addres = Constants.PICKED_ADDRESS;
						destnAddressBookFrom.setText(whole_addres);
						destinationChecked = true;
						destinationValid = true;
					}
					Constants.SOURCE_ACTIVITY = 0;
				}
			}else {
				// With no live connection, DisconnectService is started and, one second later,
				// PusherInitializationActivity opens in a fresh task and this screen finishes.
				Intent disconnect = new Intent(PlaceBookActivity.this, DisconnectService.class);
				startService(disconnect);

				runOnUiThread(new Runnable()
				{
					public void run()
					{
						Handler handler = new Handler();
						handler.postDelayed(new Runnable()
						{
							public void run()
							{
								Intent passIntent = new Intent(PlaceBookActivity.this, PusherInitializationActivity.class);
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

			}
		}

		// Registered on each resume and unregistered in onPause, so the three receivers fire only
		// while the screen is in front and each register is matched by one unregister.
		LocalBroadcastManager.getInstance(this).registerReceiver(mInternetReceiver, new IntentFilter("internet"));
		LocalBroadcastManager.getInstance(this).registerReceiver(cabToastReceiver, new IntentFilter("cabCall"));
		LocalBroadcastManager.getInstance(this).registerReceiver(cabTryAgainReceiver, new IntentFilter("cabTryAgain"));
	}

	/**
	 * Mirrors onResume: stops home watching, so a home press on another screen does not set the
	 * flag here, and unregisters the three receivers.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mHomeWatcher.stopWatch();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(cabToastReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(cabTryAgainReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mInternetReceiver);
	}

	// Function to calculate dimensions for particular device used
	public void calculateDimension()
	{
		int imgLeftMargin,imgTopMargin, favImgTopMargin, favImgLeftMargin, removeTopMargin, carLLeftMargnBook, carLTopMargnBook;
		float calimgTopMargin,calimgLeftMargin;

		Display display = Constants.getDeviceDimension(this);

		headerLayout.getLayoutParams().height = (int) (display.getHeight() * 0.08);

		// User image
		calimgTopMargin = (float)(display.getHeight()*0.035);
		calimgLeftMargin = (float)(display.getWidth()*0.1);
		LayoutParams relative_userimg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relative_userimg.setMargins((int) calimgLeftMargin, (int)calimgTopMargin, 0, 0);
		profileImage.setLayoutParams(relative_userimg);
		
		imageHeight = (int)(display.getWidth()*0.3);
		// getLayoutParams returns the parameters set just above, so changing their width and
		// height sizes the photo; imageHeight is kept for decoding gallery images.
		RelativeLayout.LayoutParams profile_params = (RelativeLayout.LayoutParams) profileImage.getLayoutParams();

		profile_params.width = (int) (display.getWidth() * 0.34);
		profile_params.height = (int) (display.getWidth() * 0.34);

		favImgTopMargin = (int)(display.getHeight()*0.05);
		// The plus icon's left margin is taken from the display height, not the width: 22% of 1920
		// gives 422 pixels.
		favImgLeftMargin= (int)(display.getHeight()*0.22);
		
		// Calculate Favourite image
		LayoutParams relative_favimg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relative_favimg.setMargins(favImgLeftMargin, favImgTopMargin, 0, 0);
		plus_icon.setLayoutParams(relative_favimg);

		removeTopMargin= (int)(display.getHeight()*0.05);

		// Calculate Remove button for Favourites
		LayoutParams removeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		removeParams.setMargins(0, removeTopMargin-1, 0, 0);
		remove.setGravity(Gravity.CENTER);
		removeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		remove.setLayoutParams(removeParams);

		imgLeftMargin = (int)(display.getWidth()*0.11);
		// The date fields get a fixed 10-pixel top margin; the later fields use 1% of the display
		// height, 19 pixels on a 1920-pixel display.
		imgTopMargin = 10;

		LayoutParams editmargn0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		editmargn0.setMargins(imgLeftMargin, imgTopMargin, 0,0);
		editmargn0.addRule(RelativeLayout.BELOW,R.id.place_from_book_from_text);
		nowBookFrom.setLayoutParams(editmargn0);
		nowBookFrom.getLayoutParams().width = (int) (display.getWidth() * 0.5);

		imgLeftMargin = (int)(display.getWidth()*0.11);
		imgTopMargin = (int)(display.getHeight()*0.01);

		LayoutParams editmargn = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		editmargn.setMargins(imgLeftMargin, imgTopMargin, 0, 0);
		editmargn.addRule(RelativeLayout.BELOW, R.id.sourceAddress_etext_bookfrom);
		destnAddressBookFrom.setLayoutParams(editmargn);
		destnAddressBookFrom.getLayoutParams().width = (int) (display.getWidth() * 0.77);


		LayoutParams editmargn1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		editmargn1.setMargins(imgLeftMargin, imgTopMargin, 0, 0);
		editmargn1.addRule(RelativeLayout.BELOW, R.id.now_bookfrom);
		sourceAddressBookFrom.setLayoutParams(editmargn1);
		sourceAddressBookFrom.getLayoutParams().width = (int) (display.getWidth() * 0.77);


		carLLeftMargnBook = (int)(display.getWidth()*0.11);
		carLTopMargnBook = (int)(display.getHeight()*0.01);

		LayoutParams relative_carLtxt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relative_carLtxt.setMargins(carLLeftMargnBook, carLTopMargnBook, 0, 0);
		relative_carLtxt.addRule(RelativeLayout.BELOW, R.id.destnAddress_etextBookFrom);
		car_layout_bookfrom.setLayoutParams(relative_carLtxt);
		car_layout_bookfrom.getLayoutParams().width = (int) (display.getWidth() * 0.77);


		imgLeftMargin = (int)(display.getWidth()*0.11);
		imgTopMargin = (int)(display.getHeight()*0.01);

		LayoutParams editmargn2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		editmargn2.setMargins(imgLeftMargin, imgTopMargin, 0, 0);
		editmargn2.addRule(RelativeLayout.BELOW, R.id.place_car_layout_bookfrom);
		otherReqBookFrom.setLayoutParams(editmargn2);
		otherReqBookFrom.getLayoutParams().width = (int) (display.getWidth() * 0.77);

		imgLeftMargin = (int)(display.getWidth()*0.11);
		imgTopMargin = (int)(display.getHeight()*0.01);

		// These are LinearLayout parameters, unlike the RelativeLayout ones elsewhere, so the
		// button row's parent must be a LinearLayout; its bottom margin is 11% of the display
		// width.
		LinearLayout.LayoutParams editmargn3 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		editmargn3.setMargins(imgLeftMargin, imgTopMargin, 0, (int) (display.getWidth()*0.11));
		bookButtonLayout.setLayoutParams(editmargn3);
		bookButtonLayout.getLayoutParams().width = (int) (display.getWidth() * 0.77);



		imgLeftMargin = (int)(display.getWidth()*0.11);
		imgTopMargin = 10;

		LayoutParams editmargnBook = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		editmargnBook.setMargins(imgLeftMargin, imgTopMargin, 0, 0);
		editmargnBook.addRule(RelativeLayout.BELOW, R.id.place_from_book_to_text);
		nowEditBookTo.setLayoutParams(editmargnBook);
		nowEditBookTo.getLayoutParams().width = (int) (display.getWidth() * 0.5);

		imgLeftMargin = (int)(display.getWidth()*0.11);
		imgTopMargin = (int)(display.getHeight()*0.01);

		LayoutParams editmargnBook1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		editmargnBook1.setMargins(imgLeftMargin, imgTopMargin, 0, 0);
		editmargnBook1.addRule(RelativeLayout.BELOW, R.id.Now_bookto);
		sourceAddressBookTo.setLayoutParams(editmargnBook1);
		sourceAddressBookTo.getLayoutParams().width = (int) (display.getWidth() * 0.77);

		LayoutParams editmargnBook2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		editmargnBook2.setMargins(imgLeftMargin, imgTopMargin, 0, 0);
		editmargnBook2.addRule(RelativeLayout.BELOW, R.id.sourceAddress_etext_bookto);
		destnAddressBookTo.setLayoutParams(editmargnBook2);
		destnAddressBookTo.getLayoutParams().width = (int) (display.getWidth() * 0.77);

		carLLeftMargnBook = (int)(display.getWidth()*0.11);
		carLTopMargnBook = (int)(display.getHeight()*0.01);

		LayoutParams relative_carLtxtBook = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relative_carLtxtBook.setMargins(carLLeftMargnBook, carLTopMargnBook, 0, 0);
		relative_carLtxtBook.addRule(RelativeLayout.BELOW, R.id.destination_etext_bookto);
		car_Layout_book_to.setLayoutParams(relative_carLtxtBook);
		car_Layout_book_to.getLayoutParams().width = (int) (display.getWidth() * 0.77);

		imgLeftMargin = (int)(display.getWidth()*0.11);
		imgTopMargin = (int)(display.getHeight()*0.01);

		LayoutParams editmargnBook3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		editmargnBook3.setMargins(imgLeftMargin, imgTopMargin, 0, 0);
		editmargnBook3.addRule(RelativeLayout.BELOW, R.id.place_car_layout_bookto);
		otherReqBookTo.setLayoutParams(editmargnBook3);
		otherReqBookTo.getLayoutParams().width = (int) (display.getWidth() * 0.77);
	}

	/**
	 * Central click handler for every view registered in initializeViews, switching on the view
	 * id; ids not listed fall through and are ignored.
	 */
	@Override
	public void onClick(View v)
	{
		InputMethodManager imm;
		switch (v.getId())
		{
		case R.id.Now_bookto:
			show_date_time_picker(nowEditBookTo);
			break;
			
		// Each of the four driver-preference icons toggles between 0 and 1, swaps its active or
		// inactive image, and mirrors the state into the "0"/"1" string that the booking sends.
		case R.id.disabled_imgvw_bookto:
			if(disabledSelectBookTo == 0){
				disabledSelectBookTo = 1;
				disabledDriverBookTo = "1";
				disabledBookTo.setImageResource(R.drawable.ic_disabled);
			}else{
				disabledSelectBookTo = 0;
				disabledDriverBookTo = "0";
				disabledBookTo.setImageResource(R.drawable.disabled_deactive);
			}
			break;
			
		case R.id.woman_imgvw_bookto:
			if(femaleSelectBookTo == 0){
				femaleSelectBookTo = 1;
				femaleDriverBookTo = "1";
				womanBookTo.setImageResource(R.drawable.ic_woman);
			}else{
				femaleSelectBookTo = 0;
				womanBookTo.setImageResource(R.drawable.woman_deactive);
				femaleDriverBookTo = "0";
			}
			break;
			
		case R.id.now_bookfrom:
			show_date_time_picker(nowBookFrom);
			break;
			
		case R.id.disabled_imgvw_bookfrom:
			if(disabledSelectBookFrom == 0){
				disabledSelectBookFrom = 1;
				disabledDriverBookFrom = "1";
				disabledBookFrom.setImageResource(R.drawable.ic_disabled);
			}else{
				disabledSelectBookFrom = 0;
				disabledDriverBookFrom = "0";
				disabledBookFrom.setImageResource(R.drawable.disabled_deactive);
			}
			break;
			
		case R.id.woman_imgvw_bookfrom:
			if(femaleSelectBookFrom == 0){
				femaleSelectBookFrom = 1;
				femaleDriverBookFrom = "1";
				womanBookFrom.setImageResource(R.drawable.ic_woman);
			}else{
				femaleSelectBookFrom = 0;
				womanBookFrom.setImageResource(R.drawable.woman_deactive);
				femaleDriverBookFrom = "0";
			}
			break;

		// Each vehicle icon sets its own flag to "1" and the other five of its tab to "0", swaps
		// the six images to match, and toggles that vehicle's tooltip.
		case R.id.bike_icon:
			bikeRequiredBookTo = "1";
			fourPassengerCarRequiredBookTo="0";
			sixPassengerCarRequiredBookTo="0";
			sevenPassengerCarRequiredBookTo="0";
			eightPassengerCarRequiredBookTo="0";
			limousineRequiredBookTo = "0";
			bikeBookTo.setImageResource(R.drawable.bike_active);
			fourPassengerCarBookTo.setImageResource(R.drawable.four_passenger_car_deactive);
			sixPassengerCarBookTo.setImageResource(R.drawable.six_passenger_car_deactive);
			sevenPassengerCarBookTo.setImageResource(R.drawable.seven_passenger_car_deactive);
			eightPassengerCarBookTo.setImageResource(R.drawable.eight_passenger_car_deactive);
			limousineBookTo.setImageResource(R.drawable.limousine_deactive);

			// A tap while this tooltip is showing removes it instead of starting a second one.
			if(bikeToolTipView==null){
				addBikeToolTipView();
			}else{
				bikeToolTipView.remove();
				bikeToolTipView = null;
			}
			break;
				
		case R.id.four_passenger_car_icon:
			bikeRequiredBookTo = "0";
			fourPassengerCarRequiredBookTo="1";
			sixPassengerCarRequiredBookTo="0";
			sevenPassengerCarRequiredBookTo="0";
			eightPassengerCarRequiredBookTo="0";
			limousineRequiredBookTo = "0";
			bikeBookTo.setImageResource(R.drawable.bike_deactive);
			fourPassengerCarBookTo.setImageResource(R.drawable.four_passenger_car_active);
			sixPassengerCarBookTo.setImageResource(R.drawable.six_passenger_car_deactive);
			sevenPassengerCarBookTo.setImageResource(R.drawable.seven_passenger_car_deactive);
			eightPassengerCarBookTo.setImageResource(R.drawable.eight_passenger_car_deactive);
			limousineBookTo.setImageResource(R.drawable.limousine_deactive);

			if(fourPassengerToolTipView==null){
				addFourPassengerToolTipView();
			}else{
				fourPassengerToolTipView.remove();
				fourPassengerToolTipView = null;
			}
			break;

		case R.id.six_passenger_car_icon:
			bikeRequiredBookTo = "0";
			fourPassengerCarRequiredBookTo="0";
			sixPassengerCarRequiredBookTo="1";
			sevenPassengerCarRequiredBookTo="0";
			eightPassengerCarRequiredBookTo="0";
			limousineRequiredBookTo = "0";
			bikeBookTo.setImageResource(R.drawable.bike_deactive);
			fourPassengerCarBookTo.setImageResource(R.drawable.four_passenger_car_deactive);
			sixPassengerCarBookTo.setImageResource(R.drawable.six_passenger_car_active);
			sevenPassengerCarBookTo.setImageResource(R.drawable.seven_passenger_car_deactive);
			eightPassengerCarBookTo.setImageResource(R.drawable.eight_passenger_car_deactive);
			limousineBookTo.setImageResource(R.drawable.limousine_deactive);

			if(sixPassengerToolTipView==null){
				addSixPassengerToolTipView();
			}else{
				sixPassengerToolTipView.remove();
				sixPassengerToolTipView = null;
			}
			break;

		case R.id.seven_passenger_car_icon:
			bikeRequiredBookTo = "0";
			fourPassengerCarRequiredBookTo="0";
			sixPassengerCarRequiredBookTo="0";
			sevenPassengerCarRequiredBookTo="1";
			eightPassengerCarRequiredBookTo="0";
			limousineRequiredBookTo = "0";
			bikeBookTo.setImageResource(R.drawable.bike_deactive);
			fourPassengerCarBookTo.setImageResource(R.drawable.four_passenger_car_deactive);
			sixPassengerCarBookTo.setImageResource(R.drawable.six_passenger_car_deactive);
			sevenPassengerCarBookTo.setImageResource(R.drawable.seven_passenger_car_active);
			eightPassengerCarBookTo.setImageResource(R.drawable.eight_passenger_car_deactive);
			limousineBookTo.setImageResource(R.drawable.limousine_deactive);

			if(sevenPassengerToolTipView==null){
				addSevenPassengerToolTipView();
			}else{
				sevenPassengerToolTipView.remove();
				sevenPassengerToolTipView = null;
			}
			break;

		case R.id.eight_passenger_car_icon:
			bikeRequiredBookTo = "0";
			fourPassengerCarRequiredBookTo="0";
			sixPassengerCarRequiredBookTo="0";
			sevenPassengerCarRequiredBookTo="0";
			eightPassengerCarRequiredBookTo="1";
			limousineRequiredBookTo = "0";
			bikeBookTo.setImageResource(R.drawable.bike_deactive);
			fourPassengerCarBookTo.setImageResource(R.drawable.four_passenger_car_deactive);
			sixPassengerCarBookTo.setImageResource(R.drawable.six_passenger_car_deactive);
			sevenPassengerCarBookTo.setImageResource(R.drawable.seven_passenger_car_deactive);
			eightPassengerCarBookTo.setImageResource(R.drawable.eight_passenger_car_active);
			limousineBookTo.setImageResource(R.drawable.limousine_deactive);

			if(eightPassengerToolTipView==null){
				addEightPassengerToolTipView();
			}else{
				eightPassengerToolTipView.remove();
				eightPassengerToolTipView = null;
			}
			break;

		case R.id.limousine_icon:
			bikeRequiredBookTo = "0";
			fourPassengerCarRequiredBookTo="0";
			sixPassengerCarRequiredBookTo="0";
			sevenPassengerCarRequiredBookTo="0";
			eightPassengerCarRequiredBookTo="0";
			limousineRequiredBookTo = "1";
			bikeBookTo.setImageResource(R.drawable.bike_deactive);
			fourPassengerCarBookTo.setImageResource(R.drawable.four_passenger_car_deactive);
			sixPassengerCarBookTo.setImageResource(R.drawable.six_passenger_car_deactive);
			sevenPassengerCarBookTo.setImageResource(R.drawable.seven_passenger_car_deactive);
			eightPassengerCarBookTo.setImageResource(R.drawable.eight_passenger_car_deactive);
			limousineBookTo.setImageResource(R.drawable.limousine_active);

			if(limousineToolTipView==null){
				addLimousineToolTipView();
			}else{
				limousineToolTipView.remove();
				limousineToolTipView = null;
			}
			break;
			
		// Hides the keyboard and offers the gallery, as the positive button, or the camera, as the
		// negative one; either result comes back through onActivityResult.
		case R.id.plus_icon:
			 imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(nowBookFrom.getWindowToken(), 0);
				final AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("Select Picture");
				alert.setMessage("Complete action using");
				alert.setPositiveButton("Gallery",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent galleryIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						galleryIntent.setType("image/*");
						Intent dest_intent = Intent.createChooser(galleryIntent,"Choose a Picture");
						startActivityForResult(dest_intent, Constants.RESULT_LOAD_IMAGE);
					}
				});

				alert.setNegativeButton("Camera",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The camera target is a new file in the root of external storage, named
						// "IMG" plus the time in yyyyMMdd_HHmmss form and ".jpg"; imagePath must
						// be set before startCameraActivity reads it.
						String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.getDefault()).format(new Date());
						imagePath = Environment.getExternalStorageDirectory()+ "/IMG" + timeStamp + ".jpg";
						startCameraActivity();
					}
				});

				alert.setIcon(R.mipmap.ic_launcher);
				alert.show();
			break;

		// Deletes the place on the server by sending the shared model itself; offline, only the
		// header and a dialog change.
		case R.id.cabRemove:
			if(Constants.isConnected(PlaceBookActivity.this)){
				headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
				deletePlace deletePlace_task = new deletePlace(Constants.PLACE_FROM_MODEL);
				deletePlace_task.execute();
			}else{
				headerLayout.setBackgroundColor(Color.RED);
				Constants.connectionfailedDialog(PlaceBookActivity.this,getResources().getString(R.string.internet_failed));
			}
			break;
			
		// Switching tabs changes only visibility and fromClicked; each tab keeps its own fields
		// and flags.
		case R.id.place_from_book_to_text:
			bookTo.setBackgroundResource(R.drawable.tabs_activebg);
			bookFrom.setBackgroundResource(R.drawable.tabs_deactivebg);
			bookToLayout.setVisibility(View.VISIBLE);
			bookFromLayout.setVisibility(View.GONE);
			fromClicked = false;
			break;
			
		case R.id.place_from_book_from_text:
			bookTo.setBackgroundResource(R.drawable.tabs_deactivebg);
			bookFrom.setBackgroundResource(R.drawable.tabs_activebg);
			bookToLayout.setVisibility(View.GONE);
			bookFromLayout.setVisibility(View.VISIBLE);
			fromClicked = true;
			break;
			
		// Before opening the picker, passes the current pickup coordinates and text only when both
		// coordinates are non-zero, else zeros and an empty address, and tags the hand-off with 1
		// so onResume knows which field receives the pick.
		case R.id.sourceAddressPick_imgvw_bookto:
			sourceAddressBookTo.setBackgroundResource(R.drawable.placeholder_etext);
			Constants.SOURCE_ACTIVITY = 1;
			if(startLati != 0 && startLongi != 0){
				Constants.SOURCE_LATI = startLati;
				Constants.SOURCE_LONGI = startLongi;
				Constants.SOURCE_ADDRESS = sourceAddressBookTo.getText().toString();
			}else{
				Constants.SOURCE_LATI = 0;
				Constants.SOURCE_LONGI = 0;
				Constants.SOURCE_ADDRESS = "";
			}
			Intent addresspickactivity = new Intent(getApplicationContext(), AddressPickActivity.class);
			startActivity(addresspickactivity);
			overridePendingTransition(R.anim.left, R.anim.right);
			break;

		// Same hand-off for the book-from destination, tagged 2.
		case R.id.destnAddressPick_imgvwBookFrom:
			destnAddressBookFrom.setBackgroundResource(R.drawable.placeholder_etext);
			Constants.SOURCE_ACTIVITY = 2;
			if(endLati != 0 && endLongi != 0){
				Constants.SOURCE_LATI = endLati;
				Constants.SOURCE_LONGI = endLongi;
				Constants.SOURCE_ADDRESS = destnAddressBookFrom.getText().toString();
			}else{
				Constants.SOURCE_LATI = 0;
				Constants.SOURCE_LONGI = 0;
				Constants.SOURCE_ADDRESS = "";
			}
			Intent addresspickactivity1 = new Intent(getApplicationContext(), AddressPickActivity.class);
			startActivity(addresspickactivity1);
			overridePendingTransition(R.anim.left, R.anim.right);
			break;
			
			// The book-from vehicle icons follow the book-to pattern on the book-from flags; their
			// tooltips come from the same methods, so they share the same fields and anchors.
			case R.id.place_bike_imgvw_bookfrom:
				bikeRequiredBookFrom = "1";
				fourPassengerCarRequiredBookFrom = "0";
				sixPassengerCarRequiredBookFrom = "0";
				sevenPassengerCarRequiredBookFrom = "0";
				eightPassengerCarRequiredBookFrom = "0";
				limousineRequiredBookFrom = "0";
				bikeBookFrom.setImageResource(R.drawable.bike_active);
				fourPassengerCarBookFrom.setImageResource(R.drawable.four_passenger_car_deactive);
				sixPassengerCarBookFrom.setImageResource(R.drawable.six_passenger_car_deactive);
				sevenPassengerCarBookFrom.setImageResource(R.drawable.seven_passenger_car_deactive);
				eightPassengerCarBookFrom.setImageResource(R.drawable.eight_passenger_car_deactive);
				limousineBookFrom.setImageResource(R.drawable.limousine_deactive);

				if (bikeToolTipView == null) {
					addBikeToolTipView();
				} else {
					bikeToolTipView.remove();
					bikeToolTipView = null;
				}
				break;
				
			case R.id.place_four_passenger_car_imgvw_bookfrom:
				bikeRequiredBookFrom = "0";
				fourPassengerCarRequiredBookFrom = "1";
				sixPassengerCarRequiredBookFrom = "0";
				sevenPassengerCarRequiredBookFrom = "0";
				eightPassengerCarRequiredBookFrom = "0";
				limousineRequiredBookFrom = "0";
				bikeBookFrom.setImageResource(R.drawable.bike_deactive);
				fourPassengerCarBookFrom.setImageResource(R.drawable.four_passenger_car_active);
				sixPassengerCarBookFrom.setImageResource(R.drawable.six_passenger_car_deactive);
				sevenPassengerCarBookFrom.setImageResource(R.drawable.seven_passenger_car_deactive);
				eightPassengerCarBookFrom.setImageResource(R.drawable.eight_passenger_car_deactive);
				limousineBookFrom.setImageResource(R.drawable.limousine_deactive);

				if (fourPassengerToolTipView == null) {
					addFourPassengerToolTipView();
				} else {
					fourPassengerToolTipView.remove();
					fourPassengerToolTipView = null;
				}
				break;

			case R.id.place_six_passenger_car_imgvw_bookfrom:
				bikeRequiredBookFrom = "0";
				fourPassengerCarRequiredBookFrom = "0";
				sixPassengerCarRequiredBookFrom = "1";
				sevenPassengerCarRequiredBookFrom = "0";
				eightPassengerCarRequiredBookFrom = "0";
				limousineRequiredBookFrom="0";
				bikeBookFrom.setImageResource(R.drawable.bike_deactive);
				fourPassengerCarBookFrom.setImageResource(R.drawable.four_passenger_car_deactive);
				sixPassengerCarBookFrom.setImageResource(R.drawable.six_passenger_car_active);
				sevenPassengerCarBookFrom.setImageResource(R.drawable.seven_passenger_car_deactive);
				eightPassengerCarBookFrom.setImageResource(R.drawable.eight_passenger_car_deactive);
				limousineBookFrom.setImageResource(R.drawable.limousine_deactive);

				if (sixPassengerToolTipView == null) {
					addSixPassengerToolTipView();
				} else {
					sixPassengerToolTipView.remove();
					sixPassengerToolTipView = null;
				}
				break;
				
			case R.id.place_seven_passenger_car_imgvw_bookfrom:
				bikeRequiredBookFrom = "0";
				fourPassengerCarRequiredBookFrom = "0";
				sixPassengerCarRequiredBookFrom = "0";
				sevenPassengerCarRequiredBookFrom = "1";
				eightPassengerCarRequiredBookFrom = "0";
				limousineRequiredBookFrom="0";
				bikeBookFrom.setImageResource(R.drawable.bike_deactive);
				fourPassengerCarBookFrom.setImageResource(R.drawable.four_passenger_car_deactive);
				sixPassengerCarBookFrom.setImageResource(R.drawable.six_passenger_car_deactive);
				sevenPassengerCarBookFrom.setImageResource(R.drawable.seven_passenger_car_active);
				eightPassengerCarBookFrom.setImageResource(R.drawable.eight_passenger_car_deactive);
				limousineBookFrom.setImageResource(R.drawable.limousine_deactive);

				if (sevenPassengerToolTipView == null) {
					addSevenPassengerToolTipView();
				} else {
					sevenPassengerToolTipView.remove();
					sevenPassengerToolTipView = null;
				}
				break;
				
			case R.id.place_eight_passenger_car_imgvw_bookfrom:
				bikeRequiredBookFrom = "0";
				fourPassengerCarRequiredBookFrom = "0";
				sixPassengerCarRequiredBookFrom = "0";
				sevenPassengerCarRequiredBookFrom = "0";
				eightPassengerCarRequiredBookFrom = "1";
				limousineRequiredBookFrom="0";
				bikeBookFrom.setImageResource(R.drawable.bike_deactive);
				fourPassengerCarBookFrom.setImageResource(R.drawable.four_passenger_car_deactive);
				sixPassengerCarBookFrom.setImageResource(R.drawable.six_passenger_car_deactive);
				sevenPassengerCarBookFrom.setImageResource(R.drawable.seven_passenger_car_deactive);
				eightPassengerCarBookFrom.setImageResource(R.drawable.eight_passenger_car_active);
				limousineBookFrom.setImageResource(R.drawable.limousine_deactive);

				if (eightPassengerToolTipView == null) {
					addEightPassengerToolTipView();
				} else {
					eightPassengerToolTipView.remove();
					eightPassengerToolTipView = null;
				}
				break;
				
			case R.id.place_limousine_imgvw_bookfrom:
				bikeRequiredBookFrom = "0";
				fourPassengerCarRequiredBookFrom = "0";
				sixPassengerCarRequiredBookFrom = "0";
				sevenPassengerCarRequiredBookFrom = "0";
				eightPassengerCarRequiredBookFrom = "0";
				limousineRequiredBookFrom = "1";
				bikeBookFrom.setImageResource(R.drawable.bike_deactive);
				fourPassengerCarBookFrom.setImageResource(R.drawable.four_passenger_car_deactive);
				sixPassengerCarBookFrom.setImageResource(R.drawable.six_passenger_car_deactive);
				sevenPassengerCarBookFrom.setImageResource(R.drawable.seven_passenger_car_deactive);
				eightPassengerCarBookFrom.setImageResource(R.drawable.eight_passenger_car_deactive);
				limousineBookFrom.setImageResource(R.drawable.limousine_active);

				if (limousineToolTipView == null) {
					addLimousineToolTipView();
				} else {
					limousineToolTipView.remove();
					limousineToolTipView = null;
				}
				break;
			
		// QuoteOnly is reset to 0 here because an earlier quote tap may have left it at 1.
		case R.id.place_from_book:
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(destnAddressBookFrom.getWindowToken(), 0);
			 QuoteOnly = 0;
			 check_cred();
			break;
			
		// The quote button checks the active tab's field itself before touching QuoteOnly: a field
		// that is empty or equals the R.string.destn_txt text, ignoring case, is refused with a
		// toast, an unchecked field starts a lookup, and an invalid one turns red. Only a checked
		// and valid field sets QuoteOnly to 1 and calls check_cred, which then starts the booking
		// task in quote mode.
		case R.id.place_from_quote:

			if(fromClicked){
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(destnAddressBookFrom.getWindowToken(), 0);
				String address = destnAddressBookFrom.getText().toString().toLowerCase().trim();
				if (Constants.checkString(address) && !address.equalsIgnoreCase(getResources().getString(R.string.destn_txt))) {
					if (!destinationChecked) {
						if (Constants.checkString(address)) {
							if(Constants.isConnected(PlaceBookActivity.this)){
								headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
								validateAddressAsytask atask = new validateAddressAsytask(Constants.VALIDATE_DESTINATION);
								atask.execute();
							}else{
								headerLayout.setBackgroundColor(Color.RED);
								Constants.connectionfailedDialog(PlaceBookActivity.this, getResources().getString(R.string.internet_failed));
							}
						} else {
							if(address.length()>0){
								destnAddressBookFrom.setBackgroundResource(R.drawable.placeholder_etext_red);
								destinationValid = false;
								destnAddressBookFrom.setText("");
							}
						}
					} else if(!destinationValid){
						destnAddressBookFrom.setBackgroundResource(R.drawable.placeholder_etext_red);
					}else{
						QuoteOnly = 1;
						check_cred();
					}
				} else {
					Constants.customToast(PlaceBookActivity.this, "Please fill destination address").show();
					destnAddressBookFrom.setBackgroundResource(R.drawable.placeholder_etext_red);
					destinationValid = false;
				}
			}else{
				// The book-to branch does the same for the pickup field, comparing it with the
				// same R.string.destn_txt text.
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(sourceAddressBookTo.getWindowToken(), 0);
				String address = sourceAddressBookTo.getText().toString().toLowerCase().trim();
				if (Constants.checkString(address) && !address.equalsIgnoreCase(getResources().getString(R.string.destn_txt))) {
					if (!sourceChecked) {
						if (Constants.checkString(address)) {
							if(Constants.isConnected(PlaceBookActivity.this)){
								headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
								validateAddressAsytask atask = new validateAddressAsytask(Constants.VALIDATE_SOURCE);
								atask.execute();
							}else{
								headerLayout.setBackgroundColor(Color.RED);
								Constants.connectionfailedDialog(PlaceBookActivity.this, getResources().getString(R.string.internet_failed));
							}
						} else {
							if(address.length()>0){
								sourceAddressBookTo.setBackgroundResource(R.drawable.placeholder_etext_red);
								sourceValid = false;
								sourceAddressBookTo.setText("");
							}
						}
					} else if(!sourceValid){
						sourceAddressBookTo.setBackgroundResource(R.drawable.placeholder_etext_red);
					}else{
						QuoteOnly = 1;
						check_cred();
					}
				} else {
					Constants.customToast(PlaceBookActivity.this, "Please fill source address").show();
					sourceAddressBookTo.setBackgroundResource(R.drawable.placeholder_etext_red);
					sourceValid = false;
				}
			}


			
			break;
			
		case R.id.back_new:
			onBackPressed();
			break;
		}
	}
	
	/**
	 * Gives the camera app a file URI built from imagePath as the output target and waits for the
	 * RESULT_TAKE_PICTURE result; a file already at that path is deleted first.
	 */
	protected void startCameraActivity()
	{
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
	
	/**
	 * Clears the shared place model and, when the screen was opened with a "FromWhere" value,
	 * saves the map as the menu to show; both happen on top of the default back handling.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(nowBookFrom.getWindowToken(), 0);

		Constants.PLACE_FROM_MODEL = null;
		if(Constants.checkString(from_which_class)) {
			loginDetailPref_editor.putInt("menu", Constants.MAP);
			loginDetailPref_editor.apply();
		}
		
		PlaceBookActivity.this.finish();
		overridePendingTransition(R.anim.backleft, R.anim.backright);

	}
	
	/**
	 * Shows a dialog with date and time pickers and a preview line; on save the preview text goes
	 * into both tabs' date fields, so the two tabs share one chosen time. Each opening resets the
	 * hour, minute and date fields to the present before reading the field passed in.
	 */
	private void show_date_time_picker(EditText edit)
	{
		final Dialog dialog = new Dialog(PlaceBookActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.date_time_picker_layout);
		
		DatePicker number_picker = (DatePicker) dialog.findViewById(R.id.datePicker1);
		time_picker = (TimePicker) dialog.findViewById(R.id.timePicker1);

		final TextView txt = (TextView) dialog.findViewById(R.id.date_show);
		txt.setTypeface(textFont);
		
		Calendar calendar = java.util.Calendar.getInstance();
		hour = calendar.get(java.util.Calendar.HOUR_OF_DAY);
		minute = calendar.get(java.util.Calendar.MINUTE);
		time_picker.setCurrentHour(hour);
		time_picker.setCurrentMinute(minute);
		time_picker.setIs24HourView(false);
		
		SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy");
		date = df1.format(calendar.getTime());
		String timee = showTime(hour, minute);
		
		txt.setText(date + " " + timee);
		
		// The minimum is one second before now, so today stays selectable while earlier days are
		// not.
		number_picker.setMinDate(System.currentTimeMillis() - 1000);

		// The field holds text like "dd MMM yyyy h:mm AM"; parse reads the date from the start of
		// the text and ignores the rest, and the round trip through "dd MM yyyy" yields numeric
		// day, month and year. The month is lowered by one because the picker counts months from
		// zero.
		String fetchDate = edit.getText().toString();
		if (Constants.checkString(fetchDate)) {
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
			try {
				Date         myDate = dateFormat.parse(fetchDate);
				System.out.println("date is   " + myDate);

				SimpleDateFormat newDateFormat = new SimpleDateFormat("dd MM yyyy");
				String finalDate = newDateFormat.format(myDate);

				try {
					myDate = newDateFormat.parse(finalDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				String newFinalDate = dateFormat.format(myDate);
				date = newFinalDate;
				txt.setText(newFinalDate + " " + timee);
				System.out.println("new date is   " + newFinalDate);

				String[] dateArray = finalDate.split(" ");
				dateSelected = Integer.parseInt(dateArray[0]);
				monthSelected = Integer.parseInt(dateArray[1])-1;
				yearSelected = Integer.parseInt(dateArray[2]);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			
		} else {
			// An empty field starts the picker at today.
			if(yearSelected!=0 && monthSelected !=0 && dateSelected !=0){
				
				yearSelected = calendar.get(Calendar.YEAR);
				monthSelected = calendar.get(Calendar.MONTH);
				dateSelected = calendar.get(Calendar.DATE);
			}else{
				
				yearSelected = calendar.get(Calendar.YEAR);
				monthSelected = calendar.get(Calendar.MONTH);
				dateSelected = calendar.get(Calendar.DATE);
			}
			
		}
		System.out.println("   founded    "+dateSelected+"   "+monthSelected+"   "+yearSelected);
		// On each date change the day and month are zero-padded, turned into "dd MMM yyyy" by
		// ChangeDateFormat and shown with the current hour and minute; the time listener later
		// reuses the same date field.
		number_picker.init(yearSelected, monthSelected, dateSelected,new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker periodDatePicker, int currentYear,
									  int currentMonth, int currentDay) {
				
				String day = String.valueOf(currentDay);
				String month = String.valueOf(currentMonth + 1);
				String year = String.valueOf(currentYear);
			
				System.out.println(currentDay+" nn  "+currentMonth+" nnn  "+currentYear);
				
				if (day.length() == 1) {
					day = "0" + day;
				}
				if (month.length() == 1) {
					month = "0" + month;
				}
				
				
				String selectd_date = day + " " + month + " " + year;
				date = ChangeDateFormat(selectd_date);
				System.out.println(date);
			
				String time = showTime(hour, minute);
				txt.setText(date + " " + time);
			}
		});
		
		TextView save_it = (TextView) dialog.findViewById(R.id.date_time_save);
		TextView cancel = (TextView) dialog.findViewById(R.id.date_time_cancel);
		save_it.setTypeface(textFont);
		cancel.setTypeface(textFont);

		save_it.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A blank preview falls back to the current date and time.
				if(Constants.checkString(txt.getText().toString().trim())){
					nowBookFrom.setText(txt.getText().toString().trim());
					nowEditBookTo.setText(txt.getText().toString().trim());
				}else{
					nowBookFrom.setText(getCurrentDateTime());
					nowEditBookTo.setText(getCurrentDateTime());
				}

				
				// Dismiss errors are swallowed so that closing the dialog cannot crash the click.
				try {
					if (dialog != null && dialog.isShowing()) {

						dialog.dismiss();

					}
				}

				catch (final IllegalArgumentException e) {
					// Do nothing.
				} catch (final Exception e) {
					// Do nothing.
				}
				

			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				
				try {
					if (dialog != null && dialog.isShowing()) {

						dialog.dismiss();

					}
				}

				catch (final IllegalArgumentException e) {
					// Do nothing.
				} catch (final Exception e) {
					// Do nothing.
				}
				

			}
		});
		
		dialog.show();
		
		// Registered after the dialog is shown; each change stores the hour and minute in the
		// activity fields and rebuilds the preview from them and the date field.
		time_picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minutee) {

				hour = hourOfDay;
				minute = minutee;
				
				String time = showTime(hour, minute);

				time_picker.setCurrentHour(hour);
				time_picker.setCurrentMinute(minute);
				txt.setText(date + " " + time);

			}
		});
	
		

	}

	/**
	 * Turns "dd MM yyyy" into "dd MMM yyyy", with the month's short name in the default locale.
	 * The input is built from picker values, so it parses; text that does not parse would leave
	 * myDate null and make format throw.
	 */
	private String ChangeDateFormat(String edt_date1){
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MM yyyy");
		Date         myDate = null;
		String mytime = edt_date1;
		try {
			myDate = dateFormat.parse(mytime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMM yyyy");
		String finalDate = timeFormat.format(myDate);
		return finalDate;
	}


	/**
	 * Converts a 24-hour time to 12-hour text: hour 0 becomes 12 AM, 12 stays 12 PM, 13 to 23 lose
	 * 12 and become PM, and 1 to 11 stay AM. A single-digit minute is zero-padded, the hour is
	 * not: (0, 5) gives "12:05 AM" and (15, 30) gives "3:30 PM".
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

		String  o_clock = min+"";
		String time = "";
		
		if(o_clock.length() == 1){
			time = hour + ":" + String.format("%02d", min) + " " + format;

		}else{
			time = hour + ":" + min + " " + format;

		}
		
		return time;
	}

	/**
	 * Runs the GPS lookup behind a blocking dialog and fills the date fields and both editable
	 * addresses with the current time and position; the addresses are marked checked and valid, so
	 * a booking can go ahead without a lookup. If GPS cannot give a location, the settings alert
	 * shows and the fields stay as they are.
	 */
	private void pre_filledDetails() {
		new AsyncTask() {
			ProgressDialog dialog;
			int current_accuracy = 0;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = new ProgressDialog(PlaceBookActivity.this);
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				dialog.setMessage("Fetching Data..");
				dialog.setCancelable(false);
				dialog.show();
			}

			@Override
			protected Object doInBackground(Object... params) {
				String result = "";
				try {
					// The time is taken before any GPS call, so it is still shown if the lookup
					// throws.
					dateTime = getCurrentDateTime();

					if (gps.canGetLocation()) {

						// The accuracy in meters is truncated to an int.
						current_accuracy = (int) gps.getLocation().getAccuracy();

						currentLocation = gps.getWholeAddress(PlaceBookActivity.this);
						currentLati = gps.getLatitude();
						currentLongi = gps.getLongitude();

						// Both editable ends start at the current position, which ToBooknowAstask
						// then compares with the place's coordinates.
						startLati = currentLati;
						startLongi = currentLongi;

						endLati = currentLati;
						endLongi = currentLongi;

						whole_addres = gps.getWholeAddressForContacts(PlaceBookActivity.this, currentLati, currentLongi);
						checkError = false;

					}else{
						 checkError = true;
					}

				}

				catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				try {
					if (dialog != null && dialog.isShowing()) {

						dialog.dismiss();

					}

				} catch (final IllegalArgumentException e) {
					// Do nothing.
				} catch (final Exception e) {
					// Do nothing.
				} finally {
					dialog = null;
				}
				
				
				if (checkError) {
					gps.showSettingsAlert();
				} else {
					
					if (dateTime != null) {
						nowBookFrom.setText(dateTime);
						nowEditBookTo.setText(dateTime);
					}
					
					if (whole_addres != null) {
						destnAddressBookFrom.setText(whole_addres);
						sourceAddressBookTo.setText(whole_addres);
						sourceChecked = true;
						sourceValid = true;
						destinationChecked = true;
						destinationValid = true;
					}
			
					// 12.7 meters truncates to 12 and gives "1"; 10.9 truncates to 10 and gives
					// "0".
					if(current_accuracy>10){
						bookingautoconnect = "1";
					}else{
						bookingautoconnect = "0";
					}
					
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * Today's date in "dd MMM yyyy" followed by showTime's text for the current hour and minute;
	 * an exception yields an empty string.
	 */
	private String getCurrentDateTime() {
		String s="";
		
		try {
			
			Calendar calendar = java.util.Calendar.getInstance();
			
			SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy");
			String formattedDate = df1.format(calendar.getTime());

			int hour = calendar.get(java.util.Calendar.HOUR_OF_DAY);
			int minute = calendar.get(java.util.Calendar.MINUTE);
			String formattedTime = showTime(hour, minute);
			s = formattedDate + " " + formattedTime;
			
		} catch (Exception ex) {
			ex.printStackTrace();
			s = "";
		}
		
		return s;
	}

	/**
	 * Called from the booking tasks' background work. The location comes from gps_track, then from
	 * gps, and the country name looked up from it is passed to CountryCodes.getPhone; with neither
	 * location, the device locale's country code is passed instead. The result can be null.
	 */
	private String getCountryCode()
	{

		String country_code = null;

		String city = "";
		Double latitude, longitude;
		if (gps_track.displayLocation() != null) {
			latitude = gps_track.displayLocation().getLatitude();
			longitude = gps_track.displayLocation().getLongitude();
			city = Constants.fetchCountryNameUsingGoogleMap(latitude, longitude);
			System.out.println("first con is   " + city);
			CountryCodes phone = new CountryCodes();
			country_code = phone.getPhone(city);
		} else if (gps.getLocation() != null) {
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();
			city = Constants.fetchCountryNameUsingGoogleMap(latitude, longitude);
			System.out.println("secnd con is   " + city);
			CountryCodes phone = new CountryCodes();
			country_code = phone.getPhone(city);
		} else {
			String locale = getResources().getConfiguration().locale.getCountry();
			if (Constants.checkString(locale)) {
				CountryCodes phone = new CountryCodes();
				String country_code2 = phone.getPhone(locale);
				if (Constants.checkString(country_code2))
					country_code = country_code2;
			}
			
		}
		return country_code;
	}

	/**
	 * Handles the gallery and camera results. Both paths size-check the file, decode it scaled
	 * down, rotate it upright from its EXIF orientation, show it, and upload it when the place has
	 * an id; offline, only the header and a dialog change.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if(resultCode == RESULT_OK)
		{
			// Gallery results need a non-null data intent; the camera branch below does not read
			// it, since the picture is already at imagePath.
			if(requestCode == Constants.RESULT_LOAD_IMAGE && null != data){
				
				try {
					Uri selectedImageURI = data.getData();

					if (selectedImageURI != null && selectedImageURI.toString().length() > 0)
					{
					    try
					    {
					       // The picked image is decoded, stored as a new MediaStore entry, and
					       // that entry's file path becomes imagePath. A null path from
					       // getRealPathFromURI makes the File constructor throw, and the outer
					       // catch shows the loading toast.
					       Uri tempUri = getImageUri(getApplicationContext(), getBitmapFromUri(selectedImageURI));
					       imagePath = new File(getRealPathFromURI(PlaceBookActivity.this, tempUri)).getAbsolutePath();
					       System.out.println("file    "+imagePath);
					       
					    } catch (UnsupportedEncodingException e) {
					      e.printStackTrace();
					      throw e;
					    }  catch (Exception e) {
					    	e.printStackTrace();
					    	throw e;
					    }
					}
					
					
					// Files over 4194304 bytes, which is 4 × 1024 × 1024, are refused with a
					// dialog before any decoding.
					long size = new File(imagePath).length();
					
					if (size > 4194304L) {
						
						Constants.connectionfailedDialog(PlaceBookActivity.this, "Image size must be less than 2MB.");
						
					} else {
						// The gallery image is decoded for a square of imageHeight pixels, 30% of
						// the screen width.
						imageData = resizeBitmap(imageHeight, imageHeight, imagePath);

						try {

							ExifInterface exif = new ExifInterface(imagePath);
							int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
									ExifInterface.ORIENTATION_NORMAL);

							// EXIF orientations 90, 180 and 270 map to that rotation; every other
							// value, flipped ones included, keeps angle 0. Any failure here leaves
							// the unrotated bitmap in place.
							int rotate_angle = 0;
							switch (orientation) {
							case ExifInterface.ORIENTATION_ROTATE_90:
								rotate_angle = 90;
								break;
							case ExifInterface.ORIENTATION_ROTATE_180:
								rotate_angle = 180;
								break;
							case ExifInterface.ORIENTATION_ROTATE_270:
								rotate_angle = 270;
								break;
							}

							Matrix mat = new Matrix();
							mat.postRotate(rotate_angle);
							Bitmap correctBmp = Bitmap.createBitmap(imageData, 0, 0, imageData.getWidth(),
									imageData.getHeight(), mat, true);
							imageData = correctBmp;

						} catch (Exception e) {
						}

						profileImage.setImageBitmap(imageData);
						profileImage.setBorderWidth(10);
						profileImage.setBorderColor(Color.parseColor("#ffffff"));

						if(Constants.isConnected(PlaceBookActivity.this)){
							headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

							// The upload runs only for a place with a non-empty id.
							if(Constants.checkString(pointOfInterestId)){
								updateOrRemovePlacesTask update_place = new updateOrRemovePlacesTask(pointOfInterestId);
								update_place.execute();
							}
						}else{
							headerLayout.setBackgroundColor(Color.RED);
							Constants.connectionfailedDialog(PlaceBookActivity.this, getResources().getString(R.string.internet_failed));
						}
						
					}
				} catch (Exception e) {
					Constants.customToast(PlaceBookActivity.this, "Problem in loading image from gallery").show();
					e.printStackTrace();
				}

				} else if (requestCode == Constants.RESULT_TAKE_PICTURE) {
					switch (resultCode) {
	                case Activity.RESULT_OK:
						long size = new File(imagePath).length();
						
						if (size > 4194304L) {
							
							Constants.connectionfailedDialog(PlaceBookActivity.this, "Image size must be less than 2MB.");
							
						} else{

							Display display = Constants.getDeviceDimension(PlaceBookActivity.this);
							// Camera pictures are decoded for half the screen width, 540 pixels on
							// a 1080-pixel screen, larger than the gallery target.
							int imgheight = (int) (display.getWidth() * 0.5);
							imageData = resizeBitmap(imgheight, imgheight, imagePath);

							try {
							
								ExifInterface exif = new ExifInterface(imagePath);
								int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
								
								int rotate_angle = 0;
								switch (orientation) 
								{
								case ExifInterface.ORIENTATION_ROTATE_90:  rotate_angle = 90;break; 
								case ExifInterface.ORIENTATION_ROTATE_180: rotate_angle = 180;break;
								case ExifInterface.ORIENTATION_ROTATE_270: rotate_angle = 270;break;
								}
								
								Matrix mat = new Matrix();
								mat.postRotate(rotate_angle);
								Bitmap correctBmp = Bitmap.createBitmap(imageData, 0, 0, imageData.getWidth(), imageData.getHeight(), mat, true);
								imageData = correctBmp;
								
							} catch (Exception e) {
							}

							profileImage.setImageBitmap(imageData);
							profileImage.setBorderWidth(10);
							profileImage.setBorderColor(Color.parseColor("#ffffff"));

							if(Constants.isConnected(PlaceBookActivity.this)){
								headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

								if(Constants.checkString(pointOfInterestId)){
									updateOrRemovePlacesTask update_place = new updateOrRemovePlacesTask(pointOfInterestId);
									update_place.execute();
								}
							}else{
								headerLayout.setBackgroundColor(Color.RED);
								Constants.connectionfailedDialog(PlaceBookActivity.this, getResources().getString(R.string.internet_failed));
							}
						}

						break;

					case Activity.RESULT_CANCELED:
						Log.i("AndroidProgrammerGuru", "User cancelled");
						break;
					}
				}
		}
	}

	/**
	 * Decodes the file twice: first only its bounds, then the pixels with a sample size equal to
	 * the smaller whole-number ratio between photo and target. For a 4000 by 3000 photo and a
	 * 324-pixel target the ratios are 12 and 9, so 9 is used; the decoder rounds that down to a
	 * power of two, 8, giving about 500 by 375 pixels. The result is also stored in imageData.
	 */
	public Bitmap resizeBitmap(int targetW, int targetH, String path) {

		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;
		int scaleFactor = 1;

		if (targetW > 0 || targetH > 0) {
			scaleFactor = Math.min(photoW / targetW, photoH / targetH);
		}
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		imageData = BitmapFactory.decodeFile(path, bmOptions);

		return imageData;
	}

	/**
	 * Saves the bitmap as a new MediaStore image titled "Title" and returns its content URI, which
	 * getRealPathFromURI can then map to a file path.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage)
	{
	  ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	  inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
	  String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
	  return Uri.parse(path);
	}
	
	/**
	 * Opens the URI read-only through the content resolver and decodes the full-size bitmap from
	 * its file descriptor, closing the descriptor afterwards.
	 */
	private Bitmap getBitmapFromUri(Uri uri) throws IOException
	{
	    ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
	    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
	    Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
	    parcelFileDescriptor.close();
	    return image;
	}
	
	/**
	 * Geocodes the text of one address field. The constructor's message is both the dialog text
	 * and the selector: Constants.VALIDATE_SOURCE reads the book-to pickup and writes startLati
	 * and startLongi, while Constants.VALIDATE_DESTINATION reads the book-from destination and
	 * writes endLati and endLongi.
	 */
	class validateAddressAsytask extends AsyncTask<String, String, String> {

		ProgressDialog dialog;
		boolean success;
		String result;
		String response;
		WebServiceParse service_parse;
		String message;

		public validateAddressAsytask(String message) {
			this.message  = message;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			dialog = new ProgressDialog(PlaceBookActivity.this);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setMessage(message);
			dialog.setCancelable(false);
			dialog.show();	
		}

		@Override
		protected String doInBackground(String... params) {
			service_parse = new WebServiceParse();
			
			try {
				
				if(message.equalsIgnoreCase(Constants.VALIDATE_SOURCE)){
					// The request passes Constants.GEO_CODE and Constants.GB along with the
					// trimmed field text.
					response = service_parse.getValidationRes(Constants.GEO_CODE, 
							sourceAddressBookTo.getText().toString().trim(), Constants.GB);
				}else if(message.equalsIgnoreCase(Constants.VALIDATE_DESTINATION)){
					response = service_parse.getValidationRes(Constants.GEO_CODE,
							destnAddressBookFrom.getText().toString().trim(), Constants.GB);
				}
				
				if (Constants.checkString(response))
				{
					
					JSONObject jsonObject = new JSONObject(response);
					
					if (jsonObject instanceof JSONObject)
					{
						try
						{
							
							 // The first entry of "GeoCodeList" supplies the coordinates; a
							 // missing or empty list, or a missing or non-numeric value, throws
							 // and counts as a failed lookup.
							 JSONObject jsonObj = jsonObject.optJSONArray("GeoCodeList").getJSONObject(0);
							
							if(message.equalsIgnoreCase(Constants.VALIDATE_SOURCE)){
								startLati = Double.parseDouble(jsonObj.getString("Latitude"));
								startLongi = Double.parseDouble(jsonObj.getString("Longitude"));
							}else if(message.equalsIgnoreCase(Constants.VALIDATE_DESTINATION)){
								endLati = Double.parseDouble(jsonObj.getString("Latitude"));
								endLongi = Double.parseDouble(jsonObj.getString("Longitude"));
							}
							
							success = true;
						}
						catch (Exception exx)
						{
							exx.printStackTrace();
							success = false;
							result = Constants.ERROR;

						}
					}
					else
					{
						success = false;
						result = Constants.ERROR;
					}

				}
				else
				{
					success = false;
					result = Constants.ERROR;

				}
			}
			catch (Exception e)
			{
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

			} catch (final IllegalArgumentException e) {
				// Do nothing.
			} catch (final Exception e) {
				// Do nothing.
			} finally {
				dialog = null;
			}
			// Either outcome marks the field as checked, so check_cred will not repeat the lookup
			// for the same text; only a success marks it valid and clears the red background.
			if (success) {
				if(message.equalsIgnoreCase(Constants.VALIDATE_SOURCE)){
					sourceAddressBookTo.setBackgroundResource(R.drawable.placeholder_etext);
					sourceValid = true;
					sourceChecked = true;
				}else if(message.equalsIgnoreCase(Constants.VALIDATE_DESTINATION)){
					destnAddressBookFrom.setBackgroundResource(R.drawable.placeholder_etext);
					destinationValid = true;
					destinationChecked = true;
				}
				
			}else {
				if(message.equalsIgnoreCase(Constants.VALIDATE_SOURCE)){
					sourceAddressBookTo.setBackgroundResource(R.drawable.placeholder_etext_red);
					sourceValid = false;
					sourceChecked = true;
				}else if(message.equalsIgnoreCase(Constants.VALIDATE_DESTINATION)){
					destnAddressBookFrom.setBackgroundResource(R.drawable.placeholder_etext_red);
					destinationValid = false;
					destinationChecked = true;
				}
			}

		}
	}

	// Removing places asynchronous task
	class deletePlace extends AsyncTask<String, String, String> {
		ProgressDialog dialog;
		JSONObject jsonObject;
		String response = null, result = null;
		boolean success = false;
		JSONMethods jsonMethod;
		PlaceFromModel model = null;

		public deletePlace(PlaceFromModel model) {
			this.model = model;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			dialog = new ProgressDialog(PlaceBookActivity.this);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setMessage("Removing place...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			jsonMethod = new JSONMethods();
			try {
				response = jsonMethod.deletePlace(model);
				if (Constants.checkString(response)) {
					try {
						jsonObject = new JSONObject();
						if (jsonObject instanceof JSONObject) {
							if (Constants.checkString(jsonObject.optString("result"))) {
								success = true;
							} else {
								if (response instanceof String) {
									success = true;
								} else {
									success = false;
									result = Constants.ERROR;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						success = false;
						result = Constants.ERROR;
					}

				} else {

					result = Constants.ERROR;
					success = false;

				}

			} catch (Exception e) {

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

			} catch (final IllegalArgumentException e) {
				// Do nothing.
			} catch (final Exception e) {
				// Do nothing.
			} finally {
				dialog = null;
			}

			if (success) {

				Constants.customToast(PlaceBookActivity.this, "Place has been removed successfully").show();
				Constants.PLACE_FROM_MODEL = null;
				// The map menu choice and a true "placeRemove" flag are saved only when the screen
				// was opened with a "FromWhere" value.
				if(Constants.checkString(from_which_class)) {
					loginDetailPref_editor.putInt("menu", Constants.MAP);
					loginDetailPref_editor.putBoolean("placeRemove",true);
					loginDetailPref_editor.apply();
				}
				PlaceBookActivity.this.finish();
				overridePendingTransition(R.anim.backleft, R.anim.backright);
			} else {
				Constants.connectionfailedDialog(PlaceBookActivity.this, result);
			}
		}
	}

	/**
	 * Uploads the current imageData as the place's new photo under the point-of-interest id given
	 * to the constructor.
	 */
	private class updateOrRemovePlacesTask extends AsyncTask<String, String, String> {

		JSONObject jsonObject;
		String result;
		boolean success;
		String response;
		ProgressDialog place_dialog;
		String point_of_interest_id;
		String photo;
		String pointOfInterestId;

		public updateOrRemovePlacesTask(String pointOfInterestId) {
			this.pointOfInterestId = pointOfInterestId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// gps is replaced with a new tracker for this activity before the upload starts.
			gps = new GPSTracker(PlaceBookActivity.this);
			
			place_dialog = new ProgressDialog(PlaceBookActivity.this);
			place_dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			place_dialog.setMessage("Updating place...");
			place_dialog.setCancelable(false);
			place_dialog.show();

		}

		@Override
		protected String doInBackground(String... params) {

			try {
				
				jsonMethod = new JSONMethods();

				try {
					// The bitmap is sent as Base64 of a full-quality JPEG with a data-URI prefix;
					// with no bitmap, photo stays null and is passed as null.
					if(imageData!=null) {
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						imageData.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						byte[] byte_arr = stream.toByteArray();
						photo = "data:image/png;base64," + com.valrinia.model.Base64.encodeBytes(byte_arr);
					}
				}catch(Exception e){
					e.printStackTrace();
				}

				response = jsonMethod.updateOrRemovePlaces(photo, pointOfInterestId);

				// Any non-empty response counts as success.
				if (Constants.checkString(response))
				{
					try
					{
						response = String.valueOf(response);
						if (response instanceof String)
						{
							success = true;
							point_of_interest_id = response.trim();

						}
						else
						{
							jsonObject = new JSONObject();
							if (jsonObject instanceof JSONObject)
							{
								success = false;
								result = jsonObject.optString("result");
							}
						}
					}
					catch (Exception exx)
					{
						success = false;
						result = Constants.ERROR;
					}

				}
				else
				{
					result = Constants.ERROR;
					success = false;
				}

			}
			catch (Exception exx)
			{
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
				// Do nothing.
			} catch (final Exception e) {
				// Do nothing.
			} finally {
				place_dialog = null;
			}

			if (success) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(nowBookFrom.getWindowToken(), 0);

				// After success the local picture file is deleted: either the camera file or the
				// file of the MediaStore copy made for a gallery pick.
				if (Constants.checkString(imagePath) && imageData != null) {
					File file = new File(imagePath);
					try {
						if (file.exists()) {
							file.delete();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
				
				// Sets PLACE_DATA_CHANGED and stores the place's id in PLACE_ID_TO_REFRESH;
				// reading the id needs Constants.PLACE_FROM_MODEL, which back, deletion and a
				// successful booking set to null, to still be set.
				Constants.PLACE_DATA_CHANGED = true;
				Constants.PLACE_ID_TO_REFRESH = Constants.PLACE_FROM_MODEL.getEntityPointOfInterestId();

				Constants.customToast(PlaceBookActivity.this, "Place has been updated successfully").show();

			} else {
				Constants.connectionfailedDialog(PlaceBookActivity.this, result);
			}
		}
	}
	
	/**
	 * Books from the place: the pickup is the place's address and coordinates, and the destination
	 * is the book-from field with endLati and endLongi.
	 */
	private class FromBooknowAstask extends AsyncTask<String, String, String> {
		JSONObject jsonObject;
		String response,result;
		JSONMethods jsonMethod;
		String bookingNotes;
		String startAddress,endAddress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The notes and addresses are read in onPreExecute, on the UI thread.
			bookingNotes = otherReqBookFrom.getText().toString();
			startAddress = sourceAddressBookFrom.getText().toString();
			endAddress = destnAddressBookFrom.getText().toString();
			ringProgressDialog = ProgressDialog.show(PlaceBookActivity.this, "", "Booking in progress...",true);
			ringProgressDialog.setCancelable(false);
		}

		@Override
		protected String doInBackground(String... params){
			try {

				// The date text comes from the book-from date field.
				date_time = nowBookFrom.getText().toString();

				// When the destination has no coordinates yet, the text is geocoded here on the
				// background thread, so endLati and endLongi are set before the request is sent.
				if (endLati == 0 || endLongi == 0) {
					try {
						String address = gps.getLatiLongiFromLocation(endAddress, PlaceBookActivity.this);
						// The geocoder's answer is split on a comma into latitude and longitude
						// text; an answer with fewer than two parts, or one that is not a number,
						// throws, the catch logs it, and the coordinates stay zero.
						String[] splited = address.split(",");
						if (Constants.checkString(splited[0]) && Constants.checkString(splited[1])) {
							endLati = Double.parseDouble(splited[0]);
							endLongi = Double.parseDouble(splited[1]);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			
				jsonMethod = new JSONMethods();
				checkBookExp = false;
				
				// The place is the pickup here, so the destination must differ from it
				if(endLati != place_lati || endLongi != place_longi){
					
					// Constants.USER_MODEL must be non-null here; onResume rebuilds it from
					// preferences when it is missing.
					String PersonId = Constants.USER_MODEL.getPersonId();
					String FullName = Constants.USER_MODEL.getFullName();
					String EmailAddress = Constants.USER_MODEL.getEmailAddress();
					Constants.USER_MODEL.getPassCode();
					
					// The country lookup runs here, on the background thread, and only while
					// CountryOfResidence is empty.
					if (Constants.checkString(CountryOfResidence)) {
						System.out.println("CountryOfResidence " + CountryOfResidence);
					} else {
						String Countrycode = getCountryCode();
						CountryCodes phone = new CountryCodes();
						CountryOfResidence = phone.fetchCountry(Countrycode);
					}
					
				
					// Coordinates go in longitude-then-latitude order for each end, with the place
					// as the start; the notes, driver preferences and vehicle flags come from the
					// book-from tab.
					response = jsonMethod.placeBookNow(PersonId, FullName, EmailAddress, null, bookingNotes, femaleDriverBookFrom, 
							disabledDriverBookFrom, startAddress, place_longi, place_lati, endAddress, endLongi, endLati, CountryOfResidence, 
							bikeRequiredBookFrom, fourPassengerCarRequiredBookFrom, sixPassengerCarRequiredBookFrom, sevenPassengerCarRequiredBookFrom, 
							eightPassengerCarRequiredBookFrom, limousineRequiredBookFrom, QuoteOnly, date_time,bookingautoconnect);
					System.out.println("response book now "+response);
					// Any non-empty response counts as a successful booking or quote, and its text
					// is kept for the next screen.
					if (Constants.checkString(response))
					{
						 response = ""+response;
						if (response instanceof String && Constants.checkString(response))
						{
							checkBookExp = true;
							
						}
						else
						{
							checkBookExp =false;
							result = Constants.ERROR;
						}
					}
					else
					{
						checkBookExp =false;
						result = Constants.ERROR;
					}
					
					}else{
						checkBookExp = false;
						result = "Source and Destination Address Could not be same";
					}

				
			}catch (Exception e) {
				Log.e(e.getClass().getName(), e.getMessage(), e);
				checkBookExp = false;
				result = Constants.ERROR;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			try {
				if (ringProgressDialog != null && ringProgressDialog.isShowing()) {

					ringProgressDialog.dismiss();

				}

			} catch (final IllegalArgumentException e) {
				// Do nothing.
			} catch (final Exception e) {
				// Do nothing.
			} finally {
				ringProgressDialog = null;
			}
			
			if(checkBookExp){
				
				
				// On success the booking start is recorded as the place, the pin position and the
				// shared place model are cleared, and QuoteOnly chooses the next screen.
				Constants.BOOKING_START_LONGI = place_longi;
				Constants.BOOKING_START_LATI = place_lati;

				Constants.bookingDateTime = date_time;
				
				Constants.PIN_CLICK_LATI = 0;
				Constants.PIN_CLICK_LONGI = 0;
				
				Constants.PLACE_FROM_MODEL = null;
				
				if(QuoteOnly == 0){
					// For a booking the trimmed response is stored, the map is saved as the menu,
					// several navigation flags are reset, and MapScreenActivity opens with both
					// ends passed as strings; a quote stores the untrimmed response and opens
					// QuoteNowActivity.
					Constants.RESPONSE_BOOK_NOW = response.trim();
					loginDetailPref_editor.putInt("menu", Constants.MAP);
					loginDetailPref_editor.apply();
					Constants.BACK_TO_MAP_OR_BOOKING_GRID = false;
					Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
					Constants.FAVORITE_MODEL = null;
					Constants.BOOKING_STATUS_UPDATE = false;
					Constants.BACK_FROM_BOOKING_MODEL = false;

					Intent bookingGrid = new Intent(PlaceBookActivity.this, MapScreenActivity.class);
					bookingGrid.putExtra("startAddress", startAddress);
					bookingGrid.putExtra("startLatitude", String.valueOf(place_lati));
					bookingGrid.putExtra("startLongitude", String.valueOf(place_longi));
					bookingGrid.putExtra("endAddress", endAddress);
					bookingGrid.putExtra("endLatitude", String.valueOf(endLati));
					bookingGrid.putExtra("endLongitude", String.valueOf(endLongi));
					bookingGrid.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					bookingGrid.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(bookingGrid);
					PlaceBookActivity.this.finish();
					overridePendingTransition(R.anim.left, R.anim.right);
					
				}else if(QuoteOnly == 1){
					Constants.RESPONSE_QUOTE = response;
					Constants.QUOTE_BACK = false;
					Constants.QUOTE_TO_MAP = true;
					
					Intent quotenow = new Intent(PlaceBookActivity.this, QuoteNowActivity.class);
					startActivity(quotenow);
					PlaceBookActivity.this.finish();
					overridePendingTransition(R.anim.left, R.anim.right);
				}
				
			}else{
				// The dialog shows Constants.ERROR, or the same-address text when the destination
				// equals the place.
				Constants.connectionfailedDialog(PlaceBookActivity.this, result);
			}
		}
	}

	/**
	 * Holds the most recent book-to task started by check_cred.
	 */
	ToBooknowAstask btask;
	/**
	 * Books to the place: the pickup is the book-to field with startLati and startLongi, and the
	 * destination is the place's address and coordinates.
	 */
	private class ToBooknowAstask extends AsyncTask<String, String, String> {
		JSONObject jsonObject;
		String response,result;
		JSONMethods jsonMethod;
		String bookingNotes;
		String startAddress,endAddress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The notes and both addresses are read here, on the UI thread, before the background
			// work starts.
			bookingNotes = otherReqBookTo.getText().toString();
			startAddress = sourceAddressBookTo.getText().toString();
			endAddress = destnAddressBookTo.getText().toString();
			ringProgressDialog = ProgressDialog.show(PlaceBookActivity.this, "", "Booking in progress...",true);
			ringProgressDialog.setCancelable(false);
		}

		@Override
		protected String doInBackground(String... params){
			try {

				// The date text comes from the book-to date field.
				date_time = nowEditBookTo.getText().toString();

				jsonMethod = new JSONMethods();
				checkBookExp = false;

				// When the source has no coordinates yet, the text is geocoded here on the
				// background thread, so startLati and startLongi are set before the request is
				// sent.
				if (startLati == 0 || startLongi == 0) {
					try {
						String address = gps.getLatiLongiFromLocation(startAddress, PlaceBookActivity.this);
						String[] splited = address.split(",");
						if (Constants.checkString(splited[0]) && Constants.checkString(splited[1])) {
							startLati = Double.parseDouble(splited[0]);
							startLongi = Double.parseDouble(splited[1]);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
					
				// The start must differ from the place's position. If both coordinates match,
				// the request is not sent and the same-address message is shown.
				if(startLati != place_lati || startLongi != place_longi){
					String PersonId = Constants.USER_MODEL.getPersonId();
					String FullName = Constants.USER_MODEL.getFullName();
					String EmailAddress = Constants.USER_MODEL.getEmailAddress();
					
					
					if (Constants.checkString(CountryOfResidence)) {
						System.out.println("CountryOfResidence " + CountryOfResidence);
					} else {
						String Countrycode = getCountryCode();
						CountryCodes phone = new CountryCodes();
						CountryOfResidence = phone.fetchCountry(Countrycode);
					}
					
				
					// Here the place's coordinates are passed as the end, after the pickup's; the
					// notes, driver preferences and vehicle flags come from the book-to tab.
					response = jsonMethod.placeBookNow(PersonId, FullName, EmailAddress, null, bookingNotes, femaleDriverBookTo, disabledDriverBookTo,
							startAddress, startLongi, startLati, endAddress, place_longi, place_lati, CountryOfResidence, bikeRequiredBookTo, 
							fourPassengerCarRequiredBookTo, sixPassengerCarRequiredBookTo, sevenPassengerCarRequiredBookTo, eightPassengerCarRequiredBookTo, 
							limousineRequiredBookTo, QuoteOnly, date_time,bookingautoconnect);
					System.out.println("response book now "+response);
					if (Constants.checkString(response))
					{
						 response = ""+response;
						if (response instanceof String && Constants.checkString(response))
						{
							checkBookExp = true;
						}
						else
						{
							checkBookExp =false;
							result = Constants.ERROR;
						}
					}
					else
					{
						checkBookExp =false;
						result = Constants.ERROR;
					}
					
					}else{
						checkBookExp = false;
						result = "Source and Destination Address Could not be same";
					}

				
			}catch (Exception e) {
				Log.e(e.getClass().getName(), e.getMessage(), e);
				checkBookExp = false;
				result = Constants.ERROR;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			try {
				if (ringProgressDialog != null && ringProgressDialog.isShowing()) {

					ringProgressDialog.dismiss();

				}

			} catch (final IllegalArgumentException e) {
				// Do nothing.
			} catch (final Exception e) {
				// Do nothing.
			} finally {
				ringProgressDialog = null;
			}
			
			if(checkBookExp){
				
				
				// The recorded booking start is the pickup's coordinates, not the place's.
				Constants.BOOKING_START_LONGI = startLongi;
				Constants.BOOKING_START_LATI = startLati;

				Constants.bookingDateTime = date_time;
				
				Constants.PIN_CLICK_LATI = 0;
				Constants.PIN_CLICK_LONGI = 0;
				
				Constants.PLACE_FROM_MODEL = null;
				
				if(QuoteOnly == 0){
					Constants.RESPONSE_BOOK_NOW = response.trim();
					loginDetailPref_editor.putInt("menu", Constants.MAP);
					loginDetailPref_editor.apply();
					Constants.BACK_TO_MAP_OR_BOOKING_GRID = false;
					Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
					Constants.FAVORITE_MODEL = null;
					Constants.BOOKING_STATUS_UPDATE = false;
					Constants.BACK_FROM_BOOKING_MODEL = false;

					Intent bookingGrid = new Intent(PlaceBookActivity.this, MapScreenActivity.class);
					bookingGrid.putExtra("startAddress", startAddress);
					bookingGrid.putExtra("startLatitude", String.valueOf(startLati));
					bookingGrid.putExtra("startLongitude", String.valueOf(startLongi));
					bookingGrid.putExtra("endAddress", endAddress);
					bookingGrid.putExtra("endLatitude", String.valueOf(place_lati));
					bookingGrid.putExtra("endLongitude", String.valueOf(place_longi));
					bookingGrid.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					bookingGrid.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(bookingGrid);
					PlaceBookActivity.this.finish();
					overridePendingTransition(R.anim.left, R.anim.right);
				}else if(QuoteOnly == 1){
					Constants.RESPONSE_QUOTE = response;
					Constants.QUOTE_BACK = false;
					Constants.QUOTE_TO_MAP = true;
				
					Intent quotenow = new Intent(PlaceBookActivity.this, QuoteNowActivity.class);
					// finish only marks the activity to close, so the quote screen still starts
					// from it afterwards.
					finish();
					startActivity(quotenow);
					overridePendingTransition(R.anim.left, R.anim.right);
				}
				
			}else{
				Constants.connectionfailedDialog(PlaceBookActivity.this, result);
			}
		}
	}


}
