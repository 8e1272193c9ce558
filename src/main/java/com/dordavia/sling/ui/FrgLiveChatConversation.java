/*
 * Shows a live chat thread from a Firebase database query in a RecyclerView and plays audio
 * messages inline. LiveChatController supplies the query and the chat subscription.
 * LiveChatAdapter turns each LiveChatConversation into a Bubble chosen by its type, renders it,
 * and auto-scrolls when children are added. Bubbles and the host call back through onItemAction to
 * scroll, track recording, play audio, open a preview, or handle chat action events that either
 * abort with a toast or switch to a static bot handoff view. One MediaPlayer is shared by all
 * audio bubbles, with currentAudioBubble and AudioBubble's class-level state marking the active
 * one, and a java.util.Timer forces a full rebind every minute while the fragment is started.
 */
package com.dordavia.sling.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.common.framework.logging.Logger;
import com.dordavia.sling.config.LiveChatController;
import com.dordavia.sling.model.livechat.LiveChatConversation;
import com.dordavia.sling.model.viewmodel.livechat.ActionBubble;
import com.dordavia.sling.model.viewmodel.livechat.ActionBubbleViewHolder;
import com.dordavia.sling.model.viewmodel.livechat.AudioBubble;
import com.dordavia.sling.model.viewmodel.livechat.AudioBubbleViewHolder;
import com.dordavia.sling.model.viewmodel.livechat.Bubble;
import com.dordavia.sling.model.viewmodel.livechat.BubbleViewHolder;
import com.dordavia.sling.model.viewmodel.livechat.ImageBubble;
import com.dordavia.sling.model.viewmodel.livechat.ImageBubbleViewHolder;
import com.dordavia.sling.model.viewmodel.livechat.TextBubble;
import com.dordavia.sling.model.viewmodel.livechat.TextBubbleViewHolder;
import com.dordavia.sling.ui.utils.LinearLayoutManagerWithSmoothScroller;
import com.dordavia.sling.util.DateUtils;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;
import com.firebase.ui.common.ChangeEventType;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the MediaPlayer callbacks itself so createMediaPlayer can register this fragment as
 * completion and error listener on every player it builds, including ones rebuilt after a failure.
 */
