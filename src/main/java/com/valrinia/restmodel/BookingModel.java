package com.valrinia.restmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of a GetSPData call: the rows sit under "st_BookingSel".
 */
public class BookingModel {

    @SerializedName("st_BookingSel")
    private List<com.valrinia.model.BookingModel> stBookingSel;

    public List<com.valrinia.model.BookingModel> getStBookingSel() {
        return stBookingSel;
    }
}
