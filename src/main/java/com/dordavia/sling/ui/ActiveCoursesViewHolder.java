/*
 * Holds the views of a list row made of a title, a nested course list and a see-all link. The
 * holder listens for clicks on the see-all text itself, records an analytics event for the click,
 * and then opens the full active-courses screen.
 */
package com.dordavia.sling.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.ui.utils.views.TextView;
import com.dordavia.utter.mm.R;

public class ActiveCoursesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView titleText;
    RecyclerView coursesList;
    TextView seeAllText;
    View seeAllDivider;

    public ActiveCoursesViewHolder(View itemView) {
        super(itemView);
        titleText = (TextView) itemView.findViewById(R.id.tvActiveCourses);
        seeAllText = (TextView) itemView.findViewById(R.id.ivSeeAll);
        coursesList = (RecyclerView) itemView.findViewById(R.id.rvActiveCourses);
        seeAllDivider = (View) itemView.findViewById(R.id.vSeeAllDivider);
        // Only the see-all text is registered with this listener, so onClick receives just that
        // id. The row and the nested list get no click handling here.
        seeAllText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSeeAll:
                // Tracking runs before the activity starts, so the click is recorded even if the
                // launch that follows throws.
                AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("Catalogue",
                        "BTN_CLICKED",
                        v.getContext().getResources().getString(R.string.anl_recent_course_see_all_clicked)).build());

                Intent intent = new Intent(v.getContext(), ScrActiveCourses.class);
                v.getContext().startActivity(intent);
                break;
        }
    }
}
