package com.valrinia.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.ParseInstallation;
import com.pusher.client.channel.PresenceChannel;
import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.User;
import com.pusher.client.connection.ConnectionState;
import com.valrinia.R;
import com.valrinia.model.BookingModel;
import com.valrinia.model.TouchableWrapper;
import com.valrinia.util.Constants;
import com.valrinia.webservice.JSONMethods;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Map screen. It subscribes to the presence channels listed in channelsToSubscribe through the
 * shared Constants.MAP_PUSHER client, reacts to booking-update events on them and can show a
 * downloaded QR code in a popup.
 */
public class MapScreenActivity extends FragmentActivity implements
        View.OnClickListener, GoogleMap.OnCameraChangeListener,
        GoogleApiClient.OnConnectionFailedListener, SensorEventListener, TouchableWrapper.DoubleClickCustomInterface, TouchableWrapper.SingleClickCustomInterface {

    /**
     * Static, so the values are shared across every instance of this activity and with the
     * listeners below.
     */
    static SharedPreferences LoginDetailPref;
    static SharedPreferences.Editor loginDetailPref_editor;
    public static com.pusher.client.channel.PresenceChannel channel;


    /**
     * Parallel to markerList. Entry n describes marker n by BusinessId, DriverId, PersonId and
     * BookingId.
     */
    public static ArrayList<HashMap<String, String>> shownMarkerList = null;
    Intent intent;
    ProgressDialog firstDialog = null;
    ProgressDialog dialog = null;
    public static GoogleMap GOOGLE_MAP;
    public static ArrayList<Marker> markerList;
    /**
     * Each entry is a one-character prefix followed by a channel name.
     */
    public static ArrayList<String> channelsToSubscribe = new ArrayList<String>();

    JSONMethods jsonMethod = null;
    ArrayList<String> markerUpdatedIds = null;

    /**
     * Fetches presence auth signatures for channelsToSubscribe in the background, then subscribes
     * and binds on the UI thread. Outcome is passed through fields, not the return value.
     */
    class getDataBaber extends AsyncTask<String, String, String> {

        String response;
        String result;
        boolean success = false;
        JSONArray jsonArray;
        String id;
        boolean running = false;
        JSONObject jObject = null;

        @Override
        protected String doInBackground(String... params) {
            jsonMethod = new JSONMethods();
            try {
                // With nothing to subscribe, no request is made and success stays false.
                if (channelsToSubscribe.size() > 0) {

                    // Signatures are requested only while the shared connection is up, because the
                    // request carries Constants.authSocketId. Pusher presence-channel auth signs
                    // the socket id, so a signature belongs to one connection.
                    if (Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTED) {

                        // Sends this device's identity in the same five-part layout that booking
                        // events carry in "from", with booking and group set to 0. For example,
                        // business 12, driver 3 and person 45 become "12_3_45_0_0".
                        response = jsonMethod.getData(channelsToSubscribe,
                                Constants.USER_MODEL.getBusinessId() + "_"
                                        + Constants.USER_MODEL.getDriverId()
                                        + "_" + Constants.USER_MODEL.getPersonId()
                                        + "_0_0", ParseInstallation.getCurrentInstallation().getObjectId(),
                                Constants.authSocketId);

                        // An empty response leaves success false and result unset.
                        if (Constants.checkString(response)) {
                            jObject = new JSONObject(response);
                            if (jObject instanceof JSONObject) {
                                jsonArray = jObject.optJSONArray("items");
                                for (int count = 0; count < jsonArray.length(); count++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(count);
                                    System.out.println("length is    " + jsonArray.length() + "   " + jsonObject);
                                    // Each item maps a trimmed Key to a Value that is itself a
                                    // JSON string, parsed here. A repeated key overwrites the
                                    // earlier entry. If a Value fails to parse, items stored
                                    // before it stay in the map, and success stays true when an
                                    // earlier item got through.
                                    Constants.pusherAuthSignatures.put(jsonObject.optString("Key").trim(), new JSONObject(jsonObject.optString("Value")));
                                    // Success becomes true only after at least one item is stored.
                                    // An empty items array leaves it false, so no channel is
                                    // subscribed.
                                    success = true;
                                }
                            } else {
                                result = Constants.ERROR;
                                success = false;
                            }
                        }
                    } else {
                        result = Constants.ERROR;
                        success = false;
                    }
                } else {
                    success = false;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The first dialog is closed whatever the outcome. A dialog already detached from
                // its window can throw here, so errors are ignored.
                if (firstDialog != null
                        && firstDialog.isShowing()
                        && !isFinishing()) {
                    firstDialog.dismiss();
                }
            } catch (final IllegalArgumentException e) {
            } catch (final Exception e) {
            } finally {
                // Cleared even when dismissal fails, so later dismiss attempts skip it.
                firstDialog = null;
            }
            // Subscriptions are attempted only after signatures were fetched.
            if (success) {
                for (int count = 0; count < channelsToSubscribe.size(); count++) {

                    // Each entry carries a one-character prefix that is not part of the channel
                    // name. For example, "0abc" subscribes to "abc". The prefix is checked again
                    // below to decide on the booking binding.
                    String channelName = channelsToSubscribe.get(count).substring(1);
                    System.out.println("channel to subscribe     " + channelName + DateFormat.getDateTimeInstance().format(new Date()));
                    // An already subscribed channel is reused rather than subscribed a second time
                    // under the same name.
                    com.pusher.client.channel.PresenceChannel cha = Constants.MAP_PUSHER.getPresenceChannel(channelName);
                    boolean isSubscribed = false;
                    if (cha != null) {
                        isSubscribed = cha.isSubscribed();
                    }
                    System.out.println("subscribed status for pin     " + isSubscribed + "   " + cha);
                    if (!isSubscribed) {
                        // Once set, running stays true for the rest of the loop. The progress
                        // dialog is then left for the subscription callback to close.
                        running = true;
                        System.out.println("socket issssss   " + Constants.MAP_PUSHER.getConnection().getSocketId() + "   " + Constants.authSocketId);
                        try {
                            channel = Constants.MAP_PUSHER.subscribePresence(channelName, new PresenceChannelEventListener() {
                                @Override
                                public void onSubscriptionSucceeded(final String channelName) {

                                    System.out.println("map pin subscription success    " + channelName + DateFormat.getDateTimeInstance().format(new Date()));
                                    try {
                                        if (firstDialog != null && firstDialog.isShowing()) {
                                            firstDialog.dismiss();
                                        }
                                    } catch (final IllegalArgumentException e) {
                                    } catch (final Exception e) {
                                    } finally {
                                        firstDialog = null;
                                    }

                                }

                                @Override
                                public void onEvent(final String channelName, final String eventName, final String data) {
                                }

                                @Override
                                public void onAuthenticationFailure(String message, Exception e) {
                                }

                                @Override
                                public void onUsersInformationReceived(String channelName, Set<User> users) {
                                    // Members already present are fed through userSubscribed, so
                                    // they are counted like later joiners.
                                    for (final User user : users) {
                                        userSubscribed(channelName, user);
                                    }
                                }

                                @Override
                                public void userSubscribed(String channelName, final User user) {
                                    System.out.println(String.format("map A new user joined channel [%s]: %s, %s", channelName, user.getId(), user.getInfo()));
                                    if (Constants.PUSHER_ONLINE_LIST == null) {
                                        Constants.PUSHER_ONLINE_LIST = new ArrayList<String>();
                                    }

                                    // Ids are appended without a duplicate check. A user seen on
                                    // two channels appears twice.
                                    Constants.PUSHER_ONLINE_LIST.add(user.getId());

                                }

                                @Override
                                public void userUnsubscribed(String channelName, User user) {
                                    System.out.println(String.format("map A user left channel [%s]: %s %s", channelName, user.getId(), user.getInfo()));
                                    if (Constants.PUSHER_ONLINE_LIST != null) {
                                        if (Constants.PUSHER_ONLINE_LIST.contains(user.getId())) {
                                            System.out.println("removing channel");

                                            // Removes one occurrence only, so a user counted twice
                                            // stays in the list until they leave both channels.
                                            Constants.PUSHER_ONLINE_LIST.remove(user.getId());

                                        }
                                    }
                                }

                            });
                        } catch (final Exception e) {

                            e.printStackTrace();
                            System.out.println(" exception       " + DateFormat.getDateTimeInstance().format(new Date()));

                        }

                    } else {
                        System.out.println("already subscribed   " + channelName);
                        channel = cha;

                    }

                    // When every channel was already subscribed, no subscription callback will
                    // arrive, so the dialog is closed here instead.
                    if (!running) {
                        try {
                            if (firstDialog != null && firstDialog.isShowing()) {
                                firstDialog.dismiss();
                            }
                        } catch (final IllegalArgumentException e) {
                        } catch (final Exception e) {
                        } finally {
                            firstDialog = null;
                        }
                    }

                    try {

                        if (channelsToSubscribe.size() > 0) {
                            // Only channels whose prefix is "0" get the booking-update listener.
                            // The listener is skipped when RESPONSE_BOOK_NOW is "0".
                            if (channelsToSubscribe.get(count).startsWith("0")) {

                                if (Constants.checkString(Constants.RESPONSE_BOOK_NOW)
                                        && Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")) {
                                    System.out.println("no need to bind this channel");
                                } else {
                                    // Binds on whichever channel the loop last assigned to the
                                    // static channel field.
                                    channel.bind(
                                            Constants.PUSHER_BOOKING_UPDATE_CHANNEL,
                                            new PresenceChannelEventListener() {

                                                @Override
                                                public void onAuthenticationFailure(
                                                        String message, Exception e) {
                                                    System.out.println("failed to authentoicate   ");

                                                }

                                                @Override
                                                public void onEvent(String channelName,
                                                                    String eventName, final String data) {
                                                    Log.d("message booking22222", "event" + data);
                                                    // Pusher delivers events on its own thread, so
                                                    // marker, preference and activity work is posted to
                                                    // the UI thread.
                                                    runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {

                                                            try {

                                                                System.out.println("" + data);
                                                                if (Constants
                                                                        .checkString(data)) {
                                                                    JSONObject jobj = new JSONObject(
                                                                            data);
                                                                    if (jobj instanceof JSONObject) {

                                                                        // "from" is required; getString throws without it
                                                                        // and the event is dropped. "entityStatus" is
                                                                        // optional and reads as an empty string when absent.
                                                                        String from = jobj
                                                                                .getString("from");
                                                                        String status = jobj
                                                                                .optString("entityStatus");
                                                                        if (Constants
                                                                                .checkString(from)) {
                                                                            // businessId_driverId_personId_bookingId_...

                                                                            String[] arr = from
                                                                                    .split("_");

                                                                            String business_id = arr[0]
                                                                                    .trim();
                                                                            String driverId = arr[1]
                                                                                    .trim();
                                                                            String personId = arr[2]
                                                                                    .trim();
                                                                            String bookingId = arr[3]
                                                                                    .trim();
                                                                            String groupId = arr[4]
                                                                                    .trim();
                                                                            String type;


                                                                            // The type is "16" only when business, person and
                                                                            // booking are all non-zero, and "8" otherwise. For
                                                                            // example, "12_3_45_678_0" gives 16 and "12_3_0_0_0"
                                                                            // gives 8. The driver id and group id are not
                                                                            // consulted.
                                                                            if (!business_id.equalsIgnoreCase("0")
                                                                                    && !personId.equalsIgnoreCase("0")
                                                                                    && !bookingId.equalsIgnoreCase("0")) {
                                                                                type = "16";
                                                                            } else {
                                                                                type = "8";
                                                                            }


                                                                            // The shared booking model is created on first use.
                                                                            // Its driver and business ids are overwritten by
                                                                            // every event, including events meant for other
                                                                            // users.
                                                                            if (Constants.BOOKING_MODEL == null) {
                                                                                Constants.BOOKING_MODEL = new BookingModel();
                                                                            }

                                                                            Constants.BOOKING_MODEL.setDriverId(driverId);
                                                                            Constants.BOOKING_MODEL.setBusinessId(business_id);


                                                                            // The event applies to this device when the user is
                                                                            // the rider with the same person id, or the driver
                                                                            // with the same business and driver ids.
                                                                            if ((Constants.USER_MODEL != null
                                                                                    && Constants.USER_MODEL.getIsUser()
                                                                                    .equalsIgnoreCase("true")
                                                                                    && Constants.USER_MODEL.getPersonId()
                                                                                    .equalsIgnoreCase(personId))
                                                                                    || (Constants.USER_MODEL.getIsDriver()
                                                                                    .equalsIgnoreCase("true")
                                                                                    && Constants.USER_MODEL.getBusinessId()
                                                                                    .equalsIgnoreCase(business_id)
                                                                                    && Constants.USER_MODEL.getDriverId()
                                                                                    .equalsIgnoreCase(driverId))) {

                                                                                // Markers are touched only while the map is the
                                                                                // active menu; "menu" defaults to MAP when unset.
                                                                                if (LoginDetailPref.getInt(
                                                                                        "menu",
                                                                                        Constants.MAP) == Constants.MAP) {

                                                                                    // check if booking already is there
                                                                                    System.out.println("after booking map refreshq111111  " + shownMarkerList.size() + "    " + markerList.size());
                                                                                    boolean bookingFound = false;
                                                                                    int position = 0;

                                                                                    for (int count = 0; count < shownMarkerList.size(); count++) {
                                                                                        HashMap<String, String> hmPlace = shownMarkerList.get(count);

                                                                                        String biddd = hmPlace.get("BusinessId");
                                                                                        String diddd = hmPlace.get("DriverId");
                                                                                        String bookingid = hmPlace.get("BookingId");

                                                                                        String personid = hmPlace.get("PersonId");
                                                                                        System.out.println("booking ids match    " + biddd + "  " + business_id + "  " + diddd + "     " + driverId + "    " + personid + "   " + personId + "   " + bookingid + "     " + bookingId);

                                                                                        // A marker matches only when all four ids agree,
                                                                                        // compared ignoring case. The first match wins.
                                                                                        if (biddd.equalsIgnoreCase(business_id) && diddd.equalsIgnoreCase(driverId) &&
                                                                                                personid.equalsIgnoreCase(personId) && bookingid.equalsIgnoreCase(bookingId)) {
                                                                                            bookingFound = true;
                                                                                            position = count;
                                                                                            break;
                                                                                        }

                                                                                    }
                                                                                    System.out.println("booking found  " + bookingFound + "  " + position);

                                                                                    if (bookingFound) {
                                                                                        // Uses the index found in shownMarkerList to pick
                                                                                        // from markerList, so both lists must hold the same
                                                                                        // bookings in the same order.
                                                                                        Marker marker = markerList.get(position);
                                                                                        String snippet = marker.getSnippet();
                                                                                        String title = marker.getTitle();
                                                                                        LatLng markerLocation = marker.getPosition();

                                                                                        // The old marker is removed and a new one added at
                                                                                        // the same position with the same title and snippet.
                                                                                        // Status "1" gets the accepted icon and status "2"
                                                                                        // the declined icon.
                                                                                        marker.remove();
                                                                                        Marker pin_marker;
                                                                                        MarkerOptions options = null;
                                                                                        if (status.equalsIgnoreCase("1")) {
                                                                                            options = new MarkerOptions();
                                                                                            options.position(markerLocation);

                                                                                            options.snippet(snippet);
                                                                                            options.title(title);
                                                                                            options.icon(BitmapDescriptorFactory
                                                                                                    .fromResource(R.drawable.accepted_cab));
                                                                                        } else if (status.equalsIgnoreCase("2")) {
                                                                                            options = new MarkerOptions();
                                                                                            options.position(markerLocation);

                                                                                            options.snippet(snippet);
                                                                                            options.title(title);
                                                                                            options.icon(BitmapDescriptorFactory
                                                                                                    .fromResource(R.drawable.declined_cab));
                                                                                        }

                                                                                        // Records the raw from string of each booking whose
                                                                                        // marker was replaced.
                                                                                        markerUpdatedIds.add(from);


                                                                                        pin_marker = GOOGLE_MAP
                                                                                                .addMarker(options);
                                                                                        pin_marker.setDraggable(false);


                                                                                    }


                                                                                } else {
                                                                                    // Away from the map, the status is forwarded as a
                                                                                    // local "booking" broadcast. This happens only while
                                                                                    // BOOKING_STATUS_UPDATE is set and the event's
                                                                                    // booking id equals the current booking's.
                                                                                    if (Constants.BOOKING_STATUS_UPDATE) {

                                                                                        if (Constants.BOOKING_MODEL != null
                                                                                                && Constants.BOOKING_MODEL.getBookingId().equalsIgnoreCase(bookingId)) {
                                                                                            Intent intent = new Intent("booking");
                                                                                            intent.putExtra("status", status);

                                                                                            LocalBroadcastManager.getInstance(MapScreenActivity.this).sendBroadcast(intent);

                                                                                        }

                                                                                    }
                                                                                }
                                                                            }

                                                                            // A second step, separate from the marker update,
                                                                            // that acts on the status for the rider who made the
                                                                            // booking.
                                                                            if (Constants.checkString(status)) {

                                                                                if (Constants.USER_MODEL != null
                                                                                        && Constants.USER_MODEL.getIsUser()
                                                                                        .equalsIgnoreCase("true")
                                                                                        && Constants.USER_MODEL.getPersonId()
                                                                                        .equalsIgnoreCase(personId)) {
                                                                                    // Status "1" makes the booking current. It fills the
                                                                                    // model, switches the saved menu to BOOKING, clears
                                                                                    // bounce state and opens the status screen.
                                                                                    if (status
                                                                                            .equalsIgnoreCase(
                                                                                                    "1")) {
                                                                                        // to confirm booking
                                                                                        Constants.BOOKING_MODEL.setPersonId(personId);
                                                                                        Constants.BOOKING_MODEL.setBookingId(bookingId);
                                                                                        Constants.BOOKING_MODEL.setEntityStatus(status);
                                                                                        Constants.BOOKING_MODEL.setEntityType(type);
                                                                                        loginDetailPref_editor.putInt("menu", Constants.BOOKING);
                                                                                        loginDetailPref_editor.putBoolean("ready", false);
                                                                                        // apply() writes asynchronously. The in-memory
                                                                                        // preference reflects the new menu at once, so later
                                                                                        // checks in this activity see BOOKING.
                                                                                        loginDetailPref_editor.apply();

                                                                                        Constants.BOOKING_MODEL.setBookingCancelled("0");

                                                                                        Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
                                                                                        Constants.lastBouncingMarker = null;
                                                                                        Constants.lastBouncingId = null;

                                                                                        Constants.bounceId = null;

                                                                                        // BOOKING_STATUS_UPDATE set means the status screen
                                                                                        // is already showing, so a second one is not
                                                                                        // started.
                                                                                        if (!Constants.BOOKING_STATUS_UPDATE) {

                                                                                            Constants.VIEW_MAP_SHOW = false;

                                                                                            Intent move = new Intent(
                                                                                                    MapScreenActivity.this,
                                                                                                    BookingStatusActivity.class);
                                                                                            move.putExtra("class", "map");
                                                                                            startActivity(move);
                                                                                            overridePendingTransition(
                                                                                                    R.anim.left,
                                                                                                    R.anim.right);

                                                                                        } else {
                                                                                            System.out
                                                                                                    .println("already open status");
                                                                                        }

                                                                                    } else if (status
                                                                                            .equalsIgnoreCase(
                                                                                                    "2")) {
                                                                                        // to cancel booking
                                                                                        Constants.BOOKING_MODEL.setBookingCancelled("1");
                                                                                    }
                                                                                } else if (Constants.USER_MODEL != null
                                                                                        && Constants.USER_MODEL
                                                                                        .getIsDriver()
                                                                                        .equalsIgnoreCase(
                                                                                                "true")
                                                                                        && Constants.USER_MODEL
                                                                                        .getBusinessId()
                                                                                        .equalsIgnoreCase(
                                                                                                business_id)
                                                                                        && Constants.USER_MODEL
                                                                                        .getDriverId()
                                                                                        .equalsIgnoreCase(
                                                                                                driverId)) {

                                                                                }

                                                                            }

                                                                        }
                                                                    }
                                                                }
                                                            } catch (Exception e) {

                                                                e.printStackTrace();
                                                            }

                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onSubscriptionSucceeded(
                                                        String channelName) {
                                                    Log.e("success", "SubscriptionSucceeded");
                                                    System.out.println("onSubscriptionSucceeded");

                                                }

                                                @Override
                                                public void onUsersInformationReceived(
                                                        String channelName, Set<User> users) {
                                                    System.out.println("user got");
                                                    for (final User user : users) {
                                                        userSubscribed(channelName, user);
                                                    }
                                                }

                                                @Override
                                                public void userSubscribed(String channelName,
                                                                           final User user) {

                                                    System.out.println(String.format("A new user joined channel [%s]: %s, %s",
                                                            channelName, user.getId(),
                                                            user.getInfo()));

                                                }

                                                @Override
                                                public void userUnsubscribed(
                                                        String channelName, User user) {

                                                }

                                            });
                                }

                            }

                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }
            // to get the latest total no of message
            if (!messageServiceRuns) {
                // Runs at most while messageServiceRuns is false. It asks for the counter only on
                // the plain map, with no particular booking, start address, chosen place or
                // favorite pending.
                if (LoginDetailPref.getInt("menu", Constants.MAP) == Constants.MAP
                        && !Constants.PARTICULAR_BOOKING_SCREEN_MAP && !getIntent().hasExtra("startAddress")
                        && Constants.PLACE_FROM_MODEL == null && Constants.FAVORITE_MODEL == null) {
                    getMessageCounter();
                }
            }
        }
    }

    String format = "";
    /**
     * While true, getDataBaber does not call getMessageCounter.
     */
    boolean messageServiceRuns = false;


    /**
     * Shows a progress dialog, downloads the QR bitmap in the background, then shows it in a popup
     * or reports an error.
     */
    class DownloadQR extends AsyncTask<String, String, String> {

        boolean success = false;
        Bitmap bitmap = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A new progress dialog is built only when none is showing.
            if (dialog == null || !dialog.isShowing()) {
                dialog = new ProgressDialog(MapScreenActivity.this);
                // Window features must be requested before the dialog's content is set, which
                // happens when it is first shown.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setMessage("Loading QR image...");
                dialog.setCancelable(false);
                // Showing a dialog on a finishing activity fails, because its window token is
                // going away.
                if (!isFinishing()) {
                    dialog.show();
                }

            }
        }

        @Override
        protected String doInBackground(String... params) {
            jsonMethod = new JSONMethods();

            try {

                bitmap = jsonMethod.downloadQRCode();

                // A null bitmap counts as a failed download.
                success = bitmap != null;

            } catch (Exception e) {
                success = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (final IllegalArgumentException e) {
            } catch (final Exception e) {
            } finally {
                // Cleared even if dismissal threw, so the next onPreExecute builds a fresh dialog.
                dialog = null;
            }
            if (success) {

                // This local dialog shadows the progress-dialog field. The close button below
                // dismisses the popup only.
                final Dialog dialog = new Dialog(MapScreenActivity.this);
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(android.graphics.Color.TRANSPARENT));
                // Must come before setContentView, or Android rejects the feature request.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.qr_popup);
                ImageView ok_popup = (ImageView) dialog
                        .findViewById(R.id.qr_popup_image);
                ImageView close_popup = (ImageView) dialog
                        .findViewById(R.id.qr_popup_close);


                ok_popup.setImageBitmap(bitmap);

                close_popup.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                        } catch (final IllegalArgumentException e) {
                        } catch (final Exception e) {
                        }

                    }
                });
                if (!isFinishing()) {
                    dialog.show();
                }

            } else {
                // Any failure, including a null bitmap, shows the generic error.
                Constants.connectionfailedDialog(MapScreenActivity.this,
                        Constants.ERROR);
            }

        }
    }
}
