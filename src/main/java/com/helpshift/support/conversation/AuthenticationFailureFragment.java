/*
 * Shows a static screen for a failed authentication. onCreateView inflates a fixed layout,
 * onViewCreated tints its info icon with the theme's primary text colour, and onResume sets the
 * toolbar title to the conversation header. Returning true from shouldRefreshMenu asks for a menu
 * refresh.
 */
package com.helpshift.support.conversation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dordavia.utter.mm.R;
import com.helpshift.support.fragments.SupportFragment;
import com.helpshift.util.ThemeUtils;

public class AuthenticationFailureFragment extends SupportFragment {


    public static AuthenticationFailureFragment newInstance() {
        return new AuthenticationFailureFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.hs__authentication_failure_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ImageView infoIcon = (ImageView) view.findViewById(R.id.info_icon);
        ThemeUtils.tintDrawable(getContext(), infoIcon.getDrawable(), android.R.attr.textColorPrimary);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle(getString(R.string.hs__conversation_header));
    }

    @Override
    public boolean shouldRefreshMenu() {
        return true;
    }
}
