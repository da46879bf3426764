/*
 * Runs the passenger's emergency screen. It loads the emergency contacts and the current tracking
 * state from the server, lets the passenger start or stop location tracking, send an SOS text and
 * upload a photo while tracking is on, and call a contact either through the realtime channel or
 * by phone number. onCreate wires the views and starts the tracking-status and contact requests.
 * onResume checks the realtime connection and either reverse-geocodes the current position or
 * sends the user back to the initialization screen; onPause removes the receivers that onResume
 * registered. Network work runs in Retrofit callbacks or inner AsyncTasks that share one progress
 * dialog field and update the views on the main thread, while call and tracking state lives in
 * static Constants fields that outlive this screen.
 */
package com.valrinia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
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
import com.valrinia.model.Base64;
import com.valrinia.model.FriendModel;
import com.valrinia.model.GPSTracker;
import com.valrinia.model.UserModel;
import com.valrinia.picasso.Picasso;
import com.valrinia.restclient.RestClient;
import com.valrinia.restmodel.LocationTrackingModel;
import com.valrinia.twilio.utility.ValriniaPhone;
import com.valrinia.util.BatchAuthorizer;
import com.valrinia.util.CallingTwilioOverlayShowingService;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;
import com.valrinia.util.CustomEditText;
import com.valrinia.util.DisconnectService;
import com.valrinia.util.GPSTrack;
import com.valrinia.util.HomeWatcher;
import com.valrinia.webservice.JSONMethods;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener so that one onClick handles the track and back views. The upload
 * and send buttons do their work inside their own touch listeners instead.
 */
public class PassengerEmergencyActivity extends Activity implements View.OnClickListener {
    TextView trackMe, sendMessage, userLoc, emergency, uploadImage, noContactMsg;
    ScrollView mScrollViewChild;
    /**
     * The four paddings are read from trackMe in onCreate and reapplied to every orange button
     * after each background swap. dimension holds the side length of a contact avatar and is
     * recomputed for every row.
     */
    int bottomPadding, topPadding, leftPadding, rightPadding, dimension;
    ImageView screenName, back, search, requesting;
    //    profile_image
    CircleImageView profilePic;
    //    message_box
    CustomEditText edtMessage;
    FrameLayout editLayout;
    RelativeLayout headerLayout;
    //    belowedittextmessage
    TextView belowEdittextMessage;
    //    SharedPreference
    SharedPreferences LoginDetailPref, trackPreference;
    SharedPreferences.Editor loginDetailPref_editor, trackmePref_Editor;
    /**
     * One progress dialog is shared by every request on this screen. Each starter reuses it if it
     * is already showing, and each finisher dismisses it and sets it to null, so the first request
     * to finish closes it for all the others still running.
     */
    ProgressDialog dialog;
    private Rect rect;
    //    Typeface
    Typeface regularFont, boldFont, regularItalic;
    HomeWatcher mHomeWatcher;
    RelativeLayout bottomLayout;
    LinearLayout topLayout;
    /**
     * Side length for decoding a gallery photo. calculateDimensions sets it to 30% of the screen
     * width; the camera path uses its own local value of 50%.
     */
    int imageHeight = 0;
    //    JSON
    JSONMethods jsonMethod;
    /**
     * Assigned only in onResume's connected branch. uploadPhoto and TrackMeAsyncTask read it later
     * from background threads.
     */
    GPSTracker gpstracker;
    GPSTrack gpstrack;
    float accuracy;
    /**
     * Filled from the GPS fix in onResume and sent by the SOS task. They stay 0 if no fix was
     * taken.
     */
    double currtLat, currtLong;
    /**
     * imagePath is either the file the camera writes to or the resolved path of the gallery copy.
     * It starts as an empty string.
     */
    String mCurrentPhotoPath, imagePath = "";
    //     List of friends
    List<FriendModel> contactItem;
    /**
     * Holds the most recently decoded and rotated photo, which uploadPhoto compresses and sends.
     */
    Bitmap imageData;
    /**
     * Used as the loop counter in emergencyContactLayout. Because it is a field, the row click
     * listeners copy what they need into final locals rather than reading it.
     */
    int i = 0;
    TableLayout contactTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout first so that the findViewById calls below can resolve views.
        setContentView(R.layout.passenger_emergency_activity);
//        SharedPreference
        LoginDetailPref = getSharedPreferences("MyLoginPrefsFile", 0);
        loginDetailPref_editor = LoginDetailPref.edit();
        // Clears the home flag when the screen is created. The HomeWatcher listener sets it again,
        // and onResume checks it to decide whether to leave the screen.
        loginDetailPref_editor.putBoolean("home", false);
        loginDetailPref_editor.apply();
        // Gives the booking value a default of "0" when neither it nor the user model is set.
        // getTrackStatusTask calls trim() on it a few lines later, and both tracking tasks send
        // it.
        if (Constants.USER_MODEL == null && Constants.RESPONSE_BOOK_NOW == null)
            Constants.RESPONSE_BOOK_NOW = "0";
        // Called with the login preferences before the code below reads Constants.USER_MODEL for
        // the person id and the request arguments.
        Constants.restoreUserModel(LoginDetailPref);
        mHomeWatcher = new HomeWatcher(this);
        // Both a short and a long home press set "home" to true. The next onResume then restarts
        // the app at PusherInitializationActivity instead of staying on this screen.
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
//        Typeface
        regularFont = Typeface.createFromAsset(getAssets(), "Lato-Regular_0.ttf");
        boldFont = Typeface.createFromAsset(getAssets(), "Lato-Bold.ttf");
        regularItalic = Typeface.createFromAsset(getAssets(), "Lato-Italic.ttf");


//    Layout here
        topLayout = (LinearLayout) findViewById(R.id.startlay);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottomlay);
        profilePic = (CircleImageView) findViewById(R.id.user_pic);
        headerLayout = (RelativeLayout) findViewById(R.id.pleasehelp_header_passenger);
        userLoc = (TextView) findViewById(R.id.user_location);
        screenName = (ImageView) findViewById(R.id.screen_name);
        contactTable = (TableLayout) findViewById(R.id.contact_table_lay);
        emergency = (TextView) findViewById(R.id.emergncy_contact);
        back = (ImageView) findViewById(R.id.back);
        edtMessage = (CustomEditText) findViewById(R.id.message_box);
        trackMe = (TextView) findViewById(R.id.track_me_image);
        requesting = (ImageView) findViewById(R.id.request_img);
        sendMessage = (TextView) findViewById(R.id.send_msg);
        // These two values are overwritten a few lines below by trackMe's padding, so all four
        // padding fields end up coming from trackMe.
        topPadding = sendMessage.getPaddingTop();
        bottomPadding = sendMessage.getPaddingBottom();
        search = (ImageView) findViewById(R.id.search);
        belowEdittextMessage = (TextView) findViewById(R.id.message_text);
        editLayout = (FrameLayout) findViewById(R.id.frame_edittext);
        noContactMsg = (TextView) findViewById(R.id.emergncy_contact_result);
        uploadImage = (TextView) findViewById(R.id.tracking_pin_photo);

        //TypeFace
        leftPadding = trackMe.getPaddingLeft();
        topPadding = trackMe.getPaddingTop();
        rightPadding = trackMe.getPaddingRight();
        bottomPadding = trackMe.getPaddingBottom();
        // setTypeface applies the bold asset font to the three orange action buttons.
        uploadImage.setTypeface(boldFont);
        sendMessage.setTypeface(boldFont);
        trackMe.setTypeface(boldFont);
        // shared preferences
        trackPreference = getSharedPreferences("TrackPrefsFile", 0);
        trackmePref_Editor = trackPreference.edit();
        // Starts the tracking-status request before the contacts request. When both run,
        // FreindsData finds this dialog already showing and reuses it, changing nothing.
        getTrackStatusTask();
        // The listener only swaps colours for the pressed look. It returns false so the view's own
        // click handling still runs, and onClick is what starts or stops tracking.
        trackMe.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // setBackgroundResource can replace the view's padding with the drawable's
                    // own, so the saved padding is put back after each swap.
                    trackMe.setTextColor(Color.parseColor("#ffffff"));
                    v.setBackgroundResource(R.drawable.orange_button_background);
                    trackMe.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    trackMe.setTextColor(Color.parseColor("#b4b4b4"));
                    v.setBackgroundResource(R.drawable.orange_button_background_clicked);
                    trackMe.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
                }
                return false;
            }
        });
        // Returns true, which consumes the whole gesture, so the picker dialog is opened here on
        // ACTION_UP rather than from a click listener.
        uploadImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    uploadImage.setTextColor(Color.parseColor("#ffffff"));
                    v.setBackgroundResource(R.drawable.orange_button_background);
                    uploadImage.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
                    // Hides the keyboard so that it does not cover the source-choice dialog.
                    InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(uploadImage.getWindowToken(), 0);
                    new AlertDialog.Builder(PassengerEmergencyActivity.this)
                            .setTitle("Select Picture")
                            .setMessage("Complete action using")
                            .setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Gallery choice: picks from external images and returns
                                    // through onActivityResult with RESULT_LOAD_IMAGE.
                                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    intent.setType("image/*");
                                    Intent chooser = Intent.createChooser(intent, "Choose a Picture");
                                    startActivityForResult(chooser, Constants.RESULT_LOAD_IMAGE);
                                }
                            })
                            .setNegativeButton("Camera", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Camera choice: builds a path on external storage with a name
                                    // taken from the current time to the second, then hands it to
                                    // startCameraActivity through the imagePath field.
                                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                                    imagePath = Environment.getExternalStorageDirectory() + "/IMG" + timeStamp + ".jpg";
                                    startCameraActivity();
                                }
                            })
                            .setIcon(R.mipmap.ic_launcher)
                            .show();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    uploadImage.setTextColor(Color.parseColor("#b4b4b4"));
                    v.setBackgroundResource(R.drawable.orange_button_background_clicked);
                    uploadImage.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
                }
                return true;
            }
        });
        // Also consumes the gesture. The SOS request is started here on ACTION_UP when a
        // connection is available; otherwise the header turns red and a dialog is shown.
        sendMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    sendMessage.setTextColor(Color.parseColor("#ffffff"));
                    v.setBackgroundResource(R.drawable.orange_button_background);
                    sendMessage.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
                    if (Constants.isConnected(PassengerEmergencyActivity.this)) {
                        headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        // Runs the sendMessage task through the serial executor helper, so it
                        // queues behind any other task already on that executor.
                        StartAsyncTaskInParallelSendSOSMesaage(new sendMessage());
                    } else {
                        headerLayout.setBackgroundColor(Color.RED);
                        Constants.connectionfailedDialog(PassengerEmergencyActivity.this, getResources().getString(R.string.internet_failed));
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    sendMessage.setTextColor(Color.parseColor("#b4b4b4"));
                    v.setBackgroundResource(R.drawable.orange_button_background_clicked);
                    sendMessage.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
                }
                return true;
            }
        });

        // The back, search and request icons get a translucent dark filter (alpha 75 of 255) while
        // pressed, cleared on release. They return false so the click still arrives.
        back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    back.setColorFilter(Color.argb(75, 0, 0, 0));
                    rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    back.setColorFilter(Color.argb(0, 0, 0, 0));
                }
                return false;
            }
        });
        search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    search.setColorFilter(Color.argb(75, 0, 0, 0));
                    rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    search.setColorFilter(Color.argb(0, 0, 0, 0));

                }
                return false;
            }
        });
        requesting.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    requesting.setColorFilter(Color.argb(75, 0, 0, 0));
                    rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    requesting.setColorFilter(Color.argb(0, 0, 0, 0));

                }
                return false;
            }
        });

        // Sets the fixed header artwork and back icon. The search icon is made invisible while
        // still keeping its space in the layout.
        screenName.setImageResource(R.drawable.pleasehelp_header);
        back.setImageResource(R.drawable.ic_back);
        search.setVisibility(View.INVISIBLE);
        // onClick handles only the track_me_image and back ids. sendMessage is registered too, but
        // its touch listener consumes the gesture before a click can form.
        back.setOnClickListener(this);
        trackMe.setOnClickListener(this);
        sendMessage.setOnClickListener(this);

        emergency.setTypeface(regularFont);
        edtMessage.setTypeface(regularFont);
        belowEdittextMessage.setTypeface(boldFont);

        // Builds the profile picture URL from the person id with zeroes in the first two slots.
        // Picasso shows the dummy image while loading and if the load fails.
        String personId = Constants.USER_MODEL.getPersonId();
        String pic_url = "https://images.rideguard.example/LogoImage.aspx?Logo=" + 0 +
                "_" + 0 + "_" + personId;
        if (Constants.isConnected(PassengerEmergencyActivity.this)) {
            headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            Picasso.with(getApplicationContext()).load(pic_url)
                    .error(R.drawable.dummy_user)
                    .placeholder(R.drawable.dummy_user).into(profilePic);

            // The online list holds five-part underscore keys. The user counts as online when
            // "0_0_<personId>_0_0" is present, which gives the colorPrimary border; otherwise the
            // border uses the window background colour. Both cases use a width of 5.
            if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(0 + "_" + 0 + "_" + personId + "_" + 0 + "_0"))
                profilePic.setBorderColor(getResources().getColor(R.color.colorPrimary));
            else
                profilePic.setBorderColor(getResources().getColor(R.color.windowBackground));
            profilePic.setBorderWidth(5);
