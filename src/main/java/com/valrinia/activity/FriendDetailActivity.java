/*
 * Shows one friend's profile and the chat with that friend, and lets the user call the friend or
 * change per-friend settings. onResume does one of three things: it restarts through
 * PusherInitializationActivity, or it rebuilds the shared user model and starts two jobs side by
 * side. One job is the Retrofit profile request, getFriendProfile. The other is the
 * getFriendAvailability task, which connects Pusher and joins the friend's presence channel. The
 * profile reply picks the opening tab. The contact tab lists threads (getMessagesGrid), and
 * tapping a thread loads it (getMessages), which marks incoming unread messages as read. State is
 * shared through static Constants fields and one ProgressDialog field reused by every loader.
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
import android.widget.EditText;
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
import com.valrinia.model.FriendModel;
import com.valrinia.model.MessageModel;
import com.valrinia.model.UserModel;
import com.valrinia.picasso.Picasso;
import com.valrinia.restclient.RestClient;
import com.valrinia.twilio.utility.ValriniaPhone;
import com.valrinia.util.BatchAuthorizer;
import com.valrinia.util.CallingTwilioOverlayShowingService;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;
import com.valrinia.util.DisconnectService;
import com.valrinia.util.HomeWatcher;
import com.valrinia.webservice.JSONMethods;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every click is routed through the single onClick below, which switches on the view id. The touch
 * listeners set in onCreate only change how a view looks while pressed.
 */
public class FriendDetailActivity extends Activity implements View.OnClickListener {

