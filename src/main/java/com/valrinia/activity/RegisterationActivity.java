/*
 * Registers a new passenger: the form is checked locally by checkForm, then RegisterAsytask checks
 * on a background thread that the e-mail and number are free, searches for an existing person
 * through RestClient and adds the user. On success it opens LoginActivity; otherwise it marks the
 * offending field and shows the message in a dialog. A picked photo arrives through
 * onActivityResult and is kept in imageData until onPreExecute encodes it. The static helpers hold
 * no activity state: they take the views they work on as arguments.
 */
package com.valrinia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrinia.R;
import com.valrinia.adapter.TelephoneAdapter;
import com.valrinia.model.Base64;
import com.valrinia.model.TelephoneModel;
import com.valrinia.model.UserModel;
import com.valrinia.restclient.RestClient;
import com.valrinia.restmodel.AddUserModel;
import com.valrinia.util.Constants;
import com.valrinia.webservice.JSONMethods;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Registers a passenger from the launcher's register button: name, e-mail, mobile number and an
 * optional photo. The e-mail and number must not belong to an account yet; the server then sends
 * the pass code the login asks for. The form helpers here also serve the edit-profile screens.
 */
public class RegisterationActivity extends Activity implements View.OnClickListener {

    /**
     * Painted red when there is no connection and back to the primary colour when a request
     * starts.
     */
    View headerLayout;
    ImageView image, countryFlag;
    EditText userName, email, phone;
    TextView countryNumber;
    /**
     * Stays null until a photo is picked; photoText is then left null for addUser.
     */
    Bitmap imageData;
    /**
     * Shared with RegisterAsytask: shown in its onPreExecute and dismissed in its onPostExecute.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registeration_activity);
        // The lookups send the requestor ids of USER_MODEL; nobody is logged in here.
        if (Constants.USER_MODEL == null) {
            Constants.USER_MODEL = new UserModel();
            Constants.USER_MODEL.setPersonId("0");
            Constants.USER_MODEL.setDriverId("0");
            Constants.USER_MODEL.setBusinessId("0");
        }
        headerLayout = findViewById(R.id.screen_header);
        ((TextView) findViewById(R.id.screen_title)).setText("Register");
        ((TextView) findViewById(R.id.profile_save)).setTypeface(Typeface.createFromAsset(getAssets(), "Lato-Bold.ttf"));
        image = (ImageView) findViewById(R.id.profile_image);
        userName = (EditText) findViewById(R.id.profile_name);
        email = (EditText) findViewById(R.id.profile_email);
        phone = (EditText) findViewById(R.id.phone_text);
        countryNumber = (TextView) findViewById(R.id.telephone_country_number);
        countryFlag = (ImageView) findViewById(R.id.telephone_country_flag);
        // All four clicks come back to onClick, which tells them apart by view id.
        findViewById(R.id.screen_back).setOnClickListener(this);
        findViewById(R.id.profile_plus).setOnClickListener(this);
        findViewById(R.id.phone_country_layout).setOnClickListener(this);
        findViewById(R.id.profile_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.screen_back:
                onBackPressed();
                break;
            case R.id.profile_plus:
                pickPhoto(this);
                break;
            case R.id.phone_country_layout:
                pickCountry(this, countryNumber, countryFlag);
                break;
            case R.id.profile_save:
                // checkForm runs before the connection check, so a bad form never reaches the
                // network and leaves the header colour alone.
                if (checkForm(this, userName, email, phone)) {
                    if (Constants.isConnected(this)) {
                        headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        // A fresh task on each save, since an AsyncTask instance can run only
                        // once.
                        new RegisterAsytask().execute();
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
        // A cancelled chooser returns a result code other than RESULT_OK or null data, and the
        // current photo is kept.
        if (requestCode == Constants.RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
            imageData = decodePhoto(this, data.getData());
            if (imageData != null)
                image.setImageBitmap(imageData);
        }
    }

    @Override
    public void onBackPressed() {
        // SplashActivity finished when it opened this screen.
        Intent back = new Intent(this, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task, so the splash screen becomes its only
        // activity.
        back.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(back);
        finish();
        // Must follow startActivity and finish to replace the default transition.
        overridePendingTransition(R.anim.backleft, R.anim.backright);
    }

    /**
     * Checks that neither the e-mail nor the number is taken (st_PersonEmail, st_PersonTelephone:
     * their AlreadyExits output stays "0" when free) and that no person with these details is on
     * file, then registers the passenger.
     */
    class RegisterAsytask extends AsyncTask<String, String, String> {
        /**
         * Copied from the views on the UI thread, because doInBackground must not touch views.
         */
        String nameText, emailText, phoneText, photoText, result;
        /**
         * Set only when the e-mail or number is taken; onPostExecute paints it red.
         */
        EditText wrongField;
        boolean success = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            nameText = userName.getText().toString().trim();
            emailText = email.getText().toString().trim();
            // For example, a country number "44" and a field holding "07123456789" give
            // "447123456789".
            phoneText = telephone(countryNumber, phone);
            if (imageData != null)
                photoText = photoText(imageData);
            // Indeterminate and not cancelable, so the form cannot be sent again while the task
            // runs.
            dialog = ProgressDialog.show(RegisterationActivity.this, null, "Registering...", true, false);
        }

