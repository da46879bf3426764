/*
 * Read-only holder of one office's business name and landline number.
 */
package com.valrinia.model;

/**
 * One office row of st_BusinessOfficeContactSel.
 */
public class BusinessModel {

	private String BusinessName;
	private String LandPhone;

	public String getBusinessName() {
		return BusinessName;
	}

	public String getLandPhone() {
		return LandPhone;
	}
}
