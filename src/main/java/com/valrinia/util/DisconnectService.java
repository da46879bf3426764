package com.valrinia.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Disconnects the shared Pusher connection (after logout, a role switch or a dead connection) and
 * stops. PusherInitializationActivity builds a new connection afterwards.
 */
public class DisconnectService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Constants.MAP_PUSHER != null) {
            Constants.MAP_PUSHER.disconnect();
        }
        stopSelf();
        return START_NOT_STICKY;
    }
}
