/*
 * Controls the preview of a recorded audio reply before it is sent in the bot chat screen. The
 * host must be a ScrBotChatConversation, since it is cast to one. The host passes in the recording
 * through setConversation, which reads its length into the play button label. The play, retry and
 * send buttons start or pause playback, delete the file, or pass the recording to the host, and
 * progressUpdater refreshes the label during playback. Events on channel 4 are heard from onAttach
 * to onDetach, and a playback failure discards the recording.
 */
package com.dordavia.sling.ui;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.common.framework.logging.Logger;
import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.dordavia.sling.config.BotMediaController;
import com.dordavia.sling.media.MediaPlayerComponent;
import com.dordavia.sling.model.BotChatConversation;
import com.dordavia.sling.util.DateUtils;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

import java.io.File;

public class AudioPreviewFragment extends Fragment implements View.OnClickListener, EventListener {
    private static final String TAG = "FrgAudioResponse";
    ImageView retryButton;
    ImageView sendButton;
    Button playButton;
    Activity host;
    BotChatConversation conversation;
    String durationMillis;
    String durationText = null;
    Handler handler;
    /**
     * Read by progressUpdater to decide what to show; only PLAYING makes it reschedule itself.
     */
    BotMediaController.PlaybackState playState = BotMediaController.PlaybackState.STOPPED;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (Activity) context;

        registerEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_botton_audio_options, container, false);
        retryButton = (ImageView) view.findViewById(R.id.ivBotRecordRetry);
        retryButton.setOnClickListener(this);
        sendButton = (ImageView) view.findViewById(R.id.ivBotRecordSend);
        sendButton.setOnClickListener(this);
        playButton = (Button) view.findViewById(R.id.btnBotRecordPlay);
        playButton.setOnClickListener(this);
        return view;
    }

    private void registerEvents() {
        EventBus.getInstance().getChannel(4).register(this, 1000);
    }

    private void unregisterEvents() {
        EventBus.getInstance().getChannel(4).unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBotRecordRetry:
                discardRecording();
                break;

            // Send hands the same conversation to the host and scrolls to the new last item;
            // unlike retry, the recorded file is kept, and resetPreview clears the reference only
            // after the host has it.
            case R.id.ivBotRecordSend:
                ((ScrBotChatConversation) host).setRecordingActive(false);
                ((ScrBotChatConversation) host).addConversation(conversation);
                ((ScrBotChatConversation) host).conversationView.scrollToPosition(((ScrBotChatConversation) host).conversations.size() - 1);
                resetPreview();
                break;

            case R.id.btnBotRecordPlay:

                // Three cases chosen by BotMediaController: with an active bot, recording mode is
                // turned off and playback starts; when the controller is idle, the tap pauses the
                // player; otherwise playback starts. playState is set before startPlayback so the
                // first queued progressUpdater run already sees PLAYING.
                if (BotMediaController.getInstance().hasActiveBot()) {
                    playState = BotMediaController.PlaybackState.PLAYING;
                    ((ScrBotChatConversation) host).setRecordingActive(false);
                    startPlayback();
                } else if (BotMediaController.getInstance().isIdle()) {
                    playState = BotMediaController.PlaybackState.PAUSED;
                    MediaPlayerComponent.getInstance().pause();
                } else {
                    playState = BotMediaController.PlaybackState.PLAYING;
                    startPlayback();
                }
                break;
        }
    }

    /**
     * The media URL is used as a local file path, so the recording is deleted from disk; it is
     * read before resetPreview sets conversation to null, and the host is told afterwards.
     */
    public void discardRecording() {
        ((ScrBotChatConversation) host).setRecordingActive(false);
        if (conversation != null) {
            String filename = conversation.getMediaUrl();
            File file = new File(filename);
            file.delete();
        }

        resetPreview();
        ((ScrBotChatConversation) host).onRecordingDiscarded();
    }

    /**
     * Precondition: setConversation must have supplied a recording, since the URL is read from it.
     * A main-thread Handler is made and progressUpdater queued before play starts; an empty URL
     * starts nothing.
     */
    private void startPlayback() {
        String url = conversation.getMediaUrl();
        if (!StringUtils.isNullOrEmpty(url)) {
            handler = new Handler(Looper.getMainLooper());
            handler.post(progressUpdater);
            MediaPlayerComponent.getInstance().play(url);
        }
    }

    public void resetPreview() {
        if (getView() != null)
            getView().setVisibility(View.GONE);
        stopPlayback();
        conversation = null;
    }

    public void stopAndShowDuration() {
        stopPlayback();
        updatePlayButton(durationText);
    }

    /**
     * Pending progressUpdater runs are removed before the player stops, so no late tick relabels
     * the button.
     */
    private void stopPlayback() {
        if (handler != null)
            handler.removeCallbacks(progressUpdater);
        playState = BotMediaController.PlaybackState.STOPPED;
        MediaPlayerComponent.getInstance().stop();
    }

    public void setConversation(BotChatConversation conversation) {
        this.conversation = conversation;
        String url = conversation.getMediaUrl();
        loadDuration(url);
    }

    /**
     * A missing duration comes back as null and becomes an empty string, so Long.parseLong throws
     * and the catch only logs; durationText then keeps its earlier value. A path the retriever
     * cannot open ends the same way.
     */
    private void loadDuration(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url);
            durationMillis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            durationText = DateUtils.formatDuration(Long.parseLong(durationMillis != null ? durationMillis : ""));
            updatePlayButton(durationText);
        } catch (Exception ex) {
            Logger.log(Log.ERROR, TAG, "RECORD BUBBLE EXCEPTION : " + ex.getMessage());
        }
    }

    /**
     * The label reads "Play (d)" or "Pause (d)" with d the given text, and the button style
     * follows the player state. getResources throws IllegalStateException when the fragment is
     * detached, which is logged here instead of crashing.
     */
    private void updatePlayButton(String duration) {
        String buttonText = "Play";
        if (MediaPlayerComponent.getInstance().isPlaying())
            buttonText = "Pause";
        buttonText = buttonText + " (" + duration + ")";

            try {
                if (MediaPlayerComponent.getInstance().isPlaying()) {
                    playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.response_record_selector));
                    playButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_options_background_selector));
                    playButton.setTextColor(getResources().getColor(R.color.primary));
                }
                playButton.setText(buttonText);
            }catch (IllegalStateException ex){
                Logger.log(Log.ERROR, TAG, "Record Preview Illegal state");
            }
    }

    @Override
    public int eventNotify(int eventCode, Object eventObject) {
        switch (eventCode) {

            // playback failed
            case 256:
                UiUtils.showToast(R.string.msg_something_went_wrong_try_again, 0);
                // The controller's pending-cleanup flag is cleared before the recording is
                // discarded and the preview reset.
                BotMediaController.getInstance().setCleanupPending(false);
                discardRecording();
                break;
        }

        return 2;
    }

    /**
     * Does nothing while a bot is active. While PLAYING it reschedules itself one second later and
     * shows the current position. Once the state is STOPPED or the player is no longer playing, it
     * restores the full duration and ends. Otherwise it shows the position once without
     * rescheduling.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (!BotMediaController.getInstance().hasActiveBot()) {
                if (playState == BotMediaController.PlaybackState.PLAYING) {
                    handler.postDelayed(progressUpdater, 1000);
                    updatePlayButton(DateUtils.formatDuration(MediaPlayerComponent.getInstance().getCurrentPosition()));
                } else if (playState == BotMediaController.PlaybackState.STOPPED
                        || !MediaPlayerComponent.getInstance().isPlaying())
                    stopAndShowDuration();
                else
                    updatePlayButton(DateUtils.formatDuration(MediaPlayerComponent.getInstance().getCurrentPosition()));
            }
        }
    };


    @Override
    public void onDetach() {
        super.onDetach();
        unregisterEvents();
    }

}
