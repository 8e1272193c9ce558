/*
 * Opens topic 501 with BotLessonTest's helpers, picks "morning" from a bubble's dictionary menu
 * item, waits for the word panel to fill, then checks its text and visibility.
 */
package com.dordavia.sling;

import android.view.View;
import android.widget.TextView;

import com.dordavia.sling.ui.ScrBotChatConversation;
import com.dordavia.utter.mm.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Word look-up (J8): a word picked in a bot bubble is translated and its dictionary page shown. */
@RunWith(RobolectricTestRunner.class)
public class WordLookupTest {

    /**
     * JUnit runs this after each test, even a failing one.
     */
    @After
    public void stopServer() {
        AppTestSupport.stopServer();
    }

    @Test
    public void tappedWordIsTranslatedAndExplained() {
        ScrBotChatConversation screen = BotLessonTest.openTopic(501);
        BotLessonTest.awaitBubble(screen, 2);
        BotLessonTest.bubbleMenu(screen, 1, "morning", R.id.iDictionary);
        TextView panel = screen.findViewById(R.id.tvWordPanel);
        // The assertions below read the panel only once this poll sees "dawn" or its 10000 limit
        // passes.
        BotLessonTest.await(() -> panel.getText().toString().contains("dawn"), 10000);
        // The panel text is the failure message, so a wrong prefix shows what arrived.
        assertTrue(panel.getText().toString(), panel.getText().toString().startsWith("morning: सुबह"));
        assertTrue(screen.findViewById(R.id.llWordPanel).getVisibility() == View.VISIBLE);
    }
}
