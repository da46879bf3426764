// Stand-in for the Appsee session-recording SDK: recording goes to the hosted service, so start does nothing.
package com.appsee;

public class Appsee {

	public static void start(String apiKey) {
	}
}
