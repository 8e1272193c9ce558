/*
 * Builds a course certificate screen for one product and can save it as an image in the public
 * Downloads folder. onAttach keeps the host activity, and onCreateView reads the lock flag and
 * logo size before populateViews fills in the logo, names, date and message. Only when unlocked
 * does it compute a score from per-trend user reports. startSave runs SaveCertificateTask: it
 * snapshots the certificate container on the UI thread, writes a scaled PNG in the background
 * through saveToDownloads, and registers it with DownloadManager. The shared certificateBitmap and
 * saveSucceeded fields carry the image and the outcome between those steps.
 */
package com.dordavia.sling.ui;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.common.framework.logging.Logger;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.config.ProductTopicReportController;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.model.Trend;
import com.dordavia.sling.model.UserReports;
import com.dordavia.sling.model.UtterUser;
import com.dordavia.sling.model.catalogue.Product;
import com.dordavia.sling.ui.utils.views.TextView;
import com.dordavia.sling.util.DateUtils;
import com.dordavia.sling.util.MathUtils;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class CertificateFragment extends DialogHostFragment
{
    /**
     * Computed once when the class loads. The trailing slash lets a file name be appended
     * directly.
     */
    public static final String DOWNLOAD_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/";
    View rootView;
    ImageView blockerImage;
    ImageView lockImage;
    ImageView logoImage;
    TextView userNameText;
    TextView productNameText;
    TextView scoreText;
    TextView completionDateText;
    TextView conditionText;
    TextView messageText;
    FrameLayout blockerLayout;
    FrameLayout containerLayout;
    ProgressMessageDialog progressDialog;
    HashMap<Integer, UserReports> userReports;
    DownloadManager downloadManager;
    /**
     * Pixel size, taken from dimension resources, that the logo is fitted inside by Glide.
     */
    int logoWidth, logoHeight;
    private BaseActivity hostActivity;
    Product product = null;
    /**
     * Stays true when the launching arguments omit the flag, so the certificate is locked by
     * default.
     */
    boolean isLocked = true;
    SaveCertificateTask saveTask = null;
    /**
     * Reset by startSave and set only when saveToDownloads reaches its end, so onPostExecute can
     * tell success from failure.
     */
    boolean saveSucceeded = false;
    Bitmap certificateBitmap = null;
    /**
     * Running sum used by updateScore. It is a field and is not reset there.
     */
    float totalScore = 0.0f;
    ArrayList<Trend> trends = new ArrayList<Trend>();
    /**
     * separator, fileExtension, productName and userId together make the saved file name, for
     * example userId-productName.png.
     */
    private String separator = "-";
    private String fileExtension = ".png";
    private String productName = "-";
    private String userId = "-";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        rootView = inflater.inflate(R.layout.frg_certificate, null);
        // getArguments() must be non-null, so the fragment has to be created with an arguments
        // bundle.
        isLocked = getArguments().getBoolean(ScrCertificate.EXTRA_IS_LOCKED, true);
        // hostActivity is set in onAttach, which the framework calls before onCreateView.
        downloadManager = (DownloadManager) hostActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        logoWidth = (int) getActivity().getResources().getDimension(R.dimen.slingLogoDimensCertificateWidth);
        logoHeight = (int) getActivity().getResources().getDimension(R.dimen.slingLogoDimensCertificateHeight);
        populateViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManager.getInstance()
                .trackScreen(getActivity(), "FrgCertificate",
                        new TrackingEvent.Builder().setScreenName(
                                getString(R.string.anl_scr_certificate)).build());
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsManager.getInstance()
                .stopScreen(getActivity(), "FrgCertificate");
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        hostActivity = (BaseActivity) activity;
    }

    void populateViews()
    {
        // Requires the host to be ScrCertificate and to return a non-null product, since its
        // fields are read right away.
        product = ((ScrCertificate) hostActivity).getProduct();
        productName = product.getProductName();
        userId = UtterUserStore.getInstance().getSelfUserName();
        blockerImage = (ImageView) rootView.findViewById(R.id.ivCertificateBlocker);
        lockImage = (ImageView) rootView.findViewById(R.id.ivCertificateLock);
        logoImage = (ImageView) rootView.findViewById(R.id.ivSlingLogoCertificate);
        String certificateLogoURL = "";
        if(product.getLogoURL() != null) {
            certificateLogoURL = product.getLogoURL();
        }
        // A null or blank logo URL falls back to the bundled logo. Otherwise Glide loads the URL
        // centred inside logoWidth by logoHeight, with that logo as placeholder.
        if(!StringUtils.isNullOrEmpty(certificateLogoURL.trim())){
            Glide.with(hostActivity).load(certificateLogoURL).apply(new RequestOptions().centerInside().override(logoWidth, logoHeight).placeholder(R.drawable.ic_utter_logo_v)).into(logoImage);
        }else{
            logoImage.setImageResource(R.drawable.ic_utter_logo_v);
        }
        blockerLayout = (FrameLayout) rootView.findViewById(R.id.flCertificateBlocker);
        containerLayout = (FrameLayout) rootView.findViewById(R.id.flCertificateContainer);
        conditionText = (TextView) rootView.findViewById(R.id.tvCertificateCondition);
        userNameText = (TextView) rootView.findViewById(R.id.tvCertificateUserName);
        productNameText = (TextView) rootView.findViewById(R.id.tvCertificateProductName);
        scoreText = (TextView) rootView.findViewById(R.id.tvCertificateScore);
        completionDateText = (TextView) rootView.findViewById(R.id.tvCertificateCompletionDate);
        // The date is always the current date at view creation, formatted as, for example, 05 Mar
        // 2024 after the label.
        completionDateText.setText(hostActivity.getString(R.string.lbl_certificate_date) + DateUtils.formatDate("dd MMM yyyy", DateUtils.getCurrentDate()));
        productNameText.setText(productName);
        messageText = (TextView) rootView.findViewById(R.id.tvMessage);
        // The message view shows the product's thumbnail URL string as text, and is hidden when
        // that value is null or blank.
        if(product.getThumbnailURL() != null && !StringUtils.isNullOrEmpty(product.getThumbnailURL().trim())) {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(product.getThumbnailURL());
        }else{
            messageText.setVisibility(View.GONE);
        }

        if (isLocked)
        {
            conditionText.setVisibility(View.VISIBLE);
            lockImage.setVisibility(View.VISIBLE);
            blockerImage.setVisibility(View.VISIBLE);
        } else
        {
            // Sets an empty map that updateScore replaces at once with the controller's reports.
            userReports = new HashMap<>();
            conditionText.setVisibility(View.GONE);
            lockImage.setVisibility(View.GONE);
            blockerImage.setVisibility(View.GONE);
            updateScore();
        }
        UtterUser utterUser = UtterUserStore.getInstance().getUser(UtterUserStore.getInstance().getSelfUserName());
        // With no stored user, the name view keeps its layout text.
        if(utterUser != null) {
            String fullName = utterUser.getFullName();
            if (!StringUtils.isNullOrEmpty(fullName)) {
                userNameText.setText(fullName);
                userNameText.setTextColor(getResources().getColor(R.color.black));
            } else {
                userNameText.setText(R.string.msg_complete_profile);
                userNameText.setTextColor(getResources().getColor(R.color.grey_4));
            }
        }
    }

    public void updateScore()
    {
        // Reports are keyed by trend id. The lookup below needs getTrendsByProductId to return a
        // non-null list, since isEmpty is called on it.
        userReports = ProductTopicReportController.getInstance().getAllUserReports();
        trends = CatalogueController.getInstance().getTrendsByProductId(product.getProductId());
        // With no reports or no trends, the score view keeps its layout text.
        if (userReports != null && !userReports.isEmpty() && !trends.isEmpty())
        {
            for (Trend trend : trends)
            {
                // Trends without a report add nothing. For example, trends A, B and C with reports
                // A=7 and B=5 sum to 12.
                if (userReports.get(trend.getTrendId()) != null)
                {
                    UserReports report = userReports.get(trend.getTrendId());
                    totalScore += report.getRightCountNormalized();
                }
            }
            // The sum covers only this product's trends and is divided by the count of this
            // product's reports. For example, 3 reports summing 18 give 6.0 /10.
            float normalizedTrendsCountCorrectionScore = totalScore / userReports.size();
            Logger.log(3, "FrgCertificate", "getUserReport "+normalizedTrendsCountCorrectionScore+" "+userReports.size()+" "+totalScore+" "+trends.size());
            // A negative average shows the default score string. Otherwise the average is rounded
            // to one decimal by MathUtils.round, formatted, and followed by " /10".
            if (normalizedTrendsCountCorrectionScore < 0.0f)
            {
                scoreText.setText(R.string.lbl_certificate_default_score);
            } else
            {
                scoreText.setText(String.format("%s /10", UiUtils.formatFloat(MathUtils.round(normalizedTrendsCountCorrectionScore, 1))));
            }
        }
    }

    public void startSave()
    {
        saveSucceeded = false;
        // A fresh task each time, because an AsyncTask instance can be executed only once.
        saveTask = new SaveCertificateTask();
        saveTask.execute();
    }

    /**
     * Runs on the background thread from doInBackground. It needs certificateBitmap captured
     * beforehand by onPreExecute.
     */
    public void saveToDownloads()
    {
        try
        {
            String dataFilePath = DOWNLOAD_PATH + userId + separator + productName + fileExtension;
            String notificationTitle = userId + separator + productName + fileExtension;
            String notificationDescription = notificationTitle + hostActivity.getString(R.string.lbl_sling_cft_file);
            FileOutputStream fileOutputStream = new FileOutputStream(dataFilePath);
            // The resource integers are passed height first, matching scaleBitmap's parameter
            // order.
            Bitmap scaledBitmap = scaleBitmap(certificateBitmap, getResources().getInteger(R.integer.screenshot_height), getResources().getInteger(R.integer.screenshot_width));
            // PNG is lossless, so the quality value 100 has no effect on output size.
            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            // The length comes from the stream's channel after compress has written the data. The
            // file is marked scannable and a completion notification is shown.
            downloadManager.addCompletedDownload(notificationTitle, notificationDescription, true, hostActivity.getString(R.string.pngMimeType), dataFilePath, fileOutputStream.getChannel().size(), true);
            fileOutputStream.flush();
            fileOutputStream.close();
            saveSucceeded = true;

        } catch (Exception e)
        {
            e.printStackTrace();
        } finally{
            // Recycles the captured bitmap whether or not the write succeeded.
            certificateBitmap.recycle();
        }
    }

    /**
     * Width and height scale separately, so the aspect ratio can change. For example, 1080x1920
     * scaled to 720x1280 gives 0.667 on both axes, and 1080x1080 to 720x1280 stretches vertically.
     */
    public Bitmap scaleBitmap(Bitmap bitmapSRC, int screenshotHeight, int screenshotWidth) {
        int screenshotSRCWidth = bitmapSRC.getWidth();
        int screenshotSRCHeight = bitmapSRC.getHeight();

        float scaleWidth = (float) screenshotWidth/screenshotSRCWidth;
        float scaleHeight = (float) screenshotHeight/screenshotSRCHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmapSRC, 0, 0, screenshotSRCWidth, screenshotSRCHeight, matrix, true);
    }

    class SaveCertificateTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The background is set to white only for the capture, so the snapshot has a white
            // backdrop. It is set back to transparent right after.
            containerLayout.setBackgroundColor(getResources().getColor(R.color.white));
            containerLayout.setDrawingCacheEnabled(true);
            containerLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            containerLayout.buildDrawingCache();
            // Runs on the UI thread, since the drawing cache must be built there before
            // doInBackground uses the bitmap.
            certificateBitmap = containerLayout.getDrawingCache();
            containerLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            progressDialog = new ProgressMessageDialog(hostActivity);
            progressDialog.setMessage(getActivity().getString(R.string.lbl_downloading_certificate));
            // The dialog cannot be dismissed by the user, so it stays up until onPostExecute.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            saveToDownloads();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // Back on the UI thread, the drawing cache is freed. The toast shows only when the
            // save succeeded, so a failure closes the dialog silently.
            containerLayout.destroyDrawingCache();
            progressDialog.dismiss();
            if (saveSucceeded)
            {
                UiUtils.showToast(getActivity().getString(R.string.lbl_downloading_certificate_complete), Toast.LENGTH_SHORT);
            }
        }
    }
}
