package com.valrinia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import com.parse.ParseInstallation;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.valrinia.R;
import com.valrinia.tooltip.ToolTipView;
import com.valrinia.twilio.utility.ValriniaPhone;
import com.valrinia.util.BatchAuthorizer;
import com.valrinia.util.CallingTwilioOverlayShowingService;
import com.valrinia.util.Constants;
import com.valrinia.util.CustomEditText;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Screen for one cab firm, with pickup booking, contact (chat and calls) and feedback tabs. Call
 * state and the Pusher connection live in static fields on Constants, so they outlast this
 * activity and are shared with other screens.
 */
public class CabFirmActivity extends Activity implements View.OnClickListener {

	CustomEditText sourceAddress_etext, destnAddress_etext, messageText;
	RelativeLayout headerLayout, content, messageBar, contact_layout;
	LinearLayout cabTabsLayout;
	TableLayout feedbackTable;
	EditText now_etext;

	TextView cab_firm_pickup, cab_firm_contact, cab_firm_feedback;
	ImageView woman_imgvw, disabled_imgvw, bikeIcon, fourPassengerCarIcon,
			sixPassengerCarIcon, sevenPassengerCarIcon, eightPassengerCarIcon,
			limousineIcon;

	/**
	 * chatThreadId "0" means no thread is chosen yet; the contact tab resets it to "0" each time
	 * it opens. favorite holds "0" or "1", and other values make the star tap do nothing.
	 */
	String entityTelephone, entityDescription, favorite, chatThreadId = "0";
	boolean chatClick;
	/**
	 * A coordinate of 0.0 counts as unset. The address pickers pass a point on only when both
	 * parts are non-zero, so a point on the equator or prime meridian is treated as unset.
	 */
	double startLati = 0.0, startLongi = 0.0, endLati = 0.0, endLongi = 0.0;

	private ToolTipView cashToolTipView, cardToolTipView,
			prepaidToolTipView, accountToolTipView, bikeToolTipView,
			fourPassengerToolTipView, sixPassengerToolTipView,
			sevenPassengerToolTipView, eightPassengerToolTipView,
			limousineToolTipView;

	/**
	 * Driver preference flags are kept as "0"/"1" strings. femaleSelect and disabledSelect mirror
	 * them as ints, and both must flip together.
	 */
	String femaleDriverr = "0", disabledDriver = "0";

	/**
	 * Vehicle type flags: each vehicle icon tap sets exactly one of these to "1" and the rest to
	 * "0".
	 */
	String bikeRequired = "0", fourPassengerCar = "0", sixPassengerCar = "0",
			sevenPassengerCar = "0", eightPassengerCar = "0", limousine = "0";
	int femaleSelect = 0, disabledSelect = 0;

	/**
	 * registrationType "0" or "1", or source_class "BookingStatus", hides the pickup tab when the
	 * contact or feedback tab opens. registrationType "1" also blocks booking.
	 */
	String source_class = "", registrationType = "0";

	/**
	 * Most cases first close the share popup and hide the keyboard. Every view in this activity
	 * shares one window token, so which view's token is passed to hideSoftInputFromWindow does not
	 * matter.
	 */
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.now_etext:
			try {
				// The finally block always clears sharemenupopup, whether dismiss worked, threw,
				// or was skipped. After any of these taps the popup is never reachable again.
				if (sharemenupopup != null && sharemenupopup.isShowing()) {
					sharemenupopup.dismiss();
				}
			} catch (IllegalArgumentException ex) {
				sharemenupopup = null;
			} catch (Exception e) {
				sharemenupopup = null;
			} finally {
				sharemenupopup = null;
			}
			InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm2.hideSoftInputFromWindow(messageText.getWindowToken(), 0);
			show_date_time_picker(now_etext);
			break;

		case R.id.disabled_imgvw:
			try {
				if (sharemenupopup != null && sharemenupopup.isShowing()) {
					sharemenupopup.dismiss();
				}
			} catch (IllegalArgumentException ex) {
				sharemenupopup = null;
			} catch (Exception e) {
				sharemenupopup = null;
			} finally {
				sharemenupopup = null;
			}
			InputMethodManager disabledImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			disabledImm.hideSoftInputFromWindow(
					sourceAddress_etext.getWindowToken(), 0);
			// Tapping the icon toggles the flag. The icon switches between its active and deactive
			// image so the state shows on screen.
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
			try {
				if (sharemenupopup != null && sharemenupopup.isShowing()) {
					sharemenupopup.dismiss();
				}
			} catch (IllegalArgumentException ex) {
				sharemenupopup = null;
			} catch (Exception e) {
				sharemenupopup = null;
			} finally {
				sharemenupopup = null;
			}
			InputMethodManager femaleImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			femaleImm.hideSoftInputFromWindow(
					sourceAddress_etext.getWindowToken(), 0);
			if (femaleSelect == 0) {
				femaleSelect = 1;
				femaleDriverr = "1";
				woman_imgvw.setImageResource(R.drawable.ic_woman);
			} else {
				femaleSelect = 0;
				woman_imgvw.setImageResource(R.drawable.woman_deactive);
				femaleDriverr = "0";
			}

