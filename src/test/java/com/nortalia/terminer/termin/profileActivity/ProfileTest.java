/*
 * Covers the own-profile gallery, the detail editor and logout, each test starting signed in with
 * a stored name and age. open() rebuilds the pics list from its arguments, indexed from 0, then
 * launches the profile screen. The first entry, "addImage", is the tile that starts a picture
 * upload. upload() taps that tile, answers the chooser with a freshly written 10x10 PNG and
 * returns the file, so its size can be compared with the stored copy.
 */
package com.nortalia.terminer.termin.profileActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.nortalia.terminer.termin.AppTest;
import com.nortalia.terminer.termin.R;
import com.nortalia.terminer.termin.Register.signUp1;
import com.nortalia.terminer.termin.profileActivity.ownProfile.ownProfile;
import com.nortalia.terminer.termin.profileActivity.settings.settings;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    String uid;

    @Before
    public void user() {
        uid = signIn();
        write("users/" + uid + "/name", "Anna");
        write("users/" + uid + "/age", 30);
    }

    private profileActivity open(String... pics) {
        // Writing null first clears any earlier list, so the screen sees only this call's
        // pictures.
        write("users/" + uid + "/pics", null);
        for (int i = 0; i < pics.length; i++) {
            write("users/" + uid + "/pics/" + i, pics[i]);
        }
        profileActivity activity = Robolectric.setupActivity(profileActivity.class);
        idle();
        return activity;
    }

    /** Taps the first tile and picks a new picture file; returns the file. */
    private static File upload(profileActivity activity) throws Exception {
        idle();
        ((GridView) activity.findViewById(R.id.gridGallery)).performItemClick(null, 0, 0);
        // Tapping the tile must start a chooser for a result; the picked file's Uri is then
        // delivered back as that result's data.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        File picked = File.createTempFile("picked", ".png", activity.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        return picked;
    }

    @Test
    public void profileShowsAndAddsPicture() throws Exception {
        profileActivity activity = open("addImage", "file:///pic1.jpg");
        // Name and age are joined as "name, age".
        assertEquals("Anna, 30", ((TextView) activity.findViewById(R.id.eName)).getText().toString());
        GridView grid = activity.findViewById(R.id.gridGallery);
        assertEquals(2, grid.getAdapter().getCount());

        File picked = upload(activity);
        String url = (String) read("users/" + uid + "/pics/2");
        // The new picture is appended at index 2 as a file URL inside a firebase-storage folder
        // for this uid, and the file there has the same size as the one picked.
        assertTrue(url, url.startsWith("file:") && url.contains("/firebase-storage/pics/" + uid + "/"));
        assertEquals(picked.length(), new File(Uri.parse(url).getPath()).length());
        // After the upload the profile screen starts itself again.
        assertEquals(profileActivity.class.getName(), nextStarted(activity));

        activity = open("addImage");
        activity.findViewById(R.id.profileCard).performClick();
        assertEquals(ownProfile.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.settingBtn).performClick();
        assertEquals(settings.class.getName(), nextStarted(activity));
    }

    @Test
    public void moreThanFivePicturesWarnAndLongPressClears() {
        // Five pictures plus the add tile make six entries; tapping the add tile then starts no
        // picker and shows toasts, the latest being the long-press hint.
        profileActivity activity = open("addImage", "file:///1.jpg", "file:///2.jpg", "file:///3.jpg", "file:///4.jpg", "file:///5.jpg");
        GridView grid = activity.findViewById(R.id.gridGallery);
        grid.performItemClick(null, 0, 0);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Hold on the first image to delete all images", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // A long press on the first tile resets pics to only the add tile, stored under key "0",
        // and reloads the screen.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        idle();
        assertEquals(Collections.singletonMap("0", "addImage"), read("users/" + uid + "/pics"));
        assertEquals(profileActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void noPicturesGiveOneEmptyTileThenKeepEachUpload() throws Exception {
        profileActivity activity = open();
        GridView grid = activity.findViewById(R.id.gridGallery);
        // With no stored pictures the grid still shows one tile to tap.
        assertEquals(1, grid.getAdapter().getCount());
        upload(activity);
        // A new screen is used for the second upload because the first one has restarted itself.
        // Both uploads are kept, behind the add entry at 0, and they get different URLs.
        upload(Robolectric.setupActivity(profileActivity.class));
        Map<String, Object> pics = (Map<String, Object>) read("users/" + uid + "/pics");
        assertEquals(3, pics.size());
        assertEquals("addImage", pics.get("0"));
        assertNotEquals(pics.get("1"), pics.get("2"));
    }

    @Test
    public void ownProfileEditsDetails() {
        write("users/" + uid + "/summary", "Hi there");
        write("users/" + uid + "/job", "Cook");
        ownProfile activity = Robolectric.setupActivity(ownProfile.class);
        idle();
        assertEquals("Hi there", ((EditText) activity.findViewById(R.id.ownSummary)).getText().toString());
        assertEquals("Cook", ((EditText) activity.findViewById(R.id.ownJob)).getText().toString());
        ((EditText) activity.findViewById(R.id.ownSchool)).setText("Oslo");
        activity.findViewById(R.id.ownSaveBtn).performClick();
        idle();
        assertEquals("Hi there", read("users/" + uid + "/summary"));
        assertEquals("Cook", read("users/" + uid + "/job"));
        assertEquals("Oslo", read("users/" + uid + "/school"));
        assertEquals("", read("users/" + uid + "/religion"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsLogsOut() {
        settings activity = Robolectric.setupActivity(settings.class);
        activity.findViewById(R.id.logoutBtn).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(signUp1.class.getName(), intent.getComponent().getClassName());
        // Logout signs the user out and opens the first sign-up screen with NEW_TASK and
        // CLEAR_TASK, so nothing stays on the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }
}
