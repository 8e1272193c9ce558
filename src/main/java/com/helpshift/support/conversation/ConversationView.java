/*
 * Renders a conversation into Android views for the ConversationRenderer contract. The caller
 * builds it from the screen's views and a listener, then calls initializeMessages to install a
 * ConversationAdapter on the RecyclerView, and then drives updates through the insert, update and
 * state methods. Every method that touches the adapter does nothing until initializeMessages has
 * run. User input flows the other way: bindListeners wires the reply field and send button to the
 * ConversationListener, and detachListener clears that field so callbacks routed through this
 * class stop. Attachment menu visibility goes out through the optional MenuItemStateListener.
 */
package com.helpshift.support.conversation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavia.utter.mm.R;
import com.helpshift.common.exception.ExceptionType;
import com.helpshift.common.exception.PlatformExceptionType;
import com.helpshift.conversation.renderer.ConversationRenderer;
import com.helpshift.conversation.renderer.model.AgentTypingState;
import com.helpshift.conversation.domain.message.ConversationItem;
import com.helpshift.conversation.domain.message.FooterState;
import com.helpshift.conversation.domain.message.LoadingState;
import com.helpshift.support.fragments.MenuItemStateListener;
import com.helpshift.support.fragments.MenuItemType;
import com.helpshift.support.util.DeviceUtils;
import com.helpshift.support.util.KeyboardUtil;
import com.helpshift.support.util.SnackbarUtil;
import com.helpshift.util.AppUtils;
import com.helpshift.util.ThemeUtils;

import java.io.File;
import java.util.List;

class ConversationView implements ConversationRenderer {

    Context context;
    RecyclerView recyclerView;
    /**
     * Null until initializeMessages, so every adapter-based method checks it first.
     */
    ConversationAdapter adapter;
    protected EditText messageInput;

    protected View rootView;
    protected View inputContainer;
    private ImageButton sendButton;
    private View jumpButton;

    /**
     * Set to null by detachListener, so each use checks for null. The adapter receives its own
     * reference in initializeMessages, and detachListener does not change it.
     */
    protected ConversationListener listener;

    private View progressView;

    private View jumpContainer;
    private View newMessageIndicator;

    private MenuItemStateListener attachmentListener;

    ConversationView(Context context, RecyclerView recyclerView, View rootView, View progressView, ConversationListener listener,
                     View jumpContainer, View newMessageIndicator, final MenuItemStateListener attachmentListener) {
        this.context = context;

        this.recyclerView = recyclerView;
        // Change animations are turned off so that notifyItemsChanged redraws the affected rows in
        // place, without a cross-fade.
        RecyclerView.ItemAnimator itemAnimator = this.recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        this.rootView = rootView;
        // The reply field and send button are looked up inside the input container, so the layout
        // must nest them there. The jump button is looked up on the root view.
        this.inputContainer = rootView.findViewById(R.id.relativeLayout1);
        this.messageInput = (EditText) this.inputContainer.findViewById(R.id.hs__messageText);
        this.sendButton = (ImageButton) this.inputContainer.findViewById(R.id.hs__sendMessageBtn);
        this.jumpButton = rootView.findViewById(R.id.scroll_jump_button);
        this.progressView = progressView;
        this.listener = listener;
        this.attachmentListener = attachmentListener;
        this.jumpContainer = jumpContainer;
        this.newMessageIndicator = newMessageIndicator;
    }

    @Override
    public void initializeMessages(List<ConversationItem> messages) {
        // Each call builds a new adapter over the given list, replacing any earlier one. Later
        // insert and update notifications refer to indexes in this list.
        adapter = new ConversationAdapter(context, messages, listener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Stacking from the end anchors a short conversation to the bottom of the screen, next to
        // the input field.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void insertMessages(int pos, int length) {
        if (adapter != null) {
            adapter.notifyItemsInserted(pos, length);
        }
    }

    @Override
    public void updateMessages(int pos, int length) {
        if (adapter != null) {
            // A range that covers the whole list gets a full refresh. For example, pos 0 and
            // length 10 on a 10-item list calls notifyDataSetChanged, while pos 3 and length 2
            // notifies only those two rows.
            if (pos == 0 && length == adapter.getListItemCount()) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyItemsChanged(pos, length);
            }
        }
    }

