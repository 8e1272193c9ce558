/*
 * Holds one bubble's translation: built with a bubble id, translation code and position, then
 * filled with text, translated text, description and font type from JSON or setters.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class BubbleTranslation {

    /**
     * Gson accepts either bubbleId or id for this field and writes it as bubbleId.
     */
    @SerializedName(value = "bubbleId", alternate = "id")
    private long bubbleId;
    /**
     * Unannotated, so Gson uses the field names translationCode and bubblePosition; both are set
     * only by the constructor.
     */
    private String translationCode;
    @SerializedName("translationDescription")
    private String translationDescription;
    @SerializedName("text")
    private String text;
    @SerializedName("fontType")
    private String fontType;
    private int bubblePosition;

    @SerializedName("translatedText")
    private String translatedText;

    public void setFontType(String fontType) {
        this.fontType = fontType;
    }

    /**
     * Text, translatedText, translationDescription and fontType start null; text has no setter and
     * comes only from JSON.
     */
    public BubbleTranslation(long bubbleId, String translationCode, int bubblePosition) {
        this.bubbleId = bubbleId;
        this.translationCode = translationCode;
        this.bubblePosition = bubblePosition;
    }

    public String getTranslatedText() {
        return translatedText;
    }

    public long getBubbleId() {
        return bubbleId;
    }

    public String getTranslationCode() {
        return translationCode;
    }

    public int getBubblePosition() {
        return bubblePosition;
    }

    public void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }

    public String getTranslationDescription() {
        return translationDescription;
    }

    public void setTranslationDescription(String translationDescription) {
        this.translationDescription = translationDescription;
    }

    public String getFontType() {
        return fontType;
    }

    public String getText() {
        return text;
    }
}
