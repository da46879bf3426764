/*
 * Turns app actions on places, friends, chat, profiles, bookings, tracking, SOS alerts and driver
 * status into server requests, and hands back the server's raw reply. Most methods fill a params
 * JSONObject and serialize it into the "Paras" string of an envelope. The envelope names a stored
 * procedure under "SPName" and carries the signed-in user's business, driver and person ids from
 * Constants.USER_MODEL. The envelope text is then posted to Constants.URL through the shared
 * WebServiceParse instance. getData, deleteParseObject and downloadQRCode call other
 * WebServiceParse methods instead, and no method parses a reply. Nearly every method reads
 * Constants.USER_MODEL, so it must be populated before any call.
 */
package com.valrinia.webservice;

import android.graphics.Bitmap;

import com.valrinia.model.MessageModel;
import com.valrinia.model.PlaceFromModel;
import com.valrinia.util.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class handle JSON receive  and send on web service
 */
public class JSONMethods {
    /**
     * One WebServiceParse per JSONMethods instance. Every request method here sends through it, so
     * calls made on the same object share it.
     */
    WebServiceParse jsonparser = new WebServiceParse();

    /**
     * Function call new Entity Point of interest Insert,DeleteFavorite.
     */
    public String deletePlace(PlaceFromModel model) {
        // Starts as null and is replaced only by the server reply, so if building either JSON
        // object throws, the caller gets null rather than an exception.
        String response = null;

        // Get json object
        JSONObject params = new JSONObject();
        // Removing a place reuses the insert procedure. TimedOut "1" and the existing
        // EntityPointOfInterestId__O are sent, and the name, image and address are passed as null.
        try {
            params.put("PersonId", Constants.USER_MODEL.getPersonId());
            params.put("BusinessId", Constants.USER_MODEL.getBusinessId());
            params.put("DriverId", Constants.USER_MODEL.getDriverId());
            // With org.json, put with a null value removes the key rather than storing JSON null.
            // So PointOfInterest, PointOfInterestImage, PointOfInterestAddress and the other null
            // entries never appear in the serialized Paras text.
            params.put("PointOfInterest", null);
            params.put("PointOfInterestImage", null);
            params.put("PointOfInterestAddress", null);
            params.put("Longitude", model.getLatitude()); //reverse
            params.put("Latitude", model.getLongitude()); //reverse
            params.put("ValidFrom", null);
            params.put("ValidTo", null);
            // TimedOut "1" is what separates this call from addPlaces and updateOrRemovePlaces,
            // which send "0" to the same procedure.
            params.put("TimedOut", "1");
            params.put("DateSet", null);
            params.put("EntityPointOfInterestId__O", model.getEntityPointOfInterestId());

            // The envelope carries Paras as a string snapshot, not a nested object, so params must
            // be complete before toString is called. Later changes to params would not be sent.
            JSONObject checkFriendJson = new JSONObject();
            try {
                checkFriendJson.put("SPName", "st_EntityPointOfInterestIns");
                checkFriendJson.put("Paras", params.toString());
                checkFriendJson.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
                checkFriendJson.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
                checkFriendJson.put("RequestorPersonId", Constants.USER_MODEL.getPersonId());
                // The envelope goes to getResponse as text, and its return value is passed back
                // unchanged. Reading the reply is left to the caller.
                response = jsonparser.getResponse(Constants.URL, checkFriendJson.toString());
            } catch (JSONException e) {
                // This inner handler covers only the envelope. With literal keys, JSONObject.put
                // throws only when given a non-finite number, so this path prints the trace and
                // the method returns null.
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();

        }
        return response;
    }

    /**
     * Function call new friend ins
     */
    public String addFriend(String name, String email,
                            String telephone, String facebookImage, int friendid) {
        // Returns the raw reply from st_FriendIns, or null if assembling the request threw.
        String response = null;

        // Get json object
        JSONObject params = new JSONObject();
        try {
            // If Constants.checkString rejects the email, it becomes null. Because put with null
            // drops the key, EmailAddress is then left out of Paras altogether.
            if (!Constants.checkString(email)) {
                email = null;
            }
            params.put("PersonId", Constants.USER_MODEL.getPersonId());
            params.put("FullName", name);
            params.put("PersonPhoto", facebookImage);
            params.put("Telephone", telephone);
            params.put("EmailAddress", email);
            params.put("EmergencyContact", null);
            params.put("VisibleToFriend", null);
            params.put("ValidFrom", null);
            params.put("ValidTo", null);
            // The four st_FriendIns callers differ in TimedOut: "0" here, "1" in deleteFriend, and
            // an omitted key in updateFriendLocation and updateEmergencyFriend.
            params.put("TimedOut", "0");
            params.put("DateSet", null);
            // friendid is put as an int, while deleteFriend and the two update methods pass the id
            // as a String. org.json serializes them as 5 versus "5", so the JSON type in Paras
            // differs between these calls.
            params.put("FriendId__O", friendid);

            JSONObject checkFriendJson = new JSONObject();
            try {
                checkFriendJson.put("SPName", "st_FriendIns");
                checkFriendJson.put("Paras", params.toString());
                checkFriendJson.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
                checkFriendJson.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
                checkFriendJson.put("RequestorPersonId", Constants.USER_MODEL.getPersonId());
                response = jsonparser.getResponse(Constants.URL, checkFriendJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();

        }
        return response;
    }

    /**
     * Sends a chat line from the signed-in person to another person. Only SenderPersonId
     * identifies the sender, BusinessId and DriverId come from the sender's own profile, and
     * sendToPersonId goes under PersonId. In the five-argument overload, all three recipient ids
     * come from the arguments.
     */
    public String sendMessage(String sendToPersonId, String chatText, String chatThreadId) {
        String response = null;

        // Get json object
        JSONObject params = new JSONObject();
        try {
            // chatThreadId is passed through as given. A null thread id removes the ChatThreadId
            // key from Paras.
            params.put("ChatThreadId", chatThreadId);
            params.put("SenderBusinessId", null);
            params.put("SenderBusinessContactId", null);
            params.put("SenderDriverId", null);
            params.put("SenderPersonId", Constants.USER_MODEL.getPersonId());
            params.put("SenderBookingId", null);
            params.put("SenderAdvertId", null);
            params.put("BusinessId", Constants.USER_MODEL.getBusinessId());
            params.put("BusinessContactId", null);
            params.put("DriverId", Constants.USER_MODEL.getDriverId());
            params.put("PersonId", sendToPersonId);
            params.put("BookingId", null);
            params.put("AdvertId", null);
            params.put("Chat", chatText);
            params.put("ChatRecording", null);
            params.put("MarkAsRead", null);
            params.put("ValidFrom", null);
            params.put("ValidTo", null);
            params.put("TimedOut", "0");
            params.put("DateSet", null);
            // ChatId__O is 0 for every new message this class sends. deleteMessage sends an
            // existing chat id to the same procedure, together with TimedOut "1".
            params.put("ChatId__O", 0);


            JSONObject checkFriendJson = new JSONObject();
            try {
                checkFriendJson.put("SPName", "st_ChatIns");
                checkFriendJson.put("Paras", params.toString());
                checkFriendJson.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
                checkFriendJson.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
                checkFriendJson.put("RequestorPersonId", Constants.USER_MODEL.getPersonId());
                response = jsonparser.getResponse(Constants.URL, checkFriendJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return response;
    }

    /**
     * Overload where the sender is named by all three of the signed-in user's ids. The recipient
     * is named by the person, driver and business ids passed in, so both sides can carry a full
     * set of ids.
     */
    public String sendMessage(String passengerPersonId, String passengerDriverId, String passengerBusinessId, String chatText, String chatThreadId) {
        String response = null;

        // Get json object
        JSONObject params = new JSONObject();
        try {
            params.put("ChatThreadId", chatThreadId);
            params.put("SenderBusinessId", Constants.USER_MODEL.getBusinessId());
            params.put("SenderBusinessContactId", null);
            params.put("SenderDriverId", Constants.USER_MODEL.getDriverId());
            params.put("SenderPersonId", Constants.USER_MODEL.getPersonId());
            params.put("SenderBookingId", null);
            params.put("SenderAdvertId", null);
            params.put("BusinessId", passengerBusinessId);
            params.put("BusinessContactId", null);
            params.put("DriverId", passengerDriverId);
            params.put("PersonId", passengerPersonId);
            params.put("BookingId", null);
            params.put("AdvertId", null);
            params.put("Chat", chatText);
            params.put("ChatRecording", null);
            params.put("MarkAsRead", null);
            params.put("ValidFrom", null);
            params.put("ValidTo", null);
            params.put("TimedOut", "0");
            params.put("DateSet", null);
            params.put("ChatId__O", 0);


            JSONObject checkFriendJson = new JSONObject();
            try {
                checkFriendJson.put("SPName", "st_ChatIns");
                checkFriendJson.put("Paras", params.toString());
                checkFriendJson.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
                checkFriendJson.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
                checkFriendJson.put("RequestorPersonId", Constants.USER_MODEL.getPersonId());
                response = jsonparser.getResponse(Constants.URL, checkFriendJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return response;
    }

    /**
     * Function send Cab firm Message
     */
    public String sendCabFirmMessage(String businessId, String driverId, String chatText, String chatThreadId) {
        String response = null;

        // Get json object
        JSONObject params = new JSONObject();
        try {
            // Addressed to a business and driver. The sender is identified only by the signed-in
            // person's id.
            params.put("ChatThreadId", chatThreadId);
            params.put("SenderBusinessId", null);
            params.put("SenderBusinessContactId", null);
            params.put("SenderDriverId", null);
            params.put("SenderPersonId", Constants.USER_MODEL.getPersonId());
            params.put("SenderBookingId", null);
            params.put("SenderAdvertId", null);
            params.put("BusinessId", businessId);
            params.put("BusinessContactId", null);
            params.put("DriverId", driverId);
            // PersonId is put as null and so is left out, so the recipient is described only by
            // businessId and driverId.
            params.put("PersonId", null);
            params.put("BookingId", null);
            params.put("AdvertId", null);
            params.put("Chat", chatText);
            params.put("ChatRecording", null);
            params.put("MarkAsRead", null);
            params.put("ValidFrom", null);
            params.put("ValidTo", null);
            params.put("TimedOut", "0");
            params.put("DateSet", null);
            params.put("ChatId__O", 0);


            JSONObject checkFriendJson = new JSONObject();
            try {
                checkFriendJson.put("SPName", "st_ChatIns");
                checkFriendJson.put("Paras", params.toString());
                checkFriendJson.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
                checkFriendJson.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
                checkFriendJson.put("RequestorPersonId", Constants.USER_MODEL.getPersonId());
                response = jsonparser.getResponse(Constants.URL, checkFriendJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();

        }
        return response;
    }

    /**
     * Function call new friend delete
     */
    public String deleteFriend(String friendId) {
        // Sends st_FriendIns with TimedOut "1", the friend's id in FriendId__O and every
        // descriptive field null. At most PersonId, TimedOut and FriendId__O reach the server in
        // Paras.
        String response = null;

        // Get json object
        JSONObject params = new JSONObject();
        try {
            params.put("PersonId", Constants.USER_MODEL.getPersonId());
            params.put("FullName", null);
            params.put("PersonPhoto", null);
            params.put("Telephone", null);
            params.put("EmailAddress", null);
            params.put("EmergencyContact", null);
            params.put("VisibleToFriend", null);
            params.put("ValidFrom", null);
            params.put("ValidTo", null);
            params.put("TimedOut", "1");
            params.put("DateSet", null);
            params.put("FriendId__O", friendId);

            JSONObject checkFriendJson = new JSONObject();
            try {
                checkFriendJson.put("SPName", "st_FriendIns");
                checkFriendJson.put("Paras", params.toString());
                checkFriendJson.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
                checkFriendJson.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
                checkFriendJson.put("RequestorPersonId", Constants.USER_MODEL.getPersonId());
                response = jsonparser.getResponse(Constants.URL, checkFriendJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();

        }
        return response;
    }

    /**
     * Function call markASReadMessage
     */
    public String markAsReadMessage(int chatId) {
        // Uses st_ChatMarkAsRead rather than st_ChatIns, and its Paras object holds a single key.
        String response = null;

        // Get json object
        JSONObject params = new JSONObject();
        try {
            // The int is serialized as a JSON number, for example 42 rather than "42".
            params.put("ChatId", chatId);

            JSONObject checkFriendJson = new JSONObject();
            try {
                checkFriendJson.put("SPName", "st_ChatMarkAsRead");
                checkFriendJson.put("Paras", params.toString());
                checkFriendJson.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
                checkFriendJson.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
                checkFriendJson.put("RequestorPersonId", Constants.USER_MODEL.getPersonId());
                response = jsonparser.getResponse(Constants.URL, checkFriendJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();

        }
        return response;
    }

    /**
     * Function will call Messge Delete from thread
     */
    public String deleteMessage(MessageModel model) {
        // Resends a chat row to st_ChatIns with TimedOut "1" and the model's ChatId__O. The
        // sender, booking, advert and business-contact ids are copied from the model.
        String response = null;

        // Get json object
        JSONObject params = new JSONObject();
        try {
            params.put("ChatThreadId", model.getChatThreadId());
            params.put("SenderBusinessId", model.getSenderBusinessId());
            params.put("SenderBusinessContactId", model.getSenderBusinessContactId());
            params.put("SenderDriverId", model.getSenderDriverId());
            params.put("SenderPersonId", model.getSenderPersonId());
            params.put("SenderBookingId", model.getSenderBookingId());
            params.put("SenderAdvertId", model.getSenderAdvertId());
            // The recipient-side BusinessId, DriverId and PersonId come from the signed-in user,
            // not the model. So the request always describes the message with the current user as
            // recipient.
            params.put("BusinessId", Constants.USER_MODEL.getBusinessId());
            params.put("BusinessContactId", model.getBusinessContactId());
            params.put("DriverId", Constants.USER_MODEL.getDriverId());
            params.put("PersonId", Constants.USER_MODEL.getPersonId());
            params.put("BookingId", model.getBookingId());
            params.put("AdvertId", model.getAdvertId());
            // The chat text and recording are omitted. Only identifiers and TimedOut are sent.
            params.put("Chat", null);
            params.put("ChatRecording", null);
            params.put("MarkAsRead", null);
            params.put("ValidFrom", null);
            params.put("ValidTo", null);
            params.put("TimedOut", "1");
            params.put("DateSet", null);
            params.put("ChatId__O", model.getChatId());
            JSONObject checkFriendJson = new JSONObject();
            try {
                checkFriendJson.put("SPName", "st_ChatIns");
                checkFriendJson.put("Paras", params.toString());
                checkFriendJson.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
                checkFriendJson.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
                checkFriendJson.put("RequestorPersonId", Constants.USER_MODEL.getPersonId());
                response = jsonparser.getResponse(Constants.URL, checkFriendJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return response;
    }

    /**
     * Function will pass delete favorite Parameter
     */
    public String deleteFavorite(String personId, String driverId, String businessId) {
        // Uses the same procedure as addFavoritesCabs, but always with TimedOut as the string "1".
        // deleteFavorite(p, d, b) sends the same keys as addFavoritesCabs(b, d, 1), with two
        // differences: TimedOut is "1" rather than 1, and PersonId comes from the argument rather
        // than the signed-in user.
        String response = null;

        // Get json object
        JSONObject params = new JSONObject();
        try {
            params.put("PersonId", personId);
            params.put("DriverId", driverId);
            params.put("BusinessId", businessId);
            params.put("ValidFrom", null);
            params.put("ValidTo", null);
            params.put("TimedOut", "1");
            JSONObject checkFriendJson = new JSONObject();
            try {
                checkFriendJson.put("SPName", "st_PassengerFavouriteIns");
                checkFriendJson.put("Paras", params.toString());
                checkFriendJson.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
                checkFriendJson.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
                checkFriendJson.put("RequestorPersonId", Constants.USER_MODEL.getPersonId());
                response = jsonparser.getResponse(Constants.URL, checkFriendJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return response;
    }

    /**
     * Function will change friend Location Displayed or Not
     */
    public String updateFriendLocation(String friendid, String visible) {
        String response = null;

        // Get json object
        JSONObject params = new JSONObject();
        try {
            params.put("PersonId", Constants.USER_MODEL.getPersonId());
            params.put("FullName", null);
            params.put("PersonPhoto", null);
            params.put("Telephone", null);
            params.put("EmailAddress", null);
            params.put("EmergencyContact", null);
            // visible is the only friend attribute carried. TimedOut is put as null and so
            // omitted, whereas addFriend and deleteFriend set it.
            params.put("VisibleToFriend", visible);
            params.put("ValidFrom", null);
            params.put("ValidTo", null);
            params.put("TimedOut", null);
            params.put("DateSet", null);
            params.put("FriendId__O", friendid);

            JSONObject checkFriendJson = new JSONObject();
            try {
                checkFriendJson.put("SPName", "st_FriendIns");
                checkFriendJson.put("Paras", params.toString());
                checkFriendJson.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
                checkFriendJson.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
                checkFriendJson.put("RequestorPersonId", Constants.USER_MODEL.getPersonId());

                response = jsonparser.getResponse(Constants.URL, checkFriendJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();

        }
        return response;
    }

    /**
     * Function will change emergency Friend Action
     */
    public String updateEmergencyFriend(String freindId, String emergency) {
        String response = null;

        // Get json object
        JSONObject params = new JSONObject();
        try {
            params.put("PersonId", Constants.USER_MODEL.getPersonId());
            params.put("FullName", null);
            params.put("PersonPhoto", null);
            params.put("Telephone", null);
            params.put("EmailAddress", null);
            // emergency is the only friend attribute carried. SendMailToFriend "0" appears only in
            // this st_FriendIns request.
            params.put("EmergencyContact", emergency);
            params.put("VisibleToFriend", null);
            params.put("ValidFrom", null);
            params.put("SendMailToFriend", "0");
            params.put("ValidTo", null);
            params.put("TimedOut", null);
            params.put("DateSet", null);
            params.put("FriendId__O", freindId);

            JSONObject checkFriendJson = new JSONObject();
            try {
                checkFriendJson.put("SPName", "st_FriendIns");
                checkFriendJson.put("Paras", params.toString());
                checkFriendJson.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
                checkFriendJson.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
                checkFriendJson.put("RequestorPersonId", Constants.USER_MODEL.getPersonId());
                response = jsonparser.getResponse(Constants.URL, checkFriendJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();

        }
        return response;
    }

    /**
     * Function Call new cabs call
     */
    public String callNewCabs(String personId, String bookingId) {
        // Paras holds just PersonId and BookingId for st_DriverBookingSet, both as strings. A null
        // argument drops its key.
        String response = null;
        // Get json object
        JSONObject params = new JSONObject();
        try {
            params.put("PersonId", personId);
            params.put("BookingId", bookingId);

            JSONObject checkFriendJson = new JSONObject();
            try {
                checkFriendJson.put("SPName", "st_DriverBookingSet");
                checkFriendJson.put("Paras", params.toString());
                checkFriendJson.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
                checkFriendJson.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
                checkFriendJson.put("RequestorPersonId", Constants.USER_MODEL.getPersonId());
                response = jsonparser.getResponse(Constants.URL, checkFriendJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();

        }
        return response;
    }

    /**
     * Function call when update profile set.
     */
    public String updatePassengerProfile(String fullName, String email, String telephone, String dateOfBirth, String password, boolean emailEdit, boolean mobileEdit) {
        // Rewrites the person record through st_PersonIns. Name, telephone, email, date of birth
        // and passcode come from the arguments. The vehicle, map and flag settings are copied from
        // Constants.USER_MODEL, so they are resent with their current values.
        String response = null;

        // Get json object
        JSONObject params = new JSONObject();
        try {
            String emailStatus;
            String mobileStatus;
            // The edit flags become the strings "1" or "0" for ISEmailValueEdit and
            // ISMobileValueEdit. checkVerification sends the same keys as JSON booleans instead.
            if (emailEdit)
                emailStatus = "1";
            else
                emailStatus = "0";
            if (mobileEdit)
                mobileStatus = "1";
            else
                mobileStatus = "0";

            String LocationBasedServices;
            String emailVerified;
            String MobilePhoneVerified;
            String Newsletter;

            // Each stored flag maps to "0" only when it equals "false", ignoring case, and to "1"
            // otherwise. So "False" gives "0", while "true", "yes" or "" give "1". A null getter
            // result throws NullPointerException here, which the JSONException handlers do not
            // catch, so it reaches the caller.
            if (Constants.USER_MODEL.getLocationBasedServices().equalsIgnoreCase("false"))
                LocationBasedServices = "0";
            else
                LocationBasedServices = "1";

            if (Constants.USER_MODEL.getEmailVerified().equalsIgnoreCase("false"))
                emailVerified = "0";
            else
                emailVerified = "1";

            if (Constants.USER_MODEL.getMobilePhoneVerified().equalsIgnoreCase("false"))
                MobilePhoneVerified = "0";
            else
                MobilePhoneVerified = "1";


            if (Constants.USER_MODEL.getNewsletter().equalsIgnoreCase("false"))
                Newsletter = "0";
            else
                Newsletter = "1";

            params.put("PersonRecordingName", null);
            params.put("PersonRecordingURL", null);
            params.put("PersonRecording", null);
            params.put("FullName", fullName);
            params.put("PersonPhoto", null);
            params.put("Telephone", telephone);
            // The same email is sent as both EmailAddress and DefaultReportEmailAddress, so
            // changing the address also replaces the report address.
            params.put("EmailAddress", email);
            params.put("PassCode", password);
            params.put("MobilePhoneVerified", MobilePhoneVerified);
            params.put("EmailVerified", emailVerified);
            params.put("DateOfBirth", dateOfBirth);
            params.put("DefaultVehicleTypes", Constants.USER_MODEL.getDefaultVehicleTypes());
            params.put("DefaultMapRefreshRate", Constants.USER_MODEL.getDefaultMapRefreshRate());
            params.put("DefaultCabsToDisplay", Constants.USER_MODEL.getDefaultCabsToDisplay());
            params.put("DefaultReportEmailAddress", email);
            params.put("LocationBasedServices", LocationBasedServices);
            params.put("RegisteredAddress", null);
            params.put("ProofOfIdentity", null);
            params.put("CountryOfResidence", null);
            params.put("Nationality", null);
            params.put("Newsletter", Newsletter);
            params.put("ValidFrom", null);
            params.put("ValidTo", null);
            params.put("TimedOut", "0");
            // The record is keyed by PersonId__O from the signed-in user, not from an argument, so
            // this edits only the current user's own record.
            params.put("PersonId__O", Constants.USER_MODEL.getPersonId());
            params.put("ISEmailValueEdit", emailStatus);
            params.put("ISMobileValueEdit", mobileStatus);

            JSONObject checkFriendJson = new JSONObject();
            try {
                checkFriendJson.put("SPName", "st_PersonIns");
                checkFriendJson.put("Paras", params.toString());
                checkFriendJson.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
                checkFriendJson.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
                checkFriendJson.put("RequestorPersonId", Constants.USER_MODEL.getPersonId());
                response = jsonparser.getResponse(Constants.URL, checkFriendJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();

        }
        return response;
    }

    /**
     * Function call check Verification code Checked or not
     */
    public String checkVerification(String email, String telephone, boolean emailCode, boolean mobileCode) {
        // Sends a reduced st_PersonIns request with the telephone, email and both edit flags as
        // JSON booleans.
        String response = null;
        // Get json object
        JSONObject params = new JSONObject();
        try {
            params.put("Telephone", telephone);
            params.put("EmailAddress", email);
            params.put("ISMobileValueEdit", mobileCode);
            params.put("ISEmailValueEdit", emailCode);
            // Adds at most one verified flag, set to false. With mobileCode true,
            // MobilePhoneVerified is added. Otherwise, with emailCode true, EmailVerified is
            // added. With both true only the mobile flag is included, and with both false neither
            // is.
            if (mobileCode)
                params.put("MobilePhoneVerified", false);
            else if (emailCode)
                params.put("EmailVerified", false);
            params.put("PersonId__O", Constants.USER_MODEL.getPersonId());

            JSONObject checkFriendJson = new JSONObject();
            try {
                checkFriendJson.put("SPName", "st_PersonIns");
                checkFriendJson.put("Paras", params.toString());
                checkFriendJson.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
                checkFriendJson.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
                checkFriendJson.put("RequestorPersonId", Constants.USER_MODEL.getPersonId());
                response = jsonparser.getResponse(Constants.URL, checkFriendJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();

        }
        return response;

    }

    /**
     * Function call when passenger profile photo updated.
     */
    public String updatePassengerProfilePhoto(String photo) {
        String response = null;

        // Get json object
        JSONObject params = new JSONObject();
        try {

            // Every field here except PersonPhoto, TimedOut and PersonId__O is null. After
            // org.json drops the null keys, Paras carries only those three.
            params.put("PersonRecordingName", null);
            params.put("PersonRecordingURL", null);
            params.put("PersonRecording", null);
            params.put("FullName", null);
            params.put("PersonPhoto", photo);
            params.put("Telephone", null);
            params.put("EmailAddress", null);
            params.put("PassCode", null);
            params.put("MobilePhoneVerified", null);
            params.put("EmailVerified", null);
            params.put("DateOfBirth", null);
            params.put("DefaultVehicleTypes", null);
            params.put("DefaultMapRefreshRate", null);
            params.put("DefaultCabsToDisplay", null);
            params.put("DefaultReportEmailAddress", null);
            params.put("LocationBasedServices", null);
            params.put("RegisteredAddress", null);
            params.put("ProofOfIdentity", null);
            params.put("CountryOfResidence", null);
            params.put("Nationality", null);
            params.put("Newsletter", null);
            params.put("ValidFrom", null);
            params.put("ValidTo", null);
            params.put("TimedOut", "0");
            params.put("PersonId__O", Constants.USER_MODEL.getPersonId());
            params.put("ISEmailValueEdit", null);
            params.put("ISMobileValueEdit", null);
            // Prints the params, photo string included, to standard output before the request. It
            // does not change what is sent.
            System.out.print("" + params.toString());
            JSONObject checkFriendJson = new JSONObject();
            try {
                checkFriendJson.put("SPName", "st_PersonIns");
                checkFriendJson.put("Paras", params.toString());
                checkFriendJson.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
                checkFriendJson.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
                checkFriendJson.put("RequestorPersonId", Constants.USER_MODEL.getPersonId());
                response = jsonparser.getResponse(Constants.URL, checkFriendJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();

        }
        return response;
    }

    /**
     * Function call when driver update profile set.
     */
    public String updateDriverProfile(String fullName, String email, String telephone, boolean emailEdit, boolean mobileEdit, String registrationNo, String cabNo) {
        // Driver counterpart of updatePassengerProfile, posting to st_DriverIns keyed by
        // DriverId__O from the signed-in user. Only name, telephone, email, cab number and
        // registration number carry argument values. Most other driver attributes are null and are
        // omitted from Paras.
        String response = null;

        // Get json object
        JSONObject params = new JSONObject();
        try {
            String emailStatus;
            String mobileStatus;
            // The booleans become "1"/"0" strings exactly as in updatePassengerProfile.
            if (emailEdit)
                emailStatus = "1";
            else
                emailStatus = "0";

            if (mobileEdit)
                mobileStatus = "1";
            else
                mobileStatus = "0";

            // BusinessId is also read from the signed-in user, so the request always targets the
            // current user's own business and driver pair.
            params.put("BusinessId", Constants.USER_MODEL.getBusinessId());
            params.put("PersonRecordingName", null);
            params.put("PersonRecordingURL", null);
            params.put("PersonRecording", null);
            params.put("FullName", fullName);
            params.put("PersonPhoto", null);
            params.put("Telephone", telephone);
            params.put("EmailAddress", email);
            params.put("PassCode", null);
            params.put("FemaleDriver", null);
            params.put("DisabledAccess", null);
            params.put("DriverStatus", null);
            params.put("Longitude", null);
            params.put("Latitude", null);
            params.put("VanityURL", null);
            params.put("MobilePhoneVerified", null);
            params.put("EmailVerified", null);
            params.put("OverrideTaxiNumber", null);
            params.put("MakePublic", null);
            params.put("DriverLicenceNumber", null);
            params.put("DriverLicenceExpires", null);
            params.put("CarInsuranceExpires", null);
            params.put("MOTExpires", null);
            params.put("RoadTaxExpires", null);
            params.put("CabNumber", cabNo);
            params.put("CabDriverExpires", null);
            params.put("CabVehicleExpires", null);
            params.put("DriverTimeStart", null);
            params.put("DriverTimeEnd", null);
            params.put("RegistrationNumber", registrationNo);
            params.put("LicencePhoto", null);
            params.put("VehicleType", null);
            params.put("VehicleDescription", null);
            params.put("DefaultMapRefreshRate", null);
            params.put("JobsRefreshRate", null);
            params.put("JobsToDisplay", null);
            // DefaultReportEmailAddress mirrors the new email, as in the passenger profile update.
            params.put("DefaultReportEmailAddress", email);
            params.put("ValidFrom", null);
            params.put("ValidTo", null);
            params.put("TimedOut", "0");
            params.put("DriverId__O", Constants.USER_MODEL.getDriverId());
            params.put("ISEmailValueEdit", emailStatus);
            params.put("ISMobileValueEdit", mobileStatus);

            JSONObject checkFriendJson = new JSONObject();
            try {
                checkFriendJson.put("SPName", "st_DriverIns");
                checkFriendJson.put("Paras", params.toString());
                checkFriendJson.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
                checkFriendJson.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
                checkFriendJson.put("RequestorPersonId", Constants.USER_MODEL.getPersonId());
                response = jsonparser.getResponse(Constants.URL, checkFriendJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();

        }
        return response;
    }

    /**
     * Function call when driver profile photo updated.
     */
    public String updateDriverProfilePhoto(String photo) {
        // Same shape as updateDriverProfile, but every field is null except BusinessId,
        // PersonPhoto, TimedOut and DriverId__O. Those four are the only keys left in Paras.
        String response = null;
        // Get json object
        JSONObject params = new JSONObject();
        try {
            params.put("BusinessId", Constants.USER_MODEL.getBusinessId());
            params.put("PersonRecordingName", null);
            params.put("PersonRecordingURL", null);
            params.put("PersonRecording", null);
            params.put("FullName", null);
            params.put("PersonPhoto", photo);
            params.put("Telephone", null);
            params.put("EmailAddress", null);
            params.put("PassCode", null);
            params.put("FemaleDriver", null);
            params.put("DisabledAccess", null);
            params.put("DriverStatus", null);
            params.put("Longitude", null);
            params.put("Latitude", null);
            params.put("VanityURL", null);
            params.put("MobilePhoneVerified", null);
            params.put("EmailVerified", null);
            params.put("OverrideTaxiNumber", null);
            params.put("MakePublic", null);
            params.put("DriverLicenceNumber", null);
            params.put("DriverLicenceExpires", null);
            params.put("CarInsuranceExpires", null);
            params.put("MOTExpires", null);
            params.put("RoadTaxExpires", null);
            params.put("CabNumber", null);
            params.put("CabDriverExpires", null);
            params.put("CabVehicleExpires", null);
            params.put("DriverTimeStart", null);
            params.put("DriverTimeEnd", null);
            params.put("RegistrationNumber", null);
            params.put("LicencePhoto", null);
            params.put("VehicleType", null);
            params.put("VehicleDescription", null);
            params.put("DefaultMapRefreshRate", null);
            params.put("JobsRefreshRate", null);
            params.put("JobsToDisplay", null);
            params.put("DefaultReportEmailAddress", null);
            params.put("ValidFrom", null);
            params.put("ValidTo", null);
            params.put("TimedOut", "0");
            params.put("DriverId__O", Constants.USER_MODEL.getDriverId());
            params.put("ISEmailValueEdit", null);
            params.put("ISMobileValueEdit", null);

            // Prints the params to standard output. It does not change the request.
            System.out.print("result " + params.toString());
            JSONObject checkFriendJson = new JSONObject();
            try {
                checkFriendJson.put("SPName", "st_DriverIns");
                checkFriendJson.put("Paras", params.toString());
                checkFriendJson.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
                checkFriendJson.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
                checkFriendJson.put("RequestorPersonId", Constants.USER_MODEL.getPersonId());
                response = jsonparser.getResponse(Constants.URL, checkFriendJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();

        }
        return response;
    }

    /**
     * Function call to create a booking with a chosen driver
     */

    public String bookNow(String businessId, String driverId, String personId, String fullName, String email, String phone, String notes, String gender,
                          String travel, String startAddress, Double Longitude, Double Latitude, String endAddress,
                          double Longitude2, double Latitude2, String country, String bike, String four, String six,
                          String seven, String eight, String limoRequired, String date_time, String bookingautoconnect) throws JSONException {
        // Unlike most builders here, this method catches nothing. It declares JSONException, and a
        // NumberFormatException from the parseInt calls also propagates, so callers must handle
        // both.
        String response = null;


        JSONObject params = new JSONObject();
        // bookingautoconnect, gender, travel and the six vehicle arguments must be decimal integer
        // strings. Null, empty or "1.0" throw NumberFormatException before anything is sent.
        int bookingautoconeect = Integer.parseInt(bookingautoconnect);

        params.put("PersonId", personId);
        params.put("FullName", fullName);
        params.put("Telephone", phone);
        params.put("EmailAddress", email);
        params.put("PassCode", null);
        params.put("BookingNotes", notes);
        params.put("FemaleDriver", Integer.parseInt(gender));
        params.put("DisabledAccess", Integer.parseInt(travel));
        params.put("StartAddress", startAddress);
        // The start coordinates are boxed Doubles, so a null start drops StartLongitude or
        // StartLatitude from Paras. A NaN or infinite value makes put throw JSONException. The end
        // coordinates are primitive doubles and can hit only the second case.
        params.put("StartLongitude", Longitude);
        params.put("StartLatitude", Latitude);
        // The start and end point-of-interest ids are fixed at 0 rather than taken from arguments.
        params.put("StartPointOfInterestId", 0);
        params.put("EndAddress", endAddress);
        params.put("EndLongitude", Longitude2);
        params.put("EndLatitude", Latitude2);
        params.put("EndPointOfInterestId", 0);
        params.put("Country", country);
        params.put("RequiredDateTime", date_time);
        params.put("RequiredDateRecordingName", null);
        params.put("RequiredDateRecordingURL", null);
        params.put("RequiredTimeRecordingName", null);
        params.put("RequiredTimeRecordingURL", null);
        params.put("StartAddressRecordingName", null);
        params.put("StartAddressRecordingURL", null);
        params.put("EndAddressRecordingName", null);
        params.put("EndAddressRecordingURL", null);
        params.put("BookingNotesRecordingName", null);
        params.put("BookingNotesRecordingURL", null);
        params.put("BookingRecording", null);
        params.put("BikeRequired", Integer.parseInt(bike));
        params.put("CarRequired", Integer.parseInt(four));
        params.put("HighTopRequired", Integer.parseInt(six));
        params.put("PeopleCarrierRequired", Integer.parseInt(seven));
        params.put("MiniBusRequired", Integer.parseInt(eight));
        params.put("LimoRequired", Integer.parseInt(limoRequired));
        params.put("Frequency", null);
        // QuoteOnly is always JSON false here. placeBookNow takes it as an int argument instead.
        params.put("QuoteOnly", false);
        params.put("ValidFrom", null);
        params.put("ValidTo", null);
        params.put("TimedOut", 0);
        params.put("BookingId__O", 0);
        params.put("BusinessId", businessId);
        params.put("DriverId", driverId);
        // VehicleType is the sum of the six requirement values, which are parsed a second time.
        // With bike "0", four "1", six "0", seven "1", eight "0" and limo "0", it is 2.
        params.put("VehicleType", (Integer.parseInt(bike)+Integer.parseInt(four)+Integer.parseInt(six)+Integer.parseInt(seven)+Integer.parseInt(eight)+Integer.parseInt(limoRequired)));
        params.put("Bookingautoconnect", bookingautoconeect);
        params.put("Rating",Constants.USER_MODEL.getRating());

        JSONObject checkBookJson = new JSONObject();
        checkBookJson.put("SPName", "st_BookingIns");
        checkBookJson.put("Paras", params.toString());
        checkBookJson.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
        checkBookJson.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
        // RequestorPersonId is the personId argument, not the signed-in user's id. The business
        // and driver requestor ids still come from Constants.USER_MODEL.
        checkBookJson.put("RequestorPersonId", personId);
        response = jsonparser.getResponse(Constants.URL, checkBookJson.toString());

        return response;
    }

    /**
     * Same request as bookNow, except that BusinessId and DriverId are sent as 0 and QuoteOnly
     * comes from the quoteOnly argument. It declares JSONException and lets NumberFormatException
     * escape in the same way.
     */
    public String placeBookNow(String personId, String fullName, String email, String phone, String notes, String gender,
                               String travel, String startAddress, Double Longitude, Double Latitude, String endAddress,
                               double Longitude2, double Latitude2, String country, String bike, String four, String six,
                               String seven, String eight, String limoRequired, int quoteOnly, String date_time, String bookingautoconnect) throws JSONException {
        String response = null;

        JSONObject params = new JSONObject();
        int bookingautoconeect = Integer.parseInt(bookingautoconnect);

        params.put("PersonId", personId);
        params.put("FullName", fullName);
        params.put("Telephone", phone);
        params.put("EmailAddress", email);
        params.put("PassCode", null);
        params.put("BookingNotes", notes);
        params.put("FemaleDriver", Integer.parseInt(gender));
        params.put("DisabledAccess", Integer.parseInt(travel));
        params.put("StartAddress", startAddress);
        params.put("StartLongitude", Longitude);
        params.put("StartLatitude", Latitude);
        params.put("StartPointOfInterestId", 0);
        params.put("EndAddress", endAddress);
        params.put("EndLongitude", Longitude2);
        params.put("EndLatitude", Latitude2);
        params.put("EndPointOfInterestId", 0);
        params.put("Country", country);
        params.put("RequiredDateTime", date_time);
        params.put("RequiredDateRecordingName", null);
        params.put("RequiredDateRecordingURL", null);
        params.put("RequiredTimeRecordingName", null);
        params.put("RequiredTimeRecordingURL", null);
        params.put("StartAddressRecordingName", null);
        params.put("StartAddressRecordingURL", null);
        params.put("EndAddressRecordingName", null);
        params.put("EndAddressRecordingURL", null);
        params.put("BookingNotesRecordingName", null);
        params.put("BookingNotesRecordingURL", null);
        params.put("BookingRecording", null);
        params.put("BikeRequired", Integer.parseInt(bike));
        params.put("CarRequired", Integer.parseInt(four));
        params.put("HighTopRequired", Integer.parseInt(six));
        params.put("PeopleCarrierRequired", Integer.parseInt(seven));
        params.put("MiniBusRequired", Integer.parseInt(eight));
        params.put("LimoRequired", Integer.parseInt(limoRequired));
        params.put("Frequency", null);
        params.put("QuoteOnly", quoteOnly);
        params.put("ValidFrom", null);
        params.put("ValidTo", null);
        params.put("TimedOut", 0);
        params.put("BookingId__O", 0);
        // Zero business and driver ids are the difference from bookNow, which passes the chosen
        // ones.
        params.put("BusinessId", 0);
        params.put("DriverId", 0);
        // Same VehicleType sum as bookNow, so all six flags "0" give 0 and all six "1" give 6.
        params.put("VehicleType", (Integer.parseInt(bike)+Integer.parseInt(four)+Integer.parseInt(six)+Integer.parseInt(seven)+Integer.parseInt(eight)+Integer.parseInt(limoRequired)));
        params.put("Bookingautoconnect", bookingautoconeect);
        params.put("Rating",Constants.USER_MODEL.getRating());

        JSONObject checkBookJson = new JSONObject();
        checkBookJson.put("SPName", "st_BookingIns");
        checkBookJson.put("Paras", params.toString());
        checkBookJson.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
        checkBookJson.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
        checkBookJson.put("RequestorPersonId", personId);
        response = jsonparser.getResponse(Constants.URL, checkBookJson.toString());

        return response;
    }

    /**
     * Function call when user upload photo call.
     */
    public String uploadPhoto(String imageURLData, String longitude, String latitude, String accuracy) {
        // Posts image data with a position to st_LocationIns. BookingId is fixed at 0, and
        // altitude, satellite count and signal validity are left out.
        String response = null;

        // Get json object
        JSONObject params = new JSONObject();
        try {


            params.put("BusinessId", Constants.USER_MODEL.getBusinessId());
            params.put("DriverId", Constants.USER_MODEL.getDriverId());
            params.put("PersonId", Constants.USER_MODEL.getPersonId());
            params.put("BookingId", 0);
            params.put("LocationPhoto", imageURLData);
            // The coordinates and accuracy are forwarded as strings exactly as received, with no
            // parsing or range check.
            params.put("Longitude", longitude);
            params.put("Latitude", latitude);
            params.put("Altitude", null);
            params.put("Satellites", null);
            params.put("Accuracy", accuracy);
            params.put("ValidSignal", null);

            JSONObject uploadImage = new JSONObject();
            try {
                uploadImage.put("SPName", "st_LocationIns");
                uploadImage.put("Paras", params.toString());
                uploadImage.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
                uploadImage.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
                uploadImage.put("RequestorPersonId", Constants.USER_MODEL.getPersonId());
                response = jsonparser.getResponse(Constants.URL, uploadImage.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();

        }
        return response;
    }

    /**
     * Function will send the channel list with the socket id for Pusher authentication
     */
    public String getData(ArrayList result, String channel, String auth, String socket_id) {
        // Posts a JSONArray of channel names, with no SPName envelope, to an authentication
        // endpoint under Constants.SERVER_URL. It uses the getResponse overload that takes a
        // JSONArray, and the reply string is returned as is.
        String checkFriendsJson = null;
        JSONArray channels = new JSONArray();
        // Channel names without their first character
        for(int i=0; i<result.size(); i++) {
            // Each element's toString loses its first character, so "abc" becomes "bc". An element
            // whose text is empty throws StringIndexOutOfBoundsException, and a null element
            // throws NullPointerException. Neither is caught.
            channels.put(result.get(i).toString().substring(1));
            System.out.println(result.get(i).toString().substring(1));
        }
        // channel, auth and socket_id are concatenated into the query string exactly as given.
        checkFriendsJson = jsonparser.getResponse(Constants.SERVER_URL + "Pusher.svc/PusherAuth?CurentId="+channel+"&objectid="+auth+"&socketid="+socket_id, channels);
        return checkFriendsJson;
    }

    /**
     * Function call when User start tracking and create procedure.
     */
    public String startTracking(String personId, String driverId, String businessId, String bookingId, String timedOut, String longi, String lati) {
        // Posts to st_LocationTrackingIns with the participant ids, booking, position and timedOut
        // all taken from arguments. Only the requestor ids in the envelope come from the signed-in
        // user.
        String response = null;

        // Get json object
        JSONObject params = new JSONObject();
        try {

            params.put("BusinessId", businessId);
            params.put("DriverId", driverId);
            params.put("PersonId", personId);
            params.put("BookingId", bookingId);
            // timedOut is forwarded verbatim, so the caller alone decides its value.
            params.put("TimedOut", timedOut);
            params.put("TrackingDescription", null);
            params.put("ValidFrom", null);
            params.put("ValidTo", null);
            params.put("Longitude", longi);
            params.put("Latitude", lati);

            JSONObject uploadImage = new JSONObject();
            try {
                uploadImage.put("SPName", "st_LocationTrackingIns");
                uploadImage.put("Paras", params.toString());
                uploadImage.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
                uploadImage.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
                uploadImage.put("RequestorPersonId", Constants.USER_MODEL.getPersonId());
                response = jsonparser.getResponse(Constants.URL, uploadImage.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();

        }
        return response;
    }

    /**
     * Function call when passenger send sos  message.
     */
    public String sendPassengerSosMessage(String personId, String latitude, String longitude, String accuracy, String message) {
        String response = null;

        // Get json object
        JSONObject params = new JSONObject();
        try {
            // Passenger alert: PersonId comes from the argument, while BusinessId, DriverId and
            // BookingId are the string "0".
            params.put("PersonId", personId);
            params.put("BusinessId", "0");
            params.put("DriverId", "0");
            params.put("BookingId", "0");
            params.put("Latitude", latitude);
            params.put("Longitude", longitude);
            params.put("Accuracy", accuracy);
            // Telephone is the signed-in user's telephone. The driver alert uses
            // getDriverTelephone instead.
            params.put("Telephone", Constants.USER_MODEL.getTelephone());
            params.put("SOSMessage", message);

            JSONObject uploadImage = new JSONObject();
            try {
                uploadImage.put("SPName", "st_SOSAlertCallIns");
                uploadImage.put("Paras", params.toString());
                uploadImage.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
                uploadImage.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
                uploadImage.put("RequestorPersonId", Constants.USER_MODEL.getPersonId());
                response = jsonparser.getResponse(Constants.URL, uploadImage.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();

        }
        return response;
    }

    /**
     * Function Call when delete parse token.
     */
    public int deleteParseObject(String installationID) {
        // Returns the int from WebServiceParse.getJSON for DELETE_PARSE + "/" + installationID;
        // for example, id "abc" gives DELETE_PARSE + "/abc". Any exception is printed and yields
        // 0, so a failure cannot be told apart from getJSON itself returning 0.
        int result = 0;
        try {
            result = jsonparser.getJSON((Constants.DELETE_PARSE) + "/"
                    + installationID);
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }

    /**
     * Function call when driver send sos  message.
     */
    public String sendDriverSosMessage(String driverId, String businessId, String latitude, String longitude, String accuracy, String message) {
        String response = null;

        // Get json object
        JSONObject params = new JSONObject();
        try {
            // Mirror of the passenger alert: PersonId and BookingId are "0", and the driver and
            // business come from the arguments.
            params.put("PersonId", "0");
            params.put("BusinessId", businessId);
            params.put("DriverId", driverId);
            params.put("BookingId", "0");
            params.put("Latitude", latitude);
            params.put("Longitude", longitude);
            params.put("Accuracy", accuracy);
            params.put("Telephone", Constants.USER_MODEL.getDriverTelephone());
            params.put("SOSMessage", message);

            JSONObject uploadImage = new JSONObject();
            try {
                uploadImage.put("SPName", "st_SOSAlertCallIns");
                uploadImage.put("Paras", params.toString());
                uploadImage.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
                uploadImage.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
                uploadImage.put("RequestorPersonId", Constants.USER_MODEL.getPersonId());
                response = jsonparser.getResponse(Constants.URL, uploadImage.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();

        }
        return response;
    }

    /**
     * Function call passenger favourite insert or remove for a cab.
     */
    public String addFavoritesCabs(String businessid, String driverId, int mark) {
        // A single catch of Exception covers both JSON objects and the post, so any runtime
        // failure here, including one thrown from getResponse, yields null.
        String response = null;
        try {
            JSONObject checkPins = new JSONObject();
            checkPins.put("BusinessId", businessid);
            checkPins.put("DriverId", driverId);
            checkPins.put("PersonId", Constants.USER_MODEL.getPersonId());
            checkPins.put("ValidFrom", null);
            checkPins.put("ValidTo", null);
            // mark is sent as a JSON number under TimedOut. deleteFavorite sends the string "1" to
            // the same procedure.
            checkPins.put("TimedOut", mark);

            JSONObject checkPinsJson = new JSONObject();
            checkPinsJson.put("SPName", "st_PassengerFavouriteIns");
            checkPinsJson.put("Paras", checkPins.toString());
            checkPinsJson.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
            checkPinsJson.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
            checkPinsJson.put("RequestorPersonId", Constants.USER_MODEL.getPersonId());
            response = jsonparser.getResponse(Constants.URL, checkPinsJson.toString());
        } catch (Exception e) {
            e.printStackTrace();

        }
        return response;

    }

    /**
     * Function call new Entity Point of interest Insert.
     */
    public String addPlaces(String startLatLong, String endLatLong,
                            String startaddress, String msg) {
        // Sends a new place with EntityPointOfInterestId__O 0 and TimedOut "0". msg is sent as
        // PointOfInterest and startaddress as PointOfInterestAddress.
        String response = null;
        try {
            JSONObject checkPins = new JSONObject();
            checkPins.put("PersonId", Constants.USER_MODEL.getPersonId());
            checkPins.put("BusinessId", Constants.USER_MODEL.getBusinessId());
            checkPins.put("DriverId", Constants.USER_MODEL.getDriverId());
            checkPins.put("PointOfInterest", msg);
            checkPins.put("PointOfInterestImage", null);
            checkPins.put("PointOfInterestAddress", startaddress);
            // endLatLong is stored under Longitude and startLatLong under Latitude, whatever the
            // parameter names suggest. Callers must pass their values in this order.
            checkPins.put("Longitude", endLatLong);
            checkPins.put("Latitude", startLatLong);
            checkPins.put("ValidFrom", null);
            checkPins.put("ValidTo", null);
            checkPins.put("TimedOut", "0");
            checkPins.put("DateSet", null);
            checkPins.put("EntityPointOfInterestId__O", 0);

            JSONObject checkPinsJson = new JSONObject();
            checkPinsJson.put("SPName", "st_EntityPointOfInterestIns");
            checkPinsJson.put("Paras", checkPins.toString());
            checkPinsJson.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
            checkPinsJson.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
            checkPinsJson.put("RequestorPersonId", Constants.USER_MODEL.getPersonId());
            response = jsonparser.getResponse(Constants.URL, checkPinsJson.toString());
        } catch (Exception e) {
            e.printStackTrace();

        }
        return response;

    }

    /**
     * Function sets the driver availability.
     */
    public String DriverAvail(String value) {
        // Only BusinessId, DriverId and the availability value go into Paras for
        // st_DriverAvailabilityIns. Both ids belong to the signed-in user.
        String driveAvailabilityJson = null;
        // Get json object
        JSONObject params = new JSONObject();
        try {
            params.put("BusinessId", Constants.USER_MODEL.getBusinessId());
            params.put("DriverId", Constants.USER_MODEL.getDriverId());
            params.put("DriverAvailability", value);
            JSONObject driver_availability = new JSONObject();
            try {
                driver_availability.put("SPName", "st_DriverAvailabilityIns");
                driver_availability.put("Paras", params.toString());
                driver_availability.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
                driver_availability.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
                driver_availability.put("RequestorPersonId", Constants.USER_MODEL.getPersonId());
                driveAvailabilityJson = jsonparser.getResponse(Constants.URL, driver_availability.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();

        }

        return driveAvailabilityJson;
    }

    /**
     * Function when booking Accept or Decline Request
     */
    public String BookingAcceptDecline(String BusinessId, String Driverid, String BookingPID, String m_id, String status) {
        // Accept and decline differ only in the status string forwarded to st_DriverBookingIns.
        // Every other descriptive field is null and dropped, so Paras holds the four ids and
        // Status.
        String processName = null;
        // Get json object
        JSONObject params = new JSONObject();
        try {
            params.put("BusinessId", BusinessId);
            params.put("DriverId", Driverid);
            params.put("PersonId", BookingPID);
            params.put("BookingId", m_id);
            params.put("TrackingDescription", null);
            params.put("VehicleType", null);
            params.put("CabNumber", null);
            params.put("Status", status);
            params.put("QuoteOnly", null);
            params.put("ActualCost", null);
            params.put("PassengerCost", null);
            params.put("DriverNote", null);
            params.put("PassengerNote", null);
            params.put("DriverRating", null);
            params.put("PassengerRating", null);
            params.put("DateSet", null);
            JSONObject driver_avail = new JSONObject();
            try {
                driver_avail.put("SPName", "st_DriverBookingIns");
                driver_avail.put("Paras", params.toString());
                driver_avail.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
                driver_avail.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
                driver_avail.put("RequestorPersonId", Constants.USER_MODEL.getPersonId());
                processName = jsonparser.getResponse(Constants.URL, driver_avail.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();

        }

        return processName;

    }

    /**
     * Function Request PickUp
     */
    public String requestPickUp(String urlBusinessId, String driver_id, String urlBMyId, String m_id) {
        // Shares st_DriverBookingIns with BookingAcceptDecline and the feedback method, but sends
        // no Status. Paras holds only the four ids and QuoteOnly 0.
        String processName = null;
        // Get json object
        JSONObject params = new JSONObject();
        try {
            params.put("BusinessId", urlBusinessId);
            params.put("DriverId", driver_id);
            params.put("PersonId", urlBMyId);
            params.put("BookingId", m_id);
            params.put("QuoteOnly", 0);
            JSONObject driver_pickup = new JSONObject();
            try {
                driver_pickup.put("SPName", "st_DriverBookingIns");
                driver_pickup.put("Paras", params.toString());
                driver_pickup.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
                driver_pickup.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
                driver_pickup.put("RequestorPersonId", Constants.USER_MODEL.getPersonId());
                processName = jsonparser.getResponse(Constants.URL, driver_pickup.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();

        }

        return processName;


    }

    /**
     * Function when drop finished then driver giving feedback to passenger
     */
    public String saveDriverGivingFeedbackToPassenger(String bdriverBusinessId, String bdriverDriverId, String bdriverPersonId, String m_bookingID, String vehicleType, String actualCost, String note, String rating, String driverForm) {
        // Which keys receive note, rating and actualCost depends on the signed-in user's role
        // flags, with the driver flag checked first.
        String response = null;

        // Get JSON Object
        JSONObject params = new JSONObject();

        try {
            // Driver branch: actualCost, note and rating are filed as ActualCost, PassengerNote
            // and PassengerRating, and vehicleType is sent.
            if (Constants.checkString(Constants.USER_MODEL.getIsDriver()) && Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")) {
                params.put("BusinessId", bdriverBusinessId);
                params.put("DriverId", bdriverDriverId);
                params.put("PersonId", bdriverPersonId);
                params.put("BookingId", m_bookingID);
                params.put("VehicleType", vehicleType);
                params.put("ActualCost", actualCost);
                params.put("PassengerNote", note);
                params.put("PassengerRating", rating);

                params.put("Status", null);
                params.put("TrackingDescription", null);
                params.put("CabNumber", null);
                params.put("QuoteOnly", null);
                params.put("PassengerCost", null);
                params.put("DriverNote", null);
                params.put("DriverRating", null);
                params.put("DateSet", null);
                // Bookingautoconnect is JSON false in both branches, while the booking methods
                // send it as an int parsed from a string.
                params.put("Bookingautoconnect", false);
            } else if (Constants.checkString(Constants.USER_MODEL.getIsUser()) && Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true")) {
                params.put("BusinessId", bdriverBusinessId);
                params.put("DriverId", bdriverDriverId);
                params.put("PersonId", bdriverPersonId);
                params.put("BookingId", m_bookingID);
                params.put("VehicleType", null);
                params.put("ActualCost", null);
                params.put("PassengerNote", null);
                params.put("PassengerRating", null);

                params.put("Status", null);
                params.put("TrackingDescription", null);
                params.put("CabNumber", null);
                params.put("QuoteOnly", null);
                params.put("PassengerCost", actualCost);
                params.put("DriverNote", note);
                params.put("DriverRating", rating);
                params.put("DateSet", null);
                params.put("Bookingautoconnect", false);
            }

            // If neither flag reads "true", params stays empty and the request is still posted
            // with Paras "{}".
            JSONObject driver_feedback = new JSONObject();
            try {
                driver_feedback.put("SPName", "st_DriverBookingIns");
                driver_feedback.put("Paras", params.toString());
                driver_feedback.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
                driver_feedback.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
                driver_feedback.put("RequestorPersonId", Constants.USER_MODEL.getPersonId());
                response = jsonparser.getResponse(Constants.URL, driver_feedback.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();

        }
        return response;
    }

    /**
     * Function udpate and Delete Entity Point of interest Insert,DeleteFavorite
     * Place.
     */
    public String updateOrRemovePlaces(String photo, String entityCode) {
        // Besides the three user ids, only PointOfInterestImage, TimedOut "0" and
        // EntityPointOfInterestId__O survive in Paras, with entityCode sent as a string. TimedOut
        // is always "0" here, unlike the "1" in deletePlace.
        String response = null;
        try {
            JSONObject checkPins = new JSONObject();
            checkPins.put("PersonId", Constants.USER_MODEL.getPersonId());
            checkPins.put("BusinessId", Constants.USER_MODEL.getBusinessId());
            checkPins.put("DriverId", Constants.USER_MODEL.getDriverId());
            checkPins.put("PointOfInterest", null);
            checkPins.put("PointOfInterestImage", photo);
            checkPins.put("PointOfInterestAddress", null);
            checkPins.put("Longitude", null);
            checkPins.put("Latitude", null);
            checkPins.put("ValidFrom", null);
            checkPins.put("ValidTo", null);
            checkPins.put("TimedOut", "0");
            checkPins.put("DateSet", null);
            checkPins.put("EntityPointOfInterestId__O", entityCode);

            JSONObject checkPinsJson = new JSONObject();
            checkPinsJson.put("SPName", "st_EntityPointOfInterestIns");
            checkPinsJson.put("Paras", checkPins.toString());
            checkPinsJson.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
            checkPinsJson.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
            checkPinsJson.put("RequestorPersonId", Constants.USER_MODEL.getPersonId());
            response = jsonparser.getResponse(Constants.URL, checkPinsJson.toString());
        } catch (Exception e) {
            e.printStackTrace();

        }
        return response;

    }

    /**
     * Function verify whether account exist or not for email address
     */
    public String verifyEmail(String p_id, String email) {
        // Sends p_id, email and AlreadyExits__O "0" to st_PersonEmail and returns the raw reply.
        // Any exception gives null.
        String registration = null;
        try {
            JSONObject checkPins = new JSONObject();
            checkPins.put("PersonId", p_id);
            checkPins.put("EmailAddress", email);
            checkPins.put("AlreadyExits__O", "0");

            JSONObject checkPinsJson = new JSONObject();
            checkPinsJson.put("SPName", "st_PersonEmail");
            checkPinsJson.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
            checkPinsJson.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
            checkPinsJson.put("RequestorPersonId", Constants.USER_MODEL.getPersonId());
            checkPinsJson.put("Paras", checkPins.toString());
            registration = jsonparser.getResponse(Constants.URL, checkPinsJson.toString());
        } catch (Exception e) {
            e.printStackTrace();

        }
        return registration;

    }

    /**
     * Function verify whether account exist or not for telephone number
     */
    public String verifyTelephone(String p_id, String telephone) {
        // Same as verifyEmail, but sends the telephone to st_PersonTelephone.
        String registration = null;
        try {
            JSONObject checkPins = new JSONObject();
            checkPins.put("PersonId", p_id);
            checkPins.put("Telephone", telephone);
            checkPins.put("AlreadyExits__O", "0");

            JSONObject checkPinsJson = new JSONObject();
            checkPinsJson.put("SPName", "st_PersonTelephone");
            checkPinsJson.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
            checkPinsJson.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
            checkPinsJson.put("RequestorPersonId", Constants.USER_MODEL.getPersonId());
            checkPinsJson.put("Paras", checkPins.toString());
            registration = jsonparser.getResponse(Constants.URL, checkPinsJson.toString());
        } catch (Exception e) {
            e.printStackTrace();

        }
        return registration;

    }

    /**
     * Function call when booking cancelled
     */

    public String cancelBooking(String pid, String cancelBookingID) {
        // Cancels through st_BookingIns, the procedure bookNow uses. The booking is named by
        // BookingId__O with BookingCancelled 1, BusinessId and DriverId are "0", and every booking
        // detail is null and so omitted.
        String response = null;

        JSONObject params = new JSONObject();
        try {
            params.put("BookingId__O", cancelBookingID);
            params.put("BusinessId", "0");
            params.put("DriverId", "0");
            params.put("PersonId", pid);
            params.put("FullName", null);
            params.put("Telephone", null);
            params.put("EmailAddress", null);
            params.put("PassCode", null);
            params.put("BookingNotes", null);
            params.put("FemaleDriver", null);
            params.put("DisabledAccess", null);
            params.put("StartAddress", null);
            params.put("StartLongitude", null);
            params.put("StartLatitude", null);
            params.put("StartPointOfInterestId", null);
            params.put("EndAddress", null);
            params.put("EndLongitude", null);
            params.put("EndLatitude", null);
            params.put("EndPointOfInterestId", null);
            params.put("Country", null);
            params.put("RequiredDateTime", null);
            params.put("RequiredDateRecordingName", null);
            params.put("RequiredDateRecordingURL", null);
            params.put("RequiredTimeRecordingName", null);
            params.put("RequiredTimeRecordingURL", null);
            params.put("StartAddressRecordingName", null);
            params.put("StartAddressRecordingURL", null);
            params.put("EndAddressRecordingName", null);
            params.put("EndAddressRecordingURL", null);
            params.put("BookingNotesRecordingName", null);
            params.put("BookingNotesRecordingURL", null);
            params.put("BookingRecording", null);
            params.put("BikeRequired", null);
            params.put("CarRequired", null);
            params.put("HighTopRequired", null);
            params.put("PeopleCarrierRequired", null);
            params.put("MiniBusRequired", null);
            params.put("LimoRequired", null);
            params.put("Frequency", null);
            params.put("QuoteOnly", null);
            params.put("ValidFrom", null);
            params.put("ValidTo", null);
            params.put("TimedOut", 0);
            params.put("BookingCancelled", 1);
            params.put("VehicleType", 0);
            params.put("Bookingautoconnect", 0);
            params.put("Rating", null);

            // Prints the params to standard output. It does not change the request.
            System.out.println("params booknow " + params.toString());

            JSONObject checkBookJson = new JSONObject();
            checkBookJson.put("SPName", "st_BookingIns");
            checkBookJson.put("Paras", params.toString());
            checkBookJson.put("RequestorBusinessId", Constants.USER_MODEL.getBusinessId());
            checkBookJson.put("RequestorDriverId", Constants.USER_MODEL.getDriverId());
            // As in bookNow, the requestor person id is the pid argument rather than the signed-in
            // user's id.
            checkBookJson.put("RequestorPersonId", pid);
            response = jsonparser.getResponse(Constants.URL, checkBookJson.toString());

        } catch (Exception exx) {
            // Any exception, including one from getResponse, is printed and null is returned.
            exx.printStackTrace();
        }
        return response;
    }

    /**
     * Function will download qr code
     */
    public Bitmap downloadQRCode() {
        // Requests a QR image. The request object is not wrapped in an SPName envelope and goes to
        // WebServiceParse.getQR, which returns the Bitmap. On any exception the result stays null.
        Bitmap qrcodeBitmap = null;
        try {
            JSONObject checkBooking = new JSONObject();
            // All values except the three user ids are fixed literals, so every call sends the
            // same request apart from those ids.
            checkBooking.put("QRId", "0");
            checkBooking.put("QRName", "Link_Nov_2015_18:11");
            checkBooking.put("QRCodeType", "HREF");
            checkBooking.put("HrefURL", "https://www.rideservice.example/pages");
            checkBooking.put("BusinessId", Constants.USER_MODEL.getBusinessId());
            checkBooking.put("DriverId", Constants.USER_MODEL.getDriverId());
            checkBooking.put("PersonId", Constants.USER_MODEL.getPersonId());
            checkBooking.put("BookingId", "0");
            checkBooking.put("Cost", "0.0");
            checkBooking.put("AdvertId", "0");
            checkBooking.put("EventId", "0");
            checkBooking.put("SMSMessage", "Message from DriverId0");
            checkBooking.put("AppLocation", "App Location from DriverId0");
            checkBooking.put("QRCodeSource", "0");
            checkBooking.put("Logo", null);
            checkBooking.put("ForegroundColor", null);
            checkBooking.put("BackgroundColor", null);
            checkBooking.put("Size", "Extra-Large");
            checkBooking.put("QRImageData", null);

            qrcodeBitmap = jsonparser.getQR(checkBooking.toString());

        } catch (Exception exx) {
            exx.printStackTrace();
        }
        return qrcodeBitmap;

    }
}
