/*
 * Reads the country table through the inherited db handle and maps rows to Country objects.
 * getCountryByIsoCode returns the first row whose isoCode equals the argument, or null.
 * getCountries builds one list in two blocks: the priority countries sorted by name, then every
 * other country sorted by name, using the same escaped code list in an in filter and a not in
 * filter.
 */
package com.dordavia.sling.database;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dordavia.sling.model.Country;
import com.dordavia.sling.model.SupportedCountry;
import com.dordavia.sling.util.StringUtils;

import java.util.ArrayList;

public class CountryDao extends DbAccess {
    /**
     * Convert an instance of {@link Cursor} into an equivalent {@link Country}.
     *
     * @param cursor An instance of {@link Cursor}.
     * @return A {@link Country} item with all its data intact.
     */
    private static Country toCountry(Cursor cursor) {

        // Reads the current row by column name, so the cursor must carry all five columns; the
        // select * and null-projection queries in this class do.
        Country country = new Country(cursor.getString(cursor.getColumnIndex("isoCode")),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getString(cursor.getColumnIndex("callingCode")),
                cursor.getString(cursor.getColumnIndex("mobileNumberFormat")),
                cursor.getString(cursor.getColumnIndex("currencySymbol")));

        return country;
    }

    /**
     * Retrieve the {@link Country} derived from an instance ISO country code.
     *
     * @param isoCode The ISO code with which to find the country.
     * @return The matching instance of {@link Country}.
     */
    public Country getCountryByIsoCode(String isoCode) {

        Country country = null;

        // The code is passed as a bound argument and needs no escaping; when no row matches,
        // country stays null.
        String isoCodeSelection = "? = isoCode";
        String isoCodeSelectionArgs[] = {isoCode};

        // Perform the query
        Cursor cursor = db.queryRows(true, "country", null, isoCodeSelection, isoCodeSelectionArgs,
                null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                country = toCountry(cursor);
            }
            cursor.close();
        }

        return country;
    }

    /**
     * Example: priority codes AA and BB build the list 'AA', 'BB' (each quoted by sqlEscapeString,
     * trailing separator trimmed), the first query returns those countries by name and the second
     * returns the rest by name; a null or empty list skips the first query and returns all
     * countries by name. The input order of the priority countries is not kept.
     */
    public ArrayList<Country> getCountries(ArrayList<SupportedCountry> priorityCountries) {

        ArrayList<Country> countries = new ArrayList<>();

        String priorityCountriesCondition = "";
        if (priorityCountries != null && !priorityCountries.isEmpty()) {
            int size = priorityCountries.size();
            for (int i = 0; i < size; i++) {
                priorityCountriesCondition += DatabaseUtils.sqlEscapeString(
                        String.valueOf(priorityCountries.get(i).getCountryCode())) + ", ";
            }

            // Removes the final comma and space left by the loop.
            if (priorityCountriesCondition.length() >= 2) {
                priorityCountriesCondition = priorityCountriesCondition.substring(0,
                        priorityCountriesCondition.length() - 2);
            }
        }

        String selectString = "";
        if (!StringUtils.isNullOrEmpty(priorityCountriesCondition)) {
            selectString = " where isoCode in ( " + priorityCountriesCondition + " )";
        }
        String allCountriesQuery;
        // Priority countries first, only when there are any
        if (!StringUtils.isNullOrEmpty(selectString)) {
            allCountriesQuery = "select * from country" + selectString + " order by name ;";
            Cursor cursor = db.rawQuery(allCountriesQuery, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        countries.add(toCountry(cursor));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }

        // Uses not in with the same list so no priority country appears twice; with no list, it
        // selects the whole table.
        selectString = StringUtils.isNullOrEmpty(priorityCountriesCondition) ? "" : " where isoCode not in ( " + priorityCountriesCondition + " )";
        allCountriesQuery = "select * from country" + selectString + " order by name ;";
        Cursor cSelf = db.rawQuery(allCountriesQuery, null);

        if (cSelf != null) {
            if (cSelf.moveToFirst()) {
                do {
                    countries.add(toCountry(cSelf));
                } while (cSelf.moveToNext());
            }
            cSelf.close();
        }

        return countries;
    }
}
