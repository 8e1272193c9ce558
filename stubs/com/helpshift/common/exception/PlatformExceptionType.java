// Stands in for the support SDK's device-side errors (the SDK is not served).
package com.helpshift.common.exception;

public enum PlatformExceptionType implements ExceptionType {
    NO_APPS_FOR_OPENING_ATTACHMENT,
    FILE_NOT_FOUND
}
