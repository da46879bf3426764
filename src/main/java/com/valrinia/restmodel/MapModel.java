package com.valrinia.restmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of a GetSPData call: the rows sit under "st_MappingSea".
 */
public class MapModel {

    @SerializedName("st_MappingSea")
    private List<com.valrinia.model.MapModel> stMappingSea;

    public List<com.valrinia.model.MapModel> getStMappingSea() {
        return stMappingSea;
    }
}
