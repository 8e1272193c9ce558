/*
 * Looks up the text bubble's date/time label, bubble layout and message text by id once, on top of
 * the views BubbleViewHolder2 finds, so that binders can reuse them.
 */
package com.dordavia.sling.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordavia.utter.mm.R;

public class ChatTextViewHolder extends BubbleViewHolder2 {
	// header views
	TextView dateTimeText2;

	// body views
	LinearLayout bubbleLayout2;
	TextView messageText;

	public ChatTextViewHolder(View aBaseView) {
		super(aBaseView);

		dateTimeText2 = (TextView) aBaseView.findViewById(R.id.tvDateTime);

		bubbleLayout2 = (LinearLayout) aBaseView.findViewById(R.id.llTextBubble);
		messageText = (TextView) aBaseView.findViewById(R.id.tvText);
	}
}
