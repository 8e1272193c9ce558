package com.dordavia.sling.model.viewmodel.livechat;

import android.view.View;

/**
 * Uses only the shared row views, with no additions.
 */
public class TextBubbleViewHolder extends BubbleViewHolder {

    public TextBubbleViewHolder(View v) {
        super(v);
    }

}
