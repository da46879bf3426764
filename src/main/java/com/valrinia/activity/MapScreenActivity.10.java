package com.valrinia.activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.valrinia.R;
import com.valrinia.model.TouchableWrapper;
import com.valrinia.util.Constants;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MapScreenActivity extends FragmentActivity implements View.OnClickListener,
        GoogleMap.OnCameraChangeListener, GoogleApiClient.OnConnectionFailedListener,
        SensorEventListener, TouchableWrapper.DoubleClickCustomInterface, TouchableWrapper.SingleClickCustomInterface {

    /**
     * Static fields are shared by every instance of this activity and outlive any single one.
     */
    public static Marker userMarker = null;
    public static ArrayList<String> channelsToSubscribe = new ArrayList<>();

    static SharedPreferences.Editor loginDetailPref_editor;
    String driveravail;
    TextView pictureText;
    ImageView picture;
    LinearLayout cameraLayout;
    TextView qrText;
    ImageView qr;
    LinearLayout scannerLayout;
    TextView statusPlacesText;
    ImageView statusPlaces;
    LinearLayout statusPlacesLayout;
    Timer timer;
    Handler handler;
    public static ArrayList<Marker> markerList;
    public static ArrayList<HashMap<String, String>> shownMarkerList = null;
    ArrayList<Marker> placemarkerList;
    ImageView bookBar;
    SharedPreferences.Editor ToggleCounterPref_Editor;
    String format = "";
    /**
     * Refresh interval in seconds, which startTimer converts to milliseconds.
     */
    int mapRefreshRate = 60;
    String imagePath = "";
    RelativeLayout headerLayout;
    private Rect rect;

    ProgressDialog dialog = null;

    ArrayList<String> shownPlaceList = null;

    double startLongi = 0.0, startLati = 0.0, p_lati = 0.0, p_longi = 0.0;

    /**
     * Dispatches on the button name, ignoring case. Unknown names do nothing. For every button the
     * user role is checked before the driver role, so if both flags are "true" the user branch
     * wins. If neither is "true", nothing happens and no popup is shown.
     */
    public void bookBarClickResponse(String clicked_button) {
        if (clicked_button.equalsIgnoreCase("book_now")) {
            if (Constants.checkString(Constants.USER_MODEL.getIsUser()) && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                // Every route away from the map clears "ready" in both the preference and
                // Constants.READY.
                loginDetailPref_editor.putBoolean("ready", false);
                loginDetailPref_editor.apply();
                System.out.println("1212121212121212");

                Constants.READY = false;
                Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
                Intent move = new Intent(MapScreenActivity.this,
                        MyBookingsActivity.class);
                // Only the user branch clears the shared static marker lists and the bouncing
                // marker. The driver branch leaves them as they are.
                shownMarkerList.clear();
                markerList.clear();
                Constants.lastBouncingId = null;
                Constants.lastBouncingMarker = null;

                startActivity(move);
                overridePendingTransition(R.anim.left, R.anim.right);
            } else if (Constants.checkString(Constants.USER_MODEL.getIsDriver()) && Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                loginDetailPref_editor.putBoolean("ready", false);
                loginDetailPref_editor.apply();
                System.out.println("131313131313131313");

                Constants.READY = false;
                Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
                Intent move = new Intent(MapScreenActivity.this,
                        MyBookingsActivity.class);
                startActivity(move);
                overridePendingTransition(R.anim.left, R.anim.right);
            }
        } else if (clicked_button.equalsIgnoreCase("help_me")) {

            if (Constants.checkString(Constants.USER_MODEL.getIsUser()) && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
                loginDetailPref_editor.putBoolean("ready", false);
                loginDetailPref_editor.apply();

                Constants.READY = false;
                Intent moveToHelp = new Intent(MapScreenActivity.this,
                        PassengerEmergencyActivity.class);
                startActivity(moveToHelp);
                overridePendingTransition(R.anim.left, R.anim.right);

            } else if (Constants.checkString(Constants.USER_MODEL.getIsDriver()) && Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
                loginDetailPref_editor.putBoolean("ready", false);
                loginDetailPref_editor.apply();
                Constants.READY = false;
                Intent moveToHelp = new Intent(MapScreenActivity.this,
                        DriverEmergencyActivity.class);
                startActivity(moveToHelp);
                overridePendingTransition(R.anim.left, R.anim.right);
            }
        } else if (clicked_button.equalsIgnoreCase("compass")) {
            LayoutInflater layoutInflater;
            layoutInflater = (LayoutInflater) getBaseContext()
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater
                    .inflate(R.layout.popup, null);
            final PopupWindow popupWindow = new PopupWindow(popupView,
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Referencing the popup views
            cameraLayout = (LinearLayout) popupView
                    .findViewById(R.id.compass_popup_camera_layout);
            pictureText = (TextView) popupView
                    .findViewById(R.id.compass_popup_camera_text);
            picture = (ImageView) popupView
                    .findViewById(R.id.compass_popup_camera_image);
            scannerLayout = (LinearLayout) popupView
                    .findViewById(R.id.compass_popup_scanner_layout);
            qrText = (TextView) popupView
                    .findViewById(R.id.compass_popup_qr_text);
            qr = (ImageView) popupView
                    .findViewById(R.id.compass_popup_qr_image);
            statusPlacesLayout = (LinearLayout) popupView
                    .findViewById(R.id.compass_popup_places_layout);
            statusPlacesText = (TextView) popupView
                    .findViewById(R.id.compass_popup_places_text);
            statusPlaces = (ImageView) popupView
                    .findViewById(R.id.compass_popup_places_image);

            cameraLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves the event unconsumed, so the click listener on the
                    // same layout still fires. DOWN dims the text and tints the icon about 29
                    // percent black (alpha 75 of 255). UP restores white text and a fully
                    // transparent filter.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        pictureText.setTextColor(Color.parseColor("#ffffff"));
                        picture.setColorFilter(Color.argb(0, 0, 0, 0));
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        pictureText.setTextColor(Color.parseColor("#b4b4b4"));
                        picture.setColorFilter(Color.argb(75, 0, 0, 0));
                        // Records the pressed item's bounds in parent coordinates. The popup items
                        // share this one field.
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    }
                    return false;
                }
            });

            cameraLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismiss failures are swallowed so that the action after it always runs.
                    try {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    } catch (IllegalArgumentException e) {

                    } catch (Exception e) {
                    }

                    // The yyyyMMdd_HHmmss pattern gives 8 date digits, an underscore and 6 time
                    // digits. Two photos taken within the same second get the same path.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                            Locale.getDefault()).format(new Date());

                    imagePath = Environment.getExternalStorageDirectory() + "/IMG"
                            + timeStamp + ".jpg";

                    startCameraActivity();
                }
            });

            scannerLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        qrText.setTextColor(Color.parseColor("#ffffff"));
                        qr.setColorFilter(Color.argb(0, 0, 0, 0));
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        qrText.setTextColor(Color.parseColor("#b4b4b4"));
                        qr.setColorFilter(Color.argb(75, 0, 0, 0));
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    }
                    return false;
                }
            });

            statusPlacesLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        statusPlacesText.setTextColor(Color.parseColor("#ffffff"));
                        statusPlaces.setColorFilter(Color.argb(0, 0, 0, 0));
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        statusPlacesText.setTextColor(Color.parseColor("#b4b4b4"));
                        statusPlaces.setColorFilter(Color.argb(75, 0, 0, 0));
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    }
                    return false;
                }
            });

            if (Constants.checkString(Constants.USER_MODEL.getIsUser()) && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                scannerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        } catch (IllegalArgumentException e) {

                        } catch (Exception e) {
                        } finally {
                            dialog = null;
                        }
                        loginDetailPref_editor.putBoolean("ready", false);
                        loginDetailPref_editor.apply();
                        Constants.READY = false;
                        Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
                        Intent i = new Intent(MapScreenActivity.this,
                                DecoderActivity.class);

                        startActivity(i);
                        overridePendingTransition(R.anim.left, R.anim.right);
                    }
                });

                // Counter 1 labels the item as hide, counter 0 as show. Any other value leaves the
                // layout's default text.
                if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                    statusPlacesText.setText(getResources().getString(R.string.hide_places));
                } else if (Constants.COMPASS_TOGGLE_COUNTER == 0) {
                    statusPlacesText.setText(getResources().getString(R.string.show_places));
                }

                statusPlacesLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The preference is committed synchronously, together with the current
                        // ids, before the in-memory counter changes.
                        if (Constants.COMPASS_TOGGLE_COUNTER == 0) {// for showing places
                            ToggleCounterPref_Editor.putString("ToogleValue", "1");
                            ToggleCounterPref_Editor.putString("PersonId", Constants.USER_MODEL.getPersonId());
                            ToggleCounterPref_Editor.putString("DriverId", Constants.USER_MODEL.getDriverId());
                            ToggleCounterPref_Editor.putString("BusinessId", Constants.USER_MODEL.getBusinessId());
                            ToggleCounterPref_Editor.commit();

                            Constants.COMPASS_TOGGLE_COUNTER = 1;

                            try {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                            } catch (IllegalArgumentException e) {

                            } catch (Exception e) {
                            }

                            statusPlacesText.setText(getResources().getString(R.string.show_places));

                            if (Constants.isConnected(MapScreenActivity.this)) {
                                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                // Places are requested only when RESPONSE_BOOK_NOW is "0".
                                // Otherwise a dialog is shown, but the counter has already moved
                                // to 1 and the preference is already committed.
                                if (Constants.checkString(Constants.RESPONSE_BOOK_NOW) && Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")) {
                                    // The place search position is copied from the last position
                                    // the refresh timer captured. Both values are still 0.0 if the
                                    // timer has not yet run with a user marker present.
                                    p_lati = startLati;
                                    p_longi = startLongi;
                                    passengerPlaceTask();
                                } else {
                                    Constants.connectionfailedDialog(MapScreenActivity.this, "Places will not be shown in this map.");
                                }
                            } else {
                                headerLayout.setBackgroundColor(Color.RED);
                            }
                        } else if (Constants.COMPASS_TOGGLE_COUNTER == 1) {//for removing places
                            ToggleCounterPref_Editor.putString("ToogleValue", "0");
                            ToggleCounterPref_Editor.putString("PersonId", Constants.USER_MODEL.getPersonId());
                            ToggleCounterPref_Editor.putString("DriverId", Constants.USER_MODEL.getDriverId());
                            ToggleCounterPref_Editor.putString("BusinessId", Constants.USER_MODEL.getBusinessId());
                            ToggleCounterPref_Editor.commit();

                            Constants.COMPASS_TOGGLE_COUNTER = 0;

                            try {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                            } catch (IllegalArgumentException e) {

                            } catch (Exception e) {
                            }

                            statusPlacesText.setText(getResources().getString(
                                    R.string.hide_places));

                            // Each marker must be removed from the map first. Clearing the list
                            // alone would leave the pins drawn.
                            for (int count = 0; count < placemarkerList.size(); count++) {
                                Marker marker = placemarkerList.get(count);
                                marker.remove();
                            }

                            shownPlaceList.clear();
                            if (placemarkerList.size() > 0) {
                                placemarkerList.clear();
                            }
                        }
                    }
                });
                // With focusable and outside-touchable set and a background drawable present, a
                // tap outside the popup dismisses it.
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setTouchable(true);
                // This applies transparency to the popup window.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());

                // The popup's height is only known after measure, so it is measured unconstrained
                // first. y is then the bar's top minus that height, placing the popup directly
                // above bookBar. For example, a bar top of 1700 and a popup height of 300 give y =
                // 1400.
                location = locateView(bookBar);
                popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                popupWindow.showAtLocation(bookBar, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location.top - popupView.getMeasuredHeight());
            } else if (Constants.checkString(Constants.USER_MODEL.getIsDriver()) && Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                // For drivers the same popup is relabelled. The scanner item shows the driver's QR
                // code and the places item becomes a work status toggle.
                qrText.setText("My QR Code");
                statusPlaces.setImageResource(R.drawable.status_img);

                scannerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        } catch (IllegalArgumentException e) {

                        } catch (Exception e) {
                        }

                        StartAsyncTaskInParallelDownloadQR(new DownloadQR());
                    }
                });
                // For drivers, counter 1 means on break and 0 means ready for work.
                if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                    statusPlacesText.setText(getResources().getString(R.string.having_break));
                } else if (Constants.COMPASS_TOGGLE_COUNTER == 0) {
                    statusPlacesText.setText(getResources().getString(R.string.ready_work));
                }

                statusPlacesLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Going from 0 to 1 happens only while connected. Offline, the counter and
                        // preference stay as they were and only the header turns red.
                        if (Constants.COMPASS_TOGGLE_COUNTER == 0) {
                            if (Constants.isConnected(MapScreenActivity.this)) {
                                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                                ToggleCounterPref_Editor.putString("ToogleValue", "1");
                                ToggleCounterPref_Editor.putString("PersonId", Constants.USER_MODEL.getPersonId());
                                ToggleCounterPref_Editor.putString("DriverId", Constants.USER_MODEL.getDriverId());
                                ToggleCounterPref_Editor.putString("BusinessId", Constants.USER_MODEL.getBusinessId());
                                ToggleCounterPref_Editor.commit();

                                Constants.COMPASS_TOGGLE_COUNTER = 1;
                                // driveravail must be set before the task starts, because
                                // DriverStatusTask is given no arguments.
                                driveravail = "1";
                                new DriverStatusTask().execute();
                                statusPlacesText.setText(getResources().getString(R.string.having_break));
                            } else {
                                headerLayout.setBackgroundColor(Color.RED);
                            }
                        } else {
                            // Unlike the 0 to 1 path, the counter drops to 0 even when offline. In
                            // that case neither the preference nor the driver status is updated.
                            Constants.COMPASS_TOGGLE_COUNTER = 0;
                            if (Constants.isConnected(MapScreenActivity.this)) {
                                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                ToggleCounterPref_Editor.putString("ToogleValue", "0");
                                ToggleCounterPref_Editor.putString("PersonId", Constants.USER_MODEL.getPersonId());
                                ToggleCounterPref_Editor.putString("DriverId", Constants.USER_MODEL.getDriverId());
                                ToggleCounterPref_Editor.putString("BusinessId", Constants.USER_MODEL.getBusinessId());
                                ToggleCounterPref_Editor.commit();

                                driveravail = "0";
                                new DriverStatusTask().execute();
                                statusPlacesText.setText(getResources().getString(R.string.ready_work));
                            } else {
                                headerLayout.setBackgroundColor(Color.RED);
                            }
                        }
                    }
                });

                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setTouchable(true);
                // This applies transparency to the popup window.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());

                location = locateView(bookBar);
                popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                popupWindow.showAtLocation(bookBar, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location.top - popupView.getMeasuredHeight());
            }
        }
    }

    /**
     * Schedules the periodic map refresh. Each run updates the header colour for connectivity and
     * reloads the pins around the user's current position.
     */
    void startTimer() {
        TimerTask doAsynchronousTask = new TimerTask() {

            @Override
            public void run() {
                // TimerTask.run executes on the Timer's own background thread, so the refresh is
                // posted through handler and the views and marker are touched on the handler's
                // thread.
                handler.post(new Runnable() {
                    public void run() {
                        // Any exception is caught here, so one failed refresh does not escape on
                        // the handler's thread and later refreshes keep coming.
                        try {
                            if (Constants.isConnected(MapScreenActivity.this)) {
                                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                                if (userMarker != null) {
                                    // startLati and startLongi only change while userMarker
                                    // exists. Until then they stay 0.0.
                                    startLati = userMarker.getPosition().latitude;
                                    startLongi = userMarker.getPosition().longitude;
                                }

                                LoadMapPins("0");
                            } else {
                                headerLayout.setBackgroundColor(Color.RED);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        // Delay and period are both mapRefreshRate seconds in milliseconds, so 60 gives 60000 ms.
        // The first refresh comes one full period after scheduling, not immediately. The int
        // product stays in range only below about 2.1 million seconds.
        timer.schedule(doAsynchronousTask, mapRefreshRate * 1000, mapRefreshRate * 1000);
    }

    /**
     * A single static Rect that every popup overwrites with bookBar's position before showing.
     */
    static Rect location = new Rect();

    /**
     * Runs on AsyncTask.SERIAL_EXECUTOR, so DownloadQR waits behind any other task on that
     * executor. Below API 11, plain execute() is used instead.
     */
    private void StartAsyncTaskInParallelDownloadQR(DownloadQR task) {

        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Adds the friend's channel in its "1" form only, and only if neither the "1" nor the "0" form
     * is already listed. Friend id 42 gives "1presence-0_0_42_0_0". Calling it twice adds nothing
     * the second time.
     */
    public void subscribePins(String friendId) {
        if (!channelsToSubscribe.contains("1presence-0_0_" + friendId + "_0_0")
                && !channelsToSubscribe.contains("0presence-0_0_" + friendId + "_0_0")) {
            channelsToSubscribe.add("1presence-0_0_" + friendId + "_0_0");
        } else {
            System.out.println(" already in friend pusher subscription list");
        }
    }

}
