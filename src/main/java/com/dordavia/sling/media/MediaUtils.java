/*
 * Holds the app's audio recorder and static helpers for thumbnails and content URI paths. One
 * MediaRecorder lives in the singleton. startRecording first stops any recording in progress, then
 * records HE-AAC audio in MPEG-4 to a new file in the sent or collection folder. stopRecording
 * returns that file's path only when the recorder stops cleanly. A persisted flag, read when the
 * instance is created and set by the recorder's error listener, forces a 16 kHz sampling rate on
 * later recordings. Thumbnails come either from ThumbnailUtils, scaled to a requested size, or
 * from the MediaStore by looking up a file's row ID by its path.
 */
package com.dordavia.sling.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.common.framework.logging.Logger;
import com.dordavia.sling.ui.ChatEventDispatcher;
import com.dordavia.sling.util.AppStorage;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;

import java.io.IOException;

public class MediaUtils {

    private static String logTag = "MediaUtils";
    private final static MediaUtils instance = new MediaUtils();
    private MediaRecorder recorder;
    private String outputPath = null;
    /**
     * Starts from the persisted flag, so a device that hit the recording error in an earlier
     * session uses the fallback rate at once.
     */
    private boolean useFallbackSampleRate = Preferences.getInstance().getBoolean("AUDIO_RECORDING_DEFAULT_SAMPLING_RATE_ERROR", false);

    private MediaUtils() {
    }

    public static MediaUtils getInstance() {
        return instance;
    }

    /**
     * This method returns the thumbnail of a video, created through ThumbnailUtils.
     *
     * @param videoPath          Video File Path
     * @param thumbnailMaxHeight Expected Thumbnail Height
     * @param thumbnailMaxWidth  Expected Thumbnail Width
     * @return Bitmap of the scaled video thumbnail
     */
    public Bitmap getVideoThumbnail(String videoPath, int thumbnailMaxWidth, int thumbnailMaxHeight) {
        // Null when no frame can be taken (also with no file yet: newer Android throws on a null
        // path), and then no scaling is done.
        Bitmap thumbnail = videoPath == null ? null : ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        if (thumbnail != null) {
            thumbnail = scaleThumbnail(thumbnail, thumbnailMaxWidth, thumbnailMaxHeight);
        }

        return thumbnail;
    }


