/*
 * Tests MessageActivity against a room that holds one message from the other user before the
 * activity opens. The first test covers the title, storing and showing sent messages in order,
 * ignoring empty input and aligning rows. The second checks that blocking writes the block-list
 * entry and closes the room.
 */
package com.lannefen.a1.matchings.chat;

import static com.lannefen.a1.matchings.Fixtures.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannefen.a1.matchings.R;
import com.lannefen.a1.matchings.models.ChatModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    private String me;
    private MessageActivity activity;

    @Before
    public void openRoom() {
        // The profile is stored before sign-up, so the title lookup finds a name.
        put("users/eve", user("eve", "Eve", "female", 25));
        me = signUp("bob@example.com");
        ChatModel.Comment hello = new ChatModel.Comment();
        hello.uid = "eve";
        hello.message = "hello";
        // Pushed before the activity starts, so it is the first message shown and, coming from the
        // other user, sits on the left.
        db("chatrooms/room/comments").push().setValue(hello);
        Intent intent = new Intent().putExtra("chatroomUid", "room").putExtra("destinationUid", "eve");
        activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        idle();
    }

    private void send(String text) {
        ((EditText) activity.findViewById(R.id.et_message)).setText(text);
        activity.findViewById(R.id.btn_send).performClick();
        idle();
    }

    @Test
    public void sentMessagesAreStoredAndShownInOrder() {
        assertEquals("Eve", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        send("hi");
        // An empty send stores nothing, so three entries are expected rather than four.
        send("");
        send("how are you");
        assertEquals("", ((EditText) activity.findViewById(R.id.et_message)).getText().toString());

        // Reads the raw stored entries as maps, to check the fields exactly as they were written.
        List<Map<?, ?>> stored = new ArrayList<>(read("chatrooms/room/comments", Map.class).values());
        assertEquals(3, stored.size());
        assertEquals(me, stored.get(2).get("uid"));
        assertEquals("how are you", stored.get(2).get("message"));
        // The server timestamp written on send reads back as a Long.
        assertTrue(stored.get(2).get("timestamp") instanceof Long);
        RecyclerView rv = activity.findViewById(R.id.rv);
        String[] expected = {"hello", "hi", "how are you"};
        assertEquals(3, rv.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            LinearLayout row = (LinearLayout) rv.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(expected[i], ((TextView) row.findViewById(R.id.tv_message)).getText().toString());
            // Only the horizontal gravity bits are compared: row 0 is from the other user and
            // starts at START, while rows 1 and 2 are mine at END.
            assertEquals(i == 0 ? Gravity.START : Gravity.END, row.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        }
    }

    @Test
    public void blockAddsTheUserToMyBlockListAndCloses() {
        activity.findViewById(R.id.tv_block).performClick();
        idle();
        // The block record is lists/<my uid>/eve set to true.
        assertEquals(true, read("lists/" + me + "/eve", Boolean.class));
        assertTrue(activity.isFinishing());
    }
}
