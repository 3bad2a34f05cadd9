package com.lannefen.a1.matchings;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lannefen.a1.matchings.models.UserModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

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
        user.profileImageUrl = "file:///nonexistent/" + uid + ".png";
        user.timestamp = ServerValue.TIMESTAMP;
        for (String hobby : hobbies) {
            user.hobbies.put(hobby, true);
        }
        return user;
    }

    public static UserModel.Location at(double latitude, double longitude) {
        UserModel.Location location = new UserModel.Location();
        location.latitude = latitude;
        location.longitude = longitude;
        return location;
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
}
