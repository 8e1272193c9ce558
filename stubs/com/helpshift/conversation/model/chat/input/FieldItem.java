// Stands in for the support SDK's typed-field request (the SDK is not served). inputType is 1 text,
// 2 email, 3 number or 4 date.
package com.helpshift.conversation.model.chat.input;

public class FieldItem extends ReplyItem {
    public String label;
    public String hint;
    public int inputType;
    public boolean skipHidden;
    public String skipText;

    public FieldItem(String label, String hint, int inputType, boolean skipHidden, String skipText) {
        this.label = label;
        this.hint = hint;
        this.inputType = inputType;
        this.skipHidden = skipHidden;
        this.skipText = skipText;
    }
}
