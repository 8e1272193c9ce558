// Stands in for the support SDK's conversation states (the SDK is not served).
package com.helpshift.model;

public enum MessageStatus {
    UNKNOWN,
    PENDING,
    REJECTED
}
