package ai.chat.open.chatbot.assistant.database.dao;

import ai.chat.open.chatbot.assistant.database.entity.AiModel;

import java.util.List;

public interface ModelDao {

    void insertModels(AiModel... models);

    List<AiModel> getModelsForSession(long sessionId);

    int countModelUsage(long id);

    int updateModel(AiModel model);

    void activateModel(long id);

    void deleteModelsBySessionId(long parentId);

    void replaceModels(List<AiModel> models);

    long upsertModel(AiModel model);
}
