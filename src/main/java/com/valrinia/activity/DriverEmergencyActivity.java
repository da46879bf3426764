/*
 * Runs a driver's emergency screen with the driver's profile picture, current address, a table of
 * emergency contacts with call buttons, an office call button and an SOS message box. onCreate
 * restores the saved user into Constants.USER_MODEL, then fetches the office profile and the
 * contact list over Retrofit, and emergencyContactLayout turns the contact list into table rows.
 * Calls go through the static Constants.phone object; for a contact listed in
 * Constants.PUSHER_ONLINE_LIST, a Pusher event is first triggered on the presence channel that
 * subscribePin stores in Constants.CALLING_CHANNEL. onResume either restarts
 * PusherInitializationActivity or reads the GPS position that the sendMessage task later posts
 * with the SOS text. Most call and connection state lives in static Constants fields, so the order
 * in which this class sets them matters.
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
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.valrinia.model.BusinessModel;
import com.valrinia.model.FriendModel;
import com.valrinia.model.GPSTracker;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles click events itself only for the back and office-call images; every other control gets
 * its own anonymous listener inside onCreate or emergencyContactLayout.
 */
public class DriverEmergencyActivity extends Activity implements View.OnClickListener {

    //variable declaration part
    private Rect rect;
    /**
     * Loop index shared as a field: emergencyContactLayout resets it to 0 and advances it once per
     * contact row, so code inside that loop must copy any per-row value into a local before
     * building listeners.
     */
    int i = 0;

    CircleImageView profilePic;
    ImageView back, search, officecall, sendmessage, screenName;
    Typeface regularFont, boldFont, regularItalic;
    TextView emergency;
    CustomEditText edtMessage;
    TextView driverLoc;
    /**
     * Both ids are read from Constants.USER_MODEL after onCreate restores it, and they feed the
     * profile picture key, the online-status key and the contacts request.
     */
    String idDriver, idBusiness;
    FrameLayout editLayout;
    LinearLayout topLayout;
    RelativeLayout headerLayout, bottomLayout;
    TableLayout contactTableDriver;
    TextView noContactMsg, belowEdittextMessage;

    /**
     * One progress dialog shared by the office request, the contacts request and the SOS task;
     * each shows a new dialog only if none is showing, and each sets the field to null after
     * dismissing it.
     */
    ProgressDialog dialog = null;
    JSONMethods jsonMethod;
    /**
     * Office profile from the first row of the business response; it stays null until that
     * response arrives with at least one row, and the office call reads its name and land phone.
     */
    BusinessModel bModel;

    /**
     * Replaced by the server list when the contacts request succeeds; it starts as an empty list
     * when the request is sent.
     */
    List<FriendModel> contactItem;
    ScrollView mScrollViewChild;
    SharedPreferences LoginDetailPref;
    SharedPreferences.Editor loginDetailPref_editor;
    HomeWatcher mHomeWatcher;

    /**
     * Side length in pixels of each contact's round logo, recomputed for every row as 17.5% of the
     * screen width.
     */
    int dimension;

    /**
     * Created in onResume; the latitude, longitude and accuracy stay at 0 until a location is
     * available there, and the SOS task sends whatever values they hold at that moment.
     */
    GPSTracker gpstracker = null;
    double currtLat, currtLong;
    float accuracy;


