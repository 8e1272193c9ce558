// Stand-in for Cloud Firestore's DocumentReference (firebase-firestore is not served): reads and writes
// one document of the in-memory store; the returned Tasks are already complete.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.CustomClassMapper;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /** Merges data into the document (maps field by field), making it if missing. */
    public Task<Void> set(Object data, SetOptions options) {
        synchronized (firestore) {
            firestore.put(path, merge(firestore.get(path), CustomClassMapper.convertToPlainJavaTypes(data)));
        }
        return Tasks.forResult(null);
    }

    /** Fails when the document does not exist. */
    public Task<Void> update(String field, Object value) {
        synchronized (firestore) {
            Map<String, Object> data = firestore.get(path);
            if (data == null) {
                return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path));
            }
            data = new HashMap<>(data);
            Object plain = CustomClassMapper.convertToPlainJavaTypes(value);
            if (plain == null) {
                // Unlike Firestore, which stores null in the field, a null value deletes the field
                // here.
                data.remove(field);
            } else {
                // Unlike Firestore, dots in the field name are not split into a nested field path.
                data.put(field, plain);
            }
            firestore.put(path, data);
        }
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(firestore.get(path)));
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.watch(path, listener);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> merge(Map<String, Object> into, Object data) {
        Map<String, Object> merged = into == null ? new HashMap<String, Object>() : new HashMap<>(into);
        if (data instanceof Map) {
            for (Map.Entry<String, Object> field : ((Map<String, Object>) data).entrySet()) {
                Object old = merged.get(field.getKey());
                merged.put(field.getKey(), old instanceof Map && field.getValue() instanceof Map
                        ? merge((Map<String, Object>) old, field.getValue()) : field.getValue());
            }
        }
        return merged;
    }
}
