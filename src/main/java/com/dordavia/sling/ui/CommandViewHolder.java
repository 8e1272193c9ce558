/*
 * Extends the base bubble holder with the command layout container and the text view that
 * ChatConversationItem fills with the conversation's text.
 */
package com.dordavia.sling.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordavia.utter.mm.R;

public class CommandViewHolder extends BubbleViewHolder2 {
    LinearLayout container;
    TextView commandText;

    public CommandViewHolder(View itemView) {
        super(itemView);

        container = (LinearLayout) itemView.findViewById(R.id.llCommand);
        commandText = (TextView) itemView.findViewById(R.id.tvCmdText);
    }
}
