package com.dordavia.sling;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.widget.EditText;

import com.dordavia.sling.config.AppConfigurationController;
import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.config.LiveChatController;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.ui.ChatEventDispatcher;
import com.dordavia.sling.ui.ScrLiveChatConversation;
import com.dordavia.utter.mm.R;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import static com.dordavia.sling.ChatPeer.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A learner's live chat with an expert, over the realtime-database and document-store stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ExpertLiveChatTest {

    @Before
    public void setUp() {
        ValueAnimator.setDurationScale(0f);
        AppTestSupport.startServer();
        AppTestSupport.login("919876500071");
        // As on the home screen: the catalogues say live chat is on, and with the remote
        // configuration the app opens the live chat databases.
        CatalogueController.getInstance().refreshCatalogues();
        await(() -> AppConfigurationController.getInstance().getLiveChatConfig() != null
                && FirebaseApp.getApps(RuntimeEnvironment.getApplication()).size() > 1, 15000);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void learnersMessageIsReadBackByTheChatView() {
        ActivityController<ScrLiveChatConversation> chat = openChat();

        ((EditText) chat.get().findViewById(R.id.etMessage)).setText("Is this sentence right?");
        chat.get().findViewById(R.id.ivSend).performClick();

        await(() -> LiveTutorSessionTest.shows(chat.get().findViewById(R.id.rvFBChatConversation), "Is this sentence right?"), 10000);
    }

    @Test
    public void openChatIsFoundAgainAfterARestart() {
        ActivityController<ScrLiveChatConversation> chat = openChat();
        String chatId = LiveChatController.getInstance().getLiveChat().getId();
        chat.pause().stop().destroy();
        LiveChatController.getInstance().clearLiveChat();

        openChat();

        assertEquals(chatId, LiveChatController.getInstance().getLiveChat().getId());
    }

    @Test
    public void typingAndPremiumReachTheChatDocument() throws Exception {
        ActivityController<ScrLiveChatConversation> chat = openChat();
        String chatId = LiveChatController.getInstance().getLiveChat().getId();
        String learner = UtterUserStore.getInstance().getSelfUserName();

        ((EditText) chat.get().findViewById(R.id.etMessage)).setText("Hel");
        ChatEventDispatcher.dispatchEvent(18, 229, null);
        await(() -> Boolean.TRUE.equals(document(chatId).get("premium"))
                && String.valueOf(document(chatId).get("typingLearners")).contains(learner + "=true"), 5000);

        ChatPeer.step("typing");
        await(() -> chat.get().getTitle().toString().equals(chat.get().getString(R.string.msg_tutor_typing)), 5000);
    }

    /** Opens the expert chat as the help screen does, and waits until the chat is there. */
    private ActivityController<ScrLiveChatConversation> openChat() {
        LiveChatController.getInstance().openConversation(RuntimeEnvironment.getApplication(), "EXPERT CHAT", "", "test");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ScrLiveChatConversation> chat = Robolectric.buildActivity(ScrLiveChatConversation.class, intent).setup();
        await(() -> LiveChatController.getInstance().getLiveChat() != null
                && LiveTutorSessionTest.shows(chat.get().findViewById(R.id.rvFBChatConversation), "talk to an expert"), 10000);
        return chat;
    }

    private static Map<?, ?> document(String chatId) {
        return LiveChatBackend.firestore().collection("privateChats").document(chatId).get().getResult().toObject(Map.class);
    }
}
