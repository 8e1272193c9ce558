/*
 * Keeps one record per script name in downloaded_bot_scripts, holding the download id, a JobStatus
 * ordinal state and a 0/1 redownload flag. Both add methods delete any existing rows for the name
 * before inserting, so a name keeps a single row. The readers fall back to default values when no
 * row exists.
 */
package com.dordavia.sling.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dordavia.sling.status.JobStatus;

public class BotScriptStore2 extends DbAccess
{
    /**
     * Deleting first keeps at most one row per script name and resets its flag to 0.
     */
    public void addInProgressScript(int downloadId, String scriptName) {
        removeScript(scriptName);

        ContentValues values = new ContentValues();
        values.put("downloadID", downloadId);
        values.put("scriptName", scriptName);
        values.put("downloadState", JobStatus.IN_PROGRESS.ordinal());
        values.put("reDownloadRequired", 0);
        db.insertRow("downloaded_bot_scripts", null, values);
    }
    /**
     * Identical to addInProgressScript except that the row starts in the COMPLETED state.
     */
    public void addCompletedScript(int downloadId, String scriptName) {
        removeScript(scriptName);

        ContentValues values = new ContentValues();
        values.put("downloadID", downloadId);
        values.put("scriptName", scriptName);
        values.put("downloadState", JobStatus.COMPLETED.ordinal());
        values.put("reDownloadRequired", 0);
        db.insertRow("downloaded_bot_scripts", null, values);
    }

    /**
     * With no row or a null cursor this returns the NOT_STARTED ordinal, so a missing script and
     * an unstarted one look the same to callers.
     */
    public int getScriptState(String scriptName) {
        Cursor cursor;
        boolean distinct = true;
        cursor = db.queryRows(distinct, "downloaded_bot_scripts",
                null,
                "scriptName" + "=?",
                new String[]{String.valueOf(scriptName)},
                null,null,null,null);

        int scriptState = JobStatus.NOT_STARTED.ordinal();
        if (cursor != null) {
            if(cursor.moveToFirst()) {
                scriptState = cursor.getInt(cursor.getColumnIndex("downloadState"));
            }
            cursor.close();
        }
        return scriptState;
    }

    /**
     * Updates existing rows only; no row is created when the name is missing.
     */
    public void setScriptState(String scriptName, JobStatus jobStatus) {
        String where = "scriptName=?";
        String[] whereArgs = {scriptName};

        ContentValues values = new ContentValues();
        values.put("downloadState", jobStatus.ordinal());

        db.updateRows("downloaded_bot_scripts", values, where, whereArgs);
    }
    public void setRedownloadRequired(String scriptName, boolean redownloadRequired) {
        String where = "scriptName=?";
        String[] whereArgs = {scriptName};

        ContentValues values = new ContentValues();
        values.put("reDownloadRequired", (redownloadRequired)? 1 : 0);
        db.updateRows("downloaded_bot_scripts", values, where, whereArgs);
    }

    /**
     * The query already filters on a flag of "1", so any returned row means true and no row means
     * false.
     */
    public boolean isRedownloadRequired(String scriptName) {
        boolean needReDownload = false;
        Cursor cursor;

        String[] selectFields = {"reDownloadRequired"};
        String selection = "scriptName=?"+" and "+"reDownloadRequired=?";
        String[] selectArgs = {scriptName,"1"};

        boolean distinct = true;
        cursor = db.queryRows(distinct, "downloaded_bot_scripts", selectFields, selection, selectArgs, null, null, null, null);
        if (cursor != null) {
            if(cursor.moveToFirst()) {
                int reDownloadRequired = cursor.getInt(cursor.getColumnIndex("reDownloadRequired"));
                needReDownload = reDownloadRequired == 1;
            }
            cursor.close();
        }
        return needReDownload;
    }

    /**
     * String.valueOf turns a null name into the text "null" rather than passing null as the
     * argument.
     */
    public void removeScript(String scriptName) {
        String where = "scriptName=?";
        db.deleteRow("downloaded_bot_scripts", where, new String[]{String.valueOf(scriptName)});

    }
}
