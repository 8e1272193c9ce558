package com.dordavia.sling.model;

/**
 * Payload of a live-chat GCM message, handed on as event (7, 24); no listener reads its values.
 */
public class DeviceNotification {
}
