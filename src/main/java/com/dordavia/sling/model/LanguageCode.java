/*
 * Holds a language code, a language name and an optional ISO code, built either from values or
 * from one database cursor row.
 */
package com.dordavia.sling.model;

import android.database.Cursor;

/**
 * This class contains information associated with a language code.<br/>
 *
 */

public class LanguageCode {

    private String languageCode;
    private String language;
    private String isoCode;

    public LanguageCode(String languageCode, String language, String isoCode) {
        this.languageCode = languageCode;
        this.language = language;
        this.isoCode = isoCode;
    }

    /**
     * Leaves isoCode null, so getIsoCode returns null for objects built this way.
     */
    public LanguageCode(String languageCode, String language) {
        this.languageCode = languageCode;
        this.language = language;
    }

    /**
     * Reads columns 1 to 3 by position and skips column 0. The cursor must already sit on a row,
     * and the query must return its columns in that order, or the fields get the wrong values.
     */
    public LanguageCode(Cursor cursor) {
        this.languageCode = cursor.getString(1);
        this.language = cursor.getString(2);
        this.isoCode = cursor.getString(3);
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getLanguage() {
        return language;
    }

    public String getIsoCode() {
        return isoCode;
    }

}
