/*
 * Shows the generic message_error snackbar when a successful response body cannot be parsed.
 * ResponseParseRunnable passes it to runOnUiThread after checking that the host activity is not
 * null.
 */
package ai.chat.open.chatbot.assistant.aicollection.ui;

import ai.chat.open.chatbot.assistant.R;
import ai.chat.open.chatbot.assistant.utils.AppUtils;

class ParsedSnackbarRunnable implements Runnable {

    final ResponseParseRunnable parent;

    ParsedSnackbarRunnable(ResponseParseRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        AppUtils.showSnackbar(parent.callback.chatFragment.getString(R.string.message_error), parent.callback.chatFragment.getRootView(), parent.callback.chatFragment.getHostActivity());
    }
}
