/*
 * Hosts a SettingsFragment built with the voice chat card source string. The screen slides in from
 * the right when created and slides out to the right through the overridden finish. The
 * navigate-up icon closes it through that same finish.
 */
package ai.chat.open.chatbot.assistant.ui.activity;

import ai.chat.open.chatbot.assistant.R;
import ai.chat.open.chatbot.assistant.aicollection.ui.SettingsFragment;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

public class VoiceChatSettingsActivity extends AppCompatActivity {

    @Override
    public void finish() {
        super.finish();

        // Every close path through finish, including the navigate-up click, gets the right-out
        // exit.
        overridePendingTransition(R.anim.none, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.right_in, R.anim.none);

        setContentView(R.layout.activity_voice_chat_settings);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The source string reaches SettingsFragment only through newInstance, and the fragment is
        // added with an empty tag.
        fragmentTransaction.add(R.id.container,
                SettingsFragment.newInstance(getString(R.string.source_voice_chat_card)), "");
        fragmentTransaction.commit();

        findViewById(R.id.ivNavigateUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
