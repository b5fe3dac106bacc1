/*
 * Redraws the callback's current message at its stored adapter index and changes no other state.
 */
package ai.chat.open.chatbot.assistant.aicollection.ui;

class UpdateMessageRunnable implements Runnable {

    final StreamCallback callback;

    UpdateMessageRunnable(StreamCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.chatFragment.adapter.updateMessage(callback.message, callback.messageIndex);
    }
}
