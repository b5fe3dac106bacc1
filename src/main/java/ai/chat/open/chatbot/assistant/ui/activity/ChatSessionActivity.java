/*
 * Opens a chat screen for one AI model, choosing the model, an earlier session and a starting
 * message from the "source" extra. onCreate picks an entry animation by source, then loads the
 * model, and for some sources a session, on AppDatabase's executor. Only afterwards, on the UI
 * thread, does it add a ChatFragment to the container. Private chats also darken the system bars,
 * and home voice-chat launches start voice input. finish mirrors the entry animation, and
 * loadSession swaps in a fresh chat with another model.
 */
package ai.chat.open.chatbot.assistant.ui.activity;

import ai.chat.open.chatbot.assistant.AppDatabase;
import ai.chat.open.chatbot.assistant.R;
import ai.chat.open.chatbot.assistant.aicollection.ui.ChatFragment;
import ai.chat.open.chatbot.assistant.database.dao.AiModelDao;
import ai.chat.open.chatbot.assistant.database.dao.ChatSessionDao;
import ai.chat.open.chatbot.assistant.model.AIEntities.AiModel;
import ai.chat.open.chatbot.assistant.model.AIEntities.ChatSession;
import ai.chat.open.chatbot.assistant.utils.AppPreferences;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

public class ChatSessionActivity extends AppCompatActivity {

    private Context context = this;
    private FirebaseAnalytics analytics;
    private String source = "";
    private AiModel assistant;
    private ChatSession session = null;
    /**
     * Only the scan-activity and chat-session-fragment sources set this; other sources leave it
     * null, and loadSession reuses whatever value it holds.
     */
    String message = null;
    /**
     * This flag is set both in onCreate's source check and in the background load, and finish
     * reads it to pick the exit animation.
     */
    private boolean isPrivate = false;

