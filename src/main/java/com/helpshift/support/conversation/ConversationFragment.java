/*
 * Conversation screen built on BaseConversationFragment. It inflates the labelled reply box,
 * creates a ReplyBoxController and a presenter configured by the "show_conv_history" argument, and
 * routes reply-box events to that presenter. onResume registers a connectivity receiver, resumes
 * the platform, starts a reported-issue flow when the active conversation has no id yet, and sets
 * the current screen. onPause unregisters the receiver that onResume registered, so the two calls
 * must stay paired.
 */
package com.helpshift.support.conversation;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.dordavia.utter.mm.R;
import com.helpshift.analytics.FlowType;
import com.helpshift.common.ScreenType;
import com.helpshift.common.StringUtils;
import com.helpshift.conversation.messages.ConversationPresenter;
import com.helpshift.conversation.model.ReplyBox;
import com.helpshift.conversation.model.StoredMessage;
import com.helpshift.conversation.domain.message.ConversationItem;
import com.helpshift.conversation.domain.message.SelectableOptionMessage;
import com.helpshift.conversation.domain.message.input.OptionInput;
import com.helpshift.network.ConnectivityReceiver;
import com.helpshift.support.controllers.SupportController;
import com.helpshift.util.AppUtils;

import java.util.HashMap;

public class ConversationFragment extends BaseConversationFragment implements ConnectivityReceiver.ConnectivityListener {

    private boolean showConversationHistory;
    private ConnectivityReceiver connectivityReceiver;

    /**
     * The arguments are read in onViewCreated. A missing "show_conv_history" key reads as false.
     */
    public static ConversationFragment newInstance(Bundle args) {
        ConversationFragment fragment = new ConversationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The flag is read before super.onViewCreated, so it already holds its value for any setup
        // the base class runs from there.
        showConversationHistory = getArguments().getBoolean("show_conv_history");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void inflateReplyBox(View rootView) {
        ViewStub replyBoxStub = (ViewStub) rootView.findViewById(R.id.replyBoxViewStub);
        // The layout must be set on the stub before inflate(), which replaces the stub with that
        // layout.
        replyBoxStub.setLayoutResource(R.layout.hs__conversational_labelledreplyboxview);
        replyBoxStub.inflate();
    }

    @Override
    protected void initPresenter() {
        // The presenter receives the reply box cast to ReplyBox, which holds because initReplyBox
        // builds a ReplyBoxController.
        presenter = AppUtils.getInstance().createPresenter(showConversationHistory, chatState, (ReplyBox)replyBox, supportController);
    }

    @Override
    protected void initReplyBox(RecyclerView recyclerView, View progressView, View jumpContainer, View newMessageIndicator) {
        // This fragment is passed as the controller's ConversationListener, so reply-box events
        // such as focus, send and field submission arrive at the overrides below.
        replyBox = new ReplyBoxController(getContext(), recyclerView, getView(), progressView, this, jumpContainer, newMessageIndicator, getChatStore());
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh receiver is created on each resume. onPause removes the listener and unregisters
        // this instance.
        connectivityReceiver = new ConnectivityReceiver(getContext());
        connectivityReceiver.addListener(this);
        getActivity().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        AppUtils.getInstance().getPlatform().resume();

        // A flow is started only when the active conversation has no id. A non-empty pre-issue id
        // is attached as "preissue_id" metadata; otherwise metadata stays null.
        StoredMessage storedMessage = presenter.conversationController.getActiveConversation();
        String conversationId = storedMessage.conversationId;
        String preIssueId = storedMessage.preIssueId;
        if (StringUtils.isEmpty(conversationId)) {
            HashMap<String, Object> metadata = null;
            if (!StringUtils.isEmpty(preIssueId)) {
                metadata = new HashMap<>();
                metadata.put("preissue_id", preIssueId);
            }
            presenter.startFlow(FlowType.REPORTED_ISSUE, metadata);
        }

        AppUtils.getInstance().getPlatform().setScreen(ScreenType.Screen.CONVERSATION);
    }

    @Override
    public void onPause() {
        // This undoes the registration made in onResume, before the base pause runs.
        connectivityReceiver.removeListener(this);
        getActivity().unregisterReceiver(connectivityReceiver);
        super.onPause();
    }

    @Override
    public void onOptionSelected(SelectableOptionMessage message, OptionInput.Option listener, boolean isSelected) {
        ((ConversationPresenter)presenter).selectOption(message, listener, isSelected);
    }

    @Override
    public void onFieldSubmitted(final ConversationItem item, final String fieldType, String value) {
        // The raw value goes through the support controller first. The presenter is sent whatever
        // input the controller hands back to onInput, together with the original item and field
        // type.
        getSupportController().submitField(fieldType, value, new SupportController.InputListener() {
            @Override
            public void onInput(String input) {
                ((ConversationPresenter)presenter).sendFieldValue(item, input, fieldType);
            }
        });
    }

    /**
     * Any edit hides the validation error from the last submission before the base handling runs.
     */
    @Override
    public void onReplyTextChanged(CharSequence s, int start, int before, int count) {
        ((ReplyBox)replyBox).hideValidationError();
        super.onReplyTextChanged(s, start, before, count);
    }

    @Override
    public void onInputFocused() {
        ((ConversationPresenter)presenter).inputFocused();
    }

    @Override
    public void onReplyBoxShown() {
        ((ConversationPresenter)presenter).replyBoxShown();
    }

    @Override
    public void onReplyBoxHidden() {
        ((ConversationPresenter)presenter).replyBoxHidden();
    }

    @Override
    public void onSendClicked() {
        presenter.sendMessage();
    }
}
