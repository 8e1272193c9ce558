/*
 * Wraps the list of active courses and decides once, in the constructor, whether a see-all link
 * and divider are shown.
 */
package com.dordavia.sling.model.viewmodel;

import com.dordavia.sling.config.UserProductProgressController;

import java.util.ArrayList;

public class ActiveCourseViewModel {

    ArrayList<CourseViewModel> mCourses;
    boolean showSeeAllAndDivider = false;

    public ActiveCourseViewModel(ArrayList<CourseViewModel> courses) {
        mCourses = courses;
        // True only when the course count exceeds UserProductProgressController.maxRetries;
        // setCourses does not recompute it, and a null list throws here.
        showSeeAllAndDivider = mCourses.size() > UserProductProgressController.maxRetries ? true : false;
    }

    public boolean showSeeAllAndDivider() {
        return showSeeAllAndDivider;
    }

    public void setCourses(ArrayList<CourseViewModel> value) {
        this.mCourses = value;
    }

    public ArrayList<CourseViewModel> getCourses() {
        return mCourses;
    }
}
