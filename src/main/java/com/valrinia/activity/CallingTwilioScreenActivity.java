/*
 * Calls the intent's "number" extra through the shared phone when a capability token is present,
 * toggles the call overlay service if connect returned true, then finishes. Without a token, it
 * disconnects and finalizes the shared phone and builds a new one for this user's identity.
 */
package com.valrinia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valrinia.twilio.utility.ValriniaPhone;
import com.valrinia.util.CallingTwilioOverlayShowingService;
import com.valrinia.util.Constants;

public class CallingTwilioScreenActivity extends Activity {
	Intent intent;
	/**
	 * Stays false if connect throws, so the overlay is not toggled after a failed call.
	 */
	boolean status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constants.checkString(Constants.CAPABILITY_TOKEN)) {
			try {
				status = Constants.phone.connect(getIntent().getStringExtra(
						"number"));
			} catch (Exception e) {
				Constants.customToast(CallingTwilioScreenActivity.this,
						"Problem occured while calling, please try again...")
						.show();
			}
			System.out.println(" number is     "
					+ getIntent().getStringExtra("number") + "    " + status);
			Constants.DISPLAY = Constants.getDeviceDimension(this);
			if (status) {
				intent = new Intent(this, CallingTwilioOverlayShowingService.class);
				if (!stopService(intent))
					startService(intent);
			}
			finish();
		} else {
			Constants.phone.disconnect();
			Constants.phone.finalize();
			// The identity has the form business_driver_person_0_0; for example, business 3,
			// driver 0 and person 7 give "3_0_7_0_0".
			Constants.phone = new ValriniaPhone(getApplicationContext(),
					Constants.USER_MODEL.getBusinessId() + "_"
							+ Constants.USER_MODEL.getDriverId() + "_"
							+ Constants.USER_MODEL.getPersonId() + "_0_" + "0");
			finish();
		}
	}
}
