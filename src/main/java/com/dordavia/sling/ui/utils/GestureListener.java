package com.dordavia.sling.ui.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dordavia.sling.ui.ChatConversationFragment;

/**
 * Flings on the chat list: up closes the tutor's menu drawer, down opens it.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    private final ChatConversationFragment fragment;

    public GestureListener(ChatConversationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only mostly vertical flings count. Screen y grows downward, so a negative velocityY is
        // an upward fling and gives 1.
        if (Math.abs(velocityY) > Math.abs(velocityX)) {
            fragment.updateDrawerState(velocityY < 0 ? 1 : 2);
        }
        // False leaves the fling unconsumed, so the list still scrolls.
        return false;
    }
}
