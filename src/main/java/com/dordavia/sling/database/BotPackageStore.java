/*
 * Tracks download records for bot packages in the downloaded_bot_package table, matched by the
 * pair of package name and file type, with the state stored as a JobStatus ordinal and a
 * reDownloadRequired flag of 0 or 1. addPackage creates a NOT_STARTED row unless a finished,
 * current record already exists. markInProgress and setPackageState then move that row through its
 * states, and the find methods let a caller pick the next row to work on by state or flag. A
 * record counts as done only when its state is COMPLETED and its flag is 0. Every query goes
 * through the shared database object inherited from DbAccess.
 */
package com.dordavia.sling.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dordavia.sling.model.DownloadFile;
import com.dordavia.sling.status.JobStatus;

public class BotPackageStore extends DbAccess
{

    /**
     * Replaces any row for the same name and type with a fresh NOT_STARTED row, so each pair keeps
     * at most one row when added this way; a completed record without the redownload flag is left
     * untouched. Example: a package stored as COMPLETED with reDownloadRequired 1 fails
     * isDownloaded, so its old row is deleted and a new row with flag 0 is inserted.
     */
    public void addPackage(DownloadFile download) {
        int downloadId = download.getId();
        String packageName = download.getName();
        int fileType = download.getType();
        if (!isDownloaded(download)) {
            //first remove current rows matching package name and file type
            removePackage(download);

            ContentValues values = new ContentValues();
            values.put("downloadID", downloadId);
            values.put("packageName", packageName);
            // States are stored as enum ordinals, so reordering the JobStatus constants would
            // change the meaning of rows already in the table.
            values.put("downloadState", JobStatus.NOT_STARTED.ordinal());
            values.put("reDownloadRequired", 0);
            values.put("fileType", fileType);

            db.insertRow("downloaded_bot_package", null, values);
        }
    }

