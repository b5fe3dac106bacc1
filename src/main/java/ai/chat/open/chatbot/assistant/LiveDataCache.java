/*
 * Process-wide holders for LiveData shared across screens: the selected AI model, the model list,
 * chat messages, a count and an id. Each getter creates its holder on first call and then always
 * returns that same object, so one screen's setValue reaches observers elsewhere. A holder's value
 * stays null until someone first sets it.
 */
package ai.chat.open.chatbot.assistant;

import ai.chat.open.chatbot.assistant.model.AIEntities.AiModel;
import ai.chat.open.chatbot.assistant.model.AIEntities.Chat;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

public class LiveDataCache {

    /**
     * Static fields outlive any one activity or view model, so values persist until the process
     * ends.
     */
    private static   MutableLiveData<AiModel> aiModelLiveData;
    private static  MutableLiveData<ArrayList<AiModel>> aiModelsLiveData;

    private static MutableLiveData<ArrayList<Chat>> messagesLiveData;

    private static MutableLiveData<Integer> countLiveData;

    private static  MutableLiveData<Integer> idLiveData;

    public static MutableLiveData<AiModel> getAiModelLiveData() {
        if (aiModelLiveData == null) {
            aiModelLiveData = new MutableLiveData<>();
        }
        return aiModelLiveData;
    }

    public static MutableLiveData<ArrayList<AiModel>> getAiModelsLiveData() {
        if (aiModelsLiveData == null) {
            aiModelsLiveData = new MutableLiveData<>();
        }
        return aiModelsLiveData;
    }

    public static MutableLiveData<ArrayList<Chat>> getMessagesLiveData() {
        if (messagesLiveData == null) {
            messagesLiveData = new MutableLiveData<>();
        }
        return messagesLiveData;
    }


    public static MutableLiveData<Integer> getCountLiveData() {
        if (countLiveData == null) {
            countLiveData = new MutableLiveData<>();
        }
        return countLiveData;
    }


    public static MutableLiveData<Integer> getIdLiveData() {
        if (idLiveData == null) {
            idLiveData = new MutableLiveData<>();
        }
        return idLiveData;
    }
}
