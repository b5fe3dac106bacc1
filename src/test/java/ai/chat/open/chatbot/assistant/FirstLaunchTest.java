/*
 * Runs the first launch and a relaunch in one test. Each test runs against a ChatServer started on
 * port 8089 in setUp and stopped in tearDown. After each Continue click, the intent the screen
 * launched is read back from Robolectric's record of started activities and used to build the next
 * screen. The second GuideActivity is built only after MainActivity's controller is destroyed, and
 * it depends on the first launch having been recorded.
 */
package ai.chat.open.chatbot.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import ai.chat.open.chatbot.assistant.aicollection.ui.Gpt4IntroFragment;
import ai.chat.open.chatbot.assistant.ui.activity.GuideActivity;
import ai.chat.open.chatbot.assistant.ui.activity.MainActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.ChatServer;

/**
 * The app's start, as the README's start command runs it: the launcher GuideActivity, its
 * Continue, the GPT-4 intro's Continue, then MainActivity and its four tabs, printing what each
 * screen shows. A second launch goes straight to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    /**
     * Held so tearDown can stop the server that setUp started.
     */
    private HttpServer chatServer;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        chatServer = ChatServer.start(8089);
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        chatServer.stop(0);
    }

    @Test
    public void firstLaunchReachesMainAndSecondLaunchSkipsTheGuide() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        print("GuideActivity", guide);
        guide.findViewById(R.id.btnContinue).performClick();
        // The intro fragment appears in R.id.root after the click, possibly later, so the test
        // polls for it.
        TestSupport.waitFor(() -> guide.getSupportFragmentManager().findFragmentById(R.id.root) != null);
        Fragment intro = guide.getSupportFragmentManager().findFragmentById(R.id.root);
        assertTrue(intro instanceof Gpt4IntroFragment);
        print("GuideActivity with the GPT-4 intro", guide);
        intro.getView().findViewById(R.id.btnContinue).performClick();
        // getNextStartedActivity removes the intent from Robolectric's record. It is then passed
        // to buildActivity, so MainActivity gets the same extras.
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The guide must finish itself once MainActivity is started, so Back does not return to
        // it.
        assertTrue(guide.isFinishing());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        int[] tabs = {R.id.navigation_home, R.id.navigation_chats, R.id.navigation_ai, R.id.navigation_settings};
        for (int tab : tabs) {
            // Selecting by item id goes through the bottom navigation's listener, as a tap would.
            main.bottomNavigation.setSelectedItemId(tab);
            // An always-true condition, so this only gives waitFor's pending processing a turn
            // before the screen is printed.
            TestSupport.waitFor(() -> true);
            print("MainActivity, tab " + main.getResources().getResourceEntryName(tab), main);
        }
        // Destroys MainActivity before the relaunch, so the second GuideActivity runs with no
        // other activity of the app alive.
        controller.pause().stop().destroy();

        GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    private static void print(String screen, Activity activity) {
        // Prints each screen's text to standard output with a "== " prefix, so the run's log shows
        // what every screen displayed.
        System.out.println("== " + screen + ": " + TestSupport.screenText(activity));
    }
}
