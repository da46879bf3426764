package com.valrinia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.pusher.client.connection.ConnectionState;
import com.valrinia.R;
import com.valrinia.model.AdvertModel;
import com.valrinia.model.GPSTracker;
import com.valrinia.model.UserModel;
import com.valrinia.restclient.RestClient;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnClickListener so a single onClick switch handles every tab, icon, picker field and
 * book button registered in initializeViews; the touch listeners set there only add a press
 * highlight and return false, so the click still fires.
 */
public class AdvertActivity extends Activity implements View.OnClickListener {

	/**
	 * The *BookTo icons belong to the book-to tab and the *BookFrom icons to the book-from tab;
	 * each tab has its own vehicle row, driver toggles and map-pick button, all looked up in
	 * initializeViews.
	 */
	ImageView back, search, limousineBookFrom, fourPassengerCarBookFrom, disabledBookFrom,
			womanBookFrom, sixPassengerCarBookFrom, sevenPassengerCarBookFrom, eightPassengerCarBookFrom,
			bikeBookFrom, pickDestnAddBookFrom, bikeBookTo, fourPassengerCarBookTo,
			sixPassengerCarBookTo, sevenPassengerCarBookTo, eightPassengerCarBookTo, limousineBookTo,
			disabledBookTo, womanBookTo, pickSourceAddBookTo;
	CircleImageView profileImage;
	/**
	 * bookTo and bookFrom are the two tab headers; bookNowBookTo and bookNowBookFrom are the book
	 * buttons whose padding is saved in topPadding and bottomPadding.
	 */
	TextView bookTo, bookFrom, screenName, telephone_no_txt, emailAdress_txt, address1,
			bookNowBookTo, bookNowBookFrom;
	RelativeLayout bookToLayout, bookFromLayout, advert_header;
	LinearLayout car_Layout_book_to, car_layout_bookfrom;
	ProgressDialog ringProgressDialog;
	/**
	 * Hold the booking date and time as text in the "dd MMM yyyy h:mm AM/PM" form written by
	 * getCurrentDateTime and by the picker; the booking tasks send this text as it stands.
	 */
	EditText nowBookFrom, nowEditBookTo;
	private Rect rect;
	TimePicker time_picker;
	/**
	 * In the book-to tab the source is typed and the destination is filled with the advert's
	 * address; in the book-from tab the source holds the advert's address and the destination is
	 * typed. Only sourceAddressBookTo and destnAddressBookFrom go through address validation.
	 */
	CustomEditText otherReqBookTo, otherReqBookFrom, sourceAddressBookTo, destnAddressBookFrom, 
		destnAddressBookTo, sourceAddressBookFrom;

	/**
	 * Set by showTime as a side effect to "AM" or "PM" of the time it formatted last.
	 */
	private String format;
	/**
	 * date_time is copied from a tab's date field by a booking task, dateTime is the prefill value
	 * from pre_filledDetails, and date is the date part shown in the picker dialog.
	 * bookingautoconnect is sent with each booking and set from location accuracy in
	 * pre_filledDetails.
	 */
	String date_time, dateTime, currentLocation, 
			bookingautoconnect = "0", date;
	/**
	 * Snapshot of an address field's text and valid flag taken when it gains focus, so a focus
	 * loss with unchanged text can restore the flag without another lookup.
	 */
	String destinationBeforeText;
	String sourceBeforeText;
	boolean sourceBeforeValid, destinationBeforeValid;
	/**
	 * Position of the advert from its first pin, 0 until FetchAdvertDataAstask parses it; it is
	 * the end of a book-to trip and the start of a book-from trip.
	 */
	double advert_longi = 0, advert_lati = 0;
	/**
	 * hour and minute are the time shown in the picker dialog, reset to now on each opening and
	 * updated by its time listener. QuoteOnly stays 0 in this class and is sent with every
	 * booking.
	 */
	int hour, minute, QuoteOnly = 0;
	/**
	 * dateSelected, monthSelected (0-based, as DatePicker expects) and yearSelected keep the
	 * picker's date between openings. The *Select* ints mirror the driver strings as 0 or 1 for
	 * the toggles in onClick. imageHeight holds the profile image side set in calculateDimensions.
	 */
	int dateSelected, monthSelected, yearSelected, femaleSelectBookTo = 0,
			disabledSelectBookTo = 0, femaleSelectBookFrom = 0,
			disabledSelectBookFrom = 0, imageHeight, height, width;
	/**
	 * For each validated field, the Checked flag means a lookup, prefill or address pick has
	 * produced a verdict for the current text, and the Valid flag means that verdict was positive;
	 * focus gain clears both. checkBookExp carries a booking task's outcome from doInBackground to
	 * onPostExecute, and checkError marks that pre_filledDetails got no location.
	 */
	boolean checkBookExp, checkError, destinationChecked, sourceChecked,
			destinationValid, sourceValid;
	/**
	 * currentLati and currentLongi are the position read by pre_filledDetails.
	 * startLati/startLongi is the book-to start and endLati/endLongi the book-from end; 0 in
	 * either coordinate means unknown and makes the booking task geocode the typed address.
	 */
	Double currentLati=0.0, currentLongi=0.0;
	double startLati=0, startLongi=0, endLati=0, endLongi=0;
	/**
	 * Flags sent to the server as "0" or "1". Within each tab exactly one of the six vehicle flags
	 * is "1" at a time, because each vehicle click sets its own flag and clears the other five;
	 * the four-passenger car is the starting choice. advertId and advert_name come from the
	 * launching intent.
	 */
	String femaleDriverBookTo = "0", disabledDriverBookTo = "0", femaleDriverBookFrom = "0",
			disabledDriverBookFrom = "0", bikeRequiredBookTo = "0", fourPassengerCarRequiredBookTo = "1",
			sixPassengerCarRequiredBookTo = "0", sevenPassengerCarRequiredBookTo = "0",
			eightPassengerCarRequiredBookTo = "0", limousineRequiredBookTo = "0",
			bikeRequiredBookFrom = "0", fourPassengerCarRequiredBookFrom = "1",
			sixPassengerCarRequiredBookFrom = "0", sevenPassengerCarRequiredBookFrom = "0",
			eightPassengerCarRequiredBookFrom = "0", limousineRequiredBookFrom = "0", advertId, advert_name;
	/**
	 * Padding of bookNowBookTo, read in initializeViews before any touch changes a background;
	 * both book buttons get it back after each background swap.
	 */
	int bottomPadding;
	Typeface textFont, boldFont;
	int topPadding;
	String whole_addres;
	/**
	 * Each tooltip view is non-null only while its hint is showing; onClick uses that to toggle
	 * the hint, and the timer's onFinish clears it back to null.
	 */
	private ToolTipView sixPassengerToolTipView;
	private ToolTipRelativeLayout mToolTipFrameLayout;
	private ToolTipView sevenPassengerToolTipView;
	private ToolTipView eightPassengerToolTipView;
	private ToolTipView limousineToolTipView;
	private ToolTipView bikeToolTipView;
	private ToolTipView fourPassengerToolTipView;
	/**
	 * Two location sources: getCountryCode tries gps_track first and gps second, while the prefill
	 * and the booking geocode use gps.
	 */
	GPSTrack gps_track;
	GPSTracker gps;
	
	String CountryOfResidence; 
	// List of pins (locations) from the server
			List<AdvertModel> AdvertPinsDetailList;
			JSONMethods jsonMethod;
			ProgressDialog dialog;

