/*
 * Storage settings that Gson reads from JSON: a stream URL, a storage URL, a bucket, three folder
 * names and an access key, each a string. The class declares no constructor, so it relies on the
 * implicit no-argument one, and each field stays null until JSON or a setter fills it. Nothing
 * here joins the URL, bucket and folder names into a path.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class UtterStorageConfiguration {

    /**
     * Each SerializedName repeats its field name, so renaming a field keeps its JSON key, while
     * changing an annotation changes which key Gson reads and writes.
     */
    @SerializedName("videoStreamUrl")
    private String videoStreamUrl;
    @SerializedName("storageUrl")
    private String storageUrl;
    @SerializedName("storageBucket")
    private String storageBucket;
    @SerializedName("storageMediaFolder")
    private String storageMediaFolder;
    @SerializedName("storageLogFolder")
    private String storageLogFolder;
    @SerializedName("storageProfileFolder")
    private String storageProfileFolder;
    @SerializedName("storageAccessKey")
    private String storageAccessKey;

    public String getVideoStreamUrl() {
        return videoStreamUrl;
    }

    public void setVideoStreamUrl(String videoStreamUrl) {
        this.videoStreamUrl = videoStreamUrl;
    }

    public String getStorageUrl() {
        return storageUrl;
    }

    public void setStorageUrl(String storageUrl) {
        this.storageUrl = storageUrl;
    }

    public String getStorageBucket() {
        return storageBucket;
    }

    public void setStorageBucket(String storageBucket) {
        this.storageBucket = storageBucket;
    }

    public String getStorageMediaFolder() {
        return storageMediaFolder;
    }

    public void setStorageMediaFolder(String storageMediaFolder) {
        this.storageMediaFolder = storageMediaFolder;
    }

    public String getStorageProfileFolder() {
        return storageProfileFolder;
    }

    public void setStorageProfileFolder(String storageProfileFolder) {
        this.storageProfileFolder = storageProfileFolder;
    }

    public String getStorageAccessKey() {
        return storageAccessKey;
    }

    public void setStorageAccessKey(String storageAccessKey) {
        this.storageAccessKey = storageAccessKey;
    }

    public String getStorageLogFolder() {
        return storageLogFolder;
    }

    public void setStorageLogFolder(String storageLogFolder) {
        this.storageLogFolder = storageLogFolder;
    }
}
