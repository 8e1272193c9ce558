// Stands in for the support SDK's file sent by the agent (the SDK is not served). The in-memory server
// holds the file, so its path is a local path.
package com.helpshift.conversation.domain.message;

public class AdminAttachmentMessage extends ConversationItem {
    public State state = State.DOWNLOAD_NOT_STARTED;
    public String fileName;
    public String filePath;
    public String contentType;
    public long fileSize;
    public int downloadProgress;

    public AdminAttachmentMessage(String fileName, String filePath, String contentType, long fileSize, long epochTime, String authorName) {
        super(null, epochTime);
        this.fileName = fileName;
        this.filePath = filePath;
        this.contentType = contentType;
        this.fileSize = fileSize;
        this.authorName = authorName;
        this.isAdminMessage = true;
    }

    public String getFormattedFileSize() {
        return (fileSize + 1023) / 1024 + " KB";
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public String getProgressText() {
        return downloadProgress + "% / " + getFormattedFileSize();
    }

    public enum State {
        DOWNLOAD_NOT_STARTED,
        DOWNLOADING,
        DOWNLOADED
    }
}
