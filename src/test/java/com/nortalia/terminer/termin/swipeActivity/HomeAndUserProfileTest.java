/*
 * Exercises the home screen's bottom bar and another user's public profile. Every test starts
 * signed in, with a user keyed bo who has a name, age and country. open() launches the profile for
 * bo and keeps its controller so a test can destroy the screen later. One profile test fills in
 * every optional field, both sets of coordinates and pictures. The other leaves them out and
 * checks the placeholders, a live online update, and that a destroyed screen stops reacting.
 */
package com.nortalia.terminer.termin.swipeActivity;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.nortalia.terminer.termin.AppTest;
import com.nortalia.terminer.termin.R;
import com.nortalia.terminer.termin.chatActivity.message.messageActivity;
import com.nortalia.terminer.termin.profileActivity.profileActivity;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeAndUserProfileTest extends AppTest {

    String uid;
    ActivityController<UserProfileActivity> controller;

    @Before
    public void users() {
        uid = signIn();
        write("users/bo/name", "Bo");
        write("users/bo/age", 28);
        write("users/bo/country", "Norway");
    }

    @Test
    public void homeBarOpensScreens() {
        Main2Activity activity = Robolectric.setupActivity(Main2Activity.class);
        BottomNavigationViewEx bar = activity.findViewById(R.id.bottomBar1);
        // Home is the first item and starts checked. Message and profile each start their screen,
        // while choosing home again starts nothing.
        assertTrue(bar.getMenu().getItem(0).isChecked());
        bar.setSelectedItemId(R.id.ic_message);
        assertEquals(messageActivity.class.getName(), nextStarted(activity));
        bar.setSelectedItemId(R.id.ic_profile);
        assertEquals(profileActivity.class.getName(), nextStarted(activity));
        bar.setSelectedItemId(R.id.ic_home);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private UserProfileActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("key", "bo");
        controller = Robolectric.buildActivity(UserProfileActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private static String text(UserProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void userProfileShowsDetailsDistanceAndPictures() {
        write("users/bo/summary", "Hi");
        write("users/bo/job", "Cook");
        write("users/bo/school", "");
        write("users/bo/online", false);
        // Offline with a lastSeen of three hours and one minute ago, shown as "Online : 3 hours
        // ago".
        write("users/bo/lastSeen", System.currentTimeMillis() - 3 * 3600 * 1000 - 60000);
        // Both users share a longitude and differ by 0.05 degrees of latitude, about 5.56 km,
        // which shows as "5.6 Km away".
        write("users/bo/latitude", 59.91);
        write("users/bo/longitude", 10);
        write("users/" + uid + "/latitude", 59.96);
        write("users/" + uid + "/longitude", 10);
        write("users/bo/pics/0", "addImage");
        write("users/bo/pics/1", "file:///1.jpg");
        write("users/bo/pics/2", "file:///2.jpg");
        UserProfileActivity activity = open();

        assertEquals("Bo", text(activity, R.id.userProfileName));
        assertEquals("Country :Norway", text(activity, R.id.userProfileCount));
        assertEquals("Hi", text(activity, R.id.userProfileDesc));
        assertEquals("Job : Cook", text(activity, R.id.job));
        // An empty school and an absent religion are both hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.school).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.religion).getVisibility());
        assertEquals("Online : 3 hours ago", text(activity, R.id.onlineStatus));
        assertEquals("5.6 Km away", text(activity, R.id.userProfileDist));

        Gallery gallery = activity.findViewById(R.id.Gallery);
        // Three pics entries give only two gallery items, because the "addImage" entry is not
        // shown to other users.
        assertEquals(2, gallery.getAdapter().getCount());
        assertNull(activity.findViewById(R.id.peekImage));
        View tile = gallery.getAdapter().getView(1, null, gallery);
        // A long press on a picture adds the peek view, which is not present before.
        gallery.getOnItemLongClickListener().onItemLongClick(gallery, tile, 1, 1);
        assertNotNull(activity.findViewById(R.id.peekImage));
    }

    @Test
    public void userProfileWithoutCoordinatesOrOnline() {
        UserProfileActivity activity = open();
        // With no coordinates, no online flag, no summary and no pics, each field shows its
        // placeholder and the gallery is empty.
        assertEquals("Not given ....", text(activity, R.id.userProfileDist));
        assertEquals("Not Given ...", text(activity, R.id.onlineStatus));
        assertEquals("..................", text(activity, R.id.userProfileDesc));
        assertEquals(0, ((Gallery) activity.findViewById(R.id.Gallery)).getAdapter().getCount());

        // The online line follows later changes while the screen is alive.
        write("users/bo/online", true);
        idle();
        assertEquals("Online", text(activity, R.id.onlineStatus));

        // Once destroyed, the screen must keep the old name when bo is renamed.
        controller.destroy();
        write("users/bo/name", "Bob");
        idle();
        assertEquals("Bo", text(activity, R.id.userProfileName));
    }
}
