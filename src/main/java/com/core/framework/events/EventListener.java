package com.core.framework.events;

/**
 * A listener on one channel of the {@link EventBus}. The answer tells how the event was taken
 * (1 taken, 2 handled, 3 not consumed); the bus hands the event on to every other listener whatever it is.
 */
public interface EventListener {

    /**
     * Called inside Channel.notify on the poster's thread. The bus keeps the largest answer.
     */
    int eventNotify(int eventId, Object data);
}
