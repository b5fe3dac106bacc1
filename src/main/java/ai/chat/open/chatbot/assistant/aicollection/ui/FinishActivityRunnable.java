package ai.chat.open.chatbot.assistant.aicollection.ui;

import ai.chat.open.chatbot.assistant.LiveDataCache;

/**
 * Runs on the UI thread after the save has finished.
 */
class FinishActivityRunnable implements Runnable {
    final SaveChatRunnable saveChatRunnable;

    FinishActivityRunnable(SaveChatRunnable saveChatRunnable) {
        this.saveChatRunnable = saveChatRunnable;
    }

    @Override
    public void run() {
        if (saveChatRunnable.deleteConfirmListener.finishAfter) {
            saveChatRunnable.deleteConfirmListener.chatFragment.getHostActivity().finish();
            // finish() does not end this method, so the cache is still cleared afterwards.
            LiveDataCache.getMessagesLiveData().setValue(null);
        } else {
            saveChatRunnable.deleteConfirmListener.chatFragment.adapter.refresh();
        }
    }
}
