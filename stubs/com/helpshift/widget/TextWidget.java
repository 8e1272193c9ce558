// Stands in for the support SDK's text field state (the SDK is not served): its text and the error found
// in it, if any.
package com.helpshift.widget;

public class TextWidget extends Widget {
    private String text;
    private ErrorType error;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        notifyChanged();
    }

    public ErrorType getError() {
        return error;
    }

    public void setError(ErrorType error) {
        this.error = error;
        notifyChanged();
    }

    public enum ErrorType {
        EMPTY,
        INVALID_EMAIL,
        ONLY_SPECIAL_CHARACTERS,
        LESS_THAN_MINIMUM_LENGTH
    }
}
