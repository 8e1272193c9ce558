/*
 * A single message in a chat, mapped to and from the Firebase Realtime Database. It holds the
 * text, correction and suggestion fields, media path and status, action button fields and sender
 * data. The Exclude-marked id and list position stay out of the stored data and are set locally.
 * Sender ownership is resolved against the user's own name from UtterUserStore. That result also
 * picks the sent or received folder when AppStorage resolves the local media file.
 */
package com.dordavia.sling.model.livechat;

import com.dordavia.sling.config.LiveChatController;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.util.AppStorage;
import com.dordavia.sling.util.StringUtils;
import com.google.firebase.database.Exclude;

/**
 * chat with tutor
 */

public class LiveChatConversation {

    private String text;
    private int type;
    private long creationTS;
    private boolean isAutoCorrected;
    private String correctedText;
    private String suggestedText;
    private String fromUser;
    private int correctIncorrectStatus;
    private String deletedBy;
    private int status;
    private String toChat;
    private int chatFrom;
    private int cmd;

    private String mediaPath;
    private int mediaStatus;

    private String fromUserName;
    private long duration;

    private int action;
    private String actnLbl;
    private String actnVal;
    private boolean actnTkn;

    /**
     * The no-argument constructor lets the Firebase mapper build instances from stored data before
     * filling fields through the setters.
     */
    public LiveChatConversation() {
    }

    /**
     * Sets only the text, type and creation timestamp; every other field keeps its Java default
     * (null, 0 or false).
     */
    public LiveChatConversation(String text, int type, long creationTS) {
        this.text = text;
        this.type = type;
        this.creationTS = creationTS;
    }

    /**
     * Kept out of the stored fields; the database key has to be supplied with setId.
     */
    @Exclude
    String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCorrectedText() {
        return correctedText;
    }

    public void setCorrectedText(String correctedText) {
        this.correctedText = correctedText;
    }

    public String getSuggestedText() {
        return suggestedText;
    }

    public void setSuggestedText(String suggestedText) {
        this.suggestedText = suggestedText;
    }

    public boolean isAutoCorrected() {
        return isAutoCorrected;
    }

    public void setAutoCorrected(boolean autoCorrected) {
        isAutoCorrected = autoCorrected;
    }

    public long getCreationTS() {
        return creationTS;
    }

    public void setCreationTS(long creationTS) {
        this.creationTS = creationTS;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Falls back to the user's own name when fromUser was never set, and to the literal "error"
     * when that name is also null. Callers therefore never receive null from this getter.
     */
    public String getfromUser() {
        if (fromUser == null) {
            String name = UtterUserStore.getInstance().getSelfUserName();
            return name != null ? name : "error";

        }
        return fromUser;
    }

    public void setfromUser(String fromUserStrId) {
        this.fromUser = fromUserStrId;
    }

    public String getDeletedBy() {
        return deletedBy;
    }

    public void setDeletedBy(String deletedBy) {
        this.deletedBy = deletedBy;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getChatFrom() {
        return chatFrom;
    }

    public void setChatFrom(int chatFrom) {
        this.chatFrom = chatFrom;
    }

    public String getToChat() {
        return toChat;
    }

    public void setToChat(String toChat) {
        this.toChat = toChat;
    }

    public int getCorrectIncorrectStatus() {
        return correctIncorrectStatus;
    }

    public void setCorrectIncorrectStatus(int correctIncorrectStatus) {
        this.correctIncorrectStatus = correctIncorrectStatus;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public int getMediaStatus() {
        return mediaStatus;
    }

    public void setMediaStatus(int mediaStatus) {
        this.mediaStatus = mediaStatus;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String name) {
        fromUserName = name;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * True when the sender matches the own user name, ignoring case. An unset fromUser resolves to
     * the own name, so such messages count as mine. If the own name is null, getfromUser returns
     * "error" and equalsIgnoreCase(null) is false.
     */
    @Exclude
    public boolean isMine() {
        return getfromUser().equalsIgnoreCase(UtterUserStore.getInstance().getSelfUserName());
    }

    @Exclude
    public String getLocalMediaPath() {
        // A null or empty mediaPath means the message has no media, so no file is resolved.
        if (StringUtils.isNullOrEmpty(getMediaPath()))
            return null;
        // The folder is SENT for own messages and RECEIVED otherwise. LiveChatController maps the
        // message type to a media type, and mediaPath is passed through unchanged.
        return AppStorage.resolveMediaFile(isMine() ? AppStorage.MessageFolder.SENT : AppStorage.MessageFolder.RECEIVED,
                LiveChatController.getInstance().getMediaType(getType()),
                mediaPath);
    }

    /**
     * Position of the message in a local list, kept out of the stored data.
     */
    @Exclude
    int pos;

    @Exclude
    public int getPos() {
        return pos;
    }

    @Exclude
    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getActnLbl() {
        return actnLbl;
    }

    public void setActnLbl(String actnLbl) {
        this.actnLbl = actnLbl;
    }

    public String getActnVal() {
        return actnVal;
    }

    public void setActnVal(String actnVal) {
        this.actnVal = actnVal;
    }

    public boolean isActnTkn() {
        return actnTkn;
    }

    public void setActnTkn(boolean actnTkn) {
        this.actnTkn = actnTkn;
    }

}
