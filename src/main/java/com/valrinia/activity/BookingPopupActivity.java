package com.valrinia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valrinia.R;
import com.valrinia.model.UserModel;
import com.valrinia.picasso.Picasso;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;
import com.valrinia.util.HomeWatcher;
import com.valrinia.util.HomeWatcher.OnHomePressedListener;
import com.valrinia.webservice.JSONMethods;

import org.json.JSONObject;

/**
 * Dialog-styled screen showing the incoming booking held in Constants.BOOKING_MODEL, where the
 * driver can accept, decline or open details.
 */
public class BookingPopupActivity extends Activity{

	TextView passenger_name, booking_date_time, booking_start_address,
			booking_end_address, bookingPersonReviews, accept, decline,
			moreInfo;
	RatingBar rbar;
	CircleImageView passenger_image;
	Typeface textFont, boldFont;
	public static Activity popup_context;
	ImageView closePopup;
	int topPadding, bottomPadding;
	JSONMethods jsonMethod;
	String personId = "";
	// HOME WATCHER
		HomeWatcher mHomeWatcher;
		SharedPreferences LoginDetailPref;
		SharedPreferences.Editor loginDetailPref_editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The transparent window background lets the previous screen show around the popup layout.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Touches outside the window do not close the popup, so the driver must use a button or
		// the close icon.
		this.setFinishOnTouchOutside(false);

		setContentView(R.layout.booking_popup);

		// HOMEWATCHER - INITIALISATION
				LoginDetailPref = getSharedPreferences("MyLoginPrefsFile", MODE_PRIVATE);
				// The home flag is cleared on every create, so only a home press made while this
				// popup exists triggers the restart in onResume.
				loginDetailPref_editor = LoginDetailPref.edit();
				loginDetailPref_editor.putBoolean("home", false);
				loginDetailPref_editor.apply();
				

				mHomeWatcher = new HomeWatcher(this);
				mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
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
		// context for popup
		popup_context = BookingPopupActivity.this;
		// Marks a popup as showing; it is reset on close, on back and after a successful reply.
		Constants.POPUP_SHOWN = true;

		passenger_name = (TextView) findViewById(R.id.passenger_name);
		booking_date_time = (TextView) findViewById(R.id.booking_date_time);
		booking_start_address = (TextView) findViewById(R.id.booking_start_address);
		booking_end_address = (TextView) findViewById(R.id.booking_end_address);
		closePopup = (ImageView) findViewById(R.id.booking_popup_close);
		bookingPersonReviews = (TextView) findViewById(R.id.booking_popup_reviews);
		accept = (TextView) findViewById(R.id.accept_img);
		decline = (TextView) findViewById(R.id.decline_img);
		moreInfo = (TextView) findViewById(R.id.moreInfo_img);
		topPadding = accept.getPaddingTop();
		bottomPadding = accept.getPaddingBottom();

		rbar = (RatingBar) findViewById(R.id.passenger_ratingBar);
		passenger_image = (CircleImageView) findViewById(R.id.passenger_image);

		textFont = Typeface
				.createFromAsset(getAssets(), "Lato-Regular_0.ttf"); // select
																		// type
		passenger_name.setTypeface(textFont); // set the type

		booking_date_time.setTypeface(textFont);
		booking_end_address.setTypeface(textFont);
		booking_start_address.setTypeface(textFont);

		boldFont = Typeface.createFromAsset(getAssets(), "Lato-Bold.ttf");
		accept.setTypeface(boldFont);
		decline.setTypeface(boldFont);
		moreInfo.setTypeface(boldFont);

		if (Constants.checkString(Constants.BOOKING_MODEL.getFullName())) {
			passenger_name.setText(Constants.BOOKING_MODEL.getFullName());
		} else {
			passenger_name.setText("");
		}

		if (Constants.checkString(Constants.BOOKING_MODEL.getBookingAddress())) {
			booking_start_address.setText(Constants.BOOKING_MODEL
					.getBookingAddress());
		} else {
			booking_start_address.setText("");
		}

		if (Constants.checkString(Constants.BOOKING_MODEL.getEndAddress())) {
			booking_end_address.setText(Constants.BOOKING_MODEL.getEndAddress());
		} else {
			booking_end_address.setText("");
		}

