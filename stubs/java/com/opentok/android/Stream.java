// Stand-in for the OpenTok Android SDK's Stream: one party's published audio and video in a session.
package com.opentok.android;

public class Stream {

	Stream() {
	}
}
