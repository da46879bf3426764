/*
 * Holds one message record as String fields grouped into entity details, recipient-side
 * identifiers, a parallel set of sender-side identifiers, the chat text, and status and time
 * values. Each field is read and written only through its own getter and setter, with no logic
 * linking fields. Every field starts as null until set. The class implements Serializable, and
 * since all fields are Strings, default Java serialization writes every one of them.
 */
package com.valrinia.model;

import java.io.Serializable;

public class MessageModel implements Serializable {

    /**
     * EntityType, EntityDescription and EntityPicture describe the entity shown with the message
     * and are stored as given, with no validation.
     */
    private String EntityType;

    private String EntityDescription;

    private String EntityPicture;

    /**
     * ChatId and ChatThreadId are separate strings; nothing here checks that a chat id belongs to
     * the thread id set alongside it.
     */
    private String ChatId;

    private String ChatThreadId;

    /**
     * These six identifiers, BusinessId through AdvertId, have sender-side counterparts declared
     * below with the Sender prefix. The two groups are independent fields, so setting one never
     * sets or checks the other.
     */
    private String BusinessId;

    private String BusinessContactId;

    private String DriverId;

    private String PersonId;

    private String BookingId;

    private String AdvertId;

    /**
     * The Sender identifier fields mirror the recipient ones one for one. Any combination of them
     * may be null, because no rule requires one to be filled.
     */
    private String SenderBusinessId;

    private String SenderBusinessContactId;

    private String SenderDriverId;

    private String SenderPersonId;

    private String SenderBookingId;

    private String SenderAdvertId;

    /**
     * Chat holds the message text exactly as set, with no trimming or length limit applied here.
     */
    private String Chat;

    private String ChatRecording;

    /**
     * MarkAsRead is a string, not a boolean, so testing it means comparing text and handling null
     * when it was never set.
     */
    private String MarkAsRead;

    /**
     * ValidFrom, ValidTo, LastUpdated and DateSet are unparsed strings. No ordering between them
     * is enforced, for example that ValidFrom precedes ValidTo.
     */
    private String ValidFrom;

    private String ValidTo;

    private String TimedOut;

    private String LastUpdated;

    private String DateSet;

    /**
     * CommentCount and Rating are text, so numeric comparisons need parsing: as strings, "10"
     * orders before "9".
     */
    private String CommentCount;

    private String EntityTelephone;

    private String Rating;

    public String getEntityType() {
        return EntityType;
    }

    public void setEntityType(String entityType) {
        EntityType = entityType;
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

    public String getChatId() {
        return ChatId;
    }

    public void setChatId(String chatId) {
        // The setters store the reference as passed, so a null argument clears the field; no
        // defaulting or copying happens.
        ChatId = chatId;
    }

    public String getChatThreadId() {
        return ChatThreadId;
    }

    public void setChatThreadId(String chatThreadId) {
        ChatThreadId = chatThreadId;
    }

    public String getSenderBusinessId() {
        return SenderBusinessId;
    }

    public void setSenderBusinessId(String senderBusinessId) {
        SenderBusinessId = senderBusinessId;
    }

    public String getSenderBusinessContactId() {
        return SenderBusinessContactId;
    }

    public void setSenderBusinessContactId(String senderBusinessContactId) {
        SenderBusinessContactId = senderBusinessContactId;
    }

    public String getSenderDriverId() {
        return SenderDriverId;
    }

    public void setSenderDriverId(String senderDriverId) {
        SenderDriverId = senderDriverId;
    }

    public String getSenderPersonId() {
        return SenderPersonId;
    }

    public void setSenderPersonId(String senderPersonId) {
        SenderPersonId = senderPersonId;
    }

    public String getSenderBookingId() {
        return SenderBookingId;
    }

    public void setSenderBookingId(String senderBookingId) {
        SenderBookingId = senderBookingId;
    }

    public String getSenderAdvertId() {
        return SenderAdvertId;
    }

    public void setSenderAdvertId(String senderAdvertId) {
        SenderAdvertId = senderAdvertId;
    }

    public String getBusinessId() {
        return BusinessId;
    }

    public void setBusinessId(String businessId) {
        BusinessId = businessId;
    }

    public String getBusinessContactId() {
        return BusinessContactId;
    }

    public void setBusinessContactId(String businessContactId) {
        BusinessContactId = businessContactId;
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

    public String getChat() {
        return Chat;
    }

    public void setChat(String chat) {
        Chat = chat;
    }

    public String getChatRecording() {
        return ChatRecording;
    }

    public void setChatRecording(String chatRecording) {
        ChatRecording = chatRecording;
    }

    public String getMarkAsRead() {
        return MarkAsRead;
    }

    public void setMarkAsRead(String markAsRead) {
        MarkAsRead = markAsRead;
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

    public String getCommentCount() {
        return CommentCount;
    }

    public void setCommentCount(String commentCount) {
        CommentCount = commentCount;
    }

    public String getEntityTelephone() {
        return EntityTelephone;
    }

    public void setEntityTelephone(String entityTelephone) {
        EntityTelephone = entityTelephone;
    }

    public String getRating() {
        return Rating;
    }

    public void setRating(String rating) {
        Rating = rating;
    }

}
