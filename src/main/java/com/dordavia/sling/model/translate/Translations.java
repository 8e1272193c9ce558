package com.dordavia.sling.model.translate;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the "translations" array of a text translation.
 */
public class Translations {

    /**
     * Null when an entry has no "translatedText" key.
     */
    @SerializedName("translatedText")
    private String translatedText;

    public String getTranslatedText() {
        return translatedText;
    }
}
