package com.valrinia.restmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of a GetSPData call: the rows sit under "st_ChatSel".
 */
public class MessageModel {

    @SerializedName("st_ChatSel")
    private List<com.valrinia.model.MessageModel> stChatSel;

    public List<com.valrinia.model.MessageModel> getStChatSel() {
        return stChatSel;
    }
}
