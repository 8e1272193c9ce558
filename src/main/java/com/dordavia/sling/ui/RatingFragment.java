/*
 * Shows a report for one finished chat session with a star rating, and submits that rating before
 * closing the activity. The session id comes from the fragment arguments in onCreate and is saved
 * to and restored from instance state. onCreateView looks the session up and binds views, the
 * back-press handler and the hidden action bar only when the session exists. Default-type users
 * whose session ran long enough also get a delayed plan reload. Rating changes control the submit
 * button, and a submit sends the rating to ChatController and finishes the activity.
 */
package com.dordavia.sling.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.common.framework.logging.Logger;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.config.ChatController;
import com.dordavia.sling.config.SubscriptionController;
import com.dordavia.sling.database.SessionStore;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.model.Session;
import com.dordavia.sling.model.SessionReport;
import com.dordavia.sling.network.AppConfig;
import com.dordavia.sling.util.AvailabilityStatus;
import com.dordavia.sling.util.BackgroundHandler;
import com.dordavia.sling.util.ImageUtil;
import com.dordavia.sling.util.SessionStatus;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

public class RatingFragment extends DialogHostFragment implements View.OnClickListener, RatingBar.OnRatingBarChangeListener, BaseActivity.BackPressHandler
{
    /**
     * Static, so the value is shared by all instances; onCreate resets it to 0 so a new screen
     * does not start with an old rating.
     */
    private static int selectedRating = 0;
    private RatingBar ratingBar;
    private Button submitButton;
    private View rootView;
    private TextView secondsSpokenView;
    private TextView wordsWrittenView;
    private TextView trendingTopicView;
    private TextView rateTitleView;
    private TextView sessionReportTitleView;
    private ScrRating ratingActivity;
    private long sessionId;
    private BackgroundHandler delayHandler = new BackgroundHandler();
    /**
     * Reloads subscription plans; onCreateView schedules it after a delay.
     */
    private Runnable sessionEndTask = new Runnable() {
        
        @Override
        public void run()
        {
            SubscriptionController.getInstance().reloadPlans();
        }
    };
    
    /**
     * Set only when the arguments report a remote end: the cancelled message if the session was
     * cancelled, else the ended-remotely message; otherwise it stays null.
     */
    private String endMessage = null;
    /**
     * Also decides the status sent with a non-default user's rating: null when cancelled,
     * COMPLETED otherwise.
     */
    private boolean sessionCancelled;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        selectedRating = 0;
        Bundle bundle = getArguments();
        if(bundle != null)
        {
            boolean isSessionEndedRemotely = bundle.getBoolean("EXTRA_IS_SESSION_ENDED_REMOTELY", false);
            if(isSessionEndedRemotely)
            {
                sessionCancelled = bundle.getBoolean("EXTRA_IS_SESSION_CANCELLED", false);
                if(sessionCancelled)
                {
                    endMessage = this.getString(R.string.dlg_msg_chat_cancelled);
                }
                else
                {
                    endMessage = this.getString(R.string.dlg_msg_chat_ended_remotely);
                }
            }
            // A missing session_id gives -1, which the session lookup in onCreateView is then
            // asked to resolve.
            sessionId = bundle.getLong("session_id", -1);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Logger.log(4, "FrgRating", "onSaveInstanceState: sessionId = " + sessionId);
        outState.putLong("SESSION_ID", sessionId);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        Logger.log(4, "FrgRating", "onActivityCreated: savedInstanceState = " + (savedInstanceState == null ? "NULL" : "non NULL"));
        if(savedInstanceState != null)
        {
            // onActivityCreated runs after onCreateView, so the session lookup there has already
            // used the id read from the arguments in onCreate.
            sessionId = savedInstanceState.getLong("SESSION_ID");
            Logger.log(4, "FrgRating", "onActivityCreated: mSessionId = " + sessionId);
        }
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host must be a ScrRating; any other activity fails here with a ClassCastException.
        ratingActivity = (ScrRating) activity;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.frg_report_and_rating, null);
        
        Session session = SessionStore.getInstance().getSession(sessionId);
        
        if(session != null)
        {
            ratingActivity.setBackPressHandler(this);
            bindViews();
            ratingActivity.hideActionBar();
            if(UtterApp.isDefaultUserType)
            {
                // The duration is end time minus start time, e.g. start 1000 and end 601000 give
                // 600000, which meets the threshold.
                long sessionDuration = session.getSessionEndTime() - session.getSessionStartTime();
                if(sessionDuration >= 600000)
                {
                    // Removing any earlier copy first keeps at most one pending plan reload, even
                    // if the view is created again.
                    delayHandler.removeCallbacks(sessionEndTask);
                    delayHandler.postDelayed(sessionEndTask, 40000);
                }
            }
        }
        
