package com.lannefen.a1.matchings;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.lannefen.a1.matchings.models.UserModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** Seeds and reads the database stand-in through its public calls, as the service side would. */
public final class Fixtures {
    private Fixtures() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs up a new account, which becomes the signed-in user, and returns its uid. */
    public static String signUp(String email) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        idle();
        return FirebaseAuth.getInstance().getUid();
    }

    public static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    public static void put(String path, Object value) {
        db(path).setValue(value);
        idle();
    }

    public static UserModel user(String uid, String name, String sex, int age, String... hobbies) {
        UserModel user = new UserModel();
        user.uid = uid;
        user.userName = name;
        user.sex = sex;
        user.age = age;
        user.intro = name + " intro";
        user.job = name + " job";
        user.profileImageUrl = "android.resource://com.lannefen.a1.matchings/drawable/placeholder";
        user.timestamp = ServerValue.TIMESTAMP;
        for (String hobby : hobbies) {
            user.hobbies.put(hobby, true);
        }
        return user;
    }

    public static UserModel located(UserModel user, double latitude, double longitude) {
        user.location = new UserModel.Location();
        user.location.latitude = latitude;
        user.location.longitude = longitude;
        return user;
    }

    public static <T> T read(String path, Class<T> type) {
        final AtomicReference<T> value = new AtomicReference<>();
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value.set(snapshot.getValue(type));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value.get();
    }

    /** Signs up the given user and stores the profile under users/<uid>; returns the uid. */
    public static String signUpAs(UserModel me) {
        me.uid = signUp(me.userName + "@example.com");
        put("users/" + me.uid, me);
        return me.uid;
    }

    /**
     * Records the first login and grants location, then opens the main screen and waits for
     * Home's first match.
     */
    public static MainActivity openMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return openMainAsIs().get();
    }

    /** Records the first login, then opens the main screen with the permissions as they are. */
    public static ActivityController<MainActivity> openMainAsIs() {
        Common.firstlogin(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitForMatch();
        return main;
    }

    /** Home shows a match one second after it is drawn. */
    public static void waitForMatch() {
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
