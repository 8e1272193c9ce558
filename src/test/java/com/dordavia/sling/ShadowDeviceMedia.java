/*
 * Robolectric shadows that give the media classes working files and metadata. The recorder's stop
 * writes a silent WAV whose length follows the uptime between start and stop. wavDurationMs reads
 * that header back, and both the metadata reader and the player use it, so a recording made here
 * reports its length when inspected or played. setOutputFile must come before stop, since stop
 * writes to the path it stored. The camera hands a generated JPEG to the jpeg callback, and the
 * scanner answers each path on a new thread.
 */
package com.dordavia.sling;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/**
 * The device's media stack for files: Robolectric's recorder writes nothing and its player and metadata
 * reader know no file. Here the microphone records silence (a PCM WAV file as long as the recording ran),
 * and the player and metadata reader take the length of a WAV file from its header, as a device decodes it.
 * The camera takes a picture (a plain JPEG of the picture size set), and the media scanner reports each
 * file it is given as scanned.
 */
public final class ShadowDeviceMedia {

    /**
     * No instances: the class only groups the nested shadows and their shared helper.
     */
    private ShadowDeviceMedia() {
    }

    /** Milliseconds of sound in a PCM WAV file (or raw resource, android.resource://package/id), or -1 when it is no WAV file. */
    static long wavDurationMs(String path) {
        // For a raw resource, the id is the text after the last slash, parsed as an int; a tail
        // that is not a number throws, and the catch below turns that into -1.
        try (InputStream in = path.startsWith("android.resource://")
                ? RuntimeEnvironment.getApplication().getResources().openRawResource(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)))
                : new FileInputStream(path)) {
            byte[] header = new byte[44];
            // One read call that returns fewer than 44 bytes counts as no WAV, as does a file
            // without "RIFF" at offset 0 and "WAVE" at offset 8.
            if (in.read(header) < 44 || !new String(header, 0, 4, "US-ASCII").equals("RIFF")
                    || !new String(header, 8, 4, "US-ASCII").equals("WAVE")) {
                return -1;
            }
            ByteBuffer b = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            // Offset 28 is the byte rate and offset 40 the data size, read unsigned, as in the
            // 44-byte header stop writes. Example: 16000 data bytes at 8000 bytes/s gives
            // 16000*1000/8000 = 2000 ms.
            long bytesPerSecond = b.getInt(28);
            return bytesPerSecond <= 0 ? -1 : (b.getInt(40) & 0xffffffffL) * 1000 / bytesPerSecond;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        private String path;
        /**
         * Uptime milliseconds at start; stop measures the recording's length from it.
         */
        private long startedAt;

        @Implementation
        @Override
        protected void setOutputFile(String path) {
            this.path = path;
            super.setOutputFile(path);
        }

        @Implementation
        @Override
        protected void start() {
            super.start();
            startedAt = SystemClock.uptimeMillis();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            int rate = 8000;
            // 8-bit mono at 8000 samples/s is 8000 bytes per second, so 2500 ms of recording gives
            // 20000 data bytes.
            int size = (int) ((SystemClock.uptimeMillis() - startedAt) * rate / 1000);
            ByteBuffer b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
            // The fields are total size 36+size, fmt length 16, PCM format 1, one channel, sample
            // rate, byte rate, block align 1 and 8 bits, then the data size. Byte rate lands at
            // offset 28 and data size at 40, where wavDurationMs reads them.
            b.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                    .putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                    .put("data".getBytes()).putInt(size);
            for (int i = 0; i < size; i++) {
                // 0x80 is the midpoint of unsigned 8-bit PCM, that is, silence.
                b.put((byte) 0x80);
            }
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(b.array());
            } catch (IOException e) {
                // stop declares no checked exception, so a write failure is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
    }

    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            // Only WAV paths get these entries; any other path keeps whatever metadata was added
            // for it before.
            long duration = wavDurationMs(path);
            if (duration >= 0) {
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
            }
            super.setDataSource(path);
        }
    }

    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected void setDataSource(String path) throws IOException {
            DataSource source = DataSource.toDataSource(path);
            long duration = wavDurationMs(path);
            // MediaInfo already registered for the source wins; only a WAV with none gets its
            // header length, passed with 0 as the second argument.
            if (getMediaInfo(source) == null && duration >= 0) {
                addMediaInfo(source, new MediaInfo((int) duration, 0));
            }
            super.setDataSource(path);
        }
    }

    @Implements(Camera.class)
    public static class Lens extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Passing null keeps the base shadow from delivering its own JPEG; the shutter and raw
            // callbacks go through it unchanged.
            super.takePicture(shutter, raw, null);
            if (jpeg != null) {
                Camera.Size size = getParameters().getPictureSize();
                Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
                // The JPEG is an opaque fill at the current picture size, so a 640x480 setting
                // yields a 640x480 image at quality 90.
                picture.eraseColor(0xff80b0e0);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                jpeg.onPictureTaken(out.toByteArray(), camera);
            }
        }
    }

    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context context, final String[] paths, String[] mimeTypes,
                                       final MediaScannerConnection.OnScanCompletedListener callback) {
            if (callback != null) {
                // Completion comes on a new thread, one call per path in array order, each with a
                // file Uri; with no callback, nothing happens.
                new Thread(() -> {
                    for (String path : paths) {
                        callback.onScanCompleted(path, Uri.fromFile(new File(path)));
                    }
                }).start();
            }
        }
    }
}
