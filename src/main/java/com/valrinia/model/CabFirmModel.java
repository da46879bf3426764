/*
 * Holds one row describing a cab firm, driver, business or booking, with every value a public
 * String that callers read and write directly. Implementing Serializable lets the whole object go
 * through Java serialization.
 */
package com.valrinia.model;

import java.io.Serializable;

public class CabFirmModel implements Serializable {
	/**
	 * cabRowNo, personId, bookingId and driverId start as "0" rather than null, so an unset id
	 * reads as the text "0"; every other field starts null.
	 */
	public String cabRowNo="0";
	public String distance;
	/**
	 * Position and distance values are kept as text, so callers must parse them before any
	 * arithmetic.
	 */
	public String lati;
	public String longi;
	public String accuracy;
	//for business
	public String entityTitle;
	public String entityPicture;
	public String entityAdress;
	public String entityTelephone;
	public String entityTimestart;
	public String entityTimeend;
	//for driver
	public String driverSuspend;
	public String personId="0";
	public String catcher;
	public String businessSuspend;
	public String passengerSuspend;
	public String entityDescription;
	public String entityStatus;
	//Favorite
	public String favorite;
	public String potential;
	public String  registrationType;
	public String locationTracking;
	public String lastLocated;
	public String startAdress;
	public String endAdress;
	public String entityType;
	public String requireddatetime;
	public String estimatedCost;
	public String bookingNotes;
	public String bookingId="0";
	public String vehicleType;
	public String femaleDriver;
	public String disabledAcess;
	public String journeyDistance;
	public String driverId="0";
	public String businessId;
	public String friend;
	public String cabrating;
	public String cabcommentcount;
	public String positionAvailable;
	public String currentLocTrack;
	public String advertId;
	public String locationPhoto;
	public String currentPosition;
}
