// Stand-in for the Twilio Client SDK 1.x Device: places calls and hands incoming ones to its PendingIntent; parcels as an id within this process.
package com.twilio.client;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Device implements Parcelable {

	private static final List<Device> ALL = new ArrayList<>();
	private final int id;
	private DeviceListener listener;
	private PendingIntent incomingIntent;

	Device(DeviceListener listener) {
		this.listener = listener;
		synchronized (ALL) {
			id = ALL.size();
			ALL.add(this);
		}
	}

	public Connection connect(Map<String, String> parameters, ConnectionListener listener) {
		Connection connection = new Connection(listener);
		connection.parameters = parameters;
		connection.open();
		return connection;
	}

	public void setIncomingIntent(PendingIntent intent) {
		incomingIntent = intent;
	}

	public void release() {
		DeviceListener stopped = listener;
		listener = null;
		if (stopped != null) {
			stopped.onStopListening(this);
		}
	}

	/**
	 * Rings the newest listening Device that has an incoming intent: sends that intent with the
	 * Device and a new PENDING Connection as extras. Returns the Connection, or null when no Device
	 * listens.
	 */
	public static Connection deliverIncoming(Context context) throws PendingIntent.CanceledException {
		Device device = null;
		synchronized (ALL) {
			for (int i = ALL.size() - 1; i >= 0 && device == null; i--) {
				if (ALL.get(i).listener != null && ALL.get(i).incomingIntent != null) {
					device = ALL.get(i);
				}
			}
		}
		if (device == null) {
			return null;
		}
		Connection connection = new Connection(null);
		Intent extras = new Intent();
		extras.putExtra("com.twilio.client.Device", device);
		extras.putExtra("com.twilio.client.Connection", connection);
		device.incomingIntent.send(context, 0, extras);
		return connection;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
	}

	public static final Creator<Device> CREATOR = new Creator<Device>() {
		@Override
		public Device createFromParcel(Parcel source) {
			synchronized (ALL) {
				return ALL.get(source.readInt());
			}
		}

		@Override
		public Device[] newArray(int size) {
			return new Device[size];
		}
	};
}
