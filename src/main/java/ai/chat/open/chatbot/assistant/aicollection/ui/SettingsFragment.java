/*
 * Builds the settings screen from stored preferences and writes every change straight back. Six
 * switches are each bound to one preference key by bindSwitch, and two language rows open
 * showLanguageDialog, which stores the choice and relabels the row through languageName. The
 * remaining rows start feedback, share and copy-link actions through the utility classes. The
 * source string passed to newInstance is read in onCreate and decides in onCreateView whether the
 * general section is hidden. Preferences are read at view creation or at click time; no setting is
 * held in a field.
 */
package ai.chat.open.chatbot.assistant.aicollection.ui;

import ai.chat.open.chatbot.assistant.R;
import ai.chat.open.chatbot.assistant.utils.AppPreferences;
import ai.chat.open.chatbot.assistant.utils.AppUtils;
import ai.chat.open.chatbot.assistant.utils.ClipboardUtils;
import ai.chat.open.chatbot.assistant.utils.ShareUtils;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Locale;

/**
 * The settings list: the stored settings that AppPreferences reads (voice chat, chat) and the
 * feedback, share and copy-link actions. Opened from the voice chat card it shows the voice
 * entries only.
 */
public class SettingsFragment extends Fragment {

    /**
     * Null when the fragment was created without arguments; the check in onCreateView still works
     * then.
     */
    private String source;

    public SettingsFragment() {
    }

    public static SettingsFragment newInstance(String source) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString("source", source);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            source = getArguments().getString("source");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // Each switch shows the value read now and writes to the key whose resource id is passed;
        // the key and the getter must name the same preference.
        bindSwitch(rootView, R.id.swAutoSubmit, R.string.key_auto_submit, AppPreferences.isAutoSubmit(getActivity()));
        bindSwitch(rootView, R.id.swAutoVoiceResponse, R.string.key_auto_voice_response, AppPreferences.isAutoVoiceResponse(getActivity()));
        bindSwitch(rootView, R.id.swEndlessTalkMode, R.string.key_endless_talk_mode, AppPreferences.isEndlessTalkMode(getActivity()));
        bindSwitch(rootView, R.id.swHideMessageToolbar, R.string.key_hide_message_toolbar, AppPreferences.isHideMessageToolbar(getActivity()));
        bindSwitch(rootView, R.id.swDisableMemory, R.string.key_disable_memory, AppPreferences.isMemoryDisabled(getActivity()));
        bindSwitch(rootView, R.id.swDisableMemoryGpt4, R.string.key_disable_memory_gpt_4, AppPreferences.isMemoryDisabledGpt4(getActivity()));

