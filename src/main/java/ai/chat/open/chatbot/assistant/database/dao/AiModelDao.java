/*
 * Declares the create, read, update, delete and count operations on stored AiModel records that
 * the rest of the app calls.
 */
package ai.chat.open.chatbot.assistant.database.dao;

import ai.chat.open.chatbot.assistant.model.AIEntities.AiModel;

import java.util.List;

public interface AiModelDao {

    long insertAiModel(AiModel aiModel);

    void updateAiModel(AiModel aiModel);

    List<AiModel> getAllAiModels();

    void deleteAiModel(AiModel aiModel);

    AiModel getAiModelById(long id);

    int getCreatedAiModelCount();
}
