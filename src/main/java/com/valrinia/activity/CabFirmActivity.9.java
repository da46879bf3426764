package com.valrinia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.valrinia.R;
import com.valrinia.model.GPSTracker;
import com.valrinia.util.Constants;
import com.valrinia.util.CountryCodes;
import com.valrinia.util.CustomEditText;
import com.valrinia.webservice.JSONMethods;

import org.json.JSONObject;

/**
 * Booking screen for a cab firm. It books a ride and toggles the firm as a favourite, using the
 * field values set on this activity.
 */
public class CabFirmActivity extends Activity implements View.OnClickListener
{
	JSONObject jsonObject;
	JSONMethods jsonMethod;

	TextView bookNow;
	EditText now_etext;

	CustomEditText destnAddress_etext, otherReq_etext, sourceAddress_etext;
	
	SharedPreferences.Editor loginDetailPref_editor;

	ProgressDialog ringProgressDialog;

	GPSTracker gps;

	boolean checkBookExp;

	String date_time = "", bookingautoconnect = "0";

	double startLati = 0, startLongi = 0, endLati = 0, endLongi = 0;

	String femaleDriverr = "0", disabledDriver = "0", bikeRequired = "0", fourPassengerCar = "0", sixPassengerCar = "0",
			sevenPassengerCar = "0", eightPassengerCar = "0", limousine = "0", driverId = "0", businessId = "0";
	String CountryOfResidence;
	
	ImageView fav_star;

	String favorite;

	String address;

	/**
	 * Reads the form on the UI thread, sends the booking in the background, and on success stores
	 * the booking state in Constants and opens the map screen.
	 */
	private class BooknowAstask extends AsyncTask<String, String, String>
	{

		JSONMethods jsonMethod;
		String response, bookingNotes, startAddress, endAddress;

		JSONObject jsonObject;
		String result;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			startAddress = sourceAddress_etext.getText().toString();
			// Whitespace runs collapse to one space, then the text is lowercased and trimmed, e.g.
			// "  Main   St " becomes "main st".
			endAddress = destnAddress_etext.getText().toString().replaceAll("\\s+", " ").toLowerCase().trim();

			date_time = now_etext.getText().toString();
			bookingNotes = otherReq_etext.getText().toString();

