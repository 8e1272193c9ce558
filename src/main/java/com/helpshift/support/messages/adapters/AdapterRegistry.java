/*
 * Maps each conversation item to an integer view type and holds one adapter instance per view
 * type, plus separate footer, agent-typing header and loading adapters. A caller first calls
 * viewTypeOf on an item, then passes the returned key to getAdapter to get the MessageAdapter that
 * creates and binds its view holder. All adapters are built once in the constructor with the same
 * Context and live as long as the registry, so listeners set on them stay attached across lookups.
 */
package com.helpshift.support.messages.adapters;

import android.content.Context;
import android.util.SparseArray;

import com.helpshift.conversation.domain.message.AdminAttachmentMessage;
import com.helpshift.conversation.domain.message.AdminImageMessage;
import com.helpshift.conversation.domain.message.AdminTextMessage;
import com.helpshift.conversation.domain.message.ConfirmationRejectedMessage;
import com.helpshift.conversation.domain.message.ConversationItem;
import com.helpshift.conversation.domain.message.DateMessage;
import com.helpshift.conversation.domain.message.DividerMessage;
import com.helpshift.conversation.domain.message.PublishIdMessage;
import com.helpshift.conversation.domain.message.RedactedMessage;
import com.helpshift.conversation.domain.message.ReopenRequestMessage;
import com.helpshift.conversation.domain.message.ReviewRequestMessage;
import com.helpshift.conversation.domain.message.ScreenshotRequestMessage;
import com.helpshift.conversation.domain.message.ScreenshotStatusMessage;
import com.helpshift.conversation.domain.message.SelectableOptionMessage;
import com.helpshift.conversation.domain.message.SuggestionsMessage;
import com.helpshift.conversation.domain.message.UserMessage;

public class AdapterRegistry {

    /**
     * Keyed by MessageViewType.key, and SparseArray avoids boxing the int keys. Only the fifteen
     * message types put in the constructor are present.
     */
    private SparseArray<MessageAdapter> adaptersByType;
    private ConversationFooter footerAdapter;
    private AgentTypingAdapter headerAdapter;
    private LoadingAdapter loadingAdapter;

    public AdapterRegistry(Context context) {
        adaptersByType = new SparseArray<>();
        adaptersByType.put(MessageViewType.ADMIN_TEXT_MESSAGE.key, new AdminTextAdapter(context));
        adaptersByType.put(MessageViewType.USER_TEXT_MESSAGE.key, new UserMessageAdapter(context));
        adaptersByType.put(MessageViewType.USER_SCREENSHOT_ATTACHMENT.key, new UserImageAdapter(context));
        adaptersByType.put(MessageViewType.ADMIN_ATTACHMENT_IMAGE.key, new ImageAttachmentAdapter(context));
        adaptersByType.put(MessageViewType.ADMIN_ATTACHMENT_GENERIC.key, new AdminAttachmentAdapter(context));
        adaptersByType.put(MessageViewType.REQUESTED_APP_REVIEW.key, new ReviewRequestAdapter(context));
        adaptersByType.put(MessageViewType.CONFIRMATION_REJECTED.key, new ResolvedMessageAdapter(context));
        adaptersByType.put(MessageViewType.ADMIN_REQUEST_ATTACHMENT.key, new ScreenshotRequestAdapter(context));
        // Reopen requests reuse the admin text adapter class but get their own AdminTextAdapter
        // instance, so a listener set on the ADMIN_TEXT_MESSAGE adapter does not reach this one
        // and each must be set separately.
        adaptersByType.put(MessageViewType.REQUEST_FOR_REOPEN.key, new AdminTextAdapter(context));
        adaptersByType.put(MessageViewType.ADMIN_SUGGESTIONS_LIST.key, new AdminSuggestionsAdapter(context));
        adaptersByType.put(MessageViewType.USER_SELECTABLE_OPTION.key, new SelectableOptionsAdapter(context));
        adaptersByType.put(MessageViewType.SYSTEM_DATE.key, new SystemMessageAdapter(context));
        adaptersByType.put(MessageViewType.SYSTEM_DIVIDER.key, new DividerAdapter(context));
        adaptersByType.put(MessageViewType.SYSTEM_PUBLISH_ID.key, new PublishIdAdapter(context));
        adaptersByType.put(MessageViewType.SYSTEM_CONVERSATION_REDACTED_MESSAGE.key, new RedactedMessageAdapter(context));

        // These three are kept out of adaptersByType, so getAdapter never returns them and callers
        // must use the dedicated getters.
        footerAdapter = new ConversationFooter(context);
        headerAdapter = new AgentTypingAdapter(context);
        loadingAdapter = new LoadingAdapter(context);
    }

