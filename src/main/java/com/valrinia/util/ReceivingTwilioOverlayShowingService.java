/*
 * Shows an incoming-call popup as a system overlay window, wakes the screen, lifts the keyguard
 * and loops a ringtone until the user acts or a 50-second timer runs out. The accept, reject and
 * close buttons set the shared Constants.CALL_ACTIVE flag, report the outcome to the caller
 * through triggerTwilioCall over a Pusher channel, and then drive Constants.phone. onCreate builds
 * all of this, and onDestroy undoes it: it cancels the timer, releases the wake lock, re-enables
 * the keyguard, frees the player and removes the overlay. A local "calling" broadcast ends the
 * service when Constants.CALLING_STATUS parses to 2 or 3.
 */
package com.valrinia.util;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseInstallation;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.valrinia.R;
import com.valrinia.picasso.Picasso;
import com.valrinia.twilio.utility.ValriniaPhone;
import com.twilio.client.Connection;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class ReceivingTwilioOverlayShowingService extends Service {

	/**
	 * The inflated popup. It is added to wm in onCreate and removed in onDestroy, whose teardown
	 * runs only when this is non-null.
	 */
	View myView;
	WindowManager wm;
	LayoutInflater li;
	/**
	 * A 50-second countdown. Every button handler cancels it, so onFinish cannot act on a call the
	 * user has already handled.
	 */
	CountDownTimer timer;
	MediaPlayer mp;
	/**
	 * Both locks are taken in onCreate and given back in onDestroy.
	 */
	PowerManager.WakeLock wakeLock;
	KeyguardManager.KeyguardLock keyguardLock;
	ImageView accept, reject,close,rejectNext;
	TextView name;
	CircleImageView userImage;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Constants.SERVICE_STARTED = true;
		// The receiver listens for "calling" broadcasts and is unregistered in onDestroy.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,
			      new IntentFilter("calling"));

		li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 PowerManager pm = (PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE);
		 // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, rather than only
		 // keeping an already lit screen on.
		 wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "TAG");
		 wakeLock.acquire();
		 KeyguardManager keyguardManager = (KeyguardManager)getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
		 keyguardLock =  keyguardManager.newKeyguardLock("TAG");
		 keyguardLock.disableKeyguard();
		
		 myView = li.inflate(R.layout.receiving_popup, null);

		// FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL sends touches outside the popup to the
		// windows behind it, while the popup still gets its own touches.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
		    WindowManager.LayoutParams.WRAP_CONTENT,
		    WindowManager.LayoutParams.WRAP_CONTENT,
		    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
		    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
		    		WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
		    		WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
		    		WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
		    		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
		    		WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
		    		WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
		    PixelFormat.TRANSLUCENT);

		// The popup starts centred. The drag handler below switches to TOP|LEFT with absolute x
		// and y values.
		params.gravity = Gravity.CENTER;
		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		wm.addView(myView, params);
		
		// let the popup be dragged around the screen
				myView.setOnTouchListener(new View.OnTouchListener() {
				  public boolean onTouch(View v, MotionEvent event) {
				    boolean eventConsumed=false;

				    // ACTION_DOWN moves the popup too, so it jumps under the finger on the first
				    // touch.
				    if (event.getAction() == MotionEvent.ACTION_MOVE ||
				      event.getAction() == MotionEvent.ACTION_DOWN)  {
				      eventConsumed=true;
				      // Half the size is subtracted so the finger sits at the popup's centre. For
				      // a 400x300 view touched at raw (500,800), the popup moves to x 300, y 650.
				      int viewWidth=v.getWidth()/2;
				      int viewHeight=v.getHeight()/2;
				      
				      int x_cord = (int) event.getRawX() - viewWidth;
				      int y_cord = (int) event.getRawY() - viewHeight;
				      

				      WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				          WindowManager.LayoutParams.WRAP_CONTENT,
				          WindowManager.LayoutParams.WRAP_CONTENT,
				          x_cord,
				          y_cord,
				          WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				          WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
				          		WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				          		WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				          		WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
				          		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
				          		WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
				          		WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				          PixelFormat.TRANSLUCENT);
				      // TOP|LEFT makes x and y offsets from the screen's top-left corner, which
				      // matches the raw screen coordinates used above.
				      params.gravity=Gravity.TOP | Gravity.LEFT;

				      wm.updateViewLayout(myView, params);
				    }

				    // Returning true on DOWN keeps the later MOVE events coming to this listener.
				    return(eventConsumed);
				  }
				});
		// play ringtone here
		int id = getResources().getIdentifier("call", "raw", getPackageName());
		// MediaPlayer.create returns null if the "call" raw resource is missing or fails to load.
		// start then throws, the catch swallows it and mp stays null, so the later mp checks skip.
		try {
			mp = MediaPlayer.create(this, id);
			mp.start();
			mp.setLooping(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		reject = (ImageView)myView.findViewById(R.id.call_reject);
		rejectNext = (ImageView)myView.findViewById(R.id.call_reject_next);
		// Hidden until the call is accepted.
		rejectNext.setVisibility(View.GONE);
		close = (ImageView)myView.findViewById(R.id.incoming_call_reject);
		userImage = (CircleImageView)myView.findViewById(R.id.receiver_image);
		name = (TextView)myView.findViewById(R.id.receiver_name);
		accept = (ImageView)myView.findViewById(R.id.call_accept);
		
		name.setText(Constants.RECEIVER_NAME);
		// The image is a square at 34% of the display width, so a 1080 px wide display gives
		// (int)367.2 = 367 px.
		userImage.getLayoutParams().width = (int)(Constants.DISPLAY.getWidth()*0.34);
		userImage.getLayoutParams().height = (int)(Constants.DISPLAY.getWidth()*0.34);
		userImage.setBorderWidth(10);
		Picasso.with(getApplicationContext()).load(Constants.IMAGE_URL+Constants.RECEIVER_ID).error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(userImage);
		// The border colour marks whether the caller is online: primary colour if the receiver id
		// plus "_0_0" is in the online list, otherwise the window background. A null list counts
		// as offline.
		if(Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(Constants.RECEIVER_ID+"_0_0")){
			userImage.setBorderColor(getResources().getColor(R.color.colorPrimary));
		}
		else{
			userImage.setBorderColor(getResources().getColor(R.color.windowBackground));
		}
		
		reject.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each button follows the same pattern: ACTION_DOWN darkens it with a black filter
				// at alpha 75, and ACTION_UP clears the filter and acts. Returning true keeps
				// ACTION_UP coming to the listener.
				if(event.getAction() == MotionEvent.ACTION_UP){
					reject.setColorFilter(Color.argb(0, 0, 0, 0));
					Constants.CALL_ACTIVE = false;
					if(timer != null)
						timer.cancel();
					System.out.println("1");
					// The caller is notified before the local rejection. The ringtone is stopped
					// and released later, by onDestroy.
					triggerTwilioCall("reject");
					Constants.phone.rejectCall();
					stopSelf();
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					reject.setColorFilter(Color.argb(75, 0, 0, 0));
				}
				return true;
			}
		});
		
		close.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					close.setColorFilter(Color.argb(0, 0, 0, 0));
					Constants.CALL_ACTIVE = false;
					if(timer != null)
						timer.cancel();
					// Unlike reject, close stops the ringtone itself before notifying the caller
					// and stopping the service.
					if(mp != null && mp.isPlaying()){
						mp.pause();
						mp.stop();
					}
					System.out.println("2");
					triggerTwilioCall("reject");
					Constants.phone.rejectCall();
					stopSelf();
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					close.setColorFilter(Color.argb(75, 0, 0, 0));
				}

				return true;
			}
		});

		rejectNext.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					rejectNext.setColorFilter(Color.argb(0, 0, 0, 0));
					// rejectNext takes the same steps as close. It is the only end-call button
					// visible after accept.
					Constants.CALL_ACTIVE = false;
					if(timer != null)
						timer.cancel();
					if(mp != null && mp.isPlaying()){
						mp.pause();
						mp.stop();
					}
					System.out.println("3");
					triggerTwilioCall("reject");
					Constants.phone.rejectCall();
					stopSelf();
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rejectNext.setColorFilter(Color.argb(75, 0, 0, 0));
				}
				return true;
			}
		});

		
		accept.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_UP){
					accept.setColorFilter(Color.argb(0, 0, 0, 0));
					if(timer != null)
						timer.cancel();
					if(mp != null && mp.isPlaying()){
						mp.pause();
						mp.stop();
					}
					// The flag is set before the Pusher notice and before the stored device and
					// connection are handed to Constants.phone and accepted.
					Constants.CALL_ACTIVE = true;
					triggerTwilioCall("accept");
					Constants.phone.handleIncomingConnection(Constants.TWILIO_DEVICE,Constants.TWILIO_CONNECTION);
					Constants.phone.acceptCall();
					// After accepting, the button set swaps so that only rejectNext and close
					// remain to end the call.
					accept.setVisibility(View.GONE);
					reject.setVisibility(View.GONE);
					rejectNext.setVisibility(View.VISIBLE);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					accept.setColorFilter(Color.argb(75, 0, 0, 0));
				}
				return true;
			}
		});
		
		// The countdown lasts 50000 ms with 1000 ms ticks. onTick is empty, so only onFinish does
		// anything.
		timer = new CountDownTimer(50000,1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {

				// A connected call keeps the overlay. A call still connecting or pending is
				// treated as unanswered and rejected. Any other state logs and closes the
				// popup.
				if (ValriniaPhone.connection != null
						&& ValriniaPhone.connection.getState() != null
						&& ValriniaPhone.connection.getState() == Connection.State.CONNECTED) {
					System.out.println("twilio call ongoing");
					Constants.CALL_ACTIVE = true;
				} else if ((ValriniaPhone.connection != null
						&& ValriniaPhone.connection.getState() != null && ValriniaPhone.connection
						.getState() == Connection.State.CONNECTING)
						|| (ValriniaPhone.connection != null
								&& ValriniaPhone.connection.getState() != null && ValriniaPhone.connection
								.getState() == Connection.State.PENDING)) {
					Constants.CALL_ACTIVE = false;
					System.out.println("4");
					triggerTwilioCall("reject");
					Constants.phone.rejectCall();
					stopSelf();
				} else {
					System.out.println(" finishing");
					if (ValriniaPhone.connection != null
							&& ValriniaPhone.connection.getState() != null)
						System.out.println("state is   "+ ValriniaPhone.connection.getState());
					// A null connection also ends up here, so the popup closes without sending
					// anything to the caller.
					stopSelf();
				}
			}
		}.start();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleanup order is timer, then wake lock, then keyguard, so nothing fires or keeps the
		// screen awake while the view is torn down.
		if(timer != null)
			timer.cancel();
		if(wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
		if(keyguardLock != null)
			keyguardLock.reenableKeyguard();
		// The player, flags, receiver and overlay are undone only when the view exists.
		if(myView != null){
		if(mp != null && mp.isPlaying()){
			mp.pause();
			mp.stop();
		}
		if(mp != null){
			mp.release();
			// Setting mp to null makes any later mp check skip the released player.
			mp = null;
		}
		Constants.CALL_ACTIVE = false;
		Constants.SERVICE_STARTED = false;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		// This removes the same view instance that onCreate added.
		wm.removeView(myView);
		}
		
	}

	/**
	 * Sends "accept" or "reject" to the caller over the shared Pusher client. The client is built
	 * lazily on first use. The message is sent only while connected; from DISCONNECTED the method
	 * starts a reconnect, and this status is not sent.
	 */
	public void triggerTwilioCall(String status) {
		try {
			if (Constants.MAP_PUSHER == null) {
				// The authorizer URL carries the user's own id and the Parse installation object
				// id. For business, driver and person ids 5, 7 and 9, CurrentId is 5_7_9_0_0.
				Constants.AUTHORIZER = new BatchAuthorizer(
						Constants.PUSHER_URL
								+ "?CurrentId="
								+ Constants.USER_MODEL.getBusinessId()
								+ "_"
								+ Constants.USER_MODEL.getDriverId()
								+ "_"
								+ Constants.USER_MODEL.getPersonId()
								+ "_0_0"
								+ "&objectid="
								+ ParseInstallation.getCurrentInstallation()
										.getObjectId(), null);

				// The connection is an encrypted socket to the configured host and port,
				// authorised through the URL above.
				Constants.OPTIONS = new PusherOptions().setEncrypted(true).setHost(Constants.PUSHER_HOST).setWssPort(Constants.PUSHER_PORT)
						.setAuthorizer(Constants.AUTHORIZER);

				Constants.MAP_PUSHER = new Pusher(
						"YOUR_PUSHER_APP_KEY", Constants.OPTIONS);
			}
			if (Constants.MAP_PUSHER != null
					&& Constants.MAP_PUSHER.getConnection() != null
					&& Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTED) {

				// The payload holds from (own id), flag (the status) and to (Constants.CALLER_ID).
				// It is triggered on CALLING_CHANNEL under the PUSHER_TWILIO_CALL event name.
				JSONObject json = new JSONObject();
				json.put("from", Constants.USER_MODEL.getBusinessId() + "_"
						+ Constants.USER_MODEL.getDriverId() + "_"
						+ Constants.USER_MODEL.getPersonId() + "_0_0");
				json.put("flag", status);
				json.put("to", Constants.CALLER_ID);

				System.out.println("twilio   " + Constants.PUSHER_TWILIO_CALL
						+ "   " + json.toString() + "   " + status + "   "
						+ Constants.CALLING_CHANNEL);

				Constants.CALLING_CHANNEL.trigger(
						Constants.PUSHER_TWILIO_CALL,
						json.toString());
			} else if (Constants.MAP_PUSHER != null
					&& Constants.MAP_PUSHER.getConnection() != null
					&& Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.DISCONNECTED) {
				Constants.MAP_FRIEND_CALL = false;
				// Before reconnecting, the friend-call flag is cleared and any stored auth
				// signatures are replaced with an empty map.
				Constants.pusherAuthSignatures = new HashMap<String, String>();

				// ConnectionState.ALL makes the listener see every state change, not only a chosen
				// few.
				Constants.MAP_PUSHER.connect(new ConnectionEventListener() {

					@Override
					public void onConnectionStateChange(
							ConnectionStateChange change) {

						System.out.println("map State changed to "
								+ change.getCurrentState() + " from "
								+ change.getPreviousState() + "      "
								+ DateFormat.getDateTimeInstance().format(new Date()));

						if (change.getCurrentState() == ConnectionState.CONNECTED) {
							// The socket id is stored once connected, for later channel
							// authorisation.
							Constants.authSocketId = Constants.MAP_PUSHER
									.getConnection().getSocketId();
						}
					}

					@Override
					public void onError(String message, String code, Exception e) {
						System.out
								.println("mychannel There was a problem connecting!"
										+ message + code);
						Log.e("exception :-", message + code + e);
					}
				}, ConnectionState.ALL);

			}
		} catch (Exception e) {
			// Any exception here, such as a JSON error or a null field in Constants, is printed
			// and swallowed, so the button handlers still go on to reject or accept and stop the
			// service.
			e.printStackTrace();
		}
	}
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	      @Override
	      public void onReceive(Context context, Intent intent) {
	    	  
			
			// The status is read from Constants, not from the intent, and must hold an integer
			// string when the broadcast arrives. A value of 2 or 3 stops the service, and
			// onDestroy then silences the ringtone.
			if (Integer.parseInt(Constants.CALLING_STATUS) == 3
					|| Integer.parseInt(Constants.CALLING_STATUS) == 2) {
				System.out.println("Stop ringing");
				stopSelf();
			}
	    	
	      }
	    };
	
}
