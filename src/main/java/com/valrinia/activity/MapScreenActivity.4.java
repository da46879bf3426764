package com.valrinia.activity;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerDragListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.valrinia.R;
import com.valrinia.adapter.VehicleSpinnerAdapter;
import com.valrinia.model.BookingModel;
import com.valrinia.model.CabFirmModel;
import com.valrinia.model.FriendModel;
import com.valrinia.model.GPSTracker;
import com.valrinia.model.TouchableWrapper.DoubleClickCustomInterface;
import com.valrinia.model.TouchableWrapper.SingleClickCustomInterface;
import com.valrinia.model.VehicleModel;
import com.valrinia.slider.Util;
import com.valrinia.tooltip.ToolTipRelativeLayout;
import com.valrinia.util.Constants;
import com.valrinia.util.CustomAutoCompleteEditText;
import com.valrinia.util.CustomEditText;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The map screen shows tappable markers, a search bar, and a booking panel with source,
 * destination, vehicle and driver options. Several views and the map are public static fields.
 */
public class MapScreenActivity extends FragmentActivity implements OnClickListener, OnCameraChangeListener, OnConnectionFailedListener,
		SensorEventListener, DoubleClickCustomInterface, SingleClickCustomInterface {

	public static ImageView BACK;
	public static GoogleMap GOOGLE_MAP;
	public static LinearLayout MESSAGE_COUNT_TEXT_LAYOUT;
	public static ImageView SCREEN_NAME;
	public static ImageView SEARCH;
	public static ImageView TOOLBAR_NOTIFICATION;
	public static TextView bookingMapHelpText;
	public static GPSTracker gps;
	static SharedPreferences.Editor loginDetailPref_editor;
	static CustomAutoCompleteEditText mapSearch;
	public static TextView messageCountText;
	public static TextView screenNameText;
	/**
	 * This starts true. Searches set it to true, and marker taps set it to false before animating
	 * the camera.
	 */
	public static boolean MAP_MOVED_MANUALLY = true;
	/**
	 * These rows are read when a tracked pin is opened. Each row must carry BusinessId, DriverId,
	 * RowNumber, Friend, BookingId and PersonId.
	 */
	public static ArrayList<HashMap<String, String>> shownMarkerList = null;
	SharedPreferences ToggleCounterPref;
	SharedPreferences.Editor ToggleCounterPref_Editor;
	RelativeLayout addressBarLayout;
	Typeface boldFont;
	TextView book;
	ImageView bookBar;
	LinearLayout bookNowLayout;
	TextView bookValriNiaText;
	RelativeLayout bookingMapHelpTextLayout;
	LinearLayout bookingMapHelpTextMoreLayout;
	int bottomPadding;
	TextView cancelBooking;
	ImageView close;
	ImageView compassPinImage;
	TextView date;
	TextView destinationAddressLabel;
	String destinationBeforeText;
	ImageView disable;
	ImageView expand;
	ImageView female;
	Fragment fragment;
	CustomAutoCompleteEditText fromAddress;
	RelativeLayout headerLayout;
	String lastMarkerClicked;
	int leftBookPadding;
	int leftPadding;
	RelativeLayout locateFilterLayout;
	ImageView locateIcon;
	RelativeLayout mainLayout;
	ImageView mapMarkerIcon;
	SlidingMenu menu;
	CustomEditText other;
	TextView otherLabel;
	RelativeLayout otherLayout;
	TextView pickUpPointText;
	PlacesTask placesTask;
	TextView quote;
	private Rect rect;
	int rightBookPadding;
	int rightPadding;
	private ToolTipRelativeLayout secondToolTipFrameLayout;
	TextView sourceAddressLabel;
	String sourceBeforeText;
	Typeface textFont;
	CustomAutoCompleteEditText toAddress;
	int topPadding;
	TextView updatingMapText;
	Spinner vehicleTypes;
	int femaleSelect = 0;
	int disabledSelect = 0;
	int quoteOnly = 0;
	int addressPlace = 1;
	boolean expanded = false;
	boolean sourceValid = false;
	boolean destinationValid = false;
	boolean sourceChecked = false;
	boolean destinationChecked = false;
	boolean validAddress = false;
	/**
	 * The booking options are kept as "0"/"1" strings. Of the vehicle flags, only the
	 * four-passenger car starts as "1", matching the default spinner selection.
	 */
	String disabledDriver = "0";
	String bikeRequired = "0";
	String fourPassengerCar = "1";
	String sixPassengerCar = "0";
	String sevenPassengerCar = "0";
	String eightPassengerCar = "0";
	String limousineCar = "0";
	ProgressDialog dialog = null;
	boolean showingMarker = false;
	double startBookLati = 0.0;
	double startBookLongi = 0.0;
	double endBookLati = 0.0;
	double endBookLongi = 0.0;
	String femaleDriver = "0";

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
				// On leaving, unchanged text is taken as valid without a server check, while
				// changed text goes to validateAddressAsytask. When offline, the connection dialog
				// shows instead.
				if (hasFocus) {
					sourceBeforeText = fromAddress.getText().toString().trim();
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
								sourceChecked = true;
								sourceValid = true;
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
									destinationChecked = true;
									destinationValid = true;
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

}