			/**
			 * Registered for the local "cabCall" broadcast in onResume. Connectivity is checked at
			 * receive time: when connected, a toast names the person from the "name" extra;
			 * otherwise the header turns red and the connection dialog is shown instead.
			 */
			private BroadcastReceiver cabToastReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					if (Constants.isConnected(context)) {
						advert_header.setBackgroundColor(getResources().getColor(
								R.color.colorPrimary));
						Constants.customToast(AdvertActivity.this,
								"We are calling " + intent.getStringExtra("name") + " now.")
								.show();
					} else {
						advert_header.setBackgroundColor(Color.RED);
						Constants.connectionfailedDialog(context, getResources()
								.getString(R.string.internet_failed));
					}
				}
			};

			/**
			 * Listens for local "internet" broadcasts; a missing "status" extra counts as false,
			 * so the header turns red.
			 */
			private BroadcastReceiver mInternetReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Retrieve the connection status from the intent
					if (intent.getBooleanExtra("status", false)) {
						advert_header.setBackgroundColor(getResources().getColor(
								R.color.colorPrimary));
					} else {
						advert_header.setBackgroundColor(Color.RED);
					}
				}
			};
			/**
			 * Preferences file shared with the rest of the app; this activity writes the "home"
			 * flag and the "menu" value and reads the saved user fields from it in onResume.
			 */
			SharedPreferences LoginDetailPref;
			SharedPreferences.Editor loginDetailPref_editor;

			/**
			 * Handles local "cabTryAgain" broadcasts by opening CabTryingActivity with the
			 * broadcast's "person" and "booking" extras passed through unchanged, but only when a
			 * connectivity check passes; otherwise the header turns red.
			 */
			private BroadcastReceiver cabTryAgainReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					if (Constants.isConnected(context)) {
						advert_header.setBackgroundColor(getResources().getColor(
								R.color.colorPrimary));
						Intent cab = new Intent(getApplicationContext(),
								CabTryingActivity.class);
						cab.putExtra("person", intent.getStringExtra("person"));
						cab.putExtra("booking", intent.getStringExtra("booking"));
						startActivity(cab);
					} else {
						advert_header.setBackgroundColor(Color.RED);
						Constants.connectionfailedDialog(context, getResources()
								.getString(R.string.internet_failed));
					}
				}
			};

			/**
			 * Shows a hint once for Constants.TOOLTIP_TIME ms, and onFinish removes it. Only the
			 * most recent timer is held in timer.
			 */
			private void addBikeToolTipView() {

				ToolTip toolTip = new ToolTip().withText("Courier/Bike").withColor(
						getResources().getColor(R.color.colorPrimary));

				bikeToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip,
						findViewById(R.id.bike_icon));

				// The 1000 ms ticks do nothing; only onFinish matters, after
				// Constants.TOOLTIP_TIME has passed.
				timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						// The view may already be gone: a second click on the icon in onClick
						// removes it and sets the field to null before the timer ends.
						if (bikeToolTipView != null) {
							bikeToolTipView.remove();
							bikeToolTipView = null;
						}
					}
				}.start();
			}

			/**
			 * Same show-then-remove pattern as addBikeToolTipView, anchored to the limousine icon;
			 * onFinish checks for null for the same reason, since a second click may already have
			 * removed the hint.
			 */
			private void addLimousineToolTipView() {

				ToolTip toolTip = new ToolTip().withText("Limousine").withColor(
						getResources().getColor(R.color.colorPrimary));

				limousineToolTipView = mToolTipFrameLayout.showToolTipForView(
						toolTip, findViewById(R.id.limousine_icon));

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
			 * Hint for the four-passenger car, with the same timed removal as the bike hint and
			 * its own view field.
			 */
			private void addFourPassengerToolTipView() {

				ToolTip toolTip = new ToolTip().withText("Up to 4 passengers")
						.withColor(getResources().getColor(R.color.colorPrimary));

				fourPassengerToolTipView = mToolTipFrameLayout.showToolTipForView(
						toolTip, findViewById(R.id.four_passenger_car_icon));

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
			 * Hint for the seven-passenger car; like the others, it overwrites the timer field
			 * with a new timer.
			 */
			private void addSevenPassengerToolTipView() {

				ToolTip toolTip = new ToolTip().withText("Up to 7 passengers")
						.withColor(getResources().getColor(R.color.colorPrimary));

				sevenPassengerToolTipView = mToolTipFrameLayout
						.showToolTipForView(toolTip,
								findViewById(R.id.seven_passenger_car_icon));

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
			 * Hint for the six-passenger car, removed by its timer unless a second click removed
			 * it first.
			 */
			private void addSixPassengerToolTipView() {

				ToolTip toolTip = new ToolTip().withText("Up to 6 passengers")
						.withColor(getResources().getColor(R.color.colorPrimary));

				sixPassengerToolTipView = mToolTipFrameLayout.showToolTipForView(
						toolTip, findViewById(R.id.six_passenger_car_icon));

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
			 * Hint for the eight-passenger car, with the same timed removal.
			 */
			private void addEightPassengerToolTipView() {

				ToolTip toolTip = new ToolTip().withText("8 or more passengers")
						.withColor(getResources().getColor(R.color.colorPrimary));

				eightPassengerToolTipView = mToolTipFrameLayout.showToolTipForView(
						toolTip, findViewById(R.id.eight_passenger_car_icon));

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
			
			CountDownTimer timer;
			/**
			 * Started in onResume and stopped in onPause, so home presses are recorded only while
			 * this screen is in front.
			 */
			HomeWatcher mHomeWatcher;
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.advert_activity);
				LoginDetailPref = getSharedPreferences("MyLoginPrefsFile", MODE_PRIVATE);
				loginDetailPref_editor = LoginDetailPref.edit();
				// The "home" flag is cleared before onResume runs, so a flag left by an earlier
				// home press does not send this new screen straight back to
				// PusherInitializationActivity.
				loginDetailPref_editor.putBoolean("home", false);
				loginDetailPref_editor.apply();
				// Remember when the user leaves through the home button
				mHomeWatcher = new HomeWatcher(this);
				mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
					@Override
					public void onHomePressed() {
						// apply writes in the background; onResume reads the flag when the user
						// returns and restarts from PusherInitializationActivity.
						loginDetailPref_editor.putBoolean("home", true);
						loginDetailPref_editor.apply();
					}

					@Override
					public void onHomeLongPressed() {
						loginDetailPref_editor.putBoolean("home", true);
						loginDetailPref_editor.apply();
					}
				});
				gps_track=new GPSTrack(AdvertActivity.this);
				gps=new GPSTracker(AdvertActivity.this);
				// Fonts are loaded before initializeViews, which applies textFont to its fields.
				textFont = Typeface.createFromAsset(getAssets(), "Lato-Regular_0.ttf");
				boldFont = Typeface.createFromAsset(getAssets(), "Lato-Bold.ttf");
				// Views must exist before pre_filledDetails, whose onPostExecute writes the
				// prefilled date and address into them.
				initializeViews();
				pre_filledDetails();
				bookNowBookFrom.setTypeface(boldFont);
				bookNowBookTo.setTypeface(boldFont);
				// Any exception while starting the advert request, for instance from
				// Constants.USER_MODEL or Constants.RESPONSE_BOOK_NOW being null, is printed and
				// the screen stays without advert data.
				try {
					advertId = getIntent().getStringExtra("advertId");
					advert_name = getIntent().getStringExtra("advert_name");
					if (Constants.isConnected(AdvertActivity.this)) {
						advert_header.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
						FetchAdvertDataAstask();	
					} else {
						advert_header.setBackgroundColor(Color.RED);
						Constants.connectionfailedDialog(
							AdvertActivity.this, getResources().getString(R.string.internet_failed));
					}
				} 
				catch (Exception exx) 
				{
					exx.printStackTrace();
				}
				
				// On focus gain the current text and valid flag are remembered and both flags are
				// cleared. On focus loss, unchanged text gets back the valid flag it had, without a
				// lookup, changed text is sent for validation, and text that checkString rejects turns the field red.
				sourceAddressBookTo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							String sourceText = sourceAddressBookTo.getText().toString().trim();
							if (Constants.checkString(sourceText)) {
								// sourceValid was cleared when focus was gained, so it is true
								// here only if something set it in between, such as a finished
								// lookup or an address picked in AddressPickActivity.
								if (sourceValid)
									System.out.println("already checked");
								else {
									// Example: focus enters an address that was valid, nothing is
									// typed, focus leaves; the text matches the snapshot, so both
									// flags return to true without a network call.
									if (sourceBeforeText.equalsIgnoreCase(sourceText)) {
										sourceChecked = sourceBeforeValid;
										sourceValid = sourceBeforeValid;
									} else {
										if (Constants.isConnected(AdvertActivity.this)) {
											advert_header.setBackgroundColor(getResources()
													.getColor(R.color.colorPrimary));
											validateAddressAsytask atask = new validateAddressAsytask(
													Constants.VALIDATE_SOURCE);
											atask.execute();
										} else {
											advert_header.setBackgroundColor(Color.RED);
											Constants.connectionfailedDialog(AdvertActivity.this,
													getResources().getString(
															R.string.internet_failed));
										}
									}
								}
							} else if (sourceText.length() > 0) {
								// An empty field is left unmarked; only non-empty text that
								// checkString rejects is marked red and invalid.
								sourceAddressBookTo
										.setBackgroundResource(R.drawable.placeholder_etext_red);
								sourceValid = false;
							}
						} else {
							// Clearing the flags means a press of book cannot book this text until
							// focus loss or the book press itself has decided it again.
							sourceBeforeText = sourceAddressBookTo.getText().toString().trim();
							sourceBeforeValid = sourceValid;
							sourceAddressBookTo
									.setBackgroundResource(R.drawable.placeholder_etext);
							sourceValid = false;
							sourceChecked = false;
						}
					}

				});
				// Mirrors the book-to source listener for the book-from destination. Unchanged
				// text on focus loss gets back its earlier valid flag without a lookup, and the
				// comparison ignores case.
				destnAddressBookFrom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							// The text is lowercased as well as trimmed here;
							// validateAddressAsytask reads the field itself, so the lookup still
							// gets the original case.
							String destinationText = destnAddressBookFrom.getText().toString().toLowerCase()
									.trim();
							if (Constants.checkString(destinationText)) {
								if (destinationValid)
									System.out.println("already checked");
								else {
									if (destinationBeforeText.equalsIgnoreCase(destinationText)) {
										destinationChecked = destinationBeforeValid;
										destinationValid = destinationBeforeValid;
									} else {
										if (Constants.isConnected(AdvertActivity.this)) {
											advert_header.setBackgroundColor(getResources()
													.getColor(R.color.colorPrimary));
											validateAddressAsytask atask = new validateAddressAsytask(
													Constants.VALIDATE_DESTINATION);
											atask.execute();
										} else {
											advert_header.setBackgroundColor(Color.RED);
											Constants.connectionfailedDialog(AdvertActivity.this,
													getResources().getString(
															R.string.internet_failed));
										}
									}
								}
							} else if (destinationText.length() > 0) {
								destnAddressBookFrom.setBackgroundResource(R.drawable.placeholder_etext_red);
								destinationValid = false;
							}
						} else {

							destinationBeforeText = destnAddressBookFrom.getText()
									.toString().trim();
							destinationBeforeValid = destinationValid;
							destnAddressBookFrom.setBackgroundResource(R.drawable.placeholder_etext);
							destinationValid = false;
							destinationChecked = false;
						}
					}

				});
			}

			/**
			 * Looks up every view, applies textFont, shows the book-to tab as active, wires all
			 * clickable views to onClick and to press-highlight touch listeners, then sizes the
			 * layout through calculateDimensions.
			 */
			private void initializeViews() {
				mToolTipFrameLayout = (ToolTipRelativeLayout) findViewById(R.id.advert_tooltipframelayout);
				advert_header = (RelativeLayout) findViewById(R.id.advert_header);
				
				telephone_no_txt = (TextView)findViewById(R.id.telephone_no_txt);
				emailAdress_txt = (TextView)findViewById(R.id.emailAdress_txt);
				address1 = (TextView)findViewById(R.id.cabContactAddress);
				
				profileImage =(CircleImageView) findViewById(R.id.image);
				
				bookTo = (TextView) findViewById(R.id.advert_cab_book_to);
				bookFrom = (TextView) findViewById(R.id.advert_cab_book_from);
				back = (ImageView) findViewById(R.id.back_new);
				search = (ImageView) findViewById(R.id.search_new);
				back.setImageResource(R.drawable.ic_back);
				// search is made INVISIBLE, keeping its place in the header, while back gets the
				// back arrow image.
				search.setVisibility(View.INVISIBLE);
				screenName = (TextView) findViewById(R.id.screen_name_new);
				bookToLayout = (RelativeLayout) findViewById(R.id.book_to_layout);
				bookFromLayout = (RelativeLayout) findViewById(R.id.book_from_layout);
				nowEditBookTo = (EditText) findViewById(R.id.Now_bookto);
				disabledBookTo = (ImageView) findViewById(R.id.disabled_imgvw_bookto);
				womanBookTo = (ImageView) findViewById(R.id.woman_imgvw_bookto);
				
				otherReqBookTo = (CustomEditText) findViewById(R.id.advert_other_book_to);
				sourceAddressBookTo = (CustomEditText) findViewById(R.id.advert_source_to);
				destnAddressBookTo = (CustomEditText) findViewById(R.id.advert_destination_to);
				car_Layout_book_to = (LinearLayout) findViewById(R.id.advert_car_layout_book_to);
				pickSourceAddBookTo = (ImageView) findViewById(R.id.advert_source_to_image);
				bikeBookTo = (ImageView) findViewById(R.id.bike_icon);
				fourPassengerCarBookTo = (ImageView) findViewById(R.id.four_passenger_car_icon);
				sixPassengerCarBookTo = (ImageView) findViewById(R.id.six_passenger_car_icon);
				sevenPassengerCarBookTo = (ImageView) findViewById(R.id.seven_passenger_car_icon);
				eightPassengerCarBookTo = (ImageView) findViewById(R.id.eight_passenger_car_icon);
				limousineBookTo = (ImageView) findViewById(R.id.limousine_icon);
				bookNowBookTo = (TextView) findViewById(R.id.advert_book_to);
				// Padding is read here, before any touch changes the background, so it holds the
				// layout's own values.
				topPadding = bookNowBookTo.getPaddingTop();
				bottomPadding = bookNowBookTo.getPaddingBottom();
				nowBookFrom = (EditText) findViewById(R.id.now_bookfrom);
				otherReqBookFrom = (CustomEditText) findViewById(R.id.advert_other_book_from);
				destnAddressBookFrom = (CustomEditText) findViewById(R.id.advert_destination_from);
				sourceAddressBookFrom = (CustomEditText) findViewById(R.id.advert_source_from);
				car_layout_bookfrom = (LinearLayout) findViewById(R.id.advert_car_layout_book_from);
				disabledBookFrom = (ImageView) findViewById(R.id.disabled_imgvw_bookfrom);
				womanBookFrom = (ImageView) findViewById(R.id.woman_imgvw_bookfrom);
				pickDestnAddBookFrom = (ImageView) findViewById(R.id.advert_destination_pick_from);
				bikeBookFrom = (ImageView) findViewById(R.id.advert_bike_imgvw_bookfrom);
				fourPassengerCarBookFrom = (ImageView) findViewById(R.id.advert_four_passenger_car_imgvw_bookfrom);
				sixPassengerCarBookFrom = (ImageView) findViewById(R.id.advert_six_passenger_car_imgvw_bookfrom);
				sevenPassengerCarBookFrom = (ImageView) findViewById(R.id.advert_seven_passenger_car_imgvw_bookfrom);
				eightPassengerCarBookFrom = (ImageView) findViewById(R.id.advert_eight_passenger_car_imgvw_bookfrom);
				limousineBookFrom = (ImageView) findViewById(R.id.advert_limousine_imgvw_bookfrom);
				bookNowBookFrom = (TextView) findViewById(R.id.advert_book_from);

				screenName.setTypeface(textFont);
				telephone_no_txt.setTypeface(textFont);
				emailAdress_txt.setTypeface(textFont);
				address1.setTypeface(textFont);
				bookTo.setTypeface(textFont);
				bookFrom.setTypeface(textFont);
				nowBookFrom.setTypeface(textFont);
				nowEditBookTo.setTypeface(textFont);
				otherReqBookTo.setTypeface(textFont);
				sourceAddressBookTo.setTypeface(textFont);
				destnAddressBookTo.setTypeface(textFont);
				otherReqBookFrom.setTypeface(textFont);
				destnAddressBookFrom.setTypeface(textFont);
				sourceAddressBookFrom.setTypeface(textFont);
				nowBookFrom.setTypeface(textFont);

				// The book-to tab starts active; onClick swaps backgrounds and layout visibility
				// when the tabs are clicked.
				bookTo.setBackgroundResource(R.drawable.tabs_activebg);
				bookFrom.setBackgroundResource(R.drawable.tabs_deactivebg);
				bookToLayout.setVisibility(View.VISIBLE);
				// Every view registered here is dispatched by id in onClick.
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
				bookNowBookFrom.setOnClickListener(this);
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
				bookNowBookTo.setOnClickListener(this);
				// Press highlight: ACTION_DOWN lays a black filter with alpha 75 of 255 over the
				// icon and ACTION_UP clears it with alpha 0. Returning false leaves the event
				// unconsumed, so the click listener still runs.
				pickSourceAddBookTo.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							pickSourceAddBookTo.setColorFilter(Color
									.argb(75, 0, 0, 0));
							rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
									v.getBottom());
						}
						if (event.getAction() == MotionEvent.ACTION_UP) {
							pickSourceAddBookTo.setColorFilter(Color
									.argb(0, 0, 0, 0));
						}
						return false;
					}
				});
				// Same press highlight for the book-to disabled-driver toggle; the filter darkens
				// whichever image the toggle currently shows.
				disabledBookTo.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							disabledBookTo.setColorFilter(Color.argb(75, 0, 0, 0));
							rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
									v.getBottom());
						}
						if (event.getAction() == MotionEvent.ACTION_UP) {
							disabledBookTo.setColorFilter(Color.argb(0, 0, 0, 0));
						}
						return false;
					}
				});
				// Same press highlight for the book-to female-driver toggle.
				womanBookTo.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							womanBookTo.setColorFilter(Color.argb(75, 0, 0, 0));
							rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
									v.getBottom());
						}
						if (event.getAction() == MotionEvent.ACTION_UP) {
							womanBookTo.setColorFilter(Color.argb(0, 0, 0, 0));
						}
						return false;
					}
				});
				// Book-from disabled-driver toggle, same highlight as its book-to counterpart.
				disabledBookFrom.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							disabledBookFrom.setColorFilter(Color.argb(75, 0, 0, 0));
							rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
									v.getBottom());
						}
						if (event.getAction() == MotionEvent.ACTION_UP) {
							disabledBookFrom.setColorFilter(Color.argb(0, 0, 0, 0));
						}
						return false;
					}
				});
				// Book-from female-driver toggle, same highlight.
				womanBookFrom.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							womanBookFrom.setColorFilter(Color.argb(75, 0, 0, 0));
							rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
									v.getBottom());
						}
						if (event.getAction() == MotionEvent.ACTION_UP) {
							womanBookFrom.setColorFilter(Color.argb(0, 0, 0, 0));
						}
						return false;
					}
				});
				// Highlight for the book-from map-pick icon, mirroring the book-to one.
				pickDestnAddBookFrom.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							pickDestnAddBookFrom.setColorFilter(Color
									.argb(75, 0, 0, 0));
							rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
									v.getBottom());
						}
						if (event.getAction() == MotionEvent.ACTION_UP) {
							pickDestnAddBookFrom
									.setColorFilter(Color.argb(0, 0, 0, 0));
						}
						return false;
					}
				});
				// Highlight for the back icon; its click goes through onClick to onBackPressed.
				back.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							back.setColorFilter(Color.argb(75, 0, 0, 0));
							rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
									v.getBottom());
						}
						if (event.getAction() == MotionEvent.ACTION_UP) {
							back.setColorFilter(Color.argb(0, 0, 0, 0));
						}
						return false;
					}
				});
				search.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							search.setColorFilter(Color.argb(75, 0, 0, 0));
							rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
									v.getBottom());
						}
						if (event.getAction() == MotionEvent.ACTION_UP) {
							search.setColorFilter(Color.argb(0, 0, 0, 0));
						}
						return false;
					}
				});
				// Swapping the background can replace the view's padding with the drawable's own,
				// so the saved top and bottom padding are set again after each swap, with left and
				// right set to 0. The text turns grey on press and white on release.
				bookNowBookFrom.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							bookNowBookFrom.setTextColor(Color.parseColor("#ffffff"));
							v.setBackgroundResource(R.drawable.orange_button_background);
							bookNowBookFrom.setPadding(0, topPadding, 0, bottomPadding);
						} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
							bookNowBookFrom.setTextColor(Color.parseColor("#b4b4b4"));
							v.setBackgroundResource(R.drawable.orange_button_background_clicked);
							bookNowBookFrom.setPadding(0, topPadding, 0, bottomPadding);
						}
						return false;
					}
				});
				bookNowBookTo.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							bookNowBookTo.setTextColor(Color.parseColor("#ffffff"));
							v.setBackgroundResource(R.drawable.orange_button_background);
							bookNowBookTo.setPadding(0, topPadding, 0, bottomPadding);
						} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
							bookNowBookTo.setTextColor(Color.parseColor("#b4b4b4"));
							v.setBackgroundResource(R.drawable.orange_button_background_clicked);
							bookNowBookTo.setPadding(0, topPadding, 0, bottomPadding);
						}
						return false;
					}
				});
				// Runs last, after every view it resizes has been found.
				calculateDimensions();
			}

			/**
			 * Sizes and places the header, profile image, telephone line and both tabs' form
			 * columns as fractions of the screen, replacing their layout params. Example on a 1080
			 * by 1920 display: header 0.08*1920 = 153 px, image 0.3*1080 = 324 px square, form
			 * left margin 0.11*1080 = 118 px, field width 0.76*1080 = 820 px, gap between fields
			 * 0.01*1920 = 19 px.
			 */
			private void calculateDimensions() {
				Display display = Constants.getDeviceDimension(AdvertActivity.this);
				
				advert_header.getLayoutParams().height=(int)(0.08*display.getHeight());
				float calimgTopMargin=(float) (0.0350*display.getHeight());
				RelativeLayout.LayoutParams relative_userimg=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Image top margin is 0.035 of the height, e.g. 67 px on a 1920 px screen, and the
				// image is aligned to the parent's right edge.
				relative_userimg.setMargins(0, (int)(calimgTopMargin),0,0);
				relative_userimg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				profileImage.setLayoutParams(relative_userimg);
				imageHeight = (int) (0.3 * display.getWidth());
				profileImage.getLayoutParams().width = (int) (0.3 * display.getWidth());
				profileImage.getLayoutParams().height =  (int) (0.3 * display.getWidth());
				
				RelativeLayout.LayoutParams removeParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The telephone text sits 0.05 of the height minus 1 px from the top, e.g. 96 - 1
				// = 95 px on a 1920 px screen, centred horizontally.
				removeParams.setMargins(0, (int)((0.05*display.getHeight()))-1, 0, 0);
				telephone_no_txt.setGravity(Gravity.CENTER);
				removeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				telephone_no_txt.setLayoutParams(removeParams);
				
				RelativeLayout.LayoutParams editmargn0 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				// Each form view is placed BELOW the one before it, building the book-from column:
				// date field under the tab header, source under date, destination under source,
				// vehicle row under destination, notes under the vehicle row and the book button
				// last. The date field is half the width, e.g. 540 px of 1080.
				editmargn0.setMargins((int)(0.11*display.getWidth()), 10, 0, 0);
				editmargn0.addRule(RelativeLayout.BELOW, R.id.advert_cab_book_to);
				nowBookFrom.setLayoutParams(editmargn0);
				nowBookFrom.getLayoutParams().width = (int)(0.5*display.getWidth());
				
				RelativeLayout.LayoutParams editmargn = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				editmargn.setMargins((int)(0.11*display.getWidth()), (int)(0.01*display.getHeight()), 0, 0);
				editmargn.addRule(RelativeLayout.BELOW, R.id.advert_source_from);
				destnAddressBookFrom.setLayoutParams(editmargn);
				destnAddressBookFrom.getLayoutParams().width = (int)(0.76*display.getWidth());
				
				RelativeLayout.LayoutParams editmargn1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				editmargn1.setMargins((int)(0.11*display.getWidth()), (int)(0.01*display.getHeight()), 0, 0);
				editmargn1.addRule(RelativeLayout.BELOW, R.id.now_bookfrom);
				sourceAddressBookFrom.setLayoutParams(editmargn1);
				sourceAddressBookFrom.getLayoutParams().width = (int)(0.76*display.getWidth());
				
				RelativeLayout.LayoutParams relative_carLtxt = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				relative_carLtxt.setMargins((int)(0.11*display.getWidth()), (int)(0.01*display.getHeight()), 0, 0);
				relative_carLtxt.addRule(RelativeLayout.BELOW, R.id.advert_destination_from);
				car_layout_bookfrom.setLayoutParams(relative_carLtxt);
				// The vehicle row is 0.77 of the width, slightly wider than the fields' 0.76, e.g.
				// 831 px against 820 px on a 1080 px screen.
				car_layout_bookfrom.getLayoutParams().width = (int)(0.77*display.getWidth());
				
				RelativeLayout.LayoutParams editmargn2 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				editmargn2.setMargins((int)(0.11*display.getWidth()), (int)(0.01*display.getHeight()), 0, 0);
				editmargn2.addRule(RelativeLayout.BELOW, R.id.advert_car_layout_book_from);
				otherReqBookFrom.setLayoutParams(editmargn2);
				otherReqBookFrom.getLayoutParams().width = (int)(0.76*display.getWidth());
				
				RelativeLayout.LayoutParams editmargn3 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				// The book button also gets a bottom margin equal to its left margin, 0.11 of the
				// width, leaving space below the column.
				editmargn3.setMargins((int)(0.11*display.getWidth()), (int)(0.01*display.getHeight()), 0, (int)(0.11*display.getWidth()));
				editmargn3.addRule(RelativeLayout.BELOW, R.id.advert_other_book_from);
				bookNowBookFrom.setLayoutParams(editmargn3);
				bookNowBookFrom.getLayoutParams().width = (int)(0.76*display.getWidth());
				
				RelativeLayout.LayoutParams editmargnBook = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				// The book-to column mirrors the book-from one with its own ids, from the date
				// field down to the book button.
				editmargnBook.setMargins((int)(0.11*display.getWidth()), 10, 0, 0);
				editmargnBook.addRule(RelativeLayout.BELOW, R.id.advert_cab_book_to);
				nowEditBookTo.setLayoutParams(editmargnBook);
				nowEditBookTo.getLayoutParams().width = (int)(0.5*display.getWidth());
				
				RelativeLayout.LayoutParams editmargnBook1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				editmargnBook1.setMargins((int)(0.11*display.getWidth()), (int)(0.01*display.getHeight()), 0, 0);
				editmargnBook1.addRule(RelativeLayout.BELOW, R.id.Now_bookto);
				sourceAddressBookTo.setLayoutParams(editmargnBook1);
				sourceAddressBookTo.getLayoutParams().width = (int)(0.76*display.getWidth());
				
				RelativeLayout.LayoutParams editmargnBook2 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				editmargnBook2.setMargins((int)(0.11*display.getWidth()), (int)(0.01*display.getHeight()), 0, 0);
				editmargnBook2.addRule(RelativeLayout.BELOW, R.id.advert_source_to);
				destnAddressBookTo.setLayoutParams(editmargnBook2);
				destnAddressBookTo.getLayoutParams().width = (int)(0.76*display.getWidth());
				
				RelativeLayout.LayoutParams relative_carLtxtBook = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				relative_carLtxtBook.setMargins((int)(0.11*display.getWidth()), (int)(0.01*display.getHeight()), 0, 0);
				relative_carLtxtBook.addRule(RelativeLayout.BELOW, R.id.advert_destination_to);
				car_Layout_book_to.setLayoutParams(relative_carLtxtBook);
				car_Layout_book_to.getLayoutParams().width = (int)(0.77*display.getWidth());
				
				RelativeLayout.LayoutParams editmargnBook3 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				editmargnBook3.setMargins((int)(0.11*display.getWidth()), (int)(0.01*display.getHeight()), 0, 0);
				editmargnBook3.addRule(RelativeLayout.BELOW, R.id.advert_car_layout_book_to);
				otherReqBookTo.setLayoutParams(editmargnBook3);
				otherReqBookTo.getLayoutParams().width = (int)(0.76*display.getWidth());
				
				RelativeLayout.LayoutParams editmargnBook4 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				editmargnBook4.setMargins((int)(0.11*display.getWidth()), (int)(0.01*display.getHeight()), 0, (int)(0.11*display.getWidth()));
				editmargnBook4.addRule(RelativeLayout.BELOW, R.id.advert_other_book_to);
				bookNowBookTo.setLayoutParams(editmargnBook4);
				bookNowBookTo.getLayoutParams().width = (int)(0.76*display.getWidth());
			}

			/**
			 * Runs when the book-to book button is pressed. It books only when the source text
			 * passes checkString and a lookup, the prefill or an address pick has accepted it;
			 * otherwise it marks the field red or starts validateAddressAsytask. A press that
			 * starts a lookup does not book: after a successful lookup the user presses book
			 * again, and after a failed one the next press only marks the field red.
			 */
			private void To_check_cred() {
				String sourceAdd = sourceAddressBookTo.getText().toString().trim();
				if (!Constants.checkString(sourceAdd)) {
					sourceAddressBookTo.setBackgroundResource(R.drawable.placeholder_etext_red);
					sourceValid = false;
				} else {
					// No verdict yet for this text: ask for one; the booking waits for a later
					// press.
					if (!sourceChecked) {

						if (Constants.checkString(sourceAdd)) {

							if (Constants.isConnected(AdvertActivity.this)) {
								advert_header.setBackgroundColor(getResources()
										.getColor(R.color.colorPrimary));
								validateAddressAsytask atask = new validateAddressAsytask(
										Constants.VALIDATE_SOURCE);
								atask.execute();
							} else {
								advert_header.setBackgroundColor(Color.RED);
								Constants.connectionfailedDialog(AdvertActivity.this,
										getResources().getString(R.string.internet_failed));
							}

						} else if (sourceAdd.length() > 0) {
							sourceAddressBookTo.setBackgroundResource(R.drawable.placeholder_etext_red);
							sourceValid = false;
							sourceAddressBookTo.setText("");
						}

					} else {
						// Decided and rejected: mark red without asking again; the flags are
						// cleared only when the field regains focus.
						if (!sourceValid) {
							sourceAddressBookTo
									.setBackgroundResource(R.drawable.placeholder_etext_red);
						} else {
							if (Constants.isConnected(AdvertActivity.this)) {
								advert_header.setBackgroundColor(getResources()
										.getColor(R.color.colorPrimary));
								// btask keeps the latest book-to task; the task reads the form and
								// coordinates from activity fields.
								btask = new ToBooknowAstask();
								btask.execute();
							} else {
								advert_header.setBackgroundColor(Color.RED);
								Constants.connectionfailedDialog(AdvertActivity.this,
										getResources().getString(R.string.internet_failed));
							}
						}
					}

				}
			}

			// Validates the destination address, then books a ride from the advert location
			private void From_check_cred() {
				// Same decision steps as To_check_cred, applied to the book-from destination with
				// destinationChecked and destinationValid; a press that starts
				// validateAddressAsytask does not book, and a later press does once the lookup has
				// accepted the text.
				String destnAdd = destnAddressBookFrom.getText().toString().trim();
				if (!Constants.checkString(destnAdd)) {
					destnAddressBookFrom.setBackgroundResource(R.drawable.placeholder_etext_red);
					destinationValid = false;
				} else {
					if (!destinationChecked) {
						if (Constants.checkString(destnAdd)) {

							if (Constants.isConnected(AdvertActivity.this)) {
								advert_header.setBackgroundColor(getResources()
										.getColor(R.color.colorPrimary));
								validateAddressAsytask atask = new validateAddressAsytask(
										Constants.VALIDATE_DESTINATION);
								atask.execute();
							} else {
								advert_header.setBackgroundColor(Color.RED);
								Constants.connectionfailedDialog(AdvertActivity.this,
										getResources().getString(R.string.internet_failed));
							}

						} else if (destnAdd.length() > 0) {
							destnAddressBookFrom.setBackgroundResource(R.drawable.placeholder_etext_red);
							destinationValid = false;
							destnAddressBookFrom.setText("");
						}
					} else {
						if (!destinationValid) {
							destnAddressBookFrom
									.setBackgroundResource(R.drawable.placeholder_etext_red);
						} else {
							if (Constants.isConnected(AdvertActivity.this)) {
								advert_header.setBackgroundColor(getResources()
										.getColor(R.color.colorPrimary));
								FromBooknowAstask btask1 = new FromBooknowAstask();
								btask1.execute();
							} else {
								advert_header.setBackgroundColor(Color.RED);
								Constants.connectionfailedDialog(AdvertActivity.this,
										getResources().getString(R.string.internet_failed));
							}
						}
					}
				}
			}

			/**
			 * Three outcomes: a recorded home press restarts the app from
			 * PusherInitializationActivity with the task cleared; Constants.phone being set and a
			 * Pusher connection that exists and is neither DISCONNECTING nor DISCONNECTED let the
			 * screen continue and take in an address picked in AddressPickActivity; any other
			 * state starts DisconnectService and restarts one second later. The three broadcast
			 * receivers are registered in every case and removed in onPause.
			 */
			@Override
			public void onResume() {
				super.onResume();
				// registering home screen listener
				mHomeWatcher.startWatch();
				// The flag is written by the home listener set in onCreate; CLEAR_TASK together
				// with NEW_TASK drops the whole back stack before the restart.
				if (LoginDetailPref.getBoolean("home", false)) {
					Intent passIntent = new Intent(
							AdvertActivity.this,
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
				} else if (Constants.phone != null
						&& Constants.MAP_PUSHER != null
						&& Constants.MAP_PUSHER.getConnection() != null
						&& Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTING
						&& Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTED) {
					// Rebuild the user model from saved preferences when it is missing
					if (Constants.USER_MODEL == null) {
						// Missing preference keys fall back to "0" for the driver, business and
						// person ids and to empty text for the other fields.
						Constants.USER_MODEL = new UserModel();
						Constants.USER_MODEL.setFullName(LoginDetailPref.getString(
								"fullName", ""));
						Constants.USER_MODEL.setIsUser(LoginDetailPref.getString(
								"isUser", ""));
						Constants.USER_MODEL.setIsDriver(LoginDetailPref.getString(
								"isDriver", ""));
						Constants.USER_MODEL
								.setIsBusinessContact(LoginDetailPref.getString(
										"isBusinessContact", ""));
						Constants.USER_MODEL
								.setDefaultMapRefreshRate(LoginDetailPref
										.getString("defaultMapRefreshRate", ""));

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
						Constants.USER_MODEL.setCommentCount(LoginDetailPref
								.getString("commentCount", ""));
						Constants.USER_MODEL.setTelephone(LoginDetailPref.getString(
								"telephone", ""));
						Constants.USER_MODEL.setDriverTelephone(LoginDetailPref
								.getString("driverTelephone", ""));

					}
					Constants.OTHER_CLASS = true;
					// SOURCE_ACTIVITY was set to 1 or 2 by onClick before AddressPickActivity
					// opened; 1 fills the book-to source and start coordinates, 2 the book-from
					// destination and end coordinates, and both mark the address checked and valid
					// so it can be booked without a lookup.
					if (Constants.SOURCE_ACTIVITY == 1
							|| Constants.SOURCE_ACTIVITY == 2) {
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
						// Reset to 0 so the picked address is taken in once, not again on later
						// resumes.
						Constants.SOURCE_ACTIVITY = 0;
						if (Constants.isConnected(AdvertActivity.this)) {
							advert_header.setBackgroundColor(getResources()
									.getColor(R.color.colorPrimary));
						} else {
							advert_header.setBackgroundColor(Color.RED);
							Constants.connectionfailedDialog(AdvertActivity.this,
									getResources().getString(R.string.internet_failed));
						}
					}
				} else {
					// DisconnectService starts at once; the restart of
					// PusherInitializationActivity is posted 1000 ms later.
					Intent disconnect = new Intent(AdvertActivity.this,DisconnectService.class);
					startService(disconnect);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The Handler is created on the main thread inside runOnUiThread, so
							// the delayed restart runs on the main thread too.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									Intent passIntent = new Intent(
											AdvertActivity.this,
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
							}, 1000);
						}
					});
				}
				// Registered on each resume and unregistered in onPause, so these broadcasts reach
				// the screen only while it is in front.
				LocalBroadcastManager.getInstance(AdvertActivity.this).registerReceiver(
						cabToastReceiver, new IntentFilter("cabCall"));
				LocalBroadcastManager.getInstance(AdvertActivity.this).registerReceiver(
						mInternetReceiver, new IntentFilter("internet"));
				LocalBroadcastManager.getInstance(AdvertActivity.this).registerReceiver(
						cabTryAgainReceiver, new IntentFilter("cabTryAgain"));
			}

			@Override
			protected void onPause() {
				super.onPause();
				// unregistering home screen listener
				mHomeWatcher.stopWatch();
				// Removes the same three receivers registered in onResume, keeping registration
				// and removal paired.
				LocalBroadcastManager.getInstance(AdvertActivity.this)
						.unregisterReceiver(cabToastReceiver);
				LocalBroadcastManager.getInstance(AdvertActivity.this)
						.unregisterReceiver(mInternetReceiver);
				LocalBroadcastManager.getInstance(AdvertActivity.this)
						.unregisterReceiver(cabTryAgainReceiver);
			}

			/**
			 * Dispatches on the id of any view wired in initializeViews; each case changes only
			 * the state of its own tab.
			 */
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// Tab switch: the chosen tab gets the active background and its layout is shown,
				// while the other layout is removed with GONE.
				case R.id.advert_cab_book_to:
					bookTo.setBackgroundResource(R.drawable.tabs_activebg);
					bookFrom.setBackgroundResource(R.drawable.tabs_deactivebg);
					bookToLayout.setVisibility(View.VISIBLE);
					bookFromLayout.setVisibility(View.GONE);
					break;

				case R.id.advert_cab_book_from:
					bookTo.setBackgroundResource(R.drawable.tabs_deactivebg);
					bookFrom.setBackgroundResource(R.drawable.tabs_activebg);
					bookToLayout.setVisibility(View.GONE);
					bookFromLayout.setVisibility(View.VISIBLE);
					break;

				// Both date fields open the same picker; show_date_time_picker reads the date
				// already in the field as its starting point.
				case R.id.Now_bookto:
					show_date_time_picker(nowEditBookTo);
					break;

				// Toggle: the int flag drives the choice, the string flag "1" or "0" is what the
				// booking task sends, and the icon shows the state.
				case R.id.disabled_imgvw_bookto:
					if (disabledSelectBookTo == 0) {
						disabledSelectBookTo = 1;
						disabledDriverBookTo = "1";
						disabledBookTo.setImageResource(R.drawable.ic_disabled);
					} else {
						disabledSelectBookTo = 0;
						disabledDriverBookTo = "0";
						disabledBookTo.setImageResource(R.drawable.disabled_deactive);
					}
					break;

				case R.id.woman_imgvw_bookto:
					if (femaleSelectBookTo == 0) {
						femaleSelectBookTo = 1;
						femaleDriverBookTo = "1";
						womanBookTo.setImageResource(R.drawable.ic_woman);
					} else {
						femaleSelectBookTo = 0;
						womanBookTo.setImageResource(R.drawable.woman_deactive);
						femaleDriverBookTo = "0";
					}
					break;

				// Passes the current source to AddressPickActivity through Constants only when
				// both start coordinates are non-zero, otherwise zeros and an empty address.
				// SOURCE_ACTIVITY = 1 tells onResume where to put the picked result.
				case R.id.advert_source_to_image:
					sourceAddressBookTo.setBackgroundResource(R.drawable.placeholder_etext);
					Constants.SOURCE_ACTIVITY = 1;
					if (startLati != 0 && startLongi != 0) {
						Constants.SOURCE_LATI = startLati;
						Constants.SOURCE_LONGI = startLongi;
						Constants.SOURCE_ADDRESS = sourceAddressBookTo.getText()
								.toString();
					} else {
						Constants.SOURCE_LATI = 0;
						Constants.SOURCE_LONGI = 0;
						Constants.SOURCE_ADDRESS = "";
					}
					Intent addresspickactivity = new Intent(getApplicationContext(),
							AddressPickActivity.class);
					startActivity(addresspickactivity);
					overridePendingTransition(R.anim.left,R.anim.right);
					break;

				// Hides the keyboard opened from the source field, then runs the book-to checks.
				case R.id.advert_book_to:
					InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					input.hideSoftInputFromWindow(sourceAddressBookTo.getWindowToken(), 0);
					To_check_cred();
					break;

				case R.id.now_bookfrom:
					show_date_time_picker(nowBookFrom);
					break;

				// Book-from counterparts of the two driver toggles, kept apart from the book-to
				// flags.
				case R.id.disabled_imgvw_bookfrom:
					if (disabledSelectBookFrom == 0) {
						disabledSelectBookFrom = 1;
						disabledDriverBookFrom = "1";
						disabledBookFrom.setImageResource(R.drawable.ic_disabled);
					} else {
						disabledSelectBookFrom = 0;
						disabledDriverBookFrom = "0";
						disabledBookFrom.setImageResource(R.drawable.disabled_deactive);
					}
					break;

				case R.id.woman_imgvw_bookfrom:
					if (femaleSelectBookFrom == 0) {
						femaleSelectBookFrom = 1;
						femaleDriverBookFrom = "1";
						womanBookFrom.setImageResource(R.drawable.ic_woman);
					} else {
						femaleSelectBookFrom = 0;
						womanBookFrom.setImageResource(R.drawable.woman_deactive);
						femaleDriverBookFrom = "0";
					}
					break;

				// Book-from counterpart of the source pick: SOURCE_ACTIVITY = 2, and the end
				// coordinates and address are passed only when both coordinates are non-zero.
				case R.id.advert_destination_pick_from:
					destnAddressBookFrom.setBackgroundResource(R.drawable.placeholder_etext);
					Constants.SOURCE_ACTIVITY = 2;
					if (endLati != 0 && endLongi != 0) {
						Constants.SOURCE_LATI = endLati;
						Constants.SOURCE_LONGI = endLongi;
						Constants.SOURCE_ADDRESS = destnAddressBookFrom.getText()
								.toString();
					} else {
						Constants.SOURCE_LATI = 0;
						Constants.SOURCE_LONGI = 0;
						Constants.SOURCE_ADDRESS = "";
					}
					Intent addresspickactivity1 = new Intent(
							getApplicationContext(), AddressPickActivity.class);
					startActivity(addresspickactivity1);
					overridePendingTransition(R.anim.left,R.anim.right);
					break;

				// Vehicle choice for book-from: this flag becomes "1", the other five "0", and the
				// icons switch to match. If this vehicle's hint is showing, the click removes it;
				// otherwise the hint is shown for Constants.TOOLTIP_TIME.
				case R.id.advert_bike_imgvw_bookfrom:
					bikeRequiredBookFrom = "1";
					fourPassengerCarRequiredBookFrom = "0";
					sixPassengerCarRequiredBookFrom = "0";
					sevenPassengerCarRequiredBookFrom = "0";
					eightPassengerCarRequiredBookFrom = "0";
					limousineRequiredBookFrom = "0";
					bikeBookFrom.setImageResource(R.drawable.bike_active);
					fourPassengerCarBookFrom
							.setImageResource(R.drawable.four_passenger_car_deactive);
					sixPassengerCarBookFrom
							.setImageResource(R.drawable.six_passenger_car_deactive);
					sevenPassengerCarBookFrom
							.setImageResource(R.drawable.seven_passenger_car_deactive);
					eightPassengerCarBookFrom
							.setImageResource(R.drawable.eight_passenger_car_deactive);

					limousineBookFrom.setImageResource(R.drawable.limousine_deactive);
					if (bikeToolTipView == null) {
						addBikeToolTipView();
					} else {
						bikeToolTipView.remove();
						bikeToolTipView = null;
					}
					break;

				// Four-passenger car for book-from, with the same one-of-six rule and hint toggle
				// as the bike case.
				case R.id.advert_four_passenger_car_imgvw_bookfrom:
					bikeRequiredBookFrom = "0";
					fourPassengerCarRequiredBookFrom = "1";
					sixPassengerCarRequiredBookFrom = "0";
					sevenPassengerCarRequiredBookFrom = "0";
					eightPassengerCarRequiredBookFrom = "0";
					limousineRequiredBookFrom = "0";
					bikeBookFrom.setImageResource(R.drawable.bike_deactive);
					fourPassengerCarBookFrom
							.setImageResource(R.drawable.four_passenger_car_active);
					sixPassengerCarBookFrom
							.setImageResource(R.drawable.six_passenger_car_deactive);
					sevenPassengerCarBookFrom
							.setImageResource(R.drawable.seven_passenger_car_deactive);
					eightPassengerCarBookFrom
							.setImageResource(R.drawable.eight_passenger_car_deactive);
					limousineBookFrom.setImageResource(R.drawable.limousine_deactive);
					if (fourPassengerToolTipView == null) {
						addFourPassengerToolTipView();
					} else {
						fourPassengerToolTipView.remove();
						fourPassengerToolTipView = null;
					}
					break;

				case R.id.advert_six_passenger_car_imgvw_bookfrom:
					bikeRequiredBookFrom = "0";
					fourPassengerCarRequiredBookFrom = "0";
					sixPassengerCarRequiredBookFrom = "1";
					sevenPassengerCarRequiredBookFrom = "0";
					eightPassengerCarRequiredBookFrom = "0";
					limousineRequiredBookFrom = "0";
					bikeBookFrom.setImageResource(R.drawable.bike_deactive);
					fourPassengerCarBookFrom
							.setImageResource(R.drawable.four_passenger_car_deactive);
					sixPassengerCarBookFrom
							.setImageResource(R.drawable.six_passenger_car_active);
					sevenPassengerCarBookFrom
							.setImageResource(R.drawable.seven_passenger_car_deactive);
					eightPassengerCarBookFrom
							.setImageResource(R.drawable.eight_passenger_car_deactive);
					limousineBookFrom.setImageResource(R.drawable.limousine_deactive);
					if (sixPassengerToolTipView == null) {
						addSixPassengerToolTipView();
					} else {
						sixPassengerToolTipView.remove();
						sixPassengerToolTipView = null;
					}
					break;

				case R.id.advert_seven_passenger_car_imgvw_bookfrom:
					bikeRequiredBookFrom = "0";
					fourPassengerCarRequiredBookFrom = "0";
					sixPassengerCarRequiredBookFrom = "0";
					sevenPassengerCarRequiredBookFrom = "1";
					eightPassengerCarRequiredBookFrom = "0";
					limousineRequiredBookFrom = "0";
					bikeBookFrom.setImageResource(R.drawable.bike_deactive);
					fourPassengerCarBookFrom
							.setImageResource(R.drawable.four_passenger_car_deactive);
					sixPassengerCarBookFrom
							.setImageResource(R.drawable.six_passenger_car_deactive);
					sevenPassengerCarBookFrom
							.setImageResource(R.drawable.seven_passenger_car_active);
					eightPassengerCarBookFrom
							.setImageResource(R.drawable.eight_passenger_car_deactive);
					limousineBookFrom.setImageResource(R.drawable.limousine_deactive);
					if (sevenPassengerToolTipView == null) {
						addSevenPassengerToolTipView();
					} else {
						sevenPassengerToolTipView.remove();
						sevenPassengerToolTipView = null;
					}
					break;

				case R.id.advert_eight_passenger_car_imgvw_bookfrom:
					bikeRequiredBookFrom = "0";
					fourPassengerCarRequiredBookFrom = "0";
					sixPassengerCarRequiredBookFrom = "0";
					sevenPassengerCarRequiredBookFrom = "0";
					eightPassengerCarRequiredBookFrom = "1";
					limousineRequiredBookFrom = "0";
					bikeBookFrom.setImageResource(R.drawable.bike_deactive);
					fourPassengerCarBookFrom
							.setImageResource(R.drawable.four_passenger_car_deactive);
					sixPassengerCarBookFrom
							.setImageResource(R.drawable.six_passenger_car_deactive);
					sevenPassengerCarBookFrom
							.setImageResource(R.drawable.seven_passenger_car_deactive);
					eightPassengerCarBookFrom
							.setImageResource(R.drawable.eight_passenger_car_active);
					limousineBookFrom.setImageResource(R.drawable.limousine_deactive);
					if (eightPassengerToolTipView == null) {
						addEightPassengerToolTipView();
					} else {
						eightPassengerToolTipView.remove();
						eightPassengerToolTipView = null;
					}
					break;

				case R.id.advert_limousine_imgvw_bookfrom:
					bikeRequiredBookFrom = "0";
					fourPassengerCarRequiredBookFrom = "0";
					sixPassengerCarRequiredBookFrom = "0";
					sevenPassengerCarRequiredBookFrom = "0";
					eightPassengerCarRequiredBookFrom = "0";
					limousineRequiredBookFrom = "1";
					bikeBookFrom.setImageResource(R.drawable.bike_deactive);
					fourPassengerCarBookFrom
							.setImageResource(R.drawable.four_passenger_car_deactive);
					sixPassengerCarBookFrom
							.setImageResource(R.drawable.six_passenger_car_deactive);
					sevenPassengerCarBookFrom
							.setImageResource(R.drawable.seven_passenger_car_deactive);
					eightPassengerCarBookFrom
							.setImageResource(R.drawable.eight_passenger_car_deactive);
					limousineBookFrom.setImageResource(R.drawable.limousine_active);
					if (limousineToolTipView == null) {
						addLimousineToolTipView();
					} else {
						limousineToolTipView.remove();
						limousineToolTipView = null;
					}
					break;

				case R.id.advert_book_from:
					InputMethodManager input1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					input1.hideSoftInputFromWindow(destnAddressBookFrom.getWindowToken(), 0);
					From_check_cred();
					break;

				// Book-to vehicle row, same scheme as the book-from row: one flag "1", five "0",
				// and the hint toggles.
				case R.id.bike_icon:
					bikeRequiredBookTo = "1";
					fourPassengerCarRequiredBookTo = "0";
					sixPassengerCarRequiredBookTo = "0";
					sevenPassengerCarRequiredBookTo = "0";
					eightPassengerCarRequiredBookTo = "0";
					limousineRequiredBookTo = "0";
					bikeBookTo.setImageResource(R.drawable.bike_active);
					fourPassengerCarBookTo
							.setImageResource(R.drawable.four_passenger_car_deactive);
					sixPassengerCarBookTo
							.setImageResource(R.drawable.six_passenger_car_deactive);
					sevenPassengerCarBookTo
							.setImageResource(R.drawable.seven_passenger_car_deactive);
					eightPassengerCarBookTo
							.setImageResource(R.drawable.eight_passenger_car_deactive);
					limousineBookTo.setImageResource(R.drawable.limousine_deactive);
					if (bikeToolTipView == null) {
						addBikeToolTipView();
					} else {
						bikeToolTipView.remove();
						bikeToolTipView = null;
					}
					break;

				case R.id.four_passenger_car_icon:
					bikeRequiredBookTo = "0";
					fourPassengerCarRequiredBookTo = "1";
					sixPassengerCarRequiredBookTo = "0";
					sevenPassengerCarRequiredBookTo = "0";
					eightPassengerCarRequiredBookTo = "0";
					limousineRequiredBookTo = "0";
					bikeBookTo.setImageResource(R.drawable.bike_deactive);
					fourPassengerCarBookTo
							.setImageResource(R.drawable.four_passenger_car_active);
					sixPassengerCarBookTo
							.setImageResource(R.drawable.six_passenger_car_deactive);
					sevenPassengerCarBookTo
							.setImageResource(R.drawable.seven_passenger_car_deactive);
					eightPassengerCarBookTo
							.setImageResource(R.drawable.eight_passenger_car_deactive);
					limousineBookTo.setImageResource(R.drawable.limousine_deactive);
					if (fourPassengerToolTipView == null) {
						addFourPassengerToolTipView();
					} else {
						fourPassengerToolTipView.remove();
						fourPassengerToolTipView = null;
					}
					break;

				case R.id.six_passenger_car_icon:
					bikeRequiredBookTo = "0";
					fourPassengerCarRequiredBookTo = "0";
					sixPassengerCarRequiredBookTo = "1";
					sevenPassengerCarRequiredBookTo = "0";
					eightPassengerCarRequiredBookTo = "0";
					limousineRequiredBookTo = "0";
					bikeBookTo.setImageResource(R.drawable.bike_deactive);
					fourPassengerCarBookTo
							.setImageResource(R.drawable.four_passenger_car_deactive);
					sixPassengerCarBookTo
							.setImageResource(R.drawable.six_passenger_car_active);
					sevenPassengerCarBookTo
							.setImageResource(R.drawable.seven_passenger_car_deactive);
					eightPassengerCarBookTo
							.setImageResource(R.drawable.eight_passenger_car_deactive);
					limousineBookTo.setImageResource(R.drawable.limousine_deactive);
					if (sixPassengerToolTipView == null) {
						addSixPassengerToolTipView();
					} else {
						sixPassengerToolTipView.remove();
						sixPassengerToolTipView = null;
					}
					break;

				case R.id.seven_passenger_car_icon:
					bikeRequiredBookTo = "0";
					fourPassengerCarRequiredBookTo = "0";
					sixPassengerCarRequiredBookTo = "0";
					sevenPassengerCarRequiredBookTo = "1";
					eightPassengerCarRequiredBookTo = "0";
					limousineRequiredBookTo = "0";
					bikeBookTo.setImageResource(R.drawable.bike_deactive);
					fourPassengerCarBookTo
							.setImageResource(R.drawable.four_passenger_car_deactive);
					sixPassengerCarBookTo
							.setImageResource(R.drawable.six_passenger_car_deactive);
					sevenPassengerCarBookTo
							.setImageResource(R.drawable.seven_passenger_car_active);
					eightPassengerCarBookTo
							.setImageResource(R.drawable.eight_passenger_car_deactive);
					limousineBookTo.setImageResource(R.drawable.limousine_deactive);
					if (sevenPassengerToolTipView == null) {
						addSevenPassengerToolTipView();
					} else {
						sevenPassengerToolTipView.remove();
						sevenPassengerToolTipView = null;
					}
					break;

				case R.id.eight_passenger_car_icon:
					bikeRequiredBookTo = "0";
					fourPassengerCarRequiredBookTo = "0";
					sixPassengerCarRequiredBookTo = "0";
					sevenPassengerCarRequiredBookTo = "0";
					eightPassengerCarRequiredBookTo = "1";
					limousineRequiredBookTo = "0";
					bikeBookTo.setImageResource(R.drawable.bike_deactive);
					fourPassengerCarBookTo
							.setImageResource(R.drawable.four_passenger_car_deactive);
					sixPassengerCarBookTo
							.setImageResource(R.drawable.six_passenger_car_deactive);
					sevenPassengerCarBookTo
							.setImageResource(R.drawable.seven_passenger_car_deactive);
					eightPassengerCarBookTo
							.setImageResource(R.drawable.eight_passenger_car_active);
					limousineBookTo.setImageResource(R.drawable.limousine_deactive);
					if (eightPassengerToolTipView == null) {
						addEightPassengerToolTipView();
					} else {
						eightPassengerToolTipView.remove();
						eightPassengerToolTipView = null;
					}
					break;

				case R.id.limousine_icon:
					bikeRequiredBookTo = "0";
					fourPassengerCarRequiredBookTo = "0";
					sixPassengerCarRequiredBookTo = "0";
					sevenPassengerCarRequiredBookTo = "0";
					eightPassengerCarRequiredBookTo = "0";
					limousineRequiredBookTo = "1";
					bikeBookTo.setImageResource(R.drawable.bike_deactive);
					fourPassengerCarBookTo
							.setImageResource(R.drawable.four_passenger_car_deactive);
					sixPassengerCarBookTo
							.setImageResource(R.drawable.six_passenger_car_deactive);
					sevenPassengerCarBookTo
							.setImageResource(R.drawable.seven_passenger_car_deactive);
					eightPassengerCarBookTo
							.setImageResource(R.drawable.eight_passenger_car_deactive);
					limousineBookTo.setImageResource(R.drawable.limousine_active);
					if (limousineToolTipView == null) {
						addLimousineToolTipView();
					} else {
						limousineToolTipView.remove();
						limousineToolTipView = null;
					}
					break;

				// The back icon goes through onBackPressed so it gets the same backward animation
				// as the system back key.
				case R.id.back_new:
					onBackPressed();
					break;
				}
			}

			/**
			 * Finishes after the default back handling and plays the backward transition instead
			 * of the forward one used when opening screens.
			 */
			@Override
			public void onBackPressed() {
				super.onBackPressed();
				finish();
				overridePendingTransition(R.anim.backleft, R.anim.backright);
			}

			/**
			 * Opens a dialog with date and time pickers and a preview line, starting from the date
			 * already in edit (or today when edit fails checkString) and the current time. The
			 * preview is date + " " + showTime(hour, minute), rebuilt on every date or time change
			 * from the shared date, hour and minute fields. Save writes the preview into the date
			 * fields of both tabs; Cancel leaves them unchanged.
			 */
			private void show_date_time_picker(EditText edit) {
				final Dialog dialog = new Dialog(AdvertActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.date_time_picker_layout);
				final DatePicker number_picker = (DatePicker) dialog
						.findViewById(R.id.datePicker1);
				time_picker = (TimePicker) dialog.findViewById(R.id.timePicker1);
				final TextView txt = (TextView) dialog.findViewById(R.id.date_show);
				txt.setTypeface(textFont);
				// The time always starts at the current time, even when edit holds another time;
				// only the date part of edit is read back.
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
				// The earliest pickable date is one second before the current moment.
				number_picker.setMinDate(System.currentTimeMillis() - 1000);
				String fetchDate = edit.getText().toString();
				// edit holds "dd MMM yyyy h:mm AM/PM"; parsing with "dd MMM yyyy" reads the date
				// at the front and ignores the rest. The date is written again as "dd MM yyyy" and
				// split for numbers, e.g. day 07 of the third month gives dateSelected 7 and
				// monthSelected 2, since DatePicker months start at 0.
				if (Constants.checkString(fetchDate)) {
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"dd MMM yyyy");
					try {
						Date myDate = dateFormat.parse(fetchDate);
						System.out.println("date is   " + myDate);
						SimpleDateFormat newDateFormat = new SimpleDateFormat(
								"dd MM yyyy");
						String finalDate = newDateFormat.format(myDate);
						try {
							myDate = newDateFormat.parse(finalDate);
						} catch (ParseException e1) {
							e1.printStackTrace();
						}
						String newFinalDate = dateFormat.format(myDate);
						date = newFinalDate;
						txt.setText(newFinalDate + " " + timee);
						System.out.println("new date is   " + newFinalDate);
						String[] dateArray = finalDate.split(" ");
						dateSelected = Integer.parseInt(dateArray[0]);
						monthSelected = Integer.parseInt(dateArray[1]) - 1;
						yearSelected = Integer.parseInt(dateArray[2]);
					} catch (ParseException e1) {
						// A parse failure leaves the previous dateSelected, monthSelected and
						// yearSelected in place, and the picker starts from them.
						e1.printStackTrace();
					}
				} else {
					if (yearSelected != 0 && monthSelected != 0 && dateSelected != 0) {
						yearSelected = calendar.get(Calendar.YEAR);
						monthSelected = calendar.get(Calendar.MONTH);
						dateSelected = calendar.get(Calendar.DATE);
					} else {
						yearSelected = calendar.get(Calendar.YEAR);
						monthSelected = calendar.get(Calendar.MONTH);
						dateSelected = calendar.get(Calendar.DATE);
					}
				}
				System.out.println("   founded    " + dateSelected + "   "
						+ monthSelected + "   " + yearSelected);
				// init sets the starting date and the change listener in one call.
				number_picker.init(yearSelected, monthSelected, dateSelected,
						new DatePicker.OnDateChangedListener() {

							public void onDateChanged(DatePicker periodDatePicker,
									int currentYear, int currentMonth,
									int currentDay) {
								// Day and 1-based month are padded to two digits, e.g. day 5 and
								// month index 2 give "05" and "03", to match ChangeDateFormat's
								// "dd-MM-yyyy" pattern.
								String day = String.valueOf(currentDay);
								String month = String.valueOf(currentMonth + 1);
								String year = String.valueOf(currentYear);
								System.out.println(currentDay + " nn  "
										+ currentMonth + " nnn  " + currentYear);
								if (day.length() == 1) {
									day = "0" + day;
								}
								if (month.length() == 1) {
									month = "0" + month;
								}
								String selectd_date = day
										+ "-" + month + "-" + year;
								date = ChangeDateFormat(selectd_date);
								System.out.println(date);
								// Uses the hour and minute fields, so a time chosen earlier in
								// this dialog is kept when the date changes.
								String time = showTime(hour, minute);
								txt.setText(date + " " + time);
							}
						});
				TextView save_it = (TextView) dialog
						.findViewById(R.id.date_time_save);
				TextView cancel = (TextView) dialog
						.findViewById(R.id.date_time_cancel);
				save_it.setTypeface(textFont);
				cancel.setTypeface(textFont);
				save_it.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// If the preview fails checkString, the current date and time are written
						// instead.
						if (Constants.checkString(txt.getText().toString().trim())) {
							nowBookFrom.setText(txt.getText().toString().trim());
							nowEditBookTo.setText(txt.getText().toString().trim());
						} else {
							nowBookFrom.setText(getCurrentDateTime());
							nowEditBookTo.setText(getCurrentDateTime());
						}
						dialog.dismiss();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();

				// Writes hour and minute back to the fields the date listener reads, so both
				// listeners build the same preview; the date part comes from the date field that
				// the date listener keeps current.
				time_picker
						.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
							@Override
							public void onTimeChanged(TimePicker view, int hourOfDay,
									int minutee) {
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
			 * Turns "dd-MM-yyyy" text into "dd MMM yyyy", the form used by the date fields, and
			 * returns null if the text cannot be parsed. The month abbreviation follows the
			 * default locale, since no locale is given.
			 */
			private String ChangeDateFormat(String edt_date1) {
				String mytime = edt_date1;
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
				Date myDate;
				String s = null;
				try {
					myDate = dateFormat.parse(mytime);
					SimpleDateFormat timeFormat = new SimpleDateFormat(
							"dd MMM yyyy");
					s = timeFormat.format(myDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return s;
			}

			// Formats a 24-hour time as "h:mm AM/PM"
			public String showTime(int hour, int min) {
				// Examples: (0, 5) gives "12:05 AM", (12, 30) gives "12:30 PM", (13, 5) gives
				// "1:05 PM" and (9, 45) gives "9:45 AM". Single-digit minutes are zero-padded; the
				// hour is not.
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
				StringBuilder builder = new StringBuilder();
				String minute = String.valueOf(min);
				if (minute.length() == 1) {
					builder.append(hour).append(":")
							.append(String.format("%02d", min)).append(" ")
							.append(format);
				} else {
					builder.append(hour).append(":").append(min).append(" ")
							.append(format);
				}
				return builder.toString();
			}

			/**
			 * Shows a blocking progress dialog while a background task reads the current date-time
			 * and, when gps can get a location, the position, its accuracy and its address.
			 * onPostExecute then either shows the location settings alert or fills both date
			 * fields and both typed address fields, marks those addresses checked and valid, and
			 * sets bookingautoconnect. startLati and endLati both start at the user's position, so
			 * either tab can book without a lookup.
			 */
			private void pre_filledDetails() {
				new AsyncTask() {
					// This dialog belongs to the task and hides the activity's dialog field of the
					// same name.
					ProgressDialog dialog;
					int current_accuracy = 0;

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						dialog = new ProgressDialog(AdvertActivity.this);
						dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
						dialog.setMessage("Fetching Data..");
						dialog.setCancelable(false);
						dialog.show();
					}

					@Override
					protected Object doInBackground(Object... params) {
						String result="";
						try 
						{
							// dateTime is set first, before any location work, but it reaches the
							// fields only in the non-error branch of onPostExecute.
							dateTime = getCurrentDateTime();
							
							
							if (gps.canGetLocation()) {
								// The int cast drops the fraction of the accuracy, e.g. 25.7
								// becomes 25.
								current_accuracy=(int)gps.getLocation().getAccuracy();
								currentLocation = gps.getWholeAddress(AdvertActivity.this);
								currentLati = gps.getLatitude();
								currentLongi = gps.getLongitude();
								startLati=currentLati;
								startLongi=currentLongi;
								endLati=currentLati;
								endLongi=currentLongi;
								
								whole_addres = gps.getWholeAddressForContacts(AdvertActivity.this, currentLati, currentLongi);
								checkError = false;
							} else {
								// checkError picks onPostExecute's branch; an exception in the try
								// keeps its previous value, false at first.
								checkError = true;
							}
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}
						return result;
					}

					@Override
					protected void onPostExecute(Object result) {
						super.onPostExecute(result);
						try {
							if (dialog != null) {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						} catch (IllegalArgumentException ignored) {
						} catch (Exception ignored) {
						} finally {
							dialog = null;
						}
						
						// No location: the settings alert is shown and the fields keep their
						// current text.
						if(checkError){
							gps.showSettingsAlert();
						}
						else
						{
							if(dateTime!=null)
							{
								nowBookFrom.setText(dateTime);
								nowEditBookTo.setText(dateTime);
							}
							// A null address leaves both fields and all four flags as they were.
							if(whole_addres!=null)
							{
								destnAddressBookFrom.setText(whole_addres);
								sourceAddressBookTo.setText(whole_addres);
								sourceChecked=true;
								sourceValid=true;
								destinationChecked=true;
								destinationValid=true;
							}
							
							// Accuracy above 10 sets "1", e.g. 25 gives "1" while 10 or 8 give
							// "0"; when no location was found this branch is not reached and the
							// field keeps its value, "0" at first.
							if(current_accuracy>10){
								bookingautoconnect="1";
							}else{
								bookingautoconnect="0";
							}
							
						}
					}

				}.execute(null, null, null);
			}

			/**
			 * Builds "dd MMM yyyy" plus showTime of the current hour and minute, the same form the
			 * picker writes, so show_date_time_picker can parse its date part back. Returns an
			 * empty string if anything throws.
			 */
			private String getCurrentDateTime() {
				String s;
				try {
					Calendar calendar = Calendar.getInstance();
					SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy");
					String formattedDate = df1.format(calendar.getTime());
					int hour = calendar.get(Calendar.HOUR_OF_DAY);
					int minute = calendar.get(Calendar.MINUTE);
					String formattedTime = showTime(hour, minute);
					s = formattedDate + " " + formattedTime;
				} catch (Exception ex) {
					ex.printStackTrace();
					s = "";
				}
				return s;
			}

			ToBooknowAstask btask;

			/**
			 * Books a ride from the typed book-to source to the advert's position. doInBackground
			 * geocodes the source when its coordinates are unknown, refuses a start equal to the
			 * advert's position, builds the telephone with a country prefix and sends everything
			 * through JSONMethods.placeBookNow; onPostExecute dismisses the shared
			 * ringProgressDialog and either opens MapScreenActivity or shows the error text from
			 * result.
			 */
			private class ToBooknowAstask extends AsyncTask<String, String, String> {
				String startAddress;
				String endAddress;
				String result;
				String response;
				JSONMethods jsonMethod;
				JSONObject jsonObject;
				String bookingNotes;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// The notes and addresses are read here on the main thread; the other fields are
					// read later in doInBackground.
					bookingNotes = otherReqBookTo.getText()
							.toString();
					startAddress = sourceAddressBookTo.getText().toString();
					endAddress = destnAddressBookTo.getText().toString();
					ringProgressDialog = ProgressDialog.show(AdvertActivity.this, "", "Please Wait",
							true);
					ringProgressDialog.setCancelable(false);
				}

				@Override
				protected String doInBackground(String... params) {
					try {
						date_time = nowEditBookTo.getText().toString();
						jsonMethod = new JSONMethods();
						// checkBookExp is an activity field, reset here so an earlier task's
						// success cannot carry over.
						checkBookExp = false;
						// A zero in either coordinate counts as no known position. The lookup
						// below runs here on the background thread, so startLati and startLongi
						// are set before the booking is sent.
						if (startLati==0 || startLongi==0) {
							try {
								String address = gps.getLatiLongiFromLocation(
										startAddress,
										AdvertActivity.this);
								// The geocoder result is read as "latitude,longitude"; text
								// without a comma throws on splited[1], is caught, and the start
								// coordinates stay 0.
								String[] splited = address.split(",");
								if(Constants.checkString(splited[0]) && Constants.checkString(splited[1])){
									startLati = Double
											.parseDouble(splited[0]);
									startLongi = Double.parseDouble(splited[1]);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// The booking is refused when the start equals the advert's position exactly.
						// That includes the case where both are still 0, before any position or
						// advert data has arrived.
						if(startLati != advert_lati || startLongi != advert_longi){
							// Person, name and email come from Constants.USER_MODEL, which
							// onResume rebuilds from preferences when it is null.
							String PersonId = Constants.USER_MODEL.getPersonId();
							String FullName = Constants.USER_MODEL.getFullName();
							String EmailAddress = Constants.USER_MODEL.getEmailAddress();
							String Countrycode=getCountryCode();
							// CountryOfResidence is kept in the field across bookings. The country
							// code is looked up on every booking, so the telephone always gets its
							// prefix. An empty country name is turned into null, so the next
							// booking looks it up again.
							if(Constants.checkString(CountryOfResidence)){
							System.out.println("CountryOfResidence "+CountryOfResidence);
							}else{
								CountryOfResidence=new CountryCodes().fetchCountry(Countrycode);
								if(CountryOfResidence.equals("")){
									CountryOfResidence=null;
								}
							}
							// The code goes directly in front of the saved telephone with no
							// separator; a null code adds nothing.
							String Telephone =  (Countrycode != null ? Countrycode : "") + Constants.USER_MODEL.getTelephone();
							
							// Each end is sent longitude first, then latitude; the advert's
							// position is the end of this trip.
							response = jsonMethod.placeBookNow(PersonId, FullName, EmailAddress,
									Telephone, bookingNotes, femaleDriverBookTo,
									disabledDriverBookTo, startAddress, startLongi, startLati,
									endAddress, advert_longi, advert_lati,CountryOfResidence,
									bikeRequiredBookTo, fourPassengerCarRequiredBookTo,
									sixPassengerCarRequiredBookTo, sevenPassengerCarRequiredBookTo,
									eightPassengerCarRequiredBookTo, limousineRequiredBookTo,
									QuoteOnly, date_time, bookingautoconnect);
							System.out.println("response book now " + response);
							// Any text that passes checkString counts as a successful booking;
							// onPostExecute trims it into Constants.RESPONSE_BOOK_NOW.
							if (Constants.checkString(response)) {
								response = "" + response;
								if (response instanceof String
										&& Constants.checkString(response)) {
									checkBookExp = true;
								} else {
									checkBookExp = false;
									result = Constants.ERROR;
								}
							} else {
								checkBookExp = false;
								result = Constants.ERROR;
							}
						}else{
							checkBookExp = false;
							result = "Source and Destination Address Could not be same";
						}
					} catch (Exception e) {
						// Any exception, including one from a null Constants.USER_MODEL, ends as a
						// failed booking with Constants.ERROR.
						Log.e(e.getClass().getName(), e.getMessage(), e);
						checkBookExp = false;
						result = Constants.ERROR;
					}
					// Returns null; the outcome travels through checkBookExp, result and response
					// instead.
					return null;
				}

				@Override
				protected void onPostExecute(String s) {
					super.onPostExecute(s);
					try {
						// The dismiss exceptions are ignored and the field is cleared in finally,
						// so the next booking task creates its own dialog.
						if (ringProgressDialog != null) {
							if (ringProgressDialog.isShowing()) {
								ringProgressDialog.dismiss();
							}
						}
					} catch (IllegalArgumentException ignored) {
					} catch (Exception ignored) {
					} finally {
						ringProgressDialog = null;
					}
					// On success the shared Constants are reset for the map screen, the booking
					// start and date are recorded, and "menu" is saved as Constants.MAP. The
					// intent clears the task, so this screen and everything below it are gone.
					if (checkBookExp) {
						Constants.BOOKING_START_LONGI = startLongi;
						Constants.BOOKING_START_LATI = startLati;
						Constants.bookingDateTime = date_time;
						loginDetailPref_editor.putInt("menu", Constants.MAP);
						loginDetailPref_editor.apply();
						Constants.BACK_TO_MAP_OR_BOOKING_GRID = false;
						Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
						Constants.FAVORITE_MODEL = null;
						Constants.RESPONSE_BOOK_NOW = response.trim();
						Constants.PLACE_FROM_MODEL = null;
						Constants.PIN_CLICK_LATI = 0;
						Constants.PIN_CLICK_LONGI = 0;
						Constants.BOOKING_STATUS_UPDATE = false;
						Constants.BACK_FROM_BOOKING_MODEL = false;

						Intent bookingGrid = new Intent(AdvertActivity.this,
								MapScreenActivity.class);
						bookingGrid.putExtra("startAddress", startAddress);
						// Coordinates travel as text, e.g. 12.5 becomes "12.5"; the end is the
						// advert's position.
						bookingGrid.putExtra("startLatitude", String.valueOf(startLati));
						bookingGrid.putExtra("startLongitude", String.valueOf(startLongi));
						bookingGrid.putExtra("endAddress", endAddress);
						bookingGrid.putExtra("endLatitude", String.valueOf(advert_lati));
						bookingGrid.putExtra("endLongitude", String.valueOf(advert_longi));
						bookingGrid.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(bookingGrid);
						finish();
						overridePendingTransition(R.anim.left, R.anim.right);
					} else {
						// result holds either Constants.ERROR or the same-address message.
						Constants.connectionfailedDialog(AdvertActivity.this, result);
					}
				}
			}

			/**
			 * Book-from counterpart of ToBooknowAstask: the trip starts at the advert's position
			 * and ends at the typed destination, which is geocoded in doInBackground when either
			 * end coordinate is 0. It shares ringProgressDialog, checkBookExp, date_time and the
			 * country handling with the book-to task.
			 */
			private class FromBooknowAstask extends AsyncTask<String, String, String> {
				String startAddress;
				String endAddress;
				String result;
				String response;
				JSONMethods jsonMethod;
				JSONObject jsonObject;
				String bookingNotes;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					bookingNotes = otherReqBookFrom.getText()
							.toString();
					startAddress = sourceAddressBookFrom.getText().toString();
					endAddress = destnAddressBookFrom.getText().toString();
					ringProgressDialog = ProgressDialog.show(AdvertActivity.this, "", "Please Wait",
							true);
					ringProgressDialog.setCancelable(false);
				}

				@Override
				protected String doInBackground(String... params) {
					try {
						// Reads the date from the book-from field.
						date_time = nowBookFrom.getText().toString();
						// A zero in either destination coordinate counts as no known position. The
						// lookup runs here on the background thread, so endLati and endLongi are
						// set before the booking is sent.
						if (endLati==0 || endLongi==0) {
							try {
								String address = gps.getLatiLongiFromLocation(
										endAddress,
										AdvertActivity.this);
								// Same "latitude,longitude" parse as in the book-to task; without
								// a comma the end coordinates stay 0.
								String[] splited = address.split(",");
								if(Constants.checkString(splited[0]) && Constants.checkString(splited[1])){
									endLati = Double
											.parseDouble(splited[0]);
									endLongi = Double.parseDouble(splited[1]);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						jsonMethod = new JSONMethods();
						checkBookExp = false;
						if(startLati != advert_lati || startLongi != advert_longi){
							String PersonId = Constants.USER_MODEL
									.getPersonId();
							String FullName = Constants.USER_MODEL
									.getFullName();
							String EmailAddress = Constants.USER_MODEL
									.getEmailAddress();
							String Countrycode=getCountryCode();
							// Same country caching as the book-to task. The country code is still
							// looked up on every booking, so the telephone keeps its prefix.
							if(Constants.checkString(CountryOfResidence)){
							System.out.println("CountryOfResidence "+CountryOfResidence);
							}else{
								CountryOfResidence=new CountryCodes().fetchCountry(Countrycode);
								if(CountryOfResidence.equals("")){
									CountryOfResidence=null;
								}
							}
							String Telephone =  (Countrycode != null ? Countrycode : "") + Constants.USER_MODEL.getTelephone();
							// Here the advert's position is the start and endLongi, endLati the
							// end, again longitude first.
							response = jsonMethod.placeBookNow(PersonId, FullName,
									EmailAddress, Telephone, bookingNotes,
									femaleDriverBookFrom, disabledDriverBookFrom,
									startAddress, advert_longi, advert_lati, endAddress, endLongi,
									endLati,CountryOfResidence, bikeRequiredBookFrom,
									fourPassengerCarRequiredBookFrom,
									sixPassengerCarRequiredBookFrom,
									sevenPassengerCarRequiredBookFrom,
									eightPassengerCarRequiredBookFrom, limousineRequiredBookFrom,
									QuoteOnly, date_time, bookingautoconnect);
							System.out.println("response book now " + response);
							if (Constants.checkString(response)) {
								response = "" + response;
								if (response instanceof String
										&& Constants.checkString(response)) {
									checkBookExp = true;
								} else {
									checkBookExp = false;
									result = Constants.ERROR;
								}
							} else {
								checkBookExp = false;
								result = Constants.ERROR;
							}
						}else{
							checkBookExp = false;
							result = "Source and Destination Address Could not be same";
						}
						
					} catch (Exception e) {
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
						if (ringProgressDialog != null) {
							if (ringProgressDialog.isShowing()) {
								ringProgressDialog.dismiss();
							}
						}
					} catch (IllegalArgumentException ignored) {
					} catch (Exception ignored) {
					} finally {
						ringProgressDialog = null;
					}
					if (checkBookExp) {
						// The recorded start is the advert's position, and the map extras carry it
						// as the start and the typed destination as the end.
						Constants.BOOKING_START_LONGI = advert_longi;
						Constants.BOOKING_START_LATI = advert_lati;
						Constants.bookingDateTime = date_time;
						loginDetailPref_editor.putInt("menu", Constants.MAP);
						loginDetailPref_editor.apply();
						Constants.BACK_TO_MAP_OR_BOOKING_GRID = false;
						Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
						Constants.FAVORITE_MODEL = null;
						Constants.RESPONSE_BOOK_NOW = response.trim();
						Constants.PLACE_FROM_MODEL = null;
						Constants.PIN_CLICK_LATI = 0;
						Constants.PIN_CLICK_LONGI = 0;
						Constants.BOOKING_STATUS_UPDATE = false;
						Constants.BACK_FROM_BOOKING_MODEL = false;

						Intent bookingGrid = new Intent(AdvertActivity.this,
								MapScreenActivity.class);
						bookingGrid.putExtra("startAddress", startAddress);
						bookingGrid.putExtra("startLatitude", String.valueOf(advert_lati));
						bookingGrid.putExtra("startLongitude", String.valueOf(advert_longi));
						bookingGrid.putExtra("endAddress", endAddress);
						bookingGrid.putExtra("endLatitude", String.valueOf(endLati));
						bookingGrid.putExtra("endLongitude", String.valueOf(endLongi));
						bookingGrid.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(bookingGrid);
						finish();
						overridePendingTransition(R.anim.left, R.anim.right);
					} else {
						Constants.connectionfailedDialog(AdvertActivity.this, result);
					}
				}
			}

			/**
			 * Geocodes one address field through WebServiceParse.getValidationRes and records the
			 * verdict in that field's Checked and Valid flags. The constructor's text is both the
			 * progress message and the mode: Constants.VALIDATE_SOURCE checks the book-to source
			 * and sets the start coordinates, Constants.VALIDATE_DESTINATION checks the book-from
			 * destination and sets the end coordinates. Either verdict sets Checked, so a rejected
			 * address is not sent again until its field regains focus and clears the flags.
			 */
			class validateAddressAsytask extends AsyncTask<String, String, String> {
				WebServiceParse service_parse;
				String result,message, response;
				boolean success = false;
				ProgressDialog dialog;

				public validateAddressAsytask(String text) {
					message = text;
				}
				@Override
				protected void onPreExecute() {
					super.onPreExecute();

					dialog = new ProgressDialog(AdvertActivity.this);
					dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
					dialog.setMessage(message);
					dialog.setCancelable(false);
					dialog.show();
				}

				@Override
				protected String doInBackground(String... params) {
					// A new WebServiceParse is made for each lookup.
					service_parse = new WebServiceParse();
					 try {
						// The field's trimmed text is sent with Constants.GEO_CODE and
						// Constants.GB, and the answer is read as JSON text.
						if(message.equalsIgnoreCase(Constants.VALIDATE_SOURCE)){
							 response = service_parse.getValidationRes(
										Constants.GEO_CODE, sourceAddressBookTo
												.getText().toString().trim(),
										Constants.GB);
						}else if(message.equalsIgnoreCase(Constants.VALIDATE_DESTINATION)){
							response = service_parse.getValidationRes(
									Constants.GEO_CODE, destnAddressBookFrom
											.getText().toString().trim(),
									Constants.GB);
						}
						if (Constants.checkString(response)) {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject instanceof JSONObject) {
								try {
									// Only the first GeoCodeList entry is used; a missing or empty
									// array, or a non-numeric Latitude or Longitude, throws here
									// and counts as failure.
									JSONArray jsonArray = jsonObject.optJSONArray("GeoCodeList");
									JSONObject jsonObj = jsonArray.getJSONObject(0);
									if(message.equalsIgnoreCase(Constants.VALIDATE_SOURCE)){
										startLati = Double.parseDouble(jsonObj.getString("Latitude"));
										startLongi = Double.parseDouble(jsonObj.getString("Longitude"));
									}else if(message.equalsIgnoreCase(Constants.VALIDATE_DESTINATION)){
										endLati = Double.parseDouble(jsonObj.getString("Latitude"));
										endLongi = Double.parseDouble(jsonObj.getString("Longitude"));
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
					return null;
				}

				@Override
				protected void onPostExecute(String s) {
					super.onPostExecute(s);

					try {
						if (dialog != null) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					} catch (IllegalArgumentException ignored) {
					} catch (Exception ignored) {
					} finally {
						dialog = null;
					}
					// Success clears the red background and failure sets it; both set Checked, and
					// only success sets Valid.
					if(success){
						if(message.equalsIgnoreCase(Constants.VALIDATE_SOURCE)){
							sourceAddressBookTo.setBackgroundResource(R.drawable.placeholder_etext);
							sourceValid = true;
							sourceChecked = true;
						}else if(message.equalsIgnoreCase(Constants.VALIDATE_DESTINATION)){
							destnAddressBookFrom.setBackgroundResource(R.drawable.placeholder_etext);
							destinationValid = true;
							destinationChecked = true;
						}
					}else{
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
			
			/**
			 * Returns the code placed in front of the booking telephone, or null. It tries the
			 * position from gps_track, then the one from gps, turning either into a country
			 * through a Constants lookup and that into a code with CountryCodes.getPhone; with
			 * neither position it uses the configured locale's country. The booking tasks call it
			 * from doInBackground.
			 */
			private String getCountryCode(){
				String country_code = null, country="";
				
		        if (gps_track.displayLocation() != null) {
		            Double latitude = gps_track.displayLocation().getLatitude();
		            Double longitude = gps_track.displayLocation().getLongitude();
		            country=Constants.fetchCountryNameUsingGoogleMap(latitude, longitude);
		            country_code=new CountryCodes().getPhone(country);
		        }
		        else if(gps.getLocation()!=null){
		        	Double latitude = gps.getLatitude();
		            Double longitude = gps.getLongitude();
		            country=Constants.fetchCountryNameUsingGoogleMap(latitude, longitude);
		            country_code=new CountryCodes().getPhone(country);
		        }
		        else{
		        			// Locale fallback: the code is kept only if both the locale country
		        			// and its code pass checkString; otherwise null is returned and the
		        			// telephone gets no prefix.
		        			String locale = AdvertActivity.this.getResources().getConfiguration().locale.getCountry();
		        			if(Constants.checkString(locale)){
		        				String country_code1=new CountryCodes().getPhone(locale);
		        				if(Constants.checkString(country_code1)){
		        					country_code=country_code1;
		        				}
		        			}
		        }
		        return country_code;
			}

			// Fetch advert pin details from the server
			private void FetchAdvertDataAstask() {

				// A new progress dialog is made only when none is showing, so repeated calls reuse
				// it; all three callback paths dismiss it and set the field to null.
				if (dialog == null || !dialog.isShowing()) {
					dialog = new ProgressDialog(AdvertActivity.this);
					dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
					dialog.setMessage("Fetching advert data, please wait..");
					dialog.setCancelable(false);
					dialog.show();
				}
				System.out.println(" advert activity calling time      " + DateFormat.getDateTimeInstance().format(new Date()));
				// Retrofit request built by RestClient with a fixed name string, the advert id
				// from the intent, the user's business, driver and person ids, and the trimmed
				// last booking response.
				RestClient.GitApiInterface service = RestClient.getClient();
				AdvertPinsDetailList = new ArrayList<>();
				final Call<com.valrinia.restmodel.AdvertModel> call = service.getAdvertData("st_AdvertPinDetailSea",
						advertId, Constants.USER_MODEL.getBusinessId(), Constants.USER_MODEL.getDriverId(), 
						Constants.USER_MODEL.getPersonId(), Constants.RESPONSE_BOOK_NOW.trim());
				// enqueue runs the request off the main thread, and Retrofit on Android delivers
				// onResponse and onFailure on the main thread, so the callbacks update views
				// directly.
				call.enqueue(new Callback<com.valrinia.restmodel.AdvertModel>() {

					@Override
					public void onResponse(Call<com.valrinia.restmodel.AdvertModel> call,
										   Response<com.valrinia.restmodel.AdvertModel> response)
					{
						Log.d("AdvertActivity", "Status Code = " + response.code() + "    " + response + 
								"   " + call + "   " +String.valueOf(response.body()));
						if (response.isSuccess()) 
						{
							// request successful (status code 200, 201)
							try
							{
								if (dialog != null) 
								{
									if (dialog.isShowing()) 
									{
										dialog.dismiss();
									}
								}
							} catch (IllegalArgumentException ignored) {
							} catch (Exception ignored) {
							}
							finally {
								dialog = null;
							}
							com.valrinia.restmodel.AdvertModel bookingList = response.body();
							Log.d("AdvertActivity", "response = " + DateFormat.getDateTimeInstance().format(new Date()) + 
									"     "+new Gson().toJson(response.body()));
							// An answer without pins leaves the screen as it is.
							if (bookingList == null || bookingList.getStAdvertPinDetailSea() == null
									|| bookingList.getStAdvertPinDetailSea().isEmpty())
								return;
							Log.d("AdvertActivity", "Items = " + bookingList.getStAdvertPinDetailSea().size());
							AdvertPinsDetailList = bookingList.getStAdvertPinDetailSea();
							// Only the first pin is read.
							AdvertModel model = AdvertPinsDetailList.get(0);
							if (Constants.checkString(model.getAdvertImage())) {
								// The advert image arrives as a Base64 string
								byte[] decodedString = Base64.decode(model.getAdvertImage(), Base64.DEFAULT);
								Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
								// decodeByteArray returns null for bytes that are not an image,
								// and then the current image stays.
								if(decodedByte!= null){
									profileImage.setImageBitmap(decodedByte);
									profileImage.setBorderColor(Color.WHITE);
									profileImage.setBorderWidth(5);
								}
							}
							// A missing telephone or email clears its text view instead of keeping
							// old text.
							if (Constants.checkString(model.getAdvertTelephone())) {
								telephone_no_txt.setText(model.getAdvertTelephone());
							} else {
								telephone_no_txt.setText("");
							}
							if (Constants.checkString(model.getAdvertEmail())) {
								emailAdress_txt.setText(model.getAdvertEmail());
							} else {
								emailAdress_txt.setText("");
							}
							// The advert's coordinates are set at once, while its address is
							// looked up on a separate background task and posted back to the UI
							// thread, so a booking can use the position before the address text
							// appears.
							if (Constants.checkString(model.getLongitude()) &&
									Constants.checkString(model.getLatitude())) {
								advert_lati = Double.parseDouble(model.getLatitude());
								advert_longi = Double.parseDouble(model.getLongitude());
								new AsyncTask() {
									@Override
									protected Object doInBackground(Object... params) {
										String result = "";
										try {
											final String address = gps.getWholeAddressForContacts(
													AdvertActivity.this,
													advert_lati, advert_longi);
											// The address fills the contact line, the book-to
											// destination and the book-from source.
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													address1.setText(address);
													destnAddressBookTo.setText(address);
													sourceAddressBookFrom.setText(address);
												}
											});
										} catch (Exception e) {
											e.printStackTrace();
										}
										return result;
									}

								}.execute(null, null, null);
							}
							else {
								// Without coordinates the address fields are cleared, and
								// advert_lati and advert_longi keep their previous values, 0 at
								// first.
								address1.setText("");
								destnAddressBookTo.setText("");
								sourceAddressBookFrom.setText("");
							}
							// The title comes from the intent's advert_name, not from the pin.
							if(Constants.checkString(advert_name)){
								screenName.setText(advert_name);
							}else{
								screenName.setText("");
							}
						} 
						else 
						{
							// response received but request not successful (like 400,401,403
							// etc)
							//Handle errors
							try
							{
								if (dialog != null) 
								{
									if (dialog.isShowing()) 
									{
										dialog.dismiss();
									}
								}
							} catch (IllegalArgumentException ignored) {
							} catch (Exception ignored) {
							}
							finally {
								dialog = null;
							}
							// Unsuccessful status: the dialog is closed and the generic error
							// dialog shown, and the contact card keeps what the layout shows.
							Constants.connectionfailedDialog(AdvertActivity.this, Constants.ERROR);
						}
					}

					@Override
					public void onFailure(Call<com.valrinia.restmodel.AdvertModel> call,
										  Throwable t) 
					{
						// something went completely south (like no internet connection)
						t.printStackTrace();
						try
						{
							if (dialog != null) 
							{
								if (dialog.isShowing()) 
								{
									dialog.dismiss();
								}
							}
						} catch (IllegalArgumentException ignored) {
						} 
						catch (Exception ignored) {
						}
						finally 
						{
							dialog = null;
						}
						// A network failure ends the same way as an error status.
						Constants.connectionfailedDialog(AdvertActivity.this, Constants.ERROR);
					}
				});
			}
			
	 }
