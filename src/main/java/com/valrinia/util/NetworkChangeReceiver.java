/*
 * Turns system connectivity broadcasts into a local "internet" broadcast whose boolean "status"
 * extra says whether Wi-Fi or mobile data is available. The WIFI_CONNECTED and MOBILE_CONNECTED
 * flags remember the last reported type. A repeated event for the same type therefore sends
 * nothing, while a switch between types sends true again.
 */
package com.valrinia.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class NetworkChangeReceiver extends BroadcastReceiver {

    public NetworkChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int status = Constants.getConnectivityStatus(context);
        // Any other status clears both flags and broadcasts false every time, even if false was
        // already sent.
        if ((status == Constants.WIFI) || (status == Constants.MOBILE)) {
            if (status == Constants.WIFI) {
                if (!Constants.WIFI_CONNECTED) {
                    Constants.WIFI_CONNECTED = true;
                    Constants.MOBILE_CONNECTED = false;
                    // MAP_FRIEND_CALL is reset on every reported change.
                    Constants.MAP_FRIEND_CALL = false;
                    Intent localIntent = new Intent("internet");
                    localIntent.putExtra("status", true);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
                }
            } else if (status == Constants.MOBILE) {
                if (!Constants.MOBILE_CONNECTED) {
                    Constants.MOBILE_CONNECTED = true;
                    Constants.WIFI_CONNECTED = false;
                    Constants.MAP_FRIEND_CALL = false;
                    Intent localIntent = new Intent("internet");
                    localIntent.putExtra("status", true);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
                }
            }
        } else {
            Constants.MOBILE_CONNECTED = false;
            Constants.WIFI_CONNECTED = false;
            Constants.MAP_FRIEND_CALL = false;
            Intent localIntent = new Intent("internet");
            localIntent.putExtra("status", false);
            LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
        }
    }
}
