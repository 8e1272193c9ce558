package com.dordavia.sling.util;

/**
 * What a running live-chat media download belongs to, kept by transfer id in
 * S3FileTransferHelper.
 */
public class DownloadStateListener {

    private String messageId;
    private String chatId;
    private String path;

    public DownloadStateListener(String messageId, String chatId) {
        this.messageId = messageId;
        this.chatId = chatId;
    }

    /**
     * The two-argument form leaves path null; neither form checks its ids for null.
     */
    public DownloadStateListener(String messageId, String chatId, String path) {
        this(messageId, chatId);
        this.path = path;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getChatId() {
        return chatId;
    }
}