    public static Bitmap getVideoThumbnailFromMediaStore(ContentResolver resolver, String videoPath, int kind) {
        Bitmap thumbnail = null;
        try {
            // Finds the MediaStore row whose DATA column equals videoPath. Only the first match's
            // _ID is used.
            Cursor cursor = resolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media._ID},
                    MediaStore.Video.Media.DATA + "=?",
                    new String[]{videoPath},
                    null
            );

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    // The cursor is closed before the thumbnail is fetched. When no row matches,
                    // the result stays null.
                    cursor.close();
                    thumbnail = MediaStore.Video.Thumbnails.getThumbnail(resolver, id, kind, null);
                } else {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // Any exception is only logged, and null is returned.
            Logger.log(Log.ERROR, logTag, "Exception in getVideoThumbnail :" + e.getMessage());
        }

        return thumbnail;
    }


    public static Bitmap getImageThumbnailFromMediaStore(ContentResolver resolver, String imagePath, int sampleSize) {
        Bitmap thumbnail = null;
        try {
            Cursor cursor = resolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATA + "=?",
                    new String[]{imagePath},
                    null
            );

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    cursor.close();
                    // sampleSize is passed as the thumbnail kind argument.
                    thumbnail = MediaStore.Images.Thumbnails.getThumbnail(resolver, id, sampleSize, null);
                } else {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Logger.log(Log.ERROR, logTag, "Exception in getImageThumbnail :" + e.getMessage());
        }

        return thumbnail;
    }

    /**
     * extractThumbnail scales and center-crops to exactly reqWidth by reqHeight, so a source with
     * a different aspect ratio loses its edges.
     */
    public Bitmap scaleThumbnail(Bitmap thumbnail, int reqWidth, int reqHeight) {
        // Finally, scale to height and width as required
        return ThumbnailUtils.extractThumbnail(thumbnail, reqWidth, reqHeight);
    }

    public void startRecording(final boolean recordingForChat) {
        try {
            // Finishing any previous recording first keeps only one recorder open. That
            // recording's path is discarded.
            stopRecording();
            outputPath = recordingForChat ? AppStorage.buildMediaFilePath(AppStorage.MessageFolder.SENT, AppStorage.MediaType.AUDIO) : AppStorage.buildMediaFilePath(AppStorage.MessageFolder.COLLECTION, AppStorage.MediaType.AUDIO);
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
            recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    Logger.log(Log.DEBUG, logTag, "startAudioRecording(): onError: " + what + "| " + extra);
                    // On extra -1007 the failure is reported and the fallback flag is set and
                    // persisted. The recorder is then torn down, so the next startRecording uses
                    // 16,000 Hz.
                    if (extra == -1007) {
                        ChatEventDispatcher.dispatchEvent(4, 256, extra);
                        useFallbackSampleRate = true;
                        Preferences.getInstance().putBoolean("AUDIO_RECORDING_DEFAULT_SAMPLING_RATE_ERROR", true);
                        if (recorder != null) {
                            try {
                                // stop() can throw on a recorder that failed. The finally block
                                // still resets and releases it and clears the field, so a later
                                // stopRecording finds null and returns null.
                                recorder.stop();
                            } catch (Exception e) {
                                // the recorder is still released below
                            } finally {
                                recorder.reset();
                                recorder.release();
                                recorder = null;
                            }
                        }
                    }
                }
            });

            // 16 kHz applies when the flag is set or on API 22 (LOLLIPOP_MR1) and below. Otherwise
            // no rate is set.
            if (useFallbackSampleRate || (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1))
                recorder.setAudioSamplingRate(16000);

            // MediaRecorder needs this order: source, format, encoder, output file, then prepare
            // before start. Calling these out of order throws IllegalStateException.
            recorder.setOutputFile(outputPath);
            recorder.prepare(); // Might take long, for buffering, etc.
            recorder.start();
        } catch (IllegalStateException e){
            // Failures are only logged. The recorder stays set, so a later stopRecording tries to
            // stop it, releases it and returns null.
            Logger.log(Log.DEBUG, logTag, "startAudioRecording(): exception : " + e.getMessage());
        } catch (IOException e) {
            Logger.log(Log.DEBUG, logTag, "startAudioRecording(): exception : " + e.getMessage());
        }
        Logger.log(Log.DEBUG, logTag, "startAudioRecording(): Recording started");
    }

    /**
     * Returns the recorded file's path. It returns null when nothing was recording or when stop()
     * threw, for example when stopping right after start with no audio captured.
     */
    public String stopRecording() {
        String path = null;
        if (recorder != null) {
            try {
                recorder.stop();
                Logger.log(Log.DEBUG, logTag, "stopAudioRecording(): Audio recorded successfully");
                path = outputPath;

            } catch (Exception e) {
                Logger.log(Log.DEBUG, logTag, "stopAudioRecording(): exception: " + e.getMessage());
            } finally {
                recorder.reset();
                recorder.release();
                recorder = null;
            }
        }
        // Cleared in every case, so a later call never returns a stale path.
        outputPath = null;
        return path;
    }

    /**
     * Asks the content resolver for the DATA column of fileUri. When no row or an empty value
     * comes back, it falls back to the URI's own path. A null URI returns null.
     */
    public static String getFilePathFromUri(Context context, Uri fileUri) {
        String filePath = null;
        if (fileUri != null) {
            String[] proj = {MediaStore.Files.FileColumns.DATA};
            Cursor cursor = context.getContentResolver().query(fileUri, proj, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(proj[0]);
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }
            if (StringUtils.isNullOrEmpty(filePath))
                filePath = fileUri.getPath();
        }
        return filePath;
    }
}
