/*
 * Tracks the pager's last scroll state, position and offset so that a page selection during a
 * scroll moves the tab indicator to match.
 */
package com.dordavia.sling.ui.utils.views;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

public class TabLayoutPageListener extends TabLayout.TabLayoutOnPageChangeListener {

    /**
     * Last state from onPageScrollStateChanged, compared against SCROLL_STATE_IDLE in
     * onPageSelected.
     */
    int scrollState;
    int position;
    float positionOffset;
    private TabLayout tabLayout;

    public TabLayoutPageListener(TabLayout tabLayout){
        super(tabLayout);
        this.tabLayout = tabLayout;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
        scrollState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        this.position = position;
        this.positionOffset = positionOffset;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // While dragging or settling, snaps the indicator to the last reported position and
        // offset; when idle, only the base handling runs.
        if(scrollState != ViewPager.SCROLL_STATE_IDLE){
            tabLayout.setScrollPosition(this.position, this.positionOffset, true);
        }
    }
}
