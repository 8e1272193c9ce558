/*
 * Lets the user crop an image to a circle and returns the result to the caller. onCreate reads the
 * source path from the extras and shows a non-cancelable loading dialog. Meanwhile ImageResizeTask
 * compresses the source into outputPath off the main thread, bounded by the screen width and the
 * height left above the divider and bottom bar. When the task finishes, initDialogs checks both
 * files and loads outputPath into the oval crop view. The tick button overwrites outputPath with
 * the cropped bitmap and returns that path with RESULT_OK; cancel returns RESULT_CANCELED.
 */
package com.dordavia.sling.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dordavia.sling.UtterApp;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.util.AppStorage;
import com.dordavia.sling.util.FileHelper;
import com.dordavia.sling.util.ImageUtil;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ScrAddProfileImagePreview extends BaseActivity implements View.OnClickListener {

    private CropImageView cropView;

    private ImageView tickButton;

    private ImageView cancelButton;

    /**
     * Source image path from the "mediaPath" extra; it stays null when the intent has no extras,
     * which initDialogs reports as an error.
     */
    private String mediaPath;

    /**
     * One path serves three steps: the task writes the compressed copy here, initDialogs decodes
     * it for display, and the tick button overwrites it with the crop before returning it.
     */
    private String outputPath;

    private ProgressMessageDialog loadingDialog;

    private ImageResizeTask imageTask;

    private Bitmap croppedBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scr_add_profile_image_preview);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mediaPath = bundle.getString("mediaPath");
        }

        loadingDialog = new ProgressMessageDialog(this);
        loadingDialog.setMessage(getString(R.string.str_progress_loading_msg));
        loadingDialog.setCancelable(false);
        showDialog(loadingDialog);

        // Must be set before the task starts, because doInBackground reads it.
        outputPath = AppStorage.getTempDir();

        // Starting the task before the views are bound still works: onPostExecute is posted to the
        // main thread and cannot run until onCreate has returned, so cropView is assigned by then.
        imageTask = new ImageResizeTask();
        imageTask.execute();

        //region init controls
        tickButton = (ImageView) findViewById(R.id.ivTick);
        tickButton.setOnClickListener(this);

        cancelButton = (ImageView) findViewById(R.id.ivCancel);
        cancelButton.setOnClickListener(this);

        cropView = (CropImageView) findViewById(R.id.civProfileImage);
        //endregion
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.getInstance().trackScreen(
                this,
                "ScrAddProfileImagePreview",
                new TrackingEvent.Builder()
                        .setScreenName(getString(R.string.anl_scr_profile_image_selection))
                        .build()
        );
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsManager.getInstance().stopScreen(this, "ScrAddProfileImagePreview");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTick:
                // If the crop yields null, nothing is written, yet the caller still gets RESULT_OK
                // with outputPath, which then holds the uncropped compressed image.
                croppedBitmap = cropView.getCroppedImage();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                if (croppedBitmap != null) {
                    croppedBitmap.compress(ImageUtil.COMPRESS_FORMAT, 100, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    /* save the cropped image to the output path */
                    FileHelper.writeBytes(outputPath, byteArray, false);
                    croppedBitmap = null;
                }
                Intent intent = new Intent();
                intent.putExtra("EXTRA_IMAGE_PATH", outputPath);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.ivCancel:
                if (mediaPath != null) {
                    File filePath = new File(mediaPath);
                    // The source is deleted only when its path equals the temp path; a source
                    // anywhere else is left on disk.
                    if (mediaPath.equals(AppStorage.getTempDir())) {
                        if (filePath.exists())
                            filePath.delete();
                    }
                }
                setResult(RESULT_CANCELED, null);
                finish();
                break;
        }
    }

    /**
     * Initialize controls after getting the image into the ImageView
     */
    private void initDialogs() {

        // Checks run in this order and each failure only shows a toast, leaving the crop view
        // empty while the screen stays open.
        if (StringUtils.isNullOrEmpty(mediaPath)) {
            UiUtils.showToast(getString(R.string.error_something_went_wrong), Toast.LENGTH_SHORT, Gravity.CENTER);
        } else if (!new File(mediaPath).exists()) {
            UiUtils.showToast(getString(R.string.msg_file_does_not_exist), Toast.LENGTH_SHORT, Gravity.CENTER);
        } else if (!new File(outputPath).exists()) {
            UiUtils.showToast(getString(R.string.msg_image_not_available), Toast.LENGTH_SHORT, Gravity.CENTER);
        } else if (!StringUtils.isNullOrEmpty(mediaPath)) {
            Point screenSize = UiUtils.getScreenSize();
            Resources resources = UtterApp.appContext.getResources();

            int deviceHeight = screenSize.y;

            int dividerHeight = (int) resources.getDimension(R.dimen.divider_height);
            int tickBarHeight = (int) resources.getDimension(R.dimen.profile_image_preview_bottom_bar_height);
            // Height left for the image, e.g. a 1920 px screen with a 2 px divider and a 120 px
            // bar gives 1920 - 122 = 1798; the task uses the same sum, so compression and decoding
            // share one bound.
            int adjustedHeight = deviceHeight - (dividerHeight + tickBarHeight);

            croppedBitmap = ImageUtil.decodeSampledBitmap(outputPath, screenSize.x, adjustedHeight);
            cropView.setImageBitmap(croppedBitmap);
            // A 10:10 ratio held fixed, with an oval shape, makes the crop area a circle.
            cropView.setAspectRatio(10, 10);
            cropView.setFixedAspectRatio(true);
            cropView.setGuidelines(1);
            cropView.setCropShape(CropImageView.CropShape.OVAL);
            cropView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /*compressing large images*/
    private class ImageResizeTask extends AsyncTask<String, Void, Void> {
        /**
         * Compression runs off the main thread so a large image does not block the UI; nothing is
         * returned, and the result is read back from outputPath.
         */
        @Override
        protected Void doInBackground(String... args) {
            // With either path empty nothing is compressed, but onPostExecute still runs and
            // initDialogs reports the problem.
            if ((!StringUtils.isNullOrEmpty(mediaPath)) && (!StringUtils.isNullOrEmpty(outputPath))) {
                Point screenSize = UiUtils.getScreenSize();
                Resources resources = UtterApp.appContext.getResources();

                int deviceHeight = screenSize.y;
                int dividerHeight = (int) resources.getDimension(R.dimen.divider_height);
                int tickBarHeight = (int) resources.getDimension(R.dimen.profile_image_preview_bottom_bar_height);
                int adjustedHeight = deviceHeight - (dividerHeight + tickBarHeight);

                ImageUtil.compressImage(mediaPath, outputPath, screenSize.x, adjustedHeight);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            initDialogs();

            // Dismissed only after initDialogs, so the dialog also covers the decode and crop-view
            // setup.
            dismissDialog(loadingDialog);
        }
    }
}
