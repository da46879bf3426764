package com.valrinia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.valrinia.R;
import com.valrinia.model.MessageModel;
import com.valrinia.model.PinDetailModel;
import com.valrinia.restclient.RestClient;
import com.valrinia.util.Constants;
import com.valrinia.util.CustomEditText;
import com.valrinia.webservice.JSONMethods;
import com.valrinia.webservice.WebServiceParse;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CabFirmActivity extends Activity implements View.OnClickListener {

	ProgressDialog dialog;
	JSONMethods jsonMethod;
	List<MessageModel> messages;
	/** WebMethods */
	JSONObject jsonObject;
	String cabRating, cabCommentCount;
	String businessId = "0";
	String driverId = "0";
	String personId = "0";
	String bookingId = "0";

	/** Views */
	RelativeLayout headerLayout;
	CustomEditText messageText;
	CustomEditText sourceAddress_etext;
	CustomEditText destnAddress_etext;
	boolean chatClick;

	/** Booking Request Details **/
	String requireddatetime;
	String startAdress;
	String endAdress;
	String bookingNotes;

	/** Favorite Details **/
	String favorite;

	/** My Details **/
	String locationTracking;
	String paymentType;
	String passengerSuspend;
	String registrationType = "0";
	String businessSuspend;
	String disabledAcess;
	String femaleDriver;
	String driverSuspend;

	/** Entity Details **/
	String entityAdress;
	String entityDescription;
	String entityStatus;
	String entityTelephone;
	String entityTimestart;
	String entityTimeend;

	String vehicleType;

	List<PinDetailModel> PinsDetailList = null;

	private String format = "";

	private void FetchCabFirmDetailsAstask() {

		// ===========Dialog ==================
		if (dialog == null || !dialog.isShowing()) {
			dialog = new ProgressDialog(CabFirmActivity.this);
			// requestFeature must run before show(), because the window rejects feature requests
			// once its content exists.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setMessage("Fetching cab details..");
			dialog.setCancelable(false);
			dialog.show();
		}

		// creating connection to the web service

		System.out.println(" cab firm pin detail activity calling time      "
				+ DateFormat.getDateTimeInstance().format(new Date()));

		RestClient.GitApiInterface service = RestClient.getClient();
		PinsDetailList = new ArrayList<>();

		// The first four ids come from this screen's fields, which default to "0". The next three
		// come from the signed-in user, and the last argument is always "0".
		Call<com.valrinia.restmodel.PinDetailModel> call = service.getPinDetails("st_PinDetailSea",
				businessId, driverId, personId, bookingId,
				Constants.USER_MODEL.getBusinessId(),
				Constants.USER_MODEL.getDriverId(),
				Constants.USER_MODEL.getPersonId(), "0");
		// Retrofit delivers these callbacks on the main thread, so views and fields can be updated
		// directly.
		call.enqueue(new Callback<com.valrinia.restmodel.PinDetailModel>() {
			@Override
			public void onResponse(Call<com.valrinia.restmodel.PinDetailModel> call,
					Response<com.valrinia.restmodel.PinDetailModel> response) {

				Log.d("cab firm pin detail", "Status Code = " + response.code()
						+ "    " + response + "   " + call + "   "
						+ String.valueOf(response.body()));

				if (response.isSuccess()) {

					// dismiss() can throw when the activity's window is already gone, so failures
					// are swallowed. The finally block nulls the field so the next request builds
					// a fresh dialog.
					try {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					} catch (IllegalArgumentException e) {
					} catch (Exception e) {
					} finally {
						dialog = null;
					}

					com.valrinia.restmodel.PinDetailModel json = response.body();

					Log.d("cab firm pin detail",
							"response = "
									+ DateFormat.getDateTimeInstance().format(
											new Date()) + "     "
									+ new Gson().toJson(response.body()));

					Log.d("cab firm pin detail",
							"Items = " + json.getStPinDetailSea().size());
					PinsDetailList = json.getStPinDetailSea();

					// Only the first record is used. An empty list dismisses the dialog but shows
					// no error and skips subscribePin and initializeData.
					if (PinsDetailList.size() > 0) {

						PinDetailModel model = PinsDetailList.get(0);

						favorite = model.getFavourite();
						passengerSuspend = model.getPassengerSuspended();
						paymentType = model.getAcceptedPaymentMethod();
						locationTracking = model.getLocationTracking();
						startAdress = model.getStartAddress();
						endAdress = model.getEndAddress();
						bookingNotes = model.getBookingNotes();
						businessSuspend = model.getBusinessSuspended();
						disabledAcess = model.getDisabledAccess();
						femaleDriver = model.getFemaleDrivers();
						driverSuspend = model.getDriverSuspended();

						entityAdress = model.getEntityAddress();
						entityDescription = model.getEntityDescription();
						entityStatus = model.getEntityStatus();
						entityTelephone = model.getEntityTelephone();
						entityTimestart = model.getEntityTimeStart();
						entityTimeend = model.getEntityTimeEnd();
						registrationType = model.getRegistrationType();
						requireddatetime = model.getRequiredDateTime();
						vehicleType = model.getVehicleTypes();
						cabRating = model.getRating();
						cabCommentCount = model.getCommentCount();

						// The key joins the three ids with underscores. For example, businessId
						// "12", driverId "0" and personId "5" give "12_0_5".
						subscribePin(businessId + "_" + driverId + "_"
								+ personId);

						initializeData();
					}
				} else {
					try {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					} catch (IllegalArgumentException e) {

					} catch (Exception e) {

					} finally {
						dialog = null;
					}

					// A non-success HTTP status gets the same generic error dialog as a network
					// failure.
					Constants.connectionfailedDialog(CabFirmActivity.this,
							Constants.ERROR);
				}
			}

			@Override
			public void onFailure(Call<com.valrinia.restmodel.PinDetailModel> call, Throwable t) {
				t.printStackTrace();

				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (IllegalArgumentException e) {
				} catch (Exception e) {
				} finally {
					dialog = null;
				}
				Constants.connectionfailedDialog(CabFirmActivity.this,
						Constants.ERROR);
			}
		});

	}

	String chatThreadId = "0", chatId;

	double startLati = 0, startLongi = 0, endLati = 0, endLongi = 0;
	boolean sourceValid = false, destinationValid = false, sourceChecked = false, destinationChecked = false;

	/**
	 * The constructor argument is both the dialog text and the selector. It is compared
	 * case-insensitively with VALIDATE_SOURCE or VALIDATE_DESTINATION. Any other value makes no
	 * request and leaves every address flag unchanged.
	 */
	class validateAddressAsytask extends AsyncTask<String, String, String> {
		ProgressDialog dialog;
		WebServiceParse service_parse;
		boolean success = false;
		String result, startAdd, destAdd, message, response;

		public validateAddressAsytask(String Message) {
			message = Message;
		}

		protected void onPreExecute() {
			super.onPreExecute();

			// The text is read here because onPreExecute runs on the UI thread and doInBackground
			// must not touch views.
			startAdd = sourceAddress_etext.getText().toString().trim();
			destAdd = destnAddress_etext.getText().toString().trim();

			dialog = new ProgressDialog(CabFirmActivity.this);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setMessage(message);
			dialog.setCancelable(false);
			dialog.show();
		}

		protected String doInBackground(String... param) {
			service_parse = new WebServiceParse();
			try {
				if (message.equalsIgnoreCase(Constants.VALIDATE_SOURCE)) {
					response = service_parse.getValidationRes(
							Constants.GEO_CODE, startAdd, Constants.GB);
				} else if (message
						.equalsIgnoreCase(Constants.VALIDATE_DESTINATION)) {
					response = service_parse.getValidationRes(
							Constants.GEO_CODE, destAdd, Constants.GB);
				}

				if (Constants.checkString(response)) {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject instanceof JSONObject) {
						try {
							// Only the first GeoCodeList entry is used. A missing or empty array,
							// or an unparsable coordinate, throws and lands in the catch as a
							// failure.
							JSONObject jsonObj = jsonObject.optJSONArray(
									"GeoCodeList").getJSONObject(0);

							if (message
									.equalsIgnoreCase(Constants.VALIDATE_SOURCE)) {
								startLati = Double.parseDouble(jsonObj
										.getString("Latitude"));
								startLongi = Double.parseDouble(jsonObj
										.getString("Longitude"));

							} else if (message
									.equalsIgnoreCase(Constants.VALIDATE_DESTINATION)) {
								endLati = Double.parseDouble(jsonObj
										.getString("Latitude"));
								endLongi = Double.parseDouble(jsonObj
										.getString("Longitude"));

							}

							// This is reached only after both coordinates of the chosen address
							// were parsed.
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
			// The outcome travels in the success field, so the returned value is always null.
			return null;
		}

		protected void onPostExecute(String result) {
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
			// The Checked flags become true on both outcomes, so they mean "a check finished". The
			// Valid flags carry the result, and the red background marks a failed address.
			if (success) {
				if (message.equalsIgnoreCase(Constants.VALIDATE_SOURCE)) {
					sourceAddress_etext
							.setBackgroundResource(R.drawable.placeholder_etext);
					sourceValid = true;
					sourceChecked = true;
				} else if (message
						.equalsIgnoreCase(Constants.VALIDATE_DESTINATION)) {
					destnAddress_etext
							.setBackgroundResource(R.drawable.placeholder_etext);
					destinationValid = true;
					destinationChecked = true;
				}
			} else {
				if (message.equalsIgnoreCase(Constants.VALIDATE_SOURCE)) {
					sourceAddress_etext
							.setBackgroundResource(R.drawable.placeholder_etext_red);
					sourceValid = false;
					sourceChecked = true;
				} else if (message
						.equalsIgnoreCase(Constants.VALIDATE_DESTINATION)) {
					destnAddress_etext
							.setBackgroundResource(R.drawable.placeholder_etext_red);
					destinationValid = false;
					destinationChecked = true;
				}
			}
		}
	}

	/**
	 * There is no onPostExecute, so success is never shown to the user.
	 */
	class readMessages extends AsyncTask<String, String, String> {

		JSONMethods jsonMethod;
		JSONObject jsonObject;
		String result, response;
		int id = 0;
		boolean success;

		public readMessages(String messageID) {
			// A non-numeric id throws NumberFormatException here, on the caller's thread, before
			// the task runs.
			id = Integer.parseInt(messageID);
		}

		protected String doInBackground(String... param) {
			jsonMethod = new JSONMethods();

			try {
				response = jsonMethod.markAsReadMessage(id);
				if (Constants.checkString(response)) {
					jsonObject = new JSONObject(response);
					if (jsonObject instanceof JSONObject) {
						String resultString = jsonObject.optString("result");
						success = resultString.toLowerCase().equalsIgnoreCase(
								"success");
					} else {
						success = false;
					}

				} else {
					success = false;
				}
			} catch (Exception e) {
				success = false;
			}
			return null;
		}
	}

	/**
	 * This task reuses the activity-level dialog field, so it only opens a new dialog when none is
	 * already showing.
	 */
	class sendMessage extends AsyncTask<String, String, String> {
		String result;
		boolean success;
		String response, chat;

		public sendMessage(String data) {
			chat = data;
		}

		protected void onPreExecute() {
			super.onPreExecute();

			if (dialog == null || !dialog.isShowing()) {
				dialog = new ProgressDialog(CabFirmActivity.this);
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				dialog.setMessage("Sending Message...");
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		protected String doInBackground(String... param) {
			jsonMethod = new JSONMethods();
			// The shared messages list is replaced on the background thread before the send.
			messages = new ArrayList<>();
			try {
				response = String.valueOf(jsonMethod.sendCabFirmMessage(
						Constants.CAB_MODEL.businessId,
						Constants.CAB_MODEL.driverId, chat, chatThreadId));
				if (Constants.checkString(response)) {
					response = String.valueOf(response);
					if (response instanceof String) {
						success = true;
						if (Constants.MESSAGE_MODEL != null
								&& !Constants.checkString(chatThreadId)) {
							chatId = response.trim();
						}
					} else {
						success = false;
						result = Constants.ERROR;
					}
				} else {
					success = false;
					result = Constants.ERROR;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				success = false;
				result = Constants.ERROR;
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Success only means the send returned a string that passed Constants.checkString.
			// Connectivity is checked again before reloading.
			if (success) {
				if (Constants.isConnected(CabFirmActivity.this)) {
					headerLayout.setBackgroundColor(getResources().getColor(
							R.color.colorPrimary));
					// chatClick decides whether the list or the grid view of messages is reloaded.
					if (chatClick) {
						getMessages();
					} else {
						getMessagesGrid();
					}
				} else {
					headerLayout.setBackgroundColor(Color.RED);
					try {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					} catch (IllegalArgumentException e) {
					} catch (Exception e) {
					} finally {
						dialog = null;
					}
					Constants
							.connectionfailedDialog(
									CabFirmActivity.this,
									getResources().getString(
											R.string.internet_failed));
				}
				// The input is cleared after any successful send, even when the reload is skipped
				// for lack of connection.
				messageText.setText("");
			} else {
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (IllegalArgumentException e) {
				} catch (Exception e) {
				} finally {
					dialog = null;
				}
				// this.result is the task's field, which every failure path sets to
				// Constants.ERROR. The onPostExecute parameter is always null.
				Constants.connectionfailedDialog(CabFirmActivity.this, this.result);
			}
		}
	}
}
