package com.valrinia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import com.pusher.client.connection.ConnectionState;
import com.valrinia.R;
import com.valrinia.model.GPSTracker;
import com.valrinia.model.UserModel;
import com.valrinia.util.Constants;
import com.valrinia.util.CountryCodes;
import com.valrinia.util.CustomEditText;
import com.valrinia.util.DisconnectService;
import com.valrinia.util.GPSTrack;
import com.valrinia.util.HomeWatcher;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CabFirmActivity extends Activity implements
		View.OnClickListener {
	RelativeLayout headerLayout;
	PopupWindow sharemenupopup;
	EditText now_etext;
	int hour, minute;
	TimePicker time_picker;
	String currentLocation = "";
	Double currentLati = 0.00;
	Double currentLongi = 0.00;
	CustomEditText destnAddress_etext,sourceAddress_etext;
	String bookingautoconnect = "0";
	int dateSelected, monthSelected, yearSelected;
	String date = "";
	String dateTime;
	boolean checkError;
	GPSTracker gps;
	ProgressDialog dialog;
	HomeWatcher mHomeWatcher;
	SharedPreferences LoginDetailPref;
	SharedPreferences.Editor loginDetailPref_editor;
	double startLati = 0.00;
	double startLongi = 0.00;
	double endLati = 0.00;
	double endLongi = 0.00;
	boolean sourceValid = false;
	boolean destinationValid = false;
	Typeface textFont;
	String whole_addres;
	boolean sourceChecked = false;
	boolean destinationChecked = false;
	GPSTrack gps_track;
	String source_class = "";
	@Override
	public void onBackPressed() {
		// Calling super first finishes this screen. The code after it only clears shared state and
		// picks the exit route.
		super.onBackPressed();
		try {
			if (sharemenupopup != null && sharemenupopup.isShowing()) {
				sharemenupopup.dismiss();
			}
		} catch (IllegalArgumentException e) {
		} catch (Exception e) {
		} finally {
			// Cleared in finally so a dismiss that throws still drops the reference.
			sharemenupopup = null;
		}
		InputMethodManager input = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		input.hideSoftInputFromWindow(sourceAddress_etext.getWindowToken(),
				0);
		// Clears the global message and friend state so the next screen does not reuse stale data.
		Constants.FRIEND_MODEL = null;
		Constants.MESSAGE_MODEL = null;
		Constants.MESSAGE_LIST = new ArrayList<>();
		Constants.UPDATE = false;
		if (Constants.checkString(source_class)) {
			if (source_class.equalsIgnoreCase("MapScreen")) {
				// Saves the map as the selected menu entry before returning to the map screen.
				loginDetailPref_editor.putInt("menu", Constants.MAP);
				loginDetailPref_editor.apply();
				finish();
				overridePendingTransition(R.anim.backleft, R.anim.backright);
			} else if (source_class.equalsIgnoreCase("Quotes")) {
				// Tells QuoteNowActivity it was reached by going back from here.
				Constants.QUOTE_BACK = false;
				Constants.QUOTE_TO_MAP = true;
				Intent move = new Intent(CabFirmActivity.this,
						QuoteNowActivity.class);
				startActivity(move);
				finish();
				overridePendingTransition(R.anim.backleft, R.anim.backright);
			} else if (source_class.equalsIgnoreCase("BookingStatus")) {
				finish();
				overridePendingTransition(R.anim.backleft, R.anim.backright);
			} else if (source_class.equalsIgnoreCase("FavGrid")) {
				finish();
				overridePendingTransition(R.anim.backleft, R.anim.backright);
			}
		}
	}
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Scales by the screen's horizontal dpi rather than the density bucket, so 10 dp at 320
		// xdpi rounds to 20 px.
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}
	private void show_date_time_picker(final EditText edit) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.date_time_picker_layout);
		DatePicker number_picker = (DatePicker) dialog
				.findViewById(R.id.datePicker1);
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
		// Sets the lower bound a second before now, so earlier days cannot be picked.
		number_picker.setMinDate(System.currentTimeMillis() - 1000);
		String fetchDate = edit.getText().toString();
		if (Constants.checkString(fetchDate)) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
			try {
				// The field holds "dd MMM yyyy" followed by the time. SimpleDateFormat.parse reads
				// only the leading date and ignores the rest, so the stored text can be parsed
				// back.
				Date myDate = dateFormat.parse(fetchDate);
				System.out.println("date is   " + myDate);
				SimpleDateFormat newDateFormat = new SimpleDateFormat(
						"dd MM yyyy");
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
				// DatePicker months are zero-based, so the parsed month is reduced by one before
				// init.
				monthSelected = Integer.parseInt(dateArray[1]) - 1;
				yearSelected = Integer.parseInt(dateArray[2]);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			// Either way, the picker defaults to today's date when the field is empty.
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

		number_picker.init(yearSelected, monthSelected, dateSelected,new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker periodDatePicker,
							int currentYear, int currentMonth, int currentDay) {
						String day = String.valueOf(currentDay);
						// The listener month is zero-based. Day and month are padded to two digits
						// to match the "dd-MM-yyyy" pattern that ChangeDateFormat expects.
						String month = String.valueOf(currentMonth + 1);
						String year = String.valueOf(currentYear);
						System.out.println(currentDay + " nn  " + currentMonth
								+ " nnn  " + currentYear);
						if (day.length() == 1) {
							day = "0" + day;
						}
						if (month.length() == 1) {
							month = "0" + month;
						}
						String selectd_date = day + "-" + month + "-" + year;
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
				// An empty preview falls back to the current date and time, so the field is never
				// left blank.
				if (Constants.checkString(txt.getText().toString().trim())) {
					now_etext.setText(txt.getText().toString().trim());
				} else {
					now_etext.setText(getCurrentDateTime());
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
		// The time listener is attached after the dialog is shown and replaces the preview text on
		// every change.
		time_picker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minutee) {
						// Stores the chosen time in the fields the date listener also reads, so
						// changing either picker keeps the preview text in sync.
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
	 * Turns "dd-MM-yyyy" into "dd MMM yyyy". Returns an empty string when the input does not
	 * parse.
	 */
	private String ChangeDateFormat(String edt_date1) {
		String mytime = edt_date1;
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		try {
			Date myDate = dateFormat.parse(mytime);
			SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMM yyyy");
			String finalDateString = timeFormat.format(myDate);
			return finalDateString;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";

	}
	private String format = "";
	/**
	 * Converts a 24-hour clock value to 12-hour text, padding minutes to two digits: (0, 5) gives
	 * "12:05 AM", (12, 30) gives "12:30 PM", (13, 7) gives "1:07 PM". Each call also overwrites
	 * the shared format field.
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
	/**
	 * Looks up a phone country code from the GPSTrack location first, then GPSTracker, then the
	 * device locale. Returns null when no code is found.
	 */
	private String getCountryCode() {
		String country = "";
		String country_code = null;
		if (gps_track.displayLocation() != null) {
			Double latitude = gps_track.displayLocation().getLatitude();
			Double longitude = gps_track.displayLocation().getLongitude();
			country = Constants.fetchCityNameUsingGoogleMap(latitude, longitude);
			CountryCodes country_cod = new CountryCodes();
			country_code = country_cod.getPhone(country);
		} else {
			if (gps.getLocation() != null) {
				Double latitude = gps.getLatitude();
				Double longitude = gps.getLongitude();
				country = Constants.fetchCityNameUsingGoogleMap(latitude,
						longitude);
				CountryCodes country_cod = new CountryCodes();
				country_code = country_cod.getPhone(country);
			} else {
				String locale = getResources().getConfiguration().locale
						.getCountry();
				if (Constants.checkString(locale)) {
					CountryCodes country_cod = new CountryCodes();
					country_code = country_cod.getPhone(country);
					if (!Constants.checkString(country_code))
						country_code = null;
				}
			}
		}
		return country_code;
	}
	@Override
	public void onResume() {
		super.onResume();
		mHomeWatcher.startWatch();
		// A set "home" flag restarts the whole flow at PusherInitializationActivity. Clearing the
		// task removes this screen and anything under it.
		if (LoginDetailPref.getBoolean("home", false)) {
			Intent passIntent = new Intent(CabFirmActivity.this,
					PusherInitializationActivity.class);
			passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(passIntent);
			finish();
			CabFirmActivity.this.overridePendingTransition(R.anim.left,
					R.anim.right);
		} else if (Constants.phone != null
				&& Constants.MAP_PUSHER != null
				&& Constants.MAP_PUSHER.getConnection() != null
				&& Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTING
				&& Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTED) {
			// Rebuilds the global user from saved login preferences when it was lost, with "0" as
			// the default for the id fields.
			if (Constants.USER_MODEL == null) {
				Constants.USER_MODEL = new UserModel();
				Constants.USER_MODEL.setFullName(LoginDetailPref.getString(
						"fullName", ""));
				Constants.USER_MODEL.setIsUser(LoginDetailPref.getString(
						"isUser", ""));
				Constants.USER_MODEL.setIsDriver(LoginDetailPref.getString(
						"isDriver", ""));
				Constants.USER_MODEL
						.setIsBusinessContact(LoginDetailPref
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
				Constants.USER_MODEL.setDriverTelephone(LoginDetailPref
						.getString("driverTelephone", ""));
			}
			Constants.OTHER_CLASS = true;
			// A value of 1 means a pickup address was just chosen elsewhere and 2 means a
			// destination. It is reset to 0 so the same pick is applied only once.
			if (Constants.SOURCE_ACTIVITY == 1
					|| Constants.SOURCE_ACTIVITY == 2) {
				if (Constants.SOURCE_ACTIVITY == 1) {
					startLati = Constants.ADD_PICK_LATI;
					startLongi = Constants.ADD_PICK_LONGI;
					whole_addres = Constants.PICKED_ADDRESS;
					sourceAddress_etext.setText(whole_addres);
					sourceChecked = true;
					sourceValid = true;
				} else if (Constants.SOURCE_ACTIVITY == 2) {
					endLati = Constants.ADD_PICK_LATI;
					endLongi = Constants.ADD_PICK_LONGI;
					whole_addres = Constants.PICKED_ADDRESS;
					destnAddress_etext.setText(whole_addres);
					destinationChecked = true;
					destinationValid = true;
				}
				Constants.SOURCE_ACTIVITY = 0;
			}
			if (Constants.isConnected(CabFirmActivity.this)) {
				headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
			} else {
				headerLayout.setBackgroundColor(Color.RED);
				Constants.connectionfailedDialog(CabFirmActivity.this,
						getResources().getString(R.string.internet_failed));
			}
		} else {
			// Without a live Pusher connection, DisconnectService is started and the app restarts
			// at PusherInitializationActivity after one second.
			Intent disconnect = new Intent(CabFirmActivity.this,
					DisconnectService.class);
			startService(disconnect);
			System.out.println("  cab firm scrennn status screennnnnnnnnnn");
			runOnUiThread(new Runnable() {
				public void run() {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							Intent passIntent = new Intent(CabFirmActivity.this, PusherInitializationActivity.class);
							passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(passIntent);
							finish();
							CabFirmActivity.this.overridePendingTransition(R.anim.left, R.anim.right);
						}
					}, 1000);
				}
			});
		}
		// Every receiver registered here must be unregistered in onPause. Otherwise it keeps
		// firing while the screen is paused, or gets registered twice on the next resume.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("cabfirm"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mInternetReceiver, new IntentFilter("internet"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mOnlineReceiver, new IntentFilter("online_status"));
		LocalBroadcastManager.getInstance(this).registerReceiver(cabToastReceiver, new IntentFilter("cabCall"));
		LocalBroadcastManager.getInstance(this).registerReceiver(cabTryAgainReceiver,new IntentFilter("cabTryAgain"));
	}
	@Override
	protected void onPause() {
		super.onPause();
		mHomeWatcher.stopWatch();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mMessageReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mOnlineReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mInternetReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				cabToastReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				cabTryAgainReceiver);
	}
	// Fills the pickup address and booking time from the current location
	private void pre_filledDetails() {
		gps_track = new GPSTrack(CabFirmActivity.this);
		gps = new GPSTracker(CabFirmActivity.this);
		// doInBackground writes fields that onPostExecute then reads on the UI thread. The dialog
		// declared here hides the activity's dialog field.
		new AsyncTask<Void, Void, Void>() {
			ProgressDialog dialog;
			int current_accuracy = 0;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (dialog == null || !dialog.isShowing()) {
					dialog = new ProgressDialog(CabFirmActivity.this);
					dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
					dialog.setMessage("Fetching location..");
					dialog.setCancelable(false);
					dialog.show();
				}
			}
			@Override
			protected Void doInBackground(Void... params) {
				try {
					dateTime = getCurrentDateTime();
					if (gps.canGetLocation()) {
						// Location accuracy is in metres and is truncated to an int before the
						// check in onPostExecute.
						current_accuracy = (int) gps.getLocation().getAccuracy();
						currentLocation = gps.getWholeAddress(CabFirmActivity.this);
						currentLati = gps.getLatitude();
						currentLongi = gps.getLongitude();
						startLati = currentLati;
						startLongi = currentLongi;
						whole_addres = gps.getWholeAddressForContacts(CabFirmActivity.this, currentLati, currentLongi);
						checkError = false;
					} else {
						checkError = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (IllegalArgumentException e) {
				} catch (Exception e) {
				} finally {
					dialog = null;
				}
				// When no location provider is available, the user is sent to the location
				// settings prompt instead of having the fields filled.
				if (checkError) {
					gps.showSettingsAlert();
				} else {
					if (dateTime != null) {
						now_etext.setText(dateTime);
					}	
					if (Constants.checkString(whole_addres)){
						sourceAddress_etext.setText(whole_addres);
						sourceChecked = true;
						sourceValid = true;
					}
				
					// A fix worse than 10 metres sets bookingautoconnect to "1". Otherwise it is
					// "0".
					if (current_accuracy > 10) {
						bookingautoconnect = "1";
					} else {
						bookingautoconnect = "0";
					}
				}
			}
		}.execute(null, null, null);
	}
	/**
	 * Gives "dd MMM yyyy" plus the 12-hour time from showTime, or an empty string if formatting
	 * throws.
	 */
	private String getCurrentDateTime() {
		String date = "";
		try {
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy");
			String formattedDate = df1.format(calendar.getTime());
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			String formattedTime = showTime(hour, minute);
			date = formattedDate + " " + formattedTime;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return date;
	}
}
