// Stand-in for the hosted Pusher service: the Pusher WebSocket protocol as pusher-java-client 1.8.2 speaks it,
// over TLS on 127.0.0.1, with the self-signed key pair in stubs/server/pusher.p12.
package com.valrinia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pusher.java_websocket.SSLSocketChannel2;
import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.DefaultSSLWebSocketServerFactory;
import com.pusher.java_websocket.server.WebSocketServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

public class PusherServer {

	/** The key the app connects with and the secret the web-service stand-in signs channel auth with. */
	public static final String KEY = "YOUR_PUSHER_APP_KEY";
	public static final String SECRET = "valrinia-pusher-secret";

	private static final String KEYSTORE = "stubs/server/pusher.p12";
	private static final String PASSWORD = "valrinia";

	private final String appKey;
	private final String secret;
	private final Random random = new Random();
	private final Map<WebSocket, String> socketIds = new HashMap<WebSocket, String>();
	/** Channel name to its subscribers, each with its presence channel_data (null elsewhere). */
	private final Map<String, Map<WebSocket, String>> channels = new HashMap<String, Map<WebSocket, String>>();
	private final WebSocketServer server;

	public PusherServer(String appKey, String secret) {
		this.appKey = appKey;
		this.secret = secret;
		// SSLSocketChannel2 asserts on the handshake state of a connection the client closes, which kills the selector
		// thread when tests run with assertions on; the library runs with them off
		PusherServer.class.getClassLoader().setPackageAssertionStatus("com.pusher.java_websocket", false);
		server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
			@Override
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
				open(conn, handshake.getResourceDescriptor());
			}

			@Override
			public void onMessage(WebSocket conn, String message) {
				receive(conn, JsonParser.parseString(message).getAsJsonObject());
			}

