/*
 * Offers equalTo only for strings, whereas Firebase also has double and boolean forms, so children
 * stored as numbers or booleans cannot be matched through this class.
 */
package com.google.firebase.database;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Firebase Realtime Database's Query over the in-memory tree of {@link FirebaseDatabase}.
 * Children come in Firebase's key order (integer keys first, numerically, then the rest as strings);
 * orderByChild only names the child that equalTo compares, which leaves the key order as Firebase has it
 * among equal values.
 */
public class Query {
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long x = intKey(a), y = intKey(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.compareTo(b);
        }
    };

    final FirebaseDatabase db;
    final List<String> path;
    private final String orderChild;   // null: by key
    private final boolean filtered;
    private final String equalValue;

    Query(FirebaseDatabase db, List<String> path, String orderChild, boolean filtered, String equalValue) {
        this.db = db;
        this.path = path;
        this.orderChild = orderChild;
        this.filtered = filtered;
        this.equalValue = equalValue;
    }

    public Query orderByChild(String child) {
        return new Query(db, path, child, filtered, equalValue);
    }

    public Query orderByKey() {
        return new Query(db, path, null, filtered, equalValue);
    }

    public Query equalTo(String value) {
        return new Query(db, path, orderChild, true, value);
    }

    /** Tells the listener now (on the main looper) and again after every change at, above or below this place. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.watch(this, listener);
        return listener;
    }

    /** Stops telling the listener about this place, whatever query it was added with here, as Firebase does for a plain reference. */
    public void removeEventListener(ValueEventListener listener) {
        db.unwatch(path, listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.tell(this, listener);
    }

    DataSnapshot snapshot() {
        Object node = put(null, path.subList(0, 0), 0, db.read(path));  // a copy
        if (filtered && node instanceof Map) {
            Map<String, Object> hits = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
                Object v = orderChild == null ? e.getKey()
                        : e.getValue() instanceof Map ? ((Map<?, ?>) e.getValue()).get(orderChild) : null;
                if (equalValue == null ? v == null : equalValue.equals(v)) hits.put(e.getKey(), e.getValue());
            }
            node = hits.isEmpty() ? null : hits;
        } else if (filtered) {
            node = null;
        }
        return new DataSnapshot(new DatabaseReference(db, path), node);
    }

    /** Returns node with value set at path[i..]; maps are copied, emptied nodes vanish (null), as in Firebase. */
    static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            if (!(value instanceof Map)) {
                // Any other value, such as a List or an object with getters, is stored as that
                // very object; Firebase turns Lists into children keyed 0, 1, 2 and such objects
                // into child maps.
                return value instanceof Integer || value instanceof Short || value instanceof Byte
                        ? Long.valueOf(((Number) value).longValue())
                        : value instanceof Float ? Double.valueOf((Float) value) : value;
            }
            Map<String, Object> copy = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object v = put(null, path, i, e.getValue());
                if (v != null) copy.put(String.valueOf(e.getKey()), v);
            }
            return copy.isEmpty() ? null : copy;
        }
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) map.putAll((Map<String, Object>) node);
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i)); else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    private static Long intKey(String key) {
        try {
            long v = Long.parseLong(key);
            return v == (int) v && String.valueOf(v).equals(key) ? v : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
