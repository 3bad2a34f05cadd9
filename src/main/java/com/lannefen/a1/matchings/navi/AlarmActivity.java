/*
 * Shows the signed-in user's alarms in a list. bindView finds the list and wires the back button
 * and title, and init, which uses that list view, reads the user's alarms once, copies each child
 * into datas and hands that list to AlarmAdapter, which formats each row. The read is single-shot,
 * so alarms written while the screen is open appear only when it is opened again.
 */
package com.lannefen.a1.matchings.navi;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannefen.a1.matchings.R;
import com.lannefen.a1.matchings.base.BaseActivity;
import com.lannefen.a1.matchings.models.AlarmModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class AlarmActivity extends BaseActivity {
    ImageView back;
    TextView title;
    AlarmAdapter adapter;
    RecyclerView rv;
    String uid;
    List<AlarmModel> datas = new ArrayList<>();

    @Override
    protected int bindLayout() {
        return R.layout.activity_alarm;
    }

    @Override
    protected void bindView() {
        rv = findViewById(R.id.rv);
        back = findViewById(R.id.img_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title = findViewById(R.id.tv_title);
        title.setText(getResources().getString(R.string.alarm));

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void init() {
        // getCurrentUser is null when nobody is signed in, so this screen needs a signed-in user.
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Together with reverse layout this puts the last item of datas at the top of the list.
        manager.setStackFromEnd(true);
        manager.setReverseLayout(true);
        rv.setLayoutManager(manager);
        adapter = new AlarmAdapter(mContext);
        rv.setAdapter(adapter);
        FirebaseDatabase.getInstance().getReference().child("alarms").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Cleared first so the list holds only this snapshot's children.
                datas.clear();
                for(DataSnapshot item : dataSnapshot.getChildren()){
                    // Each child's kind and time are mapped onto AlarmModel; the adapter later
                    // casts time to Long.
                    AlarmModel alarmModel = item.getValue(AlarmModel.class);
                    datas.add(alarmModel);
                }
                if(datas!= null) {
                    // The adapter keeps this same list object, not a copy.
                    adapter.update(datas);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

}
