/*
 * Captures a still photo with the legacy Camera API into the file path passed in the launching
 * intent, then hands it to the caption screen. onStart asks for camera permission when it is
 * missing. Once permission is granted, onResume runs PictureSizeTask, which opens the camera for
 * the static cameraFacing and picks a picture size off the main thread. setupPreview then builds
 * the preview and the picture callback on the main thread. A capture writes a rotated PNG to
 * imagePath and swaps the capture controls for tick and cancel; the camera is released in onPause
 * and onDestroy.
 */
package com.dordavia.sling.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.dordavia.sling.UtterApp;
import com.dordavia.sling.ui.utils.views.CameraPreview;
import com.dordavia.sling.util.ImageUtil;
import com.dordavia.sling.util.PermissionsHelper;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;
import com.common.framework.logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ScrCameraPreview extends BaseActivity implements View.OnClickListener {

    private ImageView captureButton;

    private ImageView tickButton;

    private ImageView cancelButton;

    private ImageView frontButton;

    private AsyncTask<Void, Void, Void> cameraTask;

    private CameraPreview cameraView;

    private Camera camera;

    /**
     * Static, so the chosen facing outlives this activity instance and is reused on the next
     * launch in the same process.
     */
    public static int cameraFacing = CameraInfo.CAMERA_FACING_BACK; /*default value*/

    /**
     * Picture size chosen by PictureSizeTask and applied in setupPreview.
     */
    private Camera.Size size;

    private String imagePath;

    private FrameLayout previewContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scr_camera_preview);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            imagePath = bundle.getString("EXTRA_IMAGE_PATH");
        }

        //region init controls
        captureButton = (ImageView) findViewById(R.id.ivCapture);
        captureButton.setOnClickListener(this);

        frontButton = (ImageView) findViewById(R.id.ivFront);
        frontButton.setOnClickListener(this);

        tickButton = (ImageView) findViewById(R.id.ivTick);
        tickButton.setOnClickListener(this);

        cancelButton = (ImageView) findViewById(R.id.ivCancel);
        cancelButton.setOnClickListener(this);
        //endregion

        previewContainer = (FrameLayout) findViewById(R.id.camera_preview);
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);

        switch (v.getId()) {

            case R.id.ivCapture:
                // camera is null until PictureSizeTask opens it, after a failed open, and after
                // onPause releases it.
                if (camera == null) {
                    UiUtils.showToast(getString(R.string.msg_camera_not_available), Toast.LENGTH_SHORT, Gravity.CENTER);
                } else {
                    camera.takePicture(null, null, pictureCallback);
                    // Hides capture and switch and shows tick and cancel, so the shot can be kept
                    // or retaken.
                    setControlsVisible(false);
                }
                break;

            case R.id.ivFront:
                switchCamera();
                break;

            case R.id.ivTick:
                setControlsVisible(true);

                initDialogs();

                Intent intent = new Intent(this, ScrAddCaption.class);
                intent.putExtra("EXTRA_IMAGE_PATH", imagePath);
                // Both extras carry the same path; no separate compressed copy is made here.
                intent.putExtra("EXTRA_COMPRESSED_IMAGE_PATH", imagePath);
                startActivityForResult(intent, 103);

                break;

            case R.id.ivCancel:
                setControlsVisible(true);
                // onPictureTaken stopped the preview, so retaking restarts it.
                camera.startPreview();
                break;

            case R.id.btnPositive:
                // Tag 1114 marks the rationale dialog's buttons and 1113 the settings dialog's, as
                // the dialogs dismissed in each branch show; accepting either re-requests the
                // permission with request code 2 or opens the app settings.
                if ((Integer) v.getTag() == 1114) {
                    if (!PermissionsHelper.getInstance().hasCameraPermissions(ScrCameraPreview.this))
                        ActivityCompat.requestPermissions(ScrCameraPreview.this, PermissionsHelper.CAMERA_PERMISSIONS, 2);

                    dismissDialog(cameraRationaleDialog);
                } else if ((Integer) v.getTag() == 1113) {
                    if (!PermissionsHelper.getInstance().hasCameraPermissions(ScrCameraPreview.this)) {
                        PermissionsHelper.getInstance().openAppSettings(ScrCameraPreview.this);
                    }

                    dismissDialog(cameraSettingsDialog);
                }
                break;

            case R.id.btnNegative:
                if ((Integer) v.getTag() == 1114) {
                    dismissDialog(cameraRationaleDialog);
                } else if ((Integer) v.getTag() == 1113) {
                    dismissDialog(cameraSettingsDialog);
                }
                // Declining in either dialog, or a button with any other tag, finishes the
                // activity.
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // An OK from the caption screen (request 103) is passed straight back to this
                // activity's caller with the same data.
                case 103:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                // On cancel, the file named by the returned EXTRA_IMAGE_PATH is deleted, so the
                // discarded capture is not left on disk.
                case 103:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            if (!StringUtils.isNullOrEmpty(bundle.getString("EXTRA_IMAGE_PATH"))) {
                                new File(bundle.getString("EXTRA_IMAGE_PATH")).delete();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Adds the captured image to the media store
     */
    private void initDialogs() {
        // Asks the media scanner to index the captured file, passing no MIME type and no
        // completion callback.
        MediaScannerConnection.scanFile(UtterApp.appContext, new String[]{imagePath}, null, null);
    }

    /**
     * Toggles the shared facing, releases the current camera and cancels any running task, so a
     * cancelled task's onPostExecute never applies a stale result; a new task then opens the other
     * camera.
     */
    private void switchCamera() {
        if (cameraFacing == CameraInfo.CAMERA_FACING_BACK) {
            cameraFacing = CameraInfo.CAMERA_FACING_FRONT;
        } else {
            cameraFacing = CameraInfo.CAMERA_FACING_BACK;
        }

        releaseCamera();

        if (cameraTask != null) {
            cameraTask.cancel(true);
            cameraTask = null;
        }

        cameraTask = new PictureSizeTask(cameraFacing);
        cameraTask.execute();
    }

    private void setControlsVisible(boolean visible) {
        if (visible) {
            captureButton.setVisibility(View.VISIBLE);
            frontButton.setVisibility(View.VISIBLE);
            tickButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        } else {
            captureButton.setVisibility(View.GONE);
            frontButton.setVisibility(View.GONE);
            tickButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Releases any earlier handle first so it is not left open; returns true only when Camera.open
     * yields a non-null camera, and logs and returns false when it throws.
     */
    private boolean openCamera(int cameraId) {

        boolean result = false;

        try {
            releaseCamera();

            camera = Camera.open(cameraId);

            if (camera != null)
                result = true;

        } catch (Exception e) {
            Logger.log(Log.ERROR, "ScrCameraPreview", "Failed to open Camera : " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Synchronized on the activity, the same lock PictureSizeTask holds while opening and
     * querying, so the camera cannot be released mid-setup; the preview's surface callback is
     * removed before release.
     */
    private synchronized void releaseCamera() {

        if (camera != null) {
            if (cameraView != null)
                cameraView.getHolder().removeCallback(cameraView);
            camera.release();
            camera = null;
        }
    }

    private void setupPreview() {

        // Does nothing when the task failed to open a camera; otherwise it relies on size having
        // been set by that task.
        if (camera != null) {

            Camera.Parameters params = camera.getParameters();
            params.setPictureSize(size.width, size.height);

            // Display orientation is fixed at 90 degrees for either facing; captured data is
            // rotated separately in onPictureTaken.
            camera.setDisplayOrientation(90);
            camera.setParameters(params);

            previewContainer.removeView(cameraView);

            cameraView = new CameraPreview(this, camera);

            previewContainer.addView(cameraView);

            // A new callback is made with each preview; takePicture passes it as the JPEG
            // callback, so data holds encoded JPEG bytes.
            pictureCallback = new Camera.PictureCallback() {

                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    try {

                        ScrCameraPreview.this.camera.stopPreview();

                        File filePath = new File(imagePath);
                        if (filePath != null) {

                            int rotation = ImageUtil.getCameraDisplayRotation(ScrCameraPreview.this, cameraFacing);

                            Bitmap inputBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                            // Rotated by ImageUtil's display rotation for the current facing
                            // before saving.
                            inputBitmap = ImageUtil.rotateBitmap(inputBitmap, rotation);

                            FileOutputStream fos = new FileOutputStream(filePath);

                            // PNG is lossless, so the quality value of 100 has no effect.
                            inputBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.close();

                        }
                    } catch (FileNotFoundException e) {
                        Logger.log(Log.ERROR, "ScrCameraPreview", "File not found: " + e.getMessage());
                    } catch (IOException e) {
                        Logger.log(Log.ERROR, "ScrCameraPreview", "Error accessing file: " + e.getMessage());
                    }
                }
            };
        }
    }

    private Camera.PictureCallback pictureCallback = null;

    /**
     * Opens the camera for the given id and picks a picture size off the main thread; a cancelled
     * task does not reach onPostExecute.
     */
    public class PictureSizeTask extends AsyncTask<Void, Void, Void> {

        private int cameraId;

        public PictureSizeTask(int cameraId) {
            this.cameraId = cameraId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            captureButton.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... params) {

            synchronized (ScrCameraPreview.this) {
            if (openCamera(cameraId)) {
                List<Camera.Size> sizes = camera.getParameters().getSupportedPictureSizes();

                // True when heights grow along the list, e.g. first 240 and last 1080.
                boolean isAccending = (sizes.get(0).height - sizes.get(sizes.size() - 1).height) < 0 ? true : false;

                switch (sizes.size()) {

                    // With three or fewer sizes the smallest height is used: the first entry when
                    // ascending, the last when descending.
                    case 3:
                    case 2:
                    case 1:
                        size = isAccending ? sizes.get(0) : sizes.get(sizes.size() - 1);
                        break;
                    default:
                        // Takes the first size with height 720 and stops; each miss before it sets
                        // a fallback near the middle, e.g. with 8 sizes index 5 when ascending or
                        // index 3 when descending.
                        for (Camera.Size s : sizes) {
                            if (s.height == 720) {
                                size = s;
                                break;
                            } else {
                                size = isAccending ? sizes.get(sizes.size() / 2 + 1) : sizes.get(sizes.size() / 2 - 1);
                            }
                        }
                        break;
                }
                Logger.log(Log.DEBUG, "ScrCameraPreview", size.width + " x " + size.height);
            }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread because it touches views; when no camera was opened,
            // setupPreview does nothing and capture is simply re-enabled.
            setupPreview();
            captureButton.setEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the camera while paused; onResume opens it again.
        releaseCamera();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs before onResume, so a missing permission is requested before any camera is opened;
        // when permission is granted, any permission dialogs still showing are dismissed.
        startCameraIfPermitted();
    }

    private void startCameraIfPermitted() {
        if (!PermissionsHelper.getInstance().hasCameraPermissions(this)) {
            requestCameraPermission();
        } else {
            dismissDialog(cameraSettingsDialog);
            dismissDialog(cameraRationaleDialog);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reopens the camera on every resume, cancelling any previous task first.
        if (PermissionsHelper.getInstance().hasCameraPermissions(this)) {
            if (cameraTask != null) {
                cameraTask.cancel(true);
                cameraTask = null;
            }

            cameraTask = new PictureSizeTask(cameraFacing);
            cameraTask.execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
        // Cancelling the pending task keeps its onPostExecute from running setupPreview after
        // destroy.
        if (cameraTask != null) {
            cameraTask.cancel(true);
            cameraTask = null;
        }
    }
}
