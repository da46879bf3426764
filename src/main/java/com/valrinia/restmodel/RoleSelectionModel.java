package com.valrinia.restmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of a GetSPData call: the rows sit under "st_PersonWorkPlaceSel".
 */
public class RoleSelectionModel {

    @SerializedName("st_PersonWorkPlaceSel")
    private List<com.valrinia.model.RoleSelectionModel> stPersonWorkPlaceSel;

    public List<com.valrinia.model.RoleSelectionModel> getStPersonWorkPlaceSel() {
        return stPersonWorkPlaceSel;
    }
}
