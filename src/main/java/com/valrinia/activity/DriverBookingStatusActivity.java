/*
 * Shows one booking to a driver, lets the driver move it through its statuses with two buttons,
 * and collects the driver's rating, note and actual cost once the trip ends. onResume does one of
 * two things. It restarts the app at PusherInitializationActivity after a Home press or a lost
 * Pusher connection. Otherwise it fetches the booking with Retrofit, fills the views and calls
 * updateBookingStatus, which takes the largest status flag and redraws the buttons and side menu
 * from it. The global Constants.BOOKING_MODEL is the shared state: the fetch sets it, local
 * broadcasts change its cost and status, onClick and both AsyncTasks read it, and leaving the
 * screen sets it to null. Accept and decline send a next status chosen from booking_status, and a
 * successful reply is redrawn through updateBookingStatus.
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
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pusher.client.connection.ConnectionState;
import com.valrinia.R;
import com.valrinia.model.UserModel;
import com.valrinia.picasso.Picasso;
import com.valrinia.restclient.RestClient;
import com.valrinia.restmodel.BookingModel;
import com.valrinia.tooltip.ToolTip;
import com.valrinia.tooltip.ToolTipRelativeLayout;
import com.valrinia.tooltip.ToolTipView;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;
import com.valrinia.util.CustomEditText;
import com.valrinia.util.DisconnectService;
import com.valrinia.util.HomeWatcher;
import com.valrinia.webservice.JSONMethods;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnClickListener so that each view registered with setOnClickListener(this) in
 * intializeViews is handled by the one onClick switch on the view id.
 */
public class DriverBookingStatusActivity extends Activity implements View.OnClickListener {

    /**
     * The header's background colour signals connectivity. The connectivity checks and the
     * internet and online receivers set it to colorPrimary when connected and to red when not.
     */
    RelativeLayout headerLayout;
    TextView sourceAddress_etext,destnAddress_etext;
    RelativeLayout status_relLayout, details_container_rel, feedback_container_rel;
    TextView passenger_cost_etext,estimated_txt,now_etext,screen_name_new,driver_name,reviews_tv;
    CircleImageView image;
    RatingBar ratingBar, ratingBar_passenger;
    JSONMethods jsonMethod;
    ImageView bikeIcon,destnAddress_imgvw,sourceAddressPick_imgvw, woman_imgvw, disabled_imgvw, fourPassengerCarIcon, sixPassengerCarIcon, sevenPassengerCarIcon, eightPassengerCarIcon, limousineIcon, fav_star;
    LinearLayout car_layout;
    TextView decline, accept, bookingFeedback,pls_txt,viewMap;
    TextView passenger_booking_details, passenger_booking_feedback,estimatedHint;
    TextView otherReq_etext;
    /**
     * One progress dialog is shared by the booking fetch and both AsyncTasks. Each creates a
     * dialog only when none is showing, and each completion dismisses it and sets it to null, so
     * overlapping calls reuse one dialog and the first to finish closes it.
     */
    ProgressDialog dialog;
    /**
     * actual_cost_etext is the driver's editable actual cost, which is checked against the
     * estimated cost before feedback is sent. feedback_box_etext holds the note sent with it.
     */
    CustomEditText feedback_box_etext, actual_cost_etext;
    FrameLayout frame_edittext;
    /**
     * Holds only the most recently started tooltip countdown, because each add...ToolTipView
     * method assigns a new timer here.
     */
    CountDownTimer timer;
    int top_margin;
    int height;
    int width;
    /**
     * The "MyLoginPrefsFile" preferences. They hold the "home" flag checked in onResume, the
     * "menu" and "ready" values written before leaving, and the login fields used to rebuild
     * Constants.USER_MODEL.
     */
    SharedPreferences LoginDetailPref;
    HomeWatcher mHomeWatcher;
    Typeface boldFont;
    Typeface textFont;
    /**
     * A null tooltip view means that tooltip is hidden. onClick reads this to decide whether a tap
     * shows the tooltip or removes it.
     */
    private ToolTipView bikeToolTipView,fourPassengerToolTipView,sixPassengerToolTipView,sevenPassengerToolTipView,
            eightPassengerToolTipView,limousineToolTipView;
    private ToolTipRelativeLayout mToolTipFrameLayout;
    private Rect rect;

    View bookSideBar,confirmSideBar,onRouteSideBar,pickUpSideBar,arrivelSideBar,leftMenuBar;
    FrameLayout bookLayout,confirmedLayout,onRouteLayout,pickUpLayout,arrivalLayout;
    ImageView back_new, bookCabImage,confirmedImage,onRouteImage,pickUpImage,arrivalImage,search_new;
    TextView bookcab_txt,confirmed_txt,onRoute_txt,pickup_txt,arrival_txt;
    RelativeLayout bookingMenuLayout;
    SharedPreferences.Editor loginDetailPref_editor;
    /**
     * Padding read from viewMap before any background swap. The touch handlers re-apply it after
     * setBackgroundResource, which can replace a view's padding with the drawable's own padding.
     */
    int topPadding, leftPadding, bottomPadding, rightPadding;
    /**
     * Stays false until updateBookingStatus reaches an end state (16, 32, 64 or 128). Until then,
     * taps on the details and feedback tabs do nothing.
     */
    boolean tabs_activated = false;
    /**
     * The largest status flag found by the last updateBookingStatus call, or 0 before any call.
     * The accept and decline cases in onClick read it to pick the next status to send.
     */
    int booking_status = 0;

    /**
     * Tooltip for the bike icon. The tooltip is shown once and its view kept; the timer runs for
     * Constants.TOOLTIP_TIME ms and onFinish removes it. Each add
     * method overwrites timer, so only the latest countdown is referenced.
     */
    private void addBikeToolTipView() {

        ToolTip toolTip = new ToolTip()
                .withText("Courier/Bike")
                .withColor(getResources().getColor(R.color.colorPrimary));

        // showToolTipForView anchors the tooltip to the bike icon and returns the view that is
        // later removed. A non-null value here is what makes the next tap hide it.
        bikeToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, findViewById(R.id.bike_icon));

