/*
 * Checks whether Google Play services are usable and shows at most one resolution dialog at a
 * time, held in a static field that the dismiss method later clears. The check returns true only
 * when the availability result is SUCCESS; any other result returns false, with a dialog for
 * errors the user can resolve and a log line for unsupported devices. The storage helpers report
 * free and total bytes on the data partition.
 */
package com.dordavia.sling.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class SystemUtils {
    /**
     * Shared by every caller, so a dialog opened for one activity stays here until
     * dismissPlayServicesDialog clears it.
     */
    private static Dialog dialog = null;
    public static boolean checkPlayServices(Activity activity) {
        boolean isGooglePlayServiceAvailable = true;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                // A new dialog is created only when none exists or the previous one is no longer
                // showing.
                if (dialog == null || (dialog != null && !dialog.isShowing())) {
                    // The casts require the activity to implement
                    // DialogInterface.OnCancelListener, and request code 9000 comes back to that
                    // activity when the dialog resolves.
                    dialog = apiAvailability.getErrorDialog(activity, resultCode, 9000, (DialogInterface.OnCancelListener) activity);
                    dialog.setOnCancelListener(null);
                    dialog.setOnCancelListener((DialogInterface.OnCancelListener) activity);
                    dialog.show();
                }
                isGooglePlayServiceAvailable = false;
            } else {
                isGooglePlayServiceAvailable = false;
                Log.i("SystemUtils", "This device is not supported for Google Play Services.");
            }
        }
        return isGooglePlayServiceAvailable;
    }
    public static void dismissPlayServicesDialog(Activity activity){
        // The dialog is matched to the activity by class alone, so any instance of the same
        // activity class clears it.
        if (dialog != null && ((ContextWrapper) dialog.getContext()).getBaseContext().getClass() == activity.getClass()) {
            if (dialog.isShowing())
                dialog.dismiss();
            dialog = null;
        }
    }
    public static long getAvailableStorageBytes() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Both factors are cast to long before multiplying, so 4096-byte blocks times 1,000,000
        // blocks yield 4,096,000,000 instead of overflowing an int.
        long bytesAvailable = (long) stat.getBlockSize() *
                (long) stat.getAvailableBlocks();
        return bytesAvailable;
    }
    public static long getTotalStorageBytes() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long bytesTotal = (long) stat.getBlockSize() *
                (long) stat.getBlockCount();
        return bytesTotal;
    }
}
