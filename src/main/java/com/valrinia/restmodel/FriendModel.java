package com.valrinia.restmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of a GetSPData call: the rows sit under "st_FriendSea".
 */
public class FriendModel {

    @SerializedName("st_FriendSea")
    private List<com.valrinia.model.FriendModel> stFriendSea;

    public List<com.valrinia.model.FriendModel> getStFriendSea() {
        return stFriendSea;
    }
}
