package com.dordavia.sling;

import android.os.Looper;

import com.dordavia.sling.config.AppConfigurationController;
import com.dordavia.sling.config.ChatController;
import com.dordavia.sling.config.LiveChatController;
import com.dordavia.sling.model.livechat.LiveChatConversation;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.SetOptions;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.model.ChatConversation;
import com.dordavia.sling.model.ChatConversationAction;
import com.dordavia.sling.model.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The other side of a live session: a user signed in at the stand-in server, sending and receiving there. */
final class ChatPeer {

    final String userName;
    private final String password;

    private ChatPeer(JSONObject login) throws Exception {
        userName = login.getString("userName");
        password = login.getString("password");
    }

    /**
     * Set by the sign-in step (the default branch), and used by every other step, so a sign-in
     * step must come first.
     */
    private static ChatPeer peer;

    /**
     * Start's "peer:" steps, the other side of the app user's live session: peer:contactNo signs that
     * user in (as a tutor, available), peer:request asks the app's tutor for a session, peer:accept
     * takes the session the app's learner asks for, peer:say=text writes in the session; in the expert
     * chat, peer:expert=title opens it, peer:typing and peer:reply=text are the expert typing and writing.
     */
    static void step(String command) throws Exception {
        // The limit of 2 keeps any "=" inside the text.
        String[] p = command.split("=", 2);
        String app = UtterUserStore.getInstance().getSelfUserName();
        switch (p[0]) {
            case "request":
                // The current milliseconds mod 100000 keep the id under 100000.
                peer.requestSession(app, System.currentTimeMillis() % 100000);
                break;
            case "accept": {
                ChatConversationAction start = peer.awaitAction();
                // Answers the learner's request (sent as action 1, as in requestSession) with
                // action 2, on the same session and with the same extra.
                peer.sendAction(app, start.getSessionId(), 2, start.getStringExtra());
                break;
            }
            case "say": {
                // The side depends on UtterApp.isDefaultUserType: the peer writes as tutor when it
                // is set, and as student otherwise.
                ChatConversation text = peer.message(ChatController.getInstance().getSession().getSessionId(), app, 1,
                        UtterApp.isDefaultUserType ? ChatConversation.CHAT_FROM_TUTOR : ChatConversation.CHAT_FROM_STUDENT);
                text.setTimestamp(System.currentTimeMillis());
                text.setText(p[1]);
                // The message id, taken from System.nanoTime, goes in as send's timestamp.
                peer.send(app, text.getMsgId(), 1, text.toJsonString());
                break;
            }
            case "expert":
                // The learner opens the expert chat, as the help row of the courses does.
                LiveChatController.getInstance().openConversation(RuntimeEnvironment.getApplication(), p[1], "", "Start");
                break;
            case "typing":
                typing(true);
                break;
            case "reply": {
                // The expert's client ends the typing as the reply goes.
                typing(false);
                LiveChatConversation reply = new LiveChatConversation();
                reply.setText(p[1]);
                reply.setType(1);
                reply.setChatFrom(1);
                reply.setCorrectIncorrectStatus(3);
                reply.setCreationTS(System.currentTimeMillis());
                reply.setfromUser("expert");
                reply.setFromUserName("Sling expert");
                // Writes straight under messages/<chat id>, as the expert's client would. This
                // relies on the chat that peer:expert opened.
                String dbUrl = AppConfigurationController.getInstance().getLiveChatConfig().getLive().getDbUrl();
                FirebaseDatabase.getInstance(dbUrl).getReference().child("messages")
                        .child(LiveChatController.getInstance().getLiveChat().getId()).push().setValue(reply);
                break;
            }
            default:
                peer = signIn(p[0]);
                // Afterwards the peer shows as available.
                post("device/updatePresenceStatus", new JSONObject().put("userName", peer.userName).put("presenceStatus", 1));
        }
    }

    private static void typing(boolean typing) {
        // The merge keeps the document's other fields.
        LiveChatBackend.firestore().collection("privateChats").document(LiveChatController.getInstance().getLiveChat().getId())
                .set(Collections.singletonMap("typingTutors", Collections.singletonMap("expert", typing)), SetOptions.merge());
    }

