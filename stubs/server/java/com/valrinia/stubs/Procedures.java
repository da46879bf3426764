// Stand-in for the stored procedures of the app's web service (GetSPData and GetJSONData), answered from an in-memory
// store seeded from stubs/server/webserver-seed.json; what another party must hear goes out through PusherServer.
package com.valrinia.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * One table per entity, rows keyed by the field names of the app's models; each procedure reads or writes them.
 */
class Procedures {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/** Bit fields the app reads as "true" or "false" in bookings, messages and friends. */
	private static final List<String> FLAGS = Arrays.asList("BookingCancelled", "MarkAsRead", "EmergencyContact",
			"VisibleToFriend", "FemaleDriver", "DisabledAccess", "QuoteOnly");
	/** Map pin fields that default to "0"; the others default to "". */
	private static final String[] PIN_NUMBERS = ("RowNumber BusinessId DriverId PersonId BookingId AdvertId Accuracy Distance"
			+ " JourneyDistance CurrentPosition Potential EntityStatus Friend Favourite BusinessSuspended DriverSuspended"
			+ " PassengerSuspended FemaleDrivers RegistrationType DisabledAccess VehicleTypes PositionsAvailable CommentCount"
			+ " Rating LocationTracking CurrentLocationTracking EstimatedCost Catcher").split(" ");
	private static final String[] PIN_TEXTS = ("EntityTitle EntityDescription EntityPicture EntityTelephone EntityAddress"
			+ " EntityTimeStart EntityTimeEnd BookingNotes StartAddress EndAddress RequiredDateTime LastLocated").split(" ");
	private static final String[] DATES = {"dd MMM yyyy hh:mm aa", "dd MMM yyyy HH:mm", "dd MMM yyyy HH:mm:ss",
			"yyyy/MM/dd HH:mm:ss", "dd MMM yyyy", "dd MM yyyy", "dd-MM-yyyy"};
	/** Booking statuses: accepted, declined, and the three that end the trip (arrived, non pay, no show). */
	private static final int ACCEPTED = 1, DECLINED = 2, ENDED = 16 | 32 | 64, NO_CAB = 256;

	private final Map<String, List<Map<String, String>>> db = new HashMap<String, List<Map<String, String>>>();
	private final PusherServer pusher;
	private int lastId;

	Procedures(PusherServer pusher, Reader seed) {
		this.pusher = pusher;
		for (Map.Entry<String, JsonElement> table : JsonParser.parseReader(seed).getAsJsonObject().entrySet())
			if (!table.getKey().startsWith("_"))
				for (JsonElement row : table.getValue().getAsJsonArray())
					rows(table.getKey()).add(map(row.getAsJsonObject()));
		for (List<Map<String, String>> rows : db.values())
			for (Map<String, String> row : rows)
				for (Map.Entry<String, String> field : row.entrySet())
					if (field.getKey().endsWith("Id"))
						lastId = Math.max(lastId, (int) num(field.getValue()));
	}

