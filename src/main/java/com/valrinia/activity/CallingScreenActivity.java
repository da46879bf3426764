/*
 * Toggles the calling overlay service. If stopService stopped a running instance nothing is
 * started; otherwise it is started. Device dimensions are stored in Constants.DISPLAY first, and
 * the activity then finishes.
 */
package com.valrinia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valrinia.util.CallingOverlayShowingService;
import com.valrinia.util.Constants;

public class CallingScreenActivity extends Activity {
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.DISPLAY = Constants.getDeviceDimension(this);
		intent = new Intent(this, CallingOverlayShowingService.class);
		if (!stopService(intent))
			startService(intent);
		finish();
	}
}
