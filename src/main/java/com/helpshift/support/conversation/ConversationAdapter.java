/*
 * Maps RecyclerView positions onto three regions: an optional history-loading row at position 0,
 * then one row per entry of the shared items list, then up to two footer rows, agent typing first
 * and the conversation footer second. getItemCount and getItemViewType derive these regions from
 * historyLoadingState, agentTyping and footerState, so every setter that changes one of them also
 * sends the matching insert, remove or change notification. View holders are created and bound by
 * per-type adapters taken from AdapterRegistry. This adapter registers itself as their listener
 * and forwards user actions to a ChatActionListener, which setInteractionsEnabled can switch off.
 */
package com.helpshift.support.conversation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.ViewGroup;

import com.helpshift.conversation.domain.message.AdminAttachmentMessage;
import com.helpshift.conversation.domain.message.AdminImageMessage;
import com.helpshift.conversation.domain.message.ConversationItem;
import com.helpshift.conversation.domain.message.FooterState;
import com.helpshift.conversation.domain.message.LoadingState;
import com.helpshift.conversation.domain.message.ReviewRequestMessage;
import com.helpshift.conversation.domain.message.ScreenshotRequestMessage;
import com.helpshift.conversation.domain.message.SelectableOptionMessage;
import com.helpshift.conversation.domain.message.input.OptionInput;
import com.helpshift.support.messages.adapters.AdapterRegistry;
import com.helpshift.support.messages.adapters.ChatActionListener;
import com.helpshift.support.messages.adapters.ConversationFooter;
import com.helpshift.support.messages.adapters.LoadingAdapter;
import com.helpshift.support.messages.adapters.MessageAdapter;
import com.helpshift.support.conversation.adapters.ViewType;

