/*
 * Renders a conversation entry as a command bubble: the base bind runs first, then the
 * conversation text is written into the CommandViewHolder kept in the view's tag.
 */
package com.dordavia.sling.ui;

import android.content.Context;
import android.view.View;

import com.dordavia.sling.model.ChatConversation;

public class ChatConversationItem extends ChatBubble {
    private CommandViewHolder commandHolder;

    @Override
    protected void bindContent() {
        // DO NOTHING HERE.
    }

    public ChatConversationItem(ChatConversation conversation) {
        super(conversation);
    }

    @Override
    protected void bind(View view, Context context, int position, boolean firstItem) {
        super.bind(view, context, position, firstItem);
        // The view's tag must already hold a CommandViewHolder, otherwise this cast fails.
        commandHolder = (CommandViewHolder) view.getTag();
        String text = conversation.getText();
        commandHolder.commandText.setText(text);
    }

}
