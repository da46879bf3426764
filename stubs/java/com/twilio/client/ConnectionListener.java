// Stand-in for the Twilio Client SDK 1.x ConnectionListener: told of a call's state changes.
package com.twilio.client;

public interface ConnectionListener {

	void onConnecting(Connection connection);

	void onConnected(Connection connection);

	void onDisconnected(Connection connection);

	void onDisconnected(Connection connection, int errorCode, String errorMessage);
}
