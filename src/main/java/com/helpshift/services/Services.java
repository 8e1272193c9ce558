/*
 * Static holder for the shared Platform and Storage implementations; each getter returns null
 * until its setter has been called.
 */
package com.helpshift.services;

public class Services {

    private static Platform platform;

    private static Storage storage;

    public static void setPlatform(Platform platform) {
        Services.platform = platform;
    }

    public static Platform getPlatform() {
        return platform;
    }

    public static Storage getStorage() {
        return storage;
    }

    public static void setStorage(Storage storage) {
        Services.storage = storage;
    }
}
