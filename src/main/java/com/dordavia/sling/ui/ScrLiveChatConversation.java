/*
 * Runs the live chat screen: it owns the input bar, mic toggle and title, while a
 * FrgLiveChatConversation fragment shows the messages and receives actions through onItemAction.
 * It listens on bus channels 8 and 19 from onCreate until onDestroy, and each handled event is
 * posted to the UI thread. When no chat is held in memory, it either fetches the active chat or
 * creates a new one with a greeting; a fetched or created chat swaps in a fresh fragment, while a
 * failure or bot answer is passed on as a ChatActionEvent.
 */
package com.dordavia.sling.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.dordavia.sling.config.LiveChatController;
import com.dordavia.sling.config.SubscriptionController;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.livechat.LiveChatMessageFactory;
import com.dordavia.sling.media.MediaUtils;
import com.dordavia.sling.model.livechat.LiveChat;
import com.dordavia.sling.network.LiveChatCommunicationController;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;

/**
 * Live chat with an expert: FrgLiveChatConversation shows the messages, this screen owns the
 * input bar and shows who is typing on the expert's side (19/251). Without a live chat in memory the
 * learner's open chat is fetched (19/238), or one is created with a greeting (8/253 created, 8/254
 * failed, 8/255 answered by the bot handoff), and the result goes to the fragment as a
 * ChatActionEvent.
 */
public class ScrLiveChatConversation extends BaseActivity implements EventListener {

