/*
 * Builds file paths for bot data: absolute paths under the app directory's bots folder, and
 * relative paths that start with bots. The base directories are computed once, when the class
 * loads, from AppStorage.getAppDir at that moment.
 */
package com.dordavia.sling.util;

import java.io.File;

public class BotPaths {
    private static String delimiter = "_";

    private static String botsDir = AppStorage.getAppDir() + File.separator + "bots";
    private static String scriptsDir = botsDir + File.separator + "scripts";

    public static String getBotsDir() {
        return botsDir;
    }

    public static String getScriptsPath(String globalId) {
        return scriptsDir + File.separator + globalId;
    }

    public static String getZipPath(String globalId) {
        return "bots" + File.separator + "zips" + File.separator + globalId + ".zip";
    }
    public static String getZipFilePath(String globalId, String fileName) {
        // globalId and fileName are joined with no separator between them.
        return botsDir + File.separator + "zips" + File.separator + globalId + fileName;
    }

    public static String getScriptJsonPath(String globalId) {
        return "bots" + File.separator + "scripts" + File.separator + globalId + ".json";
    }

    public static String getScriptFilePath(String globalId, String fileName) {
        // For example, globalId abc and fileName x give the scripts directory plus abc_x.
        return getScriptsPath(globalId) + delimiter + fileName;
    }

    public static String joinWithDelimiter(String obj1, String obj2) {
        return obj1 + delimiter + obj2;
    }
}
