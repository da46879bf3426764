/*
 * Runs the passenger's book-a-cab screen: it prefills the pickup address and time from the
 * device's location, lets the user pick a vehicle type and driver preferences, checks each typed
 * address with a geocoding web service, and then sends either a booking or a quote request. Focus
 * listeners and onClick set the shared flags sourceValid/sourceChecked and their destination pair,
 * and check_cred reads them to decide whether to validate first or send. validateAddressAsytask
 * writes those flags and the coordinate fields, and BooknowAstask reads them. onResume leaves for
 * PusherInitializationActivity when Home was pressed or the Pusher connection is down, applies
 * results from AddressPickActivity, and registers four local broadcast receivers that onPause
 * removes. A booking hands off to MapScreenActivity and a quote to QuoteNowActivity, both through
 * static fields in Constants.
 */
package com.valrinia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pusher.client.connection.ConnectionState;
import com.valrinia.R;
import com.valrinia.model.GPSTracker;
import com.valrinia.model.PlaceFromModel;
import com.valrinia.model.UserModel;
import com.valrinia.picasso.Picasso;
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

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Serves as the click listener for every view wired at the end of initializeViews. The touch
 * listeners added in onCreate only tint or restyle the pressed view and return false, so the same
 * gesture still reaches onClick.
 */
public class BookNowActivity extends Activity implements View.OnClickListener {

	/**
	 * Shared by BooknowAstask and SetAddresstask: each shows it in onPreExecute, and onPostExecute
	 * dismisses it and sets it back to null.
	 */
	ProgressDialog ringProgressDialog;
	/**
	 * Holds the most recent booking task started by check_cred.
	 */
	BookNowActivity.BooknowAstask btask;
	RelativeLayout headerLayout;
	TextView screen_name_imgvw;
	ImageView back_imgvw, search_imgvw;
	CircleImageView image;
	Typeface boldFont, textFont;
	TextView driver_name,bookcab_txt, confirmed_txt, onRoute_txt, pickup_txt, arrival_txt;
	RatingBar rating;
	EditText now_etext;
	CustomEditText sourceAddress_etext, destnAddress_etext,otherReq_etext;
	ImageView disabled_imgvw, woman_imgvw,sourceAddressPick_imgvw, destnAddress_imgvw, bikeIcon, fourPassengerCarIcon, sixPassengerCarIcon,sevenPassengerIcon, eightPassengerCarIcon, limousineIcon,bookCabImage;
	TextView bookNow, quoteMe;
	// "1" when the GPS fix is less accurate than 10 metres
	String bookingautoconnect = "0";
	private Rect rect;
	Geocoder geocoder;
	/**
	 * Starts as an empty list, so the isEmpty check in SetAddresstask works even when the geocoder
	 * throws and leaves the list unassigned.
	 */
	List<Address> addresses = new ArrayList<Address>();
	String address, city, state, country;
	/**
	 * Filled lazily in BooknowAstask from the phone country code, only while it is still empty;
	 * later bookings from the same screen reuse it.
	 */
	String CountryOfResidence;
	GPSTracker gps;
	GPSTrack gps_track;
	/**
	 * "MyLoginPrefsFile" holds the "home" flag read in onResume, the profile fields used to
	 * rebuild Constants.USER_MODEL, and the "menu" and "ready" values written after a booking.
	 */
	SharedPreferences LoginDetailPref;
	SharedPreferences.Editor loginDetailPref_editor;

	/**
	 * Captured from the Book Now button's layout padding in initializeViews. The touch listeners
	 * reapply them after every background swap because a new background drawable can replace the
	 * view's padding with its own.
	 */
	int topPadding, bottomPadding;
	ImageView confirmedImage, onRouteImage,
			pickUpImage, arrivalImage;
	/**
	 * Measured height of the "Book cab" label; initializeViews makes each of the five status rows
	 * this tall.
	 */
	int height;
	LinearLayout car_layout;
	FrameLayout bookLayout, confirmedLayout, onRouteLayout,
			pickUpLayout, arrivalLayout;
	View leftMenuBar, bookSideBar, confirmSideBar, onRouteSideBar,
			pickUpSideBar, arrivelSideBar;
	RelativeLayout bookingMenuLayout;
	LinearLayout buttonLayout;

	/**
	 * Sent to the server as "0"/"1" strings. After any vehicle click exactly one of the six
	 * vehicle flags is "1", and the four-passenger car is the default.
	 */
	String femaleDriver = "0", disabledDriver = "0", bikeRequired = "0",sixPassengerCar = "0",sevenPassengerCar = "0",eightPassengerCar = "0",limousineCar = "0";
	String fourPassengerCar = "1";
	/**
	 * Integer toggles that mirror femaleDriver and disabledDriver, flipped between 0 and 1 in
	 * onClick.
	 */
	int femaleSelect = 0,disabledSelect = 0;
	/**
	 * Start coordinates come from the GPS prefill, the address picker or source validation; end
	 * coordinates come only from the picker or destination validation.
	 */
	double startLati = 0, startLongi = 0, endLati=0, endLongi = 0;
	/**
	 * A "Checked" flag means a verdict exists for the current text and "Valid" means it passed.
	 * Gaining focus clears both for that field, and check_cred books only when both are true for
	 * source and destination. checkBookExp is the outcome of the booking request and checkError
	 * the outcome of the GPS prefill.
	 */
	boolean sourceValid = false, destinationValid = false, sourceChecked = false,
			destinationChecked = false, checkBookExp, checkError;
	/**
	 * Set from the GPS fix in the prefill task and copied into the start coordinates.
	 */
	Double currentLati = 0.0, currentLongi = 0.0;
	/**
	 * format is overwritten by every showTime call with "AM" or "PM". date holds the date half of
	 * the picker preview, and date_time is the now_etext text sent with the booking.
	 */
	String format = "", date = "", whole_addres, passngr_name="",date_time = "";

	/**
	 * dateTime is produced on the prefill task's background thread; the two BeforeText strings are
	 * captured when a field gains focus.
	 */
	String dateTime,destinationBeforeText,sourceBeforeText;
	boolean sourceBeforeValid, destinationBeforeValid;
	CountDownTimer timer;
	TimePicker time_picker;
	/**
	 * The three Selected values seed the DatePicker, with monthSelected zero-based like
	 * Calendar.MONTH. hour and minute are the picker's time half. QuoteOnly is 0 for a booking and
	 * 1 for a quote; it is passed to placeBookNow and picks the next screen.
	 */
	int yearSelected, monthSelected, dateSelected,hour,minute,QuoteOnly=0;
	
	/**
	 * Started in onResume and stopped in onPause; its listener records Home presses for the next
	 * onResume.
	 */
	HomeWatcher mHomeWatcher;
	
