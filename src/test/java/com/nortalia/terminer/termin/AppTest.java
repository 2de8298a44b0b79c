/*
 * Gives Robolectric tests a started app and small helpers. JUnit runs startProviders before any
 * subclass @Before, so Firebase and Picasso are ready before a test signs in. read and write reach
 * the Firebase database by path, and idle drains the main looper so queued callbacks run before a
 * value is checked. nextStarted reports which activity a screen opened.
 */
package com.nortalia.terminer.termin;

import android.app.Activity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: starts the manifest's providers, as a device does when the app starts
 * (Robolectric leaves them to the test), and reads and writes the database stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startProviders() {
        // FirebaseInitProvider sets up the default Firebase app, which every FirebaseAuth and
        // FirebaseDatabase getInstance call needs.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    public static Object read(String path) {
        // The anonymous listener can only capture effectively final locals, so the result goes
        // through a one-element array.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The listener fires on the main looper, so the looper is drained before the value is
        // returned.
        idle();
        // A missing path reads as null, which is why tests use assertNull on a node to mean
        // nothing was written.
        return value[0];
    }

    public static void write(String path, Object value) {
        // The write is not idled here; a test calls idle or read before it relies on the value.
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
    }

    /** Signs a new user in and returns the UID. */
    public static String signIn() {
        FirebaseAuth.getInstance().signInAnonymously();
        // The UID is read straight after the sign-in call, without idling, and it names the
        // users/<UID> node that the screens write to.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** The class name of the activity that activity started last. */
    public static String nextStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call sees the start
        // before it, or null.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }
}
