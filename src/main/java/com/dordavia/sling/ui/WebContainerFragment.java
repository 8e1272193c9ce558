/*
 * Shows a web page in a WebView, with the activity title and the URL taken from the fragment
 * arguments. On resume it compares the title against the about-us, FAQ and privacy-policy labels.
 * Only on an exact match does it start screen tracking under the matching analytics name. On
 * pause, stopScreen is called under the same key.
 */
package com.dordavia.sling.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.utter.mm.R;

public class WebContainerFragment extends DialogHostFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_web_container, null);
        Bundle extras = getArguments();
        // Without arguments, the layout is returned with no title change and no page load.
        if (extras != null) {
            // A missing title falls back to the settings string.
            String title = extras.getString("EXTRA_AB_TITLE", getString(R.string.settings));
            getActivity().setTitle(title);

            String webUrl = extras.getString("EXTRA_WEB_PAGE_URL");
            WebView wvContainer = (WebView) rootView.findViewById(R.id.wvContainer);
            // The WebView is set to a software rendering layer before the page loads.
            wvContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            wvContainer.loadUrl(webUrl);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle extras = getArguments();
        if (extras != null) {
            // The title is read again with the same fallback, so the comparisons below match what
            // onCreateView set.
            String title = extras.getString("EXTRA_AB_TITLE", getString(R.string.settings));
            int anlScreenId = -1;
            // Exact equality against the localized labels; the settings fallback or any other
            // title leaves -1, so nothing is tracked.
            if (title.equals(getString(R.string.lbl_about_us))) {
                anlScreenId = R.string.anl_scr_about;
            } else if (title.equals(getString(R.string.lbl_faq))) {
                anlScreenId = R.string.anl_scr_faq;
            } else if (title.equals(getString(R.string.title_privacy_policy))) {
                anlScreenId = R.string.anl_scr_privacy_policy;
            }
            if (anlScreenId != -1) {
                AnalyticsManager.getInstance().trackScreen(getActivity(), "FrgWebContainer",
                        new TrackingEvent.Builder().setScreenName(getString(anlScreenId)).build());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // stopScreen runs on every pause, including when onResume tracked nothing.
        AnalyticsManager.getInstance().stopScreen(getActivity(), "FrgWebContainer");
    }
}
