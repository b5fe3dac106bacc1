// Stand-in for com.google.android.check.client.UpdateChecker, a licence/update check client that no
// registry serves. It always refuses: every check reports onStart, onError and onFinish (on the main
// thread) and never onSuccess, so the licence path stays closed. cancel() drops checks not yet
// reported.
package com.google.android.check.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UpdateChecker {
    private static int lastId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UpdateChecker(Context context, UpdateListener listener) {
    }

    public void check(Callback callback) {
        final int id;
        synchronized (UpdateChecker.class) {
            id = ++lastId;
        }
        mainHandler.post(() -> {
            callback.onStart(id);
            callback.onError(id);
            callback.onFinish(id);
        });
    }

    public void cancel() {
        mainHandler.removeCallbacksAndMessages(null);
    }
}
