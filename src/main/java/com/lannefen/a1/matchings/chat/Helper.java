/*
 * Opens or creates a one-to-one chat room in Firebase Realtime Database and launches
 * MessageActivity for it. The constructor asynchronously loads into cutoffme the "lists" keys
 * flagged true for this user. checkroom queries the rooms this user belongs to and reuses one
 * whose other member is the destination. Otherwise it shows a toast if the destination is in
 * cutoffme, or writes a new room. cutoffme stays empty until that first load completes.
 */
package com.lannefen.a1.matchings.chat;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lannefen.a1.matchings.R;
import com.lannefen.a1.matchings.models.ChatModel;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class Helper {

        private Context context;
        private String chatroomUid;
        private String uid;
        private List<String> cutoffme = new ArrayList<String>();

        public Helper(Context context, String uid) {
            this.context = context;
            this.uid = uid;
            // Reads once into cutoffme the keys under "lists" whose child named by this uid equals
            // true. Nothing stays attached, so no listener outlives this Helper.
            FirebaseDatabase.getInstance().getReference().child("lists").orderByChild(uid).equalTo(true).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    cutoffme.clear();
                    for (DataSnapshot item : dataSnapshot.getChildren()) {
                        cutoffme.add(item.getKey());
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        public void checkroom(String destinationUid){
            final List<String> destinationUsers = new ArrayList<>();
            final List<String> roomKeys = new ArrayList<>();
            FirebaseDatabase.getInstance().getReference().child("chatrooms").orderByChild("users/" + uid).equalTo(true).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    destinationUsers.clear();
                    roomKeys.clear();
                    for(DataSnapshot item : dataSnapshot.getChildren()) {
                        ChatModel chatModel = item.getValue(ChatModel.class);
                        roomKeys.add(item.getKey());

                        // Each member key except uid is collected, so a room holding only uid adds
                        // nothing.
                        for (String key : chatModel.users.keySet()) {
                            if (!key.equals(uid)) {
                                destinationUsers.add(key);
                            }
                        }
                    }
                    if(destinationUsers.contains(destinationUid)){
                        // Index i of destinationUsers matches roomKeys at i only while each room
                        // has exactly one member besides uid. Example: rooms A {me, x} and B {me,
                        // y} give roomKeys [A, B] and destinationUsers [x, y], so destination y
                        // has index 1 and reuses room B.
                        int index = destinationUsers.indexOf(destinationUid);
                        chatroomUid = roomKeys.get(index);
                        Intent intent = new Intent(context, MessageActivity.class);
                        intent.putExtra("chatroomUid", chatroomUid);
                        intent.putExtra("destinationUid", destinationUid);
                        context.startActivity(intent);
                    } else {
                        // A destination found among the cutoffme keys gets the nochat toast and no
                        // room is created.
                        if (cutoffme.contains(destinationUid)){
                            Toast.makeText(context, R.string.nochat, Toast.LENGTH_SHORT).show();
                        } else {
                            ChatModel chatModel = new ChatModel();
                            chatModel.users.put(uid, true);
                            chatModel.users.put(destinationUid, true);
                            // push() generates a new unique key locally; the room is stored under
                            // that key and the key is also recorded in its own chatroomKey map.
                            chatroomUid = FirebaseDatabase.getInstance().getReference().child("chatrooms").push().getKey();
                            chatModel.chatroomKey.put(chatroomUid, true);

                            // setValue is not awaited, so MessageActivity starts before the write
                            // is confirmed.
                            FirebaseDatabase.getInstance().getReference().child("chatrooms").child(chatroomUid).setValue(chatModel);

                            Intent intent = new Intent(context, MessageActivity.class);
                            intent.putExtra("chatroomUid", chatroomUid);
                            intent.putExtra("destinationUid", destinationUid);

                            context.startActivity(intent);
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
}
