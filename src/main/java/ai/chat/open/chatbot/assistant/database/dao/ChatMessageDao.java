/*
 * Declares the storage operations for chat messages: batch and single inserts, reading one
 * session's messages, counting per AI, and deleting by message, by session or by AI.
 */
package ai.chat.open.chatbot.assistant.database.dao;

import ai.chat.open.chatbot.assistant.model.AIEntities.ChatMessage;

import java.util.List;

public interface ChatMessageDao {

    void insertAll(ChatMessage... messages);

    List<ChatMessage> getMessagesForSession(long sessionId);

    int countMessagesByAi(long aiId);

    int deleteMessage(ChatMessage message);

    void deleteMessagesBySession(long sessionId);

    void deleteMessagesByAi(long aiId);

    void deleteMessages(List<ChatMessage> messages);

    long insertMessage(ChatMessage message);
}
