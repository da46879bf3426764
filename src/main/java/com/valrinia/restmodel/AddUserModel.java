package com.valrinia.restmodel;

/**
 * Reply of WebServices/RegisteredPassenger; no caller reads anything from it.
 */
public class AddUserModel {
}
