package com.valrinia.util;

/**
 * Country name and ISO code to dialling code (without "+"), and back.
 */
public class CountryCodes {

	// name, ISO code, dialling code
	private static final String[][] TABLE = {
			{"United Kingdom", "GB", "44"},
			{"United States", "US", "1"},
			{"Canada", "CA", "1"},
			{"Ireland", "IE", "353"},
			{"France", "FR", "33"},
			{"Germany", "DE", "49"},
			{"Spain", "ES", "34"},
			{"Italy", "IT", "39"},
			{"Netherlands", "NL", "31"},
			{"Belgium", "BE", "32"},
			{"Portugal", "PT", "351"},
			{"Switzerland", "CH", "41"},
			{"Austria", "AT", "43"},
			{"Sweden", "SE", "46"},
			{"Norway", "NO", "47"},
			{"Denmark", "DK", "45"},
			{"Poland", "PL", "48"},
			{"India", "IN", "91"},
			{"Pakistan", "PK", "92"},
			{"Australia", "AU", "61"},
			{"New Zealand", "NZ", "64"},
			{"South Africa", "ZA", "27"},
			{"United Arab Emirates", "AE", "971"},
			{"Nigeria", "NG", "234"}};

	/**
	 * Dialling code for a country name or ISO code (any case), or null when unknown.
	 */
	public String getPhone(String country) {
		for (String[] row : TABLE) {
			if (row[0].equalsIgnoreCase(country) || row[1].equalsIgnoreCase(country))
				return row[2];
		}
		return null;
	}

	/**
	 * Name of the first country with this dialling code, or "" when unknown.
	 */
	public String fetchCountry(String diallingCode) {
		for (String[] row : TABLE) {
			if (row[2].equals(diallingCode))
				return row[0];
		}
		return "";
	}
}
