// Stand-in for Cloud Firestore (firebase-firestore is not served): an in-memory document store per
// FirebaseApp. Documents are maps of plain values; snapshot listeners hear each change on the main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseFirestore {
    private static final Map<String, FirebaseFirestore> instances = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // A document's map is replaced on each write, never changed, so snapshots can keep it.
    private final Map<String, Map<String, Object>> documents = new HashMap<>();
    private final List<Watch> watches = new ArrayList<>();

    private static class Watch implements ListenerRegistration {
        final FirebaseFirestore firestore;
        final String path;
        final EventListener<DocumentSnapshot> listener;
        Map<String, Object> last;

        Watch(FirebaseFirestore firestore, String path, EventListener<DocumentSnapshot> listener) {
            this.firestore = firestore;
            this.path = path;
            this.listener = listener;
        }

        @Override
        public void remove() {
            synchronized (firestore) {
                firestore.watches.remove(this);
            }
        }
    }

    public static synchronized FirebaseFirestore getInstance(FirebaseApp app) {
        FirebaseFirestore firestore = instances.get(app.getName());
        if (firestore == null) {
            firestore = new FirebaseFirestore();
            instances.put(app.getName(), firestore);
        }
        return firestore;
    }

    public CollectionReference collection(String collectionPath) {
        // Unlike Firestore, which throws on a path with an even number of segments, any path is
        // accepted here.
        return new CollectionReference(this, collectionPath);
    }

    synchronized Map<String, Object> get(String path) {
        return documents.get(path);
    }

    synchronized void put(String path, Map<String, Object> data) {
        documents.put(path, data);
        for (Watch w : watches) {
            if (w.path.equals(path) && !Objects.equals(w.last, data)) {
                w.last = data;
                deliver(w, data);
            }
        }
    }

    synchronized ListenerRegistration watch(String path, EventListener<DocumentSnapshot> listener) {
        Watch w = new Watch(this, path, listener);
        w.last = documents.get(path);
        watches.add(w);
        deliver(w, w.last);
        return w;
    }

    private void deliver(final Watch w, final Map<String, Object> data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseFirestore.this) {
                    if (!watches.contains(w)) {
                        return;
                    }
                }
                w.listener.onEvent(new DocumentSnapshot(data), null);
            }
        });
    }
}
