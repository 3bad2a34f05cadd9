/*
 * Checks MainActivity's launch routing and its main screen under Robolectric. The first two tests
 * leave the first login unrecorded and differ only in whether a user is signed up, which decides
 * the isGoogle extra sent to RegisterActivity. The third records the first login through Fixtures
 * and opens the screen without location granted. It then grants location by hand, checks that a
 * location fix ends up in the user's profile, and finally tries each tab label.
 */
package com.lannefen.a1.matchings;

import static com.lannefen.a1.matchings.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.lannefen.a1.matchings.login.RegisterActivity;
import com.lannefen.a1.matchings.models.UserModel;
import com.lannefen.a1.matchings.navi.AlarmActivity;
import com.lannefen.a1.matchings.navi.ListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Shared check that the activity closed itself and started RegisterActivity; it returns the
     * intent so each test can read its extra.
     */
    private Intent startedBy(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue(main.isFinishing());
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void startWithoutUserOpensSignUp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The default of true means this passes only when the extra is present and set to false.
        assertFalse(startedBy(main).getBooleanExtra("isGoogle", true));
    }

    @Test
    public void signedInUserWithoutFirstLoginCompletesProfile() {
        signUp("ann@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(startedBy(main).getBooleanExtra("isGoogle", false));
    }

    @Test
    public void mainScreenLoadsHomeAndAsksForLocationThenStoresIt() {
        String me = signUpAs(user(null, "Bob", "male", 25, "music", "movies"));
        put("users/her", user("her", "Eve", "female", 25, "music"));
        MainActivity main = openMainAsIs().get();
        // Without a grant, init requested fine and coarse location together; fine being the first
        // entry shows that request was made.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        TextView name = main.homeFragment.getView().findViewById(R.id.tv_name);
        // Home found a match even without a location, the only candidate of the other sex.
        assertEquals("Eve", name.getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Calls the callback directly with request code 1, the value MainActivity listens for, to
        // make Home fetch again.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitForMatch();
        Location there = new Location(LocationManager.NETWORK_PROVIDER);
        there.setLatitude(40);
        // A fix arriving after the grant is what gets written under users/<uid>/location.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(there);
        idle();
        assertEquals(40, read("users/" + me + "/location", UserModel.Location.class).latitude, 1e-9);

        main.findViewById(R.id.tv_people).performClick();
        // Page index 1 is the People page.
        assertEquals(1, main.viewPager.getCurrentItem());
        main.findViewById(R.id.tv_alarm).performClick();
        assertEquals(AlarmActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.tv_list).performClick();
        assertEquals(ListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
