// Stands in for the support SDK's form widget listener (the SDK is not served).
package com.helpshift.widget;

public interface WidgetListener {
    void onChanged(Widget widget);
}
