package com.valrinia.activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.pusher.client.channel.PresenceChannel;
import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.User;
import com.valrinia.R;
import com.valrinia.model.TouchableWrapper;
import com.valrinia.picasso.Callback;
import com.valrinia.picasso.Picasso;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;
import java.util.ArrayList;
import java.util.Set;

/**
 * The marker_* view fields are filled by CustomInfoWindowAdapter.getInfoWindow and are null until
 * the first info window is built.
 */
public class MapScreenActivity extends FragmentActivity implements View.OnClickListener,GoogleMap.OnCameraChangeListener, GoogleApiClient.OnConnectionFailedListener, SensorEventListener,
        TouchableWrapper.DoubleClickCustomInterface,TouchableWrapper.SingleClickCustomInterface {

    RelativeLayout marker_layout;
    CircleImageView marker_image;
    TextView marker_name, marker_review_txvw;
    RatingBar marker_ratingbar;

    String format = "";
    /**
     * When true, info windows are built in the dimmed "clicked" style.
     */
    boolean showingMarker = false;

    /* Checks the caller's presence channel and subscribes to it if needed */
    class getCallerAvailability extends AsyncTask<String, String, String> {
        String channelName = null;
        String channelString = null;

        public getCallerAvailability(String string) {
            channelString = string;
        }

        @Override
        protected String doInBackground(String... params) {

            // Presence channels carry the "presence-" prefix, so this name differs from
            // channelString, which is compared to member ids later.
            channelName = "presence-" + channelString;
            final PresenceChannel cha = Constants.MAP_PUSHER.getPresenceChannel(channelName);


            // All presence work is posted to the UI thread, so this background task only builds
            // the channel name and returns null at once. Subscribing, checking membership and
            // starting a call all happen on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean isSubscribed = false;


                    if (cha != null) {
                        isSubscribed = cha.isSubscribed();
                    }

                    System.out.println("subscribed status     " + isSubscribed + "   " + cha);
                    if (isSubscribed) {
                        Constants.CALLING_CHANNEL = cha;
                        // A call starts only while CALL_STATUS is 1 and SERVICE_STARTED is false.
                        // This keeps a repeated availability check from starting a second call.
                        if (Constants.CALL_STATUS== 1) {
                            if (Constants.SERVICE_STARTED) {
                                System.out.println(" no need to call again.");
                            } else {
                                // channelString needs at least three "_"-separated parts. The
                                // receiver id keeps the first three and zeroes the last two, for
                                // example "3_7_12_5_9" becomes "3_7_12_0_0". This matches the ids
                                // checked against PUSHER_ONLINE_LIST in getInfoWindow.
                                String id_arr[] = channelString.split("_");
                                Constants.RECEIVER_ID = id_arr[0] + "_" + id_arr[1] + "_" + id_arr[2] + "_0_0";
                                System.out.println("receiver id ...in getcalleractivity in map screen1111)");
                                Constants.RECEIVER_NAME = Constants.CALLER_NAME;
                                Constants.RECEIVER_TO = Constants.CALLER_ID;
                                Constants.phone.refreshDevicePhone(MapScreenActivity.this);
                            }
                        }

                    } else {
                        try {
                            System.out.println("channnel is     " + channelName);
                            // CALLING_CHANNEL is assigned only if subscribePresence returns. On an
                            // exception it keeps its previous value and the error is only printed.
                            Constants.CALLING_CHANNEL = Constants.MAP_PUSHER
                                    .subscribePresence(channelName,
                                            new PresenceChannelEventListener() {
                                                @Override
                                                public void onEvent(String channel,
                                                                    String event, String data) {
                                                }
                                                @Override
                                                public void onAuthenticationFailure(
                                                        String message, Exception e) {
                                                }

                                                @Override
                                                public void onSubscriptionSucceeded(
                                                        String channelName) {

                                                    System.out.println(" caller subscribe success   " + channelName);

                                                }

                                                @Override
                                                public void onUsersInformationReceived(
                                                        String channel, Set<User> users) {
                                                    // Initial members go through userSubscribed, so they
                                                    // update the online list and the call check exactly
                                                    // as later joins do.
                                                    for (User user : users) {
                                                        userSubscribed(channel, user);
                                                    }
                                                }

                                                @Override
                                                public void userSubscribed(
                                                        String channel, User user) {
                                                    System.out
                                                            .println(String
                                                                    .format("caller new user joined channel [%s]: %s, %s",
                                                                            channel,
                                                                            user.getId(),
                                                                            user.getInfo()));

                                                    if (Constants.PUSHER_ONLINE_LIST == null) {
                                                        Constants.PUSHER_ONLINE_LIST = new ArrayList<String>();
                                                    }
                                                    // Ids are appended without a duplicate check. The
                                                    // removal in userUnsubscribed removes one occurrence
                                                    // per leave.
                                                    Constants.PUSHER_ONLINE_LIST.add(user.getId());


                                                    // In the subscribe path the call is started only
                                                    // when the member whose id matches channelString
                                                    // (case-insensitive) joins, under the same
                                                    // CALL_STATUS and SERVICE_STARTED guard as the
                                                    // already-subscribed path.
                                                    if (user.getId().equalsIgnoreCase(channelString) && Constants.CALL_STATUS == 1) {
                                                        if (Constants.SERVICE_STARTED) {
                                                            System.out.println(" no need to call again.");
                                                        } else {
                                                            String id_arr[] = channelString.split("_");
                                                            Constants.RECEIVER_ID = id_arr[0] + "_" + id_arr[1] + "_" + id_arr[2] + "_0_0";
                                                            System.out.println("receiver id ...in getcalleractivity in map screen22222)");
                                                            Constants.RECEIVER_NAME = Constants.CALLER_NAME;
                                                            Constants.RECEIVER_TO = Constants.CALLER_ID;
                                                            Constants.phone.refreshDevicePhone(MapScreenActivity.this);
                                                        }
                                                    }

                                                }

                                                @Override
                                                public void userUnsubscribed(
                                                        String channel, User user) {
                                                    System.out
                                                            .println(String
                                                                    .format("caller user left channel [%s]: %s %s",
                                                                            channel,
                                                                            user.getId(),
                                                                            user.getInfo()));

                                                    if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(user.getId())) {
                                                        System.out.println("removing channel");
                                                        Constants.PUSHER_ONLINE_LIST.remove(user.getId());
                                                    }

                                                }

                                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
            return null;
        }

    }


    /* Marker Image callback */
    class MarkerCallback implements Callback {
        Marker marker = null;
        MarkerCallback(Marker marker) {
            this.marker = marker;
        }
        @Override
        public void onError() {
            Log.e(getClass().getSimpleName(), "Error loading thumbnail!");
        }

        @Override
        public void onSuccess() {
            // A map info window is drawn as a static image when shown, so an image that Picasso
            // delivers later would not appear. Hiding and showing the window again makes the map
            // call getInfoWindow and redraw it.
            if (marker != null && marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
                marker.showInfoWindow();
            }
        }
    }


    /* Custom info window adapter */
    public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        String marker_entity_name =  "";
        String marker_entity_address = "";
        String marker_reviews = "";
        String marker_rating_value = "";
        String marker_entity_picture = "";
        String marker_entity_time_start = "";
        String markerEntityType = "";

        /**
         * These parsed values are adapter fields and are not reset per call. When a title has no
         * ":" and is not "passenger_place", or a snippet has no ":", the previous marker's values
         * carry over.
         */
        String check_marker_type = "";
        String marker_business_id = "";
        String marker_driver_id = "";
        String marker_person_id = "";
        String marker_booking_id = "";
        String marker_advert_id = "";
        String marker_friend_id = "";

        private View myContentsView;

        /**
         * One view is inflated once and reused for every marker. Each getInfoWindow call restyles
         * and refills it, so anything a call does not set keeps the value from the previous
         * marker.
         */
        public CustomInfoWindowAdapter() {
            myContentsView = getLayoutInflater().inflate(
                    R.layout.custom_pin_info_window, null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            // getInfoWindow always returns a view, so the map never uses this method.
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // The activity's marker_* fields are rebound here to the views of the single inflated
            // layout, so they always point into the info window last built.
            marker_layout = (RelativeLayout)myContentsView.findViewById(R.id.marker_layout);
            marker_image = (CircleImageView) myContentsView.findViewById(R.id.marker_image);
            marker_name = (TextView) myContentsView.findViewById(R.id.marker_name);
            marker_review_txvw = (TextView) myContentsView.findViewById(R.id.marker_reviews);
            marker_ratingbar = (RatingBar) myContentsView.findViewById(R.id.marker_ratingbar);

            // showingMarker selects the dimmed style: grey text, the clicked background and a
            // black overlay at alpha 75 of 255 on the image. Otherwise the text is white and the
            // overlay is fully transparent.
            if(showingMarker) {
                marker_name.setTextColor(Color.parseColor("#b4b4b4"));
                marker_review_txvw.setTextColor(Color.parseColor("#b4b4b4"));
                myContentsView.setBackgroundResource(R.drawable.rounded_corner_orange_clicked);
                marker_image.setColorFilter(Color.argb(75, 0, 0, 0));
            } else {
                marker_name.setTextColor(Color.parseColor("#ffffff"));
                marker_review_txvw.setTextColor(Color.parseColor("#ffffff"));
                myContentsView.setBackgroundResource(R.drawable.rounded_corner_orange_unclicked);
                marker_image.setColorFilter(Color.argb(0, 0, 0, 0));
            }

            Display display = Constants.getDeviceDimension(MapScreenActivity.this);
            // The image is square and sized to 15% of the display width, for example 162 px on a
            // 1080 px wide screen. The cast truncates.
            marker_image.getLayoutParams().width = (int) (display
                    .getWidth() * 0.15);
            marker_image.getLayoutParams().height = (int) (display
                    .getWidth() * 0.15);

            String snippet_value = marker.getSnippet();
            String title_value = marker.getTitle();

            // The title is expected as "type:business:driver:person:booking:advert:friend".
            // Advert_pin and any unknown type need all seven parts, or indexing throws.
            // String.split drops trailing empty fields, so empty trailing ids also shorten the
            // array.
            if(title_value.contains(":")) {
                String split_title_data[] = title_value.split(":");
                String marker_type = split_title_data[0].trim();
                if(marker_type.equalsIgnoreCase("passenger_place")) {
                    check_marker_type = "passenger_place";
                } else if(marker_type.equalsIgnoreCase("Advert_pin")) {
                    check_marker_type = "Advert_pin";
                    marker_business_id = split_title_data[1].trim();
                    marker_driver_id = split_title_data[2].trim();
                    marker_person_id = split_title_data[3].trim();
                    marker_booking_id = split_title_data[4].trim();
                    marker_advert_id = split_title_data[5].trim();
                    marker_friend_id = split_title_data[6].trim();
                }else if(marker_type.equalsIgnoreCase("address")) {
                    check_marker_type = "address";
                } else {
                    check_marker_type = "other_marker";
                    marker_business_id = split_title_data[1].trim();
                    marker_driver_id = split_title_data[2].trim();
                    marker_person_id = split_title_data[3].trim();
                    marker_booking_id = split_title_data[4].trim();
                    marker_advert_id = split_title_data[5].trim();
                    marker_friend_id = split_title_data[6].trim();
                }

            } else if(title_value.equalsIgnoreCase("passenger_place")) {
                check_marker_type = "passenger_place";
            }

            // Reviews and rating are hidden only for passenger_place, Advert_pin and address.
            // Other types and carried-over types show them.
            if(check_marker_type.equalsIgnoreCase("passenger_place") || (check_marker_type.equalsIgnoreCase("Advert_pin")) || (check_marker_type.equalsIgnoreCase("address"))) {
                marker_review_txvw.setVisibility(View.INVISIBLE);
                marker_ratingbar.setVisibility(View.INVISIBLE);
            } else {
                marker_review_txvw.setVisibility(View.VISIBLE);
                marker_ratingbar.setVisibility(View.VISIBLE);
            }

            // The snippet is expected as
            // "name:address:reviews:rating:picture:timeStart:…:entityType", which needs at least
            // eight parts. Index 6 is not read. A shorter snippet throws an index exception.
            if (snippet_value.contains(":")) {
                String split_snippet_data[] = snippet_value.split(":");
                System.out.println("snippet array size :"+split_snippet_data.length);

                for(int i =0 ;i<split_snippet_data.length; i++) {
                    System.out.println(i+" is : "+split_snippet_data[i]);
                }

                marker_entity_name = split_snippet_data[0].trim();
                marker_entity_address = split_snippet_data[1].trim();
                marker_reviews = split_snippet_data[2].trim();
                marker_rating_value = split_snippet_data[3].trim();
                marker_entity_picture = split_snippet_data[4].trim();
                marker_entity_time_start = split_snippet_data[5].trim();
                markerEntityType = split_snippet_data[7].trim();
            }

            if(Constants.checkString(marker_entity_name)) {
                marker_name.setText(marker_entity_name);
            }

            if(check_marker_type.equalsIgnoreCase("other_marker")) {

                if(Constants.checkString(marker_rating_value)) {
                    // Float.parseFloat throws NumberFormatException on a non-numeric rating field.
                    marker_ratingbar.setRating(Float.parseFloat(marker_rating_value));
                } else {
                    marker_ratingbar.setRating(0);
                }

                if(Constants.checkString(marker_reviews)) {
                    // Counts below 2 take the singular, so 0 and 1 give "Review" and 2 or more
                    // give "Reviews". Integer.parseInt throws on a non-numeric count.
                    if (Integer.parseInt(marker_reviews) < 2) {
                        marker_review_txvw.setText("(" + marker_reviews + " Review)");
                    } else {
                        marker_review_txvw.setText("(" + marker_reviews + " Reviews)");
                    }
                } else {
                    marker_review_txvw.setText("(0 Review)");
                }
            }

            if(check_marker_type.equalsIgnoreCase("other_marker") ||
                    (check_marker_type.equalsIgnoreCase("Advert_pin"))) {
                if (Constants.checkString(marker_business_id) && Constants.checkString(marker_driver_id) && Constants.checkString(marker_person_id)) {


                    // Branch order matters. When RESPONSE_BOOK_NOW is not "0", entity type "16"
                    // for a user must be tested before the general user branch, because it loads a
                    // two-part image id and checks a "_0_0_0" online id.
                    if (Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")) {
                        Picasso.with(MapScreenActivity.this)
                                .load(Constants.IMAGE_URL + marker_business_id + "_" + marker_driver_id + "_" + marker_person_id)
                                .error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(marker_image, new MarkerCallback(marker));

                        // The border turns primary when the composed id is in PUSHER_ONLINE_LIST.
                        // For example, business 3, driver 7 and person 12 are looked up as
                        // "3_7_12_0_0".
                        if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(marker_business_id + "_" + marker_driver_id + "_" + marker_person_id + "_0_0")) {
                            marker_image.setBorderColor(getResources().getColor(R.color.colorPrimary));
                        } else {
                            marker_image.setBorderColor(getResources().getColor(R.color.windowBackground));
                        }

                    } else if (!Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")
                            && (markerEntityType.equalsIgnoreCase("16")) && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {

                        Picasso.with(MapScreenActivity.this)
                                .load(Constants.IMAGE_URL + marker_business_id + "_" + marker_driver_id)
                                .error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(marker_image, new MarkerCallback(marker));

                        if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(marker_business_id + "_" + marker_driver_id + "_0_0_0")) {
                            marker_image.setBorderColor(getResources().getColor(R.color.colorPrimary));
                        } else {
                            marker_image.setBorderColor(getResources().getColor(R.color.windowBackground));
                        }

                    } else if (!Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")
                            && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        Picasso.with(MapScreenActivity.this)
                                .load(Constants.IMAGE_URL + marker_business_id + "_" + marker_driver_id + "_" + marker_person_id)
                                .error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(marker_image, new MarkerCallback(marker));

                        if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(marker_business_id + "_" + marker_driver_id + "_" + marker_person_id + "_0_0")) {
                            marker_image.setBorderColor(getResources().getColor(R.color.colorPrimary));
                        } else {
                            marker_image.setBorderColor(getResources().getColor(R.color.windowBackground));
                        }
                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")
                            && !Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")) {
                        // For a driver only the person id is used, padded as "0_0_<person>" for
                        // the image and "0_0_<person>_0_0" for the online check.
                        Picasso.with(MapScreenActivity.this)
                                .load(Constants.IMAGE_URL + "0_0_" + marker_person_id)
                                .error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(marker_image, new MarkerCallback(marker));

                        if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains("0_0_" +  marker_person_id + "_0_0")) {
                            marker_image.setBorderColor(getResources().getColor(R.color.colorPrimary));
                        } else {
                            marker_image.setBorderColor(getResources().getColor(R.color.windowBackground));
                        }
                    }
                    // The width is set even when no branch above matched. In that case the image
                    // and border colour stay as the last marker left them.
                    marker_image.setBorderWidth(5);
                }
            } else {
                // Other marker types show the Base64 picture from the snippet, if any
                if(Constants.checkString(marker_entity_picture)) {
                    // Base64.decode throws IllegalArgumentException on malformed input. If
                    // decodeByteArray returns null, the previous marker's image and border stay in
                    // place.
                    byte[] decodedString = Base64.decode(marker_entity_picture, Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0,
                            decodedString.length);

                    if(decodedByte!=null) {
                        marker_image.setImageBitmap(decodedByte);
                        marker_image.setBorderColor(Color.WHITE);
                        marker_image.setBorderWidth(5);
                    }
                } else {
                    // The placeholder is set first so a reused view does not show the previous
                    // marker's picture. The id fields used below are not parsed for
                    // passenger_place or address titles, so they hold whatever an earlier marker
                    // set.
                    marker_image.setImageResource(R.drawable.dummy_user);
                    if (Constants.checkString(marker_business_id) && Constants.checkString(marker_driver_id) && Constants.checkString(marker_person_id)) {
                        if (Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")) {
                            Picasso.with(MapScreenActivity.this)
                                    .load(Constants.IMAGE_URL + marker_business_id + "_" + marker_driver_id + "_" + marker_person_id)
                                    .error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(marker_image, new MarkerCallback(marker));

                            if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(marker_business_id + "_" + marker_driver_id + "_" + marker_person_id + "_0_0")) {
                                marker_image.setBorderColor(getResources().getColor(R.color.colorPrimary));
                            } else {
                                marker_image.setBorderColor(getResources().getColor(R.color.windowBackground));
                            }

                        } else if (!Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")
                                && (markerEntityType.equalsIgnoreCase("16")) && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {

                            Picasso.with(MapScreenActivity.this)
                                    .load(Constants.IMAGE_URL + marker_business_id + "_" + marker_driver_id)
                                    .error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(marker_image, new MarkerCallback(marker));

                            if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(marker_business_id + "_" + marker_driver_id + "_0_0_0")) {
                                marker_image.setBorderColor(getResources().getColor(R.color.colorPrimary));
                            } else {
                                marker_image.setBorderColor(getResources().getColor(R.color.windowBackground));
                            }
                        } else if (!Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")
                                && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                            Picasso.with(MapScreenActivity.this)
                                    .load(Constants.IMAGE_URL + marker_business_id + "_" + marker_driver_id + "_" + marker_person_id)
                                    .error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(marker_image, new MarkerCallback(marker));

                            if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(marker_business_id + "_" + marker_driver_id + "_" + marker_person_id + "_0_0")) {
                                marker_image.setBorderColor(getResources().getColor(R.color.colorPrimary));
                            } else {
                                marker_image.setBorderColor(getResources().getColor(R.color.windowBackground));
                            }
                        } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")
                                && !Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")) {
                            Picasso.with(MapScreenActivity.this)
                                    .load(Constants.IMAGE_URL + "0_0_" + marker_person_id)
                                    .error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(marker_image, new MarkerCallback(marker));

                            if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains("0_0_" +  marker_person_id + "_0_0")) {
                                marker_image.setBorderColor(getResources().getColor(R.color.colorPrimary));
                            } else {
                                marker_image.setBorderColor(getResources().getColor(R.color.windowBackground));
                            }
                        }
                        marker_image.setBorderWidth(5);
                    }
                }
            }
            return myContentsView;
        }
    }
}
