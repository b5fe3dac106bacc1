// Stand-in for com.google.android.check.client.Callback, the result callback of a licence/update
// check client that no registry serves. Each call carries the id of the check it reports on.
package com.google.android.check.client;

public interface Callback {
    void onStart(int id);

    void onFinish(int id);

    void onSuccess(int id, String rc, String sft);

    void onError(int id);
}