    /**
     * Also overwrites downloadID so the row points at the job now running; it updates every row
     * matching name and type, and changes nothing if addPackage never created one.
     */
    public void markInProgress(DownloadFile download) {
        int downloadId = download.getId();
        String where = "packageName=? and fileType=?";
        String[] whereArgs = new String[]{download.getName(), String.valueOf(download.getType())};

        ContentValues values = new ContentValues();
        values.put("downloadID", downloadId);
        values.put("downloadState", JobStatus.IN_PROGRESS.ordinal());

        db.updateRows("downloaded_bot_package", values, where, whereArgs);
    }
    /**
     * Returns false when no row exists, when the cursor is null, or when the first matching row is
     * not COMPLETED or is flagged for redownload; only the first row is read.
     */
    public boolean isDownloaded(DownloadFile download) {
        boolean result = false;
        String packageName = download.getName();
        int fileType = download.getType();

        //check for file download record
        boolean distinct = true;
        Cursor cursor = db.queryRows(distinct, "downloaded_bot_package",
                null, "packageName=? and fileType=?",
                new String[]{packageName, String.valueOf(fileType)}, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                //check if package is completed
                int packageState = cursor.getInt(cursor.getColumnIndex("downloadState"));
                boolean isComplete = packageState == JobStatus.COMPLETED.ordinal();

                //check if file needs to be redownloaded with newest file
                int reDownloadRequired = cursor.getInt(cursor.getColumnIndex("reDownloadRequired"));
                boolean needReDownload = reDownloadRequired == 1;

                result = isComplete && !needReDownload;
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Returns at most one IN_PROGRESS row because the limit is "1", or null when none exists; no
     * ordering is given, so with several matches the database decides which row comes back. The
     * DownloadFile is built from the cursor's current row.
     */
    public DownloadFile findInProgress() {
        DownloadFile download = null;
        boolean distinct = true;
        Cursor cursor = db.queryRows(distinct, "downloaded_bot_package",
                null,
                "downloadState" + "=?",
                new String[]{String.valueOf(JobStatus.IN_PROGRESS.ordinal())},
                null, null, null, String.valueOf(1));
        if (cursor != null) {
            if(cursor.moveToFirst()) {
                download = new DownloadFile(cursor);
            }

            cursor.close();
        }

        return download;
    }

    /**
     * Same query as findInProgress, but it selects a NOT_STARTED row.
     */
    public DownloadFile findNotStarted() {
        DownloadFile download = null;
        boolean distinct = true;
        Cursor cursor = db.queryRows(distinct, "downloaded_bot_package",
                null,
                "downloadState" + "=?",
                new String[]{String.valueOf(JobStatus.NOT_STARTED.ordinal())},
                null, null, null, String.valueOf(1));
        if (cursor != null) {
            if(cursor.moveToFirst()) {
                download = new DownloadFile(cursor);
            }

            cursor.close();
        }

        return download;
    }

    /**
     * Same query as findInProgress, but it selects an ERROR row.
     */
    public DownloadFile findError() {
        DownloadFile download = null;
        boolean distinct = true;
        Cursor cursor = db.queryRows(distinct, "downloaded_bot_package",
                null,
                "downloadState" + "=?",
                new String[]{String.valueOf(JobStatus.ERROR.ordinal())},
                null, null, null, String.valueOf(1));
        if (cursor != null) {
            if(cursor.moveToFirst()) {
                download = new DownloadFile(cursor);
            }

            cursor.close();
        }

        return download;
    }

    /**
     * Filters on the flag alone, whatever the state, so the row returned may also be in progress
     * or in error.
     */
    public DownloadFile findNeedingRedownload() {
        DownloadFile download = null;
        boolean distinct = true;
        Cursor cursor = db.queryRows(distinct, "downloaded_bot_package",
                null,
                "reDownloadRequired" + "=?",
                new String[]{String.valueOf(1)},
                null, null, null, String.valueOf(1));
        if (cursor != null) {
            if(cursor.moveToFirst()) {
                download = new DownloadFile(cursor);
            }

            cursor.close();
        }

        return download;
    }

    /**
     * Completing a package clears the flag so that isDownloaded then returns true; any other state
     * leaves the flag as it was.
     */
    public void setPackageState(DownloadFile download, JobStatus state) {
        //update download state for the package
        String where = "packageName=? and fileType=?";
        String[] whereArgs = new String[]{download.getName(), String.valueOf(download.getType())};

        ContentValues values = new ContentValues();
        values.put("downloadState", state.ordinal());

        //if package downloaded, mark package as no longer needing to be redownloaded
        if (state == JobStatus.COMPLETED) {
            values.put("reDownloadRequired", 0);
        }

        db.updateRows("downloaded_bot_package", values, where, whereArgs);
    }
    /**
     * Maps the boolean to 1 or 0, the only values the other queries compare against.
     */
    public void setRedownloadRequired(DownloadFile download, boolean isRequired) {
        String where = "packageName=? and fileType=?";
        String[] whereArgs = new String[]{download.getName(), String.valueOf(download.getType())};

        ContentValues values = new ContentValues();
        values.put("reDownloadRequired", isRequired ? 1 : 0);

        db.updateRows("downloaded_bot_package", values, where, whereArgs);
    }

    /**
     * Deletes every row for the name and type; addPackage relies on this before it inserts.
     */
    public void removePackage(DownloadFile download) {
        String where = "packageName=? and fileType=?";
        String[] whereArgs = new String[]{download.getName(), String.valueOf(download.getType())};
        db.deleteRow("downloaded_bot_package", where, whereArgs);
    }
    /**
     * Keeps only rows that isDownloaded would treat as done. Example: a COMPLETED row with flag 1
     * fails the first test but matches the second, so it is deleted.
     */
    public void removeIncomplete() {
        //remove any record that isn't complete or needs to be redownloaded
        String where = "downloadState!=? or reDownloadRequired=?";
        String[] whereArgs = {String.valueOf(JobStatus.COMPLETED.ordinal()), String.valueOf(1)};
        db.deleteRow("downloaded_bot_package", where, whereArgs);
    }

}
