/*
 * Shows one cab firm, loaded by the ids in Constants.CAB_MODEL, and lets the user book it, chat
 * with it, call it and read its feedback across three tabs. onCreate runs initializeViews, which
 * may start the GPS prefill of the pickup form, then calculateDimensions, then
 * FetchCabFirmDetailsAstask. The details response joins the firm's Pusher presence channel through
 * subscribePin and draws the screen through initializeData. Address fields are geocoded by
 * validateAddressAsytask, and check_cred gates BooknowAstask on the resulting flags. Call state,
 * the Pusher client, the online list and the user model are static fields on Constants shared with
 * other screens.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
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
import com.valrinia.model.FeedbackModel;
import com.valrinia.model.GPSTracker;
import com.valrinia.model.MessageModel;
import com.valrinia.model.PinDetailModel;
import com.valrinia.model.UserModel;
import com.valrinia.picasso.Picasso;
import com.valrinia.restclient.RestClient;
import com.valrinia.tooltip.ToolTip;
import com.valrinia.tooltip.ToolTipRelativeLayout;
import com.valrinia.tooltip.ToolTipView;
import com.valrinia.twilio.utility.ValriniaPhone;
import com.valrinia.util.BatchAuthorizer;
import com.valrinia.util.CallingTwilioOverlayShowingService;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;
import com.valrinia.util.CountryCodes;
import com.valrinia.util.CustomEditText;
import com.valrinia.util.DisconnectService;
import com.valrinia.util.GPSTrack;
import com.valrinia.util.HomeWatcher;
import com.valrinia.webservice.JSONMethods;
import com.valrinia.webservice.WebServiceParse;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for one cab firm, with booking options, feedback, contact and messages. The broadcast
 * receivers below all touch headerLayout, and some touch image, so they must be registered only
 * after those views are assigned.
 *
 * Shows one cab firm's contact details, vehicle types and payment options. The ids come from
 * Constants.CAB_MODEL, and the address fields are checked as the user moves between them.
 *
 * Cab firm detail screen with pickup, contact and feedback tabs. All click handling goes through
 * this class as the single listener.
 *
 * Screen for one cab firm, with pickup booking, contact (chat and calls) and feedback tabs. Call
 * state and the Pusher connection live in static fields on Constants, so they outlast this
 * activity and are shared with other screens.
 *
 * Screen for booking with a cab firm: it checks addresses, starts a booking, joins a Pusher
 * presence channel, and builds the feedback and message lists. Several of its methods read and
 * write shared state held in Constants.
 *
 * Booking screen for a cab firm. It books a ride and toggles the firm as a favourite, using the
 * field values set on this activity.
 */
public class CabFirmActivity extends Activity implements View.OnClickListener {
    /**
     * personId starts as "0" and is replaced from Constants.CAB_MODEL in onCreate.
     * CountryOfResidence stays null until the first booking attempt resolves it, and later
     * attempts from this screen reuse it. dateTime is written by the GPS prefill task on its
     * background thread and read in its onPostExecute.
     */
    String CountryOfResidence,dateTime,personId = "0";

    /**
     * Shared JSONMethods reference. sendMessage and AddFavoriteTask put a new instance here each
     * time they run. readMessages and BooknowAstask declare their own field of the same name,
     * which hides this one inside those tasks.
     */
    JSONMethods jsonMethod;
    /** WebMethods */
    JSONObject jsonObject;
    /**
     * The firm's round logo. Its border is colorPrimary when the firm's key is in
     * Constants.PUSHER_ONLINE_LIST and windowBackground otherwise. The border is set in
     * initializeData and again whenever an "online_status" broadcast arrives.
     */
    CircleImageView image;

    /**
     * Bounds of the last view pressed, recorded on ACTION_DOWN by the telephone button's touch
     * listener and by the icon touch listeners that tint on press.
     */
    Rect rect ;
    /**
     * Chat id of the thread row last tapped in messageGridLayout. sendMessage also sets it to its
     * trimmed server reply when a message model is held but chatThreadId does not pass
     * checkString.
     */
    String chatId;

    /**
     * One ProgressDialog shared by FetchCabFirmDetailsAstask, FeedbackTask, getMessages,
     * getMessagesGrid, sendMessage and subscribePin. Each loader creates a dialog only when none
     * is showing, so overlapping loads share one spinner. Whichever callback finishes first
     * dismisses it and nulls the field.
     */
    ProgressDialog dialog;

    /**
     * Started in onResume and stopped in onPause. A home press writes "home" = true into
     * LoginDetailPref, and the next onResume sees that flag and restarts the app at
     * PusherInitializationActivity.
     */
    HomeWatcher mHomeWatcher;

    /**
     * True after a thread row is tapped, and false again each time the contact tab opens.
     * sendMessage.onPostExecute reads it to choose between reloading the open thread (getMessages)
     * and reloading the thread list (getMessagesGrid).
     */
    boolean chatClick = false;

    /** Views */
    RelativeLayout messageBar, headerLayout;
    /**
     * Holds the three tab labels. Its weight sum is set to 2 when the pickup tab is hidden and to
     * 3 when it is shown, so the visible tabs always fill the row.
     */
    LinearLayout cabTabsLayout;
    /**
     * Booking date and time text in the form built by getCurrentDateTime, for example "05 Mar 2015
     * 2:07 PM". show_date_time_picker reads the leading date back, and BooknowAstask sends the
     * whole text as it is.
     */
    EditText now_etext;
    TextView screen_name;
    /**
     * Rows from the pin-detail response; only the first row is ever read.
     */
    List<PinDetailModel> PinsDetailList;

    /**
     * Preferences file "MyLoginPrefsFile". This screen writes the "home" flag and the "menu"
     * choice, and in onResume it reads the stored user fields to rebuild Constants.USER_MODEL when
     * that is null.
     */
    SharedPreferences LoginDetailPref;
    SharedPreferences.Editor loginDetailPref_editor;

