/*
 * Singleton front over BotScriptStore2 for tracking downloaded bot scripts. Most methods forward
 * straight to the store, while isScriptReady combines a file check under the app's bots/scripts
 * directory with the stored state and redownload flag, and deletes the record of any script it
 * finds not ready.
 */
package com.dordavia.sling.database;

import com.dordavia.sling.status.JobStatus;
import com.dordavia.sling.util.AppStorage;

import java.io.File;

public class BotScriptManager
{
    /**
     * Created eagerly at class load, so every caller shares this one store.
     */
    private static final BotScriptManager instance = new BotScriptManager();
    private BotScriptStore2 scripts;

    private BotScriptManager()
    {
        scripts = new BotScriptStore2();
    }
    public static BotScriptManager getInstance()
    {
        return instance;
    }

    public void addInProgressScript(int downloadId, String scriptName) {
        scripts.addInProgressScript(downloadId, scriptName);
    }
    public void addCompletedScript(int downloadId, String scriptName) {
        scripts.addCompletedScript(downloadId, scriptName);
    }

    /**
     * Ready means the file exists on disk and the record is COMPLETED. When markedForRedownload is
     * true, a set flag makes the script not ready and clears the flag; when it is false, the flag
     * is read but ignored. Any not-ready result removes the record, so the next lookup reports
     * NOT_STARTED. Example: file present, state COMPLETED, flag 1, markedForRedownload true → the
     * flag is cleared, the method returns false and the record is deleted.
     */
    public boolean isScriptReady(String scriptName, boolean markedForRedownload) {
        boolean isReady = false;

        //check if script exists and is downloaded
        String scriptsPath = AppStorage.getAppDir() + File.separator + "bots" + File.separator + "scripts";
        File scriptsDir = new File(scriptsPath);
        File scriptFile = new File(scriptsDir + File.separator + scriptName);
        boolean scriptFileExists = scriptFile.exists();
        boolean scriptDownloaded = getScriptState(scriptName) == JobStatus.COMPLETED.ordinal();
        if (scriptFileExists && scriptDownloaded) {
            isReady = true;
        }

        //check if file needs to be redownloaded with newest file
        boolean needReDownload = needsRedownload(scriptName);
        if (markedForRedownload) {
            //a script marked for redownload is not ready; clear the mark
            isReady = isReady && !needReDownload;
            if (needReDownload) {
                // Goes through the singleton, which is this same instance.
                BotScriptManager.getInstance().setScriptRedownload(scriptName, false);
            }
        }

        if (!isReady) {
            removeScript(scriptName);
        }
        return isReady;
    }

    public void setScriptState(String scriptName, JobStatus jobStatus) {
        scripts.setScriptState(scriptName, jobStatus);
    }

    public int getScriptState(String scriptName) {
        return scripts.getScriptState(scriptName);
    }

    public void setScriptRedownload(String scriptName, boolean redownloadRequired) {
        scripts.setRedownloadRequired(scriptName, redownloadRequired);
    }

    public boolean needsRedownload(String scriptName) {
        return scripts.isRedownloadRequired(scriptName);
    }

    public void removeScript(String scriptName) {
        scripts.removeScript(scriptName);
    }
}
