/*
 * Drives the quick-summon screen, the boot broadcast and the remote-config startup dialogs under
 * Robolectric, then checks stored preferences, started intents and shown dialogs. Each test starts
 * from TestSupport.reset, so the database, caches and remote config are fresh. Rows are written
 * through TestSupport.onDatabase on the app's own executor, and asynchronous UI is awaited with
 * TestSupport.waitFor. The config test goes through launchWith, which writes key-value pairs into
 * remote_config.json before each MainActivity launch and returns only the dialog messages that
 * launch added, so several launches can share one test and one preference state.
 */
package ai.chat.open.chatbot.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import ai.chat.open.chatbot.assistant.aicollection.ui.ChatFragment;
import ai.chat.open.chatbot.assistant.aicollection.ui.HeyGptSetupSheet;
import ai.chat.open.chatbot.assistant.model.AIEntities;
import ai.chat.open.chatbot.assistant.ui.activity.HeyGPTActivity;
import ai.chat.open.chatbot.assistant.ui.activity.MainActivity;
import ai.chat.open.chatbot.assistant.ui.activity.UpgradeActivity;
import ai.chat.open.chatbot.assistant.utils.AppPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** Quick summon (HeyGPTActivity, its setup sheet), the reboot receiver and remote-config dialogs. */
@RunWith(RobolectricTestRunner.class)
public class QuickSummonAndConfigTest {

