// Stands in for the support SDK's user-setup polling (the SDK is not served). The in-memory server sets
// the user up at once, so setup ends as soon as the device is online.
package com.helpshift.domain.polling;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.helpshift.domain.conversation.setup.UserSetupView;
import com.helpshift.util.AppUtils;

public class PollingHelper {
    private UserSetupView view;

    public PollingHelper(UserSetupView view) {
        this.view = view;
    }

    public void onViewResumed() {
        view.showProgress();
        view.showDescription();
        NetworkInfo network = ((ConnectivityManager) AppUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            onNetworkAvailable();
        } else {
            onNetworkUnavailable();
        }
    }

    public void onViewDestroyed() {
        view = null;
    }

    public void onNetworkAvailable() {
        view.hideOfflineError();
        view.hideProgress();
        view.hideDescription();
        view.startSetup();
    }

    public void onNetworkUnavailable() {
        view.hideProgress();
        view.showOfflineError();
    }
}
