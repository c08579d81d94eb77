/*
 * Keeps the tree only in this one instance's memory, so it is lost when the process ends and never
 * reaches a server or another device, unlike Firebase, which syncs through its server.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Realtime Database's FirebaseDatabase (com.google.firebase:firebase-database):
 * one in-memory tree for this process, no server and no disk. Only the members the app calls.
 * Value listeners are told on the main looper, as Firebase does.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** The tree: a Map of child name to node, or a leaf (String, Long, Double, Boolean); null when empty. */
    private Object root;
    private final List<Map.Entry<Query, ValueEventListener>> watchers = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    void write(List<String> path, Object value) {
        root = Query.put(root, path, 0, value);
        for (Map.Entry<Query, ValueEventListener> w : new ArrayList<>(watchers)) {
            List<String> p = w.getKey().path;
            if (p.subList(0, Math.min(p.size(), path.size())).equals(path.subList(0, Math.min(p.size(), path.size())))) {
                tell(w.getKey(), w.getValue());
            }
        }
    }

    void watch(Query query, ValueEventListener listener) {
        watchers.add(new AbstractMap.SimpleEntry<>(query, listener));
        tell(query, listener);
    }

    void unwatch(List<String> path, ValueEventListener listener) {
        for (Map.Entry<Query, ValueEventListener> w : new ArrayList<>(watchers)) {
            if (w.getKey().path.equals(path) && w.getValue() == listener) {
                watchers.remove(w);
            }
        }
    }

    void tell(Query query, final ValueEventListener listener) {
        final DataSnapshot snapshot = query.snapshot();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }
}
