package com.dordavia.sling.database;

import com.dordavia.sling.model.Country;
import com.dordavia.sling.model.SupportedCountry;

import java.util.ArrayList;

/**
 * Eagerly created singleton that passes calls through to a single CountryDao.
 */
public class CountryManager {
	private static final CountryManager instance = new CountryManager();

	private CountryDao countryDao;

	private CountryManager() {
		countryDao = new CountryDao();
	}

	/**
	 * Returns a reference to the instance of {@link CountryManager}.
	 * 
	 * @return a reference to the instance of {@link CountryManager}.
	 */
	public static CountryManager getInstance() {
		return instance;
	}

	public ArrayList<Country> getCountries(ArrayList<SupportedCountry> priorityCountries) {
		return countryDao.getCountries(priorityCountries);
	}

	public Country getCountryByIsoCode(String isoCode) {
		return countryDao.getCountryByIsoCode(isoCode);
	}
}
