/*
 * Full-screen viewer for one chat media item chosen by intent extras: a zoomable local image or an
 * animated GIF when an image path is present, otherwise a streamed video or a YouTube video.
 * onCreate reads the extras, then initDialogs sets up animations and the toolbar and picks a
 * branch; the image path takes precedence over the video flags. The toolbar and caption bar
 * auto-hide after three seconds through hideControlsRunnable on a shared handler, and taps toggle
 * them. Streamed video keeps its aspect ratio, and it is refitted on rotation from the stored
 * video size and the screen size measured at setup.
 */
package com.dordavia.sling.ui;

import com.common.framework.logging.Logger;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavia.sling.UtterApp;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.config.AppConfigurationController;
import com.dordavia.sling.config.BotController;
import com.dordavia.sling.model.UtterStorageConfiguration;
import com.dordavia.sling.ui.utils.views.SlingVideoView;
import com.dordavia.sling.util.ImageUtil;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Shows a chat image, GIF, video or YouTube video
 */
public class ScrMediaPreview extends BaseActivity implements View.OnClickListener, PhotoViewAttacher.OnViewTapListener {

    SlingVideoView videoView;
    ProgressBar progressBar;
    MediaController mediaController;

    /**
     * Set in initDialogs. The hide runnable, the toggles and onConfigurationChanged dereference
     * toolbar and bottomBar, so they rely on initDialogs having run.
     */
    Toolbar toolbar;
    LinearLayout bottomBar;
    Animation slideInBottomAnim, slideOutTopAnim, slideInTopAnim, slideDownAnim;

    /**
     * Copied from extras in onCreate. Without extras they stay null or false, and then only the
     * caption check and screen measuring in initDialogs have any effect.
     */
    private String imagePath, videoPath, caption;
    private boolean isVideo, isGif, isYoutube;
    /**
     * screenWidth and screenHeight are measured once at the end of initDialogs. videoWidth and
     * videoHeight hold the raw decoded video size used for refitting on rotation.
     * youtubeSeekMillis is the YouTube start offset in milliseconds.
     */
    private int screenWidth, screenHeight, videoWidth, videoHeight, youtubeSeekMillis;

    private String logTag3 = "ScrMediaPreview";

    /**
     * Main-thread handler shared by every auto-hide post and cancel, so removeCallbacks on it
     * drops any pending hide.
     */
    Handler handler = new Handler();

    YouTubePlayer youtubePlayer;
    com.google.android.youtube.player.YouTubePlayerSupportFragment youtubeFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = this.getIntent().getExtras();

        if (extras != null) {
            imagePath = extras.getString("EXTRA_IMAGE_PATH");
            videoPath = extras.getString("EXTRA_VIDEO_PATH");
            caption = extras.getString("EXTRA_CAPTION");
            isVideo = extras.getBoolean("EXTRA_IS_VIDEO", false);
            isGif = extras.getBoolean("EXTRA_IS_GIF", false);
            isYoutube = extras.getBoolean("EXTRA_IS_YOUTUBE_VIDEO", false);
            // In the YouTube branch, initDialogs replaces this with the value parsed from the URL,
            // or with 0 if parsing throws.
            youtubeSeekMillis = extras.getInt("EXTRA_YOUTUBE_CURRENT_MILLIS", 0);
        }

        setContentView(R.layout.scr_media_preview);

        // Looked up before initDialogs, because every branch there changes the visibility of these
        // views.
        progressBar = (ProgressBar) findViewById(R.id.pbVideoStream);
        videoView = (SlingVideoView) findViewById(R.id.vvChatVideo);

        initDialogs();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracking starts here and stops in onPause under the same tag, so each visible period is
        // bracketed by one pair of calls.
        AnalyticsManager.getInstance().trackScreen(this, logTag3, new TrackingEvent.Builder().setScreenName(getString(R.string.anl_scr_media_preview)).build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsManager.getInstance().stopScreen(this, logTag3);
    }

