/*
 * Turns the system's close-system-dialogs broadcast into listener callbacks. startWatch registers
 * one receiver on the given context, the receiver reads the broadcast's "reason" extra and picks
 * the callback, and stopWatch unregisters it. The listener can be set or replaced at any time;
 * broadcasts that arrive while none is set are dropped.
 */
package com.valrinia.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports Home and Recent-apps key presses, which the system announces by closing its dialogs.
 */
public class HomeWatcher {

    private final Context mContext;
    private OnHomePressedListener mListener;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if (mListener == null) {
                return;
            }
            // A missing "reason" extra gives null, which matches neither string, so that broadcast
            // is ignored.
            if ("homekey".equals(reason)) {
                mListener.onHomePressed();
            } else if ("recentapps".equals(reason)) {
                mListener.onHomeLongPressed();
            }
        }
    };

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    /**
     * Registers the receiver; each call must be paired with one stopWatch().
     */
    public void startWatch() {
        mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void stopWatch() {
        // The platform throws if this receiver is not registered at the time of the call.
        mContext.unregisterReceiver(mReceiver);
    }

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }
}
