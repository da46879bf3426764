/*
 * Shows the signed-in person's bookings for a date range, lets them narrow the list by typed text
 * or to accepted bookings only, and opens a follow-up screen for a tapped booking. On each resume
 * it first checks a "home" flag in shared preferences and the Pusher connection state; if both
 * allow it, it rebuilds Constants.USER_MODEL from preferences when needed and calls BookingAsync.
 * BookingAsync fetches through Retrofit, stores the result in Constants.BOOKING_LIST and
 * Constants.BOOKING_LIST_DATA, and installs a fresh BookingFragmentAdapter on the list. The text
 * filter, the accepted-only toggle and the item-click callback all read or replace those static
 * lists, and a tapped row's position is looked up in BOOKING_LIST_DATA. The range is held in the
 * two date views as "dd MMM yyyy" text, is kept across visits in Constants.fromDate/toDate, and is
 * checked by ChangeDateFormat so that the from date does not fall after the to date.
 */
package com.valrinia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pusher.client.connection.ConnectionState;
import com.valrinia.R;
import com.valrinia.adapter.BookingFragmentAdapter;
import com.valrinia.adapter.SwipeListView;
import com.valrinia.model.BookingModel;
import com.valrinia.model.BookingsItem;
import com.valrinia.model.UserModel;
import com.valrinia.restclient.RestClient;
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
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyBookingsActivity extends Activity {
    int fromyear, frommon, fromday, toyear, tomon, today;
    ArrayList<BookingsItem> arraylist = new ArrayList<BookingsItem>();
    ArrayList<BookingModel> bookingList;
    /**
     * previous is set to yesterday and cal to now in onCreate; initializeviews uses them as the
     * default from and to dates when Constants holds no saved range.
     */
    Calendar previous, cal;
    /**
     * Set to the pressed view's bounds on each ACTION_DOWN by the touch listeners below.
     */
    private Rect rect;
    TextView searchbutton;
    TextView fromtext;
    TextView totext;
    ImageView backbtn, searchicon, headerImage;
    CustomEditText nametext;
    Typeface boldFont, textFont;
    /**
     * Padding of acceptedBookingSearch, captured before any background swap and applied again
     * after each setBackgroundResource call, because a new background drawable can replace the
     * view's padding with its own.
     */
    int leftPadding, topPadding, rightPadding, bottomPadding;
    TextView headername, acceptedBookingSearch;
    public ListView list;
    SwipeListView.SwipeListViewCallback listener;
    BookingFragmentAdapter m_Adapter;
    /**
     * Progress dialog shared by BookingAsync and its Retrofit callbacks; the callbacks set it back
     * to null, so null or not showing means no load has a visible spinner. show_date_picker
     * declares a local Dialog of the same name, which hides this field inside that method.
     */
    ProgressDialog dialog;
    JSONMethods jsonMethod;
    DateFormat dateFormat;
    String[] name;
    String[] location;
    String[] image;
    /**
     * State of the accepted-only toggle; besides the click handler, BookingAsync reads it when a
     * response arrives so fresh results are filtered the same way.
     */
    boolean acceptedBookingClick = false;
    /**
     * Preferences file holding the saved login fields read in onResume, the "home" flag and the
     * "menu" value written on leaving this screen.
     */
    SharedPreferences LoginDetailPref;
    SharedPreferences.Editor loginDetailPref_editor;
    HomeWatcher mHomeWatcher;
    RelativeLayout headerLayout;
    /**
     * Registered for the local broadcast "internet" in onResume and unregistered in onPause. A
     * true "status" extra paints the header in the primary colour; false or a missing extra paints
     * it red.
     */
    private BroadcastReceiver mInternetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean status = intent.getBooleanExtra("status", false);
            if (status) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            } else {

                headerLayout.setBackgroundColor(Color.RED);
            }
        }
    };
    /**
     * On each broadcast, if the device is connected and an adapter exists, it asks the adapter to
     * redraw its rows (the adapter was built with Constants.PUSHER_ONLINE_LIST); if not connected
     * it shows the internet-failed dialog instead.
     */
    private BroadcastReceiver mOnlineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (Constants.isConnected(context)) {
                if (m_Adapter != null) {
                    m_Adapter.notifyDataSetChanged();
                    System.out.println("notifyinyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyy");
                }
            } else {
                Constants.connectionfailedDialog(context, getResources().getString(R.string.internet_failed));

            }
        }


    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_booking_activity);
        // Numeric pattern used to turn the default Calendar dates into text that ChangeDateFormat
        // can parse, for example "09 03 2021".
        dateFormat = new SimpleDateFormat("dd MM yyyy");
        LoginDetailPref = getSharedPreferences("MyLoginPrefsFile", Context.MODE_PRIVATE);
        loginDetailPref_editor = LoginDetailPref.edit();
        //storing value in the sharedpreferencs
        loginDetailPref_editor.putBoolean("home", false);
        loginDetailPref_editor.apply();


        // Both a short and a long home press set "home" to true; when the user comes back,
        // onResume sees the flag and relaunches PusherInitializationActivity instead of reloading
        // bookings.
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {

                //storing value in the sharedpreferencs
                loginDetailPref_editor.putBoolean("home", true);
                loginDetailPref_editor.apply();


            }

            @Override
            public void onHomeLongPressed() {
                //storing value in the sharedpreferencs
                loginDetailPref_editor.putBoolean("home", true);
                loginDetailPref_editor.apply();
            }
        });
        // These must be set before initializeviews runs, because it formats them into the default
        // from and to dates.
        previous = Calendar.getInstance();
        previous.add(Calendar.DATE, -1);
        cal = Calendar.getInstance();

        // initializeviews finds every view, and layoutdimensions and the swipe callback below
        // depend on those references, so it runs first.
        initializeviews();
        layoutdimensions();

        // Callback through which SwipeListView reaches the list and reports swipes and taps back
        // to this activity.
        listener = new SwipeListView.SwipeListViewCallback() {

            @Override
            public ListView getListView() {
                return list;
            }

            // Passes the swipe to the current adapter; m_Adapter is only assigned once a load or a
            // filter has produced one.
            @Override
            public void onSwipeItem(boolean isRight, int position) {
                m_Adapter.onSwipeItem(isRight, position);
            }

            // Routes the tapped booking: drivers go to DriverBookingStatusActivity with person and
            // booking ids; for others, entity type "8" leads to QuoteNowActivity when quote-only
            // is "1" or "true", to BookingStatusActivity when cancelled, else to MapScreenActivity
            // with the route; any other entity type goes to BookingStatusActivity. The position is
            // looked up in Constants.BOOKING_LIST_DATA.
            @Override
            public void onItemClickListener(ListAdapter adapter, int position) {
                Constants.BOOKING_MODEL = new BookingModel();
                Constants.BOOKING_MODEL = Constants.BOOKING_LIST_DATA.get(position);
                Constants.BOOKING_MODEL = Constants.BOOKING_LIST_DATA.get(position);
                // Stored before branching so every target screen can read the trimmed booking id
                // from Constants.
                Constants.RESPONSE_BOOK_NOW = Constants.BOOKING_MODEL.getBookingId().trim();
                // The role is tested against "true" ignoring case, so "True" and "TRUE" also count
                // as a driver.
                if (Constants.checkString(Constants.USER_MODEL.getIsDriver()) && Constants.USER_MODEL.getIsDriver().toLowerCase().equalsIgnoreCase("true")) {
                    Constants.VIEW_MAP_SHOW = true;
                    Intent bookingScreenIntent = new Intent(MyBookingsActivity.this, DriverBookingStatusActivity.class);
                    bookingScreenIntent.putExtra("person", Constants.BOOKING_MODEL.getPersonId());
                    bookingScreenIntent.putExtra("booking", Constants.BOOKING_MODEL.getBookingId());
                    startActivity(bookingScreenIntent);
                    finish();
                    overridePendingTransition(R.anim.left, R.anim.right);
                } else {

                    if (Constants.checkString(Constants.BOOKING_MODEL.getEntityType()) && Constants.BOOKING_MODEL.getEntityType().equalsIgnoreCase("8")) {
                        // This branch does not call finish(), so pressing back on the quote screen
                        // returns to this list; the other branches close it.
                        if (Constants.checkString(Constants.BOOKING_MODEL.getQuoteOnly()) && (Constants.BOOKING_MODEL.getQuoteOnly().equalsIgnoreCase("1") || Constants.BOOKING_MODEL.getQuoteOnly().equalsIgnoreCase("true"))) {
                            Constants.QUOTE_BACK = false;
                            Constants.RESPONSE_QUOTE = Constants.BOOKING_MODEL.getBookingId();


                            Intent bookingScreenIntent = new Intent(MyBookingsActivity.this, QuoteNowActivity.class);
                            startActivity(bookingScreenIntent);
                            overridePendingTransition(R.anim.left, R.anim.right);


                        } else {

                            // Cancelled bookings open the status screen rather than the map.
                            if (Constants.checkString(Constants.BOOKING_MODEL.getBookingCancelled()) && Constants.BOOKING_MODEL.getBookingCancelled().equalsIgnoreCase("true")) {
                                Constants.VIEW_MAP_SHOW = true;
                                Intent bookingScreenIntent = new Intent(MyBookingsActivity.this, BookingStatusActivity.class);
                                startActivity(bookingScreenIntent);
                                finish();
                                overridePendingTransition(R.anim.left, R.anim.right);
                            } else {
                                // Resets the map-related globals and sets "menu" to MAP before
                                // handing the booking to the map screen, so no earlier pin,
                                // favourite or start place carries over.
                                loginDetailPref_editor.putInt("menu", Constants.MAP);
                                loginDetailPref_editor.apply();
                                Constants.BACK_TO_MAP_OR_BOOKING_GRID = false;
                                Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
                                Constants.FAVORITE_MODEL = null;
                                Constants.PLACE_FROM_MODEL = null;
                                Constants.PIN_CLICK_LATI = 0.0;
                                Constants.PIN_CLICK_LONGI = 0.0;
                                Constants.BOOKING_STATUS_UPDATE = false;
                                Constants.RESPONSE_BOOK_NOW = Constants.BOOKING_MODEL.getBookingId().trim();
                                // Joins required date and time with one space, for example a date
                                // "10 Mar 2021" and time "14:30" give "10 Mar 2021 14:30".
                                Constants.bookingDateTime = Constants.BOOKING_MODEL.getRequiredDate() + " " + Constants.BOOKING_MODEL.getRequiredTime();
                                Constants.BACK_FROM_BOOKING_MODEL = true;
                                Intent i = new Intent(MyBookingsActivity.this, MapScreenActivity.class);
                                i.putExtra("startAddress", Constants.BOOKING_MODEL.getStartAddress());
                                // Coordinates are passed as strings through String.valueOf, so the
                                // map screen must parse them back into numbers.
                                i.putExtra("startLatitude", String.valueOf(Constants.BOOKING_MODEL.getStartLatitude()));
                                i.putExtra("startLongitude", String.valueOf(Constants.BOOKING_MODEL.getStartLongitude()));
                                i.putExtra("endAddress", Constants.BOOKING_MODEL.getEndAddress());
                                i.putExtra("endLatitude", String.valueOf(Constants.BOOKING_MODEL.getEndLatitude()));
                                i.putExtra("endLongitude", String.valueOf(Constants.BOOKING_MODEL.getEndLongitude()));
                                startActivity(i);
                                finish();
                                overridePendingTransition(R.anim.left, R.anim.right);
                            }


                        }

                    } else {

                        // Any entity type other than "8" opens the status screen.
                        Constants.VIEW_MAP_SHOW = true;
                        Intent bookingScreenIntent = new Intent(MyBookingsActivity.this, BookingStatusActivity.class);
                        startActivity(bookingScreenIntent);
                        finish();
                        overridePendingTransition(R.anim.left, R.anim.right);

                    }
                }
            }
        };
        // exec attaches the swipe and click handling to the list returned by listener.getListView,
        // so list must already be found.
        SwipeListView swipeListView = new SwipeListView(this, listener);
        swipeListView.exec();

        // Live text filter: each change rebuilds BOOKING_LIST_DATA from the full BOOKING_LIST and
        // installs a new adapter, working from the full list whatever the accepted-only toggle
        // shows.
        nametext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int start, int before,
                                      int count) {


                // With no bookings loaded the filter does nothing, leaving BOOKING_LIST_DATA and
                // the adapter as they were.
                if (Constants.BOOKING_LIST != null && Constants.BOOKING_LIST.size() > 0) {
                    // Lower-cased in the device locale and matched with contains, so the match is
                    // a case-insensitive substring test; for example "ann" matches "Joanna".
                    String charText = cs.toString().toLowerCase(Locale.getDefault());
                    Constants.BOOKING_LIST_DATA = new ArrayList<BookingModel>();
                    // An empty query restores every loaded booking, as a new list rather than the
                    // same list object.
                    if (charText.length() == 0) {
                        Constants.BOOKING_LIST_DATA.addAll(Constants.BOOKING_LIST);
                    } else {
                        for (BookingModel wp : Constants.BOOKING_LIST) {
                            // Drivers search by passenger description, everyone else by entity
                            // description.
                            if (Constants.checkString(Constants.USER_MODEL.getIsDriver()) && Constants.USER_MODEL.getIsDriver().toLowerCase().equalsIgnoreCase("true")) {
                                if (wp.getPassengerDescription().toLowerCase(Locale.getDefault())
                                        .contains(charText)) {
                                    Constants.BOOKING_LIST_DATA.add(wp);
                                }
                            } else {
                                if (wp.getEntityDescription().toLowerCase(Locale.getDefault())
                                        .contains(charText)) {
                                    Constants.BOOKING_LIST_DATA.add(wp);
                                }
                            }
                        }
                    }

                    // The adapter also receives the current from and to texts and the Pusher
                    // online list.
                    m_Adapter = new BookingFragmentAdapter(MyBookingsActivity.this, Constants.BOOKING_LIST_DATA, fromtext.getText().toString().trim(), totext.getText().toString().trim(), list, Constants.PUSHER_ONLINE_LIST);
                    list.setAdapter(m_Adapter);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopWatch in onPause so home presses are only caught while this screen is in
        // front.
        mHomeWatcher.startWatch();
        // A home press was recorded, so the whole task is cleared and restarted at
        // PusherInitializationActivity instead of loading bookings.
        if (LoginDetailPref.getBoolean("home", false)) {
            Intent passIntent = new Intent(this, PusherInitializationActivity.class);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(passIntent);
            finish();
            overridePendingTransition(R.anim.left, R.anim.right);
        } else {


            // Loading goes ahead only when Constants.phone is set and the Pusher connection exists
            // and is neither disconnecting nor disconnected; a connecting or connected state both
            // pass.
            if (Constants.phone != null && Constants.MAP_PUSHER != null && Constants.MAP_PUSHER.getConnection() != null && Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTING && Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTED) {
                // Restores the user from the saved login fields when the static model has been
                // lost; id fields default to "0" and the others to empty text.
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
                // Loads the range currently shown in the two date views, with the progress dialog.
                if (Constants.isConnected(this)) {
                    headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    BookingAsync(fromtext.getText().toString().trim(), totext.getText().toString().trim(), true);


                } else {
                    headerLayout.setBackgroundColor(Color.RED);
                    Constants.connectionfailedDialog(this, getResources().getString(R.string.internet_failed));

                }
            } else {
                // Without a usable Pusher connection, DisconnectService is started and, one second
                // later, the app restarts at PusherInitializationActivity with a cleared task.
                Intent disconnect = new Intent(this, DisconnectService.class);
                startService(disconnect);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The Handler is created inside runOnUiThread, so it is bound to the main
                        // looper and the delayed restart runs on the UI thread.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Intent passIntent = new Intent(MyBookingsActivity.this, PusherInitializationActivity.class);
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
        // Registered at the end of every branch, matching the unregister in onPause.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(mInternetReceiver, new IntentFilter("internet"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHomeWatcher.stopWatch();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mInternetReceiver);
    }

    /**
     * Finds the views, sets the header for the user's role, fills the default date range and
     * attaches every click and touch handler; onCreate calls it before anything that uses these
     * views.
     */
    public void initializeviews() {
        headerLayout = (RelativeLayout) findViewById(R.id.my_bookings_header);
        backbtn = (ImageView) findViewById(R.id.toolbar_menu);
        headername = (TextView) findViewById(R.id.toolbar_screen_name_text);
        headername.setText(getResources().getString(R.string.booking));
        headerImage = (ImageView) findViewById(R.id.toolbar_screen_name_image);
        searchicon = (ImageView) findViewById(R.id.toolbar_search);
        nametext = (CustomEditText) findViewById(R.id.my_bookings_search_booking_text);
        acceptedBookingSearch = (TextView) findViewById(R.id.my_bookings_search_accepted_booking);
        fromtext = (TextView) findViewById(R.id.from_edittext);
        totext = (TextView) findViewById(R.id.to_edittext);
        searchbutton = (TextView) findViewById(R.id.searchbtn);
        list = (ListView) findViewById(R.id.list);

        backbtn.setImageResource(R.drawable.ic_back);


        // Users get a visible add icon that opens booking; drivers get the icon hidden but still
        // taking space. If USER_MODEL is null or neither role is "true", the layout's own
        // visibility is left as is.
        if (Constants.USER_MODEL != null && Constants.checkString(Constants.USER_MODEL.getIsUser()) && Constants.USER_MODEL.getIsUser().toLowerCase().equalsIgnoreCase("true")) {
            searchicon.setVisibility(View.VISIBLE);
            searchicon.setImageResource(R.drawable.add);
        } else if (Constants.USER_MODEL != null && Constants.checkString(Constants.USER_MODEL.getIsDriver()) && Constants.USER_MODEL.getIsDriver().toLowerCase().equalsIgnoreCase("true")) {
            searchicon.setVisibility(View.INVISIBLE);
        }

        headerImage.setVisibility(View.GONE);
        headername.setVisibility(View.VISIBLE);

        searchicon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent move = new Intent(MyBookingsActivity.this, BookNowActivity.class);
                // Clears the map screen's static marker lists and the last bouncing marker before
                // the booking screen starts.
                MapScreenActivity.shownMarkerList.clear();
                MapScreenActivity.markerList.clear();
                Constants.lastBouncingId = null;
                Constants.lastBouncingMarker = null;
                startActivity(move);
                overridePendingTransition(R.anim.left, R.anim.right);

            }
        });
        backbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // textFont is applied to the date picker dialog's label and buttons.
        boldFont = Typeface.createFromAsset(getAssets(), "Lato-Bold.ttf");
        textFont = Typeface.createFromAsset(getAssets(), "Lato-Regular_0.ttf");
        // Read before any background change, so these are the layout's original padding values.
        leftPadding = acceptedBookingSearch.getPaddingLeft();
        topPadding = acceptedBookingSearch.getPaddingTop();
        rightPadding = acceptedBookingSearch.getPaddingRight();
        bottomPadding = acceptedBookingSearch.getPaddingBottom();

        // A range chosen on an earlier visit is reused; otherwise yesterday is formatted, for
        // example "09 03 2021" becomes "09 Mar 2021" in an English locale, and checked against
        // whatever totext holds at this point.
        if (Constants.checkString(Constants.fromDate)) {
            fromtext.setText(Constants.fromDate);
        } else {
            fromtext.setText(ChangeDateFormat(dateFormat.format(previous
                            .getTime()),
                    fromtext));
        }
        // The default to date is today, which is after the from date set just above, so the order
        // check in ChangeDateFormat passes.
        if (Constants.checkString(Constants.toDate)) {
            totext.setText(Constants.toDate);
        } else {
            totext.setText(ChangeDateFormat(
                    dateFormat.format(cal.getTime()), totext));

        }
        // Handles press styling and the search itself in one touch listener: ACTION_DOWN shows the
        // pressed look, ACTION_UP restores it and runs the search. Returning true consumes every
        // event, so no click listener on this view would fire.
        searchbutton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.orange_button_background);
                    searchbutton.setTextColor(Color.parseColor("#ffffff"));
                    searchbutton.setPadding(leftPadding, topPadding,
                            rightPadding, bottomPadding);
                    String from = fromtext.getText().toString().trim();
                    String to = totext.getText().toString().trim();
                    // Saved to Constants before validation, so even an empty value is kept for the
                    // next visit.
                    Constants.fromDate = from;
                    Constants.toDate = to;

                    // Both dates must be non-empty and the device connected before a load starts;
                    // otherwise a toast or the failure dialog is shown and the header turns red
                    // when offline.
                    if (Constants.checkString(from)) {
                        if (Constants.checkString(to)) {
                            if (Constants.isConnected(MyBookingsActivity.this)) {
                                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                BookingAsync(from, to, true);
                            } else {
                                headerLayout.setBackgroundColor(Color.RED);
                                Constants.connectionfailedDialog(MyBookingsActivity.this, getResources().getString(R.string.internet_failed));

                            }
                        } else Constants.customToast(MyBookingsActivity.this, "To date is empty").show();
                    } else {
                        Constants.customToast(MyBookingsActivity.this, "From date is empty").show();
                    }


                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.orange_button_background_clicked);
                    searchbutton.setTextColor(Color.parseColor("#b4b4b4"));
                    searchbutton.setPadding(leftPadding, topPadding,
                            rightPadding, bottomPadding);
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v
                            .getBottom());
                }
                return true;
            }
        });

        // Dims the back icon while pressed; returning false lets the click listener still receive
        // the tap.
        backbtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    backbtn.setColorFilter(Color.argb(75, 0, 0, 0));
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v
                            .getBottom());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    backbtn.setColorFilter(Color.argb(0, 0, 0, 0));

                }
                return false;
            }
        });

        // Same press dimming for the add icon; returning false keeps its click listener working.
        searchicon.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    searchicon.setColorFilter(Color.argb(75, 0, 0, 0));
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v
                            .getBottom());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    searchicon.setColorFilter(Color.argb(0, 0, 0, 0));

                }
                return false;
            }
        });


        // Toggles between all loaded bookings and only those whose entity status is "1"; switching
        // off shows BOOKING_LIST directly.
        acceptedBookingSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (acceptedBookingClick) {
                    acceptedBookingClick = false;
                    acceptedBookingSearch
                            .setBackgroundResource(R.drawable.grey_button_background);

                    acceptedBookingSearch.setPadding(leftPadding, topPadding,
                            rightPadding, bottomPadding);


                    m_Adapter = new BookingFragmentAdapter(MyBookingsActivity.this, Constants.BOOKING_LIST, fromtext.getText().toString().trim(), totext.getText().toString().trim(), list, Constants.PUSHER_ONLINE_LIST);
                    list.setAdapter(m_Adapter);

                } else {
                    acceptedBookingClick = true;
                    acceptedBookingSearch
                            .setBackgroundResource(R.drawable.orange_button_background);

                    acceptedBookingSearch.setPadding(leftPadding, topPadding,
                            rightPadding, bottomPadding);
                    // When nothing is loaded the toggle still flips and changes style, but the
                    // adapter is not replaced.
                    if (Constants.BOOKING_LIST.size() > 0) {
                        Constants.BOOKING_LIST_DATA = new ArrayList<BookingModel>();
                        // keep only bookings with entity status "1"
                        for (BookingModel wp : Constants.BOOKING_LIST) {
                            if (wp.getEntityStatus().toLowerCase(Locale.getDefault()).equalsIgnoreCase("1")) {
                                Constants.BOOKING_LIST_DATA.add(wp);
                            }

                        }
                        m_Adapter = new BookingFragmentAdapter(MyBookingsActivity.this, Constants.BOOKING_LIST_DATA, fromtext.getText().toString().trim(), totext.getText().toString().trim(), list, Constants.PUSHER_ONLINE_LIST);
                        list.setAdapter(m_Adapter);
                    }
                }
            }
        });

        // Each date view opens the picker bound to itself, so the picked value is checked against
        // the other view.
        fromtext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                show_date_picker(fromtext);

            }
        });
        totext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                show_date_picker(totext);

            }
        });


    }


    /**
     * Sets the header height to 8% of the display height, for example 1920 px gives 153 px after
     * the int cast drops 153.6's fraction.
     */
    public void layoutdimensions() {
        Display display = Constants.getDeviceDimension(this);

        headerLayout.getLayoutParams().height = (int) (display.getHeight() * .08);

    }

    // Show date picker Method
    String date;
    /**
     * Shared between show_date_picker and its listeners: date holds the picked value as "dd MM
     * yyyy" text, and the three ints are the picker's start values with a 0-based month.
     */
    int yearSelected, monthSelected, dateSelected;

    /**
     * Opens a dialog with a DatePicker and a label showing the picked date as "dd MM yyyy". The
     * picker starts from the date in edit when that parses as "dd MMM yyyy", else from today; Save
     * passes the label's value through ChangeDateFormat into edit.
     */
    private void show_date_picker(final TextView edit) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.date_picker_view_layout);

        DatePicker number_picker = (DatePicker) dialog.findViewById(R.id.datePicker1);

        final TextView txt = (TextView) dialog.findViewById(R.id.number_textview);
        txt.setTypeface(textFont);
        //every  time we will get current date if user not selceted date else we will show date slceted by user
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is 0-based, hence the +1; the parts are then zero-padded, so 5 March 2021
        // becomes "05 03 2021".
        String day = String.valueOf(calendar.get(Calendar.DATE));
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String year = String.valueOf(calendar.get(Calendar.YEAR));

        System.out.println("datepicker     " + day + "   " + month + "   " + year + "   " + calendar.get(Calendar.YEAR)
                + "   " + calendar.get(Calendar.MONTH) + "   " + calendar.get(Calendar.DATE) + "");

        if (day.length() == 1) {
            day = "0" + day;
        }
        if (month.length() == 1) {
            month = "0" + month;
        }

        date = day + " " + month + " " + year;
        txt.setText(date);
        String fetchDate = edit.getText().toString();
        // Existing text such as "09 Mar 2021" is reformatted to "09 03 2021", then split into day
        // 9, month 2 (moved back to 0-based for the picker) and year 2021. If parsing fails,
        // today's date is used instead.
        if (Constants.checkString(fetchDate)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
            Date myDate = null;
            try {
                myDate = dateFormat.parse(fetchDate);
            } catch (ParseException e) {
                e.printStackTrace();
                myDate = calendar.getTime();
            }
            System.out.println("date is   " + myDate);
            SimpleDateFormat newDateFormat = new SimpleDateFormat("dd MM yyyy");
            String finalDate = newDateFormat.format(myDate);
            txt.setText(finalDate);
            date = finalDate;
            System.out.println("new date is   " + finalDate);
            String dateArray[] = finalDate.split(" ");

            dateSelected = Integer.parseInt(dateArray[0]);
            monthSelected = Integer.parseInt(dateArray[1]) - 1;
            yearSelected = Integer.parseInt(dateArray[2]);


        } else if (yearSelected != 0 && monthSelected != 0 && dateSelected != 0) {
            yearSelected = calendar.get(Calendar.YEAR);
            monthSelected = calendar.get(Calendar.MONTH);
            dateSelected = calendar.get(Calendar.DATE);
        } else {
            yearSelected = calendar.get(Calendar.YEAR);
            monthSelected = calendar.get(Calendar.MONTH);
            dateSelected = calendar.get(Calendar.DATE);
        }

        System.out.println("   founded    " + dateSelected + "   " + monthSelected
                + "   " + yearSelected);
        // Each change in the picker rebuilds date and the label, for example year 2021, month 2,
        // day 7 gives "07 03 2021".
        number_picker.init(yearSelected, monthSelected, dateSelected,
                new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker periodDatePicker,
                                              int currentYear, int currentMonth, int currentDay) {
                        String day = String.valueOf(currentDay);
                        String month = String.valueOf(currentMonth + 1);
                        String year = String.valueOf(currentYear);
                        System.out.println(currentDay + " nn  " + currentMonth + " nnn  " + currentYear);

                        if (day.length() == 1) {
                            day = "0" + day;
                        }

                        if (month.length() == 1) {
                            month = "0" + month;
                        }

                        date = day + " " + month + " " + year;
                        txt.setText(date);
                    }
                });

        final TextView save_it = (TextView) dialog.findViewById(R.id.button_save);
        final TextView cancel = (TextView) dialog.findViewById(R.id.button_cancle);

        save_it.setTypeface(textFont);
        cancel.setTypeface(textFont);

        // A non-empty date goes through ChangeDateFormat, which returns empty text when the range
        // order is broken or the other field cannot be parsed, so the field is then cleared. An
        // empty date falls back to today in "dd MMM yyyy".
        save_it.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
                String formattedDate;
                if (date != null && !date.equalsIgnoreCase("")) {
                    formattedDate = ChangeDateFormat(date, edit);
                    edit.setText(formattedDate);
                } else {
                    Calendar c = Calendar.getInstance();
                    System.out.println("Current time => " + c.getTime());
                    formattedDate = df.format(c.getTime());
                    date = formattedDate;
                    edit.setText(date);
                }

                dialog.dismiss();
            }

        });

        // Cancel leaves edit untouched; the next dialog resets date from today or from edit's
        // text.
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Parses a "dd MM yyyy" string and returns it as "dd MMM yyyy", checked against the other date
     * view: a to date before the from date, or a from date after the to date, gives a toast and
     * empty text. Equal dates pass, and a view other than the two date fields returns empty text.
     */
    private String ChangeDateFormat(String edt_date1, TextView text) {

        String mytime = edt_date1;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MM yyyy");
        Date myDate = null;
        try {
            myDate = dateFormat.parse(mytime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMM yyyy");
        String finalDate = "";

        // Example: with from "10 Mar 2021", a to value of "09 03 2021" is before it and returns
        // empty text, while "10 03 2021" returns "10 Mar 2021".
        if (text.getId() == R.id.to_edittext) {
            if (Constants.checkString(fromtext.getText().toString())) {
                try {
                    Date date1 = timeFormat.parse(fromtext.getText().toString());
                    if (myDate.before(date1)) {
                        System.out.println("to date  is before from date");
                        Constants.customToast(MyBookingsActivity.this, "To date cannot be before than From date").show();
                        finalDate = "";
                    } else {
                        finalDate = timeFormat.format(myDate);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finalDate = "";
                }


            } else {

                // With the other field empty there is nothing to compare, so the date is only
                // reformatted.
                finalDate = timeFormat.format(myDate);

            }
        } else if (text.getId() == R.id.from_edittext) {

            if (Constants.checkString(totext.getText().toString())) {
                try {
                    Date date1 = timeFormat.parse(totext.getText().toString());
                    if (myDate.after(date1)) {
                        System.out.println("to date  is after from date");
                        Constants.customToast(MyBookingsActivity.this, "From date cannot be greater than To date").show();
                        finalDate = "";
                    } else {
                        finalDate = timeFormat.format(myDate);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finalDate = "";
                }


            } else {

                finalDate = timeFormat.format(myDate);

            }
        }
        return finalDate;
    }


    /**
     * Runs the default back handling, then sets "menu" to MAP, clears the pinned coordinates and
     * closes with the backward animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        loginDetailPref_editor.putInt("menu", Constants.MAP);
        loginDetailPref_editor.apply();
        Constants.PIN_CLICK_LATI = 0;
        Constants.PIN_CLICK_LONGI = 0;
        finish();
        overridePendingTransition(R.anim.backleft, R.anim.backright);
    }


    /*************************
     * Loads the bookings list for the given date range
     *********************************/
    private void BookingAsync(final String fromdate, final String todate,
                              final boolean show) {
        // The progress dialog is created only when requested and none is already showing, so
        // repeated searches do not stack dialogs.
        if ((dialog == null || !dialog.isShowing()) && show) {
            dialog = new ProgressDialog(this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Loading bookings list...");
            dialog.setCancelable(false);
            dialog.show();
        }
        System.out.println("My bookings avtivity calling time      " + DateFormat.getDateTimeInstance().format(new Date()));
        RestClient.GitApiInterface service = RestClient.getClient();
        Call<com.valrinia.restmodel.BookingModel> call = null;

        // The user role is tested first, so if both flags are "true" the passenger query is used.
        // The passenger query sends the person id; the driver query sends business and driver ids;
        // both send the dates as the "dd MMM yyyy" text from the views.
        if (Constants.checkString(Constants.USER_MODEL.getIsUser()) && Constants.USER_MODEL.getIsUser().toLowerCase().equalsIgnoreCase("true")) {
            call = service.getPassengerBookingData("st_BookingSea", Constants.USER_MODEL.getPersonId(), fromdate, todate, "0");
        } else if (Constants.checkString(Constants.USER_MODEL.getIsDriver()) && Constants.USER_MODEL.getIsDriver().toLowerCase().equalsIgnoreCase("true")) {
            call = service.getDriverBookingData("st_DriverBookingSea", Constants.USER_MODEL.getBusinessId(), Constants.USER_MODEL.getDriverId(), "0", "0", "0", false, fromdate, todate, "0");
        } else {
            // Neither role has bookings to ask for.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            return;
        }


        // enqueue runs the request off the main thread; Retrofit on Android delivers these
        // callbacks on the main thread, so the list can be updated directly.
        call.enqueue(new Callback<com.valrinia.restmodel.BookingModel>() {
            @Override
            public void onResponse(Call<com.valrinia.restmodel.BookingModel> call, Response<com.valrinia.restmodel.BookingModel> response) {
                Log.d("My bookings avtivity", "Status Code = " + response.code() + "    " + response + "   " + call + "   " + response.body());
                // isSuccess is true only for 2xx responses; other codes fall to the error dialog
                // below.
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
                        // Nulled in finally even if dismiss throws, so the next load creates a
                        // fresh dialog.
                        dialog = null;
                    }
                    com.valrinia.restmodel.BookingModel bookingList = response.body();
                    Log.d("My bookings avtivity", "response = " + DateFormat.getDateTimeInstance().format(new Date()) + "     " + new Gson().toJson(response.body()));
                    Log.d("My bookings avtivity", "Items = " + bookingList.getStBookingSel().size());
                    // BOOKING_LIST_DATA is set to the same list object as BOOKING_LIST, so tap
                    // positions match the full list until a filter replaces it.
                    Constants.BOOKING_LIST = bookingList.getStBookingSel();
                    Constants.BOOKING_LIST_DATA = Constants.BOOKING_LIST;


                    // The accepted-only toggle is re-applied to fresh results, so a refresh keeps
                    // the same view. When the toggle is on, only accepted bookings are shown.
                    if (!acceptedBookingClick) {
                        // The adapter receives the dates that were requested, not the views'
                        // current text.
                        m_Adapter = new BookingFragmentAdapter(MyBookingsActivity.this, Constants.BOOKING_LIST, fromdate, todate, list, Constants.PUSHER_ONLINE_LIST);
                        list.setAdapter(m_Adapter);

                    } else {
                        if (Constants.BOOKING_LIST != null) {
                            Constants.BOOKING_LIST_DATA = new ArrayList<>();
                            for (BookingModel wp : Constants.BOOKING_LIST) {
                                if (wp.getEntityStatus().toLowerCase(Locale.getDefault()).equalsIgnoreCase("1")) {
                                    Constants.BOOKING_LIST_DATA.add(wp);
                                }

                            }
                            m_Adapter = new BookingFragmentAdapter(MyBookingsActivity.this, Constants.BOOKING_LIST_DATA, fromdate, todate, list, Constants.PUSHER_ONLINE_LIST);
                            list.setAdapter(m_Adapter);
                        }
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
                    // A non-2xx response shows the shared error message in the connection-failed
                    // dialog.
                    Constants.connectionfailedDialog(MyBookingsActivity.this, Constants.ERROR);
                }
            }

            // Network or conversion failures get the same dialog clean-up and error message as an
            // unsuccessful response.
            @Override
            public void onFailure(Call<com.valrinia.restmodel.BookingModel> call, Throwable t) {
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
                System.out.println("errorrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr    " + t.getMessage());
                Constants.connectionfailedDialog(MyBookingsActivity.this, Constants.ERROR);
            }
        });

    }

}
