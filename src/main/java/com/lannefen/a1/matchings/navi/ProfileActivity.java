/*
 * Shows another user's profile and lets the viewer follow or chat with that user. It reads the
 * viewer's own record and the shown user's record from the "users" node of Firebase Realtime
 * Database. From the shown user's record it fills the picture, sex icon, city name, an info line
 * with age, last-seen time and distance, and hobby tags, plus the hobbies both users share. It
 * reads the viewer's "follows" list to set the follow button, and it loads an interstitial ad that
 * is shown on back press. bindView must run before init and setListeners, because both use the
 * views that bindView looks up.
 */
package com.lannefen.a1.matchings.navi;

import android.annotation.SuppressLint;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lannefen.a1.matchings.R;
import com.lannefen.a1.matchings.base.BaseActivity;
import com.lannefen.a1.matchings.chat.Helper;
import com.lannefen.a1.matchings.models.UserModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProfileActivity extends BaseActivity {

    /**
     * View references set by bindView; they are null until it runs.
     */
    ImageView imageSex, imageView, backimg;
    TextView city, info, intro, job, title, tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10, tv11, tv12;
    Button follow, chat;
    /**
     * Uid of the profile being shown, taken from the "destinationUid" intent extra in init.
     */
    String destinationUid;
    /**
     * Filled only in the destination read callback; getduration and getdistance dereference it, so
     * they are called only from there after its null check.
     */
    UserModel destinationUserModel;
    private String uid;
    /**
     * Hobby keys of the shown user; commonHobbies keeps those keys the viewer also has, and
     * tagHobbies is a scratch list of display labels, reused first for the user's own tags and
     * then for the shared ones.
     */
    List<String> hobbies = new ArrayList<>();
    List<String> commonHobbies = new ArrayList<>();
    List<String> tagHobbies = new ArrayList<>();
    /**
     * Parallel arrays from resources: the label at index i belongs to the stored key at index i.
     */
    String[] hobbyLabels, hobbyKeys;
    UserModel userModel;
    /**
     * Created and loaded in init and shown in onBackPressed.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected int bindLayout() {
        return R.layout.activity_profile;
    }

    @Override
    protected void bindView() {
        imageSex = findViewById(R.id.img_sex);
        imageView = findViewById(R.id.img_profile);
        info = findViewById(R.id.tv_info);
        intro = findViewById(R.id.tv_intro);
        job = findViewById(R.id.tv_job);
        follow = findViewById(R.id.btn_follow);
        chat = findViewById(R.id.btn_chat);
        city = findViewById(R.id.tv_city);
        backimg = findViewById(R.id.img_back);
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        tv5 = findViewById(R.id.tv5);
        tv6 = findViewById(R.id.tv6);
        tv7 = findViewById(R.id.tv7);
        tv8 = findViewById(R.id.tv8);
        tv9 = findViewById(R.id.tv9);
        tv10 = findViewById(R.id.tv10);
        tv11 = findViewById(R.id.tv11);
        tv12 = findViewById(R.id.tv12);
        title = findViewById(R.id.tv_title);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void init() {
        // A signed-in user is required here; the current uid keys both the viewer's record and the
        // follows list.
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The intent must carry extras containing "destinationUid", or this line fails before any
        // read starts.
        destinationUid = getIntent().getExtras().getString("destinationUid");
        title.setText(getResources().getString(R.string.profile2));

        hobbyLabels = getResources().getStringArray(R.array.hobby);
        hobbyKeys = getResources().getStringArray(R.array.hobby2);

        // A one-time read of the viewer's own record. userModel is filled asynchronously and is
        // later read by the shared-hobby step and by getdistance(); until it arrives, no shared
        // hobby and no distance are shown.
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                userModel = dataSnapshot.getValue(UserModel.class);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });

        // One-time read of the shown user; every view that depends on that user is filled inside
        // this callback.
        FirebaseDatabase.getInstance().getReference().child("users").child(destinationUid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                destinationUserModel = dataSnapshot.getValue(UserModel.class);
                if (destinationUserModel != null) {
                    if (destinationUserModel.profileImageUrl != null) {
                        // Uses the application context with a circle crop, and shows the
                        // placeholder drawable while the image loads.
                        Glide.with(getApplicationContext()).load(destinationUserModel.profileImageUrl).apply(new RequestOptions().circleCrop().placeholder(R.drawable.placeholder)).into(imageView);
                    }
                    // Any value other than exactly "male", or none, shows the female icon.
                    if ("male".equals(destinationUserModel.sex)) {
                        imageSex.setImageResource(R.drawable.male);
                    } else {
                        imageSex.setImageResource(R.drawable.female);
                    }
                    if (destinationUserModel.location != null) {
                        Geocoder geocoder = new Geocoder(ProfileActivity.this, Locale.getDefault());
                        try {
                            // Asks for at most one address for the stored coordinates.
                            List<Address> addresses = geocoder.getFromLocation(destinationUserModel.location.latitude, destinationUserModel.location.longitude, 1);
                            // The city label prefers the locality, then the administrative area,
                            // then the "unknown" string; an empty result leaves the label as it
                            // was, and an IOException is only printed.
                            if (addresses.size() > 0) {
                                if (addresses.get(0).getLocality() != null) {
                                    city.setText(addresses.get(0).getLocality());
                                } else {
                                    if (addresses.get(0).getAdminArea() != null) {
                                        city.setText(addresses.get(0).getAdminArea());
                                    } else {
                                        city.setText(getResources().getString(R.string.unknown));
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Joined with two-space bars, for example name, age plus the age suffix, "3"
                    // plus the hours suffix, and "12.4km"; either value shows "???" when its data
                    // is missing.
                    info.setText(destinationUserModel.userName + "  |  " + destinationUserModel.age + getResources().getString(R.string.age1) + "  |  " +
                            getduration() + "  |  " + getdistance() + "km");
                    intro.setText(destinationUserModel.intro);
                    job.setText(destinationUserModel.job);

                    // Clearing first keeps entries from an earlier fill from being counted again.
                    hobbies.clear();
                    commonHobbies.clear();
                    tagHobbies.clear();

                    // Only the keys of the hobbies map are used; its values are ignored.
                    if (destinationUserModel.hobbies != null) {
                        if (destinationUserModel.hobbies.keySet().size() > 0) {
                            hobbies.addAll(destinationUserModel.hobbies.keySet());
                        }
                    }

                    if (hobbies.size() > 0) {
                        for (String hobby : hobbies) {
                            // hobbyKeys holds the stored hobby identifiers and hobbyLabels holds
                            // the display labels at the same index. Both arrays must stay the same
                            // length and order, or tags show the wrong label. An identifier not in
                            // hobbyKeys is dropped.
                            for (int i = 0; i < hobbyKeys.length; i++) {
                                if (hobbyKeys[i].equals(hobby)) {
                                    tagHobbies.add(hobbyLabels[i]);
                                }
                            }
                        }
                    }

                    // Counts of 2 through 6 fill that many of tv1 to tv6 in order; any other count
                    // leaves all six as they were.
                    if (tagHobbies.size() == 2) {
                        tv1.setText(tagHobbies.get(0));
                        tv2.setText(tagHobbies.get(1));
                    } else if (tagHobbies.size() == 3) {
                        tv1.setText(tagHobbies.get(0));
                        tv2.setText(tagHobbies.get(1));
                        tv3.setText(tagHobbies.get(2));
                    } else if (tagHobbies.size() == 4) {
                        tv1.setText(tagHobbies.get(0));
                        tv2.setText(tagHobbies.get(1));
                        tv3.setText(tagHobbies.get(2));
                        tv4.setText(tagHobbies.get(3));
                    } else if (tagHobbies.size() == 5) {
                        tv1.setText(tagHobbies.get(0));
                        tv2.setText(tagHobbies.get(1));
                        tv3.setText(tagHobbies.get(2));
                        tv4.setText(tagHobbies.get(3));
                        tv5.setText(tagHobbies.get(4));
                    } else if (tagHobbies.size() == 6) {
                        tv1.setText(tagHobbies.get(0));
                        tv2.setText(tagHobbies.get(1));
                        tv3.setText(tagHobbies.get(2));
                        tv4.setText(tagHobbies.get(3));
                        tv5.setText(tagHobbies.get(4));
                        tv6.setText(tagHobbies.get(5));
                    }
                    // Emptied so the same list can collect the labels of the shared hobbies.
                    tagHobbies.clear();

                    // Needs the viewer's record to have arrived first; shared keys are collected
                    // in the order of the viewer's own map.
                    if (userModel != null && userModel.hobbies != null
                            && userModel.hobbies.keySet().size() > 0) {
                        if (hobbies.size() > 0) {
                            for (String hobby : userModel.hobbies.keySet()) {
                                if (hobbies.contains(hobby)) {
                                    commonHobbies.add(hobby);
                                }
                            }
                        }
                    }

                    // Shared keys are turned into labels the same way as above, so a shared key
                    // missing from hobbyKeys gives no tag.
                    if (commonHobbies.size() > 0) {
                        for (String hobby : commonHobbies) {
                            for (int i = 0; i < hobbyKeys.length; i++) {
                                if (hobbyKeys[i].equals(hobby)) {
                                    tagHobbies.add(hobbyLabels[i]);
                                }
                            }
                        }

                        // Fills tv7 through tv12 for 1 to 6 shared hobbies.
                        if (tagHobbies.size() == 1) {
                            tv7.setText(tagHobbies.get(0));
                        } else if (tagHobbies.size() == 2) {
                            tv7.setText(tagHobbies.get(0));
                            tv8.setText(tagHobbies.get(1));
                        } else if (tagHobbies.size() == 3) {
                            tv7.setText(tagHobbies.get(0));
                            tv8.setText(tagHobbies.get(1));
                            tv9.setText(tagHobbies.get(2));
                        } else if (tagHobbies.size() == 4) {
                            tv7.setText(tagHobbies.get(0));
                            tv8.setText(tagHobbies.get(1));
                            tv9.setText(tagHobbies.get(2));
                            tv10.setText(tagHobbies.get(3));
                        } else if (tagHobbies.size() == 5) {
                            tv7.setText(tagHobbies.get(0));
                            tv8.setText(tagHobbies.get(1));
                            tv9.setText(tagHobbies.get(2));
                            tv10.setText(tagHobbies.get(3));
                            tv11.setText(tagHobbies.get(4));
                        } else if (tagHobbies.size() == 6) {
                            tv7.setText(tagHobbies.get(0));
                            tv8.setText(tagHobbies.get(1));
                            tv9.setText(tagHobbies.get(2));
                            tv10.setText(tagHobbies.get(3));
                            tv11.setText(tagHobbies.get(4));
                            tv12.setText(tagHobbies.get(5));
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });

        // Filled from the children of follows/uid, whose keys are the uids the viewer follows.
        List<String> desUids = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference().child("follows").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                desUids.clear();
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                    desUids.add(dataSnapshot1.getKey());
                }

                // If follows/uid already has a child named destinationUid, the button is disabled
                // and shows the following text; otherwise it is enabled to follow.
                if (desUids.contains(destinationUid)) {
                    follow.setEnabled(false);
                    follow.setText(getResources().getString(R.string.following));
                } else {
                    follow.setEnabled(true);
                    follow.setText(getResources().getString(R.string.follow));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });

        // Loaded when the screen opens so it has time to be ready by the time the user presses
        // back.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void setListeners() {

        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                follow();
            }
        });

        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat step is handed to Helper, built for the viewer's uid, with the shown
                // user's uid.
                Helper helper = new Helper(ProfileActivity.this, uid);
                helper.checkroom(destinationUid);
            }
        });

        backimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen directly, so onBackPressed and its interstitial do not run for
                // this button.
                finish();
            }
        });
    }

    /**
     * updateChildren merges destinationUid: true into follows/uid, so other followed entries stay.
     * The button switches to the following state at once, without waiting for the write result.
     */
    private void follow() {
        Map<String, Object> value = new HashMap<>();
        value.put(destinationUid, true);
        FirebaseDatabase.getInstance().getReference().child("follows").child(uid).updateChildren(value);
        follow.setEnabled(false);
        follow.setText(getResources().getString(R.string.following));
    }

    /**
     * Turns the shown user's timestamp, taken as epoch milliseconds like Date.getTime(), into a
     * last-seen string. Elapsed seconds under 60 give the just-now string. Under 3600 they give
     * whole minutes, under 86400 whole hours, and otherwise whole days. For example, 7,500 seconds
     * gives 7500 / 3600 = 2 with the hours suffix, because the integer division drops the
     * remainder.
     */
    private String getduration() {
        String durationstr;
        Long now = new Date().getTime();

        if (destinationUserModel.timestamp == null) {
            durationstr = "???";
        } else {
            // The stored timestamp must be a Long for this cast to work.
            Long timeLong = (Long) destinationUserModel.timestamp;
            Long duration = (now - timeLong) / 1000;

            if (duration < 60) {
                durationstr = getResources().getString(R.string.justnow);
            } else {
                if (duration < 3600) {
                    durationstr = (duration / 60) + getResources().getString(R.string.min);
                } else {
                    if (duration < 86400) {
                        durationstr = (duration / 3600) + getResources().getString(R.string.hours);
                    } else {
                        durationstr = (duration / 86400) + getResources().getString(R.string.days);
                    }
                }
            }
        }
        return durationstr;
    }

    /**
     * Distance between the viewer and the displayed user in kilometres with one decimal, or "???"
     * if either location is missing or the viewer's own record has not arrived.
     */
    private String getdistance() {
        String distanceStr;

        if (destinationUserModel.location != null && userModel != null && userModel.location != null) {
            double lat1 = userModel.location.latitude;
            double lng1 = userModel.location.longitude;
            Location locationA = new Location("point A");
            locationA.setLatitude(lat1);
            locationA.setLongitude(lng1);

            double lat2 = destinationUserModel.location.latitude;
            double lng2 = destinationUserModel.location.longitude;
            Location locationB = new Location("point B");
            locationB.setLatitude(lat2);
            locationB.setLongitude(lng2);

            // distanceTo gives metres, and dividing by 100 then rounding keeps tenths of a
            // kilometre. For example, 12,345 m gives 123.45, which rounds to 123 and then divides
            // to 12.3.
            double distance = Math.round(locationA.distanceTo(locationB) / 100.0);
            distance = distance / 10;

            distanceStr = String.valueOf(distance);
        } else {
            distanceStr = "???";
        }
        return distanceStr;
    }

    @Override
    public void onBackPressed() {
        // The ad is shown after the activity has started finishing; if it has not loaded, only a
        // debug line is logged.
        super.onBackPressed();
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("ProfileActivity", "The interstitial wasn't loaded yet.");
        }
    }
}
