/*
 * Lets the signed-in user add a friend, either by typing a name, an optional email and a phone
 * number or by picking one of the device's contacts, with an optional photo from the gallery or
 * camera. Email and phone are checked with the server by validateAsytask when their fields lose
 * focus, and the valid/checked flags it sets decide whether check_credentials lets a save through.
 * A passing save, or a tapped contact, goes to CheckFriendProfile, whose server lookup either
 * offers matching people in a chooser or goes straight to AddFriendProfile, which uploads the
 * details and photo and then opens the map screen. onResume and onPause pair the local broadcast
 * receivers with the home-press watcher, which decides whether the app restarts at
 * PusherInitializationActivity.
 */
package com.valrinia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.pusher.client.connection.ConnectionState;
import com.valrinia.R;
import com.valrinia.adapter.ContactAdapter;
import com.valrinia.adapter.FriendDialogAdapter;
import com.valrinia.adapter.TelephoneAdapter;
import com.valrinia.model.Base64;
import com.valrinia.model.ContactModel;
import com.valrinia.model.FriendModel;
import com.valrinia.model.GPSTracker;
import com.valrinia.model.TelephoneModel;
import com.valrinia.model.UserModel;
import com.valrinia.restclient.RestClient;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;
import com.valrinia.util.CountryCodes;
import com.valrinia.util.CustomEditText;
import com.valrinia.util.CustomTelephoneEditText;
import com.valrinia.util.DisconnectService;
import com.valrinia.util.GPSTrack;
import com.valrinia.util.HomeWatcher;
import com.valrinia.webservice.JSONMethods;
import com.valrinia.webservice.WebServiceParse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * State is shared through fields rather than passed between methods: the form views, the per-field
 * valid/checked flags, the single progress dialog, the picture path and bitmap, and the last
 * looked-up number are read and written by listeners, the Retrofit callback and the inner tasks,
 * whose result steps all run on the main thread.
 */
public class AddFriendActivity extends Activity implements View.OnClickListener {

    private ImageView back;
    RelativeLayout headerLayout;
    private CustomEditText email, userName;
    CustomTelephoneEditText phone;
    private ImageView search, plusIcon;
    private ImageView screenName;
    /**
     * Holds the number sent by the most recent CheckFriendProfile call, country prefix included
     * when the form was used; the lookup callback reads this field when the response arrives, not
     * a copy taken when the call started.
     */
    String phoneText;
    TextView saveFriend, fetchContacts;
    TextView screenNameText;
    SharedPreferences LoginDetailPref;
    SharedPreferences.Editor loginDetailPref_editor;
    Typeface textFont, boldFont;
    /**
     * The save button's original vertical padding, captured once in initializeViews and reapplied
     * by the touch listeners of both orange buttons after each background swap.
     */
    int topPadding, bottomPadding;
    Dialog friendDialog;
    CircleImageView profilePic;
    ImageView countryFlag;
    TextView upload, countryNumber;
    /**
     * emailBeforeText and phoneBeforeText hold the field text as it was when the field gained
     * focus, so a blur with unchanged text can reuse the earlier server answer instead of asking
     * again.
     */
    String mCurrentPhotoPath, emailBeforeText, phoneBeforeText;
    /**
     * The valid flag each field had when it gained focus, restored on blur only when the text is
     * unchanged, compared ignoring case.
     */
    boolean emailBeforeValid, phoneBeforeValid;
    /**
     * Matches returned by the last friend lookup; the chooser's click handler indexes this list by
     * the tapped row's position.
     */
    List<FriendModel> friendList;
    int imageHeight;
    JSONMethods jsonMethod;
    ArrayList<ContactModel> contactList;
    /**
     * One progress dialog shared by CheckFriendProfile and all three tasks: each creates a new
     * dialog only when none is showing, and each completion dismisses it and sets the field to
     * null, even if dismissing throws.
     */
    ProgressDialog dialog;
    GPSTracker customGPS;
    /**
     * Kept so onPause can cancel a contact scan that is still queued or running.
     */
    FetchAllContacts fetchContactTask;
    RelativeLayout phoneLayout, phoneCountryLayout;
    ListView telephoneList;
    ImageView telephoneClose;

    /**
     * Empty until a picture is chosen; afterwards it is the camera output file or the file behind
     * the gallery copy, read by the size check, resizeBitmap and ExifInterface and deleted after a
     * successful save.
     */
    String imagePath = "";
    /**
     * The bitmap shown in profilePic and uploaded by AddFriendProfile; when it is null no photo is
     * sent.
     */
    Bitmap imageData;
    private Rect rect;
    /**
     * For each field, "checked" means a server answer arrived for the current text and "valid"
     * means that answer accepted it; check_credentials needs both for a non-empty email and for
     * the phone. saveClick marks a save tap whose validation may still be running.
     */
    boolean emailValid = false, phoneValid = false, emailChecked = false, phoneChecked = false, saveClick = false;
    /**
     * Country-code rows for the popup list, filled once from Constants.images and
     * Constants.NUMBERS in initializeViews.
     */
    ArrayList<TelephoneModel> telephoneArrayList = new ArrayList<TelephoneModel>();
    GPSTrack gps;
    /**
     * Last location used by the contact scan to find the country code prefixed to numbers written
     * without '+'.
     */
    Double latitude, longitude;
    /**
     * The local phone part, with a single leading zero dropped from 11-character entries; written
     * by the phone focus listener, check_credentials and validateAsytask.
     */
    String actualPhoneText;

