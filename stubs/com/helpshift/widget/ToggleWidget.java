// Stands in for the support SDK's show/hide form state (the SDK is not served).
package com.helpshift.widget;

public class ToggleWidget extends Widget {
    private boolean visible;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        notifyChanged();
    }
}
