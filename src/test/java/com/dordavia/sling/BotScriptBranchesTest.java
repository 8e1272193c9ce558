/*
 * Uses BotLessonTest's helpers to take topic 501 down its wrong branches, then checks the ids
 * shown and the score. It then opens the chat screen with a trend naming a script the server
 * doesn't have. That screen must finish with an error toast, mark the script ERROR and show no
 * bubbles.
 */
package com.dordavia.sling;

import android.content.Intent;
import android.widget.TextView;

import com.dordavia.sling.database.BotScriptManager;
import com.dordavia.sling.model.BotChatConversation;
import com.dordavia.sling.model.Trend;
import com.dordavia.sling.status.JobStatus;
import com.dordavia.sling.ui.ScrBotChatConversation;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The bot script's error paths: wrong answers and a script that cannot be downloaded. */
@RunWith(RobolectricTestRunner.class)
public class BotScriptBranchesTest {

    /**
     * Stops the server started by openTopic, even when the test fails.
     */
    @After
    public void stopServer() {
        AppTestSupport.stopServer();
    }

    @Test
    public void wrongAnswersTakeTheWrongBranchAndAMissingScriptEndsTheLesson() {
        ScrBotChatConversation screen = BotLessonTest.openTopic(501);
        BotLessonTest.awaitBubble(screen, 2);
        // The wrong button answer leads to bubble 22, where the right one leads to 21.
        BotLessonTest.answer(screen, "Good night!");
        BotLessonTest.awaitBubble(screen, 5);
        for (String typed : new String[]{"Good bye", "Hello", "Good day"}) {
            // Three wrong typed replies use up the tries; bubble 5 repeats once, and the lesson
            // then goes through 7 instead of 6.
            BotLessonTest.type(screen, typed);
        }
        BotLessonTest.awaitBubble(screen, 8);
        List<Long> ids = new ArrayList<>();
        for (BotChatConversation c : screen.conversations) {
            ids.add(c.getId());
        }
        assertEquals("[1, 2, 22, 3, 4, 5, 5, 7, 8]", ids.toString());
        assertEquals(0, screen.getScores().getCorrectAnswersCount());
        // No answer was right, and the four wrong ones count as 2.
        assertEquals(2, screen.getScores().getWrongAnswersCount());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrBotChatConversation.class);
        // Trend id -1 and script name bot_missing, which the download cannot find.
        intent.putExtra("EXTRA_TREND", new Trend(-1, "No such bot", 0, 1, "bot_missing", 0, 0));
        ScrBotChatConversation missing = Robolectric.buildActivity(ScrBotChatConversation.class, intent).setup().get();
        // The screen finishes itself after the failed download, so isFinishing is polled while the
        // looper runs.
        BotLessonTest.await(missing::isFinishing, 20000);
        assertEquals("Something went wrong. Please try again.",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        assertEquals(JobStatus.ERROR.ordinal(), BotScriptManager.getInstance().getScriptState("bot_missing"));
        assertTrue(missing.conversations.isEmpty());
    }
}
