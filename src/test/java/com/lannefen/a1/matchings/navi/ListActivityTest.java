/*
 * Checks the list screen built from lists/<uid> entries joined to users records. The first test
 * checks a row's name and sex icon, and that the cancel button removes the entry. The second
 * checks that entries with no record, or with a record lacking a sex field, still get rows, and
 * that a destroyed screen stops reacting to new entries.
 */
package com.lannefen.a1.matchings.navi;

import static com.lannefen.a1.matchings.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannefen.a1.matchings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
    @Test
    public void blockedUsersAreListedAndCanBeUnblocked() {
        String me = signUp("bob@example.com");
        put("users/eve", user("eve", "Eve", "female", 25));
        put("lists/" + me + "/eve", true);
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        idle();
        RecyclerView rv = activity.findViewById(R.id.rv);
        View row = rv.getChildAt(0);
        assertEquals("Eve", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(R.drawable.female, shadowOf(((ImageView) row.findViewById(R.id.img_sex)).getDrawable()).getCreatedFromResId());

        // Removing the only entry leaves lists/<me> null and the adapter empty.
        row.findViewById(R.id.tv_cancel).performClick();
        idle();
        assertNull(read("lists/" + me, Object.class));
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void missingOrSexlessRecordsAreListedAndAClosedListStopsListening() {
        String me = signUp("bob@example.com");
        // nosex has a record holding only a latitude and gone has no record, yet both count as
        // rows.
        put("users/nosex/location/latitude", 1.0);
        put("lists/" + me + "/gone", true);
        put("lists/" + me + "/nosex", true);
        ActivityController<ListActivity> list = Robolectric.buildActivity(ListActivity.class).setup();
        idle();
        RecyclerView rv = list.get().findViewById(R.id.rv);
        assertEquals(2, rv.getAdapter().getItemCount());
        // An entry written after destroy leaves the count at 2.
        list.pause().stop().destroy();
        put("lists/" + me + "/eve", true);
        assertEquals(2, rv.getAdapter().getItemCount());
    }
}
