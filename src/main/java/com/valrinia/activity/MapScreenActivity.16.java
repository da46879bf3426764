package com.valrinia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.valrinia.R;
import com.valrinia.model.PlaceFromModel;
import com.valrinia.model.TouchableWrapper;
import com.valrinia.slider.SlidingMenuActiveLayout;
import com.valrinia.util.Constants;
import com.valrinia.util.CountryCodes;
import com.valrinia.util.CustomAutoCompleteEditText;
import com.valrinia.util.CustomEditText;
import com.valrinia.webservice.JSONMethods;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

public class MapScreenActivity extends FragmentActivity implements
		View.OnClickListener, GoogleMap.OnCameraChangeListener,
		GoogleApiClient.OnConnectionFailedListener, SensorEventListener,
		TouchableWrapper.DoubleClickCustomInterface,TouchableWrapper.SingleClickCustomInterface {

	public static TextView bookingMapHelpText;

	public static Marker userMarker = null;


	static public ArrayList<Marker> markerList;

	TextView date;
	CustomAutoCompleteEditText fromAddress, toAddress;
	CustomEditText other;
	TextView cancelBooking;

	public static ArrayList<HashMap<String, String>> shownMarkerList = null;
	LinearLayout bookingMapHelpTextMoreLayout;
	RelativeLayout bookingMapHelpTextLayout;

	static SharedPreferences.Editor loginDetailPref_editor;

	int quoteOnly = 0;
	
	double startLati = 0, startLongi = 0;
	double endLati = 0, endLongi = 0;
	String bookingautoconnect = "0", disabledDriver = "0", bikeRequired = "0", fourPassengerCar = "1",sixPassengerCar = "0",sevenPassengerCar = "0",
			eightPassengerCar = "0", limousineCar = "0";
	String CountryOfResidence;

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

	ProgressDialog dialog = null;
	JSONMethods jsonMethod = null;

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

				if((startLati != endLati) && (startLongi != endLongi)){
					String PersonId = Constants.USER_MODEL.getPersonId();
					String FullName = Constants.USER_MODEL.getFullName();
					String EmailAddress = Constants.USER_MODEL
							.getEmailAddress();
					// The country code is prefixed to the phone number only when
					// CountryOfResidence was empty. Otherwise Telephone is the bare stored number.
					String Countrycode="";
					if (Constants.checkString(CountryOfResidence)) {
						System.out.println("CountryOfResidence "+CountryOfResidence);
					} else {
						Countrycode=getCountryCode();
						CountryCodes countryCodes = new CountryCodes();
						// The looked-up country stays in the field, so later runs of this task
						// skip the lookup and send no prefix.
						CountryOfResidence = countryCodes.fetchCountry(Countrycode);
					}
					String Telephone = Countrycode + Constants.USER_MODEL.getTelephone();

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

	double startBookLati = 0, startBookLongi =
	 0, endBookLati = 0, endBookLongi = 0;

	String femaleDriver = "0";

}
