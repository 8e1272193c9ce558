package com.dordavia.sling;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dordavia.sling.config.ChatController;
import com.dordavia.sling.model.ChatConversation;
import com.dordavia.sling.model.ChatConversationAction;
import com.dordavia.sling.model.Session;
import com.dordavia.sling.model.Trend;
import com.dordavia.sling.network.AppConfig;
import com.dordavia.sling.database.SessionStore;
import com.dordavia.sling.ui.ScrChatConversation;
import com.dordavia.sling.ui.ScrRating;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.Scanner;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A live tutor session between the app's learner and a tutor whom the test plays through the
 * stand-in chat server.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTutorSessionTest {

    private static final String LEARNER_NO = "919876500070";
    private static final String TUTOR_NO = "919999900001";

    private String learner;
    private JSONObject tutor;

    @Before
    public void setUp() throws Exception {
        ValueAnimator.setDurationScale(0f);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // The emulated device plays every sound as a one-second clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AppTestSupport.startServer();
        AppTestSupport.login(LEARNER_NO);
        learner = com.dordavia.sling.database.UtterUserStore.getInstance().getSelfUserName();
        tutor = signIn(TUTOR_NO);
        post("device/updatePresenceStatus", new JSONObject().put("userName", tutor.getString("userName")).put("presenceStatus", 1));
        StubServer.registerCoupon("LIVE7", "2");
        post("device/unlockCourse", new JSONObject().put("userName", learner).put("couponCode", "LIVE7").put("productId", 111));
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void tutorMessageReachesLearnersChatScreen() throws Exception {
        Session session = requestTutorAndAccept();

        Activity chat = openStartedScreen(ScrChatConversation.class);
        ChatConversation message = new ChatConversation();
        message.setSessionId(session.getSessionId());
        message.setMsgId(System.currentTimeMillis());
        message.setFromId(tutor.getString("userName"));
        message.setToId(learner);
        message.setType(1);
        message.setChatFrom(ChatConversation.CHAT_FROM_TUTOR);
        message.setCorrectIncorrectStatus(3);
        message.setText("Hello from your tutor");
        send(message.getMsgId(), 1, message.toJsonString());

        final ListView list = (ListView) chat.findViewById(com.dordavia.utter.mm.R.id.lvChatConversation);
        await(() -> shows(list, "Hello from your tutor"), 10000);
    }

    @Test
    public void timersEndClosesSessionAndOpensRating() throws Exception {
        Session session = requestTutorAndAccept();
        Activity chat = openStartedScreen(ScrChatConversation.class);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ChatController.getInstance().getSessionLengthMs()));

        Activity rating = openStartedScreen(ScrRating.class);
        assertEquals(session.getSessionId(), rating.getIntent().getLongExtra("session_id", -1));
        await(chat::isFinishing, 5000);
        assertFalse(SessionStore.getInstance().getSession(session.getSessionId()).isActive());
    }

    /** The learner asks for a tutor as the product screen does; the tutor accepts what reaches it. */
    private Session requestTutorAndAccept() throws Exception {
        ChatController.getInstance().setTrend(new Trend(1101, "Greetings", 0, 0, "", 0, 0));
        AppConfig.getInstance().fetchChatSession();
        ChatConversationAction start = null;
        long end = System.currentTimeMillis() + 10000;
        while (start == null && System.currentTimeMillis() < end) {
            await(() -> true, 0);
            JSONArray messages = receive();
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.getJSONObject(i);
                if (m.getInt("code") == 3 && !m.optBoolean("delivered")) {
                    start = ChatConversationAction.fromJsonString(m.getString("body"));
                }
            }
            Thread.sleep(100);
        }
        assertEquals(1, start.getAction());
        Session session = Session.fromJson(start.getStringExtra());
        session.setTutorId(tutor.getString("userName"));
        session.setTutorName(tutor.getString("userName"));
        ChatConversationAction accept = new ChatConversationAction();
        accept.setSessionId(session.getSessionId());
        accept.setAction(2);
        accept.setMsgId(System.currentTimeMillis());
        accept.setFromId(tutor.getString("userName"));
        accept.setToId(learner);
        accept.setStringExtra(Session.toJson(session));
        send(accept.getMsgId(), 3, accept.toJsonString());
        return session;
    }

    private Activity openStartedScreen(Class<? extends Activity> type) {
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

    /** Lets time pass (the app polls its chat server each second) until the condition holds. */
    private static void await(BooleanSupplier condition, long timeoutMs) {
        AppTestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        }, timeoutMs);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            if (view instanceof ListView) {
                ((ListView) view).layout(0, 0, 1080, 1920);
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- the tutor's side, over the stand-in server ----

    private void send(long timestamp, int code, String body) throws Exception {
        JSONObject sent = post("chat/send", new JSONObject().put("userName", tutor.getString("userName"))
                .put("password", tutor.getString("password")).put("to", learner)
                .put("timestamp", timestamp).put("code", code).put("body", body));
        assertEquals(code, sent.getInt("code"));
    }

    private JSONArray receive() throws Exception {
        return post("chat/receive", new JSONObject().put("userName", tutor.getString("userName"))
                .put("password", tutor.getString("password"))).getJSONArray("messages");
    }

    private static JSONObject signIn(String contactNo) throws Exception {
        post("device/requestotp", new JSONObject().put("contactNo", contactNo));
        return post("device/loginotp", new JSONObject().put("contactNo", contactNo).put("otp", StubServer.sentOtp(contactNo)))
                .getJSONObject("result");
    }

    private static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8089/" + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(path + " answered " + connection.getResponseCode(), connection.getResponseCode() == 200);
        try (InputStream in = connection.getInputStream(); Scanner text = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(text.hasNext() ? text.next() : "{}");
        }
    }
}