    private void initDialogs() {

        // Init Animation [ Slide up, down]
        slideInBottomAnim = AnimationUtils.loadAnimation(UtterApp.appContext, R.anim.slide_in_bottom);
        slideOutTopAnim = AnimationUtils.loadAnimation(UtterApp.appContext, R.anim.slide_out_top);
        slideInTopAnim = AnimationUtils.loadAnimation(UtterApp.appContext, R.anim.slide_in_top);
        slideDownAnim = AnimationUtils.loadAnimation(UtterApp.appContext, R.anim.slide_down);

        // All four slide animations are forced to 250 ms, whatever the resources define.
        slideDownAnim.setDuration(250L);
        slideInBottomAnim.setDuration(250L);
        slideOutTopAnim.setDuration(250L);
        slideInTopAnim.setDuration(250L);

        bottomBar = (LinearLayout) findViewById(R.id.llBottomBar);
        GifImageView ivGifPreview = (GifImageView) findViewById(R.id.ivGifPreview);
        ImageView ivImagePreview = (ImageView) findViewById(R.id.ivImagePreview);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // Only the GIF view gets this click listener. The still image reports taps through
        // PhotoViewAttacher to onViewTap instead.
        ivGifPreview.setOnClickListener(this);

        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.chat_ab_back);
            getSupportActionBar().setTitle("");
        }

        // The order of the branches sets precedence: a non-empty image path is shown even if the
        // video or YouTube flags are also set.
        if (!StringUtils.isNullOrEmpty(imagePath)) {

            progressBar.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            // Cancelling before posting keeps at most one hide pending. After 3000 ms, the toolbar
            // and caption bar slide away.
            handler.removeCallbacks(hideControlsRunnable);
            handler.postDelayed(hideControlsRunnable, 3000);

            if (isGif) {

                try {

                    ivGifPreview.setVisibility(View.VISIBLE);
                    ivImagePreview.setVisibility(View.GONE);

                    // A decoding failure is only logged; the GIF view then stays visible with no
                    // drawable.
                    GifDrawable gifFromPath = new GifDrawable(imagePath);
                    ivGifPreview.setImageDrawable(gifFromPath);
                    gifFromPath.start();

                } catch (IOException e) {
                    Logger.log(Log.ERROR, "Preview", "GIF ERROR");
                }

            } else {

                ivGifPreview.setVisibility(View.GONE);
                ivImagePreview.setVisibility(View.VISIBLE);

                Point size = UiUtils
                        .getScreenSize();

                Bitmap imgBitmap = ImageUtil.decodeSampledBitmap(imagePath, size.x, size.y);
                ivImagePreview.setImageBitmap(imgBitmap);

                // Adds pinch zoom to the plain ImageView and routes taps to onViewTap, which
                // toggles both bars.
                PhotoViewAttacher mAttacher = new PhotoViewAttacher(ivImagePreview);
                mAttacher.setOnViewTapListener(this);
            }

        } else if (isVideo) {

            // Hidden for video. The caption check below only sets the text, and none of the later
            // handlers shows this bar in video mode.
            bottomBar.setVisibility(View.GONE);

            progressBar.setVisibility(View.VISIBLE);
            ivGifPreview.setVisibility(View.GONE);
            ivImagePreview.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);

            // Subclassed so the toolbar follows the controller: it appears with the playback
            // controls and disappears when they hide.
            mediaController = new MediaController(this) {

                @Override
                public void show() {
                    super.show();
                    toolbar.setVisibility(View.VISIBLE);
                }

                @Override
                public void hide() {
                    super.hide();
                    toolbar.setVisibility(View.GONE);
                }

            };

            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);

            // Called after the controller is attached, because the prepared and completion
            // callbacks in playVideo call show on it.
            playVideo(videoPath);

        } else if (isYoutube) {

            // parse the start time from the URL
            try {
                // Any exception while reading the offset from the URL falls back to starting at 0.
                youtubeSeekMillis = BotController.parseTimestamp(videoPath);
            } catch (Exception e) {
                youtubeSeekMillis = 0;
                e.printStackTrace();
                Logger.log(Log.DEBUG, logTag3, "Could not get seek time from Youtube Url");
            }

            youtubeFragment = new com.google.android.youtube.player.YouTubePlayerSupportFragment();
            // Initialization is asynchronous. youtubePlayer stays null until
            // onInitializationSuccess runs, and onBackPressed checks for that.
            youtubeFragment.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {

                    youtubePlayer = player;
                    // Strip youtube URL of time stamp and start at the parsed seek time.

                    String stringUrl;
                    try {
                        // The player gets the URL with its time marker removed, plus the parsed
                        // offset. If stripping throws, the raw path is loaded instead.
                        stringUrl = BotController.stripTimestamp(videoPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        stringUrl = videoPath;
                    }
                    youtubePlayer.loadVideo(stringUrl, youtubeSeekMillis);
                    // The player is forced into full screen with its full-screen button hidden, so
                    // the player offers no control for leaving that mode.
                    youtubePlayer.setFullscreen(true);
                    youtubePlayer.setShowFullscreenButton(false);

                }

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {

                    if (error == null) {
                        UiUtils.showToast(getString(R.string.error_occurred), Toast.LENGTH_SHORT);
                    } else {

                        // Ordinal 5 of the result enum gets the enable-service message, while
                        // every other value and a null error get the generic one. Either way the
                        // screen then closes through onBackPressed, which skips release because
                        // youtubePlayer is still null.
                        switch (error.ordinal()) {

                            case 5:
                                UiUtils.showToast(getString(R.string.err_youtube_enable_service), Toast.LENGTH_SHORT);
                                break;
                            default:
                                UiUtils.showToast(getString(R.string.error_occurred), Toast.LENGTH_SHORT);
                                break;

                        }

                    }

                    onBackPressed();
                }

            });

            // The fragment is placed in the video container only after initialize has registered
            // the listener.
            replaceFragment(youtubeFragment, R.id.flVideoContainer);
        }

        // The caption may contain HTML. Without a caption the bar is hidden, and toggleBottomBar
        // refuses to show it later.
        if (!StringUtils.isNullOrEmpty(caption)) {
            ((TextView) findViewById(R.id.tvCaption)).setText(Html.fromHtml(caption));
        } else {
            bottomBar.setVisibility(View.GONE);
        }

        // Measured once, in the orientation active at creation. onConfigurationChanged swaps the
        // pair for landscape instead of measuring again.
        Display display = getWindowManager().getDefaultDisplay();

        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }

    /**
     * Initializes Video player and plays video to the screen
     *
     * @param videoPath Path of the video to be played
     */
    private void playVideo(String videoPath) {

        // An empty base URL, whether from a missing storage configuration or an empty stream URL,
        // leads to the error toast.
        String baseUrl = "";

        UtterStorageConfiguration config = AppConfigurationController.getInstance().getStorageConfig();

        if (config != null) {
            baseUrl = config.getVideoStreamUrl();
        }

        if (!StringUtils.isNullOrEmpty(baseUrl) && !StringUtils.isNullOrEmpty(videoPath)) {

            // The stream address is the base URL and videoPath joined by plain concatenation, so
            // any separator must already be part of one of them.
            videoView.setVideoURI(Uri.parse(baseUrl + videoPath));

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {

                    // The spinner goes away on prepare. Sizing waits for the size-changed
                    // callback, which fits the video to the screen size measured in initDialogs.
                    progressBar.setVisibility(View.INVISIBLE);
                    mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

                        @Override
                        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                            fitVideoToScreen(mp.getVideoWidth(), mp.getVideoHeight(), screenWidth, screenHeight);
                        }

                    });

                    mp.start();
                    // Showing the controller here also shows the toolbar through the overridden
                    // show.
                    mediaController.show();
                }

            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {

                    // At completion, the controls stay up for 60000 ms instead of the default
                    // timeout.
                    mediaController.show(60000);
                }

            });

            videoView.start();

        } else
            UiUtils.showToast(R.string.error_occurred, Toast.LENGTH_SHORT);
    }

    /**
     * Fits video to screen after calculating aspect ratio
     *
     * @param vpWidth  Width of video
     * @param vpHeight Height of the video
     * @param screenW  Width of screen
     * @param screenH  Height of screen
     */
    private void fitVideoToScreen(int vpWidth, int vpHeight, int screenW, int screenH) {

        // Aspect ratio to maintain the aspect of the video before it fits the screen dimensions

        videoWidth = vpWidth;
        // The raw size is stored before scaling, so onConfigurationChanged can refit from the
        // source dimensions later.
        videoHeight = vpHeight;

        // The ratios are computed before the size check. A zero height gives infinity or NaN in
        // float division rather than an exception, and the check below discards that result.
        float videoProportion = (float) vpWidth / (float) vpHeight;
        float screenProportion = (float) screenW / (float) screenH;

        // An unknown size, such as 0 before the first size report, fills the whole screen.
        if (vpWidth < 1 || vpHeight < 1) {
            vpWidth = screenW;
            vpHeight = screenH;
        } else {

            // Example: a 1920x1080 video (ratio 1.78) on a 1080x1920 screen (ratio 0.56) is
            // relatively wider, so it becomes 1080 wide and 1080/1.78 = 607 high. A 4:3 video
            // (1.33) on a 1920x1080 screen (1.78) takes the else branch: 1.33*1080 = 1440 wide and
            // 1080 high.
            if (videoProportion > screenProportion) {

                vpWidth = screenW;
                vpHeight = (int) ((float) screenW / videoProportion);

            } else {

                vpWidth = (int) (videoProportion * (float) screenH);
                vpHeight = screenH;

            }
        }

        videoView.setVideoDimensions(vpWidth, vpHeight);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        final int ORIENTATION_LANDSCAPE = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        final int ORIENTATION_PORTRAIT = android.content.res.Configuration.ORIENTATION_PORTRAIT;

        super.onConfigurationChanged(newConfig);

        // Any pending auto-hide is cancelled. Only the non-video portrait case posts it again.
        handler.removeCallbacks(hideControlsRunnable);

        if (isVideo) {

            if (newConfig.orientation == ORIENTATION_LANDSCAPE) {
                toolbar.setVisibility(View.GONE);
                // Width and height are swapped because screenWidth and screenHeight were measured
                // once at creation, which this treats as portrait.
                fitVideoToScreen(videoWidth, videoHeight, screenHeight, screenWidth);
            } else if (newConfig.orientation == ORIENTATION_PORTRAIT) {
                toolbar.setVisibility(View.VISIBLE);
                fitVideoToScreen(videoWidth, videoHeight, screenWidth, screenHeight);
            }

        } else {

            if (newConfig.orientation == ORIENTATION_LANDSCAPE) {
                // In landscape, both bars are hidden for images and GIFs. Portrait restores the
                // caption bar only when a caption exists and restarts the three-second hide.
                bottomBar.setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);
            } else if (newConfig.orientation == ORIENTATION_PORTRAIT) {

                if (!StringUtils.isNullOrEmpty(caption)) {
                    bottomBar.setVisibility(View.VISIBLE);
                }

                toolbar.setVisibility(View.VISIBLE);
                handler.postDelayed(hideControlsRunnable, 3000);
            }
        }

    }

    /**
     * Removing its own callbacks first drops any duplicate post. Each bar is animated out only if
     * it is currently visible, so a second run changes nothing.
     */
    Runnable hideControlsRunnable = new Runnable() {

        @Override
        public void run() {
            handler.removeCallbacks(this);

            if (toolbar.getVisibility() == View.VISIBLE) {
                toolbar.startAnimation(slideOutTopAnim);
                toolbar.setVisibility(View.GONE);
            }

            if (bottomBar.getVisibility() == View.VISIBLE) {
                bottomBar.startAnimation(slideDownAnim);
                bottomBar.setVisibility(View.GONE);
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(hideControlsRunnable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes directly rather than going through onBackPressed.
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.ivGifPreview:
                // Uses the same cancel, toggle and repost sequence as onViewTap, so the bars hide
                // again 3000 ms after the last tap.
                handler.removeCallbacks(hideControlsRunnable);

                toggleToolbar();
                toggleBottomBar();

                handler.postDelayed(hideControlsRunnable, 3000);
                break;

            case R.id.vvChatVideo:
                toggleToolbar();

                break;
            default:
                break;
        }
    }

    /**
     * Switches only between VISIBLE and GONE; an INVISIBLE toolbar is left as it is.
     */
    private void toggleToolbar() {

        if (toolbar.getVisibility() == View.VISIBLE) {
            toolbar.startAnimation(slideOutTopAnim);
            toolbar.setVisibility(View.GONE);
        } else if (toolbar.getVisibility() == View.GONE) {
            toolbar.startAnimation(slideInTopAnim);
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    private void toggleBottomBar() {

        if (bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.startAnimation(slideDownAnim);
            bottomBar.setVisibility(View.GONE);
        } else if (bottomBar.getVisibility() == View.GONE && !StringUtils.isNullOrEmpty(caption)) {
            bottomBar.startAnimation(slideInBottomAnim);
            bottomBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onViewTap(View view, float x, float y) {
        handler.removeCallbacks(hideControlsRunnable);
        toggleToolbar();
        toggleBottomBar();
        handler.postDelayed(hideControlsRunnable, 3000);
    }

    @Override
    public void onBackPressed() {

        // Always return OK result
        setResult(RESULT_OK, new Intent());

        // For YouTube, back calls the player's release() and then finishes, instead of the default back
        // handling.
        if (isYoutube && youtubePlayer != null){
            youtubePlayer.release();
            finish();
        }else
            super.onBackPressed();

    }
}