    /**
     * Hides the keyboard using the window token of the currently focused view, so it expects the
     * activity to have a focused view when called.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity
                .getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Builds the screen, resets the Home flag and restores the user model before any id is read.
     * If a connection is available it loads the driver picture and online border, then starts the
     * office and contact requests.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_emergency_activity);

        // The "home" flag in this preferences file tells onResume whether the user left through
        // the Home button; it is cleared here so a fresh start is not treated as a return from
        // Home.
        LoginDetailPref = getSharedPreferences("MyLoginPrefsFile", MODE_PRIVATE);
        loginDetailPref_editor = LoginDetailPref.edit();


        loginDetailPref_editor.putBoolean("home", false);
        loginDetailPref_editor.apply();
        // Must run before USER_MODEL is read for idDriver and idBusiness further down.
        Constants.restoreUserModel(LoginDetailPref);


        // Whether Home gets a short or a long press, the flag is set to true, and the next
        // onResume reacts to it by restarting PusherInitializationActivity.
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

        topLayout = (LinearLayout) findViewById(R.id.driver_startlay);
        bottomLayout = (RelativeLayout) findViewById(R.id.driver_bottom_layout);
        profilePic = (CircleImageView) findViewById(R.id.driver_user_pic);
        headerLayout = (RelativeLayout) findViewById(R.id.pleasehelp_header);
        driverLoc = (TextView) findViewById(R.id.driver_user_location_text);
        screenName = (ImageView) findViewById(R.id.screen_name);
        contactTableDriver = (TableLayout) findViewById(R.id.driver_contact_table_lay);
        emergency = (TextView) findViewById(R.id.driver_emergncy_contact);
        back = (ImageView) findViewById(R.id.back);

        edtMessage = (CustomEditText) findViewById(R.id.driver_message_box);
        officecall = (ImageView) findViewById(R.id.call_office_image);
        sendmessage = (ImageView) findViewById(R.id.driver_send_msg);
        search = (ImageView) findViewById(R.id.search);
        belowEdittextMessage = (TextView) findViewById(R.id.driver_message_text);
        noContactMsg = (TextView) findViewById(R.id.driver_emergncy_contact_result);
        editLayout = (FrameLayout) findViewById(R.id.driver_frame_edittext);

        screenName.setImageResource(R.drawable.pleasehelp_header);
        back.setImageResource(R.drawable.ic_back);
        search.setVisibility(View.INVISIBLE);

        regularFont = Typeface.createFromAsset(getAssets(), "Lato-Regular_0.ttf");
        boldFont = Typeface.createFromAsset(getAssets(), "Lato-Bold.ttf");
        regularItalic = Typeface.createFromAsset(getAssets(), "Lato-Italic.ttf");
        emergency.setTypeface(regularFont);
        edtMessage.setTypeface(regularFont);
        driverLoc.setTypeface(regularItalic);
        belowEdittextMessage.setTypeface(boldFont);

        // The touch listener only dims the image while it is pressed, using black at alpha 75 of
        // 255 (about 29%). Returning false lets the view's own click handling run, so the onClick
        // registered later still fires.
        officecall.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    officecall.setColorFilter(Color.argb(75, 0, 0, 0));

                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    officecall.setColorFilter(Color.argb(0, 0, 0, 0));
                }
                return false;
            }
        });

        // Unlike the other images, the send button does its work on ACTION_UP and returns true,
        // consuming the whole gesture. It has no click listener, so the SOS task starts from here
        // only when a connection is reported; otherwise the header turns red and a failure dialog
        // appears.
        sendmessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    sendmessage.setColorFilter(Color.argb(75, 0, 0, 0));

                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    sendmessage.setColorFilter(Color.argb(0, 0, 0, 0));
                    if (Constants.isConnected((DriverEmergencyActivity.this))) {
                        headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        // Starts a new sendMessage task for every release, so several taps queue
                        // several SOS sends.
                        StartAsyncTaskInParallelSendSOSMesaage(new sendMessage());
                    } else {
                        headerLayout.setBackgroundColor(Color.RED);
                        Constants.connectionfailedDialog(DriverEmergencyActivity.this, getResources().getString(R.string.internet_failed));
                    }
                }
                return true;
            }
        });


        // The back image dims the same way; its navigation runs in onClick, which receives the tap
        // because this listener returns false.
        back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    back.setColorFilter(Color.argb(75, 0, 0, 0));

                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    back.setColorFilter(Color.argb(0, 0, 0, 0));
                }
                return false;
            }
        });

        search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    search.setColorFilter(Color.argb(75, 0, 0, 0));

                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    search.setColorFilter(Color.argb(0, 0, 0, 0));
                }
                return false;
            }
        });

        // Must run after the header and profile views are found, since it resizes them.
        calculateDimensions();
        idDriver = Constants.USER_MODEL.getDriverId();
        idBusiness = Constants.USER_MODEL.getBusinessId();


        mScrollViewChild = (ScrollView) findViewById(R.id.driver_child_scroll);
        //button event
        back.setOnClickListener(this);
        officecall.setOnClickListener(this);

        // Network work is done only when Constants reports a connection; otherwise the header
        // turns red and nothing is fetched, so the contact table and bModel stay empty until the
        // screen is created again.
        if (Constants.isConnected((DriverEmergencyActivity.this))) {
            headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            // Picture key is business id, driver id and a trailing 0, joined with underscores,
            // e.g. business 12 and driver 7 give 12_7_0.
            String pic_url = "https://images.example/LogoImage.aspx?Logo=" + idBusiness + "_" + idDriver + "_0";
            Picasso.with(getApplicationContext()).load(pic_url).error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(profilePic);
            // The driver counts as online when the presence list holds business_driver_0_0_0, e.g.
            // 12_7_0_0_0, and the border colour shows that status.
            if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(idBusiness + "_" + idDriver + "_0_0_0")) {
                profilePic.setBorderColor(getResources().getColor(R.color.colorPrimary));
            } else {
                profilePic.setBorderColor(getResources().getColor(R.color.windowBackground));
            }
            profilePic.setBorderWidth(5);
            // Both requests start back to back: this one shows the shared dialog, so FreindsData
            // finds it showing and keeps it, and the first response to arrive dismisses it.
            getBusinessProfile(Constants.USER_MODEL.getBusinessId());
            FreindsData();
        } else {
            headerLayout.setBackgroundColor(Color.RED);
            Constants.connectionfailedDialog(DriverEmergencyActivity.this, getResources().getString(R.string.internet_failed));
        }
        // While a finger is on the message box, the parent is told not to intercept, so drags
        // scroll the text instead of the surrounding layout. ACTION_MASK strips the pointer index
        // bits, so only the action itself is compared, and the hold is released on ACTION_UP.
        edtMessage.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.driver_message_box) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

    }

    /**
     * Runs each time the screen comes to the front and takes one of three paths. After a Home
     * press it restarts PusherInitializationActivity. With a live phone and a Pusher connection
     * that is neither disconnecting nor disconnected, it refreshes location and address. Otherwise
     * it starts DisconnectService and restarts after a delay. The two receivers are registered on
     * every path.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mHomeWatcher.startWatch();
        if (LoginDetailPref.getBoolean("home", false)) {
            // CLEAR_TASK together with NEW_TASK empties the current task, so
            // PusherInitializationActivity starts as the only activity and this screen is
            // finished.
            Intent passIntent = new Intent(this, PusherInitializationActivity.class);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(passIntent);
            finish();
            overridePendingTransition(R.anim.left, R.anim.right);
        } else {
            if (Constants.phone != null && Constants.MAP_PUSHER != null && Constants.MAP_PUSHER.getConnection() != null && Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTING && Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTED) {
                // When the static user model is null, it is rebuilt from the saved login
                // preferences. The ids default to "0" and the other fields to "". onCreate rebuilds
                // it the same way before it reads it.
                Constants.restoreUserModel(LoginDetailPref);


                // Location is read once per resume. The numbers are stored for the SOS task, and
                // the address lookup runs on a background thread because it may block.
                gpstracker = new GPSTracker(this);
                if (gpstracker.canGetLocation()) {
                    accuracy = gpstracker.getLocation().getAccuracy();
                    currtLat = gpstracker.getLatitude();
                    currtLong = gpstracker.getLongitude();
                    new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object... params) {
                            String result = "";
                            try {
                                final String address = gpstracker.getWholeAddressForContacts(DriverEmergencyActivity.this, currtLat, currtLong);
                                // The TextView must be updated on the main thread, so the address
                                // found in the background is posted back through runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        driverLoc.setText(address);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return result;
                        }
                    }.execute(null, null, null);
                } else {
                    // Without a location source, the user is sent to the settings prompt and the
                    // coordinates keep their previous values.
                    gpstracker.showSettingsAlert();
                }


            } else {
                // The phone or the Pusher connection is not usable, so the disconnect service is
                // started first. The restart below waits 1000 ms after that on a main-thread
                // Handler.
                Intent disconnect = new Intent(this, DisconnectService.class);
                startService(disconnect);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent passIntent = new Intent(DriverEmergencyActivity.this, PusherInitializationActivity.class);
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
        }
        // The receivers are registered here and unregistered in onPause, so status broadcasts
        // update the header only while the screen is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(mOnlineReceiver,
                new IntentFilter("online_status"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mInternetReceiver,
                new IntentFilter("internet"));

    }

    /**
     * Mirrors onResume: Home watching stops and both receivers are removed, so no broadcast
     * reaches a paused screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mHomeWatcher.stopWatch();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mOnlineReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mInternetReceiver);
    }

    /**
     * On an "online_status" broadcast, the connection check and the driver's presence key are
     * evaluated again. The key is built from the current USER_MODEL, not the ids stored in
     * onCreate.
     */
    private BroadcastReceiver mOnlineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.isConnected(context)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_0_0_0")) {
                    profilePic.setBorderColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    profilePic.setBorderColor(getResources().getColor(R.color.windowBackground));
                }
            } else {
                headerLayout.setBackgroundColor(Color.RED);
                Constants.connectionfailedDialog(context, getResources().getString(R.string.internet_failed));
            }
        }
    };

    /**
     * On an "internet" broadcast, only the header colour follows the boolean "status" extra, which
     * is read as false when absent, so the header turns red.
     */
    private BroadcastReceiver mInternetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("status", false)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            } else {
                headerLayout.setBackgroundColor(Color.RED);
            }
        }
    };


    /**
     * This method is used to calculate dimension of various component with respect to device height and width
     */


    public void calculateDimensions() {
        // Sizes are fractions of the screen. On a 1080 by 1920 display the header is 153 px high
        // (1920 times 0.08 is 153.6, truncated), the picture gets margins of 86 px left and 57 px
        // top, and a 324 by 324 px square (30% of the width).
        Display display = Constants.getDeviceDimension(this);
        headerLayout.getLayoutParams().height = (int) (display.getHeight() * 0.08);
        float calimgTopMargin = (float) (display.getHeight() * 0.03);
        float calimgLeftMargin = (float) (display.getWidth() * 0.08);
        // New layout params replace the picture's params so the margins can be set. Width and
        // height are then overwritten on those same params, so the MATCH_PARENT values never
        // apply.
        LinearLayout.LayoutParams relative_userimg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        relative_userimg.setMargins((int) calimgLeftMargin, (int) calimgTopMargin, 0, 0);
        profilePic.setLayoutParams(relative_userimg);
        profilePic.getLayoutParams().width = (int) (display.getWidth() * 0.3);
        profilePic.getLayoutParams().height = (int) (display.getWidth() * 0.3);

    }

    /**
     * Rebuilds the contact table from scratch, with one inflated row per contact. Each row gets a
     * name, a round logo with an online border and a call button whose click runs the calling flow
     * below. The divider line is hidden on the last row only.
     */
    public void emergencyContactLayout(List<FriendModel> data) {
        contactTableDriver.setOrientation(LinearLayout.VERTICAL);
        if (contactTableDriver != null) {
            contactTableDriver.removeAllViews();
        }
        Display dis = Constants.getDeviceDimension(this);
        float newWidth = (float) dis.getWidth();
        // Every row is exactly one screen width wide; on a 1080 px display each row is 1080 px.
        TableRow.LayoutParams lp = new TableRow.LayoutParams((int) newWidth, TableRow.LayoutParams.WRAP_CONTENT);
        i = 0;
        while (i < data.size()) {
            TableRow tr = new TableRow(getApplicationContext());
            LayoutInflater inflater = getLayoutInflater();
            View itemView = new View(getApplicationContext());
            itemView = inflater.inflate(
                    R.layout.driveremergency_tableitem, null);
            itemView.requestLayout();
            itemView.setLayoutParams(lp);
            View viewline = itemView.findViewById(R.id.table_viewline);
            // For three contacts the divider is hidden only when i is 2, the last index.
            if (i == data.size() - 1) {
                viewline.setVisibility(View.GONE);
            }
            TextView name = (TextView) itemView.findViewById(R.id.name);
            CircleImageView logo = (CircleImageView) itemView.findViewById(R.id.image_contact);
            ImageView callnow = (ImageView) itemView.findViewById(R.id.callnow_button);

            // For a 1080 px wide screen the logo side is 189 px (1080 times 0.175).
            dimension = (int) (Constants.getDeviceDimension(this).getWidth() * 0.175);
            logo.getLayoutParams().width = (int) dimension;
            logo.getLayoutParams().height = (int) dimension;

            name.setTypeface(boldFont);

            // A name that fails Constants.checkString is shown as empty text rather than the raw
            // value.
            if (Constants.checkString(data.get(i).getFullName())) {
                name.setText(data.get(i).getFullName());
            } else {
                name.setText("");
            }
            // Same dimming pattern as the header images; returning false lets the click listener
            // below receive the tap.
            callnow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        callnow.setColorFilter(Color.argb(75, 0, 0, 0));

                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        callnow.setColorFilter(Color.argb(0, 0, 0, 0));
                    }
                    return false;
                }
            });

            // Copied into finals because the listener runs later, when the shared field i has
            // moved past this row.
            final String id = data.get(i).getFriendId();
            final String nameText = data.get(i).getFullName();
            final String telephone = data.get(i).getTelephone();

            callnow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only one call at a time: while Constants.CALL_ACTIVE is set, a tap only
                    // shows a toast.
                    if (Constants.CALL_ACTIVE) {
                        Constants.customToast(DriverEmergencyActivity.this, "Another call is in progress...").show();
                    } else {
                        // Runs before the online check, so the friend's presence channel is looked
                        // up or subscribed and stored in CALLING_CHANNEL on every tap, including
                        // when the call later goes to the telephone number.
                        subscribePin(id);
                        // A friend is treated as online when the presence list holds
                        // 0_0_<friendId>_0_0, e.g. 0_0_45_0_0 for friend 45; then the call goes to
                        // the in-app client id. Otherwise the else branch dials the stored
                        // telephone number.
                        if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains("0_0_" + id + "_0_0")) {
                            // Creates the shared Pusher client if none exists yet. The authorizer
                            // URL carries the caller's full id, e.g. 12_7_3_0_0 for business 12,
                            // driver 7 and person 3, plus the Parse installation object id.
                            if (Constants.MAP_PUSHER == null && Constants.USER_MODEL != null) {
                                Constants.AUTHORIZER = new BatchAuthorizer(Constants.PUSHER_URL + "?CurrentId=" + Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0" + "&objectid=" + ParseInstallation.getCurrentInstallation().getObjectId(), null);
                                Constants.OPTIONS = new PusherOptions().setEncrypted(true).setAuthorizer(Constants.AUTHORIZER).setHost(Constants.PUSHER_HOST).setWssPort(Constants.PUSHER_PORT);
                                Constants.MAP_PUSHER = new Pusher("YOUR_PUSHER_APP_KEY", Constants.OPTIONS);
                            }
                            // Only a client that is connected or still connecting gets the delayed
                            // call; in any other state the else branch starts a connection and
                            // places no call on this tap.
                            if (Constants.MAP_PUSHER != null && Constants.MAP_PUSHER.getConnection() != null && (Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTED || Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTING)) {
                                Constants.customToast(DriverEmergencyActivity.this, "Please hold calling " + nameText + " now").show();
                                // The Pusher trigger and the phone connect run in onFinish, 2000
                                // ms after the tap, and the ticks do nothing. onFinish uses
                                // the friend's channel that subscribePin set as CALLING_CHANNEL.
                                new CountDownTimer(2000, 1000) {
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    public void onFinish() {
                                        try {
                                            // Event payload sent to the friend's channel, e.g.
                                            // from 12_7_3_0_0, to 0_0_45_0_0, and caller set to
                                            // the driver's full name.
                                            JSONObject json = new JSONObject();
                                            json.put("from", Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0");
                                            json.put("to", "0_0_" + id + "_0_0");
                                            json.put("caller", Constants.USER_MODEL.getFullName());
                                            System.out.println("twilio   " + Constants.PUSHER_TWILIO_CALL + "   " + json.toString());
                                            Constants.CALLING_CHANNEL.trigger(Constants.PUSHER_TWILIO_CALL, json.toString());
                                            System.out.println("token for call    " + (Constants.CAPABILITY_TOKEN != null ? Constants.CAPABILITY_TOKEN.length() : 0));
                                            // With a capability token present, the phone dials the
                                            // friend's client id. Without one, the phone is
                                            // disconnected and rebuilt for the driver's own id, so
                                            // this tap places no call and a later tap tries again.
                                            if (Constants.checkString(Constants.CAPABILITY_TOKEN)) {
                                                try {
                                                    boolean status = Constants.phone.connect("0_0_" + id + "_0_0");
                                                    // These static caller and receiver fields are set
                                                    // before the overlay service starts, since they
                                                    // identify both sides of the call.
                                                    Constants.RECEIVER_NAME = nameText;
                                                    Constants.RECEIVER_ID = "0_0_" + id + "_0_0";
                                                    Constants.CALLER_NAME = Constants.USER_MODEL.getFullName();
                                                    Constants.CALLER_ID = Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0";
                                                    System.out.println(" number is     " + id + "    " + status);
                                                    if (status) {
                                                        Constants.DISPLAY = Constants.getDeviceDimension(DriverEmergencyActivity.this);
                                                        Intent intent = new Intent(DriverEmergencyActivity.this, CallingTwilioOverlayShowingService.class);
                                                        // stopService returns true only when the overlay
                                                        // service was running, so a running overlay is
                                                        // stopped and a stopped one is started.
                                                        if (!stopService(intent)) {
                                                            startService(intent);
                                                        }
                                                    } else {
                                                        Constants.customToast(DriverEmergencyActivity.this, "Call not connected to phone").show();
                                                        // A false result from connect leads to a toast and a
                                                        // refresh of the device phone, and no overlay
                                                        // appears.
                                                        Constants.phone.refreshDevicePhone(DriverEmergencyActivity.this);
                                                    }
                                                } catch (Exception e) {
                                                    Constants.customToast(DriverEmergencyActivity.this, "Problem occured while calling, please try again...").show();
                                                }
                                            } else {
                                                Constants.phone.disconnect();
                                                Constants.phone.finalize();
                                                System.out.println("driver emergncy activtyyyyyyyyy");
                                                Constants.phone = new ValriniaPhone(getApplicationContext(), Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Constants.customToast(DriverEmergencyActivity.this, "Problem occured while calling, please try again...").show();
                                        }
                                    }
                                }.start();
                            } else {
                                // Starts a fresh connection: the friend-call flag is cleared and
                                // the cached auth signatures are replaced with an empty map before
                                // connect.
                                Constants.MAP_FRIEND_CALL = false;
                                Constants.pusherAuthSignatures = new HashMap<String, String>();
                                Constants.customToast(DriverEmergencyActivity.this, "Please wait, Pusher is in connecting state...").show();
                                Constants.MAP_PUSHER.connect(new ConnectionEventListener() {
                                    @Override
                                    public void onConnectionStateChange(ConnectionStateChange change) {
                                        System.out.println("map State changed to " + change.getCurrentState() + " from " + change.getPreviousState() + "      " + DateFormat.getDateTimeInstance().format(new Date()));
                                        if (change.getCurrentState() == ConnectionState.CONNECTED) {
                                            // Once connected, the socket id is kept in
                                            // Constants.authSocketId.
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
                            // Offline friend path: the same capability token check as above, but
                            // the phone dials the stored telephone number. RECEIVER_ID still uses
                            // the friend's client id form.
                            if (Constants.checkString(Constants.CAPABILITY_TOKEN)) {
                                try {
                                    boolean status = Constants.phone.connect(telephone);
                                    Constants.RECEIVER_NAME = nameText;
                                    Constants.RECEIVER_ID = "0_0_" + id + "_0_0";
                                    Constants.CALLER_NAME = Constants.USER_MODEL.getFullName();
                                    Constants.CALLER_ID = Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0";
                                    System.out.println(" number is    " + telephone + status);
                                    if (status) {
                                        Constants.DISPLAY = Constants.getDeviceDimension(DriverEmergencyActivity.this);
                                        Intent intent = new Intent(DriverEmergencyActivity.this, CallingTwilioOverlayShowingService.class);
                                        if (!stopService(intent)) {
                                            startService(intent);
                                        }
                                    } else {
                                        Constants.customToast(DriverEmergencyActivity.this, "Call not connected to phone").show();
                                        Constants.phone.refreshDevicePhone(DriverEmergencyActivity.this);
                                    }
                                } catch (Exception e) {
                                    Constants.customToast(DriverEmergencyActivity.this, "Problem occured while calling, please try again...").show();
                                }
                            } else {
                                Constants.phone.disconnect();
                                Constants.phone.finalize();
                                Constants.phone = new ValriniaPhone(getApplicationContext(), Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0");
                            }
                        }
                    }
                }

            });
            // picture adding dynamically through code
            String pic_url = "https://images.example/LogoImage.aspx?Logo=" + "0_0_" + data.get(i).getFriendId();
            Picasso.with(getApplicationContext()).load(pic_url).error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(logo);
            // The border colour is decided once, when the row is built; rows are not redrawn when
            // the presence list changes later.
            if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains("0_0_" + data.get(i).getFriendId() + "_0_0")) {
                logo.setBorderColor(getResources().getColor(R.color.colorPrimary));
            } else {
                logo.setBorderColor(getResources().getColor(R.color.windowBackground));
            }
            logo.setBorderWidth(3);
            //add contact item to the tablerow
            tr.setLayoutParams(lp);
            tr.addView(itemView);
            // Rows fill the table width and wrap their height, whatever width the row itself was
            // given.
            contactTableDriver.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
            i++;
        }
    }

    /**
     * This method is used to go to the previous screen and close the present screen
     */

    @Override
    public void onBackPressed() {
        // Does the same clean-up as the back image in onClick: it hides the keyboard, stores
        // Constants.MAP under "menu" and zeroes the pin-click coordinates, then plays the backward
        // animation.
        super.onBackPressed();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtMessage.getWindowToken(), 0);
        loginDetailPref_editor.putInt("menu", Constants.MAP);
        loginDetailPref_editor.apply();
        Constants.PIN_CLICK_LATI = 0.0;
        Constants.PIN_CLICK_LONGI = 0.0;
        finish();
        overridePendingTransition(R.anim.backleft, R.anim.backright);
    }

    /**
     * Walks the view tree depth first. Every view that is not an EditText gets a touch listener
     * that hides the keyboard, and every ViewGroup passes each child back into this method. Any
     * touch listener a view already had is replaced, and since the listener returns false, touches
     * still reach the view.
     */
    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {

                    DriverEmergencyActivity.hideSoftKeyboard(DriverEmergencyActivity.this);
                    return false;
                }

            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    /**
     * Handles the two views registered with this activity as click listener: the back image and
     * the office call image.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                //Pop out the activity and return to previous activity
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtMessage.getWindowToken(), 0);
                loginDetailPref_editor.putInt("menu", Constants.MAP);
                loginDetailPref_editor.apply();
                Constants.PIN_CLICK_LATI = 0.0;
                Constants.PIN_CLICK_LONGI = 0.0;
                finish();
                overridePendingTransition(R.anim.backleft, R.anim.backright);
                break;

            // Office call path. It is blocked while another call is active, and it dials the
            // office land phone only when a capability token exists.
            case R.id.call_office_image:
                if (Constants.CALL_ACTIVE) {
                    Constants.customToast(DriverEmergencyActivity.this, "Another call is in progress...").show();
                } else {
                    if (Constants.checkString(Constants.CAPABILITY_TOKEN)) {

                        try {
                            // bModel is read inside the try, so if the office profile has not
                            // arrived yet, the resulting exception lands in the catch below and
                            // shows the retry toast.
                            Constants.customToast(DriverEmergencyActivity.this, "Please hold calling " + bModel.getBusinessName() + " now").show();
                            boolean status = Constants.phone.connect(bModel.getLandPhone());
                            Constants.RECEIVER_NAME = bModel.getBusinessName();
                            // The office receiver id is the business id followed by four zeros,
                            // e.g. 12_0_0_0_0.
                            Constants.RECEIVER_ID = Constants.USER_MODEL.getBusinessId() + "_" + "0_0_0_0";
                            Constants.CALLER_NAME = Constants.USER_MODEL.getFullName();
                            Constants.CALLER_ID = Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0";
                            System.out.println(" number is    " + bModel.getLandPhone() + status);
                            if (status) {
                                Constants.DISPLAY = Constants.getDeviceDimension(DriverEmergencyActivity.this);
                                Intent intent = new Intent(DriverEmergencyActivity.this, CallingTwilioOverlayShowingService.class);
                                if (!stopService(intent)) {
                                    startService(intent);
                                }
                            } else {
                                Constants.customToast(DriverEmergencyActivity.this, "Call not connected to phone").show();
                                Constants.phone.refreshDevicePhone(DriverEmergencyActivity.this);
                            }
                        } catch (Exception e) {
                            Constants.customToast(DriverEmergencyActivity.this, "Problem occured while calling, please try again...").show();
                        }
                    } else {
                        // Without a token, no call is placed; the phone is torn down and rebuilt
                        // for the driver's own id, e.g. 12_7_3_0_0, ready for the next tap.
                        Constants.phone.disconnect();
                        Constants.phone.finalize();
                        System.out.println("   driver emergency    ....     activity");

                        Constants.phone = new ValriniaPhone(getApplicationContext(), Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0");
                    }

                }
                break;


        }
    }

    /**
     * Runs the SOS task. From API 11 on it goes through AsyncTask.SERIAL_EXECUTOR, so queued sends
     * run one after another; older releases use plain execute().
     */
    private void StartAsyncTaskInParallelSendSOSMesaage(sendMessage task) {
        if (android.os.Build.VERSION.SDK_INT >= 11)
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[0]);
        else
            task.execute(new String[0]);
    }

    /**
     * Makes sure a Pusher client exists and is connected or connecting, then sets
     * Constants.CALLING_CHANNEL to the friend's presence channel. An existing subscription is
     * reused and a new one is made otherwise. Presence events from that channel keep
     * Constants.PUSHER_ONLINE_LIST up to date.
     */
    public void subscribePin(String friendId) {
        // Starts true and turns false below when the channel is missing or not subscribed.
        boolean isSubscribed = true;
        if (Constants.MAP_PUSHER == null && Constants.USER_MODEL != null) {
            Constants.AUTHORIZER = new BatchAuthorizer(Constants.PUSHER_URL + "?CurrentId=" + Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0" + "&objectid=" + ParseInstallation.getCurrentInstallation().getObjectId(), null);
            Constants.OPTIONS = new PusherOptions().setEncrypted(true).setAuthorizer(Constants.AUTHORIZER).setHost(Constants.PUSHER_HOST).setWssPort(Constants.PUSHER_PORT);
            Constants.MAP_PUSHER = new Pusher("YOUR_PUSHER_APP_KEY", Constants.OPTIONS);
        }
        if (Constants.MAP_PUSHER != null && Constants.MAP_PUSHER.getConnection() != null && (Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTED || Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTING)) {
            System.out.println("friend map pusher already connected");
        } else {
            Constants.MAP_FRIEND_CALL = false;
            Constants.pusherAuthSignatures = new HashMap<String, String>();
            Constants.customToast(DriverEmergencyActivity.this, "Please wait, Pusher is in connecting state...").show();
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
        // The channel name adds the prefix "presence-" to the friend's id, e.g.
        // presence-0_0_45_0_0 for friend 45.
        final String channelName = "presence-0_0_" + friendId + "_" + "0_0";
        PresenceChannel channel = Constants.MAP_PUSHER.getPresenceChannel(channelName);
        if (channel == null || !channel.isSubscribed()) isSubscribed = false;
        System.out.println("subscribed status     " + isSubscribed + "   " + channel);
        // An existing subscription is reused as the calling channel; otherwise the new one is.
        if (isSubscribed) {
            Constants.CALLING_CHANNEL = channel;
        } else {
            try {
                Constants.CALLING_CHANNEL = Constants.MAP_PUSHER.subscribePresence(channelName,
                        new PresenceChannelEventListener() {

                            @Override
                            public void onEvent(String channelName, String eventName, String data) {
                            }

                            @Override
                            public void onAuthenticationFailure(String message, Exception e) {

                            }

                            @Override
                            public void onUsersInformationReceived(String channelName,
                                                                   Set<User> users) {
                                // The initial member list goes through userSubscribed, so members
                                // who were already present are added to the online list the same
                                // way as later joiners.
                                for (User user : users) {
                                    userSubscribed(channelName, user);
                                }
                            }

                            @Override
                            public void userSubscribed(String channelName, User user) {
                                System.out.println(String.format("map A new user joined channel [%s]: %s, %s", channelName, user.getId(), user.getInfo()));
                                // The contains check keeps each user id at most once in the shared
                                // online list.
                                if (!Constants.PUSHER_ONLINE_LIST.contains(user.getId()))
                                    Constants.PUSHER_ONLINE_LIST.add(user.getId());
                            }

                            @Override
                            public void userUnsubscribed(String channelName, User user) {
                                System.out.println(String.format("map A user left channel [%s]: %s %s", channelName, user.getId(), user.getInfo()));
                                // A departing user's id is removed, so the contact rows and the
                                // driver border show them as offline when next drawn.
                                if (Constants.PUSHER_ONLINE_LIST.contains(user.getId())) {
                                    System.out.println("removing channel");
                                    Constants.PUSHER_ONLINE_LIST.remove(user.getId());
                                }
                            }

                            @Override
                            public void onSubscriptionSucceeded(String channelName) {
                                System.out.println("map subscription success    " + channelName);
                            }

                        });
            } catch (Exception e) {
                // If subscribing throws, CALLING_CHANNEL falls back to the channel looked up
                // earlier, which may be null or not subscribed.
                Constants.CALLING_CHANNEL = channel;
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the server for the office contact rows of this business and keeps the first row in
     * bModel. The shared dialog is dismissed on success, on an HTTP error and on a network
     * failure; both failures end in the error dialog.
     */
    private void getBusinessProfile(String businessId) {
        // Reuses a dialog that is already showing, so overlapping requests do not stack dialogs.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(DriverEmergencyActivity.this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Fetching office information...");
            dialog.setCancelable(false);
            dialog.show();
        }

        System.out.println(" driver emergency activity calling time      " + DateFormat.getDateTimeInstance().format(new Date()));
        RestClient.GitApiInterface service = RestClient.getClient();
        Call<com.valrinia.restmodel.BusinessModel> call = service.getBusinessProfile("st_BusinessOfficeContactSel", businessId);
        // enqueue returns at once; Retrofit delivers these callbacks later on the Android main
        // thread, which is why they can touch views and the dialog.
        call.enqueue(new Callback<com.valrinia.restmodel.BusinessModel>() {
            @Override
            public void onResponse(Call<com.valrinia.restmodel.BusinessModel> call, Response<com.valrinia.restmodel.BusinessModel> response) {
                int statusCode = response.code();
                Log.d("DriverEmergencyActivity", "Status Code = " + statusCode + "    " + response + "   " + call + "   " + response.body());
                if (response.isSuccess()) {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (final IllegalArgumentException e) {
                        // Handle or log or ignore
                    } catch (final Exception e) {
                        // Handle or log or ignore
                    } finally {
                        // Set to null in finally, so a dismiss that throws still leaves the field
                        // ready for the next request.
                        dialog = null;
                    }
                    // successful response
                    com.valrinia.restmodel.BusinessModel bookingList = response.body();
                    Log.d("DriverEmergencyActivity", "response = " + DateFormat.getDateTimeInstance().format(new Date()) + "     " + new Gson().toJson(response.body()));
                    Log.d("DriverEmergencyActivity", "Items = " + bookingList.getStBusinessOfficeContactSel().size());
                    // Only the first office row is used. Without one, bModel stays null as offline.
                    if (!bookingList.getStBusinessOfficeContactSel().isEmpty())
                        bModel = (BusinessModel) bookingList.getStBusinessOfficeContactSel().get(0);
                } else {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (final IllegalArgumentException e) {
                        // Handle or log or ignore
                    } catch (final Exception e) {
                        // Handle or log or ignore
                    } finally {
                        dialog = null;
                    }
                    // Handle unsuccessful response
                    Constants.connectionfailedDialog(DriverEmergencyActivity.this, Constants.ERROR);
                }
            }

            @Override
            public void onFailure(Call<com.valrinia.restmodel.BusinessModel> call, Throwable t) {
                t.printStackTrace();
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final IllegalArgumentException e) {
                    // Handle or log or ignore
                } catch (final Exception e) {
                    // Handle or log or ignore
                } finally {
                    dialog = null;
                }
                System.out.println("errorrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr    " + t.getMessage());
                Constants.connectionfailedDialog(DriverEmergencyActivity.this, Constants.ERROR);
            }
        });
    }

    /**
     * Requests this driver's emergency contacts and draws them with emergencyContactLayout. An
     * empty list shows the no-contact message, and any failure shows the error dialog.
     */
    private void FreindsData() {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(DriverEmergencyActivity.this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Loading emergency contacts...");
            dialog.setCancelable(false);
            dialog.show();
        }
        System.out.println(" fetch bookings booking status activity calling time      " + DateFormat.getDateTimeInstance().format(new Date()));
        RestClient.GitApiInterface service = RestClient.getClient();
        // Reset before the request, so until a response arrives the field holds an empty list, not
        // the previous one.
        contactItem = new ArrayList<>();
        Call<com.valrinia.restmodel.FriendModel> call = service.getEmergencyFriends("st_FriendSea", idDriver, true, 20);
        call.enqueue(new Callback<com.valrinia.restmodel.FriendModel>() {
            @Override
            public void onResponse(Call<com.valrinia.restmodel.FriendModel> call, Response<com.valrinia.restmodel.FriendModel> response) {

                int statusCode = response.code();
                Log.d("MainActivity", "Status Code = " + statusCode + "    " + response + "   " + call + "   " + response.body());
                if (response.isSuccess()) {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (final IllegalArgumentException e) {
                        // Handle or log or ignore
                    } catch (final Exception e) {
                        // Handle or log or ignore
                    } finally {
                        dialog = null;
                    }
                    // successful response
                    com.valrinia.restmodel.FriendModel list = response.body();
                    Log.d("MainActivity", "response = " + DateFormat.getDateTimeInstance().format(new Date()) + "     " + new Gson().toJson(response.body()));

                    Log.d("MainActivity", "Items = " + list.getStFriendSea().size());
                    contactItem = list.getStFriendSea();
                    // Zero contacts leaves the table as it was and shows the no-contact text; any
                    // other count hides the text and rebuilds the table.
                    if (contactItem.size() == 0) {
                        noContactMsg.setVisibility(View.VISIBLE);
                    } else {
                        noContactMsg.setVisibility(View.GONE);

                        if (contactItem.size() > 0) {
                            emergencyContactLayout(contactItem);
                            // Only lists longer than two get the child scroll listener, which
                            // stops the parent from taking over touches so the inner list can
                            // scroll.
                            if (contactItem.size() > 2) {
                                mScrollViewChild.setOnTouchListener(new View.OnTouchListener() {

                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        Log.v("B", "CHILD TOUCH");

                                        // Disallow the touch request for parent scroll on touch of child view
                                        v.getParent().requestDisallowInterceptTouchEvent(true);
                                        return false;
                                    }

                                });
                            }
                        }

                    }
                } else {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (final IllegalArgumentException e) {
                        // Handle or log or ignore
                    } catch (final Exception e) {
                        // Handle or log or ignore
                    } finally {
                        dialog = null;
                    }
                    // Handle unsuccessful response
                    Constants.connectionfailedDialog(DriverEmergencyActivity.this, Constants.ERROR);
                }
            }

            @Override
            public void onFailure(Call<com.valrinia.restmodel.FriendModel> call, Throwable t) {
                t.printStackTrace();
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final IllegalArgumentException e) {
                    // Handle or log or ignore
                } catch (final Exception e) {
                    // Handle or log or ignore
                } finally {
                    dialog = null;
                }
                System.out.println("errorrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr    " + t.getMessage());
                Constants.connectionfailedDialog(DriverEmergencyActivity.this, Constants.ERROR);
            }
        });
    }

    /**
     * Sends the SOS message in the background. onPreExecute shows the dialog, doInBackground posts
     * the driver and business ids, last coordinates, accuracy and box text, and onPostExecute
     * reports the outcome. success and result are written in the background and read in
     * onPostExecute.
     */
    class sendMessage extends AsyncTask<String, String, String> {
        String response = null;
        String result = null;
        boolean success = false;
        JSONObject jsonObject;
        JSONArray jsonArray;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialog == null || !dialog.isShowing()) {
                dialog = new ProgressDialog(DriverEmergencyActivity.this);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setMessage("Sending message...");
                dialog.setCancelable(false);
                dialog.show();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            jsonMethod = new JSONMethods();

            try {

                // The coordinates and accuracy are those stored by the last onResume, or 0 if no
                // location was read, e.g. "0.0" for both coordinates.
                response = jsonMethod.sendDriverSosMessage(Constants.USER_MODEL.getDriverId(),Constants.USER_MODEL.getBusinessId(),String.valueOf(currtLat),String.valueOf(currtLong),String.valueOf(accuracy),edtMessage.getText().toString());
                // An empty or missing response counts as failure with the generic Constants.ERROR
                // text.
                if (!Constants.checkString(response)) {
                    result = Constants.ERROR;
                    success = false;
                } else {
                    jsonObject = new JSONObject(response);
                    if (jsonObject instanceof JSONObject) {
                        // Success needs a JSON object whose "result" field equals "success" in any
                        // letter case. Any other value fails, and that value becomes the text of
                        // the failure dialog.
                        result = jsonObject.optString("result");
                        if (result.toLowerCase().equalsIgnoreCase("success")) {
                            success = true;
                        } else {
                            success = false;
                        }
                    } else {
                        result = Constants.ERROR;
                        success = false;
                    }
                }

            } catch (Exception e) {
                Log.e(e.getClass().getName(), e.getMessage(), e);
                success = false;
                result = Constants.ERROR;
            }
            // The return value is not used; onPostExecute reads the success and result fields
            // instead.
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
                // Handle or log or ignore
            } catch (final Exception e) {
                // Handle or log or ignore
            } finally {
                dialog = null;
            }
            // On success the message box is cleared, so a repeated tap does not resend the same
            // text. On failure the text stays in the box for another try.
            if (success) {
                edtMessage.setText("");
                Constants.customToast(DriverEmergencyActivity.this, "Message sent successfully").show();
            } else {
                Constants.connectionfailedDialog(DriverEmergencyActivity.this, result);
            }
        }
    }

}
