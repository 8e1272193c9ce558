// Stands in for the support SDK's storage service (the SDK is not served); the code uses it as a type
// only.
package com.helpshift.services;

public interface Storage {
}
