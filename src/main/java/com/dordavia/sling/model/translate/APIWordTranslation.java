/*
 * Top-level shape of a translation response for Gson: the JSON "data" object fills translation and
 * the "error" object fills translationError. Either one stays null when its key is absent from the
 * response.
 */
package com.dordavia.sling.model.translate;

import com.google.gson.annotations.SerializedName;

/**
 * This class represents the translation data from API in JSON format
 */
public class APIWordTranslation {

    @SerializedName("data")
    private TextTranslation translation;
    @SerializedName("error")
    private TranslationError translationError;

    public TextTranslation getTranslation() {
        return translation;
    }

    public void setTranslation(TextTranslation value) {
        this.translation = value;
    }

    public TranslationError getTranslationError() {
        return translationError;
    }

    public void setTranslationError(TranslationError value) {
        this.translationError = value;
    }
}
