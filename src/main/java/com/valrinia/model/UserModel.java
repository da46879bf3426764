/*
 * Holds one person's full profile as a mutable bean: identity and contact details, recordings and
 * photos, account flags and verification status, display and refresh preferences, business
 * details, and licence, vehicle and expiry data. Most values are Strings passed through unchanged;
 * only Verified is boolean and the two location intervals are int. No method reads one field to
 * compute another, so each getter and setter pair stands alone and setters may be called in any
 * order.
 */
package com.valrinia.model;

/**
 * A new instance has every String field null, Verified false and both intervals 0; nothing here
 * fills in defaults, so a caller reading a field that was never set must handle null.
 */
public class UserModel {
	
	/**
	 * Anything that reads fields by reflection sees these capitalized names exactly, so renaming a
	 * field changes that name even when its getter and setter keep theirs.
	 */
	private String PersonId;
	private String FullName;
	/**
	 * PersonRecordingURL, PersonRecording and PersonRecordingName are separate strings; setting
	 * one never updates the others, so a caller changing a recording must set each one it relies
	 * on.
	 */
	private String PersonRecordingURL;
	private String PersonRecording;
	private String PersonRecordingName;
	private String EmailAddress;
	private String Telephone;
	private String DriverId;
	private String BusinessId;
	/**
	 * PassCode, DefaultPassCode and PassCodeChange are independent fields; no method here copies
	 * or compares them.
	 */
	private String PassCode;
	/**
	 * CountryOfResidence with CountryOfResidenceCode, and Nationality with NationalityCode, are
	 * stored independently, so updating a name without its code leaves the pair out of step.
	 */
	private String CountryOfResidence;
	private String LocationBasedServices;
	private String CurrentLogonTime;
	private String DefaultVehicleTypes;
	/**
	 * These preference values are Strings, so a caller that needs a number must parse them and
	 * handle null or unparseable text, unlike the int interval fields further down.
	 */
	private String DefaultMapRefreshRate;
	private String DefaultCabsToDisplay;
	/**
	 * IsUser, IsDriver and IsBusinessContact are independent Strings rather than one role value,
	 * so nothing here stops more than one, or none, from being set.
	 */
	private String IsUser;
	private String IsDriver;
	private String Newsletter;
	private String PersonPhoto;
	private String IsBusinessContact;
	private String Rating;
	/**
	 * DateOfBirth, ValidFrom, ValidTo and the expiry fields are stored as text with no parsing, so
	 * their format is whatever the caller set, and comparing them needs a parse first.
	 */
	private String DateOfBirth;
	private String RegisteredAddress;
	private String ProofOfIdentity;
	private String Nationality;
	private String ValidFrom;
	private String ValidTo;
	private String DefaultPassCode;
	/**
	 * MobilePhoneVerified and EmailVerified are Strings and are not linked to the boolean Verified
	 * below; setting one leaves the others unchanged.
	 */
	private String MobilePhoneVerified;
	private String EmailVerified;
	/**
	 * CreditLimit is text as well; any arithmetic on it needs a parse first, and it may be null.
	 */
	private String CreditLimit;
	private String DefaultReportEmailAddress;
	private String CommentCount;
	private String CountryOfResidenceCode;
	private String NationalityCode;
	private String TimedOut;
	/**
	 * LastUpdated, DateSet and TimedOut change only through their own setters; no other method
	 * updates them.
	 */
	private String LastUpdated;
	private String DateSet;
	private String BusinessName;
	private String Website;
	private String FemaleDriver;
	private String DisabledAccess;
	private String DriverStatus;
	private String Suspended;
	private String VanityURL;
	private String OverrideTaxiNumber;
	/**
	 * DriverTelephone is kept apart from Telephone, so the two can hold different values.
	 */
	private String DriverTelephone;
	private String MakePublic;
	private String DriverLicenceNumber;
	private String DriverLicenceExpires;
	private String CarInsuranceExpires;
	/**
	 * No expiry value is compared with the current time here; any expiry test is left to the
	 * caller.
	 */
	private String MOTExpires;
	private String RoadTaxExpires;
	private String CabNumber;
	private String CabDriverExpires;
	private String CabVehicleExpires;
	private String DriverTimeStart;
	private String DriverTimeEnd;
	private String RegistrationNumber;
	private String LicencePhoto;
	private String VehicleType;
	private String VehicleDescription;
	private String JobsRefreshRate;
	private String JobsToDisplay;
	 
