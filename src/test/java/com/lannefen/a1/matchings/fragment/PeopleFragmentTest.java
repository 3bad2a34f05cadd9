/*
 * Drives the main screen's people tab against fixture data and checks the list of followed users
 * it shows. Each test writes users records and follows/<uid>/<other> entries, opens the main
 * activity and switches tabs with peoplePage, then reads rows from the tab's RecyclerView. The
 * tests cover row text and icons, the two click targets and the cancel button, a follow with no
 * user record, a destroyed page that must ignore later writes, and the last-seen and distance
 * formats.
 */
package com.lannefen.a1.matchings.fragment;

import static com.lannefen.a1.matchings.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lannefen.a1.matchings.MainActivity;
import com.lannefen.a1.matchings.R;
import com.lannefen.a1.matchings.chat.MessageActivity;
import com.lannefen.a1.matchings.models.UserModel;
import com.lannefen.a1.matchings.navi.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PeopleFragmentTest {
    /**
     * Set only by peoplePage, so it stays null until a test calls that helper; the tests then use
     * it for string resources and for the queue of started activities.
     */
    private MainActivity main;

    /**
     * Clicks the people tab, lets pending work run, then returns the root view of a PeopleFragment
     * found in the fragment manager; if none is found it returns null and the caller's
     * findViewById throws.
     */
    private View peoplePage(MainActivity opened) {
        main = opened;
        main.findViewById(R.id.tv_people).performClick();
        idle();
        View page = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PeopleFragment) {
                page = fragment.getView();
            }
        }
        return page;
    }

    @Test
    public void followedUsersAreListedAndCanBeOpenedOrUnfollowed() {
        // Both users are placed at 10, 10, so the row's distance reads 0.0km.
        put("users/eve", located(user("eve", "Eve", "female", 25), 10, 10));
        String me = signUpAs(located(user(null, "Bob", "male", 25), 10, 10));
        put("follows/" + me + "/eve", true);
        View page = peoplePage(openMain());
        RecyclerView rv = page.findViewById(R.id.rv);
        assertEquals(1, rv.getAdapter().getItemCount());
        View row = rv.getChildAt(0);
        assertEquals("Eve|" + main.getString(R.string.justnow) + "|0.0km", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Eve intro", ((TextView) row.findViewById(R.id.tv_intro)).getText().toString());
        assertEquals(R.drawable.female, shadowOf(((android.widget.ImageView) row.findViewById(R.id.img_sex)).getDrawable()).getCreatedFromResId());
        // The empty-list text stays invisible while a row exists and turns visible once the list
        // is empty.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.tv_result).getVisibility());

        // The inner layout and the whole row are separate targets: the layout opens
        // ProfileActivity with the row's uid, the row itself opens MessageActivity, and each
        // getNextStartedActivity call takes the next intent off the queue.
        row.findViewById(R.id.linearlayout).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("eve", profile.getStringExtra("destinationUid"));
        row.performClick();
        idle();
        assertEquals(MessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Unfollowing removes the only entry, so the whole follows/<me> node reads null and the
        // adapter drops to zero rows.
        row.findViewById(R.id.tv_cancel).performClick();
        idle();
        assertNull(read("follows/" + me, Object.class));
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_result).getVisibility());
    }

    @Test
    public void aFollowWithoutAUserRecordKeepsItsRowAndAClosedPageStopsListening() {
        // The follow points at a uid with no users record, yet it still yields one row.
        String me = signUpAs(user(null, "Bob", "male", 25));
        put("follows/" + me + "/gone", true);
        ActivityController<MainActivity> controller = openMainAsIs();
        RecyclerView rv = peoplePage(controller.get()).findViewById(R.id.rv);
        assertEquals(1, rv.getAdapter().getItemCount());
        // A follow written after the activity is destroyed leaves the count at 1.
        controller.pause().stop().destroy();
        put("follows/" + me + "/eve", true);
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void rowsShowLastSeenInMinutesHoursOrDaysAndTheDistanceWhenKnown() {
        long now = System.currentTimeMillis();
        String me = signUpAs(located(user(null, "Bob", "male", 25), 10, 10));
        String[] uids = {"a", "b", "c"};
        // These are 5.5 minutes, 3.5 hours and 2 days 1 hour; the expected texts show 5, 3 and 2,
        // so each value is cut down to whole units rather than rounded.
        long[] ago = {330_000L, 3 * 3600_000L + 1800_000L, 2 * 86400_000L + 3600_000L};
        for (int i = 0; i < 3; i++) {
            UserModel someone = user(uids[i], "Eve" + i, "female", 25);
            someone.timestamp = now - ago[i];
            // Eve1 gets no location, so its distance reads ???km; the others sit one unit from Bob
            // in the first coordinate, which the test expects as 110.6km.
            if (i != 1) {
                located(someone, 11, 10);
            }
            put("users/" + uids[i], someone);
            put("follows/" + me + "/" + uids[i], true);
        }
        RecyclerView rv = peoplePage(openMain()).findViewById(R.id.rv);
        String[] expected = {
                "Eve0|5" + main.getString(R.string.min) + "|110.6km",
                "Eve1|3" + main.getString(R.string.hours) + "|???km",
                "Eve2|2" + main.getString(R.string.days) + "|110.6km"};
        for (int i = 0; i < 3; i++) {
            TextView name = rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_name);
            assertEquals(expected[i], name.getText().toString());
        }
    }
}
