package com.valrinia.model;

/**
 * Holder for one favourite row. Each column is a String and starts null, with no parsing or
 * checks.
 */
public class FavoriteModel {
	private String PersonId;	//int	11	Unique Id of the person linked to the favourite.	
	private String BusinessId;	//int	11	The Id of the Business linked to the favourite.	
	private String DriverId;	//int	11	The Id of the Driver linked to the favourite.	
	private String BusinessName;	//nvarchar	60	Name of the Business.
	/**
	 * Noted as int but held as text, which keeps the leading zeros and plus sign an integer would
	 * drop.
	 */
	private String LandPhone;	//int	15	Registered landphone number of the entity.
	private String DriverName;	//nvarchar	60	Name of the Driver.	
	/**
	 * Codes are 1 Person, 2 Business, 4 Driver. The driver code is 4, not 3, and these differ from
	 * BookingModel's EntityType codes.
	 */
	private String RegistrationType;	//tinyint	1	Type of registration 1 for Person, 2 for Business Location. 4 for Driver.	
	/**
	 * Same decimal(10,7) shape as the booking coordinates: up to three digits before the point and
	 * seven after, as in "12.3456789".
	 */
	private String Longitude;	//decimal	10,7	Dec Longitude of the currently known current position of the Person.	
	private String Latitude;	//decimal	10,7	Dec Latitude of the currently known current position of the Person.	
	private String ValidFrom;	//datetime	0	ValidFrom	
	/**
	 * Despite the name, per its note this holds the driver's last re-registration time, not an
	 * expiry.
	 */
	private String ValidTo;	//datetime	0	This is the last date time field which contains the last time a Driver registered after a hibernation mode or logout time/date.	
	private String TimedOut;	//tinyint	1	True (1) if Driver has timed out.	
	private String LastUpdated;	//datetime	0	Last date and time the favourite was modified.	
	private String DateSet;	//datetime	0	Date and Time the favourite was created.	
	private String RegisteredAddress;	//nvarchar	1000	Registered street address for the person.
	
	
	
	public String getPersonId() {
		return PersonId;
	}
	public void setPersonId(String personId) {
		PersonId = personId;
	}
	public String getBusinessId() {
		return BusinessId;
	}
	public void setBusinessId(String businessId) {
		BusinessId = businessId;
	}
	public String getDriverId() {
		return DriverId;
	}
	public void setDriverId(String driverId) {
		DriverId = driverId;
	}
	public String getBusinessName() {
		return BusinessName;
	}
	public void setBusinessName(String businessName) {
		BusinessName = businessName;
	}
	public String getLandPhone() {
		return LandPhone;
	}
	public void setLandPhone(String landPhone) {
		LandPhone = landPhone;
	}
	public String getDriverName() {
		return DriverName;
	}
	public void setDriverName(String driverName) {
		DriverName = driverName;
	}
	public String getRegistrationType() {
		return RegistrationType;
	}
	public void setRegistrationType(String registrationType) {
		RegistrationType = registrationType;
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
	public String getRegisteredAddress() {
		return RegisteredAddress;
	}
	public void setRegisteredAddress(String registeredAddress) {
		RegisteredAddress = registeredAddress;
	}
}
