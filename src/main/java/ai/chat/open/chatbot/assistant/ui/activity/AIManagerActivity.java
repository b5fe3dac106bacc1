/*
 * Shows an AI-management screen in a single container, switching between an edit fragment and a
 * details fragment. onCreate reads the "source" extra and the optional "ai" extra, logs an
 * analytics event tagged with the source, plays a slide-in transition and picks the first
 * fragment. editAi and showAiDetails are public so hosted code can switch views, and each one
 * replaces whatever fragment the container holds. finish plays the matching slide-out.
 */
package ai.chat.open.chatbot.assistant.ui.activity;

import ai.chat.open.chatbot.assistant.R;
import ai.chat.open.chatbot.assistant.aicollection.ui.AIManagerEditFragment;
import ai.chat.open.chatbot.assistant.aicollection.ui.AIManagerFragment;
import ai.chat.open.chatbot.assistant.model.AIEntities.AiModel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Hosts either the AI editor in create mode or one AI's details, chosen by whether the launching
 * intent carries an "ai" extra.
 */
public class AIManagerActivity extends AppCompatActivity {

    private Context context = this;
    private FirebaseAnalytics analytics;
    private String source = "";
    private AiModel assistant;

    /**
     * The exit animation slides the screen out to the right, mirroring the right_in entry set in
     * onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.none, R.anim.right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(context);
        // This is null when the extra is absent, and it is passed unchanged to the analytics
        // bundle and to both fragments.
        source = getIntent().getStringExtra("source");
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.event_key_source), source);
        if (getIntent().hasExtra("ai")) {
            assistant = getIntent().getParcelableExtra("ai");
        }
        analytics.logEvent(getString(R.string.event_ai_manager_activity), bundle);
        overridePendingTransition(R.anim.right_in, R.anim.none);
        setContentView(R.layout.activity_ai_manager);

        // No "ai" extra opens the editor in create mode; otherwise the details of the AI taken from
        // the intent.
        if (assistant == null) {
            editAi(null);
        } else {
            showAiDetails(null);
        }
    }

    /**
     * Swaps the container's fragment for the editor, handing it the given model and the launch
     * source; onCreate passes null here.
     */
    public void editAi(AiModel ai) {
        AIManagerEditFragment editFragment = AIManagerEditFragment.newInstance(ai, source);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, editFragment, "");
        transaction.commit();
    }

    /**
     * A null argument falls back to the assistant read from the intent, which is why onCreate can
     * pass null; a non-null model takes precedence.
     */
    public void showAiDetails(AiModel ai) {
        AIManagerFragment detailsFragment = AIManagerFragment.newInstance(ai == null ? assistant : ai, source);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, detailsFragment, "");
        transaction.commit();
    }
}
