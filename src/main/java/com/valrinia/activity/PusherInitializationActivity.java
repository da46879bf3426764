/*
 * Rebuilds the user from saved login preferences when none is in memory, sets up an authorised
 * Pusher client, and waits behind a progress dialog for it to connect before opening
 * MapScreenActivity. A one-second Timer posts each tick to the main thread through secondHandler.
 * On the third tick it creates the shared phone and starts the Pusher connection, and on the
 * thirtieth it gives up with an error toast. The first CONNECTED state runs screenMove, which
 * stops the timer, resets shared map and booking state in Constants, restarts the location timers
 * and opens the map. A saved "back" flag instead makes the activity finish at once.
 */
package com.valrinia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Window;

import com.parse.ParseInstallation;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.valrinia.R;
import com.valrinia.model.UserModel;
import com.valrinia.twilio.utility.ValriniaPhone;
import com.valrinia.util.BatchAuthorizer;
import com.valrinia.util.Constants;
import com.valrinia.util.GlobalApplication;

import java.text.DateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class PusherInitializationActivity extends Activity {
	SharedPreferences LoginDetailPref;
	SharedPreferences.Editor loginDetailPref_editor;
	Handler secondHandler;
	Timer secondTimer;
	ProgressDialog dialog;
	/**
	 * Timer ticks counted so far. It is read and written only inside runnables posted through
	 * secondHandler.
	 */
	int count = 0;
	private BroadcastReceiver mInternetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// When a local "internet" broadcast reports status true, the countdown stops and this
			// screen restarts with its own intent, so setup runs again from the beginning.
			if (intent.getBooleanExtra("status", false)) {
				secondTimer.cancel();
				secondTimer.purge();
				Intent intt = getIntent();
				PusherInitializationActivity.this.finish();
				startActivity(intt);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		LoginDetailPref = getSharedPreferences("MyLoginPrefsFile",
				Context.MODE_PRIVATE);
		loginDetailPref_editor = LoginDetailPref.edit();
		// The back flag is consumed here: it is reset to false and the activity finishes without
		// setting anything up.
		if (LoginDetailPref.getBoolean("back", false)) {
			System.out.println("pusher finishesssssssssssssssssss");
			loginDetailPref_editor.putBoolean("back", false);
			loginDetailPref_editor.apply();
			finish();
		} else {
			// Clears the home flag that DecoderActivity sets on a home press, so its next resume
			// does not redirect here again.
			loginDetailPref_editor.putBoolean("home", false);
			loginDetailPref_editor.apply();
			// In that case ids default to "0" and every other field defaults to an empty string.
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
			// CurrentId is business_driver_person_0_0, the same identity later given to
			// ValriniaPhone, followed by the Parse installation object id.
			Constants.AUTHORIZER = new BatchAuthorizer(Constants.PUSHER_URL
					+ "?CurrentId=" + Constants.USER_MODEL.getBusinessId()
					+ "_" + Constants.USER_MODEL.getDriverId() + "_"
					+ Constants.USER_MODEL.getPersonId() + "_" + "0" + "_"
					+ "0" + "&objectid="
					+ ParseInstallation.getCurrentInstallation().getObjectId(),
					null);
			// The connection is encrypted, goes to the configured host and WSS port, and uses the
			// batch authorizer above for channel authorisation.
			Constants.OPTIONS = new PusherOptions().setEncrypted(true).setHost(Constants.PUSHER_HOST).setWssPort(Constants.PUSHER_PORT)
					.setAuthorizer(Constants.AUTHORIZER);
			// A client left by an earlier start is closed before it is replaced.
			if (Constants.MAP_PUSHER != null)
				Constants.MAP_PUSHER.disconnect();
			Constants.MAP_PUSHER = new Pusher(
					"YOUR_PUSHER_APP_KEY", Constants.OPTIONS);
			dialog = new ProgressDialog(PusherInitializationActivity.this);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setMessage("Locating nearby firms...");
			dialog.setCancelable(false);
			dialog.show();
			// The Handler is created on the main thread, so posted runnables run there even though
			// the Timer fires on its own thread.
			secondHandler = new Handler();
			secondTimer = new Timer();
			TimerTask doAsynchronousTask = new TimerTask() {
				@Override
				public void run() {
					secondHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								count++;
								// Ticks start immediately and come once a second, so count reaches
								// 30 about 29 seconds in. The wait then ends with Constants.ERROR
								// and the activity finishes.
								if (count >= 30) {
									secondTimer.cancel();
									secondTimer.purge();
									Constants.customToast(
											PusherInitializationActivity.this,
											Constants.ERROR).show();
									finish();
								} else {
									// The connection starts on the third tick, about two seconds
									// in. Later ticks up to 29 only wait for the connected state.
									if (count == 3) {
										Constants.phone = new ValriniaPhone(
												getApplicationContext(),
												Constants.USER_MODEL
														.getBusinessId()
														+ "_"
														+ Constants.USER_MODEL
																.getDriverId()
														+ "_"
														+ Constants.USER_MODEL
																.getPersonId()
														+ "_"
														+ "0" + "_" + "0");
										Constants.MAP_PUSHER
												.connect(
														new ConnectionEventListener() {
															@Override
															public void onConnectionStateChange(
																	ConnectionStateChange change) {
																System.out
																		.println("Pusher screen map State changed to "
																				+ change
																						.getCurrentState()
																				+ " from "
																				+ change
																						.getPreviousState()
																				+ "      "
																				+ DateFormat
																						.getDateTimeInstance()
																						.format(new Date()));
																// Only the first connection of a screen still waiting
																// opens the map; later reconnects leave it alone.
																if (change
																		.getCurrentState() == ConnectionState.CONNECTED && !isFinishing()) {
																	Constants.MAP_PUSHER.getConnection().unbind(ConnectionState.ALL, this);
																	Constants.authSocketId = Constants.MAP_PUSHER
																			.getConnection()
																			.getSocketId();
																	screenMove();
																}
															}

															@Override
															public void onError(
																	String message,
																	String code,
																	Exception e) {
																// Errors are only logged. The timer keeps counting,
																// so the 30-tick limit still ends the wait.
																System.out
																		.println("mychannel There was a problem connecting!"
																				+ message
																				+ code);
																Log.e("exception :-",
																		message
																				+ code
																				+ e);
															}
														},
														ConnectionState.ALL);
									}
									System.out.println("count   " + count);
								}
							} catch (Exception e) {
								// An exception in a tick is printed and swallowed, and the timer
								// keeps running.
								e.printStackTrace();
							}
						}
					});
				}
			};
			secondTimer.schedule(doAsynchronousTask, 0, 1000);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Same check as in onCreate, for when the flag is set while this activity already exists.
		// The receiver is still registered after this and is removed in onPause.
		if (LoginDetailPref.getBoolean("back", false)) {
			System.out.println("pusher finishesssssssssssssssssss");
			loginDetailPref_editor.putBoolean("back", false);
			loginDetailPref_editor.apply();
			finish();
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mInternetReceiver, new IntentFilter("internet"));
	}

	@Override
	protected void onPause() {

		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mInternetReceiver);
	}

	/**
	 * Stops the countdown, saves the map as the current menu with tracking on, and resets map,
	 * booking, call and camera values in Constants, with zoom set to 15. It then restarts the
	 * location timers and opens MapScreenActivity. This activity is not finished here.
	 */
	private void screenMove() {
		secondTimer.cancel();
		secondTimer.purge();
		loginDetailPref_editor.putBoolean("ready", false);
		loginDetailPref_editor.putBoolean("tracking", true);
		loginDetailPref_editor.putInt("menu", Constants.MAP);
		loginDetailPref_editor.apply();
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
		Constants.CAMERA_ZOOM_LEVEL = 15;
		Constants.CALL_ACTIVE = false;
		Constants.MAP_FRIEND_CALL = false;
		MapScreenActivity.userMarker = null;
		System.out
				.println("valuesssssssssss22222222222222222222s  "
						+ Constants.USER_MODEL.getLocationCheckInterval()
						+ "   "
						+ Constants.USER_MODEL.getLocationBroadcastInterval());
		// Existing GlobalApplication timers are cancelled before callAsynchronousTask and
		// callAsynchronousTaskToMoveMarker are called with the user's broadcast and check
		// intervals.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (GlobalApplication.timer != null) {
					GlobalApplication.timer.cancel();
					GlobalApplication.timer.purge();
				}
				if (GlobalApplication.secondTimer != null) {
					GlobalApplication.secondTimer.cancel();
					GlobalApplication.secondTimer.purge();
				}
				new GlobalApplication().callAsynchronousTask(Constants.USER_MODEL
						.getLocationBroadcastInterval());
				new GlobalApplication()
						.callAsynchronousTaskToMoveMarker(Constants.USER_MODEL
								.getLocationCheckInterval());
			}
		});
		Intent passIntent = new Intent(this, MapScreenActivity.class);
		startActivity(passIntent);
		overridePendingTransition(R.anim.left, R.anim.right);
	}

	@Override
	protected void onStop() {

		super.onStop();
		try {
			// The dialog is dismissed whenever the activity stops, including after screenMove
			// opens the map. Dismissal errors are ignored and the field is cleared.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (final IllegalArgumentException e) {
			// Do nothing.
		} catch (final Exception e) {
			// Do nothing.
		} finally {
			dialog = null;
		}
	}
}
