/*
 * Six public String fields, read and written directly, with no accessors or checks.
 */
package com.valrinia.model;

public class passengerContactData
{
	public String businessId;

	public String driverId;

	public String name;

	public String personId;

	public String rating;

	public String telephone;
}
