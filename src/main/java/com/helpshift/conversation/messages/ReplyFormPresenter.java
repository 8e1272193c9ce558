/*
 * Connects form widgets to a ReplyFormView: each setter registers the presenter as that widget's
 * listener and keeps the widget. Every change is handled in a task posted to the dispatcher, which
 * matches the widget by reference and pushes its current text, error, visibility or enablement to
 * the view. A change to anonymous mode also recomputes checkbox visibility, send toggle visibility
 * and attachment enablement, and an attachment change recomputes checkbox visibility. refreshAll
 * reads every widget, so all setters, including setLoadingState, must have run before it.
 */
package com.helpshift.conversation.messages;

import com.helpshift.common.StringUtils;
import com.helpshift.common.platform.PlatformApi;
import com.helpshift.common.platform.PlatformTask;
import com.helpshift.model.MessageRef;
import com.helpshift.widget.AttachmentWidget;
import com.helpshift.widget.EmailWidget;
import com.helpshift.widget.ProgressWidget;
import com.helpshift.widget.SwitchWidget;
import com.helpshift.widget.TextWidget;
import com.helpshift.widget.ToggleWidget;
import com.helpshift.widget.Widget;
import com.helpshift.widget.WidgetListener;

class ReplyFormPresenter implements WidgetListener {
    private ReplyFormView view;
    private final PlatformApi dispatcher;
    TextWidget nameInput;
    TextWidget emailInput;
    EmailWidget descriptionInput;
    ToggleWidget sendToggle;
    AttachmentWidget attachmentInput;
    ToggleWidget checkInput;
    SwitchWidget anonymousMode;
    private ProgressWidget loadingState;

    ReplyFormPresenter(ReplyFormView view, PlatformApi dispatcher) {
        this.view = view;
        this.dispatcher = dispatcher;
    }

    void setView(ReplyFormView view) {
        this.view = view;
    }

    void setNameInput(TextWidget input) {
        input.setListener(this);
        this.nameInput = input;
    }

    void setEmailInput(TextWidget input) {
        input.setListener(this);
        this.emailInput = input;
    }

    void setDescriptionInput(EmailWidget input) {
        input.setListener(this);
        this.descriptionInput = input;
    }

    void setSendToggle(ToggleWidget mode) {
        mode.setListener(this);
        this.sendToggle = mode;
    }

    void setAttachmentInput(AttachmentWidget input) {
        input.setListener(this);
        this.attachmentInput = input;
    }

    void setCheckInput(ToggleWidget input) {
        input.setListener(this);
        this.checkInput = input;
    }

    void setAnonymousMode(SwitchWidget input) {
        input.setListener(this);
        this.anonymousMode = input;
    }

    /**
     * Unlike the other setters it registers no listener, so loading state reaches the view only
     * through refreshAll.
     */
    void setLoadingState(ProgressWidget state) {
        this.loadingState = state;
    }

    /**
     * Matching is by reference, so a widget not set through these setters is ignored.
     */
    @Override
    public void onChanged(final Widget event) {
        dispatcher.post(new PlatformTask() {
            @Override
            public void run() {
                if (event == nameInput) {
                    updateName();
                }
                else if (event == emailInput) {
                    updateEmail();
                }
                else if (event == descriptionInput) {
                    updateDescription();
                }
                else if (event == sendToggle) {
                    updateSendToggle();
                }
                else if (event == checkInput) {
                    updateCheckbox();
                }
                else if (event == anonymousMode) {
                    // The last three calls change widget state rather than the view.
                    updateAnonymousState();
                    updateEmailEnabled();
                    updateSendEnabled();
                    toggleAttachmentEnabled();
                }
                if (event == attachmentInput) {
                    updateAttachment();
                    updateEmailEnabled();
                }
            }
        });
    }

    /**
     * Only pushes state to the view; it does not recompute checkbox or send toggle visibility or
     * attachment enablement from anonymous mode.
     */
    void refreshAll() {
        updateName();
        updateEmail();
        updateDescription();
        updateAttachment();
        updateCheckbox();
        updateLoading();
        updateAnonymousState();
        updateSendToggle();
    }

