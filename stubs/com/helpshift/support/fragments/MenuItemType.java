// Stands in for the support SDK's menu items (the SDK is not served).
package com.helpshift.support.fragments;

public enum MenuItemType {
    SCREENSHOT_ATTACHMENT
}
