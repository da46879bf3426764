package com.valrinia.restmodel;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of a GetSPData call: a single flag under "Result".
 */
public class ForgotModel {

    @SerializedName("Result")
    private boolean result;

    public boolean isResult() {
        return result;
    }
}