			break;
		case R.id.sourceAddressPick_imgvw:
			sourceAddress_etext.setBackgroundResource(R.drawable.placeholder_etext);
			try {
				if (sharemenupopup != null && sharemenupopup.isShowing()) {
					sharemenupopup.dismiss();
				}
			} catch (IllegalArgumentException ex) {
				sharemenupopup = null;
			} catch (Exception e) {
				sharemenupopup = null;
			} finally {
				sharemenupopup = null;
			}
			InputMethodManager sourceImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			sourceImm.hideSoftInputFromWindow(
					sourceAddress_etext.getWindowToken(), 0);
			// SOURCE_ACTIVITY 1 tells AddressPickActivity the result is the pickup address; 2
			// means the destination.
			Constants.SOURCE_ACTIVITY = 1;
			// Unlike the destination case, nothing is reset here. With no pickup point yet,
			// AddressPickActivity sees whatever SOURCE_LATI/LONGI and SOURCE_ADDRESS hold from
			// earlier.
			if (startLati != 0.0 && startLongi != 0.0) {
				Constants.SOURCE_LATI = startLati;
				Constants.SOURCE_LONGI = startLongi;
			}
			Intent addresspickactivity = new Intent(getApplicationContext(),
					AddressPickActivity.class);
			startActivity(addresspickactivity);
			overridePendingTransition(R.anim.left, R.anim.right);
			break;