        @Override
        protected String doInBackground(String... params) {
            // The default message. It is replaced only when the e-mail or number is taken or the
            // person already exists, so a failed request shows ERROR.
            result = Constants.ERROR;
            try {
                JSONMethods jsonMethod = new JSONMethods();
                String emailExists = jsonMethod.verifyEmail("0", emailText);
                String phoneExists = jsonMethod.verifyTelephone("0", phoneText);
                // A null or empty reply to either check ends the task with ERROR and no field
                // marked.
                if (!Constants.checkString(emailExists) || !Constants.checkString(phoneExists))
                    return null;
                // The e-mail is tested first, so when both are taken only the e-mail is reported.
                if (!emailExists.trim().equals("0")) {
                    wrongField = email;
                    result = "This email is already registered.";
                } else if (!phoneExists.trim().equals("0")) {
                    wrongField = phone;
                    result = "This mobile number is already registered.";
                } else {
                    RestClient.GitApiInterface service = RestClient.getClient();
                    Response<com.valrinia.restmodel.UserModel> found = service.checkUser("st_PersonQuickSea", nameText, emailText, phoneText, "1").execute();
                    // An unsuccessful search yields null here, and then neither branch below adds
                    // the user.
                    List<UserModel> persons = found.isSuccess() ? found.body().getStPersonLoginSel() : null;
                    if (persons != null && persons.size() > 0) {
                        result = "You are already registered. Please log in.";
                    } else if (found.isSuccess()) {
                        Response<AddUserModel> added = service.addUser(nameText, photoText, emailText, phoneText).execute();
                        // Only the HTTP outcome is taken as success; the AddUserModel body is not
                        // read.
                        success = added.isSuccess();
                    }
                }
            } catch (Exception e) {
                // Any exception leaves success false and result at whatever message was set before
                // it.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before either navigating away or opening the failure dialog.
            dismiss(dialog);
            if (success) {
                Constants.customToast(RegisterationActivity.this, "You are registered. Your pass code is on its way to you.").show();
                Intent login = new Intent(RegisterationActivity.this, LoginActivity.class);
                // CLEAR_TOP removes any activities above an existing LoginActivity in the task.
                login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(login);
                finish();
                overridePendingTransition(R.anim.left, R.anim.right);
            } else {
                // For server or network failures wrongField is null, and only the dialog appears.
                if (wrongField != null)
                    wrongField.setBackgroundResource(R.drawable.placeholder_etext_red);
                Constants.connectionfailedDialog(RegisterationActivity.this, result);
            }
        }
    }

