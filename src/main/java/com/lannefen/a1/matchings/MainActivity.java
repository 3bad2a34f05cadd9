/*
 * Decides at launch whether the user goes to sign-up or to the main screen. For the main screen it
 * wires a two-page ViewPager holding the Home and People fragments, plus four tab labels. init
 * hands over to RegisterActivity when there is no Firebase user or no recorded first login. It
 * passes whether a user exists as the isGoogle extra and finishes itself. Otherwise it installs
 * the pager adapter and asks for location when neither location permission is held; a grant
 * reported to onRequestPermissionsResult makes the Home fragment fetch again.
 */
package com.lannefen.a1.matchings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lannefen.a1.matchings.base.BaseActivity;
import com.lannefen.a1.matchings.fragment.HomeFragment;
import com.lannefen.a1.matchings.fragment.PeopleFragment;
import com.lannefen.a1.matchings.login.RegisterActivity;
import com.lannefen.a1.matchings.navi.AlarmActivity;
import com.lannefen.a1.matchings.navi.ListActivity;
import com.google.firebase.auth.FirebaseAuth;

/**
 * The launcher. Without a signed-in user, or before this device has recorded a first login, it
 * hands over to RegisterActivity; otherwise it shows Home and People in a ViewPager.
 */
public class MainActivity extends BaseActivity {
    /**
     * Request code that onRequestPermissionsResult compares against to pick out the answer to the
     * location request made in init.
     */
    private static final int REQUEST_LOCATION = 1;
    ViewPager viewPager;
    TextView home, people, alarm, list;
    /**
     * Created once with the activity and kept in a field, so the pager's getItem and the
     * permission callback act on the same Home instance.
     */
    HomeFragment homeFragment = new HomeFragment();
    PeopleFragment peopleFragment = new PeopleFragment();

    @Override
    protected int bindLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void bindView() {
        viewPager = findViewById(R.id.viewpager);
        home = findViewById(R.id.tv_home);
        people = findViewById(R.id.tv_people);
        alarm = findViewById(R.id.tv_alarm);
        list = findViewById(R.id.tv_list);
    }

    @Override
    protected void init() {
        // A signed-in user who has not completed a profile on this device does so first.
        boolean signedIn = FirebaseAuth.getInstance().getCurrentUser() != null;
        if (!signedIn || !Common.isFirstloginDone(mContext)) {
            Intent intent = new Intent(mContext, RegisterActivity.class);
            // True here means a Firebase user already exists but this device has not recorded a
            // first login; false means nobody is signed in at all.
            intent.putExtra("isGoogle", signedIn);
            startActivity(intent);
            // Finishing keeps this launcher out of the back stack, and the return skips the pager
            // and permission setup for a screen that is closing.
            finish();
            return;
        }
        // BaseFragment loads once setUserVisibleHint reports it visible, which only this
        // behaviour does.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Position 0 is Home and every other position is People; getCount limits the
                // positions to 0 and 1.
                return position == 0 ? homeFragment : peopleFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // HomeFragment reads the location only with one of these granted.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Both permissions go in one request, and the request code lets the result callback
            // recognise it.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    protected void setListeners() {
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The labels switch pages directly; 0 and 1 are the positions getItem serves.
                viewPager.setCurrentItem(0);
            }
        });
        people.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, AlarmActivity.class));
            }
        });
        list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, ListActivity.class));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION) {
            // One granted entry is enough: for example, results of denied for fine and granted for
            // coarse still trigger the refetch, and the return keeps it to a single call.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    // Asks Home to fetch again with true, so a match can now use the location;
                    // when nothing is granted, no refetch is made from here.
                    homeFragment.prepareFetchData(true);
                    return;
                }
            }
        }
    }
}
