/*
 * Lists the users whom the signed-in user follows, one row per key under follows/<uid>, with
 * tv_result shown when there are none. The adapter's live listener on that node fills the uid
 * list, and each bound row reads users/<key> once to show the name, picture, sex icon and intro.
 * Each row also shows the time since that user's timestamp and their distance from the signed-in
 * user. The distance depends on userModel, which a separate single read fills in initData. Tapping
 * a row calls Helper.checkroom, the cancel text deletes the follow, and the linear layout opens
 * ProfileActivity.
 */
package com.lannefen.a1.matchings.fragment;

import android.content.Intent;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannefen.a1.matchings.R;
import com.lannefen.a1.matchings.base.BaseFragment;
import com.lannefen.a1.matchings.chat.Helper;
import com.lannefen.a1.matchings.models.UserModel;
import com.lannefen.a1.matchings.navi.ProfileActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PeopleFragment extends BaseFragment {
    private String uid;
    private TextView data;
    private RecyclerView recyclerView;
    /**
     * The signed-in user's own record. It stays null until the single read in initData returns, so
     * rows bound before then show "???" as the distance until they are bound again.
     */
    private UserModel userModel;
    private AdView mAdView;
    /**
     * The live follows listener is kept so that onDestroyView detaches the same instance that the
     * adapter attached.
     */
    private ValueEventListener followsListener;
    @Override
    protected int bindLayout() {
        return R.layout.fragment_people;
    }

    @Override
    protected void initView() {
        recyclerView = bindView(R.id.rv);
        data = bindView(R.id.tv_result);
        mAdView=bindView(R.id.adView);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void initData() {
        // uid must be set before the adapter below is built, because its constructor reads uid to
        // attach the follows listener. getCurrentUser() is expected to be non-null here.
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new RecyclerViewAdapter());

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // This is read only once and triggers no rebind, so later changes to the user's own record
        // are not reflected.
        FirebaseDatabase.getInstance().getReference().child("users")
                .child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                userModel = snapshot.getValue(UserModel.class);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /**
     * Needs both users' locations, giving "???" if either is missing. Worked example: if
     * distanceTo returns 12345 metres, dividing by 100 gives 123.45, rounding gives 123, and
     * dividing by 10 gives "12.3".
     */
    private String getdistance(UserModel userModel1){
        String distance = "???";
        if (userModel1.location!=null&&userModel!=null&&userModel.location!=null) {
            double lat_a = userModel.location.latitude;
            double lng_a = userModel.location.longitude;
            Location locationA = new Location("point A");
            locationA.setLatitude(lat_a);
            locationA.setLongitude(lng_a);
            double lat_b = userModel1.location.latitude;
            double lng_b = userModel1.location.longitude;
            Location locationB = new Location("point B");
            locationB.setLatitude(lat_b);
            locationB.setLongitude(lng_b);
            // meters to kilometers, one decimal place
            distance = String.valueOf(Math.round(locationA.distanceTo(locationB) / 100.0) / 10.0);
        }
        return distance;
    }
    /**
     * Treats timestamp as epoch milliseconds, the unit of Date.getTime(), and turns the gap into
     * whole seconds. Integer division truncates, so 7199 s gives 1 in the hours unit and 119 s
     * gives 1 in the minutes unit.
     */
    private String getduration(UserModel userModel1){
        Long current = new Date().getTime();
        String duration;
        if (userModel1.timestamp==null){
            duration = "???";
        }
        else {
            Long start = (Long) userModel1.timestamp;
            Long time = (current-start)/1000;
            // A timestamp later than now makes time negative, which also falls under 60 and shows
            // the just-now text.
            if (time<60) duration = getResources().getString(R.string.justnow);
            else if (time<3600) duration = time/60+getResources().getString(R.string.min);
            else if (time<86400) duration = time/3600+getResources().getString(R.string.hours);
            else duration = time/86400+getResources().getString(R.string.days);
        }
        return duration;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is null if the adapter was never built, and then nothing is detached.
        if (followsListener != null) {
            FirebaseDatabase.getInstance().getReference().child("follows").child(uid).removeEventListener(followsListener);
        }
    }

    /**
     * Holds only the followed uids. Each row loads its user's details on every bind, and nothing
     * is cached between binds.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<String> uids = new ArrayList<>();

        RecyclerViewAdapter() {
            // This listener stays attached until the view is destroyed, so every change under
            // follows/uid rebuilds the whole list.
            FirebaseDatabase.getInstance().getReference().child("follows").child(uid).addValueEventListener(followsListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // Clearing before refilling drops unfollowed users. Snapshot keys are unique,
                    // so the list cannot hold duplicates.
                    uids.clear();
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        uids.add(dataSnapshot.getKey());
                    }
                    // INVISIBLE hides the empty-list text but keeps its layout space.
                    if (uids.size() > 0) {
                        data.setVisibility(View.INVISIBLE);
                    } else {
                        data.setVisibility(View.VISIBLE);
                    }
                    // Rebinds every row, which starts a fresh users lookup for each visible row.
                    notifyDataSetChanged();

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);

            return new RecyclerViewAdapter.CustomViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // The lookup is asynchronous, so the row is tagged with the uid it now shows.
            holder.itemView.setTag(uids.get(position));
            // The reference is built from the key at bind time, so snapshot.getKey() below is that
            // uid and can be compared with the row's tag.
            FirebaseDatabase.getInstance().getReference().child("users")
                    .child(uids.get(position)).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // A follows key with no matching users record leaves the row as it is, and so
                    // does an answer for a uid that this recycled row no longer shows.
                    UserModel userModel1 = snapshot.getValue(UserModel.class);
                    if (userModel1 == null || !snapshot.getKey().equals(holder.itemView.getTag())) return;
                    ((CustomViewHolder) holder).tvName.setText(userModel1.userName);
                    // The plain name is set even after the fragment is detached. Glide and
                    // getResources below need an attached activity, so the rest is skipped.
                    if (getActivity() == null) return;
                    // Without a URL the placeholder is shown, so a recycled row keeps no other user's
                    // picture.
                    if (userModel1.profileImageUrl != null) {
                        Glide.with(getActivity())
                                .load(userModel1.profileImageUrl)
                                .apply(new RequestOptions().circleCrop().override(400, 400).diskCacheStrategy(DiskCacheStrategy.ALL))
                                .into(((CustomViewHolder) holder).imageProfile);
                    } else {
                        Glide.with(getActivity()).clear(((CustomViewHolder) holder).imageProfile);
                        ((CustomViewHolder) holder).imageProfile.setImageResource(R.drawable.placeholder);
                    }
                    // Any other value, including null, shows the female icon. When this branch is
                    // reached, the plain name set above is then replaced by name, duration and
                    // distance joined with "|". A missing distance shows as "???km".
                    if ("male".equals(userModel1.sex)){
                        ((CustomViewHolder) holder).imgSex.setImageDrawable(getResources().getDrawable(R.drawable.male));
                    }else {
                        ((CustomViewHolder) holder).imgSex.setImageDrawable(getResources().getDrawable(R.drawable.female));
                    }
                    ((CustomViewHolder) holder).tvName.setText(userModel1.userName
                            +"|"+getduration(userModel1)+"|"+getdistance(userModel1)+"km");
                    ((CustomViewHolder) holder).intro.setText(userModel1.intro);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
            // Every holder comes from onCreateViewHolder, which only creates CustomViewHolder.
            final CustomViewHolder customViewHolder = (CustomViewHolder) holder;

            // Listeners are set again on every bind. They read the uid from the tag rather than
            // the captured position, so they act on the user the row currently shows.
            customViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's tag is the uid it shows, also after a list change before rebind.
                    new Helper(getActivity(),uid).checkroom((String) customViewHolder.itemView.getTag());
                }
            });
            // Deleting the key fires the follows listener, which rebuilds the list and removes
            // this row.
            customViewHolder.cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseDatabase.getInstance().getReference().child("follows").child(uid)
                            .child((String) customViewHolder.itemView.getTag()).removeValue();
                }
            });
            // Opens the profile of the row's user, passed to ProfileActivity as "destinationUid".
            customViewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ProfileActivity.class);
                    intent.putExtra("destinationUid", (String) customViewHolder.itemView.getTag());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows uids, so it changes only when the follows listener refills the
            // list and calls notifyDataSetChanged.
            return uids.size();
        }

        /**
         * Looks up the item_user views once per holder, so binds reuse them without calling
         * findViewById again.
         */
        private class CustomViewHolder extends RecyclerView.ViewHolder{
            ImageView imageProfile;
            TextView tvName,cancel,intro;
            ImageView imgSex;
            LinearLayout linearLayout;
            CustomViewHolder(@NonNull View itemView) {
                super(itemView);
                imageProfile=itemView.findViewById(R.id.img_profile);
                tvName=itemView.findViewById(R.id.tv_name);
                imgSex=itemView.findViewById(R.id.img_sex);
                cancel=itemView.findViewById(R.id.tv_cancel);
                linearLayout=itemView.findViewById(R.id.linearlayout);
                intro=itemView.findViewById(R.id.tv_intro);
            }
        }
    }
}
