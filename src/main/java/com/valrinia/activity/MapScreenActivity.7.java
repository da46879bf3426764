package com.valrinia.activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.SensorEventListener;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.valrinia.R;
import com.valrinia.model.GPSTracker;
import com.valrinia.model.TouchableWrapper;
import com.valrinia.util.Constants;
import java.util.ArrayList;

public class MapScreenActivity extends FragmentActivity implements View.OnClickListener, GoogleMap.OnCameraChangeListener, GoogleApiClient.OnConnectionFailedListener, SensorEventListener, TouchableWrapper.DoubleClickCustomInterface, TouchableWrapper.SingleClickCustomInterface {
    public static boolean MAP_MOVED_MANUALLY = true;
    public static GoogleMap GOOGLE_MAP;
    public static ArrayList<String> channelsToSubscribe = new ArrayList<>();
    public static GPSTracker gps;
    static SharedPreferences LoginDetailPref;
    static SharedPreferences.Editor loginDetailPref_editor;
    boolean bookDialogShow = false;
    Marker add_place_marker = null;
    RelativeLayout headerLayout;
    ImageView locateIcon;
    double currtLat = 0.0;
    double currtLong = 0.0;
    double sw_longi = 0.0;
    double ne_lati = 0.0;
    double ne_longi = 0.0;
    double sw_lati = 0.0;
    double startLongi = 0.0;
    double startLati = 0.0;
    String TAG = "MapscreenActivity";
    float accuracy = 0.0f;

    public void LoadMapPins(String favorite) {
        // No pins are loaded while the booking dialog is open.
        if (!bookDialogShow) {
            System.out.println("loadmappppppppppppppppppppppp");
            VisibleRegion vr = GOOGLE_MAP.getProjection().getVisibleRegion();
            sw_longi = vr.latLngBounds.southwest.longitude;
            ne_lati = vr.latLngBounds.northeast.latitude;
            ne_longi = vr.latLngBounds.northeast.longitude;
            sw_lati = vr.latLngBounds.southwest.latitude;

            // The visible bounds are published before the load starts, since the pin request is
            // made for this region.
            Constants.NORTH_EAST_LATI = ne_lati;
            Constants.NORTH_EAST_LONGI = ne_longi;
            Constants.SOUTH_WEST_LATI = sw_lati;
            Constants.SOUTH_WEST_LONGI = sw_longi;

            if (Constants.isConnected(this)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                // Pins reload only on the map menu, which is the default when the preference is
                // unset, and only when no place model is set. The channel list is emptied first so
                // the reload rebuilds it.
                if (LoginDetailPref.getInt("menu",
                        Constants.MAP) == Constants.MAP
                        && Constants.PLACE_FROM_MODEL == null) {
                    channelsToSubscribe = new ArrayList<>();
                    LoadMapPinsAsytask(favorite);
                }
            } else {
                headerLayout.setBackgroundColor(Color.RED);
            }
        }
    }


