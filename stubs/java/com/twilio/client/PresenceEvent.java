// Stand-in for the Twilio Client SDK 1.x PresenceEvent: a client's presence change (none are sent here).
package com.twilio.client;

public class PresenceEvent {
}
