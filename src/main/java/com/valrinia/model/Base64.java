package com.valrinia.model;

/**
 * Base64 encoding for photo uploads.
 */
public class Base64 {

	/**
	 * The bytes as one line of standard Base64.
	 */
	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
