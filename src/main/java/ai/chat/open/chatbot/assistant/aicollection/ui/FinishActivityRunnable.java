/*
 * Uses the confirming listener's finishAfter flag to choose between two actions: finishing the
 * host activity and clearing the cached messages LiveData, or refreshing the chat adapter.
 */
package ai.chat.open.chatbot.assistant.aicollection.ui;

import ai.chat.open.chatbot.assistant.LiveDataCache;

/**
 * Runs on the UI thread after the clearing has finished.
 */
class FinishActivityRunnable implements Runnable {
    final ClearChatRunnable clearChatRunnable;

    FinishActivityRunnable(ClearChatRunnable clearChatRunnable) {
        this.clearChatRunnable = clearChatRunnable;
    }

    @Override
    public void run() {
        if (clearChatRunnable.deleteConfirmListener.finishAfter) {
            clearChatRunnable.deleteConfirmListener.chatFragment.getHostActivity().finish();
            // LiveData.setValue must be called on the main thread, which this runnable's posting
            // provides.
            LiveDataCache.getMessagesLiveData().setValue(null);
        } else {
            clearChatRunnable.deleteConfirmListener.chatFragment.adapter.refresh();
        }
    }
}
