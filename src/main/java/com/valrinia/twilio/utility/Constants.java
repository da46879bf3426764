/*
 * Builds the voice authorization endpoint URLs from the shared server URL; GetAuthToken2 expects a
 * client name appended to its query.
 */
package com.valrinia.twilio.utility;

public class Constants { 
    public static String PORTAL_URL=com.valrinia.util.Constants.SERVER_URL;
    public static String GetAuthToken = PORTAL_URL+"voicetwiml/TwilioAuthorization.aspx";
    public static String GetAuthToken2 = PORTAL_URL+"voicetwiml/TwilioAuthorization.aspx?clientname="; 
}
