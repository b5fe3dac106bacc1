// Stand-in for Firebase's com.google.firebase.FirebaseApp (not served by any registry here): gives
// the other Firebase stand-ins the application context, taken from the running application.
package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;

public final class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();

    private FirebaseApp() {
    }

    /**
     * Always returns an instance, unlike Firebase, which throws when no default app was
     * initialized.
     */
    public static FirebaseApp getInstance() {
        return INSTANCE;
    }

    public Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
