/*
 * Shows a transparent, untitled popup that offers either a retry of a cab request or closing.
 * Tapping the retry text runs TryAgainCab, which shows a progress dialog and sends the person and
 * booking extras from the launching intent to the new-cabs web call. On a "success" result it
 * shows a toast and closes the popup; otherwise it shows the connection-failed dialog. The
 * activity's dialog field is shared with the task, so a tap made while a dialog is showing reuses
 * it.
 */
package com.valrinia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrinia.R;
import com.valrinia.util.Constants;
import com.valrinia.webservice.JSONMethods;

import org.json.JSONObject;

public class CabTryingActivity extends Activity {
	/**
	 * Progress dialog used by TryAgainCab. It is set back to null after each run, so the next run
	 * creates a fresh one.
	 */
	ProgressDialog dialog;
	TextView tryAgain;
	ImageView cabClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Touches outside the popup do not dismiss it. Only the close icon or a successful retry
		// finishes it.
		setFinishOnTouchOutside(false);
		setContentView(R.layout.map_cab_popup);
		tryAgain = (TextView) findViewById(R.id.try_again_cab);
		// Padding is read once here because setBackgroundResource in the touch listener can
		// replace it with the drawable's padding. These values are restored after each background
		// swap.
		int leftPadding = tryAgain.getPaddingLeft();
		int topPadding = tryAgain.getPaddingTop();
		int bottomPadding = tryAgain.getPaddingBottom();
		int rightPadding = tryAgain.getPaddingRight();
		cabClose = (ImageView) findViewById(R.id.cab_popup_close);
		cabClose.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Darkens the close icon with a black filter at alpha 75 while pressed and clears
				// it on release. Returning false lets the click listener still receive the tap.
				if (event.getAction() == MotionEvent.ACTION_UP)
					cabClose.setColorFilter(Color.argb(0, 0, 0, 0));
				else if (event.getAction() == MotionEvent.ACTION_DOWN)
					cabClose.setColorFilter(Color.argb(75, 0, 0, 0));
				return false;

			}
		});
		tryAgain.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The pressed and released states each swap both the text colour and the
				// background, and each reapplies the saved padding.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					tryAgain.setTextColor(Color.parseColor("#ffffff"));
					v.setBackgroundResource(R.drawable.orange_button_background);
					tryAgain.setPadding(leftPadding, topPadding, rightPadding,
							bottomPadding);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					tryAgain.setTextColor(Color.parseColor("#b4b4b4"));
					v.setBackgroundResource(R.drawable.orange_button_background_clicked);
					tryAgain.setPadding(leftPadding, topPadding, rightPadding,
							bottomPadding);
				}

				return false;
			}
		});
		cabClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tryAgain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap creates a new task, because an AsyncTask instance can be executed only
				// once.
				StartAsyncTaskInParallel(new TryAgainCab());
			}
		});
	}

	@SuppressLint("NewApi")
	private void StartAsyncTaskInParallel(TryAgainCab mTask) {

		// On Honeycomb and later the task goes to the serial executor, so tasks from repeated taps
		// run one after another. Older versions use execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		} else {
			mTask.execute();
		}
	}

	/**
	 * The outcome travels in the success and result fields, not in the return value, which is
	 * always null.
	 */
	class TryAgainCab extends AsyncTask<String, String, String> {
		JSONMethods jsonMethod;
		String response;
		JSONObject jsonObject;
		boolean success = false;
		String result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new dialog is made only if none is showing, so a second tap during a request does
			// not stack dialogs.
			if (dialog == null || !dialog.isShowing()) {
				dialog = new ProgressDialog(CabTryingActivity.this);
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				dialog.setMessage("Trying new cabs...");
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			jsonMethod = new JSONMethods();
			try {
				response = jsonMethod.callNewCabs(getIntent().getStringExtra(
						"person"), getIntent().getStringExtra("booking"));
				System.out.println("response is     " + response);
				if (Constants.checkString(response)) {
					jsonObject = new JSONObject(response);

					if (jsonObject instanceof JSONObject) {
						// The result field is trimmed and compared ignoring case, so " Success "
						// counts. When parsing works but the result is anything else, result stays
						// null instead of taking Constants.ERROR.
						if (jsonObject.optString("result").toLowerCase().trim()
								.equalsIgnoreCase("success")) {
							success = true;
						} else {
							success = false;
						}
					} else {
						result = Constants.ERROR;
						success = false;
					}
				} else {
					result = Constants.ERROR;
					success = false;
				}
			} catch (Exception e) {
				result = Constants.ERROR;
				success = false;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (final IllegalArgumentException e) {
				// Do nothing.
			} catch (final Exception e) {
				// Do nothing.
			} finally {
				// The field is cleared in finally even if dismiss throws, so the next task's
				// onPreExecute builds a new dialog.
				dialog = null;
			}
			// Success closes the popup. Failure keeps it open so the retry can be tapped again.
			if (success) {
				Constants
						.customToast(
								CabTryingActivity.this,
								getResources().getString(R.string.cab_done))
						.show();
				finish();
			} else
				Constants.connectionfailedDialog(CabTryingActivity.this, result);
		}
	}
}
