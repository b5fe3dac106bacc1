package ai.chat.open.chatbot.assistant.aicollection.ui;

import ai.chat.open.chatbot.assistant.AppDatabase;

import android.content.DialogInterface;

/**
 * Confirms the dialog. finishAfter chooses between closing the activity and refreshing the list
 * once the clearing completes.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final ChatFragment chatFragment;
    final boolean finishAfter;

    DeleteConfirmListener(ChatFragment chatFragment, boolean finishAfter) {
        this.chatFragment = chatFragment;
        this.finishAfter = finishAfter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Run the database work on the database executor
        AppDatabase.databaseExecutor.execute(new ClearChatRunnable(this));
        // The dialog closes immediately while the clearing continues on the executor.
        dialog.dismiss();
    }
}