    /**
     * Context for preference reads and writes and for the database; it is fetched again after
     * reset in every test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Reset must run first, or the previous test's database instance, LiveData caches and
        // remote config would carry over into this one.
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void heyGptForAFreeUserOpensThePaywallAndFinishes() {
        // Only create() is driven, because the paywall intent and the finishing state are asserted
        // as effects of onCreate alone.
        HeyGPTActivity hey = Robolectric.buildActivity(HeyGPTActivity.class).create().get();
        Intent next = shadowOf(hey).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), next.getComponent().getClassName());
        // The source extra must equal the hey-GPT string resource exactly.
        assertEquals(hey.getString(R.string.upgrade_source_hey_gpt_activity), next.getStringExtra("source"));
        assertTrue(hey.isFinishing());
    }

    @Test
    public void quickSummonFallsBackToAi1WithoutTouchingThePrivateChatChoice() throws Exception {
        // Two AIs are inserted on the database executor: AI 1 with its id set by hand, and a
        // second row with the next generated id, so ids 1 and 2 exist and 99 does not.
        TestSupport.onDatabase(() -> {
            AppDatabase db = AppDatabase.getInstance(app);
            AIEntities.AiModel first = new AIEntities.AiModel("Assistant", "Be helpful", "Default one", "none",
                    -1.0, "0", 1, true, "", "", 1000L, 1000L, "1");
            first.id = 1;
            db.aiModelDao().insertAiModel(first);
            return db.aiModelDao().insertAiModel(new AIEntities.AiModel("Tutor", "Teach", "", "none",
                    -1.0, "1", 0, false, "", "", 1000L, 1000L, "2"));
        });
        AppPreferences.setMessageShown(app, true);
        // The private-chat default points at the second AI, a valid row, so the later asserts can
        // show that the fallback to AI 1 leaves it alone.
        AppPreferences.setDefaultPrivateChatChatbot(app, 2L);

        // The quick-summon AI (99) is gone: HeyGPTActivity opens AI 1 and stores it as that default.
        AppPreferences.setDefaultHeygptChatbot(app, 99L);
        // setup() runs create, start and resume; the fallback lookup completes asynchronously,
        // hence the wait for chatFragment below.
        ActivityController<HeyGPTActivity> summoned = Robolectric.buildActivity(HeyGPTActivity.class).setup();
        HeyGPTActivity hey = summoned.get();
        TestSupport.waitFor(() -> hey.chatFragment != null);
        // The missing quick-summon id 99 has been replaced by 1 in storage, while the private-chat
        // choice is still 2.
        assertEquals(1L, AppPreferences.getDefaultHeygptChatbot(app));
        assertEquals(2L, AppPreferences.getDefaultPrivateChatChatbot(app));

        // Recreated, as on rotation: one chat, the one the activity holds.
        HeyGPTActivity turned = summoned.recreate().get();
        // Recreating restores fragments from saved state, so the test waits until the new
        // activity's chatFragment is set and added.
        TestSupport.waitFor(() -> turned.chatFragment != null && turned.chatFragment.isAdded());
        // Filtering for ChatFragment and comparing with a one-element list fails if restoration
        // leaves a second chat, and also if the held reference is not the fragment in the manager.
        assertEquals(Collections.singletonList(turned.chatFragment), turned.getSupportFragmentManager().getFragments().stream()
                .filter(chat -> chat instanceof ChatFragment).collect(Collectors.toList()));

        // The same in the setup sheet that Home's quick-summon card opens.
        AppPreferences.setDefaultHeygptChatbot(app, 99L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HeyGptSetupSheet sheet = new HeyGptSetupSheet();
        sheet.show(main.getSupportFragmentManager(), "");
        // The sheet loads its AI asynchronously; once tvName reads Assistant, AI 1's name, the
        // same fallback from 99 has run in the sheet.
        TestSupport.waitFor(() -> sheet.getView() != null
                && "Assistant".contentEquals(((TextView) sheet.getView().findViewById(R.id.tvName)).getText()));
        assertEquals(1L, AppPreferences.getDefaultHeygptChatbot(app));
        assertEquals(2L, AppPreferences.getDefaultPrivateChatChatbot(app));

        // The sheet and its chatbot list closed before their reads ran.
        assertNull(TestSupport.crashOnDatabaseAfter(() -> {
            HeyGptSetupSheet closed = new HeyGptSetupSheet();
            closed.show(main.getSupportFragmentManager(), "");
            // Each idle runs the fragment transactions posted by show, click or dismiss before the
            // next step reads views or fragments.
            shadowOf(Looper.getMainLooper()).idle();
            closed.getView().findViewById(R.id.itemAIHeyGPT).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment open : main.getSupportFragmentManager().getFragments()) {
                if (open instanceof DialogFragment) ((DialogFragment) open).dismiss();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }));
    }

    @Test
    public void rebootClearsTheStoredClock() throws Exception {
        // Both stored clock values are set first so the boot receiver has something to clear.
        AppPreferences.setLastNtpTime(app, 1_700_000_000_000L);
        AppPreferences.setLastElapsedRealTime(app, 123_456L);
        // The broadcast reaches the app's receiver through Robolectric; the clearing is
        // asynchronous, so the test polls until the stored NTP time reads 0.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.waitFor(() -> AppPreferences.getLastNtpTime(app) == 0);
        // Offline the new NTP query fails on its own thread, so nothing is stored back.
        assertEquals(0L, AppPreferences.getLastElapsedRealTime(app));
        long now = System.currentTimeMillis();
        // With no stored clock, the reported time must match the device clock within a minute; the
        // tolerance covers the time the test itself takes.
        assertTrue(Math.abs(AppPreferences.getCurrentTimeMillis(app) - now) < 60_000);
    }

    @Test
    public void remoteConfigDrivesTheDialogsAndTheInfoDialogWritesOnlyItsOwnFlag() throws Exception {
        // The defaults: neither dialog.
        assertEquals(0, launchWith().size());

        // Both switched on, not one-shot: the update dialog, then the info dialog, every launch.
        AppPreferences.setShowInfoDialog(app, false);
        // Keys and values alternate, and every value goes into the JSON as a string, so the flags
        // are the text true. The expected order shows the update dialog comes before the info
        // dialog.
        List<String> shown = launchWith("show_update_dialog", "true", "update_dialog_message", "New version",
                "show_info_dialog", "true", "info_dialog_message", "News", "info_dialog_positive_button_text", "OK");
        assertEquals(List.of("New version", "News"), shown);
        // The info flag was set false above and the config turns it back on, while the
        // message-shown flag stays false.
        assertTrue(AppPreferences.isShowInfoDialog(app));
        assertFalse(AppPreferences.isMessageShown(app));

        // One-shot: shown once, then its flag is cleared and the same info_id shows it no more.
        String[] oneShot = {"show_info_dialog", "true", "info_dialog_one_shot", "true", "info_dialog_message", "Once"};
        assertEquals(List.of("Once"), launchWith(oneShot));
        assertFalse(AppPreferences.isShowInfoDialog(app));
        // A second launch with the same keys, and so the same info_id, shows nothing and leaves
        // the flag cleared.
        assertEquals(0, launchWith(oneShot).size());
        assertFalse(AppPreferences.isShowInfoDialog(app));
        // A new info_id shows it once more.
        assertEquals(List.of("Once"), launchWith("show_info_dialog", "true", "info_dialog_one_shot", "true", "info_dialog_message", "Once", "info_id", "2"));
    }

    /**
     * Starts MainActivity with these values in the remote-config server's file (none: no file) and
     * returns the messages of the dialogs it shows.
     */
    private List<String> launchWith(String... keyValues) throws Exception {
        // Robolectric keeps every dialog shown during the test, so only those after this index
        // belong to this launch.
        int before = ShadowDialog.getShownDialogs().size();
        File file = new File(app.getFilesDir(), "remote_config.json");
        JSONObject values = new JSONObject();
        // Arguments must come in key, value pairs; for example a, 1, b, 2 gives the object
        // {"a":"1","b":"2"}.
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put(keyValues[i], keyValues[i + 1]);
        }
        // With no arguments the file is deleted, which is how the config test checks the defaults.
        if (keyValues.length > 0) {
            Files.write(file.toPath(), values.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            file.delete();
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The condition is already true, so this idles the main looper once and returns, running
        // what the launch posted before the dialogs are read.
        TestSupport.waitFor(() -> true);
        List<String> messages = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs.subList(before, dialogs.size())) {
            // Every dialog is read through the platform message view, so each dialog shown here
            // must have one.
            messages.add(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        }
        // The activity is taken through pause, stop and destroy before the next launch builds a
        // new one.
        controller.pause().stop().destroy();
        return messages;
    }
}
