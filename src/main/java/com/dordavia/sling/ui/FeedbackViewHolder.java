/*
 * Extends BubbleViewHolder2 with the feedback text view and divider looked up in the bubble
 * layout.
 */
package com.dordavia.sling.ui;

import android.view.View;
import android.widget.TextView;

import com.dordavia.utter.mm.R;

public class FeedbackViewHolder extends BubbleViewHolder2 {

    TextView textView;
    View divider;

    public FeedbackViewHolder(View view) {
        super(view);
        textView = (TextView) view.findViewById(R.id.tvFeedbackText);
        divider = view.findViewById(R.id.vDiv);
    }
}
