// Stands in for the support SDK's reply box contract (the SDK is not served): the input area under the
// conversation, which switches between chat, typed-field and option input.
package com.helpshift.conversation.model;

import com.helpshift.conversation.model.chat.input.ReplyItem;
import com.helpshift.conversation.renderer.ConversationRenderer;

public interface ReplyBox extends ConversationRenderer {
    void showError(ReplyItem replyItem);

    void hideSkipBubble();

    void showValidationError(int fieldType);

    void hideValidationError();

    void showNetworkError(int state);

    void hideNetworkError();

    void resetForChat();

    void onSkipHidden();

    void bindListeners();
}
