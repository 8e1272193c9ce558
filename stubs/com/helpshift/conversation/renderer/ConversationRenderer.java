// Stands in for the support SDK's conversation renderer contract (the SDK is not served): what the
// presenter tells the conversation screen to show.
package com.helpshift.conversation.renderer;

import com.helpshift.conversation.domain.message.ConversationItem;
import com.helpshift.conversation.domain.message.FooterState;
import com.helpshift.conversation.domain.message.LoadingState;
import com.helpshift.conversation.renderer.model.AgentTypingState;

import java.util.List;

public interface ConversationRenderer {
    void initializeMessages(List<ConversationItem> messages);

    void insertMessages(int pos, int length);

    void updateMessages(int pos, int length);

    void refreshMessages();

    void scrollToBottom();

    void showScreenshotAttachmentButton();

    void hideScreenshotAttachmentButton();

    void openAttachment(String filePath, String type);

    void openLink(String link);

    void enableSendButton();

    void disableSendButton();

    String getReply();

    void setReply(String draftMessage);

    void showReplyField();

    void hideReplyField();

    void showKeyboard();

    void showProgressView();

    void hideProgressView();

    void updateAgentTypingState(AgentTypingState agentTypingState);

    void updateLoadingState(LoadingState status);

    void updateConversationFooterState(FooterState state);

    void showCsatSubmittedToast();

    void startNewConversation();

    void enableMessageInteractions();

    void disableMessageInteractions();

    void showAuthenticationFailure();

    void showScrollJumpButton(boolean isNewMessage);

    void hideScrollJumpButton();
}
