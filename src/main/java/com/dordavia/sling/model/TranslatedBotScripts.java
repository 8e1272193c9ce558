/*
 * Gson-mapped bot translation holding "BotId" and the "Bubbles" array, where only the bubbles have
 * a getter.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class TranslatedBotScripts {

    @SerializedName("BotId")
    private long botId;

    @SerializedName("Bubbles")
    private BubbleTranslation[] bubbles;

    public BubbleTranslation[] getBubbles() {
        return bubbles;
    }
}
