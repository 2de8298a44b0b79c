/*
 * Stand-in for Firebase Realtime Database (not served here; its servers can't be had). One
 * in-memory tree per process: writes apply at once and return a done Task, and listeners are told
 * by posts to the main looper. Nothing is sent anywhere.
 */
package com.google.firebase.database;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.provider.FirebaseInitProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    /** Firebase's key order: integer keys first, numerically, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            boolean ia = isInteger(a), ib = isInteger(b);
            if (ia && ib) return Long.compare(Long.parseLong(a), Long.parseLong(b));
            if (ia != ib) return ia ? -1 : 1;
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase instance;

    private final Context context = FirebaseInitProvider.appContext;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** The tree: a leaf is a String, Long, Double or Boolean, a node a TreeMap. Never changed in place. */
    private Object root;
    private final List<Query.Registration> registrations = new ArrayList<>();
    private long lastPushTime;

    public static synchronized FirebaseDatabase getInstance() {
        // A new process (a new application object) starts with an empty tree.
        if (instance == null || instance.context != FirebaseInitProvider.appContext) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    static boolean isInteger(String key) {
        return key.matches("0|-?[1-9][0-9]{0,8}");
    }

    synchronized Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map) node).get(key) : null;
        }
        return node;
    }

    synchronized String pushKey() {
        // Keys are "-M" and 16 hex digits of a shifted clock, unlike Firebase's 20-character push
        // IDs, though both sort in push order.
        lastPushTime = Math.max(System.currentTimeMillis() << 12, lastPushTime + 1);
        return String.format("-M%016x", lastPushTime);
    }

    /** Applies each (path, value) in turn, then tells the listeners once. */
    synchronized Task<Void> write(Map<List<String>, Object> writes) {
        for (Map.Entry<List<String>, Object> w : writes.entrySet()) {
            root = with(root, w.getKey(), 0, toNode(w.getValue()));
        }
        for (Query.Registration r : new ArrayList<>(registrations)) {
            r.changed();
        }
        return Tasks.forResult(null);
    }

    synchronized void register(Query.Registration registration, boolean keep) {
        if (keep) registrations.add(registration);
        registration.changed();
    }

    synchronized void unregister(Object listener) {
        for (Query.Registration r : new ArrayList<>(registrations)) {
            if (r.listener() == listener) {
                r.removed = true;
                registrations.remove(r);
            }
        }
    }

    void post(Runnable runnable) {
        main.post(runnable);
    }

    /** A copy of node with value at path[i..]; empty nodes vanish. */
    private static Object with(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) copy.putAll((Map<String, Object>) node);
        Object child = with(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) copy.remove(path.get(i));
        else copy.put(path.get(i), child);
        return copy.isEmpty() ? null : copy;
    }

    /** Numbers become Long or Double, maps become children; null and empty maps delete. */
    private static Object toNode(Object value) {
        if (value instanceof Map) {
            Object node = null;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                List<String> key = new ArrayList<>();
                key.add(String.valueOf(e.getKey()));
                node = with(node, key, 0, toNode(e.getValue()));
            }
            return node;
        }
        if (value instanceof Float || value instanceof Double) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        // Lists and model objects also end here, unlike Firebase, which stores a list by index and
        // an object's fields as children.
        throw new IllegalArgumentException("Can't store a value of " + value.getClass());
    }
}
