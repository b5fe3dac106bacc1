/*
 * Stores and reads chat sessions in the chat_session table through Room. insert, update and delete
 * take a ChatSession entity, and deleteByAiId removes every session of one ai. The read methods
 * either rebuild ChatSession objects or join with the ai table to build Chat summaries for a list.
 * The constructor prepares the entity adapters and the shared delete statement once, and every
 * method reuses them through the one RoomDatabase it holds. Each write runs in its own begin,
 * setTransactionSuccessful and end sequence, and each read closes its cursor and releases its
 * query in a finally block.
 */
package ai.chat.open.chatbot.assistant.database.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ai.chat.open.chatbot.assistant.model.AIEntities.Chat;
import ai.chat.open.chatbot.assistant.model.AIEntities.ChatSession;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Callers build this with an open RoomDatabase; every method first asserts that it is not running
 * inside a suspending transaction, so none of them may be called from one.
 */
public final class ChatSessionDaoImpl implements ChatSessionDao {
  /**
   * The database that every statement and query runs on; all transactions here begin and end on
   * it.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole ChatSession with INSERT OR REPLACE; only insert uses it.
   */
  private final EntityInsertionAdapter<ChatSession> __insertionAdapterOfChatSession;

  /**
   * Deletes the one row matched on sessionId; only delete uses it.
   */
  private final EntityDeletionOrUpdateAdapter<ChatSession> __deletionAdapterOfChatSession;

  /**
   * Rewrites every column of the row whose sessionID equals the entity's sessionId; only update
   * uses it.
   */
  private final EntityDeletionOrUpdateAdapter<ChatSession> __updateAdapterOfChatSession;

