/*
 * Lets a person with one or two roles choose whether to continue as passenger or driver. The
 * intent extra "selectionList" holds a list of role records, and onCreate fills the passenger and
 * driver panels from entries whose entity type is "4" or "2", keeping each one's list index.
 * onClick copies the chosen record into the shared Constants.USER_MODEL, writes it to two
 * SharedPreferences files and tags the current Parse installation. When that save finishes, it
 * opens PusherInitializationActivity: at once, or after 2000 ms when screenMove has reset the map
 * and booking globals and restarted the application timers.
 */
package com.valrinia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.SaveCallback;
import com.valrinia.R;
import com.valrinia.model.GPSTracker;
import com.valrinia.model.RoleSelectionModel;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;
import com.valrinia.util.DisconnectService;
import com.valrinia.util.GPSTrack;
import com.valrinia.util.GlobalApplication;

import java.util.ArrayList;

/**
 * The activity is its own click listener for both role panels, and holds the data from onCreate
 * that onClick needs later.
 */
public class LoginOptionsActivity extends Activity implements OnClickListener {

	/**
	 * passengerPosition and driverPosition are indexes into detailList set in onCreate; onClick
	 * reads each one only after isUser or isDriver has proved that a matching record was found.
	 */
	int imageHeight, driverPosition, passengerPosition;
	TextView driver_txt, passenger_txt, continue_as_txt, driver_Name,
			passenger_Name;

	RelativeLayout driver_rl, passenger_rl, headerLayout;

	CircleImageView driver_imgvw, passenger_imgvw;

	GPSTracker gps;

	/**
	 * Each touch listener replaces rect on ACTION_DOWN with the pressed view's bounds in its
	 * parent's coordinates.
	 */
	Rect rect;

	GPSTrack gps_track;

	ImageView back, search, screen_name;

	Typeface textFont;

	/**
	 * One progress dialog is shared by both panels; every path that leaves the screen dismisses it
	 * and sets it back to null.
	 */
	ProgressDialog dialog;

	/**
	 * LoginDetailPref ("MyLoginPrefsFile") receives the whole profile of the chosen role, while
	 * LoginParamsPref ("MyPrefsFile") receives only the person, driver and business ids.
	 */
	SharedPreferences LoginDetailPref, LoginParamsPref;

	SharedPreferences.Editor LoginDetailPref_editor, LoginParamsPref_editor;

	/**
	 * These ids are filled in onCreate from the matching records; onClick reads the chosen record
	 * from detailList again rather than using them.
	 */
	String passengerId = null, driverId = null, businessId = null;

	/**
	 * isUser and isDriver decide whether a panel tap logs in or shows a toast; bothUser decides
	 * whether the "double" key is written.
	 */
	boolean isUser = false, isDriver = false, bothUser = false;

	ParseInstallation installation;

