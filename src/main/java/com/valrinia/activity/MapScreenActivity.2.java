package com.valrinia.activity;

import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.valrinia.R;
import com.valrinia.model.TouchableWrapper;
import com.valrinia.util.Constants;

/**
 * Map screen. Its book bar touch listener changes the bar's image and the
 * compass pin tint on touch down and dispatches the chosen action on touch up.
 */
public class MapScreenActivity extends FragmentActivity implements
		View.OnClickListener, GoogleMap.OnCameraChangeListener, GoogleApiClient.OnConnectionFailedListener,
		SensorEventListener, TouchableWrapper.DoubleClickCustomInterface,
		TouchableWrapper.SingleClickCustomInterface {


    /**
     * bookBar receives the touches handled below. compassPinImage only has its tint changed from
     * here: it is darkened while a compass region is pressed and cleared when the press is
     * released inside one.
     */
    ImageView bookBar,compassPinImage;
    /**
     * Holds the last dispatched action, "compass", "book_now" or "help_me". It starts empty and
     * keeps its value between gestures, because only a release inside a region writes it.
     */
    String clicked_button = "";
    //--------------------------------------------- OnTouchListener Listener for Book bar
    View.OnTouchListener BookBarListener = new View.OnTouchListener() {
        // Display.getWidth() is deprecated, which is why the warning is suppressed. It gives the
        // display width in pixels, not the bar's width.
        @SuppressWarnings("deprecation")
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            // The display is looked up again on every touch event, so no width is kept between
            // events.
            Display display = Constants.getDeviceDimension(MapScreenActivity.this);
            // The X bounds below are fractions of this width, while getX() is measured from the
            // bar's left edge. The regions line up with the bar only when the bar is as wide as
            // the display and starts at x = 0. Example: a width of 1080 puts the first compass
            // band between (int)(1080*0.406)=438 and (int)(1080*0.593)=640 px.
            float screenWidth = display.getWidth();
            // Only ACTION_DOWN and ACTION_UP are handled, so moves and cancels fall through with
            // no change. getAction() is compared whole, so a second finger's pointer events never
            // match either value.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // The regions are tested in order and the first match wins: every compass region
                // comes before the left (book now) ones, and those come before the right (help)
                // ones. A later, wider region therefore only gets the area the earlier ones leave
                // over. Y bounds are fractions of the bar's height, truncated by the int cast.
                // With a 200 px bar, this first band runs from 74 to 120 px.
                if (motionEvent.getX() >= (int) (screenWidth * 0.406)
                        && motionEvent.getX() <= (int) (screenWidth * 0.593)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.37)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.6)) {// Compass
                    // The user role is checked before the driver role, so if both read "true" the
                    // user image wins. If neither does, the bar image is left unchanged but the
                    // pin is still tinted.
                    if (Constants.checkString(Constants.USER_MODEL.getIsUser()) && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.booknow_center);
                    } else if (Constants.checkString(Constants.USER_MODEL.getIsDriver()) && Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                        // A counter of exactly 1 picks the orange variant, and any other value
                        // gives red. The same test is repeated in every branch and on release, so
                        // the pressed and idle images keep the same colour.
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_center_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_center_red);
                        }
                    }
                    // Alpha 75 of 255 lays black at about 29% opacity over the pin to show it as
                    // pressed. Only the compass regions do this; the side regions leave the pin
                    // alone.
                    compassPinImage.setColorFilter(Color.argb(75, 0, 0, 0));
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.431)
                        && motionEvent.getX() <= (int) (screenWidth * 0.571)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.4)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.2)) {// Compass
                    // Upper
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.booknow_center);
                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_center_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_center_red);
                        }
                    }
                    compassPinImage.setColorFilter(Color.argb(75, 0, 0, 0));
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.440)
                        && motionEvent.getX() <= (int) (screenWidth * 0.560)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.25)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.1)) {// Compass
                    // Top
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.booknow_center);
                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_center_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_center_red);
                        }
                    }
                    compassPinImage.setColorFilter(Color.argb(75, 0, 0, 0));
                }

                else if (motionEvent.getX() >= (int) (screenWidth * 0.440)
                        && motionEvent.getX() <= (int) (screenWidth * 0.560)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.75)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.90)) {// Compass
                    // Bottom
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.booknow_center);
                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_center_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_center_red);
                        }
                    }
                    compassPinImage.setColorFilter(Color.argb(75, 0, 0, 0));
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.431)
                        && motionEvent.getX() <= (int) (screenWidth * 0.571)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.84)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.7)) {// Compass Lower
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.booknow_center);
                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_center_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_center_red);
                        }
                    }
                    compassPinImage.setColorFilter(Color.argb(75, 0, 0, 0));
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.432)
                        && motionEvent.getX() <= (int) (screenWidth * 0.571)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.1)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.90)) {// Compass center
                    // This band covers x 0.432 to 0.571 of the width and y 0.1 to 0.9 of the
                    // height, which takes in almost all of the narrower compass bands above. Those
                    // bands only matter where they reach past it, such as the first band's 0.406
                    // to 0.593 width or the 0.431 left edge of two others.
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.booknow_center);
                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_center_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_center_red);
                        }
                    }
                    compassPinImage.setColorFilter(Color.argb(75, 0, 0, 0));
                }

                else if (motionEvent.getX() <= (int) (screenWidth * 0.371)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.407)) {// left
                    // top
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        // The four left regions form a staircase: the lower the touch, the further
                        // right the region reaches. On a 1000 px wide display the region ends at
                        // 371 px from 0.407 of the height down, 378 px from 0.64, 399 px from
                        // 0.77, and 435 px between 0.77 and 0.913. Because the first match wins,
                        // each later step only adds the strip beyond the previous one, and the
                        // compass centre band has already taken x from 432 px up to a y of 0.9.
                        bookBar.setImageResource(R.drawable.booknow_left);
                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_left_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_left_red);
                        }
                    }
                }

                else if (motionEvent.getX() <= (int) (screenWidth * 0.378)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.640)) {// left
                    // bottom
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.booknow_left);
                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_left_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_left_red);
                        }
                    }
                } else if (motionEvent.getX() <= (int) (screenWidth * 0.399)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.77)) {// left
                    // bottom
                    // very
                    // down
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.booknow_left);
                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_left_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_left_red);
                        }
                    }
                }

                else if (motionEvent.getX() <= (int) (screenWidth * 0.435)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.77)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.913)) {// Left
                    // bottom
                    // just
                    // left
                    // of
                    // compass
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.booknow_left);
                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_left_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_left_red);
                        }
                    }
                }

                else if (motionEvent.getX() >= (int) (screenWidth * 0.628)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.407)) {// Help
                    // This mirrors the left staircase for the help side. On a 1000 px display the
                    // region starts at 628 px from 0.407 of the height down, 621 px from 0.64, 600
                    // px from 0.77, and 564 px between 0.77 and 0.913.
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.booknow_right);
                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_right_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_right_red);
                        }
                    }
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.621)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.640)) {// Help
                    // Bottom
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.booknow_right);
                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_right_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_right_red);
                        }
                    }
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.600)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.77)) {// Help
                    // Bottom
                    // very
                    // down
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.booknow_right);
                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_right_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_right_red);
                        }
                    }
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.564)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.77)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.913)) {// Help
                    // Bottom
                    // just
                    // right
                    // of
                    // compass
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.booknow_right);
                    } else if (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_right_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_right_red);
                        }
                    }
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // The release is hit-tested again with the same regions as the press, not matched
                // to where the press landed. A release outside every region does not restore the
                // bar image, clear the tint or dispatch an action.
                if (motionEvent.getX() >= (int) (screenWidth * 0.406)
                        && motionEvent.getX() <= (int) (screenWidth * 0.593)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.37)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.6)) {// Compass
                    // This must be assigned before bookBarClickResponse is called, since that call
                    // is handed this field.
                    clicked_button = "compass";
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        // This restores the idle bar: a single image for users, and for drivers
                        // the orange or red variant chosen by the same counter test as on press.
                        bookBar.setImageResource(R.drawable.map_book_bar);
                    } else if (Constants.USER_MODEL.getIsDriver()
                            .equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_red);
                        }
                    }
                    // Alpha 0 makes the filter fully transparent, which undoes the press tint. The
                    // side regions skip this step because they never tint the pin.
                    compassPinImage.setColorFilter(Color.argb(0, 0, 0, 0));
                    // The action runs after the image and tint are reset, so the bar already looks
                    // idle when it starts. It runs even when neither role flag reads "true" and
                    // the image was left unchanged.
                    bookBarClickResponse(clicked_button);
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.431)
                        && motionEvent.getX() <= (int) (screenWidth * 0.571)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.4)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.2)) {// Compass
                    // Upper
                    clicked_button = "compass";
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.map_book_bar);
                    } else if (Constants.USER_MODEL.getIsDriver()
                            .equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_red);
                        }
                    }
                    compassPinImage.setColorFilter(Color.argb(0, 0, 0, 0));
                    bookBarClickResponse(clicked_button);
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.440)
                        && motionEvent.getX() <= (int) (screenWidth * 0.560)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.25)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.1)) {// Compass
                    // Top
                    clicked_button = "compass";
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.map_book_bar);
                    } else if (Constants.USER_MODEL.getIsDriver()
                            .equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_red);
                        }
                    }
                    compassPinImage.setColorFilter(Color.argb(0, 0, 0, 0));
                    bookBarClickResponse(clicked_button);
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.440)
                        && motionEvent.getX() <= (int) (screenWidth * 0.560)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.75)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.90)) {// Compass
                    // Bottom
                    clicked_button = "compass";
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.map_book_bar);
                    } else if (Constants.USER_MODEL.getIsDriver()
                            .equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_red);
                        }
                    }
                    compassPinImage.setColorFilter(Color.argb(0, 0, 0, 0));
                    bookBarClickResponse(clicked_button);
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.431)
                        && motionEvent.getX() <= (int) (screenWidth * 0.571)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.84)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.7)) {// Compass Lower
                    clicked_button = "compass";
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.map_book_bar);
                    } else if (Constants.USER_MODEL.getIsDriver()
                            .equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_red);
                        }
                    }
                    compassPinImage.setColorFilter(Color.argb(0, 0, 0, 0));
                    bookBarClickResponse(clicked_button);
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.432)
                        && motionEvent.getX() <= (int) (screenWidth * 0.571)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.1)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.90)) {// Compass center
                    clicked_button = "compass";
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.map_book_bar);
                    } else if (Constants.USER_MODEL.getIsDriver()
                            .equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_red);
                        }
                    }
                    compassPinImage.setColorFilter(Color.argb(0, 0, 0, 0));
                    bookBarClickResponse(clicked_button);
                } else if (motionEvent.getX() <= (int) (screenWidth * 0.371)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.407)) {// left
                    // top
                    clicked_button = "book_now";

                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.map_book_bar);
                    } else if (Constants.USER_MODEL.getIsDriver()
                            .equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_red);
                        }
                    }
                    // Book-now releases reset the bar image but have no pin tint to clear.
                    bookBarClickResponse(clicked_button);
                } else if (motionEvent.getX() <= (int) (screenWidth * 0.378)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.640)) {// left
                    // bottom
                    clicked_button = "book_now";

                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.map_book_bar);
                    } else if (Constants.USER_MODEL.getIsDriver()
                            .equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_red);
                        }
                    }
                    bookBarClickResponse(clicked_button);
                } else if (motionEvent.getX() <= (int) (screenWidth * 0.399)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.77)) {// left
                    // bottom
                    // very
                    // down
                    clicked_button = "book_now";

                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.map_book_bar);
                    } else if (Constants.USER_MODEL.getIsDriver()
                            .equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_red);
                        }
                    }
                    bookBarClickResponse(clicked_button);
                } else if (motionEvent.getX() <= (int) (screenWidth * 0.435)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.77)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.913)) {// Left
                    // bottom
                    // just
                    // left
                    // of
                    // compass
                    clicked_button = "book_now";

                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.map_book_bar);
                    } else if (Constants.USER_MODEL.getIsDriver()
                            .equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_red);
                        }
                    }
                    bookBarClickResponse(clicked_button);
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.628)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.407)) {// Help
                    // Help releases, like the book-now ones, change only the bar image before
                    // dispatching.
                    clicked_button = "help_me";

                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.map_book_bar);
                    } else if (Constants.USER_MODEL.getIsDriver()
                            .equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_red);
                        }
                    }
                    bookBarClickResponse(clicked_button);
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.621)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.640)) {// Help
                    // Bottom
                    clicked_button = "help_me";

                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.map_book_bar);
                    } else if (Constants.USER_MODEL.getIsDriver()
                            .equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_red);
                        }
                    }
                    bookBarClickResponse(clicked_button);
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.600)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.77)) {// Help
                    // Bottom
                    // very
                    // down
                    clicked_button = "help_me";

                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.map_book_bar);
                    } else if (Constants.USER_MODEL.getIsDriver()
                            .equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_red);
                        }
                    }
                    bookBarClickResponse(clicked_button);
                } else if (motionEvent.getX() >= (int) (screenWidth * 0.564)
                        && motionEvent.getY() >= (int) (bookBar.getHeight() * 0.77)
                        && motionEvent.getY() <= (int) (bookBar.getHeight() * 0.913)) {// Help
                    // Bottom
                    // just
                    // right
                    // of
                    // compass
                    clicked_button = "help_me";
                    if (Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                        bookBar.setImageResource(R.drawable.map_book_bar);
                    } else if (Constants.USER_MODEL.getIsDriver()
                            .equalsIgnoreCase("true")) {
                        if (Constants.COMPASS_TOGGLE_COUNTER == 1) {
                            bookBar.setImageResource(R.drawable.my_booking_orange);
                        } else {
                            bookBar.setImageResource(R.drawable.my_booking_red);
                        }
                    }
                    bookBarClickResponse(clicked_button);
                }

            }

            // Returning true for every event, handled or not, keeps this view as the gesture's
            // target, so its ACTION_UP is delivered here. Returning false on ACTION_DOWN would
            // stop the later events from arriving. It also keeps the view's own click handling
            // from seeing the touch.
            return true;
        }
    };

}
