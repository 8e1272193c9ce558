/*
 * Static helpers that screens call directly: custom toasts, system overlay windows, sound and
 * vibration, intents for links, email and sharing, device checks, a bitmap memory cache and a
 * connection-status snackbar. Many helpers take their context from UtterApp.appContext rather than
 * an Activity, which is why the intents they start carry FLAG_ACTIVITY_NEW_TASK. Each sound helper
 * makes its own player or pool per call and ties playback or release to a completion or load
 * callback. createSnackbar and updateConnectionSnackbar work as a pair: the first builds an empty
 * indefinite bar, the second fills and recolours it for a ConnectionState.
 */
package com.dordavia.sling.util;

import com.common.framework.logging.Logger;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavia.sling.UtterApp;
import com.dordavia.sling.config.LoggerController;
import com.dordavia.sling.config.PaymentController;
import com.dordavia.sling.ui.ProgressMessageDialog;
import com.dordavia.sling.ui.ScrSplash;
import com.dordavia.utter.mm.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class UiUtils {

    /**
     * Passing -1 as gravity leaves the toast at its default position.
     */
    public static void showToast(String message, int length) {
        makeToast(message, length, -1).show();
    }

    /**
     * The message is a string resource id, resolved through the application context.
     */
    public static void showToast(int message, int length) {
        makeToast(UtterApp.appContext.getString(message), length, -1).show();
    }

    public static void showToast(String message, int length, int gravity) {
        makeToast(message, length, gravity).show();
    }

    public static void showToast(int message, int length, int gravity) {
        makeToast(UtterApp.appContext.getString(message), length, gravity).show();
    }

    public static void showToast(String message) {
        makeToast(message, Toast.LENGTH_LONG).show();
    }

    public static Toast makeToast(String message, int length) {
        return makeToast(message, length, -1);
    }

    /**
     * Inflates the custom_toast layout and writes the message into toast_text. Gravity is applied
     * only when it is 0 or more, so -1 keeps the system default. The caller must call show on the
     * result.
     */
    public static Toast makeToast(String message, int length, int gravity) {
        LayoutInflater inflater = (LayoutInflater) UtterApp.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_toast, null);

        TextView text = (TextView) layout.findViewById(R.id.toast_text);
        text.setText(message);

        Toast t = new Toast(UtterApp.appContext);
        if (gravity > -1)
            t.setGravity(gravity, 0, 0);
        t.setView(layout);
        t.setDuration(length);

        return t;
    }


    /**
     * Neither the back key nor an outside touch can cancel the dialog, so the caller has to show
     * it and dismiss it.
     */
    public static ProgressMessageDialog createLoadingDialog(Context context, String msg) {
        ProgressMessageDialog dialog = new ProgressMessageDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Adds the inflated view straight to the WindowManager as a non-focusable, translucent
     * phone-type window at the given position and size. When durationMillis is positive, the view
     * is removed after that delay; otherwise it stays until removeOverlayView. The delay uses new
     * Handler(), which binds to the calling thread's Looper.
     */
    public static View showOverlayView(int layout_id, int gravity, int x, int y, int width, int height, int durationMillis) {
        final Context context = UtterApp.appContext;
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(layout_id, null);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(width, height,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = gravity;
        layoutParams.x = x;
        layoutParams.y = y;
        layoutParams.windowAnimations = R.style.Animation_CustomPopUp;
        windowManager.addView(view, layoutParams);
        if (durationMillis > 0)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A missing window token means the view was already detached, for example by
                    // removeOverlayView, so it is not removed twice.
                    if (view.getWindowToken() != null) windowManager.removeView(view);
                }
            }, durationMillis);
        return view;
    }

    /**
     * Returns true only when the view was attached and has now been removed; a null or detached
     * view gives false.
     */
    public static boolean removeOverlayView(View view) {
        if (view == null) return false;
        boolean isAttachedToWindow = (view.getWindowToken() != null);
        boolean isDetached = false;
        if (isAttachedToWindow) {
            final WindowManager windowManager = (WindowManager) UtterApp.appContext.getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(view);
            isDetached = true;
        }
        return isDetached;
    }

    public static Point getScreenSize() {
        WindowManager wm = (WindowManager) UtterApp.appContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Falls back to 612 by 816 when the display reports a zero width or height.
        if (size.x == 0) size.x = 612; //default
        if (size.y == 0) size.y = 816; //default
        return size;
    }


    /**
     * Vibrates for the given number of milliseconds.
     */
    public static void vibrate2(long give_at_least) {
        Vibrator v = (Vibrator) UtterApp.appContext.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(give_at_least);
    }

    public static void playSoundAndVibrate(Context context, int resourceId) {
        MediaPlayer mediaPlayer = MediaPlayer.create(context, resourceId);
        mediaPlayer.start();
        Vibrator v = (Vibrator) UtterApp.appContext.getSystemService(Context.VIBRATOR_SERVICE);
        // Always a fixed 700 ms vibration, independent of the sound's length.
        v.vibrate(700);
    }

    /**
     * Simple API for playing sound, releasing the player when it completes
     */
    public static void playSound(Context context, int resourceId, boolean vibrate) {
        MediaPlayer mediaPlayer = MediaPlayer.create(context, resourceId);
        // MediaPlayer.create returns null when the resource cannot be prepared; in that case
        // nothing plays and nothing vibrates.
        if (mediaPlayer == null) return;
        mediaPlayer.start();
        // The completion listener stops, resets and releases the player, so each call's player is
        // freed once its sound ends.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
            }
        });
        if (vibrate) {
            Vibrator v = (Vibrator) UtterApp.appContext.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(700);
        }
    }

    /**
     * Simple API for playing sound on the ring stream with a vibration pattern
     *
     * @return sound pool instance
     */
    public static SoundPool playSoundWithVibration(final Context context, int resourceId) {
        SoundPool soundPool = null;
        // Each call makes a new pool of up to 5 streams on the ring stream; the caller gets it
        // back to stop or release.
        soundPool = new SoundPool(5, AudioManager.STREAM_RING, 0);
        soundPool.load(context, resourceId, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (status == 0) {
                    // Playback starts only in the load callback because a sample cannot play
                    // before it has loaded. A loop value of 20 repeats the sample 20 more times.
                    // The vibration pattern alternates waits and pulses (0 wait, 100 on, 1000
                    // wait, 2000 on, and so on), and repeat -1 plays it once.
                    soundPool.play(sampleId, 0.99f, 0.99f, 1, 20, 1f);
                    ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0, 100, 1000, 2000, 3000, 2000, 3000, 2000, 3000}, -1);
                }
            }
        });
        return soundPool;
    }

    /**
     * Simple API for playing short sound
     */
    public static void playShortSound(Context context, int resourceId) {
        AudioManager audioManager;
        SoundPool soundPool = null;
        int sampleId;
        float actVolume;

        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        sampleId = soundPool.load(context, resourceId, 1);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Volume is taken from the music stream's current volume value at call time.
        actVolume = (float) audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        // Final copies let the anonymous load listener capture these values.
        final float volume = actVolume;
        final int soundId = sampleId;
        final SoundPool finalSoundPool = soundPool;
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (status == 0) {
                    soundPool.play(soundId, volume, volume, 1, 0, 1f);
                    // Stops and releases the pool 500 ms after playback starts, so any sound
                    // longer than half a second is cut off there.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finalSoundPool.stop(soundId);
                            finalSoundPool.release();
                        }
                    }, 500);
                }
            }
        });
    }

    public static boolean isSimReady() {
        TelephonyManager manager = (TelephonyManager) UtterApp.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Any SIM state other than ABSENT counts as ready, including unknown or locked states.
        return manager.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
    }

    public static final boolean isPhoneAvailable() {
        // verify that the device supports phone calls
        TelephonyManager mTM = (TelephonyManager) UtterApp.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        // PHONE_TYPE_NONE means the device has no telephony radio.
        return mTM.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }


    /**
     * Tries first with NEW_TASK and CLEAR_WHEN_TASK_RESET; if no activity handles it, retries with
     * a plain intent without those flags, and shows a toast only when both attempts fail.
     */
    public static void openUrl(Activity context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW).
                setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent = new Intent(Intent.ACTION_VIEW).
                    setData(Uri.parse(url));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                showToast(UtterApp.appContext.getString(R.string.msg_alert_for_wrong_file_name_characters), Toast.LENGTH_SHORT, Gravity.CENTER);
            }
        }
    }

    public static final String getLocalizedAssetPath(String assetPath) {
        final Context context = UtterApp.appContext;
        // Builds a folder name from the current language, for example locale-fr.
        final String locale = "locale-" + context.getResources().getConfiguration().locale.getLanguage();
        final String localePath = new File(locale, assetPath).getPath();
        try {
            // Opening and closing the stream tests whether the asset exists. For help.html in
            // French, locale-fr/help.html is returned if present, otherwise help.html.
            context.getAssets().open(localePath).close();
            return localePath;
        } catch (IOException e) {
            return assetPath;
        }
    }

    public static void setGrayscale(ImageView imageView) {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 renders the image in grayscale through a color filter; the bitmap itself is
        // not changed.
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        imageView.setColorFilter(filter);
    }

    public static LruCache<String, Bitmap> createBitmapCache() {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // With a 256 MB heap limit, maxMemory is 262144 KB and the cache holds 32768 KB of
        // bitmaps, measured in the same unit sizeOf returns.
        return new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmapSize(key, bitmap);
            }

            protected int bitmapSize(String key, Bitmap bitmap) {
                // Integer division gives kilobytes: a 100 by 100 ARGB_8888 bitmap has 400 row
                // bytes, 400 times 100 is 40000, and 40000 / 1024 gives 39. A bitmap under 1 KB
                // counts as 0.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    /**
     * Matches the mode case-insensitively; unknown modes keep the coupon icon, and four modes
     * share the fortumo icon. mode must not be null.
     */
    public static int getPaymentIcon(String mode) {
        int imageResId = R.drawable.payment_coupon_icon;

        if (mode.equalsIgnoreCase(PaymentController.paytmMode))
            imageResId = R.drawable.payment_paytm_icon;
        else if (mode.equalsIgnoreCase(PaymentController.couponMode))
            imageResId = R.drawable.payment_coupon_icon;
        else if (mode.equalsIgnoreCase(PaymentController.googlePlayMode))
            imageResId = R.drawable.payment_googleplay_icon;
        else if (mode.equalsIgnoreCase(PaymentController.fortumoMode) ||
                mode.equalsIgnoreCase(PaymentController.robiMode) ||
                mode.equalsIgnoreCase(PaymentController.ooredooMyanmarMode) ||
                mode.equalsIgnoreCase(PaymentController.ooredooKuwaitMode)
                )
            imageResId = R.drawable.payment_fortumo_icon;
        else if (mode.equalsIgnoreCase(PaymentController.razorPayMode))
            imageResId = R.drawable.drawer_ic_payments;

        return imageResId;
    }

    public static String stripFirstChar(String srcStr) {
        // An empty string throws StringIndexOutOfBoundsException because the begin index 1 exceeds
        // the length 0.
        return srcStr.substring(1, srcStr.length());
    }

    public static boolean isDifferenceAtLeastOne(int previousMinute, int newMinute) {
        // Plain subtraction with no wrap-around: 10 to 11 gives true, 59 to 0 gives false.
        return ((newMinute - previousMinute) >= 1);
    }

    public static void openUri(String uri) {
        final Context context = UtterApp.appContext;
        Uri webpage = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Starts the activity only when one resolves the intent; otherwise the call does nothing.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    public static void sendEmail(String recipient, String subject, String text) {
        final Context context = UtterApp.appContext;
        // ACTION_SENDTO with a mailto URI limits the targets to email apps; if none exists, a
        // toast is shown.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", recipient, null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(R.string.err_email_client_not_installed, Toast.LENGTH_SHORT);
        }
    }

    public static String formatFloat(float rating) {
        // Whole values print with no decimals. Other values keep the first three characters of the
        // float's text, so 4.56 gives 4.5, truncated rather than rounded. Anything from 10 up to
        // 11 prints as 10.
        if (rating % 1 == 0 || (int) rating == 10)
            return ((int) rating) + "";
        else
            return String.valueOf(rating).substring(0, 3);
    }

    /**
     * Only the calling activity is finished once the splash screen starts.
     */
    public static void restartToSplash(Activity activity) {
        Intent mStartActivity = new Intent(activity, ScrSplash.class);
        activity.startActivity(mStartActivity);
        activity.finish();
    }

    public static void setTextOrHide(String text, TextView tvView) {
        // Only null or empty text hides the view; whitespace-only text is still shown.
        if (StringUtils.isNullOrEmpty(text))
            tvView.setVisibility(View.GONE);
        else {
            tvView.setVisibility(View.VISIBLE);
            tvView.setText(text);
        }
    }

    public static float dpToPx(Context context, float dp) {
        // Converts using display density, for example 16 dp at density 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Calls uploadDailyLogs first, then gathers regular and crash log files dated between one day
     * ago and now. Each file becomes a content URI through the FileProvider authority. Files that
     * fail conversion are logged and skipped, so the email may carry fewer attachments than files
     * found.
     */
    public static void sendEmailWithLogs(Context context, String emailId, String subject, String body) {
        LoggerController.uploadDailyLogs();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -1); // attach logs from the last day
        File[] recentFiles = LoggerController.getInstance().listLogFilesBetween(new File(AppStorage.getLogsDir()), c.getTime(), new Date());
        File[] crashRecentFiles = LoggerController.getInstance().listLogFilesBetween(new File(AppStorage.getCrashLogsDir()), c.getTime(), new Date());
        final ArrayList<File> logFiles = new ArrayList<>();
        if (recentFiles.length > 0)
            logFiles.addAll(Arrays.asList(recentFiles));
        if (crashRecentFiles.length > 0)
            logFiles.addAll(Arrays.asList(crashRecentFiles));

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        // ACTION_SEND_MULTIPLE with the message/rfc822 type offers email apps that accept several
        // EXTRA_STREAM attachments.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailId});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

        // the attachment
        final ArrayList<Uri> uris = new ArrayList<Uri>();
        for (File file : logFiles) {
            Uri uri = null;
            try {
                uri = FileProvider.getUriForFile(context, "com.dordavia.utter.mm.fileprovider", file);
                uris.add(uri);
            } catch (Exception ex) {
                Logger.log(Log.ERROR, "UiUtils", "launchEmailIntentWithLogs " + ex.getMessage());
            }
        }
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        // A chooser lets the user pick the email app each time.
        context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.msg_send_mail)));
    }

    public static void setVisibleIf(View view, boolean condition){
        if(view != null)
            view.setVisibility(condition ? View.VISIBLE : View.GONE);
    }

    /**
     * UtterApp.isDefaultUserType picks the learner share text when true and the tutor text
     * otherwise; the plain ACTION_SEND lets the system choose the target.
     */
    public static void shareApp(Context context) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, UtterApp.isDefaultUserType ?
                context.getString(R.string.nav_menu_share_content_learner) :
                context.getString(R.string.nav_menu_share_content_tutor)
        );
        sendIntent.setType("text/plain");
        context.startActivity(sendIntent);
    }

    /**
     * Creates an indefinite, empty snackbar and sets its first child's height to the chat bottom
     * bar dimension. The casts require the snackbar view to be a FrameLayout whose child 0 has
     * FrameLayout.LayoutParams. The text is filled in by updateConnectionSnackbar.
     */
    public static Snackbar createSnackbar(Context context, View anchorView) {
        Snackbar snackbar = Snackbar
                .make(anchorView, "", Snackbar.LENGTH_INDEFINITE);
        snackbar.getView().setBackgroundColor(
                context.getResources().getColor(R.color.snackbar_bg)
        );
        FrameLayout layout = (FrameLayout) snackbar.getView();
        FrameLayout.LayoutParams parentParams = (FrameLayout.LayoutParams) layout.getChildAt(0).getLayoutParams();
        parentParams.height = (int) context.getResources().getDimension(R.dimen.chat_bottom_bar_height);
        layout.getChildAt(0).setLayoutParams(parentParams);
        return snackbar;
    }

    public static void updateConnectionSnackbar(Context context, Snackbar snackbar, ConnectionState connectionState) {
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        // Only CONNECTED and RECONNECTED count as connected; CONNECTING, CONFLICT and every other
        // state show the not-connected message and colour.
        if (connectionState == ConnectionState.CONNECTED
                || connectionState == ConnectionState.RECONNECTED) {
            textView.setText(R.string.lbl_sys_status_connected);
            textView.setTextColor(context.getResources().getColor(R.color.white));
            snackbar.getView().setBackgroundColor(
                    context.getResources().getColor(R.color.snackbar_connected)
            );
        } else {
            textView.setText(R.string.msg_not_connected_to_internet);
            textView.setTextColor(context.getResources().getColor(R.color.white));
            snackbar.getView().setBackgroundColor(
                    context.getResources().getColor(R.color.snackbar_disconnected)
            );
        }
        // A null action hides any action button left from an earlier call.
        snackbar.setAction(null, null);
    }
}
