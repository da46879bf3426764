// Stand-in for Parse's PushService: pushes come from the hosted service, so the default callback screen is not used.
package com.parse;

import android.app.Activity;
import android.content.Context;

public class PushService {

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
	}
}
