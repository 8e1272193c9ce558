/*
 * Finds the child views of one chat row a single time, when the row is created, so binding does no
 * further lookups. Fields are package-private so the bubble classes can use them directly.
 */
package com.dordavia.sling.model.viewmodel.livechat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordavia.utter.mm.R;

public class BubbleViewHolder extends RecyclerView.ViewHolder{
    LinearLayout llConversation;
    RelativeLayout rlBubble;
    RelativeLayout rlTextContainer;
    View vCorrectedTextSeparator;
    LinearLayout llCorrectedTextBubble;
    public TextView tvText;
    public TextView tvCorrectedText;
    public TextView tvTime;
    ImageView ivMessageStatus;
    ImageView ivThumbsUp, ivThumbsDown;
    RelativeLayout llPraise;
    LinearLayout llThumbsSection;

    /**
     * Views missing from the inflated layout are left null. Bubble code relies on this:
     * toggleVisibility skips null views, and isCorrectionNotSupported checks for them.
     */
    public BubbleViewHolder(View v) {
        super(v);
        llConversation =(LinearLayout) v.findViewById(R.id.llConversation);
        rlBubble =(RelativeLayout) v.findViewById(R.id.rlBubble);
        rlTextContainer =(RelativeLayout) v.findViewById(R.id.rlTextContainer);
        tvTime =(TextView) v.findViewById(R.id.tvDateTime);
        ivMessageStatus=(ImageView) v.findViewById(R.id.ivMessageStatus);
        llThumbsSection =(LinearLayout) v.findViewById(R.id.llThumbsSection);
        ivThumbsUp =(ImageView) v.findViewById(R.id.ivThumbsUp);
        ivThumbsDown =(ImageView) v.findViewById(R.id.ivThumbsDown);
        llPraise=(RelativeLayout) v.findViewById(R.id.llPraise);
        vCorrectedTextSeparator=v.findViewById(R.id.vCorrectedTextSeparator);
        llCorrectedTextBubble=(LinearLayout) v.findViewById(R.id.llCorrectedTextBubble);
        tvText=(TextView) v.findViewById(R.id.tvText);
        tvCorrectedText=(TextView) v.findViewById(R.id.tvCorrectedText);
    }

}
