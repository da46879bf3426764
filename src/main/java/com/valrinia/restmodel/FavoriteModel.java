package com.valrinia.restmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of a GetSPData call: the rows sit under "st_PassengerFavouriteSea".
 */
public class FavoriteModel {

    @SerializedName("st_PassengerFavouriteSea")
    private List<com.valrinia.model.FavoriteModel> stPassengerFavouriteSea;

    public List<com.valrinia.model.FavoriteModel> getStPassengerFavouriteSea() {
        return stPassengerFavouriteSea;
    }
}
