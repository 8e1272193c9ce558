/*
 * Builds and hands out the app's folder tree on external storage and in the internal files
 * storage, creating each folder on demand, and unpacks zip archives into it. A static block sets
 * appDir and logDir when the class is first used, while usersDir is filled lazily by getUsersDir.
 * The per-user tree is appDir/users/<user>/<MessageFolder>/<MediaType>, and buildMediaFilePath
 * walks it top-down, with each getter on the way calling mkdirs for a missing level. Loading the
 * class reads string resources, so UtterApp.appContext must be set before first use.
 */
package com.dordavia.sling.util;

import android.os.Environment;
import android.util.Log;

import com.common.framework.logging.Logger;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.utter.mm.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AppStorage {

    /**
     * Root folder under external storage named after the app_name resource; set by createAppDir.
     */
    public static String appDir;
    /**
     * Set only by createUsersDir, so it stays null until getUsersDir is first called.
     */
    public static String usersDir;
    /**
     * Lives under the app's internal files directory rather than under external storage like
     * appDir.
     */
    public static String logDir;

    /**
     * Prefixes for generated media file names, read from resources once when the class loads.
     */
    public static final String audioNamePrefix = UtterApp.appContext.getString(R.string.str_audio_file_name_initial);
    public static final String noteNamePrefix = UtterApp.appContext.getString(R.string.str_note_file_name_initial);
    public static final String imageNamePrefix = UtterApp.appContext.getString(R.string.str_image_file_name_initial);
    public static final String videoNamePrefix = UtterApp.appContext.getString(R.string.str_video_file_name_initial);
    private static char[] hexDigits;

    /**
     * toString gives the folder name that getFolderDir appends under the current user's directory.
     */
    public enum MessageFolder {
        COLLECTION("Collection"), SENT("Sent"), RECEIVED("Received");
        private String val;

        MessageFolder(String val) {
            this.val = val;
        }

        @Override
        public String toString() {
            return val;
        }
    }

    /**
     * toString gives the subfolder name placed under a MessageFolder, for example AUDIO maps to
     * audio.
     */
    public enum MediaType {
        IMAGE("images"), AUDIO("audio"), NOTE("doc"), VIDEO("videos");
        private String val;

        MediaType(String val) {
            this.val = val;
        }

        @Override
        public String toString() {
            return val;
        }
    }

    static {
        // Runs once on first use of the class, so appDir and logDir are set before any static
        // method body runs.
        createAppDir();
        createLogDir();
        hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    }

    public static void createAppDir() {
        // The path is rebuilt on each call, so the root follows the current external storage
        // directory.
        appDir = Environment.getExternalStorageDirectory().toString() + File.separator + UtterApp.appContext.getString(R.string.app_name);
        File dir = new File(appDir);
        dir.mkdirs();
    }

    /**
     * Recreates the root if it was removed while the app runs, then returns the stored path.
     */
    public static String getAppDir() {
        File file = new File(appDir);
        if (!file.exists()) {
            createAppDir();
        }
        return appDir;
    }

    public static void createLogDir() {
        logDir = UtterApp.appContext.getFilesDir().toString() + File.separator + "Utter_Logs";
        File dir = new File(logDir);
        dir.mkdirs();
    }

    public static String getLogDir(){
        File file = new File(logDir);
        if (!file.exists()) {
            createLogDir();
        }
        return logDir;
    }

    public static void createUsersDir() {
        usersDir = getAppDir() + File.separator + "users";
        File dir = new File(usersDir);
        dir.mkdirs();
    }

    /**
     * Two cases rebuild the folder under getAppDir: no path stored yet, or the stored folder no
     * longer exists.
     */
    public static String getUsersDir() {
        if (StringUtils.isNullOrEmpty(usersDir)) {
            createUsersDir();
        } else {
            File file = new File(usersDir);
            if (!file.exists()) {
                createUsersDir();
            }
        }
        return usersDir;
    }

    public static String getLogsDir() {
        // Each log subfolder getter calls getLogDir first, so a removed parent is restored before
        // mkdirs runs on the child.
        String logsDir = getLogDir() + File.separator + "Logs";
        File logsFolder = new File(logsDir);
        if (!logsFolder.exists()) {
            logsFolder.mkdirs();
        }
        return logsDir;
    }

    /**
     * The argument is used as a prefix and not parsed: the current time in pattern dd_MM_yy is
     * appended to it.
     */
    public static String formatDate(String date) {
        return buildNameWithTimestamp(date, "dd_MM_yy");
    }

    public static String getCrashLogsDir() {
        String crashDir = getLogDir() + File.separator + "Crash_Logs";
        File crashFolder = new File(crashDir);
        if (!crashFolder.exists()) {
            crashFolder.mkdirs();
        }
        return crashDir;
    }

    public static String getNetworkLogsDir() {
        String networkDir = getLogDir() + File.separator + "Network_Logs";
        File networkFolder = new File(networkDir);
        if (!networkFolder.exists()) {
            networkFolder.mkdirs();
        }
        return networkDir;
    }

    /**
     * A non-empty USERS_DIRECTORY preference names the folder; otherwise getSelfUserName is used.
     * Example: an empty preference and self name alice give appDir/users/alice.
     */
    public static String getUserDir() {
        String userDirName = Preferences.getInstance().getString("USERS_DIRECTORY", "");
        if (userDirName.isEmpty())
            userDirName = UtterUserStore.getInstance().getSelfUserName();
        String userDir = new StringBuilder(getUsersDir()).append(File.separator).append(userDirName).toString();
        File file = new File(userDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return userDir;
    }

    public static String getUserProfileDir() {
        StringBuilder stringBuilder = new StringBuilder(getUserDir()).append(File.separator).append("profile");
        File file = new File(stringBuilder.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        return stringBuilder.toString();
    }

    /**
     * Extracts each entry under location and returns the names of file entries as stored in the
     * archive, not full paths. Any error, including an entry that resolves outside location, is
     * logged and ends extraction; files written so far stay on disk and their names are still
     * returned.
     */
    public static ArrayList<String> unzip(String zipFile, String location) {
        ArrayList<String> files = new ArrayList<>();
        try {
            InputStream fin = new FileInputStream(new File(zipFile));
            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fin));
            ZipEntry ze = zin.getNextEntry();
            File dir = new File(location);
            if (!dir.exists()) dir.mkdirs();

            while (ze != null) {

                String path = resolveZipEntryPath(location, ze.getName());
                if (!ze.isDirectory()) {
                    files.add(ze.getName());
                    writeZipEntry(zin, path);
                } else {
                    new File(path).mkdirs();
                }
                // Closing the entry before getNextEntry moves the stream to the next entry's
                // header.
                zin.closeEntry();
                ze = zin.getNextEntry();
            }
            zin.close();
            fin.close();
        } catch (Exception e) {
            Logger.log(Log.ERROR, "Error unzipping file: " + e);
        }
        return files;
    }

    /**
     * Same extraction as unzip but into appDir/sling_collection, reporting a boolean instead of a
     * name list; on IOException files already written are kept and false is returned.
     */
    public static boolean importCollection(String filePath) {
        String dir = getAppDir() + File.separator + "sling_collection";
        File collectionDir = new File(dir);
        if (!collectionDir.exists()) {
            collectionDir.mkdirs();
        }

        try {
            InputStream fin = new FileInputStream(new File(filePath));
            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fin));
            ZipEntry ze = zin.getNextEntry();
            while (ze != null) {

                String path = resolveZipEntryPath(dir, ze.getName());
                if (!ze.isDirectory()) {
                    writeZipEntry(zin, path);
                } else {
                    new File(path).mkdirs();
                }
                zin.closeEntry();
                ze = zin.getNextEntry();
            }
            zin.close();
            fin.close();
            return true;
        } catch (IOException e) {
            Logger.log(Log.ERROR, "" + e);
            return false;
        }
    }

    /**
     * Joins the entry name to baseDir and rejects it when its canonical form leaves baseDir.
     * Example: base /data/x with entry ../y.txt canonicalises to /data/y.txt, which does not start
     * with /data/x/, so an IOException is thrown. The added trailing separator stops /data/xy from
     * passing as inside /data/x. The joined, non-canonical path is what gets returned.
     */
    private static String resolveZipEntryPath(String baseDir, String entryName) throws IOException {
        String path = baseDir + File.separator + entryName;
        File base = new File(baseDir).getCanonicalFile();
        File target = new File(path).getCanonicalFile();
        String basePath = base.getPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!target.equals(base) && !target.getPath().startsWith(basePath)) {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
        return path;
    }

    /**
     * Copies the current entry until read returns -1, which ZipInputStream gives at the end of the
     * entry rather than of the archive, so the caller can continue with the next one. An existing
     * file at path is overwritten.
     */
    private static void writeZipEntry(ZipInputStream is, String path) throws IOException {
        // Parent folders are created here, so an archive without explicit directory entries
        // before its files still opens.
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        BufferedOutputStream fout = new BufferedOutputStream(new FileOutputStream(path));
        byte[] buffer = new byte[1024];
        int count;
        while ((count = is.read(buffer)) != -1) {
            fout.write(buffer, 0, count);
        }
        fout.close();
    }

    /**
     * The .nomedia marker is made only when the folder itself is first created, so it is not added
     * to a SENT folder that already exists without it.
     */
    public static String getFolderDir(MessageFolder folder) {
        StringBuilder strBuilder = new StringBuilder(getUserDir()).append(File.separator).append(folder.toString());
        File file = new File(strBuilder.toString());
        if (!file.exists()) {
            file.mkdirs();
            // a .nomedia marker keeps the media scanner out of the sent folder
            if (folder == MessageFolder.SENT) {
                File file1 = new File(strBuilder + File.separator + ".nomedia");
                if (!file1.exists()) {
                    try {
                        file1.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return strBuilder.toString();
    }

    public static String getMediaDir(MessageFolder folder, MediaType type) {
        StringBuilder strBuilder = new StringBuilder(getFolderDir(folder)).append(File.separator);
        strBuilder.append(type.toString());
        File file = new File(strBuilder.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        return strBuilder.toString();
    }

    /**
     * Example: SENT and AUDIO give getUserDir()/Sent/audio/ followed by the audio prefix, the
     * current time in pattern dd_MM_HH_mm_ss_SSS and .mp4; VIDEO also ends in .mp4. Only the
     * folders are created, not the file.
     */
    public static String buildMediaFilePath(MessageFolder folder, MediaType type) {
        StringBuilder strBuilder = new StringBuilder(getMediaDir(folder, type)).append(File.separator);
        switch (type) {
            case AUDIO:
                strBuilder.append(buildNameWithTimestamp(audioNamePrefix, "dd_MM_HH_mm_ss_SSS")).append(".mp4");
                break;
            case IMAGE:
                strBuilder.append(buildNameWithTimestamp(imageNamePrefix, "dd_MM_HH_mm_ss_SSS")).append(".png");
                break;
            case NOTE:
                strBuilder.append(buildNameWithTimestamp(noteNamePrefix, "dd_MM_HH_mm_ss_SSS")).append(".txt");
                break;
            case VIDEO:
                strBuilder.append(buildNameWithTimestamp(videoNamePrefix, "dd_MM_HH_mm_ss_SSS")).append(".mp4");
                break;
        }
        return strBuilder.toString();
    }

    /**
     * Gives the same name as buildMediaFilePath but with no folder and no extension, so callers
     * add the extension themselves.
     */
    public static String buildMediaFileName(MediaType type) {
        StringBuilder strBuilder = new StringBuilder();
        switch (type) {
            case AUDIO:
                strBuilder.append(buildNameWithTimestamp(audioNamePrefix, "dd_MM_HH_mm_ss_SSS"));
                break;
            case IMAGE:
                strBuilder.append(buildNameWithTimestamp(imageNamePrefix, "dd_MM_HH_mm_ss_SSS"));
                break;
            case NOTE:
                strBuilder.append(buildNameWithTimestamp(noteNamePrefix, "dd_MM_HH_mm_ss_SSS"));
                break;
            case VIDEO:
                strBuilder.append(buildNameWithTimestamp(videoNamePrefix, "dd_MM_HH_mm_ss_SSS"));
                break;
        }
        return strBuilder.toString();
    }

    /**
     * Unlike buildMediaFilePath the name comes from the caller; only the media folder is created,
     * not the file.
     */
    public static String resolveMediaFile(MessageFolder folder, MediaType type, String fileName) {
        StringBuilder strBuilder = new StringBuilder(getMediaDir(folder, type));
        strBuilder.append(File.separator).append(fileName);
        return strBuilder.toString();
    }

    public static String buildNameWithTimestamp(String name, String formatString) {
        return appendTimestamp(name, DateUtils.now(), formatString);
    }

    /**
     * buildNameWithTimestamp passes DateUtils.now() as millis; any other time can be given here to
     * name files after it.
     */
    public static String appendTimestamp(String name, long millis, String format) {
        return name + DateUtils.formatDate(format, millis);
    }

    public static String getFileName(String filePath) {
        File file = new File(filePath);
        return file.getName();
    }

    /**
     * With isFileName false the name is cut at its first dot, so archive.tar.gz yields archive, a
     * name without a dot is returned whole and .nomedia yields an empty string.
     */
    public static String getFileNameOrStem(String filePath, boolean isFileName) {
        File file = new File(filePath);
        String name = file.getName();
        if (!isFileName) {
            String[] splitName = name.split("\\.");
            name = splitName[0];
        }
        return name;
    }

    /**
     * Only the profile parent is created here; the Temp folder itself is not made.
     */
    public static String getTempDir() {
        return getProfileDir() + File.separator + "Temp";
    }

    public static String getTempDirWithPrefix(String prefix) {
        return getProfileDir() + File.separator + prefix + "Temp";
    }

    /**
     * Sits at users/Temp/profile, apart from the per-user folder returned by getUserProfileDir.
     */
    public static String getProfileDir() {
        StringBuilder stringBuilder = new StringBuilder(getTempRoot()).append(File.separator).append("profile");
        File file = new File(stringBuilder.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        return stringBuilder.toString();
    }

    public static String getTempRoot() {
        StringBuilder stringBuilder = new StringBuilder(getUsersDir()).append(File.separator).append("Temp");
        File file = new File(stringBuilder.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        return stringBuilder.toString();
    }

    public static String getProfileDirOf(String user) {
        StringBuilder stringBuilder = new StringBuilder(getUserDirOf(user)).append(File.separator).append("profile");
        File file = new File(stringBuilder.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        return stringBuilder.toString();
    }

    /**
     * Creates the folder for whatever user name is passed, not only the current user.
     */
    public static String getUserDirOf(String userName) {
        StringBuilder stringBuilder = new StringBuilder(getUsersDir()).append(File.separator).append(userName);
        File file = new File(stringBuilder.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        return stringBuilder.toString();
    }

    /**
     * Walks rootDir depth-first and collects paths of regular files other than .nomedia. list is
     * created only when the first file is found, so a null list with no files found comes back as
     * null.
     */
    public static ArrayList<String> collectFiles(String rootDir, ArrayList<String> list) {
        File rootDirFile = new File(rootDir);
        if (rootDirFile.exists()) {
            File[] fileArr = rootDirFile.listFiles();
            if (fileArr != null) {
                for (File file : fileArr) {
                    if (file.isFile() && !file.getName().equals(".nomedia")) {
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        // Files directly inside sling_collection/images/MyCollectionImages go to
                        // index 0, ahead of all others but in reverse listing order: a then b ends
                        // as b, a.
                        if (file.getParent().equals(getAppDir() + File.separator + "sling_collection"
                                + File.separator + "images" + File.separator + "MyCollectionImages")) {
                            list.add(0, file.getPath());
                        } else {
                            list.add(file.getPath());
                        }
                    } else if (file.isDirectory()) {
                        // The recursive call may create the list, so its return value has to be
                        // reassigned.
                        list = collectFiles(file.getAbsolutePath(), list);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Deletes each regular file named fileName anywhere below rootDir; directories with that name
     * are searched, not deleted, and the result of delete is not checked.
     */
    public static void deleteFilesNamed(String rootDir, String fileName) {
        File rootDirFile = new File(rootDir);
        if (rootDirFile != null && rootDirFile.exists()) {
            File[] fileArr = rootDirFile.listFiles();
            if (fileArr != null) {
                for (File file : fileArr) {
                    if (file.isFile() && file.getName().equals(fileName)) {
                        file.delete();
                    } else if (file.isDirectory()) {
                        deleteFilesNamed(file.getPath(), fileName);
                    }
                }
            }
        }
    }
}
