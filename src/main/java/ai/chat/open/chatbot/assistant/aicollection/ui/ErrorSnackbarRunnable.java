/*
 * Shows the generic message_error snackbar on the callback fragment's root view and passes the
 * host activity to AppUtils.showSnackbar. Unlike the parsed variant, it holds the StreamCallback
 * directly.
 */
package ai.chat.open.chatbot.assistant.aicollection.ui;

import ai.chat.open.chatbot.assistant.R;
import ai.chat.open.chatbot.assistant.utils.AppUtils;

class ErrorSnackbarRunnable implements Runnable {

    final StreamCallback callback;

    ErrorSnackbarRunnable(StreamCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        AppUtils.showSnackbar(callback.chatFragment.getString(R.string.message_error), callback.chatFragment.getRootView(), callback.chatFragment.getHostActivity());
    }
}
