package com.valrinia.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.valrinia.R;
import com.valrinia.model.CabFirmModel;
import com.valrinia.model.PlaceFromModel;
import com.valrinia.model.TouchableWrapper;
import com.valrinia.slider.SlidingMenuActiveLayout;
import com.valrinia.util.Constants;
import com.valrinia.util.HomeWatcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;

public class MapScreenActivity extends FragmentActivity implements View.OnClickListener, GoogleMap.OnCameraChangeListener,
		GoogleApiClient.OnConnectionFailedListener, SensorEventListener,
		TouchableWrapper.DoubleClickCustomInterface, TouchableWrapper.SingleClickCustomInterface {

	static SharedPreferences LoginDetailPref;
	static SharedPreferences.Editor loginDetailPref_editor;
	static Circle mapCircle;
	public static boolean MAP_MOVED_MANUALLY = true;

	int bottomPadding;
	ImageView compassPinImage;
	RelativeLayout headerLayout;
	ImageView locateIcon;
	HomeWatcher mHomeWatcher;
	public SensorManager mSensorManager;
	private Rect rect;
	Typeface textFont;
	Timer timer;
	int topPadding;

	boolean mapNotToClear = false;

	private float currentDegree = 0f;

	@Override
	public void onSensorChanged(SensorEvent event) {
		// rotate the compass pin opposite to the reported heading

		float degree = Math.round(event.values[0]);

		// Starts from the angle the previous animation ended on, so the pin turns smoothly instead
		// of jumping back to zero. For example, a last reading of 30 and a new reading of 45
		// animate from -30 to -45 around the image centre.
		RotateAnimation ra = new RotateAnimation(currentDegree, -degree, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ra.setDuration(210);
		// Keeps the pin at its final angle after the animation ends, since the view itself is
		// never rotated.
		ra.setFillAfter(true);
		compassPinImage.startAnimation(ra);
		// Stored negated so it matches the angle just animated to.
		currentDegree = -degree;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	protected void onPause() {
		mHomeWatcher.stopWatch();
		// Stops heading updates from reaching the pin while the screen is not visible.
		mSensorManager.unregisterListener(this);

		LocalBroadcastManager.getInstance(this).unregisterReceiver(mInternetReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mOnlineReceiver);

		// A screen opened with a start address keeps its map contents when it pauses.
		if (getIntent().hasExtra("startAddress")) {
			mapNotToClear = true;
		}

		if (timer != null) {
			// A cancelled Timer cannot be scheduled again, so the field is cleared and a new one
			// has to be created.
			timer.cancel();
			timer.purge();
			timer = null;
		}

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(locateIcon.getWindowToken(), 0);
		super.onPause();
	}

	/**
	 * Deletes any earlier capture at imagePath and frees its bitmap. Recycling assumes that bitmap
	 * is still held whenever the file exists. EXTRA_OUTPUT makes the camera write the full image
	 * to that file, which is read back in onActivityResult.
	 */
	protected void startCameraActivity() {
		File file = new File(imagePath);
		if (file.exists()) {
			file.delete();
			imageData.recycle();
		}
		Uri outputFileUri = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, Constants.RESULT_TAKE_PICTURE);
	}

	String imagePath = "";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED.
		if (resultCode == -1 && requestCode == Constants.RESULT_TAKE_PICTURE) {
			switch (resultCode) {
				case -1:
					File imageFile = new File(imagePath);
					long imageSize = imageFile.length();
					// 4194304 bytes is 4 × 1024 × 1024.
					if (imageSize > 4194304) {
						Constants.connectionfailedDialog(MapScreenActivity.this, "Image size must be less than 2MB.");
					} else {
						// Decodes to a square of half the screen width. For example, a 1080 px
						// wide screen gives 540 × 540.
						int dimen = (int) (Constants.getDeviceDimension(MapScreenActivity.this).getWidth() * 0.5);
						imageData = resizeBitmap(dimen, dimen, imagePath);
						try {
							// Camera files are often stored sideways, with the real orientation in
							// EXIF. The bitmap is rotated to match. If reading EXIF fails, the
							// resized bitmap is kept unrotated.
							ExifInterface exif = new ExifInterface(imagePath);
							int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
							int rotate = 0;
							if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
								rotate = 90;
							else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
								rotate = 180;
							else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
								rotate = 270;

							Matrix mat = new android.graphics.Matrix();
							mat.postRotate(rotate);
							Bitmap correctBmp = Bitmap.createBitmap(imageData, 0, 0, imageData.getWidth(), imageData.getHeight(), mat, true);
							imageData = correctBmp;
						} catch (Exception e) {

						}
						// The header colour shows connectivity: primary colour when online, red
						// when offline. Nothing is uploaded while offline.
						if (Constants.isConnected(MapScreenActivity.this)) {
							headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
							new uploadPhoto().execute();
						} else {
							headerLayout.setBackgroundColor(Color.RED);
						}
					}
					break;
				case 0:
					Log.i("AndroidProgrammerGuru", "User cancelled");
					break;
			}
		}
	}

	Bitmap imageData = null;

	/**
	 * Decode and sample down a bitmap from a file to the requested width and height.
	 */
	public Bitmap resizeBitmap(int reqWidth, int reqHeight, String path) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the image size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		options.inSampleSize = 1;
		int height = options.outHeight;
		int width = options.outWidth;

		if (reqWidth > 0 || reqHeight > 0) {
			// Integer division picks the smaller shrink factor, so neither side ends up below the
			// request. For example, 4000 × 3000 to 540 × 540 gives min(7, 5) = 5. The decoder
			// rounds this down to a power of two, so the image loads at 1/4 size. A result of 0 or
			// 1 means no shrinking.
			options.inSampleSize = Math.min(width / reqWidth, height / reqHeight);
		}

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		// Also replaces the imageData field, not only the return value.
		imageData = BitmapFactory.decodeFile(path, options);
		return imageData;
	}

	/**
	 * Asks the user to name a place at the given coordinates. OK keeps the marker and submits the
	 * name. Cancel and close remove the marker. The dialog is not cancelable, so one of these
	 * three buttons must close it.
	 */
	public void place_dialog_method(double place_lati1, double place_longi1, final Marker marker) {

		final double place_lati = place_lati1;
		final double place_longi = place_longi1;

		final Dialog dialog = new Dialog(MapScreenActivity.this);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.place_popup);

		WindowManager.LayoutParams LpWindow = dialog.getWindow().getAttributes();
		LpWindow.dimAmount = 220;
		dialog.getWindow().setAttributes(LpWindow);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		dialog.getWindow().getAttributes();

		final EditText place_name_etext = (EditText) dialog.findViewById(R.id.editText_place_name);
		final TextView ok_popup = (TextView) dialog.findViewById(R.id.button1_popup);
		final TextView cancel_popup = (TextView) dialog.findViewById(R.id.button2_popup);
		final ImageView close_popup = (ImageView) dialog.findViewById(R.id.place_popup_close);

		ok_popup.setTypeface(textFont);
		cancel_popup.setTypeface(textFont);
		// Press colour change
		ok_popup.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					ok_popup.setTextColor(Color.parseColor("#ffffff"));
					v.setBackgroundResource(R.drawable.orange_button_background);
					// Setting a background can replace the view's padding with the drawable's own,
					// so the padding is applied again after each swap.
					ok_popup.setPadding(0, topPadding, 0, bottomPadding);

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ok_popup.setTextColor(Color.parseColor("#b4b4b4"));
					v.setBackgroundResource(R.drawable.orange_button_background_clicked);

					ok_popup.setPadding(0, topPadding, 0, bottomPadding);

				}

				// Returning false lets the click listener still receive the tap after the press
				// styling.
				return false;
			}
		});
		// Cancel press colour change
		cancel_popup.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					cancel_popup.setTextColor(Color.parseColor("#ffffff"));
					v.setBackgroundResource(R.drawable.orange_button_background);
					cancel_popup.setPadding(0, topPadding, 0, bottomPadding);

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					cancel_popup.setTextColor(Color.parseColor("#b4b4b4"));
					v.setBackgroundResource(R.drawable.orange_button_background_clicked);
					cancel_popup.setPadding(0, topPadding, 0, bottomPadding);

				}
				return false;
			}
		});

		close_popup.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Alpha 0 clears the tint; alpha 75 darkens the icon while it is pressed.
					close_popup.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					close_popup.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
				}
				return false;
			}
		});

		// Ok button onclick
		ok_popup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The length is checked before trimming, so a name of only spaces passes here and
				// is sent as an empty string.
				if (place_name_etext.getText().length() > 0) {
					try {
						// A dismiss after the dialog's window is already gone would throw, so any
						// failure here is ignored.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					} catch (final IllegalArgumentException e) {
						// ignore
					} catch (final Exception e) {
						// ignore
					}
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(place_name_etext.getWindowToken(), 0);

					if (Constants.isConnected(MapScreenActivity.this)) {
						headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
						new addPlacesTask(place_name_etext.getText().toString().trim(), place_lati, place_longi).execute();
					} else {
						headerLayout.setBackgroundColor(Color.RED);
					}

					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(place_name_etext.getWindowToken(), 0);
				} else {
					place_name_etext.requestFocus();
				}
			}
		});

		// Cancel button onclick
		cancel_popup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (final IllegalArgumentException e) {
					// ignore
				} catch (final Exception e) {
					// ignore
				}

				marker.remove();

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(place_name_etext.getWindowToken(), 0);
			}
		});

		// close button onclick

		close_popup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (final IllegalArgumentException e) {
					// ignore
				} catch (final Exception e) {
					// ignore
				}

				marker.remove();

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(place_name_etext.getWindowToken(), 0);
			}
		});

		// Showing a dialog on a finishing activity can fail because its window token is no longer
		// valid.
		if (!isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Returns the response body with line breaks removed. Any failure is logged and yields an
	 * empty string. Only closing the stream can throw out of this method.
	 */
	private String downloadUrl(String strUrl) throws IOException {
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strUrl);
			urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.connect();

			iStream = urlConnection.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

			StringBuffer sb = new StringBuffer();

			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			data = sb.toString();
			br.close();
		} catch (Exception e) {
			Log.d("Exception", e.toString());
		} finally {
			if (iStream != null) {
				iStream.close();
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return data;
	}

	private void saveMarkerDataInModel(String marker_business_id, String marker_driver_id, String marker_person_id, String marker_booking_id,
			String review, String rating) {
		// Replaces the shared model each time, so other screens see only the most recent marker.
		Constants.CAB_MODEL = new CabFirmModel();
		Constants.CAB_MODEL.driverId = marker_driver_id;
		Constants.CAB_MODEL.personId = marker_person_id;
		Constants.CAB_MODEL.bookingId = marker_booking_id;
		Constants.CAB_MODEL.businessId = marker_business_id;
		Constants.CAB_MODEL.cabcommentcount = review;
		Constants.CAB_MODEL.cabrating = rating;
	}

	private void savePlaceMarkerDataInModel(String marker_pointOfInterest_id, String marker_place_person_id, String marker_place_driver_id,
			String marker_place_business_id, String entity_name, String entity_picture, String entity_address, String marker_place_longi_id,
			String marker_place_lati_id,
			String marker_place_isadvert, String marker_place_distance) {
		Constants.PLACE_FROM_MODEL = new PlaceFromModel();
		Constants.PLACE_FROM_MODEL.setEntityPointOfInterestId(marker_pointOfInterest_id);
		Constants.PLACE_FROM_MODEL.setPersonId(marker_place_person_id);
		Constants.PLACE_FROM_MODEL.setDriverId(marker_place_driver_id);
		Constants.PLACE_FROM_MODEL.setBusinessId(marker_place_business_id);
		Constants.PLACE_FROM_MODEL.setPointOfInterest(entity_name);
		Constants.PLACE_FROM_MODEL.setPointOfInterestImage(entity_picture);
		Constants.PLACE_FROM_MODEL.setPointOfInterestAddress(entity_address);
		Constants.PLACE_FROM_MODEL.setLongitude(marker_place_longi_id);
		Constants.PLACE_FROM_MODEL.setLatitude(marker_place_lati_id);
		Constants.PLACE_FROM_MODEL.setIsAdvert(marker_place_isadvert);
		Constants.PLACE_FROM_MODEL.setDistance(marker_place_distance);
	}

	/**
	 * Static and shared by every instance of this screen. Entries are only added here.
	 */
	public static ArrayList<String> channelsToSubscribe = new ArrayList<String>();

	/**
	 * Queues a presence channel named "0presence-<business>_<driver>_<person>_<booking>_<r>", for
	 * example "0presence-12_3_7_45_1". Duplicates are skipped. The user's own pin is skipped when
	 * both booking and r_number equal Constants.zero.
	 */
	private void subscribe_map_pins(String business_id, String driver_id, String person_id, String booking_id, String r_number) {
		try {
			if (!(person_id.equalsIgnoreCase(Constants.USER_MODEL.getPersonId()) && driver_id.equalsIgnoreCase(Constants.USER_MODEL.getDriverId())
					&& business_id.equalsIgnoreCase(Constants.USER_MODEL.getBusinessId())
					&& booking_id.equalsIgnoreCase(Constants.zero) && r_number.equalsIgnoreCase(Constants.zero))) {

				if (channelsToSubscribe.contains("0" + "presence-" + business_id + "_" + driver_id + "_" + person_id + "_" + booking_id + "_"
						+ r_number)) {

					System.out.println(" already in pusher subscription list");
				} else {

					channelsToSubscribe.add("0" + "presence-" + business_id + "_" + driver_id + "_" + person_id + "_" + booking_id + "_" + r_number);
				}
			}
		} catch (IllegalArgumentException exx) {
			exx.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Every back press resets this flag to true.
		MAP_MOVED_MANUALLY = true;
		if (LoginDetailPref.getInt("menu", Constants.MAP) == Constants.MAP) {
			// Opened for one booking: clears the selected place and favourite, and drops the route
			// extras so a reused intent cannot reopen the route.
			if (Constants.PARTICULAR_BOOKING_SCREEN_MAP) {
				Constants.PLACE_FROM_MODEL = null;
				Constants.FAVORITE_MODEL = null;
				loginDetailPref_editor.putBoolean("ready", false);
				loginDetailPref_editor.apply();
				System.out.println("57575757575757");
				Constants.READY = false;
				getIntent().removeExtra("startAddress");
				getIntent().removeExtra("startLatitude");
				getIntent().removeExtra("startLongitude");
				getIntent().removeExtra("endAddress");
				getIntent().removeExtra("endLatitude");
				getIntent().removeExtra("endLongitude");
				finish();
				overridePendingTransition(R.anim.backleft, R.anim.backright);
			} else if (Constants.checkString(getIntent().getStringExtra("startAddress"))) {
				Constants.PLACE_FROM_MODEL = null;
				Constants.BACK_TO_MAP_OR_BOOKING_GRID = true;
				loginDetailPref_editor.putInt("menu", Constants.MAP);
				loginDetailPref_editor.apply();
				Constants.PIN_CLICK_LONGI = 0.0;
				Constants.PIN_CLICK_LATI = 0.0;
				Intent in = new Intent(this, MapScreenActivity.class);
				startActivity(in);
				finish();
				overridePendingTransition(R.anim.backleft, R.anim.backright);
			} else if (Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")) {
				if (Constants.MAP_PUSHER != null) {
					Constants.MAP_PUSHER.disconnect();
				}
				if (Constants.phone != null) {
					Constants.phone.disconnect();
				}
				System.out.println("nmnmnmnmnmnmnmnm");
				loginDetailPref_editor.putBoolean("ready", false);
				loginDetailPref_editor.putBoolean("tracking", true);
				loginDetailPref_editor.putBoolean("back", true);
				loginDetailPref_editor.apply();
				finish();
				overridePendingTransition(R.anim.backleft, R.anim.backright);
			} else {
				System.out.println("sdsdsdsdsdsdsdsdsd");
				// This branch switches to the booking menu through the slider and keeps this
				// screen open.
				loginDetailPref_editor.putInt("menu", Constants.BOOKING);
				loginDetailPref_editor.apply();
				SlidingMenuActiveLayout.bookingLayout.performClick();
			}
		} else {
			Constants.fromDate = "";
			Constants.toDate = "";
			// From any other menu: the date filters and the map circle are cleared, and the map
			// screen is relaunched.
			if (mapCircle != null) {
				mapCircle.remove();
			}
			if (LoginDetailPref.getInt("menu", Constants.MAP) == Constants.BOOKING) {
				Constants.RESPONSE_BOOK_NOW = Constants.zero;
				Constants.bookingDateTime = null;
				Constants.BACK_TO_MAP_OR_BOOKING_GRID = false;
			}
			loginDetailPref_editor.putBoolean("ready", false);
			loginDetailPref_editor.putBoolean("tracking", true);
			loginDetailPref_editor.putInt("menu", Constants.MAP);
			loginDetailPref_editor.apply();
			System.out.println("585858585858585858");
			Constants.READY = false;
			Constants.PLACE_FROM_MODEL = null;
			Constants.PIN_CLICK_LONGI = 0.0;
			Constants.PIN_CLICK_LATI = 0.0;
			Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
			Intent in = new Intent(this, MapScreenActivity.class);
			startActivity(in);
			finish();
			overridePendingTransition(R.anim.backleft, R.anim.backright);
		}
	}

}
