/*
 * Robolectric tests of the live chat between a learner and an expert, run on the screen
 * ScrLiveChatConversation and on LiveChatController. setUp starts the app's test server, logs in,
 * refreshes the catalogues and waits until the live chat configuration is loaded and a further
 * FirebaseApp is registered. Each test then calls openChat, which starts the conversation the way
 * the app does, builds the activity from the intent it started, and waits for the chat and its
 * greeting. The tests act on views or dispatch ChatEventDispatcher events. They check the result
 * in the realtime database, in the chat document, on the media server over HTTP, or on the screen.
 */
package com.dordavia.sling;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dordavia.sling.config.AppConfigurationController;
import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.config.LiveChatController;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.model.livechat.LiveChatConversation;
import com.dordavia.sling.model.viewmodel.livechat.AudioBubble;
import com.dordavia.sling.ui.ChatEventDispatcher;
import com.dordavia.sling.ui.ScrLiveChatConversation;
import com.dordavia.utter.mm.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Map;

import static com.dordavia.sling.ChatPeer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A learner's live chat with an expert, over the realtime-database and document-store stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ExpertLiveChatTest {

    @Before
    public void setUp() {
        // A duration scale of zero makes animators finish at once, so views reach their final
        // state without waiting on animation time.
        ValueAnimator.setDurationScale(0f);
        AppTestSupport.startServer();
        AppTestSupport.login("919876500071");
        // As on the home screen: the catalogues say live chat is on, and with the remote
        // configuration the app opens the live chat databases.
        CatalogueController.getInstance().refreshCatalogues();
        // A count above one means an app beyond the first has been registered, which is the sign
        // that the live chat databases are open.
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

        // Passes once the conversation list shows the typed text, so the message went out and came
        // back into the list.
        await(() -> LiveTutorSessionTest.shows(chat.get().findViewById(R.id.rvFBChatConversation), "Is this sentence right?"), 10000);
    }

    @Test
    public void learnersRecordingGoesToTheMediaStore() throws Exception {
        ActivityController<ScrLiveChatConversation> chat = openChat();
        // The id is read while the controller holds the chat, because the listener below needs it
        // to find the chat's messages.
        String chatId = LiveChatController.getInstance().getLiveChat().getId();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        chat.get().findViewById(R.id.ivMic).performClick();
        // The mic is clicked twice with an await between them to make a recording; the message for
        // it is then looked for in the database.
        await(() -> true, 1000);
        chat.get().findViewById(R.id.ivMic).performClick();

        // The message says the file is up (media status 3) and under which name.
        String dbUrl = AppConfigurationController.getInstance().getLiveChatConfig().getLive().getDbUrl();
        // A one-element array lets the anonymous listener store a result that the lambda can read,
        // since a lambda may only capture effectively final locals.
        LiveChatConversation[] audio = new LiveChatConversation[1];
        await(() -> {
            // Each poll adds a new single-value listener; its answer arrives later, so a match is
            // usually seen by a later poll and not the one that added it.
            FirebaseDatabase.getInstance(dbUrl).getReference().child("messages").child(chatId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    for (DataSnapshot message : snapshot.getChildren()) {
                        LiveChatConversation m = message.getValue(LiveChatConversation.class);
                        // If several messages have type 2 and media status 3, the last one in
                        // child order is kept.
                        if (m.getType() == 2 && m.getMediaStatus() == 3) {
                            audio[0] = m;
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                }
            });
            return audio[0] != null;
        }, 10000);
        // The message's media path is added to the media server's media URL; a 200 answer shows
        // the file was stored under that name.
        HttpURLConnection stored = (HttpURLConnection) new URL("http://localhost:8089/sling-media/media/" + audio[0].getMediaPath()).openConnection();
        assertEquals(200, stored.getResponseCode());
    }

    @Test
    public void openChatIsFoundAgainAfterARestart() {
        ActivityController<ScrLiveChatConversation> chat = openChat();
        String chatId = LiveChatController.getInstance().getLiveChat().getId();
        // Destroying the screen and clearing the controller's chat makes the next openChat look
        // the chat up again instead of reusing what is in memory.
        chat.pause().stop().destroy();
        LiveChatController.getInstance().clearLiveChat();

        openChat();

        // The same id shows the open chat was found again rather than a new one created.
        assertEquals(chatId, LiveChatController.getInstance().getLiveChat().getId());
    }

    @Test
    public void typingAndPremiumReachTheChatDocument() throws Exception {
        ActivityController<ScrLiveChatConversation> chat = openChat();
        String chatId = LiveChatController.getInstance().getLiveChat().getId();
        String learner = UtterUserStore.getInstance().getSelfUserName();

        ((EditText) chat.get().findViewById(R.id.etMessage)).setText("Hel");
        // With text in the box, the event is dispatched with these codes and a null payload; the
        // chat document must then show premium as true and the learner as typing.
        ChatEventDispatcher.dispatchEvent(18, 229, null);
        // The map field is turned into text of the form name=true, so the learner's own entry is
        // found by looking for that substring.
        await(() -> Boolean.TRUE.equals(document(chatId).get("premium"))
                && String.valueOf(document(chatId).get("typingLearners")).contains(learner + "=true"), 5000);

        // The peer's typing step must change the screen's title to the tutor-typing string.
        ChatPeer.step("typing");
        await(() -> chat.get().getTitle().toString().equals(chat.get().getString(R.string.msg_tutor_typing)), 5000);
    }

    @Test
    public void leavingJustAfterTheExpertsAwayMessageClosesTheChatCleanly() {
        ActivityController<ScrLiveChatConversation> chat = openChat();
        // The chat server's 423 answer, when no expert is there, as LiveChatController passes it on.
        ChatEventDispatcher.dispatchEvent(8, 255, "Our experts are away");
        chat.pause().stop().destroy();
        // One second of main-looper time runs any work that was posted after the screen was
        // destroyed; the test passes when none of it throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void aRecordingThatDoesNotLoadCanBeTappedAgain() throws Exception {
        ActivityController<ScrLiveChatConversation> chat = openChat();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.get().findViewById(R.id.ivMic).performClick();
        await(() -> true, 1000);
        chat.get().findViewById(R.id.ivMic).performClick();

        View[] play = new View[1];
        // The assignment inside the condition keeps the play button found by each poll; the wait
        // ends only once it exists and is visible.
        await(() -> (play[0] = chat.get().findViewById(R.id.rvFBChatConversation).findViewById(R.id.ivPlayPause)) != null
                && play[0].getVisibility() == View.VISIBLE, 10000);
        // The file on the device is damaged, so each load fails.
        try (FileOutputStream damaged = new FileOutputStream(((AudioBubble) play[0].getTag()).conversation.getLocalMediaPath())) {
            // Three bytes replace the recording, so the file can no longer be loaded as audio.
            damaged.write(new byte[] {1, 2, 3});
        }
        // Three taps, each followed by 300 ms of looper time, must leave the bubble not playing.
        for (int tap = 0; tap < 3; tap++) {
            play[0].performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertFalse(AudioBubble.isPlaying());
    }

    /** Opens the expert chat as the help screen does, and waits until the chat is there. */
    private ActivityController<ScrLiveChatConversation> openChat() {
        // The arguments are passed as the help screen passes them; the activity it starts is read
        // back from the shadow application.
        LiveChatController.getInstance().openConversation(RuntimeEnvironment.getApplication(), "EXPERT CHAT", "", "test");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ScrLiveChatConversation> chat = Robolectric.buildActivity(ScrLiveChatConversation.class, intent).setup();
        // Waits until the controller holds a chat and the list shows the greeting.
        await(() -> LiveChatController.getInstance().getLiveChat() != null
                && LiveTutorSessionTest.shows(chat.get().findViewById(R.id.rvFBChatConversation), "talk to an expert"), 10000);
        return chat;
    }

    private static Map<?, ?> document(String chatId) {
        // getResult is read at once, with no wait on the task, and the document is turned into a
        // plain map for the field checks.
        return LiveChatBackend.firestore().collection("privateChats").document(chatId).get().getResult().toObject(Map.class);
    }
}