    static ChatPeer signIn(String contactNo) throws Exception {
        post("device/requestotp", new JSONObject().put("contactNo", contactNo));
        // requestotp must come first: the OTP read from StubServer.sentOtp is the one it sent.
        return new ChatPeer(post("device/loginotp", new JSONObject().put("contactNo", contactNo)
                .put("otp", StubServer.sentOtp(contactNo))).getJSONObject("result"));
    }

    /** Asks the tutor "to" for a session (as the learner) on the Greetings topic. */
    void requestSession(String to, long sessionId) throws Exception {
        Session session = new Session();
        session.setSessionId(sessionId);
        session.setSessionStartTime(System.currentTimeMillis());
        session.setActive(true);
        session.setStudentId(userName);
        session.setStudentName(userName);
        session.setTutorId(to);
        session.setTutorName(to);
        session.setTrendName("Greetings");
        sendAction(to, sessionId, 1, Session.toJson(session));
    }

    /** A message of this user to "to" in the session, of that type and side, not yet marked; the caller adds its content. */
    ChatConversation message(long sessionId, String to, int type, int chatFrom) {
        ChatConversation message = new ChatConversation();
        message.setSessionId(sessionId);
        // nanoTime gives each message its own id within a run.
        message.setMsgId(System.nanoTime());
        message.setFromId(userName);
        message.setToId(to);
        message.setType(type);
        message.setChatFrom(chatFrom);
        message.setCorrectIncorrectStatus(3);
        return message;
    }

    void send(String to, long timestamp, int code, String body) throws Exception {
        post("chat/send", new JSONObject().put("userName", userName).put("password", password).put("to", to)
                .put("timestamp", timestamp).put("code", code).put("body", body));
    }

    void sendAction(String to, long sessionId, int action, String extra) throws Exception {
        ChatConversationAction message = new ChatConversationAction();
        message.setSessionId(sessionId);
        message.setAction(action);
        message.setMsgId(System.nanoTime());
        message.setTimestamp(System.currentTimeMillis());
        message.setFromId(userName);
        message.setToId(to);
        message.setStringExtra(extra);
        // Code 3 marks actions, which is what awaitAction waits for.
        send(to, message.getMsgId(), 3, message.toJsonString());
    }

    /** What waits for this user (messages, and receipts marked "delivered"). */
    JSONArray receive() throws Exception {
        return post("chat/receive", new JSONObject().put("userName", userName).put("password", password))
                .getJSONArray("messages");
    }

    /** Receives until a message with this code comes, letting the app run meanwhile. */
    JSONObject awaitMessage(int code) {
        final JSONObject[] found = new JSONObject[1];
        await(() -> {
            try {
                JSONArray messages = receive();
                for (int i = 0; i < messages.length() && found[0] == null; i++) {
                    JSONObject m = messages.getJSONObject(i);
                    // Receipts marked delivered are skipped, and the first match wins.
                    if (m.getInt("code") == code && !m.optBoolean("delivered")) {
                        found[0] = m;
                    }
                }
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so they are wrapped.
                throw new AssertionError(e);
            }
            return found[0] != null;
        }, 10000);
        return found[0];
    }

    ChatConversationAction awaitAction() throws Exception {
        return ChatConversationAction.fromJsonString(awaitMessage(3).getString("body"));
    }

    /** Lets time pass (the app asks its chat server each second) until the condition holds. */
    static void await(BooleanSupplier condition, long timeoutMs) {
        AppTestSupport.await(() -> {
            // Each poll moves the clock 100 ms, so about ten polls pass for each of the app's
            // one-second requests.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        }, timeoutMs);
    }

    static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8089/" + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // A status other than 200 fails the test, with the path as the message.
        assertEquals(path, 200, connection.getResponseCode());
        // The "\\A" delimiter reads the whole body as one token. An empty body gives "{}".
        try (InputStream in = connection.getInputStream(); Scanner text = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(text.hasNext() ? text.next() : "{}");
        }
    }
}
