/*
 * Exercises MainActivity's settings tab and VoiceChatSettingsActivity by clicking the real views
 * and then reading AppPreferences, the feedback file or the profile picture file. setUp resets
 * shared state, launches MainActivity, switches the bottom navigation to settings and waits until
 * the SettingsFragment nested in the tab's child fragment manager has a view, which every test
 * relies on. Dialogs are reached as the latest dialog Robolectric recorded, and rename and
 * feedback both use the dialog's etDialogInput field and its positive button.
 */
package ai.chat.open.chatbot.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import ai.chat.open.chatbot.assistant.aicollection.ui.SettingsFragment;
import ai.chat.open.chatbot.assistant.ui.activity.MainActivity;
import ai.chat.open.chatbot.assistant.ui.activity.VoiceChatSettingsActivity;
import ai.chat.open.chatbot.assistant.utils.AppPreferences;
import ai.chat.open.chatbot.assistant.utils.PictureFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;

/**
 * MainActivity's settings tab (UserProfileFragment hosting SettingsFragment) and the voice chat
 * settings screen: rename, profile picture, stored settings, feedback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanTest.DecodingMedia.class)
public class SettingsTest {

    /**
     * Launched again in setUp for every test, after reset.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selecting the item shows the settings tab, and its nested SettingsFragment attaches
        // later, hence the wait.
        main.bottomNavigation.setSelectedItemId(R.id.navigation_settings);
        TestSupport.waitFor(() -> settingsList() != null && settingsList().getView() != null);
    }

    @Test
    public void renameKeepsTheOldNameWhenEmptyAndShowsANewOne() {
        TextView name = main.findViewById(R.id.tvName);
        // A new user sees the default name, the profile prompt and the upgrade card.
        assertEquals(main.getString(R.string.default_user_name), name.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvUserProfilePrompts).getVisibility());
        assertEquals("free user", View.VISIBLE, main.findViewById(R.id.upgradeCard).getVisibility());

        // A name of spaces only is refused: the stored name stays the default.
        rename("   ");
        assertEquals(main.getString(R.string.default_user_name), AppPreferences.getUsername(main));

        rename("Ada");
        assertEquals("Ada", AppPreferences.getUsername(main));
        assertEquals("Ada", name.getText().toString());
        // Once a real name is set, the profile prompt is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.tvUserProfilePrompts).getVisibility());
    }

    @Test
    public void toggledSettingsAreReadBackAndTheVoiceScreenShowsTheVoiceEntries() {
        View list = settingsList().getView();
        assertEquals(View.VISIBLE, list.findViewById(R.id.layoutGeneralSettings).getVisibility());
        assertFalse(AppPreferences.isHideMessageToolbar(main));
        // Each switch click writes its new state at once, so the preference can be read right
        // after the click.
        list.findViewById(R.id.swHideMessageToolbar).performClick();
        assertTrue(AppPreferences.isHideMessageToolbar(main));
        // Auto-submit starts on, so this click turns it off.
        assertTrue(AppPreferences.isAutoSubmit(main));
        list.findViewById(R.id.swAutoSubmit).performClick();
        assertFalse(AppPreferences.isAutoSubmit(main));

        // Opened from the chat screen's voice card: the voice entries only, with the same values.
        VoiceChatSettingsActivity voice = Robolectric.buildActivity(VoiceChatSettingsActivity.class).setup().get();
        // The general section is hidden on the voice screen, and its switches read the same stored
        // values, so auto-submit shows unchecked.
        assertEquals(View.GONE, voice.findViewById(R.id.layoutGeneralSettings).getVisibility());
        SwitchCompat autoSubmit = voice.findViewById(R.id.swAutoSubmit);
        assertFalse(autoSubmit.isChecked());
        autoSubmit.performClick();
        assertTrue(AppPreferences.isAutoSubmit(voice));

        voice.findViewById(R.id.layoutVoiceChatLanguage).performClick();
        ListView languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // List position 1 stores the first tag of settings_language_tags, and the label then shows
        // that tag's display name in the default locale.
        languages.performItemClick(null, 1, 1);
        String chosen = AppPreferences.getVoiceChatLanguage(voice);
        assertEquals(voice.getResources().getStringArray(R.array.settings_language_tags)[0], chosen);
        assertEquals(Locale.forLanguageTag(chosen).getDisplayName(),
                ((TextView) voice.findViewById(R.id.tvVoiceChatLanguage)).getText().toString());
    }

    @Test
    public void feedbackTextIsStoredAndAnEmptyTextCannotBeSent() throws Exception {
        // The feedback file sits under firestore in the files directory and is named after the
        // feedback collection, with a jsonl extension.
        File stored = new File(main.getFilesDir(), "firestore/" + main.getString(R.string.collection_name_feedback) + ".jsonl");
        settingsList().getView().findViewById(R.id.tvSendFeedback).performClick();
        // Advances the main looper's clock by a second so delayed work from the click, including
        // showing the dialog, has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.etDialogInput);
        // The send button starts disabled and stays disabled for spaces only, and nothing is
        // written meanwhile.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        input.setText("   ");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertFalse(stored.exists());

        input.setText("Great app");
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String line = new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8);
        // The content field holds the text as typed; the whole line doubles as the failure
        // message.
        assertTrue(line, line.contains("\"" + main.getString(R.string.field_name_content) + "\":\"Great app\""));
        assertEquals(main.getString(R.string.message_feedback_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPictureThatCantBeReadLeavesTheProfilePictureUnsaved() {
        main.findViewById(R.id.ivUserProfilePic).performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        // A file URI in the cache that is never created, so reading the picked image fails.
        Uri gone = Uri.fromFile(new File(main.getCacheDir(), "gone.png"));
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(gone));
        // The file that the stored picture name points at must still not exist.
        assertFalse(PictureFiles.getProfilePicFile(AppPreferences.getUserProfilePic(main), main).exists());
    }

    private void rename(String newName) {
        // Clicking the profile card opens the rename dialog; the idle afterwards lets the saved
        // name reach the label.
        main.findViewById(R.id.cardUserProfileCard).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etDialogInput)).setText(newName);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SettingsFragment the settings tab hosts in its settingsContainer. */
    private SettingsFragment settingsList() {
        // The tab fragment is found by its tag and SettingsFragment by id in its child manager;
        // null comes back while that child is missing or of another type, so waitFor keeps
        // polling.
        Fragment hosted = main.getSupportFragmentManager().findFragmentByTag("3").getChildFragmentManager().findFragmentById(R.id.settingsContainer);
        return hosted instanceof SettingsFragment ? (SettingsFragment) hosted : null;
    }
}
