package com.valrinia.restmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of a GetSPData call: the rows sit under "st_PersonLoginSel".
 */
public class UserModel {

    @SerializedName("st_PersonLoginSel")
    private List<com.valrinia.model.UserModel> stPersonLoginSel;

    public List<com.valrinia.model.UserModel> getStPersonLoginSel() {
        return stPersonLoginSel;
    }
}
