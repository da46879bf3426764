/*
 * Shows the detail screen for a tracked pin belonging to the user in Constants.USER_MODEL. It
 * displays the profile photo, the pin photo, the name, the date text, the rating and the review
 * count, plus an address looked up from coordinates passed in the launching intent. onCreate
 * restores the user model from preferences and fills the views. onResume either restarts the app
 * at PusherInitializationActivity or resolves the address on a background task: it restarts after
 * Home was pressed, or when there is no phone or the Pusher connection is missing, disconnecting
 * or disconnected. Four local broadcast receivers are registered in onResume and unregistered in
 * onPause; they recolor the header for connectivity, refresh the online borders, toast a cab call
 * or open CabTryingActivity.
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
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pusher.client.connection.ConnectionState;
import com.valrinia.R;
import com.valrinia.model.GPSTracker;
import com.valrinia.model.UserModel;
import com.valrinia.picasso.Picasso;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;
import com.valrinia.util.DisconnectService;
import com.valrinia.util.HomeWatcher;
import com.valrinia.webservice.JSONMethods;

import java.net.URLEncoder;

public class TrackedPinDetailActivity extends Activity {

    TextView screenName, name, address, dateTime, reviews;
    CircleImageView profileImage, trackedPinImage;
    RelativeLayout headerLayout;
    ImageView back, headerImage, search, notification;
    boolean imagePresent;
    /**
     * dateTimeText comes from the "dateTime" extra and does three jobs: it is the shown date, the
     * tail of the pin's online-list key (raw) and the tail of the pin image URL (URL-encoded).
     */
    String dateTimeText, pinTitleText, addressText;
    JSONMethods jsonMethod;
    RatingBar rating;
    ProgressDialog dialog;
    /**
     * Parsed from string extras in onCreate and read only by the address lookup in onResume.
     */
    double latitude, longitude;
    GPSTracker gps;
    HomeWatcher mHomeWatcher;
    /**
     * Holds the "home" flag that links onCreate, the HomeWatcher callbacks and onResume.
     */
    SharedPreferences LoginDetailPref;
    SharedPreferences.Editor loginDetailPref_editor;
    /**
     * Handles "online_status" broadcasts: when connected, each photo border turns primary if its
     * key is in PUSHER_ONLINE_LIST, else the window background color; when offline, the header
     * turns red and a failure dialog opens.
     */
    private BroadcastReceiver mOnlineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.isConnected(context)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                // The profile key is businessId_driverId_personId_0_0; for ids 3, 7 and 12 it is
                // "3_7_12_0_0". A null list falls through to the background color.
                if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(Constants.USER_MODEL.getBusinessId() + "_" +
                        Constants.USER_MODEL.getDriverId() + "_" +
                        Constants.USER_MODEL.getPersonId() + "_0" + "_0"))
                    profileImage.setBorderColor(getResources().getColor(R.color.colorPrimary));
                else
                    profileImage.setBorderColor(getResources().getColor(R.color.windowBackground));
                // The pin key joins ROW_NO and the raw dateTimeText with no separator, so it must
                // match the string the online list stores exactly.
                if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(Constants.USER_MODEL.getBusinessId() + "_" +
                        Constants.USER_MODEL.getDriverId() + "_" +
                        Constants.USER_MODEL.getPersonId() + "_" +
                        Constants.RESPONSE_BOOK_NOW + "_" +
                        Constants.ROW_NO + dateTimeText))
                    trackedPinImage.setBorderColor(getResources().getColor(R.color.colorPrimary));
                else
                    trackedPinImage.setBorderColor(getResources().getColor(R.color.windowBackground));
            } else
            {
                headerLayout.setBackgroundColor(Color.RED);
                Constants.connectionfailedDialog(context, getResources().getString(R.string.internet_failed));
            }
        }
    };


    /**
     * Reacts to "internet" broadcasts by reading only the boolean "status" extra; a missing extra
     * counts as false and turns the header red.
     */
    private BroadcastReceiver mInternetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean status = intent.getBooleanExtra("status", false);
            if (status) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            } else
                headerLayout.setBackgroundColor(Color.RED);

        }
    };

    /**
     * On "cabCall" broadcasts it shows a toast naming the "name" extra, but only while connected.
     */
    private BroadcastReceiver cabToastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.isConnected(context)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                Constants.customToast(TrackedPinDetailActivity.this, "We are calling " + intent.getStringExtra("name") + " now.").show();
            } else
            {
                headerLayout.setBackgroundColor(Color.RED);
                Constants.connectionfailedDialog(context, getResources().getString(R.string.internet_failed));
            }
        }
    };


    /**
     * On "cabTryAgain" broadcasts it forwards the "person" and "booking" string extras unchanged
     * to CabTryingActivity, but only while connected.
     */
    private BroadcastReceiver cabTryAgainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.isConnected(context)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                Intent cabIntent=new Intent(TrackedPinDetailActivity.this.getApplicationContext(), CabTryingActivity.class);
                cabIntent.putExtra("person",intent.getStringExtra("person"));
                cabIntent.putExtra("booking",intent.getStringExtra("booking"));
                startActivity(cabIntent);
            }
            else {
                headerLayout.setBackgroundColor(Color.RED);
                Constants.connectionfailedDialog(context, getResources().getString(R.string.internet_failed));
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tracked_pin_detail_activity);
        // Mode 0 is Context.MODE_PRIVATE; the same file name must be used wherever the "home" flag
        // and the user model are read.
        LoginDetailPref = getSharedPreferences("MyLoginPrefsFile", 0);
        loginDetailPref_editor = LoginDetailPref.edit();
        // Clearing the flag on every create keeps a fresh open from being taken as a return from
        // Home, which would make onResume restart the app at once.
        loginDetailPref_editor.putBoolean("home", false);
        loginDetailPref_editor.apply();
        // Must run before any USER_MODEL read below, since every view and URL here is built from
        // it.
        Constants.restoreUserModel(LoginDetailPref);
        mHomeWatcher = new HomeWatcher(this);
        // Either kind of Home press sets the flag, so the next onResume sends the user back
        // through PusherInitializationActivity.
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
        profileImage = (CircleImageView) findViewById(R.id.tracked_pin_profile_image);
        trackedPinImage = (CircleImageView) findViewById(R.id.tracked_pin_image);
        name = (TextView) findViewById(R.id.tracked_pin_profile_name);
        address = (TextView) findViewById(R.id.tracked_pin_address);
        dateTime = (TextView) findViewById(R.id.tracked_pin_date);
        screenName = (TextView) findViewById(R.id.toolbar_screen_name_text);
        search = (ImageView) findViewById(R.id.toolbar_search);
        back = (ImageView) findViewById(R.id.toolbar_menu);
        headerImage = (ImageView) findViewById(R.id.toolbar_screen_name_image);
        notification = (ImageView) findViewById(R.id.toolbar_notification);
        rating = (RatingBar) findViewById(R.id.tracked_pin_ratingbar);
        reviews = (TextView) findViewById(R.id.tracked_pin_profile_review);
        headerLayout = (RelativeLayout) findViewById(R.id.tracked_pin_header);
        back.setImageResource(R.drawable.ic_back);
        screenName.setText(Constants.USER_MODEL.getFullName());
        // Picks the singular form below 2: "1" gives "(1 Review)", "5" gives "(5 Reviews)", and a
        // string failing checkString gives "(0 Review)". A non-numeric count that passes
        // checkString makes parseInt throw.
        if (Constants.checkString(Constants.USER_MODEL.getCommentCount())) {
            if (Integer.parseInt(Constants.USER_MODEL.getCommentCount()) < 2)
                reviews.setText("(" + Constants.USER_MODEL.getCommentCount() + " Review)");
            else
                reviews.setText("(" + Constants.USER_MODEL.getCommentCount() + " Reviews)");
        } else
            reviews.setText("(0 Review)");
        imagePresent = getIntent().getBooleanExtra("image", false);
        dateTimeText = getIntent().getStringExtra("dateTime");
        // Both coordinate extras must be present and numeric strings, since parseDouble throws on
        // null or bad text and onCreate would fail.
        longitude = Double.parseDouble(getIntent().getStringExtra("longitude"));
        latitude = Double.parseDouble(getIntent().getStringExtra("latitude"));
        pinTitleText = getIntent().getStringExtra("pinTitle");
        // This title is later replaced by the user's full name, so the name view ends up showing
        // the full name.
        if (Constants.checkString(pinTitleText))
            name.setText(pinTitleText);
        else
            name.setText("");
        if (Constants.checkString(dateTimeText))
            dateTime.setText(dateTimeText);
        else
            dateTime.setText("");
        // A single asset font is shared by four text views; createFromAsset throws if the file is
        // absent from assets.
        Typeface boldFont = Typeface.createFromAsset(getAssets(), "Lato-Regular_0.ttf");
        name.setTypeface(boldFont);
        screenName.setTypeface(boldFont);
        address.setTypeface(boldFont);
        dateTime.setTypeface(boldFont);
        search.setVisibility(View.INVISIBLE);
        headerImage.setVisibility(View.GONE);
        notification.setVisibility(View.GONE);
        screenName.setVisibility(View.VISIBLE);
        Display display = Constants.getDeviceDimension(this);
        // Sizes are fractions of the screen: on a 1080x1920 display the header is 153 px tall
        // (0.08 × 1920) and each photo is a 367 px square (0.34 × 1080).
        headerLayout.getLayoutParams().height = (int) (.08 * display.getHeight());
        profileImage.getLayoutParams().width = (int) (display.getWidth() * 0.34);
        profileImage.getLayoutParams().height = (int) (display.getWidth() * 0.34);
        profileImage.setBorderColor(Color.WHITE);
        profileImage.setBorderWidth(10);
        trackedPinImage.getLayoutParams().width = (int) (display.getWidth() * 0.34);
        trackedPinImage.getLayoutParams().height = (int) (display.getWidth() * 0.34);
        trackedPinImage.setBorderColor(Color.WHITE);
        trackedPinImage.setBorderWidth(10);


        // The profile photo URL is IMAGE_URL followed by businessId_driverId_personId, and
        // dummy_user serves as both the placeholder and the error image.
        Picasso.with(getApplicationContext()).load(Constants.IMAGE_URL + Constants.USER_MODEL.getBusinessId() + "_"
                + Constants.USER_MODEL.getDriverId() + "_"
                + Constants.USER_MODEL.getPersonId()).error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(profileImage);
        // Unlike the receiver, this reads PUSHER_ONLINE_LIST without a null check, so the list
        // must exist before this screen is created.
        if(Constants.PUSHER_ONLINE_LIST.contains(Constants.USER_MODEL.getBusinessId() + "_" +
                    Constants.USER_MODEL.getDriverId() + "_" +
                    Constants.USER_MODEL.getPersonId() + "_0" + "_0"))
        profileImage.setBorderColor(getResources().getColor(R.color.colorPrimary));
        else
        profileImage.setBorderColor(getResources().getColor(R.color.windowBackground));
        profileImage.setBorderWidth(10);
        name.setText(Constants.USER_MODEL.getFullName());
        // The rating is stored as a string and must parse as a float, or onCreate throws.
        rating.setRating(Float.parseFloat(Constants.USER_MODEL.getRating()));
        // URLEncoder.encode declares a checked encoding exception, so the pin image load sits in a
        // try block; on any failure the stack trace prints and no pin image request is made.
        try {
            System.out.println("tracked pin image url   "+Constants.TRACKED_PIN_IMAGE + Constants.USER_MODEL.getBusinessId() + "_"
                    + Constants.USER_MODEL.getDriverId() + "_"
                    + Constants.USER_MODEL.getPersonId() + "_"
                    + Constants.RESPONSE_BOOK_NOW + "_"
                    + Constants.ROW_NO + URLEncoder.encode(dateTimeText, "UTF-8"));
            // Encoding turns a space in the date text into "+" and a slash into "%2F", so the URL
            // differs from the raw key used for the online check below.
            Picasso.with(getApplicationContext()).load(Constants.TRACKED_PIN_IMAGE + Constants.USER_MODEL.getBusinessId() + "_"
                    + Constants.USER_MODEL.getDriverId() + "_"
                    + Constants.USER_MODEL.getPersonId() + "_"
                    + Constants.RESPONSE_BOOK_NOW + "_"
                    + Constants.ROW_NO + URLEncoder.encode(dateTimeText, "UTF-8")).error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(trackedPinImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(Constants.PUSHER_ONLINE_LIST.contains(Constants.USER_MODEL.getBusinessId() + "_" +
                Constants.USER_MODEL.getDriverId() + "_" +
                Constants.USER_MODEL.getPersonId() + "_" +
                Constants.RESPONSE_BOOK_NOW + "_" +
                Constants.ROW_NO + dateTimeText))
        trackedPinImage.setBorderColor(getResources().getColor(R.color.colorPrimary));
        else
        trackedPinImage.setBorderColor(getResources().getColor(R.color.windowBackground));
        trackedPinImage.setBorderWidth(10);
        // While the back icon is pressed it gets a dark tint of alpha 75, cleared on release;
        // returning false lets the click listener still fire.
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
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides any open keyboard before finishing, then plays the backward slide
                // animation.
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(back.getWindowToken(), 0);
                finish();
                overridePendingTransition(R.anim.backleft, R.anim.backright);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHomeWatcher.startWatch();
        // The Home flag wins over the connection checks and restarts the app at
        // PusherInitializationActivity in a cleared, new task.
        if (LoginDetailPref.getBoolean("home", false)) {
            Intent passIntent = new Intent(this, PusherInitializationActivity.class);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(passIntent);
            finish();
            overridePendingTransition(R.anim.left, R.anim.right);
        } else if (Constants.phone != null && Constants.MAP_PUSHER != null &&
                Constants.MAP_PUSHER.getConnection() != null && Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTING && Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTED) {
            // Reached only with a known phone and a live or connecting Pusher connection; it
            // reloads the user model and sets OTHER_CLASS before the address lookup.
            Constants.restoreUserModel(LoginDetailPref);
            Constants.OTHER_CLASS = true;
            gps = new GPSTracker(this);
            // The reverse geocode runs off the main thread and posts its text to the address view
            // through runOnUiThread; its return value is not used, and errors just print.
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    String result = "";
                    try {
                        final String add = gps.getWholeAddressForContacts(TrackedPinDetailActivity.this, latitude, longitude);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                address.setText(add);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return result;
                }


            }.execute(null, null, null);
        } else {
            // Without a usable connection this starts DisconnectService and, after a 1000 ms
            // delay, restarts the app at PusherInitializationActivity in a cleared task.
            Intent disconnect = new Intent(this, DisconnectService.class);
            startService(disconnect);
            System.out.println("  tracked pin detail screen status screennnnnnnnnnn");
            runOnUiThread(new Runnable() {
                public void run() {
                	Handler handler = new Handler();
                	handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
					        Intent passIntent = new Intent(TrackedPinDetailActivity.this, PusherInitializationActivity.class);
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

        // All four receivers are registered on every resume and removed in onPause, so each
        // registration is paired with exactly one unregistration.
        LocalBroadcastManager.getInstance(this).registerReceiver((mInternetReceiver),
                new IntentFilter("internet")
        );

        LocalBroadcastManager.getInstance(this).registerReceiver((mOnlineReceiver),
                new IntentFilter("online_status")
        );

        LocalBroadcastManager.getInstance(this).registerReceiver((cabToastReceiver),
                new IntentFilter("cabCall")
        );

        LocalBroadcastManager.getInstance(this).registerReceiver((cabTryAgainReceiver),
                new IntentFilter("cabTryAgain")
        );
    }

    /**
     * Stops the Home watcher and removes every receiver, so broadcasts sent while the screen is
     * paused are dropped.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mHomeWatcher.stopWatch();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mOnlineReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cabToastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cabTryAgainReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mInternetReceiver);

    }

    /**
     * Mirrors the toolbar back button: the base call finishes the activity, then the keyboard is
     * hidden and the backward slide animation replaces the default transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(back.getWindowToken(), 0);
        finish();
        overridePendingTransition(R.anim.backleft, R.anim.backright);
    }

}
