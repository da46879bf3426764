/*
 * Carries one row of map data as many independent String fields, each exposed only through a plain
 * getter and setter pair. Fields start as null and change only when their setter is called, so any
 * subset may be filled and the rest stay null. The class holds no logic: identifiers, coordinates,
 * distances, flags, addresses, times and costs are all stored as unparsed text. Any numeric,
 * boolean or date meaning comes from the code that produces or reads an instance.
 */
package com.valrinia.model;

public class MapModel {

    /**
     * RowNumber is text, so ordering rows by it needs parsing first: compared as strings, "10"
     * orders before "2".
     */
    private String RowNumber;

    /**
     * The identifier fields from BusinessId to AdvertId are set independently. Nothing requires
     * exactly one of them to be filled, so any combination, including all null, can occur.
     */
    private String BusinessId;

    private String DriverId;

    private String PersonId;

    private String BookingId;

    private String AdvertId;

    /**
     * Longitude and Latitude hold raw text and are not range-checked. Converting them with
     * Double.parseDouble fails on null with NullPointerException and on non-numeric text with
     * NumberFormatException.
     */
    private String Longitude;

    private String Latitude;

    /**
     * Accuracy, Distance and JourneyDistance are stored as text with no unit attached here. Their
     * units, and the arithmetic on them, come from whoever sets and reads them.
     */
    private String Accuracy;

    private String Distance;

    private String JourneyDistance;

    private String CurrentPosition;

    private String Potential;

    /**
     * EntityType and EntityStatus are free strings rather than enums, so any value is accepted. A
     * test with String.equals matches case exactly: "Active" does not equal "active".
     */
    private String EntityType;

    private String EntityStatus;

    /**
     * Fields such as Friend, Favourite and the three Suspended fields are stored as strings, not
     * booleans. A caller must compare text to test them and must also handle the null they hold
     * before any setter runs.
     */
    private String Friend;

    private String Favourite;

    private String BusinessSuspended;

    private String DriverSuspended;

    private String PassengerSuspended;

    private String BookingNotes;

    private String StartAddress;

    private String EndAddress;

    /**
     * RequiredDateTime is kept in whatever textual form it was given; this class neither parses it
     * nor checks that it is a valid time.
     */
    private String RequiredDateTime;

    private String FemaleDrivers;

    private String RegistrationType;

    private String DisabledAccess;

    /**
     * VehicleTypes is a single string. If it carries several values, splitting them is up to the
     * reader, since no delimiter is defined here.
     */
    private String VehicleTypes;

    /**
     * PositionsAvailable and CommentCount are numeric-looking text. For example,
     * Integer.parseInt("3") gives 3, while an empty or null value throws, so callers must guard
     * before parsing.
     */
    private String PositionsAvailable;

    private String CommentCount;

    private String Rating;

    private String EntityTitle;

    private String EntityDescription;

    private String EntityPicture;

    private String EntityTelephone;

    private String EntityAddress;

    /**
     * EntityTimeStart and EntityTimeEnd are set separately, and no check ensures that start
     * precedes end or that both are present.
     */
    private String EntityTimeStart;

    private String EntityTimeEnd;

    private String LocationPhoto;

    private String LocationTracking;

    private String CurrentLocationTracking;

    private String LastLocated;

    /**
     * EstimatedCost is stored as text. Parsing it with new BigDecimal("12.50") keeps the exact
     * decimal value, whereas parsing to double can introduce binary rounding.
     */
    private String EstimatedCost;

    /**
     * Catcher is stored and returned exactly like the other fields, with no extra handling.
     */
    private String Catcher;

    public String getRowNumber() {
        return RowNumber;
    }

