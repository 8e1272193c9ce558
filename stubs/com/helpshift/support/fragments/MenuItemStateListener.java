// Stands in for the support SDK's menu state listener (the SDK is not served): told when a menu item of
// the host should be shown or hidden.
package com.helpshift.support.fragments;

public interface MenuItemStateListener {
    void setMenuItemVisible(MenuItemType type, boolean visible);
}
