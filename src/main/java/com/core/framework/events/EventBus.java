package com.core.framework.events;

import android.util.SparseArray;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one event bus: numbered channels, each with listeners kept by priority. An event posted on a
 * channel reaches every listener registered on it, the highest priority first and, for equal priorities,
 * in the order they registered. The callers name the same calls with several verbs; each is here.
 */
public final class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    private final SparseArray<Channel> channels = new SparseArray<>();

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    /**
     * Channels are made on first ask, so a listener registered before any post and a later poster
     * share one Channel. The lock guards the SparseArray, which has no locking of its own.
     */
    public Channel getChannel(int channelId) {
        synchronized (channels) {
            Channel channel = channels.get(channelId);
            if (channel == null) {
                channel = new Channel();
                channels.put(channelId, channel);
            }
            return channel;
        }
    }

    /**
     * This and the calls below are other names for getChannel and return the same Channel.
     */
    public Channel channel(int channelId) {
        return getChannel(channelId);
    }

    public Channel forChannel(int channelId) {
        return getChannel(channelId);
    }

    public Channel forCode(int channelId) {
        return getChannel(channelId);
    }

    public Channel forEvent(int channelId) {
        return getChannel(channelId);
    }

    public Channel getDispatcher(int channelId) {
        return getChannel(channelId);
    }

    public Channel getEvent(int channelId) {
        return getChannel(channelId);
    }

    public Channel getTopic(int channelId) {
        return getChannel(channelId);
    }

    public Channel getNotifier(int channelId) {
        return getChannel(channelId);
    }

    public Channel getBroadcaster(int channelId) {
        return getChannel(channelId);
    }

    /**
     * Only returns the channel. Priorities are given to register.
     */
    public Channel setPriority(int channelId) {
        return getChannel(channelId);
    }

    /** One channel of the bus. */
    public static final class Channel {

        /**
         * Copy-on-write lets notify walk the list without the lock while listeners are added or
         * removed. A notify already running sees the list as it was when it began.
         */
        private final CopyOnWriteArrayList<Registration> registrations = new CopyOnWriteArrayList<>();

        public synchronized void register(EventListener listener, int priority) {
            // Registering again moves the listener to its new place instead of adding a second
            // entry, so it is notified once per event.
            unregister(listener);
            int at = 0;
            // With ">=" a newcomer goes after every equal priority, which keeps registration order
            // among equals. For example, with priorities [5, 3, 3] a new 3 lands at index 3.
            while (at < registrations.size() && registrations.get(at).priority >= priority) {
                at++;
            }
            registrations.add(at, new Registration(listener, priority));
        }

        public void addListener(EventListener listener, int priority) {
            register(listener, priority);
        }

        public void subscribe(EventListener listener, int priority) {
            register(listener, priority);
        }

        public synchronized void unregister(EventListener listener) {
            for (Registration registration : registrations) {
                // Compares by identity, not equals. Removing inside the loop works because the
                // iterator walks a snapshot.
                if (registration.listener == listener) {
                    registrations.remove(registration);
                }
            }
        }

        public void removeListener(EventListener listener) {
            unregister(listener);
        }

        public void unsubscribe(EventListener listener) {
            unregister(listener);
        }

        /** Hands the event to every listener in order and answers the highest answer given, 0 when none listens. */
        public int notify(int eventId, Object data) {
            int answer = 0;
            for (Registration registration : registrations) {
                // Answers 1, 3 and 2 give 3. Negative answers never beat the starting 0.
                answer = Math.max(answer, registration.listener.eventNotify(eventId, data));
            }
            return answer;
        }
    }

    private static final class Registration {
        final EventListener listener;
        final int priority;

        Registration(EventListener listener, int priority) {
            this.listener = listener;
            this.priority = priority;
        }
    }
}
