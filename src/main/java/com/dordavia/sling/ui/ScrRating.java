/*
 * Shows the rating screen as a full-width dimmed overlay on a transparent window, with
 * RatingFragment inside it. onCreate looks up the session named by the session_id extra to pick
 * the other party's display name and the trend name, then passes the same extras on to the
 * fragment. initDialogs must run after setContentView, because it sets the toolbar as the action
 * bar and finds the header views.
 */
package com.dordavia.sling.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordavia.sling.UtterApp;
import com.dordavia.sling.database.SessionStore;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.model.Session;
import com.dordavia.utter.mm.R;

public class ScrRating extends BaseActivity implements OnScreenElementClickListener {

    private String tutorOrStudentName;
    private String trendName;
    private TextView userNameView;
    private TextView topicNameView;
    private ImageView recipientPicView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fully transparent background lets the content behind show through the dimmed window.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        setContentView(R.layout.scr_rating);
        initDialogs();
        Bundle intentData = getIntent().getExtras();

        if(intentData != null) {

            // -1 is used when the id is missing. A session is only used if the store returns one
            // for it.
            long sessionId = intentData.getLong("session_id", -1L);
            final Session session = SessionStore.getInstance().getSession(sessionId);

            if (session != null) {
                // The tutor's name is used when UtterApp.isDefaultUserType is true, and the
                // student's name otherwise.
                if(UtterApp.isDefaultUserType)
                    tutorOrStudentName = UtterUserStore.getInstance().getDisplayName(session.getTutorName());
                else
                    tutorOrStudentName = UtterUserStore.getInstance().getDisplayName(session.getStudentName());
                trendName = session.getTrendName();
            }
        }

        Fragment ratingFragment = new RatingFragment();
        // The fragment receives the same extras, so it sees session_id too.
        ratingFragment.setArguments(intentData);
        replaceFragment(ratingFragment, R.id.flContainer);

        // The window is stretched to the display width and the area behind it is dimmed by 0.8.
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        lp.dimAmount = 0.8f;
        getWindow().setAttributes(lp);
    }

    protected void initDialogs() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.chat_ab_back);
        }

        userNameView = (TextView) findViewById(R.id.tvUserName);
        topicNameView = (TextView) findViewById(R.id.tvTopicName);
        recipientPicView = (ImageView) findViewById(R.id.ivRecipientPic);
    }

    /**
     * Hides the action bar only if one exists, and then adds FLAG_FORCE_NOT_FULLSCREEN.
     */
    public void hideActionBar() {
        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ab.hide();
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    @Override
    public void onScreenElementClicked(View view) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if(itemId == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
