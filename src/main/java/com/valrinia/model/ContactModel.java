/*
 * Serializable holder of one contact's name, phone number and email.
 */
package com.valrinia.model;

import java.io.Serializable;

public class ContactModel implements Serializable {
	public String name;
	public String phoneNumber;
	public String email;
}
