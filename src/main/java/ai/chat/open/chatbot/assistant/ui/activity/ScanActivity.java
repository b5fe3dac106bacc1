/*
 * A full-screen host for a ScanFragment. On creation it logs an analytics event, slides in with
 * the upgrade open animation and adds a new ScanFragment to the container. Because finish is
 * overridden, closing always plays the matching upgrade close exit animation.
 */
package ai.chat.open.chatbot.assistant.ui.activity;

import ai.chat.open.chatbot.assistant.R;
import ai.chat.open.chatbot.assistant.aicollection.ui.ScanFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

public class ScanActivity extends AppCompatActivity {

    private Context context = this;

    private FirebaseAnalytics analytics;

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.none, R.anim.upgrade_close_exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(context);
        analytics.logEvent(getString(R.string.event_scan_activity), null);
        // Called during onCreate so it applies to the opening transition; the exit side is none,
        // so the previous screen stays still underneath.
        overridePendingTransition(R.anim.upgrade_open_enter, R.anim.none);
        setContentView(R.layout.activity_scan);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // ScanFragment is built with no arguments; the activity only supplies the container and an
        // empty tag.
        fragmentTransaction.add(R.id.container, new ScanFragment(), "");
        fragmentTransaction.commit();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


}
