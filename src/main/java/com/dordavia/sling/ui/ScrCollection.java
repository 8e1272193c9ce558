package com.dordavia.sling.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.dordavia.utter.mm.R;

/**
 * Drawer screen with the audio, image and note collections in tabs. Started with EXTRA_PICK_MODE
 * from a live session, a tap on an item sends it to session_id (or returns the note text) instead.
 */
public class ScrCollection extends NavDrawerActivity {

    public boolean isPickMode;
    public long sessionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_collection);

        // Pick mode is off unless the extra is set, and sessionId is -1 when no session was given.
        isPickMode = getIntent().getBooleanExtra("EXTRA_PICK_MODE", false);
        sessionId = getIntent().getLongExtra("session_id", -1);
        if (isPickMode) {
            setTitle(R.string.scr_title_collection);
        } else {
            showTitle(getString(R.string.scr_title_collection));
        }

        // The tab count is the length of this array, but every position from 2 on gets the notes
        // tab. With three titles, positions 0, 1 and 2 give audio, images and notes.
        final String[] titles = getResources().getStringArray(R.array.scr_collection_tabs);
        ViewPager pager = (ViewPager) findViewById(R.id.vpCollection);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return CollectionAudioFragment.newInstance();
                    case 1:
                        return CollectionImagesFragment.newInstance();
                    default:
                        return CollectionNotesFragment.newInstance();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            // The tabs use the host from setUserVisibleHint(true), so a page is made primary only
            // once it is attached; the next layout pass does it.
            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                if (((Fragment) object).isAdded()) {
                    super.setPrimaryItem(container, position, object);
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // EXTRA_TAB defaults to 0, the audio tab, and ViewPager clamps an index outside the tabs.
        // The tabs are linked afterwards, so they start on the pager's current page.
        pager.setCurrentItem(getIntent().getIntExtra("EXTRA_TAB", 0));
        ((TabLayout) findViewById(R.id.tlCollection)).setupWithViewPager(pager);
    }

    public void showFileTooLargeDialog() {
        showDialog(new ConfirmationDialog(this, 0, getString(R.string.scr_msg_file_too_large), getString(R.string.dlg_btn_ok), true, null));
    }
}
