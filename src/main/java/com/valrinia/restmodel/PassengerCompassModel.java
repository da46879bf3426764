package com.valrinia.restmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of a GetSPData call: the rows sit under "st_CombinedPointOfInterestSea".
 */
public class PassengerCompassModel {

    @SerializedName("st_CombinedPointOfInterestSea")
    private List<com.valrinia.model.PassengerCompassModel> stCombinedPointOfInterestSea;

    public List<com.valrinia.model.PassengerCompassModel> getStCombinedPointOfInterestSea() {
        return stCombinedPointOfInterestSea;
    }
}
