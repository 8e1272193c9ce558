/*
 * Binds a plain text chat message into a reused bubble view. After the shared ChatBubble binding,
 * bind takes the view holder from the view's tag, then bindContent picks the bubble background
 * from the message's correct/incorrect status for the outgoing or incoming side. bind then sizes
 * and styles the message text. bind must run before bindContent, because bindContent reads the
 * holder field that bind sets.
 */
package com.dordavia.sling.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.dordavia.sling.model.ChatConversation;
import com.dordavia.utter.mm.R;

public class ChatTextBubbleBinder extends ChatBubble {

	private ChatTextViewHolder holder;
	
	public ChatTextBubbleBinder(ChatConversation aConversation) {
		super(aConversation);
	}

	@Override
	protected void bind(View aView, Context aContext, int aPosition, boolean aIsFirstOfType) {
		super.bind(aView, aContext, aPosition, aIsFirstOfType);

		// The view's tag must be a ChatTextViewHolder, or this cast throws.
		holder = (ChatTextViewHolder) aView.getTag();

		// bind common view
		bindContent();

		holder.messageText.setMaxWidth((int) aContext.getResources().getDimension(R.dimen.chat_conv_bubble_text_max_width));
		holder.messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

		setupText(holder.messageText);
		holder.messageText.setMaxWidth((int) aContext.getResources().getDimension(R.dimen.chat_conv_bubble_text_with_thumbs_max_width));
	}

	@Override
	protected void bindContent() {
		// -1 means no change, so a status outside 1 to 6 keeps the background the reused view
		// already had.
		int bubbleBackground = -1;
		switch (conversation.getCorrectIncorrectStatus()) {
		case 1:
			bubbleBackground = (isOutgoing ? R.drawable.chat_bubble_correct_right : R.drawable.chat_bubble_correct_left);
			break;
		case 2:
			bubbleBackground = (isOutgoing ? R.drawable.chat_bubble_wrong_right : R.drawable.chat_bubble_wrong_left);
			break;
		case 4:
			// correct bubble with the praise view shown
			bubbleBackground = (isOutgoing ? R.drawable.chat_bubble_correct_right : R.drawable.chat_bubble_correct_left);
			setViewVisible(holder.praiseLayout, true);
			break;
		case 3:
		case 5:
		case 6:
		   bubbleBackground = (isOutgoing ? R.drawable.chat_bubble_normal_right : R.drawable.chat_bubble_normal_left);
			break;
		}

		// change background
		if (bubbleBackground != -1) {
			holder.bubbleLayout.setBackgroundResource(bubbleBackground);
		}
	}
}
