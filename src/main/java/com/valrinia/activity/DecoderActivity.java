/*
 * Scans QR codes with the camera, turns a recognised booking link into a new CabFirmModel in
 * Constants.CAB_MODEL, and opens CabFirmActivity. A "home" flag in the login preferences is
 * cleared on creation and set when the home button is pressed or long-pressed. On return, onResume
 * sees the flag and restarts at PusherInitializationActivity in a fresh task instead of resuming
 * the preview. Camera preview and home watching run only between onResume and onPause.
 */
package com.valrinia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.valrinia.R;
import com.valrinia.model.CabFirmModel;
import com.valrinia.util.Constants;
import com.valrinia.util.HomeWatcher;
import com.valrinia.util.HomeWatcher.OnHomePressedListener;

public class DecoderActivity extends Activity implements
		QRCodeReaderView.OnQRCodeReadListener {
	private QRCodeReaderView mydecoderview;
	private ImageView line_image;
	SharedPreferences LoginDetailPref;
	SharedPreferences.Editor loginDetailPref_editor;
	HomeWatcher mHomeWatcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_decoder);
		LoginDetailPref = getSharedPreferences("MyLoginPrefsFile",
				Context.MODE_PRIVATE);
		loginDetailPref_editor = LoginDetailPref.edit();
		// Reset here so that only a home press made while this screen is open sends the user back
		// to the start on resume.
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
		mydecoderview = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
		mydecoderview.setOnQRCodeReadListener(this);
		line_image = (ImageView) findViewById(R.id.red_line_image);
		// Moves the red scan line from the top of its parent down half the parent's height and
		// back, one second each way, repeating without end (repeat count -1).
		TranslateAnimation mAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE,
				0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.5f);
		mAnimation.setDuration(1000);
		mAnimation.setRepeatCount(-1);
		mAnimation.setRepeatMode(Animation.REVERSE);
		mAnimation.setInterpolator(new LinearInterpolator());
		line_image.setAnimation(mAnimation);
	}

	@Override
	public void onQRCodeRead(String text, PointF[] points) {
		// Expects text with a "?" and at least four key=value pairs in the order business, driver,
		// person, booking, e.g. "x?b=50&d=0&p=7&k=9". Other shapes are ignored and scanning
		// continues.
		Intent move;
		try {
			String divide[] = text.split("\\?");
			String ids[] = divide[1].split("&");
			String business[] = ids[0].split("=");
			String driver[] = ids[1].split("=");
			String person[] = ids[2].split("=");
			String booking[] = ids[3].split("=");
			Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
			move = new Intent(DecoderActivity.this, CabFirmActivity.class);
			move.putExtra("FromClass", "MapScreen");
			System.out.println("text   " + text);
			Constants.CAB_MODEL = new CabFirmModel();
			// A driver of "0" is kept as is; any other driver is divided by 5 like the business.
			// For example, business=50 and driver=15 give businessId "10" and driverId "3". The
			// division is integer, so 52 also gives "10".
			if (String.valueOf(driver[1]).equalsIgnoreCase("0")) {
				Constants.CAB_MODEL.businessId = String.valueOf(Integer
						.parseInt(business[1]) / 5);
				Constants.CAB_MODEL.driverId = driver[1];
			} else {
				Constants.CAB_MODEL.businessId = String.valueOf(Integer
						.parseInt(business[1]) / 5);
				Constants.CAB_MODEL.driverId = String.valueOf(Integer
						.parseInt(driver[1]) / 5);
			}
			// Person and booking ids are stored as raw text without parsing.
			Constants.CAB_MODEL.personId = person[1];
			Constants.CAB_MODEL.bookingId = booking[1];
			System.out.println("values    " + Constants.CAB_MODEL.businessId
					+ "   " + Constants.CAB_MODEL.driverId + "   "
					+ Constants.CAB_MODEL.personId + "   "
					+ Constants.CAB_MODEL.bookingId);
		} catch (ArrayIndexOutOfBoundsException e) {
			return;
		} catch (NumberFormatException e) {
			return;
		}
		// Reached only after every id was read; the scanner is then closed once a code is
		// accepted.
		startActivity(move);
		finish();
		overridePendingTransition(R.anim.left, R.anim.right);
	}

	@Override
	public void cameraNotFound() {

	}

	@Override
	public void QRCodeNotFoundOnCamImage() {

	}

	@Override
	protected void onResume() {

		super.onResume();
		mHomeWatcher.startWatch();
		// The clear-task and new-task flags start PusherInitializationActivity as the only
		// activity in a fresh task.
		if (LoginDetailPref.getBoolean("home", false)) {
			Intent passIntent = new Intent(this,
					PusherInitializationActivity.class);
			passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(passIntent);
			finish();
			overridePendingTransition(R.anim.left, R.anim.right);
		} else
			mydecoderview.getCameraManager().startPreview();
	}

	@Override
	protected void onPause() {

		super.onPause();
		mHomeWatcher.stopWatch();
		// Preview stops while paused and restarts in onResume, unless onResume redirects because
		// of the home flag.
		mydecoderview.getCameraManager().stopPreview();
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.backleft, R.anim.backright);
	}
}
