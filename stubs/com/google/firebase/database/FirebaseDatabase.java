// Stand-in for Firebase Realtime Database (firebase-database is not served): one in-memory JSON tree per
// database URL. What is written is read back, and value listeners hear each change on the main thread.
// Seeding: a JSON object {"<database url>": {tree}, "default": {tree}} is written at the roots, read
// from the file named by the system property firebase.seed when the first database is opened, or
// handed to loadSeed(InputStream).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();
    private static boolean seedRead;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    // Maps along a written path are copied, never changed, so snapshots can keep what they hold.
    private Object root;

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        Object last;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    /**
     * No initialized FirebaseApp is needed here, whereas Firebase throws when the default app has
     * not been initialized.
     */
    public static FirebaseDatabase getInstance() {
        return getInstance("default");
    }

    public static FirebaseDatabase getInstance(FirebaseApp app) {
        return getInstance(app.getOptions().getDatabaseUrl());
    }

    /**
     * Instances are keyed by URL alone, with trailing slashes cut, so two apps naming one URL
     * share a tree and a null URL falls to the default tree; Firebase keeps one instance per app
     * and URL.
     */
    public static synchronized FirebaseDatabase getInstance(String url) {
        if (!seedRead) {
            seedRead = true;
            String seedFile = System.getProperty("firebase.seed");
            if (seedFile != null) {
                try (InputStream in = new FileInputStream(seedFile)) {
                    loadSeed(in);
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read firebase.seed " + seedFile, e);
                }
            }
        }
        String key = url == null ? "default" : url.replaceAll("/+$", "");
        FirebaseDatabase database = instances.get(key);
        if (database == null) {
            database = new FirebaseDatabase();
            instances.put(key, database);
        }
        return database;
    }

    public static synchronized void loadSeed(InputStream in) {
        for (Map.Entry<String, JsonElement> tree : JsonParser.parseReader(
                new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
            getInstance(tree.getKey()).getReference().setValue(tree.getValue());
        }
    }

    /**
     * A call made after the database is in use does not throw here as it does in Firebase.
     */
    public void setPersistenceEnabled(boolean isEnabled) {
        // The tree lives in memory only: there is no disk cache to turn on.
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    synchronized Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /**
     * Keys are not checked for the characters or overlapping paths that Firebase rejects, and the
     * entries of one update go in one by one in the map's own order.
     */
    synchronized void set(List<String> path, Map<String, Object> values) {
        for (Map.Entry<String, Object> value : values.entrySet()) {
            List<String> target = new ArrayList<>(path);
            DatabaseReference.append(target, value.getKey());
            root = put(root, target, 0, CustomClassMapper.convertToPlainJavaTypes(value.getValue()));
        }
        for (Registration r : registrations) {
            Object now = get(r.query.path);
            if (!Objects.equals(now, r.last)) {
                r.last = now;
                deliver(r, now, false);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map
                ? new HashMap<>((Map<String, Object>) node) : new HashMap<String, Object>();
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    synchronized void addListener(Query query, ValueEventListener listener, boolean single) {
        Registration r = new Registration(query, listener);
        r.last = get(query.path);
        if (!single) {
            registrations.add(r);
        }
        deliver(r, r.last, single);
    }

    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.listener == listener && r.query.path.equals(path)) {
                it.remove();
            }
        }
    }

    private void deliver(final Registration r, final Object value, final boolean single) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (!single && !registrations.contains(r)) {
                        return;
                    }
                }
                r.listener.onDataChange(new DataSnapshot(r.query.getRef(), value, r.query.orderBy));
            }
        });
    }
}
