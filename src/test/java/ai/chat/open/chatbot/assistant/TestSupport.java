/*
 * Helpers shared by the Robolectric tests for resetting state, waiting and reading the screen.
 * reset clears the app's static singletons by reflection before each test. waitFor polls with the
 * main looper idled each round. The database helpers work on AppDatabase.databaseExecutor with
 * four threads: holdDatabase blocks all of them, drainDatabase uses that to wait out queued work,
 * and crashOnDatabaseAfter combines both so queued reads run after an action and what they throw
 * is caught. screenText walks the visible view tree.
 */
package ai.chat.open.chatbot.assistant;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Shared by the tests: a fresh database and caches per test, waits, and a screen's text. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The app keeps its database, LiveData caches and remote config in statics; each test starts without them. */
    public static void reset() throws Exception {
        // The old database is closed before its reference is cleared, so the next getInstance
        // opens a new one.
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        AppDatabase old = (AppDatabase) instance.get(null);
        if (old != null) {
            old.close();
        }
        instance.set(null, null);
        // Every declared field of LiveDataCache is set to null with a null receiver, so each one
        // must be static and of a reference type.
        for (Field field : LiveDataCache.class.getDeclaredFields()) {
            field.setAccessible(true);
            field.set(null, null);
        }
        BillingClient.resetForTest();
        Field config = FirebaseRemoteConfig.class.getDeclaredField("instance");
        config.setAccessible(true);
        config.set(null, null);
    }

    /** Runs the main looper until the condition holds, letting the app's background work finish. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polling lasts at most 15 seconds; the 20 ms sleep gives background threads time between
        // idles, and the condition is checked after each idle.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    /** Waits until every task handed to the database executor so far has finished. */
    public static void drainDatabase() throws InterruptedException {
        // Once the four blocking tasks have all started, every thread has finished the tasks
        // queued before them, since the queue runs them in order; counting down then frees the
        // threads.
        holdDatabase().countDown();
    }

    /** Occupies the database executor's four threads until the latch returned is counted down. */
    private static CountDownLatch holdDatabase() throws InterruptedException {
        // The count of four must match the executor's thread count, or started.await never returns
        // when there are fewer threads.
        CountDownLatch started = new CountDownLatch(4);
        CountDownLatch release = new CountDownLatch(1);
        for (int i = 0; i < 4; i++) {
            AppDatabase.databaseExecutor.execute(() -> {
                started.countDown();
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        started.await();
        return release;
    }

    /**
     * Runs the action while the database executor is held, so that the work it hands over waits
     * until the action is done; returns what that work then threw, which would end the app.
     */
    public static Throwable crashOnDatabaseAfter(Runnable action) throws InterruptedException {
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are recorded instead of ending the run, and the
        // previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            CountDownLatch release = holdDatabase();
            // While the executor is held, any database work the action hands over can only queue.
            action.run();
            release.countDown();
            drainDatabase();
            Thread.sleep(100); // a failed task's thread reports after the pool has moved on
            // Idling runs main-thread callbacks that the finished tasks posted, before the handler
            // is restored.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Null when no thread threw.
        return crash.get();
    }

    /** Runs a database call on the app's database executor, as the app does. */
    public static <T> T onDatabase(Callable<T> call) throws Exception {
        // get blocks the test thread until the call finishes, and an exception thrown by the call
        // comes back wrapped in ExecutionException.
        return AppDatabase.databaseExecutor.submit(call).get();
    }

    /** The texts an activity shows, in screen order. */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        // Trimming drops the separator's final space, leaving the last bar.
        return text.toString().trim();
    }

    private static void collect(View view, StringBuilder text) {
        // A view that is not VISIBLE hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each non-empty text is followed by " | ", so views showing Ab and C give "Ab | C |
            // ".
            text.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }
}
