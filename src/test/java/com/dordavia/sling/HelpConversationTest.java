/*
 * Exercises the help conversation screen, reached either from the settings row or from
 * Analytics.openConversation, and checks the messages it lists. The open helper asserts that the
 * started intent targets ScrHelp, builds that screen and runs pending main-looper work. The rows
 * helper forces a layout of the message list and collects the text of views with a given id, so
 * only rows bound by that layout are seen. After each send or agent message the main looper is
 * idled so the list is updated before rows reads it.
 */
package com.dordavia.sling;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dordavia.sling.ui.ScrHelp;
import com.dordavia.sling.ui.ScrSettings;
import com.dordavia.sling.util.Analytics;
import com.dordavia.utter.mm.R;
import com.helpshift.conversation.controller.ConversationController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help conversation with support: opened from the app, what the user sends and what an agent answers. */
@RunWith(RobolectricTestRunner.class)
public class HelpConversationTest {

    @Test
    public void helpFromSettingsShowsTheSentMessage() {
        Activity settings = Robolectric.buildActivity(ScrSettings.class).setup().get();
        settings.findViewById(R.id.rlHelp).performClick();
        Activity help = open(shadowOf(settings).getNextStartedActivity());
        assertEquals("Help from Settings", help.getTitle());

        ((EditText) help.findViewById(R.id.hs__messageText)).setText("My lesson does not load");
        help.findViewById(R.id.hs__sendMessageBtn).performClick();
        // Idling the main looper lets the posted send reach the message list before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[My lesson does not load]", rows(help, R.id.user_message_text).toString());
    }

    @Test
    public void conversationOpensPrefilledAndShowsAnAgentReply() {
        Activity product = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, Object> metadata = new HashMap<>();
        metadata.put("Topic", "Greetings");
        // A title, a prefilled message and a metadata map are passed in; the test expects the
        // message in the input box and the same map on the active conversation.
        Analytics.getInstance().openConversation(product, "Talk to an expert", "About Greetings", metadata);
        Activity help = open(shadowOf(product).getNextStartedActivity());
        assertEquals("About Greetings", ((EditText) help.findViewById(R.id.hs__messageText)).getText().toString());
        assertEquals(metadata, ConversationController.getInstance().getActiveConversation().metadata);
        assertTrue(Analytics.getInstance().isSessionActive());

        // An agent message is added directly through the conversation controller and is expected
        // to appear in an admin row.
        ConversationController.getInstance().addAgentMessage("How can we help?");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[How can we help?]", rows(help, R.id.admin_message_text).toString());
    }

    private static Activity open(Intent intent) {
        assertEquals(ScrHelp.class.getName(), intent.getComponent().getClassName());
        Activity help = Robolectric.buildActivity(ScrHelp.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return help;
    }

    /** The texts of the shown rows' views of the given id. */
    private static List<String> rows(Activity help, int id) {
        // Measuring and laying out at a fixed 480 by 800 makes the RecyclerView create its visible
        // children; rows beyond that height are not counted.
        RecyclerView list = (RecyclerView) help.findViewById(R.id.hs__messagesList);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }
}
