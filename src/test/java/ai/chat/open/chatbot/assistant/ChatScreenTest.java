/*
 * Robolectric tests of ChatSessionActivity and its ChatFragment against a chat server on loopback
 * port 8089: either ChatServer, or one built by serve that gives every request the same answer and
 * records each request body. Each test opens a chat from main() by clicking a view or a chats-tab
 * row, sends through the input and the send button, and waits until the reply is shown and send is
 * enabled again. Asserts then read the database, the recorded JSON requests, started intents,
 * dialogs and speech shadows.
 */
package ai.chat.open.chatbot.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ai.chat.open.chatbot.assistant.aicollection.ui.ChatFragment;
import ai.chat.open.chatbot.assistant.model.AIEntities.ChatMessage;
import ai.chat.open.chatbot.assistant.model.AIEntities.ChatSession;
import ai.chat.open.chatbot.assistant.model.AIEntities.Chat;
import ai.chat.open.chatbot.assistant.ui.activity.AIManagerActivity;
import ai.chat.open.chatbot.assistant.ui.activity.ChatSessionActivity;
import ai.chat.open.chatbot.assistant.ui.activity.GuideActivity;
import ai.chat.open.chatbot.assistant.ui.activity.MainActivity;
import ai.chat.open.chatbot.assistant.ui.activity.UpgradeActivity;
import ai.chat.open.chatbot.assistant.utils.AppPreferences;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import server.ChatServer;

