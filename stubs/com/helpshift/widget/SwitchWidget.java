// Stands in for the support SDK's on/off form state (the SDK is not served).
package com.helpshift.widget;

public class SwitchWidget extends Widget {
    private boolean on;

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
        notifyChanged();
    }
}
