/*
 * Displays one course cell and, on tap, records an analytics event, saves the course as the
 * current selection in CatalogueController and opens the home screen. The cell's root layout is
 * the click target, and the course data comes from the CourseViewModel stored in that layout's
 * tag.
 */
package com.dordavia.sling.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.model.viewmodel.CourseViewModel;
import com.dordavia.sling.ui.utils.views.TextView;
import com.dordavia.utter.mm.R;

public class CourseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ImageView courseImage;
    TextView courseName;
    TextView courseStatus;
    ProgressBar progressBar;
    LinearLayout container;
    /**
     * Defaults to 1, which keeps the catalogue analytics label; setSourceType(2) switches the
     * click to the see-all label.
     */
    int sourceType = 1;

    public CourseViewHolder(View itemView) {
        super(itemView);

        courseImage = (ImageView) itemView.findViewById(R.id.ivCourseImage);
        courseName = (TextView) itemView.findViewById(R.id.tvCourseName);
        courseStatus = (TextView) itemView.findViewById(R.id.tvCourseStatus);
        progressBar = (ProgressBar) itemView.findViewById(R.id.pbCourseProgress);
        container = (LinearLayout) itemView.findViewById(R.id.llParent);
        // The holder handles clicks itself, and onClick acts only for this container's id.
        container.setOnClickListener(this);
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.llParent:
                String analyticsValue = v.getContext().getResources().getString(R.string.anl_recent_course_item_clicked_from_catalogue);
                // Source type 2 means the item was opened from the "see all" screen
                if (sourceType == 2) analyticsValue = v.getContext().getResources().getString(R.string.anl_recent_course_item_clicked_from_see_all);
                AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("Catalogue", "BTN_CLICKED", analyticsValue).build());
                // The tag must be a CourseViewModel set during binding; otherwise the cast or the
                // getters below fail.
                CourseViewModel courseViewModel = (CourseViewModel) v.getTag();
                Intent intent = new Intent(v.getContext(), ScrHome.class);
                // Saved before startActivity, so the selection is already in place when the new
                // screen is launched.
                CatalogueController.getInstance().saveCurrentSelection(courseViewModel.getProductId(), courseViewModel.getCategoryId(), courseViewModel.getCatalogueId());
                v.getContext().startActivity(intent);
                break;
        }
    }
}
