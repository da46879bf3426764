// Stand-in for the Fabric SDK entry point: its kits talk to hosted services, so with() starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	private static Fabric singleton;

	public static synchronized Fabric with(Context context, Kit... kits) {
		if (singleton == null) {
			singleton = new Fabric();
		}
		return singleton;
	}
}
