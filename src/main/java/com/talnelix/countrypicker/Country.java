package com.talnelix.countrypicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A country of the picker: its ISO 3166 two-letter code and its name in the device's language.
 */
public class Country {

	private final String code;
	private final String name;

	public Country(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	/**
	 * Every ISO country, sorted by name.
	 */
	public static List<Country> getAllCountries() {
		List<Country> countries = new ArrayList<Country>();
		for (String code : Locale.getISOCountries()) {
			// The name is in the default locale's language.
			countries.add(new Country(code, new Locale("", code).getDisplayCountry()));
		}
		Collections.sort(countries, new Comparator<Country>() {
			@Override
			public int compare(Country a, Country b) {
				// Compared case-insensitively by character, not by locale collation, so accented
				// names may sort apart from their plain letters.
				return a.name.compareToIgnoreCase(b.name);
			}
		});
		return countries;
	}
}
