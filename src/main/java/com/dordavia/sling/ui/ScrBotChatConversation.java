/*
 * Runs one topic's bot chat. onCreate resolves the Trend from an extra or a notification payload,
 * registers on bus channels 1, 2, 11 and 16, and has BotController start the topic's bot file.
 * Each loaded script is kept in scripts by file id. Bubbles are shown as copies appended to
 * conversations, the list the adapter displays, and a bubble with options or an Input response
 * opens the matching answer panel and is remembered in pendingBubble. Answers, whether buttons,
 * typed text or a previewed recording, add learner bubbles and update scores. Event 142 stores the
 * topic with status 3 and may offer the next topic; leaving earlier stores it with status 1.
 * Speech, bubble audio and recording stop one another through speak, setAudioActive and
 * setRecordingActive.
 */
package com.dordavia.sling.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.dordavia.sling.config.BotController;
import com.dordavia.sling.config.BotMediaController;
import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.config.EventsController;
import com.dordavia.sling.config.TranslationController;
import com.dordavia.sling.config.UserPrefsController;
import com.dordavia.sling.database.BotScriptStore;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.media.MediaUtils;
import com.dordavia.sling.media.TextToSpeechHelper;
import com.dordavia.sling.model.Answer;
import com.dordavia.sling.model.BotChatConversation;
import com.dordavia.sling.model.BotNotification;
import com.dordavia.sling.model.BotScriptScores;
import com.dordavia.sling.model.BubbleTranslation;
import com.dordavia.sling.model.Trend;
import com.dordavia.sling.model.UserBotScript;
import com.dordavia.sling.model.translate.APIDictionary;
import com.dordavia.sling.status.ContentType;
import com.dordavia.sling.status.InteractionType;
import com.dordavia.sling.status.JobStatus;
import com.dordavia.sling.status.RegistrationStatus;
import com.dordavia.sling.util.JsonUtil;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The bot tutor chat of one topic. BotController downloads the script (16/136-138), the bubbles
 * are shown through BotChatAdapter, which asks for the next one, and the learner answers with the
 * buttons, the text field or a recording below the list. Nested scripts return through
 * BotController's conversation stack. A completed topic can be followed by the next one, handed
 * back as "trend" and "isBotTrend".
 */
public class ScrBotChatConversation extends BaseActivity implements BotTextInputFragment.ResponseListener, EventListener {

    /**
     * Scrolled to the newest bubble by addConversation and updateView.
     */
    public RecyclerView conversationView;
    /**
     * The adapter is given this same list, so every change must be followed by an adapter notify
     * call. Event payloads also index into it.
     */
    public ArrayList<BotChatConversation> conversations = new ArrayList<>();
    /**
     * Stopped whenever a recording starts or bubble audio plays, and shut down in onDestroy.
     */
    public TextToSpeechHelper speechPlayer;

