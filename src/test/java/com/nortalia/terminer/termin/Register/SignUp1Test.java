/*
 * Drives the first sign-up screen through Robolectric with the AppTest helpers. One test enters a
 * name and expects it stored under the new user's uid and the second sign-up screen to replace
 * this one. One leaves the name blank and expects nothing to happen. One starts already signed in
 * and expects an immediate jump to the home screen.
 */
package com.nortalia.terminer.termin.Register;

import android.widget.EditText;

import com.nortalia.terminer.termin.AppTest;
import com.nortalia.terminer.termin.R;
import com.nortalia.terminer.termin.swipeActivity.Main2Activity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignUp1Test extends AppTest {

    @Test
    public void nameIsStoredAndSignUp2Opens() {
        signUp1 activity = Robolectric.setupActivity(signUp1.class);
        ((EditText) activity.findViewById(R.id.nameText)).setText("Anna");
        activity.findViewById(R.id.nextBtn1).performClick();
        idle();

        // The click must have created a user, because getCurrentUser() is used here without a null
        // check.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("Anna", read("users/" + uid + "/name"));
        assertEquals(signUp2.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyNameWritesNothing() {
        signUp1 activity = Robolectric.setupActivity(signUp1.class);
        activity.findViewById(R.id.nextBtn1).performClick();
        idle();

        // A blank name only sets an error on the field; it stops before any user is created, any
        // data is written or any screen is started.
        assertNotNull(((EditText) activity.findViewById(R.id.nameText)).getError());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(read("users"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signedInUserGoesHome() {
        signIn();
        signUp1 activity = Robolectric.setupActivity(signUp1.class);
        // No click is made here: being signed in is enough for the screen to forward to home and
        // finish itself during setup.
        assertEquals(Main2Activity.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());
    }
}
