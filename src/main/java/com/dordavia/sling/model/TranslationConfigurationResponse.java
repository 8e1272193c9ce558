/*
 * Gson-mapped translation settings: the list of available languages plus primary and custom
 * translation codes. isLanguageCodePresent checks a code against that list.
 */
package com.dordavia.sling.model;

import com.dordavia.sling.model.translate.Language;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TranslationConfigurationResponse {

    @SerializedName("languages")
    private ArrayList<Language> languages;

    @SerializedName("primaryTranslationCode")
    private String primaryTranslationCode;

    @SerializedName("customTranslationCode")
    private String customTranslationCode;

    public ArrayList<Language> getLanguages() {
        return languages;
    }

    public String getPrimaryTranslationCode() {
        return primaryTranslationCode;
    }

    public void setPrimaryTranslationCode(String primaryTranslationCode) {
        this.primaryTranslationCode = primaryTranslationCode;
    }

    public String getCustomTranslationCode() {
        return customTranslationCode;
    }

    public void setCustomTranslationCode(String customTranslationCode) {
        this.customTranslationCode = customTranslationCode;
    }

    /**
     * Linear scan that stops at the first language whose code equals the argument. An empty list
     * returns false. If the list is absent from the JSON, languages stays null and the loop throws
     * NullPointerException.
     */
    public boolean isLanguageCodePresent(String languageCode) {
        boolean isPresent = false;
        for (Language language : getLanguages()) {
            if (language.getLanguage().equals(languageCode)) {
                isPresent = true;
                break;
            }
        }
        return isPresent;
    }
}
