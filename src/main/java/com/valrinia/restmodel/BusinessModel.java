package com.valrinia.restmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of a GetSPData call: the rows sit under "st_BusinessOfficeContactSel".
 */
public class BusinessModel {

    @SerializedName("st_BusinessOfficeContactSel")
    private List<com.valrinia.model.BusinessModel> stBusinessOfficeContactSel;

    public List<com.valrinia.model.BusinessModel> getStBusinessOfficeContactSel() {
        return stBusinessOfficeContactSel;
    }
}
