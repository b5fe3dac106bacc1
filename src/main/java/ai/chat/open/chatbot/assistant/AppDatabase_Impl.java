/*
 * Builds and manages the SQLite store behind AppDatabase, where three tables hold messages, AI
 * profiles and chat sessions at schema version 2. createOpenHelper wires a RoomOpenHelper delegate
 * that creates the tables on first open and drops them on destructive migration. The delegate also
 * checks the live schema against expected column lists and forwards create, open and
 * destructive-migration events to the registered callbacks. onOpen records the database handle and
 * starts the invalidation tracker, which watches the same three tables. Each DAO accessor builds
 * its implementation at most once per instance, and clearAllTables empties all three tables in one
 * transaction before compacting the file.
 */
package ai.chat.open.chatbot.assistant;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ai.chat.open.chatbot.assistant.database.dao.AiModelDao;
import ai.chat.open.chatbot.assistant.database.dao.AiModelDaoImpl;
import ai.chat.open.chatbot.assistant.database.dao.ChatMessageDao;
import ai.chat.open.chatbot.assistant.database.dao.ChatMessageDaoImpl;
import ai.chat.open.chatbot.assistant.database.dao.ChatSessionDao;
import ai.chat.open.chatbot.assistant.database.dao.ChatSessionDaoImpl;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Cached DAO instance, filled on first request; volatile so that a reference assigned inside the
   * synchronized block is visible to threads that read it on the unlocked fast path.
   */
  private volatile AiModelDao aiModelDao;

  /**
   * Same lazy, once-per-instance caching as aiModelDao, used by chatSessionDao().
   */
  private volatile ChatSessionDao chatSessionDao;

  /**
   * Same lazy, once-per-instance caching as aiModelDao, used by chatMessageDao().
   */
  private volatile ChatMessageDao chatMessageDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observes writes to the three named tables so that queries over them can be invalidated; the
    // two empty maps mean no shadow tables and no views are mapped onto these tables.
    final InvalidationTracker _invalidationTracker = new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "message", "ai", "chat_session");
    return _invalidationTracker;
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 2 passed here is the schema version this delegate creates and validates against.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // session_id and msg_ai_id are plain NOT NULL integers with no FOREIGN KEY clause, so
        // SQLite does not check that the referenced session or AI row exists.
        db.execSQL("CREATE TABLE IF NOT EXISTS `message` (`msgID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `role` TEXT, `content` TEXT, `time` INTEGER NOT NULL, `session_id` INTEGER NOT NULL, `msg_ai_id` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `ai` (`ai_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT, `name` TEXT, `system_message` TEXT, `desc` TEXT, `profile_pic` TEXT, `temperature` REAL NOT NULL, `creator` TEXT, `visibility` INTEGER NOT NULL, `hide_system_message` INTEGER NOT NULL, `handle` TEXT, `voice` TEXT, `time_created` INTEGER NOT NULL, `time_updated` INTEGER NOT NULL)");
        // Rows inserted without a model value receive the quoted default; onValidateSchema expects
        // exactly this default text, so changing one requires changing the other.
        db.execSQL("CREATE TABLE IF NOT EXISTS `chat_session` (`sessionID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `session_ai_id` INTEGER NOT NULL, `title` TEXT, `last_message` TEXT, `draft_message` TEXT, `pinned` INTEGER NOT NULL, `background` TEXT, `theme` TEXT, `time_updated` INTEGER NOT NULL, `model` TEXT DEFAULT 'gpt-3.5-turbo')");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps a single row, and the hash written here is
        // the same first hash string passed to RoomOpenHelper below.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bac50ce6c6e152f2655c67a0d72eab6f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Only the three entity tables are dropped; room_master_table is left in place.
        db.execSQL("DROP TABLE IF EXISTS `message`");
        db.execSQL("DROP TABLE IF EXISTS `ai`");
        db.execSQL("DROP TABLE IF EXISTS `chat_session`");
        // Callbacks are told after the drop, so they see an empty schema; a null list simply skips
        // notification.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        // Runs after createAllTables, so callbacks can already write to the new tables.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Stores the handle first, then starts change tracking on the same connection, and only
        // then notifies callbacks, so callbacks run with tracking already set up.
        AppDatabase_Impl.this.mDatabase = db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Clears FTS sync triggers before any migration step changes tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase db) {
        // Each Column gives name, SQL type, a NOT NULL flag and a primary key position, where 1
        // marks the single key column and 0 a non-key one; these must mirror the CREATE statement
        // above.
        final HashMap<String, TableInfo.Column> _columnsMessage = new HashMap<String, TableInfo.Column>(6);
        _columnsMessage.put("msgID", new TableInfo.Column("msgID", "INTEGER", true, 1, null, 1));
        _columnsMessage.put("role", new TableInfo.Column("role", "TEXT", false, 0, null, 1));
        _columnsMessage.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, 1));
        _columnsMessage.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        _columnsMessage.put("session_id", new TableInfo.Column("session_id", "INTEGER", true, 0, null, 1));
        _columnsMessage.put("msg_ai_id", new TableInfo.Column("msg_ai_id", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessage = new TableInfo("message", _columnsMessage, _foreignKeysMessage, _indicesMessage);
        // Reads the table as it actually exists in the opened file, including columns, foreign
        // keys and indices.
        final TableInfo _existingMessage = TableInfo.read(db, "message");
        // Tables are checked in the order message, ai, chat_session, and the first mismatch
        // returns at once with both the expected and found descriptions, so later tables are not
        // reported.
        if (! _infoMessage.equals(_existingMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "message(ai.chat.open.chatbot.assistant.model.entity.Message).\n"
                  + " Expected:\n" + _infoMessage + "\n"
                  + " Found:\n" + _existingMessage);
        }
        // Capacity 14 matches the fourteen columns of the ai table.
        final HashMap<String, TableInfo.Column> _columnsAi = new HashMap<String, TableInfo.Column>(14);
        _columnsAi.put("ai_id", new TableInfo.Column("ai_id", "INTEGER", true, 1, null, 1));
        _columnsAi.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, 1));
        _columnsAi.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsAi.put("system_message", new TableInfo.Column("system_message", "TEXT", false, 0, null, 1));
        _columnsAi.put("desc", new TableInfo.Column("desc", "TEXT", false, 0, null, 1));
        _columnsAi.put("profile_pic", new TableInfo.Column("profile_pic", "TEXT", false, 0, null, 1));
        _columnsAi.put("temperature", new TableInfo.Column("temperature", "REAL", true, 0, null, 1));
        _columnsAi.put("creator", new TableInfo.Column("creator", "TEXT", false, 0, null, 1));
        _columnsAi.put("visibility", new TableInfo.Column("visibility", "INTEGER", true, 0, null, 1));
        _columnsAi.put("hide_system_message", new TableInfo.Column("hide_system_message", "INTEGER", true, 0, null, 1));
        _columnsAi.put("handle", new TableInfo.Column("handle", "TEXT", false, 0, null, 1));
        _columnsAi.put("voice", new TableInfo.Column("voice", "TEXT", false, 0, null, 1));
        _columnsAi.put("time_created", new TableInfo.Column("time_created", "INTEGER", true, 0, null, 1));
        _columnsAi.put("time_updated", new TableInfo.Column("time_updated", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAi = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAi = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAi = new TableInfo("ai", _columnsAi, _foreignKeysAi, _indicesAi);
        final TableInfo _existingAi = TableInfo.read(db, "ai");
        if (! _infoAi.equals(_existingAi)) {
          return new RoomOpenHelper.ValidationResult(false, "ai(ai.chat.open.chatbot.assistant.model.entity.AI).\n"
                  + " Expected:\n" + _infoAi + "\n"
                  + " Found:\n" + _existingAi);
        }
        final HashMap<String, TableInfo.Column> _columnsChatSession = new HashMap<String, TableInfo.Column>(10);
        _columnsChatSession.put("sessionID", new TableInfo.Column("sessionID", "INTEGER", true, 1, null, 1));
        _columnsChatSession.put("session_ai_id", new TableInfo.Column("session_ai_id", "INTEGER", true, 0, null, 1));
        _columnsChatSession.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsChatSession.put("last_message", new TableInfo.Column("last_message", "TEXT", false, 0, null, 1));
        _columnsChatSession.put("draft_message", new TableInfo.Column("draft_message", "TEXT", false, 0, null, 1));
        _columnsChatSession.put("pinned", new TableInfo.Column("pinned", "INTEGER", true, 0, null, 1));
        _columnsChatSession.put("background", new TableInfo.Column("background", "TEXT", false, 0, null, 1));
        _columnsChatSession.put("theme", new TableInfo.Column("theme", "TEXT", false, 0, null, 1));
        _columnsChatSession.put("time_updated", new TableInfo.Column("time_updated", "INTEGER", true, 0, null, 1));
        // The expected default keeps its SQL quotes, since it is compared with the default text
        // that SQLite reports.
        _columnsChatSession.put("model", new TableInfo.Column("model", "TEXT", false, 0, "'gpt-3.5-turbo'", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatSession = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatSession = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatSession = new TableInfo("chat_session", _columnsChatSession, _foreignKeysChatSession, _indicesChatSession);
        final TableInfo _existingChatSession = TableInfo.read(db, "chat_session");
        if (! _infoChatSession.equals(_existingChatSession)) {
          return new RoomOpenHelper.ValidationResult(false, "chat_session(ai.chat.open.chatbot.assistant.model.entity.ChatSession).\n"
                  + " Expected:\n" + _infoChatSession + "\n"
                  + " Found:\n" + _existingChatSession);
        }
        // Reached only when all three tables match their expected shape.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "bac50ce6c6e152f2655c67a0d72eab6f", "111eb9dc905f5c765bd35bc2aff6c215");
    // The SQLite helper is configured with the app context, the database file name and the
    // RoomOpenHelper as its open callback.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The configured factory decides which SQLite helper implementation opens the file.
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public void clearAllTables() {
    // Deleting and vacuuming block on disk I/O, so calls from the main thread are rejected.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `message`");
      _db.execSQL("DELETE FROM `ai`");
      _db.execSQL("DELETE FROM `chat_session`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so that a failing delete rolls back instead of leaving the
      // transaction open.
      super.endTransaction();
      // A full checkpoint writes the write-ahead log back into the main file before compaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM is skipped while an outer transaction is still open, since SQLite cannot vacuum
      // inside a transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations exist, so moving to another version relies on the migrations held in
    // the configuration.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs(
      ) {
    // No automatic-migration specs are required, so the returned set is empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the type converters its implementation needs, so the base class
    // can check that all of them are available.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ChatSessionDao.class, ChatSessionDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AiModelDao.class, AiModelDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ChatMessageDao.class, ChatMessageDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public AiModelDao aiModelDao() {
    // Double-checked locking: the unlocked read handles the common case, and the second null check
    // inside the lock stops two threads from each building an instance.
    if (aiModelDao != null) {
      return aiModelDao;
    } else {
      synchronized(this) {
        if(aiModelDao == null) {
          aiModelDao = new AiModelDaoImpl(this);
        }
        return aiModelDao;
      }
    }
  }

  @Override
  public ChatMessageDao chatMessageDao() {
    // Same double-checked creation as aiModelDao, passing this database to the new implementation.
    if (chatMessageDao != null) {
      return chatMessageDao;
    } else {
      synchronized(this) {
        if(chatMessageDao == null) {
          chatMessageDao = new ChatMessageDaoImpl(this);
        }
        return chatMessageDao;
      }
    }
  }

  @Override
  public ChatSessionDao chatSessionDao() {
    // Same double-checked creation as aiModelDao; the lock is this object, so all three accessors
    // share one monitor.
    if (chatSessionDao != null) {
      return chatSessionDao;
    } else {
      synchronized(this) {
        if(chatSessionDao == null) {
          chatSessionDao = new ChatSessionDaoImpl(this);
        }
        return chatSessionDao;
      }
    }
  }
}
