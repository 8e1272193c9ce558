/*
 * Supplies the app and user identifiers, plus a clear operation.
 */
package com.helpshift.services;

public interface Platform {

    String getAppId();

    String getUserId();

    void clear();
}
