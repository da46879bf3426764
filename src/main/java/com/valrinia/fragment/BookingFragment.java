/*
 * Shows the signed-in passenger's or driver's bookings for a From/To date range, with a text
 * filter, an "accepted only" toggle and a date-picker dialog for each end of the range. onCreate
 * resets a "home" flag in shared preferences and arms a HomeWatcher that sets it again.
 * onCreateView binds the views and fills the date fields. Each onResume then either restarts the
 * app at PusherInitializationActivity, or wires the swipe list and search box and fetches bookings
 * through RestClient. The fetched list, its filtered copy, the user model and the last search
 * range live in static Constants fields that other screens also read, and every filter rebuilds a
 * BookingFragmentAdapter over one of those lists.
 */
package com.valrinia.fragment;

import android.app.Dialog;
import android.app.Fragment;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pusher.client.connection.ConnectionState;
import com.valrinia.R;
import com.valrinia.activity.BookingStatusActivity;
import com.valrinia.activity.DriverBookingStatusActivity;
import com.valrinia.activity.MapScreenActivity;
import com.valrinia.activity.PusherInitializationActivity;
import com.valrinia.activity.QuoteNowActivity;
import com.valrinia.adapter.BookingFragmentAdapter;
import com.valrinia.adapter.SwipeListView;
import com.valrinia.model.BookingModel;
import com.valrinia.model.GPSTracker;
import com.valrinia.model.UserModel;
import com.valrinia.restclient.RestClient;
import com.valrinia.util.Constants;
import com.valrinia.util.CustomEditText;
import com.valrinia.util.DisconnectService;
import com.valrinia.util.GPSTrack;
import com.valrinia.util.HomeWatcher;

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

/**
 * The booking rows are not held here: they live in Constants.BOOKING_LIST and
 * Constants.BOOKING_LIST_DATA, and this fragment only keeps view references, picker state and the
 * adapter currently shown.
 */
public class BookingFragment extends Fragment {
    Typeface boldFont;
    Typeface textFont;
    ListView listView;
    /**
     * Day, zero-based month and year passed to DatePicker.init in show_date_picker;
     * show_date_picker resets all three on every call, so they carry nothing between dialogs.
     */
    int dateSelected, monthSelected, yearSelected;
    Calendar cal;
    /**
     * Yesterday's date, used as the default From value when no earlier search range is stored.
     */
    Calendar previous;
    /**
     * Intermediate "dd MM yyyy" pattern whose output is handed to ChangeDateFormat, which expects
     * exactly that shape.
     */
    DateFormat dateFormat;
    BookingFragmentAdapter adapter;
    SwipeListView.SwipeListViewCallback listener;
    TextView fromDate, toDate, search, acceptedBookingSearch;
    /**
     * Working value of the open date dialog in "dd MM yyyy" form; the picker listener writes it
     * and the Save button reads it.
     */
    String date;
    /**
     * True while the accepted-only toggle is on. getBookings reads it too, so a fresh result keeps
     * the same filter.
     */
    boolean acceptedBookingClick = false;
    CustomEditText searchBooking;
    TextWatcher searchWatcher;
    /**
     * Padding read from acceptedBookingSearch before any background swap and reapplied after each
     * setBackgroundResource on the two buttons, because changing a background drawable can replace
     * a view's padding.
     */
    int leftPadding, topPadding, rightPadding, bottomPadding;
    GPSTrack gps_track;
    GPSTracker gps;
    private Rect rect;
    HomeWatcher mHomeWatcher;
    /**
     * Preferences file "MyLoginPrefsFile"; holds the "home" flag, the "menu" marker and the cached
     * user fields used to rebuild Constants.USER_MODEL.
     */
    SharedPreferences LoginDetailPref;
    SharedPreferences.Editor loginDetailPref_editor;
    /**
     * Progress dialog for getBookings. Null, or not showing, means a new one may be created; every
     * response path sets it back to null.
     */
    ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Clears the "home" flag so a freshly created fragment does not restart the app in
        // onResume, then arms a watcher that sets the flag again when Home is pressed.
        super.onCreate(savedInstanceState);
        dateFormat = new SimpleDateFormat("dd MM yyyy");
        LoginDetailPref = getActivity().getSharedPreferences("MyLoginPrefsFile", 0);
        loginDetailPref_editor = LoginDetailPref.edit();
        loginDetailPref_editor.putBoolean("home", false);
        loginDetailPref_editor.apply();
        mHomeWatcher = new HomeWatcher(getActivity());
        // Both a short and a long Home press set the flag; the next onResume sees it and restarts
        // at PusherInitializationActivity.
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

