/*
 * Hosts a scrolling container of response buttons and shows a bottom shadow hint while
 * shadowEnabled is set. A scroll listener hides the shadow once the content has been scrolled to
 * its end, and shows it again when scrolled back to the top.
 */
package com.dordavia.sling.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordavia.utter.mm.R;

public class ResponseButtonsFragment extends Fragment {

    NestedScrollView scrollView;
    View rootView;
    View shadowBottom;
    /**
     * Off by default, so the scroll listener changes nothing until setShadowEnabled(true) is
     * called.
     */
    boolean shadowEnabled = false;

    public void setShadowEnabled(boolean shadowEnabled){
        this.shadowEnabled = shadowEnabled;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_response_buttons, container, false);
        shadowBottom = rootView.findViewById(R.id.shadowBottom);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.svContainer);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // distance between the bottom of the content and the bottom of the visible area
                int diff = (scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom()
                        - (scrollView.getHeight() + scrollView.getScrollY()));
                // Visibility changes only at the two ends. For example, a child bottom of 1500, a
                // height of 600 and scrollY 900 give diff 0, which hides the shadow. Positions in
                // between leave it as it was.
                if (shadowEnabled) {
                    if (diff == 0) {
                        hideShadow();
                    } else if (scrollY == 0) {
                        showShadow();
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requests a redraw of the new view once it has been created.
        view.invalidate();
    }

    public void showShadow(){
        shadowBottom.setVisibility(View.VISIBLE);
    }

    public void hideShadow(){
        shadowBottom.setVisibility(View.GONE);
    }
}
