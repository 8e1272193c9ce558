/*
 * Gson-mapped bot script: a bot id and an array of bubbles, which getBubbles stamps with a sender
 * label and file id before returning them.
 */
package com.dordavia.sling.model;

import com.dordavia.sling.UtterApp;
import com.dordavia.utter.mm.R;
import com.google.gson.annotations.SerializedName;

public class BotScript {
    public static String SEPERATOR = "##";
    @SerializedName("BotId")
    private int botId;

    @SerializedName("Bubbles")
    private BotChatConversation bubbles[];

    /**
     * Mutates the stored bubbles in place and returns the same array. Each bubble and answer file
     * id becomes botPackageFileId, SEPERATOR and botId joined; for example "p7" and 3 give
     * "p7##3".
     */
    public BotChatConversation[] getBubbles(String botPackageFileId) {
        for (BotChatConversation bubble : bubbles) {
            bubble.setFrom(UtterApp.appContext.getResources().getString(R.string.lbl_name_bot));
            bubble.setFileId(botPackageFileId + SEPERATOR + botId);
            for (Answer ans : bubble.getAnswers()) {
                ans.setFileId(botPackageFileId + SEPERATOR + botId);
            }
        }
        return bubbles;
    }
}