public class FrgLiveChatConversation extends DialogHostFragment implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, EventListener, ItemActionListener {
    private View rootView;
    private RecyclerView recyclerView;
    private LiveChatAdapter adapter;
    /**
     * Holds the last value passed with item action 1 and is only read there.
     */
    private boolean autoScroll;
    private ProgressMessageDialog progressDialog;
    private AudioBubble currentAudioBubble; // Stores reference of audio bubble being played
    private MediaPlayer mediaPlayer; // For audio
    private AudioProgressTimer audioProgressTimer; // For audio
    private boolean isRecording; // To handle case when play is pressed while recording is in progress
    /**
     * Created in startRefreshTimer during onStart and cancelled in onStop, so rebind ticks only
     * run while the fragment is started.
     */
    private Timer refreshTimer;
    private RefreshTask refreshTask;
    /**
     * True when the list cannot scroll further down. It is updated only when scrolling comes to
     * rest, and it starts true so the first auto-scroll is allowed.
     */
    private boolean isAtBottom = true;
    /**
     * Position to return to after a media preview, with -1 meaning none. Item action 7 sets it and
     * the adapter's scrollRunnable consumes it once.
     */
    private int pendingScrollPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.frg_live_chat_conversation, container, false);

        // Order matters here: the player must exist before any bubble can play, and initViews
        // creates the RecyclerView that setupAdapter attaches the adapter to.
        createMediaPlayer();
        initViews();
        loadConversations();

        return rootView;
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvFBChatConversation);
        recyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getActivity()));
        // This loading dialog is dismissed by the adapter's onDataChanged or by the 254 and 255
        // chat actions.
        progressDialog = UiUtils.createLoadingDialog(getContext(), getString(R.string.str_progress_loading_msg));
        progressDialog.show();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // canScrollVertically takes a direction, so any positive value such as 130
                    // asks whether the list can still move down; false means the bottom has been
                    // reached.
                    isAtBottom = !recyclerView.canScrollVertically(130);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // adapter stays null when loadConversations found no live chat, so there is nothing to
        // listen to.
        if (adapter != null) {
            adapter.startListening();
        }

        // A fresh Timer is built on every start because a cancelled java.util.Timer cannot be
        // scheduled again.
        startRefreshTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.stopListening();
        }
        stopRefreshTimer();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered here and removed again in onDestroyView.
        registerEventListeners();
        ((ScrLiveChatConversation) getActivity()).setChatFragment(this);

    }

    private void registerEventListeners() {
        EventBus.getInstance().getEvent(19).register(this, 1000);
        EventBus.getInstance().getEvent(1).register(this, 1000);
        EventBus.getInstance().getEvent(8).register(this, 1000);
    }

    private void unregisterEventListeners() {
        EventBus.getInstance().getEvent(19).unregister(this);
        EventBus.getInstance().getEvent(1).unregister(this);
        EventBus.getInstance().getEvent(8).unregister(this);
    }

    private void loadConversations() {
        LiveChatController chatController = LiveChatController.getInstance();

        // Without a live chat in the controller no adapter is created, and onStart and onStop then
        // skip it.
        if (chatController.getLiveChat() != null) {
            setupAdapter();
            chatController.subscribeToChat();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the controller's chat subscriptions made in loadConversations, together with the
        // listeners added in onAttach.
        LiveChatController.getInstance().unsubscribeAll();
        unregisterEventListeners();
    }

    private void setupAdapter() {
        Query query = LiveChatController.getInstance().getChatReference();
        FirebaseRecyclerOptions<LiveChatConversation> options =
                new FirebaseRecyclerOptions.Builder<LiveChatConversation>()
                        .setQuery(query, LiveChatConversation.class)
                        .build();

        this.adapter = new LiveChatAdapter(options);
        // Listening starts at once because onCreateView runs before onStart; onStart calls
        // startListening again on the same adapter.
        adapter.startListening();
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public int eventNotify(int event, Object arg) {
        // Both handled cases post their view work through runOnUiThread; every event, handled or
        // not, returns 3.
        switch (event) {
            case 26:
                FragmentActivity activity = getActivity();
                // isVisible skips the refresh while the fragment is hidden or not yet added.
                if ((activity != null) && isVisible()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    });
                }
                break;
            case 68:
                showErrorDialog(getString(R.string.msg_not_connected_to_internet));
                break;
        }
        return 3;
    }

    /**
     * Replaces the live list with the static dummy bubbles layout. Input is disabled and the
     * prefill text shows at once, while the first message and the chat-closed notice appear 750 ms
     * later. Both bubbles carry the same timestamp, taken 10 000 ms before now.
     */
    private void showBotHandoff(String prefill, final String firstMessage) {
        ((ScrLiveChatConversation) getActivity()).setInputEnabled(false);
        UiUtils.setVisibleIf(recyclerView, false);
        UiUtils.setVisibleIf(rootView.findViewById(R.id.llMsgDummyBubbles), true);

        final String dateText = LiveChatController.getInstance().formatTimestamp(getContext(), System.currentTimeMillis() - 10000);

        ((TextView) rootView.findViewById(R.id.tvText)).setText(String.format(getString(R.string.msg_bot_handoff_prefill), prefill));
        ((TextView) rootView.findViewById(R.id.tvDateTime)).setText(dateText);

        // Show the message after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached during the 750 ms delay, and the steps below
                // need its activity.
                if (getActivity() == null) {
                    return;
                }
                UiUtils.setVisibleIf(rootView.findViewById(R.id.rlMSGBubble), true);
                ((TextView) rootView.findViewById(R.id.tvMsgText)).setText(firstMessage);
                ((TextView) rootView.findViewById(R.id.tvMsgDateTime)).setText(dateText);
                ((ScrLiveChatConversation) getActivity()).showChatClosed(true, getString(R.string.msg_live_chat_chat_closed));
            }
        }, 750);
    }

    /**
     * @param position Position of item in list, TO which you want to scroll
     * @param smooth   Whether to scroll smoothly or directly jump to position
     */
    public void scrollToPosition(final int position, final boolean smooth) {
        // Without an adapter there are no positions to scroll to.
        final RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
        if (recyclerAdapter != null) {
            // Posting runs the scroll after work already queued on the main thread, so
            // getItemCount sees items added just before.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    int scrollPos;
                    // -9999 scrolls to the last item
                    if (position == -9999) {
                        scrollPos = recyclerAdapter.getItemCount() - 1;
                    } else {
                        scrollPos = position;
                    }

                    // An empty list with -9999 gives scrollPos -1, which is skipped.
                    if (scrollPos >= 0) {
                        if (smooth) {
                            recyclerView.smoothScrollToPosition(scrollPos);
                        } else {
                            recyclerView.getLayoutManager().scrollToPosition(scrollPos);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onItemAction(int event, Object arg) {
        switch (event) {
            case 1:
                // arg must be a Boolean; false only records the flag.
                autoScroll = (boolean) arg;
                if (autoScroll) {
                    // The isAtBottom check is posted so it runs after the list has handled pending
                    // layout.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            // To handle case when user is scrolling manually
                            if (isAtBottom) {
                                scrollToPosition(-9999, false);
                            }
                        }
                    });
                }
                break;

            case 2:
                scrollToPosition((int) arg, false);
                break;

            case 3:
                scrollToPosition((int) arg, true);
                break;

            case 4:
                // Stopping first frees the player and clears the active bubble. playAudioBubble
                // refuses to play while isRecording is true.
                stopCurrentAudioBubble();
                isRecording = true;
                break;

            case 5:
                isRecording = false;
                break;

            case 6:
                playAudioBubble(arg);
                break;

            case 7: {
                LiveChatConversation conversation = (LiveChatConversation) arg;
                // Remembered so the list can jump back to this item when the next added child
                // triggers scrollRunnable.
                pendingScrollPosition = conversation.getPos();
                openMediaPreview(conversation);
                break;
            }

            case 8: {
                ScrLiveChatConversation.ChatActionEvent actionEvent = (ScrLiveChatConversation.ChatActionEvent) arg;

                switch (actionEvent.getAction()) {
                    case 254: {
                        // Action 254 aborts: it closes the loading dialog, shows an error toast
                        // and backs out of the screen.
                        dismissHostedDialog(progressDialog);
                        UiUtils.showToast(R.string.msg_something_went_wrong, Toast.LENGTH_SHORT);
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.onBackPressed();
                        }
                        break;
                    }

                    case 255:
                        dismissHostedDialog(progressDialog);
                        // A null extra becomes an empty first message.
                        String firstMessage = (actionEvent.getExtra() == null) ? "" : (String) actionEvent.getExtra();
                        showBotHandoff(actionEvent.getPrefillText(), firstMessage);
                        break;
                }
                break;
            }
        }
    }

    private void openMediaPreview(LiveChatConversation conversation) {
        Intent intent = new Intent(getActivity(), ScrMediaPreview.class);
        intent.putExtra("EXTRA_IMAGE_PATH", conversation.getLocalMediaPath());
        intent.putExtra("EXTRA_CAPTION", conversation.getText());
        // The pattern h:mm aa gives, for example, 3:05 PM for a message created at 15:05.
        intent.putExtra("EXTRA_TIME_TEXT",
                DateUtils.formatDate("h:mm aa", conversation.getCreationTS()));
        startActivityForResult(intent, 105);
    }

    private void showErrorDialog(final String error) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new ConfirmationDialog(activity, 0, error, getString(R.string.dlg_btn_ok), true, null).show();
                }
            });
        }
    }

    /**
     * Toggles playback for a tapped audio bubble. Tapping A starts it from the beginning, and
     * tapping A again pauses it. A third tap resumes, because A's media path matches
     * currentAudioBubble. Tapping B while A is active first stops A and redraws A's row, and B is
     * then treated as a new track rather than a resume.
     */
    private void playAudioBubble(Object arg) {
        if (isRecording) {
            UiUtils.showToast(R.string.msg_cannot_play_while_recording, Toast.LENGTH_SHORT);
        } else {
            AudioBubble bubble = (AudioBubble) arg;

            // Checking whether a previous audio is already playing and if item is different.
            // If yes then stop it and mark as not playing
            if (currentAudioBubble != null && bubble.positionInList != currentAudioBubble.positionInList) {
                stopAudio();
                adapter.notifyItemChanged(currentAudioBubble.positionInList);
                currentAudioBubble = null;
            }

            // If just paused then only resume
            boolean isResume = currentAudioBubble != null && bubble.conversation.getMediaPath().equals(currentAudioBubble.conversation.getMediaPath());
            currentAudioBubble = bubble;
            // The active position lives in AudioBubble's class-level state, so every bubble sees
            // the same value.
            AudioBubble.setActiveBubblePos(currentAudioBubble.positionInList);

            if (AudioBubble.isPlaying()) {
                pauseAudio();
                // The non-null payload lets RecyclerView rebind the existing row in place.
                adapter.notifyItemChanged(currentAudioBubble.positionInList, 0);
            } else {
                playAudio(isResume);
                ((ScrLiveChatConversation) getActivity()).onAudioPlaybackStarted();
            }
        }
    }
	
	/**
	 * Plays the local file of currentAudioBubble, which callers must set first. A resume continues
	 * the paused player and restarts the progress timer. Otherwise the player is reset, or rebuilt
	 * when reset fails, then loaded with the file and prepared. A missing or empty path only shows
	 * an error toast.
	 */
	public void playAudio(boolean isResume) {
        String mediaPath = currentAudioBubble.conversation.getLocalMediaPath();
		if (!StringUtils.isNullOrEmpty(mediaPath) && ((new File(mediaPath)).exists())) {
            if (currentAudioBubble != null) {
                AudioBubble.setPlaying(true);
                Logger.log(Log.DEBUG, "FrgLiveChatConversation", "MediaPlayer : Playing");
                if (isResume) {
                    mediaPlayer.start();
                    startAudioProgress();
                } else {
                    boolean isReInitRequired = false;
                    try {
                        // When a track is done playing and another is required with the same media player
                        mediaPlayer.reset();
                    } catch (IllegalStateException | NullPointerException e) {
                        // reset throws NullPointerException once releaseMediaPlayer has set
                        // mediaPlayer to null, and IllegalStateException from a player in a bad
                        // state. In either case a new player with both listeners is built below.
                        isReInitRequired = true;
                    }
                    try {
                        if (isReInitRequired) {
                            createMediaPlayer();
                        }
                        mediaPlayer.setDataSource(mediaPath);
                        // prepare() is synchronous, but its prepared event reaches this thread's
                        // looper afterwards, so the listener set below still starts playback.
                        mediaPlayer.prepare();
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                                startAudioProgress();
                            }
                        });
                    } catch (IllegalArgumentException e) {
                        // Any setup failure stops the active bubble and releases the player; the
                        // next play rebuilds it through the reset catch above.
                        handlePlayException(e);
                    } catch (SecurityException e) {
                        handlePlayException(e);
                    } catch (IllegalStateException e) {
                        handlePlayException(e);
                    } catch (IOException e) {
                        handlePlayException(e);
                    }
                }
            }
		} else {
			UiUtils.showToast(R.string.msg_audio_play_error, Toast.LENGTH_SHORT);
		}
	}

    /**
     * Keeps the player and its position so playAudio(true) can continue from there; only the
     * progress timer is dropped.
     */
    public void pauseAudio() {
        if (currentAudioBubble != null) {
            Logger.log(Log.DEBUG, "FrgLiveChatConversation", "AudioBubble : Pausing");

            AudioBubble.setPlaying(false);
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                cancelAudioProgress();
            }
        }
    }

    /**
     * Clears AudioBubble's shared state, calls stop only while playing, and resets the player to
     * idle so a new data source can be set.
     */
    public void stopAudio() {
        if (currentAudioBubble != null) {
            Logger.log(Log.DEBUG, "FrgLiveChatConversation", "AudioBubble : Stopping");
            AudioBubble.reset();

            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                cancelAudioProgress();
            }
        }
    }

    private void createMediaPlayer() {
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    private void releaseMediaPlayer() {
        Logger.log(Log.DEBUG, "FrgLiveChatConversation", "AudioBubble : Releasing resources");
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Setting this to null is what sends the next playAudio down the NullPointerException path
        // that builds a fresh player.
        mediaPlayer = null;
    }

    private void handlePlayException(Exception e) {
        Logger.log(Log.ERROR, "FrgLiveChatConversation",
                "AudioBubble : handlePlayExceptions(): Exception: " + e.getMessage());
        // The bubble is stopped while the player still exists, and only then is the player
        // released.
        stopCurrentAudioBubble();
        releaseMediaPlayer();
    }

    /**
     * onCompletion method is used to post an action when the audio media is
     * complete
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        stopCurrentAudioBubble();
    }

    /**
     * Returning false reports the error as unhandled, which under MediaPlayer's contract also
     * leads to onCompletion. By then currentAudioBubble is null, so that call does nothing.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.log(Log.ERROR, "FrgLiveChatConversation", "AudioBubble: onError(): what: " + what + " extra: " + extra);
        UiUtils.showToast(R.string.msg_audio_play_error, Toast.LENGTH_SHORT);
        stopCurrentAudioBubble();
        releaseMediaPlayer();
        return false;
    }

    /**
     * Update audio play progress
     */
    public class AudioProgressTimer extends CountDownTimer {
        /**
         * Counts down from startTime in steps of interval. startAudioProgress passes the track
         * duration and 1000 ms, so onTick fires about once a second during playback.
         */
        AudioProgressTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onTick(long millisUntilFinished) {
            int currentPosition = mediaPlayer.getCurrentPosition();
            int totalDuration = mediaPlayer.getDuration();

            AudioBubble.setTimeElapsed(DateUtils.formatDuration(currentPosition));
            // Gives an integer percentage: 15 000 ms into a 60 000 ms track gives 25. A zero or
            // negative duration shows 0 instead of dividing by zero.
            AudioBubble.setAudioProgress(totalDuration > 0 ? (currentPosition * 100 / totalDuration) : 0);
            // Redraws only the active row, again with payload 0.
            adapter.notifyItemChanged(currentAudioBubble.positionInList, 0);
        }
    }

    private void startAudioProgress() {
        audioProgressTimer = new AudioProgressTimer(mediaPlayer.getDuration(), 1000);
        audioProgressTimer.start();
    }

    private void cancelAudioProgress() {
        // The null check makes repeated pause or stop calls harmless.
        if (audioProgressTimer != null) {
            audioProgressTimer.cancel();
            audioProgressTimer = null;
        }
    }

    /**
     * Used on completion, playback errors, pause of the fragment and recording start; it clears the
     * reference so the next tap starts playback from the beginning.
     */
    private void stopCurrentAudioBubble() {
        if (currentAudioBubble != null) {
            stopAudio();
            adapter.notifyItemChanged(currentAudioBubble.positionInList, 0);
            currentAudioBubble = null;
        }
    }

    /**
     * Binds the query's children to rows. After children are added, it scrolls to the newest
     * message or to a remembered preview position.
     */
    class LiveChatAdapter extends FirebaseRecyclerAdapter<LiveChatConversation, RecyclerView.ViewHolder> {
        Handler handler = new Handler();
        /**
         * Consumes pendingScrollPosition with an instant jump if one is set; otherwise it
         * smooth-scrolls to the last item.
         */
        Runnable scrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (pendingScrollPosition != -1) {
                    scrollToPosition(pendingScrollPosition, false);
                    pendingScrollPosition = -1;
                } else {
                    scrollToPosition(-9999, true);
                }
            }
        };

        public LiveChatAdapter(FirebaseRecyclerOptions<LiveChatConversation> options) {
            super(options);
        }

        @Override
        public void onChildChanged(ChangeEventType type, DataSnapshot snapshot, int newIndex, int oldIndex) {
            super.onChildChanged(type, snapshot, newIndex, oldIndex);
            if (type == ChangeEventType.ADDED) {
                // Removing before re-posting debounces: a burst of added children, as in the first
                // load, yields one scroll 200 ms after the last addition.
                handler.removeCallbacks(scrollRunnable);
                handler.postDelayed(scrollRunnable, 200);
            }
        }

        @Override
        public void onDataChanged() {
            super.onDataChanged();
            // Runs after each batch of changes, including the first load, so the loading dialog
            // closes once data has arrived, even when the list is empty.
            dismissHostedDialog(progressDialog);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_chat_bubble_text, parent, false);
            // The text holder is the fallback for any view type not listed below.
            BubbleViewHolder holder = new TextBubbleViewHolder(view);

            switch (viewType) {
                case 1:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_chat_bubble_text, parent, false);
                    holder = new TextBubbleViewHolder(view);
                    break;

                case 2:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_chat_bubble_audio, parent, false);
                    holder = new AudioBubbleViewHolder(view);
                    break;

                case 3:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_chat_bubble_image, parent, false);
                    holder = new ImageBubbleViewHolder(view);
                    break;

                case 8:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_chat_bubble_action, parent, false);
                    holder = new ActionBubbleViewHolder(view);
                    break;
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // The conversation type doubles as view type, so onCreateViewHolder and createBubble
            // must map the same types (1, 2, 3, 8) to matching holders and bubbles.
            return ((LiveChatConversation) getItem(position)).getType();
        }

        @Override
        protected void onBindViewHolder(RecyclerView.ViewHolder holder, int position, LiveChatConversation model) {
            // Skips binding once the fragment is detached, since rendering needs a context.
            if (FrgLiveChatConversation.this.getActivity() != null) {
                // Copies the database key of this row into the model before it is rendered.
                model.setId(getRef(position).getKey());
                createBubble(model).render(getContext(), (BubbleViewHolder) holder, position, true);
            }
        }
    }

    /**
     * Picks the bubble class by conversation type, falling back to TextBubble for unknown types
     * just as onCreateViewHolder does. Audio and image bubbles receive this fragment as their
     * ItemActionListener.
     */
    public Bubble createBubble(LiveChatConversation liveChatConversation) {
        // Default
        Bubble bubble = new TextBubble(liveChatConversation);

        switch (liveChatConversation.getType()) {
            case 1:
                bubble = new TextBubble(liveChatConversation);
                break;

            case 2:
                bubble = new AudioBubble(liveChatConversation, this);
                break;

            case 3:
                bubble = new ImageBubble(liveChatConversation, this);
                break;

            case 8:
                bubble = new ActionBubble(liveChatConversation);
                break;
        }

        return bubble;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops any playing audio and clears the active bubble.
        stopCurrentAudioBubble();
    }

    /**
     * Runs on the Timer's background thread, so the rebind is posted to the UI thread. It is
     * skipped when there is no adapter or no activity.
     */
    public class RefreshTask extends TimerTask {
        @Override
        public void run() {
            if (adapter != null) {
                Activity activity = FrgLiveChatConversation.this.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            // Both timer and task are nulled so startRefreshTimer can create fresh ones on the
            // next onStart.
            refreshTimer.cancel();
            refreshTimer = null;
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    /**
     * 60 000 ms between full rebinds.
     */
    private static final long refreshInterval = 60 * 1000;

    private void startRefreshTimer() {
        refreshTimer = new Timer();
        refreshTask = new RefreshTask();
        // A delay of 0 makes the first rebind happen right away, then once every refreshInterval.
        refreshTimer.schedule(refreshTask, 0, refreshInterval);
    }
}
