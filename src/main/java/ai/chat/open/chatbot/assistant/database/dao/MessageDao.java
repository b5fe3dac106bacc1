package ai.chat.open.chatbot.assistant.database.dao;

import ai.chat.open.chatbot.assistant.model.AIEntities.Chat;
import ai.chat.open.chatbot.assistant.model.AIEntities.ChatSession;

import java.util.List;

public interface MessageDao {
    ChatSession getLatestMessage(long ai_id);

    void delete(ChatSession instance);


    int countMessages(long sessionId);


    void update(ChatSession instance);


    List<Chat> getAllMessages();



    ChatSession getMessageById(long id);


    List<Chat> getPendingMessages();



    void deleteByAiId(long id);


     long insert(ChatSession instance);

}
