/*
 * Holds the views of one help row in a RecyclerView list, opens a live expert chat when that row
 * is clicked, and shows an unread-message badge. The click handler checks the network first. It
 * only then opens the conversation and flags the user for analytics. updateMessageCount reads the
 * stored unread count from Preferences to show or hide the badge.
 */
package com.dordavia.sling.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.config.LiveChatController;
import com.dordavia.sling.ui.utils.views.TextView;
import com.dordavia.sling.util.NetworkUtil;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

class HelpViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    LinearLayout parentLayout;
    TextView helpText;
    TextView conditionText;
    TextView messageCountView;
    ImageView expertLogo;
    ImageView lockIcon;
    ImageView arrowIcon;

    public HelpViewHolder(View itemView) {
        super(itemView);
        parentLayout = (LinearLayout) itemView.findViewById(R.id.parent);
        expertLogo = (ImageView) itemView.findViewById(R.id.ivExpertLogo);
        helpText = (TextView) itemView.findViewById(R.id.tvHelp);
        conditionText = (TextView) itemView.findViewById(R.id.tvCondition);
        messageCountView = (TextView) itemView.findViewById(R.id.tvMessageCount);
        lockIcon = (ImageView) itemView.findViewById(R.id.ivLock);
        arrowIcon = (ImageView) itemView.findViewById(R.id.ivArrow);
    }

    @Override
    public void onClick(View view) {
        // Only clicks on the view with id parent are handled; any other id falls through and does
        // nothing.
        switch (view.getId()) {
            case R.id.parent:
                // When offline, a short toast is shown instead, and neither the chat nor the
                // analytics call runs.
                if (!NetworkUtil.isNetworkAvailable()) {
                    UiUtils.showToast(R.string.msg_not_connected_to_internet, Toast.LENGTH_SHORT);
                } else {
                    // The conversation opens with fixed label strings, and only after that is
                    // setLiveChatUser called for the same context.
                    LiveChatController.getInstance().openConversation(view.getContext(), "EXPERT CHAT", "", "Utter live chat from catalogue");
                    AnalyticsManager.setLiveChatUser(view.getContext());
                }
                break;
        }
    }

    public void updateMessageCount() {
        // The count defaults to 0 when nothing is stored, so the badge stays hidden.
        final int unreadMsgCount = Preferences.getInstance().getInt("HELPSHIFT_MESSAGE_COUNT", 0);
        if (unreadMsgCount > 0) {
            messageCountView.setVisibility(View.VISIBLE);
            messageCountView.setText(unreadMsgCount + "");
            // Counts 1 to 9 get the round background; from 10 up, for example 12, the wider
            // rounded-corner background fits two or more digits.
            if (unreadMsgCount < 10) {
                messageCountView.setBackgroundResource(R.drawable.messages_count_background_round);
            } else {
                messageCountView.setBackgroundResource(R.drawable.messages_count_background_rounded_corner);
            }

        } else {
            // A count of zero or less uses GONE, so the badge takes no layout space.
            messageCountView.setVisibility(View.GONE);
        }
    }
}
