/*
 * Shows the signed-in user one randomly drawn candidate of the other sex from the realtime
 * database, with a name, picture and score. initData sets up the report panel and banner ad, then
 * getlocation writes the device position to users/uid/location when it can, and always ends in
 * getData. getData keeps mycutoff live from lists/uid, reads the user's own profile, and loads
 * recent users of the other sex. filter then scores them into the parallel lists filterModels and
 * sums, and matching shows a random entry after a short delay. canMatch stays false until the
 * first candidate load succeeds, which gates the match button.
 */
package com.lannefen.a1.matchings.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.lannefen.a1.matchings.R;
import com.lannefen.a1.matchings.base.BaseFragment;
import com.lannefen.a1.matchings.chat.Helper;
import com.lannefen.a1.matchings.models.ReportModel;
import com.lannefen.a1.matchings.models.UserModel;
import com.lannefen.a1.matchings.navi.ProfileActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.gturedi.views.StatefulLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class HomeFragment extends BaseFragment implements GoogleApiClient.OnConnectionFailedListener {
    ImageView chat;
    ImageView match;
    TextView name;
    TextView des;
    ImageView imgDes;
    TextView num;
    TextView index;
    ImageView sex;
    AdView mAdView;
    TextView report;
    StatefulLayout stateful;
    private String uid;

    private UserModel userModel, destinationUserModel;
    /**
     * filterModels and sums are parallel lists: sums.get(i) is the score of filterModels.get(i).
     * filter rebuilds both together, and matching reads them by the same index.
     */
    private List<UserModel> desUserModels = new ArrayList<>(), filterModels = new ArrayList<>();
    /**
     * Uids found as keys under lists/uid. The cutoff listener refreshes this list, and getData
     * leaves these uids out of the candidates.
     */
    private List<String> mycutoff = new ArrayList<>();
    private List<Integer> sums = new ArrayList<>();
    private String destinationUid;
    private LocationManager manager;
    private LocationListener mListener;
    private ValueEventListener cutoffListener;
    Handler handler = new Handler();
    /**
     * desHobby is a scratch buffer that filter clears and refills for each candidate, so its
     * contents only mean something inside that loop.
     */
    private List<String> myHobby = new ArrayList<>(), desHobby = new ArrayList<>();
    View reportView;
    /**
     * Set only after a candidate query in getData succeeds. If a query is cancelled it stays
     * false, and the match button keeps showing the wait toast.
     */
    private boolean canMatch = false;
    @Override
    protected int bindLayout() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView() {
        mAdView=bindView(R.id.adView);
        chat=bindView(R.id.img_chat);
        match=bindView(R.id.img_match);
        name=bindView(R.id.tv_name);
        des=bindView(R.id.tv_des);
        imgDes=bindView(R.id.img_des);
        num=bindView(R.id.tv_num);
        index=bindView(R.id.tv_index);
        sex=bindView(R.id.img_sex);
        stateful=bindView(R.id.stateful);
        report=bindView(R.id.tv_report);
    }

    @Override
    protected void initData() {
        // Assumes a signed-in user. getCurrentUser() returning null here would throw a
        // NullPointerException before anything loads.
        uid= FirebaseAuth.getInstance().getCurrentUser().getUid();

        //report
        getDecorView();
        // Inflated without a parent. show() and hide() attach it to contentView and detach it
        // again.
        reportView = LayoutInflater.from(mContext).inflate(R.layout.reportview, null);
        Button btn1 = reportView.findViewById(R.id.btn1);
        Button btn2 = reportView.findViewById(R.id.btn2);
        final EditText et = reportView.findViewById(R.id.et_reason);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportModel reportModel=new ReportModel();
                reportModel.setReportUid(uid);
                reportModel.setDestinationUid(destinationUid);
                // push() generates a unique key on the client. The same key becomes the model's id
                // and its child name under report.
                reportModel.setId(FirebaseDatabase.getInstance().getReference().child("report").push().getKey());
                reportModel.setReason(et.getText().toString());
                FirebaseDatabase.getInstance().getReference().child("report").child(reportModel.getId()).setValue(reportModel)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()){
                                    Toast.makeText(mContext, R.string.reportsucceed,Toast.LENGTH_SHORT).show();
                                }
                                // Runs whether or not the write succeeded: the panel closes and a
                                // fresh candidate is drawn from the current filterModels.
                                hide();
                                matching();
                            }
                        });
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        getlocation();
    }

    @Override
    protected void setListeners() {

        des.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (destinationUid!=null){
                    Intent intent=new Intent(getActivity(),ProfileActivity.class);
                    intent.putExtra("destinationUid",destinationUid);
                    startActivity(intent);
                }
            }
        });
        match.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until getData has built filterModels, calling matching would show the empty
                // state, so the user is told to wait instead.
                if (canMatch) {
                    matching();
                }
                else
                    Toast.makeText(getActivity(),getResources().getString(R.string.wait),Toast.LENGTH_SHORT).show();
            }
        });

        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (destinationUid!=null){
                    new Helper(getActivity(),uid).checkroom(destinationUid);
                }
                else{
                    Toast.makeText(getActivity(),R.string.matchfirst,Toast.LENGTH_SHORT).show();
                }
            }
        });

        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });
    }




    /**
     * If neither GPS nor the network provider is enabled, a dialog offers the location settings.
     * Cancel loads candidates without a location update, and OK re-enters this method through
     * onActivityResult. Otherwise the last known fix is written, candidates are loaded, and
     * updates are started.
     */
    private void getlocation() {
        manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if(!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            AlertDialog.Builder alertDialogBuilder =
                    new AlertDialog.Builder(mContext);
            alertDialogBuilder.setMessage(R.string.turn_on_gps);
            // The dialog can only be left through one of its two buttons, so one of the two paths
            // always continues the flow.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Request code 1024 is the value onActivityResult checks before re-running
                    // getlocation, which tests the providers again.
                    startActivityForResult(intent,1024);
                }
            });
            alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getData();
                }
            });
            alertDialogBuilder.show();
        }
        else{
            // Each fix goes through updateChildren, so only longitude and latitude under location
            // are replaced and the other children of the user node are left as they are.
            mListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (location != null) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("longitude", location.getLongitude());
                        map.put("latitude", location.getLatitude());
                        FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("location").updateChildren(map);
                    }
                }
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }
                @Override
                public void onProviderEnabled(String provider) {
                }
                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // Without either location permission candidates load with no location update, and
            // location updates are not started.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                getData();
                return;
            }
            // Writing the last cached fix right away lets the distance scoring use a recent
            // position before any live update arrives. If no fix is cached, nothing is written.
            Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("longitude", location.getLongitude());
                map.put("latitude", location.getLatitude());
                FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("location").updateChildren(map);
            }
            getData();
            // Updates are requested at least 1 s and 10 m apart. Each update overwrites
            // users/uid/location. onStop removes this listener and onStart requests it again.
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, mListener);
        }
    }



    private void getData(){
        // Every path that follows dismisses this dialog: on success after filtering, or in each
        // onCancelled.
        progressDialog.show();
        // This listener stays attached until getData runs again or the fragment is destroyed, so
        // mycutoff follows every change under lists/uid. Those uids are left out of the candidates.
        removeCutoffListener();
        FirebaseDatabase.getInstance().getReference().child("lists").child(uid).addValueEventListener(cutoffListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                mycutoff.clear();
                for (DataSnapshot snapshot:dataSnapshot.getChildren()) {
                    mycutoff.add(snapshot.getKey());
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
        // A single read of the user's own profile. Its sex chooses the query, and its hobbies, age
        // and location feed filter.
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                userModel=dataSnapshot.getValue(UserModel.class);
                myHobby.clear();
                // hobbies must be non-null on the profile, or this throws before any candidates
                // are loaded.
                myHobby.addAll(userModel.hobbies.keySet());
                if (userModel.sex.equals("male")){
                    // Male users query the 1500 most recent users by timestamp, and everyone else
                    // queries 500. Both queries keep only candidates of the other sex.
                    FirebaseDatabase.getInstance().getReference().child("users").orderByChild("timestamp").limitToLast(1500).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot1) {
                            desUserModels.clear();
                            for (DataSnapshot snapshot : dataSnapshot1.getChildren()) {
                                UserModel user = snapshot.getValue(UserModel.class);
                                // A candidate is kept only if it has a uid and a profile image, is
                                // not in mycutoff, is female, and its userName is not the literal
                                // text "null". The sex and userName fields must be non-null, or
                                // equals throws.
                                if (user.uid != null && user.profileImageUrl != null && !mycutoff.contains(user.uid) && user.sex.equals("female") && !user.userName.equals("null")) {
                                    desUserModels.add(user);
                                }
                            }
                            filter(desUserModels);
                            progressDialog.dismiss();
                            canMatch=true;
                            matching();
                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            progressDialog.dismiss();
                        }
                    });
                }
                else{
                    FirebaseDatabase.getInstance().getReference().child("users").orderByChild("timestamp").limitToLast(500).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            desUserModels.clear();
                            for (DataSnapshot snapshot:dataSnapshot.getChildren()){
                                UserModel user=snapshot.getValue(UserModel.class);
                                // This is the same filter as in the male branch, but it keeps male
                                // candidates.
                                if (user.uid!=null && user.profileImageUrl!=null && !mycutoff.contains(user.uid) && user.sex.equals("male") && !user.userName.equals("null")){
                                    desUserModels.add(user);
                                }
                            }
                            filter(desUserModels);
                            canMatch = true;
                            progressDialog.dismiss();
                            matching();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            progressDialog.dismiss();
                        }
                    });
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Keeps candidates within 500 km or with an unknown distance (9999.0), and scores each one on
     * distance, age and hobbies out of 100. Example: 100 km, an age gap of 2 and 3 shared hobbies
     * give 24 + 22 + 30 = 76.
     */
    private void filter(List<UserModel> userList){
        filterModels.clear();
        sums.clear();
        for (int i=0;i<userList.size();i++){
            double distance=getdistance(userList.get(i));
            if (distance<=500 || distance==9999.0){
                // The weight falls 0.06 per km from 30: 100 km gives 24 and 500 km gives 0. The
                // unknown distance of 9999.0 gives -569, which the clamp below turns into 0.
                int distanceweight=(int)(30-0.06*distance);
                if (distanceweight<0){
                    distanceweight=0;
                }
                int ageGap=Math.abs(userModel.age-userList.get(i).age);
                // A gap under 5 years scores 30 minus 4 per year, so 0 gives 30 and 4 gives 14.
                // Any gap of 5 or more scores a flat 10.
                int ageweight=ageGap<5?30-ageGap*4:10;
                desHobby.clear();
                desHobby.addAll(userList.get(i).hobbies.keySet());
                int hobbyweight=compareHobbies(myHobby,desHobby);
                int totalweight=ageweight+hobbyweight+distanceweight;
                filterModels.add(userList.get(i));
                sums.add(totalweight);
            }
        }
    }

    /**
     * Shows the loading state, then picks after a 1 s delay. The pick is uniform over
     * filterModels, so the score is only displayed and does not weight the choice. The same
     * candidate can come up twice in a row.
     */
    private void matching(){
        Log.v("HomeFragment",String.valueOf(filterModels.size()));
        // getResources() needs the fragment to be attached, so the loading text is skipped when it
        // is not.
        if(isAdded()) {
            stateful.showLoading(getResources().getString(R.string.matching1));
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (filterModels.size()>0){
                    // This local index hides the index TextView field, which is why the field is
                    // reached through HomeFragment.this below.
                    int index=new Random().nextInt(filterModels.size());
                    destinationUserModel=filterModels.get(index);
                    destinationUid=destinationUserModel.uid;
                    // The same index is used for sums, which is valid because filter builds both
                    // lists in step.
                    num.setText(String.valueOf(sums.get(index)));
                    name.setText(destinationUserModel.userName);
                    if (getActivity()!=null) {
                        Glide.with(getActivity()).load(destinationUserModel.profileImageUrl).apply(new RequestOptions().circleCrop().override(200, 200).diskCacheStrategy(DiskCacheStrategy.ALL)).into(imgDes);
                    }
                    HomeFragment.this.index.setVisibility(View.VISIBLE);
                    des.setVisibility(View.VISIBLE);
                    if (destinationUserModel.sex.equals("male"))
                        sex.setImageResource(R.drawable.male);
                    else{
                        sex.setImageResource(R.drawable.female);
                    }
                    stateful.showContent();
                }
                else{
                    stateful.showEmpty();
                }
            }
        },1000);
    }

    /**
     * Counts entries of myHobby that also appear in desHobby. The lists come from keySet(), so
     * each hobby counts at most once. Counts of 0 to 3 score 0, 10, 20 or 30, and 4 or more cap at
     * 40.
     */
    private int compareHobbies(List<String> myHobby,List<String > desHobby){
        int shared=0;
        for (String s:myHobby) {
            if(desHobby.contains(s))
                shared++;
        }
        if (shared<4){
            return shared*10;
        }
        return 40;
    }


    /**
     * Returns the distance in km, rounded to 0.1. It returns 9999.0 when either user has no
     * location, and filter treats that value as unknown and keeps the candidate.
     */
    private double getdistance(UserModel model){
        double d;
        if (model.location!=null && userModel.location!=null) {
            double latitude = model.location.latitude;
            double longitude = model.location.longitude;
            Location destination = new Location("point B");
            destination.setLatitude(latitude);
            destination.setLongitude(longitude);
            Location my = new Location("point A");
            my.setLatitude(userModel.location.latitude);
            my.setLongitude(userModel.location.longitude);
            // distanceTo gives metres. Dividing by 100, rounding, then dividing by 10 rounds to
            // the nearest 0.1 km: 12,345 m becomes 123.45, then 123, then 12.3.
            double distance = (my.distanceTo(destination) / 100.0);
            d = Math.round(distance) / 10.0;
        }
        else{
            d=9999.0;
        }
        return d;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // mListener exists only once getlocation has reached the enabled-provider path. The
        // permission check mirrors the one in getlocation, because requestLocationUpdates needs
        // one of the two permissions.
        if (mListener!=null && (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, mListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mListener!=null){
            // Stops the network updates while the fragment is not visible, and onStart requests
            // them again.
            manager.removeUpdates(mListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the live lists/uid listener, so mycutoff stops being updated after the fragment
        // is gone.
        removeCutoffListener();
    }

    /**
     * Removes the listener from the same lists/uid reference it was added to, which relies on uid
     * staying the same after initData.
     */
    private void removeCutoffListener() {
        if (cutoffListener != null) {
            FirebaseDatabase.getInstance().getReference().child("lists").child(uid).removeEventListener(cutoffListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the location settings screen uses this request code. Any result re-checks the
        // providers, so the dialog can appear again if location is still off.
        if(requestCode==1024)
            getlocation();
    }

    /**
     * A view can have only one parent, so reportView is detached before being added to contentView
     * again. Otherwise a repeated tap would throw.
     */
    private void show(){
        if(reportView.getParent()!=null){
            contentView.removeView(reportView);
        }
        contentView.addView(reportView);
    }

    /**
     * Called from the cancel button and after a report write completes, which returns the screen
     * to the match view.
     */
    private void hide(){
        contentView.removeView(reportView);
    }

}
