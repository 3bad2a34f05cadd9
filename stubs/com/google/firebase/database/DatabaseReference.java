// Stand-in for Firebase Realtime Database: a location in the in-memory tree, with its writes.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null, null);
    }

    /** The location below this one; the path may hold '/'. */
    public DatabaseReference child(String path) {
        List<String> childPath = new ArrayList<>(this.path);
        childPath.addAll(Tree.split(path));
        return new DatabaseReference(database, childPath);
    }

    /** A new child location with a unique key that sorts after those pushed before. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.nextPushKey());
    }

    /** The last part of the path; null for the root. */
    public String getKey() {
        return key();
    }

    /** Replaces the node here; null (or an empty value) removes it. */
    public Task<Void> setValue(Object value) {
        return database.write(path, Collections.singletonMap("", value));
    }

    /** Sets each given child (keys may be paths), keeping the other children. */
    public Task<Void> updateChildren(Map<String, Object> children) {
        return database.write(path, children);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
