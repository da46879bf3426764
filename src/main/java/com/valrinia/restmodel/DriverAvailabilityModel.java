package com.valrinia.restmodel;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of a GetSPData call: a single flag under "DriverAvailability".
 */
public class DriverAvailabilityModel {

    @SerializedName("DriverAvailability")
    private boolean driverAvailability;

    public boolean isDriverAvailability() {
        return driverAvailability;
    }
}