		case R.id.destnAddress_imgvw:
			try {
				if (sharemenupopup != null && sharemenupopup.isShowing()) {
					sharemenupopup.dismiss();
				}
			} catch (IllegalArgumentException ex) {
				sharemenupopup = null;
			} catch (Exception e) {
				sharemenupopup = null;
			} finally {
				sharemenupopup = null;
			}
			InputMethodManager destImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			destImm.hideSoftInputFromWindow(
					sourceAddress_etext.getWindowToken(), 0);
			destnAddress_etext.setBackgroundResource(R.drawable.placeholder_etext);
			Constants.SOURCE_ACTIVITY = 2;
			// Without a chosen destination, the shared fields are cleared so the picker does not
			// open on the pickup point or an older search.
			if (endLati != 0.0 && endLongi != 0.0) {
				Constants.SOURCE_LATI = endLati;
				Constants.SOURCE_LONGI = endLongi;
				Constants.SOURCE_ADDRESS = destnAddress_etext.getText()
						.toString();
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

		case R.id.fav_star:
			try {
				if (sharemenupopup != null && sharemenupopup.isShowing()) {
					sharemenupopup.dismiss();
				}
			} catch (IllegalArgumentException ex) {
				sharemenupopup = null;
			} catch (Exception e) {
				sharemenupopup = null;
			} finally {
				sharemenupopup = null;
			}
			InputMethodManager imm21 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm21.hideSoftInputFromWindow(
					sourceAddress_etext.getWindowToken(), 0);
			// The first argument to AddFavoriteTask is the current state: "0" adds the favourite
			// and "1" removes it.
			if (favorite.equalsIgnoreCase("0")) {
				if (Constants.isConnected(CabFirmActivity.this)) {
					headerLayout.setBackgroundColor(getResources().getColor(
							R.color.colorPrimary));
					AddFavoriteTask addfavtask = new AddFavoriteTask("0",
							"Adding Favourite");
					addfavtask.execute();
				} else {
					// A red header is how this screen shows it is offline; the online branches set
					// it back to the primary colour.
					headerLayout.setBackgroundColor(Color.RED);
					Constants.connectionfailedDialog(CabFirmActivity.this,
							getResources().getString(R.string.internet_failed));
				}
			} else if (favorite.equalsIgnoreCase("1")) {
				if (Constants.isConnected(CabFirmActivity.this)) {
					headerLayout.setBackgroundColor(getResources().getColor(
							R.color.colorPrimary));
					AddFavoriteTask addfavtask = new AddFavoriteTask("1",
							"Removing Favourite");
					addfavtask.execute();
				} else {
					headerLayout.setBackgroundColor(Color.RED);
					Constants.connectionfailedDialog(CabFirmActivity.this,
							getResources().getString(R.string.internet_failed));
				}
			}
			break;
		case R.id.cash_icon:
			// A null tooltip field means no tooltip is shown, so each tap toggles it. The field
			// must be nulled after remove() or the next tap would call remove() again.
			if (cashToolTipView == null)
				addCashToolTipView();
			else {
				cashToolTipView.remove();
				cashToolTipView = null;
			}
			break;
		case R.id.card_icon:
			if (cardToolTipView == null)
				addCardToolTipView();
			else {
				cardToolTipView.remove();
				cardToolTipView = null;
			}
			break;
		case R.id.prepaid_icon:
			if (prepaidToolTipView == null)
				addPrepaidToolTipView();
			else {
				prepaidToolTipView.remove();
				prepaidToolTipView = null;
			}
			break;
		case R.id.account_icon:
			if (accountToolTipView == null)
				addAccountToolTipView();
			else {
				accountToolTipView.remove();
				accountToolTipView = null;
			}
			break;
		case R.id.cabTelephoneNo_txt:

			// Only one call at a time. CALL_ACTIVE is global, so a call started from any screen
			// blocks this one.
			if (Constants.CALL_ACTIVE) {
				Constants.customToast(CabFirmActivity.this,
						"Another call is in progress...").show();
			} else {
				// Cab is online on Pusher: signal it and call it in-app,
				// otherwise dial its telephone number.
				if ((Constants.PUSHER_ONLINE_LIST != null)
						&& Constants.PUSHER_ONLINE_LIST
								.contains(Constants.CAB_MODEL.businessId + "_"
										+ Constants.CAB_MODEL.driverId + "_"
										+ Constants.CAB_MODEL.personId
										+ "_0_0")) {
					// The Pusher client is created lazily and only once, because it is stored in
					// Constants. The auth URL names the caller with the same id format used for
					// calls, plus this device's Parse installation id.
					if (Constants.MAP_PUSHER == null
							&& Constants.USER_MODEL != null) {
						// Example: businessId 12, driverId 0, personId 7 gives
						// CurrentId=12_0_7_0_0. The online list entry must match this string
						// exactly.
						Constants.AUTHORIZER = new BatchAuthorizer(
								Constants.PUSHER_URL
										+ "?CurrentId="
										+ Constants.USER_MODEL.getBusinessId()
										+ "_"
										+ Constants.USER_MODEL.getDriverId()
										+ "_"
										+ Constants.USER_MODEL.getPersonId()
										+ "_0_0" + "&objectid="
										+ ParseInstallation
												.getCurrentInstallation()
												.getObjectId(), null);

						// setEncrypted(true) makes the Pusher client connect over TLS.
						Constants.OPTIONS = new PusherOptions()
								.setEncrypted(true).setAuthorizer(
										Constants.AUTHORIZER);
						Constants.MAP_PUSHER = new Pusher(
								"YOUR_PUSHER_APP_KEY",
								Constants.OPTIONS);

					}

					// The call goes ahead while the connection is still CONNECTING, not only once
					// it is CONNECTED. Any other state drops to the reconnect branch below, and no
					// call is placed on this tap.
					if ((Constants.MAP_PUSHER != null)
							&& (Constants.MAP_PUSHER.getConnection() != null)
							&& (Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTED || Constants.MAP_PUSHER
									.getConnection().getState() == ConnectionState.CONNECTING)) {
						try {

							// The toast comes before the trigger, so the user gets feedback even
							// if triggering or connecting throws.
							Constants.customToast(CabFirmActivity.this,
									"Please hold calling " + entityDescription + " now")
									.show();

							// Pusher event payload: "from" and "to" are client ids in
							// business_driver_person_0_0 form, and "caller" is the display name
							// the cab side shows.
							JSONObject json = new JSONObject();
							json.put(
									"from",
									Constants.USER_MODEL.getBusinessId() + "_"
											+ Constants.USER_MODEL
													.getDriverId() + "_"
											+ Constants.USER_MODEL
													.getPersonId() + "_0_0");
							json.put("to", Constants.CAB_MODEL.businessId
									+ "_" + Constants.CAB_MODEL.driverId + "_"
									+ Constants.CAB_MODEL.personId + "_0_0");
							json.put("caller", Constants.USER_MODEL
									.getFullName());

							System.out.println("twilio   "
									+ Constants.PUSHER_TWILIO_CALL + "   "
									+ json.toString());
							// The cab is signalled over Pusher before the voice connection, so it
							// can react to the incoming call.
							Constants.CALLING_CHANNEL.trigger(
									Constants.PUSHER_TWILIO_CALL,
									json.toString());

							System.out.println("token for call    "
									+ Constants.CAPABILITY_TOKEN + "   "
									+ Constants.CAPABILITY_TOKEN.length());

							// A call needs a capability token. Without one, the phone is rebuilt
							// below and the user must tap again.
							if (Constants
									.checkString(Constants.CAPABILITY_TOKEN)) {

								try {
									// For an online cab, the in-app client id is dialled, not its
									// telephone number.
									boolean status = Constants.phone
											.connect(Constants.CAB_MODEL.businessId
													+ "_"
													+ Constants.CAB_MODEL.driverId
													+ "_"
													+ Constants.CAB_MODEL.personId
													+ "_0_0");
									// Caller and receiver details are stored for the call overlay.
									// They are set even when connect returns false.
									Constants.RECEIVER_NAME = entityDescription;
									Constants.RECEIVER_ID = Constants.CAB_MODEL.businessId
											+ "_"
											+ Constants.CAB_MODEL.driverId
											+ "_"
											+ Constants.CAB_MODEL.personId
											+ "_0_0";

									Constants.CALLER_NAME = Constants.USER_MODEL
											.getFullName();
									Constants.CALLER_ID = Constants.USER_MODEL
											.getBusinessId()
											+ "_"
											+ Constants.USER_MODEL
													.getDriverId()
											+ "_"
											+ Constants.USER_MODEL
													.getPersonId()
											+ "_0_0";
									System.out
											.println(" number is     "
													+ Constants.CAB_MODEL.businessId
													+ "_"
													+ Constants.CAB_MODEL.driverId
													+ "_"
													+ Constants.CAB_MODEL.personId
													+ "_0_0 " + status);
									if (status) {
										Constants.DISPLAY = Constants
												.getDeviceDimension(CabFirmActivity.this);
										Intent intent = new Intent(
												CabFirmActivity.this,
												CallingTwilioOverlayShowingService.class);

										// stopService returns true only if the overlay service was
										// running. So a tap while the overlay shows closes it, and
										// the service starts only when it was not already running.
										boolean stop = CabFirmActivity.this
												.stopService(intent);
										if (!stop)
											CabFirmActivity.this
													.startService(intent);

									} else
										Constants
												.customToast(
														CabFirmActivity.this,
														"Call not connected to phone")
												.show();

								} catch (Exception e) {
									// Any exception from connecting or from the overlay becomes a
									// retry toast. The Pusher event has already been sent by then.
									Constants
											.customToast(
													CabFirmActivity.this,
													"Problem occured while calling, please try again...")
											.show();
								}
							} else {
								// The old phone is disconnected and finalized before it is
								// replaced. The new one is bound to the user's own client id. No
								// call is made on this tap.
								Constants.phone.disconnect();
								Constants.phone.finalize();
								System.out
										.println("cab firm screennnnnnnnnnnnnnnnnnnnnnnnnn");
								Constants.phone = new ValriniaPhone(
										getApplicationContext(),
										Constants.USER_MODEL.getBusinessId()
												+ "_"
												+ Constants.USER_MODEL
														.getDriverId()
												+ "_"
												+ Constants.USER_MODEL
														.getPersonId() + "_0_0");
							}

						} catch (Exception e) {
							// Errors in the Pusher or JSON steps are only printed. The user has
							// already seen the "Please hold" toast.
							e.printStackTrace();
						}

					} else {

						// Before reconnecting, MAP_FRIEND_CALL is cleared and cached auth
						// signatures are dropped, so channel auth is redone for the new socket.
						Constants.MAP_FRIEND_CALL = false;

						Constants.pusherAuthSignatures = new HashMap<>();

						Constants.customToast(CabFirmActivity.this,
								"Please wait, Pusher is in connecting state...")
								.show();

						// connect() only starts the connection. The call is not retried when it
						// comes up; the user has to tap again.
						Constants.MAP_PUSHER
								.connect(
										new ConnectionEventListener() {
											@Override
											public void onConnectionStateChange(
													ConnectionStateChange change) {
												System.out
														.println("map State changed to "
																+ change.getCurrentState()
																+ " from "
																+ change.getPreviousState()
																+ "      "
																+ DateFormat
																		.getDateTimeInstance()
																		.format(new Date()));
												// The socket id is saved on CONNECTED because it is
												// needed to authorise private channels.
												if (change.getCurrentState() == ConnectionState.CONNECTED) {
													Constants.authSocketId = Constants.MAP_PUSHER
															.getConnection()
															.getSocketId();

												}
											}

											@Override
											public void onError(
													String message,
													String code, Exception e) {
												System.out
														.println("mychannel There was a problem connecting!"
																+ message
																+ code);
												Log.e("exception :-", message
														+ code + e);
											}
										}, ConnectionState.ALL);
					}

				} else {
					// Offline cab: dial its telephone number directly. There is no Pusher signal
					// in this path.
					if (Constants.checkString(Constants.CAPABILITY_TOKEN)) {
						try {

							boolean status = Constants.phone
									.connect(entityTelephone);
							Constants.RECEIVER_NAME = entityDescription;
							Constants.RECEIVER_ID = Constants.CAB_MODEL.businessId
									+ "_"
									+ Constants.CAB_MODEL.driverId
									+ "_"
									+ Constants.CAB_MODEL.personId
									+ "_0_0";

							Constants.CALLER_NAME = Constants.USER_MODEL
									.getFullName();
							Constants.CALLER_ID = Constants.USER_MODEL
									.getBusinessId()
									+ "_"
									+ Constants.USER_MODEL.getDriverId()
									+ "_"
									+ Constants.USER_MODEL.getPersonId()
									+ "_0_0";
							System.out.println(" number is    "
									+ entityTelephone + status);
							if (status) {

								Constants.DISPLAY = Constants
										.getDeviceDimension(CabFirmActivity.this);
								Intent intent = new Intent(
										CabFirmActivity.this,
										CallingTwilioOverlayShowingService.class);

								boolean stop = CabFirmActivity.this
										.stopService(intent);

								if (!stop)
									CabFirmActivity.this.startService(intent);

							} else {

								Constants.customToast(CabFirmActivity.this,
										"Call not connected to phone").show();

								// Only this direct-dial path refreshes the device phone after a
								// failed connect. The Pusher path just shows the toast.
								Constants.phone
										.refreshDevicePhone(CabFirmActivity.this);

							}
						} catch (Exception e) {
							Constants.customToast(CabFirmActivity.this,
									"Problem occured while calling, please try again...")
									.show();
						}
					} else {
						Constants.phone.disconnect();
						Constants.phone.finalize();
						System.out.println("  cab firm screennnnnnn");
						Constants.phone = new ValriniaPhone(
								getApplicationContext(),
								Constants.USER_MODEL.getBusinessId() + "_"
										+ Constants.USER_MODEL.getDriverId()
										+ "_"
										+ Constants.USER_MODEL.getPersonId()
										+ "_0_0");
					}

				}

			}

			break;
		case R.id.cab_firm_pickup:
			try {
				if (sharemenupopup != null && sharemenupopup.isShowing()) {
					sharemenupopup.dismiss();
				}
			} catch (IllegalArgumentException ex) {
				sharemenupopup = null;
			} catch (Exception e) {
				sharemenupopup = null;
			} finally {
				sharemenupopup = null;
			}
			// UPDATE is cleared on every tab switch.
			Constants.UPDATE = false;
			InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(
					sourceAddress_etext.getWindowToken(), 0);

			cab_firm_pickup.setBackgroundResource(R.drawable.tabs_activebg);
			cab_firm_contact
					.setBackgroundResource(R.drawable.tabs_middledeactivebg1);
			cab_firm_feedback.setBackgroundResource(R.drawable.tabs_deactivebg);
			content.setVisibility(View.VISIBLE);
			contact_layout.setVisibility(View.GONE);
			messageBar.setVisibility(View.GONE);
			feedbackTable.setVisibility(View.GONE);
			break;

		case R.id.cab_firm_contact:
			try {
				if (sharemenupopup != null && sharemenupopup.isShowing()) {
					sharemenupopup.dismiss();
				}
			} catch (IllegalArgumentException ex) {
				sharemenupopup = null;
			} catch (Exception e) {
				sharemenupopup = null;
			} finally {
				sharemenupopup = null;
			}
			InputMethodManager imm11 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm11.hideSoftInputFromWindow(
					sourceAddress_etext.getWindowToken(), 0);

			if (Constants.isConnected(CabFirmActivity.this)) {
				headerLayout.setBackgroundColor(getResources().getColor(
						R.color.colorPrimary));
				Constants.UPDATE = false;

				// Two tabs share the bar when pickup is hidden, and three otherwise. The weight
				// sum must match the visible tab count or the tabs will not fill the bar.
				if (registrationType.equalsIgnoreCase("0")
						|| registrationType.equalsIgnoreCase("1")
						|| source_class.equalsIgnoreCase("BookingStatus")) {
					cabTabsLayout.setWeightSum(2f);
					cab_firm_pickup.setVisibility(View.GONE);

				} else {
					cabTabsLayout.setWeightSum(3f);
					cab_firm_pickup
							.setBackgroundResource(R.drawable.tabs_deactivebg);
				}

				cab_firm_contact
						.setBackgroundResource(R.drawable.tabs_activebg);
				cab_firm_feedback
						.setBackgroundResource(R.drawable.tabs_deactivebg);
				contact_layout.setVisibility(View.VISIBLE);
				messageBar.setVisibility(View.VISIBLE);
				feedbackTable.setVisibility(View.GONE);
				content.setVisibility(View.GONE);
				// The chat state is reset before loading, so the message grid opens with no thread
				// selected.
				chatClick = false;
				chatThreadId = "0";
				getMessagesGrid();
			} else {
				headerLayout.setBackgroundColor(Color.RED);
				Constants.connectionfailedDialog(CabFirmActivity.this,
						getResources().getString(R.string.internet_failed));
			}

			break;

		case R.id.cab_firm_feedback:
			try {
				if (sharemenupopup != null && sharemenupopup.isShowing()) {
					sharemenupopup.dismiss();
				}
			} catch (IllegalArgumentException ex) {
				sharemenupopup = null;
			} catch (Exception e) {
				sharemenupopup = null;
			} finally {
				sharemenupopup = null;
			}
			InputMethodManager imm111 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm111.hideSoftInputFromWindow(
					sourceAddress_etext.getWindowToken(), 0);

			if (Constants.isConnected(CabFirmActivity.this)) {
				headerLayout.setBackgroundColor(getResources().getColor(
						R.color.colorPrimary));
				Constants.UPDATE = false;
				if (registrationType.equalsIgnoreCase("0")
						|| registrationType.equalsIgnoreCase("1")
						|| source_class.equalsIgnoreCase("BookingStatus")) {
					cabTabsLayout.setWeightSum(2f);
					cab_firm_pickup.setVisibility(View.GONE);
				} else {
					cabTabsLayout.setWeightSum(3f);
					cab_firm_pickup
							.setBackgroundResource(R.drawable.tabs_deactivebg);

				}

				cab_firm_contact
						.setBackgroundResource(R.drawable.tabs_middledeactivebg2);
				cab_firm_feedback
						.setBackgroundResource(R.drawable.tabs_activebg);

				feedbackTable.setVisibility(View.VISIBLE);
				contact_layout.setVisibility(View.GONE);
				messageBar.setVisibility(View.GONE);
				content.setVisibility(View.GONE);

				// Feedback is reloaded each time the tab is opened.
				FeedbackTask();

			} else {
				headerLayout.setBackgroundColor(Color.RED);
				Constants.connectionfailedDialog(CabFirmActivity.this,
						getResources().getString(R.string.internet_failed));
			}

			break;

		case R.id.cab_book_now:

			try {
				if (sharemenupopup != null && sharemenupopup.isShowing()) {
					sharemenupopup.dismiss();
				}
			} catch (IllegalArgumentException ex) {
				sharemenupopup = null;
			} catch (Exception e) {
				sharemenupopup = null;
			} finally {
				sharemenupopup = null;
			}
			InputMethodManager imm3 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm3.hideSoftInputFromWindow(
					sourceAddress_etext.getWindowToken(), 0);

			// Bronze registration ("1") may not book; every other type goes on to check_cred().
			if (registrationType.equalsIgnoreCase("1")) {
				Constants.customToast(CabFirmActivity.this,
						"You can not book a bronze cab").show();
			} else {
				check_cred();

			}
			break;

		case R.id.bike_icon:
			// Vehicle type is single choice. Tapping the already selected icon keeps it selected
			// and only toggles its tooltip.
			bikeRequired = "1";
			fourPassengerCar = "0";
			sixPassengerCar = "0";
			sevenPassengerCar = "0";
			eightPassengerCar = "0";
			limousine = "0";
			bikeIcon.setImageResource(R.drawable.bike_active);
			fourPassengerCarIcon
					.setImageResource(R.drawable.four_passenger_car_deactive);
			sixPassengerCarIcon
					.setImageResource(R.drawable.six_passenger_car_deactive);
			sevenPassengerCarIcon
					.setImageResource(R.drawable.seven_passenger_car_deactive);
			eightPassengerCarIcon
					.setImageResource(R.drawable.eight_passenger_car_deactive);
			limousineIcon.setImageResource(R.drawable.limousine_deactive);
			if (bikeToolTipView == null)
				addBikeToolTipView();
			else {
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
			limousine = "0";

			bikeIcon.setImageResource(R.drawable.bike_deactive);
			fourPassengerCarIcon
					.setImageResource(R.drawable.four_passenger_car_active);
			sixPassengerCarIcon
					.setImageResource(R.drawable.six_passenger_car_deactive);
			sevenPassengerCarIcon
					.setImageResource(R.drawable.seven_passenger_car_deactive);
			eightPassengerCarIcon
					.setImageResource(R.drawable.eight_passenger_car_deactive);
			limousineIcon.setImageResource(R.drawable.limousine_deactive);
			if (fourPassengerToolTipView == null)
				addFourPassengerToolTipView();
			else {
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
			limousine = "0";

			bikeIcon.setImageResource(R.drawable.bike_deactive);
			fourPassengerCarIcon
					.setImageResource(R.drawable.four_passenger_car_deactive);
			sixPassengerCarIcon
					.setImageResource(R.drawable.six_passenger_car_active);
			sevenPassengerCarIcon
					.setImageResource(R.drawable.seven_passenger_car_deactive);
			eightPassengerCarIcon
					.setImageResource(R.drawable.eight_passenger_car_deactive);
			limousineIcon.setImageResource(R.drawable.limousine_deactive);

			if (sixPassengerToolTipView == null)
				addSixPassengerToolTipView();
			else {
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
			limousine = "0";

			bikeIcon.setImageResource(R.drawable.bike_deactive);
			fourPassengerCarIcon
					.setImageResource(R.drawable.four_passenger_car_deactive);
			sixPassengerCarIcon
					.setImageResource(R.drawable.six_passenger_car_deactive);
			sevenPassengerCarIcon
					.setImageResource(R.drawable.seven_passenger_car_active);
			eightPassengerCarIcon
					.setImageResource(R.drawable.eight_passenger_car_deactive);
			limousineIcon.setImageResource(R.drawable.limousine_deactive);
			if (sevenPassengerToolTipView == null)
				addSevenPassengerToolTipView();
			else {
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
			limousine = "0";

			bikeIcon.setImageResource(R.drawable.bike_deactive);
			fourPassengerCarIcon
					.setImageResource(R.drawable.four_passenger_car_deactive);
			sixPassengerCarIcon
					.setImageResource(R.drawable.six_passenger_car_deactive);
			sevenPassengerCarIcon
					.setImageResource(R.drawable.seven_passenger_car_deactive);
			eightPassengerCarIcon
					.setImageResource(R.drawable.eight_passenger_car_active);
			limousineIcon.setImageResource(R.drawable.limousine_deactive);

			if (eightPassengerToolTipView == null)
				addEightPassengerToolTipView();
			else {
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
			limousine = "1";

			bikeIcon.setImageResource(R.drawable.bike_deactive);
			fourPassengerCarIcon
					.setImageResource(R.drawable.four_passenger_car_deactive);
			sixPassengerCarIcon
					.setImageResource(R.drawable.six_passenger_car_deactive);
			sevenPassengerCarIcon
					.setImageResource(R.drawable.seven_passenger_car_deactive);
			eightPassengerCarIcon
					.setImageResource(R.drawable.eight_passenger_car_deactive);
			limousineIcon.setImageResource(R.drawable.limousine_active);

			if (limousineToolTipView == null)
				addLimousineToolTipView();
			else {
				limousineToolTipView.remove();
				limousineToolTipView = null;
			}
			break;

		// Same call flow as tapping the telephone number, including the Pusher-or-phone choice and
		// the token rebuild. A change to one copy must be made in the other too.
		case R.id.message_option:
			try {
				if (sharemenupopup != null && sharemenupopup.isShowing()) {
					sharemenupopup.dismiss();
				}
			} catch (IllegalArgumentException ex) {
				sharemenupopup = null;
			} catch (Exception e) {
				sharemenupopup = null;
			} finally {
				sharemenupopup = null;
			}

			// Unlike the telephone-number tap, the keyboard is not hidden here.
			if (Constants.CALL_ACTIVE) {
				Constants.customToast(CabFirmActivity.this,
						"Another call is in progress...").show();
			} else {
				// Cab is online on Pusher: signal it and call it in-app,
				// otherwise dial its telephone number.
				if ((Constants.PUSHER_ONLINE_LIST != null)
						&& Constants.PUSHER_ONLINE_LIST
								.contains(Constants.CAB_MODEL.businessId + "_"
										+ Constants.CAB_MODEL.driverId + "_"
										+ Constants.CAB_MODEL.personId
										+ "_0_0")) {
					if (Constants.MAP_PUSHER == null
							&& Constants.USER_MODEL != null) {
						Constants.AUTHORIZER = new BatchAuthorizer(
								Constants.PUSHER_URL
										+ "?CurrentId="
										+ Constants.USER_MODEL.getBusinessId()
										+ "_"
										+ Constants.USER_MODEL.getDriverId()
										+ "_"
										+ Constants.USER_MODEL.getPersonId()
										+ "_0_0" + "&objectid="
										+ ParseInstallation
												.getCurrentInstallation()
												.getObjectId(), null);

						Constants.OPTIONS = new PusherOptions()
								.setEncrypted(true).setAuthorizer(
										Constants.AUTHORIZER);
						Constants.MAP_PUSHER = new Pusher(
								"YOUR_PUSHER_APP_KEY",
								Constants.OPTIONS);

					}

					if ((Constants.MAP_PUSHER != null)
							&& (Constants.MAP_PUSHER.getConnection() != null)
							&& (Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTED || Constants.MAP_PUSHER
									.getConnection().getState() == ConnectionState.CONNECTING)) {
						try {

							Constants.customToast(CabFirmActivity.this,
									"Please hold calling " + entityDescription + " now")
									.show();

							JSONObject json = new JSONObject();
							json.put(
									"from",
									Constants.USER_MODEL.getBusinessId() + "_"
											+ Constants.USER_MODEL
													.getDriverId() + "_"
											+ Constants.USER_MODEL
													.getPersonId() + "_0_0");
							json.put("to", Constants.CAB_MODEL.businessId
									+ "_" + Constants.CAB_MODEL.driverId + "_"
									+ Constants.CAB_MODEL.personId + "_0_0");
							json.put("caller", Constants.USER_MODEL
									.getFullName());

							System.out.println("twilio   "
									+ Constants.PUSHER_TWILIO_CALL + "   "
									+ json.toString());
							Constants.CALLING_CHANNEL.trigger(
									Constants.PUSHER_TWILIO_CALL,
									json.toString());

							System.out.println("token for call    "
									+ Constants.CAPABILITY_TOKEN + "   "
									+ Constants.CAPABILITY_TOKEN.length());

							if (Constants
									.checkString(Constants.CAPABILITY_TOKEN)) {

								try {
									boolean status = Constants.phone
											.connect(Constants.CAB_MODEL.businessId
													+ "_"
													+ Constants.CAB_MODEL.driverId
													+ "_"
													+ Constants.CAB_MODEL.personId
													+ "_0_0");
									Constants.RECEIVER_NAME = entityDescription;
									Constants.RECEIVER_ID = Constants.CAB_MODEL.businessId
											+ "_"
											+ Constants.CAB_MODEL.driverId
											+ "_"
											+ Constants.CAB_MODEL.personId
											+ "_0_0";

									Constants.CALLER_NAME = Constants.USER_MODEL
											.getFullName();
									Constants.CALLER_ID = Constants.USER_MODEL
											.getBusinessId()
											+ "_"
											+ Constants.USER_MODEL
													.getDriverId()
											+ "_"
											+ Constants.USER_MODEL
													.getPersonId()
											+ "_0_0";
									System.out
											.println(" number is     "
													+ Constants.CAB_MODEL.businessId
													+ "_"
													+ Constants.CAB_MODEL.driverId
													+ "_"
													+ Constants.CAB_MODEL.personId
													+ "_0_0 " + status);
									if (status) {
										Constants.DISPLAY = Constants
												.getDeviceDimension(CabFirmActivity.this);
										Intent intent = new Intent(
												CabFirmActivity.this,
												CallingTwilioOverlayShowingService.class);

										boolean stop = CabFirmActivity.this
												.stopService(intent);
										if (!stop)
											CabFirmActivity.this
													.startService(intent);
									} else
										Constants
												.customToast(
														CabFirmActivity.this,
														"Call not connected to phone")
												.show();

								} catch (Exception e) {
									Constants
											.customToast(
													CabFirmActivity.this,
													"Problem occured while calling, please try again...")
											.show();
								}
							} else {
								Constants.phone.disconnect();
								Constants.phone.finalize();
								System.out
										.println("cab firm screennnnnnnnnnnnnnnnnnnnnnnnnn");
								Constants.phone = new ValriniaPhone(
										getApplicationContext(),
										Constants.USER_MODEL.getBusinessId()
												+ "_"
												+ Constants.USER_MODEL
														.getDriverId()
												+ "_"
												+ Constants.USER_MODEL
														.getPersonId() + "_0_0");
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {

						Constants.MAP_FRIEND_CALL = false;

						Constants.pusherAuthSignatures = new HashMap<>();

						Constants.customToast(CabFirmActivity.this,
								"Please wait, Pusher is in connecting state...")
								.show();

						Constants.MAP_PUSHER
								.connect(
										new ConnectionEventListener() {
											@Override
											public void onConnectionStateChange(
													ConnectionStateChange change) {
												System.out
														.println("map State changed to "
																+ change.getCurrentState()
																+ " from "
																+ change.getPreviousState()
																+ "      "
																+ DateFormat
																		.getDateTimeInstance()
																		.format(new Date()));
												if (change.getCurrentState() == ConnectionState.CONNECTED) {
													Constants.authSocketId = Constants.MAP_PUSHER
															.getConnection()
															.getSocketId();

												}
											}

											@Override
											public void onError(
													String message,
													String code, Exception e) {
												System.out
														.println("mychannel There was a problem connecting!"
																+ message
																+ code);
												Log.e("exception :-", message
														+ code + e);
											}
										}, ConnectionState.ALL);
					}

				} else {
					if (Constants.checkString(Constants.CAPABILITY_TOKEN)) {
						try {

							boolean status = Constants.phone
									.connect(entityTelephone);
							Constants.RECEIVER_NAME = entityDescription;
							Constants.RECEIVER_ID = Constants.CAB_MODEL.businessId
									+ "_"
									+ Constants.CAB_MODEL.driverId
									+ "_"
									+ Constants.CAB_MODEL.personId
									+ "_0_0";

							Constants.CALLER_NAME = Constants.USER_MODEL
									.getFullName();
							Constants.CALLER_ID = Constants.USER_MODEL
									.getBusinessId()
									+ "_"
									+ Constants.USER_MODEL.getDriverId()
									+ "_"
									+ Constants.USER_MODEL.getPersonId()
									+ "_0_0";
							System.out.println(" number is    "
									+ entityTelephone + status);
							if (status) {

								Constants.DISPLAY = Constants
										.getDeviceDimension(CabFirmActivity.this);
								Intent intent = new Intent(
										CabFirmActivity.this,
										CallingTwilioOverlayShowingService.class);

								boolean stop = CabFirmActivity.this
										.stopService(intent);

								if (!stop)
									CabFirmActivity.this.startService(intent);

							} else {

								Constants.customToast(CabFirmActivity.this,
										"Call not connected to phone").show();

								Constants.phone
										.refreshDevicePhone(CabFirmActivity.this);

							}
						} catch (Exception e) {
							Constants.customToast(CabFirmActivity.this,
									"Problem occured while calling, please try again...")
									.show();
						}
					} else {
						Constants.phone.disconnect();
						Constants.phone.finalize();
						System.out.println("  cab firm screennnnnnn");
						Constants.phone = new ValriniaPhone(
								getApplicationContext(),
								Constants.USER_MODEL.getBusinessId() + "_"
										+ Constants.USER_MODEL.getDriverId()
										+ "_"
										+ Constants.USER_MODEL.getPersonId()
										+ "_0_0");
					}

				}

			}
			break;
		case R.id.back_new:
			try {
				if (sharemenupopup != null && sharemenupopup.isShowing()) {
					sharemenupopup.dismiss();
				}
			} catch (IllegalArgumentException ex) {
				sharemenupopup = null;
			} catch (Exception e) {
				sharemenupopup = null;
			} finally {
				sharemenupopup = null;
			}
			InputMethodManager imm4 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm4.hideSoftInputFromWindow(
					sourceAddress_etext.getWindowToken(), 0);
			onBackPressed();
			break;
		case R.id.message_send:
			try {
				if (sharemenupopup != null && sharemenupopup.isShowing()) {
					sharemenupopup.dismiss();
				}
			} catch (IllegalArgumentException ex) {
				sharemenupopup = null;
			} catch (Exception e) {
				sharemenupopup = null;
			} finally {
				sharemenupopup = null;
			}
			InputMethodManager imm31 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm31.hideSoftInputFromWindow(messageText.getWindowToken(), 0);
			// The message is trimmed first, so text made only of spaces is checked as if empty.
			String message = messageText.getText().toString().trim();
			if (Constants.checkString(message)) {
				if (Constants.isConnected(CabFirmActivity.this)) {
					headerLayout.setBackgroundColor(getResources().getColor(
							R.color.colorPrimary));
					// Sending goes through StartAsyncTaskInParallelSendMessage, not plain
					// execute().
					StartAsyncTaskInParallelSendMessage(new sendMessage(
							message));
				} else {
					headerLayout.setBackgroundColor(Color.RED);
					Constants.connectionfailedDialog(CabFirmActivity.this,
							getResources().getString(R.string.internet_failed));
				}
			} else {
				Constants.customToast(CabFirmActivity.this, "Please enter the message").show();
			}
			break;
		}
	}

	/**
	 * This is the share popup closed by most taps. Each case nulls it after dismissing, so once
	 * cleared only code that creates it again can show it.
	 */
	PopupWindow sharemenupopup;
}
