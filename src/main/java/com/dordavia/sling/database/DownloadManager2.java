/*
 * Singleton that forwards bookkeeping for DownloadFile records to one BotPackageStore created with
 * it. It also picks the next package to work on.
 */
package com.dordavia.sling.database;

import com.dordavia.sling.model.DownloadFile;
import com.dordavia.sling.status.JobStatus;

public class DownloadManager2 {
    private static final DownloadManager2 instance = new DownloadManager2();

    private BotPackageStore downloadDao;


    private DownloadManager2() {
        downloadDao = new BotPackageStore();
    }

    public static DownloadManager2 getInstance() {
        return instance;
    }

    public void addDownload(DownloadFile download) {
        downloadDao.addPackage(download);
    }

    public void removeDownload(DownloadFile download) {
        downloadDao.markInProgress(download);
    }

    /**
     * Tries each state in a fixed order and returns the first hit: a not-started package, then one
     * in progress, then one needing redownload, then one in error. Returns null when none exists.
     */
    public DownloadFile getNextDownload() {
        DownloadFile download = getQueuedDownload();
        if (download == null) {
            download = getActiveDownload();
        }
        if (download == null) {
            download = getCompletedDownload();
        }
        if (download == null) {
            download = getFailedDownload();
        }
        return download;
    }

    private DownloadFile getQueuedDownload() {
        return downloadDao.findNotStarted();
    }

    private DownloadFile getActiveDownload() {
        return downloadDao.findInProgress();
    }

    private DownloadFile getFailedDownload() {
        return downloadDao.findError();
    }

    private DownloadFile getCompletedDownload() {
        return downloadDao.findNeedingRedownload();
    }

    public void updateDownload(DownloadFile download, JobStatus status) {
        downloadDao.setPackageState(download, status);
    }

    public boolean hasDownload(DownloadFile downloadFile) {
        return downloadDao.isDownloaded(downloadFile);
    }

    /**
     * Passes isOutdated on to the store's setRedownloadRequired for this file.
     */
    public void markDownload(DownloadFile downloadFile, boolean isOutdated) {
        downloadDao.setRedownloadRequired(downloadFile, isOutdated);
    }

    public void clearDownloads() {
        downloadDao.removeIncomplete();
    }
}
