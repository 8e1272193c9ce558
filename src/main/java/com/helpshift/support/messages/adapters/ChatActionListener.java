/*
 * Declares the callbacks a conversation screen receives for user actions on chat items: menu and
 * text-link actions, taps on attachments, images, screenshot and review requests, option
 * selection, retrying and closing the conversation, context menus and position-based item actions.
 * Most of its methods share their signatures with MessageAdapter.ChatItemListener; onMessageClick,
 * onConversationRetry, onConversationClose and onItemAction have no counterpart there, and
 * ChatItemListener's onRetryUnsentClick has none here.
 */
package com.helpshift.support.messages.adapters;

import android.view.ContextMenu;

import com.helpshift.conversation.domain.message.AdminAttachmentMessage;
import com.helpshift.conversation.domain.message.AdminImageMessage;
import com.helpshift.conversation.domain.message.ConversationItem;
import com.helpshift.conversation.domain.message.ReviewRequestMessage;
import com.helpshift.conversation.domain.message.ScreenshotRequestMessage;
import com.helpshift.conversation.domain.message.SelectableOptionMessage;
import com.helpshift.conversation.domain.message.input.OptionInput;

public interface ChatActionListener {
    public void onMessageMenuClick(ConversationItem itemPosition, String txt, String type);
    public void onMessageClick(ConversationItem item);
    public void onScreenshotRequestClick(ScreenshotRequestMessage adminScreenshotMessage);
    public void onAdminAttachmentClick(AdminAttachmentMessage adminAttachmentMessage);
    public void onImageClick(AdminImageMessage adminImageMessage);
    public void onMessageTextAction(String txt, ConversationItem adminMessage);
    public void onOptionSelected(SelectableOptionMessage selectableOptionMessage, OptionInput.Option optionClickListener, boolean fromFallback);
    public void onConversationRetry();
    public void onConversationClose();
    public void onReviewRequestClick(ReviewRequestMessage reviewRequestMessage);
    public void onContextMenuAction(ContextMenu contextMenu, String txt);
    public void onItemAction(int position, String action);
}
