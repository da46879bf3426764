/*
 * Holds one place record as a mutable bean: an identifier, the person, driver and business
 * identifiers it carries, a name, image and address, coordinates, an advert flag, a distance, a
 * validity window and timestamps. Every value is a String with its own getter and setter. Nothing
 * here parses, validates or links the values, so a new instance has every field null until a
 * setter runs.
 */
package com.valrinia.model;

public class PlaceFromModel {
	/**
	 * Anything that reads fields by reflection sees these capitalized names, while bean-style
	 * tools see the get/set names, so renaming a field changes the first without touching the
	 * second.
	 */
	private String EntityPointOfInterestId;
	private String PersonId;
	private String DriverId;
	private String BusinessId;
	private String PointOfInterest;
	private String PointOfInterestImage;
	private String PointOfInterestAddress;
	/**
	 * Longitude and Latitude are kept as text; a caller that needs coordinates must parse both and
	 * handle null or non-numeric values itself.
	 */
	private String Longitude;
	private String Latitude;
	/**
	 * IsAdvert is a String rather than a boolean, so testing it means comparing text and allowing
	 * for null.
	 */
	private String IsAdvert;
	/**
	 * Distance is stored as given and never recomputed from the coordinates here, so changing
	 * Longitude or Latitude leaves it as it was.
	 */
	private String Distance;
	/**
	 * ValidFrom and ValidTo are only stored; nothing here keeps ValidFrom before ValidTo.
	 */
	private String ValidFrom;
	private String ValidTo;
	private String TimedOut;
	private String LastUpdated;
	private String DateSet;

	public String getEntityPointOfInterestId() {
		return EntityPointOfInterestId;
	}

	public void setEntityPointOfInterestId(String entityPointOfInterestId) {
		// This assignment needs no this. prefix only because the parameter differs from the field
		// in case; a parameter renamed to EntityPointOfInterestId would be assigned to itself.
		EntityPointOfInterestId = entityPointOfInterestId;
	}

	public String getPersonId() {
		return PersonId;
	}

	public void setPersonId(String personId) {
		PersonId = personId;
	}

	public String getDriverId() {
		return DriverId;
	}

	public void setDriverId(String driverId) {
		DriverId = driverId;
	}

	public String getBusinessId() {
		return BusinessId;
	}

	public void setBusinessId(String businessId) {
		BusinessId = businessId;
	}

	public String getPointOfInterest() {
		return PointOfInterest;
	}

	public void setPointOfInterest(String pointOfInterest) {
		PointOfInterest = pointOfInterest;
	}

	public String getPointOfInterestImage() {
		return PointOfInterestImage;
	}

	public void setPointOfInterestImage(String pointOfInterestImage) {
		PointOfInterestImage = pointOfInterestImage;
	}

	public String getPointOfInterestAddress() {
		return PointOfInterestAddress;
	}

	public void setPointOfInterestAddress(String pointOfInterestAddress) {
		PointOfInterestAddress = pointOfInterestAddress;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setLongitude(String longitude) {
		Longitude = longitude;
	}

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String latitude) {
		Latitude = latitude;
	}

	public String getIsAdvert() {
		return IsAdvert;
	}

	public void setIsAdvert(String isAdvert) {
		IsAdvert = isAdvert;
	}

	public String getDistance() {
		return Distance;
	}

	public void setDistance(String distance) {
		Distance = distance;
	}

	public String getValidFrom() {
		return ValidFrom;
	}

	public void setValidFrom(String validFrom) {
		ValidFrom = validFrom;
	}

	public String getValidTo() {
		return ValidTo;
	}

	public void setValidTo(String validTo) {
		ValidTo = validTo;
	}

	public String getTimedOut() {
		return TimedOut;
	}

	public void setTimedOut(String timedOut) {
		TimedOut = timedOut;
	}

	public String getLastUpdated() {
		return LastUpdated;
	}

	public void setLastUpdated(String lastUpdated) {
		LastUpdated = lastUpdated;
	}

	public String getDateSet() {
		return DateSet;
	}

	public void setDateSet(String dateSet) {
		DateSet = dateSet;
	}



}
