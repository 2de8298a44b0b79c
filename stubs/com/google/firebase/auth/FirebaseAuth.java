/*
 * Stand-in for Firebase Authentication, a sign-in service that can't be had here: anonymous sign-in
 * gives a new random UID, kept for this process; no accounts server is asked.
 */
package com.google.firebase.auth;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.provider.FirebaseInitProvider;

import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final Context context = FirebaseInitProvider.appContext;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null || instance.context != FirebaseInitProvider.appContext) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in user, or null until one signs in. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        // The user is set at once and the returned Task is already complete, unlike Firebase's,
        // which asks the accounts server and completes later.
        currentUser = new FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28));
        final FirebaseUser user = currentUser;
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public void signOut() {
        currentUser = null;
    }
}
