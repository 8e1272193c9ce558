package com.dordavia.sling.ui;

public class ChatEventDispatcher {

    /**
     * This passes an event for a bus key to the event bus and returns that bus's int result.
     */
    public static int dispatchEvent(int aBusKey, int aEventKey, Object aEvent) {
        return com.c.a.b.c.a().a(aBusKey).a(aEventKey, aEvent);
    }

}
