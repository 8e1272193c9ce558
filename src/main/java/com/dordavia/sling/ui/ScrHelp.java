/*
 * Opens the support conversation screen, titled from EXTRA_TITLE, and on first creation adds a
 * ConversationFragment built from the intent's prefill text and metadata, with history shown.
 */
package com.dordavia.sling.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dordavia.utter.mm.R;
import com.helpshift.support.conversation.ConversationFragment;

/**
 * The help conversation with support, opened with a title and, optionally, a prefilled reply and
 * metadata for the conversation.
 */
public class ScrHelp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_help);
        setTitle(getIntent().getStringExtra("EXTRA_TITLE"));
        // Only on a fresh start: after recreation the fragment manager restores the fragment, so
        // adding it again would stack a second one.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putBoolean("show_conv_history", true);
            args.putString("prefill_text", getIntent().getStringExtra("EXTRA_PREFILL_TEXT"));
            args.putSerializable("metadata", getIntent().getSerializableExtra("EXTRA_METADATA"));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flContainer, ConversationFragment.newInstance(args)).commit();
        }
    }
}
