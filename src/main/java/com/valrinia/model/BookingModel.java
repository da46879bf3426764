package com.valrinia.model;

/**
 * Plain holder for one booking row plus a few display values such as business totals and the
 * favourite mark. Every column is a String whatever its stored type, so flags, ids, costs and
 * dates arrive unparsed and unchecked, and every field starts null.
 */
public class BookingModel 
{
	private String BookingId;	//int	11	Unique Id of the booking.	
	private String PersonId;//	int	11	Id of the passenger.
	private String BusinessId	;//int	11	The Id of teh Cab Location or Business requested to place the booking.
	private String DriverId	;//int	11	The Id of the Driver that the booking is requested to be made with.	
	private String PassengerDescription	;//varchar	50	Description of the People who placed the booking.	
	private String BusinessDescription;//varchar	50	Description of the Business which placed the booking.	
	private String EntityDescription;//varchar	50	Description of the Entity which placed the booking.	
	/**
	 * Codes here are 1 Driver, 2 Business, 3 Person. FavoriteModel's RegistrationType uses 1
	 * Person, 2 Business, 4 Driver, so a value from one must not be tested against the other's
	 * codes.
	 */
	private String EntityType;//tinyint	1	Type of the Entity which placed the booking. 1 for Driver, 2 for Business, 3 for Person.	
	private String EntityStatus;//tinyint	1	Status of the Entity which placed the booking. 0 In Active, 1 for Active.	
	private String FullName;//varchar	100	Forename and Surname of the Passenger.
	private String Telephone;//varchar	30	Passengers Telephone.
	private String BookingNotes	;//varchar	100	General Notes from Passenger to Call Centre.	
	private String FemaleDriver	;//bit	1	Indicates if the passenger is requesting a female driver.	
	private String DisabledAccess;//	bit	1	Indicates if the passenger is requiring disabled access.	
	private String StartAddress	;//varchar	100	The address of where the passenger must be picked up from.	
	/**
	 * decimal(10,7) leaves three digits before the point and seven after, for example
	 * "-179.9999999", which covers the full longitude range. The String carries the digits exactly
	 * as sent, with no floating-point rounding.
	 */
	private String StartLongitude;//	decimal	10,7	Dec Longitude of the point the Passenger must be picked up from.	
	private String StartLatitude	;//decimal	10,7	Dec Latitude of the point the Passenger must be picked up from.	
	private String EndPointOfInterestId	; //int	11	The end Point of Interest Id.	
	private String EndAddress	;//varchar	100	The address that the Passenger wishes to travel to.	
	private String EndLongitude	;//decimal	10,7	Dec Longitude of the possible destination the Passenger wishes to travel to.	
	private String EndLatitude	; //decimal	10,7	Dec Latitude of the possible destination the Passenger wishes to travel to.	
	/**
	 * Separate from EndPointOfInterestId despite the near name. Per its note it carries a map
	 * resource identifier, so the two must not be swapped.
	 */
	private String EndPointOfInterestId1	; //int	11	Part of the Open Street Map :: This string is used to identify a resource which provides additional information about the resource. In this case it could be a business specific ID.	
	private String Country;//	nvarchar	100	Country for the address.	
	private String BookingCancelled	;//bit	1	True (1) if the booking has been cancelled.	
	private String  BookingComplete;//	bit	1	True(1) if the Booking is complete.	
	/**
	 * RequiredDate and RequiredTime hold the date and time apart. RequiredDateTime further down
	 * carries a combined value for Book Now bookings, and nothing here keeps the two forms in
	 * step.
	 */
	private String RequiredDate;//	date	0	The date the Passenger wishes to travel.	
	private String RequiredTime;//	time	0	The time the Passenger wishes to travel.	
	private String RequiredDateRecordingName;//	varchar	50	Name of the Recording for the Required Date.	
	private String RequiredDateRecordingURL;//	varchar	200	URL where the Enterprise Server can find the recording for the Required Date.	
	private String RequiredTimeRecordingName;//	varchar	50	Name of the Recording for the Required Time.	
	private String RequiredTimeRecordingURL;//	varchar	200	URL where the Enterprise Server can find the recording for the Required Time.	
	private String StartAddressRecordingName;//	varchar	50	Name of the Recording for the Start Address.	
	private String StartAddressRecordingURL;//	varchar	200	URL where the Enterprise Server can find the recording for the Start Address.	
	private String EndAddressRecordingName;//	varchar	50	Name of the Recording for the End Address.	
	private String EndAddressRecordingURL;//	varchar	200	URL where the Enterprise Server can find the recording for the End Address.	
	private String BookingNotesRecordingName;//	varchar	50	Name of the Recording for the Booking Notes.	
	private String BookingNotesRecordingURL;//	varchar	200	URL where the Enterprise Server can find the recording for the Booking Notes.	
	/**
	 * Audio is held as a String, so the recording must be in a text form before it is set.
	 */
	private String BookingRecording;//	mediumblob	0	Audio Recording from the Passengers mobile of them giving the requested details to the Enterprise Server which contactes them with an auto generated call to confirm.	
	/**
	 * The six vehicle flags use 0 for yes and 1 for no per their notes. That is the reverse of
	 * BookingCancelled, BookingComplete and QuoteOnly, where 1 means true.
	 */
	private String BikeRequired;//	bit	1	Bike required by the passenger 0 for yes 1 for no.	
	private String CarRequired;//	bit	1	Car required by the passenger 0 for yes 1 for no.	
	private String HighTopRequired;//	bit	1	High top required by the passenger 0 for yes 1 for no.	
	private String PeopleCarrierRequired;//	bit	1	People carrier required by the passenger 0 for yes 1 for no.	
	private String MiniBusRequired;//	bit	1	Mini Bus required by the passenger 0 for yes 1 for no.	
	private String LimoRequired;//	bit	1	Limo required by the passenger 0 for yes 1 for no.	
	private String QuoteOnly;//	bit	1	True (1) if the Passenger requires a quotation only.	
	/**
	 * Costs are free text up to 20 characters, so any arithmetic needs parsing first.
	 * EstimatedCost, ActualCost and PassengerCost are independent, and nothing here makes them
	 * agree.
	 */
	private String EstimatedCost;//	varchar	20	The passengers estimated cost for the journey.	
	private String LastUpdated;//	datetime	0	Last date and time the booking was modified.	
	private String DateSet;//	datetime	0	Date Time the booking was created.	
	private String BookingAddress;//	varchar	100	Address given for a Book Now Mobile Phone Booking.	
	private String BookingDateTime;//	datetime	0	Date Time the booking was accepted.	
	private String VehicleType;//	TINYINT	1	Book Now Mobile Phone Booking - Vehicle Type.	
	private String CabNumber;//	VARCHAR	100	Book Now Mobile Phone Booking - Cab Number.	
	private String RequiredDateTime;//	DATETIME	0	Book Now Mobile Phone Booking - Date Time the Booking is Required For.	
	/**
	 * The note says int, but the value is text, so an unset start point reads as null, not 0.
	 */
	private String StartPointOfInterestId;//	int	0	Retrived during the booking process, defines a pointh of interest for the start of the journey.	
	private String ActualCost;//varchar 20	The actual cost of the booking.	
	private String PassengerCost	;//varchar 20	The cost that the passenger actually paid for the booking.	
	private String DriverNote	;//varchar 100	The driver has added a note about the booking to pass back to the Enterprise Server.	
	/**
	 * Driver and passenger ratings are separate fields. Nothing here links either rating to its
	 * feedback-complete flag.
	 */
	private String DriverRating	;//int 1	The rating the driver attached to the booking.	
	private String PassengerFeedbackComplete;//	bit 1	True (1) if the feedback of the booking from the Passenger has been entered.	
	private String PassengerNote;//	varchar	100	The passenger has added a note about the booking to pass back to the Enterprise Server.	
	private String PassengerRating;//	int	1	The rating the passenger attached to the booking.	
	private String DriverFeedbackComplete;//	bit 1	True (1) if the feedback of the booking from the Driver has been entered.
	/**
	 * Business totals, kept apart from CommentCount and Rating declared at the end of the class.
	 * Each pair has its own accessors.
	 */
	private String BusinessCommentCount;
	private String BusinessRating;
	/**
	 * Lower case unlike every other field, so its accessors are getFrom and setFrom. No column
	 * note gives its meaning.
	 */
	private String from;
	

	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		// this. is needed here because the parameter has the same name as the field. Without it
		// the parameter is assigned to itself and the field stays null.
		this.from = from;
	}
	public String getBusinessId() {
		return BusinessId;
	}
	public void setBusinessId(String businessId) {
		// No this. is needed: the field name starts upper case and the parameter lower case, so
		// they never clash. The same holds for the other setters in this class.
		BusinessId = businessId;
	}
	public String getDriverId() {
		return DriverId;
	}
	public void setDriverId(String driverId) {
		DriverId = driverId;
	}
	public String getBookingId() {
		return BookingId;
	}
	public void setBookingId(String bookingId) {
		BookingId = bookingId;
	}
	public String getPersonId() {
		return PersonId;
	}
	public void setPersonId(String personId) {
		PersonId = personId;
	}
	public String getPassengerDescription() {
		return PassengerDescription;
	}
	public void setPassengerDescription(String passengerDescription) {
		PassengerDescription = passengerDescription;
	}
	public String getBusinessDescription() {
		return BusinessDescription;
	}
	public void setBusinessDescription(String businessDescription) {
		BusinessDescription = businessDescription;
	}
	public String getEntityDescription() {
		return EntityDescription;
	}
	public void setEntityDescription(String entityDescription) {
		EntityDescription = entityDescription;
	}
	public String getEntityType() {
		return EntityType;
	}
	public void setEntityType(String entityType) {
		EntityType = entityType;
	}
	/**
	 * Reads a field declared only at the end of the class. Java allows use before the declaration,
	 * so moving the declaration changes nothing.
	 */
	public String getCommentCount() {
		return CommentCount;
	}
	public void setCommentCount(String commentCount) {
		CommentCount = commentCount;
	}
	public String getRating() {
		return Rating;
	}
	public void setRating(String rating) {
		Rating = rating;
	}
	public String getEntityStatus() {
		return EntityStatus;
	}
	public void setEntityStatus(String entityStatus) {
		EntityStatus = entityStatus;
	}
	/**
	 * Text rather than a boolean, so callers decide which strings count as a favourite.
	 */
	public String getIsFavourite() {
		return IsFavourite;
	}
	public void setIsFavourite(String isFavourite) {
		IsFavourite = isFavourite;
	}
	public String getFullName() {
		return FullName;
	}
	public void setFullName(String fullName) {
		FullName = fullName;
	}
	public String getTelephone() {
		return Telephone;
	}
	public void setTelephone(String telephone) {
		Telephone = telephone;
	}
	public String getBookingNotes() {
		return BookingNotes;
	}
	public void setBookingNotes(String bookingNotes) {
		BookingNotes = bookingNotes;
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
	public String getStartAddress() {
		return StartAddress;
	}
	public void setStartAddress(String startAddress) {
		StartAddress = startAddress;
	}
	public String getStartLongitude() {
		return StartLongitude;
	}
	public void setStartLongitude(String startLongitude) {
		StartLongitude = startLongitude;
	}
	public String getStartLatitude() {
		return StartLatitude;
	}
	public void setStartLatitude(String startLatitude) {
		StartLatitude = startLatitude;
	}
	public String getEndPointOfInterestId() {
		return EndPointOfInterestId;
	}
	public void setEndPointOfInterestId(String endPointOfInterestId) {
		EndPointOfInterestId = endPointOfInterestId;
	}
	public String getEndAddress() {
		return EndAddress;
	}
	public void setEndAddress(String endAddress) {
		EndAddress = endAddress;
	}
	public String getEndLongitude() {
		return EndLongitude;
	}
	public void setEndLongitude(String endLongitude) {
		EndLongitude = endLongitude;
	}
	public String getEndLatitude() {
		return EndLatitude;
	}
	public void setEndLatitude(String endLatitude) {
		EndLatitude = endLatitude;
	}
	public String getEndPointOfInterestId1() {
		return EndPointOfInterestId1;
	}
	public void setEndPointOfInterestId1(String endPointOfInterestId1) {
		EndPointOfInterestId1 = endPointOfInterestId1;
	}
	public String getCountry() {
		return Country;
	}
	public void setCountry(String country) {
		Country = country;
	}
	public String getBookingCancelled() {
		return BookingCancelled;
	}
	public void setBookingCancelled(String bookingCancelled) {
		BookingCancelled = bookingCancelled;
	}
	public String getBookingComplete() {
		return BookingComplete;
	}
	public void setBookingComplete(String bookingComplete) {
		BookingComplete = bookingComplete;
	}
	public String getRequiredDate() {
		return RequiredDate;
	}
	public void setRequiredDate(String requiredDate) {
		RequiredDate = requiredDate;
	}
	public String getRequiredTime() {
		return RequiredTime;
	}
	public void setRequiredTime(String requiredTime) {
		RequiredTime = requiredTime;
	}
	public String getRequiredDateRecordingName() {
		return RequiredDateRecordingName;
	}
	public void setRequiredDateRecordingName(String requiredDateRecordingName) {
		RequiredDateRecordingName = requiredDateRecordingName;
	}
	public String getRequiredDateRecordingURL() {
		return RequiredDateRecordingURL;
	}
	public void setRequiredDateRecordingURL(String requiredDateRecordingURL) {
		RequiredDateRecordingURL = requiredDateRecordingURL;
	}
	public String getRequiredTimeRecordingName() {
		return RequiredTimeRecordingName;
	}
	public void setRequiredTimeRecordingName(String requiredTimeRecordingName) {
		RequiredTimeRecordingName = requiredTimeRecordingName;
	}
	public String getRequiredTimeRecordingURL() {
		return RequiredTimeRecordingURL;
	}
	public void setRequiredTimeRecordingURL(String requiredTimeRecordingURL) {
		RequiredTimeRecordingURL = requiredTimeRecordingURL;
	}
	public String getStartAddressRecordingName() {
		return StartAddressRecordingName;
	}
	public void setStartAddressRecordingName(String startAddressRecordingName) {
		StartAddressRecordingName = startAddressRecordingName;
	}
	public String getStartAddressRecordingURL() {
		return StartAddressRecordingURL;
	}
	public void setStartAddressRecordingURL(String startAddressRecordingURL) {
		StartAddressRecordingURL = startAddressRecordingURL;
	}
	public String getEndAddressRecordingName() {
		return EndAddressRecordingName;
	}
	public void setEndAddressRecordingName(String endAddressRecordingName) {
		EndAddressRecordingName = endAddressRecordingName;
	}
	public String getEndAddressRecordingURL() {
		return EndAddressRecordingURL;
	}
	public void setEndAddressRecordingURL(String endAddressRecordingURL) {
		EndAddressRecordingURL = endAddressRecordingURL;
	}
	public String getBookingNotesRecordingName() {
		return BookingNotesRecordingName;
	}
	public void setBookingNotesRecordingName(String bookingNotesRecordingName) {
		BookingNotesRecordingName = bookingNotesRecordingName;
	}
	public String getBookingNotesRecordingURL() {
		return BookingNotesRecordingURL;
	}
	public void setBookingNotesRecordingURL(String bookingNotesRecordingURL) {
		BookingNotesRecordingURL = bookingNotesRecordingURL;
	}
	public String getBookingRecording() {
		return BookingRecording;
	}
	public void setBookingRecording(String bookingRecording) {
		BookingRecording = bookingRecording;
	}
	public String getBikeRequired() {
		return BikeRequired;
	}
	public void setBikeRequired(String bikeRequired) {
		BikeRequired = bikeRequired;
	}
	public String getCarRequired() {
		return CarRequired;
	}
	public void setCarRequired(String carRequired) {
		CarRequired = carRequired;
	}
	public String getHighTopRequired() {
		return HighTopRequired;
	}
	public void setHighTopRequired(String highTopRequired) {
		HighTopRequired = highTopRequired;
	}
	public String getPeopleCarrierRequired() {
		return PeopleCarrierRequired;
	}
	public void setPeopleCarrierRequired(String peopleCarrierRequired) {
		PeopleCarrierRequired = peopleCarrierRequired;
	}
	public String getMiniBusRequired() {
		return MiniBusRequired;
	}
	public void setMiniBusRequired(String miniBusRequired) {
		MiniBusRequired = miniBusRequired;
	}
	public String getLimoRequired() {
		return LimoRequired;
	}
	public void setLimoRequired(String limoRequired) {
		LimoRequired = limoRequired;
	}
	public String getQuoteOnly() {
		return QuoteOnly;
	}
	public void setQuoteOnly(String quoteOnly) {
		QuoteOnly = quoteOnly;
	}
	public String getEstimatedCost() {
		return EstimatedCost;
	}
	public void setEstimatedCost(String estimatedCost) {
		EstimatedCost = estimatedCost;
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
	public String getBookingAddress() {
		return BookingAddress;
	}
	public void setBookingAddress(String bookingAddress) {
		BookingAddress = bookingAddress;
	}
	public String getBookingDateTime() {
		return BookingDateTime;
	}
	public void setBookingDateTime(String bookingDateTime) {
		BookingDateTime = bookingDateTime;
	}
	public String getVehicleType() {
		return VehicleType;
	}
	public void setVehicleType(String vehicleType) {
		VehicleType = vehicleType;
	}
	public String getCabNumber() {
		return CabNumber;
	}
	public void setCabNumber(String cabNumber) {
		CabNumber = cabNumber;
	}
	public String getRequiredDateTime() {
		return RequiredDateTime;
	}
	public void setRequiredDateTime(String requiredDateTime) {
		RequiredDateTime = requiredDateTime;
	}
	public String getStartPointOfInterestId() {
		return StartPointOfInterestId;
	}
	public void setStartPointOfInterestId(String startPointOfInterestId) {
		StartPointOfInterestId = startPointOfInterestId;
	}
	public String getActualCost() {
		return ActualCost;
	}
	public void setActualCost(String actualCost) {
		ActualCost = actualCost;
	}
	public String getPassengerCost() {
		return PassengerCost;
	}
	public void setPassengerCost(String passengerCost) {
		PassengerCost = passengerCost;
	}
	public String getDriverNote() {
		return DriverNote;
	}
	public void setDriverNote(String driverNote) {
		DriverNote = driverNote;
	}
	public String getDriverRating() {
		return DriverRating;
	}
	public void setDriverRating(String driverRating) {
		DriverRating = driverRating;
	}
	public String getPassengerFeedbackComplete() {
		return PassengerFeedbackComplete;
	}
	public void setPassengerFeedbackComplete(String passengerFeedbackComplete) {
		PassengerFeedbackComplete = passengerFeedbackComplete;
	}
	public String getPassengerNote() {
		return PassengerNote;
	}
	public void setPassengerNote(String passengerNote) {
		PassengerNote = passengerNote;
	}
	public String getPassengerRating() {
		return PassengerRating;
	}
	public void setPassengerRating(String passengerRating) {
		PassengerRating = passengerRating;
	}
	public String getDriverFeedbackComplete() {
		return DriverFeedbackComplete;
	}
	public void setDriverFeedbackComplete(String driverFeedbackComplete) {
		DriverFeedbackComplete = driverFeedbackComplete;
	}
	public String getBusinessCommentCount() {
		return BusinessCommentCount;
	}
	public void setBusinessCommentCount(String businessCommentCount) {
		BusinessCommentCount = businessCommentCount;
	}
	public String getBusinessRating() {
		return BusinessRating;
	}
	public void setBusinessRating(String businessRating) {
		BusinessRating = businessRating;
	}
	/**
	 * Declared after the methods that use them. They have no column notes and are distinct from
	 * BusinessCommentCount and BusinessRating.
	 */
	private String CommentCount;
	private String Rating;
	private String IsFavourite;
}
