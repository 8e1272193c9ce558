/*
 * Draws one audio message in the chat list and keeps the playback state that all audio bubbles
 * share in static fields. Code elsewhere writes that state through the static setters. Each bind
 * compares its list position with playingPosition to pick the current bubble. The current bubble
 * shows the live progress text and frame. Every other bubble shows the file's length, read with
 * MediaMetadataRetriever, and a progress of 0. bindContent picks the bubble, button and progress
 * styling from the correct/incorrect status and the play/pause state. updateButtons shows one of
 * loader, retry or play from the media status and wires its click listener, and onClick turns
 * those clicks into a play event or a media sync.
 */
package com.dordavia.sling.ui;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.view.View;

import com.common.framework.logging.Logger;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.config.ChatController;
import com.dordavia.sling.model.ChatConversation;
import com.dordavia.sling.util.DateUtils;
import com.dordavia.utter.mm.R;

/**
 * AudioBubble2 class.
 */
public class AudioBubble2 extends ChatBubble
    implements View.OnClickListener {

    /**
     * Reassigned from the view's tag on every bind, so it always points at the views this bubble
     * was last bound to.
     */
    private AudioMessageViewHolder holder;
    /**
     * These statics are shared by every AudioBubble2 instance, so only one list position at a time
     * can carry the playing state. paused only matters for that current bubble, through
     * shouldShowPlay.
     */
    private static boolean paused = false;
    /**
     * Loaded from the application context when the class initializes. updateGravity restores the
     * same start label.
     */
    private static String progressText = UtterApp.appContext.getResources().
        getString(R.string.lbl_audio_progress_start);
    private static int progress = 0;
    /**
     * -1 matches no list position, so no bubble is current until setPlayingPosition is called.
     */
    private static int playingPosition = -1;
    private boolean isCurrent;

    /**
     * Instantiates a new audio bubble 2.
     * @param archive the archive
     */
    public AudioBubble2(final ChatConversation archive) {
        super(archive);
    }

    @Override
    public void bind(View view, Context context, int position,
        boolean hasStatusIndicator) {

        super.bind(view, context, position, hasStatusIndicator);
        // Must be set before bindContent runs, because shouldShowPlay reads it to pick the play or
        // pause image.
        isCurrent = (playingPosition == position);
        // Precondition: the row view's tag must already hold an AudioMessageViewHolder, or this
        // cast fails.
        holder = (AudioMessageViewHolder) view.getTag();
        bindContent();
        updateButtons();
        // The play button carries this bubble as its tag, and onClick forwards that tag to the
        // dispatcher so the receiver knows which message was tapped.
        holder.playButton.setTag(this);

        String duration = "";
        int progressFrame = 0;

        // Example: with playingPosition 3, the row at position 3 shows progressText and progress,
        // while the row at position 4 reads its own file's duration and shows frame 0.
        if (isCurrent) {
            duration = String.valueOf(progressText);
            progressFrame = progress;
        } else {
            String path = conversation.getMediaPath();
            // This start label stays in place when the path is null, when the metadata has no
            // duration, or when reading fails.
            duration = UtterApp.appContext.getResources().
                getString(R.string.lbl_audio_progress_start);

            if (path != null) {

                MediaMetadataRetriever retriever =
                    new MediaMetadataRetriever();

                try {
                    retriever.setDataSource(path);
                    final String time = retriever.
                        extractMetadata(MediaMetadataRetriever.
                            METADATA_KEY_DURATION);

                    if (time != null) {
                        // The duration metadata is a millisecond string. For example "65000"
                        // becomes 65000 ms and is then formatted by DateUtils.formatDuration. A
                        // non-numeric value throws and is caught below.
                        final long timeInmillisec = Long.parseLong(time);
                        duration = DateUtils.formatDuration(timeInmillisec);
                    }
                } catch (Exception e) {

                    // Errors are only logged, so the row still binds, with the start label as its
                    // text.
                    Logger.log(6, "AudioBubble",
                        "Exception in getting duration : " + e.getMessage());

                } finally {
                    // Runs on success and on failure, so the native retriever is freed every time
                    // bind reads a file. Newer SDKs declare an IOException on release.
                    try {
                        retriever.release();
                    } catch (java.io.IOException e) {
                        Logger.log(6, "AudioBubble", "Exception in releasing retriever : " + e.getMessage());
                    }
                }
            }
        }

        holder.elapsedText.setText(duration);
        // Non-current rows are set back to 0, so a recycled view does not keep the progress of the
        // item it showed before.
        holder.audioProgressBar.setProgress(progressFrame);
    }

    /**
     * Both listeners are cleared first, so a recycled view cannot keep a listener from an earlier
     * state. Status 1 shows only the loader, 0 shows only retry, 2 shows only play, and any other
     * value hides all three.
     */
    private void updateButtons() {
        int media = conversation.getMediaStatus();
        boolean playVisible = false;
        boolean loaderVisible = false;
        boolean retryVisible = false;

        holder.retryButton.setOnClickListener(null);
        holder.playButton.setOnClickListener(null);

        switch (media) {
            case 1 :
                loaderVisible = true;
                break;

            case 0 :
                retryVisible = true;
                holder.retryButton.setOnClickListener(this);
                break;

            case 2 :
                playVisible = true;
                holder.playButton.setOnClickListener(this);
                break;

            default :
                break;
        }

        setViewVisible(holder.loaderBar, loaderVisible);
        setViewVisible(holder.retryButton, retryVisible);
        setViewVisible(holder.playButton, playVisible);
    }

    /**
     * -1 means no resource was chosen for that slot, and the matching view is left as it was. An
     * unknown status therefore changes nothing here. Statuses 3 and 5 share the normal set, and 4
     * uses the same resources as 1.
     */
    @Override
    protected void bindContent() {
        int bubbleBackground = -1;
        int btnImage = -1;
        int progressDrawable = -1;
        int progressTextRes = -1;

        final int cIcStatus = conversation.getCorrectIncorrectStatus();
        final boolean showPlay = shouldShowPlay();

        switch (cIcStatus) {
            case 1 :
                if (showPlay) {
                    btnImage = R.drawable.chat_audioplay_correct;
                    } else {
                    btnImage = R.drawable.chat_audiopause_right;
                    }

                progressDrawable = R.drawable.pb_audio_play_correct_selector;
                progressTextRes = R.color.pb_audio_play_correct_background;

                if (isOutgoing) {
                    bubbleBackground = R.drawable.chat_bubble_correct_right;
                    } else {
                    bubbleBackground = R.drawable.chat_bubble_correct_left;

                    }

                break;

            case 2 :
                if (showPlay) {
                    btnImage = R.drawable.chat_audioplay_wrong;
                    } else {
                    btnImage = R.drawable.chat_audiopause_wrong;
                    }

                if (isOutgoing) {
                    bubbleBackground = R.drawable.chat_bubble_wrong_right;
                    } else {
                    bubbleBackground = R.drawable.chat_bubble_wrong_left;

                    }

                progressDrawable = R.drawable.pb_audio_play_incorrect_selector;
                progressTextRes = R.color.pb_audio_play_incorrect_background;
                break;

            case 3 :
            case 5 :

                if (showPlay) {
                    btnImage = R.drawable.chat_audioplay_normal;
                    } else {
                    btnImage = R.drawable.chat_audiopause_normal;
                    }

                if (isOutgoing) {
                    bubbleBackground = R.drawable.chat_bubble_normal_right;

                } else {
                    bubbleBackground = R.drawable.chat_bubble_normal_left;
                }

                progressDrawable = R.drawable.pb_audio_play_tutor_selector;
                progressTextRes = R.color.pb_audio_play_tutor_background;
                break;

            case 4 :
                if (!showPlay) {
                    btnImage = R.drawable.chat_audiopause_right;

                } else {
                    btnImage = R.drawable.chat_audioplay_correct;

                }

                if (isOutgoing) {
                    bubbleBackground = R.drawable.chat_bubble_correct_right;

                } else {
                    bubbleBackground = R.drawable.chat_bubble_correct_left;
                }

                // Only case 4 touches praiseLayout, so on other statuses it stays as ChatBubble.bind
                // or an earlier bind left it.
                setViewVisible(holder.praiseLayout, true);
                progressDrawable = R.drawable.pb_audio_play_correct_selector;

                progressTextRes = R.color.pb_audio_play_correct_background;
                break;

            default :
                break;
        }

        // Each slot is applied only when a case above chose a resource for it.
        if (bubbleBackground != -1) {
            holder.bubbleLayout.setBackgroundResource(bubbleBackground);
        }

        Resources resources = context.getResources();

        if (btnImage != -1) {
            holder.playButton.setImageDrawable(resources.getDrawable(btnImage));
        }

        if (progressDrawable != -1) {
            holder.audioProgressBar.
                setProgressDrawable(resources.getDrawable(progressDrawable));
        }

        if (progressTextRes != -1) {
            holder.elapsedText.setTextColor(context.getResources().
                getColor(progressTextRes));
        }

    }

    /**
     * Returns false, so the pause image is shown, only when this bubble is the playing position
     * and paused is true. Every other bubble gets the play image.
     */
    private boolean shouldShowPlay() {
        return !isCurrent || !paused;
    }

    @Override
    public void onClick(View view) {

        // Only the play and retry buttons get this listener, from updateButtons, so other ids
        // never reach here in practice.
        switch (view.getId()) {
            case R.id.ivPlayBtn :
                // The tag is the bubble set in bind, so the event carries the AudioBubble2 whose
                // button was tapped.
                ChatEventDispatcher.dispatchEvent(1, 2, view.getTag());
                break;

            case R.id.ivAudioRetry :
                // Asks the chat controller to sync the media for this bubble's conversation.
                ChatController.getInstance().syncMedia(conversation);
                break;

            default :
                break;
        }
    }

    /**
     * @return the shared playback state flag
     */
    public static boolean computeIsOutgoing() {
        // Reads the shared paused flag. It is the same value that shouldShowPlay reads.
        return paused;
    }

    /**
     *
     * @param isPlaying the shared playback state flag
     */
    public static void setPaused(boolean isPlaying) {
        // The argument is stored unchanged as the shared paused flag.
        AudioBubble2.paused = isPlaying;
    }

    /**
     *
     * @param duration duration
     */
    public static void setProgressText(String duration) {
        AudioBubble2.progressText = duration;
    }

    /**
     *
     * @param progress progress
     */
    public static void setProgress(int progress) {
        AudioBubble2.progress = progress;
    }

    /**
     *
     * @param playingPosition playing pos
     */
    public static void setPlayingPosition(int playingPosition) {
        AudioBubble2.playingPosition = playingPosition;
    }

    /**
     * Resets the shared playback state.
     */
    public static void updateGravity() {
        // Puts all four shared fields back to their starting values, so no bubble is current on
        // the next bind.
        paused = false;
        progressText = UtterApp.appContext.getResources().
            getString(R.string.lbl_audio_progress_start);
        progress = 0;
        playingPosition = -1;
    }
}