    static void dismiss(ProgressDialog dialog) {
        try {
            // Dismissing a dialog whose activity is already finishing can throw; the catch below
            // swallows that.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (Exception e) {
            // The window may already be gone.
        }
    }

    /**
     * Marks the first wrong field red: a name is required, the e-mail must be well formed and the
     * mobile number must be "0" and ten digits, as the login takes it.
     */
    static boolean checkForm(Context context, EditText name, EditText email, EditText phone) {
        // All three fields are reset first, so a field marked red on an earlier try clears once it
        // is fixed.
        name.setBackgroundResource(R.drawable.placeholder_etext);
        email.setBackgroundResource(R.drawable.placeholder_etext);
        phone.setBackgroundResource(R.drawable.placeholder_etext);
        // Only the first failing field is marked. An empty name gets the red mark but no toast.
        if (name.getText().toString().trim().length() == 0) {
            name.setBackgroundResource(R.drawable.placeholder_etext_red);
        } else if (!Constants.isValidEmail(email.getText().toString().trim())) {
            email.setBackgroundResource(R.drawable.placeholder_etext_red);
            Constants.customToast(context, "Please fill right email.").show();
        } else if (phone.getText().toString().trim().length() != 11) {
            phone.setBackgroundResource(R.drawable.placeholder_etext_red);
            Constants.customToast(context, "Please enter a correct mobile number").show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * The number as the login sends it: country number, then the local part without its "0".
     */
    static String telephone(TextView countryNumber, EditText phone) {
        // substring(1) needs at least one character; callers run checkForm first, which ensures
        // eleven.
        return countryNumber.getText().toString().trim() + phone.getText().toString().trim().substring(1);
    }

    static void pickCountry(Context context, final TextView countryNumber, final ImageView countryFlag) {
        ArrayList<TelephoneModel> list = new ArrayList<TelephoneModel>();
        // images and NUMBERS are paired by index. The loop runs over images.length, so NUMBERS
        // needs at least that many entries.
        for (int count = 0; count < Constants.images.length; count++) {
            TelephoneModel model = new TelephoneModel();
            model.image = Constants.images[count];
            model.number = Constants.NUMBERS[count];
            list.add(model);
        }
        final TelephoneAdapter adapter = new TelephoneAdapter(context, list);
        new AlertDialog.Builder(context).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The choice is written straight into the views, and telephone reads it from them
                // later.
                countryNumber.setText(adapter.getItem(which).number);
                countryFlag.setImageResource(adapter.getItem(which).image);
            }
        }).show();
    }

    static void pickPhoto(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The picked picture comes back to onActivityResult under RESULT_LOAD_IMAGE.
        activity.startActivityForResult(Intent.createChooser(intent, "Choose a Picture"), Constants.RESULT_LOAD_IMAGE);
    }

    /**
     * Decodes a picked picture scaled down to about a third of the screen width; null when it
     * cannot be read.
     */
    static Bitmap decodePhoto(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the picture's width and height and allocates no pixels.
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            // The first decode consumed the stream, so a second one is opened for the real decode.
            in.close();
            int size = (int) (0.3 * Constants.getDeviceDimension(context).getWidth());
            // For example, a 1080-pixel-wide screen gives size 324, and a 4000x3000 photo gives
            // 3000 / 324 = 9. BitmapFactory rounds this down to a power of two, 8, which decodes
            // to 500x375. A picture smaller than size gives 0, which is raised to 1 for full size.
            options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            // Null also covers a URI that cannot be opened.
            return null;
        }
    }

    /**
     * The photo as the web services take it, the form AddFriendActivity sends.
     */
    static String photoText(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The bitmap is written as JPEG at quality 100, then Base64-encoded behind the data-URI
        // prefix the services are sent.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return "data:image/png;base64," + Base64.encodeBytes(stream.toByteArray());
    }
}
