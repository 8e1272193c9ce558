// Stand-in for Firebase Realtime Database's Query (firebase-database is not served): a location with an
// optional child ordering, read through value listeners.
package com.google.firebase.database;

import java.util.List;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    final String orderBy;

    Query(FirebaseDatabase database, List<String> path, String orderBy) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }

    /** Children of this location's snapshots come ordered by the value of their child at path. */
    public Query orderByChild(String path) {
        // A second ordering replaces the first; Firebase throws when a query is ordered twice.
        return new Query(database, this.path, path);
    }

    public void keepSynced(boolean keepSynced) {
        // The tree is local, so it is always in sync.
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }
}