        final TextView tvVoiceChatLanguage = rootView.findViewById(R.id.tvVoiceChatLanguage);
        final TextView tvVoiceResponseLanguage = rootView.findViewById(R.id.tvVoiceResponseLanguage);
        // The labels show the stored tag's display name, or the shared "auto" label for either
        // auto value.
        tvVoiceChatLanguage.setText(languageName(AppPreferences.getVoiceChatLanguage(getActivity())));
        tvVoiceResponseLanguage.setText(languageName(AppPreferences.getVoiceResponseLanguage(getActivity())));
        // The current value is read at click time, so a choice made in the dialog is preselected
        // the next time it opens.
        rootView.findViewById(R.id.layoutVoiceChatLanguage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false selects the voice chat language, which has its own auto value; the
                // response row passes true with its own auto value.
                showLanguageDialog(R.string.settings_voice_chat_language,
                        getString(R.string.speech_recognition_language_auto_value),
                        AppPreferences.getVoiceChatLanguage(getActivity()), false, tvVoiceChatLanguage);
            }
        });
        rootView.findViewById(R.id.layoutVoiceResponseLanguage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageDialog(R.string.settings_voice_response_language,
                        getString(R.string.voice_response_language_auto_value),
                        AppPreferences.getVoiceResponseLanguage(getActivity()), true, tvVoiceResponseLanguage);
            }
        });

        // From the voice chat card only the voice entries are shown.
        if (getString(R.string.source_voice_chat_card).equals(source)) {
            // The check calls equals on the resource string, so a null source leaves the general
            // section visible.
            rootView.findViewById(R.id.layoutGeneralSettings).setVisibility(View.GONE);
        }

        // Each entry passes its own type number to AppUtils.showFeedbackDialog: 0 for send
        // feedback, 1 for report issues and 2 for suggest new features.
        bindFeedback(rootView, R.id.tvSendFeedback, 0);
        bindFeedback(rootView, R.id.tvReportIssues, 1);
        bindFeedback(rootView, R.id.tvSuggestNewFeatures, 2);
        rootView.findViewById(R.id.tvShareApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share and copy links are read from AppPreferences on each tap, not when the
                // view is built.
                ShareUtils.shareText(getActivity(), AppPreferences.getShareAppUrl(getActivity()));
            }
        });
        rootView.findViewById(R.id.tvCopyAppLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardUtils.copyToClipboard(getActivity(), AppPreferences.getCopyAppUrl(getActivity()));
                // The toast is shown right after the copy call returns, whatever that call did.
                Toast.makeText(getActivity(), getString(R.string.message_copied_to_clipboard), Toast.LENGTH_SHORT).show();
            }
        });

        return rootView;
    }

    /**
     * Shows the stored value and writes each change under the key that AppPreferences reads.
     */
    private void bindSwitch(View rootView, int viewId, final int keyId, boolean checked) {
        SwitchCompat switchView = rootView.findViewById(viewId);
        // The stored value is set before the listener is attached, so showing it does not write it
        // back.
        switchView.setChecked(checked);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The button's own context is used, so a save never depends on getActivity() at
                // that moment.
                AppPreferences.saveBoolean(buttonView.getContext(), keyId, isChecked);
            }
        });
    }

    private void bindFeedback(View rootView, int viewId, final int type) {
        rootView.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showFeedbackDialog(getActivity(), type);
            }
        });
    }

    /**
     * A single choice of "auto" and the language tags; the choice is stored through
     * setVoiceChatLanguage or setVoiceResponseLanguage.
     */
    private void showLanguageDialog(int titleId, String autoValue, String current, final boolean response,
                                    final TextView valueView) {
        String[] tags = getResources().getStringArray(R.array.settings_language_tags);
        // One extra slot holds the auto value at index 0; with 3 tags values is [auto, tag1, tag2,
        // tag3], and names has the same length and order.
        final String[] values = new String[tags.length + 1];
        String[] names = new String[tags.length + 1];
        values[0] = autoValue;
        System.arraycopy(tags, 0, values, 1, tags.length);
        // Stays 0 when the stored value matches no entry, including when it is null, so "auto" is
        // preselected; with duplicate tags the last match wins.
        int checked = 0;
        for (int i = 0; i < values.length; i++) {
            names[i] = languageName(values[i]);
            if (values[i].equals(current)) {
                checked = i;
            }
        }
        new MaterialAlertDialogBuilder(getActivity())
                .setTitle(getString(titleId))
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // response picks which preference gets the choice; the label of the row
                        // that opened the dialog is updated either way.
                        if (response) {
                            AppPreferences.setVoiceResponseLanguage(getActivity(), values[which]);
                        } else {
                            AppPreferences.setVoiceChatLanguage(getActivity(), values[which]);
                        }
                        valueView.setText(languageName(values[which]));
                        // A tap stores and closes at once; the only button is cancel, whose null
                        // listener just closes the dialog.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.title_cancel), null)
                .show();
    }

    /**
     * Either auto value maps to the one shared "auto" label, so both dialogs show the same text
     * for it.
     */
    private String languageName(String value) {
        if (value.equals(getString(R.string.speech_recognition_language_auto_value))
                || value.equals(getString(R.string.voice_response_language_auto_value))) {
            return getString(R.string.settings_language_auto);
        }
        // Locale.getDisplayName() names the language in the device's default locale; for "en-US"
        // under an English default it gives "English (United States)".
        return Locale.forLanguageTag(value).getDisplayName();
    }
}
