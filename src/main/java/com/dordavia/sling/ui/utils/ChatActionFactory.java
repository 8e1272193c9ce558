package com.dordavia.sling.ui.utils;

import com.dordavia.sling.UtterApp;
import com.dordavia.sling.config.ChatController;
import com.dordavia.sling.model.ChatConversation;
import com.dordavia.sling.model.ChatConversationAction;
import com.dordavia.sling.model.Session;

/**
 * Builds the actions and messages of a live session and hands them to ChatController to send.
 * The sender is this app's user: the student for the default user type, the tutor otherwise.
 */
public class ChatActionFactory {

    private static final ChatActionFactory instance = new ChatActionFactory();

    public static ChatActionFactory getInstance() {
        return instance;
    }

    public static String getFromId(Session session) {
        // getFromId and getToId mirror each other. With the default user type the student sends to
        // the tutor; otherwise the tutor sends to the student.
        return UtterApp.isDefaultUserType ? session.getStudentId() : session.getTutorId();
    }

    public static String getToId(Session session) {
        return UtterApp.isDefaultUserType ? session.getTutorId() : session.getStudentId();
    }

    public ChatConversationAction newAction(long sessionId, int action, String fromId, String toId) {
        ChatConversationAction conversationAction = new ChatConversationAction();
        conversationAction.setSessionId(sessionId);
        conversationAction.setAction(action);
        conversationAction.setFromId(fromId);
        conversationAction.setToId(toId);
        // The device clock at the time the action is built.
        conversationAction.setTimestamp(System.currentTimeMillis());
        return conversationAction;
    }

    public void sendCommand(long sessionId, int action, String fromId, String toId) {
        ChatController.getInstance().sendAction(newAction(sessionId, action, fromId, toId));
    }

    public void sendConversation(ChatConversation conversation, boolean resend) {
        ChatController.getInstance().sendConversation(conversation, resend);
    }

    /**
     * Sends a text, as a feedback note (type 6) or a plain message (type 1), shown on the sender's
     * side when outgoing.
     */
    public void postMessage(long sessionId, String text, boolean feedback, boolean outgoing, String fromId, String toId) {
        ChatConversation conversation = newConversation(sessionId, feedback ? 6 : 1, fromId, toId, outgoing);
        conversation.setText(text);
        sendConversation(conversation, true);
    }

    /**
     * Audio and image take the same path. Only the type given by the caller tells them apart.
     */
    public void sendAudioMessage(long sessionId, String path, String caption, int type, String fromId, String toId) {
        sendMedia(sessionId, path, caption, type, fromId, toId);
    }

    public void sendImage(long sessionId, String path, String caption, int type, String fromId, String toId) {
        sendMedia(sessionId, path, caption, type, fromId, toId);
    }

    /**
     * Saves the media message and uploads the file; the message goes out once the upload is done.
     */
    private void sendMedia(long sessionId, String path, String caption, int type, String fromId, String toId) {
        // Media is always outgoing, so it is marked as sent from this user's side.
        ChatConversation conversation = newConversation(sessionId, type, fromId, toId, true);
        conversation.setText(caption);
        conversation.setMediaPath(path);
        // The message is saved in progress, and the upload then carries it out.
        conversation.setMediaStatus(ChatConversation.MEDIA_IN_PROGRESS);
        sendConversation(conversation, true);
    }

    private ChatConversation newConversation(long sessionId, int type, String fromId, String toId, boolean outgoing) {
        // The side is the user's own when outgoing and the other side when incoming. For example,
        // the default user outgoing gives false (student), the default user incoming gives true
        // (tutor), and the other type outgoing gives true (tutor).
        boolean tutorSide = UtterApp.isDefaultUserType != outgoing;
        ChatConversation conversation = new ChatConversation();
        conversation.setSessionId(sessionId);
        conversation.setType(type);
        conversation.setFromId(fromId);
        conversation.setToId(toId);
        conversation.setChatFrom(tutorSide ? ChatConversation.CHAT_FROM_TUTOR : ChatConversation.CHAT_FROM_STUDENT);
        // Not yet graded: the other side takes it as a new message.
        conversation.setCorrectIncorrectStatus(ChatConversation.NEUTRAL);
        conversation.setTimestamp(System.currentTimeMillis());
        return conversation;
    }
}
