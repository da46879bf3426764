/*
 * A chat screen for one conversation: it shows the thread, sends typed messages and can start a
 * voice call to the other party. onCreate works out the counterpart from the shared static
 * MESSAGE_MODEL and USER_MODEL and stores it in CHAT_USER_PROFILE. It then loads the thread
 * through GetMessages and joins the counterpart's Pusher presence channel in
 * getFriendAvailability. Each load rebuilds every row in messageLayout and queues a ReadMessages
 * request for each unread incoming message. onResume decides whether the screen may stay or must
 * restart at PusherInitializationActivity, and local broadcast receivers, registered there and
 * removed in onPause, refresh the screen while it is visible.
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
import android.widget.LinearLayout;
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
import com.valrinia.model.ChatUserProfileModel;
import com.valrinia.model.MessageModel;
import com.valrinia.model.UserModel;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.valrinia.util.Constants.*;

/**
 * Implements View.OnClickListener so that a single onClick handles the back, call and send icons,
 * which onCreate registers with this as their listener.
 */
public class ChatActivity extends Activity implements View.OnClickListener {
    TextView showLocation,emergencyContactText,emergencyContact,showLocationText,friendReviews;
    LinearLayout friendTabLayout;
    RatingBar rating;
    RelativeLayout headerLayout;
    ImageView search,messageOption,messageSend,screenName,back;
    TextView screenNameText;
    /**
     * Every touch and click path dismisses this popup when it is showing and then sets it to null
     * in a finally block, so it is always null once a handler has run.
     */
    PopupWindow sharemenupopup;
    CircleImageView friend_image;
    /**
     * Table that messageLayout empties and refills with one TableRow per message on every load.
     */
    TableLayout listView;
    RelativeLayout messageBar;
    CustomEditText messageText;
    HomeWatcher mHomeWatcher;
    /**
     * Editor for the "MyLoginPrefsFile" preferences. The "home" flag written through it is read
     * back in onResume, and "menu" is written whenever the screen is left.
     */
    SharedPreferences.Editor loginDetailPref_editor;
    SharedPreferences LoginDetailPref;
    /**
     * Replaced with a new empty list at the start of each load and each send. After a successful
     * load it holds the server's rows in the order they were returned.
     */
    List<MessageModel> messages;
    /**
     * Progress dialog shared by GetMessages and SendMessage. A new one is created only when none
     * is showing, so a send that reloads the thread keeps the same dialog on screen until the load
     * callback dismisses it.
     */
    ProgressDialog dialog;
    /**
     * Taken from the first message of a successful load and passed to sendMessage. It is assigned
     * nowhere else, so it stays null until a load returns at least one row.
     */
    String chatThreadId;
    /**
     * Set in getFriendAvailability to "presence-" followed by the counterpart key.
     */
    String channelName;
    int leftPadding,rightPadding,topPadding,bottomPadding;
    /**
     * Set by calculateDimensions to the same 30% of the display width that is used for the profile
     * picture.
     */
    int imageHeight;
    JSONObject jsonObject;
    JSONMethods jsonMethod;

