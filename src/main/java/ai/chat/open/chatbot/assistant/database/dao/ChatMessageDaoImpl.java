/*
 * Maps ChatMessage objects to and from rows of the `message` table through a RoomDatabase given by
 * the caller. The constructor builds reusable adapters and shared statements once. Each write
 * method then checks it is not inside a suspending transaction, opens a transaction, runs one
 * adapter or statement, marks success and ends the transaction in finally, so an exception rolls
 * the write back. Reads bind a pooled RoomSQLiteQuery, copy each cursor row into a new entity, and
 * release the cursor and the query in finally. Inserts replace on msgID and deletes match on msgID
 * alone, so callers identify rows by that field.
 */
package ai.chat.open.chatbot.assistant.database.dao;

import android.database.Cursor;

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

import ai.chat.open.chatbot.assistant.model.AIEntities.ChatMessage;

/**
 * Room DAO implementation for the `message` table. Every write runs inside its own database
 * transaction.
 */
public final class ChatMessageDaoImpl implements ChatMessageDao {
    /**
     * Database handle shared by every adapter and statement below. Each DAO method opens its
     * transaction or cursor on it.
     */
    private final RoomDatabase __db;

    /**
     * Used by insertAll and insertMessage. Its SQL replaces on key conflict, so one adapter serves
     * both new messages and overwrites of stored ones.
     */
    private final EntityInsertionAdapter<ChatMessage> __insertionAdapterOfChatMessage;

    /**
     * Used by deleteMessage and deleteMessages. It runs one keyed DELETE per message.
     */
    private final EntityDeletionOrUpdateAdapter<ChatMessage> __deletionAdapterOfChatMessage;

