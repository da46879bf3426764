/*
 * Sets up crash reporting, Parse push handling and a private login preferences file once per
 * process, and runs two repeating map jobs. Each job pairs a java.util.Timer, which fires on its
 * own background thread, with a Handler that forwards the work to the thread that created the
 * Handler. callAsynchronousTask periodically asks MapScreenActivity to fire a location-change
 * event. callAsynchronousTaskToMoveMarker reads GPS fixes and moves the user marker only after a
 * jump-size check. Both jobs read and write static state in Constants and MapScreenActivity.
 */
package com.valrinia.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.parse.Parse;
import com.parse.PushService;
import com.valrinia.activity.MapScreenActivity;
import com.valrinia.activity.SplashActivity;

import io.fabric.sdk.android.Fabric;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class GlobalApplication extends Application {

    /**
     * Set in onCreate; getInstance returns null until the framework has created the application.
     */
    private static GlobalApplication mInstance;
    /**
     * Replaced with a new Timer on each call to callAsynchronousTask; secondTimer is likewise
     * replaced by callAsynchronousTaskToMoveMarker.
     */
    public static Timer timer;
    public static Timer secondTimer;
    /**
     * Each Handler binds to the Looper of the thread that calls the starting method, so these
     * methods need a thread with a Looper, such as the main thread.
     */
    Handler handler, secondHandler;
    SharedPreferences LoginDetailPref;

    public static synchronized GlobalApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        LoginDetailPref = getApplicationContext().getSharedPreferences("MyLoginPrefsFile", 0);
        mInstance = this;
        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        // Push notifications the user opens launch SplashActivity.
        PushService.setDefaultPushCallback(this, SplashActivity.class);
        Constants.getConnectivityStatus(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded by the time the
        // SDKs are initialized.
        MultiDex.install(this);
    }

    /**
     * First run after 5000 ms, then every t ms. A time of 0 gives 15000 ms; otherwise the value is
     * in seconds, so 20 gives 20000 ms. time * 1000 is computed in int before widening, and a
     * negative period makes Timer.schedule throw IllegalArgumentException.
     */
    public void callAsynchronousTask(int time) {
        handler = new Handler();
        timer = new Timer();
        long t;
        if (time == 0) {
            t = 15000;
        } else {
            t = time * 1000;
        }
        System.out.println("pusher move marker task started" + t);
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                // The timer thread only posts; the event fires on the Handler's thread, and only
                // when a user model exists and READY is set. Exceptions are printed and the job
                // keeps running.
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            if (Constants.USER_MODEL != null) {
                                if (Constants.READY) {
                                    MapScreenActivity.locationChangeEventFire();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        timer.schedule(doAsynchronousTask, 5000, t);
    }

    /**
     * Same scheduling as above, with a default period of 5000 ms when time is 0.
     */
    public void callAsynchronousTaskToMoveMarker(int time) {
        secondHandler = new Handler();
        secondTimer = new Timer();
        long t;
        if (time == 0) {
            t = 5000;
        } else {
            t = time * 1000;
        }
        System.out.println("move marker task started " + t);
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                secondHandler.post(new Runnable() {
                    public void run() {
                        try {
                            if (MapScreenActivity.markerList != null && Constants.READY) {
                                if (MapScreenActivity.gps.getLocation() != null && MapScreenActivity.userMarker != null) {
                                    double newLatitude = MapScreenActivity.gps.getLatitude();
                                    double newLongitude = MapScreenActivity.gps.getLongitude();
                                    float bearing = MapScreenActivity.gps.getLocation().getAccuracy();
                                    // Coordinates are compared through their String forms: a
                                    // change in either latitude or longitude passes, and an
                                    // identical fix is skipped.
                                    if (!(String.valueOf(Constants.PASSENGER_PREVIOUS_LATI).equalsIgnoreCase(String.valueOf(newLatitude))) || !(String.valueOf(Constants.PASSENGER_PREVIOUS_LONGI).equalsIgnoreCase(String.valueOf(newLongitude)))) {
                                        // A latitude or longitude of exactly 0.0 counts as no fix.
                                        if (!(String.valueOf(newLatitude).equalsIgnoreCase("0.0"))) {
                                            if (!(String.valueOf(newLongitude).equalsIgnoreCase("0.0"))) {
                                                // Stays 0 while LAST_TIME is 0; otherwise it is the
                                                // whole seconds since the last accepted move,
                                                // truncated, so 12700 ms gives 12.
                                                long diffInSeconds = 0;
                                                if (0 != Constants.LAST_TIME) {
                                                    long currentTimeInMilis = new Date().getTime();
                                                    long difference = currentTimeInMilis - Constants.LAST_TIME;
                                                    diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(difference);
                                                }
                                                LatLng current = MapScreenActivity.userMarker.getPosition();
                                                Projection proj = MapScreenActivity.GOOGLE_MAP.getProjection();
                                                // Converting the marker position to a screen pixel
                                                // and back gives its position as resolved by the
                                                // map's current projection, which is then measured
                                                // against the new fix.
                                                Point startPoint = proj.toScreenLocation(current);
                                                LatLng startLatLng = proj.fromScreenLocation(startPoint);
                                                Location locationA = new Location("point A");
                                                locationA.setLatitude(newLatitude);
                                                locationA.setLongitude(newLongitude);
                                                Location locationB = new Location("point B");
                                                locationB.setLatitude(startLatLng.latitude);
                                                locationB.setLongitude(startLatLng.longitude);
                                                double distance = locationA.distanceTo(locationB);
                                                // The allowed jump grows with elapsed time: 10 s
                                                // gives 3220, so a 500 m jump is accepted and a 4000
                                                // m jump is not.
                                                double speed = 322 * diffInSeconds;
                                                System.out.println("positions    "+Constants.PASSENGER_PREVIOUS_LONGI+"  " + newLongitude + "   "+ Constants.PASSENGER_PREVIOUS_LATI+"   " + newLatitude + "   " + Constants.TRACKING_ON + "   " + distance + "   " + speed + "   " + diffInSeconds);
                                                // Only move the marker when the jump is within the allowed distance for the elapsed time
                                                if (Double.compare(distance, speed) < 0) {
                                                    // Baseline position and time change only on accepted
                                                    // moves, so after a rejection the next fix gets a
                                                    // larger time allowance.
                                                    Constants.PASSENGER_PREVIOUS_LONGI = newLongitude;
                                                    Constants.PASSENGER_PREVIOUS_LATI = newLatitude;
                                                    Constants.LAST_TIME = new Date().getTime();
                                                    System.out.println("marker moved   ");
                                                    MapScreenActivity.moveMarker(newLatitude, newLongitude, bearing);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        secondTimer.schedule(doAsynchronousTask, 5000, t);
    }

}
