/*
 * Forwards an event to the EventBus channel for aBusKey and returns what notify returns.
 */
package com.dordavia.sling.ui;

import com.core.framework.events.EventBus;

public class ChatEventDispatcher {

    public static int dispatchEvent(int aBusKey, int aEventKey, Object aEvent) {
        return EventBus.getInstance().getChannel(aBusKey).notify(aEventKey, aEvent);
    }

}
