/*
 * Clears one chat session's messages on the database executor and then either deletes the session
 * row or resets its last message and update time, as the listener's finishAfter flag decides. It
 * marks the fragment's chat list as changed and posts FinishActivityRunnable to the UI thread. All
 * state comes through the DeleteConfirmListener it holds: the fragment, its session and the flag.
 */
package ai.chat.open.chatbot.assistant.aicollection.ui;

import ai.chat.open.chatbot.assistant.AppDatabase;
import ai.chat.open.chatbot.assistant.database.dao.ChatSessionDao;

/**
 * Runs on the database executor, then hands the final step to the UI thread.
 */
class ClearChatRunnable implements Runnable {
    final DeleteConfirmListener deleteConfirmListener;

    ClearChatRunnable(DeleteConfirmListener deleteConfirmListener) {
        this.deleteConfirmListener = deleteConfirmListener;
    }

    @Override
    public void run() {
        // Messages are removed by session id first, so both branches start from an empty history.
        AppDatabase.getInstance(deleteConfirmListener.chatFragment.getHostActivity().getApplicationContext()).chatMessageDao().
                deleteMessagesBySession(deleteConfirmListener.chatFragment.chatSession.sessionId);
        ChatSessionDao chatSessionDao = AppDatabase.getInstance(deleteConfirmListener.chatFragment.getHostActivity().getApplicationContext()).chatSessionDao();
        if (deleteConfirmListener.finishAfter) {
            // The session row is deleted, so the update below matches no row. Clearing the
            // history keeps the row with an empty last message and the current time.
            chatSessionDao.delete(deleteConfirmListener.chatFragment.chatSession);
        }
        deleteConfirmListener.chatFragment.chatSession.lastMessage = "";
        deleteConfirmListener.chatFragment.chatSession.timeUpdated = System.currentTimeMillis();
        // This update runs in both branches.
        chatSessionDao.update(deleteConfirmListener.chatFragment.chatSession);
        // This flag is set from the executor thread, before the UI runnable is posted.
        deleteConfirmListener.chatFragment.chatsChanged = true;

        // Finish in UI thread
        deleteConfirmListener.chatFragment.getHostActivity().runOnUiThread(new FinishActivityRunnable(this));
    }
}
