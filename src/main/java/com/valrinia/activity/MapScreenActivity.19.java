package com.valrinia.activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.valrinia.R;
import com.valrinia.model.GPSTracker;
import com.valrinia.model.TouchableWrapper;
import com.valrinia.util.Constants;
import com.valrinia.util.CustomAutoCompleteEditText;
import com.valrinia.webservice.JSONMethods;
import com.valrinia.webservice.PlaceJSONParser;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

public class MapScreenActivity extends FragmentActivity implements View.OnClickListener, GoogleMap.OnCameraChangeListener,
        GoogleApiClient.OnConnectionFailedListener, SensorEventListener,
        TouchableWrapper.DoubleClickCustomInterface, TouchableWrapper.SingleClickCustomInterface {

    public static GPSTracker gps;
    static CustomAutoCompleteEditText mapSearch;
    CustomAutoCompleteEditText fromAddress;
    CustomAutoCompleteEditText toAddress;
    RelativeLayout headerLayout;
    Bitmap imageData = null;
    ProgressDialog dialog = null;
    JSONMethods jsonMethod = null;

    double startLati=0.0,startLongi=0.0;

    ParserTask parserTask;

    // for mapserch
    private class PlacesTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... place) {
            // For storing data from web service
            String data = "";
            String key = "key="+ Constants.GOOGLE_PLACE_AUTOCOMPLETE_KEY;

            String input="";
            try {
                // Encoding keeps user text such as "Main St & 5th" from splitting the query: it is
                // sent as "Main+St+%26+5th". If encoding ever failed, input would stay empty and
                // the request would go out without an input parameter.
                input = "input="+URLEncoder.encode(place[0],"utf-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            String types = "types=geocode";
            String sensor = "sensor=false";
            String parameters = input+"&"+types+"&"+sensor+"&"+key;
            String output = "json";
            String url = "https://maps.googleapis.com/maps/api/place/autocomplete/"+output+"?"+parameters;

            // the API key is left out of the log
            System.out.println("places url to calll        "+input+"&"+types+"&"+sensor);

            try{
                data = downloadUrl(url);
            }catch(Exception e){
                Log.d("Background Task",e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The header colour shows connectivity: primary when connected, red otherwise.
            // Offline, the reply is not parsed at all.
            if (Constants.isConnected(MapScreenActivity.this)) {

                headerLayout.setBackgroundColor(getResources().getColor(
                        R.color.colorPrimary));


                parserTask = new ParserTask();
                parserTask.execute(result);
            } else {
                headerLayout.setBackgroundColor(Color.RED);

            }

        }
    }




    /** A class to parse the Google Places in JSON format */
    private class ParserTask extends AsyncTask<String, Integer, List<HashMap<String,String>>>{

        JSONObject jObject;

        @Override
        protected List<HashMap<String, String>> doInBackground(String... jsonData) {

            List<HashMap<String, String>> places = null;

            PlaceJSONParser placeJsonParser = new PlaceJSONParser();

            try{
                jObject = new JSONObject(jsonData[0]);

                // Getting the parsed data as a List construct
                places = placeJsonParser.parse(jObject);
                // A null list from the parser throws here. The exception is caught and null is
                // returned, so the current suggestions are kept.
                System.out.println("places data download   "+places.size());

            }catch(Exception e){
                Log.d("Exception",e.toString());
            }
            return places;
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {

            // nothing could be parsed, keep the current suggestions
            if (result == null) {
                return;
            }

            // Each suggestion map's "description" entry fills the single text line of the list
            // row.
            String[] from = new String[] { "description"};
            int[] to = new int[] { android.R.id.text1 };

            // Creating a SimpleAdapter for the AutoCompleteTextView
            SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), result, android.R.layout.simple_list_item_1, from, to);

            // Setting the adapter
            mapSearch.setAdapter(adapter);
            // One adapter is shared by all three fields, so each shows the same suggestions
            // whichever field was typed in. All three fields must be non-null.
            fromAddress.setAdapter(adapter);
            toAddress.setAdapter(adapter);


        }
    }


    String driveravail;
    class DriverStatusTask extends AsyncTask<String, String, String> {


        JSONObject json;
        String response;
        boolean success;
        String result;




        @Override
        protected void onPreExecute() {

            dialog = new ProgressDialog(MapScreenActivity.this);
            // A window feature has to be requested before the dialog is shown, or the request is
            // rejected.
            dialog.getWindow().requestFeature(
                    Window.FEATURE_NO_TITLE);
            dialog.setMessage("Saving...");

            dialog.setCancelable(false);
            // The dialog is only shown while the activity is not finishing. This avoids adding a
            // window to an activity that is going away.
            if (!isFinishing()) {
                dialog.show();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            JSONMethods jsonMethod = new JSONMethods();

            try {
                // The driveravail field is read when the task runs, not when it is created, so it
                // must be set before execute.
                response = jsonMethod.DriverAvail(driveravail
                );

                json = new JSONObject(response);

                // optString gives "" for a missing key, so a reply without "result" counts as
                // failure. If an exception is thrown, success keeps its default of false.
                if (json.optString("result").toLowerCase()
                        .equalsIgnoreCase("success")) {
                   success=true;
                } else
                   success=false;

            } catch (Exception e) {
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Dismissing can throw if the window is already detached. Such errors are ignored,
                // and the shared dialog reference is cleared either way.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

            } catch (final IllegalArgumentException e) {

            } catch (final Exception e) {

            } finally {
                dialog = null;

            }
            // The driver status is only re-fetched after a successful save while a connection is
            // present. Every other case turns the header red.
            if (Constants.isConnected(MapScreenActivity.this)) {
                if(success){
                    headerLayout.setBackgroundColor(getResources().getColor(
                            R.color.colorPrimary));

                    RetriveDriverStatusTask();
                }else{
                    headerLayout.setBackgroundColor(Color.RED);
                }

            } else {
                headerLayout.setBackgroundColor(Color.RED);

            }


        }
    }

    //Add Places Task
    Marker add_place_marker=null;
    ImageView locateIcon;
    double p_lati=0.0,p_longi=0.0;
    private class addPlacesTask extends
            AsyncTask<String, String, String> {


        String response = null;
        String result = null;
        String point_of_interest_id = "";
        boolean success = false;
        JSONObject jsonObject;
        String place_name="";
        String place_lati="0.0";
        String place_longi="0.0";
        ProgressDialog place_dialog = null;
        /**
         * The constructor also overwrites the activity's p_lati and p_longi. They hold the
         * coordinates of the most recently created task, even before that task runs.
         */
        public addPlacesTask(String place_name,double lati,double longii) {
            this.place_name=place_name;
            this.place_lati= String.valueOf(lati);
            this.place_longi= String.valueOf(longii);
            p_lati=lati;
            p_longi=longii;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The static gps field is replaced on every run, and uploadPhoto reads the same field.
            // An upload therefore uses the tracker from the latest add-place task, so gps must be
            // set before an upload runs.
            gps = new GPSTracker(MapScreenActivity.this);

            place_dialog = new ProgressDialog(MapScreenActivity.this);
            place_dialog.getWindow().requestFeature(
                    Window.FEATURE_NO_TITLE);
            place_dialog.setMessage("Adding Place...");

            place_dialog.setCancelable(false);
            if (!isFinishing()) {
                place_dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                jsonMethod = new JSONMethods();

                // The coordinates travel as strings and are parsed back here. Double.toString
                // output round-trips exactly, so 12.5 becomes "12.5" and parses back to 12.5 with
                // no loss.
                String pointOfInterestAddress = gps.getWholeAddressForContacts(MapScreenActivity.this,Double.parseDouble(place_lati),Double.parseDouble(place_longi));

                response = jsonMethod.addPlaces(place_lati,
                        place_longi,
                        pointOfInterestAddress,place_name);

                if (Constants.checkString(response)) {
                    response = String.valueOf(response);
                    if (response instanceof String) {

                        success = true;
                        point_of_interest_id = response.trim();

                    } else {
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
                } else {
                    result = Constants.ERROR;
                    success = false;

                }
            } catch (Exception exx) {
                // Any exception, including a failed coordinate parse or address lookup, is
                // reported as Constants.ERROR.
                exx.printStackTrace();
                success = false;
                result = Constants.ERROR;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                if (place_dialog != null && place_dialog.isShowing()) {
                    place_dialog.dismiss();
                }

            } catch (final IllegalArgumentException e) {

            } catch (final Exception e) {

            } finally {
                place_dialog = null;

            }

            if (success == true) {
                // add_place_marker must be non-null whenever a save succeeds. The temporary marker
                // is removed only on success.
                add_place_marker.remove();

                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // The keyboard is closed using the window token of locateIcon, which must already
                // be attached.
                imm.hideSoftInputFromWindow(locateIcon.getWindowToken(), 0);


                // after add places on current location again call passenger task
                if(Constants.COMPASS_TOGGLE_COUNTER==1 && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")){
                    // The passenger place task is re-run only when the compass toggle counter is 1
                    // and getIsUser is "true".
                    if (Constants.isConnected(MapScreenActivity.this)) {

                        headerLayout.setBackgroundColor(getResources().getColor(
                                R.color.colorPrimary));

                        passengerPlaceTask();

                    } else {
                        headerLayout.setBackgroundColor(Color.RED);

                    }
                }




            } else {
                // result holds either the server's "result" value or Constants.ERROR.
                Constants.connectionfailedDialog(MapScreenActivity.this, result);

            }
        }

    }



    //  upload image
    class uploadPhoto extends
            AsyncTask<String, String, String> {

        String response, result;
        String latitude,longitude;
        float accuracy;
        boolean success = false;
        JSONObject jsonObject;
        String photoText = null, businessid,
                driverid = null;

        public uploadPhoto() {
            photoText = null;
            // The business and driver ids are captured when the task is created, not when it runs.
            businessid = Constants.USER_MODEL.getBusinessId();
            driverid = Constants.USER_MODEL.getDriverId();
        }

        @Override
        protected String doInBackground(String... params) {
            if (gps.canGetLocation()) {
                accuracy = gps.getLocation().getAccuracy();
                latitude = String.valueOf(gps.getLatitude());
                longitude = String.valueOf(gps.getLongitude());
            } else {
                // Without a location fix the start coordinates are sent instead, and accuracy
                // keeps its default of 0.0.
                longitude = String.valueOf(startLongi);
                latitude = String.valueOf(startLati);
            }
            jsonMethod = new JSONMethods();
            try {

                if (imageData != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    imageData.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] byte_arr = stream.toByteArray();
                    photoText = "data:image/png;base64,"
                            + com.valrinia.model.Base64.encodeBytes(byte_arr);

                } else
                    photoText = null;
            } catch (Exception e) {

                // If compression fails, photoText stays null and the upload still goes ahead
                // without an image.
                e.printStackTrace();
            }

            // The upload is sent even with no image, carrying a null photo and possibly an
            // accuracy of 0.0.
            response = jsonMethod.uploadPhoto(photoText, longitude,
                    latitude, String.valueOf(accuracy));

            if (Constants.checkString(response)) {
                try {
                    if (response instanceof String) {

                        success = true;
                    } else {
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

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Only failures are reported to the user; a successful upload shows nothing.
            if (!success) {
                Constants.connectionfailedDialog(MapScreenActivity.this, result);
            }


        }
    }

}
