package com.dordavia.sling.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    public static final long MAX_MEDIA_SIZE_BYTES = 10 * 1024 * 1024L;
    public static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

    /**
     * Decodes the image at a power-of-two reduction that still covers reqWidth x reqHeight. A null
     * or missing path, or an unreadable file, gives null.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only reads the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        // An unreadable file leaves outWidth at -1, the loop does not run and the second decode
        // gives null.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // reqWidth and reqHeight must be above zero. Doubles while the next halving still covers
        // both: 4000x3000 for 1000x1000 stops at 2, giving 2000x1500.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes a reduced copy of the image at srcPath to dstPath.
     */
    public static void compressImage(String srcPath, String dstPath, int reqWidth, int reqHeight) {
        Bitmap bitmap = decodeSampledBitmap(srcPath, reqWidth, reqHeight);
        // An unreadable source leaves dstPath untouched.
        if (bitmap != null) {
            try (FileOutputStream out = new FileOutputStream(dstPath)) {
                // JPEG at quality 90; any transparency is lost.
                bitmap.compress(COMPRESS_FORMAT, 90, out);
            } catch (IOException e) {

            }
        }
    }

    /**
     * The clockwise rotation that turns a picture from the camera with that facing upright for the
     * current display rotation.
     */
    public static int getCameraDisplayRotation(Activity activity, int cameraFacing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == cameraFacing) {
                // With no camera of that facing, info holds the last camera read.
                break;
            }
        }
        // getRotation gives 0 to 3 for quarter turns, so this yields 0, 90, 180 or 270.
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera is mirrored, so display rotation adds: orientation 270 at 90 gives
            // 0.
            return (info.orientation + degrees) % 360;
        }
        // Adding 360 keeps it non-negative: orientation 90 at 270 gives 180.
        return (info.orientation - degrees + 360) % 360;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