		if (Constants.checkString(Constants.BOOKING_MODEL.getCommentCount())) {
			// The count must be numeric text. 0 or 1 gives the singular "Review", and 2 or more
			// gives "Reviews".
			if (Integer.parseInt(Constants.BOOKING_MODEL.getCommentCount()) < 2) {
				bookingPersonReviews.setText("("
						+ Constants.BOOKING_MODEL.getCommentCount()
						+ " Review)");
			} else {
				bookingPersonReviews.setText("("
						+ Constants.BOOKING_MODEL.getCommentCount()
						+ " Reviews)");
			}
		} else {
			bookingPersonReviews.setText("(0 Review)");
		}

		if (Constants.checkString(Constants.BOOKING_MODEL.getBookingDateTime())) {
			booking_date_time.setText(Constants.BOOKING_MODEL
					.getBookingDateTime());
		} else {
			booking_date_time.setText("");
		}

		if (Constants.checkString(Constants.BOOKING_MODEL.getRating())) {
			// The rating text must parse as a float.
			rbar.setRating(Float.parseFloat(Constants.BOOKING_MODEL.getRating()));
		} else {
			rbar.setRating(0);
		}

		if (Constants.checkString(Constants.BOOKING_MODEL.getFrom())) {
			String[] separated = Constants.BOOKING_MODEL.getFrom().split("_");
			

			// The sender tag is split on underscores and its third part is taken as the person id,
			// so it needs at least three parts; "a_b_42" gives "42".
			personId = separated[2];
			Picasso.with(BookingPopupActivity.this)
					.load(Constants.IMAGE_URL + "0_0_" + personId).error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user)
					.into(passenger_image);

