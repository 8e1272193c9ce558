/*
 * Robolectric test of the tutor's side of a live session: the app is logged in as the tutor, and a
 * ChatPeer signed in as a learner sends a session request. The test finds the popup's OK button
 * among the views added to the window manager. It checks that a second learner's request gets its
 * own refusal while the popup is up, and then accepts the first request. The learner must receive
 * an acceptance for its session id. After that, the opened chat screen records a reply, which must
 * reach the learner as an audio message whose file the media server serves.
 */
package com.dordavia.sling;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.dordavia.sling.config.ChatController;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.model.ChatConversation;
import com.dordavia.sling.model.ChatConversationAction;
import com.dordavia.sling.ui.ScrChatConversation;
import com.dordavia.utter.mm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.HttpURLConnection;
import java.net.URL;

import static com.dordavia.sling.ChatPeer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tutor's side of a live session: a learner, whom the test plays, asks the app's tutor. */
@RunWith(RobolectricTestRunner.class)
public class TutorSessionTest {

    private String tutor;
    private ChatPeer learner;

    @Before
    public void setUp() throws Exception {
        ValueAnimator.setDurationScale(0f);
        // Every media source reports a duration of 1000 ms with no preparation delay, so players
        // on the JVM prepare at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AppTestSupport.startServer();
        AppTestSupport.login("919999900001");
        // The tutor's user name is the address the learners send their session requests to.
        tutor = UtterUserStore.getInstance().getSelfUserName();
        learner = ChatPeer.signIn("919876500072");
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void tutorAcceptsTheRequestFromThePopupAndRepliesWithARecording() throws Exception {
        learner.requestSession(tutor, 4711);

        View[] ok = new View[1];
        // Polls until the popup is showing; the array keeps the button the condition found.
        await(() -> (ok[0] = popupButton()) != null, 10000);
        // A second learner who asks while the popup shows is refused, and the first request stays open.
        ChatPeer other = ChatPeer.signIn("919876500073");
        other.requestSession(tutor, 4712);
        ChatConversationAction busy = other.awaitAction();
        // The second learner's answer carries the code 22 and its own session id, 4712, so it is a
        // reply to its request and not to the first.
        assertEquals(22, busy.getAction());
        assertEquals(4712, busy.getSessionId());
        ok[0].performClick();

        // The first learner then gets code 2 for session 4711, which shows its request stayed open
        // while the other was refused.
        ChatConversationAction accept = learner.awaitAction();
        assertEquals(2, accept.getAction());
        assertEquals(4711, accept.getSessionId());
        // Builds the conversation screen that accepting the request started.
        Activity chat = LiveTutorSessionTest.openStartedScreen(ScrChatConversation.class);
        assertTrue(ChatController.getInstance().hasActiveSession());

        // The tutor records a reply: it goes to the media store, then its message to the learner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.findViewById(R.id.ivMic).performClick();
        await(() -> true, 1000);
        chat.findViewById(R.id.ivMic).performClick();
        // The learner waits for a message and reads its body, a JSON string, as a
        // ChatConversation; type 2 is the type the audio message carries.
        ChatConversation audio = ChatConversation.fromJsonString(learner.awaitMessage(4).getString("body"));
        assertEquals(2, audio.getType());
        HttpURLConnection stored = (HttpURLConnection) new URL("http://localhost:8089/sling-media/media/" + audio.getMediaResourcePath()).openConnection();
        assertEquals(200, stored.getResponseCode());
    }

    private static View popupButton() {
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Every view added to the window manager is checked, and the first one holding an OK
        // button is used; until the popup is added this returns null.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view.findViewById(R.id.btnOk) != null) {
                return view.findViewById(R.id.btnOk);
            }
        }
        return null;
    }
}
