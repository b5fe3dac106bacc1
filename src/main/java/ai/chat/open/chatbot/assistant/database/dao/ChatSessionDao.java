/*
 * Declares storage operations for chat sessions: insert returning an id, update and delete of
 * ChatSession rows, lookup by id or the latest for an AI, per-AI counting and deletion, and lists
 * of joined Chat rows.
 */
package ai.chat.open.chatbot.assistant.database.dao;

import ai.chat.open.chatbot.assistant.model.AIEntities.Chat;
import ai.chat.open.chatbot.assistant.model.AIEntities.ChatSession;

import java.util.List;

public interface ChatSessionDao {
    ChatSession getLatestSession(long ai_id);

    void delete(ChatSession instance);


    int countSessions(long aiId);


    void update(ChatSession instance);


    List<Chat> getAllChats();



    ChatSession getSessionById(long id);


    List<Chat> getRecentChats();



    void deleteByAiId(long id);


     long insert(ChatSession instance);

}
