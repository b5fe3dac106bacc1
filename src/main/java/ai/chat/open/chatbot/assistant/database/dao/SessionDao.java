package ai.chat.open.chatbot.assistant.database.dao;

import ai.chat.open.chatbot.assistant.model.AIEntities.AiModel;

import java.util.List;

public interface SessionDao {

    long insertSession(AiModel session);

    void updateSession(AiModel session);

    List<AiModel> getAllSessions();

    void deleteSession(AiModel session);

    AiModel getSessionById(long id);

    int getSessionCount();
}
