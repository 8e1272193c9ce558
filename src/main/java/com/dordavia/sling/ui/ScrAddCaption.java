/*
 * Lets the user preview an image or video file and type a caption before returning the result to
 * the caller. onCreate reads the paths and video flag from the intent, shows a non-cancelable
 * loading dialog and starts ImageLoadTask. The task's background step builds a video thumbnail or
 * compresses the image, and its UI-thread step fills the preview and closes the dialog. The OK and
 * cancel buttons finish with a result intent, and for videos a play button opens the file in an
 * external viewer.
 */
package com.dordavia.sling.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.common.framework.logging.Logger;
import com.dordavia.sling.media.MediaUtils;
import com.dordavia.sling.util.ImageUtil;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ScrAddCaption extends BaseActivity implements View.OnClickListener {

	private String logTag2 = "ScrAddCaption";

	private ProgressMessageDialog progressDialog;
	private EditText captionInput;

	private boolean isVideo;
	/**
	 * compressedImagePath is both the target of compression and the image path that is previewed
	 * and returned.
	 */
	private String imagePath, compressedImagePath, caption;
	private Bitmap previewBitmap;
	/**
	 * Kept so onDestroy can cancel the task.
	 */
	private ImageLoadTask loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			imagePath = extras.getString("EXTRA_IMAGE_PATH");
			compressedImagePath = extras.getString("EXTRA_COMPRESSED_IMAGE_PATH");
			isVideo = extras.getBoolean("EXTRA_IS_VIDEO", false);
		}
		setContentView(R.layout.scr_add_caption);
		progressDialog = new ProgressMessageDialog(this);
		progressDialog.setMessage(getString(R.string.str_progress_loading_msg));
		progressDialog.setCancelable(false);
		showDialog(progressDialog);
		loadTask = new ImageLoadTask();
		// The dialog stays up until onPostExecute, after the compression or thumbnail work has
		// finished.
		loadTask.execute();
		ImageView ivPlayButton = (ImageView) findViewById(R.id.ivPlayButton);
		if (isVideo) {
			ivPlayButton.setVisibility(View.VISIBLE);
			ivPlayButton.setOnClickListener(this);
		}

		captionInput = (EditText) findViewById(R.id.etCaption);

		findViewById(R.id.ivCancel).setOnClickListener(this);
		findViewById(R.id.ivOk).setOnClickListener(this);
	}

	/**
	 * Fills the preview on the UI thread from ImageLoadTask's results: the thumbnail for a video,
	 * or the compressed image decoded to about screen size. An empty imagePath leaves the preview
	 * blank, and a missing original file only shows a toast.
	 */
	private void initDialogs() {
		if (!StringUtils.isNullOrEmpty(imagePath)) {
			ImageView ivMediaPreview = (ImageView) findViewById(R.id.ivMediaPreview);
			if (!(new File(imagePath)).exists()) {
				UiUtils.showToast(getString(R.string.msg_file_does_not_exist), Toast.LENGTH_SHORT, Gravity.CENTER);
			} else {
				if (isVideo) {
					if (previewBitmap != null) {
						ivMediaPreview.setImageBitmap(previewBitmap);
					}
				} else {
					Point screenSize = UiUtils.getScreenSize();
					Bitmap bitmap = ImageUtil.decodeSampledBitmap(compressedImagePath, screenSize.x, screenSize.y);
					if (bitmap == null) {
						UiUtils.showToast(getString(R.string.msg_image_not_available), Toast.LENGTH_SHORT,
								Gravity.CENTER);
					} else {
						ivMediaPreview.setImageBitmap(bitmap);
					}
				}

				// Adds PhotoView zoom and pan gestures to the preview.
				PhotoViewAttacher imageAttacher = new PhotoViewAttacher(ivMediaPreview);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.ivCancel:
				Intent intentCancel = new Intent();
				// Cancel also returns a path: the original for a video, the compressed file for an
				// image.
				intentCancel.putExtra("EXTRA_IMAGE_PATH", isVideo ? imagePath : compressedImagePath);
				setResult(RESULT_CANCELED, intentCancel);
				finish();
				break;

			case R.id.ivOk:
				// The caption is trimmed, so whitespace-only input returns an empty string.
				caption = captionInput.getText().toString().trim();
				Intent intent = new Intent();
				intent.putExtra("EXTRA_IS_VIDEO", isVideo);
				intent.putExtra("EXTRA_IMAGE_PATH", isVideo ? imagePath : compressedImagePath);
				intent.putExtra("EXTRA_CAPTION", caption);
				setResult(RESULT_OK, intent);
				finish();
				break;

			case R.id.ivPlayButton: {
				try {
					Intent playIntent = new Intent(Intent.ACTION_VIEW);
					// Retrieve the private uri for file path
					Uri apkURI = FileProvider.getUriForFile(this,
							"com.dordavia.utter.mm.fileprovider",
							new File(imagePath));
					playIntent.setDataAndType(apkURI, "video/*");
					startActivity(playIntent);
				} catch (IllegalArgumentException e) {
					Logger.log(Log.ERROR, logTag2, "OnClick : " + e.getMessage());
					UiUtils.showToast(R.string.error_occurred, Toast.LENGTH_SHORT);
				}
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (loadTask != null) {
			// Passing true interrupts the background thread if it is still running, and
			// onPostExecute is then not called.
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	/**
	 * Runs the heavy media work off the UI thread. Its parameters are unused, and it hands results
	 * back through the previewBitmap field and the compressed file.
	 */
	private class ImageLoadTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			initDialogs();
			dismissDialog(progressDialog);
		}

		@Override
		protected Void doInBackground(String... params) {
			if (!StringUtils.isNullOrEmpty(imagePath)) {
				if (isVideo) {
					// The thumbnail is bounded to 480 by 480.
					previewBitmap = MediaUtils.getInstance().getVideoThumbnail(imagePath, 480, 480);
				} else if (!StringUtils.isNullOrEmpty(compressedImagePath)) {
					Point screenSize = UiUtils.getScreenSize();

					// Writes a copy of the original, scaled for the screen, to
					// compressedImagePath; without that path nothing is compressed.
					ImageUtil.compressImage(imagePath, compressedImagePath, screenSize.x, screenSize.y);
				}
			}
			return null;
		}
	}
}
