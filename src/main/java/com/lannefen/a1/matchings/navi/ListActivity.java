/*
 * Shows the signed-in user's list of other users and lets each one be removed. The adapter listens
 * to the keys under lists/uid for as long as the screen lives, keeps them in keylist, and for
 * every bound row fetches that user's profile once to fill the name, picture and sex icon. Tapping
 * a row's cancel deletes that key in the database; the listener then delivers the new snapshot and
 * the rows are rebuilt, so nothing is removed locally. onDestroy detaches the listener that the
 * adapter stored in listListener.
 */
package com.lannefen.a1.matchings.navi;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannefen.a1.matchings.R;
import com.lannefen.a1.matchings.base.BaseActivity;
import com.lannefen.a1.matchings.models.UserModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class ListActivity extends BaseActivity {
    RecyclerView recyclerView;
    /**
     * Read when the activity is constructed; getUid is null when nobody is signed in, so a user
     * must already be signed in.
     */
    String uid = FirebaseAuth.getInstance().getUid();
    /**
     * Keys of the children under lists/uid in snapshot order; each key is used as a uid under
     * users.
     */
    List<String> keylist = new ArrayList<>();
    /**
     * Set inside the adapter's constructor; onDestroy needs this exact instance to detach it.
     */
    ValueEventListener listListener;

    @Override
    protected int bindLayout() {
        return R.layout.activity_list;
    }

    @Override
    protected void bindView() {
        recyclerView = findViewById(R.id.rv);
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void init() {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // Creating the adapter attaches the database listener, so rows appear once the first
        // snapshot arrives.
        recyclerView.setAdapter(new RecyclerViewAdapter());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing by the stored reference stops snapshots from reaching the views of a destroyed
        // screen.
        FirebaseDatabase.getInstance().getReference().child("lists").child(uid).removeEventListener(listListener);
    }

    /**
     * The constructor attaches a persistent listener that onDestroy removes.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        RecyclerViewAdapter(){
            // The listener fires once with the current data and again on every change under
            // lists/uid.
            FirebaseDatabase.getInstance().getReference().child("lists").child(uid).addValueEventListener(listListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Clearing first makes keylist mirror the snapshot exactly, so deleted entries
                    // drop out.
                    keylist.clear();
                    for(DataSnapshot item :dataSnapshot.getChildren()){
                        keylist.add(item.getKey());
                    }
                    // Rebinds every row, and each bind fetches its profile again.
                    notifyDataSetChanged();

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);
            return new CustomViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Final so the callbacks below can use it.
            final String destinationuid = keylist.get(position);
            // Fetches the profile on every bind; the answer arrives later, so the row is tagged
            // with the uid it now shows and an answer for another uid is dropped.
            holder.itemView.setTag(destinationuid);
            FirebaseDatabase.getInstance().getReference().child("users").child(destinationuid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A missing user node leaves the row as it is.
                    UserModel userModel = dataSnapshot.getValue(UserModel.class);
                    if (userModel == null || !destinationuid.equals(holder.itemView.getTag())) return;
                    ((CustomViewHolder) holder).tvName.setText(userModel.userName);
                    // The application context ties the image load to the app rather than this
                    // screen; circleCrop draws the picture as a circle.
                    Glide.with(getApplicationContext()).load(userModel.profileImageUrl).apply(new RequestOptions().circleCrop()).into(((CustomViewHolder) holder).imageProfile);
                    // Any value other than exactly "male", or none, shows the female icon.
                    if("male".equals(userModel.sex)) {
                        ((CustomViewHolder) holder).imgSex.setImageDrawable(getResources().getDrawable(R.drawable.male));
                    }else{
                        ((CustomViewHolder) holder).imgSex.setImageDrawable(getResources().getDrawable(R.drawable.female));
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
            ((CustomViewHolder) holder).cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the database entry is deleted; the row goes away when the list listener
                    // delivers the changed snapshot.
                    FirebaseDatabase.getInstance().getReference().child("lists").child(uid).child(destinationuid).removeValue();
                }
            });

        }

        @Override
        public int getItemCount() {
            return keylist.size();
        }

        private class CustomViewHolder extends RecyclerView.ViewHolder {
            ImageView imageProfile;
            TextView tvName,sign;
            ImageView imgSex;
            TextView cancel;

            public CustomViewHolder(View view) {
                super(view);
                imageProfile = view.findViewById(R.id.img_profile);
                tvName = view.findViewById(R.id.tv_name);
                imgSex = view.findViewById(R.id.img_sex);
                cancel = view.findViewById(R.id.tv_cancel);

            }
        }
    }
}
