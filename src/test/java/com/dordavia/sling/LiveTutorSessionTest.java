/*
 * Plays a learner's live tutor session from start to end. setUp starts the server, logs the
 * learner in, signs the tutor in as a ChatPeer, marks the tutor present and unlocks product 111
 * with a coupon. Each test first calls requestTutorAndAccept, which asks for a tutor through the
 * app, waits for the request at the tutor and answers it, and then opens the chat screen the app
 * started. Later steps advance the main looper's clock to reach session timers. The
 * package-visible helpers shows and openStartedScreen find text in view trees and build screens
 * the app has launched.
 */
package com.dordavia.sling;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordavia.sling.config.ChatController;
import com.dordavia.sling.database.SessionStore;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.model.ChatConversation;
import com.dordavia.sling.model.ChatConversationAction;
import com.dordavia.sling.model.Session;
import com.dordavia.sling.model.Trend;
import com.dordavia.sling.network.AppConfig;
import com.dordavia.sling.ui.ScrChatConversation;
import com.dordavia.sling.ui.ScrMediaPreview;
import com.dordavia.sling.ui.ScrRating;
import com.dordavia.utter.mm.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import server.StubServer;

import static com.dordavia.sling.ChatPeer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A learner's live session with a tutor, whom the test plays at the stand-in chat server. */
@RunWith(RobolectricTestRunner.class)
public class LiveTutorSessionTest {

    /**
     * The learner's user name as stored at login; it serves as sender and recipient in the
     * messages checked below.
     */
    private String learner;
    /**
     * The tutor side, signed in on its own, which sends and awaits messages and actions at the
     * chat server.
     */
    private ChatPeer tutor;

