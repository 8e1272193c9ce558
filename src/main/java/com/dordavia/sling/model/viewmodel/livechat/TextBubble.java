package com.dordavia.sling.model.viewmodel.livechat;

import android.content.Context;
import android.util.TypedValue;

import com.dordavia.sling.model.livechat.LiveChatConversation;
import com.dordavia.utter.mm.R;

/**
 * Binds a plain text message. It applies the font size from preferences, then picks a background
 * for the side and the correct/incorrect status, and shows the praise view only for status 4.
 * Unlike the image bubble, it also maps status 6 to the normal background.
 */
public class TextBubble extends Bubble {
    private TextBubbleViewHolder textBubbleViewHolder;

    public TextBubble(LiveChatConversation conversation) {
        super(conversation);
    }

    @Override
    public void render(Context context, BubbleViewHolder holder, int position, boolean isActiveChat) {
        super.render(context, holder, position, isActiveChat);
        textBubbleViewHolder=(TextBubbleViewHolder) holder;
        // The size is read as a dip value, so the default of 16 becomes 16 dip.
        textBubbleViewHolder.tvText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);
        // Called after the holder is assigned, because setBackground reads textBubbleViewHolder.
        setBackground();
    }

    @Override
    protected void setBackground() {
        int backgroundDrawableId=-1;
        toggleVisibility(textBubbleViewHolder.llPraise, false);
        switch (conversation.getCorrectIncorrectStatus()) {
            case 3:
            case 5:
                backgroundDrawableId=isMine() ? R.drawable.chat_bubble_normal_right : R.drawable.chat_bubble_normal_left;
                break;
            case 1:
                backgroundDrawableId=R.drawable.chat_bubble_correct_right;
                if (!isMine()) backgroundDrawableId=R.drawable.chat_bubble_correct_left;
                break;
            case 2:
                backgroundDrawableId=R.drawable.chat_bubble_wrong_right;
                if (!isMine()) backgroundDrawableId=R.drawable.chat_bubble_wrong_left;
                break;
            case 4:
                backgroundDrawableId=R.drawable.chat_bubble_correct_right;
                if (!isMine()) backgroundDrawableId=R.drawable.chat_bubble_correct_left;
                toggleVisibility(textBubbleViewHolder.llPraise, true);
                break;
            case 6:
                backgroundDrawableId=isMine() ? R.drawable.chat_bubble_normal_right : R.drawable.chat_bubble_normal_left;
                break;

        }
        if (backgroundDrawableId != -1)
            textBubbleViewHolder.rlBubble.setBackgroundResource(backgroundDrawableId);
    }

}
