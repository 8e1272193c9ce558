/*
 * Tracks S3 transfers registered with an index and turns their completion or failure into chat
 * events that carry that index. It also holds playback and recording state shared with other
 * classes: the active bot id, the keep-alive and cleanup-pending flags, and a player that
 * stopPlayback and reset stop. reset also clears the registered transfers, while stopPlayback
 * leaves them.
 */
package com.dordavia.sling.config;

import android.os.Handler;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.dordavia.sling.media.MediaPlayerComponent;
import com.dordavia.sling.media.MediaUtils;
import com.dordavia.sling.ui.ChatEventDispatcher;
import com.dordavia.sling.util.AppStorage;
import com.dordavia.sling.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class BotMediaController implements TransferListener {

    private static final BotMediaController instance = new BotMediaController();
    public static String imageExtension = ".jpg";
    private boolean cleanupPending;
    private boolean keepAlive;
    /**
     * -1 means no active bot; hasActiveBot and isIdle both test it together with whether the
     * player is playing.
     */
    private int activeBotId = -1;
    // transfer ids paired with the value dispatched when the transfer ends
    ArrayList<TransferEntry> entries = new ArrayList<>();

    public static BotMediaController getInstance() {
        return instance;
    }

    /**
     * Transfers never registered are ignored. A registered one stays in entries after it ends,
     * until reset clears them. Completion dispatches event 134 and failure 135, both with the
     * registered index.
     */
    @Override
    public void onStateChanged(int id, TransferState transferState) {
        int index = -1;
        // register keeps transfer ids unique, so at most one entry matches.
        for (TransferEntry e : getEntries()) {
            index = (e.getTransferId() == id) ? e.getIndex() : index;
        }
        if (index == -1) return;
        switch (transferState) {
            case COMPLETED:
                ChatEventDispatcher.dispatchEvent(2, 134, index);
                break;
            case FAILED:
                ChatEventDispatcher.dispatchEvent(2, 135, index);
                break;
        }
    }

    @Override
    public void onProgressChanged(int i, long l, long l1) {
    }

    @Override
    public void onError(int i, Exception e) {
    }

    public ArrayList<TransferEntry> getEntries() {
        return entries;
    }

    /**
     * A transfer id registered twice keeps its first index; the later one is dropped.
     */
    public void register(int transferId, int index) {
        TransferEntry te = new TransferEntry(transferId, index);
        if (!elementExists(transferId)) entries.add(te);

    }

    private boolean elementExists(int transferId) {
        boolean exists = false;
        for (TransferEntry e : entries) {
            if (e.transferId == transferId) return true;
        }
        return exists;
    }

    public int getActiveBotId() {
        return activeBotId;
    }

    public void setActiveBotId(int activeBotId) {
        this.activeBotId = activeBotId;
    }

    public boolean hasActiveBot() {
        return activeBotId != -1 && MediaPlayerComponent.getInstance().isPlaying();
    }

    /**
     * True only when no bot id is set while the player is playing.
     */
    public boolean isIdle() {
        return activeBotId == -1 && MediaPlayerComponent.getInstance().isPlaying();
    }

    /**
     * Stops the bubble audio; tracked transfers are kept.
     */
    public void stopPlayback() {
        activeBotId = -1;
        MediaPlayerComponent.getInstance().stop();
    }

    /**
     * Unlike stopPlayback, this also drops every registered transfer, so later state changes for
     * them are ignored.
     */
    public void reset() {
        activeBotId = -1;
        entries.clear();
        keepAlive = false;
        if (MediaPlayerComponent.getInstance().isPlaying())
            MediaPlayerComponent.getInstance().stop();
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public boolean isCleanupPending() {
        return cleanupPending;
    }

    public void setCleanupPending(boolean cleanupPending) {
        this.cleanupPending = cleanupPending;
    }

    public void prepareFolders() {
        createMediaFolders();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one, and the folder work runs later on that same thread.
     */
    private void createMediaFolders() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> folders = new ArrayList<>(Arrays.asList(
                        "images",
                        "audio"));

                for (String folder : folders) {
                    String path = AppStorage.getAppDir() + File.separator + "bots" + File.separator + folder;
                    File directory = new File(path);
                    File noMediaFile = new File(path + File.separator + ".nomedia");
                    // A folder whose .nomedia file already exists is skipped. Otherwise the folder
                    // is created with mkdirs and the marker added, which keeps the Android media
                    // scanner out of it; an IOException is printed and the loop moves on.
                    if (noMediaFile.exists()) continue;
                    try {
                        if (!directory.exists())
                            directory.mkdirs();
                        noMediaFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The flag is cleared before stopping the recording, so one pending flag deletes at most one
     * file. A blank path from stopRecording leaves nothing to delete.
     */
    public void cleanupPendingFile() {
        if (isCleanupPending()) {
            setCleanupPending(false);
            String file = MediaUtils.getInstance().stopRecording();
            if (StringUtils.isNotBlank(file)) {
                new File(file).delete();
            }
        }
    }

    public enum PlaybackState {STOPPED, PAUSED, PLAYING}

    private static class TransferEntry {
        int transferId;
        int index;

        public TransferEntry(int transferId, int index) {
            this.transferId = transferId;
            this.index = index;
        }

        public int getTransferId() {
            return transferId;
        }

        public int getIndex() {
            return index;
        }
    }
}