  /**
   * Built once for deleteByAiId and handed out through acquire and release, so repeated calls can
   * reuse the compiled statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByAiId;

  /**
   * Builds the three entity adapters and the deleteByAiId statement around the given database;
   * each holds only its SQL text and binding code.
   */
  public ChatSessionDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatSession = new EntityInsertionAdapter<ChatSession>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif(?, 0) turns a sessionId of 0 into NULL, so an entity whose key is still 0 is
        // written with a NULL key, while any other id is written as given; OR REPLACE makes a row
        // that clashes on a unique key be removed and replaced instead of failing.
        return "INSERT OR REPLACE INTO `chat_session` (`sessionID`,`session_ai_id`,`title`,`last_message`,`draft_message`,`pinned`,`background`,`theme`,`time_updated`,`model`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ChatSession entity) {
        // Parameter positions 1 to 10 must follow the column list in createQuery exactly; a null
        // string binds SQL NULL rather than an empty string.
        statement.bindLong(1, entity.sessionId);
        statement.bindLong(2, entity.sessionAiId);
        if (entity.title == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.title);
        }
        if (entity.lastMessage == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.lastMessage);
        }
        if (entity.draftMessage == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.draftMessage);
        }
        // pinned is stored as 1 or 0, and the readers below turn any nonzero stored value back
        // into true.
        final int _tmp = entity.pinned ? 1 : 0;
        statement.bindLong(6, _tmp);
        if (entity.background == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.background);
        }
        if (entity.theme == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.theme);
        }
        statement.bindLong(9, entity.timeUpdated);
        if (entity.model == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.model);
        }
      }
    };
    this.__deletionAdapterOfChatSession = new EntityDeletionOrUpdateAdapter<ChatSession>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Only the key is bound, so the other fields of the entity passed to delete make no
        // difference to which row goes.
        return "DELETE FROM `chat_session` WHERE `sessionID` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ChatSession entity) {
        statement.bindLong(1, entity.sessionId);
      }
    };
    this.__updateAdapterOfChatSession = new EntityDeletionOrUpdateAdapter<ChatSession>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR ABORT makes a constraint failure abort the statement and throw, so the surrounding
        // transaction ends without being marked successful.
        return "UPDATE OR ABORT `chat_session` SET `sessionID` = ?,`session_ai_id` = ?,`title` = ?,`last_message` = ?,`draft_message` = ?,`pinned` = ?,`background` = ?,`theme` = ?,`time_updated` = ?,`model` = ? WHERE `sessionID` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ChatSession entity) {
        // Positions 1 to 10 match the SET list and mirror the insert binding, except that a
        // sessionId of 0 is bound as 0 here, not turned into NULL.
        statement.bindLong(1, entity.sessionId);
        statement.bindLong(2, entity.sessionAiId);
        if (entity.title == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.title);
        }
        if (entity.lastMessage == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.lastMessage);
        }
        if (entity.draftMessage == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.draftMessage);
        }
        final int _tmp = entity.pinned ? 1 : 0;
        statement.bindLong(6, _tmp);
        if (entity.background == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.background);
        }
        if (entity.theme == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.theme);
        }
        statement.bindLong(9, entity.timeUpdated);
        if (entity.model == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.model);
        }
        // The same sessionId fills the WHERE clause, so setting sessionID never moves a row to a
        // new key; an entity with no matching row changes nothing and raises no error.
        statement.bindLong(11, entity.sessionId);
      }
    };
    this.__preparedStmtOfDeleteByAiId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM chat_session WHERE session_ai_id = ?";
        return _query;
      }
    };
    // Created but never kept or used.
    new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM chat_session";
        return _query;
      }
    };
  }

  @Override
  public long insert(final ChatSession instance) {
    // Fails fast when called from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Gives the SQLite row id of the written row; SQLite reports -1 when no row was inserted.
      final long _result = __insertionAdapterOfChatSession.insertAndReturnId(instance);
      // Only marked successful once the statement returns; if it throws, this is skipped and
      // endTransaction in the finally block rolls the write back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ChatSession instance) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the key and runs the DELETE; an entity with no stored row deletes nothing.
      __deletionAdapterOfChatSession.handle(instance);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ChatSession instance) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of changed rows that handle returns is dropped, so a caller cannot tell whether
      // any row matched.
      __updateAdapterOfChatSession.handle(instance);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByAiId(final long id) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, or a fresh one while it is in use, so it
    // must always be given back, which the finally block does even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByAiId.acquire();
    int _argIndex = 1;
    // Every session with this session_ai_id is removed by one statement; an id with no sessions
    // deletes nothing.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByAiId.release(_stmt);
    }
  }

  @Override
  public ChatSession getSessionById(final long id) {
    // sessionID is matched exactly, so at most one row comes back, and no match makes the method
    // return null.
    final String _sql = "SELECT * FROM chat_session WHERE sessionID = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // SELECT * leaves column order to the table, so each column is looked up by name;
      // getColumnIndexOrThrow throws if the table lacks one of them.
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionID");
      final int _cursorIndexOfSessionAiId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_ai_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message");
      final int _cursorIndexOfDraftMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "draft_message");
      final int _cursorIndexOfPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "pinned");
      final int _cursorIndexOfBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "background");
      final int _cursorIndexOfTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "theme");
      final int _cursorIndexOfTimeUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "time_updated");
      final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
      final ChatSession _result;
      // moveToFirst is false on an empty result, which is how a missing id turns into null.
      if (_cursor.moveToFirst()) {
        final long _tmpSessionAiId;
        // String columns that hold NULL come back as null, while numeric columns are read straight
        // with getLong or getInt.
        _tmpSessionAiId = _cursor.getLong(_cursorIndexOfSessionAiId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpLastMessage;
        if (_cursor.isNull(_cursorIndexOfLastMessage)) {
          _tmpLastMessage = null;
        } else {
          _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
        }
        final String _tmpDraftMessage;
        if (_cursor.isNull(_cursorIndexOfDraftMessage)) {
          _tmpDraftMessage = null;
        } else {
          _tmpDraftMessage = _cursor.getString(_cursorIndexOfDraftMessage);
        }
        final boolean _tmpPinned;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPinned);
        // Any nonzero stored value reads as pinned, matching the 1 or 0 the adapters write.
        _tmpPinned = _tmp != 0;
        final String _tmpBackground;
        if (_cursor.isNull(_cursorIndexOfBackground)) {
          _tmpBackground = null;
        } else {
          _tmpBackground = _cursor.getString(_cursorIndexOfBackground);
        }
        final String _tmpTheme;
        if (_cursor.isNull(_cursorIndexOfTheme)) {
          _tmpTheme = null;
        } else {
          _tmpTheme = _cursor.getString(_cursorIndexOfTheme);
        }
        final long _tmpTimeUpdated;
        _tmpTimeUpdated = _cursor.getLong(_cursorIndexOfTimeUpdated);
        final String _tmpModel;
        if (_cursor.isNull(_cursorIndexOfModel)) {
          _tmpModel = null;
        } else {
          _tmpModel = _cursor.getString(_cursorIndexOfModel);
        }
        // The constructor takes model before timeUpdated, unlike the column order, so any change
        // to its argument list needs this call checked by hand.
        _result = new ChatSession(_tmpSessionAiId,_tmpTitle,_tmpLastMessage,_tmpDraftMessage,_tmpPinned,_tmpBackground,_tmpTheme,_tmpModel,_tmpTimeUpdated);
        // The key is not a constructor argument and is assigned after construction.
        _result.sessionId = _cursor.getLong(_cursorIndexOfSessionId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query here returns the pooled RoomSQLiteQuery even
      // when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countSessions(final long ai_id) {
    // COUNT counts only matching rows with a non-null sessionID and always yields exactly one row,
    // holding 0 when the ai has no sessions.
    final String _sql = "SELECT COUNT(sessionID) FROM chat_session WHERE session_ai_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, ai_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        // Column 0 is the only column of the count query.
        _result = _cursor.getInt(0);
      } else {
        // Only reached if the cursor has no row at all; the fallback still reports 0.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Chat> getAllChats() {
    // The comma join keeps only sessions whose session_ai_id matches an ai row, so a session whose
    // ai row is gone is left out. Pinned sessions sort first (the CASE gives 0 against 1), then
    // newest time_updated first: pinned at 5, unpinned at 9 and pinned at 7 come out as pinned 7,
    // pinned 5, unpinned 9.
    final String _sql = "SELECT chat_session.sessionID as sessionID, chat_session.title as title, chat_session.last_message as lastMessage, chat_session.draft_message as draftMessage, chat_session.model as model, chat_session.pinned as pinned, chat_session.time_updated as timeUpdated, ai.ai_id as aiID, ai.name as aiName, ai.profile_pic as aiProfilePic from chat_session, ai WHERE chat_session.session_ai_id = ai.ai_id ORDER BY CASE WHEN chat_session.pinned THEN 0 ELSE 1 END, chat_session.time_updated DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Sized from the row count; no matching rows gives an empty list, never null.
      final List<Chat> _result = new ArrayList<Chat>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row in query order and
      // the list keeps that order.
      while (_cursor.moveToNext()) {
        final Chat _item;
        _item = new Chat();
        final long _tmpSessionId;
        // Columns are read by their position in the select list, so the select list and these
        // indices must change together.
        _tmpSessionId = _cursor.getLong(0);
        _item.sessionId = _tmpSessionId;
        if (_cursor.isNull(1)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(1);
        }
        if (_cursor.isNull(2)) {
          _item.lastMessage = null;
        } else {
          _item.lastMessage = _cursor.getString(2);
        }
        if (_cursor.isNull(3)) {
          _item.draftMessage = null;
        } else {
          _item.draftMessage = _cursor.getString(3);
        }
        final boolean _tmpPinned;
        final int _tmp;
        _tmp = _cursor.getInt(5);
        _tmpPinned = _tmp != 0;
        _item.pinned = _tmpPinned;
        final long _tmpTimeUpdated;
        _tmpTimeUpdated = _cursor.getLong(6);
        _item.timeUpdated = _tmpTimeUpdated;
        final long _tmpAiId;
        // aiId comes from ai.ai_id, which the join condition makes equal to the session's
        // session_ai_id.
        _tmpAiId = _cursor.getLong(7);
        _item.aiId = _tmpAiId;
        if (_cursor.isNull(8)) {
          _item.aiName = null;
        } else {
          _item.aiName = _cursor.getString(8);
        }
        if (_cursor.isNull(9)) {
          _item.aiProfilePic = null;
        } else {
          _item.aiProfilePic = _cursor.getString(9);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ChatSession getLatestSession(final long ai_id) {
    // Returns the most recently updated session with this session_ai_id, or null when the ai has
    // no sessions.
    final String _sql = "SELECT * FROM chat_session WHERE session_ai_id = ? ORDER BY time_updated DESC LIMIT 1";
    // If several sessions share the highest time_updated, the query does not fix which of them is
    // returned.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, ai_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionID");
      final int _cursorIndexOfSessionAiId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_ai_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message");
      final int _cursorIndexOfDraftMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "draft_message");
      final int _cursorIndexOfPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "pinned");
      final int _cursorIndexOfBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "background");
      final int _cursorIndexOfTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "theme");
      final int _cursorIndexOfTimeUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "time_updated");
      final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
      final ChatSession _result;
      // Same mapping as getSessionById, and it likewise gives null on no row.
      if (_cursor.moveToFirst()) {
        final long _tmpSessionAiId;
        _tmpSessionAiId = _cursor.getLong(_cursorIndexOfSessionAiId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpLastMessage;
        if (_cursor.isNull(_cursorIndexOfLastMessage)) {
          _tmpLastMessage = null;
        } else {
          _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
        }
        final String _tmpDraftMessage;
        if (_cursor.isNull(_cursorIndexOfDraftMessage)) {
          _tmpDraftMessage = null;
        } else {
          _tmpDraftMessage = _cursor.getString(_cursorIndexOfDraftMessage);
        }
        final boolean _tmpPinned;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPinned);
        _tmpPinned = _tmp != 0;
        final String _tmpBackground;
        if (_cursor.isNull(_cursorIndexOfBackground)) {
          _tmpBackground = null;
        } else {
          _tmpBackground = _cursor.getString(_cursorIndexOfBackground);
        }
        final String _tmpTheme;
        if (_cursor.isNull(_cursorIndexOfTheme)) {
          _tmpTheme = null;
        } else {
          _tmpTheme = _cursor.getString(_cursorIndexOfTheme);
        }
        final long _tmpTimeUpdated;
        _tmpTimeUpdated = _cursor.getLong(_cursorIndexOfTimeUpdated);
        final String _tmpModel;
        if (_cursor.isNull(_cursorIndexOfModel)) {
          _tmpModel = null;
        } else {
          _tmpModel = _cursor.getString(_cursorIndexOfModel);
        }
        _result = new ChatSession(_tmpSessionAiId,_tmpTitle,_tmpLastMessage,_tmpDraftMessage,_tmpPinned,_tmpBackground,_tmpTheme,_tmpModel,_tmpTimeUpdated);
        // The key is set after construction, as in getSessionById.
        _result.sessionId = _cursor.getLong(_cursorIndexOfSessionId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Chat> getRecentChats() {
    // This uses the same join and ordering as getAllChats but returns at most 4 rows, so it
    // never returns more than the first four of that list.
    final String _sql = "SELECT chat_session.sessionID as sessionID, chat_session.title as title, chat_session.last_message as lastMessage, chat_session.draft_message as draftMessage, chat_session.model as model, chat_session.pinned as pinned, chat_session.time_updated as timeUpdated, ai.ai_id as aiID, ai.name as aiName, ai.profile_pic as aiProfilePic from chat_session, ai WHERE chat_session.session_ai_id = ai.ai_id ORDER BY CASE WHEN chat_session.pinned THEN 0 ELSE 1 END, chat_session.time_updated DESC LIMIT 4";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Presized from the row count, which the LIMIT keeps at 4 or fewer.
      final List<Chat> _result = new ArrayList<Chat>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Chat _item;
        _item = new Chat();
        final long _tmpSessionId;
        // Positions follow the select list of this query, as in getAllChats.
        _tmpSessionId = _cursor.getLong(0);
        _item.sessionId = _tmpSessionId;
        if (_cursor.isNull(1)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(1);
        }
        if (_cursor.isNull(2)) {
          _item.lastMessage = null;
        } else {
          _item.lastMessage = _cursor.getString(2);
        }
        if (_cursor.isNull(3)) {
          _item.draftMessage = null;
        } else {
          _item.draftMessage = _cursor.getString(3);
        }
        final boolean _tmpPinned;
        final int _tmp;
        _tmp = _cursor.getInt(5);
        _tmpPinned = _tmp != 0;
        _item.pinned = _tmpPinned;
        final long _tmpTimeUpdated;
        _tmpTimeUpdated = _cursor.getLong(6);
        _item.timeUpdated = _tmpTimeUpdated;
        final long _tmpAiId;
        _tmpAiId = _cursor.getLong(7);
        _item.aiId = _tmpAiId;
        if (_cursor.isNull(8)) {
          _item.aiName = null;
        } else {
          _item.aiName = _cursor.getString(8);
        }
        if (_cursor.isNull(9)) {
          _item.aiProfilePic = null;
        } else {
          _item.aiProfilePic = _cursor.getString(9);
        }
        // Rows are added in cursor order, so the list keeps the pinned-first, newest-first order
        // of the query.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns no converter classes, since every column here binds and reads directly as a long, an
   * int or a String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
