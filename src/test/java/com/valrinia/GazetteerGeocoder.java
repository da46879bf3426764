// Stand-in for the device's geocoder (a network service of the platform) over the web stand-in's gazetteer,
// stubs/server/gazetteer.txt. Tests that look addresses up use it with @Config(shadows = GazetteerGeocoder.class).
package com.valrinia;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Names to places as the web stand-in's GeoCode does; a point to the gazetteer entry within 0.002 degrees of it. */
@Implements(Geocoder.class)
public class GazetteerGeocoder {

	/**
	 * Always reports a geocoder as available, so app code that checks Geocoder.isPresent goes on
	 * to look addresses up.
	 */
	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	/**
	 * Matches in two passes over the gazetteer and returns at most one address. The first pass
	 * keeps the place whose name (the text before its first comma, lowercased) appears inside the
	 * query, and the longest such name wins. For the query "Waterloo Station", an entry named
	 * "Waterloo Station" is chosen. The second pass runs only if the first found nothing: it takes
	 * the first place whose whole line contains the query. An empty query never matches in that
	 * pass.
	 */
	@Implementation
	protected List<Address> getFromLocationName(String name, int max) throws IOException {
		String text = name.toLowerCase(Locale.ROOT).trim();
		String[] best = null;
		for (String[] place : places()) {
			String entry = place[2].split(",")[0].toLowerCase(Locale.ROOT);
			if (text.contains(entry) && (best == null || entry.length() > best[2].split(",")[0].length()))
				best = place;
		}
		for (String[] place : places())
			if (best == null && !text.isEmpty() && place[2].toLowerCase(Locale.ROOT).contains(text))
				best = place;
		return answer(best);
	}

	/**
	 * Keeps the place nearest the point by straight-line distance in degrees, and only under
	 * 0.002. For example, an entry 0.001 off in both latitude and longitude is about 0.0014 away
	 * and is accepted. A nearer entry replaces it, and on a tie the earlier entry stays.
	 */
	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int max) throws IOException {
		String[] best = null;
		double nearest = 0.002;
		for (String[] place : places()) {
			double off = Math.hypot(Double.parseDouble(place[0]) - latitude, Double.parseDouble(place[1]) - longitude);
			if (off < nearest) {
				nearest = off;
				best = place;
			}
		}
		return answer(best);
	}

	/**
	 * Returns an empty list when nothing matched. Otherwise it returns one UK-locale address whose
	 * first line is the whole place text.
	 */
	private static List<Address> answer(String[] place) {
		List<Address> addresses = new ArrayList<Address>();
		if (place != null) {
			Address address = new Address(Locale.UK);
			address.setLatitude(Double.parseDouble(place[0]));
			address.setLongitude(Double.parseDouble(place[1]));
			address.setAddressLine(0, place[2]);
			addresses.add(address);
		}
		return addresses;
	}

	/**
	 * Re-reads the file from the working directory on each call and skips blank lines and lines
	 * starting with "#". The split limit of 3 keeps any semicolons after the longitude inside the
	 * place text.
	 */
	private static List<String[]> places() throws IOException {
		List<String[]> places = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get("stubs/server/gazetteer.txt"), StandardCharsets.UTF_8))
			if (!line.startsWith("#") && !line.trim().isEmpty())
				places.add(line.split(";", 3));
		return places;
	}
}
