package ai.chat.open.chatbot.assistant.database.dao;

import ai.chat.open.chatbot.assistant.model.AIEntities.ChatMessage;

import java.util.List;

public interface ModelDao {

    void insertAll(ChatMessage... messages);

    List<ChatMessage> getModelsForSession(long sessionId);

    int countModelUsage(long id);

    int upsertModel(ChatMessage message);

    void activateModel(long id);

    void deleteModel(long aiId);

    void replaceModels(List<ChatMessage> messages);

    long insertMessage(ChatMessage message);
}
