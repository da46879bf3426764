package com.valrinia.restmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of a GetSPData call: the rows sit under "st_ChatCnt".
 */
public class MessageCounterModel {

    @SerializedName("st_ChatCnt")
    private List<com.valrinia.model.MessageCounterModel> stChatCnt;

    public List<com.valrinia.model.MessageCounterModel> getStChatCnt() {
        return stChatCnt;
    }
}
