/*
 * Records the display and an active call in Constants, toggles ReceivingOverlayShowingService,
 * then closes without showing any layout.
 */
package com.valrinia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valrinia.util.Constants;
import com.valrinia.util.ReceivingOverlayShowingService;

public class ReceiveCallScreenActivity extends Activity {
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Constants.DISPLAY = Constants.getDeviceDimension(this);
		Constants.CALL_ACTIVE=true;
		intent = new Intent(ReceiveCallScreenActivity.this, ReceivingOverlayShowingService.class);
		// Toggle the overlay: start it only if it wasn't running
		if (!stopService(intent)) {
			startService(intent);
		}

		// Finishes at once, because this activity exists only to run the toggle.
		finish();

	}
}
