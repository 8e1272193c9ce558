/*
 * Holds thirteen integer counters that summarize a session. They cover conversations, text and
 * media messages, approvals, graded interactions, word corrections and lookups, words written,
 * seconds spoken and thumbs-up. Every counter starts at 0 and changes only through its setter,
 * which replaces the value instead of adding to it, so a caller tallying events must read, add and
 * write back. Each counter is a plain int, capped at 2,147,483,647, and wraps to a negative number
 * if pushed past that.
 */
package com.dordavia.sling.model;

public class SessionReport {

    /**
     * The code does not tie the totals together. It never checks that the text, image, video and
     * audio counts add up to another total, or that approved plus disapproved equals graded.
     */
    private int totalChatConversations;
    private int totalTextMessages;
    private int totalImages;
    private int totalVideos;
    private int totalAudios;
    private int totalApprovedMessages;
    private int totalDisapprovedMessages;
    private int totalInteractionsGraded;
    private int totalWordCorrections;
    private int totalWordMeaningChecked;
    private int totalWordsWritten;
    private int totalSecondsSpoken;
    private int totalThumsUp;

    /**
     * A report with every counter at zero cannot be told apart from one that was never filled in.
     */
    public SessionReport() {
        // intentional empty constructor.
    }

    public int getTotalChatConversations() {
        return totalChatConversations;
    }

    public void setTotalChatConversations(int totalChatConversations) {
        this.totalChatConversations = totalChatConversations;
    }

    public int getTotalTextMessages() {
        return totalTextMessages;
    }

    public void setTotalTextMessages(int totalTextMessages) {
        this.totalTextMessages = totalTextMessages;
    }

    public int getTotalImages() {
        return totalImages;
    }

    public void setTotalImages(int totalImages) {
        this.totalImages = totalImages;
    }

    public int getTotalVideos() {
        return totalVideos;
    }

    public void setTotalVideos(int totalVideos) {
        this.totalVideos = totalVideos;
    }

    public int getTotalAudios() {
        return totalAudios;
    }

    public void setTotalAudios(int totalAudios) {
        this.totalAudios = totalAudios;
    }

    public int getTotalApprovedMessages() {
        return totalApprovedMessages;
    }

    public void setTotalApprovedMessages(int totalApprovedMessages) {
        this.totalApprovedMessages = totalApprovedMessages;
    }

    public int getTotalDisapprovedMessages() {
        return totalDisapprovedMessages;
    }

    public void setTotalDisapprovedMessages(int totalDisapprovedMessages) {
        this.totalDisapprovedMessages = totalDisapprovedMessages;
    }

    public int getTotalInteractionsGraded() {
        return totalInteractionsGraded;
    }

    public void setTotalInteractionsGraded(int totalInteractionsGraded) {
        this.totalInteractionsGraded = totalInteractionsGraded;
    }

    public int getTotalWordCorrections() {
        return totalWordCorrections;
    }

    public void setTotalWordCorrections(int totalWordCorrections) {
        this.totalWordCorrections = totalWordCorrections;
    }

    public int getTotalThumsUp() {
        return totalThumsUp;
    }

    public void setTotalThumsUp(int totalThumsUp) {
        this.totalThumsUp = totalThumsUp;
    }

    public int getTotalWordMeaningChecked() {
        return totalWordMeaningChecked;
    }

    public void setTotalWordMeaningChecked(int totalWordMeaningChecked) {
        this.totalWordMeaningChecked = totalWordMeaningChecked;
    }

    public int getTotalWordsWritten() {
        return totalWordsWritten;
    }

    public void setTotalWordsWritten(int totalWordsWritten) {
        this.totalWordsWritten = totalWordsWritten;
    }

    public int getTotalSecondsSpoken() {
        return totalSecondsSpoken;
    }

    public void setTotalSecondsSpoken(int totalSecondsSpoken) {
        this.totalSecondsSpoken = totalSecondsSpoken;
    }
}
