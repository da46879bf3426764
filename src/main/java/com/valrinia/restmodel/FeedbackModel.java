package com.valrinia.restmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of a GetSPData call: the rows sit under "st_RatingSel".
 */
public class FeedbackModel {

    @SerializedName("st_RatingSel")
    private List<com.valrinia.model.FeedbackModel> stRatingSel;

    public List<com.valrinia.model.FeedbackModel> getStRatingSel() {
        return stRatingSel;
    }
}
