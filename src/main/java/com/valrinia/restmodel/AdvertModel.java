package com.valrinia.restmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of a GetSPData call: the rows sit under "st_AdvertPinDetailSea".
 */
public class AdvertModel {

    @SerializedName("st_AdvertPinDetailSea")
    private List<com.valrinia.model.AdvertModel> stAdvertPinDetailSea;

    public List<com.valrinia.model.AdvertModel> getStAdvertPinDetailSea() {
        return stAdvertPinDetailSea;
    }
}
