// Stands in for the support SDK's conversation presenter (the SDK is not served): it keeps the message
// list of the in-memory conversation store and tells the reply box and renderer what to show.
package com.helpshift.conversation.messages;

import android.util.Patterns;

import com.helpshift.analytics.FlowType;
import com.helpshift.common.StringUtils;
import com.helpshift.common.platform.PlatformApi;
import com.helpshift.common.platform.PlatformTask;
import com.helpshift.conversation.controller.ConversationController;
import com.helpshift.conversation.domain.message.AdminAttachmentMessage;
import com.helpshift.conversation.domain.message.AdminImageMessage;
import com.helpshift.conversation.domain.message.AdminTextMessage;
import com.helpshift.conversation.domain.message.ConversationItem;
import com.helpshift.conversation.domain.message.FooterState;
import com.helpshift.conversation.domain.message.MessageType;
import com.helpshift.conversation.domain.message.ReviewRequestMessage;
import com.helpshift.conversation.domain.message.ScreenshotRequestMessage;
import com.helpshift.conversation.domain.message.ScreenshotStatusMessage;
import com.helpshift.conversation.domain.message.SelectableOptionMessage;
import com.helpshift.conversation.domain.message.SuggestionsMessage;
import com.helpshift.conversation.domain.message.UserMessage;
import com.helpshift.conversation.domain.message.input.OptionInput;
import com.helpshift.conversation.model.ReplyBox;
import com.helpshift.conversation.model.chat.input.ReplyItem;
import com.helpshift.conversation.renderer.model.AgentTypingState;
import com.helpshift.support.controllers.ChatStore;
import com.helpshift.util.AppUtils;

import java.util.Collections;
import java.util.HashMap;

public class ConversationPresenter implements MessageListListener, ConversationController.Listener {
    public final ConversationController conversationController = ConversationController.getInstance();
    private final boolean showConversationHistory;
    private final ChatStore chatState;
    private final ReplyBox renderer;
    private final PlatformApi platformApi = AppUtils.getPlatformApi();
    private final MessageList messageList = new MessageList(AppUtils.getSessionContext(), platformApi);
    private ReplyItem replyItem;
    private AdminTextMessage fieldMessage;
    private boolean online = true;
    private boolean atBottom = true;

    public ConversationPresenter(boolean showConversationHistory, ChatStore chatState, ReplyBox renderer) {
        this.showConversationHistory = showConversationHistory;
        this.chatState = chatState;
        this.renderer = renderer;
        load();
        conversationController.setListener(this);
    }

    private void load() {
        messageList.setItems(conversationController.getConversations(),
                conversationController.getMessages(showConversationHistory), false, this);
        renderer.initializeMessages(messageList.getMessages());
        onListChanged();
    }

    public void detach() {
        conversationController.setListener(null);
        messageList.clearListener();
    }

    public void startFlow(FlowType flowType, HashMap<String, Object> metadata) {
        if (online) {
            conversationController.startConversation();
            renderer.hideNetworkError();
        } else {
            renderer.showNetworkError(0);
        }
    }

    public void startNewConversation() {
        startFlow(FlowType.REPORTED_ISSUE, null);
        renderer.updateConversationFooterState(FooterState.NONE);
        load();
    }

    public void sendMessage() {
        String text = renderer.getReply().trim();
        if (text.length() > 0) {
            renderer.setReply("");
            send(new UserMessage(text, System.currentTimeMillis(), MessageType.USER_TEXT));
        }
    }

    public void onTextChanged(CharSequence s) {
        chatState.draft = s.toString();
        if (s.toString().trim().length() == 0) {
            renderer.disableSendButton();
        } else {
            renderer.enableSendButton();
        }
    }

    public void selectOption(SelectableOptionMessage message, OptionInput.Option option, boolean isSkip) {
        conversationController.remove(message);
        send(new UserMessage(isSkip ? message.input.skipLabel : option.title, System.currentTimeMillis(), MessageType.USER_RESP_FOR_OPTION_INPUT));
    }

    public void selectSuggestion(SuggestionsMessage message, String id) {
        for (SuggestionsMessage.SuggestionItem suggestion : message.suggestions) {
            if (suggestion.id.equals(id)) {
                send(new UserMessage(suggestion.title, System.currentTimeMillis(), MessageType.USER_TEXT));
            }
        }
    }

    /** The agent message whose typed field the reply box is asking for, or null in chat mode. */
    public AdminTextMessage getFieldMessage() {
        return fieldMessage;
    }

    /** fieldType is the field's input type: 1 text, 2 email, 3 number, 4 date. */
    public void sendFieldValue(ConversationItem item, String input, String fieldType) {
        int type = Integer.parseInt(fieldType);
        boolean valid = type == 2 ? Patterns.EMAIL_ADDRESS.matcher(input).matches()
                : type == 3 ? input.matches("-?\\d+([.,]\\d+)?") : input.length() > 0;
        if (!valid) {
            renderer.showValidationError(type);
            return;
        }
        ((AdminTextMessage) item).input = null;
        renderer.setReply("");
        send(new UserMessage(input, System.currentTimeMillis(), MessageType.USER_RESP_FOR_TEXT_INPUT));
    }

