/*
 * Carries one feedback record for a booking: the booking, business, driver and person ids, plus
 * the rating, note, date and rater. Every value is a String, read and written through plain
 * getters and setters.
 */
package com.valrinia.model;

public class FeedbackModel 
{
	private String BookingId;
	private String BusinessId;
	private String DriverId;
	private String PersonId;
	/**
	 * The rating is text, so callers must parse it before comparing numerically. No range is
	 * checked here.
	 */
	private String Rating;
	private String Note;
	/**
	 * Stored as given, so its format is whatever the caller supplied.
	 */
	private String FeedbackDate;	
	private String Rater;
	
	public String getRater() {
		return Rater;
	}
	/**
	 * Like every setter here, it takes any value, including null or empty, without checks.
	 */
	public void setRater(String rater) {
		Rater = rater;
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
	public String getNote() {
		return Note;
	}
	public void setNote(String note) {
		Note = note;
	}
	public String getRating() {
		return Rating;
	}
	public void setRating(String rating) {
		Rating = rating;
	}
	public String getFeedbackDate() {
		return FeedbackDate;
	}
	public void setFeedbackDate(String feedbackDate) {
		FeedbackDate = feedbackDate;
	}
}
