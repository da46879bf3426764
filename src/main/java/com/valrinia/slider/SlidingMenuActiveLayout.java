/*
 * Builds the contents of a sliding side menu: a profile header with photo, name, rating and review
 * count, a list of section rows, a role switch and a logout row. The constructor inflates the
 * layout, binds the views and styles them from the static Constants.USER_MODEL, then routes clicks
 * to onClick. Each section click restyles all rows, updates MapScreenActivity's static toolbar
 * views, saves the choice in preferences and swaps the fragment in the container. Logout and the
 * role switch reset shared Constants state. The switch calls getEntityTypes, whose Retrofit
 * callback rebuilds USER_MODEL and the login preferences and then restarts the app at
 * PusherInitializationActivity.
 */
package com.valrinia.slider;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.parse.ParseInstallation;
import com.valrinia.R;
import com.valrinia.activity.DriverEditProfileActivity;
import com.valrinia.activity.LoginActivity;
import com.valrinia.activity.MapScreenActivity;
import com.valrinia.activity.PassengerEditProfileActivity;
import com.valrinia.activity.PusherInitializationActivity;
import com.valrinia.fragment.BookingFragment;
import com.valrinia.fragment.FavoriteFragment;
import com.valrinia.fragment.FriendFragment;
import com.valrinia.fragment.MessageFragment;
import com.valrinia.fragment.PlaceFragment;
import com.valrinia.model.GPSTracker;
import com.valrinia.model.RoleSelectionModel;
import com.valrinia.model.UserModel;
import com.valrinia.picasso.Picasso;
import com.valrinia.picasso.PicassoTools;
import com.valrinia.restclient.RestClient;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;
import com.valrinia.util.DisconnectService;
import com.valrinia.util.GPSTrack;
import com.valrinia.util.GlobalApplication;
import com.valrinia.webservice.JSONMethods;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the single click listener for every menu row, the switch text and the profile photo.
 * onClick dispatches on the clicked view's id. The context passed in must be an Activity, because
 * many handlers cast it to Activity for finish(), transitions and getFragmentManager().
 */
