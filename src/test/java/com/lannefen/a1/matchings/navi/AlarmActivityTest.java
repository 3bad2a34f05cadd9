/*
 * Writes four alarms for the signed-up user under alarms/<uid>, opens the alarm list, and checks
 * each row's age text and kind text in on-screen order. The alarm helper pushes each record under
 * a generated key, and the expected rows run newest first.
 */
package com.lannefen.a1.matchings.navi;

import static com.lannefen.a1.matchings.Fixtures.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannefen.a1.matchings.R;
import com.lannefen.a1.matchings.models.AlarmModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {
    private static void alarm(String uid, int kind, long time) {
        AlarmModel alarm = new AlarmModel();
        alarm.setKind(kind);
        alarm.setTime(time);
        db("alarms/" + uid).push().setValue(alarm);
    }

    @Test
    public void alarmsShowNewestFirstWithTheirAgeAndKind() {
        String me = signUp("bob@example.com");
        // Three days back at 14:05; an age this large is expected as the full date plus that clock
        // time, not as a count.
        Calendar old = Calendar.getInstance();
        old.add(Calendar.DAY_OF_MONTH, -3);
        old.set(Calendar.HOUR_OF_DAY, 14);
        old.set(Calendar.MINUTE, 5);
        long now = System.currentTimeMillis();
        // the service side writes them as they happen, oldest first
        alarm(me, 1, old.getTimeInMillis());
        // Each age gets an extra second so it sits just past a whole unit: these read 3 hours and
        // 5 minutes, and 30 seconds reads as just now.
        alarm(me, 0, now - 3 * 3600_000L - 1000);
        alarm(me, 1, now - 5 * 60_000L - 1000);
        alarm(me, 0, now - 30_000L);
        idle();

        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        idle();
        RecyclerView rv = activity.findViewById(R.id.rv);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            rows.add(rv.getChildAt(i));
        }
        // Rows are sorted by their top edge so they are compared in screen order rather than child
        // order.
        rows.sort((a, b) -> a.getTop() - b.getTop());
        // Kind 0 is expected to show result_0 and kind 1 result_1.
        String[] expected = {
                activity.getString(R.string.justnow), activity.getString(R.string.result_0),
                "5" + activity.getString(R.string.min), activity.getString(R.string.result_1),
                "3" + activity.getString(R.string.hours), activity.getString(R.string.result_0),
                new SimpleDateFormat("yyyy.MM.dd").format(old.getTime()) + " 14:05", activity.getString(R.string.result_1)};
        assertEquals(4, rows.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[2 * i], ((TextView) rows.get(i).findViewById(R.id.tv_time)).getText().toString());
            assertEquals(expected[2 * i + 1], ((TextView) rows.get(i).findViewById(R.id.tv_alarm)).getText().toString());
        }
    }
}
