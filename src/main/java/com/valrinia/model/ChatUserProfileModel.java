/*
 * Holds three entity ids and a display name as public Strings that start null.
 */
package com.valrinia.model;

public class ChatUserProfileModel {

	public String driverId;
	public String businessId;
	public String personId;
	public String name;
}
