/*
 * Draws a drawable as a divider between items of a RecyclerView that uses a LinearLayoutManager.
 * getItemOffsets reads the layout orientation into a shared field and leaves room for the divider
 * before every item except the first. onDraw then uses that field to draw a vertical bar after
 * each visible child in horizontal lists, or a horizontal bar below each child in vertical lists.
 */
package com.dordavia.sling.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {


    private Drawable divider;

    /**
     * Set only in getItemOffsets; until then it stays 0, which equals
     * LinearLayoutManager.HORIZONTAL.
     */
    private int orientation;


    public DividerItemDecoration(Drawable divider) {
        this.divider = divider;
    }


    // Draws the dividers between the visible children.
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        if (orientation == LinearLayoutManager.HORIZONTAL) {
            drawVertical(c, parent);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        }

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);


        if (parent.getChildAdapterPosition(view) != 0) {


            // Casts the layout manager, so any manager that is not a LinearLayoutManager throws
            // here.
            orientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
            if (orientation == LinearLayoutManager.HORIZONTAL) {

                // The gap equals the drawable's intrinsic size, which the draw methods also use as
                // the bar's thickness, so bar and gap match.
                outRect.left = divider.getIntrinsicWidth();
            } else if (orientation == LinearLayoutManager.VERTICAL) {
                outRect.top = divider.getIntrinsicHeight();
            }

        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();

        // Stops one short of childCount so no bar is drawn after the last visible child; with a
        // single child the loop does nothing.
        for (int i = 0; i < childCount - 1; i++) {

            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);

        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);

        }
    }
}
