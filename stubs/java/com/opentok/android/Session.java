// Stand-in for the OpenTok Android SDK's Session: the sessions of one id in this process see each other's published streams; listeners are called on the main thread.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Session {

	public interface SessionListener {
		void onConnected(Session session);

		void onDisconnected(Session session);

		void onStreamReceived(Session session, Stream stream);

		void onStreamDropped(Session session, Stream stream);

		void onError(Session session, OpentokError error);
	}

	public static class Builder {
		private final String sessionId;

		public Builder(Context context, String apiKey, String sessionId) {
			this.sessionId = sessionId;
		}

		public Session build() {
			return new Session(sessionId);
		}
	}

	/** The connected sessions of each session id. */
	private static final Map<String, List<Session>> CONNECTED = new HashMap<>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private final String sessionId;
	private SessionListener listener;
	private Stream published;

	Session(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setSessionListener(SessionListener listener) {
		this.listener = listener;
	}

	/** Joins the session; a missing session id or token is reported as an error. */
	public void connect(String token) {
		if (sessionId == null || sessionId.isEmpty() || token == null || token.isEmpty()) {
			final OpentokError error = new OpentokError(sessionId == null || sessionId.isEmpty() ? "No session id" : "No token");
			main.post(new Runnable() {
				public void run() {
					listener.onError(Session.this, error);
				}
			});
			return;
		}
		List<Session> others;
		synchronized (CONNECTED) {
			if (!CONNECTED.containsKey(sessionId))
				CONNECTED.put(sessionId, new ArrayList<Session>());
			others = new ArrayList<>(CONNECTED.get(sessionId));
			CONNECTED.get(sessionId).add(this);
		}
		tell(this, null, false);
		for (Session other : others)
			if (other.published != null)
				tell(this, other.published, true);
	}

	/** Sends the publisher's stream to the other sessions of this id. */
	public void publish(Publisher publisher) {
		published = new Stream();
		for (Session other : others())
			tell(other, published, true);
	}

	/** The subscriber's view shows the stream it was built for; nothing more is sent. */
	public void subscribe(Subscriber subscriber) {
	}

	/** Leaves the session: the others lose its stream. */
	public void disconnect() {
		List<Session> others = others();
		synchronized (CONNECTED) {
			if (!CONNECTED.containsKey(sessionId) || !CONNECTED.get(sessionId).remove(this))
				return;
		}
		if (published != null)
			for (Session other : others)
				tell(other, published, false);
		published = null;
		main.post(new Runnable() {
			public void run() {
				listener.onDisconnected(Session.this);
			}
		});
	}

	private List<Session> others() {
		synchronized (CONNECTED) {
			List<Session> others = new ArrayList<>(CONNECTED.containsKey(sessionId) ? CONNECTED.get(sessionId) : new ArrayList<Session>());
			others.remove(this);
			return others;
		}
	}

	/** Tells a session that it is connected (no stream), or that a stream came or went. */
	private static void tell(final Session to, final Stream stream, final boolean received) {
		to.main.post(new Runnable() {
			public void run() {
				if (stream == null)
					to.listener.onConnected(to);
				else if (received)
					to.listener.onStreamReceived(to, stream);
				else
					to.listener.onStreamDropped(to, stream);
			}
		});
	}
}
