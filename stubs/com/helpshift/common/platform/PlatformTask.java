// Stands in for the support SDK's platform task (the SDK is not served): a piece of work for a thread.
package com.helpshift.common.platform;

public interface PlatformTask {
    void run();
}
