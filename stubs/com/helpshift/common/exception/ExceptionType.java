// Stands in for the support SDK's error kind (the SDK is not served).
package com.helpshift.common.exception;

public interface ExceptionType {
}
