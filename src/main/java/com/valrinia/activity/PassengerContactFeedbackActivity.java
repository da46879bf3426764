/*
 * Shows one passenger's profile with two tabs, the message threads with that person and the
 * feedback about them, and lets the user send messages and start a call. onCreate copies the
 * passenger from the launching Intent into Constants.PASSENGER_CONTACT_DATA, subscribes to their
 * Pusher presence channel and loads the thread list. Tapping a thread loads its messages, and a
 * queued ReadMessages task marks each unread incoming one read. The REST loaders and sendMessage
 * share the dialog field, and each creates a progress dialog only when none is showing. Online
 * status is read from Constants.PUSHER_ONLINE_LIST, keyed as business_driver_person_0_0, and
 * onResume and onPause pair three local broadcast receivers and the HomeWatcher.
 */
package com.valrinia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.parse.ParseInstallation;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PresenceChannel;
import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.User;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.valrinia.R;
import com.valrinia.model.FeedbackModel;
import com.valrinia.model.MessageModel;
import com.valrinia.model.UserModel;
import com.valrinia.model.passengerContactData;
import com.valrinia.picasso.Picasso;
import com.valrinia.restclient.RestClient;
import com.valrinia.twilio.utility.ValriniaPhone;
import com.valrinia.util.BatchAuthorizer;
import com.valrinia.util.CallingTwilioOverlayShowingService;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;
import com.valrinia.util.CustomEditText;
import com.valrinia.util.DisconnectService;
import com.valrinia.util.HomeWatcher;
import com.valrinia.webservice.JSONMethods;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PassengerContactFeedbackActivity extends Activity implements View.OnClickListener {

    JSONMethods jsonMethod;
    ImageView back, message_send, search, message_option;
    TextView passengerContacts, passengerFeedback, reviews, screenNameText;
    TableLayout passenger_message_list_view, passengerMessageDetailListView, feedbackTable;
    List<FeedbackModel> feedbackList;
    /**
     * Identifiers taken from the launching Intent. chatId is set when a thread row is tapped, and
     * sendMessage may replace it from its response.
     */
    String person_id, business_id, driver_id, chatId;
    CircleImageView userImage;
    List<MessageModel> messages, messageList;
    PopupWindow sharemenupopup;
    /**
     * One progress dialog is shared by FeedbackTask, getMessages, getMessagesGrid and sendMessage.
     * Each makes a new one only when none is showing, and most callbacks set the field to null
     * after dismissing it.
     */
    ProgressDialog dialog;
    /**
     * True once a thread row has been tapped, and false again after the contacts tab is chosen.
     * sendMessage.onPostExecute reads it to decide whether to reload the open thread or the thread
     * list.
     */
    boolean chatClick;
    /**
     * The thread that getMessages loads and that sendMessage posts into. It starts at "0", the
     * contacts tab resets it to "0", a tapped row sets it, and getMessages replaces it with the
     * first returned message's thread id.
     */
    String chatThreadId = "0";
    RelativeLayout headerLayout, message_bar;
    RatingBar rating;
    CustomEditText chat_message_text;
    JSONObject jsonObject;
    /**
     * The "home" flag in MyLoginPrefsFile is cleared in onCreate and set by this watcher's
     * listener when Home is pressed or long-pressed. onResume reads it to restart from
     * PusherInitializationActivity.
     */
    HomeWatcher mHomeWatcher;
    SharedPreferences LoginDetailPref;
    SharedPreferences.Editor loginDetailPref_editor;


    /**
     * Handles "online_status" broadcasts by recolouring the header for connectivity and redrawing
     * the profile border. The lookup key has business and driver parts of 0, so for person_id "57"
     * it checks "0_0_57_0_0" in the online list.
     */
    private BroadcastReceiver mOnlineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.isConnected(context)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                //to show the status of person online or offline (border of profile picture)
                if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains("0" + "_" + 0 + "_" + person_id + "_0_0"))
                    userImage.setBorderColor(getResources().getColor(R.color.colorPrimary));
                else
                    userImage.setBorderColor(getResources().getColor(R.color.windowBackground));

            } else {
                headerLayout.setBackgroundColor(Color.RED);
                Constants.connectionfailedDialog(context, getResources().getString(R.string.internet_failed));
            }
        }
    };

    /**
     * Handles "internet" broadcasts. The "status" extra defaults to false, so a broadcast without
     * it turns the header red. Unlike the other two receivers, it shows no dialog.
     */
    private BroadcastReceiver mInternetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // fetch the network state, and set the header colour as appropriate
            boolean isNetworkUp = intent.getBooleanExtra("status", false);
            if (isNetworkUp) {     //network online
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            } else {      //offline
                headerLayout.setBackgroundColor(Color.RED);
            }
        }
    };



    /**
     * Handles "passengerMsg" broadcasts by reloading the thread in chatThreadId. getMessages
     * switches to the detail table whenever that thread returns messages, so a broadcast can move
     * the screen from the thread list to the detail view.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (Constants.isConnected(context)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                getMessages();
            } else {
                headerLayout.setBackgroundColor(Color.RED);
                Constants.connectionfailedDialog(context, getResources().getString(R.string.internet_failed));
            }

        }
    };




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passenger_contact_feedback_activity);

        // Mode 0 is Context.MODE_PRIVATE. The editor is kept in a field because the HomeWatcher
        // listener writes through it later.
        LoginDetailPref = getSharedPreferences("MyLoginPrefsFile", 0);
        loginDetailPref_editor = LoginDetailPref.edit();

        // Clearing the flag on creation means an earlier Home press does not redirect this screen.
        // Only a press while this activity is resumed and watching sets it again.
        loginDetailPref_editor.putBoolean("home", false);
        loginDetailPref_editor.apply();
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

            @Override
            public void onHomePressed() {
                loginDetailPref_editor.putBoolean("home", true);
                loginDetailPref_editor.apply();
            }

            @Override
            public void onHomeLongPressed() {
                loginDetailPref_editor.putBoolean("home", true);
                loginDetailPref_editor.apply();
            }
        });


        // Cleared on entry. It becomes true only when the contacts tab is chosen again while
        // online, and the value is shared through Constants.
        Constants.PASSENGER_CONTACT_FEEDBACK_UPDATE = false;
        String passenger_name = getIntent().getStringExtra("passenger_name");
        String passenger_rating = getIntent().getStringExtra("passenger_rating");
        String passenger_review = getIntent().getStringExtra("passenger_review");
        business_id = getIntent().getStringExtra("business_id");
        driver_id = getIntent().getStringExtra("driver_id");
        person_id = getIntent().getStringExtra("person_id");


        // Replaces the shared contact record with this passenger. Business and driver parts are
        // fixed at "0", so every key the call path builds from it has the form 0_0_<person>_0_0.
        Constants.PASSENGER_CONTACT_DATA = new passengerContactData();
        Constants.PASSENGER_CONTACT_DATA.personId = person_id;
        Constants.PASSENGER_CONTACT_DATA.driverId = "0";
        Constants.PASSENGER_CONTACT_DATA.businessId = "0";

        Constants.PASSENGER_CONTACT_DATA.name = passenger_name;
        Constants.PASSENGER_CONTACT_DATA.telephone = getIntent().getStringExtra("telephone");

        // Starts the presence subscription before the views are bound. The listener it installs
        // fills PUSHER_ONLINE_LIST for this person, and the border colours below read that list.
        subscribePin(person_id);

        message_option = (ImageView) findViewById(R.id.message_option);

        message_send = (ImageView) findViewById(R.id.message_send);
        chat_message_text = (CustomEditText) findViewById(R.id.chat_message_text);
        passenger_message_list_view = (TableLayout) findViewById(R.id.passenger_message_list_view);
        passengerMessageDetailListView = (TableLayout) findViewById(R.id.passenger_message_detail_list_view);
        reviews = (TextView) findViewById(R.id.passenger_reviews);
        passengerContacts = (TextView) findViewById(R.id.passenger_contacts);
        passengerFeedback = (TextView) findViewById(R.id.passenger_feedback);
        screenNameText = (TextView) findViewById(R.id.screen_name_new);
        search = (ImageView) findViewById(R.id.search_new);
        userImage = (CircleImageView) findViewById(R.id.passenger_profile_image);
        back = (ImageView) findViewById(R.id.back_new);
        headerLayout = (RelativeLayout) findViewById(R.id.passenger_header);
        rating = (RatingBar) findViewById(R.id.passenger_ratingbar);
        feedbackTable = (TableLayout) findViewById(R.id.passenger_feedback_table_lay);
        message_bar = (RelativeLayout) findViewById(R.id.message_bar);

        screenNameText.setVisibility(View.VISIBLE);
        back.setImageResource(R.drawable.ic_back);
        search.setVisibility(View.INVISIBLE);
        feedbackTable.setVisibility(View.GONE);
        passenger_message_list_view.setVisibility(View.VISIBLE);
        passengerMessageDetailListView.setVisibility(View.GONE);
        message_bar.setVisibility(View.VISIBLE);
        // The image URL is IMAGE_URL followed by 0_0_<person>, without the trailing _0_0 of the
        // online-list key. The placeholder shows until the load finishes, and the error drawable
        // shows if it fails.
        Picasso.with(this).load(Constants.IMAGE_URL + "0" + "_" + 0 + "_" + person_id).error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(userImage);
        //to show the status of person online or offline (border of profile picture)
        if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains("0" + "_" + 0 + "_" + person_id + "_0_0"))
            userImage.setBorderColor(getResources().getColor(R.color.colorPrimary));
        else
            userImage.setBorderColor(getResources().getColor(R.color.windowBackground));
        userImage.setBorderWidth(10);
        screenNameText.setText("" + passenger_name);
        // A missing or empty rating shows zero stars. Otherwise the text must parse as a float, or
        // parseFloat throws NumberFormatException.
        if (Constants.checkString(passenger_rating)) {
            rating.setRating(Float.parseFloat(passenger_rating));
        } else {
            rating.setRating(0);
        }
        // Counts below 2 take the singular: "1" gives "(1 Review)" and "3" gives "(3 Reviews)". A
        // missing count shows "(0 Review)". A present count must parse as an integer.
        if (Constants.checkString(passenger_review)) {
            if (Integer.parseInt(passenger_review) < 2) {
                reviews.setText("(" + passenger_review + " Review)");
            } else {
                reviews.setText("(" + passenger_review + " Reviews)");
            }
        } else {
            reviews.setText("(" + "0 " + "Review)");
        }
        // Each of the three touch listeners darkens its icon with a black filter of alpha 75 out
        // of 255 on press and clears it on release. Returning false leaves the event unconsumed,
        // so the click listener set below still fires.
        back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    back.setColorFilter(Color.argb(0, 0, 0, 0));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    back.setColorFilter(Color.argb(75, 0, 0, 0));
                }
                return false;
            }
        });

        message_option.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    message_option.setColorFilter(Color.argb(0, 0, 0, 0));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    message_option.setColorFilter(Color.argb(75, 0, 0, 0));
                }
                return false;
            }
        });

        message_send.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    message_send.setColorFilter(Color.argb(0, 0, 0, 0));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    message_send.setColorFilter(Color.argb(75, 0, 0, 0));
                }
                return false;
            }
        });

        back.setOnClickListener(this);
        passengerFeedback.setOnClickListener(this);
        passengerContacts.setOnClickListener(this);
        message_send.setOnClickListener(this);
        message_option.setOnClickListener(this);

        // The contacts tab starts active, matching the visible thread list. The list loads only
        // when a connection is present; otherwise the header turns red and the failure dialog
        // opens.
        passengerFeedback.setBackgroundResource(R.drawable.tabs_deactivebg);
        passengerContacts.setBackgroundResource(R.drawable.tabs_activebg);
        if (Constants.isConnected(this)) {
            headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            getMessagesGrid();
        } else {
            headerLayout.setBackgroundColor(Color.RED);
            Constants.connectionfailedDialog(this, getResources().getString(R.string.internet_failed));
        }
        // Runs after the views are bound because it resizes the profile image and header through
        // their layout params.
        calculateDimensions();
    }

    /**
     * Runs the task on AsyncTask.SERIAL_EXECUTOR from API 11 onward, so queued ReadMessages tasks
     * run one after another. Older releases use plain execute().
     */
    public void StartAsyncTaskInParallelReadMessages(ReadMessages task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[0]);
        else
            task.execute(new String[0]);
    }

    /**
     * Sizes the profile image as a square 34% of the screen width and the header as 8% of the
     * screen height. On a 1080 by 1920 display, 1080 * 0.34 = 367.2 truncates to 367 px and 1920 *
     * 0.08 = 153.6 truncates to 153 px.
     */
    public void calculateDimensions() {
        Display display = Constants.getDeviceDimension(this);
        userImage.getLayoutParams().width = (int) (display.getWidth() * 0.34);
        userImage.getLayoutParams().height = (int) (display.getWidth() * 0.34);
        headerLayout.getLayoutParams().height = (int) (display.getHeight() * 0.08);
    }

    /**
     * Every case first dismisses sharemenupopup when it is showing, so the popup never stays over
     * a tab or dialog that the click opens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_new:
                if (sharemenupopup != null && sharemenupopup.isShowing()) {
                    sharemenupopup.dismiss();
                }
                onBackPressed();
                break;
            case R.id.passenger_feedback:
                if (sharemenupopup != null && sharemenupopup.isShowing()) {
                    sharemenupopup.dismiss();
                }
                Constants.PASSENGER_CONTACT_FEEDBACK_UPDATE = false;
                // The views switch before the connectivity check. When offline, the feedback table
                // is shown with whatever it last held, and the red header and dialog report the
                // failure.
                feedbackTable.setVisibility(View.VISIBLE);
                passenger_message_list_view.setVisibility(View.GONE);
                passengerMessageDetailListView.setVisibility(View.GONE);
                message_bar.setVisibility(View.GONE);
                passengerFeedback.setBackgroundResource(R.drawable.tabs_activebg);
                passengerContacts.setBackgroundResource(R.drawable.tabs_deactivebg);
                if (Constants.isConnected(this)) {
                    headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    FeedbackTask();
                } else {
                    headerLayout.setBackgroundColor(Color.RED);
                    Constants.connectionfailedDialog(this, getResources().getString(R.string.internet_failed));
                }

                break;
            case R.id.passenger_contacts:
                if (sharemenupopup != null && sharemenupopup.isShowing()) {
                    sharemenupopup.dismiss();
                }
                // Unlike the feedback tab, nothing changes here when offline. When online,
                // resetting chatClick and chatThreadId to "0" returns to the thread list, so a
                // following send posts with thread "0" and reloads the list rather than a thread.
                if (Constants.isConnected(this)) {
                    headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    passengerFeedback.setBackgroundResource(R.drawable.tabs_deactivebg);
                    passengerContacts.setBackgroundResource(R.drawable.tabs_activebg);
                    Constants.PASSENGER_CONTACT_FEEDBACK_UPDATE = true;
                    feedbackTable.setVisibility(View.GONE);
                    passengerMessageDetailListView.setVisibility(View.GONE);
                    passenger_message_list_view.setVisibility(View.VISIBLE);
                    message_bar.setVisibility(View.VISIBLE);
                    chatClick = false;
                    chatThreadId = "0";
                    getMessagesGrid();
                } else {
                    headerLayout.setBackgroundColor(Color.RED);
                    Constants.connectionfailedDialog(this, getResources().getString(R.string.internet_failed));
                }

                break;
            case R.id.message_send:
                if (sharemenupopup != null && sharemenupopup.isShowing()) {
                    sharemenupopup.dismiss();
                }
                // The keyboard is hidden before the text is checked, so an empty send still closes
                // it before the toast appears.
                InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(chat_message_text.getWindowToken(), 0);
                String message = chat_message_text.getText().toString().trim();
                // The text is trimmed first, so a message made only of spaces is rejected with the
                // toast and nothing is sent.
                if (Constants.checkString(message)) {
                    if (Constants.isConnected(this)) {
                        headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        new sendMessage(message).execute();
                    } else {
                        headerLayout.setBackgroundColor(Color.RED);
                        Constants.connectionfailedDialog(this, getResources().getString(R.string.internet_failed));
                    }
                } else {
                    Constants.customToast(this, "Please enter the message").show();
                }


                break;

            // Places a call to the passenger. If the passenger's key is in PUSHER_ONLINE_LIST, the
            // call goes through the presence channel and the phone object by key. Otherwise the
            // passenger's telephone number from the Intent is dialled.
            case R.id.message_option:
                if (sharemenupopup != null && sharemenupopup.isShowing()) {
                    sharemenupopup.dismiss();
                }
                // A call already marked active in Constants ends this case with a toast. The break
                // leaves the switch, so no Pusher or phone state is touched.
                if(Constants.CALL_ACTIVE){
                     Constants.customToast(this, "Another call is in progress...").show();
                     break;
                }

                if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(Constants.PASSENGER_CONTACT_DATA.businessId + "_" + Constants.PASSENGER_CONTACT_DATA.driverId + "_" + Constants.PASSENGER_CONTACT_DATA.personId + "_0_0")) {


                    // Creates the shared Pusher client on first use, the same way subscribePin
                    // does. The authorizer URL carries the user's own key and the Parse
                    // installation object id. Without USER_MODEL the client stays null.
                    if (Constants.MAP_PUSHER == null) {

                        if (Constants.USER_MODEL != null) {


                            Constants.AUTHORIZER = new BatchAuthorizer(Constants.PUSHER_URL + "?CurrentId=" + Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0" + "&objectid=" + ParseInstallation.getCurrentInstallation().getObjectId(), null);

                            Constants.OPTIONS = new PusherOptions().setEncrypted(true).setAuthorizer(Constants.AUTHORIZER).setHost(Constants.PUSHER_HOST).setWssPort(Constants.PUSHER_PORT);


                            Constants.MAP_PUSHER = new Pusher("YOUR_PUSHER_APP_KEY", Constants.OPTIONS);
                        }


                    }


                    // A connection in the CONNECTING state, or a call channel not yet subscribed,
                    // only shows the wait toast, and no call is placed.
                    if (Constants.MAP_PUSHER != null && Constants.MAP_PUSHER.getConnection() != null &&
                            (Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTED ||
                                    Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTING)) {

                        try {
                            if (Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.CONNECTED ||
                                    Constants.CALLING_CHANNEL == null || !Constants.CALLING_CHANNEL.isSubscribed()) {
                                Constants.customToast(this, "Please wait, Pusher is in connecting state...").show();
                                break;
                            }
                            Constants.customToast(this, "Please hold calling " + Constants.PASSENGER_CONTACT_DATA.name + " now").show();

                            // The call request goes out as a client event on the presence channel.
                            // Its from and to keys use the business_driver_person_0_0 form, and
                            // caller holds the user's full name.
                            JSONObject json = new JSONObject();

                            json.put("from", Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0");
                            json.put("to", Constants.PASSENGER_CONTACT_DATA.businessId + "_" + Constants.PASSENGER_CONTACT_DATA.driverId + "_" + Constants.PASSENGER_CONTACT_DATA.personId + "_0_0");
                            json.put("caller", Constants.USER_MODEL.getFullName());
                            System.out.println("twilio   " + Constants.PUSHER_TWILIO_CALL + "   " + json.toString());
                            Constants.CALLING_CHANNEL.trigger(Constants.PUSHER_TWILIO_CALL, json.toString());


                            System.out.println("token for call    " + (Constants.CAPABILITY_TOKEN != null ? Constants.CAPABILITY_TOKEN.length() : 0));
                            // Without a capability token, the phone object is disconnected,
                            // finalized and recreated for the user's own key, and no call is
                            // placed on this tap.
                            if (Constants.checkString(Constants.CAPABILITY_TOKEN)) {

                                try {

                                    // Here the device connects to the passenger's key rather than
                                    // a telephone number. The caller and receiver names and ids
                                    // are stored in Constants whether or not the connect succeeds.
                                    boolean status = Constants.phone.connect(Constants.PASSENGER_CONTACT_DATA.businessId + "_" + Constants.PASSENGER_CONTACT_DATA.driverId + "_" + Constants.PASSENGER_CONTACT_DATA.personId + "_0_0");

                                    Constants.RECEIVER_NAME = Constants.PASSENGER_CONTACT_DATA.name;
                                    Constants.RECEIVER_ID = Constants.PASSENGER_CONTACT_DATA.businessId + "_" + Constants.PASSENGER_CONTACT_DATA.driverId + "_" + Constants.PASSENGER_CONTACT_DATA.personId + "_0_0";
                                    Constants.CALLER_NAME = Constants.USER_MODEL.getFullName();
                                    Constants.CALLER_ID = Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0";
                                    System.out.println(" number is     " +Constants.PASSENGER_CONTACT_DATA.businessId + "_" + Constants.PASSENGER_CONTACT_DATA.driverId + "_" + Constants.PASSENGER_CONTACT_DATA.personId + "_0_0  " + status);
                                    if (status) {
                                        Constants.DISPLAY = Constants.getDeviceDimension(this);

                                        Intent intent = new Intent(this, CallingTwilioOverlayShowingService.class);

                                        // stopService returns true when the overlay service was
                                        // running, and then it is stopped and not started again.
                                        // It is started only when nothing was running.
                                        if (!stopService(intent)) {
                                            startService(intent);
                                        }

                                    } else {
                                        // A failed connect shows a toast and asks the phone object
                                        // to refresh itself. The overlay service is not touched.
                                        Constants.customToast(this, "Call not connected to phone").show();
                                        Constants.phone.refreshDevicePhone(this);
                                    }
                                } catch (Exception e) {
                                     Constants.customToast(this, "Problem occured while calling, please try again...").show();
                                }
                            } else {
                                Constants.phone.disconnect();
                                Constants.phone.finalize();
                                System.out.println(" pasennger contact feedback");
                                Constants.phone = new ValriniaPhone(getApplicationContext(), Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0");

                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            Constants.customToast(PassengerContactFeedbackActivity.this, "Problem occured while calling, please try again...").show();
                        }


                    } else {

                        // This branch runs when the shared client is neither connected nor
                        // connecting. It resets the friend-call flag and cached auth signatures
                        // and starts a connect. On CONNECTED only the socket id is stored; no
                        // channel is subscribed and no call is placed, so a later tap is needed to
                        // call.
                        Constants.MAP_FRIEND_CALL = false;
                        Constants.pusherAuthSignatures = new HashMap<String, String>();


                        Constants.customToast(this, "Please wait, Pusher is in connecting state...").show();
                        Constants.MAP_PUSHER.connect(new ConnectionEventListener() {


                            @Override
                            public void onConnectionStateChange(ConnectionStateChange change) {

                                System.out.println("map State changed to " + change.getCurrentState() +
                                        " from " + change.getPreviousState() + "      " + DateFormat.getDateTimeInstance().format(new Date()));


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

                } else {


                    // Passengers not in the online list are called at the telephone number from
                    // the launching Intent. The receiver id stored is still the 0_0_<person>_0_0
                    // key.
                    if (Constants.checkString(Constants.CAPABILITY_TOKEN)) {

                        try {

                            boolean status = Constants.phone.connect(Constants.PASSENGER_CONTACT_DATA.telephone);

                            Constants.RECEIVER_NAME = Constants.PASSENGER_CONTACT_DATA.name;
                            Constants.RECEIVER_ID = Constants.PASSENGER_CONTACT_DATA.businessId + "_" + Constants.PASSENGER_CONTACT_DATA.driverId + "_" + Constants.PASSENGER_CONTACT_DATA.personId + "_0_0";
                            Constants.CALLER_NAME = Constants.USER_MODEL.getFullName();
                            Constants.CALLER_ID = Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0";
                            System.out.println(" number is    " + Constants.PASSENGER_CONTACT_DATA.telephone + status);
                            if (status) {
                                Constants.DISPLAY = Constants.getDeviceDimension(this);

                                Intent intent = new Intent(this, CallingTwilioOverlayShowingService.class);

                                // Same toggle as in the online branch: a running overlay service
                                // is stopped, and otherwise it is started.
                                if (!stopService(intent)) {
                                    startService(intent);
                                }

                            } else {
                                Constants.customToast(this, "Call not connected to phone").show();
                                Constants.phone.refreshDevicePhone(this);

                            }
                        } catch (Exception e) {
                            Constants.customToast(this, "Problem occured while calling, please try again...").show();
                        }
                    } else {
                        // As in the online branch, a missing capability token only rebuilds the
                        // phone object for the user's own key, and no call is made.
                        Constants.phone.disconnect();
                        Constants.phone.finalize();
                        System.out.println("pssener contact feedback activity");
                        Constants.phone = new ValriniaPhone(getApplicationContext(), Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0");

                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Clears the contacts-update flag, hides the keyboard and plays the backleft/backright exit
     * animation. super.onBackPressed runs first, so the activity is already finishing when
     * finish() is called.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Constants.PASSENGER_CONTACT_FEEDBACK_UPDATE = false;
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passengerFeedback.getWindowToken(), 0);
        finish();
        overridePendingTransition(R.anim.backleft, R.anim.backright);
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // This scales by the logical density. With a density of 2.0, 10 dp gives
        // round(10 * 2.0) = 20 px.
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    /**
     * Rebuilds the feedback table with one inflated row per item in data. An empty list leaves the
     * table empty.
     */
    public void FeedbackLayout(final List<FeedbackModel> data) {
        feedbackTable.setOrientation(1);
        if (feedbackTable != null) {
            feedbackTable.removeAllViews();
        }
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < data.size(); i++) {
            TableRow tr = new TableRow(getApplicationContext());
            LayoutInflater inflater = getLayoutInflater();
            View itemView = new View(getApplicationContext());
            itemView = inflater.inflate(R.layout.passenger_feed_listrow, null);
            itemView.requestLayout();
            itemView.setLayoutParams(lp);
            TextView itemName = (TextView) itemView.findViewById(R.id.feedback_list_name);
            CircleImageView icon = (CircleImageView) itemView.findViewById(R.id.feedback_list_image);
            TextView timeSet = (TextView) itemView.findViewById(R.id.feedback_list_time);
            RatingBar ratingBar = (RatingBar) itemView.findViewById(R.id.passenger_feedback_profile_ratingbar);
            // Each avatar is a square 17.5% of the screen width, so 1080 * 0.175 = 189 px on a
            // 1080 px wide screen.
            int dimension = (int) (Constants.getDeviceDimension(this).getWidth() * 0.175);
            icon.getLayoutParams().width = dimension;
            icon.getLayoutParams().height = dimension;

            String edt_date1 = data.get(i).getFeedbackDate();

            String mytime = edt_date1;
            // A feedback date that does not parse with this pattern is shown as it arrived, with
            // no time. HH is the 0-23 hour field, as the server writes it. MMM is
            // parsed in the device's default locale, so month abbreviations must match it.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
            Date myDate = null;
            try {
                myDate = dateFormat.parse(mytime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The parsed date is split into a day part and a 12-hour time part. A parsed time of
            // 14:30:00 becomes "02:30 pm" and then "02:30 PM" after the upper-casing below.
            SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMM yyyy");
            String finalDate = myDate != null ? timeFormat.format(myDate) : String.valueOf(mytime);
            Log.v("New date", finalDate);
            SimpleDateFormat timeFormat1 = new SimpleDateFormat("hh:mm aa");
            String finalTime = myDate != null ? timeFormat1.format(myDate) : "";
            Log.v("New date", finalTime);

            // Today is formatted with the same day pattern. An equal string replaces the day part
            // with "Today", giving for example "Today 02:30 PM".
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy");
            String date = df1.format(calendar.getTime());
            Log.v("currentdate", date);

            if (finalDate.equals(date)) {
                finalDate = "Today";
            }

            // When parsing failed, finalTime is empty, so the raw date text is shown followed by
            // one space.
            String fulltime = finalDate + " " + finalTime.toUpperCase(Locale.ENGLISH);
            // A missing note hides its view with INVISIBLE, which keeps the space in the row.
            if (Constants.checkString(data.get(i).getNote())) {
                itemName.setText(data.get(i).getNote());
            } else {
                itemName.setText("");
                itemName.setVisibility(View.INVISIBLE);
            }
            if (Constants.checkString(data.get(i).getRating())) {
                ratingBar.setRating(Float.parseFloat(data.get(i).getRating()));
            } else {
                ratingBar.setRating(0);
            }

            if (Constants.checkString(fulltime)) {
                timeSet.setText(fulltime);
            } else {
                timeSet.setText("");
            }
            String personId = data.get(i).getPersonId();

            // The avatar key is 0_0_ and the person id, the same prefix as the online-list key
            // without its _0_0 suffix.
            String pic_url = "https://images.example/LogoImage.aspx?Logo=0_0_" + personId;

            Picasso.with(getApplicationContext()).load(pic_url).error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(icon);
            //to show the status of person online or offline (border of profile picture)
            if (Constants.PUSHER_ONLINE_LIST.contains("0_0_" + personId + "_0_0"))
                icon.setBorderColor(getResources().getColor(R.color.colorPrimary));
            else
                icon.setBorderColor(getResources().getColor(R.color.windowBackground));
            icon.setBorderWidth(5);

            tr.setLayoutParams(lp);
            tr.addView(itemView);
            View divider = new View(this);
            divider.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 1));
            divider.setBackgroundColor(Color.parseColor("#d0cece"));
            // A divider goes before every row except the first, so n rows get n - 1 dividers.
            if (i != 0)
                feedbackTable.addView(divider);
            feedbackTable.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        mHomeWatcher.startWatch();

        // A Home press recorded while this screen was watching sends the user back through
        // PusherInitializationActivity in a new task with the back stack cleared, and this
        // activity finishes.
        if (LoginDetailPref.getBoolean("home", false)) {

            Intent passIntent = new Intent(this, PusherInitializationActivity.class);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(passIntent);

            finish();
            overridePendingTransition(R.anim.left, R.anim.right);


        } else if (Constants.phone != null && Constants.MAP_PUSHER != null && Constants.MAP_PUSHER.getConnection() != null &&
                Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTING &&
                Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTED) {

            // This branch is taken when the phone object exists and the shared Pusher connection
            // is neither disconnecting nor disconnected. A missing USER_MODEL is rebuilt from the
            // saved login preferences, with id fields defaulting to "0" and the rest to empty
            // strings.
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


        } else {



            // In any other state, the disconnect service is started. After a one-second delay, the
            // app restarts from PusherInitializationActivity with a cleared task.
            Intent disconnect = new Intent(this, DisconnectService.class);
            startService(disconnect);
            System.out.println("  passenger contact feedback screen status screennnnnnnnnnn");


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // onResume already runs on the main thread, so this Handler posts the delayed
                    // restart to the main looper.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Intent passIntent = new Intent(PassengerContactFeedbackActivity.this, PusherInitializationActivity.class);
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

        }




        // The receivers are registered on every resume, including the branches that finish the
        // activity. onPause unregisters each of them, so registrations do not pile up.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("passengerMsg"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mOnlineReceiver,
                new IntentFilter("online_status"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mInternetReceiver,
                new IntentFilter("internet"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the watcher here means a Home press on another screen does not set the flag
        // through this listener.
        mHomeWatcher.stopWatch();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mOnlineReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mInternetReceiver);

    }


    /**
     * Makes sure the shared Pusher client exists and then subscribes to the presence channel of
     * friendId. When the client is connected or connecting, it subscribes at once; otherwise it
     * starts a connect and subscribes from the CONNECTED state change. If USER_MODEL is null, the
     * client cannot be built and nothing is subscribed.
     */
    public void subscribePin(final String friendId) {


        if (Constants.MAP_PUSHER == null) {

            if (Constants.USER_MODEL != null) {


                Constants.AUTHORIZER = new BatchAuthorizer(Constants.PUSHER_URL + "?CurrentId=" + Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0" + "&objectid=" + ParseInstallation.getCurrentInstallation().getObjectId(), null);

                Constants.OPTIONS = new PusherOptions().setEncrypted(true).setAuthorizer(Constants.AUTHORIZER).setHost(Constants.PUSHER_HOST).setWssPort(Constants.PUSHER_PORT);


                Constants.MAP_PUSHER = new Pusher("YOUR_PUSHER_APP_KEY", Constants.OPTIONS);
            }


        }


        if (Constants.MAP_PUSHER != null && Constants.MAP_PUSHER.getConnection() != null &&
                (Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTED ||
                        Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTING)) {

            System.out.println("friend map pusher already connected");
            subscribePinToChannel(friendId);

        } else if (Constants.MAP_PUSHER != null) {
            // A fresh connect resets the friend-call flag and the cache of auth signatures before
            // the socket is opened.
            Constants.MAP_FRIEND_CALL = false;
            Constants.pusherAuthSignatures = new HashMap<String, String>();

            Constants.MAP_PUSHER.connect(new ConnectionEventListener() {


                @Override
                public void onConnectionStateChange(ConnectionStateChange change) {

                    System.out.println("map State changed to " + change.getCurrentState() +
                            " from " + change.getPreviousState() + "      " + DateFormat.getDateTimeInstance().format(new Date()));


                    // The socket id is stored in Constants before the subscription is requested
                    // from this callback.
                    if (change.getCurrentState() == ConnectionState.CONNECTED) {
                        Constants.authSocketId = Constants.MAP_PUSHER.getConnection().getSocketId();
                        subscribePinToChannel(friendId);

                    }


                }

                @Override
                public void onError(String message, String code, Exception e) {
                    System.out.println("mychannel There was a problem connecting!" + message + code);


                    Log.e("exception :-", message + code + e);


                }
            }, ConnectionState.ALL);
        }


    }


    /**
     * Points Constants.CALLING_CHANNEL at the presence channel of friendId; the call path needs
     * that channel subscribed before it triggers events. For friendId "57" the channel name is
     * "presence-0_0_57_0_0".
     */
    private void subscribePinToChannel(String friendId) {


        boolean isSubscribed = false;

        String channelName = "presence-" + "0" + "_" + 0 + "_" + friendId + "_0_0";


        PresenceChannel cha = Constants.MAP_PUSHER.getPresenceChannel(channelName);


        // An existing, subscribed channel is reused as it is. A channel that is missing or not
        // subscribed goes through subscribePresence below.
        if (cha != null && cha.isSubscribed()) {
            isSubscribed = true;
        }

        System.out.println("subscribed status     " + isSubscribed + "   " + cha);


            if (isSubscribed) {

                System.out.println("no need to subscribe ");
                Constants.CALLING_CHANNEL = cha;


            } else {

                try {


                    // The listener keeps PUSHER_ONLINE_LIST in step with the channel's members.
                    // The initial member set is fed through userSubscribed one user at a time,
                    // joins are added once each, and leaves are removed.
                    Constants.CALLING_CHANNEL = Constants.MAP_PUSHER.subscribePresence(channelName, new PresenceChannelEventListener() {
                        @Override
                        public void onUsersInformationReceived(String channelName, Set<User> users) {


                            for (User user : users) {
                                userSubscribed(channelName, user);
                            }


                        }

                        @Override
                        public void userSubscribed(String channelName, User user) {


                            System.out.println(String.format("map A new user joined channel [%s]: %s, %s", channelName, user.getId(), user.getInfo()));

                            // The contains check keeps the list free of duplicate ids when a user
                            // is reported more than once.
                            if (!Constants.PUSHER_ONLINE_LIST.contains(user.getId()))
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


                        // Authentication failures and channel events are ignored, so a failed
                        // subscription leaves the online list unchanged.
                        @Override
                        public void onAuthenticationFailure(String message, Exception e) {

                        }

                        @Override
                        public void onSubscriptionSucceeded(String channelName) {
                            System.out.println("map subscription success    " + channelName);
                        }

                        @Override
                        public void onEvent(String channelName, String eventName, String data) {

                        }
                    });

                } catch (Exception e) {
                    // If subscribing throws, CALLING_CHANNEL falls back to the channel looked up
                    // earlier, which may be null or unsubscribed. The call path then shows its
                    // wait toast instead of calling.
                    Constants.CALLING_CHANNEL = cha;
                    e.printStackTrace();
                }


            }








    }


    /**
     * Rebuilds the thread list with one inflated row per conversation, each preceded by a 1 px
     * grey divider except the first. Tapping a row opens that thread in the detail view.
     */
    public void messageGridLayout(final List<MessageModel> data) {
        passenger_message_list_view.setOrientation(1);
        if (passenger_message_list_view != null) {
            passenger_message_list_view.removeAllViews();
        }
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        for (int count = 0; count < data.size(); count++) {


            TableRow tr = new TableRow(this);
            LayoutInflater inflater = getLayoutInflater();
            View itemView = inflater.inflate(R.layout.message_listrow, null);
            itemView.requestLayout();
            itemView.setLayoutParams(lp);
            TextView name = (TextView) itemView.findViewById(R.id.message_name);
            TextView delete = (TextView) itemView.findViewById(R.id.delete_message);
            TextView date = (TextView) itemView.findViewById(R.id.chat_message_left_time_grid);
            TextView chat = (TextView) itemView.findViewById(R.id.message_chat);
            CircleImageView icon = (CircleImageView) itemView.findViewById(R.id.message_list_image);
            // Thread avatars are squares 18% of the screen width, for example 194 px on a 1080 px
            // wide screen after truncating 194.4.
            int dimension = (int) (Constants.getDeviceDimension(this).getWidth() * 0.18);
            icon.getLayoutParams().width = dimension;
            icon.getLayoutParams().height = dimension;

            // The row layout's delete action is hidden on this screen.
            delete.setVisibility(View.GONE);

            // The first character is upper-cased and the rest kept, so "hello" shows as "Hello".
            if (Constants.checkString(data.get(count).getEntityDescription().trim())) {
                name.setText(data.get(count).getEntityDescription().substring(0, 1).toUpperCase() + data.get(count).getEntityDescription().substring(1));
            } else {
                name.setText("");
            }
            if (Constants.checkString(data.get(count).getChat().trim())) {

                // Read messages use the normal typeface, and unread ones are tinted with the
                // primary colour. A MarkAsRead value other than "true" or "false" leaves the
                // preview text unset.
                if (data.get(count).getMarkAsRead().trim().equalsIgnoreCase("true")) {
                    chat.setText(data.get(count).getChat().substring(0, 1).toUpperCase() + data.get(count).getChat().substring(1));

                    chat.setTypeface(null, Typeface.NORMAL);
                } else if (data.get(count).getMarkAsRead().trim().equalsIgnoreCase("false")) {
                    chat.setText(data.get(count).getChat().substring(0, 1).toUpperCase() + data.get(count).getChat().substring(1));
                    chat.setTextColor(getResources().getColor(R.color.colorPrimary));
                }

                date.setText(data.get(count).getDateSet());

            } else {
                chat.setText("");
                date.setText("");
            }

            Picasso.with(this).setIndicatorsEnabled(true);

            // The avatar key joins the sender's business, driver and person ids without the _0_0
            // suffix that the online-list key adds.
            Picasso.with(this).load(Constants.IMAGE_URL + data.get(count).getSenderBusinessId() + "_" + data.get(count).getSenderDriverId() + "_" + data.get(count).getSenderPersonId()).error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(icon);
            //to show the status of person online or offline (border of profile picture)
            if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(data.get(count).getSenderBusinessId() + "_" + data.get(count).getSenderDriverId() + "_" + data.get(count).getSenderPersonId() + "_0_0"))
                icon.setBorderColor(getResources().getColor(R.color.colorPrimary));
            else
                icon.setBorderColor(getResources().getColor(R.color.windowBackground));
            icon.setBorderWidth(5);
            // The index is copied to a final local so that the click listener reads the element of
            // data for its own row.
            final int position = count;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Constants.isConnected(PassengerContactFeedbackActivity.this)) {
                        headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        // The tapped row becomes the shared MESSAGE_MODEL. getMessages then loads
                        // its thread id, and chatClick makes later sends reload this thread
                        // instead of the list.
                        Constants.MESSAGE_MODEL = data.get(position);
                        chatId = Constants.MESSAGE_MODEL.getChatId();
                        chatThreadId = Constants.MESSAGE_MODEL.getChatThreadId();
                        passenger_message_list_view.setVisibility(View.GONE);
                        getMessages();
                        Constants.UPDATE = true;
                        chatClick = true;
                    } else {
                        headerLayout.setBackgroundColor(Color.RED);
                        Constants.connectionfailedDialog(PassengerContactFeedbackActivity.this, getResources().getString(R.string.internet_failed));
                    }
                }
            });
            tr.setLayoutParams(lp);
            tr.addView(itemView);
            View divider = new View(this);
            divider.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 1));
            divider.setBackgroundColor(Color.parseColor("#d0cece"));
            if (count != 0)
                passenger_message_list_view.addView(divider);
            passenger_message_list_view.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }

    }


    /**
     * Rebuilds the open thread with one row per message. Each row holds a left bubble for the
     * other party and a right bubble for the user, and only one of the two sets is made visible.
     */
    public void messageLayout(final List<MessageModel> data) {
        passengerMessageDetailListView.setOrientation(1);
        if (passengerMessageDetailListView != null) {
            passengerMessageDetailListView.removeAllViews();
        }
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        for (int count = 0; count < data.size(); count++) {


            TableRow tr = new TableRow(this);
            LayoutInflater inflater = getLayoutInflater();
            View itemView = new View(this);
            itemView = inflater.inflate(R.layout.friend_message_list_row, null);
            itemView.requestLayout();
            itemView.setLayoutParams(lp);
            TextView friendMessage = (TextView) itemView.findViewById(R.id.chat_message_left);
            TextView userMessage = (TextView) itemView.findViewById(R.id.chat_message_right);
            TextView friendTime = (TextView) itemView.findViewById(R.id.chat_message_left_time);
            TextView userTime = (TextView) itemView.findViewById(R.id.chat_message_right_time);
            CircleImageView friendImage = (CircleImageView) itemView.findViewById(R.id.friend_detail_chat_user_image_left);
            // This local hides the activity's profile-image field inside the loop, so the header
            // picture is not changed here.
            CircleImageView userImage = (CircleImageView) itemView.findViewById(R.id.friend_detail_chat_user_image_right);
            int dimension = (int) (Constants.getDeviceDimension(this).getWidth() * 0.15);
            userImage.getLayoutParams().width = dimension;
            userImage.getLayoutParams().height = dimension;
            friendImage.getLayoutParams().width = dimension;
            friendImage.getLayoutParams().height = dimension;

            // A message counts as the user's own when the account is a user and the sender person
            // id matches, or when the account is a driver and both the sender driver and business
            // ids match. All comparisons ignore case.
            if ((Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true") && data.get(count).getSenderPersonId().equalsIgnoreCase(Constants.USER_MODEL.getPersonId())) || (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true") && data.get(count).getSenderDriverId().equalsIgnoreCase(Constants.USER_MODEL.getDriverId()) && data.get(count).getSenderBusinessId().equalsIgnoreCase(Constants.USER_MODEL.getBusinessId()))) {
                if (Constants.checkString(data.get(count).getChat().trim())) {
                    userMessage.setText(data.get(count).getChat().substring(0, 1).toUpperCase() + data.get(count).getChat().substring(1));
                    userTime.setText(data.get(count).getDateSet());
                } else {
                    userMessage.setText("");
                    userTime.setText("");
                }

                Picasso.with(this).setIndicatorsEnabled(true);
                // Avatar keys in the detail view also append the sender's booking and advert ids,
                // five parts in all.
                Picasso.with(this).load(Constants.IMAGE_URL + data.get(count).getSenderBusinessId() + "_" + data.get(count).getSenderDriverId() + "_" + data.get(count).getSenderPersonId() + "_" + data.get(count).getSenderBookingId() + "_" + data.get(count).getSenderAdvertId()).error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(userImage);
                //to show the status of person online or offline (border of profile picture)
                if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(data.get(count).getSenderBusinessId() + "_" + data.get(count).getSenderDriverId() + "_" + data.get(count).getSenderPersonId() + "_0_0"))
                    userImage.setBorderColor(getResources().getColor(R.color.colorPrimary));
                else
                    userImage.setBorderColor(getResources().getColor(R.color.windowBackground));
                userImage.setBorderWidth(5);

                userImage.setVisibility(View.VISIBLE);
                userMessage.setVisibility(View.VISIBLE);
                userTime.setVisibility(View.VISIBLE);
                friendTime.setVisibility(View.GONE);
                friendMessage.setVisibility(View.GONE);
                friendImage.setVisibility(View.GONE);

            } else {
                if (Constants.checkString(data.get(count).getChat().trim())) {
                    friendMessage.setText(data.get(count).getChat().substring(0, 1).toUpperCase() + data.get(count).getChat().substring(1));
                    friendTime.setText(data.get(count).getDateSet());
                } else {
                    friendMessage.setText("");
                    friendTime.setText("");
                }

                Picasso.with(this).setIndicatorsEnabled(true);
                Picasso.with(this).load(Constants.IMAGE_URL + data.get(count).getSenderBusinessId() + "_" + data.get(count).getSenderDriverId() + "_" + data.get(count).getSenderPersonId() + "_" + data.get(count).getSenderBookingId() + "_" + data.get(count).getSenderAdvertId()).error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(friendImage);
                //to show the status of person online or offline (border of profile picture)
                if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(data.get(count).getSenderBusinessId() + "_" + data.get(count).getSenderDriverId() + "_" + data.get(count).getSenderPersonId() + "_0_0"))
                    friendImage.setBorderColor(getResources().getColor(R.color.colorPrimary));
                else
                    friendImage.setBorderColor(getResources().getColor(R.color.windowBackground));
                friendImage.setBorderWidth(5);

                userImage.setVisibility(View.GONE);
                userMessage.setVisibility(View.GONE);
                userTime.setVisibility(View.GONE);
                friendMessage.setVisibility(View.VISIBLE);
                friendImage.setVisibility(View.VISIBLE);
                friendTime.setVisibility(View.VISIBLE);
            }

            tr.setLayoutParams(lp);
            tr.addView(itemView);
            View divider = new View(this);
            divider.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 1));
            divider.setBackgroundColor(Color.parseColor("#d0cece"));
            if (count != 0)
                passengerMessageDetailListView.addView(divider);
            passengerMessageDetailListView.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }

    }

    /**
     * Loads feedback about person_id through Retrofit and draws it with FeedbackLayout on success.
     * An error status or a failed call dismisses the dialog and shows Constants.ERROR.
     */
    private void FeedbackTask() {

        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(this);
            // The no-title feature is requested before show(), because window features must be
            // requested before the dialog's content is set.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Loading feedbacks...");
            dialog.setCancelable(false);
            dialog.show();
        }

        System.out.println(" feedbacks calling time      " + DateFormat.getDateTimeInstance().format(new Date()));


        RestClient.GitApiInterface service =
                RestClient.getClient();

        feedbackList = new ArrayList<FeedbackModel>();

        Call<com.valrinia.restmodel.FeedbackModel> call = service.getFeedback("st_RatingSel", "0", "0", person_id, "0", false, "20", 1, 10);

        //asynchronous call
        call.enqueue(new Callback<com.valrinia.restmodel.FeedbackModel>() {
            @Override
            public void onResponse(Call<com.valrinia.restmodel.FeedbackModel> call, Response<com.valrinia.restmodel.FeedbackModel> response) {
                Log.d("CabFirmActivity", "Status Code = " + response.code() + "    " + response + "   " + call + "   " + String.valueOf(response.body()));
                // isSuccess is true only for 2xx status codes, and only then is the body read.
                if (response.isSuccess()) {
                    // request successful (status code 200, 201)
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    com.valrinia.restmodel.FeedbackModel list = response.body();

                    Log.d("CabFirmActivity", "response = " + DateFormat.getDateTimeInstance().format(new Date()) + "     " + new Gson().toJson(response.body()));

                    Log.d("CabFirmActivity", "Items = " + list.getStRatingSel().size());
                    // The returned list replaces the empty list set before the call and is the one
                    // the layout draws.
                    feedbackList = list.getStRatingSel();
                    FeedbackLayout(feedbackList);
                } else {
                    // response received but request not successful (like 400,401,403 etc)
                    //Handle errors
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    Constants.connectionfailedDialog(PassengerContactFeedbackActivity.this, Constants.ERROR);
                }

            }

            @Override
            public void onFailure(Call<com.valrinia.restmodel.FeedbackModel> call, Throwable t) {
                t.printStackTrace();
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                System.out.println("errorrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr    " + t.getMessage());
                Constants.connectionfailedDialog(PassengerContactFeedbackActivity.this, Constants.ERROR);
            }
        });


    }

    /**
     * Loads every message of chatThreadId into the detail table. The first message's thread id
     * replaces chatThreadId, so later sends post into the thread that was loaded.
     */
    private void getMessages() {

        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Refreshing Messages...");
            dialog.setCancelable(false);
            dialog.show();
        }

        System.out.println(" PassengerContactFeedbackActivity calling time      " + DateFormat.getDateTimeInstance().format(new Date()));


        RestClient.GitApiInterface service =
                RestClient.getClient();

        messages = new ArrayList<MessageModel>();
        Call<com.valrinia.restmodel.MessageModel> call = service.getDetailMessages("st_ChatSel", chatThreadId, null);

        //asynchronous call
        call.enqueue(new Callback<com.valrinia.restmodel.MessageModel>() {
            @Override
            public void onResponse(Call<com.valrinia.restmodel.MessageModel> call, Response<com.valrinia.restmodel.MessageModel> response) {
                Log.d("PassengerContactFeedbackActivity", "Status Code = " + response.code() + "    " + response + "   " + call + "   " + String.valueOf(response.body()));
                if (response.isSuccess()) {
                    // request successful (status code 200, 201)
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    com.valrinia.restmodel.MessageModel bookingList = response.body();

                    Log.d("PassengerContactFeedbackActivity", "response = " + DateFormat.getDateTimeInstance().format(new Date()) + "     " + new Gson().toJson(response.body()));

                    Log.d("PassengerContactFeedbackActivity", "Items = " + bookingList.getStChatSel().size());
                    messages = bookingList.getStChatSel();
                    if (messages.size() > 0) {
                        chatThreadId = messages.get(0).getChatThreadId();
                        passenger_message_list_view.setVisibility(View.GONE);
                        passengerMessageDetailListView.setVisibility(View.VISIBLE);
                        messageLayout(messages);
                        // One task starts per matching message. With three such unread messages,
                        // three ReadMessages tasks queue on the serial executor and run in order.
                        for (int count = 0; count < messages.size(); count++) {
                            // A message counts as unread only when MarkAsRead is present and
                            // equals "false", ignoring case. Other values are left alone.
                            if (Constants.checkString(messages.get(count).getMarkAsRead()) && messages.get(count).getMarkAsRead().toLowerCase().equalsIgnoreCase("false")) {
                                // The account's own messages, by user or driver identity, are
                                // skipped. Every other unread message in the thread is passed to
                                // ReadMessages.
                                if (!((Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true") && messages.get(count).getSenderPersonId().equalsIgnoreCase(Constants.USER_MODEL.getPersonId())) || (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true") && messages.get(count).getSenderDriverId().equalsIgnoreCase(Constants.USER_MODEL.getDriverId()) && messages.get(count).getSenderBusinessId().equalsIgnoreCase(Constants.USER_MODEL.getBusinessId())))) {
                                    if (Constants.isConnected(PassengerContactFeedbackActivity.this)) {
                                        headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                        StartAsyncTaskInParallelReadMessages(new ReadMessages(messages.get(count).getChatId()));
                                    } else {
                                        headerLayout.setBackgroundColor(Color.RED);
                                        Constants.connectionfailedDialog(PassengerContactFeedbackActivity.this, getResources().getString(R.string.internet_failed));
                                    }
                                }
                            }
                        }
                    } else {
                        // An empty thread hides both tables, so only the header and message bar
                        // remain visible.
                        passenger_message_list_view.setVisibility(View.GONE);
                        passengerMessageDetailListView.setVisibility(View.GONE);
                    }
                } else {
                    // response received but request not successful (like 400,401,403 etc)
                    //Handle errors
                    try {
                        // Any exception from dismiss is swallowed, and finally sets the field to
                        // null, so the next loader creates a fresh dialog.
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    } catch (IllegalArgumentException ie) {

                    } catch (Exception ie) {

                    } finally {
                        dialog = null;
                    }
                    Constants.connectionfailedDialog(PassengerContactFeedbackActivity.this, Constants.ERROR);
                }

            }

            @Override
            public void onFailure(Call<com.valrinia.restmodel.MessageModel> call, Throwable t) {
                t.printStackTrace();
                try {
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                } catch (IllegalArgumentException ie) {

                } catch (Exception ie) {

                } finally {
                    dialog = null;
                }
                System.out.println("errorrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr    " + t.getMessage());
                Constants.connectionfailedDialog(PassengerContactFeedbackActivity.this, Constants.ERROR);
            }
        });


    }


    /**
     * Loads this passenger's threads and stores them in Constants.MESSAGE_LIST and messageList
     * before messageGridLayout draws them. On success the dialog is dismissed and nulled before
     * the body is read.
     */
    private void getMessagesGrid() {

        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Loading Messages...");
            dialog.setCancelable(false);
            dialog.show();
        }

        System.out.println(" PassengerContactFeedbackActivity calling time      " + DateFormat.getDateTimeInstance().format(new Date()));


        RestClient.GitApiInterface service =
                RestClient.getClient();

        Constants.MESSAGE_LIST = new ArrayList<MessageModel>();
        Call<com.valrinia.restmodel.MessageModel> call = service.getMessages("st_ChatSea", business_id, driver_id, null, null, null, person_id, "20");

        //asynchronous call
        call.enqueue(new Callback<com.valrinia.restmodel.MessageModel>() {
            @Override
            public void onResponse(Call<com.valrinia.restmodel.MessageModel> call, Response<com.valrinia.restmodel.MessageModel> response) {
                Log.d("PassengerContactFeedbackActivity", "Status Code = " + response.code() + "    " + response + "   " + call + "   " + String.valueOf(response.body()));
                if (response.isSuccess()) {
                    // request successful (status code 200, 201)
                    try {
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    } catch (IllegalArgumentException ie) {

                    } catch (Exception ie) {

                    } finally {
                        dialog = null;
                    }
                    com.valrinia.restmodel.MessageModel bookingList = response.body();

                    Log.d("PassengerContactFeedbackActivity", "response = " + DateFormat.getDateTimeInstance().format(new Date()) + "     " + new Gson().toJson(response.body()));

                    Log.d("PassengerContactFeedbackActivity", "Items = " + bookingList.getStChatSel().size());
                    Constants.MESSAGE_LIST = bookingList.getStChatSel();
                    // A non-empty result shows the thread list. An empty one hides both tables.
                    if (Constants.MESSAGE_LIST.size() > 0) {
                        messageList = Constants.MESSAGE_LIST;
                        messageGridLayout(Constants.MESSAGE_LIST);
                        passenger_message_list_view.setVisibility(View.VISIBLE);
                        passengerMessageDetailListView.setVisibility(View.GONE);
                    } else {
                        passengerMessageDetailListView.setVisibility(View.GONE);
                        passenger_message_list_view.setVisibility(View.GONE);
                    }
                } else {
                    // response received but request not successful (like 400,401,403 etc)
                    //Handle errors
                    try {
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    } catch (IllegalArgumentException ie) {

                    } catch (Exception ie) {

                    } finally {
                        dialog = null;
                    }
                    Constants.connectionfailedDialog(PassengerContactFeedbackActivity.this, Constants.ERROR);
                }

            }

            @Override
            public void onFailure(Call<com.valrinia.restmodel.MessageModel> call, Throwable t) {
                t.printStackTrace();
                try {
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                } catch (IllegalArgumentException ie) {

                } catch (Exception ie) {

                } finally {
                    dialog = null;
                }
                System.out.println("errorrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr    " + t.getMessage());
                Constants.connectionfailedDialog(PassengerContactFeedbackActivity.this, Constants.ERROR);
            }
        });


    }


    /**
     * Posts the trimmed text to chatThreadId on a background thread, with driver and business
     * fixed at "0". It then refreshes either the open thread or the thread list.
     */
    class sendMessage extends AsyncTask<String, String, String> {

        String response, result, driver = "0", business = "0", chat;
        boolean success = false;
        JSONMethods jsonMethod;

        public sendMessage(String chat) {
            this.chat = chat;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog that is already showing is reused. It stays up through the refresh started
            // in onPostExecute, and that loader's callback dismisses it.
            if (dialog == null || !dialog.isShowing()) {
                dialog = new ProgressDialog(PassengerContactFeedbackActivity.this);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setMessage("Sending Message...");
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            jsonMethod = new JSONMethods();
            // Resets the shared messages field on the background thread. getMessages replaces it
            // again during the refresh.
            messages = new ArrayList<MessageModel>();
            try {
                response = String.valueOf(jsonMethod.sendMessage(person_id, driver, business, chat, chatThreadId));
                if (Constants.checkString(response)) {
                    response = String.valueOf(response);
                    if (response != null) {
                        success = true;
                        // When a thread model is set and chatThreadId fails Constants.checkString,
                        // the trimmed response becomes the new chatId.
                        if (Constants.MESSAGE_MODEL != null && !(Constants.checkString(chatThreadId)))
                            chatId = response.trim();
                    } else {
                        result = Constants.ERROR;
                        success = false;
                    }
                } else {
                    result = Constants.ERROR;
                    success = false;
                }
            } catch (Exception e) {
                Log.e(e.getClass().getName(), e.getMessage(), e);
                result = Constants.ERROR;
                success = false;
            }

            // The outcome travels in the success and result fields, not in the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (success) {
                if (Constants.isConnected(PassengerContactFeedbackActivity.this)) {
                    headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                    // chatClick picks the reload: the open thread after a row tap, and the thread
                    // list otherwise. The showing dialog is left for that loader to dismiss.
                    if (chatClick)
                        getMessages();
                    else
                        getMessagesGrid();
                } else {
                    headerLayout.setBackgroundColor(Color.RED);
                    try {
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    } catch (IllegalArgumentException ie) {

                    } catch (Exception ie) {

                    } finally {
                        dialog = null;
                    }

                    Constants.connectionfailedDialog(PassengerContactFeedbackActivity.this, getResources().getString(R.string.internet_failed));
                }
                // The input is cleared only after a successful send, so text from a failed send
                // stays in the box.
                chat_message_text.setText("");
            } else {
                try {
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                } catch (IllegalArgumentException ie) {

                } catch (Exception ie) {

                } finally {
                    dialog = null;
                }
                // On failure, result holds the Constants.ERROR text that doInBackground set.
                Constants.connectionfailedDialog(PassengerContactFeedbackActivity.this, result);
            }

        }
    }


    /**
     * Marks one message read on the server. The chat id is parsed to an int in the constructor, on
     * the caller's thread, before the task runs.
     */
    class ReadMessages extends AsyncTask<String, String, String> {
        JSONMethods jsonMethod;
        JSONObject jsonObject;
        String response, result;
        boolean success;
        int id = 0;

        public ReadMessages(String id) {
            this.id = Integer.parseInt(id);
        }

        @Override
        protected String doInBackground(String... params) {
            jsonMethod = new JSONMethods();
            try {
                // success becomes true only when the JSON reply's "result" field equals "success",
                // ignoring case; optString gives an empty string for a missing field. An empty
                // reply, a parse error or any other exception leaves it false, and with no
                // onPostExecute the screen is not updated by this task.
                response = jsonMethod.markAsReadMessage(id);
                if (Constants.checkString(response)) {
                    jsonObject = new JSONObject(response);
                    if (jsonObject instanceof JSONObject) {
                        String result = jsonObject.optString("result");
                        if (result.toLowerCase().equalsIgnoreCase("success")) {
                            success = true;
                        } else {
                            success = false;
                        }
                    } else {
                        success = false;
                    }
                } else {
                    success = false;
                }
            } catch (Exception e) {
                success = false;
            }
            return null;
        }
    }

}
