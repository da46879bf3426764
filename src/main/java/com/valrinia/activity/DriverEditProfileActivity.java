/*
 * Fits the shared profile screen of PassengerEditProfileActivity to drivers by overriding its
 * hooks: the layout, the two extra fields, the query by driver and business id, the save calls and
 * where the telephone is kept. The superclass runs the rest of the flow.
 */
package com.valrinia.activity;

import android.widget.EditText;

import com.valrinia.R;
import com.valrinia.restclient.RestClient;
import com.valrinia.util.Constants;
import com.valrinia.webservice.JSONMethods;

import retrofit2.Call;

/**
 * The driver's profile screen (st_DriverIns): as the passenger's, with the registration and cab
 * numbers in place of date of birth and pass code.
 */
public class DriverEditProfileActivity extends PassengerEditProfileActivity {

    @Override
    protected int layout() {
        return R.layout.driver_edit_profile_activity;
    }

    @Override
    protected void findExtraFields() {
        // The shared first and second fields hold the registration and cab numbers here.
        first = (EditText) findViewById(R.id.profile_registration);
        second = (EditText) findViewById(R.id.profile_cab);
    }

    @Override
    protected Call<com.valrinia.restmodel.UserModel> profileCall(RestClient.GitApiInterface service) {
        return service.getDriverProfile("st_DriverSel", Constants.USER_MODEL.getDriverId(), Constants.USER_MODEL.getBusinessId());
    }

    @Override
    protected void showExtraFields() {
        first.setText(profile.getRegistrationNumber());
        second.setText(profile.getCabNumber());
    }

    @Override
    protected boolean checkExtraFields() {
        // No extra check, so only the shared form check stands before saving.
        return true;
    }

    @Override
    protected String saveProfile(JSONMethods jsonMethod, String name, String mail, String telephone, String firstText, String secondText,
                                 boolean emailEdit, boolean mobileEdit) {
        // No verification request follows, unlike the passenger's save.
        return jsonMethod.updateDriverProfile(name, mail, telephone, emailEdit, mobileEdit, firstText, secondText);
    }

    @Override
    protected String savePhoto(JSONMethods jsonMethod, String photo) {
        return jsonMethod.updateDriverProfilePhoto(photo);
    }

    @Override
    protected void keepTelephone(String telephone) {
        Constants.USER_MODEL.setDriverTelephone(telephone);
        // Only queued; SaveProfileAsytask applies the editor after calling this.
        loginDetailPref_editor.putString("driverTelephone", telephone);
    }
}
