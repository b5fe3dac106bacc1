/*
 * On process start, makes sure a Firebase user exists by signing in anonymously when no user is
 * already signed in. Sign-in and the ID-token request run asynchronously, so onCreate returns
 * before either finishes.
 */
package ai.chat.open.chatbot.assistant;

import ai.chat.open.chatbot.assistant.utils.AppPreferences;

import android.app.Application;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

public class BaseApplication extends Application {
    // Makes sure a Firebase user exists, signing in anonymously when nobody is signed in.
    private void signInAnonymously() {
        // Called for its effect on stored preferences before any Firebase work; the returned value
        // is not kept.
        AppPreferences.getTempUid(BaseApplication.this);
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (auth.getCurrentUser() == null) {
            // A user restored from an earlier session skips this branch entirely, so no second
            // anonymous account is created.
            auth.signInAnonymously().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    FirebaseUser user = auth.getCurrentUser();
                    if (user != null) {
                        // Passing false asks Firebase for the cached ID token and lets it refresh
                        // only if that token has expired, instead of forcing a network refresh.
                        user.getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                            @Override
                            public void onComplete(@NonNull Task<GetTokenResult> task) {
                                if (task.isSuccessful()) {
                                    GetTokenResult tokenResult = task.getResult();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        signInAnonymously();
    }
}