			// Online entries have the form "0_0_<id>_0_0", so for id 42 the lookup is
			// "0_0_42_0_0". A border in the primary colour marks the passenger as online.
			if (Constants.PUSHER_ONLINE_LIST != null
					&& Constants.PUSHER_ONLINE_LIST.contains("0_0_" + personId
							+ "_0_0")) {
				passenger_image.setBorderColor(BookingPopupActivity.this
						.getResources().getColor(R.color.colorPrimary));
			} else {
				passenger_image.setBorderColor(BookingPopupActivity.this
						.getResources().getColor(R.color.windowBackground));
			}
			passenger_image.setBorderWidth(10);
		}

		Display display = Constants.getDeviceDimension(this);
		// The picture is a square a quarter of the screen width, so a 1080 px wide screen gives
		// 270 px.
		passenger_image.getLayoutParams().width = (int) (display.getWidth() * 0.25);
		passenger_image.getLayoutParams().height = (int) (display.getWidth() * 0.25);
		
		accept.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					accept.setTextColor(Color.parseColor("#ffffff"));
					v.setBackgroundResource(R.drawable.orange_button_background);
					// Setting a background can replace the view's padding with the drawable's, so
					// the saved top and bottom padding is put back and side padding becomes 0.
					accept.setPadding(0, topPadding, 0, bottomPadding);
				}

				else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					accept.setTextColor(Color.parseColor("#b4b4b4"));
					v.setBackgroundResource(R.drawable.orange_button_background_clicked);

					accept.setPadding(0, topPadding, 0, bottomPadding);
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires.
				return false;
			}
		});

		closePopup.setOnTouchListener(new OnTouchListener() {
			

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While pressed, the close icon is darkened by a black filter at alpha 75, and the
				// filter is cleared on release.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					closePopup.setColorFilter(Color.argb(75, 0, 0, 0));

				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					closePopup.setColorFilter(Color.argb(0, 0, 0, 0));
				}
				return false;
			}
		});

		decline.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					decline.setTextColor(Color.parseColor("#ffffff"));
					v.setBackgroundResource(R.drawable.orange_button_background);
					decline.setPadding(0, topPadding, 0, bottomPadding);
				}

				else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					decline.setTextColor(Color.parseColor("#b4b4b4"));
					v.setBackgroundResource(R.drawable.orange_button_background_clicked);
					decline.setPadding(0, topPadding, 0, bottomPadding);
				}
				return false;
			}
		});

		moreInfo.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					moreInfo.setTextColor(Color.parseColor("#ffffff"));
					v.setBackgroundResource(R.drawable.orange_button_background);

					moreInfo.setPadding(0, topPadding, 0, bottomPadding);
				}

				else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					moreInfo.setTextColor(Color.parseColor("#b4b4b4"));
					v.setBackgroundResource(R.drawable.orange_button_background_clicked);
					moreInfo.setPadding(0, topPadding, 0, bottomPadding);

				}
				return false;
			}
		});

		closePopup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Constants.POPUP_SHOWN = false;
				BookingPopupActivity.this.finish();
			}
		});

		accept.setOnClickListener(new OnClickListener() {
			

			@Override
			public void onClick(View v) {

				if (Constants.isConnected(BookingPopupActivity.this)) {
					// The server request uses status "1" for accept and "2" for decline.
					String status = "1";
					new BookingAcceptRejectAsytask(status).execute();

				} else {
					Constants.connectionfailedDialog(BookingPopupActivity.this,
							getResources().getString(R.string.internet_failed));
					
				}

			}
		});

		decline.setOnClickListener(new OnClickListener() {
			

			@Override
			public void onClick(View v) {
				

				if (Constants.isConnected(BookingPopupActivity.this)) {
					
					new BookingAcceptRejectAsytask("2").execute();


				} else {
					Constants.connectionfailedDialog(BookingPopupActivity.this,
							getResources().getString(R.string.internet_failed));
				}
			}
		});

		moreInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Constants.VIEW_MAP_SHOW = true;
				Intent mov = new Intent(BookingPopupActivity.this,
						DriverBookingStatusActivity.class);
				// The booking's ids go to the status screen. The popup is not finished, so it
				// stays underneath.
				mov.putExtra("person",
						Constants.BOOKING_MODEL.getPersonId());
				mov.putExtra("booking",
						Constants.BOOKING_MODEL.getBookingId());
				mov.putExtra("back", true);
				BookingPopupActivity.this.startActivity(mov);
				BookingPopupActivity.this.overridePendingTransition(R.anim.left,
						R.anim.right);

			}
		});

	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// HOMEWATCHER REGISTERING
				mHomeWatcher.startWatch();
				// A home press during this popup sets the flag. On return the app restarts at
				// PusherInitializationActivity in a fresh task instead of showing the popup again,
				// and no receivers are registered.
				if (LoginDetailPref.getBoolean("home", false)) {

					Intent passIntent = new Intent(
							BookingPopupActivity.this,
							PusherInitializationActivity.class);
					passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					BookingPopupActivity.this.startActivity(passIntent);
					BookingPopupActivity.this.finish();
					BookingPopupActivity.this.overridePendingTransition(R.anim.left,
							R.anim.right);
				} else {
		
		// Rebuilds the user from saved login values when the static model is empty, so the request
		// has business and driver ids. Ids default to "0".
		if (Constants.USER_MODEL == null) {
			Constants.USER_MODEL = new UserModel();
			Constants.USER_MODEL.setFullName(LoginDetailPref.getString("fullName", ""));
			Constants.USER_MODEL.setIsUser(LoginDetailPref.getString("isUser", ""));
			Constants.USER_MODEL.setIsDriver(LoginDetailPref.getString("isDriver", ""));
			Constants.USER_MODEL.setIsBusinessContact(LoginDetailPref
					.getString("isBusinessContact", ""));
			Constants.USER_MODEL.setDefaultMapRefreshRate(LoginDetailPref
					.getString("defaultMapRefreshRate", ""));
			Constants.USER_MODEL.setSIPAddress(LoginDetailPref.getString("sipAddress", ""));
			Constants.USER_MODEL.setDriverId(LoginDetailPref.getString("driverId", "0"));
			Constants.USER_MODEL.setBusinessId(LoginDetailPref.getString("businessId", "0"));
			Constants.USER_MODEL.setRating(LoginDetailPref.getString("rating", ""));
			Constants.USER_MODEL.setPersonId(LoginDetailPref.getString("personId", "0"));
			Constants.USER_MODEL.setCommentCount(LoginDetailPref.getString("commentCount", ""));
			Constants.USER_MODEL.setTelephone(LoginDetailPref.getString("telephone", ""));
			Constants.USER_MODEL.setDriverTelephone(LoginDetailPref.getString("driverTelephone", ""));
		}
		
		// register
		LocalBroadcastManager	.getInstance(this).registerReceiver(mOnlineReceiver,
						new IntentFilter("online_status"));
		LocalBroadcastManager.getInstance(this)
				.registerReceiver(mInternetReceiver,
						new IntentFilter("internet"));
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// HOMEWATCHER UNREGISTER
		mHomeWatcher.stopWatch();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mOnlineReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mInternetReceiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Constants.POPUP_SHOWN = false;
	
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // The back key is consumed here, so the popup closes only through the close icon or a
        // successful accept or decline.
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
             
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	class BookingAcceptRejectAsytask extends AsyncTask<String, String, String> {
		/**
		 * doInBackground returns nothing. The success and result fields carry the outcome to
		 * onPostExecute, and result holds "success" or Constants.ERROR.
		 */
		String response, result,bookingstatus;
		boolean success = false;
		JSONObject jsonObject;
		ProgressDialog dialog;

		public BookingAcceptRejectAsytask(String status) {
			bookingstatus = status;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(BookingPopupActivity.this);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setMessage("Please wait..");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				jsonMethod = new JSONMethods();
				response = jsonMethod.BookingAcceptDecline(
						Constants.USER_MODEL.getBusinessId(),
						Constants.USER_MODEL.getDriverId(),
						Constants.BOOKING_MODEL.getPersonId(),
						Constants.BOOKING_MODEL.getBookingId().trim(),
						bookingstatus);
				// An empty response, a result other than "success", or any exception all end as
				// failure with Constants.ERROR as the message.
				if (Constants.checkString(response)) {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject instanceof JSONObject) {
						result = jsonObject.optString("result");
						if (result.equalsIgnoreCase("success")) {
							success = true;
							result = jsonObject.optString("result");
						} else {
							success = false;
							result = Constants.ERROR;
						}

					}
				} else {
					success = false;
					result = Constants.ERROR;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				success = false;
				result = Constants.ERROR;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			try {
				// Dismissing can throw if the window is already gone, so errors are swallowed and
				// the outcome below still runs.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (final IllegalArgumentException e) {
			} catch (final Exception e) {
			} finally {
				dialog = null;
			}

			if (success) {

				// Start coordinates are stored only when both are present; otherwise the previous
				// values stay. Both strings must parse as doubles.
				if (Constants.checkString(Constants.BOOKING_MODEL.getStartLatitude())
						&& Constants.checkString(Constants.BOOKING_MODEL
								.getStartLongitude())) {

					Constants.BOOKING_START_LONGI = Double
							.parseDouble(Constants.BOOKING_MODEL
									.getStartLongitude());
					Constants.BOOKING_START_LATI = Double
							.parseDouble(Constants.BOOKING_MODEL
									.getStartLatitude());
					Constants.RESPONSE_BOOK_NOW = Constants.BOOKING_MODEL.getBookingId().trim();
					// Takes the text shown in the popup, which is empty when the booking had no
					// date.
					Constants.bookingDateTime = booking_date_time.getText()
							.toString();
				}
				// On failure the flag stays true, because the popup remains open for another try.
				Constants.POPUP_SHOWN = false;
				// Drops the answered request once the server confirms the reply.
				for (int i = Constants.REQUESTED_BOOKING_LIST == null ? -1 : Constants.REQUESTED_BOOKING_LIST.size() - 1; i >= 0; i--)
					if (Constants.BOOKING_MODEL.getBookingId().equals(Constants.REQUESTED_BOOKING_LIST.get(i).getBookingId()))
						Constants.REQUESTED_BOOKING_LIST.remove(i);
				BookingPopupActivity.this.finish();
			} else {
				Constants.connectionfailedDialog(BookingPopupActivity.this,
						result);
				}
		}
	}

	private BroadcastReceiver mOnlineReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The border is recoloured only while a connection exists; otherwise the failure
			// dialog is shown.
			if (Constants.isConnected(context)) {

				if (Constants.PUSHER_ONLINE_LIST != null
						&& Constants.PUSHER_ONLINE_LIST.contains("0_0_"
								+ personId + "_0_0")) {
					passenger_image.setBorderColor(getResources().getColor(
							R.color.colorPrimary));
				} else {
					
					passenger_image.setBorderColor(getResources().getColor(
							R.color.windowBackground));
				}
			} else {
				Constants.connectionfailedDialog(context,
						getResources().getString(R.string.internet_failed));
			}

		}
	};

	private BroadcastReceiver mInternetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The status extra defaults to false, so an intent without it paints the background
			// red.
			if (intent.getBooleanExtra("status", false)) {
				passenger_image.setBackgroundColor(getResources().getColor(
						R.color.colorPrimary));
			} else {
				passenger_image.setBackgroundColor(Color.RED);
			}
		}
	};
	
	

}