    /**
     * The exit mirrors the entry chosen in onCreate: private chats use the upgrade close
     * animation, the three new-chat sources slide down, and every other source slides right.
     */
    @Override
    public void finish() {
        super.finish();
        if (!isPrivate)
            if (source.equals(getString(R.string.source_new_chat_home_edit_text)) || source.equals(getString(R.string.source_new_chat_home_voice_chat)) || source.equals(getString(R.string.source_new_chat)))
                overridePendingTransition(R.anim.none, R.anim.bottom_out);
            else
                overridePendingTransition(R.anim.none, R.anim.right_out);
        else
            overridePendingTransition(R.anim.none, R.anim.upgrade_close_exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back pops a fragment back-stack entry first, so the activity is left only once no entry
        // remains.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) getSupportFragmentManager().popBackStack();
        else super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(context);
        // Without a source there is nothing to choose a model by, so the activity finishes before
        // any content is set.
        if (getIntent() != null && getIntent().hasExtra("source")) {
            source = getIntent().getStringExtra("source");
            if (source.equals(getString(R.string.source_private_chat))) {
                isPrivate = true;
                overridePendingTransition(R.anim.upgrade_open_enter, R.anim.none);
            } else if (source.equals(getString(R.string.source_new_chat_home_edit_text)) || source.equals(getString(R.string.source_new_chat_home_voice_chat)) || source.equals(getString(R.string.source_new_chat)))
                overridePendingTransition(R.anim.bottom_in, R.anim.none);
            else
                overridePendingTransition(R.anim.right_in, R.anim.none);
        } else {
            finish();
            return;
        }
        // The database is read off the main thread. The fragment is added through runOnUiThread,
        // which runs after onCreate returns, so setContentView below has already created the
        // container.
        AppDatabase.databaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ChatSessionDao chatSessionDao = AppDatabase.getInstance(getApplicationContext()).chatSessionDao();
                AiModelDao aiModelDao = AppDatabase.getInstance(getApplicationContext()).aiModelDao();
                if (source.equals(getString(R.string.event_chats_fragment))) {
                    // This branch reopens an existing conversation; the session id defaults to 0
                    // and the model id to 1 when the extras are missing.
                    long sessionId = getIntent().getLongExtra("sessionID", 0);
                    long aiId = getIntent().getLongExtra("aiID", 1);
                    assistant = aiModelDao.getAiModelById(aiId);
                    session = chatSessionDao.getSessionById(sessionId);
                } else if (source.equals(getString(R.string.event_ai_manager_activity)) || source.equals(getString(R.string.source_new_chat)) || source.equals(getString(R.string.source_new_chat_home_edit_text)) || source.equals(getString(R.string.source_new_chat_home_voice_chat))) {
                    // These sources start with the given model and a null session.
                    long aiId = getIntent().getLongExtra("aiID", 1);
                    assistant = aiModelDao.getAiModelById(aiId);
                    session = null;
                } else if (source.equals(getString(R.string.event_scan_activity)) || source.equals(getString(R.string.event_chat_session_fragment))) {
                    // These sources also carry a message string, which is handed on to
                    // ChatFragment.
                    message = getIntent().getStringExtra("message");
                    long aiId = getIntent().getLongExtra("aiID", 1);
                    assistant = aiModelDao.getAiModelById(aiId);
                    session = null;
                } else if (source.equals(getString(R.string.source_home_featured_ai))) {
                    long aiId = getIntent().getLongExtra("aiID", 1);
                    assistant = aiModelDao.getAiModelById(aiId);
                    if (assistant != null) {
                        // Featured AIs resume the session returned by getLatestSession for that
                        // model; an unknown model ends the activity.
                        session = chatSessionDao.getLatestSession(aiId);
                    } else {
                        finish();
                        return;
                    }
                } else if (source.equals(getString(R.string.source_private_chat))) {
                    // Private chats take their model from the preference-stored chatbot id rather
                    // than from an intent extra.
                    long chatbotID = AppPreferences.getDefaultPrivateChatChatbot(ChatSessionActivity.this);
                    assistant = aiModelDao.getAiModelById(chatbotID);
                    if (assistant != null) {
                        session = null;
                        isPrivate = true;
                    } else {
                        // The saved chatbot is gone: fall back to the first one and remember it
                        AiModel ai = aiModelDao.getAiModelById(1L);
                        // The preference is reset to 1 even when model 1 is also missing, and in
                        // that case the activity finishes.
                        AppPreferences.setDefaultPrivateChatChatbot(ChatSessionActivity.this, 1L);
                        if (ai == null) {
                            finish();
                            return;
                        } else {
                            assistant = ai;
                            session = null;
                            isPrivate = true;
                        }
                    }
                }
                // Any branch that leaves assistant null, including an unrecognised source, ends in
                // finish here.
                if (assistant != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ChatFragment chatFragment = ChatFragment.newInstance(assistant, session, message, isPrivate, source);
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            // A recreated activity keeps the chat that the manager restored.
                            if (getSupportFragmentManager().findFragmentById(R.id.container) == null) transaction.add(R.id.container, chatFragment, "");
                            transaction.commit();
                            // The status bar is darkened on API 23 and later, and the navigation
                            // bar on API 27 and later. Clearing the light-bar flags makes the bar
                            // icons draw light against the dark colour.
                            if (isPrivate) {
                                int color = ContextCompat.getColor(ChatSessionActivity.this, R.color.statusBarColorDarkMainColored);
                                View decorView = getWindow().getDecorView();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    getWindow().setStatusBarColor(color);
                                    int flags = decorView.getSystemUiVisibility();
                                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                                        getWindow().setNavigationBarColor(color);
                                        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                                    }
                                    decorView.setSystemUiVisibility(flags);
                                }
                            } else if (source.equals(getString(R.string.source_new_chat_home_voice_chat))) {
                                // Voice input starts 50 ms later, giving the committed transaction
                                // time to attach the fragment, and only while the fragment is not
                                // showing its card.
                                getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!chatFragment.cardShown)
                                            chatFragment.startVoiceInput(true);
                                    }
                                }, 50);
                            }
                        }
                    });
                } else {
                    finish();
                }
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.event_key_source), source);
        analytics.logEvent(getString(R.string.event_chat_session_activity), bundle);
        setContentView(R.layout.activity_chat_session);
    }

    /**
     * Replaces the current chat with one for the model with aiId and a null session, keeping the
     * current message, privacy flag and source. If no model is found, the activity finishes
     * instead.
     */
    public void loadSession(long aiId) {
        AppDatabase.databaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AiModelDao aiModelDao = AppDatabase.getInstance(getApplicationContext()).aiModelDao();
                ChatSessionActivity.this.assistant = aiModelDao.getAiModelById(aiId);
                if (ChatSessionActivity.this.assistant != null) {
                    ChatSessionActivity.this.session = null;
                } else {
                    finish();
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, ChatFragment.newInstance(assistant, session, message, isPrivate, source), "");
                        transaction.commit();
                    }
                });
            }
        });
    }
}