    public void skipField() {
        if (fieldMessage != null) {
            String skipText = fieldMessage.input.skipText;
            fieldMessage.input = null;
            send(new UserMessage(skipText, System.currentTimeMillis(), MessageType.USER_RESP_FOR_TEXT_INPUT));
        }
    }

    public void retryMessage(ConversationItem item) {
        if (online) {
            conversationController.resend(item);
        }
    }

    public void sendScreenshot(ScreenshotRequestMessage request, String imagePath) {
        if (request != null) {
            request.isAnswered = true;
        }
        send(new ScreenshotStatusMessage(imagePath, System.currentTimeMillis()));
    }

    /** The in-memory server holds the file, so a tap fetches it at once; the next tap opens it. */
    public void openAttachment(AdminAttachmentMessage message) {
        if (message.state != AdminAttachmentMessage.State.DOWNLOADED) {
            message.state = AdminAttachmentMessage.State.DOWNLOADED;
            renderer.refreshMessages();
        } else {
            renderer.openAttachment(message.filePath, message.contentType);
        }
    }

    public void openImage(AdminImageMessage message) {
        if (message.state != AdminImageMessage.State.IMAGE_DOWNLOADED) {
            message.state = AdminImageMessage.State.IMAGE_DOWNLOADED;
            renderer.refreshMessages();
        } else {
            renderer.openAttachment(message.getImagePath(), "image/*");
        }
    }

    public void answerReview(ReviewRequestMessage message) {
        message.isAnswered = true;
        renderer.refreshMessages();
    }

    public void sendCsat(int rating, String feedback) {
        conversationController.rate(rating, feedback);
        renderer.showCsatSubmittedToast();
        renderer.updateConversationFooterState(FooterState.START_NEW_CONVERSATION);
    }

    public void setNetworkAvailable(boolean available) {
        online = available;
        if (!available) {
            renderer.showNetworkError(1);
        } else if (StringUtils.isEmpty(conversationController.getActiveConversation().conversationId)) {
            startFlow(FlowType.REPORTED_ISSUE, null);
        } else {
            renderer.hideNetworkError();
        }
    }

    /** Tapping retry on the network footer tries again. */
    public void inputFocused() {
        setNetworkAvailable(online);
    }

    public void replyBoxShown() {
        renderer.scrollToBottom();
    }

    public void replyBoxHidden() {
        renderer.scrollToBottom();
    }

    public void setAtBottom(boolean atBottom) {
        this.atBottom = atBottom;
    }

    private void send(ConversationItem message) {
        conversationController.send(message, online);
    }

    // MessageListListener

    @Override
    public void showUnreadIndicator() {
        if (atBottom) {
            renderer.scrollToBottom();
        } else {
            renderer.showScrollJumpButton(true);
        }
    }

    @Override
    public void hideUnreadIndicator() {
        renderer.scrollToBottom();
    }

    @Override
    public void onListReset() {
        renderer.refreshMessages();
    }

    /** The last message decides the reply mode: options, a typed field, or chat. */
    @Override
    public void onListChanged() {
        ConversationItem last = messageList.getLastMessage();
        ReplyItem input = null;
        fieldMessage = null;
        if (last instanceof SelectableOptionMessage) {
            input = ((SelectableOptionMessage) last).input;
        } else if (last instanceof AdminTextMessage && ((AdminTextMessage) last).input != null) {
            fieldMessage = (AdminTextMessage) last;
            input = fieldMessage.input;
        }
        if (input != replyItem) {
            if (input != null) {
                renderer.showError(input);
            } else {
                renderer.resetForChat();
            }
            replyItem = input;
        }
        if (last instanceof ScreenshotRequestMessage && !((ScreenshotRequestMessage) last).isAnswered) {
            renderer.showScreenshotAttachmentButton();
        } else {
            renderer.hideScreenshotAttachmentButton();
        }
    }

    @Override
    public void onItemsInserted(int position, int count) {
        renderer.insertMessages(position, count);
    }

    @Override
    public void onItemsChanged(int position, int count) {
        renderer.updateMessages(position, count);
    }

    // ConversationController.Listener

    @Override
    public void onMessageAdded(ConversationItem message) {
        messageList.setMetaData(conversationController.getConversations());
        messageList.addNewMessages(Collections.singletonList(message));
    }

    @Override
    public void onMessageUpdated(ConversationItem message) {
        messageList.upsertMessage(message);
    }

    @Override
    public void onMessageRemoved(ConversationItem message) {
        messageList.removeMessages(Collections.singletonList(message));
    }

    @Override
    public void onHistoryLoaded() {
        platformApi.runOnUiThread(new PlatformTask() {
            @Override
            public void run() {
                load();
            }
        });
    }

    @Override
    public void onAgentTyping(final boolean typing) {
        platformApi.runOnUiThread(new PlatformTask() {
            @Override
            public void run() {
                renderer.updateAgentTypingState(typing ? AgentTypingState.TYPING : AgentTypingState.NONE);
            }
        });
    }

    @Override
    public void onConversationResolved() {
        platformApi.runOnUiThread(new PlatformTask() {
            @Override
            public void run() {
                renderer.updateConversationFooterState(FooterState.CSAT_RATING);
            }
        });
    }
}