//            Fetch all the friends list
            FreindsData();
        } else {
            headerLayout.setBackgroundColor(Color.RED);
            Constants.connectionfailedDialog(PassengerEmergencyActivity.this, getResources().getString(R.string.internet_failed));
        }


        // Runs after every view has been found, because it resizes the header, profile picture and
        // request icon in place.
        calculateDimensions();
        mScrollViewChild = (ScrollView) findViewById(R.id.child_scroll);
        // While the message box is touched, it stops its parent from intercepting the touch so the
        // box can scroll its own text. Interception is allowed again on ACTION_UP.
        edtMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (view.getId() == R.id.message_box) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

    }

    /**
     * Handles "online_status" broadcasts by recolouring the header for connectivity and
     * re-checking the user's key in the online list to recolour the profile border.
     */
    private BroadcastReceiver mOnlineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.isConnected(context)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(0 + "_" + 0 + "_" + Constants.USER_MODEL.getPersonId() + "_" + 0 + "_0"))
                    profilePic.setBorderColor(getResources().getColor(R.color.colorPrimary));
                else
                    profilePic.setBorderColor(getResources().getColor(R.color.windowBackground));
            } else {
                headerLayout.setBackgroundColor(Color.RED);
                Constants.connectionfailedDialog(context, getResources().getString(R.string.internet_failed));
            }
        }
    };
    /**
     * Handles "internet" broadcasts. A missing "status" extra counts as false and turns the header
     * red.
     */
    private BroadcastReceiver mInternetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Boolean statusReceiver = intent.getBooleanExtra("status", false);
            if (statusReceiver)
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            else
                headerLayout.setBackgroundColor(Color.RED);
        }
    };
    //    For the call started Toast
    private BroadcastReceiver cabToastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles "cabCall" broadcasts by showing a toast with the "name" extra when
            // connected, or the failure dialog when offline.
            if (Constants.isConnected(context)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                Constants.customToast(PassengerEmergencyActivity.this, "We are calling " + intent.getStringExtra("name") + " now.").show();
            } else {
                headerLayout.setBackgroundColor(Color.RED);
                Constants.connectionfailedDialog(context, getResources().getString(R.string.internet_failed));
            }
        }
    };
    /**
     * Handles "cabTryAgain" broadcasts by opening CabTryingActivity and passing on the "person"
     * and "booking" extras unchanged.
     */
    private BroadcastReceiver cabTryAgainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.isConnected(context)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                Intent cabIntent = new Intent(getApplicationContext(), CabTryingActivity.class);
                cabIntent.putExtra("person", intent.getStringExtra("person"));
                cabIntent.putExtra("booking", intent.getStringExtra("booking"));
                System.out.println("passesger help se........s.......");
                startActivity(cabIntent);
            } else {
                headerLayout.setBackgroundColor(Color.RED);
                Constants.connectionfailedDialog(context, getResources().getString(R.string.internet_failed));
            }
        }
    };

    /**
     * Decides every time the screen returns whether it may stay. It leaves when home was pressed
     * or when the realtime client or phone is not usable; otherwise it refreshes the location
     * line. The broadcast receivers are registered at the end in every case.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mHomeWatcher.startWatch();
        // The flag set by the home listener sends the user to PusherInitializationActivity on a
        // cleared, new task. This activity is finished so back navigation cannot return to it.
        if (LoginDetailPref.getBoolean("home", false)) {
            Intent passIntent = new Intent(PassengerEmergencyActivity.this, PusherInitializationActivity.class);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(passIntent);
            finish();
            overridePendingTransition(R.anim.left, R.anim.right);
        } else {
            // Stays only if the phone object exists and the realtime client has a connection that
            // is neither disconnecting nor disconnected; connecting counts as usable.
            if (Constants.phone != null && Constants.MAP_PUSHER != null
                    && Constants.MAP_PUSHER.getConnection() != null
                    && Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTING && Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTED) {
                Constants.restoreUserModel(LoginDetailPref);
                Constants.OTHER_CLASS = true;
                // Marks another screen as active and refreshes the phone object with this activity
                // before location is read.
                Constants.phone.refreshDevicePhone(PassengerEmergencyActivity.this);
                // A new tracker is made on each resume. Its fix supplies the accuracy and
                // coordinates that the SOS and upload tasks send later.
                gpstracker = new GPSTracker(PassengerEmergencyActivity.this);
                if (gpstracker.canGetLocation()) {
                    Location loc = this.gpstracker.getLocation();
                    accuracy = loc.getAccuracy();
                    currtLat = gpstracker.getLatitude();
                    currtLong = gpstracker.getLongitude();
                    // Reverse geocoding runs off the main thread. The address is posted back with
                    // runOnUiThread because views may only be changed on the main thread, and a
                    // failed lookup just leaves the previous text.
                    new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object... params) {
                            String result = "";
                            try {
                                final String address = gpstracker.getWholeAddressForContacts(PassengerEmergencyActivity.this, currtLat, currtLong);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        userLoc.setText(address);
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return result;
                        }
                    }.execute(null, null, null);
                } else {
                    // Without location access, the tracker's settings alert is shown and the
                    // coordinates keep their earlier values, which are 0 on the first run.
                    gpstracker.showSettingsAlert();
                }
            }else{
                // Starts DisconnectService and then, after a 1000 ms delay, restarts the app at
                // PusherInitializationActivity with the same cleared-task flags as the home path.
                Intent disconnect = new Intent(this, DisconnectService.class);
                startService(disconnect);
                System.out.println("  passenger emergency screen status screennnnnnnnnnn");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                Intent passIntent = new Intent(PassengerEmergencyActivity.this, PusherInitializationActivity.class);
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
        // Registers the four local receivers on every resume. Each one is unregistered in onPause,
        // so broadcasts reach this screen only while it is in the foreground.
        LocalBroadcastManager.getInstance(PassengerEmergencyActivity.this).registerReceiver(mOnlineReceiver, new IntentFilter("online_status"));
        LocalBroadcastManager.getInstance(this).registerReceiver(cabToastReceiver, new IntentFilter("cabCall"));
        LocalBroadcastManager.getInstance(this).registerReceiver(cabTryAgainReceiver, new IntentFilter("cabTryAgain"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mInternetReceiver, new IntentFilter("internet"));
    }

    /**
     * Stops watching for home presses and removes the receivers, matching the registrations made
     * in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mHomeWatcher.stopWatch();
        LocalBroadcastManager.getInstance(PassengerEmergencyActivity.this).unregisterReceiver(mOnlineReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cabToastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cabTryAgainReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mInternetReceiver);
    }

    /**************************************************** Calculate Dimensions ****************************************************************/
    public void calculateDimensions() {

        // Sizes views as fractions of the display. On a 1080x1920 screen the header is 153 px high
        // (1920*.08 = 153.6), imageHeight and the profile picture are 324 px, and the picture gets
        // margins of 86 px left and 57 px top.
        Display display = Constants.getDeviceDimension(PassengerEmergencyActivity.this);

        headerLayout.getLayoutParams().height = (int) (display.getHeight() * .08);

        //Image height
        imageHeight = (int) (display.getWidth() * .3);

        //profile img
        float calimgTopMargin = (float) (display.getHeight() * .03);
        float calimgLeftMargin = (float) (display.getWidth() * .08);

        // New LayoutParams replace the picture's existing ones, so its width and height are set
        // again right after the margins.
        LinearLayout.LayoutParams relative_userimg = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        relative_userimg.setMargins((int) calimgLeftMargin, (int) calimgTopMargin, (int) 0, (int) 0);
        profilePic.setLayoutParams(relative_userimg);

        profilePic.getLayoutParams().width = (int) (display.getWidth() * .30);
        profilePic.getLayoutParams().height = (int) (display.getWidth() * .30);

        //Request img
        float ReqimgTopMargin = (float) (display.getHeight() * .05);
        float ReqimgLeftMargin = (float) (display.getWidth() * .04);

        LinearLayout.LayoutParams request_img = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The request icon gets left, top and right margins of 4%, 5% and 5%. On 1080x1920 these
        // are 43, 96 and 54 px.
        request_img.setMargins((int) ReqimgLeftMargin, (int) ReqimgTopMargin, (int) (display.getWidth() * .05), (int) 0);
        requesting.setLayoutParams(request_img);

    }

    /**
     * Rebuilds the contact table from the list, one TableRow per friend, each holding an inflated
     * item with name, avatar, divider and call button. An empty list leaves the table cleared.
     */
    public void emergencyContactLayout(List<FriendModel> data) {
        contactTable.setOrientation(LinearLayout.VERTICAL);

        if (contactTable != null) {
            // Removing earlier rows means a second call replaces the table instead of adding
            // duplicate rows.
            contactTable.removeAllViews();
        }

        Display dis = Constants.getDeviceDimension(this);
        float newWidth = (float) dis.getWidth();
        // Each row and item is made the full screen width, with height following the content.
        TableRow.LayoutParams lp = new TableRow.LayoutParams(
                (int) newWidth, TableRow.LayoutParams.WRAP_CONTENT);

        for (i = 0; i < data.size(); i++) {


            TableRow tr = new TableRow(getApplicationContext());

            LayoutInflater inflater = getLayoutInflater();
            new View(getApplicationContext());
            final View itemView = inflater.inflate(R.layout.driveremergency_tableitem, null);
            itemView.requestLayout();
            itemView.setLayoutParams(lp);

            View viewline = (View) itemView.findViewById(R.id.table_viewline);

            // The last row hides its divider line, so a list of three shows two dividers.
            if (i == data.size() - 1) {
                viewline.setVisibility(View.GONE);
            }

            final TextView name = (TextView) itemView.findViewById(R.id.name);
            final CircleImageView logo = (CircleImageView) itemView.findViewById(R.id.image_contact);
            final ImageView callnow = (ImageView) itemView.findViewById(R.id.callnow_button);

            /**************************************** Imageview *********************************************************/
            dimension = (int) (Constants.getDeviceDimension(PassengerEmergencyActivity.this).getWidth() * .175);
            // Avatar side is 17.5% of the screen width: 189 px on a 1080 px wide screen.
            logo.getLayoutParams().width = dimension;
            logo.getLayoutParams().height = dimension;

            name.setTypeface(boldFont);
            callnow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        callnow.setColorFilter(Color.argb(75, 0, 0, 0));
                        rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        callnow.setColorFilter(Color.argb(0, 0, 0, 0));

                    }
                    return false;
                }
            });
            // Copies the friend's id, name and phone number into finals for the click listener. By
            // the time a tap happens, the loop field i has reached data.size().
            final String id = data.get(i).getFriendId();
            final String nameText = data.get(i).getFullName();
            final String telephone = data.get(i).getTelephone();
            callnow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only one call at a time: while CALL_ACTIVE is set, a tap only shows a toast.
                    if (Constants.CALL_ACTIVE)
                        Constants.customToast(PassengerEmergencyActivity.this, "Another call is in progress...").show();
                    else {
                        // Subscribes to the friend's presence channel before the online check.
                        // That makes sure the realtime client exists and sets CALLING_CHANNEL,
                        // which the delayed trigger below uses.
                        subscribePin(id);
                        // An online friend, whose "0_0_<id>_0_0" key is in the list, is called
                        // through the realtime app identity. An offline friend is dialled on their
                        // stored telephone number in the else branch.
                        if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains("0_0_" + id + "_0_0")) {
                            // Builds the realtime client only if none exists yet. The authorizer
                            // URL carries the caller's five-part id and the Parse installation id,
                            // and the connection is encrypted to the configured host and port.
                            if (Constants.MAP_PUSHER == null && Constants.USER_MODEL != null) {
                                Constants.AUTHORIZER = new BatchAuthorizer(Constants.PUSHER_URL + "?CurrentId=" + Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0&objectid=" + ParseInstallation.getCurrentInstallation().getObjectId(), null);
                                Constants.OPTIONS = new PusherOptions().setEncrypted(true).setAuthorizer(Constants.AUTHORIZER).setHost(Constants.PUSHER_HOST).setWssPort(Constants.PUSHER_PORT);
                                Constants.MAP_PUSHER = new Pusher("YOUR_PUSHER_APP_KEY", Constants.OPTIONS);
                            }
                            // Calling goes ahead when the connection is connected or still
                            // connecting. Any other state goes to the connect branch below, and
                            // the user has to tap again.
                            if (Constants.MAP_PUSHER != null && Constants.MAP_PUSHER.getConnection() != null
                                    && (Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTED ||
                                    Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTING)) {
                                Constants.customToast(PassengerEmergencyActivity.this, "Please hold calling " + nameText + " now").show();
                                // Waits 2000 ms with ticks every 1000 ms that do nothing. The call
                                // work runs once, in onFinish, after subscribePin's connect and
                                // subscribe have had that time to progress.
                                new CountDownTimer(2000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    @Override
                                    public void onFinish() {
                                        try {
                                            JSONObject json = new JSONObject();
                                            // The payload names the caller's five-part id, the
                                            // friend's "0_0_<id>_0_0" id and the caller's full
                                            // name. For friend 42 the "to" field is "0_0_42_0_0".
                                            json.put("from", Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0");
                                            json.put("to", "0_0_" + id + "_0_0");
                                            json.put("caller", Constants.USER_MODEL.getFullName());
                                            System.out.println("twilio   " + Constants.PUSHER_TWILIO_CALL + "   " + json.toString());
                                            // Sends the call event on the friend's presence
                                            // channel before dialling. A null channel throws here,
                                            // and the outer catch shows the retry toast.
                                            Constants.CALLING_CHANNEL.trigger(Constants.PUSHER_TWILIO_CALL, json.toString());
                                            System.out.println("token for call    " + (Constants.CAPABILITY_TOKEN != null ? Constants.CAPABILITY_TOKEN.length() : 0));

                                            // Dialling needs a non-empty capability token. Without
                                            // one, the phone object is torn down and rebuilt so
                                            // that a later tap can succeed.
                                            if (Constants.checkString(Constants.CAPABILITY_TOKEN)) {
                                                try {
                                                    // The online path connects to the friend's client id
                                                    // rather than a phone number. The caller and
                                                    // receiver names and ids are stored in Constants for
                                                    // the call overlay.
                                                    boolean status = Constants.phone.connect("0_0_" + id + "_0_0");
                                                    Constants.RECEIVER_NAME = nameText;
                                                    Constants.RECEIVER_ID = "0_0_" + id + "_0_0";
                                                    Constants.CALLER_NAME = Constants.USER_MODEL.getFullName();
                                                    Constants.CALLER_ID = Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0";
                                                    System.out.println(" number is     0_0_" + id + "_0_0    " + status);
                                                    if (status) {
                                                        Constants.DISPLAY = Constants.getDeviceDimension(PassengerEmergencyActivity.this);
                                                        Intent intent = new Intent(PassengerEmergencyActivity.this, CallingTwilioOverlayShowingService.class);
                                                        // stopService returns true only if the overlay
                                                        // service was running, in which case it is stopped
                                                        // and not started again. Otherwise the overlay is
                                                        // started.
                                                        if (!stopService(intent)) {
                                                            startService(intent);
                                                        }
                                                    } else
                                                        Constants.customToast(PassengerEmergencyActivity.this, "Call not connected to phone").show();
                                                } catch (Exception ignored) {
                                                    Constants.customToast(PassengerEmergencyActivity.this, "Problem occured while calling, please try again...").show();
                                                }
                                            } else {
                                                // Disconnects, finalizes and replaces the phone
                                                // object under the caller's five-part id. No call is
                                                // placed on this tap.
                                                Constants.phone.disconnect();
                                                Constants.phone.finalize();
                                                System.out.println(" passenger emergency activityyyyyy");
                                                Constants.phone = new ValriniaPhone(getApplicationContext(), Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0");
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            Constants.customToast(PassengerEmergencyActivity.this, "Problem occured while calling, please try again...").show();
                                        }
                                    }
                                }.start();
                            } else {
                                // Clears the friend-call flag and the cached auth signatures, then
                                // connects with a listener for every state. The listener only logs
                                // changes and stores the socket id once connected.
                                Constants.MAP_FRIEND_CALL = false;
                                Constants.pusherAuthSignatures = new HashMap<>();
                                Constants.customToast(PassengerEmergencyActivity.this, "Please wait, Pusher is in connecting state...").show();
                                Constants.MAP_PUSHER.connect(new ConnectionEventListener() {
                                    @Override
                                    public void onConnectionStateChange(final ConnectionStateChange change) {
                                        System.out.println("map State changed to " + change.getCurrentState() +
                                                " from " + change.getPreviousState() + "      " + (SimpleDateFormat.getDateTimeInstance()).format(new Date()));
                                        if (change.getCurrentState() == ConnectionState.CONNECTED) {
                                            // The socket id is saved in Constants when the state
                                            // reaches CONNECTED.
                                            Constants.authSocketId = Constants.MAP_PUSHER.getConnection().getSocketId();
                                        }
                                    }

                                    @Override
                                    public void onError(final String message, final String code, final Exception e) {
                                        System.out.println("mychannel There was a problem connecting!" + message + code);
                                        Log.e("exception :-", message + code + e);
                                    }
                                }, ConnectionState.ALL);
                            }
                        } else {
                            // The offline path dials the friend's stored telephone number but
                            // still records the "0_0_<id>_0_0" receiver id.
                            if (Constants.checkString(Constants.CAPABILITY_TOKEN)) {
                                try {
                                    boolean status = Constants.phone.connect(telephone);
                                    Constants.RECEIVER_NAME = nameText;
                                    Constants.RECEIVER_ID = "0_0_" + id + "_0_0";
                                    Constants.CALLER_NAME = Constants.USER_MODEL.getFullName();
                                    Constants.CALLER_ID = Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0";
                                    System.out.println(" number is    " + telephone + status);
                                    if (status) {
                                        Constants.DISPLAY = Constants.getDeviceDimension(PassengerEmergencyActivity.this);
                                        Intent intent = new Intent(PassengerEmergencyActivity.this, CallingTwilioOverlayShowingService.class);
                                        if (!stopService(intent)) {
                                            startService(intent);
                                        }
                                    } else {
                                        Constants.customToast(PassengerEmergencyActivity.this, "Call not connected to phone").show();
                                        // A failed connect refreshes the phone object so the next
                                        // attempt starts from a new device state.
                                        Constants.phone.refreshDevicePhone(PassengerEmergencyActivity.this);
                                    }
                                } catch (Exception ignored) {
                                    Constants.customToast(PassengerEmergencyActivity.this, "Problem occured while calling, please try again...").show();
                                }
                            } else {
                                Constants.phone.disconnect();
                                Constants.phone.finalize();
                                System.out.println("passeenger emergenceyyyyyyyyyyyy");
                                Constants.phone = new ValriniaPhone(getApplicationContext(), Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0");
                            }
                        }
                    }
                }
            });
            // Shows the full name, or an empty string when checkString rejects it.
            if (Constants.checkString(data.get(i).getFullName()))
                name.setText(data.get(i).getFullName());
            else
                name.setText("");
            // The friend's photo URL has the same shape as the user's own, with the friend id in
            // the last slot.
            final String pic_url = "https://images.rideguard.example/LogoImage.aspx?Logo=" + 0 +
                    "_" + 0 + "_" + data.get(i).getFriendId();
            Picasso.with(getApplicationContext()).load(pic_url)
                    .error(R.drawable.dummy_user)
                    .placeholder(R.drawable.dummy_user).into(logo);
            // The avatar border is colorPrimary for an online friend and the window background
            // colour otherwise, using the same key format as the call check.
            if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(0 + "_" + 0 + "_" + data.get(i).getFriendId() + "_" + 0 + "_0"))
                logo.setBorderColor(getResources().getColor(R.color.colorPrimary));
            else
                logo.setBorderColor(getResources().getColor(R.color.windowBackground));
            logo.setBorderWidth(5);
            tr.setLayoutParams(lp);
            // add tableRow to tableLayout

            tr.addView(itemView);
            // Each row is added full width with its height wrapping the content.
            contactTable.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }

    }

    /**
     * Handles the gallery and camera results. Both paths check the file size, decode a scaled
     * bitmap, rotate it by its EXIF orientation and upload it when online; any result other than
     * RESULT_OK is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is processed. A cancelled pick or capture leaves imagePath and imageData
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == Constants.RESULT_LOAD_IMAGE && data != null) {
                try {
                    Uri selectedImageURI = data.getData();
                    double bytes = 0;

                    // The gallery image is decoded, saved again through MediaStore, and then
                    // resolved to a file path, so imagePath points at the new copy. If any step
                    // throws, the error dialog shows and nothing is uploaded.
                    if (selectedImageURI != null && selectedImageURI.toString().length() > 0) {
                        try {
                            // The gallery image is re-saved through MediaStore and its file path
                            // looked up. If the lookup returns null, the File constructor throws
                            // and the generic catch shows the error dialog.
                            Uri tempUri = getImageUri(getApplicationContext(), getBitmapFromUri(selectedImageURI));
                            File finalFile = new File(getRealPathFromURI(PassengerEmergencyActivity.this, tempUri));
                            imagePath = finalFile.getAbsolutePath();
                            System.out.println("file    " + imagePath);

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            Constants.connectionfailedDialog(PassengerEmergencyActivity.this, Constants.ERROR);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Constants.connectionfailedDialog(PassengerEmergencyActivity.this, Constants.ERROR);
                            return;
                        }

                    }

                    // The limit is 4*1024*1024 = 4,194,304 bytes, so a 5,000,000-byte photo is
                    // rejected with a dialog and not uploaded. A missing file has length 0 and
                    // passes.
                    bytes = new File(imagePath).length();

                    if (bytes > 4 * 1024 * 1024) {
                        Constants.connectionfailedDialog(PassengerEmergencyActivity.this, "Image size must be less than " + 2 + "MB.");
                    } else {

                        // Decodes with the field imageHeight, which is 30% of screen width, as
                        // both target sides.
                        imageData = resizeBitmap(imageHeight, imageHeight, imagePath);

                        //Image flip for the start camera function
                        try {
                            // Reads the EXIF orientation tag, defaulting to normal. Only 90, 180
                            // and 270 change the angle, so any other value gives a 0° rotation.
                            ExifInterface ei = new ExifInterface(imagePath);
                            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                            int angle = 0;

                            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                                angle = 90;
                            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                                angle = 180;
                            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                                angle = 270;
                            }
                            Matrix mat = new Matrix();
                            // Builds a rotated copy with filtering. If the EXIF read or the copy
                            // throws, the unrotated bitmap is uploaded.
                            mat.postRotate(angle);
                            Bitmap correctBmp = Bitmap.createBitmap(imageData, 0, 0, imageData.getWidth(), imageData.getHeight(), mat, true);
                            imageData = correctBmp;
                        } catch (Exception ignored) {
                        }
                        // Uploads only when online; otherwise the header turns red and the failure
                        // dialog appears.
                        if (Constants.isConnected(PassengerEmergencyActivity.this)) {
                            headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                            new uploadPhoto().execute();
                        } else {
                            headerLayout.setBackgroundColor(Color.RED);
                            Constants.connectionfailedDialog(PassengerEmergencyActivity.this, getResources().getString(R.string.internet_failed));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == Constants.RESULT_TAKE_PICTURE) {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        double bytes = 0;
                        bytes = new File(imagePath).length();
                        if (bytes > 4 * 1024 * 1024) {
                            Constants.connectionfailedDialog(PassengerEmergencyActivity.this, "Image size must be less than " + 2 + "MB.");
                        } else {
                            // The camera path uses a local imageHeight of 50% of screen width,
                            // which hides the field. On a 1080 px screen it is 540 px, against 324
                            // px for gallery photos.
                            int imageHeight = (int) (Constants.getDeviceDimension(PassengerEmergencyActivity.this).getWidth() * .50);
                            imageData = resizeBitmap(imageHeight, imageHeight, imagePath);

                            //Image flip for the start camera function

                            try {
                                ExifInterface ei = new ExifInterface(imagePath);
                                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                                int angle = 0;

                                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                                    angle = 90;
                                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                                    angle = 180;
                                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                                    angle = 270;
                                }
                                Matrix mat = new Matrix();
                                mat.postRotate(angle);
                                Bitmap correctBmp = Bitmap.createBitmap(imageData, 0, 0, imageData.getWidth(), imageData.getHeight(), mat, true);
                                imageData = correctBmp;
                            } catch (Exception ignored) {
                            }
                            if (Constants.isConnected(PassengerEmergencyActivity.this)) {
                                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                new uploadPhoto().execute();
                            } else {
                                headerLayout.setBackgroundColor(Color.RED);
                                Constants.connectionfailedDialog(PassengerEmergencyActivity.this, getResources().getString(R.string.internet_failed));
                            }
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i("AndroidProgrammerGuru", "User cancelled");
                        break;
                }
            }
        }

    }

    /**
     * Decodes the image at the given path, scaled down toward the target size
     *
     * @param targetW Width of the image
     * @param targetH Height of the image
     * @param path    Image path
     * @return Return the resized bitmap image
     */
    public Bitmap resizeBitmap(int targetW, int targetH, String path) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The first decode only reads the dimensions into outWidth and outHeight without
        // allocating pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = 1;
        // Picks the smaller of the two integer ratios. A 3000x4000 photo with 324 px targets gives
        // min(9, 12) = 9. A photo smaller than the target gives 0, which the decoder treats as 1.
        if (targetW > 0 || targetH > 0) {
            scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        }
        // Decode the image file into a Bitmap sized to fill the View
        bmOptions.inJustDecodeBounds = false;
        // inSampleSize sets how far the decoder subsamples; the decoder may round it down to a
        // power of two, so 9 can decode like 8.
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        // Stores the result in imageData as well as returning it.
        imageData = BitmapFactory.decodeFile(path, bmOptions);
        return imageData;
    }

    /**
     * To get the image URI from the global context and the bitmap object
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage adds a new media-store entry and returns its content URI as a string, which
        // is parsed back into a Uri for the path lookup.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * To get the file path of a media content URI
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            // Normalizes the URI, then asks the resolver for the DATA column, which holds the file
            // path of a media entry.
            contentUri = handleImageUri(contentUri);
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            // An empty cursor makes getString throw, so that case also falls into the catch below.
            cursor.moveToFirst();

            return cursor.getString(column_index);
        } catch (Exception e) {

            // Any failure, including a null cursor or an unmatched URI, yields null instead of an
            // exception.
            return null;
        } finally {
            // Closes the cursor on every path, including the early return.
            if (cursor != null) {
                cursor.close();
                cursor = null;

            }
        }

    }

    /**
     * To get the bitmap from the uri object
     */
    private Bitmap getBitmapFromUri(Uri uri) throws IOException {
        // Opens the URI read-only through the resolver and decodes straight from the descriptor,
        // closing the descriptor after decoding. A decode failure returns null.
        ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();
        return image;
    }

    public static Uri handleImageUri(Uri uri) {

        Pattern pattern = Pattern.compile("(content://media/.*\\d)");
        if (uri.getPath().contains("content")) {
            Matcher matcher = pattern.matcher(uri.getPath());
            if (matcher.find())
                return Uri.parse(matcher.group(1));
            else
                throw new IllegalArgumentException("Cannot handle this URI");
        }
        // Paths without "content" are returned unchanged.
        return uri;
    }

    /**
     * To open the camera activity directly
     */
    protected void startCameraActivity() {
        // Deletes any file already at the target path so the camera writes a new one.
        File file = new File(imagePath);
        if (file.exists()) {
            file.delete();
            imageData.recycle();
        }
        // EXTRA_OUTPUT makes the camera write the full-size photo to imagePath, which the
        // RESULT_TAKE_PICTURE branch then reads.
        Uri outputFileUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, Constants.RESULT_TAKE_PICTURE);
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard, stores Constants.MAP as the "menu" preference and zeroes the pin
        // coordinates before leaving with the back animation. The back icon's click runs the same
        // steps.
        super.onBackPressed();
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtMessage.getWindowToken(), 0);
        loginDetailPref_editor.putInt("menu", Constants.MAP);
        loginDetailPref_editor.apply();
        Constants.PIN_CLICK_LATI = 0.0;
        Constants.PIN_CLICK_LONGI = 0.0;
        finish();
        overridePendingTransition(R.anim.backleft, R.anim.backright);
    }


    // Hide keyboard
    public static void hideSoftKeyboard(Activity activity) {
        // Hides the keyboard for the window that has focus; it needs a focused view to get the
        // window token.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // Gives every non-EditText view in the tree a touch listener that hides the keyboard.
            // It replaces any touch listener already set on those views and returns false so
            // clicks still work.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(PassengerEmergencyActivity.this);
                    return false;
                }
            });
        }
        //If a layout container, iterate over children and set up touch listeners.
        if (view instanceof ViewGroup) {
            // Recurses into each child so that nested layouts are covered at every depth.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /************************************************************* Click Listeners *****************************************************************/
    @Override
    public void onClick(View view) {

        // Only the track button and back icon reach this switch; other ids fall through and do
        // nothing.
        switch (view.getId()) {
            case R.id.track_me_image:
                // A counter of 0 means tracking is off, so a tap starts it; any other value stops
                // it. The tasks' onPostExecute and the status fetch keep the counter in step with
                // the server.
                if (Constants.TRACK_ME_COUNTER == 0) {
                    if (Constants.isConnected(PassengerEmergencyActivity.this)) {
                        headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        StartAsyncTaskInParallelStartTrackStatusTask(new TrackMeAsyncTask());
                    } else {
                        headerLayout.setBackgroundColor(Color.RED);
                        Constants.connectionfailedDialog(PassengerEmergencyActivity.this, getResources().getString(R.string.internet_failed));
                    }
                } else {
                    if (Constants.isConnected(PassengerEmergencyActivity.this)) {
                        headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        StartAsyncTaskInParallelStopTrackStatusTask(new StopTrackMeAsyncTask());
                    } else {
                        headerLayout.setBackgroundColor(Color.RED);
                        Constants.connectionfailedDialog(PassengerEmergencyActivity.this, getResources().getString(R.string.internet_failed));
                    }
                }

                break;
            case R.id.back:
                // Runs the same exit steps as onBackPressed: hide keyboard, save the menu
                // preference, clear the pin coordinates, then finish.
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtMessage.getWindowToken(), 0);
                loginDetailPref_editor.putInt("menu", Constants.MAP);
                loginDetailPref_editor.apply();
                Constants.PIN_CLICK_LATI = 0.0;
                Constants.PIN_CLICK_LONGI = 0.0;
                finish();
                overridePendingTransition(R.anim.backleft, R.anim.backright);

                // Called when we click on Back Button.
                break;
        }
    }

    private void StartAsyncTaskInParallelSendSOSMesaage(sendMessage task) {
        // On API 11 and later the task runs on the shared serial executor, one task after another;
        // older versions use plain execute().
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        else
            task.execute();
    }

    public void subscribePin(String friendId) {
        // Ensures the realtime client exists and is connecting, then points CALLING_CHANNEL at the
        // friend's presence channel. The channel is reused if already subscribed and subscribed to
        // otherwise, and its member events keep the online list current.
        boolean isSubscribed = true;
        // Creates the client the same way as the call handler: the caller's five-part id and the
        // installation id go in the authorizer URL.
        if (Constants.MAP_PUSHER == null && Constants.USER_MODEL != null) {
            Constants.AUTHORIZER = new BatchAuthorizer(Constants.PUSHER_URL + "?CurrentId=" + Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0&objectid=" + ParseInstallation.getCurrentInstallation().getObjectId(), null);
            Constants.OPTIONS = new PusherOptions().setEncrypted(true).setAuthorizer(Constants.AUTHORIZER).setHost(Constants.PUSHER_HOST).setWssPort(Constants.PUSHER_PORT);
            Constants.MAP_PUSHER = new Pusher("YOUR_PUSHER_APP_KEY", Constants.OPTIONS);
        }
        // A connected or connecting client is left alone. Any other state gets a new connect with
        // fresh auth signatures.
        if (Constants.MAP_PUSHER != null && Constants.MAP_PUSHER.getConnection() != null
                && (Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTED ||
                Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTING)) {
            System.out.println("friend map pusher already connected");
        } else {
            Constants.MAP_FRIEND_CALL = false;
            Constants.pusherAuthSignatures = new HashMap<>();
            Constants.MAP_PUSHER.connect(new ConnectionEventListener() {
                @Override
                public void onConnectionStateChange(final ConnectionStateChange change) {
                    System.out.println("map State changed to " + change.getCurrentState() +
                            " from " + change.getPreviousState() + "      " + (SimpleDateFormat.getDateTimeInstance()).format(new Date()));
                    if (change.getCurrentState() == ConnectionState.CONNECTED) {
                        Constants.authSocketId = Constants.MAP_PUSHER.getConnection().getSocketId();
                    }
                }

                @Override
                public void onError(final String message, final String code, final Exception e) {
                    System.out.println("mychannel There was a problem connecting!" + message + code);
                    Log.e("exception :-", message + code + e);
                }
            }, ConnectionState.ALL);
        }
        // For friend 42 the channel is "presence-0_0_42_0_0".
        String channelName = "presence-" + 0 + "_" + 0 + "_" + friendId + "_" + 0 + "_0";
        PresenceChannel channel = Constants.MAP_PUSHER.getPresenceChannel(channelName);
        // A channel that is missing or not yet subscribed leads to a new subscribe call; only a
        // subscribed channel is reused directly.
        if (channel == null || !channel.isSubscribed())
            isSubscribed = false;
        System.out.println("subscribed status     " + isSubscribed + "   " + channel);
        if (isSubscribed)
            Constants.CALLING_CHANNEL = channel;
        else
            try {
                // The subscribe result is stored as the calling channel straight away, before the
                // subscription succeeds.
                Constants.CALLING_CHANNEL = Constants.MAP_PUSHER.subscribePresence(channelName,
                        new PresenceChannelEventListener() {
                            @Override
                            public void onUsersInformationReceived(String channelName, Set<User> users) {
                                // The initial member set on subscribing is handed to
                                // userSubscribed one user at a time, so both paths add to the list
                                // in the same way.
                                for (User user : users) {
                                    userSubscribed(channelName, user);
                                }
                            }

                            @Override
                            public void userSubscribed(String channelName, User user) {

                                System.out.println(String.format("map A new user joined channel [%s]: %s, %s",
                                        channelName, user.getId(), user.getInfo()));
                                // Creates the list on first use and adds each user id once, so
                                // repeated join events cause no duplicates.
                                if (Constants.PUSHER_ONLINE_LIST == null)
                                    Constants.PUSHER_ONLINE_LIST = new ArrayList<>();
                                if (!Constants.PUSHER_ONLINE_LIST.contains(user.getId()))
                                    Constants.PUSHER_ONLINE_LIST.add(user.getId());
                            }

                            @Override
                            public void userUnsubscribed(String channelName, User user) {
                                System.out.println(String.format("map A user left channel [%s]: %s %s",
                                        channelName, user.getId(), user.getInfo()));
                                if (Constants.PUSHER_ONLINE_LIST == null)
                                    Constants.PUSHER_ONLINE_LIST = new ArrayList<>();
                                // A leaving user's id is removed, which is what turns their avatar
                                // border and call path to offline on the next check.
                                if (Constants.PUSHER_ONLINE_LIST.contains(user.getId())) {
                                    System.out.println("removing channel");
                                    Constants.PUSHER_ONLINE_LIST.remove(user.getId());
                                }
                            }

                            @Override
                            public void onEvent(String channelName, String event, String data) {
                            }

                            @Override
                            public void onAuthenticationFailure(String message, Exception e) {
                            }

                            @Override
                            public void onSubscriptionSucceeded(String channelName) {
                                System.out.println("emergency subscription success    " + channelName);
                            }
                        });
            } catch (Exception ex) {
                // If subscribing throws, the earlier lookup result is kept, which may be null or
                // an unsubscribed channel.
                Constants.CALLING_CHANNEL = channel;
                ex.printStackTrace();
            }
    }

    // ************************************************* Stop Track Status Task **********************************************************************
    private void StartAsyncTaskInParallelStopTrackStatusTask(StopTrackMeAsyncTask task) {
        // Same serial-executor rule as the SOS helper, so a stop request waits behind any queued
        // task.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        else
            task.execute();

    }

    // ************************************************* Start Track Status Task **********************************************************************
    private void StartAsyncTaskInParallelStartTrackStatusTask(TrackMeAsyncTask task) {
        // Same serial-executor rule for the start request.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        else
            task.execute();
    }

    private void showNotification() {

        // Posts notification id 0, which opens MapScreenActivity when tapped.
        // cancelNotification(0) removes it when tracking stops. Request code 0 and flags 0 mean a
        // later call reuses any matching PendingIntent.
        Intent intent = new Intent(this, MapScreenActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
        Notification mNotification = new Notification.Builder(this)
                .setContentTitle("RideGuard")
                .setContentText("Your location is being tracked by RideGuard")
                .setSmallIcon(R.drawable.not)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.notification_icon))
                .setContentIntent(pIntent)
                .build();

        // Get an instance of the NotificationManager service
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // to diaplay the notification in the notification bar
        notificationManager.notify(0, mNotification);
    }

    public void cancelNotification(int notificationId) {

        if (Context.NOTIFICATION_SERVICE != null) {
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(ns);
            // Cancels by id; this screen only ever posts id 0.
            nMgr.cancel(notificationId);
        }
    }

    // ************************************************* Fetch the Tracking Status **********************************************************************

    private void getTrackStatusTask() {

        // A dialog that is already showing is reused; otherwise a new non-cancellable one is made.
        // Its title feature is removed before show, since window features must be requested before
        // the window is displayed.
        if ((dialog == null) || (!dialog.isShowing())) {
            dialog = new ProgressDialog(PassengerEmergencyActivity.this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Fetching tracking information...");
            dialog.setCancelable(false);
            dialog.show();

        }
        System.out.println(" Passenger emergency activity calling time      " + SimpleDateFormat.getDateTimeInstance().format(new Date()));
        // Asks the server whether tracking is active for this user and booking. Retrofit delivers
        // the callbacks on the main thread, so views are updated directly.
        RestClient.GitApiInterface service = RestClient.getClient();

// Prepare a request to get the list
        Call<LocationTrackingModel> call = service.fetchTracking("st_LocationTrackingSel", Constants.USER_MODEL.getBusinessId(), Constants.USER_MODEL.getDriverId(), Constants.USER_MODEL.getPersonId(), Constants.RESPONSE_BOOK_NOW.trim());
        // Execute the call asynchronously. Get a response via a callback function
        call.enqueue(new Callback<LocationTrackingModel>() {
            @Override
            public void onResponse(Call<LocationTrackingModel> call, Response<LocationTrackingModel> response) {
                Log.d("PassengerEmergencyActivity", "Status Code = " + response.code() + "    " + response + "   " + call + "   " + response.body());

                // Only a successful HTTP response is parsed; any other status dismisses the dialog
                // and shows the generic error.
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
                        // The dialog is set to null in finally even if dismiss throws, so the next
                        // request builds a new one.
                        dialog = null;
                    }
                    LocationTrackingModel json = response.body();
                    Log.d("PassengerEmergencyActivity", "response = " + SimpleDateFormat.getDateTimeInstance().format(new Date()) + "     " + new Gson().toJson(response.body()));
                    Log.d("PassengerEmergencyActivity", "Items = " + json.isLocationTracking());

                    // Not tracking: removes the notification, hides the upload button, stores "0"
                    // and resets the counter and button text to start.
                    if (!json.isLocationTracking()) {
                        cancelNotification(0);
                        uploadImage.setVisibility(View.GONE);
                        trackmePref_Editor.putString("TrackValue", "0");
                        trackmePref_Editor.commit();
                        Constants.TRACK_ME_COUNTER = 0;
                        trackMe.setText(getResources().getString(R.string.start_track));
                        trackMe.setTextColor(Color.parseColor("#ffffff"));
                        trackMe.setBackgroundResource(R.drawable.orange_button_background);
                        trackMe.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
                    } else if (json.isLocationTracking()) {
                        showNotification();
                        Constants.TRACK_ME_COUNTER = 1;
                        trackmePref_Editor.putString("TrackValue", "1");
                        trackmePref_Editor.commit();
                        trackMe.setText(getResources().getString(R.string.stop_track));
                        trackMe.setTextColor(Color.parseColor("#ffffff"));
                        trackMe.setBackgroundResource(R.drawable.orange_button_background);
                        trackMe.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
                        uploadImage.setVisibility(View.VISIBLE);
                        uploadImage.setTextColor(Color.parseColor("#ffffff"));
                        uploadImage.setBackgroundResource(R.drawable.orange_button_background);
                        uploadImage.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
                    }


                } else {
                    // Any non-success status clears the dialog and shows the shared error text.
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
                    // Unable to connect to server:
                    Constants.connectionfailedDialog(PassengerEmergencyActivity.this, Constants.ERROR);
                }
            }

            // Network failures take the same cleanup and error dialog as a non-success status.
            @Override
            public void onFailure(Call<LocationTrackingModel> call, Throwable t) {
                // Log error here since request failed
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
                System.out.println("errorrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr    " + t.getMessage());
                // Unable to connect to server:
                Constants.connectionfailedDialog(PassengerEmergencyActivity.this, Constants.ERROR);
            }
        });


    }

    // ************************************************** To fetch all the Emergency contacts**********************************************************************

    private void FreindsData() {

        // Reuses the dialog that getTrackStatusTask showed in onCreate, so its message stays
        // "Fetching tracking information...".
        if ((dialog == null) || (!dialog.isShowing())) {
            dialog = new ProgressDialog(PassengerEmergencyActivity.this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Loading emergency contacts...");
            dialog.setCancelable(false);
            dialog.show();

        }
        System.out.println(" fetch bookings booking status activity calling time      " + SimpleDateFormat.getDateTimeInstance().format(new Date()));
        // Starts with an empty list so that contactItem is never null while the request is in
        // flight. The request passes the person id with the fixed arguments shown.
        RestClient.GitApiInterface service = RestClient.getClient();

        contactItem = new ArrayList<>();
// Prepare a request to get the list
        Call<com.valrinia.restmodel.FriendModel> call = service.getEmergencyFriends("st_FriendSea", Constants.USER_MODEL.getPersonId(), true, 20);
        // Execute the call asynchronously. Get a response via a callback function
        call.enqueue(new Callback<com.valrinia.restmodel.FriendModel>() {
            @Override
            public void onResponse(Call<com.valrinia.restmodel.FriendModel> call, Response<com.valrinia.restmodel.FriendModel> response) {
                Log.d("MainActivity", "Status Code = " + response.code() + "    " + response + "   " + call + "   " + response.body());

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
                    com.valrinia.restmodel.FriendModel list = response.body();
                    Log.d("MainActivity", "response = " + SimpleDateFormat.getDateTimeInstance().format(new Date()) + "     " + new Gson().toJson(response.body()));
                    Log.d("MainActivity", "Items = " + list.getStFriendSea().size());

                    // An empty result shows the no-contacts message and builds no rows; otherwise
                    // the message is hidden and the table is rebuilt.
                    contactItem = list.getStFriendSea();
                    if (contactItem.size() == 0) {
                        noContactMsg.setVisibility(View.VISIBLE);
                    } else {
                        noContactMsg.setVisibility(View.GONE);
                        if (contactItem.size() > 0) {
                            emergencyContactLayout(contactItem);
                            // With more than two contacts, touching the inner scroll view stops
                            // its parent from taking the gesture, so the contact list scrolls on
                            // its own.
                            if (contactItem.size() > 2) {

                                Constants.getDeviceDimension(PassengerEmergencyActivity.this);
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
                    // Unable to connect to server:
                    Constants.connectionfailedDialog(PassengerEmergencyActivity.this, Constants.ERROR);
                }
            }

            @Override
            public void onFailure(Call<com.valrinia.restmodel.FriendModel> call, Throwable t) {
                // Log error here since request failed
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
                System.out.println("errorrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr    " + t.getMessage());
                // Unable to connect to server:
                Constants.connectionfailedDialog(PassengerEmergencyActivity.this, Constants.ERROR);
            }
        });


    }

    /**
     * Compresses the current photo, attaches the last GPS fix and posts it. success and result
     * carry the outcome from the background thread to onPostExecute.
     */
    class uploadPhoto extends AsyncTask<String, String, String> {
        boolean success;
        String result;
        JSONObject jsonObject;
        String response, photoText;
        float accuracy;
        /**
         * Coordinates default to "0" when no fix is available. The business and driver ids are
         * read from the user model when the task is created.
         */
        String longitude = "0", latitude = "0", businessid = Constants.USER_MODEL.getBusinessId(), driverid = Constants.USER_MODEL.getDriverId();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows the upload dialog, or reuses one that is already showing.
            if ((dialog == null) || (!dialog.isShowing())) {
                dialog = new ProgressDialog(PassengerEmergencyActivity.this);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setMessage("Uploading Photo...");
                dialog.setCancelable(false);
                dialog.show();

            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Reads a fresh fix only if the tracker can supply one; accuracy otherwise stays
                // 0.
                if (gpstracker.canGetLocation()) {

                    Location loc = gpstracker.getLocation();
                    accuracy = loc.getAccuracy();
                    latitude = String.valueOf(gpstracker.getLatitude());
                    longitude = String.valueOf(gpstracker.getLongitude());
                }
                jsonMethod = new JSONMethods();

                // Compresses the bitmap at quality 100, Base64-encodes it and adds a data-URI
                // prefix. With no bitmap, photoText stays null.
                if (imageData != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    imageData.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] byte_arr = stream.toByteArray();
                    String image_str = Base64.encodeBytes(byte_arr);
                    photoText = "data:image/png;base64," + image_str;
                }

                // Sends the photo text, longitude, latitude and accuracy as strings. An empty
                // response counts as failure.
                response = jsonMethod.uploadPhoto(photoText, longitude, latitude, String.valueOf(accuracy));
                if (Constants.checkString(response)) {
                    jsonObject = new JSONObject(response);
                    if (jsonObject instanceof JSONObject) {
                        result = jsonObject.optString("result");
                        // Success means the JSON "result" equals "success" ignoring case; any
                        // other value is replaced by the generic error text.
                        success = result.equalsIgnoreCase("success");
                        if (!success)
                            result = Constants.ERROR;
                    } else {
                        success = false;
                        result = Constants.ERROR;
                    }
                } else {
                    result = Constants.ERROR;
                    success = false;
                }
            } catch (Exception e) {
                success = false;
                result = Constants.ERROR;
            }
            // The return value is unused; the outcome travels in the fields.
            return "";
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
            // Shows a toast on success; otherwise the error dialog shows the stored result text.
            if (success) {
                Constants.customToast(PassengerEmergencyActivity.this, "Photo Uploaded Successfully").show();
            } else {
                // Unable to connect to server:
                Constants.connectionfailedDialog(PassengerEmergencyActivity.this, result);
            }
        }
    }

    /**
     * Sends the SOS text with the user id and the coordinates and accuracy from onResume. The
     * message box is cleared only when the server reports success.
     */
    class sendMessage extends AsyncTask<String, String, String> {
        boolean success = false;
        String result;
        JSONObject jsonObject;
        JSONArray jsonArray;
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if ((dialog == null) || (!dialog.isShowing())) {
                dialog = new ProgressDialog(PassengerEmergencyActivity.this);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setMessage("Sending message...");
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            jsonMethod = new JSONMethods();
            // Any exception, including a failed parse, sets success false and result to the
            // generic error.
            try {
                // make a JSON object for holding the response.

                response = jsonMethod.sendPassengerSosMessage(Constants.USER_MODEL.getPersonId(), String.valueOf(currtLat), String.valueOf(currtLong), String.valueOf(accuracy), edtMessage.getText().toString());
                if (Constants.checkString(response)) {
                    jsonObject = new JSONObject(response);
                    if (jsonObject instanceof JSONObject) {
                        result = jsonObject.optString("result");
                        // Compares the lowercased result to "success" ignoring case, so "SUCCESS"
                        // and "Success" also count.
                        if (result.toLowerCase().equalsIgnoreCase("success")) {
                            success = true;
                        } else {
                            success = false;
                            result = Constants.ERROR;
                        }
                    } else {
                        result = Constants.ERROR;
                        success = false;
                    }
                } else {
                    result = Constants.ERROR;
                    success = false;
                }
            } catch (final Exception e) {
                Log.e(e.getClass().getName(), e.getMessage(), e);
                // Unable to connect to server:
                success = false;
                result = Constants.ERROR;
            }
            return "";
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
            // Clears the message box and shows a toast on success; a failure keeps the text so it
            // can be sent again.
            if (success) {
                edtMessage.setText("");
                Constants.customToast(PassengerEmergencyActivity.this, "SOS message sent successfully").show();
            } else {
                // Unable to connect to server:
                Constants.connectionfailedDialog(PassengerEmergencyActivity.this, result);
            }

        }

    }

    /**
     * Asks the server to stop tracking and, on success, resets every tracking indicator to the off
     * state.
     */
    class StopTrackMeAsyncTask extends AsyncTask<String, String, String> {
        boolean success = false;
        String result;
        JSONObject jsonObject;
        String response;

        @Override
        protected void onPreExecute() {


            if ((dialog == null) || (!dialog.isShowing())) {
                dialog = new ProgressDialog(PassengerEmergencyActivity.this);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setMessage("Stopping tracking...");
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            jsonMethod = new JSONMethods();
            try {
                // The stop request sends "1" in the slot where the start request sends "0", with
                // empty coordinates.
                response = jsonMethod.startTracking(Constants.USER_MODEL.getPersonId(), Constants.USER_MODEL.getDriverId(), Constants.USER_MODEL.getBusinessId(), Constants.RESPONSE_BOOK_NOW, "1", "", "");
                if (Constants.checkString(response)) {
                    jsonObject = new JSONObject(response);
                    if (jsonObject instanceof JSONObject) {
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
                } else {
                    result = Constants.ERROR;
                    success = false;
                }
            } catch (final Exception e) {
                Log.e(e.getClass().getName(), e.getMessage(), e);
                // Unable to connect to server:
                result = Constants.ERROR;
                success = false;
            }
            return "";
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
            // On success: removes the notification, hides the upload button, stores "0", resets
            // the counter and shows the start label.
            if (success) {
                cancelNotification(0);
                uploadImage.setVisibility(View.GONE);
                trackmePref_Editor.putString("TrackValue", "0");
                trackmePref_Editor.commit();
                Constants.TRACK_ME_COUNTER = 0;
                trackMe.setText(getResources().getString(R.string.start_track));
                trackMe.setTextColor(Color.parseColor("#ffffff"));
                trackMe.setBackgroundResource(R.drawable.orange_button_background);
                trackMe.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            } else {
                // On failure, tracking is assumed to still be on, so the upload button is shown
                // again in its normal style.
                uploadImage.setVisibility(View.VISIBLE);
                uploadImage.setTextColor(Color.parseColor("#ffffff"));
                uploadImage.setBackgroundResource(R.drawable.orange_button_background);
                uploadImage.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            }
        }

    }

    /**
     * Asks the server to start tracking from the current GPS position and, on success, switches
     * every indicator to the on state.
     */
    class TrackMeAsyncTask extends AsyncTask<String, String, String> {
        boolean success = false;
        String result;
        JSONObject jsonObject;
        String response;

        @Override
        protected void onPreExecute() {
            if ((dialog == null) || (!dialog.isShowing())) {
                dialog = new ProgressDialog(PassengerEmergencyActivity.this);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setMessage("Starting tracking...");
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            jsonMethod = new JSONMethods();
            try {
                // Sends "0" with longitude before latitude, each turned into a string. A null
                // tracker throws here and is reported as failure.
                response = jsonMethod.startTracking(Constants.USER_MODEL.getPersonId(), Constants.USER_MODEL.getDriverId(), Constants.USER_MODEL.getBusinessId(), Constants.RESPONSE_BOOK_NOW, "0", gpstracker.getLongitude() + "", gpstracker.getLatitude() + "");
                // make a JSON object for holding the response.
                if (Constants.checkString(response)) {
                    jsonObject = new JSONObject(response);
                    if (jsonObject instanceof JSONObject) {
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
                } else {
                    result = Constants.ERROR;
                    success = false;
                }
            } catch (final Exception e) {
                Log.e(e.getClass().getName(), e.getMessage(), e);
                result = Constants.ERROR;
                // Unable to connect to server:
                success = false;
            }
            return "";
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
            // On success: posts the notification, sets the counter to 1, saves the "tracking" flag
            // and Constants.TRACKING_ON, stores "1", shows the stop label and reveals the upload
            // button.
            if (success) {
                showNotification();
                Constants.TRACK_ME_COUNTER = 1;
                loginDetailPref_editor.putBoolean("tracking", true);
                loginDetailPref_editor.apply();
                Constants.TRACKING_ON = true;
                trackmePref_Editor.putString("TrackValue", "1");
                trackmePref_Editor.commit();

                trackMe.setText(getResources().getString(R.string.stop_track));
                trackMe.setTextColor(Color.parseColor("#ffffff"));
                trackMe.setBackgroundResource(R.drawable.orange_button_background);
                trackMe.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
                uploadImage.setVisibility(View.VISIBLE);
                uploadImage.setTextColor(Color.parseColor("#ffffff"));
                uploadImage.setBackgroundResource(R.drawable.orange_button_background);
                uploadImage.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            } else {
                // On failure, the upload button stays hidden and the counter is left unchanged.
                uploadImage.setVisibility(View.GONE);
            }
        }
    }

}
