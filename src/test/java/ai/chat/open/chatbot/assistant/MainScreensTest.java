/*
 * Checks MainActivity's bottom-navigation tabs, the back key, rotation, and the Home tab's
 * entries. Tabs are fragments in R.id.container that are shown and hidden rather than replaced.
 * shownTab finds the visible one and fails if there is more than one. Data for Home is written
 * straight to AppDatabase through TestSupport.onDatabase before the activity is built. Each click
 * is then checked against the next intent Robolectric recorded.
 */
package ai.chat.open.chatbot.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import ai.chat.open.chatbot.assistant.aicollection.ui.AiCollectionFragment;
import ai.chat.open.chatbot.assistant.aicollection.ui.ChatsFragment;
import ai.chat.open.chatbot.assistant.aicollection.ui.HomeFragment;
import ai.chat.open.chatbot.assistant.aicollection.ui.UserProfileFragment;
import ai.chat.open.chatbot.assistant.aicollection.ui.SettingsFragment;
import ai.chat.open.chatbot.assistant.model.AIEntities;
import ai.chat.open.chatbot.assistant.ui.activity.AIManagerActivity;
import ai.chat.open.chatbot.assistant.ui.activity.ChatSessionActivity;
import ai.chat.open.chatbot.assistant.ui.activity.MainActivity;
import ai.chat.open.chatbot.assistant.ui.activity.ScanActivity;
import ai.chat.open.chatbot.assistant.ui.activity.UpgradeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** MainActivity's tabs and back key, and the Home tab's entries for a free user. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from the same TestSupport state.
        TestSupport.reset();
    }

    @Test
    public void fourTabsShowTheirScreensAndBackReturnsHomeThenLeaves() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tabs, screens and titles are parallel arrays: index i gives a tab's menu id, its
        // fragment class and its toolbar title.
        int[] tabs = {R.id.navigation_home, R.id.navigation_chats, R.id.navigation_ai, R.id.navigation_settings};
        Class<?>[] screens = {HomeFragment.class, ChatsFragment.class, AiCollectionFragment.class, UserProfileFragment.class};
        int[] titles = {R.string.title_home_toolbar, R.string.title_chats, R.string.title_ai_toolbar, R.string.title_more_toolbar};
        for (int i = 0; i < tabs.length; i++) {
            main.bottomNavigation.setSelectedItemId(tabs[i]);
            // Copied to a local so the lambda below can capture it.
            Class<?> screen = screens[i];
            TestSupport.waitFor(() -> screen.isInstance(shownTab(main)));
            assertEquals(main.getString(titles[i]), title(main));
        }

        // Back from a tab other than Home returns to Home instead of leaving the app.
        main.onBackPressed();
        TestSupport.waitFor(() -> shownTab(main) instanceof HomeFragment);
        assertEquals(R.id.navigation_home, main.bottomNavigation.getSelectedItemId());
        assertEquals(main.getString(R.string.title_home_toolbar), title(main));
        assertFalse(main.isFinishing());

        // Back on Home finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // Recreated, as on rotation, from the settings tab: the restored tabs are the ones shown
        // and hidden.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity before = controller.get();
        before.bottomNavigation.setSelectedItemId(R.id.navigation_settings);
        TestSupport.waitFor(() -> shownTab(before) instanceof UserProfileFragment);
        MainActivity recreated = controller.recreate().get();
        // The recreated activity shows Home, even though settings was selected before recreation.
        TestSupport.waitFor(() -> shownTab(recreated) instanceof HomeFragment);
        // Only Home and settings were ever created, so exactly 2 container fragments means the
        // restored tabs were kept and no extra copy was added.
        assertEquals(2, recreated.getSupportFragmentManager().getFragments().stream().filter(tab -> tab.getId() == R.id.container).count());
    }

    @Test
    public void tabsThatGoTakeTheirObserversAndSettingsListAndLeaveNoLoadThatCrashes() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Visits settings, then chats, so three tab fragments exist before they are removed.
        main.bottomNavigation.setSelectedItemId(R.id.navigation_settings);
        TestSupport.waitFor(() -> shownTab(main) instanceof UserProfileFragment);
        main.bottomNavigation.setSelectedItemId(R.id.navigation_chats);
        TestSupport.waitFor(() -> shownTab(main) instanceof ChatsFragment);
        FragmentManager tabs = main.getSupportFragmentManager();
        // Removes every tab created so far by its tag, in one transaction committed at once.
        tabs.beginTransaction().remove(tabs.findFragmentByTag("0")).remove(tabs.findFragmentByTag("1"))
                .remove(tabs.findFragmentByTag("3")).commitNow();
        // With those tabs gone, nothing may still observe the shared messages LiveData.
        assertFalse(LiveDataCache.getMessagesLiveData().hasObservers());
        // Nothing of the settings tab is left in the activity's manager, without its view.
        assertTrue(tabs.getFragments().stream().noneMatch(fragment -> fragment instanceof SettingsFragment));

        // The chats tab opened and the app left before the tab's list was read.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        // Opens the chats tab, runs the queued main-thread work so its load starts, then destroys
        // the activity. The result of crashOnDatabaseAfter must be null.
        assertNull(TestSupport.crashOnDatabaseAfter(() -> {
            left.get().bottomNavigation.setSelectedItemId(R.id.navigation_chats);
            shadowOf(Looper.getMainLooper()).idle();
            left.pause().stop().destroy();
        }));
    }

    @Test
    public void homeEntriesForAFreeUser() throws Exception {
        // Writes an AI and five chats before MainActivity exists, so Home reads them on its first
        // load.
        TestSupport.onDatabase(() -> {
            AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
            AIEntities.AiModel ai = new AIEntities.AiModel("Assistant", "Be helpful", "", "pic", -1.0,
                    "0", 1, true, "", "", 1000L, 1000L, "1");
            // The id is set by hand so the sessions and the new-chat intent below refer to AI 1.
            ai.id = 1;
            db.aiModelDao().insertAiModel(ai);
            for (int i = 0; i < 5; i++) {
                // The times rise by 1 ms per session, so the five chats have a defined
                // newest-first order.
                db.chatSessionDao().insert(new AIEntities.ChatSession(1, "", "reply " + i, "", false, "", "",
                        "gpt-3.5-turbo", System.currentTimeMillis() + i));
            }
            return null;
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> shownTab(main) instanceof HomeFragment);
        View home = shownTab(main).getView();

        RecyclerView recent = home.findViewById(R.id.rvRecentChatsHome);
        TestSupport.waitFor(() -> recent.getAdapter().getItemCount() > 0);
        // Five chats exist but Home lists only 4.
        assertEquals(4, recent.getAdapter().getItemCount());

        // Nothing after reset makes this user premium, so the upgrade card is expected to be
        // shown.
        assertEquals(View.VISIBLE, home.findViewById(R.id.upgradeCard).getVisibility());
        home.findViewById(R.id.upgradeCard).performClick();
        // Each click is checked at once, because started() takes the intent off Robolectric's
        // record.
        Intent upgrade = started(main, UpgradeActivity.class);
        assertEquals(main.getString(R.string.upgrade_source_home_upgrade_card), upgrade.getStringExtra("source"));

        home.findViewById(R.id.cardQuickSummon).performClick();
        Intent summon = started(main, UpgradeActivity.class);
        assertEquals(main.getString(R.string.upgrade_source_quick_summon), summon.getStringExtra("source"));

        home.findViewById(R.id.layoutNewChat).performClick();
        Intent chat = started(main, ChatSessionActivity.class);
        // Read as a Number, so the check holds whether the extra was put as an int or a long.
        assertEquals(1L, ((Number) chat.getExtras().get("aiID")).longValue());
        assertEquals(main.getString(R.string.source_new_chat), chat.getStringExtra("source"));

        home.findViewById(R.id.layoutNewChatbot).performClick();
        Intent create = started(main, AIManagerActivity.class);
        // Without an "ai" extra, AIManagerActivity is expected to create a new AI rather than edit
        // one.
        assertNull("no \"ai\" extra: create mode", create.getExtras().get("ai"));

        home.findViewById(R.id.layoutScan).performClick();
        started(main, ScanActivity.class);
    }

    /** The tab fragment the container shows: exactly one of them is not hidden. */
    private static Fragment shownTab(MainActivity main) {
        Fragment shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.container && !fragment.isHidden()) {
                // Fails the test if a second container fragment is visible at the same time.
                assertNull("one tab at a time", shown);
                shown = fragment;
            }
        }
        // Null when no tab is shown yet, so instanceof checks in waitFor stay false until one
        // appears.
        return shown;
    }

    private static String title(MainActivity main) {
        // Reads the text of the custom toolbar title, not the activity's title.
        return ((TextView) main.findViewById(R.id.tvToolbarTitle)).getText().toString();
    }

    private static Intent started(MainActivity main, Class<?> activity) {
        // Removes the next recorded intent. If none was started, getComponent fails on null.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
