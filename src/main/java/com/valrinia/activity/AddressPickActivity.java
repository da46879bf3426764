/*
 * Lets the user choose a point on a Google map, either by typing an address with Places
 * autocomplete suggestions or by panning the map under a fixed pin image. The chosen point is
 * handed back through static fields on Constants. Constants.SOURCE_ACTIVITY selects the mode. With
 * 1 or 2, each camera move is reverse-geocoded into the text field, and SET writes ADD_PICK_LATI,
 * ADD_PICK_LONGI and PICKED_ADDRESS before finishing. Other values show a read-only marker at
 * SOURCE_LATI/SOURCE_LONGI. Typing runs PlacesTask, whose JSON result goes to ParserTask, which
 * installs the suggestion adapter. Choosing a suggestion, pressing Done or tapping FIND
 * forward-geocodes the text and moves the camera; onResume decides from a "home" preference flag
 * and the Pusher connection state whether to stay or restart from PusherInitializationActivity.
 */
package com.valrinia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pusher.client.connection.ConnectionState;
import com.valrinia.R;
import com.valrinia.model.GPSTracker;
import com.valrinia.model.UserModel;
import com.valrinia.util.Constants;
import com.valrinia.util.CustomAutoCompleteEditText;
import com.valrinia.util.DisconnectService;
import com.valrinia.util.GPSTrack;
import com.valrinia.util.HomeWatcher;
import com.valrinia.webservice.PlaceJSONParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AddressPickActivity extends Activity implements
		GoogleMap.OnCameraChangeListener, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Acts as a two-state button. Its label, "FIND" or "SET", decides which branch its click
	 * listener takes, so every place that changes the label also changes what a tap does.
	 */
	TextView set;
	/**
	 * customMarkerImage is a pin image drawn over the map in pick mode. The real map marker in
	 * that mode uses a transparent icon, so this image is what the user sees.
	 */
	ImageView customMarkerImage, back, screenname, search;
	RelativeLayout addresspick;
	private CustomAutoCompleteEditText address_txtvw;
	MarkerOptions markerOptions;
	/**
	 * Created only by the pick-mode branch of setMarkerOnMap, and kept invisible. The geocode
	 * callbacks move it with setPosition.
	 */
	Marker pickAddress_marker;
	GoogleMap googlemap;
	private GPSTracker gps;
	GPSTrack gpsTrack;
	Typeface textFont;
	/**
	 * A value of exactly 0 counts as "no fix" in fetchCurrentLatiLongi, which only builds a LatLng
	 * when both are non-zero.
	 */
	double currtLat = 0.0, currtLong = 0.0;

	double latitude, longitude;

	/**
	 * Latest reverse-geocoded address. It is written on a background thread in onCameraChange and
	 * read on the UI thread inside the posted runnable.
	 */
	String marker_title = "";

	PlacesTask placesTask;
	ParserTask parserTask;
	Rect rect;

	/**
	 * Required by the SET branch of the set button. beforeTextChanged clears it on any edit. A
	 * successful geocode, a camera-change lookup or setMarkerOnMap sets it back to true.
	 */
	boolean validAddress = false;

	HomeWatcher mHomeWatcher;
	SharedPreferences LoginDetailPref;
	SharedPreferences.Editor loginDetailPref_editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_pick_activity);

		// Resets the "home" flag on each creation. HomeWatcher sets it later, and onResume reads
		// it to detect a return after the home key.
		LoginDetailPref = getSharedPreferences("MyLoginPrefsFile",
				MODE_PRIVATE);
		loginDetailPref_editor = LoginDetailPref.edit();
		loginDetailPref_editor.putBoolean("home", false);
		loginDetailPref_editor.apply();

		// Both a short and a long home press mark the flag. The watcher only runs between onResume
		// and onPause, where startWatch and stopWatch are called.
		mHomeWatcher = new HomeWatcher(this);
		mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
			@Override
			public void onHomePressed() {
				loginDetailPref_editor.putBoolean(
						"home", true);
				loginDetailPref_editor.apply();
			}

			@Override
			public void onHomeLongPressed() {
				loginDetailPref_editor.putBoolean(
						"home", true);
				loginDetailPref_editor.apply();
			}
		});

		gps = new GPSTracker(this);
		gpsTrack = new GPSTrack(this);

		// Must run after gps and gpsTrack are created, because setMarkerOnMap calls
		// fetchCurrentLatiLongi, which uses both.
		initilaizeViews();
	}

	@SuppressWarnings("deprecation")
	private void initilaizeViews() {

		Display display = Constants.getDeviceDimension(AddressPickActivity.this);
		// Margin is 6.5% of the screen width. For example, a width of 1080 gives 70, and the
		// dropdown width below becomes 1080 - 2 * (70 + 5) = 930.
		int margin = (int) ((float) (0.065 * display.getWidth()));

		textFont = Typeface.createFromAsset(getAssets(), "Lato-Regular_0.ttf");

		address_txtvw = (CustomAutoCompleteEditText) findViewById(R.id.address_txtvw);
		address_txtvw.setTypeface(textFont);

		customMarkerImage = (ImageView) findViewById(R.id.map_marker);
		addresspick = (RelativeLayout) findViewById(R.id.addresspick_header);

		// Header height is 8% of the display height, so 1920 gives 153.
		addresspick.getLayoutParams().height = (int) (0.08 * display
				.getHeight());

		search = (ImageView) findViewById(R.id.search);
		search.setVisibility(View.INVISIBLE);
		screenname = (ImageView) findViewById(R.id.screen_name);
		back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.ic_back);
		set = (TextView) findViewById(R.id.set_imgvw);

		// A threshold of 1 shows suggestions after the first typed character.
		address_txtvw.setThreshold(1);
		address_txtvw.setDropDownWidth(display.getWidth() - (2 * (margin + 5)));
		address_txtvw.setDropDownHorizontalOffset(5);
		address_txtvw.setDropDownVerticalOffset(0);

		// Each text change starts a new PlacesTask when online. Earlier tasks keep running, so the
		// adapter is set by whichever ParserTask finishes last.
		address_txtvw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (Constants.isConnected(AddressPickActivity.this)) {
					addresspick.setBackgroundColor(getResources().getColor(
							R.color.colorPrimary));
					placesTask = new PlacesTask();
					placesTask.execute(s.toString());
				} else {
					addresspick.setBackgroundColor(Color.RED);
					Constants.connectionfailedDialog(
							AddressPickActivity.this,
							getResources().getString(R.string.internet_failed));
				}

				// Empty text puts the button back into FIND mode.
				if (s.length() == 0) {
					set.setText("FIND");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Any edit, including programmatic setText calls, clears validAddress. A SET tap
				// then needs a fresh geocode before it returns coordinates.
				validAddress = false;
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Choosing a suggestion forward-geocodes the full text. The camera only moves when the map
		// exists, meaning Play Services was available.
		address_txtvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (Constants.checkString(address_txtvw.getText().toString()
						.trim()) && googlemap != null) {

					// Geocoding runs off the UI thread. Every map and view change is posted back
					// with runOnUiThread, because those objects are touched on the main thread.
					new AsyncTask() {

						@Override
						protected Object doInBackground(Object... params) {
							String result = "";

							try {

								// The result is treated as "lat,lng" text. For example,
								// "48.85,2.35" splits into 48.85 and 2.35 below. An empty result
								// leaves the map unchanged.
								final String address = gps.getLatiLongiFromLocation(
										address_txtvw.getText().toString(),
										AddressPickActivity.this);

								if (Constants.checkString(address)) {
									runOnUiThread(new Runnable() {
										public void run() {
											String[] splited = address
													.split(",");

											if (Constants
													.checkString(splited[0])
													&& Constants
															.checkString(splited[1])) {
												double searched_Lati = Double
														.parseDouble(splited[0]);
												double searched_Longi = Double
														.parseDouble(splited[1]);

												LatLng lngsrch = new LatLng(
														searched_Lati,
														searched_Longi);
												if (lngsrch != null) {

													// moveCamera also fires onCameraChange. In pick mode
													// that reverse-geocodes the new center and
													// overwrites the text with the found address.
													googlemap.moveCamera(CameraUpdateFactory
															.newLatLngZoom(
																	lngsrch,
																	15f));

													customMarkerImage
															.setVisibility(View.VISIBLE);
													// Keeps the hidden marker at the searched point. The
													// SET branch reads the camera target, which
													// moveCamera has just set to the same point.
													pickAddress_marker
															.setPosition(lngsrch);

													// validAddress plus the "SET" label together enable
													// the return branch on the next tap.
													validAddress = true;
													address_txtvw
															.setBackgroundResource(R.drawable.placeholder_etext);
													set.setText("SET");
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

				// The keyboard is hidden whether or not a geocode was started.
				InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(
						address_txtvw.getWindowToken(), 0);
			}
		});

		// Done runs the same geocode-and-move flow as choosing a suggestion. Returning true
		// consumes the action, and other IME actions return false so they keep their default
		// handling.
		address_txtvw.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_DONE) {

					if (Constants.checkString(address_txtvw.getText()
							.toString().trim()) && googlemap != null) {

						// Same flow as the suggestion handler: geocode in the background, then
						// move the camera and switch the label to SET on the UI thread.
						new AsyncTask() {

							@Override
							protected Object doInBackground(Object... params) {
								String result = "";

								try {

									final String address = gps
											.getLatiLongiFromLocation(address_txtvw
													.getText().toString(),
													AddressPickActivity.this);

									if (Constants.checkString(address)) {
										runOnUiThread(new Runnable() {
											public void run() {
												String[] splited = address
														.split(",");

												if (Constants
														.checkString(splited[0])
														&& Constants
																.checkString(splited[1])) {
													double searched_Lati = Double
															.parseDouble(splited[0]);
													double searched_Longi = Double
															.parseDouble(splited[1]);

													LatLng lngsrch = new LatLng(
															searched_Lati,
															searched_Longi);
													if (lngsrch != null) {

														googlemap.moveCamera(CameraUpdateFactory
																.newLatLngZoom(
																		lngsrch,
																		15f));

														customMarkerImage
																.setVisibility(View.VISIBLE);
														pickAddress_marker
																.setPosition(lngsrch);

														validAddress = true;
														address_txtvw
																.setBackgroundResource(R.drawable.placeholder_etext);
														set.setText("SET");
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
					imm.hideSoftInputFromWindow(
							address_txtvw.getWindowToken(), 0);

					return true;
				} else {
					return false;
				}
			}
		});

		// Only darkens the back icon while pressed, using alpha 75, and clears the tint on
		// release. It returns false so the click listener below still receives the tap.
		back.setOnTouchListener(new View.OnTouchListener() {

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
		screenname.setImageResource(R.drawable.ic_logo);

		// Gaining focus switches the label to FIND, so the next tap geocodes whatever the user
		// types.
		address_txtvw.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					address_txtvw.setBackgroundResource(R.drawable.placeholder_etext);
					set.setText("FIND");
				}
			}
		});

		set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The SET branch needs non-empty text, validAddress and the "SET" label together.
				// A label of SET with validAddress false falls through to the toast branch.
				if (Constants.checkString(address_txtvw.getText().toString()
						.trim())
						&& validAddress == true
						&& set.getText().toString().equalsIgnoreCase("SET")) {
					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(
							address_txtvw.getWindowToken(), 0);

					// Only modes 1 and 2 publish a result. They take it from the camera target,
					// which sits under the center pin image, and the text field. Other modes just
					// close.
					if (Constants.SOURCE_ACTIVITY == 1
							|| Constants.SOURCE_ACTIVITY == 2) {
						address_txtvw
								.setBackgroundResource(R.drawable.placeholder_etext);
						Constants.ADD_PICK_LATI = googlemap.getCameraPosition().target.latitude;
						Constants.ADD_PICK_LONGI = googlemap.getCameraPosition().target.longitude;
						Constants.PICKED_ADDRESS = address_txtvw.getText()
								.toString();
						finish();
						overridePendingTransition(R.anim.backleft,
								R.anim.backright);
					} else {
						finish();
						overridePendingTransition(R.anim.backleft,
								R.anim.backright);
					}
				} else if (set.getText().toString().equalsIgnoreCase("FIND")) {

					// The FIND branch geocodes the typed text with the same flow as the Done key.
					if (Constants.checkString(address_txtvw.getText()
							.toString().trim()) && googlemap != null) {

						new AsyncTask() {

							@Override
							protected Object doInBackground(Object... params) {
								String result = "";

								try {

									final String address = gps
											.getLatiLongiFromLocation(address_txtvw
													.getText().toString(),
													AddressPickActivity.this);

									if (Constants.checkString(address)) {
										runOnUiThread(new Runnable() {
											public void run() {
												String[] splited = address
														.split(",");

												if (Constants
														.checkString(splited[0])
														&& Constants
																.checkString(splited[1])) {
													double searched_Lati = Double
															.parseDouble(splited[0]);
													double searched_Longi = Double
															.parseDouble(splited[1]);

													LatLng lngsrch = new LatLng(
															searched_Lati,
															searched_Longi);
													if (lngsrch != null) {

														googlemap.moveCamera(CameraUpdateFactory
																.newLatLngZoom(
																		lngsrch,
																		15f));

														customMarkerImage
																.setVisibility(View.VISIBLE);
														pickAddress_marker
																.setPosition(lngsrch);

														validAddress = true;
														address_txtvw
																.setBackgroundResource(R.drawable.placeholder_etext);
														set.setText("SET");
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
					imm.hideSoftInputFromWindow(
							address_txtvw.getWindowToken(), 0);
				} else {
					// Reached when the label is SET but the address was invalidated or the text is
					// empty. The text is cleared and FIND restored.
					Constants.customToast(AddressPickActivity.this,
							"Location not found").show();
					address_txtvw.setText("");
					set.setText("FIND");
				}

			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		// If Play Services is unavailable, an error dialog is shown, googlemap stays null and
		// setMarkerOnMap never runs. The geocode handlers check googlemap != null for this reason.
		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getBaseContext());

		if (status != ConnectionResult.SUCCESS) { // Google Play Services are
													// not available
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this,
					requestCode);
			dialog.show();

		} else {

			googlemap = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.map)).getMap();
			// disabling MyLocation Layer of Google Map
			googlemap.setMyLocationEnabled(false);
			googlemap.setOnCameraChangeListener(this);
			googlemap.getUiSettings().setZoomControlsEnabled(false);
			googlemap.getUiSettings().setMyLocationButtonEnabled(false);
			googlemap.getUiSettings().setCompassEnabled(false);
			// Returning true consumes marker taps, so the map's default info window and camera
			// move do not happen.
			googlemap
					.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
						@Override
						public boolean onMarkerClick(Marker marker) {
							return true;
						}
					});
			// Called after the camera listener is registered, so the camera move it triggers in
			// pick mode already reaches onCameraChange.
			setMarkerOnMap();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		mHomeWatcher.startWatch();
		// A true flag means the user left with the home key. The whole task is cleared and
		// restarted at PusherInitializationActivity.
		if (LoginDetailPref.getBoolean("home", false)) {

			Intent passIntent = new Intent(AddressPickActivity.this,
					PusherInitializationActivity.class);
			passIntent
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			passIntent
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			passIntent
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(passIntent);
			finish();
			overridePendingTransition(R.anim.left, R.anim.right);
		} else if (Constants.phone != null && Constants.MAP_PUSHER != null
				&& Constants.MAP_PUSHER.getConnection() != null
				&& Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTING
				&& Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTED) {

			// Reached only when Constants.phone is set and the Pusher connection exists and is
			// neither disconnecting nor disconnected. A missing USER_MODEL is rebuilt from the
			// login preferences, with "0" defaults for the id fields and "" for the rest.
			if (Constants.USER_MODEL == null) {
				Constants.USER_MODEL = new UserModel();
				Constants.USER_MODEL.setFullName(LoginDetailPref.getString(
						"fullName", ""));
				Constants.USER_MODEL.setIsUser(LoginDetailPref.getString(
						"isUser", ""));
				Constants.USER_MODEL.setIsDriver(LoginDetailPref.getString(
						"isDriver", ""));
				Constants.USER_MODEL.setIsBusinessContact(LoginDetailPref
						.getString("isBusinessContact", ""));
				Constants.USER_MODEL
						.setDefaultMapRefreshRate(LoginDetailPref.getString(
								"defaultMapRefreshRate", ""));
				Constants.USER_MODEL.setSIPAddress(LoginDetailPref.getString(
						"sipAddress", ""));
				Constants.USER_MODEL.setDriverId(LoginDetailPref.getString(
						"driverId", "0"));
				Constants.USER_MODEL.setBusinessId(LoginDetailPref.getString(
						"businessId", "0"));
				Constants.USER_MODEL.setRating(LoginDetailPref.getString(
						"rating", ""));
				Constants.USER_MODEL.setPersonId(LoginDetailPref.getString(
						"personId", "0"));
				Constants.USER_MODEL.setCommentCount(LoginDetailPref.getString(
						"commentCount", ""));

				Constants.USER_MODEL.setTelephone(LoginDetailPref.getString(
						"telephone", ""));
				Constants.USER_MODEL
						.setDriverTelephone(LoginDetailPref.getString(
								"driverTelephone", ""));
			}

			Constants.OTHER_CLASS = true;

		} else {

			// Without a usable Pusher connection, DisconnectService is started. After 1000 ms the
			// task is restarted at PusherInitializationActivity.
			Intent disconnect = new Intent(AddressPickActivity.this,
					DisconnectService.class);
			startService(disconnect);

			// onResume already runs on the UI thread, so this runnable executes at once, and the
			// Handler posts on the main looper.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {

							Intent passIntent = new Intent(
									AddressPickActivity.this,
									PusherInitializationActivity.class);
							passIntent
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							passIntent
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							passIntent
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(passIntent);
							finish();
							overridePendingTransition(R.anim.left, R.anim.right);
						}
					}, 1000);

				}
			});
		}

		// Registered here and unregistered in onPause, so these local broadcasts only reach the
		// activity while it is in the foreground.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				cabToastReceiver, new IntentFilter("cabCall"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mInternetReceiver, new IntentFilter("internet"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				cabTryAgainReceiver, new IntentFilter("cabTryAgain"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHomeWatcher.stopWatch();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				cabToastReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				cabTryAgainReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mInternetReceiver);
	}

	/**
	 * On "cabCall", shows a toast naming the "name" extra when online. Offline, it turns the
	 * header red and shows the connection-failed dialog.
	 */
	private BroadcastReceiver cabToastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constants.isConnected(context)) {
				addresspick.setBackgroundColor(getResources().getColor(
						R.color.colorPrimary));

				Constants.customToast(AddressPickActivity.this,
						"We are calling " + intent.getStringExtra("name")
								+ " now.").show();
			} else {
				addresspick.setBackgroundColor(Color.RED);
				Constants.connectionfailedDialog(context, getResources()
						.getString(R.string.internet_failed));
			}
		}
	};

	private BroadcastReceiver mInternetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "status" extra defaults to false and is shown as offline, with a red
			// header.
			boolean status = intent.getBooleanExtra("status", false);
			if (status) {

				addresspick.setBackgroundColor(getResources().getColor(
						R.color.colorPrimary));
			} else {
				addresspick.setBackgroundColor(Color.RED);
			}
		}
	};

	/**
	 * On "cabTryAgain" while online, opens CabTryingActivity and passes on the "person" and
	 * "booking" extras unchanged.
	 */
	private BroadcastReceiver cabTryAgainReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constants.isConnected(context)) {
				addresspick.setBackgroundColor(getResources().getColor(
						R.color.colorPrimary));

				Intent cabIntent = new Intent(getApplicationContext(),
						CabTryingActivity.class);
				cabIntent.putExtra("person", intent.getStringExtra("person"));
				cabIntent.putExtra("booking", intent.getStringExtra("booking"));
				startActivity(cabIntent);
			} else {
				addresspick.setBackgroundColor(Color.RED);
				Constants.connectionfailedDialog(context, getResources()
						.getString(R.string.internet_failed));
			}
		}
	};

	/**
	 * Modes 1 and 2 build an editable picker around a hidden, transparent marker. Any other mode
	 * shows a fixed marker at SOURCE_LATI/SOURCE_LONGI with read-only text.
	 */
	private void setMarkerOnMap() {
		if (Constants.SOURCE_ACTIVITY == 1 || Constants.SOURCE_ACTIVITY == 2) {

			set.setVisibility(View.VISIBLE);
			customMarkerImage.setVisibility(View.VISIBLE);
			// Setting focusable-in-touch-mode to true also makes the view focusable again, so the
			// field stays editable by touch.
			address_txtvw.setFocusable(false);
			address_txtvw.setFocusableInTouchMode(true);

			markerOptions = new MarkerOptions();

			// May also fill the text field with the found address and switch the label to SET.
			LatLng lng = fetchCurrentLatiLongi();

			if (lng != null) {
				markerOptions.position(lng);
			} else {
				// With no known position, the marker starts at the current camera target and the
				// camera is not moved.
				markerOptions.position(googlemap.getCameraPosition().target);
			}

			markerOptions.title(marker_title);
			// The marker itself is transparent in both modes. Only the overlaid pin image differs
			// between mode 1 and mode 2.
			if (Constants.SOURCE_ACTIVITY == 1) {
				markerOptions.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.transparent));
				customMarkerImage.setImageResource(R.drawable.sourceaddress_pin);
			} else if (Constants.SOURCE_ACTIVITY == 2) {
				markerOptions.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.transparent));
				customMarkerImage.setImageResource(R.drawable.destnaddress_pin);
			}

			markerOptions.snippet("");
			// The marker is hidden and not draggable. It only holds a position for the geocode
			// callbacks.
			pickAddress_marker = googlemap.addMarker(markerOptions);
			pickAddress_marker.setVisible(false);
			pickAddress_marker.setDraggable(false);

			if (lng != null) {
				// The animation fires onCameraChange, which reverse-geocodes the new center into
				// the text field.
				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(lng).zoom(15).tilt(0).build();

				googlemap.animateCamera(CameraUpdateFactory
						.newCameraPosition(cameraPosition));
			}

			// Set to true even when no position was found, so SET can return the current camera
			// target.
			validAddress = true;

		} else {
			set.setVisibility(View.GONE);
			customMarkerImage.setVisibility(View.GONE);

			LatLng place = null;
			markerOptions = new MarkerOptions();

			// Either coordinate being exactly 0 counts as no stored position, and then no marker
			// is added and the camera stays put.
			if (Constants.SOURCE_LATI != 0 && Constants.SOURCE_LONGI != 0) {
				place = new LatLng(Constants.SOURCE_LATI,
						Constants.SOURCE_LONGI);
			}

			markerOptions.title(Constants.SOURCE_ADDRESS);

			// Modes 3 and 4 choose the pin icon. Any other value keeps the default marker icon.
			if (Constants.SOURCE_ACTIVITY == 3) {
				markerOptions.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.sourceaddress_pin));
			} else if (Constants.SOURCE_ACTIVITY == 4) {
				markerOptions.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.destnaddress_pin));
			}

			markerOptions.snippet("");

			if (place != null) {
				markerOptions.position(place);
				Marker marker = googlemap.addMarker(markerOptions);
				marker.setDraggable(false);
			}

			address_txtvw.setText(Constants.SOURCE_ADDRESS);
			// Both flags false make the address field read-only in this mode.
			address_txtvw.setFocusable(false);
			address_txtvw.setFocusableInTouchMode(false);

			if (place != null) {
				googlemap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 15f));
			}
			validAddress = true;
		}
	}

	/**
	 * Takes the position in this order: stored SOURCE coordinates with SOURCE_ADDRESS, then
	 * gpsTrack, then gps when it can get a location. Failing all three, it shows the settings
	 * alert and returns null.
	 */
	private LatLng fetchCurrentLatiLongi() {

		if (Constants.SOURCE_LATI != 0 && Constants.SOURCE_LONGI != 0) {
			currtLat = Constants.SOURCE_LATI;
			currtLong = Constants.SOURCE_LONGI;
			marker_title = Constants.SOURCE_ADDRESS;
		} else {

			if (gpsTrack.displayLocation() != null) {
				currtLat = gpsTrack.displayLocation().getLatitude();
				currtLong = gpsTrack.displayLocation().getLongitude();
				// Called from onCreate on the UI thread, so runOnUiThread runs this at once.
				// marker_title is therefore set before setText below reads it.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						marker_title = gps.getWholeAddressForContacts(
								AddressPickActivity.this, currtLat, currtLong);
					}
				});

			} else if (gps.canGetLocation()) {
				currtLat = gps.getLatitude();
				currtLong = gps.getLongitude();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						marker_title = gps.getWholeAddressForContacts(
								AddressPickActivity.this, currtLat, currtLong);
					}
				});
			} else {
				gps.showSettingsAlert();
			}
		}

		LatLng lng = null;
		// With no fix, both values stay 0, the text and label are left alone, and null is
		// returned.
		if (currtLat != 0 && currtLong != 0) {
			lng = new LatLng(currtLat, currtLong);
			address_txtvw.setText(marker_title);
			set.setText("SET");
			// Places the cursor after the inserted address.
			address_txtvw.setSelection(address_txtvw.getText().length());
		}

		return lng;

	}

	/**
	 * Fires after every camera move, including programmatic ones. In pick mode it clears all
	 * markers, reverse-geocodes the center in the background, and adds a transparent marker titled
	 * with the result.
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosi) {

		if (Constants.SOURCE_ACTIVITY == 1 || Constants.SOURCE_ACTIVITY == 2) {
			final LatLng center = googlemap.getCameraPosition().target;
			googlemap.clear();
			markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory
					.fromResource(R.drawable.transparent));

			new AsyncTask() {

				@Override
				protected Object doInBackground(Object... params) {
					String result = "";

					try {

						// Runs on the background thread. The posted runnable reads the value
						// afterwards.
						marker_title = gps.getWholeAddressForContacts(
								AddressPickActivity.this, center.latitude,
								center.longitude);

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								markerOptions.title(marker_title);
								markerOptions.snippet("");
								markerOptions.position(center);
								Marker marker = googlemap
										.addMarker(markerOptions);
								marker.setDraggable(false);
								// setText triggers beforeTextChanged, which clears validAddress.
								// That is why validAddress is set to true only after this call. It
								// also starts a new PlacesTask.
								address_txtvw.setText(marker_title);
								// An empty lookup result leaves the label as it was.
								if (Constants.checkString(marker_title)) {
									set.setText("SET");
								}
								validAddress = true;
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}

					return result;
				}

			}.execute(null, null, null);

		}

	}

	@Override
	public void onBackPressed() {
		// Resets the mode, so the next launch takes the non-pick branch unless the caller sets
		// SOURCE_ACTIVITY again.
		Constants.SOURCE_ACTIVITY = 0;
		finish();
		overridePendingTransition(R.anim.backleft, R.anim.backright);
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {

	}

	/**
	 * Reads the whole response body into one string. Any failure while connecting or reading is
	 * logged and returns "", and only close errors in the finally block propagate as IOException.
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

			BufferedReader br = new BufferedReader(new InputStreamReader(
					iStream));

			StringBuffer sb = new StringBuffer();

			String line = "";

			// readLine drops line breaks, which does not affect JSON parsing.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			data = sb.toString();
			br.close();

		} catch (Exception e) {
			Log.d("Exception downloading", e.toString());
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

	// A class, to download Google Places
	private class PlacesTask extends AsyncTask<String, Void, String> {

		/**
		 * Builds the query as input, types=geocode, sensor=false and key, each joined by "&",
		 * after PLACES_URL + "json?". For example, typing "pa ris" gives "input=pa+ris".
		 */
		@Override
		protected String doInBackground(String... place) {
			// For storing data from web service
			String data = "";
			String key = "key" + "="
					+ Constants.GOOGLE_PLACE_AUTOCOMPLETE_KEY;

			String input = "";

			// Java always supports utf-8, so this catch is not expected to run. If it did, input
			// would stay "".
			try {
				input = "input="
						+ URLEncoder.encode(place[0], "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			// place type to be searched
			String types = "types=geocode";

			// Sensor disabled
			String sensor = "sensor=false";

			// Building the parameters to the web service
			String parameters = input + "&" + types + "&" + sensor + "&" + key;

			// Output format
			String output = "json";

			// Building the url to the web service
			String url = Constants.PLACES_URL
					+ output + "?" + parameters;

			// The API key is left out of the log
			System.out.println("places url to calll        "
					+ "https://maps.googleapis.com/maps/api/place/autocomplete/"
					+ output + "?" + input + "&" + types + "&" + sensor);
			// A failed download returns "", which ParserTask cannot parse, so the old suggestions
			// remain.
			try {
				// Fetching the data from web service
				data = downloadUrl(url);

			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return data;

		}

		// Executed after the complete execution of doInBackground() method
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread and checks connectivity again before parsing. Offline, it
			// shows the red header and the dialog instead.
			super.onPostExecute(result);

			// Creating ParserTask
			if (Constants.isConnected(AddressPickActivity.this)) {
				addresspick.setBackgroundColor(getResources().getColor(
						R.color.colorPrimary));
				parserTask = new ParserTask();
				// Starting Parsing the JSON string returned by Web Service
				parserTask.execute(result);
			} else {
				addresspick.setBackgroundColor(Color.RED);
				Constants.connectionfailedDialog(
						AddressPickActivity.this,
						getResources().getString(R.string.internet_failed));
			}

		}
	}

	/** A class to parse the Google Places in JSON format */
	private class ParserTask extends
			AsyncTask<String, Integer, List<HashMap<String, String>>> {

		JSONObject jObject;

		// Invoked by execute() method of this object
		@Override
		protected List<HashMap<String, String>> doInBackground(
				String... jsonData) {

			List<HashMap<String, String>> places = null;

			PlaceJSONParser placeJsonParser = new PlaceJSONParser();

			try {
				// An empty or malformed body throws here. places then stays null, and the current
				// suggestions are kept.
				jObject = new JSONObject(jsonData[0]);

				// Getting the parsed data as a List construct
				places = placeJsonParser.parse(jObject);

				// If parse returned null, size() throws here. The catch absorbs it and null is
				// returned.
				System.out.println("places data download   " + places.size());
			} catch (Exception e) {
				Log.d("Exception", e.toString());
			}
			return places;
		}

		// Executed after the complete execution of doInBackground() method
		@Override
		protected void onPostExecute(List<HashMap<String, String>> result) {

			// Each HashMap's "description" value becomes the text of one dropdown row.
			String[] from = new String[] { "description" };
			int[] to = new int[] { android.R.id.text1 };

			// Nothing could be parsed, so the current suggestions are kept.
			if (result == null) {
				return;
			}

			// Creating a SimpleAdapter for the AutoCompleteTextView
			SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), result,
					android.R.layout.simple_list_item_1, from, to);

			// Setting the adapter
			address_txtvw.setAdapter(adapter);

		}
	}

}
