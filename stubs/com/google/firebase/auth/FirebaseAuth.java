// Stand-in for Firebase Auth: accounts kept in memory by email, with one signed-in user.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class FirebaseAuth {
    /**
     * One instance per Application object: on a device that is one per app process; under
     * Robolectric, which makes a new Application for every test, each test starts signed out.
     */
    private static final Map<Object, FirebaseAuth> INSTANCES = new WeakHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, FirebaseUser> accountsByEmail = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        Object application = currentApplication();
        FirebaseAuth auth = INSTANCES.get(application);
        if (auth == null) {
            auth = new FirebaseAuth();
            INSTANCES.put(application, auth);
        }
        return auth;
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The signed-in user's uid, or null. */
    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    /**
     * On the main looper: fails if the email already has an account, else makes one with a new uid
     * and signs it in. The password is not kept, as nothing here signs in with it later.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(final String email, String password) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (accountsByEmail.containsKey(email)) {
                    source.setException(new Exception("The email address is already in use by another account."));
                    return;
                }
                final FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""));
                accountsByEmail.put(email, user);
                currentUser = user;
                source.setResult(new AuthResult() {
                    @Override
                    public FirebaseUser getUser() {
                        return user;
                    }
                });
            }
        });
        return source.getTask();
    }

    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
