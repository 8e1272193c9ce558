/*
 * Gson target for an error object: "errors", the numeric "code" into detectedSourceLanguage, and
 * "message" into translatedText.
 */
package com.dordavia.sling.model.translate;

import com.google.gson.annotations.SerializedName;

public class TranslationError {

    @SerializedName("errors")
    private Errors errors;
    @SerializedName("code")
    private int detectedSourceLanguage;
    @SerializedName("message")
    private String translatedText;

}
