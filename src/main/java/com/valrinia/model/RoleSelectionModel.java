/*
 * Holds one record of an entity type, business and business contact identifiers, a person
 * identifier and name, an admin flag, comment count, rating, map refresh rate and telephone, plus
 * two integer intervals. It is a plain mutable bean whose getters and setters pass values through
 * unchanged. Being Serializable lets a whole instance travel as one serialized object.
 */
package com.valrinia.model;

import java.io.Serializable;

/**
 * Java serialization writes every non-transient field, including the two ints; with no
 * serialVersionUID declared, the JVM derives one from the class shape, so adding, removing or
 * retyping a field stops earlier serialized instances from being read back.
 */
public class RoleSelectionModel implements Serializable{
	
	
	private String EntityType;
	private String BusinessId;
	private String BusinessContactId;
	private String PersonId;
	private String FullName;
	private String IsAdmin;
	private String CommentCount;
	private String Rating;
	private String DefaultMapRefreshRate;
	private String Telephone;
 
	public String getEntityType() {
		return EntityType;
	}

	public void setEntityType(String entityType) {
		EntityType = entityType;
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

	public String getPersonId() {
		return PersonId;
	}

	public void setPersonId(String personId) {
		PersonId = personId;
	}

	public String getFullName() {
		return FullName;
	}

	public void setFullName(String fullName) {
		FullName = fullName;
	}

	public String getIsAdmin() {
		return IsAdmin;
	}

	public void setIsAdmin(String isAdmin) {
		IsAdmin = isAdmin;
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

	public String getDefaultMapRefreshRate() {
		return DefaultMapRefreshRate;
	}

	public void setDefaultMapRefreshRate(String defaultMapRefreshRate) {
		DefaultMapRefreshRate = defaultMapRefreshRate;
	}

	public String getTelephone() {
		return Telephone;
	}

	public void setTelephone(String telephone) {
		Telephone = telephone;
	}
	/**
	 * Unlike the String fields above, these two are int, so they read as 0 until set rather than
	 * null, and a caller cannot tell an unset value from an explicit 0.
	 */
	private int  LocationCheckInterval;
	private int LocationBroadcastInterval;
	public int getLocationCheckInterval() {
		return LocationCheckInterval;
	}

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
