/*
 * Room database that holds the AI model, chat session and chat message tables, built once per
 * process and reached through getInstance. The DAO accessors are filled in by Room's generated
 * subclass. Callers are expected to run queries on databaseExecutor rather than the main thread.
 * Opening a version-1 file applies MIGRATION_1_2 first.
 */
package ai.chat.open.chatbot.assistant;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ai.chat.open.chatbot.assistant.database.dao.AiModelDao;
import ai.chat.open.chatbot.assistant.database.dao.ChatMessageDao;
import ai.chat.open.chatbot.assistant.database.dao.ChatSessionDao;

public abstract class AppDatabase extends RoomDatabase {
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Existing session rows get the default model value, so rows created before version 2
            // never read back a null model.
            database.execSQL("ALTER TABLE chat_session ADD COLUMN model TEXT DEFAULT 'gpt-3.5-turbo'");
        }
    };
    /**
     * Volatile so the double-checked lock below never hands another thread a half-built instance.
     */
    private static volatile AppDatabase instance;

    public static final ExecutorService databaseExecutor = Executors.newFixedThreadPool(4);


    public abstract AiModelDao aiModelDao();

    public abstract ChatSessionDao chatSessionDao();

    public abstract ChatMessageDao chatMessageDao();

    public static  AppDatabase getInstance(Context app) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The application context is used so the singleton does not keep an activity
                    // alive.
                    instance = Room.databaseBuilder(app.getApplicationContext(), AppDatabase.class, "database")
                            .addMigrations(MIGRATION_1_2)
                            .build();
                }
            }
        }
        return instance;
    }
}
