/*
 * Records media downloads in downloaded_media, one row per network path, holding the local path, a
 * MediaType ordinal, the download id and a JobStatus ordinal state. The add methods create the
 * table if it is absent, then replace any rows for the same path. The read methods return default
 * values when no row matches.
 */
package com.dordavia.sling.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dordavia.sling.status.JobStatus;
import com.dordavia.sling.util.AppStorage;

public class MediaStore2 extends DbAccess
{
    public void addInProgressMedia(int downloadId, String networkPath, String localPath, AppStorage.MediaType contentType) {
        // Runs on every add so the table exists before the delete and insert; once the table is
        // present, CREATE TABLE IF NOT EXISTS does nothing. The other methods do not create it, so
        // calling them first depends on the table already existing.
        db.execSql("CREATE TABLE IF NOT EXISTS downloaded_media ( _id integer primary key autoincrement  , downloadID INTEGER  , fileName TEXT  , mediaPath TEXT  , mediaType INTEGER  , mediaDownloadState INTEGER );");
        // Removing earlier rows for the path keeps a single row per network path.
        removeMedia(networkPath);

        ContentValues values = new ContentValues();
        values.put("downloadID", downloadId);
        values.put("fileName", networkPath);
        values.put("mediaPath", localPath);
        // Stored as an ordinal, so reordering the MediaType constants would change the meaning of
        // existing rows.
        values.put("mediaType", contentType.ordinal());
        values.put("mediaDownloadState", JobStatus.IN_PROGRESS.ordinal());
        db.insertRow("downloaded_media", null, values);

    }

    public void addCompletedMedia(int downloadId, String networkPath, String localPath, AppStorage.MediaType contentType) {
        db.execSql("CREATE TABLE IF NOT EXISTS downloaded_media ( _id integer primary key autoincrement  , downloadID INTEGER  , fileName TEXT  , mediaPath TEXT  , mediaType INTEGER  , mediaDownloadState INTEGER );");
        removeMedia(networkPath);

        ContentValues values = new ContentValues();
        values.put("downloadID", downloadId);
        values.put("fileName", networkPath);
        values.put("mediaPath", localPath);
        values.put("mediaType", contentType.ordinal());
        values.put("mediaDownloadState", JobStatus.COMPLETED.ordinal());
        db.insertRow("downloaded_media", null, values);
    }

    /**
     * Returns the row count reported by updateRows; 0 means no record exists for the name.
     */
    public long setMediaState(String fileName, JobStatus state) {
        long updateCount = 0;
        String where = "fileName=?";
        String[] whereArgs = new String[]{String.valueOf(fileName)};
        ContentValues values = new ContentValues();
        values.put("mediaDownloadState", state.ordinal());
        updateCount = db.updateRows("downloaded_media", values, where, whereArgs);
        return updateCount;
    }

    /**
     * An absent record or a null cursor reads as NOT_STARTED.
     */
    public int getMediaState(String fileName) {
        String[] columns = new String[]{"mediaDownloadState"};
        Cursor cursor = db.queryRows(true, "downloaded_media",columns, "fileName=?", new String[]{String.valueOf(fileName)},null,null,null,null);

        int mediaDownloadState = JobStatus.NOT_STARTED.ordinal();
        if (cursor != null) {
            if(cursor.moveToFirst()) {
                mediaDownloadState = cursor.getInt(cursor.getColumnIndex("mediaDownloadState"));
            }
            cursor.close();
        }
        return mediaDownloadState;
    }

    /**
     * Returns -1 when no record exists or the cursor is null, which callers can test for.
     */
    public int getMediaDownloadId(String fileName) {
        String[] columns = new String[]{"downloadID"};
        Cursor cursor = db.queryRows(true, "downloaded_media",columns, "fileName=?", new String[]{String.valueOf(fileName)},null,null,null,null);

        int downloadId = -1;
        if (cursor != null) {
            if(cursor.moveToFirst()) {
                downloadId = cursor.getInt(cursor.getColumnIndex("downloadID"));
            }
            cursor.close();
        }
        return downloadId;
    }

    public void removeMedia(String fileName) {
        db.deleteRow("downloaded_media", "fileName=?", new String[]{String.valueOf(fileName)});
    }


}
