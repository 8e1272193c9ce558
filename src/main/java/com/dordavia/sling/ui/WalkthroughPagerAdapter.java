/*
 * Serves one WalkthroughItemFragment per walkthrough item to a ViewPager. Each fragment receives
 * its item's fields as arguments.
 */
package com.dordavia.sling.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dordavia.sling.model.catalogue.SecondWalkthroughItem;

import java.util.ArrayList;

public class WalkthroughPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<SecondWalkthroughItem> items = new ArrayList<SecondWalkthroughItem>();

    public WalkthroughPagerAdapter(FragmentManager fm, ArrayList<SecondWalkthroughItem> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so swapping
        // the list with setItems refreshes all pages.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int i) {
        // A new fragment is made for each position and gets its data only through these argument
        // keys. WalkthroughItemFragment must read the same key names.
        Bundle bundle = new Bundle();

        Fragment fragment = new WalkthroughItemFragment();
        bundle.putInt("EXTRA_KEY_SCREEN_POS", i);
        bundle.putString("EXTRA_KEY_DESC_TEXT", items.get(i).getDescription());
        bundle.putString("EXTRA_KEY_BTN_TEXT", items.get(i).getBtnText());
        bundle.putString("EXTRA_KEY_MEDIA_URL", items.get(i).getMediaUrl());
        bundle.putInt("EXTRA_KEY_RESOURCE_ID", items.get(i).getResourceId());
        bundle.putString("EXTRA_KEY_ACTION_TAG", items.get(i).getActionTag());
        bundle.putString("EXTRA_KEY_OFFER_TEXT", items.get(i).getOfferText());

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The pager only shows the new list after notifyDataSetChanged is called on this adapter.
     */
    public void setItems(ArrayList<SecondWalkthroughItem> items) {
        this.items = items;
    }
}
