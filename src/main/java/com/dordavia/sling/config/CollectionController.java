/*
 * Keeps two JSON catalogs on disk, one of audio clips and one of text notes, in line with the
 * files in the collection folders, and manages the three downloaded collection archives and the
 * device thumbnail records. The sync methods load a catalog, drop entries whose file is gone, add
 * new files found on disk, sort newest first and save the result through the setters, which write
 * to disk on every change. Archive downloads go through the S3 transfer helper, and each one is
 * registered there with a Record holding its type code. The inner listener uses that Record to
 * unpack the finished zip, set a per-type flag in Preferences, or schedule a retry after a
 * failure.
 */
package com.dordavia.sling.config;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.common.framework.logging.Logger;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.network.S3FileTransferHelper;
import com.dordavia.sling.model.AudioCollectionItem;
import com.dordavia.sling.model.AudioCollectionList;
import com.dordavia.sling.model.NotesCollectionItem;
import com.dordavia.sling.model.NotesCollectionList;
import com.dordavia.sling.ui.ChatEventDispatcher;
import com.dordavia.sling.util.AppStorage;
import com.dordavia.sling.util.BackgroundHandler;
import com.dordavia.sling.util.FileHelper;
import com.dordavia.sling.util.JsonUtil;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.Record;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class CollectionController {

    /**
     * Set by the constructor. The static thumbnail helpers read it, so getInstance must have run
     * at least once before they are called; until then the field is null.
     */
    public static ContentResolver contentResolver;

    /**
     * Content URIs for the external images and videos tables and their thumbnail tables. The
     * refresh task reads them through the query helpers below.
     */
    public final static Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public final static Uri imageThumbnailsUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
    public final static Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    public final static Uri videoThumbnailsUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
    /**
     * Holds the current refresh task so that startImageCleanup does not start a second one while
     * one is pending or running.
     */
    private CollectionRefreshTask audioCleanupTask = null;
    private CollectionRefreshTask cleanupTask = null;
    /**
     * Maps a source image id to its thumbnail file path. loadMediaIds fills it from the whole
     * thumbnails table, removeStaleImages removes the ids that belong to collection images, and
     * deleteMediaRecords deletes the thumbnail rows for the ids left over.
     */
    private HashMap<Long, String> imagePaths = new HashMap<Long, String>();
    /**
     * Same role as imagePaths, but for video ids and video thumbnail paths.
     */
    private HashMap<Long, String> videoPaths = new HashMap<Long, String>();

    private static CollectionController instance;


    /**
     * Null until loadAudioCollection or syncAudioFiles runs. The getters and mutators dereference
     * it without a check, so a load must come first.
     */
    private AudioCollectionList audioCollection;
    /**
     * Null until loadNotesCollection or syncNoteFiles runs, with the same ordering rule as the
     * audio catalog.
     */
    private NotesCollectionList notesCollection;

    /**
     * Private so that instances come only from getInstance. It captures the application's content
     * resolver into the shared static field and then calls init.
     */
    private CollectionController() {
        contentResolver = UtterApp.appContext.getContentResolver();
        init();
    }

    /**
     * Creates the single instance on the first call and returns the same object on every later
     * call.
     */
    public static CollectionController getInstance() {
        if (instance == null) {
            instance = new CollectionController();
        }
        return instance;
    }

    public ArrayList<AudioCollectionItem> getAudioList() {
        return audioCollection.getAudioList();
    }

    /**
     * Replaces the list and then rewrites the whole catalog file before returning.
     */
    public void setAudioList(ArrayList<AudioCollectionItem> audioList) {
        audioCollection.setAudioList(audioList);
        saveAudioCollection();
    }

    /**
     * Follows ArrayList.add(int, E) rules: position must lie in 0..size. An out-of-range position
     * throws IndexOutOfBoundsException before anything is saved.
     */
    public void addAudioItem(int position, AudioCollectionItem audioObject) {
        audioCollection.getAudioList().add(position, audioObject);
        saveAudioCollection();
    }

    /**
     * Removes by index through ArrayList.remove(int), so position must lie in 0..size-1. The
     * catalog file is rewritten only after the removal succeeds.
     */
    public void removeAudioItem(int position) {
        audioCollection.getAudioList().remove(position);
        saveAudioCollection();
    }

    public ArrayList<NotesCollectionItem> getNotesList() {
        return notesCollection.getNotesList();
    }


    /**
     * Same save-after-change rule as setAudioList, applied to the notes catalog file.
     */
    public void setNotesList(ArrayList<NotesCollectionItem> notesList) {
        notesCollection.setNotesList(notesList);
        saveNotesCollection();
    }

    /**
     * Position must lie in 0..size; the notes catalog is saved after the insert.
     */
    public void addNoteItem(int position, NotesCollectionItem noteObject) {
        notesCollection.getNotesList().add(position, noteObject);
        saveNotesCollection();
    }

    /**
     * Index must lie in 0..size-1; the notes catalog is saved after the removal.
     */
    public void removeNoteItem(int position) {
        notesCollection.getNotesList().remove(position);
        saveNotesCollection();
    }

    /**
     * Returns true only when the file parsed into a non-null list. Every other path leaves a fresh
     * empty list, except an exception thrown while reading or parsing, which leaves the previous
     * value, or a fresh empty list if there was none. A missing file is created empty.
     */
    public boolean loadAudioCollection() {
        String path = getAudioCollectionPath();
        // An existing file is parsed. A missing file is created empty, so the next call takes this
        // branch and reads empty text.
        if (FileHelper.fileExists(path)) {
            try {
                String audioCollectionJson = FileHelper.readText(path);
                if (audioCollectionJson != null) {
                    // The parse result replaces the field directly, so a null result must be
                    // replaced with an empty list before returning.
                    audioCollection = JsonUtil.fromJson(audioCollectionJson, AudioCollectionList.class);
                    if (audioCollection != null) {
                        return true;
                    } else {
                        audioCollection = new AudioCollectionList();
                        return false;
                    }
                } else {
                    // Falls through past the try block to the final return false.
                    audioCollection = new AudioCollectionList();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Keeps an already loaded catalog when reading fails, so the entries held in
                // memory are not lost to a failed read.
                if (audioCollection == null) {
                    audioCollection = new AudioCollectionList();
                }
            }
            return false;
        } else {
            FileHelper.createEmptyFile(path);
            audioCollection = new AudioCollectionList();
            return false;
        }
    }

    /**
     * Follows the same rules as loadAudioCollection for the notes file. It returns true only when
     * the JSON parses into a non-null list, and otherwise leaves an empty list or the previous
     * one.
     */
    public boolean loadNotesCollection() {
        String path = getNotesCollectionPath();
        if (FileHelper.fileExists(path)) {
            try {
                String notesCollectionJson = FileHelper.readText(path);
                if (notesCollectionJson != null) {
                    notesCollection = JsonUtil.fromJson(notesCollectionJson, NotesCollectionList.class);
                    if (notesCollection != null) {
                        return true;
                    } else {
                        notesCollection = new NotesCollectionList();
                        return false;
                    }
                } else {
                    notesCollection = new NotesCollectionList();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (notesCollection == null) {
                    notesCollection = new NotesCollectionList();
                }
            }
            return false;
        } else {
            FileHelper.createEmptyFile(path);
            notesCollection = new NotesCollectionList();
            return false;
        }
    }

    /**
     * Lists only the entries directly inside path that are not directories, with no recursion,
     * keyed by absolute path. A missing or unreadable directory makes listFiles return null, which
     * yields an empty map, so the result is never null. The sync methods match catalog file paths
     * against these keys.
     */
    public HashMap<String, File> listFilesByPath(String path) {
        File dir = new File(path);
        HashMap<String, File> files = new HashMap<>();
        File[] fileItems = dir.listFiles();
        if (fileItems != null) {
            for (int i = 0; i < fileItems.length; i++) {
                File file = fileItems[i];
                if (!file.isDirectory()) {
                    files.put(file.getAbsolutePath(), file);
                }
            }
        }
        return files;
    }


    public void saveAudioCollection() {
        // Serializes the whole in-memory catalog each time, so every save rewrites the full file.
        String audioCollectionJson = JsonUtil.toJson(audioCollection);
        String path = getAudioCollectionPath();
        // Encodes explicitly as UTF-8 so the bytes do not depend on the platform's default
        // charset.
        byte[] audioCollectionBytes = audioCollectionJson.getBytes(Charset.forName("UTF-8"));
        FileHelper.writeBytes(path, audioCollectionBytes, false);
    }

    public void saveNotesCollection() {
        // Writes the notes catalog to its own file, with the same full-rewrite behaviour as
        // saveAudioCollection.
        String notesCollectionJson = JsonUtil.toJson(notesCollection);
        String path = getNotesCollectionPath();
        byte[] audioCollectionBytes = notesCollectionJson.getBytes(Charset.forName("UTF-8"));
        FileHelper.writeBytes(path, audioCollectionBytes, false);
    }

    /**
     * Example: the catalog holds A and B, and the folders hold B and C. A is dropped because its
     * file is gone, B stays and is taken out of the file map, and C is probed and added if it has
     * an audio track. The list is then sorted and saved.
     */
    public void syncAudioFiles() {
        loadAudioCollection();
        ArrayList<AudioCollectionItem> audioList = getAudioList();
        HashMap<String, File> audioFiles = listFilesByPath(AppStorage.getMediaDir(AppStorage.MessageFolder.COLLECTION, AppStorage.MediaType.AUDIO));
        // A second audio folder under the app directory is merged in. Both maps are keyed by
        // absolute path, so a file found through both folders counts once.
        HashMap<String, File> audioFiles2 = listFilesByPath(AppStorage.getAppDir() + File.separator + "sling_collection" + File.separator + "audio");
        if (audioFiles2 != null && !audioFiles2.isEmpty()) {
            audioFiles.putAll(audioFiles2);
        }
        if (audioFiles != null) {
            if (audioList != null && !audioList.isEmpty()) {
                Iterator<AudioCollectionItem> it = audioList.iterator();
                while (it.hasNext()) {
                    AudioCollectionItem item = it.next();
                    // Matches by exact string equality with the absolute-path key. An item whose
                    // stored path differs in form from the key is treated as a missing file and
                    // dropped.
                    if (audioFiles.get(item.getFilePath()) != null) {
                        // Removing the matched file leaves only files not yet in the catalog, and
                        // only those are probed and added below.
                        audioFiles.remove(item.getFilePath());
                    } else {
                        // Removes through the iterator, which is required to drop items during
                        // iteration without a ConcurrentModificationException.
                        it.remove();
                    }
                }
            }
            Set<String> paths = audioFiles.keySet();
            if (!paths.isEmpty()) {
                // One retriever is reused for all new files; each setDataSource call points it at
                // the next file.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                for (String path : paths) {
                    File file = audioFiles.get(path);
                    String hasAudio;
                    try {
                        retriever.setDataSource(path);
                        hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                    } catch (Exception e) {
                        // A file the retriever cannot open is skipped without logging and stays
                        // out of the catalog.
                        continue;
                    }
                    // Only files whose metadata reports an audio track, compared to "yes" ignoring
                    // case, are added. Other files in the folders are ignored.
                    if (hasAudio != null && hasAudio.equalsIgnoreCase("yes")) {
                        // A file without a reported duration is listed with a duration of 0.
                        String durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        // The timestamp comes from the file's last-modified time, and this is the
                        // value the sort below orders by.
                        AudioCollectionItem item = new AudioCollectionItem(path, FileHelper.getBaseName(path, false), file.lastModified(), durationString != null ? Long.parseLong(durationString) : 0);
                        audioList.add(item);
                    }
                }
            }
            // Sorts newest first and breaks ties by file name in ascending order. Example: items
            // (200,"b"), (100,"x") and (200,"a") sort to a, b, x.
            Collections.sort(audioList, new Comparator<AudioCollectionItem>() {
                @Override
                public int compare(AudioCollectionItem lhs, AudioCollectionItem rhs) {
                    if (lhs.getTimeStamp() < rhs.getTimeStamp()) return 1;
                    if (lhs.getTimeStamp() > rhs.getTimeStamp()) return -1;
                    if (lhs.getTimeStamp() == rhs.getTimeStamp()) {
                        return lhs.getFileName().compareTo(rhs.getFileName());
                    }
                    return 0;
                }
            });
            // Saving through the setter writes the pruned, extended and sorted list back to the
            // catalog file.
            setAudioList(audioList);
        } else {
            setAudioList(audioList);
        }

    }

    /**
     * Follows the same prune, add, sort and save steps as syncAudioFiles. A new file is added only
     * if its MIME type is text/plain, and its whole content is read into the note.
     */
    public void syncNoteFiles() {
        loadNotesCollection();
        ArrayList<NotesCollectionItem> notesList = getNotesList();
        HashMap<String, File> noteFiles = listFilesByPath(AppStorage.getMediaDir(AppStorage.MessageFolder.COLLECTION, AppStorage.MediaType.NOTE));
        // A second notes folder under the app directory is merged in, keyed by absolute path like
        // the first.
        HashMap<String, File> noteFiles2 = listFilesByPath(AppStorage.getAppDir() + File.separator + "sling_collection" + File.separator + "doc");
        if (noteFiles2 != null && !noteFiles2.isEmpty()) {
            noteFiles.putAll(noteFiles2);
        }
        if (noteFiles != null) {
            if (notesList != null && !notesList.isEmpty()) {
                Iterator<NotesCollectionItem> it = notesList.iterator();
                while (it.hasNext()) {
                    NotesCollectionItem note = it.next();
                    // A note whose file still exists is kept, and its path is removed from the
                    // map. A note whose file is gone is dropped from the list.
                    if (noteFiles.get(note.getFilePath()) != null) {
                        noteFiles.remove(note.getFilePath());
                    } else {
                        it.remove();
                    }
                }
            }
            Set<String> paths = noteFiles.keySet();
            if (!paths.isEmpty()) {
                for (String path : paths) {
                    File file = noteFiles.get(path);
                    String mimeType = FileHelper.getMimeType(file);
                    // The type comes from FileHelper.getMimeType and must equal text/plain
                    // ignoring case; any other file, or a null type, is skipped.
                    if (mimeType != null && mimeType.equalsIgnoreCase("text/plain")) {
                        String noteText;
                        try {
                            noteText = FileHelper.readText(path);
                            NotesCollectionItem note = new NotesCollectionItem(path, noteText, file.lastModified());
                            notesList.add(note);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Sorts newest first; notes with equal timestamps are ordered by their text in
            // ascending order.
            Collections.sort(notesList, new Comparator<NotesCollectionItem>() {
                @Override
                public int compare(NotesCollectionItem lhs, NotesCollectionItem rhs) {
                    if (lhs.getTimeStamp() < rhs.getTimeStamp()) return 1;
                    if (lhs.getTimeStamp() > rhs.getTimeStamp()) return -1;
                    if (lhs.getTimeStamp() == rhs.getTimeStamp()) {
                        return lhs.getNoteText().compareTo(rhs.getNoteText());
                    }
                    return 0;
                }
            });
            setNotesList(notesList);
        } else {
            setNotesList(notesList);
        }
    }

    /**
     * Load, save and sync all use this fixed file name inside the collection folder, so they
     * always refer to the same file.
     */
    public static String getAudioCollectionPath() {
        return AppStorage.getFolderDir(AppStorage.MessageFolder.COLLECTION) + File.separator + "audiocollection.data";
    }

    public static String getNotesCollectionPath() {
        return AppStorage.getFolderDir(AppStorage.MessageFolder.COLLECTION) + File.separator + "doccollection.data";
    }

    public void init() {

    }

    /**
     * Filters rows with a LIKE pattern on the DATA column, keeping only files whose path contains
     * "<appDir>/sling_collection/". Results are sorted descending by sortby. The sortby value is
     * concatenated into the ORDER BY clause, so it must be a column name; for example "_id" gives
     * "_id DESC".
     */
    public Cursor queryCollectionMedia(Uri baseUri, String sortby) {
        String sortOrder = sortby + " DESC";
        Cursor cursor = contentResolver.query(baseUri, null,
                MediaStore.MediaColumns.DATA + " like ? ",
                new String[]{"%" + AppStorage.getAppDir() + File.separator + "sling_collection" + File.separator + "%"}, sortOrder);
        return cursor;
    }

    /**
     * Same as queryCollectionMedia but with no row filter, so it returns the whole table.
     */
    public Cursor queryMedia(Uri baseUri, String sortby) {
        String sortOrder = sortby + " DESC";
        Cursor cursor = contentResolver.query(baseUri, null,
                null, null, sortOrder);
        return cursor;
    }


    /**
     * Fills videoPaths or imagePaths from the whole thumbnails table, mapping each source id to
     * its thumbnail file path. The map is not cleared first, so a repeated id overwrites the
     * earlier entry and entries from earlier runs stay.
     */
    private void loadMediaIds(boolean isVideo) {
        Cursor cursor;
        if (isVideo) {
            cursor = queryMedia(videoThumbnailsUri, MediaStore.Video.Thumbnails.VIDEO_ID);
            if (cursor != null) {
                // The getCount and moveToFirst guard skips the do-while loop on an empty cursor,
                // and the cursor is closed in both cases.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int pathCol = cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
                    int idCol = cursor.getColumnIndex(MediaStore.Video.Thumbnails.VIDEO_ID);
                    do {
                        String thisPath = cursor.getString(pathCol);
                        long id = cursor.getLong(idCol);
                        videoPaths.put(new Long(id), thisPath);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } else {
            cursor = queryMedia(imageThumbnailsUri, MediaStore.Images.Thumbnails.IMAGE_ID);
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int pathCol = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                    int idCol = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                    do {
                        String thisPath = cursor.getString(pathCol);
                        long id = cursor.getLong(idCol);
                        imagePaths.put(new Long(id), thisPath);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
    }

    /**
     * Asks the provider for the mini thumbnail of an image and returns null if the call throws.
     * The provider creates the thumbnail when none exists, which is why the refresh calls this
     * method and ignores the bitmap.
     */
    public static Bitmap getImageThumbnail(long id) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
        } catch (Exception e) {

        }
        return bitmap;
    }

    /**
     * Video counterpart of getImageThumbnail, with the same null-on-exception behaviour.
     */
    public static Bitmap getVideoThumbnail(long id) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(contentResolver, id, MediaStore.Video.Thumbnails.MINI_KIND, null);
        } catch (Exception e) {

        }
        return bitmap;
    }

    /**
     * For each image under the collection folder: if a thumbnail is known, its id leaves
     * imagePaths and the thumbnail is requested again when its file is missing; if no thumbnail is
     * known, one is requested. Afterwards imagePaths holds only thumbnails whose ids match no
     * collection image.
     */
    private void removeStaleImages() {
        Cursor imageCursor = queryCollectionMedia(imagesUri, MediaStore.Images.Media._ID);
        if (imageCursor != null) {
            if (imageCursor.getCount() > 0 && imageCursor.moveToFirst()) {
                int idCol = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                do {
                    long id = imageCursor.getLong(idCol);
                    // The long id is boxed to a Long here, so lookups and removals match the Long
                    // keys stored by loadMediaIds.
                    String path = imagePaths.get(id);
                    if (path != null) {
                        if (!FileHelper.fileExists(path)) {
                            getImageThumbnail(id);
                        }
                        imagePaths.remove(new Long(id));
                    } else {
                        getImageThumbnail(id);
                    }
                } while (imageCursor.moveToNext());
            }
            imageCursor.close();
        }
    }

    /**
     * Same steps as removeStaleImages, applied to collection videos and videoPaths.
     */
    private void removeStaleVideos() {
        Cursor videoCursor = queryCollectionMedia(videoUri, MediaStore.Video.Media._ID);
        if (videoCursor != null) {
            if (videoCursor.getCount() > 0 && videoCursor.moveToFirst()) {
                int idCol = videoCursor.getColumnIndex(MediaStore.Video.Media._ID);
                do {
                    long id = videoCursor.getLong(idCol);
                    String path = videoPaths.get(id);
                    if (path != null) {
                        if (!FileHelper.fileExists(path)) {
                            getVideoThumbnail(id);
                        }
                        videoPaths.remove(new Long(id));
                    } else {
                        getVideoThumbnail(id);
                    }
                } while (videoCursor.moveToNext());
            }
            videoCursor.close();
        }
    }

    /**
     * Deletes the thumbnail rows for every id still left in the chosen map, using one delete per
     * id with the numeric id concatenated into the selection. rowsDeleted adds up the counts the
     * resolver returns.
     */
    private void deleteMediaRecords(boolean isVideo) {
        int rowsDeleted = 0;
        if (isVideo) {
            if (videoPaths != null && !videoPaths.isEmpty()) {
                Iterator<Long> it = videoPaths.keySet().iterator();
                while (it.hasNext()) {
                    Long id = it.next();
                    rowsDeleted += contentResolver.delete(videoThumbnailsUri, MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id, null);
                }
            }
        } else {
            if (imagePaths != null && !imagePaths.isEmpty()) {
                Iterator<Long> it = imagePaths.keySet().iterator();
                while (it.hasNext()) {
                    Long id = it.next();
                    rowsDeleted += contentResolver.delete(imageThumbnailsUri, MediaStore.Images.Thumbnails.IMAGE_ID + "=" + id, null);
                }
            }
        }
    }


    /**
     * Starts a refresh task with isVideo false, unless one is already pending or running. A
     * finished task is replaced because an AsyncTask can execute only once.
     */
    public void startImageCleanup() {
        if (audioCleanupTask == null || audioCleanupTask.getStatus() == AsyncTask.Status.FINISHED) {
            audioCleanupTask = new CollectionRefreshTask(false);
            audioCleanupTask.execute();
        }
    }

    /**
     * Requests a media-scanner pass over path. The call is asynchronous and the completion
     * callback is empty, so the caller does not wait for the scan to end.
     */
    public void scanMediaFile(String path) {
        MediaScannerConnection.scanFile(UtterApp.appContext, new String[]{path
                }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Walks folder depth-first. It recurses into subdirectories and inserts one row per file into
     * the external images table, with the file's absolute path and the given MIME type. A folder
     * that does not exist inserts nothing.
     */
    public void insertMediaRecursively(File folder, String mime) {
        if (folder.exists()) {
            File[] files = folder.listFiles();
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                if (f.isDirectory()) {
                    insertMediaRecursively(f, mime);
                    continue;
                }

                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
                values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
                UtterApp.appContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
    }


    /**
     * Created on first use by scheduleRetryDownload. Reusing it lets removeCallbacks cancel a
     * retry of the same type that is still pending.
     */
    private BackgroundHandler handler;

    /**
     * Receives transfer events for collection downloads. It finds the Record stored under the
     * transfer id and reads its code as the download type: 1 for images, 2 for doc, 3 for audio.
     * Events for ids with no Record are ignored.
     */
    class S3CollectionsDownloadListener implements TransferListener {
        @Override
        public void onStateChanged(int id, TransferState state) {
            Logger.log(Log.INFO, "S3CollectionsDownloadListener: onStateChanged: state = " + state);
            S3FileTransferHelper helper = S3FileTransferHelper.getInstance();
            Record mediaInfo = (Record) helper.getUploadListeners().get(id);
            Logger.log(Log.INFO, "S3CollectionsDownloadListener: onStateChanged: mediaInfo " + (mediaInfo == null ? "is null" : "is not null"));
            if (mediaInfo != null) {
                int downloadType = mediaInfo.getCode();
                switch (state) {
                    case COMPLETED:
                        Logger.log(Log.INFO, "S3CollectionsDownloadListener: Collections Downloaded." + downloadType);
                        // Dropping the Record on completion makes any later event for this id fail
                        // the null check and do nothing.
                        helper.getUploadListeners().remove(Integer.valueOf(id));
                        // Builds the zip file name from the type. Example: type 2 gives
                        // "/doc.zip", so the archive imported is
                        // "<appDir>/sling_collection/doc.zip".
                        String itemPath = File.separator;
                        switch (downloadType) {
                            case 1:
                                // The flag is set before the import. If unzipping fails, the flag
                                // is true but the zip remains, which is the state
                                // checkDownloadedZips looks for to retry the import.
                                Preferences.getInstance().putBoolean("IS_COLLECTION_IMAGES_DOWNLOADED", true);
                                itemPath += "images";
                                break;
                            case 2:
                                Preferences.getInstance().putBoolean("IS_COLLECTION_DOCS_DOWNLOADED", true);
                                itemPath += "doc";
                                break;
                            case 3:
                                Preferences.getInstance().putBoolean("IS_COLLECTION_AUDIOS_DOWNLOADED", true);
                                itemPath += "audio";
                                break;
                        }
                        itemPath += ".zip";
                        boolean isUnzipped = AppStorage.importCollection(AppStorage.getAppDir() + File.separator + "sling_collection" + itemPath);
                        if (isUnzipped) {
                            // finishDownload deletes the zip, so this step is what turns a
                            // completed transfer into a finished one as isAllDownloaded sees it.
                            finishDownload(downloadType);
                        }
                        // Dispatched with the download type whether or not the import succeeded.
                        ChatEventDispatcher.dispatchEvent(8, 104, downloadType);
                        break;
                    case CANCELED:
                        Logger.log(Log.INFO, "CollectionController", "S3CollectionsDownloadListener: Collections Download Cancelled.");
                        break;
                    case FAILED:
                        Logger.log(Log.INFO, "CollectionController", "S3CollectionsDownloadListener: Collections Download Failed.");
                        // Only a failure schedules a retry; a cancelled transfer just logs.
                        scheduleRetryDownload(downloadType);
                        break;
                }
            }
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        }

        @Override
        public void onError(int id, Exception ex) {
            Logger.log(Log.DEBUG, "CollectionController", "S3CollectionsDownloadListener:onError");
        }

    }


    /**
     * Clears the type's flag, cancels any pending retry of the same type and posts a new one after
     * a delay of 60000L. Repeated failures therefore keep at most one pending retry per type. An
     * unknown type posts nothing.
     */
    private void scheduleRetryDownload(int downloadType) {
        if (handler == null) {
            handler = new BackgroundHandler();
        }
        switch (downloadType) {
            case 1:
                Preferences.getInstance().putBoolean("IS_COLLECTION_IMAGES_DOWNLOADED", false);
                handler.removeCallbacks(retryImagesRunnable);
                handler.postDelayed(retryImagesRunnable, 60000L);
                break;
            case 3:
                Preferences.getInstance().putBoolean("IS_COLLECTION_AUDIOS_DOWNLOADED", false);
                handler.removeCallbacks(retryAudiosRunnable);
                handler.postDelayed(retryAudiosRunnable, 60000L);
                break;
            case 2:
                Preferences.getInstance().putBoolean("IS_COLLECTION_DOCS_DOWNLOADED", false);
                handler.removeCallbacks(retryDocsRunnable);
                handler.postDelayed(retryDocsRunnable, 60000L);
                break;
        }
    }

    /**
     * One listener serves every download started here, since it tells transfers apart by their id.
     */
    private S3CollectionsDownloadListener downloadListener = null;
    private S3CollectionsDownloadListener retryDownloadListener = null;

    /**
     * Rechecks the images flag when it runs, so a retry does nothing if the images download
     * finished in the meantime. Otherwise it starts the images download again.
     */
    private Runnable retryImagesRunnable = new Runnable() {
        @Override
        public void run() {
            boolean downloaded = Preferences.getInstance().getBoolean("IS_COLLECTION_IMAGES_DOWNLOADED", false);
            if (!downloaded) {
                Logger.log(Log.INFO, "CollectionController", "Retrying Collection Images Download ");
                if (retryDownloadListener == null) {
                    retryDownloadListener = new S3CollectionsDownloadListener();
                }
                String localFilePath = AppStorage.getAppDir() + File.separator + "sling_collection" + File.separator + "images.zip";
                startDownload(1, "images");
            }
        }
    };

    /**
     * Audio counterpart of retryImagesRunnable, checking the audio flag and downloading type 3.
     */
    private Runnable retryAudiosRunnable = new Runnable() {
        @Override
        public void run() {
            boolean downloaded = Preferences.getInstance().getBoolean("IS_COLLECTION_AUDIOS_DOWNLOADED", false);
            if (!downloaded) {
                Logger.log(Log.INFO, "CollectionController", "Retrying Collection Audios Download ");
                if (retryDownloadListener == null) {
                    retryDownloadListener = new S3CollectionsDownloadListener();
                }
                String localFilePath = AppStorage.getAppDir() + File.separator + "sling_collection" + File.separator + "audio.zip";

                startDownload(3, "audio");
            }
        }
    };

    /**
     * Doc counterpart of retryImagesRunnable, checking the docs flag and downloading type 2.
     */
    private Runnable retryDocsRunnable = new Runnable() {
        @Override
        public void run() {
            boolean downloaded = Preferences.getInstance().getBoolean("IS_COLLECTION_DOCS_DOWNLOADED", false);
            if (!downloaded) {
                Logger.log(Log.INFO, "CollectionController", "Retrying Collection Docs Download ");
                if (retryDownloadListener == null) {
                    retryDownloadListener = new S3CollectionsDownloadListener();
                }
                String localFilePath = AppStorage.getAppDir() + File.separator + "sling_collection" + File.separator + "doc.zip";

                startDownload(2, "doc");
            }
        }
    };


    /**
     * A raw AsyncTask: runCleanup runs on a worker thread, and its Boolean result comes back as an
     * Object to onPostExecute on the main thread.
     */
    class CollectionRefreshTask extends AsyncTask {

        boolean isVideo = false;

        public CollectionRefreshTask(boolean isVideo) {
            super();
            this.isVideo = isVideo;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runCleanup(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onScanFinished((Boolean) o);
        }

        /**
         * The order matters. loadMediaIds must fill the map before removeStale removes the ids
         * still in use, and deleteMediaRecords must run last; otherwise thumbnails of collection
         * media would be deleted too. The scan request is asynchronous and is not waited on. The
         * method always returns true.
         */
        protected Boolean runCleanup(Object... params) {
            scanMediaFile(String.valueOf(Environment.getExternalStorageDirectory()));
            loadMediaIds(isVideo);
            if (isVideo) {
                removeStaleVideos();
            } else {
                removeStaleImages();
            }
            deleteMediaRecords(isVideo);
            return true;
        }

        /**
         * Dispatches an event whose second code depends on isVideo, then hands the result to
         * AsyncTask's own onPostExecute.
         */
        protected void onScanFinished(Boolean o) {
            if (o) {
                if (isVideo) {
                    ChatEventDispatcher.dispatchEvent(13, 65, null);
                } else {
                    ChatEventDispatcher.dispatchEvent(13, 64, null);
                }
            }
            super.onPostExecute(o);
        }
    }

    /**
     * True only when all three flags are set and none of the three zips is still on disk, since
     * finishDownload deletes each zip after a successful import. Example: all flags are true but
     * audio.zip exists, so the result is false.
     */
    public boolean isAllDownloaded() {
        boolean images = Preferences.getInstance().getBoolean("IS_COLLECTION_IMAGES_DOWNLOADED", false);
        boolean audios = Preferences.getInstance().getBoolean("IS_COLLECTION_AUDIOS_DOWNLOADED", false);
        boolean docs = Preferences.getInstance().getBoolean("IS_COLLECTION_DOCS_DOWNLOADED", false);
        boolean isAllDownloaded = images && audios && docs;
        isAllDownloaded = isAllDownloaded && !hasZipFile(1);
        isAllDownloaded = isAllDownloaded && !hasZipFile(3);
        isAllDownloaded = isAllDownloaded && !hasZipFile(2);
        return isAllDownloaded;
    }

    private boolean hasZipFile(int downloadType) {
        String filePath = getZipPath(downloadType);
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Maps type 1 to images, 2 to doc and 3 to audio. Any other value gives
     * "<appDir>/sling_collection/.zip".
     */
    private String getZipPath(int downloadType) {
        String itemPath = File.separator;
        switch (downloadType) {
            case 1:
                itemPath += "images";
                break;
            case 2:
                itemPath += "doc";
                break;
            case 3:
                itemPath += "audio";
                break;
        }
        itemPath += ".zip";
        String localFilePath = AppStorage.getAppDir() + File.separator + "sling_collection" + itemPath;
        return localFilePath;
    }

    /**
     * For images, it registers every extracted file in the media store, starts the refresh,
     * creates .nomedia and deletes .DS_Store files. For audio, it only creates .nomedia. Every
     * type then has its zip deleted, which marks it as done.
     */
    private void finishDownload(int downloadType) {

        if (downloadType == 1) {
            // The media rows are inserted before the refresh task starts, so that task's query
            // already finds them.
            insertMediaRecursively(new File(AppStorage.getAppDir() + File.separator + "sling_collection" + File.separator + "images"), "image/*");
            startImageCleanup();
            File noMedia = new File(AppStorage.getAppDir() + File.separator + "sling_collection" + File.separator + "images" + File.separator + ".nomedia");
            if (!noMedia.exists()) {
                try {
                    noMedia.createNewFile();
                } catch (IOException e) {
                    Logger.log(Log.INFO, "CollectionController", "Error creating .nomedia file");
                }
            }
            AppStorage.deleteFilesNamed(AppStorage.getAppDir() + File.separator + "sling_collection" + File.separator + "images", ".DS_Store");
        }
        if (downloadType == 3) {
            File noMedia = new File(AppStorage.getAppDir() + File.separator + "sling_collection" + File.separator + "audio" + File.separator + ".nomedia");
            if (!noMedia.exists()) {
                try {
                    noMedia.createNewFile();
                } catch (IOException e) {
                    Logger.log(Log.INFO, "CollectionController", "Error creating .nomedia file");
                }
            }

        }
        String localFilePath = getZipPath(downloadType);
        FileHelper.deleteFile(localFilePath);
        Logger.log(Log.INFO, "CollectionController", "S3CollectionsDownloadListener: Collections zip deleted " + localFilePath);
    }

    /**
     * Runs on a new BackgroundHandler. The Record stored under the transfer id is what lets the
     * listener map events back to this download type. A result of -1 is not registered.
     */
    private void startDownload(final int downloadType, final String zipName) {
        BackgroundHandler handler = new BackgroundHandler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener == null) {
                    downloadListener = new S3CollectionsDownloadListener();
                }
                String localFilePath = AppStorage.getAppDir() + File.separator + "sling_collection" + File.separator + zipName + ".zip";
                int downloadId = S3FileTransferHelper.getInstance().downloadFile(S3FileTransferHelper.getInstance().getTutorCollectionFolder() + zipName + ".zip", localFilePath, downloadListener);
                if (downloadId != -1) {
                    S3FileTransferHelper.getInstance().getUploadListeners().put(downloadId, new Record(downloadType, localFilePath));
                }
            }
        });
    }

    /**
     * Runs only when the collection folder exists and isAllDownloaded is false. It handles each
     * type whose flag is true but whose zip remains, in the order images, audio, docs. A
     * successful import is finished and announced; a failed one deletes the zip and downloads it
     * again. Types whose flag is false are not touched here.
     */
    public void checkDownloadedZips() {
        File collectionDir = new File(AppStorage.getAppDir() + File.separator + "sling_collection");
        if (collectionDir.exists()) {
            if (!isAllDownloaded()) {
                boolean images = Preferences.getInstance().getBoolean("IS_COLLECTION_IMAGES_DOWNLOADED", false);
                boolean audios = Preferences.getInstance().getBoolean("IS_COLLECTION_AUDIOS_DOWNLOADED", false);
                boolean docs = Preferences.getInstance().getBoolean("IS_COLLECTION_DOCS_DOWNLOADED", false);
                if (images && hasZipFile(1)) {
                    boolean isUnzipped = AppStorage.importCollection(getZipPath(1));
                    if (isUnzipped) {
                        finishDownload(1);
                        ChatEventDispatcher.dispatchEvent(8, 104, 1);
                    } else {
                        FileHelper.deleteFile(getZipPath(1));
                        startDownload(1, "images");
                    }
                }
                if (audios && hasZipFile(3)) {
                    boolean isUnzipped = AppStorage.importCollection(getZipPath(3));
                    if (isUnzipped) {
                        finishDownload(3);
                        ChatEventDispatcher.dispatchEvent(8, 104, 3);
                    } else {
                        FileHelper.deleteFile(getZipPath(3));
                        startDownload(3, "audio");
                    }
                }
                if (docs && hasZipFile(2)) {
                    boolean isUnzipped = AppStorage.importCollection(getZipPath(2));
                    if (isUnzipped) {
                        finishDownload(2);
                        ChatEventDispatcher.dispatchEvent(8, 104, 2);
                    } else {
                        FileHelper.deleteFile(getZipPath(2));
                        startDownload(2, "doc");
                    }
                }
            }
        }
    }

    /**
     * If the collection folder exists, it makes sure .nomedia exists in the images and audio
     * subfolders; createNewFile throws IOException when a subfolder is missing, and that is
     * logged. Otherwise, it starts all three downloads in one background task.
     */
    public void preloadCollectionData() {
        File collectionDir = new File(AppStorage.getAppDir() + File.separator + "sling_collection");
        Logger.log(Log.INFO, "CollectionController", "preLoadCollectionData: collectionsDir.exists() = " + collectionDir.exists());
        if (collectionDir.exists()) {
            File imageFolder = new File(AppStorage.getAppDir() + File.separator + "sling_collection" + File.separator + "images" + File.separator + ".nomedia");
            if (!imageFolder.exists()) {
                try {
                    imageFolder.createNewFile();
                } catch (IOException e) {
                    Logger.log(Log.INFO, "CollectionController", "Error creating .nomedia file");
                }
            }

            File audioFolder = new File(AppStorage.getAppDir() + File.separator + "sling_collection" + File.separator + "audio" + File.separator + ".nomedia");
            if (!audioFolder.exists()) {
                try {
                    audioFolder.createNewFile();
                } catch (IOException e) {
                    Logger.log(Log.INFO, "CollectionController", "Error creating .nomedia file");
                }
            }
        } else {
            BackgroundHandler handler = new BackgroundHandler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (downloadListener == null) {
                        downloadListener = new S3CollectionsDownloadListener();
                    }
                    // Downloads start in the order images, doc, audio. Each one started is
                    // registered with its type code so the shared listener can tell them apart.
                    String localFilePath = AppStorage.getAppDir() + File.separator + "sling_collection" + File.separator + "images.zip";
                    int downloadId = S3FileTransferHelper.getInstance().downloadFile(S3FileTransferHelper.getInstance().getTutorCollectionFolder() + "images.zip", localFilePath, downloadListener);
                    if (downloadId != -1) {
                        S3FileTransferHelper.getInstance().getUploadListeners().put(downloadId, new Record(1, localFilePath));
                    }
                    localFilePath = AppStorage.getAppDir() + File.separator + "sling_collection" + File.separator + "doc.zip";
                    downloadId = S3FileTransferHelper.getInstance().downloadFile(S3FileTransferHelper.getInstance().getTutorCollectionFolder() + "doc.zip", localFilePath, downloadListener);
                    if (downloadId != -1) {
                        S3FileTransferHelper.getInstance().getUploadListeners().put(downloadId, new Record(2, localFilePath));
                    }
                    localFilePath = AppStorage.getAppDir() + File.separator + "sling_collection" + File.separator + "audio.zip";
                    downloadId = S3FileTransferHelper.getInstance().downloadFile(S3FileTransferHelper.getInstance().getTutorCollectionFolder() + "audio.zip", localFilePath, downloadListener);
                    if (downloadId != -1) {
                        S3FileTransferHelper.getInstance().getUploadListeners().put(downloadId, new Record(3, localFilePath));
                    }
                }
            });
        }
    }

}
