/*
 * Renders DateMessage items as a system row showing the date text, with a larger top margin above
 * the first message. The view holder caches the TextView, and bindViewHolder sets the margin and
 * text on each bind.
 */
package com.helpshift.support.messages.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordavia.utter.mm.R;
import com.helpshift.conversation.domain.message.DateMessage;
import com.helpshift.util.ThemeUtils;

public class SystemMessageAdapter extends MessageAdapter<SystemMessageAdapter.SystemMessageViewHolder, DateMessage> {

    public SystemMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public SystemMessageViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__msg_system_layout, parent, false);
        return new SystemMessageViewHolder(view);
    }

    @Override
    public void bindViewHolder(SystemMessageViewHolder vh, DateMessage dateMessage) {
        // Both branches assign topMargin so recycled holders never keep the wrong gap: 18dp above
        // the first message, 2dp otherwise, converted to pixels and truncated to int. The cast
        // assumes the parent is a RecyclerView.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) vh.itemView.getLayoutParams();
        if (dateMessage.isFirstMessage) {
            layoutParams.topMargin = (int) ThemeUtils.dpToPx(context, 18.0f);
        } else {
            layoutParams.topMargin = (int) ThemeUtils.dpToPx(context, 2.0f);
        }
        vh.itemView.setLayoutParams(layoutParams);
        // The text is taken as formatted by the message; no locale handling happens here.
        vh.messageView.setText(dateMessage.getDateText());
    }

    public class SystemMessageViewHolder extends RecyclerView.ViewHolder {

        private final TextView messageView;

        public SystemMessageViewHolder(View itemView) {
            super(itemView);
            messageView = (TextView) itemView.findViewById(R.id.system_message);
        }

    }
}
