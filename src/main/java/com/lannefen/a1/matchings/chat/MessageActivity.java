/*
 * Shows a chat room's messages live and lets the signed-in user send messages or block the other
 * member. init reads the current uid and the two extras and looks up the other user's name once
 * for the title. It then attaches a lasting listener on chatrooms/<room>/comments that rebuilds
 * the comments list and scrolls to the last entry on every change. Sending pushes a new Comment
 * under that same path, so the listener, not the send handler, puts it on screen. The inner
 * adapter reads the shared comments list and aligns each row by comparing its uid with the current
 * one.
 */
package com.lannefen.a1.matchings.chat;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannefen.a1.matchings.R;
import com.lannefen.a1.matchings.base.BaseActivity;
import com.lannefen.a1.matchings.models.ChatModel;
import com.lannefen.a1.matchings.models.UserModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A one-to-one chat room. The room key arrives as the "chatroomUid" extra and the other user's
 * uid as "destinationUid".
 */
public class MessageActivity extends BaseActivity {
    ImageView back;
    TextView title;
    TextView block;
    RecyclerView rv;
    EditText message;
    Button send;
    /**
     * uid of the signed-in user, set in init; the send handler stamps it on new messages and the
     * adapter compares against it for alignment.
     */
    String uid;
    String chatroomUid;
    String destinationUid;
    /**
     * Filled only by the comments listener and read by the adapter; it is cleared and refilled as
     * a whole on each change.
     */
    List<ChatModel.Comment> comments = new ArrayList<>();

    @Override
    protected int bindLayout() {
        return R.layout.activity_message;
    }

    @Override
    protected void bindView() {
        back = findViewById(R.id.img_back);
        title = findViewById(R.id.tv_title);
        block = findViewById(R.id.tv_block);
        rv = findViewById(R.id.rv);
        message = findViewById(R.id.et_message);
        send = findViewById(R.id.btn_send);
    }

    @Override
    protected void init() {
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        chatroomUid = getIntent().getStringExtra("chatroomUid");
        destinationUid = getIntent().getStringExtra("destinationUid");

        // A single read, so a later name change does not reach the title; without a stored profile
        // the title keeps whatever the layout shows.
        FirebaseDatabase.getInstance().getReference().child("users").child(destinationUid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                UserModel userModel = dataSnapshot.getValue(UserModel.class);
                if (userModel != null) {
                    title.setText(userModel.userName);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        rv.setLayoutManager(new LinearLayoutManager(this));
        final RecyclerViewAdapter adapter = new RecyclerViewAdapter();
        rv.setAdapter(adapter);
        // Push keys sort in the order the messages were sent, so the children come in that order.
        FirebaseDatabase.getInstance().getReference().child("chatrooms").child(chatroomUid).child("comments").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Each change delivers the whole comments node, so clearing first prevents every
                // earlier message from being listed again after each send.
                comments.clear();
                for (DataSnapshot item : dataSnapshot.getChildren()) {
                    comments.add(item.getValue(ChatModel.Comment.class));
                }
                adapter.notifyDataSetChanged();
                // Guard avoids scrolling to position -1 in a room with no messages.
                if (comments.size() > 0) {
                    rv.scrollToPosition(comments.size() - 1);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void setListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input sends nothing and leaves the field as it is; text made only of
                // spaces is not empty and is sent.
                if (TextUtils.isEmpty(message.getText().toString())) {
                    return;
                }
                ChatModel.Comment comment = new ChatModel.Comment();
                comment.uid = uid;
                comment.message = message.getText().toString();
                comment.timestamp = ServerValue.TIMESTAMP;
                // push() makes a new key on each call, so two identical messages are stored as
                // separate entries.
                FirebaseDatabase.getInstance().getReference().child("chatrooms").child(chatroomUid).child("comments").push().setValue(comment);
                // The field is cleared right after the write is issued, without waiting for the
                // write to complete.
                message.setText("");
            }
        });
        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // lists/<uid> is the block list that ListActivity shows, Home leaves out and Helper
                // checks before opening a new room.
                Map<String, Object> value = new HashMap<>();
                value.put(destinationUid, true);
                // updateChildren adds just this key and keeps users blocked earlier, whereas
                // setValue on lists/<uid> would replace the whole list.
                FirebaseDatabase.getInstance().getReference().child("lists").child(uid).updateChildren(value);
                // The room closes straight after the block is issued, without waiting for the
                // write.
                finish();
            }
        });
    }

    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
            return new CustomViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Positions index the same comments list that getItemCount counts, so the adapter must
            // only be notified after that list is rebuilt.
            ChatModel.Comment comment = comments.get(position);
            ((CustomViewHolder) holder).message.setText(comment.message);
            // One's own messages stand on the right, the other user's on the left.
            ((LinearLayout) holder.itemView).setGravity(uid.equals(comment.uid) ? Gravity.END : Gravity.START);
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }

        /**
         * Keeps the message TextView found once per row, so binding does not search the row's
         * views each time.
         */
        private class CustomViewHolder extends RecyclerView.ViewHolder {
            TextView message;

            CustomViewHolder(View view) {
                super(view);
                message = view.findViewById(R.id.tv_message);
            }
        }
    }
}