    public void setRowNumber(String rowNumber) {
        // Every setter assigns its argument directly, with no copying or checks, so null clears
        // the field and later reads return exactly what was last stored.
        RowNumber = rowNumber;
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

    public String getPersonId() {
        return PersonId;
    }

    public void setPersonId(String personId) {
        PersonId = personId;
    }

    public String getBookingId() {
        return BookingId;
    }

    public void setBookingId(String bookingId) {
        BookingId = bookingId;
    }

    public String getAdvertId() {
        return AdvertId;
    }

    public void setAdvertId(String advertId) {
        AdvertId = advertId;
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

    public String getAccuracy() {
        return Accuracy;
    }

    public void setAccuracy(String accuracy) {
        Accuracy = accuracy;
    }

    public String getDistance() {
        return Distance;
    }

    public void setDistance(String distance) {
        Distance = distance;
    }

    public String getJourneyDistance() {
        return JourneyDistance;
    }

    public void setJourneyDistance(String journeyDistance) {
        JourneyDistance = journeyDistance;
    }

    public String getCurrentPosition() {
        return CurrentPosition;
    }

    public void setCurrentPosition(String currentPosition) {
        CurrentPosition = currentPosition;
    }

    public String getPotential() {
        return Potential;
    }

    public void setPotential(String potential) {
        Potential = potential;
    }

    public String getEntityType() {
        return EntityType;
    }

    public void setEntityType(String entityType) {
        EntityType = entityType;
    }

    public String getEntityStatus() {
        return EntityStatus;
    }

    public void setEntityStatus(String entityStatus) {
        EntityStatus = entityStatus;
    }

    public String getFriend() {
        return Friend;
    }

    public void setFriend(String friend) {
        Friend = friend;
    }

    public String getFavourite() {
        return Favourite;
    }

    public void setFavourite(String favourite) {
        Favourite = favourite;
    }

    public String getBusinessSuspended() {
        return BusinessSuspended;
    }

    public void setBusinessSuspended(String businessSuspended) {
        BusinessSuspended = businessSuspended;
    }

    public String getDriverSuspended() {
        return DriverSuspended;
    }

    public void setDriverSuspended(String driverSuspended) {
        DriverSuspended = driverSuspended;
    }

    public String getPassengerSuspended() {
        return PassengerSuspended;
    }

    public void setPassengerSuspended(String passengerSuspended) {
        PassengerSuspended = passengerSuspended;
    }

    public String getBookingNotes() {
        return BookingNotes;
    }

    public void setBookingNotes(String bookingNotes) {
        BookingNotes = bookingNotes;
    }

    public String getStartAddress() {
        return StartAddress;
    }

    public void setStartAddress(String startAddress) {
        StartAddress = startAddress;
    }

    public String getEndAddress() {
        return EndAddress;
    }

    public void setEndAddress(String endAddress) {
        EndAddress = endAddress;
    }

    public String getRequiredDateTime() {
        return RequiredDateTime;
    }

    public void setRequiredDateTime(String requiredDateTime) {
        RequiredDateTime = requiredDateTime;
    }

    public String getFemaleDrivers() {
        return FemaleDrivers;
    }

    public void setFemaleDrivers(String femaleDrivers) {
        FemaleDrivers = femaleDrivers;
    }

    public String getRegistrationType() {
        return RegistrationType;
    }

    public void setRegistrationType(String registrationType) {
        RegistrationType = registrationType;
    }

    public String getDisabledAccess() {
        return DisabledAccess;
    }

    public void setDisabledAccess(String disabledAccess) {
        DisabledAccess = disabledAccess;
    }

    public String getVehicleTypes() {
        return VehicleTypes;
    }

    public void setVehicleTypes(String vehicleTypes) {
        VehicleTypes = vehicleTypes;
    }

    public String getPositionsAvailable() {
        return PositionsAvailable;
    }

    public void setPositionsAvailable(String positionsAvailable) {
        PositionsAvailable = positionsAvailable;
    }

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

    public String getEntityTitle() {
        return EntityTitle;
    }

    public void setEntityTitle(String entityTitle) {
        EntityTitle = entityTitle;
    }

    public String getEntityDescription() {
        return EntityDescription;
    }

    public void setEntityDescription(String entityDescription) {
        EntityDescription = entityDescription;
    }

    public String getEntityPicture() {
        return EntityPicture;
    }

    public void setEntityPicture(String entityPicture) {
        EntityPicture = entityPicture;
    }

    public String getEntityTelephone() {
        return EntityTelephone;
    }

    public void setEntityTelephone(String entityTelephone) {
        EntityTelephone = entityTelephone;
    }

    public String getEntityAddress() {
        return EntityAddress;
    }

    public void setEntityAddress(String entityAddress) {
        EntityAddress = entityAddress;
    }

    public String getEntityTimeStart() {
        return EntityTimeStart;
    }

    public void setEntityTimeStart(String entityTimeStart) {
        EntityTimeStart = entityTimeStart;
    }

    public String getEntityTimeEnd() {
        return EntityTimeEnd;
    }

    public void setEntityTimeEnd(String entityTimeEnd) {
        EntityTimeEnd = entityTimeEnd;
    }

    public String getLocationPhoto() {
        return LocationPhoto;
    }

    public void setLocationPhoto(String locationPhoto) {
        LocationPhoto = locationPhoto;
    }

    public String getLocationTracking() {
        return LocationTracking;
    }

    public void setLocationTracking(String locationTracking) {
        LocationTracking = locationTracking;
    }

    public String getCurrentLocationTracking() {
        return CurrentLocationTracking;
    }

    public void setCurrentLocationTracking(String currentLocationTracking) {
        CurrentLocationTracking = currentLocationTracking;
    }

    public String getLastLocated() {
        return LastLocated;
    }

    public void setLastLocated(String lastLocated) {
        LastLocated = lastLocated;
    }

    public String getEstimatedCost() {
        return EstimatedCost;
    }

    public void setEstimatedCost(String estimatedCost) {
        EstimatedCost = estimatedCost;
    }

    public String getCatcher() {
        return Catcher;
    }

    public void setCatcher(String catcher) {
        Catcher = catcher;
    }

}
