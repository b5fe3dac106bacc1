/*
 * A chat overlay that hosts a ChatFragment for a chatbot loaded from the database. When
 * AppPreferences.isMessageShown is false, onCreate opens UpgradeActivity and closes with no
 * animation before any layout is set. Otherwise it animates the container in and looks up the
 * chatbot on AppDatabase.databaseExecutor. It then switches to the UI thread to attach the
 * fragment and, if auto voice chat is on, to start voice input. chatFragment is shared between
 * that background path and onNewIntent, which checks it for null because it stays unset until the
 * lookup finishes.
 */
package ai.chat.open.chatbot.assistant.ui.activity;

import ai.chat.open.chatbot.assistant.AppDatabase;
import ai.chat.open.chatbot.assistant.R;
import ai.chat.open.chatbot.assistant.aicollection.ui.ChatFragment;
import ai.chat.open.chatbot.assistant.database.dao.AiModelDao;
import ai.chat.open.chatbot.assistant.model.AIEntities.AiModel;
import ai.chat.open.chatbot.assistant.utils.AppPreferences;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

public class HeyGPTActivity extends AppCompatActivity {

    /**
     * The field initializer runs during construction, so this is the activity itself; it is used
     * for analytics, preferences and the redirect intent.
     */
    private Context context = this;

    private FirebaseAnalytics analytics;

    /**
     * Assigned only on the UI thread after the chatbot lookup finishes, and null before that.
     */
    public ChatFragment chatFragment;
    /**
     * Read once in onCreate from AppPreferences.isMessageShown; false sends the user to the
     * upgrade screen.
     */
    private boolean subscribed;

    @Override
    public void finish() {
        super.finish();

        // Because finish is overridden, every close path gets this exit animation unless a later
        // overridePendingTransition call replaces it.
        overridePendingTransition(R.anim.none, R.anim.direct_chat_close_exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // Back first pops fragments pushed on top of the chat; the activity closes only when the
        // back stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportFragmentManager().popBackStack();
        else {
            super.onBackPressed();
            overridePendingTransition(R.anim.none, R.anim.direct_chat_close_exit);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(context);
        analytics.logEvent(getString(R.string.event_hey_gpt_activity), null);

        subscribed = AppPreferences.isMessageShown(context);

        if (!subscribed) {
            // user not subscribed
            context.startActivity(new Intent(context, UpgradeActivity.class)
                    .putExtra("source",
                            getString(R.string.upgrade_source_hey_gpt_activity)));
            // Runs before setContentView, and the return keeps the layout, the animation and the
            // chatbot lookup from running on this path.
            finishInstantly();
            return;
        }

        overridePendingTransition(R.anim.direct_chat_fade_in, R.anim.none);
        setContentView(R.layout.activity_hey_gpt);

        View container = findViewById(R.id.container);
        // Clips the container's children to its outline while it plays the bottom-in animation.
        container.setClipToOutline(true);
        container.startAnimation(AnimationUtils.loadAnimation(this, R.anim.direct_chat_bottom_in));

        AppDatabase.databaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AiModelDao aiModelDao = AppDatabase.getInstance(getApplicationContext()).aiModelDao();

                final AiModel defaultChatbot = aiModelDao.getAiModelById(
                        AppPreferences.getDefaultHeygptChatbot(HeyGPTActivity.this));

                // Lookup order is the stored default chatbot id, then chatbot 1.
                final AiModel chatbot =
                        (defaultChatbot == null) ? aiModelDao.getAiModelById(1L) :
                        defaultChatbot;

                // Example: a stored id of 5 with no row loads chatbot 1 and writes 1 as the new
                // default. A stored id that resolves skips this block and leaves the preferences
                // unchanged.
                if (defaultChatbot == null) {
                    // fall back to chatbot 1 and store it as the default
                    AppPreferences.setDefaultHeygptChatbot(HeyGPTActivity.this,
                            1L);

                    // With neither chatbot present there is nothing to show, so the activity
                    // closes. This finish() runs on the executor thread.
                    if (chatbot == null) {
                        finish();
                        return;
                    }
                }

                // Fragment transactions and view work must run on the main thread, so the result
                // moves back there from the executor.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the same upgrade source string as the non-subscriber redirect in
                        // onCreate.
                        chatFragment =
                                ChatFragment.newInstance(chatbot, null, null, false,
                                        getString(R.string.upgrade_source_hey_gpt_activity));
                        FragmentTransaction fragmentTransaction =
                                getSupportFragmentManager().beginTransaction();
                        // Replace: a recreated activity's restored chat gives way to this one.
                        fragmentTransaction.replace(R.id.container, chatFragment, "");
                        // commit schedules the transaction instead of running it at once, so the
                        // fragment may not be attached yet when this returns.
                        fragmentTransaction.commit();

                        if (AppPreferences.isAutoVoiceChat(HeyGPTActivity.this)) {
                            // auto open voice chat
                            getWindow().getDecorView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Voice input is skipped while the fragment's cardShown flag
                                    // is set.
                                    if (!chatFragment.cardShown)
                                        chatFragment.startVoiceInput(false);
                                }
                            }, 50);

                        }
                    }
                });
            }
        });

        // Tapping the area above the chat closes the overlay through the overridden finish and its
        // exit animation.
        findViewById(R.id.topBgView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Relaunching the running activity starts voice input under the same conditions as the
        // delayed call in onCreate.
        if (AppPreferences.isAutoVoiceChat(this)) {
            if (chatFragment != null && !chatFragment.cardShown)
                chatFragment.startVoiceInput(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * The order matters: calling overridePendingTransition after finish replaces the exit
     * animation set inside finish with none.
     */
    public void finishInstantly() {
        finish();
        overridePendingTransition(0, 0);
    }

}
