// Stand-in for Firebase Realtime Database: a query over the children of one location of the
// in-memory tree (order by a child's value, keep those equal to a boolean, keep the last n).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    /** The child path whose value orders the children; null orders them by key alone. */
    private final List<String> orderBy;
    private final Boolean equalTo;
    private final Integer limitToLast;

    Query(FirebaseDatabase database, List<String> path, List<String> orderBy, Boolean equalTo, Integer limitToLast) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
        this.limitToLast = limitToLast;
    }

    public Query orderByChild(String path) {
        return new Query(database, this.path, Tree.split(path), equalTo, limitToLast);
    }

    public Query equalTo(boolean value) {
        return new Query(database, path, orderBy, value, limitToLast);
    }

    public Query limitToLast(int limit) {
        return new Query(database, path, orderBy, equalTo, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener, true);
    }

    /** Stops the changes that a lasting listener gets at this location. */
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** What this query sees in the given tree: the node, or its chosen children in order. */
    @SuppressWarnings("unchecked")
    Object select(Object root) {
        Object node = Tree.get(root, path);
        if (orderBy == null && equalTo == null && limitToLast == null) {
            return node;
        }
        if (!(node instanceof Map)) {
            return null;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
            if (equalTo == null || equalTo.equals(orderValue(child))) {
                children.add(child);
            }
        }
        children.sort(new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int byValue = Tree.compare(orderValue(a), orderValue(b));
                return byValue != 0 ? byValue : a.getKey().compareTo(b.getKey());
            }
        });
        if (limitToLast != null && children.size() > limitToLast) {
            children = children.subList(children.size() - limitToLast, children.size());
        }
        Map<String, Object> view = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            view.put(child.getKey(), child.getValue());
        }
        return view.isEmpty() ? null : view;
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        return orderBy == null ? null : Tree.get(child.getValue(), orderBy);
    }
}