/**
 * The chat screen as the app opens it: HomeFragment's new chat / private chat / voice chat and the
 * chats tab start ChatSessionActivity, which hosts ChatFragment; replies come from a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    /**
     * Set by each test that needs a server and stopped in tearDown; every server binds port 8089,
     * so one left running would block the next bind.
     */
    private HttpServer server;
    /** The chat screen started last. */
    private static ActivityController<ChatSessionActivity> controller;
    /**
     * Copy-on-write because the server's thread appends while the test thread reads.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    @Test
    public void sentMessageGetsStreamedReplyBothStoredAndShownWhenReopenedFromChatsTab() throws Exception {
        // ChatServer replies to a message with "Echo: " followed by the message's text.
        server = ChatServer.start(8089);
        MainActivity main = main();
        Activity chat = open(main, R.id.layoutNewChat);
        send(chat, "hello there");
        // Waiting for send to be enabled as well means the whole reply has arrived, not just its
        // first part.
        TestSupport.waitFor(() -> TestSupport.screenText(chat).contains("Echo: hello there") && sendEnabled(chat));
        // Newest first: index 0 is the reply and index 1 the user's message.
        List<ChatMessage> stored = storedMessages("Echo: hello there");
        assertEquals(2, stored.size());
        assertEquals("hello there", stored.get(1).content);

        // Typed, not sent, and left: the session's draft, shown in the list and put back on reopening.
        ((EditText) chat.findViewById(R.id.etChatInput)).setText("unsent");
        // The full pause, stop and destroy sequence runs before reopening; the chats row is then
        // found by its draft text.
        controller.pause().stop().destroy();
        Activity again = openFromChatsTab(main, "[Draft] unsent");
        // The leading " | " and the trailing " |" make "hello there" match only as a whole entry,
        // so the reply "Echo: hello there" alone does not end the wait.
        TestSupport.waitFor(() -> (" | " + TestSupport.screenText(again)).contains(" | hello there |"));
        assertTrue(TestSupport.screenText(again).contains("Echo: hello there"));
        assertEquals("unsent", ((EditText) again.findViewById(R.id.etChatInput)).getText().toString());

        // Recreated, as on rotation: the restored chat is the only one.
        ChatSessionActivity turned = controller.recreate().get();
        TestSupport.drainDatabase();
        TestSupport.waitFor(() -> TestSupport.screenText(turned).contains("Echo: hello there"));
        // Counting ChatFragments catches a restored fragment with a second one added on top;
        // exactly one may remain.
        assertEquals(1, turned.getSupportFragmentManager().getFragments().stream().filter(shown -> shown instanceof ChatFragment).count());
    }

    @Test
    public void wholeJsonReplyIsShownAndStored() throws Exception {
        // whole puts the text in choices[0].message.content of a single, complete JSON response.
        serve(200, whole("Whole reply"));
        MainActivity main = main();
        Activity chat = open(main, R.id.layoutNewChat);
        send(chat, "hi");
        TestSupport.waitFor(() -> TestSupport.screenText(chat).contains("Whole reply") && sendEnabled(chat));
        assertEquals(2, storedMessages("Whole reply").size());
        // The first recorded request is the free user's, and it asks for gpt-3.5-turbo.
        assertEquals("gpt-3.5-turbo", new JSONObject(requests.get(0)).getString("model"));

        // A user with GPT-4 access starts new chats on GPT-4.
        AppPreferences.setMessageShown(main, true);
        Activity premium = open(main, R.id.layoutNewChat);
        send(premium, "hi");
        TestSupport.waitFor(() -> requests.size() == 2 && sendEnabled(premium));
        assertEquals("gpt-4", new JSONObject(requests.get(1)).getString("model"));
    }

    @Test
    public void privateChatShowsReplyAndStoresNothing() throws Exception {
        server = ChatServer.start(8089);
        MainActivity main = main();
        // Session count before the private chat; an equal count at the end shows that the chat
        // stored no session.
        int sessions = db(() -> dao().chatSessionDao().getAllChats().size());
        // commit writes synchronously, so the flag is set before the chat screen opens; with it
        // on, the reply's toolbar must be hidden.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean(main.getString(R.string.key_hide_message_toolbar), true).commit();
        Activity chat = open(main, R.id.layoutPrivateChat);
        send(chat, "secret");
        TestSupport.waitFor(() -> TestSupport.screenText(chat).contains("Echo: secret") && sendEnabled(chat));
        assertEquals(View.GONE, messageRow(chat, "Echo: secret").findViewById(R.id.layoutMessageToolbar).getVisibility());
        Thread.sleep(200); // any store would be done by now
        TestSupport.waitFor(() -> true);
        assertEquals(sessions, (int) db(() -> dao().chatSessionDao().getAllChats().size()));
    }

    @Test
    public void rateLimitOpensThePaywallForAFreeUserAndOtherErrorsShowTheErrorMessage() throws Exception {
        // A 429 with an error object: for a free user this opens the paywall instead of showing an
        // error message.
        serve(429, "{\"error\":{\"message\":\"Too many requests\",\"type\":\"rate_limit\",\"param\":null,\"code\":\"x_rate_limited\"}}");
        Activity chat = open(main(), R.id.layoutNewChat);
        send(chat, "hi");
        TestSupport.waitFor(() -> sendEnabled(chat));
        // getNextStartedActivity removes the intent it returns, so this intent is consumed here.
        Intent paywall = shadowOf(chat).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), paywall.getComponent().getClassName());
        assertEquals(chat.getString(R.string.upgrade_source_quota_exceeded), paywall.getStringExtra("source"));

        // An error body without an error object: the plain error message.
        server.stop(0);
        // The first server was stopped above so this one can bind the same port; an empty object
        // has no error object to read.
        serve(500, "{}");
        // Sent from the same screen, so the earlier failure must have left it ready to send.
        send(chat, "again");
        TestSupport.waitFor(() -> TestSupport.screenText(chat).contains(chat.getString(R.string.message_error)) && sendEnabled(chat));
    }

    @Test
    public void spokenMessageIsSentAndTheReplySpokenThenListeningResumes() throws Exception {
        server = ChatServer.start(8089);
        MainActivity main = main();
        // Granted before opening, so the voice chat can listen without a permission request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity chat = open(main, R.id.btnVoiceChat);
        // Advances the main looper 100 ms so work due by then runs before the listening card is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ChatFragment fragment = fragment(chat);
        assertTrue(fragment.cardShown);

        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList("spoken words")));
        // Delivers one recognition result as if the user spoke; the fragment hides the card and
        // sends the words.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        assertFalse(fragment.cardShown);
        TestSupport.waitFor(() -> {
            // Each poll advances the looper 60 ms so the request, the reply and the speak call can
            // proceed; the wait ends when the latest TextToSpeech has spoken the echo.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            return tts != null && "Echo: spoken words".equals(shadowOf(tts).getLastSpokenText());
        });
        assertEquals(2, storedMessages("Echo: spoken words").size());
        // The shadow reports the utterance done: hands-free mode listens again.
        TestSupport.waitFor(() -> fragment.cardShown);
    }

    /** The history sent is the last AppPreferences.getMaxEntries messages, and none without memory. */
    @Test
    public void historySentIsCappedAndLeftOutWhenMemoryIsDisabled() throws Exception {
        serve(200, whole("ok"));
        MainActivity main = main();
        // Its last message, "old 10", matches the seeded tenth message, which is how
        // openFromChatsTab finds the row.
        long sessionId = db(() -> dao().chatSessionDao().insert(new ChatSession(1, "", "old 10", "", false, "", "", "gpt-3.5-turbo", System.currentTimeMillis() + 60000)));
        for (int i = 1; i <= 10; i++) {
            // Odd numbers are user messages and even ones assistant messages, timed 1001 to 1010,
            // in the session just made and for AI id 1.
            ChatMessage old = new ChatMessage(i % 2 == 0 ? "assistant" : "user", "old " + i, 1000 + i, sessionId, 1);
            db(() -> dao().chatMessageDao().insertMessage(old));
        }
        Activity chat = openFromChatsTab(main, "old 10");
        TestSupport.waitFor(() -> TestSupport.screenText(chat).contains("old 10"));
        send(chat, "new");
        TestSupport.waitFor(() -> requests.size() == 1 && sendEnabled(chat));
        JSONArray messages = new JSONObject(requests.get(0)).getJSONArray("messages");
        // 10 entries: index 0 is not history, old 3 to old 10 fill indexes 1 to 8 and the new
        // message is at 9, so old 1 and old 2 fall outside the cap.
        assertEquals(10, messages.length());
        assertEquals("old 3", messages.getJSONObject(1).getString("content"));
        assertEquals("old 10", messages.getJSONObject(8).getString("content"));
        assertEquals("new", messages.getJSONObject(9).getString("content"));
        assertFalse("the seeded AI's temperature is not set", new JSONObject(requests.get(0)).has("temperature"));

        PreferenceManager.getDefaultSharedPreferences(chat).edit().putBoolean(chat.getString(R.string.key_disable_memory), true).commit();
        send(chat, "again");
        TestSupport.waitFor(() -> requests.size() == 2 && sendEnabled(chat));
        messages = new JSONObject(requests.get(1)).getJSONArray("messages");
        assertEquals(2, messages.length());
        assertEquals("again", messages.getJSONObject(1).getString("content"));
    }

    @Test
    public void messageTextIsSelectableOptionsStillOpenAndDeletingTheNewestUpdatesThePreview() throws Exception {
        server = ChatServer.start(8089);
        MainActivity main = main();
        Activity chat = open(main, R.id.layoutNewChat);
        send(chat, "hello");
        TestSupport.waitFor(() -> TestSupport.screenText(chat).contains("Echo: hello") && sendEnabled(chat));
        // Called for its wait: it returns once the reply is stored as the session's last message,
        // so the delete below acts on a stored row.
        storedMessages("Echo: hello");

        // The options sheet opens from the message's toolbar; its Select text points to a long press.
        option(chat, "Echo: hello", R.id.layoutSelectText).performClick();
        assertEquals(chat.getString(R.string.message_select_text_tips), ShadowToast.getTextOfLatestToast());
        TextView text = messageRow(chat, "Echo: hello").findViewById(R.id.tvMessageContent);
        // A touch-down at (5, 5) that stays held while the looper idles a full second, so it
        // counts as a long press on the first word.
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Echo", text.getText().subSequence(text.getSelectionStart(), text.getSelectionEnd()).toString());

        // Deleting the reply makes the user's message the session's last one, in the list too.
        option(chat, "Echo: hello", R.id.layoutDelete).performClick();
        storedMessages("hello");
        // openFromChatsTab waits for a row showing "hello", so this passes only once the list
        // shows the new last message.
        openFromChatsTab(main, "hello");
    }

    @Test
    public void tappingTheAvatarOpensTheAisDetailsWhoseStartChatComesBack() throws Exception {
        Activity chat = open(main(), R.id.layoutNewChat);
        // The avatar starts the AI's details with the chat-session source extra; the intent is
        // recorded but not launched.
        chat.findViewById(R.id.ivChatAvatar).performClick();
        Intent details = shadowOf(chat).getNextStartedActivity();
        assertEquals(chat.getString(R.string.source_chat_session), details.getStringExtra("source"));
        AIManagerActivity manager = Robolectric.buildActivity(AIManagerActivity.class, details).setup().get();
        assertTrue(TestSupport.screenText(manager).contains("AI Assistant"));
        manager.findViewById(R.id.btnStartChat).performClick();
        assertTrue(manager.isFinishing());
        // Start chat from a chat session only finishes the manager, so the user is back in the
        // chat they came from and nothing new starts.
        assertNull(shadowOf(manager).getNextStartedActivity());
    }

    /** The app after its first launch: GuideActivity seeds the assistants, then MainActivity's home tab. */
    private static MainActivity main() throws Exception {
        // Only setup is run; the seeding it starts is awaited on the next line by polling the AI
        // table.
        Robolectric.buildActivity(GuideActivity.class).setup();
        TestSupport.waitFor(() -> db(() -> dao().aiModelDao().getAllAiModels().size()) > 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> main.findViewById(R.id.layoutNewChat) != null);
        return main;
    }

    /** Clicks a view that starts ChatSessionActivity and starts it, with its ChatFragment. */
    private static Activity open(Activity from, int viewId) throws Exception {
        from.findViewById(viewId).performClick();
        // The shadow records the started intent instead of launching it, so start builds the
        // activity from that intent.
        return start(shadowOf(from).getNextStartedActivity());
    }

    private static Activity start(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(ChatSessionActivity.class, intent).setup();
        ChatSessionActivity chat = controller.get();
        TestSupport.waitFor(() -> fragment(chat) != null && fragment(chat).getView() != null);
        return chat;
    }

    /** The chats tab's row showing the given last message, clicked. */
    private static Activity openFromChatsTab(MainActivity main, String lastMessage) throws Exception {
        main.bottomNavigation.setSelectedItemId(R.id.navigation_chats);
        TestSupport.waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.rvChats);
            if (list == null) return false;
            // Measured and laid out at 1080 by 1920 on each poll so the rows exist as children for
            // row to scan; size | EXACTLY builds the same spec as makeMeasureSpec.
            list.measure(1080 | View.MeasureSpec.EXACTLY, 1920 | View.MeasureSpec.EXACTLY);
            list.layout(0, 0, 1080, 1920);
            return row(list, lastMessage) != null;
        });
        row(main.findViewById(R.id.rvChats), lastMessage).performClick();
        return start(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Scans laid-out children only, so a row beyond the 1920-pixel height is not found; returns
     * null when no row shows this text.
     */
    private static View row(RecyclerView list, String lastMessage) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView message = list.getChildAt(i).findViewById(R.id.tvMessage);
            if (message != null && lastMessage.equals(message.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /** The view of this id in the options sheet, opened from the toolbar of the row showing this message. */
    private static View option(Activity chat, String content, int id) throws Exception {
        messageRow(chat, content).findViewById(R.id.ivMessageOptions).performClick();
        // Waits until the latest dialog is showing and holds this id, not just until some dialog
        // exists.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** The chat screen's row showing this message. */
    private static View messageRow(Activity chat, String content) {
        // Every laid-out row must have a tvMessageContent view, since its text is read without a
        // null check; returns null when none matches.
        RecyclerView list = chat.findViewById(R.id.rvMessages);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tvMessageContent);
            if (content.equals(text.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    private static ChatFragment fragment(Activity chat) {
        return (ChatFragment) ((ChatSessionActivity) chat).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.etChatInput)).setText(text);
        chat.findViewById(R.id.btnChatSend).performClick();
    }

    private static boolean sendEnabled(Activity chat) {
        return chat.findViewById(R.id.btnChatSend).isEnabled();
    }

    /** Messages stored in the session whose last message is the given reply, newest first. */
    private static List<ChatMessage> storedMessages(String lastMessage) throws Exception {
        // A one-element holder, since the lambda cannot assign a local; add returns true, which
        // ends the wait.
        List<List<ChatMessage>> found = new ArrayList<>();
        TestSupport.waitFor(() -> db(() -> {
            for (Chat chat : dao().chatSessionDao().getAllChats()) {
                // Matched on the session's last message, so this waits until that reply has been
                // stored.
                if (lastMessage.equals(chat.lastMessage)) return found.add(dao().chatMessageDao().getMessagesForSession(chat.sessionId));
            }
            return false;
        }));
        return found.get(0);
    }

    private static String whole(String reply) {
        // The reply is spliced in unescaped, so it must hold no quotes or backslashes.
        return "{\"choices\":[{\"index\":0,\"message\":{\"role\":\"assistant\",\"content\":\"" + reply + "\"},\"finish_reason\":\"stop\"}]}";
    }

    /** A local chat server answering every request with this status and JSON body, keeping the requests. */
    private void serve(int status, String body) throws Exception {
        // Loopback on 8089, the port ChatServer uses too; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8089), 0);
        server.createContext("/", exchange -> {
            requests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    private static AppDatabase dao() {
        return AppDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Wraps onDatabase's checked exception so calls can sit inside lambdas such as waitFor
     * conditions.
     */
    private static <T> T db(Callable<T> call) {
        try {
            return TestSupport.onDatabase(call);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
