/*
 * Shows a draggable call popup in a system-alert window, over other apps and over the lock screen,
 * with the caller's name and picture. A local "calling" broadcast ends it: status 1 opens
 * UIActivity with the from and to ids and keeps the call marked active, while any other status
 * marks it inactive. Pressing reject, or waiting out the 60-second timer, sends a "reject" message
 * through the shared Pusher connection and stops the service. Constants.CALL_ACTIVE is set true on
 * creation and cleared on every way out except an accepted call. onDestroy cancels the timer,
 * unregisters the receiver and removes the window.
 */
package com.valrinia.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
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
import com.valrinia.activity.UIActivity;
import com.valrinia.picasso.Picasso;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class CallingOverlayShowingService extends Service {
    LayoutInflater li;
    WindowManager wm;
    View myView;
    ImageView reject;
    CircleImageView image;
    TextView name;
    CountDownTimer timer;
    /**
     * Set only when the broadcast reports an accepted call; onDestroy reads it so that stopping
     * after acceptance leaves CALL_ACTIVE true.
     */
    boolean callAccepted;
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("braodacast ");
            // CALLING_STATUS must hold an integer string, or parseInt throws inside the receiver.
            int status = Integer.parseInt(Constants.CALLING_STATUS);
            if (status == 1) {
                Intent video = new Intent(getApplicationContext(), UIActivity.class);
                video.putExtra("from", Constants.CALL_FROM);
                video.putExtra("to", Constants.CALL_TO);
                // This flag is required to start an activity from a Service context, which has no
                // task of its own.
                video.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(video);
                Constants.CALL_ACTIVE = true;
                callAccepted = true;
                // stopSelf leads to onDestroy, where callAccepted keeps CALL_ACTIVE from being
                // reset.
                stopSelf();

            } else {
                Constants.CALL_ACTIVE = false;
                stopSelf();
            }


        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before the popup is built, so other code sees a call in progress while it shows.
        Constants.CALL_ACTIVE = true;


        // Registered with LocalBroadcastManager, so only "calling" broadcasts sent within this
        // app's process reach the receiver.
        LocalBroadcastManager.getInstance(getApplicationContext()).
                registerReceiver(mMessageReceiver, new IntentFilter("calling"));


        li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent because the WindowManager, not an activity, hosts
        // it.
        myView = li.inflate(R.layout.popupscreen, null);
        // view added to Window Service, and thus is not attached to any activity's view heirarchy
        WindowManager.LayoutParams params =
                new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        , PixelFormat.TRANSLUCENT
                );

        // The popup starts centred; the first drag switches it to top-left gravity with explicit
        // coordinates.
        params.gravity = Gravity.CENTER;
        //because Window Service is not an activity so we have to create this for service
        wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.addView(myView, params);
        reject = (ImageView) myView.findViewById(R.id.outgoing_call_reject);
        image = (CircleImageView) myView.findViewById(R.id.caller_image);
        name = (TextView) myView.findViewById(R.id.caller_name);

        // Dragging places the view's centre under the finger. For example, a raw touch at
        // (500,800) on a 300×200 view gives x=350 and y=700, measured from the top-left corner.
        myView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                if ((event.getAction() == MotionEvent.ACTION_DOWN) |
                        (event.getAction() == MotionEvent.ACTION_MOVE)) {

                    int x = ((int) event.getRawX()) - (v.getWidth() / 2);
                    int y = ((int) event.getRawY()) - (v.getHeight() / 2);
                    WindowManager.LayoutParams p = new WindowManager.LayoutParams
                            (WindowManager.LayoutParams.WRAP_CONTENT,
                                    WindowManager.LayoutParams.WRAP_CONTENT,
                                    x, y,
                                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                    PixelFormat.TRANSLUCENT);
                    p.gravity = Gravity.TOP | Gravity.LEFT;
                    wm.updateViewLayout(myView, p);
                    // Only down and move are consumed; other actions return false.
                    result = true;
                }

                return result;
            }
        });

        name.setText(Constants.CALLER_NAME);
        // The picture is a square of 35% of the display width, for example 378 px on a 1080 px
        // wide screen.
        image.getLayoutParams().width = (int) (Constants.DISPLAY.getWidth() * 0.35);
        image.getLayoutParams().height = (int) (Constants.DISPLAY.getWidth() * 0.35);
        image.setBorderWidth(10);
        Picasso.with(getApplicationContext()).load(Constants.IMAGE_URL + Constants.CALLER_ID).error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(image);

        // The caller counts as online when the caller id plus "_0_0" appears in the presence list
        // that BatchAuthorizer's listeners maintain.
        if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(Constants.CALLER_ID + "_0_0")) {
            image.setBorderColor(getResources().getColor(R.color.colorPrimary));
        } else {
            image.setBorderColor(getResources().getColor(R.color.windowBackground));
        }
        reject.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    reject.setColorFilter(Color.argb(0, 0, 0, 0));
                    // Cancelling the timer first stops onFinish from sending a second reject after
                    // this one.
                    if (timer != null) {
                        timer.cancel();
                    }

                    triggerTokboxCall();

                    Constants.CALL_ACTIVE = false;
                    stopSelf();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Dims the button (alpha 75 of 255) while it is pressed; the tint is cleared
                    // on release.
                    reject.setColorFilter(Color.argb(75, 0, 0, 0));

                }

                // Always returns true, so the button keeps receiving events through to ACTION_UP.
                return true;
            }
        });

        // The 1000 ms ticks are ignored; if 60000 ms pass with no reject or broadcast, a reject is
        // sent and the service stops.
        timer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Constants.CALL_ACTIVE = false;
                triggerTokboxCall();
                stopSelf();
            }
        }.start();


    }

    /**
     * Creates the shared Pusher client on demand, with a BatchAuthorizer whose endpoint carries
     * the CurrentId and objectid query parameters and no channel list. When connected, it triggers
     * PUSHER_TOKBOX_CALL on CALLING_CHANNEL with {"flag":"reject","from":…,"to":…}. When
     * disconnected, it only starts a reconnect and sends nothing; other states do nothing.
     */
    public void triggerTokboxCall() {

        try {

            if (Constants.MAP_PUSHER == null) {
                Constants.AUTHORIZER = new BatchAuthorizer(
                        Constants.PUSHER_URL + "?CurrentId="
                                + Constants.USER_MODEL.getBusinessId() + "_"
                                + Constants.USER_MODEL.getDriverId() + "_"
                                + Constants.USER_MODEL.getPersonId() + "_0_0" + "&objectid=" + ParseInstallation.getCurrentInstallation().getObjectId(), null);
                Constants.OPTIONS = new PusherOptions().setHost(Constants.PUSHER_HOST).setWssPort(Constants.PUSHER_PORT)
                        .setEncrypted(true).setAuthorizer(Constants.AUTHORIZER);
                Constants.MAP_PUSHER = new Pusher("YOUR_PUSHER_APP_KEY",
                        Constants.OPTIONS);

            }

            if (Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTED) {


                JSONObject json = new JSONObject();

                json.put("flag", "reject");
                json.put("from", Constants.CALL_FROM);
                json.put("to", Constants.CALL_TO);


                Constants.CALLING_CHANNEL.trigger(Constants.PUSHER_TOKBOX_CALL, json.toString());


            } else if (Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.DISCONNECTED) {
                Constants.MAP_FRIEND_CALL = false;
                // A fresh empty map means no signature from the previous socket is reused after
                // reconnecting.
                Constants.pusherAuthSignatures = new HashMap<>();


                Constants.MAP_PUSHER.connect(new ConnectionEventListener() {

                    @Override
                    public void onConnectionStateChange(ConnectionStateChange change) {
                        System.out.println("map "
                                + String.format("State changed to %s from %s      " + DateFormat.getDateTimeInstance().format(new Date()),
                                change.getCurrentState(),
                                change.getPreviousState()));


                        if (change.getCurrentState() == ConnectionState.CONNECTED) {
                            // Recording the new socket id here means that a later batchAuthorize
                            // call with the same id does not clear the cache or start a batch
                            // fetch.
                            Constants.authSocketId = Constants.MAP_PUSHER.getConnection().getSocketId();


                        }

                    }

                    @Override
                    public void onError(String message, String code, Exception e) {
                        System.out
                                .println("mychannel "
                                        + "There was a problem connecting!"
                                        + message + code);
                        Log.e("exception :-", message + code + e);
                    }

                }, ConnectionState.ALL);


            }

        } catch (Exception e) {
            // Any failure, including a null USER_MODEL or CALLING_CHANNEL, is only printed, and
            // the caller goes on to stop the service.
            e.printStackTrace();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling here keeps onFinish from firing after the service has already stopped by
        // another path.
        if (timer != null) {
            timer.cancel();
        }

        if (myView != null) {
            if (!callAccepted) {
                Constants.CALL_ACTIVE = false;
            }
            // The receiver is unregistered and the overlay removed only when the view was created;
            // otherwise the window stays attached after the service ends.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(myView);
        }
    }


}