    ImageView search, back, screenName, messageOption, messageSend;
    RelativeLayout headerLayout, messageBar;
    TextView screenNameText, contactLayout, settingsLayout, emergencyContact, showLocation, emergencyContactText, showLocationText, friendReviews;
    LinearLayout tabLayout;
    EditText messageText;
    CircleImageView friend_image;
    TableLayout listView, messageListView;
    /**
     * Each handled click, a touch on the message list and onBackPressed dismiss this popup if it
     * is showing. The finally block then sets it to null, so it is cleared even when dismiss
     * throws.
     */
    PopupWindow sharemenupopup;
    /**
     * emergencyStatus and showLocationStatus mirror the server flags read in getFriendProfile, and
     * the two settings tasks flip them only after a successful request. chatClick is true while
     * one conversation is open and false on the thread list; sendMessage uses it to choose which
     * view to reload.
     */
    boolean emergencyStatus = false, showLocationStatus = false, chatClick = false;
    SharedPreferences LoginDetailPref;
    SharedPreferences.Editor loginDetailPref_editor;
    /**
     * One ProgressDialog is shared by every loader. A loader builds a new one only when none is
     * showing, so overlapping loads share one spinner, and the first callback to finish dismisses
     * it and sets it to null.
     */
    ProgressDialog dialog;
    /**
     * chatThreadId starts as "0" and the contact tab resets it to "0". Tapping a thread sets it,
     * and getMessages replaces it with the thread id of the first message it receives. sendMessage
     * sends it with each new message.
     */
    String chatId = null, chatThreadId = "0";
    HomeWatcher mHomeWatcher;
    /**
     * Bounds of the last pressed toolbar or message-bar icon, taken on ACTION_DOWN in the
     * coordinates of the icon's parent.
     */
    private Rect rect;
    /**
     * The padding of showLocation is read once in onCreate and put back on both settings buttons
     * after each background swap. setBackgroundResource can replace a view's padding with the
     * drawable's own padding.
     */
    int leftPadding, rightPadding, topPadding, bottomPadding;
    /**
     * Set to 30% of the screen width in calculateDimensions, the same value used for the profile
     * image's width and height.
     */
    int imageHeight;
    RatingBar rating;
    JSONMethods jsonMethod;
    JSONObject jsonObject;
    /**
     * messages holds the current conversation from getMessages. messageList points at the same
     * list object that getMessagesGrid stores in Constants.MESSAGE_LIST.
     */
    List<MessageModel> messages, messageList;
    /**
     * Handles the local "friend" broadcast. When online it reloads the conversation for the
     * current chatThreadId; when offline it turns the header red and shows the connection-failed
     * dialog.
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
    /**
     * Only recolours the header. A missing "status" extra defaults to false and is treated as
     * offline, which gives a red header.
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
     * When online, shows a toast naming the person from the "name" extra; a missing extra produces
     * "null" in the text.
     */
    private BroadcastReceiver cabToastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.isConnected(context)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                Constants.customToast(FriendDetailActivity.this, "We are calling " + intent.getStringExtra("name") + " now.").show();
            } else {
                headerLayout.setBackgroundColor(Color.RED);
                Constants.connectionfailedDialog(context, getResources().getString(R.string.internet_failed));
            }
        }
    };
    /**
     * Passes the "person" and "booking" extras unchanged to CabTryingActivity. That activity opens
     * on top of this one, which stays in the back stack.
     */
    private BroadcastReceiver cabTryAgainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.isConnected(context)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                Intent cabIntent = new Intent(getApplicationContext(), CabTryingActivity.class);

                cabIntent.putExtra("person", intent.getStringExtra("person"));
                cabIntent.putExtra("booking", intent.getStringExtra("booking"));
                startActivity(cabIntent);
            } else {
                headerLayout.setBackgroundColor(Color.RED);
                Constants.connectionfailedDialog(context, getResources().getString(R.string.internet_failed));
            }
        }
    };

    /**
     * The border turns colorPrimary only when the online list exists, the friend id passes
     * checkString and the key "0_0_<friendId>_0_0" is in PUSHER_ONLINE_LIST; every other case
     * gives windowBackground.
     */
    private BroadcastReceiver mOnlineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.isConnected(context)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                if (Constants.PUSHER_ONLINE_LIST != null && Constants.checkString(Constants.FRIEND_MODEL.getFriendId()) && Constants.PUSHER_ONLINE_LIST.contains("0_0_" + Constants.FRIEND_MODEL.getFriendId() + "_0_0")) {
                    friend_image.setBorderColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    friend_image.setBorderColor(getResources().getColor(R.color.windowBackground));
                }
            } else {
                headerLayout.setBackgroundColor(Color.RED);
                Constants.connectionfailedDialog(context, getResources().getString(R.string.internet_failed));
            }
        }
    };

    /**
     * On API 11 and later the task goes on AsyncTask.SERIAL_EXECUTOR, so it waits for earlier
     * tasks on that executor and runs one at a time with them. Older versions use execute().
     */
    private void StartAsyncTaskInParallelGetFriendAvailability(getFriendAvailability attempt) {
        if (Build.VERSION.SDK_INT >= 11) {
            attempt.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            attempt.execute();
        }
    }

    /**
     * Binds the views and sets the starting state: one tab, settings hidden, and the message bar,
     * both lists and the settings buttons all gone. Nothing is loaded here; the profile request in
     * onResume decides what becomes visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_detail_activity);

        // Mode 0 is Context.MODE_PRIVATE. The same "MyLoginPrefsFile" store supplies the login
        // fields that onResume copies into USER_MODEL.
        LoginDetailPref = getSharedPreferences("MyLoginPrefsFile", 0);
        loginDetailPref_editor = LoginDetailPref.edit();
        // Clears the "home" flag on creation so a fresh launch does not take the restart path in
        // onResume. The flag is set again only by the HomeWatcher listener below.
        loginDetailPref_editor.putBoolean("home", false);
        loginDetailPref_editor.apply();
        mHomeWatcher = new HomeWatcher(this);
        // A short or long press of Home sets "home" to true. The next onResume sees it and
        // restarts the flow through PusherInitializationActivity.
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

        rating = (RatingBar) findViewById(R.id.friend_detail_ratingbar);
        headerLayout = (RelativeLayout) findViewById(R.id.friend_detail_header);
        search = (ImageView) findViewById(R.id.toolbar_search);
        screenName = (ImageView) findViewById(R.id.toolbar_screen_name_image);
        back = (ImageView) findViewById(R.id.toolbar_menu);

        messageBar = (RelativeLayout) findViewById(R.id.friend_detail_message_bar);
        messageOption = (ImageView) findViewById(R.id.message_option);
        messageSend = (ImageView) findViewById(R.id.message_send);
        messageText = (EditText) findViewById(R.id.chat_message_text);

        listView = (TableLayout) findViewById(R.id.friend_message_list_view);
        messageListView = (TableLayout) findViewById(R.id.favorite_message_list);

        screenNameText = (TextView) findViewById(R.id.toolbar_screen_name_text);
        friend_image = (CircleImageView) findViewById(R.id.friend_detail_user_image);

        showLocation = (TextView) findViewById(R.id.friend_show_location);
        showLocationText = (TextView) findViewById(R.id.friend_show_location_text);
        // The padding is captured before any touch can change the background. Both touch listeners
        // restore these four values.
        leftPadding = showLocation.getPaddingLeft();
        rightPadding = showLocation.getPaddingRight();
        topPadding = showLocation.getPaddingTop();
        bottomPadding = showLocation.getPaddingBottom();

        emergencyContact = (TextView) findViewById(R.id.friend_emergency_contact);
        emergencyContactText = (TextView) findViewById(R.id.friend_emergency_contact_text);
        friendReviews = (TextView) findViewById(R.id.friend_detail_reviews);

        tabLayout = (LinearLayout) findViewById(R.id.friend_detail_tab_layout);
        settingsLayout = (TextView) findViewById(R.id.friend_settings_layout);
        contactLayout = (TextView) findViewById(R.id.friend_contact_layout);

        // Must run after headerLayout and friend_image are bound, because it replaces the image's
        // layout params and resizes the header.
        calculateDimensions();
        // A weight sum of 1 leaves room for the contact tab alone. getFriendProfile raises it to 2
        // when it shows the settings tab.
        tabLayout.setWeightSum(1.0f);
        settingsLayout.setVisibility(View.GONE);
        settingsLayout.setBackgroundResource(R.drawable.tabs_deactivebg);
        contactLayout.setBackgroundResource(R.drawable.tabs_activebg);

        messageBar.setVisibility(View.VISIBLE);

        emergencyContact.setVisibility(View.GONE);
        showLocation.setVisibility(View.GONE);
        showLocationText.setVisibility(View.GONE);
        emergencyContactText.setVisibility(View.GONE);

        messageBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        messageListView.setVisibility(View.GONE);
        Typeface textFont = Typeface.createFromAsset(getAssets(), "Lato-Regular_0.ttf");
        settingsLayout.setTypeface(textFont);
        contactLayout.setTypeface(textFont);

        Typeface boldFont = Typeface.createFromAsset(getAssets(), "Lato-Bold.ttf");
        showLocation.setTypeface(boldFont);
        emergencyContact.setTypeface(boldFont);

        // ACTION_DOWN gives the pressed grey text and clicked background, and ACTION_UP restores
        // white text. Returning false leaves the event unconsumed, so the click listener set later
        // still fires.
        showLocation.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showLocation.setTextColor(Color.parseColor("#ffffff"));
                    v.setBackgroundResource(R.drawable.orange_button_background);
                    showLocation.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showLocation.setTextColor(Color.parseColor("#b4b4b4"));
                    v.setBackgroundResource(R.drawable.orange_button_background_clicked);
                    showLocation.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
                }
                return false;
            }
        });

        // Same pressed and released handling as showLocation, and it reuses the padding read from
        // showLocation.
        emergencyContact.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    emergencyContact.setTextColor(Color.parseColor("#ffffff"));
                    v.setBackgroundResource(R.drawable.orange_button_background);
                    emergencyContact.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    emergencyContact.setTextColor(Color.parseColor("#b4b4b4"));
                    v.setBackgroundResource(R.drawable.orange_button_background_clicked);
                    emergencyContact.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

                }
                return false;
            }
        });

        // While pressed, the icon gets a black tint with alpha 75 of 255, about 29% opacity;
        // ACTION_UP clears it to fully transparent.
        search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    search.setColorFilter(Color.argb(0, 0, 0, 0));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    search.setColorFilter(Color.argb(75, 0, 0, 0));

                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                return false;
            }
        });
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
        // The back arrow takes the toolbar_menu slot, so its clicks reach the toolbar_menu case in
        // onClick. search is made INVISIBLE, not GONE, so it keeps its space in the toolbar.
        back.setImageResource(R.drawable.ic_back);

        screenNameText.setVisibility(View.VISIBLE);
        screenName.setVisibility(View.GONE);
        search.setVisibility(View.INVISIBLE);
        back.setOnClickListener(this);

        showLocation.setOnClickListener(this);
        emergencyContact.setOnClickListener(this);
        messageSend.setOnClickListener(this);
        messageOption.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);

        // Touching the conversation list closes any open popup. Returning false lets the touch
        // continue to the list and its children.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (sharemenupopup != null && sharemenupopup.isShowing()) {
                        sharemenupopup.dismiss();
                    }
                } catch (IllegalArgumentException e) {

                } catch (Exception e) {

                } finally {
                    sharemenupopup = null;
                }
                return false;
            }
        });
    }

    /**
     * Chooses one of three paths. If Home was pressed, it restarts via
     * PusherInitializationActivity. If the phone or the Pusher connection is missing or shutting
     * down, it starts DisconnectService and restarts one second later. Otherwise it restores the
     * shared models and starts loading. The five receivers are registered on every path.
     */
    @Override
    public void onResume() {
        super.onResume();
        mHomeWatcher.startWatch();
        // A true "home" flag means the user left through Home. The whole flow restarts instead of
        // reusing possibly stale static state.
        if (LoginDetailPref.getBoolean("home", false)) {

            Intent passIntent = new Intent(FriendDetailActivity.this, PusherInitializationActivity.class);
            // CLEAR_TASK takes effect only together with NEW_TASK. Together they empty the current
            // task before PusherInitializationActivity starts in it.
            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(passIntent);
            finish();

            overridePendingTransition(R.anim.left, R.anim.right);
        } else if (Constants.phone == null || Constants.MAP_PUSHER == null || Constants.MAP_PUSHER.getConnection() == null || Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.DISCONNECTING || Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.DISCONNECTED) {
            Intent disconnect = new Intent(FriendDetailActivity.this, DisconnectService.class);
            startService(disconnect);
            // onResume already runs on the main thread, so this Runnable runs at once. The Handler
            // it makes is tied to the main looper and fires the restart after 1000 ms, leaving
            // time for DisconnectService to start.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent passIntent = new Intent(FriendDetailActivity.this, PusherInitializationActivity.class);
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
            // The static user model is rebuilt from preferences when it is null. Id fields default
            // to "0" and the other fields to "", so later string comparisons on these getters have
            // non-null values.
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
            // Sets the shared OTHER_CLASS flag to true while this screen is in the foreground.
            Constants.OTHER_CLASS = true;
            if (Constants.isConnected(this)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                // If no friend was handed over in FRIEND_MODEL, a blank model takes its id from
                // the "friendId" preference, with "0" when that key is missing.
                if (Constants.FRIEND_MODEL == null) {
                    Constants.FRIEND_MODEL = new FriendModel();
                }
                if (!Constants.checkString(Constants.FRIEND_MODEL.getFriendId())) {
                    Constants.FRIEND_MODEL.setFriendId(LoginDetailPref.getString("friendId", "0"));
                }
                // The profile fetch and the presence subscription start together. Retrofit answers
                // the profile on the main thread, while getFriendAvailability runs on the serial
                // executor; both need the USER_MODEL and FRIEND_MODEL set up just above.
                getFriendProfile(Constants.FRIEND_MODEL.getFriendId());
                StartAsyncTaskInParallelGetFriendAvailability(new getFriendAvailability());
            } else {
                headerLayout.setBackgroundColor(Color.RED);

                Constants.connectionfailedDialog(this, getResources().getString(R.string.internet_failed));
            }
        }
        // registering the receiver for new notification

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("friend"));
        // Each filter's action name matches one receiver. Because they are registered with
        // LocalBroadcastManager, only broadcasts sent through that manager inside this process
        // reach them.
        LocalBroadcastManager.getInstance(this).registerReceiver(mInternetReceiver, new IntentFilter("internet"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mOnlineReceiver, new IntentFilter("online_status"));
        LocalBroadcastManager.getInstance(this).registerReceiver(cabToastReceiver, new IntentFilter("cabCall"));
        LocalBroadcastManager.getInstance(this).registerReceiver(cabTryAgainReceiver, new IntentFilter("cabTryAgain"));
    }

    /**
     * Stops the Home watcher and removes all five receivers registered in onResume, so broadcasts
     * arriving while paused do not touch these views.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mHomeWatcher.stopWatch();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mInternetReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mOnlineReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cabToastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cabTryAgainReceiver);

    }

    /**
     * Sizes the profile image and the header from the screen. On a 1080 x 1920 display the image
     * becomes 324 x 324 px and the header 153 px tall (0.08 x 1920 = 153.6, truncated).
     */
    public void calculateDimensions() {
        Display display = Constants.getDeviceDimension(this);
        // New WRAP_CONTENT params centred horizontally replace the ones from the layout file.
        // Their width and height are then overwritten with pixel sizes through getLayoutParams().
        RelativeLayout.LayoutParams relativeParams_Tick = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams_Tick.addRule(RelativeLayout.CENTER_HORIZONTAL);
        friend_image.setLayoutParams(relativeParams_Tick);
        friend_image.getLayoutParams().width = (int) (display.getWidth() * 0.3);
        friend_image.getLayoutParams().height = (int) (display.getWidth() * 0.3);

        imageHeight = (int) (display.getWidth() * 0.3);
        headerLayout.getLayoutParams().height = (int) (0.08 * display.getHeight());


    }

    /**
     * Each handled case first closes the popup. The back, contact, location, emergency and send
     * cases also hide the keyboard before doing their own work.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_menu:
                try {
                    if (sharemenupopup != null && sharemenupopup.isShowing()) {
                        sharemenupopup.dismiss();
                    }
                } catch (IllegalArgumentException e) {

                } catch (Exception e) {

                } finally {
                    sharemenupopup = null;
                }
                // Leaving clears the shared FRIEND_MODEL, MESSAGE_MODEL, MESSAGE_LIST and UPDATE,
                // so the next screen does not reuse this friend's data. The "menu" preference is
                // set to MAP when the launching intent has a "class" extra and to FRIEND
                // otherwise.
                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(messageText.getWindowToken(), 0);
                Constants.FRIEND_MODEL = null;
                Constants.MESSAGE_MODEL = null;
                Constants.MESSAGE_LIST = null;
                Constants.UPDATE = false;
                if (getIntent().hasExtra("class")) {
                    loginDetailPref_editor.putInt("menu", Constants.MAP);

                } else {
                    loginDetailPref_editor.putInt("menu", Constants.FRIEND);
                }
                loginDetailPref_editor.apply();
                finish();
                // backleft and backright are played as the exit animation in place of the default
                // transition.
                overridePendingTransition(R.anim.backleft, R.anim.backright);
                break;
            // Settings tab: it swaps the tab backgrounds, hides the message bar and both lists,
            // and shows the emergency and location buttons with their texts. No request is made.
            case R.id.friend_settings_layout:
                try {
                    if (sharemenupopup != null && sharemenupopup.isShowing()) {
                        sharemenupopup.dismiss();
                    }
                } catch (IllegalArgumentException e) {

                } catch (Exception e) {

                } finally {
                    sharemenupopup = null;
                }
                InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                input.hideSoftInputFromWindow(headerLayout.getWindowToken(), 0);
                contactLayout.setBackgroundResource(R.drawable.tabs_deactivebg);
                settingsLayout.setBackgroundResource(R.drawable.tabs_activebg);
                messageBar.setVisibility(View.GONE);
                messageListView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);

                emergencyContact.setVisibility(View.VISIBLE);
                showLocation.setVisibility(View.VISIBLE);
                emergencyContactText.setVisibility(View.VISIBLE);
                showLocationText.setVisibility(View.VISIBLE);
                break;

            // Contact tab: it shows the message bar and hides the settings buttons. When online it
            // resets chatClick to false and chatThreadId to "0", so the reload shows the thread
            // list and a message sent from it is not tied to an open thread.
            case R.id.friend_contact_layout:
                try {
                    if (sharemenupopup != null && sharemenupopup.isShowing()) {
                        sharemenupopup.dismiss();
                    }
                } catch (IllegalArgumentException e) {

                } catch (Exception e) {

                } finally {
                    sharemenupopup = null;
                }
                InputMethodManager input1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                input1.hideSoftInputFromWindow(headerLayout.getWindowToken(), 0);
                settingsLayout.setBackgroundResource(R.drawable.tabs_deactivebg);
                contactLayout.setBackgroundResource(R.drawable.tabs_activebg);
                messageBar.setVisibility(View.VISIBLE);
                emergencyContact.setVisibility(View.GONE);
                showLocation.setVisibility(View.GONE);
                showLocationText.setVisibility(View.GONE);
                emergencyContactText.setVisibility(View.GONE);
                if (Constants.isConnected(this)) {
                    headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    chatClick = false;
                    chatThreadId = "0";
                    getMessagesGrid();
                } else {
                    headerLayout.setBackgroundColor(Color.RED);
                    Constants.connectionfailedDialog(this, getResources().getString(R.string.internet_failed));
                }

                break;
            // Toggles whether this friend can see the user's location. The task reads
            // showLocationStatus to decide the direction and flips it only after success.
            case R.id.friend_show_location:
                try {
                    if (sharemenupopup != null && sharemenupopup.isShowing()) {
                        sharemenupopup.dismiss();
                    }
                } catch (IllegalArgumentException e) {

                } catch (Exception e) {

                } finally {
                    sharemenupopup = null;
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(messageText.getWindowToken(), 0);
                if (Constants.isConnected(this)) {
                    headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                    StartAsyncTaskInParallelUpdateLocation(new updateFriendLocation());
                } else {
                    headerLayout.setBackgroundColor(Color.RED);
                    Constants.connectionfailedDialog(this, getResources().getString(R.string.internet_failed));
                }
                break;
            // Toggles this friend as an emergency contact in the same way, driven by
            // emergencyStatus.
            case R.id.friend_emergency_contact:
                try {
                    if (sharemenupopup != null && sharemenupopup.isShowing()) {
                        sharemenupopup.dismiss();
                    }
                } catch (IllegalArgumentException e) {

                } catch (Exception e) {

                } finally {
                    sharemenupopup = null;
                }
                InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(messageText.getWindowToken(), 0);

                if (Constants.isConnected(this)) {
                    headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                    StartAsyncTaskInParallelMakeEmergency(new makeEmergencyFriend());
                } else {
                    headerLayout.setBackgroundColor(Color.RED);
                    Constants.connectionfailedDialog(this, getResources().getString(R.string.internet_failed));
                }

                break;
            // Places a call to the friend. If the friend's key is in PUSHER_ONLINE_LIST, a call
            // event is first sent over the presence channel and the phone dials the key. Otherwise
            // the phone dials the friend's telephone number. Nothing happens beyond a toast while
            // CALL_ACTIVE is true.
            case R.id.message_option:
                try {
                    if (sharemenupopup != null && sharemenupopup.isShowing()) {
                        sharemenupopup.dismiss();
                    }
                } catch (IllegalArgumentException e) {

                } catch (Exception e) {

                } finally {
                    sharemenupopup = null;
                }

                if (Constants.CALL_ACTIVE) {
                    Constants.customToast(FriendDetailActivity.this, "Another call is in progress...").show();
                } else {
                    // The friend counts as online when "0_0_<friendId>_0_0" is in the presence
                    // list. The friend id sits in the third slot, where the caller's own key holds
                    // its person id.
                    if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains("0_0_" + Constants.FRIEND_MODEL.getFriendId() + "_0_0")) {
                        if (Constants.MAP_PUSHER == null && Constants.USER_MODEL != null) {
                            // The authorizer URL carries CurrentId, the caller's key in the form
                            // business_driver_person_0_0, and objectid, the current Parse
                            // installation id.
                            Constants.AUTHORIZER = new BatchAuthorizer(Constants.PUSHER_URL + "?CurrentId=" + Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0&objectid=" + ParseInstallation.getCurrentInstallation().getObjectId(), null);
                            // Encrypted connections to the configured host and WSS port.
                            // getFriendAvailability builds the same options when MAP_PUSHER is
                            // null.
                            Constants.OPTIONS = new PusherOptions().setEncrypted(true).setAuthorizer(Constants.AUTHORIZER).setHost(Constants.PUSHER_HOST).setWssPort(Constants.PUSHER_PORT);
                            Constants.MAP_PUSHER = new Pusher("YOUR_PUSHER_APP_KEY", Constants.OPTIONS);
                        }

                        // Both CONNECTED and CONNECTING are taken as ready. Any other state falls
                        // to the else branch, which starts a connection and asks the user to wait.
                        if (Constants.MAP_PUSHER != null && Constants.MAP_PUSHER.getConnection() != null && (Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTED || Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTING)) {
                            try {
                                Constants.customToast(FriendDetailActivity.this, "Please hold calling " + Constants.FRIEND_MODEL.getFullName() + " now...").show();
                                // Example: with business id 0, driver id 0, person id 42 and
                                // friend id 7, the payload has from "0_0_42_0_0", to "0_0_7_0_0"
                                // and caller set to the user's full name.
                                JSONObject json = new JSONObject();
                                json.put("from", Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0");
                                json.put("to", "0_0_" + Constants.FRIEND_MODEL.getFriendId() + "_0_0");
                                json.put("caller", Constants.USER_MODEL.getFullName());
                                System.out.println("twilio   " + Constants.PUSHER_TWILIO_CALL + "   " + json.toString());
                                // Any exception in this block, including one thrown by the
                                // trigger, is printed by the outer catch, which also tells the
                                // user that the call could not be placed.
                                Constants.CALLING_CHANNEL.trigger(Constants.PUSHER_TWILIO_CALL, json.toString());
                                // The call is dialled only when CAPABILITY_TOKEN passes
                                // checkString. Otherwise the else branch rebuilds the phone and
                                // this tap places no call.
                                if (Constants.checkString(Constants.CAPABILITY_TOKEN)) {
                                    try {
                                        // On this online path the phone dials the friend's
                                        // presence key, not a telephone number. The receiver and
                                        // caller fields below are set whatever connect returns.
                                        boolean status = Constants.phone.connect("0_0_" + Constants.FRIEND_MODEL.getFriendId() + "_0_0");
                                        Constants.RECEIVER_NAME = Constants.FRIEND_MODEL.getFullName();
                                        Constants.RECEIVER_ID = "0_0_" + Constants.FRIEND_MODEL.getFriendId() + "_0_0";
                                        Constants.CALLER_NAME = Constants.USER_MODEL.getFullName();
                                        Constants.CALLER_ID = Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0";
                                        System.out.println(" number is     0_0_" + Constants.FRIEND_MODEL.getFriendId() + "_0_0    " + status);

                                        if (status) {
                                            Constants.DISPLAY = Constants.getDeviceDimension(FriendDetailActivity.this);
                                            Intent intent = new Intent(FriendDetailActivity.this, CallingTwilioOverlayShowingService.class);
                                            // stopService returns true only when a running overlay
                                            // service was stopped. A running overlay is therefore
                                            // stopped and not restarted, and startService runs
                                            // only when none was running.
                                            if (!stopService(intent)) {
                                                startService(intent);
                                            }
                                        } else {
                                            Constants.customToast(FriendDetailActivity.this, "Call not connected to phone").show();
                                            // When connect returns false, the user gets a toast
                                            // and the phone object is refreshed, so a later tap
                                            // can try again.
                                            Constants.phone.refreshDevicePhone(FriendDetailActivity.this);
                                        }
                                    } catch (Exception e) {
                                        Constants.customToast(FriendDetailActivity.this, "Problem occured while calling, please try again...").show();
                                    }
                                } else {
                                    // With no usable token, the current phone is disconnected and
                                    // finalized, then replaced by a new ValriniaPhone bound to the
                                    // caller's key. The user must tap again to call.
                                    Constants.phone.disconnect();
                                    Constants.phone.finalize();
                                    System.out.println(" friend detail activityyyyy");
                                    Constants.phone = new ValriniaPhone(getApplicationContext(), Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Constants.customToast(FriendDetailActivity.this, "Problem occured while calling, please try again...").show();
                            }
                        } else {
                            // Before connecting, MAP_FRIEND_CALL is reset and pusherAuthSignatures
                            // gets a new empty map. The listener stores the socket id in
                            // authSocketId on CONNECTED; the call itself waits for another tap.
                            Constants.MAP_FRIEND_CALL = false;
                            Constants.pusherAuthSignatures = new HashMap<String, String>();
                            Constants.customToast(FriendDetailActivity.this, "Please wait, Pusher is in connecting state...").show();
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
                    } else {
                        // Offline path: no presence event is sent, and the phone dials
                        // FRIEND_MODEL.getTelephone(). Receiver and caller bookkeeping and the
                        // overlay toggle match the online path.
                        if (Constants.checkString(Constants.CAPABILITY_TOKEN)) {
                            try {
                                boolean status = Constants.phone.connect(Constants.FRIEND_MODEL.getTelephone());
                                Constants.RECEIVER_NAME = Constants.FRIEND_MODEL.getFullName();
                                Constants.RECEIVER_ID = "0_0_" + Constants.FRIEND_MODEL.getFriendId() + "_0_0";
                                Constants.CALLER_NAME = Constants.USER_MODEL.getFullName();
                                Constants.CALLER_ID = Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0";
                                System.out.println(" number is    " + Constants.FRIEND_MODEL.getTelephone() + status);

                                if (status) {
                                    Constants.DISPLAY = Constants.getDeviceDimension(FriendDetailActivity.this);
                                    Intent intent = new Intent(FriendDetailActivity.this, CallingTwilioOverlayShowingService.class);
                                    if (!stopService(intent)) {
                                        startService(intent);
                                    }
                                } else {
                                    Constants.customToast(FriendDetailActivity.this, "Call not connected to phone").show();
                                    Constants.phone.refreshDevicePhone(FriendDetailActivity.this);
                                }
                            } catch (Exception e) {
                                Constants.customToast(FriendDetailActivity.this, "Problem occured while calling, please try again...").show();
                            }
                        } else {
                            Constants.phone.disconnect();
                            Constants.phone.finalize();
                            Constants.phone = new ValriniaPhone(getApplicationContext(), Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0");
                        }
                    }
                }
                break;
            // The message is trimmed first, so text made only of whitespace becomes "" and is
            // checked by checkString like an empty field.
            case R.id.message_send:

                try {
                    if (sharemenupopup != null && sharemenupopup.isShowing()) {
                        sharemenupopup.dismiss();
                    }
                } catch (IllegalArgumentException e) {

                } catch (Exception e) {

                } finally {
                    sharemenupopup = null;
                }
                InputMethodManager imm3 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm3.hideSoftInputFromWindow(messageText.getWindowToken(), 0);
                String message = messageText.getText().toString().trim();
                if (Constants.checkString(message)) {
                    if (Constants.isConnected(this)) {
                        headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                        // execute() is used here instead of the serial helper. On API 11 and later
                        // execute() also queues on the serial executor.
                        new sendMessage(message).execute();
                    } else {
                        headerLayout.setBackgroundColor(Color.RED);
                        Constants.connectionfailedDialog(this, getResources().getString(R.string.internet_failed));
                    }
                } else {
                    Constants.customToast(FriendDetailActivity.this, "Please enter the message").show();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Same cleanup and "menu" choice as the toolbar back case. super.onBackPressed() runs first,
     * and finish() is called again afterwards.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            if (sharemenupopup != null && sharemenupopup.isShowing()) {
                sharemenupopup.dismiss();
            }
        } catch (IllegalArgumentException e) {

        } catch (Exception e) {

        } finally {
            sharemenupopup = null;
        }
        InputMethodManager imm3 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm3.hideSoftInputFromWindow(messageText.getWindowToken(), 0);
        Constants.FRIEND_MODEL = null;
        Constants.MESSAGE_MODEL = null;
        Constants.MESSAGE_LIST = null;
        Constants.UPDATE = false;
        if (getIntent().hasExtra("class")) {
            loginDetailPref_editor.putInt("menu", Constants.MAP);

        } else {
            loginDetailPref_editor.putInt("menu", Constants.FRIEND);
        }
        loginDetailPref_editor.apply();
        finish();
        overridePendingTransition(R.anim.backleft, R.anim.backright);
    }

    /**
     * Same executor choice as the availability helper. Two location toggles tapped in a row run
     * one after the other, not at once.
     */
    private void StartAsyncTaskInParallelUpdateLocation(updateFriendLocation attempt) {
        if (Build.VERSION.SDK_INT >= 11) {
            attempt.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            attempt.execute();
        }
    }

    /**
     * Same executor choice, for the emergency contact toggle.
     */
    private void StartAsyncTaskInParallelMakeEmergency(makeEmergencyFriend attempt) {
        if (Build.VERSION.SDK_INT >= 11) {
            attempt.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            attempt.execute();
        }
    }

    /**
     * Sends the opposite of the current location-visibility state for this friend and, on success,
     * flips the button text and showLocationStatus on the main thread.
     */
    class updateFriendLocation extends AsyncTask<String, String, String> {

        String response = null, result = null;
        boolean success = false;
        String location;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialog == null || !dialog.isShowing()) {
                dialog = new ProgressDialog(FriendDetailActivity.this);
                if (showLocationStatus) {
                    dialog.setMessage("Hiding Friend Location...");
                    location = "0";
                } else {
                    dialog.setMessage("Showing Friend Location...");
                    location = "1";
                }
                dialog.setCancelable(false);

                dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            jsonMethod = new JSONMethods();
            try {
                response = jsonMethod.updateFriendLocation(Constants.FRIEND_MODEL.getFriendId(), location);

                // Any response that passes checkString is taken as success; the response body is
                // not read.
                if (Constants.checkString(response)) {
                    if (response != null) {
                        success = true;
                    } else {
                        try {
                            jsonObject = new JSONObject();
                            success = false;
                            result = jsonObject.optString("result");
                        } catch (Exception e) {
                            success = false;
                            result = Constants.ERROR;
                        }
                    }
                } else {
                    // Constants.ERROR becomes the message of the failure dialog in onPostExecute.
                    // A thrown exception ends up here too.
                    result = Constants.ERROR;
                    success = false;
                }
            } catch (Exception e) {
                result = Constants.ERROR;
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
            } catch (IllegalArgumentException e) {

            } catch (Exception e) {

            } finally {
                dialog = null;
            }
            if (success) {
                if (showLocationStatus) {
                    showLocation.setText(getResources().getString(R.string.show_location));
                    showLocationStatus = false;
                } else {
                    showLocation.setText(getResources().getText(R.string.hide_location));
                    showLocationStatus = true;
                }
            } else {
                Constants.connectionfailedDialog(FriendDetailActivity.this, result);
            }
        }
    }

    /**
     * Mirrors updateFriendLocation for the emergency-contact flag. The value sent is "0" to remove
     * and "1" to make the friend an emergency contact, chosen from emergencyStatus when the dialog
     * is created.
     */
    class makeEmergencyFriend extends AsyncTask<String, String, String> {
        boolean success;
        String result, response = null;
        String emergencyText;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialog == null || !dialog.isShowing()) {
                dialog = new ProgressDialog(FriendDetailActivity.this);
                if (emergencyStatus) {
                    dialog.setMessage("Removing Emergency Contact...");
                    emergencyText = "0";
                } else {
                    dialog.setMessage("Making Emergency Contact...");
                    emergencyText = "1";
                }
                dialog.setCancelable(false);

                dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            jsonMethod = new JSONMethods();
            try {
                response = jsonMethod.updateEmergencyFriend(Constants.FRIEND_MODEL.getFriendId(), emergencyText);

                // As in the location task, a response that passes checkString counts as success
                // without its content being read.
                if (Constants.checkString(response)) {

                    if (response != null) {
                        success = true;
                    } else {
                        try {
                            jsonObject = new JSONObject();
                            success = false;
                            result = jsonObject.optString("result");
                        } catch (Exception e) {
                            success = false;
                            result = Constants.ERROR;
                        }
                    }
                } else {
                    result = Constants.ERROR;
                    success = false;
                }
            } catch (Exception e) {
                result = Constants.ERROR;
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
            } catch (IllegalArgumentException e) {

            } catch (Exception e) {

            } finally {
                dialog = null;
            }
            if (success) {
                if (emergencyStatus) {
                    emergencyContact.setText(getResources().getText(R.string.emergency_contact));
                    emergencyStatus = false;
                } else {
                    emergencyContact.setText(getResources().getText(R.string.hide_emergency_contact));
                    emergencyStatus = true;
                }
            } else {
                Constants.connectionfailedDialog(FriendDetailActivity.this, result);
            }
        }
    }

    /**
     * Scales by the display density. With density 2.0, 10 dp gives 20 px.
     */
    public int dpToPx(int dp) {
        // Math.round rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which becomes 5 px.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    /**
     * Public, unlike the other helpers, but with the same executor choice. getMessages queues one
     * read-mark per unread incoming message through it, and they run one after another.
     */
    public void StartAsyncTaskInParallelReadMessages(readMessages attempt) {
        if (Build.VERSION.SDK_INT >= 11) {
            attempt.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            attempt.execute();
        }
    }

    /**
     * Marks one message as read on the server. The task has no onPostExecute, so its outcome stays
     * inside the task and the screen is not redrawn afterwards.
     */
    class readMessages extends AsyncTask<String, String, String> {
        String response, result;
        int id;
        boolean success;
        JSONObject jsonObject;
        JSONMethods jsonMethod;

        /**
         * The chat id must be a decimal integer string. Integer.parseInt throws
         * NumberFormatException on the caller's thread for anything else, including null.
         */
        public readMessages(String id) {
            this.id = Integer.parseInt(id);
            response = null;
            result = null;
            success = false;
        }

        @Override
        protected String doInBackground(String... params) {
            jsonMethod = new JSONMethods();
            try {
                response = jsonMethod.markAsReadMessage(id);
                System.out.println("read message called    " + response);
                if (Constants.checkString(response)) {
                    jsonObject = new JSONObject(response);
                    result = jsonObject.optString("result");
                    // The call succeeds only when the JSON "result" field equals "success",
                    // ignoring case. A missing field gives "" from optString, which counts as
                    // failure.
                    if (result.toLowerCase().equalsIgnoreCase("success")) {
                        success = true;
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

    /**
     * Runs off the main thread. It makes sure the shared Pusher client exists and is connecting,
     * then joins the friend's presence channel and keeps PUSHER_ONLINE_LIST in step with who is
     * present. It needs USER_MODEL and FRIEND_MODEL to be non-null, which onResume ensures before
     * starting it.
     */
    class getFriendAvailability extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Builds the client with the same authorizer URL and options as the call path when no
            // client exists yet.
            if (Constants.MAP_PUSHER == null) {
                Constants.AUTHORIZER = new BatchAuthorizer(Constants.PUSHER_URL + "?CurrentId=" + Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0&objectid=" + ParseInstallation.getCurrentInstallation().getObjectId(), null);
                Constants.OPTIONS = new PusherOptions().setEncrypted(true).setAuthorizer(Constants.AUTHORIZER).setHost(Constants.PUSHER_HOST).setWssPort(Constants.PUSHER_PORT);
                Constants.MAP_PUSHER = new Pusher("YOUR_PUSHER_APP_KEY", Constants.OPTIONS);
            }
            // A connection that is already connected or connecting is left alone. Only other
            // states lead to a new connect call with a fresh signature map.
            if (Constants.MAP_PUSHER != null && Constants.MAP_PUSHER.getConnection() != null && (Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTED || Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTING)) {
                System.out.println("friend map pusher already connected     " + Constants.MAP_PUSHER.getConnection().getSocketId());
            } else {
                Constants.MAP_FRIEND_CALL = false;
                Constants.pusherAuthSignatures = new HashMap<String, String>();
                // ConnectionState.ALL means the listener hears every state change. On CONNECTED it
                // copies the socket id into authSocketId for later channel authorization.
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

            // "presence-" is the prefix Pusher requires for presence channels. With friend id 7
            // the name is "presence-0_0_7_0_0".
            final String channelName = "presence-0_0_" + Constants.FRIEND_MODEL.getFriendId() + "_0_0";
            PresenceChannel channel = Constants.MAP_PUSHER.getPresenceChannel(channelName);
            // An already subscribed channel is reused, so a new subscription is only made the
            // first time. If subscribePresence throws, the catch prints the error and sets
            // CALLING_CHANNEL to the channel looked up here.
            boolean isSubscribed = (channel != null && channel.isSubscribed());
            if (isSubscribed) {
                Constants.CALLING_CHANNEL = channel;

            } else {
                try {
                    Constants.CALLING_CHANNEL = Constants.MAP_PUSHER.subscribePresence(channelName, new PresenceChannelEventListener() {
                        @Override
                        public void onUsersInformationReceived(String channelName, Set<User> users) {
                            // The members present when the subscription starts go through the same
                            // code as later joins, so both add ids to the shared list the same
                            // way.
                            for (User user : users) {
                                userSubscribed(channelName, user);
                            }
                        }

                        @Override
                        public void userSubscribed(String channelName, User user) {

                            System.out.println(String.format("A new user in friend detail joined channel [%s]: %s, %s", channelName, user.getId(), user.getInfo()));
                            // The contains check keeps each user id in PUSHER_ONLINE_LIST at most
                            // once, however many join events arrive for it.
                            if (!Constants.PUSHER_ONLINE_LIST.contains(user.getId()))
                                Constants.PUSHER_ONLINE_LIST.add(user.getId());

                        }

                        @Override
                        public void userUnsubscribed(String channelName, User user) {
                            System.out.println(String.format("A user left channel [%s]: %s %s", channelName, user.getId(), user.getInfo()));
                            // A leaving user's id is removed, so the online checks in
                            // mOnlineReceiver, the call path and the row renderers then treat that
                            // user as offline.
                            if (Constants.PUSHER_ONLINE_LIST.contains(user.getId())) {
                                System.out.println("removing channel");
                                Constants.PUSHER_ONLINE_LIST.remove(user.getId());
                            }

                        }

                        @Override
                        public void onAuthenticationFailure(String message, Exception e) {

                        }

                        @Override
                        public void onSubscriptionSucceeded(String channelName) {
                            System.out.println(" friend detail subscribe success   " + channelName);

                        }

                        @Override
                        public void onEvent(String channelName, String eventName, String data) {

                        }
                    });
                } catch (Exception e) {
                    Constants.CALLING_CHANNEL = channel;
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Posts one message to the friend and, on success, reloads either the open conversation or the
     * thread list.
     */
    class sendMessage extends AsyncTask<String, String, String> {

        JSONMethods jsonMethod;
        String response, chat, result = null;
        boolean success = false;

        /**
         * The text arrives already trimmed from the send button handler.
         */
        public sendMessage(String chat) {
            this.chat = chat;
            response = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialog == null || !dialog.isShowing()) {
                dialog = new ProgressDialog(FriendDetailActivity.this);
                // requestFeature must come before the dialog is shown, which is why it is called
                // right after construction.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setMessage("Sending Message...");
                dialog.setCancelable(false);

                dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            jsonMethod = new JSONMethods();
            messages = new ArrayList<MessageModel>();
            try {
                // Sends the friend id, the text and the current chatThreadId. That id is "0" after
                // the contact tab is opened and a real thread id after a thread is tapped or
                // loaded.
                response = String.valueOf(jsonMethod.sendMessage(Constants.FRIEND_MODEL.getFriendId(), chat, chatThreadId));

                if (Constants.checkString(response)) {
                    response = String.valueOf(response);
                    if (response != null) {
                        success = true;
                        // chatId takes the trimmed response only when MESSAGE_MODEL is set and
                        // checkString rejects chatThreadId.
                        if (Constants.MESSAGE_MODEL != null && !Constants.checkString(chatThreadId)) {
                            chatId = response.trim();
                        }
                    } else {
                        success = false;
                        result = Constants.ERROR;
                    }
                } else {
                    success = false;
                    result = Constants.ERROR;
                }
            } catch (Exception e) {
                Log.e(e.getClass().getName(), e.getMessage(), e);
                success = false;
                result = Constants.ERROR;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (success) {
                if (Constants.isConnected(FriendDetailActivity.this)) {
                    headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    // chatClick picks the view to refresh: true reloads the current thread with
                    // getMessages, false reloads the thread list with getMessagesGrid.
                    if (chatClick) {
                        getMessages();
                    } else {
                        getMessagesGrid();
                    }
                } else {
                    headerLayout.setBackgroundColor(Color.RED);
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (IllegalArgumentException e) {

                    } catch (Exception e) {

                    } finally {
                        dialog = null;
                    }
                    Constants.connectionfailedDialog(FriendDetailActivity.this, getResources().getString(R.string.internet_failed));
                }
                // The input is cleared after any successful send, including when the reload was
                // skipped because the device went offline.
                messageText.setText("");
            } else {
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (IllegalArgumentException e) {

                } catch (Exception e) {

                } finally {
                    dialog = null;
                }
                Constants.connectionfailedDialog(FriendDetailActivity.this, result);
            }
        }
    }

    /**
     * Rebuilds the conversation table from scratch: one inflated row per message, with the user's
     * own messages on the right and the friend's on the left. Each row also gets an avatar with an
     * online border.
     */
    public void messageLayout(List<MessageModel> data) {
        listView.setOrientation(LinearLayout.VERTICAL);
        if (listView != null) {
            listView.removeAllViews();
        }
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        TextView friendMessage, userMessage, friendTime, userTime;
        CircleImageView friendImage, userImage;
        // One TableRow is added per message, in list order, so the first message in the list ends
        // up at the top.
        for (int count = 0; count < data.size(); count++) {
            TableRow tr_head = new TableRow(this);
            LayoutInflater inflater = getLayoutInflater();
            View itemView = new View(this);
            itemView = inflater.inflate(R.layout.friend_message_list_row, null);
            itemView.requestLayout();
            itemView.setLayoutParams(lp);

            friendMessage = (TextView) itemView.findViewById(R.id.chat_message_left);
            userMessage = (TextView) itemView.findViewById(R.id.chat_message_right);
            friendTime = (TextView) itemView.findViewById(R.id.chat_message_left_time);
            userTime = (TextView) itemView.findViewById(R.id.chat_message_right_time);
            friendImage = (CircleImageView) itemView.findViewById(R.id.friend_detail_chat_user_image_left);
            userImage = (CircleImageView) itemView.findViewById(R.id.friend_detail_chat_user_image_right);
            // Avatars are 15% of the screen width; on a 1080 px wide screen that is 162 px square.
            int dimension = (int) (0.15 * Constants.getDeviceDimension(FriendDetailActivity.this).getWidth());
            userImage.getLayoutParams().width = dimension;
            userImage.getLayoutParams().height = dimension;
            friendImage.getLayoutParams().width = dimension;
            friendImage.getLayoutParams().height = dimension;
            // A message counts as the user's own if the user flag is "true" and the sender person
            // id matches, or if the driver flag is "true" and both the sender driver id and
            // business id match. Any other message is drawn as the friend's.
            if ((Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true") && data.get(count).getSenderPersonId().equalsIgnoreCase(Constants.USER_MODEL.getPersonId())) || (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true") && data.get(count).getSenderDriverId().equalsIgnoreCase(Constants.USER_MODEL.getDriverId()) && data.get(count).getSenderBusinessId().equalsIgnoreCase(Constants.USER_MODEL.getBusinessId()))) {
                if (Constants.checkString(data.get(count).getChat().trim())) {
                    // Only the first character is upper-cased, for example "hello there" becomes
                    // "Hello there". checkString on the trimmed text guards the substring calls.
                    userMessage.setText(data.get(count).getChat().substring(0, 1).toUpperCase() + data.get(count).getChat().substring(1));
                    userTime.setText(data.get(count).getDateSet());
                } else {
                    userMessage.setText("");
                    userTime.setText("");
                }
                Picasso.with(this).setIndicatorsEnabled(true);
                // The image key joins the sender's business, driver, person, booking and advert
                // ids with underscores. dummy_user is shown while the image loads and if it fails.
                Picasso.with(this).load(Constants.IMAGE_URL + data.get(count).getSenderBusinessId() + "_" + data.get(count).getSenderDriverId() + "_" + data.get(count).getSenderPersonId() + "_" + data.get(count).getSenderBookingId() + "_" + data.get(count).getSenderAdvertId()).error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(userImage);

                // The online check uses the same first three ids but ends in "_0_0", the key form
                // that the presence listener adds to PUSHER_ONLINE_LIST.
                if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(data.get(count).getSenderBusinessId() + "_" + data.get(count).getSenderDriverId() + "_" + data.get(count).getSenderPersonId() + "_0_0")) {
                    userImage.setBorderColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    userImage.setBorderColor(getResources().getColor(R.color.windowBackground));
                }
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

                if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(data.get(count).getSenderBusinessId() + "_" + data.get(count).getSenderDriverId() + "_" + data.get(count).getSenderPersonId() + "_0_0")) {
                    friendImage.setBorderColor(getResources().getColor(R.color.colorPrimary));
                } else {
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

            tr_head.setLayoutParams(lp);
            tr_head.addView(itemView);
            View divider = new View(this);
            divider.setLayoutParams(new
                    TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 1));
            divider.setBackgroundColor(Color.parseColor("#d0cece"));
            // Dividers go between rows only, so n messages get n - 1 grey lines, each 1 px tall.
            if (count != 0) {
                listView.addView(divider);
            }
            listView.addView(tr_head, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Rebuilds the thread list. Each row shows the other party's name, the latest text, its time
     * and an avatar, and tapping a row opens that thread through getMessages.
     */
    public void messageGridLayout(List<MessageModel> data) {
        messageListView.setOrientation(LinearLayout.VERTICAL);
        if (messageListView != null) {
            messageListView.removeAllViews();
        }
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        TextView name, delete, date, chat;
        CircleImageView icon;
        for (int count = 0; count < data.size(); count++) {
            TableRow tr_head = new TableRow(this);
            LayoutInflater inflater = getLayoutInflater();
            View itemView = inflater.inflate(R.layout.message_listrow, null);
            itemView.requestLayout();
            itemView.setLayoutParams(lp);
            name = (TextView) itemView.findViewById(R.id.message_name);
            delete = (TextView) itemView.findViewById(R.id.delete_message);
            date = (TextView) itemView.findViewById(R.id.chat_message_left_time_grid);
            chat = (TextView) itemView.findViewById(R.id.message_chat);
            icon = (CircleImageView) itemView.findViewById(R.id.message_list_image);
            // Thread avatars are 18% of the screen width: 1080 px gives 194 px (194.4 truncated).
            int dimension = (int) (0.18 * Constants.getDeviceDimension(FriendDetailActivity.this).getWidth());

            icon.getLayoutParams().width = dimension;
            icon.getLayoutParams().height = dimension;
            // The delete control in the row layout is always hidden on this screen.
            delete.setVisibility(View.GONE);
            if (Constants.checkString(data.get(count).getEntityDescription().trim())) {
                name.setText(data.get(count).getEntityDescription().substring(0, 1).toUpperCase() + data.get(count).getEntityDescription().substring(1));
            } else {
                name.setText("");
            }
            if (Constants.checkString(data.get(count).getChat().trim())) {

                // A markAsRead of "true" sets the text in the normal typeface, and "false" sets it
                // in colorPrimary. Any other value leaves the text as the row layout defines it.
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
            // Unlike the conversation rows, this image key has only the business, driver and
            // person ids.
            Picasso.with(this).load(Constants.IMAGE_URL + data.get(count).getSenderBusinessId() + "_" + data.get(count).getSenderDriverId() + "_" + data.get(count).getSenderPersonId()).error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(icon);

            if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(data.get(count).getSenderBusinessId() + "_" + data.get(count).getSenderDriverId() + "_" + data.get(count).getSenderPersonId() + "_0_0")) {
                icon.setBorderColor(getResources().getColor(R.color.colorPrimary));
            } else {
                icon.setBorderColor(getResources().getColor(R.color.windowBackground));
            }
            icon.setBorderWidth(5);
            // The loop index is copied into a final local so each click listener keeps its own row
            // position.
            final int position = count;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Constants.isConnected(FriendDetailActivity.this)) {
                        headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        // Tapping stores the thread in MESSAGE_MODEL and adopts its chat and
                        // thread ids. It then sets UPDATE and chatClick, so a later send reloads
                        // this thread instead of the list.
                        Constants.MESSAGE_MODEL = data.get(position);
                        chatId = Constants.MESSAGE_MODEL.getChatId();
                        chatThreadId = Constants.MESSAGE_MODEL.getChatThreadId();

                        messageListView.setVisibility(View.GONE);
                        getMessages();
                        Constants.UPDATE = true;
                        chatClick = true;
                    } else {
                        headerLayout.setBackgroundColor(Color.RED);
                        Constants.connectionfailedDialog(FriendDetailActivity.this, getResources().getString(R.string.internet_failed));
                    }
                }
            });
            tr_head.setLayoutParams(lp);
            tr_head.addView(itemView);
            View divider = new View(this);
            divider.setLayoutParams(new
                    TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 1));
            divider.setBackgroundColor(Color.parseColor("#d0cece"));
            messageListView.addView(divider);
            messageListView.addView(tr_head, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Loads the friend's profile with Retrofit. Retrofit delivers these callbacks on the Android
     * main thread, so the views can be updated directly in them.
     */
    private void getFriendProfile(String id) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Loading friend profile...");
            dialog.setCancelable(false);
            dialog.show();
        }
        System.out.println(" friend sea calling time      " + DateFormat.getDateTimeInstance().format(new Date()));

        RestClient.GitApiInterface service = RestClient.getClient();
        // The request passes "st_FriendSel", the user's person id and the friend id.
        Call<com.valrinia.restmodel.FriendModel> call = service.getFriendProfile("st_FriendSel", Constants.USER_MODEL.getPersonId(),id);
        call.enqueue(new Callback<com.valrinia.restmodel.FriendModel>() {
            @Override
            public void onResponse(Call<com.valrinia.restmodel.FriendModel> call, Response<com.valrinia.restmodel.FriendModel> response) {
                Log.d("MainActivity", "Status Code = " + response.code() + "    " + response + "   " + call + "   " + String.valueOf(response.body()));
                if (response.isSuccess()) {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (IllegalArgumentException e) {

                    } catch (Exception e) {

                    } finally {
                        dialog = null;
                    }
                    com.valrinia.restmodel.FriendModel list = response.body();
                    Log.d("MainActivity", "response = " + DateFormat.getDateTimeInstance().format(new Date()) + "    " + new Gson().toJson(response.body()));
                    Log.d("MainActivity", "Items = " + list.getStFriendSea().size());

                    // An empty result list only closes the dialog, so the screen stays in the
                    // blank state set up in onCreate.
                    if (list.getStFriendSea().size() > 0) {
                        // The first entry replaces the shared FRIEND_MODEL, so later code reads
                        // the server copy and no longer the placeholder from onResume.
                        Constants.FRIEND_MODEL = list.getStFriendSea().get(0);
                        // Only the first letter of the name is upper-cased. The name must be
                        // non-empty, or substring throws.
                        screenNameText.setText(Constants.FRIEND_MODEL.getFullName().substring(0, 1).toUpperCase() + Constants.FRIEND_MODEL.getFullName().substring(1));
                        Picasso.with(FriendDetailActivity.this).load(Constants.IMAGE_URL + "0_0_" + Constants.FRIEND_MODEL.getFriendId()).error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(friend_image);

                        if (Constants.PUSHER_ONLINE_LIST.contains("0_0_" + Constants.FRIEND_MODEL.getFriendId() + "_0_0")) {
                            friend_image.setBorderColor(getResources().getColor(R.color.colorPrimary));
                        } else {
                            friend_image.setBorderColor(getResources().getColor(R.color.windowBackground));
                        }

                        // The profile border is 10 px wide, twice the 5 px used on chat avatars.
                        friend_image.setBorderWidth(10);
                        // Any value other than "false", in any case, counts as set and shows the
                        // "hide" or "remove" label.
                        if (Constants.FRIEND_MODEL.getEmergencyContact().toLowerCase().equalsIgnoreCase("false")) {
                            emergencyContact.setText(getResources().getString(R.string.emergency_contact));
                            emergencyStatus = false;
                        } else {
                            emergencyContact.setText(getResources().getString(R.string.hide_emergency_contact));
                            emergencyStatus = true;
                        }
                        if (Constants.FRIEND_MODEL.getVisibleToFriend().toLowerCase().equalsIgnoreCase("false")) {
                            showLocation.setText(getResources().getString(R.string.show_location));
                            showLocationStatus = false;
                        } else {
                            showLocation.setText(getResources().getString(R.string.hide_location));
                            showLocationStatus = true;
                        }
                        if (Constants.checkString(Constants.FRIEND_MODEL.getRating())) {
                            // The rating string is parsed as a float, so "3.5" shows three and a
                            // half stars. An empty rating gives zero stars.
                            rating.setRating(Float.parseFloat(Constants.FRIEND_MODEL.getRating()));
                        } else {
                            rating.setRating(0);
                        }
                        if (Constants.checkString(Constants.FRIEND_MODEL.getCommentCount())) {
                            // Counts below 2 use the singular: "0" gives "(0 Review)", "1" gives
                            // "(1 Review)" and "5" gives "(5 Reviews)".
                            if (Integer.parseInt(Constants.FRIEND_MODEL.getCommentCount()) < 2) {
                                friendReviews.setText("(" + Constants.FRIEND_MODEL.getCommentCount() + " Review)");
                            } else {
                                friendReviews.setText("(" + Constants.FRIEND_MODEL.getCommentCount() + " Reviews)");
                            }
                        } else {
                            friendReviews.setText("(0 Review)");
                        }
                        // When getDateSet fails checkString, only the contact tab is shown and
                        // clicked, which loads the thread list. Otherwise both tabs are shown and
                        // the settings tab is clicked, which opens on the settings buttons.
                        if (!Constants.checkString(Constants.FRIEND_MODEL.getDateSet())) {
                            tabLayout.setWeightSum(1.0f);
                            settingsLayout.setVisibility(View.GONE);
                            contactLayout.performClick();
                        } else {
                            tabLayout.setWeightSum(2.0f);
                            settingsLayout.setVisibility(View.VISIBLE);
                            settingsLayout.setBackgroundResource(R.drawable.tabs_deactivebg);
                            contactLayout.setBackgroundResource(R.drawable.tabs_activebg);

                            messageBar.setVisibility(View.VISIBLE);

                            emergencyContact.setVisibility(View.GONE);
                            showLocation.setVisibility(View.GONE);
                            showLocationText.setVisibility(View.GONE);
                            emergencyContactText.setVisibility(View.GONE);
                            settingsLayout.performClick();
                        }
                    }
                } else {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (IllegalArgumentException e) {

                    } catch (Exception e) {

                    } finally {
                        dialog = null;
                    }
                    // A non-successful HTTP status and a transport failure both end with the
                    // generic Constants.ERROR dialog, after the shared dialog has been closed.
                    Constants.connectionfailedDialog(FriendDetailActivity.this, Constants.ERROR);
                }
            }

            @Override
            public void onFailure(Call<com.valrinia.restmodel.FriendModel> call, Throwable t) {
                t.printStackTrace();
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (IllegalArgumentException e) {

                } catch (Exception e) {

                } finally {
                    dialog = null;
                }
                System.out.println("errorrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr    " + t.getMessage());
                Constants.connectionfailedDialog(FriendDetailActivity.this, Constants.ERROR);
            }
        });
    }

    /**
     * Loads every message of the current chatThreadId and redraws the conversation. It then queues
     * a read-mark for each unread message the friend sent.
     */
    private void getMessages() {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(FriendDetailActivity.this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Refreshing Messages...");
            dialog.setCancelable(false);
            dialog.show();
        }
        System.out.println(" friend detail  activity calling time      " + DateFormat.getDateTimeInstance().format(new Date()));

        RestClient.GitApiInterface service = RestClient.getClient();
        messages = new ArrayList<>();
        // The request passes "st_ChatSel", the thread id and null as its third argument.
        Call<com.valrinia.restmodel.MessageModel> call = service.getDetailMessages("st_ChatSel", chatThreadId, null);
        call.enqueue(new Callback<com.valrinia.restmodel.MessageModel>() {
            @Override
            public void onResponse(Call<com.valrinia.restmodel.MessageModel> call, Response<com.valrinia.restmodel.MessageModel> response) {
                Log.d("CabFirmActivity", "Status Code = " + response.code() + "    " + response + "   " + call + "   " + String.valueOf(response.body()));
                if (response.isSuccess()) {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (IllegalArgumentException e) {

                    } catch (Exception e) {

                    } finally {
                        dialog = null;
                    }
                    com.valrinia.restmodel.MessageModel bookingList = response.body();
                    Log.d("CabFirmActivity", "response = " + DateFormat.getDateTimeInstance().format(new Date()) + "     " + new Gson().toJson(response.body()));
                    Log.d("CabFirmActivity", "Items = " + bookingList.getStChatSel().size());
                    messages = bookingList.getStChatSel();
                    // An empty reply changes nothing: both lists keep their current visibility and
                    // chatThreadId keeps its value.
                    if (bookingList.getStChatSel().size() > 0) {
                        // The thread id is taken from the first message, so later sends go to this
                        // thread even when the load started from "0".
                        chatThreadId = messages.get(0).getChatThreadId();
                        if (messages.size() > 0) {
                            messageLayout(messages);
                            listView.setVisibility(View.VISIBLE);
                            messageListView.setVisibility(View.GONE);
                            for (int count = 0; count < messages.size(); count++) {

                                System.out.println("checking   " + messages.get(count).getChatId() + "   " + messages.get(count).getMarkAsRead());

                                // Only messages whose markAsRead is "false", ignoring case, are
                                // considered. The user's own messages are skipped by the empty
                                // branch below.
                                if (Constants.checkString(messages.get(count).getMarkAsRead()) && messages.get(count).getMarkAsRead().toLowerCase().equalsIgnoreCase("false")) {
                                    // only messages sent by the other side are marked as read
                                    if ((Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true") && messages.get(count).getSenderDriverId().equalsIgnoreCase(Constants.USER_MODEL.getDriverId()) && messages.get(count).getSenderBusinessId().equalsIgnoreCase(Constants.USER_MODEL.getBusinessId())) || (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true") && messages.get(count).getSenderPersonId().equalsIgnoreCase(Constants.USER_MODEL.getPersonId()))) {

                                    } else {
                                        if (Constants.isConnected(FriendDetailActivity.this)) {
                                            headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                                            // One task is queued per unread incoming message. They
                                            // share the serial executor and run one after another.
                                            StartAsyncTaskInParallelReadMessages(new readMessages(messages.get(count).getChatId()));

                                        } else {
                                            headerLayout.setBackgroundColor(Color.RED);
                                            Constants.connectionfailedDialog(FriendDetailActivity.this, getResources().getString(R.string.internet_failed));
                                        }
                                    }
                                }
                            }
                        } else {
                            listView.setVisibility(View.GONE);
                            messageListView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (IllegalArgumentException e) {

                    } catch (Exception e) {

                    } finally {
                        dialog = null;
                    }
                    Constants.connectionfailedDialog(FriendDetailActivity.this, Constants.ERROR);
                }

            }

            @Override
            public void onFailure(Call<com.valrinia.restmodel.MessageModel> call, Throwable t) {
                t.printStackTrace();
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (IllegalArgumentException e) {

                } catch (Exception e) {

                } finally {
                    dialog = null;
                }
                System.out.println("errorrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr    " + t.getMessage());
                Constants.connectionfailedDialog(FriendDetailActivity.this, Constants.ERROR);
            }
        });
    }

    /**
     * Loads the thread list with this friend and shows it in messageListView, hiding the
     * conversation table.
     */
    private void getMessagesGrid() {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(FriendDetailActivity.this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Loading Messages...");
            dialog.setCancelable(false);
            dialog.show();
        }
        System.out.println(" FriendDetailActivity calling time      " + DateFormat.getDateTimeInstance().format(new Date()));

        RestClient.GitApiInterface service = RestClient.getClient();
        // MESSAGE_LIST is replaced by an empty list before the request, so code reading it during
        // the load sees no threads.
        Constants.MESSAGE_LIST = new ArrayList<>();
        // The request passes "st_ChatSea", two nulls, the user's person, business and driver ids,
        // the friend id and "20".
        Call<com.valrinia.restmodel.MessageModel> call = service.getMessages("st_ChatSea", null, null, Constants.USER_MODEL.getPersonId(), Constants.USER_MODEL.getBusinessId(), Constants.USER_MODEL.getDriverId(), Constants.FRIEND_MODEL.getFriendId(), "20");
        call.enqueue(new Callback<com.valrinia.restmodel.MessageModel>() {
            @Override
            public void onResponse(Call<com.valrinia.restmodel.MessageModel> call, Response<com.valrinia.restmodel.MessageModel> response) {
                Log.d("FriendDetailActivity", "Status Code = " + response.code() + "    " + response + "   " + call + "   " + String.valueOf(response.body()));
                if (response.isSuccess()) {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (IllegalArgumentException e) {

                    } catch (Exception e) {

                    } finally {
                        dialog = null;
                    }
                    com.valrinia.restmodel.MessageModel bookingList = response.body();
                    Log.d("FriendDetailActivity", "response = " + DateFormat.getDateTimeInstance().format(new Date()) + "     " + new Gson().toJson(response.body()));
                    Log.d("FriendDetailActivity", "Items = " + bookingList.getStChatSel().size());
                    Constants.MESSAGE_LIST = bookingList.getStChatSel();
                    // An empty reply hides both lists. A non-empty one renders the threads and
                    // keeps a second reference to the same list in messageList.
                    if (Constants.MESSAGE_LIST.size() > 0) {
                        messageList = Constants.MESSAGE_LIST;
                        messageGridLayout(Constants.MESSAGE_LIST);
                        messageListView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        messageListView.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                    }
                } else {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (IllegalArgumentException e) {

                    } catch (Exception e) {

                    } finally {
                        dialog = null;
                    }
                    Constants.connectionfailedDialog(FriendDetailActivity.this, Constants.ERROR);
                }
            }

            @Override
            public void onFailure(Call<com.valrinia.restmodel.MessageModel> call, Throwable t) {
                t.printStackTrace();
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (IllegalArgumentException e) {

                } catch (Exception e) {

                } finally {
                    dialog = null;
                }
                System.out.println("errorrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr    " + t.getMessage());
                Constants.connectionfailedDialog(FriendDetailActivity.this, Constants.ERROR);
            }
        });
    }

}