    private BotChatAdapter adapter;
    private Trend trend;
    private int liveTopicCount;
    private BotScriptScores scores = new BotScriptScores();
    /**
     * Scripts keyed by the file id of their first bubble. Loading the same file again replaces the
     * entry.
     */
    private HashMap<String, ArrayList<BotChatConversation>> scripts = new HashMap<>();
    /**
     * The last bubble that opened an answer panel. onResponse checks typed answers against it, and
     * a discarded recording reopens its panel.
     */
    private BotChatConversation pendingBubble;
    private RecordResponseView recordView;
    private AudioPreviewFragment audioPreviewFragment;
    private BotTextInputFragment textInputFragment;
    private ResponseButtonsFragment responseButtonsFragment;
    private View loadingView;
    private View wordPanel;
    private TextView wordText;
    private boolean inputBlocked;
    private boolean recordingActive;
    private boolean completed;
    private Trend nextTrend;
    /**
     * Reset to 3 whenever an Input bubble opens the text field.
     */
    private int tries;
    /**
     * Stays -1 unless event 162 brings a rating; it is sent on the completion score board.
     */
    private int rating = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_bot_chat_conversation);

        trend = (Trend) getIntent().getSerializableExtra("EXTRA_TREND");
        String notification = getIntent().getStringExtra(BotNotification.EXTRA_BOT_NOTIFICATION);
        Uri data = getIntent().getData();
        // getQueryParameter works only on hierarchical URIs, so a payload is taken from a deep
        // link only in that case.
        if (notification == null && data != null && data.isHierarchical()) {
            notification = data.getQueryParameter("payload");
        }
        if (trend == null && notification != null) {
            // A payload that does not parse is treated like one without a topic.
            BotNotification botNotification;
            try {
                botNotification = JsonUtil.fromJson(notification, BotNotification.class);
            } catch (JsonSyntaxException e) {
                botNotification = null;
            }
            if (botNotification != null) {
                CatalogueController.getInstance().saveCurrentSelection(botNotification.getProductId(), botNotification.getCategoryId(), botNotification.getCatalogueId());
                // The notification's own trend is used when present; otherwise the trend is looked
                // up by its id, after the product, category and catalogue selection is saved.
                trend = botNotification.getTrend() != null ? botNotification.getTrend() : CatalogueController.getInstance().getTrend(botNotification.getTrendId());
            }
        }
        // Without a topic the screen closes before anything is registered. onDestroy checks the
        // same null to skip its cleanup.
        if (trend == null) {
            finish();
            return;
        }
        liveTopicCount = getIntent().getIntExtra("EXTRA_LIVE_TOPIC_COUNT", 0);
        setTitle(trend.getTrendTopic());

        speechPlayer = new TextToSpeechHelper();
        conversationView = (RecyclerView) findViewById(R.id.rvBotConversation);
        conversationView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BotChatAdapter(this, trend, conversations);
        conversationView.setAdapter(adapter);
        loadingView = findViewById(R.id.pbBotLoading);
        wordPanel = findViewById(R.id.llWordPanel);
        wordText = (TextView) findViewById(R.id.tvWordPanel);
        findViewById(R.id.ivCloseWordPanel).setOnClickListener(this);
        responseButtonsFragment = (ResponseButtonsFragment) getSupportFragmentManager().findFragmentById(R.id.frgResponseButtons);
        textInputFragment = (BotTextInputFragment) getSupportFragmentManager().findFragmentById(R.id.frgBotTextInput);
        audioPreviewFragment = (AudioPreviewFragment) getSupportFragmentManager().findFragmentById(R.id.frgAudioPreview);
        // Must come after the three fragments are looked up, since it hides their views.
        hideAnswers();

        for (int channel : new int[]{1, 2, 11, 16}) {
            EventBus.getInstance().getChannel(channel).register(this, 1000);
        }
        BotController.getInstance().reset();
        BotMediaController.getInstance().prepareFolders();
        // Walkthrough bots are never saved. Any other topic is saved and reported as started with
        // status 1 before its script loads.
        if (!trend.isWalkthroughBot()) {
            UserBotScript botScript = buildBotScript(1);
            BotController.getInstance().saveConversations(botScript, conversations);
            BotController.getInstance().onBotStarted(botScript);
        }
        // Input stays blocked until event 137 delivers the script or event 138 reports a failure.
        setInputBlocked(true);
        BotController.getInstance().start(trend.getBotFileName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (trend == null) {
            return;
        }
        for (int channel : new int[]{1, 2, 11, 16}) {
            EventBus.getInstance().getChannel(channel).unregister(this);
        }
        BotMediaController.getInstance().cleanupPendingFile();
        speechPlayer.shutdown();
        BotMediaController.getInstance().reset();
        // Leaving before completion saves the progress with status 1. While no topic has been
        // completed, a topic notification is also shown, with no next topic.
        if (!completed && !trend.isWalkthroughBot()) {
            BotController.getInstance().saveConversations(buildBotScript(1), conversations);
            if (CatalogueController.getInstance().getBotTopicsCompleted() == 0) {
                BotController.getInstance().showTopicCompleteNotification(this, Preferences.getInstance().getInt("CURRENT_CATALOGUE_ID", -1),
                        Preferences.getInstance().getInt("CURRENT_CATEGORY_ID", -1), Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1),
                        trend, null, true, 0);
            }
        }
    }

    /**
     * Called with status 1 while the topic is open and 3 from completeBot. The conversations and
     * script names come from BotController.
     */
    private UserBotScript buildBotScript(int progressStatus) {
        return new UserBotScript(UtterUserStore.getInstance().getSelfUserName(), trend.getBotFileName(), trend.getTrendId(), progressStatus,
                scores, BotController.getInstance().getConversations(), BotController.getInstance().getScriptNames(), 0);
    }

    public BotScriptScores getScores() {
        return scores;
    }

    /**
     * Shows the bubble with this id from the script of this file id, as a fresh copy so that a
     * bubble visited again drives the script again.
     */
    public void loadNextConversation(int nextId, String fileId) {
        // When the file or the id is not found, nothing is shown and input is just unblocked.
        ArrayList<BotChatConversation> bubbles = scripts.get(fileId);
        if (bubbles != null) {
            for (BotChatConversation bubble : bubbles) {
                if (bubble.getId() == nextId) {
                    showBotBubble(bubble);
                    return;
                }
            }
        }
        setInputBlocked(false);
    }

    private void showBotBubble(BotChatConversation bubble) {
        // The JSON round trip gives a separate object, so setting its state and time leaves the
        // stored script bubble untouched for a later visit.
        BotChatConversation copy = JsonUtil.fromJson(JsonUtil.toJson(bubble), BotChatConversation.class);
        copy.setBubbleState(RegistrationStatus.unregistered);
        copy.setTimeStamp(System.currentTimeMillis());
        addConversation(copy);
        // Bubbles without options that are not Input leave the panel hidden, since addConversation
        // hid it.
        if (copy.getOptionsCount() > 0 || copy.getResponseType() == InteractionType.Input) {
            showAnswers(copy);
        }
    }

    public void addConversation(BotChatConversation conversation) {
        // Any new bubble closes the current answer panel first.
        hideAnswers();
        conversations.add(conversation);
        adapter.notifyItemInserted(conversations.size() - 1);
        conversationView.scrollToPosition(conversations.size() - 1);
    }

    /**
     * A finished test goes back to the script that started it.
     */
    public void finishTest(int testSpecificScore, ArrayList<BotChatConversation> conversationState) {
        // Test scores are reset before returning to the calling script.
        scores.resetTestScores();
        endConversation(conversationState);
    }

    /**
     * A nested script has ended: the conversation continues at the bubble its placeholder holds
     * (BotChatAdapter stacks the starting bubble's next id as the placeholder's id).
     */
    public void endConversation(ArrayList<BotChatConversation> conversationState) {
        // With an empty state nothing is popped, and the chat stays where it is.
        if (!conversationState.isEmpty()) {
            BotChatConversation caller = BotController.getInstance().popConversation();
            loadNextConversation((int) caller.getId(), caller.getFileId());
        }
    }

    public void setInputBlocked(boolean blocked) {
        inputBlocked = blocked;
        loadingView.setVisibility(blocked ? View.VISIBLE : View.GONE);
        // Unblocking only hides the spinner; answers reopen only through showAnswers.
        if (blocked) {
            hideAnswers();
        }
    }

    public boolean canShowBubbleMenu(String text) {
        // The bubble menu is withheld while recording and for blank text.
        return StringUtils.isNotBlank(text) && !recordingActive;
    }

    public void speak(String text) {
        if (recordingActive) {
            UiUtils.showToast(R.string.msg_cannot_play_while_recording, Toast.LENGTH_SHORT);
            return;
        }
        // Bubble audio is stopped so only the speech plays.
        adapter.stopAudio();
        speechPlayer.speak(text);
    }

    /**
     * A bubble's audio takes over from speech and from the recording preview.
     */
    public void setAudioActive(boolean active) {
        if (active) {
            speechPlayer.stop();
            // The recording preview is stopped as well, so only one audio source plays.
            audioPreviewFragment.stopAndShowDuration();
        }
    }

    public void setRecordingActive(boolean active) {
        recordingActive = active;
        BotMediaController.getInstance().setCleanupPending(active);
        if (active) {
            speechPlayer.stop();
            adapter.stopAudio();
        }
    }

    public void onRecordingDiscarded() {
        if (pendingBubble != null) {
            showAnswers(pendingBubble);
        }
    }

    public void updateView() {
        conversationView.scrollToPosition(conversations.size() - 1);
    }

    private ViewGroup answerContainer() {
        // The buttons live in the first child of the fragment's scroll container.
        return (ViewGroup) ((ViewGroup) responseButtonsFragment.getView().findViewById(R.id.svContainer)).getChildAt(0);
    }

    private void showAnswers(BotChatConversation bubble) {
        pendingBubble = bubble;
        if (bubble.getResponseType() == InteractionType.Input) {
            tries = 3;
            textInputFragment.showInitialState();
            textInputFragment.getView().setVisibility(View.VISIBLE);
        } else {
            ViewGroup container = answerContainer();
            container.removeAllViews();
            // A Recording answer gets the record view, kept in recordView for toggleRecording;
            // every other answer becomes a button.
            for (Answer answer : bubble.getAnswers()) {
                if (answer.getAnswerType() == ContentType.Recording) {
                    recordView = new RecordResponseView(this, answer);
                    container.addView(recordView);
                } else {
                    addAnswerButton(container, answer);
                }
            }
            // The shadow is enabled only when more than three answer views are shown.
            responseButtonsFragment.setShadowEnabled(container.getChildCount() > 3);
            responseButtonsFragment.getView().setVisibility(View.VISIBLE);
        }
        updateView();
    }

    private void addAnswerButton(ViewGroup container, Answer answer) {
        AnswerButtonView button = new AnswerButtonView(this);
        button.setAnswer(answer);
        button.setOnClickListener(this);
        container.addView(button);
    }

    private void hideAnswers() {
        responseButtonsFragment.getView().setVisibility(View.GONE);
        textInputFragment.getView().setVisibility(View.GONE);
        audioPreviewFragment.getView().setVisibility(View.GONE);
    }

    private void onAnswerSelected(Answer answer) {
        if (answer.getAnswerType() == ContentType.ScoreText) {
            // Only ScoreText answers are scored. A positive score counts as correct, while zero or
            // negative counts as wrong.
            addScore(answer.getScore(), answer.getScore() > 0);
        }
        addConversation(new BotChatConversation(answer));
    }

    private void addScore(int score, boolean correct) {
        // Marks whether this score belongs to a test that is running.
        scores.setIsTestSpecificScoring(scores.isTestOnGoing());
        scores.addScore(score);
        if (correct) {
            scores.appendCorrectAnswersCount();
        } else {
            scores.appendWrongAnswersCount();
        }
    }

    /**
     * A typed answer is right when it is one of the correct responses and accepted (but scored
     * wrong) when it is one of the accepted incorrect ones; anything else costs one of three
     * tries, after which the script takes its error path.
     */
    @Override
    public void onResponse(String response) {
        // Empty input, or input with no bubble waiting for it, is ignored.
        if (response.isEmpty() || pendingBubble == null) {
            return;
        }
        boolean correct = matches(pendingBubble.getCorrectResponses(), response);
        boolean accepted = correct || matches(pendingBubble.getAcceptedIncorrectResponses(), response);
        textInputFragment.clearInput();
        // With tries at 3, a first wrong answer leaves 2 and a second leaves 1, each shown and
        // waiting. The third makes tries 0, so it falls through and is scored wrong.
        if (!accepted && --tries > 0) {
            textInputFragment.setTryCount(String.valueOf(tries));
            return;
        }
        textInputFragment.hideKeyboard(conversationView);
        addScore(correct ? 1 : 0, correct);
        // An answer that is accepted, or a bubble without an error bubble, follows the normal next
        // id. For example, an accepted incorrect answer scores 0 but still follows the normal
        // path.
        int next = accepted || pendingBubble.getNextErrorBubbleId() == 0 ? pendingBubble.getNextBotChatConversationId() : pendingBubble.getNextErrorBubbleId();
        // The learner's bubble carries the next id and file id, which the script continues from.
        addConversation(new BotChatConversation(pendingBubble.getId(), response, next, pendingBubble.getFileId(), correct ? 1 : 0, true));
    }

    private boolean matches(ArrayList<String> responses, String response) {
        if (responses != null) {
            for (String candidate : responses) {
                // Candidates are trimmed and compared ignoring case; the response is compared as
                // given.
                if (candidate.trim().equalsIgnoreCase(response)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void toggleRecording(Answer answer) {
        if (!recordingActive) {
            // Without microphone permission, permission is requested and recording does not start
            // on this tap.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestAudioPermission();
                return;
            }
            setRecordingActive(true);
            MediaUtils.getInstance().startRecording(true);
            recordView.startRecording();
        } else {
            // A null path means no recording was produced; the record state is reset and the
            // answers reopen from pendingBubble.
            String path = MediaUtils.getInstance().stopRecording();
            recordView.stopRecording();
            hideAnswers();
            if (path == null) {
                UiUtils.showToast(R.string.msg_something_went_wrong_try_again, Toast.LENGTH_SHORT);
                setRecordingActive(false);
                onRecordingDiscarded();
                return;
            }
            // The recording is handed to the preview as a learner bubble instead of being added to
            // the chat directly.
            BotChatConversation recorded = new BotChatConversation(answer);
            recorded.setMediaUrl(path);
            audioPreviewFragment.setConversation(recorded);
            audioPreviewFragment.getView().setVisibility(View.VISIBLE);
            updateView();
        }
    }

    @Override
    public void onClick(View v) {
        // After completion, an answer-button click returns the next topic to the caller and closes
        // the screen instead of answering.
        if (v instanceof AnswerButtonView) {
            if (completed) {
                Intent result = new Intent();
                result.putExtra("trend", nextTrend);
                result.putExtra("isBotTrend", nextTrend.isBotTrend());
                setResult(RESULT_OK, result);
                finish();
            } else {
                onAnswerSelected(((AnswerButtonView) v).getAnswer());
            }
            return;
        }
        switch (v.getId()) {
            case R.id.btResponseRecord:
                toggleRecording((Answer) v.getTag());
                break;
            case R.id.btResponseSkip:
                Answer answer = (Answer) v.getTag();
                hideAnswers();
                // Skip jumps to the answer's next bubble without adding a learner bubble.
                loadNextConversation(answer.getNext(), answer.getFileId());
                break;
            case R.id.ivCloseWordPanel:
                wordPanel.setVisibility(View.GONE);
                break;
            default:
                // Any other click goes to the base activity.
                super.onClick(v);
        }
    }

    /**
     * Stores the finished topic and its scores, and offers the next topic of the chapter when it
     * is open to the learner.
     */
    private void completeBot() {
        // Set before the walkthrough return so that onDestroy does not save the topic again as
        // unfinished.
        completed = true;
        setInputBlocked(false);
        if (trend.isWalkthroughBot()) {
            return;
        }
        UserBotScript botScript = buildBotScript(3);
        BotController.getInstance().saveConversations(botScript, conversations);
        BotController.getInstance().onBotCompleted(botScript);
        BotController.getInstance().submitScores(botScript);
        HashMap<String, Object> scoreBoard = new HashMap<>();
        scoreBoard.put("score", scores.getScore());
        scoreBoard.put("correctAnswersCount", scores.getCorrectAnswersCount());
        scoreBoard.put("wrongAnswersCount", scores.getWrongAnswersCount());
        scoreBoard.put("rating", rating);
        EventsController.getInstance().sendBotCompleteEvent(scoreBoard, trend);

        ArrayList<Trend> trends = CatalogueController.getInstance().getTrendsByChapterId((int) trend.getChapterId());
        // Finds the current topic in its chapter and takes the one after it. Chapter ids [5, 8, 9]
        // with current 8 give 9; current 9 is the last, so the loop ends with no next topic.
        for (int i = 0; trends != null && i < trends.size() - 1 && nextTrend == null; i++) {
            if (trends.get(i).getTrendId() == trend.getTrendId()) {
                nextTrend = trends.get(i + 1);
            }
        }
        BotController.getInstance().showTopicCompleteNotification(this, Preferences.getInstance().getInt("CURRENT_CATALOGUE_ID", -1),
                Preferences.getInstance().getInt("CURRENT_CATEGORY_ID", -1), Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1),
                trend, nextTrend, false, CatalogueController.getInstance().getBotTopicsCompleted());
        // The next topic is offered only when it is unlocked and is either a bot topic or live
        // topics are counted.
        if (nextTrend != null && !nextTrend.isTrendLocked() && (nextTrend.isBotTrend() || liveTopicCount > 0)) {
            ViewGroup container = answerContainer();
            container.removeAllViews();
            addAnswerButton(container, new Answer(-1, nextTrend.getTrendTopic(), ContentType.Text, -1, 0, false, true, false));
            responseButtonsFragment.getView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int eventNotify(final int event, final Object data) {
        // Every event is posted to the UI thread, including ids that onEvent ignores.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onEvent(event, data);
            }
        });
        // Returns 2 for every event.
        return 2;
    }

    private void onEvent(int event, Object data) {
        switch (event) {
            case 136:
                loadingView.setVisibility(View.VISIBLE);
                break;
            case 137: {
                // The data holds the bubble list and the id of the bubble to start from. If no id
                // matches, the first bubble is used; if several match, the last one wins.
                ArrayList args = (ArrayList) data;
                ArrayList<BotChatConversation> bubbles = (ArrayList<BotChatConversation>) args.get(0);
                int startIndex = (Integer) args.get(1);
                if (bubbles.isEmpty()) {
                    break;
                }
                // Stored under the first bubble's file id, which loadNextConversation later looks
                // up.
                scripts.put(bubbles.get(0).getFileId(), bubbles);
                setInputBlocked(false);
                BotChatConversation start = bubbles.get(0);
                for (BotChatConversation bubble : bubbles) {
                    if (bubble.getId() == startIndex) {
                        start = bubble;
                    }
                }
                showBotBubble(start);
                break;
            }
            case 138:
                setInputBlocked(false);
                UiUtils.showToast(R.string.msg_something_went_wrong_try_again, Toast.LENGTH_SHORT);
                // A failure before any bubble was shown closes the screen.
                if (conversations.isEmpty()) {
                    finish();
                }
                break;
            case 142:
                completeBot();
                break;
            case 159:
            case 160:
            case 161:
            case 224:
                setInputBlocked(false);
                // The screen closes three seconds later, after input is unblocked.
                conversationView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 3000);
                break;
            case 162: {
                ArrayList args = (ArrayList) data;
                // The data holds a bubble index and a rating; the chat continues from that
                // bubble's next id.
                BotChatConversation bubble = conversations.get((Integer) args.get(0));
                rating = ((Number) args.get(1)).intValue();
                loadNextConversation(bubble.getNextBotChatConversationId(), bubble.getFileId());
                break;
            }
            case 188: {
                BubbleTranslation translation = (BubbleTranslation) data;
                // The translation is stored only when its index is in range; the item is refreshed
                // either way.
                if (translation.getBubblePosition() < conversations.size()) {
                    conversations.get(translation.getBubblePosition()).setBubbleTranslation(translation);
                }
                adapter.notifyItemChanged(translation.getBubblePosition());
                // The first translation tells the learner its language, until they keep or change it.
                if (!UserPrefsController.getInstance().isDefaultTranslationLanguageSet() && !BotController.getInstance().isTranslationRequested()) {
                    BotController.getInstance().setTranslationRequested(true);
                    new TranslationInfoDialog(this, trend).show();
                }
                break;
            }
            case 189:
                UiUtils.showToast(R.string.msg_something_went_wrong_try_again, Toast.LENGTH_SHORT);
                adapter.notifyDataSetChanged();
                break;
            case 141: {
                ArrayList args = (ArrayList) data;
                wordText.setText(R.string.str_progress_loading_msg);
                wordPanel.setVisibility(View.VISIBLE);
                // The first argument is the word. The panel shows a loading text until event 54 or
                // 55 fills it.
                TranslationController.getInstance().searchWord((String) args.get(0));
                break;
            }
            case 54:
            case 55: {
                APIDictionary dictionary = (APIDictionary) data;
                // Event 54 shows the translation and the meaning rendered from HTML; 55 shows the
                // not-available text.
                wordText.setText(dictionary.getWordToFind() + ": " + (event == 54
                        ? dictionary.getTranslateWord() + "\n" + Html.fromHtml(StringUtils.isNotBlank(dictionary.getWordMeaning()) ? dictionary.getWordMeaning() : "")
                        : TranslationController.notAvailableMsg));
                break;
            }
            case 134:
            case 135: {
                int index = (Integer) data;
                if (index < conversations.size()) {
                    // Event 134 marks the bubble's media as downloaded and 135 as failed. Indexes
                    // past the list end are ignored.
                    conversations.get(index).setMediaDownloadState(event == 134 ? JobStatus.COMPLETED : JobStatus.ERROR);
                    adapter.notifyItemChanged(index);
                }
                break;
            }
        }
    }
}
