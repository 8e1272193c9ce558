/*
 * Turns RecyclerView scroll events into three position callbacks: top reached, bottom reached and
 * not at bottom. Each callback is posted to the given Handler, so it runs after the current scroll
 * dispatch. A check runs whenever scrolling goes idle, and on scroll events while no check is
 * pending. The bottom is detected when the last laid-out child is the last item, and the top when
 * the list cannot scroll further up.
 */
package com.helpshift.support.conversation;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Set by each check made from onScrolled and cleared on every scroll state change. This limits
     * the checks during continuous scrolling.
     */
    private boolean scrollPending = false;

    private final Handler handler;
    private final ScrollCallback callback;

    interface ScrollCallback {
        /** Called when the top of the scrolling region is reached. */
        void onTopReached();

        /** Called when the bottom of the scrolling region is reached. */
        void onBottomReached();

        /** Called when the bottom of the scrolling region is not reached. */
        void onNotAtBottom();
    }

    public ScrollListener(Handler handler, ScrollCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Any state change re-arms onScrolled. Idle also triggers a check, so resting positions
        // are always reported.
        scrollPending = false;
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            checkScrollPosition(recyclerView);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // A check runs only when none is pending, or when a scroll event arrives while idle, such
        // as after a programmatic jump.
        if (!scrollPending || recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            scrollPending = true;
            checkScrollPosition(recyclerView);
        }

    }

    private void checkScrollPosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // This defaults to true, so a missing layout manager, no children or an unknown position
        // counts as being at the bottom.
        boolean bottomReached = true;

        if (layoutManager != null) {
            int itemCount = layoutManager.getItemCount();

            int childCount = layoutManager.getChildCount();
            if (childCount > 0) {
                View bottomChild = layoutManager.getChildAt(childCount - 1);
                if (bottomChild != null) {
                    int bottomChildPosition = layoutManager.getPosition(bottomChild);
                    if (bottomChildPosition != RecyclerView.NO_POSITION) {
                        // Example: with 20 items, a last child at position 19 is the bottom, while
                        // one at position 17 is not.
                        if (itemCount != bottomChildPosition + 1) {
                            bottomReached = false;
                        }
                    }
                }
            }
        }

        final boolean finalBottomReached = bottomReached;

        // The top callback is independent of the bottom check. A list too short to scroll reports
        // both top and bottom.
        if (!recyclerView.canScrollVertically(-1)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onTopReached();
                }
            });
        }

        // Exactly one of onBottomReached or onNotAtBottom is posted per check.
        if (finalBottomReached) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onBottomReached();
                }
            });
        }

        if (!finalBottomReached) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onNotAtBottom();
                }
            });
        }
    }
}
