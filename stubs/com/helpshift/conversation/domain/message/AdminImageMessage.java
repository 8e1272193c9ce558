// Stands in for the support SDK's image sent by the agent (the SDK is not served). The in-memory server
// holds the file, so its thumbnail and image paths are local paths.
package com.helpshift.conversation.domain.message;

public class AdminImageMessage extends ConversationItem {
    public State state = State.DOWNLOAD_NOT_STARTED;
    public String thumbnailPath;
    public String imagePath;
    public long fileSize;
    public int downloadProgress;

    public AdminImageMessage(String thumbnailPath, String imagePath, long fileSize, long epochTime, String authorName) {
        super(null, epochTime);
        this.thumbnailPath = thumbnailPath;
        this.imagePath = imagePath;
        this.fileSize = fileSize;
        this.authorName = authorName;
        this.isAdminMessage = true;
    }

    public String getFormattedFileSize() {
        return (fileSize + 1023) / 1024 + " KB";
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public String getProgressText() {
        return downloadProgress + "% / " + getFormattedFileSize();
    }

    public enum State {
        DOWNLOAD_NOT_STARTED,
        THUMBNAIL_DOWNLOADING,
        THUMBNAIL_DOWNLOADED,
        IMAGE_DOWNLOADING,
        IMAGE_DOWNLOADED
    }
}
