/*
 * Finishes a streamed reply that is already held in callback.message. It clears the speaking flag,
 * re-enables input and saves the message unless the chat is private. It then runs the same
 * follow-up steps as a parsed reply: auto-speak after 50 ms, a response analytics event, counter
 * increments and a rating prompt after one second.
 */
package ai.chat.open.chatbot.assistant.aicollection.ui;

import ai.chat.open.chatbot.assistant.R;
import ai.chat.open.chatbot.assistant.utils.AppPreferences;

class ResponseSuccessRunnable implements Runnable {

    final StreamCallback callback;

    ResponseSuccessRunnable(StreamCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Clears the flag that SpeakingStartRunnable sets when streaming begins.
        callback.chatFragment.isSpeaking = false;
        callback.chatFragment.enableInputs();

        if (!callback.chatFragment.isPrivate) {
            callback.chatFragment.saveMessage(callback.message);
        } else {
            callback.chatFragment.hideProgress();
        }

        callback.chatFragment.getRootView().postDelayed(new AutoSpeakRunnable(this), 50);

        if (callback.chatFragment.isGpt4()) {
            callback.chatFragment.analytics.logEvent(callback.chatFragment.getString(R.string.event_chat_response_gpt4), null);
        } else {
            callback.chatFragment.analytics.logEvent(callback.chatFragment.getString(R.string.event_chat_response), null);
        }

        // The total and daily counts each rise by one for each completed reply.
        AppPreferences.setTotalChatCount(callback.chatFragment.getHostActivity(), AppPreferences.getTotalChatCount(callback.chatFragment.getHostActivity()) + 1);
        AppPreferences.setDailyChatCount(callback.chatFragment.getHostActivity(), AppPreferences.getDailyChatCount(callback.chatFragment.getHostActivity()) + 1);

        AppPreferences.setLastChatTime(callback.chatFragment.getHostActivity(), System.currentTimeMillis());

        callback.chatFragment.container.postDelayed(new RatePromptRunnable(this), 1000);
    }
}
