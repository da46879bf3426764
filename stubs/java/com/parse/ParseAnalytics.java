// Stand-in for Parse's ParseAnalytics: app-open tracking goes to the hosted service, so nothing is sent.
package com.parse;

import android.content.Intent;

public class ParseAnalytics {

	public static void trackAppOpenedInBackground(Intent intent) {
	}
}
