package ai.chat.open.chatbot.assistant.database.dao;

import ai.chat.open.chatbot.assistant.database.entity.Chat;
import ai.chat.open.chatbot.assistant.database.entity.ChatMessage;

import java.util.List;

public interface MessageDao {
    ChatMessage getLatestMessage(long sessionId);

    void insertMessage(ChatMessage chatMessage);


    int countMessages(long sessionId);


    void updateMessage(ChatMessage chatMessage);


    List<Chat> getAllMessages();



    ChatMessage getMessageById(long id);


    List<Chat> getPendingMessages();



    void deleteById(long id);


     long saveMessage(ChatMessage chatMessage);

}