    private FrgLiveChatConversation chatFragment;
    private View inputBar;
    private EditText messageInput;
    private TextView closedText;
    private View micButton;
    private String prefillText;
    /**
     * True between the mic tap that starts a recording and the tap that stops it; onDestroy stops
     * a recording still running.
     */
    private boolean recording;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_live_chat_conversation);
        String title = getIntent().getStringExtra("EXTRA_TITLE");
        setTitle(title);

        inputBar = findViewById(R.id.llInputBar);
        messageInput = (EditText) findViewById(R.id.etMessage);
        closedText = (TextView) findViewById(R.id.tvChatClosed);
        micButton = findViewById(R.id.ivMic);
        micButton.setOnClickListener(this);
        findViewById(R.id.ivSend).setOnClickListener(this);

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sends typing status on every edit: true while the box has text, false once it is
                // emptied, including when the send button clears it.
                LiveChatController.getInstance().sendTypingStatus(UtterUserStore.getInstance().getSelfUserName(), s.length() > 0);
            }
        });

        EventBus.getInstance().getChannel(8).register(this, 1000);
        EventBus.getInstance().getChannel(19).register(this, 1000);
        // The fragment is placed before any chat exists; it is replaced again when the chat is
        // created or fetched.
        replaceFragment(new FrgLiveChatConversation(), R.id.flContainer);

        // The learner's open chat is fetched again (19/238) after a restart; otherwise one is made.
        if (LiveChatController.getInstance().getLiveChat() == null) {
            if (LiveChatController.getInstance().isLiveChatActive()) {
                LiveChatCommunicationController.getInstance().fetchActiveChat();
            } else {
                createChat();
            }
        }
    }

    private void createChat() {
        String title = getIntent().getStringExtra("EXTRA_TITLE");
        // Kept in a field so a later failure or bot answer can carry the same name in its
        // ChatActionEvent.
        prefillText = UtterUserStore.getInstance().getSelfDisplayName();
        String greeting = String.format(getString(R.string.msg_bot_handoff_prefill), prefillText);
        // The greeting is built as a non-outgoing text message and passed with the title, an empty
        // list and the bot file name from the intent.
        LiveChatController.getInstance().createLiveChat(LiveChatMessageFactory.getInstance().createTextMessage(greeting, false),
                SubscriptionController.getInstance().isPaidUser(), title, new ArrayList<String>(), title,
                getIntent().getStringExtra("EXTRA_BOT_FILE_NAME"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().getChannel(8).unregister(this);
        EventBus.getInstance().getChannel(19).unregister(this);
        // Stops a recording left running so the recorder is not kept after the screen goes.
        if (recording) {
            MediaUtils.getInstance().stopRecording();
        }
    }

    public void setChatFragment(FrgLiveChatConversation chatFragment) {
        this.chatFragment = chatFragment;
    }

    /**
     * Hidden with GONE rather than disabled, so the bar takes no space.
     */
    public void setInputEnabled(boolean enabled) {
        inputBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void showChatClosed(boolean closed, String message) {
        closedText.setText(message);
        closedText.setVisibility(closed ? View.VISIBLE : View.GONE);
        // A closed chat hides the input bar; reopening shows it again.
        setInputEnabled(!closed);
    }

    public void onAudioPlaybackStarted() {
        hideKeyboard();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSend:
                String text = messageInput.getText().toString().trim();
                // Whitespace-only text is ignored, and nothing is sent before a chat exists; in
                // both cases the box keeps its text.
                if (!text.isEmpty() && LiveChatController.getInstance().getLiveChat() != null) {
                    LiveChatMessageFactory.getInstance().createTextMessage(text, true);
                    messageInput.setText("");
                    chatFragment.onItemAction(1, true);
                }
                break;

            case R.id.ivMic:
                if (!recording) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        requestAudioPermission();
                        // Breaks before the toggle, so recording stays false until permission is
                        // granted and the mic is tapped again.
                        break;
                    }
                    chatFragment.onItemAction(4, null);
                    MediaUtils.getInstance().startRecording(true);
                } else {
                    String path = MediaUtils.getInstance().stopRecording();
                    chatFragment.onItemAction(5, null);
                    // A null path from stopRecording sends no message, but the recording state is
                    // still switched off below.
                    if (path != null) {
                        LiveChatMessageFactory.getInstance().createMediaMessage(path, -1, null, 2, true);
                        chatFragment.onItemAction(1, true);
                    }
                }
                // Flipped after either branch; the mic's selected state mirrors it.
                recording = !recording;
                micButton.setSelected(recording);
                break;

            default:
                super.onClick(v);
        }
    }

    @Override
    public int eventNotify(int event, final Object data) {
        switch (event) {
            case 253:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Swaps in a new fragment once the chat is created.
                        replaceFragment(new FrgLiveChatConversation(), R.id.flContainer);
                    }
                });
                return 2;
            case 238:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result means there is no open chat to resume, so a new one is
                        // created.
                        if (data == null) {
                            createChat();
                        } else {
                            LiveChatController.getInstance().setLiveChat((LiveChat) data);
                            replaceFragment(new FrgLiveChatConversation(), R.id.flContainer);
                        }
                    }
                });
                return 2;
            case 251:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The title becomes whatever typing label the controller builds for the
                        // chat in the event.
                        setTitle(LiveChatController.getInstance().getTypingLabel(ScrLiveChatConversation.this, (LiveChat) data));
                    }
                });
                return 2;
            case 254:
            case 255:
                // Built on the notifying thread and captured as final for the posted Runnable; the
                // fragment gets it as action 8.
                final ChatActionEvent actionEvent = new ChatActionEvent(event, data, prefillText);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chatFragment.onItemAction(8, actionEvent);
                    }
                });
                return 2;
        }
        // Other events on either channel fall through to 3, as 2 is returned only for handled
        // ones.
        return 3;
    }

    /**
     * The outcome of creating the live chat: action 254 (failed) or 255 (handed to the bot, extra
     * is its first message), with the name the greeting was filled with.
     */
    public static class ChatActionEvent {
        private final int action;
        private final Object extra;
        private final String prefillText;

        public ChatActionEvent(int action, Object extra, String prefillText) {
            this.action = action;
            this.extra = extra;
            this.prefillText = prefillText;
        }

        public int getAction() {
            return action;
        }

        public Object getExtra() {
            return extra;
        }

        public String getPrefillText() {
            return prefillText;
        }
    }
}
