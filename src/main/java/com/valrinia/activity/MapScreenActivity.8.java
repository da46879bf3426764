package com.valrinia.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pusher.client.channel.PresenceChannel;
import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.User;
import com.pusher.client.connection.ConnectionState;
import com.valrinia.R;
import com.valrinia.model.BookingModel;
import com.valrinia.model.TouchableWrapper;
import com.valrinia.util.Constants;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import org.json.JSONObject;

public class MapScreenActivity extends FragmentActivity implements View.OnClickListener,
        GoogleMap.OnCameraChangeListener, GoogleApiClient.OnConnectionFailedListener,
        SensorEventListener, TouchableWrapper.DoubleClickCustomInterface, TouchableWrapper.SingleClickCustomInterface {

    Intent intent;
    static SharedPreferences LoginDetailPref;
    static SharedPreferences.Editor loginDetailPref_editor;

    Handler handler;
    Timer markerTimer;
    String format = "";
    RelativeLayout headerLayout;
    public static GoogleMap GOOGLE_MAP;
    public static PresenceChannel channel;

    public static ArrayList<HashMap<String, String>> shownMarkerList = null;
    ArrayList<String> markerUpdatedIds = null;
    public static ArrayList<Marker> markerList;

    public void subscribe_pusher_channel() {
        String pass_id = Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_" + Constants.zero + "_" + Constants.zero;
        String channel_name = "presence-" + pass_id;
        boolean check_subs = false;
        PresenceChannel cha = Constants.MAP_PUSHER.getPresenceChannel(channel_name);
        if (cha != null) {
            check_subs = cha.isSubscribed();
        }
        System.out.println("subscribed status     " + check_subs + "   " + cha + "   " + DateFormat.getDateTimeInstance().format(new Date()));
        if (check_subs) {
            channel = cha;
            System.out.println("already subscribed channel    " + channel_name);
        } else {
            try {
                channel = Constants.MAP_PUSHER.subscribePresence(channel_name, new PresenceChannelEventListener() {
                    @Override
                    public void userSubscribed(String channelName, User user) {
                        System.out.println(String.format("map A logged  user joined channel [%s]: %s, %s", channelName, user.getId(), user.getInfo() + "    " + DateFormat.getDateTimeInstance().format(new Date())));
                        if (Constants.PUSHER_ONLINE_LIST == null) {
                            Constants.PUSHER_ONLINE_LIST = new ArrayList<String>();
                        }
                        Constants.PUSHER_ONLINE_LIST.add(user.getId());
                    }

                    @Override
                    public void userUnsubscribed(String channelName, User user) {
                        System.out.println(String.format("map A user left channel [%s]: %s %s", channelName, user.getId(), user.getInfo()));
                        if (Constants.PUSHER_ONLINE_LIST.contains(user.getId())) {
                            System.out.println("removing channel");
                            Constants.PUSHER_ONLINE_LIST.remove(user.getId());
                        }
                    }

                    @Override
                    public void onAuthenticationFailure(String message, Exception e) {
                    }

                    @Override
                    public void onUsersInformationReceived(String channelName, Set<User> users) {
                    }

                    @Override
                    public void onSubscriptionSucceeded(String channelName) {
                        Constants.CHECK_SUBSCRIPTION = true;
                        System.out.println("map subscription success    " + channelName + DateFormat.getDateTimeInstance().format(new Date()));
                    }

                    @Override
                    public void onEvent(String channelName, String eventName, String data) {
                    }
                });

                channel.bind(Constants.PUSHER_CLIENT_NEW_MESSAGE_CHANNEL, new PresenceChannelEventListener() {

                    @Override
                    public void userSubscribed(String channelName, User user) {
                        System.out.println(String.format("A new user joined channel [%s]: %s, %s", channelName, user.getId(), user.getInfo()));
                    }

                    @Override
                    public void userUnsubscribed(String channelName, User user) {
                    }

                    @Override
                    public void onAuthenticationFailure(String message, Exception e) {
                        System.out.println("failed to authentoicate   ");
                    }

                    @Override
                    public void onUsersInformationReceived(String channelName, Set<User> users) {
                        System.out.println("user got");
                        for (User user : users) {
                            userSubscribed(channelName, user);
                        }
                    }

                    @Override
                    public void onSubscriptionSucceeded(String channelName) {
                        Log.e("success", "SubscriptionSucceeded");
                        System.out.println("onSubscriptionSucceeded");
                    }

                    @Override
                    public void onEvent(String channelName, final String eventName, final String data) {
                        Log.d("client new msg", "event" + data);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                String business_id = null, driver_id = null, person_id = null;

                                try {
                                    if (Constants.checkString(data)) {
                                        JSONObject jobj = new JSONObject(data);
                                        if (jobj instanceof JSONObject) {
                                            String pusherId = jobj.optString("from");
                                            if (Constants.checkString(pusherId)) {
                                                String[] arr = pusherId.split("_");
                                                business_id = arr[0].trim();
                                                driver_id = arr[1].trim();
                                                person_id = arr[2].trim();
                                                String type_id = arr[3].trim();
                                                String vehicle_id = arr[4].trim();
                                            }
                                        }
                                    }
                                } catch (Exception exx) {
                                    exx.printStackTrace();
                                }

                                if (Constants.isConnected(MapScreenActivity.this)) {
                                    headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                    getMessageCounter();
                                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                                        if (Constants.FRIEND_MODEL != null && Constants.checkString(Constants.FRIEND_MODEL.getFriendId())
                                                && person_id.equalsIgnoreCase(Constants.FRIEND_MODEL.getFriendId()) &&
                                                LoginDetailPref.getInt("menu", Constants.MAP) == Constants.FRIEND && Constants.UPDATE) {
                                            System.out.println("friend screen open    ");
                                            Intent intent = new Intent("friend");
                                            LocalBroadcastManager.getInstance(MapScreenActivity.this).sendBroadcast(intent);
                                        } else if (Constants.MESSAGE_MODEL != null && Constants.checkString(Constants.MESSAGE_MODEL.getSenderPersonId())
                                                && Constants.CHAT_USER_PROFILE != null && business_id.equalsIgnoreCase(Constants.CHAT_USER_PROFILE.businessId) && driver_id.equalsIgnoreCase(Constants.CHAT_USER_PROFILE.driverId)
                                                && person_id.equalsIgnoreCase(Constants.CHAT_USER_PROFILE.personId) &&
                                                LoginDetailPref.getInt("menu", Constants.MAP) == Constants.MESSAGE && Constants.UPDATE) {
                                            System.out.println("message screen open    ");
                                            Intent intent = new Intent("message");
                                            LocalBroadcastManager.getInstance(MapScreenActivity.this).sendBroadcast(intent);
                                        } else if (Constants.CAB_MODEL != null && Constants.MESSAGE_MODEL != null && Constants.checkString(Constants.CAB_MODEL.businessId) &&
                                                Constants.checkString(Constants.CAB_MODEL.driverId) && business_id.equalsIgnoreCase(Constants.CAB_MODEL.businessId) &&
                                                driver_id.equalsIgnoreCase(Constants.CAB_MODEL.driverId) && Constants.UPDATE) {
                                            System.out.println("cabfirm chat screen open    ");
                                            Intent intent = new Intent("cabfirm");
                                            LocalBroadcastManager.getInstance(MapScreenActivity.this).sendBroadcast(intent);
                                        }
                                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                                        if (Constants.MESSAGE_MODEL != null && Constants.checkString(Constants.MESSAGE_MODEL.getSenderBusinessId()) &&
                                                Constants.checkString(Constants.MESSAGE_MODEL.getSenderDriverId()) && business_id.equalsIgnoreCase(Constants.CHAT_USER_PROFILE.businessId) &&
                                                driver_id.equalsIgnoreCase(Constants.CHAT_USER_PROFILE.driverId) && person_id.equalsIgnoreCase(Constants.CHAT_USER_PROFILE.personId)
                                                && LoginDetailPref.getInt("menu", Constants.MAP) == Constants.MESSAGE && Constants.UPDATE) {
                                            Intent intent = new Intent("message");
                                            LocalBroadcastManager.getInstance(MapScreenActivity.this).sendBroadcast(intent);
                                        } else if (Constants.PASSENGER_CONTACT_FEEDBACK_UPDATE && Constants.PASSENGER_CONTACT_DATA != null &&
                                                business_id.equalsIgnoreCase(Constants.PASSENGER_CONTACT_DATA.businessId) && driver_id.equalsIgnoreCase(Constants.PASSENGER_CONTACT_DATA.driverId) && person_id.equalsIgnoreCase(Constants.PASSENGER_CONTACT_DATA.personId)) {
                                            Intent intent = new Intent("passengerMsg");
                                            LocalBroadcastManager.getInstance(MapScreenActivity.this).sendBroadcast(intent);
                                        }
                                    }
                                } else {
                                    headerLayout.setBackgroundColor(Color.RED);
                                }
                            }
                        });
                    }
                });

                channel.bind(Constants.PUSHER_TOKBOX_CALL, new PresenceChannelEventListener() {

                    @Override
                    public void userSubscribed(String channelName, User user) {
                        System.out.println(String.format(" pusher tokbox A new user joined channel [%s]: %s, %s", channelName, user.getId(), user.getInfo()));
                    }

                    @Override
                    public void userUnsubscribed(String channelName, User user) {
                    }

                    @Override
                    public void onAuthenticationFailure(String message, Exception e) {
                        System.out.println("failed to authentoicate   ");
                    }

                    @Override
                    public void onUsersInformationReceived(String channelName, Set<User> users) {
                        System.out.println("user got");
                        for (User user : users) {
                            userSubscribed(channelName, user);
                        }
                    }

                    @Override
                    public void onSubscriptionSucceeded(String channelName) {
                        Log.e("success", "SubscriptionSucceeded");
                        System.out.println("pusher tokbox onSubscriptionSucceeded");
                    }

                    @Override
                    public void onEvent(String channelName, final String eventName, final String data) {
                        Log.d("new tokbox message", "event" + data);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    String business_id = null, driver_id = null, person_id = null, name = null;
                                    String receiver_business_id = null, receiver_driver_id = null, receiver_person_id = null;
                                    String from = null;
                                    int status = 0;

                                    if (Constants.checkString(data)) {
                                        JSONObject jobj = new JSONObject(data);
                                        if (jobj instanceof JSONObject) {
                                            String pusherId = jobj.optString("from");
                                            from = pusherId;
                                            if (Constants.checkString(pusherId)) {
                                                String[] arr = pusherId.split("_");
                                                business_id = arr[0].trim();
                                                driver_id = arr[1].trim();
                                                person_id = arr[2].trim();
                                                String type_id = arr[3].trim();
                                                String vehicle_id = arr[4].trim();
                                            }

                                            if (jobj.has("session")) {
                                                Constants.TOKBOX_SESSION_ID = jobj.optString("session");
                                                Constants.TOKBOX_TOKEN = jobj.optString("token");
                                                name = jobj.optString("name");
                                                String receiver = jobj.optString("receiver");
                                                String to = jobj.optString("to");
                                                if (Constants.checkString(to)) {
                                                    String[] arr = to.split("_");
                                                    receiver_business_id = arr[0].trim();
                                                    receiver_driver_id = arr[1].trim();
                                                    receiver_person_id = arr[2].trim();
                                                }
                                            } else if (jobj.has("flag")) {
                                                if (jobj.optString("flag").equalsIgnoreCase("yes")) {
                                                    status = 1;
                                                } else if (jobj.optString("flag").equalsIgnoreCase("reject")) {
                                                    status = 2;
                                                } else if (jobj.optString("flag").equalsIgnoreCase("stop")) {
                                                    status = 3;
                                                }
                                            }
                                        }
                                        System.out.println(" status    " + status);
                                        if (status != 0) {
                                            Intent intent = new Intent("calling");
                                            Constants.CALLING_STATUS = String.valueOf(status);
                                            LocalBroadcastManager.getInstance(MapScreenActivity.this).sendBroadcast(intent);
                                        } else {
                                            if (receiver_business_id.equalsIgnoreCase(Constants.USER_MODEL.getBusinessId())
                                                    && receiver_driver_id.equalsIgnoreCase(Constants.USER_MODEL.getDriverId())
                                                    && receiver_person_id.equalsIgnoreCase(Constants.USER_MODEL.getPersonId())) {
                                                if (Constants.CALL_ACTIVE) {
                                                    // Already in a call: reject the incoming one
                                                    try {

                                                        if (Constants.MAP_PUSHER != null && Constants.MAP_PUSHER.getConnection() != null &&
                                                                Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTED) {
                                                            JSONObject json = new JSONObject();
                                                            json.put("from", Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId()
                                                                    + "_" + Constants.USER_MODEL.getPersonId() + "_0_0");
                                                            json.put("flag", "reject");
                                                            json.put("to", from);
                                                            json.put("class", "1111");
                                                            Constants.CALLING_CHANNEL.trigger(Constants.PUSHER_TOKBOX_CALL, json.toString());
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    if (Constants.isConnected(MapScreenActivity.this)) {
                                                        headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                                        Constants.CALL_STATUS = 2;
                                                        new getCallerAvailability(from).execute();
                                                    } else {
                                                        headerLayout.setBackgroundColor(Color.RED);
                                                    }
                                                    String id = business_id + "_" + driver_id + "_" + person_id + "_0_0";
                                                    Intent callScreen = new Intent(getApplicationContext(), ReceiveCallScreenActivity.class);
                                                    Constants.RECEIVER_ID = id;
                                                    Constants.RECEIVER_NAME = name;
                                                    Constants.RECEIVER_TO = from;
                                                    startActivity(callScreen);
                                                    overridePendingTransition(R.anim.left, R.anim.right);
                                                }
                                            } else if (business_id.equalsIgnoreCase(Constants.USER_MODEL.getBusinessId())
                                                    && driver_id.equalsIgnoreCase(Constants.USER_MODEL.getDriverId())
                                                    && person_id.equalsIgnoreCase(Constants.USER_MODEL.getPersonId())) {
                                            }

                                        }
                                    }
                                } catch (Exception exx) {
                                    exx.printStackTrace();
                                }
                            }
                        });
                    }
                });

                channel.bind(Constants.PUSHER_LOCATION_CHANGE_CHANNEL, new PresenceChannelEventListener() {

                    @Override
                    public void userSubscribed(String channelName, User user) {
                        System.out.println(String.format("A new user joined channel [%s]: %s, %s", channelName, user.getId(), user.getInfo()));
                    }

                    @Override
                    public void userUnsubscribed(String channelName, User user) {
                    }

                    @Override
                    public void onAuthenticationFailure(String message, Exception e) {
                        System.out.println("failed to authentoicate   ");
                    }

                    @Override
                    public void onUsersInformationReceived(String channelName, Set<User> users) {
                        System.out.println("user got");
                        for (User user : users) {
                            userSubscribed(channelName, user);
                        }
                    }

                    @Override
                    public void onSubscriptionSucceeded(String channelName) {
                        Log.e("success", "SubscriptionSucceeded");
                        System.out.println("onSubscriptionSucceeded");
                    }

                    @Override
                    public void onEvent(String channelName, final String eventName, final String data) {
                        Log.d("friend/driver location", "event" + data);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    System.out.println("" + data);

                                    if (Constants.checkString(data)) {
                                        JSONObject jobj = new JSONObject(data);
                                        if (jobj instanceof JSONObject) {
                                            String pusherId = jobj.getString("from");
                                            String lat = jobj.optString("lat");
                                            String lng = jobj.optString("lng");
                                            String acc = jobj.optString("acc");

                                            String loggedUser = LoginDetailPref.getString("businessId", "0") + "_" + LoginDetailPref.getString("driverId", "0") + "_" + LoginDetailPref.getString("personId", "0") + "_0_0";

                                            if (!pusherId.equalsIgnoreCase(loggedUser)) {

                                                for (int i = 0; i < markerList.size(); i++) {

                                                    final Marker marker = markerList.get(i);

                                                    System.out.println("markerrrrrrrr     " + marker.getTitle() + "    " + marker.getSnippet());

                                                    // Marker titles carry the ids separated by ':'
                                                    String[] split_title_data = marker.getTitle().split(":");
                                                    String final_marker_id = split_title_data[1].trim() + "_" + split_title_data[2].trim() + "_" + split_title_data[3].trim() + "_0_0";

                                                    if (pusherId.equalsIgnoreCase(final_marker_id)) {

                                                        System.out.println("matcheddddddddddddddddddddddd");

                                                        final LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                                                        final long start = SystemClock.uptimeMillis();
                                                        final Handler handler = new Handler();
                                                        final Interpolator interpolator = new LinearInterpolator();

                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                long elapsed = SystemClock.uptimeMillis() - start;
                                                                float t = interpolator.getInterpolation((float) elapsed
                                                                        / 500);

                                                                if (marker != null) {
                                                                    marker.setPosition(latLng);
                                                                    marker.setAnchor(0.5f, 0.5f);

                                                                    if (t < 1.0) {
                                                                        handler.postDelayed(this, 16);
                                                                        marker.setVisible(true);
                                                                    } else {
                                                                        marker.setVisible(true);
                                                                    }
                                                                }
                                                            }
                                                        });

                                                    } else {
                                                        System.out.println("not matcheddddddddd");
                                                    }
                                                }
                                            } else {
                                                System.out.println("logged user movement");

                                            }
                                        }
                                    }
                                } catch (Exception ex) {

                                }

                            }
                        });
                    }

                });

                channel.bind(Constants.PUSHER_BOOKING_UPDATE_CHANNEL, new PresenceChannelEventListener() {

                    @Override
                    public void userSubscribed(String channelName, User user) {
                        System.out.println(String.format("A new user joined channel [%s]: %s, %s", channelName, user.getId(), user.getInfo()));
                    }

                    @Override
                    public void userUnsubscribed(String channelName, User user) {
                    }

                    @Override
                    public void onAuthenticationFailure(String message, Exception e) {
                        System.out.println("failed to authentoicate   ");
                    }

                    @Override
                    public void onUsersInformationReceived(String channelName, Set<User> users) {
                        System.out.println("user got");
                        for (User user : users) {
                            userSubscribed(channelName, user);
                        }
                    }

                    @Override
                    public void onSubscriptionSucceeded(String channelName) {
                        Log.e("success", "SubscriptionSucceeded");
                        System.out.println("onSubscriptionSucceeded");
                    }

                    @Override
                    public void onEvent(String channelName, final String eventName, final String data) {
                        Log.d("booking update", "event" + data);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    System.out.println("" + data);

                                    if (Constants.checkString(data)) {
                                        JSONObject jobj = new JSONObject(data);
                                        if (jobj instanceof JSONObject) {
                                            String pusherId = jobj.getString("from");
                                            String bookingStatus = jobj.optString("entityStatus");
                                            if (Constants.checkString(pusherId)) {
                                                String[] arr = pusherId.split("_");
                                                String business_id = arr[0].trim();
                                                String driver_id = arr[1].trim();
                                                String person_id = arr[2].trim();
                                                String booking_id = arr[3].trim();
                                                String user_type = arr[4].trim();

                                                String entity_type = "8";
                                                if (!business_id.equalsIgnoreCase("0") && !person_id.equalsIgnoreCase("0") && !booking_id.equalsIgnoreCase("0")) {
                                                    entity_type = "16";
                                                }

                                                if (Constants.BOOKING_MODEL == null) {
                                                    Constants.BOOKING_MODEL = new BookingModel();
                                                }

                                                Constants.BOOKING_MODEL.setDriverId(driver_id);
                                                Constants.BOOKING_MODEL.setBusinessId(business_id);

                                                System.out.println("ids    " + person_id + "   " + Constants.BOOKING_MODEL.getBookingId() + "   " + booking_id + "   " + Constants.USER_MODEL.getPersonId());

                                                if(Constants.USER_MODEL!=null && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true") && Constants.USER_MODEL.getPersonId().equalsIgnoreCase(person_id)
                                                        || (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true") && Constants.USER_MODEL.getBusinessId().equalsIgnoreCase(business_id) &&
                                                        Constants.USER_MODEL.getDriverId().equalsIgnoreCase(driver_id))) {
                                                    if (LoginDetailPref.getInt("menu", Constants.MAP) == Constants.MAP) {

                                                        boolean checkValidBooking = false;
                                                        int index = 0;

                                                        System.out.println("after booking map refresh2222  " + shownMarkerList.size() + "    " + markerList.size());

                                                        for (int i = 0; i < shownMarkerList.size(); i++) {

                                                            HashMap<String, String> hmPlace = shownMarkerList.get(i);
                                                            String book_business_id = hmPlace.get("BusinessId");
                                                            String book_driver_id = hmPlace.get("DriverId");
                                                            String book_booking_id = hmPlace.get("BookingId");
                                                            String book_person_id = hmPlace.get("PersonId");

                                                            System.out.println("booking ids match2222    " + book_business_id + "  " + business_id + "  " + book_driver_id + "     " + driver_id + "    " + book_person_id + "   " + person_id + "   " + book_booking_id + "     " + booking_id);

                                                            if (book_business_id.equalsIgnoreCase(business_id) && book_driver_id.equalsIgnoreCase(driver_id) && book_person_id.equalsIgnoreCase(person_id) && book_booking_id.equalsIgnoreCase(booking_id)) {
                                                                index = i;
                                                                checkValidBooking = true;
                                                                hmPlace.put("EntityStatus", bookingStatus);
                                                                shownMarkerList.set(index, hmPlace);
                                                                break;
                                                            }
                                                        }
                                                        System.out.println("booking found  " + checkValidBooking + "  " + index);
                                                        if (checkValidBooking) {
                                                            // Replace the booking's marker with one showing its new status
                                                            Marker currentMarker = markerList.get(index);
                                                            String snippet = currentMarker.getSnippet();
                                                            String title = currentMarker.getTitle();
                                                            LatLng mLatLng = currentMarker.getPosition();
                                                            currentMarker.remove();
                                                            MarkerOptions markerOption = null;
                                                            if (bookingStatus.equalsIgnoreCase("1")) {
                                                                markerOption = new MarkerOptions();
                                                                markerOption.position(mLatLng);
                                                                markerOption.snippet(snippet);
                                                                markerOption.title(title);
                                                                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.accepted_cab));
                                                            } else if (bookingStatus.equalsIgnoreCase("2")) {
                                                                markerOption = new MarkerOptions();
                                                                markerOption.position(mLatLng);
                                                                markerOption.snippet(snippet);
                                                                markerOption.title(title);
                                                                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.declined_cab));
                                                            }
                                                            Constants.lastBouncingMarker = null;

                                                            MapScreenActivity.this.markerUpdatedIds.add(pusherId);

                                                            Marker pin_marker = GOOGLE_MAP.addMarker(markerOption);
                                                            pin_marker.setDraggable(false);

                                                        }
                                                    } else {
                                                        if(Constants.BOOKING_STATUS_UPDATE && Constants.BOOKING_MODEL!=null && Constants.BOOKING_MODEL.getBookingId().equalsIgnoreCase(booking_id)){
                                                            Intent intent = new Intent("booking");
                                                            intent.putExtra("status", bookingStatus);
                                                            LocalBroadcastManager.getInstance(MapScreenActivity.this).sendBroadcast(intent);
                                                        }
                                                    }
                                                }
                                                if(Constants.checkString(bookingStatus)) {
                                                    if (Constants.USER_MODEL != null && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true") && Constants.USER_MODEL.getPersonId().equalsIgnoreCase(person_id)) {
                                                        if (bookingStatus.equalsIgnoreCase("1")) {
                                                            Constants.BOOKING_MODEL.setPersonId(person_id);
                                                            Constants.BOOKING_MODEL.setBookingId(booking_id);
                                                            Constants.BOOKING_MODEL.setEntityStatus(bookingStatus);
                                                            Constants.BOOKING_MODEL.setEntityType(entity_type);
                                                            loginDetailPref_editor.putInt("menu", Constants.BOOKING).apply();
                                                            System.out.println("booking 1111");
                                                            Constants.BOOKING_MODEL.setBookingCancelled("0");

                                                            Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;

                                                            Constants.lastBouncingId = null;
                                                            Constants.lastBouncingMarker = null;
                                                            Constants.bounceId = null;

                                                            if(!Constants.BOOKING_STATUS_UPDATE) {
                                                                Constants.VIEW_MAP_SHOW = false;
                                                                Intent move = new Intent(MapScreenActivity.this, BookingStatusActivity.class);
                                                                move.putExtra("class", "map");
                                                                startActivity(move);
                                                                overridePendingTransition(R.anim.left, R.anim.right);
                                                            }
                                                            else{
                                                                System.out.println("already open status");
                                                            }
                                                        } else if (bookingStatus.equalsIgnoreCase("2")) {
                                                            Constants.BOOKING_MODEL.setBookingCancelled("1");
                                                        }
                                                    }
                                                    else if (Constants.USER_MODEL != null && Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true") && Constants.USER_MODEL.getBusinessId().equalsIgnoreCase(business_id)
                                                            && Constants.USER_MODEL.getDriverId().equalsIgnoreCase(driver_id)) {

                                                    }
                                                }

                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }
                        });
                    }

                });

                channel.bind(Constants.PUSHER_TWILIO_CALL, new PresenceChannelEventListener() {

                    @Override
                    public void userSubscribed(String channelName, User user) {
                        System.out.println(String.format("A new user joined channel [%s]: %s, %s", channelName, user.getId(), user.getInfo()));
                    }

                    @Override
                    public void userUnsubscribed(String channelName, User user) {
                    }

                    @Override
                    public void onAuthenticationFailure(String message, Exception e) {
                        System.out.println("failed to authentoicate   ");
                    }

                    @Override
                    public void onUsersInformationReceived(String channelName, Set<User> users) {
                        System.out.println("user got");
                        for (User user : users) {
                            userSubscribed(channelName, user);
                        }
                    }

                    @Override
                    public void onSubscriptionSucceeded(String channelName) {
                        Log.e("success", "SubscriptionSucceeded");
                        System.out.println("onSubscriptionSucceeded");
                    }

                    @Override
                    public void onEvent(String channelName, final String eventName, final String data) {
                        Log.d("twilio call update", "event" + data);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    String business_id = null, driver_id = null, person_id = null;
                                    String receiver_business_id = null, receiver_driver_id = null, receiver_person_id = null;
                                    String from = null;
                                    int status = 0;

                                    if (Constants.checkString(data)) {
                                        JSONObject jobj = new JSONObject(data);
                                        if (jobj instanceof JSONObject) {
                                            String pusherId = jobj.optString("from");
                                            Constants.CALLER_NAME = jobj.optString("caller");
                                            from = pusherId;
                                            Constants.CALLER_ID = pusherId;
                                            String receiver = jobj.optString("to");
                                            if (Constants.checkString(receiver)) {
                                                String[] arr = receiver.split("_");
                                                receiver_business_id = arr[0].trim();
                                                receiver_driver_id = arr[1].trim();
                                                receiver_person_id = arr[2].trim();
                                            }

                                            if (Constants.checkString(pusherId)) {
                                                String[] arr = pusherId.split("_");
                                                business_id = arr[0].trim();
                                                driver_id = arr[1].trim();
                                                person_id = arr[2].trim();
                                                String type_id = arr[3].trim();
                                                String vehicle_id = arr[4].trim();
                                            }

                                            if (jobj.has("flag")) {
                                                if (jobj.optString("flag").equalsIgnoreCase("yes")) {
                                                    status = 1;
                                                } else if (jobj.optString("flag").equalsIgnoreCase("reject")) {
                                                    status = 2;
                                                } else if (jobj.optString("flag").equalsIgnoreCase("stop")) {
                                                    status = 3;
                                                } else if (jobj.optString("flag").equalsIgnoreCase("accept")) {
                                                    status = 4;
                                                }
                                            }
                                        }
                                        System.out.println(" status    " + status);
                                        if (status != 0) {
                                            Intent intent = new Intent("calling");
                                            Constants.CALLING_STATUS = String.valueOf(status);
                                            LocalBroadcastManager.getInstance(MapScreenActivity.this).sendBroadcast(intent);
                                        } else {
                                            if (receiver_business_id.equalsIgnoreCase(Constants.USER_MODEL.getBusinessId())
                                                    && receiver_driver_id.equalsIgnoreCase(Constants.USER_MODEL.getDriverId())
                                                    && receiver_person_id.equalsIgnoreCase(Constants.USER_MODEL.getPersonId())) {
                                                if (Constants.CALL_ACTIVE) {
                                                    System.out.println("Ongoing call");
                                                    try {
                                                        JSONObject json = new JSONObject();
                                                        json.put("from", Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId()
                                                                + "_" + Constants.USER_MODEL.getPersonId() + "_0_0");
                                                        json.put("flag", "reject");
                                                        json.put("to", from);
                                                        json.put("class", "2222");
                                                        Constants.CALLING_CHANNEL.trigger(Constants.PUSHER_TWILIO_CALL, json.toString());
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    if (Constants.isConnected(MapScreenActivity.this)) {
                                                        headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                                        Constants.CALL_STATUS = 1;
                                                        new getCallerAvailability(from).execute();
                                                    } else {
                                                        headerLayout.setBackgroundColor(Color.RED);
                                                    }
                                                }
                                            } else if (business_id.equalsIgnoreCase(Constants.USER_MODEL.getBusinessId())
                                                    && driver_id.equalsIgnoreCase(Constants.USER_MODEL.getDriverId())
                                                    && person_id.equalsIgnoreCase(Constants.USER_MODEL.getPersonId())) {
                                            }

                                        }
                                    }
                                } catch (Exception exx) {
                                    exx.printStackTrace();
                                }
                            }
                        });
                    }
                });

                channel.bind(Constants.PUSHER_SOS_MESSAGE_CHANNEL, new PresenceChannelEventListener() {

                    @Override
                    public void userSubscribed(String channelName, User user) {
                        System.out.println(String.format("A new user joined channel [%s]: %s, %s", channelName, user.getId(), user.getInfo()));
                    }

                    @Override
                    public void userUnsubscribed(String channelName, User user) {
                    }

                    @Override
                    public void onAuthenticationFailure(String message, Exception e) {
                        System.out.println("failed to authentoicate   ");
                    }

                    @Override
                    public void onUsersInformationReceived(String channelName, Set<User> users) {
                        System.out.println("user got");
                        for (User user : users) {
                            userSubscribed(channelName, user);
                        }
                    }

                    @Override
                    public void onSubscriptionSucceeded(String channelName) {
                        Log.e("success", "SubscriptionSucceeded");
                        System.out.println("onSubscriptionSucceeded");
                    }

                    @Override
                    public void onEvent(String channelName, final String eventName, final String data) {
                        Log.d("new message333", "event" + data);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {


                                    if (Constants.checkString(data)) {
                                        JSONObject jobj = new JSONObject(data);
                                        if (jobj instanceof JSONObject) {
                                            String pusherId = jobj.optString("from");
                                            if (Constants.checkString(pusherId)) {
                                                String[] arr = pusherId.split("_");
                                                String business_id = arr[0].trim();
                                                String driver_id = arr[1].trim();
                                                String person_id = arr[2].trim();
                                                String type_id = arr[3].trim();
                                                String vehicle_id = arr[4].trim();

                                                if ((Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true") && !Constants.USER_MODEL.getPersonId().equalsIgnoreCase(person_id))
                                                        || (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true") && !Constants.USER_MODEL.getDriverId().equalsIgnoreCase(driver_id) && !Constants.USER_MODEL.getBusinessId().equalsIgnoreCase(business_id))) {
                                                    Constants.customToast(MapScreenActivity.this, jobj.optString("message")).show();
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ex) {

                                }

                            }
                        });
                    }
                });

                if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                    channel.bind(Constants.PUSHER_BOOKING_ACTUAL_COST_UPDATE_CHANNEL, new PresenceChannelEventListener() {

                        @Override
                        public void userSubscribed(String channelName, User user) {
                            System.out.println(String.format("A new user joined channel [%s]: %s, %s", channelName, user.getId(), user.getInfo()));
                        }

                        @Override
                        public void userUnsubscribed(String channelName, User user) {
                        }

                        @Override
                        public void onAuthenticationFailure(String message, Exception e) {
                            System.out.println("failed to authentoicate   ");
                        }

                        @Override
                        public void onUsersInformationReceived(String channelName, Set<User> users) {
                            System.out.println("user got");
                            for (User user : users) {
                                userSubscribed(channelName, user);
                            }
                        }

                        @Override
                        public void onSubscriptionSucceeded(String channelName) {
                            Log.e("success", "SubscriptionSucceeded");
                            System.out.println("onSubscriptionSucceeded");
                        }

                        @Override
                        public void onEvent(String channelName, final String eventName, final String data) {
                            Log.d("client new msg", "event" + data);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        if (Constants.checkString(data)) {
                                            JSONObject jobj = new JSONObject(data);
                                            if (jobj instanceof JSONObject) {
                                                String actual_cost = jobj.getString("actualcost");
                                                String pusherId = jobj.getString("from");
                                                if (Constants.checkString(pusherId)) {
                                                    String[] arr = pusherId.split("_");
                                                    String business_id = arr[0].trim();
                                                    String driver_id = arr[1].trim();
                                                    String person_id = arr[2].trim();
                                                    String booking_id = arr[3].trim();
                                                    String user_type = arr[4].trim();

                                                    if (Constants.BOOKING_STATUS_UPDATE && Constants.BOOKING_MODEL!=null && person_id.equalsIgnoreCase(Constants.BOOKING_MODEL.getPersonId())
                                                            && booking_id.equalsIgnoreCase(Constants.BOOKING_MODEL.getBookingId())) {
                                                        Constants.customToast(MapScreenActivity.this,"Actual Cost updated by Business/Driver").show();
                                                        Intent intent = new Intent("booking");
                                                        intent.putExtra("actual_cost", actual_cost);
                                                        LocalBroadcastManager.getInstance(MapScreenActivity.this).sendBroadcast(intent);
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception exx) {
                                        exx.printStackTrace();
                                    }

                                }
                            });
                        }
                    });

                    channel.bind(Constants.PUSHER_BOOKING_ASSIGN_10_CAB_CHANNEL, new PresenceChannelEventListener() {

                        @Override
                        public void userSubscribed(String channelName, User user) {
                            System.out.println(String.format("A new user joined channel [%s]: %s, %s", channelName, user.getId(), user.getInfo()));
                        }

                        @Override
                        public void userUnsubscribed(String channelName, User user) {
                        }

                        @Override
                        public void onAuthenticationFailure(String message, Exception e) {
                            System.out.println("failed to authentoicate   ");
                        }

                        @Override
                        public void onUsersInformationReceived(String channelName, Set<User> users) {
                            System.out.println("user got");
                            for (User user : users) {
                                userSubscribed(channelName, user);
                            }
                        }

                        @Override
                        public void onSubscriptionSucceeded(String channelName) {
                            Log.e("success", "SubscriptionSucceeded");
                            System.out.println("onSubscriptionSucceeded");
                        }

                        @Override
                        public void onEvent(String channelName, final String eventName, final String data) {
                            Log.d("10 cab message", "event" + data);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        if (Constants.checkString(data)) {
                                            JSONObject jobj = new JSONObject(data);
                                            if (jobj instanceof JSONObject) {
                                                BookingModel booking_detail = new BookingModel();
                                                booking_detail.setFrom(jobj.optString("from"));
                                                booking_detail.setBookingAddress(jobj.optString("bookingFrom"));
                                                booking_detail.setBookingDateTime(jobj.optString("bookingDateTime"));
                                                booking_detail.setEndAddress(jobj.optString("BookingEndAddress"));
                                                booking_detail.setFullName(jobj.optString("businessname"));
                                                booking_detail.setRating(jobj.optString("businessrating"));
                                                booking_detail.setCommentCount(jobj.optString("businesscommentcount"));
                                                String bookingStatus = jobj.optString("entityStatus");
                                                String to_id = jobj.optString("to");

                                                if (Constants.checkString(booking_detail.getFrom())) {
                                                    String from = booking_detail.getFrom();
                                                    String[] arr = from.split("_");
                                                    String business_id = arr[0].trim();
                                                    String driver_id = arr[1].trim();
                                                    String person_id = arr[2].trim();
                                                    String booking_id = arr[3].trim();

                                                    if (!Constants.checkString(bookingStatus)) {
                                                        bookingStatus = "0";
                                                    }

                                                    // Status 256: no cab firm took the booking
                                                    if (Constants.checkString(bookingStatus) && !bookingStatus.equalsIgnoreCase("256")
                                                            && person_id.equalsIgnoreCase(Constants.USER_MODEL.getPersonId()) && Constants.checkString(Constants.USER_MODEL.getIsUser())
                                                            && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                                                        try {
                                                            Constants.customToast(MapScreenActivity.this,"We are calling "+booking_detail.getFullName() + " now.").show();
                                                        } catch (Exception ex) {

                                                        }

                                                        Constants.bounceId =booking_detail.getFrom();
                                                        bouncePin(Constants.bounceId);
                                                        if(Constants.OTHER_CLASS){
                                                            Intent intent = new Intent("cabCall");
                                                            intent.putExtra("name", booking_detail.getFullName());
                                                            LocalBroadcastManager.getInstance(MapScreenActivity.this).sendBroadcast(intent);
                                                        }

                                                    } else if(Constants.checkString(bookingStatus) && bookingStatus.equalsIgnoreCase("256") && person_id.equalsIgnoreCase(Constants.USER_MODEL.getPersonId()) && Constants.checkString(Constants.USER_MODEL.getIsUser())
                                                            && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")){
                                                        if(markerTimer!=null) {
                                                            markerTimer.cancel();
                                                            markerTimer.purge();
                                                        }
                                                        if (Constants.lastBouncingMarker != null) {
                                                            Constants.lastBouncingMarker.remove();
                                                        }
                                                        Constants.lastBouncingMarker = null;
                                                        Constants.lastBouncingId = null;
                                                        Constants.bounceId = null;

                                                        if(LoginDetailPref.getInt("menu",Constants.MAP)==Constants.MAP){
                                                            System.out.println("calls screen.............");
                                                            Intent intent = new Intent(getApplicationContext(), CabTryingActivity.class);
                                                            intent.putExtra("person", person_id);
                                                            intent.putExtra("booking", booking_id);
                                                            startActivity(intent);
                                                        }
                                                        else if(Constants.OTHER_CLASS){
                                                            Intent intent = new Intent("cabTryAgain");
                                                            intent.putExtra("person", person_id);
                                                            intent.putExtra("booking", booking_id);
                                                            LocalBroadcastManager.getInstance(MapScreenActivity.this).sendBroadcast(intent);
                                                            System.out.println("try again popup in other class");
                                                        }
                                                        else {
                                                            Intent intent = new Intent(getApplicationContext(), CabTryingActivity.class);
                                                            intent.putExtra("person", person_id);
                                                            intent.putExtra("booking", booking_id);
                                                            startActivity(intent);
                                                        }
                                                    }


                                                }
                                            }
                                        }
                                    } catch (Exception exx) {
                                        exx.printStackTrace();
                                    }

                                }
                            });
                        }
                    });
                } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                    channel.bind(Constants.PUSHER_BOOKING_PASSENGER_COST_UPDATE_CHANNEL, new PresenceChannelEventListener() {

                        @Override
                        public void userSubscribed(String channelName, User user) {
                            System.out.println(String.format("A new user joined channel [%s]: %s, %s", channelName, user.getId(), user.getInfo()));
                        }

                        @Override
                        public void userUnsubscribed(String channelName, User user) {
                        }

                        @Override
                        public void onAuthenticationFailure(String message, Exception e) {
                            System.out.println("failed to authentoicate   ");
                        }

                        @Override
                        public void onUsersInformationReceived(String channelName, Set<User> users) {
                            System.out.println("user got");
                            for (User user : users) {
                                userSubscribed(channelName, user);
                            }
                        }

                        @Override
                        public void onSubscriptionSucceeded(String channelName) {
                            Log.e("success", "SubscriptionSucceeded");
                            System.out.println("onSubscriptionSucceeded");
                        }

                        @Override
                        public void onEvent(String channelName, final String eventName, final String data) {
                            Log.d("client new msg22", "event" + data);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        if (Constants.checkString(data)) {
                                            JSONObject jobj = new JSONObject(data);
                                            if (jobj instanceof JSONObject) {
                                                String passenger_cost = jobj.getString("PassengerCost");
                                                String pusherId = jobj.getString("from");
                                                if (Constants.checkString(pusherId)) {
                                                    String[] arr = pusherId.split("_");
                                                    String business_id = arr[0].trim();
                                                    String driver_id = arr[1].trim();
                                                    String person_id = arr[2].trim();
                                                    String booking_id = arr[3].trim();
                                                    String user_type = arr[4].trim();

                                                    if (Constants.BOOKING_STATUS_UPDATE && Constants.BOOKING_MODEL!=null&& person_id.equalsIgnoreCase(Constants.BOOKING_MODEL.getPersonId())
                                                            && booking_id.equalsIgnoreCase(Constants.BOOKING_MODEL.getBookingId())) {
                                                        Constants.customToast(MapScreenActivity.this,"Passenger Paid updated by Passenger").show();
                                                        Intent intent = new Intent("booking");
                                                        intent.putExtra("passenger_cost", passenger_cost);
                                                        LocalBroadcastManager.getInstance(MapScreenActivity.this).sendBroadcast(intent);
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception exx) {

                                    }

                                }
                            });
                        }
                    });

                    channel.bind(Constants.PUSHER_BOOKING_ASSIGN_10_CAB_CHANNEL, new PresenceChannelEventListener() {

                        @Override
                        public void userSubscribed(String channelName, User user) {
                            System.out.println(String.format("A new user joined channel [%s]: %s, %s", channelName, user.getId(), user.getInfo()));
                        }

                        @Override
                        public void userUnsubscribed(String channelName, User user) {
                        }

                        @Override
                        public void onAuthenticationFailure(String message, Exception e) {
                            System.out.println("failed to authentoicate   ");
                        }

                        @Override
                        public void onUsersInformationReceived(String channelName, Set<User> users) {
                            System.out.println("user got");
                            for (User user : users) {
                                userSubscribed(channelName, user);
                            }
                        }

                        @Override
                        public void onSubscriptionSucceeded(String channelName) {
                            Log.e("success", "SubscriptionSucceeded");
                            System.out.println("onSubscriptionSucceeded");
                        }

                        @Override
                        public void onEvent(String channelName, final String eventName, final String data) {
                            Log.d("client new msg33", "event" + data);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (Constants.checkString(Constants.USER_MODEL.getIsDriver()) && Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                                        try {

                                            if (Constants.checkString(data)) {
                                                JSONObject jobj = new JSONObject(data);
                                                if (jobj instanceof JSONObject) {
                                                    BookingModel booking_detail = new BookingModel();
                                                    booking_detail.setFrom(jobj.optString("from"));
                                                    booking_detail.setBookingAddress(jobj.optString("bookingFrom"));
                                                    booking_detail.setBookingDateTime(jobj.optString("bookingDateTime"));
                                                    booking_detail.setEndAddress(jobj.optString("BookingEndAddress"));
                                                    booking_detail.setFullName(jobj.optString("fullname"));
                                                    booking_detail.setRating(jobj.optString("rating"));
                                                    booking_detail.setCommentCount(jobj.optString("commentcount"));
                                                    booking_detail.setStartLatitude(jobj.optString("StartLat"));
                                                    booking_detail.setStartLongitude(jobj.optString("StartLong"));

                                                    if (Constants.checkString(booking_detail.getFrom())) {

                                                        String from = booking_detail.getFrom();
                                                        String[] arr = from.split("_");
                                                        booking_detail.setBusinessId(arr[0].trim());
                                                        booking_detail.setDriverId(arr[1].trim());
                                                        booking_detail.setPersonId(arr[2].trim());
                                                        booking_detail.setBookingId(arr[3].trim());
                                                    }

                                                    if (Constants.REQUESTED_BOOKING_LIST == null) {
                                                        Constants.REQUESTED_BOOKING_LIST = new ArrayList<BookingModel>();
                                                    }
                                                    Constants.REQUESTED_BOOKING_LIST.add(booking_detail);

                                                    // Show the popup for the most recent request
                                                    if (Constants.REQUESTED_BOOKING_LIST != null && Constants.REQUESTED_BOOKING_LIST.size() > 0 && !Constants.POPUP_SHOWN) {

                                                        Constants.BOOKING_MODEL = new BookingModel();
                                                        Constants.BOOKING_MODEL.setFrom(Constants.REQUESTED_BOOKING_LIST.get(Constants.REQUESTED_BOOKING_LIST.size() - 1).getFrom());
                                                        Constants.BOOKING_MODEL.setBookingAddress(Constants.REQUESTED_BOOKING_LIST.get(Constants.REQUESTED_BOOKING_LIST.size() - 1).getBookingAddress());
                                                        Constants.BOOKING_MODEL.setBookingDateTime(Constants.REQUESTED_BOOKING_LIST.get(Constants.REQUESTED_BOOKING_LIST.size() - 1).getBookingDateTime());
                                                        Constants.BOOKING_MODEL.setEndAddress(Constants.REQUESTED_BOOKING_LIST.get(Constants.REQUESTED_BOOKING_LIST.size() - 1).getEndAddress());
                                                        Constants.BOOKING_MODEL.setFullName(Constants.REQUESTED_BOOKING_LIST.get(Constants.REQUESTED_BOOKING_LIST.size() - 1).getFullName());
                                                        Constants.BOOKING_MODEL.setRating(Constants.REQUESTED_BOOKING_LIST.get(Constants.REQUESTED_BOOKING_LIST.size() - 1).getRating());
                                                        Constants.BOOKING_MODEL.setCommentCount(Constants.REQUESTED_BOOKING_LIST.get(Constants.REQUESTED_BOOKING_LIST.size() - 1).getCommentCount());
                                                        Constants.BOOKING_MODEL.setStartLatitude(Constants.REQUESTED_BOOKING_LIST.get(Constants.REQUESTED_BOOKING_LIST.size() - 1).getStartLatitude());
                                                        Constants.BOOKING_MODEL.setStartLongitude(Constants.REQUESTED_BOOKING_LIST.get(Constants.REQUESTED_BOOKING_LIST.size() - 1).getStartLongitude());

                                                        if (Constants.checkString(Constants.BOOKING_MODEL.getFrom())) {
                                                            String from = Constants.BOOKING_MODEL.getFrom();
                                                            String[] arr = from.split("_");
                                                            Constants.BOOKING_MODEL.setBusinessId(arr[0].trim());
                                                            Constants.BOOKING_MODEL.setDriverId(arr[1].trim());
                                                            Constants.BOOKING_MODEL.setPersonId(arr[2].trim());
                                                            Constants.BOOKING_MODEL.setBookingId(arr[3].trim());
                                                        }

                                                        Intent intent = new Intent(getApplicationContext(), BookingPopupActivity.class);
                                                        startActivity(intent);

                                                    }
                                                }
                                            }
                                        } catch (Exception exx) {
                                            exx.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