    /**
     * Binds the views and works out who the counterpart is. It then sets the header picture and
     * online border, loads the thread, starts the presence subscription and fills in the rating
     * and review count. The counterpart is only worked out while connected, so when offline
     * CHAT_USER_PROFILE keeps whatever value it held before.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_detail_activity);
        // Mode 0 is Context.MODE_PRIVATE.
        LoginDetailPref = getSharedPreferences("MyLoginPrefsFile", 0);
        loginDetailPref_editor = LoginDetailPref.edit();
        // Clears the flag on creation so the first onResume does not redirect. Both Home listeners
        // set it to true, and the next onResume then restarts the app at
        // PusherInitializationActivity.
        loginDetailPref_editor.putBoolean("home",false);
        loginDetailPref_editor.apply();
        // The watcher is started in onResume and stopped in onPause, so Home presses are only
        // recorded while this screen is in front.
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                loginDetailPref_editor.putBoolean("home",true);
                loginDetailPref_editor.apply();
            }
            @Override
            public void onHomeLongPressed() {
                loginDetailPref_editor.putBoolean("home",true);
                loginDetailPref_editor.apply();
            }
        });

        rating=(RatingBar) findViewById(R.id.friend_detail_ratingbar);
        headerLayout=(RelativeLayout) findViewById(R.id.friend_detail_header);
        search=(ImageView) findViewById(R.id.toolbar_search);
        screenName=(ImageView) findViewById(R.id.toolbar_screen_name_image);
        back=(ImageView) findViewById(R.id.toolbar_menu);
        messageBar=(RelativeLayout) findViewById(R.id.friend_detail_message_bar);
        messageOption=(ImageView) findViewById(R.id.message_option);
        messageSend=(ImageView) findViewById(R.id.message_send);
        messageText=(CustomEditText) findViewById(R.id.chat_message_text);
        listView=(TableLayout) findViewById(R.id.friend_message_list_view);
        screenNameText=(TextView) findViewById(R.id.toolbar_screen_name_text);
        friend_image=(CircleImageView) findViewById(R.id.friend_detail_user_image);
        showLocation=(TextView) findViewById(R.id.friend_show_location);
        // The location, emergency-contact and tab views of the shared layout are hidden. This
        // screen shows only the picture, rating, review count and chat.
        showLocation.setVisibility(View.GONE);
        showLocationText=(TextView) findViewById(R.id.friend_show_location_text);
        showLocationText.setVisibility(View.GONE);
        leftPadding=showLocation.getPaddingLeft();
        rightPadding=showLocation.getPaddingRight();
        topPadding=showLocation.getPaddingTop();
        bottomPadding=showLocation.getPaddingBottom();
        emergencyContact=(TextView) findViewById(R.id.friend_emergency_contact);
        emergencyContact.setVisibility(View.GONE);
        emergencyContactText=(TextView) findViewById(R.id.friend_emergency_contact_text);
        emergencyContactText.setVisibility(View.GONE);
        friendTabLayout=(LinearLayout) findViewById(R.id.friend_detail_tab_layout);
        friendTabLayout.setVisibility(View.GONE);
        friendReviews=(TextView) findViewById(R.id.friend_detail_reviews);

        // Must run after the findViewById calls above, because it resizes friend_image and
        // headerLayout.
        calculateDimensions();
        if(isConnected(this)) {
            headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            // User account: the first match in order wins. The order is sender driver and
            // business, then receiver driver and business, then sender business alone, then
            // receiver business alone, then a person pair. A business value of "0" means that side
            // is absent. If no branch matches, CHAT_USER_PROFILE is not reassigned.
            if(USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                // Example: senderDriverId "7" and senderBusinessId "3" produce a profile with
                // driverId 7, businessId 3 and personId set to the zero constant, even when the
                // receiver fields are also filled.
                if (!MESSAGE_MODEL.getSenderDriverId().equalsIgnoreCase("0") && !MESSAGE_MODEL.getSenderBusinessId().equalsIgnoreCase("0")) {
                    CHAT_USER_PROFILE = new ChatUserProfileModel();
                    CHAT_USER_PROFILE.personId = zero;
                    CHAT_USER_PROFILE.driverId = MESSAGE_MODEL.getSenderDriverId();
                    CHAT_USER_PROFILE.businessId = MESSAGE_MODEL.getSenderBusinessId();
                } else if (!MESSAGE_MODEL.getDriverId().equalsIgnoreCase("0") && !MESSAGE_MODEL.getBusinessId().equalsIgnoreCase("0")) {
                    CHAT_USER_PROFILE = new ChatUserProfileModel();
                    CHAT_USER_PROFILE.personId = zero;
                    CHAT_USER_PROFILE.driverId = MESSAGE_MODEL.getDriverId();
                    CHAT_USER_PROFILE.businessId = MESSAGE_MODEL.getBusinessId();
                } else if (!MESSAGE_MODEL.getSenderBusinessId().equalsIgnoreCase("0")) {
                    CHAT_USER_PROFILE = new ChatUserProfileModel();
                    CHAT_USER_PROFILE.personId = zero;
                    CHAT_USER_PROFILE.driverId = zero;
                    CHAT_USER_PROFILE.businessId = MESSAGE_MODEL.getSenderBusinessId();
                } else if (!MESSAGE_MODEL.getBusinessId().equalsIgnoreCase("0")) {
                    CHAT_USER_PROFILE = new ChatUserProfileModel();
                    CHAT_USER_PROFILE.personId = zero;
                    CHAT_USER_PROFILE.driverId = zero;
                    CHAT_USER_PROFILE.businessId = MESSAGE_MODEL.getBusinessId();
                } else if (!MESSAGE_MODEL.getSenderPersonId().equalsIgnoreCase("0") && MESSAGE_MODEL.getSenderPersonId().equalsIgnoreCase(USER_MODEL.getPersonId())) {
                    CHAT_USER_PROFILE = new ChatUserProfileModel();
                    CHAT_USER_PROFILE.personId = MESSAGE_MODEL.getPersonId();
                    CHAT_USER_PROFILE.driverId = zero;
                    CHAT_USER_PROFILE.businessId = zero;
                } else if (!MESSAGE_MODEL.getPersonId().equalsIgnoreCase("0") && MESSAGE_MODEL.getPersonId().equalsIgnoreCase(USER_MODEL.getPersonId())) {
                    CHAT_USER_PROFILE = new ChatUserProfileModel();
                    CHAT_USER_PROFILE.personId = MESSAGE_MODEL.getSenderPersonId();
                    CHAT_USER_PROFILE.driverId = zero;
                    CHAT_USER_PROFILE.businessId = zero;
                }
            }else if(USER_MODEL.getIsDriver().equalsIgnoreCase("true")){
                if(!MESSAGE_MODEL.getSenderPersonId().equalsIgnoreCase("0")){
                    CHAT_USER_PROFILE= new ChatUserProfileModel();
                    CHAT_USER_PROFILE.personId=MESSAGE_MODEL.getSenderPersonId();
                    CHAT_USER_PROFILE.driverId=zero;
                    CHAT_USER_PROFILE.businessId=zero;
                }else if(!MESSAGE_MODEL.getPersonId().equalsIgnoreCase("0")){
                    CHAT_USER_PROFILE= new ChatUserProfileModel();
                    CHAT_USER_PROFILE.personId=MESSAGE_MODEL.getPersonId();
                    CHAT_USER_PROFILE.driverId=zero;
                    CHAT_USER_PROFILE.businessId=zero;
                }else if(!MESSAGE_MODEL.getSenderDriverId().equalsIgnoreCase("0") && !MESSAGE_MODEL.getSenderBusinessId().equalsIgnoreCase("0")
                        && MESSAGE_MODEL.getSenderDriverId().equalsIgnoreCase(USER_MODEL.getDriverId()) && MESSAGE_MODEL.getSenderBusinessId().equalsIgnoreCase(USER_MODEL.getBusinessId())){
                    if(!MESSAGE_MODEL.getDriverId().equalsIgnoreCase("0")){
                        CHAT_USER_PROFILE= new ChatUserProfileModel();
                        CHAT_USER_PROFILE.personId=zero;
                        CHAT_USER_PROFILE.driverId=MESSAGE_MODEL.getDriverId();
                        CHAT_USER_PROFILE.businessId=MESSAGE_MODEL.getBusinessId();
                    }else if(!MESSAGE_MODEL.getBusinessId().equalsIgnoreCase("0")){
                        CHAT_USER_PROFILE= new ChatUserProfileModel();
                        CHAT_USER_PROFILE.personId=zero;
                        CHAT_USER_PROFILE.driverId=zero;
                        CHAT_USER_PROFILE.businessId=MESSAGE_MODEL.getBusinessId();
                    }
                }else if(!MESSAGE_MODEL.getDriverId().equalsIgnoreCase("0") && !MESSAGE_MODEL.getBusinessId().equalsIgnoreCase("0")
                        && MESSAGE_MODEL.getDriverId().equalsIgnoreCase(USER_MODEL.getDriverId()) && MESSAGE_MODEL.getBusinessId().equalsIgnoreCase(USER_MODEL.getBusinessId())){
                    if(!MESSAGE_MODEL.getSenderDriverId().equalsIgnoreCase("0")){
                        CHAT_USER_PROFILE= new ChatUserProfileModel();
                        CHAT_USER_PROFILE.personId=zero;
                        CHAT_USER_PROFILE.driverId=MESSAGE_MODEL.getSenderDriverId();
                        CHAT_USER_PROFILE.businessId=MESSAGE_MODEL.getSenderBusinessId();
                    }else if(!MESSAGE_MODEL.getSenderBusinessId().equalsIgnoreCase("0")){
                        CHAT_USER_PROFILE= new ChatUserProfileModel();
                        CHAT_USER_PROFILE.personId=zero;
                        CHAT_USER_PROFILE.driverId=zero;
                        CHAT_USER_PROFILE.businessId=MESSAGE_MODEL.getSenderBusinessId();
                    }
                }else if(!MESSAGE_MODEL.getSenderBusinessId().equalsIgnoreCase("0")){
                    CHAT_USER_PROFILE= new ChatUserProfileModel();
                    CHAT_USER_PROFILE.personId=zero;
                    CHAT_USER_PROFILE.driverId=zero;
                    CHAT_USER_PROFILE.businessId=MESSAGE_MODEL.getSenderBusinessId();
                }else if(!MESSAGE_MODEL.getBusinessId().equalsIgnoreCase("0")){
                    CHAT_USER_PROFILE= new ChatUserProfileModel();
                    CHAT_USER_PROFILE.personId=zero;
                    CHAT_USER_PROFILE.driverId=zero;
                    CHAT_USER_PROFILE.businessId=MESSAGE_MODEL.getBusinessId();
                }
            }
        }else{
            // Offline: the header turns red and a dialog is shown. The counterpart is not worked
            // out on this path.
            headerLayout.setBackgroundColor(Color.RED);
            connectionfailedDialog(this,this.getResources().getString(R.string.internet_failed));
        }
        if(CHAT_USER_PROFILE != null) {
            // The picture URL is IMAGE_URL followed by business_driver_person. If loading fails,
            // the dummy_user drawable is shown instead.
            Picasso.with(this).load(IMAGE_URL + CHAT_USER_PROFILE.businessId + "_" + CHAT_USER_PROFILE.driverId + "_" + CHAT_USER_PROFILE.personId).error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(friend_image);
            // Online keys have the form business_driver_person_0_0. For example, business 3,
            // driver 7 and person 12 must appear as "3_7_12_0_0" in PUSHER_ONLINE_LIST for the
            // border to use the primary colour.
            if(PUSHER_ONLINE_LIST != null && PUSHER_ONLINE_LIST.contains(CHAT_USER_PROFILE.businessId+"_"+CHAT_USER_PROFILE.driverId+"_"+CHAT_USER_PROFILE.personId+"_0_0")){
                friend_image.setBorderColor(getResources().getColor(R.color.colorPrimary));
            }else{
                friend_image.setBorderColor(getResources().getColor(R.color.windowBackground));
            }

            friend_image.setBorderWidth(10);
        }

        // Connectivity is checked a second time here. GetMessages only enqueues its request, so
        // the name set just below is already in place when the response callback uses it for the
        // title.
        if(isConnected(this)){
            headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            GetMessages();

            CHAT_USER_PROFILE.name = MESSAGE_MODEL.getEntityDescription();
            // Runs on a background thread and sets CALLING_CHANNEL, which the call button then
            // uses to trigger the call event.
            StartAsyncTaskInParallelGetFriendAvailability(new getFriendAvailability());
        }else {
            headerLayout.setBackgroundColor(Color.RED);
            connectionfailedDialog(this, this.getResources().getString(R.string.internet_failed));
        }

        // The rating shows 0 when checkString rejects the text. Otherwise the text is parsed as a
        // float.
        if(checkString(MESSAGE_MODEL.getRating())) {
            rating.setRating(Float.parseFloat(MESSAGE_MODEL.getRating()));
        }else {
            rating.setRating(0);
        }
        if(checkString(MESSAGE_MODEL.getCommentCount())) {
            // Counts below 2 use the singular form: "1" gives "(1 Review)", "5" gives "(5
            // Reviews)", and missing text gives "(0 Review)".
            if(Integer.parseInt(MESSAGE_MODEL.getCommentCount()) < 2){
                friendReviews.setText("(" + MESSAGE_MODEL.getCommentCount() + " Review)");
            }else{
                friendReviews.setText("(" + MESSAGE_MODEL.getCommentCount() + " Reviews)");
            }

        }else
            friendReviews.setText("(0 Review)");

        // The toolbar menu icon is reused as a back button, and onClick treats its id as "leave
        // the screen".
        back.setImageResource(R.drawable.ic_back);

        screenNameText.setVisibility(View.VISIBLE);

        screenName.setVisibility(View.GONE);
        search.setVisibility(View.INVISIBLE);
        back.setOnClickListener(this);
        messageSend.setOnClickListener(this);
        messageOption.setOnClickListener(this);

        // Any touch on the message table dismisses the popup. Returning false leaves the event
        // unconsumed, so the table still scrolls and its children still receive the touch.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (sharemenupopup != null && sharemenupopup.isShowing()) {
                        sharemenupopup.dismiss();
                    }
                } catch (IllegalArgumentException ex) {
                    return false;
                } catch (Exception ex) {
                    return false;
                } finally {
                    sharemenupopup = null;
                }
                return false;
            }
        });

        // Press feedback: ACTION_DOWN lays a black filter with alpha 75 of 255 over the icon, and
        // ACTION_UP removes it. Returning false lets the click listener still fire. The pressed
        // view's bounds are stored in rect.
        back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    back.setColorFilter(Color.argb(0, 0, 0, 0));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    back.setColorFilter(Color.argb(75, 0, 0, 0));
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                return false;
            }
        });

        messageOption.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    messageOption.setColorFilter(Color.argb(0, 0, 0, 0));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    messageOption.setColorFilter(Color.argb(75, 0, 0, 0));
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                return false;
            }
        });

        messageSend.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    messageSend.setColorFilter(Color.argb(0, 0, 0, 0));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    messageSend.setColorFilter(Color.argb(75, 0, 0, 0));
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                return false;
            }
        });
    }

    /**
     * Has three outcomes. If Home was pressed, the app restarts at PusherInitializationActivity.
     * If the phone object and a live MAP_PUSHER connection exist, the screen stays. Otherwise
     * DisconnectService is started and the same restart follows one second later. The receivers
     * are registered afterwards on every path.
     */
    @Override
    public void onResume() {
        super.onResume();
        mHomeWatcher.startWatch();
        if(LoginDetailPref.getBoolean("home",false)){
            Intent passIntent = new Intent(ChatActivity.this, PusherInitializationActivity.class);
            // CLEAR_TASK together with NEW_TASK makes PusherInitializationActivity the only
            // activity in its task, so Back cannot return to this screen.
            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(passIntent);
            finish();
            overridePendingTransition(R.anim.left, R.anim.right);
        }else if(phone != null && MAP_PUSHER != null && MAP_PUSHER.getConnection() != null
                && MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTING
                && MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTED)
        {
            // Restore the logged-in user from preferences if it was lost
            if(USER_MODEL == null){
                // Ids default to "0", matching the "absent" value tested throughout this file, and
                // the role flags default to "", so equalsIgnoreCase("true") comparisons are false.
                USER_MODEL = new UserModel();
                USER_MODEL.setFullName(LoginDetailPref.getString("fullName",""));
                USER_MODEL.setIsUser(LoginDetailPref.getString("isUser",""));
                USER_MODEL.setIsDriver(LoginDetailPref.getString("isDriver",""));
                USER_MODEL.setIsBusinessContact(LoginDetailPref.getString("isBusinessContact",""));
                USER_MODEL.setDefaultMapRefreshRate(LoginDetailPref.getString("defaultMapRefreshRate",""));
                USER_MODEL.setSIPAddress(LoginDetailPref.getString("sipAddress",""));
                USER_MODEL.setDriverId(LoginDetailPref.getString("driverId","0"));
                USER_MODEL.setBusinessId(LoginDetailPref.getString("businessId","0"));
                USER_MODEL.setRating(LoginDetailPref.getString("rating",""));
                USER_MODEL.setPersonId(LoginDetailPref.getString("personId","0"));
                USER_MODEL.setCommentCount(LoginDetailPref.getString("commentCount",""));
                USER_MODEL.setTelephone(LoginDetailPref.getString("telephone",""));
                USER_MODEL.setDriverTelephone(LoginDetailPref.getString("driverTelephone",""));
            }
            // Sets the shared OTHER_CLASS flag, and only on the path where the screen stays.
            OTHER_CLASS = true;
            if(isConnected(this)){
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }else {
                headerLayout.setBackgroundColor(Color.RED);
                connectionfailedDialog(this, this.getResources().getString(R.string.internet_failed));
            }
        }else{
            // DisconnectService is started first, and the restart is posted 1000 ms later on a
            // Handler bound to the main thread.
            Intent disconnect = new Intent(this, DisconnectService.class);
            startService(disconnect);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent passIntent = new Intent(ChatActivity.this, PusherInitializationActivity.class);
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

        // Registering here and unregistering in onPause keeps each receiver active only while the
        // screen is resumed. The action names are "message", "online_status", "internet",
        // "cabCall" and "cabTryAgain".
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter("message"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mOnlineReceiver,new IntentFilter("online_status"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mInternetReceiver,new IntentFilter("internet"));
        LocalBroadcastManager.getInstance(this).registerReceiver(cabToastReceiver,new IntentFilter("cabCall"));
        LocalBroadcastManager.getInstance(this).registerReceiver(cabTryAgainReceiver,new IntentFilter("cabTryAgain"));

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with startWatch in onResume.
        mHomeWatcher.stopWatch();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mOnlineReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mInternetReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cabToastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cabTryAgainReceiver);
    }

    /**
     * Makes the profile picture a centred square 30% of the display width and sets the header
     * height to 8% of the display height. Example: on a 1080 × 1920 display the picture is 324 px
     * and the header is (int) 153.6 = 153 px.
     */
    public void calculateDimensions(){
        Display display = getDeviceDimension(this);
        // New WRAP_CONTENT params are installed first so that the CENTER_HORIZONTAL rule applies.
        // The width and height are then overwritten on those same params.
        RelativeLayout.LayoutParams relativeParams_Tick=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams_Tick.addRule(RelativeLayout.CENTER_HORIZONTAL);
        friend_image.setLayoutParams(relativeParams_Tick);
        friend_image.getLayoutParams().width=(int)(display.getWidth() * 0.3);
        friend_image.getLayoutParams().height=(int)(display.getWidth() * 0.3);
        imageHeight=(int)(display.getWidth() * 0.3);
        friend_image.setBorderWidth(10);
        headerLayout.getLayoutParams().height=(int)(0.08 * display.getHeight());
    }

    /**
     * Bounds of the last icon pressed, written by the three press-feedback listeners.
     */
    private Rect rect;
    /**
     * Every branch first dismisses and clears the popup. Back leaves the screen, the option icon
     * starts a call, and send posts the typed text.
     */
    @Override
    public void onClick(View v) {

            switch(v.getId())
            {
                case R.id.toolbar_menu:

                    try {
                        if (sharemenupopup != null && sharemenupopup.isShowing()) {
                            sharemenupopup.dismiss();
                        }
                    } catch (IllegalArgumentException ex) {
                    } catch (Exception ex) {
                    } finally {
                        sharemenupopup = null;
                    }
                    // Hides the keyboard before finishing so it does not stay open over the
                    // previous screen.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(messageText.getWindowToken(), 0);
                    // Clears the shared models and the UPDATE flag and stores MESSAGE under
                    // "menu". onBackPressed repeats exactly the same steps.
                    MESSAGE_MODEL = null;
                    FRIEND_MODEL = null;
                    UPDATE=false;
                    loginDetailPref_editor.putInt("menu",MESSAGE);
                    loginDetailPref_editor.apply();
                    finish();
                    overridePendingTransition(R.anim.backleft, R.anim.backright);
                    break;

                case R.id.message_option:

                    try {
                        if (sharemenupopup != null && sharemenupopup.isShowing()) {
                            sharemenupopup.dismiss();
                        }
                    } catch (IllegalArgumentException ex) {
                    } catch (Exception ex) {
                    } finally {
                        sharemenupopup = null;
                    }
                    // While CALL_ACTIVE is set, only a toast is shown. Otherwise an online
                    // counterpart is called through its Pusher id, and an offline one through
                    // MESSAGE_MODEL's entity telephone.
                    if(CALL_ACTIVE){
                        customToast(this,"Another call is in progress...").show();
                    }else {
                        if(PUSHER_ONLINE_LIST != null && PUSHER_ONLINE_LIST.contains(CHAT_USER_PROFILE.businessId+"_"+CHAT_USER_PROFILE.driverId+"_"+CHAT_USER_PROFILE.personId+"_0_0")) {

                            // Creates the Pusher client if it is missing. The authorizer URL
                            // carries this user's own business_driver_person_0_0 id and the Parse
                            // installation objectId.
                            if(MAP_PUSHER == null && USER_MODEL != null) {
                                AUTHORIZER = new BatchAuthorizer(PUSHER_URL + "?CurrentId=" + USER_MODEL.getBusinessId() + "_" + USER_MODEL.getDriverId() + "_" + USER_MODEL.getPersonId() + "_0_0&objectid=" + ParseInstallation.getCurrentInstallation().getObjectId(), null);
                                OPTIONS = new PusherOptions().setEncrypted(true).setAuthorizer(AUTHORIZER).setHost(Constants.PUSHER_HOST).setWssPort(Constants.PUSHER_PORT);
                                MAP_PUSHER = new Pusher("YOUR_PUSHER_APP_KEY", OPTIONS);
                            }

                            // CONNECTING counts as usable here too, so the event below may be
                            // triggered before the connection has finished opening.
                            if(MAP_PUSHER != null &&  MAP_PUSHER.getConnection() != null &&
                                    (MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTED || MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTING)){
                                try {
                                    customToast(this,"Please hold calling "+CHAT_USER_PROFILE.name + " now...").show();

                                    // The call event payload is a JSON object with "from" and "to"
                                    // ids in business_driver_person_0_0 form and "caller" set to
                                    // this user's full name.
                                    JSONObject json = new JSONObject();
                                    json.put("from",USER_MODEL.getBusinessId()+"_"+USER_MODEL.getDriverId()+"_"+USER_MODEL.getPersonId()+"_0_0");
                                    json.put("to",CHAT_USER_PROFILE.businessId+"_"+CHAT_USER_PROFILE.driverId+"_"+CHAT_USER_PROFILE.personId+"_0_0");
                                    json.put("caller",USER_MODEL.getFullName());
                                    System.out.println("twilio   "+PUSHER_TWILIO_CALL+"   "+ json.toString());
                                    // CALLING_CHANNEL is the presence channel that
                                    // getFriendAvailability found or subscribed to for this
                                    // counterpart.
                                    CALLING_CHANNEL.trigger(PUSHER_TWILIO_CALL, json.toString());
                                    System.out.println("token for call    "+ (CAPABILITY_TOKEN != null ? CAPABILITY_TOKEN.length() : 0));
                                    // A capability token is needed to dial. Without one, the phone
                                    // is torn down and rebuilt for this user's id, and this tap
                                    // places no call.
                                    if (checkString(CAPABILITY_TOKEN)) {
                                        try {
                                            // On success the receiver and caller names and ids are
                                            // stored in shared statics before the overlay service
                                            // is started.
                                            boolean status = phone.connect(CHAT_USER_PROFILE.businessId+"_"+CHAT_USER_PROFILE.driverId+"_"+CHAT_USER_PROFILE.personId+"_0_0");
                                            RECEIVER_NAME = CHAT_USER_PROFILE.name;
                                            RECEIVER_ID = CHAT_USER_PROFILE.businessId + "_" + CHAT_USER_PROFILE.driverId + "_" + CHAT_USER_PROFILE.personId + "_0_0";
                                            CALLER_NAME = USER_MODEL.getFullName();
                                            CALLER_ID = USER_MODEL.getBusinessId() + "_" + USER_MODEL.getDriverId() + "_" + USER_MODEL.getPersonId() + "_0_0";
                                            System.out.println(" number is     " + CHAT_USER_PROFILE.businessId+"_"+CHAT_USER_PROFILE.driverId+"_"+CHAT_USER_PROFILE.personId + "_0_0" + status);

                                            if (status) {
                                                DISPLAY = getDeviceDimension(this);
                                                Intent intent = new Intent(this, CallingTwilioOverlayShowingService.class);
                                                // stopService returns true only if an instance was
                                                // running. A new overlay is therefore started only
                                                // when none existed, and a tap while one is showing
                                                // just stops it.
                                                boolean s = stopService(intent);
                                                if (s == false) {
                                                    startService(intent);
                                                }
                                            } else {
                                                customToast(this, "Call not connected to phone").show();
                                                // On a failed connect the device phone is refreshed
                                                // so that a later tap can try again.
                                                phone.refreshDevicePhone(this);
                                            }
                                        } catch (Exception e) {
                                            customToast(this, "Problem occured while calling, please try again...").show();
                                        }
                                    } else {
                                        phone.disconnect();
                                        phone.finalize();
                                        System.out.println("chat activityyyyyyyy");
                                        phone = new ValriniaPhone(getApplicationContext(),USER_MODEL.getBusinessId() + "_" + USER_MODEL.getDriverId() + "_" + USER_MODEL.getPersonId() + "_0_0");
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                    customToast(this, "Problem occured while calling, please try again...").show();
                                }
                            }else{
                                // When Pusher is neither connected nor connecting, it resets
                                // MAP_FRIEND_CALL and the auth signature map and starts
                                // connecting. No call is placed, so the user has to tap again once
                                // connected.
                                MAP_FRIEND_CALL = false;
                                pusherAuthSignatures = new HashMap<>();
                                customToast(this,"Please wait, Pusher is in connecting state...").show();
                                MAP_PUSHER.connect(new ConnectionEventListener() {
                                    @Override
                                    public void onConnectionStateChange(final ConnectionStateChange change) {
                                        System.out.println("map State changed to " + change.getCurrentState() + " from " + change.getPreviousState() + "      " + java.text.DateFormat.getDateTimeInstance().format(new Date()));
                                        if(change.getCurrentState() == ConnectionState.CONNECTED){
                                            // Stores the socket id as soon as the state becomes
                                            // CONNECTED.
                                            authSocketId = Constants.MAP_PUSHER.getConnection().getSocketId();
                                        }

                                    }
                                    @Override
                                    public void onError(final String message, final String code, final Exception e) {
                                        System.out.println("mychannel There was a problem connecting!" + message + code);
                                        Log.e("exception :-",message+code+e+"");
                                    }
                                }, ConnectionState.ALL);
                            }

                        }else {
                            // Offline counterpart: it dials the entity telephone from
                            // MESSAGE_MODEL, and no Pusher event is sent. The same token rule and
                            // overlay toggle apply as on the online path.
                            System.out.println("token for call2222222222222222222    " + (CAPABILITY_TOKEN != null ? CAPABILITY_TOKEN.length() : 0));
                            if (checkString(CAPABILITY_TOKEN)) {
                                try {
                                    boolean status = phone.connect(MESSAGE_MODEL.getEntityTelephone());
                                    RECEIVER_NAME = CHAT_USER_PROFILE.name;
                                    RECEIVER_ID = CHAT_USER_PROFILE.businessId + "_" + CHAT_USER_PROFILE.driverId + "_" + CHAT_USER_PROFILE.personId + "_0_0";
                                    CALLER_NAME = USER_MODEL.getFullName();
                                    CALLER_ID = USER_MODEL.getBusinessId() + "_" + USER_MODEL.getDriverId() + "_" + USER_MODEL.getPersonId() + "_0_0";
                                    System.out.println(" number is    " + MESSAGE_MODEL.getEntityTelephone() + status);

                                    if (status) {
                                        DISPLAY = getDeviceDimension(this);
                                        Intent intent = new Intent(this, CallingTwilioOverlayShowingService.class);
                                        boolean s = stopService(intent);
                                        if (s == false) {
                                            startService(intent);
                                        }
                                    } else {
                                        customToast(this, "Call not connected to phone").show();
                                        phone.refreshDevicePhone(this);
                                    }
                                } catch (Exception e) {
                                    customToast(this, "Problem occured while calling, please try again...").show();
                                }

                            } else {
                                phone.disconnect();
                                phone.finalize();
                                System.out.println("Chat activity screeennn");
                                phone = new ValriniaPhone(getApplicationContext(),USER_MODEL.getBusinessId() + "_" + USER_MODEL.getDriverId() + "_" + USER_MODEL.getPersonId() + "_0_0");
                            }
                        }
                    }
                    break;

                // Sends the trimmed text. Whitespace-only input trims to empty and gets the
                // "Please enter the message" toast.
                case R.id.message_send:
                    try {
                        if (sharemenupopup != null && sharemenupopup.isShowing()) {
                            sharemenupopup.dismiss();
                        }
                    } catch (IllegalArgumentException ex) {
                    } catch (Exception ex) {
                    } finally {
                        sharemenupopup = null;
                    }
                    InputMethodManager imm1= (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm1.hideSoftInputFromWindow(messageText.getWindowToken(), 0);
                    // Declared final and passed to the SendMessage constructor. The text field is
                    // cleared only after a successful send.
                    final String message=messageText.getText().toString().trim();
                    if(checkString(message)){
                        if(isConnected(this)){
                            headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                            new SendMessage(message).execute();
                        }else {
                            headerLayout.setBackgroundColor(Color.RED);
                            connectionfailedDialog(this, this.getResources().getString(R.string.internet_failed));
                        }
                    }else{
                        customToast(this, "Please enter the message").show();
                    }
                    break;
            }

    }

    /**
     * Performs the same shared-state reset as the toolbar back icon, so both exits leave the same
     * values behind.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MESSAGE_MODEL = null;
        FRIEND_MODEL = null;
        UPDATE=false;
        loginDetailPref_editor.putInt("menu",MESSAGE);
        loginDetailPref_editor.apply();
        this.finish();
        overridePendingTransition(R.anim.backleft, R.anim.backright);
    }

    /**
     * A "message" broadcast reloads the whole thread, which rebuilds every row and marks newly
     * arrived unread messages as read.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(isConnected(context)){
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                GetMessages();
            }else {
                headerLayout.setBackgroundColor(Color.RED);
                connectionfailedDialog(context,getResources().getString(R.string.internet_failed));
            }
        }
    };

    /**
     * Uses the "status" boolean extra, which defaults to false, so a broadcast without it turns
     * the header red. Unlike the other receivers, it shows no dialog.
     */
    private BroadcastReceiver mInternetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isConnected = intent.getBooleanExtra("status", false);
            if(isConnected){
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }else {
                headerLayout.setBackgroundColor(Color.RED);
            }
        }
    };

    /**
     * Shows "We are calling <name> now." using the "name" extra. The text reads "null" if that
     * extra is missing.
     */
    private BroadcastReceiver cabToastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(isConnected(context)){
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                customToast(ChatActivity.this,"We are calling "+intent.getStringExtra("name") +" now.").show();
            }else {
                headerLayout.setBackgroundColor(Color.RED);
                connectionfailedDialog(context,getResources().getString(R.string.internet_failed));
            }
        }
    };

    /**
     * Forwards the "person" and "booking" extras unchanged to CabTryingActivity.
     */
    private BroadcastReceiver cabTryAgainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(isConnected(context)){
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                Intent intent_cab = new Intent(getApplicationContext(),CabTryingActivity.class);
                intent_cab.putExtra("person",intent.getStringExtra("person"));
                intent_cab.putExtra("booking",intent.getStringExtra("booking"));
                startActivity(intent_cab);
            }else {
                headerLayout.setBackgroundColor(Color.RED);
                connectionfailedDialog(context,getResources().getString(R.string.internet_failed));
            }
        }
    };

    /**
     * Recolours only the header picture's border. Row pictures keep the colours chosen at the last
     * messageLayout call.
     */
    private BroadcastReceiver mOnlineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(isConnected(context)){
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                if(PUSHER_ONLINE_LIST != null && PUSHER_ONLINE_LIST.contains(CHAT_USER_PROFILE.businessId+"_"+CHAT_USER_PROFILE.driverId+"_"+CHAT_USER_PROFILE.personId+"_0_0")){
                    friend_image.setBorderColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    friend_image.setBorderColor(getResources().getColor(R.color.windowBackground));
                }
            }else {
                headerLayout.setBackgroundColor(Color.RED);
                connectionfailedDialog(context,getResources().getString(R.string.internet_failed));
            }
        }
    };

    /**
     * Runs the task on AsyncTask.SERIAL_EXECUTOR, so it waits behind any earlier task on that
     * executor instead of running alongside it.
     */
    private void StartAsyncTaskInParallelGetFriendAvailability(getFriendAvailability task) {
        if (Build.VERSION.SDK_INT >= 11) {

            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {

            task.execute();
        }
    }

    /**
     * Runs in the background. It makes sure MAP_PUSHER exists and is connecting, then reuses or
     * subscribes to the counterpart's presence channel and stores it in CALLING_CHANNEL.
     * Membership events from that channel keep PUSHER_ONLINE_LIST up to date. It has no
     * onPostExecute.
     */
    class getFriendAvailability extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            boolean isSubscribed = true;
            if(MAP_PUSHER == null && USER_MODEL != null) {
                AUTHORIZER = new BatchAuthorizer(PUSHER_URL + "?CurrentId=" + USER_MODEL.getBusinessId() + "_" + USER_MODEL.getDriverId() + "_" + USER_MODEL.getPersonId() + "_0_0&objectid=" + ParseInstallation.getCurrentInstallation().getObjectId(), null);
                OPTIONS = new PusherOptions().setEncrypted(true).setAuthorizer(AUTHORIZER).setHost(Constants.PUSHER_HOST).setWssPort(Constants.PUSHER_PORT);
                MAP_PUSHER = new Pusher("YOUR_PUSHER_APP_KEY", OPTIONS);
            }
            // It connects only when the client is neither CONNECTED nor CONNECTING, which avoids a
            // second connect call on an open or opening connection.
            if(MAP_PUSHER != null &&  MAP_PUSHER.getConnection() != null &&
                    (MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTED || MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTING)) {
                System.out.println("friend map pusher already connected");
            }else{
                MAP_FRIEND_CALL = false;
                pusherAuthSignatures = new HashMap<>();
                MAP_PUSHER.connect(new ConnectionEventListener() {
                    @Override
                    public void onConnectionStateChange(final ConnectionStateChange change) {
                        System.out.println("map State changed to " + change.getCurrentState() + " from " + change.getPreviousState()+"      "+ java.text.DateFormat.getDateTimeInstance().format(new Date()));
                        if(change.getCurrentState() == ConnectionState.CONNECTED){
                            authSocketId=Constants.MAP_PUSHER.getConnection().getSocketId();
                        }

                    }
                    @Override
                    public void onError(final String message, final String code, final Exception e) {
                        System.out.println("mychannel There was a problem connecting!" + message + code);
                        Log.e("exception :-",message+code+e+"");
                    }
                }, ConnectionState.ALL);
            }
            // Example: business 3, driver 7 and person 12 give "presence-3_7_12_0_0".
            channelName = "presence-" + CHAT_USER_PROFILE.businessId + "_" + CHAT_USER_PROFILE.driverId + "_" + CHAT_USER_PROFILE.personId + "_0_0";
            final PresenceChannel channel = MAP_PUSHER.getPresenceChannel(channelName);
            // A null channel counts as not subscribed, which leads to a new subscription below.
            isSubscribed = channel != null ? channel.isSubscribed() : false;
            System.out.println("subscribed status     "+isSubscribed+"   "+channel);
            if(isSubscribed){
                CALLING_CHANNEL = channel;
            }else {
                try {
                    // subscribePresence returns the channel straight away. Success is reported
                    // later through onSubscriptionSucceeded.
                    CALLING_CHANNEL = MAP_PUSHER.subscribePresence(channelName, new PresenceChannelEventListener() {
                        @Override
                        public void onAuthenticationFailure(final String message, final Exception e) {
                        }

                        @Override
                        public void onSubscriptionSucceeded(final String channelName) {
                            System.out.println(" friend detail subscribe success   "+channelName);
                        }

                        @Override
                        public void onEvent(final String channelName, final String eventName, final String data) {
                        }

                        @Override
                        public void onUsersInformationReceived(String channelName, Set<User> users) {
                            // Routes the initial member list through userSubscribed, so those ids
                            // are added with the same duplicate check as members who join later.
                            for (final User user : users) {
                                userSubscribed(channelName, user);
                            }

                        }

                        @Override
                        public void userSubscribed(String channelName, User user) {
                            System.out.println(String.format("A new user in friend detail joined channel [%s]: %s, %s",channelName, user.getId(), user.getInfo()));
                            // The list is created on first use, so PUSHER_ONLINE_LIST may be null
                            // until some presence member has been seen.
                            if(PUSHER_ONLINE_LIST == null)
                                PUSHER_ONLINE_LIST = new ArrayList<String>();

                            // Ids are added once, so userUnsubscribed removes the only entry.
                            if(!PUSHER_ONLINE_LIST.contains(user.getId()))
                                PUSHER_ONLINE_LIST.add(user.getId());
                        }

                        @Override
                        public void userUnsubscribed(String channelName, User user) {
                            System.out.println(String.format("A user left channel [%s]: %s %s", channelName, user.getId(), user.getInfo()));
                            if(PUSHER_ONLINE_LIST != null && PUSHER_ONLINE_LIST.contains(user.getId())){
                                System.out.println("removing channel");
                                // Because user.getId() is a String, this resolves to
                                // List.remove(Object) and deletes the matching entry rather than
                                // an index.
                                PUSHER_ONLINE_LIST.remove(user.getId());
                            }
                        }
                    });
                }catch(Exception e){
                        // If subscribing throws, CALLING_CHANNEL falls back to the channel looked
                        // up earlier, which is null when none existed.
                        CALLING_CHANNEL = channel;
                        e.printStackTrace();
                }
            }

            return null;
        }
    }

    /**
     * This scales by the screen's density. At density 2.0, 10 dp gives round(10 x 2.0) = 20 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    /**
     * Same serial executor as the presence task, so mark-as-read requests run one at a time in the
     * order they were queued.
     */
    public void StartAsyncTaskInParallelReadMessages(ReadMessages task) {
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Sends one mark-as-read request for a single chat id. The outcome is stored only in the
     * success field.
     */
    class ReadMessages extends AsyncTask<String,String,String>{
        int id=0;
        boolean success;
        JSONMethods jsonMethod;
        JSONObject jsonObject;
        String response;
        String result;

        public ReadMessages(String id){
            // The id must be decimal text. Otherwise parseInt throws NumberFormatException here,
            // on the calling thread, before the task starts.
            this.id=Integer.parseInt(id);
        }

        @Override
        protected String doInBackground(String... params) {

            jsonMethod = new JSONMethods();
            try {
                response = jsonMethod.markAsReadMessage(id);
                // success is true only when the response is accepted by checkString and its
                // "result" field equals "success", ignoring case. An empty response or any
                // exception leaves it false.
                if (checkString(response)) {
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

            }catch (Exception e){
                success=false;
            }
            return null;
        }
    }




    /**
     * Removes all rows and inflates one row per message. Each row shows either the right-hand
     * (own) views or the left-hand (counterpart) views and hides the others. An empty list just
     * leaves the table empty.
     */
    public void messageLayout(List<MessageModel> data){

        listView.setOrientation(LinearLayout.VERTICAL);

        if (listView != null) {
            listView.removeAllViews();
        }

        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

        for (int count = 0; count < data.size(); count++) {
            TableRow tr = new TableRow(this);
            LayoutInflater inflater = getLayoutInflater();
            new View(this);
            final View item_view = inflater.inflate(R.layout.friend_message_list_row, null);
            item_view.requestLayout();
            item_view.setLayoutParams(lp);
            TextView friendMessage = (TextView) item_view.findViewById(R.id.chat_message_left);
            TextView userMessage = (TextView) item_view.findViewById(R.id.chat_message_right);
            TextView friendTime = (TextView) item_view.findViewById(R.id.chat_message_left_time);
            TextView userTime = (TextView) item_view.findViewById(R.id.chat_message_right_time);
            CircleImageView friendImage = (CircleImageView) item_view.findViewById(R.id.friend_detail_chat_user_image_left);
            CircleImageView userImage = (CircleImageView) item_view.findViewById(R.id.friend_detail_chat_user_image_right);
            // Row pictures are squares 15% of the display width, for example 162 px on a 1080 px
            // wide display.
            int dimension =(int) (0.15 * getDeviceDimension(this).getWidth());
            userImage.getLayoutParams().width=dimension;
            userImage.getLayoutParams().height=dimension;
            friendImage.getLayoutParams().width=dimension;
            friendImage.getLayoutParams().height=dimension;

            // A message counts as "own" when a user account's personId equals the sender person,
            // or when a driver account's driver and business both equal the sender's. GetMessages
            // uses the same test, negated, to choose which rows to mark as read.
            if((USER_MODEL.getIsUser().equalsIgnoreCase("true") && data.get(count).getSenderPersonId().equalsIgnoreCase(USER_MODEL.getPersonId())) ||
                    (USER_MODEL.getIsDriver().equalsIgnoreCase("true") && data.get(count).getSenderDriverId().equalsIgnoreCase(USER_MODEL.getDriverId()) && data.get(count).getSenderBusinessId().equalsIgnoreCase(USER_MODEL.getBusinessId()))) {
                if(checkString(data.get(count).getChat())) {
                    // The first character is upper-cased and the rest kept, so "hello" becomes
                    // "Hello". checkString has already accepted the text, so the substring calls
                    // run only on text it accepts.
                    userMessage.setText(data.get(count).getChat().substring(0, 1).toUpperCase() + data.get(count).getChat().substring(1));
                    userTime.setText(data.get(count).getDateSet());
                }else {
                    userMessage.setText("");
                    userTime.setText("");
                }
                Picasso.with(this).setIndicatorsEnabled(true);
                // The picture key adds the booking and advert ids, but the online check below
                // always uses the "_0_0" suffix.
                Picasso.with(this).load(IMAGE_URL + data.get(count).getSenderBusinessId() + "_" + data.get(count).getSenderDriverId() + "_" + data.get(count).getSenderPersonId()+"_"+data.get(count).getSenderBookingId()+ "_"+ data.get(count).getSenderAdvertId()).error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(userImage);
                if(PUSHER_ONLINE_LIST != null && PUSHER_ONLINE_LIST.contains(data.get(count).getSenderBusinessId()+"_"+data.get(count).getSenderDriverId()+"_"+data.get(count).getSenderPersonId()+"_0_0")){
                    userImage.setBorderColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    userImage.setBorderColor(getResources().getColor(R.color.windowBackground));
                }
                userImage.setBorderWidth(5);
                userImage.setVisibility(View.VISIBLE);
                userMessage.setVisibility(View.VISIBLE);
                userTime.setVisibility(View.VISIBLE);
                friendTime.setVisibility(View.GONE);
                friendMessage.setVisibility(View.GONE);
                friendImage.setVisibility(View.GONE);
            }else{
                if(checkString(data.get(count).getChat())) {
                    friendMessage.setText(data.get(count).getChat().substring(0, 1).toUpperCase() + data.get(count).getChat().substring(1));
                    friendTime.setText(data.get(count).getDateSet());
                }else {
                    friendMessage.setText("");
                    friendTime.setText("");
                }
                Picasso.with(this).setIndicatorsEnabled(true);
                Picasso.with(this).load(IMAGE_URL + data.get(count).getSenderBusinessId() + "_" + data.get(count).getSenderDriverId() + "_" + data.get(count).getSenderPersonId()+"_"+data.get(count).getSenderBookingId()+ "_"+ data.get(count).getSenderAdvertId()).error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(friendImage);
                if(PUSHER_ONLINE_LIST != null && PUSHER_ONLINE_LIST.contains(data.get(count).getSenderBusinessId()+"_"+data.get(count).getSenderDriverId()+"_"+data.get(count).getSenderPersonId()+"_0_0")){
                    friendImage.setBorderColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    friendImage.setBorderColor(getResources().getColor(R.color.windowBackground));
                }
                friendImage.setBorderWidth(5);
                userImage.setVisibility(View.GONE);
                userMessage.setVisibility(View.GONE);
                userTime.setVisibility(View.GONE);
                friendMessage.setVisibility(View.VISIBLE);
                friendImage.setVisibility(View.VISIBLE);
                friendTime.setVisibility(View.VISIBLE);
            }

            tr.setLayoutParams(lp);
            tr.addView(item_view);
            listView.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Shows a loading dialog if none is showing, then enqueues the "st_ChatSel" request for
     * MESSAGE_MODEL's thread id. The callbacks run later on the main thread and dismiss the dialog
     * in every outcome.
     */
    private void GetMessages(){
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Loading messages...");
            dialog.setCancelable(false);
            dialog.show();
        }
        System.out.println(" chat activity calling time      "+ java.text.DateFormat.getDateTimeInstance().format(new Date()));
        RestClient.GitApiInterface service = RestClient.getClient();
        // messages is empty between the request and its response.
        messages = new ArrayList<MessageModel>();
        Call<com.valrinia.restmodel.MessageModel> call = service.getDetailMessages("st_ChatSel", MESSAGE_MODEL.getChatThreadId(), null);
        call.enqueue(new Callback<com.valrinia.restmodel.MessageModel>() {
            @Override
            public void onResponse(Call<com.valrinia.restmodel.MessageModel> call, Response<com.valrinia.restmodel.MessageModel> response) {
                Log.d("ChatActivity", "Status Code = " + response.code()+"    "+response.toString()+"   "+call.toString()+"   "+response.body());
                // isSuccess covers HTTP 2xx responses only. Other codes go to the else branch and
                // show the ERROR dialog.
                if (response.isSuccess()) {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (IllegalArgumentException ex) {
                    } catch (Exception ex) {
                    } finally {
                        // Cleared in finally so the next load or send creates a fresh dialog.
                        dialog = null;
                    }
                    com.valrinia.restmodel.MessageModel bookingList = response.body();
                    Log.d("ChatActivity", "response = " + java.text.DateFormat.getDateTimeInstance().format(new Date()) + "     " + new Gson().toJson(response.body()));
                    Log.d("ChatActivity", "Items = " + bookingList.getStChatSel().size());
                    messages = bookingList.getStChatSel();
                    if (messages.size() > 0) {
                        // Later sends use this id, so messages go to the thread of the loaded
                        // rows.
                        chatThreadId = messages.get(0).getChatThreadId();
                    }
                    // The title uses the name set in onCreate, with its first letter upper-cased.
                    if (checkString(CHAT_USER_PROFILE.name)) {
                        screenNameText.setText(CHAT_USER_PROFILE.name.substring(0, 1).toUpperCase() + CHAT_USER_PROFILE.name.substring(1));
                    }
                    if (messages.size() > 0) {
                        messageLayout(messages);
                        listView.setVisibility(View.VISIBLE);
                        for (int count = 0; count < messages.size(); count++) {
                            System.out.println("checking   " + messages.get(count).getChatId() + "   " + messages.get(count).getMarkAsRead());
                            // Each row whose markAsRead is "false", ignoring case, and that was
                            // not sent by this account gets its own queued ReadMessages. Example:
                            // three unread rows from the counterpart produce three requests, run
                            // one after another.
                            if (checkString(messages.get(count).getMarkAsRead()) && messages.get(count).getMarkAsRead().toLowerCase().equalsIgnoreCase("false")) {
                                if (!(USER_MODEL.getIsDriver().equalsIgnoreCase("true") && messages.get(count).getSenderDriverId().equalsIgnoreCase(USER_MODEL.getDriverId()) && messages.get(count).getSenderBusinessId().equalsIgnoreCase(USER_MODEL.getBusinessId())) &&
                                        !(USER_MODEL.getIsUser().equalsIgnoreCase("true") && messages.get(count).getSenderPersonId().equalsIgnoreCase(USER_MODEL.getPersonId()))) {
                                    if (isConnected(ChatActivity.this)) {
                                        headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                        StartAsyncTaskInParallelReadMessages(new ReadMessages(messages.get(count).getChatId()));
                                    } else {
                                        headerLayout.setBackgroundColor(Color.RED);
                                        connectionfailedDialog(ChatActivity.this, getResources().getString(R.string.internet_failed));
                                    }
                                }
                            }
                        }
                    } else {
                        // An empty thread hides the table entirely.
                        listView.setVisibility(View.GONE);
                    }


                } else {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (IllegalArgumentException ex) {
                    } catch (Exception ex) {
                    } finally {
                        dialog = null;
                    }
                    connectionfailedDialog(ChatActivity.this, ERROR);
                }
            }

            // Runs on network or conversion failures and shows the same ERROR dialog as a non-2xx
            // response.
            @Override
            public void onFailure(Call<com.valrinia.restmodel.MessageModel> call, Throwable t) {
                //error logging
                t.printStackTrace();
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (IllegalArgumentException ex) {
                } catch (Exception ex) {
                } finally {
                    dialog = null;
                }
                connectionfailedDialog(ChatActivity.this, ERROR);
            }
        });
    }

    /**
     * Posts one message to the counterpart's ids in the current chatThreadId. After a success it
     * reloads the thread; after a failure it dismisses the dialog and shows the error.
     */
    class SendMessage extends AsyncTask<String, String, String> {
        JSONMethods jsonMethod;
        String response;
        String result;
        boolean success = false;
        String chat;

        public SendMessage(String chat) {
            this.chat = chat;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // GetMessages later sees this dialog still showing and keeps it, so "Sending
            // Message..." stays on screen until the reload finishes.
            if (dialog == null || !dialog.isShowing()) {
                dialog = new ProgressDialog(ChatActivity.this);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setMessage("Sending Message...");
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            jsonMethod = new JSONMethods();
            // Empties messages before the request. The GetMessages call after a success fills it
            // again.
            messages = new ArrayList<MessageModel>();
            try {
                response=String.valueOf(jsonMethod.sendMessage(CHAT_USER_PROFILE.personId,CHAT_USER_PROFILE.driverId,CHAT_USER_PROFILE.businessId,chat,chatThreadId));
                // Any text accepted by checkString counts as success. The response content is not
                // inspected further.
                if(checkString(response)){
                    success = true;
                }else{
                    result=ERROR;
                    success=false;
                }
            }catch (Exception e){
                Log.e(e.getClass().getName(), e.getMessage(), e);
                success=false;
                result=ERROR;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(success){
                if(isConnected(ChatActivity.this)){
                    headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    GetMessages();
                }else {
                    headerLayout.setBackgroundColor(Color.RED);
                    connectionfailedDialog(ChatActivity.this, getResources().getString(R.string.internet_failed));
                }
                // The input is cleared only on success, so a failed send keeps the text for
                // another try.
                messageText.setText("");

            }else{
                try {
                    if(dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }catch (IllegalArgumentException ex){
                }
                catch (Exception ex){
                }
                finally {
                    dialog = null;
                }
                // result is ERROR whenever success is false, because both failure paths in
                // doInBackground set it.
                connectionfailedDialog(ChatActivity.this,result);
            }
        }
    }
}