    /**
     * On API 11 (HONEYCOMB) and later the task goes to AsyncTask.SERIAL_EXECUTOR. It therefore
     * runs only after every earlier task on that executor has finished, one at a time. Older
     * versions use execute().
     */
    public static void StartAsyncTaskInParallelSendMessage(sendMessage task) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        else
            task.execute();
    }

    /**
     * Same dispatch as StartAsyncTaskInParallelSendMessage. check_cred uses it to start the
     * booking request once every form check has passed.
     */
    public static void StartAsyncTaskInParallelBookNowTask(BooknowAstask task) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        else
            task.execute();
    }


    /**
     * feedbackList is replaced by each FeedbackTask response.
     */
    List<FeedbackModel> feedbackList;
    /**
     * messageList keeps the thread list last drawn by getMessagesGrid. messages holds the messages
     * of the open thread from getMessages, and sendMessage clears it in its background step.
     */
    List<MessageModel> messageList, messages;

    /**
     * Spinner used only by BooknowAstask. It is shown in onPreExecute, then dismissed and nulled
     * in onPostExecute.
     */
    ProgressDialog ringProgressDialog;

    /**
     * Both location helpers are created only in pre_filledDetails, which initializeViews calls
     * unless source_class is "BookingStatus". getCountryCode and BooknowAstask read them.
     */
    GPSTracker gps;
    GPSTrack gps_track;

    /**
     * date_time is copied from now_etext when a booking starts and is handed to
     * Constants.bookingDateTime when the booking succeeds.
     */
    String currentLocation = "",date_time = "";

    /**
     * chatThreadId "0" means no thread is chosen yet; the contact tab resets it to "0" each time
     * it opens. favorite holds "0" or "1", and other values make the star tap do nothing.
     * Holds "0" until a message row is tapped and supplies its thread id.
     */
    String chatThreadId = "0";

    /**
     * Position from GPSTracker in the prefill task. It is copied straight into startLati and
     * startLongi, so the prefilled pickup needs no geocoding.
     */
    Double  currentLati = 0.0,
            currentLongi = 0.0;

    /**
     * Sent with every booking. The prefill task sets "1" when the GPS accuracy, truncated to an
     * int, is above 10, and "0" otherwise. It stays "0" when no fix is read.
     */
    String bookingautoconnect = "0";

    /**
     * Pickup and drop-off coordinates, where 0.0 means unknown. They are filled by the GPS
     * prefill, by the address picker hand-off in onResume or by validateAddressAsytask.
     * BooknowAstask geocodes an address again when either value of its pair is still 0.
     */
    double startLati = 0.0, startLongi = 0.0, endLati = 0.0, endLongi = 0.0;

    /**
     * For each address, Checked means a validation finished or the text was accepted, and Valid
     * means it succeeded. Gaining focus resets both to false, and a failed geocode leaves Checked
     * true and Valid false. check_cred walks these flags in that order before booking.
     */
    boolean sourceValid = false, destinationValid = false, sourceChecked = false, destinationChecked = false;
    /**
     * carSelected records that initializeData has already picked a default car type. checkBookExp
     * is the outcome of BooknowAstask. checkError is true when the prefill task could not get a
     * location.
     */
    boolean carSelected, checkBookExp, checkError;

    /**
     * Option flags are strings that all start at "0", not booleans.
     * Driver preference flags are kept as "0"/"1" strings. femaleSelect and disabledSelect mirror
     * them as ints, and both must flip together.
     * Vehicle type flags: each vehicle icon tap sets exactly one of these to "1" and the rest to
     * "0".
     * Each vehicle choice is a string flag where "0" means not selected. check_cred refuses to
     * book while all six are "0".
     */
    String femaleDriverr = "0", disabledDriver = "0", bikeRequired = "0", fourPassengerCar = "0",
            sixPassengerCar = "0", sevenPassengerCar = "0", eightPassengerCar = "0", limousine = "0";
    int femaleSelect = 0, disabledSelect = 0;
    /**
     * driverId, businessId and registrationType default to "0", the same placeholder used in the
     * online-list key built in mOnlineReceiver.
     * registrationType "0" or "1", or source_class "BookingStatus", hides the pickup tab when the
     * contact or feedback tab opens. registrationType "1" also blocks booking.
     * These ids start as "0" until a response supplies real values.
     */
    String source_class = "", driverId = "0", businessId = "0", registrationType = "0";

    // Typeface
    Typeface boldFont, textFont;
    /**
     * Kept as a field because its own time-change listener, created in show_date_time_picker,
     * writes the chosen hour and minute back into it.
     */
    TimePicker time_picker;

    /**
     * Handles "online_status" broadcasts. The firm counts as online when
     * Constants.PUSHER_ONLINE_LIST holds businessId_driverId_personId_0_0; with ids "12", "0" and
     * "7" the key is "12_0_7_0_0".
     */
    private BroadcastReceiver mOnlineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without a connection the online state is not checked; the header turns red and the
            // connection failure dialog opens instead.
            if (Constants.isConnected(context)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                if (Constants.PUSHER_ONLINE_LIST != null
                        && Constants.PUSHER_ONLINE_LIST.contains(businessId + "_" + driverId + "_" + personId + "_" + "0"
                            + "_" + "0")){
                    image.setBorderColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    image.setBorderColor(getResources().getColor(R.color.windowBackground));
                }
            } else {
                headerLayout.setBackgroundColor(Color.RED);
                Constants.connectionfailedDialog(context, getResources().getString(R.string.internet_failed));
            }
        }
    };

    /**
     * Handles "internet" broadcasts. A missing "status" extra reads as false and turns the header
     * red.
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
     * Handles "cabCall" broadcasts by announcing the call to the firm named in the "name" extra,
     * but only while the device is connected.
     */
    private BroadcastReceiver cabToastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.isConnected(context)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                Constants.customToast(CabFirmActivity.this, "We are calling " + intent.getStringExtra("name") + " now.").show();
            } else {
                headerLayout.setBackgroundColor(Color.RED);
                Constants.connectionfailedDialog(context, getResources().getString(R.string.internet_failed));
            }
        }
    };
    /**
     * Handles "cabTryAgain" broadcasts by opening CabTryingActivity, passing on the broadcast's
     * "person" and "booking" extras unchanged.
     */
    private BroadcastReceiver cabTryAgainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.isConnected(context)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                Intent cabIntent = new Intent(getApplicationContext(),
                        CabTryingActivity.class);
                cabIntent.putExtra("person", intent.getStringExtra("person"));
                cabIntent.putExtra("booking", intent.getStringExtra("booking"));
                System.out.println("cabsfirm activity........s.......");
                startActivity(cabIntent);
            } else {
                headerLayout.setBackgroundColor(Color.RED);
                Constants.connectionfailedDialog(context, getResources().getString(R.string.internet_failed));
            }
        }
    };


    /**
     * Of these fields, only date starts as ""; the rest start as null.
     * Booking Request Details
     * Favorite Details
     */
    String address, state, favorite, vehicleType,
            cabRating, femaleDriver, disabledAcess, passengerSuspend, driverSuspend,
            cabCommentCount, bookingNotes,
            businessSuspend, date = "", requireddatetime, phone1;

    TextView cabTelephoneNo_txt, reviews_txt, availableTime;
    TableLayout feedbackTable, listView, messageListView;
    RatingBar ratingBar;
    LinearLayout car_layout;
    ImageView fav_star, woman_imgvw, disabled_imgvw;

    private String format = "";

    CustomEditText messageText, sourceAddress_etext, destnAddress_etext, otherReq_etext;
    ImageView sourceAddressPick_imgvw, destnAddress_imgvw, search, accountIcon, bikeIcon, limousineIcon,
            fourPassengerCarIcon, sixPassengerCarIcon, sevenPassengerCarIcon, eightPassengerCarIcon, cashIcon, cardIcon, prepaidIcon,
            back, messageOption, messageSend;
    RelativeLayout contact_layout, content;
    TextView cab_firm_pickup, cab_firm_feedback, cab_firm_contact, bookNow, cabContactAddress;
    PopupWindow sharemenupopup;

    private ToolTipRelativeLayout mToolTipFrameLayout;
    /**
     * Shared by all tooltip helpers. Each call replaces the reference with a newly started timer
     * without cancelling the previous one, so earlier timers still run and each clears only its
     * own tooltip field.
     */
    CountDownTimer timer;
    /**
     * Each ToolTipView field is non-null only while its tooltip is on screen. onClick uses that to
     * toggle: it shows the tooltip when the field is null and removes it otherwise.
     */
    private ToolTipView bikeToolTipView;
    private ToolTipView limousineToolTipView;
    private ToolTipView fourPassengerToolTipView;
    private ToolTipView sixPassengerToolTipView;
    private ToolTipView sevenPassengerToolTipView;
    private ToolTipView eightPassengerToolTipView;
    private ToolTipView cardToolTipView;
    private ToolTipView cashToolTipView;
    private ToolTipView prepaidToolTipView;
    private ToolTipView accountToolTipView;

    /**
     * Only bookingId has an initial value ("0"); the other strings start as null.
     * Entity Details
     */
    String sourceBeforeText, destinationBeforeText, paymentType, bookingId = "0", startAdress, endAdress, entityDescription, entityAdress, entityStatus, entityTelephone, entityTimestart, entityTimeend;
        /** My Details **/
        String locationTracking;

    private void addBikeToolTipView() {


        // Shows the tooltip on the bike icon once and keeps the returned view in bikeToolTipView.
        // The timer runs for Constants.TOOLTIP_TIME milliseconds; onFinish removes it.
        ToolTip toolTip = new ToolTip()
                .withText("Courier/Bike")
                .withColor(getResources().getColor(R.color.colorPrimary));

        bikeToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip,
                findViewById(R.id.bike_icon));

        timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                // The field is already null when a second tap removed the tooltip before the timer
                // ended, so there is nothing left to remove.
                if (bikeToolTipView != null) {
                    bikeToolTipView.remove();
                    bikeToolTipView = null;
                }
            }
        }.start();

    }

    /**
     * Anchors a "Limousine" tooltip on the limousine icon and keeps it in limousineToolTipView.
     * Its timer clears the field after Constants.TOOLTIP_TIME milliseconds, so the next tap can
     * show it again.
     */
    private void addLimousineToolTipView() {


        ToolTip toolTip = new ToolTip()
                .withText("Limousine")
                .withColor(getResources().getColor(R.color.colorPrimary));

        limousineToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip,
                findViewById(R.id.limousine_icon));

        timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                if (limousineToolTipView != null) {
                    limousineToolTipView.remove();
                    limousineToolTipView = null;
                }
            }
        }.start();
    }

    /**
     * Anchors the four-seat tooltip to four_passenger_car_icon. The view is stored so that a
     * second tap on the icon can remove it before the timer does.
     */
    private void addFourPassengerToolTipView() {


        ToolTip toolTip = new ToolTip()
                .withText("Up to 4 passengers")
                .withColor(getResources().getColor(R.color.colorPrimary));

        fourPassengerToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip,
                findViewById(R.id.four_passenger_car_icon));

        timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                if (fourPassengerToolTipView != null) {
                    fourPassengerToolTipView.remove();
                    fourPassengerToolTipView = null;
                }
            }
        }.start();


    }

    /**
     * Seven-seat variant: the same show-then-expire sequence, anchored to seven_passenger_car_icon
     * and stored in sevenPassengerToolTipView.
     */
    private void addSevenPassengerToolTipView() {


        ToolTip toolTip = new ToolTip()
                .withText("Up to 7 passengers")
                .withColor(getResources().getColor(R.color.colorPrimary));

        sevenPassengerToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip,
                findViewById(R.id.seven_passenger_car_icon));

        timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                if (sevenPassengerToolTipView != null) {
                    sevenPassengerToolTipView.remove();
                    sevenPassengerToolTipView = null;
                }
            }
        }.start();

    }

    /**
     * Six-seat variant, anchored to six_passenger_car_icon. Its onFinish clears
     * sixPassengerToolTipView so that onClick's null check shows it again next time.
     */
    private void addSixPassengerToolTipView() {


        ToolTip toolTip = new ToolTip()
                .withText("Up to 6 passengers")
                .withColor(getResources().getColor(R.color.colorPrimary));

        sixPassengerToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip,
                findViewById(R.id.six_passenger_car_icon));

        timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                if (sixPassengerToolTipView != null) {
                    sixPassengerToolTipView.remove();
                    sixPassengerToolTipView = null;
                }
            }
        }.start();

    }


    /**
     * Eight-seat variant for "8 or more passengers", anchored to eight_passenger_car_icon.
     */
    private void addEightPassengerToolTipView() {


        ToolTip toolTip = new ToolTip()
                .withText("8 or more passengers")
                .withColor(getResources().getColor(R.color.colorPrimary));

        eightPassengerToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip,
                findViewById(R.id.eight_passenger_car_icon));

        timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                if (eightPassengerToolTipView != null) {
                    eightPassengerToolTipView.remove();
                    eightPassengerToolTipView = null;
                }
            }
        }.start();


    }

    /**
     * Payment tooltips work like the vehicle ones, but tapping a payment icon only shows or hides
     * the tooltip and never changes what is booked.
     */
    private void addCardToolTipView() {


        ToolTip toolTip = new ToolTip()
                .withText("Credit Card")
                .withColor(getResources().getColor(R.color.colorPrimary));

        cardToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip,
                findViewById(R.id.card_icon));

        timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                if (cardToolTipView != null) {
                    cardToolTipView.remove();
                    cardToolTipView = null;
                }
            }
        }.start();


    }

    /**
     * Cash payment tooltip, anchored to cash_icon and stored in cashToolTipView until it expires
     * or is tapped away.
     */
    private void addCashToolTipView() {


        ToolTip toolTip = new ToolTip()
                .withText("Cash")
                .withColor(getResources().getColor(R.color.colorPrimary));

        cashToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip,
                findViewById(R.id.cash_icon));

        timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                if (cashToolTipView != null) {
                    cashToolTipView.remove();
                    cashToolTipView = null;
                }
            }
        }.start();


    }

    /**
     * Prepaid credits tooltip on prepaid_icon; the same timer expiry clears prepaidToolTipView.
     */
    private void addPrepaidToolTipView() {


        ToolTip toolTip = new ToolTip()
                .withText("Prepaid Credits")
                .withColor(getResources().getColor(R.color.colorPrimary));

        prepaidToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip,
                findViewById(R.id.prepaid_icon));

        timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                if (prepaidToolTipView != null) {
                    prepaidToolTipView.remove();
                    prepaidToolTipView = null;
                }
            }
        }.start();
    }


    /**
     * On-account tooltip on account_icon. It is the last of the ten tooltip helpers, each tied to
     * one icon and one field.
     */
    private void addAccountToolTipView() {


        ToolTip toolTip = new ToolTip()
                .withText("On Account")
                .withColor(getResources().getColor(R.color.colorPrimary));

        accountToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip,
                findViewById(R.id.account_icon));

        timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                if (accountToolTipView != null) {
                    accountToolTipView.remove();
                    accountToolTipView = null;
                }
            }
        }.start();
    }

    /**
     * Handles "cabfirm" broadcasts by reloading the thread in chatThreadId through getMessages.
     * While no thread has been chosen, that id is "0".
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.isConnected(CabFirmActivity.this)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                getMessages();
            } else {
                headerLayout.setBackgroundColor(Color.RED);
                Constants.connectionfailedDialog(CabFirmActivity.this, getResources().getString(R.string.internet_failed));
            }
        }
    };

    /**
     * Date picker state. monthSelected is zero-based like Calendar.MONTH, and hour and minute hold
     * the 24-hour time last chosen in the picker.
     */
    int dateSelected, monthSelected, yearSelected, hour, minute;

    /**
     * Padding of the telephone button, captured in initializeViews. It is reapplied after every
     * setBackgroundResource call because setting a background drawable can replace a view's
     * padding with the drawable's own.
     */
    int topPadding, bottomPadding, leftPadding, rightPadding;
    /**
     * Address text last taken from GPS reverse geocoding or from the address picker.
     */
    String whole_addres;

    /**
     * The setup order matters. source_class must be read before initializeViews, which uses it to
     * decide whether to show the pickup tab and start the GPS prefill. initializeViews assigns the
     * views that calculateDimensions resizes and that the details callback later fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cab_firm_activity);

        LoginDetailPref = getSharedPreferences("MyLoginPrefsFile", MODE_PRIVATE);
        loginDetailPref_editor = LoginDetailPref.edit();
        // Clears any home flag left by an earlier screen, so onResume does not restart the app
        // straight away.
        loginDetailPref_editor.putBoolean("home", false);
        loginDetailPref_editor.apply();

        mHomeWatcher = new HomeWatcher(CabFirmActivity.this);
        // Both a short and a long home press set the flag; the restart itself happens in the next
        // onResume.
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

        Constants.UPDATE = false;
        // Caller tag from the "FromClass" extra, such as "MapScreen", "Quotes", "BookingStatus" or
        // "FavGrid". It controls the tab layout and where back navigation leads.
        source_class = getIntent().getStringExtra("FromClass");
        initializeViews();
        calculateDimensions();
        // The ids come from Constants.CAB_MODEL. If reading them throws, the exception is caught
        // and printed, and the screen keeps its placeholders without making a request.
        try {
            driverId = Constants.CAB_MODEL.driverId;
            personId = Constants.CAB_MODEL.personId;
            bookingId = Constants.CAB_MODEL.bookingId;
            businessId = Constants.CAB_MODEL.businessId;
            // Details are fetched only when all four ids pass checkString and the device is
            // online. Otherwise the header turns red and the connection dialog is shown.
            if (Constants.checkString(driverId) && Constants.checkString(personId) && Constants.checkString(bookingId) && Constants.checkString(businessId)) {
                if (Constants.isConnected(this)) {
                    headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    FetchCabFirmDetailsAstask();
                } else {
                    headerLayout.setBackgroundColor(Color.RED);
                    Constants.connectionfailedDialog(this, getResources().getString(R.string.internet_failed));
                }
            }
        } catch (Exception exx) {
            exx.printStackTrace();
        }
        // Gives the telephone button pressed and released looks per registrationType: "1" is
        // black, "2" is grey, and "4" or any other value is orange. Returning false lets the click
        // still reach onClick.
        cabTelephoneNo_txt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (registrationType.equalsIgnoreCase("1")) {
                        cabTelephoneNo_txt.setBackgroundResource(R.drawable.black_button_background);
                    } else if (registrationType.equalsIgnoreCase("2")) {
                        cabTelephoneNo_txt.setBackgroundResource(R.drawable.grey_button_background);
                    } else if (registrationType.equalsIgnoreCase("4")) {
                        cabTelephoneNo_txt.setBackgroundResource(R.drawable.orange_button_background);
                    } else {
                        cabTelephoneNo_txt.setBackgroundResource(R.drawable.orange_button_background);
                    }
                    // A background swap can reset padding, so the captured values are put back.
                    cabTelephoneNo_txt.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
                    cabTelephoneNo_txt.setTextColor(Color.parseColor("#ffffff"));

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (registrationType.equalsIgnoreCase("1")) {
                        cabTelephoneNo_txt.setBackgroundResource(R.drawable.black_button_background_click);
                    } else if (registrationType.equalsIgnoreCase("2")) {
                        cabTelephoneNo_txt.setBackgroundResource(R.drawable.grey_button_background_clicked);
                    } else if (registrationType.equalsIgnoreCase("4")) {
                        cabTelephoneNo_txt.setBackgroundResource(R.drawable.orange_button_background_clicked);
                    } else {
                        cabTelephoneNo_txt.setBackgroundResource(R.drawable.orange_button_background_clicked);
                    }
                    cabTelephoneNo_txt.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
                    cabTelephoneNo_txt.setTextColor(Color.parseColor("#b4b4b4"));
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                return false;
            }
        });
        // Validates the pickup address when the field loses focus. On focus gain it remembers the
        // current text in sourceBeforeText, clears the red background and resets both flags.
        sourceAddress_etext.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    final String sourceText = sourceAddress_etext.getText().toString().trim();
                    if (Constants.checkString(sourceText)) {
                        if (sourceValid) {
                            System
                                    .out
                                    .println("already checked");
                        } else if (sourceBeforeText
                                .equalsIgnoreCase(sourceText)) {
                            // Unchanged text is accepted without a request. Focusing on "10 High
                            // St" and leaving it as "10 high st" sets both flags true, because the
                            // comparison ignores case.
                            sourceChecked = true;
                            sourceValid = true;
                        } else {
                            // Changed text is geocoded by validateAddressAsytask, which sets the
                            // flags and the background when it finishes.
                            if (Constants.isConnected(CabFirmActivity.this)) {
                                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                validateAddressAsytask atask = new validateAddressAsytask(Constants.VALIDATE_SOURCE);
                                atask.execute();
                            } else {
                                headerLayout.setBackgroundColor(Color.RED);
                                Constants.connectionfailedDialog(CabFirmActivity.this, getResources().getString(R.string.internet_failed));
                            }
                        }
                    } else {
                        // Text that checkString rejects but that is not empty after trimming is
                        // marked red and invalid; an empty field is left as it is.
                        if (sourceText.length() > 0) {
                            sourceAddress_etext
                                    .setBackgroundResource(R.drawable.placeholder_etext_red);
                            sourceValid = false;

                        }
                    }
                } else {
                    sourceBeforeText = sourceAddress_etext
                            .getText().toString().trim();
                    sourceAddress_etext
                            .setBackgroundResource(R.drawable.placeholder_etext);
                    sourceValid = false;
                    sourceChecked = false;

                }

            }
        });
        // Destination counterpart of the pickup listener. The text is lower-cased before any
        // comparison, and the placeholder R.string.destn_txt is neither validated nor marked
        // invalid.
        destnAddress_etext.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    final String destinationText = destnAddress_etext
                            .getText().toString().toLowerCase().trim();
                    if (Constants.checkString(destinationText)) {
                        if (destinationValid) {
                            System
                                    .out
                                    .println("already checked");
                        } else if (destinationText
                                .equalsIgnoreCase(getResources()
                                        .getString(R.string.destn_txt))) {
                            // The placeholder destination leaves the flags as the focus gain set
                            // them; check_cred later treats the placeholder as valid.
                            System.out.println("default address");
                        } else if (destinationBeforeText
                                .equalsIgnoreCase(destinationText)) {
                            destinationChecked = true;
                            destinationValid = true;
                        } else {
                            if (Constants.isConnected(CabFirmActivity.this)) {
                                headerLayout
                                        .setBackgroundColor(getResources()
                                                .getColor(
                                                        R.color.colorPrimary));
                                validateAddressAsytask atask = new validateAddressAsytask(Constants.VALIDATE_DESTINATION);
                                atask.execute();
                            } else {
                                headerLayout.setBackgroundColor(Color.RED);
                                Constants
                                        .connectionfailedDialog(
                                                CabFirmActivity.this,
                                                getResources()
                                                        .getString(
                                                                R.string.internet_failed));
                            }
                        }
                    } else {
                        if (destinationText.length() > 0) {
                            destnAddress_etext
                                    .setBackgroundResource(R.drawable.placeholder_etext_red);
                            destinationValid = false;
                        }
                    }
                } else {
                    destinationBeforeText = destnAddress_etext
                            .getText().toString().trim();
                    destnAddress_etext
                            .setBackgroundResource(R.drawable.placeholder_etext);
                    destinationValid = false;
                    destinationChecked = false;

                }
            }
        });

    }

    /**
     * Draws the fetched firm details. It expects favorite, disabledAcess, femaleDriver,
     * vehicleType, paymentType and registrationType to be set from the response, because they are
     * compared or parsed as integers directly.
     */
    private void initializeData() {
        // The favourite star is shown only for registrationType "2" or "4". INVISIBLE keeps its
        // space in the header.
        if (registrationType.equalsIgnoreCase("2") || registrationType.equalsIgnoreCase("4")) {
            fav_star.setVisibility(View.VISIBLE);
        } else {
            fav_star.setVisibility(View.INVISIBLE);
        }
        // The logo URL ends in businessId_driverId_personId. Picasso shows dummy_user while
        // loading and on error.
        String url = Constants.IMAGE_URL + businessId + "_" + driverId + "_" + personId;
        Picasso.with(this).load(url).error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(image);
        if (Constants.PUSHER_ONLINE_LIST != null) {
            if (Constants.PUSHER_ONLINE_LIST.contains(businessId + "_" + driverId + "_" + personId + "_0_0")) {
                image.setBorderColor(getResources().getColor(R.color.colorPrimary));
            } else {
                image.setBorderColor(getResources().getColor(R.color.windowBackground));
            }
        } else {
            image.setBorderColor(getResources().getColor(R.color.windowBackground));
        }
        image.setBorderWidth(10);
        // Only "0" and "1" change the star; any other value leaves the image set by the layout.
        if (favorite.equalsIgnoreCase("0")) {
            fav_star.setImageResource(R.drawable.unfav_star);
        } else if (favorite.equalsIgnoreCase("1")) {
            fav_star.setImageResource(R.drawable.fav_star);
        }
        screen_name.setText(entityDescription);
        // cabRating must parse as a float when checkString accepts it; otherwise the bar shows
        // zero.
        if (Constants.checkString(cabRating)) {
            ratingBar.setRating(Float.parseFloat(cabRating));
        } else {
            ratingBar.setRating(0f);
        }

        // Uses the singular below 2: "1" gives "(1 Review)", "5" gives "(5 Reviews)", and a
        // missing count gives "(0 Review)". The count must parse as an int.
        if (Constants.checkString(cabCommentCount)) {
            if (Integer.parseInt(cabCommentCount) < 2) {
                reviews_txt.setText("(" + cabCommentCount + " Review)");
            } else {
                reviews_txt.setText("(" + cabCommentCount + " Reviews)");
            }
        } else {
            reviews_txt.setText("(0 Review)");
        }
        if (Constants.checkString(entityTelephone)) {
            // Drops the first two characters and shows the rest after a "0", so "121234567"
            // becomes "01234567". This needs at least two characters. The number actually dialled
            // is the unmodified entityTelephone.
            phone1 = entityTelephone.substring(2, entityTelephone.length());
            Log.e("New Telephone number", "" + phone1);
            cabTelephoneNo_txt.setText("0" + phone1);
        }
        if (registrationType.equalsIgnoreCase("1")) {
            cabTelephoneNo_txt.setBackgroundResource(R.drawable.black_button_background);
        } else if (registrationType.equalsIgnoreCase("2")) {
            cabTelephoneNo_txt.setBackgroundResource(R.drawable.grey_button_background);
        } else if (registrationType.equalsIgnoreCase("4")) {
            cabTelephoneNo_txt.setBackgroundResource(R.drawable.orange_button_background);
        } else {
            cabTelephoneNo_txt.setBackgroundResource(R.drawable.orange_button_background);
        }
        cabTelephoneNo_txt.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        cabTelephoneNo_txt.setVisibility(View.VISIBLE);

        cabContactAddress.setText("" + entityAdress);
        // Shows the firm's opening hours exactly as the response sent them, joined by a hyphen.
        availableTime.setText("Available " + entityTimestart + "-" + entityTimeend);
        String dt = getCurrentDateTime();
        now_etext.setText(dt);
        // These two icons first show what the firm offers, where "0" means not offered. The user's
        // own requests are tracked separately in disabledDriver and femaleDriverr, which start at
        // "0" whatever the icons show.
        if (disabledAcess.equals("0")) {
            disabled_imgvw.setImageResource(R.drawable.disabled_deactive);
        } else {
            disabled_imgvw.setImageResource(R.drawable.ic_disabled);
        }
        if (femaleDriver.equals("0")) {
            woman_imgvw.setImageResource(R.drawable.woman_deactive);
        } else {
            woman_imgvw.setImageResource(R.drawable.ic_woman);
        }
        // vehicleType must be an integer string.
        int current_status = Integer.parseInt(vehicleType);

        // Vehicle type is a bit mask; split it into its set flags
        int status_arr_len = Constants.BOOKING_STATUS_ARRAY.length - 2;
        ArrayList<Integer> vehicles = new ArrayList<>();
        // Walks BOOKING_STATUS_ARRAY from index length-3 down to 0, recording each entry that fits
        // into the remaining value and keeping the remainder. If the entries walked are 32, 16, 8,
        // 4, 2 and 1, a value of 6 gives 4 (remainder 2) and then 2 (remainder 0). The list is [4,
        // 2], so the four-seat and six-seat icons show.
        for (int count = status_arr_len - 1; count >= 0; count--) {
            if (current_status / Constants.BOOKING_STATUS_ARRAY[count] > 0) {
                vehicles.add(Constants.BOOKING_STATUS_ARRAY[count]);
            }
            current_status = (current_status % Constants.BOOKING_STATUS_ARRAY[count]);
        }
        System.out.println("array size   " + vehicles.size());
        // Bike is made the default first. Any car type found below switches it back to inactive
        // and sets bikeRequired to "0", so bike stays selected only when no car is offered.
        if (vehicles.contains(1)) {
            bikeIcon.setVisibility(View.VISIBLE);
            bikeIcon.setImageResource(R.drawable.bike_active);
            bikeRequired = "1";
        } else {
            bikeIcon.setVisibility(View.GONE);
        }
        // Cars are tried in the order four seats, six, seven, eight, then limousine. The first one
        // present becomes selected through carSelected, and the rest show inactive. With [4, 2, 1]
        // the four-seat car is selected, while bike and six-seat show inactive.
        if (vehicles.contains(2)) {
            fourPassengerCarIcon.setVisibility(View.VISIBLE);
            if (vehicles.contains(1)) {
                bikeIcon.setVisibility(View.VISIBLE);
                bikeIcon.setImageResource(R.drawable.bike_deactive);
                bikeRequired = "0";
            }
            fourPassengerCarIcon.setImageResource(R.drawable.four_passenger_car_active);
            carSelected = true;
            fourPassengerCar = "1";
        } else {
            fourPassengerCarIcon.setVisibility(View.GONE);
        }
        if (vehicles.contains(4)) {
            sixPassengerCarIcon.setVisibility(View.VISIBLE);
            if (vehicles.contains(1)) {
                bikeIcon.setVisibility(View.VISIBLE);
                bikeIcon.setImageResource(R.drawable.bike_deactive);
                bikeRequired = "0";
            }
            if (carSelected) {
                sixPassengerCarIcon
                        .setImageResource(R.drawable.six_passenger_car_deactive);
            } else {
                sixPassengerCarIcon
                        .setImageResource(R.drawable.six_passenger_car_active);
                carSelected = true;
                sixPassengerCar = "1";
            }
        } else {
            sixPassengerCarIcon.setVisibility(View.GONE);
        }
        if (vehicles.contains(8)) {
            sevenPassengerCarIcon.setVisibility(View.VISIBLE);
            if (vehicles.contains(1)) {
                bikeIcon.setVisibility(View.VISIBLE);
                bikeIcon.setImageResource(R.drawable.bike_deactive);
                bikeRequired = "0";
            }
            if (carSelected) {
                sevenPassengerCarIcon
                        .setImageResource(R.drawable.seven_passenger_car_deactive);
            } else {
                sevenPassengerCarIcon
                        .setImageResource(R.drawable.seven_passenger_car_active);
                sevenPassengerCar = "1";
                carSelected = true;
            }
        } else {
            sevenPassengerCarIcon.setVisibility(View.GONE);
        }
        if (vehicles.contains(16)) {
            eightPassengerCarIcon.setVisibility(View.VISIBLE);
            if (vehicles.contains(1)) {
                bikeIcon.setVisibility(View.VISIBLE);
                bikeIcon.setImageResource(R.drawable.bike_deactive);
                bikeRequired = "0";
            }
            if (carSelected) {
                eightPassengerCarIcon
                        .setImageResource(R.drawable.eight_passenger_car_deactive);
            } else {
                eightPassengerCarIcon
                        .setImageResource(R.drawable.eight_passenger_car_active);
                eightPassengerCar = "1";
                carSelected = true;
            }
        } else {
            eightPassengerCarIcon.setVisibility(View.GONE);
        }
        if (vehicles.contains(32)) {
            limousineIcon.setVisibility(View.VISIBLE);
            if (vehicles.contains(1)) {
                bikeIcon.setVisibility(View.VISIBLE);
                bikeIcon.setImageResource(R.drawable.bike_deactive);
                bikeRequired = "0";
            }
            if (carSelected) {
                limousineIcon
                        .setImageResource(R.drawable.limousine_deactive);
            } else {
                limousineIcon
                        .setImageResource(R.drawable.limousine_active);
                limousine = "1";
                carSelected = true;
            }
        } else {
            limousineIcon.setVisibility(View.GONE);
        }
        // Firms with registrationType "0" or "1", and any firm opened from BookingStatus, get only
        // the contact and feedback tabs. The contact tab is opened at once through performClick,
        // which also loads the thread list.
        if (registrationType.equalsIgnoreCase("0") || registrationType.equalsIgnoreCase("1") || source_class.equalsIgnoreCase("BookingStatus")) {
            cabTabsLayout.setWeightSum(2);
            cab_firm_pickup.setVisibility(View.GONE);
            // runOnUiThread runs the click immediately when it is called on the main thread, which
            // is where Retrofit delivers the details callback on Android.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cab_firm_contact.performClick();
                }
            });
        } else {
            cabTabsLayout.setWeightSum(3);
        }
        // Payment type is a bit mask as well
        int payment_status = Integer.parseInt(paymentType);
        ArrayList<Integer> payments = new ArrayList<>();
        for (int count = 3; count >= 0; count--) {
            if (payment_status / Constants.BOOKING_STATUS_ARRAY[count] > 0) {
                payments.add(Constants.BOOKING_STATUS_ARRAY[count]);
            }
            payment_status = (payment_status % Constants.BOOKING_STATUS_ARRAY[count]);
        }
        System.out.println("payment array size   " + payments.size());
        if (payments.contains(1)) {
            cashIcon.setVisibility(View.VISIBLE);
        } else {
            cashIcon.setVisibility(View.GONE);
        }
        if (payments.contains(2)) {
            cardIcon.setVisibility(View.VISIBLE);
        } else {
            cardIcon.setVisibility(View.GONE);
        }
        if (payments.contains(4)) {
            prepaidIcon.setVisibility(View.VISIBLE);
        } else {
            prepaidIcon.setVisibility(View.GONE);
        }
        if (payments.contains(8)) {
            accountIcon.setVisibility(View.VISIBLE);
        } else {
            accountIcon.setVisibility(View.GONE);
        }
    }

	/**
	 * Looks up every view, hides the vehicle and payment icons until initializeData knows which to
	 * show, sets fonts, routes clicks to onClick and adds press feedback. It must run before any
	 * receiver or the details callback touches these views.
	 */
	private void initializeViews() {
		mToolTipFrameLayout = (ToolTipRelativeLayout) findViewById(R.id.cabfirm_tooltipframelayout);

		content=(RelativeLayout)findViewById(R.id.content_rell);

		contact_layout=(RelativeLayout)findViewById(R.id.cab_contact_layout);
		contact_layout.setVisibility(View.GONE);
		listView = (TableLayout) findViewById(R.id.cab_message_list_view);
		messageListView = (TableLayout) findViewById(R.id.cab_firm_message_list);
		messageBar = (RelativeLayout) findViewById(R.id.cab_detail_message_bar);
		messageBar.setVisibility(View.GONE);
		messageOption = (ImageView) findViewById(R.id.message_option);
		messageSend = (ImageView) findViewById(R.id.message_send);
		messageText = (CustomEditText) findViewById(R.id.chat_message_text);

		cabTelephoneNo_txt=(TextView)findViewById(R.id.cabTelephoneNo_txt);
		// Padding is captured before any background changes, for reuse after each
		// setBackgroundResource.
		leftPadding=cabTelephoneNo_txt.getPaddingLeft();
		topPadding=cabTelephoneNo_txt.getPaddingTop();
		rightPadding=cabTelephoneNo_txt.getPaddingRight();
		bottomPadding=cabTelephoneNo_txt.getPaddingBottom(); 
		availableTime=(TextView)findViewById(R.id.availableTime);
		headerLayout=(RelativeLayout)findViewById(R.id.cabFirm_header);
		back=(ImageView)findViewById(R.id.back_new);
		back.setImageResource(R.drawable.ic_back);
		screen_name=(TextView)findViewById(R.id.screen_name_new);
		reviews_txt=(TextView)findViewById(R.id.reviews_txt);
		search=(ImageView)findViewById(R.id.search_new);
		search.setVisibility(View.INVISIBLE);
		image=(CircleImageView)findViewById(R.id.cab_image);
		fav_star=(ImageView)findViewById(R.id.fav_star);
		ratingBar =(RatingBar)findViewById(R.id.ratingBar);
		cab_firm_feedback=(TextView)findViewById(R.id.cab_firm_feedback);
		cab_firm_contact=(TextView)findViewById(R.id.cab_firm_contact);
		cab_firm_pickup=(TextView)findViewById(R.id.cab_firm_pickup);
		cabTabsLayout = (LinearLayout)findViewById(R.id.cab_firm_tab_layout);
		cabContactAddress=(TextView)findViewById(R.id.cabContactAddress);
		bikeIcon=(ImageView)findViewById(R.id.bike_icon);
		fourPassengerCarIcon=(ImageView)findViewById(R.id.four_passenger_car_icon);
		sixPassengerCarIcon=(ImageView)findViewById(R.id.six_passenger_car_icon);
		sevenPassengerCarIcon=(ImageView)findViewById(R.id.seven_passenger_car_icon);
		eightPassengerCarIcon=(ImageView)findViewById(R.id.eight_passenger_car_icon);
		limousineIcon=(ImageView)findViewById(R.id.limousine_icon);
		cashIcon=(ImageView)findViewById(R.id.cash_icon);
		cardIcon=(ImageView)findViewById(R.id.card_icon);
		prepaidIcon=(ImageView)findViewById(R.id.prepaid_icon);
		accountIcon=(ImageView)findViewById(R.id.account_icon);

		// The icons stay INVISIBLE until the details arrive; initializeData then sets each one to
		// VISIBLE or GONE.
		bikeIcon.setVisibility(View.INVISIBLE);
		fourPassengerCarIcon.setVisibility(View.INVISIBLE);
		sixPassengerCarIcon.setVisibility(View.INVISIBLE);
		sevenPassengerCarIcon.setVisibility(View.INVISIBLE);
		eightPassengerCarIcon.setVisibility(View.INVISIBLE);
		limousineIcon.setVisibility(View.INVISIBLE);
		cashIcon.setVisibility(View.INVISIBLE);
		cardIcon.setVisibility(View.INVISIBLE);
		prepaidIcon.setVisibility(View.INVISIBLE);
		accountIcon.setVisibility(View.INVISIBLE);

		feedbackTable=(TableLayout)findViewById(R.id.contact_feedback_table);
		feedbackTable.setVisibility(View.GONE);
		// Pickup starts as the active tab, and the contact tab uses the middle background style.
		cab_firm_pickup.setBackgroundResource(R.drawable.tabs_activebg);
		cab_firm_contact.setBackgroundResource(R.drawable.tabs_middledeactivebg1);
		cab_firm_feedback.setBackgroundResource(R.drawable.tabs_deactivebg);
		// Fonts are loaded from assets once and shared by the views below.
		textFont = Typeface.createFromAsset(getAssets(),
				"Lato-Regular_0.ttf"); 
		boldFont = Typeface.createFromAsset(getAssets(),
				"Lato-Bold.ttf"); 
		cabTelephoneNo_txt.setTypeface(boldFont);
		availableTime.setTypeface(textFont);
		screen_name.setTypeface(textFont);
		reviews_txt.setTypeface(textFont);
		cab_firm_feedback.setTypeface(textFont);
		cab_firm_contact.setTypeface(textFont);
		cab_firm_pickup.setTypeface(textFont);
		cabContactAddress.setTypeface(textFont);
		now_etext=(EditText)findViewById(R.id.now_etext);
		sourceAddress_etext=(CustomEditText)findViewById(R.id.sourceAddress_etext);
		destnAddress_etext=(CustomEditText)findViewById(R.id.destnAddress_etext);
		otherReq_etext=(CustomEditText)findViewById(R.id.otherReq_etext);
		bookNow=(TextView)findViewById(R.id.cab_book_now);
		bookNow.setTypeface(boldFont);
		destnAddress_imgvw=(ImageView)findViewById(R.id.destnAddress_imgvw);
		sourceAddressPick_imgvw=(ImageView)findViewById(R.id.sourceAddressPick_imgvw);
		car_layout=(LinearLayout)findViewById(R.id.cab_firm_car_layout);
		disabled_imgvw=(ImageView)findViewById(R.id.disabled_imgvw);
		woman_imgvw=(ImageView)findViewById(R.id.woman_imgvw);

		now_etext.setTypeface(textFont);
		sourceAddress_etext.setTypeface(textFont);
		destnAddress_etext.setTypeface(textFont);
		otherReq_etext.setTypeface(textFont);

		// Every click goes to this activity's onClick, which dispatches on the view id.
		cab_firm_pickup.setOnClickListener(this);
		cab_firm_contact.setOnClickListener(this);
		cab_firm_feedback.setOnClickListener(this);
		cabTelephoneNo_txt.setOnClickListener(this);
		back.setOnClickListener(this);
		fav_star.setOnClickListener(this);

		now_etext.setOnClickListener(this);

		sourceAddressPick_imgvw.setOnClickListener(this);
		destnAddress_imgvw.setOnClickListener(this);
		bikeIcon.setOnClickListener(this);
		fourPassengerCarIcon.setOnClickListener(this);
		sixPassengerCarIcon.setOnClickListener(this);
		sevenPassengerCarIcon.setOnClickListener(this);
		eightPassengerCarIcon.setOnClickListener(this);
		limousineIcon.setOnClickListener(this);
		cashIcon.setOnClickListener(this);
		cardIcon.setOnClickListener(this);
		prepaidIcon.setOnClickListener(this);
		accountIcon.setOnClickListener(this);
		disabled_imgvw.setOnClickListener(this);
		woman_imgvw.setOnClickListener(this);
		bookNow.setOnClickListener(this);
		messageOption.setOnClickListener(this);
		messageSend.setOnClickListener(this);

		// Press look for Book now. Horizontal padding is set to zero and vertical padding restored
		// after each background swap. Returning false lets the click through.
		bookNow.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					bookNow.setTextColor(Color.parseColor("#ffffff"));
					v.setBackgroundResource(R.drawable.orange_button_background);
					bookNow.setPadding(0, topPadding, 0, bottomPadding);
				}
				else if(event.getAction()==MotionEvent.ACTION_DOWN){
					bookNow.setTextColor(Color.parseColor("#b4b4b4"));
					v.setBackgroundResource(R.drawable.orange_button_background_clicked);
					bookNow.setPadding(0, topPadding, 0, bottomPadding);
				}
				return false;
			}
		});

		// Dims the star with a 75-alpha black filter while pressed and clears the filter on
		// release. The same pattern is repeated for the icons below.
		fav_star.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				int color = Color.argb(75, 0, 0, 0);

				if(action == MotionEvent.ACTION_UP) {
					fav_star.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (action == MotionEvent.ACTION_DOWN) {
					fav_star.setColorFilter(color);
					rect = new Rect(view.getLeft(), view.getTop(), view.getRight(),  view.getBottom());
				}
				return false;
			}
		});

		woman_imgvw.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				int color = Color.argb(75, 0, 0, 0);

				if(action == MotionEvent.ACTION_UP) {
					woman_imgvw.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (action == MotionEvent.ACTION_DOWN) {
					woman_imgvw.setColorFilter(color);
					rect = new Rect(view.getLeft(), view.getTop(), view.getRight(),  view.getBottom());
				}
				return false;
			}
		});

		disabled_imgvw.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				int color = Color.argb(75, 0, 0, 0);

				if(action == MotionEvent.ACTION_UP) {
					disabled_imgvw.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (action == MotionEvent.ACTION_DOWN) {
					disabled_imgvw.setColorFilter(color);
					rect = new Rect(view.getLeft(), view.getTop(), view.getRight(),  view.getBottom());
				}
				return false;
			}
		});

		destnAddress_imgvw.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				int color = Color.argb(75, 0, 0, 0);

				if(action == MotionEvent.ACTION_UP) {
					destnAddress_imgvw.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (action == MotionEvent.ACTION_DOWN) {
					destnAddress_imgvw.setColorFilter(color);
					rect = new Rect(view.getLeft(), view.getTop(), view.getRight(),  view.getBottom());
				}
				return false;
			}
		});

		sourceAddressPick_imgvw.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				int color = Color.argb(75, 0, 0, 0);

				if(action == MotionEvent.ACTION_UP) {
					sourceAddressPick_imgvw.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (action == MotionEvent.ACTION_DOWN) {
					sourceAddressPick_imgvw.setColorFilter(color);
					rect = new Rect(view.getLeft(), view.getTop(), view.getRight(),  view.getBottom());
				}
				return false;
			}
		});

		messageOption.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				int color = Color.argb(75, 0, 0, 0);

				if(action == MotionEvent.ACTION_UP) {
					messageOption.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (action == MotionEvent.ACTION_DOWN) {
					messageOption.setColorFilter(color);
					rect = new Rect(view.getLeft(), view.getTop(), view.getRight(),  view.getBottom());
				}
				return false;
			}
		});

		messageSend.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				int color = Color.argb(75, 0, 0, 0);

				if(action == MotionEvent.ACTION_UP) {
					messageSend.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (action == MotionEvent.ACTION_DOWN) {
					messageSend.setColorFilter(color);
					rect = new Rect(view.getLeft(), view.getTop(), view.getRight(),  view.getBottom());
				}
				return false;
			}
		});

		// A touch on either message table dismisses the share popup if it is showing. The finally
		// block nulls the reference even when dismissing throws.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try{
					if(sharemenupopup!=null && sharemenupopup.isShowing())
						sharemenupopup.dismiss();
				}
				catch(IllegalArgumentException ie){
					return false;
				}
				catch(Exception e){
					return false;
				}
				finally{
					sharemenupopup = null;
				}

				return false;
			}
		});

		messageListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try{
					if(sharemenupopup!=null && sharemenupopup.isShowing())
						sharemenupopup.dismiss();
				}
				catch(IllegalArgumentException ie){
					return false;
				}
				catch(Exception e){
					return false;
				}
				finally{
					sharemenupopup = null;
				}

				return false;
			}
		});

		// When opened from BookingStatus there are only two tabs and no GPS prefill, so gps and
		// gps_track stay null. Otherwise the prefill starts now, before the firm details arrive.
		if(source_class.equalsIgnoreCase("BookingStatus")){
			cabTabsLayout.setWeightSum(2);
			cab_firm_pickup.setVisibility(View.GONE);
		}else{
			cabTabsLayout.setWeightSum(3);
			pre_filledDetails();
		}
	}

	/**
	 * Sizes views as fractions of the screen reported by Constants.getDeviceDimension. On a 1080 x
	 * 1920 display the header is 153 px tall (0.08 x 1920) and the logo is 367 px square (0.34 x
	 * 1080). The address fields, car row, notes field and Book now are 831 px wide (0.77 x 1080).
	 */
	private void calculateDimensions() {   	
		Display display = Constants.getDeviceDimension(CabFirmActivity.this);

		headerLayout.getLayoutParams().height=(int) (0.08*display.getHeight());
		float calimgTopMargin=(float) (0.035*display.getHeight());
		float calimgLeftMargin=(float) (0.1*display.getWidth());

		RelativeLayout.LayoutParams relative_userimg = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);    	
		relative_userimg.setMargins((int)calimgLeftMargin,(int)calimgTopMargin,0,0);
		image.setLayoutParams(relative_userimg);
		image.getLayoutParams().width=(int) (0.34*display.getWidth());
		image.getLayoutParams().height=(int) (0.34*display.getWidth());

		RelativeLayout.LayoutParams relative_favimg = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);    	
		// The star's left margin comes from the screen height, not the width: 0.21 x 1920 gives
		// 403 px on that display.
		relative_favimg.setMargins((int)(0.21*display.getHeight()), (int) (0.05*display.getHeight()), 0, 0);
		fav_star.setLayoutParams(relative_favimg);

		float leftMargin=(float) (0.115*display.getWidth());
		float leftMargin_new=(float) (0.12*display.getWidth());                    														           

		RelativeLayout.LayoutParams relative_bookcabtxtt = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);    	
		relative_bookcabtxtt.setMargins((int)leftMargin_new, 10, 0, 0);
		now_etext.setLayoutParams(relative_bookcabtxtt);
		now_etext.getLayoutParams().width=(int) (0.5*display.getWidth());
		// Vertical gap between form rows, 1% of the height, which is 19 px on a screen 1920 px
		// tall.
		int topMarginn=(int)(0.01*display.getHeight());

		RelativeLayout.LayoutParams relative_sourcebtxt = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);    	
		relative_sourcebtxt.setMargins((int)(leftMargin), topMarginn, 0, 0);
		// Each BELOW rule stacks a field under the previous one, so the form reads time, pickup,
		// destination, vehicles, notes, then Book now. The picker icons sit to the right of their
		// fields.
		relative_sourcebtxt.addRule(RelativeLayout.BELOW,R.id.now_etext);
		sourceAddress_etext.setLayoutParams(relative_sourcebtxt);
		sourceAddress_etext.getLayoutParams().width=(int) (0.77*display.getWidth());

		RelativeLayout.LayoutParams relative_simg = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);    	
		relative_simg.setMargins(0, topMarginn, 0, 0);
		relative_simg.addRule(RelativeLayout.BELOW,R.id.now_etext);
		relative_simg.addRule(RelativeLayout.RIGHT_OF,R.id.sourceAddress_etext);
		sourceAddressPick_imgvw.setLayoutParams(relative_simg);


		RelativeLayout.LayoutParams relative_destnbtxt = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);    	
		relative_destnbtxt.setMargins((int)leftMargin, topMarginn, 0, 0);
		relative_destnbtxt.addRule(RelativeLayout.BELOW,R.id.sourceAddress_etext);
		destnAddress_etext.setLayoutParams(relative_destnbtxt);
		destnAddress_etext.getLayoutParams().width=(int) (0.77*display.getWidth());

		RelativeLayout.LayoutParams relative_dimg = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);    	
		relative_dimg.setMargins(0, topMarginn, 0, 0);
		relative_dimg.addRule(RelativeLayout.BELOW,R.id.sourceAddress_etext);
		relative_dimg.addRule(RelativeLayout.RIGHT_OF,R.id.destnAddress_etext);
		destnAddress_imgvw.setLayoutParams(relative_dimg);


		RelativeLayout.LayoutParams relative_carLtxt = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);    	
		relative_carLtxt.setMargins((int)leftMargin, 0, 0, 0);
		relative_carLtxt.addRule(RelativeLayout.BELOW,R.id.destnAddress_etext);
		car_layout.setLayoutParams(relative_carLtxt);
		car_layout.getLayoutParams().width=(int) (0.77*display.getWidth());

		RelativeLayout.LayoutParams relative_otherbtxt = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);    	
		relative_otherbtxt.setMargins((int)leftMargin,topMarginn, 0, 0);
		relative_otherbtxt.addRule(RelativeLayout.BELOW,R.id.cab_firm_car_layout);
		otherReq_etext.setLayoutParams(relative_otherbtxt);
		otherReq_etext.getLayoutParams().width=(int) (0.77*display.getWidth());

		// 20 dp bottom margin under Book now, which is 60 px at density 3.0.
		int botommargin_px=dpToPx(20);
		RelativeLayout.LayoutParams relative_booknowtxt = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);    	
		relative_booknowtxt.setMargins((int)leftMargin_new, topMarginn, 0, botommargin_px);
		relative_booknowtxt.addRule(RelativeLayout.BELOW,R.id.otherReq_etext);
		bookNow.setLayoutParams(relative_booknowtxt);
		bookNow.getLayoutParams().width=(int) (0.77*display.getWidth());

	}

	/**
	 * Single dispatcher for all registered views. Most branches first dismiss the share popup and
	 * hide the keyboard. hideSoftInputFromWindow accepts the token of any view in this window, so
	 * which field supplies it does not matter.
	 */
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.now_etext:
			try {
				if (sharemenupopup != null && sharemenupopup.isShowing()) {
					sharemenupopup.dismiss();
				}
			} catch (IllegalArgumentException ex) {
				sharemenupopup = null;
			} catch (Exception e) {
				sharemenupopup = null;
			} finally {
				sharemenupopup = null;
			}
			InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm2.hideSoftInputFromWindow(messageText.getWindowToken(), 0);
			// Opens the date and time picker, seeded from the current text of now_etext.
			show_date_time_picker(now_etext);
			break;

		case R.id.disabled_imgvw:
			try {
				if (sharemenupopup != null && sharemenupopup.isShowing()) {
					sharemenupopup.dismiss();
				}
			} catch (IllegalArgumentException ex) {
				sharemenupopup = null;
			} catch (Exception e) {
				sharemenupopup = null;
			} finally {
				sharemenupopup = null;
			}
			InputMethodManager disabledImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			disabledImm.hideSoftInputFromWindow(
					sourceAddress_etext.getWindowToken(), 0);
			// Toggles the disabled-access request and keeps disabledSelect and disabledDriver in
			// step: 0 and "0" become 1 and "1", and back again.
			if (disabledSelect == 0) {
				disabledSelect = 1;
				disabledDriver = "1";
				disabled_imgvw.setImageResource(R.drawable.ic_disabled);
			} else {
				disabledSelect = 0;
				disabledDriver = "0";
				disabled_imgvw.setImageResource(R.drawable.disabled_deactive);
			}
			break;
		case R.id.woman_imgvw:
			try {
				if (sharemenupopup != null && sharemenupopup.isShowing()) {
					sharemenupopup.dismiss();
				}
			} catch (IllegalArgumentException ex) {
				sharemenupopup = null;
			} catch (Exception e) {
				sharemenupopup = null;
			} finally {
				sharemenupopup = null;
			}
			InputMethodManager femaleImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			femaleImm.hideSoftInputFromWindow(
					sourceAddress_etext.getWindowToken(), 0);
			// Female-driver counterpart. The int and string flags flip together, and only
			// femaleDriverr is sent with the booking.
			if (femaleSelect == 0) {
				femaleSelect = 1;
				femaleDriverr = "1";
				woman_imgvw.setImageResource(R.drawable.ic_woman);
			} else {
				femaleSelect = 0;
				woman_imgvw.setImageResource(R.drawable.woman_deactive);
				femaleDriverr = "0";
			}

			break;
		case R.id.sourceAddressPick_imgvw:
			sourceAddress_etext.setBackgroundResource(R.drawable.placeholder_etext);
			try {
				if (sharemenupopup != null && sharemenupopup.isShowing()) {
					sharemenupopup.dismiss();
				}
			} catch (IllegalArgumentException ex) {
				sharemenupopup = null;
			} catch (Exception e) {
				sharemenupopup = null;
			} finally {
				sharemenupopup = null;
			}
			InputMethodManager sourceImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			sourceImm.hideSoftInputFromWindow(
					sourceAddress_etext.getWindowToken(), 0);
			// SOURCE_ACTIVITY 1 tells onResume to put the picked address into the pickup field on
			// return. The current start point is passed only when both coordinates are known;
			// otherwise Constants.SOURCE_LATI and SOURCE_LONGI keep whatever they already held.
			Constants.SOURCE_ACTIVITY = 1;
			if (startLati != 0.0 && startLongi != 0.0) {
				Constants.SOURCE_LATI = startLati;
				Constants.SOURCE_LONGI = startLongi;
			}
			Intent addresspickactivity = new Intent(getApplicationContext(),
					AddressPickActivity.class);
			startActivity(addresspickactivity);
			overridePendingTransition(R.anim.left, R.anim.right);
			break;

		case R.id.destnAddress_imgvw:
			try {
				if (sharemenupopup != null && sharemenupopup.isShowing()) {
					sharemenupopup.dismiss();
				}
			} catch (IllegalArgumentException ex) {
				sharemenupopup = null;
			} catch (Exception e) {
				sharemenupopup = null;
			} finally {
				sharemenupopup = null;
			}
			InputMethodManager destImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			destImm.hideSoftInputFromWindow(
					sourceAddress_etext.getWindowToken(), 0);
			destnAddress_etext.setBackgroundResource(R.drawable.placeholder_etext);
			// SOURCE_ACTIVITY 2 routes the result to the destination field. Unlike the pickup
			// case, unknown coordinates reset the shared location and address to 0.0 and "", so
			// the picker does not reuse an earlier point.
			Constants.SOURCE_ACTIVITY = 2;
			if (endLati != 0.0 && endLongi != 0.0) {
				Constants.SOURCE_LATI = endLati;
				Constants.SOURCE_LONGI = endLongi;
				Constants.SOURCE_ADDRESS = destnAddress_etext.getText()
						.toString();
			} else {
				Constants.SOURCE_LATI = 0.0;
				Constants.SOURCE_LONGI = 0.0;
				Constants.SOURCE_ADDRESS = "";
			}

			Intent addresspickactivity1 = new Intent(getApplicationContext(),
					AddressPickActivity.class);
			startActivity(addresspickactivity1);
			overridePendingTransition(R.anim.left, R.anim.right);

			break;

		case R.id.fav_star:
			try {
				if (sharemenupopup != null && sharemenupopup.isShowing()) {
					sharemenupopup.dismiss();
				}
			} catch (IllegalArgumentException ex) {
				sharemenupopup = null;
			} catch (Exception e) {
				sharemenupopup = null;
			} finally {
				sharemenupopup = null;
			}
			InputMethodManager imm21 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm21.hideSoftInputFromWindow(
					sourceAddress_etext.getWindowToken(), 0);
			// favorite "0" adds the firm and "1" removes it. The task's first argument carries
			// that value to the server, and its message text later decides which state the star
			// takes. Any other value does nothing.
			if (favorite.equalsIgnoreCase("0")) {
				if (Constants.isConnected(CabFirmActivity.this)) {
					headerLayout.setBackgroundColor(getResources().getColor(
							R.color.colorPrimary));
					AddFavoriteTask addfavtask = new AddFavoriteTask("0",
							"Adding Favourite");
					addfavtask.execute();
				} else {
					headerLayout.setBackgroundColor(Color.RED);
					Constants.connectionfailedDialog(CabFirmActivity.this,
							getResources().getString(R.string.internet_failed));
				}
			} else if (favorite.equalsIgnoreCase("1")) {
				if (Constants.isConnected(CabFirmActivity.this)) {
					headerLayout.setBackgroundColor(getResources().getColor(
							R.color.colorPrimary));
					AddFavoriteTask addfavtask = new AddFavoriteTask("1",
							"Removing Favourite");
					addfavtask.execute();
				} else {
					headerLayout.setBackgroundColor(Color.RED);
					Constants.connectionfailedDialog(CabFirmActivity.this,
							getResources().getString(R.string.internet_failed));
				}
			}
			break;
		// Payment icons only toggle their tooltip; they do not change what is booked.
		case R.id.cash_icon:
			if (cashToolTipView == null)
				addCashToolTipView();
			else {
				cashToolTipView.remove();
				cashToolTipView = null;
			}
			break;
		case R.id.card_icon:
			if (cardToolTipView == null)
				addCardToolTipView();
			else {
				cardToolTipView.remove();
				cardToolTipView = null;
			}
			break;
		case R.id.prepaid_icon:
			if (prepaidToolTipView == null)
				addPrepaidToolTipView();
			else {
				prepaidToolTipView.remove();
				prepaidToolTipView = null;
			}
			break;
		case R.id.account_icon:
			if (accountToolTipView == null)
				addAccountToolTipView();
			else {
				accountToolTipView.remove();
				accountToolTipView = null;
			}
			break;
		// Places a call to the firm. If the firm's key is in the online list, it signals through
		// Pusher and calls that key in-app; otherwise it calls entityTelephone through the same
		// phone object. An active call blocks both paths.
		case R.id.cabTelephoneNo_txt:

			if (Constants.CALL_ACTIVE) {
				Constants.customToast(CabFirmActivity.this,
						"Another call is in progress...").show();
			} else {
				// Cab is online on Pusher: signal it and call it in-app,
				// otherwise dial its telephone number.
				if ((Constants.PUSHER_ONLINE_LIST != null)
						&& Constants.PUSHER_ONLINE_LIST
								.contains(Constants.CAB_MODEL.businessId + "_"
										+ Constants.CAB_MODEL.driverId + "_"
										+ Constants.CAB_MODEL.personId
										+ "_0_0")) {
					// Builds the shared Pusher client if none exists, authorising with the user's
					// key and this device's Parse installation id. A new client is not yet
					// connected, so on that tap the state check below fails and the else branch
					// starts connecting. The call itself then needs a later tap.
					if (Constants.MAP_PUSHER == null
							&& Constants.USER_MODEL != null) {
						Constants.AUTHORIZER = new BatchAuthorizer(
								Constants.PUSHER_URL
										+ "?CurrentId="
										+ Constants.USER_MODEL.getBusinessId()
										+ "_"
										+ Constants.USER_MODEL.getDriverId()
										+ "_"
										+ Constants.USER_MODEL.getPersonId()
										+ "_0_0" + "&objectid="
										+ ParseInstallation
												.getCurrentInstallation()
												.getObjectId(), null);

						Constants.OPTIONS = new PusherOptions().setHost(Constants.PUSHER_HOST).setWssPort(Constants.PUSHER_PORT)
								.setEncrypted(true).setAuthorizer(
										Constants.AUTHORIZER);
						Constants.MAP_PUSHER = new Pusher(
								"YOUR_PUSHER_APP_KEY",
								Constants.OPTIONS);

					}

					// CONNECTING counts as usable, so the trigger can run before the socket is
					// fully up.
					if ((Constants.MAP_PUSHER != null)
							&& (Constants.MAP_PUSHER.getConnection() != null)
							&& (Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTED || Constants.MAP_PUSHER
									.getConnection().getState() == ConnectionState.CONNECTING)) {
						try {

							Constants.customToast(CabFirmActivity.this,
									"Please hold calling " + entityDescription + " now")
									.show();

							// The payload holds from (the user's key), to (the firm's key) and the
							// caller's name. For user ids 0, 0 and 42 the from value is
							// "0_0_42_0_0".
							JSONObject json = new JSONObject();
							json.put(
									"from",
									Constants.USER_MODEL.getBusinessId() + "_"
											+ Constants.USER_MODEL
													.getDriverId() + "_"
											+ Constants.USER_MODEL
													.getPersonId() + "_0_0");
							json.put("to", Constants.CAB_MODEL.businessId
									+ "_" + Constants.CAB_MODEL.driverId + "_"
									+ Constants.CAB_MODEL.personId + "_0_0");
							json.put("caller", Constants.USER_MODEL
									.getFullName());

							System.out.println("twilio   "
									+ Constants.PUSHER_TWILIO_CALL + "   "
									+ json.toString());
							// CALLING_CHANNEL is the presence channel set by subscribePin. If it
							// is still null, the exception is caught below and the failure toast
							// shows after the "Please hold" one.
							Constants.CALLING_CHANNEL.trigger(
									Constants.PUSHER_TWILIO_CALL,
									json.toString());

							System.out.println("token for call    "
									+ Constants.CAPABILITY_TOKEN + "   "
									+ (Constants.CAPABILITY_TOKEN != null ? Constants.CAPABILITY_TOKEN.length() : 0));

							// With a capability token, the in-app call goes to the firm's key, and
							// the caller and receiver names and ids are published in Constants for
							// the calling overlay.
							if (Constants
									.checkString(Constants.CAPABILITY_TOKEN)) {

								try {
									boolean status = Constants.phone
											.connect(Constants.CAB_MODEL.businessId
													+ "_"
													+ Constants.CAB_MODEL.driverId
													+ "_"
													+ Constants.CAB_MODEL.personId
													+ "_0_0");
									Constants.RECEIVER_NAME = entityDescription;
									Constants.RECEIVER_ID = Constants.CAB_MODEL.businessId
											+ "_"
											+ Constants.CAB_MODEL.driverId
											+ "_"
											+ Constants.CAB_MODEL.personId
											+ "_0_0";

									Constants.CALLER_NAME = Constants.USER_MODEL
											.getFullName();
									Constants.CALLER_ID = Constants.USER_MODEL
											.getBusinessId()
											+ "_"
											+ Constants.USER_MODEL
													.getDriverId()
											+ "_"
											+ Constants.USER_MODEL
													.getPersonId()
											+ "_0_0";
									System.out
											.println(" number is     "
													+ Constants.CAB_MODEL.businessId
													+ "_"
													+ Constants.CAB_MODEL.driverId
													+ "_"
													+ Constants.CAB_MODEL.personId
													+ "_0_0 " + status);
									if (status) {
										Constants.DISPLAY = Constants
												.getDeviceDimension(CabFirmActivity.this);
										Intent intent = new Intent(
												CabFirmActivity.this,
												CallingTwilioOverlayShowingService.class);

										// stopService returns true only when the overlay service
										// was running. The service is started only when it was not
										// running, so a tap while the overlay runs stops it
										// instead.
										boolean stop = CabFirmActivity.this
												.stopService(intent);
										if (!stop)
											CabFirmActivity.this
													.startService(intent);

									} else
										Constants
												.customToast(
														CabFirmActivity.this,
														"Call not connected to phone")
												.show();

								} catch (Exception e) {
									Constants
											.customToast(
													CabFirmActivity.this,
													"Problem occured while calling, please try again...")
											.show();
								}
							} else {
								// Without a token no call is made. The phone object is torn down
								// and rebuilt for the user's key, and the user has to tap again.
								Constants.phone.disconnect();
								Constants.phone.finalize();
								System.out
										.println("cab firm screennnnnnnnnnnnnnnnnnnnnnnnnn");
								Constants.phone = new ValriniaPhone(
										getApplicationContext(),
										Constants.USER_MODEL.getBusinessId()
												+ "_"
												+ Constants.USER_MODEL
														.getDriverId()
												+ "_"
												+ Constants.USER_MODEL
														.getPersonId() + "_0_0");
							}

						} catch (Exception e) {
							// Errors in the Pusher or JSON steps are printed, and the user, who has
							// already seen the "Please hold" toast, is told the call failed.
							e.printStackTrace();
							Constants.customToast(CabFirmActivity.this, "Problem occured while calling, please try again...").show();
						}

					} else {

						// When not connected, the friend-call flag and the cached auth signatures
						// are cleared before connecting, and the socket id is saved once the state
						// reaches CONNECTED.
						Constants.MAP_FRIEND_CALL = false;

						Constants.pusherAuthSignatures = new HashMap<>();

						Constants.customToast(CabFirmActivity.this,
								"Please wait, Pusher is in connecting state...")
								.show();

						Constants.MAP_PUSHER
								.connect(
										new ConnectionEventListener() {
											@Override
											public void onConnectionStateChange(
													ConnectionStateChange change) {
												System.out
														.println("map State changed to "
																+ change.getCurrentState()
																+ " from "
																+ change.getPreviousState()
																+ "      "
																+ DateFormat
																		.getDateTimeInstance()
																		.format(new Date()));
												if (change.getCurrentState() == ConnectionState.CONNECTED) {
													Constants.authSocketId = Constants.MAP_PUSHER
															.getConnection()
															.getSocketId();

												}
											}

											@Override
											public void onError(
													String message,
													String code, Exception e) {
												System.out
														.println("mychannel There was a problem connecting!"
																+ message
																+ code);
												Log.e("exception :-", message
														+ code + e);
											}
										}, ConnectionState.ALL);
					}

				} else {
					// Offline path. It dials entityTelephone as received, not the shortened number
					// shown on the button. A failed connect reports the failure and refreshes the
					// device phone.
					if (Constants.checkString(Constants.CAPABILITY_TOKEN)) {
						try {

							boolean status = Constants.phone
									.connect(entityTelephone);
							Constants.RECEIVER_NAME = entityDescription;
							Constants.RECEIVER_ID = Constants.CAB_MODEL.businessId
									+ "_"
									+ Constants.CAB_MODEL.driverId
									+ "_"
									+ Constants.CAB_MODEL.personId
									+ "_0_0";

							Constants.CALLER_NAME = Constants.USER_MODEL
									.getFullName();
							Constants.CALLER_ID = Constants.USER_MODEL
									.getBusinessId()
									+ "_"
									+ Constants.USER_MODEL.getDriverId()
									+ "_"
									+ Constants.USER_MODEL.getPersonId()
									+ "_0_0";
							System.out.println(" number is    "
									+ entityTelephone + status);
							if (status) {

								Constants.DISPLAY = Constants
										.getDeviceDimension(CabFirmActivity.this);
								Intent intent = new Intent(
										CabFirmActivity.this,
										CallingTwilioOverlayShowingService.class);

								boolean stop = CabFirmActivity.this
										.stopService(intent);

								if (!stop)
									CabFirmActivity.this.startService(intent);

							} else {

								Constants.customToast(CabFirmActivity.this,
										"Call not connected to phone").show();

								Constants.phone
										.refreshDevicePhone(CabFirmActivity.this);

							}
						} catch (Exception e) {
							Constants.customToast(CabFirmActivity.this,
									"Problem occured while calling, please try again...")
									.show();
						}
					} else {
						Constants.phone.disconnect();
						Constants.phone.finalize();
						System.out.println("  cab firm screennnnnnn");
						Constants.phone = new ValriniaPhone(
								getApplicationContext(),
								Constants.USER_MODEL.getBusinessId() + "_"
										+ Constants.USER_MODEL.getDriverId()
										+ "_"
										+ Constants.USER_MODEL.getPersonId()
										+ "_0_0");
					}

				}

			}

			break;
		// Shows the booking form and hides the contact list, message bar and feedback; no request
		// is made.
		case R.id.cab_firm_pickup:
			try {
				if (sharemenupopup != null && sharemenupopup.isShowing()) {
					sharemenupopup.dismiss();
				}
			} catch (IllegalArgumentException ex) {
				sharemenupopup = null;
			} catch (Exception e) {
				sharemenupopup = null;
			} finally {
				sharemenupopup = null;
			}
			Constants.UPDATE = false;
			InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(
					sourceAddress_etext.getWindowToken(), 0);

			cab_firm_pickup.setBackgroundResource(R.drawable.tabs_activebg);
			cab_firm_contact
					.setBackgroundResource(R.drawable.tabs_middledeactivebg1);
			cab_firm_feedback.setBackgroundResource(R.drawable.tabs_deactivebg);
			content.setVisibility(View.VISIBLE);
			contact_layout.setVisibility(View.GONE);
			messageBar.setVisibility(View.GONE);
			feedbackTable.setVisibility(View.GONE);
			break;

		// Opens the contact tab. It resets chatClick and sets chatThreadId to "0", so the view
		// starts from the thread list, then loads that list with getMessagesGrid. When offline
		// only the header and the dialog change.
		case R.id.cab_firm_contact:
			try {
				if (sharemenupopup != null && sharemenupopup.isShowing()) {
					sharemenupopup.dismiss();
				}
			} catch (IllegalArgumentException ex) {
				sharemenupopup = null;
			} catch (Exception e) {
				sharemenupopup = null;
			} finally {
				sharemenupopup = null;
			}
			InputMethodManager imm11 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm11.hideSoftInputFromWindow(
					sourceAddress_etext.getWindowToken(), 0);

			if (Constants.isConnected(CabFirmActivity.this)) {
				headerLayout.setBackgroundColor(getResources().getColor(
						R.color.colorPrimary));
				Constants.UPDATE = false;

				// Applies the same rule as initializeData for hiding the pickup tab, each time the
				// tab opens.
				if (registrationType.equalsIgnoreCase("0")
						|| registrationType.equalsIgnoreCase("1")
						|| source_class.equalsIgnoreCase("BookingStatus")) {
					cabTabsLayout.setWeightSum(2f);
					cab_firm_pickup.setVisibility(View.GONE);

				} else {
					cabTabsLayout.setWeightSum(3f);
					cab_firm_pickup
							.setBackgroundResource(R.drawable.tabs_deactivebg);
				}

				cab_firm_contact
						.setBackgroundResource(R.drawable.tabs_activebg);
				cab_firm_feedback
						.setBackgroundResource(R.drawable.tabs_deactivebg);
				contact_layout.setVisibility(View.VISIBLE);
				messageBar.setVisibility(View.VISIBLE);
				feedbackTable.setVisibility(View.GONE);
				content.setVisibility(View.GONE);
				chatClick = false;
				chatThreadId = "0";
				getMessagesGrid();
			} else {
				headerLayout.setBackgroundColor(Color.RED);
				Constants.connectionfailedDialog(CabFirmActivity.this,
						getResources().getString(R.string.internet_failed));
			}

			break;

		// Opens feedback and loads it with FeedbackTask. The contact tab gets middle background
		// variant 2 here and variant 1 when pickup is active.
		case R.id.cab_firm_feedback:
			try {
				if (sharemenupopup != null && sharemenupopup.isShowing()) {
					sharemenupopup.dismiss();
				}
			} catch (IllegalArgumentException ex) {
				sharemenupopup = null;
			} catch (Exception e) {
				sharemenupopup = null;
			} finally {
				sharemenupopup = null;
			}
			InputMethodManager imm111 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm111.hideSoftInputFromWindow(
					sourceAddress_etext.getWindowToken(), 0);

			if (Constants.isConnected(CabFirmActivity.this)) {
				headerLayout.setBackgroundColor(getResources().getColor(
						R.color.colorPrimary));
				Constants.UPDATE = false;
				if (registrationType.equalsIgnoreCase("0")
						|| registrationType.equalsIgnoreCase("1")
						|| source_class.equalsIgnoreCase("BookingStatus")) {
					cabTabsLayout.setWeightSum(2f);
					cab_firm_pickup.setVisibility(View.GONE);
				} else {
					cabTabsLayout.setWeightSum(3f);
					cab_firm_pickup
							.setBackgroundResource(R.drawable.tabs_deactivebg);

				}

				cab_firm_contact
						.setBackgroundResource(R.drawable.tabs_middledeactivebg2);
				cab_firm_feedback
						.setBackgroundResource(R.drawable.tabs_activebg);

				feedbackTable.setVisibility(View.VISIBLE);
				contact_layout.setVisibility(View.GONE);
				messageBar.setVisibility(View.GONE);
				content.setVisibility(View.GONE);

				FeedbackTask();

			} else {
				headerLayout.setBackgroundColor(Color.RED);
				Constants.connectionfailedDialog(CabFirmActivity.this,
						getResources().getString(R.string.internet_failed));
			}

			break;

		case R.id.cab_book_now:

			try {
				if (sharemenupopup != null && sharemenupopup.isShowing()) {
					sharemenupopup.dismiss();
				}
			} catch (IllegalArgumentException ex) {
				sharemenupopup = null;
			} catch (Exception e) {
				sharemenupopup = null;
			} finally {
				sharemenupopup = null;
			}
			InputMethodManager imm3 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm3.hideSoftInputFromWindow(
					sourceAddress_etext.getWindowToken(), 0);

			// registrationType "1" cannot be booked. Every other type goes through check_cred,
			// which on this tap may only start an address validation.
			if (registrationType.equalsIgnoreCase("1")) {
				Constants.customToast(CabFirmActivity.this,
						"You can not book a bronze cab").show();
			} else {
				check_cred();

			}
			break;

		// Selecting a vehicle sets its flag to "1" and every other flag to "0", swaps the icons to
		// match, and toggles its tooltip. A second tap on the same icon keeps the selection but
		// hides the tooltip.
		case R.id.bike_icon:
			bikeRequired = "1";
			fourPassengerCar = "0";
			sixPassengerCar = "0";
			sevenPassengerCar = "0";
			eightPassengerCar = "0";
			limousine = "0";
			bikeIcon.setImageResource(R.drawable.bike_active);
			fourPassengerCarIcon
					.setImageResource(R.drawable.four_passenger_car_deactive);
			sixPassengerCarIcon
					.setImageResource(R.drawable.six_passenger_car_deactive);
			sevenPassengerCarIcon
					.setImageResource(R.drawable.seven_passenger_car_deactive);
			eightPassengerCarIcon
					.setImageResource(R.drawable.eight_passenger_car_deactive);
			limousineIcon.setImageResource(R.drawable.limousine_deactive);
			if (bikeToolTipView == null)
				addBikeToolTipView();
			else {
				bikeToolTipView.remove();
				bikeToolTipView = null;
			}
			break;
		case R.id.four_passenger_car_icon:
			bikeRequired = "0";
			fourPassengerCar = "1";
			sixPassengerCar = "0";
			sevenPassengerCar = "0";
			eightPassengerCar = "0";
			limousine = "0";

			bikeIcon.setImageResource(R.drawable.bike_deactive);
			fourPassengerCarIcon
					.setImageResource(R.drawable.four_passenger_car_active);
			sixPassengerCarIcon
					.setImageResource(R.drawable.six_passenger_car_deactive);
			sevenPassengerCarIcon
					.setImageResource(R.drawable.seven_passenger_car_deactive);
			eightPassengerCarIcon
					.setImageResource(R.drawable.eight_passenger_car_deactive);
			limousineIcon.setImageResource(R.drawable.limousine_deactive);
			if (fourPassengerToolTipView == null)
				addFourPassengerToolTipView();
			else {
				fourPassengerToolTipView.remove();
				fourPassengerToolTipView = null;
			}

			break;
		case R.id.six_passenger_car_icon:
			bikeRequired = "0";
			fourPassengerCar = "0";
			sixPassengerCar = "1";
			sevenPassengerCar = "0";
			eightPassengerCar = "0";
			limousine = "0";

			bikeIcon.setImageResource(R.drawable.bike_deactive);
			fourPassengerCarIcon
					.setImageResource(R.drawable.four_passenger_car_deactive);
			sixPassengerCarIcon
					.setImageResource(R.drawable.six_passenger_car_active);
			sevenPassengerCarIcon
					.setImageResource(R.drawable.seven_passenger_car_deactive);
			eightPassengerCarIcon
					.setImageResource(R.drawable.eight_passenger_car_deactive);
			limousineIcon.setImageResource(R.drawable.limousine_deactive);

			if (sixPassengerToolTipView == null)
				addSixPassengerToolTipView();
			else {
				sixPassengerToolTipView.remove();
				sixPassengerToolTipView = null;
			}
			break;
		case R.id.seven_passenger_car_icon:
			bikeRequired = "0";
			fourPassengerCar = "0";
			sixPassengerCar = "0";
			sevenPassengerCar = "1";
			eightPassengerCar = "0";
			limousine = "0";

			bikeIcon.setImageResource(R.drawable.bike_deactive);
			fourPassengerCarIcon
					.setImageResource(R.drawable.four_passenger_car_deactive);
			sixPassengerCarIcon
					.setImageResource(R.drawable.six_passenger_car_deactive);
			sevenPassengerCarIcon
					.setImageResource(R.drawable.seven_passenger_car_active);
			eightPassengerCarIcon
					.setImageResource(R.drawable.eight_passenger_car_deactive);
			limousineIcon.setImageResource(R.drawable.limousine_deactive);
			if (sevenPassengerToolTipView == null)
				addSevenPassengerToolTipView();
			else {
				sevenPassengerToolTipView.remove();
				sevenPassengerToolTipView = null;
			}
			break;
		case R.id.eight_passenger_car_icon:
			bikeRequired = "0";
			fourPassengerCar = "0";
			sixPassengerCar = "0";
			sevenPassengerCar = "0";
			eightPassengerCar = "1";
			limousine = "0";

			bikeIcon.setImageResource(R.drawable.bike_deactive);
			fourPassengerCarIcon
					.setImageResource(R.drawable.four_passenger_car_deactive);
			sixPassengerCarIcon
					.setImageResource(R.drawable.six_passenger_car_deactive);
			sevenPassengerCarIcon
					.setImageResource(R.drawable.seven_passenger_car_deactive);
			eightPassengerCarIcon
					.setImageResource(R.drawable.eight_passenger_car_active);
			limousineIcon.setImageResource(R.drawable.limousine_deactive);

			if (eightPassengerToolTipView == null)
				addEightPassengerToolTipView();
			else {
				eightPassengerToolTipView.remove();
				eightPassengerToolTipView = null;
			}
			break;
		// Limousine is the last of the six exclusive vehicle choices; check_cred refuses to book
		// only when all six flags are "0".
		case R.id.limousine_icon:
			bikeRequired = "0";
			fourPassengerCar = "0";
			sixPassengerCar = "0";
			sevenPassengerCar = "0";
			eightPassengerCar = "0";
			limousine = "1";

			bikeIcon.setImageResource(R.drawable.bike_deactive);
			fourPassengerCarIcon
					.setImageResource(R.drawable.four_passenger_car_deactive);
			sixPassengerCarIcon
					.setImageResource(R.drawable.six_passenger_car_deactive);
			sevenPassengerCarIcon
					.setImageResource(R.drawable.seven_passenger_car_deactive);
			eightPassengerCarIcon
					.setImageResource(R.drawable.eight_passenger_car_deactive);
			limousineIcon.setImageResource(R.drawable.limousine_active);

			if (limousineToolTipView == null)
				addLimousineToolTipView();
			else {
				limousineToolTipView.remove();
				limousineToolTipView = null;
			}
			break;

		// The message option button runs the same call sequence as the telephone button, including
		// the Pusher signal and the fallback to entityTelephone.
		case R.id.message_option:
			try {
				if (sharemenupopup != null && sharemenupopup.isShowing()) {
					sharemenupopup.dismiss();
				}
			} catch (IllegalArgumentException ex) {
				sharemenupopup = null;
			} catch (Exception e) {
				sharemenupopup = null;
			} finally {
				sharemenupopup = null;
			}

			if (Constants.CALL_ACTIVE) {
				Constants.customToast(CabFirmActivity.this,
						"Another call is in progress...").show();
			} else {
				// Cab is online on Pusher: signal it and call it in-app,
				// otherwise dial its telephone number.
				if ((Constants.PUSHER_ONLINE_LIST != null)
						&& Constants.PUSHER_ONLINE_LIST
								.contains(Constants.CAB_MODEL.businessId + "_"
										+ Constants.CAB_MODEL.driverId + "_"
										+ Constants.CAB_MODEL.personId
										+ "_0_0")) {
					// As for the telephone button, the shared client is built here only when none
					// exists and a user model is present.
					if (Constants.MAP_PUSHER == null
							&& Constants.USER_MODEL != null) {
						Constants.AUTHORIZER = new BatchAuthorizer(
								Constants.PUSHER_URL
										+ "?CurrentId="
										+ Constants.USER_MODEL.getBusinessId()
										+ "_"
										+ Constants.USER_MODEL.getDriverId()
										+ "_"
										+ Constants.USER_MODEL.getPersonId()
										+ "_0_0" + "&objectid="
										+ ParseInstallation
												.getCurrentInstallation()
												.getObjectId(), null);

						Constants.OPTIONS = new PusherOptions().setHost(Constants.PUSHER_HOST).setWssPort(Constants.PUSHER_PORT)
								.setEncrypted(true).setAuthorizer(
										Constants.AUTHORIZER);
						Constants.MAP_PUSHER = new Pusher(
								"YOUR_PUSHER_APP_KEY",
								Constants.OPTIONS);

					}

					if ((Constants.MAP_PUSHER != null)
							&& (Constants.MAP_PUSHER.getConnection() != null)
							&& (Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTED || Constants.MAP_PUSHER
									.getConnection().getState() == ConnectionState.CONNECTING)) {
						try {

							Constants.customToast(CabFirmActivity.this,
									"Please hold calling " + entityDescription + " now")
									.show();

							JSONObject json = new JSONObject();
							json.put(
									"from",
									Constants.USER_MODEL.getBusinessId() + "_"
											+ Constants.USER_MODEL
													.getDriverId() + "_"
											+ Constants.USER_MODEL
													.getPersonId() + "_0_0");
							json.put("to", Constants.CAB_MODEL.businessId
									+ "_" + Constants.CAB_MODEL.driverId + "_"
									+ Constants.CAB_MODEL.personId + "_0_0");
							json.put("caller", Constants.USER_MODEL
									.getFullName());

							System.out.println("twilio   "
									+ Constants.PUSHER_TWILIO_CALL + "   "
									+ json.toString());
							// The firm is signalled on the presence channel before the in-app call
							// is placed, so both sides learn of the call from that event.
							Constants.CALLING_CHANNEL.trigger(
									Constants.PUSHER_TWILIO_CALL,
									json.toString());

							System.out.println("token for call    "
									+ Constants.CAPABILITY_TOKEN + "   "
									+ (Constants.CAPABILITY_TOKEN != null ? Constants.CAPABILITY_TOKEN.length() : 0));

							if (Constants
									.checkString(Constants.CAPABILITY_TOKEN)) {

								try {
									boolean status = Constants.phone
											.connect(Constants.CAB_MODEL.businessId
													+ "_"
													+ Constants.CAB_MODEL.driverId
													+ "_"
													+ Constants.CAB_MODEL.personId
													+ "_0_0");
									Constants.RECEIVER_NAME = entityDescription;
									Constants.RECEIVER_ID = Constants.CAB_MODEL.businessId
											+ "_"
											+ Constants.CAB_MODEL.driverId
											+ "_"
											+ Constants.CAB_MODEL.personId
											+ "_0_0";

									Constants.CALLER_NAME = Constants.USER_MODEL
											.getFullName();
									Constants.CALLER_ID = Constants.USER_MODEL
											.getBusinessId()
											+ "_"
											+ Constants.USER_MODEL
													.getDriverId()
											+ "_"
											+ Constants.USER_MODEL
													.getPersonId()
											+ "_0_0";
									System.out
											.println(" number is     "
													+ Constants.CAB_MODEL.businessId
													+ "_"
													+ Constants.CAB_MODEL.driverId
													+ "_"
													+ Constants.CAB_MODEL.personId
													+ "_0_0 " + status);
									if (status) {
										Constants.DISPLAY = Constants
												.getDeviceDimension(CabFirmActivity.this);
										Intent intent = new Intent(
												CabFirmActivity.this,
												CallingTwilioOverlayShowingService.class);

										boolean stop = CabFirmActivity.this
												.stopService(intent);
										if (!stop)
											CabFirmActivity.this
													.startService(intent);
									} else
										Constants
												.customToast(
														CabFirmActivity.this,
														"Call not connected to phone")
												.show();

								} catch (Exception e) {
									Constants
											.customToast(
													CabFirmActivity.this,
													"Problem occured while calling, please try again...")
											.show();
								}
							} else {
								Constants.phone.disconnect();
								Constants.phone.finalize();
								System.out
										.println("cab firm screennnnnnnnnnnnnnnnnnnnnnnnnn");
								Constants.phone = new ValriniaPhone(
										getApplicationContext(),
										Constants.USER_MODEL.getBusinessId()
												+ "_"
												+ Constants.USER_MODEL
														.getDriverId()
												+ "_"
												+ Constants.USER_MODEL
														.getPersonId() + "_0_0");
							}

						} catch (Exception e) {
							e.printStackTrace();
							Constants.customToast(CabFirmActivity.this, "Problem occured while calling, please try again...").show();
						}

					} else {

						Constants.MAP_FRIEND_CALL = false;

						Constants.pusherAuthSignatures = new HashMap<>();

						Constants.customToast(CabFirmActivity.this,
								"Please wait, Pusher is in connecting state...")
								.show();

						Constants.MAP_PUSHER
								.connect(
										new ConnectionEventListener() {
											@Override
											public void onConnectionStateChange(
													ConnectionStateChange change) {
												System.out
														.println("map State changed to "
																+ change.getCurrentState()
																+ " from "
																+ change.getPreviousState()
																+ "      "
																+ DateFormat
																		.getDateTimeInstance()
																		.format(new Date()));
												if (change.getCurrentState() == ConnectionState.CONNECTED) {
													Constants.authSocketId = Constants.MAP_PUSHER
															.getConnection()
															.getSocketId();

												}
											}

											@Override
											public void onError(
													String message,
													String code, Exception e) {
												System.out
														.println("mychannel There was a problem connecting!"
																+ message
																+ code);
												Log.e("exception :-", message
														+ code + e);
											}
										}, ConnectionState.ALL);
					}

				} else {
					if (Constants.checkString(Constants.CAPABILITY_TOKEN)) {
						try {

							// Fallback when the firm's key is not in the online list: the call
							// goes to the raw entityTelephone.
							boolean status = Constants.phone
									.connect(entityTelephone);
							Constants.RECEIVER_NAME = entityDescription;
							Constants.RECEIVER_ID = Constants.CAB_MODEL.businessId
									+ "_"
									+ Constants.CAB_MODEL.driverId
									+ "_"
									+ Constants.CAB_MODEL.personId
									+ "_0_0";

							Constants.CALLER_NAME = Constants.USER_MODEL
									.getFullName();
							Constants.CALLER_ID = Constants.USER_MODEL
									.getBusinessId()
									+ "_"
									+ Constants.USER_MODEL.getDriverId()
									+ "_"
									+ Constants.USER_MODEL.getPersonId()
									+ "_0_0";
							System.out.println(" number is    "
									+ entityTelephone + status);
							if (status) {

								Constants.DISPLAY = Constants
										.getDeviceDimension(CabFirmActivity.this);
								Intent intent = new Intent(
										CabFirmActivity.this,
										CallingTwilioOverlayShowingService.class);

								boolean stop = CabFirmActivity.this
										.stopService(intent);

								if (!stop)
									CabFirmActivity.this.startService(intent);

							} else {

								Constants.customToast(CabFirmActivity.this,
										"Call not connected to phone").show();

								Constants.phone
										.refreshDevicePhone(CabFirmActivity.this);

							}
						} catch (Exception e) {
							Constants.customToast(CabFirmActivity.this,
									"Problem occured while calling, please try again...")
									.show();
						}
					} else {
						Constants.phone.disconnect();
						Constants.phone.finalize();
						System.out.println("  cab firm screennnnnnn");
						Constants.phone = new ValriniaPhone(
								getApplicationContext(),
								Constants.USER_MODEL.getBusinessId() + "_"
										+ Constants.USER_MODEL.getDriverId()
										+ "_"
										+ Constants.USER_MODEL.getPersonId()
										+ "_0_0");
					}

				}

			}
			break;
		// Back arrow. It clears the popup and keyboard, then runs the same navigation as the
		// system back key.
		case R.id.back_new:
			try {
				if (sharemenupopup != null && sharemenupopup.isShowing()) {
					sharemenupopup.dismiss();
				}
			} catch (IllegalArgumentException ex) {
				sharemenupopup = null;
			} catch (Exception e) {
				sharemenupopup = null;
			} finally {
				sharemenupopup = null;
			}
			InputMethodManager imm4 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm4.hideSoftInputFromWindow(
					sourceAddress_etext.getWindowToken(), 0);
			onBackPressed();
			break;
		// Sends the trimmed text, and blank text gets a toast. The send goes through the serial
		// executor, and sendMessage then reloads the thread or the list.
		case R.id.message_send:
			try {
				if (sharemenupopup != null && sharemenupopup.isShowing()) {
					sharemenupopup.dismiss();
				}
			} catch (IllegalArgumentException ex) {
				sharemenupopup = null;
			} catch (Exception e) {
				sharemenupopup = null;
			} finally {
				sharemenupopup = null;
			}
			InputMethodManager imm31 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm31.hideSoftInputFromWindow(messageText.getWindowToken(), 0);
			String message = messageText.getText().toString().trim();
			if (Constants.checkString(message)) {
				if (Constants.isConnected(CabFirmActivity.this)) {
					headerLayout.setBackgroundColor(getResources().getColor(
							R.color.colorPrimary));
					StartAsyncTaskInParallelSendMessage(new sendMessage(
							message));
				} else {
					headerLayout.setBackgroundColor(Color.RED);
					Constants.connectionfailedDialog(CabFirmActivity.this,
							getResources().getString(R.string.internet_failed));
				}
			} else {
				Constants.customToast(CabFirmActivity.this, "Please enter the message").show();
			}
			break;
		}
	}

	/**
	 * super.onBackPressed runs first and by default finishes the activity. The cleanup afterwards
	 * clears shared chat state in Constants and chooses where to go by source_class.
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
		InputMethodManager input = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		input.hideSoftInputFromWindow(sourceAddress_etext.getWindowToken(),
				0);
		// Clears shared chat state so the next screen does not see this firm's thread or message
		// list.
		Constants.FRIEND_MODEL = null;
		Constants.MESSAGE_MODEL = null;
		Constants.MESSAGE_LIST = new ArrayList<>();
		Constants.UPDATE = false;
		if (Constants.checkString(source_class)) {
			// MapScreen: stores the map menu choice so that the map screen is selected next.
			if (source_class.equalsIgnoreCase("MapScreen")) {
				loginDetailPref_editor.putInt("menu", Constants.MAP);
				loginDetailPref_editor.apply();
				finish();
				overridePendingTransition(R.anim.backleft, R.anim.backright);
			} else if (source_class.equalsIgnoreCase("Quotes")) {
				Constants.QUOTE_BACK = false;
				Constants.QUOTE_TO_MAP = true;
				Intent move = new Intent(CabFirmActivity.this,
						QuoteNowActivity.class);
				startActivity(move);
				finish();
				overridePendingTransition(R.anim.backleft, R.anim.backright);
			} else if (source_class.equalsIgnoreCase("BookingStatus")) {
				finish();
				overridePendingTransition(R.anim.backleft, R.anim.backright);
			} else if (source_class.equalsIgnoreCase("FavGrid")) {
				finish();
				overridePendingTransition(R.anim.backleft, R.anim.backright);
			}
		}
	}

	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Scales by the screen's density, so 10 dp at density 2.0 rounds to 20 px.
		int px = Math.round(dp * displayMetrics.density);
		return px;
	}

	/**
	 * Opens a dialog with a date picker, a time picker and a preview line; Save copies the preview
	 * into now_etext. The date part is kept in the date field as "dd MMM yyyy" and the time in
	 * hour and minute, so either listener can rebuild the preview.
	 */
	private void show_date_time_picker(final EditText edit) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.date_time_picker_layout);
		DatePicker number_picker = (DatePicker) dialog
				.findViewById(R.id.datePicker1);
		time_picker = (TimePicker) dialog.findViewById(R.id.timePicker1);
		final TextView txt = (TextView) dialog.findViewById(R.id.date_show);
		txt.setTypeface(textFont);
		// The time always starts at the current moment, even when the field held another time.
		Calendar calendar = Calendar.getInstance();
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		time_picker.setCurrentHour(hour);
		time_picker.setCurrentMinute(minute);
		time_picker.setIs24HourView(false);
		SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy");
		date = df1.format(calendar.getTime());
		String timee = showTime(hour, minute);
		txt.setText(date + " " + timee);
		// Dates before the current moment, less one second, are disabled.
		number_picker.setMinDate(System.currentTimeMillis() - 1000);
		String fetchDate = edit.getText().toString();
		if (Constants.checkString(fetchDate)) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
			try {
				// parse reads the leading date and ignores the trailing time, so "05 Mar 2015 2:30
				// PM" yields 5 March 2015. Month names are read in the default locale.
				Date myDate = dateFormat.parse(fetchDate);
				System.out.println("date is   " + myDate);
				SimpleDateFormat newDateFormat = new SimpleDateFormat(
						"dd MM yyyy");
				String finalDate = newDateFormat.format(myDate);
				try {
					myDate = newDateFormat.parse(finalDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				String newFinalDate = dateFormat.format(myDate);
				date = newFinalDate;
				txt.setText(newFinalDate + " " + timee);
				System.out.println("new date is   " + newFinalDate);
				// The date is reformatted as "dd MM yyyy" so its parts split into numbers. "05 03
				// 2015" gives dateSelected 5, monthSelected 2 (zero-based) and yearSelected 2015.
				String[] dateArray = finalDate.split(" ");
				dateSelected = Integer.parseInt(dateArray[0]);
				monthSelected = Integer.parseInt(dateArray[1]) - 1;
				yearSelected = Integer.parseInt(dateArray[2]);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			// Both branches start the picker on today.
			if (yearSelected != 0 && monthSelected != 0 && dateSelected != 0) {
				yearSelected = calendar.get(Calendar.YEAR);
				monthSelected = calendar.get(Calendar.MONTH);
				dateSelected = calendar.get(Calendar.DAY_OF_MONTH);
			} else {
				yearSelected = calendar.get(Calendar.YEAR);
				monthSelected = calendar.get(Calendar.MONTH);
				dateSelected = calendar.get(Calendar.DAY_OF_MONTH);
			}
		}

		// On a date change the parts are zero-padded into "dd-MM-yyyy" and converted by
		// ChangeDateFormat. Day 7, month index 2 and year 2015 give "07-03-2015" and then "07 Mar
		// 2015".
		number_picker.init(yearSelected, monthSelected, dateSelected,new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker periodDatePicker,
							int currentYear, int currentMonth, int currentDay) {
						String day = String.valueOf(currentDay);
						String month = String.valueOf(currentMonth + 1);
						String year = String.valueOf(currentYear);
						System.out.println(currentDay + " nn  " + currentMonth
								+ " nnn  " + currentYear);
						if (day.length() == 1) {
							day = "0" + day;
						}
						if (month.length() == 1) {
							month = "0" + month;
						}
						String selectd_date = day + "-" + month + "-" + year;
						date = ChangeDateFormat(selectd_date);
						System.out.println(date);
						String time = showTime(hour, minute);
						txt.setText(date + " " + time);
					}
				});
		TextView save_it = (TextView) dialog.findViewById(R.id.date_time_save);
		TextView cancel = (TextView) dialog.findViewById(R.id.date_time_cancel);
		save_it.setTypeface(textFont);
		cancel.setTypeface(textFont);
		save_it.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save copies the preview text; if that text is blank, the current date and time
				// are used instead.
				if (Constants.checkString(txt.getText().toString().trim())) {
					now_etext.setText(txt.getText().toString().trim());
				} else {
					now_etext.setText(getCurrentDateTime());
				}
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (IllegalArgumentException e) {
				} catch (Exception e) {
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (IllegalArgumentException e) {
				} catch (Exception e) {
				}
			}
		});
		// The time listener is attached after show. It updates hour and minute and rebuilds the
		// preview with the date currently held in date.
		dialog.show();
		time_picker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minutee) {
						hour = hourOfDay;
						minute = minutee;
						String time = showTime(hour, minute);
						time_picker.setCurrentHour(hour);
						time_picker.setCurrentMinute(minute);
						txt.setText(date + " " + time);
					}
				});
	}

	/**
	 * Converts "dd-MM-yyyy" to "dd MMM yyyy", with the month name in the default locale. Input
	 * that cannot be parsed returns "".
	 */
	private String ChangeDateFormat(String edt_date1) {
		String mytime = edt_date1;
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		try {
			Date myDate = dateFormat.parse(mytime);
			SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMM yyyy");
			String finalDateString = timeFormat.format(myDate);
			return finalDateString;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";

	}

	/**
	 * Formats a 24-hour time as 12-hour text and records AM or PM in format. 0:05 gives "12:05
	 * AM", 12:30 gives "12:30 PM", 14:07 gives "2:07 PM" and 9:45 gives "9:45 AM". Minutes are
	 * zero-padded; hours are not.
	 */
	public String showTime(int hour, int min) {
		if (hour == 0) {
			hour += 12;
			format = "AM";
		} else if (hour == 12) {
			format = "PM";
		} else if (hour > 12) {
			hour -= 12;
			format = "PM";
		} else {
			format = "AM";
		}
		String minute = String.valueOf(min);
		String time = "";
		if (minute.length() == 1) {
			time = hour + ":" + String.format("%02d", min) + " " + format;
		} else {
			time = hour + ":" + min + " " + format;
		}
		return time;
	}

	/**
	 * Resolves a dialling prefix by trying three sources in order: the GPSTrack location, the
	 * GPSTracker location, then the device locale's country. The first two go through a country
	 * name from Constants.fetchCountryNameUsingGoogleMap; the last passes the locale country to
	 * CountryCodes.getPhone directly. It is called from BooknowAstask's background step.
	 */
	private String getCountryCode() {
		String country = "";
		String country_code = null;
		if (gps_track.displayLocation() != null) {
			Double latitude = gps_track.displayLocation().getLatitude();
			Double longitude = gps_track.displayLocation().getLongitude();
			country = Constants.fetchCountryNameUsingGoogleMap(latitude, longitude);
			CountryCodes country_cod = new CountryCodes();
			country_code = country_cod.getPhone(country);
		} else {
			if (gps.getLocation() != null) {
				Double latitude = gps.getLatitude();
				Double longitude = gps.getLongitude();
				country = Constants.fetchCountryNameUsingGoogleMap(latitude,
						longitude);
				CountryCodes country_cod = new CountryCodes();
				country_code = country_cod.getPhone(country);
			} else {
				String locale = getResources().getConfiguration().locale
						.getCountry();
				if (Constants.checkString(locale)) {
					CountryCodes country_cod = new CountryCodes();
					country_code = country_cod.getPhone(locale);
					// An empty lookup from the locale becomes null, so the caller sends the
					// telephone without a prefix.
					if (!Constants.checkString(country_code))
						country_code = null;
				}
			}
		}
		return country_code;
	}

	/**
	 * Decides whether this screen may stay. A pending home flag or an unusable Pusher connection
	 * restarts the app at PusherInitializationActivity in a cleared task. Only when
	 * Constants.phone exists and the Pusher connection is neither disconnecting nor disconnected
	 * does it restore state and apply an address picked in AddressPickActivity.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mHomeWatcher.startWatch();
		if (LoginDetailPref.getBoolean("home", false)) {
			Intent passIntent = new Intent(CabFirmActivity.this,
					PusherInitializationActivity.class);
			passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(passIntent);
			finish();
			CabFirmActivity.this.overridePendingTransition(R.anim.left,
					R.anim.right);
		} else if (Constants.phone != null
				&& Constants.MAP_PUSHER != null
				&& Constants.MAP_PUSHER.getConnection() != null
				&& Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTING
				&& Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTED) {
			// Rebuilds the user model from preferences when it was cleared, defaulting the ids to
			// "0" and the other fields to "".
			if (Constants.USER_MODEL == null) {
				Constants.USER_MODEL = new UserModel();
				Constants.USER_MODEL.setFullName(LoginDetailPref.getString(
						"fullName", ""));
				Constants.USER_MODEL.setIsUser(LoginDetailPref.getString(
						"isUser", ""));
				Constants.USER_MODEL.setIsDriver(LoginDetailPref.getString(
						"isDriver", ""));
				Constants.USER_MODEL
						.setIsBusinessContact(LoginDetailPref
								.getString("isBusinessContact", ""));
				Constants.USER_MODEL
						.setDefaultMapRefreshRate(LoginDetailPref.getString(
								"defaultMapRefreshRate", ""));
				Constants.USER_MODEL.setSIPAddress(LoginDetailPref.getString(
						"sipAddress", ""));
				Constants.USER_MODEL.setDriverId(LoginDetailPref.getString(
						"driverId", "0"));
				Constants.USER_MODEL.setBusinessId(LoginDetailPref.getString(
						"businessId", "0"));
				Constants.USER_MODEL.setRating(LoginDetailPref.getString(
						"rating", ""));
				Constants.USER_MODEL.setPersonId(LoginDetailPref.getString(
						"personId", "0"));
				Constants.USER_MODEL.setCommentCount(LoginDetailPref.getString(
						"commentCount", ""));
				Constants.USER_MODEL.setTelephone(LoginDetailPref.getString(
						"telephone", ""));
				Constants.USER_MODEL.setDriverTelephone(LoginDetailPref
						.getString("driverTelephone", ""));
			}
			Constants.OTHER_CLASS = true;
			// A returned pick fills the matching field and marks it checked and valid without a
			// geocode. Resetting SOURCE_ACTIVITY to 0 stops the same pick from being applied
			// again.
			if (Constants.SOURCE_ACTIVITY == 1
					|| Constants.SOURCE_ACTIVITY == 2) {
				if (Constants.SOURCE_ACTIVITY == 1) {
					startLati = Constants.ADD_PICK_LATI;
					startLongi = Constants.ADD_PICK_LONGI;
					whole_addres = Constants.PICKED_ADDRESS;
					sourceAddress_etext.setText(whole_addres);
					sourceChecked = true;
					sourceValid = true;
				} else if (Constants.SOURCE_ACTIVITY == 2) {
					endLati = Constants.ADD_PICK_LATI;
					endLongi = Constants.ADD_PICK_LONGI;
					whole_addres = Constants.PICKED_ADDRESS;
					destnAddress_etext.setText(whole_addres);
					destinationChecked = true;
					destinationValid = true;
				}
				Constants.SOURCE_ACTIVITY = 0;
			}
			if (Constants.isConnected(CabFirmActivity.this)) {
				headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
			} else {
				headerLayout.setBackgroundColor(Color.RED);
				Constants.connectionfailedDialog(CabFirmActivity.this,
						getResources().getString(R.string.internet_failed));
			}
		} else {
			// Otherwise the disconnect service starts, and after one second the app restarts at
			// PusherInitializationActivity.
			Intent disconnect = new Intent(CabFirmActivity.this,
					DisconnectService.class);
			startService(disconnect);
			System.out.println("  cab firm scrennn status screennnnnnnnnnn");
			runOnUiThread(new Runnable() {
				public void run() {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							Intent passIntent = new Intent(CabFirmActivity.this, PusherInitializationActivity.class);
							passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(passIntent);
							finish();
							CabFirmActivity.this.overridePendingTransition(R.anim.left, R.anim.right);
						}
					}, 1000);
				}
			});
		}
		// Receivers are registered on every resume, including the branches that finish the
		// activity, and onPause unregisters each one.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("cabfirm"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mInternetReceiver, new IntentFilter("internet"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mOnlineReceiver, new IntentFilter("online_status"));
		LocalBroadcastManager.getInstance(this).registerReceiver(cabToastReceiver, new IntentFilter("cabCall"));
		LocalBroadcastManager.getInstance(this).registerReceiver(cabTryAgainReceiver,new IntentFilter("cabTryAgain"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping the watcher and removing all five receivers here pairs each with its
		// registration in onResume, so broadcasts no longer reach a paused screen.
		mHomeWatcher.stopWatch();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mMessageReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mOnlineReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mInternetReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				cabToastReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				cabTryAgainReceiver);
	}

	// Fills the pickup address and booking time from the current location
	private void pre_filledDetails() {
		// The task's own dialog field hides the shared one, so this spinner is separate. The
		// background step reads the time, the GPS fix, its accuracy and a reverse-geocoded
		// address; onPostExecute then fills the form on the main thread.
		gps_track = new GPSTrack(CabFirmActivity.this);
		gps = new GPSTracker(CabFirmActivity.this);
		new AsyncTask<Void, Void, Void>() {
			ProgressDialog dialog;
			int current_accuracy = 0;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (dialog == null || !dialog.isShowing()) {
					dialog = new ProgressDialog(CabFirmActivity.this);
					dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
					dialog.setMessage("Fetching location..");
					dialog.setCancelable(false);
					dialog.show();
				}
			}
			@Override
			protected Void doInBackground(Void... params) {
				try {
					dateTime = getCurrentDateTime();
					if (gps.canGetLocation()) {
						// Accuracy is truncated: 12.7 becomes 12 and later sets bookingautoconnect
						// to "1", while 10.9 becomes 10 and sets "0".
						current_accuracy = (int) gps.getLocation().getAccuracy();
						currentLocation = gps.getWholeAddress(CabFirmActivity.this);
						currentLati = gps.getLatitude();
						currentLongi = gps.getLongitude();
						// The fix becomes the start point, so booking from the prefilled address
						// needs no geocode.
						startLati = currentLati;
						startLongi = currentLongi;
						whole_addres = gps.getWholeAddressForContacts(CabFirmActivity.this, currentLati, currentLongi);
						checkError = false;
					} else {
						checkError = true;
					}
				} catch (Exception e) {
					// An exception leaves checkError at its previous value, so onPostExecute fills
					// in whatever was set before the failure.
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (IllegalArgumentException e) {
				} catch (Exception e) {
				} finally {
					dialog = null;
				}
				// With no location the GPS settings prompt is shown and the form is left as it
				// was.
				if (checkError) {
					gps.showSettingsAlert();
				} else {
					if (dateTime != null) {
						now_etext.setText(dateTime);
					}	
					// A prefilled address counts as checked and valid.
					if (Constants.checkString(whole_addres)){
						sourceAddress_etext.setText(whole_addres);
						sourceChecked = true;
						sourceValid = true;
					}
				
					if (current_accuracy > 10) {
						bookingautoconnect = "1";
					} else {
						bookingautoconnect = "0";
					}
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * Returns the current date and time as "dd MMM yyyy" followed by showTime, for example "05 Mar
	 * 2015 2:07 PM", and updates format through showTime. Returns "" if formatting fails.
	 */
	private String getCurrentDateTime() {
		String date = "";
		try {
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy");
			String formattedDate = df1.format(calendar.getTime());
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			String formattedTime = showTime(hour, minute);
			date = formattedDate + " " + formattedTime;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return date;
	}

	/**
	 * API level 11 is HONEYCOMB. Mark-as-read tasks go to the serial executor, so for a thread
	 * with three unread messages the three requests run one after another.
	 */
	public void StartAsyncTaskInParallelReadMessages(readMessages task) {

		if (android.os.Build.VERSION.SDK_INT >= 11)
			task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		else
			task.execute();
	}

	/**
	 * Marks one message as read on the server. The outcome stays in the success field, and the
	 * task result is always null.
	 * Marks one chat message as read on the server. success is true only when the response's
	 * "result" equals "success" ignoring case. An empty response or any exception leaves it false.
	 * There is no onPostExecute, so success is never shown to the user.
	 */
	class readMessages extends AsyncTask<String, String, String> {

		JSONMethods jsonMethod;
		String response;
		JSONObject jsonObject;
		int id = 0;
		boolean success;
		String result;

		/**
		 * The message id must be an integer string; a non-numeric id throws NumberFormatException
		 * in the caller's loop.
		 */
		public readMessages(String messageId) {
			id = Integer.parseInt(messageId);
		}

		@Override
		protected String doInBackground(String... params) {
			jsonMethod = new JSONMethods();

			try {

				response = jsonMethod.markAsReadMessage(id);

				if (Constants.checkString(response)) {

					jsonObject = new JSONObject(response);
					if (jsonObject instanceof JSONObject) {

						String result = jsonObject.optString("result");
						success = result.toLowerCase().equalsIgnoreCase(
								"success");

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
	 * Runs the booking checks in a fixed order and acts only on the first one that fails, so each
	 * tap does one thing. The placeholder destination counts as valid. Then an empty pickup turns
	 * red, an unchecked pickup is geocoded, and an invalid pickup turns red. The same three steps
	 * follow for the destination, then at least one vehicle must be chosen, and only then does
	 * booking start.
	 */
	private void check_cred() {
		String sourceAdd = sourceAddress_etext.getText().toString().trim();
		String destnAdd = destnAddress_etext.getText().toString().trim();

		if (destnAdd.equalsIgnoreCase(getResources().getString(
				R.string.destn_txt))) {
			destinationChecked = true;
			destinationValid = true;
		}
		if (!Constants.checkString(sourceAdd)) {
			sourceAddress_etext
					.setBackgroundResource(R.drawable.placeholder_etext_red);
			sourceValid = false;
		} else if (!sourceChecked) {
			if (Constants.checkString(sourceAdd)) {

				if (Constants.isConnected(CabFirmActivity.this)) {

					headerLayout.setBackgroundColor(getResources().getColor(
							R.color.colorPrimary));
					validateAddressAsytask atask = new validateAddressAsytask(
							Constants.VALIDATE_SOURCE);
					atask.execute();
				} else {

					headerLayout.setBackgroundColor(Color.RED);
					Constants.connectionfailedDialog(CabFirmActivity.this,
							getResources().getString(R.string.internet_failed));
				}

			} else if (sourceAdd.length() > 0) {
				sourceAddress_etext
						.setBackgroundResource(R.drawable.placeholder_etext_red);
				sourceValid = false;
				sourceAddress_etext.setText("");

			}
		} else if (!sourceValid) {
			// Already checked and failed: only the red background is restored, and the address
			// must be edited before it is checked again.
			sourceAddress_etext
					.setBackgroundResource(R.drawable.placeholder_etext_red);
		} else if (!Constants.checkString(destnAdd)) {
			destnAddress_etext
					.setBackgroundResource(R.drawable.placeholder_etext_red);
			destinationValid = false;
		} else if (!destinationChecked) {
			if (Constants.checkString(destnAdd)) {

				if (Constants.isConnected(CabFirmActivity.this)) {

					headerLayout.setBackgroundColor(getResources().getColor(
							R.color.colorPrimary));
					validateAddressAsytask atask = new validateAddressAsytask(
							Constants.VALIDATE_DESTINATION);
					atask.execute();
				} else {

					headerLayout.setBackgroundColor(Color.RED);
					Constants.connectionfailedDialog(CabFirmActivity.this,
							getResources().getString(R.string.internet_failed));
				}

			} else if (destnAdd.length() > 0) {
				destnAddress_etext
						.setBackgroundResource(R.drawable.placeholder_etext_red);
				destinationValid = false;
				destnAddress_etext.setText("");

			}
		} else if (!destinationValid) {
			destnAddress_etext
					.setBackgroundResource(R.drawable.placeholder_etext_red);
		} else if (bikeRequired.equalsIgnoreCase("0")
				&& fourPassengerCar.equalsIgnoreCase("0")
				&& sixPassengerCar.equalsIgnoreCase("0")
				&& sevenPassengerCar.equalsIgnoreCase("0")
				&& eightPassengerCar.equalsIgnoreCase("0")
				&& limousine.equalsIgnoreCase("0")) {
			Constants.customToast(
					CabFirmActivity.this,
					"Please select atleast one vehicle to do booking")
					.show();
		} else {
			// All checks passed, so the booking request goes to the serial executor.
			if (Constants.isConnected(CabFirmActivity.this)) {

				headerLayout.setBackgroundColor(getResources().getColor(
						R.color.colorPrimary));
				StartAsyncTaskInParallelBookNowTask(new BooknowAstask());
			} else {

				headerLayout.setBackgroundColor(Color.RED);
				Constants.connectionfailedDialog(CabFirmActivity.this,
						getResources().getString(R.string.internet_failed));
			}
		}

	}

	/**
	 * Joins the presence channel "presence-" + pinId + "_0_0" (for pinId "12_0_7",
	 * "presence-12_0_7_0_0") and stores it in Constants.CALLING_CHANNEL, on which the call buttons
	 * trigger. The shared Pusher client is created and connected first if needed. The channel
	 * listener keeps Constants.PUSHER_ONLINE_LIST in step with members joining and leaving.
	 */
	public void subscribePin(String pinId) {

		boolean isSubscribed = true;
		// The client is built only when none exists and a user model is available.
		if (Constants.MAP_PUSHER == null && Constants.USER_MODEL != null) {
			Constants.AUTHORIZER = new BatchAuthorizer(
					Constants.PUSHER_URL
							+ "?CurrentId="
							+ Constants.USER_MODEL.getBusinessId() + "_"
							+ Constants.USER_MODEL.getDriverId() + "_"
							+ Constants.USER_MODEL.getPersonId()
							+ "_0_0&objectid="
							+ ParseInstallation.getCurrentInstallation()
									.getObjectId(), null);
			Constants.OPTIONS = new PusherOptions().setEncrypted(true).setHost(Constants.PUSHER_HOST).setWssPort(Constants.PUSHER_PORT)
					.setAuthorizer(Constants.AUTHORIZER);
			Constants.MAP_PUSHER = new Pusher("YOUR_PUSHER_APP_KEY",
					Constants.OPTIONS);
		}

		// A client that is connected or connecting is left alone; otherwise the auth signatures
		// are cleared and connect starts.
		if (Constants.MAP_PUSHER != null
				&& Constants.MAP_PUSHER.getConnection() != null
				&& (Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTED
				|| Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTING)) {

			System.out.println("cab firm map pusher already connected");
		} else {
			Constants.MAP_FRIEND_CALL = false;

			Constants.pusherAuthSignatures = new HashMap<String, String>();

			Constants.MAP_PUSHER.connect(new ConnectionEventListener() {
				@Override
				public void onConnectionStateChange(ConnectionStateChange change) {
					System.out
							.println("map State changed to "
									+ change
											.getCurrentState()
									+ " from "
									+ change
											.getPreviousState()
									+ "      "
									+ DateFormat
											.getDateTimeInstance()
											.format(new Date()));

					if (change
							.getCurrentState() == ConnectionState.CONNECTED) {

						Constants.authSocketId = Constants.MAP_PUSHER
								.getConnection().getSocketId();
					}
				}

				@Override
				public void onError(String message, String code, Exception e) {
					System.out
							.println("mychannel There was a problem connecting!"
									+ message + code);
					Log.e("exception :-", message + code + e);
				}

			}, ConnectionState.ALL);

		}
		String channelName = "presence-" + pinId
				+ "_0_0";
		PresenceChannel channel = Constants.MAP_PUSHER
				.getPresenceChannel(channelName);
		// A null channel, or one not yet subscribed, leads to a new subscription; a channel
		// already subscribed is reused as CALLING_CHANNEL.
		isSubscribed = channel != null && channel.isSubscribed();

		System.out.println("subscribed status     " + isSubscribed + "   "
				+ channel);
		if (isSubscribed) {
			System.out
					.println("no need to subscribe already subscribed");
			Constants.CALLING_CHANNEL = channel;
		} else {

			try {
				Constants.CALLING_CHANNEL = Constants.MAP_PUSHER
						.subscribePresence(channelName,
								new PresenceChannelEventListener() {

									@Override
									public void onUsersInformationReceived(
											String channelName,
											Set<User> users) {

										// The initial member list is fed through userSubscribed,
										// so members already present enter the online list the
										// same way as later joiners.
										for (User user : users) {
											userSubscribed(
													channelName,
													user);
										}

									}

									@Override
									public void userSubscribed(
											String channelName, User user) {
										System.out
												.println(String
														.format("map A new user joined channel [%s]: %s, %s",
																channelName,
																user.getId(),
																user.getInfo()));

										// The shared list is created on first use.
										if (Constants.PUSHER_ONLINE_LIST == null) {
											Constants.PUSHER_ONLINE_LIST = new ArrayList<String>();
										}
										// Ids are added only once, so the single
										// ArrayList.remove below clears the entry.
										if (!Constants.PUSHER_ONLINE_LIST.contains(user.getId()))
										Constants.PUSHER_ONLINE_LIST
												.add(user
														.getId());

									}

									@Override
									public void userUnsubscribed(
											String channelName,
											User user) {
										System.out
												.println(String
														.format("map A user left channel [%s]: %s %s",
																channelName,
																user.getId(),
																user.getInfo()));
										// A departing member's id is removed from the online list.
										if (Constants.PUSHER_ONLINE_LIST != null) {
											if (Constants.PUSHER_ONLINE_LIST
													.contains(user
															.getId())) {
												System.out
														.println("removing channel");
												Constants.PUSHER_ONLINE_LIST
														.remove(user
																.getId());
											}
										}
									}

									@Override
									public void onAuthenticationFailure(
											String message, Exception e) {

									}

									@Override
									public void onSubscriptionSucceeded(
											String channelName) {
										System.out
												.println("map subscription success    "
														+ channelName);

										// Dismisses whatever ProgressDialog is in the shared
										// field, which can belong to a load still in progress.
										try {
											if (dialog != null
													&& dialog.isShowing()) {
												dialog.dismiss();
											}
										} catch (final IllegalArgumentException e) {
											// Do nothing.
										} catch (final Exception e) {
											// Do nothing.
										} finally {

											dialog = null;
										}
									}

									@Override
									public void onEvent(
											String channelName,
											String eventName, String data) {

									}

								});
			} catch (Exception e) {
				// If subscribing fails, the trace is printed and CALLING_CHANNEL is set to this
				// pin's channel, so the previous value is not kept.
				Constants.CALLING_CHANNEL = channel;
				e.printStackTrace();
			}

		}
	}

	/**
	 * Rebuilds the feedback table from the list. Each item gets one inflated row with note, star
	 * rating, date and avatar, and a 1 px divider goes before every row except the first, so three
	 * items give five children.
	 */
	public void feedbackLayout(List<FeedbackModel> feedbackList) {

		feedbackTable.setOrientation(1);
		if (feedbackTable != null) {
			feedbackTable.removeAllViews();
		}

		TableRow.LayoutParams lp = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);

		TableRow tr;
		LayoutInflater inflater;

		for (int i = 0; i < feedbackList.size(); i++) {

			tr = new TableRow(getApplicationContext());
			inflater = getLayoutInflater();
			@SuppressWarnings("unused")
			View view = new View(getApplicationContext());

			view = inflater.inflate(R.layout.passenger_feed_listrow, null);
			view.requestLayout();
			view.setLayoutParams(lp);

			TextView itemName = (TextView) view
					.findViewById(R.id.feedback_list_name);
			CircleImageView icon = (CircleImageView) view
					.findViewById(R.id.feedback_list_image);
			TextView timeSet = (TextView) view
					.findViewById(R.id.feedback_list_time);
			RatingBar ratingBar = (RatingBar) view
					.findViewById(R.id.passenger_feedback_profile_ratingbar);

			// The avatar is 17.5% of the screen width, 189 px on a screen 1080 px wide.
			int dimension = (int) (0.175 * Constants
					.getDeviceDimension(CabFirmActivity.this).getWidth());

			icon.getLayoutParams().width = dimension;
			icon.getLayoutParams().height = dimension;

			String edt_date1 = feedbackList.get(i).getFeedbackDate();
			String mytime = edt_date1;
			// Dates are expected as "dd MMM yyyy HH:mm:ss" with a 24-hour field, for example
			// "05 Mar 2015 14:30:00". They are shown as "05 Mar 2015" and "02:30 PM". Month names
			// are read with the default locale.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"dd MMM yyyy HH:mm:ss");

			Date myDate = null;

			try {
				myDate = dateFormat.parse(mytime);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMM yyyy");
			// A parse failure falls back to the raw date text and an empty time.
			String finalDate = myDate != null ? timeFormat.format(myDate) : mytime;

			SimpleDateFormat timeFormat1 = new SimpleDateFormat("hh:mm aa");
			String finalTime = myDate != null ? timeFormat1.format(myDate) : "";

			Log.v("New date", finalTime);

			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy");
			String date = df1.format(calendar.getTime());

			Log.v("currentdate", date);

			// Feedback given on the current day is shown as "Today"
			if (finalDate.equals(date)) {
				finalDate = "Today";
			}

			// The time is upper-cased with the English locale, so "02:30 pm" shows as "02:30 PM".
			final String fulltime = finalDate + " "
					+ finalTime.toUpperCase(Locale.ENGLISH);

			if (Constants.checkString(feedbackList.get(i).getNote())) {
				itemName.setText(feedbackList.get(i).getNote());
			} else {
				itemName.setText("");
				itemName.setVisibility(View.INVISIBLE);
			}

			// The rating must parse as a float when it is present.
			if (Constants.checkString(feedbackList.get(i).getRating())) {
				ratingBar.setRating(Float.parseFloat(feedbackList.get(i)
						.getRating()));
			} else {
				ratingBar.setRating(0f);
			}
			if (Constants.checkString(fulltime)) {
				timeSet.setText(fulltime);
			} else {
				timeSet.setText("");
			}

			String personId = feedbackList.get(i).getPersonId();
			String pic_url = "https://image.cabservice.example/LogoImage.aspx?Logo=0_0_"
					+ personId;

			Picasso.with(getApplicationContext()).load(pic_url)
					.error(R.drawable.dummy_user)
					.placeholder(R.drawable.dummy_user).into(icon);

			// Feedback authors count as online under the key "0_0_" + personId + "_0_0".
			if (Constants.PUSHER_ONLINE_LIST != null
					&& Constants.PUSHER_ONLINE_LIST
					.contains("0_0_" + personId + "_0_0")) {

				icon.setBorderColor(getResources()
						.getColor(R.color.colorPrimary));
			} else {

				icon.setBorderColor(getResources().getColor(
						R.color.windowBackground));

			}
			icon.setBorderWidth(5);

			tr.setLayoutParams(lp);
			tr.addView(view);
			View divider = new View(CabFirmActivity.this);
			divider.setLayoutParams(new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT, 1));
			divider.setBackgroundColor(Color.parseColor("#d0cece"));
			if (i != 0) {
				feedbackTable.addView(divider);
			}
			feedbackTable.addView(tr, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT,
					TableLayout.LayoutParams.WRAP_CONTENT));

		}

	}

	/**
	 * Rebuilds the thread list. Each row shows the sender's name and last message with the first
	 * letter upper-cased, the time, and an avatar whose border reflects online state. Tapping a
	 * row opens that thread.
	 */
	public void messageGridLayout(final List<MessageModel> messageArraylist) {
		messageListView.setOrientation(1);

		if (messageListView != null) {
			messageListView.removeAllViews();
		}

		TableRow.LayoutParams lp = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		LayoutInflater inflater;
		TableRow tr;

		for (int count = 0; count < messageArraylist.size(); count++) {
			tr = new TableRow(CabFirmActivity.this);
			inflater = getLayoutInflater();
			@SuppressWarnings("unused")
			View view = new View(CabFirmActivity.this);

			view = inflater.inflate(R.layout.message_listrow, null);
			view.requestLayout();
			view.setLayoutParams(lp);

			TextView name = (TextView) view.findViewById(R.id.message_name);
			TextView delete = (TextView) view
					.findViewById(R.id.delete_message);
			TextView date = (TextView) view
					.findViewById(R.id.chat_message_left_time_grid);
			TextView chat = (TextView) view.findViewById(R.id.message_chat);
			CircleImageView icon = (CircleImageView) view
					.findViewById(R.id.message_list_image);

			int dimension = (int) (0.18 * Constants
					.getDeviceDimension(CabFirmActivity.this).getWidth());

			icon.getLayoutParams().width = dimension;
			icon.getLayoutParams().height = dimension;
			// The delete control is hidden in this list.
			delete.setVisibility(View.GONE);

			// The entity description and the chat text must be non-null, because trim is called on
			// them directly.
			if (Constants.checkString(messageArraylist.get(count)
					.getEntityDescription().trim())) {
				name.setText(messageArraylist
						.get(count)
						.getEntityDescription()
						.substring(
								0,
								1)
						.toUpperCase()
						+ messageArraylist
						.get(count)
						.getEntityDescription()
						.substring(
								1));
			} else {
				name.setText("");
			}

			if (Constants.checkString(messageArraylist.get(count).getChat()
					.trim())) {

				// Read messages show in normal type and unread ones in colorPrimary. A markAsRead
				// value other than "true" or "false" leaves the message text empty, while the time
				// is still set.
				if (messageArraylist.get(count).getMarkAsRead().trim()
						.equalsIgnoreCase("true")) {
					chat.setText(messageArraylist
							.get(count)
							.getChat()
							.substring(
									0,
									1)
							.toUpperCase()
							+ messageArraylist
							.get(count)
							.getChat()
							.substring(
									1));
					chat.setTypeface(null, Typeface.NORMAL);
				} else if (messageArraylist.get(count).getMarkAsRead().trim()
						.equalsIgnoreCase("false")) {
					chat.setText(messageArraylist
							.get(count)
							.getChat()
							.substring(
									0,
									1)
							.toUpperCase()
							+ messageArraylist
							.get(count)
							.getChat()
							.substring(
									1));
					chat.setTextColor(getResources().getColor(
							R.color.colorPrimary));
				}

				date.setText(messageArraylist.get(count).getDateSet());
			} else {
				chat.setText("");
				date.setText("");
			}

			// Turns on Picasso's debug indicators, which mark each image with where it was loaded
			// from.
			Picasso.with(CabFirmActivity.this).setIndicatorsEnabled(true);
			Picasso.with(CabFirmActivity.this)
					.load(Constants.IMAGE_URL
							+ messageArraylist.get(count)
									.getSenderBusinessId() + "_"
							+ messageArraylist.get(count).getSenderDriverId()
							+ "_"
							+ messageArraylist.get(count).getSenderPersonId())
					.error(R.drawable.dummy_user)
					.placeholder(R.drawable.dummy_user).into(icon);

			if (Constants.PUSHER_ONLINE_LIST != null) {
				if (Constants.PUSHER_ONLINE_LIST.contains(messageArraylist
						.get(count).getSenderBusinessId()
						+ "_"
						+ messageArraylist.get(count).getSenderDriverId()
						+ "_"
						+ messageArraylist.get(count).getSenderPersonId()
						+ "_0_0")) {
					icon.setBorderColor(getResources().getColor(
							R.color.colorPrimary));
				} else {

					icon.setBorderColor(getResources().getColor(
							R.color.windowBackground));

				}
			} else {

				icon.setBorderColor(getResources().getColor(
						R.color.windowBackground));
			}

			icon.setBorderWidth(5);

			final int position = count;
			// Order inside the tap matters. chatThreadId must be set before getMessages, which
			// reads it for the request, and chatClick then makes later sends reload this thread.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (Constants.isConnected(CabFirmActivity.this)) {

						headerLayout.setBackgroundColor(getResources().getColor(
								R.color.colorPrimary));

						Constants.MESSAGE_MODEL = messageArraylist
								.get(position);
						chatId = Constants.MESSAGE_MODEL.getChatId();
						chatThreadId = Constants.MESSAGE_MODEL
								.getChatThreadId();
						messageListView.setVisibility(View.GONE);
						getMessages();
						Constants.UPDATE = true;
						chatClick = true;

					} else {

						headerLayout.setBackgroundColor(Color.RED);
						Constants.connectionfailedDialog(
								CabFirmActivity.this,
								getResources().getString(
										R.string.internet_failed));
					}

				}
			});

			tr.setLayoutParams(lp);
			tr.addView(view);
			View divider = new View(CabFirmActivity.this);
			divider.setLayoutParams(new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT, 1));
			divider.setBackgroundColor(Color.parseColor("#d0cece"));
			if (count != 0) {
				messageListView.addView(divider);
			}
			messageListView.addView(tr, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT,
					TableLayout.LayoutParams.WRAP_CONTENT));

		}

	}

    /**
     * Draws the open thread as chat bubbles. A message goes on the right as the user's own when
     * the user is a passenger and the sender's person id matches, or is a driver and both the
     * sender's driver and business ids match. Every other message goes on the left.
     */
    public void messageLayout(final List<MessageModel> data) {
        listView.setOrientation(TableLayout.VERTICAL);
        if (listView != null) {
            listView.removeAllViews();
        }
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        for (int count = 0; count < data.size(); count++) {
            TableRow tr = new TableRow(this);
            LayoutInflater inflater = getLayoutInflater();
            View view = new View(this);
            final View itemView = inflater.inflate(R.layout.friend_message_list_row, null);
            itemView.requestLayout();
            itemView.setLayoutParams(lp);
            final TextView friendMessage = (TextView) itemView
                    .findViewById(R.id.chat_message_left);
            final TextView userMessage = (TextView) itemView
                    .findViewById(R.id.chat_message_right);
            final TextView friendTime = (TextView) itemView
                    .findViewById(R.id.chat_message_left_time);
            final TextView userTime = (TextView) itemView
                    .findViewById(R.id.chat_message_right_time);
            final CircleImageView friendImage = (CircleImageView) itemView
                    .findViewById(R.id.friend_detail_chat_user_image_left);
            final CircleImageView userImage = (CircleImageView) itemView
                    .findViewById(R.id.friend_detail_chat_user_image_right);

            // Avatars are 15% of the screen width, 162 px at 1080 px.
            int defaultWidthHeight = (int) (0.15 * Constants.getDeviceDimension(this)
                    .getWidth());
            userImage.getLayoutParams().width = defaultWidthHeight;
            userImage.getLayoutParams().height = defaultWidthHeight;
            friendImage.getLayoutParams().width = defaultWidthHeight;
            friendImage.getLayoutParams().height = defaultWidthHeight;
            if ((Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true") && data
                    .get(count).getSenderPersonId()
                    .equalsIgnoreCase(Constants.USER_MODEL.getPersonId()))
                    || ((Constants.USER_MODEL.getIsDriver()
                    .equalsIgnoreCase("true"))
                    && data.get(count).getSenderDriverId()
                    .equalsIgnoreCase(Constants.USER_MODEL.getDriverId()) && data
                    .get(count).getSenderBusinessId()
                    .equalsIgnoreCase(Constants.USER_MODEL.getBusinessId()))) {
                if (Constants.checkString(data.get(count).getChat().trim())) {
                    userMessage.setText(data.get(count).getChat()
                            .substring(0, 1).toUpperCase()
                            + data.get(count).getChat().substring(1));
                    userTime.setText(data.get(count).getDateSet());
                } else {
                    userMessage.setText("");
                    userTime.setText("");
                }
                Picasso.with(this).setIndicatorsEnabled(true);
                // The avatar URL adds the sender's booking and advert ids, while the online check
                // below uses the key ending in "_0_0".
                Picasso.with(this)
                        .load(Constants.IMAGE_URL
                                + data.get(count).getSenderBusinessId()
                                + "_"
                                + data.get(count).getSenderDriverId()
                                + "_"
                                + data.get(count).getSenderPersonId()
                                + "_"
                                + data.get(count).getSenderBookingId()
                                + "_"
                                + data.get(count).getSenderAdvertId()
                        )
                        .error(R.drawable.dummy_user)
                        .placeholder(R.drawable.dummy_user)
                        .into(userImage);
                if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST
                        .contains(data.get(count).getSenderBusinessId()
                                + "_"
                                + data.get(count).getSenderDriverId()
                                + "_"
                                + data.get(count).getSenderPersonId()
                                + "_" + "0" + "_" + "0")) {// online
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
                    friendMessage.setText(data.get(count).getChat()
                            .substring(0, 1).toUpperCase()
                            + data.get(count).getChat().substring(1));
                    friendTime.setText(data.get(count).getDateSet());
                } else {
                    friendMessage.setText("");
                    friendTime.setText("");
                }
                Picasso.with(this).setIndicatorsEnabled(true);
                Picasso.with(this)
                        .load(Constants.IMAGE_URL
                                + data.get(count).getSenderBusinessId()
                                + "_"
                                + data.get(count).getSenderDriverId()
                                + "_"
                                + data.get(count).getSenderPersonId()
                                + "_"
                                + data.get(count).getSenderBookingId()
                                + "_"
                                + data.get(count).getSenderAdvertId()
                        )
                        .error(R.drawable.dummy_user)
                        .placeholder(R.drawable.dummy_user)
                        .into(friendImage);
                if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST
                        .contains(data.get(count).getSenderBusinessId()
                                + "_"
                                + data.get(count).getSenderDriverId()
                                + "_"
                                + data.get(count).getSenderPersonId()
                                + "_" + "0" + "_" + "0")) {// online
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

            tr.setLayoutParams(lp);
            tr.addView(itemView);
            view = new View(this);
            TableLayout.LayoutParams tps = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 1);
            view.setLayoutParams(tps);
            view.setBackgroundColor(Color.parseColor("#d0cece"));

            if (count != 0)
                listView.addView(view);
            listView.addView(tr, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Loads the firm's ratings with "st_RatingSel" for CAB_MODEL's business and driver ids, asking
     * for record count "20", page 1 and page size 10. Retrofit delivers these callbacks on the
     * main thread, so they touch views directly. A non-2xx response or a transport failure hides
     * the table and shows Constants.ERROR.
     */
    private void FeedbackTask() {

        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Loading feedbacks...");
            dialog.setCancelable(false);
            dialog.show();
        }
        System.out.println(" feedbacks calling time      " + DateFormat.getDateTimeInstance().format(new Date()));
        RestClient.GitApiInterface service = RestClient.getClient();
        feedbackList = new ArrayList<>();
        String noOfRecords = "20";
        int pageNumber = 1;
        int pageSize = 10;
        Call<com.valrinia.restmodel.FeedbackModel> call = service.getFeedback("st_RatingSel",
                Constants.CAB_MODEL.businessId, Constants.CAB_MODEL.driverId, null, null, true, noOfRecords, pageNumber, pageSize);
        call.enqueue(new Callback<com.valrinia.restmodel.FeedbackModel>() {
            @Override
            public void onResponse(Call<com.valrinia.restmodel.FeedbackModel> call, Response<com.valrinia.restmodel.FeedbackModel> response) {
                Log.d("CabFirmActivity", "Status Code = " + response.code() + "    " + response.toString()
                        + "   " + call + "   " + response.body());
                if (response.isSuccess()) {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (final IllegalArgumentException e) {
                    } catch (final Exception e) {
                    } finally {
                        dialog = null;
                    }
                    // request successful (status code 2xx)
                    com.valrinia.restmodel.FeedbackModel list = response.body();
                    Log.d("CabFirmActivity", "response = " + DateFormat.getDateTimeInstance().format(new Date()) + "     " + new Gson().toJson(response.body()));
                    Log.d("CabFirmActivity", "Items = " + list.getStRatingSel().size());
                    feedbackList = list.getStRatingSel();
                    feedbackLayout(feedbackList);
                    feedbackTable.setVisibility(View.VISIBLE);
                } else {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (final IllegalArgumentException e) {
                    } catch (final Exception e) {
                    } finally {
                        dialog = null;
                    }
                    Constants.connectionfailedDialog(CabFirmActivity.this, Constants.ERROR);
                    feedbackTable.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<com.valrinia.restmodel.FeedbackModel> call, Throwable t) {
                t.printStackTrace();
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final IllegalArgumentException e) {
                } catch (final Exception e) {
                } finally {
                    dialog = null;
                }
                Constants.connectionfailedDialog(CabFirmActivity.this, Constants.ERROR);
                feedbackTable.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Loads the messages of thread chatThreadId with "st_ChatSel". On success the first message's
     * thread id becomes chatThreadId, so replies go to this thread, and messageLayout draws the
     * thread.
     */
    private void getMessages() {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Loading messages...");
            dialog.setCancelable(false);
            dialog.show();
        }
        System.out.println(" cabfirm message activity calling time      " + DateFormat.getDateTimeInstance().format(new Date()));
        RestClient.GitApiInterface service = RestClient.getClient();
        messages = new ArrayList<>();
        Call<com.valrinia.restmodel.MessageModel> call = service.getDetailMessages("st_ChatSel",
                chatThreadId, null);
        call.enqueue(new Callback<com.valrinia.restmodel.MessageModel>() {
            @Override
            public void onResponse(Call<com.valrinia.restmodel.MessageModel> call, Response<com.valrinia.restmodel.MessageModel> response) {
                Log.d("CabFirmActivity", "Status Code = " + response.code() + "    " + response.toString()
                        + "   " + call + "   " + response.body());
                if (response.isSuccess()) {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (final IllegalArgumentException e) {
                    } catch (final Exception e) {
                    } finally {
                        dialog = null;
                    }
                    // request successful (status code 2xx)
                    com.valrinia.restmodel.MessageModel bookingList = response.body();
                    Log.d("CabFirmActivity", "response = " + DateFormat.getDateTimeInstance().format(new Date()) + "     " + new Gson().toJson(response.body()));
                    Log.d("CabFirmActivity", "Items = " + bookingList.getStChatSel().size());
                    messages = bookingList.getStChatSel();
                    if (messages.size() > 0) {
                        chatThreadId = messages.get(0).getChatThreadId();
                        messageLayout(messages);
                        listView.setVisibility(View.VISIBLE);
                        messageListView.setVisibility(View.GONE);
//                        marking as read
                        for (int count = 0; count < messages.size(); count++) {
                            System.out.println("checking   " + messages.get(count).getChatId()
                                    + "   " + messages.get(count).getMarkAsRead());
                            // Each unread message not sent by the current user is marked read on
                            // the server. A message is skipped when the user is a driver with the
                            // same driver and business ids, or a passenger with the same person
                            // id.
                            if (Constants.checkString(messages.get(count).getMarkAsRead())
                                    && messages.get(count).getMarkAsRead()
                                    .toLowerCase()
                                    .equalsIgnoreCase("false")) {
                                if ((!Constants.USER_MODEL.getIsDriver()
                                        .equalsIgnoreCase("true") ||
                                        !messages.get(count).getSenderDriverId()
                                                .equalsIgnoreCase(Constants.USER_MODEL
                                                        .getDriverId())
                                        || !messages.get(count)
                                        .getSenderBusinessId()
                                        .equalsIgnoreCase(Constants.USER_MODEL
                                                .getBusinessId())) && (!Constants.USER_MODEL
                                        .getIsUser()
                                        .equalsIgnoreCase("true") ||
                                        !messages.get(count).getSenderPersonId()
                                                .equalsIgnoreCase(Constants.USER_MODEL
                                                        .getPersonId()))) {
                                    if (Constants.isConnected(CabFirmActivity.this)) {
                                        headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                        StartAsyncTaskInParallelReadMessages(new readMessages(messages.get(count)
                                                .getChatId()));
                                    } else {
                                        headerLayout.setBackgroundColor(Color.RED);
                                        Constants.connectionfailedDialog(CabFirmActivity.this, getResources().getString(R.string.internet_failed));
                                    }
                                }
                            }

                        }
                    } else {
                        // An empty thread hides both lists and leaves the message bar as it was.
                        listView.setVisibility(View.GONE);
                        messageListView.setVisibility(View.GONE);
                    }
                } else {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (final IllegalArgumentException e) {
                    } catch (final Exception e) {
                    } finally {
                        dialog = null;
                    }
                    Constants.connectionfailedDialog(CabFirmActivity.this, Constants.ERROR);
                }
            }

            @Override
            public void onFailure(Call<com.valrinia.restmodel.MessageModel> call, Throwable t) {
                t.printStackTrace();
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final IllegalArgumentException e) {
                } catch (final Exception e) {
                } finally {
                    dialog = null;
                }
                Constants.connectionfailedDialog(CabFirmActivity.this, Constants.ERROR);
            }
        });

    }

    /**
     * Loads up to "20" threads between the user's ids and the firm's with "st_ChatSea".
     * Constants.MESSAGE_LIST is reset to an empty list before the request, so a failed call leaves
     * it empty. On success it and messageList point to the same returned list.
     */
    private void getMessagesGrid() {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Loading Messages...");
            dialog.setCancelable(false);
            dialog.show();
        }
        System.out.println(" CabFirmActivity calling time      " + DateFormat.getDateTimeInstance().format(new Date()));
        RestClient.GitApiInterface service = RestClient.getClient();
        Constants.MESSAGE_LIST = new ArrayList<>();
        Call<com.valrinia.restmodel.MessageModel> call = service.getMessages("st_ChatSea",
                Constants.USER_MODEL.getBusinessId(), Constants.USER_MODEL.getDriverId(), Constants.USER_MODEL
                        .getPersonId(), Constants.CAB_MODEL.businessId, Constants.CAB_MODEL.driverId, null, "20");
        call.enqueue(new Callback<com.valrinia.restmodel.MessageModel>() {
            @Override
            public void onResponse(Call<com.valrinia.restmodel.MessageModel> call, Response<com.valrinia.restmodel.MessageModel> response) {
                Log.d("CabFirmActivity", "Status Code = " + response.code() + "    " + response.toString()
                        + "   " + call + "   " + response.body());
                if (response.isSuccess()) {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (final IllegalArgumentException e) {
                    } catch (final Exception e) {
                    } finally {
                        dialog = null;
                    }
                    // request successful (status code 2xx)
                    com.valrinia.restmodel.MessageModel bookingList = response.body();
                    Log.d("CabFirmActivity", "response = " + DateFormat.getDateTimeInstance().format(new Date()) + "     " + new Gson().toJson(response.body()));
                    Log.d("CabFirmActivity", "Items = " + bookingList.getStChatSel().size());
                    Constants.MESSAGE_LIST = bookingList.getStChatSel();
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
                    } catch (final IllegalArgumentException e) {
                    } catch (final Exception e) {
                    } finally {
                        dialog = null;
                    }
                    Constants.connectionfailedDialog(CabFirmActivity.this, Constants.ERROR);
                }
            }

            @Override
            public void onFailure(Call<com.valrinia.restmodel.MessageModel> call, Throwable t) {
                t.printStackTrace();
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final IllegalArgumentException e) {
                } catch (final Exception e) {
                } finally {
                    dialog = null;
                }
                Constants.connectionfailedDialog(CabFirmActivity.this, Constants.ERROR);
            }
        });
    }

	/**
	 * Requests the firm's details with "st_PinDetailSea", passing the firm's business, driver,
	 * person and booking ids, then the user's three ids and "0". Only the first returned row is
	 * used; an empty list leaves every detail field unset and draws nothing.
	 */
	private void FetchCabFirmDetailsAstask() {

		// ===========Dialog ==================
		if (dialog == null || !dialog.isShowing()) {
			dialog = new ProgressDialog(CabFirmActivity.this);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setMessage("Fetching cab details..");
			dialog.setCancelable(false);
			dialog.show();
		}

		// creating connection to the web service

		System.out.println(" cab firm pin detail activity calling time      "
				+ DateFormat.getDateTimeInstance().format(new Date()));

		RestClient.GitApiInterface service = RestClient.getClient();
		PinsDetailList = new ArrayList<>();

		Call<com.valrinia.restmodel.PinDetailModel> call = service.getPinDetails("st_PinDetailSea",
				businessId, driverId, personId, bookingId,
				Constants.USER_MODEL.getBusinessId(),
				Constants.USER_MODEL.getDriverId(),
				Constants.USER_MODEL.getPersonId(), "0");
		call.enqueue(new Callback<com.valrinia.restmodel.PinDetailModel>() {
			@Override
			public void onResponse(Call<com.valrinia.restmodel.PinDetailModel> call,
					Response<com.valrinia.restmodel.PinDetailModel> response) {

				Log.d("cab firm pin detail", "Status Code = " + response.code()
						+ "    " + response + "   " + call + "   "
						+ String.valueOf(response.body()));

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

					com.valrinia.restmodel.PinDetailModel json = response.body();

					Log.d("cab firm pin detail",
							"response = "
									+ DateFormat.getDateTimeInstance().format(
											new Date()) + "     "
									+ new Gson().toJson(response.body()));

					Log.d("cab firm pin detail",
							"Items = " + json.getStPinDetailSea().size());
					PinsDetailList = json.getStPinDetailSea();

					if (PinsDetailList.size() > 0) {

						PinDetailModel model = PinsDetailList.get(0);

						// These copies feed initializeData, the call buttons and the booking
						// checks; favorite and registrationType also drive later taps.
						favorite = model.getFavourite();
						passengerSuspend = model.getPassengerSuspended();
						paymentType = model.getAcceptedPaymentMethod();
						locationTracking = model.getLocationTracking();
						startAdress = model.getStartAddress();
						endAdress = model.getEndAddress();
						bookingNotes = model.getBookingNotes();
						businessSuspend = model.getBusinessSuspended();
						disabledAcess = model.getDisabledAccess();
						femaleDriver = model.getFemaleDrivers();
						driverSuspend = model.getDriverSuspended();

						entityAdress = model.getEntityAddress();
						entityDescription = model.getEntityDescription();
						entityStatus = model.getEntityStatus();
						entityTelephone = model.getEntityTelephone();
						entityTimestart = model.getEntityTimeStart();
						entityTimeend = model.getEntityTimeEnd();
						registrationType = model.getRegistrationType();
						requireddatetime = model.getRequiredDateTime();
						vehicleType = model.getVehicleTypes();
						cabRating = model.getRating();
						cabCommentCount = model.getCommentCount();

						// Joins the firm's presence channel before drawing. The subscription
						// completes asynchronously, so initializeData reads the online list as it
						// stands at this moment.
						subscribePin(businessId + "_" + driverId + "_"
								+ personId);

						initializeData();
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

					Constants.connectionfailedDialog(CabFirmActivity.this,
							Constants.ERROR);
				}
			}

			@Override
			public void onFailure(Call<com.valrinia.restmodel.PinDetailModel> call, Throwable t) {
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
				Constants.connectionfailedDialog(CabFirmActivity.this,
						Constants.ERROR);
			}
		});

	}

	/**
	 * Geocodes the pickup or the destination. The constructor argument is both the dialog text and
	 * the mode: it is compared with Constants.VALIDATE_SOURCE and VALIDATE_DESTINATION to choose
	 * which field is read and which coordinates are written.
	 */
	class validateAddressAsytask extends AsyncTask<String, String, String> {
		ProgressDialog dialog;
		WebServiceParse service_parse;
		boolean success = false;
		String result, startAdd, destAdd, message, response;

		public validateAddressAsytask(String Message) {
			message = Message;
		}

		protected void onPreExecute() {
			super.onPreExecute();

			// Both fields are read here on the main thread before the background step, so later
			// edits do not change what is checked.
			startAdd = sourceAddress_etext.getText().toString().trim();
			destAdd = destnAddress_etext.getText().toString().trim();

			dialog = new ProgressDialog(CabFirmActivity.this);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setMessage(message);
			dialog.setCancelable(false);
			dialog.show();
		}

		protected String doInBackground(String... param) {
			service_parse = new WebServiceParse();
			try {
				if (message.equalsIgnoreCase(Constants.VALIDATE_SOURCE)) {
					// The same request serves either field, with Constants.GEO_CODE and
					// Constants.GB.
					response = service_parse.getValidationRes(
							Constants.GEO_CODE, startAdd, Constants.GB);
				} else if (message
						.equalsIgnoreCase(Constants.VALIDATE_DESTINATION)) {
					response = service_parse.getValidationRes(
							Constants.GEO_CODE, destAdd, Constants.GB);
				}

				if (Constants.checkString(response)) {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject instanceof JSONObject) {
						try {
							// Takes the first entry of "GeoCodeList". A missing or empty array
							// throws, and the catch counts that as a failure.
							JSONObject jsonObj = jsonObject.optJSONArray(
									"GeoCodeList").getJSONObject(0);

							if (message
									.equalsIgnoreCase(Constants.VALIDATE_SOURCE)) {
								// Latitude and Longitude arrive as strings and must parse as
								// doubles. The values are written from the background thread into
								// the activity's coordinate fields.
								startLati = Double.parseDouble(jsonObj
										.getString("Latitude"));
								startLongi = Double.parseDouble(jsonObj
										.getString("Longitude"));

							} else if (message
									.equalsIgnoreCase(Constants.VALIDATE_DESTINATION)) {
								endLati = Double.parseDouble(jsonObj
										.getString("Latitude"));
								endLongi = Double.parseDouble(jsonObj
										.getString("Longitude"));

							}

							success = true;

						} catch (Exception exx) {
							exx.printStackTrace();
							result = Constants.ERROR;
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
			} catch (Exception e) {
				result = Constants.ERROR;
				success = false;
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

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
				if (message.equalsIgnoreCase(Constants.VALIDATE_SOURCE)) {
					sourceAddress_etext
							.setBackgroundResource(R.drawable.placeholder_etext);
					sourceValid = true;
					sourceChecked = true;
				} else if (message
						.equalsIgnoreCase(Constants.VALIDATE_DESTINATION)) {
					destnAddress_etext
							.setBackgroundResource(R.drawable.placeholder_etext);
					destinationValid = true;
					destinationChecked = true;
				}
			} else {
				// A failure still sets Checked true, so check_cred shows red instead of starting
				// another validation.
				if (message.equalsIgnoreCase(Constants.VALIDATE_SOURCE)) {
					sourceAddress_etext
							.setBackgroundResource(R.drawable.placeholder_etext_red);
					sourceValid = false;
					sourceChecked = true;
				} else if (message
						.equalsIgnoreCase(Constants.VALIDATE_DESTINATION)) {
					destnAddress_etext
							.setBackgroundResource(R.drawable.placeholder_etext_red);
					destinationValid = false;
					destinationChecked = true;
				}
			}
		}
	}

	/**
	 * Posts one chat message to the firm with the current chatThreadId. Any response that passes
	 * checkString counts as success.
	 */
	class sendMessage extends AsyncTask<String, String, String> {
		String result;
		boolean success;
		String response, chat;

		public sendMessage(String data) {
			chat = data;
		}

		protected void onPreExecute() {
			super.onPreExecute();

			// On success this spinner is left open: getMessages or getMessagesGrid in
			// onPostExecute find it showing and reuse it, and their callback dismisses it.
			if (dialog == null || !dialog.isShowing()) {
				dialog = new ProgressDialog(CabFirmActivity.this);
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				dialog.setMessage("Sending Message...");
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		protected String doInBackground(String... param) {
			jsonMethod = new JSONMethods();
			// messages is cleared here on the background thread before the send, and the reload in
			// onPostExecute replaces it.
			messages = new ArrayList<>();
			try {
				response = String.valueOf(jsonMethod.sendCabFirmMessage(
						Constants.CAB_MODEL.businessId,
						Constants.CAB_MODEL.driverId, chat, chatThreadId));
				if (Constants.checkString(response)) {
					response = String.valueOf(response);
					if (response instanceof String) {
						success = true;
						// When a message model is held and chatThreadId fails checkString, the
						// trimmed response is kept as chatId.
						if (Constants.MESSAGE_MODEL != null
								&& !Constants.checkString(chatThreadId)) {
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
			} catch (Exception ex) {
				ex.printStackTrace();
				success = false;
				result = Constants.ERROR;
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (success) {
				if (Constants.isConnected(CabFirmActivity.this)) {
					headerLayout.setBackgroundColor(getResources().getColor(
							R.color.colorPrimary));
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
					Constants
							.connectionfailedDialog(
									CabFirmActivity.this,
									getResources().getString(
											R.string.internet_failed));
				}
				// The input is cleared after a successful send, even when the reload could not
				// start because the device went offline.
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
				// Shows the task's own result, which is Constants.ERROR on every failure path.
				Constants.connectionfailedDialog(CabFirmActivity.this, this.result);
			}
		}
	}

	/**
	 * Sends the booking. onPreExecute snapshots the form on the main thread, doInBackground fills
	 * in missing coordinates and calls bookNow, and onPostExecute either opens the map screen with
	 * the booking or shows the error text held in result.
	 */
	private class BooknowAstask extends AsyncTask<String, String, String>
	{

		JSONMethods jsonMethod;
		String response, bookingNotes, startAddress, endAddress;

		JSONObject jsonObject;
		String result;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			startAddress = sourceAddress_etext.getText().toString();
			// The destination is normalised: runs of whitespace collapse to one space, then the
			// text is lower-cased and trimmed, so "  10  Main   St " becomes "10 main st".
			endAddress = destnAddress_etext.getText().toString().replaceAll("\\s+", " ").toLowerCase().trim();

			date_time = now_etext.getText().toString();
			bookingNotes = otherReq_etext.getText().toString();

			ringProgressDialog = ProgressDialog.show(CabFirmActivity.this, "", "Booking in progress...", true);
			ringProgressDialog.setCancelable(false);
		}

		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				// No start coordinates yet: geocode the start address in the background
				if (startLati == 0 || startLongi == 0)
				{


					// The lookup runs here on the background thread, so the check and booking
					// below read the coordinates it found.
					try {
						// getLatiLongiFromLocation returns "lat,lng", so "10.5,20.25" sets 10.5
						// and 20.25. Parts that fail checkString leave the coordinates at 0, and
						// any exception is printed and ignored.
						final String address1 = gps.getLatiLongiFromLocation(startAddress, CabFirmActivity.this);
						String[] splited = address1.split(",");
						if (Constants.checkString(splited[0])
								&& Constants.checkString(splited[1]))
						{
							startLati = Double.parseDouble(splited[0]);
							startLongi = Double.parseDouble(splited[1]);
						}

					} catch (Exception io) {
						io.printStackTrace();
					}

				}
				
				// A blank or placeholder destination is sent as R.string.destn_txt with whatever
				// end coordinates are stored, often 0.0.
				if (Constants.checkString(endAddress) && !endAddress.equalsIgnoreCase(getResources().getString(R.string.destn_txt)))
				{
					if (endLati == 0 || endLongi == 0)
					{

						try {

							final String address1 = gps.getLatiLongiFromLocation(endAddress, CabFirmActivity.this);
							String[] splited = address1.split(",");
							if (Constants.checkString(splited[0])
									&& Constants.checkString(splited[1])) {
								endLati = Double.parseDouble(splited[0]);
								endLongi = Double.parseDouble(splited[1]);
							}

						} catch (Exception io) {
							io.printStackTrace();
						}

					}
				}else
				{
					endAddress = getResources().getString(R.string.destn_txt);
				}

				System.out.println("st add end add " + startAddress + " " + endAddress);
				jsonMethod = new JSONMethods();

				// Start and end must differ: start (10,20) and end (10,20) is rejected.
				if (startLati != endLati || startLongi != endLongi)
				{
					
					// The user's fields come from Constants.USER_MODEL, which must be set.
					String PersonId = Constants.USER_MODEL.getPersonId(), FullName = Constants.USER_MODEL.getFullName(), EmailAddress = Constants.USER_MODEL.getEmailAddress(), PassCode = Constants.USER_MODEL.getPassCode(), Telephone;
					String Countrycode = "";
					
					// The dialling prefix is looked up on every attempt. CountryOfResidence is
					// looked up only when it is not yet set.
					Countrycode = getCountryCode();
					// CountryOfResidence is a field, so once resolved it is reused on later
					// attempts from this screen.
					if(Constants.checkString(CountryOfResidence))
					{
						System.out.println("CountryOfResidence "+ CountryOfResidence); 
					}
					else
					{
						CountryOfResidence = new CountryCodes().fetchCountry(Countrycode);
					}

					// The prefix is prepended directly; when getCountryCode returns null, the
					// stored telephone is sent without a prefix.
					Telephone = (Countrycode != null ? Countrycode : "")+Constants.USER_MODEL.getTelephone();
					
					// The vehicle and driver flags and bookingautoconnect are sent as "0"/"1"
					// strings, and each coordinate pair is passed longitude before latitude.
					response = jsonMethod.bookNow(Constants.CAB_MODEL.businessId, Constants.CAB_MODEL.driverId, PersonId, FullName, EmailAddress,
							Telephone, bookingNotes, femaleDriverr, disabledDriver, startAddress,
							startLongi, startLati, endAddress, endLongi, endLati, CountryOfResidence, bikeRequired,
							fourPassengerCar, sixPassengerCar, sevenPassengerCar, eightPassengerCar, limousine,
							date_time, bookingautoconnect);

					System.out.println("response book now " + response);
					if (Constants.checkString(response))
					{
						response = "" + response;
						// Any non-blank response is taken as success and later stored, trimmed, as
						// Constants.RESPONSE_BOOK_NOW.
						if (response instanceof String && Constants.checkString(response))
						{
							checkBookExp = true;
							
						} else
						{
							checkBookExp = false;
							result = Constants.ERROR;
						}

					} else
					{
						checkBookExp = false;
						result = Constants.ERROR;
					}

				} else
				{
					
					checkBookExp = false;
					// Equal coordinates, for example a pickup and a destination geocoded to the
					// same point, are refused with this message.
					result = "Source and Destination Address Could not be same";
				}

			} catch (Exception e)
			{
				Log.e(e.getClass().getName(), e.getMessage(), e);
				checkBookExp = false;
				result = Constants.ERROR;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String s)
		{
			super.onPostExecute(s);

			try
			{
				if (ringProgressDialog != null && ringProgressDialog.isShowing())
				{
					ringProgressDialog.dismiss();
				}
			} catch (IllegalArgumentException ie)
			{

			} catch (Exception e)
			{

			} finally
			{
				ringProgressDialog = null;
			}

			if (checkBookExp)
			{
				// A successful booking publishes its start point and time in Constants, clears map
				// and booking navigation state, and selects the map menu. It then opens
				// MapScreenActivity in a fresh task, with the addresses and coordinates as string
				// extras.
				Constants.BOOKING_START_LONGI = startLongi;
				Constants.BOOKING_START_LATI = startLati;
				Constants.bookingDateTime = date_time;
				Constants.RESPONSE_BOOK_NOW = response.trim();
				System.out.println("book now clicked book now constant " + Constants.RESPONSE_BOOK_NOW);
				Constants.FAVORITE_MODEL = null;
				Constants.PIN_CLICK_LATI = 0;
				Constants.PIN_CLICK_LONGI = 0;
				Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
				Constants.UPDATE = false;

				loginDetailPref_editor.putInt("menu", Constants.MAP);
				loginDetailPref_editor.apply();
				
				Constants.BACK_TO_MAP_OR_BOOKING_GRID = false;
				Constants.PLACE_FROM_MODEL = null;
				Constants.BOOKING_STATUS_UPDATE = false;
				Constants.BACK_FROM_BOOKING_MODEL = false;
				
				Intent bookingGrid = new Intent(CabFirmActivity.this, MapScreenActivity.class);
				bookingGrid.putExtra("startAddress", startAddress);
				bookingGrid.putExtra("startLatitude", String.valueOf(startLati));
				bookingGrid.putExtra("startLongitude", String.valueOf(startLongi));
				bookingGrid.putExtra("endAddress", endAddress);
				bookingGrid.putExtra("endLatitude", String.valueOf(endLati));
				bookingGrid.putExtra("endLongitude", String.valueOf(endLongi));
				bookingGrid.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(bookingGrid);
				finish();
				overridePendingTransition(R.anim.left, R.anim.right);

			} else
			{
				Constants.connectionfailedDialog(CabFirmActivity.this, result);

			}
		}
	}

	/**
	 * Adds or removes the firm as a favourite. The first constructor argument, "0" to add or "1"
	 * to remove, is parsed to an int and sent as the last argument of addFavoritesCabs. The second
	 * argument is both the dialog text and the value onPostExecute tests to set the new state.
	 */
	private class AddFavoriteTask extends AsyncTask<String, String, String> {
		boolean success;
		String response, result;
		ProgressDialog dialog;
		int timeout = 0;
		String message;

		public AddFavoriteTask(String timeout, String message) {
			this.timeout = Integer.parseInt(timeout);
			this.message = message;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(CabFirmActivity.this);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setMessage(message);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				jsonMethod = new JSONMethods();
				// A response that parses as a JSON object counts as success; its "result" value is
				// kept but not tested.
				response = jsonMethod.addFavoritesCabs(businessId, driverId, timeout);
				if (Constants.checkString(response)) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject instanceof JSONObject) {
							success = true;
							result = jsonObject.optString("result");
						}
					} catch (Exception e) {
						e.printStackTrace();
						success = false;
						result = Constants.ERROR;
					}
				} else {
					success = false;
					result = Constants.ERROR;
				}
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
				result = Constants.ERROR;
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
			} catch (IllegalArgumentException ie) {
			} catch (Exception e) {
			} finally {
				dialog = null;
			}
			if (success) {
				// Only the text "Adding Favourite", ignoring case, sets favorite to "1"; any other
				// message sets "0".
				if (message.equalsIgnoreCase("Adding Favourite")) {
					favorite = "1";
					fav_star.setImageResource(R.drawable.fav_star);
				} else {
					favorite = "0";
					fav_star.setImageResource(R.drawable.unfav_star);
				}
			} else {
				// On failure the result text is shown, which is Constants.ERROR on every failure
				// path.
				Constants.connectionfailedDialog(CabFirmActivity.this, result);
			}
		}
	}


}
