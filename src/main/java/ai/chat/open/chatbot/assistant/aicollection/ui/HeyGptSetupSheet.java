/*
 * Bottom sheet for setting up the voice assistant. A button opens the system voice input settings,
 * a switch stores the auto voice chat preference, and a card shows the chatbot chosen as the
 * assistant's default. Tapping the card opens SelectAiFragment; the picked id is saved to
 * AppPreferences. loadAvatar then rereads that model on the database executor and fills the card
 * on the UI thread. onCreateDialog makes the sheet open fully expanded at screen height.
 */
package ai.chat.open.chatbot.assistant.aicollection.ui;

import ai.chat.open.chatbot.assistant.AppDatabase;
import ai.chat.open.chatbot.assistant.R;
import ai.chat.open.chatbot.assistant.database.dao.AiModelDao;
import ai.chat.open.chatbot.assistant.model.AIEntities.AiModel;
import ai.chat.open.chatbot.assistant.utils.AppPreferences;
import ai.chat.open.chatbot.assistant.utils.PictureFiles;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;

public class HeyGptSetupSheet extends BottomSheetDialogFragment {

    /**
     * The three card views are looked up once in onCreateView and are written only by the
     * UI-thread step of loadAvatar.
     */
    private ImageView avatarView;
    private TextView nameView;
    private TextView descView;
    private FirebaseAnalytics analytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_heygpt_setup, container, false);

        // Logs one event, with no parameters, each time the sheet's view is created.
        analytics = FirebaseAnalytics.getInstance(getActivity());
        analytics.logEvent(getString(R.string.event_heygpt_setup_fragment), null);

        AppPreferences.isMessageShown(getActivity());

        view.findViewById(R.id.btnSetup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // startActivity throws when no activity handles it, and the catch turns that into a no-op.
                    startActivity(new Intent(Settings.ACTION_VOICE_INPUT_SETTINGS));
                } catch (Exception e) {
                    // No voice input settings screen on this device
                }

            }
        });

        SwitchMaterial autoVoiceChatSwitch = view.findViewById(R.id.switchAutoVoiceChat);
        // The switch starts from the stored value and writes every toggle straight back, so there
        // is no separate save step.
        autoVoiceChatSwitch.setChecked(AppPreferences.isAutoVoiceChat(getActivity()));
        autoVoiceChatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppPreferences.setAutoVoiceChat(getActivity(), b);
            }
        });


        View imageNavigateUp = view.findViewById(R.id.ivNavigateUp);

        imageNavigateUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        MaterialCardView layoutAvatar = view.findViewById(R.id.itemAIHeyGPT);

        layoutAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet's own event name is passed to the picker. onDismiss is left empty, so
                // closing the picker without a choice keeps the current default.
                SelectAiFragment fragment = SelectAiFragment.newInstance(getString(R.string.event_heygpt_setup_fragment));
                fragment.setDismissCallback(new SelectAiFragment.DismissCallback() {
                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onItemSelected(long chatbotId) {

                        // The id is stored before loadAvatar runs because loadAvatar reads the
                        // preference back, which makes the card show the chatbot just picked.
                        AppPreferences.setDefaultHeygptChatbot(getActivity(), chatbotId);
                        loadAvatar();
                    }
                });
                fragment.show(getActivity().getSupportFragmentManager(), "");
            }
        });

        avatarView = layoutAvatar.findViewById(R.id.ivAvatarAIList);
        nameView = layoutAvatar.findViewById(R.id.tvName);
        descView = layoutAvatar.findViewById(R.id.tvDescOrSettings);

        // Runs here on creation and again after each selection; each call queues one database
        // read.
        loadAvatar();

        return view;
    }

    /**
     * Reads the stored default chatbot id off the main thread and falls back to id 1 when that row
     * is gone. It posts the result to the UI thread, and if neither row exists the card keeps
     * whatever it showed before.
     */
    private void loadAvatar() {
        // Taken now: the query runs after the sheet may have closed.
        final Activity activity = getActivity();

        AppDatabase.databaseExecutor.execute(new Runnable() {
            @Override
            public void run() {

                AiModelDao aiModelDao = AppDatabase.getInstance(activity.getApplicationContext()).aiModelDao();

                AiModel model = aiModelDao.getAiModelById(AppPreferences.getDefaultHeygptChatbot(activity));

                if (model == null) {
                    // The default model no longer exists, set automatically the standard default
                    model = aiModelDao.getAiModelById(1L);
                    // Writing the fallback back means later reads find row 1 directly. Example:
                    // stored id 7 was deleted, so the lookup of 7 returns null, row 1 is loaded,
                    // and the preference becomes 1.
                    AppPreferences.setDefaultHeygptChatbot(activity, 1L);
                }

                // Reached when even row 1 is missing; nothing is posted to the UI thread.
                if ( model == null) return;

                // Copied into an effectively final local so the inner Runnable can capture it,
                // since model may be reassigned above.
                AiModel finalModel = model;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing to show on once the sheet has closed.
                        if (getActivity() == null) return;
                        nameView.setText(finalModel.name);

                        // A null or empty custom description falls back to the system message.
                        if (!TextUtils.isEmpty(finalModel.desc)) {
                            descView.setText(finalModel.desc);
                        } else {
                            descView.setText(finalModel.systemMessage);
                        }

                        // The avatar file is resolved from the model's profilePic value. When that
                        // file is absent, the app logo is shown instead with the same centre crop
                        // and rounded corners.
                        File profile = PictureFiles.getProfilePicFile(finalModel.profilePic, getActivity());

                        if (profile.exists()) {
                            // Glide is bound to this fragment, so the load is tied to the
                            // fragment's lifecycle.
                            Glide.with(HeyGptSetupSheet.this)
                                    .load(profile)
                                    .transform(new CenterCrop(), new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.avatar_radius)))
                                    .into(avatarView);
                        } else {
                            Glide.with(HeyGptSetupSheet.this)
                                    .load(R.drawable.logo_rectangle)
                                    .transform(new CenterCrop(), new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.avatar_radius)))
                                    .into(avatarView);
                        }
                    }
                });
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Open the sheet fully expanded at full screen height
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                // design_bottom_sheet is the Material container that wraps the inflated content,
                // and its behavior controls the sheet's height and state.
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                // Peek height equals the full display height, so even the collapsed state would
                // reveal the whole sheet. The container's layout height is then set to match the
                // parent before the state is forced to expanded.
                behavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
                bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;


                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);


            }
        });
        Window window = dialog.getWindow();
        // The dialog window's navigation bar takes this color only on API 27 and up; on lower
        // versions it keeps its default.
        int color = ContextCompat.getColor(getActivity(), R.color.statusBarColorLightMainColored);
        View decorView = getActivity().getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = decorView.getSystemUiVisibility();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                window.setNavigationBarColor(color);
            }
            decorView.setSystemUiVisibility(flags);
        }
        return dialog;

    }
}
