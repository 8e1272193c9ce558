// Stands in for the support SDK's base of the conversation screen (the SDK is not served): it lays out the
// message list and reply box (prefilled with the "prefill_text" argument), has the subclass build the reply
// box and presenter, hands the "metadata" argument to the active conversation, and hands the user's taps,
// scrolling and the network state on to the presenter.
package com.helpshift.support.conversation;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.dordavia.utter.mm.R;
import com.helpshift.conversation.controller.ConversationController;
import com.helpshift.conversation.domain.message.AdminAttachmentMessage;
import com.helpshift.conversation.domain.message.AdminImageMessage;
import com.helpshift.conversation.domain.message.AdminTextMessage;
import com.helpshift.conversation.domain.message.ConversationItem;
import com.helpshift.conversation.domain.message.ReviewRequestMessage;
import com.helpshift.conversation.domain.message.ScreenshotRequestMessage;
import com.helpshift.conversation.domain.message.SuggestionsMessage;
import com.helpshift.conversation.messages.ConversationPresenter;
import com.helpshift.network.ConnectivityReceiver;
import com.helpshift.support.controllers.ChatStore;
import com.helpshift.support.controllers.SupportController;
import com.helpshift.support.fragments.MenuItemStateListener;
import com.helpshift.support.fragments.SupportFragment;

import java.util.HashMap;

public abstract class BaseConversationFragment extends SupportFragment
        implements ConversationListener, ConnectivityReceiver.ConnectivityListener, ScrollListener.ScrollCallback {
    private static final int PICK_SCREENSHOT = 1;

    protected ConversationPresenter presenter;
    protected ChatStore chatState;
    protected ConversationView replyBox;
    protected SupportController supportController;
    private ScreenshotRequestMessage screenshotRequest;
    private boolean replyBoxVisible;

    protected abstract void inflateReplyBox(View rootView);

    protected abstract void initReplyBox(RecyclerView recyclerView, View progressView, View jumpContainer, View newMessageIndicator);

    protected abstract void initPresenter();

    public abstract void onFieldSubmitted(ConversationItem item, String fieldType, String value);

    public abstract void onSendClicked();

    public abstract void onReplyBoxShown();

    public abstract void onReplyBoxHidden();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatState = new ChatStore(getActivity() instanceof MenuItemStateListener ? (MenuItemStateListener) getActivity() : null);
        supportController = new SupportController(getFragmentManager(), getId());
        chatState.draft = getArguments().getString("prefill_text");
        ConversationController.getInstance().getActiveConversation().metadata = (HashMap<String, Object>) getArguments().getSerializable("metadata");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hs__conversation_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inflateReplyBox(view);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.hs__messagesList);
        initReplyBox(recyclerView, view.findViewById(R.id.hs__conversation_progress),
                view.findViewById(R.id.hs__scroll_jump_container), view.findViewById(R.id.hs__new_message_indicator));
        replyBox.bindListeners();
        initPresenter();
        replyBox.setReply(chatState.draft);

        view.findViewById(R.id.scroll_jump_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScrollJumpButtonClicked();
            }
        });
        recyclerView.addOnScrollListener(new ScrollListener(new Handler(), this));
        replyBoxVisible = replyBox.isInputVisible();
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (replyBox.isInputVisible() != replyBoxVisible) {
                    replyBoxVisible = !replyBoxVisible;
                    if (replyBoxVisible) {
                        onReplyBoxShown();
                    } else {
                        onReplyBoxHidden();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        replyBox.detachListener();
        presenter.detach();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_SCREENSHOT && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            presenter.sendScreenshot(screenshotRequest, data.getData().toString());
            screenshotRequest = null;
        }
    }

    public SupportController getSupportController() {
        return supportController;
    }

    public ChatStore getChatStore() {
        return chatState;
    }

    // ConnectivityListener

    @Override
    public void startPolling() {
        presenter.setNetworkAvailable(true);
    }

    @Override
    public void stopPolling() {
        presenter.setNetworkAvailable(false);
    }

    // ScrollCallback

    @Override
    public void onTopReached() {
        // The whole history is already in the list.
    }

    @Override
    public void onBottomReached() {
        presenter.setAtBottom(true);
        replyBox.hideScrollJumpButton();
    }

    @Override
    public void onNotAtBottom() {
        presenter.setAtBottom(false);
        onMessageListScrolled();
    }

    // ConversationListener

    @Override
    public void onReplyTextChanged(CharSequence s, int start, int before, int count) {
        presenter.onTextChanged(s);
    }

    @Override
    public void onStartNewConversation() {
        presenter.startNewConversation();
    }

    /** While an agent message asks for a typed field, send submits the field instead of a chat message. */
    @Override
    public void onSendButtonClicked() {
        AdminTextMessage fieldMessage = presenter.getFieldMessage();
        if (fieldMessage == null) {
            onSendClicked();
        } else {
            onFieldSubmitted(fieldMessage, String.valueOf(fieldMessage.input.inputType), replyBox.getReply());
        }
    }

    @Override
    public void onScrollJumpButtonClicked() {
        replyBox.scrollToBottom();
    }

    @Override
    public void onMessageListScrolled() {
        replyBox.showScrollJumpButton(false);
    }

    @Override
    public void onAuthenticationFailure() {
        getFragmentManager().beginTransaction().replace(getId(), AuthenticationFailureFragment.newInstance()).commit();
    }

    /** The skip bubble skips the typed field asked for. */
    @Override
    public void onAttachmentHidden() {
        presenter.skipField();
    }

    // ChatActionListener

    /** A suggestion picked from an agent message. */
    @Override
    public void onMessageMenuClick(ConversationItem item, String id, String language) {
        presenter.selectSuggestion((SuggestionsMessage) item, id);
    }

    @Override
    public void onMessageClick(ConversationItem item) {
        presenter.retryMessage(item);
    }

    @Override
    public void onScreenshotRequestClick(ScreenshotRequestMessage message) {
        screenshotRequest = message;
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_SCREENSHOT);
    }

    @Override
    public void onAdminAttachmentClick(AdminAttachmentMessage message) {
        presenter.openAttachment(message);
    }

    @Override
    public void onImageClick(AdminImageMessage message) {
        presenter.openImage(message);
    }

    @Override
    public void onMessageTextAction(String url, ConversationItem message) {
        replyBox.openLink(url);
    }

    @Override
    public void onConversationRetry() {
        presenter.startNewConversation();
    }

    /** Retries loading the history. */
    @Override
    public void onConversationClose() {
        presenter.conversationController.getHistoryLoader().loadAll();
    }

    @Override
    public void onReviewRequestClick(ReviewRequestMessage message) {
        replyBox.openLink("market://details?id=" + getContext().getPackageName());
        presenter.answerReview(message);
    }

    @Override
    public void onContextMenuAction(ContextMenu menu, final String text) {
        menu.add(android.R.string.copy).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
                return true;
            }
        });
    }

    /** The footer's rating. */
    @Override
    public void onItemAction(int rating, String feedback) {
        presenter.sendCsat(rating, feedback);
    }
}