        // The tick interval is 1000 ms, but onTick does nothing, so only onFinish matters: it
        // fires once Constants.TOOLTIP_TIME ms have passed.
        timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // The null check is needed because a second tap on the icon may already have
                // removed the tooltip and cleared the field before the countdown ends.
                if (bikeToolTipView != null) {
                    bikeToolTipView.remove();
                    bikeToolTipView = null;
                }
            }
        }.start();

    }


    /**
     * Follows the same show-then-expire pattern as the bike tooltip, anchored to the limousine
     * icon and stored in limousineToolTipView.
     */
    private void addLimousineToolTipView() {

        ToolTip toolTip = new ToolTip()
                .withText("Limousine")
                .withColor(getResources().getColor(R.color.colorPrimary));

        limousineToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, findViewById(R.id.limousine_icon));

        timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (limousineToolTipView != null) {
                    limousineToolTipView.remove();
                    limousineToolTipView = null;
                }
            }
        }.start();
    }


    /**
     * Same show-then-expire pattern, anchored to the four-passenger icon. Its onFinish clears only
     * fourPassengerToolTipView.
     */
    private void addFourPassengerToolTipView() {

        ToolTip toolTip = new ToolTip()
                .withText("Up to 4 passengers")
                .withColor(getResources().getColor(R.color.colorPrimary));

        fourPassengerToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, findViewById(R.id.four_passenger_car_icon));

        timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (fourPassengerToolTipView != null) {
                    fourPassengerToolTipView.remove();
                    fourPassengerToolTipView = null;
                }
            }
        }.start();
    }

    /**
     * Same show-then-expire pattern for the seven-passenger icon. It overwrites the shared timer
     * field like the others.
     */
    private void addSevenPassengerToolTipView() {

        ToolTip toolTip = new ToolTip()
                .withText("Up to 7 passengers")
                .withColor(getResources().getColor(R.color.colorPrimary));

        sevenPassengerToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, findViewById(R.id.seven_passenger_car_icon));

        timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (sevenPassengerToolTipView != null) {
                    sevenPassengerToolTipView.remove();
                    sevenPassengerToolTipView = null;
                }
            }
        }.start();
    }

    /**
     * Same show-then-expire pattern for the six-passenger icon, stored in sixPassengerToolTipView.
     */
    private void addSixPassengerToolTipView() {

        ToolTip toolTip = new ToolTip()
                .withText("Up to 6 passengers")
                .withColor(getResources().getColor(R.color.colorPrimary));

        sixPassengerToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, findViewById(R.id.six_passenger_car_icon));

        timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (sixPassengerToolTipView != null) {
                    sixPassengerToolTipView.remove();
                    sixPassengerToolTipView = null;
                }
            }
        }.start();
    }

    /**
     * Same show-then-expire pattern for the eight-passenger icon. onClick toggles it through
     * eightPassengerToolTipView.
     */
    private void addEightPassengerToolTipView() {

        ToolTip toolTip = new ToolTip()
                .withText("8 or more passengers")
                .withColor(getResources().getColor(R.color.colorPrimary));

        eightPassengerToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, findViewById(R.id.eight_passenger_car_icon));

        timer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (eightPassengerToolTipView != null) {
                    eightPassengerToolTipView.remove();
                    eightPassengerToolTipView = null;
                }
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passenger_booking_status_activity);

        LoginDetailPref = getSharedPreferences("MyLoginPrefsFile", MODE_PRIVATE);
        loginDetailPref_editor = LoginDetailPref.edit();
        // Each new instance starts with "home" false, so only a Home press made while this screen
        // is alive sends onResume to the restart branch.
        loginDetailPref_editor.putBoolean("home", false);
        loginDetailPref_editor.apply();

        mHomeWatcher = new HomeWatcher(DriverBookingStatusActivity.this);
        // Both a short and a long Home press only record "home" = true. The redirect itself
        // happens in onResume the next time the screen comes back.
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

        // Set while this screen is open. The view-map button, onBackPressed and a successful
        // feedback save set it back to false.
        Constants.BOOKING_STATUS_UPDATE = true;

        intializeViews();

        // Every touch listener below returns false, so the event still reaches the view's click
        // listener. They only change the look on down and up. Alpha 75 darkens the icon and alpha
        // 0 clears the tint.
        back_new.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    back_new.setColorFilter(Color.argb(0, 0, 0, 0));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    back_new.setColorFilter(Color.argb(75, 0, 0, 0));
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                return false;
            }
        });

        // The background swap between the normal and pressed drawables would otherwise change
        // viewMap's padding, so the padding saved in intializeViews is applied again after each
        // swap.
        viewMap.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.orange_button_background);
                    viewMap.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
                    viewMap.setTextColor(Color.parseColor("#ffffff"));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.orange_button_background_clicked);
                    viewMap.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
                    viewMap.setTextColor(Color.parseColor("#b4b4b4"));
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }

                return false;
            }
        });

        // accept and decline get zero left and right padding, matching their fixed widths from
        // calculateDimensions and updateBookingStatus, and keep the saved top and bottom padding.
        accept.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.orange_button_background);
                    accept.setPadding(0, topPadding, 0, bottomPadding);
                    accept.setTextColor(Color.parseColor("#ffffff"));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.orange_button_background_clicked);
                    accept.setPadding(0, topPadding, 0, bottomPadding);
                    accept.setTextColor(Color.parseColor("#b4b4b4"));
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }

                return false;
            }
        });

        decline.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.orange_button_background);
                    decline.setPadding(0, topPadding, 0, bottomPadding);
                    decline.setTextColor(Color.parseColor("#ffffff"));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.orange_button_background_clicked);
                    decline.setPadding(0, topPadding, 0, bottomPadding);
                    decline.setTextColor(Color.parseColor("#b4b4b4"));
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                return false;
            }
        });

        // The save-feedback button uses the same pressed and released drawables and restores all
        // four saved paddings, as viewMap does.
        bookingFeedback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.orange_button_background);
                    bookingFeedback.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
                    bookingFeedback.setTextColor(Color.parseColor("#ffffff"));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.orange_button_background_clicked);
                    bookingFeedback.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
                    bookingFeedback.setTextColor(Color.parseColor("#b4b4b4"));
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                return false;
            }
        });

        // search_new is made invisible in intializeViews, but it still gets the same
        // darken-on-press tint as the other icons.
        search_new.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    search_new.setColorFilter(Color.argb(0, 0, 0, 0));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    search_new.setColorFilter(Color.argb(75, 0, 0, 0));
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                return false;
            }
        });

        // The vehicle icons only darken while pressed. Their taps go to onClick, which toggles
        // their tooltips.
        bikeIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    bikeIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    bikeIcon.setColorFilter(Color.argb(75, 0, 0, 0));
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                return false;
            }
        });

        fourPassengerCarIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    fourPassengerCarIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    fourPassengerCarIcon.setColorFilter(Color.argb(75, 0, 0, 0));
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                return false;
            }
        });

        sixPassengerCarIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    sixPassengerCarIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    sixPassengerCarIcon.setColorFilter(Color.argb(75, 0, 0, 0));
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                return false;
            }
        });

        sevenPassengerCarIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    sevenPassengerCarIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    sevenPassengerCarIcon.setColorFilter(Color.argb(75, 0, 0, 0));
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                return false;
            }
        });

        eightPassengerCarIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    eightPassengerCarIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    eightPassengerCarIcon.setColorFilter(Color.argb(75, 0, 0, 0));
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                return false;
            }
        });

        limousineIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    limousineIcon.setColorFilter(Color.argb(0, 0, 0, 0));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    limousineIcon.setColorFilter(Color.argb(75, 0, 0, 0));
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                return false;
            }
        });

        fav_star.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    fav_star.setColorFilter(Color.argb(0, 0, 0, 0));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    fav_star.setColorFilter(Color.argb(75, 0, 0, 0));
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                return false;
            }
        });

        destnAddress_imgvw.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    destnAddress_imgvw.setColorFilter(Color.argb(0, 0, 0, 0));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    destnAddress_imgvw.setColorFilter(Color.argb(75, 0, 0, 0));
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                return false;
            }
        });

        sourceAddressPick_imgvw.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    sourceAddressPick_imgvw.setColorFilter(Color.argb(0, 0, 0, 0));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    sourceAddressPick_imgvw.setColorFilter(Color.argb(75, 0, 0, 0));
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                return false;
            }
        });

        // A view keeps one focus listener, so this one replaces the listener set at the end of
        // intializeViews. On focus it resets the red error background and empties the field when
        // it holds "0", "0.0" or "0.00". A value such as "0.000" stays.
        actual_cost_etext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    actual_cost_etext.setBackgroundResource(R.drawable.placeholder_etext);
                    String formated_cost = actual_cost_etext.getText().toString().trim();
                    if (formated_cost.equalsIgnoreCase("0") || formated_cost.equalsIgnoreCase("0.0") || formated_cost.equalsIgnoreCase("0.00")) {
                        actual_cost_etext.setText("");
                    }
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        mHomeWatcher.startWatch();
        // The restart clears the task, so this screen and everything under it are dropped and
        // PusherInitializationActivity becomes the new root.
        if (LoginDetailPref.getBoolean("home", false)) {

            Intent passIntent = new Intent(this, PusherInitializationActivity.class);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(passIntent);
            finish();
            overridePendingTransition(R.anim.left, R.anim.right);

        } else if (Constants.phone == null || Constants.MAP_PUSHER == null
                || Constants.MAP_PUSHER.getConnection() == null
                || Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.DISCONNECTING
                || Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.DISCONNECTED) {


            // DisconnectService is started before the delayed restart. It runs whether or not the
            // restart later happens.
            Intent disconnect = new Intent(this, DisconnectService.class);
            startService(disconnect);
            System.out.println("  driver   booking status screennnnnnnnnnn");


            // onResume already runs on the UI thread, so this Runnable runs at once. The Handler
            // it creates posts to the main looper, and the restart with a cleared task follows
            // 1000 ms after the service is started.
            runOnUiThread(new Runnable() {
                public void run() {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent passIntent = new Intent(DriverBookingStatusActivity.this, PusherInitializationActivity.class);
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
            // Rebuilds the global user from preferences when it is missing. Id fields default to
            // "0" and text fields to "", so the fetch below has values to send even after the
            // global state is lost.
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

            // VIEW_MAP_SHOW decides on each resume whether the view-map button is shown. It is
            // also read again by onBackPressed and after feedback is saved.
            if (!Constants.VIEW_MAP_SHOW)
                viewMap.setVisibility(View.GONE);
            else
                viewMap.setVisibility(View.VISIBLE);

            // A booking fetch starts only when connected. Offline, the header turns red and a
            // dialog is shown, so the views keep their defaults, for example "0.00" for the
            // passenger cost.
            if (Constants.isConnected(this)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                FetchBookingDataAstask();
            } else {
                headerLayout.setBackgroundColor(Color.RED);
                Constants.connectionfailedDialog(this, getResources().getString(R.string.internet_failed));
            }

        }

        // The three local receivers are registered on every resume, including the redirect
        // branches, and are unregistered in onPause, so each registration has a matching
        // unregistration.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("booking"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mOnlineReceiver,
                new IntentFilter("online_status"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mInternetReceiver,
                new IntentFilter("internet"));
    }


    @Override
    protected void onPause() {
        super.onPause();

        mHomeWatcher.stopWatch();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mOnlineReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mInternetReceiver);
    }

    /**
     * A "booking" broadcast carries either a new passenger cost or a new status. The cost is
     * checked first, so an intent carrying both updates only the cost.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.hasExtra("passenger_cost")) {
                // The new cost is stored on the global booking before it is formatted, so later
                // reads of BOOKING_MODEL see the raw string.
                Constants.BOOKING_MODEL.setPassengerCost(intent.getStringExtra("passenger_cost"));
                try {
                    // The input filter checks the text already in the view and lets an edit
                    // through only while that text matches the pattern.
                    passenger_cost_etext.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 2)});
                    String formated_cost = Constants.BOOKING_MODEL.getPassengerCost();

                    // The three zero spellings are shown as "0.00" directly. Any other spelling of
                    // zero goes through the general formatting.
                    if (formated_cost.equalsIgnoreCase("0") || formated_cost.equalsIgnoreCase("0.0") || formated_cost.equalsIgnoreCase("0.00")) {
                        passenger_cost_etext.setText("0.00");
                    } else {
                        // The cost is normalised to exactly two decimals: "12" becomes "12.00",
                        // "12.5" becomes "12.50", and "12.50" stays as is. With three or more
                        // decimals the third digit decides. A 5 to 9 rounds up ("12.345" and
                        // "12.349" both become "12.35"). Any other digit truncates ("12.344"
                        // becomes "12.34").
                        if (formated_cost.contains(".")) {

                            // The last point is used, so the decimal part is everything after it.
                            // With one digit after it, the first branch below appends a zero.
                            int index = formated_cost.lastIndexOf(".");

                            if (index == formated_cost.length() - 2) {
                                passenger_cost_etext.setText(formated_cost + "0");
                            } else if (index == formated_cost.length() - 3) {
                                passenger_cost_etext.setText(formated_cost);
                            } else {

                                // The digit that decides rounding is the third after the point. If
                                // it is not a digit, parseInt throws and the catch below shows
                                // "0.00".
                                if (Integer.parseInt(String.valueOf(formated_cost.charAt(index + 3))) >= 5) {

                                    // Adding 0.011 to the truncated two-decimal value pushes the
                                    // second decimal up by one and leaves a small tail that the
                                    // substring removes. For "12.999", 12.99 + 0.011 gives about
                                    // 13.001, shown as "13.00".
                                    Double val = Double.parseDouble(formated_cost.substring(0, index + 3)) + 0.011;
                                    int val_index = String.valueOf(val).indexOf(".");

                                    // val_index is the point's position in the rounded value,
                                    // which may have one more integer digit than the input.
                                    if (val_index == String.valueOf(val).length() - 2) {
                                        passenger_cost_etext.setText(val + "0");
                                    } else if (val_index == String.valueOf(val).length() - 3) {
                                        passenger_cost_etext.setText(String.valueOf(val));
                                    } else {
                                        // This is the usual path. String.valueOf gives three or
                                        // more decimals, so only the first val_index + 3 characters
                                        // are kept, e.g. "12.351" becomes "12.35".
                                        passenger_cost_etext.setText(String.valueOf(val).substring(0, val_index + 3));
                                    }

                                } else
                                    passenger_cost_etext.setText(formated_cost.substring(0, index + 3));

                            }
                        } else {
                            // A whole number gets ".00" appended, so "25" is shown as "25.00".
                            passenger_cost_etext.setText(formated_cost + ".00");
                        }
                    }
                } catch (Exception e) {
                    // Any parse or index error during formatting falls back to showing "0.00". The
                    // raw string has already been stored on the booking model.
                    e.printStackTrace();
                    passenger_cost_etext.setText("0.00");
                }
            } else if (intent.hasExtra("status")) {
                // A status update is stored first and then redrawn through updateBookingStatus,
                // but only when connected. Offline, the new status is kept on the model and the
                // screen shows the connection dialog instead.
                Constants.BOOKING_MODEL.setEntityStatus(intent.getStringExtra("status"));

                if (Constants.isConnected(DriverBookingStatusActivity.this)) {
                    headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    updateBookingStatus();
                } else {
                    headerLayout.setBackgroundColor(Color.RED);
                    Constants.connectionfailedDialog(DriverBookingStatusActivity.this, getResources().getString(R.string.internet_failed));
                }

            }

        }
    };

    /**
     * An "internet" broadcast only recolours the header. A missing "status" extra counts as false
     * and turns it red.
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
     * Looks up and styles the views and sizes the status side menu from measured sizes. It also
     * wires the click listeners and ends with calculateDimensions. It must run before any view
     * field is used.
     */
    private void intializeViews() {

        // The tooltip container that every add...ToolTipView method draws into.
        mToolTipFrameLayout = (ToolTipRelativeLayout) findViewById(R.id.booking_status_tooltipframelayout);

        // The two Lato typefaces are loaded from the app's assets. updateBookingStatus switches
        // the step labels between them to mark the current step in bold.
        boldFont = Typeface.createFromAsset(getAssets(), "Lato-Bold.ttf");
        textFont = Typeface.createFromAsset(getAssets(), "Lato-Regular_0.ttf");
        back_new = (ImageView) findViewById(R.id.back_new);
        frame_edittext = (FrameLayout) findViewById(R.id.frame_edittext);
        bookingFeedback = (TextView) findViewById(R.id.booking_save_feedback);
        bookingFeedback.setTypeface(boldFont);
        fav_star = (ImageView) findViewById(R.id.fav_star);
        // fav_star and search_new are hidden on this screen, although both still get touch
        // feedback in onCreate.
        fav_star.setVisibility(View.GONE);
        search_new = (ImageView) findViewById(R.id.search_new);
        search_new.setVisibility(View.INVISIBLE);
        screen_name_new = (TextView) findViewById(R.id.screen_name_new);
        screen_name_new.setText("Booking");
        viewMap = (TextView) findViewById(R.id.passenger_booking_view_map_text);
        viewMap.setTypeface(boldFont);

        // The padding is read here, before any touch changes the background, so it is the layout's
        // own padding that the touch handlers restore.
        leftPadding = viewMap.getPaddingLeft();
        rightPadding = viewMap.getPaddingRight();
        topPadding = viewMap.getPaddingTop();
        bottomPadding = viewMap.getPaddingBottom();

        feedback_container_rel = (RelativeLayout) findViewById(R.id.feedback_container);
        details_container_rel = (RelativeLayout) findViewById(R.id.details_container);
        // The screen opens on the details panel. Only an end status in updateBookingStatus
        // switches to the feedback panel.
        feedback_container_rel.setVisibility(View.GONE);
        details_container_rel.setVisibility(View.VISIBLE);
        status_relLayout = (RelativeLayout) findViewById(R.id.status_relLayout);
        headerLayout = (RelativeLayout) findViewById(R.id.passengerBooking_header);
        image = (CircleImageView) findViewById(R.id.booking_screen_image);
        actual_cost_etext = (CustomEditText) findViewById(R.id.actual_cost_etext);
        // This input filter allows at most seven digits before the point and two after, as traced
        // in DecimalDigitsInputFilter.
        actual_cost_etext.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 2)});
        passenger_cost_etext = (TextView) findViewById(R.id.passenger_cost_etext);
        // "0.00" is shown until the fetch or a broadcast sets the real passenger cost.
        passenger_cost_etext.setText("0.00");
        feedback_box_etext = (CustomEditText) findViewById(R.id.feedback_box_etext);
        pls_txt = (TextView) findViewById(R.id.pls_txt);
        driver_name = (TextView) findViewById(R.id.booking_screen_driver_name);
        reviews_tv = (TextView) findViewById(R.id.reviews_tv);
        ratingBar = (RatingBar) findViewById(R.id.booking_screen_rating_bar);
        ratingBar_passenger = (RatingBar) findViewById(R.id.ratingBar_passenger);
        estimated_txt = (TextView) findViewById(R.id.estimated_cost);
        estimatedHint = (TextView) findViewById(R.id.estimated_hint);
        passenger_booking_details = (TextView) findViewById(R.id.passenger_booking_details);
        passenger_booking_feedback = (TextView) findViewById(R.id.passenger_booking_feedback);
        now_etext = (TextView) findViewById(R.id.now_etext);
        otherReq_etext = (TextView) findViewById(R.id.otherReq_etext);
        sourceAddress_etext = (TextView) findViewById(R.id.sourceAddress_etext);
        destnAddress_etext = (TextView) findViewById(R.id.destnAddress_etext);
        disabled_imgvw = (ImageView) findViewById(R.id.disabled_imgvw);
        woman_imgvw = (ImageView) findViewById(R.id.woman_imgvw);
        sourceAddressPick_imgvw = (ImageView) findViewById(R.id.sourceAddressPick_imgvw);
        destnAddress_imgvw = (ImageView) findViewById(R.id.destnAddress_imgvw);
        bikeIcon = (ImageView) findViewById(R.id.bike_icon);
        fourPassengerCarIcon = (ImageView) findViewById(R.id.four_passenger_car_icon);
        sixPassengerCarIcon = (ImageView) findViewById(R.id.six_passenger_car_icon);
        sevenPassengerCarIcon = (ImageView) findViewById(R.id.seven_passenger_car_icon);
        eightPassengerCarIcon = (ImageView) findViewById(R.id.eight_passenger_car_icon);
        limousineIcon = (ImageView) findViewById(R.id.limousine_icon);
        car_layout = (LinearLayout) findViewById(R.id.booking_status_car_layout);
        accept = (TextView) findViewById(R.id.accept_imgvw);
        decline = (TextView) findViewById(R.id.decline_imgvw);
        // Both action buttons start visible. updateBookingStatus later hides, relabels or resizes
        // them for the current status.
        accept.setVisibility(View.VISIBLE);
        decline.setVisibility(View.VISIBLE);
        accept.setTypeface(boldFont);
        decline.setTypeface(boldFont);
        bookingMenuLayout = (RelativeLayout) findViewById(R.id.passenger_booking_status_menu_layout);
        leftMenuBar = findViewById(R.id.booking_status_menu_bar);
        bookLayout = (FrameLayout) findViewById(R.id.book_cab_image_menu_layout);
        confirmedLayout = (FrameLayout) findViewById(R.id.confirmed_cab_image_menu_layout);
        onRouteLayout = (FrameLayout) findViewById(R.id.on_route_cab_image_menu_layout);
        pickUpLayout = (FrameLayout) findViewById(R.id.pickup_cab_image_menu_layout);
        arrivalLayout = (FrameLayout) findViewById(R.id.arrival_image_menu_layout);
        bookcab_txt = (TextView) findViewById(R.id.bookcab_txt);
        bookSideBar = findViewById(R.id.book_cab_image_side_bar);
        confirmed_txt = (TextView) findViewById(R.id.confirmed_txt);
        confirmSideBar = findViewById(R.id.confirmed_cab_image_side_bar);
        onRoute_txt = (TextView) findViewById(R.id.onRoute_txt);
        onRouteSideBar = findViewById(R.id.on_route_cab_image_side_bar);
        pickup_txt = (TextView) findViewById(R.id.pickup_txt);
        pickUpSideBar = findViewById(R.id.pick_up_cab_image_side_bar);
        arrival_txt = (TextView) findViewById(R.id.arrival_txt);
        arrivelSideBar = findViewById(R.id.arrival_cab_image_side_bar);
        bookCabImage = (ImageView) findViewById(R.id.book_cab_image);
        confirmedImage = (ImageView) findViewById(R.id.confirmed_cab_image);
        onRouteImage = (ImageView) findViewById(R.id.on_route_image);
        pickUpImage = (ImageView) findViewById(R.id.pick_up_image);
        arrivalImage = (ImageView) findViewById(R.id.arrival_image);

        actual_cost_etext.setTypeface(textFont);
        feedback_box_etext.setTypeface(textFont);
        screen_name_new.setTypeface(textFont);
        driver_name.setTypeface(textFont);
        reviews_tv.setTypeface(textFont);
        estimated_txt.setTypeface(textFont);
        passenger_booking_details.setTypeface(textFont);
        passenger_booking_feedback.setTypeface(textFont);
        now_etext.setTypeface(textFont);
        otherReq_etext.setTypeface(textFont);
        sourceAddress_etext.setTypeface(textFont);
        destnAddress_etext.setTypeface(textFont);
        bookcab_txt.setTypeface(textFont);
        confirmed_txt.setTypeface(textFont);
        pickup_txt.setTypeface(textFont);
        arrival_txt.setTypeface(textFont);
        onRoute_txt.setTypeface(textFont);
        viewMap.setTypeface(textFont);
        pls_txt.setTypeface(textFont);

        bookcab_txt.setText(getResources().getText(R.string.book_cab_txt));
        // measure(0, 0) passes the UNSPECIFIED mode, so the text and icon report their natural
        // size before layout. The menu geometry below is built from those sizes.
        bookcab_txt.measure(0, 0);
        bookCabImage.setImageResource(R.drawable.ic_book_status);
        bookCabImage.measure(0, 0);

        bookingMenuLayout.measure(0, 0);
        // The measured label height sets the height of each of the five step rows. This keeps the
        // rows the same height, and the side-bar offsets below rely on that.
        height = bookcab_txt.getMeasuredHeight();
        bookLayout.getLayoutParams().height = height;
        confirmedLayout.getLayoutParams().height = height;
        onRouteLayout.getLayoutParams().height = height;
        pickUpLayout.getLayoutParams().height = height;
        arrivalLayout.getLayoutParams().height = height;

        System.out.println("height   " + height);

        // This width is the measured width of the book-cab icon. Half of it, minus 2 px, puts the
        // bars at the icon's centre. For a 60 px icon the left margin is 28 px.
        int width = bookCabImage.getMeasuredWidth();
        System.out.println("width   " + width + "   " + width / 2);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The vertical margin starts the left bar half a row down, less one dp. For 48 px rows at
        // density 2.0 that is 24 - 2 = 22 px.
        params.setMargins((width / 2) - 2, (height / 2) - dpToPx(1), 0, 0);
        leftMenuBar.setLayoutParams(params);

        // The four upper connector bars share one params object, which is safe here because their
        // sizes are set to the same values below.
        FrameLayout.LayoutParams sideParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        sideParams.setMargins((width / 2) - 2, (height / 2) - dpToPx(1), 0, 0);
        bookSideBar.setLayoutParams(sideParams);
        confirmSideBar.setLayoutParams(sideParams);
        onRouteSideBar.setLayoutParams(sideParams);
        pickUpSideBar.setLayoutParams(sideParams);

        // The last connector gets its own params without the one-dp lift, so it sits exactly half
        // a row down.
        FrameLayout.LayoutParams lastParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lastParams.setMargins((width / 2) - 2, (height / 2), 0, 0);
        arrivelSideBar.setLayoutParams(lastParams);

        // (width / 2) + 2 is a pixel value passed through dpToPx, so it is scaled once more by the
        // density. At density 2.0 with a 60 px icon this gives dpToPx(32) = 64 px.
        bookSideBar.getLayoutParams().width = dpToPx((width / 2) + 2);
        bookSideBar.getLayoutParams().height = dpToPx(3);
        confirmSideBar.getLayoutParams().width = dpToPx((width / 2) + 2);
        confirmSideBar.getLayoutParams().height = dpToPx(3);
        onRouteSideBar.getLayoutParams().width = dpToPx((width / 2) + 2);
        onRouteSideBar.getLayoutParams().height = dpToPx(3);
        pickUpSideBar.getLayoutParams().width = dpToPx((width / 2) + 2);
        pickUpSideBar.getLayoutParams().height = dpToPx(3);
        arrivelSideBar.getLayoutParams().width = dpToPx((width / 2) + 2);
        arrivelSideBar.getLayoutParams().height = dpToPx(3);
        // The vertical bar is 3 dp wide, for example 6 px at density 2.0, matching the 3 dp height
        // of the horizontal connectors.
        leftMenuBar.getLayoutParams().width = dpToPx(3);

        // The left bar runs from the middle of the first row to the middle of the last. For a 300
        // px menu with 48 px rows at density 2.0: 300 - 48 + 4 = 256 px. An odd row height loses a
        // pixel in height / 2.
        leftMenuBar.getLayoutParams().height = (bookingMenuLayout.getMeasuredHeight() - ((height / 2) * 2) + dpToPx(2));

        System.out.println("height   " + height + "   " + height * 5 + "   " + dpToPx(4) * 4 + "   " + (height / 2));

        // These views are sent to the onClick switch. The touch listeners from onCreate run first
        // and return false, so both handle each tap.
        passenger_booking_details.setOnClickListener(this);
        passenger_booking_feedback.setOnClickListener(this);
        bookingFeedback.setOnClickListener(this);
        back_new.setOnClickListener(this);
        accept.setOnClickListener(this);
        bikeIcon.setOnClickListener(this);
        fourPassengerCarIcon.setOnClickListener(this);
        sixPassengerCarIcon.setOnClickListener(this);
        sevenPassengerCarIcon.setOnClickListener(this);
        viewMap.setOnClickListener(this);
        eightPassengerCarIcon.setOnClickListener(this);
        limousineIcon.setOnClickListener(this);
        decline.setOnClickListener(this);
        sourceAddressPick_imgvw.setOnClickListener(this);
        destnAddress_imgvw.setOnClickListener(this);
        image.setOnClickListener(this);

        // Writes the new rating back to the bar. The saved value is read later in
        // AddFeedbackAsync.onPreExecute.
        ratingBar_passenger.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                ratingBar_passenger.setRating(rating);
            }
        });

        // The screen-relative sizes are applied last, after every view it touches has been looked
        // up above.
        calculateDimensions();

        // onCreate replaces this listener with one that also clears a zero cost, because onCreate
        // runs after this method.
        actual_cost_etext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    actual_cost_etext.setBackgroundResource(R.drawable.placeholder_etext);
                }
            }
        });

    }

    /**
     * An "online_status" broadcast refreshes the header colour and the passenger's presence ring.
     * A passenger counts as online when the key "0_0_<personId>_0_0" is in PUSHER_ONLINE_LIST.
     */
    private BroadcastReceiver mOnlineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (Constants.isConnected(context)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                if (Constants.PUSHER_ONLINE_LIST != null) {

                    // Matching is by exact list element. A missing list or a missing key both give
                    // the windowBackground border colour.
                    if (Constants.PUSHER_ONLINE_LIST.contains("0_0_" + Constants.BOOKING_MODEL.getPersonId() + "_0_0"))
                        image.setBorderColor(getResources().getColor(R.color.colorPrimary));
                    else
                        image.setBorderColor(getResources().getColor(R.color.windowBackground));
                } else
                    image.setBorderColor(getResources().getColor(R.color.windowBackground));
            } else {
                headerLayout.setBackgroundColor(Color.RED);
                // When offline, the connection dialog is shown with the receiver's context, not
                // with the activity reference used elsewhere.
                Constants.connectionfailedDialog(context, getResources().getString(R.string.internet_failed));
            }
        }
    };

    /**
     * Sizes the header, the photo and the detail rows as fractions of the screen, and chains the
     * rows with RelativeLayout rules so they stack in order below now_etext.
     */
    private void calculateDimensions() {

        Display display = Constants.getDeviceDimension(DriverBookingStatusActivity.this);

        // The header takes 8% of the screen height. On a 1920 px tall screen that is 153.6, cast
        // to 153 px.
        float headheight = (float) (0.080 * display.getHeight());
        int headerHeight = (int) headheight;
        headerLayout.getLayoutParams().height = headerHeight;

        float calimgTopMargin = (float) (0.035 * display.getHeight());
        top_margin = (int) calimgTopMargin;
        // The photo is a square 34% of the screen width. On a 1080 px wide screen that is 367 px
        // on each side.
        image.getLayoutParams().width = (int) (0.34 * display.getWidth());
        image.getLayoutParams().height = (int) (0.34 * display.getWidth());

        // 11.5% of the width is the shared left inset for the text rows and the accept button, for
        // example 124 px on a 1080 px wide screen.
        float leftMargin = (float) (0.115 * display.getWidth());
        RelativeLayout.LayoutParams relative_bookcabtxtt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relative_bookcabtxtt.setMargins((int) leftMargin, 10, 0, 0);
        now_etext.setLayoutParams(relative_bookcabtxtt);
        now_etext.getLayoutParams().width = (int) (0.55 * display.getWidth());

        // The row gap is 1% of the screen height, so 19 px on a 1920 px tall screen.
        int topMarginn = (int) (0.010 * display.getHeight());
        RelativeLayout.LayoutParams relative_sourcebtxt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relative_sourcebtxt.setMargins((int) leftMargin, topMarginn, 0, 0);
        // Each params object names the row above it with BELOW. Renaming a layout id would break
        // the chain in this method.
        relative_sourcebtxt.addRule(RelativeLayout.BELOW, R.id.now_etext);
        sourceAddress_etext.setLayoutParams(relative_sourcebtxt);
        sourceAddress_etext.getLayoutParams().width = (int) (0.77 * display.getWidth());

        RelativeLayout.LayoutParams relative_simg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relative_simg.setMargins(0, topMarginn, 0, 0);
        relative_simg.addRule(RelativeLayout.BELOW, R.id.now_etext);
        relative_simg.addRule(RelativeLayout.RIGHT_OF, R.id.sourceAddress_etext);
        sourceAddressPick_imgvw.setLayoutParams(relative_simg);

        RelativeLayout.LayoutParams relative_destnbtxt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relative_destnbtxt.setMargins((int) leftMargin, topMarginn, 0, 0);
        relative_destnbtxt.addRule(RelativeLayout.BELOW, R.id.sourceAddress_etext);
        destnAddress_etext.setLayoutParams(relative_destnbtxt);
        destnAddress_etext.getLayoutParams().width = (int) (0.77 * display.getWidth());

        RelativeLayout.LayoutParams relative_dimg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relative_dimg.setMargins(0, topMarginn, 0, 0);
        relative_dimg.addRule(RelativeLayout.BELOW, R.id.sourceAddress_etext);
        relative_dimg.addRule(RelativeLayout.RIGHT_OF, R.id.destnAddress_etext);
        destnAddress_imgvw.setLayoutParams(relative_dimg);

        RelativeLayout.LayoutParams relative_carLtxt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relative_carLtxt.setMargins((int) leftMargin, 0, 0, 0);
        relative_carLtxt.addRule(RelativeLayout.BELOW, R.id.destnAddress_etext);
        car_layout.setLayoutParams(relative_carLtxt);
        car_layout.getLayoutParams().width = (int) (0.77 * display.getWidth());

        RelativeLayout.LayoutParams relative_otherbtxt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relative_otherbtxt.setMargins((int) leftMargin, topMarginn, 0, 0);
        relative_otherbtxt.addRule(RelativeLayout.BELOW, R.id.booking_status_car_layout);
        otherReq_etext.setLayoutParams(relative_otherbtxt);
        otherReq_etext.getLayoutParams().width = (int) (0.77 * display.getWidth());

        // The gap between accept and decline is 7 dp, and the bottom margin below the buttons is
        // 20 dp.
        float leftmargin_px = dpToPx(7);
        float botommargin_px = dpToPx(20);

        RelativeLayout.LayoutParams relative_booknowtxt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relative_booknowtxt.setMargins((int) leftMargin, topMarginn, 0, (int) botommargin_px);
        relative_booknowtxt.addRule(RelativeLayout.BELOW, R.id.otherReq_etext);
        // accept and decline each take 38% of the width. On a 1080 px screen that is 124 + 410 + 7
        // dp + 410, which leaves room for both on one row.
        accept.setLayoutParams(relative_booknowtxt);
        accept.getLayoutParams().width = (int) (0.38 * display.getWidth());

        RelativeLayout.LayoutParams relative_quotetxt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relative_quotetxt.setMargins((int) leftmargin_px, topMarginn, 0, (int) botommargin_px);
        relative_quotetxt.addRule(RelativeLayout.BELOW, R.id.otherReq_etext);
        relative_quotetxt.addRule(RelativeLayout.RIGHT_OF, R.id.accept_imgvw);
        // decline is placed with RIGHT_OF accept, so it moves whenever accept changes width.
        // updateBookingStatus widens accept to 77% only in the cases where it hides decline.
        decline.setLayoutParams(relative_quotetxt);
        decline.getLayoutParams().width = (int) (0.38 * display.getWidth());

        // The feedback input frame is centred below the passenger rating bar and is 77% of the
        // width, matching the save button below it.
        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        frameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        frameParams.addRule(RelativeLayout.BELOW, R.id.ratingBar_passenger);
        frame_edittext.setLayoutParams(frameParams);
        frame_edittext.getLayoutParams().width = (int) (0.77 * display.getWidth());

        RelativeLayout.LayoutParams saveButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        saveButton.setMargins(0, topMarginn, 0, (int) botommargin_px);
        saveButton.addRule(RelativeLayout.CENTER_HORIZONTAL);
        saveButton.addRule(RelativeLayout.BELOW, R.id.frame_edittext);
        bookingFeedback.setLayoutParams(saveButton);
        bookingFeedback.getLayoutParams().width = (int) (0.77 * display.getWidth());

    }

    /**
     * Turns dp into whole pixels with the application context's display metrics. intializeViews
     * and calculateDimensions use it for every dp-based size.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        // This scales by the screen's density. At density 2.0, dpToPx(3) = round(3 × 2.0) = 6. At
        // density 2.5, dpToPx(7) = round(17.5) = 18.
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }


    @Override
    public void onClick(View v) {

        // Handles each view registered in intializeViews. A view without a case here does nothing
        // on click.
        switch (v.getId()) {
            case R.id.sourceAddressPick_imgvw:
                // The start address is copied into the SOURCE_* globals with SOURCE_ACTIVITY 3
                // before AddressPickActivity starts. The end address uses 4.
                Constants.SOURCE_ACTIVITY = 3;
                Constants.SOURCE_LONGI = Double.parseDouble(Constants.BOOKING_MODEL.getStartLongitude());
                Constants.SOURCE_LATI = Double.parseDouble(Constants.BOOKING_MODEL.getStartLatitude());
                Constants.SOURCE_ADDRESS = Constants.BOOKING_MODEL.getStartAddress();

                Intent addresspickactivity = new Intent(getApplicationContext(), AddressPickActivity.class);
                startActivity(addresspickactivity);

                overridePendingTransition(R.anim.left, R.anim.right);
                break;
            case R.id.destnAddress_imgvw:

                // The end address opens only when the shown destination is not empty and not the
                // text "will tell driver", compared in any case.
                if (destnAddress_etext.getText().toString() != null && !destnAddress_etext.getText().toString().equalsIgnoreCase("will tell driver") && !destnAddress_etext.getText().toString().equalsIgnoreCase("")) {
                    Constants.SOURCE_ACTIVITY = 4;
                    Constants.SOURCE_LONGI = Double.parseDouble(Constants.BOOKING_MODEL.getEndLongitude());
                    Constants.SOURCE_LATI = Double.parseDouble(Constants.BOOKING_MODEL.getEndLatitude());
                    Constants.SOURCE_ADDRESS = Constants.BOOKING_MODEL.getEndAddress();

                    Intent addresspickactivity2 = new Intent(getApplicationContext(), AddressPickActivity.class);
                    startActivity(addresspickactivity2);
                    overridePendingTransition(R.anim.left, R.anim.right);
                }
                break;
            case R.id.bike_icon:
                // Each vehicle icon toggles its tooltip. When hidden, it is shown with a new
                // countdown. When shown, it is removed at once and its field cleared.
                if (bikeToolTipView == null) {
                    addBikeToolTipView();
                } else {
                    bikeToolTipView.remove();
                    bikeToolTipView = null;
                }
                break;

            case R.id.four_passenger_car_icon:
                if (fourPassengerToolTipView == null) {
                    addFourPassengerToolTipView();
                } else {
                    fourPassengerToolTipView.remove();
                    fourPassengerToolTipView = null;
                }
                break;

            case R.id.six_passenger_car_icon:
                if (sixPassengerToolTipView == null) {
                    addSixPassengerToolTipView();
                } else {
                    sixPassengerToolTipView.remove();
                    sixPassengerToolTipView = null;
                }
                break;

            case R.id.seven_passenger_car_icon:
                if (sevenPassengerToolTipView == null) {
                    addSevenPassengerToolTipView();
                } else {
                    sevenPassengerToolTipView.remove();
                    sevenPassengerToolTipView = null;
                }
                break;
            case R.id.eight_passenger_car_icon:
                if (eightPassengerToolTipView == null) {
                    addEightPassengerToolTipView();
                } else {
                    eightPassengerToolTipView.remove();
                    eightPassengerToolTipView = null;
                }
                break;
            case R.id.limousine_icon:
                if (limousineToolTipView == null) {
                    addLimousineToolTipView();
                } else {
                    limousineToolTipView.remove();
                    limousineToolTipView = null;
                }
                break;
            case R.id.booking_screen_image:
                // The passenger's photo opens the contact and feedback screen with the passenger's
                // ids, rating, review count and name, unless BookingComplete is "1".
                if (!Constants.BOOKING_MODEL.getBookingComplete().equalsIgnoreCase("1")) {
                    Intent movee = new Intent(DriverBookingStatusActivity.this, PassengerContactFeedbackActivity.class);
                    movee.putExtra("business_id", Constants.BOOKING_MODEL.getBusinessId());
                    movee.putExtra("driver_id", Constants.BOOKING_MODEL.getDriverId());
                    movee.putExtra("person_id", Constants.BOOKING_MODEL.getPersonId());
                    movee.putExtra("telephone", Constants.BOOKING_MODEL.getTelephone());
                    movee.putExtra("passenger_rating", Constants.BOOKING_MODEL.getRating());
                    movee.putExtra("passenger_review", Constants.BOOKING_MODEL.getCommentCount());
                    movee.putExtra("passenger_name", Constants.BOOKING_MODEL.getPassengerDescription());
                    startActivity(movee);
                    overridePendingTransition(R.anim.left, R.anim.right);
                }
                break;

            case R.id.passenger_booking_view_map_text:
                // Before opening the map, the booking ids are copied into the BOOKING_* globals,
                // the map positions are reset to 0.0, PARTICULAR_BOOKING_SCREEN_MAP is set true,
                // and the stored menu is set to MAP.
                Constants.BACK_TO_MAP_OR_BOOKING_GRID = false;
                Constants.RESPONSE_BOOK_NOW = Constants.BOOKING_MODEL.getBookingId().trim();
                Constants.BOOKING_BUSINESS = Constants.BOOKING_MODEL.getBusinessId();
                Constants.BOOKING_DRIVER = Constants.BOOKING_MODEL.getDriverId();
                Constants.BOOKING_PERSON = Constants.BOOKING_MODEL.getPersonId();
                Constants.PLACE_FROM_MODEL = null;
                Constants.FAVORITE_MODEL = null;
                Constants.PIN_CLICK_LATI = 0.0;
                Constants.POV_LATI = 0.0;
                Constants.POV_LONGI = 0.0;
                Constants.BOOKING_START_LATI = 0.0;
                Constants.BOOKING_START_LONGI = 0.0;
                Constants.PARTICULAR_BOOKING_SCREEN_MAP = true;
                Constants.PIN_CLICK_LONGI = 0.0;
                Constants.BOOKING_STATUS_UPDATE = false;
                Constants.BACK_FROM_BOOKING_MODEL = false;
                // "ready" is cleared in both preferences and Constants.READY, so they agree when
                // MapScreenActivity starts.
                loginDetailPref_editor.putBoolean("ready", false);
                loginDetailPref_editor.putInt("menu", Constants.MAP);
                loginDetailPref_editor.apply();
                Constants.READY = false;

                Intent bookingGrid = new Intent(DriverBookingStatusActivity.this, MapScreenActivity.class);
                bookingGrid.putExtra("startAddress", Constants.BOOKING_MODEL.getStartAddress());
                bookingGrid.putExtra("startLatitude", Constants.BOOKING_MODEL.getStartLatitude());
                bookingGrid.putExtra("startLongitude", Constants.BOOKING_MODEL.getStartLongitude());
                bookingGrid.putExtra("endAddress", Constants.BOOKING_MODEL.getEndAddress());
                bookingGrid.putExtra("endLatitude", Constants.BOOKING_MODEL.getEndLatitude());
                bookingGrid.putExtra("endLongitude", Constants.BOOKING_MODEL.getEndLongitude());
                startActivity(bookingGrid);
                overridePendingTransition(R.anim.left, R.anim.right);
                break;

            // The details tab works only after an end status. It also hides accept and decline,
            // which stay hidden when switching back to feedback.
            case R.id.passenger_booking_details:
                if (tabs_activated) {
                    decline.setVisibility(View.INVISIBLE);
                    accept.setVisibility(View.INVISIBLE);
                    feedback_container_rel.setVisibility(View.GONE);
                    details_container_rel.setVisibility(View.VISIBLE);
                    passenger_booking_details.setBackgroundResource(R.drawable.tabs_activebg);
                    passenger_booking_feedback.setBackgroundResource(R.drawable.tabs_deactivebg);
                }
                break;

            // The feedback tab shows the rating and cost panel. It changes nothing until
            // tabs_activated is true.
            case R.id.passenger_booking_feedback:
                if (tabs_activated) {

                    feedback_container_rel.setVisibility(View.VISIBLE);
                    details_container_rel.setVisibility(View.GONE);
                    passenger_booking_details.setBackgroundResource(R.drawable.tabs_deactivebg);
                    passenger_booking_feedback.setBackgroundResource(R.drawable.tabs_activebg);
                }
                break;

            case R.id.accept_imgvw:
                if (Constants.isConnected(this)) {
                    headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    String status = "0";

                    // The next status depends on the current largest flag: 0 sends 1, 1 sends 4, 4
                    // sends 8 and 8 sends 16. Any other flag keeps "0", which is still sent.
                    if (booking_status == 0)
                        status = "1";
                    else if (booking_status == 1)
                        status = "4";
                    else if (booking_status == 4)
                        status = "8";
                    else if (booking_status == 8)
                        status = "16";

                    // Each tap starts a new task with the chosen status string. The screen is
                    // redrawn only when that task's reply says success.
                    new BookingAcceptRejectAsytask(status).execute();

                } else {
                    headerLayout.setBackgroundColor(Color.RED);
                    Constants.connectionfailedDialog(DriverBookingStatusActivity.this, getResources().getString(R.string.internet_failed));
                }

                break;

            case R.id.decline_imgvw:
                if (Constants.isConnected(this)) {
                    headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    String status = "0";

                    // Decline maps 0 to 2, 1 to 8 and 4 to 64. At status 1 this button is labelled
                    // pick up, and at status 4 it is labelled no show, so it does not always
                    // decline.
                    if (booking_status == 0)
                        status = "2";
                    else if (booking_status == 1)
                        status = "8";
                    else if (booking_status == 4)
                        status = "64";

                    new BookingAcceptRejectAsytask(status).execute();

                } else {
                    headerLayout.setBackgroundColor(Color.RED);
                    Constants.connectionfailedDialog(DriverBookingStatusActivity.this, getResources().getString(R.string.internet_failed));
                }
                break;

            case R.id.booking_save_feedback:
                // Saving runs only when DriverFeedbackComplete passes checkString and is not "1".
                // Otherwise the tap does nothing.
                if (Constants.checkString(Constants.BOOKING_MODEL.getDriverFeedbackComplete()) && !Constants.BOOKING_MODEL.getDriverFeedbackComplete().equalsIgnoreCase("1")) {
                    // An empty cost, or a lone point, is marked red and nothing is sent.
                    if (actual_cost_etext.getText().toString().trim().length() == 0 || actual_cost_etext.getText().toString().trim().equals(".")) {
                        actual_cost_etext.setBackgroundResource(R.drawable.placeholder_etext_red);
                        actual_cost_etext.clearFocus();
                    } else if (Double.parseDouble(Constants.BOOKING_MODEL.getEstimatedCost()) >= Double.parseDouble(actual_cost_etext.getText().toString().trim())) {
                        actual_cost_etext.setBackgroundResource(R.drawable.placeholder_etext_red);
                        actual_cost_etext.clearFocus();
                        Constants.customToast(this, "Cost must be greater than estimated cost.").show();


                    } else {
                        if (Constants.isConnected(this)) {
                            headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                            // Connectivity is checked only after both cost checks pass, so an
                            // invalid cost never reaches the network call.
                            new AddFeedbackAsync().execute();
                        } else {
                            headerLayout.setBackgroundColor(Color.RED);
                            Constants.connectionfailedDialog(DriverBookingStatusActivity.this, getResources().getString(R.string.internet_failed));
                        }

                    }
                }
                break;

            case R.id.back_new:
                // The header back icon goes through the same onBackPressed logic as the system
                // back button.
                onBackPressed();
                break;

        }


    }

    /**
     * Reformats a "yyyy/MM/dd HH:mm:ss" string as "dd MMM yyyy hh:mm aa", i.e. a 12-hour time with
     * an AM/PM marker, in the default locale. HH in the input is the 0–23 hour field.
     */
    private String ChangeDateFormat(String edt_date1) {

        String mytime = edt_date1;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date myDate = null;
        try {
            // A parse failure is only printed, and myDate keeps its initial null.
            myDate = dateFormat.parse(mytime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // hh is the 1–12 hour and aa the AM/PM marker, so an input hour of 14:05 is shown as 02:05
        // PM. MMM is the default locale's month abbreviation.
        SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
        String finalDate = timeFormat.format(myDate);

        return finalDate;
    }

    /**
     * An input filter that limits how many digits the text may have before and after a decimal
     * point. It tests the text already in the field, not the characters being added.
     */
    public class DecimalDigitsInputFilter implements InputFilter {

        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            // For (7, 2) the pattern is "[0-9]{0,6}+((\.[0-9]{0,1})?)||(\.)?". It allows up to six
            // digits with an optional point and one decimal, or an empty string, or a lone point.
            mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1)
                    + "}+((\\.[0-9]{0,"
                    + (digitsAfterZero - 1) + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Because dest is the text before the edit, the field can reach one step past the
            // pattern. "123456" matches, so a seventh digit is accepted. "1234567" does not match,
            // so further insertions are dropped. "12.5" can likewise become "12.55" but no longer.
            Matcher matcher = mPattern.matcher(dest);
            // Returning "" drops the inserted characters, but the replaced range is still removed,
            // so deleting text works even when dest no longer matches.
            if (!matcher.matches())
                return "";
            // null keeps the inserted text unchanged.
            return null;
        }

    }

    @Override
    public void onBackPressed() {

        // With a "class" extra only the back flag is set. Without "class" or "back", the stored
        // menu is also set to BOOKING. With "back" alone, both are left as they are.
        if (getIntent().hasExtra("class")) {
            Constants.BACK_TO_MAP_OR_BOOKING_GRID = true;
        } else if (!getIntent().hasExtra("back")) {
            loginDetailPref_editor.putInt("menu", Constants.BOOKING);
            loginDetailPref_editor.apply();
            Constants.BACK_TO_MAP_OR_BOOKING_GRID = true;
        }

        // The shared booking state is cleared before leaving. The receivers are unregistered in
        // onPause, which Android runs during finish, and they would read the now-null
        // BOOKING_MODEL.
        Constants.RESPONSE_BOOK_NOW = "0";
        Constants.BOOKING_MODEL = null;
        Constants.BOOKING_STATUS_UPDATE = false;
        Constants.BACK_FROM_BOOKING_MODEL = false;

        // When this screen was reached from the map, or the map view is enabled, MapScreenActivity
        // is started with a cleared task and the map flag is reset, so back does not return into a
        // stale task.
        if (Constants.PARTICULAR_BOOKING_SCREEN_MAP || Constants.VIEW_MAP_SHOW) {
            Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
            Intent bookingGrid = new Intent(DriverBookingStatusActivity.this, MapScreenActivity.class);
            bookingGrid.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            bookingGrid.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            bookingGrid.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(bookingGrid);
        }
        // finish runs in every branch, and the back transition animations play over it.
        finish();
        overridePendingTransition(R.anim.backleft, R.anim.backright);
    }

    /**
     * Redraws the photo, presence ring, action buttons and step menu from BOOKING_MODEL's entity
     * status. It does nothing when that status fails checkString. It is called after the fetch, on
     * status broadcasts and after a successful accept or decline.
     */
    public void updateBookingStatus() {
        if (Constants.checkString(Constants.BOOKING_MODEL.getEntityStatus())) {
            // The photo URL is IMAGE_URL followed by "0_0_" and the person id. dummy_user is shown
            // while it loads and when loading fails.
            Picasso.with(this)
                    .load(Constants.IMAGE_URL + "0_0_" + Constants.BOOKING_MODEL.getPersonId())
                    .error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(image);


            if (Constants.PUSHER_ONLINE_LIST != null) {

                // Uses the same presence key as mOnlineReceiver, so the ring is right both at
                // fetch time and on later online broadcasts.
                if (Constants.PUSHER_ONLINE_LIST.contains("0_0_" + Constants.BOOKING_MODEL.getPersonId() + "_0_0"))
                    image.setBorderColor(getResources().getColor(R.color.colorPrimary));
                else
                    image.setBorderColor(getResources().getColor(R.color.windowBackground));
            } else
                image.setBorderColor(getResources().getColor(R.color.windowBackground));


            // The ring is 10 wide whether the passenger is online or not. Only its colour changes.
            image.setBorderWidth(10);

            Display display = Constants.getDeviceDimension(DriverBookingStatusActivity.this);

            // A non-numeric status makes parseInt throw here. The status arrives as a string from
            // the fetch, a broadcast or a sent accept or decline.
            int current_status = Integer.parseInt(Constants.BOOKING_MODEL.getEntityStatus());
            int max_value = 0;
            ArrayList<Integer> splitted_list = new ArrayList<Integer>();

            int status_arr_len = Constants.BOOKING_STATUS_ARRAY.length;

            // split the status bit mask into its single flags, largest first
            for (int count = status_arr_len - 1; count >= 0; count--) {
                // Integer division tests whether the remaining status holds at least this entry,
                // and the remainder keeps what is left. For example, entries 1, 2, 4, 8 and status
                // 12 give [8, 4] with max 8.
                if ((current_status / Constants.BOOKING_STATUS_ARRAY[count]) != 0) {
                    splitted_list.add(Constants.BOOKING_STATUS_ARRAY[count]);
                    current_status = current_status % Constants.BOOKING_STATUS_ARRAY[count];
                }
            }

            Log.e("spliited_list", "" + splitted_list);

            // An empty split, for status 0 or values below every entry, leaves max_value at 0,
            // which is drawn as a new booking.
            if (splitted_list.size() > 0)
                max_value = Collections.max(splitted_list);

            // Stored for onClick, so the next accept or decline follows from the status drawn
            // here.
            booking_status = max_value;

            Log.e("max_value", "" + max_value);

            // Status 0 shows accept and decline side by side and marks the first step in bold with
            // its icon visible.
            if (max_value == 0) {
                accept.getLayoutParams().width = (int) (0.38 * display.getWidth());
                accept.getLayoutParams().width = (int) (0.38 * display.getWidth());

                accept.setText(getResources().getString(R.string.accept));
                decline.setText(getResources().getString(R.string.decline));
                accept.setBackgroundResource(R.drawable.orange_button_background);
                decline.setBackgroundResource(R.drawable.orange_button_background);
                accept.setPadding(0, topPadding, 0, bottomPadding);
                decline.setPadding(0, topPadding, 0, bottomPadding);
                accept.setVisibility(View.VISIBLE);
                decline.setVisibility(View.VISIBLE);


                bookcab_txt.setTypeface(boldFont);
                bookcab_txt.setTextColor(Color.parseColor("#495964"));
                confirmed_txt.setTextColor(Color.parseColor("#f69425"));
                confirmed_txt.setTypeface(textFont);
                onRoute_txt.setTextColor(Color.parseColor("#f69425"));
                onRoute_txt.setTypeface(textFont);
                pickup_txt.setTextColor(Color.parseColor("#f69425"));
                pickup_txt.setTypeface(textFont);
                arrival_txt.setTextColor(Color.parseColor("#f69425"));
                arrival_txt.setTypeface(textFont);

                bookCabImage.setVisibility(View.VISIBLE);
                onRouteImage.setVisibility(View.INVISIBLE);
                confirmedImage.setVisibility(View.INVISIBLE);
                pickUpImage.setVisibility(View.INVISIBLE);
                arrivalImage.setVisibility(View.INVISIBLE);
            } else if (max_value == 1) {
                // Status 1 relabels the buttons on route and pick up and marks the second step.
                // onClick sends 4 from accept and 8 from decline at this status.
                accept.getLayoutParams().width = (int) (0.38 * display.getWidth());
                accept.getLayoutParams().width = (int) (0.38 * display.getWidth());

                accept.setText(getResources().getString(R.string.on_route));
                decline.setText(getResources().getString(R.string.pick_up));
                accept.setBackgroundResource(R.drawable.orange_button_background);
                decline.setBackgroundResource(R.drawable.orange_button_background);
                accept.setPadding(0, topPadding, 0, bottomPadding);
                decline.setPadding(0, topPadding, 0, bottomPadding);
                accept.setVisibility(View.VISIBLE);
                decline.setVisibility(View.VISIBLE);

                confirmed_txt.setTypeface(boldFont);
                confirmed_txt.setTextColor(Color.parseColor("#495964"));
                bookcab_txt.setTextColor(Color.parseColor("#f69425"));
                bookcab_txt.setTypeface(textFont);
                onRoute_txt.setTextColor(Color.parseColor("#f69425"));
                onRoute_txt.setTypeface(textFont);
                pickup_txt.setTextColor(Color.parseColor("#f69425"));
                pickup_txt.setTypeface(textFont);
                arrival_txt.setTextColor(Color.parseColor("#f69425"));
                arrival_txt.setTypeface(textFont);


                bookCabImage.setVisibility(View.INVISIBLE);
                onRouteImage.setVisibility(View.INVISIBLE);
                confirmedImage.setVisibility(View.VISIBLE);
                pickUpImage.setVisibility(View.INVISIBLE);
                arrivalImage.setVisibility(View.INVISIBLE);

            } else if (max_value == 2) {
//            decline pressed..............................................
                accept.getLayoutParams().width = (int) (0.77 * display.getWidth());
                // Status 2 widens accept to 77%, greys it out with the declined label, makes it
                // unclickable and removes decline from layout. The first step stays marked.
                accept.setText(getResources().getString(R.string.declined));
                accept.setBackgroundResource(R.drawable.grey_button_background);
                accept.setPadding(0, topPadding, 0, bottomPadding);
                accept.setClickable(false);
                accept.setVisibility(View.VISIBLE);
                decline.setVisibility(View.GONE);

                bookcab_txt.setTypeface(boldFont);
                bookcab_txt.setTextColor(Color.parseColor("#495964"));
                confirmed_txt.setTextColor(Color.parseColor("#f69425"));
                confirmed_txt.setTypeface(textFont);
                onRoute_txt.setTextColor(Color.parseColor("#f69425"));
                onRoute_txt.setTypeface(textFont);
                pickup_txt.setTextColor(Color.parseColor("#f69425"));
                pickup_txt.setTypeface(textFont);
                arrival_txt.setTextColor(Color.parseColor("#f69425"));
                arrival_txt.setTypeface(textFont);

                bookCabImage.setVisibility(View.VISIBLE);
                onRouteImage.setVisibility(View.INVISIBLE);
                confirmedImage.setVisibility(View.INVISIBLE);
                pickUpImage.setVisibility(View.INVISIBLE);
                arrivalImage.setVisibility(View.INVISIBLE);

            } else if (max_value == 4) {
//            accepted pressed................................................
                accept.getLayoutParams().width = (int) (0.38 * display.getWidth());
                // Status 4 offers pick up and no show and marks the on-route step. onClick sends 8
                // or 64 from here.
                accept.getLayoutParams().width = (int) (0.38 * display.getWidth());

                accept.setText(getResources().getString(R.string.pick_up));
                decline.setText(getResources().getString(R.string.no_show));
                accept.setBackgroundResource(R.drawable.orange_button_background);
                decline.setBackgroundResource(R.drawable.orange_button_background);
                accept.setPadding(0, topPadding, 0, bottomPadding);
                decline.setPadding(0, topPadding, 0, bottomPadding);
                accept.setVisibility(View.VISIBLE);
                decline.setVisibility(View.VISIBLE);

                onRoute_txt.setTypeface(boldFont);
                onRoute_txt.setTextColor(Color.parseColor("#495964"));
                confirmed_txt.setTextColor(Color.parseColor("#f69425"));
                confirmed_txt.setTypeface(textFont);
                bookcab_txt.setTextColor(Color.parseColor("#f69425"));
                bookcab_txt.setTypeface(textFont);
                pickup_txt.setTextColor(Color.parseColor("#f69425"));
                pickup_txt.setTypeface(textFont);
                arrival_txt.setTextColor(Color.parseColor("#f69425"));
                arrival_txt.setTypeface(textFont);

                bookCabImage.setVisibility(View.INVISIBLE);
                onRouteImage.setVisibility(View.VISIBLE);
                confirmedImage.setVisibility(View.INVISIBLE);
                pickUpImage.setVisibility(View.INVISIBLE);
                arrivalImage.setVisibility(View.INVISIBLE);

            } else if (max_value == 8) {
//            arrive.
                accept.getLayoutParams().width = (int) (0.77 * display.getWidth());


                // Status 8 shows a single wide arrived button and hides decline. In onClick,
                // accept at this status sends 16.
                accept.setText(getResources().getText(R.string.arrived));
                accept.setVisibility(View.VISIBLE);
                decline.setVisibility(View.GONE);

                pickup_txt.setTypeface(boldFont);
                pickup_txt.setTextColor(Color.parseColor("#495964"));
                confirmed_txt.setTextColor(Color.parseColor("#f69425"));
                confirmed_txt.setTypeface(textFont);
                onRoute_txt.setTextColor(Color.parseColor("#f69425"));
                onRoute_txt.setTypeface(textFont);
                bookcab_txt.setTextColor(Color.parseColor("#f69425"));
                bookcab_txt.setTypeface(textFont);
                arrival_txt.setTextColor(Color.parseColor("#f69425"));
                arrival_txt.setTypeface(textFont);

                bookCabImage.setVisibility(View.INVISIBLE);
                onRouteImage.setVisibility(View.INVISIBLE);
                confirmedImage.setVisibility(View.INVISIBLE);
                pickUpImage.setVisibility(View.VISIBLE);
                arrivalImage.setVisibility(View.INVISIBLE);
            } else if (max_value == 16) {
//            complete.
                tabs_activated = true;
                // Status 16 enables the tabs, hides both buttons and opens the feedback panel,
                // with the arrival step marked.
                accept.setVisibility(View.INVISIBLE);
                decline.setVisibility(View.INVISIBLE);
                feedback_container_rel.setVisibility(View.VISIBLE);
                details_container_rel.setVisibility(View.GONE);
                passenger_booking_details.setBackgroundResource(R.drawable.tabs_deactivebg);
                passenger_booking_feedback.setBackgroundResource(R.drawable.tabs_activebg);

                arrival_txt.setTypeface(boldFont);
                arrival_txt.setTextColor(Color.parseColor("#495964"));
                confirmed_txt.setTextColor(Color.parseColor("#f69425"));
                confirmed_txt.setTypeface(textFont);
                onRoute_txt.setTextColor(Color.parseColor("#f69425"));
                onRoute_txt.setTypeface(textFont);
                pickup_txt.setTextColor(Color.parseColor("#f69425"));
                pickup_txt.setTypeface(textFont);
                bookcab_txt.setTextColor(Color.parseColor("#f69425"));
                bookcab_txt.setTypeface(textFont);

                bookCabImage.setVisibility(View.INVISIBLE);
                onRouteImage.setVisibility(View.INVISIBLE);
                confirmedImage.setVisibility(View.INVISIBLE);
                pickUpImage.setVisibility(View.INVISIBLE);
                arrivalImage.setVisibility(View.VISIBLE);
            } else if (max_value == 32) {
//            non pay.
                tabs_activated = true;
                // Status 32 is drawn like 16, except that the last step's label is replaced with
                // "Non Pay".
                accept.setVisibility(View.INVISIBLE);
                decline.setVisibility(View.INVISIBLE);
                feedback_container_rel.setVisibility(View.VISIBLE);
                details_container_rel.setVisibility(View.GONE);
                passenger_booking_details.setBackgroundResource(R.drawable.tabs_deactivebg);
                passenger_booking_feedback.setBackgroundResource(R.drawable.tabs_activebg);

                arrival_txt.setTypeface(boldFont);
                arrival_txt.setText("Non Pay");
                arrival_txt.setTextColor(Color.parseColor("#495964"));
                confirmed_txt.setTextColor(Color.parseColor("#f69425"));
                confirmed_txt.setTypeface(textFont);
                onRoute_txt.setTextColor(Color.parseColor("#f69425"));
                onRoute_txt.setTypeface(textFont);
                pickup_txt.setTextColor(Color.parseColor("#f69425"));
                pickup_txt.setTypeface(textFont);
                bookcab_txt.setTextColor(Color.parseColor("#f69425"));
                bookcab_txt.setTypeface(textFont);

                bookCabImage.setVisibility(View.INVISIBLE);
                onRouteImage.setVisibility(View.INVISIBLE);
                confirmedImage.setVisibility(View.INVISIBLE);
                pickUpImage.setVisibility(View.INVISIBLE);
                arrivalImage.setVisibility(View.VISIBLE);
            } else if (max_value == 64) {
//            no show.
                tabs_activated = true;
                // Status 64 is drawn like 16, with the last step's label replaced by "No Show".
                accept.setVisibility(View.INVISIBLE);
                decline.setVisibility(View.INVISIBLE);
                feedback_container_rel.setVisibility(View.VISIBLE);
                details_container_rel.setVisibility(View.GONE);
                passenger_booking_details.setBackgroundResource(R.drawable.tabs_deactivebg);
                passenger_booking_feedback.setBackgroundResource(R.drawable.tabs_activebg);

                arrival_txt.setTypeface(boldFont);
                arrival_txt.setText("No Show");
                arrival_txt.setTextColor(Color.parseColor("#495964"));
                confirmed_txt.setTextColor(Color.parseColor("#f69425"));
                confirmed_txt.setTypeface(textFont);
                onRoute_txt.setTextColor(Color.parseColor("#f69425"));
                onRoute_txt.setTypeface(textFont);
                pickup_txt.setTextColor(Color.parseColor("#f69425"));
                pickup_txt.setTypeface(textFont);
                bookcab_txt.setTextColor(Color.parseColor("#f69425"));
                bookcab_txt.setTypeface(textFont);

                bookCabImage.setVisibility(View.INVISIBLE);
                onRouteImage.setVisibility(View.INVISIBLE);
                confirmedImage.setVisibility(View.INVISIBLE);
                pickUpImage.setVisibility(View.INVISIBLE);
                arrivalImage.setVisibility(View.VISIBLE);
            } else if (max_value == 128) {
//            cancelled.
                tabs_activated = true;
                // Status 128 enables the tabs but keeps the details panel, showing a grey,
                // unclickable cancelled button with the first step marked.
                accept.getLayoutParams().width = (int) (0.77 * display.getWidth());

                accept.setText(getResources().getString(R.string.cancelled));
                accept.setBackgroundResource(R.drawable.grey_button_background);
                accept.setPadding(0, topPadding, 0, bottomPadding);
                accept.setClickable(false);
                accept.setVisibility(View.VISIBLE);
                decline.setVisibility(View.GONE);

                bookcab_txt.setTypeface(boldFont);
                bookcab_txt.setTextColor(Color.parseColor("#495964"));
                confirmed_txt.setTextColor(Color.parseColor("#f69425"));
                confirmed_txt.setTypeface(textFont);
                onRoute_txt.setTextColor(Color.parseColor("#f69425"));
                onRoute_txt.setTypeface(textFont);
                pickup_txt.setTextColor(Color.parseColor("#f69425"));
                pickup_txt.setTypeface(textFont);
                arrival_txt.setTextColor(Color.parseColor("#f69425"));
                arrival_txt.setTypeface(textFont);

                bookCabImage.setVisibility(View.VISIBLE);
                onRouteImage.setVisibility(View.INVISIBLE);
                confirmedImage.setVisibility(View.INVISIBLE);
                pickUpImage.setVisibility(View.INVISIBLE);
                arrivalImage.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Sends one status change for the current booking. The status string is fixed at construction,
     * and the outcome is passed from doInBackground to onPostExecute through the success and
     * result fields.
     */
    class BookingAcceptRejectAsytask extends AsyncTask<String, String, String> {
        String result;
        String bookingstatus;
        JSONObject jsonObject;
        String response;
        boolean success = false;

        public BookingAcceptRejectAsytask(String status) {
            this.bookingstatus = status;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is created only when none is showing. If the fetch dialog is still up,
            // it is reused and this task's onPostExecute dismisses it.
            if (dialog == null || !dialog.isShowing()) {
                dialog = new ProgressDialog(DriverBookingStatusActivity.this);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setMessage("Please wait..");
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // success is set true first, and each later branch overwrites it. A response that
                // fails checkString, cannot be parsed, or has a non-success result sets it false
                // with Constants.ERROR.
                success = true;
                jsonMethod = new JSONMethods();
                // Business and driver ids come from the logged-in user, and person and booking ids
                // from the current booking. The call runs on the background thread.
                response = jsonMethod.BookingAcceptDecline(Constants.USER_MODEL.getBusinessId(),
                        Constants.USER_MODEL.getDriverId(),
                        Constants.BOOKING_MODEL.getPersonId(),
                        Constants.BOOKING_MODEL.getBookingId(),
                        bookingstatus);

                if (Constants.checkString(response)) {
                    try {
                        jsonObject = new JSONObject(response);
                        result = jsonObject.optString("result");
                        // Any "result" other than "success" in any case counts as failure,
                        // including a missing key, for which optString gives "".
                        if (result.equalsIgnoreCase("success")) {
                            success = true;
                            result = jsonObject.optString("result");
                        } else {
                            success = false;
                            result = Constants.ERROR;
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

            } catch (Exception ex) {
                ex.printStackTrace();
                success = false;
                result = Constants.ERROR;
            }


            // The return value is not used. onPostExecute reads success and result instead.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Dismissal errors are ignored, and the finally block always nulls the dialog so the
            // next request creates a fresh one.
            try {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            } catch (IllegalArgumentException ie) {
            } catch (Exception e) {
            } finally {
                dialog = null;
            }

            // On failure the booking and the screen stay as they were, and the result,
            // Constants.ERROR here, is shown in the connection dialog.
            if (success) {

                // Closes the incoming-booking popup when one is open, because the booking has now
                // been answered.
                if (BookingPopupActivity.popup_context != null)
                    BookingPopupActivity.popup_context.finish();

                // Starts at -1 when the list is null, so the loop runs zero times. Walking
                // backwards keeps indexes valid after a removal, so every entry with this booking
                // id is removed, duplicates included.
                for (int i = Constants.REQUESTED_BOOKING_LIST == null ? -1 : Constants.REQUESTED_BOOKING_LIST.size() - 1; i >= 0; i--)
                    if (Constants.BOOKING_MODEL.getBookingId().equals(Constants.REQUESTED_BOOKING_LIST.get(i).getBookingId()))
                        Constants.REQUESTED_BOOKING_LIST.remove(i);

                Constants.POPUP_SHOWN = false;

                // The start coordinates are parsed into globals here. A non-numeric coordinate
                // string would throw in onPostExecute.
                Constants.BOOKING_START_LONGI = Double.parseDouble(Constants.BOOKING_MODEL.getStartLongitude());
                Constants.BOOKING_START_LATI = Double.parseDouble(Constants.BOOKING_MODEL.getStartLatitude());

                Constants.RESPONSE_BOOK_NOW = Constants.BOOKING_MODEL.getBookingId().trim();
                Constants.bookingDateTime = now_etext.getText().toString();
                // The sent status becomes the booking's status without a refetch. For example,
                // accept at status 1 sends "4", and the redraw then offers pick up and no show.
                Constants.BOOKING_MODEL.setEntityStatus(bookingstatus);
                updateBookingStatus();

            } else
                Constants.connectionfailedDialog(DriverBookingStatusActivity.this, result);

        }
    }

    /**
     * Saves the driver's rating, note and actual cost for the current booking. On success it
     * clears the shared booking state and leaves the screen. On failure it only shows the error
     * dialog.
     */
    class AddFeedbackAsync extends AsyncTask<String, String, String> {
        String result;
        String actual_cost_value, feedback_note;
        String response, rating_value;
        boolean success = false;
        int rating_valuee;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The views are read here because onPreExecute runs on the UI thread and
            // doInBackground does not. The rating is truncated, so 3.5 stars is sent as "3".
            rating_valuee = (int) ratingBar_passenger.getRating();
            actual_cost_value = actual_cost_etext.getText().toString().trim();
            feedback_note = feedback_box_etext.getText().toString().trim();
            rating_value = String.valueOf(rating_valuee);

            // Uses the same shared-dialog rule as the status task, so an already showing dialog is
            // kept and dismissed when this task ends.
            if (dialog == null || !dialog.isShowing()) {

                dialog = new ProgressDialog(DriverBookingStatusActivity.this);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setMessage("Sending feedback...");
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                success = true;

                jsonMethod = new JSONMethods();
                // Sends the vehicle type with the cost, note and rating. The last argument is an
                // empty string.
                response = jsonMethod.saveDriverGivingFeedbackToPassenger(Constants.USER_MODEL.getBusinessId(),
                        Constants.USER_MODEL.getDriverId(),
                        Constants.BOOKING_MODEL.getPersonId(),
                        Constants.BOOKING_MODEL.getBookingId(),
                        Constants.BOOKING_MODEL.getVehicleType(),
                        actual_cost_value,
                        feedback_note,
                        rating_value,
                        ""
                );

                if (Constants.checkString(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only a "result" of "success" (any case) counts as saved.
                        result = jsonObject.optString("result");
                        success = result.equalsIgnoreCase("success");
                        if (!success)
                            result = Constants.ERROR;
                    } catch (Exception e) {
                        e.printStackTrace();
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


            // As in the status task, the outcome is passed through success and result and the
            // return value is ignored.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            } catch (IllegalArgumentException ie) {
            } catch (Exception e) {
            } finally {
                dialog = null;
            }


            if (success) {

                // A "class" extra stores MAP as the menu. The back flag is then true only when the
                // status equals entry 4, 5, 6 or 7 of BOOKING_STATUS_ARRAY, and false for an empty
                // status.
                if (getIntent().hasExtra("class")) {
                    loginDetailPref_editor.putInt("menu", Constants.MAP);
                    loginDetailPref_editor.apply();

                    if (Constants.checkString(Constants.BOOKING_MODEL.getEntityStatus()))
                        Constants.BACK_TO_MAP_OR_BOOKING_GRID = Integer.parseInt(Constants.BOOKING_MODEL.getEntityStatus()) == Constants.BOOKING_STATUS_ARRAY[4] || Integer.parseInt(Constants.BOOKING_MODEL.getEntityStatus()) == Constants.BOOKING_STATUS_ARRAY[5] || Integer.parseInt(Constants.BOOKING_MODEL.getEntityStatus()) == Constants.BOOKING_STATUS_ARRAY[6] || Integer.parseInt(Constants.BOOKING_MODEL.getEntityStatus()) == Constants.BOOKING_STATUS_ARRAY[7];
                    else
                        Constants.BACK_TO_MAP_OR_BOOKING_GRID = false;
                } else {
                    // Without the extra, the menu is BOOKING and the back flag is false.
                    loginDetailPref_editor.putInt("menu", Constants.BOOKING);
                    loginDetailPref_editor.apply();
                    Constants.BACK_TO_MAP_OR_BOOKING_GRID = false;
                }

                // The shared booking state is cleared before finishing. Anything that reads
                // BOOKING_MODEL after this point gets null.
                Constants.RESPONSE_BOOK_NOW = "0";
                Constants.BOOKING_MODEL = null;
                Constants.BOOKING_STATUS_UPDATE = false;
                Constants.BACK_FROM_BOOKING_MODEL = false;
                Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;

                // VIEW_MAP_SHOW overrides the choice above. It sets the menu to BOOKING and the
                // back flag to true and starts MapScreenActivity in a cleared task.
                if (Constants.VIEW_MAP_SHOW) {
                    loginDetailPref_editor.putInt("menu", Constants.BOOKING);
                    loginDetailPref_editor.apply();
                    Constants.BACK_TO_MAP_OR_BOOKING_GRID = true;
                    Intent bookingGrid = new Intent(DriverBookingStatusActivity.this, MapScreenActivity.class);
                    bookingGrid.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    bookingGrid.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    bookingGrid.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(bookingGrid);
                }


                // The screen finishes in both paths once the save succeeds.
                finish();
                overridePendingTransition(R.anim.backleft, R.anim.backright);

            } else
                Constants.connectionfailedDialog(DriverBookingStatusActivity.this, result);

        }
    }

    /**
     * Loads the booking named by the intent extras "person" and "booking", fills every detail
     * field and then calls updateBookingStatus. It is started from onResume, so each resume
     * refetches it.
     */
    private void FetchBookingDataAstask() {
        // Uses the same shared-dialog rule as the AsyncTasks. An earlier dialog that is still
        // showing is reused.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Fetching booking data...");
            dialog.setCancelable(false);
            dialog.show();
        }

        System.out.println(" fetch bookings driver booking status activity calling time      " + DateFormat.getDateTimeInstance().format(new Date()));

        RestClient.GitApiInterface service = RestClient.getClient();
        // "st_DriverBookingSel" is passed as the first argument of getBookingData, followed by the
        // user's business and driver ids and the two intent extras.
        Call<BookingModel> call = service.getBookingData("st_DriverBookingSel",
                                                        Constants.USER_MODEL.getBusinessId(),
                                                        Constants.USER_MODEL.getDriverId(),
                                                        getIntent().getStringExtra("person"),
                                                        getIntent().getStringExtra("booking"));

        // The request runs asynchronously. Retrofit delivers these callbacks on the main thread on
        // Android, so the views are updated directly.
        call.enqueue(new Callback<BookingModel>() {
            @Override
            public void onResponse(Call<BookingModel> call, Response<BookingModel> response) {

                // isSuccess is true for HTTP 2xx codes. Any other code dismisses the dialog and
                // shows Constants.ERROR.
                if (response.isSuccess()) {

                    try {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                    } catch (IllegalArgumentException ie) {
                    } catch (Exception e) {
                    } finally {
                        dialog = null;
                    }

                    // The body's list holds the selected bookings. Only the first row is used.
                    BookingModel list = response.body();

                    // An empty list dismisses the dialog and changes nothing else, so the fields
                    // keep their earlier values.
                    if (list.getStBookingSel().size() > 0) {

                        // This assignment replaces the global booking that onClick, the receivers
                        // and both tasks read.
                        Constants.BOOKING_MODEL = list.getStBookingSel().get(0);

                        // The save button is hidden when PassengerFeedbackComplete is "1", in any
                        // case, and shown otherwise, including when the value is empty.
                        if (Constants.checkString(Constants.BOOKING_MODEL.getPassengerFeedbackComplete()) && Constants.BOOKING_MODEL.getPassengerFeedbackComplete().equalsIgnoreCase("1"))
                            bookingFeedback.setVisibility(View.GONE);
                        else
                            bookingFeedback.setVisibility(View.VISIBLE);

                        // The booking's rating feeds the small bar under the name. The passenger
                        // rating further down feeds the editable bar.
                        if (Constants.checkString(Constants.BOOKING_MODEL.getRating()))
                            ratingBar.setRating(Float.parseFloat(Constants.BOOKING_MODEL.getRating()));
                        else
                            ratingBar.setRating(0);

                        // A count below 2 uses the singular, so "1" gives "(1 Review)" and "5"
                        // gives "(5 Reviews)". A missing count gives "(0 Review)".
                        if (Constants.checkString(Constants.BOOKING_MODEL.getCommentCount())) {
                            if (Integer.parseInt(Constants.BOOKING_MODEL.getCommentCount()) < 2)
                                reviews_tv.setText("(" + Constants.BOOKING_MODEL.getCommentCount() + " Review)");
                            else
                                reviews_tv.setText("(" + Constants.BOOKING_MODEL.getCommentCount() + " Reviews)");
                        } else
                            reviews_tv.setText("(0 Review)");

                        if (Constants.checkString(Constants.BOOKING_MODEL.getPassengerDescription()))
                            driver_name.setText(Constants.BOOKING_MODEL.getPassengerDescription());
                        else
                            driver_name.setText("");

                        // The estimated cost uses the same two-decimal normalisation as the
                        // passenger cost receiver. Most branches put a space before the amount.
                        if (Constants.checkString(Constants.BOOKING_MODEL.getEstimatedCost())) {
                            try {
                                estimated_txt.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 2)});
                                String formated_cost = Constants.BOOKING_MODEL.getEstimatedCost();

                                if (formated_cost.equalsIgnoreCase("0") || formated_cost.equalsIgnoreCase("0.0") || formated_cost.equalsIgnoreCase("0.00")) {
                                    estimated_txt.setText(" 0.00");
                                } else {
                                    if (formated_cost.contains(".")) {

                                        int index = formated_cost.lastIndexOf(".");

                                        if (index == formated_cost.length() - 2) {
                                            estimated_txt.setText(" " + formated_cost + "0");
                                        } else if (index == formated_cost.length() - 3) {
                                            estimated_txt.setText(" " + formated_cost);
                                        } else {

                                            // For "99.995" the truncated value 99.99 plus 0.011
                                            // gives about 100.001, so the point moves one place
                                            // right and the text becomes "100.00".
                                            if (Integer.parseInt(String.valueOf(formated_cost.charAt(index + 3))) >= 5) {

                                                Double val = Double.parseDouble(formated_cost.substring(0, index + 3)) + 0.011;
                                                int val_index = String.valueOf(val).indexOf(".");

                                                if (val_index == String.valueOf(val).length() - 2) {
                                                    estimated_txt.setText(val + "0");
                                                } else if (val_index == String.valueOf(val).length() - 3) {
                                                    estimated_txt.setText(String.valueOf(val));
                                                } else {
                                                    estimated_txt.setText(String.valueOf(val).substring(0, val_index + 3));
                                                }
                                            } else
                                                estimated_txt.setText(formated_cost.substring(0, index + 3));
                                        }
                                    } else {
                                        estimated_txt.setText(" " + formated_cost + ".00");
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                estimated_txt.setText(" 0.00");
                            }
                        } else {
                            estimated_txt.setText(" 0.00");
                        }


                        // The required time is shown only when present. Otherwise now_etext keeps
                        // its earlier text.
                        if (Constants.checkString(Constants.BOOKING_MODEL.getRequiredDateTime())) {
                            String booking_date = ChangeDateFormat(Constants.BOOKING_MODEL.getRequiredDateTime());
                            now_etext.setText(booking_date);
                        }

                        // Booking notes are shown only when present. Unlike the addresses,
                        // otherwise they are not cleared.
                        if (Constants.checkString(Constants.BOOKING_MODEL.getBookingNotes()))
                            otherReq_etext.setText(Constants.BOOKING_MODEL.getBookingNotes());


                        if (Constants.checkString(Constants.BOOKING_MODEL.getStartAddress()))
                            sourceAddress_etext.setText(Constants.BOOKING_MODEL.getStartAddress());
                        else
                            sourceAddress_etext.setText("");

                        if (Constants.checkString(Constants.BOOKING_MODEL.getEndAddress()))
                            destnAddress_etext.setText(Constants.BOOKING_MODEL.getEndAddress());
                        else
                            destnAddress_etext.setText("");

                        // Only "false", in any case, shows the inactive woman icon. Any other
                        // non-empty value shows the active one. An empty value leaves the icon as
                        // it is.
                        if (Constants.checkString(Constants.BOOKING_MODEL.getFemaleDriver())) {
                            if (Constants.BOOKING_MODEL.getFemaleDriver().equalsIgnoreCase("false"))
                                woman_imgvw.setImageResource(R.drawable.woman_deactive);
                            else
                                woman_imgvw.setImageResource(R.drawable.ic_woman);
                        }

                        // The disabled-access icon follows the same rule: "false" gives the
                        // inactive icon, and any other non-empty value gives the active one.
                        if (Constants.checkString(Constants.BOOKING_MODEL.getDisabledAccess())) {
                            if (Constants.BOOKING_MODEL.getDisabledAccess().equalsIgnoreCase("false"))
                                disabled_imgvw.setImageResource(R.drawable.disabled_deactive);
                            else
                                disabled_imgvw.setImageResource(R.drawable.ic_disabled);
                        }

                        // The passenger cost is formatted exactly as in the "booking" broadcast
                        // receiver, with "0.00" when it is missing or fails to parse.
                        if (Constants.checkString(Constants.BOOKING_MODEL.getPassengerCost())) {
                            try {
                                passenger_cost_etext.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 2)});
                                String formated_cost = Constants.BOOKING_MODEL.getPassengerCost();

                                if (formated_cost.equalsIgnoreCase("0") || formated_cost.equalsIgnoreCase("0.0") || formated_cost.equalsIgnoreCase("0.00")) {
                                    passenger_cost_etext.setText("0.00");
                                } else {
                                    if (formated_cost.contains(".")) {

                                        int index = formated_cost.lastIndexOf(".");

                                        if (index == formated_cost.length() - 2) {
                                            passenger_cost_etext.setText(formated_cost + "0");
                                        } else if (index == formated_cost.length() - 3) {
                                            passenger_cost_etext.setText(formated_cost);
                                        } else {

                                            if (Integer.parseInt(String.valueOf(formated_cost.charAt(index + 3))) >= 5) {

                                                Double val = Double.parseDouble(formated_cost.substring(0, index + 3)) + 0.011;
                                                int val_index = String.valueOf(val).indexOf(".");

                                                if (val_index == String.valueOf(val).length() - 2) {
                                                    passenger_cost_etext.setText(val + "0");
                                                } else if (val_index == String.valueOf(val).length() - 3) {
                                                    passenger_cost_etext.setText(String.valueOf(val));
                                                } else {
                                                    passenger_cost_etext.setText(String.valueOf(val).substring(0, val_index + 3));
                                                }

                                            } else
                                                passenger_cost_etext.setText(formated_cost.substring(0, index + 3));

                                        }
                                    } else {
                                        passenger_cost_etext.setText(formated_cost + ".00");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                passenger_cost_etext.setText("0.00");
                            }
                        } else {
                            passenger_cost_etext.setText("0.00");
                        }


                        // The actual cost goes into the editable field. A zero shown here is
                        // cleared by the focus listener from onCreate when the driver taps the
                        // field.
                        if (Constants.checkString(Constants.BOOKING_MODEL.getActualCost())) {
                            try {
                                actual_cost_etext.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 2)});
                                String formated_cost = Constants.BOOKING_MODEL.getActualCost();

                                if (formated_cost.equalsIgnoreCase("0") || formated_cost.equalsIgnoreCase("0.0") || formated_cost.equalsIgnoreCase("0.00")) {
                                    actual_cost_etext.setText("0.00");
                                } else {
                                    if (formated_cost.contains(".")) {

                                        int index = formated_cost.lastIndexOf(".");

                                        if (index == formated_cost.length() - 2) {
                                            actual_cost_etext.setText(formated_cost + "0");
                                        } else if (index == formated_cost.length() - 3) {
                                            actual_cost_etext.setText(formated_cost);
                                        } else {

                                            if (Integer.parseInt(String.valueOf(formated_cost.charAt(index + 3))) >= 5) {

                                                Double val = Double.parseDouble(formated_cost.substring(0, index + 3)) + 0.011;
                                                int val_index = String.valueOf(val).indexOf(".");

                                                if (val_index == String.valueOf(val).length() - 2) {
                                                    actual_cost_etext.setText(val + "0");
                                                } else if (val_index == String.valueOf(val).length() - 3) {
                                                    actual_cost_etext.setText(String.valueOf(val));
                                                } else {
                                                    actual_cost_etext.setText(String.valueOf(val).substring(0, val_index + 3));
                                                }

                                            } else
                                                actual_cost_etext.setText(formated_cost.substring(0, index + 3));

                                        }
                                    } else {
                                        actual_cost_etext.setText(formated_cost + ".00");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                actual_cost_etext.setText("0.00");
                            }
                        } else {
                            actual_cost_etext.setText("0.00");
                        }

                        // The stored passenger note goes into the driver's feedback box, so
                        // AddFeedbackAsync sends it back unless the driver edits it.
                        if (Constants.checkString(Constants.BOOKING_MODEL.getPassengerNote()))
                            feedback_box_etext.setText(Constants.BOOKING_MODEL.getPassengerNote());
                        else
                            feedback_box_etext.setText("");

                        // A stored passenger rating sets the editable bar. A missing one resets it
                        // to 0.
                        if (Constants.checkString(Constants.BOOKING_MODEL.getPassengerRating()))
                            ratingBar_passenger.setRating(Float.parseFloat(Constants.BOOKING_MODEL.getPassengerRating()));
                        else
                            ratingBar_passenger.setRating(0);

                        // Vehicle type "1", "2", "4", "8", "16" or "32" makes the bike, four, six,
                        // seven, eight-passenger or limousine icon active and the rest inactive.
                        // Any other value leaves the icons unchanged.
                        if (Constants.checkString(Constants.BOOKING_MODEL.getVehicleType())) {

                            if (Constants.BOOKING_MODEL.getVehicleType().equalsIgnoreCase("1")) {
                                bikeIcon.setImageResource(R.drawable.bike_active);
                                fourPassengerCarIcon.setImageResource(R.drawable.four_passenger_car_deactive);
                                sixPassengerCarIcon.setImageResource(R.drawable.six_passenger_car_deactive);
                                sevenPassengerCarIcon.setImageResource(R.drawable.seven_passenger_car_deactive);
                                eightPassengerCarIcon.setImageResource(R.drawable.eight_passenger_car_deactive);
                                limousineIcon.setImageResource(R.drawable.limousine_deactive);
                            } else if (Constants.BOOKING_MODEL.getVehicleType().equalsIgnoreCase("2")) {
                                bikeIcon.setImageResource(R.drawable.bike_deactive);
                                fourPassengerCarIcon.setImageResource(R.drawable.four_passenger_car_active);
                                sixPassengerCarIcon.setImageResource(R.drawable.six_passenger_car_deactive);
                                sevenPassengerCarIcon.setImageResource(R.drawable.seven_passenger_car_deactive);
                                eightPassengerCarIcon.setImageResource(R.drawable.eight_passenger_car_deactive);
                                limousineIcon.setImageResource(R.drawable.limousine_deactive);
                            } else if (Constants.BOOKING_MODEL.getVehicleType().equalsIgnoreCase("4")) {
                                bikeIcon.setImageResource(R.drawable.bike_deactive);
                                fourPassengerCarIcon.setImageResource(R.drawable.four_passenger_car_deactive);
                                sixPassengerCarIcon.setImageResource(R.drawable.six_passenger_car_active);
                                sevenPassengerCarIcon.setImageResource(R.drawable.seven_passenger_car_deactive);
                                eightPassengerCarIcon.setImageResource(R.drawable.eight_passenger_car_deactive);
                                limousineIcon.setImageResource(R.drawable.limousine_deactive);
                            } else if (Constants.BOOKING_MODEL.getVehicleType().equalsIgnoreCase("8")) {
                                bikeIcon.setImageResource(R.drawable.bike_deactive);
                                fourPassengerCarIcon.setImageResource(R.drawable.four_passenger_car_deactive);
                                sixPassengerCarIcon.setImageResource(R.drawable.six_passenger_car_deactive);
                                sevenPassengerCarIcon.setImageResource(R.drawable.seven_passenger_car_active);
                                eightPassengerCarIcon.setImageResource(R.drawable.eight_passenger_car_deactive);
                                limousineIcon.setImageResource(R.drawable.limousine_deactive);
                            } else if (Constants.BOOKING_MODEL.getVehicleType().equalsIgnoreCase("16")) {
                                bikeIcon.setImageResource(R.drawable.bike_deactive);
                                fourPassengerCarIcon.setImageResource(R.drawable.four_passenger_car_deactive);
                                sixPassengerCarIcon.setImageResource(R.drawable.six_passenger_car_deactive);
                                sevenPassengerCarIcon.setImageResource(R.drawable.seven_passenger_car_deactive);
                                eightPassengerCarIcon.setImageResource(R.drawable.eight_passenger_car_active);
                                limousineIcon.setImageResource(R.drawable.limousine_deactive);
                            } else if (Constants.BOOKING_MODEL.getVehicleType().equalsIgnoreCase("32")) {
                                bikeIcon.setImageResource(R.drawable.bike_deactive);
                                fourPassengerCarIcon.setImageResource(R.drawable.four_passenger_car_deactive);
                                sixPassengerCarIcon.setImageResource(R.drawable.six_passenger_car_deactive);
                                sevenPassengerCarIcon.setImageResource(R.drawable.seven_passenger_car_deactive);
                                eightPassengerCarIcon.setImageResource(R.drawable.eight_passenger_car_deactive);
                                limousineIcon.setImageResource(R.drawable.limousine_active);
                            }

                        }


                        // The status redraw comes after all fields are filled, so it works on the
                        // booking just loaded.
                        updateBookingStatus();

                    }
                } else {
                    // A non-2xx reply closes the dialog and shows the generic error. The earlier
                    // booking model, if any, stays in place.
                    try {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                    } catch (IllegalArgumentException ie) {
                    } catch (Exception e) {
                    } finally {
                        dialog = null;
                    }
                    Constants.connectionfailedDialog(DriverBookingStatusActivity.this, Constants.ERROR);
                }

            }

            @Override
            public void onFailure(Call<BookingModel> call, Throwable t) {
                t.printStackTrace();

                try {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                } catch (IllegalArgumentException ie) {
                } catch (Exception e) {
                } finally {
                    dialog = null;
                }

                Constants.connectionfailedDialog(DriverBookingStatusActivity.this, Constants.ERROR);
            }
        });


    }
}
