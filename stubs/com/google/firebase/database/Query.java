/* Stand-in for Firebase Realtime Database's query (see FirebaseDatabase): a path, an optional child to order by and a limit. */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    final FirebaseDatabase db;
    final List<String> path;
    private final String orderBy;
    private final int limit;

    Query(FirebaseDatabase db, List<String> path, String orderBy, int limit) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    public Query orderByChild(String child) {
        return new Query(db, path, child, limit);
    }

    public Query limitToLast(int limit) {
        return new Query(db, path, orderBy, limit);
    }

    public void keepSynced(boolean keepSynced) {
        // Everything is local already: nothing to sync.
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.register(new ValueRegistration(listener), true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.register(new ValueRegistration(listener), false);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.register(new ChildRegistration(listener), true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        // Drops the listener from every query it was added to, unlike Firebase, which removes it
        // from this query's location only.
        db.unregister(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unregister(listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** The children that this query selects, in its order. */
    private Map<String, Object> children() {
        Object node = db.get(path);
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        if (node instanceof Map) entries.addAll(((Map<String, Object>) node).entrySet());
        if (orderBy != null) {
            Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                    int c = compareValues(new DataSnapshot(null, a.getValue()).child(orderBy).getValue(),
                            new DataSnapshot(null, b.getValue()).child(orderBy).getValue());
                    return c != 0 ? c : FirebaseDatabase.KEY_ORDER.compare(a.getKey(), b.getKey());
                }
            });
        }
        Map<String, Object> selected = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : entries.subList(limit > 0 ? Math.max(0, entries.size() - limit) : 0, entries.size())) {
            selected.put(e.getKey(), e.getValue());
        }
        return selected;
    }

    /** Firebase's order of child values: absent, false, true, numbers, strings, then nodes. */
    private static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb || ra == 0 || ra == 4) return Integer.compare(ra, rb);
        if (ra == 1) return Boolean.compare((Boolean) a, (Boolean) b);
        if (ra == 2) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return ((String) a).compareTo((String) b);
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        return value instanceof String ? 3 : 4;
    }

    abstract static class Registration {
        /** Set when the listener is removed; its calls not yet run are then dropped. */
        volatile boolean removed;

        abstract Object listener();

        /** Called, with the database locked, after each write and once at the start. */
        abstract void changed();
    }

    private class ValueRegistration extends Registration {
        final ValueEventListener listener;
        boolean told;
        Object last;

        ValueRegistration(ValueEventListener listener) {
            this.listener = listener;
        }

        @Override
        Object listener() {
            return listener;
        }

        @Override
        void changed() {
            Object value = db.get(path);
            final Object now = (orderBy != null || limit > 0) && value instanceof Map ? children() : value;
            if (told && Objects.equals(now, last)) return;
            told = true;
            last = now;
            db.post(new Runnable() {
                @Override
                public void run() {
                    if (!removed) listener.onDataChange(new DataSnapshot(key(), now));
                }
            });
        }
    }

    private class ChildRegistration extends Registration {
        final ChildEventListener listener;
        Map<String, Object> last = new LinkedHashMap<>();

        ChildRegistration(ChildEventListener listener) {
            this.listener = listener;
        }

        @Override
        Object listener() {
            return listener;
        }

        @Override
        void changed() {
            final Map<String, Object> now = children();
            for (final Map.Entry<String, Object> e : last.entrySet()) {
                if (!now.containsKey(e.getKey())) {
                    db.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!removed) listener.onChildRemoved(new DataSnapshot(e.getKey(), e.getValue()));
                        }
                    });
                }
            }
            String previous = null;
            for (final Map.Entry<String, Object> e : now.entrySet()) {
                final boolean added = !last.containsKey(e.getKey());
                final String before = previous;
                previous = e.getKey();
                if (!added && Objects.equals(last.get(e.getKey()), e.getValue())) continue;
                db.post(new Runnable() {
                    @Override
                    public void run() {
                        DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue());
                        if (removed) return;
                        if (added) listener.onChildAdded(snapshot, before);
                        else listener.onChildChanged(snapshot, before);
                    }
                });
            }
            // onChildMoved is never called, unlike Firebase, which calls it when a change moves a
            // child to a new place in the query's order.
            last = now;
        }
    }
}
