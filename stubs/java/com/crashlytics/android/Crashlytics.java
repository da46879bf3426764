// Stand-in for the Crashlytics crash-reporting kit: reports go to the hosted service, so it does nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
