/*
 * Holds the detail text for a single pin as twenty-two independent String fields, each with a
 * plain getter and setter. Every field starts as null and changes only through its setter, so
 * callers may fill any subset in any order. Nothing here validates, converts or relates fields,
 * and the class does not copy values to or from any other model.
 */
package com.valrinia.model;

public class PinDetailModel {

    /**
     * BookingNotes, StartAddress and EndAddress are stored exactly as given, with no trimming or
     * length checks.
     */
    private String BookingNotes;

    private String StartAddress;

    private String EndAddress;

    /**
     * RequiredDateTime is unparsed text in whatever format the setter received.
     */
    private String RequiredDateTime;

    /**
     * CommentCount and Rating are numeric-looking strings, and Integer.parseInt or
     * Double.parseDouble throws on null or empty values. Compared as strings, "10" orders before
     * "9".
     */
    private String CommentCount;

    private String Rating;

    private String LocationTracking;

    /**
     * EntityStatus is free text rather than an enum, so any value is accepted, and String.equals
     * checks are case-sensitive.
     */
    private String EntityStatus;

    /**
     * The three Suspended fields, Favourite, FemaleDrivers and DisabledAccess are strings rather
     * than booleans. Tests must compare text and handle null for fields never set.
     */
    private String BusinessSuspended;

    private String DriverSuspended;

    private String PassengerSuspended;

    private String Favourite;

    private String FemaleDrivers;

    private String RegistrationType;

    private String DisabledAccess;

    /**
     * VehicleTypes is a single string; any list structure within it is interpreted by the reader,
     * since no delimiter is defined here.
     */
    private String VehicleTypes;

    private String EntityDescription;

    private String EntityTelephone;

    private String EntityAddress;

    /**
     * EntityTimeStart and EntityTimeEnd are set separately, and nothing checks that both exist or
     * that start comes before end.
     */
    private String EntityTimeStart;

    private String EntityTimeEnd;

    /**
     * AcceptedPaymentMethod is one string with no fixed set of allowed values enforced here.
     */
    private String AcceptedPaymentMethod;

    public String getBookingNotes() {
        return BookingNotes;
    }

    public void setBookingNotes(String bookingNotes) {
        // Setters assign the argument directly, so passing null clears the field and the getter
        // then returns null.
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

    public String getLocationTracking() {
        return LocationTracking;
    }

    public void setLocationTracking(String locationTracking) {
        LocationTracking = locationTracking;
    }

    public String getEntityStatus() {
        return EntityStatus;
    }

    public void setEntityStatus(String entityStatus) {
        EntityStatus = entityStatus;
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

    public String getFavourite() {
        return Favourite;
    }

    public void setFavourite(String favourite) {
        Favourite = favourite;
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

    public String getEntityDescription() {
        return EntityDescription;
    }

    public void setEntityDescription(String entityDescription) {
        EntityDescription = entityDescription;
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

    public String getAcceptedPaymentMethod() {
        return AcceptedPaymentMethod;
    }

    public void setAcceptedPaymentMethod(String acceptedPaymentMethod) {
        AcceptedPaymentMethod = acceptedPaymentMethod;
    }

}
