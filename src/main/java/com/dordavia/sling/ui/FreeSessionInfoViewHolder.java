/*
 * Sets up a list row that shows the walkthrough items from CatalogueController as swipeable
 * fragment pages with a circle indicator. The pager is built once, in the constructor.
 */
package com.dordavia.sling.ui;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dordavia.sling.config.CatalogueController;
import com.dordavia.utter.mm.R;
import com.viewpagerindicator.CirclePageIndicator;

public class FreeSessionInfoViewHolder extends RecyclerView.ViewHolder {
    private int currentPosition = 0;
    WalkthroughPagerAdapter adapter;

    ImageView closeButton;
    ViewPager viewPager;
    CirclePageIndicator pageIndicator;

    public FreeSessionInfoViewHolder(View view) {
        super(view);

        closeButton = (ImageView) view.findViewById(R.id.ivCloseFreeSessionInfo);
        viewPager = (ViewPager) view.findViewById(R.id.vpFreeSessionsInfo);
        // The view's context must be a ScrCatalogue activity, whose support fragment manager hosts
        // the page fragments; any other context makes this cast throw.
        adapter = new WalkthroughPagerAdapter(((ScrCatalogue) view.getContext()).getSupportFragmentManager(), CatalogueController.getInstance().getSecondWalkthroughItems(view.getContext()));
        currentPosition = CatalogueController.getInstance().getSecondWalkthroughItems(view.getContext()).size();
        viewPager.setAdapter(adapter);
        // The limit equals the item count, so every walkthrough page stays created while the user
        // swipes.
        viewPager.setOffscreenPageLimit(currentPosition);
        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.vpFreeSessionsInfoIndicator);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setSnap(true);
    }

    /**
     * Only stores the value; the pager's shown page is not moved.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

}
