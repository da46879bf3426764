// Stand-in for the Twilio Client SDK 1.x Connection: one call of a Device; parcels as an id within this process.
package com.twilio.client;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Connection implements Parcelable {

	public enum State {
		PENDING, CONNECTING, CONNECTED, DISCONNECTED
	}

	private static final List<Connection> ALL = new ArrayList<>();
	private final int id;
	private final ConnectionListener listener;
	private State state = State.PENDING;
	Map<String, String> parameters;

	Connection(ConnectionListener listener) {
		this.listener = listener;
		synchronized (ALL) {
			id = ALL.size();
			ALL.add(this);
		}
	}

	/** The parameters an outgoing call was placed with; null for an incoming one. */
	public Map<String, String> getParameters() {
		return parameters;
	}

	public State getState() {
		return state;
	}

	/** Goes CONNECTING at once and CONNECTED on the main thread. */
	void open() {
		setState(State.CONNECTING);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (state == State.CONNECTING) {
					setState(State.CONNECTED);
				}
			}
		});
	}

	public void accept() {
		if (state == State.PENDING) {
			open();
		}
	}

	public void reject() {
		disconnect();
	}

	public void ignore() {
		disconnect();
	}

	public void disconnect() {
		if (state != State.DISCONNECTED) {
			setState(State.DISCONNECTED);
		}
	}

	private void setState(State newState) {
		state = newState;
		if (listener == null) {
			return;
		}
		if (newState == State.CONNECTING) {
			listener.onConnecting(this);
		} else if (newState == State.CONNECTED) {
			listener.onConnected(this);
		} else if (newState == State.DISCONNECTED) {
			listener.onDisconnected(this);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
	}

	public static final Creator<Connection> CREATOR = new Creator<Connection>() {
		@Override
		public Connection createFromParcel(Parcel source) {
			synchronized (ALL) {
				return ALL.get(source.readInt());
			}
		}

		@Override
		public Connection[] newArray(int size) {
			return new Connection[size];
		}
	};
}
