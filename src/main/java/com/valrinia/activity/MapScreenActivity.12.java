package com.valrinia.activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.valrinia.R;
import com.valrinia.model.MapModel;
import com.valrinia.model.TouchableWrapper;
import com.valrinia.restclient.RestClient;
import com.valrinia.util.Constants;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Map screen that requests st_MappingSea pins around the camera and keeps the drawn markers in
 * step with the latest response. The map, marker lists, userMarker and circle are static, so they
 * are shared across instances and outlive any one activity.
 */
public class MapScreenActivity extends FragmentActivity implements SensorEventListener, View.OnClickListener, GoogleMap.OnCameraChangeListener
        , GoogleApiClient.OnConnectionFailedListener, TouchableWrapper.DoubleClickCustomInterface, TouchableWrapper.SingleClickCustomInterface{
    /**
     * mapNotToClear, together with a startAddress extra, switches on route-fit mode, where the
     * camera frames the route and pins instead of centring on the user. firstLoad gates the
     * initial centring on the own position.
     */
    boolean mapNotToClear = false, firstLoad = true;
    /**
     * Set to false whenever this code moves the camera itself.
     */
    public static boolean MAP_MOVED_MANUALLY = true;
    /**
     * Numeric strings passed through Integer.parseInt into the request; they must stay plain
     * integers.
     */
    String format = "",registrationTypesRequired="7",vehicleTypeReq = "255";
    public static GoogleMap GOOGLE_MAP;
    HashMap<String, String> pinmap = null;
    /**
     * Parallel to markerList. It must be non-null before the first response, since its size is
     * read unguarded.
     */
    public static ArrayList<HashMap<String, String>> shownMarkerList = null;
    ProgressDialog firstDialog = null;
    List<MapModel> mapModelList;
    /**
     * The viewer's own position marker, or null when none is drawn. mapCircle belongs to it.
     */
    public static Marker userMarker = null;
    static SharedPreferences LoginDetailPref;
    /**
     * Holds one entry per shownMarkerList entry, with null where a row got no marker.
     */
    public static ArrayList<com.google.android.gms.maps.model.Marker> markerList;
    RelativeLayout headerLayout;
    static SharedPreferences.Editor loginDetailPref_editor;
    LatLngBounds.Builder bc;
    ArrayList<HashMap<String, String>> MarkerPinsList = null;
    TextView updatingMapText;
    static Circle mapCircle;
    /**
     * Bounds and start position sent with the request; they stay 0.0 until set.
     */
    double sw_longi = 0.0, ne_lati = 0.0, ne_longi = 0.0, sw_lati = 0.0,
            startLongi = 0.0, startLati = 0.0;
    float accuracy = 0.0f;
    String femaleDriver = "0", disabledAccess = "0";
    /**
     * Requests pins for the current view with the given favourite flag, which must be a numeric
     * string. The rows are then diffed against what is shown: pins no longer returned are hidden,
     * rows already shown are skipped, and only new rows get markers.
     */
    private void LoadMapPinsAsytask(final String favorite) {
        System.out.println("mapping sea calling time      " + DateFormat.getDateTimeInstance().format(new Date()));
        RestClient.GitApiInterface service =
                RestClient.getClient();
        mapModelList = new ArrayList<>();
        String finaldate = null;
        // An unset booking time, or one equal to "0", means none; finaldate then stays null.
        if (Constants.checkString(Constants.bookingDateTime) && !Constants.bookingDateTime.trim().equalsIgnoreCase("0")) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
            Date myDate = null;
            try {
                myDate = dateFormat.parse(Constants.bookingDateTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            System.out.println("date is   " + myDate);
            // This converts from 24-hour to 12-hour form, so "14:30" becomes "02:30 PM" with the
            // same day, month and year. Both formats use the default locale for month names and
            // the AM/PM marker.
            SimpleDateFormat newDateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a");
            finaldate = newDateFormat.format(myDate);
            System.out.println("finaldate    " + finaldate);
        }
        updatingMapText.setText(R.string.updating_map);
        updatingMapText.setVisibility(View.VISIBLE);
        Call<com.valrinia.restmodel.MapModel> call;
        // Only the particular-booking request sends the re-formatted time. The other branch sends
        // bookingDateTime unchanged.
        if (Constants.PARTICULAR_BOOKING_SCREEN_MAP) {
            // favorite, femaleDriver, disabledAccess, vehicleTypeReq and registrationTypesRequired
            // go through Integer.parseInt, so each must hold a plain integer string or the call is
            // never built. The camera target is sent along with the NE/SW corners.
            call = service.getMapData("st_MappingSea", Constants.BOOKING_BUSINESS, Constants.BOOKING_DRIVER, Constants.BOOKING_PERSON, Constants.RESPONSE_BOOK_NOW.trim(), startLongi, startLati, accuracy,
                    GOOGLE_MAP.getCameraPosition().target.longitude, GOOGLE_MAP.getCameraPosition().target.latitude, ne_longi, ne_lati, sw_longi, sw_lati, finaldate, 0, Integer.parseInt(femaleDriver),
                    Integer.parseInt(disabledAccess), Integer.parseInt(favorite), Integer.parseInt(vehicleTypeReq), 0, Integer.parseInt(registrationTypesRequired), 1, 1, Constants.USER_MODEL.getBusinessId(),
                    Constants.USER_MODEL.getDriverId(), Constants.USER_MODEL.getPersonId(),"0","20");
        } else {
            // Outside the particular-booking view, the booking ids are reset to "0", and the
            // request carries the user's own ids in their place.
            Constants.BOOKING_BUSINESS = "0";
            Constants.BOOKING_DRIVER = "0";
            Constants.BOOKING_PERSON = "0";
            call = service.getMapData("st_MappingSea", Constants.USER_MODEL.getBusinessId(), Constants.USER_MODEL.getDriverId(), Constants.USER_MODEL.getPersonId(), Constants.RESPONSE_BOOK_NOW.trim(), startLongi, startLati, accuracy,
                    GOOGLE_MAP.getCameraPosition().target.longitude, GOOGLE_MAP.getCameraPosition().target.latitude, ne_longi, ne_lati, sw_longi, sw_lati, Constants.bookingDateTime, 0,
                    Integer.parseInt(femaleDriver), Integer.parseInt(disabledAccess), Integer.parseInt(favorite), Integer.parseInt(vehicleTypeReq), 0, Integer.parseInt(registrationTypesRequired), 1, 1,
                    Constants.USER_MODEL.getBusinessId(),
                    Constants.USER_MODEL.getDriverId(), Constants.USER_MODEL.getPersonId(),"0","20");
        }
        // Retrofit on Android delivers these callbacks on the main thread, which is why views and
        // the map are touched directly below.
        call.enqueue(new retrofit2.Callback<com.valrinia.restmodel.MapModel>() {
            @Override
            public void onResponse(Call<com.valrinia.restmodel.MapModel> call, final retrofit2.Response<com.valrinia.restmodel.MapModel> response) {
                Log.d("MapScreenActivity", "Status Code = " + response.code() + "    " + response + "   " + call + "   " + response.body());
                // Only a 2xx response is read; any other status takes the error path below.
                if (response.isSuccess()) {
                    com.valrinia.restmodel.MapModel list = response.body();
                    Log.d("MainActivity", "response = " + DateFormat.getDateTimeInstance().format(new Date()) + "     " + new Gson().toJson(response.body()));
                    Log.d("MainActivity", "Items = " + list.getStMappingSea().size());
                    mapModelList = list.getStMappingSea();
                    // Each row is flattened into a map of strings. HashMap.equals compares every
                    // entry, so the diff below treats a pin as unchanged only when all its fields
                    // match. Any changed field, such as new coordinates, means one removal plus
                    // one fresh marker.
                    MarkerPinsList = new ArrayList<>();
                    for (int icount = 0; icount < mapModelList.size(); icount++) {
                        // A fresh map per row keeps the stored entries separate, since pinmap is a
                        // field reassigned on each pass.
                        pinmap = new HashMap<>();
                        MapModel model = mapModelList.get(icount);
                        pinmap.put("RowNumber", model.getRowNumber());
                        pinmap.put("BusinessId", model.getBusinessId());
                        pinmap.put("DriverId", model.getDriverId());
                        pinmap.put("PersonId", model.getPersonId());
                        pinmap.put("BookingId", model.getBookingId());
                        pinmap.put("AdvertId", model.getAdvertId());
                        pinmap.put("Longitude", model.getLongitude());
                        pinmap.put("Latitude", model.getLatitude());
                        pinmap.put("Accuracy", model.getAccuracy());
                        pinmap.put("Distance", model.getDistance());
                        pinmap.put("JourneyDistance", model.getJourneyDistance());
                        pinmap.put("CurrentPosition", model.getCurrentPosition());
                        pinmap.put("Potential", model.getPotential());
                        pinmap.put("EntityType", model.getEntityType());
                        pinmap.put("EntityStatus", model.getEntityStatus());
                        pinmap.put("Friend", model.getFriend());
                        pinmap.put("Favourite", model.getFavourite());
                        pinmap.put("BusinessSuspended", model.getBusinessSuspended());
                        pinmap.put("DriverSuspended", model.getDriverSuspended());
                        pinmap.put("PassengerSuspended", model.getPassengerSuspended());
                        pinmap.put("BookingNotes", model.getBookingNotes());
                        pinmap.put("StartAddress", model.getStartAddress());
                        pinmap.put("EndAddress", model.getEndAddress());
                        pinmap.put("RequiredDateTime", model.getRequiredDateTime());
                        pinmap.put("FemaleDrivers", model.getFemaleDrivers());
                        pinmap.put("RegistrationType", model.getRegistrationType());
                        pinmap.put("DisabledAccess", model.getDisabledAccess());
                        pinmap.put("VehicleTypes", model.getVehicleTypes());
                        pinmap.put("PositionsAvailable", model.getPositionsAvailable());
                        pinmap.put("CommentCount", model.getCommentCount());
                        pinmap.put("Rating", model.getRating());
                        pinmap.put("EntityTitle", model.getEntityTitle());
                        pinmap.put("EntityDescription", model.getEntityDescription());
                        pinmap.put("EntityPicture", model.getEntityPicture());
                        pinmap.put("EntityTelephone", model.getEntityTelephone());
                        pinmap.put("EntityAddress", model.getEntityAddress());
                        pinmap.put("EntityTimeStart", model.getEntityTimeStart());
                        pinmap.put("EntityTimeEnd", model.getEntityTimeEnd());
                        pinmap.put("LocationPhoto", model.getLocationPhoto());
                        pinmap.put("LocationTracking", model.getLocationTracking());
                        pinmap.put("CurrentLocationTracking", model.getCurrentLocationTracking());
                        pinmap.put("LastLocated", model.getLastLocated());
                        pinmap.put("EstimatedCost", model.getEstimatedCost());
                        pinmap.put("Catcher", model.getCatcher());
                        MarkerPinsList.add(pinmap);
                    }
                    // Pins are reconciled only when the menu preference is the map and the
                    // response has at least one row; an unset preference counts as the map. An
                    // empty response leaves every shown marker in place.
                    if (LoginDetailPref.getInt("menu", Constants.MAP)==Constants.MAP&&MarkerPinsList.size() > 0) {

                        // The bounds builder is created only in route-fit mode: both address
                        // extras present and mapNotToClear set. When the end address is the
                        // destination placeholder text, only the start point is included;
                        // otherwise both start and end are.
                        if (getIntent().hasExtra("startAddress") && getIntent().hasExtra("endAddress") && mapNotToClear) {
                            bc = new LatLngBounds.Builder();
                            if (getIntent().hasExtra("endAddress") && Constants.checkString(getIntent().getStringExtra("endAddress")) && getIntent().getStringExtra("endAddress").equalsIgnoreCase(getResources().getString(R.string.destn_txt))) {
                                LatLng finalLoc = new LatLng(Double.parseDouble(getIntent().getStringExtra("startLatitude")), Double.parseDouble(getIntent().getStringExtra("startLongitude")));
                                bc.include(finalLoc);
                            } else if (getIntent().hasExtra("startLatitude") && getIntent().hasExtra("startLongitude") && getIntent().hasExtra("endLatitude") && getIntent().hasExtra("endLongitude")) {
                                LatLng finalLoc = new LatLng(Double.parseDouble(getIntent().getStringExtra("startLatitude")), Double.parseDouble(getIntent().getStringExtra("startLongitude")));
                                LatLng currentLoc = new LatLng(Double.parseDouble(getIntent().getStringExtra("endLatitude")), Double.parseDouble(getIntent().getStringExtra("endLongitude")));
                                bc.include(finalLoc);
                                bc.include(currentLoc);
                            }

                        }

                        // With nothing shown yet, the whole map is wiped unless a route was passed
                        // in. GoogleMap.clear() removes every marker and circle, so the userMarker
                        // reference and the circle are dropped with it.
                        if (shownMarkerList.size() == 0) {
                            if (!getIntent().hasExtra("startAddress")) {
                                GOOGLE_MAP.clear();
                                System.out.println(" shown marker list is empty");
                                userMarker = null;
                                firstLoad = false;
                                if (mapCircle != null)
                                    mapCircle.remove();
                            }
                        } else {
                            System.out.println("sizes   " + shownMarkerList.size() + "   " + MarkerPinsList.size());
                            // Both lists hold indices as strings. markerToRemove points into
                            // shownMarkerList and markerList; itemToRemoveFromMappingSea points
                            // into MarkerPinsList.
                            ArrayList markerToRemove = new ArrayList();
                            ArrayList itemToRemoveFromMappingSea = new ArrayList();

                            for (int count = 0; count < shownMarkerList.size(); count++) {

                                HashMap<String, String> shownPlace = shownMarkerList.get(count);
                                // Old pins missing from the new response are queued for removal by
                                // their position in shownMarkerList.
                                boolean check = MarkerPinsList.contains(shownPlace);
                                System.out.println("contains or not previous     " + check);
                                if (!check) {
                                    // indexOf returns the first equal map, so equal duplicates
                                    // resolve to the same position. The contains check keeps each
                                    // position only once.
                                    int position = shownMarkerList.indexOf(shownPlace);
                                    if (!markerToRemove.contains("" + position)) {
                                        markerToRemove.add("" + position);
                                        System.out.println("needs to remove from previous list     " + position);
                                    }
                                }
                            }

                            // New rows that are already on screen are queued for dropping from
                            // MarkerPinsList, so their markers are not added a second time.
                            for (int jCount = 0; jCount < MarkerPinsList.size(); jCount++) {
                                HashMap<String, String> newPlace = MarkerPinsList.get(jCount);

                                boolean check = shownMarkerList.contains(newPlace);
                                System.out.println("contains or not     " + check);
                                if (check) {
                                    if (!itemToRemoveFromMappingSea.contains("" + jCount)) {
                                        itemToRemoveFromMappingSea.add("" + jCount);
                                        System.out.println("needs to remove from mappingsea" + jCount);
                                    }
                                }

                            }

                            System.out.println("remove  marker pin list sizeeee1 " + markerToRemove.size() + "   " + itemToRemoveFromMappingSea.size());

                            // Indices are held as strings, so they are sorted numerically here.
                            // Plain string order would put "10" before "9" and break the
                            // descending walk below. The subtraction cannot overflow because list
                            // indices are small and non-negative.
                            Collections.sort(markerToRemove, new Comparator<String>() {
                                @Override
                                public int compare(String acc1, String acc2) {
                                    int n1 = Integer.valueOf(acc1);
                                    int n2 = Integer.valueOf(acc2);
                                    return n1 - n2;
                                }
                            });

                            // Removal runs from the highest index down so each removal leaves the
                            // lower, still-pending indices valid. With pending positions 2 and 5
                            // in a six-entry list, 5 goes first; removing 2 first would shift the
                            // old 5 to 4 and the wrong pin would be removed.
                            for (int iCount = markerToRemove.size() - 1; iCount >= 0; iCount--) {
                                System.out.println("to remove from marker    " + markerToRemove.get(iCount) + markerToRemove.size());

                                // shownMarkerList and markerList are parallel: the same index
                                // names the same pin in both. The marker is read first, then the
                                // entry at that index is removed from both lists.
                                Marker marker = markerList.get(Integer.parseInt(markerToRemove.get(iCount).toString()));

                                shownMarkerList.remove(Integer.parseInt(markerToRemove.get(iCount).toString()));

                                // Integer.parseInt returns a primitive int, so this calls
                                // remove(int index) and not remove(Object).
                                markerList.remove(Integer.parseInt(markerToRemove.get(iCount).toString()));

                                // A slot holds null for rows that got no marker. The marker is
                                // hidden, not removed from the map.
                                if (marker != null) {
                                    marker.setVisible(false);
                                }

                                // Losing the own marker also drops the accuracy circle drawn for
                                // it.
                                if (marker == userMarker) {
                                    System.out.println("my marker");
                                    userMarker = null;
                                    if (mapCircle != null)
                                        mapCircle.remove();
                                }
                            }

                            Collections.sort(itemToRemoveFromMappingSea, new Comparator<String>() {
                                @Override
                                public int compare(String acc1, String acc2) {
                                    int n1 = Integer.valueOf(acc1);
                                    int n2 = Integer.valueOf(acc2);
                                    return n1 - n2;
                                }
                            });

                            // This uses the same descending order as above, so earlier removals do
                            // not shift the indices still to be removed.
                            for (int newCount = itemToRemoveFromMappingSea.size() - 1; newCount >= 0; newCount--) {
                                System.out.println("to remove from list    " + itemToRemoveFromMappingSea.get(newCount) + "   " + itemToRemoveFromMappingSea.size());

                                MarkerPinsList.remove(Integer.parseInt(itemToRemoveFromMappingSea.get(newCount).toString()));
                            }
                        }

                        // For each remaining new row, the first matching branch decides the pin
                        // kind and icon, so branch order matters. For example, a row with Friend
                        // "1" is drawn as a friend even if it would also match a cab firm or
                        // favourite branch. Rows matching no branch get no marker.
                        for (int i = 0; i < MarkerPinsList.size(); i++) {
                            Marker pin_marker = null;
                            MarkerOptions markerOptions = new MarkerOptions();
                            HashMap<String, String> hmPlace = MarkerPinsList.get(i);
                            double lat = Double.parseDouble(hmPlace.get("Latitude"));
                            double lng = Double.parseDouble(hmPlace.get("Longitude"));
                            String name = hmPlace.get("EntityTitle");
                            LatLng latLng = new LatLng(lat, lng);
                            String rowNumber = hmPlace.get("RowNumber");
                            String entity_type = hmPlace.get("EntityType");
                            String reg_type = hmPlace.get("RegistrationType");
                            String entity_status = hmPlace.get("EntityStatus");
                            String favorite = hmPlace.get("Favourite");
                            String friend = hmPlace.get("Friend");
                            String biddd = hmPlace.get("BusinessId");
                            String diddd = hmPlace.get("DriverId");
                            String advertid = hmPlace.get("AdvertId");
                            String bookingid = hmPlace.get("BookingId");
                            String personid = hmPlace.get("PersonId");
                            String rating_value = hmPlace.get("Rating");
                            String reviews = hmPlace.get("CommentCount");
                            String entity_picture = hmPlace.get("EntityPicture");
                            String entity_Address = hmPlace.get("EntityAddress");
                            String entity_type_start = hmPlace.get("EntityTimeStart");
                            String current_position = hmPlace.get("CurrentPosition");
                            String loc_tracking = hmPlace.get("LocationTracking");
                            String loc_photo = hmPlace.get("LocationPhoto");
                            String accuracy = hmPlace.get("Accuracy");
                            System.out.println("marker pin list details   "+getIntent().hasExtra("startAddress")+"   "+mapNotToClear);
                            // AdvertId is parsed for every row, so each row must carry a numeric
                            // AdvertId; otherwise Integer.parseInt throws inside the callback.
                            int adverrt = Integer.parseInt(advertid);
                            // In favourites mode, only favourite rows of entity type "1" or "2"
                            // get a marker. The icon is set only for registration type "2" or "4";
                            // any other type keeps the default marker icon.
                            if (Constants.FAVORITE_MODEL != null) {
                                System.out.println("favorite");
                                if (favorite.equalsIgnoreCase("1") && (entity_type.equalsIgnoreCase("1") || entity_type.equalsIgnoreCase("2"))) {
                                    markerOptions.position(latLng);
                                    // Snippet and title are colon-joined positional fields. Slot
                                    // seven of the snippet is always the literal text "null", from
                                    // concatenating a null. Keep the field order identical across
                                    // branches.
                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" +
                                            rating_value + ":" + entity_picture + ":" + entity_type_start + ":" + null +
                                            ": : ");
                                    markerOptions.title("Favorite_Grid:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                            advertid + ":" + friend);
                                    if (reg_type.equalsIgnoreCase("2")) {
                                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.favourite_silver));
                                    } else if (reg_type.equalsIgnoreCase("4")) {
                                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.favourite_orange));
                                    }
                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    pin_marker.setDraggable(false);
                                }

                            } else {
                                if (friend.equalsIgnoreCase("1")) {
                                    // Pins join the route bounds only in route-fit mode; otherwise
                                    // they are just drawn.
                                    if(getIntent().hasExtra("startAddress") && mapNotToClear) {
                                        bc.include(latLng);
                                        System.out.println("friendddddddddddddddddddddddddddddddd");

                                    }
                                    markerOptions.position(latLng);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.friend));
                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" +
                                            rating_value + ":" + entity_picture + ":" + entity_type_start + ":" +
                                            null + ":" + entity_type + ":" + entity_status);
                                    markerOptions.title("friend:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                            advertid + ":" + friend);

                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    pin_marker.setDraggable(false);
                                } else if (entity_type.equalsIgnoreCase("1") && reg_type.equalsIgnoreCase("1")) {
                                    if(getIntent().hasExtra("startAddress") && mapNotToClear){
                                        bc.include(latLng);
                                        System.out.println("cab_firmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmm");
                                    }
                                    markerOptions.position(latLng);
                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" +
                                            rating_value + ":" + entity_picture + ":" + entity_type_start + ":" + null +
                                            ":" + entity_type + ":" + entity_status);
                                    markerOptions.title("cab_firm:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                            advertid + ":" + friend);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.black_pin));
                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    pin_marker.setDraggable(false);

                                } else if (entity_type.equalsIgnoreCase("1") && reg_type.equalsIgnoreCase("2") && favorite.equalsIgnoreCase("0")) {
                                    // Silver cab-firm pins are drawn only when RESPONSE_BOOK_NOW
                                    // is "0". Otherwise the row gets no marker but is still
                                    // recorded as shown.
                                    if (Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")) {
                                        if(getIntent().hasExtra("startAddress") && mapNotToClear){
                                            System.out.println("cab_firm_orangeeeeeeeeeeeeeeeeeeeeeeeeee");
                                            bc.include(latLng);
                                        }
                                        markerOptions.position(latLng);
                                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.sillver_pin));
                                        markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" +
                                                rating_value + ":" + entity_picture + ":" + entity_type_start + ":" + null +
                                                ":" + entity_type + ":" + entity_status);
                                        markerOptions.title("cab_firm:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                                advertid + ":" + friend);

                                        pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                        pin_marker.setDraggable(false);
                                    }
                                } else if (entity_type.equalsIgnoreCase("1") && reg_type.equalsIgnoreCase("4") && favorite.equalsIgnoreCase("0")) {
                                    if(getIntent().hasExtra("startAddress") && mapNotToClear){
                                        System.out.println("cab_firm_cab_firmmmmmmmmmmmmmmmmmmmmmmmmmmm");
                                        bc.include(latLng);
                                    }
                                    System.out.println("cabbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb     " + latLng);
                                    markerOptions.position(latLng);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.orange_pin));
                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":" + entity_picture +
                                            ":" + entity_type_start + ":" + null + ":" + entity_type + ":" + entity_status);
                                    markerOptions.title("cab_firm:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                            advertid + ":" + friend);
                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    pin_marker.setDraggable(false);

                                } else if (entity_type.equalsIgnoreCase("8") && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {

                                    if(getIntent().hasExtra("startAddress") && mapNotToClear){
                                        System.out.println("passenger_booking_pinnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnn");
                                        bc.include(latLng);
                                    }
                                    markerOptions.position(latLng);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.person_booking_pin));
                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":" + entity_picture +
                                            ":" + entity_type_start + ":" + null + ":" + entity_type + ":" + entity_status);
                                    markerOptions.title("passenger_booking_pin:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                            advertid + ":" + friend);
                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    pin_marker.setDraggable(false);

                                } else if (entity_type.equalsIgnoreCase("2")) {

                                    markerOptions.position(latLng);
                                    if(getIntent().hasExtra("startAddress") && mapNotToClear){
                                        System.out.println("driver_pinnnnnnnnnnnnnnnnnnnnnnnnnnnnnnn");
                                        bc.include(latLng);
                                    }

                                    // When the viewer is a driver, every type "2" row is drawn
                                    // with the own-location icon and becomes userMarker in turn,
                                    // removing the previously visible one. Only the last such row
                                    // keeps a visible own marker.
                                    if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location));
                                    } else {
                                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.orange_pin));
                                    }

                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":" + entity_picture +
                                            ":" + entity_type_start + ":" + null + ":" + entity_type + ":" + entity_status);
                                    markerOptions.title("driver_pin:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                            advertid + ":" + friend);
                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    pin_marker.setDraggable(false);
                                    if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {

                                        if (userMarker != null && userMarker.isVisible()) { //checks if i am a driver and there is a marker at that time visible
                                            userMarker.remove(); //i remove that visible marker
                                        }
                                        pin_marker.setAnchor(0.5f, 0.5f); // centre the icon on my location
                                        userMarker = pin_marker;  //store my marker object in variable for future reference

                                        // Records when the own marker was last placed.
                                        Constants.LAST_TIME = new Date().getTime();
                                        userMarker.setFlat(true);


                                        MAP_MOVED_MANUALLY = false; // for focusing my location
                                        LatLngBounds curScreen = GOOGLE_MAP.getProjection().getVisibleRegion().latLngBounds;
                                        if (curScreen.contains(new LatLng(lat, lng)) && pin_marker.isVisible()) { // checks if my location is inside screen bounds and that my personal pin object is currently visible
                                            if (mapCircle != null)
                                                mapCircle.remove(); // remove the old circle if exists
                                            // The CircleOptions radius is in metres and comes from
                                            // the row's Accuracy string, which must parse as a
                                            // number. The fill 0x204285F4 has alpha 0x20, about
                                            // 12.5 percent opacity, so the map shows through.
                                            mapCircle = GOOGLE_MAP.addCircle(new CircleOptions()
                                                    .center(latLng)
                                                    .radius(Double.valueOf(accuracy))
                                                    .strokeColor(Color.parseColor("#96b7ed"))
                                                    .strokeWidth(4)
                                                    .fillColor(0x204285F4));
                                        }

                                        // && binds tighter than ||, so this reads ((not particular
                                        // booking and no startAddress) or not mapNotToClear) and
                                        // firstLoad.
                                        if ((!Constants.PARTICULAR_BOOKING_SCREEN_MAP && !getIntent().hasExtra("startAddress") || !mapNotToClear) && firstLoad) {
                                            GOOGLE_MAP.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, Constants.CAMERA_ZOOM_LEVEL));
                                            Constants.POV_LATI = latLng.latitude;
                                            Constants.POV_LONGI = latLng.longitude;

                                        }
                                    }
                                } else if (entity_type.equalsIgnoreCase("16") && entity_status.equalsIgnoreCase("0")) {
                                    if(getIntent().hasExtra("startAddress") && mapNotToClear){
                                        System.out.println("unknown_cab_pinunknown_cab_pinunknown_cab_pinunknown_cab_pin");
                                        bc.include(latLng);
                                    }
                                    markerOptions.position(latLng);
                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":" + entity_picture +
                                            ":" + entity_type_start + ":" + null + ":" + entity_type + ":" + entity_status);
                                    markerOptions.title("unknown_cab_pin:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                            advertid + ":" + friend);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.unknown_cab));
                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    pin_marker.setDraggable(false);
                                } else if (entity_type.equalsIgnoreCase("16") && entity_status.equalsIgnoreCase("1") && reg_type.equalsIgnoreCase("4")) {
                                    markerOptions.position(latLng);
                                    if(getIntent().hasExtra("startAddress") && mapNotToClear){
                                        System.out.println("accepted_cab_pinnnnnnnnnnnnnnnnnnnnnnnnngoldddddddddddddddddd");
                                        bc.include(latLng);
                                    }
                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":" + entity_picture +
                                            ":" + entity_type_start + ":" + null + ":" + entity_type + ":" + entity_status);
                                    markerOptions.title("accepted_cab_pin:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                            advertid + ":" + friend);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.accepted_cab_gold));
                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    pin_marker.setDraggable(false);

                                } else if (entity_type.equalsIgnoreCase("16") && entity_status.equalsIgnoreCase("1") && !reg_type.equalsIgnoreCase("4")) {

                                    markerOptions.position(latLng);
                                    if(getIntent().hasExtra("startAddress") && mapNotToClear){
                                        System.out.println("accepted_cab_pinnnnnnnnnnnnnnnnnnnnnnnnn");
                                        bc.include(latLng);
                                    }
                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":" + entity_picture +
                                            ":" + entity_type_start + ":" + null + ":" + entity_type + ":" + entity_status);
                                    markerOptions.title("accepted_cab_pin:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                            advertid + ":" + friend);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.accepted_cab));
                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    pin_marker.setDraggable(false);


                                } else if (entity_type.equalsIgnoreCase("16") && entity_status.equalsIgnoreCase("2") && reg_type.equalsIgnoreCase("4")) {

                                    if(getIntent().hasExtra("startAddress") && mapNotToClear){
                                        System.out.println("declined_cab_pinnnnnnnnnnnnnngolddddddddd");
                                        bc.include(latLng);
                                    }
                                    System.out.println("declined pin called");
                                    markerOptions.position(latLng);
                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":" + entity_picture +
                                            ":" + entity_type_start + ":" + null + ":" + entity_type + ":" + entity_status);
                                    markerOptions.title("declined_cab_pin:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                            advertid + ":" + friend);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.declined_cab_gold));
                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    pin_marker.setDraggable(false);

                                } else if (entity_type.equalsIgnoreCase("16") && entity_status.equalsIgnoreCase("2") && !reg_type.equalsIgnoreCase("4")) {
                                    if(getIntent().hasExtra("startAddress") && mapNotToClear){
                                        System.out.println("declined_cab_pinnnnnnnnnnnnnn");
                                        bc.include(latLng);
                                    }

                                    System.out.println("declined pin called not equals");
                                    markerOptions.position(latLng);
                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":" + entity_picture +
                                            ":" + entity_type_start + ":" + null + ":" + entity_type + ":" + entity_status);
                                    markerOptions.title("declined_cab_pin:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                            advertid + ":" + friend);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.declined_cab));
                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    updatingMapText.setVisibility(View.INVISIBLE);
                                    pin_marker.setDraggable(false);

                                } else if (favorite.equalsIgnoreCase("1") && reg_type.equalsIgnoreCase("2")) {
                                    if(getIntent().hasExtra("startAddress") && mapNotToClear){
                                        System.out.println("Favoriteeeeeeeeeeeeeeeeeeeeeeesilver");
                                        bc.include(latLng);
                                    }
                                    markerOptions.position(latLng);
                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":" + entity_picture +
                                            ":" + entity_type_start + ":" + null + ":" + entity_type + ":" + entity_status);
                                    markerOptions.title("Favorite:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                            advertid + ":" + friend);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.favourite_silver));
                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    pin_marker.setDraggable(false);

                                } else if (favorite.equalsIgnoreCase("1") && reg_type.equalsIgnoreCase("4")) {

                                    if(getIntent().hasExtra("startAddress") && mapNotToClear){
                                        System.out.println("Favoriteeeeeeeeeeeeeeeeeeeeeee");
                                        bc.include(latLng);
                                    }

                                    markerOptions.position(latLng);
                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":" + entity_picture +
                                            ":" + entity_type_start + ":" + null + ":" + entity_type + ":" + entity_status);
                                    markerOptions.title("Favorite:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                            advertid + ":" + friend);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.favourite_orange));
                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    pin_marker.setDraggable(false);
                                }

                                else if (entity_type.equalsIgnoreCase("0") && Constants.checkString(advertid) && adverrt > 0) {
                                    if(getIntent().hasExtra("startAddress") && mapNotToClear){
                                        System.out.println("Advert_pinnnnnnnnnnnnnn");
                                        bc.include(latLng);
                                    }
                                    markerOptions.position(latLng);
                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":"
                                            + rating_value + ":" + entity_picture + ":" + entity_type_start + ":" + null
                                            + ":" + entity_type + ":" + entity_status);

                                    markerOptions.title("Advert_pin:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" + advertid + ":" + friend);

                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.advert_pin));

                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    pin_marker.setDraggable(false);

                                } else if (entity_type.equalsIgnoreCase("4") && Constants.checkString(current_position) && current_position.equalsIgnoreCase("0") &&
                                        loc_tracking.equalsIgnoreCase("1") && loc_photo.equalsIgnoreCase("true") && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                                    if(getIntent().hasExtra("startAddress") && mapNotToClear){
                                        System.out.println("Tracked_pin_photo");
                                        bc.include(latLng);
                                    }
                                    markerOptions.position(latLng);
                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":" +
                                            entity_picture + ":" + entity_type_start + ":" + null + ":" + entity_type
                                            + ":" + entity_status);
                                    // This title carries rowNumber in the slot where other pin
                                    // kinds carry advertid.
                                    markerOptions.title("Tracked_pin_photo:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                            rowNumber + ":" + friend);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.black_person_photo));
                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    pin_marker.setDraggable(false);


                                } else if (entity_type.equalsIgnoreCase("4") && Constants.checkString(current_position) && current_position.equalsIgnoreCase("0") &&
                                        loc_tracking.equalsIgnoreCase("1") && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true") && loc_photo.equalsIgnoreCase("false")) {
                                    if(getIntent().hasExtra("startAddress") && mapNotToClear){
                                        System.out.println("Tracked_pin");
                                        bc.include(latLng);
                                    }
                                    markerOptions.position(latLng);
                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":" +
                                            entity_picture + ":" + entity_type_start + ":" + null + ":" + entity_type
                                            + ":" + entity_status);
                                    markerOptions.title("Tracked_pin:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                            rowNumber + ":" + friend);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.black_person));
                                    pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                    pin_marker.setDraggable(false);
                                } else if (entity_type.equalsIgnoreCase("4") && Constants.checkString(current_position) && current_position.equalsIgnoreCase("1") && loc_tracking.equalsIgnoreCase("1")
                                        && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {


                                    // The tracking pin is created only while no userMarker exists.
                                    // Once one is set, later rows of this kind add no marker.
                                    if (userMarker == null) {
                                        markerOptions.position(latLng);
                                        markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":" + entity_picture +
                                                ":" + entity_type_start + ":" + null + ":" + entity_type + ":" + entity_status);
                                        markerOptions.title("Tracking_pin:" + biddd + ":" + diddd + ":" + personid + ":" + bookingid + ":" +
                                                advertid + ":" + friend);

                                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.tracking_location));

                                        // Tracking mode is marked on, and the camera counts as not
                                        // moved by hand.
                                        Constants.TRACK_ME_COUNTER = 1;
                                        MAP_MOVED_MANUALLY = false;
                                        LatLngBounds curScreen = GOOGLE_MAP.getProjection().getVisibleRegion().latLngBounds;
                                        // Whether the pin is on screen is decided from the current
                                        // visible region, before the marker is added.
                                        boolean pinVisible = curScreen.contains(new LatLng(lat, lng));

                                        if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {


                                            if (userMarker != null && userMarker.isVisible()) { //checks if a previous user marker is still visible
                                                userMarker.remove(); //i remove that visible marker
                                            }
                                            pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                            pin_marker.setDraggable(false);
                                            pin_marker.setAnchor(0.5f, 0.5f); // centre the icon on my location
                                            userMarker = pin_marker;  //store my marker object in variable for future reference

                                            Constants.LAST_TIME = new Date().getTime();
                                            userMarker.setFlat(true);



                                            if (pinVisible && pin_marker.isVisible()) { // checks if my location is inside screen bounds and that my personal pin object is currently visible
                                                if (mapCircle != null)
                                                    mapCircle.remove(); // remove the old circle if exists
                                                // A leading minus sign is stripped so the radius is
                                                // non-negative; for example, "-12.5" becomes a 12.5
                                                // m circle. replace removes every "-", not only the
                                                // first.
                                                if (accuracy.startsWith("-")) {
                                                    accuracy = accuracy.replace("-", "");
                                                }
                                                mapCircle = GOOGLE_MAP.addCircle(new CircleOptions()
                                                        .center(latLng)
                                                        .radius(Double.valueOf(accuracy))
                                                        .strokeColor(Color.parseColor("#96b7ed"))
                                                        .strokeWidth(4)
                                                        .fillColor(0x204285F4));
                                            }

                                            // The tracking branch calls showNotification; the
                                            // non-tracking own-location branch below cancels
                                            // notification 0 instead.
                                            showNotification();

                                            // The grouping is (not particular booking and no
                                            // startAddress) or not mapNotToClear. In route-fit
                                            // mode the own position is added to the bounds instead
                                            // of moving the camera.
                                            if (!Constants.PARTICULAR_BOOKING_SCREEN_MAP && !getIntent().hasExtra("startAddress") || !mapNotToClear) {
                                                if (firstLoad) {
                                                    Constants.POV_LONGI = latLng.longitude;
                                                    Constants.POV_LATI = latLng.latitude;
                                                    GOOGLE_MAP.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, Constants.CAMERA_ZOOM_LEVEL));
                                                }
                                            } else if (getIntent().hasExtra("startAddress") && mapNotToClear) {
                                                bc.include(latLng);
                                                System.out.println("Tracking_pinnnnnnnnnnnnnnnnn");
                                            }

                                        }
                                    }

                                } else if (entity_type.equalsIgnoreCase("4") && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true") && loc_tracking.equalsIgnoreCase("0") &&
                                        current_position.equalsIgnoreCase("1") && userMarker == null) {
                                    markerOptions.position(latLng);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location));

                                    markerOptions.snippet(name + ":" + entity_Address + ":" + reviews + ":" + rating_value + ":" + entity_picture +
                                            ":" + entity_type_start + ":" + null + ":" + entity_type + ":" + entity_status);

                                    markerOptions.title("passenger:" + biddd + ":" + diddd + ":" + personid + ":" +
                                            bookingid + ":" + advertid + ":" + friend);

                                    if (Constants.checkString(Constants.USER_MODEL.getIsUser()) && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                                        {
                                            if (userMarker != null && userMarker.isVisible()) { //checks if a previous user marker is still visible
                                                userMarker.remove(); //i remove that visible marker
                                            }
                                            pin_marker = GOOGLE_MAP.addMarker(markerOptions);
                                            pin_marker.setDraggable(false);
                                            pin_marker.setAnchor(0.5f, 0.5f); // centre the icon on my location
                                            userMarker = pin_marker;  //store my marker object in variable for future reference

                                            Constants.LAST_TIME = new Date().getTime();
                                            userMarker.setFlat(true);

                                            MAP_MOVED_MANUALLY = false; // for focusing my location
                                            LatLngBounds curScreen = GOOGLE_MAP.getProjection().getVisibleRegion().latLngBounds;
                                            if (curScreen.contains(new LatLng(lat, lng)) && pin_marker.isVisible()) { // checks if my location is inside screen bounds and that my personal pin object is currently visible
                                                if (mapCircle != null)
                                                    mapCircle.remove(); // remove the old circle if exists
                                                if (accuracy.startsWith("-")) {
                                                    accuracy = accuracy.replace("-", "");
                                                }
                                                mapCircle = GOOGLE_MAP.addCircle(new CircleOptions()
                                                        .center(latLng)
                                                        .radius(Double.valueOf(accuracy))
                                                        .strokeColor(Color.parseColor("#96b7ed"))
                                                        .strokeWidth(4)
                                                        .fillColor(0x204285F4));
                                            }

                                            cancelNotification(0);

                                            if (!Constants.PARTICULAR_BOOKING_SCREEN_MAP && !getIntent().hasExtra("startAddress") || !mapNotToClear) {
                                                if (firstLoad) {
                                                    Constants.POV_LONGI = latLng.longitude;
                                                    Constants.POV_LATI = latLng.latitude;
                                                    GOOGLE_MAP.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, Constants.CAMERA_ZOOM_LEVEL));
                                                }
                                            } else if (getIntent().hasExtra("startAddress") && mapNotToClear) {
                                                bc.include(latLng);
                                                System.out.println("passengerrrrrrrrrrrrrrrrrrrrrrrrrrr");
                                            }

                                        }
                                    }
                                }
                                if (rowNumber.equalsIgnoreCase(Constants.zero)) {
                                    subscribe_map_pins(biddd, diddd, personid, bookingid, rowNumber);
                                }
                            }
                            // Both lists get an entry for every new row, even when no branch
                            // created a marker and pin_marker is still null. This keeps the two
                            // lists index-aligned for the diff on the next response.
                            shownMarkerList.add(hmPlace);
                            markerList.add(pin_marker);
                        }

                        // The bouncing marker is reset before the bounce is applied to the newly
                        // drawn pins.
                        Constants.lastBouncingMarker = null;
                        if (Constants.checkString(Constants.bounceId)) {
                            System.out.println("bouncing pinnnnnnnnnnnnnnnnnnnnnnnnnnnnnnn   " + Constants.bounceId);
                            bouncePin(Constants.bounceId);
                        } else {
                            System.out.println("not bouncingnnnnnnnn");
                        }
                        // Route-fit runs only while Constants.READY is false. Tracking is switched
                        // off and persisted before the camera is moved.
                        if((Constants.PARTICULAR_BOOKING_SCREEN_MAP || (getIntent().hasExtra("startAddress")))&&mapNotToClear&& !Constants.READY)
                        {
                            MAP_MOVED_MANUALLY = false;
                            Constants.TRACKING_ON=false;
                            loginDetailPref_editor.putBoolean("tracking",false);
                            loginDetailPref_editor.apply();
                            System.out.println("tack 1414114141414144");
                            // LatLngBounds.Builder.build() throws IllegalStateException when no
                            // point was included; the catch then leaves the camera and POV as they
                            // were. 80 is the padding in pixels around the bounds.
                            try {
                                Constants.POV_LATI = bc.build().getCenter().latitude;
                                Constants.POV_LONGI = bc.build().getCenter().longitude;
                                GOOGLE_MAP.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 80));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            // Outside route-fit, the point of view follows the current camera
                            // target.
                            Constants.POV_LATI = GOOGLE_MAP.getCameraPosition().target.latitude;
                            Constants.POV_LONGI = GOOGLE_MAP.getCameraPosition().target.longitude;
                        }

                        System.out.println("shownnn  marker pin list sizeeee " + shownMarkerList.size() + "    " + markerList.size());

                        /***Set readiness when RESPONSE_BOOK_NOW is "0" or on the particular booking screen**/
                        if(Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")||Constants.PARTICULAR_BOOKING_SCREEN_MAP){
                            loginDetailPref_editor.putBoolean("ready", true);
                            loginDetailPref_editor.apply();
                            System.out.println("trueeeeeeeeeeeeeeeeeeeee");
                        }

                        // The passenger place refresh runs only when the compass counter is 1, the
                        // map menu is active, the viewer is a user and RESPONSE_BOOK_NOW is "0".
                        // In every other case READY is set instead.
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1 && LoginDetailPref.getInt("menu", Constants.MAP)==Constants.MAP &&
                                Constants.checkString(Constants.USER_MODEL.getIsUser()) &&
                                Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")
                                && Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")) {

                            if (Constants.isConnected(MapScreenActivity.this)) {


                                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                if (Constants.checkString(Constants.RESPONSE_BOOK_NOW) && Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0") ||
                                        LoginDetailPref.getBoolean("placeRemove", false)) {
                                    // placeRemove is consumed here: it is cleared and persisted
                                    // before passengerPlaceTask starts.
                                    loginDetailPref_editor.putBoolean("placeRemove", false);
                                    loginDetailPref_editor.apply();
                                    passengerPlaceTask();

                                }
                            } else {
                                // Without a connection, the header turns red and the failure
                                // dialog is shown instead of fetching places.
                                headerLayout.setBackgroundColor(Color.RED);
                                Constants.connectionfailedDialog(MapScreenActivity.this,getResources().getString(R.string.internet_failed));
                            }
                        } else {
                            Constants.READY=true;
                        }
                    }
                    // This runs after every 2xx response, whatever the menu. Users fetch friends
                    // while MAP_FRIEND_CALL is false; every other case runs getDataBaber.
                    if(!Constants.MAP_FRIEND_CALL && Constants.checkString(Constants.USER_MODEL.getIsUser()) && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        getFriends();
                    }else {
                        new getDataBaber().execute();

                    }
                } else {
                    // The dialog may already be detached from its window, so dismiss errors are
                    // ignored. The field is nulled either way so it is not dismissed twice.
                    try{
                        if (firstDialog != null && firstDialog.isShowing()) {
                            firstDialog.dismiss();
                        }
                    } catch (final IllegalArgumentException e) {
                    } catch (final Exception e) {
                    } finally {
                        firstDialog = null;
                    }
                    Constants.connectionfailedDialog(MapScreenActivity.this,Constants.ERROR);
                }
                // The updating text is hidden on both the 2xx and the non-2xx paths.
                updatingMapText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<com.valrinia.restmodel.MapModel> call, Throwable t) {
                // Network or conversion failures get the same cleanup and error dialog as a
                // non-2xx response.
                t.printStackTrace();
                updatingMapText.setVisibility(View.INVISIBLE);
                try {
                    if (firstDialog != null && firstDialog.isShowing()) {
                        firstDialog.dismiss();
                    }
                } catch (final IllegalArgumentException e) {
                } catch (final Exception e) {
                } finally {
                    firstDialog = null;
                }
                Constants.connectionfailedDialog(MapScreenActivity.this,Constants.ERROR);


            }
        });

    }

}
