// Stand-in for Firebase Realtime Database's DataSnapshot (firebase-database is not served): the value of
// a location at one moment, read back as plain values or as a model class.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;
    private final String orderBy;

    DataSnapshot(DatabaseReference ref, Object value, String orderBy) {
        this.ref = ref;
        this.value = value;
        this.orderBy = orderBy;
    }

    public boolean exists() {
        return value != null;
    }

    /** Maps come as HashMap, whole numbers as Long. */
    public Object getValue() {
        return CustomClassMapper.convertToJava(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return CustomClassMapper.convertToCustomClass(value, valueType);
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /** Ordered by key, or by the ordering child of the query this snapshot was read through. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) child.getKey()), child.getValue(), null));
            }
        }
        Collections.sort(children, new Comparator<DataSnapshot>() {
            @Override
            public int compare(DataSnapshot a, DataSnapshot b) {
                int c = orderBy == null ? 0 : compareValues(a.child(orderBy), b.child(orderBy));
                return c != 0 ? c : compareKeys(a.getKey(), b.getKey());
            }
        });
        return children;
    }

    /**
     * Private and gives the raw value, unlike Firebase's public child(), which gives a
     * DataSnapshot.
     */
    private Object child(String key) {
        return value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
    }

    // Missing values first, then false, true, numbers, strings and objects.
    private static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0 || a == null || a instanceof Map) {
            return c;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a instanceof Boolean ? ((Boolean) a).compareTo((Boolean) b) : ((String) a).compareTo((String) b);
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }

    // Keys that are whole numbers come first, in numeric order.
    private static int compareKeys(String a, String b) {
        // Keys of up to 18 digits count as numbers here; Firebase puts first only keys that fit a
        // 32-bit integer.
        boolean na = a.matches("-?\\d{1,18}"), nb = b.matches("-?\\d{1,18}");
        if (na && nb) {
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        }
        return na ? -1 : nb ? 1 : a.compareTo(b);
    }
}
