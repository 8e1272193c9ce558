package com.dordavia.sling.model.translate;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * This class represents the list of translations returned by the API
 */
public class TextTranslation {

    /**
     * Gson maps the "translations" array here; it is null, not empty, when the key is absent.
     */
    @SerializedName("translations")
    private ArrayList<Translations> translation;

    public ArrayList<Translations> getTranslation() {
        return translation;
    }

    public void setTranslation(ArrayList<Translations> value) {
        this.translation = value;
    }
}
