// Stand-in for Cloud Firestore's SetOptions (firebase-firestore is not served): merge() is the only
// option, so DocumentReference.set always merges.
package com.google.firebase.firestore;

public final class SetOptions {
    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    public static SetOptions merge() {
        return MERGE;
    }
}