public class SlidingMenuActiveLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * The static view fields are shared by every instance, and initializeViews reassigns them.
     * After a second menu is built they point at the newest one, and an older instance's onClick
     * then styles those newer views.
     */
    public static RelativeLayout messageLayout;
    public static RelativeLayout logoutLayout;
    public static RelativeLayout friendLayout;
    public static RelativeLayout bookingLayout;
    /**
     * Divider lines under the friend, place and favorite rows. They are hidden together with those
     * rows whenever USER_MODEL's isUser is not "true".
     */
    public View friendViewLine;
    public View placeViewLine;
    public View favoriteViewLine;
    public static RelativeLayout placeLayout;
    public static RelativeLayout favoriteLayout;
    public static CircleImageView userImage;
    public static TextView messageCount;
    /**
     * Container of the unread count badge in the menu. The role switch hides it along with the
     * toolbar's count views.
     */
    public static LinearLayout messageCountLayout;
    LayoutInflater layoutInflater;
    /**
     * Since a parent is passed to inflate, the slider layout is attached to this RelativeLayout
     * and the returned root is this layout itself. That is why the plain findViewById calls in
     * initializeViews find the menu's views.
     */
    public View slideView;

    /**
     * Header and row labels. initializeViews gives the six row labels and the user name the bold
     * Lato font, and the welcome strip the regular one.
     */
    TextView welcomeText;
    TextView userName;
    TextView message;
    TextView logout;
    TextView friend;
    TextView place;
    TextView booking;
    TextView switchUser;
    TextView favorite;
    TextView reviewText;

    /**
     * Round icon holders. Their background swaps between white_background for the active row and
     * yellow_background for every other row.
     */
    LinearLayout messageIcon;
    LinearLayout logoutIcon;
    LinearLayout friendIcon;
    LinearLayout placeIcon;
    LinearLayout bookingIcon;
    LinearLayout favoriteIcon;

    /**
     * Row icons, swapped between each row's _active and _deactive drawables. settingIconImage is
     * the exception: it is only tinted while pressed.
     */
    ImageView messageIconImage;
    ImageView logoutIconImage;
    ImageView friendIconImage;
    ImageView placeIconImage;
    ImageView bookingIconImage;
    ImageView favoriteIconImage;
    ImageView settingIconImage;

    RatingBar rating;

    Typeface myFont;
    Typeface boldFont;

    /**
     * The SlidingMenu hosting this layout. The photo and settings icon toggle it unconditionally,
     * while section rows close it only if it is showing.
     */
    SlidingMenu menu;
    Context context;
    /**
     * Id of the container view whose fragment every section click replaces. It arrives as the
     * constructor's int argument named fragment, which is an id and not a Fragment.
     */
    int fragmentId;
    /**
     * Editor pair for "MyLoginPrefsFile". It holds the saved "menu" section and the "ready" and
     * "tracking" flags, and it is cleared on logout and when a role lookup fails.
     */
    SharedPreferences loginDetailPref;
    SharedPreferences.Editor loginDetailPref_editor;
    /**
     * Editor pair for "TPrefsFile". This class only ever clears it, on logout and when the
     * requested role is missing from the server's list.
     */
    SharedPreferences ToggleCounterPref;
    SharedPreferences.Editor ToggleCounterPref_Editor;
    /**
     * Keyboard service used to hide the soft keyboard before each screen change, so it does not
     * stay open over the new fragment.
     */
    InputMethodManager key;
    /**
     * Reassigned on every section click. These fields keep only the objects of the most recent
     * transaction.
     */
    Fragment fragment;
    FragmentTransaction mFragmentTransaction;
    FragmentManager fragmentManager;
    /**
     * Progress dialog created by getEntityTypes. It is dismissed by that method's callbacks and
     * also by deleteParse.onPostExecute, so whichever finishes first closes the dialog that is
     * current.
     */
    ProgressDialog dialog;
    /**
     * Side length of the profile photo in pixels, set in initializeViews to 30% of the display
     * width.
     */
    int imageHeight;
    /**
     * Role rows for the account. The list is replaced by an empty list before each request and
     * then by the server's list when a successful reply arrives.
     */
    List<RoleSelectionModel> roleSelectionList;
    /**
     * Records whether the multi-role loop in getEntityTypes matched the requested role. The value
     * persists between calls, but the loop writes it on every pass, so no stale value survives a
     * new lookup.
     */
    boolean found = false;
    Handler handler;
    /**
     * Second editor pair over the same "MyLoginPrefsFile" as loginDetailPref. getSharedPreferences
     * returns one shared instance per name, so a clear through either pair empties the file for
     * both. getEntityTypes writes the rebuilt profile through this pair.
     */
    SharedPreferences LoginDetailPref;
    SharedPreferences.Editor LoginDetailPref_editor;
    /**
     * Editor pair for "MyPrefsFile". getEntityTypes stores only the person, driver and business
     * ids there and never clears the file, so other keys in it survive a role switch.
     */
    SharedPreferences LoginParamsPref;
    SharedPreferences.Editor LoginParamsPref_editor;
    /**
     * Location helpers. GPSTrack is created for every menu, and GPSTracker only when
     * GPSTrack.checkPlayServices() returns false.
     */
    GPSTrack gps_track;
    GPSTracker gps;

    /**
     * The attrs argument goes to the superclass. The fields read by the listeners (context,
     * fragmentId, menu and the preference editors) are set before initializeViews, because the
     * settings icon listener created there captures menu and context.
     */
    public SlidingMenuActiveLayout(Context context, AttributeSet attrs, int width, int height, int fragment, SlidingMenu menu) {
        super(context, attrs);

        this.context = context;
        fragmentId = fragment;
        this.menu = menu;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Must run before initializeViews, since every findViewById there searches the views
        // attached by this call.
        slideView = layoutInflater.inflate(R.layout.slider, SlidingMenuActiveLayout.this);
        loginDetailPref = context.getSharedPreferences("MyLoginPrefsFile",
                Context.MODE_PRIVATE);
        loginDetailPref_editor = loginDetailPref.edit();
        ToggleCounterPref = context.getSharedPreferences("TPrefsFile", Context.MODE_PRIVATE);
        ToggleCounterPref_Editor = ToggleCounterPref.edit();
        key = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);

        LoginDetailPref = context.getSharedPreferences("MyLoginPrefsFile", Context.MODE_PRIVATE);
        LoginDetailPref_editor = LoginDetailPref.edit();
        LoginParamsPref = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        LoginParamsPref_editor = LoginParamsPref.edit();

        // Views are bound before the connection colour and the click listeners below. Both of
        // those dereference welcomeText and the static row layouts, which are null until this
        // call.
        initializeViews();

        gps_track = new GPSTrack(context);
        // When checkPlayServices() returns false, a GPSTracker is created as an extra location
        // source. Otherwise gps stays null.
        if (!gps_track.checkPlayServices()) {
            gps = new GPSTracker(context);
        }

        // The welcome strip doubles as a connection indicator: colorPrimary when
        // Constants.isConnected reports a connection, red otherwise. The colour is set once, at
        // construction, and nothing in this class updates it later.
        if (Constants.isConnected(context)) {
            welcomeText.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else {
            welcomeText.setBackgroundColor(Color.RED);
        }
        setClickListeners();
    }


    /**
     * Every listener is this object, so onClick must have a case for each of these ids.
     * settingIconImage is not registered here because it reacts through a touch listener set in
     * initializeViews.
     */
    private void setClickListeners() {
        logoutLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        friendLayout.setOnClickListener(this);
        bookingLayout.setOnClickListener(this);
        placeLayout.setOnClickListener(this);
        favoriteLayout.setOnClickListener(this);
        switchUser.setOnClickListener(this);
        userImage.setOnClickListener(this);
    }

    /**
     * From API 11 the task goes to AsyncTask.SERIAL_EXECUTOR, so it waits behind any other
     * AsyncTask already on that executor. On older releases plain execute() is used. The empty
     * String array fills the varargs that doInBackground never reads.
     */
    private void StartAsyncTaskInParallelDeleteParse(deleteParse task) {
        if (Build.VERSION.SDK_INT >= 11)
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
                    new String[0]);
        else
            task.execute(new String[0]);
    }

    /**
     * Binds every view, applies fonts and display-scaled sizes, shows or hides rows by role, and
     * fills the header from Constants.USER_MODEL. The model is read only here, at construction, so
     * a change to it shows only in a menu built afterwards.
     */
    private void initializeViews() {

        welcomeText = (TextView) findViewById(R.id.menu_welcome);
        userName = (TextView) findViewById(R.id.menu_user_name);
        userImage = (CircleImageView) findViewById(R.id.menu_user_image);
        settingIconImage = (ImageView) findViewById(R.id.menu_user_setting_icon);
        switchUser = (TextView) findViewById(R.id.menu_toggle_text);
        reviewText = (TextView) findViewById(R.id.menu_reviews);
        rating = (RatingBar) findViewById(R.id.menu_ratingbar);

        messageLayout = (RelativeLayout) findViewById(R.id.menu_message_layout);
        message = (TextView) findViewById(R.id.menu_message_text);
        messageCount = (TextView) findViewById(R.id.menu_message_count);
        messageCountLayout = (LinearLayout) findViewById(R.id.menu_message_count_layout);
        messageIcon = (LinearLayout) findViewById(R.id.menu_message_icon);
        messageIconImage = (ImageView) findViewById(R.id.menu_message_icon_image);

        friendLayout = (RelativeLayout) findViewById(R.id.menu_friend_layout);
        friend = (TextView) findViewById(R.id.menu_friend_text);
        friendIcon = (LinearLayout) findViewById(R.id.menu_friend_icon);
        friendIconImage = (ImageView) findViewById(R.id.menu_friend_icon_image);

        bookingLayout = (RelativeLayout) findViewById(R.id.menu_booking_layout);
        booking = (TextView) findViewById(R.id.menu_booking_text);
        bookingIcon = (LinearLayout) findViewById(R.id.menu_booking_icon);
        bookingIconImage = (ImageView) findViewById(R.id.menu_booking_icon_image);

        favoriteLayout = (RelativeLayout) findViewById(R.id.menu_favorite_layout);
        favorite = (TextView) findViewById(R.id.menu_favorite_text);
        favoriteIcon = (LinearLayout) findViewById(R.id.menu_favorite_icon);
        favoriteIconImage = (ImageView) findViewById(R.id.menu_favorite_icon_image);

        placeLayout = (RelativeLayout) findViewById(R.id.menu_place_layout);
        place = (TextView) findViewById(R.id.menu_place_text);
        placeIcon = (LinearLayout) findViewById(R.id.menu_place_icon);
        placeIconImage = (ImageView) findViewById(R.id.menu_place_icon_image);

        logoutLayout = (RelativeLayout) findViewById(R.id.menu_logout_layout);
        logout = (TextView) findViewById(R.id.menu_logout_text);
        logoutIcon = (LinearLayout) findViewById(R.id.menu_logout_icon);
        logoutIconImage = (ImageView) findViewById(R.id.menu_logout_icon_image);

        friendViewLine = (View) findViewById(R.id.friend_menu_line);
        placeViewLine = (View) findViewById(R.id.place_menu_line);
        favoriteViewLine = (View) findViewById(R.id.favorite_menu_line);

        // Both typefaces are loaded from the app's assets folder by file name, so these names must
        // match the bundled font files exactly.
        myFont = Typeface.createFromAsset(context.getAssets(), "Lato-Regular_0.ttf");
        boldFont = Typeface.createFromAsset(context.getAssets(), "Lato-Bold.ttf");

        message.setTypeface(boldFont);
        logout.setTypeface(boldFont);
        friend.setTypeface(boldFont);
        place.setTypeface(boldFont);
        booking.setTypeface(boldFont);
        favorite.setTypeface(boldFont);

        userName.setTypeface(boldFont);
        welcomeText.setTypeface(myFont);

        // The sizes below are fractions of the display. For a 1080 x 1920 display, the welcome
        // strip becomes 1920 * 0.08 = 153.6, truncated to 153 px high.
        Display display = Constants.getDeviceDimension(context);

        welcomeText.getLayoutParams().height = (int) (display.getHeight() * 0.08);

        // New params replace those from the XML for the photo, keeping it horizontally centred
        // with a top margin of 2% of the height. On a 1920 px tall display that margin is 38 px.
        LayoutParams relativeParams_Tick = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        relativeParams_Tick.setMargins(0, (int) (display.getHeight() * 0.02), 0, 0);
        relativeParams_Tick.addRule(RelativeLayout.CENTER_HORIZONTAL);
        userImage.setLayoutParams(relativeParams_Tick);
        // Width and height are both derived from the display width so the photo stays square. On a
        // 1080 px wide display that is 324 px, and imageHeight keeps the same number.
        userImage.getLayoutParams().width = (int) (display.getWidth() * 0.3);
        userImage.getLayoutParams().height = (int) (display.getWidth() * 0.3);
        imageHeight = (int) (display.getWidth() * 0.3);


        // The settings icon is placed by margins rather than layout rules: left at 47% of the
        // width and top at 3% of the height. On 1080 x 1920 that gives 507 px and 57 px, so its
        // left edge sits just short of the 540 px centre line.
        float left = (float) (display.getWidth() * 0.47);
        float top = (float) (display.getHeight() * 0.03);

        LayoutParams relative_plus = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        relative_plus.setMargins((int) left, (int) top, 0, 0);
        settingIconImage.setLayoutParams(relative_plus);

        // Single-role accounts never see the switch text. In both branches, if isUser is not
        // "true" (ignoring case), the friend, favorite and place rows and their dividers are
        // hidden. For multi-role accounts the switch label names the role the user would move to.
        if (Constants.SINGLE_USER) {
            switchUser.setVisibility(GONE);
            // An account with isUser "true" keeps the visibility set in the layout XML. The empty
            // branch exists only so the else can hide the rows in every other case, including a
            // null USER_MODEL.
            if (Constants.USER_MODEL != null && Constants.checkString(Constants.USER_MODEL.getIsUser()) && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {

            } else {
                friendLayout.setVisibility(GONE);
                favoriteLayout.setVisibility(GONE);
                placeLayout.setVisibility(GONE);
                favoriteViewLine.setVisibility(GONE);
                placeViewLine.setVisibility(GONE);
                friendViewLine.setVisibility(GONE);
            }
        } else {
            switchUser.setVisibility(VISIBLE);
            if (Constants.USER_MODEL != null && Constants.checkString(Constants.USER_MODEL.getIsUser()) && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                switchUser.setText("Switch to Driver");
            } else {
                friendLayout.setVisibility(GONE);
                favoriteLayout.setVisibility(GONE);
                placeLayout.setVisibility(GONE);
                favoriteViewLine.setVisibility(GONE);
                placeViewLine.setVisibility(GONE);
                friendViewLine.setVisibility(GONE);
                switchUser.setText("Switch to Passenger");
            }
        }

        // The user's own presence key marks them as online
        if (Constants.PUSHER_ONLINE_LIST != null && Constants.USER_MODEL != null && Constants.PUSHER_ONLINE_LIST.contains(Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId() + "_0_0")) {
            // For business id 0, driver id 0 and person id 57, the key looked up is "0_0_57_0_0".
            // A match draws the photo border in colorPrimary; otherwise it uses windowBackground.
            userImage.setBorderColor(getResources().getColor(R.color.colorPrimary));
        } else {
            userImage.setBorderColor(getResources().getColor(R.color.windowBackground));
        }

        userImage.setBorderWidth(10);


        if (Constants.USER_MODEL != null) {
            // The photo URL is IMAGE_URL followed by businessId_driverId_personId, which is the
            // presence key without its "_0_0" tail. dummy_user is shown while the image loads and
            // if loading fails.
            Picasso.with(context).load(Constants.IMAGE_URL + Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId()).error(R.drawable.dummy_user)
                    .placeholder(R.drawable.dummy_user).into(userImage);
            if (Constants.checkString(Constants.USER_MODEL.getFullName())) {
                // Only the first character is upper-cased and the rest is kept as stored, so
                // "alex" becomes "Alex". When checkString rejects the name, the label is set to an
                // empty string.
                userName.setText(Constants.USER_MODEL.getFullName().substring(0, 1).toUpperCase() + Constants.USER_MODEL.getFullName().substring(1));
            } else {
                userName.setText("");
            }

            if (Constants.checkString(Constants.USER_MODEL.getRating())) {
                // The rating string is parsed as a float, so "4.5" fills four and a half stars.
                // When checkString rejects the value, the bar shows 0.
                rating.setRating(Float.parseFloat(Constants.USER_MODEL.getRating()));
            } else {
                rating.setRating(0);
            }
            if (Constants.checkString(Constants.USER_MODEL.getCommentCount())) {
                // Counts below 2 use the singular, so "0" gives "(0 Review)", "1" gives "(1
                // Review)" and "3" gives "(3 Reviews)". A count that checkString rejects also
                // shows "(0 Review)".
                if (Integer.parseInt(Constants.USER_MODEL.getCommentCount()) < 2) {
                    reviewText.setText("(" + Constants.USER_MODEL.getCommentCount() + " Review)");
                } else {
                    reviewText.setText("(" + Constants.USER_MODEL.getCommentCount() + " Reviews)");
                }
            } else {
                reviewText.setText("(0 Review)");
            }
        }

        // The touch listener gives press feedback. ACTION_DOWN tints the icon black at alpha 75 of
        // 255 (about 29%), and ACTION_UP clears the tint and acts. Returning true for every event
        // keeps the rest of each gesture coming to this listener.
        settingIconImage.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        settingIconImage.setColorFilter(Color.argb(75, 0, 0, 0));
                        break;
                    case MotionEvent.ACTION_UP:
                        settingIconImage.setColorFilter(Color.argb(0, 0, 0, 0));
                        // The menu is toggled before the edit-profile screen replaces this
                        // activity, so the settings icon behaves like the profile photo.
                        menu.toggle();
                        // The passenger role is checked first. If isUser is not "true", isDriver
                        // decides. When neither is "true", only the tint reset and the menu toggle
                        // happen.
                        if (Constants.USER_MODEL != null && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                            Intent editProfile = new Intent(context, PassengerEditProfileActivity.class);
                            // CLEAR_TASK together with NEW_TASK starts the profile screen in a
                            // freshly cleared task, and finish() removes this activity too. The
                            // "class" extra is passed as false to the profile screen.
                            editProfile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            editProfile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            editProfile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            editProfile.putExtra("class", false);
                            context.startActivity(editProfile);
                            ((Activity)context).finish();
                            ((Activity)context).overridePendingTransition(R.anim.left, R.anim.right);
                        } else if (Constants.USER_MODEL != null && Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                            Intent editProfile = new Intent(context, DriverEditProfileActivity.class);
                            editProfile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            editProfile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            editProfile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            editProfile.putExtra("class", false);
                            context.startActivity(editProfile);
                            ((Activity)context).finish();
                            ((Activity)context).overridePendingTransition(R.anim.left, R.anim.right);
                        }
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Each section case follows the same order: restyle all six rows so only the clicked one looks
     * active, close the menu if open, adjust MapScreenActivity's toolbar, save the section under
     * "menu", hide the keyboard and replace the fragment in fragmentId. The toolbar fields are
     * static and used without null checks, so MapScreenActivity must have set them before any row
     * is clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_user_image:
                // Unlike the section rows, a tap on the photo toggles the menu unconditionally.
                // With a null USER_MODEL nothing else happens.
                menu.toggle();
                if (Constants.USER_MODEL != null) {
                    // PARTICULAR_BOOKING_SCREEN_MAP is reset to false on every navigation away
                    // from this menu.
                    Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
                    // Here isUser and isDriver are both validated with checkString before they are
                    // compared, and passengers are preferred when both flags read "true".
                    if (Constants.checkString(Constants.USER_MODEL.getIsUser()) && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        Intent editProfile = new Intent(context, PassengerEditProfileActivity.class);
                        editProfile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        editProfile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        editProfile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        editProfile.putExtra("class", false);
                        context.startActivity(editProfile);
                        ((Activity)context).finish();
                        ((Activity)context).overridePendingTransition(R.anim.left, R.anim.right);
                    } else if (Constants.checkString(Constants.USER_MODEL.getIsDriver()) && Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                        Intent editProfile = new Intent(context, DriverEditProfileActivity.class);
                        editProfile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        editProfile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        editProfile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        editProfile.putExtra("class", false);
                        context.startActivity(editProfile);
                        ((Activity)context).finish();
                        ((Activity)context).overridePendingTransition(R.anim.left, R.anim.right);
                    }
                }
                break;
            case R.id.menu_message_layout:
                // Active style: white_background icon, the row's _active drawable, white text and
                // a colorPrimary row. Every other row gets yellow_background, its _deactive
                // drawable, #4f4f4f text and a transparent row. Adding a row means extending every
                // case in this switch.
                messageIcon.setBackgroundResource(R.drawable.white_background);
                messageIconImage.setImageResource(R.drawable.menu_message_active);
                message.setTextColor(Color.WHITE);
                messageLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));


                friendIconImage.setImageResource(R.drawable.menu_friend_deactive);
                friendIcon.setBackgroundResource(R.drawable.yellow_background);
                friend.setTextColor(Color.parseColor("#4f4f4f"));
                friendLayout.setBackgroundColor(Color.TRANSPARENT);


                bookingIconImage.setImageResource(R.drawable.menu_book_deactive);
                bookingIcon.setBackgroundResource(R.drawable.yellow_background);
                booking.setTextColor(Color.parseColor("#4f4f4f"));
                bookingLayout.setBackgroundColor(Color.TRANSPARENT);


                placeIconImage.setImageResource(R.drawable.menu_place_deactive);
                placeIcon.setBackgroundResource(R.drawable.yellow_background);
                place.setTextColor(Color.parseColor("#4f4f4f"));
                placeLayout.setBackgroundColor(Color.TRANSPARENT);

                favoriteIconImage.setImageResource(R.drawable.menu_favorite_deactive);
                favoriteIcon.setBackgroundResource(R.drawable.yellow_background);
                favorite.setTextColor(Color.parseColor("#4f4f4f"));
                favoriteLayout.setBackgroundColor(Color.TRANSPARENT);



                logoutIconImage.setImageResource(R.drawable.menu_logout_deactive);
                logoutIcon.setBackgroundResource(R.drawable.yellow_background);
                logout.setTextColor(Color.parseColor("#4f4f4f"));
                logoutLayout.setBackgroundColor(Color.TRANSPARENT);
                // The menu is closed only if it is open. A bare toggle here would reopen a menu
                // that was already closed.
                if (menu.isMenuShowing()) {
                    menu.toggle();
                }


               // Message toolbar: the title text view replaces SCREEN_NAME and the notification
               // view. SEARCH becomes INVISIBLE, so it keeps its space, while the count text and
               // its layout are GONE.
               MapScreenActivity.TOOLBAR_NOTIFICATION.setVisibility(GONE);
                MapScreenActivity.SCREEN_NAME.setVisibility(GONE);
                MapScreenActivity.screenNameText.setVisibility(VISIBLE);
                MapScreenActivity.screenNameText.setText(getResources().getString(R.string.message));
                MapScreenActivity.SEARCH.setVisibility(INVISIBLE);
                MapScreenActivity.messageCountText.setVisibility(GONE);
                MapScreenActivity.MESSAGE_COUNT_TEXT_LAYOUT.setVisibility(GONE);




                // apply() writes to disk in the background. The new "menu" value is visible at
                // once to anything reading the same preferences instance.
                loginDetailPref_editor.putInt("menu",
                        Constants.MESSAGE);
                loginDetailPref_editor.apply();
                Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
                MapScreenActivity.BACK.setImageResource(R.drawable.ic_back);
                // A flag value of 0 hides the keyboard whether it was shown explicitly or
                // implicitly. The token only needs to come from a view in this window.
                key.hideSoftInputFromWindow(message.getWindowToken(),
                        0);
                // A new fragment is created on every click, even when the same section is already
                // showing, so its state starts fresh. replace() removes whatever fragmentId
                // currently holds. commit() is applied asynchronously and throws
                // IllegalStateException if the activity's state has already been saved.
                fragment = new MessageFragment();
                fragmentManager = ((Activity)context).getFragmentManager();
                mFragmentTransaction = fragmentManager
                        .beginTransaction();
                mFragmentTransaction.replace(fragmentId,
                        fragment).commit();

                break;
            case R.id.menu_friend_layout:
                messageIcon.setBackgroundResource(R.drawable.yellow_background);
                messageIconImage.setImageResource(R.drawable.menu_message_deactive);
                message.setTextColor(Color.parseColor("#4f4f4f"));
                messageLayout.setBackgroundColor(Color.TRANSPARENT);


                friendIconImage.setImageResource(R.drawable.menu_friend_active);
                friendIcon.setBackgroundResource(R.drawable.white_background);
                friend.setTextColor(Color.WHITE);
                friendLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));


                bookingIconImage.setImageResource(R.drawable.menu_book_deactive);
                bookingIcon.setBackgroundResource(R.drawable.yellow_background);
                bookingLayout.setBackgroundColor(Color.TRANSPARENT);
                booking.setTextColor(Color.parseColor("#4f4f4f"));


                placeIconImage.setImageResource(R.drawable.menu_place_deactive);
                placeIcon.setBackgroundResource(R.drawable.yellow_background);
                place.setTextColor(Color.parseColor("#4f4f4f"));
                placeLayout.setBackgroundColor(Color.TRANSPARENT);

                favoriteIconImage.setImageResource(R.drawable.menu_favorite_deactive);
                favoriteIcon.setBackgroundResource(R.drawable.yellow_background);
                favorite.setTextColor(Color.parseColor("#4f4f4f"));
                favoriteLayout.setBackgroundColor(Color.TRANSPARENT);



                logoutIconImage.setImageResource(R.drawable.menu_logout_deactive);
                logoutIcon.setBackgroundResource(R.drawable.yellow_background);
                logout.setTextColor(Color.parseColor("#4f4f4f"));
                logoutLayout.setBackgroundColor(Color.TRANSPARENT);
                if (menu.isMenuShowing()) {
                    menu.toggle();
                }


              MapScreenActivity.TOOLBAR_NOTIFICATION.setVisibility(GONE);
                MapScreenActivity.SCREEN_NAME.setVisibility(GONE);
                MapScreenActivity.screenNameText.setVisibility(VISIBLE);
                MapScreenActivity.screenNameText.setText(getResources().getString(R.string.friends));
                // The friends screen is the only one besides the passenger booking view where
                // SEARCH is made visible, and it gets the add drawable.
                MapScreenActivity.SEARCH.setImageResource(R.drawable.add);
                MapScreenActivity.SEARCH.setVisibility(VISIBLE);
                MapScreenActivity.messageCountText.setVisibility(GONE);
                MapScreenActivity.MESSAGE_COUNT_TEXT_LAYOUT.setVisibility(GONE);



                loginDetailPref_editor.putInt("menu",
                        Constants.FRIEND);
                loginDetailPref_editor.apply();
                Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
                MapScreenActivity.BACK.setImageResource(R.drawable.ic_back);
                key.hideSoftInputFromWindow(friend.getWindowToken(),
                        0);


                fragment = new FriendFragment();
                fragmentManager = ((Activity)context).getFragmentManager();
                mFragmentTransaction = fragmentManager
                        .beginTransaction();
                mFragmentTransaction.replace(fragmentId,
                        fragment).commit();

                break;
            case R.id.menu_booking_layout:
                messageIcon.setBackgroundResource(R.drawable.yellow_background);
                messageIconImage.setImageResource(R.drawable.menu_message_deactive);
                message.setTextColor(Color.parseColor("#4f4f4f"));
                messageLayout.setBackgroundColor(Color.TRANSPARENT);


                friendIconImage.setImageResource(R.drawable.menu_friend_deactive);
                friendIcon.setBackgroundResource(R.drawable.yellow_background);
                friend.setTextColor(Color.parseColor("#4f4f4f"));
                friendLayout.setBackgroundColor(Color.TRANSPARENT);


                bookingIconImage.setImageResource(R.drawable.menu_book_active);
                bookingIcon.setBackgroundResource(R.drawable.white_background);
                booking.setTextColor(Color.WHITE);
                bookingLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));


                placeIconImage.setImageResource(R.drawable.menu_place_deactive);
                placeIcon.setBackgroundResource(R.drawable.yellow_background);
                place.setTextColor(Color.parseColor("#4f4f4f"));
                placeLayout.setBackgroundColor(Color.TRANSPARENT);

                favoriteIconImage.setImageResource(R.drawable.menu_favorite_deactive);
                favoriteIcon.setBackgroundResource(R.drawable.yellow_background);
                favorite.setTextColor(Color.parseColor("#4f4f4f"));
                favoriteLayout.setBackgroundColor(Color.TRANSPARENT);


                logoutIconImage.setImageResource(R.drawable.menu_logout_deactive);
                logoutIcon.setBackgroundResource(R.drawable.yellow_background);
                logout.setTextColor(Color.parseColor("#4f4f4f"));
                logoutLayout.setBackgroundColor(Color.TRANSPARENT);
                if (menu.isMenuShowing()) {
                    menu.toggle();
                }


               MapScreenActivity.TOOLBAR_NOTIFICATION.setVisibility(GONE);
                MapScreenActivity.SCREEN_NAME.setVisibility(GONE);
                MapScreenActivity.screenNameText.setVisibility(VISIBLE);
                MapScreenActivity.screenNameText.setText(getResources().getString(R.string.booking));

                // For a passenger the booking toolbar shows SEARCH with the add drawable; for a
                // driver SEARCH is invisible. If neither flag reads "true", SEARCH and the count
                // views keep whatever state they had.
                if (Constants.USER_MODEL != null && Constants.checkString(Constants.USER_MODEL.getIsUser()) && Constants.USER_MODEL.getIsUser().toLowerCase().equalsIgnoreCase("true")) {
                    MapScreenActivity.SEARCH.setVisibility(VISIBLE);
                    MapScreenActivity.SEARCH.setImageResource(R.drawable.add);
                    MapScreenActivity.messageCountText.setVisibility(GONE);
                    MapScreenActivity.MESSAGE_COUNT_TEXT_LAYOUT.setVisibility(GONE);
                } else if (Constants.USER_MODEL != null && Constants.checkString(Constants.USER_MODEL.getIsDriver()) && Constants.USER_MODEL.getIsDriver().toLowerCase().equalsIgnoreCase("true")) {
                    MapScreenActivity.SEARCH.setVisibility(INVISIBLE);
                    MapScreenActivity.messageCountText.setVisibility(GONE);
                    MapScreenActivity.MESSAGE_COUNT_TEXT_LAYOUT.setVisibility(GONE);
                }




                // On this path the flag is cleared before the section is saved; the other sections
                // clear it afterwards. The order makes no difference, because both steps run
                // together on the UI thread before the fragment swap.
                Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
                loginDetailPref_editor.putInt("menu",
                        Constants.BOOKING);
                loginDetailPref_editor.apply();
                MapScreenActivity.BACK.setImageResource(R.drawable.ic_back);
                key.hideSoftInputFromWindow(booking.getWindowToken(),
                        0);
                fragment = new BookingFragment();
                fragmentManager = ((Activity)context).getFragmentManager();
                mFragmentTransaction = fragmentManager
                        .beginTransaction();
                mFragmentTransaction.replace(fragmentId,
                        fragment).commit();
                break;
            case R.id.menu_favorite_layout:
                messageIcon.setBackgroundResource(R.drawable.yellow_background);
                messageIconImage.setImageResource(R.drawable.menu_message_deactive);
                message.setTextColor(Color.parseColor("#4f4f4f"));
                messageLayout.setBackgroundColor(Color.TRANSPARENT);


                friendIconImage.setImageResource(R.drawable.menu_friend_deactive);
                friendIcon.setBackgroundResource(R.drawable.yellow_background);
                friend.setTextColor(Color.parseColor("#4f4f4f"));
                friendLayout.setBackgroundColor(Color.TRANSPARENT);


                bookingIconImage.setImageResource(R.drawable.menu_book_deactive);
                bookingIcon.setBackgroundResource(R.drawable.yellow_background);
                booking.setTextColor(Color.parseColor("#4f4f4f"));
                bookingLayout.setBackgroundColor(Color.TRANSPARENT);


                placeIconImage.setImageResource(R.drawable.menu_place_deactive);
                placeIcon.setBackgroundResource(R.drawable.yellow_background);
                place.setTextColor(Color.parseColor("#4f4f4f"));
                placeLayout.setBackgroundColor(Color.TRANSPARENT);

                favoriteIconImage.setImageResource(R.drawable.menu_favorite_active);
                favoriteIcon.setBackgroundResource(R.drawable.white_background);
                favorite.setTextColor(Color.WHITE);
                favoriteLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));



                logoutIconImage.setImageResource(R.drawable.menu_logout_deactive);
                logoutIcon.setBackgroundResource(R.drawable.yellow_background);
                logout.setTextColor(Color.parseColor("#4f4f4f"));
                logoutLayout.setBackgroundColor(Color.TRANSPARENT);
                if (menu.isMenuShowing()) {
                    menu.toggle();
                }


               MapScreenActivity.TOOLBAR_NOTIFICATION.setVisibility(GONE);
                MapScreenActivity.SCREEN_NAME.setVisibility(GONE);
                MapScreenActivity.screenNameText.setVisibility(VISIBLE);
                MapScreenActivity.screenNameText.setText(getResources().getString(R.string.favorite));
                // The favorite and place toolbars match the message one: title text shown, SEARCH
                // invisible and the count views gone.
                MapScreenActivity.SEARCH.setVisibility(INVISIBLE);
                MapScreenActivity.messageCountText.setVisibility(GONE);
                MapScreenActivity.MESSAGE_COUNT_TEXT_LAYOUT.setVisibility(GONE);



                Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
                loginDetailPref_editor.putInt("menu",
                        Constants.FAVORITES);
                loginDetailPref_editor.apply();
                MapScreenActivity.BACK.setImageResource(R.drawable.ic_back);
                key.hideSoftInputFromWindow(favorite.getWindowToken(),
                        0);
                fragment = new FavoriteFragment();
                fragmentManager = ((Activity)context).getFragmentManager();
                mFragmentTransaction = fragmentManager
                        .beginTransaction();
                mFragmentTransaction.replace(fragmentId,
                        fragment).commit();
                break;
            case R.id.menu_place_layout:

                messageIcon.setBackgroundResource(R.drawable.yellow_background);
                messageIconImage.setImageResource(R.drawable.menu_message_deactive);
                message.setTextColor(Color.parseColor("#4f4f4f"));
                messageLayout.setBackgroundColor(Color.TRANSPARENT);


                friendIconImage.setImageResource(R.drawable.menu_friend_deactive);
                friendIcon.setBackgroundResource(R.drawable.yellow_background);
                friend.setTextColor(Color.parseColor("#4f4f4f"));
                friendLayout.setBackgroundColor(Color.TRANSPARENT);


                bookingIconImage.setImageResource(R.drawable.menu_book_deactive);
                bookingIcon.setBackgroundResource(R.drawable.yellow_background);
                booking.setTextColor(Color.parseColor("#4f4f4f"));
                bookingLayout.setBackgroundColor(Color.TRANSPARENT);


                placeIconImage.setImageResource(R.drawable.menu_place_active);
                placeIcon.setBackgroundResource(R.drawable.white_background);
                place.setTextColor(Color.WHITE);
                placeLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                favoriteIconImage.setImageResource(R.drawable.menu_favorite_deactive);
                favoriteIcon.setBackgroundResource(R.drawable.yellow_background);
                favorite.setTextColor(Color.parseColor("#4f4f4f"));
                favoriteLayout.setBackgroundColor(Color.TRANSPARENT);



                logoutIconImage.setImageResource(R.drawable.menu_logout_deactive);
                logoutIcon.setBackgroundResource(R.drawable.yellow_background);
                logout.setTextColor(Color.parseColor("#4f4f4f"));
                logoutLayout.setBackgroundColor(Color.TRANSPARENT);
                if (menu.isMenuShowing()) {
                    menu.toggle();
                }


               MapScreenActivity.TOOLBAR_NOTIFICATION.setVisibility(GONE);
                MapScreenActivity.SCREEN_NAME.setVisibility(GONE);
                MapScreenActivity.screenNameText.setVisibility(VISIBLE);
                MapScreenActivity.screenNameText.setText(getResources().getString(R.string.place));
                MapScreenActivity.SEARCH.setVisibility(INVISIBLE);
                MapScreenActivity.messageCountText.setVisibility(GONE);
                MapScreenActivity.MESSAGE_COUNT_TEXT_LAYOUT.setVisibility(GONE);



                loginDetailPref_editor.putInt("menu",
                        Constants.PLACES);
                loginDetailPref_editor.apply();
                MapScreenActivity.BACK.setImageResource(R.drawable.ic_back);
                Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
                key.hideSoftInputFromWindow(friend.getWindowToken(),
                        0);
                fragment = new PlaceFragment();
                fragmentManager = ((Activity)context).getFragmentManager();
                // The place section is the last that swaps fragments. Logout and the role switch
                // below leave this activity instead.
                mFragmentTransaction = fragmentManager
                        .beginTransaction();
                mFragmentTransaction.replace(fragmentId, fragment)
                        .commit();
                break;
            case R.id.menu_logout_layout:
                messageIcon.setBackgroundResource(R.drawable.yellow_background);
                messageIconImage.setImageResource(R.drawable.menu_message_deactive);
                message.setTextColor(Color.parseColor("#4f4f4f"));
                messageLayout.setBackgroundColor(Color.TRANSPARENT);


                friendIconImage.setImageResource(R.drawable.menu_friend_deactive);
                friendIcon.setBackgroundResource(R.drawable.yellow_background);
                friend.setTextColor(Color.parseColor("#4f4f4f"));
                friendLayout.setBackgroundColor(Color.TRANSPARENT);


                bookingIconImage.setImageResource(R.drawable.menu_book_deactive);
                bookingIcon.setBackgroundResource(R.drawable.yellow_background);
                booking.setTextColor(Color.parseColor("#4f4f4f"));
                bookingLayout.setBackgroundColor(Color.TRANSPARENT);


                placeIconImage.setImageResource(R.drawable.menu_place_deactive);
                placeIcon.setBackgroundResource(R.drawable.yellow_background);
                place.setTextColor(Color.parseColor("#4f4f4f"));
                placeLayout.setBackgroundColor(Color.TRANSPARENT);

                favoriteIconImage.setImageResource(R.drawable.menu_favorite_deactive);
                favoriteIcon.setBackgroundResource(R.drawable.yellow_background);
                favorite.setTextColor(Color.parseColor("#4f4f4f"));
                favoriteLayout.setBackgroundColor(Color.TRANSPARENT);



                logoutIconImage.setImageResource(R.drawable.menu_logout_active);
                logout.setTextColor(Color.WHITE);
                logoutIcon.setBackgroundResource(R.drawable.white_background);
                logoutLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                if (menu.isMenuShowing()) {
                    menu.toggle();
                }


                // Logout first restyles the rows with logout active and closes the menu. It then
                // tears down the session in order: message count, the installation delete task,
                // both preference files, the static Constants, the timers, the image cache,
                // DisconnectService and finally LoginActivity.
                Constants.MESSAGE_COUNT = Constants.zero;

                try {
                    // The delete runs on a worker thread and can finish after this activity is
                    // gone. If starting it throws, the exception is only printed and logout
                    // carries on.
                    StartAsyncTaskInParallelDeleteParse(new deleteParse());
                }catch(Exception e){
                    e.printStackTrace();
                }


                key.hideSoftInputFromWindow(logout.getWindowToken(), 0);
                // commit() clears the file synchronously, so the "menu", "ready" and "tracking"
                // values written afterwards land in an empty file. Counting only the writes in
                // this method, MyLoginPrefsFile ends up holding just those three keys.
                loginDetailPref_editor.clear();
                loginDetailPref_editor.commit();


                // TPrefsFile is emptied too, so nothing written there survives into the next
                // login.
                ToggleCounterPref_Editor.clear();
                ToggleCounterPref_Editor.commit();

                Constants.LOGIN = false;
                Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
                loginDetailPref_editor.putInt("menu",
                        Constants.LOGOUT);
                loginDetailPref_editor.apply();


                // USER_MODEL is set to null here, whereas the failure paths of getEntityTypes set
                // it to an empty UserModel. Code in this class checks for null before reading it.
                Constants.USER_MODEL = null;
                // The compass counter returns to 1, the value getEntityTypes sets for a passenger
                // session. TRACK_ME_COUNTER and the booking start point are reset to 0 and 0,0.
                Constants.COMPASS_TOGGLE_COUNTER = 1;
                Constants.TRACK_ME_COUNTER = 0;
                Constants.BOOKING_START_LATI = 0;
                Constants.BOOKING_START_LONGI = 0;

                loginDetailPref_editor.putBoolean("ready", false);
                loginDetailPref_editor.putBoolean("tracking", true);
                loginDetailPref_editor.apply();
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if(GlobalApplication.timer != null) {
                            GlobalApplication.timer.cancel();
                            GlobalApplication.timer.purge();
                        }
                        if(GlobalApplication.secondTimer != null) {
                            GlobalApplication.secondTimer.cancel();
                            GlobalApplication.secondTimer.purge();
                        }
                    }
                });
                PicassoTools.clearCache(Picasso.with(context.getApplicationContext()));
                Constants.MAP_FRIEND_CALL = false;
                // DisconnectService is started before LoginActivity. CLEAR_TOP only removes
                // activities above an existing LoginActivity in this task, so finish() is needed
                // to remove this screen.
                Intent disconnect = new Intent(context, DisconnectService.class);
                context.startService(disconnect);
                Intent login = new Intent(context, LoginActivity.class);
                login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(login);
                ((Activity)context).finish();
                ((Activity)context).overridePendingTransition(R.anim.left, R.anim.right);
                break;
            // The role switch does not close the menu. It marks every row inactive, starts
            // DisconnectService and cancels the timers as logout does. Then, if a profile is
            // loaded, it resets the shared state and asks the server for the account's roles.
            // Navigation happens later, in the getEntityTypes callback.
            case R.id.menu_toggle_text:
                messageIcon.setBackgroundResource(R.drawable.yellow_background);
                messageIconImage.setImageResource(R.drawable.menu_message_deactive);
                message.setTextColor(Color.parseColor("#4f4f4f"));
                messageLayout.setBackgroundColor(Color.TRANSPARENT);


                friendIconImage.setImageResource(R.drawable.menu_friend_deactive);
                friendIcon.setBackgroundResource(R.drawable.yellow_background);
                friend.setTextColor(Color.parseColor("#4f4f4f"));
                friendLayout.setBackgroundColor(Color.TRANSPARENT);


                bookingIconImage.setImageResource(R.drawable.menu_book_deactive);
                bookingIcon.setBackgroundResource(R.drawable.yellow_background);
                booking.setTextColor(Color.parseColor("#4f4f4f"));
                bookingLayout.setBackgroundColor(Color.TRANSPARENT);


                placeIconImage.setImageResource(R.drawable.menu_place_deactive);
                placeIcon.setBackgroundResource(R.drawable.yellow_background);
                place.setTextColor(Color.parseColor("#4f4f4f"));
                placeLayout.setBackgroundColor(Color.TRANSPARENT);

                favoriteIconImage.setImageResource(R.drawable.menu_favorite_deactive);
                favoriteIcon.setBackgroundResource(R.drawable.yellow_background);
                favorite.setTextColor(Color.parseColor("#4f4f4f"));
                favoriteLayout.setBackgroundColor(Color.TRANSPARENT);



                logoutIconImage.setImageResource(R.drawable.menu_logout_deactive);
                logoutIcon.setBackgroundResource(R.drawable.yellow_background);
                logout.setTextColor(Color.parseColor("#4f4f4f"));
                logoutLayout.setBackgroundColor(Color.TRANSPARENT);

                key.hideSoftInputFromWindow(logout.getWindowToken(), 0);

                Intent ser = new Intent(context, DisconnectService.class);
                context.startService(ser);

                // #ae691a colours the switch label to show that it was pressed. Since the screen
                // is replaced on success, this colour is seen only while the request runs.
                switchUser.setTextColor(Color.parseColor("#ae691a"));
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if(GlobalApplication.timer != null) {
                            GlobalApplication.timer.cancel();
                            GlobalApplication.timer.purge();
                        }
                        if(GlobalApplication.secondTimer != null) {
                            GlobalApplication.secondTimer.cancel();
                            GlobalApplication.secondTimer.purge();
                        }
                    }
                });

                // With a null USER_MODEL, only the restyle, the disconnect and the timer
                // cancellation take place, and the current screen stays.
                if(Constants.USER_MODEL != null ) {
                    MapScreenActivity.SEARCH.setVisibility(INVISIBLE);
                    Constants.MESSAGE_COUNT = Constants.zero;
                    messageCountLayout.setVisibility(GONE);
                    MapScreenActivity.messageCountText.setVisibility(GONE);
                    MapScreenActivity.MESSAGE_COUNT_TEXT_LAYOUT.setVisibility(GONE);

                    Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;

                    // TRACKING_ON, the cleared booking start point and the "ready" false /
                    // "tracking" true pair are set before the request is sent. Logout writes the
                    // same pair.
                    Constants.TRACKING_ON = true;

                    Constants.BOOKING_START_LATI = 0;
                    Constants.BOOKING_START_LONGI = 0;

                    Constants.MAP_FRIEND_CALL = false;

                    loginDetailPref_editor.putBoolean("ready", false);
                    loginDetailPref_editor.putBoolean("tracking", true);
                    loginDetailPref_editor.apply();

                    // The requested role is the opposite of the current one. A passenger (isUser
                    // "true") requests DRIVER with compass counter 0 and looks roles up by
                    // personId. A driver requests PASSENGER with counter 1 and looks them up by
                    // driverId. If neither flag is "true", no request is sent and no dialog
                    // appears.
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {

                        Constants.SELECTION = Constants.DRIVER;

                        Constants.COMPASS_TOGGLE_COUNTER = 0;
                        getEntityTypes(Constants.USER_MODEL.getPersonId());

                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {

                        Constants.SELECTION = Constants.PASSENGER;

                        Constants.COMPASS_TOGGLE_COUNTER = 1;
                        getEntityTypes(Constants.USER_MODEL.getDriverId());
                    }
                }

                break;
            default:
                break;
        }
    }

    // Loads the roles of the person and switches to the one in Constants.SELECTION
    private void getEntityTypes(String person) {

        // A dialog that is already showing is reused, so two quick switches share one dialog. It
        // cannot be cancelled by the user and stays until a callback path or deleteParse dismisses
        // it.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(context);
            // requestFeature must be called before show(), because show() builds the dialog's
            // content and the window no longer accepts feature requests after that.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Switching your profile...");
            dialog.setCancelable(false);
            dialog.show();
        }

        System.out.println(" get entity types calling time      "+ DateFormat.getDateTimeInstance().format(new Date()));

        RestClient.GitApiInterface service = RestClient.getClient();
        // The list is reset before the request, so any code reading it while the call is pending
        // sees no rows.
        roleSelectionList = new ArrayList<RoleSelectionModel>();
        // The first argument names the server query, and its rows come back through
        // getStPersonWorkPlaceSel(). The id passed is a personId or a driverId depending on the
        // caller.
        Call<com.valrinia.restmodel.RoleSelectionModel> call = service.getEntityTypes("st_PersonWorkPlaceSel", person);
        // enqueue performs the request off the main thread. On Android, Retrofit delivers
        // onResponse and onFailure on the main thread, so the views, the dialog and the activity
        // can be touched directly in them.
        call.enqueue(new Callback<com.valrinia.restmodel.RoleSelectionModel>() {
            @Override
            public void onResponse(Call<com.valrinia.restmodel.RoleSelectionModel> call, Response<com.valrinia.restmodel.RoleSelectionModel> response) {
                Log.d("MainActivity", "Status Code = " + response.code() + "    " + response + "   " + call + "   " + String.valueOf(response.body()));
                // isSuccess() is true only for 2xx status codes. Any other status dismisses the
                // dialog and sends the user to login with MyLoginPrefsFile cleared.
                if (response.isSuccess()) {
                    // request successful
                    com.valrinia.restmodel.RoleSelectionModel list = response.body();
                    Log.d("MainActivity", "response = " + DateFormat.getDateTimeInstance().format(new Date())+ "     " + new Gson().toJson(response.body()));
                    Log.d("MainActivity", "Items = " + list.getStPersonWorkPlaceSel().size());
                    roleSelectionList = list.getStPersonWorkPlaceSel();
                    // Exactly one role row makes this a single-role account, which hides the
                    // switch control the next time the menu is built. An empty list matches
                    // neither this branch nor size() > 1. Then nothing is saved, no navigation
                    // happens and the progress dialog is dismissed.
                    if (roleSelectionList.size() == 1) {
                        Constants.SINGLE_USER = true;
                        RoleSelectionModel model = roleSelectionList.get(0);
                        // With a single row, that row must match the requested role: entity type
                        // "4" for PASSENGER, "2" for DRIVER. A passenger profile takes personId
                        // from the row, with driverId and businessId set to "0".
                        if (Constants.SELECTION == Constants.PASSENGER && model.getEntityType().equalsIgnoreCase("4")) {
                            Constants.USER_MODEL = new UserModel();
                            Constants.USER_MODEL.setPersonId(model.getPersonId());
                            Constants.USER_MODEL.setDriverId("0");
                            Constants.USER_MODEL.setBusinessId("0");
                            Constants.USER_MODEL.setFullName(model.getFullName());
                            Constants.USER_MODEL.setDefaultMapRefreshRate(model.getDefaultMapRefreshRate());
                            Constants.USER_MODEL.setRating(model.getRating());
                            Constants.USER_MODEL.setCommentCount(model.getCommentCount());
                            Constants.USER_MODEL.setTelephone(model.getTelephone());
                            Constants.USER_MODEL.setLocationCheckInterval(model.getLocationCheckInterval());
                            Constants.USER_MODEL.setLocationBroadcastInterval(model.getLocationBroadcastInterval());
                            Constants.LOGIN = true;
                            Constants.USER_MODEL.setIsDriver("false");
                            Constants.USER_MODEL.setIsUser("true");
                            Constants.COMPASS_TOGGLE_COUNTER = 1;
                            // clear() is applied on its own first, then the profile keys are
                            // written and committed synchronously, so MyLoginPrefsFile ends up
                            // holding only these keys. The file also backs loginDetailPref, so its
                            // "menu", "ready" and "tracking" values are dropped as well.
                            LoginDetailPref_editor.clear();
                            LoginDetailPref_editor.apply();
                            LoginDetailPref_editor.putString("personId", Constants.USER_MODEL.getPersonId());
                            LoginDetailPref_editor.putString("fullName", Constants.USER_MODEL.getFullName());
                            LoginDetailPref_editor.putString("isUser", Constants.USER_MODEL.getIsUser());
                            LoginDetailPref_editor.putString("isDriver", Constants.USER_MODEL.getIsDriver());
                            LoginDetailPref_editor.putString("defaultMapRefreshRate", Constants.USER_MODEL.getDefaultMapRefreshRate());
                            LoginDetailPref_editor.putString("sipAddress", Constants.USER_MODEL.getSIPAddress());
                            LoginDetailPref_editor.putString("driverId", Constants.USER_MODEL.getDriverId());
                            LoginDetailPref_editor.putString("businessId", Constants.USER_MODEL.getBusinessId());

                            LoginDetailPref_editor.putString("rating", Constants.USER_MODEL.getRating());
                            LoginDetailPref_editor.putString("commentCount", Constants.USER_MODEL.getCommentCount());
                            LoginDetailPref_editor.putString("telephone", Constants.USER_MODEL.getTelephone());
                            LoginDetailPref_editor.putInt("checkInterval", Constants.USER_MODEL.getLocationCheckInterval());
                            LoginDetailPref_editor.putInt("broadcastInterval", Constants.USER_MODEL.getLocationBroadcastInterval());
                            LoginDetailPref_editor.commit();
                            // MyPrefsFile receives only the three ids, overwriting earlier values
                            // of the same keys.
                            LoginParamsPref_editor.putString("personId", Constants.USER_MODEL.getPersonId());
                            LoginParamsPref_editor.putString("driverId", Constants.USER_MODEL.getDriverId());
                            LoginParamsPref_editor.putString("businessId", Constants.USER_MODEL.getBusinessId());
                            LoginParamsPref_editor.commit();
                            // The presence list starts empty for the new session, so the photo
                            // border lookup in the next menu finds no key.
                            Constants.PUSHER_ONLINE_LIST=new ArrayList<String>();
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            Intent passIntent = new Intent(context, PusherInitializationActivity.class);
                                            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(passIntent);
                                            ((Activity)context).finish();
                                            ((Activity)context).overridePendingTransition(R.anim.left, R.anim.right);
                                        }
                                    }, 1000);
                                }
                            });
                        } else if (Constants.SELECTION == Constants.DRIVER && model.getEntityType().equalsIgnoreCase("2")) {
                            // Driver profile from the single row: personId is "0", driverId takes
                            // the row's person id, and the phone is stored as driverTelephone
                            // rather than telephone. The counter is set to 0 before the model is
                            // built.
                            Constants.COMPASS_TOGGLE_COUNTER = 0;
                            RoleSelectionModel newModel = roleSelectionList.get(0);
                            Constants.USER_MODEL = new UserModel();
                            Constants.USER_MODEL.setPersonId("0");
                            Constants.USER_MODEL.setDriverId(newModel.getPersonId());
                            Constants.USER_MODEL.setBusinessId(newModel.getPersonId());
                            Constants.USER_MODEL.setFullName(newModel.getFullName());
                            Constants.USER_MODEL.setDefaultMapRefreshRate(newModel.getDefaultMapRefreshRate());
                            Constants.USER_MODEL.setRating(newModel.getRating());
                            Constants.USER_MODEL.setCommentCount(newModel.getCommentCount());
                            Constants.USER_MODEL.setDriverTelephone(newModel.getTelephone());
                            Constants.USER_MODEL.setLocationCheckInterval(model.getLocationCheckInterval());
                            Constants.USER_MODEL.setLocationBroadcastInterval(model.getLocationBroadcastInterval());
                            Constants.LOGIN = true;
                            Constants.USER_MODEL.setIsDriver("true");
                            Constants.USER_MODEL.setIsUser("false");
                            LoginDetailPref_editor.clear();
                            LoginDetailPref_editor.apply();
                            LoginDetailPref_editor.putString("personId", Constants.USER_MODEL.getPersonId());
                            LoginDetailPref_editor.putString("fullName", Constants.USER_MODEL.getFullName());
                            LoginDetailPref_editor.putString("isUser", Constants.USER_MODEL.getIsUser());
                            LoginDetailPref_editor.putString("isDriver", Constants.USER_MODEL.getIsDriver());
                            LoginDetailPref_editor.putString("defaultMapRefreshRate", Constants.USER_MODEL.getDefaultMapRefreshRate());
                            LoginDetailPref_editor.putString("sipAddress", Constants.USER_MODEL.getSIPAddress());
                            LoginDetailPref_editor.putString("driverId", Constants.USER_MODEL.getDriverId());
                            LoginDetailPref_editor.putString("businessId", Constants.USER_MODEL.getBusinessId());

                            LoginDetailPref_editor.putString("rating", Constants.USER_MODEL.getRating());
                            LoginDetailPref_editor.putString("commentCount", Constants.USER_MODEL.getCommentCount());

                            // Drivers save "driverTelephone" where passengers save "telephone", so
                            // a reader of this file has to pick the key that matches isDriver.
                            LoginDetailPref_editor.putString("driverTelephone", Constants.USER_MODEL.getDriverTelephone());


                            LoginDetailPref_editor.putInt("checkInterval", Constants.USER_MODEL.getLocationCheckInterval());
                            LoginDetailPref_editor.putInt("broadcastInterval", Constants.USER_MODEL.getLocationBroadcastInterval());
                            LoginDetailPref_editor.apply();
                            LoginParamsPref_editor.putString("personId", Constants.USER_MODEL.getPersonId());
                            LoginParamsPref_editor.putString("driverId", Constants.USER_MODEL.getDriverId());
                            LoginParamsPref_editor.putString("businessId", Constants.USER_MODEL.getBusinessId());
                            LoginParamsPref_editor.apply();
                            Constants.PUSHER_ONLINE_LIST=new ArrayList<String>();
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            Intent passIntent = new Intent(context, PusherInitializationActivity.class);
                                            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(passIntent);
                                            ((Activity)context).finish();
                                            ((Activity)context).overridePendingTransition(R.anim.left, R.anim.right);
                                        }
                                    }, 1000);
                                }
                            });

                        } else {
                            // The toast names the requested role. If SELECTION is neither
                            // PASSENGER nor DRIVER, user stays null and string concatenation
                            // prints "You are not allowed to use this app as null".
                            String user = null;
                            if (Constants.SELECTION == Constants.PASSENGER) {
                                user = "Passenger";
                            } else if (Constants.SELECTION == Constants.DRIVER) {
                                user = "Driver";
                            }
                            Constants.customToast(context, "You are not allowed to use this app as " + user).show();
                            // Both preference files are cleared and LOGIN becomes false.
                            // USER_MODEL becomes an empty UserModel rather than null, so later
                            // null checks on it pass.
                            ToggleCounterPref_Editor.clear();
                            ToggleCounterPref_Editor.apply();
                            loginDetailPref_editor.clear();
                            loginDetailPref_editor.apply();
                            Constants.LOGIN = false;
                            Constants.USER_MODEL = new UserModel();
                            Intent loginNow = new Intent(context,LoginActivity.class);
                            loginNow.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(loginNow);
                            ((Activity)context).finish();
                            ((Activity)context).overridePendingTransition(R.anim.left, R.anim.right);
                        }
                    } else if (roleSelectionList.size() > 1) {
                        // With several rows, the first row of the requested type wins. The
                        // "double" = "true" key is written only in this branch.
                        Constants.SINGLE_USER = false;
                        System.out.println("selection si     " + Constants.SELECTION);
                        // Example: SELECTION is DRIVER and the rows have types "4" then "2". Pass
                        // 0 sets found to false, and pass 1 matches, sets found to true and
                        // breaks. With types "4" and "4", both passes set false and the failure
                        // path runs.
                        for (int count = 0; count < roleSelectionList.size(); count++) {

                            if (Constants.SELECTION == Constants.PASSENGER && roleSelectionList.get(count).getEntityType().equalsIgnoreCase("4")) {
                                RoleSelectionModel model = roleSelectionList.get(count);
                                Constants.USER_MODEL = new UserModel();
                                Constants.USER_MODEL.setDriverId("0");
                                Constants.USER_MODEL.setBusinessId("0");
                                Constants.USER_MODEL.setPersonId(model.getPersonId());
                                Constants.USER_MODEL.setFullName(model.getFullName());
                                Constants.USER_MODEL.setDefaultMapRefreshRate(model.getDefaultMapRefreshRate());
                                Constants.USER_MODEL.setRating(model.getRating());
                                Constants.USER_MODEL.setCommentCount(model.getCommentCount());
                                Constants.USER_MODEL.setTelephone(model.getTelephone());
                                Constants.USER_MODEL.setLocationCheckInterval(model.getLocationCheckInterval());
                                Constants.USER_MODEL.setLocationBroadcastInterval(model.getLocationBroadcastInterval());
                                Constants.LOGIN = true;
                                Constants.USER_MODEL.setIsDriver("false");
                                Constants.USER_MODEL.setIsUser("true");
                                Constants.COMPASS_TOGGLE_COUNTER = 1;
                                LoginDetailPref_editor.clear();
                                LoginDetailPref_editor.apply();
                                LoginDetailPref_editor.putString("personId", Constants.USER_MODEL.getPersonId());
                                LoginDetailPref_editor.putString("fullName", Constants.USER_MODEL.getFullName());
                                LoginDetailPref_editor.putString("isUser", Constants.USER_MODEL.getIsUser());
                                LoginDetailPref_editor.putString("double", "true");
                                LoginDetailPref_editor.putString("isDriver", Constants.USER_MODEL.getIsDriver());
                                LoginDetailPref_editor.putString("defaultMapRefreshRate", Constants.USER_MODEL.getDefaultMapRefreshRate());
                                LoginDetailPref_editor.putString("sipAddress", Constants.USER_MODEL.getSIPAddress());
                                LoginDetailPref_editor.putString("driverId", Constants.USER_MODEL.getDriverId());
                                LoginDetailPref_editor.putString("businessId", Constants.USER_MODEL.getBusinessId());

                                LoginDetailPref_editor.putString("rating", Constants.USER_MODEL.getRating());
                                LoginDetailPref_editor.putString("commentCount", Constants.USER_MODEL.getCommentCount());
                                LoginDetailPref_editor.putString("telephone", Constants.USER_MODEL.getTelephone());

                                LoginDetailPref_editor.putInt("checkInterval", Constants.USER_MODEL.getLocationCheckInterval());
                                LoginDetailPref_editor.putInt("broadcastInterval", Constants.USER_MODEL.getLocationBroadcastInterval());
                                LoginDetailPref_editor.apply();
                                LoginParamsPref_editor.putString("personId", Constants.USER_MODEL.getPersonId());
                                LoginParamsPref_editor.putString("driverId", Constants.USER_MODEL.getDriverId());
                                LoginParamsPref_editor.putString("businessId", Constants.USER_MODEL.getBusinessId());
                                LoginParamsPref_editor.apply();
                                found = true;
                                break;
                            } else if (Constants.SELECTION == Constants.DRIVER && roleSelectionList.get(count).getEntityType().equalsIgnoreCase("2")) {
                                RoleSelectionModel model = roleSelectionList.get(count);
                                Constants.USER_MODEL = new UserModel();
                                Constants.USER_MODEL.setPersonId("0");
                                Constants.USER_MODEL.setDriverId(model.getPersonId());
                                // In the multi-row driver case, businessId comes from the row's
                                // own business id, and driverId from the row's person id.
                                Constants.USER_MODEL.setBusinessId(model.getBusinessId());
                                Constants.USER_MODEL.setFullName(model.getFullName());
                                Constants.USER_MODEL.setDefaultMapRefreshRate(model.getDefaultMapRefreshRate());
                                Constants.USER_MODEL.setRating(model.getRating());
                                Constants.USER_MODEL.setCommentCount(model.getCommentCount());
                                Constants.USER_MODEL.setDriverTelephone(model.getTelephone());
                                Constants.USER_MODEL.setLocationCheckInterval(model.getLocationCheckInterval());
                                Constants.USER_MODEL.setLocationBroadcastInterval(model.getLocationBroadcastInterval());
                                Constants.LOGIN = true;
                                Constants.USER_MODEL.setIsDriver("true");
                                Constants.USER_MODEL.setIsUser("false");
                                Constants.COMPASS_TOGGLE_COUNTER = 0;
                                LoginDetailPref_editor.clear();
                                LoginDetailPref_editor.apply();
                                LoginDetailPref_editor.putString("personId", Constants.USER_MODEL.getPersonId());
                                LoginDetailPref_editor.putString("fullName", Constants.USER_MODEL.getFullName());
                                LoginDetailPref_editor.putString("isUser", Constants.USER_MODEL.getIsUser());
                                LoginDetailPref_editor.putString("double", "true");
                                LoginDetailPref_editor.putString("isDriver", Constants.USER_MODEL.getIsDriver());
                                LoginDetailPref_editor.putString("defaultMapRefreshRate", Constants.USER_MODEL.getDefaultMapRefreshRate());
                                LoginDetailPref_editor.putString("sipAddress", Constants.USER_MODEL.getSIPAddress());
                                LoginDetailPref_editor.putString("driverId", Constants.USER_MODEL.getDriverId());
                                LoginDetailPref_editor.putString("businessId", Constants.USER_MODEL.getBusinessId());

                                LoginDetailPref_editor.putString("rating", Constants.USER_MODEL.getRating());
                                LoginDetailPref_editor.putString("commentCount", Constants.USER_MODEL.getCommentCount());

                                LoginDetailPref_editor.putString("driverTelephone", Constants.USER_MODEL.getDriverTelephone());


                                LoginDetailPref_editor.putInt("checkInterval", Constants.USER_MODEL.getLocationCheckInterval());
                                LoginDetailPref_editor.putInt("broadcastInterval", Constants.USER_MODEL.getLocationBroadcastInterval());
                                // This branch commits synchronously while the passenger branch
                                // uses apply(). Either way the new values are in memory at once
                                // for the restart that follows.
                                LoginDetailPref_editor.commit();
                                LoginParamsPref_editor.putString("personId", Constants.USER_MODEL.getPersonId());
                                LoginParamsPref_editor.putString("driverId", Constants.USER_MODEL.getDriverId());
                                LoginParamsPref_editor.putString("businessId", Constants.USER_MODEL.getBusinessId());
                                LoginParamsPref_editor.commit();
                                found = true;
                                break;
                            } else {
                                found = false;
                            }

                        }
                        // A miss gets the same treatment as a single mismatched row: a toast, both
                        // preference files cleared, LOGIN false, an empty UserModel and
                        // LoginActivity.
                        if (!found) {
                            String user=null;
                            if(Constants.SELECTION==Constants.PASSENGER){
                                user="Passenger";
                            }else if(Constants.SELECTION==Constants.DRIVER){
                                user="Driver";
                            }
                            Constants.customToast(context, "You are not allowed to use this app as " + user).show();
                            ToggleCounterPref_Editor.clear();
                            ToggleCounterPref_Editor.commit();
                            loginDetailPref_editor.clear();
                            loginDetailPref_editor.commit();
                            Constants.LOGIN = false;
                            Constants.USER_MODEL = new UserModel();
                            Intent loginNow = new Intent(context, LoginActivity.class);
                            loginNow.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(loginNow);
                            ((Activity)context).finish();
                            ((Activity)context).overridePendingTransition(R.anim.left, R.anim.right);
                        } else {
                            // The success path is the same delayed restart used by the single-row
                            // branches: empty presence list, then after 1000 ms the dialog is
                            // dismissed and PusherInitializationActivity starts in a cleared task.
                            Constants.PUSHER_ONLINE_LIST=new ArrayList<String>();
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            Intent passIntent = new Intent(context, PusherInitializationActivity.class);
                                            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(passIntent);
                                            ((Activity)context).finish();
                                            ((Activity)context).overridePendingTransition(R.anim.left, R.anim.right);
                                        }
                                    }, 1000);
                                }
                            });

                        }
                    } else if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }


                } else {
                    // For a non-2xx reply, the dialog is dismissed before leaving. Here only
                    // MyLoginPrefsFile is cleared and TPrefsFile is kept, unlike the role-mismatch
                    // paths.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    loginDetailPref_editor.clear();
                    loginDetailPref_editor.commit();
                    Constants.LOGIN = false;
                    Constants.USER_MODEL = new UserModel();
                    Intent loginNow = new Intent(context, LoginActivity.class);
                    loginNow.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(loginNow);
                    ((Activity)context).finish();
                    ((Activity)context).overridePendingTransition(R.anim.left, R.anim.right);
                }
            }

            @Override
            public void onFailure(Call<com.valrinia.restmodel.RoleSelectionModel> call, Throwable t) {
                // handle execution failures like no internet connectivity
                t.printStackTrace();

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Constants.connectionfailedDialog(context, Constants.ERROR);
                loginDetailPref_editor.clear();
                loginDetailPref_editor.commit();
                Constants.LOGIN = false;
                Constants.USER_MODEL = new UserModel();
                Intent loginNow = new Intent(context,LoginActivity.class);
                loginNow.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(loginNow);
                ((Activity)context).finish();
                ((Activity)context).overridePendingTransition(R.anim.left, R.anim.right);
            }
        });
    }

    /**
     * A background task that asks the server, through JSONMethods.deleteParseObject, to delete the
     * record keyed by this device's ParseInstallation object id. It is only started from logout.
     */
    class deleteParse extends AsyncTask<String, String, String> {

        JSONMethods jsonMethod;
        String response;

        @Override
        protected String doInBackground(String... params) {

            // Runs on a worker thread. Any exception, including one from getCurrentInstallation or
            // the network call, is printed and swallowed, and the task returns "" whatever the
            // outcome.
            jsonMethod = new JSONMethods();
            try {
                response=String.valueOf(jsonMethod
                        .deleteParseObject(ParseInstallation
                                .getCurrentInstallation().getObjectId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * Runs on the main thread and dismisses the shared progress dialog if one is showing. The
         * string it receives is always "".
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
