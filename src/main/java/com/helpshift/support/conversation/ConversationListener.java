/*
 * Callbacks a conversation screen raises for reply edits, sends, scroll jumps, list scrolling,
 * authentication failure, input focus and hidden attachments, on top of the chat actions it
 * inherits.
 */
package com.helpshift.support.conversation;

import com.helpshift.support.messages.adapters.ChatActionListener;

public interface ConversationListener extends ChatActionListener {

    void onReplyTextChanged(CharSequence s, int start, int before, int count);

    void onStartNewConversation();

    void onSendButtonClicked();

    void onScrollJumpButtonClicked();

    void onMessageListScrolled();

    void onAuthenticationFailure();

    void onInputFocused();

    void onAttachmentHidden();
}
