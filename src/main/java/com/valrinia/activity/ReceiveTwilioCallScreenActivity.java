/*
 * Acts as an invisible relay for incoming calls. Each time it resumes, it copies the call Device
 * and Connection parcelables from the latest intent into shared Constants fields. When a receiver
 * name and id are set, it marks the call active and starts the overlay service unless
 * Constants.SERVICE_STARTED says it is running. It then finishes at once, so nothing is shown.
 */
package com.valrinia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valrinia.util.Constants;
import com.valrinia.util.ReceivingTwilioOverlayShowingService;
import com.twilio.client.Connection;
import com.twilio.client.Device;

public class ReceiveTwilioCallScreenActivity extends Activity {

	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//This screen is a dummy and should not be shown to user
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		System.out.println("new intentttttttttttttttttttttttttttt");
		// Replaces the stored intent so that onResume, which reads getIntent(), sees the extras of
		// this newest call rather than those of the intent that first created the activity.
		setIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		Intent intent = getIntent();
		System.out.println("id/name  "+Constants.RECEIVER_NAME+"   "+Constants.RECEIVER_ID+"    "+intent+"   "+intent.getExtras());
		if (intent != null && intent.getExtras() != null) {
			Constants.TWILIO_DEVICE = (Device) intent
					.getParcelableExtra("com.twilio.client.Device");
			Constants.TWILIO_CONNECTION = (Connection) intent
					.getParcelableExtra("com.twilio.client.Connection");

		}

		if (Constants.TWILIO_DEVICE != null) {
			intent.removeExtra("com.twilio.client.Device");
			intent.removeExtra("com.twilio.client.Connection");
		}
		
		Constants.DISPLAY = Constants.getDeviceDimension(this);
		
		if(Constants.checkString(Constants.RECEIVER_NAME) && Constants.checkString(Constants.RECEIVER_ID)){
			//invoke service for show receiving call overlay
			Intent serviceIntent = new Intent(this,ReceivingTwilioOverlayShowingService.class);
			
			//make call active global variable true on twilio accept
			Constants.CALL_ACTIVE = true;

			//make sure that service is already or not
			if(Constants.SERVICE_STARTED){
				System.out.println("Caqll already startedddddddddddddddddddddddddd");
			}
			else{
				// stopService returns false when no such service was running, and only then is the
				// service started; if one was running, this call stops it and it is not started
				// again.
				if(!stopService(serviceIntent)){
					this.startService(serviceIntent);
					System.out.println("callll startssssssssssssssssssssssss");	
				}
			}
		}
		finish();
	}
	
	

}