    @Override
    public void showScreenshotAttachmentButton() {
        setAttachmentState(MenuItemType.SCREENSHOT_ATTACHMENT, true);
    }

    @Override
    public void hideScreenshotAttachmentButton() {
        setAttachmentState(MenuItemType.SCREENSHOT_ATTACHMENT, false);
    }

    @Override
    public void enableSendButton() {
        this.sendButton.setEnabled(true);
        // Alpha 255 is fully opaque, and disableSendButton uses 64, about a quarter opacity. The
        // tint is also switched, so both the enabled flag and the look stay in step.
        DeviceUtils.setImageAlpha(sendButton, 255);
        DeviceUtils.applyEnabledTint(context, this.sendButton.getDrawable(), true);
    }

    @Override
    public void disableSendButton() {
        this.sendButton.setEnabled(false);
        DeviceUtils.setImageAlpha(sendButton, 64);
        DeviceUtils.applyEnabledTint(context, this.sendButton.getDrawable(), false);
    }

    @Override
    public String getReply() {
        return messageInput.getText().toString();
    }

    @Override
    public void setReply(String draftMessage) {
        messageInput.setText(draftMessage);
    }

    @Override
    public void showProgressView() {
        // The keyboard is shown together with the progress view.
        showKeyboard();
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressView() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void showReplyField() {
        // Restores the 12dp bottom padding that hideReplyField sets to zero, so the last message
        // is not flush against the input area.
        applyBottomPadding();
        inputContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideReplyField() {
        recyclerView.setPadding(0, 0, 0, 0);
        inputContainer.setVisibility(View.GONE);
    }

    @Override
    public void openAttachment(String filePath, String type) {
        // A null path and a path to a missing file both end in the same FILE_NOT_FOUND snackbar.
        if (filePath != null) {
            File f = new File(filePath);
            if (f.exists()) {
                // Verify that application exists to open the attachment
                Intent openApp = new Intent(Intent.ACTION_VIEW);
                Uri data;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String packageName = context.getApplicationContext().getPackageName();
                    data = FileProvider.getUriForFile(context, packageName + ".fileprovider", f);
                    openApp.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    data = Uri.fromFile(f);
                }
                openApp.setDataAndType(data, type);
                if (openApp.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(openApp);
                } else {
                    // If no activity can handle the intent, the platform file opener is the
                    // fallback. The error snackbar is shown only when that opener reports it is
                    // unavailable.
                    if (AppUtils.getPlatform().getFileOpener().isAvailable()) {
                        AppUtils.getPlatform().getFileOpener().openFile(f);
                    } else {
                        showError(PlatformExceptionType.NO_APPS_FOR_OPENING_ATTACHMENT);
                    }
                }
            } else {
                showError(PlatformExceptionType.FILE_NOT_FOUND);
            }
        } else {
            showError(PlatformExceptionType.FILE_NOT_FOUND);
        }
    }

    public void showError(ExceptionType ex) {
        SnackbarUtil.showErrorSnackbar(ex, rootView);
    }

    @Override
    public void openLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        // When no app can handle the link, the same no-app error as for attachments is shown.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            showError(PlatformExceptionType.NO_APPS_FOR_OPENING_ATTACHMENT);
        }
    }

    @Override
    public void updateAgentTypingState(AgentTypingState agentTypingState) {
        if (adapter != null) {
            // Any state other than NONE shows the keyboard and turns the adapter's typing
            // indicator on. NONE only turns the indicator off.
            if (agentTypingState != AgentTypingState.NONE) {
                showKeyboard();
            }
            adapter.setAgentTyping(agentTypingState != AgentTypingState.NONE);
        }
    }

    @Override
    public void updateLoadingState(LoadingState status) {
        if (adapter != null) {
            adapter.setHistoryLoadingState(status);
        }
    }

    @Override
    public void showCsatSubmittedToast() {
        SnackbarUtil.showSnackbar(rootView,
            context.getResources().getString(R.string.hs__csat_submit_toast),
            Toast.LENGTH_SHORT);
    }

    @Override
    public void startNewConversation() {
        // Hands the request to the listener. This does nothing once detachListener has run.
        if (listener != null) {
            listener.onStartNewConversation();
        }
    }


    @Override
    public void enableMessageInteractions() {
        if (adapter != null) {
            adapter.setInteractionsEnabled(true);
        }
    }

    @Override
    public void disableMessageInteractions() {
        if (adapter != null) {
            adapter.setInteractionsEnabled(false);
        }
    }

    @Override
    public void showAuthenticationFailure() {
        if (listener != null) {
            listener.onAuthenticationFailure();
        }
    }

    public boolean isInputVisible() {
        return inputContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Must be called after construction: until then, typing and the send button report nothing to
     * the listener.
     */
    public void bindListeners() {
        messageInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) { listener.onReplyTextChanged(s, start, before, count); }
            }
        });

        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The IME send action is routed through the send button's click so that both paths
                // reach onSendButtonClicked. Returning false leaves the event unconsumed.
                if (id == EditorInfo.IME_ACTION_SEND) {
                    sendButton.performClick();
                }
                return false;
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSendButtonClicked();
                }
            }
        });
    }

    public void focusInput() {
        messageInput.requestFocus();
    }

    public void hideKeyboard() {
        KeyboardUtil.hideKeyboard(context, messageInput);
    }

    @Override
    public void showKeyboard() {
        KeyboardUtil.showKeyboard(context, messageInput);
    }

    @Override
    public void refreshMessages() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void detachListener() {
        this.listener = null;
    }

    @Override
    public void showScrollJumpButton(boolean isNewMessage) {
        jumpContainer.setVisibility(View.VISIBLE);
        String vocText;
        // The accessibility description changes together with the new-message dot, so screen
        // readers announce whether unread messages are below.
        if (isNewMessage) {
            newMessageIndicator.setVisibility(View.VISIBLE);
            vocText = context.getString(R.string.hs__jump_button_with_new_message_voice_over);
        } else {
            newMessageIndicator.setVisibility(View.GONE);
            vocText = context.getString(R.string.hs__jump_button_voice_over);
        }
        jumpButton.setContentDescription(vocText);
    }

    @Override
    public void hideScrollJumpButton() {
        jumpContainer.setVisibility(View.GONE);
        // Also hides the indicator, so a later showScrollJumpButton(false) does not leave a stale
        // dot.
        newMessageIndicator.setVisibility(View.GONE);
    }

    @Override
    public void scrollToBottom() {
        if (adapter != null) {
            // Scrolls to the last adapter position, count minus one; with 5 items that is position
            // 4. An empty adapter is skipped, because position -1 is not valid.
            int pos = adapter.getItemCount();
            if (pos > 0) {
                recyclerView.scrollToPosition(pos - 1);
            }
        }
    }

    @Override
    public void updateConversationFooterState(FooterState state) {
        if (adapter != null) {
            adapter.setFooterState(state);
        }
    }

    public void resetForChat() {
        showReplyField();
    }

    public void onSkipHidden() {
        hideReplyField();
    }

    protected void applyBottomPadding() {
        // Converts 12dp to pixels and truncates to int; at a density of 2.0 this gives 24px.
        int padding = (int) ThemeUtils.dpToPx(context, 12f);
        recyclerView.setPadding(0, 0, 0, padding);
    }

    private void setAttachmentState(MenuItemType type, boolean enabled) {
        // The attachment listener is optional; without it, the show and hide screenshot calls do
        // nothing.
        if (attachmentListener != null) {
            attachmentListener.setMenuItemVisible(type, enabled);
        }
    }
}
