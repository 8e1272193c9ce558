/*
 * Singleton front for MediaStore2 that forwards every call unchanged, so callers record and query
 * media downloads through one shared store. Records are keyed by the network path, which is passed
 * as networkPath when adding and as fileName when querying, updating or removing. setMediaState
 * returns the number of rows updated, which is 0 when no record exists for that name.
 */
package com.dordavia.sling.database;

import com.dordavia.sling.util.AppStorage;

public class MediaDownloadManager
{
    private static final MediaDownloadManager instance = new MediaDownloadManager();
    private MediaStore2 media;

    private MediaDownloadManager()
    {
        media = new MediaStore2();
    }
    public static MediaDownloadManager getInstance()
    {
        return instance;
    }

    public void addInProgressMedia(int downloadId, String networkPath, String localPath, AppStorage.MediaType contentType) {
        media.addInProgressMedia(downloadId, networkPath, localPath, contentType);
    }

    public void addCompletedMedia(int downloadId, String networkPath, String localPath, AppStorage.MediaType contentType) {
        media.addCompletedMedia(downloadId, networkPath, localPath, contentType);
    }

    public long setMediaState(String fileName, com.dordavia.sling.status.JobStatus downloadStatus) {
        return media.setMediaState(fileName, downloadStatus);
    }
    public int getMediaState(String fileName) {
        return media.getMediaState(fileName);
    }
    public int getMediaDownloadId(String fileName) {
        return media.getMediaDownloadId(fileName);
    }

    public void removeMedia(String fileName) {
        media.removeMedia(fileName);
    }
}
