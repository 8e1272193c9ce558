/*
 * Plays a whole bot lesson in Robolectric against the local server. openTopic starts the server,
 * logs the learner in, fetches the catalogue, its topics and the bot scripts, and then launches
 * ScrBotChatConversation with the topic's trend. The test answers by button, by typing and by
 * recording, and after each step it waits through awaitBubble until the newest bubble carries the
 * expected script id. Every wait advances the main looper's clock so that the bot's delayed
 * bubbles become due. BotScriptBranchesTest reuses the static helpers.
 */
package com.dordavia.sling;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Looper;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dordavia.sling.config.BotController;
import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.database.BotScriptManager;
import com.dordavia.sling.model.BotChatConversation;
import com.dordavia.sling.status.JobStatus;
import com.dordavia.sling.ui.AnswerButtonView;
import com.dordavia.sling.ui.ScrBotChatConversation;
import com.dordavia.sling.ui.TranslationInfoDialog;
import com.dordavia.sling.util.BotPaths;
import com.dordavia.sling.util.FileHelper;
import com.dordavia.utter.mm.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bot lesson (J7): a topic's script from S3 played to its end through ScrBotChatConversation and BotChatAdapter. */
@RunWith(RobolectricTestRunner.class)
public class BotLessonTest {

    /**
     * Runs after every test, failing ones included, so the server started by openTopic does not
     * outlive the test.
     */
    @After
    public void stopServer() {
        AppTestSupport.stopServer();
    }

