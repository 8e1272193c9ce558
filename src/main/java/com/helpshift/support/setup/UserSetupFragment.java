/*
 * Shows a waiting screen during user setup and passes itself as the UserSetupView to the
 * PollingHelper from the core API. Its show and hide methods toggle the progress bar, description
 * and offline banner. startSetup and skipSetup hand control to the parent's SupportController.
 * While resumed, a ConnectivityReceiver listens for connectivity broadcasts and the helper is told
 * the view is resumed. The receiver is removed in onPause, and the helper is told of
 * onDestroyView.
 */
package com.helpshift.support.setup;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dordavia.utter.mm.R;
import com.helpshift.domain.conversation.setup.UserSetupView;
import com.helpshift.domain.polling.PollingHelper;
import com.helpshift.network.ConnectivityReceiver;
import com.helpshift.support.controllers.SupportController;
import com.helpshift.support.fragments.SupportFragment;
import com.helpshift.support.fragments.SupportParentFragment;
import com.helpshift.support.util.DeviceUtils;
import com.helpshift.util.AppUtils;
import com.helpshift.util.ThemeUtils;

public class UserSetupFragment extends SupportFragment implements UserSetupView, ConnectivityReceiver.ConnectivityListener {

    private ProgressBar progressBar;
    private View progressDescription;
    private View offlineErrorView;
    private PollingHelper pollHelper;

    private ConnectivityReceiver networkReceiver;

    public static UserSetupFragment newInstance() {
        return new UserSetupFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hs__user_setup_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
        // bindViews runs first so pollHelper is set before anything later in the lifecycle, such
        // as onResume, uses it.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle(getString(R.string.hs__conversation_header));
        // A new receiver is created and registered on every resume and unregistered in onPause, so
        // each resume and pause pair registers exactly once.
        networkReceiver = new ConnectivityReceiver(getContext());
        networkReceiver.addListener(this);
        getActivity().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        pollHelper.onViewResumed();
    }

    @Override
    public void onDestroyView() {
        pollHelper.onViewDestroyed();
        super.onDestroyView();
    }

    private void bindViews(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        DeviceUtils.setAccentColor(getContext(), progressBar.getIndeterminateDrawable());
        progressDescription = view.findViewById(R.id.progress_description_text_view);
        offlineErrorView = view.findViewById(R.id.offline_error_view);

        ImageView infoIcon = (ImageView) view.findViewById(R.id.info_icon);
        ThemeUtils.tintDrawable(getContext(), infoIcon.getDrawable(), android.R.attr.textColorPrimary);

        // The helper is given this fragment as its view; onResume and onDestroyView report
        // lifecycle changes to it.
        pollHelper = AppUtils.getCoreApi().getPollingHelper(this);
    }

    @Override
    public void onPause() {
        // Undoes the registration made in onResume before the fragment leaves the resumed state.
        networkReceiver.removeListener(this);
        getActivity().unregisterReceiver(networkReceiver);
        super.onPause();
    }

    @Override
    public boolean allowsBackNavigation() {
        return true;
    }

    @Override
    public void showOfflineError() {
        offlineErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideOfflineError() {
        offlineErrorView.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showDescription() {
        progressDescription.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideDescription() {
        progressDescription.setVisibility(View.GONE);
    }

    @Override
    public void startSetup() {
        // Setup finishing is reported to the parent's SupportController rather than handled here.
        getSupportController().onUserSetupFinished();
    }

    @Override
    public void skipSetup() {
        getSupportController().onUserSetupSkipped();
    }

    private SupportController getSupportController() {
        // Requires the parent fragment to be a SupportParentFragment; any other parent makes this
        // cast throw ClassCastException.
        return ((SupportParentFragment) getParentFragment()).getSupportController();
    }

    @Override
    public void startPolling() {
        // Polling follows network state: starting reports the network as available to the helper,
        // and stopping reports it as unavailable.
        pollHelper.onNetworkAvailable();
    }

    @Override
    public void stopPolling() {
        pollHelper.onNetworkUnavailable();
    }
}
