// Stand-in for FirebaseUI's ChangeEventType (firebase-ui-database is not served).
package com.firebase.ui.common;

public enum ChangeEventType {
    ADDED, CHANGED, REMOVED, MOVED
}