    @Test
    public void seedScriptPlaysToItsEnd() throws Exception {
        ScrBotChatConversation screen = openTopic(501);
        // The opening bubbles, up to id 2, must be on screen before the script file is read or a
        // bubble's menu is used.
        awaitBubble(screen, 2);
        // stored encrypted, read back as the script
        byte[] stored = FileHelper.readBytes(BotPaths.getScriptsPath("bot_greetings"));
        // The bytes on disk must not contain the plain JSON key, while readScriptFile returns text
        // that does, so the script is stored transformed and decoded on read.
        assertFalse(new String(stored, StandardCharsets.UTF_8).contains("BotId"));
        assertTrue(BotController.readScriptFile(BotPaths.getScriptsPath("bot_greetings")).contains("\"BotId\":101"));

        // Only the word "practise" is selected, yet the spoken text must be the whole first
        // bubble.
        bubbleMenu(screen, 0, "practise", R.id.iTTS);
        assertEquals("Hi! Let's practise greetings.", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        bubbleMenu(screen, 1, "greet", R.id.iTranslate);
        // The translation arrives asynchronously, so the bubble's translation is polled for up to
        // 10 s before its text and dialog are checked.
        await(() -> screen.conversations.get(1).getBubbleTranslation() != null, 10000);
        assertEquals("सुबह किसी का अभिवादन कैसे करते हैं?", screen.conversations.get(1).getBubbleTranslation().getTranslatedText());
        assertTrue(ShadowDialog.getLatestDialog() instanceof TranslationInfoDialog);

        // The button text must match exactly, because answer() compares with equals. This reply
        // leads to bubble 21, while "Good night!" in BotScriptBranchesTest leads to 22.
        answer(screen, "Good morning!");
        awaitBubble(screen, 5);
        // Index 3 is the bubble with id 3; its media download must have finished by the time id 5
        // shows.
        assertEquals(JobStatus.COMPLETED, screen.conversations.get(3).getMediaDownloadState());
        // One wrong typed reply repeats bubble 5, as the id list shows, and leaves the counter at
        // "2 tries left".
        type(screen, "Good bye");
        assertEquals("2 tries left", ((TextView) screen.findViewById(R.id.try_count)).getText().toString());
        // This reply goes on through bubble 6; running out of tries in BotScriptBranchesTest goes
        // through 7 instead.
        type(screen, "good night");
        awaitBubble(screen, 8);

        // The permission is granted before recording starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        record(screen);
        // The first recording is retried, which must hide the preview and bring back the response
        // buttons; the second recording is sent.
        screen.findViewById(R.id.ivBotRecordRetry).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.frgAudioPreview).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frgResponseButtons).getVisibility());
        record(screen);
        screen.findViewById(R.id.ivBotRecordSend).performClick();
        // Ids repeat in this script (1, 2, 5, 11), so awaitBubble only ever compares the newest
        // bubble. After the send, the bubbles are 81, 9 and then 1.
        awaitBubble(screen, 1);
        // bubble() returns the first bubble with an id; 81 appears once.
        assertEquals(JobStatus.COMPLETED, bubble(screen, 81).getMediaDownloadState());
        answer(screen, "Hello");
        awaitBubble(screen, 2);
        answer(screen, "Good morning");
        awaitBubble(screen, 10);

        // The rating bar shows up only at the end of the script, so it is polled for.
        await(() -> screen.findViewById(R.id.rbBotStar) != null, 5000);
        ((RatingBar) screen.findViewById(R.id.rbBotStar)).setRating(4);
        screen.findViewById(R.id.ivBotRatingSend).performClick();
        awaitBubble(screen, 11);

        List<Long> ids = new ArrayList<>();
        for (BotChatConversation c : screen.conversations) {
            ids.add(c.getId());
        }
        // The full id sequence, repeats included, pins every branch the lesson took.
        assertEquals("[1, 2, 21, 3, 4, 5, 5, 6, 8, 81, 9, 1, 11, 2, 22, 10, 11]", ids.toString());
        assertEquals(3, screen.getScores().getCorrectAnswersCount());
        assertEquals(1, screen.getScores().getWrongAnswersCount());
        // The server's report is written asynchronously; once topic 501 reaches status 3, its
        // right count must agree with the screen's 3.
        await(() -> serverReport().contains("\"topicId\":501,\"status\":3"), 10000);
        assertTrue(serverReport().contains("\"rightCount\":3"));
    }

    static ScrBotChatConversation openTopic(int topicId) {
        // A duration scale of 0 makes every animator end at once, so views reach their final state
        // without the animations being run through.
        ValueAnimator.setDurationScale(0f);
        AppTestSupport.startServer();
        // The login comes before startTopic, which fetches the catalogue as that learner.
        AppTestSupport.login("919876543210");
        return startTopic(topicId);
    }

    /** A logged-in learner's catalogue is fetched, and the topic opened as ProductDetailFragment.onTopicClicked opens it. */
    static ScrBotChatConversation startTopic(int topicId) {
        CatalogueController.getInstance().fetchCatalogues();
        // Each fetch is awaited before the next step, since fetchCatalogueTopics(1) and getTrend
        // depend on the step before.
        await(() -> CatalogueController.getInstance().getCatalogue(1) != null, 10000);
        CatalogueController.getInstance().fetchCatalogueTopics(1);
        await(() -> CatalogueController.getInstance().getTrend(topicId) != null, 10000);
        // the catalogue's bots are fetched ahead (its zips); the learner picks a topic after that
        await(() -> BotScriptManager.getInstance().getScriptState("bot_phone_calls") == JobStatus.COMPLETED.ordinal(), 10000);
        // Product 111 in category 11 becomes the current selection before launch, as
        // CatalogueJobsTest.course does.
        CatalogueController.getInstance().saveCurrentSelection(111, 11, 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrBotChatConversation.class);
        intent.putExtra("EXTRA_TREND", CatalogueController.getInstance().getTrend(topicId));
        intent.putExtra("EXTRA_LIVE_TOPIC_COUNT", 0);
        // setup() runs create, start and resume, so the screen is shown when it is returned.
        return Robolectric.buildActivity(ScrBotChatConversation.class, intent).setup().get();
    }

    /** Waits until the last bubble shown has this id and the bot waits for the learner or goes on. */
    static void awaitBubble(ScrBotChatConversation screen, long id) {
        // The isEmpty check keeps get(size - 1) from being called on an empty list.
        await(() -> !screen.conversations.isEmpty() && screen.conversations.get(screen.conversations.size() - 1).getId() == id, 20000);
        // Tasks already due are run, so the screen reflects the new bubble before the caller acts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As AppTestSupport.await, letting the screen's clock run too (the bot's delayed bubbles). */
    static void await(BooleanSupplier condition, long timeoutMs) {
        AppTestSupport.await(() -> {
            // Each poll moves the main looper's clock on by 50 ms, which lets bubbles posted with
            // a delay become due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        }, timeoutMs);
    }

    /**
     * Returns the first bubble with the id, so later bubbles reusing it can't be reached; fails
     * the test if none has it.
     */
    static BotChatConversation bubble(ScrBotChatConversation screen, long id) {
        for (BotChatConversation c : screen.conversations) {
            if (c.getId() == id) {
                return c;
            }
        }
        throw new AssertionError("no bubble " + id);
    }

    static void answer(ScrBotChatConversation screen, String text) {
        await(() -> screen.findViewById(R.id.frgResponseButtons).getVisibility() == View.VISIBLE, 10000);
        // The answer buttons are the children of svContainer's first child, each one an
        // AnswerButtonView.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.svContainer)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            AnswerButtonView button = (AnswerButtonView) buttons.getChildAt(i);
            if (button.getAnswer().getText().equals(text)) {
                button.getButton().performClick();
                return;
            }
        }
        throw new AssertionError("no answer " + text);
    }

    static void type(ScrBotChatConversation screen, String text) {
        await(() -> screen.findViewById(R.id.frgBotTextInput).getVisibility() == View.VISIBLE, 10000);
        // btInputResponse is clicked only while it is visible, before the text is set in
        // etResponseMessage.
        if (screen.findViewById(R.id.btInputResponse).getVisibility() == View.VISIBLE) {
            screen.findViewById(R.id.btInputResponse).performClick();
        }
        ((EditText) screen.findViewById(R.id.etResponseMessage)).setText(text);
        screen.findViewById(R.id.ivSend).performClick();
        // Runs the send's main-thread work before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void record(ScrBotChatConversation screen) {
        // Two seconds of looper time pass between the start and stop presses, which is why the
        // preview reads "Play (0:02)".
        screen.findViewById(R.id.btResponseRecord).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.findViewById(R.id.btResponseRecord).performClick();
        await(() -> screen.findViewById(R.id.frgAudioPreview).getVisibility() == View.VISIBLE, 5000);
        assertEquals("Play (0:02)", ((TextView) screen.findViewById(R.id.btnBotRecordPlay)).getText().toString());
    }

    /** A tap on the bubble, then a press on the word that selects it, and a tap on the item of the menu that opens. */
    static void bubbleMenu(ScrBotChatConversation screen, int position, String word, int item) {
        // A view holder exists only once the RecyclerView has laid out that position.
        await(() -> screen.conversationView.findViewHolderForAdapterPosition(position) != null, 5000);
        TextView text = screen.conversationView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvMessage);
        text.performClick();
        // The word must occur in the bubble's text; the selection spans it, for example 0 to 5 for
        // a word at the start.
        int start = text.getText().toString().indexOf(word);
        Selection.setSelection((Spannable) text.getText(), start, start + word.length());
        // A long click on the selected text opens a popup menu, picked up below as the latest
        // PopupWindow.
        text.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // An item matches by its adapter id; only when that differs is the item cast to
            // MenuItem and its own id compared.
            if (list.getAdapter().getItemId(i) == item || ((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == item) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    /**
     * Depth-first search that returns the first ListView under the view, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static String serverReport() {
        // The report for product 111 is fetched over plain HTTP.
        try (InputStream in = new URL("http://localhost:8089/device/u919876543210/producttopicreport/111").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // IOException is wrapped unchecked so that serverReport can be called inside
            // BooleanSupplier lambdas.
            throw new IllegalStateException(e);
        }
    }
}
