/*
 * Holds a single text view for a category title row, looked up once when the holder is created.
 */
package com.dordavia.sling.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dordavia.sling.ui.utils.views.TextView;
import com.dordavia.utter.mm.R;

public class TitleViewHolder extends RecyclerView.ViewHolder {

    TextView titleView;

    public TitleViewHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.tvCategoryTitle);
    }
}
