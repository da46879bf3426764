package com.valrinia.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.valrinia.R;
import com.valrinia.picasso.Picasso;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;
import com.valrinia.util.CustomEditText;
import com.valrinia.util.HomeWatcher;
import java.util.ArrayList;

/**
 * Shows one cab firm's contact details, vehicle types and payment options. The ids come from
 * Constants.CAB_MODEL, and the address fields are checked as the user moves between them.
 */
public class CabFirmActivity extends Activity implements View.OnClickListener {
    TextView cab_firm_contact, cab_firm_pickup, screen_name;

    TextView cabTelephoneNo_txt, cabContactAddress, availableTime, reviews_txt;
    CustomEditText sourceAddress_etext, destnAddress_etext;
    EditText now_etext;
    ImageView bikeIcon, fourPassengerCarIcon, sixPassengerCarIcon, sevenPassengerCarIcon, eightPassengerCarIcon, limousineIcon, disabled_imgvw, woman_imgvw;
    RatingBar ratingBar;
    ImageView cashIcon, cardIcon, prepaidIcon, accountIcon, fav_star;
    CircleImageView image;
    RelativeLayout headerLayout;
    LinearLayout cabTabsLayout;
    boolean sourceValid = false, destinationValid = false, sourceChecked = false, destinationChecked = false;
    String bikeRequired = "0", fourPassengerCar = "0", sixPassengerCar = "0", sevenPassengerCar = "0", eightPassengerCar = "0", limousine = "0";
    Rect rect;
    String cabRating, cabCommentCount, phone1;
    SharedPreferences LoginDetailPref;
    SharedPreferences.Editor loginDetailPref_editor;
    HomeWatcher mHomeWatcher;
    boolean carSelected;
    int leftPadding, topPadding, rightPadding, bottomPadding;
    String source_class = "";
    String entityDescription, entityAdress, entityTelephone, entityTimestart, entityTimeend, destinationBeforeText, sourceBeforeText, driverId = "0", personId = "0", bookingId = "0", businessId = "0", registrationType = "0", vehicleType, paymentType, disabledAcess, femaleDriver, favorite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cab_firm_activity);

        // The "home" flag is cleared each time this screen is created. The HomeWatcher listener
        // sets it again on a short or long press of the home key, so other code reading these
        // prefs can tell a home exit from a normal one.
        LoginDetailPref = getSharedPreferences("MyLoginPrefsFile", MODE_PRIVATE);
        loginDetailPref_editor = LoginDetailPref.edit();
        loginDetailPref_editor.putBoolean("home", false);
        loginDetailPref_editor.apply();

        mHomeWatcher = new HomeWatcher(CabFirmActivity.this);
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
        source_class = getIntent().getStringExtra("FromClass");
        initializeViews();
        calculateDimensions();
        // If reading the model throws, the exception is only printed. Any ids not yet assigned
        // keep their "0" defaults, and nothing is fetched.
        try {
            driverId = Constants.CAB_MODEL.driverId;
            personId = Constants.CAB_MODEL.personId;
            bookingId = Constants.CAB_MODEL.bookingId;
            businessId = Constants.CAB_MODEL.businessId;
            // Details are fetched only when all four ids pass checkString. The header colour shows
            // whether the device was online at that moment: primary colour when online, red when
            // not.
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
        cabTelephoneNo_txt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Resetting the background also replaces the view's padding with the drawable's
                // own padding, so the stored padding is applied again after every background
                // change. Types other than "1" and "2" all use the orange style.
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
                // Returning false leaves the event unconsumed, so the normal click handling on
                // this view still runs.
                return false;
            }
        });
        sourceAddress_etext.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss, the address is skipped if it was already validated. It is also
                // marked valid without a network call when it matches the text captured on focus
                // gain. Otherwise it is validated asynchronously. Text that fails checkString but
                // is not empty turns the field red, and an empty field is left alone.
                if (!hasFocus) {
                    final String sourceText = sourceAddress_etext.getText().toString().trim();
                    if (Constants.checkString(sourceText)) {
                        if (sourceValid) {
                            System
                                    .out
                                    .println("already checked");
                        } else if (sourceBeforeText
                                .equalsIgnoreCase(sourceText)) {
                            sourceChecked = true;
                            sourceValid = true;
                        } else {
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
                        if (sourceText.length() > 0) {
                            sourceAddress_etext
                                    .setBackgroundResource(R.drawable.placeholder_etext_red);
                            sourceValid = false;

                        }
                    }
                } else {
                    // Gaining focus captures the current text for the unchanged-text comparison
                    // and forces a fresh check, because the user may now edit it.
                    sourceBeforeText = sourceAddress_etext
                            .getText().toString().trim();
                    sourceAddress_etext
                            .setBackgroundResource(R.drawable.placeholder_etext);
                    sourceValid = false;
                    sourceChecked = false;

                }

            }
        });
        destnAddress_etext.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // The text is lowercased, but every comparison below ignores case, so the
                    // lowercasing does not change any result.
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
     * Fills the views from the fetched firm fields. Integer.parseInt on vehicleType and
     * paymentType, and Float.parseFloat on cabRating, throw on non-numeric text.
     */
    private void initializeData() {
        // The favourite star is shown only for registration types "2" and "4". It stays INVISIBLE
        // rather than GONE so the layout keeps its space.
        if (registrationType.equalsIgnoreCase("2") || registrationType.equalsIgnoreCase("4")) {
            fav_star.setVisibility(View.VISIBLE);
        } else {
            fav_star.setVisibility(View.INVISIBLE);
        }
        String url = Constants.IMAGE_URL + businessId + "_" + driverId + "_" + personId;
        Picasso.with(this).load(url).error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(image);
        // A driver is drawn as online only when the list holds the key
        // "<business>_<driver>_<person>_0_0". A null list counts as offline.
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
        // Values other than "0" and "1" leave the star image as it was.
        if (favorite.equalsIgnoreCase("0")) {
            fav_star.setImageResource(R.drawable.unfav_star);
        } else if (favorite.equalsIgnoreCase("1")) {
            fav_star.setImageResource(R.drawable.fav_star);
        }
        screen_name.setText(entityDescription);
        if (Constants.checkString(cabRating)) {
            ratingBar.setRating(Float.parseFloat(cabRating));
        } else {
            ratingBar.setRating(0f);
        }

        if (Constants.checkString(cabCommentCount)) {
            // Counts below 2 use the singular, so 0 and 1 show "Review" and 5 shows "Reviews".
            if (Integer.parseInt(cabCommentCount) < 2) {
                reviews_txt.setText("(" + cabCommentCount + " Review)");
            } else {
                reviews_txt.setText("(" + cabCommentCount + " Reviews)");
            }
        } else {
            reviews_txt.setText("(0 Review)");
        }
        if (Constants.checkString(entityTelephone)) {
            // The first two characters are dropped and a single "0" is put in their place, so
            // "ab1234" is shown as "01234". The number must have at least two characters, or
            // substring throws.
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
        availableTime.setText("Available " + entityTimestart + "-" + entityTimeend);
        String dt = getCurrentDateTime();
        now_etext.setText(dt);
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
        int current_status = Integer.parseInt(vehicleType);

        // Vehicle type is a bit mask; split it into its set flags
        int status_arr_len = Constants.BOOKING_STATUS_ARRAY.length - 2;
        // Only the first status_arr_len entries are scanned, leaving out the last two entries of
        // the array.
        ArrayList<Integer> vehicles = new ArrayList<>();
        // The loop walks from the highest scanned entry down. It keeps an entry when the remaining
        // value divides by it, then continues with the remainder. With entries 1, 2, 4, 8, … a
        // vehicleType of 11 yields 8, 2 and 1.
        for (int count = status_arr_len - 1; count >= 0; count--) {
            if (current_status / Constants.BOOKING_STATUS_ARRAY[count] > 0) {
                vehicles.add(Constants.BOOKING_STATUS_ARRAY[count]);
            }
            current_status = (current_status % Constants.BOOKING_STATUS_ARRAY[count]);
        }
        System.out.println("array size   " + vehicles.size());
        // The bike is marked active here, but any car type found below switches it back to
        // inactive with bikeRequired "0". So the bike is preselected only when the firm offers no
        // car.
        if (vehicles.contains(1)) {
            bikeIcon.setVisibility(View.VISIBLE);
            bikeIcon.setImageResource(R.drawable.bike_active);
            bikeRequired = "1";
        } else {
            bikeIcon.setVisibility(View.GONE);
        }
        // Only the first car type found, in the order 2, 4, 8, 16, 32, is drawn active and has its
        // flag set to "1". Later types are shown inactive. carSelected is a field and is not
        // cleared here, so it has to be false before this runs for any car to be preselected.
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
        // Registration types "0" and "1", and screens opened from BookingStatus, get only two
        // tabs. The pickup tab is hidden, and the contact tab is opened by simulating a click on
        // it.
        if (registrationType.equalsIgnoreCase("0") || registrationType.equalsIgnoreCase("1") || source_class.equalsIgnoreCase("BookingStatus")) {
            cabTabsLayout.setWeightSum(2);
            cab_firm_pickup.setVisibility(View.GONE);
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
        // Only entries 3 down to 0 are scanned, so the payment value is split over the first four
        // entries. With entries 1, 2, 4, 8, a paymentType of 13 shows account, prepaid and cash.
        for (int count = 3; count >= 0; count--) {
            if (payment_status / Constants.BOOKING_STATUS_ARRAY[count] > 0) {
                payments.add(Constants.BOOKING_STATUS_ARRAY[count]);
            }
            payment_status = (payment_status % Constants.BOOKING_STATUS_ARRAY[count]);
        }
        System.out.println("payment array size   " + payments.size());
        // Each payment icon is shown or hidden on every call, so a repeated call with new data
        // cannot leave a stale icon visible.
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
}