        // Moved back one day, so the default range runs from yesterday to today.
        previous = Calendar.getInstance();
        previous.add(Calendar.DATE, -1);

        cal = Calendar.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Binds views, loads fonts and fills the two date fields; the listeners that need the
        // booking list are wired later in onResume.
        View rootView = inflater.inflate(R.layout.booking_fragment, container, false);
        Log.d("create", "fregment create called");
        gps_track = new GPSTrack(getActivity());
        // A GPSTracker is created only when the Play Services check fails; otherwise only the
        // GPSTrack helper exists.
        if (!gps_track.checkPlayServices()) {
            gps = new GPSTracker(getActivity());
        }

        listView = (ListView) rootView.findViewById(R.id.booking_list);
        searchBooking = (CustomEditText) rootView.findViewById(R.id.search_booking_text);
        fromDate = (TextView) rootView.findViewById(R.id.search_from_booking);
        toDate = (TextView) rootView.findViewById(R.id.search_to_booking);
        search = (TextView) rootView.findViewById(R.id.search_booking);
        acceptedBookingSearch = (TextView) rootView.findViewById(R.id.search_accepted_booking);

        boldFont = Typeface.createFromAsset(getActivity().getAssets(),
                "Lato-Bold.ttf");

        textFont = Typeface.createFromAsset(getActivity().getAssets(),
                "Lato-Regular_0.ttf");

        // Captured once from the accepted toggle and reused for the search button as well.
        leftPadding = acceptedBookingSearch.getPaddingLeft();
        topPadding = acceptedBookingSearch.getPaddingTop();
        rightPadding = acceptedBookingSearch.getPaddingRight();
        bottomPadding = acceptedBookingSearch.getPaddingBottom();

        // Constants.fromDate and Constants.toDate keep the last searched range, so reopening the
        // screen shows it instead of the defaults.
        if (Constants.checkString(Constants.fromDate)) {
            fromDate.setText(Constants.fromDate);
        } else {
            // Yesterday is formatted as "dd MM yyyy" and converted to "dd MMM yyyy", e.g. "05 03
            // …" becomes "05 Mar …". ChangeDateFormat compares it with toDate's text, which is
            // still the layout's initial text here because toDate is filled afterwards.
            fromDate.setText(ChangeDateFormat(dateFormat.format(previous.getTime()), fromDate));
        }

        if (Constants.checkString(Constants.toDate)) {
            toDate.setText(Constants.toDate);
        } else {
            // Today goes through the same conversion, compared against the From value just set;
            // the two default days never fail that check.
            toDate.setText(ChangeDateFormat(dateFormat.format(cal.getTime()), toDate));
        }


        acceptedBookingSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle off: the grey look comes back and the adapter is rebuilt over the full
                // BOOKING_LIST, which also drops any text typed into the search box.
                if (acceptedBookingClick) {
                    acceptedBookingClick = false;
                    acceptedBookingSearch.setBackgroundResource(R.drawable.grey_button_background);
                    acceptedBookingSearch.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

                    adapter = new BookingFragmentAdapter(getActivity(), Constants.BOOKING_LIST, fromDate.getText().toString().trim(), toDate.getText().toString().trim(), listView,Constants.PUSHER_ONLINE_LIST);
                    listView.setAdapter(adapter);
                } else {
                    // Toggle on: keeps only rows whose entity status is exactly "1". When
                    // BOOKING_LIST is empty the button still turns orange but the adapter is left
                    // as it was.
                    acceptedBookingClick = true;
                    acceptedBookingSearch.setBackgroundResource(R.drawable.orange_button_background);
                    acceptedBookingSearch.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

                    if (Constants.BOOKING_LIST.size() > 0) {
                        // A new list replaces BOOKING_LIST_DATA rather than clearing it in place,
                        // because after a fetch BOOKING_LIST_DATA can be the same object as
                        // BOOKING_LIST.
                        Constants.BOOKING_LIST_DATA = new ArrayList<BookingModel>();

                        for (BookingModel wp : Constants.BOOKING_LIST) {
                            // Lowercasing before equalsIgnoreCase changes nothing for "1"; only
                            // that exact status text passes.
                            if (wp.getEntityStatus().toLowerCase(Locale.getDefault()).equalsIgnoreCase("1")) {
                                Constants.BOOKING_LIST_DATA.add(wp);
                            }
                        }

                        adapter = new BookingFragmentAdapter(getActivity(), Constants.BOOKING_LIST_DATA, fromDate.getText().toString().trim(), toDate.getText().toString().trim(), listView,Constants.PUSHER_ONLINE_LIST);
                        listView.setAdapter(adapter);
                    }
                }
            }
        });

        // Both date fields open the same dialog; the view passed in decides which range check
        // ChangeDateFormat applies.
        fromDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                show_date_picker(fromDate);
            }
        });

        toDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                show_date_picker(toDate);
            }
        });


        // A touch listener stands in for a click listener: it draws the pressed look on
        // ACTION_DOWN and runs the search on ACTION_UP, even if the finger lifted outside the
        // button.
        search.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.orange_button_background);
                    search.setTextColor(Color.parseColor("#ffffff"));
                    search.setPadding(leftPadding, topPadding, rightPadding,
                            bottomPadding);
                    String from = fromDate.getText().toString().trim();
                    String to = toDate.getText().toString().trim();
                    // The range is stored in Constants before validation, so an empty field is
                    // also remembered for the next visit.
                    Constants.fromDate = from;
                    Constants.toDate = to;
                    // Checks run in order: From present, To present, then network. Each failure
                    // shows its own message and no request is made.
                    if (Constants.checkString(from)) {
                        if (Constants.checkString(to)) {
                            if (Constants.isConnected(getActivity())) {
                                // show=true asks getBookings to put up the "Loading bookings
                                // list..." dialog.
                                getBookings(from, to, true);

                            } else {
                                Constants.connectionfailedDialog(getActivity(), getResources().getString(R.string.internet_failed));
                            }
                        } else {
                            Constants.customToast(getActivity(), "To date is empty").show();
                        }
                    } else {
                        Constants.customToast(getActivity(), "From date is empty").show();
                    }

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    v.setBackgroundResource(R.drawable.orange_button_background_clicked);
                    search.setTextColor(Color.parseColor("#b4b4b4"));
                    search.setPadding(leftPadding, topPadding, rightPadding,
                            bottomPadding);
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

                }
                // Returning true consumes every touch event, so the view's normal click handling
                // never runs for this button.
                return true;
            }
        });






        return rootView;
    }


    /**
     * Listens for local "online_status" broadcasts from onResume until onPause. When the device
     * has a network it redraws the current rows, whose adapter was given
     * Constants.PUSHER_ONLINE_LIST; without a network it shows the connection-failure dialog.
     */
    private BroadcastReceiver mOnlineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.isConnected(context)) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    System.out.println("notifyinyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyy");
                }
            } else
                Constants.connectionfailedDialog(context, getResources().getString(R.string.internet_failed));

        }
    };


    @Override
    public void onResume() {
        // Takes one of three paths: restart when Home was pressed, restart after a delay when the
        // Pusher connection is missing or closing, or set up the list and fetch bookings.
        super.onResume();
        mHomeWatcher.startWatch();

        // Set by the HomeWatcher: the fragment is sent through PusherInitializationActivity with
        // the task cleared instead of reloading here.
        if (LoginDetailPref.getBoolean("home", false)) {
            Intent passIntent = new Intent(getActivity(), PusherInitializationActivity.class);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(passIntent);
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.left, R.anim.right);
        } else {
            // The list is set up only when Constants.phone is set and Constants.MAP_PUSHER has a
            // connection that is neither DISCONNECTING nor DISCONNECTED; any other state takes the
            // reconnect branch below.
            if (Constants.phone != null && Constants.MAP_PUSHER != null && Constants.MAP_PUSHER.getConnection() != null && Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTING && Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTED) {
                // Rebuilds the user model from cached preferences when it is null. Id fields
                // default to "0" and the rest to "", so later role checks see false rather than
                // null.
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

                // While a call is active, the listeners and the booking fetch are skipped entirely
                // and the screen keeps what it showed.
                if (Constants.CALL_ACTIVE) {
                    System.out.println("call coming so not to reloaddddddddddddddddd");
                } else {
                    // Clears message and friend selections and records the booking screen as the
                    // current menu in preferences.
                    Constants.MESSAGE_MODEL = null;
                    Constants.FRIEND_MODEL = null;

                    loginDetailPref_editor.putInt("menu", Constants.BOOKING);
                    loginDetailPref_editor.apply();

                    Constants.BACK_FROM_BOOKING_MODEL = false;
                    Constants.RESPONSE_BOOK_NOW = Constants.zero;
                    // The swipe callback hands SwipeListView the list view and forwards swipes to
                    // whichever adapter is current.
                    listener = new SwipeListView.SwipeListViewCallback() {

                        @Override
                        public ListView getListView() {
                            return listView;
                        }

                        @Override
                        public void onSwipeItem(boolean isRight, int position) {
                            adapter.onSwipeItem(isRight, position);

                        }

                        @Override
                        public void onItemClickListener(ListAdapter adapter, int position) {
                            // Routes the tap by role and booking fields. The row is read from
                            // BOOKING_LIST_DATA at the given position, so that list has to be the
                            // one the adapter is showing.
                            Intent bookingScreenIntent;

                            Constants.BOOKING_MODEL = new BookingModel();
                            // The stored model is the list element itself, so changes made through
                            // BOOKING_MODEL also show in the list entry.
                            Constants.BOOKING_MODEL = Constants.BOOKING_LIST_DATA.get(position);

                            Constants.BOOKING_MODEL = Constants.BOOKING_LIST_DATA.get(position);
                            Constants.RESPONSE_BOOK_NOW = Constants.BOOKING_MODEL.getBookingId().trim();

                            // A driver always goes to DriverBookingStatusActivity with person and
                            // booking ids, and this activity finishes; the passenger rules below
                            // are not reached.
                            if (Constants.checkString(Constants.USER_MODEL.getIsDriver())) {
                                if (Constants.USER_MODEL.getIsDriver().toLowerCase().equalsIgnoreCase("true")) {
                                    Constants.VIEW_MAP_SHOW = true;
                                    bookingScreenIntent = new Intent(getActivity(), DriverBookingStatusActivity.class);
                                    bookingScreenIntent.putExtra("person", Constants.BOOKING_MODEL.getPersonId());
                                    bookingScreenIntent.putExtra("booking", Constants.BOOKING_MODEL.getBookingId());
                                    startActivity(bookingScreenIntent);
                                    getActivity().finish();
                                    getActivity().overridePendingTransition(R.anim.left, R.anim.right);
                                    return;
                                }
                            }

                            // Entity type "8" splits three ways: quote-only ("1" or "true") opens
                            // QuoteNowActivity, cancelled ("true") opens the status screen, and
                            // anything else reopens the map.
                            if (Constants.checkString(Constants.BOOKING_MODEL.getEntityType()) && Constants.BOOKING_MODEL.getEntityType().equalsIgnoreCase("8")) {
                                if (Constants.checkString(Constants.BOOKING_MODEL.getQuoteOnly()) && (Constants.BOOKING_MODEL.getQuoteOnly().equalsIgnoreCase("1") || Constants.BOOKING_MODEL.getQuoteOnly().equalsIgnoreCase("true"))) {
                                    // The quote screen opens on top without finishing this
                                    // activity, so back returns here.
                                    Constants.QUOTE_BACK = false;
                                    Constants.RESPONSE_QUOTE = Constants.BOOKING_MODEL.getBookingId();
                                    bookingScreenIntent = new Intent(getActivity(), QuoteNowActivity.class);
                                    startActivity(bookingScreenIntent);
                                    getActivity().overridePendingTransition(R.anim.left, R.anim.right);
                                } else if (Constants.checkString(Constants.BOOKING_MODEL.getBookingCancelled()) && Constants.BOOKING_MODEL.getBookingCancelled().equalsIgnoreCase("true")) {
                                    Constants.VIEW_MAP_SHOW = true;
                                    bookingScreenIntent = new Intent(getActivity(), BookingStatusActivity.class);
                                    startActivity(bookingScreenIntent);
                                    getActivity().finish();
                                    getActivity().overridePendingTransition(R.anim.left, R.anim.right);
                                } else {
                                    // Map branch: records the map as the current menu, clears pin
                                    // and place state, and sets BACK_FROM_BOOKING_MODEL so the map
                                    // knows it was opened from a booking.
                                    loginDetailPref_editor.putInt("menu", Constants.MAP);
                                    loginDetailPref_editor.apply();
                                    Constants.BACK_TO_MAP_OR_BOOKING_GRID = false;
                                    Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
                                    Constants.FAVORITE_MODEL = null;
                                    Constants.PLACE_FROM_MODEL = null;
                                    Constants.PIN_CLICK_LATI = 0;
                                    Constants.PIN_CLICK_LONGI = 0;
                                    Constants.BOOKING_STATUS_UPDATE = false;
                                    Constants.RESPONSE_BOOK_NOW = Constants.BOOKING_MODEL.getBookingId().trim();
                                    // Joined with one space, e.g. a required date "D" and time "T"
                                    // give "D T".
                                    Constants.bookingDateTime = Constants.BOOKING_MODEL.getRequiredDate() + " " + Constants.BOOKING_MODEL.getRequiredTime();
                                    Constants.BACK_FROM_BOOKING_MODEL = true;
                                    bookingScreenIntent = new Intent(getActivity(), MapScreenActivity.class);
                                    bookingScreenIntent.putExtra("startAddress", Constants.BOOKING_MODEL.getStartAddress());
                                    // Coordinates are passed as strings through String.valueOf, so
                                    // MapScreenActivity reads them as string extras.
                                    bookingScreenIntent.putExtra("startLatitude", String.valueOf(Constants.BOOKING_MODEL.getStartLatitude()));
                                    bookingScreenIntent.putExtra("startLongitude", String.valueOf(Constants.BOOKING_MODEL.getStartLongitude()));
                                    bookingScreenIntent.putExtra("endAddress", Constants.BOOKING_MODEL.getEndAddress());
                                    bookingScreenIntent.putExtra("endLatitude", String.valueOf(Constants.BOOKING_MODEL.getEndLatitude()));
                                    bookingScreenIntent.putExtra("endLongitude", String.valueOf(Constants.BOOKING_MODEL.getEndLongitude()));
                                    startActivity(bookingScreenIntent);
                                    getActivity().overridePendingTransition(R.anim.left, R.anim.right);
                                }
                            } else {
                                // Any other entity type, or a missing one, goes to the booking
                                // status screen and finishes this activity.
                                Constants.VIEW_MAP_SHOW = true;
                                bookingScreenIntent = new Intent(getActivity(), BookingStatusActivity.class);
                                startActivity(bookingScreenIntent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.left, R.anim.right);
                            }
                        }
                    };
                    // exec attaches the swipe handling to the list returned by getListView.
                    SwipeListView swipeListView = new SwipeListView(getActivity(), listener);
                    swipeListView.exec();

                    // onResume runs many times, so the previous watcher is removed first;
                    // otherwise each resume would add one more and filter once per keystroke per
                    // watcher.
                    if (searchWatcher != null) {
                        searchBooking.removeTextChangedListener(searchWatcher);
                    }
                    searchWatcher = new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                                  int arg3) {
                            // When user changed the Text
                            if (Constants.BOOKING_LIST != null) {
                                if (Constants.BOOKING_LIST.size() > 0) {
                                    // Lowercased in the default locale, matching how the
                                    // descriptions are lowercased below, so the match ignores
                                    // case.
                                    String charText = cs.toString().toLowerCase(Locale.getDefault());


                                    // A fresh list on every keystroke; an empty query copies the
                                    // whole BOOKING_LIST back.
                                    Constants.BOOKING_LIST_DATA = new ArrayList<BookingModel>();
                                    if (charText.length() == 0) {
                                        Constants.BOOKING_LIST_DATA.addAll(Constants.BOOKING_LIST);
                                    } else {

                                        for (BookingModel wp : Constants.BOOKING_LIST) {

                                            // Drivers match on passenger description and then
                                            // continue past the entity check; everyone else
                                            // matches on entity description. Typing "ab" keeps a
                                            // row described "Cab ride" because contains matches
                                            // anywhere.
                                            if (Constants.checkString(Constants.USER_MODEL.getIsDriver())) {
                                                if (Constants.USER_MODEL.getIsDriver().toLowerCase().equalsIgnoreCase("true")) {
                                                    if (wp.getPassengerDescription().toLowerCase(Locale.getDefault()).contains(charText)) {
                                                        Constants.BOOKING_LIST_DATA.add(wp);
                                                    }
                                                    continue;
                                                }
                                            }

                                            if (wp.getEntityDescription().toLowerCase(Locale.getDefault()).contains(charText)) {
                                                Constants.BOOKING_LIST_DATA.add(wp);
                                            }
                                        }
                                    }

                                    // Filtering always starts from BOOKING_LIST, so the
                                    // accepted-only filter is not applied to text results even
                                    // when the toggle is on.
                                    adapter = new BookingFragmentAdapter(getActivity(), Constants.BOOKING_LIST_DATA, fromDate.getText().toString().trim(), toDate.getText().toString().trim(), listView,Constants.PUSHER_ONLINE_LIST);
                                    listView.setAdapter(adapter);
                                }
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence arg0, int arg1,
                                                      int arg2, int arg3) {
                        }

                        @Override
                        public void afterTextChanged(Editable arg0) {
                        }
                    };
                    searchBooking.addTextChangedListener(searchWatcher);

                    // On the Done action the keyboard is hidden and true is returned; other
                    // actions return false and keep their default handling.
                    TextView.OnEditorActionListener EditorListener = new TextView.OnEditorActionListener() {
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            boolean flag = false;
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                                imm.hideSoftInputFromWindow(searchBooking.getWindowToken(), 0);

                                flag = true;
                            }
                            return flag;
                        }
                    };
                    searchBooking.setOnEditorActionListener(EditorListener);

                    if (Constants.isConnected(getActivity())) {
                        // Passes the untrimmed field text; getBookings trims both values before
                        // sending them.
                        getBookings(fromDate.getText().toString(), toDate.getText().toString(), true);

                    } else {
                        Constants.connectionfailedDialog(getActivity(), getResources().getString(R.string.internet_failed));
                    }

                }
            } else {
                // Pusher is down: DisconnectService is started, then after 1000 ms the app
                // restarts at PusherInitializationActivity with the task cleared.
                Intent disconnect = new Intent(getActivity(), DisconnectService.class);
                getActivity().startService(disconnect);
                System.out.println("  chat activity status screennnnnnnnnnn");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Created inside runOnUiThread, so the Handler is bound to the main looper
                        // and the delayed restart runs on the UI thread.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may have been detached during the delay; then
                                // getActivity() is null and the restart is dropped.
                                if (getActivity() == null) return;
                                Intent passIntent = new Intent(getActivity(), PusherInitializationActivity.class);
                                passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(passIntent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.left, R.anim.right);
                            }
                        }, 1000);

                    }
                });
            }
        }
        // Registered on every path through onResume, including the restart paths, and always
        // paired with the unregister in onPause.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mOnlineReceiver, new IntentFilter("online_status"));
        Log.d("booking", "booking resume method");
    }

    @Override
    public void onPause() {
        // Stops the Home watcher and the online receiver so neither fires while the fragment is
        // not resumed.
        super.onPause();
        mHomeWatcher.stopWatch();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mOnlineReceiver);
    }


    private void show_date_picker(final TextView edit) {
        // Opens a custom dialog with a DatePicker. The shared field date tracks the chosen day as
        // "dd MM yyyy", and Save writes it to the given view through ChangeDateFormat.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.date_picker_view_layout);
        DatePicker number_picker = (DatePicker) dialog.findViewById(R.id.datePicker1);
        final TextView txt = (TextView) dialog.findViewById(R.id.number_textview);
        txt.setTypeface(textFont);
        Calendar calendar = Calendar.getInstance();

        // Today's day and month are zero-padded and the month is shifted by one, since Calendar
        // months start at 0: day 5 of the third month gives "05" and "03".
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        System.out.println("datepicker     " + day + "   " + month + "   " + year + "   " + calendar.get(Calendar.YEAR) + "   " + calendar.get(Calendar.MONTH) + "   " + calendar.get(Calendar.DAY_OF_MONTH));
        if (day.length() == 1) {
            day = "0" + day;
        }
        if (month.length() == 1) {
            month = "0" + month;

        }

        date = day + " " + month + " " + year;
        txt.setText(date);
        String fetchDate = edit.getText().toString();
        // An existing "dd MMM yyyy" value in the field seeds the picker. If parsing fails, the
        // picker falls back to today.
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
            // Split back into numbers, with the month made zero-based for DatePicker: "05 03 …"
            // gives day 5 and month 2.
            String arr[] = finalDate.split(" ");
            dateSelected = Integer.parseInt(arr[0]);
            monthSelected = Integer.parseInt(arr[1]) - 1;
            yearSelected = Integer.parseInt(arr[2]);
        } else if (yearSelected == 0 || monthSelected == 0 || dateSelected == 0) {
            yearSelected = calendar.get(Calendar.YEAR);
            monthSelected = calendar.get(Calendar.MONTH);
            dateSelected = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            yearSelected = calendar.get(Calendar.YEAR);
            monthSelected = calendar.get(Calendar.MONTH);
            dateSelected = calendar.get(Calendar.DAY_OF_MONTH);
        }

        System.out.println("   founded    " + dateSelected + "   " + monthSelected + "   " + yearSelected);
        // Each change in the picker rewrites date in "dd MM yyyy" form and shows it in the
        // dialog's label.
        number_picker.init(yearSelected, monthSelected, dateSelected, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker periodDatePicker, int y, int m,
                                      int d) {
                String day = String.valueOf(d);
                String month = String.valueOf(m + 1);
                String year = String.valueOf(y);
                System.out.println(d + " nn  " + m + " nnn  " + y);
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
        TextView save_it = (TextView) dialog.findViewById(R.id.button_save);
        TextView cancel = (TextView) dialog.findViewById(R.id.button_cancle);
        save_it.setTypeface(textFont);
        cancel.setTypeface(textFont);
        save_it.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
                String formattedDate;


                // Usually non-empty, because date is filled before the dialog opens; only this
                // fallback writes today straight into the field without a range check.
                if (date == null || date.equalsIgnoreCase("")) {
                    Calendar c = Calendar.getInstance();
                    System.out.println("Current time => " + c.getTime());

                    formattedDate = df.format(c.getTime());
                    date = formattedDate;
                    edit.setText(date);
                } else {
                    // ChangeDateFormat checks against the other field, so picking a To day before
                    // From shows a toast and blanks To.
                    formattedDate = ChangeDateFormat(date, edit);
                    edit.setText(formattedDate);
                }
                dialog.dismiss();
            }
        });

        // if button is clicked, close the custom dialog
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }




    // Converts "dd MM yyyy" to "dd MMM yyyy"; returns "" when the from/to range would be invalid.
    private String ChangeDateFormat(String edt_date1, TextView text) {
        // Parses the incoming "dd MM yyyy" text. A parse failure only prints the stack trace and
        // leaves myDate null.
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
        // Which check runs depends on the target view's id. Both comparisons are strict, so From
        // and To may be the same day.
        if (text.getId() == R.id.search_to_booking) {
            if (Constants.checkString(fromDate.getText().toString())) {

                try {
                    // From has e.g. "10 Mar …" and the picked To is "09 03 …": myDate is before
                    // it, so a toast shows and "" is returned.
                    Date date = timeFormat.parse(fromDate.getText().toString());
                    if (myDate.before(date)) {
                        System.out.println("to date  is before from date");
                        Constants.customToast(getActivity(), "To date cannot be before than From date").show();
                    } else {
                        finalDate = timeFormat.format(myDate);
                    }
                } catch (final Exception e) {
                    // Any exception here, including an unparseable From text, leaves finalDate as
                    // "".
                    e.printStackTrace();
                }
            } else {
                // With From empty there is nothing to compare, so the value is only reformatted.
                finalDate = timeFormat.format(myDate);
            }
        } else if (text.getId() == R.id.search_from_booking) {
            if (Constants.checkString(toDate.getText().toString())) {

                try {
                    Date date = timeFormat.parse(toDate.getText().toString());
                    // Mirror of the To check: a From later than the current To is refused with a
                    // toast.
                    if (myDate.after(date)) {
                        System.out.println("to date  is after from date");
                        Constants.customToast(getActivity(), "From date cannot be greater than To date").show();
                    } else {
                        finalDate = timeFormat.format(myDate);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            } else {
                finalDate = timeFormat.format(myDate);
            }
        }


        // "" comes back when the range check fails, when the other field cannot be parsed, or when
        // the view is neither date field; callers write it straight into the view.
        return finalDate;
    }


    private void getBookings(String from,
                             final String to, boolean show) {

        // An already visible dialog is reused rather than stacked, so repeated searches show a
        // single spinner.
        if (dialog == null || !dialog.isShowing()) {
            if (show) {
                dialog = new ProgressDialog(getActivity());
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setMessage("Loading bookings list...");
                dialog.setCancelable(false);
                dialog.show();
            }
        }
        System.out.println(" bookingfragment calling time      "+DateFormat.getDateTimeInstance().format(new Date()));

        RestClient.GitApiInterface service =
                RestClient.getClient();
        Call<com.valrinia.restmodel.BookingModel> call = null;
        // The user flag is tested first, so an account marked both user and driver gets passenger
        // bookings.
        if (Constants.checkString(Constants.USER_MODEL.getIsUser()) && Constants.USER_MODEL.getIsUser().toLowerCase().equalsIgnoreCase("true")) {
            call = service.getPassengerBookingData("st_BookingSea",
                    Constants.USER_MODEL.getPersonId(), from.trim(), to.trim(), "0");

        } else if (Constants.checkString(Constants.USER_MODEL.getIsDriver()) && Constants.USER_MODEL.getIsDriver().toLowerCase().equalsIgnoreCase("true")) {
            // The driver query uses business and driver ids, the fixed "0" and false arguments,
            // and the trimmed range.
            call = service.getDriverBookingData("st_DriverBookingSea",
                    Constants.USER_MODEL.getBusinessId(), Constants.USER_MODEL.getDriverId(), "0", "0", "0", false, from.trim(), to.trim(), "0");
        } else {
            // Neither role has bookings to ask for.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            return;
        }
        // Retrofit delivers these callbacks on the Android main thread, so they may touch the
        // views directly.
        call.enqueue(new Callback<com.valrinia.restmodel.BookingModel>() {
            @Override
            public void onResponse(Call<com.valrinia.restmodel.BookingModel> call, Response<com.valrinia.restmodel.BookingModel> response) {

                Log.d("bookingfragment", "Status Code = " + response.code() + "    " + response + "   " + call + "   " + response.body());
                // isSuccess is true only for 2xx codes; other codes take the error branch below.
                if (response.isSuccess()) {

                    // request successful (status code 200, 201)
                    try {
                        // Dismiss errors are swallowed and the field is always nulled, so the next
                        // getBookings builds a new dialog.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                    } catch (final IllegalArgumentException e) {

                    } catch (final Exception e) {

                    } finally {
                        dialog = null;
                    }

                    com.valrinia.restmodel.BookingModel list = response.body();
                    Log.d("bookingfragment", "response = " + DateFormat.getDateTimeInstance().format(new Date()) + "     " + new Gson().toJson(response.body()));
                    Log.d("bookingfragment", "Items = " + list.getStBookingSel().size());


                    // Unless a filter is on, BOOKING_LIST_DATA is the same list object as
                    // BOOKING_LIST, so item taps index the full result.
                    Constants.BOOKING_LIST = list.getStBookingSel();
                    Constants.BOOKING_LIST_DATA = Constants.BOOKING_LIST;

                    // Reapplies the accepted-only filter to fresh results when the toggle is on,
                    // so a refresh does not reset what the user sees.
                    if (!acceptedBookingClick) {
                        adapter = new BookingFragmentAdapter(getActivity(), Constants.BOOKING_LIST, fromDate.getText().toString(), toDate.getText().toString(), listView,Constants.PUSHER_ONLINE_LIST);
                        listView.setAdapter(adapter);
                    } else {
                        if (Constants.BOOKING_LIST.size() > 0) {
                            Constants.BOOKING_LIST_DATA = new ArrayList<BookingModel>();

                            for (BookingModel wp : Constants.BOOKING_LIST) {
                                if (wp.getEntityStatus().toLowerCase(Locale.getDefault()).equalsIgnoreCase("1")) {
                                    Constants.BOOKING_LIST_DATA.add(wp);
                                }
                            }
                            adapter = new BookingFragmentAdapter(getActivity(), Constants.BOOKING_LIST_DATA, fromDate.getText().toString(), toDate.getText().toString(), listView,Constants.PUSHER_ONLINE_LIST);
                            listView.setAdapter(adapter);
                        } else {
                            // An empty result still gets a new adapter over the current
                            // BOOKING_LIST_DATA, so the previous rows are cleared.
                            adapter = new BookingFragmentAdapter(getActivity(), Constants.BOOKING_LIST_DATA, fromDate.getText().toString(), toDate.getText().toString(), listView,Constants.PUSHER_ONLINE_LIST);
                            listView.setAdapter(adapter);
                        }
                    }
                    // The list view is made visible only after the first successful load.
                    listView.setVisibility(View.VISIBLE);

                } else {
                    // response received but request not successful (like 400,401,403 etc)
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                    } catch (final IllegalArgumentException e) {

                    } catch (final Exception e) {

                    } finally {
                        dialog = null;
                    }
                    // The fragment may be detached by the time the response arrives; the error
                    // dialog is shown only while an activity is attached.
                    if (getActivity() != null)
                        Constants.connectionfailedDialog(getActivity(), Constants.ERROR);
                }
            }

            @Override
            public void onFailure(Call<com.valrinia.restmodel.BookingModel> call, Throwable t) {
                //Handle failure (very likely a network Error)
                t.printStackTrace();
                try {
                    // Network failures follow the same cleanup as error codes: dismiss, forget the
                    // dialog, then show the error if still attached.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                } catch (final IllegalArgumentException e) {

                } catch (final Exception e) {

                } finally {
                    dialog = null;
                }
                if (getActivity() != null)
                    Constants.connectionfailedDialog(getActivity(), Constants.ERROR);
            }
        });

    }


}
