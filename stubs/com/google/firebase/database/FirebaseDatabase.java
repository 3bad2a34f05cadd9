// Stand-in for Firebase Realtime Database: an in-memory JSON tree held by the app process, with
// value listeners and write tasks delivered on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

public class FirebaseDatabase {
    /**
     * One database per Application object: on a device that is one per app process; under
     * Robolectric, which makes a new Application for every test, each test starts with an empty one.
     */
    private static final Map<Object, FirebaseDatabase> INSTANCES = new WeakHashMap<>();
    private static long lastPushMillis;
    private static long pushCounter;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    /**
     * The whole tree (see {@link Tree}). Nodes are never changed once built: a write makes new maps
     * along its path, so snapshots can keep the nodes they were given.
     */
    private Object root;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        Object application = currentApplication();
        FirebaseDatabase database = INSTANCES.get(application);
        if (database == null) {
            database = new FirebaseDatabase();
            INSTANCES.put(application, database);
        }
        return database;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    /**
     * A key that no other push in this process has, sorting after every earlier one:
     * "-", the time in ms (never going back), then a counter.
     */
    static synchronized String nextPushKey() {
        lastPushMillis = Math.max(lastPushMillis, System.currentTimeMillis());
        pushCounter++;
        return String.format("-%013d%09d", lastPushMillis, pushCounter);
    }

    /**
     * Writes each value at base + its relative path (a path of "" is base itself), then tells every
     * value listener whose view changed and finally completes the returned task.
     */
    Task<Void> write(List<String> base, Map<String, ?> values) {
        long now = System.currentTimeMillis();
        Object newRoot = root;
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            List<String> path = new ArrayList<>(base);
            path.addAll(Tree.split(entry.getKey()));
            newRoot = Tree.with(newRoot, path, 0, Mapper.toTree(entry.getValue(), now));
        }
        root = newRoot;
        for (Registration registration : registrations) {
            Object seen = registration.query.select(root);
            if (!Objects.equals(seen, registration.lastSeen)) {
                registration.lastSeen = seen;
                deliver(registration.query, registration.listener, seen);
            }
        }
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                source.setResult(null);
            }
        });
        return source.getTask();
    }

    /** Delivers the query's current view now (posted); a lasting listener also gets every change. */
    void listen(Query query, ValueEventListener listener, boolean once) {
        Object seen = query.select(root);
        deliver(query, listener, seen);
        if (!once) {
            registrations.add(new Registration(query, listener, seen));
        }
    }

    void unlisten(List<String> path, ValueEventListener listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.listener == listener && registration.query.path.equals(path)) {
                it.remove();
            }
        }
    }

    private void deliver(Query query, final ValueEventListener listener, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(query.key(), value);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        Object lastSeen;

        Registration(Query query, ValueEventListener listener, Object lastSeen) {
            this.query = query;
            this.listener = listener;
            this.lastSeen = lastSeen;
        }
    }
}
