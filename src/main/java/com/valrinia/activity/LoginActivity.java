/*
 * Drives the sign-in screen. The user picks email or mobile mode and enters a four-character
 * passcode; loginmethod then checks the fields and the connection before LoginAstask sends the
 * credentials through RestClient. A verified account's person id goes to getEntityTypes. When role
 * types "4" and "2" both come back, that method opens LoginOptionsActivity; otherwise it goes
 * through setUser, which fills the shared Constants.USER_MODEL, writes two preference files, tags
 * the Parse installation and opens PusherInitializationActivity. The forgot-password link and a
 * modal dialog built by show_forget_dialog both use ForgotPassTask, whose status flag separates a
 * resend-verification request from a passcode request. A single ProgressDialog field is reused
 * across these chained calls, and each callback dismisses it and sets it to null.
 */
package com.valrinia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.SaveCallback;
import com.valrinia.R;
import com.valrinia.adapter.TelephoneAdapter;
import com.valrinia.model.GPSTracker;
import com.valrinia.model.RoleSelectionModel;
import com.valrinia.model.TelephoneModel;
import com.valrinia.model.UserModel;
import com.valrinia.restclient.RestClient;
import com.valrinia.restmodel.ForgotModel;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;
import com.valrinia.util.CustomEditText;
import com.valrinia.util.CustomTelephoneEditText;
import com.valrinia.util.DisconnectService;
import com.valrinia.util.GPSTrack;
import com.valrinia.util.GlobalApplication;
import com.valrinia.webservice.JSONMethods;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This Class is used for Login Operation.
 * 
 */
public class LoginActivity extends Activity implements OnClickListener {

	/**
	 * The country flag and number widgets here belong to the main screen; the forgot* counterparts
	 * are looked up again from the dialog layout each time show_forget_dialog runs, so they point
	 * at the newest dialog only.
	 */
	ImageView back, search, countryFlag, forgotCountryFlag, telephoneClose,
			buttonClosePopup, screenName;
	TextView loginWelcome, loginWelcomeText, forgotPassword,
			signIn, resend, countryNumber, forgotCountryNumber,btn_cancel, btn_search;
	/**
	 * The same two classes serve both the main screen and the forgot dialog, so email and
	 * forgotEmail are separate instances even though the dialog reuses the same field ids.
	 */
	CustomEditText email, forgotEmail, password;
	CustomTelephoneEditText phone, forgotPhone;
	CircleImageView profileImage;
	RadioGroup loginOptionRadioGroup, forgotOptionRadioGroup;
	RadioButton emailLoginRadio, mobileLoginRadio, forgotEmailRadio,
			forgotMobileRadio;
	LinearLayout email_backlinearlayout;
	JSONMethods jsonMethod;
	RelativeLayout headerLayout, phoneCountryLayout,
			forgotPhoneCountryLayout, phoneLayout, forgotPhoneLayout,
			radioOptionsLayout, forgotRadioOptionsLayout,
			password_backlinearlayout;
	/**
	 * The paddings are read once from the layout in onCreate and written back by the touch
	 * listeners. Changing a background resource can replace a view's padding with the drawable's
	 * own, and these saved values undo that.
	 */
	int imageHeight, bottomPadding, topPadding, forgotPadding;
	Typeface boldFont,latobold;
	/**
	 * Both start true because the screen and the dialog open in mobile mode. Each flag is flipped
	 * only by its own radio group, and it chooses which field is validated and which REST call is
	 * made.
	 */
	boolean isMobile = true, isForgotMobile = true;
	/**
	 * LoginParamsPref ("MyPrefsFile") keeps what is needed to prefill the form next time:
	 * countryCode, telephone, email, isMobile and the three ids. LoginDetailPref
	 * ("MyLoginPrefsFile") holds the session details that setUser rewrites after a successful
	 * login.
	 */
	SharedPreferences LoginParamsPref, LoginDetailPref;
	/**
	 * One editor per file is created in onCreate and reused for every write; values put on it
	 * reach the file only at the next commit or apply call.
	 */
	SharedPreferences.Editor LoginParamsPref_editor, LoginDetailPref_editor;
	GPSTrack gps_track;
	private Rect rect;
	GPSTracker gps;
	ListView telephoneList;
	/**
	 * Filled once in onCreate from the parallel arrays Constants.images and Constants.NUMBERS.
	 * Both country popups share this list, so a pick in either one yields a matching flag and
	 * number.
	 */
	ArrayList<TelephoneModel> telephoneArrayList = new ArrayList<TelephoneModel>();
	/**
	 * Replaced with a fresh empty list before each role request and then with the server's list;
	 * the both-roles branch copies it into an extra for LoginOptionsActivity.
	 */
	List<RoleSelectionModel> roleSelectionList;
	/**
	 * Set to null by the dialog's cancel and close buttons; ForgotPassTask dismisses it but leaves
	 * the field set.
	 */
	Dialog dialog_forget = null;
	/**
	 * Shared by LoginAstask, getEntityTypes, ForgotPassTask and setUser. A new dialog is built
	 * only when none is showing, and every completion path dismisses it and then nulls it, so the
	 * next step in the chain can show its own message.
	 */
	ProgressDialog dialog = null;
	/**
	 * Kept as a field so the save callback in setUser can read its object id and Username after
	 * the background save finishes.
	 */
	ParseInstallation installation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		// The shared user model starts empty on every visit to this screen. LoginAstask later
		// replaces it with the server's row, and setUser fills in the role fields.
		Constants.USER_MODEL = new UserModel();
		back = (ImageView) findViewById(R.id.back);
		profileImage = (CircleImageView) findViewById(R.id.login_user_image);
		email_backlinearlayout = (LinearLayout) findViewById(R.id.email_linearlayout);
		password_backlinearlayout = (RelativeLayout) findViewById(R.id.password_linearlayout);
		resend = (TextView) findViewById(R.id.resend_verification);
		signIn = (TextView) findViewById(R.id.sign_in);
		// Captured before any touch listener runs, so that the pressed and released states can
		// restore the layout's own vertical padding.
		topPadding = signIn.getPaddingTop();
		bottomPadding = signIn.getPaddingBottom();
		email = (CustomEditText) findViewById(R.id.login_email);
		password = (CustomEditText) findViewById(R.id.login_password);
		screenName = (ImageView) findViewById(R.id.screen_name);
		search = (ImageView) findViewById(R.id.search);
		search.setVisibility(View.GONE);
		loginWelcome = (TextView) findViewById(R.id.login_welcome);
		loginWelcomeText = (TextView) findViewById(R.id.login_welcome_text);
		forgotPassword = (TextView) findViewById(R.id.forgot_password);
		forgotPadding = forgotPassword.getPaddingBottom();
		headerLayout = (RelativeLayout) findViewById(R.id.login_header);
		back.setImageResource(R.drawable.ic_back);
		screenName.setImageResource(R.drawable.login_heading);
		phone = (CustomTelephoneEditText) findViewById(R.id.phone_text);
		loginOptionRadioGroup = (RadioGroup) findViewById(R.id.login_option_radio);
		emailLoginRadio = (RadioButton) findViewById(R.id.login_email_radio);
		mobileLoginRadio = (RadioButton) findViewById(R.id.login_mobile_radio);
		countryFlag = (ImageView) findViewById(R.id.telephone_country_flag);
		countryNumber = (TextView) findViewById(R.id.telephone_country_number);
		phoneLayout = (RelativeLayout) findViewById(R.id.login_phone_layout);
		radioOptionsLayout = (RelativeLayout) findViewById(R.id.login_options_radio_layout);
		phoneCountryLayout = (RelativeLayout) findViewById(R.id.phone_country_layout);
		
		/*
		 * This layout's height is changed to equal with the height 
		 * of the editText
		 */
		
		ViewTreeObserver vto = phone.getViewTreeObserver();
		// A pre-draw listener runs before every frame of the view tree, so the country block keeps
		// the phone field's measured height even after that height changes. Returning true lets
		// the frame draw; the listener is never removed.
		vto.addOnPreDrawListener( new ViewTreeObserver.OnPreDrawListener() {
		        @Override
		        public boolean onPreDraw() {
		        	phoneCountryLayout.getLayoutParams().height = phone.getMeasuredHeight();
		            return true;
		        }
		    });

		
		/*
		 *  Builds the list of country codes and flags for the country picker
		 */
		
		int count;
		// Index i of images, NUMBERS and countries describes the same country, and the lookups
		// below depend on that. If the three arrays differ in length, the loop follows
		// images.length.
		for(count=0;count<Constants.images.length;count++)
		{
			TelephoneModel model =new TelephoneModel();
			model.image = Constants.images[count];
			model.number = Constants.NUMBERS[count];
			telephoneArrayList.add(model);
		}
		// MODE_PRIVATE limits both files to this app. The editors are taken here, once, before any
		// listener that writes to them can fire.
		LoginParamsPref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		LoginParamsPref_editor = LoginParamsPref.edit();
		LoginDetailPref = getSharedPreferences("MyLoginPrefsFile", MODE_PRIVATE);
		LoginDetailPref_editor = LoginDetailPref.edit();
		phone.setVisibility(View.VISIBLE);
		countryFlag.setVisibility(View.VISIBLE);
		countryNumber.setVisibility(View.VISIBLE);
		phoneCountryLayout.setVisibility(View.VISIBLE);
		// Mobile mode is the initial state, so only the phone row and its country block are
		// visible; the email row appears when the email radio is checked.
		email_backlinearlayout.setVisibility(View.GONE);

		
		/*
		 * Saved login details are read from the preferences.
		 * Default country code and country flag is set here according to the Country ISO.
		 * Phone Number is known from the sim card of the phone using telephone manager
		 */
		
