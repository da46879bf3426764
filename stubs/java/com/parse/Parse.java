// Stand-in for the Parse Android SDK entry point: keeps the app context the device's installation is stored under.
package com.parse;

import android.content.Context;

public class Parse {

	static Context context;

	public static void initialize(Context context, String applicationId, String clientKey) {
		Parse.context = context.getApplicationContext();
		ParseInstallation.current = null;
	}
}
