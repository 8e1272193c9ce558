/*
 * Navigation-drawer screen, titled with the courses label, that places an ActiveCoursesFragment
 * into its flContainer frame.
 */
package com.dordavia.sling.ui;

import android.os.Bundle;

import com.dordavia.utter.mm.R;

public class ScrActiveCourses extends NavDrawerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_active_courses);

        setTitle(getString(R.string.lbl_your_courses));

        replaceFragment(new ActiveCoursesFragment(), R.id.flContainer);

    }
}
