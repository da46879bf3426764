package com.valrinia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import com.valrinia.R;
import com.valrinia.model.FeedbackModel;
import com.valrinia.model.GPSTracker;
import com.valrinia.model.MessageModel;
import com.valrinia.model.PinDetailModel;
import com.valrinia.tooltip.ToolTip;
import com.valrinia.tooltip.ToolTipRelativeLayout;
import com.valrinia.tooltip.ToolTipView;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;
import com.valrinia.util.CustomEditText;
import com.valrinia.util.GPSTrack;
import com.valrinia.util.HomeWatcher;
import com.valrinia.webservice.JSONMethods;
import java.util.List;

import org.json.JSONObject;

/**
 * Screen for one cab firm, with booking options, feedback, contact and messages. The broadcast
 * receivers below all touch headerLayout, and some touch image, so they must be registered only
 * after those views are assigned.
 */
public class CabFirmActivity extends Activity implements View.OnClickListener {
    /**
     * Only personId gets an initial value. CountryOfResidence and dateTime start as null.
     */
    String CountryOfResidence,dateTime,personId = "0";

    JSONMethods jsonMethod;
    JSONObject jsonObject;
    CircleImageView image;

    Rect rect ;
    String chatId;

    ProgressDialog dialog;

    HomeWatcher mHomeWatcher;

    boolean chatClick = false;

    RelativeLayout messageBar, headerLayout;
    LinearLayout cabTabsLayout;
    EditText now_etext;
    TextView screen_name;
    List<PinDetailModel> PinsDetailList;

    SharedPreferences LoginDetailPref;
    SharedPreferences.Editor loginDetailPref_editor;