	/**
	 * Holds the role records from the intent; onCreate iterates over it without a null check, so
	 * the caller must supply "selectionList" or onCreate throws.
	 */
	ArrayList<RoleSelectionModel> detailList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_options);

		// Mode 0 is Context.MODE_PRIVATE. Each editor is made once and reused for every later
		// write, so puts from different methods accumulate on the same object until apply or
		// commit.
		LoginDetailPref = getSharedPreferences("MyLoginPrefsFile", 0);
		LoginDetailPref_editor = LoginDetailPref.edit();
		LoginParamsPref = getSharedPreferences("MyPrefsFile", 0);
		LoginParamsPref_editor = LoginParamsPref.edit();
		initializeViews();
		// Must follow initializeViews, because it resizes the views found there and applies the
		// textFont loaded there.
		calculateDimensions();

		// An unchecked cast; the extra must have been put as a serialized ArrayList of
		// RoleSelectionModel.
		detailList = (ArrayList<RoleSelectionModel>) getIntent()
				.getSerializableExtra("selectionList");

		// userType gets every entity type, including types other than "4" and "2", so the role
		// checks after the loop see the whole list.
		ArrayList<String> userType = new ArrayList<String>();

		// entity type "4" is a passenger role, "2" a driver role
		for (int count = 0; count < detailList.size(); count++) {
			userType.add(detailList.get(count).getEntityType());
			// If two records have the same type, the later one overwrites the name, id and
			// position, so the last match wins.
			if (detailList.get(count).getEntityType().equalsIgnoreCase("4")) {
				passenger_Name.setText(detailList.get(count).getFullName());
				isUser = true;
				passengerPosition = count;
				passengerId = detailList.get(count).getPersonId();
				// The passenger number goes to setTelephone and the driver number to
				// setDriverTelephone, so a person with both roles keeps both.
				Constants.USER_MODEL.setTelephone(detailList.get(count)
						.getTelephone());
				// Both branches write the same two interval fields; onClick sets them again from
				// the chosen role before screenMove starts its timers with them.
				Constants.USER_MODEL.setLocationCheckInterval(detailList.get(
						count).getLocationCheckInterval());
				Constants.USER_MODEL.setLocationBroadcastInterval(detailList
						.get(count).getLocationBroadcastInterval());
				passenger_imgvw.setBorderColor(getResources().getColor(
						R.color.windowBackground));
				passenger_imgvw.setBorderWidth(10);
			} else if (detailList.get(count).getEntityType().equalsIgnoreCase("2")) {
				driver_Name.setText(detailList.get(count).getFullName());
				driverId = detailList.get(count).getPersonId();
				businessId = detailList.get(count).getBusinessId();
				Constants.USER_MODEL.setDriverTelephone(detailList
						.get(count).getTelephone());
				Constants.USER_MODEL.setLocationCheckInterval(detailList.get(
						count).getLocationCheckInterval());
				Constants.USER_MODEL.setLocationBroadcastInterval(detailList
						.get(count).getLocationBroadcastInterval());
				isDriver = true;
				driverPosition = count;
				driver_imgvw.setBorderColor(getResources().getColor(
						R.color.windowBackground));
				driver_imgvw.setBorderWidth(10);
			}
		}

		// Types ["4", "2"] give bothUser true and write "double"; ["2"] alone gives a single user;
		// a list with neither type leaves SINGLE_USER unchanged and writes nothing.
		if (userType.contains("4") == true && userType.contains("2") == true) {
			Constants.SINGLE_USER = false;
			LoginDetailPref_editor.putString("double", "true");
			bothUser = true;
			System.out.println("double user");
		} else if (userType.contains("4") == true
				|| userType.contains("2") == true) {
			Constants.SINGLE_USER = true;
			bothUser = false;
			System.out.println("single user");
		}
		// commit writes synchronously. For a single role the file is committed without a "double"
		// key.
		LoginDetailPref_editor.commit();

		// Clicks are wired only after the records are read. The touch listeners return false, so
		// their colour changes do not stop these clicks from firing.
		passenger_rl.setOnClickListener(this);
		driver_rl.setOnClickListener(this);
	}

	/**
	 * Looks up the views, hides the back and search icons of the shared header, and attaches the
	 * pressed-state touch listeners.
	 */
	private void initializeViews() {
		back = (ImageView) findViewById(R.id.back);
		back.setVisibility(View.GONE);

		screen_name = (ImageView) findViewById(R.id.screen_name);
		screen_name.setImageResource(R.drawable.welcome_to_valrinia);

		search = (ImageView) findViewById(R.id.search);
		search.setVisibility(View.GONE);

		headerLayout = (RelativeLayout) findViewById(R.id.loginOption_header);
		passenger_rl = (RelativeLayout) findViewById(R.id.passenger_rl);
		driver_rl = (RelativeLayout) findViewById(R.id.driver_rl);
		continue_as_txt = (TextView) findViewById(R.id.continue_as_txt);
		passenger_txt = (TextView) findViewById(R.id.passenger_txt);
		driver_txt = (TextView) findViewById(R.id.driver_txt);
		driver_Name = (TextView) findViewById(R.id.driver_Name);
		passenger_Name = (TextView) findViewById(R.id.passenger_Name);
		passenger_imgvw = (CircleImageView) findViewById(R.id.passenger_imgvw);
		driver_imgvw = (CircleImageView) findViewById(R.id.driver_imgvw);
		textFont = Typeface.createFromAsset(getAssets(), "Lato-Regular_0.ttf");

		// On ACTION_DOWN the icon gets a black overlay with alpha 75 of 255; on ACTION_UP the
		// fully transparent filter removes it.
		back.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					back.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					back.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());
				}
				return false;
			}
		});
		search.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					search.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					search.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());
				}
				return false;
			}
		});

		// While pressed, a panel shows grey #b4b4b4 name text, a dimmed image and the "clicked"
		// orange drawable; ACTION_UP restores white text, the plain image and the normal drawable.
		passenger_rl.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					passenger_Name.setTextColor(Color.parseColor("#ffffff"));
					passenger_imgvw.setColorFilter(Color.argb(0, 0, 0, 0));
					v.setBackgroundResource(R.drawable.orange_button_background);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					passenger_Name.setTextColor(Color.parseColor("#b4b4b4"));
					passenger_imgvw.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());
					v.setBackgroundResource(R.drawable.orange_button_background_clicked);
				}
				return false;
			}
		});

		driver_rl.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					driver_Name.setTextColor(Color.parseColor("#ffffff"));
					driver_imgvw.setColorFilter(Color.argb(0, 0, 0, 0));
					v.setBackgroundResource(R.drawable.orange_button_background);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					driver_Name.setTextColor(Color.parseColor("#b4b4b4"));
					driver_imgvw.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());
					v.setBackgroundResource(R.drawable.orange_button_background_clicked);
				}
				return false;
			}
		});

		// The passenger name has its own listener with different colours: black while pressed and
		// the gray colour resource after release.
		passenger_Name.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					passenger_Name.setTextColor(getResources().getColor(
							R.color.gray));
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					passenger_Name.setTextColor(Color.BLACK);
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Constants.isConnected(this)) {
			headerLayout.setBackgroundColor(getResources().getColor(
					R.color.colorPrimary));
		} else {
			headerLayout.setBackgroundColor(Color.RED);
			Constants.connectionfailedDialog(this, getResources().getString(
					R.string.internet_failed));
		}
		// A new GPSTrack is built on each resume; when its checkPlayServices returns false, a
		// GPSTracker is also created.
		gps_track = new GPSTrack(this);
		if (!gps_track.checkPlayServices()) {
			gps = new GPSTracker(this);
		}
	}

	/**
	 * Sizes everything as a fraction of the display. On a 1080 x 1920 screen: header 153,
	 * "continue as" top margin 134, passenger label top 288, driver label top 902, each panel 384
	 * high, images 324 square and name top margin 96.
	 */
	private void calculateDimensions() {
		Display display = Constants.getDeviceDimension(this);
		headerLayout.getLayoutParams().height = (int) (0.08 * display.getHeight());
		float calimgTopMargin = (float) (0.07 * display.getHeight());
		RelativeLayout.LayoutParams relative_continue = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		relative_continue.setMargins(20, (int) calimgTopMargin, 0, 0);
		continue_as_txt.setLayoutParams(relative_continue);
		continue_as_txt.setTypeface(textFont);
		RelativeLayout.LayoutParams relative_passtxt = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		relative_passtxt.setMargins(0, (int) (0.15 * display.getHeight()), 0, 5);
		passenger_txt.setLayoutParams(relative_passtxt);
		passenger_txt.setGravity(Gravity.CENTER_HORIZONTAL);
		passenger_txt.setTypeface(textFont);
		RelativeLayout.LayoutParams relative_pass = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		relative_pass.setMargins(20, 0, 20, 0);
		// The BELOW rule anchors each panel under its own label, so the label's top margin sets
		// where the panel appears.
		relative_pass.addRule(RelativeLayout.BELOW, R.id.passenger_txt);
		passenger_rl.setLayoutParams(relative_pass);
		passenger_rl.getLayoutParams().height = (int) (0.2 * display.getHeight());
		RelativeLayout.LayoutParams relative_drivertxt = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		relative_drivertxt.setMargins(0, (int) (0.47 * display.getHeight()), 0,
				5);
		driver_txt.setLayoutParams(relative_drivertxt);
		driver_txt.setGravity(Gravity.CENTER_HORIZONTAL);
		driver_txt.setTypeface(textFont);
		RelativeLayout.LayoutParams relative_driver = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		relative_driver.setMargins(20, 0, 20, 0);
		relative_driver.addRule(RelativeLayout.BELOW, R.id.driver_txt);
		driver_rl.setLayoutParams(relative_driver);
		driver_rl.getLayoutParams().height = (int) (0.2 * display.getHeight());
		passenger_imgvw.getLayoutParams().width = (int) (0.3 * display
				.getWidth());
		passenger_imgvw.getLayoutParams().height = (int) (0.3 * display
				.getWidth());
		driver_imgvw.getLayoutParams().width = (int) (0.3 * display.getWidth());
		driver_imgvw.getLayoutParams().height = (int) (0.3 * display.getWidth());
		// imageHeight matches the square image size, for example 324 when the display is 1080
		// wide.
		imageHeight = (int) (0.3 * display.getWidth());
		// A quarter of the panel height (0.2 of the display height); for 1920 that is 25 * 384 /
		// 100 = 96.
		float topMargin = (float) (25 * (0.2 * display.getHeight()) / 100);
		RelativeLayout.LayoutParams relative_driverName = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		relative_driverName.setMargins(0, (int) topMargin, 0, 0);
		relative_driverName.addRule(RelativeLayout.RIGHT_OF, R.id.driver_imgvw);
		driver_Name.setLayoutParams(relative_driverName);
		driver_Name.setTypeface(textFont);
		RelativeLayout.LayoutParams relative_passName = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		relative_passName.setMargins(0, (int) topMargin, 0, 0);
		relative_passName.addRule(RelativeLayout.RIGHT_OF,
				R.id.passenger_imgvw);
		passenger_Name.setLayoutParams(relative_passName);
		passenger_Name.setTypeface(textFont);
	}

	/**
	 * Both cases follow the same order: check connectivity, check that the role exists, fill
	 * USER_MODEL, persist it, tag the Parse installation, then navigate from the save callback.
	 * Offline, nothing is changed except the red header and the failure dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.passenger_rl:
			if (Constants.isConnected(this)) {
				headerLayout.setBackgroundColor(getResources().getColor(
						R.color.colorPrimary));
				if (isUser) {
					// A new dialog is built only when none is showing, so a second tap during
					// loading does not stack dialogs. requestFeature is called before show, as
					// Window requires.
					if (dialog == null || !dialog.isShowing()) {
						dialog = new ProgressDialog(this);
						dialog.getWindow().requestFeature(
								Window.FEATURE_NO_TITLE);
						dialog.setMessage("Loading your profile...");
						dialog.setCancelable(false);
						dialog.show();
					}

					RoleSelectionModel model = detailList.get(passengerPosition);
					// A passenger login stores "0" as the driver and business ids, so a person id
					// of 57 produces the installation Username "0_0_57_0_0".
					Constants.USER_MODEL.setDriverId("0");
					Constants.USER_MODEL.setBusinessId("0");
					Constants.USER_MODEL.setPersonId(model.getPersonId());
					Constants.USER_MODEL.setFullName(model.getFullName());
					Constants.USER_MODEL.setDefaultMapRefreshRate(model
							.getDefaultMapRefreshRate());
					Constants.USER_MODEL.setRating(model.getRating());
					Constants.USER_MODEL.setCommentCount(model.getCommentCount());
					Constants.USER_MODEL.setLocationCheckInterval(model
							.getLocationCheckInterval());
					Constants.USER_MODEL.setLocationBroadcastInterval(model
							.getLocationBroadcastInterval());

					// LOGIN and the isDriver/isUser strings mark which role is active for the rest
					// of the app; they are stored as the strings "true" and "false", not booleans.
					Constants.LOGIN = true;
					Constants.USER_MODEL.setIsDriver("false");
					Constants.USER_MODEL.setIsUser("true");

					// clear then apply empties MyLoginPrefsFile, including the "double" key
					// committed in onCreate. That is why "double" is written again below whenever
					// bothUser is true.
					LoginDetailPref_editor.clear();
					LoginDetailPref_editor.apply();

					if (bothUser) {
						Constants.SINGLE_USER = false;
						LoginDetailPref_editor.putString("double", "true");
						System.out.println("double user");
					} else {
						Constants.SINGLE_USER = true;
						System.out.println("single user");
					}

					LoginDetailPref_editor.putString("personId",
							Constants.USER_MODEL.getPersonId());
					LoginDetailPref_editor.putString("fullName",
							Constants.USER_MODEL.getFullName());
					LoginDetailPref_editor.putString("isUser",
							Constants.USER_MODEL.getIsUser());
					if (bothUser) {
						LoginDetailPref_editor.putString("double", "true");
					}
					LoginDetailPref_editor.putString("isDriver",
							Constants.USER_MODEL.getIsDriver());
					LoginDetailPref_editor.putString("defaultMapRefreshRate",
							Constants.USER_MODEL.getDefaultMapRefreshRate());
					// sipAddress is not taken from the chosen record; it keeps whatever USER_MODEL
					// already held.
					LoginDetailPref_editor.putString("sipAddress",
							Constants.USER_MODEL.getSIPAddress());
					LoginDetailPref_editor.putString("driverId",
							Constants.USER_MODEL.getDriverId());
					LoginDetailPref_editor.putString("businessId",
							Constants.USER_MODEL.getBusinessId());
					LoginDetailPref_editor.putString("rating",
							Constants.USER_MODEL.getRating());
					LoginDetailPref_editor.putString("commentCount",
							Constants.USER_MODEL.getCommentCount());
					// The passenger branch stores the number under "telephone"; the driver branch
					// uses "driverTelephone".
					LoginDetailPref_editor.putString("telephone",
							Constants.USER_MODEL.getTelephone());
					// The two intervals are stored as ints under the same keys for either role.
					LoginDetailPref_editor.putInt("checkInterval",
							Constants.USER_MODEL.getLocationCheckInterval());
					LoginDetailPref_editor.putInt("broadcastInterval",
							Constants.USER_MODEL.getLocationBroadcastInterval());
					LoginDetailPref_editor.apply();
					LoginParamsPref_editor.putString("personId",
							Constants.USER_MODEL.getPersonId());
					LoginParamsPref_editor.putString("driverId",
							Constants.USER_MODEL.getDriverId());
					LoginParamsPref_editor.putString("businessId",
							Constants.USER_MODEL.getBusinessId());
					LoginParamsPref_editor.apply();
					// "menu" goes through the same editor and is written again in screenMove on
					// the delayed path.
					LoginDetailPref_editor.putInt("menu", Constants.MAP);
					LoginDetailPref_editor.apply();

					// The online list starts empty on every role selection.
					Constants.PUSHER_ONLINE_LIST = new ArrayList<>();

					// installation user name: businessId_driverId_personId_0_0
					installation = ParseInstallation.getCurrentInstallation();
					installation
							.put("Username",
									Constants.USER_MODEL.getBusinessId()
											+ "_"
											+ Constants.USER_MODEL.getDriverId()
											+ "_"
											+ Constants.USER_MODEL.getPersonId()
											+ "_0_0");
					// The ParseException argument is never examined, so the same navigation
					// follows whether or not the save succeeded.
					installation.saveInBackground(new SaveCallback() {

						@Override
						public void done(ParseException e) {
							System.out.println("parse install saved   "
									+ installation.getObjectId() + "   "
									+ installation.get("Username"));

							System.out.println("spash screennnnnn   "
									+ Constants.MAP_PUSHER + "    "
									+ Constants.authSocketId);
							// Only when MAP_PUSHER exists and authSocketId passes checkString does
							// the app start DisconnectService, reset state through screenMove and
							// wait before moving on.
							if (Constants.MAP_PUSHER != null
									&& Constants
											.checkString(Constants.authSocketId)) {
								Intent ser = new Intent(
										LoginOptionsActivity.this,
										DisconnectService.class);
								startService(ser);
								screenMove();

								// The Handler is created inside runOnUiThread so that it is bound
								// to the main looper, and the delayed runnable then runs on the UI
								// thread.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Handler handler = new Handler();
										handler.postDelayed(new Runnable() {

											@Override
											public void run() {
												// Errors from dismiss are swallowed and finally
												// always clears the field, so navigation below still
												// happens if the dialog can no longer be dismissed.
												try {
													if (dialog != null
															&& dialog
																	.isShowing()) {
														dialog.dismiss();
													}
												} catch (IllegalArgumentException ex) {
												} catch (Exception e2) {
												} finally {
													dialog = null;
												}
												Intent passIntent = new Intent(
														LoginOptionsActivity.this,
														PusherInitializationActivity.class);
												// NEW_TASK with CLEAR_TASK removes every activity in
												// the task, so Back from the next screen cannot
												// return here; finish also closes this one.
												passIntent
														.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												passIntent
														.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
												passIntent
														.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(passIntent);
												finish();
												overridePendingTransition(
														R.anim.left,
														R.anim.right);
											}
										}, 2000);
									}
								});
							} else {
								try {
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}
								} catch (IllegalArgumentException ex) {
								} catch (Exception e2) {
								} finally {
									dialog = null;
								}
								// On this path an existing MAP_PUSHER is disconnected, and the
								// next screen opens at once, without DisconnectService, screenMove
								// or the 2000 ms delay.
								if (Constants.MAP_PUSHER != null) {
									Constants.MAP_PUSHER.disconnect();
								}
								Intent passIntent = new Intent(
										LoginOptionsActivity.this,
										PusherInitializationActivity.class);
								passIntent
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								passIntent
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								passIntent
										.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(passIntent);
								finish();
								overridePendingTransition(R.anim.left,
										R.anim.right);
							}
						}
					});

				} else {
					// Without a type "4" record the passenger panel shows a toast and LOGIN is set
					// false; nothing is stored.
					Constants.customToast(this,
							"You can't login until you registered as passenger")
							.show();
					Constants.LOGIN = false;
				}
			} else {
				headerLayout.setBackgroundColor(Color.RED);
				Constants.connectionfailedDialog(this, getResources().getString(
						R.string.internet_failed));
			}
			break;

		// Mirrors the passenger case, except for the ids written and the telephone key.
		case R.id.driver_rl:
			if (Constants.isConnected(this)) {
				headerLayout.setBackgroundColor(getResources().getColor(
						R.color.colorPrimary));
				if (isDriver) {
					if (dialog == null || !dialog.isShowing()) {
						dialog = new ProgressDialog(this);
						dialog.getWindow().requestFeature(
								Window.FEATURE_NO_TITLE);
						dialog.setMessage("Loading your profile...");
						dialog.setCancelable(false);
						dialog.show();
					}

					RoleSelectionModel model = detailList.get(driverPosition);

					// A driver login stores "0" as the person id and the record's own person id as
					// the driver id; with business 3 and driver 12 the Username is "3_12_0_0_0".
					Constants.USER_MODEL.setPersonId("0");
					Constants.USER_MODEL.setDriverId(model.getPersonId());
					Constants.USER_MODEL.setBusinessId(model.getBusinessId());
					Constants.USER_MODEL.setFullName(model.getFullName());
					Constants.USER_MODEL.setDefaultMapRefreshRate(model
							.getDefaultMapRefreshRate());
					Constants.USER_MODEL.setRating(model.getRating());
					Constants.USER_MODEL.setCommentCount(model.getCommentCount());
					Constants.USER_MODEL.setDriverTelephone(model
							.getTelephone());
					Constants.USER_MODEL.setLocationCheckInterval(model
							.getLocationCheckInterval());
					Constants.USER_MODEL.setLocationBroadcastInterval(model
							.getLocationBroadcastInterval());

					Constants.LOGIN = true;
					Constants.USER_MODEL.setIsDriver("true");
					Constants.USER_MODEL.setIsUser("false");

					LoginDetailPref_editor.clear();
					LoginDetailPref_editor.apply();

					if (bothUser) {
						Constants.SINGLE_USER = false;
						LoginDetailPref_editor.putString("double", "true");
						System.out.println("double user");
					} else {
						Constants.SINGLE_USER = true;
						System.out.println("single user");
					}

					LoginDetailPref_editor.putString("personId",
							Constants.USER_MODEL.getPersonId());
					LoginDetailPref_editor.putString("fullName",
							Constants.USER_MODEL.getFullName());
					LoginDetailPref_editor.putString("isUser",
							Constants.USER_MODEL.getIsUser());
					LoginDetailPref_editor.putString("isDriver",
							Constants.USER_MODEL.getIsDriver());
					LoginDetailPref_editor.putString("defaultMapRefreshRate",
							Constants.USER_MODEL.getDefaultMapRefreshRate());
					LoginDetailPref_editor.putString("sipAddress",
							Constants.USER_MODEL.getSIPAddress());
					LoginDetailPref_editor.putString("driverId",
							Constants.USER_MODEL.getDriverId());
					LoginDetailPref_editor.putString("businessId",
							Constants.USER_MODEL.getBusinessId());
					LoginDetailPref_editor.putString("rating",
							Constants.USER_MODEL.getRating());
					LoginDetailPref_editor.putString("commentCount",
							Constants.USER_MODEL.getCommentCount());
					// The driver number is written under "driverTelephone"; there is no
					// "telephone" key in this branch.
					LoginDetailPref_editor.putString("driverTelephone",
							Constants.USER_MODEL.getDriverTelephone());
					LoginDetailPref_editor.putInt("checkInterval",
							Constants.USER_MODEL.getLocationCheckInterval());
					LoginDetailPref_editor.putInt("broadcastInterval",
							Constants.USER_MODEL.getLocationBroadcastInterval());
					LoginDetailPref_editor.apply();
					LoginParamsPref_editor.putString("personId",
							Constants.USER_MODEL.getPersonId());
					LoginParamsPref_editor.putString("driverId",
							Constants.USER_MODEL.getDriverId());
					LoginParamsPref_editor.putString("businessId",
							Constants.USER_MODEL.getBusinessId());
					LoginParamsPref_editor.apply();
					LoginDetailPref_editor.putInt("menu", Constants.MAP);
					LoginDetailPref_editor.apply();

					Constants.PUSHER_ONLINE_LIST = new ArrayList<>();

					// The same "businessId_driverId_personId_0_0" format as the passenger branch,
					// now holding the driver ids.
					installation = ParseInstallation.getCurrentInstallation();
					installation
							.put("Username",
									Constants.USER_MODEL.getBusinessId()
											+ "_"
											+ Constants.USER_MODEL.getDriverId()
											+ "_"
											+ Constants.USER_MODEL.getPersonId()
											+ "_0_0");
					// As in the passenger branch, the callback ignores the exception and chooses
					// its path only from MAP_PUSHER and authSocketId.
					installation.saveInBackground(new SaveCallback() {

						@Override
						public void done(ParseException e) {
							System.out.println("parse install saved   "
									+ installation.getObjectId() + "   "
									+ installation.get("Username"));

							System.out.println("spash screennnnnn   "
									+ Constants.MAP_PUSHER + "    "
									+ Constants.authSocketId);
							if (Constants.MAP_PUSHER != null
									&& Constants
											.checkString(Constants.authSocketId)) {
								Intent ser = new Intent(
										LoginOptionsActivity.this,
										DisconnectService.class);
								startService(ser);
								screenMove();

								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Handler handler = new Handler();
										handler.postDelayed(new Runnable() {

											@Override
											public void run() {
												try {
													if (dialog != null
															&& dialog
																	.isShowing()) {
														dialog.dismiss();
													}
												} catch (IllegalArgumentException ex) {
												} catch (Exception e2) {
												} finally {
													dialog = null;
												}
												Intent passIntent = new Intent(
														LoginOptionsActivity.this,
														PusherInitializationActivity.class);
												passIntent
														.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												passIntent
														.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
												passIntent
														.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(passIntent);
												finish();
												overridePendingTransition(
														R.anim.left,
														R.anim.right);
											}
										}, 2000);
									}
								});
							} else {
								try {
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}
								} catch (IllegalArgumentException ex) {
								} catch (Exception e2) {
								} finally {
									dialog = null;
								}
								if (Constants.MAP_PUSHER != null) {
									Constants.MAP_PUSHER.disconnect();
								}
								Intent passIntent = new Intent(
										LoginOptionsActivity.this,
										PusherInitializationActivity.class);
								passIntent
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								passIntent
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								passIntent
										.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(passIntent);
								finish();
								overridePendingTransition(R.anim.left,
										R.anim.right);
							}
						}
					});
				} else {
					// Without a type "2" record the driver panel only shows a toast and sets LOGIN
					// false.
					Constants.customToast(this,
							"You can't login until you registered as driver from backend")
							.show();
					Constants.LOGIN = false;
				}
			} else {
				headerLayout.setBackgroundColor(Color.RED);
				Constants.connectionfailedDialog(this, getResources().getString(
						R.string.internet_failed));
			}
			break;
		}
	}

	/**
	 * Returns the map and booking globals to their starting values, then restarts the background
	 * timers using the intervals now held in USER_MODEL. Called only from a save callback on the
	 * delayed path.
	 */
	private void screenMove() {
		LoginDetailPref_editor.putInt("menu", Constants.MAP);
		LoginDetailPref_editor.apply();
		// Booking flags, selected models and coordinates are reset to false, null or 0.0, so no
		// state from an earlier session carries into the new role.
		Constants.BACK_TO_MAP_OR_BOOKING_GRID = false;
		Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
		Constants.FAVORITE_MODEL = null;
		Constants.RESPONSE_BOOK_NOW = "0";
		Constants.PLACE_FROM_MODEL = null;
		Constants.PIN_CLICK_LATI = 0.0;
		Constants.PIN_CLICK_LONGI = 0.0;
		Constants.BOOKING_STATUS_UPDATE = false;
		Constants.BACK_FROM_BOOKING_MODEL = false;
		Constants.BOOKING_START_LATI = 0.0;
		Constants.BOOKING_START_LATI = 0.0;
		Constants.POV_LATI = 0.0;
		Constants.POV_LONGI = 0.0;
		Constants.MAP_FRIEND_CALL = false;
		// The map camera opens at zoom level 15.
		Constants.CAMERA_ZOOM_LEVEL = (float) 15.0;

		System.out.println("valuesssssssssssssssss  "
				+ Constants.USER_MODEL.getLocationCheckInterval() + "   "
				+ Constants.USER_MODEL.getLocationBroadcastInterval());
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// restart the location broadcast and marker timers
				if (GlobalApplication.timer != null) {
					// Any timers left from an earlier selection are cancelled and purged before
					// the new tasks are started.
					GlobalApplication.timer.cancel();
					GlobalApplication.timer.purge();
				}

				if (GlobalApplication.secondTimer != null) {
					GlobalApplication.secondTimer.cancel();
					GlobalApplication.secondTimer.purge();
				}
				// The broadcast task uses the broadcast interval and the marker task uses the
				// check interval; these are the values set in onClick for the chosen role.
				GlobalApplication global = new GlobalApplication();
				global.callAsynchronousTask(Constants.USER_MODEL
						.getLocationBroadcastInterval());

				GlobalApplication global1 = new GlobalApplication();
				global1.callAsynchronousTaskToMoveMarker(Constants.USER_MODEL
						.getLocationCheckInterval());
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent back = new Intent(this, LoginActivity.class);
		startActivity(back);
		finish();
		overridePendingTransition(R.anim.backleft, R.anim.backright);
	}

}
