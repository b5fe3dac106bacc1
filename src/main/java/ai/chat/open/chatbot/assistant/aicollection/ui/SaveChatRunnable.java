package ai.chat.open.chatbot.assistant.aicollection.ui;

import ai.chat.open.chatbot.assistant.AppDatabase;
import ai.chat.open.chatbot.assistant.database.dao.MessageDao;

/**
 * Runs on the database executor, then hands the final step to the UI thread.
 */
class SaveChatRunnable implements Runnable {
    final DeleteConfirmListener deleteConfirmListener;

    SaveChatRunnable(DeleteConfirmListener deleteConfirmListener) {
        this.deleteConfirmListener = deleteConfirmListener;
    }

    @Override
    public void run() {
        AppDatabase.getInstance(deleteConfirmListener.chatFragment.getHostActivity().getApplicationContext()).modelDao().
                recordModelUse(deleteConfirmListener.chatFragment.chatSession.modelId);
        MessageDao messageDao = AppDatabase.getInstance(deleteConfirmListener.chatFragment.getHostActivity().getApplicationContext()).messageDao();
        if (deleteConfirmListener.finishAfter) {
            // The update runs before timestamp and updatedAt change below, so the updated row
            // keeps the old values. The insert gets an empty timestamp and the current time.
            messageDao.updateMessage(deleteConfirmListener.chatFragment.chatSession);
        }
        deleteConfirmListener.chatFragment.chatSession.timestamp = "";
        deleteConfirmListener.chatFragment.chatSession.updatedAt = System.currentTimeMillis();
        messageDao.insertMessage(deleteConfirmListener.chatFragment.chatSession);
        // This flag is set from the executor thread, before the UI runnable is posted.
        deleteConfirmListener.chatFragment.isStreaming = true;

        // Finish in UI thread
        deleteConfirmListener.chatFragment.getHostActivity().runOnUiThread(new FinishActivityRunnable(this));
    }
}
