/*
 * Drives the app's storage through real screens under Robolectric. GuideActivity's first launch
 * seeds AIs, chats and messages. ChatSessionActivity opens a chat whose menu sheet pins or deletes
 * it. A hand-built version-1 SQLite file is opened to run the upgrade. Every read goes through the
 * db helper, which runs the query with TestSupport.onDatabase. The db field must first be set by
 * seed() or by the migration test. Order checks expect getAllChats to list pinned chats first,
 * then the newest.
 */
package ai.chat.open.chatbot.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ai.chat.open.chatbot.assistant.model.AIEntities.AiModel;
import ai.chat.open.chatbot.assistant.model.AIEntities.Chat;
import ai.chat.open.chatbot.assistant.model.AIEntities.ChatSession;
import ai.chat.open.chatbot.assistant.ui.activity.ChatSessionActivity;
import ai.chat.open.chatbot.assistant.ui.activity.GuideActivity;
import ai.chat.open.chatbot.assistant.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/** The data work of the screens, through the screens that do it and the real AppDatabase. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Taken from Robolectric in each setUp, after TestSupport.reset().
     */
    private Application app;
    /**
     * Stays null until seed() or the migration test calls AppDatabase.getInstance. Lambdas passed
     * to db(...) read it only when they run, so an earlier call fails inside the callable.
     */
    private AppDatabase db;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from the same TestSupport state.
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstLaunchSeedsTheAisChatsAndMessagesOnce() throws Exception {
        // seed() has already waited for all 8 messages, so assertSeeded checks the complete seed
        // rather than a partial one.
        seed();
        assertSeeded();
        Calendar created = Calendar.getInstance();
        // timeCreated is epoch milliseconds, so it goes through Calendar to compare calendar
        // fields in the default time zone. Calendar.MONTH counts from 0, so the expected 11 is the
        // twelfth month.
        created.setTimeInMillis(db(() -> db.aiModelDao().getAiModelById(1).timeCreated));
        // Seeded AIs date from the cut-off (1 December 2022), so AIs a user makes list before them.
        assertEquals("2022-11-1", created.get(Calendar.YEAR) + "-" + created.get(Calendar.MONTH) + "-" + created.get(Calendar.DATE));

        // Sets the first-open time back to 0, so the second GuideActivity acts as a first launch
        // and starts no other activity, as the next assertion checks.
        AppPreferences.setFirstOpen(app, 0);
        GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
        // Lets any database work queued by the second launch finish first. A repeated seed would
        // then show up as more than 4 AIs or 8 messages.
        TestSupport.drainDatabase();
        assertSeeded();
    }

    @Test
    public void pinningAChatListsItFirstThenTheNewest() throws Exception {
        // Seeded chats come back newest first, so index 2 is the oldest and the only one whose
        // position can show the pin taking effect.
        List<Chat> chats = seed();
        Chat oldest = chats.get(2);
        Fragment chat = openChat(oldest.sessionId, oldest.aiId);
        chatMenu(chat).findViewById(R.id.switchPinChatSession).performClick();
        // The switch writes the pin in the background, so the test polls until the first listed
        // chat reports pinned.
        TestSupport.waitFor(() -> db(() -> db.chatSessionDao().getAllChats().get(0).pinned));
        List<Chat> now = db(() -> db.chatSessionDao().getAllChats());
        // Expected order: the pinned chat first, then the other two in their previous newest-first
        // order.
        assertEquals(ids(oldest, chats.get(0), chats.get(1)), ids(now.toArray(new Chat[0])));
        // getRecentChats must give exactly the same order as getAllChats.
        assertEquals(ids(now.toArray(new Chat[0])), ids(db(() -> db.chatSessionDao().getRecentChats()).toArray(new Chat[0])));
    }

    @Test
    public void deleteConversationRemovesTheSessionAndItsMessages() throws Exception {
        // Index 1 is the seeded chat with 4 messages, per the {2, 4, 2} counts in assertSeeded.
        Chat translator = seed().get(1);
        Fragment chat = openChat(translator.sessionId, translator.aiId);
        chatMenu(chat).findViewById(R.id.btnDeleteConversation).performClick();
        // The delete runs only after the confirmation dialog's positive button is pressed.
        confirm();
        // The checks below assume the deletion is stored by the time the chat activity is
        // finishing.
        TestSupport.waitFor(() -> chat.getActivity().isFinishing());
        assertNull(db(() -> db.chatSessionDao().getSessionById(translator.sessionId)));
        assertEquals(0, (int) db(() -> db.chatMessageDao().getMessagesForSession(translator.sessionId).size()));
        // 3 seeded chats minus the deleted one leaves 2; 8 seeded messages minus its 4 leaves 4.
        assertEquals(2, (int) db(() -> db.chatSessionDao().getAllChats().size()));
        assertEquals(4, messageCount());
    }

    @Test
    public void featuredAiResumesItsNewestChat() throws Exception {
        Chat seeded = seed().get(0);
        // Adds a second session for AI 1, 1000 ms newer than the seeded chat. insert returns its
        // row id, which the screen should resume.
        long newest = db(() -> db.chatSessionDao().insert(session(seeded.timeUpdated + 1000)));
        // Adds a session 1000 ms older, so the chosen session must be the newest, not merely any
        // session other than the seeded one.
        db(() -> db.chatSessionDao().insert(session(seeded.timeUpdated - 1000)));
        // There is no sessionID extra here; only the AI id and the featured-AI source tell the
        // screen which chat to open.
        Intent intent = new Intent(app, ChatSessionActivity.class).putExtra("aiID", 1L)
                .putExtra("source", app.getString(R.string.source_home_featured_ai));
        Fragment chat = chatFragment(Robolectric.buildActivity(ChatSessionActivity.class, intent).setup().get());
        // The chat fragment receives its session as the "session" Parcelable argument, and its id
        // must equal the id returned for the newest insert.
        assertEquals(newest, ((ChatSession) chat.getArguments().getParcelable("session")).sessionId);
    }

    @Test
    public void migrationOneToTwoKeepsChatsAndAddsTheModel() throws Exception {
        // Creates the file under the name "database" before AppDatabase opens it, so the app finds
        // an existing version-1 database instead of making a new one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("database"), null);
        old.execSQL("CREATE TABLE `message` (`msgID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `role` TEXT, `content` TEXT, `time` INTEGER NOT NULL, `session_id` INTEGER NOT NULL, `msg_ai_id` INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE `ai` (`ai_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT, `name` TEXT, `system_message` TEXT, `desc` TEXT, `profile_pic` TEXT, `temperature` REAL NOT NULL, `creator` TEXT, `visibility` INTEGER NOT NULL, `hide_system_message` INTEGER NOT NULL, `handle` TEXT, `voice` TEXT, `time_created` INTEGER NOT NULL, `time_updated` INTEGER NOT NULL)");
        // This version-1 chat_session table has no model column; the upgrade must add it.
        old.execSQL("CREATE TABLE `chat_session` (`sessionID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `session_ai_id` INTEGER NOT NULL, `title` TEXT, `last_message` TEXT, `draft_message` TEXT, `pinned` INTEGER NOT NULL, `background` TEXT, `theme` TEXT, `time_updated` INTEGER NOT NULL)");
        // Rows are inserted by position, so the values must follow the column order of the CREATE
        // statements above.
        old.execSQL("INSERT INTO ai VALUES (1, '1', 'Old AI', '', '', '', -1.0, '0', 1, 1, '', '', 1, 1)");
        old.execSQL("INSERT INTO chat_session VALUES (1, 1, '', 'kept', '', 0, '', '', 5)");
        // setVersion writes SQLite's user_version, which marks the schema the upgrade starts from.
        old.setVersion(1);
        old.close();
        // Opening the database through the app runs the upgrade from version 1.
        db = AppDatabase.getInstance(app);
        // The kept session now has a model column, and the upgrade filled it with "gpt-3.5-turbo".
        assertEquals("gpt-3.5-turbo", db(() -> db.chatSessionDao().getSessionById(1).model));
        List<Chat> chats = db(() -> db.chatSessionDao().getAllChats());
        // Joining aiName and lastMessage checks that the chats query still pairs the old AI with
        // its kept session after the upgrade.
        assertEquals("Old AI kept", chats.get(0).aiName + " " + chats.get(0).lastMessage);
    }

    /** First launch: GuideActivity seeds the database; returns the chats list once all is stored. */
    private List<Chat> seed() throws Exception {
        // Building and setting up GuideActivity starts the seeding; db is fetched only afterwards.
        Robolectric.buildActivity(GuideActivity.class).setup();
        db = AppDatabase.getInstance(app);
        // Polls until all 8 seeded messages are stored, counted across every AI.
        TestSupport.waitFor(() -> messageCount() == 8);
        // Drains database work still queued after the last message, so the chats list read next is
        // final.
        TestSupport.drainDatabase();
        return db(() -> db.chatSessionDao().getAllChats());
    }

    /**
     * Fails unless the database holds exactly the seed: 4 AIs, 3 chats and 8 messages.
     */
    private void assertSeeded() throws Exception {
        List<String> names = new ArrayList<>();
        for (AiModel ai : db(() -> db.aiModelDao().getAllAiModels())) {
            names.add(ai.id + " " + ai.name);
        }
        AiModel first = db(() -> db.aiModelDao().getAiModelById(1));
        assertEquals(4, names.size());
        // getAllAiModels lists AI 1, the system assistant, last, at index 3.
        assertEquals("1 " + app.getString(R.string.system_chatbot_ai_assistant_name), names.get(3));
        assertEquals("0", first.creator);
        // getCreatedAiModelCount reports 3 of the 4 AIs.
        assertEquals(3, (int) db(() -> db.aiModelDao().getCreatedAiModelCount()));
        List<Chat> chats = db(() -> db.chatSessionDao().getAllChats());
        assertEquals(3, chats.size());
        // Per-chat message counts in getAllChats order; they sum to the 8 checked at the end.
        int[] messages = {2, 4, 2};
        for (int i = 0; i < 3; i++) {
            Chat chat = chats.get(i);
            assertEquals(messages[i], (int) db(() -> db.chatMessageDao().getMessagesForSession(chat.sessionId).size()));
            // Each chat's lastMessage is expected to equal the content of the first message that
            // getMessagesForSession returns.
            assertEquals(chat.lastMessage, db(() -> db.chatMessageDao().getMessagesForSession(chat.sessionId).get(0).content));
        }
        // The newest seeded chat belongs to AI 1.
        assertEquals(1, chats.get(0).aiId);
        assertEquals(8, messageCount());
    }

    /**
     * Sums countMessagesByAi over every AI in one database call. Messages whose AI id matches no
     * stored AI are not counted.
     */
    private int messageCount() {
        return db(() -> {
            int count = 0;
            for (AiModel ai : db.aiModelDao().getAllAiModels()) {
                count += db.chatMessageDao().countMessagesByAi(ai.id);
            }
            return count;
        });
    }

    /** Opens a chat as the chats list does and returns its ChatFragment. */
    private Fragment openChat(long sessionId, long aiId) throws Exception {
        // Passes both the AI id and the session id, with the chats-list source, so the screen
        // opens that existing session.
        Intent intent = new Intent(app, ChatSessionActivity.class).putExtra("aiID", aiId).putExtra("sessionID", sessionId)
                .putExtra("source", app.getString(R.string.event_chats_fragment));
        return chatFragment(Robolectric.buildActivity(ChatSessionActivity.class, intent).setup().get());
    }

    /** Opens the chat's menu sheet (ChatSessionManagerFragment) with the chat screen's menu icon. */
    private static Dialog chatMenu(Fragment chat) throws Exception {
        chat.getView().findViewById(R.id.ivChatMenu).performClick();
        // The menu sheet is added to the chat fragment's child manager, possibly after the click
        // returns, so the test polls for it by its tag.
        TestSupport.waitFor(() -> chat.getChildFragmentManager().findFragmentByTag("") != null);
        // Returns the sheet's Dialog so callers can find the sheet's views inside it.
        return ((DialogFragment) chat.getChildFragmentManager().findFragmentByTag("")).getDialog();
    }

    private static Fragment chatFragment(FragmentActivity activity) throws Exception {
        // ChatSessionActivity may place its fragment in R.id.container after setup returns, so the
        // test polls before reading it.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void confirm() throws Exception {
        // Waits until the newest dialog is a showing AlertDialog, then presses its positive
        // button.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static ChatSession session(long time) {
        // Builds a session for AI 1 with last message "x", unpinned, and the given update time.
        // Its arguments follow the chat_session columns, with model before the time.
        return new ChatSession(1, "", "x", "", false, "", "", "gpt-3.5-turbo", time);
    }

    private static List<Long> ids(Chat... chats) {
        // Keeps session ids in argument order, so comparing two lists also checks their order.
        List<Long> ids = new ArrayList<>();
        for (Chat chat : chats) {
            ids.add(chat.sessionId);
        }
        return ids;
    }

    /**
     * Wraps any exception from the call in AssertionError. Callers can then use it inside
     * expressions and lambdas without handling checked exceptions.
     */
    private static <T> T db(Callable<T> call) {
        try {
            return TestSupport.onDatabase(call);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