        return rootView;
        
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        AnalyticsManager.getInstance().trackScreen(getActivity(), "FrgRating", new TrackingEvent.Builder().setScreenName(getString(R.string.anl_scr_rating)).build());
    }
    
    private void bindViews()
    {
        trendingTopicView = (TextView) rootView.findViewById(R.id.tvTrendingTopic);
        // Looks the session up again by id; this runs only from onCreateView after that lookup
        // returned non-null.
        trendingTopicView.setText(SessionStore.getInstance().getSession(sessionId).getTrendName());
        wordsWrittenView = (TextView) rootView.findViewById(R.id.tvWordsWrittenCount);
        secondsSpokenView = (TextView) rootView.findViewById(R.id.tvSecondsSpokenCount);
        ratingBar = (RatingBar) rootView.findViewById(R.id.rating_bar);
        ratingBar.setOnRatingBarChangeListener(this);
        submitButton = (Button) rootView.findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(this);
        submitButton.setAlpha(0.5f);
        submitButton.setEnabled(false);
        
        rateTitleView = (TextView) rootView.findViewById(R.id.tvRateTitle);
        sessionReportTitleView = (TextView) rootView.findViewById(R.id.tvSessionReportTitle);
        
        ImageView imgView = (ImageView) rootView.findViewById(R.id.ivProfilePic);
        int photoWidth = (int) UtterApp.appContext.getResources().getDimension(R.dimen.session_report_photo_width);
        Bitmap profilePic = ImageUtil.decodeSampledBitmap(UtterUserStore.getInstance()
                .getUser(UtterUserStore.getInstance().getLatestOtherUserName()).getProfilePhotoPath(), photoWidth, photoWidth);
        // When the other user's photo cannot be decoded, the bundled default profile drawable is
        // shown instead.
        imgView.setImageBitmap(profilePic == null ? BitmapFactory.decodeResource(getResources(), R.drawable.chats_profile) : profilePic);
        
        populateReport();
        // The report title always shows the ended-remotely text, whatever endMessage holds.
        sessionReportTitleView.setText(R.string.dlg_msg_chat_ended_remotely);
        
        if(UtterApp.isDefaultUserType)
        {
            rateTitleView.setText(R.string.str_rate_your_tutor);
        }
        else
        {
            rateTitleView.setText(R.string.str_rate_your_learner);
        }
    }
    
    private void populateReport()
    {
        SessionReport report = ChatController.getInstance().buildSessionReport(sessionId);
        if(report != null)
        {
            // Counts stay at their layout text when no report can be built for this session.
            wordsWrittenView.setText("" + report.getTotalWordsWritten());
            secondsSpokenView.setText("" + report.getTotalSecondsSpoken());
        }
    }
    
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
    {
        // The cast truncates, e.g. 2.5 stars becomes 2 and 0.5 becomes 0, and 0 keeps submit
        // dimmed and disabled.
        selectedRating = (int) rating;
        if(selectedRating > 0)
        {
            submitButton.setAlpha(1);
            submitButton.setEnabled(true);
        }
        else
        {
            submitButton.setAlpha(0.5f);
            submitButton.setEnabled(false);
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.btnSubmit:
                AnalyticsManager.getInstance().trackEvent(
                        new TrackingEvent.Builder("Rating", "BTN_CLICKED", getString(R.string.anl_submit_btn_clicked)).build());
                if(UtterApp.isDefaultUserType)
                {
                    // Default-type users send no session status; others send COMPLETED unless the
                    // session was cancelled.
                    ChatController.getInstance().submitRating(sessionId, selectedRating, null);
                }
                else
                {
                    ChatController.getInstance().submitRating(sessionId, selectedRating, sessionCancelled ? null : SessionStatus.COMPLETED);
                }
                
                // The activity closes right after the call, without waiting for any submit result.
                getActivity().finish();
                break;
            
            default:
                break;
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        AnalyticsManager.getInstance().stopScreen(getActivity(), "FrgRating");
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Only non-default users are set back to AVAILABLE when the fragment is destroyed.
        if(!UtterApp.isDefaultUserType)
        {
            AppConfig.getInstance().setUserPresenceStatus(AvailabilityStatus.AVAILABLE);
        }
    }
    
    @Override
    public boolean handleBackPress()
    {
        // Each back press shows the centered rate-and-submit toast and returns true.
        UiUtils.showToast(R.string.lbl_please_rate_and_submit, Toast.LENGTH_SHORT, Gravity.CENTER);
        return true;
    }
}
