package ai.chat.open.chatbot.assistant.database.dao;

import ai.chat.open.chatbot.assistant.database.entity.ChatSession;

import java.util.List;

public interface SessionDao {

    long insertSession(ChatSession session);

    void updateSession(ChatSession session);

    List<ChatSession> getAllSessions();

    void deleteSession(ChatSession session);

    ChatSession getSessionById(long id);

    int getSessionCount();
}
