/*
 * Runs the profile form shared by passengers and drivers. The protected hooks (layout, extra
 * fields, profile query, save calls, telephone) are what DriverEditProfileActivity overrides;
 * everything else is common. onResume checks the session with restartIfGone and then loads the
 * profile once into profile and the form. Save checks the form, and SaveProfileAsytask reads the
 * fields on the main thread, calls a save hook off it, and on success stores the name and
 * telephone in USER_MODEL and the preferences before going back. A picked photo goes through the
 * same task and is saved alone.
 */
package com.valrinia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pusher.client.connection.ConnectionState;
import com.valrinia.R;
import com.valrinia.model.UserModel;
import com.valrinia.picasso.Picasso;
import com.valrinia.restclient.RestClient;
import com.valrinia.util.Constants;
import com.valrinia.util.DisconnectService;
import com.valrinia.util.HomeWatcher;
import com.valrinia.webservice.JSONMethods;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edits the logged-in passenger's profile (st_PersonIns): name, e-mail, mobile number, date of
 * birth and pass code, and the photo, which is saved on its own as soon as it is picked. A changed
 * e-mail or number is marked unverified so that the server asks for it to be verified again. The
 * boolean extra "class" is true when opened from the map, which stays below; from the menu the map
 * was finished, so going back starts it again.
 */
public class PassengerEditProfileActivity extends Activity implements View.OnClickListener {

    View headerLayout;
    ImageView image, countryFlag;
    /**
     * first and second are the two type-specific fields, bound by findExtraFields.
     */
    EditText userName, email, phone, first, second;
    TextView countryNumber;
    ProgressDialog dialog;
    SharedPreferences LoginDetailPref;
    /**
     * One editor kept for the screen's life; keepTelephone queues into it and SaveProfileAsytask
     * applies it.
     */
    SharedPreferences.Editor loginDetailPref_editor;
    HomeWatcher mHomeWatcher;
    /**
     * The row the server returned, against which the e-mail and number are found to be edited.
     */
    UserModel profile;

    /**
     * Read by onCreate before any view is found, so the subclass's ids must exist in the layout it
     * returns.
     */
    protected int layout() {
        return R.layout.passenger_edit_profile_activity;
    }

    /**
     * Finds the two fields only this kind of profile has.
     */
    protected void findExtraFields() {
        first = (EditText) findViewById(R.id.profile_birth);
        second = (EditText) findViewById(R.id.profile_pass_code);
    }

    protected Call<com.valrinia.restmodel.UserModel> profileCall(RestClient.GitApiInterface service) {
        // Queried by the logged-in person's id.
        return service.getPassengerProfile("st_PersonSel", Constants.USER_MODEL.getPersonId());
    }

    protected void showExtraFields() {
        // Needs profile to be set, which happens only after a successful fetch.
        first.setText(profile.getDateOfBirth());
        second.setText(profile.getPassCode());
    }

    protected boolean checkExtraFields() {
        // The pass code must be exactly four characters after trimming; "12345" is marked red and
        // stops the save.
        if (second.getText().toString().trim().length() == 4)
            return true;
        second.setBackgroundResource(R.drawable.placeholder_etext_red);
        return false;
    }

    /**
     * Runs off the main thread with the values read from the form.
     */
    protected String saveProfile(JSONMethods jsonMethod, String name, String mail, String telephone, String firstText, String secondText,
                                 boolean emailEdit, boolean mobileEdit) {
        // updatePassengerProfile copies these flags of the logged-in user into the row.
        Constants.USER_MODEL.setLocationBasedServices(profile.getLocationBasedServices());
        // These flags come from the loaded row so the update does not change them.
        Constants.USER_MODEL.setEmailVerified(profile.getEmailVerified());
        Constants.USER_MODEL.setMobilePhoneVerified(profile.getMobilePhoneVerified());
        Constants.USER_MODEL.setNewsletter(profile.getNewsletter());
        Constants.USER_MODEL.setDefaultVehicleTypes(profile.getDefaultVehicleTypes());
        Constants.USER_MODEL.setDefaultCabsToDisplay(profile.getDefaultCabsToDisplay());
        String response = jsonMethod.updatePassengerProfile(name, mail, telephone, firstText, secondText, emailEdit, mobileEdit);
        // Verification is asked for only after a non-empty update reply and a changed e-mail or
        // number. Its reply then becomes the task's result.
        if (Constants.checkString(response) && (emailEdit || mobileEdit))
            response = jsonMethod.checkVerification(mail, telephone, emailEdit, mobileEdit);
        return response;
    }

    protected String savePhoto(JSONMethods jsonMethod, String photo) {
        return jsonMethod.updatePassengerProfilePhoto(photo);
    }

    protected void keepTelephone(String telephone) {
        Constants.USER_MODEL.setTelephone(telephone);
        // Only queued; the caller applies the editor.
        loginDetailPref_editor.putString("telephone", telephone);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass chooses the layout before any findViewById runs.
        setContentView(layout());
        LoginDetailPref = getSharedPreferences("MyLoginPrefsFile", MODE_PRIVATE);
        loginDetailPref_editor = LoginDetailPref.edit();
        // Marks a normal start, so restartIfGone does not treat this as a return from Home.
        loginDetailPref_editor.putBoolean("home", false);
        loginDetailPref_editor.apply();

        mHomeWatcher = new HomeWatcher(this);
        // A Home press sets "home", so the next resume restarts at once through restartIfGone.
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                loginDetailPref_editor.putBoolean("home", true);
                loginDetailPref_editor.apply();
            }