	/**
	 * SIPAddress is declared here, but its getter and setter sit among the contact-flag accessors
	 * further down; field order has no effect on behaviour.
	 */
	private String SIPAddress;
	/**
	 * Because Verified is a boolean, its getter is isVerified rather than getVerified, and it
	 * reads false until set.
	 */
	private boolean Verified;
	 
 
	public String getPersonId() {
		return PersonId;
	}
	/**
	 * Setters assign with no this. prefix; that works only because each parameter differs from its
	 * field in case, so renaming a parameter to the field's exact name would make the assignment
	 * change nothing.
	 */
	public void setPersonId(String personId) {
		PersonId = personId;
	}
	public String getFullName() {
		return FullName;
	}
	public void setFullName(String fullName) {
		FullName = fullName;
	}
	public String getPersonRecordingURL() {
		return PersonRecordingURL;
	}
	public void setPersonRecordingURL(String personRecordingURL) {
		PersonRecordingURL = personRecordingURL;
	}
	public String getPersonRecording() {
		return PersonRecording;
	}
	public void setPersonRecording(String personRecording) {
		PersonRecording = personRecording;
	}
	public String getPersonRecordingName() {
		return PersonRecordingName;
	}
	public void setPersonRecordingName(String personRecordingName) {
		PersonRecordingName = personRecordingName;
	}
	public String getEmailAddress() {
		return EmailAddress;
	}
	public void setEmailAddress(String emailAddress) {
		EmailAddress = emailAddress;
	}
	public String getTelephone() {
		return Telephone;
	}
	public void setTelephone(String telephone) {
		Telephone = telephone;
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
	public String getPassCode() {
		return PassCode;
	}
	public void setPassCode(String passCode) {
		PassCode = passCode;
	}
	public String getCountryOfResidence() {
		return CountryOfResidence;
	}
	public void setCountryOfResidence(String countryOfResidence) {
		CountryOfResidence = countryOfResidence;
	}
	/**
	 * PassCodeChange is declared near the end of the class; Java lets methods use fields declared
	 * later, so this getter compiles and returns null until the setter runs.
	 */
	public String getPassCodeChange() {
		return PassCodeChange;
	}
	public void setPassCodeChange(String passCodeChange) {
		PassCodeChange = passCodeChange;
	}
	public String getLocationBasedServices() {
		return LocationBasedServices;
	}
	public void setLocationBasedServices(String locationBasedServices) {
		LocationBasedServices = locationBasedServices;
	}
	public String getCurrentLogonTime() {
		return CurrentLogonTime;
	}
	public void setCurrentLogonTime(String currentLogonTime) {
		CurrentLogonTime = currentLogonTime;
	}
	public String getDefaultVehicleTypes() {
		return DefaultVehicleTypes;
	}
	public void setDefaultVehicleTypes(String defaultVehicleTypes) {
		DefaultVehicleTypes = defaultVehicleTypes;
	}
	public String getDefaultMapRefreshRate() {
		return DefaultMapRefreshRate;
	}
	public void setDefaultMapRefreshRate(String defaultMapRefreshRate) {
		DefaultMapRefreshRate = defaultMapRefreshRate;
	}
	public String getDefaultCabsToDisplay() {
		return DefaultCabsToDisplay;
	}
	public void setDefaultCabsToDisplay(String defaultCabsToDisplay) {
		DefaultCabsToDisplay = defaultCabsToDisplay;
	}
	public String getIsUser() {
		return IsUser;
	}
	public void setIsUser(String isUser) {
		IsUser = isUser;
	}
	public String getIsDriver() {
		return IsDriver;
	}
	public void setIsDriver(String isDriver) {
		IsDriver = isDriver;
	}
	public String getNewsletter() {
		return Newsletter;
	}
	public void setNewsletter(String newsletter) {
		Newsletter = newsletter;
	}
	public String getPersonPhoto() {
		return PersonPhoto;
	}
	public void setPersonPhoto(String personPhoto) {
		PersonPhoto = personPhoto;
	}
	public String getIsBusinessContact() {
		return IsBusinessContact;
	}
	public void setIsBusinessContact(String isBusinessContact) {
		IsBusinessContact = isBusinessContact;
	}
	public String getSIPAddress() {
		return SIPAddress;
	}
	/**
	 * The parameter sIPAddress differs from the field SIPAddress only in its first letter, which
	 * is enough to keep the two names apart.
	 */
	public void setSIPAddress(String sIPAddress) {
		SIPAddress = sIPAddress;
	}
	public String getRating() {
		return Rating;
	}
	public void setRating(String rating) {
		Rating = rating;
	}
	public String getDateOfBirth() {
		return DateOfBirth;
	}
	public void setDateOfBirth(String dateOfBirth) {
		DateOfBirth = dateOfBirth;
	}
	public String getRegisteredAddress() {
		return RegisteredAddress;
	}
	public void setRegisteredAddress(String registeredAddress) {
		RegisteredAddress = registeredAddress;
	}
	public String getProofOfIdentity() {
		return ProofOfIdentity;
	}
	public void setProofOfIdentity(String proofOfIdentity) {
		ProofOfIdentity = proofOfIdentity;
	}
	public String getNationality() {
		return Nationality;
	}
	public void setNationality(String nationality) {
		Nationality = nationality;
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
	public String getDefaultPassCode() {
		return DefaultPassCode;
	}
	public void setDefaultPassCode(String defaultPassCode) {
		DefaultPassCode = defaultPassCode;
	}
	public String getMobilePhoneVerified() {
		return MobilePhoneVerified;
	}
	public void setMobilePhoneVerified(String mobilePhoneVerified) {
		MobilePhoneVerified = mobilePhoneVerified;
	}
	public String getEmailVerified() {
		return EmailVerified;
	}
	public void setEmailVerified(String emailVerified) {
		EmailVerified = emailVerified;
	}
	public String getCreditLimit() {
		return CreditLimit;
	}
	public void setCreditLimit(String creditLimit) {
		CreditLimit = creditLimit;
	}
	public String getDefaultReportEmailAddress() {
		return DefaultReportEmailAddress;
	}
	public void setDefaultReportEmailAddress(String defaultReportEmailAddress) {
		DefaultReportEmailAddress = defaultReportEmailAddress;
	}
	public String getCommentCount() {
		return CommentCount;
	}
	public void setCommentCount(String commentCount) {
		CommentCount = commentCount;
	}
	public String getCountryOfResidenceCode() {
		return CountryOfResidenceCode;
	}
	public void setCountryOfResidenceCode(String countryOfResidenceCode) {
		CountryOfResidenceCode = countryOfResidenceCode;
	}
	public String getNationalityCode() {
		return NationalityCode;
	}
	public void setNationalityCode(String nationalityCode) {
		NationalityCode = nationalityCode;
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
	public String getBusinessName() {
		return BusinessName;
	}
	public void setBusinessName(String businessName) {
		BusinessName = businessName;
	}
	public String getWebsite() {
		return Website;
	}
	public void setWebsite(String website) {
		Website = website;
	}
	public String getFemaleDriver() {
		return FemaleDriver;
	}
	public void setFemaleDriver(String femaleDriver) {
		FemaleDriver = femaleDriver;
	}
	public String getDisabledAccess() {
		return DisabledAccess;
	}
	public void setDisabledAccess(String disabledAccess) {
		DisabledAccess = disabledAccess;
	}
	public String getDriverStatus() {
		return DriverStatus;
	}
	public void setDriverStatus(String driverStatus) {
		DriverStatus = driverStatus;
	}
	public String getSuspended() {
		return Suspended;
	}
	public void setSuspended(String suspended) {
		Suspended = suspended;
	}
	public String getVanityURL() {
		return VanityURL;
	}
	public void setVanityURL(String vanityURL) {
		VanityURL = vanityURL;
	}
	public String getOverrideTaxiNumber() {
		return OverrideTaxiNumber;
	}
	public void setOverrideTaxiNumber(String overrideTaxiNumber) {
		OverrideTaxiNumber = overrideTaxiNumber;
	}
	public String getDriverTelephone() {
		return DriverTelephone;
	}
	public void setDriverTelephone(String driverTelephone) {
		DriverTelephone = driverTelephone;
	}
	public String getMakePublic() {
		return MakePublic;
	}
	public void setMakePublic(String makePublic) {
		MakePublic = makePublic;
	}
	public String getDriverLicenceNumber() {
		return DriverLicenceNumber;
	}
	public void setDriverLicenceNumber(String driverLicenceNumber) {
		DriverLicenceNumber = driverLicenceNumber;
	}
	public String getDriverLicenceExpires() {
		return DriverLicenceExpires;
	}
	public void setDriverLicenceExpires(String driverLicenceExpires) {
		DriverLicenceExpires = driverLicenceExpires;
	}
	public String getCarInsuranceExpires() {
		return CarInsuranceExpires;
	}
	public void setCarInsuranceExpires(String carInsuranceExpires) {
		CarInsuranceExpires = carInsuranceExpires;
	}
	public String getMOTExpires() {
		return MOTExpires;
	}
	/**
	 * Likewise mOTExpires differs from MOTExpires only in its first letter, which is enough for
	 * the assignment to reach the field.
	 */
	public void setMOTExpires(String mOTExpires) {
		MOTExpires = mOTExpires;
	}
	public String getRoadTaxExpires() {
		return RoadTaxExpires;
	}
	public void setRoadTaxExpires(String roadTaxExpires) {
		RoadTaxExpires = roadTaxExpires;
	}
	public String getCabNumber() {
		return CabNumber;
	}
	public void setCabNumber(String cabNumber) {
		CabNumber = cabNumber;
	}
	public String getCabDriverExpires() {
		return CabDriverExpires;
	}
	public void setCabDriverExpires(String cabDriverExpires) {
		CabDriverExpires = cabDriverExpires;
	}
	public String getCabVehicleExpires() {
		return CabVehicleExpires;
	}
	public void setCabVehicleExpires(String cabVehicleExpires) {
		CabVehicleExpires = cabVehicleExpires;
	}
	public String getDriverTimeStart() {
		return DriverTimeStart;
	}
	public void setDriverTimeStart(String driverTimeStart) {
		DriverTimeStart = driverTimeStart;
	}
	public String getDriverTimeEnd() {
		return DriverTimeEnd;
	}
	public void setDriverTimeEnd(String driverTimeEnd) {
		DriverTimeEnd = driverTimeEnd;
	}
	public String getRegistrationNumber() {
		return RegistrationNumber;
	}
	public void setRegistrationNumber(String registrationNumber) {
		RegistrationNumber = registrationNumber;
	}
	public String getLicencePhoto() {
		return LicencePhoto;
	}
	public void setLicencePhoto(String licencePhoto) {
		LicencePhoto = licencePhoto;
	}
	public String getVehicleType() {
		return VehicleType;
	}
	public void setVehicleType(String vehicleType) {
		VehicleType = vehicleType;
	}
	public String getVehicleDescription() {
		return VehicleDescription;
	}
	public void setVehicleDescription(String vehicleDescription) {
		VehicleDescription = vehicleDescription;
	}
	public String getJobsRefreshRate() {
		return JobsRefreshRate;
	}
	public void setJobsRefreshRate(String jobsRefreshRate) {
		JobsRefreshRate = jobsRefreshRate;
	}
	public String getJobsToDisplay() {
		return JobsToDisplay;
	}
	public void setJobsToDisplay(String jobsToDisplay) {
		JobsToDisplay = jobsToDisplay;
	}


	private String PassCodeChange;
	/**
	 * These intervals are ints, so unset values read as 0 rather than null; a caller cannot tell
	 * an unset interval from an explicit 0, and nothing here rejects a negative value.
	 */
	private int LocationCheckInterval;
	private int LocationBroadcastInterval;
	/**
	 * Returns the stored flag directly; nothing here derives it from MobilePhoneVerified or
	 * EmailVerified.
	 */
	public boolean isVerified() {
		return Verified;
	}
	public void setVerified(boolean verified) {
		Verified = verified;
	}
	public int getLocationCheckInterval() {
		return LocationCheckInterval;
	}
	/**
	 * Any int is accepted, including 0 and negative values; any range check belongs to the caller.
	 */
	public void setLocationCheckInterval(int locationCheckInterval) {
		LocationCheckInterval = locationCheckInterval;
	}
	public int getLocationBroadcastInterval() {
		return LocationBroadcastInterval;
	}
	public void setLocationBroadcastInterval(int locationBroadcastInterval) {
		LocationBroadcastInterval = locationBroadcastInterval;
	}

}
