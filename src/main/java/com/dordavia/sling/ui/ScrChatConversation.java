package com.dordavia.sling.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.config.ChatController;
import com.dordavia.sling.config.TranslationController;
import com.dordavia.sling.database.SessionStore;
import com.dordavia.sling.media.MediaUtils;
import com.dordavia.sling.model.ChatConversation;
import com.dordavia.sling.model.Conversation;
import com.dordavia.sling.model.ConversationUpdateAction;
import com.dordavia.sling.model.SelectedTextIndices;
import com.dordavia.sling.model.Session;
import com.dordavia.sling.model.translate.APIDictionary;
import com.dordavia.sling.ui.utils.ChatActionFactory;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.utter.mm.R;

/**
 * A live session between a learner and a tutor: ChatConversationFragment shows the messages, this
 * screen owns the input bar and the word panel. A learner's long-pressed word is translated in the
 * panel; a tutor's is offered for correction there. The session comes from the extras session_id
 * and isActive, or, when opened from the chat request popup, from ChatController.
 */
public class ScrChatConversation extends BaseActivity implements EventListener {

    public int selectionStart;
    public int selectionEnd;
    public String selectedText;
    public ChatConversation selectedConversation;
    public int selectedPosition = -1;
    public boolean keepSelection;

    private ChatConversationFragment conversationFragment;
    private Session session;
    private boolean feedbackInProgress;
    private boolean recording;
    private int lastHeight;
    private View inputBar;
    private EditText messageInput;
    private View wordPanel;
    private TextView wordText;
    private EditText correctionInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_chat_conversation);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("session_id")) {
            session = SessionStore.getInstance().getSession(extras.getLong("session_id"));
        } else {
            session = ChatController.getInstance().getSession();
        }
        if (session == null) {
            finish();
            return;
        }
        boolean active = extras != null && extras.containsKey("isActive") ? extras.getBoolean("isActive") : session.isActive();
        setTitle(UtterApp.isDefaultUserType ? session.getTutorName() : session.getStudentName());

        inputBar = findViewById(R.id.llInputBar);
        inputBar.setVisibility(active ? View.VISIBLE : View.GONE);
        messageInput = (EditText) findViewById(R.id.etMessage);
        wordPanel = findViewById(R.id.llWordPanel);
        wordText = (TextView) findViewById(R.id.tvWordPanel);
        correctionInput = (EditText) findViewById(R.id.etCorrection);
        for (int id : new int[]{R.id.ivAudioSpeaker, R.id.ivCamera, R.id.ivSend, R.id.ivMic, R.id.ivSendFeedback, R.id.ivSendCorrection, R.id.ivCloseWordPanel}) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.ivSendFeedback).setVisibility(UtterApp.isDefaultUserType ? View.GONE : View.VISIBLE);
        findViewById(R.id.ivAudioSpeaker).setSelected(((AudioManager) getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

        // Keyboard moves are seen as changes of the root height; the list keeps its place through them.
        final View root = findViewById(R.id.llChatRoot);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = root.getHeight();
                if (conversationFragment != null && lastHeight != 0 && Math.abs(height - lastHeight) > lastHeight / 4) {
                    conversationFragment.onItemAction(height < lastHeight ? 3 : 4, selectedPosition);
                }
                lastHeight = height;
            }
        });
        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (conversationFragment != null) {
                    conversationFragment.onItemAction(hasFocus ? 8 : 9, null);
                }
            }
        });

        Bundle args = new Bundle();
        args.putLong("session_id", session.getSessionId());
        args.putBoolean("isActive", active);
        ChatConversationFragment fragment = new ChatConversationFragment();
        fragment.setArguments(args);
        replaceFragment(fragment, R.id.flContainer);

        EventBus.getInstance().getChannel(6).register(this, 1000);
        EventBus.getInstance().getChannel(8).register(this, 1000);
        EventBus.getInstance().getChannel(11).register(this, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateInputState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().getChannel(6).unregister(this);
        EventBus.getInstance().getChannel(8).unregister(this);
        EventBus.getInstance().getChannel(11).unregister(this);
        if (recording) {
            MediaUtils.getInstance().stopRecording();
        }
    }

    public void setConversationFragment(ChatConversationFragment conversationFragment) {
        this.conversationFragment = conversationFragment;
    }

    public boolean isFeedbackInProgress() {
        return feedbackInProgress;
    }

    /**
     * Redraws the list so that only the new selection stays highlighted.
     */
    public void refreshSelection() {
        conversationFragment.onItemAction(2, null);
    }

    /**
     * Opens (or closes) the tutor's correction panel for the selected word.
     */
    public void showWordTranslation(boolean show, String word) {
        keepSelection = show;
        wordPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        correctionInput.setVisibility(View.VISIBLE);
        findViewById(R.id.ivSendCorrection).setVisibility(View.VISIBLE);
        if (show) {
            wordText.setText(word);
            correctionInput.setText(word);
            correctionInput.requestFocus();
            showKeyboard();
        } else {
            selectedPosition = -1;
            hideKeyboard();
        }
    }

    /**
     * Opens the learner's translation panel; the result of ChatController.saveValue arrives on
     * channel 11.
     */
    public void prepareTranslation() {
        wordPanel.setVisibility(View.VISIBLE);
        correctionInput.setVisibility(View.GONE);
        findViewById(R.id.ivSendCorrection).setVisibility(View.GONE);
        wordText.setText(R.string.str_progress_loading_msg);
    }

    private void updateInputState() {
        if (UtterApp.isDefaultUserType) {
            boolean keyboard = ChatController.getInstance().getKeyboardEnabled();
            messageInput.setEnabled(keyboard);
            findViewById(R.id.ivSend).setEnabled(keyboard);
            findViewById(R.id.ivMic).setEnabled(ChatController.getInstance().getMicEnabled());
        }
    }

    @Override
    public void onClick(View v) {
        String fromId = ChatActionFactory.getFromId(session);
        String toId = ChatActionFactory.getToId(session);
        long sessionId = session.getSessionId();
        String text = messageInput.getText().toString().trim();
        switch (v.getId()) {
            case R.id.ivSend:
                if (!text.isEmpty()) {
                    ChatActionFactory.getInstance().postMessage(sessionId, text, false, true, fromId, toId);
                    messageInput.setText("");
                    conversationFragment.onItemAction(R.id.ivSend, null);
                }
                break;

            case R.id.ivSendFeedback:
                if (!feedbackInProgress) {
                    feedbackInProgress = true;
                    ChatActionFactory.getInstance().sendCommand(sessionId, 27, fromId, toId);
                }
                if (!text.isEmpty()) {
                    ChatActionFactory.getInstance().postMessage(sessionId, text, true, true, fromId, toId);
                    messageInput.setText("");
                }
                conversationFragment.onItemAction(R.id.ivSendFeedback, null);
                break;

            case R.id.ivCamera:
                Intent intent = new Intent(this, ScrCollection.class);
                intent.putExtra("EXTRA_PICK_MODE", true);
                intent.putExtra("session_id", sessionId);
                intent.putExtra("EXTRA_TAB", 1);
                startActivityForResult(intent, 1);
                break;

            case R.id.ivMic:
                if (!recording) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        requestAudioPermission();
                        break;
                    }
                    MediaUtils.getInstance().startRecording(true);
                    conversationFragment.onItemAction(R.id.ivMic, 1);
                } else {
                    String path = MediaUtils.getInstance().stopRecording();
                    if (path != null) {
                        ChatActionFactory.getInstance().sendAudioMessage(sessionId, path, null, 2, fromId, toId);
                    }
                    conversationFragment.onItemAction(R.id.ivMic, 2);
                }
                recording = !recording;
                v.setSelected(recording);
                break;

            case R.id.ivAudioSpeaker:
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
                v.setSelected(audioManager.isSpeakerphoneOn());
                conversationFragment.onItemAction(R.id.ivAudioSpeaker, null);
                break;

            case R.id.ivSendCorrection:
                sendCorrection(correctionInput.getText().toString().trim(), fromId, toId);
                showWordTranslation(false, null);
                conversationFragment.onItemAction(R.id.ivSendCorrection, null);
                break;

            case R.id.ivCloseWordPanel:
                showWordTranslation(false, null);
                refreshSelection();
                break;

            default:
                super.onClick(v);
        }
    }

    /**
     * The correction is written after the selected word, which is struck through, and the updated
     * message goes back to the learner.
     */
    private void sendCorrection(String correction, String fromId, String toId) {
        if (selectedConversation == null || StringUtils.isNullOrEmpty(correction)) {
            return;
        }
        String inserted = " " + correction;
        Conversation.Word word = new Conversation.Word();
        Conversation.Word.Correction wordCorrection = new Conversation.Word.Correction();
        wordCorrection.setInCorrect(new SelectedTextIndices(selectionStart, selectionEnd));
        wordCorrection.setCorrect(new SelectedTextIndices(selectionEnd + 1, selectionEnd + inserted.length()));
        word.setCorrection(wordCorrection);
        selectedConversation.setText(selectedText.substring(0, selectionEnd) + inserted + selectedText.substring(selectionEnd));
        selectedConversation.setUpdateAction(new ConversationUpdateAction(ChatConversation.ACTION_STRIKETHROUGH, word), inserted.length());
        selectedConversation.setStatus(0);
        selectedConversation.setFromId(fromId);
        selectedConversation.setToId(toId);
        ChatActionFactory.getInstance().sendConversation(selectedConversation, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            messageInput.setText(data.getStringExtra("EXTRA_IS_TEXT"));
        }
        if (requestCode == 1 && conversationFragment != null) {
            conversationFragment.onItemAction(R.id.ivCamera, null);
        }
    }

    @Override
    public int eventNotify(int event, final Object data) {
        switch (event) {
            case 72:
            case 73:
            case 25:
            case 26:
                final boolean ended = event == 72 || event == 73;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ended) {
                            finish();
                        } else {
                            updateInputState();
                        }
                    }
                });
                break;
            case 54:
            case 55:
                final APIDictionary dictionary = (APIDictionary) data;
                final boolean found = event == 54;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wordText.setText(dictionary.getWordToFind() + ": "
                                + (found ? dictionary.getTranslateWord() : TranslationController.notAvailableMsg));
                    }
                });
                break;
        }
        return 2;
    }
}
