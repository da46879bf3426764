/*
 * Shows a floating outgoing-call panel over other apps with the callee's name and photo and a
 * reject button, then checks the call state once a second until the call ends. onCreate adds the
 * panel to the WindowManager, registers a local "calling" broadcast receiver and starts a
 * one-second timer. The receiver, the reject button and the timer can each end the service through
 * stopSelf, and onDestroy cancels the timer, unregisters the receiver and removes the panel. State
 * is shared through static Constants fields: CALL_ACTIVE is set true on create and false on each
 * exit path shown, and the call status is read from CALLING_STATUS. triggerTwilioCall sends a
 * "reject" event over Pusher when connected, or starts reconnecting when disconnected.
 */
package com.valrinia.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CallingTwilioOverlayShowingService extends Service {

    View myView;
    LayoutInflater li;
    ImageView reject;
    TextView name;
    CircleImageView image;
    WindowManager wm;
    /**
     * Static, so a later instance's onCreate replaces it; the reject button, the tick logic and
     * onDestroy all cancel whatever timer it holds.
     */
    public static Timer secondTimer;
    Handler secondHandler;
    /**
     * Number of one-second ticks since onCreate; the 60th tick switches the timer to a different
     * set of end-of-call checks.
     */
    int count = 0;
    /**
     * Last code parsed from Constants.CALLING_STATUS; only the receiver updates it, so it stays 0
     * until the first "calling" broadcast. Codes 2 and 3 end the call here, and the timer also
     * tests 2 and 4.
     */
    int status = 0;

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The intent's extras are ignored; the code comes from Constants.CALLING_STATUS, which
            // must hold a numeric string before the broadcast, since parseInt throws on null or
            // non-numeric text and nothing here catches it.
            status = Integer.parseInt(Constants.CALLING_STATUS);
            if (status == 2 || status == 3) {
                Constants.CALL_ACTIVE = false;
                System.out.println("stops caaling");
                stopSelf();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with the unregisterReceiver in onDestroy.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver, new IntentFilter("calling"));
        Constants.CALL_ACTIVE = true;
        li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myView = li.inflate(R.layout.popupscreen, null);
        // TYPE_SYSTEM_ALERT draws above other apps. NOT_FOCUSABLE and NOT_TOUCH_MODAL let keys and
        // outside touches reach the app underneath, and the lock-screen flags keep the panel
        // visible and the screen on during a call. CENTER gravity places it mid-screen at first.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.addView(myView, params);
        reject = (ImageView) myView.findViewById(R.id.outgoing_call_reject);
        image = (CircleImageView) myView.findViewById(R.id.caller_image);
        name = (TextView) myView.findViewById(R.id.caller_name);

        // Drags the overlay so that its centre follows the finger
        myView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                if ((event.getAction() == MotionEvent.ACTION_DOWN) | (event.getAction() == MotionEvent.ACTION_MOVE)) {

                    int x_cord = (int) event.getRawX();
                    int y_cord = (int) event.getRawY();

                    // Converts the raw finger position to a top-left corner: a touch at (540, 960)
                    // on a 300 by 200 view gives x = 390, y = 860.
                    int x = x_cord - v.getWidth() / 2;
                    int y = y_cord - v.getHeight() / 2;

                    final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, x, y, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, PixelFormat.TRANSLUCENT);
                    // Switching gravity to TOP|LEFT makes x and y absolute offsets from the
                    // screen's top-left corner rather than offsets from the centre.
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    wm.updateViewLayout(myView, params);
                    // Consuming DOWN is needed for the following MOVE events to be delivered to
                    // this listener.
                    return true;
                } else {
                    return false;
                }
            }
        });


        name.setText(Constants.RECEIVER_NAME);
        // Square photo at 30% of display width: a 1080-pixel-wide display gives 324 by 324.
        // Constants.DISPLAY must be set before the service starts.
        image.getLayoutParams().width = (int) (Constants.DISPLAY.getWidth() * 0.3);
        image.getLayoutParams().height = (int) (Constants.DISPLAY.getWidth() * 0.3);
        image.setBorderWidth(10);

        // The photo URL is IMAGE_URL with RECEIVER_ID appended; the same drawable shows while
        // loading and on error.
        Picasso.with(getApplicationContext()).load(Constants.IMAGE_URL + Constants.RECEIVER_ID)
                .error(R.drawable.dummy_user)
                .placeholder(R.drawable.dummy_user).into(image);


        // The border colour marks whether the callee is in the online list; a null list counts as
        // offline.
        if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(Constants.RECEIVER_ID)) {
            image.setBorderColor(getResources().getColor(R.color.colorPrimary));

        } else {
            image.setBorderColor(getResources().getColor(R.color.windowBackground));
        }


        reject.setOnTouchListener(new View.OnTouchListener() {
                                      @Override
                                      public boolean onTouch(View view, MotionEvent motionEvent) {
                                          // DOWN darkens the button with a 75-alpha black filter
                                          // as pressed feedback; UP clears the filter and performs
                                          // the reject.
                                          if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                                              reject.setColorFilter(Color.argb(0, 0, 0, 0));
                                              if (secondTimer!=null) {
                                                  // Cancelling the timer first keeps later ticks from
                                                  // running their own end-of-call checks after the
                                                  // user has rejected.
                                                  secondTimer.cancel();
                                                  secondTimer.purge();
                                              }
                                              Constants.CALL_ACTIVE = false;
                                              Constants.phone.disconnect();
                                              // The code passed to triggerTwilioCall is only
                                              // written to the log; every code sends the same
                                              // "reject" payload.
                                              triggerTwilioCall(1);
                                              stopSelf();
                                          } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                              reject.setColorFilter(Color.argb(75, 0, 0, 0));
                                          }
                                          // Returning true for every action is what makes the UP
                                          // arrive after the DOWN.
                                          return true;
                                      }
                                  }
        );

        // The Handler is bound to the thread running onCreate, so the Timer's background thread
        // posts each tick there before touching views and service state.
        secondHandler = new Handler();
        secondTimer = new Timer();
        TimerTask second = new TimerTask() {
            @Override
            public void run() {
                secondHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Before 60 ticks the call ends if status is 2, or if the connection
                            // is DISCONNECTED once count is above 5, leaving about five seconds
                            // for the connection to come up. From 60 on, connected with status 2
                            // ends it with code 2, connected with status 4 keeps waiting, not
                            // connected ends it with code 3, and connected with any other status
                            // waits.
                            count++;

                            if (count >= 60) {
                                System.out.println("status   " + status);
                                // ValriniaPhone.connection is static and can be null, so each
                                // branch checks it and its state before comparing.
                                if (Constants.phone != null && ValriniaPhone.connection!=null && ValriniaPhone.connection.getState() != null && ValriniaPhone.connection.getState() == Connection.State.CONNECTED && status == 2) {
                                    Constants.CALL_ACTIVE = false;
                                    System.out.println("finishing   ");
                                    Constants.phone.disconnect();
                                    triggerTwilioCall(2);
                                    stopSelf();
                                    secondTimer.cancel();
                                    secondTimer.purge();
                                } else if (Constants.phone != null &&  ValriniaPhone.connection!=null && ValriniaPhone.connection.getState() != null && ValriniaPhone.connection.getState() == Connection.State.CONNECTED && status == 4) {
                                    System.out.println("continue to check   ");
                                } else if (Constants.phone != null && ValriniaPhone.connection!=null &&  ValriniaPhone.connection.getState() != null && ValriniaPhone.connection.getState() != Connection.State.CONNECTED) {
                                    System.out.println("call to finish");
                                    Constants.CALL_ACTIVE = false;
                                    Constants.phone.disconnect();
                                    triggerTwilioCall(3);
                                    stopSelf();
                                    secondTimer.cancel();
                                    secondTimer.purge();
                                }
                            } else {
                                if (Constants.phone != null && ValriniaPhone.connection!=null && ValriniaPhone.connection.getState() != null &&
                                        (status == 2 || (ValriniaPhone.connection.getState() == Connection.State.DISCONNECTED && count > 5))) {
                                    Constants.CALL_ACTIVE = false;
                                    System.out.println("finished   ");
                                    Constants.phone.disconnect();
                                    stopSelf();
                                    secondTimer.cancel();
                                    secondTimer.purge();
                                }
                                System.out.println("continue to check111111    " + count);
                            }
                        } catch (Exception e) {
                            // Catching here stops an exception from one tick's checks from
                            // propagating on the Handler's thread.
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        // The first tick runs at once with no delay, then one runs every 1000 ms, so count reaches
        // 60 about 59 seconds after start.
        secondTimer.schedule(second, 0L, 1000L);
    }

    /**
     * When no client exists yet, builds one whose auth URL carries the user's business, driver and
     * person ids and the Parse installation id, with encryption and a custom host and port.
     * Building does not connect, so a fresh client goes to the DISCONNECTED branch and no event is
     * sent on that call.
     */
    public void triggerTwilioCall(int number) {
        try {
            if (Constants.MAP_PUSHER == null) {
                Constants.AUTHORIZER = new BatchAuthorizer(Constants.PUSHER_URL + "?CurrentId=" + Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_"
                        + Constants.USER_MODEL.getPersonId() + "_0_0&objectid=" + ParseInstallation.getCurrentInstallation().getObjectId(), null);
                Constants.OPTIONS = new PusherOptions().setEncrypted(true).setAuthorizer(Constants.AUTHORIZER).setHost(Constants.PUSHER_HOST).setWssPort(Constants.PUSHER_PORT);
                Constants.MAP_PUSHER = new Pusher("PUSHER_APP_KEY", Constants.OPTIONS);
            }
            if (Constants.MAP_PUSHER != null && Constants.MAP_PUSHER.getConnection() != null &&
                    Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTED) {


                    // The payload carries flag "reject" with the caller and receiver ids, and is
                    // triggered on CALLING_CHANNEL under the PUSHER_TWILIO_CALL event name.
                    JSONObject json = new JSONObject();
                    json.put("flag", "reject");
                    json.put("from", Constants.CALLER_ID);
                    json.put("to", Constants.RECEIVER_ID);
                    System.out.println("reject    " + number + "   " + Constants.CALLER_ID + "   " + Constants.RECEIVER_ID + "   " + Constants.CALLING_CHANNEL);
                    System.out.println(" finishing      twilio   " + json.toString());
                    Constants.CALLING_CHANNEL.trigger(Constants.PUSHER_TWILIO_CALL, json.toString());


            } else if (Constants.MAP_PUSHER != null && Constants.MAP_PUSHER.getConnection() != null && Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.DISCONNECTED) {

                // Clears MAP_FRIEND_CALL and the cached auth signatures before reconnecting. Once
                // the state reaches CONNECTED, the new socket id is stored in authSocketId; other
                // state changes are only logged.
                Constants.MAP_FRIEND_CALL = false;
                Constants.pusherAuthSignatures = new HashMap<String, String>();
                Constants.MAP_PUSHER.connect(new ConnectionEventListener() {
                    @Override
                    public void onConnectionStateChange(ConnectionStateChange connectionStateChange) {

                        System.out.println("map State changed to " + connectionStateChange.getCurrentState() +
                                " from " + connectionStateChange.getPreviousState() + "      " + DateFormat.getDateTimeInstance().format(new Date()));
                        if (connectionStateChange.getCurrentState() == ConnectionState.CONNECTED) {
                            Constants.authSocketId = Constants.MAP_PUSHER.getConnection().getSocketId();
                        }
                    }

                    @Override
                    public void onError(String s, String s2, Exception e) {
                        System.out.println("mychannel " + "There was a problem connecting!" + s + s2);
                        Log.e("exception :-", s + s2 + e);
                    }

                }, ConnectionState.ALL);
            }

        } catch (Exception e) {
            // Exceptions such as a JSONException or a null CALLING_CHANNEL are printed, not
            // rethrown, so callers still reach their stopSelf.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup runs only when onCreate got as far as inflating the panel.
        if (myView != null) {
            Constants.CALL_ACTIVE = false;
            if (secondTimer != null) {
                secondTimer.cancel();
                secondTimer.purge();
            }
            if (secondHandler != null) {
                // Removes tick runnables already posted but not yet run, so none of them acts
                // after the service is gone.
                secondHandler.removeCallbacksAndMessages(null);
            }
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            // Fetches the WindowManager afresh into a local that shadows the field.
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.removeView(myView);
        }
    }
}