    /**
     * The first matching instanceof branch wins, so the order matters: SuggestionsMessage and
     * SelectableOptionMessage are tested before AdminTextMessage and UserMessage, so that if they
     * are subtypes of those they still get their own key. An item that matches no branch,
     * including null, falls through to -1.
     */
    public int viewTypeOf(ConversationItem conversationItem) {
        if(conversationItem instanceof SuggestionsMessage) {
            return MessageViewType.ADMIN_SUGGESTIONS_LIST.key;
        }
        else if(conversationItem instanceof SelectableOptionMessage) {
            return MessageViewType.USER_SELECTABLE_OPTION.key;
        }
        else if(conversationItem instanceof AdminTextMessage) {
            return MessageViewType.ADMIN_TEXT_MESSAGE.key;
        }
        else if(conversationItem instanceof UserMessage) {
            return MessageViewType.USER_TEXT_MESSAGE.key;
        }
        else if(conversationItem instanceof ScreenshotStatusMessage) {
            return MessageViewType.USER_SCREENSHOT_ATTACHMENT.key;
        }
        else if(conversationItem instanceof AdminImageMessage) {
            return MessageViewType.ADMIN_ATTACHMENT_IMAGE.key;
        }
        else if(conversationItem instanceof AdminAttachmentMessage) {
            return MessageViewType.ADMIN_ATTACHMENT_GENERIC.key;
        }
        else if(conversationItem instanceof ReviewRequestMessage) {
            return MessageViewType.REQUESTED_APP_REVIEW.key;
        }
        else if(conversationItem instanceof ConfirmationRejectedMessage) {
            return MessageViewType.CONFIRMATION_REJECTED.key;
        }
        else if(conversationItem instanceof ScreenshotRequestMessage) {
            return MessageViewType.ADMIN_REQUEST_ATTACHMENT.key;
        }
        else if(conversationItem instanceof ReopenRequestMessage) {
            return MessageViewType.REQUEST_FOR_REOPEN.key;
        }
        else if(conversationItem instanceof DateMessage) {
            return MessageViewType.SYSTEM_DATE.key;
        }
        else if(conversationItem instanceof DividerMessage )
            return MessageViewType.SYSTEM_DIVIDER.key;
        else if(conversationItem instanceof PublishIdMessage )
            return MessageViewType.SYSTEM_PUBLISH_ID.key;
        else if(conversationItem instanceof RedactedMessage ) {
            return MessageViewType.SYSTEM_CONVERSATION_REDACTED_MESSAGE.key;
        }
        else {
            // -1 has no entry in adaptersByType, so getAdapter(-1) returns null and callers must
            // handle that case.
            return -1;
        }
    }

    /**
     * SparseArray.get returns null for any key not registered in the constructor, such as the -1
     * that viewTypeOf gives for unknown items.
     */
    public MessageAdapter getAdapter(int viewType) {
        return adaptersByType.get(viewType);
    }

    public ConversationFooter getFooterAdapter() {
        return footerAdapter;
    }

    public AgentTypingAdapter getHeaderAdapter() {
        return headerAdapter;
    }

    public LoadingAdapter getLoadingAdapter() {
        return loadingAdapter;
    }
}
