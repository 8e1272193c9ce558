// Stand-in for Firebase Realtime Database's DatabaseReference (firebase-database is not served): writes
// go into the in-memory tree of its FirebaseDatabase; the returned Tasks are already complete.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long pushCount;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null);
    }

    static void append(List<String> path, String pathString) {
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                path.add(key);
            }
        }
    }

    /**
     * Keys are not checked for . # $ [ ], which Firebase rejects by throwing.
     */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        append(childPath, pathString);
        return new DatabaseReference(database, childPath);
    }

    /** A child with a new key: 8 characters of the time, then a counter, so keys sort by creation. */
    public DatabaseReference push() {
        StringBuilder key = new StringBuilder();
        synchronized (DatabaseReference.class) {
            long time = System.currentTimeMillis(), count = pushCount++;
            for (int i = 0; i < 8; i++, time /= 64) {
                key.insert(0, PUSH_CHARS.charAt((int) (time % 64)));
            }
            // A counter, not the random characters Firebase uses.
            for (int i = 0; i < 12; i++, count /= 64) {
                key.insert(8, PUSH_CHARS.charAt((int) (count % 64)));
            }
        }
        return child(key.toString());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Null removes the location. */
    public Task<Void> setValue(Object value) {
        database.set(path, Collections.singletonMap("", value));
        return Tasks.forResult(null);
    }

    /** Each key may be a relative path; a null value removes it. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        database.set(path, update);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