    @Before
    public void setUp() throws Exception {
        ValueAnimator.setDurationScale(0f);
        // The emulated device plays every sound as a one-second clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AppTestSupport.startServer();
        AppTestSupport.login("919876500070");
        learner = UtterUserStore.getInstance().getSelfUserName();
        tutor = ChatPeer.signIn("919999900001");
        ChatPeer.post("device/updatePresenceStatus", new JSONObject().put("userName", tutor.userName).put("presenceStatus", 1));
        // Coupon LIVE7 is registered at the server and then redeemed for product 111, so the
        // learner's course is unlocked before any test runs.
        StubServer.registerCoupon("LIVE7", "2");
        ChatPeer.post("device/unlockCourse", new JSONObject().put("userName", learner).put("couponCode", "LIVE7").put("productId", 111));
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void messagesGoBothWaysWithDeliveryMarks() throws Exception {
        Session session = requestTutorAndAccept();
        Activity chat = openStartedScreen(ScrChatConversation.class);

        // The tutor builds a text message for the session and sends it under the same message id
        // and type it was created with.
        ChatConversation reply = tutor.message(session.getSessionId(), learner, 1, ChatConversation.CHAT_FROM_TUTOR);
        reply.setText("Hello from your tutor");
        tutor.send(learner, reply.getMsgId(), 1, reply.toJsonString());
        ListView list = (ListView) chat.findViewById(R.id.lvChatConversation);
        await(() -> shows(list, "Hello from your tutor"), 10000);

        ((EditText) chat.findViewById(R.id.etMessage)).setText("Hello, I am ready");
        chat.findViewById(R.id.ivSend).performClick();
        // The learner's message reaches the tutor as JSON in the body field and is parsed back
        // into a message.
        ChatConversation sent = ChatConversation.fromJsonString(tutor.awaitMessage(1).getString("body"));
        assertEquals(learner, sent.getFromId());
        assertEquals(ChatConversation.NEUTRAL, sent.getCorrectIncorrectStatus());
        // Delivery is confirmed by polling until the stored copy of the learner's latest text
        // message to the tutor reaches status MESSAGE_DELIVERED.
        await(() -> SessionStore.getInstance().getChatConversationByColumn("toId", tutor.userName,
                lastSentMsgId(session.getSessionId())).getStatus() == ChatConversation.MESSAGE_DELIVERED, 10000);
    }

    @Test
    public void tutorsVideoIsFetchedAndOpensAsAVideo() throws Exception {
        Session session = requestTutorAndAccept();
        Activity chat = openStartedScreen(ScrChatConversation.class);
        // The tutor's app has put the clip into the media store, and sends the message for it.
        HttpURLConnection upload = (HttpURLConnection) new URL("http://localhost:8089/sling-media/media/clip7.mp4").openConnection();
        upload.setRequestMethod("PUT");
        upload.setDoOutput(true);
        upload.getOutputStream().write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        assertEquals(200, upload.getResponseCode());
        ChatConversation video = tutor.message(session.getSessionId(), learner, 4, ChatConversation.CHAT_FROM_TUTOR);
        // The message carries only the file name; the preview is expected to receive it with the
        // media folder in front.
        video.setMediaResourcePath("clip7.mp4");
        tutor.send(learner, video.getMsgId(), 4, video.toJsonString());

        // A one-element array lets the wait condition store the thumbnail it finds, since a lambda
        // can only capture effectively final locals.
        View[] thumbnail = new View[1];
        ListView list = (ListView) chat.findViewById(R.id.lvChatConversation);
        // The wait lasts until the session start shows, the thumbnail is in the list and its play
        // icon is visible.
        await(() -> shows(list, "Session started") && (thumbnail[0] = list.findViewById(R.id.rlVideoThumbnail)) != null
                && list.findViewById(R.id.ivVideoPlay).getVisibility() == View.VISIBLE, 10000);
        thumbnail[0].performClick();

        Activity preview = openStartedScreen(ScrMediaPreview.class);
        assertEquals("media/clip7.mp4", preview.getIntent().getStringExtra("EXTRA_VIDEO_PATH"));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.vvChatVideo).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.ivImagePreview).getVisibility());
    }

    @Test
    public void timersEndClosesSessionAndOpensRating() throws Exception {
        Session session = requestTutorAndAccept();
        Activity chat = openStartedScreen(ScrChatConversation.class);

        // Advancing the main looper by the full session length fires the session's end timer
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ChatController.getInstance().getSessionLengthMs()));

        Activity rating = openStartedScreen(ScrRating.class);
        assertEquals(session.getSessionId(), rating.getIntent().getLongExtra("session_id", -1));
        // The chat screen is expected to finish and the stored session to become inactive.
        await(chat::isFinishing, 5000);
        assertFalse(SessionStore.getInstance().getSession(session.getSessionId()).isActive());
    }

    @Test
    public void extendedSessionGoesOnPastItsFirstLength() throws Exception {
        Session session = requestTutorAndAccept();
        Activity chat = openStartedScreen(ScrChatConversation.class);

        // Three minutes before the end the learner takes the offer to extend the session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ChatController.getInstance().getSessionLengthMs() - 180000));
        // btnYes accepts the offer to extend that the chat shows at this point.
        chat.findViewById(R.id.btnYes).performClick();

        // The first action the tutor receives after the learner accepts is expected to carry 26.
        assertEquals(26, tutor.awaitAction().getAction());
        // Four minutes after the point of accepting is one minute beyond the original end (length
        // minus 180000 ms plus 240000 ms), so a session that had not been extended would be closed
        // by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        await(() -> true, 2000);
        assertTrue(SessionStore.getInstance().getSession(session.getSessionId()).isActive());
        assertFalse(chat.isFinishing());
    }

    /** The learner asks for a tutor as the product screen does; the tutor accepts the request that reaches it. */
    private Session requestTutorAndAccept() throws Exception {
        ChatController.getInstance().setTrend(new Trend(1101, "Greetings", 0, 0, "", 0, 0));
        AppConfig.getInstance().fetchChatSession();
        // The request reaches the tutor as action 1 carrying the session as JSON; the tutor
        // replies with action 2 and that same session, whose id the tests then compare against.
        ChatConversationAction start = tutor.awaitAction();
        assertEquals(1, start.getAction());
        Session session = Session.fromJson(start.getStringExtra());
        tutor.sendAction(learner, session.getSessionId(), 2, Session.toJson(session));
        return session;
    }

    /**
     * Scans every stored message of the session and keeps the id of the last type-1 message sent
     * by the learner; returns -1 when none matches.
     */
    private long lastSentMsgId(long sessionId) {
        long msgId = -1;
        for (ChatConversation c : SessionStore.getInstance().getChatConversations(sessionId)) {
            if (c.getType() == 1 && learner.equals(c.getFromId())) {
                msgId = c.getMsgId();
            }
        }
        return msgId;
    }

    /**
     * Takes intents from the application's queue of started activities until one targets the given
     * class, retrying for up to ten seconds, then builds and sets up that screen. Intents for
     * other classes met along the way are thrown away.
     */
    static Activity openStartedScreen(Class<? extends Activity> type) {
        final Intent[] started = new Intent[1];
        await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (next != null && !next.getComponent().getClassName().equals(type.getName())) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            started[0] = next;
            return next != null;
        }, 10000);
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /**
     * Searches the view tree depth first for a TextView whose text contains the string. A ListView
     * is laid out at 1080 by 1920 first so that its adapter rows exist as children; rows beyond
     * that size are not searched.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            if (view instanceof ListView) {
                view.layout(0, 0, 1080, 1920);
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