            @Override
            public void onHomeLongPressed() {
                loginDetailPref_editor.putBoolean("home", true);
                loginDetailPref_editor.apply();
            }
        });

        headerLayout = findViewById(R.id.screen_header);
        ((TextView) findViewById(R.id.screen_title)).setText("Profile");
        ((TextView) findViewById(R.id.profile_save)).setTypeface(Typeface.createFromAsset(getAssets(), "Lato-Bold.ttf"));
        image = (ImageView) findViewById(R.id.profile_image);
        userName = (EditText) findViewById(R.id.profile_name);
        email = (EditText) findViewById(R.id.profile_email);
        phone = (EditText) findViewById(R.id.phone_text);
        countryNumber = (TextView) findViewById(R.id.telephone_country_number);
        countryFlag = (ImageView) findViewById(R.id.telephone_country_flag);
        // Must come after setContentView, because the subclass's fields live in its own layout.
        findExtraFields();
        findViewById(R.id.screen_back).setOnClickListener(this);
        findViewById(R.id.profile_plus).setOnClickListener(this);
        findViewById(R.id.phone_country_layout).setOnClickListener(this);
        findViewById(R.id.profile_save).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mHomeWatcher.startWatch();
        LocalBroadcastManager.getInstance(this).registerReceiver(mInternetReceiver, new IntentFilter("internet"));
        // When this returns true the screen is being replaced, so the profile is not fetched.
        if (!restartIfGone(this, LoginDetailPref)) {
            if (Constants.isConnected(this)) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                // Loaded once, so coming back from the picture picker keeps what was typed.
                if (profile == null)
                    FetchProfileAstask();
            } else {
                headerLayout.setBackgroundColor(Color.RED);
                Constants.connectionfailedDialog(this, getResources().getString(R.string.internet_failed));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHomeWatcher.stopWatch();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mInternetReceiver);
    }

    private BroadcastReceiver mInternetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            headerLayout.setBackgroundColor(intent.getBooleanExtra("status", false) ? getResources().getColor(R.color.colorPrimary) : Color.RED);
        }
    };

    /**
     * After Home, or without the phone or a live Pusher connection, the logged-in screens start
     * again from PusherInitializationActivity (the latter after DisconnectService, 1 s later).
     * Returns true when it does so.
     */
    static boolean restartIfGone(final Activity activity, SharedPreferences loginDetailPref) {
        // Returns false, leaving the screen as it is, only when Home was not pressed, the phone is
        // set and the Pusher connection exists and is neither disconnecting nor disconnected.
        boolean home = loginDetailPref.getBoolean("home", false);
        if (!home && Constants.phone != null && Constants.MAP_PUSHER != null && Constants.MAP_PUSHER.getConnection() != null
                && Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTING
                && Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTED)
            return false;
        // After Home, DisconnectService is not started and the restart happens at once.
        if (!home)
            activity.startService(new Intent(activity, DisconnectService.class));
        // Posted on the calling thread's looper, with no delay after Home and 1000 ms otherwise.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent passIntent = new Intent(activity, PusherInitializationActivity.class);
                // The clear-task flags remove every screen, so the session starts over from
                // PusherInitializationActivity.
                passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(passIntent);
                activity.finish();
                activity.overridePendingTransition(R.anim.left, R.anim.right);
            }
        }, home ? 0 : 1000);
        // True is returned at once, before the delayed restart runs; callers must skip their own
        // loading.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.screen_back:
                onBackPressed();
                break;
            case R.id.profile_plus:
                RegisterationActivity.pickPhoto(this);
                break;
            case R.id.phone_country_layout:
                RegisterationActivity.pickCountry(this, countryNumber, countryFlag);
                break;
            case R.id.profile_save:
                // Needs a loaded profile, because the task compares against it. The && stops
                // early, so when checkForm fails the pass code is not checked or marked red.
                if (profile != null && RegisterationActivity.checkForm(this, userName, email, phone) && checkExtraFields()) {
                    if (Constants.isConnected(this)) {
                        headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        new SaveProfileAsytask(null).execute();
                    } else {
                        headerLayout.setBackgroundColor(Color.RED);
                        Constants.connectionfailedDialog(this, getResources().getString(R.string.internet_failed));
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Answers the request made by RegisterationActivity.pickPhoto; a cancelled pick or missing
        // data does nothing.
        if (requestCode == Constants.RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
            Bitmap imageData = RegisterationActivity.decodePhoto(this, data.getData());
            if (imageData != null) {
                image.setImageBitmap(imageData);
                // The photo is saved at once and separately from the form; on success the screen
                // stays open.
                new SaveProfileAsytask(imageData).execute();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A missing "class" counts as false: the map is restarted on a cleared task with the menu
        // set to it.
        if (!getIntent().getBooleanExtra("class", false)) {
            loginDetailPref_editor.putInt("menu", Constants.MAP);
            loginDetailPref_editor.apply();
            Intent map = new Intent(this, MapScreenActivity.class);
            map.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(map);
        }
        finish();
        overridePendingTransition(R.anim.backleft, R.anim.backright);
    }

    private void FetchProfileAstask() {
        // Runs only while profile is null, so one dialog per fetch.
        dialog = ProgressDialog.show(this, null, "Fetching your profile...", true, false);
        profileCall(RestClient.getClient()).enqueue(new Callback<com.valrinia.restmodel.UserModel>() {
            @Override
            public void onResponse(Call<com.valrinia.restmodel.UserModel> call, Response<com.valrinia.restmodel.UserModel> response) {
                RegisterationActivity.dismiss(dialog);
                // Both profile queries are read through getStPersonLoginSel. A failed response or
                // an empty list shows the error dialog and leaves profile null, so save stays
                // blocked.
                List<UserModel> list = response.isSuccess() ? response.body().getStPersonLoginSel() : null;
                if (list == null || list.isEmpty()) {
                    Constants.connectionfailedDialog(PassengerEditProfileActivity.this, Constants.ERROR);
                    return;
                }
                profile = list.get(0);
                userName.setText(profile.getFullName());
                email.setText(profile.getEmailAddress());
                String telephone = Constants.checkString(profile.getTelephone()) ? profile.getTelephone() : "";
                // The stored number is country number plus local part; the country codes are
                // prefix-free, so the first match is the one.
                phone.setText("0" + telephone);
                for (int count = 0; count < Constants.NUMBERS.length; count++) {
                    // If NUMBERS held "44", a stored "44123" would show that country and the field
                    // "0123".
                    if (telephone.startsWith(Constants.NUMBERS[count])) {
                        countryNumber.setText(Constants.NUMBERS[count]);
                        countryFlag.setImageResource(Constants.images[count]);
                        phone.setText("0" + telephone.substring(Constants.NUMBERS[count].length()));
                        break;
                    }
                }
                showExtraFields();
                // The photo URL joins the business, driver and person ids of the logged-in user.
                Picasso.with(PassengerEditProfileActivity.this)
                        .load(Constants.IMAGE_URL + Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + Constants.USER_MODEL.getPersonId())
                        .error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(image);
            }

            @Override
            public void onFailure(Call<com.valrinia.restmodel.UserModel> call, Throwable t) {
                t.printStackTrace();
                RegisterationActivity.dismiss(dialog);
                Constants.connectionfailedDialog(PassengerEditProfileActivity.this, Constants.ERROR);
            }
        });
    }

    /**
     * Saves the picked photo when given one, otherwise the form, then goes back.
     */
    class SaveProfileAsytask extends AsyncTask<String, String, String> {
        Bitmap imageData;
        String nameText, emailText, phoneText, firstText, secondText, photoText, response;
        boolean emailEdit, mobileEdit;
        /**
         * Shadows the activity's dialog field, so this task shows and dismisses only its own
         * dialog.
         */
        ProgressDialog dialog;

        SaveProfileAsytask(Bitmap imageData) {
            this.imageData = imageData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (imageData != null) {
                // The photo text is built on the main thread; the form is not read on this path.
                photoText = RegisterationActivity.photoText(imageData);
            } else {
                nameText = userName.getText().toString().trim();
                emailText = email.getText().toString().trim();
                phoneText = RegisterationActivity.telephone(countryNumber, phone);
                firstText = first.getText().toString().trim();
                secondText = second.getText().toString().trim();
                // String.valueOf turns a null stored e-mail into "null", so any typed e-mail
                // counts as changed. Case is ignored.
                emailEdit = !emailText.equalsIgnoreCase(String.valueOf(profile.getEmailAddress()));
                // Compared exactly with the stored number, in the format built by
                // RegisterationActivity.telephone.
                mobileEdit = !phoneText.equals(profile.getTelephone());
            }
            dialog = ProgressDialog.show(PassengerEditProfileActivity.this, null, "Saving your profile...", true, false);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONMethods jsonMethod = new JSONMethods();
                // An exception leaves response null, which onPostExecute reports as an error.
                response = imageData != null ? savePhoto(jsonMethod, photoText)
                        : saveProfile(jsonMethod, nameText, emailText, phoneText, firstText, secondText, emailEdit, mobileEdit);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            RegisterationActivity.dismiss(dialog);
            if (!Constants.checkString(response)) {
                Constants.connectionfailedDialog(PassengerEditProfileActivity.this, Constants.ERROR);
            } else if (imageData == null) {
                Constants.USER_MODEL.setFullName(nameText);
                loginDetailPref_editor.putString("fullName", nameText);
                keepTelephone(phoneText);
                // One apply commits the name and the telephone queued by keepTelephone.
                loginDetailPref_editor.apply();
                Constants.customToast(PassengerEditProfileActivity.this, emailEdit || mobileEdit
                        ? "Profile updated. Please verify your new email or mobile number." : "Profile updated.").show();
                onBackPressed();
            }
        }
    }
}