    /**
     * Handles the local "cabCall" broadcast registered in onResume. When online it restores the
     * header colour and toasts the name from the "name" extra; when offline the header turns red
     * and the connection dialog appears instead of the toast.
     */
    private BroadcastReceiver cabToastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {

            if (Constants.isConnected(context)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                Constants.customToast(AddFriendActivity.this, "We are calling " + arg1.getStringExtra("name") + " now.").show();
            } else {
                headerLayout.setBackgroundColor(Color.RED);
                Constants.connectionfailedDialog(context, getResources().getString(R.string.internet_failed));
            }
        }
    };

    /**
     * Handles the local "internet" broadcast by changing only the header colour: a true "status"
     * extra restores the primary colour, while false or a missing extra, which defaults to false,
     * paints it red without any dialog.
     */
    private BroadcastReceiver mInternetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {

            boolean shouldShowPopup = arg1.getBooleanExtra("status", false);
            if (shouldShowPopup) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            } else {
                headerLayout.setBackgroundColor(Color.RED);
            }
        }
    };

    /**
     * Handles the local "cabTryAgain" broadcast by opening CabTryingActivity with the "person" and
     * "booking" extras copied across unchanged, but only while connected; offline it shows the
     * connection dialog and starts nothing.
     */
    private BroadcastReceiver cabTryAgainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {
            if (Constants.isConnected(context)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                Intent cabIntent = new Intent(getApplicationContext(), CabTryingActivity.class);
                cabIntent.putExtra("person", arg1.getStringExtra("person"));
                cabIntent.putExtra("booking", arg1.getStringExtra("booking"));
                startActivity(cabIntent);
            } else {
                headerLayout.setBackgroundColor(Color.RED);
                Constants.connectionfailedDialog(context, getResources().getString(R.string.internet_failed));
            }
        }
    };

    /**
     * Resolves a content URI to a file path by querying the MediaStore DATA column of the first
     * row after handleImageUri has normalised the URI. Any failure, including an
     * IllegalArgumentException from handleImageUri, a null cursor or an empty result, returns
     * null, and the cursor is closed in every case. onActivityResult wraps the result in a File,
     * so a null here ends that attempt in its outer catch.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            Uri newuri = handleImageUri(contentUri);
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(newuri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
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
        return uri;
    }

    /**
     * Resets the "home" preference to false before anything else, so onResume restarts the app
     * only when the watcher records a home press after this point; initializeViews must run here
     * because onResume and the receivers use headerLayout.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_friend_activity);
        LoginDetailPref = getSharedPreferences("MyLoginPrefsFile", 0);
        loginDetailPref_editor = LoginDetailPref.edit();
        loginDetailPref_editor.putBoolean("home", false);
        loginDetailPref_editor.apply();

        // A short and a long home press both set "home" to true; onResume reads that flag the next
        // time this screen comes back and then restarts from PusherInitializationActivity.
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

        initializeViews();
    }

    /**
     * Created in onCreate, started in onResume and stopped in onPause, so home presses are watched
     * only between those two calls.
     */
    HomeWatcher mHomeWatcher;

    /**
     * Picks one of three outcomes on each return to the foreground: restart at once after a home
     * press, restart one second later when the session or Pusher connection is unusable, or
     * continue by restoring the user model and setting up location. The three local receivers are
     * registered after the branch in every case, matching the unregister calls in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mHomeWatcher.startWatch();

        // A recorded home press clears the whole task, relaunches PusherInitializationActivity and
        // finishes this activity immediately.
        if (LoginDetailPref.getBoolean("home", false)) {
            Intent passIntent = new Intent(this, PusherInitializationActivity.class);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(passIntent);
            finish();
            overridePendingTransition(R.anim.left, R.anim.right);
        } else {
            // Treats a missing Constants.phone, a missing Pusher client or connection, or a
            // connection that is disconnecting or disconnected as a lost session.
            // DisconnectService is started first, and the relaunch is posted one second later.
            if (Constants.phone == null || Constants.MAP_PUSHER == null || Constants.MAP_PUSHER.getConnection() == null || Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.DISCONNECTING || Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.DISCONNECTED) {

                Intent disconnect = new Intent(AddFriendActivity.this, DisconnectService.class);
                startService(disconnect);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The Handler is created inside runOnUiThread, so it binds to the main
                        // looper and the delayed relaunch and finish run on the UI thread after
                        // 1000 ms.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent passIntent = new Intent(AddFriendActivity.this, PusherInitializationActivity.class);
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
                // Rebuilds the shared user model from the login preferences only when it is null;
                // the id fields default to "0" and the other fields to an empty string when a key
                // is absent.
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
                Constants.OTHER_CLASS = true;

                gps = new GPSTrack(this);

                // GPSTracker is created only when the Play Services check fails, so customGPS
                // stays null otherwise; FetchAllContacts tries gps first and uses customGPS only
                // when it is non-null.
                if (!gps.checkPlayServices()) {
                    customGPS = new GPSTracker(this);
                }
                if (Constants.isConnected(this)) {
                    headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    headerLayout.setBackgroundColor(Color.RED);
                    Constants.connectionfailedDialog(this, getResources().getString(R.string.internet_failed));
                }
            }
        }

        // Registered on every resume, including the paths that are about to finish, and
        // unregistered in onPause, so each registration has a matching removal.
        LocalBroadcastManager.getInstance(this).registerReceiver(cabToastReceiver, new IntentFilter("cabCall"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mInternetReceiver, new IntentFilter("internet"));
        LocalBroadcastManager.getInstance(this).registerReceiver(cabTryAgainReceiver, new IntentFilter("cabTryAgain"));
    }

    /**
     * Binds the views, builds the country-code list, picks a default code from the SIM country,
     * styles the toolbar and buttons, and attaches the click, touch and focus listeners before
     * calculateDimensions sizes everything. The email and phone focus listeners set up here drive
     * the server validation that check_credentials relies on.
     */
    public void initializeViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.add_friend_header);
        back = (ImageView) findViewById(R.id.toolbar_menu);
        profilePic = (CircleImageView) findViewById(R.id.add_friend_image);
        saveFriend = (TextView) findViewById(R.id.save_friend);
        fetchContacts = (TextView) findViewById(R.id.fetch_contacts);
        topPadding = saveFriend.getPaddingTop();
        bottomPadding = saveFriend.getPaddingBottom();
        userName = (CustomEditText) findViewById(R.id.add_friend_username);
        email = (CustomEditText) findViewById(R.id.add_friend_email);
        phone = (CustomTelephoneEditText) findViewById(R.id.phone_text);
        search = (ImageView) findViewById(R.id.toolbar_search);
        plusIcon = (ImageView) findViewById(R.id.add_friend_plus_icon);
        upload = (TextView) findViewById(R.id.add_friend_upload_txt);
        screenName = (ImageView) findViewById(R.id.toolbar_screen_name_image);
        screenNameText = (TextView) findViewById(R.id.toolbar_screen_name_text);
        countryFlag = (ImageView) findViewById(R.id.telephone_country_flag);
        countryNumber = (TextView) findViewById(R.id.telephone_country_number);
        phoneLayout = (RelativeLayout) findViewById(R.id.add_friend_phone_layout);
        phoneCountryLayout = (RelativeLayout) findViewById(R.id.phone_country_layout);

        // Runs before every draw and copies the phone field's measured height to the country-code
        // box, so the two stay the same height even after the field re-measures; returning true
        // lets the draw go ahead.
        ViewTreeObserver vto = phone.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                phoneCountryLayout.getLayoutParams().height = phone.getMeasuredHeight();
                return true;
            }
        });

        // Constants.images and Constants.NUMBERS are read as parallel arrays, where entry i pairs
        // a flag drawable with its dialling number; the loop runs over images.length, so NUMBERS
        // needs at least that many entries.
        for (int count = 0; count < Constants.images.length; count++) {
            TelephoneModel model = new TelephoneModel();
            model.image = Constants.images[count];
            model.number = Constants.NUMBERS[count];
            telephoneArrayList.add(model);
        }

        // Matches the SIM's country ISO code against Constants.countries ignoring case and uses
        // the same index into NUMBERS and images for the default code and flag. The first match
        // wins; with no match the country box keeps whatever the layout sets.
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String countryID = manager.getSimCountryIso().toUpperCase();
        for (int count = 0; count < Constants.countries.length; count++) {
            if (countryID.toUpperCase().equalsIgnoreCase(Constants.countries[count].toUpperCase())) {
                countryNumber.setText(String.valueOf(Constants.NUMBERS[count]));
                countryFlag.setImageResource(Constants.images[count]);
                break;
            }
        }

        screenNameText.setText(getResources().getString(R.string.friend));
        screenNameText.setVisibility(View.VISIBLE);
        back.setImageResource(R.drawable.ic_back);
        search.setVisibility(View.INVISIBLE);
        screenName.setVisibility(View.GONE);

        textFont = Typeface.createFromAsset(getAssets(), "Lato-Regular_0.ttf");
        boldFont = Typeface.createFromAsset(getAssets(), "Lato-Bold.ttf");

        email.setTypeface(textFont);
        phone.setTypeface(textFont);
        userName.setTypeface(textFont);
        upload.setTypeface(textFont);

        saveFriend.setTypeface(boldFont);
        fetchContacts.setTypeface(boldFont);
        phone.setSelection(1);

        saveFriend.setOnClickListener(this);
        back.setOnClickListener(this);
        fetchContacts.setOnClickListener(this);
        plusIcon.setOnClickListener(this);
        phoneCountryLayout.setOnClickListener(this);

        // Swaps text colour and background between the pressed and released states. The padding is
        // reapplied because setBackgroundResource can replace it with the drawable's padding, and
        // returning false leaves the event unconsumed so the click listener still fires.
        saveFriend.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    saveFriend.setTextColor(Color.parseColor("#ffffff"));
                    v.setBackgroundResource(R.drawable.orange_button_background);
                    saveFriend.setPadding(0, topPadding, 0, bottomPadding);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    saveFriend.setTextColor(Color.parseColor("#b4b4b4"));
                    v.setBackgroundResource(R.drawable.orange_button_background_clicked);
                    saveFriend.setPadding(0, topPadding, 0, bottomPadding);
                }
                return false;
            }
        });

        // Same pressed and released styling as the save button, reusing the save button's padding
        // values so both buttons keep the same height.
        fetchContacts.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    fetchContacts.setTextColor(Color.parseColor("#ffffff"));
                    v.setBackgroundResource(R.drawable.orange_button_background);
                    fetchContacts.setPadding(0, topPadding, 0, bottomPadding);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    fetchContacts.setTextColor(Color.parseColor("#b4b4b4"));
                    v.setBackgroundResource(R.drawable.orange_button_background_clicked);
                    fetchContacts.setPadding(0, topPadding, 0, bottomPadding);
                }
                return false;
            }
        });

        // Darkens the back icon with a translucent black filter while pressed and clears it on
        // release; returning false keeps the click listener working.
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

        plusIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    plusIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    plusIcon.setColorFilter(Color.argb(75, 0, 0, 0));
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                return false;
            }
        });

        // On gaining focus, the text and its validity are saved and both flags cleared, so any
        // edit must be validated again. On losing focus, a well-formed address either restores the
        // saved result when the text is unchanged or starts a server check; a malformed non-empty
        // address turns red, and an empty one is left neutral because the email is optional.
        email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String emailText = email.getText().toString().trim();
                    if (Constants.checkString(emailText) && Constants.isValidEmail(emailText)) {
                        if (emailValid) {
                            System.out.println("already checked");
                        } else {
                            // Text unchanged since the field gained focus gets back the valid flag
                            // it had then, without a server call.
                            if (emailBeforeText.equalsIgnoreCase(emailText)) {
                                emailChecked = emailBeforeValid;
                                emailValid = emailBeforeValid;
                            } else {
                                if (Constants.isConnected(AddFriendActivity.this)) {
                                    headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                                    validateAsytask atask = new validateAsytask(Constants.VALIDATE_EMAIL);
                                    atask.execute();
                                } else {
                                    headerLayout.setBackgroundColor(Color.RED);
                                    Constants.connectionfailedDialog(AddFriendActivity.this, getResources().getString(R.string.internet_failed));
                                }
                            }
                        }
                    } else {
                        if (emailText.length() > 0) {
                            email.setBackgroundResource(R.drawable.placeholder_etext_red);
                            emailValid = false;
                        }
                    }
                } else {
                    emailBeforeText = email.getText().toString().trim();
                    emailBeforeValid = emailValid;
                    email.setBackgroundResource(R.drawable.placeholder_etext);
                    emailValid = false;
                    emailChecked = false;
                }
            }
        });

        phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Derives the local part on both focus gain and loss, so the snapshot and the
                // later comparison use the same form: an 11-character entry starting with "0"
                // loses that zero, turning "07123456789" into "7123456789", and any other entry is
                // used as typed.
                String phoneText = phone.getText().toString().trim();

                if (phone.getText().toString().startsWith("0") && phone.getText().toString().trim().length() == 11) {
                    actualPhoneText = phoneText.substring(1, phoneText.length());
                } else {
                    actualPhoneText = phone.getText().toString().trim();
                }
                if (!hasFocus) {
                    // Only a ten-character local part starts a server check, and unchanged text
                    // reuses the answer saved on focus gain. Non-empty input of any other length
                    // is marked red without a server call, while an empty field stays neutral.
                    if (Constants.checkString(actualPhoneText) && actualPhoneText.length() == 10) {
                        if (phoneValid) {
                            System.out.println("phone already checked");
                        } else {
                            if (phoneBeforeText.equalsIgnoreCase(actualPhoneText)) {
                                phoneChecked = phoneBeforeValid;
                                phoneValid = phoneBeforeValid;
                            } else {
                                if (Constants.isConnected(AddFriendActivity.this)) {
                                    headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                    validateAsytask atask = new validateAsytask(Constants.VALIDATE_TELEPHONE);
                                    atask.execute();
                                } else {
                                    headerLayout.setBackgroundColor(Color.RED);
                                    Constants.connectionfailedDialog(AddFriendActivity.this, getResources().getString(R.string.internet_failed));
                                }
                            }
                        }
                    } else {
                        if (actualPhoneText.length() > 0) {
                            phone.setBackgroundResource(R.drawable.placeholder_etext_red);
                            phoneValid = false;
                        }
                    }
                } else {
                    // Snapshot for the unchanged-text shortcut, then both flags are cleared so
                    // check_credentials treats the number as unanswered until focus leaves and a
                    // check completes.
                    phoneBeforeText = actualPhoneText;
                    phoneBeforeValid = phoneValid;
                    phone.setBackgroundResource(R.drawable.placeholder_etext);
                    phoneValid = false;
                    phoneChecked = false;
                }
            }
        });

        // The name has no server check; both focus events reset the neutral background, undoing
        // the red mark check_credentials sets for an empty name.
        userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String text = userName.getText().toString().trim();
                    if (Constants.checkString(text)) {
                        userName.setBackgroundResource(R.drawable.placeholder_etext);
                    }
                } else {
                    userName.setBackgroundResource(R.drawable.placeholder_etext);
                }
            }
        });
        calculateDimensions();
    }

    /**
     * Sizes and places the header, photo, plus icon, fields and buttons as fractions of the
     * display. On a 1080 x 1920 display the photo is 324 px square with a 115 px top margin, the
     * plus icon sits 615 px from the left, the fields and buttons are 864 px wide and the header
     * is 153 px high.
     */
    public void calculateDimensions() {
        Display display = Constants.getDeviceDimension(this);

        RelativeLayout.LayoutParams relativeParams_Tick = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams_Tick.setMargins(0, (int) (0.06 * display.getHeight()), 0, 0);
        relativeParams_Tick.addRule(RelativeLayout.CENTER_HORIZONTAL);
        profilePic.setLayoutParams(relativeParams_Tick);
        profilePic.getLayoutParams().width = (int) (0.3 * display.getWidth());
        profilePic.getLayoutParams().height = (int) (0.3 * display.getWidth());
        // Keeps the photo's side length so a gallery picture is decoded near the size it is shown
        // at, 324 px in the example above.
        imageHeight = (int) (0.3 * display.getWidth());
        profilePic.setBorderColor(Color.WHITE);
        profilePic.setBorderWidth(5);

        float left = (float) (0.57 * display.getWidth());
        float top = (float) (0.06 * display.getHeight());
        RelativeLayout.LayoutParams relative_plus = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relative_plus.setMargins((int) left, (int) top, 0, 0);
        plusIcon.setLayoutParams(relative_plus);

        LinearLayout.LayoutParams userParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        userParams.setMargins(0, (int) (0.05 * display.getHeight()), 0, 0);
        userParams.gravity = Gravity.CENTER_HORIZONTAL;
        userName.setLayoutParams(userParams);
        userName.getLayoutParams().width = (int) (0.8 * display.getWidth());

        LinearLayout.LayoutParams emailParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        emailParams.setMargins(0, (int) (0.008 * display.getHeight()), 0, 0);
        emailParams.gravity = Gravity.CENTER_HORIZONTAL;
        email.setLayoutParams(emailParams);
        email.getLayoutParams().width = (int) (0.8 * display.getWidth());

        LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        phoneParams.setMargins(0, (int) (0.008 * display.getHeight()), 0, 0);
        phoneParams.gravity = Gravity.CENTER_HORIZONTAL;
        phoneLayout.setLayoutParams(phoneParams);
        phoneLayout.getLayoutParams().width = (int) (0.8 * display.getWidth());

        headerLayout.getLayoutParams().height = (int) (0.08 * display.getHeight());

        LinearLayout.LayoutParams signParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        signParams.setMargins(0, (int) (0.03 * display.getHeight()), 0, 0);
        signParams.gravity = Gravity.CENTER_HORIZONTAL;
        saveFriend.setLayoutParams(signParams);
        saveFriend.getLayoutParams().width = (int) (0.8 * display.getWidth());

        LinearLayout.LayoutParams fetchParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        fetchParams.setMargins(0, (int) (0.03 * display.getHeight()), 0, 20);
        fetchParams.gravity = Gravity.CENTER_HORIZONTAL;
        fetchContacts.setLayoutParams(fetchParams);
        fetchContacts.getLayoutParams().width = (int) (0.8 * display.getWidth());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hides the keyboard, then offers the gallery as the positive button and the camera as
            // the negative button of the picture dialog.
            case R.id.add_friend_plus_icon:
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(email.getWindowToken(), 0);
                new AlertDialog.Builder(this)
                        .setTitle("Select Picture")
                        .setMessage("Complete action using")
                        .setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                intent.setType("image/*");
                                Intent chooser = Intent.createChooser(intent, "Choose a Picture");
                                startActivityForResult(chooser, Constants.RESULT_LOAD_IMAGE);
                            }
                        })
                        .setNegativeButton("Camera", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The camera writes to a new file in the external storage root
                                // named IMG plus a yyyyMMdd_HHmmss timestamp; imagePath is set
                                // before startCameraActivity because that method and
                                // onActivityResult both read the field.
                                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                                imagePath = Environment.getExternalStorageDirectory() + "/IMG" + timeStamp + ".jpg";
                                startCameraActivity();
                            }
                        })
                        .setIcon(R.mipmap.ic_launcher)
                        .show();
                break;
            case R.id.save_friend:
                InputMethodManager key = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                key.hideSoftInputFromWindow(email.getWindowToken(), 0);

                // Clearing focus fires the blur listeners, which may start server checks, and
                // check_credentials then runs at once. Such a check cannot finish first, because
                // validateAsytask's onPostExecute runs later on this same thread, so a pending
                // field shows red and the success path clicks save again once the phone is
                // accepted.
                saveClick = true;
                email.clearFocus();
                userName.clearFocus();
                phone.clearFocus();
                check_credentials();
                break;
            case R.id.fetch_contacts:
                InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                input.hideSoftInputFromWindow(email.getWindowToken(), 0);

                if (Constants.isConnected(this)) {
                    headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                    // A fresh contactList is created for each scan, so FetchAllContacts starts its
                    // duplicate checks from an empty list, and the task is stored so onPause can
                    // cancel it.
                    contactList = new ArrayList<ContactModel>();
                    fetchContactTask = new FetchAllContacts();
                    fetchContactTask.execute();
                } else {
                    headerLayout.setBackgroundColor(Color.RED);
                    Constants.connectionfailedDialog(this, getResources().getString(R.string.internet_failed));
                }
                break;
            case R.id.toolbar_menu:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(email.getWindowToken(), 0);

                // Stores "menu" = Constants.FRIEND before finishing, as onBackPressed and a
                // successful AddFriendProfile also do.
                loginDetailPref_editor.putInt("menu", Constants.FRIEND);
                loginDetailPref_editor.apply();
                finish();
                overridePendingTransition(R.anim.backleft, R.anim.backright);
                break;
            case R.id.phone_country_layout:
                LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.telephone_popup, null);
                // Shows the country-code list in a centred popup built from telephoneArrayList.
                // Choosing a row copies its number and flag into the country box, which
                // check_credentials and validateAsytask both read as the prefix for the phone
                // number.
                final PopupWindow popupWindow = new PopupWindow(
                        popupView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                telephoneList = (ListView) popupView.findViewById(R.id.telephone_list_view);
                telephoneClose = (ImageView) popupView.findViewById(R.id.telephone_popup_close);

                final TelephoneAdapter adapter = new TelephoneAdapter(AddFriendActivity.this, telephoneArrayList);
                telephoneList.setAdapter(adapter);

                telephoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        TelephoneModel model = adapter.getItem(position);

                        countryNumber.setText(String.valueOf(model.number));
                        countryFlag.setImageResource(model.image);
                        popupWindow.dismiss();
                    }
                });

                telephoneClose.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });

                // Focusable and touchable outside, with a background drawable set, so back presses
                // and taps outside the popup dismiss it as well as the close icon; measure(0, 0)
                // measures the content without constraints before it is shown.
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setTouchable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupView.measure(0, 0);
                popupWindow.showAtLocation(phoneCountryLayout, Gravity.CENTER, 0, 0);
                break;
        }
    }

    /**
     * Runs the save checks in a fixed order and marks only the first failing field red. The name
     * is required. The email is optional, but if present it must be well formed and accepted by
     * the server. The phone must have a ten-digit local part, have been answered and have been
     * accepted. Only when all pass and the device is online does the lookup start, with the local
     * phone part; CheckFriendProfile adds the country number.
     */
    private void check_credentials() {
        String emailText = email.getText().toString().trim();
        String usernameText = userName.getText().toString().trim();

        String phoneText = phone.getText().toString().trim();
        // The same leading-zero rule as the phone focus listener, applied here to the trimmed
        // text.
        if (phoneText.startsWith("0") && phoneText.length() == 11) {
            actualPhoneText = phoneText.substring(1, phoneText.length());
        } else {
            actualPhoneText = phone.getText().toString().trim();
        }
        // From here phoneText is the country number plus the local part. Only a ten-digit local
        // part is accepted below, whatever the length of the country number.
        phoneText = countryNumber.getText().toString().trim() + actualPhoneText;

        System.out.println("values    " + emailValid + "   " + phoneValid + "    " + countryNumber.getText().toString());
        // The branches are tried top to bottom and stop at the first failure, so each tap newly
        // marks only one field red; each failure branch re-enables saveFriend so another attempt
        // is possible.
        if (usernameText.length() == 0) {
            userName.setBackgroundResource(R.drawable.placeholder_etext_red);
            saveFriend.setEnabled(true);
        } else if (emailText.length() != 0 && !Constants.isValidEmail(emailText)) {
            email.setBackgroundResource(R.drawable.placeholder_etext_red);
            emailValid = false;
            saveFriend.setEnabled(true);
        } else if (emailText.length() != 0 && Constants.isValidEmail(emailText) && (!emailValid || !emailChecked)) {
            email.setBackgroundResource(R.drawable.placeholder_etext_red);
            emailValid = false;
            saveFriend.setEnabled(true);
        } else if (phoneText.length() != countryNumber.getText().toString().trim().length() + 10) {
            phone.setBackgroundResource(R.drawable.placeholder_etext_red);
            phoneValid = false;
            saveFriend.setEnabled(true);
        } else if (!phoneChecked) {
            phone.setBackgroundResource(R.drawable.placeholder_etext_red);
            phoneValid = false;
            saveFriend.setEnabled(true);
        } else if (!phoneValid) {
            phone.setBackgroundResource(R.drawable.placeholder_etext_red);
            phoneChecked = false;
            saveFriend.setEnabled(true);
        } else {
            if (Constants.isConnected(this)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                userName.setBackgroundResource(R.drawable.placeholder_etext);
                email.setBackgroundResource(R.drawable.placeholder_etext);
                phone.setBackgroundResource(R.drawable.placeholder_etext);
                CheckFriendProfile(true, usernameText, emailText, actualPhoneText);
            } else {
                headerLayout.setBackgroundColor(Color.RED);
                Constants.connectionfailedDialog(this, getResources().getString(R.string.internet_failed));
            }
        }
    }

    /**
     * Deletes any file already at imagePath and recycles the bitmap held in imageData before
     * asking the camera app to write a full-size JPEG there through EXTRA_OUTPUT. The result
     * arrives in onActivityResult under RESULT_TAKE_PICTURE, which reads the file back from the
     * same imagePath.
     */
    protected void startCameraActivity() {
        File file = new File(imagePath);
        if (file.exists()) {
            file.delete();
            imageData.recycle();
        }

        Uri outputFileUri = Uri.fromFile(file);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, Constants.RESULT_TAKE_PICTURE);
    }

    /**
     * Reverses what onResume set up: stops the home watcher, drops the friend dialog, hides the
     * keyboard and unregisters the three receivers. friendDialog is set to null even if dismissing
     * throws, so later code starts without a dialog.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mHomeWatcher.stopWatch();

        try {
            if (friendDialog != null && friendDialog.isShowing()) {
                friendDialog.dismiss();
            }
        } catch (final IllegalArgumentException e) {
            // Do nothing.
        } catch (final Exception e) {
            // Do nothing.
        } finally {
            friendDialog = null;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(email.getWindowToken(), 0);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cabToastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mInternetReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cabTryAgainReceiver);

        // A contact scan that is still queued or running is cancelled with interruption allowed,
        // so its onPostExecute does not run and no chooser appears after leaving; a null task only
        // logs.
        if (fetchContactTask == null) {
            System.out.println("task   " + fetchContactTask);
        } else if (fetchContactTask != null && fetchContactTask.getStatus() != null && fetchContactTask.getStatus().equals(AsyncTask.Status.RUNNING)
                || fetchContactTask.getStatus().equals(AsyncTask.Status.PENDING)) {
            fetchContactTask.cancel(true);
        }
    }

    /**
     * Acts only on RESULT_OK. A gallery pick is decoded, copied into the MediaStore and resolved
     * to a file path, so both sources continue from imagePath. Each branch then refuses files over
     * 4194304 bytes, decodes a down-sampled bitmap, rotates it by its EXIF orientation and shows
     * it in profilePic, which also makes it the photo AddFriendProfile uploads.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == Constants.RESULT_LOAD_IMAGE && null != data) {

                try {
                    Uri selectedImageURI = data.getData();

                    if (selectedImageURI != null && selectedImageURI.toString().length() > 0) {
                        try {
                            // The picked image is decoded at full size, inserted into the
                            // MediaStore by getImageUri, and the new entry's content URI is
                            // resolved to a path, because the size check, resizeBitmap and
                            // ExifInterface all read from a path rather than a URI.
                            Uri tempUri = getImageUri(getApplicationContext(), getBitmapFromUri(selectedImageURI));

                            // CALL THIS METHOD TO GET THE ACTUAL PATH
                            File finalFile = new File(getRealPathFromURI(this, tempUri));
                            // If any step above throws, the error goes on to the outer catch, so
                            // the previous imagePath is not used.
                            imagePath = finalFile.getAbsolutePath();
                            System.out.println("file    " + imagePath);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            throw e;
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        }
                    }

                    // The limit is checked on the file size on disk before decoding; an oversized
                    // file shows a dialog and leaves the displayed photo and imageData unchanged.
                    if (new File(imagePath).length() > 4194304) {
                        Constants.connectionfailedDialog(this, "Image size must be less than 2MB.");
                    } else {
                        imageData = resizeBitmap(imageHeight, imageHeight, imagePath);
                        try {
                            // For image not rotated in correct orientation
                            ExifInterface exif = new ExifInterface(imagePath);
                            int rotate = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                            // Only the three pure rotation tags change the angle; any other tag
                            // keeps a rotation of 0, so the picture stays as it was decoded.
                            int rotation = 0;
                            switch (rotate) {
                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    rotation = 90;
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_180:
                                    rotation = 180;
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    rotation = 270;
                                    break;
                            }

                            Matrix mat = new Matrix();
                            mat.postRotate(rotation);
                            // Rotating by 90 or 270 swaps width and height, so a 500 x 375 bitmap
                            // becomes 375 x 500; if reading EXIF or rotating throws, imageData
                            // keeps the unrotated bitmap.
                            Bitmap correctBmp = Bitmap.createBitmap(imageData, 0, 0, imageData.getWidth(), imageData.getHeight(), mat, true);
                            imageData = correctBmp;
                        } catch (Exception e) {
                            // No need to do anything
                        }

                        profilePic.setImageBitmap(imageData);
                        profilePic.setBorderWidth(5);
                        profilePic.setBorderColor(Color.parseColor("#ffffff"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == Constants.RESULT_TAKE_PICTURE) {
                switch (resultCode) {
                    // CASES BASED ON THE RESULT WE GET BACK
                    case RESULT_OK:
                        if (new File(imagePath).length() > 4194304) {
                            Constants.connectionfailedDialog(this, "Image size must be less than 2MB.");
                        } else {
                            // The camera branch decodes towards half the screen width, 540 px on a
                            // 1080-wide display, through a local variable that hides the
                            // imageHeight field, so the value the gallery branch uses stays
                            // unchanged.
                            int imageHeight = (int) (0.5 * Constants.getDeviceDimension(this).getWidth());
                            imageData = resizeBitmap(imageHeight, imageHeight, imagePath);
                            try {
                                // For image not rotated in correct orientation
                                ExifInterface exif = new ExifInterface(imagePath);
                                int rotate = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                                int rotation = 0;
                                switch (rotate) {
                                    case ExifInterface.ORIENTATION_ROTATE_90:
                                        rotation = 90;
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_180:
                                        rotation = 180;
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_270:
                                        rotation = 270;
                                        break;
                                }

                                Matrix mat = new Matrix();
                                mat.postRotate(rotation);
                                Bitmap correctBmp = Bitmap.createBitmap(imageData, 0, 0, imageData.getWidth(), imageData.getHeight(), mat, true);
                                imageData = correctBmp;
                            } catch (Exception e) {
                                // No need to do anything
                            }

                            profilePic.setImageBitmap(imageData);
                            profilePic.setBorderWidth(5);
                            profilePic.setBorderColor(Color.parseColor("#ffffff"));
                        }
                        break;
                    case RESULT_CANCELED:
                        Log.i("AndroidProgrammerGuru", "User cancelled");
                        break;
                }
            }
        }
    }

    /**
     * Reads only the image bounds first, then decodes with inSampleSize, so a large photo is not
     * loaded at full size. The result is also stored in imageData, so the display and the later
     * upload use the same bitmap.
     */
    public Bitmap resizeBitmap(int targetW, int targetH, String imagePath) {

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = 1;
        if ((targetW > 0) || (targetH > 0)) {
            // Integer division with the smaller ratio keeps both sides at or above the target: a
            // 4000 x 3000 photo with a 324 target gives min(12, 9) = 9. The decoder rounds this
            // down to a power of two, so it uses 8 and yields 500 x 375; a photo smaller than the
            // target gives 0, which the decoder treats as 1.
            scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        }

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        imageData = BitmapFactory.decodeFile(imagePath, bmOptions);
        return imageData;
    }


    /**
     * Inserts the bitmap into the MediaStore under the title "Title" and returns the content URI
     * of the new entry, parsed from the string that insertImage returns.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Opens the URI read-only through the content resolver and decodes the whole image at full
     * resolution; the descriptor is closed after decoding, and an IOException from opening is
     * passed to the caller.
     */
    private Bitmap getBitmapFromUri(Uri uri) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();
        return image;
    }

    /**
     * Runs the add-friend upload on AsyncTask's serial executor from API 11 on and with execute()
     * below that, so uploads started close together run one after another.
     */
    private void StartAsyncTaskInParallelAddFriend(AddFriendProfile task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        else
            task.execute();
    }

    /**
     * Records the friend menu in the preferences like the toolbar back button, then finishes with
     * the reverse slide animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(email.getWindowToken(), 0);
        loginDetailPref_editor.putInt("menu", Constants.FRIEND);
        loginDetailPref_editor.apply();
        finish();
        overridePendingTransition(R.anim.backleft, R.anim.backright);
    }

    /**
     * Asks the server for existing people matching the name, email and phone before adding. A
     * status of true means the phone is a local part from the form and gets the country number
     * prepended; the contact chooser passes false because FetchAllContacts has already normalised
     * its numbers. The lookup runs asynchronously through Retrofit, and its callback chooses
     * between a chooser dialog and a direct AddFriendProfile with friend id 0.
     */
    private void CheckFriendProfile(final boolean status, final String name, final String email, final String phone) {
        phoneText = phone;
        // Reuses a progress dialog that is already showing rather than stacking a second one on
        // top of it.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Checking Friend Availability...");
            dialog.setCancelable(false);
            dialog.show();
        }

        if (status) {
            phoneText = countryNumber.getText().toString().trim() + phoneText;
        }

        RestClient.GitApiInterface service = RestClient.getClient();
        friendList = new ArrayList<FriendModel>();
        Call<com.valrinia.restmodel.FriendModel> call = service.checkAddFriend("st_FriendQuickSea", name, email, phoneText);

        call.enqueue(new Callback<com.valrinia.restmodel.FriendModel>() {
            @Override
            public void onResponse(Call<com.valrinia.restmodel.FriendModel> call, Response<com.valrinia.restmodel.FriendModel> response) {
                Log.d("MainActivity", "Status Code = " + response.code() + "    " + response + "   " + call + "   " + response.body());

                // On a successful HTTP response the shared progress dialog is dismissed first, and
                // the field is cleared even if dismissing throws.
                if (response.isSuccess()) {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (final IllegalArgumentException e) {
                        // Do nothing.
                    } catch (final Exception e) {
                        // Do nothing.
                    } finally {
                        dialog = null;
                    }

                    com.valrinia.restmodel.FriendModel list = response.body();
                    Log.d("MainActivity", "response = " + DateFormat.getDateTimeInstance().format(new Date()) + "    " + new Gson().toJson(response.body()));
                    Log.d("MainActivity", "Items = " + list.getStFriendSea().size());

                    friendList = list.getStFriendSea();

                    // With at least one match a chooser lists them; with none, AddFriendProfile
                    // runs straight away with friend id 0 and the entered details.
                    if (friendList.size() > 0) {
                        friendDialog = new Dialog(AddFriendActivity.this);
                        friendDialog.setTitle("Add as friend...");
                        friendDialog.setContentView(R.layout.frienddialog);
                        ListView dialog_ListView = (ListView) friendDialog.findViewById(R.id.friend_dialog_list);

                        FriendDialogAdapter adapter = new FriendDialogAdapter(AddFriendActivity.this, friendList);
                        dialog_ListView.setAdapter(adapter);
                        friendDialog.show();

                        dialog_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    if (friendDialog != null && friendDialog.isShowing()) {
                                        friendDialog.dismiss();
                                    }
                                } catch (final IllegalArgumentException e) {
                                    // Do nothing.
                                } catch (final Exception e) {
                                    // Do nothing.
                                } finally {
                                    friendDialog = null;
                                }

                                //Check if friend already exist
                                boolean match = false;
                                // Compares the picked person's id with every entry of
                                // Constants.FRIEND_LIST, ignoring case; the loop stops at the
                                // first match, and an empty list leaves match false so the add
                                // goes ahead.
                                for (int count = 0; count < Constants.FRIEND_LIST.size(); count++) {
                                    if (Constants.FRIEND_LIST.get(count).getFriendId().equalsIgnoreCase(friendList.get(position).getFriendId())) {
                                        match = true;
                                        break;
                                    } else {
                                        match = false;
                                    }
                                }
                                if (!match) {
                                    if (Constants.isConnected(AddFriendActivity.this)) {
                                        headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                                        // The server id string is parsed to an int; the name,
                                        // email and number sent are still the ones typed or
                                        // picked, not the matched person's.
                                        AddFriendActivity.this.StartAsyncTaskInParallelAddFriend(new AddFriendProfile(name, email, phoneText, Integer.parseInt(friendList.get(position).getFriendId())));
                                    } else {
                                        headerLayout.setBackgroundColor(Color.RED);
                                        Constants.connectionfailedDialog(AddFriendActivity.this, getResources().getString(R.string.internet_failed));
                                    }
                                } else {
                                    Constants.connectionfailedDialog(AddFriendActivity.this, "Friend is already added to your friend list");
                                }
                            }
                        });
                    } else {
                        AddFriendActivity.this.StartAsyncTaskInParallelAddFriend(new AddFriendProfile(name, email, phoneText, 0));
                    }
                } else {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (final IllegalArgumentException e) {
                        // Do nothing.
                    } catch (final Exception e) {
                        // Do nothing.
                    } finally {
                        dialog = null;
                    }

                    // A non-success HTTP status is not reported as an error: after the progress
                    // dialog is dismissed, the add goes ahead with friend id 0 when the device is
                    // online.
                    if (Constants.isConnected(AddFriendActivity.this)) {
                        headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                        AddFriendActivity.this.StartAsyncTaskInParallelAddFriend(new AddFriendProfile(name, email, phoneText, 0));
                    } else {
                        headerLayout.setBackgroundColor(Color.RED);
                        Constants.connectionfailedDialog(AddFriendActivity.this, getResources().getString(R.string.internet_failed));
                    }
                }
            }

            // A network or conversion failure only dismisses the dialog and shows Constants.ERROR;
            // nothing is added.
            @Override
            public void onFailure(Call<com.valrinia.restmodel.FriendModel> call, Throwable t) {
                t.printStackTrace();
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final IllegalArgumentException e) {
                    // Do nothing.
                } catch (final Exception e) {
                    // Do nothing.
                } finally {
                    dialog = null;
                }
                Constants.connectionfailedDialog(AddFriendActivity.this, Constants.ERROR);
            }
        });
    }

    /**
     * Reads every device contact that has a phone number, normalises each number to digits with a
     * country prefix, drops duplicates, and in onPostExecute offers the list in a chooser whose
     * rows go to CheckFriendProfile. All reading and normalising happens in doInBackground, and
     * only the dialog work happens on the main thread.
     */
    class FetchAllContacts extends AsyncTask<String, String, String> {
        /**
         * Holds the country name from the location lookup, then the dialling code CountryCodes
         * maps it to; before mapping it is null when neither tracker returns a location.
         */
        String country;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialog == null || !dialog.isShowing()) {
                dialog = new ProgressDialog(AddFriendActivity.this);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setMessage("Fetching all contacts...");
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Prefers the Play Services tracker; customGPS is tried only when gps returns no
            // location and the fallback tracker was created in onResume.
            if (gps.displayLocation() != null) {
                latitude = gps.displayLocation().getLatitude();
                longitude = gps.displayLocation().getLongitude();

                country = Constants.fetchCountryNameUsingGoogleMap(latitude, longitude);
            } else if (customGPS != null && customGPS.getLocation() != null) {
                latitude = customGPS.getLatitude();
                longitude = customGPS.getLongitude();

                country = Constants.fetchCountryNameUsingGoogleMap(latitude, longitude);
            }

            CountryCodes code = new CountryCodes();
            country = code.getPhone(country);
            System.out.println("code is  " + latitude + "   " + longitude + "   " + country);

            ContentResolver cr = getContentResolver();
            // Contacts are read in ascending display-name order, which also becomes the order of
            // the chooser, and their phone rows are then queried per contact id.
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
            if (cur != null && cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    // HAS_PHONE_NUMBER is stored as text and parsed to an int here; contacts whose
                    // value is 0 are skipped.
                    if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        if (pCur != null) {
                            while (pCur.moveToNext()) {
                                ContactModel model = new ContactModel();
                                model.phoneNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                model.name = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                                String[] projection = new String[]{
                                        ContactsContract.CommonDataKinds.Email.DATA,
                                        ContactsContract.CommonDataKinds.Email.TYPE};

                                // Email rows are queried again for every phone row; the loop walks
                                // all of them and keeps the last address, so a contact with
                                // several emails gets only its final one, and a contact with none
                                // leaves model.email unset.
                                Cursor email = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{String.valueOf(id)}, null);
                                int contactEmailColumnIndex;

                                if (email != null) {
                                    if (email.moveToFirst()) {
                                        contactEmailColumnIndex = email.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

                                        while (!email.isAfterLast()) {
                                            model.email = email.getString(contactEmailColumnIndex);
                                            email.moveToNext();
                                        }
                                    }
                                    email.close();
                                }

                                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                                try {
                                    // phone must begin with '+'
                                    Phonenumber.PhoneNumber swissNumberProto = phoneUtil.parse(model.phoneNumber, "");
                                    int countryCode = swissNumberProto.getCountryCode();
                                    Log.e("Counrty", countryCode + "   " + swissNumberProto.getNationalNumber() + "   " + swissNumberProto.hasNumberOfLeadingZeros());

                                    boolean found = false;
                                    // E164 output is '+' followed by digits, so "+44 7123 456789"
                                    // becomes "+447123456789" and is stored as "447123456789"; the
                                    // replaceAll calls also strip any remaining spaces and
                                    // separators.
                                    String repPhone = phoneUtil.format(swissNumberProto, PhoneNumberUtil.PhoneNumberFormat.E164).trim();
                                    if (repPhone.startsWith("+")) {
                                        repPhone = repPhone.substring(1).replaceAll("\\s+", "").replaceAll("[-+.^:,]", "");
                                        model.phoneNumber = repPhone;
                                    }
                                    // A row is skipped when any kept entry has the same number or
                                    // the same name, both compared ignoring case, so only the
                                    // first kept number of a contact with several numbers
                                    // survives.
                                    for (int count = 0; count < contactList.size(); count++) {
                                        if (contactList.get(count).phoneNumber.equalsIgnoreCase(repPhone) || contactList.get(count).name.equalsIgnoreCase(model.name)) {
                                            found = true;
                                            break;
                                        } else {
                                            found = false;
                                        }
                                    }

                                    System.out.println("data    " + model.name + "   " + model.phoneNumber + "   " + model.email);
                                    if (found) {
                                        System.out.println("already added");
                                    } else {
                                        contactList.add(model);
                                        System.out.println("contact added");
                                    }
                                } catch (NumberParseException e) {
                                    System.out.println("NumberParseException was thrown: " + e.toString());
                                    try {
                                        if (Constants.checkString(model.phoneNumber)) {
                                            model.phoneNumber = model.phoneNumber.replaceAll("[-+.^:,]", "").trim().replaceAll("\\s+", "");

                                            if (model.phoneNumber.trim().length() == 10) {
                                                model.phoneNumber = country + model.phoneNumber;
                                                System.out.println("number now1   " + model.phoneNumber);
                                            } else if (model.phoneNumber.trim().length() == 11) {
                                                if (model.phoneNumber.startsWith("0")) {
                                                    model.phoneNumber = country + model.phoneNumber.substring(1);
                                                    System.out.println("number now2   " + model.phoneNumber);
                                                } else {
                                                    System.out.println("number now3  no need to add " + model.phoneNumber);
                                                }
                                            }
                                        }

                                        // The same duplicate rule as the parsed branch, applied to
                                        // the locally normalised number.
                                        boolean found = false;
                                        for (int count = 0; count < contactList.size(); count++) {
                                            if (contactList.get(count).phoneNumber.equalsIgnoreCase(model.phoneNumber) || contactList.get(count).name.equalsIgnoreCase(model.name)) {
                                                found = true;
                                                break;
                                            } else {
                                                found = false;
                                            }
                                        }

                                        System.out.println("data    " + model.name + "   " + model.phoneNumber + "   " + model.email);
                                        if (found) {
                                            System.out.println("already added");
                                        } else {
                                            contactList.add(model);
                                            System.out.println("contact added");
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            pCur.close();
                        }
                    }
                }
                cur.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Closes the progress dialog and any open chooser, then clears both fields, so a
            // chooser left from an earlier lookup is replaced rather than stacked.
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (friendDialog != null && friendDialog.isShowing()) {
                    friendDialog.dismiss();
                }
            } catch (final IllegalArgumentException e) {
                // Do nothing.
            } catch (final Exception e) {
                // Do nothing.
            } finally {
                dialog = null;
                friendDialog = null;
            }

            if (contactList.size() > 0) {
                friendDialog = new Dialog(AddFriendActivity.this);
                friendDialog.setTitle("Add as friend...");
                friendDialog.setContentView(R.layout.frienddialog);
                ListView dialog_ListView = (ListView) friendDialog.findViewById(R.id.friend_dialog_list);

                ContactAdapter adapter = new ContactAdapter(AddFriendActivity.this, contactList);
                dialog_ListView.setAdapter(adapter);
                friendDialog.show();

                dialog_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (Constants.isConnected(AddFriendActivity.this)) {
                            headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                            // Contact numbers already carry their prefix, hence status false; the
                            // contact chooser stays open while the lookup runs.
                            CheckFriendProfile(false, contactList.get(position).name, contactList.get(position).email, contactList.get(position).phoneNumber);
                        } else {
                            headerLayout.setBackgroundColor(Color.RED);
                            Constants.connectionfailedDialog(AddFriendActivity.this, getResources().getString(R.string.internet_failed));
                        }
                    }
                });
            } else {
                // An empty list, including when the contacts query returns nothing or null, shows
                // "No contact found" in the same dialog used for connection errors.
                Constants.connectionfailedDialog(AddFriendActivity.this, "No contact found");
            }
        }
    }

    /**
     * Sends either the email or the full phone number to the server's validation call and turns
     * the reply into the valid/checked flags that the focus listeners and check_credentials share.
     * The mode is fixed by the constructor argument, which is compared ignoring case with
     * VALIDATE_EMAIL and VALIDATE_TELEPHONE.
     */
    private class validateAsytask extends AsyncTask<String, String, String> {
        WebServiceParse service_parse;
        String response;
        String validate_txt, result, country_code;

        validateAsytask(String validate_txt) {
            this.validate_txt = validate_txt;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress message follows the mode, and as elsewhere a dialog that is already
            // showing is reused.
            if (dialog == null || !dialog.isShowing()) {
                dialog = new ProgressDialog(AddFriendActivity.this);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                if (validate_txt.equalsIgnoreCase(Constants.VALIDATE_EMAIL)) {
                    dialog.setMessage("Validating email...");
                } else {
                    dialog.setMessage("Validating phone number...");
                }
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Recomputes actualPhoneText with the same leading-zero rule, so the number checked
            // matches the one check_credentials builds; the field text is read when the task runs,
            // not when it was created.
            String phone1 = phone.getText().toString().trim();

            if (phone.getText().toString().startsWith("0") && phone.getText().toString().trim().length() == 11) {
                actualPhoneText = phone1.substring(1, phone1.length());
            } else {
                actualPhoneText = phone.getText().toString().trim();
            }
            service_parse = new WebServiceParse();
            try {
                if (validate_txt.equalsIgnoreCase(Constants.VALIDATE_EMAIL)) {
                    // Both calls pass Constants.GB as the third argument; the phone is sent as the
                    // country number plus the local part, the same form CheckFriendProfile later
                    // sends.
                    response = service_parse.getValidationRes(validate_txt, email.getText().toString(), Constants.GB);
                } else if (validate_txt.equalsIgnoreCase(Constants.VALIDATE_TELEPHONE)) {
                    System.out.println("NUMBERS     " + countryNumber.getText().toString().trim() + "    " + actualPhoneText);
                    response = service_parse.getValidationRes(validate_txt, countryNumber.getText().toString().trim() + actualPhoneText, Constants.GB);
                }
                // A response that Constants.checkString accepts is trimmed and kept as result; any
                // other response, or an exception from the call, becomes Constants.ERROR.
                if (Constants.checkString(response)) {
                    if (response instanceof String) {
                        result = response.trim();
                    } else {
                        result = Constants.ERROR;
                    }
                } else {
                    result = Constants.ERROR;
                }

            } catch (Exception e) {
                result = Constants.ERROR;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String addressList) {
            super.onPostExecute(addressList);
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (final IllegalArgumentException e) {
                // Do nothing.
            } catch (final Exception e) {
                // Do nothing.
            } finally {
                dialog = null;
            }
            // Acceptance is a case-insensitive search for "true" anywhere in the reply, so a plain
            // "true" passes and so does a reply such as {"valid":true}.
            if (result.toLowerCase().contains("true")) {
                if (validate_txt.equalsIgnoreCase(Constants.VALIDATE_EMAIL)) {
                    email.setBackgroundResource(R.drawable.placeholder_etext);
                    emailValid = true;
                    emailChecked = true;
                } else {
                    if (validate_txt.equalsIgnoreCase(Constants.VALIDATE_TELEPHONE)) {
                        phone.setBackgroundResource(R.drawable.placeholder_etext);
                        phoneValid = true;
                        phoneChecked = true;
                    }
                }
                // Clicks save again when the phone is accepted and either the email is accepted or
                // a save tap is waiting; check_credentials then applies its own email rules.
                // saveClick is cleared on both sides of this test, after any re-click.
                if (((emailValid && emailChecked) || saveClick) && (phoneValid && phoneChecked)) {
                    saveFriend.performClick();
                    saveClick = false;
                } else {
                    saveClick = false;
                }
            } else {
                // A rejection or error marks the field red with checked true and valid false, so
                // check_credentials reports it through the rejected branch rather than the
                // unanswered one, and any waiting save is dropped.
                saveClick = false;
                if (validate_txt.equalsIgnoreCase(Constants.VALIDATE_EMAIL)) {
                    email.setBackgroundResource(R.drawable.placeholder_etext_red);
                    emailValid = false;
                    emailChecked = true;
                } else {
                    if (validate_txt.equalsIgnoreCase(Constants.VALIDATE_TELEPHONE)) {
                        phone.setBackgroundResource(R.drawable.placeholder_etext_red);
                        phoneValid = false;
                        phoneChecked = true;
                    }
                }
            }
        }
    }

    /**
     * Uploads the friend's name, email, phone and optional photo together with the chosen server
     * friend id, which is 0 when no match was picked. On success it deletes the local picture,
     * resets the pin coordinates and restarts the app at the map screen's friend view; otherwise
     * it shows the result message.
     */
    class AddFriendProfile extends AsyncTask<String, String, String> {
        String response, photoText, result;
        JSONObject jsonObject;
        boolean success = false;
        int friendId = 0;

        String userText, emailText, phoneText;

        public AddFriendProfile(String name, String email, String phone, int friednId) {
            this.userText = name;
            this.emailText = email;
            this.phoneText = phone;
            this.friendId = friednId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialog == null || !dialog.isShowing()) {
                dialog = new ProgressDialog(AddFriendActivity.this);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setMessage("Adding Friend...");
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            jsonMethod = new JSONMethods();
            friendList = new ArrayList<FriendModel>();

            try {
                // The bitmap currently shown is re-encoded as JPEG at quality 100 and
                // Base64-encoded behind a data-URI prefix; with no photo, or if encoding throws,
                // photoText stays null and the upload goes without an image.
                if (imageData != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    imageData.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] byte_arr = stream.toByteArray();
                    photoText = "data:image/png;base64," + Base64.encodeBytes(byte_arr);

                    System.out.println("pic encoded");
                }
            } catch (Exception ex) {
                System.out.println("Image fetch error " + ex.getMessage());
            }

            // jsonMethod.addFriend runs synchronously on the background thread, and its raw
            // response alone decides the outcome below.
            response = jsonMethod.addFriend(this.userText, this.emailText, this.phoneText, photoText, this.friendId);
            // success depends only on Constants.checkString accepting the response; a response it
            // rejects leaves success false with Constants.ERROR as the message shown in
            // onPostExecute.
            if (Constants.checkString(response)) {
                try {
                    if (response instanceof String)
                        success = true;
                    else {
                        try {
                            jsonObject = new JSONObject();
                            if (jsonObject instanceof JSONObject) {
                                success = false;
                                result = jsonObject.optString("result");
                            }
                        } catch (Exception e) {
                            success = false;
                            result = Constants.ERROR;
                        }
                    }
                } catch (Exception e) {
                    success = false;
                    result = Constants.ERROR;
                }

            } else {
                result = Constants.ERROR;
                success = false;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String addressList) {
            super.onPostExecute(addressList);
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (final IllegalArgumentException e) {
                // Do nothing.
            } catch (final Exception e) {
                // Do nothing.
            } finally {
                dialog = null;
            }
            if (success) {
                // The photo file is removed only when both a path and a bitmap exist; a failed
                // delete is logged and does not stop the navigation.
                if (Constants.checkString(imagePath) && imageData != null) {
                    File file = new File(imagePath);
                    try {
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                Constants.PIN_CLICK_LATI = 0.0;
                Constants.PIN_CLICK_LONGI = 0.0;

                loginDetailPref_editor.putInt("menu", Constants.FRIEND);
                loginDetailPref_editor.apply();
                // Clears the task so the map screen becomes the new root, opened with "screen" =
                // "friend" after the friend menu is stored in the preferences.
                Intent friendScreen = new Intent(AddFriendActivity.this, MapScreenActivity.class);
                friendScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                friendScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                friendScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                friendScreen.putExtra("screen", "friend");
                startActivity(friendScreen);
                finish();
                overridePendingTransition(R.anim.left, R.anim.right);
            } else {
                Constants.connectionfailedDialog(AddFriendActivity.this, result);
            }
        }
    }
}
