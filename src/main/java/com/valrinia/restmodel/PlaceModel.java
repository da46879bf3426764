package com.valrinia.restmodel;

import com.google.gson.annotations.SerializedName;
import com.valrinia.model.PlaceFromModel;

import java.util.List;

/**
 * Reply of a GetSPData call: the rows sit under "st_EntityPointOfInterestSea".
 */
public class PlaceModel {

    @SerializedName("st_EntityPointOfInterestSea")
    private List<PlaceFromModel> stEntityPointOfInterestSea;

    public List<PlaceFromModel> getStEntityPointOfInterestSea() {
        return stEntityPointOfInterestSea;
    }
}
