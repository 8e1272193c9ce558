/*
 * Drawer screen for live sessions: it sets its layout and title, then places a new ChatsFragment
 * in the layout's container on each create.
 */
package com.dordavia.sling.ui;

import android.os.Bundle;

import com.dordavia.utter.mm.R;

/**
 * Drawer screen that lists the live sessions in ChatsFragment.
 */
public class ScrChats extends NavDrawerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_chats);
        showTitle(getString(R.string.scr_title_live_sessions));

        replaceFragment(new ChatsFragment(), R.id.flContainer);
    }
}
