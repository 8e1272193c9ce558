/*
 * Shows the user's courses in a vertical RecyclerView. onCreateView wires the list to a
 * CourseAdapter backed by the fragment's initially empty courses list. Each onResume replaces that
 * list with fresh view models from UserProductProgressController, hands it to the adapter and
 * redraws, and starts analytics screen tracking that onPause stops.
 */
package com.dordavia.sling.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.config.UserProductProgressController;
import com.dordavia.sling.model.viewmodel.CourseViewModel;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;

public class ActiveCoursesFragment extends Fragment {

    RecyclerView courseList;

    CourseAdapter adapter;
    LinearLayoutManager layoutManager;
    Context context;
    View rootView;
    ArrayList<CourseViewModel> courses = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frg_active_courses, null);
        context = getActivity();

        courseList = (RecyclerView) rootView.findViewById(R.id.rvCourseList);

        layoutManager = new LinearLayoutManager(getActivity());
        courseList.setLayoutManager(layoutManager);
        // The adapter starts with the empty list, so rows appear only after onResume supplies
        // data.
        adapter = new CourseAdapter(getActivity(), courses, 2);
        courseList.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsManager.getInstance().trackScreen(getActivity(),
                "FrgActiveCourses",
                new TrackingEvent.Builder()
                        .setScreenName(getString(R.string.anl_scr_recent_courses))
                        .build());

        // Fetched on every resume rather than once, so the list reflects the controller's state
        // each time the fragment comes back to the foreground.
        courses = UserProductProgressController.getInstance().getCourseViewModels(getActivity());

        // The new list must go through setCourses because reassigning the field does not change
        // the list the adapter already holds; the null check covers an adapter not yet created.
        if (adapter != null) {
            adapter.setCourses(courses);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        AnalyticsManager.getInstance().stopScreen(getActivity(), "FrgActiveCourses");
    }
}
