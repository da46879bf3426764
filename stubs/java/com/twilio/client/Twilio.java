// Stand-in for the Twilio Client SDK 1.x entry point: starts the voice client and makes Devices.
package com.twilio.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Twilio {

	public interface InitListener {

		void onInitialized();

		void onError(Exception e);
	}

	private static boolean initialized;

	public static void initialize(Context context, final InitListener listener) {
		initialized = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInitialized();
			}
		});
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static Device createDevice(String capabilityToken, DeviceListener listener) {
		Device device = new Device(listener);
		listener.onStartListening(device);
		return device;
	}
}
