// Stand-in for Cloud Firestore's DocumentSnapshot (firebase-firestore is not served).
package com.google.firebase.firestore;

import com.google.firebase.database.CustomClassMapper;

import java.util.Map;

/**
 * Has no getId(), getData() or get(field), unlike Firebase's DocumentSnapshot.
 */
public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    /** Null when the document does not exist. */
    public <T> T toObject(Class<T> valueType) {
        return CustomClassMapper.convertToCustomClass(data, valueType);
    }
}
