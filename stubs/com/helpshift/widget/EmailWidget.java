// Stands in for the support SDK's e-mail field state (the SDK is not served); it can be highlighted.
package com.helpshift.widget;

public class EmailWidget extends TextWidget {
    private boolean highlighted;

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        notifyChanged();
    }
}
