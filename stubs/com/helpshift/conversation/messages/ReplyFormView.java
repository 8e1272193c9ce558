// Stands in for the support SDK's new-conversation form contract (the SDK is not served): what the reply
// form presenter tells the form to show.
package com.helpshift.conversation.messages;

interface ReplyFormView {
    void clearDescriptionError();

    void clearEmailError();

    void clearNameError();

    void disableAnonymousMode();

    void disableAttachment();

    void enableAnonymousMode();

    void enableAttachment();

    void hideAttachment();

    void hideCheckbox();

    void hideProgress();

    void hideSendToggle();

    void highlightDescription();

    void setDescriptionText(String text);

    void setEmailText(String text);

    void setNameText(String text);

    void showAttachment(String label, String key, Long time);

    void showCheckbox();

    void showDescriptionEmptyError();

    void showDescriptionInvalidEmailError();

    void showEmailEmptyError();

    void showEmailSpecialCharactersError();

    void showNameEmptyError();

    void showNameSpecialCharactersError();

    void showNameTooShortError();

    void showProgress();

    void showSendToggle();
}
