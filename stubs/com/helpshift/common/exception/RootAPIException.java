// Stands in for the support SDK's API failure (the SDK is not served): an error code and the server's
// status code.
package com.helpshift.common.exception;

public class RootAPIException extends RuntimeException {
    public final ErrorCode errorCode;
    private final int statusCode;

    public RootAPIException(ErrorCode errorCode, int statusCode) {
        super(String.valueOf(errorCode));
        this.errorCode = errorCode;
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
