/*
 * Shows an incoming-call popup as a system-alert window over the lock screen and reports the
 * user's answer through Pusher. onCreate wakes the device, disables the keyguard and adds the
 * draggable popup. It also starts a looping ringtone, fills in the caller's name and picture,
 * wires the accept, reject and close buttons and starts a one-minute auto-reject countdown. The
 * button and countdown paths send a flag with triggerTokboxCall and call stopSelf, while a
 * "calling" local broadcast with status 2 or 3 closes the popup without sending. onDestroy then
 * releases the wake lock, keyguard lock, player, receiver and window, and call state is shared
 * with the app through Constants, chiefly CALL_ACTIVE.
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
import android.view.ViewGroup;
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

public class ReceivingOverlayShowingService extends Service {

    View myView;
    WindowManager wm;
    LayoutInflater li;
    CircleImageView userImage;
    ImageView accept, reject, close;
    TextView name;
    MediaPlayer mp;
    CountDownTimer timer;
    PowerManager.WakeLock wakeLock;
    KeyguardManager.KeyguardLock keyguardLock;
    /**
     * Set only on accept, so that onDestroy leaves CALL_ACTIVE true for the call screen.
     */
    boolean callAccepted;

    @Override
    public IBinder onBind(Intent i) {
        return null;
    }

    /**
     * Closes the popup when a "calling" broadcast arrives and CALLING_STATUS is 2 or 3; other
     * values leave it showing. Integer.parseInt throws NumberFormatException if CALLING_STATUS is
     * not an integer string, and nothing here catches it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = Integer.parseInt(Constants.CALLING_STATUS);
            if (status == 3 || status == 2) {
                Constants.CALL_ACTIVE = false;
                stopSelf();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver, new IntentFilter("calling"));
        li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        PowerManager pm = (PowerManager) this.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on; the lock is held with no
        // timeout until onDestroy releases it.
        wakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP), "TAG");
        wakeLock.acquire();
        KeyguardManager keyguardManager = (KeyguardManager) this.getApplicationContext().getSystemService(KEYGUARD_SERVICE);
        keyguardLock = keyguardManager.newKeyguardLock("TAG");
        // Lets the popup be used on a locked device; onDestroy re-enables the keyguard.
        keyguardLock.disableKeyguard();
        myView = li.inflate(R.layout.receiving_popup, null);
        // TYPE_SYSTEM_ALERT draws above other apps, and FLAG_NOT_FOCUSABLE with
        // FLAG_NOT_TOUCH_MODAL lets touches outside the popup reach the windows below. The popup
        // stays centered until the first drag.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.addView(myView, params);
        myView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                boolean isDown = event.getAction() == MotionEvent.ACTION_DOWN;
                boolean isMove = event.getAction() == MotionEvent.ACTION_MOVE;
                boolean toReturn;

                // Drag the popup so its center follows the finger
                if (isMove | isDown) {
                    // Example: a 200 by 100 popup touched at raw (500, 800) gets x = 400, y = 750,
                    // which puts its center under the finger.
                    int rw = view.getWidth() / 2;
                    int rh = view.getHeight() / 2;

                    int x = (int) event.getRawX() - rw;
                    int y = (int) event.getRawY() - rh;
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            x, y,
                            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                            PixelFormat.TRANSLUCENT);
                    // Switching gravity to TOP|LEFT makes x and y offsets from the screen's
                    // top-left corner rather than from the center used at creation.
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    wm.updateViewLayout(myView, params);
                    // DOWN and MOVE are consumed so the drag keeps receiving events; other actions
                    // return false.
                    toReturn = true;
                } else {
                    toReturn = false;
                }
                return toReturn;
            }
        });

        // If the player cannot be created or started, the catch prints the exception and the popup
        // shows without sound; onDestroy checks mp for null.
        int resID = this.getResources().getIdentifier("call", "raw", this.getPackageName());
        try {
            mp = MediaPlayer.create(this, resID);
            mp.start();
            // Looping keeps the ringtone repeating until onDestroy stops it.
            mp.setLooping(true);
        } catch (Exception e) {
            e.printStackTrace();
        }


        reject = (ImageView) myView.findViewById(R.id.call_reject);
        userImage = (CircleImageView) myView.findViewById(R.id.receiver_image);
        close = (ImageView) myView.findViewById(R.id.incoming_call_reject);
        name = (TextView) myView.findViewById(R.id.receiver_name);
        accept = (ImageView) myView.findViewById(R.id.call_accept);

        name.setText(Constants.RECEIVER_NAME);

        // The picture is a square 30% of the display width; a 1080 px wide display gives 324 by
        // 324.
        userImage.getLayoutParams().width = (int) (Constants.DISPLAY.getWidth() * 0.3);
        userImage.getLayoutParams().height = (int) (Constants.DISPLAY.getWidth() * 0.3);
        userImage.setBorderWidth(10);
        // The URL is IMAGE_URL followed by RECEIVER_ID; dummy_user shows while loading and on
        // failure.
        Picasso.with(getApplicationContext())
                .load(Constants.IMAGE_URL + Constants.RECEIVER_ID)
                .error(R.drawable.dummy_user)
                .placeholder(R.drawable.dummy_user)
                .into(userImage);

        // The border uses colorPrimary when the online list holds the receiver id with a "_0_0"
        // suffix, otherwise windowBackground.
        if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(Constants.RECEIVER_ID + "_0_0")) {
            userImage.setBorderColor(getResources().getColor(R.color.colorPrimary));
        } else {
            userImage.setBorderColor(getResources().getColor(R.color.windowBackground));
        }

        // Pressing dims the button with a 75-alpha black filter and releasing clears it. On
        // release the countdown is cancelled first so its onFinish cannot send a second reject,
        // then "reject" is sent and the service stops.
        reject.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    reject.setColorFilter(Color.argb(0, 0, 0, 0));
                    Constants.CALL_ACTIVE = false;
                    if (timer != null) {
                        timer.cancel();
                    }
                    triggerTokboxCall("reject");
                    stopSelf();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    reject.setColorFilter(Color.argb(75, 0, 0, 0));
                }
                return true;
            }
        });

        // Behaves the same as the reject button.
        close.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    close.setColorFilter(Color.argb(0, 0, 0, 0));
                    Constants.CALL_ACTIVE = false;
                    if (timer != null) {
                        timer.cancel();
                    }
                    triggerTokboxCall("reject");
                    stopSelf();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    close.setColorFilter(Color.argb(75, 0, 0, 0));
                }
                return true;
            }
        });

        // On release this sends "yes", marks the call active and sets callAccepted before
        // stopSelf, so onDestroy keeps CALL_ACTIVE true. The "from" extra uses the same
        // businessId_driverId_personId_0_0 id that triggerTokboxCall sends.
        accept.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    accept.setColorFilter(Color.argb(0, 0, 0, 0));
                    triggerTokboxCall("yes");
                    if (timer != null) {
                        timer.cancel();
                    }
                    Constants.CALL_ACTIVE = true;
                    callAccepted = true;
                    Intent local = new Intent(getApplicationContext(), UIActivity.class);
                    local.putExtra("from", Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0");
                    local.putExtra("to", Constants.RECEIVER_TO);
                    // Required to start an activity from a Service context.
                    local.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(local);
                    stopSelf();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    accept.setColorFilter(Color.argb(75, 0, 0, 0));
                }
                return true;
            }
        });

        // Reject the call automatically if it is not answered within a minute
        timer = new CountDownTimer(60000, 1000) {

            // Ticks are ignored; only completion matters.
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                // Reached only if nothing stopped the service within 60 s. Buttons cancel the
                // timer directly, and the broadcast path cancels it through onDestroy.
                Constants.CALL_ACTIVE = false;
                triggerTokboxCall("reject");
                stopSelf();
            }

        }.start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Keeps onFinish from sending a reject after the popup is gone.
        if (timer != null) {
            timer.cancel();
        }
        // Checking isHeld avoids releasing an unheld lock, which would throw.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
        // The view cleanup runs only when onCreate reached inflation; stop is called only while the
        // player is still playing.
        if (myView != null) {
            if (mp != null) {
                if (mp.isPlaying()) {
                    mp.pause();
                    mp.stop();
                }
                mp.release();
            }
            if (!callAccepted) {
                Constants.CALL_ACTIVE = false;
            }
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.removeView(myView);
        }
    }

    /**
     * Sends the answer as JSON with from, flag and to fields on CALLING_CHANNEL under event
     * PUSHER_TOKBOX_CALL, but only while the shared Pusher connection is CONNECTED. When it is
     * DISCONNECTED, this call clears the auth signature cache, reconnects, records the new socket
     * id and does not send the flag; in other states nothing happens. Any exception, including one
     * from a null USER_MODEL, is caught and printed.
     */
    public void triggerTokboxCall(final String status) {
        try {
            if (Constants.MAP_PUSHER == null) {
                // The shared client is created lazily on first use. Its authorizer URL carries the
                // caller id and the Parse installation object id as query parameters.
                Constants.AUTHORIZER = new BatchAuthorizer(Constants.PUSHER_URL + "?CurrentId=" + Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0&objectid=" + ParseInstallation.getCurrentInstallation().getObjectId(), null);
                // setEncrypted(true) selects a TLS connection to PUSHER_HOST on PUSHER_PORT.
                Constants.OPTIONS = new PusherOptions().setEncrypted(true).setAuthorizer(Constants.AUTHORIZER).setHost(Constants.PUSHER_HOST).setWssPort(Constants.PUSHER_PORT);
                Constants.MAP_PUSHER = new Pusher("YOUR_PUSHER_APP_KEY", Constants.OPTIONS);
            }
            if (Constants.MAP_PUSHER != null && Constants.MAP_PUSHER.getConnection() != null && Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTED) {
                JSONObject json = new JSONObject();
                json.put("from", Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0");
                json.put("flag", status);
                json.put("to", Constants.RECEIVER_TO);
                Constants.CALLING_CHANNEL.trigger(Constants.PUSHER_TOKBOX_CALL, json.toString());
            } else if (Constants.MAP_PUSHER != null && Constants.MAP_PUSHER.getConnection() != null && Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.DISCONNECTED) {
                Constants.MAP_FRIEND_CALL = false;
                Constants.pusherAuthSignatures = new HashMap<>();
                Constants.MAP_PUSHER.connect(new ConnectionEventListener() {
                    @Override
                    public void onConnectionStateChange(ConnectionStateChange change) {
                        System.out.println("map State changed to " + change.getCurrentState() + " from " + change.getPreviousState() + "      " + DateFormat.getDateTimeInstance().format(new Date()));
                        if (change.getCurrentState() == ConnectionState.CONNECTED) {
                            Constants.authSocketId = Constants.MAP_PUSHER.getConnection().getSocketId();
                        }
                    }

                    @Override
                    public void onError(String message, String code, Exception e) {
                        System.out.println("mychannel There was a problem connecting!" + message + code);
                        Log.e("exception :-", message + code + e);
                    }
                }, ConnectionState.ALL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
