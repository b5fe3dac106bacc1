/*
 * Marks the fragment as speaking, refreshes its waiting indicator and redraws the callback's
 * message at its stored index. ResponseSuccessRunnable later resets isSpeaking.
 */
package ai.chat.open.chatbot.assistant.aicollection.ui;

class SpeakingStartRunnable implements Runnable {

    final StreamCallback callback;

    SpeakingStartRunnable(StreamCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.chatFragment.isSpeaking = true;
        callback.chatFragment.updateWaitingState();
        callback.chatFragment.adapter.updateMessage(callback.message, callback.messageIndex);
    }
}
