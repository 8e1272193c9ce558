package com.dordavia.sling.config;

import android.util.Log;

import com.common.framework.logging.Logger;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.network.S3FileTransferHelper;
import com.dordavia.sling.util.AppStorage;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Keeps the app's log files under AppStorage's log folders: the day's logcat output (Logs), one
 * file per crash (Crash_Logs) and the connectivity log (Network_Logs). File names carry the day
 * (dd_MM_yy). The files are uploaded to the storage log folder, under the user's name.
 */
public class LoggerController {

    private static final String TAG = "LoggerController";
    private static final LoggerController instance = new LoggerController();
    private Process logcat;
    private boolean crashHandlerSet;

    public static LoggerController getInstance() {
        return instance;
    }

    /**
     * Safe to call again: it only (re)starts what is not running yet.
     */
    public synchronized void init() {
        // The flag stops a second init from wrapping the handler around itself.
        if (!crashHandlerSet) {
            // The earlier handler is kept and runs after the crash file is written, so whatever
            // handled crashes before still does.
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    writeCrashLog(thread, throwable);
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                }
            });
            crashHandlerSet = true;
        }
        // Also null after a failed exec, so a later init tries again.
        if (logcat == null) {
            startLogcat();
        }
    }

    private void startLogcat() {
        // The name holds today's date. A running capture keeps writing to the file it started
        // with, which is why updateLogs restarts it.
        String file = AppStorage.getLogsDir() + File.separator + AppStorage.formatDate("log_") + ".txt";
        try {
            // The array form passes the path as one argument, whatever characters it holds.
            logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "-f", file});
        } catch (IOException e) {
            Logger.log(Log.ERROR, TAG, "logcat capture not started: " + e.getMessage());
        }
    }

    private void writeCrashLog(Thread thread, Throwable throwable) {
        // The millisecond suffix gives two crashes on the same day separate files.
        File file = new File(AppStorage.getCrashLogsDir(), AppStorage.formatDate("crash_") + "_" + System.currentTimeMillis() + ".txt");
        // Try-with-resources closes the writer, so the trace is flushed to disk before the earlier
        // handler runs.
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            writer.println("Thread: " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            Logger.log(Log.ERROR, TAG, "crash log not written: " + e.getMessage());
        }
    }

    /**
     * Static synchronized locks the class, not the instance, so appends from different threads
     * don't interleave.
     */
    public static synchronized void appendNetworkLog(String text) {
        File file = new File(AppStorage.getNetworkLogsDir(), AppStorage.formatDate("network_") + ".txt");
        // Append mode keeps the day's earlier entries.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(text);
        } catch (IOException e) {
            Logger.log(Log.ERROR, TAG, "network log not written: " + e.getMessage());
        }
    }

    /**
     * The daily job: the logcat capture moves on to the new day's file, and the last day's logs
     * are uploaded.
     */
    public static void updateLogs() {
        // This is the same monitor init holds, so the two never start captures at once.
        synchronized (instance) {
            if (instance.logcat != null) {
                // The old process is stopped first, so two captures never write side by side.
                instance.logcat.destroy();
                instance.logcat = null;
            }
            instance.startLogcat();
        }
        // Runs outside the lock, so uploads don't hold up init.
        uploadDailyLogs();
    }

    /**
     * Uploads the log files of the last 24 hours.
     */
    public static void uploadDailyLogs() {
        // The window runs from now minus 24 hours to now, judged by last change, not by the date
        // in the name.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_YEAR, -1);
        for (String dir : new String[]{AppStorage.getLogsDir(), AppStorage.getCrashLogsDir(), AppStorage.getNetworkLogsDir()}) {
            upload(instance.listLogFilesBetween(new File(dir), from.getTime(), new Date()));
        }
    }

    /**
     * Asked for by the server (push LOG_PULL): uploads every log file whose name contains the
     * payload, e.g. a day "14_12_26"; an empty payload uploads them all.
     */
    public void pullLogs(String payload) {
        Logger.log(Log.INFO, TAG, "Log pull requested : " + payload);
        for (String dir : new String[]{AppStorage.getLogsDir(), AppStorage.getCrashLogsDir(), AppStorage.getNetworkLogsDir()}) {
            File[] files = new File(dir).listFiles();
            ArrayList<File> matching = new ArrayList<>();
            if (files != null) {
                for (File file : files) {
                    // A null payload matches every file. So does an empty one, since every name
                    // contains "".
                    if (payload == null || file.getName().contains(payload)) {
                        matching.add(file);
                    }
                }
            }
            // An empty array uploads nothing.
            upload(matching.toArray(new File[0]));
        }
    }

    private static void upload(File[] files) {
        String folder = S3FileTransferHelper.getInstance().getLogFolder();
        // Without a log folder nothing is uploaded and nothing is kept for later.
        if (folder == null) {
            return;
        }
        String user = UtterUserStore.getInstance().getSelfUserName();
        for (File file : files) {
            // The key is folder + user + "/" + name, for example "logs/" + "u1" + "/log_x.txt".
            // The folder must carry its own trailing separator.
            S3FileTransferHelper.getInstance().uploadFile(file.getPath(), folder + user + "/" + file.getName(), null, null);
        }
    }

    /**
     * Files in dir last changed between from and to.
     */
    public File[] listLogFilesBetween(File dir, Date from, Date to) {
        ArrayList<File> found = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Both bounds are inclusive.
                if (file.lastModified() >= from.getTime() && file.lastModified() <= to.getTime()) {
                    found.add(file);
                }
            }
        }
        return found.toArray(new File[0]);
    }
}
