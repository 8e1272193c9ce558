// Stands in for the support SDK's screenshot sent by the user (the SDK is not served).
package com.helpshift.conversation.domain.message;

public class ScreenshotStatusMessage extends ConversationItem {
    public SendStatus state = SendStatus.SENDING;
    private final String imagePath;

    public ScreenshotStatusMessage(String imagePath, long epochTime) {
        super(null, epochTime);
        this.imagePath = imagePath;
        this.messageType = MessageType.SCREENSHOT;
    }

    public String getImagePath() {
        return imagePath;
    }
}
