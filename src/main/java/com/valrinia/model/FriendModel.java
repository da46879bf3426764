/*
 * Holds the text values for one friend entry in sixteen String fields, each with its own getter
 * and setter and nothing shared between them. There is no explicit constructor, so every field
 * starts as null until its setter runs, and the setters can be called in any order. No field is
 * checked, converted or derived from another, so parsing, defaulting and consistency are left to
 * the code that fills or reads an instance.
 */
package com.valrinia.model;

public class FriendModel {

    private String FullName;
    private String PersonPhoto;
    private String Telephone;
    private String EmailAddress;
    /**
     * Rating and CommentCount are text, so compare them as numbers only after parsing: as plain
     * strings, "10" sorts before "9" because '1' is less than '9'.
     */
    private String Rating;
    private String CommentCount;
    private String FriendId;
    /**
     * DateSet and LastUpdated keep whatever text the setters received, in any format. Sorting them
     * as strings gives time order only if every value uses the same fixed-width layout.
     */
    private String DateSet;
    private String LastUpdated;
    private String VisibleToFriend;
    private String EmergencyContact;
    /**
     * Longitude and Latitude are strings, so a caller that needs numbers must parse them.
     * Double.parseDouble throws NullPointerException on a field that was never set and
     * NumberFormatException on non-numeric text.
     */
    private String Longitude;
    private String Latitude;
    private String TimedOut;
    /**
     * ValidFrom and ValidTo are independent strings, and nothing here checks that one comes before
     * the other or that either is present.
     */
    private String ValidFrom;
    private String ValidTo;

    public String getFullName() {
        return FullName;
    }

    public void setFullName(String fullName) {
        // Each setter stores the argument as given, with no trimming or validation, so passing
        // null clears the field and an empty string is kept as an empty string.
        FullName = fullName;
    }

    public String getPersonPhoto() {
        return PersonPhoto;
    }

    public void setPersonPhoto(String personPhoto) {
        PersonPhoto = personPhoto;
    }

    public String getTelephone() {
        return Telephone;
    }

    public void setTelephone(String telephone) {
        Telephone = telephone;
    }

    public String getEmailAddress() {
        return EmailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        EmailAddress = emailAddress;
    }

    public String getRating() {
        return Rating;
    }

    public void setRating(String rating) {
        Rating = rating;
    }

    public String getCommentCount() {
        return CommentCount;
    }

    public void setCommentCount(String commentCount) {
        CommentCount = commentCount;
    }

    public String getFriendId() {
        return FriendId;
    }

    public void setFriendId(String friendId) {
        FriendId = friendId;
    }

    public String getDateSet() {
        return DateSet;
    }

    public void setDateSet(String dateSet) {
        DateSet = dateSet;
    }

    public String getLastUpdated() {
        return LastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        LastUpdated = lastUpdated;
    }

    public String getVisibleToFriend() {
        return VisibleToFriend;
    }

    public void setVisibleToFriend(String visibleToFriend) {
        VisibleToFriend = visibleToFriend;
    }

    public String getEmergencyContact() {
        return EmergencyContact;
    }

    public void setEmergencyContact(String emergencyContact) {
        EmergencyContact = emergencyContact;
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

    public String getTimedOut() {
        return TimedOut;
    }

    public void setTimedOut(String timedOut) {
        TimedOut = timedOut;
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

}
