package com.valrinia.restmodel;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of a GetSPData call: a single flag under "LocationTracking".
 */
public class LocationTrackingModel {

    @SerializedName("LocationTracking")
    private boolean locationTracking;

    public boolean isLocationTracking() {
        return locationTracking;
    }
}
