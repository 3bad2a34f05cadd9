/*
 * Opens the profile screen for the uid eve, passed in the destinationUid extra, and checks the
 * header text, hobbies, follow button and navigation. tv_info joins the name, the age with its
 * age1 suffix, the last-seen text and the distance, separated by bars padded with two spaces. The
 * tests also cover a viewer with no users record of their own and the range of last-seen and
 * distance texts.
 */
package com.lannefen.a1.matchings.navi;

import static com.lannefen.a1.matchings.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannefen.a1.matchings.R;
import com.lannefen.a1.matchings.chat.MessageActivity;
import com.lannefen.a1.matchings.models.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    /**
     * Builds a fresh activity on each call, so a second open() reads the stored follow state anew.
     */
    private ProfileActivity open() {
        Intent intent = new Intent().putExtra("destinationUid", "eve");
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static String text(ProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheUserAndFollowsOnce() {
        // Eve has three hobbies and Bob two, and music is the only one they share.
        put("users/eve", located(user("eve", "Eve", "female", 27, "music", "movies", "reading"), 10, 10));
        String me = signUpAs(located(user(null, "Bob", "male", 25, "music", "art"), 10, 10));
        ProfileActivity activity = open();

        String[] labels = activity.getResources().getStringArray(R.array.hobby);
        assertEquals("Eve  |  27" + activity.getString(R.string.age1) + "  |  " + activity.getString(R.string.justnow) + "  |  0.0km", text(activity, R.id.tv_info));
        assertEquals("Eve intro", text(activity, R.id.tv_intro));
        assertEquals("Eve job", text(activity, R.id.tv_job));
        assertEquals(R.drawable.female, shadowOf(((ImageView) activity.findViewById(R.id.img_sex)).getDrawable()).getCreatedFromResId());
        // Eve's three hobbies fill tv1 to tv3; only the count of non-empty fields is checked, not
        // their order.
        assertEquals(3, java.util.Arrays.asList(text(activity, R.id.tv1), text(activity, R.id.tv2), text(activity, R.id.tv3)).stream().filter(s -> !s.isEmpty()).count());
        // one shared hobby shows alone in tv7
        assertEquals(labels[0], text(activity, R.id.tv7));
        assertEquals("", text(activity, R.id.tv8));

        Button follow = activity.findViewById(R.id.btn_follow);
        assertTrue(follow.isEnabled());
        // Following writes true to follows/<me>/eve and disables the button on this screen.
        follow.performClick();
        idle();
        assertEquals(true, read("follows/" + me + "/eve", Boolean.class));
        assertFalse(follow.isEnabled());

        // A new screen for the same user starts with the button disabled and showing the following
        // text, so a second follow cannot be sent.
        Button again = open().findViewById(R.id.btn_follow);
        assertFalse(again.isEnabled());
        assertEquals(activity.getString(R.string.following), again.getText().toString());

        activity.findViewById(R.id.btn_chat).performClick();
        idle();
        assertEquals(MessageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void profileOpensBeforeTheViewersOwnRecordArrives() {
        // signUp leaves the viewer with no users record, so only Eve's location is known and the
        // distance reads ???km.
        signUp("bob@example.com");
        put("users/eve", located(user("eve", "Eve", "female", 25, "music"), 10, 10));
        assertTrue(text(open(), R.id.tv_info).endsWith("  |  ???km"));
    }

    @Test
    public void lastSeenIsUnknownOrInMinutesHoursOrDaysAndDistanceNeedsBothLocations() {
        signUpAs(located(user(null, "Bob", "male", 25), 10, 10));
        // Index 0 has no timestamp and reads ??? with no unit, so its unit entry 0 is never used;
        // the others are 5.5 minutes, 3.5 hours and 2 days 1 hour, shown cut down to 5, 3 and 2.
        Long[] ago = {null, 330_000L, 3 * 3600_000L + 1800_000L, 2 * 86400_000L + 3600_000L};
        int[] unit = {0, R.string.min, R.string.hours, R.string.days};
        String[] count = {"???", "5", "3", "2"};
        for (int i = 0; i < ago.length; i++) {
            UserModel eve = user("eve", "Eve", "female", 25);
            eve.timestamp = ago[i] == null ? null : System.currentTimeMillis() - ago[i];
            // Only the last pass places Eve, one unit from Bob in the first coordinate, which
            // gives 110.6km; the earlier passes lack her location and show ???km.
            put("users/eve", i == 3 ? located(eve, 11, 10) : eve);
            // Each pass overwrites users/eve before opening a new screen, so every screen reads
            // that pass's record.
            ProfileActivity activity = open();
            String seen = count[i] + (i == 0 ? "" : activity.getString(unit[i]));
            assertEquals("Eve  |  25" + activity.getString(R.string.age1) + "  |  " + seen + "  |  " + (i == 3 ? "110.6" : "???") + "km", text(activity, R.id.tv_info));
        }
    }
}