	/**
	 * Fields of a JSON object as text; nulls are left out, so a null parameter means "not given". A picture sent as a
	 * data URI is kept as the base64 it carries.
	 */
	static Map<String, String> map(JsonObject object) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Map.Entry<String, JsonElement> field : object.entrySet())
			if (field.getValue().isJsonPrimitive()) {
				String value = field.getValue().getAsString();
				map.put(field.getKey(), value.startsWith("data:") && value.contains(";base64,") ? value.substring(value.indexOf(',') + 1) : value);
			}
		return map;
	}

	/**
	 * Runs procedure sp with parameters p. A Map answer goes out as JSON; a String answer (the id an …Ins wrote or the
	 * …__O output) goes out as text; null means the procedure is unknown.
	 */
	Object call(String sp, Map<String, String> p) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		String key = sp;
		switch (String.valueOf(sp)) {
		case "st_PersonSel":
		case "st_PersonQuickSea":
		case "st_PersonLoginSel":
			key = "st_PersonLoginSel";
			for (Map<String, String> person : find("Person", p, "PersonId", "EmailAddress", "Telephone", "PassCode"))
				if (!sp.equals("st_PersonQuickSea") || isSet(person.get("IsUser")))
					out.add(person(person));
			break;
		case "st_DriverSel":
			key = "st_PersonLoginSel";
			for (Map<String, String> driver : find("Driver", p, "DriverId", "BusinessId")) {
				Map<String, String> person = first("Person", "PersonId", driver.get("PersonId"));
				out.add(with(person(person == null ? driver : person), driver, "IsDriver", "true",
						"DriverTelephone", driver.get("Telephone")));
			}
			break;
		case "st_PersonWorkPlaceSel":
			Map<String, String> person = first("Person", "PersonId", p.get("PersonId"));
			if (person == null)
				break;
			if (isSet(person.get("IsUser")))
				out.add(role(person, "4", person.get("PersonId"), "0", rating("0", "0", person.get("PersonId"))));
			for (Map<String, String> driver : find("Driver", person, "PersonId"))
				out.add(role(person, "2", driver.get("DriverId"), driver.get("BusinessId"),
						rating(driver.get("BusinessId"), driver.get("DriverId"), "0")));
			break;
		case "st_PersonLostPassCodeSea":
			return answer("Result", !find("Person", p, "EmailAddress", "Telephone").isEmpty());
		case "st_PersonIns":
			return upsert("Person", "PersonId", p);
		case "st_PersonEmail":
		case "st_PersonTelephone":
			String field = sp.equals("st_PersonEmail") ? "EmailAddress" : "Telephone";
			for (Map<String, String> other : find("Person", p, field))
				if (given(p.get(field)) && !same(other.get("PersonId"), p.get("PersonId")))
					return "1";
			return "0";
		case "st_DriverIns":
			return upsert("Driver", "DriverId", p);
		case "st_DriverAvailabilityIns":
			for (Map<String, String> driver : find("Driver", p, "DriverId"))
				driver.put("DriverAvailability", p.get("DriverAvailability"));
			return answer("result", "success");
		case "st_DriverAvailabilitySel":
			Map<String, String> driver = first("Driver", "DriverId", p.get("DriverId"));
			return answer("DriverAvailability", driver != null && isSet(driver.get("DriverAvailability")));
		case "st_FriendQuickSea":
			key = "st_FriendSea";
			for (Map<String, String> user : rows("Person"))
				if (isSet(user.get("IsUser")) && (given(p.get("EmailAddress")) && same(user.get("EmailAddress"), p.get("EmailAddress"))
						|| given(p.get("Telephone")) && same(user.get("Telephone"), p.get("Telephone"))))
					out.add(friend(with(user, "FriendId", user.get("PersonId"))));
			break;
		case "st_FriendSea":
		case "st_FriendSel":
			key = "st_FriendSea";
			for (Map<String, String> link : find("Friend", p, "PersonId", "FriendId", "EmergencyContact"))
				out.add(friend(link));
			out = limit(out, p);
			break;
		case "st_FriendIns":
			return friendIns(p);
		case "st_EntityPointOfInterestIns":
			return upsert("Place", "EntityPointOfInterestId", p);
		case "st_EntityPointOfInterestSea":
		case "st_EntityPointOfInterestSel":
			key = "st_EntityPointOfInterestSea";
			for (Map<String, String> place : find("Place", p, "EntityPointOfInterestId", "PersonId", "DriverId", "BusinessId"))
				out.add(with(place, "IsAdvert", "0", "Distance", "0", "TimedOut", "0"));
			out = limit(out, p);
			break;
		case "st_CombinedPointOfInterestSea":
			for (Map<String, String> place : find("Place", p, "PersonId", "DriverId", "BusinessId"))
				if (in(place, p))
					out.add(with(place, "PointOfInterestId", place.get("EntityPointOfInterestId"), "IsAdvert", "0"));
			for (Map<String, String> advert : rows("Advert"))
				if (in(advert, p))
					out.add(with(advert, "PointOfInterestId", advert.get("AdvertId"), "IsAdvert", "1"));
			for (Map<String, String> row : out)
				row.put("Distance", fmt(km(row, p.get("Latitude"), p.get("Longitude")), 2));
			out = limit(out, p);
			break;
		case "st_PassengerFavouriteIns":
			rows("Favourite").removeAll(find("Favourite", p, "PersonId", "BusinessId", "DriverId"));
			if (!isSet(p.get("TimedOut")))
				rows("Favourite").add(with(p, "DateSet", now(), "TimedOut", "0"));
			return answer("result", "success");
		case "st_PassengerFavouriteSea":
			for (Map<String, String> favourite : find("Favourite", p, "PersonId")) {
				Map<String, String> business = business(favourite.get("BusinessId"));
				Map<String, String> cab = first("Driver", "DriverId", favourite.get("DriverId"));
				Map<String, String> at = cab != null ? cab : business;
				out.add(with(favourite, "BusinessName", business.get("BusinessName"), "LandPhone", business.get("LandPhone"),
						"RegisteredAddress", business.get("EntityAddress"), "RegistrationType", business.get("RegistrationType"),
						"DriverName", cab == null ? "" : cab.get("FullName"), "Latitude", at.get("Latitude"), "Longitude", at.get("Longitude")));
			}
			break;
		case "st_PinDetailSea":
			out.add(pinDetail(p));
			break;
		case "st_AdvertPinDetailSea":
			for (Map<String, String> advert : find("Advert", p, "AdvertId")) {
				advert.put("AdvertViews", String.valueOf((int) num(advert.get("AdvertViews")) + 1));
				out.add(with(advert, "AdvertImage", Base64.getEncoder().encodeToString(WebServer.png("advert_" + advert.get("AdvertId")))));
			}
			break;
		case "st_BusinessOfficeContactSel":
			out.addAll(find("OfficeContact", p, "BusinessId"));
			break;
		case "st_RatingSel":
			boolean ofCab = isSet(p.get("PassengerView"));
			for (Map<String, String> trip : find("DriverBooking", p, ofCab ? "BusinessId" : "PersonId", ofCab ? "DriverId" : "PersonId", "BookingId"))
				if (given(trip.get(ofCab ? "DriverRating" : "PassengerRating"))) {
					String[] rater = describe(ofCab ? "0_0_" + trip.get("PersonId") : trip.get("BusinessId") + "_" + trip.get("DriverId") + "_0");
					out.add(with(trip, "Rating", trip.get(ofCab ? "DriverRating" : "PassengerRating"), "Note",
							trip.get(ofCab ? "DriverNote" : "PassengerNote"), "FeedbackDate", trip.get("LastUpdated"), "Rater", rater[0]));
				}
			int size = (int) num(p.get("RecordsPerPage")), skip = Math.max(0, (int) num(p.get("PageNumber")) - 1) * size;
			out = size == 0 ? out : out.subList(Math.min(skip, out.size()), Math.min(skip + size, out.size()));
			break;
		case "st_ChatIns":
			return chatIns(p);
		case "st_ChatMarkAsRead":
			for (Map<String, String> chat : find("Chat", p, "ChatId"))
				chat.put("MarkAsRead", "1");
			return answer("result", "success");
		case "st_ChatSel":
			for (Map<String, String> chat : find("Chat", p, "ChatThreadId", "ChatId"))
				out.add(chat(chat, party(chat, "Sender")));
			break;
		case "st_ChatSea":
			key = "st_ChatSel";
			String asked = party(p, ""), asking = p.containsKey("SenderBusinessId") || p.containsKey("SenderDriverId")
					|| p.containsKey("SenderPersonId") ? party(p, "Sender") : null;
			Map<String, Map<String, String>> threads = new LinkedHashMap<String, Map<String, String>>();
			for (Map<String, String> chat : rows("Chat")) {
				String from = party(chat, "Sender"), to = party(chat, "");
				if (asking == null ? from.equals(asked) || to.equals(asked) : from.equals(asked) && to.equals(asking) || from.equals(asking) && to.equals(asked)) {
					threads.remove(chat.get("ChatThreadId"));
					threads.put(chat.get("ChatThreadId"), chat(chat, asking != null ? asked : from.equals(asked) ? to : from));
				}
			}
			out.addAll(threads.values());
			Collections.reverse(out);
			out = limit(out, p);
			break;
		case "st_ChatCnt":
			int unread = 0;
			for (Map<String, String> chat : rows("Chat"))
				if (party(chat, "").equals(party(p, "")) && !isSet(chat.get("MarkAsRead")))
					unread++;
			out.add(row("Counters", String.valueOf(unread)));
			break;
		case "st_LocationTrackingIns":
			rows("Tracking").remove(tracking(party(p, "")));
			if (!isSet(p.get("TimedOut")))
				rows("Tracking").add(with(p, "Party", party(p, ""), "DateSet", now(), "Since", String.valueOf(lastId)));
			if (given(p.get("Latitude")))
				location(p);
			return answer("result", "success");
		case "st_LocationTrackingSel":
			return answer("LocationTracking", tracking(party(p, "")) != null);
		case "st_LocationIns":
			location(p);
			return answer("result", "success");
		case "st_SOSAlertCallIns":
			rows("SOSAlert").add(with(p, "SOSAlertId", next(), "DateSet", now()));
			String sender = given(p.get("PersonId")) ? p.get("PersonId") : p.get("DriverId");
			for (Map<String, String> link : find("Friend", row("PersonId", sender, "EmergencyContact", "1"), "PersonId", "EmergencyContact"))
				publish("0_0_" + link.get("FriendId"), "sos-message", row("from", party(p, "") + "_0_0", "message", p.get("SOSMessage"),
						"lat", p.get("Latitude"), "lng", p.get("Longitude")));
			return answer("result", "success");
		case "st_BookingIns":
			return bookingIns(p);
		case "st_BookingSea":
		case "st_BookingSel":
			key = "st_BookingSel";
			for (Map<String, String> booking : find("Booking", p, "PersonId", "BookingId"))
				if (between(booking, p)) {
					Map<String, String> accepted = null;
					for (Map<String, String> trip : find("DriverBooking", booking, "BookingId"))
						if (((int) num(trip.get("EntityStatus")) & ACCEPTED) != 0)
							accepted = trip;
					out.add(booking(booking, accepted, false));
				}
			Collections.reverse(out);
			out = limit(out, p);
			break;
		case "st_DriverBookingSea":
		case "st_DriverBookingSel":
			key = "st_BookingSel";
			boolean byDriver = given(p.get("DriverId")) || given(p.get("BusinessId"));
			for (Map<String, String> trip : find("DriverBooking", p, "BusinessId", "DriverId", "PersonId", "BookingId", "QuoteOnly")) {
				Map<String, String> booking = first("Booking", "BookingId", trip.get("BookingId"));
				if (between(booking, p))
					out.add(booking(booking, trip, byDriver));
			}
			Collections.reverse(out);
			out = limit(out, p);
			break;
		case "st_DriverBookingIns":
			return driverBookingIns(p);
		case "st_DriverBookingSet":
			Map<String, String> booking = first("Booking", "BookingId", p.get("BookingId"));
			if (booking == null)
				return answer("result", "No such booking");
			dispatch(booking);
			return answer("result", "success");
		case "st_MappingSea":
			out = mapping(p);
			break;
		default:
			return null;
		}
		for (Map<String, String> row : out)
			for (String flag : FLAGS)
				if (row.containsKey(flag) && key.matches("st_(Booking|Chat)Sel|st_FriendSea"))
					row.put(flag, String.valueOf(isSet(row.get(flag))));
		return answer(key, out);
	}

	/** WebServices/RegisteredPassenger: a new passenger, with the pass code the service would send by e-mail or SMS. */
	Map<String, Object> register(Map<String, String> p) {
		String code = String.format("%04d", new Random().nextInt(10000));
		Map<String, String> person = with(p, "PersonId", next(), "PassCode", code, "IsUser", "1", "Verified", "true",
				"DateSet", now(), "DefaultMapRefreshRate", "60", "LocationCheckInterval", "5", "LocationBroadcastInterval", "15");
		rows("Person").add(person);
		return answer("PersonId", person.get("PersonId"), "PassCode", code);
	}

	/** Name, telephone, entity type ("2" driver, "1" business, "4" person) and photo of the party "b_d_p…", or null. */
	String[] describe(String party) {
		String[] ids = (party + "_0_0").split("_");
		Map<String, String> driver = given(ids[1]) ? first("Driver", "DriverId", ids[1]) : null;
		Map<String, String> business = given(ids[0]) ? first("Business", "BusinessId", ids[0]) : null;
		Map<String, String> person = given(ids[2]) ? first("Person", "PersonId", ids[2]) : null;
		if (driver != null)
			return new String[] {driver.get("FullName"), driver.get("Telephone"), "2", driver.get("PersonPhoto")};
		if (business != null)
			return new String[] {business.get("BusinessName"), business.get("LandPhone"), "1", null};
		if (person != null)
			return new String[] {person.get("FullName"), person.get("Telephone"), "4", person.get("PersonPhoto")};
		return null;
	}

	/** The photo uploaded while tracking under image key "b_d_p_booking_0_dateSet", or null. */
	String trackedPhoto(String key) {
		for (Map<String, String> place : rows("Location"))
			if (key.equals(party(place, "") + "_" + id(place.get("BookingId")) + "_0_" + place.get("DateSet")) && given(place.get("LocationPhoto")))
				return place.get("LocationPhoto");
		return null;
	}

	private Map<String, String> person(Map<String, String> person) {
		Map<String, String> row = with(person, "IsUser", String.valueOf(isSet(person.get("IsUser"))),
				"IsDriver", String.valueOf(!find("Driver", person, "PersonId").isEmpty()));
		return rate(row, rating("0", "0", person.get("PersonId")));
	}

	private Map<String, String> role(Map<String, String> person, String type, String id, String business, String[] rating) {
		return rate(row("EntityType", type, "PersonId", id, "BusinessId", business, "BusinessContactId", "0", "IsAdmin", "0",
				"FullName", person.get("FullName"), "Telephone", person.get("Telephone"),
				"DefaultMapRefreshRate", person.get("DefaultMapRefreshRate"), "LocationCheckInterval", person.get("LocationCheckInterval"),
				"LocationBroadcastInterval", person.get("LocationBroadcastInterval")), rating);
	}

	/** st_FriendIns: FriendId__O 0 adds someone who isn't a user yet as a new person; TimedOut 1 removes the link. */
	private String friendIns(Map<String, String> p) {
		String friendId = p.get("FriendId__O");
		Map<String, String> link = given(friendId) ? first(find("Friend", row("PersonId", p.get("PersonId"), "FriendId", friendId), "PersonId", "FriendId")) : null;
		if (isSet(p.get("TimedOut"))) {
			rows("Friend").remove(link);
			return friendId;
		}
		if (!given(friendId)) {
			friendId = next();
			rows("Person").add(row("PersonId", friendId, "FullName", p.get("FullName"), "EmailAddress", p.get("EmailAddress"),
					"Telephone", p.get("Telephone"), "PersonPhoto", p.get("PersonPhoto"), "IsUser", "0", "DateSet", now()));
		}
		if (link == null)
			rows("Friend").add(link = row("PersonId", p.get("PersonId"), "FriendId", friendId, "EmergencyContact", "0",
					"VisibleToFriend", "1", "DateSet", now()));
		copy(p, link);
		return friendId;
	}

	private Map<String, String> friend(Map<String, String> link) {
		Map<String, String> person = first("Person", "PersonId", link.get("FriendId"));
		Map<String, String> row = person == null ? new LinkedHashMap<String, String>(link) : with(person, link);
		row.remove("PassCode");
		return rate(with(row, "TimedOut", "0"), rating("0", "0", link.get("FriendId")));
	}

	private Map<String, String> pinDetail(Map<String, String> p) {
		String[] who = describe(party(p, ""));
		Map<String, String> business = business(p.get("BusinessId"));
		Map<String, String> cab = first("Driver", "DriverId", p.get("DriverId"));
		String[] fleet = cab != null ? new String[] {cab.get("VehicleTypes"), cab.get("FemaleDriver"), cab.get("DisabledAccess")} : fleet(business);
		Map<String, String> booking = given(p.get("BookingId")) ? first("Booking", "BookingId", p.get("BookingId")) : new HashMap<String, String>();
		Map<String, String> trip = first(find("DriverBooking", p, "BookingId", "BusinessId", "DriverId"));
		return rate(row("EntityDescription", who == null ? "" : who[0], "EntityTelephone", who == null ? "" : who[1],
				"EntityAddress", business.get("EntityAddress"), "EntityTimeStart", business.get("EntityTimeStart"),
				"EntityTimeEnd", business.get("EntityTimeEnd"), "AcceptedPaymentMethod", id(business.get("AcceptedPaymentMethod")),
				"RegistrationType", id(business.get("RegistrationType")), "VehicleTypes", fleet[0], "FemaleDrivers", fleet[1],
				"DisabledAccess", fleet[2], "Favourite", favourite(p.get("RequestorPersonId"), p.get("BusinessId"), p.get("DriverId")),
				"LocationTracking", tracking(party(p, "")) == null ? "0" : "1", "EntityStatus", trip == null || !given(p.get("BookingId")) ? "0" : trip.get("EntityStatus"),
				"BusinessSuspended", "0", "DriverSuspended", "0", "PassengerSuspended", "0", "BookingNotes", booking.get("BookingNotes"),
				"StartAddress", booking.get("StartAddress"), "EndAddress", booking.get("EndAddress"),
				"RequiredDateTime", booking.get("RequiredDateTime")), rating(p.get("BusinessId"), p.get("DriverId"), p.get("PersonId")));
	}

	/** st_ChatIns: a new message (a new thread when ChatThreadId is 0) told to its receiver; TimedOut 1 removes its thread. */
	private String chatIns(Map<String, String> p) {
		if (isSet(p.get("TimedOut"))) {
			rows("Chat").removeAll(find("Chat", given(p.get("ChatThreadId")) ? row("ChatThreadId", p.get("ChatThreadId"))
					: row("ChatId", p.get("ChatId__O")), "ChatThreadId", "ChatId"));
			return p.get("ChatId__O");
		}
		String chatId = next();
		Map<String, String> chat = row("ChatId", chatId, "ChatThreadId", given(p.get("ChatThreadId")) ? p.get("ChatThreadId") : chatId,
				"MarkAsRead", "0", "DateSet", now(), "TimedOut", "0");
		for (String prefix : new String[] {"Sender", ""})
			for (String field : new String[] {"BusinessId", "BusinessContactId", "DriverId", "PersonId", "BookingId", "AdvertId"})
				chat.put(prefix + field, id(p.get(prefix + field)));
		chat.put("Chat", p.get("Chat"));
		rows("Chat").add(chat);
		publish(party(chat, ""), "client-new-message", row("from", party(chat, "Sender") + "_0_0"));
		return chatId;
	}

	/** A message with the name, telephone and type of the other party of its thread. */
	private Map<String, String> chat(Map<String, String> chat, String other) {
		String[] who = describe(other);
		String[] ids = other.split("_");
		return rate(with(chat, "EntityDescription", who == null ? "" : who[0], "EntityTelephone", who == null ? "" : who[1],
				"EntityType", who == null ? "0" : who[2], "EntityPicture", ""), rating(ids[0], ids[1], ids[2]));
	}

	private void location(Map<String, String> p) {
		rows("Location").add(with(p, "LocationId", next(), "DateSet", now()));
		Map<String, String> self = given(p.get("DriverId")) ? first("Driver", "DriverId", p.get("DriverId")) : first("Person", "PersonId", p.get("PersonId"));
		if (self != null && given(p.get("Latitude")))
			copy(row("Latitude", p.get("Latitude"), "Longitude", p.get("Longitude"), "Accuracy", p.get("Accuracy")), self);
	}

	private Map<String, String> tracking(String party) {
		return first("Tracking", "Party", party);
	}

	/** st_BookingIns: a new booking (or quote) sent to up to 10 cabs; BookingId__O names one to update (cancel). */
	private String bookingIns(Map<String, String> p) {
		if (given(p.get("BookingId__O"))) {
			Map<String, String> booking = first("Booking", "BookingId", p.get("BookingId__O"));
			if (booking != null && isSet(p.get("BookingCancelled")))
				booking.put("BookingCancelled", "1");
			return p.get("BookingId__O");
		}
		Map<String, String> booking = with(p, "BookingId", next(), "DateSet", now(), "BookingCancelled", "0", "BookingComplete", "0",
				"QuoteOnly", isSet(p.get("QuoteOnly")) ? "1" : "0");
		booking.remove("BookingId__O");
		int mask = 0, bit = 1;
		for (String vehicle : new String[] {"BikeRequired", "CarRequired", "HighTopRequired", "PeopleCarrierRequired", "MiniBusRequired", "LimoRequired"}) {
			mask |= isSet(p.get(vehicle)) ? bit : 0;
			bit <<= 1;
		}
		booking.put("VehicleType", String.valueOf(mask == 0 ? 2 : mask));
		Date required = date(p.get("RequiredDateTime"));
		required = required == null ? new Date() : required;
		copy(row("RequiredDateTime", fmt(required, "yyyy/MM/dd HH:mm:ss"), "RequiredDate", fmt(required, "dd MMM yyyy"),
				"RequiredTime", fmt(required, "hh:mm aa")), booking);
		rows("Booking").add(booking);
		dispatch(booking);
		return booking.get("BookingId");
	}

	/**
	 * Offers the booking to the (at most 10) nearest suitable cabs not yet asked: available ones for a booking, any for a
	 * quote. Each cab and the passenger hear of a booking; with no cab left the passenger hears status 256.
	 */
	private void dispatch(Map<String, String> booking) {
		boolean quote = isSet(booking.get("QuoteOnly"));
		Map<String, String> needs = row("VehicleTypesRequired", booking.get("VehicleType"), "FemaleDriverRequired", booking.get("FemaleDriver"),
				"DisabledAccessRequired", booking.get("DisabledAccess"));
		List<Map<String, String>> cabs = new ArrayList<Map<String, String>>();
		for (Map<String, String> cab : find("Driver", booking, "BusinessId", "DriverId"))
			if ((quote || isSet(cab.get("DriverAvailability"))) && suits(needs, cab.get("VehicleTypes"), cab.get("FemaleDriver"), cab.get("DisabledAccess"))
					&& find("DriverBooking", row("BookingId", booking.get("BookingId"), "DriverId", cab.get("DriverId")), "BookingId", "DriverId").isEmpty())
				cabs.add(with(cab, "Distance", fmt(km(cab, booking.get("StartLatitude"), booking.get("StartLongitude")), 3)));
		sort(cabs);
		double journey = km(row("Latitude", booking.get("EndLatitude"), "Longitude", booking.get("EndLongitude")),
				booking.get("StartLatitude"), booking.get("StartLongitude"));
		for (Map<String, String> cab : cabs.subList(0, Math.min(10, cabs.size()))) {
			Map<String, String> business = business(cab.get("BusinessId"));
			double cost = num(business.get("BaseFare")) + num(business.get("PerKm")) * journey;
			if (!given(booking.get("EstimatedCost")) || cost < num(booking.get("EstimatedCost")))
				booking.put("EstimatedCost", fmt(cost, 2));
			Map<String, String> trip = row("DriverBookingId", next(), "BookingId", booking.get("BookingId"), "BusinessId", cab.get("BusinessId"),
					"DriverId", cab.get("DriverId"), "PersonId", booking.get("PersonId"), "EntityStatus", "0", "QuoteOnly", quote ? "1" : "0",
					"EstimatedCost", fmt(cost, 2), "VehicleType", booking.get("VehicleType"), "DriverFeedbackComplete", "0",
					"PassengerFeedbackComplete", "0", "DateSet", now(), "LastUpdated", now());
			rows("DriverBooking").add(trip);
			if (!quote)
				offer(booking, trip);
		}
		if (!quote && cabs.isEmpty())
			offer(booking, null);
	}

	/** PUSHER_BOOKING_ASSIGN_10_CAB_CHANNEL to the cab and the passenger, or status 256 (no cab) to the passenger. */
	private void offer(Map<String, String> booking, Map<String, String> trip) {
		String passenger = "0_0_" + booking.get("PersonId");
		Map<String, String> data = row("from", (trip == null ? passenger : trip.get("BusinessId") + "_" + trip.get("DriverId") + "_"
				+ booking.get("PersonId")) + "_" + booking.get("BookingId") + "_0", "to", passenger + "_0_0",
				"entityStatus", trip == null ? String.valueOf(NO_CAB) : "0", "bookingFrom", booking.get("StartAddress"),
				"bookingDateTime", booking.get("RequiredDate") + " " + booking.get("RequiredTime"), "BookingEndAddress", booking.get("EndAddress"),
				"StartLat", booking.get("StartLatitude"), "StartLong", booking.get("StartLongitude"));
		String[] rating = rating("0", "0", booking.get("PersonId"));
		Map<String, String> person = first("Person", "PersonId", booking.get("PersonId"));
		copy(row("fullname", person == null ? booking.get("FullName") : person.get("FullName"), "rating", rating[0], "commentcount", rating[1]), data);
		if (trip != null) {
			rating = rating(trip.get("BusinessId"), "0", "0");
			copy(row("businessname", business(trip.get("BusinessId")).get("BusinessName"), "businessrating", rating[0],
					"businesscommentcount", rating[1]), data);
			publish(trip.get("BusinessId") + "_" + trip.get("DriverId") + "_0", "booking-assign-10-cab", data);
		}
		publish(passenger, "booking-assign-10-cab", data);
	}

	/**
	 * st_DriverBookingIns: a cab's status (told to the passenger), a quote taken (QuoteOnly 0: the quote becomes the
	 * booking, told to the cab), the driver's cost and rating (ActualCost) or the passenger's (PassengerCost).
	 */
	private Map<String, Object> driverBookingIns(Map<String, String> p) {
		Map<String, String> trip = first(find("DriverBooking", p, "BookingId", "BusinessId", "DriverId"));
		Map<String, String> booking = trip == null ? null : first("Booking", "BookingId", trip.get("BookingId"));
		if (booking == null || !given(p.get("BookingId")))
			return answer("result", "No such booking");
		String from = trip.get("BusinessId") + "_" + trip.get("DriverId") + "_" + trip.get("PersonId") + "_" + trip.get("BookingId") + "_0";
		String cab = trip.get("BusinessId") + "_" + trip.get("DriverId") + "_0", passenger = "0_0_" + trip.get("PersonId");
		int status = (int) num(p.get("Status"));
		trip.put("LastUpdated", now());
		if (status != 0) {
			trip.put("EntityStatus", String.valueOf((int) num(trip.get("EntityStatus")) | status));
			if (status == ACCEPTED)
				for (Map<String, String> other : find("DriverBooking", booking, "BookingId"))
					if (other != trip && !given(other.get("EntityStatus")))
						rows("DriverBooking").remove(other);
			if ((status & ENDED) != 0)
				booking.put("BookingComplete", "1");
			publish(passenger, "booking-update", row("from", from, "entityStatus", trip.get("EntityStatus")));
			boolean open = false;
			for (Map<String, String> other : find("DriverBooking", booking, "BookingId"))
				open |= ((int) num(other.get("EntityStatus")) & DECLINED) == 0;
			if (status == DECLINED && !open)
				offer(booking, null);
		}
		if (p.containsKey("QuoteOnly") && !isSet(p.get("QuoteOnly")) && isSet(trip.get("QuoteOnly"))) {
			for (Map<String, String> other : find("DriverBooking", booking, "BookingId"))
				if (other != trip)
					rows("DriverBooking").remove(other);
			copy(row("QuoteOnly", "0", "EstimatedCost", trip.get("EstimatedCost")), booking);
			trip.put("QuoteOnly", "0");
			offer(booking, trip);
		}
		if (given(p.get("ActualCost"))) {
			copy(row("ActualCost", p.get("ActualCost"), "PassengerNote", p.get("PassengerNote"), "PassengerRating", p.get("PassengerRating"),
					"DriverFeedbackComplete", "1"), trip);
			publish(passenger, "booking-actual-cost-update", row("actualcost", p.get("ActualCost"), "from", from));
		}
		if (given(p.get("PassengerCost"))) {
			copy(row("PassengerCost", p.get("PassengerCost"), "DriverNote", p.get("DriverNote"), "DriverRating", p.get("DriverRating"),
					"PassengerFeedbackComplete", "1"), trip);
			publish(cab, "booking-passenger-cost-update", row("PassengerCost", p.get("PassengerCost"), "from", from));
		}
		return answer("result", "success");
	}

	/** A booking row as BookingModel reads it; trip is the cab's side (null: no cab yet), seen by the driver or the passenger. */
	private Map<String, String> booking(Map<String, String> booking, Map<String, String> trip, boolean byDriver) {
		Map<String, String> row = trip == null ? with(booking, "EntityType", "8", "EntityStatus", "0", "BusinessId", "0", "DriverId", "0")
				: with(booking, trip, "EntityType", "16");
		Map<String, String> business = business(row.get("BusinessId"));
		Map<String, String> cab = first("Driver", "DriverId", row.get("DriverId"));
		Map<String, String> person = first("Person", "PersonId", booking.get("PersonId"));
		String[] ofCab = rating(row.get("BusinessId"), "0", "0");
		copy(row("PassengerDescription", person == null ? booking.get("FullName") : person.get("FullName"),
				"BusinessDescription", business.containsKey("BusinessName") ? business.get("BusinessName") : "",
				"EntityDescription", cab != null ? cab.get("FullName") : "", "CabNumber", cab != null ? cab.get("CabNumber") : "",
				"BusinessRating", ofCab[0], "BusinessCommentCount", ofCab[1],
				"IsFavourite", favourite(booking.get("PersonId"), row.get("BusinessId"), row.get("DriverId"))), row);
		for (String field : new String[] {"ActualCost", "PassengerCost", "DriverFeedbackComplete", "PassengerFeedbackComplete"})
			if (!row.containsKey(field))
				row.put(field, "0");
		return rate(row, byDriver ? rating("0", "0", booking.get("PersonId")) : rating(row.get("BusinessId"), row.get("DriverId"), "0"));
	}

	/**
	 * st_MappingSea: my own pin, then the pins of the booking shown, or else firms, cabs (to passengers), adverts,
	 * friends, bookings and my tracked trail; only rows the map draws for this viewer.
	 */
	private List<Map<String, String>> mapping(Map<String, String> p) {
		String me = party(p, "Requestor");
		String[] ids = me.split("_");
		boolean driver = given(ids[1]);
		Map<String, String> self = driver ? first("Driver", "DriverId", ids[1]) : first("Person", "PersonId", ids[2]);
		if (self != null && num(p.get("Latitude")) != 0)
			copy(row("Latitude", p.get("Latitude"), "Longitude", p.get("Longitude"), "Accuracy", p.get("Accuracy")), self);
		List<Map<String, String>> pins = new ArrayList<Map<String, String>>();
		if (self != null && self.containsKey("Latitude"))
			pins.add(driver ? cabPin(self, "2", ids[2]) : pin("4", self, self.get("FullName"), "PersonId", ids[2], "CurrentPosition", "1",
					"LocationTracking", tracking(me) == null ? "0" : "1", "Accuracy", id(self.get("Accuracy"))));
		Map<String, String> shown = given(p.get("BookingId")) ? first("Booking", "BookingId", p.get("BookingId")) : null;
		if (shown != null) {
			if (!driver)
				pins.add(bookingPin(shown, null));
			for (Map<String, String> trip : find("DriverBooking", shown, "BookingId"))
				if (!isSet(trip.get("QuoteOnly")) && (!driver || same(trip.get("DriverId"), ids[1])))
					pins.add(driver ? bookingPin(shown, trip) : with(cabPin(first("Driver", "DriverId", trip.get("DriverId")), "16", ids[2]),
							"EntityStatus", pinState(trip), "BookingId", shown.get("BookingId"), "PersonId", shown.get("PersonId")));
		} else if (!given(p.get("BookingId"))) {
			int registrations = given(p.get("RegistrationTypesRequired")) ? (int) num(p.get("RegistrationTypesRequired")) : 7;
			for (Map<String, String> business : rows("Business")) {
				String[] fleet = fleet(business);
				if (in(business, p) && ((int) num(business.get("RegistrationType")) & registrations) != 0 && suits(p, fleet[0], fleet[1], fleet[2])
						&& (!isSet(p.get("FavouritesOnly")) || isSet(favourite(ids[2], business.get("BusinessId"), "0"))))
					pins.add(rate(pin("1", business, business.get("BusinessName"), "BusinessId", business.get("BusinessId"),
							"EntityDescription", business.get("BusinessName"), "EntityTelephone", business.get("LandPhone"),
							"EntityAddress", business.get("EntityAddress"), "EntityTimeStart", business.get("EntityTimeStart"),
							"EntityTimeEnd", business.get("EntityTimeEnd"), "RegistrationType", business.get("RegistrationType"),
							"VehicleTypes", fleet[0], "FemaleDrivers", fleet[1], "DisabledAccess", fleet[2],
							"Favourite", favourite(ids[2], business.get("BusinessId"), "0")), rating(business.get("BusinessId"), "0", "0")));
			}
			for (Map<String, String> cab : rows("Driver"))
				if (!driver && in(cab, p) && isSet(cab.get("DriverAvailability"))
						&& suits(p, cab.get("VehicleTypes"), cab.get("FemaleDriver"), cab.get("DisabledAccess"))
						&& (!isSet(p.get("FavouritesOnly")) || isSet(favourite(ids[2], cab.get("BusinessId"), cab.get("DriverId")))))
					pins.add(cabPin(cab, "2", ids[2]));
			for (Map<String, String> advert : rows("Advert"))
				if (in(advert, p))
					pins.add(pin("0", advert, advert.get("PointOfInterest"), "AdvertId", advert.get("AdvertId"), "BusinessId", advert.get("BusinessId"),
							"EntityAddress", advert.get("PointOfInterestAddress"), "EntityTelephone", advert.get("AdvertTelephone")));
			if (driver) {
				for (Map<String, String> trip : find("DriverBooking", row("DriverId", ids[1]), "DriverId")) {
					Map<String, String> booking = first("Booking", "BookingId", trip.get("BookingId"));
					if (!isSet(trip.get("QuoteOnly")) && !isSet(booking.get("BookingCancelled")) && !isSet(booking.get("BookingComplete"))
							&& ((int) num(trip.get("EntityStatus")) & DECLINED) == 0)
						pins.add(bookingPin(booking, trip));
				}
			} else if (given(ids[2])) {
				for (Map<String, String> link : find("Friend", row("PersonId", ids[2]), "PersonId")) {
					Map<String, String> friend = first("Person", "PersonId", link.get("FriendId"));
					Map<String, String> back = first(find("Friend", row("PersonId", link.get("FriendId"), "FriendId", ids[2]), "PersonId", "FriendId"));
					if (friend != null && in(friend, p) && (back == null || isSet(back.get("VisibleToFriend"))))
						pins.add(rate(pin("4", friend, friend.get("FullName"), "PersonId", friend.get("PersonId"), "Friend", "1", "CurrentPosition", "1",
								"EntityTelephone", friend.get("Telephone")), rating("0", "0", friend.get("PersonId"))));
				}
				for (Map<String, String> booking : find("Booking", row("PersonId", ids[2]), "PersonId"))
					if (!isSet(booking.get("QuoteOnly")) && !isSet(booking.get("BookingCancelled")) && !isSet(booking.get("BookingComplete")))
						pins.add(bookingPin(booking, null));
				Map<String, String> tracking = tracking(me);
				for (Map<String, String> place : rows("Location"))
					if (tracking != null && party(place, "").equals(me) && num(place.get("LocationId")) > num(tracking.get("Since")) && in(place, p))
						pins.add(pin("4", place, "Tracked " + place.get("DateSet"), "PersonId", ids[2], "BookingId", id(place.get("BookingId")),
								"LocationTracking", "1", "CurrentPosition", "0", "LocationPhoto", String.valueOf(given(place.get("LocationPhoto"))),
								"LastLocated", place.get("DateSet")));
			}
		}
		for (Map<String, String> pin : pins)
			pin.put("Distance", fmt(km(pin, p.get("Latitude"), p.get("Longitude")), 3));
		if (!pins.isEmpty())
			sort(pins.subList(1, pins.size()));
		pins = limit(pins, p);
		for (int i = 0; i < pins.size(); i++)
			pins.get(i).put("RowNumber", String.valueOf(i));
		return pins;
	}

	private Map<String, String> pin(String type, Map<String, String> at, String title, String... fields) {
		Map<String, String> pin = new LinkedHashMap<String, String>();
		for (String field : PIN_NUMBERS)
			pin.put(field, "0");
		for (String field : PIN_TEXTS)
			pin.put(field, "");
		copy(row("EntityType", type, "Latitude", at.get("Latitude"), "Longitude", at.get("Longitude"), "EntityTitle", title,
				"LocationPhoto", "false"), pin);
		copy(row(fields), pin);
		return pin;
	}

	private Map<String, String> cabPin(Map<String, String> cab, String type, String viewer) {
		Map<String, String> business = business(cab.get("BusinessId"));
		return rate(pin(type, cab, cab.get("FullName"), "BusinessId", cab.get("BusinessId"), "DriverId", cab.get("DriverId"),
				"EntityDescription", cab.get("VehicleDescription"), "EntityTelephone", cab.get("Telephone"),
				"EntityAddress", business.get("EntityAddress"), "RegistrationType", business.get("RegistrationType"),
				"VehicleTypes", cab.get("VehicleTypes"), "FemaleDrivers", cab.get("FemaleDriver"), "DisabledAccess", cab.get("DisabledAccess"),
				"Favourite", favourite(viewer, cab.get("BusinessId"), cab.get("DriverId")), "CurrentPosition", "1",
				"Accuracy", id(cab.get("Accuracy"))), rating(cab.get("BusinessId"), cab.get("DriverId"), "0"));
	}

	private Map<String, String> bookingPin(Map<String, String> booking, Map<String, String> trip) {
		Map<String, String> person = first("Person", "PersonId", booking.get("PersonId"));
		return pin(trip == null ? "8" : "16", row("Latitude", booking.get("StartLatitude"), "Longitude", booking.get("StartLongitude")),
				person == null ? booking.get("StartAddress") : person.get("FullName"), "BookingId", booking.get("BookingId"),
				"PersonId", booking.get("PersonId"), "BusinessId", trip == null ? "0" : trip.get("BusinessId"),
				"DriverId", trip == null ? "0" : trip.get("DriverId"), "EntityStatus", trip == null ? "0" : pinState(trip),
				"RegistrationType", trip == null ? "0" : id(business(trip.get("BusinessId")).get("RegistrationType")),
				"StartAddress", booking.get("StartAddress"), "EndAddress", booking.get("EndAddress"), "BookingNotes", booking.get("BookingNotes"),
				"RequiredDateTime", booking.get("RequiredDateTime"), "EstimatedCost", id(booking.get("EstimatedCost")),
				"EntityAddress", booking.get("StartAddress"));
	}

	/** A cab's booking pin as the map draws it: 1 accepted, 2 declined, otherwise 0 (no answer yet). */
	private static String pinState(Map<String, String> trip) {
		int status = (int) num(trip.get("EntityStatus"));
		return (status & DECLINED) != 0 ? "2" : (status & ACCEPTED) != 0 ? "1" : "0";
	}

	/** Vehicle types, female and disabled-access flags of a business's cabs together. */
	private String[] fleet(Map<String, String> business) {
		int vehicles = 0;
		boolean female = false, disabled = false;
		for (Map<String, String> cab : find("Driver", business, "BusinessId")) {
			vehicles |= (int) num(cab.get("VehicleTypes"));
			female |= isSet(cab.get("FemaleDriver"));
			disabled |= isSet(cab.get("DisabledAccess"));
		}
		return new String[] {String.valueOf(vehicles), female ? "1" : "0", disabled ? "1" : "0"};
	}

	private static boolean suits(Map<String, String> p, String vehicles, String female, String disabled) {
		int wanted = (int) num(p.get("VehicleTypesRequired"));
		return ((int) num(vehicles) & (wanted == 0 ? 255 : wanted)) != 0 && (!isSet(p.get("FemaleDriverRequired")) || isSet(female))
				&& (!isSet(p.get("DisabledAccessRequired")) || isSet(disabled));
	}

	private String favourite(String person, String business, String driver) {
		for (Map<String, String> favourite : find("Favourite", row("PersonId", person, "BusinessId", business), "PersonId", "BusinessId"))
			if (given(person) && same(favourite.get("DriverId"), id(driver)))
				return "1";
		return "0";
	}

	/** Average and count of the ratings a business (and driver) got from passengers, or a person got from drivers. */
	private String[] rating(String business, String driver, String person) {
		boolean ofPerson = given(person);
		double sum = 0;
		int count = 0;
		for (Map<String, String> trip : rows("DriverBooking")) {
			String rating = trip.get(ofPerson ? "PassengerRating" : "DriverRating");
			if (given(rating) && (ofPerson ? same(trip.get("PersonId"), person)
					: same(trip.get("BusinessId"), business) && (!given(driver) || same(trip.get("DriverId"), driver)))) {
				sum += num(rating);
				count++;
			}
		}
		return new String[] {count == 0 ? "0" : fmt(sum / count, 1), String.valueOf(count)};
	}

	private static Map<String, String> rate(Map<String, String> row, String[] rating) {
		copy(row("Rating", rating[0], "CommentCount", rating[1]), row);
		return row;
	}

	/** …Ins upsert: idKey__O names the row (0 or missing: a new one), TimedOut 1 removes it; answers its id. */
	private String upsert(String table, String idKey, Map<String, String> p) {
		String id = p.get(idKey + "__O");
		Map<String, String> row = given(id) ? first(table, idKey, id) : null;
		if (isSet(p.get("TimedOut"))) {
			rows(table).remove(row);
			return id;
		}
		if (row == null)
			rows(table).add(row = row(idKey, id = next(), "DateSet", now()));
		copy(p, row);
		row.put("LastUpdated", now());
		return id;
	}

	/** The booking's required date lies within ValidFrom..ValidTo (whole days) when both are given. */
	private static boolean between(Map<String, String> booking, Map<String, String> p) {
		Date from = date(p.get("ValidFrom")), to = date(p.get("ValidTo")), at = date(booking.get("RequiredDateTime"));
		return from == null || to == null || at == null || !at.before(from) && at.getTime() < to.getTime() + 24 * 3600 * 1000L;
	}

	private static boolean in(Map<String, String> row, Map<String, String> p) {
		if (!row.containsKey("Latitude"))
			return false;
		double lat = num(row.get("Latitude")), lng = num(row.get("Longitude"));
		return num(p.get("NorthEastLatitude")) == 0 && num(p.get("SouthWestLatitude")) == 0
				|| lat <= num(p.get("NorthEastLatitude")) && lat >= num(p.get("SouthWestLatitude"))
				&& lng <= num(p.get("NorthEastLongitude")) && lng >= num(p.get("SouthWestLongitude"));
	}

	/** Kilometres along the earth from (lat, lng) to the row's position; 0 when either is unknown. */
	private static double km(Map<String, String> row, String lat, String lng) {
		if (num(lat) == 0 || num(row.get("Latitude")) == 0)
			return 0;
		double a = Math.toRadians(num(lat)), b = Math.toRadians(num(row.get("Latitude")));
		double h = Math.pow(Math.sin((b - a) / 2), 2)
				+ Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(Math.toRadians(num(row.get("Longitude")) - num(lng)) / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	private static void sort(List<Map<String, String>> rows) {
		Collections.sort(rows, (a, b) -> Double.compare(num(a.get("Distance")), num(b.get("Distance"))));
	}

	private static List<Map<String, String>> limit(List<Map<String, String>> rows, Map<String, String> p) {
		int max = (int) num(p.get("NumberRequired"));
		return max > 0 && rows.size() > max ? new ArrayList<Map<String, String>>(rows.subList(0, max)) : rows;
	}

	private void publish(String party, String event, Map<String, String> data) {
		pusher.publish("presence-" + party + "_0_0", event, GSON.toJson(data));
	}

	/** Rows of table equal, in each of keys that p gives, to p. */
	private List<Map<String, String>> find(String table, Map<String, String> p, String... keys) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows(table)) {
			boolean match = true;
			for (String key : keys)
				match &= !given(p.get(key)) || same(row.get(key), p.get(key));
			if (match)
				found.add(row);
		}
		return found;
	}

	private Map<String, String> first(String table, String key, String value) {
		return given(value) ? first(find(table, row(key, value), key)) : null;
	}

	private static Map<String, String> first(List<Map<String, String>> rows) {
		return rows.isEmpty() ? null : rows.get(0);
	}

	private Map<String, String> business(String id) {
		Map<String, String> business = first("Business", "BusinessId", id);
		return business == null ? new HashMap<String, String>() : business;
	}

	private List<Map<String, String>> rows(String table) {
		List<Map<String, String>> rows = db.get(table);
		if (rows == null)
			db.put(table, rows = new ArrayList<Map<String, String>>());
		return rows;
	}

	private String next() {
		return String.valueOf(++lastId);
	}

	/** "b_d_p" of the ids under prefix (e.g. "Sender" or "Requestor"), a missing one as 0. */
	private static String party(Map<String, String> m, String prefix) {
		return id(m.get(prefix + "BusinessId")) + "_" + id(m.get(prefix + "DriverId")) + "_" + id(m.get(prefix + "PersonId"));
	}

	/** Copies the given fields (not the …__O outputs) of from into to. */
	private static void copy(Map<String, String> from, Map<String, String> to) {
		for (Map.Entry<String, String> field : from.entrySet())
			if (field.getValue() != null && !field.getKey().endsWith("__O"))
				to.put(field.getKey(), field.getValue());
	}

	private static Map<String, String> with(Map<String, String> base, Map<String, String> more, String... fields) {
		Map<String, String> row = with(base, fields);
		copy(more, row);
		copy(row(fields), row);
		return row;
	}

	private static Map<String, String> with(Map<String, String> base, String... fields) {
		Map<String, String> row = new LinkedHashMap<String, String>(base);
		copy(row(fields), row);
		return row;
	}

	private static Map<String, String> row(String... fields) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < fields.length; i += 2)
			row.put(fields[i], fields[i + 1]);
		return row;
	}

	static Map<String, Object> answer(Object... fields) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < fields.length; i += 2)
			answer.put((String) fields[i], fields[i + 1]);
		return answer;
	}

	private static boolean given(String value) {
		return value != null && !value.isEmpty() && !value.equals("0");
	}

	private static boolean isSet(String flag) {
		return "1".equals(flag) || "true".equalsIgnoreCase(flag);
	}

	private static String id(String value) {
		return given(value) ? value : "0";
	}

	/** Equal as the database compares: case, spaces and "+()-" don't count, a bit equals its "true"/"false". */
	private static boolean same(String a, String b) {
		return norm(a).equals(norm(b));
	}

	private static String norm(String value) {
		String text = value == null ? "0" : value.replaceAll("[\\s+()-]", "").toLowerCase(Locale.ROOT);
		return text.equals("true") ? "1" : text.equals("false") || text.isEmpty() ? "0" : text;
	}

	static double num(String value) {
		try {
			return value == null ? 0 : Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String fmt(double value, int decimals) {
		return String.format(Locale.ROOT, "%." + decimals + "f", value);
	}

	private static String fmt(Date date, String format) {
		return new SimpleDateFormat(format, Locale.ENGLISH).format(date);
	}

	private static String now() {
		return fmt(new Date(), "dd MMM yyyy HH:mm:ss");
	}

	/** The date in any of the forms the app sends or this service writes, or null. */
	private static Date date(String text) {
		for (int i = 0; text != null && i < DATES.length; i++) {
			SimpleDateFormat format = new SimpleDateFormat(DATES[i], Locale.ENGLISH);
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(text.trim(), position);
			if (date != null && position.getIndex() == text.trim().length())
				return date;
		}
		return null;
	}
}
