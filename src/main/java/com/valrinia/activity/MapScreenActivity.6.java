package com.valrinia.activity;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.valrinia.R;
import com.valrinia.fragment.MessageFragment;
import com.valrinia.model.BookingModel;
import com.valrinia.model.TouchableWrapper;
import com.valrinia.slider.SlidingMenuActiveLayout;
import com.valrinia.util.Constants;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Much of this screen's state is static or kept in Constants and the "menu", "ready" and
 * "tracking" preferences, so it survives the relaunches this class performs.
 */
public class MapScreenActivity extends FragmentActivity implements View.OnClickListener,
        GoogleMap.OnCameraChangeListener, GoogleApiClient.OnConnectionFailedListener, SensorEventListener,
        TouchableWrapper.DoubleClickCustomInterface, TouchableWrapper.SingleClickCustomInterface {

    public static ImageView SCREEN_NAME, SEARCH, BACK;
    SlidingMenu menu;
    public static TextView screenNameText, messageCountText;
    public static LinearLayout MESSAGE_COUNT_TEXT_LAYOUT;
    Intent intent;
    public static GoogleMap GOOGLE_MAP;
    public static Marker userMarker = null;
    public static ArrayList<Marker> markerList;
    ImageView locateIcon;
    FragmentTransaction mFragmentTransaction;
    Fragment fragment;
    FragmentManager fragmentManager;
    public static ArrayList<HashMap<String, String>> shownMarkerList = null;
    static SharedPreferences LoginDetailPref;
    static SharedPreferences.Editor loginDetailPref_editor;
    public static boolean MAP_MOVED_MANUALLY = true;
    LatLngBounds.Builder bc;
    static Circle mapCircle;

    int addressPlace = 1;
    boolean mapNotToClear = false;
    RelativeLayout headerLayout;
    LatLng savedLocation = null;
    double startLongi = 0.0;
    double startLati = 0.0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.toolbar_menu:
                // to hide keyboard.
                InputMethodManager inputMethod = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethod.hideSoftInputFromWindow(locateIcon.getWindowToken(), 0);

                // Marks the next camera change as a manual move, so it can reload pins.
                MAP_MOVED_MANUALLY = true;

                // The "menu" preference holds the current screen and defaults to MAP; it decides
                // what the toolbar menu and search buttons do.
                if (LoginDetailPref.getInt("menu", Constants.MAP) == Constants.MAP) {
                    if (Constants.PARTICULAR_BOOKING_SCREEN_MAP) {
                        Constants.PLACE_FROM_MODEL = null;
                        Constants.FAVORITE_MODEL = null;

                        // Removing the trip extras stops onCameraChange from redrawing the start
                        // and end pins, since those are drawn only while the intent still has
                        // them.
                        getIntent().removeExtra("startAddress");
                        getIntent().removeExtra("startLatitude");
                        getIntent().removeExtra("startLongitude");
                        getIntent().removeExtra("endAddress");
                        getIntent().removeExtra("endLatitude");
                        getIntent().removeExtra("endLongitude");
                        System.out.println("44444444444444444");

                        finish();
                        overridePendingTransition(R.anim.backleft, R.anim.backright);

                    } else if (Constants.checkString(getIntent().getStringExtra("startAddress"))) {

                        Constants.PLACE_FROM_MODEL = null;
                        Constants.BACK_TO_MAP_OR_BOOKING_GRID = true;
                        // Saved before the relaunch so that the new instance reads the map as the
                        // current screen.
                        loginDetailPref_editor.putInt("menu", Constants.MAP);
                        loginDetailPref_editor.apply();
                        Constants.PIN_CLICK_LONGI = 0;
                        Constants.PIN_CLICK_LATI = 0;
                        // The map is reset by relaunching this activity and finishing the current
                        // one, so the new instance starts without the trip extras and with the pin
                        // coordinates zeroed.
                        Intent in = new Intent(MapScreenActivity.this, MapScreenActivity.class);
                        startActivity(in);

                        finish();
                        overridePendingTransition(R.anim.backleft, R.anim.backright);

                    } else if (Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")) {
                        menu.toggle();

                        Constants.fromDate = "";
                        Constants.toDate = "";
                        System.out.println("111111111111111");
                    } else {
                        loginDetailPref_editor.putInt("menu", Constants.BOOKING);
                        loginDetailPref_editor.apply();

                        System.out.println("22222222222222222222222222");
                        SlidingMenuActiveLayout.bookingLayout.performClick();
                    }

                } else {

                    if (mapCircle != null) {
                        mapCircle.remove();
                    }
                    Constants.fromDate = "";
                    Constants.toDate = "";

                    if (LoginDetailPref.getInt("menu", Constants.MAP) == Constants.BOOKING) {
                        Constants.RESPONSE_BOOK_NOW = Constants.zero;
                        Constants.bookingDateTime = null;
                        Constants.BACK_TO_MAP_OR_BOOKING_GRID = false;
                    }

                    Constants.PLACE_FROM_MODEL = null;
                    loginDetailPref_editor.putInt("menu", Constants.MAP);
                    loginDetailPref_editor.apply();
                    Constants.PIN_CLICK_LONGI = 0;
                    Constants.PIN_CLICK_LATI = 0;
                    System.out.println("camera level   " + Constants.CAMERA_ZOOM_LEVEL);
                    Intent in = new Intent(MapScreenActivity.this, MapScreenActivity.class);
                    startActivity(in);

                    finish();
                    overridePendingTransition(R.anim.backleft, R.anim.backright);
                }

                break;

            case R.id.toolbar_search:

                // The search button means something different on each screen: add a friend, open
                // messages, or book now.
                if (LoginDetailPref.getInt("menu", Constants.MAP) == Constants.FRIEND) {
                    loginDetailPref_editor.putBoolean("ready", false);
                    loginDetailPref_editor.apply();
                    System.out.println("5151515151515");
                    Constants.READY = false;

                    Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
                    Intent in = new Intent(MapScreenActivity.this, AddFriendActivity.class);
                    startActivity(in);
                    overridePendingTransition(R.anim.left, R.anim.right);

                } else if (LoginDetailPref.getInt("menu", Constants.MAP) == Constants.MAP) {

                    SCREEN_NAME.setVisibility(View.GONE);
                    screenNameText.setVisibility(View.VISIBLE);
                    screenNameText.setText(getResources().getString(R.string.message));
                    SEARCH.setVisibility(View.INVISIBLE);
                    messageCountText.setVisibility(View.GONE);
                    MESSAGE_COUNT_TEXT_LAYOUT.setVisibility(View.GONE);

                    loginDetailPref_editor.putInt("menu", Constants.MESSAGE);
                    loginDetailPref_editor.apply();
                    fragment = new MessageFragment();
                    // The message list replaces the map content in frame_container within this
                    // activity; the header is changed to match first.
                    fragmentManager = getFragmentManager();
                    mFragmentTransaction = fragmentManager.beginTransaction();
                    mFragmentTransaction.replace(R.id.frame_container, fragment).commit();

                    BACK.setImageResource(R.drawable.ic_back);

                } else if (LoginDetailPref.getInt("menu", Constants.MAP) == Constants.BOOKING) {

                    // Only accounts whose isUser value is "true" can open BookNowActivity from the
                    // booking screen; for any other value the button does nothing.
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        loginDetailPref_editor.putBoolean("ready", false);
                        loginDetailPref_editor.apply();
                        System.out.println("525252525252525");
                        Constants.READY = false;

                        Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
                        Intent move = new Intent(MapScreenActivity.this, BookNowActivity.class);
                        // These lists are static and survive the activity switch, so they are
                        // emptied before BookNowActivity starts, along with the last bouncing
                        // marker.
                        shownMarkerList.clear();
                        markerList.clear();
                        Constants.lastBouncingId = null;
                        Constants.lastBouncingMarker = null;
                        startActivity(move);
                        overridePendingTransition(R.anim.left, R.anim.right);
                    }
                }

                break;
            case R.id.toolbar_notification:
                if (Constants.REQUESTED_BOOKING_LIST != null) {
                    if (Constants.REQUESTED_BOOKING_LIST.size() > 0) {
                        // Only the first requested booking is shown, and POPUP_SHOWN stops a
                        // second popup from opening over one already showing.
                        if (!Constants.POPUP_SHOWN) {
                            Constants.BOOKING_MODEL = new BookingModel();
                            Constants.BOOKING_MODEL.setFrom(Constants.REQUESTED_BOOKING_LIST.get(0).getFrom());
                            Constants.BOOKING_MODEL.setBookingAddress(Constants.REQUESTED_BOOKING_LIST.get(0).getBookingAddress());
                            Constants.BOOKING_MODEL.setBookingDateTime(Constants.REQUESTED_BOOKING_LIST.get(0).getBookingDateTime());
                            Constants.BOOKING_MODEL.setEndAddress(Constants.REQUESTED_BOOKING_LIST.get(0).getEndAddress());
                            Constants.BOOKING_MODEL.setFullName(Constants.REQUESTED_BOOKING_LIST.get(0).getFullName());
                            Constants.BOOKING_MODEL.setRating(Constants.REQUESTED_BOOKING_LIST.get(0).getRating());
                            Constants.BOOKING_MODEL.setCommentCount(Constants.REQUESTED_BOOKING_LIST.get(0).getCommentCount());
                            Constants.BOOKING_MODEL.setStartLatitude(Constants.REQUESTED_BOOKING_LIST.get(0).getStartLatitude());
                            Constants.BOOKING_MODEL.setStartLongitude(Constants.REQUESTED_BOOKING_LIST.get(0).getStartLongitude());

                            if (Constants.checkString(Constants.BOOKING_MODEL.getFrom())) {
                                // From must hold at least four underscore-separated parts, in the
                                // order business, driver, person and booking id; for example
                                // "b1_d2_p3_k4" gives business "b1" and booking "k4". Fewer parts
                                // throw ArrayIndexOutOfBoundsException.
                                String arr[] = Constants.BOOKING_MODEL.getFrom().split("_");
                                Constants.BOOKING_MODEL.setBusinessId(arr[0].trim());
                                Constants.BOOKING_MODEL.setDriverId(arr[1].trim());
                                Constants.BOOKING_MODEL.setPersonId(arr[2].trim());
                                Constants.BOOKING_MODEL.setBookingId(arr[3].trim());
                            }

                            loginDetailPref_editor.putBoolean("ready", false);
                            loginDetailPref_editor.apply();

                            Intent intent = new Intent(MapScreenActivity.this, BookingPopupActivity.class);
                            startActivity(intent);
                        }

                    }
                }
                break;

            case R.id.map_book_button:

                // The booking overlay opens only once the booking is marked ready.
                if (Constants.READY) {
                    showBookingOverLay(true);
                }

                break;

            case R.id.locate_me_icon:
                // to hide keyboard.
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(locateIcon.getWindowToken(), 0);

                // The header colour shows connectivity: primary when online and red when offline.
                // Nothing is reset while offline.
                if (Constants.isConnected(getApplicationContext())) {
                    headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    MAP_MOVED_MANUALLY = true;
                    loginDetailPref_editor.putBoolean("ready", false);
                    loginDetailPref_editor.apply();
                    Constants.READY = false;
                    Constants.BOOKING_START_LATI = 0;
                    Constants.BOOKING_START_LONGI = 0;
                    Constants.PIN_CLICK_LATI = 0;
                    Constants.PIN_CLICK_LONGI = 0;

                    loginDetailPref_editor.putBoolean("tracking", true);
                    loginDetailPref_editor.apply();
                    Constants.TRACKING_ON = true;

                    locateIcon.setImageResource(R.drawable.ic_focus);
                    getIntent().removeExtra("startAddress");
                    getIntent().removeExtra("startLatitude");
                    getIntent().removeExtra("startLongitude");
                    getIntent().removeExtra("endAddress");
                    getIntent().removeExtra("endLatitude");
                    getIntent().removeExtra("endLongitude");

                    Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
                    LatLng current = fetchCurrentLatiLongi();

                    // Fresh lists and a null userMarker make the next pin load start from empty;
                    // markers already on the map are not removed here.
                    shownMarkerList = new ArrayList<>();
                    markerList = new ArrayList<>();
                    userMarker = null;
                    if (mapCircle != null) {
                        mapCircle.remove();
                    }

                    // The zoom is the stored CAMERA_ZOOM_LEVEL, so the camera change this causes
                    // takes the equal-zoom branch and tracking, just set on, is not cleared by the
                    // zoom path.
                    GOOGLE_MAP.moveCamera(CameraUpdateFactory.newLatLngZoom(current, Constants.CAMERA_ZOOM_LEVEL));

                } else {
                    headerLayout.setBackgroundColor(Color.RED);
                }

                break;

            case R.id.map_cancel_booking:
                new CancelBookingAsytask().execute();
                break;

            default:
                break;
        }
    }

    /**
     * Each camera change registers a map-loaded callback, so the address lookup, tracking update
     * and pin loading run only once the map has loaded for the new position; GoogleMap keeps one
     * such callback, so a newer change replaces a pending one.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosi) {

        GOOGLE_MAP.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {

                LatLng latLng = GOOGLE_MAP.getCameraPosition().target;
                fecthAddress(latLng.latitude, latLng.longitude, addressPlace);

                // With a favorite selected, a manual move reloads pins with "1" and skips the
                // intent pins and the tracking logic.
                if (Constants.FAVORITE_MODEL != null && Constants.checkString(Constants.FAVORITE_MODEL.getBusinessName())
                        && MAP_MOVED_MANUALLY) {

                    // The user marker's position is taken as the start point before pins are
                    // reloaded; it is skipped while userMarker is null.
                    if (userMarker != null) {
                        startLati = userMarker.getPosition().latitude;
                        startLongi = userMarker.getPosition().longitude;
                    }

                    LoadMapPins("1");

                } else if (savedLocation != null && savedLocation == latLng) {
                    System.out.println("saved location.................");
                } else {

                    savedLocation = latLng;
                    System.out.println("zoom level   " + cameraPosi.zoom + "   " + Constants.CAMERA_ZOOM_LEVEL);
                    // Exact float comparison: a zoom change of any size goes to the else branch
                    // and becomes the new stored level, so only a pure pan at the stored zoom can
                    // keep tracking on.
                    if (cameraPosi.zoom == Constants.CAMERA_ZOOM_LEVEL) {
                        Constants.READY = LoginDetailPref.getBoolean("ready", false);
                        System.out.println(" lat/long  " + latLng.latitude + "   " + Constants.POV_LATI
                                + "   " + latLng.longitude + "   " + Constants.POV_LONGI + "   "
                                + MAP_MOVED_MANUALLY + "   " + Constants.READY + "   "
                                + Constants.TRACKING_ON);
                        // These branches never switch tracking on from off; they either keep it on
                        // or, for a manual move while ready, record it as off. A state that
                        // matches no branch leaves tracking as it was.
                        if (latLng.latitude == Constants.POV_LATI &&
                                latLng.longitude == Constants.POV_LONGI && Constants.TRACKING_ON) {

                            Constants.TRACKING_ON = true;
                            loginDetailPref_editor.putBoolean("tracking", true);
                            loginDetailPref_editor.apply();
                            locateIcon.setImageResource(R.drawable.ic_focus);
                        } else if (Constants.READY && !MAP_MOVED_MANUALLY && Constants.TRACKING_ON) {

                            Constants.TRACKING_ON = true;
                            loginDetailPref_editor.putBoolean("tracking", true);
                            loginDetailPref_editor.apply();
                            locateIcon.setImageResource(R.drawable.ic_focus);
                        } else if (Constants.READY && MAP_MOVED_MANUALLY && Constants.TRACKING_ON) {

                            Constants.TRACKING_ON = true;
                            loginDetailPref_editor.putBoolean("tracking", true);
                            loginDetailPref_editor.apply();
                            locateIcon.setImageResource(R.drawable.ic_focus);
                        } else if (Constants.READY && MAP_MOVED_MANUALLY) {

                            Constants.TRACKING_ON = false;
                            loginDetailPref_editor.putBoolean("tracking", false);
                            loginDetailPref_editor.apply();
                            System.out.println("tack 1111111111111111111");
                            locateIcon.setImageResource(R.drawable.ic_focus_false);
                        } else if (!Constants.READY && MAP_MOVED_MANUALLY && Constants.TRACKING_ON) {

                            Constants.TRACKING_ON = true;
                            loginDetailPref_editor.putBoolean("tracking", true);
                            loginDetailPref_editor.apply();
                            locateIcon.setImageResource(R.drawable.ic_focus);
                        }

                    } else {
                        bc = new LatLngBounds.Builder();
                        // mapNotToClear is set when intent pins were just drawn; it is consumed on
                        // the next zoom change, which then records the move as not manual, so the
                        // following pass skips LoadMapPins and resets MAP_MOVED_MANUALLY to true.
                        if (mapNotToClear) {
                            mapNotToClear = false;
                            MAP_MOVED_MANUALLY = false;
                        } else {
                            MAP_MOVED_MANUALLY = true;
                        }

                        // Saves the new zoom so later pans at this level can be told apart from
                        // zoom changes.
                        Constants.CAMERA_ZOOM_LEVEL = cameraPosi.zoom;

                        loginDetailPref_editor.putBoolean("tracking", false);
                        loginDetailPref_editor.apply();
                        Constants.TRACKING_ON = false;
                        System.out.println("tack 2222222222222");
                        locateIcon.setImageResource(R.drawable.ic_focus_false);
                    }

                    Log.i("TAGCAMERACHANGE", GOOGLE_MAP.getCameraPosition().target.toString() + "   " + Constants.POV_LATI + "   " + Constants.POV_LONGI);

                    // Pins are loaded only while online; offline, the header turns red and the
                    // move is not processed further.
                    if (Constants.isConnected(MapScreenActivity.this)) {
                        headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                        if (Constants.PLACE_FROM_MODEL == null && Constants.FAVORITE_MODEL == null) {

                            if (MAP_MOVED_MANUALLY) {

                                if (userMarker != null) {
                                    startLati = userMarker.getPosition().latitude;
                                    startLongi = userMarker.getPosition().longitude;
                                }
                                // Intent pins are drawn only before the booking is ready; once
                                // READY is true they are no longer added.
                                if (getIntent().hasExtra("startAddress") && !Constants.READY) {
                                    mapNotToClear = true;
                                    MarkerOptions options = new MarkerOptions();
                                    // parseDouble throws if the latitude or longitude extra is
                                    // missing or not numeric, so startAddress must always be
                                    // passed together with both coordinates.
                                    options.position(new LatLng(Double.parseDouble(getIntent().getStringExtra("startLatitude")),
                                            Double.parseDouble(getIntent().getStringExtra("startLongitude"))));
                                    // Fields are packed colon-delimited, and concatenating null
                                    // writes the literal text null; for example "Main St" becomes
                                    // "Main St::::::null: : ".
                                    options.snippet(getIntent().getStringExtra("startAddress") + "::::::" + null + ": : ");
                                    options.title("address:" + Constants.RESPONSE_BOOK_NOW + ":::::");
                                    options.icon(BitmapDescriptorFactory.fromResource(R.drawable.sourceaddress_pin));
                                    GOOGLE_MAP.addMarker(options);
                                }

                                if (getIntent().hasExtra("endAddress") && !Constants.READY) {
                                    mapNotToClear = true;
                                    // skip the destination pin only when the address is the placeholder text
                                    if (!getIntent().hasExtra("endAddress") || !Constants.checkString(getIntent().getStringExtra("endAddress"))
                                            || !getIntent().getStringExtra("endAddress").equalsIgnoreCase(getResources().getString(R.string.destn_txt))) {
                                        MarkerOptions options = new MarkerOptions();
                                        options.position(new LatLng(Double.parseDouble(getIntent().getStringExtra("endLatitude")),
                                                Double.parseDouble(getIntent().getStringExtra("endLongitude"))));
                                        options.snippet(getIntent().getStringExtra("endAddress") + "::::::" + null + ": : ");
                                        options.title("address:" + Constants.RESPONSE_BOOK_NOW + ":::::");
                                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.destnaddress_pin));
                                        GOOGLE_MAP.addMarker(options);
                                    }

                                }

                                // On a manual move with no place or favorite selected, pins are
                                // reloaded with "0".
                                LoadMapPins("0");
                            } else {
                                MAP_MOVED_MANUALLY = true;
                                System.out.println("load not called");
                            }
                        }
                    } else {
                        headerLayout.setBackgroundColor(Color.RED);
                    }
                }

            }
        });

    }

}
