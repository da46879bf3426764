package com.valrinia.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.valrinia.R;
import com.valrinia.model.GPSTracker;
import com.valrinia.model.TouchableWrapper;
import com.valrinia.util.Constants;
import com.valrinia.util.CountryCodes;
import com.valrinia.util.CustomAutoCompleteEditText;
import com.valrinia.webservice.WebServiceParse;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import org.json.JSONObject;

public class MapScreenActivity extends FragmentActivity implements View.OnClickListener,
        GoogleMap.OnCameraChangeListener, GoogleApiClient.OnConnectionFailedListener,
        SensorEventListener, TouchableWrapper.DoubleClickCustomInterface, TouchableWrapper.SingleClickCustomInterface {
    public static GoogleMap GOOGLE_MAP;
    ImageView mapMarkerIcon;
    public static Marker userMarker = null;
    static Circle mapCircle;
    public static boolean MAP_MOVED_MANUALLY = true;
    static CustomAutoCompleteEditText mapSearch;
    RelativeLayout headerLayout;
    TimePicker time_picker;
    int hour, minute, dateSelected, monthSelected, yearSelected;
    String dateString, format = "";
    public static ArrayList<Marker> markerList;
    BooknowAstask btask;
    public static GPSTracker gps;
    public static ArrayList<HashMap<String, String>> shownMarkerList = null;
    TextView date;
    ImageView expand;
    CustomAutoCompleteEditText fromAddress, toAddress;
    RelativeLayout mainLayout;
    Typeface textFont;
    int current_accuracy = 0;
    boolean bookDialogShow = false;
    /**
     * The valid flags hold the result of the last check of each address. The checked flags mean
     * that a check has already run for the current text.
     */
    boolean sourceValid = false, destinationValid = false, sourceChecked = false, destinationChecked = false;
    String bookingautoconnect = "0";


    private void check_cred() {
        String sourceAdd = fromAddress.getText().toString().trim();
        String destnAdd = toAddress.getText().toString().trim();
        // A destination still equal to the placeholder text counts as checked and valid, so a
        // booking can go ahead without a typed destination.
        if (destnAdd.equalsIgnoreCase(getResources().getString(R.string.destn_txt))) {
            destinationChecked = true;
            destinationValid = true;
        }

        System.out.println("  valuess     " + sourceValid + "   " + sourceChecked + "   " + destinationValid + "   " + destinationChecked);

        if (!Constants.checkString(sourceAdd)) {
            sourceValid = false;
            Constants.customToast(MapScreenActivity.this, "Please fill From address.").show();
        } else if (!sourceChecked) {
            if (Constants.checkString(sourceAdd)) {
                if (Constants.isConnected(MapScreenActivity.this)) {
                    validateAddressAsytask atask = new validateAddressAsytask(Constants.VALIDATE_SOURCE);
                    atask.execute();
                } else {
                    Constants.connectionfailedDialog(MapScreenActivity.this, getResources().getString(R.string.internet_failed));
                }
            } else if (sourceAdd.length() > 0) {
                sourceValid = false;
                fromAddress.setText("");
                Constants.customToast(MapScreenActivity.this, "Please check From address.").show();
            }
        } else if (!Constants.checkString(destnAdd)) {
            destinationValid = false;
            Constants.customToast(MapScreenActivity.this, "Please fill To address.").show();
        } else if (!destinationChecked) {
            if (Constants.checkString(destnAdd)) {
                if (Constants.isConnected(MapScreenActivity.this)) {
                    validateAddressAsytask atask = new validateAddressAsytask(Constants.VALIDATE_DESTINATION);
                    atask.execute();
                } else {
                    Constants.connectionfailedDialog(MapScreenActivity.this, getResources().getString(R.string.internet_failed));
                }
            } else if (destnAdd.length() > 0) {
                destinationValid = false;
                toAddress.setText("");
                Constants.customToast(MapScreenActivity.this, "Please check To address.").show();
            }
        } else {
            if (Constants.isConnected(MapScreenActivity.this)) {
                btask = new BooknowAstask();
                btask.execute();
            } else {
                Constants.connectionfailedDialog(MapScreenActivity.this, getResources().getString(R.string.internet_failed));
            }
        }
    }

    private void show_date_time_picker() {
        final Dialog dialog = new Dialog(MapScreenActivity.this);
        // The window feature has to be requested before setContentView, otherwise Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.date_time_picker_layout);
        DatePicker number_picker = (DatePicker) dialog.findViewById(R.id.datePicker1);
        time_picker = (TimePicker) dialog.findViewById(R.id.timePicker1);
        final TextView txt = (TextView) dialog.findViewById(R.id.date_show);
        txt.setTypeface(textFont);
        // hour and minute are reset to the current time each time the dialog opens. Only the date
        // is restored from the label.
        Calendar calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        time_picker.setCurrentHour(hour);
        time_picker.setCurrentMinute(minute);
        time_picker.setIs24HourView(false);
        SimpleDateFormat df1;
        df1 = new SimpleDateFormat("dd MMM yyyy");
        dateString = df1.format(calendar.getTime());
        String timee = showTime(hour, minute);
        txt.setText(dateString + " " + timee);
        // The minimum date is set one second before now, so today stays selectable and earlier
        // days are blocked.
        number_picker.setMinDate(System.currentTimeMillis() - 1000);
        String fetchDate = date.getText().toString();
        if (Constants.checkString(fetchDate)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
            try {
                // DateFormat.parse reads from the start and ignores trailing text, so the time
                // that follows the date in the label does not stop the parse.
                Date myDate = dateFormat.parse(fetchDate);
                System.out.println("date is   " + myDate);
                // Round-tripping through the numeric pattern gives day, month and year as digits
                // for the picker.
                SimpleDateFormat newDateFormat = new SimpleDateFormat("dd MM yyyy");
                String finalDate = newDateFormat.format(myDate);

                try {
                    myDate = newDateFormat.parse(finalDate);
                } catch (ParseException e) {

                    e.printStackTrace();
                }
                String newFinalDate = dateFormat.format(myDate);
                txt.setText(newFinalDate + " " + timee);
                System.out.println("new date is   " + newFinalDate);
                String[] dateArray = finalDate.split(" ");
                dateSelected = Integer.parseInt(dateArray[0]);
                // DatePicker months are zero-based, so "03" becomes 2.
                monthSelected = Integer.parseInt(dateArray[1]) - 1;
                yearSelected = Integer.parseInt(dateArray[2]);


            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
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
        System.out.println("   founded    " + dateSelected + "   " + monthSelected + "   " + yearSelected);
        number_picker.init(yearSelected, monthSelected,
                dateSelected, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker periodDatePicker,
                                              int currentYear, int currentMonth, int currentDay) {
                        String day = String.valueOf(currentDay);
                        // The month is shifted back to one-based and day and month are padded to
                        // two digits, to match the "dd MM yyyy" pattern ChangeDateFormat expects.
                        String month = String.valueOf(currentMonth + 1);
                        String year = String.valueOf(currentYear);
                        System.out.println(currentDay + " nn  " + currentMonth + " nnn  " + currentYear);
                        if (day.length() == 1) {
                            day = "0" + day;
                        }
                        if (month.length() == 1) {
                            month = "0" + month;
                        }
                        String selectd_date = day + " " + month + " " + year;
                        dateString = ChangeDateFormat(selectd_date);
                        System.out.println(dateString);
                        String time = showTime(hour, minute);
                        txt.setText(dateString + " " + time);
                    }
                });

        final TextView save_it = (TextView) dialog.findViewById(R.id.date_time_save);
        final TextView cancel = (TextView) dialog.findViewById(R.id.date_time_cancel);
        save_it.setTypeface(textFont);
        cancel.setTypeface(textFont);
        save_it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank dialog text falls back to the current date and time, so the label is
                // never left empty.
                if (Constants.checkString(txt.getText().toString().trim())) {
                    date.setText(txt.getText().toString().trim());
                } else {
                    date.setText(getCurrentDateTime());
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
        dialog.show();

        time_picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay,
                                      int minutee) {
                hour = hourOfDay;
                minute = minutee;
                String time = showTime(hour, minute);
                time_picker.setCurrentHour(hour);
                time_picker.setCurrentMinute(minute);
                txt.setText(dateString + " " + time);
            }
        });
    }

    /**
     * Converts "dd MM yyyy" to "dd MMM yyyy". It returns an empty string if the input does not
     * parse.
     */
    private String ChangeDateFormat(String edt_date1) {
        String timeRes = "";
        String mytime = edt_date1;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MM yyyy");
        try {
            Date myDate = dateFormat.parse(mytime);
            SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMM yyyy");
            timeRes = timeFormat.format(myDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeRes;
    }

    /**
     * Converts a 24-hour time to 12-hour form: 0 gives 12 AM, 12 gives 12 PM, 15 gives 3 PM.
     * Minutes are padded, so (9, 5) gives "9:05 AM". The hour is not padded. It also overwrites
     * the format field.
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

    private String getCurrentDateTime() {
        String dateTime = "";
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat df1;
            df1 = new SimpleDateFormat("dd MMM yyyy");
            String formattedDate = df1.format(calendar.getTime());
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            String formattedTime = showTime(hour, minute);
            dateTime = formattedDate + " " + formattedTime;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dateTime;
    }

    /**
     * The code is based on the country of the current GPS fix when one exists. The result can be
     * null.
     */
    private String getCountryCode() {
        String country = "";
        String country_code = null;
        if (gps.getLocation() != null) {
            Double latitude = gps.getLatitude();
            Double longitude = gps.getLongitude();
            System.out.println("second location is    " + latitude + "   " + longitude);
            country = Constants.fetchCityNameUsingGoogleMap(latitude, longitude);
            System.out.println("secnod con is   " + country);
            CountryCodes ccodes = new CountryCodes();
            country_code = ccodes.getPhone(country);
        } else {
            String locale = getResources().getConfiguration().locale.getCountry();
            if (Constants.checkString(locale)) {
                CountryCodes ccodes = new CountryCodes();
                String country_code1 = ccodes.getPhone(country);
                if (Constants.checkString(country_code1)) {
                    country_code = country_code1;
                }
            }
        }
        return country_code;
    }

    private void showBookingOverLay(boolean show) {
        if (show) {
            bookDialogShow = true;
            date.setText(getCurrentDateTime());
            mainLayout.setVisibility(View.VISIBLE);
            expand.setVisibility(View.VISIBLE);
            toAddress.requestFocus();
            mapMarkerIcon.setImageResource(R.drawable.destnaddress_pin);
            mapMarkerIcon.setVisibility(View.VISIBLE);
            // clear() removes every map object, so the marker lists and userMarker are reset to
            // match.
            GOOGLE_MAP.clear();
            shownMarkerList = new ArrayList<HashMap<String, String>>();
            // New lists are assigned instead of clearing the old ones, so anything still holding
            // the previous static lists keeps the old markers.
            markerList = new ArrayList<Marker>();
            userMarker = null;
            if (mapCircle != null) {
                mapCircle.remove();
            }
        } else {
            mainLayout.setVisibility(View.GONE);
            expand.setVisibility(View.GONE);
            mapMarkerIcon.setVisibility(View.GONE);
            bookDialogShow = false;
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
            // Booking state and the map are reset only while connected. Offline, only the header
            // turns red.
            if (Constants.isConnected(getApplicationContext())) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                MAP_MOVED_MANUALLY = true;
                Constants.BOOKING_START_LATI = 0.0;
                Constants.BOOKING_START_LONGI = 0.0;
                Constants.PIN_CLICK_LATI = 0.0;
                Constants.PIN_CLICK_LONGI = 0.0;
                Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
                // The current camera target is kept, so hiding the overlay resets the zoom level
                // without moving the map.
                LatLng current = GOOGLE_MAP.getCameraPosition().target;
                shownMarkerList = new ArrayList<HashMap<String, String>>();
                markerList = new ArrayList<Marker>();
                userMarker = null;
                if (mapCircle != null) {
                    mapCircle.remove();
                }
                GOOGLE_MAP.moveCamera(CameraUpdateFactory
                        .newLatLngZoom(current, Constants.CAMERA_ZOOM_LEVEL));
            } else {
                headerLayout.setBackgroundColor(Color.RED);
            }
        }
    }

    /**
     * Filled either from a map pin by fecthAddress or from the geocode reply in
     * validateAddressAsytask. They stay 0.0 until one of these sets them.
     */
    double startBookLati = 0.0, startBookLongi = 0.0, endBookLati = 0.0, endBookLongi = 0.0;

    // position 1 fills the source address, position 2 the destination address
    private void fecthAddress(final double lati, final double longi, final int position) {
        new AsyncTask<Object, Object, Object>() {

            boolean success = false;
            String whole_addres;

            @Override
            protected String doInBackground(Object... params) {
                String result = "";
                try {
                    // If the location cannot be read, success stays false and onPostExecute shows
                    // the settings alert.
                    if (gps.canGetLocation()) {
                        whole_addres = gps.getWholeAddressForContacts(MapScreenActivity.this, lati, longi);
                        // The accuracy is truncated to whole metres. A null location throws here
                        // before success is set, so the settings alert is shown instead.
                        current_accuracy = (int) gps.getLocation().getAccuracy();
                        System.out.println("whole adress    " + whole_addres);
                        success = true;
                    } else {
                        success = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (!success) {
                    gps.showSettingsAlert();
                } else {
                    // An empty reverse-geocoded address leaves every field and flag unchanged. A
                    // filled one also counts as already validated, so check_cred skips the web
                    // lookup.
                    if (Constants.checkString(whole_addres)) {
                        // The search box is filled for either position.
                        mapSearch.setText(whole_addres);
                        if (position == 2) {
                            toAddress.setText(whole_addres);
                            endBookLati = lati;
                            endBookLongi = longi;
                            destinationValid = true;
                            destinationChecked = true;
                        } else if (position == 1) {
                            fromAddress.setText(whole_addres);
                            startBookLati = lati;
                            startBookLongi = longi;
                            sourceValid = true;
                            sourceChecked = true;
                        }
                        // Location accuracy is in metres. A fix worse than 10 m sets the flag to
                        // "1", for example 25 m gives "1" and 8 m gives "0". This uses the
                        // accuracy of the current GPS fix, not of the lati/longi passed in.
                        if (current_accuracy > 10) {
                            bookingautoconnect = "1";
                        } else {
                            bookingautoconnect = "0";
                        }
                    }
                }
            }
        }.execute(null, null, null);
    }

    class validateAddressAsytask extends AsyncTask<String, String, String> {

        String message, result, startAddress, endAddress, response;
        ProgressDialog dialog;
        WebServiceParse service_parse;
        boolean success = false;

        /**
         * The text is both the progress dialog message and the mode switch. It must equal
         * VALIDATE_SOURCE or VALIDATE_DESTINATION, or no coordinates are stored.
         */
        public validateAddressAsytask(String text) {
            message = text;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The address texts are read here on the UI thread, because doInBackground must not
            // touch the views.
            startAddress = fromAddress.getText().toString().trim();
            endAddress = toAddress.getText().toString().trim();
            dialog = new ProgressDialog(MapScreenActivity.this);
            // The feature request must run before show(), which installs the content.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage(message);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            service_parse = new WebServiceParse();
            try {
                if (message.equalsIgnoreCase(Constants.VALIDATE_SOURCE)) {
                    response = service_parse.getValidationRes(Constants.GEO_CODE, startAddress, Constants.GB);
                } else if (message.equalsIgnoreCase(Constants.VALIDATE_DESTINATION)) {
                    response = service_parse.getValidationRes(Constants.GEO_CODE, endAddress, Constants.GB);
                }
                System.out.println("responseeeeeeeeeeeeeeee    " + response);
                if (Constants.checkString(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject instanceof JSONObject) {
                        try {
                            // Only the first GeoCodeList entry is used. A missing or empty array
                            // throws here and is treated as a failed validation.
                            JSONObject jsonObj = jsonObject.optJSONArray("GeoCodeList").getJSONObject(0);
                            if (message.equalsIgnoreCase(Constants.VALIDATE_SOURCE)) {
                                startBookLati = Double.parseDouble(jsonObj.getString("Latitude"));
                                startBookLongi = Double.parseDouble(jsonObj.getString("Longitude"));
                            } else if (message.equalsIgnoreCase(Constants.VALIDATE_DESTINATION)) {
                                endBookLati = Double.parseDouble(jsonObj.getString("Latitude"));
                                endBookLongi = Double.parseDouble(jsonObj.getString("Longitude"));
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

            // The outcome is passed to onPostExecute through the success field, not through the
            // return value.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The dismiss is guarded and the dialog reference is always dropped, so a window
                // that is already gone cannot crash the result handler.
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
                    sourceValid = true;
                    sourceChecked = true;
                } else if (message.equalsIgnoreCase(Constants.VALIDATE_DESTINATION)) {
                    destinationValid = true;
                    destinationChecked = true;
                }
            } else {
                // A failed validation still marks the address as checked, with valid left false.
                if (message.equalsIgnoreCase(Constants.VALIDATE_SOURCE)) {
                    sourceValid = false;
                    sourceChecked = true;
                } else if (message.equalsIgnoreCase(Constants.VALIDATE_DESTINATION)) {
                    destinationValid = false;
                    destinationChecked = true;
                }
                Constants.customToast(MapScreenActivity.this, "Address not validated.").show();
            }
        }
    }

}
