// Stands in for the support SDK's message UI options (the SDK is not served): whether the date is shown
// under an item and whether its bubble is drawn rounded, as set by its place in a group.
package com.helpshift.conversation.domain.message;

public class MessageOptions {
    private boolean dateVisible;
    private boolean roundedBubble;

    public MessageOptions(boolean dateVisible, boolean roundedBubble) {
        this.dateVisible = dateVisible;
        this.roundedBubble = roundedBubble;
    }

    public boolean isDateVisible() {
        return dateVisible;
    }

    public boolean isRoundedBubble() {
        return roundedBubble;
    }

    public boolean isEqual(MessageOptions other) {
        return dateVisible == other.dateVisible && roundedBubble == other.roundedBubble;
    }

    public void update(MessageOptions other) {
        dateVisible = other.dateVisible;
        roundedBubble = other.roundedBubble;
    }
}
