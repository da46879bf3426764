/*
 * Shows a five-page intro pager that flips itself every five seconds and offers register and login
 * buttons, then on each resume decides where the app goes next. That decision reads the saved ids
 * in MyLoginPrefsFile: when all three are "0" the user stays on this screen. Otherwise a UserModel
 * is rebuilt into Constants and the app moves either straight to the map, after rebuilding the
 * Pusher client and phone, or to PusherInitializationActivity. State reaches later screens through
 * static Constants fields and GlobalApplication timers. Pager and button sizes are fractions of
 * the display size.
 */
package com.valrinia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsee.Appsee;
import com.parse.ParseAnalytics;
import com.parse.ParseInstallation;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.valrinia.R;
import com.valrinia.model.BookingModel;
import com.valrinia.model.FavoriteModel;
import com.valrinia.model.GPSTracker;
import com.valrinia.model.PlaceFromModel;
import com.valrinia.model.UserModel;
import com.valrinia.twilio.utility.ValriniaPhone;
import com.valrinia.util.BatchAuthorizer;
import com.valrinia.util.Constants;
import com.valrinia.util.GlobalApplication;

import java.util.ArrayList;

public class SplashActivity extends Activity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	/**
	 * Created while the activity is built on the main thread, so run executes on that thread and
	 * may change viewPager directly.
	 */
	Handler hand = new Handler();
	/**
	 * Moves one page forward and reposts itself, so once posted it keeps flipping every
	 * GET_DATA_INTERVAL ms until onDestroy takes it off.
	 */
	Runnable run = new Runnable() {
		public void run() {
			int item = viewPager.getCurrentItem();
			item++;
			// Wraps after the fifth page back to the first: on page 4, item becomes 5 and is reset
			// to 0. The bound is fixed at 4, matching the five entries in each array below.
			if (item > 4) {
				item = 0;
			}
			viewPager.setCurrentItem(item);
			hand.postDelayed(run, GET_DATA_INTERVAL);
		}
	};

	/**
	 * Used both as the delay before the first flip and as the gap between later flips.
	 */
	private static final long GET_DATA_INTERVAL = 5000; // Auto flip interval of
														// the pager
	// your number of images
	private int[] flip_imagesArr = { R.drawable.view_center,
			R.drawable.view_center, R.drawable.view_center,
			R.drawable.view_center, R.drawable.view_center };
	// your number of string
	// modify string for page to scroll....
	private String[] flip_textArr = {
			"Our aim is to get you to your destination promptly and safely using verified local taxi firms.",
			"Find local verified taxi firms wherever you are in the UK.",
			"Book a cab, rate your experience and help us reward great firms and drivers",
			"Track your journey home and instantly connect with your emergency contacts with a single button.",
			"Allow friends and family to see your progress and instantly connect with them in an emergency." };

	ImagePagerAdapter adapter;
	ViewPager viewPager;
	LinearLayout dotLayout;
	/**
	 * One indicator per page; onPageSelected shows the filled circle on exactly one of them.
	 */
	ImageView imageView_dot1, imageView_dot2, imageView_dot3, imageView_dot4,
			imageView_dot5;
	TextView register, login;

	/**
	 * Taken from the register button in onCreate and reapplied on every touch, because
	 * setBackgroundResource can replace a view's padding with that of the new drawable.
	 */
	int topPadding, bottomPadding;
	Typeface boldFont, textFont;

	private Rect rect;

	// login things locally
	SharedPreferences LoginDetailPref;
	/**
	 * Shared editor; check_already_login_or_not and screenMove both write through it and call
	 * apply.
	 */
	SharedPreferences.Editor loginDetailPref_editor;

	// java user display counter toggle value
	SharedPreferences ToggleCounterPref;

	// java Track me display counter toggle value
	SharedPreferences TrackmePref;

	/**
	 * Recreated on every resume so that the location check runs afresh each time the screen
	 * returns.
	 */
	GPSTracker gps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		// Track app opened events
		ParseAnalytics.trackAppOpenedInBackground(getIntent());

		// Initialize Appsee and start recording session
		Appsee.start("YOUR_APPSEE_API_KEY");

		textFont = Typeface.createFromAsset(getAssets(), "Lato-Regular_0.ttf");
		boldFont = Typeface.createFromAsset(getAssets(), "Lato-Bold.ttf");

		// Starts the auto flip. The first page change comes five seconds after creation, by which
		// time viewPager has been assigned below.
		hand.postDelayed(run, GET_DATA_INTERVAL);

		// login things locally
		LoginDetailPref = getSharedPreferences("MyLoginPrefsFile", 0); // 0 ::
																		// access
																		// private
		loginDetailPref_editor = LoginDetailPref.edit();

		// java user display counter toggle value
		ToggleCounterPref = getSharedPreferences("TPrefsFile", 0);

		// java Track me display counter toggle value
		TrackmePref = getSharedPreferences("TrackPrefsFile", 0);

		dotLayout = (LinearLayout) findViewById(R.id.pager_dots);
		imageView_dot1 = (ImageView) findViewById(R.id.imageView_dot1);
		imageView_dot2 = (ImageView) findViewById(R.id.imageView_dot2);
		imageView_dot3 = (ImageView) findViewById(R.id.imageView_dot3);
		imageView_dot4 = (ImageView) findViewById(R.id.imageView_dot4);
		imageView_dot5 = (ImageView) findViewById(R.id.imageView_dot5);

		register = (TextView) findViewById(R.id.splash_register);
		login = (TextView) findViewById(R.id.splash_login);

		topPadding = register.getPaddingTop();
		bottomPadding = register.getPaddingBottom();

		register.setTypeface(boldFont);
		login.setTypeface(boldFont);

		viewPager = (ViewPager) findViewById(R.id.view_pager);

		register.setOnClickListener(this);
		login.setOnClickListener(this);

		// Resets shared models so that later screens start without data left from an earlier pass.
		Constants.MAP_FRIEND_CALL = false;
		Constants.PLACE_FROM_MODEL = new PlaceFromModel();
		Constants.FAVORITE_MODEL = new FavoriteModel();

		register.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					register.setTextColor(Color.parseColor("#ffffff"));
					v.setBackgroundResource(R.drawable.orange_button_background);
					register.setPadding(0, topPadding, 0, bottomPadding);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					register.setTextColor(Color.parseColor("#b4b4b4"));
					v.setBackgroundResource(R.drawable.orange_button_background_clicked);
					register.setPadding(0, topPadding, 0, bottomPadding);
				}
				// Returning false leaves the touch unconsumed, so the view still turns the tap
				// into a click and onClick runs; this listener only restyles the button.
				return false;
			}
		});
		login.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					login.setTextColor(Color.parseColor("#ffffff"));
					v.setBackgroundResource(R.drawable.orange_button_background);
					login.setPadding(0, topPadding, 0, bottomPadding);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					login.setTextColor(Color.parseColor("#b4b4b4"));
					v.setBackgroundResource(R.drawable.orange_button_background_clicked);
					login.setPadding(0, topPadding, 0, bottomPadding);
				}
				return false;
			}
		});

		Display display = Constants.getDeviceDimension(SplashActivity.this);

		// for viewpager
		LinearLayout.LayoutParams lprams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The top margin is 10% of the screen height and the pager itself takes half. On a display
		// 1920 pixels high, that is a 192-pixel margin and a 960-pixel pager.
		lprams.setMargins(0, (int) (0.10 * display.getHeight()), 0, 0);
		viewPager.setLayoutParams(lprams);

		// Changes the height on the same params object just set, so the MATCH_PARENT width and the
		// margin are kept.
		viewPager.getLayoutParams().height = (int) (0.5 * display.getHeight());

		// for dots
		LinearLayout.LayoutParams dotLayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dotLayoutParam.setMargins(0, (int) (0.02 * display.getHeight()), 0, 0);
		dotLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;
		dotLayout.setLayoutParams(dotLayoutParam);

		// for register button

		LinearLayout.LayoutParams regParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		regParam.setMargins(0, (int) (0.05 * display.getHeight()), 0, 0);
		regParam.gravity = Gravity.CENTER_HORIZONTAL;
		register.setLayoutParams(regParam);

		// The button is 74% of the screen width; on a display 1080 pixels wide that is 799 pixels
		// after the cast drops 0.2.
		register.getLayoutParams().width = (int) (0.74 * display.getWidth());

		// for login button

		LinearLayout.LayoutParams logParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		logParam.setMargins(0, (int) (0.02 * display.getHeight()), 0, 0);
		logParam.gravity = Gravity.CENTER_HORIZONTAL;
		login.setLayoutParams(logParam);

		login.getLayoutParams().width = (int) (0.74 * display.getWidth());

		adapter = new ImagePagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		// The listener is attached after setCurrentItem(0), so onPageSelected is not called for
		// page 0 here and the first dot keeps whatever the layout gives it.
		viewPager.setOnPageChangeListener(this);

	}

	/**
	 * Builds each page on demand from the image and text arrays at the same index. getCount uses
	 * the text array's length, so the image array must be at least as long.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		LayoutInflater inflater;

		@Override
		public int getCount() {
			return flip_textArr.length; // pass count of images
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the inflated view itself, because instantiateItem returns
			// the view it adds.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			Constants.getDeviceDimension(SplashActivity.this);

			inflater = (LayoutInflater) SplashActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflated with attachToRoot false and then added to the container below; a
			// PagerAdapter must add the view itself before returning it.
			View itemView = inflater.inflate(
					R.layout.splash_inflated_layout, container,
					false);

			ImageView imageView = (ImageView) itemView
					.findViewById(R.id.view_image);
			TextView splash_text = (TextView) itemView
					.findViewById(R.id.splash_text);

			imageView.setImageResource(flip_imagesArr[position]);
			splash_text.setText(flip_textArr[position]);

			// to add textFont
			splash_text.setTypeface(textFont);

			container.addView(itemView);
			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The cast requires the root of splash_inflated_layout to be a RelativeLayout.
			container.removeView((RelativeLayout) object);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Fills the dot matching the page index and blanks the other four. An index outside 0 to 4
		// leaves all dots unchanged.
		switch (position) {
		case 0:
			imageView_dot1.setImageResource(R.drawable.circle);
			imageView_dot2.setImageResource(R.drawable.circle_blank);
			imageView_dot3.setImageResource(R.drawable.circle_blank);
			imageView_dot4.setImageResource(R.drawable.circle_blank);
			imageView_dot5.setImageResource(R.drawable.circle_blank);
			break;
		case 1:
			imageView_dot1.setImageResource(R.drawable.circle_blank);
			imageView_dot2.setImageResource(R.drawable.circle);
			imageView_dot3.setImageResource(R.drawable.circle_blank);
			imageView_dot4.setImageResource(R.drawable.circle_blank);
			imageView_dot5.setImageResource(R.drawable.circle_blank);
			break;
		case 2:
			imageView_dot1.setImageResource(R.drawable.circle_blank);
			imageView_dot2.setImageResource(R.drawable.circle_blank);
			imageView_dot3.setImageResource(R.drawable.circle);
			imageView_dot4.setImageResource(R.drawable.circle_blank);
			imageView_dot5.setImageResource(R.drawable.circle_blank);
			break;

		case 3:
			imageView_dot1.setImageResource(R.drawable.circle_blank);
			imageView_dot2.setImageResource(R.drawable.circle_blank);
			imageView_dot3.setImageResource(R.drawable.circle_blank);
			imageView_dot4.setImageResource(R.drawable.circle);
			imageView_dot5.setImageResource(R.drawable.circle_blank);
			break;

		case 4:
			imageView_dot1.setImageResource(R.drawable.circle_blank);
			imageView_dot2.setImageResource(R.drawable.circle_blank);
			imageView_dot3.setImageResource(R.drawable.circle_blank);
			imageView_dot4.setImageResource(R.drawable.circle_blank);
			imageView_dot5.setImageResource(R.drawable.circle);
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.splash_register:

			Intent regIntent = new Intent(SplashActivity.this,
					RegisterationActivity.class);
			// NEW_TASK with CLEAR_TOP, followed by finish, keeps this screen from staying under
			// the registration screen.
			regIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(regIntent);
			finish();
			// Called right after startActivity and finish so that the custom slide replaces the
			// default transition.
			overridePendingTransition(R.anim.left, R.anim.right);

			break;

		case R.id.splash_login:
			Intent logIntent = new Intent(SplashActivity.this,
					LoginActivity.class);
			logIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(logIntent);
			finish();
			overridePendingTransition(R.anim.left, R.anim.right);
			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		System.exit(0);
		finish();
		overridePendingTransition(R.anim.backleft, R.anim.backright);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flip reposts itself, so it stops only when it is taken off the queue.
		hand.removeCallbacks(run);
	}

	@Override
	protected void onResume() {
		super.onResume();
		gps = new GPSTracker(SplashActivity.this);
		// check location getting or not
		if (gps.getLocation() == null) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					SplashActivity.this);
			alertDialog.setTitle("Location");
			// The dialog cannot be dismissed by back or outside taps. show does not block, so the
			// login check below still runs at once and may leave this screen.
			alertDialog.setCancelable(false);
			alertDialog
					.setMessage("Looks like something went wrong and we couldn't get your location. Please enable your location.");
			alertDialog.setPositiveButton("Settings",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							// Opens the system location settings; coming back from there triggers
							// onResume again, which repeats the location check.
							SplashActivity.this.startActivity(intent);
						}
					});

			alertDialog.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			alertDialog.show();
		}

		String TrackmeValue = TrackmePref.getString("TrackValue", "0");
		// The value is stored as text. A missing key gives "0" and so 0, while a value that is not
		// a whole number makes parseInt throw NumberFormatException.
		Constants.TRACK_ME_COUNTER = Integer.parseInt(TrackmeValue);

		check_already_login_or_not();
	}

	private void check_already_login_or_not() {
		// Each id defaults to "0" when absent, and "0" is treated as not set.
		String personId = LoginDetailPref.getString("personId", "0");
		String driverId = LoginDetailPref.getString("driverId", "0");
		String businessId = LoginDetailPref.getString("businessId", "0");

		Constants.BOOKING_MODEL = new BookingModel();

		// The user counts as logged out only when all three ids are "0"; any one other id counts
		// as logged in.
		if (personId.equalsIgnoreCase("0") && driverId.equalsIgnoreCase("0")
				&& businessId.equalsIgnoreCase("0")) {
			Constants.LOGIN = false;
		} else {
			Constants.LOGIN = true;
			Constants.USER_MODEL = new UserModel();
			// Copies each saved field into a fresh UserModel. Text fields default to empty, ids to
			// "0" and the two intervals to 0.
			Constants.USER_MODEL.setFullName(LoginDetailPref.getString(
					"fullName", ""));
			Constants.USER_MODEL.setIsUser(LoginDetailPref.getString("isUser",
					""));
			Constants.USER_MODEL.setIsDriver(LoginDetailPref.getString(
					"isDriver", ""));
			Constants.USER_MODEL.setIsBusinessContact(LoginDetailPref
					.getString("isBusinessContact", ""));
			Constants.USER_MODEL.setDefaultMapRefreshRate(LoginDetailPref
					.getString("defaultMapRefreshRate", ""));

			Constants.USER_MODEL.setSIPAddress(LoginDetailPref.getString(
					"sipAddress", ""));
			Constants.USER_MODEL.setDriverId(LoginDetailPref.getString(
					"driverId", "0"));
			Constants.USER_MODEL.setBusinessId(LoginDetailPref.getString(
					"businessId", "0"));

			Constants.USER_MODEL.setRating(LoginDetailPref
					.getString("rating", ""));

			Constants.USER_MODEL.setPersonId(LoginDetailPref.getString(
					"personId", "0"));

			Constants.USER_MODEL.setCommentCount(LoginDetailPref.getString(
					"commentCount", ""));
			Constants.USER_MODEL.setTelephone(LoginDetailPref.getString(
					"telephone", ""));
			Constants.USER_MODEL.setDriverTelephone(LoginDetailPref.getString(
					"driverTelephone", ""));
			Constants.USER_MODEL.setLocationCheckInterval(LoginDetailPref
					.getInt("checkInterval", 0));
			Constants.USER_MODEL.setLocationBroadcastInterval(LoginDetailPref
					.getInt("broadcastInterval", 0));

			// keep the tracking on when user is logged in
			// set tracking to be true by default
			loginDetailPref_editor.putBoolean("tracking", true);

			// by default ready is to be false
			loginDetailPref_editor.putBoolean("ready", false);

			// apply writes to disk in the background, but the new values are visible through
			// LoginDetailPref at once.
			loginDetailPref_editor.apply();

			// Used only for drivers below, where it is parsed as an int with the same
			// NumberFormatException risk as the track value.
			String toggleValue = ToggleCounterPref
					.getString("ToogleValue", "0");
			System.out.println(" double user value   "+LoginDetailPref.getString("double", "")) ;
			// SINGLE_USER is true unless the saved double value is the text true in any letter
			// case; a missing or empty value gives a single user.
			Constants.SINGLE_USER = !LoginDetailPref.getString("double", "").equalsIgnoreCase("true") ;
			

			// Plain users always get counter 1 and drivers get the saved toggle value. If neither
			// flag is true, the counter keeps whatever value it already had.
			if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
				Constants.COMPASS_TOGGLE_COUNTER = 1;
			} else if (Constants.USER_MODEL.getIsDriver()
					.equalsIgnoreCase("true")) {
				Constants.COMPASS_TOGGLE_COUNTER = Integer.parseInt(toggleValue);
			}

			// maintain online pusher users
			Constants.PUSHER_ONLINE_LIST = new ArrayList<>();

			//check instance of pusher
			System.out.println("spash screennnnnn   "+Constants.MAP_PUSHER+"    "+Constants.authSocketId) ;
			// Takes the direct path only when a Pusher client already exists and
			// Constants.checkString accepts the stored socket id. The id is then refreshed from
			// the live connection before the client is replaced.
			if(Constants.MAP_PUSHER != null && Constants.checkString(Constants.authSocketId)){
				//authentication of pusher for channel
				Constants.authSocketId = Constants.MAP_PUSHER.getConnection().getSocketId();
				// CurrentId is businessId_driverId_personId_0_0; for example business 12, driver 0
				// and person 7 give "12_0_7_0_0". ValriniaPhone below gets the same id string.
				Constants.AUTHORIZER = new BatchAuthorizer(Constants.PUSHER_URL+"?CurrentId="+Constants.USER_MODEL.getBusinessId()+"_"+Constants.USER_MODEL.getDriverId()+"_"+Constants.USER_MODEL.getPersonId()+"_0_0&objectid="+ParseInstallation.getCurrentInstallation().getObjectId() , null);
				System.out.println("pusher url   "+Constants.PUSHER_URL+"?CurrentId="+Constants.USER_MODEL.getBusinessId()+"_"
						+Constants.USER_MODEL.getDriverId()+"_"+Constants.USER_MODEL.getPersonId()+"_0_0&objectid="+ParseInstallation.getCurrentInstallation().getObjectId());
				// authorizer options
				Constants.OPTIONS = new PusherOptions().setEncrypted(true).setHost(Constants.PUSHER_HOST).setWssPort(Constants.PUSHER_PORT)
						.setAuthorizer(Constants.AUTHORIZER);

				// The new client is built with the authorizer options above but is not connected
				// here.
				Constants.MAP_PUSHER = new Pusher("YOUR_PUSHER_APP_KEY", Constants.OPTIONS);
				
				// call twilio phone
				try {
					// A failure to build the phone is only printed, and screenMove still runs, so
					// the map opens without it.
					Constants.phone = new ValriniaPhone(getApplicationContext(),Constants.USER_MODEL.getBusinessId()+"_"
							+Constants.USER_MODEL.getDriverId()+"_"+Constants.USER_MODEL.getPersonId()+"_0_0");
				} catch (Exception e) {
					e.printStackTrace();
				}

				screenMove();
			}
			else{
				// On the other path, any existing client is disconnected first. CLEAR_TASK then
				// empties the back stack so PusherInitializationActivity starts alone.
				if(Constants.MAP_PUSHER != null){
					Constants.MAP_PUSHER.disconnect() ;
				}
				Intent passIntent = new Intent(SplashActivity.this,PusherInitializationActivity.class);
				passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(passIntent);
				finish() ;
				overridePendingTransition(R.anim.left, R.anim.right);
			}
		}
	}
	
	//trnasfer to mapscreen if pusher and twilio both are available
	private void screenMove() {
		// if location found and pusher available then move to mapclass
		loginDetailPref_editor.putInt("menu", Constants.MAP);
		// Records the map as the current menu screen before it opens.
		loginDetailPref_editor.apply();

		// Resets shared navigation, booking and map state so that MapScreenActivity starts from
		// default values.
		Constants.BACK_TO_MAP_OR_BOOKING_GRID = false;
		Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
		Constants.FAVORITE_MODEL = null;
		// make response block zero on screen change
		Constants.RESPONSE_BOOK_NOW = "0";
		Constants.PLACE_FROM_MODEL = null;

		// initially put default zero value for pinned lati longi
		Constants.PIN_CLICK_LATI = 0.0;
		Constants.PIN_CLICK_LONGI = 0.0;

		// booking status update make false when next screen match all the ids
		// related to screen
		Constants.BOOKING_STATUS_UPDATE = false;

		Constants.BACK_FROM_BOOKING_MODEL = false;

		// google drive mapping for booking start lati longi
		Constants.BOOKING_START_LATI = 0.0;
		Constants.BOOKING_START_LATI = 0.0;

		// google drive mapping for bookinf start lati longi
		Constants.POV_LATI = 0.0;
		Constants.POV_LONGI = 0.0;

		// for google drive mapping come from firends details then we can not
		// get on friend grid screen and again vibe preloaded data of friends on
		// grid....
		Constants.MAP_FRIEND_CALL = false;

		// for camera postion
		Constants.CAMERA_ZOOM_LEVEL = 15f;

		// If call ends from user while call active then make call active false
		Constants.CALL_ACTIVE = false;

		// call for first time timer from here so that no recursion will hapen
		runOnUiThread(new Runnable() {
			// screenMove runs from onResume on the main thread, so runOnUiThread executes this
			// task at once, before the map activity is started below.
			@Override
			public void run() {
				// store my location on pusher
				if (GlobalApplication.timer != null) {
					// Cancels any running timers before new ones start, so repeated passes through
					// here do not stack timers; purge drops the cancelled tasks from the queue.
					GlobalApplication.timer.cancel();
					GlobalApplication.timer.purge();
				}

				// get other users location from pusher
				if (GlobalApplication.secondTimer != null) {
					GlobalApplication.secondTimer.cancel();
					GlobalApplication.secondTimer.purge();
				}

				// Two separate GlobalApplication objects start the broadcast and marker timers,
				// with intervals read from preferences that are 0 when never saved.
				GlobalApplication globalApplication = new GlobalApplication();
				globalApplication
						.callAsynchronousTask(Constants.USER_MODEL
								.getLocationBroadcastInterval());

				GlobalApplication globalApplication1 = new GlobalApplication();
				globalApplication1
						.callAsynchronousTaskToMoveMarker(Constants.USER_MODEL
								.getLocationCheckInterval());
			}
		});

		Intent passIntent = new Intent(SplashActivity.this,
				MapScreenActivity.class);
		passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// finish and the slide animation follow startActivity, so this screen closes as the map
		// opens.
		startActivity(passIntent);
		finish();
		overridePendingTransition(R.anim.left, R.anim.right);
	}
}