	/**
	 * Handles "online_status" broadcasts. The key "businessId_driverId_personId_0_0" is the same
	 * one checked in initializeViews; when PUSHER_ONLINE_LIST contains it the avatar gets the
	 * primary-colour border, otherwise the window-background colour.
	 */
	private BroadcastReceiver mOnlineReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constants.isConnected(context)) {
				headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
				if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0")) {
					image.setBorderColor(getResources().getColor(R.color.colorPrimary));
				}else{
					image.setBorderColor(getResources().getColor(R.color.windowBackground));
				}
			}else{
				headerLayout.setBackgroundColor(Color.RED);
				Constants.connectionfailedDialog(context,getResources().getString(R.string.internet_failed));
			}
		}
	};
	
	/**
	 * Handles "internet" broadcasts; a missing "status" extra reads as false and paints the header
	 * red.
	 */
	private BroadcastReceiver mInternetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getBooleanExtra("status", false)){
				headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
			}else{
				headerLayout.setBackgroundColor(Color.RED);
			}
		}
	};
	
	/**
	 * Handles "cabCall" broadcasts by showing a toast with the "name" extra, but only while
	 * connected.
	 */
	private BroadcastReceiver cabToastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constants.isConnected(context)) {
				headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
				Constants.customToast(BookNowActivity.this,"We are calling "+intent.getStringExtra("name")+" now.").show();
			}else{
				headerLayout.setBackgroundColor(Color.RED);
				Constants.connectionfailedDialog(context,getResources().getString(R.string.internet_failed));
			}
		}
	};
	
	/**
	 * Handles "cabTryAgain" broadcasts by forwarding the "person" and "booking" extras to
	 * CabTryingActivity.
	 */
	private BroadcastReceiver cabTryAgainReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constants.isConnected(context)) {
				headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
				Intent cabIntent = new Intent(getApplicationContext(), CabTryingActivity.class);
				cabIntent.putExtra("person",intent.getStringExtra("person"));
				cabIntent.putExtra("booking",intent.getStringExtra("booking"));
				System.out.println("boosk now screen........s.......");
				startActivity(cabIntent);
			}else{
				headerLayout.setBackgroundColor(Color.RED);
				Constants.connectionfailedDialog(context,getResources().getString(R.string.internet_failed));
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_activity);
		
		// The "home" flag is cleared on creation so a Home press recorded before this screen
		// existed does not make the first onResume redirect away.
		LoginDetailPref = getSharedPreferences("MyLoginPrefsFile", 0);
		loginDetailPref_editor = LoginDetailPref.edit();
		loginDetailPref_editor.putBoolean("home", false);
		loginDetailPref_editor.apply();

		mHomeWatcher = new HomeWatcher(this);
		// A short or a long Home press both set the flag, which onResume checks when the user
		// comes back.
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

		// initializeViews reads the person id, name and rating from USER_MODEL, so without it the
		// screen finishes and returns before any listener is attached. calculateDimensions and
		// pre_filledDetails use the views bound in initializeViews, so the three calls must stay
		// in this order.
		if(Constants.USER_MODEL != null){
			initializeViews();
			calculateDimensions();
			pre_filledDetails();
		}else{
			finish();
			return;
		}

		// The touch listeners below share one pattern: ACTION_DOWN lays a translucent black filter
		// (alpha 75 of 255) over the image and ACTION_UP clears it. Returning false leaves the
		// event unconsumed, so the click handler still fires.
		back_imgvw.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {

					back_imgvw.setColorFilter(Color.argb(0, 0, 0, 0));

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					back_imgvw.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());
				}
				return false;
			}
		});

		search_imgvw.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {

					search_imgvw.setColorFilter(Color.argb(0, 0, 0, 0));

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					search_imgvw.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());

				}
				return false;
			}
		});
		
		// Pressing greys the text and swaps in the pressed background; releasing restores white
		// text and the normal background. Padding is reset each time because setBackgroundResource
		// can change it.
		bookNow.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					bookNow.setTextColor(Color.parseColor("#ffffff"));
					v.setBackgroundResource(R.drawable.orange_button_background);
					bookNow.setPadding(0, topPadding, 0, bottomPadding);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bookNow.setTextColor(Color.parseColor("#b4b4b4"));
					v.setBackgroundResource(R.drawable.orange_button_background_clicked);
					bookNow.setPadding(0, topPadding, 0, bottomPadding);
				}
				return false;
			}
		});

		quoteMe.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					quoteMe.setTextColor(Color.parseColor("#ffffff"));
					v.setBackgroundResource(R.drawable.orange_button_background);
					quoteMe.setPadding(0, topPadding, 0, bottomPadding);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					quoteMe.setTextColor(Color.parseColor("#b4b4b4"));
					v.setBackgroundResource(R.drawable.orange_button_background_clicked);
					quoteMe.setPadding(0, topPadding, 0, bottomPadding);
				}
				return false;
			}
		});

		sourceAddressPick_imgvw.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					sourceAddressPick_imgvw.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					sourceAddressPick_imgvw.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),v.getBottom());

				}
				return false;
			}
		});

		destnAddress_imgvw.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					destnAddress_imgvw.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					destnAddress_imgvw.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),v.getBottom());
				}
				return false;
			}
		});
		
		
		disabled_imgvw.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					
					disabled_imgvw.setColorFilter(Color.argb(0, 0, 0, 0));

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					disabled_imgvw.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),v.getBottom());

				}
				return false;
			}
		});
		
		woman_imgvw.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					
					woman_imgvw.setColorFilter(Color.argb(0, 0, 0, 0));

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					woman_imgvw.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),v.getBottom());

				}
				return false;
			}
		});
		
		
		bikeIcon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					bikeIcon.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bikeIcon.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),v.getBottom());

				}
				return false;
			}
		});
		
		fourPassengerCarIcon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					fourPassengerCarIcon.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					fourPassengerCarIcon.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),v.getBottom());

				}
				return false;
			}
		});
		
		sixPassengerCarIcon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					sixPassengerCarIcon.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					sixPassengerCarIcon.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),v.getBottom());

				}
				return false;
			}
		});
		
		sevenPassengerIcon.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					
					sevenPassengerIcon.setColorFilter(Color.argb(0, 0, 0, 0));

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					sevenPassengerIcon.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),v.getBottom());

				}
				return false;
			}
		});
		
		eightPassengerCarIcon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					eightPassengerCarIcon.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					eightPassengerCarIcon.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),v.getBottom());

				}
				return false;
			}
		});

		
		limousineIcon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					limousineIcon.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					limousineIcon.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),v.getBottom());

				}
				return false;
			}
		});

		
		
		// On leaving the pickup field, text that Constants.checkString accepts and has no passing
		// verdict is either restored from its earlier verdict or sent for validation. Text that
		// checkString rejects but is not empty turns the field red.
		sourceAddress_etext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v,boolean hasFocus) {
				if (!hasFocus) {
					String sourceText = sourceAddress_etext.getText().toString().trim();
					if (Constants.checkString(sourceText)) {
						// Gaining focus clears sourceValid, so it is true here only if something
						// set it while the field held focus, such as a picker result applied in
						// onResume or the GPS prefill.
						if(sourceValid){
							System.out.println("already checked");
						}else{
						
							// sourceBeforeText is captured when focus arrives. Leaving the field
							// with the same text keeps an address that had passed, without a network
							// request; one that had not passed stays unchecked, so booking asks the
							// server again.
							if(sourceBeforeText.equalsIgnoreCase(sourceText)){
								sourceChecked = sourceBeforeValid;
								sourceValid = sourceBeforeValid;
							}else{	
								if (Constants.isConnected(BookNowActivity.this)) {
									headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
									validateAddressAsytask atask = new validateAddressAsytask(Constants.VALIDATE_SOURCE);
									atask.execute();
								}else{
									headerLayout.setBackgroundColor(Color.RED);
									Constants.connectionfailedDialog(BookNowActivity.this,getResources().getString(R.string.internet_failed));
								}
							}
						}
					}else{
						if(sourceText.length() > 0){
							sourceAddress_etext.setBackgroundResource(R.drawable.placeholder_etext_red);
							sourceValid = false;
						}
						
					}
				} else {
					// Remembers the text and its verdict before editing starts, then marks the
					// field unchecked so check_cred revalidates unless the text comes back
					// unchanged.
					sourceBeforeText = sourceAddress_etext.getText().toString().trim();
					sourceBeforeValid = sourceValid;
					sourceAddress_etext.setBackgroundResource(R.drawable.placeholder_etext);
					sourceValid = false;
					sourceChecked = false;
				} 
			}
		});
		
		destnAddress_etext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v,boolean hasFocus) {
				if (!hasFocus) {
					// The text is lower-cased before the comparisons, which are case-insensitive
					// anyway.
					String destinationText = destnAddress_etext.getText().toString().toLowerCase().trim();
					if (Constants.checkString(destinationText)) {
						if(destinationValid){
							System.out.println("already checked");
						}else{
							// R.string.destn_txt is the placeholder for "no destination". It is
							// never validated, and check_cred counts it as valid.
							if(destinationText.equalsIgnoreCase(getResources().getString(R.string.destn_txt))){
								System.out.println("default address");
							}else{
							
								// Same restore rule as the pickup field: unchanged text gets back
								// the verdict it had before focus arrived.
								if(destinationBeforeText.equalsIgnoreCase(destinationText)){
									destinationChecked = destinationBeforeValid;
									destinationValid = destinationBeforeValid;
								}else{
							
									if (Constants.isConnected(BookNowActivity.this)) {
										headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
										validateAddressAsytask atask = new validateAddressAsytask(Constants.VALIDATE_DESTINATION);
										atask.execute();
									}else{
										headerLayout.setBackgroundColor(Color.RED);
										Constants.connectionfailedDialog(BookNowActivity.this, getResources().getString(R.string.internet_failed));
									}
								}
							}
								
						}
					}else{
						if(destinationText.length() > 0){
							destnAddress_etext.setBackgroundResource(R.drawable.placeholder_etext_red);
							destinationValid = false;
						}
					}
				} else {
					destinationBeforeText = destnAddress_etext.getText().toString().trim();
					destinationBeforeValid = destinationValid;
					destnAddress_etext.setBackgroundResource(R.drawable.placeholder_etext);
					destinationValid = false;
					destinationChecked = false;
				} 
			}
		});
		
	}
	
	
	/**
	 * Each ToolTipView field is non-null only while its tooltip is on screen, and onClick uses
	 * that to show or hide it.
	 */
	private ToolTipRelativeLayout mToolTipFrameLayout;
	private ToolTipView bikeToolTipView,fourPassengerToolTipView,sixPassengerToolTipView,sevenPassengerToolTipView,eightPassengerToolTipView,limousineToolTipView;
	
	/**
	 * Shows the bike tooltip and starts a countdown of Constants.TOOLTIP_TIME ms that removes it.
	 * The null check in onFinish covers a tooltip already closed by a second tap. All six add
	 * methods reuse the one timer field, so a new tooltip replaces the reference, but an earlier
	 * timer keeps running until it finishes.
	 */
	private void addBikeToolTipView() {
		ToolTip toolTip = new ToolTip().withText("Courier/Bike").withColor(getResources().getColor(R.color.colorPrimary));
		bikeToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, findViewById(R.id.bike_icon));

		timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				if (bikeToolTipView != null) {
					bikeToolTipView.remove();
					bikeToolTipView = null;
				}
			}
		}.start();
	}

	/**
	 * Same show-then-expire pattern as addBikeToolTipView, for the limousine icon.
	 */
	private void addLimousineToolTipView() {
		ToolTip toolTip = new ToolTip().withText("Limousine").withColor(getResources().getColor(R.color.colorPrimary));
		limousineToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, findViewById(R.id.limousine_icon));

		timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				if (limousineToolTipView != null) {
					limousineToolTipView.remove();
					limousineToolTipView = null;
				}
			}
		}.start();
	}
	
	/**
	 * Same show-then-expire pattern, for the four-passenger car icon.
	 */
	private void addFourPassengerToolTipView() {
		ToolTip toolTip = new ToolTip().withText("Up to 4 passengers").withColor(getResources().getColor(R.color.colorPrimary));
		fourPassengerToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, findViewById(R.id.four_passenger_car_icon));

		timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				if (fourPassengerToolTipView != null) {
					fourPassengerToolTipView.remove();
					fourPassengerToolTipView = null;
				}
			}
		}.start();
	}

	/**
	 * Same show-then-expire pattern, for the seven-passenger car icon.
	 */
	private void addSevenPassengerToolTipView() {
		ToolTip toolTip = new ToolTip().withText("Up to 7 passengers").withColor(getResources().getColor(R.color.colorPrimary));
		sevenPassengerToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, findViewById(R.id.seven_passenger_car_icon));

		timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				if (sevenPassengerToolTipView != null) {
					sevenPassengerToolTipView.remove();
					sevenPassengerToolTipView = null;
				}
			}
		}.start();
	}
	
	
	/**
	 * Same show-then-expire pattern, for the six-passenger car icon.
	 */
	private void addSixPassengerToolTipView() {
		ToolTip toolTip = new ToolTip().withText("Up to 6 passengers").withColor(getResources().getColor(R.color.colorPrimary));
		sixPassengerToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, findViewById(R.id.six_passenger_car_icon));

		timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				if (sixPassengerToolTipView != null) {
					sixPassengerToolTipView.remove();
					sixPassengerToolTipView = null;
				}
			}
		}.start();
	}
	
	/**
	 * Same show-then-expire pattern, for the eight-passenger car icon.
	 */
	private void addEightPassengerToolTipView() {
		ToolTip toolTip = new ToolTip().withText("8 or more passengers").withColor(getResources().getColor(R.color.colorPrimary));
		eightPassengerToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, findViewById(R.id.eight_passenger_car_icon));

		timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				if (eightPassengerToolTipView != null) {
					eightPassengerToolTipView.remove();
					eightPassengerToolTipView = null;
				}
			}
		}.start();
	}
	

	/**
	 * Binds every view and applies the fonts. It then sizes the five status rows and the bars that
	 * join their icons, loads the passenger's avatar, name and rating, and registers this activity
	 * as the click listener. It needs Constants.USER_MODEL to be non-null.
	 */
	private void initializeViews() {

		mToolTipFrameLayout = (ToolTipRelativeLayout) findViewById(R.id.book_tooltipframelayout);

		boldFont = Typeface.createFromAsset(getAssets(), "Lato-Bold.ttf");
		textFont = Typeface.createFromAsset(getAssets(), "Lato-Regular_0.ttf");

		headerLayout = (RelativeLayout) findViewById(R.id.bookNow_header);
		back_imgvw = (ImageView) findViewById(R.id.back_new);
		back_imgvw.setImageResource(R.drawable.ic_back);
		rating = (RatingBar) findViewById(R.id.ratingBar);

		screen_name_imgvw = (TextView) findViewById(R.id.screen_name_new);
		screen_name_imgvw.setText("Book Cab");
		search_imgvw = (ImageView) findViewById(R.id.search_new);
		search_imgvw.setVisibility(View.INVISIBLE);
		image = (CircleImageView) findViewById(R.id.image);
		
		driver_name = (TextView) findViewById(R.id.driver_name);

		bookingMenuLayout = (RelativeLayout) findViewById(R.id.passenger_booking_menu_layout);
		bookcab_txt = (TextView) findViewById(R.id.book_bookcab_txt);
		confirmed_txt = (TextView) findViewById(R.id.book_confirmed_txt);
		onRoute_txt = (TextView) findViewById(R.id.book_onRoute_txt);
		pickup_txt = (TextView) findViewById(R.id.book_pickup_txt);
		arrival_txt = (TextView) findViewById(R.id.book_arrival_txt);
		leftMenuBar = findViewById(R.id.book_now_menu_bar);

		bookLayout = (FrameLayout) findViewById(R.id.book_now_menu_layout);
		confirmedLayout = (FrameLayout) findViewById(R.id.confirmed_now_image_menu_layout);
		onRouteLayout = (FrameLayout) findViewById(R.id.on_route_now_image_menu_layout);
		pickUpLayout = (FrameLayout) findViewById(R.id.pick_up_now_image_menu_layout);
		arrivalLayout = (FrameLayout) findViewById(R.id.arrival_now_image_menu_layout);

		bookSideBar = findViewById(R.id.book_now_image_side_bar);
		confirmSideBar = findViewById(R.id.confirmed_now_image_side_bar);
		onRouteSideBar = findViewById(R.id.on_route_now_image_side_bar);
		pickUpSideBar = findViewById(R.id.pick_up_now_image_side_bar);
		arrivelSideBar = findViewById(R.id.arrival_now_image_side_bar);

		bookCabImage = (ImageView) findViewById(R.id.book_book_cab_image);
		confirmedImage = (ImageView) findViewById(R.id.book_confirmed_cab_image);
		onRouteImage = (ImageView) findViewById(R.id.book_on_route_image);
		pickUpImage = (ImageView) findViewById(R.id.book_pick_up_image);
		arrivalImage = (ImageView) findViewById(R.id.book_arrival_image);
		
		now_etext = (EditText) findViewById(R.id.now_etext);

		sourceAddress_etext = (CustomEditText) findViewById(R.id.sourceAddress_etext);
		destnAddress_etext = (CustomEditText) findViewById(R.id.destnAddress_etext);
		otherReq_etext = (CustomEditText) findViewById(R.id.otherReq_etext);

		bookNow = (TextView) findViewById(R.id.book_now_imgvw);
		quoteMe = (TextView) findViewById(R.id.quote_me_imgvw);

		topPadding = bookNow.getPaddingTop();
		bottomPadding = bookNow.getPaddingBottom();

		buttonLayout = (LinearLayout) findViewById(R.id.book_quote_button_layout);
		car_layout = (LinearLayout) findViewById(R.id.book_now_car_layout);

		disabled_imgvw = (ImageView) findViewById(R.id.disabled_imgvw);
		woman_imgvw = (ImageView) findViewById(R.id.woman_imgvw);

		sourceAddressPick_imgvw = (ImageView) findViewById(R.id.sourceAddressPick_imgvw);
		destnAddress_imgvw = (ImageView) findViewById(R.id.destnAddress_imgvw);

		bikeIcon = (ImageView) findViewById(R.id.bike_icon);
		fourPassengerCarIcon = (ImageView) findViewById(R.id.four_passenger_car_icon);
		sixPassengerCarIcon = (ImageView) findViewById(R.id.six_passenger_car_icon);
		sevenPassengerIcon = (ImageView) findViewById(R.id.seven_passenger_car_icon);
		eightPassengerCarIcon = (ImageView) findViewById(R.id.eight_passenger_car_icon);
		limousineIcon = (ImageView) findViewById(R.id.limousine_icon);

		now_etext.setTypeface(textFont);
		sourceAddress_etext.setTypeface(textFont);
		destnAddress_etext.setTypeface(textFont);
		otherReq_etext.setTypeface(textFont);
		
		screen_name_imgvw.setTypeface(textFont);
		bookcab_txt.setTypeface(textFont);
		confirmed_txt.setTypeface(textFont);
		pickup_txt.setTypeface(textFont);
		arrival_txt.setTypeface(textFont);
		onRoute_txt.setTypeface(textFont);

		bookNow.setTypeface(boldFont);
		quoteMe.setTypeface(boldFont);

		bookcab_txt.setText(getResources().getText(R.string.book_cab_txt));
		// measure(0, 0) passes an UNSPECIFIED spec, so each view reports its natural size before
		// layout has run; without it the measured sizes read here would be 0.
		bookcab_txt.measure(0, 0);
		
		bookCabImage.setImageResource(R.drawable.ic_book_status);
		bookCabImage.measure(0, 0);
		

		bookingMenuLayout.measure(0, 0);
		
		System.out.println("heighttttttttttttttttttttttttttttt     "+bookingMenuLayout.getMeasuredHeight()+"   "+bookcab_txt.getMeasuredHeight()+"    "+bookCabImage.getMeasuredHeight());

		// Every status row takes the label's height, so each row is one text line tall.
		height = bookcab_txt.getMeasuredHeight();

		bookLayout.getLayoutParams().height = height;
		confirmedLayout.getLayoutParams().height = height;
		onRouteLayout.getLayoutParams().height = height;
		pickUpLayout.getLayoutParams().height = height;
		arrivalLayout.getLayoutParams().height = height;

		System.out.println("height   "+height);
		int width = bookCabImage.getMeasuredWidth();
		System.out.println("width   "+width+"   "+(width / 2));
		// The vertical bar starts at the icon's horizontal centre minus 2 px and half a row down
		// minus 1 dp. With a 48 px icon, 40 px rows and density 2.0, the margins are left 22 and
		// top 18.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(width / 2 - 2, height / 2 - dpToPx(1), 0, 0);
		leftMenuBar.setLayoutParams(params);

		FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// The four horizontal stubs share these offsets; the arrival stub below uses height / 2
		// without the 1 dp lift.
		childParams.setMargins(width / 2 - 2, height / 2 - dpToPx(1), 0, 0);

		bookSideBar.setLayoutParams(childParams);
		confirmSideBar.setLayoutParams(childParams);
		onRouteSideBar.setLayoutParams(childParams);
		pickUpSideBar.setLayoutParams(childParams);

		FrameLayout.LayoutParams childParams1 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		childParams1.setMargins(width / 2 - 2, height / 2, 0, 0);
		arrivelSideBar.setLayoutParams(childParams1);

		// The half-width in pixels is passed to dpToPx, so it is scaled by density again: a 48 px
		// icon on a 2.0 screen gives dpToPx(26) = 52 px.
		bookSideBar.getLayoutParams().width = dpToPx((width / 2) + 2);
		bookSideBar.getLayoutParams().height = dpToPx(3);

		confirmSideBar.getLayoutParams().width = dpToPx((width / 2) + 2);
		confirmSideBar.getLayoutParams().height = dpToPx(3);

		onRouteSideBar.getLayoutParams().width = dpToPx((width / 2) + 2);
		onRouteSideBar.getLayoutParams().height = dpToPx(3);

		pickUpSideBar.getLayoutParams().width = dpToPx((width / 2) + 2);
		pickUpSideBar.getLayoutParams().height = dpToPx(3);

		arrivelSideBar.getLayoutParams().width = dpToPx((width / 2) + 2);
		arrivelSideBar.getLayoutParams().height = dpToPx(3);

		leftMenuBar.getLayoutParams().width = dpToPx(3); 
		// Integer division makes height / 2 * 2 drop an odd pixel: with a 300 px menu, 41 px rows
		// and density 2.0, the bar is 300 - 40 + 4 = 264 px.
		leftMenuBar.getLayoutParams().height = bookingMenuLayout.getMeasuredHeight()
				- (height / 2 * 2)+dpToPx(2);
		System.out.println("height   "+height+"   "+(height*5)+"   "+(dpToPx(4)*4)+"   "+(height / 2));

		
		String personId = Constants.USER_MODEL.getPersonId();
		// The image URL is IMAGE_URL followed by businessId_driverId_personId; dummy_user shows
		// while loading and on error.
		Picasso.with(this).load(Constants.IMAGE_URL + Constants.USER_MODEL.getBusinessId()+"_"+Constants.USER_MODEL.getDriverId()+"_"+personId).error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(image);
		if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + personId + "_0_0")) {
			image.setBorderColor(getResources().getColor(R.color.colorPrimary));
		}else{
			image.setBorderColor(getResources().getColor(R.color.windowBackground));
		}
		image.setBorderWidth(10);
		passngr_name=Constants.USER_MODEL.getFullName();
		// Upper-cases only the first character, so "abc def" becomes "Abc def". substring(0, 1)
		// needs the name to have at least one character.
		passngr_name=passngr_name.substring(0,1).toUpperCase() + passngr_name.substring(1);
		driver_name.setText(passngr_name);
		// A rating that checkString rejects shows as zero stars; otherwise the text is parsed as a
		// float.
		if(Constants.checkString(Constants.USER_MODEL.getRating()))
			rating.setRating(Float.parseFloat(Constants.USER_MODEL.getRating()));
		else
			rating.setRating(0);
		
		
		

		now_etext.setOnClickListener(this);
		back_imgvw.setOnClickListener(this);
		sourceAddressPick_imgvw.setOnClickListener(this);
		destnAddress_imgvw.setOnClickListener(this);
		bikeIcon.setOnClickListener(this);
		fourPassengerCarIcon.setOnClickListener(this);
		sixPassengerCarIcon.setOnClickListener(this);
		sevenPassengerIcon.setOnClickListener(this);
		eightPassengerCarIcon.setOnClickListener(this);
		limousineIcon.setOnClickListener(this);
		disabled_imgvw.setOnClickListener(this);
		woman_imgvw.setOnClickListener(this);
		bookNow.setOnClickListener(this);
		quoteMe.setOnClickListener(this);
	}

	/**
	 * Sizes the header, avatar and form against the screen. On a 1080 x 1920 display the header is
	 * 153 px, the avatar 367 px square, the left margin 124 px, the time field 594 px, the other
	 * fields 831 px, and the top gaps 19 px. Each view gets new LayoutParams, so the BELOW and
	 * RIGHT_OF rules are added again here to keep the vertical chain.
	 */
	private void calculateDimensions() {
		Display display = Constants.getDeviceDimension(this);
		int width = display.getWidth();
		int height = display.getHeight();

		headerLayout.getLayoutParams().height = (int) (0.08 * height);
		image.getLayoutParams().width = (int) (0.34 * width);
		image.getLayoutParams().height = (int) (0.34 * width);

		float leftMargin = (float) (0.115 * width);
		int topMarginn = (int) (0.01 * height);
		int botommargin = 30;
		RelativeLayout.LayoutParams relative_bookcabtxtt = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relative_bookcabtxtt.setMargins((int) leftMargin, 0, 0, 0);
		now_etext.setLayoutParams(relative_bookcabtxtt);
		now_etext.getLayoutParams().width = (int) (0.55 * width);

		RelativeLayout.LayoutParams relative_sourcebtxt = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relative_sourcebtxt.setMargins((int) leftMargin, topMarginn, 0, 0);
		relative_sourcebtxt.addRule(RelativeLayout.BELOW, R.id.now_etext);
		sourceAddress_etext.setLayoutParams(relative_sourcebtxt);
		sourceAddress_etext.getLayoutParams().width = (int) (0.77 * width);

		RelativeLayout.LayoutParams relative_simg = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relative_simg.setMargins(0, topMarginn, 0, 0);
		relative_simg.addRule(RelativeLayout.BELOW, R.id.now_etext);
		relative_simg.addRule(RelativeLayout.RIGHT_OF, R.id.sourceAddress_etext);
		sourceAddressPick_imgvw.setLayoutParams(relative_simg);

		RelativeLayout.LayoutParams relative_destnbtxt = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relative_destnbtxt.setMargins((int) leftMargin, topMarginn, 0, 0);
		relative_destnbtxt.addRule(RelativeLayout.BELOW,
				R.id.sourceAddress_etext);
		destnAddress_etext.setLayoutParams(relative_destnbtxt);
		destnAddress_etext.getLayoutParams().width = (int) (0.77 * width);

		RelativeLayout.LayoutParams relative_dimg = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relative_dimg.setMargins(0, topMarginn, 0, 0);
		relative_dimg.addRule(RelativeLayout.BELOW, R.id.sourceAddress_etext);
		relative_dimg.addRule(RelativeLayout.RIGHT_OF, R.id.destnAddress_etext);
		destnAddress_imgvw.setLayoutParams(relative_dimg);

		RelativeLayout.LayoutParams relative_carLtxt = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relative_carLtxt.setMargins((int) leftMargin, 0, 0, 0);
		relative_carLtxt.addRule(RelativeLayout.BELOW, R.id.destnAddress_etext);
		car_layout.setLayoutParams(relative_carLtxt);
		car_layout.getLayoutParams().width = (int) (0.77 * width);
		
		RelativeLayout.LayoutParams relative_otherbtxt = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relative_otherbtxt.setMargins((int) leftMargin, topMarginn, 0, 0);
		relative_otherbtxt.addRule(RelativeLayout.BELOW, R.id.book_now_car_layout);
		otherReq_etext.setLayoutParams(relative_otherbtxt);
		otherReq_etext.getLayoutParams().width = (int) (0.77 * width);

		// 30 dp below the button row, converted to pixels for the margin.
		float botommargin_px = dpToPx(botommargin);
		RelativeLayout.LayoutParams relative_booknowtxt = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relative_booknowtxt.setMargins((int) leftMargin, topMarginn, 0,
				(int) botommargin_px);
		relative_booknowtxt.addRule(RelativeLayout.BELOW, R.id.otherReq_etext);
		buttonLayout.setLayoutParams(relative_booknowtxt);
		buttonLayout.getLayoutParams().width = (int) (0.77 * width);

	}

	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
		// dp is scaled by the screen's density. On a density 2.0 screen, 10 dp becomes 20 px.
		int px = Math.round(dp * displayMetrics.density);
		return px;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.now_etext:
			show_date_time_picker();
			break;

		
		case R.id.disabled_imgvw:
			
			// Each tap flips the preference between off and on and swaps the icon to match.
			if (disabledSelect == 0) {
				disabledSelect = 1;
				disabledDriver = "1";
				disabled_imgvw.setImageResource(R.drawable.ic_disabled);
			} else {
				disabledSelect = 0;
				disabledDriver = "0";
				disabled_imgvw.setImageResource(R.drawable.disabled_deactive);
			}
			
			break;
			
		case R.id.woman_imgvw:
			
			if (femaleSelect == 0) {
				femaleSelect = 1;
				femaleDriver = "1";
				woman_imgvw.setImageResource(R.drawable.ic_woman);
			} else {
				femaleSelect = 0;
				woman_imgvw.setImageResource(R.drawable.woman_deactive);
				femaleDriver = "0";
			}
			
			break;

		case R.id.sourceAddressPick_imgvw:
			
			sourceAddress_etext.setBackgroundResource(R.drawable.placeholder_etext);
			// SOURCE_ACTIVITY = 1 tells onResume that the picker's result belongs to the pickup
			// field. Known start coordinates and text are handed over as the picker's starting
			// point.
			Constants.SOURCE_ACTIVITY = 1;
			
			if (startLati != 0 && startLongi != 0) {
				Constants.SOURCE_LATI = startLati;
				Constants.SOURCE_LONGI = startLongi;
				Constants.SOURCE_ADDRESS = sourceAddress_etext.getText().toString();
			}
			
			Intent addresspickactivity = new Intent(getApplicationContext(),
					AddressPickActivity.class);
			startActivity(addresspickactivity);
			overridePendingTransition(R.anim.left, R.anim.right);
			
			break;
			
		case R.id.destnAddress_imgvw:
			
			destnAddress_etext.setBackgroundResource(R.drawable.placeholder_etext);
			Constants.SOURCE_ACTIVITY = 2;
			
			// With known end coordinates the picker opens on them; otherwise the shared fields are
			// cleared to 0.0 and "" so it does not open on an earlier point.
			if (endLati != 0 && endLongi != 0) {
				Constants.SOURCE_LATI = endLati;
				Constants.SOURCE_LONGI = endLongi;
				Constants.SOURCE_ADDRESS = destnAddress_etext.getText().toString();
			} else {
				Constants.SOURCE_LATI = 0.0;
				Constants.SOURCE_LONGI = 0.0;
				Constants.SOURCE_ADDRESS = "";
			}
			
			Intent addresspickactivity1 = new Intent(getApplicationContext(),
					AddressPickActivity.class);
			startActivity(addresspickactivity1);
			overridePendingTransition(R.anim.left, R.anim.right);
			
			break;
			
		case R.id.book_now_imgvw:
			// Hides the keyboard, marks the request as a booking, and lets check_cred decide the
			// next step.
			InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			input.hideSoftInputFromWindow(sourceAddress_etext.getWindowToken(), 0);
			QuoteOnly = 0;
			check_cred();
			break;
			
		case R.id.quote_me_imgvw:
			InputMethodManager input1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			input1.hideSoftInputFromWindow(sourceAddress_etext.getWindowToken(), 0);
			
			// A quote needs a real destination, so an empty field or the placeholder gets a toast
			// and turns red. An unchecked destination is only validated, and the user taps again
			// once the result is in. A checked, valid one sets QuoteOnly = 1 and goes through
			// check_cred; a checked, invalid one turns red.
			String address = destnAddress_etext.getText().toString().toLowerCase().trim();
			if(Constants.checkString(address) && !address.equalsIgnoreCase(getResources().getString(R.string.destn_txt))){
				
					if (!destinationChecked) {
						if (Constants.checkString(address)) {
							if (Constants.isConnected(this)) {
								headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
								validateAddressAsytask atask = new validateAddressAsytask(Constants.VALIDATE_DESTINATION);
								atask.execute();
							}else{
								headerLayout.setBackgroundColor(Color.RED);
								Constants.connectionfailedDialog(this, getResources().getString(R.string.internet_failed));
							}
						}else{
							if(address.length() > 0){
								destnAddress_etext.setBackgroundResource(R.drawable.placeholder_etext_red);
								destinationValid = false;
								destnAddress_etext.setText("");
							}
						}
					}else{
						if(destinationValid){
							QuoteOnly = 1;
							check_cred();
						}else{
							destnAddress_etext.setBackgroundResource(R.drawable.placeholder_etext_red);
						}
					}
					
							
			}else{
				Constants.customToast(this,"Please enetr a destination address").show();
				destnAddress_etext.setBackgroundResource(R.drawable.placeholder_etext_red);
				destinationValid = false;
			}
			
			break;

		// The six vehicle icons act as one radio group: a click sets its own flag to "1", the
		// other five to "0", and swaps all six images. A second tap on the same icon while its
		// tooltip is showing hides the tooltip instead of showing it again.
		case R.id.bike_icon:

			bikeRequired = "1";
			fourPassengerCar = "0";
			sixPassengerCar = "0";
			sevenPassengerCar = "0";
			eightPassengerCar = "0";
			limousineCar = "0";

			bikeIcon.setImageResource(R.drawable.bike_active);
			fourPassengerCarIcon.setImageResource(R.drawable.four_passenger_car_deactive);
			sixPassengerCarIcon.setImageResource(R.drawable.six_passenger_car_deactive);
			sevenPassengerIcon.setImageResource(R.drawable.seven_passenger_car_deactive);
			eightPassengerCarIcon.setImageResource(R.drawable.eight_passenger_car_deactive);
			limousineIcon.setImageResource(R.drawable.limousine_deactive);
			
			if (bikeToolTipView == null) {
				addBikeToolTipView();
			}else{
				bikeToolTipView.remove();
				bikeToolTipView = null;
			}

			break;

		case R.id.four_passenger_car_icon:

			bikeRequired = "0";
			fourPassengerCar = "1";
			sixPassengerCar = "0";
			sevenPassengerCar = "0";
			eightPassengerCar = "0";
			limousineCar = "0";

			bikeIcon.setImageResource(R.drawable.bike_deactive);
			fourPassengerCarIcon.setImageResource(R.drawable.four_passenger_car_active);
			sixPassengerCarIcon.setImageResource(R.drawable.six_passenger_car_deactive);
			sevenPassengerIcon.setImageResource(R.drawable.seven_passenger_car_deactive);
			eightPassengerCarIcon.setImageResource(R.drawable.eight_passenger_car_deactive);
			limousineIcon.setImageResource(R.drawable.limousine_deactive);

			if (fourPassengerToolTipView == null) {
				addFourPassengerToolTipView();
			}else{
				fourPassengerToolTipView.remove();
				fourPassengerToolTipView = null;
			}
			break;

		case R.id.six_passenger_car_icon:

			bikeRequired = "0";
			fourPassengerCar = "0";
			sixPassengerCar = "1";
			sevenPassengerCar = "0";
			eightPassengerCar = "0";
			limousineCar = "0";
			
			bikeIcon.setImageResource(R.drawable.bike_deactive);
			fourPassengerCarIcon.setImageResource(R.drawable.four_passenger_car_deactive);
			sixPassengerCarIcon.setImageResource(R.drawable.six_passenger_car_active);
			sevenPassengerIcon.setImageResource(R.drawable.seven_passenger_car_deactive);
			eightPassengerCarIcon.setImageResource(R.drawable.eight_passenger_car_deactive);
			limousineIcon.setImageResource(R.drawable.limousine_deactive);
			
			if (sixPassengerToolTipView == null) {
				addSixPassengerToolTipView();
			}else{
				sixPassengerToolTipView.remove();
				sixPassengerToolTipView = null;
			}

			break;
			
			
		case R.id.seven_passenger_car_icon:

			bikeRequired = "0";
			fourPassengerCar = "0";
			sixPassengerCar = "0";
			sevenPassengerCar = "1";
			eightPassengerCar = "0";
			limousineCar = "0";
			
			bikeIcon.setImageResource(R.drawable.bike_deactive);
			fourPassengerCarIcon.setImageResource(R.drawable.four_passenger_car_deactive);
			sixPassengerCarIcon.setImageResource(R.drawable.six_passenger_car_deactive);
			sevenPassengerIcon.setImageResource(R.drawable.seven_passenger_car_active);
			eightPassengerCarIcon.setImageResource(R.drawable.eight_passenger_car_deactive);
			limousineIcon.setImageResource(R.drawable.limousine_deactive);
			
			if (sevenPassengerToolTipView == null) {
				addSevenPassengerToolTipView();
			}else{
				sevenPassengerToolTipView.remove();
				sevenPassengerToolTipView = null;
			}
			
			break;
			
		case R.id.eight_passenger_car_icon:

			bikeRequired = "0";
			fourPassengerCar = "0";
			sixPassengerCar = "0";
			sevenPassengerCar = "0";
			eightPassengerCar = "1";
			limousineCar = "0";
			
			bikeIcon.setImageResource(R.drawable.bike_deactive);
			fourPassengerCarIcon.setImageResource(R.drawable.four_passenger_car_deactive);
			sixPassengerCarIcon.setImageResource(R.drawable.six_passenger_car_deactive);
			sevenPassengerIcon.setImageResource(R.drawable.seven_passenger_car_deactive);
			eightPassengerCarIcon.setImageResource(R.drawable.eight_passenger_car_active);
			limousineIcon.setImageResource(R.drawable.limousine_deactive);
			
			if (eightPassengerToolTipView == null) {
				addEightPassengerToolTipView();
			}else{
				eightPassengerToolTipView.remove();
				eightPassengerToolTipView = null;
			}
			
			break;
			
		case R.id.limousine_icon:

			bikeRequired = "0";
			fourPassengerCar = "0";
			sixPassengerCar = "0";
			sevenPassengerCar = "0";
			eightPassengerCar = "0";
			limousineCar = "1";
			
			bikeIcon.setImageResource(R.drawable.bike_deactive);
			fourPassengerCarIcon.setImageResource(R.drawable.four_passenger_car_deactive);
			sixPassengerCarIcon.setImageResource(R.drawable.six_passenger_car_deactive);
			sevenPassengerIcon.setImageResource(R.drawable.seven_passenger_car_deactive);
			eightPassengerCarIcon.setImageResource(R.drawable.eight_passenger_car_deactive);
			limousineIcon.setImageResource(R.drawable.limousine_active);
			
			if (limousineToolTipView == null) {
				addLimousineToolTipView();
			}else{
				limousineToolTipView.remove();
				limousineToolTipView = null;
			}
			
			break;

		case R.id.back_new:
			onBackPressed();
			break;

		}
	}
	
	/**
	 * Each tap settles at most one step: start a validation task, mark a field red, or send the
	 * request. Validation runs in the background, so the user taps again after it ends. For
	 * example, with the source validated by the GPS prefill and a typed destination not yet
	 * checked, the first tap validates the destination and the second starts BooknowAstask.
	 */
	private void check_cred(){
		String sourceAdd = sourceAddress_etext.getText().toString().trim();
		String destnAdd = destnAddress_etext.getText().toString().trim();
		
		// The destination placeholder means no destination, so it counts as checked and valid and
		// the booking can proceed without one.
		if(destnAdd.equalsIgnoreCase(getResources().getString(R.string.destn_txt))){
			destinationChecked = true;
			destinationValid = true;
		}
		
		System.out.println("  valuess     "+sourceValid+"   "+sourceChecked+"   "+destinationValid+"   "+destinationChecked);

		// The source is settled first; the destination is looked at only once the source is
		// checked and valid.
		if (!Constants.checkString(sourceAdd)) {
			sourceAddress_etext.setBackgroundResource(R.drawable.placeholder_etext_red);
			sourceValid = false;
		}else if(!sourceChecked){
			if (Constants.checkString(sourceAdd)) {
				if (Constants.isConnected(this)) {
					headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
					validateAddressAsytask atask = new validateAddressAsytask(Constants.VALIDATE_SOURCE);
					atask.execute();
				}else{
					headerLayout.setBackgroundColor(Color.RED);
					Constants.connectionfailedDialog(this,getResources().getString(R.string.internet_failed));
				}
			}else{
				if(sourceAdd.length() > 0){
					sourceAddress_etext.setBackgroundResource(R.drawable.placeholder_etext_red);
					sourceValid = false;
					sourceAddress_etext.setText("");
				}	
			}
		}else if(!sourceValid){
			sourceAddress_etext.setBackgroundResource(R.drawable.placeholder_etext_red);
		}else{
			
			if(!Constants.checkString(destnAdd)){
				destnAddress_etext.setBackgroundResource(R.drawable.placeholder_etext_red);
				destinationValid = false;
			}else if(!destinationChecked){
				if (Constants.checkString(destnAdd)) {
					if (Constants.isConnected(this)) {
						headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
						validateAddressAsytask atask = new validateAddressAsytask(Constants.VALIDATE_DESTINATION);
						atask.execute();
					}else{
						headerLayout.setBackgroundColor(Color.RED);
						Constants.connectionfailedDialog(this, getResources().getString(R.string.internet_failed));
					}
				}else{
					if(destnAdd.length() > 0){
						destnAddress_etext.setBackgroundResource(R.drawable.placeholder_etext_red);
						destinationValid = false;
						destnAddress_etext.setText("");
					}
				}
			}else if(!destinationValid){
				destnAddress_etext.setBackgroundResource(R.drawable.placeholder_etext_red);
			}else{
				// All checks passed: send the booking or quote, chosen by QuoteOnly, as long as
				// the device is online.
				if (Constants.isConnected(this)) {
					headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
					btask = new BookNowActivity.BooknowAstask();
					btask.execute();
				}else{
					headerLayout.setBackgroundColor(Color.RED);
					Constants.connectionfailedDialog(this, getResources().getString(R.string.internet_failed));
				}
			}
		}
	}
	

	/**
	 * Runs in order: the Home-press redirect, the Pusher connection check, rebuilding USER_MODEL,
	 * applying a picker result, and the header colour. The receivers at the end are registered on
	 * every path, matching the unregister calls in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		mHomeWatcher.startWatch();
		System.out.println("homeeeeeeeeeeeeeeeeeeee   "+LoginDetailPref.getBoolean("home", false));
		// Coming back after a Home press restarts the flow at PusherInitializationActivity in a
		// cleared task and closes this screen.
		if (LoginDetailPref.getBoolean("home", false)) {
			Intent passIntent = new Intent(this, PusherInitializationActivity.class);
			passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(passIntent);
			finish();
			overridePendingTransition(R.anim.left, R.anim.right);
		}else{

			// A missing phone, Pusher instance or connection, or a connection that is
			// disconnecting or disconnected, starts DisconnectService. After 1000 ms the app
			// restarts at PusherInitializationActivity. onResume already runs on the UI thread, so
			// runOnUiThread runs the Runnable at once and the Handler posts to the main looper.
			if(Constants.phone == null || Constants.MAP_PUSHER == null || Constants.MAP_PUSHER.getConnection() == null || Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.DISCONNECTING || Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.DISCONNECTED){
				Intent disconnect = new Intent(this,DisconnectService.class);
				startService(disconnect);
				System.out.println("  book now status screennnnnnnnnnn");
				
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {

								Intent passIntent = new Intent(BookNowActivity.this, PusherInitializationActivity.class);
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
			
			}else{
				
				// Rebuilds the user from saved preferences, defaulting ids to "0" and the other
				// fields to "".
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
				
				// Takes the place chosen in AddressPickActivity from ADD_PICK_LATI/LONGI and
				// PICKED_ADDRESS and marks that field as checked and valid without a server call.
				// Resetting SOURCE_ACTIVITY to 0 makes the result apply only once.
				if(Constants.SOURCE_ACTIVITY == 1 || Constants.SOURCE_ACTIVITY == 2){
					if (Constants.SOURCE_ACTIVITY == 1) {
						startLati = Constants.ADD_PICK_LATI;
						startLongi = Constants.ADD_PICK_LONGI;
						
						sourceChecked = true;
						sourceValid = true;
						whole_addres=Constants.PICKED_ADDRESS;
						sourceAddress_etext.setText(whole_addres);
					} else if (Constants.SOURCE_ACTIVITY == 2){
						endLati = Constants.ADD_PICK_LATI;
						endLongi = Constants.ADD_PICK_LONGI;
						
						destinationChecked = true;
						destinationValid = true;
						whole_addres=Constants.PICKED_ADDRESS;
						destnAddress_etext.setText(whole_addres);
					}
					Constants.SOURCE_ACTIVITY = 0;
				}
				
				if (Constants.isConnected(this)) {
					headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
				}else{
					headerLayout.setBackgroundColor(Color.RED);
					Constants.connectionfailedDialog(this, getResources().getString(R.string.internet_failed));
				}
			}
		}
		// The four actions handled here are "online_status", "internet", "cabCall" and
		// "cabTryAgain".
		LocalBroadcastManager.getInstance(this).registerReceiver(mOnlineReceiver,new IntentFilter("online_status"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mInternetReceiver,new IntentFilter("internet"));
		LocalBroadcastManager.getInstance(this).registerReceiver(cabToastReceiver,new IntentFilter("cabCall"));
		LocalBroadcastManager.getInstance(this).registerReceiver(cabTryAgainReceiver,new IntentFilter("cabTryAgain"));
	}
	
	
	

	/**
	 * The constructor's message is both the progress text and the switch that picks the field,
	 * compared with equalsIgnoreCase against VALIDATE_SOURCE and VALIDATE_DESTINATION. The check
	 * passes only if the response is non-empty JSON whose "GeoCodeList" first entry has parseable
	 * "Latitude" and "Longitude". A failure still marks the field checked, so check_cred stops at
	 * red instead of asking again.
	 */
	class validateAddressAsytask extends AsyncTask<String, String, String> {
			WebServiceParse service_parse;
			String result, startAddress, endAddress, message,response;
			ProgressDialog dialog;
			boolean success = false;
	
			public validateAddressAsytask(String message) {
				this.message = message;
			}
	
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Both texts are read here on the UI thread because doInBackground must not touch
				// views.
				startAddress = sourceAddress_etext.getText().toString().trim();
				endAddress = destnAddress_etext.getText().toString().trim();
	
				dialog = new ProgressDialog(BookNowActivity.this);
				// requestFeature has to run before show(), or the window rejects it.
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				dialog.setMessage(message);
				dialog.setCancelable(false);
				dialog.show();
			}
	
			@Override protected String doInBackground(String... params) {
					
						service_parse = new WebServiceParse();
						try {
							if(message.equalsIgnoreCase(Constants.VALIDATE_SOURCE)){
								// The address goes out with Constants.GEO_CODE and Constants.GB;
								// which text is sent depends on the message.
								response = service_parse.getValidationRes(Constants.GEO_CODE, startAddress, Constants.GB);
							}else if(message.equalsIgnoreCase(Constants.VALIDATE_DESTINATION)){
								response = service_parse.getValidationRes(Constants.GEO_CODE, endAddress, Constants.GB);
							}
							if(Constants.checkString(response)){
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject instanceof JSONObject) {
								
									try {
										// A missing "GeoCodeList" makes optJSONArray return null
										// and the call throw, and an empty list throws too; both
										// land in the catch below as a failure.
										JSONObject jsonObj = jsonObject.optJSONArray("GeoCodeList").getJSONObject(0);
										
										if(message.equalsIgnoreCase(Constants.VALIDATE_SOURCE)){
											// These fields are written on the background thread
											// and later read by BooknowAstask when it decides
											// whether to geocode again.
											startLati =     Double.parseDouble(jsonObj.getString("Latitude"));
											startLongi =    Double.parseDouble(jsonObj.getString("Longitude"));
										}else if(message.equalsIgnoreCase(Constants.VALIDATE_DESTINATION)){
											endLati =       Double.parseDouble(jsonObj.getString("Latitude"));
											endLongi =      Double.parseDouble(jsonObj.getString("Longitude"));
										}
										success=true;
									}catch (Exception exx){
										exx.printStackTrace();
										result = Constants.ERROR; success=false;
									}
								}else{
									result = Constants.ERROR; success=false;
								}
							}else{
								result = Constants.ERROR; success=false;
							}
								
							
						} catch (Exception e) {
							result = Constants.ERROR;
							success=false;
						}
				return null;
			}
	
			@Override protected void onPostExecute(String s) {
				super.onPostExecute(s);
		
				try {
					// Dismissal errors, for example when the window has already gone, are
					// swallowed so the result is still applied.
					if (dialog != null && dialog.isShowing()) {dialog.dismiss();}
				}catch (IllegalArgumentException iae) {}catch (Exception ee) {}
				finally {dialog = null;}
				
				if(success){
					if(message.equalsIgnoreCase(Constants.VALIDATE_SOURCE)){
						sourceAddress_etext.setBackgroundResource(R.drawable.placeholder_etext);
						sourceValid = true;
						sourceChecked = true;
					}else if(message.equalsIgnoreCase(Constants.VALIDATE_DESTINATION)){
						destnAddress_etext.setBackgroundResource(R.drawable.placeholder_etext);
						destinationValid = true;
						destinationChecked = true;
					}
				}else{
					// A failed check sets Checked = true and Valid = false, so the field stays red
					// until it gains focus again.
					if(message.equalsIgnoreCase(Constants.VALIDATE_SOURCE)){
						sourceAddress_etext.setBackgroundResource(R.drawable.placeholder_etext_red);
						sourceValid = false;
						sourceChecked = true;
					}else if(message.equalsIgnoreCase(Constants.VALIDATE_DESTINATION)){
						destnAddress_etext.setBackgroundResource(R.drawable.placeholder_etext_red);
						destinationValid = false;
						destinationChecked = true;
					}
				}
				
			}
	}

	
	/**
	 * Mirrors onResume: stops Home detection and removes the four receivers registered there.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mHomeWatcher.stopWatch();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mOnlineReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(cabToastReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mInternetReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(cabTryAgainReceiver);
	}

	/**
	 * Closes the screen with the reverse slide animation.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.backleft, R.anim.backright);
	}

	/**
	 * onPreExecute takes a snapshot of the form. doInBackground fills missing coordinates, works
	 * out the country code, and calls placeBookNow. onPostExecute goes to the map for a booking or
	 * to the quote screen for a quote. checkBookExp is true exactly when placeBookNow returns text
	 * that checkString accepts.
	 */
	private class BooknowAstask extends AsyncTask<String, String, String> {

		JSONMethods jsonMethod;
		JSONObject jsonObject;
		String endAddress, startAddress,bookingNotes,response,result;

		protected void onPreExecute() {
			super.onPreExecute();
			startAddress = sourceAddress_etext.getText().toString().trim();
			
			// Runs of whitespace collapse to one space and the text is lower-cased, so "  Main
			// St " is sent as "main st".
			endAddress = destnAddress_etext.getText().toString().replaceAll("\\s+", " ").toLowerCase().trim();
			date_time = now_etext.getText().toString();
			bookingNotes = otherReq_etext.getText().toString();
			
			// The dialog cannot be cancelled, so the form stays blocked until the request
			// finishes.
			ringProgressDialog = ProgressDialog.show(BookNowActivity.this, "",
					"Booking in progress...", true);
			ringProgressDialog.setCancelable(false);

		}

		@Override
		protected String doInBackground(String... params) {

			try {
				
				// Zero on either axis means the source has no coordinates yet. The lookup runs
				// here on the background thread, so startLati and startLongi are set before the
				// booking is sent.
				if (startLati == 0 || startLongi == 0) {
					try {
						// gps is created in pre_filledDetails, which onCreate runs before any
						// click can start this task.
						String address = gps.getLatiLongiFromLocation(startAddress,BookNowActivity.this);
						// getLatiLongiFromLocation is expected to return "lat,lng". A string
						// without a comma makes splited[1] throw, and that exception is caught below.
						String[] splited = address.split(",");
						if(Constants.checkString(splited[0]) && Constants.checkString(splited[1])){
							startLati = Double.parseDouble(splited[0]);
							startLongi = Double.parseDouble(splited[1]);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// An empty or placeholder destination is sent as the placeholder text itself, and
				// the end coordinates are left as they are.
				if (Constants.checkString(endAddress) && !endAddress.equalsIgnoreCase(getResources().getString(R.string.destn_txt))) {
					if (endLati == 0 || endLongi == 0) {
						try {
							String address = gps.getLatiLongiFromLocation(endAddress, BookNowActivity.this);
							String[] splited = address.split(",");
							if(Constants.checkString(splited[0]) && Constants.checkString(splited[1])){
								endLati = Double.parseDouble(splited[0]);
								endLongi = Double.parseDouble(splited[1]);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				
				}else{
					endAddress = getResources().getString(R.string.destn_txt);
				}
				
				System.out.println("st add end add "+startAddress+" "+endAddress);
				jsonMethod = new JSONMethods();
				// Start and end must differ. A start of 51.5,-0.1 and an end of 51.5,-0.1 takes the
				// "could not be same" branch.
				// With no destination, endLati and endLongi stay 0, so any non-zero start passes.
				if ((startLati != endLati) || (startLongi != endLongi)) {
					
					String PersonId = Constants.USER_MODEL.getPersonId();
					String FullName = Constants.USER_MODEL.getFullName();
					String EmailAddress = Constants.USER_MODEL.getEmailAddress();
					// getCountryCode can return null. CountryOfResidence is derived from it only
					// while no earlier value is stored.
					String Countrycode = getCountryCode();
					if(Constants.checkString(CountryOfResidence)){
						System.out.println("CountryOfResidence "+CountryOfResidence);
					}else{
						CountryOfResidence = new CountryCodes().fetchCountry(Countrycode);
					}
					// The phone number gets the country code as a prefix when one was found;
					// otherwise only the stored number is sent.
					String Telephone = (Countrycode != null ? Countrycode : "")+Constants.USER_MODEL.getTelephone();
					
					// QuoteOnly tells the server whether this is a booking or a quote, and
					// bookingautoconnect carries the GPS accuracy flag set by the prefill.
					response = jsonMethod.placeBookNow(PersonId, FullName, EmailAddress, Telephone, bookingNotes, femaleDriver, disabledDriver,
							startAddress, startLongi, startLati, endAddress, endLongi, endLati, CountryOfResidence, bikeRequired,fourPassengerCar,sixPassengerCar,sevenPassengerCar,eightPassengerCar,limousineCar,QuoteOnly,date_time,bookingautoconnect);
					
					System.out.println("response book now "+response);
					
					if(Constants.checkString(response)){
						response = response+"";
						if(response instanceof String){
							if(Constants.checkString(response)){
								checkBookExp = true;
							}else{
								checkBookExp = false; result = Constants.ERROR;
							}
						}else{
							checkBookExp = false; result = Constants.ERROR;
						}
					}else{
						checkBookExp = false; result = Constants.ERROR;
					}
					
				} else {
					// The message goes to onPostExecute, which shows it in the failure dialog.
					checkBookExp = false;result = "Source and Destination Address Could not be same";
				}
			} catch (Exception e) {
				// Any other exception ends in the generic error dialog.
				Log.e(e.getClass().getName(), e.getMessage(), e);
				checkBookExp = false; result = Constants.ERROR;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

			try {
				if (ringProgressDialog != null
						&& ringProgressDialog.isShowing()) {
					ringProgressDialog.dismiss();
				}
			} catch (IllegalArgumentException iae) {
			} catch (Exception ee) {
			} finally {
				ringProgressDialog = null;
			}

			if (checkBookExp) {
				// The date/time text and start coordinates are kept in Constants for the next
				// screen.
				Constants.bookingDateTime=date_time;
				Constants.BOOKING_START_LONGI = startLongi;
				Constants.BOOKING_START_LATI = startLati;
				if(QuoteOnly == 0){
					// A booking resets the map screen's static state (markers, pin point, status
					// flags), saves "menu" = MAP and "ready" = false, and opens MapScreenActivity
					// in a cleared task. The route is passed as string extras.
					Constants.BACK_TO_MAP_OR_BOOKING_GRID = false;
					Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
					Constants.FAVORITE_MODEL = null;
					Constants.RESPONSE_BOOK_NOW = response.trim();
					

					Constants.PLACE_FROM_MODEL = null; 					
					Constants.PIN_CLICK_LATI = 0.0;
					Constants.PIN_CLICK_LONGI = 0.0;
					Constants.BOOKING_STATUS_UPDATE = false;
					Constants.BACK_FROM_BOOKING_MODEL = false;
					MapScreenActivity.userMarker = null;
					MapScreenActivity.shownMarkerList.clear();
					MapScreenActivity.markerList.clear();
					loginDetailPref_editor.putInt("menu", Constants.MAP);
					loginDetailPref_editor.putBoolean("ready", false);
					loginDetailPref_editor.apply();
					Constants.READY = false;
					
					
					Intent bookingGrid = new Intent(BookNowActivity.this, MapScreenActivity.class);
					bookingGrid.putExtra("startAddress", startAddress);
					bookingGrid.putExtra("startLatitude", String.valueOf(startLati));
					bookingGrid.putExtra("startLongitude", String.valueOf(startLongi));
					bookingGrid.putExtra("endAddress", endAddress);
					bookingGrid.putExtra("endLatitude", String.valueOf(endLati));
					bookingGrid.putExtra("endLongitude", String.valueOf(endLongi));
					bookingGrid.putExtra("bounce", Constants.bounceId);
					bookingGrid.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					bookingGrid.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					bookingGrid.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(bookingGrid);
					finish();
					overridePendingTransition(R.anim.left, R.anim.right);
					
				}else if(QuoteOnly == 1){
					// A quote keeps the raw response for QuoteNowActivity, starts a fresh
					// PlaceFromModel, and opens the quote screen without clearing the task.
					Constants.RESPONSE_QUOTE = response;
					Constants.PLACE_FROM_MODEL = new PlaceFromModel();
					Constants.PIN_CLICK_LATI = 0.0;
					Constants.PIN_CLICK_LONGI = 0.0;
					Constants.QUOTE_BACK = false; 
					Constants.QUOTE_TO_MAP = true;
					Intent quotenow = new Intent(BookNowActivity.this,QuoteNowActivity.class);
					startActivity(quotenow);
					finish();
					overridePendingTransition(R.anim.left, R.anim.right);
				}
					

			} else {
				// result holds either the generic error or the same-address message.
				Constants.connectionfailedDialog(BookNowActivity.this, result);
			}

		}
	}
	
	
	/**
	 * Creates gps_track and gps, which getCountryCode and BooknowAstask depend on, then reads the
	 * current position in the background behind a progress dialog. With a fix it fills the time
	 * and pickup address and treats that address as validated. bookingautoconnect comes from the
	 * truncated accuracy: 25.4 m gives 25 and "1", while 8 m gives "0".
	 */
	private void pre_filledDetails() {
		gps_track = new GPSTrack(this);
		if (gps_track.checkPlayServices()) {}
		gps = new GPSTracker(this);
			
					
		new AsyncTask() {
			ProgressDialog dialog;
			int current_accuracy = 0;


			@Override
			protected void onPreExecute() {
				super.onPreExecute();

					dialog = new ProgressDialog(BookNowActivity.this);
					dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
					dialog.setMessage("Fetching Data..");
					dialog.setCancelable(false);
					dialog.show();
				
			}

			@Override
			protected Object doInBackground(Object... params) {

				String result = "";

				try {

						dateTime = getCurrentDateTime();
						// An exception inside this block leaves checkError unchanged, false on a
						// first run, so onPostExecute takes the success path with whatever fields
						// were set before the throw.
						if (gps.canGetLocation()) {

							// Location.getAccuracy is in metres; the cast drops the fraction.
							current_accuracy = (int) gps.getLocation().getAccuracy();
							
							currentLati = gps.getLatitude();
							currentLongi = gps.getLongitude();

							System.out.println("adrress is   "+currentLati+"   "+currentLongi);
							
							// The fix becomes the start point, so a booking made without editing
							// the pickup uses the device position.
							startLati = currentLati;
							startLongi = currentLongi;

							whole_addres = gps.getWholeAddressForContacts(BookNowActivity.this,currentLati,currentLongi);
							System.out.println("whole adress    "+whole_addres);

							checkError = false;
						} else {
							checkError = true;
						}
					

				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				try {
					if (dialog != null && dialog.isShowing()) {dialog.dismiss();}
				}catch (IllegalArgumentException iae) {}catch (Exception ee) {}
				finally {dialog = null;}

				if (checkError) {
					gps.showSettingsAlert();
				} else {
					if (dateTime != null) {
						now_etext.setText(dateTime);
					}
					// A resolved GPS address is marked checked and valid, so booking skips the
					// server check for it.
					if (Constants.checkString(whole_addres)) {
						sourceAddress_etext.setText(whole_addres);
						sourceValid = true;
						sourceChecked = true;
					}
					
					if(current_accuracy > 10){
						bookingautoconnect = "1";  
					}else{
						bookingautoconnect = "0";
					}
				}

				// Bold label and visible icon mark "Book cab" as the current status row once the
				// prefill ends, whatever its outcome.
				bookcab_txt.setTypeface(boldFont);
				bookCabImage.setVisibility(View.VISIBLE);
			}
		}.execute(null, null, null);
	}
	
	
	/**
	 * Builds "dd MMM yyyy" followed by showTime's 12-hour time; at 14:05 the time part is "2:05
	 * PM". The month abbreviation follows the default locale, and the result is "" if formatting
	 * throws.
	 */
	private String getCurrentDateTime() {
		String defaultDateTime = "";

		try {
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy");
			String formattedDate = df1.format(calendar.getTime());
			
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			String formattedTime = showTime(hour, minute);

			defaultDateTime = formattedDate + " " + formattedTime;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return defaultDateTime;
	}



	/**
	 * Opens a dialog whose preview text is rebuilt from two halves: date, set by the date
	 * listener, and hour/minute, set by the time listener. Save copies the preview into now_etext,
	 * and Cancel only closes the dialog.
	 */
	private void show_date_time_picker() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.date_time_picker_layout);

		DatePicker number_picker = (DatePicker) dialog.findViewById(R.id.datePicker1);
		time_picker = (TimePicker) dialog.findViewById(R.id.timePicker1);
		final TextView txt = (TextView) dialog.findViewById(R.id.date_show);
		txt.setTypeface(textFont);
		Calendar calendar = Calendar.getInstance();
		
		
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		
		time_picker.setCurrentHour(hour);
		time_picker.setCurrentMinute(minute);
		time_picker.setIs24HourView(false);
		
		SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy");
		date = df1.format(calendar.getTime());
		String timee = showTime(hour, minute);
		txt.setText(date + " " + timee);

		// The minimum date is one second before now, so today stays selectable and earlier days do
		// not.
		number_picker.setMinDate(System.currentTimeMillis() - 1000);
		
		
		// DateFormat.parse reads the leading "dd MMM yyyy" and ignores the time after it.
		// Reformatting as "dd MM yyyy" gives numeric parts to split: "05 Mar ..." becomes "05 03
		// ...", so dateSelected = 5 and monthSelected = 2 because DatePicker months start at 0.
		String fetchDate = now_etext.getText().toString();
		if(Constants.checkString(fetchDate)){
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
	        try
		    {	
	        	Date myDate = dateFormat.parse(fetchDate);
	        	System.out.println("date is   "+myDate);
	        	SimpleDateFormat newDateFormat = new SimpleDateFormat("dd MM yyyy");
	            String finalDate = newDateFormat.format(myDate);
	            
	            try {
					myDate = newDateFormat.parse(finalDate);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
		        String newFinalDate = dateFormat.format(myDate);	
		        date = newFinalDate;
		        txt.setText(newFinalDate+" "+timee);
		        
		         System.out.println("new date is   "+newFinalDate);
		         String dateArray[] = finalDate.split(" ");
		         dateSelected = Integer.parseInt(dateArray[0]);
		         monthSelected = Integer.parseInt(dateArray[1])-1;
		         yearSelected = Integer.parseInt(dateArray[2]);
	         }catch (ParseException e) {
	             e.printStackTrace();
	         }
	         
		}else{
			// With no text in now_etext the picker opens on today's date.
			if(yearSelected != 0 && monthSelected != 0 && dateSelected != 0){
				yearSelected = calendar.get(Calendar.YEAR);
				monthSelected = calendar.get(Calendar.MONTH);
				dateSelected = calendar.get(Calendar.DAY_OF_MONTH);
			}else{
				yearSelected = calendar.get(Calendar.YEAR);
				monthSelected = calendar.get(Calendar.MONTH);
				dateSelected = calendar.get(Calendar.DAY_OF_MONTH);
			}
		}
		
		System.out.println("   founded    "+dateSelected+"   "+monthSelected+"   "+yearSelected);
		// The listener pads day and month to two digits to match the "dd MM yyyy" input of
		// ChangeDateFormat: day 5 and month index 2 become "05 03 yyyy", then "05 Mar yyyy".
		number_picker.init(yearSelected,monthSelected,dateSelected,new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker periodDatePicker,
							int currentYear, int currentMonth, int currentDay) {

						String day = String.valueOf(currentDay);
						String month = String.valueOf(currentMonth + 1);
						String year = String.valueOf(currentYear);
						System.out.println(currentDay+" nn  "+currentMonth + " nnn  "+currentYear);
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

		save_it.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty preview falls back to the current date and time.
				if (Constants.checkString(txt.getText().toString().trim())) {
					now_etext.setText(txt.getText().toString().trim());
				} else {
					
					now_etext.setText(getCurrentDateTime());
				}
				try {
					if (dialog != null && dialog.isShowing()) {dialog.dismiss();}
				}catch (IllegalArgumentException iae) {}catch (Exception ee) {}
				
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (dialog != null && dialog.isShowing()) {dialog.dismiss();}
				}catch (IllegalArgumentException iae) {}catch (Exception ee) {}
			}
		});
		
		dialog.show();

		// This listener updates hour and minute, which the date listener also uses, so a date
		// change keeps the chosen time.
		time_picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minutee) {

				hour = hourOfDay;
				minute = minutee;
				
				String time = showTime(hour, minute);
				time_picker.setCurrentHour(hour);
				time_picker.setCurrentMinute(minute);
				txt.setText(date+" "+time);
			}
		});

	}

	/**
	 * Converts "dd MM yyyy" to "dd MMM yyyy", e.g. "05 03 yyyy" to "05 Mar yyyy"; text that will
	 * not parse gives "".
	 */
	private String ChangeDateFormat(String edt_date1) {
		String mytime = edt_date1;

		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MM yyyy");
		try {
				Date myDate = dateFormat.parse(mytime);
				SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMM yyyy");
				mytime = timeFormat.format(myDate);

		} catch (ParseException e) {
			    e.printStackTrace();mytime="";
		}

		return mytime;
	}

	/**
	 * Converts 24-hour values to a 12-hour string with a zero-padded minute and an unpadded hour:
	 * (0, 7) gives "12:07 AM", (12, 0) gives "12:00 PM", (15, 30) gives "3:30 PM". It also stores
	 * the AM/PM suffix in the format field.
	 */
	public String showTime(int hour, int min) {
		
		if (hour == 0) {
			hour += 12; format = "AM";
		} else if (hour == 12) {
			format = "PM";
		} else if (hour > 12) {
			hour -= 12; format = "PM";
		} else {
			format = "AM";
		}

		String minute = String.valueOf(min);
		String time;

		if (minute.length() == 1) {
			time = hour + ":" + String.format("%02d", min) + " " + format;
		} else {
			time = hour + ":" + min + " " + format;
		}

		return time;
	}
	
	/**
	 * Tries three sources in order: the location from gps_track, then GPSTracker's location, then
	 * the device locale's country. Each found country is mapped to a calling code by
	 * CountryCodes.getPhone. Returns null when no source gives one.
	 */
	private String getCountryCode(){
		String country_code = null, country = "";
		if (gps_track.displayLocation() != null) {
			Double latitude = gps_track.displayLocation().getLatitude();
			Double longitude = gps_track.displayLocation().getLongitude();
			
			System.out.println("first location is    "+latitude+"   "+longitude);
			
			country = Constants.fetchCountryNameUsingGoogleMap(latitude,longitude);
			
			System.out.println("first con is   "+country);
			
			country_code = new CountryCodes().getPhone(country);
			
		} else if (gps.getLocation() != null) {
			Double latitude = gps.getLatitude();
			Double longitude = gps.getLongitude();
			
			System.out.println("second location is    "+latitude+"   "+longitude);
			
			country = Constants.fetchCountryNameUsingGoogleMap(latitude,longitude);
			
			System.out.println("secnod con is   "+country);
			
			country_code = new CountryCodes().getPhone(country);
			
		} else {

			// Locale.getCountry gives an ISO code such as "GB", which goes to getPhone in place of
			// the country name the other branches pass.
			String locale = getResources().getConfiguration().locale.getCountry();
			if (Constants.checkString(locale)) {
				String country_code1 = new CountryCodes().getPhone(locale);
				if (Constants.checkString(country_code1)) {
					country_code = country_code1;
				} 
			}
		}
		return country_code;
	}
	
	
	
	
	/**
	 * Reverse-geocodes the point in ADD_PICK_LATI/LONGI into one line of text and writes it, with
	 * the coordinates, into the field picked by SOURCE_ACTIVITY, which is then reset to 0. When
	 * nothing is found the reset happens in the background, so onPostExecute changes neither
	 * field.
	 */
	private class SetAddresstask extends AsyncTask<String, String, String> {

		protected void onPreExecute() {

			super.onPreExecute();
			
				ringProgressDialog = ProgressDialog.show(BookNowActivity.this,
						"Please Wait", "Fetching Location", true);
				ringProgressDialog.setCancelable(false);
			
		}

		@Override
		protected String doInBackground(String... params) {

				if (Constants.SOURCE_ACTIVITY == 1 || Constants.SOURCE_ACTIVITY == 2) {
					geocoder = new Geocoder(getApplicationContext(),Locale.getDefault());
		
					try {
						// At most one result is requested. An IOException leaves addresses as it
						// was.
						addresses = geocoder.getFromLocation(Constants.ADD_PICK_LATI,Constants.ADD_PICK_LONGI, 1);
					} catch (IOException e) {
						e.printStackTrace();
					}
		
					if (!addresses.isEmpty()) {
						address = addresses.get(0).getAddressLine(0);
						city = addresses.get(0).getLocality();
						state = addresses.get(0).getAdminArea();
						country = addresses.get(0).getCountryName();
						
		
						// The final text is "A, C" when the state is null, "A, C" when the first
						// line already equals "city, state", and otherwise "A, city, state", where
						// A is the first address line and C the country name.
						String gof = city + ", " + state;
		
						if (city == null) {
							whole_addres = address + ", " + state + " " + country;
						} 
		
						if (state == null) {
							whole_addres = address + ", " + country;
		
						} else if (address.equals(gof)) {
							whole_addres = address + ", " + country;
		
						} else if (country == null){
		
							whole_addres = address + ", " + city + ", " + state;
		
						} else {
		
							whole_addres = address + ", " + city + ", " + state;
		
						}
						System.out.println("results " + address);
					} else {
						System.out.println("location not found");
						Constants.SOURCE_ACTIVITY = 0;
					}
				}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {

			// Picker mode 1 fills the pickup field and mode 2 the destination.
			if (Constants.SOURCE_ACTIVITY == 1) {
				startLati = Constants.ADD_PICK_LATI;
				startLongi = Constants.ADD_PICK_LONGI;
				sourceAddress_etext.setText(whole_addres);
			} else if (Constants.SOURCE_ACTIVITY == 2) {
				endLati = Constants.ADD_PICK_LATI;
				endLongi = Constants.ADD_PICK_LONGI;
				destnAddress_etext.setText(whole_addres);
			}
			
			Constants.SOURCE_ACTIVITY = 0;
			
			
			// finally still clears ringProgressDialog when a catch returns early.
			try {
				if (ringProgressDialog != null && ringProgressDialog.isShowing()) {ringProgressDialog.dismiss();}	
			}catch (IllegalArgumentException iae) {return;}
			catch (Exception ee) {return;}
			finally {ringProgressDialog = null;}
			
		}
	}

}
