/*
 * Shows one booking held in the shared Constants.BOOKING_MODEL, reloads it from the server on each
 * resume and lets the passenger cancel it or send feedback. onResume registers the local "booking"
 * and "internet" receivers and checks the session through
 * PassengerEditProfileActivity.restartIfGone before fetching the row through Retrofit. The reply
 * replaces BOOKING_MODEL and fills the feedback fields, then showBooking draws everything else.
 * Broadcasts change the shared model in place and redraw it. BookingAsytask runs the cancel or
 * feedback call off the main thread, and onBackPressed clears the booking globals that the map and
 * the lists read.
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
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valrinia.R;
import com.valrinia.model.BookingModel;
import com.valrinia.picasso.Picasso;
import com.valrinia.restclient.RestClient;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;
import com.valrinia.util.HomeWatcher;
import com.valrinia.webservice.JSONMethods;

import java.text.SimpleDateFormat;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The passenger's view of one booking (Constants.BOOKING_MODEL), loaded again on each resume: its
 * status, the firm, the addresses and the costs. The passenger may cancel until the cab has
 * picked them up, and once the ride has ended gives feedback on it: the cost paid, a note and a
 * rating for the driver. Status and actual cost changes arrive through the local "booking"
 * broadcast. Extras: "class" when opened from the map, "quote" ("yes" once a quote was taken,
 * "no" to look at one) when opened from the quotes.
 */
public class BookingStatusActivity extends Activity implements View.OnClickListener {