			@Override
			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
				close(conn);
			}

			@Override
			public void onError(WebSocket conn, Exception ex) {
				ex.printStackTrace();
			}
		};
	}

	/** Makes this JVM's default TLS trust (which the Pusher client uses) the stand-in's certificate. */
	public static void trust() {
		System.setProperty("javax.net.ssl.trustStore", new File(KEYSTORE).getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	/** Listens on 127.0.0.1 and a free port; returns once bound. */
	public void start() {
		try {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(KEYSTORE);
			keys.load(in, PASSWORD.toCharArray());
			in.close();
			KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			managers.init(keys, PASSWORD.toCharArray());
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(managers.getKeyManagers(), null, null);
			// SSLSocketChannel2 stalls on TLS 1.3 handshakes and shuts its executor down on close, so
			// TLS 1.2 and one executor per connection
			server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls) {
				@Override
				public ByteChannel wrapChannel(SocketChannel channel, SelectionKey key) throws IOException {
					SSLEngine engine = sslcontext.createSSLEngine();
					engine.setUseClientMode(false);
					engine.setEnabledProtocols(new String[] {"TLSv1.2"});
					return new SSLSocketChannel2(channel, engine, Executors.newSingleThreadExecutor(), key);
				}
			});
			server.start();
			while (server.getPort() <= 0) {
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public int getPort() {
		return server.getPort();
	}

	public void stop() {
		try {
			server.stop();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** An event from the server side, as the HTTP API triggers it, to every subscriber of the channel. */
	public synchronized void publish(String channel, String event, String data) {
		// Takes no socket_id to leave out, unlike the hosted HTTP trigger API, which can exclude
		// the connection that caused the event, and sets no limit on the size of data.
		Map<WebSocket, String> members = channels.get(channel);
		if (members != null) {
			for (WebSocket to : members.keySet()) {
				send(to, event, channel, data);
			}
		}
	}

	private synchronized void open(WebSocket conn, String path) {
		if (!path.split("\\?")[0].equals("/app/" + appKey)) {
			error(conn, 4001, "Could not find app by key");
			conn.close(4001, "Could not find app by key");
			return;
		}
		String socketId = random.nextInt(1000000) + "." + random.nextInt(1000000);
		socketIds.put(conn, socketId);
		send(conn, "pusher:connection_established", null,
				"{\"socket_id\":\"" + socketId + "\",\"activity_timeout\":120}");
	}

	private synchronized void receive(WebSocket conn, JsonObject message) {
		String event = message.get("event").getAsString();
		if (event.equals("pusher:ping")) {
			send(conn, "pusher:pong", null, "{}");
		} else if (event.equals("pusher:subscribe")) {
			subscribe(conn, message.getAsJsonObject("data"));
		} else if (event.equals("pusher:unsubscribe")) {
			unsubscribe(conn, message.getAsJsonObject("data").get("channel").getAsString());
		} else if (event.startsWith("client-")) {
			String channel = message.get("channel").getAsString();
			Map<WebSocket, String> members = channels.get(channel);
			if (!channel.startsWith("private-") && !channel.startsWith("presence-")) {
				error(conn, null, "Client event rejected - only supported on private and presence channels");
			} else if (members == null || !members.containsKey(conn)) {
				error(conn, null, "Client event rejected - not subscribed to channel " + channel);
			} else {
				// Client events are passed on with no limit on how many a connection sends, where
				// the hosted service caps client events per connection each second.
				String data = message.get("data").isJsonPrimitive()
						? message.get("data").getAsString() : message.get("data").toString();
				for (WebSocket to : members.keySet()) {
					if (to != conn) {
						send(to, event, channel, data);
					}
				}
			}
		}
	}

	private void subscribe(WebSocket conn, JsonObject data) {
		String channel = data.get("channel").getAsString();
		boolean presence = channel.startsWith("presence-");
		String channelData = presence && data.has("channel_data") ? data.get("channel_data").getAsString() : null;
		if (presence || channel.startsWith("private-")) {
			String signed = socketIds.get(conn) + ":" + channel + (presence ? ":" + channelData : "");
			String auth = data.has("auth") ? data.get("auth").getAsString() : "";
			if (!auth.equals(appKey + ":" + sign(signed))) {
				error(conn, null, "Invalid signature: Expected HMAC SHA256 hex digest of " + signed + ", but got " + auth);
				return;
			}
		}
		Map<WebSocket, String> members = channels.get(channel);
		if (members == null) {
			members = new LinkedHashMap<WebSocket, String>();
			channels.put(channel, members);
		}
		String userId = presence ? userId(channelData) : null;
		// Any number of connections may join a presence channel here, where the hosted service
		// refuses subscriptions beyond 100 members.
		boolean joined = presence && !members.containsKey(conn) && !hasUser(members, userId);
		members.put(conn, channelData);
		if (!presence) {
			send(conn, "pusher_internal:subscription_succeeded", channel, "{}");
			return;
		}
		JsonArray ids = new JsonArray();
		JsonObject hash = new JsonObject();
		for (String member : members.values()) {
			String id = userId(member);
			if (!hash.has(id)) {
				ids.add(id);
				hash.add(id, userInfo(member));
			}
		}
		JsonObject presenceData = new JsonObject();
		presenceData.add("ids", ids);
		presenceData.add("hash", hash);
		presenceData.addProperty("count", ids.size());
		JsonObject succeeded = new JsonObject();
		succeeded.add("presence", presenceData);
		send(conn, "pusher_internal:subscription_succeeded", channel, succeeded.toString());
		if (joined) {
			for (WebSocket to : members.keySet()) {
				if (to != conn) {
					send(to, "pusher_internal:member_added", channel, member(channelData).toString());
				}
			}
		}
	}

	private void unsubscribe(WebSocket conn, String channel) {
		Map<WebSocket, String> members = channels.get(channel);
		if (members == null || !members.containsKey(conn)) {
			return;
		}
		String channelData = members.remove(conn);
		if (members.isEmpty()) {
			channels.remove(channel);
		} else if (channel.startsWith("presence-") && !hasUser(members, userId(channelData))) {
			JsonObject left = new JsonObject();
			left.addProperty("user_id", userId(channelData));
			for (WebSocket to : members.keySet()) {
				send(to, "pusher_internal:member_removed", channel, left.toString());
			}
		}
	}

	private synchronized void close(WebSocket conn) {
		for (String channel : channels.keySet().toArray(new String[0])) {
			unsubscribe(conn, channel);
		}
		socketIds.remove(conn);
	}

	private static boolean hasUser(Map<WebSocket, String> members, String userId) {
		for (String member : members.values()) {
			if (userId(member).equals(userId)) {
				return true;
			}
		}
		return false;
	}

	private static String userId(String channelData) {
		return member(channelData).get("user_id").getAsString();
	}

	private static JsonElement userInfo(String channelData) {
		JsonObject member = member(channelData);
		return member.has("user_info") ? member.get("user_info") : JsonNull.INSTANCE;
	}

	private static JsonObject member(String channelData) {
		return JsonParser.parseString(channelData).getAsJsonObject();
	}

	private String sign(String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(WebSocket to, String event, String channel, String data) {
		JsonObject message = new JsonObject();
		message.addProperty("event", event);
		if (channel != null) {
			message.addProperty("channel", channel);
		}
		message.addProperty("data", data);
		if (to.isOpen()) {
			to.send(message.toString());
		}
	}

	private static void error(WebSocket to, Integer code, String text) {
		JsonObject data = new JsonObject();
		data.addProperty("code", code);
		data.addProperty("message", text);
		JsonObject message = new JsonObject();
		message.addProperty("event", "pusher:error");
		message.add("data", data);
		to.send(message.toString());
	}
}