		boldFont = Typeface.createFromAsset(getAssets(),
				"Lato-Regular_0.ttf");
		latobold = Typeface.createFromAsset(getAssets(),
				"Lato-Bold.ttf");
		email.setTypeface(boldFont);
		password.setTypeface(boldFont);
		forgotPassword.setTypeface(latobold);
		loginWelcome.setTypeface(boldFont);
		loginWelcomeText.setTypeface(boldFont);
		signIn.setTypeface(latobold);
		String countryID;
		// The saved countryCode is the country number text written by LoginAstask, so it is
		// matched against NUMBERS rather than the ISO codes. If nothing matches, the number and
		// flag from the layout stay as they are.
		if(Constants.checkString(LoginParamsPref.getString("countryCode", "")))
		{
			countryID = LoginParamsPref.getString("countryCode", "");
			System.out.println("  contry1111  "+countryID);
			for(count=0;count<Constants.NUMBERS.length; count++)
			{
				if(countryID.toUpperCase().equalsIgnoreCase(Constants.NUMBERS[count].toUpperCase()))
				{
					countryNumber.setText(String.valueOf(Constants.NUMBERS[count]));
					countryFlag.setImageResource(Constants.images[count]);
					break;
				}
			}
		}
		else
		{
			// With no saved country, the SIM's ISO code is matched case-insensitively against
			// Constants.countries. The number and flag are then taken from the same index of
			// NUMBERS and images.
			TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			countryID = manager.getSimCountryIso().toUpperCase();
			System.out.println("  contry1111  "+countryID);
			for(count=0;count<Constants.countries.length; count++)
			{
				if(countryID.toUpperCase().equalsIgnoreCase(Constants.countries[count].toUpperCase()))
				{
					countryNumber.setText(String.valueOf(Constants.NUMBERS[count]));
					countryFlag.setImageResource(Constants.images[count]);
					break;
				}
			}
		}
		/*
		 * Mobile number is known from the sim card of the phone using telephone manager
		 */
		if(Constants.checkString(LoginParamsPref.getString("telephone", "")))
		{
			// The saved telephone is stored without its leading 0, so adding "0" gives back the
			// 11-character form that the validation checks expect.
			phone.setText("0"+LoginParamsPref.getString("telephone", ""));
			System.out.println(" mobile set");
		}
		else
		{
			String mPhoneNumber;
			TelephonyManager tMgr =(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
			mPhoneNumber = tMgr.getLine1Number();
			if(Constants.checkString(mPhoneNumber))
			{
				// Whitespace and the characters - + . ^ : , are stripped. For example, "+12
				// 345-678-9012" becomes "123456789012", which has 12 digits.
				mPhoneNumber = mPhoneNumber.trim().replaceAll("\\s+", "").replaceAll("[-+.^:,]","");
				if(mPhoneNumber.length()!=10)
				{
					if(mPhoneNumber.length() > 10)  
					{
						// Longer numbers keep their last ten digits: "123456789012" becomes
						// "3456789012", which is shown as "03456789012". Numbers shorter than ten
						// digits leave the field untouched.
						mPhoneNumber=mPhoneNumber.substring(mPhoneNumber.length()-10);
						phone.setText("0"+mPhoneNumber);
						System.out.println("edited mobile number set");
					}
					else
						System.out.println("incorrect mobile number");
							
				}
				else if(mPhoneNumber.length()==10)
				{
					phone.setText("0"+mPhoneNumber);
					System.out.println("mobile number set");
				}
			}
			else
				System.out.println("mobile number not found");
		}
		// All of these clicks go to this activity's onClick, which switches on the view id.
		signIn.setOnClickListener(this);
		forgotPassword.setOnClickListener(this);
		profileImage.setOnClickListener(this);
		back.setOnClickListener(this);
		resend.setOnClickListener(this);
		phoneCountryLayout.setOnClickListener(this);
		
		/*
		 *  Custom effect for the button while touching it
		 */
		
		signIn.setOnTouchListener(new View.OnTouchListener() {
			// Swaps between the pressed and released looks on down and up. Returning false leaves
			// the event unconsumed, so the click listener still receives the tap.
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					signIn.setTextColor(Color.parseColor("#ffffff"));
					v.setBackgroundResource(R.drawable.orange_button_background);
					// The padding is written back after the background changes, keeping the label
					// at the height measured in onCreate.
					signIn.setPadding(0, topPadding, 0, bottomPadding);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					signIn.setTextColor(Color.parseColor("#b4b4b4"));
					v.setBackgroundResource(R.drawable.orange_button_background_clicked);
					signIn.setPadding(0, topPadding, 0, bottomPadding);
				}
				return false;
			}
		});
		// Same pressed/released handling as the sign-in label, but with the forgot link's even
		// bottom padding on all four sides.
		forgotPassword.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					forgotPassword.setTextColor(Color.parseColor("#ffffff"));
					v.setBackgroundResource(R.drawable.orange_button_background);
					forgotPassword.setPadding(forgotPadding, forgotPadding,
							forgotPadding, forgotPadding);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					forgotPassword.setTextColor(Color.parseColor("#b4b4b4"));
					v.setBackgroundResource(R.drawable.orange_button_background_clicked);
					forgotPassword.setPadding(forgotPadding, forgotPadding,
							forgotPadding, forgotPadding);
				}
				return false;
			}
		});
		back.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					back.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {

					// An alpha of 75 out of 255 darkens the icon while it is pressed; alpha 0 on
					// release removes the tint. The rect recorded here is written but not read
					// anywhere in this class.
					back.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());
				}
				return false;
			}
		});
		resend.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					resend.setTextColor(Color.parseColor("#495964"));
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					resend.setTextColor(Color.parseColor("#b4b4b4"));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());
				}
				return false;
			}
		});

		Display display = Constants.getDeviceDimension(LoginActivity.this);
		// The header takes 8% of the display height; on a 1920-pixel-tall screen that is
		// (int)(1920 * .08) = 153 pixels.
		headerLayout.getLayoutParams().height = (int) (display.getHeight() * .08);

		// Setting profile image
		LinearLayout.LayoutParams relativeParams_Tick = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The top margin is 7.37% of the display height, so on a 1920-pixel screen the image sits
		// (int)(1920 * .0737) = 141 pixels below the header.
		relativeParams_Tick.setMargins(0,
				(int) (display.getHeight() * .0737), 0, 3);
		relativeParams_Tick.gravity = Gravity.CENTER_HORIZONTAL;
		profileImage.setLayoutParams(relativeParams_Tick);
		// The image is square, with each side 34% of the display width: 1080 * .34 = 367 pixels on
		// a 1080-wide screen.
		imageHeight = (int) (display.getWidth() * .34);
		profileImage.getLayoutParams().width = (int) (display.getWidth() * .34);
		profileImage.getLayoutParams().height = (int) (display.getWidth() * .34);
		profileImage.setBorderColor(0xFFFFFFFF);
		profileImage.setBorderWidth(10);
		
		// Setting email field with relative layout
		RelativeLayout.LayoutParams relative_sourcebtxt = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The email, phone, password and sign-in rows are each centred at 80% of the display
		// width, 864 pixels on a 1080-wide screen. Their small top margin is 0.8% of the height.
		relative_sourcebtxt
				.setMargins(0, (int) (display.getHeight() * .008), 0, 0);
		relative_sourcebtxt.addRule(RelativeLayout.CENTER_HORIZONTAL);
		email_backlinearlayout.setLayoutParams(relative_sourcebtxt);
		email_backlinearlayout.getLayoutParams().width = (int) (display
				.getWidth() * .8);
		email.getLayoutParams().width = (int) (display.getWidth() * .8);
		
		// Setting telephone field with relative layout
		RelativeLayout.LayoutParams sourcebtxt = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		sourcebtxt.setMargins(0, (int) (display.getHeight() * .008), 0, 0);
		sourcebtxt.addRule(RelativeLayout.CENTER_HORIZONTAL);
		phoneLayout.setLayoutParams(sourcebtxt);
		phoneLayout.getLayoutParams().width = (int) (display.getWidth() * .8);
		
		//Setting Radio group field layout
		LinearLayout.LayoutParams radioParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The radio row gets a larger gap of 3% of the display height, and the sign-in button
		// below the password gets 4.5%.
		radioParams.setMargins(0, (int) (display.getHeight() * .03), 0, 0);
		radioParams.gravity = Gravity.CENTER_HORIZONTAL;
		radioOptionsLayout.setLayoutParams(radioParams);
		radioOptionsLayout.getLayoutParams().width = (int) (display.getWidth() * .8);
		
		//Setting password field layout
		LinearLayout.LayoutParams passwordParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		passwordParams.setMargins(0, (int) (display.getHeight() * .008), 0, 0);
		passwordParams.gravity = Gravity.CENTER_HORIZONTAL;
		password_backlinearlayout.setLayoutParams(passwordParams);
		password_backlinearlayout.getLayoutParams().width = (int) (display
				.getWidth() * .8);
		
		//Setting sign in button layout
		LinearLayout.LayoutParams signParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		signParams.setMargins(0, (int) (display.getHeight() * .045), 0, 0);
		signParams.gravity = Gravity.CENTER_HORIZONTAL;
		signIn.setLayoutParams(signParams);
		signIn.getLayoutParams().width = (int) (display.getWidth() * .8);

		//Checks whether the email field for login is Correct or not
		
		email.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			// When the email field loses focus, only emptiness is tested here (through
			// Constants.checkString); format is checked later by isValidEmail. Regaining focus
			// always clears the red marker.
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {
					if (Constants.checkString(email.getText().toString())) {
						email.setBackgroundResource(R.drawable.placeholder_etext);
					} else {
						Constants.customToast(LoginActivity.this, "Please fill email").show();
						email.setBackgroundResource(R.drawable.placeholder_etext_red);
					}
				} else {
					email.setBackgroundResource(R.drawable.placeholder_etext);
				}
			}
		});
		
		//Marks the mobile field when it loses focus
		
		phone.setOnFocusChangeListener(new View.OnFocusChangeListener() { 

			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {
					// A valid mobile entry is exactly 11 characters after trimming, a leading 0
					// plus ten digits, which is the form that the prefill code writes.
					if (phone.getText().toString().trim().length() == 11) {
						phone.setBackgroundResource(R.drawable.placeholder_etext);
					} else {
						Constants.customToast(LoginActivity.this, "Please fill phone number").show();
						phone.setBackgroundResource(R.drawable.placeholder_etext_red);
					}
				} else {
					phone.setBackgroundResource(R.drawable.placeholder_etext);
				}
			}
		});
		
		//Checks whether the password field for login has four digits or not
		
		password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					public void onFocusChange(View v, boolean hasFocus) {

						if (!hasFocus) {
							// The passcode must be exactly four characters; "123" or "12345" turns
							// the field red. Length is the only check.
							if (password.getText().toString().length() != 4) {
								password.setBackgroundResource(R.drawable.placeholder_etext_red);
							} else {
								password.setBackgroundResource(R.drawable.placeholder_etext);
							}
						} else {
							password.setBackgroundResource(R.drawable.placeholder_etext);
						}
					}
				});

		// Pressing Done on the keyboard hides it and runs the same validation and login as the
		// sign-in button. Other actions are reported as not handled, so the keyboard's default
		// behaviour still applies.
		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			/*
			 *  called after the password field is filled 
			 *  and Its function is to call the login method
			 */
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					input.hideSoftInputFromWindow(password.getWindowToken(), 0);
					loginmethod();
					handled = true;
				}
				return handled;

			}
		});
		
		/*
		 * This is called when switching between email and mobile number
		 */
		loginOptionRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(RadioGroup group,
							int checkedId) {

						if (checkedId == R.id.login_email_radio) {

							// Switching to email prefills the last email saved by a successful
							// email login, if there is one, and hides the phone row together with
							// its country block.
							isMobile = false;
							if(Constants.checkString(LoginParamsPref.getString("email", "")))
							{
								email.setText(LoginParamsPref.getString("email", ""));
							}
							email_backlinearlayout.setVisibility(View.VISIBLE);
							phone.setVisibility(View.GONE);
							countryFlag.setVisibility(View.GONE);
							countryNumber.setVisibility(View.GONE);
							phoneCountryLayout.setVisibility(View.GONE);
						} else if (checkedId == R.id.login_mobile_radio) {
							
							/*
							 *  Default country code and country flag is set here according 
							 *  to the Country ISO.
							 */
							
							email_backlinearlayout.setVisibility(View.GONE);
							phone.setVisibility(View.VISIBLE);
							// The country views are made visible by the hide runnable 10 ms later,
							// on the next message loop pass, rather than in this call.
							phoneCountryLayout.postDelayed(hide, 10);

							// This repeats the country and telephone prefill from onCreate, so
							// switching back to mobile puts the saved or SIM-derived values back
							// into the field.
							String countryID;
							if(Constants.checkString(LoginParamsPref.getString("countryCode", "")))
							{
								countryID = LoginParamsPref.getString("countryCode", "");
								System.out.println("  contry1111  "+countryID);
								for(int count=0;count<Constants.NUMBERS.length; count++)
								{
									if(countryID.toUpperCase().equalsIgnoreCase(Constants.NUMBERS[count].toUpperCase()))
									{
										countryNumber.setText(String.valueOf(Constants.NUMBERS[count]));
										countryFlag.setImageResource(Constants.images[count]);
										break;
									}
								}
							}
							else
							{
								TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
								countryID = manager.getSimCountryIso().toUpperCase();
								System.out.println("  contry1111  "+countryID);
								for(int count=0;count<Constants.countries.length; count++)
								{
									if(countryID.toUpperCase().equalsIgnoreCase(Constants.countries[count].toUpperCase()))
									{
										countryNumber.setText(String.valueOf(Constants.NUMBERS[count]));
										countryFlag.setImageResource(Constants.images[count]);
										break;
									}
								}
							}
							/*
							 * Mobile Number is retrieved from the sim card of the handset using telephone manager class
							 */
							if(Constants.checkString(LoginParamsPref.getString("telephone", "")))
							{
								phone.setText("0"+LoginParamsPref.getString("telephone", ""));
								System.out.println(" mobile set");
							}
							else
							{
								String mPhoneNumber;
								TelephonyManager tMgr =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
								mPhoneNumber = tMgr.getLine1Number();
								if(Constants.checkString(mPhoneNumber))
								{
									mPhoneNumber = mPhoneNumber.trim().replaceAll("\\s+", "").replaceAll("[-+.^:,]","");
									if(mPhoneNumber.length()!=10)
									{
										if(mPhoneNumber.length() > 10)  
										{
											mPhoneNumber=mPhoneNumber.substring(mPhoneNumber.length()-10);
											phone.setText("0"+mPhoneNumber);
											System.out.println("edited mobile number set");
										}
										else
											System.out.println("incorrect mobile number");
												
									}
									else if(mPhoneNumber.length()==10)
									{
										phone.setText("0"+mPhoneNumber);
										System.out.println("mobile number set");
									}
								}
								else
									System.out.println("mobile number not found");
							}
							// The flag is set only after the prefill, so isMobile is still false
							// while this branch fills the field.
							isMobile = true;
						}
					}
				});
	}

	/*
	 * Shows the country code views again
	 */

	Runnable hide = new Runnable() {

		// Posted from the mobile radio branch to bring back the country number, flag and their
		// container.
		public void run() {
			phoneCountryLayout.setVisibility(View.VISIBLE);
			countryNumber.setVisibility(View.VISIBLE);
			countryFlag.setVisibility(View.VISIBLE);
		}
	};
	/**
	 * The dialog's counterpart to hide; it shows the country views of the current forgot dialog
	 * after the mobile radio there is checked.
	 */
	Runnable forgotCountryShow = new Runnable() {

		public void run() {
			forgotPhoneCountryLayout.setVisibility(View.VISIBLE);
			forgotCountryNumber.setVisibility(View.VISIBLE);
			forgotCountryFlag.setVisibility(View.VISIBLE);
		}

	};
	/*
	 * Handles clicks on the buttons and the country picker of the login screen
	 */

	public void onClick(View v) {

		// Dispatches on the id of the tapped view. Each case ends with break, and ids that are not
		// listed do nothing.
		switch (v.getId()) {
		case R.id.forgot_password:
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(email.getWindowToken(), 0);
			String emailText = email.getText().toString().trim();
			// Checks only the field for the current mode. In email mode an empty or malformed
			// address clears the field and marks it red; in mobile mode the phone must be 11
			// characters.
			if (!isMobile && (emailText.length() == 0 || !Constants.isValidEmail(emailText))) {
				email.clearFocus();
				email.setText("");
				email.setBackgroundResource(R.drawable.placeholder_etext_red);
				Constants.customToast(
						LoginActivity.this,
						"Please fill right email.")
						.show();
				break;
			}
			// A wrong-length phone is reset to "0", not cleared, so the user types after the
			// leading zero.
			if (isMobile && phone.getText().toString().trim().length() != 11) {
				phone.clearFocus();
				phone.setText("0");
				phone.setBackgroundResource(R.drawable.placeholder_etext_red);
				Constants.customToast(
						LoginActivity.this,
						"Please enter a correct mobile number")
						.show();
				break;
			}
			if (Constants.isConnected(LoginActivity.this) == true) {
				headerLayout.setBackgroundColor(getResources().getColor(
						R.color.colorPrimary));
				// The last argument false marks a forgot-passcode request; the dialog's submit
				// passes true for resending verification. The email text and the phone text are
				// both passed, and ForgotPassTask picks one according to isMobile.
				ForgotPassTask(emailText, phone.getText().toString().trim(), countryNumber.getText().toString().trim(), isMobile, false);
				break;
			}
			// Offline, the header turns red and the connection dialog is shown; no request is
			// made.
			headerLayout.setBackgroundColor(Color.RED);
			Constants.connectionfailedDialog(LoginActivity.this, getResources().getString(R.string.internet_failed));
			break;
		case R.id.sign_in:

			InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			input.hideSoftInputFromWindow(email.getWindowToken(), 0);
			loginmethod();
			break;
		case R.id.resend_verification:
			// The resend-verification link opens the dialog, which has its own mode flag and
			// country picker.
			show_forget_dialog();
			break;
		case R.id.phone_country_layout:
			LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
	                .getSystemService(LAYOUT_INFLATER_SERVICE);
	                View popupView = layoutInflater.inflate(R.layout.telephone_popup, null);
	                // A new popup and a new adapter over the shared telephoneArrayList are built
	                // on each tap, so nothing from an earlier popup is reused.
	                final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);  
	          telephoneList = (ListView) popupView.findViewById(R.id.telephone_list_view);
	          telephoneClose = (ImageView) popupView.findViewById(R.id.telephone_popup_close);
	          final TelephoneAdapter adapter = new TelephoneAdapter(this, telephoneArrayList);
	          telephoneList.setAdapter(adapter);
	          telephoneList.setOnItemClickListener(new OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The picked row's number and flag replace the main screen's values; the
					// request code later puts this number in front of the phone digits.
					TelephoneModel model = adapter.getItem(position);
					countryNumber.setText(String.valueOf(model.number));
					countryFlag.setImageResource(model.image);
					try{
						// Dismissal is guarded and any exception it throws is swallowed, so a
						// selection made while the popup is closing cannot crash the activity.
						if(popupWindow!=null && popupWindow.isShowing())
						{
							popupWindow.dismiss();
						}
					}catch(IllegalArgumentException e){}
					catch(Exception e){}
					
				}
			});
	          telephoneClose.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					try{
						if(popupWindow!=null && popupWindow.isShowing())
						{
							popupWindow.dismiss();
						}
					}catch(IllegalArgumentException e){}
					catch(Exception e){}
					
				}
			});
	          popupWindow.setFocusable(true);        
	          popupWindow.setOutsideTouchable(true);
	          popupWindow.setTouchable(true);
	          // On older Android versions a PopupWindow needs a background drawable for outside
	          // touches and the back key to dismiss it; an empty BitmapDrawable meets that need
	          // without drawing anything.
	          popupWindow.setBackgroundDrawable(new BitmapDrawable());
	          // The content is measured with no size limits before showing, so the wrap-content
	          // popup is laid out to its natural size, centred over the window.
	          popupView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
	          popupWindow.showAtLocation(phoneCountryLayout, Gravity.CENTER, 0, 0);
			break;
		case R.id.back:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(email.getWindowToken(), 0);
			// Goes back to SplashActivity in a fresh task with earlier activities cleared, then
			// finishes this screen and plays the reverse slide animation.
			Intent back = new Intent(this, SplashActivity.class);
			back.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(back);
			finish();
			overridePendingTransition(R.anim.backleft, R.anim.backright);
			break;
		}
	}
	/*
	 * Login is only done when the fields are correct
	 */
	
	private void loginmethod() {
		// Both values are read before the mode check; the email is read even in mobile mode and is
		// then unused.
		String emailid = email.getText().toString().trim();
		String passwordtxt = password.getText().toString().trim();
		// Checks run in a fixed order (identifier, then passcode length, then connectivity), and
		// only the first failure is reported. LoginAstask runs only when all three pass.
		if(!isMobile)
		{
			if (emailid.length() == 0 || !Constants.isValidEmail(emailid)) {
				email.clearFocus();
				email.setText("");
				email.setBackgroundResource(R.drawable.placeholder_etext_red);
				Constants.customToast(
						LoginActivity.this,
						"Please fill right email.")
						.show();
			} else if (passwordtxt.length()!=4) {
				// A wrong passcode length clears the field and marks it red with no toast, unlike
				// the email and phone failures.
				password.setText("");
				password.clearFocus();
				password.setBackgroundResource(R.drawable.placeholder_etext_red);
			} else if (Constants.isConnected(LoginActivity.this) == true) {
				headerLayout.setBackgroundColor(getResources().getColor(
						R.color.colorPrimary));
				LoginAstask();
			} else {
				headerLayout.setBackgroundColor(Color.RED);
				Constants.connectionfailedDialog(LoginActivity.this, getResources().getString(R.string.internet_failed));
			}
		}
		else if(isMobile)
		{
			if (phone.getText().toString().trim().length()!=11) {
				phone.clearFocus();
				// The phone is reset to "0" so that the mandatory leading zero stays in place for
				// the next attempt.
				phone.setText("0");
				phone.setBackgroundResource(R.drawable.placeholder_etext_red);
				Constants.customToast(
						LoginActivity.this,
						"Please enter a correct mobile number")
						.show();
			} else if (passwordtxt.length()!=4) {
				password.setText("");
				password.clearFocus();
				password.setBackgroundResource(R.drawable.placeholder_etext_red);
			} else if (Constants.isConnected(LoginActivity.this) == true) {
				headerLayout.setBackgroundColor(getResources().getColor(
						R.color.colorPrimary));
				LoginAstask();
			} else {
				headerLayout.setBackgroundColor(Color.RED);
				Constants.connectionfailedDialog(LoginActivity.this, getResources().getString(R.string.internet_failed));
			}
			
		}
		
	}

	public void onBackPressed() {
		// super.onBackPressed finishes this activity; the code after it still runs and opens
		// SplashActivity in a cleared task, the same as the back icon.
		super.onBackPressed();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(email.getWindowToken(), 0);
		Intent back = new Intent(this, SplashActivity.class);
		back.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(back);
		finish();
		overridePendingTransition(R.anim.backleft, R.anim.backright);
	}

	/**
	 * Builds a new dialog on every call, so the listeners and the forgot* fields always refer to
	 * the dialog now on screen.
	 */
	private void show_forget_dialog()
	{
		dialog_forget = new Dialog(LoginActivity.this);
		dialog_forget.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog cannot be cancelled, so it closes only through its cancel and close buttons
		// or when ForgotPassTask finishes.
		dialog_forget.setCancelable(false);
		dialog_forget.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog_forget.setContentView(R.layout.forgot_pass);
		// Each new dialog starts in mobile mode to match its layout, which shows the phone row and
		// hides the email field below.
		isForgotMobile = true;
		btn_search = (TextView) dialog_forget.findViewById(R.id.forgot_button1_popup);
		btn_cancel = (TextView) dialog_forget.findViewById(R.id.forgot_button2_popup);
		btn_cancel.setTypeface(latobold);
		btn_search.setTypeface(latobold);
		forgotPhone = (CustomTelephoneEditText) dialog_forget.findViewById(R.id.phone_text);
		forgotEmail = (CustomEditText) dialog_forget.findViewById(R.id.forgot_email);
		forgotCountryFlag = (ImageView) dialog_forget.findViewById(R.id.telephone_country_flag);
		forgotCountryNumber = (TextView) dialog_forget.findViewById(R.id.telephone_country_number);
		forgotPhoneLayout = (RelativeLayout) dialog_forget.findViewById(R.id.forgot_phone_layout);
		forgotRadioOptionsLayout = (RelativeLayout) dialog_forget.findViewById(R.id.forgot_options_radio_layout);
		forgotPhoneCountryLayout = (RelativeLayout) dialog_forget.findViewById(R.id.phone_country_layout);
		forgotOptionRadioGroup = (RadioGroup) dialog_forget.findViewById(R.id.forgot_option_radio);
		forgotEmailRadio = (RadioButton) dialog_forget.findViewById(R.id.forgot_email_radio);
		forgotMobileRadio = (RadioButton) dialog_forget.findViewById(R.id.forgot_mobile_radio);
		buttonClosePopup = (ImageView) dialog_forget.findViewById(R.id.forgot_popup_close);
		forgotEmail.setTypeface(boldFont);
		
		
		/*
		 *  This layout's height is changed to equal with the height 
		 *  of the editText
		 */
		ViewTreeObserver vto = forgotPhone.getViewTreeObserver();
		// Same pre-draw sizing as the main screen, applied to the dialog's own phone field and
		// country block.
		vto.addOnPreDrawListener( new ViewTreeObserver.OnPreDrawListener() {
		        @Override
		        public boolean onPreDraw() {
		        	forgotPhoneCountryLayout.getLayoutParams().height = forgotPhone.getMeasuredHeight();
		            return true;
		        }
		    });

		
		forgotPhone.setVisibility(View.VISIBLE);
		forgotCountryFlag.setVisibility(View.VISIBLE);
		forgotCountryNumber.setVisibility(View.VISIBLE);
		forgotPhoneCountryLayout.setVisibility(View.VISIBLE);
		forgotEmail.setVisibility(View.GONE);
		String countryID;
		// Prefills the dialog's country the same way onCreate does: the saved number is matched
		// against NUMBERS, and otherwise the SIM ISO against countries.
		if(Constants.checkString(LoginParamsPref.getString("countryCode", "")))
		{
			countryID = LoginParamsPref.getString("countryCode", "");
			for(int count=0;count<Constants.NUMBERS.length; count++)
			{
				if(countryID.toUpperCase().equalsIgnoreCase(Constants.NUMBERS[count].toUpperCase()))
				{
					forgotCountryNumber.setText(String.valueOf(Constants.NUMBERS[count]));
					forgotCountryFlag.setImageResource(Constants.images[count]);
					break;
				}
			}
		}
		else
		{
			TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			countryID = manager.getSimCountryIso().toUpperCase();
			for(int count=0;count<Constants.countries.length; count++)
			{
				if(countryID.toUpperCase().equalsIgnoreCase(Constants.countries[count].toUpperCase()))
				{
					forgotCountryNumber.setText(String.valueOf(Constants.NUMBERS[count]));
					forgotCountryFlag.setImageResource(Constants.images[count]);
					break;
				}
			}
		}
		// Phone prefill as on the main screen: the saved number gets its 0 back, and a SIM number
		// is stripped of separators and cut to its last ten digits.
		if(Constants.checkString(LoginParamsPref.getString("telephone", "")))
		{
			forgotPhone.setText("0"+LoginParamsPref.getString("telephone", ""));
			System.out.println(" mobile set");
		}
		else
		{
			String mPhoneNumber;
			TelephonyManager tMgr =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			mPhoneNumber = tMgr.getLine1Number();
			if(Constants.checkString(mPhoneNumber))
			{
				mPhoneNumber = mPhoneNumber.trim().replaceAll("\\s+", "").replaceAll("[-+.^:,]","");
				if(mPhoneNumber.length()!=10)
				{
					if(mPhoneNumber.length() > 10)  
					{
						mPhoneNumber=mPhoneNumber.substring(mPhoneNumber.length()-10);
						forgotPhone.setText("0"+mPhoneNumber);
					}
					else
						System.out.println("incorrect mobile number");
							
				}
				else if(mPhoneNumber.length()==10)
				{
					forgotPhone.setText("0"+mPhoneNumber);
				}
			}
			else
				System.out.println("mobile number not found");
		}
		/*
		 *  Custom effect for the button while touching it
		 */
		btn_search.setOnTouchListener(new View.OnTouchListener() {

			// Same pressed/released look as the sign-in label, reusing the main screen's saved
			// vertical padding for this button.
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_UP) {
					btn_search.setTextColor(Color.parseColor("#ffffff"));
					v.setBackgroundResource(R.drawable.orange_button_background);
					btn_search.setPadding(0, topPadding, 0, bottomPadding);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn_search.setTextColor(Color.parseColor("#b4b4b4"));
					v.setBackgroundResource(R.drawable.orange_button_background_clicked);
					btn_search.setPadding(0, topPadding, 0, bottomPadding);
				}
				return false;
			}
		});
		
		buttonClosePopup.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					buttonClosePopup.setColorFilter(Color.argb(0, 0, 0, 0));
				}
				else if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					buttonClosePopup.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());
				}
				return false;
			}
		});
		btn_cancel.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_UP) {
					btn_cancel.setTextColor(Color.parseColor("#ffffff"));
					v.setBackgroundResource(R.drawable.orange_button_background);
					btn_cancel.setPadding(0, topPadding, 0, bottomPadding);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn_cancel.setTextColor(Color.parseColor("#b4b4b4"));
					v.setBackgroundResource(R.drawable.orange_button_background_clicked);
					btn_cancel.setPadding(0, topPadding, 0, bottomPadding);
				}
				return false;
			}
		});
		

		// Opens a country popup like the main screen's, but the chosen row updates the dialog's
		// number and flag instead.
		forgotPhoneCountryLayout.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
			LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
	                .getSystemService(LAYOUT_INFLATER_SERVICE);
	          View popupView = layoutInflater.inflate(R.layout.telephone_popup, null);
	          final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);  
	          telephoneList = (ListView) popupView.findViewById(R.id.telephone_list_view);
	          telephoneClose = (ImageView) popupView.findViewById(R.id.telephone_popup_close);
	          final TelephoneAdapter adapter = new TelephoneAdapter(LoginActivity.this, telephoneArrayList);
	          telephoneList.setAdapter(adapter);
	          telephoneList.setOnItemClickListener(new OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TelephoneModel model = adapter.getItem(position);
					forgotCountryNumber.setText(String.valueOf(model.number));
					forgotCountryFlag.setImageResource(model.image);
					try{
						if(popupWindow!=null && popupWindow.isShowing())
						{
							popupWindow.dismiss();
						}
					}catch(IllegalArgumentException e){}
					catch(Exception e){}
					
				}
			});
	          telephoneClose.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					try{
						if(popupWindow!=null && popupWindow.isShowing())
						{
							popupWindow.dismiss();
						}
					}catch(IllegalArgumentException e){}
					catch(Exception e){}
					
				}
			});
	          popupWindow.setFocusable(true);        
	          popupWindow.setOutsideTouchable(true);
	          popupWindow.setTouchable(true);
	          popupWindow.setBackgroundDrawable(new BitmapDrawable());
	          popupView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
	          popupWindow.showAtLocation(forgotPhoneCountryLayout, Gravity.CENTER, 0, 0);
			}
		});
		// Switching modes inside the dialog works like the main screen's radio group, but it
		// changes isForgotMobile and the forgot* views only.
		forgotOptionRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group,
					int checkedId) {

				if (checkedId == R.id.forgot_email_radio) {

					isForgotMobile = false;
					if(Constants.checkString(LoginParamsPref.getString("email", "")))
					{
						forgotEmail.setText(LoginParamsPref.getString("email", ""));
					}
					forgotEmail.setVisibility(View.VISIBLE);
					forgotPhone.setVisibility(View.GONE);
					forgotCountryFlag.setVisibility(View.GONE);
					forgotCountryNumber.setVisibility(View.GONE);
					forgotPhoneCountryLayout.setVisibility(View.GONE);
				} else if (checkedId == R.id.forgot_mobile_radio) {

					forgotEmail.setVisibility(View.GONE);
					forgotPhone.setVisibility(View.VISIBLE);
					// The dialog's country views come back 10 ms later through forgotCountryShow,
					// and its country and phone are prefilled again below.
					forgotPhoneCountryLayout.postDelayed(forgotCountryShow, 10);

					String countryID;
					if(Constants.checkString(LoginParamsPref.getString("countryCode", "")))
					{
						countryID = LoginParamsPref.getString("countryCode", "");
						for(int count=0;count<Constants.NUMBERS.length; count++)
						{
							if(countryID.toUpperCase().equalsIgnoreCase(Constants.NUMBERS[count].toUpperCase()))
							{
								forgotCountryNumber.setText(String.valueOf(Constants.NUMBERS[count]));
								forgotCountryFlag.setImageResource(Constants.images[count]);
								break;
							}
						}
					}
					else
					{
						TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						countryID = manager.getSimCountryIso().toUpperCase();
						for(int count=0;count<Constants.countries.length; count++)
						{
							if(countryID.toUpperCase().equalsIgnoreCase(Constants.countries[count].toUpperCase()))
							{
								forgotCountryNumber.setText(String.valueOf(Constants.NUMBERS[count]));
								forgotCountryFlag.setImageResource(Constants.images[count]);
								break;
							}
						}
					}
					if(Constants.checkString(LoginParamsPref.getString("telephone", "")))
					{
						forgotPhone.setText("0"+LoginParamsPref.getString("telephone", ""));
						System.out.println(" mobile set");
					}
					else
					{
						String mPhoneNumber;
						TelephonyManager tMgr =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						mPhoneNumber = tMgr.getLine1Number();
						if(Constants.checkString(mPhoneNumber))
						{
							mPhoneNumber = mPhoneNumber.trim().replaceAll("\\s+", "").replaceAll("[-+.^:,]","");
							if(mPhoneNumber.length()!=10)
							{
								if(mPhoneNumber.length() > 10)  
								{
									mPhoneNumber=mPhoneNumber.substring(mPhoneNumber.length()-10);
									forgotPhone.setText("0"+mPhoneNumber);
								}
								else
									System.out.println("incorrect mobile number");
										
							}
							else if(mPhoneNumber.length()==10)
							{
								forgotPhone.setText("0"+mPhoneNumber);
							}
						}
						else
							System.out.println("mobile number not found");
					}
					isForgotMobile = true;
				}
			}
		});
		
		/*
		 * This code is called after clicking the dialog's submit button
		 */
		
		btn_search.setOnClickListener(new OnClickListener() {
			
			// Validates the field for the dialog's current mode and checks connectivity, then asks
			// for the verification to be resent.
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(forgotEmail.getWindowToken(), 0);
				String emailText = forgotEmail.getText().toString().trim();
				String phoneText = forgotPhone.getText().toString().trim();
				if(!isForgotMobile)
				{
					if (emailText.length()==0 || !Constants.isValidEmail(emailText)) {
						forgotEmail.clearFocus();
						forgotEmail.setText("");
						forgotEmail.setBackgroundResource(R.drawable.placeholder_etext_red);
						Constants.customToast(
								LoginActivity.this,
								"Please fill right email.")
								.show();
					}
					else if (Constants.isConnected(LoginActivity.this) == true) {
						headerLayout.setBackgroundColor(getResources().getColor(
								R.color.colorPrimary));
						// status true marks this as a resend-verification request, so a positive
						// result shows the verification toast instead of the passcode one.
						ForgotPassTask(forgotEmail.getText().toString().trim(), forgotPhone.getText().toString().trim(), forgotCountryNumber.getText().toString().trim(),isForgotMobile, true);
					} else {
						headerLayout.setBackgroundColor(Color.RED);
						Constants.connectionfailedDialog(LoginActivity.this, getResources().getString(R.string.internet_failed));
					}
				}
				else if(isForgotMobile)
				{
					if (phoneText.length()!=11) {
						forgotPhone.clearFocus();
						forgotPhone.setText("0");
						forgotPhone.setBackgroundResource(R.drawable.placeholder_etext_red);
						Constants.customToast(
								LoginActivity.this,
								"Please enter a correct mobile number")
								.show();
					} else if (Constants.isConnected(LoginActivity.this) == true) {
						headerLayout.setBackgroundColor(getResources().getColor(
								R.color.colorPrimary));
						ForgotPassTask(forgotEmail.getText().toString().trim(), forgotPhone.getText().toString().trim(),forgotCountryNumber.getText().toString().trim(), isForgotMobile, true);
					} else {
						headerLayout.setBackgroundColor(Color.RED);
						Constants.connectionfailedDialog(LoginActivity.this, getResources().getString(R.string.internet_failed));
					}
				}
				
			}
		});
		// The cancel and close buttons behave the same: dismiss if showing, swallow any exception,
		// null the field in finally, then hide the keyboard.
		btn_cancel.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				try {

					if (dialog_forget != null && dialog_forget.isShowing()) {
						dialog_forget.dismiss();
					}

				} catch (final IllegalArgumentException e) {
				} catch (final Exception e) {
				} finally {
					// Nulling in finally clears the reference even when dismissal throws, so later
					// isShowing checks see no dialog.
					dialog_forget = null;
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(forgotEmail.getWindowToken(), 0);
				
			}
		});
		buttonClosePopup.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				try {

					if (dialog_forget != null && dialog_forget.isShowing()) {
						dialog_forget.dismiss();
					}

				} catch (final IllegalArgumentException e) {
				} catch (final Exception e) {
				} finally {
					dialog_forget = null;
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(forgotEmail.getWindowToken(), 0);
				
			}
		});
		dialog_forget.show();
	}
	/**
	 * Runs on every return to the screen: it repaints the header for the current connection state
	 * and shows the failure dialog when offline.
	 */
	protected void onResume() {
		super.onResume();
		if (Constants.isConnected(LoginActivity.this) == true) {
			headerLayout.setBackgroundColor(getResources().getColor(
					R.color.colorPrimary));

		} else {
			headerLayout.setBackgroundColor(Color.RED);
			Constants.connectionfailedDialog(LoginActivity.this, getResources().getString(R.string.internet_failed));
		}
		// If another screen has already set the global LOGIN flag, this login screen closes
		// itself.
		if (Constants.LOGIN == true) {
			finish();
		}
		// A GPSTrack is made on each resume. A GPSTracker is created only when checkPlayServices
		// returns false; the true branch is empty.
		gps_track = new GPSTrack(LoginActivity.this);
		if (gps_track.checkPlayServices()) {
		} else {
			gps = new GPSTracker(LoginActivity.this);
		}
	}
	
	/*
	 * Login call to the webservice
	 */

	private void LoginAstask() {

		// A new progress dialog is shown only if none is already visible, so a repeated tap does
		// not stack dialogs.
		if(dialog == null || !dialog.isShowing())
		{
			dialog = new ProgressDialog(LoginActivity.this);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setMessage("Logging you in...");
			dialog.setCancelable(false);
			dialog.show();
		}
		String emailText = email.getText().toString().trim();
		String passtext = password.getText().toString().trim();
		String mobileText;
		if(phone.getText().toString().startsWith("0") && phone.getText().toString().trim().length()==11)
		{
			// The field holds a leading 0 plus ten digits, so an 11-character value starting with
			// "0" loses the 0. The country number text is then put in front. For example,
			// "07123456789" with country text "44" is sent as "447123456789".
			mobileText = phone.getText().toString().trim().substring(1);
		}
		else
		{
			// Any other value, such as a ten-digit entry without the 0, is kept whole, so
			// "7123456789" with country text "44" also becomes "447123456789".
			mobileText = phone.getText().toString().trim();
		}
		mobileText = countryNumber.getText().toString().trim()+mobileText;
		System.out.println(" friend sea calling time      "+DateFormat.getDateTimeInstance().format(new Date()));
		RestClient.GitApiInterface service =
	            RestClient.getClient();
        Call<com.valrinia.restmodel.UserModel> call = null;
        // isMobile picks the email or the mobile endpoint; both send the same procedure name and
        // the passcode.
        if(!isMobile)
        {
        	call = service.getLoginProfileViaEmail("st_PersonLoginSel",emailText, passtext);
        }
        else if(isMobile)
        {
        	call = service.getLoginProfileViaMobile("st_PersonLoginSel",mobileText, passtext);
        }
        // enqueue runs the request in the background, and Retrofit on Android delivers the
        // callbacks on the main thread, so they can update views and dialogs directly.
        call.enqueue(new Callback<com.valrinia.restmodel.UserModel>() {
            @Override
            public void onResponse(Call<com.valrinia.restmodel.UserModel> call, Response<com.valrinia.restmodel.UserModel> response) {
                Log.d("MainActivity", "Status Code = " + response.code() + "    "+response+"      "+String.valueOf(response.body()));
                // On any successful response the progress dialog is closed first, and
                // getEntityTypes shows its own dialog if the chain continues.
                if(response.isSuccess())
                {
                	try {

                		if (dialog != null && dialog.isShowing()) {
                			dialog.dismiss();
                		}

            		} catch (final IllegalArgumentException e) {
            		} catch (final Exception e) {
            		} finally {
            			dialog = null;
            		}
                	com.valrinia.restmodel.UserModel list = response.body();
                    Log.d("MainActivity", "response = " + DateFormat.getDateTimeInstance().format(new Date()) + "     "+new Gson().toJson(response.body()));
                    Log.d("MainActivity", "Items = " + list.getStPersonLoginSel().size());
                    // An empty row list means that the credentials matched nobody. Otherwise the
                    // first row becomes the shared user model, even if there are several.
                    if(list.getStPersonLoginSel().size()>0)
                    {
                    	Constants.USER_MODEL = list.getStPersonLoginSel().get(0);
                    	// An unverified account stops here with the login error dialog; no
                    	// preferences are written and no roles are requested.
                    	if(!Constants.USER_MODEL.isVerified())
                    	{
                    		Constants.connectionfailedDialog(LoginActivity.this,Constants.LOGIN_ERROR);
                    	}
                    	else
                    	{
                    		// Only the credential for the mode used is saved, which is what the
                    		// radio branches prefill from next time.
                    		LoginParamsPref_editor.putBoolean("isMobile", isMobile);
                    		if(isMobile)
                    		{
                    			System.out.println("mobile true");
                    			// The telephone is stored without its leading 0 and the country
                    			// number separately, so "07123456789" with "44" is saved as
                    			// "7123456789" and "44".
                    			if(phone.getText().toString().startsWith("0") && phone.getText().toString().trim().length()==11)
                        		{
                        			LoginParamsPref_editor.putString("telephone", phone.getText().toString().trim().substring(1));
                        		}
                        		else
                        		{
                        			LoginParamsPref_editor.putString("telephone", phone.getText().toString().trim());
                        		}
                    			LoginParamsPref_editor.putString("countryCode", countryNumber.getText().toString().trim());
                    		}
                    		else
                    		{
                    			LoginParamsPref_editor.putString("email", email.getText().toString().trim());
                    			System.out.println("mobile false");
                    		}
                    		// The typed email and passcode are copied onto the model from the
                    		// server; the email is copied even after a mobile login.
                    		Constants.USER_MODEL.setEmailAddress(email.getText().toString().trim());
                    		Constants.USER_MODEL.setPassCode(password.getText().toString().trim());
                    		LoginParamsPref_editor.commit();
                    		// commit writes the login preferences synchronously before the role
                    		// request starts.
                    		getEntityTypes(Constants.USER_MODEL.getPersonId());
                    	}
                    }
                    else
                    {
                    	Constants.connectionfailedDialog(LoginActivity.this,"Sorry, Details are incorrect.");
                    }
                }
                else
                {

                	try {

                		if (dialog != null && dialog.isShowing()) {
                			dialog.dismiss();
                		}

            		} catch (final IllegalArgumentException e) {
            		} catch (final Exception e) {
            		} finally {
            			dialog = null;
            		}
                	// An unsuccessful HTTP status and a network failure both end in the same
                	// generic error dialog.
                	Constants.connectionfailedDialog(LoginActivity.this, Constants.ERROR);
                }
            }
            @Override
            public void onFailure(Call<com.valrinia.restmodel.UserModel> call, Throwable t) {
            	t.printStackTrace();
            	try {

            		if (dialog != null && dialog.isShowing()) {
            			dialog.dismiss();
            		}

        		} catch (final IllegalArgumentException e) {
        		} catch (final Exception e) {
        		} finally {
        			dialog = null;
        		}
            	System.out.println("errorrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr    "+t.getMessage());
            	Constants.connectionfailedDialog(LoginActivity.this, Constants.ERROR);
            }
        });
	}
	
	/*
	 * getEntityType call to the webservice 
	 * Whether the login details is of user or driver or both
	 */
	
	private void getEntityTypes(String person) {

		if(dialog == null || !dialog.isShowing())
		{
			dialog = new ProgressDialog(LoginActivity.this);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setMessage("Fetching your information...");
			dialog.setCancelable(false);
			dialog.show();
		}
		System.out.println(" get entity types calling time      "+DateFormat.getDateTimeInstance().format(new Date()));
		RestClient.GitApiInterface service =
	            RestClient.getClient();
	        // Cleared before the request, so an earlier attempt's roles are not reused.
	        roleSelectionList = new ArrayList<RoleSelectionModel>();
	        Call<com.valrinia.restmodel.RoleSelectionModel> call = service.getEntityTypes("st_PersonWorkPlaceSel",person);
	        call.enqueue(new Callback<com.valrinia.restmodel.RoleSelectionModel>() {
	            @Override
	            public void onResponse(Call<com.valrinia.restmodel.RoleSelectionModel> call, Response<com.valrinia.restmodel.RoleSelectionModel> response) {
	                Log.d("MainActivity", "Status Code = " + response.code() + "    "+response+"   "+call+"   "+String.valueOf(response.body()));
	                if(response.isSuccess())
	                {
	                	com.valrinia.restmodel.RoleSelectionModel list = response.body();
	                    Log.d("MainActivity", "response = " + DateFormat.getDateTimeInstance().format(new Date()) + "     "+new Gson().toJson(response.body()));
	                    Log.d("MainActivity", "Items = " + list.getStPersonWorkPlaceSel().size());
	                    roleSelectionList = list.getStPersonWorkPlaceSel();
	                    // Exactly one role goes straight to setUser whatever its type. An empty
	                    // list, or several roles with neither "4" nor "2", closes the progress
	                    // dialog and shows the error dialog.
	                    if(roleSelectionList.size() == 1)
	                    {
	                    	Constants.SINGLE_USER = true;
	                    	RoleSelectionModel model = roleSelectionList.get(0);
	                    	setUser(model);
	                    }
	                    else if(roleSelectionList.size() > 1)
	                    {
	                    	// The entity types are collected in response order, so indexOf below
	                    	// returns the first role of each type.
	                    	ArrayList<String> userType = new ArrayList<String>();
	                    	boolean bothUser = false;
	                    	for(int count=0; count<roleSelectionList.size(); count++)
	                    	{
	                    		userType.add(roleSelectionList.get(count).getEntityType());
	                    	}
	                    	// When both types are present, the account has two roles. "double" is
	                    	// saved and committed and the user chooses a role in
	                    	// LoginOptionsActivity; setUser is not called, so the detail file is
	                    	// not cleared.
	                    	if(userType.contains("4") && userType.contains("2"))
	                    	{
	                    		Constants.SINGLE_USER = false;
	                    		LoginDetailPref_editor.putString("double", "true");
	                    		bothUser = true;
	                    		System.out.println("double user");
	                    	}
	                    	else if(userType.contains("4") || userType.contains("2"))
	                    	{
	                    		Constants.SINGLE_USER = true;
	                    		bothUser = false;
	                    		System.out.println("single user");
	                    	}
	                    	// Commits in both cases; for single-type lists nothing new has been
	                    	// put, and setUser clears this file right after.
	                    	LoginDetailPref_editor.commit();
	                    	if(bothUser)
	                    	{
	                    		try {

	                    			if (dialog != null && dialog.isShowing()) {
	                    				dialog.dismiss();
	                    			}

	                			} catch (final IllegalArgumentException e) {
	                			} catch (final Exception e) {
	                			} finally {
	                				dialog = null;
	                			}
	                    		/*
	                    		 *  If it is both user then 
	                    		 *  there will an intermediate transition 
	                    		 *  activity to select the user
	                    		 *  user and the driver and the details are passed as extras
	                    		 */
	                    		
	                    		Intent homeInt = new Intent(LoginActivity.this, LoginOptionsActivity.class);
	                    		// The list is copied into an ArrayList because putExtra needs a
	                    		// concrete serializable type; this relies on RoleSelectionModel
	                    		// being serializable.
	                    		ArrayList<RoleSelectionModel> arrayList=new ArrayList<RoleSelectionModel>();
	                    		arrayList.addAll(roleSelectionList);
	                    		homeInt.putExtra("selectionList", arrayList);
	                    		startActivity(homeInt);
	                    		finish();
	                    		overridePendingTransition(R.anim.left, R.anim.right);
	                    	}
	                    	else if(userType.contains("4"))
	                    	{
	                    		// With several roles of one kind, only the first matching entry is
	                    		// used; "4" is checked before "2", but reaching here means just
	                    		// one kind is present.
	                    		setUser(roleSelectionList.get(userType.indexOf("4")));
	                    		System.out.println("userrrrrrrrrrrrrrrrrrrrrrr");
	                    	}
	                    	else if(userType.contains("2"))
	                    	{
	                    		setUser(roleSelectionList.get(userType.indexOf("2")));
	                    		System.out.println("driverrrrrrrrrrrrrrrrrrrrrrrr");
	                    	}
	                    	else
	                    	{
	                    		showEntityTypesError();
	                    	}
	                    }
	                    else
	                    {
	                    	showEntityTypesError();
	                    }
	                
	                }
	                else
	                {

	                	showEntityTypesError();
	                }
	            }
	            // A network failure closes the dialog and shows the generic error, like an
	            // unsuccessful response.
	            @Override
	            public void onFailure(Call<com.valrinia.restmodel.RoleSelectionModel> call, Throwable t) {
	            	t.printStackTrace();
	            	try {

	            		if (dialog != null && dialog.isShowing()) {
	            			dialog.dismiss();
	            		}

	        		} catch (final IllegalArgumentException e) {
	        		} catch (final Exception e) {
	        		} finally {
	        			dialog = null;
	        		}
	            	System.out.println("errorrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr    "+t.getMessage());
	            	Constants.connectionfailedDialog(LoginActivity.this, Constants.ERROR);
	            }
	        });
	}
	
	/** Closes the progress dialog and shows the error dialog when the roles can't be read or used. */
	private void showEntityTypesError() {
		// Dismissal is guarded and exceptions are swallowed so that a dialog already detached from
		// its window cannot crash the activity.
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (final IllegalArgumentException e) {
		} catch (final Exception e) {
		} finally {
			dialog = null;
		}
		Constants.connectionfailedDialog(LoginActivity.this, Constants.ERROR);
	}

	/*
	 * Setting driver and user models
	 * and after that save the user details and
	 * parse installation is saved
	 */

	private void setUser(RoleSelectionModel model) {

		// Type "4" is set up as a user: the person id is kept, and the driver and business ids
		// become "0".
		if(model.getEntityType().equalsIgnoreCase("4"))
		{
			Constants.USER_MODEL.setPersonId(model.getPersonId());
			Constants.USER_MODEL.setDriverId("0");
			Constants.USER_MODEL.setBusinessId("0");
			Constants.USER_MODEL.setFullName(model.getFullName());
			Constants.USER_MODEL.setDefaultMapRefreshRate(model.getDefaultMapRefreshRate());
			Constants.USER_MODEL.setRating(model.getRating());
			Constants.USER_MODEL.setCommentCount(model.getCommentCount());
			Constants.USER_MODEL.setTelephone(model.getTelephone());
			Constants.USER_MODEL.setLocationCheckInterval(model.getLocationCheckInterval());
			Constants.USER_MODEL.setLocationBroadcastInterval(model.getLocationBroadcastInterval());
			Constants.LOGIN = true;
    		// These strings and the compass counter are global state read by other screens.
    		Constants.USER_MODEL.setIsDriver("false");
    		Constants.USER_MODEL.setIsUser("true");
    		Constants.COMPASS_TOGGLE_COUNTER = 1;
    		// clear followed by apply empties the detail file before the new session values are
    		// written, so no keys from an earlier role are left behind.
    		LoginDetailPref_editor.clear();
    		LoginDetailPref_editor.apply();
    		LoginDetailPref_editor.putString("personId", Constants.USER_MODEL.getPersonId());
    		LoginDetailPref_editor.putString("fullName", Constants.USER_MODEL.getFullName());
    		LoginDetailPref_editor.putString("isUser", Constants.USER_MODEL.getIsUser());
    		LoginDetailPref_editor.putString("isDriver", Constants.USER_MODEL.getIsDriver());
    		LoginDetailPref_editor.putString("defaultMapRefreshRate", Constants.USER_MODEL.getDefaultMapRefreshRate());
    		LoginDetailPref_editor.putString("sipAddress", Constants.USER_MODEL.getSIPAddress());
    		LoginDetailPref_editor.putString("driverId", Constants.USER_MODEL.getDriverId());
    		LoginDetailPref_editor.putString("businessId", Constants.USER_MODEL.getBusinessId());
    		LoginDetailPref_editor.putString("rating", Constants.USER_MODEL.getRating());
    		LoginDetailPref_editor.putString("commentCount", Constants.USER_MODEL.getCommentCount());
    		LoginDetailPref_editor.putString("telephone", Constants.USER_MODEL.getTelephone());
    		LoginDetailPref_editor.putInt("checkInterval", Constants.USER_MODEL.getLocationCheckInterval());
    		LoginDetailPref_editor.putInt("broadcastInterval", Constants.USER_MODEL.getLocationBroadcastInterval());
    		LoginDetailPref_editor.apply();
    		// The three ids also go into the login file, which is not cleared, so the earlier form
    		// values stay there.
    		LoginParamsPref_editor.putString("personId", Constants.USER_MODEL.getPersonId());
    		LoginParamsPref_editor.putString("driverId", Constants.USER_MODEL.getDriverId());
    		LoginParamsPref_editor.putString("businessId", Constants.USER_MODEL.getBusinessId());
    		LoginParamsPref_editor.apply();
		}
		else if(model.getEntityType().equalsIgnoreCase("2"))
		{
			RoleSelectionModel newModel = model;
			// Type "2" is set up as a driver: the person id becomes "0", and the role's person id
			// is stored as both the driver and the business id.
			Constants.USER_MODEL.setPersonId("0");
			Constants.USER_MODEL.setDriverId(newModel.getPersonId());
			Constants.USER_MODEL.setBusinessId(newModel.getPersonId());
			Constants.USER_MODEL.setFullName(newModel.getFullName());
			Constants.USER_MODEL.setDefaultMapRefreshRate(newModel.getDefaultMapRefreshRate());
			Constants.USER_MODEL.setRating(newModel.getRating());
			Constants.USER_MODEL.setCommentCount(newModel.getCommentCount());
			Constants.USER_MODEL.setDriverTelephone(newModel.getTelephone());
			Constants.USER_MODEL.setLocationCheckInterval(model.getLocationCheckInterval());
			Constants.USER_MODEL.setLocationBroadcastInterval(model.getLocationBroadcastInterval());
			Constants.LOGIN = true;
    		Constants.USER_MODEL.setIsDriver("true");
    		Constants.USER_MODEL.setIsUser("false");
    		Constants.COMPASS_TOGGLE_COUNTER = 0;
    		LoginDetailPref_editor.clear();
    		LoginDetailPref_editor.apply();
    		LoginDetailPref_editor.putString("personId", Constants.USER_MODEL.getPersonId());
    		LoginDetailPref_editor.putString("fullName", Constants.USER_MODEL.getFullName());
    		LoginDetailPref_editor.putString("isUser", Constants.USER_MODEL.getIsUser());
    		LoginDetailPref_editor.putString("isDriver", Constants.USER_MODEL.getIsDriver());
    		LoginDetailPref_editor.putString("defaultMapRefreshRate", Constants.USER_MODEL.getDefaultMapRefreshRate());
    		LoginDetailPref_editor.putString("sipAddress", Constants.USER_MODEL.getSIPAddress());
    		LoginDetailPref_editor.putString("driverId", Constants.USER_MODEL.getDriverId());
    		LoginDetailPref_editor.putString("businessId", Constants.USER_MODEL.getBusinessId());
    		LoginDetailPref_editor.putString("rating", Constants.USER_MODEL.getRating());
    		LoginDetailPref_editor.putString("commentCount", Constants.USER_MODEL.getCommentCount());
    		// A driver's number is saved under "driverTelephone" instead of "telephone". A role
    		// type other than "4" or "2" skips both branches, and the model keeps only what
    		// LoginAstask set.
    		LoginDetailPref_editor.putString("driverTelephone", Constants.USER_MODEL.getDriverTelephone());
    		LoginDetailPref_editor.putInt("checkInterval", Constants.USER_MODEL.getLocationCheckInterval());
    		LoginDetailPref_editor.putInt("broadcastInterval", Constants.USER_MODEL.getLocationBroadcastInterval());
    		LoginDetailPref_editor.apply();
    		LoginParamsPref_editor.putString("personId", Constants.USER_MODEL.getPersonId());
    		LoginParamsPref_editor.putString("driverId", Constants.USER_MODEL.getDriverId());
    		LoginParamsPref_editor.putString("businessId", Constants.USER_MODEL.getBusinessId());
    		LoginParamsPref_editor.apply();
		}
		// The starting menu is saved for every role, after either branch.
		LoginDetailPref_editor.putInt("menu", Constants.MAP);
    	LoginDetailPref_editor.apply();
    	// The global list is replaced with a fresh one before the next screen starts.
    	Constants.PUSHER_ONLINE_LIST = new ArrayList<>();
    	installation = ParseInstallation.getCurrentInstallation();
		// The installation's Username joins business, driver and person ids with "_0_0" added. A
		// user with person id "57" gives "0_0_57_0_0", and a driver with person id "57" gives
		// "57_57_0_0_0".
		installation.put("Username", Constants.USER_MODEL.getBusinessId()+"_"+Constants.USER_MODEL.getDriverId()+"_"+Constants.USER_MODEL.getPersonId()+"_0_0");
		System.out.println("Username   "+Constants.USER_MODEL.getBusinessId()+"_"+Constants.USER_MODEL.getDriverId()+"_"+Constants.USER_MODEL.getPersonId()+"_0_0");
		// The next screen is chosen only after the background save calls back, and the progress
		// dialog stays visible until then. The callback does not read e, so the same path is taken
		// whether or not the save reported an error.
		installation.saveInBackground(new SaveCallback() {
			
			public void done(ParseException e) {
				System.out.println("parse install saved   "+installation.getObjectId()+"   "+installation.get("Username"));
				// When a Pusher object exists and authSocketId has a value, DisconnectService is
				// started, the map state and timers are reset, and the next screen opens after a
				// 2000 ms delay.
				if(Constants.MAP_PUSHER!=null && Constants.checkString(Constants.authSocketId))
		        {
					Intent ser = new Intent(LoginActivity.this, DisconnectService.class);
		            startService(ser);
		        	screenMove();
		            runOnUiThread(new Runnable() {
						
						public void run() {
							Handler handler = new Handler();
							// A Handler made inside runOnUiThread is tied to the main looper, so
							// the delayed dismissal and startActivity run on the main thread.
							handler.postDelayed(new Runnable() {
								
								public void run() {
									try {

				                		if (dialog != null && dialog.isShowing()) {
				                			dialog.dismiss();
				                		}

				            		} catch (final IllegalArgumentException e) {
				            		} catch (final Exception e) {
				            		} finally {
				            			dialog = null;
				            		}
									Intent passIntent = new Intent(LoginActivity.this,
											PusherInitializationActivity.class);
									passIntent
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									passIntent
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
									passIntent
											.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(passIntent);
									finish();
									overridePendingTransition(R.anim.left, R.anim.right);
								}
							}, 2000);
						}
					});
		        }
		        else
		        {
		        	// Otherwise the dialog closes at once, any existing Pusher object is
		        	// disconnected, and PusherInitializationActivity starts right away in a
		        	// cleared task.
		        	try {

                		if (dialog != null && dialog.isShowing()) {
                			dialog.dismiss();
                		}

            		} catch (final IllegalArgumentException e1) {
            		} catch (final Exception e1) {
            		} finally {
            			dialog = null;
            		}
		        	if(Constants.MAP_PUSHER!=null)
					{
						Constants.MAP_PUSHER.disconnect();
					}
		        	Intent passIntent = new Intent(LoginActivity.this,
							PusherInitializationActivity.class);
					passIntent
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(passIntent);
					finish();
					overridePendingTransition(R.anim.left, R.anim.right);
		        }
			}
		});
	}
	/**
	 * Gets the map screen ready for a session that is already connected: it saves the map menu,
	 * resets the globals for booking, pins and camera, and restarts the two repeating timers with
	 * this user's intervals.
	 */
	private void screenMove() {
		LoginDetailPref_editor.putInt("menu", Constants.MAP);
    	LoginDetailPref_editor.apply();
    	Constants.BACK_TO_MAP_OR_BOOKING_GRID = false;
    	Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
    	Constants.FAVORITE_MODEL = null;
    	Constants.RESPONSE_BOOK_NOW ="0";
    	Constants.PLACE_FROM_MODEL = null;
    	// Resets the pin and view coordinates to 0.00 and the camera zoom to 15, so the map opens
    	// with no booking or pin selection left from before.
    	Constants.PIN_CLICK_LATI = 0.00;
    	Constants.PIN_CLICK_LONGI = 0.00;
    	Constants.BOOKING_STATUS_UPDATE = false;
    	Constants.BACK_FROM_BOOKING_MODEL = false;
    	Constants.BOOKING_START_LATI = 0.00;
    	Constants.BOOKING_START_LATI = 0.00;
    	Constants.POV_LATI = 0.00;
    	Constants.POV_LONGI = 0.00;
    	Constants.MAP_FRIEND_CALL = false;
    	Constants.CAMERA_ZOOM_LEVEL = 15.0F;
    	System.out.println("valuesssssssssssssssss  "+Constants.USER_MODEL.getLocationCheckInterval()+"   "+Constants.USER_MODEL.getLocationBroadcastInterval());
    	// The timers are swapped on the main thread.
    	runOnUiThread(new Runnable() {
			
			public void run() {
				/********* if timer is already scheduled then it is canceled and replaced by new one **********/
	        	
	        	if(GlobalApplication.timer!=null)
	        	{
	        		// cancel stops any scheduled task, and purge drops the cancelled tasks from
	        		// the timer's queue before the new timers are made.
	        		GlobalApplication.timer.cancel();
	        		GlobalApplication.timer.purge();
	        	}
	        	if(GlobalApplication.secondTimer!=null)
	        	{
	        		GlobalApplication.secondTimer.cancel();
	        		GlobalApplication.secondTimer.purge();
	        	}
	        	/********* Starts the repeating task with the broadcast interval of the user **********/
	        	new GlobalApplication().callAsynchronousTask(Constants.USER_MODEL.getLocationBroadcastInterval());
				/******* Starts the repeating marker task with the check interval of the user ****/
				new GlobalApplication().callAsynchronousTaskToMoveMarker(Constants.USER_MODEL.getLocationCheckInterval());
			}
    	});
		
	}
	
	/*
	 * Forgot Password and Resend verification Code is created in a single method
	 */
	
	private void ForgotPassTask(String email, String mobile, String country, boolean isMobile, boolean status) {
		// Shares the progress dialog rule of the other requests: a new one is built only when none
		// is showing.
		if(dialog == null || !dialog.isShowing())
		{
			dialog = new ProgressDialog(LoginActivity.this);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setMessage("Fetching your information...");
			dialog.setCancelable(false);
			dialog.show();
		}
		String mobileText;
		if(Constants.checkString(mobile))
		{
			// Same normalisation as LoginAstask: an 11-character value starting with "0" loses it,
			// and other values are kept. An empty value skips the check.
			if(mobile.startsWith("0") && mobile.length()==11)
			{
				mobileText = mobile.substring(1, mobile.length());
			}
			else
			{
				mobileText = mobile;
			}
		}
		else
		{
			mobileText = mobile;
		}
		// The country text is always put in front, so in email mode mobileText is built but not
		// sent. For example, country "44" and "07123456789" become "447123456789".
		mobileText = country+mobileText;
		System.out.println(" forgot password calling time      "+DateFormat.getDateTimeInstance().format(new Date()));
		RestClient.GitApiInterface service =
	            RestClient.getClient();
	        Call<ForgotModel> call = null;
	        // Both endpoints receive isMobile and status. status false asks for the passcode and
	        // true for a resent verification.
	        if(!isMobile)
	        {
	        	call = service.getForgotPasswordViaEmail("st_PersonLostPassCodeSea",email,isMobile, status);
	        }
	        else if(isMobile)
	        {
	        	call = service.getForgotPasswordViaMobile("st_PersonLostPassCodeSea",mobileText,isMobile, status);
	        }
	        call.enqueue(new Callback<ForgotModel>() {
	            @Override
	            public void onResponse(Call<com.valrinia.restmodel.ForgotModel> call, Response<com.valrinia.restmodel.ForgotModel> response) {
	                Log.d("LoinActivity", "Status Code = " + response.code() + "    "+response+"   "+call+"   "+String.valueOf(response.body()));
	                if(response.isSuccess())
	                {
	                	try {

	                		if (dialog != null && dialog.isShowing()) {
	                			dialog.dismiss();
	                		}
	                		// Every outcome closes the forgot dialog as well, but the field is not
	                		// nulled here; only the progress dialog field is cleared in finally.
	                		if (dialog_forget != null && dialog_forget.isShowing()) {
	                			dialog_forget.dismiss();
	                		}

	            		} catch (final IllegalArgumentException e) {
	            		} catch (final Exception e) {
	            		} finally {
	            			dialog = null;
	            		}
	                	com.valrinia.restmodel.ForgotModel model = response.body();
	                    Log.d("LoginActivity", "response = " + DateFormat.getDateTimeInstance().format(new Date()) + "     "+new Gson().toJson(response.body()));
	                    Log.d("LogiinActivity", "Items = " + model.isResult());
                    	// The model's result flag tells whether the email or number was found;
                    	// only the toast text depends on status.
                    	if(model.isResult())
                    	{
                    		if(status)
                    		{
                    			Constants.customToast(LoginActivity.this,"Sending your verification request now.").show();
                    		}
                    		else
                    		{
                    			Constants.customToast(LoginActivity.this,"Sending your passcode now.").show();
                    		}
                    	}
                    	else
                    	{
                    		// A false result is reported with a toast rather than the error
                    		// dialog, and no dialog stays open.
                    		Constants.customToast(
    								LoginActivity.this,
    								"your email/mobile is not exists.")
    								.show();
                    	}
	                }
	                else
	                {
	                	try {

	                		if (dialog != null && dialog.isShowing()) {
	                			dialog.dismiss();
	                		}
	                		if (dialog_forget != null && dialog_forget.isShowing()) {
	                			dialog_forget.dismiss();
	                		}

	            		} catch (final IllegalArgumentException e) {
	            		} catch (final Exception e) {
	            		} finally {
	            			dialog = null;
	            		}
	                	Constants.connectionfailedDialog(LoginActivity.this, Constants.ERROR);
	                }
	            }
	            @Override
	            public void onFailure(Call<com.valrinia.restmodel.ForgotModel> call, Throwable t) {
	            	t.printStackTrace();
	            	try {

	            		if (dialog != null && dialog.isShowing()) {
	            			dialog.dismiss();
	            		}
	            		if (dialog_forget != null && dialog_forget.isShowing()) {
	            			dialog_forget.dismiss();
	            		}

	        		} catch (final IllegalArgumentException e) {
	        		} catch (final Exception e) {
	        		} finally {
	        			dialog = null;
	        		}
	            	System.out.println("errorrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr    "+t.getMessage());
	            	Constants.connectionfailedDialog(LoginActivity.this, Constants.ERROR);
	            }
	        });

	}

}
