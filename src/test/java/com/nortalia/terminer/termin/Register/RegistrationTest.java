/*
 * Drives each registration screen through Robolectric and checks what lands under users/<uid> and
 * which screen opens next. Every test starts with a new anonymous sign-in, so uid names the node
 * the screens write to, and assertNull on that node means a screen wrote nothing. Taps are
 * followed by idle so sign-in, database and storage callbacks finish before anything is read. The
 * cases follow the flow: birth date, gender and picture, then age range or location, then summary,
 * then the home screen.
 */
package com.nortalia.terminer.termin.Register;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.nortalia.terminer.termin.AppTest;
import com.nortalia.terminer.termin.R;
import com.nortalia.terminer.termin.swipeActivity.Main2Activity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationTest extends AppTest {

    /**
     * Set for each test by signInUser, which JUnit runs after AppTest.startProviders, so Firebase
     * is ready by then.
     */
    String uid;

    @Before
    public void signInUser() {
        uid = signIn();
    }

    /**
     * Checks both the opened class and that the source screen is finishing, matching each screen's
     * startActivity followed by finish.
     */
    private static void assertOpened(Activity from, Class<?> to) {
        assertEquals(to.getName(), nextStarted(from));
        assertTrue(from.isFinishing());
    }

    /** Types the date into signUp2 and taps Next; returns the activity. */
    private signUp2 next2(String day, String month, String year, int tab) {
        // setupActivity runs create, start and resume, so the views exist before the fields are
        // typed into.
        signUp2 activity = Robolectric.setupActivity(signUp2.class);
        ((EditText) activity.findViewById(R.id.datePicker)).setText(day);
        ((EditText) activity.findViewById(R.id.monthPicker)).setText(month);
        ((EditText) activity.findViewById(R.id.yearPicker)).setText(year);
        TabLayout tabs = activity.findViewById(R.id.genderTabs);
        // Tab 0 is the male tab and tab 1 the female tab, as the icons and the stored gender below
        // show.
        tabs.getTabAt(tab).select();
        activity.findViewById(R.id.nextBtn2).performClick();
        // Lets the click's asynchronous write and the start of the next screen finish before the
        // caller checks them.
        idle();
        return activity;
    }

    @Test
    public void signUp2StoresBirthAndGender() {
        signUp2 activity = next2("15", "6", "1995", 0);
        TabLayout tabs = activity.findViewById(R.id.genderTabs);
        assertEquals(R.drawable.mars, shadowOf(tabs.getTabAt(0).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.venus, shadowOf(tabs.getTabAt(1).getIcon()).getCreatedFromResId());
        // The expected age is the plain difference of the years, whatever the day and month, and
        // it reads back as a Long.
        assertEquals((long) (Calendar.getInstance().get(Calendar.YEAR) - 1995), read("users/" + uid + "/age"));
        // The date is stored as typed, without zero padding: "6", not "06".
        assertEquals("15/6/1995", read("users/" + uid + "/date_of_birth"));
        assertEquals("male", read("users/" + uid + "/gender"));
        // looking_for is always the other gender from the selected tab.
        assertEquals("female", read("users/" + uid + "/looking_for"));
        assertOpened(activity, signUp3.class);

        // Someone turning 18 this year must be accepted; together with the 17 case below this pins
        // the age limit.
        String adult = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 18);
        // Same uid, so the second pass overwrites gender, looking_for and date_of_birth from the
        // first.
        next2("31", "1", adult, 1);
        assertEquals("female", read("users/" + uid + "/gender"));
        assertEquals("male", read("users/" + uid + "/looking_for"));
        assertEquals("31/1/" + adult, read("users/" + uid + "/date_of_birth"));
    }

    @Test
    public void signUp2RefusesBadDates() {
        String minor = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 17);
        // Each row holds day, month, year and the id name of the field expected to show an error:
        // an empty day, a three-digit year and someone aged 17.
        String[][] refused = {{"", "6", "1995", "datePicker"}, {"15", "6", "199", "yearPicker"}, {"15", "6", minor, "yearPicker"}};
        for (String[] input : refused) {
            signUp2 activity = next2(input[0], input[1], input[2], 0);
            // getIdentifier turns the id name from the row into its R.id value.
            int field = activity.getResources().getIdentifier(input[3], "id", activity.getPackageName());
            // The field name is the assertion message, so a failure says which row broke.
            assertTrue(input[3], ((EditText) activity.findViewById(field)).getError() != null);
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // Checked after all three rows: no refused date may write anything under the user's node.
        assertNull(read("users/" + uid));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signUp2UploadsCroppedPicture() throws Exception {
        signUp2 activity = Robolectric.setupActivity(signUp2.class);
        activity.findViewById(R.id.profileImage).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // Tapping the picture must open a GET_CONTENT picker; its result is later fed back through
        // receiveResult with this same intent.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 300 by 200 PNG in the app's cache directory, a file the activity can open through
            // a file Uri.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A cancelled picker must store nothing.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(read("users/" + uid + "/profileImage"));
        // A Uri to a file that does not exist: the dialog shown for the upload must be closed
        // again, and nothing stored.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("missing.png"))));
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(read("users/" + uid + "/profileImage"));

        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        String url = (String) read("users/" + uid + "/profileImage");
        // The stored URL ends with profileImage/<uid>.jpg, one JPEG per user.
        assertTrue(url, url.endsWith("/firebase-storage/profileImage/" + uid + ".jpg"));
        // The URL's path is read back as a local file to check the stored picture.
        Bitmap stored = BitmapFactory.decodeStream(new FileInputStream(Uri.parse(url).getPath()));
        // The 300 by 200 picture comes back as 200 by 200, a square the size of its shorter side.
        assertEquals(200, stored.getWidth());
        assertEquals(200, stored.getHeight());
    }

    @Test
    public void signUp3StoresDefaultAgesAndCountry() {
        signUp3 activity = Robolectric.setupActivity(signUp3.class);
        // Next stays hidden until the user has made a choice.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.nextBtn3).getVisibility());
        // noThanks skips the location screen, so Next then stores the defaults and the country
        // from the device.
        activity.findViewById(R.id.noThanksBtn).performClick();
        activity.findViewById(R.id.nextBtn3).performClick();
        idle();

        // Default range 18 to 90, stored as whole numbers that read back as Long.
        assertEquals(18L, read("users/" + uid + "/minimum_age"));
        assertEquals(90L, read("users/" + uid + "/maximum_age"));
        // Without a location, the country comes from the device's default locale.
        assertEquals(Locale.getDefault().getDisplayCountry(), read("users/" + uid + "/country"));
        assertOpened(activity, signUp4.class);
    }

    @Test
    public void signUp3StoresMovedBarAndOpensLocation() {
        signUp3 activity = Robolectric.setupActivity(signUp3.class);
        View bar = activity.findViewById(R.id.rangeSeekBar);
        long now = SystemClock.uptimeMillis();
        // Touches run along the middle of the bar, and the right edge is the last pixel of its
        // width.
        float y = bar.getHeight() / 2f, right = bar.getWidth() - 1;
        // Pressing a quarter of the bar's height inside its right end grabs the thumb at the
        // maximum, which is then dragged to the middle.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, right - bar.getHeight() / 4f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        activity.findViewById(R.id.geoButton).performClick();
        idle();

        assertEquals(18L, read("users/" + uid + "/minimum_age"));
        long max = (Long) read("users/" + uid + "/maximum_age");
        // Any value strictly between the limits passes, since the exact value depends on the bar's
        // size.
        assertTrue("maximum " + max, max > 18 && max < 90);
        // The geo button leads to locationActivity; only the start is checked, not whether signUp3
        // is finishing.
        assertEquals(locationActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void locationIsAskedThenStoredWithCountry() {
        locationActivity activity = Robolectric.setupActivity(locationActivity.class);
        String[] permission = {Manifest.permission.ACCESS_FINE_LOCATION};
        // With no permission granted, onCreate's first findLocation must ask for fine location.
        assertEquals(permission[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(permission);
        // Only a network fix is set, so the GPS lookup returns null and the fallback path is
        // exercised.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(59.91);
        fix.setLongitude(10.75);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Address address = new Address(Locale.getDefault());
        address.setCountryName("Norway");
        // geocoder is package-private and reachable from this package; its shadow returns this one
        // address.
        shadowOf(activity.geocoder).setFromLocation(Collections.singletonList(address));
        // Request code 1 equals LOCATION_REQUEST; calling the method directly simulates the
        // system's answer to the dialog.
        activity.onRequestPermissionsResult(1, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();

        // The coordinates are stored as the same doubles the fix was given.
        assertEquals(59.91, read("users/" + uid + "/latitude"));
        assertEquals(10.75, read("users/" + uid + "/longitude"));
        assertEquals("Norway", read("users/" + uid + "/country"));
        assertOpened(activity, signUp4.class);
    }

    @Test
    public void locationWithoutFixStays() {
        // Granted before setup, so the first findLocation skips the request and finds no cached
        // fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationActivity activity = Robolectric.setupActivity(locationActivity.class);
        idle();
        assertEquals("Location not found, try again", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A missing fix writes nothing, and the screen stays open for a retry.
        assertNull(read("users/" + uid));
    }

    @Test
    public void signUp4NeedsSummary() {
        signUp4 activity = Robolectric.setupActivity(signUp4.class);
        // With the summary empty, Next must neither write nor open anything.
        activity.findViewById(R.id.nextBtn4).performClick();
        idle();
        assertNull(read("users/" + uid));
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.summaryText)).setText("I like hiking");
        activity.findViewById(R.id.nextBtn4).performClick();
        idle();
        assertEquals("I like hiking", read("users/" + uid + "/summary"));
        // pics starts with one add tile, "addImage" under key "0".
        assertEquals(Collections.singletonMap("0", "addImage"), read("users/" + uid + "/pics"));
        assertOpened(activity, letsStartActivity.class);
    }

    @Test
    public void letsStartOpensHome() {
        letsStartActivity activity = Robolectric.setupActivity(letsStartActivity.class);
        activity.findViewById(R.id.letsStartBtn).performClick();
        // Opening home also finishes the last registration screen.
        assertOpened(activity, Main2Activity.class);
    }
}
