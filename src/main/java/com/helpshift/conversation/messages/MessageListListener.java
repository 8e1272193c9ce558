/*
 * Callbacks MessageList uses to report inserted, changed or reset positions and to toggle the
 * unread indicator.
 */
package com.helpshift.conversation.messages;

interface MessageListListener {
    void showUnreadIndicator();

    void hideUnreadIndicator();

    void onListReset();

    void onListChanged();

    void onItemsInserted(int position, int count);

    void onItemsChanged(int position, int count);
}
