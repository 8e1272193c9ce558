package com.dordavia.sling.model.translate;

import com.google.gson.annotations.SerializedName;

/**
 * A translation language: its code (as stored for the user's choice) and its display name.
 */
public class Language {

    /**
     * The code is what is stored for the user's choice. The name is for display only.
     */
    @SerializedName("language")
    private String language;

    @SerializedName("name")
    private String name;

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }
}
