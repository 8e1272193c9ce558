// Stands in for the support SDK's form widget (the SDK is not served): a piece of form state that tells
// its listener when it changes.
package com.helpshift.widget;

public class Widget {
    private WidgetListener listener;

    public void setListener(WidgetListener listener) {
        this.listener = listener;
    }

    protected void notifyChanged() {
        if (listener != null) {
            listener.onChanged(this);
        }
    }
}
