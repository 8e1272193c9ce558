// Stand-in for GCM's GcmPubSub (play-services-gcm is not served): records the topics each token is
// subscribed to.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GcmPubSub {
    private static final GcmPubSub instance = new GcmPubSub();
    private final Map<String, Set<String>> topics = new HashMap<>();

    public static GcmPubSub getInstance(Context context) {
        return instance;
    }

    public synchronized void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        // Any topic string is accepted here, while GcmPubSub rejects one not starting with
        // /topics/.
        getTopics(registrationToken).add(topic);
    }

    public synchronized void unsubscribe(String registrationToken, String topic) throws IOException {
        getTopics(registrationToken).remove(topic);
    }

    /** The topics the token is subscribed to. */
    public synchronized Set<String> getTopics(String registrationToken) {
        Set<String> set = topics.get(registrationToken);
        if (set == null) {
            set = new HashSet<>();
            topics.put(registrationToken, set);
        }
        return set;
    }
}
