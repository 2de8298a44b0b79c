/* Stand-in for Firebase Realtime Database's reference (see FirebaseDatabase): a path in the in-memory tree. */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, 0);
    }

    public String getKey() {
        return key();
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, resolve(pathString));
    }

    public DatabaseReference push() {
        return child(db.pushKey());
    }

    public Task<Void> setValue(Object value) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        writes.put(path, value);
        // The Task is already complete here, unlike Firebase's, which completes once the server
        // confirms the write.
        return db.write(writes);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Each key is a path under this reference ("pics/0/" writes pics/0). */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            writes.put(resolve(e.getKey()), e.getValue());
        }
        return db.write(writes);
    }

    private List<String> resolve(String pathString) {
        List<String> full = new ArrayList<>(path);
        for (String part : pathString.split("/")) {
            if (!part.isEmpty()) full.add(part);
        }
        return full;
    }
}
