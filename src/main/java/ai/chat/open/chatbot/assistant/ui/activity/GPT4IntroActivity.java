/*
 * Shows a GPT-4 introduction screen and swaps the layout's continue button for an inflated unlock
 * button that opens UpgradeActivity. The launching intent's "source" extra is passed on to
 * UpgradeActivity, and a string resource is used when none was given. The intro then closes itself
 * once the upgrade screen has been started.
 */
package ai.chat.open.chatbot.assistant.ui.activity;

import ai.chat.open.chatbot.assistant.R;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class GPT4IntroActivity extends AppCompatActivity {

    /**
     * Stays empty unless the launching intent has a "source" extra; the click handler puts in a
     * default before forwarding it.
     */
    public String upgradeSource = "";

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.fade_in_open_enter, R.anim.fade_out_open_exit);

        setContentView(R.layout.fragment_gpt4_intro);

        if (getIntent() != null && getIntent().hasExtra("source"))
            upgradeSource = getIntent().getStringExtra("source");

        // Replace the continue button with the unlock GPT-4 button
        Button btnContinue = findViewById(R.id.btnContinue);
        // Inflated with a null root, so the parent's default layout params apply when addView
        // attaches it below.
        View vwUnlockGPT4Button = LayoutInflater.from(this).inflate(R.layout.item_btn_unlock_gpt4, null);
        ViewGroup parent = findViewById(R.id.btnParentLayout);
        parent.removeView(btnContinue);

        parent.addView(vwUnlockGPT4Button);
        vwUnlockGPT4Button.findViewById(R.id.btnUnlockGPT4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEmpty treats both a null from getStringExtra and the initial empty string as
                // missing.
                if (TextUtils.isEmpty(upgradeSource))
                    upgradeSource =
                            getString(R.string.upgrade_source_upgrade_to_gpt_4);

                startActivity(new Intent(GPT4IntroActivity.this, UpgradeActivity.class)
                        .putExtra("source", upgradeSource));
                // The transition is set after startActivity so it applies to this switch, and
                // finish then removes the intro from the back stack.
                overridePendingTransition(R.anim.upgrade_open_enter, R.anim.upgrade_open_exit);

                finish();
            }
        });


    }
}
