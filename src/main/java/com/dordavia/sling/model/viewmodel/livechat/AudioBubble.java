/*
 * Renders an audio message bubble with play/pause, retry, loading and progress views. Taps go to
 * the fragment listener or to a media sync. Playback state lives in static fields shared by every
 * AudioBubble. Only the bubble whose adapter position equals activeBubblePos shows the live
 * elapsed time, the progress and the pause icon; the others show the message duration. render must
 * compute isActive before setBackground, because setBackground picks the play/pause icon from it.
 * setMediaBackground then chooses between play, loading and retry, and may start an upload or a
 * download. reset puts the shared state back to idle, with no active bubble.
 */
package com.dordavia.sling.model.viewmodel.livechat;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.dordavia.sling.UtterApp;
import com.dordavia.sling.config.LiveChatController;
import com.dordavia.sling.network.S3FileTransferHelper;
import com.dordavia.sling.util.AppStorage;
import com.dordavia.sling.util.DateUtils;
import com.dordavia.sling.model.livechat.LiveChatConversation;
import com.dordavia.sling.ui.ItemActionListener;
import com.dordavia.utter.mm.R;

import java.io.File;

public class AudioBubble extends Bubble implements View.OnClickListener {
    private static String TAG = AudioBubble.class.getSimpleName();

    private AudioBubbleViewHolder audioBubbleViewHolder;

    private static boolean isPlaying = false;
    /**
     * This is read from the application context when the class loads, so UtterApp.appContext must
     * be set before AudioBubble is first used.
     */
    private static String timeElapsed = UtterApp.appContext.getResources().getString(R.string.lbl_audio_progress_start);
    private static int audioProgress = 0;

    /**
     * -1 matches no adapter position, so no bubble counts as active.
     */
    private static int activeBubblePos = -1;
    /**
     * Held per instance and recomputed on every render from the shared activeBubblePos.
     */
    private boolean isActive;

    public static boolean isPlaying() {
        return isPlaying;
    }

    public static void setPlaying(boolean isPlaying) {
        AudioBubble.isPlaying = isPlaying;
    }

    public static void setTimeElapsed(String timeElapsed) {
        AudioBubble.timeElapsed = timeElapsed;
    }

    public static void setAudioProgress(int audioProgress) {
        AudioBubble.audioProgress = audioProgress;
    }

    public static void setActiveBubblePos(int activeBubblePos) {
        AudioBubble.activeBubblePos = activeBubblePos;
    }

    public static void reset() {
        isPlaying = false;
        timeElapsed = UtterApp.appContext.getResources().getString(R.string.lbl_audio_progress_start);
        audioProgress = 0;
        activeBubblePos = -1;
    }

    public AudioBubble(LiveChatConversation conversation) {
        super(conversation);
    }

    public AudioBubble(LiveChatConversation conversation, ItemActionListener fragmentListener) {
        super(conversation, fragmentListener);
        this.fragmentListener = fragmentListener;
    }

    @Override
    public void render(Context context, BubbleViewHolder bubbleViewHolder, int position, boolean isLightBg) {
        super.render(context, bubbleViewHolder, position, isLightBg);

        // Active state depends only on adapter position. It must be set before setBackground,
        // which reads it through showPlay.
        isActive = (activeBubblePos == position);

        audioBubbleViewHolder = (AudioBubbleViewHolder) bubbleViewHolder;
        setBackground();
        setMediaBackground();

        audioBubbleViewHolder.ivPlayPause.setTag(this);

        String timeElapsedStr = null;
        int audioProgressVal = 0;
        if (isActive) {
            timeElapsedStr = String.valueOf(timeElapsed);
            audioProgressVal = audioProgress;
        } else {
            // An inactive bubble always shows the full message duration with a progress of 0,
            // whatever the shared playback state.
            timeElapsedStr = DateUtils.formatDuration(conversation.getDuration());
        }
        audioBubbleViewHolder.tvAudioTimeElapsed.setText(timeElapsedStr);
        audioBubbleViewHolder.pbAudioProgress.setProgress(audioProgressVal);
    }

