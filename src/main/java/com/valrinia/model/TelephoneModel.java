package com.valrinia.model;

/** This holds phone numbers as well as the image that goes with it */
public class TelephoneModel {
    
    /**
     * Kept as text so leading zeros and a plus sign survive.
     */
    public String number;
    public int image;
}
