/*
 * Uploads and downloads files to the configured S3 bucket through a single shared TransferUtility.
 * The utility is created lazily, and only once a credentials provider exists, so early calls find
 * no utility. Bucket and folder names are read from the storage configuration on each call.
 * Transfer starts return the observer's transfer id, or -1 when inputs are empty or the transfer
 * could not start, and that id is what resumeDownload takes later. Two id-keyed listener maps are
 * kept for callers to share.
 */
package com.dordavia.sling.network;

import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.common.framework.logging.Logger;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.config.AppConfigurationController;
import com.dordavia.sling.model.UtterStorageConfiguration;
import com.dordavia.sling.util.DownloadStateListener;
import com.dordavia.sling.util.Record;
import com.dordavia.sling.util.S3Utils;
import com.dordavia.sling.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class S3FileTransferHelper {

    private static final S3FileTransferHelper INSTANCE = new S3FileTransferHelper();
    private TransferUtility transferUtility;
    /**
     * Returned directly by its getter, so callers share and change this same map.
     */
    private HashMap<Integer, Record> uploadListeners = new HashMap<>();
    /**
     * Returned directly by its getter, like the upload map.
     */
    private HashMap<Integer, DownloadStateListener> downloadListeners = new HashMap<>();

    public static S3FileTransferHelper getInstance() {
        return INSTANCE;
    }

    private S3FileTransferHelper() {
    }

    /**
     * Replaces any existing utility, so calling it again builds a new one.
     */
    public void initialize() {
        this.transferUtility = S3Utils.getTransferUtility(UtterApp.appContext, true);
        Logger.log(Log.DEBUG, "S3FileTransferHelper", "S3FileTransferHelper initialized");
    }

    /**
     * Builds the utility on first use only when a credentials provider is available; otherwise it
     * returns null and retries on the next call.
     */
    private TransferUtility getTransferUtility() {
        if (this.transferUtility == null) {
            if (AppConfig.getInstance().getCredentialsProvider() != null) {
                initialize();
            }
        }

        return this.transferUtility;
    }

    /**
     * Needs a bucket, a file path and a key; any missing one returns -1 without starting an
     * upload.
     */
    public int uploadFile(String filePath,
                          String fileKey,
                          TransferListener uploadListener,
                          Map<String, String> metaData) {
        int requestId = -1;
        if (!StringUtils.isNullOrEmpty(getBucket())
                && !StringUtils.isNullOrEmpty(filePath)
                && !StringUtils.isNullOrEmpty(fileKey)) {
            try {

                File file = new File(filePath);

                TransferObserver observer;

                // User metadata is attached only when a map is given; null uploads without
                // metadata.
                if(metaData != null) {
                    ObjectMetadata s3Meta = new ObjectMetadata();
                    s3Meta.setUserMetadata(metaData);
                    observer = getTransferUtility().upload(getBucket(), fileKey, file, s3Meta);
                } else {
                    observer = getTransferUtility().upload(getBucket(), fileKey, file);
                }

                if (uploadListener != null) {
                    observer.setTransferListener(uploadListener);
                }

                // This id is the handle for tracking or resuming the transfer.
                requestId = observer.getId();
            } catch (Exception ex) {
                // Any exception raised while starting the upload is logged and the method returns
                // -1.
                Logger.log(Log.ERROR, "S3FileTransferHelper", "uploadFile " + ex.getMessage());
            }
        }

        return requestId;
    }

    /**
     * Needs a bucket, a key and a target file name; otherwise it returns -1.
     */
    public int downloadFile(String fileKey, String fileName, TransferListener downloadListener) {
        int requestId = -1;

        if (!StringUtils.isNullOrEmpty(getBucket())
                && !StringUtils.isNullOrEmpty(fileKey)
                && !StringUtils.isNullOrEmpty(fileName)) {

            File file = new File(fileName);
            // The transfer utility is null until a credentials provider exists.
            TransferUtility utility = getTransferUtility();
            if (utility == null) {
                return requestId;
            }
            TransferObserver observer = utility.download(getBucket(), fileKey, file);

            if (downloadListener != null) {
                observer.setTransferListener(downloadListener);
            }

            requestId = observer.getId();
        }

        return requestId;
    }

    /**
     * -1 as input returns -1 at once. The transfer is resumed even without a listener, but its id
     * comes back only when a listener is attached; otherwise the result is -1.
     */
    public int resumeDownload(int requestID, TransferListener downloadListener) {
        if (requestID != -1) {
            TransferUtility utility = getTransferUtility();
            if (utility == null) {
                return -1;
            }
            TransferObserver observer = utility.resume(requestID);

            if (downloadListener != null) {
                Logger.log(Log.INFO, "S3FileTransferHelper", "Resuming file download of id " + requestID);
                observer.setTransferListener(downloadListener);
                return observer.getId();
            }
        }

        return -1;
    }

    /**
     * Read fresh from the storage configuration on each call; null when there is none, which
     * blocks uploads and downloads.
     */
    public String getBucket() {
        UtterStorageConfiguration storageConfiguration = AppConfigurationController.getInstance().getStorageConfig();
        String bucketName = storageConfiguration == null ? null : storageConfiguration.getStorageBucket();
        return bucketName;
    }

    /**
     * Appends a slash to the configured log folder; with no configuration it returns null.
     */
    public String getLogFolder() {
        UtterStorageConfiguration storageConfiguration = AppConfigurationController.getInstance().getStorageConfig();
        String bucketName = storageConfiguration == null ? null : storageConfiguration.getStorageLogFolder() + "/";
        return bucketName;
    }

    /**
     * Appends a slash to the configured media folder, giving a key prefix such as media/ for a
     * folder named media.
     */
    public String getMediaFolder() {
        UtterStorageConfiguration storageConfiguration = AppConfigurationController.getInstance().getStorageConfig();
        String bucketName = storageConfiguration == null ? null : storageConfiguration.getStorageMediaFolder() + "/";
        return bucketName;
    }

    /**
     * Appends a slash to the configured profile folder; null without configuration.
     */
    public String getProfileFolder() {
        UtterStorageConfiguration storageConfiguration = AppConfigurationController.getInstance().getStorageConfig();
        String bucketName = storageConfiguration == null ? null : storageConfiguration.getStorageProfileFolder() + "/";
        return bucketName;
    }

    /**
     * A fixed prefix that does not depend on the storage configuration.
     */
    public String getTutorCollectionFolder() {
        return "tutorCollections" + "/";
    }

    /**
     * Null when no storage configuration is loaded.
     */
    public String getAccessKey() {
        UtterStorageConfiguration storageConfiguration = AppConfigurationController.getInstance().getStorageConfig();
        String accessKey = storageConfiguration == null ? null : storageConfiguration.getStorageAccessKey();
        return accessKey;
    }

    public HashMap<Integer, Record> getUploadListeners() {
        return uploadListeners;
    }

    public HashMap<Integer, DownloadStateListener> getDownloadListeners() {
        return downloadListeners;
    }
}
