/*
 * Static helpers that read, write, rename and delete files by path and split file names into stem
 * and extension. The methods stand alone, except that renameKeepingExtension builds on
 * getParentPath and getExtension, and readText decodes the bytes from readBytes.
 */
package com.dordavia.sling.util;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileHelper {
    /**
     * Sizes the buffer from the file length and reads once; when fewer bytes arrive, the array is
     * trimmed to the count read.
     */
    public static byte[] readBytes(String filePath) throws IOException {
        RandomAccessFile f = new RandomAccessFile(filePath, "r");
        int len = (int) f.length();
        f.seek(0);
        byte[] data = new byte[len];
        int count = f.read(data);
        byte[] bytes;
        if (count == len) {
            bytes = data;
        } else {
            bytes = new byte[count];
            System.arraycopy(data, 0, bytes, 0, count);
        }
        f.close();
        return bytes;
    }

    /**
     * Decodes the bytes with the platform default charset.
     */
    public static String readText(String filePath) throws IOException {
        byte[] bytes = readBytes(filePath);
        return new String(bytes);
    }

    /**
     * Opening the stream creates the file, and empties it when append is false, even if data is
     * null. I/O errors give false instead of an exception.
     */
    public static boolean writeBytes(String filePath, byte[] data, boolean append) {
        try {
            FileOutputStream fop = new FileOutputStream(filePath, append);
            if (data != null)
                fop.write(data);
            fop.flush();
            fop.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only when a file existed at the path when checked; a null path gives false.
     */
    public static boolean deleteFile(String filePath){
        boolean deleted = false;
        if (filePath != null){
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
                deleted = true;
            }
        }
        return deleted;
    }

    /**
     * Text after the last dot: photo.tar.gz gives gz, a trailing dot gives an empty string and no
     * dot gives null.
     */
    public static String getExtension(File file) {
        String ext = null;
        String s = file.getName();

        if (s.contains(".")) {
            ext = s.substring(s.lastIndexOf(".") + 1);
        }
        return ext;
    }

    /**
     * With no dot, lastIndexOf returns -1, so the whole name is looked up; an unknown extension
     * gives null.
     */
    public static String getMimeType(File file) {
        String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
        String type = null;
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        type = mime.getMimeTypeFromExtension(extension);
        return type;
    }

    public static boolean fileExists(String path){
        File file = new File(path);
        return file.exists();
    }

    public static String getParentPath(File file){
        String path = file.getAbsolutePath();
        int idx = path.lastIndexOf(File.separator);
        String parentPath = path.substring(0, idx);
        return parentPath;
    }

    /**
     * Example: /x/a.png with newStem b becomes /x/b.png. Returns null if the file is missing or
     * renameTo fails.
     */
    public static String renameKeepingExtension(String path, String newStem){
        File oldFile = new File(path);
        String parentPath = getParentPath(oldFile);
        if (oldFile != null && oldFile.exists()){
            File from = new File (parentPath, oldFile.getName());
            String fileExt = getExtension(oldFile);
            if (fileExt != null)
                newStem = newStem + "." + fileExt;
            File to = new File (parentPath, newStem);
            if (from.renameTo(to)) {
                return to.getPath();
            }
        }
        return null;
    }

    /**
     * With withExtension false the name must contain a dot, since lastIndexOf returns -1 otherwise
     * and substring throws.
     */
    public static String getBaseName(String path, boolean withExtension){
        File file = new File(path);
        String fileName = file.getName();
        if (!withExtension){
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }
        return fileName;
    }

    /**
     * False when the file already exists or creation throws.
     */
    public static boolean createEmptyFile(String path){
        File file = new File(path);
        try {
            if (file.createNewFile())
                return true;
        }catch (java.io.IOException e){

        }
        return false;
    }
}
