package com.valrinia.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pusher.client.connection.ConnectionState;
import com.valrinia.R;
import com.valrinia.model.TouchableWrapper;
import com.valrinia.model.UserModel;
import com.valrinia.slider.SlidingMenuActiveLayout;
import com.valrinia.util.Constants;
import com.valrinia.util.DisconnectService;
import com.valrinia.util.HomeWatcher;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

/**
 * Main map screen. The public static views and map fields let other classes reach the UI of the
 * most recently created instance, so they must only be touched on the UI thread while that
 * instance is alive.
 */
public class MapScreenActivity extends FragmentActivity implements View.OnClickListener,
        GoogleMap.OnCameraChangeListener, GoogleApiClient.OnConnectionFailedListener, SensorEventListener,
        TouchableWrapper.DoubleClickCustomInterface, TouchableWrapper.SingleClickCustomInterface {

    public static LinearLayout MESSAGE_COUNT_TEXT_LAYOUT;
    public static TextView messageCountText;
    public static TextView bookingMapHelpText;
    public static ImageView SEARCH;
    public static ImageView BACK;
    public static ImageView TOOLBAR_NOTIFICATION;
    public static Marker userMarker = null;
    public static boolean MAP_MOVED_MANUALLY = true;//true means user has moved the map
    public static ArrayList<Marker> markerList;
    public static GoogleMap GOOGLE_MAP;
    public static ArrayList<HashMap<String, String>> shownMarkerList = null;
    ImageView compassPinImage;

    ImageView locateIcon;
    ImageView close;
    ImageView expand;
    TextView bookValriNiaText;
    ImageView bookBar;
    SlidingMenu menu;
    RelativeLayout headerLayout;
    RelativeLayout addressBarLayout;
    LinearLayout bookNowLayout;
    RelativeLayout mainLayout;
    HomeWatcher mHomeWatcher;
    Timer timer;
    Handler handler;
    RelativeLayout bookingMapHelpTextLayout;
    LinearLayout bookingMapHelpTextMoreLayout;
    /**
     * Refresh rate used when the user model gives none. resumeCode replaces it with the model's
     * defaultMapRefreshRate and falls back to 60 when that value is "0" or not a number.
     */
    int mapRefreshRate = 60;
    public SensorManager mSensorManager;
    static SharedPreferences LoginDetailPref;
    static SharedPreferences.Editor loginDetailPref_editor;
    static Circle mapCircle;

    /**
     * The header is 8% of the display height, so a 1920 px tall display gives a 153 px header.
     * Measured sizes are 0 until layout has run, so calling this earlier leaves both paddings at
     * 0.
     */
    private void calculateDimensions() {
        Display display = Constants.getDeviceDimension(MapScreenActivity.this);
        headerLayout.getLayoutParams().height = (int) (0.08 * display.getHeight());
        bookNowLayout.setPadding(close.getMeasuredWidth() / 2, close.getMeasuredWidth() / 4, close.getMeasuredWidth() / 2, close.getMeasuredWidth() / 4);
        mainLayout.setPadding(0, 0, 0, expand.getMeasuredHeight() / 2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHomeWatcher.startWatch();
        // A delay value of 1 is SENSOR_DELAY_GAME, a fast rate, so this listener receives frequent
        // orientation events while the screen is resumed.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), 1);

        // The "home" flag sends the user back through PusherInitializationActivity. The flags
        // start a fresh task and finish() removes this screen, so back navigation cannot return
        // here.
        if (LoginDetailPref.getBoolean("home", false)) {
            Intent passIntent = new Intent(MapScreenActivity.this, PusherInitializationActivity.class);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(passIntent);
            finish();
            overridePendingTransition(R.anim.left, R.anim.right);
        } else {
            // Checks run left to right, so each null test guards the getConnection() and
            // getState() calls after it. A missing phone or a connection that is closing or closed
            // both lead to the restart path.
            if (Constants.phone == null || Constants.MAP_PUSHER == null || Constants.MAP_PUSHER.getConnection() == null || Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.DISCONNECTING || Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.DISCONNECTED) {
                // no usable pusher connection: disconnect and restart the initialization screen
                Intent disconnect = new Intent(this, DisconnectService.class);
                // The disconnect service is started first. The relaunch below waits 1000 ms so it
                // does not race that service.
                startService(disconnect);
                System.out.println("  map screen status screennnnnnnnnnn");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This Handler is created inside runOnUiThread, so the delayed relaunch is
                        // posted to the main looper.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                Intent passIntent = new Intent(MapScreenActivity.this, PusherInitializationActivity.class);
                                passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(passIntent);
                                finish();
                                overridePendingTransition(R.anim.left, R.anim.right);
                            }
                        }, 1000);

                    }
                });


            } else {
                // Rebuilds the shared user model from saved login details only when it is empty.
                // The id fields default to "0" and the other fields to "".
                if (Constants.USER_MODEL == null) {
                    Constants.USER_MODEL = new UserModel();
                    Constants.USER_MODEL.setFullName(LoginDetailPref.getString("fullName", ""));
                    Constants.USER_MODEL.setIsUser(LoginDetailPref.getString("isUser", ""));
                    Constants.USER_MODEL.setIsDriver(LoginDetailPref.getString("isDriver", ""));
                    Constants.USER_MODEL.setIsBusinessContact(LoginDetailPref.getString("isBusinessContact", ""));
                    Constants.USER_MODEL.setDefaultMapRefreshRate(LoginDetailPref.getString("defaultMapRefreshRate", ""));
                    Constants.USER_MODEL.setSIPAddress(LoginDetailPref.getString("sipAddress", ""));
                    Constants.USER_MODEL.setDriverId(LoginDetailPref.getString("driverId", "0"));
                    Constants.USER_MODEL.setBusinessId(LoginDetailPref.getString("businessId", "0"));
                    Constants.USER_MODEL.setRating(LoginDetailPref.getString("rating", ""));
                    Constants.USER_MODEL.setPersonId(LoginDetailPref.getString("personId", "0"));
                    Constants.USER_MODEL.setCommentCount(LoginDetailPref.getString("commentCount", ""));
                    Constants.USER_MODEL.setTelephone(LoginDetailPref.getString("telephone", ""));
                    Constants.USER_MODEL.setDriverTelephone(LoginDetailPref.getString("driverTelephone", ""));
                }
                // Cleared before resumeCode so the rest of the resume logic treats this screen as
                // the active one.
                Constants.OTHER_CLASS = false;
                resumeCode();
            }
        }

        // Listens for the local "online_status" and "internet" broadcasts. These action strings
        // must match the ones the senders use.
        LocalBroadcastManager.getInstance(MapScreenActivity.this).registerReceiver(mOnlineReceiver, new IntentFilter("online_status"));
        LocalBroadcastManager.getInstance(MapScreenActivity.this).registerReceiver(mInternetReceiver, new IntentFilter("internet"));

    }


    /**
     * Does nothing while a call is active. Otherwise the order is: a "screen" extra first, then a
     * return to the booking grid, then the saved menu choice.
     */
    private void resumeCode() {
        if (Constants.CALL_ACTIVE) {
            System.out.println("call is ongoing");

        } else {
            if (getIntent().hasExtra("screen")) {
                Constants.PLACE_BACK = false;
                bookingMapHelpText.setVisibility(View.GONE);
                bookingMapHelpTextMoreLayout.setVisibility(View.GONE);
                bookingMapHelpTextLayout.setVisibility(View.GONE);
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    if (extras.containsKey("screen")) {
                        System.out.println("extra present  " + getIntent().getStringExtra("screen"));
                        if (getIntent().getStringExtra("screen").equalsIgnoreCase("friend")) {
                            SlidingMenuActiveLayout.friendLayout.performClick();
                            // Closes the sliding menu when the friend click left it open.
                            if (menu.isMenuShowing())
                                menu.toggle();
                        }
                    }
                }

            } else if (Constants.BACK_TO_MAP_OR_BOOKING_GRID) {
                //comes from some other screen
                Constants.PLACE_BACK = false;
                bookingMapHelpText.setVisibility(View.GONE);
                bookingMapHelpTextMoreLayout.setVisibility(View.GONE);
                bookingMapHelpTextLayout.setVisibility(View.GONE);
                // The booking selection is saved before the click, so later resumes open the
                // booking screen again.
                loginDetailPref_editor.putInt("menu", Constants.BOOKING);
                loginDetailPref_editor.apply();
                System.out.println("1111111111111111111111111111");
                SlidingMenuActiveLayout.bookingLayout.performClick();

            } else {


                // With no saved menu choice, the screen opens in map mode.
                if (LoginDetailPref.getInt("menu", Constants.MAP) == Constants.MAP) {
                    // Booking-address mode hides the address bar, book bar, pin and locate icon.
                    // It also drops the user marker reference and the accuracy circle.
                    if (Constants.PARTICULAR_BOOKING_SCREEN_MAP || getIntent().hasExtra("startAddress")) {
                        BACK.setImageResource(R.drawable.ic_back);
                        bookingMapHelpText.setVisibility(View.VISIBLE);
                        bookingMapHelpTextLayout.setVisibility(View.VISIBLE);
                        addressBarLayout.setVisibility(View.GONE);
                        bookBar.setVisibility(View.GONE);
                        toastMargin(true);
                        compassPinImage.setVisibility(View.GONE);
                        locateIcon.setVisibility(View.GONE);
                        bookValriNiaText.setVisibility(View.GONE);
                        userMarker = null;
                        if (mapCircle != null)
                            mapCircle.remove();
                        SEARCH.setVisibility(View.INVISIBLE);
                        // A particular booking shows help text two with no "more" section. A
                        // start-address pick shows text one with the "more" section.
                        if (Constants.PARTICULAR_BOOKING_SCREEN_MAP) {
                            bookingMapHelpText.setText(Html.fromHtml(getResources().getString(R.string.booking_map_help_text_two)));
                            bookingMapHelpTextMoreLayout.setVisibility(View.GONE);
                        } else {
                            bookingMapHelpText.setText(Html.fromHtml(getResources().getString(R.string.booking_map_help_text_one)));
                            bookingMapHelpTextMoreLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // PLACE_BACK skips this normal-map reset for one resume only, because it
                        // is cleared right after this block.
                        if (!Constants.PLACE_BACK) {
                            bookingMapHelpText.setVisibility(View.GONE);
                            bookingMapHelpTextMoreLayout.setVisibility(View.GONE);
                            bookingMapHelpTextLayout.setVisibility(View.GONE);
                            toastMargin(false);
                            bookBar.setVisibility(View.VISIBLE);
                            addressBarLayout.setVisibility(View.VISIBLE);
                            compassPinImage.setVisibility(View.VISIBLE);
                            locateIcon.setVisibility(View.VISIBLE);
                            SEARCH.setVisibility(View.VISIBLE);
                            // The book text is shown for users and hidden for drivers. If neither
                            // flag is "true", its visibility stays as it was.
                            if (Constants.USER_MODEL != null && Constants.checkString(Constants.USER_MODEL.getIsUser()) && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true"))
                                bookValriNiaText.setVisibility(View.VISIBLE);
                            else if (Constants.USER_MODEL != null && Constants.checkString(Constants.USER_MODEL.getIsDriver()) && Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true"))
                                bookValriNiaText.setVisibility(View.GONE);

                            if (Constants.checkString(Constants.MESSAGE_COUNT) && Integer.parseInt(Constants.MESSAGE_COUNT) > 0) {
                                SEARCH.setImageResource(R.drawable.menu_message_deactive);
                                messageCountText.setVisibility(View.VISIBLE);
                                messageCountText.setText(Constants.MESSAGE_COUNT);

                                MESSAGE_COUNT_TEXT_LAYOUT.setVisibility(View.VISIBLE);
                            } else {
                                SEARCH.setImageResource(R.drawable.menu_message_deactive);
                                messageCountText.setVisibility(View.GONE);
                                MESSAGE_COUNT_TEXT_LAYOUT.setVisibility(View.GONE);

                            }
                        }
                    }
                    Constants.PLACE_BACK = false;


                    messageCountText.setVisibility(View.GONE);
                    MESSAGE_COUNT_TEXT_LAYOUT.setVisibility(View.GONE);
                    // The header turns red when offline. Driver status is fetched only for drivers
                    // in normal map mode.
                    if (Constants.isConnected(MapScreenActivity.this)) {
                        headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        if (!Constants.PARTICULAR_BOOKING_SCREEN_MAP && !getIntent().hasExtra("startAddress") && Constants.checkString(Constants.USER_MODEL.getIsDriver()) && Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true"))
                            RetriveDriverStatusTask();
                    } else
                        headerLayout.setBackgroundColor(Color.RED);

                } else {
                    BACK.setImageResource(R.drawable.ic_back);
                    messageCountText.setVisibility(View.GONE);
                    MESSAGE_COUNT_TEXT_LAYOUT.setVisibility(View.GONE);
                    bookingMapHelpText.setVisibility(View.GONE);
                    bookingMapHelpTextMoreLayout.setVisibility(View.GONE);
                    bookingMapHelpTextLayout.setVisibility(View.GONE);
                }

                // A book-now response of "0" enables the book bar. Any other value disables it,
                // and the bar is hidden only in booking-address mode.
                if (Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")) {
                    bookBar.setEnabled(true);
                } else {
                    bookBar.setEnabled(false);
                    if (Constants.PARTICULAR_BOOKING_SCREEN_MAP || getIntent().hasExtra("startAddress")) {
                        toastMargin(true);
                        bookBar.setVisibility(View.GONE);
                        addressBarLayout.setVisibility(View.GONE);
                        compassPinImage.setVisibility(View.GONE);
                        locateIcon.setVisibility(View.GONE);
                    } else {
                        toastMargin(false);
                        bookBar.setVisibility(View.VISIBLE);
                        addressBarLayout.setVisibility(View.VISIBLE);
                        locateIcon.setVisibility(View.VISIBLE);
                        compassPinImage.setVisibility(View.VISIBLE);
                    }
                }
                // An empty rate keeps the previous value. For example, "30" gives 30, while "0" or
                // "abc" gives 60.
                if (Constants.checkString(Constants.USER_MODEL.getDefaultMapRefreshRate())) {
                    try {

                        if (Constants.USER_MODEL.getDefaultMapRefreshRate().equalsIgnoreCase("0"))
                            mapRefreshRate = 60;
                        else
                            mapRefreshRate = Integer.parseInt(Constants.USER_MODEL.getDefaultMapRefreshRate());
                    } catch (Exception e) {
                        mapRefreshRate = 60;
                        e.printStackTrace();
                    }

                }

                MAP_MOVED_MANUALLY = true;


                // Arriving with a start address while ready turns tracking on, and both flags are
                // persisted before the camera moves. The startLatitude and startLongitude extras
                // must be present and numeric, because parseDouble throws on null or bad text.
                if (Constants.POV_LATI != 0 && Constants.POV_LONGI != 0 && Constants.READY && getIntent().hasExtra("startAddress")) {
                    System.out.println("firsttttttttttttttttttttttttttttttttttt");
                    loginDetailPref_editor.putBoolean("ready", false);
                    Constants.READY = false;
                    Constants.TRACKING_ON = true;
                    loginDetailPref_editor.putBoolean("tracking", true);
                    loginDetailPref_editor.apply();
                    Constants.POV_LATI = Double.parseDouble(getIntent().getStringExtra("startLatitude"));
                    Constants.POV_LONGI = Double.parseDouble(getIntent().getStringExtra("startLongitude"));
                    GOOGLE_MAP.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Constants.POV_LATI, Constants.POV_LONGI), Constants.CAMERA_ZOOM_LEVEL));
                    // A cancelled Timer cannot schedule new tasks, so a fresh one is created
                    // before startTimer on every path.
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                        timer = new Timer();
                        startTimer();
                    } else {
                        timer = new Timer();
                        startTimer();
                    }
                } else {
                    // Without a start address, the ready and tracking state is restored from saved
                    // preferences.
                    Constants.READY = LoginDetailPref.getBoolean("ready", false);
                    Constants.TRACKING_ON = LoginDetailPref.getBoolean("tracking", false);
                    if (Constants.READY) {
                        System.out.println("fourrrrrrrrrrrrrrrrr");
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                            timer = new Timer();
                            startTimer();
                        } else {
                            timer = new Timer();
                            startTimer();
                        }

                        // Both lists must be non-null here. With no pins shown, ready is cleared
                        // and the camera recentres on the current location when one is known.
                        if (shownMarkerList.size() == 0 && markerList.size() == 0) {
                            System.out.println("run mappingsea because of no pin");
                            Constants.READY = false;
                            LatLng lngsrch = fetchCurrentLatiLongi();
                            if (lngsrch != null)
                                GOOGLE_MAP.moveCamera(CameraUpdateFactory.newLatLngZoom(lngsrch, Constants.CAMERA_ZOOM_LEVEL));
                        }
                        // The "placeRemove" flag is a one-shot. It is cleared and saved before
                        // passengerPlaceTask runs, so the task is triggered once per setting.
                        if (LoginDetailPref.getBoolean("placeRemove", false)) {
                            loginDetailPref_editor.putBoolean("placeRemove", false);
                            loginDetailPref_editor.apply();
                            passengerPlaceTask();
                        }
                    } else {
                        System.out.println("secondddddddddddddddddddddddddddd");
                        // The location is read before the timer restarts. The camera moves only
                        // when a location was found.
                        LatLng lngsrch = fetchCurrentLatiLongi();
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                            timer = new Timer();
                            startTimer();
                        } else {
                            timer = new Timer();
                            startTimer();
                        }
                        if (lngsrch != null)
                            GOOGLE_MAP.moveCamera(CameraUpdateFactory.newLatLngZoom(lngsrch, Constants.CAMERA_ZOOM_LEVEL));
                    }
                }
            }
            // Runs in all three branches. The notification icon appears only for drivers with at
            // least one requested booking.
            if (Constants.REQUESTED_BOOKING_LIST != null && Constants.REQUESTED_BOOKING_LIST.size() > 0 && Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                TOOLBAR_NOTIFICATION.setVisibility(View.VISIBLE);
            } else {
                TOOLBAR_NOTIFICATION.setVisibility(View.GONE);
            }

        }
    }


}
