package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Firebase Realtime Database's DatabaseReference: a place in the in-memory tree of
 * {@link FirebaseDatabase}. setValue takes a String, Number, Boolean, a Map of those (nested), or null;
 * it returns nothing here (Firebase returns a Task the app does not use).
 */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, false, null);
    }

    public DatabaseReference child(String pathString) {
        List<String> p = new ArrayList<>(path);
        // Empty segments from a leading or doubled slash stay in the path here; Firebase drops
        // them.
        p.addAll(Arrays.asList(pathString.split("/")));
        return new DatabaseReference(db, p);
    }

    public void setValue(Object value) {
        db.write(path, value);
    }

    public void removeValue() {
        db.write(path, null);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }
}