    /**
     * executeOnExecutor exists only from API 11, so older devices fall back to execute(). On API
     * 11 and up the task goes on the shared serial executor, so it waits behind any other
     * AsyncTask queued there and runs one at a time.
     */
    public static void StartAsyncTaskInParallelSendMessage(sendMessage task) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        else
            task.execute();
    }

    /**
     * Same version split as the send-message starter. Booking tasks queue on the shared serial
     * executor from API 11 up.
     */
    public static void StartAsyncTaskInParallelBookNowTask(BooknowAstask task) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        else
            task.execute();
    }


    List<FeedbackModel> feedbackList;
    List<MessageModel> messageList, messages;

    ProgressDialog ringProgressDialog;

    GPSTracker gps;
    GPSTrack gps_track;

    String currentLocation = "",date_time = "";

    String chatThreadId = "0";

    /**
     * These are boxed, so they start at 0.0 rather than null. Unboxing a null here would throw.
     */
    Double  currentLati = 0.0,
            currentLongi = 0.0;

    String bookingautoconnect = "0";

    double startLati = 0.0, startLongi = 0.0, endLati = 0.0, endLongi = 0.0;

    boolean sourceValid = false, destinationValid = false, sourceChecked = false, destinationChecked = false;
    boolean carSelected, checkBookExp, checkError;

    /**
     * Option flags are strings that all start at "0", not booleans.
     */
    String femaleDriverr = "0", disabledDriver = "0", bikeRequired = "0", fourPassengerCar = "0",
            sixPassengerCar = "0", sevenPassengerCar = "0", eightPassengerCar = "0", limousine = "0";
    int femaleSelect = 0, disabledSelect = 0;
    /**
     * driverId, businessId and registrationType default to "0", the same placeholder used in the
     * online-list key built in mOnlineReceiver.
     */
    String source_class = "", driverId = "0", businessId = "0", registrationType = "0";

    Typeface boldFont, textFont;
    TimePicker time_picker;

    private BroadcastReceiver mOnlineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connectivity is checked again here rather than trusted from the broadcast. When
            // offline, the header turns red and a dialog is shown instead.
            if (Constants.isConnected(context)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                // The online key is businessId_driverId_personId_0_0. For example, businessId "12"
                // with the defaults gives "12_0_0_0_0". A null online list is treated as offline
                // and draws the background-coloured border.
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

    private BroadcastReceiver mInternetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the "status" extra reads as false, so the header turns red.
            if (intent.getBooleanExtra("status", false)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            } else {
                headerLayout.setBackgroundColor(Color.RED);
            }
        }
    };

    private BroadcastReceiver cabToastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.isConnected(context)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                // If the "name" extra is missing, string concatenation prints "null" in the toast.
                Constants.customToast(CabFirmActivity.this, "We are calling " + intent.getStringExtra("name") + " now.").show();
            } else {
                headerLayout.setBackgroundColor(Color.RED);
                Constants.connectionfailedDialog(context, getResources().getString(R.string.internet_failed));
            }
        }
    };
    private BroadcastReceiver cabTryAgainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.isConnected(context)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                Intent cabIntent = new Intent(getApplicationContext(),
                        CabTryingActivity.class);
                // The "person" and "booking" extras are passed through unchanged. If the incoming
                // intent lacks them, the new activity receives null.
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
     * Every add*ToolTipView method overwrites this field, so it holds only the most recently
     * started tooltip timer. Earlier timers keep running until their own onFinish.
     */
    CountDownTimer timer;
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
     */
    String sourceBeforeText, destinationBeforeText, paymentType, bookingId = "0", startAdress, endAdress, entityDescription, entityAdress, entityStatus, entityTelephone, entityTimestart, entityTimeend;
        String locationTracking;

    private void addBikeToolTipView() {


        // Runs for Constants.TOOLTIP_TIME milliseconds with a tick every 1000 ms. Each tick shows
        // the tooltip on the bike icon and keeps the returned view in bikeToolTipView.
        timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
            @Override
            public void onTick(long l) {
                ToolTip toolTip = new ToolTip()
                        .withText("Courier/Bike")
                        .withColor(getResources().getColor(R.color.colorPrimary));

                bikeToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip,
                        findViewById(R.id.bike_icon));
            }

            @Override
            public void onFinish() {
                // The null check and reset let onFinish run safely when no tooltip was stored, and
                // prevent the same view from being removed twice.
                if (bikeToolTipView != null) {
                    bikeToolTipView.remove();
                    bikeToolTipView = null;
                }
            }
        }.start();

    }

    private void addLimousineToolTipView() {


        // Same timing as the bike tooltip, anchored to the limousine icon.
        timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
            @Override
            public void onTick(long l) {
                ToolTip toolTip = new ToolTip()
                        .withText("Limousine")
                        .withColor(getResources().getColor(R.color.colorPrimary));

                limousineToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip,
                        findViewById(R.id.limousine_icon));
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

    private void addFourPassengerToolTipView() {


        // Same timing as the bike tooltip, anchored to the four-passenger icon.
        timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
            @Override
            public void onTick(long l) {
                ToolTip toolTip = new ToolTip()
                        .withText("Up to 4 passengers")
                        .withColor(getResources().getColor(R.color.colorPrimary));

                fourPassengerToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip,
                        findViewById(R.id.four_passenger_car_icon));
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

    private void addSevenPassengerToolTipView() {


        // Same timing as the bike tooltip, anchored to the seven-passenger icon.
        timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
            @Override
            public void onTick(long l) {
                ToolTip toolTip = new ToolTip()
                        .withText("Up to 7 passengers")
                        .withColor(getResources().getColor(R.color.colorPrimary));

                sevenPassengerToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip,
                        findViewById(R.id.seven_passenger_car_icon));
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

    private void addSixPassengerToolTipView() {


        // Same timing as the bike tooltip, anchored to the six-passenger icon.
        timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
            @Override
            public void onTick(long l) {
                ToolTip toolTip = new ToolTip()
                        .withText("Up to 6 passengers")
                        .withColor(getResources().getColor(R.color.colorPrimary));

                sixPassengerToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip,
                        findViewById(R.id.six_passenger_car_icon));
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


    private void addEightPassengerToolTipView() {


        // Same timing as the bike tooltip, anchored to the eight-passenger icon.
        timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
            @Override
            public void onTick(long l) {
                ToolTip toolTip = new ToolTip()
                        .withText("8 or more passengers")
                        .withColor(getResources().getColor(R.color.colorPrimary));

                eightPassengerToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip,
                        findViewById(R.id.eight_passenger_car_icon));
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

    private void addCardToolTipView() {


        // Same timing as the bike tooltip, anchored to the card payment icon.
        timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
            @Override
            public void onTick(long l) {
                ToolTip toolTip = new ToolTip()
                        .withText("Credit Card")
                        .withColor(getResources().getColor(R.color.colorPrimary));

                cardToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip,
                        findViewById(R.id.card_icon));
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

    private void addCashToolTipView() {


        // Same timing as the bike tooltip, anchored to the cash payment icon.
        timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
            @Override
            public void onTick(long l) {
                ToolTip toolTip = new ToolTip()
                        .withText("Cash")
                        .withColor(getResources().getColor(R.color.colorPrimary));

                cashToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip,
                        findViewById(R.id.cash_icon));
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

    private void addPrepaidToolTipView() {


        // Same timing as the bike tooltip, anchored to the prepaid icon.
        timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
            @Override
            public void onTick(long l) {
                ToolTip toolTip = new ToolTip()
                        .withText("Prepaid Credits")
                        .withColor(getResources().getColor(R.color.colorPrimary));

                prepaidToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip,
                        findViewById(R.id.prepaid_icon));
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


    private void addAccountToolTipView() {


        // Same timing as the bike tooltip, anchored to the account icon.
        timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
            @Override
            public void onTick(long l) {
                ToolTip toolTip = new ToolTip()
                        .withText("On Account")
                        .withColor(getResources().getColor(R.color.colorPrimary));

                accountToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip,
                        findViewById(R.id.account_icon));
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

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Messages are refetched only while connected. Otherwise the header turns red and the
            // failure dialog opens against this activity instead of the receiver's context.
            if (Constants.isConnected(CabFirmActivity.this)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                getMessages();
            } else {
                headerLayout.setBackgroundColor(Color.RED);
                Constants.connectionfailedDialog(CabFirmActivity.this, getResources().getString(R.string.internet_failed));
            }
        }
    };

    int dateSelected, monthSelected, yearSelected, hour, minute;

    int topPadding, bottomPadding, leftPadding, rightPadding;
    String whole_addres;


}
