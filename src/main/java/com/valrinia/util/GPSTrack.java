package com.valrinia.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Current position from the platform's location providers. Creating it asks every enabled
 * provider for one fresh fix, which then becomes that provider's last known location.
 */
public class GPSTrack implements LocationListener {

    private final LocationManager locationManager;

    public GPSTrack(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
        }
    }

    /**
     * The location service stands in for Google Play services: true when at least one location
     * provider is enabled, otherwise callers fall back to GPSTracker.
     */
    public boolean checkPlayServices() {
        return !locationManager.getProviders(true).isEmpty();
    }

    /**
     * Returns the newest last known location of the enabled providers, or null when none has one.
     */
    public Location displayLocation() {
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (best == null || last.getTime() > best.getTime())) {
                best = last;
            }
        }
        return best;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Nothing to keep: the fix is read back through getLastKnownLocation.
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
