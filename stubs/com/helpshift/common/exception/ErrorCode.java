// Stands in for the support SDK's API error codes (the SDK is not served).
package com.helpshift.common.exception;

public enum ErrorCode {
    NON_RETRIABLE,
    INVALID_AUTH_TOKEN,
    AUTH_TOKEN_NOT_PROVIDED
}
