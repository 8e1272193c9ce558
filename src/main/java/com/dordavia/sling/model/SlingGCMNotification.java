/*
 * Gson-mapped push notification that pairs a notification type with one key/value Payload.
 * toString renders the whole object through JsonUtil.toJson, and getNotificationTopic uses the
 * type's toString as the topic name.
 */
package com.dordavia.sling.model;

import com.dordavia.sling.util.JsonUtil;
import com.google.gson.annotations.SerializedName;

public class SlingGCMNotification {

    @SerializedName("notificationType")
    SlingGCMNotifications.SlingGCMNotificationType notificationType;
    @SerializedName("payload")
    Payload payload;

    /**
     * Leaves both fields null, so calling getNotificationTopic before they are filled throws
     * NullPointerException.
     */
    public SlingGCMNotification() {
    }

    public SlingGCMNotification(SlingGCMNotifications.SlingGCMNotificationType notificationType, Payload payload) {
        this.notificationType = notificationType;
        this.payload = payload;
    }

    public SlingGCMNotifications.SlingGCMNotificationType getNotificationType() {
        return notificationType;
    }

    public String getNotificationTopic() {
        return notificationType.toString();
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    public Payload getPayload() {
        return payload;
    }

    /**
     * Carries a single string key and value, read from JSON keys that match the field names.
     */
    public static class Payload {
        @SerializedName("key")
        String key;
        @SerializedName("value")
        String value;

        public Payload() {
        }

        public Payload(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
