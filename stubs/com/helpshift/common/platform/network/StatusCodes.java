// Stands in for the support SDK's status codes (the SDK is not served): the code with which the server
// asks the client to skip a sync.
package com.helpshift.common.platform.network;

public class StatusCodes {
    public static final int SKIP_SYNC = 409;
}
