/*
 * Renders an admin message that carries a list of suggestions, each shown as a tappable table row
 * below an optional text bubble. createHolder stores the parent's context in context2, and
 * populate inflates every row with it, so this adapter must create a holder before populate runs.
 * Each bind rebuilds the table from scratch and fills the bubble through populateCommon. Taps on a
 * suggestion or on a link go to the shared listener.
 */
package com.helpshift.support.messages.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dordavia.utter.mm.R;
import com.helpshift.common.StringUtils;
import com.helpshift.conversation.domain.message.ConversationItem;
import com.helpshift.conversation.domain.message.MessageOptions;
import com.helpshift.conversation.domain.message.SuggestionsMessage;
import com.helpshift.util.LinkifyUtils.LinkClickListener;

public class AdminSuggestionsAdapter extends MessageAdapter {

    /**
     * Set in createHolder and used by populate to inflate and build rows; it holds the context of
     * the last parent seen.
     */
    private Context context2;

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, ConversationItem message) {
        populate((SuggestionsViewHolder) holder, (SuggestionsMessage) message);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    AdminSuggestionsAdapter(Context context) {
        super(context);
    }

    public SuggestionsViewHolder createHolder(ViewGroup parent) {
        context2 = parent.getContext();
        View rowView = LayoutInflater.from(context2).inflate(R.layout.hs__msg_admin_suggesstions_container, parent, false);
        return new SuggestionsViewHolder(rowView);
    }

    public void populate(final SuggestionsViewHolder vh, final SuggestionsMessage message) {
        populateCommon(vh, message);
        // The table is cleared first, because a recycled holder still holds the rows of the
        // message it showed before.
        vh.suggestionsTable.removeAllViews();

        // Points at the divider added after the latest suggestion, so after the loop it is the
        // trailing divider.
        TableRow rowToBeRemoved = null;
        // Each suggestion adds two rows, the item and then a divider. Three suggestions add six
        // rows, and removing the last divider leaves five: item, divider, item, divider, item.
        for (final SuggestionsMessage.SuggestionItem suggestion : message.suggestions) {
            View suggesstionItem = LayoutInflater.from(context2).inflate(R.layout.hs__msg_admin_suggesstion_item, null);
            ((TextView) suggesstionItem.findViewById(R.id.admin_suggestion_message)).setText(suggestion.title);

            TableRow row = new TableRow(context2);
            row.addView(suggesstionItem);

            View divider = LayoutInflater.from(context2).inflate(R.layout.hs__section_divider, null);
            rowToBeRemoved = new TableRow(context2);
            rowToBeRemoved.addView(divider);

            vh.suggestionsTable.addView(row);
            vh.suggestionsTable.addView(rowToBeRemoved);

            suggesstionItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click sends the suggestion's id and language together with the whole
                    // message.
                    listener.onMessageMenuClick(message, suggestion.id, suggestion.language);
                }
            });
        }

        vh.suggestionsTable.removeView(rowToBeRemoved); // remove the last divider

        MessageOptions messageOptions = message.getMessageOptions();
        // Visibility is set before the text here; the order does not matter, because both only
        // touch the date view.
        setVisible(vh.date, messageOptions.isDateVisible());
        if (messageOptions.isDateVisible()) {
            vh.date.setText(message.getFormattedDate());
        }
        vh.layout.setContentDescription(buildVoiceOverText(message));
    }

    /**
     * An empty body hides the text bubble entirely. Otherwise the bubble shape follows the
     * rounded-bubble option, and links in the text report back through the listener with this
     * message.
     */
    private void populateCommon(final SuggestionsViewHolder vh, final ConversationItem message) {
        if (StringUtils.isEmpty(message.body)) {
            vh.container.setVisibility(View.GONE);
        } else {
            vh.container.setVisibility(View.VISIBLE);
            vh.text.setText(formatHtml(message.body));
            MessageOptions messageOptions = message.getMessageOptions();
            int style = messageOptions.isRoundedBubble() ? R.drawable.hs__chat_bubble_rounded : R.drawable.hs__chat_bubble_admin;
            applyStyle(vh.container, style, R.attr.hs__chatBubbleAdminBackgroundColor);
            vh.container.setContentDescription(buildVoiceOverText(message));
            linkifyText(vh.text, new LinkClickListener() {
                @Override
                public void onLinkClicked(String url) {
                    if (listener != null) {
                        listener.onMessageTextAction(url, message);
                    }
                }
            });
        }
    }

    /**
     * Non-static inner holder; the table, bubble and date views are found once per inflated row.
     */
    protected final class SuggestionsViewHolder extends RecyclerView.ViewHolder {
        final View layout;
        final TableLayout suggestionsTable;
        final TextView text;
        final View container;
        final TextView date;

        SuggestionsViewHolder(View rowView) {
            super(rowView);
            layout = rowView.findViewById(R.id.admin_suggestion_message_layout);
            suggestionsTable = (TableLayout) rowView.findViewById(R.id.suggestionsListStub);
            text = (TextView) rowView.findViewById(R.id.admin_message_text);
            container = rowView.findViewById(R.id.admin_message_container);
            date = (TextView) rowView.findViewById(R.id.admin_date_text);
        }
    }

}