    /**
     * One compiled statement reused across deleteMessagesBySession calls. Each acquire must be
     * paired with a release, and the argument is bound afresh on every call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteMessagesBySessionId;

    /**
     * Same reuse rule as the session statement, applied to deleteMessagesByAi.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteMessagesByAiId;

    /**
     * Only wires SQL text and bind routines into Room helpers. The instance must receive the
     * RoomDatabase that holds the `message` table, since every query below runs on it.
     */
    public ChatMessageDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfChatMessage = new EntityInsertionAdapter<ChatMessage>(__db) {
            @Override
            public void bind(final SupportSQLiteStatement statement, final ChatMessage value) {
                // Bind indexes 1 to 6 must follow the column order in createQuery below.
                // Reordering either one without the other silently swaps columns.
                statement.bindLong(1, value.msgID);
                // bindString does not accept null, so a null role goes through bindNull and is
                // stored as SQL NULL. Content at index 3 follows the same rule.
                if (value.role == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.role);
                }
                if (value.content == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.content);
                }
                // Primitive longs cannot be null, so they are bound directly with no null branch.
                statement.bindLong(4, value.time);
                // session_id is the column that getMessagesForSession and deleteMessagesBySession
                // filter on.
                statement.bindLong(5, value.sessionId);
                // msg_ai_id is the column that countMessagesByAi and deleteMessagesByAi filter on.
                statement.bindLong(6, value.msgAiId);
            }

            @Override
            public String createQuery() {
                // A msgID of 0 is turned into NULL so SQLite assigns a fresh rowid. Any other
                // msgID replaces the row with that key, e.g. 0 gets a new id but 42 overwrites row
                // 42.
                return "INSERT OR REPLACE INTO `message` (`msgID`,`role`,`content`,`time`,`session_id`,`msg_ai_id`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }
        };
        this.__deletionAdapterOfChatMessage = new EntityDeletionOrUpdateAdapter<ChatMessage>(__db) {
            @Override
            public void bind(final SupportSQLiteStatement statement, final ChatMessage value) {
                // Only the key is bound, so rows match on msgID alone and the other fields of the
                // passed message are ignored.
                statement.bindLong(1, value.msgID);
            }

            @Override
            public String createQuery() {
                // A msgID with no row matches nothing and deletes zero rows without raising an
                // error.
                return "DELETE FROM `message` WHERE `msgID` = ?";
            }
        };
        // Update adapter, not kept in a field
        new EntityDeletionOrUpdateAdapter<ChatMessage>(__db) {
            @Override
            public void bind(final SupportSQLiteStatement statement, final ChatMessage value) {
                statement.bindLong(1, value.msgID);
                if (value.role == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.role);
                }
                if (value.content == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.content);
                }
                statement.bindLong(4, value.time);
                statement.bindLong(5, value.sessionId);
                statement.bindLong(6, value.msgAiId);
                // Index 7 fills the WHERE clause, so the row is found by the current msgID, the
                // same value written into index 1.
                statement.bindLong(7, value.msgID);
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `message` SET `msgID` = ?,`role` = ?,`content` = ?,`time` = ?,`session_id` = ?,`msg_ai_id` = ? WHERE `msgID` = ?";
            }
        };
        this.__preparedStmtOfDeleteMessagesBySessionId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every message of one session in a single statement, whatever their
                // msg_ai_id.
                return "DELETE FROM MESSAGE WHERE session_id = ?";
            }
        };
        this.__preparedStmtOfDeleteMessagesByAiId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes an AI's messages across all of its sessions, whatever their session_id.
                return "DELETE FROM MESSAGE WHERE msg_ai_id = ?";
            }
        };
        // Clear-all statement, not kept in a field
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM MESSAGE";
            }
        };
    }

    /**
     * This DAO declares no type converters.
     */
    public static List<Class<?>> getRequiredConverters() {
        // Collections.emptyList is immutable, so callers must not add to the returned list.
        return Collections.emptyList();
    }

    @Override
    public void deleteMessagesByAi(final long aiId) {
        // Room's guard against running this blocking call inside a suspending transaction.
        this.__db.assertNotSuspendingTransaction();
        // The shared statement is bound before the transaction starts. It is released in the
        // finally block so later calls can reuse it even after a failure.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteMessagesByAiId.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, aiId);
        this.__db.beginTransaction();
        try {
            // The affected-row count is discarded. Callers cannot tell whether any message matched
            // aiId, and zero matches is not an error.
            _stmt.executeUpdateDelete();
            // Marking success before endTransaction is what commits the delete. If
            // executeUpdateDelete throws, this line is skipped and endTransaction rolls the delete
            // back.
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteMessagesByAiId.release(_stmt);
        }
    }

    @Override
    public void insertAll(final ChatMessage... messages) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // All messages are written in one transaction, so one failing row rolls back the whole
            // batch. An empty array writes nothing.
            this.__insertionAdapterOfChatMessage.insert(messages);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int deleteMessage(final ChatMessage message) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            int _total = 0;
            // The count is the number of rows affected, 0 when no row has this msgID.
            _total += this.__deletionAdapterOfChatMessage.handle(message);
            this.__db.setTransactionSuccessful();
            // The value is returned from inside try, so finally still ends and commits the
            // transaction after the count has been computed.
            return _total;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<ChatMessage> getMessagesForSession(
            final long sessionId) {
        // Newest messages come first. A session with no messages yields an empty list, never null.
        final String _sql = "SELECT * FROM MESSAGE WHERE session_id = ? ORDER BY `time` DESC";
        // The pooled query object must be released in the finally block, after the cursor is
        // closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The single placeholder is bound here; the pooled query was acquired with room for
        // exactly one argument.
        _statement.bindLong(_argIndex, sessionId);
        this.__db.assertNotSuspendingTransaction();
        // The false argument asks Room not to copy the cursor into memory first. The loop
        // therefore reads from the live cursor, which is why finally closes it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Indexes are resolved by column name once, before the loop. getColumnIndexOrThrow
            // fails fast when a column is missing instead of reading from a wrong position.
            final int _cursorIndexOfMsgID = CursorUtil.getColumnIndexOrThrow(_cursor, "msgID");
            final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
            final int _cursorIndexOfMsgAiId = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_ai_id");
            // The cursor count is used only as the initial list capacity.
            final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
            // moveToNext starts before the first row, so a session with no messages skips the loop
            // and returns the empty list.
            while (_cursor.moveToNext()) {
                final String _tmpRole;
                if (_cursor.isNull(_cursorIndexOfRole)) {
                    _tmpRole = null;
                } else {
                    _tmpRole = _cursor.getString(_cursorIndexOfRole);
                }
                final String _tmpContent;
                if (_cursor.isNull(_cursorIndexOfContent)) {
                    _tmpContent = null;
                } else {
                    _tmpContent = _cursor.getString(_cursorIndexOfContent);
                }
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                final long _tmpSessionId;
                _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
                final long _tmpMsgAiId;
                _tmpMsgAiId = _cursor.getLong(_cursorIndexOfMsgAiId);
                // Arguments follow the constructor's order (role, content, time, sessionId,
                // msgAiId). ttsStarted is not a column, so it stays false on every loaded message.
                final ChatMessage _item = new ChatMessage(_tmpRole, _tmpContent, _tmpTime, _tmpSessionId, _tmpMsgAiId);
                // The constructor takes no id, so msgID is set afterwards from the stored row.
                _item.msgID = _cursor.getLong(_cursorIndexOfMsgID);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteMessagesBySession(final long sessionId) {
        // Follows the same acquire, bind, transaction and release sequence as deleteMessagesByAi,
        // keyed on session_id.
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteMessagesBySessionId.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, sessionId);
        this.__db.beginTransaction();
        try {
            // The number of deleted rows is discarded, as in deleteMessagesByAi.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteMessagesBySessionId.release(_stmt);
        }
    }

    @Override
    public int countMessagesByAi(final long aiId) {
        // Counts the AI's messages in all its sessions at once. An AI with no messages gives 0.
        final String _sql = "SELECT COUNT(msgID) FROM MESSAGE WHERE msg_ai_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, aiId);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // COUNT returns exactly one row. The 0 fallback covers only a cursor that yields no
            // row.
            if (_cursor.moveToFirst()) {
                // The COUNT expression is read at position 0 because the query returns only that
                // one column.
                return _cursor.getInt(0);
            }
            return 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteMessages(
            final List<ChatMessage> messages) {
        // An empty list still opens and commits a transaction that deletes nothing. handleMultiple
        // binds each message's msgID in turn.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The whole list is handled in one transaction, so a failure leaves every row
            // untouched.
            this.__deletionAdapterOfChatMessage.handleMultiple(messages);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public long insertMessage(
            final ChatMessage message) {
        // Unlike insertAll, this returns the row id. The id is not written back into
        // message.msgID, so a caller that needs it must assign it.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Returns the rowid SQLite used, which is newly assigned when msgID was 0.
            final long _result = this.__insertionAdapterOfChatMessage.insertAndReturnId(message);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }
}
