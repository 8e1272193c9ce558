/*
 * Renders a message the user wrote, with a status line under the bubble for the sending, sent and
 * failed states. inflateHolder inflates the user layout, sets the bubble's left margin from the
 * screen width and enables the text's context menu. bindHolder then derives alpha, status text,
 * colour, link handling, enabled state and retry visibility from the message's SendStatus. The
 * holder handles retry clicks and context menu creation itself and forwards both to the adapter's
 * listener, if one is set.
 */
package com.helpshift.support.messages.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordavia.utter.mm.R;
import com.helpshift.conversation.domain.message.MessageOptions;
import com.helpshift.conversation.domain.message.SendStatus;
import com.helpshift.conversation.domain.message.ConversationItem;
import com.helpshift.conversation.domain.message.UserMessage;
import com.helpshift.util.ThemeUtils;

public class UserMessageAdapter extends MessageAdapter {

    public UserMessageAdapter(Context context) {
        super(context);
    }

    public UserMessageHolder inflateHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.hs__msg_txt_user, parent, false);
        UserMessageHolder holder = new UserMessageHolder(view);

        // Setting width of message container
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.messageContainer.getLayoutParams();
        float screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        TypedValue typedValue = new TypedValue();
        context.getResources().getValue(R.dimen.hs__screen_to_conversation_view_ratio, typedValue, true);
        float screenToViewRatio = typedValue.getFloat();

        // The left margin is a fifth of the conversation width. With a 1080 px wide screen and a
        // ratio of 0.8, 1080 × 0.8 × 0.2 = 172.8, truncated to 172 px, while the other margins
        // stay as the layout set them.
        marginLayoutParams.setMargins((int)(screenWidth * screenToViewRatio * 0.2f), marginLayoutParams.topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);

        holder.enableContextMenu();
        return holder;
    }

    public void bindHolder(UserMessageHolder holder, UserMessage message) {
        SendStatus sendStatus = message.getSendStatus();
        boolean showRetryButton = false;
        // These defaults hold wherever a case does not override them, so both unsent states stay
        // at 0.5 alpha with the text enabled.
        float cellAlpha = 0.5f;
        boolean dateEnabled = true;
        boolean linkifyMessage = true;
        String sendStatusMsg = "";
        String accessibilityText = "";
        int dateColor = ThemeUtils.getColor(context,android.R.attr.textColorSecondary);

        CharSequence messageString = formatHtml(message.body);

        holder.messageText.setText(messageString);
        // linkifyText runs for every status; the Linkify.addLinks call further down is applied
        // only when linkifyMessage stays true.
        linkifyText(message, holder.messageText);

        switch (sendStatus) {
            case SENDING:
                cellAlpha = 0.5f;
                sendStatusMsg = context.getString(R.string.hs__sending_msg);
                accessibilityText = context.getString(R.string.hs__user_sending_message_voice_over);
                linkifyMessage = false;
                dateEnabled = false;
                break;

            case SENT:
                cellAlpha = 1.0f;
                sendStatusMsg = message.getFormattedDate();
                accessibilityText = context.getString(R.string.hs__user_sent_message_voice_over, message.getAccessibilityDate());
                dateEnabled = true;
                break;

            case UNSENT_NOT_RETRYABLE:
            case UNSENT_RETRYABLE:
                sendStatusMsg = context.getString(R.string.hs__sending_fail_msg);
                accessibilityText = context.getString(R.string.hs__user_failed_message_voice_over);
                dateColor = ThemeUtils.getColor(context, R.attr.hs__errorTextColor);
                // Only the retryable failure shows the retry button and skips linkifying. The
                // non-retryable one is linkified and has no button.
                showRetryButton = sendStatus == SendStatus.UNSENT_RETRYABLE;
                linkifyMessage = sendStatus == SendStatus.UNSENT_NOT_RETRYABLE;
                break;
        }

        // The content description on the whole layout carries the spoken status, for example the
        // sent string filled with the accessibility date.
        holder.messageLayout.setContentDescription(accessibilityText);

        // Status text below the message
        holder.dateText.setText(sendStatusMsg);
        holder.dateText.setTextColor(dateColor);

        // Dim the message cell unless it is sent
        holder.messageContainer.setAlpha(cellAlpha);

        // Linkify the message text
        if (linkifyMessage)
            Linkify.addLinks(holder.messageText, Linkify.ALL);

        // The message text is disabled only while the message is SENDING.
        holder.messageText.setEnabled(dateEnabled);

        setVisible(holder.retryButton, showRetryButton);

        MessageOptions options = message.getMessageOptions();
        // Message options decide the date row's visibility last, so they can hide a status line
        // the switch just filled in.
        setVisible(holder.dateText, options.isDateVisible());

        // The rounded-bubble option picks the rounded drawable, otherwise the standard user
        // bubble. Both are tinted with the user bubble colour attribute.
        int backgroundDrawableId = options.isRoundedBubble() ? R.drawable.hs__chat_bubble_rounded : R.drawable.hs__chat_bubble_user;
        applyStyle(holder.messageContainer, backgroundDrawableId, R.attr.hs__chatBubbleUserBackgroundColor);

        // Set listeners
        if (showRetryButton) {
            // The listener is cleared when the button is hidden, so a retry handler from an
            // earlier bind does not stay attached.
            holder.retryButton.setOnClickListener(holder);
        } else {
            holder.retryButton.setOnClickListener(null);
        }
    }

    protected final class UserMessageHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        final TextView messageText;
        final TextView dateText;
        final FrameLayout messageContainer;
        final ImageView retryButton;
        final View messageLayout;

        UserMessageHolder(View view) {
            super(view);
            messageText = (TextView) view.findViewById(R.id.user_message_text);
            dateText = (TextView) view.findViewById(R.id.user_date_text);
            messageContainer = (FrameLayout) view.findViewById(R.id.user_message_container);
            retryButton = (ImageView) view.findViewById(R.id.user_message_retry_button);
            messageLayout = view.findViewById(R.id.user_text_message_layout);
        }

        void enableContextMenu() {
            messageText.setOnCreateContextMenuListener(this);
        }

        /**
         * Passes the full text of the long-pressed view to the listener, which fills the menu.
         * Without a listener the menu gets no items from here.
         */
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            if (listener != null) {
                TextView messageText = (TextView) v;
                String text = messageText.getText().toString();
                listener.onContextMenuAction(menu, text);
            }
        }

        /**
         * Reports the holder's current adapter position, so the listener resolves which message to
         * resend at click time.
         */
        public void onClick(View v) {
            if (listener != null)
                listener.onRetryUnsentClick(getAdapterPosition());
        }
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, ConversationItem item) {
        bindHolder((UserMessageHolder) holder, (UserMessage) item);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return inflateHolder(parent);
    }
}