    private LatLng fetchCurrentLatiLongi() {


        if (gps != null && gps.canGetLocation() && gps.getLocation() != null) {
            accuracy = gps.getLocation().getAccuracy();
            currtLat = gps.getLatitude();
            currtLong = gps.getLongitude();
            startLati = currtLat;
            startLongi = currtLong;
        } else if (gps != null) {
            // Without a fix, the code still returns a position, using the previous currtLat and
            // currtLong, or 0.0, 0.0 before any fix.
            gps.showSettingsAlert();
        }

        LatLng current;
        // Sources are tried in a fixed order: booking start, then a clicked pin, then the intent's
        // start point, then the GPS fix. A value of exactly 0.0 on either axis counts as unset and
        // falls through to the next source.
        if (Constants.BOOKING_START_LATI != 0.0 && Constants.BOOKING_START_LONGI != 0.0) {

            current = new LatLng(Constants.BOOKING_START_LATI, Constants.BOOKING_START_LONGI);
            Log.e("", "booking lat   " + Constants.BOOKING_START_LATI + "longi :===" + Constants.BOOKING_START_LONGI);
        } else if (Constants.PIN_CLICK_LATI != 0.0 && Constants.PIN_CLICK_LONGI != 0.0) {

            current = new LatLng(Constants.PIN_CLICK_LATI, Constants.PIN_CLICK_LONGI);
            Log.e("", "pin click lat   " + Constants.PIN_CLICK_LATI + "longi :===" + Constants.PIN_CLICK_LONGI);
            // The pin position is cleared once used, so it centres the map only once and later
            // calls fall back to the other sources.
            Constants.PIN_CLICK_LONGI = 0.0;
            Constants.PIN_CLICK_LATI = 0.0;
        } else if (getIntent().hasExtra("startAddress")) {
            // Whenever startAddress is present, startLatitude and startLongitude must be numeric
            // strings, because parseDouble throws otherwise.
            current = new LatLng(Double.parseDouble(getIntent().getStringExtra("startLatitude")), Double.parseDouble(getIntent().getStringExtra("startLongitude")));
            Log.d("par booking latlong    ", current.latitude + "    " + current.longitude);
            // Showing a given start point turns tracking off and saves that choice, so the camera
            // is not pulled back to the device.
            Constants.TRACKING_ON = false;
            loginDetailPref_editor.putBoolean("tracking", false);
            loginDetailPref_editor.apply();
            System.out.println("tack 121212112121212");
            locateIcon.setImageResource(R.drawable.ic_focus_false);
        } else {
            Log.e("", "current lat   " + currtLat + "longi :===" + currtLong);
            current = new LatLng(currtLat, currtLong);
        }
        return current;
    }

    // adds a draggable place marker at the touched point and opens the add-place dialog
    @Override
    public void onUserInteraction(MotionEvent event) {
        // Only a plain user with no active booking ("0") can drop a place marker.
        if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")
                && Constants.checkString(Constants.RESPONSE_BOOK_NOW)
                && Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")) {
            float x = event.getX();
            float y = event.getY();
            // Touch coordinates are rounded to whole pixels because Point takes ints.
            int x_co = Integer.parseInt(String.valueOf(Math.round(x)));
            int y_co = Integer.parseInt(String.valueOf(Math.round(y)));
            GOOGLE_MAP.getProjection();
            Point x_y_points = new Point(x_co, y_co);
            LatLng latLng = GOOGLE_MAP.getProjection().fromScreenLocation(x_y_points);
            final double lati = latLng.latitude;
            final double longi = latLng.longitude;
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.title("" + lati + "" + longi);
            markerOptions.snippet("Add_Place");
            markerOptions.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.point_of_interest_personal));
            add_place_marker = GOOGLE_MAP.addMarker(markerOptions);
            add_place_marker.setDraggable(true);
            place_dialog_method(lati, longi, add_place_marker);
        }
    }

    @Override
    public void onSingleUserInteraction(MotionEvent event, LatLng latNew, LatLng latOld) {
        System.out.println("hello   " + latOld + "   " + latNew);
        if( Constants.checkString(Constants.RESPONSE_BOOK_NOW) && Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")){
            if (TouchableWrapper.mMapIsTouched) {
                System.out.println("map touched........");
            } else {
                System.out.println("map not touched........");
                // The camera counts as moved only when both latitude and longitude changed. A
                // shift along one axis alone leaves tracking as it was.
                if (latOld.latitude != latNew.latitude && latOld.longitude != latNew.longitude) {
                    // A manual pan stops tracking and saves that state, so it survives a restart.
                    Constants.TRACKING_ON = false;
                    loginDetailPref_editor.putBoolean("tracking", false);
                    loginDetailPref_editor.apply();
                    locateIcon.setImageResource(R.drawable.ic_focus_false);
                    MAP_MOVED_MANUALLY = true;
                }
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = "
                + connectionResult.getErrorCode());
        // The error code appears in both the log and the toast.
        Constants.customToast(this, "Could not connect to Google API Client: Error " + connectionResult.getErrorCode()).show();
    }

}
