package com.valrinia.model;

/**
 * Plain holder for one advert row. Every column is kept as a String whatever its stored type, so
 * nothing here parses, range-checks or defaults a value. All fields start null, and callers
 * convert ids, counts and dates themselves.
 */
public class AdvertModel {
	private String AdvertId;//	int	11	Unique Id of the Advert.	
	private String 	PointOfInterestId;	//int	11	Unique Id fo the business Point of Interest the Advert is related to.	
	private String 	PersonId;	//int	11	Person Id of the Person attached to this Advert.	
	private String 	BusinessId;	//int	11	Business Id of the Business attached to this Advert.	
	private String 	DriverId;	//int	11	Driver Id of the Driver attached to this Advert.	
	private String 	AdvertType;	//tinyint	1	Type of Advert text, image or recording.	
	/**
	 * Held as a String although the column is binary, so the image bytes must already be in a text
	 * form before they reach this field.
	 */
	private String 	AdvertImage;	//longblob	0	If the advert type is Image this is the image data.	
	private String 	AdvertRecordingName;	//varchar	50	If the advert type is recording this is the name of the Recording.	
	private String 	AdvertRecordingURL;	//varchar	200	If the advert type is a recording this is the URL where the server can find the recording.	
	private String 	AdvertRecordingType;	//tinyint	1	If the advert type is a recording this is the type of Recording eg, MP3, WAV, etc.	
	private String 	AdvertTelephone;	//varchar	30	Telephone number for the Advert. Optional.	
	private String 	AdvertEmail;	//varchar	50	Email address to send to whe the Advert has a cancel amd then for more information action. Optional.	
	private String 	AdvertURL;	//varchar	200	URL of a website the Advert must launch in a browser when thowen or when more information is selected. Optional.	
	/**
	 * Two counters sit side by side: AdvertViews is the overall total and AdvertViewsToDate the
	 * count for the current passenger. Changing one never touches the other.
	 */
	private String 	AdvertViews;	//int	11	Number of times the Advert has been viewed.	
	private String 	AdvertViewsToDate;	//int	11	Number of times the Advert has been viewed by the current Passenger.	
	/**
	 * Longitude and Latitude here are free text up to 50 characters, unlike the fixed decimal
	 * coordinates in the booking and favourite models.
	 */
	private String 	Longitude;	//varchar	50	Longitude of the Point of Interest.	
	private String 	Latitude;	//varchar	50	Latitude of the Point of Interest	
	/**
	 * The column is four characters wide, so the largest range it can carry is "9999" metres.
	 */
	private String 	AdvertRange;	//varchar	4	Range in metres from the Point of Interest Postcode that we should search for the advert to show in.	
	private String 	ValidFrom;	//datetime	0	First date and time the Advert is valid for.	
	private String ValidTo;	//datetime	0	Last date and time the Advert is valid for.	
	/**
	 * The tinyint is held as text, so a caller testing for timed out has to compare against "1",
	 * not a boolean.
	 */
	private String TimedOut;	//tinyint	1	True (1) if Advert has timed out. 	
	private String LastUpdated;	//datetime	0	Last date and time the Advert was modified.	
	private String DateSet;	//datetime	0	Date Time the Advert was created.
	
	
	//getter setter
	
	
		
	public String getAdvertId() {
		return AdvertId;
	}
	public void setAdvertId(String advertId) {
		this.AdvertId = advertId;
	}
	public String getPointOfInterestId() {
		return PointOfInterestId;
	}
	public void setPointOfInterestId(String pointOfInterestId) {
		this.PointOfInterestId = pointOfInterestId;
	}
	public String getPersonId() {
		return PersonId;
	}
	public void setPersonId(String personId) {
		this.PersonId = personId;
	}
	public String getBusinessId() {
		return BusinessId;
	}
	public void setBusinessId(String businessId) {
		this.BusinessId = businessId;
	}
	public String getDriverId() {
		return DriverId;
	}
	public void setDriverId(String driverId) {
		this.DriverId = driverId;
	}
	public String getAdvertType() {
		return AdvertType;
	}
	public void setAdvertType(String advertType) {
		this.AdvertType = advertType;
	}
	public String getAdvertImage() {
		return AdvertImage;
	}
	public void setAdvertImage(String advertImage) {
		this.AdvertImage = advertImage;
	}
	public String getAdvertRecordingName() {
		return AdvertRecordingName;
	}
	public void setAdvertRecordingName(String advertRecordingName) {
		this.AdvertRecordingName = advertRecordingName;
	}
	public String getAdvertRecordingURL() {
		return AdvertRecordingURL;
	}
	public void setAdvertRecordingURL(String advertRecordingURL) {
		this.AdvertRecordingURL = advertRecordingURL;
	}
	public String getAdvertRecordingType() {
		return AdvertRecordingType;
	}
	public void setAdvertRecordingType(String advertRecordingType) {
		this.AdvertRecordingType = advertRecordingType;
	}
	public String getAdvertTelephone() {
		return AdvertTelephone;
	}
	public void setAdvertTelephone(String advertTelephone) {
		this.AdvertTelephone = advertTelephone;
	}
	public String getAdvertEmail() {
		return AdvertEmail;
	}
	public void setAdvertEmail(String advertEmail) {
		this.AdvertEmail = advertEmail;
	}
	public String getAdvertURL() {
		return AdvertURL;
	}
	public void setAdvertURL(String advertURL) {
		this.AdvertURL = advertURL;
	}
	public String getAdvertViews() {
		return AdvertViews;
	}
	/**
	 * Takes the count as text with no numeric check, so a non-numeric string is stored unchanged.
	 */
	public void setAdvertViews(String advertViews) {
		this.AdvertViews = advertViews;
	}
	public String getAdvertViewsToDate() {
		return AdvertViewsToDate;
	}
	public void setAdvertViewsToDate(String advertViewsToDate) {
		this.AdvertViewsToDate = advertViewsToDate;
	}
	public String getLongitude() {
		return Longitude;
	}
	public void setLongitude(String longitude) {
		this.Longitude = longitude;
	}
	public String getLatitude() {
		return Latitude;
	}
	public void setLatitude(String latitude) {
		this.Latitude = latitude;
	}
	public String getAdvertRange() {
		return AdvertRange;
	}
	public void setAdvertRange(String advertRange) {
		this.AdvertRange = advertRange;
	}
	public String getValidFrom() {
		return ValidFrom;
	}
	public void setValidFrom(String validFrom) {
		this.ValidFrom = validFrom;
	}
	public String getValidTo() {
		return ValidTo;
	}
	public void setValidTo(String validTo) {
		this.ValidTo = validTo;
	}
	public String getTimedOut() {
		return TimedOut;
	}
	public void setTimedOut(String timedOut) {
		this.TimedOut = timedOut;
	}
	public String getLastUpdated() {
		return LastUpdated;
	}
	public void setLastUpdated(String lastUpdated) {
		this.LastUpdated = lastUpdated;
	}
	public String getDateSet() {
		return DateSet;
	}
	public void setDateSet(String dateSet) {
		this.DateSet = dateSet;
	}
	
}
