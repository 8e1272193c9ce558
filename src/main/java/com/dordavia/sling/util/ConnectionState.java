/*
 * Connection lifecycle states; the snackbar treats CONNECTED and RECONNECTED alike.
 */
package com.dordavia.sling.util;

public enum ConnectionState {
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    DISCONNECTED,
    CONFLICT,
    RECONNECTED,
}
