/*
 * Holds the views of one chat bubble row, each looked up once by id from the inflated row so later
 * binds skip repeated searches. ChatBubble.bind reads the holder back from the row view's tag, and
 * its update methods use these package-private fields; an id missing from the layout leaves its
 * field null.
 */
package com.dordavia.sling.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordavia.utter.mm.R;

public class BubbleViewHolder2 {
    LinearLayout conversationLayout;
    RelativeLayout bubbleLayout;
    TextView dateTimeText;
    ImageView statusIcon;
    LinearLayout thumbsSection;
    ImageView thumbsUpIcon;
    ImageView thumbsDownIcon;
    RelativeLayout praiseLayout;

    public BubbleViewHolder2(View view) {
        conversationLayout = (LinearLayout)view.findViewById(R.id.llConversation);
        bubbleLayout = (RelativeLayout) view.findViewById(R.id.rlBubble);
        dateTimeText = (TextView) view.findViewById(R.id.tvDateTime);
        statusIcon = (ImageView)view.findViewById(R.id.ivMessageStatus);
        thumbsSection = (LinearLayout)view.findViewById(R.id.llThumbsSection);
        thumbsUpIcon = (ImageView)view.findViewById(R.id.ivThumbsUp);
        thumbsDownIcon = (ImageView)view.findViewById(R.id.ivThumbsDown);
        praiseLayout = (RelativeLayout) view.findViewById(R.id.llPraise);
    }
}