    View headerLayout, feedbackLayout, cancel, viewMap, save;
    CircleImageView image;
    TextView firmName, statusText, dateText, sourceText, destnText, costText;
    EditText passengerCost, note;
    RatingBar rating;
    /**
     * One progress dialog field, shared by the fetch and by BookingAsytask, which assigns a new
     * dialog to it each time it shows one.
     */
    ProgressDialog dialog;
    SharedPreferences LoginDetailPref;
    /**
     * One editor, kept for the life of the screen and shared by the Home listener, onClick and
     * onBackPressed; each write is followed by apply.
     */
    SharedPreferences.Editor loginDetailPref_editor;
    HomeWatcher mHomeWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booking_status_activity);
        // Same preferences file that restartIfGone reads. Setting "home" to false marks a normal
        // visit, so the next resume does not take the Home-press path.
        LoginDetailPref = getSharedPreferences("MyLoginPrefsFile", MODE_PRIVATE);
        loginDetailPref_editor = LoginDetailPref.edit();
        loginDetailPref_editor.putBoolean("home", false);
        // The map sends this booking's changes (the "booking" broadcast) only while the menu is not the map's.
        loginDetailPref_editor.putInt("menu", Constants.BOOKING);
        loginDetailPref_editor.apply();

        mHomeWatcher = new HomeWatcher(this);
        // A Home press sets "home", so the next onResume restarts the logged-in screens at once
        // through restartIfGone, without starting DisconnectService.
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

        // While true, MapScreenActivity sends this booking's changes here instead of opening
        // another status screen.
        Constants.BOOKING_STATUS_UPDATE = true;

        headerLayout = findViewById(R.id.screen_header);
        ((TextView) findViewById(R.id.screen_title)).setText("Booking");
        image = (CircleImageView) findViewById(R.id.booking_status_image);
        firmName = (TextView) findViewById(R.id.booking_status_firm);
        statusText = (TextView) findViewById(R.id.booking_status_status);
        dateText = (TextView) findViewById(R.id.booking_status_date);
        sourceText = (TextView) findViewById(R.id.booking_status_source);
        destnText = (TextView) findViewById(R.id.booking_status_destination);
        costText = (TextView) findViewById(R.id.booking_status_cost);
        cancel = findViewById(R.id.booking_status_cancel);
        viewMap = findViewById(R.id.booking_status_view_map);
        feedbackLayout = findViewById(R.id.booking_status_feedback);
        passengerCost = (EditText) findViewById(R.id.booking_status_passenger_cost);
        note = (EditText) findViewById(R.id.booking_status_note);
        rating = (RatingBar) findViewById(R.id.booking_status_rating);
        save = findViewById(R.id.booking_status_save);
        // The font is loaded once and shared by the firm name and the status labels.
        Typeface boldFont = Typeface.createFromAsset(getAssets(), "Lato-Bold.ttf");
        firmName.setTypeface(boldFont);
        statusText.setTypeface(boldFont);
        // Only the width is set here; showBooking sets the border colour from the driver's online
        // state.
        image.setBorderWidth(10);
        findViewById(R.id.screen_back).setOnClickListener(this);
        cancel.setOnClickListener(this);
        viewMap.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mHomeWatcher.startWatch();
        // Registered here and unregistered in onPause, so broadcasts only reach the screen while
        // it is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("booking"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mInternetReceiver, new IntentFilter("internet"));
        // When this returns true the screen is being replaced, so nothing else is shown or
        // fetched.
        if (!PassengerEditProfileActivity.restartIfGone(this, LoginDetailPref)) {
            // The map button follows the global VIEW_MAP_SHOW flag, which is read again on every
            // resume.
            viewMap.setVisibility(Constants.VIEW_MAP_SHOW ? View.VISIBLE : View.GONE);
            if (Constants.isConnected(this)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                // The booking is fetched again on every resume, so changes made while the screen
                // was hidden are picked up.
                FetchBookingDataAstask();
            } else {
                headerLayout.setBackgroundColor(Color.RED);
                Constants.connectionfailedDialog(this, getResources().getString(R.string.internet_failed));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHomeWatcher.stopWatch();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mInternetReceiver);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "actual_cost" is checked first, so an intent carrying both extras updates only the
            // cost.
            if (intent.hasExtra("actual_cost")) {
                Constants.BOOKING_MODEL.setActualCost(intent.getStringExtra("actual_cost"));
                showBooking();
            } else if (intent.hasExtra("status")) {
                Constants.BOOKING_MODEL.setEntityStatus(intent.getStringExtra("status"));
                showBooking();
            }
        }
    };

    private BroadcastReceiver mInternetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "status" extra counts as offline and turns the header red.
            headerLayout.setBackgroundColor(intent.getBooleanExtra("status", false) ? getResources().getColor(R.color.colorPrimary) : Color.RED);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.screen_back:
                onBackPressed();
                break;
            case R.id.booking_status_cancel:
                if (Constants.isConnected(this))
                    new BookingAsytask(true).execute();
                else
                    Constants.connectionfailedDialog(this, getResources().getString(R.string.internet_failed));
                break;
            case R.id.booking_status_save:
                // An empty cost marks the field red and sends nothing; BookingAsytask.onPreExecute
                // restores the normal background.
                if (passengerCost.getText().toString().trim().length() == 0)
                    passengerCost.setBackgroundResource(R.drawable.placeholder_etext_red);
                else if (Constants.isConnected(this))
                    new BookingAsytask(false).execute();
                else
                    Constants.connectionfailedDialog(this, getResources().getString(R.string.internet_failed));
                break;
            case R.id.booking_status_view_map:
                // The map opens on this booking, as from DriverBookingStatusActivity.
                Constants.BACK_TO_MAP_OR_BOOKING_GRID = false;
                // Hands the booking's ids to the map through globals. The zeroed pin,
                // point-of-view and start coordinates and the null place and favourite models drop
                // anything left over from earlier map use.
                Constants.RESPONSE_BOOK_NOW = Constants.BOOKING_MODEL.getBookingId().trim();
                Constants.BOOKING_BUSINESS = Constants.BOOKING_MODEL.getBusinessId();
                Constants.BOOKING_DRIVER = Constants.BOOKING_MODEL.getDriverId();
                Constants.BOOKING_PERSON = Constants.BOOKING_MODEL.getPersonId();
                Constants.PLACE_FROM_MODEL = null;
                Constants.FAVORITE_MODEL = null;
                Constants.PIN_CLICK_LATI = Constants.PIN_CLICK_LONGI = 0.0;
                Constants.POV_LATI = Constants.POV_LONGI = 0.0;
                Constants.BOOKING_START_LATI = Constants.BOOKING_START_LONGI = 0.0;
                Constants.PARTICULAR_BOOKING_SCREEN_MAP = true;
                // Off while the map is in front, so the map does not route this booking's changes
                // to this screen.
                Constants.BOOKING_STATUS_UPDATE = false;
                Constants.BACK_FROM_BOOKING_MODEL = false;
                Constants.READY = false;
                loginDetailPref_editor.putBoolean("ready", false);
                // With the menu set to the map, the rule noted in onCreate stops the "booking"
                // broadcast being sent here.
                loginDetailPref_editor.putInt("menu", Constants.MAP);
                loginDetailPref_editor.apply();
                // Started without clear flags, so this screen stays below the map.
                Intent map = new Intent(this, MapScreenActivity.class);
                map.putExtra("startAddress", Constants.BOOKING_MODEL.getStartAddress());
                map.putExtra("startLatitude", Constants.BOOKING_MODEL.getStartLatitude());
                map.putExtra("startLongitude", Constants.BOOKING_MODEL.getStartLongitude());
                map.putExtra("endAddress", Constants.BOOKING_MODEL.getEndAddress());
                map.putExtra("endLatitude", Constants.BOOKING_MODEL.getEndLatitude());
                map.putExtra("endLongitude", Constants.BOOKING_MODEL.getEndLongitude());
                startActivity(map);
                overridePendingTransition(R.anim.left, R.anim.right);
                break;
        }
    }

    /**
     * Leaves the booking. From a quote the quotes screen is below: it closes too once the quote
     * was taken. From the bookings lists, which finished, the map starts again on its bookings.
     */
    @Override
    public void onBackPressed() {
        // A "quote" extra sets QUOTE_BACK: "yes" in any case gives true, and any other value gives
        // false.
        String quote = getIntent().getStringExtra("quote");
        if (quote != null)
            Constants.QUOTE_BACK = quote.equalsIgnoreCase("yes");
        else if (!getIntent().hasExtra("class"))
            loginDetailPref_editor.putInt("menu", Constants.BOOKING).apply();
        // Every exit clears the shared booking so that no other screen opens it again; the
        // receivers were already removed in onPause.
        Constants.BACK_TO_MAP_OR_BOOKING_GRID = true;
        Constants.RESPONSE_BOOK_NOW = "0";
        Constants.BOOKING_MODEL = null;
        Constants.BOOKING_STATUS_UPDATE = false;
        Constants.BACK_FROM_BOOKING_MODEL = false;
        // Outside the quote flow, the map is restarted on a cleared task whenever this booking was
        // shown from the map or the map button was offered.
        if (quote == null && (Constants.PARTICULAR_BOOKING_SCREEN_MAP || Constants.VIEW_MAP_SHOW)) {
            Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
            Intent map = new Intent(this, MapScreenActivity.class);
            map.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(map);
        }
        finish();
        overridePendingTransition(R.anim.backleft, R.anim.backright);
    }

    /**
     * Fills the screen from BOOKING_MODEL. The highest flag of the entity status names the step
     * (Constants.BOOKING_STATUS_ARRAY: 1 accepted, 2 declined, 4 on route, 8 picked up, 16
     * arrived, 32 non pay, 64 no show, 128 cancelled).
     */
    void showBooking() {
        BookingModel booking = Constants.BOOKING_MODEL;
        // Uses the business description, falling back to the entity description, or empty when
        // both are blank.
        String firm = Constants.checkString(booking.getBusinessDescription()) ? booking.getBusinessDescription() : booking.getEntityDescription();
        firmName.setText(Constants.checkString(firm) ? firm : "");
        Picasso.with(this).load(Constants.IMAGE_URL + booking.getBusinessId() + "_" + booking.getDriverId())
                .error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(image);
        // The border is the primary colour only when the online list holds the key
        // business_driver_0_0_0 for this booking's driver.
        image.setBorderColor(getResources().getColor(Constants.PUSHER_ONLINE_LIST != null
                && Constants.PUSHER_ONLINE_LIST.contains(booking.getBusinessId() + "_" + booking.getDriverId() + "_0_0_0") ? R.color.colorPrimary : R.color.windowBackground));
        try {
            // The server's "yyyy/MM/dd HH:mm:ss" value is reformatted in the device's default
            // locale; a value that fails to parse is shown as it came, or empty.
            dateText.setText(new SimpleDateFormat("dd MMM yyyy hh:mm aa").format(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(booking.getRequiredDateTime())));
        } catch (Exception e) {
            dateText.setText(Constants.checkString(booking.getRequiredDateTime()) ? booking.getRequiredDateTime() : "");
        }
        sourceText.setText(Constants.checkString(booking.getStartAddress()) ? booking.getStartAddress() : "");
        destnText.setText(Constants.checkString(booking.getEndAddress()) ? booking.getEndAddress() : "");
        // Both costs go through cost(), so a missing actual cost reads "0.00".
        costText.setText("Estimated cost: " + cost(booking.getEstimatedCost()) + "\nActual cost: " + cost(booking.getActualCost()));

        int status = 0;
        try {
            // Only the highest set flag counts: a status of 13 (1 + 4 + 8) gives 8, picked up. A
            // missing or non-numeric status stays 0, and a negative one gives a negative value,
            // which falls through to "Requested".
            status = Integer.highestOneBit(Integer.parseInt(booking.getEntityStatus()));
        } catch (Exception e) {
            // No status yet: the booking is still with the firms.
        }
        String cancelled = booking.getBookingCancelled();
        // Cancelled either by the 128 flag or by a BookingCancelled of "1" or "true" (any case).
        // The latter is what a successful cancel here sets.
        boolean isCancelled = status == 128 || (Constants.checkString(cancelled) && (cancelled.equals("1") || cancelled.equalsIgnoreCase("true")));
        if (isCancelled)
            statusText.setText(getResources().getString(R.string.cancelled));
        else if (status >= 1 && status <= 64)
            statusText.setText(Constants.PASSENGER_BOOKING_STATUS[Integer.numberOfTrailingZeros(status)]);
        else
            statusText.setText("Requested");
        // Cancel is offered only before pickup: with no status, when accepted (1) or on route (4).
        // A declined booking (2) hides it.
        cancel.setVisibility(!isCancelled && (status == 0 || status == 1 || status == 4) ? View.VISIBLE : View.GONE);
        // Feedback is shown for the end states 16, 32 and 64 of a booking that was not cancelled.
        feedbackLayout.setVisibility(!isCancelled && status >= 16 && status <= 64 ? View.VISIBLE : View.GONE);
        // Save is hidden once the server reports DriverFeedbackComplete as "1".
        save.setVisibility("1".equals(booking.getDriverFeedbackComplete()) ? View.GONE : View.VISIBLE);
    }

    private static String cost(String value) {
        try {
            // "12.5" gives "12.50". Locale.UK keeps the dot as decimal separator; null or
            // non-numeric input gives "0.00".
            return String.format(Locale.UK, "%.2f", Double.parseDouble(value));
        } catch (Exception e) {
            return "0.00";
        }
    }

    /**
     * Loads the booking row afresh (st_BookingSel for the logged-in passenger).
     */
    private void FetchBookingDataAstask() {
        // Reuses a dialog that is still showing, so quick resumes do not stack progress dialogs.
        if (dialog == null || !dialog.isShowing())
            dialog = ProgressDialog.show(this, null, "Fetching booking data...", true, false);
        // Needs both USER_MODEL and BOOKING_MODEL to be set when the call is made.
        Call<com.valrinia.restmodel.BookingModel> call = RestClient.getClient().getBookings("st_BookingSel",
                Constants.USER_MODEL.getPersonId(), Constants.BOOKING_MODEL.getBookingId());
        call.enqueue(new Callback<com.valrinia.restmodel.BookingModel>() {
            @Override
            public void onResponse(Call<com.valrinia.restmodel.BookingModel> call, Response<com.valrinia.restmodel.BookingModel> response) {
                RegisterationActivity.dismiss(dialog);
                // The booking was left (onBackPressed nulls the model) while the call was running,
                // so the reply is dropped.
                if (Constants.BOOKING_MODEL == null)
                    return;
                if (!response.isSuccess()) {
                    Constants.connectionfailedDialog(BookingStatusActivity.this, Constants.ERROR);
                    return;
                }
                // An empty result keeps the model already held.
                if (response.body().getStBookingSel() != null && response.body().getStBookingSel().size() > 0)
                    Constants.BOOKING_MODEL = response.body().getStBookingSel().get(0);
                BookingModel booking = Constants.BOOKING_MODEL;
                // The feedback fields are filled only here and not in showBooking, so redraws from
                // broadcasts leave what the passenger typed alone.
                passengerCost.setText(Constants.checkString(booking.getPassengerCost()) ? cost(booking.getPassengerCost()) : "");
                note.setText(Constants.checkString(booking.getDriverNote()) ? booking.getDriverNote() : "");
                try {
                    // A missing or non-numeric rating gives zero stars.
                    rating.setRating(Float.parseFloat(booking.getDriverRating()));
                } catch (Exception e) {
                    rating.setRating(0);
                }
                showBooking();
            }

            @Override
            public void onFailure(Call<com.valrinia.restmodel.BookingModel> call, Throwable t) {
                t.printStackTrace();
                RegisterationActivity.dismiss(dialog);
                Constants.connectionfailedDialog(BookingStatusActivity.this, Constants.ERROR);
            }
        });
    }

    /**
     * Cancels the booking (st_BookingIns with BookingCancelled, as the map's cancel does), or sends
     * the passenger's feedback (st_DriverBookingIns) and leaves the booking.
     */
    class BookingAsytask extends AsyncTask<String, String, String> {
        /**
         * Chosen at construction: true cancels, false sends the feedback form.
         */
        boolean cancelling;
        String costValue, noteValue, ratingValue, response;

        BookingAsytask(boolean cancelling) {
            this.cancelling = cancelling;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            passengerCost.setBackgroundResource(R.drawable.placeholder_etext);
            // The form is read on the main thread, before doInBackground, which must not touch
            // views.
            costValue = passengerCost.getText().toString().trim();
            noteValue = note.getText().toString().trim();
            // The rating is truncated to whole stars: 3.5 becomes "3".
            ratingValue = String.valueOf((int) rating.getRating());
            dialog = ProgressDialog.show(BookingStatusActivity.this, null, cancelling ? "Cancelling the booking.." : "Sending feedback...", true, false);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                BookingModel booking = Constants.BOOKING_MODEL;
                JSONMethods jsonMethod = new JSONMethods();
                // Cancel sends the logged-in person's id; feedback sends the booking's own ids and
                // an empty final argument. An exception leaves response null, which onPostExecute
                // reports as an error.
                response = cancelling ? jsonMethod.cancelBooking(Constants.USER_MODEL.getPersonId(), booking.getBookingId())
                        : jsonMethod.saveDriverGivingFeedbackToPassenger(booking.getBusinessId(), booking.getDriverId(), booking.getPersonId(),
                        booking.getBookingId(), booking.getVehicleType(), costValue, noteValue, ratingValue, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            RegisterationActivity.dismiss(dialog);
            if (!Constants.checkString(response)) {
                Constants.connectionfailedDialog(BookingStatusActivity.this, Constants.ERROR);
            } else if (cancelling) {
                // Marked locally instead of fetched again; the redraw hides the cancel button and
                // the feedback form.
                Constants.BOOKING_MODEL.setBookingCancelled("1");
                showBooking();
            } else {
                Constants.customToast(BookingStatusActivity.this, "Thank you for your feedback.").show();
                // Leaving through onBackPressed also clears the booking globals.
                onBackPressed();
            }
        }
    }
}
