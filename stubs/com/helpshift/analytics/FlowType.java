// Stands in for the support SDK's conversation flows (the SDK is not served).
package com.helpshift.analytics;

public enum FlowType {
    REPORTED_ISSUE
}
