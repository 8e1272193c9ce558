// Stands in for the support SDK's base of its screens (the SDK is not served): it gives the app context
// to AppUtils, adds the support screens' theme attributes to the host's theme (keeping the host's own),
// and sets the host's title.
package com.helpshift.support.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.dordavia.utter.mm.R;
import com.helpshift.util.AppUtils;

public class SupportFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppUtils.setContext(context);
        context.getTheme().applyStyle(R.style.Helpshift_ThemeOverlay, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldRefreshMenu()) {
            getActivity().invalidateOptionsMenu();
        }
    }

    public void setToolbarTitle(String title) {
        getActivity().setTitle(title);
    }

    public boolean shouldRefreshMenu() {
        return false;
    }

    /** Read by the host before it handles back itself. */
    public boolean allowsBackNavigation() {
        return false;
    }
}