    private void setMediaBackground() {
        boolean showRetry = false, showLoading = false, showPlayPause = false;
        int mediaStatus = conversation.getMediaStatus();
        String mediaPath = conversation.getMediaPath();

        // The path is resolved in the sent or the received folder, depending on isMine.
        String resolvedFilePath = AppStorage.resolveMediaFile((isMine()) ? AppStorage.MessageFolder.SENT : AppStorage.MessageFolder.RECEIVED, AppStorage.MediaType.AUDIO, mediaPath);
        // A local file enables play/pause. If the status is 2 as well, the file is also uploaded
        // to the media folder and loading is shown.
        if ((new File(resolvedFilePath)).exists()) {
            showPlayPause = true;
            audioBubbleViewHolder.ivPlayPause.setOnClickListener(this);
            audioBubbleViewHolder.ivAudioRetry.setOnClickListener(null);

            if (mediaStatus == 2) {
                showLoading = true;
                String mediaFileAwsPath = S3FileTransferHelper.getInstance().getMediaFolder() + conversation.getMediaPath();
                LiveChatController.getInstance().uploadMedia(conversation.getId(), resolvedFilePath, mediaFileAwsPath);
            }
        } else if (mediaStatus == 3) {
            showLoading = true;
            resolvedFilePath = AppStorage.resolveMediaFile((isMine() ? AppStorage.MessageFolder.SENT : AppStorage.MessageFolder.RECEIVED), AppStorage.MediaType.AUDIO, mediaPath);
            LiveChatController.getInstance().downloadMedia(conversation.getId(), S3FileTransferHelper.getInstance().getMediaFolder() + mediaPath, resolvedFilePath);
            audioBubbleViewHolder.ivAudioRetry.setOnClickListener(null);
        }

        // Status 1 shows retry and wires its listener whether or not the file exists. Status 2
        // forces loading and clears the retry listener.
        switch (mediaStatus) {
            case 1:
                showRetry = true;
                audioBubbleViewHolder.ivAudioRetry.setOnClickListener(this);
                break;

            case 2:
                showRetry = false;
                showLoading = true;
                audioBubbleViewHolder.ivAudioRetry.setOnClickListener(null);
                break;
        }

        toggleVisibility(audioBubbleViewHolder.pbAudioLoading, showLoading);
        toggleVisibility(audioBubbleViewHolder.ivAudioRetry, showRetry);
        // Play/pause shows only when the file exists and neither loading nor retry is shown. For
        // example, an existing file with status 2 shows only the spinner.
        toggleVisibility(audioBubbleViewHolder.ivPlayPause, (showPlayPause && !showLoading && !showRetry));
    }

    @Override
    protected void setBackground() {
        // The defaults give the correct-left look, and each case overrides part of it. The default
        // branch sets every value to -1, so an unknown status changes nothing below.
        int bgRes = R.drawable.chat_bubble_correct_left, playRes = R.drawable.chat_audioplay_correct, progressRes = R.drawable.pb_audio_play_correct_selector, progressBgColor = R.color.pb_audio_play_correct_background;
        // Every inactive bubble gets true, so only the active bubble can show a pause icon.
        boolean showPlay = showPlay();
        toggleVisibility(audioBubbleViewHolder.llPraise, false);

        switch (conversation.getCorrectIncorrectStatus()) {
            case 1:
                // Keeps the default play icon, but while playing it uses chat_audiopause_right.
                playRes = (showPlay) ? playRes : R.drawable.chat_audiopause_right;

                if (isMine()) {
                    bgRes = R.drawable.chat_bubble_correct_right;
                    progressBgColor = R.color.pb_audio_play_correct_background;
                } else {
                    progressBgColor = R.color.pb_audio_play_correct_background;
                }
                break;

            case 2:
                playRes = (showPlay) ? R.drawable.chat_audioplay_wrong : R.drawable.chat_audiopause_wrong;
                progressBgColor = R.color.pb_audio_play_incorrect_background;
                progressRes = R.drawable.pb_audio_play_incorrect_selector;

                if (isMine()) {
                    bgRes = R.drawable.chat_bubble_wrong_right;
                } else {
                    bgRes = R.drawable.chat_bubble_wrong_left;
                }
                break;

            case 3:
            case 5:
                playRes = (showPlay) ? R.drawable.chat_audioplay_normal : R.drawable.chat_audiopause_normal;
                progressRes = R.drawable.pb_audio_play_tutor_selector;

                if (isMine()) {
                    bgRes = R.drawable.chat_bubble_normal_right;
                    progressBgColor = R.color.pb_audio_play_tutor_background;
                } else {
                    bgRes = R.drawable.chat_bubble_normal_left;
                    progressBgColor = R.color.pb_audio_play_tutor_background;
                }
                break;

            // Status 4 keeps the default progress drawable and text colour, picks the bubble side
            // from isMine and shows praise.
            case 4:
                playRes = (showPlay) ? playRes : R.drawable.chat_audiopause_right;
                bgRes = (isMine()) ? R.drawable.chat_bubble_correct_right : R.drawable.chat_bubble_correct_left;
                toggleVisibility(audioBubbleViewHolder.llPraise, true);
                break;

            default:
                bgRes = -1;
                playRes = -1;
                progressRes = -1;
                progressBgColor = -1;
                break;
        }

        if (bgRes != -1) {
            audioBubbleViewHolder.rlBubble.setBackgroundResource(bgRes);
        }

        Resources resources = context.getResources();
        if (playRes != -1) {
            audioBubbleViewHolder.ivPlayPause.setImageDrawable(resources.getDrawable(playRes));
        }
        if (progressRes != -1) {
            audioBubbleViewHolder.pbAudioProgress.setProgressDrawable(resources.getDrawable(progressRes));
        }
        if (progressBgColor != -1) {
            // progressBgColor is applied to the elapsed-time text, not to the progress bar.
            audioBubbleViewHolder.tvAudioTimeElapsed.setTextColor(context.getResources().getColor(progressBgColor));
        }
    }

    private boolean showPlay() {
        // An active bubble shows play while paused and pause while playing.
        return isActive ? !isPlaying : true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivPlayPause:
                // Playback is left to the fragment listener, which gets action code 6 and this
                // bubble.
                fragmentListener.onItemAction(6, this);
                break;

            case R.id.ivAudioRetry:
                // Retry asks the live chat controller to sync this conversation's media.
                LiveChatController.getInstance().syncMedia(conversation);
                break;
        }
    }
}