    void updateAnonymousState() {
        if (anonymousMode.isOn()) {
            view.enableAnonymousMode();
        }
        else {
            view.disableAnonymousMode();
        }
    }

    void updateSendToggle() {
        if (sendToggle.isVisible()) {
            view.showSendToggle();
        }
        else {
            view.hideSendToggle();
        }
    }

    void updateDescription() {
        view.setDescriptionText(descriptionInput.getText());
        // Invalid email is checked before empty, so at most one error is shown; the highlight is
        // only turned on here, never cleared.
        if (TextWidget.ErrorType.INVALID_EMAIL.equals(descriptionInput.getError())) {
            view.showDescriptionInvalidEmailError();
        } else if (TextWidget.ErrorType.EMPTY.equals(descriptionInput.getError())) {
            view.showDescriptionEmptyError();
        } else {
            view.clearDescriptionError();
        }
        if (descriptionInput.isHighlighted()) {
            view.highlightDescription();
        }
    }

    void updateName() {
        view.setNameText(nameInput.getText());
        // Errors are checked in the order empty, only special characters, too short; any other
        // error, or none, clears the name error.
        if (TextWidget.ErrorType.EMPTY.equals(nameInput.getError())) {
            view.showNameEmptyError();
        }
        else if (TextWidget.ErrorType.ONLY_SPECIAL_CHARACTERS.equals(nameInput.getError())) {
            view.showNameSpecialCharactersError();
        } else if (TextWidget.ErrorType.LESS_THAN_MINIMUM_LENGTH.equals(nameInput.getError())) {
            view.showNameTooShortError();
        } else {
            view.clearNameError();
        }
    }

    void updateEmail() {
        view.setEmailText(emailInput.getText());
        // Only the empty and only-special-characters errors are shown; any other error type clears
        // the message.
        if (TextWidget.ErrorType.EMPTY.equals(emailInput.getError())) {
            view.showEmailEmptyError();
        } else if (TextWidget.ErrorType.ONLY_SPECIAL_CHARACTERS.equals(emailInput.getError())) {
            view.showEmailSpecialCharactersError();
        } else {
            view.clearEmailError();
        }
    }

    void updateAttachment() {
        MessageRef ref = attachmentInput.getAttachment();
        // A missing attachment or empty label hides it; enablement is mirrored separately, whether
        // or not one is shown.
        if (ref == null || StringUtils.isEmpty(ref.label)) {
            view.hideAttachment();
        }
        else {
            view.showAttachment(ref.label, ref.key, ref.time);
        }
        if (attachmentInput.isEnabled()) {
            view.enableAttachment();
        }
        else {
            view.disableAttachment();
        }
    }

    void updateCheckbox() {
        if (checkInput.isVisible()) {
            view.showCheckbox();
        }
        else {
            view.hideCheckbox();
        }
    }

    private void updateLoading() {
        if (loadingState.isVisible()) {
            view.showProgress();
        } else {
            view.hideProgress();
        }
    }

    /**
     * Controls checkInput's visibility: hidden in anonymous mode, otherwise visible only while no
     * attachment path is set.
     */
    void updateEmailEnabled() {
        if (anonymousMode.isOn()) {
            checkInput.setVisible(false);
        }
        else {
            checkInput.setVisible(StringUtils.isEmpty(attachmentInput.getPath()));
        }
    }

    /**
     * The send toggle is visible exactly when anonymous mode is off.
     */
    void updateSendEnabled() {
        if (anonymousMode.isOn()) {
            sendToggle.setVisible(false);
        }
        else {
            sendToggle.setVisible(true);
        }
    }

    /**
     * Attachments are enabled exactly when anonymous mode is off.
     */
    void toggleAttachmentEnabled() {
        attachmentInput.setEnabled(!anonymousMode.isOn());
    }
}
