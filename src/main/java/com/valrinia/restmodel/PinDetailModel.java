package com.valrinia.restmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of a GetSPData call: the rows sit under "st_PinDetailSea".
 */
public class PinDetailModel {

    @SerializedName("st_PinDetailSea")
    private List<com.valrinia.model.PinDetailModel> stPinDetailSea;

    public List<com.valrinia.model.PinDetailModel> getStPinDetailSea() {
        return stPinDetailSea;
    }
}
