/*
 * Shows a system row in the conversation list reporting that messages were redacted.
 * createViewHolder inflates the redacted layout and wraps it in a holder that keeps its text view.
 * bindViewHolder casts the generic holder and item to the redacted types and sets that text from
 * the message's redacted count.
 */
package com.helpshift.support.messages.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordavia.utter.mm.R;
import com.helpshift.conversation.domain.message.ConversationItem;
import com.helpshift.conversation.domain.message.RedactedMessage;

public class RedactedMessageAdapter extends MessageAdapter {

    public RedactedMessageAdapter(Context context) {
        super(context);
    }

    public RedactedMessageHolder inflateHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.hs__msg_system_conversation_redacted_layout, parent, false);

        return new RedactedMessageHolder(view);
    }

    public void bindHolder(RedactedMessageHolder holder, RedactedMessage message) {
        int count = message.redactedCount;

        // A count above one uses the plural format with the count filled in, so 3 gives the
        // multiple-messages string with 3. A count of 1, 0 or less falls back to the singular
        // string, which takes no number.
        String statusString = message.redactedCount > 1 ? context.getString(R.string.hs__conversation_redacted_status_multiple, count) : context.getString(R.string.hs__conversation_redacted_status);

        holder.textView.setText(statusString);
    }

    public class RedactedMessageHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public RedactedMessageHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.conversation_redacted_view);
        }
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, ConversationItem item) {
        bindHolder((RedactedMessageHolder) holder, (RedactedMessage) item);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return inflateHolder(parent);
    }
}
