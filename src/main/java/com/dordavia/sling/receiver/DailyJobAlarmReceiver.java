/*
 * Runs the app's daily upkeep when an alarm broadcast arrives. The work is handed to a
 * BackgroundHandler, which first re-checks downloaded collection zips for non-default users whose
 * collections are not all downloaded, then updates logs.
 */
package com.dordavia.sling.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.common.framework.logging.Logger;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.config.CollectionController;
import com.dordavia.sling.config.LoggerController;
import com.dordavia.sling.util.BackgroundHandler;

/**
 * Receiver which handles AlarmManager for running daily jobs.
 */
public class DailyJobAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Posting to the handler keeps onReceive short, since the checks run through the handler
        // rather than inline in the receiver callback.
        new BackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.log(Log.DEBUG, "DailyJobAlarmReceiver", "Commencing Daily Jobs");
                // check for pending collections downloads.
                if (!UtterApp.isDefaultUserType && !CollectionController.getInstance().isAllDownloaded()) {
                    Logger.log(Log.DEBUG, "DailyJobAlarmReceiver", "Daily Job :checkAndHandleCollectionsStatus");
                    CollectionController.getInstance().checkDownloadedZips();
                }
                // check for Logs
                Logger.log(Log.DEBUG, "DailyJobAlarmReceiver", "Daily Job :handleDailyLogs");
                // Log handling runs on every firing, whether or not the collection check ran.
                LoggerController.updateLogs();
            }
        });
    }
}