			// Not cancelable, so no further taps reach the screen until onPostExecute dismisses
			// it.
			ringProgressDialog = ProgressDialog.show(CabFirmActivity.this, "", "Booking in progress...", true);
			ringProgressDialog.setCancelable(false);
		}

		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				// No start coordinates yet: geocode the start address in the background
				if (startLati == 0 || startLongi == 0)
				{


					// The lookup runs in its own task, and its result is written back on the UI
					// thread. This method does not wait for it: the check and booking below read
					// the coordinate fields as they are when reached.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							new AsyncTask<Object, Object, Object>(){
								@Override
								protected Object doInBackground(Object... params) {

									String result = "";
									try {
										final String address1 = gps.getLatiLongiFromLocation(startAddress, CabFirmActivity.this);
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// The lookup result is read as "lat,lng", e.g.
												// "51.5,-0.12" gives 51.5 and -0.12.
												String[] splited = address1.split(",");
												if (Constants.checkString(splited[0])
														&& Constants.checkString(splited[1]))
												{
													startLati = Double.parseDouble(splited[0]);
													startLongi = Double.parseDouble(splited[1]);
												}
											}
										});

									} catch (Exception io) {
										io.printStackTrace();
									}
									return result;
								}
							}.execute(null,null,null);
						}
					});

				}
				
				// A blank destination, or one equal to the placeholder text, is sent as the
				// placeholder text with the end coordinates left unchanged.
				if (Constants.checkString(endAddress) && !endAddress.equalsIgnoreCase(getResources().getString(R.string.destn_txt)))
				{
					if (endLati == 0 || endLongi == 0)
					{

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(Object... params) {
										String result = "";
										try {

											final String address1 = gps.getLatiLongiFromLocation(endAddress, CabFirmActivity.this);
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													String[] splited = address1.split(",");
													if (Constants.checkString(splited[0])
															&& Constants.checkString(splited[1])) {
														endLati = Double.parseDouble(splited[0]);
														endLongi = Double.parseDouble(splited[1]);
													}
												}
											});

										} catch (Exception io) {
											io.printStackTrace();
										}
										return result;
									}
								}.execute(null, null, null);
							}
						});

					}
				}else
				{
					endAddress = getResources().getString(R.string.destn_txt);
				}

				System.out.println("st add end add " + startAddress + " " + endAddress);
				jsonMethod = new JSONMethods();

				// Both latitude and longitude must differ. Start (10,20) and end (10,25) is
				// rejected because the latitudes match.
				if (startLati != endLati && startLongi != endLongi)
				{
					
					String PersonId = Constants.USER_MODEL.getPersonId(), FullName = Constants.USER_MODEL.getFullName(), EmailAddress = Constants.USER_MODEL.getEmailAddress(), PassCode = Constants.USER_MODEL.getPassCode(), Telephone;
					String Countrycode = "";
					
					// When CountryOfResidence is already set, Countrycode stays empty, so the
					// telephone is sent without a prefix.
					if(Constants.checkString(CountryOfResidence))
					{
						System.out.println("CountryOfResidence "+ CountryOfResidence); 
					}
					else
					{
						Countrycode = getCountryCode();
						CountryOfResidence = new CountryCodes().fetchCountry(Countrycode);
					}

					Telephone = Countrycode+Constants.USER_MODEL.getTelephone();
					
					response = jsonMethod.bookNow(Constants.CAB_MODEL.businessId, Constants.CAB_MODEL.driverId, PersonId, FullName, EmailAddress,
							Telephone, bookingNotes, femaleDriverr, disabledDriver, startAddress,
							startLongi, startLati, endAddress, endLongi, endLati, CountryOfResidence, bikeRequired,
							fourPassengerCar, sixPassengerCar, sevenPassengerCar, eightPassengerCar, limousine,
							date_time, bookingautoconnect);

					System.out.println("response book now " + response);
					// Any non-empty response counts as a booking; its content is not parsed here.
					if (Constants.checkString(response))
					{
						response = "" + response;
						if (response instanceof String && Constants.checkString(response))
						{
							checkBookExp = true;
							
						} else
						{
							checkBookExp = false;
							result = Constants.ERROR;
						}

					} else
					{
						checkBookExp = false;
						result = Constants.ERROR;
					}

				} else
				{
					
					checkBookExp = false;
					result = "Source and Destination Address Could not be same";
				}

			} catch (Exception e)
			{
				Log.e(e.getClass().getName(), e.getMessage(), e);
				checkBookExp = false;
				result = Constants.ERROR;
			}

			// The outcome reaches onPostExecute through checkBookExp and result, not through the
			// return value.
			return null;
		}

		@Override
		protected void onPostExecute(String s)
		{
			super.onPostExecute(s);

			try
			{
				// Dismissal errors are ignored, and the field is cleared in every case.
				if (ringProgressDialog != null && ringProgressDialog.isShowing())
				{
					ringProgressDialog.dismiss();
				}
			} catch (IllegalArgumentException ie)
			{

			} catch (Exception e)
			{

			} finally
			{
				ringProgressDialog = null;
			}

			if (checkBookExp)
			{
				Constants.BOOKING_START_LONGI = startLongi;
				Constants.BOOKING_START_LATI = startLati;
				Constants.bookingDateTime = date_time;
				Constants.RESPONSE_BOOK_NOW = response.trim();
				System.out.println("book now clicked book now constant " + Constants.RESPONSE_BOOK_NOW);
				Constants.FAVORITE_MODEL = null;
				Constants.PIN_CLICK_LATI = 0;
				Constants.PIN_CLICK_LONGI = 0;
				Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
				Constants.UPDATE = false;

				// The menu preference is set to the map before the map screen is opened.
				loginDetailPref_editor.putInt("menu", Constants.MAP);
				loginDetailPref_editor.apply();
				
				Constants.BACK_TO_MAP_OR_BOOKING_GRID = false;
				Constants.PLACE_FROM_MODEL = null;
				Constants.BOOKING_STATUS_UPDATE = false;
				Constants.BACK_FROM_BOOKING_MODEL = false;
				
				Intent bookingGrid = new Intent(CabFirmActivity.this, MapScreenActivity.class);
				bookingGrid.putExtra("startAddress", startAddress);
				bookingGrid.putExtra("startLatitude", String.valueOf(startLati));
				bookingGrid.putExtra("startLongitude", String.valueOf(startLongi));
				bookingGrid.putExtra("endAddress", endAddress);
				bookingGrid.putExtra("endLatitude", String.valueOf(endLati));
				bookingGrid.putExtra("endLongitude", String.valueOf(endLongi));
				// These flags clear the existing task so the map screen becomes its root. finish()
				// also closes this screen.
				bookingGrid.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(bookingGrid);
				finish();
				overridePendingTransition(R.anim.left, R.anim.right);

			} else
			{
				Constants.connectionfailedDialog(CabFirmActivity.this, result);

			}
		}
	}

	/**
	 * Adds or removes this firm as a favourite. The direction depends only on the message text
	 * passed in.
	 */
	private class AddFavoriteTask extends AsyncTask<String, String, String> {
		boolean success;
		String response, result;
		ProgressDialog dialog;
		int timeout = 0;
		String message;

		public AddFavoriteTask(String timeout, String message) {
			// A non-numeric timeout throws NumberFormatException here, before any dialog is shown.
			this.timeout = Integer.parseInt(timeout);
			this.message = message;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(CabFirmActivity.this);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setMessage(message);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				jsonMethod = new JSONMethods();
				response = jsonMethod.addFavoritesCabs(businessId, driverId, timeout);
				if (Constants.checkString(response)) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// Success is set once the response parses as a JSON object. A missing
						// "result" key gives an empty string.
						if (jsonObject instanceof JSONObject) {
							success = true;
							result = jsonObject.optString("result");
						}
					} catch (Exception e) {
						e.printStackTrace();
						success = false;
						result = Constants.ERROR;
					}
				} else {
					success = false;
					result = Constants.ERROR;
				}
			} catch (Exception e) {
				e.printStackTrace();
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
			} catch (Exception e) {
			} finally {
				dialog = null;
			}
			if (success) {
				// Only the text "Adding Favourite" (any case) marks a favourite. Any other message
				// is treated as a removal.
				if (message.equalsIgnoreCase("Adding Favourite")) {
					favorite = "1";
					fav_star.setImageResource(R.drawable.fav_star);
				} else {
					favorite = "0";
					fav_star.setImageResource(R.drawable.unfav_star);
				}
			} else {
				Constants.connectionfailedDialog(CabFirmActivity.this, result);
			}
		}
	}
}
