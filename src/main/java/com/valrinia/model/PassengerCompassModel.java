/*
 * Holds one point-of-interest entry as eleven String fields with plain getters and setters and no
 * shared logic. Fields start as null and are set independently, so any of them may be missing.
 * Distance and coordinates are kept as unparsed text, leaving conversion and sorting to callers.
 */
package com.valrinia.model;

public class PassengerCompassModel {

    /**
     * The identifier fields PointOfInterestId, PersonId, BusinessId and DriverId are independent,
     * and nothing requires any of them to be set.
     */
    private String PointOfInterestId;

    private String PersonId;

    private String BusinessId;

    private String DriverId;

    private String PointOfInterest;

    private String PointOfInterestImage;

    private String PointOfInterestAddress;

    /**
     * Longitude and Latitude are text with no range check. Double.parseDouble throws on null or
     * non-numeric values, so callers must guard before converting.
     */
    private String Longitude;

    private String Latitude;

    /**
     * IsAdvert is a string, not a boolean, so tests compare text, and an unset field is null.
     */
    private String IsAdvert;

    /**
     * Distance must be parsed before sorting by it: compared as strings, "12.5" orders before
     * "9.1".
     */
    private String Distance;

    public String getPointOfInterestId() {
        return PointOfInterestId;
    }

    public void setPointOfInterestId(String pointOfInterestId) {
        PointOfInterestId = pointOfInterestId;
    }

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

}
