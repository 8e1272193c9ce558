/*
 * Binds the action label and the separator view that an action bubble needs, on top of the views
 * the base holder binds.
 */
package com.dordavia.sling.model.viewmodel.livechat;

import android.view.View;

import com.dordavia.sling.ui.utils.views.TextView;
import com.dordavia.utter.mm.R;

public class ActionBubbleViewHolder extends BubbleViewHolder {

    TextView tvActionLabel;
    View vActionSeparator;

    public ActionBubbleViewHolder(View inflatedView) {
        super(inflatedView);

        tvActionLabel = (TextView) inflatedView.findViewById(R.id.tvActionLabel);
        vActionSeparator = inflatedView.findViewById(R.id.vActionSeparator);
    }
}
