/*
 * Renders the row showing a conversation's publish id and offers the id through a context menu.
 * createViewHolder registers the holder as the label's context-menu listener once; bindViewHolder
 * sets the top margin, label text and accessibility text per item; when the menu is created, the
 * id taken from the label's displayed text goes to ChatItemListener.onContextMenuAction.
 */
package com.helpshift.support.messages.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordavia.utter.mm.R;
import com.helpshift.conversation.domain.message.PublishIdMessage;
import com.helpshift.util.ThemeUtils;

public class PublishIdAdapter extends MessageAdapter<PublishIdAdapter.PublishIdViewHolder, PublishIdMessage> {

    public PublishIdAdapter(Context context) {
        super(context);
    }

    @Override
    public PublishIdViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__msg_publish_id_layout, parent, false);
        PublishIdViewHolder viewHolder = new PublishIdViewHolder(view);
        // Done once per holder rather than per bind, since the listener is the holder and reads
        // the label's text at menu time.
        viewHolder.registerContextMenu();
        return viewHolder;
    }

    @Override
    public void bindViewHolder(PublishIdViewHolder vh, PublishIdMessage publishIdMessage) {
        // Mutates the existing LayoutParams in place and assumes the holder sits inside a
        // RecyclerView. Both branches assign the margin so recycled holders are reset: 18dp
        // converted to pixels above the first message, none otherwise.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) vh.itemView.getLayoutParams();
        if (publishIdMessage.isFirstMessage) {
            layoutParams.topMargin = (int) ThemeUtils.dpToPx(context, 18.0f);
        } else {
            layoutParams.topMargin = 0;
        }
        vh.itemView.setLayoutParams(layoutParams);
        // The body is formatted into a string resource, and the context menu later recovers the id
        // from this displayed text, not from the message.
        vh.publishIdLabel.setText(context.getString(R.string.hs__conversation_issue_id_header, publishIdMessage.body));

        String contentDescription =
                context.getString(R.string.hs__conversation_publish_id_voice_over, publishIdMessage.body);
        vh.publishIdLabel.setContentDescription(contentDescription);
    }

    public class PublishIdViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

        private final TextView publishIdLabel;

        public PublishIdViewHolder(View itemView) {
            super(itemView);
            publishIdLabel = (TextView) itemView.findViewById(R.id.issue_publish_id_label);
        }

        void registerContextMenu() { publishIdLabel.setOnCreateContextMenuListener(this); }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            if(listener != null) {
                // the part after '#' is handed to the listener
                String publishIdTxt = ((TextView)v).getText().toString();
                // split on "#" with no '#' present gives one piece, so no callback is made; for
                // "A#B#C" only "B" is passed.
                String[] publishIdTxtSplit = publishIdTxt.split("#");
                if(publishIdTxtSplit.length > 1) {
                    listener.onContextMenuAction(menu, publishIdTxtSplit[1]);
                }
            }
        }
    }

}