import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
                                implements ConversationFooter.FooterListener,
                                            LoadingAdapter.OnRetryListener,
                                            MessageAdapter.ChatItemListener {

    private AdapterRegistry viewFactory;
    /**
     * Active forwarding target. It is null while interactions are disabled, and every callback
     * below checks it for null before forwarding.
     */
    private ChatActionListener listener;
    /**
     * Keeps the constructor's listener so that setInteractionsEnabled(true) can restore it after
     * listener has been set to null.
     */
    private ChatActionListener actionListener;
    private List<ConversationItem> items;
    /**
     * NONE means no footer row is counted. Any other state adds one row after the agent-typing
     * row.
     */
    private FooterState footerState = FooterState.NONE;
    private boolean agentTyping = false;
    /**
     * NONE means no loading row. Any other state puts a loading row at position 0 and shifts every
     * item position down by one.
     */
    private LoadingState historyLoadingState = LoadingState.NONE;

    public ConversationAdapter(Context context, List<ConversationItem> items, ChatActionListener listener) {
        this.viewFactory = new AdapterRegistry(context);
        this.items = items;
        this.listener = listener;
        this.actionListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == ViewType.HISTORY_LOADING_VIEW.key) {
            LoadingAdapter loadingAdapter = viewFactory.getLoadingAdapter();
            // Retry taps on the loading row come back to this object's onRetry.
            loadingAdapter.setListener(this);
            viewHolder = loadingAdapter.createViewHolder(parent);
        } else if (viewType == ViewType.CONVERSATION_FOOTER.key) {
            ConversationFooter footer = viewFactory.getFooterAdapter();
            footer.setListener(this);
            viewHolder = footer.createHolder(parent);
        } else if (viewType == ViewType.AGENT_TYPING_FOOTER.key) {
            viewHolder = viewFactory.getHeaderAdapter().createHolder(parent);
        } else {
            MessageAdapter adapter = viewFactory.getAdapter(viewType);
            adapter.setListener(this);
            viewHolder = adapter.createViewHolder(parent);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The branch is chosen by the holder's own type rather than recomputed from position, so
        // the footer and loading rows are bound with the current state fields.
        int viewType = holder.getItemViewType();
        if (viewType == ViewType.HISTORY_LOADING_VIEW.key) {
            viewFactory.getLoadingAdapter().bindLoadingState((LoadingAdapter.LoadingViewHolder) holder, historyLoadingState);
        } else if (viewType == ViewType.CONVERSATION_FOOTER.key) {
            viewFactory.getFooterAdapter().bind((ConversationFooter.FooterViewHolder)holder, footerState);
        } else if (viewType == ViewType.AGENT_TYPING_FOOTER.key) {
            // The agent-typing row has no state to bind.
            return;
        } else {
            // getItem subtracts the loading row, so list entries are read at their own index.
            ConversationItem msg = getItem(position);
            MessageAdapter adapter = viewFactory.getAdapter(viewType);
            adapter.bindViewHolder(holder, msg);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHistoryLoadingCount()) {
            return getHistoryLoadingViewType();
        } else if (position < getHistoryLoadingCount() + getListItemCount()) {
            return viewFactory.viewTypeOf(getItem(position));
        } else {
            return getFooterViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        // The total is the loading row (0 or 1) plus items.size() plus 0-2 footer rows.
        return getHistoryLoadingCount() + getListItemCount() + getFooterCount();
    }

    /**
     * Callers pass indices into items. The loading-row count is added so that notifications use
     * adapter positions, e.g. item index 0 is notified as position 1 while the loading row is
     * shown.
     */
    public void notifyItemsInserted(int position, int count) {
        notifyItemRangeInserted(getHistoryLoadingCount() + position, count);
    }

    public void notifyItemsChanged(int position, int count) {
        notifyItemRangeChanged(getHistoryLoadingCount() + position, count);
    }

    private int getHistoryLoadingCount() {
        return historyLoadingState != LoadingState.NONE ? 1 : 0;
    }

    /**
     * Counts 0, 1 or 2 trailing rows, in the same order that getFooterViewType assigns them.
     */
    private int getFooterCount() {
        int count = 0;
        if (agentTyping) {
            count += 1;
        }

        if (footerState != FooterState.NONE) {
            count += 1;
        }

        return count;
    }

    private ConversationItem getItem(int position) {
        // position is an adapter position. Example: with the loading row shown, position 1 maps to
        // items index 0.
        final int index = position - getHistoryLoadingCount();
        return items.get(index);
    }

    @Override
    public void onMessageTextAction(String messageText, ConversationItem item) {
        if (listener != null) {
            listener.onMessageTextAction(messageText, item);
        }
    }

    @Override
    public void onContextMenuAction(ContextMenu menu, String messageText) {
        if (listener != null) {
            listener.onContextMenuAction(menu, messageText);
        }
    }

    @Override
    public void onRetryUnsentClick(int position) {
        // The position is treated as an adapter position and converted through getItem; the
        // resolved item is forwarded as a message click.
        if (listener != null) {
            ConversationItem item = getItem(position);
            listener.onMessageClick(item);
        }
    }

    @Override
    public void onScreenshotRequestClick(ScreenshotRequestMessage message) {
        if (listener != null) {
            listener.onScreenshotRequestClick(message);
        }
    }

    @Override
    public void onReviewRequestClick(ReviewRequestMessage message) {
        if (listener != null) {
            listener.onReviewRequestClick(message);
        }
    }

    @Override
    public void onAdminAttachmentClick(AdminAttachmentMessage message) {
        if (listener != null) {
            listener.onAdminAttachmentClick(message);
        }
    }

    @Override
    public void onImageClick(AdminImageMessage message) {
        if (listener != null) {
            listener.onImageClick(message);
        }
    }

    @Override
    public void onOptionSelected(SelectableOptionMessage message, OptionInput.Option listener, boolean isSelected) {
        if (this.listener != null) {
            this.listener.onOptionSelected(message, listener, isSelected);
        }
    }

    @Override
    public void onMessageMenuClick(ConversationItem item, String actionType, final String textToCopy) {
        if (listener != null) {
            listener.onMessageMenuClick(item, actionType, textToCopy);
        }
    }

    public void setAgentTyping(boolean isAgentTyping) {
        // A change is only notified when the flag actually flips, so repeated calls with the same
        // value send no notifications.
        if (agentTyping != isAgentTyping) {
            agentTyping = isAgentTyping;
            if (agentTyping) {
                // The typing row sits right after the last item and ahead of the conversation
                // footer. This matches footerPosition 0 in getFooterViewType.
                notifyItemRangeInserted(getHistoryLoadingCount() + items.size(), 1);
            } else {
                notifyItemRangeRemoved(getHistoryLoadingCount() + items.size(), 1);
            }
        }
    }

    public void setInteractionsEnabled(boolean enabled) {
        // With interactions disabled, every forwarded callback becomes a no-op until they are
        // enabled again.
        listener = enabled ? actionListener : null;
    }

    public void setHistoryLoadingState(LoadingState loadingState) {
        // A null state is ignored. Setting the current state again also does nothing.
        if (loadingState == null || historyLoadingState == loadingState) {
            return;
        }

        // The field is updated before each notification so that the counts RecyclerView reads back
        // match it. NONE to another state inserts row 0, another state to NONE removes it, and a
        // change between two non-NONE states rebinds it.
        if (historyLoadingState == LoadingState.NONE) {
            historyLoadingState = loadingState;
            notifyItemInserted(0);
        } else if (loadingState == LoadingState.NONE) {
            historyLoadingState = loadingState;
            notifyItemRemoved(0);
        } else {
            historyLoadingState = loadingState;
            notifyItemChanged(0);
        }
    }

    private int getHistoryLoadingViewType() {
        return ViewType.HISTORY_LOADING_VIEW.key;
    }

    private int getFooterViewType(int position) {
        // Offset into the footer region. Example: with a loading row and 3 items, position 4 gives
        // footerPosition 0 and position 5 gives 1.
        int footerPosition = position - (getHistoryLoadingCount() + getListItemCount());
        // Stays -1 for any position past the footer rows that are actually present.
        int viewType = -1;
        boolean isVisible = footerState != FooterState.NONE;

        switch(footerPosition) {
            case 0:
                // Slot 0 goes to the typing row when it is shown, otherwise to the conversation
                // footer. Slot 1 can only be the conversation footer, after a typing row.
                if (agentTyping) {
                    viewType = ViewType.AGENT_TYPING_FOOTER.key;
                } else if (isVisible) {
                    viewType = ViewType.CONVERSATION_FOOTER.key;
                }
                break;
            case 1:
                if (isVisible) {
                    viewType = ViewType.CONVERSATION_FOOTER.key;
                }
                break;
        }

        return viewType;
    }

    public void setFooterState(FooterState state) {
        // Null is stored as NONE. The whole list is refreshed because the footer row may appear,
        // disappear or change in place.
        footerState = state == null ? FooterState.NONE : state;
        notifyDataSetChanged();
    }

    @Override
    public void onNewConversationClicked() {
        if (listener != null) {
            // A new-conversation tap in the footer is forwarded as onConversationRetry.
            listener.onConversationRetry();
        }
    }

    @Override
    public void onRating(int rating, String feedback) {
        if (listener != null) {
            // A rating and its feedback from the footer are forwarded as onItemAction.
            listener.onItemAction(rating, feedback);
        }
    }

    public int getListItemCount() {
        return items.size();
    }

    @Override
    public void onRetry() {
        if (listener != null) {
            // A retry tap on the history-loading row is forwarded as onConversationClose.
            listener.onConversationClose();
        }
    }
}
