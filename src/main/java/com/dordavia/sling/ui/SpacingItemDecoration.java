/*
 * Spaces RecyclerView items as if they alternate between a left and a right column by adapter
 * position. Even positions get the wide edge gap on the left and the narrow gap toward the centre.
 * Odd positions get the reverse.
 */
package com.dordavia.sling.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dordavia.utter.mm.R;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private Context context;
    private int edgeSpacing = 0;
    private int centerSpacing = 0;

    public SpacingItemDecoration(Context context) {
        this.context = context;
        // Both gaps are read once as pixel sizes from the margin_10 and margin_5 dimensions.
        edgeSpacing = this.context.getResources().getDimensionPixelSize(R.dimen.margin_10);
        centerSpacing = context.getResources().getDimensionPixelSize(R.dimen.margin_5);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The position can be -1 (NO_POSITION) for a view being removed; -1 % 2 is -1, not 0, so
        // such a view takes the odd, right-column offsets.
        int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
        // Each item gets the edge gap on top and none at the bottom, so rows are separated by one
        // edge gap.
        outRect.top = edgeSpacing;
        if (itemPosition % 2 == 0) {
            outRect.left = edgeSpacing;
            outRect.right = centerSpacing;
        } else if (itemPosition % 2 != 0) {
            outRect.left = centerSpacing;
            outRect.right = edgeSpacing;
        }

        outRect.bottom = 0;
    }
}
