/*
 * Stores and loads AiModel records in the SQLite `ai` table through Room. The constructor builds
 * the insert, update and delete adapters once around the shared RoomDatabase. Each write method
 * wraps a single adapter call between beginTransaction and endTransaction. The read methods
 * acquire a pooled query, run it through DBUtil, map each cursor row into an AiModel by column
 * name, and release the query when done. Every method blocks the calling thread and must not be
 * called inside a suspending transaction. Column names and bind order are repeated across the
 * insert adapter, the update adapter and both readers, so a schema change has to touch all of them
 * together.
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

import androidx.sqlite.db.SupportSQLiteStatement;

import ai.chat.open.chatbot.assistant.model.AIEntities.AiModel;

/**
 * Maps AiModel rows in the `ai` table to the AiModelDao operations. Every write runs in its own
 * transaction, and every read closes its cursor before returning.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AiModelDaoImpl implements AiModelDao {
  // This is the single database that every adapter and query runs against. Its begin, success and
  // end calls frame each write.
  private final RoomDatabase __db;

  // insertAiModel uses this adapter. A model that already has a saved id overwrites the existing
  // row instead of adding a second one.
  private final EntityInsertionAdapter<AiModel> __insertionAdapterOfAiModel;

  // deleteAiModel uses this adapter. It matches rows on ai_id alone.
  private final EntityDeletionOrUpdateAdapter<AiModel> __deletionAdapterOfAiModel;

  // updateAiModel uses this adapter. It rewrites all fourteen columns of the matching row in one
  // statement.
  private final EntityDeletionOrUpdateAdapter<AiModel> __updateAdapterOfAiModel;

  // The adapters are built once and reused by every call, so the SQL in createQuery is fixed for
  // the life of this object.
  public AiModelDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Example: an AiModel with id 0 binds 0 into slot 1, nullif turns that into NULL, and SQLite
    // picks the next row id, which insertAndReturnId then hands back to insertAiModel. An AiModel
    // with id 7 writes row 7 directly.
    this.__insertionAdapterOfAiModel = new EntityInsertionAdapter<AiModel>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an entity that was never saved gets a new key
        // chosen by SQLite. A nonzero id is written as given. OR REPLACE deletes any row that
        // conflicts on a unique column and inserts this one in its place.
        return "INSERT OR REPLACE INTO `ai` (`ai_id`,`key`,`name`,`system_message`,`desc`,`profile_pic`,`temperature`,`creator`,`visibility`,`hide_system_message`,`handle`,`voice`,`time_created`,`time_updated`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Each nullable string goes through bindNull or bindString. Primitive fields are bound
      // directly, so temperature, visibility, the flag and both times are never NULL in rows
      // written here.
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AiModel entity) {
        // Bind indexes are 1-based and must follow the column order in the INSERT above. Moving a
        // column there without moving its bind here would write values into the wrong columns.
        statement.bindLong(1, entity.id);
        if (entity.key == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.key);
        }
        if (entity.name == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.name);
        }
        if (entity.systemMessage == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.systemMessage);
        }
        if (entity.desc == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.desc);
        }
        if (entity.profilePic == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.profilePic);
        }
        // The double is bound as a REAL, and both readers get it back with getDouble.
        statement.bindDouble(7, entity.temperature);
        if (entity.creator == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.creator);
        }
        // The int is widened to long for binding. The readers narrow it back with getInt.
        statement.bindLong(9, entity.visibility);
        // The boolean is stored as 1 or 0. The readers treat any nonzero value as true.
        final int _tmp = entity.hideSystemMessage ? 1 : 0;
        statement.bindLong(10, _tmp);
        if (entity.handle == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.handle);
        }
        if (entity.voice == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.voice);
        }
        // Both times are stored as plain longs with no conversion, so whatever unit the caller
        // uses is kept unchanged.
        statement.bindLong(13, entity.timeCreated);
        statement.bindLong(14, entity.timeUpdated);
      }
    };
    // handle returns the number of rows removed, but deleteAiModel discards it. Deleting a model
    // that was never saved, or was already removed, is therefore a silent no-op.
    this.__deletionAdapterOfAiModel = new EntityDeletionOrUpdateAdapter<AiModel>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Only the id is bound, so the row is matched by key alone and the entity's other fields
        // are ignored.
        return "DELETE FROM `ai` WHERE `ai_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AiModel entity) {
        statement.bindLong(1, entity.id);
      }
    };
    // Slots 1 to 14 are bound exactly as in the insert adapter. Adding or reordering a column
    // means changing both bind methods and both SQL strings.
    this.__updateAdapterOfAiModel = new EntityDeletionOrUpdateAdapter<AiModel>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR ABORT makes a constraint violation undo this statement and raise an error. If no row
        // has this ai_id, nothing changes and no error is raised.
        return "UPDATE OR ABORT `ai` SET `ai_id` = ?,`key` = ?,`name` = ?,`system_message` = ?,`desc` = ?,`profile_pic` = ?,`temperature` = ?,`creator` = ?,`visibility` = ?,`hide_system_message` = ?,`handle` = ?,`voice` = ?,`time_created` = ?,`time_updated` = ? WHERE `ai_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AiModel entity) {
        // Setting ai_id to its own value leaves the key unchanged. The row to change is selected
        // by slot 15, not by this slot.
        statement.bindLong(1, entity.id);
        if (entity.key == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.key);
        }
        if (entity.name == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.name);
        }
        if (entity.systemMessage == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.systemMessage);
        }
        if (entity.desc == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.desc);
        }
        if (entity.profilePic == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.profilePic);
        }
        statement.bindDouble(7, entity.temperature);
        if (entity.creator == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.creator);
        }
        statement.bindLong(9, entity.visibility);
        // This uses the same 1 or 0 encoding as the insert adapter, so both write paths store
        // identical values for the flag.
        final int _tmp = entity.hideSystemMessage ? 1 : 0;
        statement.bindLong(10, _tmp);
        if (entity.handle == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.handle);
        }
        if (entity.voice == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.voice);
        }
        statement.bindLong(13, entity.timeCreated);
        statement.bindLong(14, entity.timeUpdated);
        // The 15th placeholder is the WHERE key. It reuses the same id that is bound as the new
        // ai_id in slot 1.
        statement.bindLong(15, entity.id);
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM AI";
        return _query;
      }
    };
  }

  // All mapped fields are primitives or strings, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // The returned value is the row id chosen by SQLite. Nothing in this method assigns it back to
  // aiModel.id, so a caller that saved with id 0 must copy it over itself.
  @Override
  public long insertAiModel(final AiModel aiModel) {
    // Blocking calls made from inside a suspending transaction fail here instead of deadlocking.
    __db.assertNotSuspendingTransaction();
    // The transaction opens only after the thread check passes. If that check throws, no
    // transaction is left open.
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted row, including when it replaced an existing one.
      final long _result = __insertionAdapterOfAiModel.insertAndReturnId(aiModel);
      // The transaction is marked successful only after the write returns. If the write throws,
      // endTransaction in the finally block rolls it back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // This follows the same pattern as insertAiModel: begin, run the adapter, mark success, then end
  // in finally. A failed UPDATE OR ABORT therefore rolls back instead of leaving a partial write.
  @Override
  public void updateAiModel(final AiModel aiModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count is discarded, so an update that matches no row cannot be told apart
      // from one that does.
      __updateAdapterOfAiModel.handle(aiModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // All rows are read in one pass with no explicit transaction. The cursor is fully drained into
  // new AiModel objects before it closes, so the returned list stays usable afterwards.
  @Override
  public List<AiModel> getAllAiModels() {
    // SQLite table names are case-insensitive, so AI here is the same table as `ai`. Newest rows
    // come first; rows with equal time_created come back in no defined order.
    final String _sql = "SELECT * FROM AI ORDER BY `time_created` DESC";
    // The query takes zero bind arguments because the SQL has no placeholders. The pooled object
    // must be released once the cursor is finished with it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false flag asks DBUtil not to copy the cursor into memory, and null passes no
    // cancellation signal, so the query cannot be cancelled from outside.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws here
      // rather than returning wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_id");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSystemMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "system_message");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_pic");
      final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
      final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
      final int _cursorIndexOfVisibility = CursorUtil.getColumnIndexOrThrow(_cursor, "visibility");
      final int _cursorIndexOfHideSystemMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "hide_system_message");
      final int _cursorIndexOfHandle = CursorUtil.getColumnIndexOrThrow(_cursor, "handle");
      final int _cursorIndexOfVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "voice");
      final int _cursorIndexOfTimeCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
      final int _cursorIndexOfTimeUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "time_updated");
      // Presizes the list to the row count. An empty table yields an empty list, never null.
      final List<AiModel> _result = new ArrayList<AiModel>(_cursor.getCount());
      // A fresh cursor sits before the first row, so moveToNext visits every row exactly once. On
      // an empty table the loop body never runs.
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpSystemMessage;
        if (_cursor.isNull(_cursorIndexOfSystemMessage)) {
          _tmpSystemMessage = null;
        } else {
          _tmpSystemMessage = _cursor.getString(_cursorIndexOfSystemMessage);
        }
        final String _tmpDesc;
        if (_cursor.isNull(_cursorIndexOfDesc)) {
          _tmpDesc = null;
        } else {
          _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        }
        final String _tmpProfilePic;
        if (_cursor.isNull(_cursorIndexOfProfilePic)) {
          _tmpProfilePic = null;
        } else {
          _tmpProfilePic = _cursor.getString(_cursorIndexOfProfilePic);
        }
        final double _tmpTemperature;
        // Primitive columns skip the isNull check because the AiModel fields they fill are
        // primitives and cannot hold null.
        _tmpTemperature = _cursor.getDouble(_cursorIndexOfTemperature);
        final String _tmpCreator;
        if (_cursor.isNull(_cursorIndexOfCreator)) {
          _tmpCreator = null;
        } else {
          _tmpCreator = _cursor.getString(_cursorIndexOfCreator);
        }
        final int _tmpVisibility;
        _tmpVisibility = _cursor.getInt(_cursorIndexOfVisibility);
        final boolean _tmpHideSystemMessage;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHideSystemMessage);
        _tmpHideSystemMessage = _tmp != 0;
        final String _tmpHandle;
        if (_cursor.isNull(_cursorIndexOfHandle)) {
          _tmpHandle = null;
        } else {
          _tmpHandle = _cursor.getString(_cursorIndexOfHandle);
        }
        final String _tmpVoice;
        if (_cursor.isNull(_cursorIndexOfVoice)) {
          _tmpVoice = null;
        } else {
          _tmpVoice = _cursor.getString(_cursorIndexOfVoice);
        }
        final long _tmpTimeCreated;
        _tmpTimeCreated = _cursor.getLong(_cursorIndexOfTimeCreated);
        final long _tmpTimeUpdated;
        _tmpTimeUpdated = _cursor.getLong(_cursorIndexOfTimeUpdated);
        final AiModel _item;
        // The constructor takes fields in a different order from the table, with key last. Keep
        // this argument order in step with the AiModel constructor.
        _item = new AiModel(_tmpName,_tmpSystemMessage,_tmpDesc,_tmpProfilePic,_tmpTemperature,_tmpCreator,_tmpVisibility,_tmpHideSystemMessage,_tmpHandle,_tmpVoice,_tmpTimeCreated,_tmpTimeUpdated,_tmpKey);
        // The id is not a constructor argument, so it is assigned afterwards.
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen in finally, so they run even if
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Like the other writes, the single DELETE runs in its own transaction. A row that is already
  // gone leaves the table unchanged and raises no error.
  @Override
  public void deleteAiModel(final AiModel aiModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAiModel.handle(aiModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The single row is mapped with the same column lookups and the same constructor argument order
  // as getAllAiModels. A change to AiModel's columns or constructor has to be made in both
  // readers.
  @Override
  public AiModel getAiModelById(final long id) {
    // LIMIT 1 stops after the first match. When no row has this id, the method returns null.
    final String _sql = "SELECT * FROM AI WHERE ai_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The index starts at 1 to match the only placeholder in the SQL. The acquire call above
    // reserved exactly one argument slot.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_id");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSystemMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "system_message");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_pic");
      final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
      final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
      final int _cursorIndexOfVisibility = CursorUtil.getColumnIndexOrThrow(_cursor, "visibility");
      final int _cursorIndexOfHideSystemMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "hide_system_message");
      final int _cursorIndexOfHandle = CursorUtil.getColumnIndexOrThrow(_cursor, "handle");
      final int _cursorIndexOfVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "voice");
      final int _cursorIndexOfTimeCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
      final int _cursorIndexOfTimeUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "time_updated");
      final AiModel _result;
      // Returns null when the cursor is empty.
      if (_cursor.moveToFirst()) {
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpSystemMessage;
        if (_cursor.isNull(_cursorIndexOfSystemMessage)) {
          _tmpSystemMessage = null;
        } else {
          _tmpSystemMessage = _cursor.getString(_cursorIndexOfSystemMessage);
        }
        final String _tmpDesc;
        if (_cursor.isNull(_cursorIndexOfDesc)) {
          _tmpDesc = null;
        } else {
          _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        }
        final String _tmpProfilePic;
        if (_cursor.isNull(_cursorIndexOfProfilePic)) {
          _tmpProfilePic = null;
        } else {
          _tmpProfilePic = _cursor.getString(_cursorIndexOfProfilePic);
        }
        final double _tmpTemperature;
        _tmpTemperature = _cursor.getDouble(_cursorIndexOfTemperature);
        final String _tmpCreator;
        if (_cursor.isNull(_cursorIndexOfCreator)) {
          _tmpCreator = null;
        } else {
          _tmpCreator = _cursor.getString(_cursorIndexOfCreator);
        }
        final int _tmpVisibility;
        _tmpVisibility = _cursor.getInt(_cursorIndexOfVisibility);
        final boolean _tmpHideSystemMessage;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHideSystemMessage);
        _tmpHideSystemMessage = _tmp != 0;
        final String _tmpHandle;
        if (_cursor.isNull(_cursorIndexOfHandle)) {
          _tmpHandle = null;
        } else {
          _tmpHandle = _cursor.getString(_cursorIndexOfHandle);
        }
        final String _tmpVoice;
        if (_cursor.isNull(_cursorIndexOfVoice)) {
          _tmpVoice = null;
        } else {
          _tmpVoice = _cursor.getString(_cursorIndexOfVoice);
        }
        final long _tmpTimeCreated;
        _tmpTimeCreated = _cursor.getLong(_cursorIndexOfTimeCreated);
        final long _tmpTimeUpdated;
        _tmpTimeUpdated = _cursor.getLong(_cursorIndexOfTimeUpdated);
        _result = new AiModel(_tmpName,_tmpSystemMessage,_tmpDesc,_tmpProfilePic,_tmpTemperature,_tmpCreator,_tmpVisibility,_tmpHideSystemMessage,_tmpHandle,_tmpVoice,_tmpTimeCreated,_tmpTimeUpdated,_tmpKey);
        // The id is assigned after construction, the same way as in getAllAiModels.
        _result.id = _cursor.getLong(_cursorIndexOfId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Example: three rows with creator '1' and two rows with any other creator, or a NULL creator,
  // give 3. NULL never satisfies the equality test.
  @Override
  public int getCreatedAiModelCount() {
    // Only rows whose creator column equals the text '1' are counted. COUNT(ai_id) also skips rows
    // where ai_id is NULL.
    final String _sql = "SELECT COUNT(ai_id) FROM AI WHERE creator = '1'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // A COUNT query always returns one row. The 0 fallback covers a cursor that has none.
      if (_cursor.moveToFirst()) {
        // Column 0 is the only column the COUNT query returns.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Both the cursor and the pooled query are freed in finally, as in the other readers, so an
      // exception while reading the count still releases them.
      _cursor.close();
      _statement.release();
    }
  }
}
