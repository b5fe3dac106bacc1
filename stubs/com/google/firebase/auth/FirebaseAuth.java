// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseAuth (not served by any registry
// here). No sign-in server: signInAnonymously makes a local anonymous user with a random uid, kept
// in the app's shared preferences ("firebase_auth_stand_in") so it stays signed in across launches.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public final class FirebaseAuth {
    private static final String PREFS = "firebase_auth_stand_in";
    private static final String KEY_UID = "uid";
    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public FirebaseUser getCurrentUser() {
        String uid = prefs().getString(KEY_UID, null);
        return uid == null ? null : new FirebaseUser(uid);
    }

    public Task<AuthResult> signInAnonymously() {
        FirebaseUser user = getCurrentUser();
        if (user == null) {
            String uid = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString(KEY_UID, uid).apply();
            user = new FirebaseUser(uid);
        }
        // The task is already complete when returned, unlike Firebase, where sign-in finishes
        // later after a server round trip.
        return Tasks.forResult(new AuthResult(user));
    }
}
