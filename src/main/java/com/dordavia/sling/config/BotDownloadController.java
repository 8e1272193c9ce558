/*
 * Downloads bot content from S3 through S3FileTransferHelper and reacts to the transfer states it
 * reports back to this singleton. Two kinds of transfer share one path: type 1 is a single script
 * JSON started by startDownload, and type 0 is a zip bundle taken from the DownloadManager2 queue
 * one at a time. DownloadTask starts a transfer and records it in transfers under its id, and
 * onStateChanged looks it up there. A finished bundle goes to UnzipTask, which files the extracted
 * scripts and media and then starts the next queued bundle. Failed bundles are counted in
 * retryCounts, and downloadNext passes over a queued file whose count has reached three in favour
 * of one still under that limit.
 */
package com.dordavia.sling.config;

import android.util.Log;
import android.util.SparseArray;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.common.framework.logging.Logger;
import com.dordavia.sling.database.BotScriptManager;
import com.dordavia.sling.database.DownloadManager2;
import com.dordavia.sling.database.MediaDownloadManager;
import com.dordavia.sling.model.DownloadFile;
import com.dordavia.sling.network.S3FileTransferHelper;
import com.dordavia.sling.status.JobStatus;
import com.dordavia.sling.util.AppStorage;
import com.dordavia.sling.util.BackgroundHandler;
import com.dordavia.sling.util.BotPaths;
import com.dordavia.sling.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BotDownloadController implements TransferListener {

    private static final BotDownloadController instance = new BotDownloadController();
    /**
     * Callback for the bundle queue. Every downloadNext call overwrites it, and the internal calls
     * pass null, so it only reaches a caller that invoked downloadNext with its own callback, and
     * only until the next bundle is started.
     */
    DownloadCallback listener;
    /**
     * The callback of the script download startDownload was given, apart from the bundle queue's,
     * so that bundles finishing meanwhile neither call nor clear it.
     */
    private DownloadCallback scriptListener;
    /**
     * Downloads and unzips are posted to separate BackgroundHandlers, so extracting one bundle is
     * queued apart from starting transfers.
     */
    private BackgroundHandler downloadWorker = new BackgroundHandler();
    private BackgroundHandler unzipWorker = new BackgroundHandler();
    /**
     * Live transfers keyed by the id S3FileTransferHelper returned; onStateChanged reads entries
     * here and removes one when its transfer completes.
     */
    private SparseArray<DownloadFile> transfers = new SparseArray<>();
    /**
     * Failure count per bundle, raised on FAILED and read by canRetry and pickRetryFile; as
     * HashMap keys, DownloadFile equality decides which counts match.
     */
    HashMap<DownloadFile, Integer> retryCounts = new HashMap<>();

    public static BotDownloadController getInstance() {
        return instance;
    }

    /**
     * Starts a type 1 download of one script's JSON, whose result arrives through onStateChanged.
     * A second call before the first ends replaces the stored callback.
     */
    public void startDownload(String scriptName, DownloadCallback listener) {
        this.scriptListener = listener;
        String dest = BotPaths.getScriptJsonPath(scriptName);
        String scriptPath = BotPaths.getScriptsPath(scriptName);
        downloadWorker.post(new DownloadTask(dest, scriptPath, 1, this));
    }

    /**
     * Queues every name before starting, so only one bundle starts here and the rest follow one at
     * a time as each finishes unzipping or fails.
     */
    public void enqueueAll(ArrayList<String> files) {
        for (String file : files) {
            queueFile(file);
        }
        downloadNext(null);
    }

    public void enqueue(String file) {
        queueFile(file);
        downloadNext(null);
    }

    /**
     * Queued entries carry id -1 because no transfer exists yet, and type 0 marks them as zip
     * bundles.
     */
    private void queueFile(String file) {
        DownloadFile downloadFile = new DownloadFile(-1, file, 0);
        DownloadManager2.getInstance().addDownload(downloadFile);
    }

    /**
     * Returns true when DownloadManager2 has nothing queued, which UnzipTask uses to detect the
     * end of the queue. When the next file may not be retried, pickRetryFile supplies another file
     * under the limit, or null; with null nothing starts, yet this still returns false.
     */
    public boolean downloadNext(DownloadCallback listener) {
        boolean downloadEmpty;
        this.listener = listener;
        DownloadFile nextFile = DownloadManager2.getInstance().getNextDownload();
        downloadEmpty = nextFile == null;
        if (!downloadEmpty) {
            startFileDownload(canRetry(nextFile) ? nextFile : pickRetryFile());
        } else {
            Logger.log(Log.DEBUG, "BotDownloadController", "Nothing to download In Q");
        }
        return downloadEmpty;
    }

    /**
     * A null file is ignored. Any earlier file at the zip destination is deleted before the
     * transfer is posted; for queued name n the source is getZipPath(n) and the destination
     * getZipFilePath(n, ".zip").
     */
    private void startFileDownload(DownloadFile downloadFile) {
        if (downloadFile != null) {
            String path = downloadFile.getName();
            String file = path;
            String src = BotPaths.getZipPath(file);
            String dest = BotPaths.getZipFilePath(file, ".zip");
            File fd = new File(dest);
            if (fd.exists()) fd.delete();
            Logger.log(8, "BotDownloadController", "Downloading : " + file);
            downloadWorker.post(new DownloadTask(src, dest, 0, this));
        }
    }

    private void onDownloaded(int id, String file) {
        Logger.log(8, "BotDownloadController", "Downloaded : " + file);
        unzipWorker.post(new UnzipTask(id, file));
    }

    /**
     * Each extracted entry must be a folder/file path: the folder picks the store and the file
     * name is kept. Ids are offset from the bundle's transfer id, so bundle id 5 with its third
     * entry (i = 2) gives 10007. Script entries are also decrypted, and entries in any other
     * folder are skipped.
     */
    private void dispatchExtracted(int id, ArrayList<String> list) {
        for (int i = 0; i <= list.size() - 1; i++) {
            int _id = id + 10000 + i;
            String name = list.get(i);
            String type = name.split("/")[0];
            String fileName = name.split("/")[1];
            String absolutePath = AppStorage.getAppDir() + "/" + fileName;
            switch (type) {
                case "scripts":
                    BotScriptManager.getInstance().addCompletedScript(_id, fileName);
                    BotController.getInstance().decryptFile(fileName);
                    continue;
                case "images":
                    MediaDownloadManager.getInstance().addCompletedMedia(_id, fileName, absolutePath, AppStorage.MediaType.IMAGE);
                    break;
                case "audio":
                    MediaDownloadManager.getInstance().addCompletedMedia(_id, fileName, absolutePath, AppStorage.MediaType.AUDIO);
                    break;
                case "videos":
                    MediaDownloadManager.getInstance().addCompletedMedia(_id, fileName, absolutePath, AppStorage.MediaType.VIDEO);
                    break;
            }
        }
    }

    /**
     * Looks up the transfer that DownloadTask recorded. A type 1 completion tells scriptListener,
     * then marks the script COMPLETED in BotScriptManager.
     */
    @Override
    public void onStateChanged(int i, TransferState transferState) {
        DownloadFile df = transfers.get(i);
        switch (transferState) {
            case COMPLETED:
                switch (df.getType()) {
                    // A type 0 completion only hands the bundle to unzipping; its listener is told
                    // of success once unzipping is done.
                    case 0:
                        transfers.remove(i);
                        onDownloaded(i, df.getName());
                        break;
                    case 1:
                        transfers.remove(i);
                        // Inside case 1 the type is always 1, so this always picks scriptListener.
                        DownloadCallback done = df.getType() == 1 ? scriptListener : listener;
                        if (done != null)
                            done.onSuccess();
                        BotScriptManager.getInstance().setScriptState(StringUtils.substringBefore(df.getName(), ".json"), JobStatus.COMPLETED);
                        break;
                }
                break;
            case FAILED:
                // Its callback hears of every failure, but only type 0 files are marked ERROR,
                // counted toward the retry limit and followed by the next download.
                DownloadCallback failed = df.getType() == 1 ? scriptListener : listener;
                if (failed != null) failed.onFailure();
                switch (df.getType()) {
                    case 0:
                        DownloadManager2.getInstance().updateDownload(new DownloadFile(i, df.getName(), 0), JobStatus.ERROR);
                        Logger.log(8, "BotDownloadController", "Failed : " + df.getName());
                        incrementRetry(df);
                        downloadNext(null);
                        break;
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(int i, long l, long l1) {

    }

    @Override
    public void onError(int i, Exception e) {

    }

    /**
     * A file with no entry counts from 0, so its first failure stores 1.
     */
    private void incrementRetry(DownloadFile file) {
        if (retryCounts != null) {
            int count = retryCounts.get(file) == null ? 0 : retryCounts.get(file);
            retryCounts.put(file, count + 1);
        }
    }

    /**
     * Counts 0, 1 and 2 pass and 3 does not; a file that has never failed passes.
     */
    private boolean canRetry(DownloadFile df) {
        int retryLimit = 3;
        if (retryCounts != null && retryCounts.get(df) != null) {
            return retryCounts.get(df) < retryLimit;
        } else {
            return true;
        }
    }

    /**
     * Returns the last under-limit file met in iteration, and HashMap order is unspecified, so
     * which file wins is not fixed; returns null when none qualifies.
     */
    private DownloadFile pickRetryFile() {
        DownloadFile reTry = null;
        int retryLimit = 3;
        if (retryCounts != null) {
            for (Map.Entry<DownloadFile, Integer> entry : retryCounts.entrySet()) {
                if (entry.getValue() < retryLimit) {
                    reTry = entry.getKey();
                }
            }
        }
        return reTry;
    }

    /**
     * UnzipTask later rebuilds the zip path from the name stored here with getZipFilePath.
     */
    private void rememberTransfer(int id, String name, int type) {
        transfers.append(id, new DownloadFile(id, name, type));
    }

    public interface DownloadCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Runs on downloadWorker. A returned id of -1 means no transfer started, so nothing is removed
     * from the queue or recorded.
     */
    private class DownloadTask implements Runnable {
        String url;
        String localPath;
        int type;
        TransferListener listener;

        public DownloadTask(String url, String localPath, int type, TransferListener listener) {
            this.url = url;
            this.localPath = localPath;
            this.type = type;
            this.listener = listener;
        }

        @Override
        public void run() {
            int id = S3FileTransferHelper.getInstance().downloadFile(url, localPath, listener);
            if (id != -1) {
                String path = url;
                String name = AppStorage.getFileNameOrStem(path, false);
                switch (type) {
                    case 0:
                        // A started bundle is removed from DownloadManager2 once it has a transfer
                        // id.
                        DownloadManager2.getInstance().removeDownload(new DownloadFile(id, name, type));
                        break;
                    case 1:
                        BotScriptManager.getInstance().addInProgressScript(id, name);
                        break;
                }
                rememberTransfer(id, name, type);
            }
        }
    }

    /**
     * Runs on unzipWorker after a bundle's transfer completes; id is its transfer id and file is
     * the name recorded for it.
     */
    private class UnzipTask implements Runnable {
        int id;
        String file;

        public UnzipTask(int id, String file) {
            this.id = id;
            this.file = file;
        }

        @Override
        public void run() {
            String zip = BotPaths.getZipFilePath(file, ".zip");
            ArrayList<String> result = AppStorage.unzip(zip, BotPaths.getBotsDir());
            // The zip is deleted straight after extraction, before the entries are dispatched.
            new File(zip).delete();
            dispatchExtracted(id, result);
            DownloadManager2.getInstance().updateDownload(new DownloadFile(id, file, 0), JobStatus.COMPLETED);
            // The listener must be told before downloadNext(null) below, which resets it to null.
            if (listener != null) listener.onSuccess();
            Logger.log(Log.DEBUG, "BotDownloadController", "UnZipping success: " + file);
            // A true result means the queue is now empty, which is logged as an analytics event.
            if (downloadNext(null)) {

                FirebaseEventLogger.getInstance().
                        logStoryline(FirebaseEventLogger.catalogueAutoBotQueueEmptyEvent, null);

            }
        }
    }
}
