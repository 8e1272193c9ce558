/*
 * Renders a chat bubble that has a tappable action label under its text, and handles taps on that
 * label. render stores the holder. setBackground then picks the bubble drawable from the
 * conversation's correct/incorrect status, and setAction fills in the label, matches widths after
 * layout and registers this bubble as the label's click listener. A tap runs the conversation's
 * action, either opening the app's Play Store listing or a payment deep link. It then marks the
 * action token on the message, sends the updated message and records an analytics event.
 * actionBubbleViewHolder is overwritten on every render, so the bubble always works on the holder
 * it was last rendered into.
 */
package com.dordavia.sling.model.viewmodel.livechat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.network.LiveChatCommunicationController;
import com.dordavia.sling.config.LiveChatController;
import com.dordavia.sling.config.SubscriptionController;
import com.dordavia.sling.livechat.LiveChatMessageFactory;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.sling.model.livechat.LiveChatConversation;
import com.dordavia.utter.mm.R;

public class ActionBubble extends Bubble implements View.OnClickListener {
    private ActionBubbleViewHolder actionBubbleViewHolder;

    public ActionBubble(LiveChatConversation conversation) {
        super(conversation);
    }

    @Override
    public void render(Context context, BubbleViewHolder bubbleViewHolder, int position, boolean isLightBg) {
        super.render(context, bubbleViewHolder, position, isLightBg);

        // The cast needs the adapter to pass an ActionBubbleViewHolder for this bubble; any other
        // holder throws ClassCastException.
        actionBubbleViewHolder = (ActionBubbleViewHolder) bubbleViewHolder;

        // mTextSize is read in dp units.
        actionBubbleViewHolder.tvText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);
        setBackground();
        setAction();
    }

    private void setAction() {
        actionBubbleViewHolder.tvActionLabel.setText(conversation.getActnLbl());

        final RelativeLayout.LayoutParams actionSeparatorLayoutParams = (RelativeLayout.LayoutParams) actionBubbleViewHolder.vActionSeparator.getLayoutParams();
        final RelativeLayout.LayoutParams tvActionLabelLayoutParams = (RelativeLayout.LayoutParams) actionBubbleViewHolder.tvActionLabel.getLayoutParams();
        // Measured widths are only valid after a layout pass, so the width matching is posted to
        // the item view instead of running inline.
        actionBubbleViewHolder.itemView.post(new Runnable() {
            @Override
            public void run() {
                int textViewWidth = actionBubbleViewHolder.tvText.getMeasuredWidth();
                int actionLabelWidth = actionBubbleViewHolder.tvActionLabel.getMeasuredWidth();
                // Both views take the larger of the two measured widths. For example, text at
                // 240px and a label at 180px set the separator and the label to 240px; in the
                // other case the label keeps its own width and the separator matches it.
                if (textViewWidth > actionLabelWidth) {
                    actionSeparatorLayoutParams.width = actionBubbleViewHolder.tvText.getMeasuredWidth();
                    tvActionLabelLayoutParams.width = actionBubbleViewHolder.tvText.getMeasuredWidth();
                } else {
                    actionSeparatorLayoutParams.width = actionLabelWidth;
                    tvActionLabelLayoutParams.width = actionBubbleViewHolder.tvActionLabel.getMeasuredWidth();
                }

                actionBubbleViewHolder.vActionSeparator.setLayoutParams(actionSeparatorLayoutParams);
                actionBubbleViewHolder.tvActionLabel.setLayoutParams(tvActionLabelLayoutParams);

                actionBubbleViewHolder.itemView.requestLayout();
            }
        });
        // The action code goes on the label's tag, but onClick reads it from the conversation, not
        // from the tag.
        actionBubbleViewHolder.tvActionLabel.setTag(conversation.getAction());
        actionBubbleViewHolder.tvActionLabel.setOnClickListener(this);
    }

    @Override
    protected void setBackground() {
        int bgRes = -1;
        // Praise is hidden first, so a recycled holder does not keep it from an earlier status-4
        // bubble.
        toggleVisibility(actionBubbleViewHolder.llPraise, false);
        // Statuses 1 and 4 share the correct drawable, and 4 also shows praise. Statuses 3, 5 and
        // 6 use the normal drawable. Any other status leaves bgRes at -1, so the holder keeps its
        // previous background.
        switch (conversation.getCorrectIncorrectStatus()) {
            case 1:
                bgRes = (isMine()) ? R.drawable.chat_bubble_correct_right : R.drawable.chat_bubble_correct_left;
                break;

            case 2:
                bgRes = (isMine()) ? R.drawable.chat_bubble_wrong_right : R.drawable.chat_bubble_wrong_left;
                break;

            case 3:
            case 5:
            case 6:
                bgRes = (isMine()) ? R.drawable.chat_bubble_normal_right : R.drawable.chat_bubble_normal_left;
                break;

            case 4:
                bgRes = (isMine()) ? R.drawable.chat_bubble_correct_right : R.drawable.chat_bubble_correct_left;
                toggleVisibility(actionBubbleViewHolder.llPraise, true);
                break;
        }

        if (bgRes != -1) {
            actionBubbleViewHolder.rlBubble.setBackgroundResource(bgRes);
        }
    }

    @Override
    public void onClick(View v) {
        // action stays 0 unless a case carries out its action, and a labelRes of -1 skips
        // analytics.
        int action = 0, labelRes = -1;
        // Only the action label is handled; taps on any other view id do nothing.
        switch (v.getId()) {
            case R.id.tvActionLabel:
                switch (conversation.getAction()) {
                    case 1:
                        action = 1;
                        Intent openURL = new Intent(Intent.ACTION_VIEW);
                        // The intent is limited to the Play Store app package. If that app is
                        // missing, the ActivityNotFoundException becomes a toast, but action is
                        // still 1, so the token is still marked and the click is still tracked.
                        openURL.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));
                        openURL.setPackage("com.android.vending");
                        try {
                            context.startActivity(openURL);
                        } catch (ActivityNotFoundException anfe) {
                            UiUtils.showToast(R.string.error_something_went_wrong, Toast.LENGTH_SHORT);
                        }

                        labelRes = R.string.anl_expert_chat_req_review_clicked;
                        break;

                    case 2:
                        // A paid user gets a toast and an early return, so the message is not
                        // updated and no analytics event is sent.
                        if (!SubscriptionController.getInstance().isPaidUser()) {
                            action = 1;
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("helpshift://app.example/catalogue_payment")));
                            } catch (ActivityNotFoundException anfe) {
                                UiUtils.showToast(R.string.error_something_went_wrong, Toast.LENGTH_SHORT);
                            }
                        } else {
                            UiUtils.showToast(context.getString(R.string.msg_lc_action_error_already_subscribed), Toast.LENGTH_SHORT);
                            return;
                        }
                        labelRes = R.string.anl_expert_chat_req_payment_clicked;
                        break;
                }

                // Marks the action token on the message and sends the updated message with the
                // current live chat. A later render of the same conversation sees the change.
                if (action != 0) {
                    LiveChatMessageFactory.getInstance().setActionToken(conversation, true);
                    LiveChatCommunicationController.getInstance().updateMessage(conversation, LiveChatController.getInstance().getLiveChat());
                }
                if (labelRes > -1) {
                    AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("Expert Chat", "BTN_CLICKED", context.getString(labelRes)).build());
                }
        }
    }
}
