/*
 * Callers check a permission group through the shared instance and pass a request's grant results
 * to areAllGranted. A refusal the user made for good is recorded per group (storage, camera,
 * audio) under its own Preferences key. openAppSettings opens the app's system details screen,
 * where such a permission can still be granted.
 */
package com.dordavia.sling.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks, and the remembered "denied permanently" answers (kept in
 * Preferences).
 */
public class PermissionsHelper {

    /**
     * Both entries must be granted for hasStoragePermissions to be true.
     */
    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    private static final PermissionsHelper instance = new PermissionsHelper();

    public static PermissionsHelper getInstance() {
        return instance;
    }

    public boolean hasStoragePermissions(Context context) {
        return hasAll(context, STORAGE_PERMISSIONS);
    }

    public boolean hasCameraPermissions(Context context) {
        return hasAll(context, CAMERA_PERMISSIONS);
    }

    private boolean hasAll(Context context, String[] permissions) {
        for (String permission : permissions) {
            // Stops at the first permission not granted, so an empty array counts as all granted.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public boolean areAllGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        // An empty results array, which Android delivers when a request is interrupted, counts as
        // not granted, unlike hasAll on an empty array.
        return grantResults.length > 0;
    }

    public void openAppSettings(Activity activity) {
        // The package: URI selects this app's own details page in system settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public boolean isStoragePermissionDeniedPermanently() {
        // Each flag defaults to false, so a fresh install is treated as never refused. It stays as
        // set until its setter changes it.
        return Preferences.getInstance().getBoolean("STORAGE_PERMISSION_DENIED_PERMANENTLY", false);
    }

    public void setStoragePermissionDeniedPermanently(boolean denied) {
        Preferences.getInstance().putBoolean("STORAGE_PERMISSION_DENIED_PERMANENTLY", denied);
    }

    public boolean isCameraPermissionDeniedPermanently() {
        return Preferences.getInstance().getBoolean("CAMERA_PERMISSION_DENIED_PERMANENTLY", false);
    }

    public void setCameraPermissionDeniedPermanently(boolean denied) {
        Preferences.getInstance().putBoolean("CAMERA_PERMISSION_DENIED_PERMANENTLY", denied);
    }

    public boolean isAudioPermissionDeniedPermanently() {
        // Kept under its own key like the storage and camera flags, though no audio permission
        // check exists here.
        return Preferences.getInstance().getBoolean("AUDIO_PERMISSION_DENIED_PERMANENTLY", false);
    }

    public void setAudioPermissionDeniedPermanently(boolean denied) {
        Preferences.getInstance().putBoolean("AUDIO_PERMISSION_DENIED_PERMANENTLY", denied);
    }
}
