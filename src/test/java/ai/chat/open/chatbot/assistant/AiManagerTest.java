/*
 * Robolectric tests that drive AIManagerActivity through its edit fragment, used to create and
 * edit, and its details fragment, then check toasts, screen text, the database and, in the first
 * test, MainActivity's AI grid. Seeding and reads go through TestSupport.onDatabase and the DAOs
 * of the database taken in setUp, and each asynchronous step is awaited with TestSupport.waitFor
 * before asserting.
 */
package ai.chat.open.chatbot.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ai.chat.open.chatbot.assistant.aicollection.ui.AIManagerEditFragment;
import ai.chat.open.chatbot.assistant.aicollection.ui.AIManagerFragment;
import ai.chat.open.chatbot.assistant.aicollection.ui.AiCollectionFragment;
import ai.chat.open.chatbot.assistant.model.AIEntities;
import ai.chat.open.chatbot.assistant.ui.activity.AIManagerActivity;
import ai.chat.open.chatbot.assistant.ui.activity.MainActivity;
import ai.chat.open.chatbot.assistant.ui.activity.UpgradeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** AIManagerActivity: create (refusals, free-user cap), edit and delete of a user's own AI. */
@RunWith(RobolectricTestRunner.class)
public class AiManagerTest {

    private AppDatabase db;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void createRefusesAnEmptyNameThenAddsToTheGridUpToTheFreeCap() throws Exception {
        // AI 1 is the app's own (creator "0"); four more are the user's: one below the cap.
        addAi("Assistant", "0");
        // Four here plus Poet, created later, make five own AIs, the count at which the next
        // create is refused.
        for (int i = 0; i < 4; i++) {
            addAi("Own " + i, "1");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selecting the AI tab creates the fragment whose grid is read; grid returns null until
        // that fragment has a view, and the wait keeps polling through that.
        main.bottomNavigation.setSelectedItemId(R.id.navigation_ai);
        // Six items for five stored AIs: the grid shows one item beyond the stored rows, as the
        // later check of 7 items for 6 rows shows again.
        TestSupport.waitFor(() -> grid(main) != null && grid(main).getAdapter().getItemCount() == 6);

        AIManagerActivity manager = Robolectric.buildActivity(AIManagerActivity.class).setup().get();
        assertTrue(shown(manager) instanceof AIManagerEditFragment);
        manager.findViewById(R.id.btnCreateOrDone).performClick();
        assertEquals(manager.getString(R.string.message_chatbot_name_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) manager.findViewById(R.id.etAIName)).setText("Poet");
        ((EditText) manager.findViewById(R.id.etAIDesc)).setText("Writes verse");
        manager.findViewById(R.id.btnCreateOrDone).performClick();
        // A successful create swaps the container to the details fragment, which then shows the
        // fields just typed.
        TestSupport.waitFor(() -> shown(manager) instanceof AIManagerFragment);
        assertEquals(manager.getString(R.string.message_ai_created), ShadowToast.getTextOfLatestToast());
        assertEquals("Poet", text(manager, R.id.tvName));
        assertEquals("Writes verse", text(manager, R.id.tvDescriptionContent));
        // main is still alive, so its grid must pick up the new row on its own: 6 stored AIs now
        // give 7 items.
        TestSupport.waitFor(() -> grid(main).getAdapter().getItemCount() == 7);

        // Five own AIs now: a free user's next create opens the paywall and saves nothing.
        AIManagerActivity again = Robolectric.buildActivity(AIManagerActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.etAIName)).setText("One too many");
        // Four seeded AIs plus Poet already fill the cap, so this click must not store a sixth own
        // AI.
        again.findViewById(R.id.btnCreateOrDone).performClick();
        // peek in the poll leaves the intent in place for getNextStartedActivity on the next line,
        // which removes it.
        TestSupport.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent paywall = shadowOf(again).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), paywall.getComponent().getClassName());
        assertEquals(again.getString(R.string.upgrade_source_create_chatbot), paywall.getStringExtra("source"));
        assertEquals(6, (int) TestSupport.onDatabase(() -> db.aiModelDao().getAllAiModels().size()));
    }

    @Test
    public void editSavesAndDeleteShowsTheCountsAndRemovesTheAi() throws Exception {
        AIEntities.AiModel ai = addAi("Tutor", "1");
        // Two sessions of two messages each, so the delete dialog should count 2 conversations and
        // 4 messages.
        TestSupport.onDatabase(() -> {
            for (int i = 0; i < 2; i++) {
                long session = db.chatSessionDao().insert(new AIEntities.ChatSession(ai.id, "", "ok", "", false, "", "",
                        "gpt-3.5-turbo", 2000L + i));
                db.chatMessageDao().insertAll(new AIEntities.ChatMessage("user", "hi", 2000L + i, session, ai.id),
                        new AIEntities.ChatMessage("assistant", "ok", 2001L + i, session, ai.id));
            }
            return null;
        });
        // Passing the AI opens it in details mode instead of create mode.
        AIManagerActivity manager = Robolectric.buildActivity(AIManagerActivity.class,
                new Intent().putExtra("ai", ai).putExtra("source", "test")).setup().get();
        assertTrue(shown(manager) instanceof AIManagerFragment);
        assertEquals("Tutor", text(manager, R.id.tvName));

        manager.findViewById(R.id.ivEdit).performClick();
        TestSupport.waitFor(() -> shown(manager) instanceof AIManagerEditFragment);
        ((EditText) manager.findViewById(R.id.etAIName)).setText("Math tutor");
        manager.findViewById(R.id.btnCreateOrDone).performClick();
        TestSupport.waitFor(() -> shown(manager) instanceof AIManagerFragment);
        assertEquals(manager.getString(R.string.message_ai_updated), ShadowToast.getTextOfLatestToast());
        assertEquals("Math tutor", text(manager, R.id.tvName));
        // Read back from the database as well as from the screen, so a rename that is shown but
        // not saved fails here.
        assertEquals("Math tutor", TestSupport.onDatabase(() -> db.aiModelDao().getAiModelById(ai.id).name));

        manager.findViewById(R.id.ivEdit).performClick();
        TestSupport.waitFor(() -> shown(manager) instanceof AIManagerEditFragment);
        manager.findViewById(R.id.ivDelete).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) confirm.findViewById(android.R.id.message)).getText().toString();
        // The counts follow a newline at the end of the dialog text; the whole text is the failure
        // message.
        assertTrue(message, message.endsWith("\n(2 conversations, 4 messages)"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(manager::isFinishing);
        // The AI must be gone, along with every session and message tied to it by its id.
        assertNull(TestSupport.onDatabase(() -> db.aiModelDao().getAiModelById(ai.id)));
        assertEquals(0, (int) TestSupport.onDatabase(() -> db.chatSessionDao().countSessions(ai.id)));
        assertEquals(0, (int) TestSupport.onDatabase(() -> db.chatMessageDao().countMessagesByAi(ai.id)));
    }

    /**
     * Inserts an AI with this name and creator and stores the returned id on it, so later lookups
     * and seeded chat rows match the stored AI.
     */
    private AIEntities.AiModel addAi(String name, String creator) throws Exception {
        AIEntities.AiModel ai = new AIEntities.AiModel(name, "You help.", "", "none", -1.0, creator, 0, false,
                "", "", 1000L, 1000L, name);
        ai.id = TestSupport.onDatabase(() -> db.aiModelDao().insertAiModel(ai));
        return ai;
    }

    /**
     * Index 2 of main's fragments is the AI tab; this returns null until that tab exists and has a
     * view, so a wait can poll it from the start.
     */
    private static RecyclerView grid(MainActivity main) {
        Fragment tab = main.fragments[2];
        return tab == null || tab.getView() == null ? null : ((AiCollectionFragment) tab).recyclerView;
    }

    private static Fragment shown(AIManagerActivity manager) {
        return manager.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
