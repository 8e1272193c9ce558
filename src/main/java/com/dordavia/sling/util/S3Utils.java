package com.dordavia.sling.util;

import android.content.Context;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.config.AppConfigurationController;
import com.dordavia.sling.model.UtterStorageConfiguration;
import com.dordavia.sling.network.AppConfig;
import com.dordavia.sling.network.S3FileTransferHelper;

/**
 * The S3 client and transfer utility the app shares. A storageUrl in the storage configuration
 * points the client at that server (path-style addressing) instead of AWS.
 */
public class S3Utils {

    private static AmazonS3Client s3Client;
    private static TransferUtility transferUtility;

    /**
     * rebuild makes a new client from the current storage configuration and credentials.
     */
    public static TransferUtility getTransferUtility(Context context, boolean rebuild) {
        if (rebuild || transferUtility == null) {
            // The application context keeps a passed Activity from being held by this static.
            transferUtility = new TransferUtility(getS3Client(rebuild), context.getApplicationContext());
        }
        return transferUtility;
    }

    private static AmazonS3Client getS3Client(boolean rebuild) {
        if (rebuild || s3Client == null) {
            // Credentials are read when the client is built; new credentials or storage settings
            // need rebuild.
            s3Client = new AmazonS3Client(AppConfig.getInstance().getCredentialsProvider());
            UtterStorageConfiguration config = AppConfigurationController.getInstance().getStorageConfig();
            // Without a storageUrl the client keeps its default AWS endpoint.
            if (config != null && !StringUtils.isNullOrEmpty(config.getStorageUrl())) {
                s3Client.setEndpoint(config.getStorageUrl());
                // Path-style puts the bucket in the path (host/bucket/key) instead of the
                // hostname.
                s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            }
        }
        return s3Client;
    }

    public static TransferObserver getTransferObserver(int id) {
        // Reuses the current client; null when no transfer has that id.
        return getTransferUtility(UtterApp.appContext, false).getTransferById(id);
    }

    /**
     * Deletes the key from the app's bucket. Blocks on the network; false when it fails.
     */
    public static boolean deleteS3Object(String key) {
        try {
            // Service errors are AmazonClientException too, so a missing bucket or a refusal also
            // gives false.
            getS3Client(false).deleteObject(S3FileTransferHelper.getInstance().getBucket(), key);
            return true;
        } catch (AmazonClientException e) {
            return false;
        }
    }
}
