// Stands in for the support SDK's chat screen state (the SDK is not served): the unsent draft, kept while
// the conversation screen's view is rebuilt, and the menu items the host should show, handed on to the
// host when it listens for them.
package com.helpshift.support.controllers;

import com.helpshift.support.fragments.MenuItemStateListener;
import com.helpshift.support.fragments.MenuItemType;

public class ChatStore implements MenuItemStateListener {
    public String draft;
    private final MenuItemStateListener host;

    public ChatStore(MenuItemStateListener host) {
        this.host = host;
    }

    @Override
    public void setMenuItemVisible(MenuItemType type, boolean visible) {
        if (host != null) {
            host.setMenuItemVisible(type, visible);
        }
    }
}
