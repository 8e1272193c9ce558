// Stands in for the support SDK's user-setup screen contract (the SDK is not served).
package com.helpshift.domain.conversation.setup;

public interface UserSetupView {
    void showOfflineError();

    void hideOfflineError();

    void showProgress();

    void hideProgress();

    void showDescription();

    void hideDescription();

    void startSetup();

    void skipSetup();
}
